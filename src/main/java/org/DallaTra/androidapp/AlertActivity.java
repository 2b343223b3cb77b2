/*
 * Lets the user add, list and delete scan alerts for one scrip (intent extra "scrip") or for every
 * scrip of a watchlist (extra "group", used when "scrip" is absent). The alert-type spinner picks
 * a pair of scans, the alert spinner one scan of that pair, and the time-frame spinner a frame.
 * addCriteria builds "scrip:scanId:tfId," strings and hands them to AlertManager, and showAlerts
 * reloads the list from AlertManager, filtered to this screen's scrips. A left swipe or the
 * long-press menu deletes one alert; the options menu deletes all. The static add-on flags and
 * flgStockFOExistence must be set before the screen opens, since they decide which frames are
 * offered and which group scrips get alerts.
 */
package org.DallaTra.androidapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Vector;

/**
 * "Set Alert" screen: scan alert criteria "scrip:scanId:tfId," for one scrip or for every scrip of a watchlist.
 */
public class AlertActivity extends Activity {

	/**
	 * Read in onCreate to decide whether the 1, 2 and 3 min frames are offered.
	 */
	public static boolean is1MinAddon = false;
	/**
	 * Per-asset 1-min flags, checked by addCriteria for each scrip of a group.
	 */
	public static boolean is1MinFOAddon = false;
	public static boolean is1MinStockAddon = false;
	
	//-1 unknown, 0 stocks only, 1 FO only, 2 both subscribed, 3 both but one subscription
	public static int flgStockFOExistence = -1;
	
	//same ids and names as the scans of UserInfo.configGroups
	public static Integer[] scansId = {138, 139, 50, 55, 65, 60, 77, 76, 90, 91, 92, 93, 72, 73, 112, 113, 80, 81};
	/**
	 * Must keep the same length and order as scansId: name i belongs to id i.
	 */
	private static String[] scansNameArr = {"Gainers", "Losers", "52-Week Highs", "52-Week Lows", "Volume Gainers", "Volume Losers",
			"Oversold Improving RSI", "Overbought Declining RSI", "Bullish 5/20 EMA Crossovers", "Bearish 5/20 EMA Crossovers",
			"Bullish 5/20 SMA Crossovers", "Bearish 5/20 SMA Crossovers", "Bullish MACD Crossovers", "Bearish MACD Crossovers",
			"Above Upper Bollinger Band", "Below Lower Bollinger Band", "Overbought Declining Stochastics", "Oversold Improving Stochastics"};
	//alert type i holds the scans 2i and 2i+1
	private static String[] alertTypes = {"Gainers/Losers", "52-Week Highs/Lows", "Volume Gainers/Losers", "RSI", "EMA", "SMA", "MACD",
			"Bollinger Band", "Stochastics"};
	/**
	 * Parallel to tfNames; id 0 is daily, and ids 2 to 4 are the short frames that need 1-min
	 * data.
	 */
	private static int[] tfIds = {0, 2, 3, 4, 5, 6, 7, 8, 9};
	private static String[] tfNames = {"Daily", "1 Min", "2 Min", "3 Min", "5 Min", "10 Min", "15 Min", "30 Min", "60 Min"};
	
	public static HashMap<Integer, String> scansNames = null;
	public static HashMap<Integer, String> timeFrameHashMap = null;
	
	/**
	 * Static so that dialogs and toasts built inside listeners can reach the activity; set again
	 * on each onCreate.
	 */
	private static Context ctx;
	private Spinner spAlertType, spAlert, spTimeFrame;
	private ListView lvAlerts;
	private ArrayAdapter<String> alertsAdapter;
	private Vector<String> alertVector = new Vector<String>();
	/**
	 * Time-frame ids in the order of the time-frame spinner, so a spinner position maps straight
	 * to its id.
	 */
	private Vector<Integer> offeredTf = new Vector<Integer>();
	private String scrip = null;
	private String group = null;
	private boolean isLeftSwipe = false;
	
	public static void configScansNames() {
		scansNames = new HashMap<Integer, String>();
		for (int i = 0; i < scansId.length; i++) {
			scansNames.put(scansId[i], scansNameArr[i]);
		}
		timeFrameHashMap = new HashMap<Integer, String>();
		for (int i = 0; i < tfIds.length; i++) {
			timeFrameHashMap.put(tfIds[i], tfNames[i]);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.set_alert);
		ctx = this;
		configScansNames();
		
		scrip = getIntent().getStringExtra("scrip");
		group = getIntent().getStringExtra("group");
		
		TextView tvTitle = (TextView) findViewById(R.id.tvsetalert);
		tvTitle.setText(scrip != null ? "Set Alert for " + scrip : "Set Alert for \"" + group + "\"");
		
		spAlertType = (Spinner) findViewById(R.id.spalerttype);
		spAlert = (Spinner) findViewById(R.id.spalert);
		spTimeFrame = (Spinner) findViewById(R.id.sptimeframe);
		
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, alertTypes);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spAlertType.setAdapter(typeAdapter);
		spAlertType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				setAlertOptions(pos);
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Fills the alert spinner before the first selection callback, so it is never empty.
		setAlertOptions(0);
		
		//1 to 3 min frames need 1-min data
		Vector<String> tfs = new Vector<String>();
		for (int i = 0; i < tfIds.length; i++) {
			// With no 1-min add-on the spinner offers Daily and 5 to 60 Min; ids 2, 3 and 4 are
			// skipped.
			if (is1MinAddon || tfIds[i] == 0 || tfIds[i] >= 5) {
				offeredTf.add(tfIds[i]);
				tfs.add(tfNames[i]);
			}
		}
		ArrayAdapter<String> tfAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tfs);
		tfAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTimeFrame.setAdapter(tfAdapter);
		
		Button btnAdd = (Button) findViewById(R.id.btnaddcriteria);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addCriteria();
			}
		});
		
		lvAlerts = (ListView) findViewById(R.id.lvalerts);
		alertsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, alertVector);
		lvAlerts.setAdapter(alertsAdapter);
		lvAlerts.setOnTouchListener(new View.OnTouchListener() {
			private int initialx = 0;
			
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isLeftSwipe = false;
					initialx = (int) event.getX();
				}
				// Moving more than 75 px left since the touch went down marks a swipe, e.g. down
				// at x 300 and a move to 200 gives -100.
				if (event.getAction() == MotionEvent.ACTION_MOVE && event.getX() - initialx < -75) {
					isLeftSwipe = true;
				}
				// Returning false lets the list still handle the touch, so the click that ends a
				// swipe reaches onItemClick.
				return false;
			}
		});
		lvAlerts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				if (isLeftSwipe) {
					isLeftSwipe = false;
					deleteCriteria(position);
				}
			}
		});
		lvAlerts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View row, final int position, long id) {
				CharSequence[] items = {"Delete Alert", "Enable/Disable Alert Sound"};
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle("Alert Actions");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							deleteCriteria(position);
						} else {
							//pref "alert_sound" true = mute
							boolean isMute = !PreferencesManager.getBooleanPreferenceData("alert_sound");
							PreferencesManager.createBooleanPreference("alert_sound", isMute);
							Toast.makeText(ctx, isMute ? "Alert sound disabled" : "Alert sound enabled", Toast.LENGTH_SHORT).show();
						}
					}
				});
				builder.create().show();
				return true;
			}
		});
		
		ImageView ivHelp = (ImageView) findViewById(R.id.ivalerthelp);
		ivHelp.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The help panel is filled only in help mode, but the animation and flip run
					// on every tap.
					if (AndroidHelper.getIsHelp()) {
						AndroidHelper.setHeaderText("Alert Help!");
						AndroidHelper.setInfoText(UserInfo.getAddAlertHelp());
						AndroidHelper.setContext(ctx);
						AndroidHelper.config();
					}
					Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.grow_from_topright_to_bottomleft);
					animation.setDuration(500);
					AndroidHelper.getMainLayout().startAnimation(animation);
					AndroidHelper.flip();
				}
				return true;
			}
		});
		
		showAlerts();
	}
	
	private void setAlertOptions(int type) {
		// Alert type i shows scans 2i and 2i+1, e.g. type 3 (RSI) offers names 6 and 7.
		String[] alerts = {scansNameArr[2 * type], scansNameArr[2 * type + 1]};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, alerts);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spAlert.setAdapter(adapter);
	}
	
	private Vector<String> getScrips() {
		Vector<String> v = new Vector<String>();
		if (scrip != null) {
			v.add(scrip);
		} else {
			// The group's value is a comma-separated scrip list; blank names and surrounding
			// spaces are dropped, and an unknown group gives an empty list, so nothing is added or
			// shown.
			Object list = UserInfo.getGroupTable().get(group);
			if (list != null) {
				for (String s : list.toString().split(",")) {
					if (s.trim().length() > 0) {
						v.add(s.trim());
					}
				}
			}
		}
		return v;
	}
	
	private void addCriteria() {
		// Type 3 (RSI) with the second alert gives index 7, scan 76; a 5 Min frame gives tf 5, so
		// scrip ABC yields "ABC:76:5,".
		int scanId = scansId[2 * spAlertType.getSelectedItemPosition() + spAlert.getSelectedItemPosition()];
		int tf = offeredTf.elementAt(spTimeFrame.getSelectedItemPosition());
		int added = 0;
		for (String s : getScrips()) {
			boolean isFO = AddonManager.isFO(s);
			// The filters apply to watchlists only; a single scrip always gets its alert unless
			// that alert already exists.
			if (group != null) {
				// Index names, and scrips that AlertManager.isValidFO rejects, are skipped.
				if (s.equalsIgnoreCase("sensex") || s.equalsIgnoreCase("bsemidcap") || s.equalsIgnoreCase("bse500") || !AlertManager.isValidFO(s)) {
					continue;
				}
				// With both assets on one subscription, a scrip is skipped when the tool scan
				// subscription for its own asset is missing.
				if (flgStockFOExistence == 3 && (isFO ? !AddonManager.isToolFOScanSubs() : !AddonManager.isToolStockScanSubs())) {
					continue;
				}
				// tf 1 to 4 are the 1 to 3 min frames, which need the 1-min add-on of the scrip's
				// asset.
				if (tf > 0 && tf < 5 && !(isFO ? is1MinFOAddon : is1MinStockAddon)) {
					continue;
				}
			}
			String alert = s + ":" + scanId + ":" + tf + ",";
			if (!AlertManager.isAlertExists(alert)) {
				AlertManager.addAlert(alert);
				added++;
			}
		}
		// added stays 0 both when every alert already existed and when the filters skipped every
		// scrip.
		if (added == 0) {
			Toast.makeText(ctx, "Alert already exists", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(ctx, "Alert added", Toast.LENGTH_SHORT).show();
		}
		showAlerts();
	}
	
	private void deleteCriteria(int position) {
		// Positions past the list are ignored; otherwise the shown text plus a trailing comma is
		// handed to deleteAlert.
		if (position < alertVector.size()) {
			AlertManager.deleteAlert(alertVector.elementAt(position) + ",");
			showAlerts();
		}
	}
	
	private void showAlerts() {
		Vector<String> scrips = getScrips();
		alertVector.clear();
		for (String alert : AlertManager.getAlerts()) {
			// AlertManager's entries start with the scrip followed by " : ", and only entries for
			// this screen's scrips are kept.
			if (scrips.contains(alert.substring(0, alert.indexOf(" : ")))) {
				alertVector.add(alert);
			}
		}
		alertsAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "Delete All");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(ctx);
			alertbox.setMessage("Do you want to delete all alert criteria?");
			alertbox.setNeutralButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int which) {
					AlertManager.removeAllAlerts();
					showAlerts();
				}
			});
			alertbox.setNegativeButton("No", null);
			alertbox.show();
		}
		return true;
	}
	
	public void goBack() {
		if (!AndroidHelper.getIsHelp()) {
			AndroidHelper.dismissWindow();
		}
		Intent myIntent = new Intent(ctx, Investar.class);
		startActivity(myIntent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Outside help mode, back flips the panel; in help mode it leaves for the home screen
		// through goBack.
		if (!AndroidHelper.getIsHelp()) {
			AndroidHelper.flip();
		} else {
			goBack();
		}
	}
}
