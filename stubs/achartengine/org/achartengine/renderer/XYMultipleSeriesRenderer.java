// Stand-in for AChartEngine written for this project: only what the app calls (no registry serves the real library).
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Chart-wide settings, the X text labels and one XYSeriesRenderer per series, in dataset order. */
public class XYMultipleSeriesRenderer {
	private int backgroundColor = Color.BLACK, axesColor = Color.LTGRAY, labelsColor = Color.LTGRAY;
	private boolean applyBackgroundColor;
	private float labelsTextSize = 10, pointSize = 3;
	private int[] margins = { 20, 30, 10, 20 };
	/**
	 * An axis that is never set spans 0 to 1 here. In AChartEngine an unset minimum or maximum is
	 * instead worked out from the series data.
	 */
	private double xMin, xMax = 1, yMin, yMax = 1;
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	// Stored only: the stand-in draws no titles, legend, grid or automatic labels, and has no zoom or pan.
	private String chartTitle = "", xTitle = "", yTitle = "";
	private int marginsColor, xLabels = 5, yLabels = 5;
	private boolean zoomEnabled, zoomX, zoomY, panX, panY, showLegend, showGridX, showGridY, xRoundedLabels;
	private float axisTitleTextSize = 12, legendTextSize = 12;
	private double[] panLimits;

	public void setBackgroundColor(int color) { backgroundColor = color; }
	public int getBackgroundColor() { return backgroundColor; }
	public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
	public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
	public void setAxesColor(int color) { axesColor = color; }
	public int getAxesColor() { return axesColor; }
	public void setLabelsColor(int color) { labelsColor = color; }
	public int getLabelsColor() { return labelsColor; }
	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	public float getLabelsTextSize() { return labelsTextSize; }
	public void setPointSize(float size) { pointSize = size; }
	public float getPointSize() { return pointSize; }
	/** Top, left, bottom, right, in pixels. */
	public void setMargins(int[] margins) { this.margins = margins; }
	public int[] getMargins() { return margins; }
	public void setXAxisMin(double min) { xMin = min; }
	public double getXAxisMin() { return xMin; }
	public void setXAxisMax(double max) { xMax = max; }
	public double getXAxisMax() { return xMax; }
	public void setYAxisMin(double min) { yMin = min; }
	public double getYAxisMin() { return yMin; }
	public void setYAxisMax(double max) { yMax = max; }
	public double getYAxisMax() { return yMax; }
	public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
	public Map<Double, String> getXTextLabels() { return xTextLabels; }
	public void addSeriesRenderer(XYSeriesRenderer renderer) { renderers.add(renderer); }
	public int getSeriesRendererCount() { return renderers.size(); }
	public XYSeriesRenderer getSeriesRendererAt(int index) { return renderers.get(index); }

	public void setChartTitle(String title) { chartTitle = title; }
	public void setXTitle(String title) { xTitle = title; }
	public void setYTitle(String title) { yTitle = title; }
	public void setMarginsColor(int color) { marginsColor = color; }
	public void setXLabels(int count) { xLabels = count; }
	public void setYLabels(int count) { yLabels = count; }
	public void setZoomEnabled(boolean enabled) { zoomEnabled = enabled; }
	public void setZoomEnabled(boolean x, boolean y) { zoomX = x; zoomY = y; }
	public void setPanEnabled(boolean x, boolean y) { panX = x; panY = y; }
	public void setPanLimits(double[] limits) { panLimits = limits; }
	public void setShowLegend(boolean show) { showLegend = show; }
	public void setShowGridX(boolean show) { showGridX = show; }
	public void setShowGridY(boolean show) { showGridY = show; }
	public void setXRoundedLabels(boolean rounded) { xRoundedLabels = rounded; }
	public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
	public void setLegendTextSize(float size) { legendTextSize = size; }
}
