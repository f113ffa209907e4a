/*
 * Builds AChartEngine line chart views of readings over time, one with any number of value series
 * and one with high and low blood pressure pairs. Both methods get a renderer from
 * getChartRenderer with one series style per color, apply a fixed window of x 0–7 and y −10–190
 * through the inherited setChartSettings, and place the readings at x positions 1..n. Each
 * position is labeled with the short time of its Date instead of a numeric label. The matching
 * dataset builder then pairs those positions with the values.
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

public class BloodSugarStatusChar extends AbstractDemoChart {
    /**
     * Returns the chart name.
     *
     * @return the chart name
     */
    @Override
    public String getName() {
        return "pulse";
    }

    /**
     * Returns the chart description.
     *
     * @return the chart description
     */
    @Override
    public String getDesc() {
        return "";
    }

    /**
     * Not used for this chart.
     *
     * @param context the context
     * @return always null
     */
    @Override
    public Intent execute(Context context) {
        return null;
    }

    /**
     * Returns the line chart view.
     *
     * @return the graphical view
     */
    public GraphicalView getChartView(Context context, String[] titles, String chartTitle, int[] fillColors, PointStyle[] pointStyle, ArrayList<Date[]> xValues, List<double[]> yValues) {

        XYMultipleSeriesRenderer renderer = getChartRenderer(fillColors);

        String xTitle = context.getResources().getString(R.string.common_time_t);
        // Only the first date array sets the point count and labels, and every series reuses those
        // positions; an empty list throws IndexOutOfBoundsException here.
        int xMaxNum = xValues.get(0).length;
        double xMin = 0;
        // The first view shows positions 0–7, so about seven readings are visible at once; the
        // rest are reached by horizontal panning.
        double xMax = 7;
        double yMin = -10;
        double yMax = 190;

        setChartSettings(renderer, "",xTitle, chartTitle, xMin, xMax, yMin, yMax,
                Color.GRAY, Color.LTGRAY);

        // There is one series renderer per fill color; each draws its point values as text at size
        // 25.
        int length = renderer.getSeriesRendererCount();
        for (int i = 0; i < length; i++) {
            XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
            seriesRenderer.setDisplayChartValues(true);
            seriesRenderer.setChartValuesTextSize(25);

        }

        renderer.setXRoundedLabels(false);
        // Zero automatic labels leaves only the time labels added below on the x axis.
        renderer.setXLabels(0);
        // Panning is held to x 0..n+1 and the fixed y range. For example, 10 readings give
        // positions 1–10, a pan range of 0–11 and a first view of 0–7.
        renderer.setPanLimits(new double[]{0, xMaxNum + 1, -10, 190});

        int[] xPositions = new int[xMaxNum];
        Date[] xV = xValues.get(0);
        for (int i = 0; i < xMaxNum; i++) {
            // Positions start at 1 so the first point does not sit on the left edge at 0.
            xPositions[i] = i + 1;
            renderer.addXTextLabel(i + 1, WXXUtils.getTimeShort(xV[i]));
        }
        ArrayList<int[]> xPositionLists = new ArrayList<int[]>();
        // Every title reads xPositionLists.get(i): each series gets the same x positions.
        for (int i = 0; i < titles.length; i++) {
            xPositionLists.add(xPositions);
        }

        // yValues needs an entry for each title, each at least as long as the date array, or the
        // dataset builder throws.
        return ChartFactory.getLineChartView(context, buildDateDataset1(titles, xPositionLists, yValues), renderer);
    }

    /**
     * Same layout as getChartView, but it takes a single date array and two value arrays and hands
     * them to buildBloodPressureDateDataset.
     */
    public GraphicalView getBloodPressureChartView(Context context, String[] titles, String chartTitle, int[] fillColors, PointStyle[] pointStyle, Date[] xValues, double[] hightValues, double[] lowValues) {

        XYMultipleSeriesRenderer renderer = getChartRenderer(fillColors);

        String xTitle = context.getResources().getString(R.string.common_time_t);
        int xMaxNum = xValues.length;
        double xMin = 0;
        double xMax = 7;
        double yMin = -10;
        double yMax = 190;

        setChartSettings(renderer, "",xTitle, chartTitle, xMin, xMax, yMin, yMax,
                Color.GRAY, Color.LTGRAY);

        int length = renderer.getSeriesRendererCount();
        for (int i = 0; i < length; i++) {
            XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
            seriesRenderer.setDisplayChartValues(true);
            seriesRenderer.setChartValuesTextSize(25);

        }

        renderer.setXRoundedLabels(false);
        renderer.setXLabels(0);
        renderer.setPanLimits(new double[]{0, xMaxNum + 1, -10, 190});

        int[] xPositions = new int[xMaxNum];
        Date[] xV = xValues;
        for (int i = 0; i < xMaxNum; i++) {
            xPositions[i] = i + 1;
            renderer.addXTextLabel(i + 1, WXXUtils.getTimeShort(xV[i]));
        }
        ArrayList<int[]> xPositionLists = new ArrayList<int[]>();
        for (int i = 0; i < titles.length; i++) {
            xPositionLists.add(xPositions);
        }

        return ChartFactory.getLineChartView(context, buildBloodPressureDateDataset(titles, xPositionLists, hightValues, lowValues), renderer);
    }

    /**
     * For each title, adds a high series and then a low series, both named by that title, giving
     * twice as many series as titles. Renderers are matched to series by index, so with one title
     * and colors {red, blue} the high line is red and the low line is blue.
     */
    private XYMultipleSeriesDataset buildBloodPressureDateDataset(String[] titles,
                                                                  ArrayList<int[]> xValues, double[] hightValues, double[] lowValues) {
        Log.i("有执行血压折线图", "添加序列dsadsadsadsad");
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            XYSeries seriesHight = new XYSeries(titles[i]);
            XYSeries seriesLow = new XYSeries(titles[i]);
            // One entry per title, all the same x positions.
            int[] xV = xValues.get(i);
            // Every title reuses the same two arrays, and each must hold at least as many values
            // as there are x positions.
            double[] hyV = hightValues;
            double[] lyV = lowValues;

            int seriesLength = xV.length;
            for (int k = 0; k < seriesLength; k++) {
                seriesHight.add(xV[k], hyV[k]);
                seriesLow.add(xV[k], lyV[k]);
                Log.i("低压数据", lyV[k] + "");
            }
            Log.i("有执行血压折线图2", "添加序列dsadsadsadsad");
            dataset.addSeries(seriesHight);
            dataset.addSeries(seriesLow);
        }
        return dataset;
    }

    /**
     * Each int position widens to a double x value, so the TimeSeries holds positions 1..n, not
     * timestamps.
     */
    @Override
    protected XYMultipleSeriesDataset buildDateDataset1(String[] titles, List<int[]> xValues,
                                                        List<double[]> yValues) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            TimeSeries series = new TimeSeries(titles[i]);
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
     * Builds an XY multiple series renderer.
     *
     * @param colors the series rendering colors
     * @return the XY multiple series renderers
     */
    private XYMultipleSeriesRenderer getChartRenderer(int[] colors) {
        // Zoom is off on both axes and the legend and y labels are hidden, so the chart can only
        // pan along x.
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setBackgroundColor(0xfff4f7f0);
        renderer.setApplyBackgroundColor(true);
        renderer.setLabelsColor(Color.BLACK);
        renderer.setAxesColor(Color.BLACK);
        renderer.setMarginsColor(Color.WHITE);
        renderer.setZoomEnabled(false);
        renderer.setZoomEnabled(false, false);
        renderer.setShowLegend(false);

        renderer.setYLabels(0);

        renderer.setAxisTitleTextSize(22);
        renderer.setLabelsTextSize(22);
        renderer.setLegendTextSize(20);
        renderer.setPointSize(6f);

        // Margins follow AChartEngine's order: top, left, bottom, right.
        renderer.setMargins(new int[]{5, 0, 15, 0});

        renderer.setShowGridY(false);
        renderer.setShowGridX(true);
        renderer.setPanEnabled(true, false);

        // Adds one series renderer per color; the color count should equal the number of series
        // the dataset builds.
        int length = colors.length;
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
        // These values replace the black axes and labels set at the start of this method.
        renderer.setAxesColor(Color.DKGRAY);
        renderer.setLabelsColor(Color.LTGRAY);
        return renderer;
    }
}
