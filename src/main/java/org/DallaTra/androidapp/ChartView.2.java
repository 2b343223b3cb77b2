package org.DallaTra.androidapp;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.view.View;
import java.util.Vector;

public class ChartView extends View {

	private Paint paint;
	private Paint txtPaint;

	private float y1;
	private float y2;

	private static float currBarY;
	private Vector<Float> gridMarkerX = new Vector<Float>();

	private int scale = 2;

	private static float	yAxisSpace;
	private static float	max2ndArea;
	private static float	min2ndArea;
	private static float	min2ndArea1;
	private static float	min2ndArea2;
	private static float	max3rdArea;
	private static float	min3rdArea;
	private static boolean	isReset = true;
	private static boolean	isSecondIndicator = false;
	private static boolean	isThirdIndicator = false;

	private static float	maxBottom = 0;
	private static float	minBottom = 0;
	private static float	topAreaChartMax = 0;
	private static float	topAreaChartMin = 0;
	private float[]			close = { 0 };
	private float[]			open = { 0 };
	private static boolean	isBottomArea = false;
	private float			barWidth;
	private static float	verSpace = ChartProperties.getChartHeight() * 0.2f;
	private boolean			isDrawLine = false;
	public static boolean	isDrawnAtTop = false;
	public static boolean	isDrawnAtSecond = false;
	public static boolean	isDrawnAtThird = false;
	private int				startCnt = 0;
	private int				endCnt = 0;

	private static boolean	isTimerStart = false;
	private static int		chartItem = 1;
	private static boolean	isGettingChart = false;
	private boolean			isDrawVolume = false;
	private boolean			isDrawOI = false;
	private static boolean	isPaint = false;

	/**
	 * Returns 1 when the bar's value gives NaN and the bar is skipped, 0 when a message was drawn
	 * instead of data, and 2 when y1 and y2 are set and ready to draw.
	 */
	private int calcYParams(int i, int len, float[] mainArr, float areaMax, float areaMin, float currBarYtemp, Canvas canvas) {
		// The third band takes precedence over the second. If neither flag is set, the previous
		// maxBottom and minBottom stay in use.
		if (isDrawnAtThird) {
			ChartView.maxBottom = ChartView.max3rdArea;
			ChartView.minBottom = ChartView.min3rdArea;
		} else if (ChartView.isDrawnAtSecond) {
			ChartView.maxBottom = ChartView.max2ndArea;
			ChartView.minBottom = ChartView.min2ndArea;
		}

		// For top area
		if (ChartView.isDrawnAtTop) {
			// Maps areaMax to verSpace and areaMin to currBarY - verSpace*scale. For example, with
			// max 200, min 100, value 150, currBarY 500, verSpace 50 and scale 2, the result is
			// 50*400/100 + 50 = 250.
			this.y1 = (areaMax - mainArr[i]) * (ChartView.currBarY - (ChartView.verSpace * this.scale)) / (areaMax - areaMin);
			this.y1 += ChartView.verSpace;

			// y2 uses the next value so a line segment joins this bar to the next. The last bar
			// reuses its own value, which gives a flat end.
			this.y2 = (areaMax - ((i < (len - 1)) ? mainArr[i + 1] : mainArr[i]))
					* (ChartView.currBarY - (ChartView.verSpace * this.scale)) / (areaMax - areaMin);
			this.y2 += ChartView.verSpace;

			this.y1 = this.y1 > (ChartView.currBarY - currBarYtemp) ? (ChartView.currBarY - currBarYtemp) : this.y1;
			this.y2 = this.y2 > (ChartView.currBarY - currBarYtemp) ? (ChartView.currBarY - currBarYtemp) : this.y2;
			this.y1 = this.y1 < ChartView.verSpace ? ChartView.verSpace : this.y1;
			this.y2 = this.y2 < ChartView.verSpace ? ChartView.verSpace : this.y2;

			// NaN passes through the clamps above because every comparison with NaN is false, so
			// it is caught only here. For example, when areaMax equals areaMin and the value
			// equals both, the result is 0/0.
			if (Float.isNaN(this.y1) || Float.isNaN(this.y2)) {
				float temp = ChartProperties.getCurrBarX();
				temp += this.barWidth;
				// A skipped bar still moves currBarX by one barWidth so later bars keep their
				// slots. The last bar does not move it.
				if (i != (len - 1)) {
					ChartProperties.setCurrBarX(temp);
				}
				return 1;
			}

		} else {// For bottom area
			if (!Investar.isTablet()) {
				this.paint.setStrokeWidth((float) 1.5);
			}
			// In screen coordinates maxBottom is the upper edge and minBottom the lower one.
			// areaMax maps to maxBottom, and only the lower edge is clamped.
			this.y1 = (areaMax - mainArr[i]) * (ChartView.minBottom - ChartView.maxBottom) / (areaMax - areaMin);
			this.y1 += ChartView.maxBottom;
			this.y2 = (areaMax - ((i < (len - 1)) ? mainArr[i + 1] : mainArr[i])) * (ChartView.minBottom - ChartView.maxBottom) / (areaMax - areaMin);
			this.y2 += ChartView.maxBottom;

			this.y1 = this.y1 > ChartView.minBottom ? ChartView.minBottom : this.y1;
			this.y2 = this.y2 > ChartView.minBottom ? ChartView.minBottom : this.y2;

			if (Float.isNaN(this.y1) || Float.isNaN(this.y2)) {
				float temp = ChartProperties.getCurrBarX();
				temp += this.barWidth;
				if (i != (len - 1)) {
					ChartProperties.setCurrBarX(temp);
				}
				return 1;
			}

			// Volume bars are filled from y1 down to the band's baseline. A zero or negative
			// areaMax means there is no volume, and the message branch below runs instead.
			if (ChartView.this.isDrawVolume && areaMax > 0) {
				int clr;
				if (ChartView.this.open[i] > ChartView.this.close[i]) {
					clr = Color.parseColor("#ff4500");// red
				} else {
					clr = Color.parseColor("#278527");// green
				}
				this.paint.setColor(clr);
				canvas.drawRect(ChartProperties.getCurrBarX(), this.y1, ChartProperties.getCurrBarX() + this.barWidth, ChartView.minBottom, this.paint);

				this.paint.setStyle(Paint.Style.STROKE);
				this.paint.setStrokeWidth(0.0f);
				this.paint.setColor(Color.BLACK);

				// The black outline is drawn only on bars wider than 2.5 px.
				if (this.barWidth > 2.5) {
					canvas.drawRect(ChartProperties.getCurrBarX(), this.y1, ChartProperties.getCurrBarX() + this.barWidth, ChartView.minBottom, this.paint);
				}
				// Restores fill style and width 2 for the drawing that follows.
				this.paint.setStyle(Paint.Style.FILL);
				this.paint.setStrokeWidth(2.0f);

			} else if (ChartView.this.isDrawVolume) {
				this.txtPaint.setColor(Color.RED);
				this.txtPaint.setTextAlign(Paint.Align.CENTER);

				// The text size is saved and restored so the message font does not carry over to
				// other labels.
				float size = this.txtPaint.getTextSize();
				int scaledSize = getResources().getDimensionPixelSize(R.dimen.chart_msg_font);
				this.txtPaint.setTextSize(scaledSize);
				canvas.drawText("VOLUME not available for this scrip..", ((ChartProperties.getChartWidth() - ChartView.yAxisSpace - 2) / 2),
						ChartView.minBottom - 3, this.txtPaint);
				this.txtPaint.setTextSize(size);
				return 0;
			} else if (ChartView.this.isDrawOI && !UserInfo.isFO(UserInfo.getCurrScrip())) {
				this.txtPaint.setColor(Color.RED);
				this.txtPaint.setTextAlign(Paint.Align.CENTER);

				float size = this.txtPaint.getTextSize();
				int scaledSize = getResources().getDimensionPixelSize(R.dimen.ohlc_font_size);
				this.txtPaint.setTextSize(scaledSize);
				canvas.drawText("Open Interest is only available for NSE F&O..", ((ChartProperties.getChartWidth() - ChartView.yAxisSpace - 2) / 2),
						ChartView.minBottom - 3, this.txtPaint);
				this.txtPaint.setTextSize(size);
				return 0;
			}
		}

		return 2;
	}

	private void displayChart() {
		enableBitmap();
		isPaint = true;
		Investar.stopCVPBar();
		isTimerStart = false;

		if (UserInfo.isLandscapeMode()) {
			if ((!isReset || ChartProperties.getIsAZoom() || ChartProperties.getIsZoom() || ChartProperties.isPinch() || ChartProperties.isPinchO() || (this.endCnt > 0))) {
				if (!UserInfo.getIsIntradayChart() || AddonManager.isAvailTA()) {
					// An endCnt of 0 means the whole series. Zoom ends at the last index, but the
					// cursor below ends at the length.
					int end = (this.endCnt > 0) ? this.endCnt : this.close.length - 1;
					ChartHelper.adjustZoom(chartItem, this, this.startCnt, end);
				}
			}
		}

		if (UserInfo.isLandscapeMode()) {
			if (ChartProperties.getCrsrVisibility() && (!UserInfo.getIsIntradayChart() || AddonManager.isAvailTA())) {
				int end = (this.endCnt > 0) ? this.endCnt : this.close.length;
				ChartHelper.adjustCursor(chartItem, this, this.startCnt, end);
				showOHLC();
			}
		}
		invalidate();
		if (isGettingChart) {
			isGettingChart = false;
		}
	}

	private void drawAxisLines(Canvas canvas) {
		if (this.isDrawLine) {

			// This 20% value sets the landscape label size. It is then replaced by 11% in
			// landscape.
			ChartView.verSpace = (ChartProperties.getChartHeight() * 0.2f);
			float oldSize = this.txtPaint.getTextSize();
			if (UserInfo.isLandscapeMode()) {
				this.txtPaint.setTextSize(ChartView.verSpace / 4);
				this.paint.setColor((int) 0xFF747170);
			} else {
				this.paint.setColor(Color.GRAY);
			}

			int cHeight = ChartProperties.getChartHeight();
			ChartView.verSpace = UserInfo.isLandscapeMode() ? (cHeight * (float)0.11) : (cHeight * 0.2f);

			float temp;
			// When a bottom area is shown, the axis runs down to currBarY with no bottom margin.
			if (!ChartView.isBottomArea) {
				temp = ChartView.verSpace;
			} else {
				temp = 0;
			}
			canvas.drawLine(2, 0 + (ChartView.currBarY - temp) + 1, ChartProperties.getChartWidth(), 0 + (ChartView.currBarY - temp) + 1, this.paint);

			float xVal = ChartProperties.getChartWidth() - ChartView.yAxisSpace;
			canvas.drawLine(xVal, 0 + (ChartView.verSpace * 65 / (float) 100), xVal, 0 + (ChartView.currBarY - temp), this.paint);

			this.txtPaint.setColor(Color.BLACK);
			this.txtPaint.setTextAlign(Paint.Align.RIGHT);
			// Labels show the range in hundreds: min floored, max ceiled, and the average in
			// between. For example, min 12345 and max 12999 give 123, 130 and 127.
			canvas.drawText("" + (Math.round(Math.floor(ChartView.topAreaChartMin / 100))), (ChartProperties.getChartWidth() - 2), 0
					+ (ChartView.currBarY - temp), this.txtPaint);

			// The height of "W" is used to centre the top label on its line.
			Rect r1 = new Rect();
			String txt = "W";
			this.txtPaint.getTextBounds(txt, 0, txt.length(), r1);
			// The middle label is drawn only when the end labels differ by more than 1, so it
			// cannot repeat one of them.
			if ((Math.ceil(ChartView.topAreaChartMax / 100) - Math.floor(ChartView.topAreaChartMin / 100)) > 1) {
				canvas.drawText("" + (Math.round((ChartView.topAreaChartMin + ChartView.topAreaChartMax) / 200)), (ChartProperties.getChartWidth() - 2),
						0 + ((ChartView.currBarY - temp) + ChartView.verSpace) / 2, this.txtPaint);
			}

			canvas.drawText("" + (Math.round(Math.ceil(ChartView.topAreaChartMax / 100))),
					(ChartProperties.getChartWidth() - 2), 0 + ChartView.verSpace + (r1.height() / 2), this.txtPaint);

			if (ChartView.isSecondIndicator && ChartView.isBottomArea) {
				calcAreaMaxMin();
				this.paint.setColor((int) 0xFF747170);
				canvas.drawLine(xVal + 2, ChartView.max2ndArea, xVal + 2, ChartView.min2ndArea, this.paint);
				canvas.drawLine(2, ChartView.min2ndArea, ChartProperties.getChartWidth(), ChartView.min2ndArea, this.paint);

				this.txtPaint.setColor(Color.BLACK);
				this.txtPaint.setTextAlign(Paint.Align.RIGHT);
				Rect r = new Rect();
				this.txtPaint.getTextBounds(txt, 0, txt.length(), r);

				if (ChartView.isThirdIndicator) {
					canvas.drawLine(xVal + 2, ChartView.max3rdArea, xVal + 2, ChartView.min3rdArea, this.paint);
					canvas.drawLine(2, ChartView.min3rdArea, ChartProperties.getChartWidth(), ChartView.min3rdArea, this.paint);
				}
			}
			this.txtPaint.setTextSize(oldSize);
		}// endif drawline
	}

	private void drawBottomHZLine(Canvas canvas, int[] val, float bottomYMax, float bottomYMin, int color, String indName) {
		this.paint.setColor(color);
		float strk;
		if (Investar.isTablet()) {
			strk = 2f;
		} else {
			strk = 1f;
		}
		this.paint.setStrokeWidth(strk);
		// ADX bounds are divided by 100 before being compared with the integer levels.
		if (indName.equalsIgnoreCase("ADX")) {
			bottomYMax /= 100;
			bottomYMin /= 100;
		}

		for (int i = 0; i < val.length; i++) {

			// Only levels inside the rounded band range get a line.
			if (val[i] >= Math.round(bottomYMin) && val[i] <= Math.round(bottomYMax)) {
				this.y1 = (bottomYMax - val[i]) * (ChartView.minBottom - ChartView.maxBottom) / (bottomYMax - bottomYMin);
				this.y1 += ChartView.maxBottom;
				this.y1 = (this.y1 > ChartView.minBottom) ? ChartView.minBottom : this.y1;
				// The line starts after the label, which sits at x 24, plus a gap. A short tick
				// runs from 2 to 19.
				canvas.drawLine(this.paint.measureText("" + val[i]) + 29, this.y1, ChartProperties.getChartWidth() - ChartView.yAxisSpace, this.y1,
						this.paint);
				this.paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText("" + val[i], 24, this.y1 + 4, this.paint);
				canvas.drawLine(2, this.y1, 19, this.y1, this.paint);

			}
		}
	}

	private void drawGridAtBottom(Canvas canvas, float xVal) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStrokeWidth(0.0f);
		p.setColor((int) 0xA0302226);
		PathEffect effects = new DashPathEffect(new float[] { 8, 4 }, 0);
		p.setPathEffect(effects);

		calcAreaMaxMin();
		for (int i = 0; i < this.gridMarkerX.size(); i++) {

			canvas.drawLine(this.gridMarkerX.get(i), ChartView.max2ndArea, this.gridMarkerX.get(i), ChartView.min2ndArea, p);
			if (ChartView.isThirdIndicator) {
				canvas.drawLine(this.gridMarkerX.get(i), ChartView.max3rdArea, this.gridMarkerX.get(i), ChartView.min3rdArea, p);
			}
		}
		// Markers are cleared after each draw, so they must be added again before every call.
		this.gridMarkerX.removeAllElements();

		// With two indicators there are three lines: top, middle and bottom. With three, there are
		// four band edges.
		float[] yPos = { ChartView.max2ndArea, (ChartView.max2ndArea + ChartView.min2ndArea1) / 2, ChartView.min2ndArea1 };

		if (ChartView.isThirdIndicator) {
			yPos = new float[] { ChartView.max2ndArea, ChartView.min2ndArea2, ChartView.max3rdArea, ChartView.min3rdArea };
		}

		for (float yP : yPos) {
			canvas.drawLine(2, yP, xVal + 1, yP, p);
		}
	}

}
