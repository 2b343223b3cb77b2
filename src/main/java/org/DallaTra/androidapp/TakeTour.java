/*
 * Shows a step-by-step guided tour as an overlay fragment, one step per instance: a portrait
 * sequence points at parts of the watchlist and scan screen, and a landscape sequence points at
 * chart controls. The public static help string names the step to show, and each new instance
 * reads it once, at construction, into helpItem. onCreateView inflates the take_tour layout, picks
 * the portrait or landscape branch, and sets the text and margins of the arrows and labels from
 * the screen size. Each step's Next handler writes the next step's name into help before building
 * a fresh TakeTour and swapping it into R.id.help_view (portrait) or R.id.landscape (landscape).
 * The first step of each sequence offers Skip, and the last step ends with a dialog that starts
 * Investar or LandscapeChartActivity.
 */
package org.DallaTra.androidapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TakeTour extends Fragment {

	/**
	 * Each handler hard-codes its next step, so the order of constants here drives nothing. The
	 * first six constants are handled only by the portrait branch and the last six only by the
	 * landscape branch.
	 */
	private enum HelpItem {
		Drawer, AddScripOrScanInfo, SwipeGroup, WatchlistOrScanTab, AllScrip, Section2, ShowHideIcon, ChartResolution, SwipeChart, BottomIcon1, BottomIcon2, BottomIcon3,
	}

	/**
	 * Shared by every instance and settable from outside. It must hold a constant name, matching
	 * case, before a TakeTour is constructed, because the field below reads it at construction
	 * time.
	 */
	public static String help = HelpItem.Drawer.name();
	/**
	 * Fixed for the life of this instance, so a later change to help affects only fragments
	 * created afterwards. valueOf throws IllegalArgumentException if help is not exactly one of
	 * the constant names.
	 */
	private HelpItem helpItem = HelpItem.valueOf(help);

	/**
	 * These fields are rebound on every onCreateView, and only the views the current step uses get
	 * assigned. The rest stay null.
	 */
	private ImageView arrow, arrow1, arrow2, arrow3;
	private TextView description, description1,description2,description3;
	private TextView next, skip;
	/**
	 * Used to build the Intents that end the tour. It is handed to every next instance, so the
	 * whole chain of steps shares one context.
	 */
	private Context context;

	public TakeTour() {
		
	}

	/**
	 * Suppresses the lint warning about a non-default constructor. An instance built through the
	 * no-arg constructor, which is the one the framework uses when it recreates a fragment, takes
	 * the application context in onCreateView for the Intents and transitions below.
	 */
	@SuppressLint("ValidFragment")
	public TakeTour(Context con) {
		this.context = con;
	}

	/**
	 * Places view by absolute offsets from the top-left of its parent. It replaces the view's
	 * layout params with a fresh wrap-content RelativeLayout.LayoutParams, so any alignment rules
	 * from the XML are dropped and the parent must be a RelativeLayout.
	 */
	private void setViewPosition(int leftMargin, int topMargin, View view) {
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.leftMargin = leftMargin;
		param.topMargin = topMargin;
		view.setLayoutParams(param);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		// The view is not attached here (attachToRoot false); the fragment transaction adds it to
		// the container.
		View root = inflater.inflate(R.layout.take_tour, container, false);
		// Covers the no-arg constructor path. The application context is used rather than the
		// activity so that Intents built later do not depend on this activity.
		if (context == null)
			context = getActivity().getApplicationContext();

		// The orientation check chooses which six steps can be shown. If helpItem names a step
		// from the other branch, no case matches and the layout is returned as inflated, with no
		// positions or listeners set.
		if (!UserInfo.isLandscapeMode()) {

			final float scrWidth = Investar.getWidth();
			float scrHeight = Investar.getHeight();

			// Each case below follows one pattern: look up views, set text and image, set
			// positions as fractions of the screen, then wire Next to advance help and replace
			// this fragment.
			switch (helpItem) {
			/*
			 * First step of the portrait tour, which also offers a Skip option.
			 */
			case Drawer:

				arrow = (ImageView) root.findViewById(R.id.arrow);
				description = (TextView) root.findViewById(R.id.description);
				description.setGravity(Gravity.LEFT);
				next = (TextView) root.findViewById(R.id.next);
				// The description1 view serves as the Skip button in the first step of each
				// sequence and as a second caption in later steps.
				skip = (TextView) root.findViewById(R.id.description1);

				skip.setVisibility(View.VISIBLE);
				skip.setText("Skip");
				skip.setTextSize(30);
				skip.setTextColor(Color.parseColor("#4ca6ff"));
				skip.setTypeface(null, Typeface.BOLD);

				// With a 1080x1920 screen, the arrow lands at (54, 96), the description at (54,
				// 288), Skip at (54, 480) and Next at (378, 480). Skip and Next therefore share a
				// row.
				setViewPosition(Math.round(scrWidth * 0.05f), Math.round(scrHeight * 0.05f), arrow);
				setViewPosition(Math.round(scrWidth * 0.05f), Math.round(scrHeight * 0.15f), description);
				setViewPosition(Math.round(scrWidth * 0.05f), Math.round(scrHeight / 4f), skip);
				setViewPosition(Math.round(scrWidth * 0.35f), Math.round(scrHeight / 4f), next);

				// Returning true consumes the whole gesture. The replacement runs only on
				// ACTION_DOWN, so the rest of the press does not start further transactions.
				next.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						try {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								// Must be assigned before new TakeTour(context) on the next line,
								// because the new instance captures help in its field initializer.
								help = HelpItem.AddScripOrScanInfo.name();
								Fragment f = new TakeTour(context);
								FragmentManager fragmentManager = getFragmentManager();
								FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
								fragmentTransaction.replace(R.id.help_view, f);
								fragmentTransaction.commit();
							}
						} catch (Exception e) {
							// Any exception from getting the fragment manager or committing the
							// transaction is printed and swallowed, so the tour simply stays on
							// this step.
							e.printStackTrace();
						}
						return true;
					}
				});

				skip.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// Non-cancelable, so tapping outside the dialog does not close it. The
							// buttons choose between leaving the tour for Investar and advancing
							// to the same step Next would show.
							new AlertDialog.Builder(getActivity()).setCancelable(false).setIcon(R.drawable.icon)
									.setTitle("Take a Tour").setMessage(R.string.skip_help)
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.dismiss();
											Intent intent = new Intent(context, Investar.class);
											startActivity(intent);
										}
									}).setNeutralButton("Continue Tour", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											help = HelpItem.AddScripOrScanInfo.name();
											Fragment f = new TakeTour(context);
											FragmentManager fragmentManager = getFragmentManager();
											FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
											fragmentTransaction.replace(R.id.help_view, f);
											fragmentTransaction.commit();
										}
									}).setOnKeyListener(new OnKeyListener() {
										@Override
										public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
											if (keyCode == KeyEvent.KEYCODE_BACK) {
												dialog.dismiss();
											}
											return true;
										}
									}).show();
						}
						return true;
					}

				});

				break;
			// Points up-left at the top-right of the screen. The caption depends on whether scans
			// or a watchlist is current, and it names the current group.
			case AddScripOrScanInfo:

				arrow = (ImageView) root.findViewById(R.id.arrow);
				arrow.setImageResource(R.drawable.arrow_up_left);
				description = (TextView) root.findViewById(R.id.description);
				description.setGravity(Gravity.LEFT);
				if (UserInfo.getIsScans()) {
					description.setText("Touch here for Scans information");
				} else {
					description.setText("Touch here to add scrips into " + "current Watchlist " + "\""
							+ UserInfo.getCurrentGroup() + "\"");
				}
				next = (TextView) root.findViewById(R.id.next);

				// Here scrWidth - 0.22*scrWidth is 78% of the width. On a 1080x1920 screen that
				// places the arrow at (842, 96), with the description and Next at x 378.
				setViewPosition(Math.round(scrWidth - (0.22f * scrWidth)), Math.round((scrHeight * 0.1f) / 2), arrow);
				setViewPosition(Math.round(scrWidth - (0.65f * scrWidth)), Math.round(scrHeight * 0.12f), description);
				setViewPosition(Math.round(scrWidth - (0.65f * scrWidth)), Math.round(scrHeight * 0.3f), next);

				next.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						help = HelpItem.SwipeGroup.name();
						Fragment f = new TakeTour(context);
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.replace(R.id.help_view, f);
						fragmentTransaction.commit();
						return true;
					}

				});

				break;
			case SwipeGroup:

				arrow = (ImageView) root.findViewById(R.id.arrow);
				arrow.setImageResource(R.drawable.arrow_swipe);
				// MULTIPLY tints the arrow image with the #4ca6ff blue, the same color used for
				// the Skip label.
				arrow.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#4ca6ff"), PorterDuff.Mode.MULTIPLY));
				description = (TextView) root.findViewById(R.id.description);
				description.setGravity(Gravity.CENTER);
				if (UserInfo.getIsScans()) {
					description.setText("Swipe Left/Right to move\nto previous/next Scan");
				} else {
					description.setText("Swipe Left/Right to move\nto previous/next Watchlist");
				}
				next = (TextView) root.findViewById(R.id.next);

				// On a 1080-wide screen, the arrow and Next start at x 432 and the description at
				// x 162, so the wider centered text sits to the left of the arrow.
				setViewPosition(Math.round(scrWidth - (0.6f * scrWidth)), Math.round((scrHeight * 0.1f) / 2), arrow);
				setViewPosition(Math.round(scrWidth - (0.85f * scrWidth)), Math.round((scrHeight * 0.17f)), description);
				setViewPosition(Math.round(scrWidth - (0.6f * scrWidth)), Math.round((scrHeight * 0.3f)), next);

				next.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						help = HelpItem.WatchlistOrScanTab.name();
						Fragment f = new TakeTour(context);
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.replace(R.id.help_view, f);
						fragmentTransaction.commit();
						return true;
					}

				});

				break;
			// This is the only portrait step with two arrows and two captions, one for each bottom
			// tab. The second caption reuses the description1 view at text size 20.
			case WatchlistOrScanTab:

				arrow = (ImageView) root.findViewById(R.id.arrow);
				arrow.setImageResource(R.drawable.arrow_down);
				arrow1 = (ImageView) root.findViewById(R.id.arrow1);
				arrow1.setVisibility(View.VISIBLE);

				description = (TextView) root.findViewById(R.id.description);
				description.setText("Takes user\nto the watchlist\npane");
				description.setGravity(Gravity.CENTER);
				description1 = (TextView) root.findViewById(R.id.description1);
				description1.setText("Takes user\nto the Scans\nsection");
				description1.setVisibility(View.VISIBLE);
				description1.setTextSize(20);
				next = (TextView) root.findViewById(R.id.next);

				// Bottom-relative positions: scrHeight - 0.17*scrHeight is 83% of the height,
				// which is y 1594 on a 1920-high screen. The captions sit at 70% and Next at 60%,
				// so the text stacks above the arrows.
				setViewPosition(Math.round(scrWidth * 0.2f), Math.round(scrHeight - (scrHeight * 0.17f)), arrow);
				setViewPosition(Math.round(scrWidth * 0.7f), Math.round(scrHeight - (scrHeight * 0.17f)), arrow1);
				setViewPosition(Math.round(scrWidth * 0.05f), Math.round(scrHeight - (scrHeight * 0.3f)), description);
				setViewPosition(Math.round(scrWidth * 0.6f), Math.round(scrHeight - (scrHeight * 0.3f)), description1);
				setViewPosition(Math.round(scrWidth * 0.4f), Math.round(scrHeight - (scrHeight * 0.4f)), next);

				next.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						help = HelpItem.AllScrip.name();
						Fragment f = new TakeTour(context);
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.replace(R.id.help_view, f);
						fragmentTransaction.commit();
						return true;
					}

				});

				break;
			// Both branches name the current group in the caption; only the wording differs
			// between scans and watchlists.
			case AllScrip:

				arrow = (ImageView) root.findViewById(R.id.arrow);
				arrow.setImageResource(R.drawable.arrow_up);
				description = (TextView) root.findViewById(R.id.description);
				description.setGravity(Gravity.CENTER);
				if (UserInfo.getIsScans()) {
					description.setText("List of scrips added to \n" + "\"" + UserInfo.getCurrentGroup() + "\"");
				} else {
					description.setText(
							"List of scrips added to current\n" + "Watchlist " + "\"" + UserInfo.getCurrentGroup() + "\"");
				}
				next = (TextView) root.findViewById(R.id.next);

				setViewPosition(Math.round(scrWidth * 0.4f), Math.round(scrHeight - (scrHeight * 0.6f)), arrow);
				setViewPosition(Math.round(scrWidth * 0.1f), Math.round(scrHeight * 0.5f), description);
				setViewPosition(Math.round(scrWidth * 0.4f), Math.round(scrHeight - (scrHeight * 0.4f)), next);

				next.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						help = HelpItem.Section2.name();
						Fragment f = new TakeTour(context);
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.replace(R.id.help_view, f);
						fragmentTransaction.commit();
						return true;
					}

				});

				break;
			// Last portrait step. Next is relabeled and opens a closing dialog instead of
			// advancing help.
			case Section2:

				arrow = (ImageView) root.findViewById(R.id.arrow);
				arrow.setImageResource(R.drawable.arrow_swipe);
				arrow.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#4ca6ff"), PorterDuff.Mode.MULTIPLY));

				description = (TextView) root.findViewById(R.id.description);
				description.setText(
						"Swipe Left/Right for Pivot Point based R/S Levels & chart of the selected scrip");
				description.setGravity(Gravity.CENTER);
				next = (TextView) root.findViewById(R.id.next);
				next.setText("Okay,Got it");

				setViewPosition(Math.round(scrWidth * 0.4f), Math.round(scrHeight - (scrHeight * 0.3f)), arrow);
				setViewPosition(Math.round(scrWidth * 0.05f), Math.round(scrHeight - (scrHeight * 0.5f)), description);
				setViewPosition(Math.round(scrWidth * 0.25f), Math.round(scrHeight - (scrHeight * 0.6f)), next);

				next.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						// Unlike the Skip dialog, this one has no way back into the tour. OK and
						// Back both start Investar.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							new AlertDialog.Builder(getActivity()).setCancelable(false).setIcon(R.drawable.icon)
									.setTitle("Take a Tour").setMessage(R.string.got_it_help)
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.dismiss();
											Intent intent = new Intent(context, Investar.class);
											startActivity(intent);
										}
									}).setOnKeyListener(new OnKeyListener() {
										@Override
										public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
											if (keyCode == KeyEvent.KEYCODE_BACK) {
												dialog.dismiss();
												Intent intent = new Intent(context, Investar.class);
												startActivity(intent);
											}
											return true;
										}
									}).show();
						}
						return true;
					}

				});
				break;

			}
		}else{
			// In the landscape branch the size comes from the application's display metrics in
			// pixels. In landscape, width is the longer side.
			final float scrWidth = MyApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
			final float scrHeight = MyApplication.getAppContext().getResources().getDisplayMetrics().heightPixels;
						
			// ShowHideIcon is the landscape entry step and is not the initial value of help.
			// Something must set help to a landscape name before this branch shows anything.
			switch(helpItem){
			case ShowHideIcon:
				
				arrow = (ImageView) root.findViewById(R.id.arrow);
				arrow.setImageResource(R.drawable.arrow_up_left);
				description = (TextView) root.findViewById(R.id.description);
				description.setText("Select this icon to display/hide\n'Chart resolution' and\n'Bottom Chart Icons' ");
				next = (TextView) root.findViewById(R.id.next);
				skip = (TextView) root.findViewById(R.id.description1);

				skip.setVisibility(View.VISIBLE);
				skip.setText("Skip");
				skip.setTextSize(30);
				skip.setTextColor(Color.parseColor("#4ca6ff"));
				skip.setTypeface(null, Typeface.BOLD);
				
				setViewPosition(Math.round(scrWidth - (0.11f * scrWidth)), Math.round(scrHeight * 0.06f), arrow);
				setViewPosition(Math.round(scrWidth * 0.5f), Math.round(scrHeight * 0.2f), description);
				// Skip and Next share the row at half the height, with Next 70% of the way across.
				// On a 1920x1080 screen, Skip is at (960, 540) and Next at (1344, 540).
				setViewPosition(Math.round(scrWidth * 0.5f), Math.round(scrHeight - (scrHeight * 0.5f)), skip);
				setViewPosition(Math.round(scrWidth - (0.3f * scrWidth)), Math.round(scrHeight - (scrHeight * 0.5f)), next);
				
				next.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						try {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								help = HelpItem.ChartResolution.name();
								Fragment f = new TakeTour(context);
								FragmentManager fragmentManager = getFragmentManager();
								FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
								// Landscape steps replace into R.id.landscape rather than
								// R.id.help_view, so both the Next handler and the Skip dialog
								// must use this id.
								fragmentTransaction.replace(R.id.landscape, f);
								fragmentTransaction.commit();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					}
				});

				skip.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Same flow as the portrait Skip dialog, but OK starts
						// LandscapeChartActivity and Continue Help jumps to ChartResolution.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							new AlertDialog.Builder(getActivity()).setCancelable(false).setIcon(R.drawable.icon)
									.setTitle("Take a Tour").setMessage(R.string.skip_landscape_help)
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.dismiss();
											Intent intent = new Intent(context, LandscapeChartActivity.class);
											startActivity(intent);
										}
									}).setNeutralButton("Continue Help", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											help = HelpItem.ChartResolution.name();
											Fragment f = new TakeTour(context);
											FragmentManager fragmentManager = getFragmentManager();
											FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
											fragmentTransaction.replace(R.id.landscape, f);
											fragmentTransaction.commit();
										}
									}).setOnKeyListener(new OnKeyListener() {
										@Override
										public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
											if (keyCode == KeyEvent.KEYCODE_BACK) {
												dialog.dismiss();
											}
											return true;
										}
									}).show();
						}
						return true;
					}

				});

				break;
			case ChartResolution:
				
				// Called at the start of ChartResolution, SwipeChart and BottomIcon1 before their
				// views are set up; BottomIcon2 and BottomIcon3 do not call it.
				LandscapeChartActivity.showHideFragment();
				
				arrow = (ImageView) root.findViewById(R.id.arrow);
				arrow.setImageResource(R.drawable.arrow_up);
				description = (TextView) root.findViewById(R.id.description);
				description.setText("Select/Change Chart Duration\nfor the selected chart");
				description.setGravity(Gravity.CENTER);
				next = (TextView) root.findViewById(R.id.next);
				
				setViewPosition(Math.round(scrWidth * 0.3f), Math.round(scrHeight * 0.1f), arrow);
				setViewPosition(Math.round(scrWidth * 0.15f), Math.round(scrHeight * 0.25f), description);
				setViewPosition(Math.round(scrWidth * 0.3f), Math.round(scrHeight * 0.4f), next);
				
				next.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						help = HelpItem.SwipeChart.name();
						Fragment f = new TakeTour(context);
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.replace(R.id.landscape, f);
						fragmentTransaction.commit();
						return true;
					}
				});
				
				
				
				break;
			case SwipeChart:
				
				LandscapeChartActivity.showHideFragment();
				
				arrow = (ImageView) root.findViewById(R.id.arrow);
				arrow.setImageResource(R.drawable.arrow_swipe);
				arrow.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#4ca6ff"), PorterDuff.Mode.MULTIPLY));
				
				description = (TextView) root.findViewById(R.id.description);
				description.setGravity(Gravity.CENTER);
				description.setText("Swipe Left/Right to visit\nprevious/next chart in the watchlist");
				next = (TextView) root.findViewById(R.id.next);
				
				// These are all plain fractions of the screen. On 1920x1080 the arrow is at (768,
				// 378), the description at (480, 594) and Next at (864, 810).
				setViewPosition(Math.round(scrWidth * 0.4f), Math.round(scrHeight * 0.35f), arrow);
				setViewPosition(Math.round(scrWidth * 0.25f), Math.round(scrHeight * 0.55f), description);
				setViewPosition(Math.round(scrWidth * 0.45f), Math.round(scrHeight * 0.75f), next);
				
				next.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						help = HelpItem.BottomIcon1.name();
						Fragment f = new TakeTour(context);
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.replace(R.id.landscape, f);
						fragmentTransaction.commit();
						return true;
					}
				});
				
				break;
			// The first of three bottom-icon steps, each putting one arrow and caption above chart
			// icons. Their x positions come from live views on LandscapeChartActivity rather than
			// from screen fractions.
			case BottomIcon1:
				
				LandscapeChartActivity.showHideFragment();
				
				arrow = (ImageView) root.findViewById(R.id.arrow);
				arrow.setImageResource(R.drawable.arrow_down);
				arrow1 = (ImageView) root.findViewById(R.id.arrow1);
				arrow1.setVisibility(View.VISIBLE);
				arrow2 = (ImageView) root.findViewById(R.id.arrow2);
				arrow2.setVisibility(View.VISIBLE);
				arrow3 = (ImageView) root.findViewById(R.id.arrow3);
				arrow3.setVisibility(View.VISIBLE);
				
				next = (TextView) root.findViewById(R.id.next);
				
				description = (TextView) root.findViewById(R.id.description);
				description.setText("Zoom\nArea");
				description.setGravity(Gravity.CENTER);
				description1 = (TextView) root.findViewById(R.id.description1);
				description1.setVisibility(View.VISIBLE);
				description1.setText("Zoom\nOut");
				description2 = (TextView) root.findViewById(R.id.description2);
				description2.setVisibility(View.VISIBLE);
				description2.setText("Zoom\nIn");
				description3 = (TextView) root.findViewById(R.id.description3);
				description3.setVisibility(View.VISIBLE);
				description3.setText("Chart\nType");

				// Each x is the icon's left edge minus half of imgSqaureZoom's width, used as a
				// common icon width. With left 300 and width 80 the result is 260. getLeft is 0
				// until those views have been laid out.
				int imgSquareZoom = LandscapeChartActivity.imgSqaureZoom.getLeft()-(LandscapeChartActivity.imgSqaureZoom.getWidth()/2);
				int imgZoomOut = LandscapeChartActivity.imgZoomout.getLeft()-(LandscapeChartActivity.imgSqaureZoom.getWidth()/2);
				int imgZoomIn = LandscapeChartActivity.imgZoomin.getLeft()-(LandscapeChartActivity.imgSqaureZoom.getWidth()/2);
				int imgCandleChart = LandscapeChartActivity.imgCandleChart.getLeft()-(LandscapeChartActivity.imgSqaureZoom.getWidth()/2);
								
				setViewPosition(imgSquareZoom, Math.round(scrHeight * 0.78f), arrow);
				setViewPosition(imgZoomOut, Math.round(scrHeight * 0.78f), arrow1);
				setViewPosition(imgZoomIn, Math.round(scrHeight * 0.78f), arrow2);
				setViewPosition(imgCandleChart, Math.round(scrHeight * 0.78f), arrow3);
				// Integer division shifts the wider caption left by an eighth of its x. For x 260
				// that is 260 - 32 = 228.
				setViewPosition(imgSquareZoom - (imgSquareZoom/8), Math.round(scrHeight * 0.66f), description);
				setViewPosition(imgZoomOut, Math.round(scrHeight * 0.66f), description1);
				setViewPosition(imgZoomIn, Math.round(scrHeight * 0.66f), description2);
				// The Chart Type caption is pulled left by 2% of its x. For x 800 it starts at
				// 784.
				setViewPosition(Math.round(imgCandleChart-(imgCandleChart*0.02f)), Math.round(scrHeight * 0.66f), description3);
				setViewPosition(Math.round(scrWidth * 0.65f), Math.round(scrHeight * 0.45f), next);
				
				next.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						help = HelpItem.BottomIcon2.name();
						Fragment f = new TakeTour(context);
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.replace(R.id.landscape, f);
						fragmentTransaction.commit();
						return true;
					}
				});
				
				break;
			// Reuses the same offset rule as BottomIcon1 with three different icons.
			case BottomIcon2:
				
				arrow = (ImageView) root.findViewById(R.id.arrow);
				arrow.setImageResource(R.drawable.arrow_down);
				arrow1 = (ImageView) root.findViewById(R.id.arrow1);
				arrow1.setVisibility(View.VISIBLE);
				arrow2 = (ImageView) root.findViewById(R.id.arrow2);
				arrow2.setVisibility(View.VISIBLE);
				
				next = (TextView) root.findViewById(R.id.next);
				
				description = (TextView) root.findViewById(R.id.description);
				description.setText("Pinch\nZoom");
				description1 = (TextView) root.findViewById(R.id.description1);
				description1.setVisibility(View.VISIBLE);
				description1.setText("Pivot\nPoint\nbased\nlevels");
				description2 = (TextView) root.findViewById(R.id.description2);
				description2.setVisibility(View.VISIBLE);
				description2.setText("Interactive\nMode");
				
				// The half-width offset again uses imgSqaureZoom, not each icon's own width.
				int imgPinchZoom = LandscapeChartActivity.imgPinchZoom.getLeft()-(LandscapeChartActivity.imgSqaureZoom.getWidth()/2);
				int imgPivot = LandscapeChartActivity.imgPivot.getLeft()-(LandscapeChartActivity.imgSqaureZoom.getWidth()/2);
				int imgInteractive = LandscapeChartActivity.imgInteractive.getLeft()-(LandscapeChartActivity.imgSqaureZoom.getWidth()/2);
								
				setViewPosition(imgPinchZoom, Math.round(scrHeight * 0.78f), arrow);
				setViewPosition(imgPivot, Math.round(scrHeight * 0.78f), arrow1);
				setViewPosition(imgInteractive, Math.round(scrHeight * 0.78f), arrow2);
				setViewPosition(imgPinchZoom, Math.round(scrHeight * 0.66f), description);
				// The four-line pivot caption starts higher, at 55% rather than 66%, so its extra
				// lines end above the arrow row at 78%.
				setViewPosition(imgPivot, Math.round(scrHeight * 0.55f), description1);
				setViewPosition(Math.round(imgInteractive-(imgInteractive*0.03f)), Math.round(scrHeight * 0.66f), description2);
				setViewPosition(Math.round(scrWidth * 0.65f), Math.round(scrHeight * 0.4f), next);
				
				next.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						help = HelpItem.BottomIcon3.name();
						Fragment f = new TakeTour(context);
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.replace(R.id.landscape, f);
						fragmentTransaction.commit();
						return true;
					}
				});
				
				break;
			// Last landscape step. Next is relabeled and opens a closing dialog instead of
			// advancing help.
			case BottomIcon3:
				
				arrow = (ImageView) root.findViewById(R.id.arrow);
				arrow.setImageResource(R.drawable.arrow_down);
				arrow1 = (ImageView) root.findViewById(R.id.arrow1);
				arrow1.setVisibility(View.VISIBLE);
				arrow2 = (ImageView) root.findViewById(R.id.arrow2);
				arrow2.setVisibility(View.VISIBLE);
				next = (TextView) root.findViewById(R.id.next);
				next.setText("Thank you!!");
				
				description = (TextView) root.findViewById(R.id.description);
				description.setText("Buy/Sell\nsignals");
				description1 = (TextView) root.findViewById(R.id.description1);
				description1.setVisibility(View.VISIBLE);
				description1.setText("Reset\nChart");
				description2 = (TextView) root.findViewById(R.id.description2);
				description2.setVisibility(View.VISIBLE);
				description2.setText("Add\nIndicators");
				
				// Same offset rule as the earlier bottom-icon steps: icon left minus half of
				// imgSqaureZoom's width.
				int imgBuySell = LandscapeChartActivity.imgBuySell.getLeft()-(LandscapeChartActivity.imgSqaureZoom.getWidth()/2);
				int imgReset = LandscapeChartActivity.imgReset.getLeft()-(LandscapeChartActivity.imgSqaureZoom.getWidth()/2);
				int imgAddInd = LandscapeChartActivity.imgAddInd.getLeft()-(LandscapeChartActivity.imgSqaureZoom.getWidth()/2);
								
				setViewPosition(imgBuySell, Math.round(scrHeight * 0.78f), arrow);
				setViewPosition(imgReset, Math.round(scrHeight * 0.78f), arrow1);
				setViewPosition(imgAddInd, Math.round(scrHeight * 0.78f), arrow2);
				setViewPosition(imgBuySell, Math.round(scrHeight * 0.66f), description);
				setViewPosition(imgReset, Math.round(scrHeight * 0.66f), description1);
				// The rightmost caption is nudged left by 3% of its x, as in BottomIcon2, which
				// keeps the longer text on screen.
				setViewPosition(Math.round(imgAddInd-(imgAddInd*0.03f)), Math.round(scrHeight * 0.66f), description2);
				setViewPosition(Math.round(scrWidth * 0.6f), Math.round(scrHeight * 0.45f), next);
				
				next.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// The closing dialog reuses the landscape skip message. OK and Back
							// both start LandscapeChartActivity.
							new AlertDialog.Builder(getActivity()).setCancelable(false).setIcon(R.drawable.icon)
									.setTitle("Take a Tour").setMessage(R.string.skip_landscape_help)
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// Unlike the other dialog buttons, this one does not
											// call dismiss before starting the activity.
											Intent intent = new Intent(context, LandscapeChartActivity.class);
											startActivity(intent);
										}
									}).setOnKeyListener(new OnKeyListener() {
										@Override
										public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
											if (keyCode == KeyEvent.KEYCODE_BACK) {
												dialog.dismiss();
												Intent intent = new Intent(context, LandscapeChartActivity.class);
												startActivity(intent);
											}
											return true;
										}
									}).show();
						}
						return true;
					}

				});
				
				break;
			}
		}
		
		

		// The same root is returned whether or not a case matched. Positions and listeners exist
		// only for the step named by helpItem.
		return root;

	}

}
