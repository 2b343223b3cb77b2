package org.DallaTra.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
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
public class ChartTest {

	@Before
	public void start() throws Exception {
		StubServer.start();
		AddonManager.setUserAddons(0);
		AddonManager.setBinaryResetValue();
		UserInfo.setIsScans(false);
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

	// text -> x,y of what a view draws
	private static List<Object[]> drawn(View v) {
		final List<Object[]> texts = new ArrayList<Object[]>();
		v.draw(new Canvas(Bitmap.createBitmap(Investar.getWidth(), Investar.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(new Object[] { text, x, y });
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

	@Test
	public void explore() throws Exception {
		PreferencesManager.createBooleanPreference("PortraitModeHelp", true);
		Investar a = Robolectric.buildActivity(Investar.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.home_list);
		waitFor(() -> ListViewAdapter.getCloseVector().elementAt(0).toString().length() > 0);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		swipeLeft(Section2View.getView());
		swipeLeft(Section2View.getRSView());
		waitFor(() -> PreferencesManager.getPreferenceData("chartABBI").length() > 0 && !ChartView.isGettingChart());
		ChartView cv = Section2View.getChartView();
		System.out.println("DATES " + cv.getDates().length + " " + cv.getDates()[0] + " .. " + cv.getDates()[cv.getDates().length - 1]);
		for (Object[] o : drawn(cv))
			System.out.println("TXT " + o[0] + " @" + o[1] + "," + o[2]);
		Bitmap bm = Bitmap.createBitmap(Investar.getWidth(), Investar.getHeight(), Bitmap.Config.ARGB_8888);
		cv.draw(new Canvas(bm));
		System.out.println("DESC " + shadowOf(bm).getDescription());
		System.out.println("CACHE " + PreferencesManager.getPreferenceData("chartABBI").substring(0, 200));
	}
}
