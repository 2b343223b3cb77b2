/*
 * Screen for searching and adding scrips to the current group. Typing sends only the first
 * startSearchCharLimit characters to searchScrip, which serves a cached response from
 * searchCompanyMap or starts GetServerData. onSearchResult then filters that response by the full
 * typed text into the parallel scripVector and companyVector, which MyBaseAdapter renders. A list
 * tap or the add button sends an add request instead. GetServerData.onPostExecute uses
 * UserInfo.isAddedByUser, set before each request, to route the reply to addScripByUserEntry or
 * onSearchResult. Almost all state is static, so it outlives each activity instance until goBack
 * or a new search clears it.
 */
package org.DallaTra.androidapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AddScripActivity extends Activity {
	/**
	 * scripVector and companyVector are parallel: index i of each describes the same row, every
	 * method that clears or fills one does the same to the other, and MyBaseAdapter reads both at
	 * one position.
	 */
	private static Vector scripVector = new Vector();
	private static Vector companyVector = new Vector();
	/**
	 * Raw server replies keyed by prefix plus asset letter; for example "A" searched under Futures
	 * is stored as "Af", so each asset keeps its own entry. Nothing here ever removes entries.
	 */
	private static HashMap searchCompanyMap = new HashMap();

	private static ListView scripList;
	private static Context ctx;
	private static Button addScripBtn;
	private static EditText eText;
	private static ProgressBar pBar;
	private static ImageView searchImg;
	private static ImageView infoImg;
	private static ImageView addScripBackImg;
	private static TextView tvLabel;
	private static MyBaseAdapter adapter;
	private static String myLog = "log";
	/**
	 * True once a result list has been shown; while set, the add button refuses typed entry and
	 * asks for a pick from the list. A list tap or goBack clears it.
	 */
	private static boolean isScripSearched = false;
	/**
	 * Set by getFinalScrips when every comma-separated entry is already held; the add button reads
	 * it once and resets it.
	 */
	private static boolean isScripExists = false;
	/**
	 * Current candidate text: the typed entry, a comma-joined list or a tapped row.
	 * addScripByUserEntry later checks it for a comma to choose single or multi add.
	 */
	private static String scrip = "";
	private static boolean isAlertVisible = false;
	private static String scripCode = "";
	/**
	 * Only this many leading characters go to the server; with 1, typing "REL" requests "R" and
	 * the rest is filtered locally.
	 */
	private static int startSearchCharLimit = 1;
	private RadioButton rdobtnStocks;
	private RadioButton rdobtnFutures;
	private RadioButton rdobtnOptions;
	private boolean isActive = true;
	/**
	 * Keeps the invalid-code alert and the not-found toast from repeating; a search that finds a
	 * match resets it.
	 */
	private boolean isMsgDisp = false;

	/**
	 * Runs when the asset changes: empties the list, then searches the current prefix again,
	 * because cache keys and servlets differ per asset.
	 */
	private void clearScripForAsset() {
		scripVector.removeAllElements();
		companyVector.removeAllElements();

		adapter.notifyDataSetChanged();

		String inputStr = eText.getText().toString();
		// A length greater than limit minus one means at least limit characters, so substring
		// cannot overrun.
		if (inputStr.toString().trim().length() > startSearchCharLimit - 1) {
			String scrip = inputStr.toString().trim().substring(0, startSearchCharLimit);
			searchScrip(scrip);
		}
	}

	/**
	 * Falls back to the options button when neither of the others is checked, so it never returns
	 * null even if nothing is checked.
	 */
	private RadioButton getCheckedRadioButton() {
		return rdobtnStocks.isChecked() ? rdobtnStocks : rdobtnFutures.isChecked() ? rdobtnFutures : rdobtnOptions;
	}

	public static Vector getCompanyVector() {
		return companyVector;
	}

	/**
	 * Drops entries already held by DataManager.getScrips(). For example, with "B" held, "A,B,C"
	 * builds "A,C," and trimming gives "A,C". If every entry is held, scrip ends empty and
	 * isScripExists is set. The match is exact, so case must agree.
	 */
	public static void getFinalScrips() {
		Vector v = DataManager.getScrips();
		String strArr[] = scrip.split(",");

		scrip = "";
		for (int i = 0; i < strArr.length; i++) {
			if (v.indexOf(strArr[i]) == -1) {
				scrip = scrip + strArr[i] + ",";
			}
		}

		// A comma remains only if at least one entry was kept, and each kept entry carries one
		// trailing comma.
		int idx = scrip.indexOf(",");
		if (idx > -1) {
			scrip = scrip.substring(0, scrip.length() - 1);// for last ","
		}

		if (scrip.length() == 0) {
			isScripExists = true;
		}
	}

	/**
	 * The group table value is a comma-separated scrip list, compared case-insensitively. A list
	 * with no comma must equal the scrip as a whole. An unknown group shows a toast and returns
	 * false. The local flag shadows the static one.
	 */
	public static boolean isScripAlreadyExist(String scrip, String group) {
		boolean isScripExists = false;
		Object obj = UserInfo.getGroupTable().get(group);
		if (obj != null) {
			String scripList = obj.toString();
			if (scripList == null)
				scripList = "";
			int idx = scripList.indexOf(",");
			if (idx > -1) {

				String str[] = scripList.split(",");
				for (int i = 0; i < str.length; i++) {
					if (scrip.equalsIgnoreCase(str[i])) {
						return true;
					}
				}
			} else if (scripList.indexOf(scrip) > -1 && scripList.equalsIgnoreCase(scrip)) {
				isScripExists = true;
			}
		} else {
			Toast.makeText(ctx, "Cannot add to scrips to this group..", Toast.LENGTH_LONG).show();
		}
		return isScripExists;
	}

	/**
	 * Rebuilds the list from a raw reply, matching against the whole field text, not the prefix
	 * that was sent.
	 */
	private void onSearchResult(String scrip, String data) {
		Editable txt = eText.getText();
		String currentText = "";

		if (txt != null) {
			currentText = txt.toString();
		}
		if (scripVector != null) {
			scripVector.removeAllElements();
		}

		if (companyVector != null) {
			companyVector.removeAllElements();
		}

		// The text may have shrunk below the limit while the request ran; the list is then left
		// empty.
		if (currentText.trim().length() < startSearchCharLimit) {
			pBar.setVisibility(View.GONE);
			isScripSearched = true;
			adapter.notifyDataSetChanged();
		} else {
			String asset = getCheckedRadioButton().getText().toString();
			if (asset != null) {
				if (asset.equalsIgnoreCase("stocks")) {
					// Stocks reply: last character dropped, then ':'-separated "SCRIP,Company"
					// pairs. For example, "ABC,Abc Ltd:ABD,Abd Co:" with text "abc" keeps only
					// ABC, matching on scrip or company prefix. Pairs without a comma are skipped.
					String s = data.substring(0, data.length() - 1);
					StringTokenizer st = new StringTokenizer(s, ":");

					while (st.hasMoreElements()) {
						String str = st.nextElement().toString();
						int idx = str.indexOf(",");
						if (idx > -1) {
							String scrp = str.substring(0, idx);
							String cmpny = str.substring(idx + 1);

							if (scrp.toLowerCase().startsWith(currentText.toLowerCase())
									|| cmpny.toLowerCase().startsWith(currentText.toLowerCase())) {
								scripVector.add(scrp);
								companyVector.add(cmpny);
								isMsgDisp = false;
							}
						}
					}
				} else {
					// Other assets: a JSON object whose values are scrip names, so the company
					// column repeats the name. A parse failure leaves the list empty, and the
					// not-found toast below then shows.
					try {
						JSONObject jsonObj = new JSONObject(data);
						Iterator<String> it = jsonObj.keys();
						while (it.hasNext()) {
							String key = it.next();
							String scrp = (String) jsonObj.get(key);
							if (scrp.toLowerCase().startsWith(currentText.toLowerCase())) {
								scripVector.add(scrp);
								companyVector.add(scrp);
								isMsgDisp = false;
							}
						}
						DataManager.mergeSort_srt(scripVector, 0, scripVector.size() - 1, "foVector");
					} catch (Exception e) {
					}
				}
			}

			// Shown once until a later search matches.
			if (scripVector.isEmpty() && !isMsgDisp) {
				isMsgDisp = true;
				Toast.makeText(ctx, "Scrip Not Found..", Toast.LENGTH_LONG).show();
			}
			pBar.setVisibility(View.GONE);
			isScripSearched = true;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves the screen only when getIsHelp is true; otherwise it flips the helper view.
		if (!AndroidHelper.getIsHelp()) {
			AndroidHelper.flip();
		} else {
			goBack();
		}
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.add_scrip);
		ctx = this;
		isActive = true;

		eText = (EditText) findViewById(R.id.addscriptxt);
		eText.setHint("Enter scrip name");
		eText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable arg0) {

			}

			public void beforeTextChanged(CharSequence s, int start, int before, int after) {

			}

			// Every keystroke searches the prefix; the cache then turns further typing into local
			// refiltering without a new request.
			public void onTextChanged(CharSequence s, int start, int before, int after) {
				if (s.toString().trim().length() > startSearchCharLimit - 1) {
					String scrip = s.toString().trim().substring(0, startSearchCharLimit);
					searchScrip(scrip);
				} else {
					scripVector.removeAllElements();
					companyVector.removeAllElements();
					adapter.notifyDataSetChanged();
				}
			}
		});

		searchImg = (ImageView) findViewById(R.id.searchscripimg);
		searchImg.setOnTouchListener(new SearchImgTouchListener(this));

		infoImg = (ImageView) findViewById(R.id.addscripinfo);
		infoImg.setOnTouchListener(new InfoImgTouchListener());

		addScripBackImg = (ImageView) findViewById(R.id.addscripback);
		addScripBackImg.setOnTouchListener(new BackImgTouchListener(this));

		tvLabel = (TextView) findViewById(R.id.lblgrpnm);
		tvLabel.setText(UserInfo.getCurrentGroup());

		addScripBtn = (Button) findViewById(R.id.addscripbtn);
		addScripBtn.setOnTouchListener(new AddScripTouchListener(this));

		scripList = (ListView) findViewById(R.id.scriplistview);
		adapter = new MyBaseAdapter();
		scripList.setOnItemClickListener(new ListItemListener(this));
		scripList.setAdapter(adapter);

		pBar = (ProgressBar) findViewById(R.id.progressadd);
		pBar.setVisibility(View.GONE);

		rdobtnStocks = (RadioButton) findViewById(R.id.rdobtnStocksAsset);
		rdobtnFutures = (RadioButton) findViewById(R.id.rdobtnFuturesAsset);
		rdobtnOptions = (RadioButton) findViewById(R.id.rdobtnOptionsAsset);
		rdobtnStocks.setEnabled(false);
		rdobtnFutures.setEnabled(false);
		rdobtnOptions.setEnabled(false);

		if (AddonManager.isFreeVersion()) {
			rdobtnStocks.setEnabled(true);
			rdobtnFutures.setEnabled(true);
			rdobtnOptions.setEnabled(true);
			rdobtnStocks.setChecked(true);
			rdobtnFutures.setChecked(false);
			rdobtnOptions.setChecked(false);
		} else {
			if (AddonManager.is5minStock() || AddonManager.is1minStock()) {
				rdobtnStocks.setEnabled(true);
				rdobtnStocks.setChecked(true);
				rdobtnFutures.setChecked(false);
				rdobtnOptions.setChecked(false);
			}

			if (AddonManager.is5minFO() || AddonManager.is1minFO()) {
				rdobtnFutures.setEnabled(true);
				rdobtnOptions.setEnabled(true);
				if (AddonManager.isFOOnly()) {
					rdobtnFutures.setChecked(true);
					rdobtnStocks.setChecked(false);
					rdobtnOptions.setChecked(false);
				}
			}
		}

		// Each radio click unchecks the other two itself, keeping one checked, then reloads the
		// list for the new asset.
		rdobtnStocks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rdobtnFutures.setChecked(false);
				rdobtnOptions.setChecked(false);
				clearScripForAsset();
			}
		});

		rdobtnFutures.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rdobtnStocks.setChecked(false);
				rdobtnOptions.setChecked(false);
				clearScripForAsset();
			}
		});

		rdobtnOptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rdobtnStocks.setChecked(false);
				rdobtnFutures.setChecked(false);
				clearScripForAsset();
			}
		});

		Window window = getWindow();
		if (window != null) {
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// isActive gates showMsg and the caching and display of search results, so replies
		// arriving while paused or stopped are dropped.
		isActive = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		isActive = false;
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		isActive = true;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstance) {
		super.onSaveInstanceState(savedInstance);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		isActive = false;
	}

	/**
	 * Rejects special characters and commas. Stocks query WidgetRegistrationServlet; futures and
	 * options query SearchFOServlet with type fo or op. The cache key gets suffix s, f or o. A
	 * cache hit calls onSearchResult synchronously. A miss tags the task with the key so
	 * onPostExecute caches under it. Clearing isAddedByUser first routes the reply to the search
	 * path.
	 */
	public void searchScrip(String scrip) {

		if (isContainsSpecialChars(scrip) || scrip.indexOf(",") > -1) {
			if (!isMsgDisp) {
				isMsgDisp = true;
				String msg = getString(R.string.invalid_scrip_code);
				showMsg(msg);
				// Emptying the field fires onTextChanged with empty text, which also clears the
				// list.
				eText.setText("");
			}
		} else {
			UserInfo.setIsAddedByUser(false);
			pBar.setVisibility(View.VISIBLE);
			GetServerData g = new GetServerData();
			String url = "";
			String asset = getCheckedRadioButton().getText().toString();
			if (asset.equalsIgnoreCase("stocks")) {
				url = "http://" + UserInfo.getIP() + ":" + UserInfo.getPort() + "/" + UserInfo.getProjectName()
						+ "/WidgetRegistrationServlet?" + "scr=" + scrip + "&src=" + UserInfo.getSource();
				scripCode = scrip + "s";
			} else {
				String type = "";

				if (asset.equalsIgnoreCase("futures"))
					type = "fo";
				else
					type = "op";
				url = "http://" + UserInfo.getIP() + ":" + UserInfo.getPort() + "/" + UserInfo.getProjectName()
						+ "/SearchFOServlet?" + "scrip=" + scrip + "&src=a" + "&type=" + type;

				scripCode = scrip + (asset.equalsIgnoreCase("futures") ? "f" : "o");
			}

			if (searchCompanyMap.containsKey(scripCode)) {
				onSearchResult(scrip, (String) searchCompanyMap.get(scripCode));
			} else {
				g.currScrip = scripCode;
				g.execute(url);
			}

		}
	}

	/**
	 * A reply starting with "[E]" is an error. For a single scrip the whole reply is cached. For a
	 * list, the reply holds '$'-separated records and the last is a shared trailer. For
	 * "A!x$B!y$T", A and B are added, with "A!x$T" and "B!y$T" cached. The extra "$" adds no
	 * token, since StringTokenizer skips empty ones.
	 */
	public void addScripByUserEntry(String addedScripData) {
		if (addedScripData.indexOf("[E]") == 0) {
			String msg = getString(R.string.invalid_scrip_use_search);
			showMsg(msg);
			eText.setText("");
		} else {
			Section2View.getChartView().enableBitmap();
			ChartView.setIsPaint(true);

			if (scrip.indexOf(",") == -1) {
				UserInfo.addScrip(scrip, UserInfo.getCurrentGroup());
				DataManager.addToCache(addedScripData);
			} else {
				StringTokenizer st = new StringTokenizer(addedScripData + "$", "$");
				String scripArr[] = new String[st.countTokens()];
				int x = 0;
				while (st.hasMoreElements()) {
					scripArr[x++] = st.nextElement().toString();
				}
				int len = scripArr.length;
				for (int i = 0; i < len - 1; i++) {
					UserInfo.addScrip(scripArr[i].split("!")[0], UserInfo.getCurrentGroup());
					DataManager.addToCache(scripArr[i] + "$" + scripArr[len - 1]);
				}
			}
			UserInfo.setIsAddedByUser(true);
			UserInfo.setIsAdd(true);
			goBack();
			eText.setText("");
		}
	}

	/**
	 * Clears any shown results, dismisses the help window when getIsHelp is false, then starts
	 * Investar and finishes this activity.
	 */
	public void goBack() {
		isActive = false;
		if (isScripSearched) {
			if (scripVector != null) {
				scripVector.removeAllElements();
				companyVector.removeAllElements();
				adapter.notifyDataSetChanged();
				isScripSearched = false;
			}
		}

		if (!AndroidHelper.getIsHelp()) {
			AndroidHelper.dismissWindow();
		}

		if (Section2View.getActiveFeature1() == 2) {
			Section2View.setactiveFeature1(2);
		}
		Intent myIntent = new Intent(ctx, Investar.class);
		startActivity(myIntent);
		finish();
	}

	/**
	 * The 50 ms delay lets the current touch finish before the keyboard is hidden for eText.
	 */
	public void hideText(final TextView tv) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(eText.getWindowToken(), 0);
			}
		}, 50);
	}

	/**
	 * In the non-stock class, ",-." is a range from ',' to '.', which covers comma, hyphen and
	 * period. Stocks allow only letters, digits and comma. Commas pass here and are checked
	 * separately where they are not allowed.
	 */
	public boolean isContainsSpecialChars(String scrip) {
		String pattStr;

		if (getCheckedRadioButton().getText().toString().equalsIgnoreCase("Stocks")) {
			pattStr = "[^a-zA-Z0-9,]";
		} else {
			pattStr = "[^a-zA-Z0-9,-.]";
		}

		Pattern pattern = Pattern.compile(pattStr);
		Matcher matcher = pattern.matcher(scrip);
		return matcher.find();
	}

	/**
	 * Does nothing while inactive. OK clears GPRS or server-down flags, and if either was set, it
	 * also requests app exit.
	 */
	public void showMsg(String msg) {
		if (isActive) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setMessage(msg);

			alertbox.setCancelable(false).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {

					isAlertVisible = false;
					if (Server.isGPRSSettingsImproper() || Server.isServerDown()) {
						if (Server.isGPRSSettingsImproper()) {
							Server.setGPRSSettings(false);
						}

						if (Server.isServerDown()) {
							Server.setServerDown(false);
						}
						DallaTra.setIsRegistrationActivity(false);
						Section2View.getChartView().enableBitmap();
						UserInfo.setAppExit(true);
					}
				}
			});
			alertbox.show();
		}
	}

	/**
	 * Handles add on touch release. A comma list is first filtered by getFinalScrips, then cut to
	 * remaining capacity: with max 10 and 8 held, "A,B,C" becomes "A,B". With no capacity left,
	 * scrip becomes empty and is rejected as an invalid code.
	 */
	private class AddScripTouchListener implements View.OnTouchListener {
		AddScripTouchListener(Context c) {
			// Each listener constructor overwrites the shared static ctx with the activity.
			ctx = c;
		}

		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				scrip = eText.getText().toString().trim().toUpperCase();

				if (scrip.indexOf(",") > -1) {
					getFinalScrips();

					if (scrip.indexOf(",") > -1) {
						String[] arr = scrip.split(",");
						int allowedScripsCnt = AddonManager.getMaxAllowedScrips()
								- DataManager.getScrips().size();

						if (arr.length < allowedScripsCnt)
							allowedScripsCnt = arr.length;

						scrip = "";
						for (int i = 0; i < allowedScripsCnt; i++) {
							scrip = scrip + arr[i] + ",";
						}
						// nothing to trim when no more scrips are allowed
						if (scrip.length() > 0) {
							scrip = scrip.substring(0, scrip.length() - 1);
						}
					}
				}

				if (isScripExists) {
					showMsg("Scrips already exists.");
					isScripExists = false;
				} else {
					if (isContainsSpecialChars(scrip) || scrip.length() == 0) {
						String msg = getString(R.string.invalid_scrip_code);
						showMsg(msg);
						eText.setText("");
					} else {
						if (isScripAlreadyExist(scrip, UserInfo.getCurrentGroup())) {
							showMsg("Scrip " + scrip + " already exists.");
						} else if (UserInfo.getGroupTable().get(UserInfo.getCurrentGroup()) != null) {
							if (isScripSearched) {
								String msg = getString(R.string.add_from_list);
								showMsg(msg);
							} else {
								// Counts the raw field text, including spaces and commas; two
								// characters or fewer ask the user to search instead.
								if (eText.length() > 2) {
									hideText(eText);
									pBar.setVisibility(View.VISIBLE);
									UserInfo.setIsAddedByUser(true);
									GetServerData g = new GetServerData();
									String group = SHA1.urlencode(UserInfo.getCurrentGroup());
									String src = "";

									// The servlet choice checks 1-minute access for
									// UserInfo.getCurrScrip(), the current chart scrip, not the
									// one being added.
									if (!AddonManager.isFreeVersion()
											&& !AddonManager.is1min(UserInfo.isFO(UserInfo.getCurrScrip()))) {
										src = "WidgetServlet";
									} else {
										src = "DataUpdateServlet";
									}

									String source = "a";
									if (AddonManager.getUserAddon() > 0) {
										source = "ap";
									}

									String url = "http://" + UserInfo.getIP() + ":" + UserInfo.getPort() + "/"
											+ UserInfo.getProjectName() + "/" + src + "?ao=&scr=" + scrip + "&grp="
											+ group + "&" + "uid=" + PreferencesManager.getPreferenceData("userid")
											+ "&addon=" + AddonManager.getUserAddon() + "&a=a&src=" + source;
									g.execute(url);
								} else {
									String msg = getString(R.string.invalid_scrip_use_search);
									showMsg(msg);
								}
							}
						}
					}
				}
			}
			// Returning true consumes every touch event, so only ACTION_UP triggers the action.
			return true;
		}
	}

	private class BackImgTouchListener implements View.OnTouchListener {
		public BackImgTouchListener(Context ctx1) {
			ctx = ctx1;
		}

		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				goBack();
			}
			return true;
		}
	}

	/**
	 * Fetches one URL off the main thread. An exception leaves data empty, which the search path
	 * reports as not found. Replies shorter than 2 characters count as not found. Search results
	 * are cached and shown only while active.
	 */
	private class GetServerData extends AsyncTask<String, String, String> {
		String data = "";
		String currScrip;

		@Override
		protected String doInBackground(String... urls) {
			try {
				Server s = new Server();
				s.setUrl(urls[0]);
				data = s.executeHttpGet();
			} catch (Exception e) {
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			if (UserInfo.isAddedByUser()) {
				if (Server.isGPRSSettingsImproper()) {
					String msg = ctx.getString(R.string.gprs_settings_error_message);
					showMsg(msg);
				} else if (Server.isServerDown()) {
					String msg = ctx.getString(R.string.server_down_error_message);
					showMsg(msg);
				} else {
					addScripByUserEntry(data);
				}
				hideText(eText);
			} else {
				if (Server.isGPRSSettingsImproper()) {
					String msg = ctx.getString(R.string.gprs_settings_error_message);
					showMsg(msg);
				} else if (Server.isServerDown()) {
					String msg = ctx.getString(R.string.server_down_error_message);
					showMsg(msg);
				} else if (data.length() < 2) {
					String msg = getString(R.string.scrip_not_found);
					showMsg(msg);

					eText.setText("");
				} else {
					if (isActive) {
						if (!searchCompanyMap.containsKey(currScrip)) {
							searchCompanyMap.put(currScrip, data);
						}
						onSearchResult(currScrip, data);
					}
				}
			}

			pBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the help header, text and animation only when getIsHelp is true, but flips the helper
	 * on every release.
	 */
	private class InfoImgTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (AndroidHelper.getIsHelp()) {
					AndroidHelper.setHeaderText(UserInfo.getAddScripHeaderText());
					AndroidHelper.setInfoText(UserInfo.getAddScripHelpText());
					AndroidHelper.setContext(ctx);
					AndroidHelper.config();

					Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.grow_from_topright_to_bottomleft);
					animation.setDuration(500);
					AndroidHelper.getMainLayout().startAnimation(animation);
				}
				AndroidHelper.flip();
			}
			return true;
		}
	}

	/**
	 * Adds the tapped row: checks that the group exists, uppercases the scrip and sends the add
	 * request. The servlet depends on the free version or the scrip's 1-minute requirement. The
	 * list is cleared at once, before the reply arrives.
	 */
	public class ListItemListener implements AdapterView.OnItemClickListener {
		/**
		 * This ctx shadows the outer static ctx and is null when the no-argument constructor is
		 * used.
		 */
		Context ctx;

		public ListItemListener() {

		}

		ListItemListener(Context c) {
			ctx = c;
		}

		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			HashMap groupInfo = UserInfo.getGroupTable();

			if (groupInfo != null) {
				Object obj = groupInfo.get(UserInfo.getCurrentGroup());
				if (obj == null) {
					Toast.makeText(ctx, "You cannot add scrip to this group", Toast.LENGTH_LONG).show();
					return;
				}
			}

			scrip = scripVector.elementAt(position).toString().toUpperCase();
			// Clearing the flag makes goBack skip its list clearing after the add completes.
			isScripSearched = false;
			if (isContainsSpecialChars(scrip)) {
				String msg = getString(R.string.invalid_scrip_code);
				showMsg(msg);
			} else {
				if (isScripAlreadyExist(scrip, UserInfo.getCurrentGroup())) {
					showMsg("Scrip " + scrip + " already exists");
				} else {
					pBar.setVisibility(View.VISIBLE);
					UserInfo.setIsAddedByUser(true);
					GetServerData g = new GetServerData();
					String group = SHA1.urlencode(UserInfo.getCurrentGroup());
					String src = "";

					if (AddonManager.isFreeVersion() || UserInfo.isReqFor1min(scrip)) {
						src = "DataUpdateServlet";
					} else {
						src = "WidgetServlet";
					}

					String url = "http://" + UserInfo.getIP() + ":" + UserInfo.getPort() + "/"
							+ UserInfo.getProjectName() + "/" + src + "?ao=&scr=" + scrip + "&grp=" + group + "&"
							+ "uid=" + PreferencesManager.getPreferenceData("userid") + "&addon="
							+ AddonManager.getUserAddon() + "&a=a&src=a";

					g.execute(url);
					scripVector.removeAllElements();
					companyVector.removeAllElements();
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Needs at least 2 characters and no comma, then sends the full trimmed text to searchScrip,
	 * so the cache key covers the full text, not one character.
	 */
	private class SearchImgTouchListener implements View.OnTouchListener {
		public SearchImgTouchListener(Context ctx1) {
			ctx = ctx1;
		}

		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Editable et = eText.getText();

				if (et != null) {
					scrip = et.toString();
					if (scrip != null) {
						scrip = scrip.trim();
					}

					if (scrip != null) {
						if (isContainsSpecialChars(scrip) || scrip.indexOf(",") > -1) {
							String msg = getString(R.string.invalid_scrip_code);
							showMsg(msg);
							eText.setText("");
						} else {
							if (scrip.length() < 2) {
								String msg = getString(R.string.minimum_scrip_length);
								showMsg(msg);
								eText.setText("");
							} else {
								hideText(eText);
								searchScrip(scrip);
							}
						}
					}
				}
			}
			return true;
		}
	}

	/**
	 * Caches a row's two text views in the row tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView textScrip;
		TextView textCompany;
	}

	/**
	 * getItem and getItemId both return the position; rows read the vectors directly.
	 */
	public class MyBaseAdapter extends BaseAdapter {

		public int getCount() {
			return scripVector.size();
		}

		public Object getItem(int arg0) {
			return arg0;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.two_rows, null);
				holder = new ViewHolder();

				holder.textScrip = (TextView) convertView.findViewById(R.id.scrip);
				holder.textCompany = (TextView) convertView.findViewById(R.id.company);

				holder.textScrip.setPadding(10, 0, 0, 0);
				holder.textCompany.setPadding(10, 0, 0, 0);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Odd rows get a banded gradient and even rows a flat one, so neighbouring rows
			// differ.
			if (position % 2 != 0) {
				convertView.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
						new int[] { 0xffe1e1e1, 0xffeeeeee, 0xffe1e1e1 }));
			} else {
				convertView.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
						new int[] { 0xffd8d8d8, 0xffd8d8d8, 0xffd8d8d8 }));
			}

			// Skips filling the texts when the vectors were emptied after the list asked for this
			// row.
			if (scripVector.size() > 0) {
				holder.textScrip.setText(scripVector.elementAt(position).toString());
				holder.textCompany.setText(companyVector.elementAt(position).toString());
			}

			return convertView;
		}
	}
}
