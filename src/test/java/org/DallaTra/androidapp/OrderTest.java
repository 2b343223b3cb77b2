/*
 * Robolectric tests of placing broker orders from the app, run against stub servers. A test builds
 * the order form either straight from a scrip mapping (form) or from the home screen's long-press
 * menu (formFromHome), fills it in, and taps Place Order; the app then writes an order page into
 * its own storage and loads it in a WebView. post plays the browser, sending that page's form to
 * its action and keeping the broker's 302, and redirect feeds that URL back to the page's
 * WebViewClient, which swaps the token and places the order. book() then opens the order book to
 * check the result. setUp fixes the server date, because the near-month contract names are
 * computed from it.
 */
package org.DallaTra.androidapp;

import static org.DallaTra.androidapp.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Environment;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	@Before
	public void setUp() throws Exception {
		// The system property is set before the app is reset, so it is already in place when any
		// activity in the test is built.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		TestSupport.resetApp();
		// Storage is reported as mounted so the storage check before writing the order page
		// passes; the storage failure test breaks the write in another way.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ZerodhaManager.setAlert(false);
		ZerodhaManager.setServerDate("2024-12-20");
	}

	@After
	public void tearDown() {
		Investar.stopTimer();
	}

	/** The caller's part: maps the scrip through the app server, then opens the form with its extras. */
	private PlaceOrderActivity form(String scrip, String close) throws Exception {
		// The mapping task is run to completion with get(), because the form needs the mapping
		// string in its intent before it is built.
		String zMap = new ZerodhaMappingAsyncTask(RuntimeEnvironment.getApplication()).execute(scrip, ZerodhaManager.getServerDate()).get();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceOrderActivity.class);
		// The scrip extra is read back from the modifyScrip preference after the mapping has run,
		// so the form receives the scrip as stored there rather than the name passed in.
		intent.putExtra("scrip", PreferencesManager.getPreferenceData("modifyScrip"));
		intent.putExtra("close", close);
		intent.putExtra("zerodhaMapping", zMap);
		PlaceOrderActivity a = Robolectric.buildActivity(PlaceOrderActivity.class, intent).setup().get();
		idle();
		return a;
	}

	private static void select(android.app.Activity a, int spinner, int pos) {
		((Spinner) a.findViewById(spinner)).setSelection(pos);
		idle();
	}

	private static void tapPlaceOrder(PlaceOrderActivity a) {
		a.findViewById(R.id.btnPlaceOrder).performClick();
		idle();
	}

	/** The browser's part: posts the page's form to its action and returns the broker's redirect. */
	private static String post(PlaceOrderActivity a) throws Exception {
		WebView web = a.findViewById(R.id.webView);
		String page = new String(Files.readAllBytes(new File(shadowOf(web).getLastLoadedUrl().substring(7)).toPath()));
		Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(page);
		assertTrue(action.find());
		StringBuilder form = new StringBuilder();
		Matcher input = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
		while (input.find()) {
			// Entities are decoded with &amp; last, so an encoded "&amp;lt;" ends up as "&lt;" and
			// is not decoded twice into "<".
			String v = input.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&#39;", "'").replace("&amp;", "&");
			// Each value is URL-encoded again and the pairs are joined with '&', as a browser
			// sends a form post.
			form.append(form.length() > 0 ? "&" : "").append(input.group(1)).append('=').append(URLEncoder.encode(v, "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(action.group(1)).openConnection();
		// Redirects are not followed, so the 302 stays visible and its Location header, which
		// holds the request token, can be returned.
		c.setInstanceFollowRedirects(false);
		c.setConnectTimeout(10000);
		c.setReadTimeout(10000);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes("UTF-8"));
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	/** Hands a redirect to the page's client as the web view does. */
	private static void redirect(PlaceOrderActivity a, String url) {
		WebView web = a.findViewById(R.id.webView);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The three callbacks are called in the order a WebView uses for a navigation: the
		// override check, then page start, then page finish.
		client.shouldOverrideUrlLoading(web, url);
		client.onPageStarted(web, url, null);
		client.onPageFinished(web, url);
	}

	private static void browse(PlaceOrderActivity a) throws Exception {
		redirect(a, post(a));
	}

	/** Home long-press on a row, then "Place Order": the form as the app opens it. */
	private static PlaceOrderActivity formFromHome(Investar home, int row) {
		longPress((ListView) home.findViewById(R.id.home_list), row);
		// Entry 6 of the row's long-press menu is Place Order; the intent the home screen starts
		// is then used to build the form.
		shadowOf(dialog()).clickOnItem(6);
		PlaceOrderActivity a = Robolectric.buildActivity(PlaceOrderActivity.class, started(home, PlaceOrderActivity.class)).setup().get();
		idle();
		return a;
	}

	private static PlaceOrderActivity limitOrder(PlaceOrderActivity a, String qty, String price) throws Exception {
		// Position 1 of the order type spinner needs a price, so price is typed along with
		// quantity before placing the order.
		select(a, R.id.orderTypeSpinner, 1);
		type(a, R.id.editQty, qty);
		type(a, R.id.editPrice, price);
		tapPlaceOrder(a);
		browse(a);
		waitFor(() -> "Order placed successfully...".equals(ShadowToast.getTextOfLatestToast()));
		return a;
	}

	private static ListView book() {
		OrderBookActivity b = Robolectric.buildActivity(OrderBookActivity.class).setup().get();
		idle();
		return b.findViewById(R.id.orderslist);
	}

	private static String row(ListView list, int pos) {
		View v = list.getAdapter().getView(pos, null, list);
		// A row is shown as symbol, side, status and quantity, for example "SBIN B OPEN 10", so
		// one string compares the whole row.
		return text(v, R.id.ordersymbol) + " " + text(v, R.id.ordertranstype) + " " + text(v, R.id.status) + " " + text(v, R.id.orderquantity);
	}

	/** Long-press on a row of the book, then the menu entry. */
	private static void orderAction(ListView list, int pos, int entry) {
		// The context menu is opened for the row's child view, which needs the book to have laid
		// out that row.
		list.showContextMenuForChild(list.getChildAt(pos));
		shadowOf(dialog()).clickOnItem(entry);
		idle();
	}

	@Test
	public void placeOrderFromHomeEndsInTheBook() throws Exception {
		PreferencesManager.createBooleanPreference("PortraitModeHelp", true);
		Investar home = Robolectric.buildActivity(Investar.class).setup().get();
		waitFor(() -> quote(2).length() > 0);
		assertEquals("SBIN", ListViewAdapter.getScripVector().elementAt(2));
		String close = ListViewAdapter.getCloseVector().elementAt(2).toString();
		PlaceOrderActivity a = formFromHome(home, 2);
		assertEquals("SBIN", text(a, R.id.symbol));
		assertEquals("Close : " + close, text(a, R.id.close));
		assertEquals("NSE", text(a, R.id.exchange));

		select(a, R.id.orderTypeSpinner, 1);
		type(a, R.id.editQty, "10");
		type(a, R.id.editPrice, "510.5");
		tapPlaceOrder(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.webLayout).getVisibility());
		// the order page is kept in the app's own storage
		assertTrue(shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl().startsWith("file://" + a.getFilesDir() + "/"));
		browse(a);
		waitFor(() -> "Order placed successfully...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Order placed successfully...", ShadowToast.getTextOfLatestToast());

		assertEquals("SBIN B OPEN 10", row(book(), 0));
	}

	@Test
	public void nearMonthFutureAfterDecembersExpiryIsNextYearsContract() throws Exception {
		PreferencesManager.createBooleanPreference("PortraitModeHelp", true);
		PreferencesManager.createPreference("group_list_pref", "MyGroup1,Indices");
		PreferencesManager.createPreference("MyGroup1", "BANKNIFTY-CONT-1M");
		Investar home = Robolectric.buildActivity(Investar.class).setup().get();
		waitFor(() -> quote(0).length() > 0);
		// Continuous near-month futures are resolved from the as-of date; once the month's expiry
		// has passed they roll into the next month, which here moves into the next year.
		PlaceOrderActivity a = formFromHome(home, 0); // as of 2024-12-27, past December's last Thursday
		assertEquals("BANKNIFTY-JAN25", text(a, R.id.symbol));
		assertEquals("Lot : 15", text(a, R.id.lot));
		limitOrder(a, "15", "48000");
		// In the book the same contract appears under the broker's symbol, whose month and year
		// order differs from the form's symbol.
		assertEquals("BANKNIFTY25JANFUT B OPEN 15", row(book(), 0));
	}

	@Test
	public void nearMonthBeforeAFridayFirstIsThisMonthsContract() throws Exception {
		// The near month is decided from the month's expiry, not from the calendar month, so a
		// date before that expiry still gives this month's contract.
		ZerodhaManager.setServerDate("2024-10-25"); // November 2024 starts on a Friday: October's last Thursday is the 31st
		assertEquals("NIFTY-OCT24", text(form("NIFTY-CONT-1M", "24400"), R.id.symbol));
	}

	@Test
	public void orderBookShowsAndCancelsAnOrder() throws Exception {
		PlaceOrderActivity a = limitOrder(form("SBIN", "512.35"), "7", "505");
		a.findViewById(R.id.btnOrderBook).performClick();
		OrderBookActivity b = Robolectric.buildActivity(OrderBookActivity.class, started(a, OrderBookActivity.class)).setup().get();
		idle();
		ListView list = b.findViewById(R.id.orderslist);
		assertEquals("SBIN B OPEN 7", row(list, 0));

		orderAction(list, 0, 0);
		ListView fields = dialog().findViewById(R.id.lvShowOrders);
		// Entry 0 of the row menu shows the order's details as twelve label and value lines;
		// quantity sits at index 4 and price at index 5, the price printed as a double.
		assertEquals(12, fields.getAdapter().getCount());
		assertTrue(fields.getAdapter().getItem(4).toString().endsWith(":   7"));
		assertTrue(fields.getAdapter().getItem(5).toString().endsWith(":   505.0"));

		// Entry 1 cancels the order; when the cancel succeeds the book starts itself again to show
		// the new status.
		orderAction(list, 0, 1);
		waitFor(() -> "Cancel order successfully...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Cancel order successfully...", ShadowToast.getTextOfLatestToast());
		assertTrue(started(b, OrderBookActivity.class) != null);
		assertEquals("SBIN B CANC 7", row(book(), 0));
	}

	@Test
	public void futuresAndOptionFormsFollowSpinnersAndLot() throws Exception {
		PlaceOrderActivity a = form("NIFTY-CONT-1M", "21600");
		assertEquals("NIFTY-DEC24", text(a, R.id.symbol));
		assertEquals("NFO", text(a, R.id.exchange));
		assertEquals("Lot : 50", text(a, R.id.lot));
		// A futures form fills quantity with one lot, and product position 1 offers NRML.
		assertEquals("50", text(a, R.id.editQty));
		assertEquals("NRML", ((Spinner) a.findViewById(R.id.productSpinner)).getItemAtPosition(1));

		// Order types 3, 2 and 1 show the trigger field alone, trigger and price together, and
		// price alone, in that order.
		select(a, R.id.orderTypeSpinner, 3);
		assertEquals(View.VISIBLE, a.findViewById(R.id.sl_mLinear).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.limitLinear).getVisibility());
		select(a, R.id.orderTypeSpinner, 2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.sl_mLinear).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.limitLinear).getVisibility());
		select(a, R.id.orderTypeSpinner, 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.limitLinear).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.sl_mLinear).getVisibility());

		type(a, R.id.editPrice, "21590");
		type(a, R.id.editQty, "75");
		tapPlaceOrder(a);
		// 75 is not a multiple of the 50 lot, so the order is refused before any page is written.
		assertEquals("Quantity should be in multiple of lot size ( 50 )", ShadowToast.getTextOfLatestToast());

		// an option: its yyMMMdd expiry part becomes MMMyy
		PlaceOrderActivity o = form("SBIN-25JAN30-600-PE", "17.20");
		assertEquals("SBIN-JAN25-600-PE", text(o, R.id.symbol));
		assertEquals("Lot : 1500", text(o, R.id.lot));
	}

	@Test
	public void stockChecksShowTheirMessages() throws Exception {
		PlaceOrderActivity a = form("SBIN", "512.35");
		// Checks run in order: quantity first, then price for a priced type, then trigger for a
		// trigger type; each tap stops at the first one that fails.
		tapPlaceOrder(a);
		assertEquals("Please enter quantity...", ShadowToast.getTextOfLatestToast());
		type(a, R.id.editQty, "10");
		select(a, R.id.orderTypeSpinner, 1);
		tapPlaceOrder(a);
		assertEquals("Please enter Price...", ShadowToast.getTextOfLatestToast());
		select(a, R.id.orderTypeSpinner, 3);
		tapPlaceOrder(a);
		assertEquals("Please enter Trigger Price...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownScripCannotBeOrdered() throws Exception {
		// A scrip the mapping server does not know makes the form show a message instead of
		// fields.
		form("NOSUCHSCRIP", "1");
		assertEquals("Either you cannot place order for this scrip or server has encountered an issue.\nPlease try again later and also check internet connection.",
				message());
	}

	@Test
	public void noNetworkShowsTheMessage() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing both network types makes the connection check fail when the order is placed.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		PlaceOrderActivity a = form("SBIN", "512.35");
		type(a, R.id.editQty, "10");
		tapPlaceOrder(a);
		assertEquals("Please turn on your wifi or mobile data connection", message());
	}

	@Test
	public void redirectWithoutStatusStillEndsInTheBook() throws Exception {
		PlaceOrderActivity a = form("SBIN", "512.35");
		type(a, R.id.editQty, "3");
		tapPlaceOrder(a);
		// Taking out the status parameter checks that the app still places the order when only the
		// request token is in the redirect.
		redirect(a, post(a).replace("&status=success", ""));
		waitFor(() -> "Order placed successfully...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("SBIN B OPEN 3", row(book(), 0));
	}

	@Test
	public void failedBrokerRequestsCloseTheWaitDialog() throws Exception {
		PlaceOrderActivity a = form("SBIN", "512.35");
		type(a, R.id.editQty, "4");
		tapPlaceOrder(a);
		// An unknown request token makes the token exchange fail, and the wait dialog must still
		// close.
		String url = post(a).replaceAll("request_token=\\w+", "request_token=expired");
		redirect(a, url); // the token exchange is refused
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		WebView web = a.findViewById(R.id.webView);
		// The page start is fired again before the orders request is sent, and after that request
		// fails the wait dialog must be closed as well.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		a.new FetchOrders().execute("expired"); // the orders request is refused
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void certificateErrorOnTheBrokerPageIsNotPassed() throws Exception {
		PlaceOrderActivity a = form("SBIN", "512.35");
		type(a, R.id.editQty, "10");
		tapPlaceOrder(a);
		WebView web = a.findViewById(R.id.webView);
		final boolean[] proceeded = {false};
		// The stub handler only records whether proceed was called, so the assertion shows the app
		// never went on past the certificate error.
		shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
			@Override
			public void proceed() {
				proceeded[0] = true;
			}
		}, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://kite.trade/connect/basket"));
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(proceeded[0]);
	}

	@Test
	public void unwritableOrderPageShowsTheStorageMessage() throws Exception {
		PlaceOrderActivity a = form("SBIN", "512.35");
		File folder = new File(a.getFilesDir(), "MyAppHtml");
		// A plain file with the folder's name stops the page folder from being created, so writing
		// the order page fails.
		folder.createNewFile(); // a plain file where the page's folder goes: the page cannot be written
		type(a, R.id.editQty, "10");
		tapPlaceOrder(a);
		// The file is removed once the tap is done, so the storage change does not carry over to
		// other tests.
		folder.delete();
		assertTrue(ShadowToast.showedToast("External storage is not available\nPlease delete some storage from your mobile"));
	}
}
