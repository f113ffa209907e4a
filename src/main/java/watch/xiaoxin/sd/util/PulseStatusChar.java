/*
 * Builds AChartEngine line-chart views for pulse readings and for paired blood-pressure readings.
 * getChartRenderer makes one series renderer per colour, then each public method applies the
 * shared axis settings through setChartSettings and swaps numeric x labels for short time labels
 * at positions 1..n. It then builds the dataset whose series are drawn with those renderers in
 * index order. Readings are placed by index, not by time, so points stay evenly spaced whatever
 * the gaps between their dates. Only horizontal panning is enabled, so the y range fixed here is
 * what the user always sees.
 */
package watch.xiaoxin.sd.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import watch.icare.sd.R;

/**
 * Pulse and blood pressure line charts.
 */
public class PulseStatusChar extends AbstractDemoChart {
	/**
	 * Returns the chart name.
	 * 
	 * @return the chart name
	 */
	public String getName() {
		return "pulse";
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
		// The y window is fixed at -10..190, and panning is limited to it with vertical panning
		// off, so readings outside this band are drawn off-screen and cannot be reached.
		final int yMinNum = -10;
		final int yMaxNum = 190;
		final int xMinNum = 0;
		final XYMultipleSeriesRenderer renderer = getChartRenderer(choiceLineColors);
		final String xTitle = context.getResources().getString(
				R.string.common_time_t);

		ArrayList<Date[]> xValues = choiceXValues; // 得到x轴上的数据，为Date型
		// Only the first Date array sets the point count and labels, so an empty list throws here,
		// and every line is assumed to have this many points.
		final int xMaxNum = xValues.get(0).length; // x轴个数
		// The x window starts at 0..7, so about seven readings show at once and the rest are
		// reached by horizontal panning; with 20 readings the pan limits below become 0..21.
		setChartSettings(renderer, "", xTitle, yCaption, xMinNum,
				7, yMinNum, yMaxNum, Color.GRAY, Color.LTGRAY); // 设置图表的X轴和Y轴的标题，以及颜色等
		// 设置每一条线
		final int size = renderer.getSeriesRendererCount();
		// Runs after getChartRenderer so that every colour's renderer also prints its point
		// values.
		for (int i = 0; i < size; i++) {
			final XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) renderer
					.getSeriesRendererAt(i);
			seriesRenderer.setDisplayChartValues(true); // 显示曲线点值
			seriesRenderer.setChartValuesTextSize(25); // 设置点值字体大小
		}
		renderer.setXRoundedLabels(false);
		// With automatic labels turned off, only the text labels added in the loop below appear on
		// the x axis.
		renderer.setXLabels(0); // 不自动生成x轴label，使用下面的文字label
		// The extra unit past xMaxNum leaves room after the last point, which sits at x = n; for 5
		// readings the pan range is 0..6.
		renderer.setPanLimits(new double[] { xMinNum, xMaxNum + 1, yMinNum,
				yMaxNum });
		int[] xv = new int[xMaxNum];
		final Date[] dates = xValues.get(0);
		// Point i sits at x = i + 1 and is labelled with the short time of dates[i], so the label
		// at x = 3 is the time of the third reading.
		for (int i = 0; i < xMaxNum; i++) {
			xv[i] = i + 1;
			renderer.addXTextLabel(i + 1, WXXUtils.getTimeShort(dates[i]));
		}
		ArrayList<int[]> newxv = new ArrayList<int[]>(); // 设置每条线显示的x轴坐标
		// buildDateDataset1 reads xValues.get(i) for each title: each line gets the same x positions.
		for (int i = 0; i < titles.length; i++) {
			// The same xv array is added for every title, not copied, so all lines share one set
			// of x positions.
			newxv.add(xv);
		}

		// Each y array in choiceYValues needs at least xMaxNum values, or buildDateDataset1
		// indexes past its end.
		return ChartFactory.getLineChartView(context,
				buildDateDataset1(titles, newxv, choiceYValues), renderer);
	}
/**
 * 血压专属图表
 * @param context
 * @param titles
 * @param yCaption
 * @param choiceLineColors
 * @param choiceLineStyles
 * @param choiceXValues
 * @param hightYValues
 * @param lowYValues
 * @return
 */
	public GraphicalView getBloodPressureChartView(Context context,
			String[] titles, String yCaption, int[] choiceLineColors,
			PointStyle[] choiceLineStyles, Date[] choiceXValues,
			double[] hightYValues,double[] lowYValues) {
		// Same y window, x window and labelling as getChartView, but takes a single Date array and
		// separate high and low value arrays.
		final int yMinNum = -10;
		final int yMaxNum = 190;
		final int xMinNum = 0;
		final XYMultipleSeriesRenderer renderer = getChartRenderer(choiceLineColors);
		final String xTitle = context.getResources().getString(
				R.string.common_time_t);

		Date[] xValues = choiceXValues; // 得到x轴上的数据，为Date型
		// The point count comes straight from the given dates, so hightYValues and lowYValues must
		// each hold at least this many values.
		final int xMaxNum = xValues.length; // x轴个数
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
		int[] xv = new int[xMaxNum];
		final Date[] dates = xValues ;
		for (int i = 0; i < xMaxNum; i++) {
			xv[i] = i + 1;
			renderer.addXTextLabel(i + 1, WXXUtils.getTimeShort(dates[i]));
		}
		ArrayList<int[]> newxv = new ArrayList<int[]>(); // 设置每条线显示的x轴坐标
		for (int i = 0; i < titles.length; i++) {
			newxv.add(xv);
		}

		// The dataset holds two series per title, high first and then low, so choiceLineColors
		// needs two colours per title for the renderers to pair up by index.
		return ChartFactory.getLineChartView(context,
				buildBloodPressureDateDataset(titles, newxv, hightYValues,lowYValues), renderer);
	}
	/**
	 * 血压用序列
	 * @param titles
	 * @param xValues
	 * @param hightYValues
	 * @param lowYValues
	 * @return
	 */
	private XYMultipleSeriesDataset buildBloodPressureDateDataset(
			String[] titles, ArrayList<int[]> xValues,double[] hightYValues,
			double[] lowYValues) {
		Log.i("有执行血压折线图","添加序列dsadsadsadsad");
		// Series are added in pairs: for each title one high and one low series, both with that
		// title's name.
		final XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		int length = titles.length;
		for (int i = 0; i < length; i++) {
			// 高压和低压各一条线
			final XYSeries highSeries = new XYSeries(titles[i]);
			final XYSeries lowSeries = new XYSeries(titles[i]);
			final int[] xV = xValues.get(i);
			// Both arrays are taken as they stand for every title, so each extra title adds
			// another identical high/low pair.
			final double[] yHV = hightYValues; //把函数得到的值存储到数组里
			final double[] yLV = lowYValues; //把函数得到的值存储到数组里

			final int seriesLength = xV.length;
			// Points are added at the shared positions 1..n, so high and low values of the same
			// reading line up vertically.
			for (int k = 0; k < seriesLength; k++) {
				highSeries.add(xV[k], yHV[k]);
				lowSeries.add(xV[k], yLV[k]);
				Log.i("低压数据", String.valueOf(yLV[k]));
			}
			Log.i("有执行血压折线图2","添加序列dsadsadsadsad");
			dataset.addSeries(highSeries);
			dataset.addSeries(lowSeries);	
		}
		return dataset;
	}

	/**
	 * 创建时间序列
	 * 
	 * @param titles
	 *            标题
	 * @param xValues
	 *            X轴数据
	 * @param yValues
	 *            Y轴数据
	 * @return 序列
	 */
	@Override
	protected XYMultipleSeriesDataset buildDateDataset1(String[] titles,
			List<int[]> xValues, List<double[]> yValues) {
		// One TimeSeries per title, added in title order, so series i is drawn with the renderer
		// built from colour i.
		final XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		final int length = titles.length;
		for (int i = 0; i < length; i++) {
			final TimeSeries series = new TimeSeries(titles[i]); // 使每一条线显示不同的名字
			// xValues and yValues must each have an entry for every title; the y array must be at
			// least as long as the x array.
			final int[] xV = xValues.get(i);
			final double[] yV = yValues.get(i); // 把函数得到的值存储到数组里
			final int seriesLength = xV.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);

		}
		return dataset;
	}

	/**
	 * 创建图表的renderer，每个颜色对应一条线
	 * 
	 * @param colors
	 *            加载数据的顺序，线条的顺序
	 * @return 设置完成的renderer
	 */
	private XYMultipleSeriesRenderer getChartRenderer(int[] colors) {
		// Builds one XYSeriesRenderer per colour, so the number of colours sets the number of
		// series the chart can draw.
		final XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		final int TextSize = 22;
		final float PointSize = 6;

		// 设点线样式
		renderer.setBackgroundColor(0xfff5f5f0);
		renderer.setApplyBackgroundColor(true); // 设置图表背景
		renderer.setLabelsColor(Color.BLACK);
		renderer.setAxesColor(Color.BLACK);
		renderer.setMarginsColor(Color.WHITE);
		// Zoom is disabled both overall and per axis, so the fixed windows set by the callers
		// cannot be changed by the user.
		renderer.setZoomEnabled(false); // 设置控制键放大、缩小、全屏等
		renderer.setZoomEnabled(false, false);
		renderer.setShowLegend(false); // 显示图标旁边的标注
		// No y labels are generated, so the y axis shows only its caption.
		renderer.setYLabels(0);
		renderer.setAxisTitleTextSize(TextSize); // 坐标标题字体大小
		renderer.setLabelsTextSize(TextSize); // 坐标轴标识字体的大小
		renderer.setLegendTextSize(20); // 设置点线下标名称字体大小
		renderer.setPointSize(PointSize); // 设置点的大小
		renderer.setMargins(new int[] { 5, 0, 15, 0 }); // 设置图表边距(上，左，下，右)
		renderer.setShowGridY(false);
		renderer.setShowGridX(true);

		// Only horizontal panning is allowed; combined with the callers' pan limits this keeps the
		// y range fixed.
		renderer.setPanEnabled(true, false);
		final int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(PointStyle.CIRCLE);
			r.setFillPoints(true);
			r.setShowLegendItem(true);
			r.setChartValuesSpacing(10);
			r.setLineWidth(2);
			r.setDisplayChartValuesDistance(30);
			renderer.addSeriesRenderer(r);
		}
		// These overwrite the black axis and label colours set above, so dark grey axes and light
		// grey labels are what is drawn.
		renderer.setAxesColor(Color.DKGRAY);
		renderer.setLabelsColor(Color.LTGRAY);
		return renderer;
	}

}
