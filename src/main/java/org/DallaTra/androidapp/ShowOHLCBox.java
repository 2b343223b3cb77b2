/*
 * Draws a text box onto the canvas it is handed. setContent and setSBDValue store the lines,
 * drawBox stores the cursor point, and draw renders a cached bitmap there. The bitmap is built on
 * the first draw after a text change and recycled when the text changes, so draws at new points
 * reuse it.
 */
package org.DallaTra.androidapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The landscape OHLC box shown beside the cursor: one line per ';'-separated field of the content
 * ("date;Open: x;High: x;..."), then the buy/sell signal text if any. The chart draws it onto its
 * own canvas; the box stays left of the y-axis labels.
 */
public class ShowOHLCBox extends View {
	private String content = "";
	private String sbdValue = "";
	/**
	 * The cursor point from drawBox: the box's top-left corner unless it is moved to fit.
	 */
	private float boxX, boxY;
	/**
	 * The x where the y-axis labels begin; the box must end left of it.
	 */
	private float yAxisSpace;
	private Bitmap bitmap;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ShowOHLCBox(Context context) {
		super(context);
	}

	public void setYAxisSpace(float yAxisSpace) {
		this.yAxisSpace = yAxisSpace;
	}

	public void setBitmapNull() {
		if (bitmap != null)
			bitmap.recycle();
		bitmap = null;
	}

	public void setContent(String content) {
		this.content = content;
		// New content drops the previous signal, so the signal must be set after the content.
		sbdValue = "";
		setBitmapNull();
	}

	public void setSBDValue(String sbdValue) {
		this.sbdValue = sbdValue;
		setBitmapNull();
	}

	public void drawBox(float x, float y) {
		boxX = x;
		boxY = y;
	}

	@Override
	public void draw(Canvas canvas) {
		// Empty content draws nothing, so no bitmap is ever built for it.
		if (canvas == null || content.length() == 0)
			return;
		if (bitmap == null)
			makeBitmap();
		// For example, at x 400 with a 150-wide bitmap and labels from 500 the box would end at
		// 550, so it moves to 400 - 150 - 10 = 240.
		float left = boxX;
		// The box flips to the left of the cursor when it would run into the y-axis labels.
		if (left + bitmap.getWidth() > yAxisSpace)
			left = boxX - bitmap.getWidth() - 10;
		// Raises the box so its bottom stays inside the chart height; both coordinates are then
		// kept at 0 or more.
		float top = Math.min(boxY, ChartProperties.getChartHeight() - bitmap.getHeight());
		canvas.drawBitmap(bitmap, Math.max(left, 0), Math.max(top, 0), null);
	}

	private void makeBitmap() {
		String[] lines = (sbdValue.length() > 0 ? content + ";" + sbdValue : content).split(";");
		// A chart 560 high gives text size 20; very short charts still get 10.
		paint.setTextSize(Math.max(ChartProperties.getChartHeight() / 28, 10));
		float w = 0;
		for (String s : lines)
			w = Math.max(w, paint.measureText(s));
		// A 4 px gap per line: five lines at size 20 give a bitmap 5 * 24 + 8 = 128 px high, and
		// as wide as the widest line plus 12.
		float lh = paint.getTextSize() + 4;
		bitmap = Bitmap.createBitmap((int) w + 12, (int) (lh * lines.length) + 8, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		c.drawColor(0xE0FFFFE0);
		paint.setColor(Color.DKGRAY);
		paint.setStyle(Paint.Style.STROKE);
		c.drawRect(0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1, paint);
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < lines.length; i++) {
			// The signal, when present, is the last line and gets its own colour.
			paint.setColor(i == lines.length - 1 && sbdValue.length() > 0 ? 0xFF27822D : Color.BLACK);
			c.drawText(lines[i], 6, 4 + lh * (i + 1) - 4, paint);
		}
	}
}
