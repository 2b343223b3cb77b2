/*
 * Robolectric tests of scan alerts. They cover setting alerts from the home list's long-press
 * menu, the plan rules that refuse or allow them, their storage in the alert_key preference,
 * raising them when a refresh brings scan data, the popup and its sound, deleting set and raised
 * alerts by swipe, long-press menu and Delete All, and the raised list's trim. MarketData decides
 * which scan holds a scrip, so tests branch on it. Each test starts from a reset app on the free
 * plan with the 1-minute add-ons off.
 */
package org.DallaTra.androidapp;

import static org.DallaTra.androidapp.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.MarketData;

@RunWith(RobolectricTestRunner.class)
public class AlertTest {

	/**
	 * Counts media players created, one per alert sound; JUnit makes a new test object per test,
	 * so it starts at 0.
	 */
	private int sounds;

	@Before
	public void start() throws Exception {
		TestSupport.resetApp();
		UserInfo.setTrialStatus(false);
		AlertManager.storePartialRaisedAlertList(); // drops repeat suppression left in memory by another test
		AlertActivity.is1MinAddon = AlertActivity.is1MinStockAddon = AlertActivity.is1MinFOAddon = false;
		// Every sound reports a 1000 ms length and no preparation delay, so a player can be
		// prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> sounds++);
	}

	@After
	public void stop() {
		// Stops the home screen's timer so it cannot refresh into the next test.
		Investar.stopTimer();
	}

	/** Long-press row pos of the home list and pick the menu entry starting with text. */
	private static void homeMenu(Investar home, int pos, String text) {
		ListView list = (ListView) home.findViewById(R.id.home_list);
		// The long-press menu's items are matched by prefix, so entries ending in a scrip or
		// watchlist name can be named by their start.
		longPress(list, pos);
		AlertDialog menu = dialog();
		CharSequence[] items = shadowOf(menu).getItems();
		for (int i = 0; i < items.length; i++)
			if (items[i].toString().startsWith(text)) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		// A missing entry fails the test with the searched text.
		throw new AssertionError(text);
	}

	private static AlertActivity openAlert(Investar home, String entry) {
		homeMenu(home, 0, entry);
		// The alert screen is built from the intent the home screen started, so it gets the same
		// extras.
		Intent intent = started(home, AlertActivity.class);
		assertTrue(entry, intent != null);
		return Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
	}

	/** Pick alert type, alert and time frame by their texts and tap "Add Criteria". */
	private static void addCriteria(AlertActivity a, String type, String alert, String tf) {
		// Each pick is followed by idle(), so the spinner's listener runs before the next spinner
		// is set; the type is picked first.
		select((Spinner) a.findViewById(R.id.spalerttype), type);
		select((Spinner) a.findViewById(R.id.spalert), alert);
		select((Spinner) a.findViewById(R.id.sptimeframe), tf);
		a.findViewById(R.id.btnaddcriteria).performClick();
		idle();
	}

	private static void select(Spinner s, String text) {
		for (int i = 0; i < s.getCount(); i++)
			if (s.getItemAtPosition(i).toString().equals(text)) {
				s.setSelection(i);
				idle();
				return;
			}
		throw new AssertionError(text + " not offered");
	}

	private static List<String> rows(Activity a, int listId) {
		ListView lv = (ListView) a.findViewById(listId);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			l.add(lv.getAdapter().getItem(i).toString());
		return l;
	}

	private static List<String> offered(Spinner s) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < s.getCount(); i++)
			l.add(s.getItemAtPosition(i).toString());
		return l;
	}

	/** A left swipe, then the click on row pos that it makes; pos -1: the list cancels the click. */
	private static void swipeLeft(ListView lv, int pos) {
		long t = SystemClock.uptimeMillis();
		// Down at x 300, then a move to x 150, 150 px left within 50 ms, then a cancel ends the
		// gesture.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_CANCEL, 150, 10, 0));
		// The list deletes on the click that follows a swipe; the helper makes that click itself,
		// since the cancelled touch makes none.
		if (pos >= 0)
			lv.performItemClick(lv.getChildAt(pos), pos, pos);
	}

	/** Back to home with the quotes expired: the refresh sends the alerts and raises the hits. */
	private static Investar refreshedHome(AlertActivity a) throws Exception {
		a.onBackPressed();
		Intent back = started(a, Investar.class);
		assertTrue(back != null);
		// Clears the cached quotes so the new home screen fetches again, which sends the alerts.
		UserInfo.clearCache();
		if (AlertPopUp.getPopUp() != null)
			AlertPopUp.getPopUp().dismiss(); // an earlier test's popup: its hiding is delayed past the looper's clock
		Investar home = Robolectric.buildActivity(Investar.class, back).setup().get();
		// The popup shows asynchronously, so the test waits for it.
		waitFor(() -> AlertPopUp.getPopUpView() != null && AlertPopUp.getPopUp().isShowing());
		return home;
	}

	@Test
	public void freePlanRefusesScanAlertsAndOffersLogin() throws Exception {
		Investar home = homeWithQuotes();
		homeMenu(home, 0, "Set Alert for ABB");
		// On the free plan the scrip entry is refused, and the refusal offers Login, which opens
		// the login screen.
		assertTrue(message().startsWith("You cannot add Scan Alerts in free version."));
		assertEquals("Login", dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		press(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(started(home, DallaTra.class) != null);

		// The watchlist entry, whose name is quoted, is refused in the same way.
		homeMenu(home, 0, "Set Alert for \"");
		assertTrue(message().startsWith("You cannot add Scan Alerts"));
		// No alert screen opens after a refusal.
		assertNull(started(home, AlertActivity.class));
	}

	@Test
	public void trialUserSetsScripAndWatchlistAlertsWhichTheScanDataRaises() throws Exception {
		UserInfo.setTrialStatus(true); // as the login reply's trial flag sets it
		String group = UserInfo.getCurrentGroup();
		// The alert uses Gainers (scan 138) if ABB is among its members, else Losers (139), so the
		// ABB alert must raise; members lists the chosen scan.
		boolean gainer = MarketData.scanMembers(138).contains("ABB");
		String scan = gainer ? "Gainers" : "Losers";
		List<String> members = MarketData.scanMembers(gainer ? 138 : 139);
		Investar home = homeWithQuotes();

		AlertActivity a = openAlert(home, "Set Alert for ABB");
		assertEquals("Set Alert for ABB", text(a, R.id.tvsetalert));
		addCriteria(a, "Gainers/Losers", scan, "Daily");
		assertEquals(List.of("ABB : " + scan + " Alert, Time-frame: Daily"), rows(a, R.id.lvalerts));
		// Adding the same scrip, scan and time frame again is refused.
		addCriteria(a, "Gainers/Losers", scan, "Daily");
		assertEquals("Alert already exists", ShadowToast.getTextOfLatestToast());

		AlertActivity g = openAlert(home, "Set Alert for \"" + group + "\"");
		addCriteria(g, "Gainers/Losers", scan, "15 Min");
		// One hit for the daily ABB alert plus one per watchlist member in the scan: if ABB and
		// SBIN are members, 1 + 2 = 3, ABB counting once for each of its two alerts.
		int hits = 1;
		for (String s : new String[] { "ABB", "RIIL", "SBIN", "SPCNX500", "NIFTY" }) {
			// A watchlist alert becomes one row per member scrip.
			assertTrue(s, rows(g, R.id.lvalerts).contains(s + " : " + scan + " Alert, Time-frame: 15 Min"));
			hits += members.contains(s) ? 1 : 0;
		}

		Investar after = refreshedHome(g);
		assertEquals("Scan Alerts: " + hits, text(AlertPopUp.getPopUpView(), R.id.tvalertnotification));
		// All hits of one refresh play a single sound.
		assertEquals(1, sounds);
		// A raised record is scrip, scan, frame and as-of joined by ':', with the as-of's own
		// colons stored as '!'; Daily is frame 0.
		assertTrue(AlertManager.getRaisedAlerts().contains("ABB:" + (gainer ? 138 : 139) + ":0:2024-12-27 15!30!00,"));

		// Releasing a touch on the popup opens the raised alerts list.
		touch(AlertPopUp.getPopUpView(), 5, 5, MotionEvent.ACTION_UP);
		assertTrue(started(after, DisplayAlertsActivity.class) != null);
	}

	@Test
	public void alertCriteriaDeleteAndMutedSoundKeepsThePopupSilent() throws Exception {
		UserInfo.setTrialStatus(true);
		// The add-on is needed for the 2 Min frame to be offered.
		AlertActivity.is1MinAddon = true;
		boolean gainer = MarketData.scanMembers(138).contains("ABB");
		String hit = gainer ? "Gainers" : "Losers", other = gainer ? "Losers" : "Gainers";
		AlertActivity a = openAlert(homeWithQuotes(), "Set Alert for ABB");
		addCriteria(a, "Gainers/Losers", other, "2 Min");
		addCriteria(a, "Gainers/Losers", hit, "2 Min");
		addCriteria(a, "RSI", "Overbought Declining RSI", "60 Min");
		ListView lv = (ListView) a.findViewById(R.id.lvalerts);
		// Rows are listed newest first, so row 0 is the RSI alert.
		assertEquals(3, lv.getAdapter().getCount());

		// swipe left, then tap: the row goes; a plain tap does nothing
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals(3, lv.getAdapter().getCount());
		swipeLeft(lv, 0);
		assertEquals(List.of("ABB : " + hit + " Alert, Time-frame: 2 Min", "ABB : " + other + " Alert, Time-frame: 2 Min"), rows(a, R.id.lvalerts));
		// alert_key is newest first too, one scrip:scan:frame record per alert, with the 2 Min
		// frame stored as 3.
		assertEquals("ABB:" + (gainer ? "138:3,ABB:139:3," : "139:3,ABB:138:3,"), PreferencesManager.getPreferenceData("alert_key"));
		// a swipe whose click the list cancelled leaves a later plain tap harmless
		swipeLeft(lv, -1);
		touch(lv, 300, 10, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		// Lets any delayed work from the tap run before the count is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(2, lv.getAdapter().getCount());

		// long-press: Delete Alert, and Enable/Disable Alert Sound
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		// Menu item 0 is Delete Alert; it removes row 1, the other scan's alert.
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(List.of("ABB : " + hit + " Alert, Time-frame: 2 Min"), rows(a, R.id.lvalerts));
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		// Item 1 toggles the sound, here off, for the remaining alert.
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("Alert sound disabled", ShadowToast.getTextOfLatestToast());

		refreshedHome(a);
		assertEquals("Scan Alerts: 1", text(AlertPopUp.getPopUpView(), R.id.tvalertnotification));
		// With the sound off the raise still shows the popup, but no player is created.
		assertEquals(0, sounds);

		// Menu -> Delete All
		AlertActivity b = openAlert(homeWithQuotes(), "Set Alert for ABB");
		// Menu item 0 is Delete All, confirmed by the neutral button; it empties both the list and
		// alert_key.
		shadowOf(b).clickMenuItem(0);
		press(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(rows(b, R.id.lvalerts).isEmpty());
		assertEquals("", PreferencesManager.getPreferenceData("alert_key"));
	}

	@Test
	public void deletingTheNiftyAlertKeepsTheBankNiftyOne() throws Exception {
		AlertActivity a = null;
		for (String s : new String[] { "BANKNIFTY", "NIFTY" }) {
			// Alerts are set straight through intents with scrip and index extras, without the
			// home screen; a ends as the NIFTY screen.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertActivity.class).putExtra("scrip", s).putExtra("index", 0);
			addCriteria(a = Robolectric.buildActivity(AlertActivity.class, intent).setup().get(), "Gainers/Losers", "Gainers", "Daily");
		}
		// The later alert comes first in alert_key.
		assertEquals("NIFTY:138:0,BANKNIFTY:138:0,", PreferencesManager.getPreferenceData("alert_key"));
		ListView lv = (ListView) a.findViewById(R.id.lvalerts);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		shadowOf(dialog()).clickOnItem(0); // Delete Alert
		// Deleting NIFTY removes only its whole record; BANKNIFTY's record, which ends in the same
		// text, stays.
		assertEquals("BANKNIFTY:138:0,", PreferencesManager.getPreferenceData("alert_key"));
	}

	@Test
	public void dailyScanAlertIsRaisedOncePerTradingDay() throws Exception {
		homeWithQuotes();
		// The timer is stopped and both lists emptied, so only the calls below process alerts.
		Investar.stopTimer();
		AlertManager.removeAllAlerts();
		AlertManager.removeAllRaisedAlerts();
		String[] asofs = { "2024-12-27 15:30:00", "2024-12-27 15:31:00", "2024-12-30 09:20:00", "2024-12-30 09:21:00" };
		for (int i = 0; i < asofs.length; i++) {
			UserInfo.setAsofDate(asofs[i]);
			AlertManager.setScanAlerts("ABB:138:0!");
			AlertManager.processScanAlerts();
			// The first and third as-ofs open a new trading day and raise once; the second and
			// fourth repeat within the same day and raise nothing.
			assertEquals(asofs[i], i % 2 == 0 ? 1 : 0, AlertManager.getScanAlertCnt());
		}
		// a scan list's hits carry the scans as-of, here a day past the watchlist's
		UserInfo.setIsScans(true);
		UserInfo.setScansAsof("2024-12-31 09:20:00");
		AlertManager.setScanAlerts("ABB:138:0!");
		AlertManager.processScanAlerts();
		assertEquals(1, AlertManager.getScanAlertCnt());
	}

	@Test
	public void oneMinuteFramesAreOfferedOnlyWithOneMinuteData() throws Exception {
		UserInfo.setTrialStatus(true);
		Intent intent = new Intent().putExtra("scrip", "ABB").putExtra("index", 0);
		// Without the add-on the 1, 2 and 3 Min frames are missing.
		AlertActivity a = Robolectric.buildActivity(AlertActivity.class, intent.setClass(homeWithQuotes(), AlertActivity.class)).setup().get();
		assertEquals(List.of("Daily", "5 Min", "10 Min", "15 Min", "30 Min", "60 Min"), offered((Spinner) a.findViewById(R.id.sptimeframe)));
		AlertActivity.is1MinAddon = true;
		// The same intent is reused, as it already names AlertActivity; the add-on is read when
		// the screen is built, so a new screen is needed.
		a = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
		assertEquals(List.of("Daily", "1 Min", "2 Min", "3 Min", "5 Min", "10 Min", "15 Min", "30 Min", "60 Min"),
				offered((Spinner) a.findViewById(R.id.sptimeframe)));
	}

	private static DisplayAlertsActivity raisedList(String raised) {
		// Raised alerts are read from the raised_alerts preference as raw comma-separated records.
		PreferencesManager.createPreference("raised_alerts", raised);
		return Robolectric.buildActivity(DisplayAlertsActivity.class).setup().get();
	}

	@Test
	public void raisedAlertsListSwipeDeleteClearAllAndPlaceOrder() throws Exception {
		DisplayAlertsActivity d = raisedList("ABB:138:0:2024-12-27 15!30!00,SBIN:139:5:2024-12-27 15!25!00,");
		ListView lv = (ListView) d.findViewById(R.id.lvdispalerts);
		// The display turns scan 139 into Losers and frame 5 into 5 Min, and puts ':' back for '!'
		// in the time line.
		assertEquals("SBIN:Losers:5 Min", row(lv, 1, R.id.scrip));
		assertEquals("2024-12-27 15:25:00", row(lv, 1, R.id.company));

		swipeLeft(lv, 0);
		// Removal after a swipe is checked only after 600 ms of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(1, lv.getAdapter().getCount());
		// The deletion also rewrites the stored records.
		assertEquals("SBIN:139:5:2024-12-27 15!25!00,", AlertManager.getRaisedAlerts());

		// long-press: Place Order opens the order form for the scrip
		lv.showContextMenuForChild(lv.getChildAt(0));
		AlertDialog actions = dialog();
		assertEquals("Place Order", actions.getListView().getAdapter().getItem(0).toString());
		shadowOf(actions).clickOnItem(0);
		Intent order = started(d, PlaceOrderActivity.class);
		assertTrue(order != null);
		// Placing an order from a raised alert marks the order as coming from an alert.
		assertTrue(ZerodhaManager.isAlert());

		// Menu item 0 with the neutral button clears the list and the stored records.
		shadowOf(d).clickMenuItem(0);
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals("", AlertManager.getRaisedAlerts());
	}

	@Test
	public void raisedListSwipeDeletesJustTheSwipedRecord() throws Exception {
		// A price alert record has three fields where scan records have four; its row shows scrip
		// and condition.
		String price = "ABB:Close Above 100:2024-12-27 15!30!00,", bank = "BANKNIFTY:138:0:2024-12-27 15!30!00,";
		DisplayAlertsActivity d = raisedList(price + bank + "NIFTY:138:0:2024-12-27 15!30!00,");
		ListView lv = (ListView) d.findViewById(R.id.lvdispalerts);
		assertEquals("ABB:Close Above 100", row(lv, 0, R.id.scrip));

		// a swipe whose click the list cancelled leaves a later plain tap harmless
		swipeLeft(lv, -1);
		touch(lv, 300, 10, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Still three rows: the cancelled swipe followed by a tap deletes nothing.
		assertEquals(3, lv.getAdapter().getCount());

		// Row 2 (NIFTY) and then row 0 (the price alert) go, leaving BANKNIFTY, whose record
		// shares NIFTY's ending.
		swipeLeft(lv, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		swipeLeft(lv, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(bank, AlertManager.getRaisedAlerts());
	}

	@Test
	public void raisedAlertsTrimFrom600To300() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 600; i++)
			sb.append("ABB:138:0:2024-12-").append(10 + i % 18).append(" 15!").append(10 + i % 50).append("!00,");
		DisplayAlertsActivity d = raisedList(sb.toString());
		ListView lv = (ListView) d.findViewById(R.id.lvdispalerts);
		// Over the limit the list stays empty until the user answers the message.
		assertEquals(0, lv.getAdapter().getCount());
		assertTrue(message().startsWith("The list of Raised Alerts has reached its max limit."));
		press(AlertDialog.BUTTON_POSITIVE);
		// Confirming keeps 300 rows, and the stored string is cut to its first 300 records.
		assertEquals(300, lv.getAdapter().getCount());
		assertEquals(300, AlertManager.getRaisedAlerts().split(",").length);
		assertTrue(sb.toString().startsWith(AlertManager.getRaisedAlerts()));
	}
}
