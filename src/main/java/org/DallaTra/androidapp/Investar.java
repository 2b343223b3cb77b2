/*
 * Runs the home screen and holds the static state that other screens read through its accessors:
 * the current context, the list adapter, the two progress bars, the portrait-sized display width
 * and height, and the refresh timer. onCreate sizes and wires the group scroller, the quote list,
 * the sort headers, the bottom pages and the buttons. Each onResume restarts a Timer that posts
 * the refresh Runnable every 15000 ms to a Handler made on the UI thread. The refresh reloads the
 * list data and notifies the adapter, and an observer then sorts the rows. Purchases go from
 * showYesNoDialog or a pending flag into doPayment, which a counter limits to one run.
 */
package org.DallaTra.androidapp;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Home screen and launcher: group tabs over the watchlist/scan quotes, the three bottom pages
 * (Section2View) and the Watchlists/Scans tabs. Sizes are kept in portrait terms: width is the
 * short side and height the long side of the display.
 */
public class Investar extends FragmentActivity {
	/**
	 * Serves as both the preference key that records that the tour was shown and the tag of the
	 * tour fragment.
	 */
	private static final String PORTRAIT_HELP = "PortraitModeHelp";
	/**
	 * Every notification uses the same id, so a new one replaces the one still on display.
	 */
	private static final int NOTIFICATION_ID = 2;
	/**
	 * Stays 0 until onCreate sets it from the display metrics; RSDrawableView and the list read
	 * these values.
	 */
	private static int width = 0, height = 0;
	/**
	 * Points at the screen that last called onCreate, onResume or setContext; showMsg, showLogin
	 * and the toast all use it.
	 */
	private static Context context;
	private static ListViewAdapter adapter;
	private static ProgressBar lvBar, cvBar;
	private static Timer timer;
	private static Handler handler;
	/**
	 * doPayment starts a purchase only while this is 0; the Buy button and setPurchaseCount(0)
	 * reset it.
	 */
	private static int purchaseCount = 0;

	// menu entries, item id = index
	private static final Model[] menuItems = { new Model(R.string.menu_login), new Model(R.string.menu_news),
			new Model(R.string.menu_callback), new Model(R.string.menu_videos), new Model(R.string.menu_buy_addon),
			new Model(R.string.menu_tour), new Model(R.string.menu_clear_cache) };

	/**
	 * Runs on the UI thread because the timer posts it to handler. In landscape it refreshes only
	 * the landscape chart; otherwise it refreshes the quote list and, when page 2 of Section2View
	 * is showing, that page's chart.
	 */
	private static Runnable refresh = new Runnable() {
		public void run() {
			if (UserInfo.isLandscapeMode()) {
				ChartView v = LandscapeChartActivity.getCurrChart();
				// The chart is skipped while a fetch is still running, so a slow server never gets
				// overlapping requests.
				if (v != null && UserInfo.isChartAutoUpdate() && !ChartView.isGettingChart())
					v.updateData();
			} else if (adapter != null) {
				DataManager.updateList();
				// The notify fires the observer registered in onCreate, which re-sorts the fresh
				// rows.
				adapter.notifyDataSetChanged();
				if (Section2View.getCurrentView() == 2 && UserInfo.isChartAutoUpdate() && !ChartView.isGettingChart())
					Section2View.getChartView().updateData();
			}
		}
	};

	public static int getWidth() {
		return width;
	}

	public static int getHeight() {
		return height;
	}

	public static void setWidth(int w) {
		width = w;
	}

	public static void setHeight(int h) {
		height = h;
	}

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context c) {
		context = c;
	}

	public static ListViewAdapter getAdapter() {
		return adapter;
	}

	public static SharedPreferences getPreference() {
		// Returns null until onCreate or setContext has set a context.
		return context == null ? null : PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean isTablet() {
		// The mask keeps only the screen-size bits, so both the large and the extra-large sizes
		// count as a tablet.
		int size = MyApplication.getAppContext().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static void setPurchaseCount(int count) {
		purchaseCount = count;
	}

	public static void startLVBar() {
		if (lvBar != null)
			lvBar.setVisibility(View.VISIBLE);
	}

	public static void stopPBar() {
		if (lvBar != null)
			lvBar.setVisibility(View.GONE);
	}

	public static void startCVPBar() {
		if (cvBar != null)
			cvBar.setVisibility(View.VISIBLE);
	}

	public static void stopCVPBar() {
		if (cvBar != null)
			cvBar.setVisibility(View.GONE);
	}

	/**
	 * Refreshes the quotes (and, with the TA add-on, the intraday chart) every period ms on the UI
	 * thread. A running timer is replaced.
	 */
	public static void updateTimer(int delay, int period) {
		// Cancels the old timer first, so two timers never post refreshes at the same time.
		stopTimer();
		timer = new Timer();
		// A TimerTask runs on the timer's own thread and cannot touch views, so it only posts
		// refresh; while handler is still null, nothing happens.
		timer.schedule(new TimerTask() {
			public void run() {
				if (handler != null)
					handler.post(refresh);
			}
		}, delay, period);
	}

	public static void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * A group was changed: the column header loses its sort, and an empty watchlist is reported.
	 */
	public static void updateVolumeHeader() {
		// A new group starts unsorted, and setHeader(-1) removes the arrow from every header.
		sortColumn = -1;
		if (context instanceof Investar)
			((Investar) context).setHeader(-1);
		// Scans and the Indices group are never reported as empty; a watchlist counts as empty
		// when its table entry is missing or blank.
		if (!UserInfo.getIsScans() && !UserInfo.getCurrentGroup().equalsIgnoreCase("Indices")) {
			Object scrips = UserInfo.getGroupTable().get(UserInfo.getCurrentGroup());
			if (scrips == null || scrips.toString().length() == 0)
				Toast.makeText(context, "Please add scrips to your watchlist..", Toast.LENGTH_SHORT).show();
		}
	}

	public static void showMsg(String msg) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
		alertbox.setMessage(msg);
		alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// OK only resets the app when a server flag is set: it clears the flags, marks the
				// app as exiting, and stops the timer and both progress bars.
				if (Server.isGPRSSettingsImproper() || Server.isServerDown()) {
					if (Server.isGPRSSettingsImproper())
						Server.setGPRSSettings(false);
					if (Server.isServerDown())
						Server.setServerDown(false);
					DallaTra.setIsRegistrationActivity(false);
					Section2View.getChartView().enableBitmap();
					UserInfo.setAppExit(true);
					stopTimer();
					stopPBar();
					stopCVPBar();
				}
			}
		});
		alertbox.show();
	}

	/**
	 * Opens the login/registration screen; a registration from here asks for the mobile trial.
	 */
	public static void showLogin() {
		Intent intent = new Intent(context, DallaTra.class);
		intent.putExtra("uuid", UserInfo.getUuid());
		intent.putExtra("isTrialRequested", true);
		context.startActivity(intent);
	}

	/**
	 * Shows the full text in an expanded big-text style; Notification shows the text as a ticker
	 * instead.
	 */
	public static void CustomNotification(Context ctx, String title, String text) {
		postNotification(ctx, notificationBuilder(ctx, title, text)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text)));
	}

	public static void Notification(Context ctx, String title, String text) {
		postNotification(ctx, notificationBuilder(ctx, title, text).setTicker(text));
	}

	private static NotificationCompat.Builder notificationBuilder(Context ctx, String title, String text) {
		// Tapping the notification opens Investar. The intent cannot be changed after creation,
		// and setAutoCancel removes the notification once it is tapped.
		PendingIntent pIntent = PendingIntent.getActivity(ctx, 0, new Intent(ctx, Investar.class),
				PendingIntent.FLAG_IMMUTABLE);
		return new NotificationCompat.Builder(ctx).setSmallIcon(R.drawable.icon).setContentTitle(title)
				.setContentText(text).setContentIntent(pIntent).setAutoCancel(true);
	}

	private static void postNotification(Context ctx, NotificationCompat.Builder builder) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * Purchase prompt for the add-on already stored by UserInfo.setCurrentItem.
	 */
	public void showYesNoDialog(String message) {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		// Back and outside taps cannot close the dialog. Buy sets the payment flag and resets the
		// counter before calling doPayment, so the guard there lets this purchase through.
		alt_bld.setMessage(message).setCancelable(false)
				.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						UserInfo.setPurchaseStateChanged(false);
						UserInfo.setIsPayment(true);
						setPurchaseCount(0);
						doPayment();
					}
				}).setNegativeButton("Buy Later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = alt_bld.create();
		alert.setTitle("Add-on purchase");
		alert.setIcon(R.drawable.icon);
		alert.show();
	}

	// a purchase requested here or by the chart screens (buyTA) runs once
	private void doPayment() {
		// All three must hold: a payment is flagged, none has started yet, and an item is set.
		// onResume calls this on every return to the screen, so a purchase flagged elsewhere
		// starts then, and the counter stops it from starting a second time.
		if (UserInfo.getIsPayment() && purchaseCount == 0 && UserInfo.getCurrentItem().length() > 0) {
			purchaseCount++;
			new InAppPayment(this).inapp();
		}
	}

	private void showHelpPopup(String header, String text) {
		// The header, the text and the animation are set up only when getIsHelp() is true; flip
		// runs in either case, the same call onBackPressed makes when it is false.
		if (AndroidHelper.getIsHelp()) {
			AndroidHelper.setHeaderText(header);
			AndroidHelper.setInfoText(text);
			AndroidHelper.setContext(this);
			AndroidHelper.config();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.grow_from_topright_to_bottomleft);
			animation.setDuration(500);
			AndroidHelper.getMainLayout().startAnimation(animation);
		}
		AndroidHelper.flip();
	}

	// the portrait tour, shown on the first run and from the menu
	private void showHelp() {
		// The frame is shown on every call, but the tour fragment is added only when none is
		// attached yet.
		FrameLayout fl = (FrameLayout) findViewById(R.id.help_view);
		fl.setVisibility(View.VISIBLE);
		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentById(R.id.help_view) == null) {
			TakeTour.help = "Drawer";
			Fragment f = new TakeTour(getApplicationContext());
			fm.beginTransaction().add(R.id.help_view, f, PORTRAIT_HELP).commit();
		}
		// Once stored, onWindowFocusChanged no longer shows the tour by itself.
		PreferencesManager.createBooleanPreference(PORTRAIT_HELP, true);
	}

	private void addScrip() {
		if (UserInfo.getIsScans()) {
			showHelpPopup(UserInfo.getScansHeaderText(), UserInfo.getScansHelpText());
			return;
		}
		// The list is full only when it has reached the limit and has no blank slot. For example,
		// with a limit of 15, fifteen entries of which one is "" still allow an add.
		boolean isFull = DataManager.getScrips().size() >= AddonManager.getMaxAllowedScrips()
				&& DataManager.getScrips().indexOf("") == -1;
		// The maximum equal to the minimum means no add-on has raised the limit.
		boolean isFree = AddonManager.getMaxAllowedScrips() == AddonManager.getMinAllowedScrips();
		// The add-on counts as bought when its preference holds any non-empty value.
		boolean isPurchased = PreferencesManager.getPreferenceData(AddonManager.getWatchlistAddon()).length() > 0;
		// The branches are checked in order: Indices is refused first, then a full list with no
		// add-on gets the purchase offer, then the two messages for a full list.
		if (UserInfo.getCurrentGroup().equalsIgnoreCase("Indices")) {
			showMsg(getString(R.string.scans_add_scrip_not_allowed));
		} else if (isFull && isFree && !isPurchased) {
			UserInfo.setCurrentItem(AddonManager.getWatchlistAddon());
			showYesNoDialog(getString(R.string.max_scrips_limit));
		} else if (isFull && !isFree) {
			showMsg("Cannot add more than 15 scrips in a Watchlist. \n\nPlease create a new Watchlist to add scrips.");
		} else if (isFull) {
			showMsg(getString(R.string.already_purchased_watchlist));
		} else {
			// The timer is stopped while the add screen is open; onResume starts it again with a
			// new 15000 ms schedule.
			stopTimer();
			startActivity(new Intent(this, AddScripActivity.class));
		}
	}

	// Watchlists / Scans tab
	private void showGroups(boolean isScans) {
		// Scans reopens the last scans group. Watchlists opens the saved default group, or the
		// first group when none is saved, so at least one group must exist.
		UserInfo.setIsScans(isScans);
		if (isScans) {
			UserInfo.setCurrentGroup(UserInfo.getCurrentScansGroup());
		} else {
			String grp = PreferencesManager.getPreferenceData("defaultgroup");
			UserInfo.setCurrentGroup(grp.length() > 0 ? grp : UserInfo.getGroups().elementAt(0).toString());
		}
		// The group-change flag is set before MyGroupActivity starts.
		UserInfo.setGroupChange(true);
		startActivity(new Intent(this, MyGroupActivity.class));
	}

	// column header: tapping one sorts the rows by it (again: the other way round); the order is
	// kept over refreshes until the group changes
	private static int sortColumn = -1;
	private static boolean isAscending = false;
	/**
	 * The array index is the column index: it picks the header view, its label, and the vector
	 * that applySort sorts on.
	 */
	private static final int[] headerIds = { R.id.home_hdr_scrip, R.id.home_hdr_close, R.id.home_hdr_chg, R.id.home_hdr_vol };
	private static final String[] headerText = { "  Scrip", "Close", "Chg%", "Vol%" };

	private void setHeader(int column) {
		sortColumn = column;
		for (int i = 0; i < headerIds.length; i++) {
			TextView tv = (TextView) findViewById(headerIds[i]);
			// Only the sorted column gets an arrow, up for ascending and down for descending; -1
			// clears them all.
			tv.setText(headerText[i] + (i == column ? (isAscending ? " \u25B2" : " \u25BC") : ""));
		}
	}

	private void sortList(int column) {
		// Tapping the same column again reverses the order; a new column starts ascending only for
		// Scrip (0). For example, the first tap on Close gives descending and the second tap gives
		// ascending.
		isAscending = (column == sortColumn) ? !isAscending : column == 0;
		setHeader(column);
		// The notify runs applySort through the observer, so the rows are sorted before the list
		// draws them.
		adapter.notifyDataSetChanged();
	}

	// selection sort of the rows on the sort column; blank rows stay at the end
	private static void applySort() {
		if (sortColumn < 0)
			return;
		// The four vectors are parallel columns of the same rows, so each swap touches all four to
		// keep every row together.
		Vector[] v = { ListViewAdapter.getScripVector(), ListViewAdapter.getCloseVector(),
				ListViewAdapter.getChangeVector(), ListViewAdapter.getVolumeVector() };
		int n = v[0].size();
		// This is a selection sort that works in place: each pass finds the row that belongs at i
		// and swaps it there, for n*(n-1)/2 comparisons in all.
		for (int i = 0; i < n - 1; i++) {
			int k = i;
			for (int j = i + 1; j < n; j++) {
				if (isBefore(v[sortColumn], j, k))
					k = j;
			}
			for (int c = 0; c < v.length; c++) {
				Object o = v[c].elementAt(i);
				v[c].setElementAt(v[c].elementAt(k), i);
				v[c].setElementAt(o, k);
			}
		}
	}

	private static boolean isBefore(Vector col, int a, int b) {
		String x = col.elementAt(a).toString().trim(), y = col.elementAt(b).toString().trim();
		// A non-blank value always comes before a blank one, and two blanks are left as they are,
		// so blank rows stay at the end in either direction.
		if (x.length() == 0 || y.length() == 0)
			return x.length() > 0 && y.length() == 0;
		int cmp;
		try {
			// Values are compared as numbers when both parse, so "12.5" comes after "9" in
			// ascending order; if either value is not a number, the two are compared as text,
			// ignoring case.
			cmp = Float.compare(Float.parseFloat(x), Float.parseFloat(y));
		} catch (NumberFormatException e) {
			cmp = x.compareToIgnoreCase(y);
		}
		// Descending order simply moves the larger value first.
		return isAscending ? cmp < 0 : cmp > 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The Handler is tied to the UI thread; InAppPayment gets the same one.
		handler = new Handler();
		InAppPayment.setHandler(handler);

		// portrait terms, before the list, OHLC and chart classes read them
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// The short side becomes the width and the long side the height in either orientation; for
		// example, 800x480 gives width 480 and height 800.
		width = Math.min(displaymetrics.widthPixels, displaymetrics.heightPixels);
		height = Math.max(displaymetrics.widthPixels, displaymetrics.heightPixels);

		setContentView(R.layout.home);
		lvBar = (ProgressBar) findViewById(R.id.home_lvprogress);
		cvBar = (ProgressBar) findViewById(R.id.home_cvprogress);

		HorizontalScrollView groups = (HorizontalScrollView) findViewById(R.id.home_groups);
		// The group tabs take 60% of the width, for example 288 px of 480.
		groups.getLayoutParams().width = width * 6 / 10;
		GroupScroller.setScrollView(groups);
		GroupScroller groupScroller = new GroupScroller();
		groupScroller.setContext(this);
		groupScroller.config();
		GroupScroller.updateUI();

		adapter = new ListViewAdapter(this);
		// The list gets 40% of the height and the bottom pages 30%; for example, a height of 800
		// gives 320 and 240.
		ListViewAdapter.setHeight(height * 4 / 10);
		ListViewAdapter.setWidth(width);
		ListView listView = (ListView) findViewById(R.id.home_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		listView.setOnItemLongClickListener(adapter);
		// registered after the list, so the rows are sorted before the list reads them
		adapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				applySort();
			}
		});

		for (int i = 0; i < headerIds.length; i++) {
			// A final copy of the index is needed because the anonymous listener captures it.
			final int column = i;
			findViewById(headerIds[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sortList(column);
				}
			});
		}

		FrameLayout section2 = (FrameLayout) findViewById(R.id.home_section2);
		// Added at index 0, the pages sit beneath any other child of the frame.
		section2.addView(new Section2View(this), 0, new FrameLayout.LayoutParams(width, height * 3 / 10));

		findViewById(R.id.home_menu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
		findViewById(R.id.home_info).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showHelpPopup(UserInfo.getHomeHeaderText(), UserInfo.getHomeHelpText());
			}
		});
		findViewById(R.id.home_add).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addScrip();
			}
		});
		findViewById(R.id.home_watchlists).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showGroups(false);
			}
		});
		findViewById(R.id.home_scans).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showGroups(true);
			}
		});

		// If a scrip was already selected, its bottom page loads its data again while the chart
		// bar spins.
		if (UserInfo.getCurrScrip().length() > 0) {
			startCVPBar();
			Section2View.getView().updateData();
		}
		Section2View.showPage();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The context is set back to this screen, since other screens may have changed it with
		// setContext.
		context = this;
		updateVolumeHeader();
		doPayment();
		startLVBar();
		// A delay of 0 runs the first refresh at once, then every 15 seconds.
		updateTimer(0, 15000);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!AndroidHelper.getIsHelp())
			AndroidHelper.dismissWindow();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The preference reads false until showHelp stores it, so the tour appears on the first
		// focus of a new install.
		if (hasFocus && !PreferencesManager.getBooleanPreferenceData(PORTRAIT_HELP))
			showHelp();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Turning the device to landscape hands over to the landscape chart unless a forced close
		// is under way.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !UserInfo.getForceClose()) {
			Section2View.getChartView().setIsViewLoaded(false);
			Section2View.getChartView().gotoLandscapeMode();
			Section2View.setactiveFeature1(2);
		}
	}

	@Override
	public void onBackPressed() {
		// When getIsHelp() is false, back only flips AndroidHelper. Otherwise it updates the login
		// expiry and sends the task to the background instead of finishing the activity.
		if (!AndroidHelper.getIsHelp()) {
			AndroidHelper.flip();
		} else {
			UserInfo.updateLoginExpiry();
			moveTaskToBack(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item id is the array index, and onOptionsItemSelected switches on that same index.
		for (int i = 0; i < menuItems.length; i++)
			menu.add(0, i, i, menuItems[i].getTextId());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			showLogin();
			break;
		case 1:
			startActivity(new Intent(this, InvestarNewsActivity.class));
			break;
		case 2:
			Intent intent = new Intent(this, CallBack.class);
			intent.putExtra("mobileNo", "n");
			intent.putExtra("source", UserInfo.getSource());
			startActivity(intent);
			break;
		case 3:
			startActivity(new Intent(this, VideoActivity.class));
			break;
		case 4:
			UserInfo.setCurrentItem(AddonManager.getWatchlistAddon());
			// When isDownloadedFromAM() is false, the user only gets a message. Otherwise the
			// add-on help is converted from HTML to plain text for the Buy dialog.
			if (!UserInfo.isDownloadedFromAM())
				showMsg(getString(R.string.pay_at_investar_watchlist));
			else
				showYesNoDialog(Html.fromHtml(UserInfo.getWatchListAddonHelp()).toString());
			break;
		case 5:
			LandscapeChartActivity.helpFromDrawer = true;
			showHelp();
			break;
		case 6:
			ChartHelper.clearChartCache(true);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
