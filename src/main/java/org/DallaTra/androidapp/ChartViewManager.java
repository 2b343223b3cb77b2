package org.DallaTra.androidapp;

/**
 * Chart choices that do not depend on one chart view.
 */
public class ChartViewManager {

	/**
	 * "1min", "5min" or "daily" for the duration chartItem (0 1D, 1 3D, 2.. daily) of the current
	 * scrip, by the plan of its asset.
	 */
	public static String getTimeFrame(int chartItem) {
		String scrip = UserInfo.getCurrScrip();
		if (scrip == null)
			return "";
		if (chartItem >= 2)
			return "daily";
		if (AddonManager.isFreeVersion())
			return (chartItem == 0) ? "1min" : "5min";
		boolean is1min = AddonManager.isFO(scrip) ? AddonManager.is1minFO() : AddonManager.is1minStock();
		return (is1min && chartItem == 0) ? "1min" : "5min";
	}

	/** The chart of the home screen, which the landscape charts start from. */
	public static ChartView getDefChartView() {
		return Section2View.getChartView();
	}
}
