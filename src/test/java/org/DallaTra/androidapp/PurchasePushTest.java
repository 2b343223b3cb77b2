/*
 * Drives the add-on purchase flow and push-notification handling end to end under Robolectric.
 * Each test starts from TestSupport.resetApp, so StubServer is running and preferences are empty.
 * The purchase tests go through the home menu's purchase dialog. The push tests feed a
 * RemoteMessage straight into MyFirebaseMessagingService and then follow the notification's
 * PendingIntents into the activities they start. The login test wraps the server's login route to
 * capture request bodies, and restores it in a finally block so later tests see the original
 * handler.
 */
package org.DallaTra.androidapp;

import static org.DallaTra.androidapp.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PurchasePushTest {
	/**
	 * The SKU the purchase is stored under, both as the "products" value and as the key of its own
	 * detail preference.
	 */
	private static final String SKU = "android.test.purchased";

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		// Created after resetApp has cleared every preference, so each test sees it set to true.
		PreferencesManager.createBooleanPreference("PortraitModeHelp", true);
	}

	/** Home menu "Buy add-on", then "Buy" on the purchase prompt. */
	private Investar buyFromMenu() {
		Investar home = Robolectric.buildActivity(Investar.class).setup().get();
		idle();
		// Item 4 is taken to be the add-on entry; the title check right after fails fast if the
		// menu order changes.
		shadowOf(home).clickMenuItem(4);
		assertEquals("Add-on purchase", shadowOf(dialog()).getTitle().toString());
		// press also idles the main looper, so the billing reply and any follow-up dialog are
		// handled before buyFromMenu returns.
		press(AlertDialog.BUTTON_POSITIVE);
		return home;
	}

	@Test
	public void cancelledPurchaseStoresNothing() {
		// No answer is queued with BillingService.answerNextPurchasePurchased here, so the checks
		// below show that nothing was stored for the purchase.
		buyFromMenu();
		AlertDialog prompt = dialog();
		assertEquals("", PreferencesManager.getPreferenceData("products"));
		assertEquals("", PreferencesManager.getPreferenceData(SKU));
		// db_initialized is still true, so the purchase attempt left the start-up state the home
		// screen set as it was.
		assertTrue(Investar.getPreference().getBoolean("db_initialized", false));
		// The latest dialog is still the captured prompt, which proves no success or error dialog
		// replaced it.
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void purchaseIsStoredAndNextLoginPostsIt() throws Exception {
		// A fresh user id per run keeps the account from colliding with one an earlier run
		// registered; for example, a nanoTime of 12345678901 gives "buyer78901".
		String uid = "buyer" + (System.nanoTime() % 100000);
		account(uid, "secret1");

		// Queued before the menu click so that the purchase buyFromMenu starts is answered as
		// purchased.
		BillingService.answerNextPurchasePurchased();
		Investar home = buyFromMenu();
		assertEquals(SKU, PreferencesManager.getPreferenceData("products"));
		// The detail takes the form SKU,1,digits,PURCHASED; the regex accepts any digit run in the
		// third field, so its exact value is not checked.
		assertTrue(PreferencesManager.getPreferenceData(SKU).matches(SKU + ",1,\\d+,PURCHASED"));
		assertEquals("Payment successful!! But you need to Register & Login to activate Watchlist addon.", message());
		// The neutral button on the success dialog starts the login screen, and its intent is
		// reused below to build that screen.
		press(AlertDialog.BUTTON_NEUTRAL);
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(DallaTra.class.getName(), login.getComponent().getClassName());

		List<String> posted = new ArrayList<String>();
		// StubServer keeps its handlers in a private static map, which is reached by reflection so
		// the login route can be wrapped for this test only.
		Field f = StubServer.class.getDeclaredField("routes");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<String, HttpHandler> routes = (Map<String, HttpHandler>) f.get(null);
		// This key must equal the existing entry exactly; otherwise routes.get returns null and
		// the wrapper fails when it delegates.
		String key = "stockapp.example/MobileApplicationServlet/AndroidLoginServlet";
		HttpHandler server = routes.get(key);
		routes.put(key, ex -> {
			// A request body can be read only once, so it is recorded and then fed back through
			// setStreams before the original handler runs. Without this, the handler would see an
			// empty body; the null output stream leaves the response stream unchanged.
			byte[] body = ex.getRequestBody().readAllBytes();
			posted.add(new String(body, "UTF-8"));
			ex.setStreams(new ByteArrayInputStream(body), null);
			server.handle(ex);
		});
		try {
			DallaTra screen = Robolectric.buildActivity(DallaTra.class, login).setup().get();
			type(screen, R.id.uid, uid);
			type(screen, R.id.pwd, "secret1");
			// tap sends only ACTION_UP, which is what the app's touch-listener buttons act on.
			tap(screen.findViewById(R.id.reg));
			// Login runs in the background; the test waits until the hasPaymentNotified flag is
			// set.
			waitFor(() -> PreferencesManager.getBooleanPreferenceData("hasPaymentNotified"));
		} finally {
			// Restored in finally so that a failure cannot leave the wrapper installed for the
			// other tests that share the server.
			routes.put(key, server);
		}
		assertEquals(1, posted.size());
		// Wrapping the body in ampersands lets one contains check find aao as a whole parameter
		// name at any position, so "uid=x&aao=1" becomes "&uid=x&aao=1&". The body itself serves
		// as the failure message.
		assertTrue(posted.get(0), ("&" + posted.get(0) + "&").contains("&aao="));
		assertEquals("You have logged in successfully", ShadowToast.getTextOfLatestToast());
		// Even after the purchase has been posted at login, AddonManager still reports the free
		// version.
		assertTrue(AddonManager.isFreeVersion());
	}

	/**
	 * Delivers data as a message to a freshly set-up service and returns the notification posted
	 * under NOTIFICATION_ID, failing if there is none.
	 */
	private static Notification push(Map<String, String> data) throws Exception {
		MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
		service.onMessageReceived(new RemoteMessage(data));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(MyFirebaseMessagingService.NOTIFICATION_ID);
		assertNotNull(n);
		return n;
	}

	@Test
	public void pushWithImageAndLinkOpensLinkAndShares() throws Exception {
		// An 8x4 PNG is encoded in memory and served through StubServer, so the service's image
		// download receives real image bytes.
		BufferedImage img = new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		StubServer.route("img.example", "/push.png", ex -> {
			ex.sendResponseHeaders(200, png.size());
			ex.getResponseBody().write(png.toByteArray());
			ex.close();
		});
		Map<String, String> data = new HashMap<String, String>();
		data.put("title", "Market update");
		data.put("message", "NIFTY closes higher");
		data.put("imageurl", "http://img.example/push.png");
		data.put("targeturl", "http://stockapp.example/story");
		Notification n = push(data);
		// An image URL produces the big-picture template with the bitmap attached.
		assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
		assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));

		// getSavedIntent unwraps the PendingIntent so the click activity starts with exactly what
		// a tap would send.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		NotificationClickEventActivity click = Robolectric.buildActivity(NotificationClickEventActivity.class, tap).setup().get();
		Intent view = shadowOf(click).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://stockapp.example/story", view.getDataString());

		assertEquals("Share", n.actions[0].title.toString());
		Intent shareTap = shadowOf(n.actions[0].actionIntent).getSavedIntent();
		ShareNotification share = Robolectric.buildActivity(ShareNotification.class, shareTap).setup().get();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text joins the title, the message and the target link with newlines.
		assertEquals("Market update\nNIFTY closes higher\nhttp://stockapp.example/story", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(share.isFinishing());
	}

	@Test
	public void pushWithoutImageOrLinkShowsTextAndOpensHome() throws Exception {
		// An empty data map exercises the defaults: a fixed title and text, and a content intent
		// that opens home.
		Notification n = push(new HashMap<String, String>());
		assertEquals(Notification.BigTextStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
		assertEquals("INVESTAR", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Welcome to Investar", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals(Investar.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
