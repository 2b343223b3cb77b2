/*
 * Builds and toggles a centred help popup: a header bar with a title and an "X" close label sits
 * above a scrolling HTML body. setContext, setHeaderText and setInfoText must be called before
 * config, because config reads the context and copies both texts into new views once. Later text
 * changes appear only after config runs again. flip alternates between showing and dismissing the
 * popup, tracked by the shared isHelp flag. The close label and dismissWindow both go through that
 * flag, so the next flip shows the popup again.
 */
package org.DallaTra.androidapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

class AndroidHelper {
	private static String myLog = "log";
	private static LinearLayout topLayout;
	private static LinearLayout infoLayout;
	private static TextView tvInfo;
	private static ViewGroup.LayoutParams params;
	private static Context context;
	private static PopupWindow popUp;
	/**
	 * True while the popup is hidden, so the next flip shows it; false while it is on screen.
	 */
	public static boolean isHelp = true;
	private static String headerText="";
	private static String infoText="";
	
	public static void config() {
		popUp = new PopupWindow(context);
		// With a transparent window background, only the layouts' own backgrounds are drawn.
		ColorDrawable ColInvisible = new ColorDrawable(Color.TRANSPARENT);
		popUp.setBackgroundDrawable(ColInvisible);
		topLayout = new LinearLayout(context);
		LinearLayout layoutForHeader = new LinearLayout(context);
		LinearLayout layoutForCross = new LinearLayout(context);
		TextView tv1 = new TextView(context);
		TextView tv2 = new TextView(context);
		ScrollView sView = new ScrollView(context);
		infoLayout = new LinearLayout(context);
		tvInfo = new TextView(context);

		topLayout.setOrientation(LinearLayout.VERTICAL);
		topLayout.addView(layoutForHeader);
		layoutForHeader.setOrientation(LinearLayout.VERTICAL);

		layoutForHeader.setOrientation(LinearLayout.VERTICAL);
		layoutForCross.setOrientation(LinearLayout.HORIZONTAL);
		layoutForCross.setBackgroundDrawable(new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFB9B9B9,
						0xFF595959, 0xFF393939 }));

		tv1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
		tv1.setText(headerText);
		tv1.setTextColor(Color.WHITE);
		tv1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// Screens taller than 950 pixels get 20sp header text, and others keep the default size.
		if(Investar.getHeight()>950)
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv1.setPadding(8, 0, 0, 0);

		tv2.setText("X");
		tv2.setGravity(Gravity.RIGHT);
		tv2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
		tv2.setTextColor(Color.WHITE);
		tv2.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		if(Investar.getHeight()>950)
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		// Releasing on the X calls flip, which hides the popup while it is shown.
		tv2.setOnTouchListener(new CrossTouchListener());

		infoLayout.setOrientation(LinearLayout.VERTICAL);
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		infoLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		tvInfo.setTextColor(Color.BLACK);
		tvInfo.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// infoText is parsed as HTML, so tags in it render as formatting rather than as literal
		// text.
		tvInfo.setText(Html.fromHtml(infoText));
		tvInfo.setPadding(8, 8, 4, 0);
		tvInfo.setFadingEdgeLength(0);
		tvInfo.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL),
				Typeface.NORMAL);
		tvInfo.setBackgroundDrawable(new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						Color.WHITE, Color.WHITE, Color.WHITE }));

		// The header was already added to topLayout above. Clearing first leaves it there exactly
		// once, followed by the scroll view.
		topLayout.removeAllViews();
		topLayout.addView(layoutForHeader);
		topLayout.addView(sView);
		topLayout.setBackgroundColor(Color.WHITE);
		layoutForHeader.addView(layoutForCross);

		// The title gets the screen width minus 100 pixels and the X gets 30 pixels, so a
		// 480-pixel-wide screen gives 380 and 30.
		int wid = Investar.getWidth() - 70;
		params = new ViewGroup.LayoutParams(
				wid - 30, ViewGroup.LayoutParams.FILL_PARENT);

		layoutForCross.addView(tv1, params);

		params = new ViewGroup.LayoutParams(
				30, ViewGroup.LayoutParams.WRAP_CONTENT);
		tv2.setGravity(Gravity.CENTER);
		layoutForCross.addView(tv2, params);

		sView.addView(infoLayout);
		sView.setBackgroundColor(Color.WHITE);

		params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		infoLayout.addView(tvInfo, params);
		popUp.setContentView(topLayout);
	}

	public static void dismissWindow() {
		// Resetting the flag keeps the next flip in step so it shows the popup again, and the null
		// check covers calls made before config.
		isHelp = true;
		if (popUp != null)
			popUp.dismiss();
	}

	public static void flip() {
		// config must have run first, because popUp is null until then.
		if (isHelp) {
			popUp.showAtLocation(topLayout, Gravity.CENTER, Investar.getWidth() / 2,
					Investar.getHeight() / 2);
			
			int wid = Investar.getWidth() - 60;
			// The popup is resized to a square of screen width minus 60 at offsets 0,0, so a
			// 480-pixel-wide screen gives 420 by 420.
			popUp.update(0, 0, wid, wid );
			isHelp = false;
			
		} else {
			isHelp = true;
			popUp.dismiss();

		}

	}

	public static boolean getIsHelp() {
		return isHelp;
	}

	public static LinearLayout getMainLayout() {
		return topLayout;
	}

	static class CrossTouchListener implements View.OnTouchListener {
		public CrossTouchListener() {
		}

		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {

				AndroidHelper.flip();
			}
			return true;
		}

	}

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static void setHeaderText(String text) {
		headerText = text;
	}

	public static void setInfoText(String text) {
		infoText = text;
	}
}
