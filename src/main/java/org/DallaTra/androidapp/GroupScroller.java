/*
 * Builds a horizontal strip of bold group or scan labels inside the HorizontalScrollView given to
 * setScrollView, and turns swipes on it into a change of the current group. Almost all state is
 * static (scrollView, layout, groupVector, activeFeature), so every instance and the static
 * methods share one strip. setScrollView and setContext must run before config, which rebuilds the
 * labels and installs one touch listener. That listener feeds MyGestureDetector, whose flings step
 * activeFeature, scroll the strip, push the chosen name into UserInfo and refresh the list.
 * updateUI and removeWatchlist bring the strip in line after the current group or the group list
 * changes elsewhere.
 */
package org.DallaTra.androidapp;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Vector;

public class GroupScroller {
	private Investar context;
	private static String myLog = "log";
	private GestureDetector gestureDetector;
	private static View.OnTouchListener gestureListener;
	private static int activeFeature = 0;
	private static HorizontalScrollView scrollView;
	private static LinearLayout layout = null;
	private static Vector groupVector;
	private boolean isUpdateUI = false;
	private static Handler handler = new Handler();  

	/**
	 * Uses the group's index in groupVector as its label's child index, since config adds labels
	 * in vector order. The child-count check covers config capping labels at three: with 5 groups,
	 * removing the fifth drops it from the vector only.
	 */
	public static void removeWatchlist(String name ) {
		if((layout != null) && (groupVector != null)) {
			int idx = groupVector.indexOf(name);
			if(idx > -1) {
				groupVector.remove(name);
				if(idx < layout.getChildCount())
					layout.removeViewAt(idx);
			}
		}
	}
	/**
	 * Pixels and pixels per second: a horizontal drag of more than 1 pixel at over 10 px/s counts
	 * as a fling.
	 */
	private static final int SWIPE_MIN_DISTANCE = 1;
	private static final int SWIPE_THRESHOLD_VELOCITY = 10;

	public static void setActiveFeature(int feature) {
		activeFeature = feature;
	}

	public static void setScrollView(HorizontalScrollView view) {
		scrollView = view;
	}

	/**
	 * config builds this with the no-argument constructor, so context and gDetector stay null in
	 * that path.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		Context context;
		GestureDetector gDetector;

		public MyGestureDetector() {
		}

		public MyGestureDetector(Context c) {
			this(c, null);
		} 

		public MyGestureDetector(Context c, GestureDetector g) {
			if(g == null) g = new GestureDetector(c, this);
			context = c;
			gDetector = g;
		} 

		public GestureDetector getDetector() {
			return(gDetector);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			boolean ret = false;
			if(Section2View.getChartView().isGettingChart()) {
				Toast.makeText(MyApplication.getAppContext(), "Please wait, loading chart...", Toast.LENGTH_SHORT).show();
			}
			ret = ChartView.isGettingChart() ? true : false;
			return ret;
		}

		/**
		 * A right-to-left fling (e1 right of e2) selects the next label and a left-to-right fling
		 * the previous one. Either way the strip scrolls to activeFeature times tvWidth, which is
		 * 60% of the screen width: at 480 px wide, tvWidth is 288, so index 2 scrolls to 576.
		 */
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			final Vector groups;
			int tvWidth = Math.round((Investar.getWidth() * 6) / 10);
			try {
				if(Section2View.getChartView().isGettingChart()) return(true);
				if((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// Clamped to the last label: with 3 labels and activeFeature 2 it stays 2.
					activeFeature = (activeFeature < (layout.getChildCount() - 1)) ? activeFeature + 1 : layout.getChildCount() - 1;
					scrollView.smoothScrollTo(activeFeature*tvWidth, 0);
					ListViewAdapter.setDefault();
					if(UserInfo.getIsScans()) {
						groups = UserInfo.getScans();
					} else {
						groups = UserInfo.getGroups();
					}

					// activeFeature is bounded by the label count, which never exceeds the vector
					// size, so elementAt stays in range.
					UserInfo.setCurrentGroup(groups.elementAt(activeFeature).toString());
					if(!UserInfo.getIsScans()) {
						MyGroupActivity.setDefGroup(UserInfo.getCurrentGroup(), false);
					} else {
						UserInfo.setCurrentScansGroup(groups.elementAt(activeFeature).toString());
					}
					Investar.updateVolumeHeader();
					UserInfo.setGroupChange(true);
					// startLVBar is posted rather than called, so it runs after this touch event
					// has been handled.
					handler.post(new Runnable() {    
						@Override    
						public void run() {    
							Investar.startLVBar();
						}    
					}); 
                    
					DataManager.updateList();
					Investar.getAdapter().notifyDataSetChanged();
					return true;

				} else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					activeFeature = (activeFeature > 0) ? activeFeature - 1 : 0;
					scrollView.smoothScrollTo(activeFeature*tvWidth, 0);
					ListViewAdapter.setDefault();
					if(UserInfo.getIsScans()) {
						groups = UserInfo.getScans();
					} else {
						groups = UserInfo.getGroups();
					}

					UserInfo.setCurrentGroup(groups.elementAt(activeFeature).toString());
					if(!UserInfo.getIsScans()) {
						MyGroupActivity.setDefGroup(UserInfo.getCurrentGroup(), false);
					} else {
						UserInfo.setCurrentScansGroup(groups.elementAt(activeFeature).toString());
					}
					Investar.updateVolumeHeader();
					UserInfo.setGroupChange(true);
					handler.post(new Runnable() {    
						@Override    
						public void run() {    
							Investar.startLVBar();
						}    
					}); 
                    
					DataManager.updateList();

					Investar.getAdapter().notifyDataSetChanged();
					return true;
				} 
			} catch (Exception e) { 
				Log.e(myLog, "GroupScroller: onFling(): " + e);
			} 
			return false;
		}
	}

	public void setContext(Investar c) {
		context = c;
	}

	/**
	 * The posted runnable sets activeFeature to the current group's index and scrolls to index
	 * times tvWidth; a name missing from groupVector gives index -1.
	 */
	public static void updateUI() {
		try {
			Runnable myRunnable = new Runnable(){
				public void run(){
						if(groupVector != null) {
						activeFeature = groupVector.indexOf(UserInfo.getCurrentGroup());
						int tvWidth = Math.round((Investar.getWidth() * 6) / 10);
						int x = groupVector.indexOf(UserInfo.getCurrentGroup())*tvWidth;
						scrollView.smoothScrollTo(x, 0);
						try {
							View v = scrollView.getChildAt(0);
							if (v != null)
							{
							    v.requestLayout();
							    v.invalidate();
							} 
						} catch (Exception e) {
							Log.i("blank", "EEEEEEEEEEEEEE GS: "+e);
						}
						scrollView.invalidate();
						scrollView.postInvalidate();
				        scrollView.requestLayout();
				        scrollView.forceLayout();
					}
				}
			};

			// A new Handler binds to the calling thread's looper, so the runnable runs there after
			// the current message.
			Handler myHandler = new Handler();
			myHandler.removeCallbacks(myRunnable);
			myHandler.post(myRunnable);

		}catch(Exception e){
			Log.i("blank", "GroupScroller: updateUI(): EEEEEEException: "+ e);
		}
	}
	/**
	 * Rebuilds the strip from scratch: removeAllViews drops the old labels before the new
	 * LinearLayout is added.
	 */
	public void config() {
		try {
			layout = new LinearLayout(context);
			LinearLayout.LayoutParams par;
			par = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT
					);
			layout.setLayoutParams(par);

			scrollView.removeAllViews();
			scrollView.addView(layout);
			scrollView.setHorizontalScrollBarEnabled(false);
			scrollView.setVerticalFadingEdgeEnabled(false);
			scrollView.setFadingEdgeLength(0);

			gestureDetector = new GestureDetector(new MyGestureDetector());
			gestureListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					boolean ret = false;
					// Events the detector does not consume still snap on ACTION_UP or
					// ACTION_CANCEL.
					if(!gestureDetector.onTouchEvent(event)) {
						if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							// snap to the nearest group
							int scrollX = scrollView.getScrollX();
							int featureWidth = scrollView.getMeasuredWidth();
							// Rounds to the nearest page of the measured view width: at width 480
							// and scrollX 300, (300 + 240) / 480 = 1, so it scrolls to 480.
							activeFeature = ((scrollX + (featureWidth /2 ))/featureWidth);
							int scrollTo = activeFeature*featureWidth;
							scrollView.smoothScrollTo(scrollTo, 0);
							ret = true;
						}
					} else {
						ret = true;
					}
					return ret;
				} 
			};

			// configGroups runs first so the scans or groups vector read next is filled.
			UserInfo.configGroups();
			groupVector = (UserInfo.getIsScans()) ? UserInfo.getScans() : UserInfo.getGroups();

			int tvHeight = Math.round(Investar.getHeight() / 10);
			int tvWidth = Math.round((Investar.getWidth() * 6) / 10);

			int x;

			// Group mode with a three-group limit shows at most three labels, e.g. 5 groups give
			// 3; scan mode and other limits show one label per entry.
			if (!UserInfo.getIsScans()) {
				if(AddonManager.getMaxAllowedGroups() == 3) {
					int k = groupVector.size();
					if(k < 3) {
						x = k;
					}else {
						x = 3;
					}
				}else {
					x = groupVector.size();
				}
			}else {
				x = groupVector.size();
			}

			TextView[] tv = new TextView[x];

			for (int i = 0; i < x; i++) {
				tv[i] = new TextView(context);
				tv[i].setBackgroundColor(Color.WHITE);
				tv[i].setTextColor(Color.WHITE);
				par = new LinearLayout.LayoutParams(tvWidth, tvHeight);
				tv[i].setLayoutParams(par);
				tv[i].setGravity(Gravity.CENTER);
				tv[i].setText(Html.fromHtml("<b>"+groupVector.elementAt(i).toString()+"</b>"));
					tv[i].setBackgroundResource(org.DallaTra.androidapp.R.drawable.topbg);
				// Each label gets the same listener as the scroll view, so swipes that start on a
				// label still reach the detector.
				tv[i].setOnTouchListener(gestureListener);
				layout.addView(tv[i]);
			}
			scrollView.setOnTouchListener(gestureListener);
		} catch (Exception ex) {
			Log.i("blank", "GroupScroller: config(): EEEEEException ex: "+ex);
		}
	}
}
