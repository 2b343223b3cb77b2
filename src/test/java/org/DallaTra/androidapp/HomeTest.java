/*
 * Robolectric tests of the Investar home screen: the quote list, the three-pane detail area,
 * header sorting, the menu, the first-run tour, the help popup and the watchlist limits. setUp
 * resets the app and fixes the static current scrip and active pane, because Section2View and
 * UserInfo keep state in static fields across activities. Most tests build the screen through
 * home(), which chooses whether the tour appears. Results of background work are awaited with
 * waitFor, and screens opened by a test are checked through next(a).
 */
package org.DallaTra.androidapp;

import static org.DallaTra.androidapp.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.MarketData;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void start() throws Exception {
		TestSupport.resetApp();
		UserInfo.setCurrScrip("ABB");
		// Pane 0 is the OHLC view; the swipe assertions count from it, so a pane left over from an
		// earlier test would shift them.
		Section2View.setactiveFeature1(0);
	}

	@After
	public void stop() {
		Investar.stopTimer();
	}

	/**
	 * The PortraitModeHelp preference must be written before setup, because the screen decides on
	 * creation whether to show the tour. Window focus is given as well, since the tour tests need
	 * the screen to behave as a focused window.
	 */
	private static Investar home(boolean tourSeen) {
		PreferencesManager.createBooleanPreference("PortraitModeHelp", tourSeen);
		return Robolectric.buildActivity(Investar.class).setup().windowFocusChanged(true).get();
	}

	@Test
	public void tappedScripShowsItsOhlcThenPivotLevelsThenChart() throws Exception {
		Investar a = home(true);
		ListView list = (ListView) a.findViewById(R.id.home_list);
		waitFor(() -> quote(2).length() > 0);
		assertEquals("SBIN", ListViewAdapter.getScripVector().elementAt(2));

		click(list, 2);
		List<MarketData.Candle> d = MarketData.daily("SBIN");
		MarketData.Candle c = d.get(d.size() - 1), prev = d.get(d.size() - 2);
		// Waiting on the open price proves the OHLC pane has been redrawn for the tapped scrip and
		// is not still showing ABB.
		waitFor(() -> drawn(Section2View.getView()).contains(fmt(c.open)));
		List<String> ohlc = drawn(Section2View.getView());
		assertTrue(ohlc.contains("State Bank of India"));
		assertTrue(ohlc.contains(fmt(c.high)) && ohlc.contains(fmt(c.low)) && ohlc.contains(fmt(prev.close)));

		// swipe: pivot levels of the previous day
		swipe(Section2View.getView(), 250, 50, 50);
		assertEquals(1, Section2View.getActiveFeature1());
		// Classic pivot from the previous day: high 110, low 90 and close 100 give pp = 100,
		// resistance 2 * 100 - 90 = 110 and support 2 * 100 - 110 = 90.
		double pp = (prev.high + prev.low + prev.close) / 3;
		waitFor(() -> drawn(Section2View.getRSView()).contains(fmt(pp)));
		List<String> rs = drawn(Section2View.getRSView());
		assertTrue(rs.contains("SBIN"));
		assertTrue(rs.contains(fmt(2 * pp - prev.low)) && rs.contains(fmt(2 * pp - prev.high)));

		// swipe again: the chart is fetched and cached
		swipe(Section2View.getRSView(), 250, 50, 50);
		assertEquals(2, Section2View.getCurrentView());
		// The chart is cached in a preference keyed by the scrip; waiting until the fetch flag
		// clears avoids rotating while the download is still running.
		waitFor(() -> PreferencesManager.getPreferenceData("chartSBINI").length() > 0 && !ChartView.isGettingChart());

		// rotating opens the landscape chart
		Configuration land = new Configuration(a.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// onConfigurationChanged is called directly so the screen reacts to the rotation without
		// being rebuilt.
		a.onConfigurationChanged(land);
		assertEquals(LandscapeChartActivity.class, next(a));
	}

	@Test
	public void headerSortsTheRowsAndTheOrderOutlastsARefresh() throws Exception {
		Investar a = home(true);
		waitFor(() -> quote(4).length() > 0);
		TextView chg = (TextView) a.findViewById(R.id.home_hdr_chg);
		chg.performClick();
		assertEquals("Chg% \u25BC", chg.getText().toString());
		// A refresh rebuilds the vectors; the loop then checks the first five change values are
		// non-increasing, so the sort holds after the refresh and not only after the click.
		DataManager.updateList();
		Investar.getAdapter().notifyDataSetChanged();
		for (int i = 1; i < 5; i++)
			assertTrue(Float.parseFloat(ListViewAdapter.getChangeVector().elementAt(i - 1).toString()) >= Float
					.parseFloat(ListViewAdapter.getChangeVector().elementAt(i).toString()));
		// a group change drops the order
		Investar.updateVolumeHeader();
		assertEquals("Chg%", chg.getText().toString());
	}

	@Test
	public void menuEntriesOpenTheirScreens() {
		Investar a = home(true);
		// Menu entries are picked by position, so reordering the menu changes which screen each
		// index opens.
		shadowOf(a).clickMenuItem(0);
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(DallaTra.class, classOf(login));
		assertTrue(login.getBooleanExtra("isTrialRequested", false));
		assertTrue(login.hasExtra("uuid"));
		shadowOf(a).clickMenuItem(1);
		assertEquals(InvestarNewsActivity.class, next(a));
		shadowOf(a).clickMenuItem(2);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(CallBack.class, classOf(call));
		assertEquals("n", call.getStringExtra("mobileNo"));
		assertEquals("a", call.getStringExtra("source"));
		shadowOf(a).clickMenuItem(3);
		assertEquals(VideoActivity.class, next(a));

		// The scans button switches UserInfo into scans mode with the Gainers group before it
		// opens the group screen.
		a.findViewById(R.id.home_scans).performClick();
		assertEquals(MyGroupActivity.class, next(a));
		assertTrue(UserInfo.getIsScans());
		assertEquals("Gainers", UserInfo.getCurrentGroup());
	}

	@Test
	public void clearChartCacheRemovesOnlyChartPrefs() throws Exception {
		Investar a = home(true);
		PreferencesManager.createPreference("chartABBI", "1#2,3");
		PreferencesManager.createPreference("chartNIFTYE", "1#2,3");
		PreferencesManager.createPreference("userid", "u");
		// Menu entry 6 clears the cache in the background; the test waits for the chart keys to go
		// and then checks an unrelated key is still there.
		shadowOf(a).clickMenuItem(6);
		waitFor(() -> !PreferencesManager.isPreferenceAvailable("chartABBI")
				&& !PreferencesManager.isPreferenceAvailable("chartNIFTYE"));
		assertEquals("u", PreferencesManager.getPreferenceData("userid"));
	}

	@Test
	public void firstRunTourStepsToTheEndAndReturnsHome() throws Exception {
		Investar a = home(false);
		idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.help_view).getVisibility());
		// The flag is already true while the tour is showing, so a later start of the screen does
		// not show the tour again.
		assertTrue(PreferencesManager.getBooleanPreferenceData("PortraitModeHelp"));
		// Five taps on Next move through the steps to the last one, whose label changes to the
		// confirmation text.
		for (int step = 0; step < 5; step++)
			touch(tourView(a, R.id.next), 0, 0, MotionEvent.ACTION_DOWN);
		TextView last = (TextView) tourView(a, R.id.next);
		assertEquals("Okay,Got it", last.getText().toString());
		touch(last, 0, 0, MotionEvent.ACTION_DOWN);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Investar.class, next(a));
	}

	@Test
	public void tourSkippedAfterTheScreenIsRecreatedReturnsHome() {
		// recreate() rebuilds the activity, so the tour fragment must be found again in the new
		// fragment manager and must still react.
		Investar a = Robolectric.buildActivity(Investar.class).setup().windowFocusChanged(true).recreate().get();
		idle();
		touch(tourView(a, R.id.description1), 0, 0, MotionEvent.ACTION_DOWN); // Skip
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Investar.class, next(a));
	}

	/**
	 * The tour runs as a fragment placed in the help_view container; its controls live in the
	 * fragment's own view, not in the activity's layout.
	 */
	private static View tourView(Investar a, int id) {
		Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.help_view);
		return f.getView().findViewById(id);
	}

	@Test
	public void helpPopupOpensAndCloses() {
		Investar a = home(true);
		a.findViewById(R.id.home_info).performClick();
		assertFalse(AndroidHelper.getIsHelp());
		// The popup's header is the first child of the first child of the helper's main layout;
		// its first child holds the title and its second child closes the popup.
		ViewGroup header = (ViewGroup) ((ViewGroup) AndroidHelper.getMainLayout().getChildAt(0)).getChildAt(0);
		assertEquals(UserInfo.getHomeHeaderText(), ((TextView) header.getChildAt(0)).getText().toString());
		// The close control reacts to ACTION_UP, and after it fires AndroidHelper.getIsHelp turns
		// true.
		touch(header.getChildAt(1), 0, 0, MotionEvent.ACTION_UP);
		assertTrue(AndroidHelper.getIsHelp());
	}

	@Test
	public void plusOnAFullFreeWatchlistOffersTheAddon() {
		Investar a = home(true);
		// With a free watchlist already full, the add button shows the limit message and selects
		// the watchlist add-on instead of opening the add screen.
		a.findViewById(R.id.home_add).performClick();
		assertEquals(a.getString(R.string.max_scrips_limit), message());
		assertEquals(AddonManager.getWatchlistAddon(), UserInfo.getCurrentItem());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void emptyWatchlistSaysSo() {
		// A group list whose first group has no scrips makes the home list show one blank row
		// together with the toast.
		PreferencesManager.createPreference("group_list_pref", "Empty1,Indices");
		PreferencesManager.createPreference("Empty1", "");
		home(true);
		assertEquals("Please add scrips to your watchlist..", ShadowToast.getTextOfLatestToast());
		assertEquals("", ListViewAdapter.getScripVector().elementAt(0));
	}
}
