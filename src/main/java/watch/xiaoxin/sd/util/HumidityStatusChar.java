/*
 * Builds an AChartEngine line chart with a fixed 0–100 y axis, whose x positions 1..n are labelled
 * with short times from the first Date array. getChartRenderer makes one series renderer per
 * colour. getChartView then turns on value labels and x text labels, and the inherited
 * buildDateDataset pairs the shared x positions with yValuesArr.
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

public class HumidityStatusChar extends AbstractDemoChart {

	@Override
	public String getName() {
		return "HumidityStatusChar";
	}

	@Override
	public String getDesc() {
		return "";
	}

	public GraphicalView getChartView(Context context, String[] titles,String yTitle, int[] color,PointStyle[] styles, ArrayList<Date[]> xValuesArr,List<double[]> yValuesArr) {
		//最大值最小值
		double yMaxValue = 100;
		double yMinValue = 0;
		XYMultipleSeriesRenderer renderer = getChartRenderer(color);
		String xTitle = context.getResources().getString(R.string.common_time_t);

		// Only the first Date array sets the point count and labels, so xValuesArr must not be
		// empty.
		int xMaxValue = xValuesArr.get(0).length;
		// The x bounds 0 and 7 are fixed whatever the point count. Horizontal panning, set in
		// getChartRenderer, reaches the rest.
		setChartSettings(renderer, "", xTitle, yTitle,0, 7, yMinValue, yMaxValue,Color.GRAY, Color.LTGRAY);


		// Equals color.length, since getChartRenderer adds one renderer per colour.
		int length = renderer.getSeriesRendererCount(); 

		for (int i = 0; i < length; i++) {
			XYSeriesRenderer xyRenderer = (XYSeriesRenderer)renderer.getSeriesRendererAt(i);
			xyRenderer.setDisplayChartValues(true);
			xyRenderer.setChartValuesTextSize(25f);
		}

		renderer.setXRoundedLabels(false);    
		// Zero numeric x labels leaves only the text labels added below.
		renderer.setXLabels(0);
		int[] xValues = new int[xMaxValue];

		Date[] xV = xValuesArr.get(0);
		// Example: three Dates give x values 1, 2 and 3, each labelled with getTimeShort of the
		// matching Date.
		for(int i=0;i<xValues.length;i++){
			xValues[i] = i + 1;
			renderer.addXTextLabel(i+1,WXXUtils.getTimeShort(xV[i]));
		}

		ArrayList<int[]> x = new ArrayList<int[]>();
		x.add(xValues);


		return ChartFactory.getLineChartView(context, buildDateDataset(titles, x, yValuesArr),renderer);
	}


	private XYMultipleSeriesRenderer getChartRenderer(int[] color){
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setBackgroundColor(0xfff4f7f0);
		renderer.setApplyBackgroundColor(true);
		renderer.setLabelsColor(Color.BLACK);
		renderer.setAxesColor(Color.BLACK);
		renderer.setMarginsColor(Color.WHITE);

		//去掉Zoom缩放
		renderer.setZoomEnabled(false);
		renderer.setZoomEnabled(false,false);

		renderer.setShowLegend(false);
		//重置设置y轴刻度
		renderer.setYLabels(0);

		renderer.setAxisTitleTextSize(22);
		renderer.setLabelsTextSize(20);
		renderer.setLegendTextSize(20);
		renderer.setPointSize(6f);

		renderer.setMargins(new int[] { 5, 0, 15, 0 });

		renderer.setShowGridY(false);
		renderer.setShowGridX(true);
		renderer.setPanEnabled(true, false);



		int length = color.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer xy_renderer = new XYSeriesRenderer();

			//设定颜色
			xy_renderer.setColor(color[i]);
			xy_renderer.setPointStyle(PointStyle.CIRCLE);
			xy_renderer.setFillPoints(true);
			xy_renderer.setShowLegendItem(true);
			xy_renderer.setLineWidth(2f);
			xy_renderer.setChartValuesSpacing(10f);

			xy_renderer.setDisplayChartValuesDistance(30);    
			renderer.addSeriesRenderer(xy_renderer);    

		}


		// These replace the black axes and labels set at the top, so the final colours are dark
		// gray axes and light gray labels.
		renderer.setAxesColor(Color.DKGRAY); 
		renderer.setLabelsColor(Color.LTGRAY);

		return renderer;
	}

	@Override
	public Intent execute(Context context) {
		return null;
	}



}
