/*
 * Screen where the user asks for a call back by entering a mobile number and an email address.
 * onCreate fills the mobile field from the launching intent's "mobileNo" extra and offers the
 * device's Google account names as email choices. Tapping the button checks both values with
 * isValidData. If they pass, CallMeRequest posts the user id, mobile number, email and the
 * intent's "source" extra to the server. Replies and validation errors appear through showMsg,
 * whose Ok button reads the static isValid flag to decide between opening Investar and just
 * closing.
 */
package org.DallaTra.androidapp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CallBack extends Activity {
	private EditText mobileText;
	private EditText emailText;
	private Spinner email;
	private String[] emailIds;
	private Button callMe;
	private String mobileNo;
	/**
	 * Static and shared between validation and the dialog's Ok handler; it stays true after a
	 * valid submission so Ok on the reply moves on.
	 */
	private static boolean isValid = false;
	private Context ctx;
	private String source;
	private ProgressBar pBar = null;
	public boolean isValidData(String mob, String emailId) {
		boolean valid = false;
		try {
			Pattern pattern = Pattern
					.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

			Matcher matcher = pattern.matcher(emailId);
			boolean check = matcher.matches();
			isValid = false;

			if (mob.length() == 0) {
				showMsg("Please enter valid Mobile number");
			} else if (mob.length() != 11 && mob.length() >= 10) {

				if (emailId.length() == 0) {
					showMsg("Please enter valid Email-Id");
				} else if (emailId.length() == 0 || check) {
					isValid = true;
				} else {
					showMsg("Invalid Email-Id.  Please enter valid Email");
					emailText.setText(null);
				}
			} else {
				showMsg("Please enter 10 digit mobile number");
				mobileText.setText(null);

			}
			// Any exception skips this assignment, so valid stays false and the submission is
			// refused without a message.
			valid = isValid;
		} catch (Exception e) {
			
			e.printStackTrace();
		}

		return valid;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_back);
		ctx = this;
		/*
		 * Keep the soft keyboard hidden.
		 */
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		pBar = (ProgressBar) findViewById(R.id.call_me_progress);
		pBar.setVisibility(View.GONE);
		email = (Spinner) findViewById(R.id.email);
		callMe = (Button) findViewById(R.id.call_me);
		mobileText = (EditText) findViewById(R.id.mobile);
		mobileText.setInputType(InputType.TYPE_CLASS_NUMBER);
		InputFilter[] FilterArray = new InputFilter[1];
		// The mobile number is limited to 12 characters and the email to 32.
		FilterArray[0] = new InputFilter.LengthFilter(12);
		mobileText.setFilters(FilterArray);
		emailText = (EditText) findViewById(R.id.emailText);
		FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(32);
		emailText.setFilters(FilterArray);
		// The launching intent must carry extras. A null value or "n" leaves the mobile field
		// empty.
		mobileNo = getIntent().getExtras().getString("mobileNo");
		if(mobileNo == null || mobileNo.matches("n")){
			
		}else{
			mobileText.setText(mobileNo);	
		}
		source = getIntent().getExtras().getString("source");

		String possibleEmail = "";
		try {
			Account[] accounts = AccountManager.get(this)
					.getAccountsByType("com.google");
			for (Account account : accounts) {

				possibleEmail += account.name +"\n";

			}
		} catch (Exception ex) {
		}

		// split drops the trailing empty piece, so one account gives one entry and no accounts
		// give a single empty entry.
		emailIds = possibleEmail.split("\n");
		if (emailIds.length == 0) {
			email.setVisibility(View.GONE);
			emailText.setVisibility(View.VISIBLE);
		} else if (emailIds.length < 2) {
			email.setVisibility(View.GONE);
			emailText.setVisibility(View.VISIBLE);
			emailText.setText(emailIds[0]);
		} else {
		
			ArrayAdapter emailAdapter = new ArrayAdapter<String>(ctx,
					android.R.layout.simple_dropdown_item_1line, emailIds);
			email.setAdapter(emailAdapter);

		}
		callMe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				String userid=PreferencesManager.getPreferenceData("userid");
				String mob = mobileText.getText().toString();
				String emailId =null;
				// The visible control decides where the email comes from: the text field if it is
				// shown, otherwise the spinner's selection.
				if(emailText.getVisibility() == View.VISIBLE)
					emailId =emailText.getText().toString(); 
				else
					emailId= email.getSelectedItem().toString();
				// get the text box value
				isValid = isValidData(mob, emailId);
				if (isValid) {
					if (pBar != null) {
						pBar.setVisibility(View.VISIBLE);
						pBar.invalidate();
					}

					CallMeRequest req = new CallMeRequest();
					// Argument order matters, because doInBackground maps the arguments by index
					// to userId, mobile, emailId and mtype.
					req.execute(userid, mob, emailId,source);

				}

			}
		});

	}

	public void showMsg(String msg) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		// A dialog is shown only while the activity is not finishing, because it needs a live
		// window.
		if(!isFinishing()){
		alertbox.setMessage(msg);
		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			// Listener for the Ok button
			public void onClick(DialogInterface dialog, int arg1) {
				// When a connection or server-down error was flagged, Ok clears those flags, marks
				// the app for exit and closes the dialog.
				if(Server.isGPRSSettingsImproper() || Server.isServerDown()){
					if(Server.isGPRSSettingsImproper() || Server.isServerDown()){
						if(Server.isGPRSSettingsImproper())
							Server.setGPRSSettings(false);
						if(Server.isServerDown())
							Server.setServerDown(false);
						DallaTra.setIsRegistrationActivity(false);
						if (Section2View.getChartView() != null)
							Section2View.getChartView().enableBitmap();
						UserInfo.setAppExit(true);
						if(dialog != null)
							dialog.dismiss();
					}
				}
				// isValid is still true after a valid submission, so Ok on the server's reply
				// resets it and opens Investar.
				if (isValid) {
					isValid=false;
					Intent intent = new Intent(CallBack.this,Investar.class);
					startActivity(intent);
				} else {
					dialog.dismiss();
				}
			}
		});
		
		alertbox.show();
		}
	}

	private class CallMeRequest extends AsyncTask<String, String, String> {
		String data = "";

		@Override
		protected String doInBackground(String... args) {
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

			try {
				postParameters.add(new BasicNameValuePair("userId", args[0]));
				postParameters.add(new BasicNameValuePair("mobile", args[1]));
				postParameters.add(new BasicNameValuePair("emailId", args[2]));
				postParameters.add(new BasicNameValuePair("mtype", args[3]));
				data = CustomHttpClient
						.executeHttpPost(
								postParameters,
								"http://" + UserInfo.getIP() + ":" + UserInfo.getPort()
										+ "/" + UserInfo.getProjectName()
										+ "/CallBackServlet");

				

			} catch (Exception e) {


				// doInBackground runs off the UI thread, so the progress bar is hidden via
				// runOnUiThread, and data stays empty.
				runOnUiThread(new Runnable() {
					public void run() {
						if (pBar != null)
							pBar.setVisibility(View.GONE);
					}
				});


			}
			return data;
		}

		/**
		 * Connection and server-down flags take precedence over the reply, and a null or "n" reply
		 * means the request failed. Only "sent" shows the confirmation; any other reply just hides
		 * the progress bar.
		 */
		protected synchronized void onPostExecute(String result) {
			if(Server.isGPRSSettingsImproper()){
				if (pBar != null)
					pBar.setVisibility(View.GONE);
				String msg=ctx.getString(R.string.gprs_settings_error_message);
				showMsg(msg);
			}else if(Server.isServerDown()){
				if (pBar != null)
					pBar.setVisibility(View.GONE);
				String msg=ctx.getString(R.string.server_down_error_message);
				showMsg(msg);
			}else if (data == null || data.equalsIgnoreCase("n")) {
				if (pBar != null)
					pBar.setVisibility(View.GONE);
				showMsg("Your Call Back request has not been registered due to server issue. Please try again later.");
			} else {
				if (pBar != null)

					pBar.setVisibility(View.GONE);

				if (data.equalsIgnoreCase("sent") && data != null) {
					showMsg("Your Call Back Request has been registered with us.  Our customer executive will contact you within 24 hours.");
				}

			}

		}
	}
}
