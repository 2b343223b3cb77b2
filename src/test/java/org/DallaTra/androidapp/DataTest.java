/*
 * Robolectric tests that check the home screen and the scan features against the stub market data,
 * comparing shown values with figures recomputed from the same candles. Each test starts from
 * TestSupport.resetApp and stops the Investar timer afterwards, so state does not leak between
 * tests. Background loads are awaited with waitFor polling rather than fixed sleeps.
 */
package org.DallaTra.androidapp;

import static org.DallaTra.androidapp.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.MarketData;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

	@Before
	public void start() throws Exception {
		TestSupport.resetApp();
	}

	@After
	public void stop() {
		Investar.stopTimer();
	}

	@Test
	public void homeShowsTheWatchlistQuotesAndTheTappedScripsDetail() throws Exception {
		ListView list = (ListView) homeWithQuotes().findViewById(R.id.home_list);
		List<MarketData.Candle> abb = MarketData.daily("ABB");
		// close and prev are the last two daily candles, the same pair the row's price and change
		// columns are built from.
		double close = abb.get(abb.size() - 1).close, prev = abb.get(abb.size() - 2).close;
		assertEquals("  ABB", row(list, 0, R.id.TextView01));
		assertEquals(fmt(close), row(list, 0, R.id.TextView02));
		// The change column is a percent of the previous close: close 102 and prev 100 give (102 -
		// 100) * 100 / 100 = 2.
		assertEquals(fmt((close - prev) * 100 / prev), row(list, 0, R.id.TextView03));
		assertEquals("  NIFTY", row(list, 4, R.id.TextView01));
		// The as-of date is filled in by the background quote load, so it is awaited before it is
		// compared.
		waitFor(() -> UserInfo.getAsofDate().length() > 0);
		assertEquals("2024-12-27 15:30:00", UserInfo.getAsofDate());

		// tapping SBIN loads its detail line into the OHLC pane
		click(list, 2);
		waitFor(() -> "State Bank of India".equals(UserInfo.getCName()));
	}

	@Test
	public void scanListAndScanAlertsComeFromTheScanData() throws Exception {
		// a scan alert as the alert screen stores it once it is allowed
		PreferencesManager.createPreference("alert_key", "SBIN:138:0,");
		// The group setup must come before the screen is built, because Investar reads the current
		// scans group when it starts.
		UserInfo.configGroups();
		UserInfo.setIsScans(true);
		UserInfo.setCurrentScansGroup("Gainers");
		UserInfo.setCurrentGroup("Gainers");
		List<String> gainers = MarketData.scanMembers(138);
		assertTrue(gainers.contains("SBIN"));

		Robolectric.buildActivity(Investar.class).setup();
		waitFor(() -> shownScrips().equals(gainers));
		// The raised record appends the as-of time to the stored alert, with the time's colons
		// written as '!' so they do not clash with the ':' field separators.
		assertTrue(AlertManager.getRaisedAlerts(), AlertManager.getRaisedAlerts().startsWith("SBIN:138:0:2024-12-27 15!30!00,"));
	}
}
