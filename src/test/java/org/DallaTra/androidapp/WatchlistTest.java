/*
 * Exercises watchlist and scan handling across the watchlist screen, the home list and the
 * add-scrip search, both offline on the free plan and logged in against StubServer. Before each
 * test the app is reset, ListViewAdapter is emptied and AddScripActivity's static search flag is
 * cleared. Groups are then seeded as preferences: group_list_pref holds the comma-separated names,
 * and each name keys its own comma-separated scrips. Screens are reached by clicking and then
 * following started-activity intents with open, and quotes and chart values are compared with
 * MarketData. The teardown stops the home timer and drains late replies.
 */
package org.DallaTra.androidapp;

import static org.DallaTra.androidapp.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.MarketData;

@RunWith(RobolectricTestRunner.class)
public class WatchlistTest {

	@Before
	public void start() throws Exception {
		TestSupport.resetApp();
		PreferencesManager.createBooleanPreference("PortraitModeHelp", true);
		ListViewAdapter.clearAll();
		// isScripSearched is a private static in AddScripActivity and would keep its value between
		// tests, so reflection forces it back to false.
		Field f = AddScripActivity.class.getDeclaredField("isScripSearched");
		f.setAccessible(true);
		f.set(null, false);
	}

	@After
	public void stop() throws InterruptedException {
		// Stops the timer the home screen starts, so it does not keep running into the next test.
		Investar.stopTimer();
		UserInfo.setDefGroup("MyGroup1"); // the seed the first run gives, for the tests that follow
		for (int i = 0; i < 6; i++) { // replies still on their way land in this test
			idle();
			Thread.sleep(50);
		}
	}

	/** The groups as stored: "name,name" list and each group's scrips. */
	private static void groups(String list, String... nameScrips) {
		// Arguments come in name, scrips pairs: groups("A,B", "A", "ABB") stores group_list_pref
		// as "A,B" and A as "ABB". B gets no entry, and an odd trailing argument would throw.
		PreferencesManager.createPreference("group_list_pref", list);
		for (int i = 0; i < nameScrips.length; i += 2)
			PreferencesManager.createPreference(nameScrips[i], nameScrips[i + 1]);
	}

	private static Investar home() {
		return Robolectric.buildActivity(Investar.class).setup().get();
	}

	private static String close(String sym) {
		List<MarketData.Candle> d = MarketData.daily(sym);
		// The last daily candle's close, formatted to two decimals the way the home list shows it.
		return fmt(d.get(d.size() - 1).close);
	}

	// ---- logged in: the state the login stores, the account on the stand-in server ----

	private static String loggedIn() throws Exception {
		// nanoTime modulo 10^8 gives a fresh id per run, so accounts do not clash on the shared
		// server.
		String uid = "wl" + System.nanoTime() % 100000000;
		account(uid, "secret1");
		// The login state is stored directly instead of going through the login screen;
		// setBinaryResetValue follows setUserAddons in the same order resetApp uses.
		PreferencesManager.createPreference("userid", uid);
		AddonManager.setUserAddons(1);
		AddonManager.setBinaryResetValue();
		return uid;
	}

	/** The favourites sync the login runs: sends favdata, returns the server's watchlists. */
	private static String serverLists(String uid, String favdata) throws Exception {
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("user", uid));
		p.add(new BasicNameValuePair("favdata", favdata));
		p.add(new BasicNameValuePair("ao", "7"));
		// Uses the one-argument executeHttpPost, so the target is the client's default address and
		// not a named servlet. The tests call it with "" to read back what the server holds, and
		// with the local cache to seed it.
		return CustomHttpClient.executeHttpPost(p);
	}

	private static MyGroupActivity watchlists() {
		Investar a = home();
		// performClick rather than tap, because this home button reacts to a click.
		a.findViewById(R.id.home_watchlists).performClick();
		return open(a, MyGroupActivity.class);
	}

	private static void addWatchlist(MyGroupActivity g, String name) {
		type(g, R.id.grptext, name);
		// Tapping the back image is what submits the typed name; the outcome shows as a toast, a
		// dialog or a new row.
		tap(g.findViewById(R.id.backimg));
	}

	private static void rename(MyGroupActivity g, int pos, String name) {
		longPress((ListView) g.findViewById(R.id.myGrpList), pos);
		assertEquals("Watchlists Action", shadowOf(dialog()).getTitle().toString());
		// Item 1 of the long-press menu is Rename, which reveals the inline edit row; the edit
		// button applies the new name.
		shadowOf(dialog()).clickOnItem(1);
		assertEquals(View.VISIBLE, g.findViewById(R.id.editgroupll).getVisibility());
		type(g, R.id.editgrptxt, name);
		g.findViewById(R.id.editbtn).performClick();
	}

	private static void delete(MyGroupActivity g, int pos) {
		longPress((ListView) g.findViewById(R.id.myGrpList), pos);
		// Item 0 is Delete, which asks for confirmation before removing anything.
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("Delete Confirmation", shadowOf(dialog()).getTitle().toString());
		press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void addWatchlistChecksTheNameAndTheFreeLimit() {
		MyGroupActivity g = watchlists();
		// A fresh install has two watchlists; after the add below, the stored list shows they are
		// MyGroup1 and Indices.
		assertEquals(2, ((ListView) g.findViewById(R.id.myGrpList)).getAdapter().getCount());
		// The names are tried in turn: "ab" is too short, "Swing#1" contains an improper
		// character, "indices" matches Indices regardless of case, and "Swing 1" is accepted
		// because spaces are allowed.
		addWatchlist(g, "ab");
		assertEquals(g.getString(R.string.watchlist_min_length), ShadowToast.getTextOfLatestToast());
		addWatchlist(g, "Swing#1");
		assertEquals(g.getString(R.string.watchlist_name_improper), ShadowToast.getTextOfLatestToast());
		addWatchlist(g, "indices");
		assertEquals(g.getString(R.string.watchlist_already_exists), ShadowToast.getTextOfLatestToast());
		addWatchlist(g, "Swing 1");
		assertEquals(3, ((ListView) g.findViewById(R.id.myGrpList)).getAdapter().getCount());
		// A new name is appended to the end of the stored list.
		assertEquals("MyGroup1,Indices,Swing 1", PreferencesManager.getPreferenceData("group_list_pref"));

		// the free plan holds 3
		addWatchlist(g, "Swing2");
		// A fourth watchlist on the free plan brings up the registration dialog instead of being
		// added; its positive button starts the login screen.
		assertEquals("Registration required!", shadowOf(dialog()).getTitle().toString());
		assertEquals(g.getString(R.string.buy_watchlist_addon), message());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(DallaTra.class, next(g));
		assertEquals(3, ((ListView) g.findViewById(R.id.myGrpList)).getAdapter().getCount());
	}

	@Test
	public void renameSetAsDefaultThenDeleteAWatchlistLocally() {
		// Indices gets no scrip entry of its own; only MyGroup1 and Swing are seeded.
		groups("MyGroup1,Indices,Swing", "MyGroup1", "ABB", "Swing", "INFY");
		MyGroupActivity g = watchlists();
		rename(g, 2, "Swing Two");
		assertEquals("MyGroup1,Indices,Swing Two", PreferencesManager.getPreferenceData("group_list_pref"));
		// Renaming moves the scrip list to the key of the new name.
		assertEquals("INFY", PreferencesManager.getPreferenceData("Swing Two"));
		assertEquals(View.GONE, g.findViewById(R.id.editgroupll).getVisibility());

		longPress((ListView) g.findViewById(R.id.myGrpList), 2);
		shadowOf(dialog()).clickOnItem(2); // Set As Default
		assertEquals("Swing Two set as default", ShadowToast.getTextOfLatestToast());
		// Set to MyGroup1 first, so the next assertion shows that building home and opening
		// watchlists picks up the stored default.
		UserInfo.setCurrentGroup("MyGroup1");
		home().findViewById(R.id.home_watchlists).performClick();
		assertEquals("Swing Two", UserInfo.getCurrentGroup());

		delete(g, 2);
		assertEquals("Swing Two removed...", ShadowToast.getTextOfLatestToast());
		// Deleting the watchlist that was the default also clears defaultgroup.
		assertEquals("", PreferencesManager.getPreferenceData("defaultgroup"));
		assertEquals("MyGroup1,Indices", PreferencesManager.getPreferenceData("group_list_pref"));
		assertEquals(2, ((ListView) g.findViewById(R.id.myGrpList)).getAdapter().getCount());
	}

	@Test
	public void deleteAndRenameLeaveAWatchlistWhoseNameEndsAlike() {
		// Big Swing and Swing share the ending "Swing", so deleting and renaming Swing must match
		// whole names for Big Swing to stay intact in the stored list.
		groups("Big Swing,Swing,Indices", "Big Swing", "ABB", "Swing", "INFY");
		MyGroupActivity g = watchlists();
		delete(g, 1);
		assertEquals("Big Swing,Indices", PreferencesManager.getPreferenceData("group_list_pref"));
		// Swing is re-added after Big Swing and Indices, so rename at position 2 targets it and
		// not Big Swing.
		addWatchlist(g, "Swing");
		rename(g, 2, "Swing Two");
		assertEquals("Big Swing,Indices,Swing Two", PreferencesManager.getPreferenceData("group_list_pref"));
	}

	@Test
	public void loggedInWatchlistEditsChangeTheServersWatchlists() throws Exception {
		String uid = loggedIn();
		MyGroupActivity g = watchlists();
		addWatchlist(g, "Swing");
		// When logged in, the add goes through the server, so the list grows only after the reply
		// lands.
		waitFor(() -> ((ListView) g.findViewById(R.id.myGrpList)).getAdapter().getCount() == 3);
		// The server answers name:scrips,! for each list, so a new empty Swing reads "Swing:,!".
		assertEquals("Swing:,!", serverLists(uid, ""));
		rename(g, 2, "Swing Two");
		waitFor(() -> PreferencesManager.getPreferenceData("group_list_pref").endsWith("Swing Two"));
		assertEquals("Swing Two:,!", serverLists(uid, ""));
		delete(g, 2);
		waitFor(() -> "Swing Two removed...".equals(ShadowToast.getTextOfLatestToast()));
		// Once Swing Two is deleted, the server answers "#".
		assertEquals("#", serverLists(uid, ""));
		assertEquals("MyGroup1,Indices", PreferencesManager.getPreferenceData("group_list_pref"));
	}

	@Test
	public void selectingAWatchlistShowsItOnHomeAndAnEmptyOneOpensAddScrip() throws Exception {
		// Empty is stored with an empty scrip string, which is the case that sends the user to add
		// scrips.
		groups("MyGroup1,Swing,Empty", "MyGroup1", "ABB", "Swing", "INFY,TCS", "Empty", "");
		MyGroupActivity g = watchlists();
		click((ListView) g.findViewById(R.id.myGrpList), 1);
		Investar a = open(g, Investar.class);
		// Waits for the second quote, so both INFY and TCS have loaded before comparing.
		waitFor(() -> quote(1).length() > 0);
		assertEquals(List.of("INFY", "TCS"), shownScrips());
		assertEquals(close("TCS"), quote(1));

		a.findViewById(R.id.home_watchlists).performClick();
		MyGroupActivity g2 = open(a, MyGroupActivity.class);
		// Row 2 is Empty: it becomes the current group, but AddScripActivity opens and the
		// watchlist screen finishes.
		click((ListView) g2.findViewById(R.id.myGrpList), 2);
		assertEquals(AddScripActivity.class, next(g2));
		assertEquals("Empty", UserInfo.getCurrentGroup());
		assertEquals("Please add scrips to your watchlist..", ShadowToast.getTextOfLatestToast());
		assertTrue(g2.isFinishing());
	}

	@Test
	public void scansListCannotBeAddedToAndASelectedScanShowsItsScrips() throws Exception {
		// MyGroup1 is seeded with five scrips, which fills the free plan, as the last check in
		// this test relies on.
		groups("MyGroup1,Indices,Swing", "MyGroup1", "ABB,RIIL,SBIN,SPCNX500,NIFTY", "Swing", "INFY");
		Investar a = home();
		a.findViewById(R.id.home_scans).performClick();
		MyGroupActivity g = open(a, MyGroupActivity.class);
		ListView list = (ListView) g.findViewById(R.id.myGrpList);
		// The scans screen lists UserInfo.getScans() and disables the name field.
		assertEquals(UserInfo.getScans().size(), list.getAdapter().getCount());
		EditText name = (EditText) g.findViewById(R.id.grptext);
		assertFalse(name.isEnabled());
		assertEquals("Cannot add a Watchlist", name.getHint().toString());
		assertEquals("SCANS", text(g, R.id.grplbl));

		click(list, 1); // Losers
		assertEquals("Losers", ShadowToast.getTextOfLatestToast());
		a = open(g, Investar.class);
		List<String> losers = MarketData.scanMembers(139);
		// Checked to be non-empty so that the wait below cannot pass on a home list that is simply
		// empty.
		assertFalse(losers.isEmpty());
		waitFor(() -> shownScrips().equals(losers));
		assertEquals(close(losers.get(0)), quote(0));

		// a scan's scrip moves into a watchlist with room
		ListView home = (ListView) a.findViewById(R.id.home_list);
		// On a scan the long-press menu is Scans Action; item 0 opens the watchlist picker, where
		// item 2 is Swing.
		longPress(home, 0);
		assertEquals("Scans Action", shadowOf(dialog()).getTitle().toString());
		shadowOf(dialog()).clickOnItem(0);
		shadowOf(dialog()).clickOnItem(2); // Swing
		// The scan's first scrip is appended to the end of Swing.
		assertEquals("INFY," + losers.get(0), PreferencesManager.getPreferenceData("Swing"));
		longPress(home, 0);
		shadowOf(dialog()).clickOnItem(0);
		shadowOf(dialog()).clickOnItem(0); // MyGroup1 is full
		// MyGroup1 already holds five scrips, so the limit dialog appears instead.
		assertEquals(g.getString(R.string.max_scrips_limit), message());
	}

	@Test
	public void addAScripBySearchingAndTappingAResult() throws Exception {
		// MyGroup1 is not in the list, and the added scrip ends up in Swing.
		groups("Swing,Indices", "Swing", "INFY");
		Investar a = homeWithQuotes();
		a.findViewById(R.id.home_add).performClick();
		AddScripActivity s = open(a, AddScripActivity.class);
		ListView results = (ListView) s.findViewById(R.id.scriplistview);
		// One letter lists many results, and longer text narrows them to one, which shows the
		// search re-runs on each change.
		type(s, R.id.addscriptxt, "S");
		waitFor(() -> results.getAdapter().getCount() > 0);
		type(s, R.id.addscriptxt, "State");
		waitFor(() -> results.getAdapter().getCount() == 1);
		assertEquals("State Bank of India", AddScripActivity.getCompanyVector().elementAt(0));
		click(results, 0);
		// peekNextStartedActivity leaves the intent in place for open to consume.
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		assertEquals("INFY,SBIN", PreferencesManager.getPreferenceData("Swing"));
		open(s, Investar.class);
		assertEquals(List.of("INFY", "SBIN"), shownScrips());
		assertEquals(close("SBIN"), quote(1));
	}

	@Test
	public void futuresAndOptionsSearchTheirOwnListsAndAnAddedOptionShowsOnHome() throws Exception {
		groups("Swing,Indices", "Swing", "INFY");
		homeWithQuotes();
		AddScripActivity s = Robolectric.buildActivity(AddScripActivity.class).setup().get();
		ListView results = (ListView) s.findViewById(R.id.scriplistview);
		// The futures radio button switches the search to futures symbols, so "nifty" yields two
		// continuous contracts.
		s.findViewById(R.id.rdobtnFuturesAsset).performClick();
		type(s, R.id.addscriptxt, "nifty");
		waitFor(() -> results.getAdapter().getCount() == 2);
		assertEquals(List.of("NIFTY-CONT-1M", "NIFTY-CONT-2M"), new ArrayList<Object>(AddScripActivity.getCompanyVector()));
		// Switching to options re-runs the same text against option symbols and replaces the
		// vector with the call and the put.
		s.findViewById(R.id.rdobtnOptionsAsset).performClick();
		String call = "NIFTY-25JAN30-25200-CE", put = "NIFTY-25JAN30-25200-PE";
		waitFor(() -> AddScripActivity.getCompanyVector().contains(call));
		assertEquals(List.of(call, put), new ArrayList<Object>(AddScripActivity.getCompanyVector()));

		click(results, 1);
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		assertEquals("INFY," + put, PreferencesManager.getPreferenceData("Swing"));
		Investar a = open(s, Investar.class);
		waitFor(() -> quote(1).length() > 0);
		assertEquals(close(put), quote(1));
		// Clicking row 1 shows the put's detail section, whose drawn texts are read with the drawn
		// helper.
		click((ListView) a.findViewById(R.id.home_list), 1);
		List<MarketData.Candle> d = MarketData.daily(put);
		waitFor(() -> drawn(Section2View.getView()).contains(fmt(d.get(d.size() - 1).open)));
		assertTrue(drawn(Section2View.getView()).contains("Open Int: "));
		swipe(Section2View.getView(), 250, 50, 50);
		swipe(Section2View.getRSView(), 250, 50, 50);
		// After the two left swipes, the wait needs the preference keyed "chart" + symbol + "I" to
		// be filled and no chart fetch still running.
		waitFor(() -> PreferencesManager.getPreferenceData("chart" + put + "I").length() > 0 && !ChartView.isGettingChart());
		List<MarketData.Candle> m = MarketData.intraday(put);
		float[] chart = Section2View.getChartView().getClose();
		// Chart closes are held in hundredths, so a close of 123.45 is 12345; the last intraday
		// close is scaled by 100 and rounded to compare.
		assertEquals(Math.round(m.get(m.size() - 1).close * 100), (long) chart[chart.length - 1]);
	}

	@Test
	public void addScripErrors() throws Exception {
		groups("Swing,Indices", "Swing", "ABB");
		homeWithQuotes();
		AddScripActivity s = Robolectric.buildActivity(AddScripActivity.class).setup().get();
		// Lower-case "abb" is still recognised as the existing ABB.
		type(s, R.id.addscriptxt, "abb");
		tap(s.findViewById(R.id.addscripbtn));
		assertEquals("Scrip ABB already exists.", message());

		type(s, R.id.addscriptxt, "S");
		tap(s.findViewById(R.id.searchscripimg));
		// One character is below the search minimum, so tapping search shows the dialog at once.
		assertEquals(s.getString(R.string.minimum_scrip_length), message());

		type(s, R.id.addscriptxt, "qq");
		// The "qq" search runs in the background and the not-found dialog appears later, hence the
		// wait.
		waitFor(() -> s.getString(R.string.scrip_not_found).equals(message()));

		type(s, R.id.addscriptxt, "SBIN");
		waitFor(() -> AddScripActivity.getCompanyVector().size() == 1);
		// Pressing add on typed text instead of picking the listed result gives the add_from_list
		// dialog and leaves Swing unchanged.
		tap(s.findViewById(R.id.addscripbtn));
		assertEquals(s.getString(R.string.add_from_list), message());
		assertEquals("ABB", PreferencesManager.getPreferenceData("Swing"));
	}

	@Test
	public void addButtonOnAWatchlistMissingFromTheTableSendsNothing() throws Exception {
		groups("Swing,Indices", "Swing", "ABB");
		homeWithQuotes();
		// The current group is absent from the stored list, so the add is refused with a toast and
		// the progress view stays hidden.
		UserInfo.setCurrentGroup("Gone");
		AddScripActivity s = Robolectric.buildActivity(AddScripActivity.class).setup().get();
		type(s, R.id.addscriptxt, "SBIN");
		tap(s.findViewById(R.id.addscripbtn));
		assertEquals("Cannot add to scrips to this group..", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, s.findViewById(R.id.progressadd).getVisibility());
	}

	@Test
	public void scripLimitDialogThenDeleteAndMoveFromTheLongPressMenu() throws Exception {
		groups("MyGroup1,Indices,Swing", "MyGroup1", "ABB,RIIL,SBIN,SPCNX500,NIFTY", "Swing", "INFY");
		Investar a = homeWithQuotes();
		ListView list = (ListView) a.findViewById(R.id.home_list);
		longPress(list, 0);
		assertEquals("Watchlists Action", shadowOf(dialog()).getTitle().toString());
		shadowOf(dialog()).clickOnItem(0); // Add new scrip: the free plan's 5 are there
		assertEquals(a.getString(R.string.max_scrips_limit), message());

		longPress(list, 0);
		shadowOf(dialog()).clickOnItem(1); // Delete ABB
		// Deleting offline updates both the stored list and the home list at once.
		assertEquals("RIIL,SBIN,SPCNX500,NIFTY", PreferencesManager.getPreferenceData("MyGroup1"));
		assertEquals(List.of("RIIL", "SBIN", "SPCNX500", "NIFTY"), shownScrips());
		longPress(list, 0);
		shadowOf(dialog()).clickOnItem(0); // now there is room
		// With four scrips there is room again, so Add new scrip opens AddScripActivity.
		assertEquals(AddScripActivity.class, next(a));

		longPress(list, 0);
		shadowOf(dialog()).clickOnItem(2); // Move RIIL to
		assertEquals("Move RIIL to Watchlist", shadowOf(dialog()).getTitle().toString());
		// The picker leaves out the current group, so item 0 is Indices and item 1 is Swing.
		shadowOf(dialog()).clickOnItem(1); // Swing
		assertEquals("INFY,RIIL", PreferencesManager.getPreferenceData("Swing"));
		// After the move, RIIL is in Swing and still in MyGroup1.
		assertEquals("RIIL,SBIN,SPCNX500,NIFTY", PreferencesManager.getPreferenceData("MyGroup1"));
		longPress(list, 0);
		shadowOf(dialog()).clickOnItem(2);
		shadowOf(dialog()).clickOnItem(1);
		// A second move of the same scrip to Swing is refused as a duplicate.
		assertEquals("RIIL already exists in the group Swing", message());
		longPress(list, 0);
		shadowOf(dialog()).clickOnItem(2);
		shadowOf(dialog()).clickOnItem(0); // Indices
		assertEquals("You cannot add a scrip to Indices watchlist", message());
	}

	@Test
	public void loggedInDeleteAndMoveChangeTheServersWatchlists() throws Exception {
		groups("MyGroup1,Indices,Swing", "MyGroup1", "ABB,RIIL,SBIN", "Swing", "INFY");
		String uid = loggedIn();
		// configGroups builds the local cache from the seeded preferences, and that cache is sent
		// so the server starts with the device's lists.
		UserInfo.configGroups();
		serverLists(uid, UserInfo.getLocalCacheData());
		Investar a = homeWithQuotes();
		ListView list = (ListView) a.findViewById(R.id.home_list);
		longPress(list, 0);
		shadowOf(dialog()).clickOnItem(1); // Delete ABB
		// When logged in, the local list changes only after the server's reply, hence the wait.
		waitFor(() -> PreferencesManager.getPreferenceData("MyGroup1").equals("RIIL,SBIN"));
		// After ABB is gone, row 1 is SBIN.
		longPress(list, 1);
		shadowOf(dialog()).clickOnItem(2); // Move SBIN to Swing
		shadowOf(dialog()).clickOnItem(1);
		waitFor(() -> PreferencesManager.getPreferenceData("Swing").equals("INFY,SBIN"));
		// The server holds MyGroup1 and Swing in name:scrips,! form, with no entry for Indices.
		assertEquals("MyGroup1:RIIL,SBIN,!Swing:INFY,SBIN,!", serverLists(uid, ""));
	}

	@Test
	public void swipingTheTabStripMovesToTheNextWatchlistOrScan() throws Exception {
		Investar a = homeWithQuotes();
		View tabs = a.findViewById(R.id.home_groups);
		waitFor(() -> !ChartView.isGettingChart()); // the strip ignores swipes while a chart loads
		// A leftward swipe on the tab strip moves to the next group and stores it as the default.
		swipe(tabs, 250, 50, 20);
		assertEquals("Indices", UserInfo.getCurrentGroup());
		assertEquals("Indices", PreferencesManager.getPreferenceData("defaultgroup"));
		waitFor(() -> shownScrips().equals(MarketData.indices()));
		a.findViewById(R.id.home_add).performClick();
		// Indices also refuses the home add button.
		assertEquals(a.getString(R.string.scans_add_scrip_not_allowed), message());
		waitFor(() -> !ChartView.isGettingChart()); // the strip ignores swipes while a chart loads
		// A rightward swipe returns to MyGroup1.
		swipe(tabs, 50, 250, 20);
		assertEquals("MyGroup1", UserInfo.getCurrentGroup());
		waitFor(() -> shownScrips().equals(List.of("ABB", "RIIL", "SBIN", "SPCNX500", "NIFTY")));

		// Scans mode and the current scans group are set before home is built, so its strip pages
		// through scans.
		UserInfo.setIsScans(true);
		UserInfo.setCurrentGroup(UserInfo.getCurrentScansGroup());
		Investar s = home();
		waitFor(() -> !ChartView.isGettingChart()); // the strip ignores swipes while a chart loads
		swipe(s.findViewById(R.id.home_groups), 250, 50, 20);
		assertEquals("Losers", UserInfo.getCurrentScansGroup());
		waitFor(() -> shownScrips().equals(MarketData.scanMembers(139)));
	}
}
