/*
 * Returns the home screen's chart view as the default chart for other screens.
 */
package org.DallaTra.androidapp;

/**
 * Chart choices that do not depend on one chart view.
 */
public class ChartViewManager {

	/** The chart of the home screen, which the landscape charts start from. */
	public static ChartView getDefChartView() {
		return Section2View.getChartView();
	}
}
