package watch.xiaoxin.sd.util;

import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Base of the line charts: builds the dataset and sets the common chart settings.
 */
public abstract class AbstractDemoChart implements IDemoChart {

	/**
	 * 构建数据集，每个标题一条线
	 * 
	 * @param titles
	 *            每条线的名字
	 * @param xValues
	 *            每条线的x轴数据
	 * @param yValues
	 *            每条线的y轴数据，至少和x轴数据一样长
	 * @return 数据集
	 */
	protected XYMultipleSeriesDataset buildDateDataset(String[] titles,
			List<int[]> xValues, List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			XYSeries series = new XYSeries(titles[i]);
			int[] xV = xValues.get(i);
			double[] yV = yValues.get(i);
			int seriesLength = xV.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);
		}
		return dataset;
	}

	/**
	 * Same as buildDateDataset; the pulse and blood sugar charts override it.
	 */
	protected XYMultipleSeriesDataset buildDateDataset1(String[] titles,
			List<int[]> xValues, List<double[]> yValues) {
		return buildDateDataset(titles, xValues, yValues);
	}

	/**
	 * 设置图表的标题、坐标轴标题、初始显示范围和颜色
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}
}
