/*
 * Puts the app into a known state and drives its screens from Robolectric tests. resetApp must run
 * first in each test: it starts StubServer, wipes the default preferences and resets the static
 * state in Server, AddonManager, UserInfo, ChartView and AndroidHelper, which would otherwise
 * carry over between tests. The other helpers fake touches, read views and dialogs, and follow
 * started-activity intents. They also pump the main looper, because much of the app answers on
 * background threads and only shows results after queued main-thread work has run.
 */
package org.DallaTra.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;

/** Set-up and screen helpers the test classes share. */
final class TestSupport {

	/**
	 * The base of the servlet URLs that helpers post to directly, without going through the app's
	 * screens.
	 */
	static final String BASE = "http://stockapp.example:8080/MobileApplicationServlet/";

	/** The state each test starts from: stub server up, online, free plan, no stored settings, nothing cached. */
	static void resetApp() throws Exception {
		try {
			// Starting the server again in the same JVM throws BindException instead of starting a
			// second one.
			StubServer.start();
		} catch (java.net.BindException e) {
			// a test in another sandbox (e.g. native graphics) is served by the stub the first sandbox started
		}
		// commit rather than apply, so the clear is written synchronously before any activity
		// reads preferences.
		PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit().clear().commit();
		Server.setGPRSSettings(false);
		Server.setServerDown(false);
		AddonManager.setUserAddons(0);
		AddonManager.setBinaryResetValue();
		UserInfo.resetGroupMaps();
		UserInfo.clearCache();
		// MyGroup1 is the same default group name that WatchlistTest's teardown restores.
		UserInfo.setDefGroup("MyGroup1");
		UserInfo.setIsScans(false);
		UserInfo.setGroupChange(true);
		UserInfo.setLandscapeMode(false);
		ChartView.setIsGettingChart(false);
		AndroidHelper.isHelp = true;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds (background replies land meanwhile); fails after ~5 s. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The condition is tested before every round, so a condition that is already true returns
		// without idling. Each round drains the main looper, then sleeps 50 ms so background
		// threads can post more work.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(50);
		}
		// Evaluated once more, so a condition that became true during the last sleep still passes.
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Dispatches the given touch actions at (x, y), 5 ms apart, then idles. */
	static void touch(View v, float x, float y, int... actions) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < actions.length; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 5 * i, actions[i], x, y, 0));
		idle();
	}

	/** The finger lifting off the view: what the app's touch-listener buttons act on. */
	static void tap(View v) {
		// Only an ACTION_UP is dispatched, with no DOWN before it.
		touch(v, 1, 1, MotionEvent.ACTION_UP);
	}

	static void swipe(View v, float fromX, float toX, float y) {
		// Sends DOWN at fromX, one MOVE at the midpoint and UP at toX, 10 ms apart. For example,
		// 250 to 50 puts the MOVE at 150, which makes a leftward swipe.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
		idle();
	}

	/**
	 * Unlike the touch helpers, this does not idle, so any work the text change posts runs on the
	 * next idle or waitFor.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of view id in row pos of the list. */
	static String row(ListView list, int pos, int id) {
		// Builds a fresh row view from the adapter instead of reading a laid-out child, so it
		// works even before the list is measured.
		return text(list.getAdapter().getView(pos, null, list), id);
	}

	static void click(ListView list, int pos) {
		// pos is passed as both the position and the id.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		idle();
	}

	static void longPress(ListView list, int pos) {
		// Calls the listener directly and does not idle, so a dialog it shows can be read at once
		// with dialog(). It throws if no listener is set.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(pos, null, list), pos, pos);
	}

	static AlertDialog dialog() {
		// Only the most recently shown dialog is returned, so every helper acts on whichever
		// dialog came last.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Presses a button of the latest dialog. */
	static void press(int button) {
		// The idle afterwards makes sure the handler's posted work, such as the next dialog or
		// activity start, has run before press returns.
		dialog().getButton(button).performClick();
		idle();
	}

	/** The class of the next activity a started, or null. */
	static Class<?> next(Activity a) {
		// getNextStartedActivity consumes the intent, so a second call returns the start after it.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : classOf(i);
	}

	static Class<?> classOf(Intent i) {
		try {
			return Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// Wrapped unchecked so that callers need not declare the exception.
			throw new RuntimeException(e);
		}
	}

	/** The next activity a started, which must be c, opened as the user then sees it. */
	static <T extends Activity> T open(Activity a, Class<T> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// A different class fails the assertion; if nothing was started, the null intent throws
		// instead.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The first not yet read activity start of a for class c, or null. */
	static Intent started(Activity a, Class<?> c) {
		// Starts of other classes are consumed and dropped during the search.
		for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity())
			if (i.getComponent().getClassName().equals(c.getName()))
				return i;
		return null;
	}

	/** The close shown in home list row, "" while not loaded. */
	static String quote(int row) {
		// Bounds-checked because the close vector fills in as quotes arrive; with one entry,
		// quote(1) returns "" instead of throwing.
		return ListViewAdapter.getCloseVector().size() > row ? ListViewAdapter.getCloseVector().elementAt(row).toString() : "";
	}

	/** Home, once the first row's quote shows. */
	static Investar homeWithQuotes() throws InterruptedException {
		Investar a = Robolectric.buildActivity(Investar.class).setup().get();
		waitFor(() -> quote(0).length() > 0);
		return a;
	}

	/** The scrips the home list shows. */
	static List<String> shownScrips() {
		List<String> l = new ArrayList<String>();
		// Empty strings in the scrip vector are left out of the result.
		for (Object o : ListViewAdapter.getScripVector())
			if (o.toString().length() > 0)
				l.add(o.toString());
		return l;
	}

	static String fmt(double d) {
		// Locale.US fixes the decimal point, so 1234.5 gives "1234.50" whatever the default locale
		// is.
		return String.format(Locale.US, "%.2f", d);
	}

	/** The texts a view draws; their x positions go to xs. */
	static List<String> drawn(View v, List<Float> xs) {
		final List<String> texts = new ArrayList<String>();
		// The view draws onto a square bitmap whose side is Investar.getHeight(). Only this
		// drawText overload is captured, and it draws nothing; text drawn through other overloads
		// is not recorded.
		v.draw(new Canvas(Bitmap.createBitmap(Investar.getHeight(), Investar.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				xs.add(x);
			}
		});
		return texts;
	}

	static List<String> drawn(View v) {
		return drawn(v, new ArrayList<Float>());
	}

	/** An account the stand-in server already holds (registered earlier, elsewhere). */
	static void account(String uid, String pwd) throws Exception {
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("uid", uid));
		// The password is sent as its SHA1 hex digest, not as plain text.
		p.add(new BasicNameValuePair("pwd", SHA1.getHexDigest(pwd)));
		p.add(new BasicNameValuePair("mob", "9876543210"));
		// Any reply other than "s" fails the test.
		assertEquals("s", CustomHttpClient.executeHttpPost(p, BASE + "WidgetRegistrationServlet"));
	}
}
