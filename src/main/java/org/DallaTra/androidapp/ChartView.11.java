package org.DallaTra.androidapp;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Toast;
import java.util.ArrayList;

public class ChartView extends View {
	/**
	 * These static fields are shared by every ChartView instance.
	 */
	private static int bitmapArrayPos = 0;
	private static Bitmap infoBitmap;
	private float durationSpace;
	private Canvas canvas1;
	private Paint paint, txtPaint;
	private static float topAreaChartMax = 0, topAreaChartMin = 0;
	private static float secondAreaChartMax = 0, secondAreaChartMin = 0;
	private static float thirdAreaChartMax = 0, thirdAreaChartMin = 0;
	private static String currSecond1Name = "", currThird1Name = "";
	/**
	 * verSpace is first taken from the chart height when the class loads.
	 */
	private static float yAxisSpace, verSpace = ChartProperties.getChartHeight() * 0.2f, topMargin = 0;
	private BitmapDrawable bitmapDrawable;
	private static boolean isUnavailChartData = false;
	private static int chartItem = 1;
	/**
	 * The labels for chartItem 0 to 4. The default chartItem of 1 selects "3D".
	 */
	private final static String[] duration = { "1D", "3D", "1M", "6M", "1Y" };
	private static Bitmap bitmap = null;
	private static ArrayList<String> imageCache = new ArrayList<String>();
	private static boolean isGettingChart = false;
	private boolean isViewLoaded = false;
	private String ld = "", cScrip = "";
	private float[] close = { 0f };
	private boolean isDrawLine = false;
	private int zoomRange = 0;
	private boolean isMaxZoom1 = false, isMaxZoom2 = false;
	private int startCntForZoom = 0;
	private int startCnt = 0, originalStartCnt = 0, endCnt = 0;
	private boolean isUnlocked = true;
	private static boolean isReset = true;
	private GradientDrawable gradDrawable = null;
	
	/**
	 * Restores the scroll window to originalStartCnt and clears all zoom and pinch state before
	 * recalculating the bar width.
	 */
	public void resetChart() {
		isReset = true;
		isMaxZoom1 = isMaxZoom2 = false;
		startCnt = originalStartCnt;
		endCnt = 0;
		zoomRange = 0;
		startCntForZoom = startCnt;
		ChartHelper.setChartItem(chartItem);
		ChartHelper.clgen5min();
		ChartProperties.setIsAZoom(false);
		ChartProperties.setPinch(false);
		ChartProperties.setPinchO(false);
		ChartHelper.setAZDates();
		ChartProperties.setIsZoom(false);
		if (ChartProperties.getIsZoom())
			ChartProperties.setIsZoom(false);
		if (ChartProperties.isPinch()) {
			ChartProperties.setPinch(false);
		}
		calcBarWidth();
		// The cursor position is refreshed only for non-intraday charts or when the TA add-on is
		// available.
		if (!UserInfo.getIsIntradayChart() || (AddonManager.isAvailTA()))
			updCrsrPos();
		if (!ChartProperties.getCrsrVisibility() && UserInfo.isLandscapeMode()) {
			LandscapeChartActivity.setDummyTVMode(false);
		}
	}

	// area -1 sets the top area range, 0 widens it, 1 and 2 set the second and third areas
	public void setAreaMaxMin(float[] high, float[] low, int area) {
		int end = 0, k = 0;
		float highVal = 0, lowVal = 2147483647;
		// endCnt equal to close.length is pulled back to the last index. An endCnt of 0 or less
		// means the window runs to the end of the series.
		if (endCnt == close.length)
			endCnt -= 1;
		if (endCnt > 0)
			end = endCnt;
		else
			end = close.length - 1;

		float space = UserInfo.isLandscapeMode() ? Investar.getWidth() * 15 / 100 : ChartProperties.getChartHeight() * 0.2f;
		txtPaint.setTextSize(5 * space / 10);
		float oldSize = txtPaint.getTextSize();
		if ((isDrawLine) && UserInfo.isLandscapeMode()) {
			float ff = ChartProperties.getChartHeight() * 0.2f;
			txtPaint.setTextSize(ff / 4);
		}

		if (area == -1) {

			// Only bars with a positive high count toward the range, which also keeps NaN highs
			// out of it.
			for (k = startCnt; k <= end; k++) {
				if (high[k] > 0) {
					if (!(highVal > high[k]))
						highVal = high[k];
					if (!(lowVal < low[k]))
						lowVal = low[k];
				}
			}
			if (lowVal == 2147483647)
				lowVal = 0;

			topAreaChartMax = highVal;
			topAreaChartMin = lowVal;

			// The range is rounded in units of 100. For max 1234 and min 1100, fMax is 12.34 and
			// fMin is 11, so d is 1.34. Since d is at most 2, ceil and floor give a range of 1100
			// to 1300. Wider spreads go through ChartHelper.roundUp and roundDown instead.
			float fMax = topAreaChartMax / 100, fMin = topAreaChartMin / 100;
			float d = fMax - fMin;
			if (d <= 2) {

				fMax = (float) Math.ceil(fMax);
				fMin = (float) Math.floor(fMin);

			} else {
				fMax = ChartHelper.roundUp(fMax);
				fMin = ChartHelper.roundDown(fMin);

			}

			topAreaChartMax = fMax * 100;
			topAreaChartMin = fMin * 100;
			// The trailing "W" adds one wide character of padding to the measured label.
			yAxisSpace = txtPaint.measureText(String.valueOf(Math.round(topAreaChartMax / 100) + "W"));
		} else {

			if ((area == 1) || (area == 2)) {
				String indName = area == 1 ? currSecond1Name : currThird1Name;
				if (indName.equalsIgnoreCase("ADX")) {
					for (k = startCnt; k <= end; k++) {
						// For ADX a bar counts only when its low is non-zero and its high is a
						// number.
						if (low[k] != 0 && !Float.isNaN(high[k])) {
							if (!(highVal > high[k]))
								highVal = high[k];
							if (!(lowVal < low[k]))
								lowVal = low[k];
						}
					}
				} else if (indName.equalsIgnoreCase("RSI")) {
					// For RSI the high and low are filtered separately, so a bar can add its high
					// without its low.
					for (k = startCnt; k <= end; k++) {
						if (!Float.isNaN(high[k])) {
							if (!(highVal > high[k]))
								highVal = high[k];
						}
						if (low[k] != 0) {
							if (!(lowVal < low[k]))
								lowVal = low[k];
						}
					}
				}

				else {
					for (k = startCnt; k <= end; k++) {
						if (!Float.isNaN(high[k])) {
							if (!(highVal > high[k]))
								highVal = high[k];
							if (!(lowVal < low[k]))
								lowVal = low[k];
						}

					}
				}
			} else {
				for (k = startCnt; k <= end; k++) {
					if (!Float.isNaN(high[k])) {
						if (!(highVal > high[k]))
							highVal = high[k];
					}
					if (low[k] != 0) {
						if (!(lowVal < low[k]))
							lowVal = low[k];
					}
				}
			}
			if (lowVal == 2147483647)
				lowVal = 0;
			float fMin = 0, fMax = 0;
			final int million = 1000000, thousand = 1000;
			if (area == 0) {
				// Area 0 only widens the top range already stored, so a call with area -1 must
				// come first for the same window.
				topAreaChartMax = highVal > topAreaChartMax ? highVal : topAreaChartMax;
				topAreaChartMin = lowVal < topAreaChartMin ? lowVal : topAreaChartMin;

				fMax = topAreaChartMax / 100;
				fMin = topAreaChartMin / 100;
				float d = fMax - fMin;
				if (d <= 2) {
					fMax = (float) Math.ceil(fMax);
					fMin = (float) Math.floor(fMin);

				} else {
					fMax = ChartHelper.roundUp(fMax);
					fMin = ChartHelper.roundDown(fMin);

				}

				topAreaChartMax = fMax * 100;
				topAreaChartMin = fMin * 100;
				float yaxSpace = txtPaint.measureText(String.valueOf(Math.round(topAreaChartMax / 100) + "W"));
				yAxisSpace = yaxSpace > yAxisSpace ? yaxSpace : yAxisSpace;

			} else if ((area == 1) || (area == 2)) {
				String indName1 = area == 1 ? currSecond1Name : currThird1Name;
				float temp_yAxisSpace = 0;
				if (indName1.equalsIgnoreCase("MACD") || indName1.equalsIgnoreCase("ADX")) {
					fMax = highVal / 100;
					fMin = lowVal / 100;
					highVal = ChartHelper.roundUp(fMax) * 100;
					lowVal = ChartHelper.roundDown(fMin) * 100;

					temp_yAxisSpace = txtPaint.measureText(String.valueOf(Math.round(highVal / 100) + "W"));

				} else if ((indName1.equalsIgnoreCase("VOLUME"))
						|| (indName1.equalsIgnoreCase("OPEN INTEREST"))) {

					// Volume and open interest of at least 10,000,000 are rounded in millions, and
					// from 10,000 in thousands. For example, 23,450,000 is rounded as 23.45 and
					// then multiplied back by 1,000,000. The label width is measured on the scaled
					// number.
					if (highVal >= 10000000) {
						fMax = ChartHelper.roundUp(highVal / million);
						highVal = fMax * million;
						fMax = highVal;
						temp_yAxisSpace = txtPaint.measureText(String.valueOf(Math.round(fMax / million) + "W"));

					} else if (highVal >= 10000) {
						fMax = ChartHelper.roundUp(highVal / thousand);
						highVal = fMax * thousand;
						fMax = highVal;
						temp_yAxisSpace = txtPaint.measureText(String.valueOf(Math.round(fMax / thousand) + "W"));

					} else {
						highVal = ChartHelper.roundUp(highVal);
						fMax = highVal;
						temp_yAxisSpace = txtPaint.measureText(String.valueOf(Math.round(fMax) + "W"));
					}
					if (lowVal >= 10000000) {
						fMin = ChartHelper.roundDown(lowVal / million);
						lowVal = fMin * million;
						fMin = lowVal;
						float temp_yAxisSpace1 = txtPaint.measureText(String.valueOf(Math.round(fMin / million) + "W"));
						temp_yAxisSpace = temp_yAxisSpace > temp_yAxisSpace1 ? temp_yAxisSpace : temp_yAxisSpace1;

					} else if (lowVal >= 10000) {
						fMin = ChartHelper.roundDown(lowVal / thousand);
						lowVal = fMin * thousand;
						fMin = lowVal;
						float temp_yAxisSpace1 = txtPaint.measureText(String.valueOf(Math.round(fMin / thousand) + "W"));
						temp_yAxisSpace = temp_yAxisSpace > temp_yAxisSpace1 ? temp_yAxisSpace : temp_yAxisSpace1;

					} else {
						lowVal = ChartHelper.roundDown(lowVal);
						fMin = lowVal;
						float temp_yAxisSpace1 = txtPaint.measureText(String.valueOf(Math.round(fMin) + "W"));
						temp_yAxisSpace = temp_yAxisSpace > temp_yAxisSpace1 ? temp_yAxisSpace : temp_yAxisSpace1;

					}
				} else {
					highVal = ChartHelper.roundUp(highVal);
					lowVal = ChartHelper.roundDown(lowVal);
					temp_yAxisSpace = txtPaint.measureText(String.valueOf(Math.round(highVal) + "W"));
				}
				// yAxisSpace only ever grows across areas, so the widest label of any area sets
				// the axis margin.
				yAxisSpace = temp_yAxisSpace > yAxisSpace ? temp_yAxisSpace : yAxisSpace;
				if (area == 1) {
					secondAreaChartMax = highVal;
					secondAreaChartMin = lowVal;
				} else {
					thirdAreaChartMax = highVal;
					thirdAreaChartMin = lowVal;
				}

			}
		}
		txtPaint.setTextSize(oldSize);
	}
	public void setBitmap(int posi) {
		bitmapArrayPos = posi;

		// After this line imageCache is never null, so the next test depends only on whether posi
		// is already within the cache.
		imageCache = imageCache == null ? new ArrayList<String>() : imageCache;
		if (imageCache == null || imageCache.size() > posi) {

			if (bitmap == null || bitmap.isRecycled()) {
				// Width is taken from Investar.getHeight() and height from Investar.getWidth().
				bitmap = Bitmap.createBitmap(Investar.getHeight(), Investar.getWidth(), Bitmap.Config.RGB_565);
			}
			canvas1 = new Canvas(bitmap);
		} else {
			try {

				if (bitmap == null || bitmap.isRecycled()) {
					bitmap = Bitmap.createBitmap(Investar.getHeight(), Investar.getWidth(), Bitmap.Config.RGB_565);
				}
				canvas1 = new Canvas(bitmap);
				imageCache.add(String.valueOf(imageCache.size()));
			} catch (Exception e) {
				initializeBitmap();
				System.gc();
				if (bitmap == null || bitmap.isRecycled()) {
					bitmap = Bitmap.createBitmap(Investar.getHeight(), Investar.getWidth(), Bitmap.Config.RGB_565);
				}
				canvas1 = new Canvas(bitmap);
			}
		}
	}

	public void setBitmapArrayPos(int bitmapArrayPos1) {
		bitmapArrayPos = bitmapArrayPos1;
	}

	public void setCScrip(String scrip) {
		cScrip = scrip;
	}

	/**
	 * Changing the item also changes the zoom increment.
	 */
	public void setChartItem(int item) {
		chartItem = item;
		setZoomIncrement(item);
	}
	public void setChartType() {
		int chartType;
		if (ChartProperties.getIsCandleChart() && AddonManager.isFreeVersion() && !UserInfo.getIsIntradayChart()) {
			chartType = R.drawable.line_chart;
		} else if (AddonManager.isAvailTA()) {
			chartType = R.drawable.line_chart;
		} else
			chartType = R.drawable.candle_chart;
		bitmapDrawable = (BitmapDrawable) getResources().getDrawable(chartType);
		infoBitmap = bitmapDrawable.getBitmap();
	}

	public void setEndCnt(int endCnt) {
		this.endCnt = endCnt;
	}

	public void setIsUnlock(boolean isUnlocked) {
		this.isUnlocked = isUnlocked;
	}

	public void setIsViewLoaded(boolean isViewLoaded) {
		this.isViewLoaded = isViewLoaded;
	}

	public void setLd(String ld) {
		this.ld = ld;
	}

	public void setStartCnt1(int startCnt) {
		this.startCnt = startCnt;
	}
	public void showBitmap(Canvas canvas) {
		if (bitmap == null || bitmap.isRecycled()) {
			System.gc();
			bitmap = Bitmap.createBitmap(ChartProperties.getChartWidth(), ChartProperties.getChartHeight(),
					Bitmap.Config.RGB_565);
			canvas = new Canvas(bitmap);
		}

		// Bitmap no longer matches the landscape screen size, so recreate it and repaint
		if (bitmap.getHeight() != Investar.getHeight() && UserInfo.isLandscapeMode()
				&& bitmap.getWidth() == Investar.getWidth()) {
			// The old bitmap is recycled before being replaced, and paint() redraws into the new
			// one before it is shown.
			bitmap.recycle();
			bitmap = null;
			bitmap = Bitmap.createBitmap(Investar.getHeight(), Investar.getWidth(), Bitmap.Config.RGB_565);
			paint();
		}

		canvas.drawBitmap(bitmap, 0, 0, null);
		
		// While durationSpace is 0, the scrip name and timeframe labels are not drawn.
		if (durationSpace != 0) {
			drawLabels(canvas);
			if (UserInfo.isLandscapeMode() && isGettingChart) {
				paint.setTextAlign(Paint.Align.RIGHT);
				paint.setColor(Color.RED);
				int x = Investar.getHeight() * 15 / 320;
				float size = x > 15 ? Investar.getHeight() > 800 ? 35 : 20 : 15;
				paint.setTextSize(size);
				Rect r = new Rect();
				paint.getTextBounds("W", 0, 1, r);
				float dHeight = r.height() + 2;
				dHeight += r.height() + 2;
				paint.setColor(Color.BLUE);
				paint.setTextSize(15);

			}
			paint.setTextAlign(Paint.Align.CENTER);
			txtPaint.setColor(Color.parseColor("#0000ff"));
			txtPaint.setTextAlign(Paint.Align.LEFT);
			float wid = txtPaint.measureText("W");
			// Here spaceAvail is the width left after the duration buttons. With 200 px left and a
			// "W" 20 px wide, the portrait scrip is cut to 10 characters.
			float spaceAvail = ChartProperties.getChartWidth() - (durationSpace * duration.length);
			float noOfChars = Math.round(spaceAvail / wid);
			String scrip = UserInfo.isLandscapeMode() ? cScrip : UserInfo.getCurrScrip();
			float textWidth = txtPaint.measureText(scrip);
			if (UserInfo.isLandscapeMode() && Investar.getHeight() < 800)
				txtPaint.setTextSize(16);

			float fSize = txtPaint.getTextSize();
			float xCo = (durationSpace + 3) * duration.length;
			textWidth = txtPaint.measureText(scrip);
			if ((xCo + textWidth > Investar.getHeight()) && UserInfo.isLandscapeMode())
				txtPaint.setTextSize(10);
			float temp1 = UserInfo.isLandscapeMode() ? 16 : 10;
			txtPaint.setTextAlign(Paint.Align.LEFT);
			Rect r = null;
			if (UserInfo.isLandscapeMode()) {
				float space = Investar.getWidth() * 15 / 100;
				txtPaint.setTextSize(space / 2);
			} else {

				txtPaint.setTextSize(5 * verSpace / 10);
			}
			
			r = new Rect();
			verSpace = ChartProperties.getChartHeight() * 0.2f;
			int pp;
			if (UserInfo.isLandscapeMode()) {
				txtPaint.getTextBounds("W", 0, 1, r);
				pp = 2 + r.height() + 2;
				txtPaint.setTextSize(verSpace / 4);
				txtPaint.getTextBounds("W", 0, 1, r);
			} else {
				txtPaint.getTextBounds("W", 0, 1, r);
				pp = 2 + r.height() + 2;
			}
			float pMargin = (float) ((verSpace / 2 - r.height()) / 2);
			if (UserInfo.isLandscapeMode()) {
				canvas.drawText(cScrip, 4f, (pp / 2) + (r.height() / 2) + 3, txtPaint);
				txtPaint.setTextSize(txtPaint.getTextSize() / 2 + 3);
				String timeFrame = getTimeFrame(cScrip);
				// chartItem indexes duration, so it must be between 0 and 4.
				canvas.drawText(duration[chartItem] + "-" + timeFrame.toUpperCase(), 4f, getHeight() * 9 / 100,
						txtPaint);

				Bitmap menuIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_three_ver_dots);
				canvas.drawBitmap(menuIcon, getWidth() * 95 / 100, r.height() / 2, null);
			} else {
				pp = pp / 2;
				int mr = getResources().getDimensionPixelSize(org.DallaTra.androidapp.R.dimen.small_font);
				txtPaint.setTextSize(mr);
				txtPaint.getTextBounds("W", 0, 1, r);
				pp = pp + (r.height() >> 1);
				if (txtPaint.measureText(scrip) > spaceAvail) {
					wid = txtPaint.measureText("W");
					noOfChars = Math.round(spaceAvail / wid);
					if (noOfChars < scrip.length()) {
						if (noOfChars > 0)
							scrip = scrip.substring(0, (int) noOfChars);
					}
				}
				canvas.drawText(scrip, (durationSpace + 3) * duration.length, temp1 / 2 + pp, txtPaint);
			}
			txtPaint.setTextSize(fSize);
		}
		// In landscape the unlock flag is cleared once the bar at startCnt has a positive close.
		if (UserInfo.isLandscapeMode() && startCnt < close.length - 1 && close[startCnt] > 0 && isUnlocked) {
			isUnlocked = false;
		}
		if (isUnavailChartData) {
			int size = UserInfo.isLandscapeMode() ? 20 : 16;
			txtPaint.setTextSize(size);
			if (gradDrawable != null) {
				gradDrawable.setBounds(0, (int) topMargin, ChartProperties.getChartWidth(),
						ChartProperties.getChartHeight());
				// The gradient goes onto canvas1, the cached bitmap, not onto the canvas passed
				// in.
				gradDrawable.draw(canvas1);
			}

			txtPaint.setColor(Color.GRAY);
			txtPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("Data not available for this scrip..", ChartProperties.getChartWidth() / 2,
					ChartProperties.getChartHeight() / 2, txtPaint);
		}
	}

	public void showBuySellSignal() {
		// An intraday chart without the TA add-on opens the add-on offer instead of toggling the
		// signals.
		if (UserInfo.getIsIntradayChart() && !AddonManager.isAvailTA()) {
			UserInfo.setChartIconItem("Buy/Sell signals are");
			LandscapeChartActivity.buyTAAddon(false);
		} else {
			ChartProperties.setBuySell(!ChartProperties.getBuySell());
			String disp = ChartProperties.getBuySell() ? "enabled" : "disabled";
			Toast.makeText(getContext(), "Buy/Sell signals view is " + disp, Toast.LENGTH_SHORT).show();
			enableBitmap();
			invalidate();
		}
		// OHLC is shown again only while the cursor is visible and the chart allows it.
		if (ChartProperties.getCrsrVisibility() && (!UserInfo.getIsIntradayChart() || AddonManager.isAvailTA()))
			showOHLC();

	}

}
