// Stand-in for AChartEngine written for this project: only what the app calls (no registry serves the real library).
package org.achartengine.model;

/**
 * Has no add taking a Date, unlike AChartEngine.
 */
public class TimeSeries extends XYSeries {
	public TimeSeries(String title) {
		super(title);
	}
}
