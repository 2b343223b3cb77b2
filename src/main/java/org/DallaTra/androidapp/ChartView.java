package org.DallaTra.androidapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Vector;

/**
 * Most state is static, so it is shared by every ChartView instance, and a new instance overwrites
 * the icons and flags of earlier ones.
 */
public class ChartView extends View {
	private static final int TOP_AREA 					= 0;
	private static final int SECOND_AREA 				= 1;
	private static final int THIRD_AREA 				= 2;
	private static final int TOP_AREA_SCRIP				= -1;
	private static int period = 0;
		
	private static int indForSTOC1 = 0; //For "SlowStoch"
	private static int indForSTOC2 = 0; //For "FullStoch"
	private static int indForPerK = 0; //Used in "Stoch" category
	private static int indForPerK1 = 0; //Used in "Stoch Mom" category
	private static int indForPerK2 = 0; //Used in "FullStoch" category
	private static int indForPerD = 0; //Used in "Stoch" 
	private static int indForPerD1 = 0; //Used in "SlowStoch"
	private static int indForPerD2 = 0; //Used in "FullStoch"
	
	private static int countTopInd = 0; // The count of indicators selected from first area
	private static int countSecondInd = 0; // The count of indicators selected from second area
	private static int countThirdInd = 0; // The count of indicators selected from third area
	
	private static boolean isTopIndicator = false;
	private static boolean isSecondIndicator = false;
	private static boolean isThirdIndicator = false;
	
	private static boolean isDispTopBuySell;
	private static boolean isDispSecondBuySell;
	private static boolean isDispThirdBuySell;
	
	private static float maxBottom = 0.0f;
	private static float minBottom = 0.0f;
	
	private static float topAreaChartMax = 0.0f; // denotes chart maximum value for top area
	private static float topAreaChartMin = 0.0f; // denotes chart minimum value for top area
	private static float secondAreaChartMax = 0.0f; // denotes chart maximum value for second area
	private static float secondAreaChartMin = 0.0f; // denotes chart minimum value for second area
	private static float thirdAreaChartMax = 0.0f; // denotes chart maximum value for third area
	private static float thirdAreaChartMin = 0.0f; // denotes chart minimum value for third area

	private static float yAxisSpace; // To get the space between y axis and top area
	
	private static String topIndToType1 = "";
	private static String topIndToType2 = "";
	private static String secondIndToType1 = "";
	private static String secondIndToType2 = "";
	private static String thirdIndToType1 = "";
	private static String thirdIndToType2 = "";
	
	private static float max2ndArea;
	private static float min2ndArea;
	private static float min2ndArea1;
	private static float min2ndArea2;
	private static float max3rdArea;
	private static float min3rdArea;
	
	private static float[] perDFor2ndArea;
	private static float[] perDFor3rdArea;
	
	private static boolean isBottomArea = false;
	private static int dev = 0;
	
	private static int[] topIndColor = new int[] {Color.BLUE,Color.rgb(203, 89, 232)};
	private static int[] bottomIndColor = new int[] {Color.BLUE,Color.rgb(203, 89, 232)};
	private static int[] innerIndColor = new int[] {Color.GREEN,Color.RED};

	private static final String myLog = "chartlog";
	private static final String updRes = "updateResolution";
	private static final String chartLog = "chartLog";
	private static final String intraCacheLog = "intracache";
	
	private static String currTop1Name = "";
	private static String currTop2Name = "";
	
	private static String currSecond1Name = "";
	private static String currSecond2Name = "";
	
	private static String currThird1Name = "";
	private static String currThird2Name = "";
	
	/* Size of the each section of chart, there will be in total 
	 * 7 sections where each section is for 5 y axis time slots, 
	 * top x time slots and 3 numbering labels area
	 * 5 x axis time line area and 3 volume display area(top, 2nd > & 3rd area display)
	 * 1 gradient border area.
	 */
	private static final int sectionHeight = ChartProperties.getChartHeight() / 7;
	
	private ImageView infoImg;
	
	private static final float LINE_TABLET_WIDTH = 3.0f; //Line width of the view for tablet
	private static final float LINE_MOBILE_WIDTH = 1.5f; //Line width of the view for mobile
	
	private Paint txtPaint, paint;
	private Paint yAxisPaint, chartPaint;
	private static Paint paintbk;
	private static Canvas boxCanvas;
	private Canvas canvas1;
	private float y1,y2;
	private static float currBarY; //Stores the current y axis value of the bar for which axis values have been shown.
	
	private float oldCLowMin;
	private float clowMin;
	private float oldCHighMax;
	private float chighMax;
	
	/**
	 * Static initialisers read the chart height once, when the class loads; a later change in
	 * ChartProperties does not reach them.
	 */
	private static float verSpace = ChartProperties.getChartHeight() * 0.2f; // To get space between two areas
	private static float topMargin = 0.0f; //Initial top portion of area
	private float barWidth;
	private float topHeight;
	private float durationSpace;
	private static boolean isDummyForFreeVer = false;
	private static float [] argForEMASMA1;
    private static float [] argForEMASMA2;
    private Typeface font;
	private static boolean isTimerStart = false;
	int rsCounter = 4;
	float pointerY = 0.0f;
    float closeAtSelectedPoint = 0.0f;
    //For SBD
    private String SBDValues = ""; //Stores all values for SBD in "&" saperated format.
    private String[] SBDData = null;
    private String[] SBDDate = null;
    private static boolean isActiveReset = false;
    private static boolean isReset = true;
    private int startCntForZoom = 0;
    
    private static boolean pivoteLine = false;
    int ind = 0;

	private float[] currTop1Ind;
	private float[] currTop2Ind;
	
	private float[] currSecond1Ind;
	private float[] currSecond2Ind;
	
	private float[] currThird1Ind;
	private float[] currThird2Ind;
	
	float[] lbArr1;
	float[] lbArr2;
	float[] ubArr1;
	float[] ubArr2;
	float[] macdSignalArrayFor2ndArea;
	float[] macdSignalArrayFor3rdArea;
	float[] minDI;
	float[] minDIFor2ndArea;
	float[] minDIFor3rdArea;
	float[] plusDI;
	float[] plusDIFor2ndArea;
	float[] plusDIFor3rdArea;
	
	private int top1IndIndex = 0;
	private int top2IndIndex = 0;
	
	private int second1IndIndex = 0;
	private int second2IndIndex = 0;
	
	private int third1IndIndex = 0;
	private int third2IndIndex = 0;
	
	private ShowOHLCBox OHLCBoxView = null;
	
	private static Bitmap bitmap = null;
	private static Vector bitmapVector = new Vector();
	private static int bitmapArrayPos;
	private static ArrayList<String> imageCache = new ArrayList<String>();
	private static Bitmap squareZoomIcon;

	private ShapeDrawable labelDrawable;
	private ShapeDrawable nonSelectLabelDrawable;
	private BitmapDrawable bitmapDrawable;
	private BitmapDrawable intBitmapDrawable,charthelpDrawable;
	private BitmapDrawable zoominDrawable, zoomoutDrawable, resetChartDrawable, pivotDrawable, addIndDrawable;
	private GradientDrawable gradDrawable = null;
	private static Bitmap zoominBitmap, zoomoutBitmap, pivotBitmap, resetBitmap, buysellIcon, pinchIcon, addIndIcon;
	private boolean getPivotDataFromServer = false;
	private boolean isViewLoaded = false;
		
	private Vector<Float> gridMarkerX = new Vector<Float>();
	private static boolean isChartLoaded = false;
	private static boolean isCrosshairRemove = false;
	private static boolean isUnavailChartData = false;
	private static int chartItem = 1;
	private static int oldChartItem = 1;
	
	/**
	 * The red-to-transparent ramp spans x 30 to 50 and mirrors outside that band.
	 */
	private static final LinearGradient rGradient = new LinearGradient (30,0,50,0, new int[] { Color.RED, Color.WHITE, 0x00FF0000 }, null, Shader.TileMode.MIRROR);
	private static Bitmap infoBitmap, intBitmap, helpBitmap;
	private static HashMap chartCache = new HashMap();
	private static boolean showChart = true;
	private static final String[] duration = {"1D", "3D", "1M", "6M", "1Y"};
	private static boolean isGettingChart = false;
	private static boolean isPaint = false;
	public static boolean isDrawnAtTop = false;
	public static boolean isDrawnAtSecond = false;
	public static boolean isDrawnAtThird = false;
	
	private String ld = "";
	private int scale = 2;
	private String cScrip = "";
	/**
	 * The one-element arrays stand for an empty series before any data is loaded.
	 */
	private float[] close = {0.0f};
	private float[] open = {0.0f};
	private float[] high = {0.0f};
	private float[] low = {0.0f};
	private float[] volume = {0.0f};
	private float[] oi = {0.0f};
	private String[] dates = {""};
	private String data = "";
	private boolean isDrawLine = false;
	private int zoomRange = 0;
	private int zoomIncrement = 0;
	private boolean isMaxZoom1 = false;
	private boolean isMaxZoom2 = false;
	private int startCnt = 0;
	private int originalStartCnt = 0;
	private int endCnt = 0;
	private float touchX = 0.0f;
	private boolean isUnlocked = true;
	private boolean isDrawVolume = false;
	private boolean isDrawOI = false;
	private ChartView self = this;

	public ChartView(Context context) {
		super(context);
		isTopIndicator = ChartProperties.isTopIndicator();
		isSecondIndicator = ChartProperties.isSecondIndicator();
		isThirdIndicator = ChartProperties.isThirdIndicator();
		setChartType();
		intBitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.interactive);
		intBitmap = intBitmapDrawable.getBitmap();
		infoImg = new ImageView(context);
		infoImg.setBackgroundResource(R.drawable.info);
		// Only portrait marks the view as loaded here; landscape instead loads the three buy/sell
		// signal settings.
		if(!UserInfo.isLandscapeMode())// For potrait mode
			isViewLoaded = true;
		else // If chart invoked in landscape mode
		{
			isDispTopBuySell = PreferencesManager.getBooleanPreferenceData("TopBuySellSignal");
			isDispSecondBuySell = PreferencesManager.getBooleanPreferenceData("SecondBuySellSignal");
			isDispThirdBuySell = PreferencesManager.getBooleanPreferenceData("ThirdBuySellSignal");
		}
		
		charthelpDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.info);
		zoominDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.zoomin);
		zoominBitmap = zoominDrawable.getBitmap();
		zoomoutDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.zoomout);
		zoomoutBitmap = zoomoutDrawable.getBitmap();
		resetChartDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.reset);
		resetBitmap = resetChartDrawable.getBitmap();	
		pivotDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.pivot);
		pivotBitmap = pivotDrawable.getBitmap();
		
		// pivotDrawable is reused as a scratch holder for several icons. After this block it holds
		// the square zoom drawable, so pivotBitmap must be taken before this point.
		pivotDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.buysellicon);
		buysellIcon = pivotDrawable.getBitmap();
		pivotDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.pinch);
		pinchIcon = pivotDrawable.getBitmap();
		pivotDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.squarezoom);
		squareZoomIcon =  pivotDrawable.getBitmap();
		addIndDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.add_ind1);
		addIndIcon =  addIndDrawable.getBitmap();
			
		paintbk = new Paint();
        paintbk.setAntiAlias(true);
        paintbk.setStyle(Paint.Style.FILL_AND_STROKE);
        paintbk.setStrokeWidth(0);
        
        // The OHLC box exists only in landscape with a live activity context; elsewhere
        // OHLCBoxView stays null.
        if(UserInfo.isLandscapeMode() && LandscapeChartActivity.getCtx() != null)
        	OHLCBoxView = new ShowOHLCBox(LandscapeChartActivity.getCtx());
        	
        initialize();
	}
	
	/**
	 * Merges consecutive bars into one candle per time slot. Each candle takes the first open, the
	 * last close, the highest high, the lowest low and the summed volume, and is dated by its last
	 * bar. Needs at least 2 bars; otherwise the series stays as it is.
	 */
	private void calc15MinCandles()
	{
		Vector<Float> weeklyOpen,weeklyClose,weeklyHigh,weeklyLow,weeklyVolume;
		weeklyOpen = new Vector<Float>();
		weeklyClose = new Vector<Float>();
		weeklyHigh = new Vector<Float>();
		weeklyLow = new Vector<Float>();
		weeklyVolume = new Vector<Float>();
		Vector<String> weeklyDates = new Vector<String>();
		
		float calcVolume;
		float calcHigh;
		float calcLow;
		String cDate,pDate, time1, time0;
		int hour1, minute1, hour0, minute0, idx;
		boolean isChng;
		
		int cnt = 0, limit;
		
		limit = dates.length;
		if(dates.length >=2) 
		{
			calcVolume = 0;
			calcHigh = 0;
			// The low is seeded from the group's first bar, but the high starts at 0, so the group
			// high is only right for non-negative prices.
			calcLow = low[0];

			for(int i = 0; i < (limit-1) ; i++)
			{
				calcHigh = Math.max(high[i], calcHigh);
				calcLow = Math.min(low[i], calcLow);
				calcVolume += volume[i];
			      
				String date1 = dates[i+1];
				// Each date must be "date hour,minute" with a single space; without a space
				// indexOf gives -1 and substring throws.
				idx = date1.indexOf(" ");
				cDate = date1.substring(0,idx);
				time1 = date1.substring(idx+1);
				hour1 = Integer.parseInt(time1.split(",")[0]);
				minute1 = Integer.parseInt(time1.split(",")[1]);
				  
				String date0 = dates[i];
				idx = date0.indexOf(" ");
				pDate = date0.substring(0,idx);
				time0 = date0.substring(idx+1);
				hour0 = Integer.parseInt(time0.split(",")[0]);
				minute0 = Integer.parseInt(time0.split(",")[1]);
				  
				// A change of calendar date always closes the candle, whatever the time slot.
				if(!pDate.equalsIgnoreCase(cDate))
					isChng = true;
				else 
					isChng = hasTimeSlotChanged(hour0, minute0, hour1, minute1);
				  
				cnt++;
				if(isChng) //If there is change in date or time period, calculate weekly candle 
				{
					weeklyDates.addElement(dates[i]);
					// cnt counts the bars in the current group including bar i, so i-cnt+1 is the
					// group's first bar. For example, when bars 3, 4 and 5 close a group at i=5,
					// cnt is 3 and the open comes from bar 3.
					weeklyOpen.addElement((float)open[i-cnt+1]);
					weeklyClose.addElement((float)close[i]);
					weeklyHigh.addElement((float)calcHigh);
					weeklyLow.addElement((float)calcLow);
					weeklyVolume.addElement((float)calcVolume);
					calcVolume = 0;
					calcHigh = 0;
					// The next group's low is seeded from its first bar, i+1.
					calcLow = low[i+1];
					cnt = 0;
				}
			}
		    
			weeklyDates.addElement(dates[limit-1]);
			// The loop never folds in the last bar, so it is added here. The cnt bars still
			// pending run from limit-cnt-1 up to limit-2, so for limit=6 with cnt=2 the open is
			// open[3].
			weeklyOpen.addElement((float)open[(limit-cnt-1)]);
			weeklyClose.addElement((float)close[limit-1]);
			weeklyHigh.addElement((float)Math.max(calcHigh, high[limit-1]));
			weeklyLow.addElement((float)Math.min(calcLow, low[limit-1]));
			weeklyVolume.addElement((float)(volume[limit-1] + calcVolume));
		    
			// The series arrays are replaced, not filled in place, so their lengths shrink to the
			// number of candles.
			dates = new String[weeklyDates.size()];
			open = new float[weeklyOpen.size()];
			close = new float[weeklyOpen.size()];
			high = new float[weeklyOpen.size()];
			low = new float[weeklyOpen.size()];
			volume = new float[weeklyOpen.size()];
		    
			// The price range is rebuilt from closing prices only, not from highs and lows. With
			// fewer than 2 bars nothing here runs and the old range stays.
			chighMax = 0; 
			clowMin =  Integer.MAX_VALUE;
		    
			for(int i=0; i<weeklyDates.size();i++)
			{
				dates[i] = (String)weeklyDates.get(i);
				open[i] = weeklyOpen.get(i).floatValue();
				close[i] = weeklyClose.get(i).floatValue();
				high[i] = weeklyHigh.get(i).floatValue();
				low[i] = weeklyLow.get(i).floatValue();
				volume[i] = weeklyVolume.get(i).floatValue();
				chighMax = chighMax > (float)close[i] ? chighMax : (float)close[i];
				clowMin = clowMin < (float)close[i] ? clowMin : (float)close[i];
			}
		}
	}
	
	/**
	 * Screen y grows downward, so the "max" fields hold the upper edge of an area and the "min"
	 * fields its lower edge. For topHeight 200, text size 20, chart height 600 and an info bitmap
	 * 30 high: max2ndArea is 230, min3rdArea is 568, the midpoint is 399, min2ndArea2 is 384 and
	 * max3rdArea is 414.
	 */
	private void calcAreaMaxMin() 
	{
		max2ndArea = topHeight + (txtPaint.getTextSize() * 3)/2;
		// The bottom keeps 2 pixels clear of the info bitmap; infoBitmap and txtPaint must already
		// be set.
		min2ndArea1 = min3rdArea = ChartProperties.getChartHeight() - infoBitmap.getHeight() - 2;
		min2ndArea2 = ((max2ndArea + min3rdArea)/2) - (txtPaint.getTextSize() * 3)/4;
		max3rdArea = ((max2ndArea + min3rdArea)/2) + (txtPaint.getTextSize() * 3)/4;
		// With a third area, the second area stops at the midpoint, leaving 1.5 text heights
		// between the two.
		min2ndArea = isThirdIndicator ? min2ndArea2:min2ndArea1;
    }
				
	/**
	 * Merges daily bars into one candle per week, dated by the week's last bar, with the same
	 * open, close, high, low and volume rules as the intraday merge. Needs at least 2 bars.
	 */
	private void calcWeeklyCandles()
	{
		Vector<Float> weeklyOpen,weeklyClose,weeklyHigh,weeklyLow,weeklyVolume;
		weeklyOpen = new Vector<Float>();
		weeklyClose = new Vector<Float>();
		weeklyHigh = new Vector<Float>();
		weeklyLow = new Vector<Float>();
		weeklyVolume = new Vector<Float>();
		Vector<String> weeklyDates = new Vector<String>();
		
		float calcVolume;
		float calcHigh;
		float calcLow;
		
		int cnt = 0, limit;
		
		limit = dates.length;
		if(dates.length >=2) {
		    // Only the last date may carry a time after a space; it is cut here because every date
		    // is split on "-" and its third part is parsed as an integer.
		    dates[limit-1] = dates[limit-1].contains(" ") ? dates[limit-1].substring(0, dates[limit-1].indexOf(" ")) : dates[limit-1];
		      
		    calcVolume = 0;
		    calcHigh = 0;
		    calcLow = low[0];
		      
		    for(int i = 0; i < (limit-1) ;i++) {
		    	String temp[] = dates[i].split("-");	//temp[0] Year ; temp[1] Month ; temp[2] Date 
		    	String temp1[] = dates[i+1].split("-");
		    	
		    		// GregorianCalendar months are zero-based, hence the -1 on the parsed month.
		    		Calendar xmas = new GregorianCalendar(Integer.parseInt(temp[0]),Integer.parseInt(temp[1])-1,Integer.parseInt(temp[2]));
		    		int dayOfWeek = xmas.get(Calendar.DAY_OF_WEEK);
		    	
		    	Calendar xmas1 = new GregorianCalendar(Integer.parseInt(temp1[0]),Integer.parseInt(temp1[1])-1,Integer.parseInt(temp1[2]));
		    		int nextdayOfWeek = xmas1.get(Calendar.DAY_OF_WEEK);
		    		
		    	calcHigh = Math.max(high[i], calcHigh);
		    	calcLow = Math.min(low[i], calcLow);
		    	calcVolume += volume[i];
		        
		    	// Day numbers are parsed again here; the parts from split must be numeric, or
		    	// parseInt throws.
		    	int diff = ChartHelper.calcDateDiff(Integer.parseInt(temp[0]),Integer.parseInt(temp[1]),Integer.parseInt(temp[2]),Integer.parseInt(temp1[0]),Integer.parseInt(temp1[1]), Integer.parseInt(temp1[2]));
		    	cnt++;
		    		// A week closes when the weekday wraps around or a week or more has passed
		    		if(diff<7 && dayOfWeek>nextdayOfWeek || diff >=7) {
		    			weeklyDates.addElement(dates[i]);
		    			weeklyOpen.addElement((float)open[i-cnt+1]);
		    			weeklyClose.addElement((float)close[i]);
		    			weeklyHigh.addElement((float)calcHigh);
		    			weeklyLow.addElement((float)calcLow);
		    			weeklyVolume.addElement((float)calcVolume);
		    			calcVolume = 0;
		    			calcHigh = 0;
		    			calcLow = low[i+1];
		    			cnt=0;
		    		}
		    }
		      // The final week always ends on the last bar, whether or not a boundary was found.
		      weeklyDates.addElement(dates[limit-1]);
		    weeklyOpen.addElement((float)open[(limit-cnt-1)]);
		    weeklyClose.addElement((float)close[limit-1]);
		    weeklyHigh.addElement((float)Math.max(calcHigh, high[limit-1]));
		    weeklyLow.addElement((float)Math.min(calcLow, low[limit-1]));
		    weeklyVolume.addElement((float)(volume[limit-1] + calcVolume));
		      
		    dates = new String[weeklyDates.size()];
			open = new float[weeklyOpen.size()];
			close = new float[weeklyOpen.size()];
			high = new float[weeklyOpen.size()];
			low = new float[weeklyOpen.size()];
			volume = new float[weeklyOpen.size()];
		      
			chighMax = 0; 
			clowMin =  Integer.MAX_VALUE;
		      
			for(int i=0; i<weeklyDates.size();i++) {
				dates[i] = (String)weeklyDates.get(i);
				open[i] = weeklyOpen.get(i).floatValue();
				close[i] = weeklyClose.get(i).floatValue();
				high[i] = weeklyHigh.get(i).floatValue();
				low[i] = weeklyLow.get(i).floatValue();
				volume[i] = weeklyVolume.get(i).floatValue();
				chighMax = chighMax > (float)close[i] ? chighMax : (float)close[i];
				clowMin = clowMin < (float)close[i] ? clowMin : (float)close[i];
			}
		}
	}
	
}
