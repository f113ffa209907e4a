// Stand-in for AChartEngine written for this project: only what the app calls (no registry serves the real library).
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/** Style of one series; a new one is also the default style of a series without its own. */
public class XYSeriesRenderer {
	private int color = Color.BLUE;
	private float lineWidth = 1;
	private boolean displayChartValues;
	private float chartValuesTextSize = 10;
	// Stored only: the stand-in always draws filled circles and no legend.
	private PointStyle pointStyle = PointStyle.POINT;
	private boolean fillPoints, showLegendItem = true;
	private float chartValuesSpacing;
	private int displayChartValuesDistance;

	public void setColor(int color) { this.color = color; }
	public int getColor() { return color; }
	public void setLineWidth(float width) { lineWidth = width; }
	public float getLineWidth() { return lineWidth; }
	public void setDisplayChartValues(boolean display) { displayChartValues = display; }
	public boolean isDisplayChartValues() { return displayChartValues; }
	public void setChartValuesTextSize(float size) { chartValuesTextSize = size; }
	public float getChartValuesTextSize() { return chartValuesTextSize; }
	public void setPointStyle(PointStyle style) { pointStyle = style; }
	public void setFillPoints(boolean fill) { fillPoints = fill; }
	public void setShowLegendItem(boolean show) { showLegendItem = show; }
	public void setChartValuesSpacing(float spacing) { chartValuesSpacing = spacing; }
	public void setDisplayChartValuesDistance(int distance) { displayChartValuesDistance = distance; }
}
