/*
 * Shows stock charts in landscape as a horizontal strip of ChartView instances, one per scrip,
 * that the user flips through by swiping, with a cursor, box zoom and pinch zoom on top. onCreate
 * filters and orders the scrip list in updateScrips, caps the number of views created up front,
 * builds them in setupChartFlipping and loads the active one in showChart. Most state is static
 * and keyed by activeFeature1, the index shared by cView, scripVector and visitedVector, so other
 * classes can reach the live chart through the static helpers. A transparent overlay view handles
 * touches while cursor or zoom modes are on, and two fragments hold the duration buttons and
 * bottom icons. Turning the device to portrait runs goBack, which resets chart state, restores the
 * portrait size and returns to the Investar screen.
 */
package org.DallaTra.androidapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Vector;

/**
 * Fields are mostly static so that static helpers called from other screens, such as showMsg,
 * getCurrChart and resetAll, act on the instance that is currently live; onCreate resets them
 * because they outlive any single instance.
 */
public class LandscapeChartActivity extends FragmentActivity {
	/**
	 * When true, isFirstTime reports true even if the help preference is already set, then clears
	 * this flag so the help appears only once per request.
	 */
	public static boolean helpFromDrawer = false;
	private static String myLog = "log";
	/**
	 * Sized to totalScrips in setupChartFlipping, but only indices below scripVector.size() are
	 * filled there; later slots are filled one at a time by a left swipe past the last view. Set
	 * to null by goBack, which makes getCurrChart fall back to the portrait chart.
	 */
	private static ChartView cView[];
	/**
	 * Reassigned to this in onCreate, onStart and onResume so the static dialog helpers build
	 * dialogs on the current instance.
	 */
	private static Context ctx;
	/**
	 * scripVector holds the scrips that have chart views; totalScrips holds the full filtered
	 * list, which scripVector is cut down from and then grows back toward.
	 */
	private static Vector scripVector, totalScrips = new Vector();
	/**
	 * Upper limit on the chart views created in onCreate; scrips beyond it get a view only when
	 * the user swipes to them.
	 */
	private static int MAXNO_OF_SCRIP_BITMAPS = 35;
	private static HorizontalScrollView hScrollView;
	private static LinearLayout lLayout;
	private static ProgressBar landPb;
	/**
	 * Pinch states stored in mode; DRAG is declared alongside them.
	 */
	static final int NONE = 0, DRAG = 1, ZOOM = 2;
	private static LandscapeDurationButtons durationButtons;
	private static LandscapeBottomIcons bottomIcons;
	public static ImageView imgSqaureZoom, imgPinchZoom, imgBuySell, imgPivot, imgZoomout, imgReset, imgZoomin,
			imgInteractive, imgAddInd, imgCandleChart;
	private static boolean isPbMoving = false;

	/**
	 * Index of the chart on screen in cView, scripVector and visitedVector; swipes move it by one.
	 */
	private static int activeFeature1 = 0;
	private Button[] btns;
	private String[] durations = { "1D", "3D", "1M", "6M", "1Y" };
	private static View.OnTouchListener gestureListener;
	private static String chartLog = "chartLog";
	/**
	 * Per-index scrip names of charts already shown; a null slot means that chart counts as
	 * unvisited. Cleared and nulled in goBack.
	 */
	private static Vector visitedVector = new Vector();
	private static TextView tempTextView = null;
	private static TextView textViewDummy;
	/**
	 * Mirrors whether textViewDummy is visible; while it is, that overlay receives the chart
	 * touches for cursor, box and pinch handling.
	 */
	private static boolean isDummyView = false;
	private static int configCount = 0;
	/**
	 * Set in onPause when the screen went off with the TA addon, so onResume knows to restart the
	 * timer.
	 */
	private static boolean isLocked = false;
	/**
	 * Keeps showMsg from stacking a second alert while one is open; cleared by the OK button.
	 */
	private static boolean isErrorMsgShowing = false;
	private GestureDetector gestureDetector;
	/**
	 * Set in onPause and cleared at the end of onConfigurationChanged; while set, a configuration
	 * change is handled only if the display is taller than wide.
	 */
	private boolean isPause;
	/**
	 * Display size measured in onCreate while in landscape.
	 */
	private static int landscapeHeight;
	private static int landscapeWidth;
	/**
	 * Portrait size saved in onCreate before Investar's size is replaced, so goBack can put it
	 * back.
	 */
	private static int portraitHeight;
	private static int portraitWidth;
	private Bitmap infoBitmap;
	private BitmapDrawable bitmapDrawable;

	/**
	 * Marks every chart except the active one as unvisited by nulling its visitedVector slot, for
	 * example with three scrips and index 1 active, slots 2 and 0 become null. Slots past the end
	 * of visitedVector are skipped.
	 */
	public static void applyIndicatorChange() {
		if (scripVector != null && scripVector.size() > 0) {
			for (int i = scripVector.size() - 1; i >= 0; i--) {
				if (i != activeFeature1 && visitedVector != null) {
					if (i < visitedVector.size())
						visitedVector.setElementAt(null, i);
				}
			}
		}
	}

	/**
	 * Picks the addon item from the subscription code and whether the device is a tablet: "1min",
	 * "5min" and "1minfo" match their own items and any other code, such as "5minfo", gets the
	 * 5-minute F&O item. It then sets the purchase flags and starts the Investar activity with
	 * landscape mode turned off.
	 */
	public static void buyTA(String subsType) {
		UserInfo.setLandscapeMode(false);
		Investar.setPurchaseCount(0);
		AddonManager.setTA(true);
		UserInfo.setPurchaseStateChanged(false);
		UserInfo.setIsPayment(true);
		String item;

		if (Investar.isTablet()) {
			if (subsType.equalsIgnoreCase("1min"))
				item = AddonManager.get1MinAddonTab();
			else if (subsType.equalsIgnoreCase("5min"))
				item = AddonManager.getTAAddonTab();
			else if (subsType.equalsIgnoreCase("1minfo"))
				item = AddonManager.getFOAddon1minTab();
			else
				item = AddonManager.getFOAddon5minTab();
		} else {
			if (subsType.equalsIgnoreCase("1min"))
				item = AddonManager.get1MinAddon();
			else if (subsType.equalsIgnoreCase("5min"))
				item = AddonManager.getTAAddon();
			else if (subsType.equalsIgnoreCase("1minfo"))
				item = AddonManager.getFOAddon1min();
			else
				item = AddonManager.getFOAddon5min();
		}
		UserInfo.setCurrentItem(item);
		Intent myIntent = new Intent(Investar.getContext(), Investar.class);
		Investar.getContext().startActivity(myIntent);

	}

	/**
	 * Without the download flag from UserInfo only a message is shown. Otherwise the hour-button
	 * case uses the plain text, while the other case prefixes the chart icon item, giving for
	 * example "Chart Zooming is " followed by the string resource, and shows the purchase dialog.
	 */
	public static void buyTAAddon(boolean isHourBtn) {
		if (!UserInfo.isDownloadedFromAM()) {
			String msg = ctx.getString(R.string.pay_at_investar_ta);
			showMsg(msg);
		} else {
			UserInfo.setCurrentItem(AddonManager.getTAAddon());
			UserInfo.setIsPayment(true);

			String buy_indicators_addon1 = isHourBtn ? "" : UserInfo.getChartIconItem() + " ";
			buy_indicators_addon1 += Investar.getContext().getString(
					isHourBtn ? R.string.buy_Indicators_addon : R.string.buy_Indicators_addon1);

			UserInfo.setPurchaseStateChanged(false);
			Investar.setPurchaseCount(0);
			showYesNoDialog(buy_indicators_addon1);
		}
	}

	/**
	 * Bar width is recalculated before the bitmap is rebuilt and redrawn; the cursor position is
	 * refreshed only when the cursor is visible and landscape mode is on.
	 */
	public static void changeChartType(boolean isCandle) {
		ChartProperties.setIsCandleChart(isCandle);
		cView[activeFeature1].calcBarWidth();
		cView[activeFeature1].enableBitmap();
		cView[activeFeature1].invalidate();
		if (ChartProperties.getCrsrVisibility() && UserInfo.isLandscapeMode()) {
			cView[activeFeature1].updCrsrPos();
		}
	}

	/**
	 * Swaps the chart scroller for the placeholder text; enableChart below does the reverse.
	 */
	public static void disableChart() {
		tempTextView.setVisibility(View.VISIBLE);
		hScrollView.setVisibility(View.GONE);
	}

	public static void enableChart() {
		tempTextView.setVisibility(View.GONE);
		hScrollView.setVisibility(View.VISIBLE);
	}

	public static int getActiveFeature() {
		return activeFeature1;
	}

	public static int getConfigCount() {
		return configCount;
	}

	public static Context getCtx() {
		return ctx;
	}

	/**
	 * After goBack sets cView to null this returns the portrait chart from Section2View instead.
	 */
	public static ChartView getCurrChart() {
		return cView != null ? cView[activeFeature1] : Section2View.getChartView();
	}

	public static int getLandscapeHeight() {
		return landscapeHeight;
	}

	public static int getLandscapeWidth() {
		return landscapeWidth;
	}

	public static Vector getVisitedVector() {
		return visitedVector;
	}

	// Leaves landscape mode: resets chart state, restores portrait size and returns to the main screen
	private void goBack() {
		// All zoom, pinch, box and indicator modes are turned off so the portrait chart starts
		// without them.
		UserInfo.setLandscapeMode(false);
		ChartProperties.setIsIndicator(false);
		ChartProperties.setIsAZoom(false);
		ChartProperties.setPinch(false);
		ChartProperties.setPinchO(false);
		ChartProperties.setIsZoom(false);
		ChartProperties.setDrawBox(false);
		if (AddonManager.isMixedPlan())
			UserInfo.setGroupChange(true);
		ChartView.initializeBitmap();
		cView = null;
		// Undoes the swap made in onCreate, which stored landscape dimensions in Investar.
		if (screenSizeChanged) {
			Investar.setHeight(portraitHeight);
			Investar.setWidth(portraitWidth);
		}
		// If no size is stored at all, the current display size is used as is.
		if (Investar.getWidth() == 0) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			Investar.setHeight(displaymetrics.heightPixels);
			Investar.setWidth(displaymetrics.widthPixels);
		}
		Investar.stopTimer();
		if (visitedVector != null)
			visitedVector.removeAllElements();
		visitedVector = null;
		if (Investar.getContext() == null)
			Investar.setContext(ctx);
		// Prepares the portrait chart at bitmap slot 0 and with the current period before the main
		// screen is shown; a period above 1 means end-of-day data, 1 or below means intraday.
		ChartView chartView = Section2View.getChartView();
		ChartView.setIsPaint(true);
		chartView.setBitmapArrayPos(0);
		UserInfo.setAppExit(false);
		UserInfo.setIsIntradayChart(UserInfo.getChartPeriod() > 1 ? false : true);
		chartView.initialize();
		chartView.enableBitmap();
		chartView.setChartItem(UserInfo.getChartPeriod());
		Section2View.setactiveFeature1(0);
		Intent myIntent = new Intent(getApplicationContext(), Investar.class);
		// Clears the task so the main screen does not stack on top of this activity. Android
		// clears the task only for a new task.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(myIntent);
		// Index and scrip list are reset after the activity is started, so the next landscape
		// session starts from the first chart.
		activeFeature1 = 0;
		if (scripVector != null) {
			scripVector.removeAllElements();
			scripVector = null;
		}
	}

	/**
	 * Dispatches on the id of the touched icon. It runs on every touch event that reaches an icon,
	 * not only on a completed click, and returns false so the icon view still gets the event.
	 */
	View.OnTouchListener bottomIconTouchHandler = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			switch (view.getId()) {
			case R.id.img_sqaurezoom:
				cView[activeFeature1].drawSquareZoom();
				break;
			case R.id.img_pinch:
				cView[activeFeature1].pinchZoom();
				break;
			case R.id.img_buysellicon:
				cView[activeFeature1].showBuySellSignal();
				break;
			case R.id.img_pivot:
				cView[activeFeature1].showPivotLine();
				break;
			case R.id.img_zoomout:
				// Zooming an intraday chart needs the TA addon; without it the purchase offer is
				// shown instead of zooming.
				if (UserInfo.getIsIntradayChart() && !AddonManager.isAvailTA()) {
					UserInfo.setChartIconItem("Chart Zooming is");
					buyTAAddon(false);
				} else {
					ChartProperties.setIsZoom(true);
					cView[activeFeature1].zoomOut();
				}
				break;
			case R.id.img_reset:
				cView[activeFeature1].resetChart();
				if (UserInfo.isLandscapeMode())
					Toast.makeText(ctx, "Chart reset...", Toast.LENGTH_SHORT).show();
				break;
			case R.id.img_zoomin:
				if (UserInfo.getIsIntradayChart() && !AddonManager.isAvailTA()) {
					buyTAAddon(false);
				} else {
					ChartProperties.setIsZoom(true);
					cView[activeFeature1].zoomIn();
				}
				break;
			case R.id.img_interactive:
				cView[activeFeature1].showInteraction();
				break;
			case R.id.img_add_ind: {
				Intent myIntent = new Intent(getCtx(), ViewIndicatorsActivity.class);
				// This local ctx hides the static field of the same name inside the block.
				Context ctx = LandscapeChartActivity.getCtx();
				if (ctx != null)
					ctx.startActivity(myIntent);
			}
				break;
			case R.id.img_candle_chart: {
				ImageView imgCandleChart = (ImageView) findViewById(R.id.img_candle_chart);
				// Toggles chart type: with candles on, the icon shows the candle drawable and the
				// chart switches to line; with candles off, intraday users of the free version get
				// the purchase offer, and others switch to candles.
				if (ChartProperties.getIsCandleChart()) {
					bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.candle_chart);
					infoBitmap = bitmapDrawable.getBitmap();
					imgCandleChart.setImageBitmap(infoBitmap);
					// Other charts are marked unvisited before the type changes.
					applyIndicatorChange();
					changeChartType(false);
				} else {
					if (UserInfo.getIsIntradayChart() && AddonManager.isFreeVersion()) {
						UserInfo.setChartIconItem("Interactive Intraday Charts are");
						buyTAAddon(false);
					} else {
						bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.line_chart);
						infoBitmap = bitmapDrawable.getBitmap();
						applyIndicatorChange();
						changeChartType(true);
					}
				}
			}
				break;
			default:
				break;
			}
			return false;
		}
	};

	public static boolean isDummyView() {
		return isDummyView;
	}

	/**
	 * Returns false only when the preference is already true and help was not requested from the
	 * drawer; in every other case it returns true and clears helpFromDrawer.
	 */
	private boolean isFirstTime(String Pref) {
		boolean ret = PreferencesManager.getBooleanPreferenceData(Pref);
		if (ret == true && helpFromDrawer == false) {
			return false;
		} else {
			helpFromDrawer = false;
		}
		return true;
	}

	/**
	 * For any nonzero bar width the product is 2, for example 6 * (2 / 6) = 2, so the cursor goes
	 * back to x = 2, the same lower bound onTrackballEvent uses.
	 */
	private void resetTrackX() {
		float x = cView[activeFeature1].getBarWidth();
		trackX = x * (2 / x);
	}

	/**
	 * The active chart only has its bar width recalculated and is redrawn; every other chart that
	 * exists is reset. Returns at once when no views exist.
	 */
	public static void resetAll() {
		if (cView == null)
			return;
		for (int i = 0; i < cView.length; i++) {
			if (i == activeFeature1) {
				cView[i].calcBarWidth();
				cView[i].invalidate();
			} else {
				if (cView[i] != null) {
					cView[i].resetChart();
				}

			}
		}

	}

	public static void resetAllChartView() {
		// The flag is raised only while this loop resets the charts and is lowered again
		// afterwards.
		ChartView.setIsActiveReset(true);
		if (cView != null) {
			for (int i = 0; i < cView.length; i++) {
				if (cView[i] != null) {
					cView[i].resetChart();
					cView[i].calcBarWidth();
				}
			}
		}

		ChartView.setIsActiveReset(false);
	}

	public static void setActiveFeature(int x) {
		activeFeature1 = x;
	}

	/**
	 * Shows or hides the overlay and updates isDummyView only if the overlay exists; setDummyView
	 * below changes the flag without touching the view.
	 */
	public static void setDummyTVMode(boolean dummyMode) {
		if (textViewDummy != null) {
			isDummyView = dummyMode;
			int mode = (isDummyView ? View.VISIBLE : View.GONE);
			textViewDummy.setVisibility(mode);
		}
	}

	public static void setDummyView(boolean b) {
		isDummyView = b;
	}

	/**
	 * Records a scrip only if it is not already listed. setSize pads with nulls up to the total
	 * scrip count so the active index exists, for example with 40 scrips and index 35 active the
	 * vector becomes size 40 and slot 35 gets the name.
	 */
	public static void setVisitedVector(String scrip) {
		if (visitedVector != null && visitedVector.indexOf(scrip) == -1) {
			visitedVector.setSize(totalScrips.size());
			visitedVector.setElementAt(scrip, activeFeature1);
		}
	}

	/**
	 * Adds the tour fragment to the landscape container only if none is there, then stores the
	 * preference so isFirstTime returns false next time unless help is asked for from the drawer.
	 */
	private void showHelp() {
		android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
		Fragment f1 = fm.findFragmentById(R.id.landscape);

		if (f1 == null) {
			TakeTour.help = "ShowHideIcon";
			Fragment f = new TakeTour(getApplicationContext());
			getSupportFragmentManager().beginTransaction().add(R.id.landscape, f, "LandscapeModeHelp").attach(f)
					.commit();
		}
		PreferencesManager.createBooleanPreference("LandscapeModeHelp", true);
	}

	/**
	 * Shows or hides both fragments in one transaction, using whether the duration buttons are
	 * hidden to decide; does nothing if the context or either fragment is missing.
	 */
	public static void showHideFragment() {
		FragmentActivity fragmentActivity = (FragmentActivity) getCtx();
		if (fragmentActivity != null && durationButtons != null && bottomIcons != null) {

			if (durationButtons.isHidden()) {
				fragmentActivity.getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_top).show(durationButtons)
						.setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down).show(bottomIcons).commit();
			} else {
				fragmentActivity.getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_top).hide(durationButtons)
						.setCustomAnimations(R.anim.slide_in_top, R.anim.bottom_down).hide(bottomIcons).commit();
			}
		}
	}

	/**
	 * The dialog cannot be cancelled, so OK is the only way out and the only place
	 * isErrorMsgShowing is cleared. If a network-settings or server-down flag is set, OK clears
	 * it, stops the timer and progress bar, and sets the app exit flag.
	 */
	public static void showMsg(String msg) {
		if (isErrorMsgShowing == false) {
			isErrorMsgShowing = true;
			AlertDialog.Builder alertbox = new AlertDialog.Builder(ctx);
			alertbox.setMessage(msg);
			alertbox.setCancelable(false);
			alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					if (Server.isGPRSSettingsImproper() || Server.isServerDown()) {
						if (Server.isGPRSSettingsImproper())
							Server.setGPRSSettings(false);
						if (Server.isServerDown())
							Server.setServerDown(false);
						DallaTra.setIsRegistrationActivity(false);
						cView[activeFeature1].enableBitmap();
						UserInfo.setAppExit(true);
						Investar.stopTimer();
						stopPB();
					}
					isErrorMsgShowing = false;
				}
			});
			alertbox.show();
		}
	}

	/**
	 * Builds the custom purchase dialog with one button per plan; the buttons call buyTA with the
	 * matching code and the close button only dismisses.
	 */
	public static void showYesNoDialog(String message) {
		final Dialog dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customalertdialog);
		TextView tVdescription = (TextView) dialog.findViewById(R.id.addonhelpdescription);
		tVdescription.setText(message);
		final Button close = (Button) dialog.findViewById(R.id.dialogcancelbtn);
		final Button buy5MinStock = (Button) dialog.findViewById(R.id.dialog5minbtnstock);
		final Button buy1MinStock = (Button) dialog.findViewById(R.id.dialog1minbtnstock);
		final Button buy5MinFO = (Button) dialog.findViewById(R.id.dialog5minbtnfo);
		final Button buy1MinFO = (Button) dialog.findViewById(R.id.dialog1minbtnfo);
		final RelativeLayout mainLayout = (RelativeLayout) dialog.findViewById(R.id.customdailogrelative);

		final LinearLayout titleLayout = (LinearLayout) dialog.findViewById(R.id.dialogtvtitlelayout);
		final ScrollView scrollLayout = (ScrollView) dialog.findViewById(R.id.ScrollView01);
		final LinearLayout stockLayout = (LinearLayout) dialog.findViewById(R.id.stocklinear);
		final LinearLayout foLayout = (LinearLayout) dialog.findViewById(R.id.folinear);

		ViewTreeObserver vto = mainLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself first so the size adjustment runs only on the first
				// layout pass.
				mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int titleHeight = titleLayout.getMeasuredHeight();
				int scrlHeight = scrollLayout.getMeasuredHeight();
				int stockLinearHeight = stockLayout.getMeasuredHeight();
				int foLinearHeight = foLayout.getMeasuredHeight();
				// When the sections together fit within Investar's stored width, the dialog is
				// shrunk to their total height, for example 60 + 300 + 80 + 80 = 520; otherwise
				// the scroll area is anchored above the stock buttons so the description scrolls
				// instead of pushing the buttons out.
				int total = titleHeight + scrlHeight + stockLinearHeight + foLinearHeight;
				if (total < Investar.getWidth()) {
					mainLayout.getLayoutParams().height = total;
				} else {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollLayout.getLayoutParams();
					lp.addRule(RelativeLayout.ABOVE, R.id.stocklinear);
				}
			}
		});

		// A 5-minute plan disables only its 5-minute button, while a 1-minute plan disables both
		// buttons in that group.
		if (AddonManager.is5minStock())
			buy5MinStock.setEnabled(false);
		else if (AddonManager.is1minStock()) {
			buy5MinStock.setEnabled(false);
			buy1MinStock.setEnabled(false);
		}
		if (AddonManager.is5minFO())
			buy5MinFO.setEnabled(false);
		else if (AddonManager.is1minFO()) {
			buy5MinFO.setEnabled(false);
			buy1MinFO.setEnabled(false);
		}
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		buy5MinStock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buyTA("5min");
			}
		});
		buy1MinStock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buyTA("1min");
			}
		});
		buy5MinFO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buyTA("5minfo");
			}
		});
		buy1MinFO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buyTA("1minfo");
			}
		});
		// Payment flag is cleared while the dialog is open; buyTA sets it again when a plan is
		// chosen.
		UserInfo.setIsPayment(false);
		dialog.show();
	}

	/**
	 * Builds the cache key as "chart" + scrip + "I" for intraday or "E" otherwise, for example
	 * "chartNIFTYI", and shows the spinner only when nothing is cached under it. isPbMoving blocks
	 * cursor and trackball input until stopPB runs.
	 */
	public static void startPB() {
		String scr = "chart" + UserInfo.getCurrScrip() + (UserInfo.getIsIntradayChart() ? "I" : "E");
		String chartData = PreferencesManager.getPreferenceData(scr);
		if (chartData == null || chartData.length() <= 0) {
			isPbMoving = true;
			if (landPb != null)
				landPb.setVisibility(View.VISIBLE);
		}
	}

	public static void stopPB() {
		isPbMoving = false;
		if (landPb != null)
			landPb.setVisibility(View.GONE);
	}

	/**
	 * Clears the view's loaded flag only when no chart request is in progress.
	 */
	private void stopViewLoading() {
		if (ChartView.isGettingChart() == false) {
			cView[activeFeature1].setIsViewLoaded(false);
		}
	}

	/**
	 * Removes scrips that start with "BSE" and are longer than 3 characters, scrips starting with
	 * "SENSEX", entries shorter than 2 characters, F&O scrips on a stock-only plan, and non-F&O
	 * scrips on an F&O-only plan unless scans or the Indices group are shown. After each removal i
	 * and len drop by one so the element that shifted into slot i is checked next.
	 */
	private void updateScrips() {
		int i = 0, len = 0;
		String scrip = "";

		len = scripVector.size();
		for (i = 0; i < len; i++) {
			if (i < scripVector.size()) {
				scrip = scripVector.elementAt(i).toString().trim();
				if ((scrip.indexOf("BSE") == 0 && scrip.length() > 3) || scrip.indexOf("SENSEX") == 0
						|| scrip.length() < 2) {
					scripVector.remove(i);
					len--;
					i--;
				} else if (AddonManager.isStockOnly()) {
					if (UserInfo.isFO(scrip)) {
						scripVector.remove(i);
						len--;
						i--;
					}
				} else if (AddonManager.isFOOnly()) {
					if (!UserInfo.isFO(scrip) && !UserInfo.getIsScans()
							&& !UserInfo.getCurrentGroup().equalsIgnoreCase("Indices")) {
						scripVector.remove(i);
						len--;
						i--;
					}
				}

			}
		}

		// Reorder so that the current scrip comes first, followed by the rest
		Vector temp = new Vector();
		temp.setSize(scripVector.size());
		i = 0;
		int k = 0;
		// If the current scrip was filtered out, the first remaining scrip becomes current.
		int idx = scripVector.indexOf(UserInfo.getCurrScrip());
		if (idx == -1 && scripVector.size() > 0) {
			UserInfo.setCurrScrip(scripVector.elementAt(0).toString());
			idx = scripVector.indexOf(UserInfo.getCurrScrip());
		}

		// Copies from the current scrip to the end, then the earlier ones in reverse order: [A, B,
		// C, D] with C current becomes [C, D, B, A]. The i >= 0 check means an index of -1 copies
		// nothing.
		for (i = idx, k = 0; i < scripVector.size() && i >= 0; i++, k++) {
			temp.setElementAt(scripVector.elementAt(i), k);
		}
		for (i = idx - 1; i >= 0; i--, k++) {
			temp.setElementAt(scripVector.elementAt(i), k);
		}
		scripVector = temp;
		UserInfo.setCurrScrip(scripVector.elementAt(0).toString());
	}

	/**
	 * Matches the pressed button's label against durations; the matching index becomes both the
	 * resolution and the chart item, and that button is highlighted while the rest are reset.
	 */
	public void durationButtonOnClick(View v) {
		Button b = (Button) v;
		int p = cView[activeFeature1].getChartItem();
		for (int i = 0; i < durations.length; i++) {
			if (b.getText().toString().equals(durations[i])) {
				cView[activeFeature1].updateResolution(i, 0);
				btns[i].setBackgroundResource(R.drawable.duration_btn_enabled);
				btns[i].setTextColor(Color.WHITE);
				cView[activeFeature1].setChartItem(i);
			} else {
				btns[i].setBackgroundResource(R.drawable.duration_btn_border);
				btns[i].setTextColor(Color.BLACK);
			}
		}
	}

	/**
	 * While the help frame is visible, Back asks whether to skip the tutorial and on Yes opens
	 * Investar. Otherwise it asks to exit, and on Yes updates the login expiry, moves the task to
	 * the back and finishes.
	 */
	@Override
	public void onBackPressed() {
		FrameLayout helpFrameLayout = (FrameLayout) findViewById(R.id.landscape);
		if (helpFrameLayout.isShown()) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			if (!isFinishing()) {
				alertbox.setMessage("Are you sure you want to skip Help tutorial ?" + "\n\nNote :"
						+ getString(R.string.skip_help));
				alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int arg1) {
						Intent intent = new Intent(ctx, Investar.class);
						startActivity(intent);
						dialog.dismiss();
					}
				});
				alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertbox.show();
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure you want to exit?").setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							UserInfo.updateLoginExpiry();
							moveTaskToBack(true);
							LandscapeChartActivity.this.finish();
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Works only when not paused or when the display is taller than wide, and not after a forced
	 * close. Any of three portrait cases leads to goBack: screen on with isLandScreenOn set, or
	 * screen on or off with the flag cleared and the display taller than wide. A change that
	 * arrives with the screen off clears the flag first; the next portrait change with the screen
	 * on sets it again.
	 */
	@Override
	public synchronized void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;
		if (!isPause || height > width) {

			if (UserInfo.getForceClose())
				return;

			configCount++;
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			boolean isScreenOn = powerManager.isScreenOn();

			if (!isScreenOn)
				isLandScreenOn = false;

			if (isScreenOn && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && isLandScreenOn) {
				goBack();
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && isScreenOn && !isLandScreenOn
					&& width < height) {
				goBack();
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && !isScreenOn && !isLandScreenOn
					&& width < height) {
				goBack();
			}

			if (isScreenOn && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && !isLandScreenOn) {
				isLandScreenOn = true;
			}

		}
		// Cleared so the next change is handled without the pause rule.
		isPause = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static state left over from an earlier instance is reset before the layout is inflated.
		configCount = 0;
		isPause = false;
		ctx = this;
		visitedVector = new Vector();
		activeFeature1 = 0;
		configCount = 0;
		isErrorMsgShowing = false;
		setContentView(R.layout.landscape_chart_view);

		ChartViewManager.getDefChartView();
		Investar.stopCVPBar();
		UserInfo.setLandscapeMode(true);

		boolean prefCType = PreferencesManager.getBooleanPreferenceData("isCandle");

		// On intraday without the TA addon the current chart type is kept instead of the saved
		// preference.
		if (!AddonManager.isAvailTA() && UserInfo.getIsIntradayChart()) {
			prefCType = ChartProperties.getIsCandleChart();
		}
		ChartProperties.setIsCandleChart(prefCType);

		// When being recreated from saved state, the activity sends the user to Investar and
		// finishes instead of rebuilding the charts.
		if (savedInstanceState != null) {
			Intent myIntent = new Intent(getApplicationContext(), Investar.class);
			startActivity(myIntent);
			finish();
		} else {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

			landscapeHeight = displaymetrics.heightPixels;
			landscapeWidth = displaymetrics.widthPixels;
			// Investar is expected to hold the short side as width; when the stored size differs
			// from the landscape size with sides swapped, the portrait size is saved and replaced.
			// For example a stored 1080 x 1794 against a landscape display of 1920 x 1008 becomes
			// width 1008 and height 1920, and goBack restores 1080 x 1794.
			if (Investar.getHeight() != 0) {
				if (Investar.getHeight() != landscapeWidth || Investar.getWidth() != landscapeHeight) {
					portraitWidth = Investar.getWidth();
					portraitHeight = Investar.getHeight();
					Investar.setWidth(landscapeHeight);
					Investar.setHeight(landscapeWidth);
					screenSizeChanged = true;

				}
			}
			int orient = getResources().getConfiguration().orientation;
			// Started in portrait: leave at once, before any views are set up.
			if (orient == Configuration.ORIENTATION_PORTRAIT) {
				UserInfo.setLandscapeMode(false);
				goBack();
				return;
			} else {
				UserInfo.setLandscapeMode(true);
			}

			tempTextView = (TextView) findViewById(R.id.txttemp);
			textViewDummy = (TextView) findViewById(R.id.tvdummy);
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.bottom_icon_layout);

			setDummyTVMode(isDummyView);
			// Touches on the bottom icon area are also passed to the overlay, while returning
			// false lets the icons handle them too.
			rl.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					textViewDummy.onTouchEvent(event);
					return false;
				}
			});
			// Branches run in order, so an up event during box drawing finishes the box before the
			// pinch or cursor branches are checked. lblHei is the top 15% of Investar's width, for
			// example 150 px for a width of 1000, and cursor and box starts below it are ignored
			// while data loads. Returning true keeps the whole gesture on the overlay.
			textViewDummy.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					int lblHei = (Investar.getWidth() * 15) / 100;
					if (cView != null) {
						if (event.getAction() == MotionEvent.ACTION_UP && ChartProperties.isDrawBox()) {
							ChartProperties.setDrawBox(false);
							// Zoom dates come from the box over the chart's dates and start count;
							// if that fails and the cursor is off, the overlay is hidden.
							boolean isSuccess = ChartHelper.calcZDts(cView[activeFeature1].getDates(),
									cView[activeFeature1].getStartCnt());
							if (isSuccess)
								cView[activeFeature1].showSelectedArea(false);
							else {
								if (!ChartProperties.getCrsrVisibility())
									setDummyTVMode(false);
							}
							cView[activeFeature1].invalidate();
						} else if (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP || (event
								.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP)
								&& ChartProperties.isPinchO()) {
							{
								mode = NONE;
							}
						} else if (event.getAction() == MotionEvent.ACTION_DOWN && ChartView.isGettingChart() == false
								&& isPbMoving == false && !ChartProperties.isPinchO() && event.getY() > lblHei) {
							if (ChartProperties.isDrawBox()) {
								ChartProperties.setDrawBoxS(event.getX(), event.getY());
							} else if (ChartProperties.getCrsrVisibility()
									&& (event.getY() < ChartView.getCurrBarY())) {
								if (cView[activeFeature1].getIsViewLoaded())
									stopViewLoading();
								if ((event.getY() > ChartView.getTopMargin())
										&& (!UserInfo.getIsIntradayChart() || !AddonManager.isFreeVersion())) {
									float xx = ((int) event.getX() / cView[activeFeature1].getBarWidth())
											* cView[activeFeature1].getBarWidth();
									float yy = event.getY();

									// The cursor moves only left of the y-axis area, where it
									// feeds the OHLC readout and trackX.
									if (xx <= ChartView.getYAxisSpace()) {
										ChartProperties.setTouchX(xx);
										ChartProperties.setTouchY(yy);
										cView[activeFeature1].showOHLC();
										cView[activeFeature1].invalidate();
										trackX = xx;
									}
								}
							}
						} else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN
								&& ChartProperties.isPinchO()) {
							start.set(event.getX(), event.getY());
						} else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN
								&& ChartProperties.isPinchO()) {
							// A second finger starts zooming only when the fingers are more than 5
							// px apart; the midpoint is stored at that moment.
							oldDist = spacing(event);
							if (oldDist > 5f) {
								midPoint(mid, event);
								mode = ZOOM;
							}
						} else if (event.getAction() == MotionEvent.ACTION_MOVE && isPbMoving == false
								&& !ChartProperties.isDrawBox() && (mode != ZOOM) && ChartProperties.getCrsrVisibility()
								&& (event.getY() < ChartView.getCurrBarY())) {
							if ((event.getY() > ChartView.getTopMargin())
									&& (!UserInfo.getIsIntradayChart() || !AddonManager.isFreeVersion())) {

								float xx = event.getX();
								xx = ((int) event.getX() / cView[activeFeature1].getBarWidth())
										* cView[activeFeature1].getBarWidth();

								// During a drag xx is clamped to the y-axis boundary, so the
								// cursor stops at the edge instead of jumping past it.
								if (xx > ChartView.getYAxisSpace())
									xx = ChartView.getYAxisSpace();

								if (xx <= ChartView.getYAxisSpace()) {
									ChartProperties.setTouchX(xx);
									ChartProperties.setTouchY(event.getY());
									cView[activeFeature1].showOHLC();
									cView[activeFeature1].invalidate();
									trackX = xx;
								}
							}
						} else if (event.getAction() == MotionEvent.ACTION_MOVE && ChartView.isGettingChart() == false
								&& isPbMoving == false && ChartProperties.isDrawBox()) {
							ChartProperties.setDrawBoxE(event.getX(), event.getY());
							cView[activeFeature1].showSelectedArea(true);
						} else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE
								&& ChartProperties.isPinchO() && mode == ZOOM) {
							float newDist = spacing(event);
							if (newDist > 5f) {
								// Scale is the ratio to the previous spacing, for example 200 /
								// 100 = 2, and oldDist is updated so each move applies only the
								// change since the last one.
								float scale = newDist / oldDist;
								cView[activeFeature1].doPinchZoom(scale, event);
								oldDist = newDist;

							}
						}
					}
					return true;
				}
			});
			// lLayout is the row of chart views inside the horizontal scroller.
			lLayout = new LinearLayout(this);
			hScrollView = (HorizontalScrollView) findViewById(R.id.landhsv);

			Vector scripVector2 = new Vector();

			// Scans and the Indices group use the scans list; an empty result is fetched a second
			// time before the NIFTY default below is used.
			if (UserInfo.getIsScans() || UserInfo.getCurrentGroup().equalsIgnoreCase("Indices"))
				scripVector2 = DataManager.getScansScrips();
			else
				scripVector2 = DataManager.getScrips();

			if (scripVector2.size() == 0) {
				if (UserInfo.getIsScans() || UserInfo.getCurrentGroup().equalsIgnoreCase("Indices"))
					scripVector2 = DataManager.getScansScrips();
				else
					scripVector2 = DataManager.getScrips();
			}
			scripVector = scripVector2;

			// With no scrips at all, one default is added, the continuous contract on an F&O-only
			// plan.
			if (scripVector.size() == 0) {
				String s;
				if (AddonManager.isFOOnly())
					s = "NIFTY-CONT-2M";
				else
					s = "NIFTY";
				scripVector.add(s);
			}

			landPb = (ProgressBar) findViewById(R.id.progress_large);
			// Spinner is hidden and the list filtered and ordered before totalScrips copies it.
			stopPB();
			updateScrips();

			totalScrips.removeAllElements();
			for (int i = 0; i < scripVector.size(); i++) {
				totalScrips.add(scripVector.get(i));
			}

			// Only the first 35 scrips get views now, for example 50 scrips leave indices 0 to 34;
			// the rest stay in totalScrips for the swipe handler to add.
			if (scripVector.size() > MAXNO_OF_SCRIP_BITMAPS) {
				for (int i = totalScrips.size() - 1; i >= MAXNO_OF_SCRIP_BITMAPS; i--) {
					scripVector.remove(i);
				}
			}
			// setupChartFlipping needs the final scripVector and totalScrips, and showChart needs
			// the views it creates.
			setupChartFlipping();

			showChart();

			android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
			durationButtons = (LandscapeDurationButtons) fm.findFragmentById(R.id.fragment_duration_labels);
			bottomIcons = (LandscapeBottomIcons) fm.findFragmentById(R.id.fragment_bottom_icons);

			// Both fragments start hidden; the menu key toggles them through showHideFragment.
			fm.beginTransaction().hide(durationButtons).hide(bottomIcons).commit();

			imgSqaureZoom = (ImageView) findViewById(R.id.img_sqaurezoom);
			imgPinchZoom = (ImageView) findViewById(R.id.img_pinch);
			imgBuySell = (ImageView) findViewById(R.id.img_buysellicon);
			imgPivot = (ImageView) findViewById(R.id.img_pivot);
			imgZoomout = (ImageView) findViewById(R.id.img_zoomout);
			imgReset = (ImageView) findViewById(R.id.img_reset);
			imgZoomin = (ImageView) findViewById(R.id.img_zoomin);
			imgInteractive = (ImageView) findViewById(R.id.img_interactive);
			imgAddInd = (ImageView) findViewById(R.id.img_add_ind);
			imgCandleChart = (ImageView) findViewById(R.id.img_candle_chart);

			imgSqaureZoom.setOnTouchListener(bottomIconTouchHandler);
			imgPinchZoom.setOnTouchListener(bottomIconTouchHandler);
			imgBuySell.setOnTouchListener(bottomIconTouchHandler);
			imgPivot.setOnTouchListener(bottomIconTouchHandler);
			imgZoomout.setOnTouchListener(bottomIconTouchHandler);
			imgReset.setOnTouchListener(bottomIconTouchHandler);
			imgZoomin.setOnTouchListener(bottomIconTouchHandler);
			imgInteractive.setOnTouchListener(bottomIconTouchHandler);
			imgAddInd.setOnTouchListener(bottomIconTouchHandler);
			imgCandleChart.setOnTouchListener(bottomIconTouchHandler);

			btns = new Button[5];
			btns[0] = (Button) findViewById(R.id.btn_1d);
			btns[1] = (Button) findViewById(R.id.btn_3d);
			btns[2] = (Button) findViewById(R.id.btn_1m);
			btns[3] = (Button) findViewById(R.id.btn_6m);
			btns[4] = (Button) findViewById(R.id.btn_1y);

			// Highlights the button whose index equals the active chart's item.
			int p = cView[activeFeature1].getChartItem();
			for (int i = 0; i < btns.length; i++) {
				if (i == p) {
					btns[i].setBackgroundResource(R.drawable.duration_btn_enabled);
					btns[i].setTextColor(Color.WHITE);
				} else {
					btns[i].setBackgroundResource(R.drawable.duration_btn_border);
					btns[i].setTextColor(Color.BLACK);
				}
			}

		}

	}

	/**
	 * Menu toggles the fragments and is consumed; every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;

		switch (keyCode) {

		case KeyEvent.KEYCODE_MENU: {
			showHideFragment();
		}
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}

	/**
	 * With the TA addon, a pause that comes with the screen off stops the timer and sets isLocked.
	 */
	@Override
	public void onPause() {
		super.onPause();
		isPause = true;
		if (AddonManager.isAvailTA()) {
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			boolean isScreenOn = powerManager.isScreenOn();

			if (!isScreenOn) {
				Investar.stopTimer();
				isLocked = true;
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		ctx = this;
		// Restarts the timer only when onPause stopped it.
		if (AddonManager.isAvailTA() && isLocked) {
			Investar.updateTimer(0, 15000);
			isLocked = false;
		}
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		boolean isScreenOn = powerManager.isScreenOn();
		// Redraws the OHLC readout when the cursor is on, except for intraday charts in the free
		// version.
		if (ChartProperties.getCrsrVisibility() && (!UserInfo.getIsIntradayChart() || !AddonManager.isFreeVersion())) {
			if (cView != null && cView[activeFeature1] != null)
				cView[activeFeature1].showOHLC();
		}

	}

	@Override
	public void onSaveInstanceState(Bundle Bundle) {
		super.onSaveInstanceState(Bundle);
	}

	@Override
	public void onStart() {
		super.onStart();
		ctx = this;
	}

	/**
	 * Input is ignored while a chart loads, while the spinner is shown and for free-version
	 * intraday charts. Horizontal motion, when |x| exceeds |y|, moves the cursor by bar width
	 * times x, for example 8 * 1.5 = 12 px, undone if it passes the y-axis area and floored at 2.
	 * Vertical motion that dominates zooms out when positive and in when negative.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		int action = event.getAction();
		float currentX = event.getX() * event.getXPrecision();
		float currentY = event.getY() * event.getYPrecision();

		if (ChartView.isGettingChart() == true || isPbMoving == true)
			return true;

		if (UserInfo.getIsIntradayChart() && AddonManager.isFreeVersion())
			return true;

		if (currentX != 0 && ((Math.abs(currentX) > Math.abs(currentY)) || -(Math.abs(currentX)) < -(Math
				.abs(currentY)))) {

			if (isDummyView) {
				if (cView[activeFeature1].getIsViewLoaded())
					stopViewLoading();

				trackX += (cView[activeFeature1].getBarWidth() * currentX);
				if (trackX > ChartView.getYAxisSpace()) {
					trackX -= (cView[activeFeature1].getBarWidth() * currentX);
				} else if (trackX <= 2) {
					trackX = 2;
				}
				ChartProperties.setTouchX(trackX);
				ChartProperties.setTouchY(event.getY());
				if (ChartProperties.getCrsrVisibility()) {
					cView[activeFeature1].showOHLC();
					cView[activeFeature1].invalidate();
				}
			}
		}
		if (currentY > 0 && currentY > Math.abs(currentX)) {
			cView[activeFeature1].zoomOut();
		} else if (currentY < 0 && currentY < -(Math.abs(currentX))) {
			cView[activeFeature1].zoomIn();
		}
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		boolean value = false;
		if (hasFocus) {
			// Shows the tour on the first focus gain, or when help was asked for from the drawer.
			value = isFirstTime("LandscapeModeHelp");
			if (value) {
				FrameLayout fl = (FrameLayout) findViewById(R.id.landscape);
				fl.setVisibility(View.VISIBLE);
				showHelp();
			}
		}
	}

	/**
	 * Starts true; onConfigurationChanged clears it when the screen is off and sets it on the next
	 * portrait change with the screen on.
	 */
	private boolean isLandScreenOn = true;// For checking weather screen Resume or Configuration change happens

	/**
	 * Sets the active view's bitmap slot before initializing it, then sets the period and scrip
	 * and requests data with updateData; a period of 1 or below marks the chart intraday.
	 */
	public void showChart() {
		cView[activeFeature1].setIsUnlock(true);
		cView[activeFeature1].setBitmapArrayPos(activeFeature1);
		cView[activeFeature1].setBitmap(activeFeature1);
		cView[activeFeature1].initialize();
		cView[activeFeature1].enableBitmap();
		UserInfo.setIsIntradayChart(UserInfo.getChartPeriod() > 1 ? false : true);
		cView[activeFeature1].setChartItem(UserInfo.getChartPeriod());
		cView[activeFeature1].setCScrip(UserInfo.getCurrScrip());
		ChartHelper.setDefaultChartType(UserInfo.getChartPeriod());
		cView[activeFeature1].updateData();
	}

	/**
	 * Cursor x shared by the overlay touch handler and the trackball handler.
	 */
	private float trackX = 0f;

	/**
	 * Set in onCreate when Investar's size was swapped; goBack restores the portrait size only
	 * when it is set.
	 */
	private boolean screenSizeChanged = false;

	// pinch zoom
	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist = 1f;

	/**
	 * NONE or ZOOM during a pinch; ZOOM is set on a second finger and blocks cursor dragging.
	 */
	int mode = NONE;

	/**
	 * Distance between the first two pointers, for example (0,0) and (30,40) give 50; the event
	 * needs at least two pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Writes the point halfway between the first two pointers into the given PointF.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Turns horizontal flings into moves between scrips and limits scrolling. Its ctx is the
	 * application context passed in, which hides the outer static ctx.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Fling thresholds: at least 1 px of travel and a speed above 5 px per second.
		 */
		private static final int SWIPE_MIN_DISTANCE = 1;
		private static final int SWIPE_THRESHOLD_VELOCITY = 5;
		Context ctx;
		int len = -1;

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		MyGestureDetector(Context c) {
			super();
			ctx = c;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// Flings that start in the top band or within 50 px of the chart's bottom are ignored.
			int lblHei = (Investar.getWidth() * 15) / 100;
			if (e1.getY() <= lblHei || e1.getY() > ChartProperties.getChartHeight() - 50)
				return false;

			try {
				if (ChartView.isGettingChart() == true)
					return true;

				// Left swipe on the last view with unloaded scrips left: a view is created for the
				// next scrip in totalScrips. For example with 35 views, 40 scrips and index 34,
				// the index becomes 35 and scrip 35 is appended.
				if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY
						&& (activeFeature1 == scripVector.size() - 1) && activeFeature1 + 1 < totalScrips.size()) {
					// Swiping past the last loaded chart: create the next chart view
					activeFeature1++;
					scripVector.add(totalScrips.get(activeFeature1));
					UserInfo.setCurrScrip(scripVector.get(scripVector.size() - 1).toString());
					cView[activeFeature1] = new ChartView(ctx);
					cView[activeFeature1].setCScrip(UserInfo.getCurrScrip());
					cView[activeFeature1].setLayoutParams(new ViewGroup.LayoutParams(Investar.getHeight(), Investar.getWidth()));

					lLayout.addView(cView[activeFeature1]);

					cView[activeFeature1].setOnTouchListener(gestureListener);
					// Posted so the scroll runs after the new view has joined the layout; the
					// offset is index times the scroller width.
					hScrollView.post(new Runnable() {
						public void run() {
							hScrollView.smoothScrollTo(activeFeature1 * hScrollView.getMeasuredWidth(), 0);
						}
					});

					cView[activeFeature1].setBitmapArrayPos(activeFeature1);
					cView[activeFeature1].setBitmap(activeFeature1);
					cView[activeFeature1].setIsUnlock(true);
					cView[activeFeature1].initialize();
					int p = UserInfo.getChartPeriod();
					cView[activeFeature1].setChartItem(p);
					UserInfo.setIsIntradayChartP(UserInfo.getIsIntradayChart());
					UserInfo.setIsIntradayChart(p > 1 ? false : true);

					String scr = "chart" + UserInfo.getCurrScrip() + (UserInfo.getIsIntradayChart() ? "I" : "E");
					String chartData = PreferencesManager.getPreferenceData(scr);
					// Dates are reset only when a cache entry exists but is empty.
					if (chartData != null && chartData.length() == 0)
						cView[activeFeature1].initDates();
					cView[activeFeature1].changeResolution();
					ChartHelper.setDefaultChartType(UserInfo.getChartPeriod());
					setVisitedVector(scripVector.get(scripVector.size() - 1).toString());

					return true;

				} else if (((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE)
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY
						&& (activeFeature1 + 1 < scripVector.size())) {
					cView[activeFeature1].eraseBitmap();

					startPB();

					activeFeature1 = (activeFeature1 < lLayout.getChildCount() - 1) ? activeFeature1 + 1 : lLayout
							.getChildCount() - 1;
					UserInfo.setCurrScrip(scripVector.elementAt(activeFeature1).toString());
					cView[activeFeature1].setCScrip(UserInfo.getCurrScrip());
					// Scroll first, then the chart is refreshed for the new scrip on the UI
					// thread.
					hScrollView.post(new Runnable() {
						public void run() {
							hScrollView.smoothScrollTo(activeFeature1 * hScrollView.getMeasuredWidth(), 0);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									String currScrip = UserInfo.getCurrScrip();
									String scr = "chart" + currScrip
											+ (UserInfo.getIsIntradayChart() ? "I" : "E");
									String chartData = PreferencesManager.getPreferenceData(scr);
									cView[activeFeature1].setBitmapArrayPos(activeFeature1);
									cView[activeFeature1].setIsUnlock(true);
									int p = UserInfo.getChartPeriod();
									cView[activeFeature1].setChartItem(p);
									UserInfo.setIsIntradayChartP(UserInfo.getIsIntradayChart());
									UserInfo.setIsIntradayChart(p > 1 ? false : true);

									scr = "chart" + UserInfo.getCurrScrip()
											+ (UserInfo.getIsIntradayChart() ? "I" : "E");
									chartData = PreferencesManager.getPreferenceData(scr);
									if (chartData != null && chartData.length() == 0)
										cView[activeFeature1].initDates();
									cView[activeFeature1].changeResolution();
									ChartHelper.setDefaultChartType(UserInfo.getChartPeriod());
									setVisitedVector(currScrip);
								}
							});
						}
					});

					// Right swipe: index goes down by one but not below 0, then the same refresh
					// runs.
					return true;
				} else if (((e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY))) {

					cView[activeFeature1].eraseBitmap();

					startPB();

					activeFeature1 = (activeFeature1 > 0) ? (activeFeature1 - 1) : 0;
					UserInfo.setCurrScrip(scripVector.elementAt(activeFeature1).toString());
					cView[activeFeature1].setCScrip(UserInfo.getCurrScrip());
					hScrollView.post(new Runnable() {
						public void run() {
							hScrollView.smoothScrollTo(activeFeature1 * hScrollView.getMeasuredWidth(), 0);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									cView[activeFeature1].setBitmap(activeFeature1);
									cView[activeFeature1].setIsUnlock(true);
									int p = UserInfo.getChartPeriod();
									cView[activeFeature1].setChartItem(p);
									UserInfo.setIsIntradayChart(p > 1 ? false : true);
									String scr = "chart" + UserInfo.getCurrScrip()
											+ (UserInfo.getIsIntradayChart() ? "I" : "E");
									String chartData = PreferencesManager.getPreferenceData(scr);
									if (chartData != null && chartData.length() == 0)
										cView[activeFeature1].initDates();
									cView[activeFeature1].changeResolution();
									ChartHelper.setDefaultChartType(UserInfo.getChartPeriod());
									setVisitedVector(UserInfo.getCurrScrip());
								}

							});
						}
					});

					return true;
				}
			} catch (Exception e) {
				Log.e(myLog, "LanscapeChartView: Exception: " + e);
			}
			return false;
		}

		/**
		 * Finds the highest visited index above 0 and sets len to the vector size minus that
		 * index, or the full size if none, for example size 40 with index 5 visited gives 35. The
		 * scroll is consumed while the active index is at most len; otherwise it is consumed only
		 * while a chart loads.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			len = -1;
			for (int i = visitedVector.size() - 1; i > 0; i--) {
				if (visitedVector.elementAt(i) != null) {
					len = i;
					break;
				}
			}

			len = (len == -1) ? visitedVector.size() : visitedVector.size() - len;

			return (activeFeature1 <= len) ? true : ChartView.isGettingChart();
		}

	}

	/**
	 * Puts lLayout inside the scroller and creates the first views. One listener is used for the
	 * scroller, the row and every view: it passes events to the gesture detector and also consumes
	 * touches between the top band and 50 px above the chart's bottom.
	 */
	private void setupChartFlipping() {
		hScrollView.removeAllViews();
		hScrollView.setFocusable(false);
		hScrollView.setHorizontalScrollBarEnabled(false);
		hScrollView.setVerticalFadingEdgeEnabled(false);
		hScrollView.setFadingEdgeLength(0);
		hScrollView.addView(lLayout);

		lLayout.removeAllViews();
		UserInfo.setCreateBitmap(true);
		gestureDetector = new GestureDetector(new MyGestureDetector(getApplicationContext()));
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (gestureDetector.onTouchEvent(event)) {
					return true;
				}

				int lblHei = (Investar.getWidth() * 15) / 100;
				if (event.getY() > lblHei && event.getY() <= ChartProperties.getChartHeight() - 50) {
					return true;
				} else {
					return false;
				}
			}
		};

		hScrollView.setOnTouchListener(gestureListener);
		lLayout.setOnTouchListener(gestureListener);
		// A missing size is filled from the display with sides swapped, so Investar's height holds
		// the landscape width.
		if (Investar.getHeight() == 0) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			Investar.setHeight(displaymetrics.widthPixels);
			Investar.setWidth(displaymetrics.heightPixels);
		}
		// The array has room for every scrip, but views are created only for the scrips loaded
		// now.
		cView = new ChartView[totalScrips.size()];
		for (int i = 0; i < scripVector.size(); i++) {
			cView[i] = new ChartView(this);

			cView[i].setLayoutParams(new ViewGroup.LayoutParams(Investar.getHeight(), Investar.getWidth()));

			lLayout.addView(cView[i]);

			cView[i].setOnTouchListener(gestureListener);
		}
	}

}
