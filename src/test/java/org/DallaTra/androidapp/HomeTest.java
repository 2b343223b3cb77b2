package org.DallaTra.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.MarketData;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void start() throws Exception {
		StubServer.start();
		PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit().clear().commit();
		Server.setGPRSSettings(false);
		Server.setServerDown(false);
		AddonManager.setUserAddons(0);
		AddonManager.setBinaryResetValue();
		UserInfo.resetGroupMaps();
		UserInfo.clearCache();
		UserInfo.setIsScans(false);
		UserInfo.setGroupChange(true);
		UserInfo.setLandscapeMode(false);
		UserInfo.setCurrScrip("ABB");
		ChartView.setIsGettingChart(false);
		Section2View.setactiveFeature1(0);
		AndroidHelper.isHelp = true;
	}

	@After
	public void stop() {
		Investar.stopTimer();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private static Investar home(boolean tourSeen) {
		PreferencesManager.createBooleanPreference("PortraitModeHelp", tourSeen);
		return Robolectric.buildActivity(Investar.class).setup().windowFocusChanged(true).get();
	}

	// the texts a view draws
	private static List<String> drawn(View v) {
		final List<String> texts = new ArrayList<String>();
		v.draw(new Canvas(Bitmap.createBitmap(Investar.getWidth(), Investar.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	private static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 50, 0));
	}

	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 0, 0, 0));
	}

	private static String fmt(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	private static Class<?> started(Investar a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : (Class<?>) classOf(i);
	}

	private static Class<?> classOf(Intent i) {
		try {
			return Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void tappedScripShowsItsOhlcThenPivotLevelsThenChart() throws Exception {
		Investar a = home(true);
		ListView list = (ListView) a.findViewById(R.id.home_list);
		waitFor(() -> ListViewAdapter.getCloseVector().elementAt(2).toString().length() > 0);
		assertEquals("SBIN", ListViewAdapter.getScripVector().elementAt(2));

		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		List<MarketData.Candle> d = MarketData.daily("SBIN");
		MarketData.Candle c = d.get(d.size() - 1), prev = d.get(d.size() - 2);
		waitFor(() -> drawn(Section2View.getView()).contains(fmt(c.open)));
		List<String> ohlc = drawn(Section2View.getView());
		assertTrue(ohlc.contains("State Bank of India"));
		assertTrue(ohlc.contains(fmt(c.high)) && ohlc.contains(fmt(c.low)) && ohlc.contains(fmt(prev.close)));

		// swipe: pivot levels of the previous day
		swipeLeft(Section2View.getView());
		assertEquals(1, Section2View.getActiveFeature1());
		double pp = (prev.high + prev.low + prev.close) / 3;
		waitFor(() -> drawn(Section2View.getRSView()).contains(fmt(pp)));
		List<String> rs = drawn(Section2View.getRSView());
		assertTrue(rs.contains("SBIN"));
		assertTrue(rs.contains(fmt(2 * pp - prev.low)) && rs.contains(fmt(2 * pp - prev.high)));

		// swipe again: the chart is fetched and cached
		swipeLeft(Section2View.getRSView());
		assertEquals(2, Section2View.getCurrentView());
		waitFor(() -> PreferencesManager.getPreferenceData("chartSBINI").length() > 0 && !ChartView.isGettingChart());

		// rotating opens the landscape chart
		Configuration land = new Configuration(a.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		a.onConfigurationChanged(land);
		assertEquals(LandscapeChartActivity.class, started(a));
	}

	@Test
	public void headerSortsTheRowsAndTheOrderOutlastsARefresh() throws Exception {
		Investar a = home(true);
		waitFor(() -> ListViewAdapter.getCloseVector().elementAt(4).toString().length() > 0);
		TextView chg = (TextView) a.findViewById(R.id.home_hdr_chg);
		chg.performClick();
		assertEquals("Chg% \u25BC", chg.getText().toString());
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
		shadowOf(a).clickMenuItem(0);
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(DallaTra.class, classOf(login));
		assertTrue(login.getBooleanExtra("isTrialRequested", false));
		assertTrue(login.hasExtra("uuid"));
		shadowOf(a).clickMenuItem(1);
		assertEquals(InvestarNewsActivity.class, started(a));
		shadowOf(a).clickMenuItem(2);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(CallBack.class, classOf(call));
		assertEquals("n", call.getStringExtra("mobileNo"));
		assertEquals("a", call.getStringExtra("source"));
		shadowOf(a).clickMenuItem(3);
		assertEquals(VideoActivity.class, started(a));

		a.findViewById(R.id.home_scans).performClick();
		assertEquals(MyGroupActivity.class, started(a));
		assertTrue(UserInfo.getIsScans());
		assertEquals("Gainers", UserInfo.getCurrentGroup());
	}

	@Test
	public void clearChartCacheRemovesOnlyChartPrefs() throws Exception {
		Investar a = home(true);
		PreferencesManager.createPreference("chartABBI", "1#2,3");
		PreferencesManager.createPreference("chartNIFTYE", "1#2,3");
		PreferencesManager.createPreference("userid", "u");
		shadowOf(a).clickMenuItem(6);
		waitFor(() -> !PreferencesManager.isPreferenceAvailable("chartABBI")
				&& !PreferencesManager.isPreferenceAvailable("chartNIFTYE"));
		assertEquals("u", PreferencesManager.getPreferenceData("userid"));
	}

	@Test
	public void firstRunTourStepsToTheEndAndReturnsHome() throws Exception {
		Investar a = home(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.help_view).getVisibility());
		assertTrue(PreferencesManager.getBooleanPreferenceData("PortraitModeHelp"));
		for (int step = 0; step < 5; step++) {
			touch(tourView(a, R.id.next), MotionEvent.ACTION_DOWN);
			shadowOf(Looper.getMainLooper()).idle();
		}
		TextView last = (TextView) tourView(a, R.id.next);
		assertEquals("Okay,Got it", last.getText().toString());
		touch(last, MotionEvent.ACTION_DOWN);
		AlertDialog done = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Investar.class, started(a));
	}

	private static View tourView(Investar a, int id) {
		Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.help_view);
		return f.getView().findViewById(id);
	}

	@Test
	public void helpPopupOpensAndCloses() {
		Investar a = home(true);
		a.findViewById(R.id.home_info).performClick();
		assertFalse(AndroidHelper.getIsHelp());
		ViewGroup header = (ViewGroup) ((ViewGroup) AndroidHelper.getMainLayout().getChildAt(0)).getChildAt(0);
		assertEquals(UserInfo.getHomeHeaderText(), ((TextView) header.getChildAt(0)).getText().toString());
		touch(header.getChildAt(1), MotionEvent.ACTION_UP);
		assertTrue(AndroidHelper.getIsHelp());
	}

	@Test
	public void plusOnAFullFreeWatchlistOffersTheAddon() {
		Investar a = home(true);
		a.findViewById(R.id.home_add).performClick();
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.max_scrips_limit), shadowOf(prompt).getMessage().toString());
		assertEquals(AddonManager.getWatchlistAddon(), UserInfo.getCurrentItem());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void emptyWatchlistSaysSo() {
		PreferencesManager.createPreference("group_list_pref", "Empty1,Indices");
		PreferencesManager.createPreference("Empty1", "");
		home(true);
		assertEquals("Please add scrips to your watchlist..", ShadowToast.getTextOfLatestToast());
		assertEquals("", ListViewAdapter.getScripVector().elementAt(0));
	}
}
