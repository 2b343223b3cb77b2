/*
 * Holds, in static fields, the chart settings that every chart view reads and writes. These cover
 * the drawing size, the x of the current bar, the last touch, the corners of the box drawn for
 * zooming, and the mode flags for candles, zoom, pinch and cursor. The indicator strings of the
 * three chart areas load lazily from the preferences on first read and stay cached until a setter
 * replaces them. The per-area counts, by contrast, always read the stored preferences.
 */
package org.DallaTra.androidapp;

import android.graphics.PointF;

/**
 * Chart state shared by every ChartView (sizes, current bar, zoom and cursor modes, the chosen
 * indicators). Static only; the sizes start as the portrait chart (30 % of the screen height).
 */
public class ChartProperties {
	/**
	 * Read once when the class loads, so Investar must already know the screen size; a 1280 px
	 * high screen gives a 384 px chart.
	 */
	private static int chartWidth = Investar.getWidth();
	private static int chartHeight = (Investar.getHeight() * 3) / 10;
	private static float currBarX = 0f;
	private static float touchX = 0f;
	private static float touchY = 0f;
	/**
	 * The same two PointF objects live for the whole run; the setters overwrite their coordinates.
	 */
	private static PointF drawBoxS = new PointF();
	private static PointF drawBoxE = new PointF();
	private static boolean isDrawBox = false;
	private static boolean buySell = false;
	private static boolean crsrVisibility = false;
	private static boolean isCandleChart = false;
	private static boolean isZoom = false;
	private static boolean isAZoom = false;
	private static boolean pinch = false;
	private static boolean pinchO = false;
	private static boolean lCndl = false;
	private static boolean newChart = false;
	private static boolean isIndicator = false;
	private static int bottomEMASMAStarterAtSecondArea = 0;
	private static int bottomEMASMAStarterAtThirdArea = 0;
	// "-"-separated "NAME:p1[:p2:p3]" per area; null until read from the preferences
	private static String topIndicator, secondIndicator, thirdIndicator;

	public static int getChartWidth() {
		return chartWidth;
	}

	public static void setChartWidth(int w) {
		chartWidth = w;
	}

	public static int getChartHeight() {
		return chartHeight;
	}

	public static void setChartHeight(int h) {
		chartHeight = h;
	}

	public static float getCurrBarX() {
		return currBarX;
	}

	public static void setCurrBarX(float x) {
		currBarX = x;
	}

	public static float getTouchX() {
		return touchX;
	}

	public static void setTouchX(float x) {
		touchX = x;
	}

	public static void setTouchY(float y) {
		touchY = y;
	}

	/** The stored start point itself: callers move it by writing its x and y. */
	public static PointF getDrawBoxS() {
		return drawBoxS;
	}

	public static PointF getDrawBoxE() {
		return drawBoxE;
	}

	public static void setDrawBoxS(float x, float y) {
		// Updates the shared point in place, so PointF references obtained earlier see the new
		// position.
		drawBoxS.set(x, y);
	}

	public static void setDrawBoxE(float x, float y) {
		drawBoxE.set(x, y);
	}

	public static boolean isDrawBox() {
		return isDrawBox;
	}

	public static void setDrawBox(boolean b) {
		isDrawBox = b;
	}

	public static boolean getBuySell() {
		return buySell;
	}

	public static void setBuySell(boolean b) {
		buySell = b;
	}

	public static boolean getCrsrVisibility() {
		return crsrVisibility;
	}

	public static void setCrsrVisibility(boolean b) {
		crsrVisibility = b;
	}

	public static boolean getIsCandleChart() {
		return isCandleChart;
	}

	/** Also kept as the "isCandle" preference that the landscape chart starts with. */
	public static void setIsCandleChart(boolean b) {
		isCandleChart = b;
		// The preference is written on every call, not only when the value changes.
		PreferencesManager.createBooleanPreference("isCandle", b);
	}

	public static boolean getIsZoom() {
		return isZoom;
	}

	public static void setIsZoom(boolean b) {
		isZoom = b;
	}

	public static boolean getIsAZoom() {
		return isAZoom;
	}

	public static void setIsAZoom(boolean b) {
		isAZoom = b;
	}

	public static boolean isPinch() {
		return pinch;
	}

	public static void setPinch(boolean b) {
		pinch = b;
	}

	public static boolean isPinchO() {
		return pinchO;
	}

	public static void setPinchO(boolean b) {
		pinchO = b;
	}

	public static boolean isLCndl() {
		return lCndl;
	}

	public static void setLCndl(boolean b) {
		lCndl = b;
	}

	public static boolean isNewChart() {
		return newChart;
	}

	public static void setNewChart(boolean b) {
		newChart = b;
	}

	public static void setIsIndicator(boolean b) {
		isIndicator = b;
	}

	public static int getBottomEMASMAStarterAtSecondArea() {
		return bottomEMASMAStarterAtSecondArea;
	}

	public static void setBottomEMASMAStarterAtSecondArea(int i) {
		bottomEMASMAStarterAtSecondArea = i;
	}

	public static int getBottomEMASMAStarterAtThirdArea() {
		return bottomEMASMAStarterAtThirdArea;
	}

	public static void setBottomEMASMAStarterAtThirdArea(int i) {
		bottomEMASMAStarterAtThirdArea = i;
	}

	public static String getTopIndicator() {
		// null means not yet loaded, so setting null makes the next read reload the preference;
		// later reads return the cached string even if the preference changes.
		if (topIndicator == null)
			topIndicator = PreferencesManager.getPreferenceData("topIndicator");
		return topIndicator;
	}

	public static void setTopIndicator(String s) {
		topIndicator = s;
	}

	public static String getSecondIndicator() {
		if (secondIndicator == null)
			secondIndicator = PreferencesManager.getPreferenceData("secondIndicator");
		return secondIndicator;
	}

	public static void setSecondIndicator(String s) {
		secondIndicator = s;
	}

	public static String getThirdIndicator() {
		if (thirdIndicator == null)
			thirdIndicator = PreferencesManager.getPreferenceData("thirdIndicator");
		return thirdIndicator;
	}

	public static void setThirdIndicator(String s) {
		thirdIndicator = s;
	}

	public static boolean isTopIndicator() {
		// An empty string means the area has no indicator.
		return getTopIndicator().length() > 0;
	}

	public static boolean isSecondIndicator() {
		return getSecondIndicator().length() > 0;
	}

	public static boolean isThirdIndicator() {
		return getThirdIndicator().length() > 0;
	}

	/** Counts are read from the stored preferences, which the indicator screens rewrite. */
	public static int getCountOfTopInd() {
		// Pieces are separated by "-" and empty pieces are not counted, so "RSI:14-MACD:12:26:9"
		// counts 2 and "" counts 0; a value set only through setTopIndicator does not change the
		// count.
		return count("topIndicator");
	}

	public static int getCountOfSecondInd() {
		return count("secondIndicator");
	}

	public static int getCountOfThirdInd() {
		return count("thirdIndicator");
	}

	private static int count(String key) {
		int n = 0;
		for (String s : PreferencesManager.getPreferenceData(key).split("-"))
			if (s.length() > 0)
				n++;
		return n;
	}
}
