package org.DallaTra.androidapp;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

public class ChartView extends View {

	private Paint paint;

	private float[] close = { 0 };

	private float[] open = { 0 };

	private float[] high = { 0 };

	private float[] low = { 0 };

	/**
	 * The one-element defaults mean dates[0] and dates[dates.length - 1] always exist. "Has data"
	 * is tested throughout as dates.length > 1 || !dates[0].equals("").
	 */
	private String[] dates = { "" };

	private String data = "";

	private String SBDValues = "";

	private boolean isDrawLine = false;

	private Canvas canvas1;

	private int zoomRange = 0;

	private int startCnt = 0;

	private int startCntForZoom = 0;

	private int originalStartCnt = 0;

	private float barWidth;

	private float durationSpace;

	private float topHeight;

	private int scale = 2;

	int ind = 0;

	private GradientDrawable gradDrawable = null;

	private static Paint paintbk;

	private static Bitmap infoBitmap;

	private BitmapDrawable bitmapDrawable;

	private static Canvas boxCanvas;

	private static boolean isSecondIndicator = false;

	private static float topAreaChartMax = 0;

	private static float topAreaChartMin = 0;

	private static float currBarY;

	private static boolean isBottomArea = false;

	/**
	 * Computed once at class load from the chart height. The portrait page dots sit at
	 * sectionHeight * 7, the bottom of seven equal sections.
	 */
	private static final int sectionHeight = ChartProperties.getChartHeight() / 7;

	/**
	 * The top band is 20% of the chart height. Taps in its upper half pick the resolution, and a
	 * drawn box's end point is kept below it.
	 */
	private static float verSpace = ChartProperties.getChartHeight() * 0.2f;

	private static float yAxisSpace;

	private static float topMargin = 0;

	private static boolean isDummyForFreeVer = false;

	private static boolean isTimerStart = false;

	private static boolean pivoteLine = false;

	private static boolean isChartLoaded = false;

	private static boolean isCrosshairRemove = false;

	private static int chartItem = 1;

	private static int oldChartItem = 1;

	private static boolean showChart = true;

	private static Bitmap bitmap = null;

	private static boolean isGettingChart = false;

	private static boolean isPaint = false;

	public static boolean isDrawnAtTop = false;

	public static boolean isDrawnAtSecond = false;

	public static boolean isDrawnAtThird = false;

	private Paint txtPaint;

	private BitmapDrawable charthelpDrawable;

	public void intraSettings() {
		ChartHelper.setDefaultChartType(chartItem);
		boolean isChIntra = UserInfo.getIsIntradayChart();

		// The flag is forced to intraday before the expiry check, so isChartExpired is evaluated
		// for the intraday chart. isChIntra keeps the flag's earlier value.
		UserInfo.setIsIntradayChart(true);
		boolean isExpired = UserInfo.isChartExpired();

		// With no cached intraday data for this scrip, the chart is fetched instead of drawn.
		if (PreferencesManager
				.getPreferenceData("chart" + UserInfo.getCurrScrip() + "I")
				.length() == 0) {
			UserInfo.setIsIntradayChart(true);

			showChart = false;
			enableBitmap();
			updateData();
		} else if (!isChIntra) {
			UserInfo.setIsIntradayChart(true);
			showChart = false;
			enableBitmap();
			updateData();
			if (!UserInfo.isChartAutoUpdate()) {
				enableBitmap();
				showChart = true;
				onChartSwitch();
				showChart();
			}
		} else {
			UserInfo.setIsIntradayChart(true);
			if (isExpired && UserInfo.isChartAutoUpdate()) {
				updateData();
			} else if (!UserInfo.isLandscapeMode()) {
				String mode;
				if (UserInfo.getIsIntradayChart()) {
					mode = "I";
				} else {
					mode = "E";
				}
				data = PreferencesManager.getPreferenceData("chart"
						+ UserInfo.getCurrScrip() + mode);

				// SBDValues keeps everything from the first '&' onward, including the '&'.
				if (data.indexOf("&") > -1) {
					SBDValues = data.substring(data.indexOf("&"));
				}

				enableBitmap();
				fillDates();
				onChartSwitch();

				showChart();
				if (isGettingChart) {
					isGettingChart = false;
				}
			} else {
				// The shared bitmap is cleared to the background grey before the cached chart is
				// redrawn onto it.
				bitmap.eraseColor(0xFFD5D5D5);
				if (gradDrawable != null) {
					gradDrawable.setBounds(0, (int) topMargin,
							ChartProperties.getChartWidth(),
							ChartProperties.getChartHeight());
					gradDrawable.draw(canvas1);
				}
				String mode;
				if (UserInfo.getIsIntradayChart()) {
					mode = "I";
				} else {
					mode = "E";
				}
				data = PreferencesManager.getPreferenceData("chart"
						+ UserInfo.getCurrScrip() + mode);

				fillDates();
				if (data.indexOf("&") > -1) {
					SBDValues = data.substring(data.indexOf("&"));
				}
				if (UserInfo.isLandscapeMode()) {
					LandscapeChartActivity.stopPB();
				}
				enableBitmap();

				if (chartItem == 0) {
					if (AddonManager.is1min(UserInfo
							.isFO(UserInfo.getCurrScrip()))) {
						showChart();
					} else {
						onChartSwitch();
						calcBarWidth();
						displayChart();
					}
				} else {
					showChart();
				}
				if (isGettingChart) {
					isGettingChart = false;
				}
			}
		}
	}

	public boolean isHelpChart(float x) {
		// Hit test for a right-hand band two info icons wide. infoBitmap is only assigned in
		// onDraw, so this relies on a prior draw.
		return x > Investar.getHeight() - infoBitmap.getWidth() * 2;
	}

	public boolean isValidChartItem(float x) {
		// Each interval button is durationSpace wide and there are five. With durationSpace 40, x
		// 190 gives slot 4 (valid) and x 200 gives slot 5 (rejected).
		return ((int) (x / durationSpace) < 5);
	}

	private boolean isViewLoaded = false;

	public boolean isViewLoaded() {
		return isViewLoaded;
	}

	/**
	 * Recomputes the start marker for the current chart interval and restores
	 * the zoomed start when the interval has not changed.
	 */
	public void onChartSwitch() {
		if (chartItem == 4) {
			ChartHelper.changeDuration(dates);
			startCnt = ChartHelper.getIntraMarker();
		} else if (chartItem == 3) {
			ChartHelper.changeDuration(dates);
			startCnt = ChartHelper.getIntraMarker();
		} else if (chartItem == 2) {
			ChartHelper.changeDuration(dates);
			startCnt = ChartHelper.getIntraMarker();
		} else if (chartItem == 0) {
			// For interval 0, the marker is recomputed only when the last date has a time part,
			// shown by a space. Otherwise startCnt keeps its previous value.
			if (dates[dates.length - 1] != null
					&& dates[dates.length - 1].indexOf(" ") > -1) {
				ChartHelper.changeDuration(dates);
				startCnt = ChartHelper.getIntraMarker();
			}
		} else if (chartItem == 1) {
			ChartHelper.changeDuration(dates);
			startCnt = ChartHelper.getIntraMarker();
		}

		showChart = true;
		// originalStartCnt keeps the unzoomed start. A zoomed start survives only while the
		// interval stays the same; switching intervals resets the zoom start to the new marker.
		originalStartCnt = startCnt;
		if (zoomRange > 0 && oldChartItem == chartItem) {
			startCnt = startCntForZoom;
		} else {
			oldChartItem = chartItem;
			startCntForZoom = startCnt;
		}
	}

	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// In landscape, charts other than the current one skip drawing while the crosshair is
		// visible. The removal flag is consumed by one skipped draw.
		if (this != LandscapeChartActivity.getCurrChart()
				&& UserInfo.isLandscapeMode()) {
			if (ChartProperties.getCrsrVisibility() || isCrosshairRemove) {
				isCrosshairRemove = false;
				return;
			}
		}

		boxCanvas = canvas;

		ChartProperties.setCurrBarX(4);
		boolean isClearChart = false;
		// isViewLoaded requests a single full repaint and is cleared afterwards, so later draws
		// only blit the cached bitmap.
		if (isViewLoaded) {
			paint.setTextSize(15);
			paint.setColor(Color.BLACK);
			paint();
			if (isChartLoaded) {
				isViewLoaded = false;
				isChartLoaded = true;
			} else {
				if (UserInfo.isLandscapeMode() && isGettingChart) {
					paint.setTextAlign(Paint.Align.RIGHT);
					paint.setColor(Color.RED);
					// With a screen height of 480, x is 22, so the size is 20. Heights above 800
					// get 35, and heights up to 320 keep 15.
					int x = Investar.getHeight() * 15 / 320;
					paint.setTextSize(x > 15 ? (Investar.getHeight() > 800 ? 35
							: 20) : 15);
					if (!UserInfo.isLandscapeMode()) {

					} else {

					}
					Rect r = new Rect();
					paint.getTextBounds("W", 0, 1, r);
					// The block is two "W" heights plus 4 px, and the text baseline sits halfway
					// down it below topMargin.
					int txtHeight = 2 * r.height() + 4;
					if (gradDrawable != null) {
						gradDrawable.setBounds(0, (int) topMargin,
								ChartProperties.getChartWidth(),
								ChartProperties.getChartHeight());
						gradDrawable.draw(canvas1);
					}
					paint.setColor(Color.BLUE);
					if (isGettingChart)
						canvas1.drawText("Getting chart...",
								Investar.getHeight(), topMargin + txtHeight / 2,
								paint);
					paint.setTextSize(15);
					// Stops the OHLC box from being drawn over the "Getting chart..." message.
					isClearChart = true;
				}
			}
			isViewLoaded = false;
		} else {
			if (isGettingChart && UserInfo.isLandscapeMode()) {
				drawLabels(canvas1);
				paint.setTextAlign(Paint.Align.RIGHT);
				paint.setColor(Color.RED);
				int x = Investar.getHeight() * 15 / 320;
				paint.setTextSize(x > 15 ? (Investar.getHeight() > 800 ? 35
						: 20) : 15);
				if (!UserInfo.isLandscapeMode()) {

				} else {

				}
				Rect r = new Rect();
				paint.getTextBounds("W", 0, 1, r);
				int txtHeight = 2 * r.height() + 4;
				paint.setColor(Color.BLUE);
				if (isGettingChart)
					canvas1.drawText("Getting chart...", Investar.getHeight(),
							topMargin + txtHeight / 2, paint);
			}
		}
		showBitmap(canvas);

		if (!UserInfo.isLandscapeMode()) {
			Bitmap b = charthelpDrawable.getBitmap();

			int width = b.getWidth();
			int height = b.getHeight();
			// The help icon is drawn 2 px inside the right edge and just above 3/10 of the screen
			// height. The touch handler accepts a region twice its size.
			canvas.drawBitmap(b, Investar.getWidth() - 2 - width,
					Investar.getHeight() * 3 / 10 - 2 - height, null);
		}

		if (infoBitmap == null) {
			infoBitmap = bitmapDrawable.getBitmap();
		}
		int ibW = infoBitmap.getWidth();
		int ibH = infoBitmap.getHeight();

		if (OHLCBoxView != null && LandscapeChartActivity.isDummyView()
				&& !isClearChart) {
			OHLCBoxView.draw(boxCanvas);
		}

		if (ChartProperties.getCrsrVisibility()) {
			enableBitmap();
			showOHLC();
			isViewLoaded = false;
		}

	}

	public boolean onTouchEvent(MotionEvent event) {
		float chartWdith = ChartProperties.getChartWidth();
		float newY = Investar.getHeight() - 2;
		// Needs infoBitmap, which is only set in onDraw.
		float nwX = infoBitmap.getWidth();

		float eX = event.getX();
		float eY = event.getY();

		if (!UserInfo.isLandscapeMode()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {

				Bitmap b = charthelpDrawable.getBitmap();

				int width=b.getWidth();
				int height=b.getHeight();
				
				// tap on the help icon at the bottom right of the chart
				if (eX > Investar.getWidth() - width*2
						&& eY > Investar.getHeight() * 3 / 10 - height*2) {
					if (AndroidHelper.getIsHelp()) {
						AndroidHelper.setHeaderText(UserInfo
								.getChartHeaderText());
						AndroidHelper.setInfoText(UserInfo.getChartHelpText());
						AndroidHelper.setContext((Investar) getContext());
						AndroidHelper.config();
					}
					Animation animation = AnimationUtils.loadAnimation(
							Investar.getContext(),
							R.anim.grow_from_topright_to_bottomleft);
					animation.setDuration(500);
					AndroidHelper.getMainLayout().startAnimation(animation);
					AndroidHelper.flip();

				}
			}
		} else {
			// tap in the top right corner toggles the fragment
			if (!isGettingChart && !isTimerStart) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The toggle area is the right 6% of the view width, between 2% and 8% of its
					// height.
					if (eX >= ((getWidth() * 94) / 100)
							&& eX <= (getWidth())) {
						if (eY >= ((getHeight() * 2) / 100)
								&& eY < ((getHeight() * 8) / 100)) {
							LandscapeChartActivity.showHideFragment();
						}
					}
				}
			}
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Applies in both orientations: taps released in the upper half of the top band, over
			// the five interval buttons.
			if (eY < verSpace / 2
					&& event.getX() < durationSpace * 5) {
				updateResolution(event.getX(), event.getY());
			}
		}

		// Every event is consumed so that ACTION_UP is delivered to this view.
		return true;
	}

	private ShowOHLCBox OHLCBoxView = null;

	public void paint() {

		// The price area ends at topHeight when a second indicator is shown in landscape;
		// otherwise it uses the full chart height.
		if (isSecondIndicator && UserInfo.isLandscapeMode()
				&& (!UserInfo.getIsIntradayChart() || AddonManager
						.isAvailTA())) {
			isBottomArea = true;
			currBarY = topHeight;
		} else {
			isBottomArea = false;
			currBarY = ChartProperties.getChartHeight();
		}
		float[] highArray;
		float[] lowArray;
		if ((dates.length > 1 || !dates[0].equals(""))) {

			// Candles scale on high and low. Line charts scale on close alone, so both arrays are
			// close.
			if ((ChartProperties.getIsCandleChart()
					&& !UserInfo.getIsIntradayChart() && UserInfo
						.isLandscapeMode())
					|| (UserInfo.getIsIntradayChart()
							&& AddonManager.isAvailTA()
							&& ChartProperties.getIsCandleChart() && UserInfo
							.isLandscapeMode())) {
				highArray = high;
				lowArray = low;
			} else {
				highArray = close;
				lowArray = close;
			}
			topAreaChartMax = 0;
			// The range is reset before each scan so a previous scrip's values do not carry over.
			topAreaChartMin = Integer.MAX_VALUE;
			setAreaMaxMin(highArray, lowArray, -1);
		}
		if (UserInfo.isLandscapeMode()
				&& (!UserInfo.getIsIntradayChart() || AddonManager
						.isAvailTA())
				&& (dates.length > 1 || !dates[0].equals(""))) {
			calculateIndicators();
		}
		calcBarWidth();

		Shader paintbkDrawable = new LinearGradient(0, 0, 3, currBarY,
				new int[] { 0xffd6b57c, 0xff855218 }, null,
				Shader.TileMode.MIRROR);

		paintbk.setShader(paintbkDrawable);

		ChartProperties.setCurrBarX(4);

		canvas1.drawPaint(paint);
		gradDrawable.setBounds(0, 0, ChartProperties.getChartWidth(),
				ChartProperties.getChartHeight());
		gradDrawable.draw(canvas1);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2f);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.BEVEL);
		drawLabels(canvas1);

		if ((ChartProperties.getIsCandleChart()
				&& !UserInfo.getIsIntradayChart() && UserInfo
					.isLandscapeMode())
				|| (UserInfo.getIsIntradayChart()
						&& AddonManager.isAvailTA()
						&& ChartProperties.getIsCandleChart() && UserInfo
						.isLandscapeMode())) {

			// The isDrawnAt* flags mark which area is being drawn. Only "top" is set, and only for
			// the duration of the main chart draw.
			isDrawnAtTop = true;
			isDrawnAtSecond = false;
			isDrawnAtThird = false;
			ind = 0;
			if ((dates.length > 1 || !dates[0].equals(""))) {
				drawCandleChart(canvas1, open, topAreaChartMax,
						topAreaChartMin, close);
			}
			isDrawnAtTop = false;
			if (OHLCBoxView == null && LandscapeChartActivity.getCtx() != null) {
				OHLCBoxView = new ShowOHLCBox(LandscapeChartActivity.getCtx());
			}
			if (OHLCBoxView != null)
				OHLCBoxView.setYAxisSpace(yAxisSpace);
			if ((dates.length > 1 || !dates[0].equals(""))) {
				if (isPaint) {
					showXAxisLables(canvas1);
				}

			}
		} else {
			// The line is drawn at scale 1 when a bottom area is shown, otherwise at scale 2.
			scale = isBottomArea ? 1 : 2;

			isDrawnAtTop = true;
			isDrawnAtSecond = false;
			isDrawnAtThird = false;
			ind = 0;
			if ((dates.length > 1 || !dates[0].equals(""))) {
				drawLineChart(canvas1, close, topAreaChartMax,
						topAreaChartMin, "", false);
			}
			isDrawnAtTop = false;

			if (dates.length > 1 || !dates[0].equals("")) {
				if (!isDrawLine) {
					isDrawLine = true;
				}
				drawAxisLines(canvas1);
			}

			if ((dates.length > 1 || !dates[0].equals(""))) {

				if (isPaint) {
					showXAxisLables(canvas1);
					if (UserInfo.isLandscapeMode()) {
						if (OHLCBoxView == null
								&& LandscapeChartActivity.getCtx() != null) {
							OHLCBoxView = new ShowOHLCBox(
									LandscapeChartActivity.getCtx());
						}
						if (OHLCBoxView != null)
							OHLCBoxView.setYAxisSpace(yAxisSpace);
					}
				}
			}
		}

		// page indicator dots in portrait mode
		if (!UserInfo.isLandscapeMode()) {
			// With a height of 840, rad is 6 and the dot centres are 14 px apart. The third dot is
			// black and the others grey.
			int rad = Investar.getHeight() * 3 / 420;
			int gap = 2;
			int startX = Investar.getWidth() / 2 - (rad * 3 - gap);
			for (int i = 0; i < 3; i++) {
				int col;
				if (i == 2) {
					col = 0xff000000;
				} else {
					col = Color.GRAY;
				}
				paint.setColor(col);
				canvas1.drawCircle(startX, sectionHeight * 7 - rad + 2, rad,
						paint);
				startX += rad * 2 + gap;
			}
		}

		if (pivoteLine && UserInfo.isLandscapeMode()
				&& (!UserInfo.getIsIntradayChart() || AddonManager
						.isAvailTA())
				&& (dates.length > 1 || !dates[0].equals(""))) {
			drawPivotLine(canvas1);
		}

		if (ChartProperties.isDrawBox()) {

			txtPaint.setStrokeWidth(1);
			txtPaint.setStyle(Paint.Style.FILL);
			txtPaint.setColor(Color.BLACK);
			txtPaint.setAlpha(50);
			float temp = getCurrBarY();
			// The box end is clamped vertically between the top band and the bottom of the price
			// area. Horizontally it is kept left of the y-axis labels.
			if (ChartProperties.getDrawBoxE().y > temp) {
				ChartProperties.getDrawBoxE().y = temp;
			}
			if (ChartProperties.getDrawBoxE().y < verSpace) {
				ChartProperties.getDrawBoxE().y = verSpace;
			}

			temp = ChartProperties.getChartWidth() - yAxisSpace;

			if (ChartProperties.getDrawBoxE().x > temp) {
				ChartProperties.getDrawBoxE().x = temp;
			}
			if (ChartProperties.getDrawBoxS().x > temp) {
				// A start past the label limit is pulled back three bars so the box keeps some
				// width.
				ChartProperties.getDrawBoxS().x = temp - 3 * barWidth;
			}

			if (ChartProperties.getDrawBoxS().x > 0) {
				canvas1.drawRect(ChartProperties.getDrawBoxS().x,
						ChartProperties.getDrawBoxS().y,
						ChartProperties.getDrawBoxE().x,
						ChartProperties.getDrawBoxE().y, txtPaint);
			}
		}

		if (UserInfo.isLandscapeMode()
				&& (!UserInfo.getIsIntradayChart() || AddonManager
						.isAvailTA())
				&& (dates.length > 1 || !dates[0].equals(""))) {
			drawIndicator();

			if (ChartProperties.getCrsrVisibility() && !isGettingChart) {
				showOHLC();
			}
		}
	}

	public void pinchZoom() {
		// Intraday pinch zoom requires the TA addon; without it the purchase prompt is shown
		// instead.
		if (UserInfo.getIsIntradayChart() && !AddonManager.isAvailTA()) {
			UserInfo.setChartIconItem("Pinch zoom mode is");
			LandscapeChartActivity.buyTAAddon(false);
			return;
		}
		// Toggles pinch mode. Enabling it turns off area zoom and the drawn box.
		if (ChartProperties.isPinchO()) {
			if (!ChartProperties.getCrsrVisibility()) {
				LandscapeChartActivity.setDummyTVMode(false);
			}
			ChartProperties.setPinch(true);
			ChartProperties.setPinchO(false);
			Toast.makeText(getContext(), "Pinch zoom mode is disabled.",
					Toast.LENGTH_SHORT).show();
			isDummyForFreeVer = false;
			return;
		} else {
			ChartProperties.setPinch(true);
			ChartProperties.setPinchO(true);
			ChartProperties.setIsAZoom(false);
			ChartProperties.setDrawBox(false);
			LandscapeChartActivity.setDummyTVMode(true);
			if (UserInfo.getIsIntradayChart() && !AddonManager.isAvailTA()) {

			} else {
				Toast.makeText(getContext(), "Pinch zoom mode is enabled.",
						Toast.LENGTH_SHORT).show();
				isDummyForFreeVer = true;
			}
		}
	}

}
