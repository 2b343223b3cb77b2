/*
 * Robolectric tests of the login screen's register and login paths, the first watchlist sync and
 * the call-back form, run against the AppServer routes. Before each test the app state is reset
 * and the default watchlists seeded. After it the server-down flags are cleared and the default
 * routes registered again, because replies() replaces a route for the rest of a test. Most helpers
 * tap a button, wait for the dialog that tap raises and return its message.
 */
package org.DallaTra.androidapp;

import static org.DallaTra.androidapp.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AppServer;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void start() throws Exception {
		TestSupport.resetApp();
		UserInfo.configGroups(); // the watchlists the home screen seeds on the first run
	}

	@After
	public void up() {
		AppServer.down = false;
		Server.setServerDown(false);
		AppServer.register(); // routes a test replaced
	}

	/** The app server answers the servlet with body (status 200) until the test ends. */
	private static void replies(String servlet, String body) {
		// Overrides one servlet path so a test can script an empty or malformed answer.
		StubServer.route("stockapp.example", "/MobileApplicationServlet/" + servlet, ex -> StubServer.reply(ex, 200, body));
	}

	/** Presses the button and returns the message the screen then shows. */
	private static String submit(View button) throws InterruptedException {
		// Reset first, so the wait below only ends on a dialog raised by this tap.
		ShadowAlertDialog.reset();
		tap(button);
		waitFor(() -> dialog() != null);
		return message();
	}

	private static DallaTra registrationForm() {
		DallaTra act = Robolectric.buildActivity(DallaTra.class).setup().get();
		// Tapping the info label switches the form into registration mode, as the Register check
		// in the first test confirms.
		tap(act.findViewById(R.id.lblinfo));
		return act;
	}

	/** Fills the form (confirm password, mobile and e-mail are the fields the form adds) and presses Register. */
	private static String register(DallaTra act, String uid, String pwd, String cpwd, String mob, String email)
			throws InterruptedException {
		// The added fields are found by their position in this layout, so reordering the form
		// breaks these indexes.
		LinearLayout ll = (LinearLayout) act.findViewById(R.id.loginll);
		type(act, R.id.uid, uid);
		type(act, R.id.pwd, pwd);
		((EditText) ll.getChildAt(2)).setText(cpwd);
		((EditText) ll.getChildAt(3)).setText(mob);
		((EditText) ll.getChildAt(4)).setText(email);
		return submit(act.findViewById(R.id.reg));
	}

	private static String login(DallaTra act, String uid, String pwd) throws InterruptedException {
		type(act, R.id.uid, uid);
		type(act, R.id.pwd, pwd);
		// Login uses the same button as Register, which reads Login outside registration mode.
		return submit(act.findViewById(R.id.reg));
	}

	@Test
	public void registrationChecksTheFormThenRegisters() throws Exception {
		DallaTra act = registrationForm();
		assertEquals("Register", text(act, R.id.reg));
		// Each refused form differs from the accepted one in a single field, so each message ties
		// to that field's check.
		assertEquals(act.getString(R.string.passwords_mismatch), register(act, "newuser1", "secret1", "secret2", "9876543210", ""));
		assertEquals(act.getString(R.string.uid_min_len), register(act, "abc", "secret1", "secret1", "9876543210", ""));
		assertEquals(act.getString(R.string.wrong_emailid), register(act, "newuser1", "secret1", "secret1", "9876543210", "me@mail"));
		assertEquals(act.getString(R.string.mno_min_length), register(act, "newuser1", "secret1", "secret1", "98765", ""));

		assertEquals(act.getString(R.string.reg_without_Trial),
				register(act, "newuser1", "secret1", "secret1", "9876543210", "new.user@mail.example"));
		// Success marks the app registered, stores the user id and turns the button back to Login.
		assertTrue(DallaTra.isRegistered());
		assertEquals("newuser1", PreferencesManager.getPreferenceData("userid"));
		assertEquals("Login", text(act, R.id.reg));
	}

	@Test
	public void emptyRegistrationReplyIsNoRegistration() throws Exception {
		// An empty body is treated as a server problem, and nothing is recorded as registered.
		replies("WidgetRegistrationServlet", "");
		assertEquals("Some problem has occured at the server. Please try after sometime.",
				register(registrationForm(), "newuser2", "secret1", "secret1", "9876543210", ""));
		assertFalse(DallaTra.isRegistered());
	}

	@Test
	public void badLoginReplyLetsTheUserTryAgain() throws Exception {
		DallaTra act = Robolectric.buildActivity(DallaTra.class).setup().get();
		type(act, R.id.uid, "anyuser");
		type(act, R.id.pwd, "secret1");
		// An empty reply and a one-letter reply give the same toast; trying both on one screen
		// shows that the progress bar is hidden after each failure, so the user can press again.
		for (String reply : new String[] { "", "p" }) {
			replies("AndroidLoginServlet", reply);
			ShadowToast.reset();
			tap(act.findViewById(R.id.reg));
			waitFor(() -> "Server issue, please contact Investar..".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(View.GONE, act.findViewById(R.id.loginprogressid).getVisibility());
		}
	}

	@Test
	public void takenUserIdIsRefused() throws Exception {
		// account() is called first with this id, so registering it again must be refused.
		account("takenuser", "secret1");
		assertEquals("User/Email already exists...",
				register(registrationForm(), "takenuser", "other12", "other12", "9876543210", ""));
	}

	@Test
	public void loginThenFirstSyncRebuildsTheWatchlists() throws Exception {
		account("syncuser", "secret1");
		// a watchlist the user keeps on the server
		Server s = new Server();
		// Sets up server-side state for syncuser: a watchlist Desk holding ITC.
		s.setUrl(BASE + "ScripServlet?scrip=&grp=Desk&user=syncuser&a=a&mode=i");
		assertEquals("GA", s.executeHttpGet());
		s.setUrl(BASE + "DataUpdateServlet?ao=&scr=ITC&grp=Desk&uid=syncuser&addon=0&a=a&src=a");
		s.executeHttpGet();

		DallaTra act = Robolectric.buildActivity(DallaTra.class).setup().get();
		// A wrong password is refused before the right one is tried on the same screen.
		assertEquals("Invalid userid/password", login(act, "syncuser", "wrong12"));

		String msg = login(act, "syncuser", "secret1");
		assertEquals(act.getString(R.string.first_favsync_msg), msg);
		assertEquals("You have logged in successfully", ShadowToast.getTextOfLatestToast());
		// Accepting the first-sync prompt starts the sync; its end is known by the completion
		// toast.
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "Synchronization completed.".equals(ShadowToast.getTextOfLatestToast()));

		// the local watchlist went to the server, and the watchlists were rebuilt from its reply
		assertEquals("Desk,Indices,MyGroup1", PreferencesManager.getPreferenceData("group_list_pref"));
		assertEquals("ITC", PreferencesManager.getPreferenceData("Desk"));
		assertEquals("ABB,RIIL,SBIN,SPCNX500,NIFTY", PreferencesManager.getPreferenceData("MyGroup1"));
		// The stored flag records that the first sync ran.
		assertTrue(PreferencesManager.getBooleanPreferenceData(UserInfo.getFirstFavSync()));
		// After a good login the next activity started is the home screen.
		assertEquals(Investar.class, next(act));
	}

	@Test
	public void serverDownShowsTheServerDownMessage() throws Exception {
		// Makes every app server call fail as a server-down.
		AppServer.down = true;
		DallaTra act = Robolectric.buildActivity(DallaTra.class).setup().get();
		assertEquals(act.getString(R.string.server_down_error_message), login(act, "anyuser", "secret1"));
		press(AlertDialog.BUTTON_NEUTRAL); // no chart view yet at a first login
		// Dismissing the message clears the shared server-down flag.
		assertFalse(Server.isServerDown());
	}

	@Test
	public void callBackChecksTheMobileThenIsSent() throws Exception {
		Intent intent = new Intent().putExtra("mobileNo", "n").putExtra("source", "a");
		CallBack act = Robolectric.buildActivity(CallBack.class, intent).setup().get();
		EditText mobile = (EditText) act.findViewById(R.id.mobile);
		View callMe = act.findViewById(R.id.call_me);
		type(act, R.id.emailText, "me@mail.example");

		// A short number is refused at once, before any server call, so the message is read
		// without waiting.
		mobile.setText("98765");
		ShadowAlertDialog.reset();
		callMe.performClick();
		assertEquals("Please enter 10 digit mobile number", message());

		mobile.setText("9876543210");
		// With a valid number the server is reached; while it is down the down message shows, and
		// dismissing it clears the flag.
		AppServer.down = true;
		ShadowAlertDialog.reset();
		callMe.performClick();
		waitFor(() -> dialog() != null);
		assertEquals(act.getString(R.string.server_down_error_message), message());
		press(AlertDialog.BUTTON_NEUTRAL);
		assertFalse(Server.isServerDown());

		// With the server back, the same form is accepted and the registration message shows.
		AppServer.down = false;
		ShadowAlertDialog.reset();
		callMe.performClick();
		waitFor(() -> dialog() != null);
		assertEquals("Your Call Back Request has been registered with us.  Our customer executive will contact you within 24 hours.",
				message());
	}
}
