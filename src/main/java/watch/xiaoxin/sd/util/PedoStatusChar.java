/*
 * Builds the same kind of AChartEngine line chart, with time text labels at x positions 1..n, but
 * sizes the y axis from the data and sets pan limits. The top of the y axis comes from the first y
 * series only. getChartRenderer makes one series renderer per colour, and the inherited
 * buildDateDataset combines the shared x positions with yValuesArr.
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

public class PedoStatusChar extends AbstractDemoChart {

	@Override
	public String getName() {
		return "PedoStatusChar";
	}

	@Override
	public String getDesc() {
		return "";
	}

	public GraphicalView getChartView(Context context, String[] titles,String yTitle, int[] color,PointStyle[] styles, ArrayList<Date[]> xValuesArr,
			List<double[]> yValuesArr) {
		// If yValuesArr is empty this stays 0, giving a y range of 0 to 0.
		int yMaxValue = 0;
		if(yValuesArr.size() > 0){
			int yCount = yValuesArr.get(0).length;
			if(yCount > 0){
				for(int i=0;i<yCount;i++){
					// Values are truncated to int, and negatives never lower the start of 0.
					// Example: a maximum of 1000 becomes 1300 after the 1.3 stretch below, while
					// an all-zero series stays 0.
					if(yValuesArr.get(0)[i] > yMaxValue){
						yMaxValue = (int) yValuesArr.get(0)[i];
					}
				}
				//加长Y轴长度
				yMaxValue = (int) (yMaxValue*1.3);
			}else{
				// An empty first series gets a default top of 50.
				yMaxValue = 50;
			}

		}
		XYMultipleSeriesRenderer renderer = getChartRenderer(color);
		String xTitle = context.getResources().getString(R.string.common_time_t);
		// Only the first Date array sets the point count and labels, so xValuesArr must not be
		// empty.
		int xMaxValue = xValuesArr.get(0).length;
		setChartSettings(renderer, "", xTitle, yTitle,0, 7, 0, yMaxValue,Color.GRAY, Color.LTGRAY);


		int length = renderer.getSeriesRendererCount(); 

		for (int i = 0; i < length; i++) {
			XYSeriesRenderer xyRenderer = (XYSeriesRenderer)renderer.getSeriesRendererAt(i);
			xyRenderer.setDisplayChartValues(true);
			xyRenderer.setChartValuesTextSize(25f);
		}
		
		renderer.setXRoundedLabels(false); 
		renderer.setXLabels(0);

		// Bounds panning to x 0..n+1 and y 0..max+1. With 10 points, x can pan from 0 to 11.
		double[] limits = {0,xMaxValue+1,0,yMaxValue+1};
		renderer.setPanLimits(limits);
		
		int[] xValues = new int[xMaxValue];

		Date[] xV = xValuesArr.get(0);
		// Each point i gets x value i+1 and the short time of the i-th Date as its label.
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


		renderer.setAxisTitleTextSize(22);

		//去掉Zoom缩放
		renderer.setZoomEnabled(false);
		renderer.setZoomEnabled(false,false);

		renderer.setShowLegend(false);
		//重置设置y轴刻度
		renderer.setYLabels(0);
		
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

		// These override the black axes and labels set at the top.
		renderer.setAxesColor(Color.DKGRAY); 
		renderer.setLabelsColor(Color.LTGRAY);

		return renderer;
	}

	@Override
	public Intent execute(Context context) {
		return null;
	}



}
