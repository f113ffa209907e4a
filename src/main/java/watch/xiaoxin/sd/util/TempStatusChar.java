/*
 * Builds an AChartEngine line-chart view for temperature readings with a fixed 0..99 y window.
 * getChartRenderer makes one renderer per colour, then getChartView applies axis settings and
 * short time labels at positions 1..n taken from the first Date array. It hands one x-position
 * array to the inherited buildDateDataset, however many titles there are. Only horizontal panning
 * is possible, so about seven readings show at a time.
 */
package watch.xiaoxin.sd.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import watch.icare.sd.R;

/**
 * Temperature line chart.
 */
public class TempStatusChar extends AbstractDemoChart {
	/**
	 * Returns the chart name.
	 * 
	 * @return the chart name
	 */
	public String getName() {
		return "体温信息";
	}

	/**
	 * Returns the chart description.
	 * 
	 * @return the chart description
	 */
	public String getDesc() {
		return "";
	}

	/**
	 * Not used; always returns null.
	 * 
	 * @param context
	 *            the context
	 * @return null
	 */
	public Intent execute(Context context) {
		return null;
	}

	/**
	 * 将原始数据转换成图表
	 * 
	 * @param context
	 *            上下文
	 * @param titles
	 *            标题
	 * @param yCaption
	 *            y轴标识
	 * @param choiceLineColors
	 *            线条颜色设定
	 * @param choiceLineStyles
	 *            线条样式
	 * @param choiceXValues
	 *            图形x轴数据
	 * @param choiceYValues
	 *            图形y轴数据
	 */
	public GraphicalView getChartView(Context context, String[] titles,
			String yCaption, int[] choiceLineColors,
			PointStyle[] choiceLineStyles, ArrayList<Date[]> choiceXValues,
			List<double[]> choiceYValues) {
		// The y window and the vertical pan limit both use 0..99, and vertical panning is off, so
		// values outside it stay off-screen.
		final int yMinNum = 0;
		final int yMaxNum = 99;
		final int xMinNum = 0;
		final XYMultipleSeriesRenderer renderer = getChartRenderer(choiceLineColors);
		final String xTitle = context.getResources().getString(
				R.string.common_time_t);

		final ArrayList<Date[]> xValues = choiceXValues; // 得到x轴上的数据，为Date型
		// The first Date array alone sets the point count and labels; an empty list throws here.
		final int xMaxNum = xValues.get(0).length; // x轴个数
		// An initial x window of 0..7 shows about seven readings; the rest are reached by panning
		// within 0..xMaxNum + 1.
		setChartSettings(renderer, "", xTitle, yCaption, xMinNum,
				7, yMinNum, yMaxNum, Color.GRAY, Color.LTGRAY); // 设置图表的X轴和Y轴的标题，以及颜色等
		// 设置每一条线
		final int size = renderer.getSeriesRendererCount();
		for (int i = 0; i < size; i++) {
			final XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) renderer
					.getSeriesRendererAt(i);
			seriesRenderer.setDisplayChartValues(true); // 显示曲线点值
			seriesRenderer.setChartValuesTextSize(25); // 设置点值字体大小
		}
		renderer.setXRoundedLabels(false);
		renderer.setXLabels(0); // 不自动生成x轴label，使用下面的文字label
		renderer.setPanLimits(new double[] { xMinNum, xMaxNum + 1, yMinNum,
				yMaxNum });
		final int[] xv = new int[xMaxNum];
		final Date[] dates = xValues.get(0);
		// Reading i is placed at x = i + 1 and labelled with the short time of dates[i], so
		// spacing ignores real time gaps.
		for (int i = 0; i < xMaxNum; i++) {
			xv[i] = i + 1;
			renderer.addXTextLabel(i + 1, WXXUtils.getTimeShort(dates[i]));
		}
		final ArrayList<int[]> newxv = new ArrayList<int[]>(); // 设置每条线显示的x轴坐标
		// Only one x-position array is added, whatever the length of titles.
		newxv.add(xv);

		return ChartFactory.getLineChartView(context,
				buildDateDataset(titles, newxv, choiceYValues), renderer);
	}

	/**
	 * 创建图表的renderer，每个颜色对应一条线
	 * 
	 * @param colors
	 *            加载数据的顺序，线条的顺序
	 * @return 设置完成的renderer
	 */
	private XYMultipleSeriesRenderer getChartRenderer(int[] colors) {
		final XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		final int TextSize = 22;
		final float PointSize = 6;

		// 设点线样式
		renderer.setBackgroundColor(0xfff5f5f0);
		renderer.setApplyBackgroundColor(true); // 设置图表背景
		renderer.setLabelsColor(Color.BLACK);
		renderer.setAxesColor(Color.BLACK);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setZoomEnabled(false); // 设置控制键放大、缩小、全屏等
		renderer.setZoomEnabled(false, false);
		renderer.setShowLegend(false); // 显示图标旁边的标注
		renderer.setYLabels(0);
		renderer.setAxisTitleTextSize(TextSize); // 坐标标题字体大小
		// Axis labels use size 20 here, smaller than the 22 used for axis titles.
		renderer.setLabelsTextSize(20); // 坐标轴标识字体的大小
		renderer.setLegendTextSize(20); // 设置点线下标名称字体大小
		renderer.setPointSize(PointSize); // 设置点的大小
		renderer.setMargins(new int[] { 5, 0, 15, 0 }); // 设置图表边距(上，左，下，右)
		renderer.setShowGridY(false);
		renderer.setShowGridX(true);

		renderer.setPanEnabled(true, false);
		final int length = colors.length;
		for (int i = 0; i < length; i++) {
			final XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(PointStyle.CIRCLE);
			r.setFillPoints(true);
			r.setShowLegendItem(true);
			r.setLineWidth(2);
			r.setChartValuesSpacing(10);
			r.setDisplayChartValuesDistance(30);
			renderer.addSeriesRenderer(r);
		}
		// These replace the black axis and label colours set earlier, so dark grey and light grey
		// are what appear.
		renderer.setAxesColor(Color.DKGRAY);
		renderer.setLabelsColor(Color.LTGRAY);
		return renderer;
	}

}
