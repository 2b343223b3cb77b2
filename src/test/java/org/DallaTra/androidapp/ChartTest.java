/*
 * Robolectric tests for the stock chart screens: the portrait chart on the home screen, the
 * landscape chart activity, and the activities that add and edit indicators. Most tests build
 * state through static settings and preferences, drive the UI with taps, swipes and clicks, and
 * then check the chart's arrays, the cached chart strings, toasts and dialogs. The helpers below
 * chain into each other: landscape() rotates the home screen and waits for the intraday data, and
 * landscapeDaily() then switches that chart to one year. Chart loading runs in the background, so
 * every check on chart data first waits on loaded() or on the fetch flag.
 */
package org.DallaTra.androidapp;

import static org.DallaTra.androidapp.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.MarketData;

@RunWith(RobolectricTestRunner.class)
public class ChartTest {

	/**
	 * Settings live in static fields and preferences that outlast a single test, so each one
	 * starts from the same scrip, period, indicators and line chart. Setting both help flags to
	 * true marks the tours as already seen, so no tour covers the charts unless a test clears a
	 * flag.
	 */
	@Before
	public void start() throws Exception {
		TestSupport.resetApp();
		UserInfo.setCurrScrip("ABB");
		UserInfo.setChartPeriod(1);
		ChartProperties.setTopIndicator(null);
		ChartProperties.setSecondIndicator(null);
		ChartProperties.setThirdIndicator(null);
		ChartProperties.setIsCandleChart(false);
		Section2View.setactiveFeature1(0);
		PreferencesManager.createBooleanPreference("PortraitModeHelp", true);
		PreferencesManager.createBooleanPreference("LandscapeModeHelp", true);
	}

	/**
	 * Stops the home screen timer so its scheduled work does not run on into the next test.
	 */
	@After
	public void stop() {
		Investar.stopTimer();
	}

	/**
	 * A chart counts as loaded only when its cache entry is non-empty and no fetch is running; the
	 * cache entry alone could still hold data left over from an earlier load.
	 */
	private static boolean loaded(String cacheKey) {
		return PreferencesManager.getPreferenceData(cacheKey).length() > 0 && !ChartView.isGettingChart();
	}

	/**
	 * A full tap sends a down event and then an up event at the same point.
	 */
	private static void tap(View v, float x, float y) {
		touch(v, x, y, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
	}

	// taps the duration label the chart draws
	private static void tapDuration(ChartView cv, String label) {
		// drawn fills xs with the x position of each text the chart draws, in the same order as
		// the returned texts, so the two lists share indices. If the label is never drawn, indexOf
		// returns -1 and xs.get throws.
		List<Float> xs = new ArrayList<Float>();
		List<String> texts = drawn(cv, xs);
		// One pixel right of the label's start and two pixels down lands inside the text drawn
		// along the top of the chart.
		tap(cv, xs.get(texts.indexOf(label)) + 1, 2);
	}

	/**
	 * Prices are compared as whole hundredths, so 123.456 becomes 12346 and the chart's close is
	 * cast to long to match.
	 */
	private static long x100(double p) {
		return Math.round(p * 100);
	}

	private static MarketData.Candle last(List<MarketData.Candle> l) {
		return l.get(l.size() - 1);
	}

	// home, then the device turns: the landscape chart of the current scrip
	private static LandscapeChartActivity landscape() throws Exception {
		// Turning the home screen to landscape makes it start the landscape chart; that intent is
		// taken from the shadow and used to build the activity. The "+land" qualifier has to be
		// set before the build so the landscape resources are used.
		Investar a = homeWithQuotes();
		Configuration land = new Configuration(a.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		a.onConfigurationChanged(land);
		Intent i = shadowOf(a).getNextStartedActivity();
		RuntimeEnvironment.setQualifiers("+land");
		LandscapeChartActivity l = Robolectric.buildActivity(LandscapeChartActivity.class, i).setup().get();
		// Waits for the intraday cache key of whichever scrip is current, so the test never reads
		// an empty chart.
		waitFor(() -> loaded("chart" + UserInfo.getCurrScrip() + "I"));
		return l;
	}

	/**
	 * Only a down event is sent, which is all the icon touches here need for the asserted effects
	 * to take place.
	 */
	private static void touchIcon(Activity a, int id) {
		touch(a.findViewById(id), 1, 1, MotionEvent.ACTION_DOWN);
	}

	/**
	 * Fails unless the latest dialog is still showing, then returns its description text.
	 */
	private static String buyDialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return ((TextView) d.findViewById(R.id.addonhelpdescription)).getText().toString();
	}

	@Test
	public void portraitChartOfTappedScripFollowsTheDurationStrip() throws Exception {
		// Item 2 of the home list opens SBIN, and the swipes move the home screen sections before
		// the test waits for the SBIN intraday cache.
		Investar a = homeWithQuotes();
		click((ListView) a.findViewById(R.id.home_list), 2);
		swipe(Section2View.getView(), 250, 50, 50);
		swipe(Section2View.getRSView(), 250, 50, 50);
		waitFor(() -> loaded("chartSBINI"));
		ChartView cv = Section2View.getChartView();
		// 3D: 5-minute candles built from the session's 1-minute candles
		List<MarketData.Candle> minutes = MarketData.intraday("SBIN");
		// Five-minute buckets built from one-minute candles round up: for example, 373 minutes
		// give (373 + 4) / 5 = 75 bars.
		assertEquals((minutes.size() + 4) / 5, cv.getDates().length);
		assertEquals(x100(last(minutes).close), (long) cv.getClose()[cv.getClose().length - 1]);
		assertTrue(drawn(cv).contains("SBIN"));

		tapDuration(cv, "1Y");
		waitFor(() -> loaded("chartSBINE"));
		List<MarketData.Candle> days = MarketData.daily("SBIN");
		// The 1Y label leaves the chart with item 4 and one bar per daily candle, and the last
		// date and close match the last daily candle.
		assertEquals(4, cv.getChartItem());
		assertEquals(days.size(), cv.getDates().length);
		assertEquals(last(days).date, cv.getDates()[days.size() - 1]);
		assertEquals(x100(last(days).close), (long) cv.getClose()[days.size() - 1]);

		// Back on 1D the chart is item 0 and shows every one-minute candle unbucketed, unlike the
		// five-minute bars of the starting period. Nothing fetches here, so idle() alone is
		// enough.
		tapDuration(cv, "1D");
		idle();
		assertEquals(0, cv.getChartItem());
		assertEquals(minutes.size(), cv.getDates().length);
	}

	@Test
	public void scripWithoutCandlesSaysDataNotAvailable() throws Exception {
		// NEWLIST is added to a custom list so it can become the current scrip even though it has
		// no candles.
		PreferencesManager.createPreference("group_list_pref", "New1,Indices");
		PreferencesManager.createPreference("New1", "ABB,NEWLIST");
		UserInfo.setCurrScrip("NEWLIST");
		Section2View.setactiveFeature1(2);
		homeWithQuotes();
		waitFor(() -> !ChartView.isGettingChart());
		assertTrue(drawn(Section2View.getChartView())
				.contains("Data not available for this scrip.."));
		// No chart string is cached for a scrip without candles.
		assertEquals("", PreferencesManager.getPreferenceData("chartNEWLISTI"));
	}

	@Test
	public void landscapeToolsOnTheFreePlan() throws Exception {
		LandscapeChartActivity l = landscape();
		ChartView cv = LandscapeChartActivity.getCurrChart();
		// The bottom icon fragment starts hidden in landscape.
		assertTrue(l.getSupportFragmentManager().findFragmentById(R.id.fragment_bottom_icons).isHidden());
		// the three dots top right show the duration buttons and the icons
		tap(cv, cv.getWidth() - 5, cv.getHeight() * 5 / 100);
		assertFalse(l.getSupportFragmentManager().findFragmentById(R.id.fragment_bottom_icons).isHidden());

		// intraday: the TA tools offer the add-on, the licence stays as it is
		touchIcon(l, R.id.img_pivot);
		assertEquals("Pivot Point is " + l.getString(R.string.buy_Indicators_addon1), buyDialogText());
		// Opening the add-on offer stores the TA add-on as the current item, while isAvailTA stays
		// false.
		assertEquals(AddonManager.getTAAddon(), UserInfo.getCurrentItem());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogcancelbtn).performClick();
		touchIcon(l, R.id.img_candle_chart);
		assertTrue(buyDialogText().startsWith("Interactive Intraday Charts are"));
		assertFalse(ChartProperties.getIsCandleChart());
		assertFalse(AddonManager.isAvailTA());

		// daily: candles, zoom and reset work
		l.findViewById(R.id.btn_1y).performClick();
		waitFor(() -> loaded("chartABBE"));
		assertEquals(MarketData.daily("ABB").size(), cv.getDates().length);
		touchIcon(l, R.id.img_candle_chart);
		assertTrue(ChartProperties.getIsCandleChart());
		assertTrue(PreferencesManager.getBooleanPreferenceData("isCandle"));
		// Zooming in raises the index of the first bar shown, and reset brings it back to the
		// value it had before the zoom.
		int first = cv.getStartCnt();
		touchIcon(l, R.id.img_zoomin);
		assertTrue(cv.getStartCnt() > first);
		touchIcon(l, R.id.img_reset);
		assertEquals("Chart reset...", ShadowToast.getTextOfLatestToast());
		assertEquals(first, cv.getStartCnt());
		// the cursor shows the OHLC box of the last candle
		touchIcon(l, R.id.img_interactive);
		assertTrue(ChartProperties.getCrsrVisibility() && LandscapeChartActivity.isDummyView());
		// Drawing with the cursor on is only required not to throw.
		drawn(cv);
	}

	@Test
	public void landscapeSwipesToTheNextScripAndBackAsksToExit() throws Exception {
		LandscapeChartActivity l = landscape();
		// Swiping the landscape chart moves to the next scrip in the list, here RIIL, and the test
		// then waits for RIIL's intraday data.
		swipe(LandscapeChartActivity.getCurrChart(), 250, 50, 150);
		assertEquals("RIIL", UserInfo.getCurrScrip());
		waitFor(() -> loaded("chartRIILI"));
		ChartView cv = LandscapeChartActivity.getCurrChart();
		assertEquals(1, LandscapeChartActivity.getActiveFeature());
		assertEquals(x100(last(MarketData.intraday("RIIL")).close), (long) cv.getClose()[cv.getClose().length - 1]);

		l.onBackPressed();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Are you sure you want to exit?", shadowOf(d).getMessage().toString());
		// Confirming the exit dialog finishes the activity after the queued work has run.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(l.isFinishing());
	}

	// the items of the quick action popup shown last, in the order they were added
	private static List<TextView> popupItems() {
		// The popup's first child is a horizontal row of items and any further children are single
		// items, so the row's items come first in the list.
		ViewGroup root = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		List<TextView> items = new ArrayList<TextView>();
		ViewGroup row = (ViewGroup) root.getChildAt(0);
		for (int i = 0; i < row.getChildCount(); i++)
			items.add((TextView) row.getChildAt(i));
		for (int i = 1; i < root.getChildCount(); i++)
			items.add((TextView) root.getChildAt(i));
		return items;
	}

	@Test
	public void quickActionsOpenIndicatorsAndChangeTheChartType() throws Exception {
		LandscapeChartActivity l = landscape();
		ChartView cv = LandscapeChartActivity.getCurrChart();
		// A tap in the bottom right corner opens the quick action popup.
		tap(cv, cv.getWidth() - 5, cv.getHeight() - 5);
		List<TextView> items = popupItems();
		assertEquals("Indicators", items.get(0).getText().toString());
		assertEquals("Chart Type", items.get(1).getText().toString());
		items.get(0).performClick();
		assertEquals(ViewIndicatorsActivity.class, next(l));

		tap(cv, cv.getWidth() - 5, cv.getHeight() - 5);
		// Chart Type replaces the popup with one that holds two entries, and the second of them is
		// candles.
		popupItems().get(1).performClick();
		items = popupItems();
		assertEquals(2, items.size());
		// candles on an intraday chart are for the add-on only
		items.get(1).performClick();
		assertTrue(buyDialogText().startsWith("Interactive Intraday Charts are"));
		assertFalse(ChartProperties.getIsCandleChart());

		l.findViewById(R.id.btn_1m).performClick();
		waitFor(() -> loaded("chartABBE"));
		tap(cv, cv.getWidth() - 5, cv.getHeight() - 5);
		// Opens Chart Type and then picks its second entry, which gives candles on this one-month
		// chart.
		popupItems().get(1).performClick();
		popupItems().get(1).performClick();
		assertTrue(ChartProperties.getIsCandleChart());
		tap(cv, cv.getWidth() - 5, cv.getHeight() - 5);
		popupItems().get(1).performClick();
		// The first Chart Type entry turns candles off again.
		popupItems().get(0).performClick();
		assertFalse(ChartProperties.getIsCandleChart());
	}

	// the row of an indicator area: its label, edit and delete buttons
	private static View row(ViewIndicatorsActivity v, int area, int pos) {
		ExpandableListView list = (ExpandableListView) v.findViewById(R.id.ExpandableListView01);
		// The adapter builds a fresh child view for the given area and position, so each call
		// returns a new row rather than the one on screen.
		return list.getExpandableListAdapter().getChildView(area, pos, false, null, list);
	}

	private static String label(View row) {
		return text(row, R.id.TextViewChildIndicator01);
	}

	/**
	 * Picking a spinner entry opens the value screen for that indicator, and open returns the
	 * started activity.
	 */
	private static SetIndicatorValueActivity pick(ViewIndicatorsActivity v, int pos) throws Exception {
		((Spinner) v.findViewById(R.id.spinner)).setSelection(pos);
		idle();
		return open(v, SetIndicatorValueActivity.class);
	}

	/**
	 * Enters the first value, presses the given button and runs the queued work so toasts, dialogs
	 * and preferences are updated before the test checks them.
	 */
	private static void enter(Activity s, String value, int button) {
		((EditText) s.findViewById(R.id.scripindval1)).setText(value);
		s.findViewById(button).performClick();
		idle();
	}

	@Test
	public void indicatorsAreAddedListedEditedAndDeleted() throws Exception {
		LandscapeChartActivity l = landscape();
		touchIcon(l, R.id.img_add_ind);
		ViewIndicatorsActivity v = open(l, ViewIndicatorsActivity.class);
		SetIndicatorValueActivity s = pick(v, 1);
		assertEquals("EMA", text(s, R.id.indname));
		assertEquals("5", text(s, R.id.scripindval1));
		// the free plan keeps the fixed values: another one offers the add-on
		enter(s, "50", R.id.addindbtn);
		assertEquals("This feature is " + s.getString(R.string.buy_Indicators_addon1), buyDialogText());
		assertEquals("", PreferencesManager.getPreferenceData("topIndicator"));
		enter(s, "5", R.id.addindbtn);
		assertEquals(" EMA (5) has been added.", ShadowToast.getTextOfLatestToast());
		// Stored indicators take the form NAME:value-, one after another, as in "EMA:5-SMA:20-".
		assertEquals("EMA:5-", PreferencesManager.getPreferenceData("topIndicator"));

		v = open(s, ViewIndicatorsActivity.class);
		assertEquals("EMA (5)", label(row(v, 0, 0)));
		// VOLUME goes straight into the second area
		((Spinner) v.findViewById(R.id.spinner)).setSelection(8);
		idle();
		assertEquals("VOLUME:0-", PreferencesManager.getPreferenceData("secondIndicator"));
		assertEquals(1, ChartProperties.getCountOfSecondInd());
		assertEquals("VOLUME", label(row(v, 1, 0)));

		row(v, 0, 0).findViewById(R.id.editButtonViewChildIndicator).performClick();
		s = open(v, SetIndicatorValueActivity.class);
		assertEquals("Update", text(s, R.id.addindbtn));
		// Once the indicator exists, the same button reads Update, and pressing it rewrites the
		// stored value from 5 to 20.
		enter(s, "20", R.id.addindbtn);
		assertEquals(" EMA (20) has been updated.", ShadowToast.getTextOfLatestToast());
		assertEquals("EMA:20-", PreferencesManager.getPreferenceData("topIndicator"));

		v = open(s, ViewIndicatorsActivity.class);
		row(v, 0, 0).findViewById(R.id.deleteButtonViewChildIndicator).performClick();
		assertEquals(" EMA (20) has been deleted.", ShadowToast.getTextOfLatestToast());
		assertEquals("", PreferencesManager.getPreferenceData("topIndicator"));
		assertEquals(0, ChartProperties.getCountOfTopInd());
		// back: the chart takes the stored indicators
		v.onBackPressed();
		open(v, LandscapeChartActivity.class);
		assertEquals("VOLUME:0-", ChartProperties.getSecondIndicator());
		assertTrue(ChartProperties.isSecondIndicator());
		assertFalse(ChartProperties.isTopIndicator());
	}

	@Test
	public void indicatorValuesAreCheckedAgainstTheirRangesAndAreaLimits() throws Exception {
		// as stored after a login with the TA add-on: values are free to choose
		AddonManager.setUserAddons(3);
		AddonManager.setBinaryResetValue();
		ViewIndicatorsActivity v = Robolectric.buildActivity(ViewIndicatorsActivity.class).setup().get();
		SetIndicatorValueActivity s = pick(v, 1);
		enter(s, "201", R.id.addindbtn);
		assertEquals(s.getString(R.string.out_of_range_indicator_value), message());
		enter(s, "", R.id.addindbtn);
		assertEquals(s.getString(R.string.blank_indicator_value), message());

		// Entry 4 has a second value field; with 10 there and 12 in the first field the
		// slow-average message appears and nothing is stored.
		s = pick(Robolectric.buildActivity(ViewIndicatorsActivity.class).setup().get(), 4);
		((EditText) s.findViewById(R.id.scripindval2)).setText("10");
		enter(s, "12", R.id.addindbtn);
		assertEquals(s.getString(R.string.macd_slow_avg_value), message());
		assertEquals("", PreferencesManager.getPreferenceData("secondIndicator"));

		// Clears every intent started so far, so the null check at the end only sees activities
		// started by v.
		while (shadowOf(s).getNextStartedActivity() != null)
			;
		// Two top indicators are already stored, so choosing entry 3 hits the top area limit, and
		// no value screen is opened.
		PreferencesManager.createPreference("topIndicator", "EMA:5-SMA:20-");
		v = Robolectric.buildActivity(ViewIndicatorsActivity.class).setup().get();
		((Spinner) v.findViewById(R.id.spinner)).setSelection(3);
		idle();
		assertEquals("You can not add more than 2 indicator(s) at the Top Level.", message());
		assertEquals(null, shadowOf(v).getNextStartedActivity());
	}

	// pixels of the indicator colour (blue) in the plot, below the title and left of the price labels
	private static int bluePixels(ChartView cv) {
		// Only the left 85% of the width and everything below the top 15% are counted, which
		// leaves out the title and the price labels.
		Bitmap b = Bitmap.createBitmap(cv.getWidth(), cv.getHeight(), Bitmap.Config.ARGB_8888);
		cv.draw(new Canvas(b));
		int n = 0;
		for (int x = 0; x < b.getWidth() * 85 / 100; x++)
			for (int y = b.getHeight() * 15 / 100; y < b.getHeight(); y++) {
				int c = b.getPixel(x, y);
				// In an ARGB int the low byte is blue, the next byte is green and the one after
				// that is red, so this counts strong blue pixels with little red or green.
				if ((c & 0xFF) > 200 && (c >> 8 & 0xFF) < 60 && (c >> 16 & 0xFF) < 60)
					n++;
			}
		return n;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void addedIndicatorIsDrawnOnTheChart() throws Exception {
		LandscapeChartActivity l = landscape();
		l.findViewById(R.id.btn_1y).performClick();
		waitFor(() -> loaded("chartABBE"));
		assertEquals(0, bluePixels(LandscapeChartActivity.getCurrChart()));

		touchIcon(l, R.id.img_add_ind);
		SetIndicatorValueActivity s = pick(open(l, ViewIndicatorsActivity.class), 1);
		// The finish button adds the indicator and returns to the chart, which is then drawn with
		// more than 300 blue pixels where none were drawn before.
		enter(s, "5", R.id.finishindbtn);
		l = open(s, LandscapeChartActivity.class);
		waitFor(() -> !ChartView.isGettingChart());
		assertTrue(bluePixels(LandscapeChartActivity.getCurrChart()) > 300);
	}

	@Test
	public void firstLandscapeVisitRunsTheTour() throws Exception {
		// A false help flag means the landscape tour has not been seen, and starting the tour sets
		// the flag back to true.
		PreferencesManager.createBooleanPreference("LandscapeModeHelp", false);
		LandscapeChartActivity l = landscape();
		l.onWindowFocusChanged(true);
		idle();
		assertEquals(View.VISIBLE, l.findViewById(R.id.landscape).getVisibility());
		assertTrue(l.getSupportFragmentManager().findFragmentById(R.id.landscape) instanceof TakeTour);
		assertTrue(PreferencesManager.getBooleanPreferenceData("LandscapeModeHelp"));
		l.onBackPressed();
		assertTrue(message().startsWith("Are you sure you want to skip Help tutorial ?"));
	}

	// daily chart with top indicators and buy/sell signals, and the cached candles it is drawn from

	private static LandscapeChartActivity landscapeDaily() throws Exception {
		LandscapeChartActivity l = landscape();
		l.findViewById(R.id.btn_1y).performClick();
		waitFor(() -> loaded("chartABBE"));
		return l;
	}

	@Test
	public void emaIsTheFastLineOfAnEmaSmaPairWhicheverComesFirst() throws Exception {
		// SMA:5 is stored first and EMA:20 second; in both orders getPerK must equal the EMA(20)
		// of the closes exactly, with a delta of 0.
		PreferencesManager.createBooleanPreference("TopBuySellSignal", true);
		PreferencesManager.createPreference("topIndicator", "SMA:5-EMA:20-");
		LandscapeChartActivity l = landscapeDaily();
		ChartView cv = LandscapeChartActivity.getCurrChart();
		touchIcon(l, R.id.img_buysellicon);
		assertEquals("Buy/Sell signals view is enabled", ShadowToast.getTextOfLatestToast());
		drawn(cv);
		assertArrayEquals(ChartHelper.getEMA(cv.getClose(), 20), ChartHelper.getPerK(), 0);

		ChartProperties.setTopIndicator("EMA:20-SMA:5-");
		cv.enableBitmap();
		drawn(cv);
		assertArrayEquals(ChartHelper.getEMA(cv.getClose(), 20), ChartHelper.getPerK(), 0);
		touchIcon(l, R.id.img_buysellicon);
	}

	@Test
	public void cachedDayWithoutPricesAddsNoBar() throws Exception {
		landscapeDaily();
		ChartView cv = LandscapeChartActivity.getCurrChart();
		// a Sunday before the first candle: a date without prices
		PreferencesManager.createPreference("chartABBE", "2024-01-14:#" + PreferencesManager.getPreferenceData("chartABBE"));
		cv.showChart();
		List<MarketData.Candle> days = MarketData.daily("ABB");
		assertEquals(days.size(), cv.getDates().length);
		assertEquals(last(days).date, cv.getDates()[days.size() - 1]);
		assertEquals(x100(last(days).close), (long) cv.getClose()[days.size() - 1]);
		cv.enableBitmap();
		assertTrue(drawn(cv).contains("1Y-DAILY"));
	}

	// end-of-day candle, quote buckets, area zoom, rotation back and indicator edits

	@Test
	public void endOfDayCandleOfANewDateWithoutTimeIsAppended() {
		// The new date has no time part and differs from the last cached date, so its candle is
		// added after the last one and before the ",1735" suffix.
		UserInfo.setIsIntradayChart(false);
		PreferencesManager.createPreference("chartABBE", "#2024-12-26:100:4600:4610:4620:4590#2024-12-27:120:4610:4630:4640:4600,1735");
		ChartHelper.ShowEODLastCandle("#2024-12-30:90:4630:4650:4660:4620:");
		assertEquals("#2024-12-26:100:4600:4610:4620:4590#2024-12-27:120:4610:4630:4640:4600#2024-12-30:90:4630:4650:4660:4620:,1735",
				PreferencesManager.getPreferenceData("chartABBE"));
	}

	@Test
	public void quotesOfOneBucketKeepItsHighLowAndVolume() {
		// The 10:00 candle and the three quotes from 10:01 to 10:03 leave two bars in total. The
		// last bar keeps the highest high (1100) and the lowest low (980) of the three quotes, and
		// its volume is their sum, 10 + 20 + 30 = 60.
		ChartHelper.clgen5min();
		ChartHelper.calc5minFrom1min(new String[] { "2024-12-27 10,00,00:100:1000:1010:1020:990" }, 5, 0);
		ChartHelper.appCndle(new String[] { "2024-12-27 10,01,00:10:1010:1015:1050:1000",
				"2024-12-27 10,02,00:20:1015:1012:1100:980", "2024-12-27 10,03,00:30:1012:1020:1060:1005" }, 5);
		assertEquals(2, ChartHelper.getLen());
		assertEquals(1100, (int) ChartHelper.getHigh().lastElement());
		assertEquals(980, (int) ChartHelper.getLow().lastElement());
		assertEquals(60, (int) ChartHelper.getVolume().lastElement());
	}

	@Test
	public void areaZoomBoxRightOfTheLastBarLeavesTheChartAsItIs() throws Exception {
		LandscapeChartActivity l = landscape();
		l.findViewById(R.id.btn_1y).performClick();
		waitFor(() -> loaded("chartABBE"));
		ChartView cv = LandscapeChartActivity.getCurrChart();
		int first = cv.getStartCnt();
		touchIcon(l, R.id.img_sqaurezoom);
		// the box runs from one bar right of the last bar to the right edge
		float x = (cv.getDates().length - first) * cv.getBarWidth();
		View box = l.findViewById(R.id.tvdummy);
		long t = android.os.SystemClock.uptimeMillis();
		// The zoom box is drawn on the overlay view, so the down, move and up events go to that
		// view rather than to the chart.
		box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, cv.getHeight() / 2, 0));
		box.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_MOVE, cv.getWidth() - 1, cv.getHeight() / 2, 0));
		box.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, cv.getWidth() - 1, cv.getHeight() / 2, 0));
		idle();
		assertEquals(first, cv.getStartCnt());
	}

	@Test
	public void turningBackToPortraitOpensHomeInAClearedTask() throws Exception {
		LandscapeChartActivity l = landscape();
		RuntimeEnvironment.setQualifiers("+port");
		Configuration port = new Configuration(l.getResources().getConfiguration());
		port.orientation = Configuration.ORIENTATION_PORTRAIT;
		l.onConfigurationChanged(port);
		Intent i = started(l, Investar.class);
		// Home is started with NEW_TASK and CLEAR_TASK set and no other flags.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, i.getFlags());
	}

	@Test
	public void backAfterARefusedUpdateKeepsTheIndicatorInItsArea() throws Exception {
		PreferencesManager.createPreference("topIndicator", "EMA:5-");
		PreferencesManager.createPreference("secondIndicator", "RSI:14-");
		ViewIndicatorsActivity v = Robolectric.buildActivity(ViewIndicatorsActivity.class).setup().get();
		// Editing the top EMA and choosing the second area with a blank value is refused; going
		// back afterwards must leave both stored areas exactly as they were.
		row(v, 0, 0).findViewById(R.id.editButtonViewChildIndicator).performClick();
		SetIndicatorValueActivity s = open(v, SetIndicatorValueActivity.class);
		((android.widget.RadioButton) s.findViewById(R.id.rdobtnSecondArea)).setChecked(true);
		enter(s, "", R.id.addindbtn);
		assertEquals(s.getString(R.string.blank_indicator_value), message());
		s.onBackPressed();
		assertEquals("EMA:5-", PreferencesManager.getPreferenceData("topIndicator"));
		assertEquals("RSI:14-", PreferencesManager.getPreferenceData("secondIndicator"));
	}
}
