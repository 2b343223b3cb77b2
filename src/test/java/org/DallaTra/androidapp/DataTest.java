package org.DallaTra.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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

import stubs.MarketData;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

	@Before
	public void start() throws Exception {
		StubServer.start();
		Server.setGPRSSettings(false);
		Server.setServerDown(false);
		AddonManager.setUserAddons(0);
		AddonManager.setBinaryResetValue();
		UserInfo.resetGroupMaps();
		UserInfo.clearCache();
		UserInfo.setIsScans(false);
		UserInfo.setGroupChange(true);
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

	private static String row(ListView list, int pos, int id) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	private static String fmt(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	private static List<String> shownScrips() {
		List<String> l = new ArrayList<String>();
		for (Object o : ListViewAdapter.getScripVector())
			if (o.toString().length() > 0)
				l.add(o.toString());
		return l;
	}

	@Test
	public void homeShowsTheWatchlistQuotesAndTheTappedScripsDetail() throws Exception {
		ListView list = (ListView) Robolectric.buildActivity(Investar.class).setup().get().findViewById(R.id.home_list);
		waitFor(() -> ListViewAdapter.getCloseVector().elementAt(0).toString().length() > 0);

		List<MarketData.Candle> abb = MarketData.daily("ABB");
		double close = abb.get(abb.size() - 1).close, prev = abb.get(abb.size() - 2).close;
		assertEquals("  ABB", row(list, 0, R.id.TextView01));
		assertEquals(fmt(close), row(list, 0, R.id.TextView02));
		assertEquals(fmt((close - prev) * 100 / prev), row(list, 0, R.id.TextView03));
		assertEquals("  NIFTY", row(list, 4, R.id.TextView01));
		assertEquals("2024-12-27 15:30:00", UserInfo.getAsofDate());

		// tapping SBIN loads its detail line into the OHLC pane
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		waitFor(() -> "State Bank of India".equals(UserInfo.getCName()));
	}

	@Test
	public void scanListAndScanAlertsComeFromTheScanData() throws Exception {
		// a scan alert as the alert screen stores it once it is allowed
		PreferencesManager.createPreference("alert_key", "SBIN:138:0,");
		UserInfo.configGroups();
		UserInfo.setIsScans(true);
		UserInfo.setCurrentScansGroup("Gainers");
		UserInfo.setCurrentGroup("Gainers");
		List<String> gainers = MarketData.scanMembers(138);
		assertTrue(gainers.contains("SBIN"));

		Robolectric.buildActivity(Investar.class).setup();
		waitFor(() -> shownScrips().equals(gainers));
		assertTrue(AlertManager.getRaisedAlerts(), AlertManager.getRaisedAlerts().startsWith("SBIN:138:0:2024-12-27 15!30!00,"));
	}
}
