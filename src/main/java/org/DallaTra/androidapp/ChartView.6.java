package org.DallaTra.androidapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.View;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ChartView extends View {
	private Paint paint , txtPaint = null;
	private float[] open = { 0 } , high = { 0 } , low = { 0 } , close = { 0 } , volume = { 0 } , oi = { 0 } ;
	private String[] dates = { "" } ;
	private String data = "" , ld = "" , SBDValues = "" ;
	private String[] SBDData = null , SBDDate = null;
	private int zoomIncrement = 0 , scale = 2 , top1IndIndex = 0 , top2IndIndex = 0 ;
	private static float currBarY , yAxisSpace ;
	private float[] currTop1Ind , currTop2Ind ;
	private float y1 ;
	private static Bitmap infoBitmap = null ;
	private static boolean isActiveReset = false , isSecondIndicator = false , isBottomArea = false ;
	private boolean getPivotDataFromServer = false ;
	private static String currTop1Name = "" ;
	private static float verSpace = ChartProperties.getChartHeight()*0.2f , topMargin = 0 ;
	private int startCnt = 0 ;
	private float chighMax , oldCHighMax , clowMin , oldCLowMin , barWidth , topHeight ;
	private static boolean isChartLoaded = false ;
	private static int chartItem = 1 , oldChartItem = 1 ;
	private static Vector bitmapVector = new Vector();
	private static ArrayList<String> imageCache = new ArrayList<String>();
	private static boolean isGettingChart = false , isPaint = false;
	private static int period = 0 ;
    
	private void drawPivotLine (Canvas canvas)
	{	
		
		Rect r;
		
		String[] name = {"PP:", "R1:", "S1:", "R2:", "S2:", "R3:", "S3:"};
		int[] color = {0xFFE41B17, 0xFFE42217, 0xFFC35617, 0xFFF62217, 0xFFE56717, 0xFFF62817, 0xFFE66C2C};
		float inc = 0;
		float oldtxtsize = paint.getTextSize();
		// The label size uses verSpace as it was before this call; the new value set below only
		// affects the next call.
		float sz= (float)verSpace/4 ;
		int cHeight= ChartProperties.getChartHeight();
		verSpace= UserInfo.isLandscapeMode()? (float)cHeight*0.11f : (float)cHeight*0.2f ;
		paint.setTextSize(sz);
		
		HashMap scripData1 = UserInfo.getScripData();
		paint.setTextAlign(Paint.Align.LEFT);
		/*Drawing Pivot Line*/
		if(scripData1.containsKey(UserInfo.getCurrScrip())){
			String data1 = scripData1.get(UserInfo.getCurrScrip()).toString();
			scale = isBottomArea?1:2 ;
			// Fields 4 to 10 hold the seven levels in the same order as name and color.
			String arr[] = data1.split("!");
			currBarY = isBottomArea?topHeight:currBarY;
			paint.setStrokeWidth(1);
			r= new Rect();
			paint.getTextBounds("W",0,1,r);
			for(int i=4; i<=10; i++)
			{
				// Scaled by 100 so it can be compared with oldCHighMax/oldCLowMin; the label shows
				// val/100.
				float val = Float.parseFloat(arr[i])*100;
				if(val<=oldCHighMax && val>=oldCLowMin){
					// Maps the price linearly into the plot band below verSpace. E.g. max 200, min
					// 100, val 150, currBarY 400, verSpace 80, scale 2: 50*240/100 = 120, plus 80
					// gives 200.
					y1=(oldCHighMax-val)*(currBarY-verSpace*scale)/(oldCHighMax - oldCLowMin);
					y1+=verSpace;
					paint.setColor(color[i-4]);
					canvas.drawLine(29+inc+paint.measureText(name[i-4]+val/100), y1, ChartProperties.getChartWidth()-yAxisSpace, y1, paint);
					canvas.drawLine(2, y1, 19+inc, y1, paint);
					paint.setColor(0xFFFBEFF2);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(23+inc, y1-(r.height()/2)-3, 25+inc+paint.measureText(name[i-4]+val/100), y1+(r.height()/2)+2, paint);
					paint.setColor(Color.BLACK);
					canvas.drawText(name[i-4]+val/100,24+inc,y1+(r.height()/2), paint);
				}
				// The offset grows only after even i, so R1 and S1 share one x offset, and R2 and
				// S2 share the next.
				if(i%2==0) {
					inc+=paint.measureText(name[i-4]+val/100);
					inc+=5;
				}
				arr[i]=null;
				name[i-4]=null;
			}
		} else {
			// The flag allows only one pivot request per view, even if the data never arrives.
			if(!getPivotDataFromServer){
				getPivotDataFromServer = true;
				GetPivotData g = new GetPivotData();
				g.execute("http://" + UserInfo.getIP() + ":" + UserInfo.getPort() + "/" + UserInfo.getProjectName() + "/WidgetServlet?ao="+"&scr="+UserInfo.getCurrScrip());
			}
		}
		paint.setTextSize(oldtxtsize);
	}
	
	private void forceCloseDialog() {
		Context ctx = null;
		
		if(UserInfo.isLandscapeMode()){
			ctx = LandscapeChartActivity.getCtx();
		}else {
			ctx = Investar.getContext();
		}
		
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(ctx);
		String msg=ctx.getString(R.string.chart_forceclose_error);
		alt_bld.setMessage(msg);
		alt_bld.setTitle("Error!!");
		// Not cancelable, so the OK handler is the only way out of the dialog.
		alt_bld.setCancelable(false);
		final Context context=ctx;
		alt_bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				ld = "";
				DallaTra.setIsRegistrationActivity(false);
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
				UserInfo.setForceClose(false);
				UserInfo.setAppExit(true);
				ChartView.setIsPaint(true);
				initDates();
				if(pref!=null) {
					Map<String, ?> map = pref.getAll();
					Set<String> set = map.keySet();
					Object obj[] = set.toArray();
					for(int i=0;i<obj.length;i++) {
						// Only preference keys that begin with "chart" are removed.
						if(obj[i].toString().indexOf("chart")==0)
							PreferencesManager.deletePreference(obj[i].toString());
					}
				}
				// Errors while closing the landscape screen are ignored so the main activity still
				// finishes.
				try {
					LandscapeChartActivity.stopPB();
					((Activity)LandscapeChartActivity.getCtx()).finish();
				}catch(Exception e) {
				}
				UserInfo.setLandscapeMode(false);
				isChartLoaded=true;
				((Activity)Investar.getContext()).finish();
			}
		});
		alt_bld.show();
		ChartProperties.setIsIndicator(false);
		isChartLoaded=true;
		Investar.stopTimer();
		if(LandscapeChartActivity.getVisitedVector()!=null)
				LandscapeChartActivity.getVisitedVector().removeAllElements();
	}

	public static float getCurrBarY() {
		float temp ;
		if(isSecondIndicator) {
			// With a second indicator, bars end above the info bitmap, so infoBitmap must be set;
			// otherwise they use 80% of the height.
			temp = ChartProperties.getChartHeight() - infoBitmap.getHeight();
		}else {
			temp = ChartProperties.getChartHeight() * 0.8f;
		}
		return temp ;
	}

	public static Bitmap getInfoBitmap() {
		return infoBitmap;
	}

	public static boolean getIsChartLoaded() {
		return isChartLoaded;
	}

	public static float getTopMargin() {
		return topMargin;
	}

	public static float getYAxisSpace() {
		// Returns the chart width minus the stored space, not the space itself.
		return ChartProperties.getChartWidth() - yAxisSpace ;
	}


	/**
	 * Both times become minutes since midnight. A change is reported when they are 60 or more
	 * minutes apart, or when they fall in different quarters counted back from the next full hour.
	 * E.g. 9:14 and 9:16 give 46/15=3 and 44/15=2, so true.
	 */
	private boolean hasTimeSlotChanged(int hour0, int minute0, int hour1, int minute1) {
		int x0 = hour0*60 + minute0;
		int x1 = hour1*60 + minute1;
		if(x1 - x0 >= 60)
			return true;
		int diff0 = (hour0+1)*60 - x0;
		int diff1 = (hour1+1)*60 - x1;
		// A second time exactly on the hour counts as the last quarter of the previous hour. E.g.
		// 9:50 and 10:00 give 10/15=0 and 0/15=0, so false.
		if(diff1 == 60)
			diff1 = 0;
		if(diff0/15 != diff1/15)
			return true;
		return false;
	}
	
	public static void initializeBitmap() {
			// Sets imageCache to null, so only the first call has any effect.
			if(imageCache!=null) {
				Runtime.getRuntime().gc();
				imageCache.clear();
				imageCache=null;
				bitmapVector=null;
				bitmapVector = new Vector();
			}
	}

	public static boolean isActiveReset() {
		return isActiveReset;
	}
	
	//returns true if chart is being loaded else returns false
	public static boolean isGettingChart() {
		return isGettingChart;
	}
	
	private void manipChartData() {
		
		try {
			int len;
			String[] record = data.split("#");
			chighMax = 0;
			// Starting at Integer.MAX_VALUE makes the first close always replace it.
			clowMin = Integer.MAX_VALUE;
			if(startCnt >= record.length) {
				fillDates();
				onChartSwitch();
			}
			if(startCnt < record.length) {
				if(chartItem == 1 && (AddonManager.isFreeVersion() || AddonManager.is1min(UserInfo.isFO(UserInfo.getCurrScrip())))) {
					isGettingChart = true;
					len = ChartHelper.getLen();
					// When no bars are prepared yet, 5-minute bars are built from the 1-minute
					// records.
					if(len == 0) {
						int period = 5;
						ChartHelper.calc5minFrom1min(record, period,chartItem);
					}
					len = ChartHelper.getLen();
					open = new float[len];
					high = new float[len];
					low = new float[len];
					close = new float[len];
					volume = new float[len];
					oi = new float[len];
					dates = ChartHelper.getDate().toArray(new String[len]);
					Vector<Integer> o = new Vector<Integer>(), h = new Vector<Integer>(), l = new Vector<Integer>(), c = new Vector<Integer>();
					Vector<Integer> v = new Vector<Integer>(), oiVector = new Vector<Integer>();
					o = ChartHelper.getOpen();
					h = ChartHelper.getHigh();
					l = ChartHelper.getLow();
					c = ChartHelper.getClose();
					v = ChartHelper.getVolume();
					oiVector = ChartHelper.getOI();
					int i=0;
					for(Integer it:o) {
						open[i] = it;
						high[i] = h.elementAt(i);
						low[i] = l.elementAt(i);
						close[i] = c.elementAt(i);
						volume[i] = v.elementAt(i);
						if(UserInfo.isFO(UserInfo.getCurrScrip()))
							oi[i] = oiVector.elementAt(i);
						
						chighMax = ((chighMax>close[i]) ? chighMax : close[i]);
						clowMin = ((clowMin<close[i]) ? clowMin : close[i]);
						
						i++;
					}

				}else {
					open = new float[record.length];
					high = new float[record.length];
					low = new float[record.length];
					close = new float[record.length];
					volume = new float[record.length];
					dates = new String[record.length];
					oi = new float[record.length];
					
					int i=0;
					String[] temp;
					for(String str:record) {
						// Each record drops its last character, then reads
						// date:volume:open:close:high:low, plus oi for F&O scrips. Note that close
						// comes before high and low.
						str = str.substring(0,str.length()-1);
						temp = str.split(":");  /*Splitting date from data */

						// skipping the dates that don't have values for open high and low
						if (temp.length > 1) {
							volume[i] = Integer.parseInt(temp[1]);
							open[i] = Integer.parseInt(temp[2]);
							close[i] = Integer.parseInt(temp[3]);
							high[i] = Integer.parseInt(temp[4]);
							low[i] = Integer.parseInt(temp[5]);

							dates[i] = temp[0];
							if (UserInfo.isFO(UserInfo.getCurrScrip()))
								oi[i] = Integer.parseInt(temp[6]);


							chighMax = ((chighMax > close[i]) ? chighMax : close[i]);
							clowMin = ((clowMin < close[i]) ? clowMin : close[i]);

							i++;
						}
					}

				}
				
				onChartSwitch();
				
				calcBarWidth();
				
			}

			if (!SBDValues.equals("")) {
				// Text up to the first '&' is dropped; each remaining entry's date is the part
				// before ':'.
				String SBDTempVal = SBDValues.substring(SBDValues.indexOf("&") + 1);
				SBDData = SBDTempVal.split("&");
				SBDDate = new String[SBDData.length];
				for (int i = 0; i < SBDData.length; i++)
					SBDDate[i] = SBDData[i].substring(0, SBDData[i].indexOf(":"));
			}

		} catch (Exception e) {
			// Any parse or index error ends in the force-close dialog rather than a partial chart.
			UserInfo.setForceClose(true);
			e.printStackTrace();
			isGettingChart = false;
			forceCloseDialog();
		}
	}
	

	private void setDuration() {
		oldChartItem=chartItem;
	}


	public static void setIsActiveReset(boolean b) {
		isActiveReset = b;
	}
	

	//sets true if chart is being loaded else sets false
	public static void setIsGettingChart(boolean b) {
		isGettingChart = b ;
	}
	
	public static void setIsPaint(boolean iPaint) {
		isPaint = iPaint;
	}

	private void setTopEMASMABuySell() {
		if(currTop1Name.equalsIgnoreCase("EMA")) {
			if(currTop1Name.equalsIgnoreCase("SMA")) {
				ChartHelper.setPerK(currTop1Ind);
				ChartHelper.setPerD(currTop2Ind);
			}else if(top1IndIndex < top2IndIndex) {
				ChartHelper.setPerK(currTop1Ind);
				ChartHelper.setPerD(currTop2Ind);
			}else {
				ChartHelper.setPerK(currTop2Ind);
				ChartHelper.setPerD(currTop1Ind);
			}
		}else if(currTop1Name.equalsIgnoreCase("EMA")) {
			ChartHelper.setPerK(currTop2Ind);
			ChartHelper.setPerD(currTop1Ind);
		}else if(top1IndIndex < top2IndIndex) {
			ChartHelper.setPerK(currTop1Ind);
			ChartHelper.setPerD(currTop2Ind);
		}else {
			ChartHelper.setPerK(currTop2Ind);
			ChartHelper.setPerD(currTop1Ind);
		}
		
		ChartHelper.calcBottomBuySellSignal(startCnt);
	}
	
	private void setZoomIncrement(int item) {
		// Values outside 0 to 4 leave zoomIncrement unchanged.
		switch(item){
		case 0:
			zoomIncrement=11;
			break;
		case 1:
			zoomIncrement=31;
			break;
		case 2:
			zoomIncrement=5;
			break;
		case 3:
			zoomIncrement=15;
			break;
		case 4:
			zoomIncrement=31;
			break;
		}
	}
		
	private void showSBDValuesOnChart(Canvas canvas, String string) {
		// Entries are separated by '#'; each is x&y&label, and only the character after ':' in the
		// label is drawn.
		String val[]=string.split("#");
		paint.setColor(0xFF27822D);
		paint.setStyle(Paint.Style.FILL);
		int rad = 7;
		float size= txtPaint.getTextSize();
		if(UserInfo.isLandscapeMode() && (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_LARGE){
			if(ChartProperties.getChartHeight() >= 420) {
				txtPaint.setTextSize(22);
				rad=13;
			}else {
				txtPaint.setTextSize(11);
			}
		}else {
			txtPaint.setTextSize(11);
		}
		txtPaint.setColor(Color.WHITE);
		txtPaint.setStrokeWidth(1);
		
		float temp = 0 ;
		// Candle charts shift markers by half a bar so they sit on the bar centre.
		if(ChartProperties.getIsCandleChart()) 
			temp = barWidth/2 ;
		
		for (int k=0; k < val.length; k++) {
			String disp[]=val[k].split("&");

			//drawing a circle at the point with radius rad
			canvas.drawCircle(Float.parseFloat(disp[0])+temp, Float.parseFloat(disp[1]), rad, paint);
			// The larger radius used on big landscape screens needs a bigger downward text offset.
			canvas.drawText(""+disp[2].charAt(disp[2].indexOf(":")+1), (float)0.5+(Float.parseFloat(disp[0])+temp), rad>=12?(Float.parseFloat(disp[1])+8):(Float.parseFloat(disp[1])+4), txtPaint);
		}
		// Only the text size is restored; paint is left black whatever its colour was before.
		txtPaint.setTextSize(size);
		paint.setColor(Color.BLACK);

	}

}
