/*
 * Draws the pivot levels of the current scrip, plus its previous close, on a fixed 7-band layout
 * sized from Investar's display height. update fetches the scrip's quote record in the background
 * when it is missing, then displayData copies the fields into levels and invalidate redraws. A tap
 * on the info icon opens the R/S help.
 */
package org.DallaTra.androidapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Page 1 of the home screen's bottom part: pivot-point resistance (R1..R3) and support (S1..S3)
 * levels of the selected scrip, based on its previous day's high, low and close (the levels the
 * chart draws as pivot lines). Drawn like its sibling CustomDrawableView.
 */
public class RSDrawableView extends View {
	private Paint paint;
	private ShapeDrawable mDrawable1;
	private GradientDrawable gradDrawable, gradDrawable0;
	private BitmapDrawable bitmapDrawable;
	private Context ctx;
	/**
	 * These sizes are computed once, when the class loads, from Investar's width and height. For
	 * example, a height of 800 gives myHeight 240 and sectionHeight 34, and a width of 480 gives
	 * halfScr 240.
	 */
	private static int maxScreenSide = Investar.getWidth() > Investar.getHeight() ? Investar.getWidth() : Investar.getHeight();
	private static int myHeight = maxScreenSide*3/10;
	private static int sectionHeight = myHeight/7;
	private static int minScreenSide = Investar.getWidth() > Investar.getHeight() ? Investar.getHeight() : Investar.getWidth();
	private static int halfScr = minScreenSide >> 1;
	private String scrip = "";
	// PP, R1, S1, R2, S2, R3, S3 (the order of the chart's pivot lines), then the previous close
	private String[] levels = { "-", "-", "-", "-", "-", "-", "-", "-" };

	public RSDrawableView(Context context) {
		super(context);
		this.ctx = context;
		bitmapDrawable = (BitmapDrawable) ctx.getResources().getDrawable(R.drawable.info);
		float [] mOuterR = new float [] { 8, 8, 8, 8, 8, 8, 8, 8 };
		float [] outerR = new float [] { 6, 6, 6, 6, 6, 6, 6, 6 };
		mDrawable1 = new ShapeDrawable(new RoundRectShape(mOuterR, null, outerR));
		mDrawable1.getPaint().setColor(Color.parseColor("#f1f2f5"));
		gradDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				0xfff0f0f0, 0xfff2f2f2, 0xfff5f5f5 });
		gradDrawable0 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				0xff5dcbf3, 0xff34b8e7, 0xff40b0da, 0xff40b0da });
		gradDrawable0.setDither(true);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(15);
	}

	/**
	 * Takes the levels of the current scrip from its quote record (fields 4-10: PP, R1, S1, R2,
	 * S2, R3, S3, which the server works out from the previous day's high, low and close; field
	 * 14 the previous close); "-" while the scrip has no record.
	 */
	public void displayData() {
		scrip = UserInfo.getCurrScrip();
		// The levels are reset first, so a scrip with no record shows dashes rather than the
		// previous scrip's values.
		for (int i = 0; i < levels.length; i++)
			levels[i] = "-";
		Object rec = UserInfo.getScripData().get(scrip);
		if (rec == null)
			return;
		// The record's fields are separated by "!", and it needs at least 15 of them for the
		// indexes below.
		String[] arr = rec.toString().split("!");
		for (int i = 0; i < 7; i++)
			levels[i] = arr[i + 4];
		levels[7] = arr[14];
	}

	/**
	 * Shows the levels of the current scrip, fetching its record first when it has none.
	 */
	public void update() {
		// The argument is not used; doInBackground reads the current scrip itself.
		new GetServerData().execute("");
	}

	private class GetServerData extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... args) {
			// The fetch runs off the UI thread and only when the scrip has no record yet.
			if (!UserInfo.getScripData().containsKey(UserInfo.getCurrScrip()))
				DataManager.updateView0();
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, so the levels can be copied and the view
			// redrawn here.
			displayData();
			invalidate();
		}
	}

	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawPaint(paint);

		mDrawable1.setBounds(0, 0, Investar.getWidth()-2, myHeight);
		mDrawable1.draw(canvas);
		gradDrawable.setBounds(0, sectionHeight+3, Investar.getWidth(), myHeight);
		gradDrawable.draw(canvas);
		gradDrawable0.setBounds(0, 0, Investar.getWidth(), sectionHeight+3);
		gradDrawable0.draw(canvas);

		// The text size follows the band height: a band taller than 30 px gets 60% of it, so 34
		// gives 20. Shorter bands lose 2 px on screens up to 320 high and 6 px on others.
		paint.setTextSize((sectionHeight>30 ? sectionHeight*6/10 :
			((Investar.getHeight() <=320 ) ? sectionHeight-2 : sectionHeight-6)));
		Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		Typeface font0 = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		Rect r = new Rect();
		// The height of "W" is used to center text vertically in the header band.
		paint.getTextBounds("W", 0, 1, r);

		// header: scrip and title
		paint.setColor(Color.WHITE);
		paint.setTypeface(font);
		paint.setTextAlign(Paint.Align.LEFT);
		// The baseline is half a band plus half the text height, plus 2 px.
		canvas.drawText(scrip, 6, sectionHeight/2+r.height()/2+2, paint);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText("Pivot Levels", Investar.getWidth()-6, sectionHeight/2+r.height()/2+2, paint);

		// resistances on the left, supports on the right, rows 2 to 4; pivot and previous close
		// on row 5
		String[] leftLbl = { "R3: ", "R2: ", "R1: ", "PP: " };
		String[] leftVal = { levels[5], levels[3], levels[1], levels[0] };
		String[] rightLbl = { "S1: ", "S2: ", "S3: ", "Prv Cls: " };
		String[] rightVal = { levels[2], levels[4], levels[6], levels[7] };
		// Every label starts one "Prv Cls: " width before its value, so the values line up at a
		// quarter and three quarters of the width.
		float x = paint.measureText("Prv Cls: ");
		for (int i = 0; i < leftLbl.length; i++) {
			// With sectionHeight 34, the baselines fall at 68, 102, 136 and 170.
			int y = (i + 2) * sectionHeight;
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTypeface(font);
			paint.setColor(Color.parseColor("#4F4F4F"));
			canvas.drawText(leftLbl[i], (halfScr>>1)-x, y, paint);
			canvas.drawText(rightLbl[i], halfScr+(halfScr>>1)-x, y, paint);
			paint.setTypeface(font0);
			// The three resistances are drawn green and the three supports red; the pivot and the
			// previous close are gray.
			paint.setColor(i < 3 ? Color.parseColor("#4CB122") : Color.parseColor("#4f4f4f"));
			canvas.drawText(leftVal[i], (halfScr>>1), y, paint);
			paint.setColor(i < 3 ? Color.RED : Color.parseColor("#4f4f4f"));
			canvas.drawText(rightVal[i], halfScr+(halfScr>>1), y, paint);
		}

		// page marks: this is the second of three
		int gap = 2;
		// For example, height 800 and width 480 give a radius of 5 and a first center at
		// 240-13=227, so the circles sit at 227, 239 and 251.
		int rad = Investar.getHeight()*3/420;
		int startX = (Investar.getWidth()/2 - ((rad*3) - gap));
		for (int i = 0; i < 3; i++) {
			paint.setColor(i == 1 ? Color.BLACK : Color.GRAY);
			canvas.drawCircle(startX, sectionHeight * 7 - rad, rad, paint);
			startX += (2*rad)+gap;
		}

		Bitmap b = bitmapDrawable.getBitmap();
		// The info icon sits 2 px inside the bottom right corner.
		canvas.drawBitmap(b, Investar.getWidth()-2-b.getWidth(), myHeight-2-b.getHeight(), null);
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Bitmap b = bitmapDrawable.getBitmap();
			// the info icon at the bottom-right corner opens the R/S help
			if (event.getX() > (Investar.getWidth()-(2*b.getWidth())) && event.getY() > (myHeight-(2*b.getHeight()))) {
				if (AndroidHelper.getIsHelp()) {
					AndroidHelper.setHeaderText(UserInfo.getRSHeaderText());
					AndroidHelper.setInfoText(UserInfo.getRSHelpText());
					AndroidHelper.setContext((Investar) this.getContext());
					AndroidHelper.config();
				}
				Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.grow_from_topright_to_bottomleft);
				animation.setDuration(500);
				AndroidHelper.getMainLayout().startAnimation(animation);
				AndroidHelper.flip();
			}
		}
		// The view always consumes the touch, so ACTION_UP reaches it.
		return true;
	}
}
