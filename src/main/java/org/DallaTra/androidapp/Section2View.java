/*
 * A horizontal pager of three pages, each the screen's width and three tenths of its height, moved
 * only by flings that the pages' touch listener passes to a gesture detector. The selected page,
 * the pages and the instance sit in static fields, so other screens can read the page and call
 * showPage() to load the selected scrip's pivot levels or chart. The constructor must run before
 * showPage() or the getters are used, since it creates the pages.
 */
package org.DallaTra.androidapp;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Bottom part of the home screen: page 0 OHLC summary (CustomDrawableView), page 1 pivot levels
 * (RSDrawableView), page 2 chart (ChartView). Swiping left/right moves one page; the pages and
 * the current page are kept statically for the other screens.
 */
public class Section2View extends HorizontalScrollView {
	/**
	 * The latest instance built; setactiveFeature1 scrolls it, and only stores the index while it
	 * is null.
	 */
	private static Section2View self;
	private static CustomDrawableView cView;
	private static RSDrawableView rsView;
	private static ChartView chartView;
	/**
	 * Kept across instances, so a new view opens on the page the user last chose.
	 */
	private static int activeFeature1 = 0;
	private static final int SWIPE_MIN_DISTANCE = 1;
	private static final int SWIPE_THRESHOLD_VELOCITY = 10;
	private GestureDetector gestureDetector;

	public Section2View(Context context) {
		super(context);
		self = this;
		int w = Investar.getWidth();
		// For example, a screen 1280 high gives pages 384 high.
		int h = Investar.getHeight() * 3 / 10;
		LinearLayout layout = new LinearLayout(context);
		cView = new CustomDrawableView(context);
		rsView = new RSDrawableView(context);
		chartView = new ChartView(context);
		// The summary page is handed the chart page.
		cView.setChart(chartView);

		gestureDetector = new GestureDetector(context, new MyGestureDetector());
		// a fling changes the page; other touches go to the page itself
		View.OnTouchListener gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		View[] pages = { cView, rsView, chartView };
		for (int i = 0; i < pages.length; i++) {
			pages[i].setLayoutParams(new LinearLayout.LayoutParams(w, h));
			pages[i].setOnTouchListener(gestureListener);
			layout.addView(pages[i]);
		}
		addView(layout);
		setHorizontalScrollBarEnabled(false);
		setFadingEdgeLength(0);
		setactiveFeature1(activeFeature1);
	}

	// the pages keep the whole gesture; the view itself only scrolls page by page
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Without a start point no direction can be found, so the fling is left unhandled.
			if (e1 == null)
				return false;
			// While a chart is loading the fling is consumed without a page change, so the page
			// cannot move under the request.
			if (ChartView.isGettingChart())
				return true;
			int old = activeFeature1;
			// A finger moving left (start x greater than end x) selects the next page, capped at
			// 2; moving right selects the previous one, floored at 0. With 1 px and 10 px/s limits
			// almost any horizontal fling counts.
			if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				setactiveFeature1(activeFeature1 < 2 ? activeFeature1 + 1 : 2);
			} else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				setactiveFeature1(activeFeature1 > 0 ? activeFeature1 - 1 : 0);
			} else {
				return false;
			}
			// A fling against the end page keeps the same index and loads nothing.
			if (old != activeFeature1)
				showPage();
			return true;
		}
	}

	/**
	 * Brings the current page up to date with the selected scrip: the pivot levels, or the chart
	 * (as a row tap does while the chart is shown).
	 */
	public static void showPage() {
		// Nothing is loaded until a scrip is selected.
		if (UserInfo.getCurrScrip().length() == 0)
			return;
		if (activeFeature1 == 1) {
			// Page 0 needs no loading here.
			rsView.update();
		} else if (activeFeature1 == 2 && !ChartView.isGettingChart()) {
			// Set before the request starts, so another fling or showPage call is skipped until
			// the chart has loaded.
			ChartView.setIsGettingChart(true);
			// setChartItem runs with the intraday flag on; after it the flag follows the period,
			// on for 0 or 1 and off for 2 or more.
			UserInfo.setIsIntradayChart(true);
			int period = UserInfo.getChartPeriod();
			chartView.setChartItem(period);
			UserInfo.setIsIntradayChart(period > 1 ? false : true);
			ChartHelper.setDefaultChartType(UserInfo.getChartPeriod());
			Investar.startCVPBar();
			chartView.changeResolution();
		}
	}

	public static ChartView getChartView() {
		return chartView;
	}

	public static CustomDrawableView getView() {
		return cView;
	}

	public static RSDrawableView getRSView() {
		return rsView;
	}

	public static int getCurrentView() {
		return activeFeature1;
	}

	public static int getActiveFeature1() {
		return activeFeature1;
	}

	/**
	 * Selects page x and scrolls to it.
	 */
	public static void setactiveFeature1(int x) {
		activeFeature1 = x;
		if (self != null) {
			self.post(new Runnable() {
				public void run() {
					// Posted, so the scroll runs later on the UI thread and reads activeFeature1
					// then, and the latest selection wins. Page 2 on a 480-wide screen scrolls to
					// x 960.
					self.smoothScrollTo(activeFeature1 * Investar.getWidth(), 0);
				}
			});
		}
	}
}
