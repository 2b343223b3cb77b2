/*
 * Keeps the user's licence as static state. The login code stores the add-on bits with
 * setUserAddons and the tool-scan bits with setToolAddons, then must call setBinaryResetValue so
 * the four data-plan flags follow the new bits. Every plan query reads those flags. The watchlist
 * limits read the raw add-on value instead, so a registered user without a data plan counts as
 * free for features but still gets the larger watchlist limits. The product-id getters give the
 * market ids, each with a "_tab" variant.
 */
package org.DallaTra.androidapp;

/**
 * The add-ons (licence) of the user, as the server's login reply gives them.
 * The user add-on value is made of bits: 1 registered (watchlist add-on),
 * 2 TA add-on (5-min stock data), 4 1-min stock data, 8 5-min F&O data and
 * 16 1-min F&O data. The tool add-ons are the desktop scan subscriptions:
 * 1 stock scans, 2 F&O scans. The user starts on the free version (0).
 */
public class AddonManager {

	/**
	 * Raw add-on bits; the plan flags below are recomputed only by setBinaryResetValue.
	 */
	private static int userAddon = 0;
	private static int toolAddons = 0;
	/**
	 * Derived from userAddon; at most one of stock5min and stock1min is true, and at most one of
	 * fo5min and fo1min.
	 */
	private static boolean stock5min, stock1min, fo5min, fo1min;
	private static boolean isTAPurchase = false;
	private static boolean stockDataSync = true, foDataSync = true;

	/* Product ids of the add-ons sold in the application market */
	private static final String WATCHLIST_ADDON = "watchlist_addon";
	private static final String TA_ADDON = "ta_addon";
	private static final String STOCK_1MIN_ADDON = "stock_1min_addon";
	private static final String FO_5MIN_ADDON = "fo_5min_addon";
	private static final String FO_1MIN_ADDON = "fo_1min_addon";
	private static final String TAB = "_tab";

	/* Scrips in a watchlist and watchlists allowed in the free version */
	private static final int FREE_SCRIPS = 5;
	private static final int REGISTERED_SCRIPS = 15;
	private static final int FREE_GROUPS = 3;

	public static int getUserAddon() {
		return userAddon;
	}

	public static void setUserAddons(int addon) {
		userAddon = addon;
	}

	/**
	 * Works out the data plans from the bits of the user add-on; called
	 * after each setUserAddons.
	 */
	public static void setBinaryResetValue() {
		// The 1-min bit wins over the 5-min bit: value 6 (2|4) gives stock1min true and stock5min
		// false, while value 1 sets none of the four.
		stock1min = (userAddon & 4) != 0;
		stock5min = !stock1min && (userAddon & 2) != 0;
		fo1min = (userAddon & 16) != 0;
		fo5min = !fo1min && (userAddon & 8) != 0;
	}

	public static int getToolAddons() {
		return toolAddons;
	}

	public static void setToolAddons(int addons) {
		toolAddons = addons;
	}

	/** Marks that the add-on being bought is a TA / data add-on. */
	public static void setTA(boolean ta) {
		isTAPurchase = ta;
	}

	public static boolean isToolStockScanSubs() {
		// Bit 1 of the tool add-ons is the stock scan subscription and bit 2 (tested next) the F&O
		// one, so value 3 has both.
		return (toolAddons & 1) != 0;
	}

	public static boolean isToolFOScanSubs() {
		return (toolAddons & 2) != 0;
	}

	public static boolean is1minStock() {
		return stock1min;
	}

	public static boolean is5minStock() {
		return stock5min;
	}

	public static boolean is1minFO() {
		return fo1min;
	}

	public static boolean is5minFO() {
		return fo5min;
	}

	public static boolean is1min(boolean isFO) {
		return isFO ? is1minFO() : is1minStock();
	}

	public static boolean is5min(boolean isFO) {
		return isFO ? is5minFO() : is5minStock();
	}

	/** No data plan: the free version (a registered user without a plan too). */
	public static boolean isFreeVersion() {
		return !stock1min && !stock5min && !fo1min && !fo5min;
	}

	/** The TA features come with any data plan. */
	public static boolean isAvailTA() {
		return !isFreeVersion();
	}

	public static boolean isStockOnly() {
		return (stock1min || stock5min) && !(fo1min || fo5min);
	}

	public static boolean isFOOnly() {
		return (fo1min || fo5min) && !(stock1min || stock5min);
	}

	/** Both assets, with different data frequencies. */
	public static boolean isMixedPlan() {
		// Value 12 (4|8) gives 1-min stock with 5-min F&O, so true; 20 (4|16) is 1-min for both,
		// so false.
		return (stock1min && fo5min) || (stock5min && fo1min);
	}

	public static boolean isMaxPlan1min() {
		return stock1min || fo1min;
	}

	public static boolean isStockDataSync() {
		return stockDataSync;
	}

	public static boolean isFODataSync() {
		return foDataSync;
	}

	public static boolean isFO(String scrip) {
		return UserInfo.isFO(scrip);
	}

	public static int getMinAllowedScrips() {
		return FREE_SCRIPS;
	}

	public static int getMaxAllowedScrips() {
		// Any non-zero value lifts the limit, even a value whose bits give no data plan.
		return userAddon == 0 ? FREE_SCRIPS : REGISTERED_SCRIPS;
	}

	public static int getMaxAllowedGroups() {
		// Integer.MAX_VALUE stands for no limit on watchlists.
		return userAddon == 0 ? FREE_GROUPS : Integer.MAX_VALUE;
	}

	public static String getWatchlistAddon() {
		return WATCHLIST_ADDON;
	}

	public static String getTAAddon() {
		return TA_ADDON;
	}

	public static String getTAAddonTab() {
		// "ta_addon" + "_tab" gives "ta_addon_tab".
		return TA_ADDON + TAB;
	}

	public static String get1MinAddon() {
		return STOCK_1MIN_ADDON;
	}

	public static String get1MinAddonTab() {
		return STOCK_1MIN_ADDON + TAB;
	}

	public static String getFOAddon5min() {
		return FO_5MIN_ADDON;
	}

	public static String getFOAddon5minTab() {
		return FO_5MIN_ADDON + TAB;
	}

	public static String getFOAddon1min() {
		return FO_1MIN_ADDON;
	}

	public static String getFOAddon1minTab() {
		return FO_1MIN_ADDON + TAB;
	}
}
