/*
 * Fetches and draws a quote summary panel for the current scrip. The panel has a blue title strip
 * with the name and as-of date, then two columns of labels and values, three dots and an info
 * icon. updateData runs GetServerData, which stores a comma-separated record in data on a
 * background thread. On the UI thread it splits that record into the display fields. In portrait
 * the panel is redrawn; in landscape the fields are instead turned into a candle string for the
 * chart. A tap on the info icon flips to the help layout, and a tap on the title strip shows the
 * full name.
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
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

public class CustomDrawableView extends View {
	private Paint paint; 
	private Drawable img1,img2;
	private ShapeDrawable mDrawable1,headerDrawable;
	private GradientDrawable gradDrawable,gradDrawable0;
	private BitmapDrawable bitmapDrawable;
	private  static float zeroOffset=0;
	private String data,name,weekLow,weekHigh,mCap,avgVolume,vol;
	private ChartView cView=null;
	/**
	 * These are static, so every instance shares them and the last finished task's values win.
	 */
	private static String close,open,high,low,prevCls,oi;
	private static String myLog = "log";
	private Context ctx;
	/**
	 * Computed once when the class loads, so later size changes are not picked up. For an 800x480
	 * screen: maxScreenSide 800, myHeight 240, sectionHeight 34, minScreenSide 480, halfScr 240.
	 */
	private static int maxScreenSide = Investar.getWidth() > Investar.getHeight() ? Investar.getWidth() : Investar.getHeight();
	private static int myHeight = maxScreenSide*3/10; // for top part only
	/**
	 * The panel is split into seven rows: row 0 is the title strip, rows 2 to 6 are text baselines
	 * and the dots sit at the bottom of row 7.
	 */
	private static int sectionHeight = myHeight/7;
	private static int minScreenSide = Investar.getWidth() > Investar.getHeight() ? Investar.getHeight() : Investar.getWidth();
	/**
	 * The value columns start at halfScr/2 and halfScr*3/2, which is 120 and 360 for a 480 side.
	 */
	private static int halfScr = minScreenSide >> 1;
	private static String asOfDate ="";

	
	
	public CustomDrawableView(Context context) {
		super(context);
		this.ctx=context;

		bitmapDrawable = (BitmapDrawable) ctx.getResources().getDrawable(R.drawable.info);
		
		// Every display string starts as "-" so onDraw has text to show before any data arrives.
		oi=prevCls=close=low=high=open=name=weekLow=weekHigh=mCap=avgVolume=vol="-";
		// Eight values give x/y radii for four corners; with a null inset the shape is drawn as a
		// filled rounded rectangle.
		float [] mOuterR = new float [] { 8, 8, 8, 8, 8, 8, 8, 8 };
        float [] outerR = new float [] { 6, 6, 6, 6, 6, 6, 6, 6 };

		mDrawable1 = new ShapeDrawable(new RoundRectShape(mOuterR, null, outerR));
		headerDrawable = new ShapeDrawable(new RoundRectShape(mOuterR, null, outerR));
		
		gradDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						0xfff0f0f0, 0xfff2f2f2,0xfff5f5f5});
		
		gradDrawable0 = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						0xff5dcbf3, 0xff34b8e7,0xff40b0da,0xff40b0da});
		gradDrawable0.setDither(true);

		headerDrawable.getPaint().setColor(Color.parseColor("#33B7E7"));
		mDrawable1.getPaint().setColor(Color.parseColor("#f1f2f5"));
		data = "Example Software Inc.";
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(15);
		
		
	}

	
	// If intraday data is fetched in EOD end, then just display high,low etc
	public void dispIntraCandleInEOD(){

		// The date comes from the F&O or regular as-of value, or from the scans value for indices
		// or scans. An empty result falls back to getTAO.
		String date;
		if(!UserInfo.getCurrentGroup().equalsIgnoreCase("Indices") && 
				!(UserInfo.getIsScans())){
			if(UserInfo.isFO(UserInfo.getCurrScrip())){
				date = UserInfo.getTFOAsof();
			}else{
				date = UserInfo.getTAO();
			}
		}else{

			date = UserInfo.getScansAsof();
		}
		if(date.length()==0){
			date = UserInfo.getTAO();
		}
		if(date != null && date.length() > 0){ // Intraday flow
			StringBuffer sb = new StringBuffer("");
			sb.append("#");
			// Colons are swapped for commas because ":" separates fields in the candle string.
			date = date.replaceAll(":", ",");
			sb.append(date+":");
			sb.append(vol+":");
			// Prices are sent as whole hundredths, so an open of "123.45" becomes 12345.
			sb.append(Math.round(Float.parseFloat(open)*100) + ":");
			sb.append(Math.round(Float.parseFloat(close)*100) + ":");
			sb.append(Math.round(Float.parseFloat(high)*100) + ":");
			sb.append(Math.round(Float.parseFloat(low)*100) + ":");
			
			if(UserInfo.isFO(UserInfo.getCurrScrip())){
				sb.append(Math.round(Float.parseFloat(oi)) + ":");
			}
			// Draw these on Chart
			if(UserInfo.getCurrScrip().equalsIgnoreCase(UserInfo.getRequesetScrip())){
				ChartHelper.ShowEODLastCandle(sb.toString());
			}
		}		
	}

	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawPaint(paint);		
		
		canvas.drawRect(0, 0,Investar.getWidth(),myHeight, paint); // background for top part

		paint.setColor(Color.BLACK);
		
		mDrawable1.setBounds(0, 0, Investar.getWidth()-2, myHeight);
		mDrawable1.draw(canvas);
				
		
		gradDrawable.setBounds(0,sectionHeight+3, Investar.getWidth(),myHeight);
		gradDrawable.draw(canvas);
		
		gradDrawable0.setBounds(0,0, Investar.getWidth(),sectionHeight+3);
		gradDrawable0.draw(canvas);
		
		// If sectionHeight is over 30, text is 60% of it (34 gives 20). Otherwise it is
		// sectionHeight-2 on heights up to 320 and sectionHeight-6 above that.
		paint.setTextSize((sectionHeight>30 ?  sectionHeight*6/10 : 
			((Investar.getHeight() <=320 ) ? sectionHeight-2 : sectionHeight-6)));
		
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		
		Typeface font = Typeface
				.create(Typeface.DEFAULT, Typeface.BOLD);
		Typeface font0 = Typeface
				.create(Typeface.DEFAULT, Typeface.NORMAL);
		
		paint.setColor(Color.WHITE);
		paint.setTypeface(font);
		// A sample string is measured 2 points smaller, then the size is restored. Its width is
		// held back for the date, and x is what remains for the name.
		paint.setTextSize(paint.getTextSize()-2);
		
		// Get the width and Naglect it
		float x2 = paint.measureText("WWWWWWWWijtc");
		paint.setTextSize(paint.getTextSize()+2);
		
		
		// Get remaining Width
		float x = Investar.getWidth() - x2;
		
		paint.setTextAlign(Paint.Align.LEFT);
		float nameWid = paint.measureText("W");
		int noOfChars = (int) (x/nameWid);
		// The name is cut only when it plus twelve W's is wider than the screen. It is cut to the
		// number of W widths that fit in x and given "..". The field itself is changed, so the cut
		// name stays.
		if(! (paint.measureText(name+"WWWWWWWWWWWW") < Investar.getWidth())){
			name = (noOfChars >= name.length()) ? (name) : name.substring(0, noOfChars);
			name = name + "..";
		}
		Rect r = new Rect();
		paint.getTextBounds("W", 0, 1, r);
		// The baseline centres the height of a W inside the title strip.
		canvas.drawText(name, 6,sectionHeight/2+r.height()/2+2, paint); // draw company name
		paint.setTextAlign(Paint.Align.LEFT);
		
		paint.setColor(Color.BLACK);
		
		// Each label starts at the column minus the width of the widest label, and each value
		// starts at the column.
		x=paint.measureText("Prv Cls: ");
		//Draw labels
		paint.setColor(Color.parseColor("#4F4F4F"));
		canvas.drawText("Open: ", (halfScr>>1)-x, sectionHeight<<1, paint);
		canvas.drawText("High: ", (halfScr>>1)-x, 3*sectionHeight, paint);
		canvas.drawText("Low: ", (halfScr>>1)-x, 4*sectionHeight, paint);
		canvas.drawText("Close: ", (halfScr>>1)-x, 5*sectionHeight, paint);
		canvas.drawText("Prv Cls: ", (halfScr>>1)-x, 6*sectionHeight, paint);
		
		paint.setTextAlign(Paint.Align.LEFT);

		// Draw numbers
		font0 = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		paint.setTypeface(font0);
		paint.setColor(Color.parseColor("#4f4f4f"));

		canvas.drawText(open, (halfScr>>1), sectionHeight<<1, paint);
		canvas.drawText(high, (halfScr>>1), 3*sectionHeight, paint);
		canvas.drawText(low, (halfScr>>1), 4*sectionHeight, paint);
		canvas.drawText(close, (halfScr>>1), 5*sectionHeight, paint);
		canvas.drawText(prevCls, (halfScr>>1), 6*sectionHeight, paint);
		
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setColor(Color.parseColor("#4F4F4F"));
		paint.setTypeface(font);
		// The right column is aligned on the width of "Mkt Cap: " in the same way.
		x=paint.measureText("Mkt Cap: ");
		canvas.drawText("Vol: ", halfScr+(halfScr>>1)-x, sectionHeight<<1, paint);
		canvas.drawText("Avg Vol: ", halfScr+(halfScr>>1)-x, 3*sectionHeight, paint);
		canvas.drawText((UserInfo.isFO(UserInfo.getCurrScrip()) ? "Open Int: " : "Mkt Cap: "), halfScr+(halfScr>>1)-x, 4*sectionHeight, paint);
		canvas.drawText("52WH: ", halfScr+(halfScr>>1)-x, 5*sectionHeight, paint);
		canvas.drawText("52WL: ", halfScr+(halfScr>>1)-x, 6*sectionHeight, paint);

		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTypeface(font0);
		paint.setColor(Color.parseColor("#4f4f4f"));
		canvas.drawText(vol, halfScr+(halfScr>>1), sectionHeight<<1, paint);
		canvas.drawText(avgVolume, halfScr+(halfScr>>1), 3*sectionHeight, paint);
		canvas.drawText(mCap, halfScr+(halfScr>>1), 4*sectionHeight, paint);
		canvas.drawText(weekHigh, halfScr+(halfScr>>1), 5*sectionHeight, paint);
		canvas.drawText(weekLow, halfScr+(halfScr>>1), 6*sectionHeight, paint);
		
		
		// Date Info
		paint.setTextSize(paint.getTextSize()-2);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setColor(Color.WHITE);
		
		font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		paint.setTypeface(font);  
		Rect r1 = new Rect();
		paint.getTextBounds("W", 0, 1, r1);
		if(!UserInfo.getCurrentGroup().equalsIgnoreCase("Indices") && 
				!(UserInfo.getIsScans())){
			canvas.drawText(DataManager.manipDate(UserInfo.getDispAsof()), (Investar.getWidth()-6), sectionHeight/2+r1.height()/2+2, paint);
		}else{
			// The date falls back from the scans as-of, to the as-of date, to getTAO.
			asOfDate = UserInfo.getScansAsof().equals("") ? UserInfo.getAsofDate() : UserInfo.getScansAsof();
			
			if(asOfDate.equals(""))
				asOfDate = UserInfo.getTAO();
			
			canvas.drawText(DataManager.manipDate(asOfDate), (Investar.getWidth()-6), sectionHeight/2+r1.height()/2+2, paint);
		}
		// Draw 3 circles
		int gap = 2;
		// The dot radius scales with screen height, so 800 gives 5. With width 480 and gap 2, the
		// dot centres are at 227, 239 and 251, and their bottoms touch sectionHeight*7.
		int rad = Investar.getHeight()*3/420;
		int startX = (Investar.getWidth()/2 - ((rad*3) - gap));
		for(int  i=0; i<3; i++){
			int color = (i == 0) ? (Color.BLACK) : (Color.GRAY);
			paint.setColor(color);
			canvas.drawCircle(startX, sectionHeight * 7 - rad, rad, paint);
			startX += (2*rad)+gap;
		}

		// Draw information bitmap
		Bitmap b = bitmapDrawable.getBitmap();
		int width = b.getWidth();
		int height2 = b.getHeight();
		// The icon sits 2 pixels inside the panel's bottom-right corner.
		canvas.drawBitmap(bitmapDrawable.getBitmap(), Investar.getWidth()-2-width, myHeight-2-height2, null);
	}

	public boolean onTouchEvent(MotionEvent event) {


		// Only the finger lift is handled. Returning true keeps the rest of the gesture coming to
		// this view.
		if(event.getAction() == MotionEvent.ACTION_UP){
			Bitmap b = bitmapDrawable.getBitmap();
			int width = b.getWidth();
			int height = b.getHeight();
			// Code for information button
			if(event.getX() > (Investar.getWidth()-(2*width)) && event.getY()>(myHeight-(2*height))){
				// Help for technical analysis
				if (AndroidHelper.getIsHelp()) {
					AndroidHelper.setHeaderText(UserInfo.getHomeHeaderText());
					AndroidHelper.setInfoText(UserInfo.getHomeHelpText());
					AndroidHelper.setContext((Investar) this.getContext());
					AndroidHelper.config();

				}					
				Animation animation = AnimationUtils.loadAnimation(ctx,R.anim.grow_from_topright_to_bottomleft);
				animation.setDuration(500);
				AndroidHelper.getMainLayout().startAnimation(animation);
				AndroidHelper.flip();			
			}else if(event.getX()>0 && (event.getX() < (Investar.getWidth()/2)) && event.getY()<sectionHeight){
				// Check if any scrip name is there
				if(name.indexOf(".")>-1)	// Full name is there.. Call it
					Toast.makeText(ctx, UserInfo.getCName(), Toast.LENGTH_SHORT).show();
			}

		}		
		return true;
	}

	public void setChart(ChartView cView){
			this.cView=cView;
	}

	public void setServerData(String data){
		this.data=data;
	}
	
	/**
	 * A new task starts on each call, and AsyncTask requires execute to be called from the UI
	 * thread.
	 */
	public void updateData(){
			GetServerData g=new GetServerData();
			g.execute("");		
	}

	private class GetServerData extends AsyncTask<String, String, String> {
		@Override
		protected void onPostExecute(String result) {
			
			// The data field is read rather than result; both hold the same value once
			// doInBackground returns.
			if(data != null && data.length()>2){		
				
				String asof = UserInfo.getScansAsof();
				
				// Fields 0 to 8 are open, high, low, close, previous close, volume, average
				// volume, 52-week high and 52-week low. Field 9 is the name, field 10 is market
				// cap and the last field is open interest.
				String[] arr=data.split(",");
				oi=arr[arr.length-1]; // Open interest
				
				name=arr[9];
				open=arr[0];
				high=arr[1];
				low=arr[2];
				close=arr[3];
				prevCls=arr[4];
				vol=arr[5];
				avgVolume=arr[6];
				weekHigh=arr[7];
				weekLow=arr[8];
				
			
				if(!UserInfo.isLandscapeMode()){ //Represents the portrait mode
					UserInfo.setCName(name);
					// The last character of the market cap field is dropped; an empty result
					// becomes "-".
					mCap=arr[10].substring(0, arr[10].length()-1);
					
					mCap = (mCap!=null && mCap.length() == 0) ? "-" : mCap;
					// Only portrait redraws the panel; landscape uses the values for the chart
					// candle instead.
					invalidate();
				}else{ // Landscape mode.. Show Intrday bar if end of day
					if(!AddonManager.isFreeVersion()){
						dispIntraCandleInEOD();
					}
				}
				if(!UserInfo.isLandscapeMode() && Section2View.getCurrentView()!=2)
					Investar.stopCVPBar();
				
			}else {
				String bseScr = UserInfo.getCurrScrip();
				// A failed fetch gives a toast only for three named index scrips and only when
				// active feature 2 is not shown.
				if(Section2View.getActiveFeature1() !=2 && 
						(bseScr.equalsIgnoreCase("BSEMIDCAP") || bseScr.equalsIgnoreCase("BSE500") || bseScr.equalsIgnoreCase("SENSEX"))){
					Toast.makeText(ctx, "Data unavailable for this scrip...", Toast.LENGTH_SHORT).show();
					Investar.stopCVPBar();
				}
			}
			// The progress bars are stopped whether or not the fetch succeeded.
			Investar.stopPBar();
			
			if(!UserInfo.isLandscapeMode() && Section2View.getCurrentView()!=2)
				Investar.stopCVPBar();
			
			// Stop PB is here
			LandscapeChartActivity.stopPB();
			
			// Let the chart be set. Load the chart
			if(UserInfo.isLandscapeMode()){
				// In landscape the chart flag is cleared and the current chart is redrawn from its
				// bitmap.
				ChartView.setIsGettingChart(false);
				ChartView v = LandscapeChartActivity.getCurrChart();
				if(v!=null){
					v.enableBitmap();
					v.invalidate();
				}
			}
		}
	
		@Override
		protected String doInBackground(String... urls) {
			// Runs on a background thread and writes the shared data field that onPostExecute
			// reads.
			data = DataManager.updateView0();
			return data;	
		}
	}
}
