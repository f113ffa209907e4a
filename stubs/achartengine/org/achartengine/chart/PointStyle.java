// Stand-in for AChartEngine written for this project: only what the app calls (no registry serves the real library).
package org.achartengine.chart;

/**
 * Holds only two of AChartEngine's point styles.
 */
public enum PointStyle {
	POINT, CIRCLE
}
