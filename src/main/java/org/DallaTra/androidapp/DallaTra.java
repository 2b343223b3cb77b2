/*
 * Runs the login and registration screen: the user types an id and password, and tapping the info
 * link adds confirm-password, mobile and email fields and relabels the button "Register". A button
 * release validates the form, hashes the password, derives an aao code from the last pending
 * product, checks connectivity and starts RegisterData, which posts to the login or registration
 * servlet. RegisterData's onPostExecute parses the colon-separated reply and writes addons, trial
 * status and credentials to preferences. It then either offers a first favourites sync or opens
 * the main or landscape activity. The sync runs this activity's run() on a worker thread and
 * returns its reply to the UI thread through handler. Widgets, preference keys and mode flags are
 * static, so they are shared by every instance and by the inner listeners and tasks.
 */
package org.DallaTra.androidapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

public class DallaTra extends Activity implements Runnable {

	/**
	 * Reassigned in onCreate and onStart, so it points at the most recently created or started
	 * instance; handler and the tasks use it for toasts and string lookups.
	 */
	private static Context ctx;
	private static final String myLog = "log";

	/**
	 * txtCPwd also serves as a marker: null means the extra registration fields are not in the
	 * current layout. onCreate and a successful registration reset it to null.
	 */
	private static EditText txtUid = null, txtPwd = null, txtMobile = null,
			txtCPwd = null, txtEmail = null;

	private static Button regBtn = null;

	private static TextView txtView = null, helpText = null;

	private static String isReg = "isRegistered";
	
	/**
	 * True when the last button release was in Register mode. It sets the user id length limits
	 * and pattern, which servlet is called and how the reply is parsed. The touch listener sets it
	 * before validation runs.
	 */
	private static boolean performRegister = false;
		
	private static String hasPaymentNotifiedToInvestarServer = "hasPaymentNotified";
	
	/**
	 * Every onCreate appends the watchlist addon again, so duplicates can build up; it is only
	 * searched with indexOf, so duplicates do not change the aao result.
	 */
	private static final Vector productVector = new Vector();

	/**
	 * isPaymentNotified1 is a snapshot of the payment-notified preference taken at button release.
	 * RegisterData reads it later to decide whether to send aao and whether to set that
	 * preference.
	 */
	private static boolean isRegistrationActivity = false, isPaymentNotified1,isTrialTaken;

	private static ProgressBar pBar = null;
	
	private static String isTrial = "isTrial";
	
	/**
	 * These values are copied from the widgets at button release. After validation, passwd is
	 * replaced by its SHA1 hex digest, while cPasswd keeps the typed confirmation text. cacheData
	 * holds the local favourites cache that run() posts.
	 */
	private String emailId,mobileNo,cPasswd,passwd,userid,cacheData,plainPasswd = "";

	/**
	 * Counts back presses that showed the incomplete-payment warning; the warning appears at most
	 * twice. Setting it to 5 after a successful login or registration stops the warning.
	 */
	private int count = 0;
	
	private Thread thread = null;
	
	/**
	 * Extra post parameters. aao keeps its previous value when no product rule matches. uuid comes
	 * from the launching intent, and id from the currentProductId preference.
	 */
	private String aao,uuid,id,src,mm,os;

	private ProgressDialog pFavDialog = null;
	
	/**
	 * Container into which the registration fields are inserted at child positions 2 to 4 and
	 * later removed.
	 */
	private LinearLayout ll;
	
	/**
	 * Read from the launching intent; when set, the registration post carries uuid once and the
	 * flag is cleared.
	 */
	private boolean isTrialRequested=false;

	/**
	 * Returns the last colon-separated entry of the "products" preference. Example: "a:b:c" gives
	 * "c" and "x" gives "x". "a:b:" gives "b" because String.split drops trailing empty strings.
	 * An empty preference gives "".
	 */
	public static String getCurrentItem() {
		String item = "",
				products = PreferencesManager.getPreferenceData("products");
		if (products.length() > 0) {
			if (products.indexOf(":") > -1) {
				String[] items = products.split(":");
				item = items[items.length - 1];
			} else
				item = products;
		}
		return item;
	}

	public static boolean getIsRegistrationActivity() {
		return isRegistrationActivity;
	}

	/**
	 * Returns true at the first character that is not an ASCII letter, a digit or one of the
	 * listed punctuation marks or space. It returns false for an empty string; for example, "ab@c"
	 * returns true when it reaches '@'.
	 */
	private boolean hasSpecialChars(String pwd) {

		boolean b = false;

		for (int i = 0; i < pwd.length(); i++) {
			char ch = pwd.charAt(i);

			if ((ch >= 'a') && (ch <= 'z'))
				continue;
			else if ((ch >= 'A') && (ch <= 'Z'))
				continue;
			else if ((ch >= '0') && (ch <= '9'))
				continue;
			else if (ch == '#')
				continue;
			else if (ch == ':')
				continue;
			else if (ch == ';')
				continue;
			else if (ch == '$')
				continue;
			else if (ch == '~')
				continue;
			else if (ch == '&')
				continue;
			else if (ch == '!')
				continue;
			else if (ch == '?')
				continue;
			else if (ch == '<')
				continue;
			else if (ch == '>')
				continue;
			else if (ch == '\'')
				continue;
			else if (ch == '(')
				continue;
			else if (ch == ')')
				continue;
			else if (ch == '^')
				continue;
			else if (ch == '+')
				continue;
			else if (ch == '%')
				continue;
			else if (ch == '_')
				continue;
			else if (ch == '-')
				continue;
			else if (ch == '"')
				continue;
			else if (ch == '.')
				continue;
			else if (ch == ' ')
				continue;
			else {
				b = true;
				break;
			}
		}
		return b;
	}

	private boolean isEmailVerified() {
		Pattern pattern = Pattern
				.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
		Matcher matcher = pattern.matcher(emailId);
		return matcher.matches();
	}

	public static boolean isRegistered() {
		return PreferencesManager.getBooleanPreferenceData(isReg);
	}

	public static void setIsRegistrationActivity(boolean b) {
		isRegistrationActivity = b;
	}

	/**
	 * Decodes only one kind of escape per call: the first of the listed escapes found in this
	 * order, with all its occurrences replaced. For example, "a%20b%23" becomes "a b%23". An empty
	 * string is returned unchanged.
	 */
	public static String urldecode(String pwd) {

		if (!pwd.equals("")) {
			if (pwd.indexOf("%20") > -1)
				pwd = pwd.replace("%20", " ");
			else if (pwd.indexOf("%23") > -1)
				pwd = pwd.replace("%23", "#");
			else if (pwd.indexOf("%2B") > -1)
				pwd = pwd.replace("%2B", "+");
			else if (pwd.indexOf("%3A") > -1)
				pwd = pwd.replace("%3A", ":");
			else if (pwd.indexOf("%3B") > -1)
				pwd = pwd.replace("%3B", ";");
			else if (pwd.indexOf("%24") > -1)
				pwd = pwd.replace("%24", "$");
			else if (pwd.indexOf("%7E") > -1)
				pwd = pwd.replace("%7E", "~");
			else if (pwd.indexOf("%26") > -1)
				pwd = pwd.replace("%26", "&");
			else if (pwd.indexOf("%21") > -1)
				pwd = pwd.replace("%21", "!");
			else if (pwd.indexOf("%3F") > -1)
				pwd = pwd.replace("%3F", "?");
			else if (pwd.indexOf("%3C") > -1)
				pwd = pwd.replace("%3C", "<");
			else if (pwd.indexOf("%3E") > -1)
				pwd = pwd.replace("%3E", ">");
			else if (pwd.indexOf("%28") > -1)
				pwd = pwd.replace("%28", "(");
			else if (pwd.indexOf("%27") > -1)
				pwd = pwd.replace("%27", "'");
			else if (pwd.indexOf("%29") > -1)
				pwd = pwd.replace("%29", ")");
			else if (pwd.indexOf("%5E") > -1)
				pwd = pwd.replace("%5E", "^");
			else if (pwd.indexOf("%25") > -1)
				pwd = pwd.replace("%25", "%");
			else if (pwd.indexOf("%2D") > -1)
				pwd = pwd.replace("%2D", "-");
			else if (pwd.indexOf("%22") > -1)
				pwd = pwd.replace("%22", "\"");
			else if (pwd.indexOf("%2E") > -1)
				pwd = pwd.replace("%2E", ".");
		}

		return pwd;

	}
 
	/**
	 * The dialog cannot be cancelled and has only an OK button, so dismissing it always sets the
	 * sync flag and starts performFirstFavSync.
	 */
	public void favsyncDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Favourite Sync.");
		builder.setMessage(R.string.first_favsync_msg).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						UserInfo.setSync(true);
						performFirstFavSync();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}
/**
 * Holds the result of the last isValidDeviceType call; showMsg's OK handler reads it to flag an
 * app exit. onCreate resets it to true.
 */
private boolean isValidDeviceType;
	  
	
	
	/**
	 * The check on the second comma-separated field applies only when
	 * UserInfo.isDownloadedFromAM() is false and Investar.isTablet() is true. On such a tablet, a
	 * reply like "5,0" is rejected. Only the local copy of data is trimmed, so the caller's string
	 * keeps its comma part.
	 */
	public  boolean  isValidDeviceType(String data)
	{
		boolean bool=true;
		String[] arr = null;
		if (data.indexOf(",") > -1) {
			arr = data.split(",");
			data = arr[0];
		}
		if(!UserInfo.isDownloadedFromAM())
	    if(Investar.isTablet() )
			if(arr[1].equalsIgnoreCase("0"))
			{
			   bool=false;	
			}
		isValidDeviceType=bool;	
		return bool;
	}
	
	  
	
	

	/**
	 * Created once in onCreate and reused for the no-network message; checking isShowing before
	 * use keeps that message from being shown twice at once.
	 */
	private AlertDialog alert;
	
	private AlertDialog.Builder alertDialogBuilder;
	
	/**
	 * Checks run in a fixed order and stop at the first failure, which shows exactly one message.
	 * For login, the caller sets cPasswd to passwd and mobileNo to ten zeros, so the mismatch and
	 * mobile checks always pass.
	 */
	public boolean isValidRegistration() {
		
		boolean bool=true;
		String msg = "";
					
		// Clears both password fields and focuses the first one so the user re-enters both.
		if (!cPasswd.equals(passwd)) {
			bool=false;
			txtPwd.setText("");
			txtCPwd.setText("");
			txtPwd.requestFocus();
			msg = getString(R.string.passwords_mismatch);
			showMsg(msg);

		}

		else if (userid.length() < ((performRegister)?6:4)) {
			// A registration needs at least 6 characters and a login at least 4; both are capped
			// at 20 below.
			bool=false;
			msg = (performRegister)?getString(R.string.uid_min_len):getString(R.string.uid_min_len1);
			showMsg(msg);

		}

		else if (userid.length() > 20) {
			bool=false;
			msg = getString(R.string.uid_max_len);
			showMsg(msg);

		}

		else if (passwd.length() < 6) {
			bool=false;
			msg = getString(R.string.pwd_min_len);
			showMsg(msg);

		} 
		else if (passwd.length() > 25) {
			bool=false;
			msg = getString(R.string.pwd_max_len);
			showMsg(msg);
		}
		else if (!isValidUid()) {
			bool=false;
			msg = getString(R.string.uid_restrictions);
			showMsg(msg);
		}
		
		else if (emailId.length() != 0 && !isEmailVerified()) {
			bool=false;
			msg = getString(R.string.wrong_emailid);
			showMsg(msg);
		}
		
		else if (mobileNo.length() == 11 || mobileNo.length() < 10) {
			
			// Accepts only 10 or 12 digits, since the field's input filter caps it at 12. For
			// example, "98765" (5) and an 11-digit number are rejected.
			bool=false;
			msg = getString(R.string.mno_min_length);
			showMsg(msg);	


		}
		
		return bool;
	}
	
	/**
	 * First and last characters must be alphanumeric, with letters, digits or underscores between.
	 * This gives lengths 6 to 20 when registering and 4 to 20 when logging in, matching the length
	 * checks. "ab_1" passes login and "_abc" fails.
	 */
	public boolean isValidUid()
	{
		String uPattern = "";
		if(performRegister)
		 uPattern = "^[a-zA-Z0-9][a-zA-Z0-9_]{4,18}[a-zA-Z0-9]$";
		else
		 uPattern = "^[a-zA-Z0-9][a-zA-Z0-9_]{2,18}[a-zA-Z0-9]$";
		Pattern pattern = Pattern.compile(uPattern);
		Matcher matcher = pattern.matcher(userid);
		return matcher.matches();
	}
	
	/**
	 * Acts only when no product is stored: server code 1 stores the watchlist addon and code 3
	 * stores the TA addon, using the tablet variant on a tablet. Any other code stores the empty
	 * string. Callers pass the raw reply value, before 0 is mapped to 1.
	 */
	public void manipulatePaymentViaInvestar(int serverAddon) {

		String product = PreferencesManager.getPreferenceData("products");
		if (product.equalsIgnoreCase("") || product.length() == 0) {
			if (serverAddon == 1)
				product = AddonManager.getWatchlistAddon();
			if (serverAddon == 3) {
				if(Investar.isTablet())
					product = AddonManager.getTAAddonTab();
				else
				 product = AddonManager.getTAAddon();
			}
			PreferencesManager.createPreference("products", product);
		}
	}

	/**
	 * With a pending product while unregistered or not yet payment-notified, the first two presses
	 * show the warning. Later presses with a product finish this screen and send the Investar task
	 * to the back if its context exists. With no pending product, the flag is set, the chart
	 * bitmap is re-enabled and the main activity opens in portrait.
	 */
	@Override
	public void onBackPressed() {

		boolean isPaymentNotified = PreferencesManager
				.getBooleanPreferenceData(hasPaymentNotifiedToInvestarServer);
		if ((getCurrentItem().length() > 0) && (!isRegistered() || !isPaymentNotified) && (count < 2)) {
			count++;
			showIncompletePaymentDialog();
		} else if (getCurrentItem().length() > 0) {
			if (Investar.getContext() != null) {
				finish();
				((Activity) Investar.getContext()).moveTaskToBack(true);
			} else {
				Toast.makeText(getApplicationContext(), "Please Login...",
						Toast.LENGTH_LONG).show();
			}
		} 
		else {
			isRegistrationActivity = true;
			ChartView cView = Section2View.getChartView();
			if (!(cView == null)) {
				cView.enableBitmap();
				if (Section2View.getActiveFeature1() == 2)
					Section2View.setactiveFeature1(2);
			}
			startMainActivity(true);
		}
	}

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (UserInfo.getForceClose());
    }
    
	/**
	 * Builds the login form from R.layout.login, clears the form fields and, for a registered
	 * user, prefills the saved id and password.
	 */
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.ctx = this;
		// Window features must be requested before setContentView; Android throws if they are
		// requested after the content is set.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        this.requestWindowFeature(Window.FEATURE_PROGRESS);
		isValidDeviceType=true;
		productVector.add(AddonManager.getWatchlistAddon());

		setContentView(R.layout.login);
		ll = (LinearLayout) this.findViewById(R.id.loginll);
		txtUid = (EditText) findViewById(R.id.uid);
		txtPwd = (EditText) findViewById(R.id.pwd);		
		pBar = (ProgressBar) findViewById(R.id.loginprogressid);
		pBar.setVisibility(View.GONE);
		// Cleared because static fields from an earlier instance would refer to views of an old
		// layout; the registration link rebuilds them for this one.
		txtCPwd = null;
		mobileNo = "";cPasswd = "";passwd = "";userid = "";
		
		regBtn = (Button) findViewById(R.id.reg);
		txtView = (TextView) findViewById(R.id.lblinfo);
		helpText = (TextView) findViewById(R.id.help);
		alertDialogBuilder = new AlertDialog.Builder(this);
		alert = alertDialogBuilder.create();		
		// Both listeners keep this activity as their context; the button listener drives
		// validation and the request, the link listener adds the registration fields.
		regBtn.setOnTouchListener(new RegisterTouchListener(this));
		txtView.setText(Html
				.fromHtml("<u><b>Not yet registered? Click  here</b></u>"));		
		txtView.setOnTouchListener(new RegisterFormTouchListener(this));

		helpText.setText(Html
				.fromHtml("<u><b><br>Contact:</b></u><br><br><b>Mobile  : +91-9000-000-000<br>E-Mail    :support@company.example<br>Website: www.company.example</b>"));

		// Prefills the stored id and password, which a successful login or registration writes.
		if (isRegistered()) {		
			txtUid.setText(PreferencesManager.getPreferenceData("userid"));
			txtPwd.setText(PreferencesManager.getPreferenceData("pwd"));			
			txtView.setText(Html
					.fromHtml("<b>You are already an Investar user. Please login</b>"));
		}

	}

	/**
	 * Refreshes the static context so toasts from the handler and tasks use the visible instance.
	 */
	public void onStart() {
		super.onStart();
		this.ctx = this;
	}
	
	/**
	 * Clears the as-of dates (scans only, or the main and FO dates) and the cache, shows a
	 * non-cancelable progress dialog, reads the local cache into cacheData, and only then starts
	 * run() on a new thread.
	 */
	public void performFirstFavSync() {
		if(UserInfo.getIsScans())
			UserInfo.setScansAsof("");
		else {
			UserInfo.setAsofDate("");
			UserInfo.setFOAsof("");
		}
		UserInfo.clearCache();		
			this.pFavDialog = ProgressDialog.show(DallaTra.this, "",
					"Synchronizing data, Please wait...", true);
		this.pFavDialog.setCancelable(false);		
		this.cacheData = UserInfo.getLocalCacheData();
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Starts the same favourites upload as performFirstFavSync, without clearing dates or showing
	 * a dialog.
	 */
	public void register() {
		Thread thread = new Thread(this);
		thread.start();	
	}
	
	/**
	 * Posts the user id, cacheData and ao "7". Any exception is swallowed, leaving serverData
	 * empty, which the handler reports as a failed sync. The result goes through handler because
	 * widgets and toasts must be used on the UI thread.
	 */
	public void run() {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		String serverData="";
		try {
			postParameters.add(new BasicNameValuePair("user", userid));
			postParameters.add(new BasicNameValuePair("favdata", cacheData));
			postParameters.add(new BasicNameValuePair("ao", "7"));

			serverData=CustomHttpClient.executeHttpPost(postParameters);
		} catch (ClientProtocolException e) {
		} catch (Exception e) {
		}
		Message msg = handler.obtainMessage();
		msg.obj = serverData;
		handler.sendMessage(msg);
	}
	
	
	/**
	 * Built on the thread that constructs the activity, so handleMessage runs on the UI thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			boolean isPortrait=false;
			String serverData = (String) msg.obj;
			// A non-empty reply is merged into the cache and the first-sync preference is set, so
			// favsyncDialog is not offered again after later logins.
			if(!serverData.equals("")) {				
				UserInfo.addServerSyncDataToCache(serverData);
				UserInfo.resetGroupMaps();
				Toast.makeText(DallaTra.ctx,"Synchronization completed.", Toast.LENGTH_SHORT).show();
				PreferencesManager.createBooleanPreference(UserInfo.getFirstFavSync(),true);
				UserInfo.setOutdatedScripAsOf("");
			}
			else {
				Toast.makeText(DallaTra.ctx,"Synchronization failed, Please try again later.", Toast.LENGTH_SHORT).show();
			}
			
		    DisplayMetrics displaymetrics = new DisplayMetrics();
	        DallaTra.this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	        int height = displaymetrics.heightPixels;
	        int width = displaymetrics.widthPixels;
	        // Orientation comes from the current display size: 720x1280 is portrait, 1280x720 is
	        // landscape, and a square screen counts as portrait.
	        if(width<=height)
	        	isPortrait=true;
	        else isPortrait=false;
	        startMainActivity(isPortrait);
		}
	};

	/**
	 * "Yes" leaves for the main activity in portrait; "No" shows the continue-login message and
	 * stays on this screen.
	 */
	public void showIncompletePaymentDialog() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage("If you do not finish the process of Login/Registration, your payment will be ineffective. Are you sure you want to contiue?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						isRegistrationActivity = true;
						ListViewAdapter.setDefault();
						startMainActivity(true);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						final String msg = getString(R.string.continue_login);
						showMsg(msg);
					}
				});
		AlertDialog alert = alt_bld.create();
		alert.setTitle("Login/Registration Interrupted");
		alert.setIcon(R.drawable.inve);
		alert.show();
	}

	/**
	 * Nothing is shown once the activity is finishing, since a dialog cannot attach to a closing
	 * window.
	 */
	public void showMsg(String msg) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		if (!this.isFinishing()) {
			alertbox.setMessage(msg);
			alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						// When a network or server flag is set, OK clears it, sets
						// isRegistrationActivity to false, re-enables the chart bitmap and marks
						// an app exit. Otherwise only an invalid device type marks an exit;
						// validation messages just close.
						if (Server.isGPRSSettingsImproper()
								|| Server.isServerDown()) {
							if (Server.isGPRSSettingsImproper())
								Server.setGPRSSettings(false);
							if (Server.isServerDown())
								Server.setServerDown(false);
							setIsRegistrationActivity(false);
							if (Section2View.getChartView() != null)
								Section2View.getChartView()
										.enableBitmap();
							UserInfo.setAppExit(true);
							if (dialog != null)
								dialog.dismiss();
						} else {
							/* !isValidDeviceType messages */
							if (!isValidDeviceType) {
								isValidDeviceType= false;
								UserInfo.setAppExit(true);
								if (dialog != null)
									dialog.dismiss();
							}
						}
					
				}
			});
			alertbox.show();
		}
	}


	/**
	 * Marks the user logged in and not exiting, then opens Investar after resetting the list
	 * adapter in portrait, or LandscapeChartActivity otherwise. This activity is not finished
	 * here.
	 */
	public void startMainActivity(boolean isPortrait) {
		UserInfo.setAppExit(false);
		UserInfo.setIsLoggedIn(true);
		if(isPortrait) {
		ListViewAdapter.setDefault();
		Intent myIntent = new Intent(DallaTra.this, Investar.class);
		startActivity(myIntent);
		}
		else {
			Intent myIntent = new Intent(this,
					LandscapeChartActivity.class);
			startActivity(myIntent);
		}
	}
	
	/**
	 * Acts only on ACTION_UP while the progress bar is hidden; the bar is visible during a
	 * request, so a second request cannot start. Returning true consumes every touch.
	 */
	class RegisterTouchListener implements View.OnTouchListener {	
		Context ctx;

		RegisterTouchListener(Context context) {
			ctx = context;
		}

		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP
				&& pBar != null && pBar.getVisibility() != View.VISIBLE) {
				userid = txtUid.getText().toString();
				passwd = txtPwd.getText().toString();
				userid = userid.trim();
				String item;
				// The mode comes from the button label, which RegisterFormTouchListener changes to
				// "Register" only after it builds the extra fields, so txtCPwd, txtMobile and
				// txtEmail exist here.
				if (regBtn.getText().toString().equalsIgnoreCase("Register")) {
					performRegister = true;
					cPasswd = txtCPwd.getText().toString();
					mobileNo = txtMobile.getText().toString();
					emailId = txtEmail.getText().toString();
					boolean trialTaken=PreferencesManager.getBooleanPreferenceData(isTrial);
					isTrialTaken=trialTaken;
					// The uuid and trial request are taken from the launching intent only while no
					// trial has been recorded.
					if ((getIntent() != null) && !isTrialTaken) {
						uuid = getIntent().getStringExtra("uuid");
						final boolean  trialRequested= getIntent().getBooleanExtra("isTrialRequested", false);
						isTrialRequested = trialRequested;
						}
						
					if (isValidRegistration()) {
						// Hashing happens after validation, so the length limits apply to the
						// typed text.
						passwd = SHA1.getHexDigest(passwd);
						isPaymentNotified1 = PreferencesManager
								.getBooleanPreferenceData(hasPaymentNotifiedToInvestarServer);
						// With payment not yet notified and a pending product, the product maps to
						// aao: 16 for FO 1-minute, 8 for FO 5-minute, 4 for 1-minute, 3 for TA
						// (phone or tablet variants), and 1 if it is in productVector. Otherwise
						// aao keeps its old value.
						item = DallaTra.getCurrentItem();
						if (!isPaymentNotified1 && item != null
								&& item.length() > 0) {
							item = DallaTra.getCurrentItem();
							if (item.equalsIgnoreCase(AddonManager
									.getFOAddon1min())
									&& item.length() > 0
									|| 
								item.equalsIgnoreCase(AddonManager
										.getFOAddon1minTab())
										&& item.length() > 0)
									
								aao = Integer.toString(16);
							else if (item.equalsIgnoreCase(AddonManager
									.getFOAddon5min())
									&& item.length() > 0
									|| 
									item.equalsIgnoreCase(AddonManager
											.getFOAddon5minTab())
											&& item.length() > 0)
										
								aao = Integer.toString(8);
							else if (item.equalsIgnoreCase(AddonManager
									.get1MinAddon())
									&& item.length() > 0
									||
								     item.equalsIgnoreCase(AddonManager
								    		.get1MinAddonTab())
					    			   && item.length() > 0	)
							    aao = Integer.toString(4);
							else if (item.equalsIgnoreCase(AddonManager
									.getTAAddon())
									&& item.length() > 0
									||
								     item.equalsIgnoreCase(AddonManager
								    		.getTAAddonTab())
					    			   && item.length() > 0	
									)
								aao = Integer.toString(3);
							else if (productVector.indexOf(item) > -1)
								aao = Integer.toString(1);
						}
						checkNetworkAndRunThread("reg");
					}
				} else {
					// Login reuses the registration validator, so the confirmation is set equal to
					// the password and the mobile number to a valid 10-digit value.
					performRegister = false;
					cPasswd = passwd;
					mobileNo = "0000000000";
					emailId = "";
					if (isValidRegistration()) {
						plainPasswd = passwd; // plain password, stored after a successful login
						passwd = SHA1.getHexDigest(passwd);

						isPaymentNotified1 = PreferencesManager
								.getBooleanPreferenceData(hasPaymentNotifiedToInvestarServer);
						item = DallaTra.getCurrentItem();
						if (!isPaymentNotified1 && item != null
								&& item.length() > 0) {
							item = DallaTra.getCurrentItem();
							if (item.equalsIgnoreCase(AddonManager
									.getFOAddon1min())
									&& item.length() > 0
									|| 
								item.equalsIgnoreCase(AddonManager
										.getFOAddon1minTab())
										&& item.length() > 0)
								aao = Integer.toString(16);
							else if (item.equalsIgnoreCase(AddonManager
									.getFOAddon5min())
									&& item.length() > 0
									|| 
									item.equalsIgnoreCase(AddonManager
											.getFOAddon5minTab())
											&& item.length() > 0)
								aao = Integer.toString(8);
							else if (item.equalsIgnoreCase(AddonManager
									.get1MinAddon())
									&& item.length() > 0
									||
								     item.equalsIgnoreCase(AddonManager
								    		.get1MinAddonTab())
					    			   && item.length() > 0
									)
								aao = Integer.toString(4);
							else if (item.equalsIgnoreCase(AddonManager
									.getTAAddon())
									&& item.length() > 0
									||
								     item.equalsIgnoreCase(AddonManager
								    		.getTAAddonTab())
					    			   && item.length() > 0
								
									)
								aao = Integer.toString(3);
							else if (productVector.indexOf(item) > -1)
								aao = Integer.toString(1);
						}
						// id is sent only when non-empty; if reading mm or os throws, those fields
						// keep their previous values.
						id = PreferencesManager.getPreferenceData("currentProductId");
						src = UserInfo.getSource();
						try {
							mm = UserInfo.getMobileModel();
							os = UserInfo.getOSVersion();
						} catch (Exception e) {
							e.printStackTrace();
						}
						checkNetworkAndRunThread("login");
					}
				}
			}
			return true;
		}
	}
	
	/**
	 * Proceeds only when the mobile or Wi-Fi network reports connected. Showing the progress bar
	 * also locks the button listener until the task hides it. RegisterData ignores reqType and
	 * branches on performRegister.
	 */
	private void checkNetworkAndRunThread(String reqType) {

		ConnectivityManager conMan = (ConnectivityManager) this
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		boolean isMobileData = false, isWifiData = false;
		if (conMan != null) {
			NetworkInfo mobileNetInfo = conMan
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = conMan
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mobileNetInfo != null)
				isMobileData = (mobileNetInfo.isConnected()) ? true : false;
			if (wifiNetInfo != null)
				isWifiData = (wifiNetInfo.isConnected()) ? true : false;
			if (isWifiData || isMobileData) {
				if (pBar != null) {
					pBar.setVisibility(View.VISIBLE);
					pBar.invalidate();
					
				}
				RegisterData r = new RegisterData();
				r.execute(reqType);
			}

			else {
				if(!alert.isShowing()) {
				alert.setMessage(ctx.getString(R.string.gprs_settings_error_message));
				alert.setButton("OK",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										if (dialog != null)
											dialog.dismiss();
									}
								});
				alert.show();
				}
			}
		}

	}

	/**
	 * Acts on ACTION_UP only while the registered preference is false. It builds the three fields
	 * once, guarded by the null check on txtCPwd, then replaces the link text, removes the link's
	 * listener and relabels the button.
	 */
	class RegisterFormTouchListener implements View.OnTouchListener {
		Context ctx;

		RegisterFormTouchListener(Context context) {
			ctx = context;
		}

		public boolean onTouch(View view, MotionEvent event) {
			// shows the extra registration fields for unregistered users
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (!PreferencesManager.getBooleanPreferenceData(isReg)) {
					if (txtCPwd == null) {						
						txtCPwd = new EditText(ctx);
						txtMobile = new EditText(ctx);
						txtEmail = new EditText(ctx);	
						txtCPwd
								.setTransformationMethod(PasswordTransformationMethod
										.getInstance());
						txtMobile.setInputType(InputType.TYPE_CLASS_NUMBER);
						// LinearLayout margins are in pixels; one params object is shared by all
						// three fields.
						int left=5,top=6,right=5,bottom=0;
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					    params.setMargins(left, top, right, bottom);
						
						txtCPwd.setLayoutParams(params);
						txtCPwd.setHint("Confirm Password");
						txtMobile.setLayoutParams(params);
						txtMobile.setHint("10-Digit Mobile Number");
						// Mobile input is capped at 12 characters and email at 32; validation then
						// accepts 10 or 12 mobile digits.
						InputFilter[] FilterArray = new InputFilter[1];
						FilterArray[0] = new InputFilter.LengthFilter(12);
						txtMobile.setFilters(FilterArray);
						txtEmail.setLayoutParams(params);
						txtEmail.setHint("E-mail Id(Optional)");
						FilterArray = new InputFilter[1];
						FilterArray[0] = new InputFilter.LengthFilter(32);
						txtEmail.setFilters(FilterArray);
											
						// The account email is prefilled only if it contains both "@" and ".".
						String mail = UserInfo.getGmailId();
						if(mail!=null) {
							if(mail.indexOf("@")>-1 && mail.indexOf(".") > -1)
								txtEmail.setText(mail);	
							else txtEmail.setText("");
						}
						// Child indices 2, 3 and 4 place the fields in that order within ll; the
						// registration success path removes them again.
						ll.addView(txtCPwd , 2);
						ll.addView(txtMobile , 3);
						ll.addView(txtEmail , 4);
					}
					txtView.setText("We will provide you free Technical Analysis videos and other information as an SMS or Email related to our application.");					
					txtView.setOnTouchListener(null);
					regBtn.setText("Register");
				}
			}
			return true;
		}
	}
	
	/**
	 * doInBackground posts either registration or login parameters to a servlet at UserInfo's IP,
	 * port and project. On any exception it returns null, but onPostExecute reads the data field
	 * instead of its argument, so it sees the field's earlier value, initially "".
	 */
	private class RegisterData extends AsyncTask<String, String, String> {

		String data = "";
		@Override
		protected String doInBackground(String... args) {

			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			try {
				
				String item =getCurrentItem();
				if(performRegister) {
					postParameters.add(new BasicNameValuePair("uid", userid));
					postParameters.add(new BasicNameValuePair("pwd", passwd));					
					postParameters.add(new BasicNameValuePair("email", emailId));
					postParameters.add(new BasicNameValuePair("mob", mobileNo));
					postParameters.add(new BasicNameValuePair("ref","and"));
					// aao is sent under the same condition the listener used to compute it:
					// payment not notified and a product pending.
					if (!isPaymentNotified1 && item != null
						&& item.length() != 0)					
					postParameters.add(new BasicNameValuePair("aao", aao));					
					// The uuid is sent on one request only; clearing the flag keeps a retry from
					// sending it again.
					if(isTrialRequested) {
						isTrialRequested=false;
						postParameters.add(new BasicNameValuePair("uuid", uuid));
					}
					String url = "http://" + UserInfo.getIP()
						+ ":" + UserInfo.getPort()
						+ "/" + UserInfo.getProjectName()
						+ "/WidgetRegistrationServlet";					
					data = CustomHttpClient.executeHttpPost(postParameters,url);
				}
				else {
					postParameters.add(new BasicNameValuePair("uid", userid));
					postParameters.add(new BasicNameValuePair("pwd", passwd));
					postParameters.add(new BasicNameValuePair("ref","and"));
					if (!isPaymentNotified1 && item != null
							&& item.length() != 0)
						postParameters.add(new BasicNameValuePair("aao", aao));

					if(id!=null && id.length()>0)
						postParameters.add(new BasicNameValuePair("id", id));
					
					postParameters.add(new BasicNameValuePair("src", src));
					postParameters.add(new BasicNameValuePair("mm", mm));
					postParameters.add(new BasicNameValuePair("os", os));
					
					String url = "http://" + UserInfo.getIP()
						+ ":" + UserInfo.getPort()
						+ "/" + UserInfo.getProjectName()
						+ "/AndroidLoginServlet";

					data = CustomHttpClient.executeHttpPost(postParameters,url);
				}
			} catch (Exception e) {					
				return null;
			}

			return data;
		}

		/**
		 * The login reply is checked in order: bad network settings, server down, "n" for wrong
		 * credentials, device type, then success. A success reply is colon-separated, with field 0
		 * the addon number or "p", field 2 the trial flag and field 3 the tool addons. For
		 * example, "5:x:y:2" sets addons 5, trial on and tool addons 2.
		 */
		protected synchronized void onPostExecute(String result) {
			if(!performRegister) {
				try {
					if (Server.isGPRSSettingsImproper()) {					
					if (pBar != null)
						pBar.setVisibility(View.GONE);
					final String msg = ctx.getString(R.string.gprs_settings_error_message);
					showMsg(msg);
				}			
				else if(Server.isServerDown()) {					
					if (pBar != null)
						pBar.setVisibility(View.GONE);
					final String msg = ctx.getString(R.string.server_down_error_message);					
					showMsg(msg);
				}
				
				else if(data.equalsIgnoreCase("n")) {
					if (pBar != null)
						pBar.setVisibility(View.GONE);
					showMsg("Invalid userid/password");
				}
				else if (!isValidDeviceType(data)) {					
					if (pBar != null)
						pBar.setVisibility(View.GONE);
					String msg = ctx.getString(R.string.found_tablet);
					showMsg(msg);
				} else {
					if (!isPaymentNotified1) {
						PreferencesManager
								.createBooleanPreference(
										hasPaymentNotifiedToInvestarServer,
										true);
						count = 5;
					}
					UserInfo.setAppExit(false);
					/* Server reply: addons:...:trial status:tool addons */
					int ao;
				    String[] arr = data.split(":");
				
					if (!arr[0].equalsIgnoreCase("p")) {

						ao = Integer.parseInt(arr[0]);
						// An addon value of 0 is stored as 1, while manipulatePaymentViaInvestar
						// still gets the raw 0.
						if (ao == 0)
							ao = 1;
						if (arr.length >= 3) {
							String trialStatus = arr[2];
							if (trialStatus != null) {
								boolean trial = trialStatus.equalsIgnoreCase("y");
								UserInfo.setTrialStatus(trial);
								PreferencesManager.createBooleanPreference(isTrial, trial);
							}
							if (arr.length >= 4) {
								String toolSubsWidScans = arr[3];
								if (toolSubsWidScans != null && toolSubsWidScans.length() > 0)
									AddonManager.setToolAddons(Integer.parseInt(toolSubsWidScans));
							}
						}
						else {
							UserInfo.setTrialStatus(false);
							PreferencesManager.createBooleanPreference(isTrial, false);
						}
						AddonManager.setUserAddons(ao);
						AddonManager.setBinaryResetValue();
						manipulatePaymentViaInvestar(Integer.parseInt(arr[0]));
						PreferencesManager.createPreference("userid", userid);
						// Saves the typed login password for prefill in onCreate, then drops the
						// in-memory copy.
						PreferencesManager.createPreference("pwd", plainPasswd);
						plainPasswd = null;
						ListViewAdapter.setDefault();
						PreferencesManager.createPreference("currentProductId", "");
						// With a pending product and the user unregistered or payment not
						// notified, both the payment-notified and registered preferences are set.
						if ((getCurrentItem().length() > 0)
								&& (!isRegistered() || !isPaymentNotified1)) {
							PreferencesManager
									.createBooleanPreference(
											hasPaymentNotifiedToInvestarServer,
											true);
							PreferencesManager
									.createBooleanPreference(isReg, true);
						}
						if (pBar != null)
							pBar.setVisibility(View.GONE);	
						if (DallaTra.ctx != null)
							Toast.makeText(DallaTra.ctx,
									"You have logged in successfully",
									Toast.LENGTH_SHORT).show();
						PreferencesManager.createBooleanPreference(isReg, true);
						// The sync offer appears only for a user with addons whose first sync has
						// not completed; otherwise the main activity opens in the orientation the
						// screen currently has.
						if ((AddonManager.getUserAddon() != 0) && !PreferencesManager.getBooleanPreferenceData(UserInfo.getFirstFavSync())) {
							favsyncDialog();
						}
						else  {
							DisplayMetrics displaymetrics = new DisplayMetrics();
							DallaTra.this.getWindowManager()
									.getDefaultDisplay()
									.getMetrics(displaymetrics);
							final int height = displaymetrics.heightPixels;
							final int width = displaymetrics.widthPixels;
							final boolean isPortrait = (width <= height) ? true
									: false;
							startMainActivity(isPortrait);
						}
					}
					else {
						// A first field of "p" is treated as a server-side problem, and the user
						// stays on this screen.
						if (pBar != null)
							pBar.setVisibility(View.GONE);
						Toast.makeText(MyApplication.getAppContext(),
								"Server issue, please contact Investar..",
								Toast.LENGTH_SHORT).show();
					}
				}
				}
				catch(Exception e) {
					// Parse failures (a non-numeric field, for example) land here, hide the bar
					// and show the server-issue toast.
					e.printStackTrace();
					if (pBar != null)
						pBar.setVisibility(View.GONE);
					Toast.makeText(MyApplication.getAppContext(),
							"Server issue, please contact Investar..",
							Toast.LENGTH_SHORT).show();
				}
				
			} 
			else {
			// The registration reply is checked in order: bad network settings, server down, "a"
			// for an existing user or email, "n" or empty for a server problem, then success. On
			// success, field 1 is either an addon number or a trial code "y"/"n". For example,
			// "ok:3" sets addons 3 and seeds the TA product, while "ok:y" shows the trial-allowed
			// message. A reply without a colon shows the no-trial message.
			if (Server.isGPRSSettingsImproper()) {				
				if (pBar != null)
					pBar.setVisibility(View.GONE);
				final String msg = ctx.getString(R.string.gprs_settings_error_message);
				showMsg(msg);
			}			
			else if(Server.isServerDown()) {
				if (pBar != null)
					pBar.setVisibility(View.GONE);
				final String msg = ctx.getString(R.string.server_down_error_message);
				showMsg(msg);
			}			
			else if(data.equalsIgnoreCase("a")){
				if (pBar != null)
					pBar.setVisibility(View.GONE);					
				String message="User/Email already exists...";
				showMsg(message);
				}
			else if(data.equalsIgnoreCase("n") || data.length() == 0){
				if (pBar != null)
					pBar.setVisibility(View.GONE);					
				String message="Some problem has occured at the server. Please try after sometime.";
				showMsg(message);
				}
			else {				
				String[] arr = null;
				String user_Msg = getString(R.string.reg_without_Trial);
				
				if (data.indexOf(":") > -1) {
					arr = data.split(":");
					String trialCode = arr[1];
					if (!trialCode.equalsIgnoreCase("y") && !trialCode.equalsIgnoreCase("n")) {
						AddonManager.setUserAddons(Integer.parseInt(arr[1]));
						AddonManager.setBinaryResetValue();
						manipulatePaymentViaInvestar(Integer.parseInt(arr[1]));
					}
					else if(trialCode.equals("y")) {
						// Both "y" and "n" set the trial preference to true, so the next
						// registration press does not read the intent's trial request again.
						PreferencesManager.createBooleanPreference(isTrial, true);
					   user_Msg = getString(R.string.Trial_Allowed);
					   isTrialRequested=false;
					}
					else 
					{
						PreferencesManager.createBooleanPreference(isTrial, true);
						user_Msg = getString(R.string.Trial_NotAllowed);
					}
				}
				if (pBar != null)
					pBar.setVisibility(View.GONE);					
				txtView.setText(Html
						.fromHtml("<b>You are already an Investar user. Please login</b>"));																
			    showMsg(user_Msg);				
				// Setting count to 5 lets a later back press skip the incomplete-payment warning.
				count=5;
				// Removes the registration fields and restores the Login label; the link listener
				// was removed earlier, so the form stays in login mode.
				ll.removeView(txtCPwd);
				ll.removeView(txtMobile);
				ll.removeView(txtEmail);
				txtCPwd=null;
				emailId = null;
				regBtn.setText("Login");	
				PreferencesManager.createBooleanPreference(isReg, true);							
				PreferencesManager.createPreference("userid", userid);																							
				// Saves the confirmation text, which validation made equal to the typed password,
				// so onCreate can prefill the login.
				PreferencesManager.createPreference("pwd", cPasswd);
				if(!isPaymentNotified1 && getCurrentItem().length()>0)
				PreferencesManager.createBooleanPreference(hasPaymentNotifiedToInvestarServer, true);
				
				PreferencesManager.createPreference("currentProductId", "");															
				}
			}			
		}
	}
	
	/**
	 * Fetches a reply with an HTTP GET through Server and handles it much as RegisterData does.
	 * Login success does not read trial or tool fields or reset binary values. Registration
	 * success also posts a system notification.
	 */
	private class GetServerData extends AsyncTask<String, String, String> {

		String data = "";

		@Override
		protected String doInBackground(String... urls) {

			try {

				Server s = new Server();
				s.setUrl(urls[0]);
				data = s.executeHttpGet();
			} catch (Exception e) {
				// doInBackground runs off the UI thread, so hiding the bar on failure is posted to
				// the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						if (pBar != null)
							pBar.setVisibility(View.GONE);
					}
				});
			}
			return data;
		}

		protected synchronized void onPostExecute(String result) {

			if(!performRegister) {			
			   if (Server.isGPRSSettingsImproper()) {				
				if (pBar != null)
					pBar.setVisibility(View.GONE);
				final String msg = ctx.getString(R.string.gprs_settings_error_message);
				showMsg(msg);
			}			
			else if(Server.isServerDown()) {
				if (pBar != null)
					pBar.setVisibility(View.GONE);
				final String msg = ctx.getString(R.string.server_down_error_message);
				showMsg(msg);
			}			
			else if(data.equalsIgnoreCase("n")) {
				if (pBar != null)
					pBar.setVisibility(View.GONE);
				showMsg("Invalid userid/password");	
			}
			else if (!isValidDeviceType(data)) {
				if (pBar != null)
					pBar.setVisibility(View.GONE);
				String msg = ctx.getString(R.string.found_tablet);
				showMsg(msg);
			} else {
				if (!isPaymentNotified1) {
					PreferencesManager
							.createBooleanPreference(
									hasPaymentNotifiedToInvestarServer,
									true);
					count = 5;
				}
				UserInfo.setAppExit(false);
				/* Value for set user addons from server */
				int ao;
				String[] arr = data.split(":");
				String aoStr = null;
				aoStr = arr[0];
				// An empty first field or "p" counts as a server issue and shows the longer
				// apology message.
				if (aoStr != null && aoStr.length() > 0
						&& !aoStr.equalsIgnoreCase("p")) {

					ao = Integer.parseInt(aoStr);
					if (ao == 0)
						ao = 1;
					AddonManager.setUserAddons(ao);
					manipulatePaymentViaInvestar(Integer.parseInt(arr[0]));   
					PreferencesManager.createPreference("userid", userid);
					PreferencesManager.createPreference("pwd", plainPasswd);
					plainPasswd = null;
					ListViewAdapter.setDefault();
					PreferencesManager.createPreference("currentProductId", "");  									
					if ((getCurrentItem().length() > 0)
							&& (!isRegistered() || !isPaymentNotified1)) {
						PreferencesManager
								.createBooleanPreference(
										hasPaymentNotifiedToInvestarServer,
										true);
						PreferencesManager
								.createBooleanPreference(isReg, true);
					}
					if (pBar != null)
						pBar.setVisibility(View.GONE);
					Toast.makeText(DallaTra.ctx,
							"You have logged in successfully",
							Toast.LENGTH_SHORT).show();
					PreferencesManager.createBooleanPreference(isReg, true);

					if ((AddonManager.getUserAddon() != 0) && !PreferencesManager.getBooleanPreferenceData(UserInfo.getFirstFavSync())) {
						favsyncDialog();
					}
					else {

                 			DisplayMetrics displaymetrics = new DisplayMetrics();
						DallaTra.this.getWindowManager()
								.getDefaultDisplay()
								.getMetrics(displaymetrics);
						final int height = displaymetrics.heightPixels;
						final int width = displaymetrics.widthPixels;
						final boolean isPortrait = (width <= height) ? true
								: false;
						startMainActivity(isPortrait);
					}
				}
				else {
					if (pBar != null)
						pBar.setVisibility(View.GONE);	
					String message = "It seems that Investar has encountered a server issue.\n\nPlease try again after sometime.\n\nWe apologize for the inconvenience.\n\nFor assistance, please contact us:\nEmail: support@company.example\nMobile: +91-90000-00000";										
					
					showMsg(message);
				}
			}
			}
			else {				
				
				   if (Server.isGPRSSettingsImproper()) {				
				if (pBar != null)
					pBar.setVisibility(View.GONE);
				final String msg = ctx.getString(R.string.gprs_settings_error_message);
				showMsg(msg);
			}			
			else if(Server.isServerDown()) {
				if (pBar != null)
					pBar.setVisibility(View.GONE);
				final String msg = ctx.getString(R.string.server_down_error_message);
				showMsg(msg);
			}		
				else if(data.equalsIgnoreCase("a")){

					if (pBar != null)
						pBar.setVisibility(View.GONE);					
					String message="Either Userid, Email or mobile already exists. Please provide alternate details and try again.";
					showMsg(message);
					}
					else if(data.equalsIgnoreCase("n") || data.length() == 0){
						
						if (pBar != null)
							pBar.setVisibility(View.GONE);
						String message="Investar Server has encountered an issue. Please try again after sometime.";
						showMsg(message);
						}
					else {						
					String[] arr = null;
					String user_Msg="You have registered successfully!! " +
							"\n\n" +
							"If you are a paid user, you need to login once to get the full feature.";
					
					if (data.indexOf(":") > -1) {
						arr = data.split(":");
						String trialCode = arr[1];
						// A numeric field 1 sets the addons and seeds the product list; a "y" or
						// "n" code leaves the trial preference untouched in this task.
						if (!trialCode.equalsIgnoreCase("y") && !trialCode.equalsIgnoreCase("n")) {
							AddonManager.setUserAddons(Integer.parseInt(arr[1]));
							manipulatePaymentViaInvestar(Integer.parseInt(arr[1]));
						}
					}
					if (pBar != null)
						pBar.setVisibility(View.GONE);					
					txtView.setText(Html
							.fromHtml("<b>You are already an Investar user. Please login</b>"));
					
					showMsg(user_Msg);	
					count=5;
					ll.removeView(txtCPwd);
					ll.removeView(txtMobile);
					ll.removeView(txtEmail);
					txtCPwd=null;	
					emailId=null;
					regBtn.setText("Login");		
					PreferencesManager.createBooleanPreference(isReg, true);							
					PreferencesManager.createPreference("userid", userid);																	
					PreferencesManager.createPreference("pwd", cPasswd);
					if((!isPaymentNotified1) && getCurrentItem().length()>0)
					PreferencesManager.createBooleanPreference(hasPaymentNotifiedToInvestarServer, true);
					
					PreferencesManager.createPreference("currentProductId", "");																							
					final String strTitle = ctx.getString(R.string.notificationtitle);					    
		            final String strText = ctx.getString(R.string.notificationtext);
		            // CustomNotification is used from API 11 (Honeycomb) upward, and Notification
		            // on older devices.
		            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		            	Investar.CustomNotification(ctx,strTitle,strText);	               		            	
		               }
		            else  {
		            	Investar.Notification(ctx,strTitle,strText);	            		  
		               }
					}
			}
		}
	}
}
