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
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Vector;
import android.graphics.DashPathEffect;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import java.text.DecimalFormat;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import java.util.Map;
import java.util.Set;
import android.content.Intent;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.MotionEvent;
import android.widget.Toast;
import java.util.Hashtable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.os.AsyncTask;

public class ChartView extends View {
	/**
	 * Area codes that match the area argument of setAreaMaxMin: -1 sets the top range from prices,
	 * 0 widens that range for top indicators, and 1 and 2 set the second and third areas. The
	 * calls in this class pass the same numbers as literals.
	 */
	private static final int TOP_AREA 					= 0;
	private static final int SECOND_AREA 				= 1;
	private static final int THIRD_AREA 				= 2;
	private static final int TOP_AREA_SCRIP				= -1;
	/**
	 * Candle length in minutes handed to ChartHelper.appCndle when new intraday records are merged
	 * into the cache. GetServerData sets it to 5 or 1 from getTimeFrame, and otherwise it keeps
	 * its last value.
	 */
	private static int period = 0;
		
	/**
	 * calculateIndicators stores each Stochastics parameter minus one here, so settings 14, 3, 3
	 * give 13, 2 and 2. drawLineChart adds the %D value to ind to find the index where the %D line
	 * begins.
	 */
	private static int indForSTOC1 = 0; //For "SlowStoch"
	private static int indForSTOC2 = 0; //For "FullStoch"
	private static int indForPerK = 0; //Used in "Stoch" category
	private static int indForPerK1 = 0; //Used in "Stoch Mom" category
	private static int indForPerK2 = 0; //Used in "FullStoch" category
	private static int indForPerD = 0; //Used in "Stoch" 
	private static int indForPerD1 = 0; //Used in "SlowStoch"
	private static int indForPerD2 = 0; //Used in "FullStoch"
	
	/**
	 * calculateIndicators zeroes these counts and then counts the tokens it accepts; drawIndicator
	 * draws a second series in an area only when the count for that area is 2.
	 */
	private static int countTopInd = 0; // The count of indicators selected from first area
	private static int countSecondInd = 0; // The count of indicators selected from second area
	private static int countThirdInd = 0; // The count of indicators selected from third area
	
	/**
	 * Copied from ChartProperties when a view is built. isSecondIndicator decides whether paint
	 * shrinks the price area to topHeight, and isThirdIndicator decides whether the lower region
	 * is split into two areas.
	 */
	private static boolean isTopIndicator = false;
	private static boolean isSecondIndicator = false;
	private static boolean isThirdIndicator = false;
	
	/**
	 * Per-area switches for buy and sell markers. They are read from preferences only when the
	 * view is built in landscape mode, and drawIndicator combines them with the global
	 * ChartProperties.getBuySell toggle.
	 */
	private static boolean isDispTopBuySell;
	private static boolean isDispSecondBuySell;
	private static boolean isDispThirdBuySell;
	
	/**
	 * Pixel bounds of the lower area being drawn: maxBottom is its top edge (the smaller y) and
	 * minBottom its bottom edge. calcYParams and the notice branches of drawLineChart copy them
	 * from the second- or third-area bounds.
	 */
	private static float maxBottom = 0.0f;
	private static float minBottom = 0.0f;
	
	/**
	 * Ranges are held in the stored integer units; the labels divide by 100 to print them, so a
	 * top maximum of 11000 is shown as 110.
	 */
	private static float topAreaChartMax = 0.0f; // denotes chart maximum value for top area
	private static float topAreaChartMin = 0.0f; // denotes chart minimum value for top area
	private static float secondAreaChartMax = 0.0f; // denotes chart maximum value for second area
	private static float secondAreaChartMin = 0.0f; // denotes chart minimum value for second area
	private static float thirdAreaChartMax = 0.0f; // denotes chart maximum value for third area
	private static float thirdAreaChartMin = 0.0f; // denotes chart minimum value for third area

	/**
	 * Width in pixels of the right-hand label column, measured from the widest rounded maximum
	 * plus a 'W'. setAreaMaxMin resets it for the price range and only grows it for indicator
	 * ranges; the plot ends at chart width minus this value.
	 */
	private static float yAxisSpace; // To get the space between y axis and top area
	
	/**
	 * Legend texts such as 'RSI(14)' or 'EMA( 20 )' built in calculateIndicators; showOHLC later
	 * shortens the Stochastics and open interest ones in place.
	 */
	private static String topIndToType1 = "";
	private static String topIndToType2 = "";
	private static String secondIndToType1 = "";
	private static String secondIndToType2 = "";
	private static String thirdIndToType1 = "";
	private static String thirdIndToType2 = "";
	
	/**
	 * Pixel y bounds of the lower areas, set by calcAreaMaxMin. The max values are top edges and
	 * the min values bottom edges: min2ndArea1 is the bottom when only a second area is shown,
	 * min2ndArea2 the bottom when a third area shares the space, and min2ndArea holds whichever of
	 * the two applies.
	 */
	private static float max2ndArea;
	private static float min2ndArea;
	private static float min2ndArea1;
	private static float min2ndArea2;
	private static float max3rdArea;
	private static float min3rdArea;
	
	/**
	 * %D series of a Stochastics indicator in the second or third area. calculateIndicators clears
	 * both before parsing, so a null value means the %D line and its share of the range are left
	 * out.
	 */
	private static float[] perDFor2ndArea;
	private static float[] perDFor3rdArea;
	
	/**
	 * True when paint lays out lower indicator areas (a second area in landscape mode with data
	 * access). Scale, base lines and label positions all depend on it.
	 */
	private static boolean isBottomArea = false;
	private static int dev = 0;
	
	/**
	 * Index 0 colours the first series or legend entry of an area and index 1 the second.
	 * innerIndColor colours the paired inner lines: the upper band, plus DI, MACD signal and %D
	 * use index 0, and the lower band and minus DI use index 1.
	 */
	private static int[] topIndColor = new int[] {Color.BLUE,Color.rgb(203, 89, 232)};
	private static int[] bottomIndColor = new int[] {Color.BLUE,Color.rgb(203, 89, 232)};
	private static int[] innerIndColor = new int[] {Color.GREEN,Color.RED};

	private static final String myLog = "chartlog";
	private static final String updRes = "updateResolution";
	private static final String chartLog = "chartLog";
	private static final String intraCacheLog = "intracache";
	
	/**
	 * Indicator names chosen in calculateIndicators. The drawing and label code compares them
	 * case-insensitively to decide scaling, warm-up offsets and notice messages.
	 */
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
	
	/**
	 * txtPaint draws labels and legends, and most uses change its size and then restore it. paint
	 * draws series, markers and grid lines. chartPaint draws candle wicks and bodies.
	 */
	private Paint txtPaint, paint;
	private Paint yAxisPaint, chartPaint;
	/**
	 * Shared fill paint for the area under the price line. paint() gives it a vertical gradient
	 * down to currBarY before any line is drawn.
	 */
	private static Paint paintbk;
	/**
	 * The last view canvas passed to onDraw; the OHLC box is drawn on it.
	 */
	private static Canvas boxCanvas;
	/**
	 * Canvas bound to the shared bitmap. Nearly all chart drawing goes here, and onDraw copies the
	 * bitmap to the screen through showBitmap, so canvas1 must be rebuilt whenever bitmap is
	 * replaced.
	 */
	private Canvas canvas1;
	/**
	 * Outputs of calcYParams: the pixel y of the start and end of the current segment. Each call
	 * overwrites both, so callers read them right after the call that computed them.
	 */
	private float y1,y2;
	/**
	 * drawLineChart and paint set this per area: topHeight or the full chart height for the price
	 * area, and two thirds or the full height for the second area.
	 */
	private static float currBarY; //Stores the current y axis value of the bar for which axis values have been shown.
	
	/**
	 * oldCHighMax and oldCLowMin keep the price range of the last main series drawn, for the pivot
	 * and drawNRS lines. chighMax and clowMin are running extremes gathered while records are
	 * parsed.
	 */
	private float oldCLowMin;
	private float clowMin;
	private float oldCHighMax;
	private float chighMax;
	
	/**
	 * Vertical margin of the price area. It is recomputed often: 20% of chart height for text
	 * sizing, then 11% in landscape or 20% in portrait for positions, so its current value depends
	 * on which method ran last.
	 */
	private static float verSpace = ChartProperties.getChartHeight() * 0.2f; // To get space between two areas
	private static float topMargin = 0.0f; //Initial top portion of area
	/**
	 * Horizontal pixels per visible record, set by calcBarWidth. showOHLC divides the touch x by
	 * it to find the record under the finger.
	 */
	private float barWidth;
	/**
	 * Bottom of the price area when lower areas are shown: one third of the chart height with
	 * three areas and two thirds with two, set in initialize.
	 */
	private float topHeight;
	/**
	 * Width of one duration tab, measured from the text '6MWi' in drawLabels. Portrait touch
	 * handling divides x by it to get the tab index, and showBitmap skips its overlay while the
	 * value is still 0.
	 */
	private float durationSpace;
	/**
	 * Records whether pinch or interactive mode left overlay mode on, so updateResolution can
	 * restore it on daily durations when AddonManager.isAvailTA is false.
	 */
	private static boolean isDummyForFreeVer = false;
	/**
	 * Source series for a second-slot EMA or SMA in the second (1) or third (2) area: the base
	 * indicator's values, volume or open interest.
	 */
	private static float [] argForEMASMA1;
    private static float [] argForEMASMA2;
    private Typeface font;
	/**
	 * True while a chart request is in flight; landscape taps on the corner icons are ignored
	 * meanwhile.
	 */
	private static boolean isTimerStart = false;
	int rsCounter = 4;
	/**
	 * Screen y of the close at the cursor. showOHLC stores it, and switching interactive mode off
	 * or changing the duration clears it.
	 */
	float pointerY = 0.0f;
    float closeAtSelectedPoint = 0.0f;
    //For SBD
    private String SBDValues = ""; //Stores all values for SBD in "&" saperated format.
    private String[] SBDData = null;
    private String[] SBDDate = null;
    private static boolean isActiveReset = false;
    /**
     * isReset stays true until a zoom step, pinch or area selection moves the window.
     * changeResolution resets the chart only while it is true, and displayChart reapplies zoom
     * once it is false.
     */
    private static boolean isReset = true;
    /**
     * Start index of the zoomed window, saved at each zoom step so that onChartSwitch and the
     * server response can restore it when the same duration is reloaded.
     */
    private int startCntForZoom = 0;
    
    /**
     * Toggled by showPivotLine; paint draws pivot levels only while it is true.
     */
    private static boolean pivoteLine = false;
    /**
     * Number of bars between startCnt and the first point of the series being drawn. Callers set
     * it before each drawLineChart so that warm-up entries with no values are skipped. It also
     * serves as a scratch variable in calculateIndicators and is set to 1 at the end of
     * drawIndicator.
     */
    int ind = 0;

	/**
	 * Series of the first and second indicator in the top area, indexed like close.
	 */
	private float[] currTop1Ind;
	private float[] currTop2Ind;
	
	private float[] currSecond1Ind;
	private float[] currSecond2Ind;
	
	private float[] currThird1Ind;
	private float[] currThird2Ind;
	
	/**
	 * Bollinger lower and upper bands for the first (1) and second (2) top indicator;
	 * drawLineChart picks a pair from the name BBANDS1 or BBANDS2.
	 */
	float[] lbArr1;
	float[] lbArr2;
	float[] ubArr1;
	float[] ubArr2;
	float[] macdSignalArrayFor2ndArea;
	float[] macdSignalArrayFor3rdArea;
	/**
	 * plusDI and minDI hold the DI lines being drawn. drawIndicator moves the per-area arrays into
	 * them and then clears the per-area fields.
	 */
	float[] minDI;
	float[] minDIFor2ndArea;
	float[] minDIFor3rdArea;
	float[] plusDI;
	float[] plusDIFor2ndArea;
	float[] plusDIFor3rdArea;
	
	/**
	 * Period of each indicator, used as the warm-up offset that decides where its line starts. For
	 * Stochastics it is the sum of the first two parameters minus two.
	 */
	private int top1IndIndex = 0;
	private int top2IndIndex = 0;
	
	private int second1IndIndex = 0;
	private int second2IndIndex = 0;
	
	private int third1IndIndex = 0;
	private int third2IndIndex = 0;
	
	/**
	 * Overlay view that shows the OHLC box in landscape mode. It is recreated when the duration
	 * changes or interactive mode is switched off, and it may be null in portrait.
	 */
	private ShowOHLCBox OHLCBoxView = null;
	
	/**
	 * A single off-screen bitmap shared by every ChartView, since the field is static. initialize,
	 * setBitmap and showBitmap recreate it when it is missing, recycled or the wrong size.
	 */
	private static Bitmap bitmap = null;
	private static Vector bitmapVector = new Vector();
	private static int bitmapArrayPos;
	/**
	 * Holds one string entry per cached position. setBitmap appends an entry for a new position,
	 * and initializeBitmap clears the list and sets it to null.
	 */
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
		
	/**
	 * X positions of axis ticks collected by showXAxisLables. drawGridAtBottom draws dashed lines
	 * at them in the lower areas and then clears the vector; without lower areas it is cleared
	 * right away.
	 */
	private Vector<Float> gridMarkerX = new Vector<Float>();
	/**
	 * Set when a chart request has finished; onDraw then stops repainting the bitmap on later
	 * frames until enableBitmap clears it.
	 */
	private static boolean isChartLoaded = false;
	private static boolean isCrosshairRemove = false;
	private static boolean isUnavailChartData = false;
	/**
	 * Index into duration: 0 '1D', 1 '3D', 2 '1M', 3 '6M', 4 '1Y'. changeResolution takes the
	 * intraday path for values below 2 and the daily path for 2 and above.
	 */
	private static int chartItem = 1;
	/**
	 * Duration before the last switch; a saved zoom is restored only while chartItem still equals
	 * it.
	 */
	private static int oldChartItem = 1;
	
	private static final LinearGradient rGradient = new LinearGradient (30,0,50,0, new int[] { Color.RED, Color.WHITE, 0x00FF0000 }, null, Shader.TileMode.MIRROR);
	private static Bitmap infoBitmap, intBitmap, helpBitmap;
	private static HashMap chartCache = new HashMap();
	/**
	 * When false, a server response redraws through showChart, which reloads the stored copy,
	 * instead of displayChart.
	 */
	private static boolean showChart = true;
	/**
	 * Tab labels in drawing order; the tab index equals chartItem.
	 */
	private static final String[] duration = {"1D", "3D", "1M", "6M", "1Y"};
	/**
	 * True while chart data is being fetched or prepared. Meanwhile the view shows 'Getting
	 * chart...' and calculateIndicators skips MACD.
	 */
	private static boolean isGettingChart = false;
	/**
	 * Gates the x-axis labels. showXAxisLables clears it after drawing, and displayChart,
	 * drawCandleChart and others set it again.
	 */
	private static boolean isPaint = false;
	/**
	 * Tell drawLineChart and calcYParams which area the current series belongs to. Callers set
	 * exactly one of them before drawing and clear it afterwards.
	 */
	public static boolean isDrawnAtTop = false;
	public static boolean isDrawnAtSecond = false;
	public static boolean isDrawnAtThird = false;
	
	/**
	 * Last-record text sent with an incremental chart request. updateData sets it, and
	 * GetServerData treats an empty value as a full load.
	 */
	private String ld = "";
	/**
	 * 2 when only the price area is shown, which leaves verSpace free above and below the plot; 1
	 * when lower areas follow and the price area runs down to topHeight.
	 */
	private int scale = 2;
	/**
	 * Scrip name shown in the landscape overlay, set through setCScrip.
	 */
	private String cScrip = "";
	/**
	 * These start as one-element arrays so length checks work before any data arrives. A dates
	 * array holding a single empty string means no data, which paint tests with dates.length > 1
	 * || !dates[0].equals("").
	 */
	private float[] close = {0.0f};
	private float[] open = {0.0f};
	private float[] high = {0.0f};
	private float[] low = {0.0f};
	private float[] volume = {0.0f};
	private float[] oi = {0.0f};
	private String[] dates = {""};
	/**
	 * Raw record string: records are separated by '#' and fields by ':'. The part from the last
	 * ',' on (expiry and SBD text) is cut off before parsing.
	 */
	private String data = "";
	private boolean isDrawLine = false;
	/**
	 * zoomRange counts full zoomIn steps. isMaxZoom2 and isMaxZoom1 mark the one-off half step and
	 * five-bar step taken once full steps no longer fit.
	 */
	private int zoomRange = 0;
	private int zoomIncrement = 0;
	private boolean isMaxZoom1 = false;
	private boolean isMaxZoom2 = false;
	/**
	 * Visible window: startCnt is the first index and endCnt the last, with 0 meaning up to the
	 * last record. originalStartCnt is the start chosen for the duration before any zoom, and
	 * zoomOut uses it as the floor for its full and half steps.
	 */
	private int startCnt = 0;
	private int originalStartCnt = 0;
	private int endCnt = 0;
	private float touchX = 0.0f;
	/**
	 * Set by changeResolution and updateResolution, and cleared by showBitmap once landscape data
	 * is on screen.
	 */
	private boolean isUnlocked = true;
	/**
	 * Set only while drawIndicator draws a volume or open interest area; calcYParams and
	 * drawLineChart then draw bars or a notice instead of a line.
	 */
	private boolean isDrawVolume = false;
	private boolean isDrawOI = false;
	/**
	 * Reference to the outer view for the inner AsyncTask, which passes it to Section2View's view
	 * through setChart.
	 */
	private ChartView self = this;

	/**
	 * Copies the indicator switches and picks the chart-type icon, which sets infoBitmap for the
	 * layout code. It then loads the toolbar icons into static fields and calls initialize last to
	 * size the bitmap and build the paints.
	 */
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
		// In portrait the first onDraw must paint the chart, so the view is marked loaded; in
		// landscape the buy and sell switches are read instead.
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
		
		// pivotDrawable is reused as a scratch holder for the next three icons, so after this
		// block it refers to the square zoom drawable, not the pivot one.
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
        
        // The OHLC box needs the landscape activity's context; when it is missing, the box is
        // created later in paint or when interactive mode starts.
        if(UserInfo.isLandscapeMode() && LandscapeChartActivity.getCtx() != null)
        	OHLCBoxView = new ShowOHLCBox(LandscapeChartActivity.getCtx());
        	
        // initialize must run last because it creates txtPaint, paint and canvas1, which every
        // drawing method uses.
        initialize();
	}
	
	/**
	 * Regroups the intraday arrays into 15-minute candles in place. Records are walked in order,
	 * and each record's high, low and volume are folded into running values. When the next record
	 * falls on another date or in another 15-minute slot, a candle is closed with the open of its
	 * first record and the close and date of its last.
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
		
		// Each date is expected as 'day hour,minute'; the text after the space is split on ',' to
		// get the hour and the minute.
		limit = dates.length;
		if(dates.length >=2) 
		{
			calcVolume = 0;
			calcHigh = 0;
			// Starting calcHigh at 0 relies on prices being positive; calcLow starts from the
			// first record's low so it can only go down.
			calcLow = low[0];

			for(int i = 0; i < (limit-1) ; i++)
			{
				calcHigh = Math.max(high[i], calcHigh);
				calcLow = Math.min(low[i], calcLow);
				calcVolume += volume[i];
			      
				String date1 = dates[i+1];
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
				  
				// A date change closes the candle outright; within one day, hasTimeSlotChanged
				// decides.
				if(!pDate.equalsIgnoreCase(cDate))
					isChng = true;
				else 
					isChng = hasTimeSlotChanged(hour0, minute0, hour1, minute1);
				  
				// cnt counts the records folded into the open candle, so open[i-cnt+1] is its
				// first record. Example: records 0 to 2 in one slot, with a change after 2, give
				// cnt 3 and open[0].
				cnt++;
				if(isChng) //If there is change in date or time period, calculate weekly candle 
				{
					weeklyDates.addElement(dates[i]);
					weeklyOpen.addElement(open[i-cnt+1]);
					weeklyClose.addElement(close[i]);
					weeklyHigh.addElement(calcHigh);
					weeklyLow.addElement(calcLow);
					weeklyVolume.addElement(calcVolume);
					calcVolume = 0;
					calcHigh = 0;
					// The next candle starts with record i+1, so that record's low seeds calcLow.
					calcLow = low[i+1];
					cnt = 0;
				}
			}
		    
			// The records after the last boundary form the final candle, and limit-cnt-1 is the
			// index of its first record. Example: 10 records with the last boundary after index 6
			// leave cnt 2, so the open comes from open[7], and record 9 is folded in here.
			weeklyDates.addElement(dates[limit-1]);
			weeklyOpen.addElement(open[(limit-cnt-1)]);
			weeklyClose.addElement(close[limit-1]);
			weeklyHigh.addElement(Math.max(calcHigh, high[limit-1]));
			weeklyLow.addElement(Math.min(calcLow, low[limit-1]));
			weeklyVolume.addElement(volume[limit-1] + calcVolume);
		    
			dates = new String[weeklyDates.size()];
			open = new float[weeklyOpen.size()];
			close = new float[weeklyOpen.size()];
			high = new float[weeklyOpen.size()];
			low = new float[weeklyOpen.size()];
			volume = new float[weeklyOpen.size()];
		    
			chighMax = 0; 
			clowMin =  Integer.MAX_VALUE;
		    
			for(int i=0; i<weeklyDates.size();i++)
			{
				dates[i] = weeklyDates.get(i);
				open[i] = weeklyOpen.get(i).floatValue();
				close[i] = weeklyClose.get(i).floatValue();
				high[i] = weeklyHigh.get(i).floatValue();
				low[i] = weeklyLow.get(i).floatValue();
				volume[i] = weeklyVolume.get(i).floatValue();
				chighMax = chighMax > close[i] ? chighMax : close[i];
				clowMin = clowMin < close[i] ? clowMin : close[i];
			}
		}
	}
	
	/**
	 * Derives the pixel bounds of the lower areas from topHeight, the text size and the info icon
	 * height. Example: height 480, topHeight 160, text size 20 and a 40-pixel icon give max2ndArea
	 * 190, min3rdArea 438, a middle of 314, min2ndArea2 299 and max3rdArea 329, which leaves a
	 * 30-pixel gap between the two areas. infoBitmap must already be set.
	 */
	private void calcAreaMaxMin() 
	{
		max2ndArea = topHeight + (txtPaint.getTextSize() * 3)/2;
		min2ndArea1 = min3rdArea = ChartProperties.getChartHeight() - infoBitmap.getHeight() - 2;
		min2ndArea2 = ((max2ndArea + min3rdArea)/2) - (txtPaint.getTextSize() * 3)/4;
		max3rdArea = ((max2ndArea + min3rdArea)/2) + (txtPaint.getTextSize() * 3)/4;
		// Drawing code reads min2ndArea, which follows isThirdIndicator, so this method has to run
		// again whenever that switch changes.
		min2ndArea = isThirdIndicator ? min2ndArea2:min2ndArea1;
    }
				
	/**
	 * Regroups daily arrays into weekly candles in place, following the same folding scheme as
	 * calc15MinCandles. High, low and volume accumulate, and a candle closes on the last record of
	 * each week, taking that record's date and close.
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
		    // The last date may carry a time part; it is cut at the space so that it parses as
		    // year-month-day like the others.
		    dates[limit-1] = dates[limit-1].contains(" ") ? dates[limit-1].substring(0, dates[limit-1].indexOf(" ")) : dates[limit-1];
		      
		    calcVolume = 0;
		    calcHigh = 0;
		    calcLow = low[0];
		      
		    for(int i = 0; i < (limit-1) ;i++) {
		    	String temp[] = dates[i].split("-");	//temp[0] Year ; temp[1] Month ; temp[2] Date 
		    	String temp1[] = dates[i+1].split("-");
		    	
		    		// GregorianCalendar months are zero-based, hence the -1; DAY_OF_WEEK runs from
		    		// Sunday (1) to Saturday (7).
		    		Calendar calendar = new GregorianCalendar(Integer.parseInt(temp[0]),Integer.parseInt(temp[1])-1,Integer.parseInt(temp[2]));
		    		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		    	
		    	Calendar nextCalendar = new GregorianCalendar(Integer.parseInt(temp1[0]),Integer.parseInt(temp1[1])-1,Integer.parseInt(temp1[2]));
		    		int nextdayOfWeek = nextCalendar.get(Calendar.DAY_OF_WEEK);
		    		
		    	calcHigh = Math.max(high[i], calcHigh);
		    	calcLow = Math.min(low[i], calcLow);
		    	calcVolume += volume[i];
		        
		    	// Example: a Friday (6) followed three days later by a Monday (2) closes the week
		    	// because the weekday number drops. A gap of 7 or more days, from
		    	// ChartHelper.calcDateDiff, closes it even when the weekday number rises.
		    	int diff = ChartHelper.calcDateDiff(Integer.parseInt(temp[0]),Integer.parseInt(temp[1]),Integer.parseInt(temp[2]),Integer.parseInt(temp1[0]),Integer.parseInt(temp1[1]), Integer.parseInt(temp1[2]));
		    	cnt++;
		    		// A week closes when the weekday wraps around or a week or more has passed
		    		if(diff<7 && dayOfWeek>nextdayOfWeek || diff >=7) {
		    			weeklyDates.addElement(dates[i]);
		    			weeklyOpen.addElement(open[i-cnt+1]);
		    			weeklyClose.addElement(close[i]);
		    			weeklyHigh.addElement(calcHigh);
		    			weeklyLow.addElement(calcLow);
		    			weeklyVolume.addElement(calcVolume);
		    			calcVolume = 0;
		    			calcHigh = 0;
		    			calcLow = low[i+1];
		    			cnt=0;
		    		}
		    }
		      weeklyDates.addElement(dates[limit-1]);
		    weeklyOpen.addElement(open[(limit-cnt-1)]);
		    weeklyClose.addElement(close[limit-1]);
		    weeklyHigh.addElement(Math.max(calcHigh, high[limit-1]));
		    weeklyLow.addElement(Math.min(calcLow, low[limit-1]));
		    weeklyVolume.addElement(volume[limit-1] + calcVolume);
		      
		    dates = new String[weeklyDates.size()];
			open = new float[weeklyOpen.size()];
			close = new float[weeklyOpen.size()];
			high = new float[weeklyOpen.size()];
			low = new float[weeklyOpen.size()];
			volume = new float[weeklyOpen.size()];
		      
			chighMax = 0; 
			clowMin =  Integer.MAX_VALUE;
		      
			for(int i=0; i<weeklyDates.size();i++) {
				dates[i] = weeklyDates.get(i);
				open[i] = weeklyOpen.get(i).floatValue();
				close[i] = weeklyClose.get(i).floatValue();
				high[i] = weeklyHigh.get(i).floatValue();
				low[i] = weeklyLow.get(i).floatValue();
				volume[i] = weeklyVolume.get(i).floatValue();
				chighMax = chighMax > close[i] ? chighMax : close[i];
				clowMin = clowMin < close[i] ? clowMin : close[i];
			}
		}
	}

	/**
	 * Maps mainArr[i] and the next value to pixel y in the current area and stores them in y1 and
	 * y2. Returns 2 when the segment should be drawn. Returns 1 when a value gives NaN and the
	 * point must be skipped; x still advances unless the point is the last one. Returns 0 when a
	 * notice was drawn, and the caller should then stop its loop.
	 */
	private int calcYParams(int i, int len, float[] mainArr, float areaMax, float areaMin, float currBarYtemp, Canvas canvas) {
		// The bottom bounds are chosen from the area flags; when neither lower flag is set they
		// keep their earlier values.
		if (isDrawnAtThird) {
			ChartView.maxBottom = ChartView.max3rdArea;
			ChartView.minBottom = ChartView.min3rdArea;
		} else if (ChartView.isDrawnAtSecond) {
			ChartView.maxBottom = ChartView.max2ndArea;
			ChartView.minBottom = ChartView.min2ndArea;
		}

		// For top area
		if (ChartView.isDrawnAtTop) {
			// Top area: the value range maps onto currBarY - verSpace*scale pixels, offset by
			// verSpace. Example: range 10000 to 11000, currBarY 400, verSpace 80 and scale 2 give
			// 240 pixels, so 10500 lands at 120 + 80 = 200.
			this.y1 = (areaMax - mainArr[i]) * (ChartView.currBarY - (ChartView.verSpace * this.scale)) / (areaMax - areaMin);
			this.y1 += ChartView.verSpace;

			// y2 uses the next value, so each segment joins point i to point i+1; at the last
			// index both ends use the same value.
			this.y2 = (areaMax - ((i < (len - 1)) ? mainArr[i + 1] : mainArr[i]))
					* (ChartView.currBarY - (ChartView.verSpace * this.scale)) / (areaMax - areaMin);
			this.y2 += ChartView.verSpace;

			// Points are clamped between verSpace and the area's base line, so indicator values
			// outside the price range are drawn flat along the edge instead of over the labels.
			this.y1 = this.y1 > (ChartView.currBarY - currBarYtemp) ? (ChartView.currBarY - currBarYtemp) : this.y1;
			this.y2 = this.y2 > (ChartView.currBarY - currBarYtemp) ? (ChartView.currBarY - currBarYtemp) : this.y2;
			this.y1 = this.y1 < ChartView.verSpace ? ChartView.verSpace : this.y1;
			this.y2 = this.y2 < ChartView.verSpace ? ChartView.verSpace : this.y2;

			// NaN comes from 0/0, for example when areaMax equals areaMin and the value equals
			// both. The point is skipped, but x still moves on so the later points stay aligned
			// with their bars.
			if (Float.isNaN(this.y1) || Float.isNaN(this.y2)) {
				float temp = ChartProperties.getCurrBarX();
				temp += this.barWidth;
				if (i != (len - 1)) {
					ChartProperties.setCurrBarX(temp);
				}
				return 1;
			}

		} else {// For bottom area
			if (!Investar.isTablet()) {
				this.paint.setStrokeWidth(1.5f);
			}
			// Lower areas map the range linearly onto maxBottom..minBottom and clamp only at the
			// bottom edge.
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

			// Volume is drawn as bars from the value down to the bottom edge, coloured by whether
			// the record closed below its open. Bars wider than 2.5 pixels also get a black
			// outline.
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

				if (this.barWidth > 2.5) {
					canvas.drawRect(ChartProperties.getCurrBarX(), this.y1, ChartProperties.getCurrBarX() + this.barWidth, ChartView.minBottom, this.paint);
				}
				this.paint.setStyle(Paint.Style.FILL);
				this.paint.setStrokeWidth(2.0f);

			} else if (ChartView.this.isDrawVolume) {
				this.txtPaint.setColor(Color.RED);
				this.txtPaint.setTextAlign(Paint.Align.CENTER);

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

	/**
	 * Finishes a data load. It marks the bitmap for repaint and stops the progress bar, and in
	 * landscape it reapplies the zoom window and cursor through ChartHelper before invalidate
	 * triggers onDraw.
	 */
	private void displayChart() {
		enableBitmap();
		isPaint = true;
		Investar.stopCVPBar();
		isTimerStart = false;

		if (UserInfo.isLandscapeMode()) {
			// Zoom is reapplied only when the window has moved from its default: the chart is not
			// reset, an area or pinch zoom is active, or endCnt is explicit.
			if ((!isReset || ChartProperties.getIsAZoom() || ChartProperties.getIsZoom() || ChartProperties.isPinch() || ChartProperties.isPinchO() || (this.endCnt > 0))) {
				if (!UserInfo.getIsIntradayChart() || AddonManager.isAvailTA()) {
					// When endCnt is 0, adjustZoom receives the last index (length - 1) and
					// adjustCursor below receives the length.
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

	/**
	 * When isDrawLine is set, draws the price area's base line, the y-axis line and three price
	 * labels in whole units: minimum, middle and maximum. Example: a range of 10000 to 11000
	 * prints 100 at the base, 105 in the middle and 110 at the top.
	 */
	private void drawAxisLines(Canvas canvas) {
		if (this.isDrawLine) {

			// The first verSpace (20% of the height) only sizes the landscape text; the second
			// (11% in landscape) positions the lines.
			ChartView.verSpace = (ChartProperties.getChartHeight() * 0.2f);
			float oldSize = this.txtPaint.getTextSize();
			if (UserInfo.isLandscapeMode()) {
				this.txtPaint.setTextSize(ChartView.verSpace / 4);
				this.paint.setColor(0xFF747170);
			} else {
				this.paint.setColor(Color.GRAY);
			}

			int cHeight = ChartProperties.getChartHeight();
			ChartView.verSpace = UserInfo.isLandscapeMode() ? (cHeight * 0.11f) : (cHeight * 0.2f);

			float temp;
			// Without lower areas the base line sits verSpace above currBarY, which matches the
			// scale-2 mapping in calcYParams; with lower areas it sits on topHeight.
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
			canvas.drawText("" + (Math.round(Math.floor(ChartView.topAreaChartMin / 100))), (ChartProperties.getChartWidth() - 2), 0
					+ (ChartView.currBarY - temp), this.txtPaint);

			Rect r1 = new Rect();
			String txt = "W";
			this.txtPaint.getTextBounds(txt, 0, txt.length(), r1);
			// The middle label is skipped when the rounded range spans one whole unit or less; for
			// example, 10000 to 10100 gives 101 - 100 = 1.
			if ((Math.ceil(ChartView.topAreaChartMax / 100) - Math.floor(ChartView.topAreaChartMin / 100)) > 1) {
				canvas.drawText("" + (Math.round((ChartView.topAreaChartMin + ChartView.topAreaChartMax) / 200)), (ChartProperties.getChartWidth() - 2),
						0 + ((ChartView.currBarY - temp) + ChartView.verSpace) / 2, this.txtPaint);
			}

			canvas.drawText("" + (Math.round(Math.ceil(ChartView.topAreaChartMax / 100))),
					(ChartProperties.getChartWidth() - 2), 0 + ChartView.verSpace + (r1.height() / 2), this.txtPaint);

			// With lower areas, calcAreaMaxMin refreshes their bounds, and their axis and base
			// lines are drawn as well.
			if (ChartView.isSecondIndicator && ChartView.isBottomArea) {
				calcAreaMaxMin();
				this.paint.setColor(0xFF747170);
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

	/**
	 * Draws fixed reference levels across a lower area, printing each value near the left edge
	 * between two line pieces. Levels outside the rounded range are skipped. Example: range 0 to
	 * 100 with edges at 200 and 400 puts level 30 at y = 70 * 200 / 100 + 200 = 340.
	 */
	private void drawBottomHZLine(Canvas canvas, int[] val, float bottomYMax, float bottomYMin, int color, String indName) {
		this.paint.setColor(color);
		float strk;
		if (Investar.isTablet()) {
			strk = 2f;
		} else {
			strk = 1f;
		}
		this.paint.setStrokeWidth(strk);
		// The ADX area range is held scaled by 100, so it is divided back here to compare with
		// plain levels such as 20 and 40.
		if (indName.equalsIgnoreCase("ADX")) {
			bottomYMax /= 100;
			bottomYMin /= 100;
		}

		for (int i = 0; i < val.length; i++) {

			if (val[i] >= Math.round(bottomYMin) && val[i] <= Math.round(bottomYMax)) {
				this.y1 = (bottomYMax - val[i]) * (ChartView.minBottom - ChartView.maxBottom) / (bottomYMax - bottomYMin);
				this.y1 += ChartView.maxBottom;
				this.y1 = (this.y1 > ChartView.minBottom) ? ChartView.minBottom : this.y1;
				// The right piece starts after the printed value (x 24 plus its width plus a gap)
				// and ends at the y-axis; the left stub runs from x 2 to 19.
				canvas.drawLine(this.paint.measureText("" + val[i]) + 29, this.y1, ChartProperties.getChartWidth() - ChartView.yAxisSpace, this.y1,
						this.paint);
				this.paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText("" + val[i], 24, this.y1 + 4, this.paint);
				canvas.drawLine(2, this.y1, 19, this.y1, this.paint);

			}
		}
	}

	/**
	 * Draws the dashed grid of the lower areas: vertical lines at the tick positions collected by
	 * showXAxisLables, then horizontal lines at the area edges and, when there is only one lower
	 * area, at its middle.
	 */
	private void drawGridAtBottom(Canvas canvas, float xVal) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStrokeWidth(0.0f);
		p.setColor(0xA0302226);
		PathEffect effects = new DashPathEffect(new float[] { 8, 4 }, 0);
		p.setPathEffect(effects);

		calcAreaMaxMin();
		for (int i = 0; i < this.gridMarkerX.size(); i++) {

			canvas.drawLine(this.gridMarkerX.get(i), ChartView.max2ndArea, this.gridMarkerX.get(i), ChartView.min2ndArea, p);
			if (ChartView.isThirdIndicator) {
				canvas.drawLine(this.gridMarkerX.get(i), ChartView.max3rdArea, this.gridMarkerX.get(i), ChartView.min3rdArea, p);
			}
		}
		// The markers are cleared after use so that the next paint's ticks do not pile onto these.
		this.gridMarkerX.removeAllElements();

		float[] yPos = { ChartView.max2ndArea, (ChartView.max2ndArea + ChartView.min2ndArea1) / 2, ChartView.min2ndArea1 };

		if (ChartView.isThirdIndicator) {
			yPos = new float[] { ChartView.max2ndArea, ChartView.min2ndArea2, ChartView.max3rdArea, ChartView.min3rdArea };
		}

		for (float yP : yPos) {
			canvas.drawLine(2, yP, xVal + 1, yP, p);
		}
	}
	
	/**
	 * Draws the selected indicators onto canvas1, then their range labels and legends. For each
	 * series it sets the area flag, the ind warm-up offset, the colour and any buy/sell signals in
	 * ChartHelper, and then calls drawLineChart, which reads those signals. It expects currBarY,
	 * topHeight and the area ranges that paint and calculateIndicators set beforehand.
	 */
	private void drawIndicator()
	{
		// Save existing text size...
		float oldSize = txtPaint.getTextSize();
		
		// Draw indicator on top area
		if (countTopInd > 0)
		{
			isDrawnAtTop = true;
			isDrawnAtSecond = false;
			isDrawnAtThird = false;
			
			// A Bollinger indicator is drawn only when both of its bands exist; the other top
			// indicators need only their series.
			if (currTop1Ind != null) {
				if ((currTop1Name.equalsIgnoreCase("BBANDS")
						&& ubArr1 != null && lbArr1 != null)
						|| !currTop1Name.equalsIgnoreCase("BBANDS"))
				{
					// Top Indicator 1
					if (currTop1Name.equalsIgnoreCase("BBANDS")
							&& ChartProperties.getBuySell() && isDispTopBuySell) {
						// Band signals are computed before drawing because drawLineChart reads
						// ChartHelper's buy and sell arrays while it plots.
						ChartHelper.calcBBandBuySellSignal(top1IndIndex - 1,
								close, lbArr1, ubArr1);
					}
			
					if (currTop1Name.equalsIgnoreCase("BBANDS")
							|| currTop1Name.equalsIgnoreCase("SMA")) {
						// endCnt is pulled back when it equals the series length, so it stays a
						// valid last index.
						int tcnt = 0;
						if (currTop1Ind != null) {
							if (endCnt == currTop1Ind.length)
								endCnt--;
							tcnt = (endCnt > 0 ? endCnt : currTop1Ind.length - 1);
						}
						
						// ind starts at the period and becomes the number of bars to skip inside
						// the window. Example with period 20: startCnt 0 gives 19, startCnt 30
						// (past the warm-up) gives 0, and startCnt 5 gives 20 - 5 - 1 = 14.
						ind = top1IndIndex;
							
						if (startCnt == 0)
							ind--;
						else if (startCnt >= ind)
							ind = 0;
						else if (tcnt > 0 && startCnt < ind)
							ind = ind - startCnt - 1;
					} else if (currTop1Name.equalsIgnoreCase("EMA"))
						ind = 0;
							
					// An EMA gets ind 0, so it is drawn from the window start. The first top
					// indicator takes bottomIndColor[0], which holds the same value as
					// topIndColor[0].
					paint.setColor(bottomIndColor[0]);
					if (currTop1Name.equalsIgnoreCase("BBANDS"))
						drawLineChart(canvas1, currTop1Ind, topAreaChartMax,
								topAreaChartMin, "BBANDS1", true);
					else
						drawLineChart(canvas1, currTop1Ind, topAreaChartMax,
								topAreaChartMin, currTop1Name, true);
				}
			}
			
			if (countTopInd == 2 && currTop2Ind != null)
			{
				if ((currTop2Name.equalsIgnoreCase("BBANDS") && ubArr2 != null && lbArr2 != null)
						|| !currTop2Name.equalsIgnoreCase("BBANDS")) {
					// When both top indicators are moving averages, their crossover signals come
					// from setTopEMASMABuySell; otherwise a Bollinger second indicator computes
					// band signals.
					if ((currTop1Name.equalsIgnoreCase("EMA") || currTop1Name
							.equalsIgnoreCase("SMA"))
							&& (currTop2Name.equalsIgnoreCase("EMA") || currTop2Name
									.equalsIgnoreCase("SMA"))) {
						if (ChartProperties.getBuySell() && isDispTopBuySell) {
							setTopEMASMABuySell();
						}
					} else {
						if (currTop2Name.equalsIgnoreCase("BBANDS")
								&& ChartProperties.getBuySell() && isDispTopBuySell) {
							ChartHelper.calcBBandBuySellSignal(top2IndIndex - 1,
									close, lbArr2, ubArr2);
						}
					}

					if (currTop2Name.equalsIgnoreCase("BBANDS")
							|| currTop2Name.equalsIgnoreCase("SMA")) {
						int tcnt = 0;
						if (currTop2Ind != null) {
							if (endCnt == currTop2Ind.length)
								endCnt--;
							tcnt = (endCnt > 0 ? endCnt : currTop2Ind.length - 1);
						}
							
						ind = top2IndIndex;
												
						if (startCnt == 0)
							ind--;
						else if (startCnt >= ind)
							ind = 0;
						else if (tcnt > 0 && startCnt < ind)
							ind = ind - startCnt - 1;
					} else if (currTop2Name.equalsIgnoreCase("EMA"))
						ind = 0;
					
					paint.setColor(topIndColor[1]);
					if (currTop2Name.equalsIgnoreCase("BBANDS"))
						drawLineChart(canvas1, currTop2Ind, topAreaChartMax,
								topAreaChartMin, "BBANDS2", true);
					else
						drawLineChart(canvas1, currTop2Ind, topAreaChartMax,
								topAreaChartMin, currTop2Name, true);
					}
				}

			isDrawnAtTop = false;
		}
			
		// Lower areas are drawn only when paint has set isBottomArea, and the third area is nested
		// here, so it also needs a second area.
		if (countSecondInd > 0 && isBottomArea)
		{
			isDrawnAtTop = false;
			isDrawnAtSecond = true;
			isDrawnAtThird = false;
			
			// startCnt is saved in temp and put back after each lower-area draw.
			int temp = startCnt;
			ind = second1IndIndex;
			
			// Volume and open interest start at the window start and set the flag that makes
			// calcYParams draw bars or the notice. For Stochastics, RSI and ADX, ind skips
			// whatever is left of the warm-up: period 14 with startCnt 4 gives 10, and with
			// startCnt 20 it gives 0.
			if (currSecond1Name.equalsIgnoreCase("VOLUME")
					|| currSecond1Name.equalsIgnoreCase("OPEN INTEREST")) {
				ind = 0;
				
				if (currSecond1Name.equalsIgnoreCase("VOLUME"))
					isDrawVolume = true;
				else
					isDrawOI = true;
			} else if (currSecond1Name.equalsIgnoreCase("STOCHASTICS")
					|| currSecond1Name.equalsIgnoreCase("RSI")
					|| currSecond1Name.equalsIgnoreCase("ADX"))
				ind = (startCnt >= second1IndIndex ? 0 : ind - startCnt);
 
			// Stochastics uses %K as the main line and %D as the inner line; indForPerD and
			// indForPerK are switched to this area's values before drawing.
			if (currSecond1Name.equalsIgnoreCase("STOCHASTICS")) {
				if (currSecond1Ind != null && perDFor2ndArea != null) {
					indForPerD = indForPerD1;
					indForPerK = indForPerK1;

					if (ChartProperties.getBuySell() && isDispSecondBuySell) {
						ChartHelper.setPerK(currSecond1Ind);
						ChartHelper.setPerD(perDFor2ndArea);
						ChartHelper.calcBottomBuySellSignal(startCnt);
					}
				}
			} else if (currSecond1Name.equalsIgnoreCase("RSI")) {
				if (currSecond1Ind != null && ChartProperties.getBuySell() && isDispSecondBuySell)
					ChartHelper.calcRSIBuySellSignal(second1IndIndex, currSecond1Ind);
			} else if (currSecond1Name.equalsIgnoreCase("ADX")) {
				// ADX hands its DI lines to plusDI and minDI and clears the per-area fields, so
				// later draws reuse plusDI and minDI until calculateIndicators fills the fields
				// again. The signal index is startCnt + 2*period - 2, which is 26 bars in for
				// period 14.
				if (plusDIFor2ndArea != null && minDIFor2ndArea != null) {
					plusDI = plusDIFor2ndArea;
					minDI = minDIFor2ndArea;

					ChartHelper.setPerK(plusDIFor2ndArea);
					ChartHelper.setPerD(minDIFor2ndArea);

					if (ChartProperties.getBuySell() && isDispSecondBuySell)
						ChartHelper.calcADXBuySellSignal(((startCnt + (second1IndIndex * 2)) - 2));

					plusDIFor2ndArea = null;
					minDIFor2ndArea = null;
				}
			}
			else if(currSecond1Name.equalsIgnoreCase("MACD"))
			{
				// MACD is drawn from the window start; drawLineChart takes its signal line from
				// macdSignalArrayFor2ndArea.
				ind = 0;
				if(currSecond1Ind != null && macdSignalArrayFor2ndArea != null)
				{
					if (ChartProperties.getBuySell() && isDispSecondBuySell)
					{
						ChartHelper.setPerK(currSecond1Ind);
						ChartHelper.setPerD(macdSignalArrayFor2ndArea);
						ChartHelper.calcBottomBuySellSignal(startCnt);
					}
				}
			}
			
			paint.setColor(bottomIndColor[0]);
			drawLineChart(canvas1, currSecond1Ind, secondAreaChartMax, secondAreaChartMin, currSecond1Name,	true);
							
			isDrawVolume = false;
			isDrawOI = false;
							
			startCnt = temp;
				
			// A second series in the area, an EMA or SMA of the first, skips its own warm-up; for
			// an EMA second2IndIndex is 0, so ind ends up 0.
			if (countSecondInd == 2)
			{
				ind = second2IndIndex;
				
				if (currSecond2Name.equalsIgnoreCase("EMA")
						|| currSecond2Name.equalsIgnoreCase("SMA"))
					ind = (startCnt >= second2IndIndex ? 0 : ind - startCnt);
				
				paint.setColor(bottomIndColor[1]);
				drawLineChart(canvas1, currSecond2Ind, secondAreaChartMax, secondAreaChartMin, currSecond2Name, true);
				
				startCnt = temp;
			}
			
			isDrawnAtSecond = false;
			
			// The third area follows the same steps as the second, using the third-area fields,
			// flags and signal settings.
			if (countThirdInd > 0)
			{
				isDrawnAtTop = false;
				isDrawnAtSecond = false;
				isDrawnAtThird = true;
				
				temp = startCnt;
				
				ind = third1IndIndex;
			
				if (currThird1Name.equalsIgnoreCase("VOLUME")
						|| currThird1Name.equalsIgnoreCase("OPEN INTEREST")) {
					ind = 0;
					if (currThird1Name.equalsIgnoreCase("VOLUME"))
						isDrawVolume = true;
					else
						isDrawOI = true;
				} else if (currThird1Name.equalsIgnoreCase("STOCHASTICS")
						|| currThird1Name.equalsIgnoreCase("RSI")
						|| currThird1Name.equalsIgnoreCase("ADX"))
					ind = (startCnt >= third1IndIndex ? 0 : ind - startCnt);

				if (currThird1Name.equalsIgnoreCase("STOCHASTICS")) {
					if (currThird1Ind != null && perDFor3rdArea != null) {
						indForPerD = indForPerD2;
						indForPerK = indForPerK2;

						if (ChartProperties.getBuySell() && isDispThirdBuySell) {
							ChartHelper.setPerK(currThird1Ind);
							ChartHelper.setPerD(perDFor3rdArea);
							ChartHelper.calcBottomBuySellSignal(startCnt);
						}
					}
				} else if (currThird1Name.equalsIgnoreCase("RSI")) {
					if (currThird1Ind != null && ChartProperties.getBuySell() && isDispThirdBuySell)
						ChartHelper.calcRSIBuySellSignal(third1IndIndex, currThird1Ind);
				} else if (currThird1Name.equalsIgnoreCase("ADX")) {
					if (plusDIFor3rdArea != null && minDIFor3rdArea != null) {
						plusDI = plusDIFor3rdArea;
						minDI = minDIFor3rdArea;

						ChartHelper.setPerK(plusDIFor3rdArea);
						ChartHelper.setPerD(minDIFor3rdArea);

						if (ChartProperties.getBuySell() && isDispThirdBuySell)
							ChartHelper.calcADXBuySellSignal(((startCnt + (third1IndIndex * 2)) - 2));

						plusDIFor3rdArea = null;
						minDIFor3rdArea = null;
					}
				}
				else if(currThird1Name.equalsIgnoreCase("MACD"))
				{
					ind = 0;
					if(currThird1Ind != null && macdSignalArrayFor3rdArea != null)
					{
						if (ChartProperties.getBuySell() && isDispThirdBuySell)
						{
							ChartHelper.setPerK(currThird1Ind);
							ChartHelper.setPerD(macdSignalArrayFor3rdArea);
							ChartHelper.calcBottomBuySellSignal(startCnt);
						}
					}
				}
				
				paint.setColor(bottomIndColor[0]);
				drawLineChart(canvas1, currThird1Ind, thirdAreaChartMax,
						thirdAreaChartMin, currThird1Name, true);
				
				isDrawVolume = false;
				isDrawOI = false;
				
				startCnt = temp;
				
				if (countThirdInd == 2)
				{
					ind = third2IndIndex;
					
					if (currThird2Name.equalsIgnoreCase("EMA")
							|| currThird2Name.equalsIgnoreCase("SMA"))
						ind = (startCnt >= third2IndIndex ? 0 : ind - startCnt);
					
					paint.setColor(bottomIndColor[1]);
					drawLineChart(canvas1, currThird2Ind, thirdAreaChartMax,	thirdAreaChartMin, currThird2Name, true);
					
					startCnt = temp;
				}
				
				isDrawnAtThird = false;
			}
		}
		
		// txtHeight, the height of 'W' plus 4, positions the top-area legend.
		Rect r = new Rect();
		txtPaint.getTextBounds("W", 0, 1, r);
		int txtHeight = r.height() + 4;
		
		// Range labels for the lower areas are skipped while data is loading.
		if(isBottomArea && !isGettingChart)
		{
			// Draw second / third area max / min labels
			float tempSpace = ChartProperties.getChartHeight()*0.2f;
			txtPaint.setTextSize(tempSpace/4);
			txtPaint.setColor(Color.BLACK);
			txtPaint.setTextAlign(Paint.Align.RIGHT);
			
			String volTag="", rightLabelTempStr="";
			
			// MACD and ADX ranges are stored scaled by 100 and are divided here in place. Because
			// these static fields change, this code must stay after the series are drawn; the next
			// paint recomputes them through calculateIndicators.
			if(currSecond1Name.equalsIgnoreCase("MACD")
					|| currSecond1Name.equalsIgnoreCase("ADX"))
				secondAreaChartMax = secondAreaChartMax/100;
				
			if(currSecond1Name.equalsIgnoreCase("VOLUME")
					|| currSecond1Name.equalsIgnoreCase("OPEN INTEREST"))
			{
				// For volume and open interest, ChartHelper shortens the value and supplies the
				// unit suffix appended after the rounded number.
				ChartHelper cH = new ChartHelper();
				secondAreaChartMax = cH.getFormatedVal(Math.round(secondAreaChartMax));
				volTag = cH.getVolTag();
				
				rightLabelTempStr = Math.round(secondAreaChartMax)+volTag;
			}
			else
				rightLabelTempStr = Math.round(secondAreaChartMax)+volTag;
			
			// The label shrinks one point at a time until it fits the y-axis column or the size
			// falls below 10.
			while(txtPaint.getTextSize() >= 10 && txtPaint.measureText(rightLabelTempStr) > yAxisSpace)
				txtPaint.setTextSize(txtPaint.getTextSize()-1);
			
			canvas1.drawText(rightLabelTempStr, ChartProperties.getChartWidth(), max2ndArea-3, txtPaint);
			
			volTag="";rightLabelTempStr="";
			
			if(currSecond1Name.equalsIgnoreCase("MACD")
					|| currSecond1Name.equalsIgnoreCase("ADX"))
				secondAreaChartMin = secondAreaChartMin/100;
						
			if(currSecond1Name.equalsIgnoreCase("VOLUME")
					|| currSecond1Name.equalsIgnoreCase("OPEN INTEREST"))
			{
				ChartHelper cH = new ChartHelper();
				secondAreaChartMin = cH.getFormatedVal(Math.round(secondAreaChartMin));
				volTag = cH.getVolTag();
							
				rightLabelTempStr = Math.round(secondAreaChartMin)+volTag;
			}
			else
				rightLabelTempStr = Math.round(secondAreaChartMin)+volTag;
						
			while(txtPaint.getTextSize() >= 10 && txtPaint.measureText(rightLabelTempStr) > yAxisSpace)
				txtPaint.setTextSize(txtPaint.getTextSize()-1);
			
			canvas1.drawText(rightLabelTempStr, ChartProperties.getChartWidth(), min2ndArea-3, txtPaint);
					
			// The third-area labels follow the same steps using the third-area range.
			if(countThirdInd>0)
			{
				// Third area
				volTag="";rightLabelTempStr="";
				
				if(currThird1Name.equalsIgnoreCase("MACD")
						|| currThird1Name.equalsIgnoreCase("ADX"))
				{
					thirdAreaChartMax = thirdAreaChartMax/100; 
				}
				
				if(currThird1Name.equalsIgnoreCase("VOLUME")
										|| currThird1Name.equalsIgnoreCase("OPEN INTEREST"))
		    	{
		    		ChartHelper cH = new ChartHelper();
		    		thirdAreaChartMax = cH.getFormatedVal(Math.round(thirdAreaChartMax));
		    		volTag = cH.getVolTag();
		    		
		    		rightLabelTempStr = Math.round(thirdAreaChartMax)+volTag;
		    	}
				else
					rightLabelTempStr = Math.round(thirdAreaChartMax)+volTag;
		    	
		    	while(txtPaint.getTextSize() >= 10 && txtPaint.measureText(rightLabelTempStr) > yAxisSpace)
		    		txtPaint.setTextSize(txtPaint.getTextSize()-1);
				
    			canvas1.drawText(rightLabelTempStr, ChartProperties.getChartWidth(), max3rdArea-3, txtPaint);
				
				volTag="";rightLabelTempStr="";
				
				if(currThird1Name.equalsIgnoreCase("MACD")
						|| currThird1Name.equalsIgnoreCase("ADX"))
					thirdAreaChartMin = thirdAreaChartMin/100;
    						
    			if(currThird1Name.equalsIgnoreCase("VOLUME")
										|| currThird1Name.equalsIgnoreCase("OPEN INTEREST"))
				{
					ChartHelper cH = new ChartHelper();
					thirdAreaChartMin = cH.getFormatedVal(Math.round(thirdAreaChartMin));
					volTag = cH.getVolTag();
					
					rightLabelTempStr = Math.round(thirdAreaChartMin)+volTag;
				}
    			else
    				rightLabelTempStr = Math.round(thirdAreaChartMin)+volTag;
    			
    			while(txtPaint.getTextSize() >= 10 && txtPaint.measureText(rightLabelTempStr) > yAxisSpace)
    	    		txtPaint.setTextSize(txtPaint.getTextSize()-1);
    			
    			canvas1.drawText(rightLabelTempStr, ChartProperties.getChartWidth(), min3rdArea-3, txtPaint);
			}
		}
		
		// Legend text is a quarter of 20% of the chart height.
		float tempSpace = ChartProperties.getChartHeight()*0.2f;
		txtPaint.setTextSize(tempSpace/4);
		txtPaint.setTextAlign(Paint.Align.LEFT);
		
		// The top legend starts after the width of the scrip name and uses topIndColor; the second
		// entry is placed after the first entry's text.
		int indX = 3;
		int xPadding = 0;
		
		if(countTopInd>0)
		{
			xPadding = indX+(int)txtPaint.measureText(UserInfo.getCurrScrip());
			txtPaint.setColor(topIndColor[0]);
				
			canvas1.drawText(" : "+ topIndToType1, xPadding, (txtHeight/2) + r.height()/2 + 3, txtPaint);

			if(countTopInd == 2)
			{
				indX += (int)txtPaint.measureText(" : "+ topIndToType1);
				
				xPadding = indX+(int)txtPaint.measureText(UserInfo.getCurrScrip());
				
				txtPaint.setColor(topIndColor[1]);
				canvas1.drawText(" , "+ topIndToType2, xPadding, (txtHeight/2) + r.height()/2+3, txtPaint);
			}
		}
		
		// Draw second / third area text
		indX = 3;
		xPadding = 0;
		// Lower-area legends are drawn with their baseline 2 pixels below each area's top edge, at
		// max2ndArea+2 and max3rdArea+2.
		if(countSecondInd>0)
		{
			xPadding = indX;
			txtPaint.setColor(bottomIndColor[0]);			
			
			canvas1.drawText(secondIndToType1, xPadding, max2ndArea+2, txtPaint);
			
			if(countSecondInd==2)
			{
				xPadding = (int)txtPaint.measureText(" : "+ secondIndToType1)+indX+3;
				txtPaint.setColor(bottomIndColor[1]);
				canvas1.drawText(" , "+ secondIndToType2, xPadding, max2ndArea+2, txtPaint);
			}
			
			indX = 3;
			xPadding = 0;
			
			if(countThirdInd>0)
			{
				xPadding = indX;
				txtPaint.setColor(bottomIndColor[0]);
				
				canvas1.drawText(thirdIndToType1, xPadding, max3rdArea+2, txtPaint);
				
				if(countThirdInd==2)
				{
					xPadding = (int)txtPaint.measureText(" : "+ thirdIndToType1)+indX+3;
					txtPaint.setColor(bottomIndColor[1]);
					canvas1.drawText(" , "+ thirdIndToType2, xPadding, max3rdArea+2, txtPaint);
				}
			}
		}
								
		txtPaint.setTextSize(oldSize);
		
		// ind is left at 1 for whatever draws next.
		ind = 1;
	} 

	/**
	 * Sizes the duration tabs and, in portrait, draws all five across the top, filling the one
	 * that matches chartItem with labelDrawable and white text. durationSpace, the width of '6MWi'
	 * at the chosen size, is both the tab width and the divisor the touch code uses to find a tab.
	 */
	private void drawLabels(Canvas canvas) {
			
		verSpace = ChartProperties.getChartHeight() * 0.2f;
		float space;				
		if(UserInfo.isLandscapeMode()){
			space = Investar.getWidth()*15/100;
			txtPaint.setTextSize(space/2f);
		}			
		else
			txtPaint.setTextSize(verSpace*5f/10f);
		durationSpace = txtPaint.measureText("6MWi");		
			
					
		txtPaint.setColor(Color.BLACK);
		if(UserInfo.isLandscapeMode()){
			float temp = Investar.getWidth()*15/100;
			durationSpace = txtPaint.measureText("6MWi");
		}
		
		// Extra tab height: 16 in landscape and 10 in portrait, minus 3 on charts narrower than
		// 800 pixels.
		int temp = UserInfo.isLandscapeMode()? 22 - 6 : 13 - 3;
		if(ChartProperties.getChartWidth() < 800){
			temp = temp - 3;
		}
		Rect r = new Rect();
		if(ChartProperties.getChartWidth() > 800)
			txtPaint.getTextBounds("W", 0, 1, r);
		else
			txtPaint.getTextBounds("W", 0, 1, r);
			
		int txtHeight = r.height() + 4;
		// txtPaint is left at txtHeight, the height of 'W' plus 4, when this method returns.
		txtPaint.setTextSize(txtHeight);
			
		if (!UserInfo.isLandscapeMode()) {
			for (int k = 0; k < duration.length; k++) {
				if (k == chartItem) {
					txtPaint.setTextAlign(Paint.Align.CENTER);
					txtPaint.setColor(Color.WHITE);
					// Tab k spans durationSpace*k + 3 to that plus durationSpace - 4, with its
					// label centred at durationSpace*k + durationSpace/2. Example: with
					// durationSpace 90, tab 2 spans 183 to 269 and its label sits at 225.
					int x = (int) (durationSpace * k + 3);
					labelDrawable.setBounds(x, 2, x
							+ (int) (durationSpace - 4),
							txtHeight + temp);
					labelDrawable.draw(canvas);
					canvas.drawText(duration[k], durationSpace * k
							+ durationSpace / 2,
							(txtHeight + temp + 8 + r.height()/2)/2, txtPaint);
					txtPaint.setTextAlign(Paint.Align.CENTER);
					txtPaint.setColor(Color.BLACK);
				} else {
					int x = (int) (durationSpace * k + 5);//left edge of the label shape
					nonSelectLabelDrawable.setBounds(x, 2, x
							+ (int) (durationSpace - 6),
							txtHeight + temp);
					nonSelectLabelDrawable
							.draw(canvas);
					txtPaint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(duration[k], durationSpace * k
							+ durationSpace / 2, 
							(txtHeight + temp + 8 + r.height()/2)/2, txtPaint);
				}
			}

		} 
	}

	// Draws a line series for the main chart or an indicator area, including band fills,
	// buy and sell markers, bottom reference lines and the SBD labels on the chart.
	private void drawLineChart(Canvas canvas, float[] mainArr, float areaMax, float areaMin,
			String indicatorName, boolean isIndicatorOnMain) {

		// Sets currBarY for the area being drawn: topHeight or the full height for the price area,
		// two thirds or the full height for the second area, and the full height for the third.
		// Callers must set exactly one area flag and ind before calling; the series is drawn from
		// startCnt + ind up to end.
		if (isDrawnAtTop) {
			int cHeight = ChartProperties.getChartHeight();
			verSpace = UserInfo.isLandscapeMode() ? cHeight * 0.11f : cHeight * 0.2f;
			currBarY = isBottomArea ? topHeight : ChartProperties
					.getChartHeight();
		} else if (isDrawnAtSecond) {
			if (isThirdIndicator) {
				currBarY = ChartProperties.getChartHeight() * 2 / 3;
			} else {
				currBarY = ChartProperties.getChartHeight();
			}

		} else if (isDrawnAtThird) {
			currBarY = ChartProperties.getChartHeight();
		}
		// buyFlag and sellFlag are cursors into ChartHelper's signal index arrays, which this code
		// treats as ascending. They advance as markers are drawn, so a marker appears only when
		// the loop index equals the next signal.
		int buyFlag = 0, sellFlag = 0;
		int[] buySignal = ChartHelper.getBuySignal();
		int[] sellSignal = ChartHelper.getSellSignal();
		// skip signals that lie before the first visible bar
		while (buyFlag < buySignal.length
				&& buySignal[buyFlag] < startCnt + ind) {
			buyFlag++;
		}
		while (sellFlag < sellSignal.length
				&& sellSignal[sellFlag] < startCnt + ind) {
			sellFlag++;
		}
		StringBuffer dispSBD = new StringBuffer("");
		// currBarYtemp is the gap kept above currBarY for the base line: verSpace when the price
		// area fills the chart, 0 when lower areas follow.
		scale = isBottomArea ? 1 : 2;
		float currBarYtemp = isBottomArea ? 0 : verSpace;

		// Drawing starts 4 pixels from the left plus ind bars; for example, ind 19 and bar width
		// 10 put the first point at x 194.
		float temp1 = 4;
		float temp = ind * barWidth;
		if (temp + temp1 != 0)
			temp1 = temp + temp1;
		ChartProperties.setCurrBarX(temp1);
		isPaint = true;
		int len = 0, end = 0;
		if (mainArr != null) {
			// end is the last index drawn to. The loop stops before it, because each segment uses
			// i+1 for its end point.
			len = mainArr.length;
			if (endCnt == len)
				endCnt--;
			if (endCnt > 0)
				end = endCnt;
			else
				end = len - 1;
		}
		// Only the price series records its range, for later use by the pivot and drawNRS lines.
		if (!isIndicatorOnMain && !isDrawVolume) {

			oldCHighMax = areaMax;
			oldCLowMin = areaMin;
		}
		Rect r = new Rect();
		paint.getTextBounds("W", 0, 1, r);
		if (isIndicatorOnMain && !isDrawVolume) {
			   paint.setStrokeWidth(1.5f);
			   if(Investar.isTablet())
				   paint.setStrokeWidth(3f);
		} else {
			paint.setStrokeWidth(1.5f);
			paint.setColor(Color.BLACK);
		}
		int start = startCnt;
		// Volume bars need the last index as well, so end grows by one; in line mode the start
		// also moves one bar right.
		if (isDrawVolume) {
			end++;
			if (!ChartProperties.getIsCandleChart())
				start++;
		}
		// For Bollinger bands these become the upper and lower band y values, so sell markers sit
		// on the upper band and buy markers on the lower band.
		float y1ForBuySignal = y1;
		float y1ForSellSignal = y1;
		ArrayList<PointF> upperPointList = new ArrayList<PointF>();
		ArrayList<PointF> lowerPointList = new ArrayList<PointF>();
		int mainArrayColor = paint.getColor();
		int startIndex = 0;
		float macdSignalArray[] = null;
		
		// perDStartInd is the first index of the %D line. startIndex is the first valid index of a
		// lower-area line; it is used to hide warm-up values and to detect too little data.
		int perDStartInd = ind;
		if(indicatorName.equalsIgnoreCase("EMA") || indicatorName.equalsIgnoreCase("SMA")){
			if(isDrawnAtSecond)
				startIndex = ChartProperties.getBottomEMASMAStarterAtSecondArea();
			else if(isDrawnAtThird)
				startIndex = ChartProperties.getBottomEMASMAStarterAtThirdArea();
		}else if (indicatorName.equalsIgnoreCase("Stochastics")) {
			if (isDrawnAtSecond) {
				// Example with Stochastics 14, 3, 3: indForSTOC1 13 and indForPerK1 2 give
				// startIndex 13, and %D starts at ind + 2.
				startIndex = indForSTOC1 - 1 + (indForPerK1 - 1);
				perDStartInd  = ind + indForPerD1;
			}
			
			else if (isDrawnAtThird){
				startIndex = indForSTOC2 - 1 + (indForPerK2 - 1);
				perDStartInd  = ind + indForPerD2;
			}
			
		} else if (indicatorName.equalsIgnoreCase("ADX")) {
			if (isDrawnAtSecond)
				startIndex = second1IndIndex;
			else if (isDrawnAtThird)
				startIndex = third1IndIndex;
		} else if (indicatorName.equalsIgnoreCase("RSI")) {
			if (isDrawnAtSecond)
				startIndex = second1IndIndex;
			else if (isDrawnAtThird)
				startIndex = third1IndIndex;
		} else if (indicatorName.equalsIgnoreCase("MACD")) {

			if (isDrawnAtSecond)
				macdSignalArray = macdSignalArrayFor2ndArea;
			else if (isDrawnAtThird)
				macdSignalArray = macdSignalArrayFor3rdArea;
		}
		// Open interest for a scrip that isFO rejects, or volume whose range is 0, shows a notice
		// at the bottom of the area instead of a series.
		if ( ((isDrawOI) && !UserInfo.isFO(UserInfo.getCurrScrip()))
				|| (isDrawVolume && areaMax == 0)) {
			y1 = 0;
			y2 = 0;
			if (isDrawnAtThird) {
				maxBottom = max3rdArea;
				minBottom = min3rdArea;
			} else if (isDrawnAtSecond) {
				maxBottom = max2ndArea;
				minBottom = min2ndArea;
			}
			txtPaint.setColor(Color.RED);
			txtPaint.setTextAlign(Align.CENTER);
			float size = txtPaint.getTextSize();
			String label;
			if (isDrawOI) {
				int scaledSize = getResources().getDimensionPixelSize(R.dimen.ohlc_font_size);
				txtPaint.setTextSize(scaledSize);
				label = "Open Interest is only available for NSE F&O..";
			} else {
				int scaledSize = getResources().getDimensionPixelSize(R.dimen.chart_msg_font);
				txtPaint.setTextSize(scaledSize);
				label = "VOLUME not available for this scrip..";
			}
			canvas.drawText(label, (ChartProperties
					.getChartWidth() - yAxisSpace - 2) / 2, minBottom - 3,
					txtPaint);
			txtPaint.setTextSize(size);
		} else if (isIndicatorOnMain
				&& (isDrawnAtSecond || isDrawnAtThird)
				&& (startIndex >= close.length || mainArr == null
						|| (indicatorName.equalsIgnoreCase("MACD") && macdSignalArray == null)
						||(indicatorName.equalsIgnoreCase("ADX") && (plusDI == null || minDI == null))
						||(indicatorName.equalsIgnoreCase("STOCHASTICS") && ((isDrawnAtSecond && perDFor2ndArea == null) || 
								(isDrawnAtThird && perDFor3rdArea == null))))) 
		{
			// An indicator whose data is missing or starts past the last record (MACD without its
			// signal, ADX without DI lines, Stochastics without %D) shows a 'not available'
			// notice; VOLUME prints 'VOLUME data' and other names print nothing.
			y1 = 0;
			y2 = 0;
			if (isDrawnAtThird) {
				maxBottom = max3rdArea;
				minBottom = min3rdArea;
			} else if (isDrawnAtSecond) {
				maxBottom = max2ndArea;
				minBottom = min2ndArea;
			}
			txtPaint.setColor(Color.RED);
			txtPaint.setTextAlign(Align.CENTER);
			float size = txtPaint.getTextSize();
			String label = "";
			int scaledSize = getResources().getDimensionPixelSize(R.dimen.ohlc_font_size);
			txtPaint.setTextSize(scaledSize);
			if (indicatorName.equalsIgnoreCase("Stochastics"))
				label = "Stochastics data is not available..";
			else if (indicatorName.equalsIgnoreCase("RSI"))
				label = "RSI data is not available..";
			else if (indicatorName.equalsIgnoreCase("ADX"))
				label = "ADX data is not available..";
			else if (indicatorName.equalsIgnoreCase("MACD"))
				label = "MACD data is not available..";
			else if (indicatorName.equalsIgnoreCase("VOLUME"))
				label = "VOLUME data";

			canvas.drawText(label, (ChartProperties
					.getChartWidth() - yAxisSpace - 2) / 2, minBottom - 3, txtPaint);
			txtPaint.setTextSize(size);
		} else {
			// Bollinger band pairs are chosen by the suffix 1 or 2 that drawIndicator adds to the
			// name.
			float ubArr[] = null;
			float lbArr[] = null;
			if (isIndicatorOnMain
					&& indicatorName.indexOf("BBANDS") > -1) {
				if (indicatorName.equalsIgnoreCase("BBANDS1")) {
					ubArr = ubArr1;
					lbArr = lbArr1;
				} else {
					ubArr = ubArr2;
					lbArr = lbArr2;
				}
			}
			float [] perD = null;
			// Stochastics takes its %D series from the area being drawn.
			if (isIndicatorOnMain
					&& indicatorName.indexOf("Stoc") > -1) {
				if (isDrawnAtSecond) {
					perD = perDFor2ndArea;
				}else{
					perD = perDFor3rdArea;
				}
			}
			int flag = 0;
		// For each index, calcYParams first maps the main series. Paired lines (bands, DI, signal,
		// %D) call it again, which overwrites y1 and y2, so each line is drawn right after its own
		// call. A return of 0 ends the loop and a return of 1 skips the index.
		for (int i = start + ind; i < end && end > 1; i++) {
				flag = calcYParams(i, len, mainArr, areaMax, areaMin, currBarYtemp, canvas);
				if (flag == 0)
					break;
				else if (flag == 1)
					continue;

				if (!isDrawVolume) {
					float offSet = 0;
						// In landscape candle mode, lines shift half a bar so they pass through
						// candle centres; in the free version this applies only from the '1M'
						// duration up.
						if (ChartProperties.getIsCandleChart() && UserInfo.isLandscapeMode() && (!AddonManager.isFreeVersion() || chartItem >= 2))
							offSet = barWidth / 2;

					// The last index has no following point, so no segment is drawn for it.
					if (i != len - 1) {
						if (isIndicatorOnMain 
								&& indicatorName.indexOf("BBANDS") > -1) {
							paint.setColor(mainArrayColor);
							canvas.drawLine(ChartProperties.getCurrBarX() + offSet,
									y1, ChartProperties.getCurrBarX()
											+ barWidth + offSet, y2, paint);
							flag = calcYParams(i, len, ubArr, areaMax, areaMin, currBarYtemp, canvas);
							if (flag == 0)
								break;
							else if (flag == 1)
								continue;

							// Band end points are collected for the translucent fill drawn after
							// the loop.
							PointF pnt= new  PointF(ChartProperties.getCurrBarX() + offSet, y1);
							upperPointList.add(pnt);
							pnt= new  PointF(ChartProperties.getCurrBarX()
									+ barWidth + offSet, y2);
							upperPointList.add(pnt);
							paint.setColor(innerIndColor[0]);
							canvas.drawLine(ChartProperties.getCurrBarX() + offSet,
									y1, ChartProperties.getCurrBarX()
											+ barWidth + offSet, y2, paint);
							y1ForSellSignal = y1;
							flag = calcYParams(i, len, lbArr, areaMax, areaMin, currBarYtemp, canvas);
							if (flag == 0)
								break;
							else if (flag == 1)
								continue;
							
							 pnt= new  PointF(ChartProperties.getCurrBarX() + offSet, y1);
							lowerPointList.add(pnt);
							pnt= new  PointF(ChartProperties.getCurrBarX()
									+ barWidth + offSet, y2);
							lowerPointList.add(pnt);
							paint.setColor(innerIndColor[1]);
							
							canvas.drawLine(ChartProperties.getCurrBarX() + offSet,
									y1, ChartProperties.getCurrBarX()
											+ barWidth + offSet, y2, paint);
							y1ForBuySignal = y1;

						} else if (isIndicatorOnMain
								&& indicatorName.equalsIgnoreCase("ADX")) {
							paint.setColor(mainArrayColor);
							// ADX itself is drawn from index 2*period - 1 and the DI lines from
							// index period, which skips their warm-up.
							if (i >= (startIndex * 2 - 1))
								canvas.drawLine(ChartProperties.getCurrBarX()
										+ offSet, y1,
										ChartProperties.getCurrBarX() + barWidth
												+ offSet, y2, paint);
							if (i >= startIndex) {
								flag = calcYParams(i, len, plusDI, areaMax, areaMin, currBarYtemp, canvas);
								if (flag == 0)
									break;
								else if (flag == 1)
									continue;
								paint.setColor(innerIndColor[0]);
								canvas.drawLine(
										ChartProperties.getCurrBarX() + offSet,
										y1,
										ChartProperties.getCurrBarX()
												+ barWidth + offSet, y2, paint);
								flag = calcYParams(i, len, minDI, areaMax, areaMin, currBarYtemp, canvas);
								if (flag == 0)
									break;
								else if (flag == 1)
									continue;
								paint.setColor(innerIndColor[1]);
								canvas.drawLine(
										ChartProperties.getCurrBarX() + offSet,
										y1,
										ChartProperties.getCurrBarX()
												+ barWidth + offSet, y2, paint);
							}
						} else if (isIndicatorOnMain
								&& indicatorName.equalsIgnoreCase("MACD")) {
							paint.setColor(mainArrayColor);
							canvas.drawLine(ChartProperties.getCurrBarX() + offSet,
									y1, ChartProperties.getCurrBarX()
											+ barWidth + offSet, y2, paint);
							flag = calcYParams(i, len, macdSignalArray, areaMax, areaMin, currBarYtemp, canvas);
							if (flag == 0)
								break;
							else if (flag == 1)
								continue;
							paint.setColor(innerIndColor[0]);
							canvas.drawLine(ChartProperties.getCurrBarX() + offSet,
									y1, ChartProperties.getCurrBarX()
											+ barWidth + offSet, y2, paint);

						} else if (isIndicatorOnMain
								&& indicatorName
										.equalsIgnoreCase("Stochastics")) {
							paint.setColor(mainArrayColor);
							canvas.drawLine(ChartProperties.getCurrBarX() + offSet,
									y1, ChartProperties.getCurrBarX()
											+ barWidth + offSet, y2, paint);
							
							// %D is drawn once the index reaches perDStartInd.
							if(i>= (perDStartInd)){
								flag = calcYParams(i, len, perD, areaMax, areaMin, currBarYtemp, canvas);
								if (flag == 0)
									break;
								else if (flag == 1)
									continue;
								paint.setColor(innerIndColor[0]);
								canvas.drawLine(ChartProperties.getCurrBarX() + offSet,
										y1, ChartProperties.getCurrBarX()
												+ barWidth + offSet, y2, paint);
								
							}
						} else if (isIndicatorOnMain && indicatorName.equalsIgnoreCase("RSI")) {
							paint.setColor(mainArrayColor);
							if(i>= (startIndex))
							canvas.drawLine(ChartProperties.getCurrBarX() + offSet,
									y1, ChartProperties.getCurrBarX()
											+ barWidth + offSet, y2, paint);
						} else {
							paint.setColor(mainArrayColor);
							// A second-slot EMA or SMA in a lower area hides points before
							// startIndex, the value ChartProperties holds for that area.
							if(isIndicatorOnMain && (isDrawnAtSecond || isDrawnAtThird)
							 && (indicatorName.equalsIgnoreCase("EMA") || indicatorName.equalsIgnoreCase("SMA") )){
								if(i>= (startIndex))
								canvas.drawLine(ChartProperties.getCurrBarX() + offSet,
									y1, ChartProperties.getCurrBarX()
											+ barWidth + offSet, y2, paint);								
							}else
								canvas.drawLine(ChartProperties.getCurrBarX() + offSet,
									y1, ChartProperties.getCurrBarX()
											+ barWidth + offSet, y2, paint);

						}
					}

					
					// Marker size: yOffset is the arrow height as a fraction of chart height, and
					// the chart width divided by xOffset scales the arrow width. Screens taller
					// than 950 pixels use smaller fractions. The arrow's half width is at least 6
					// pixels and the stem's at least 2.
					float yOffset =  0.023f;
					int xOffset = 480 ;
					if(Investar.getHeight() > 950){
						yOffset =  0.015f;
						xOffset = 700;
					}
						
					// In candle mode, markers sit at the candle's centre.
					float temp2;
						if (ChartProperties.getIsCandleChart())
							temp2 = barWidth / 2;
						else
							temp2 = 0;

						// Buy marker: an upward triangle whose tip sits just below the point, with
						// a stem below it.
						if (buyFlag < buySignal.length && i == buySignal[buyFlag]) {
							int col = paint.getColor();
							paint.setColor(Color.rgb(14, 82, 4));
							paint.setStyle(Style.FILL);
							float signalY = y1;
							if (isIndicatorOnMain
									&& indicatorName.indexOf("BBANDS") > -1) {
								signalY = y1ForBuySignal;
							}
							Path path = new Path();
							path.moveTo(ChartProperties.getCurrBarX() + temp2,
									signalY + 1);
							
							
							path.lineTo(ChartProperties.getCurrBarX()
									- Math.max(6, ChartProperties.getChartWidth() * 6 / xOffset) + temp2,
									ChartProperties.getChartHeight()
											* yOffset + signalY);
							
							
							path.lineTo(ChartProperties.getCurrBarX()
									+ Math.max(6, ChartProperties.getChartWidth() * 6 / xOffset) + temp2,
									ChartProperties.getChartHeight()
											* yOffset + signalY);
							
							path.lineTo(ChartProperties.getCurrBarX() + temp2,
									signalY + 1);
							path.close();
							canvas.drawPath(path, paint);
							
							float yHeight;
							if (isDrawnAtTop){
								yHeight = currBarY - currBarYtemp;
							}else{
								yHeight = ChartProperties.getChartHeight() - infoBitmap.getHeight() - 2; 
							}
							
							// The stem ends at the area's bottom edge or at twice the arrow height
							// below the point, whichever is higher on screen.
							if (isDrawnAtTop) {
								yHeight = currBarY - currBarYtemp;
							} else if(isDrawnAtSecond) {
								yHeight = min2ndArea;
							}else if (isDrawnAtThird){
								yHeight = min3rdArea;
							}
							if(ChartProperties.getChartHeight() * yOffset * 2 + signalY < yHeight)
								 yHeight = signalY + ChartProperties.getChartHeight()* yOffset * 2;
							
							canvas.drawRect(
									new RectF(ChartProperties.getCurrBarX()
											- Math.max(2, ChartProperties.getChartWidth() * 2 / xOffset
											) + temp2, ChartProperties
											.getChartHeight()
											* yOffset
											+ signalY, ChartProperties
											.getCurrBarX()
											+ Math.max(2, ChartProperties.getChartWidth() * 2 / xOffset
											) + temp2, yHeight),
									paint);
							buyFlag++;
							paint.setColor(col);
						}
						// Sell marker: the mirror image, with the tip just above the point and a
						// stem above the arrow that ends twice the arrow height above the point.
						if (sellFlag < sellSignal.length && i == sellSignal[sellFlag]) {
							int col = paint.getColor();
							paint.setColor(Color.rgb(161, 30, 6));
							paint.setStyle(Style.FILL);
							float signalY = y1;
							if (isIndicatorOnMain
									&& indicatorName.indexOf("BBANDS") > -1) {
								signalY = y1ForSellSignal;
							}
							Path path = new Path();
							path.moveTo(ChartProperties.getCurrBarX() + temp2,
									signalY - 1);
							path.lineTo(ChartProperties.getCurrBarX()
									- Math.max(6, ChartProperties.getChartWidth() * 6 / xOffset) + temp2,
									signalY - ChartProperties.getChartHeight()
											* yOffset);
							
							path.lineTo(ChartProperties.getCurrBarX()
									+ Math.max(6, ChartProperties.getChartWidth() * 6 / xOffset) + temp2,
									signalY - ChartProperties.getChartHeight()
											* yOffset);
							path.lineTo(ChartProperties.getCurrBarX() + temp2,
									signalY - 1);
							path.close();
							canvas.drawPath(path, paint);
							canvas.drawRect(
									new RectF(ChartProperties.getCurrBarX()
											- Math.max(2, ChartProperties.getChartWidth() * 2 / xOffset) + temp2,
											signalY
													- ChartProperties
															.getChartHeight()
													* yOffset, ChartProperties
											.getCurrBarX()
											+ Math.max(2, ChartProperties.getChartWidth() * 2 / xOffset) + temp2,
											signalY
													- ChartProperties
															.getChartHeight()
													* yOffset * 2), paint);
							sellFlag++;
							paint.setColor(col);
						}
						// Only the price series gets the gradient fill under each segment and the
						// SBD markers.
						if(!isIndicatorOnMain){
							if (i != len - 1) {
								// fill the area below the line segment
								Path path = new Path();
								// The fill is a quadrilateral from the segment down to the base
								// line, one pixel wider than the bar so that neighbouring fills
								// leave no gap.
								path.moveTo(ChartProperties.getCurrBarX(), y1);
								path.lineTo(ChartProperties.getCurrBarX(),
										currBarY - currBarYtemp);
								path.lineTo(ChartProperties.getCurrBarX()
										+ barWidth + 1, currBarY - currBarYtemp);
								path.lineTo(ChartProperties.getCurrBarX()
										+ barWidth + 1, y2);
								path.close();

								canvas.drawPath(path, paintbk);
							}
							// Each SBD entry whose date matches this record queues 'x&y&data#' for
							// showSBDValuesOnChart; several entries on one date are stacked 20
							// pixels apart.
							if(SBDData != null){
								int count = 0;
								float yPos = y1;
								for (int k = 0; k < SBDDate.length; k++) {
									if (dates[i].equals(SBDDate[k])) {
										if (count != 0) {
											yPos -= 20;
										}
										dispSBD.append(ChartProperties.getCurrBarX()
												+ "&" + yPos + "&" + SBDData[k]
												+ "#");
										count++;
									}
								}
							}
							
						}
					}
				// x advances one bar, except after the last index.
				float temp2 = ChartProperties.getCurrBarX();
				temp2 += barWidth;

						if (i != len - 1)
							ChartProperties.setCurrBarX(temp2);
			}
		}
		// Lower areas get fixed reference levels: 30, 50 and 70 for RSI, 20 and 40 for ADX, and 20
		// and 80 for Stochastics.
		if (isBottomArea) {
			int val[] = null;
			if (indicatorName.equalsIgnoreCase("RSI")) {
				val = new int[3];
				val[0] = 30;
				val[1] = 50;
				val[2] = 70;
				drawBottomHZLine(canvas1, val, areaMax, areaMin, Color.MAGENTA,
						indicatorName);
			} else if (indicatorName.equalsIgnoreCase("ADX")) {
				val = new int[2];
				val[0] = 20;
				val[1] = 40;
				drawBottomHZLine(canvas1, val, areaMax, areaMin, Color.MAGENTA,
						indicatorName);
			} else if (indicatorName.equalsIgnoreCase("STOCHASTICS")) {
				val = new int[2];
				val[0] = 20;
				val[1] = 80;
				drawBottomHZLine(canvas1, val, areaMax, areaMin, Color.MAGENTA,
						indicatorName);
			}
		}

		// The band fill traces the upper points left to right and the lower points right to left,
		// closing them into one shape painted with alpha 50; paint is left in FILL style.
		if (isIndicatorOnMain
				&& indicatorName.indexOf("BBANDS") > -1 && upperPointList.size() > 1) {
			Path fillPath = new Path();
			fillPath.moveTo(upperPointList.get(0).x, upperPointList.get(0).y);
			for (int i = 1; i < upperPointList.size(); i++) {
				fillPath.lineTo(upperPointList.get(i).x, upperPointList.get(i).y);
			}
			fillPath.lineTo(lowerPointList.get(lowerPointList.size() - 1).x,
					lowerPointList.get(lowerPointList.size() - 1).y);
			for (int i = lowerPointList.size() - 2; i >= 0; i--) {
				fillPath.lineTo(lowerPointList.get(i).x, lowerPointList.get(i).y);
			}
			fillPath.lineTo(upperPointList.get(0).x, upperPointList.get(0).y);
			paint.setARGB(50, 255, 99, 71);
			paint.setStyle(Style.FILL);
			canvas.drawPath(fillPath, paint);
		}
		// showSBDValuesOnChart runs after the loop, so its markers sit above the lines and fills.
		if (dispSBD.toString().indexOf("#") > -1) {
			showSBDValuesOnChart(canvas, dispSBD.toString());
		}
		// Landscape price tag: the last visible close, divided by 100 and printed with one decimal
		// (10523 shows 105.2), in a box at the y-axis at the height of the final segment.
		if (UserInfo.isLandscapeMode() && isDrawnAtTop && !isIndicatorOnMain && close.length > 2) {
			float txtSize = txtPaint.getTextSize();
			if(verSpace>20)
				txtPaint.setTextSize(verSpace/4 - 2);
			paint.setColor(0xC0306EFF);
			DecimalFormat df = new DecimalFormat("#.#");
			String text = df.format(close[end] / 100f);
			canvas.drawRect(new RectF(ChartProperties
					.getChartWidth() - yAxisSpace + 1, y2 + 2, ChartProperties
					.getChartWidth() - yAxisSpace + txtPaint.measureText(text) + 5, y2 - txtPaint.getTextSize()), paint);
			txtPaint.setColor(Color.WHITE);
			txtPaint.setTextAlign(Align.LEFT);
			canvas.drawText(text, ChartProperties.getChartWidth()
					- yAxisSpace + 3, y2, txtPaint);
			txtPaint.setTextSize(txtSize);
		}
	}
    
	/**
	 * Draws seven pivot levels (PP, R1, S1, R2, S2, R3, S3) from the scrip's cached data string,
	 * which is split on '!' with the levels in fields 4 to 10. Values are scaled by 100 to match
	 * chart units and mapped with the range of the last price series, so this must run after that
	 * series is drawn. When the scrip has no cached data, one background request is started
	 * instead.
	 */
	private void drawPivotLine (Canvas canvas)
	{	
		
		Rect r;
		
		String[] name = {"PP:", "R1:", "S1:", "R2:", "S2:", "R3:", "S3:"};
		int[] color = {0xFFE41B17, 0xFFE42217, 0xFFC35617, 0xFFF62217, 0xFFE56717, 0xFFF62817, 0xFFE66C2C};
		float inc = 0;
		float oldtxtsize = paint.getTextSize();
		float sz= verSpace/4 ;
		int cHeight= ChartProperties.getChartHeight();
		verSpace= UserInfo.isLandscapeMode()? cHeight*0.11f : cHeight*0.2f ;
		paint.setTextSize(sz);
		
		HashMap scripData1 = UserInfo.getScripData();
		paint.setTextAlign(Paint.Align.LEFT);
		/*Drawing Pivot Line*/
		if(scripData1.containsKey(UserInfo.getCurrScrip())){
			String data1 = scripData1.get(UserInfo.getCurrScrip()).toString();
			scale = isBottomArea?1:2 ;
			String arr[] = data1.split("!");
			currBarY = isBottomArea?topHeight:currBarY;
			paint.setStrokeWidth(1);
			r= new Rect();
			paint.getTextBounds("W",0,1,r);
			for(int i=4; i<=10; i++)
			{
				// Levels outside the visible price range are not drawn, and the label prints the
				// value divided back by 100.
				float val = Float.parseFloat(arr[i])*100;
				if(val<=oldCHighMax && val>=oldCLowMin){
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
				// The label column moves right after PP, S1, S2 and S3, so PP stands alone and
				// each R and S pair shares a column.
				if(i%2==0) {
					inc+=paint.measureText(name[i-4]+val/100);
					inc+=5;
				}
				arr[i]=null;
				name[i-4]=null;
			}
		} else {
			// getPivotDataFromServer keeps repaints from starting more requests; GetPivotData
			// clears it on a good response.
			if(!getPivotDataFromServer){
				getPivotDataFromServer = true;
				GetPivotData g = new GetPivotData();
				g.execute("http://" + UserInfo.getIP() + ":" + UserInfo.getPort() + "/" + UserInfo.getProjectName() + "/WidgetServlet?ao="+"&scr="+UserInfo.getCurrScrip());
			}
		}
		paint.setTextSize(oldtxtsize);
	}
	
	/**
	 * Shows a non-cancellable error dialog after a parse failure. Its OK button deletes every
	 * preference whose key starts with 'chart', resets the landscape state and finishes both
	 * activities. The lines after show() run at once, before the user answers.
	 */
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
						// indexOf == 0 selects keys that begin with 'chart', the prefix of the
						// stored chart strings.
						if(obj[i].toString().indexOf("chart")==0)
							PreferencesManager.deletePreference(obj[i].toString());
					}
				}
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

	/**
	 * Lowest y the area-zoom box may reach: above the info icon when a second area is enabled,
	 * otherwise 80% of the chart height. infoBitmap must already be set.
	 */
	public static float getCurrBarY() {
		float temp ;
		if(isSecondIndicator) {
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

	/**
	 * Returns the x position of the y-axis (chart width minus the label column), not the width of
	 * the column.
	 */
	public static float getYAxisSpace() {
		return ChartProperties.getChartWidth() - yAxisSpace ;
	}


	/**
	 * Tells whether two times on the same day fall in different 15-minute slots. A gap of an hour
	 * or more always counts as a change. Otherwise, each time's minutes left to the next hour are
	 * divided by 15, and a later time on the full hour counts as 0. The slots therefore run from
	 * minute 1 to 15, 16 to 30, 31 to 45, and 46 to the next full hour. Example: 9:25 and 9:30
	 * leave 35 and 30 minutes, both giving 2, so there is no change; 9:30 and 9:31 give 2 and 1,
	 * which is a change.
	 */
	private boolean hasTimeSlotChanged(int hour0, int minute0, int hour1, int minute1) {
		int x0 = hour0*60 + minute0;
		int x1 = hour1*60 + minute1;
		if(x1 - x0 >= 60)
			return true;
		int diff0 = (hour0+1)*60 - x0;
		int diff1 = (hour1+1)*60 - x1;
		if(diff1 == 60)
			diff1 = 0;
		if(diff0/15 != diff1/15)
			return true;
		return false;
	}
	
	/**
	 * Drops the cached position list and replaces bitmapVector; setBitmap and gotoLandscapeMode
	 * create imageCache again when it is null.
	 */
	public static void initializeBitmap() {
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
	
	/**
	 * Parses data into the price arrays, then sets the start index and bar width and splits
	 * SBDValues. Records are '#'-separated with the fields date:volume:open:close:high:low, plus
	 * open interest for scrips that isFO accepts, followed by one character that is cut off. Any
	 * exception marks a forced close and opens forceCloseDialog.
	 */
	private void manipChartData() {
		
		try {
			int len;
			String[] record = data.split("#");
			chighMax = 0;
			clowMin = Integer.MAX_VALUE;
			// A start index beyond the records, left over from another scrip or duration, is
			// recomputed first.
			if(startCnt >= record.length) {
				fillDates();
				onChartSwitch();
			}
			if(startCnt < record.length) {
				// For '3D' on the free version or with 1-minute data, the arrays are copied from
				// ChartHelper's vectors; ChartHelper.calc5minFrom1min is called with period 5 only
				// when ChartHelper.getLen() is still 0.
				if(chartItem == 1 && (AddonManager.isFreeVersion() || AddonManager.is1min(UserInfo.isFO(UserInfo.getCurrScrip())))) {
					isGettingChart = true;
					len = ChartHelper.getLen();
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
					// These vectors are replaced by ChartHelper's right away, so the empty ones
					// created here are never filled.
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
						// Example: 'd:1200:10050:10100:10150:10000x' loses the 'x' and gives
						// volume 1200, open 10050, close 10100, high 10150 and low 10000.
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
					// The skipped records leave no empty bars at the end.
					if (i < record.length) {
						open = Arrays.copyOf(open, i);
						high = Arrays.copyOf(high, i);
						low = Arrays.copyOf(low, i);
						close = Arrays.copyOf(close, i);
						volume = Arrays.copyOf(volume, i);
						dates = Arrays.copyOf(dates, i);
						oi = Arrays.copyOf(oi, i);
					}

				}
				
				// onChartSwitch picks the start index for the duration, and calcBarWidth then
				// sizes the bars for that window.
				onChartSwitch();
				
				calcBarWidth();
				
			}

			// SBDValues starts with '&', so the text after it is split on '&'; each item's date is
			// the text before its first ':'.
			if (!SBDValues.equals("")) {
				String SBDTempVal = SBDValues.substring(SBDValues.indexOf("&") + 1);
				SBDData = SBDTempVal.split("&");
				SBDDate = new String[SBDData.length];
				for (int i = 0; i < SBDData.length; i++)
					SBDDate[i] = SBDData[i].substring(0, SBDData[i].indexOf(":"));
			}

		} catch (Exception e) {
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

	/**
	 * Decides which top moving average ChartHelper treats as %K and which as %D before computing
	 * crossover signals. An EMA paired with an SMA becomes %K; with two of the same kind, the
	 * shorter period becomes %K. Example: EMA 20 and EMA 10 make the 10-period series %K.
	 */
	private void setTopEMASMABuySell() {
		if(currTop1Name.equalsIgnoreCase("EMA")) {
			if(currTop2Name.equalsIgnoreCase("SMA")) {
				ChartHelper.setPerK(currTop1Ind);
				ChartHelper.setPerD(currTop2Ind);
			}else if(top1IndIndex < top2IndIndex) {
				ChartHelper.setPerK(currTop1Ind);
				ChartHelper.setPerD(currTop2Ind);
			}else {
				ChartHelper.setPerK(currTop2Ind);
				ChartHelper.setPerD(currTop1Ind);
			}
		}else if(currTop2Name.equalsIgnoreCase("EMA")) {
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
	
	/**
	 * Bars removed by one full zoomIn step for each duration: 11 for 1D, 31 for 3D, 5 for 1M, 15
	 * for 6M and 31 for 1Y. Other values leave it unchanged.
	 */
	private void setZoomIncrement(int item) {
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
		
	/**
	 * Draws queued SBD markers, each written as 'x&y&data' and separated by '#'. Each gets a
	 * filled circle at the point, with the character after the first ':' of data written in white.
	 * String.split drops the empty piece after the final '#'. Large landscape screens at least 420
	 * pixels high get radius 13 and text size 22; others get radius 7 and text size 11.
	 */
	private void showSBDValuesOnChart(Canvas canvas, String string) {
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
		if(ChartProperties.getIsCandleChart()) 
			temp = barWidth/2 ;
		
		for (int k=0; k < val.length; k++) {
			String disp[]=val[k].split("&");

			//drawing a circle at the point with radius rad
			canvas.drawCircle(Float.parseFloat(disp[0])+temp, Float.parseFloat(disp[1]), rad, paint);
			// The text is nudged down 8 pixels for the large radius and 4 for the small one so
			// that it sits inside the circle.
			canvas.drawText(""+disp[2].charAt(disp[2].indexOf(":")+1), 0.5f+(Float.parseFloat(disp[0])+temp), rad>=12?(Float.parseFloat(disp[1])+8):(Float.parseFloat(disp[1])+4), txtPaint);
		}
		txtPaint.setTextSize(size);
		paint.setColor(Color.BLACK);

	}

    /**
     * Draws x-axis ticks and labels for the visible window and records the tick x positions in
     * gridMarkerX. The label rule depends on chartItem: month names for 6M and 1Y, day numbers
     * every fifth record for 1M, hours for 1D, and day plus month for 3D. A label is drawn only
     * when its x lies past the end of the previous label (totalSpace), so dense data skips labels
     * instead of overlapping them.
     */
    private void showXAxisLables(Canvas canvas) {
        // temp mirrors the base-line offset used in drawAxisLines, so the ticks sit on that line.
        float temp = isBottomArea ? 0 : verSpace;
        int end = (endCnt > 0) ? endCnt : dates.length - 1;

        float fontSize = 0.0f;
        fontSize = txtPaint.getTextSize();

        verSpace = ChartProperties.getChartHeight() * 0.2f;

        if (UserInfo.isLandscapeMode()) {
            txtPaint.setTextSize(verSpace / 4.0f);
        }

        if (dates.length > 1) {
            txtPaint.setColor(Color.BLACK);

            // Daily 6M and 1Y: a tick goes where the month field (the second part of 'yyyy-mm-dd')
            // changes, starting from the second record seen.
            if (chartItem > 2) {

                float totalSpace = 0;
                int mm = 0;
                int k = 1;
                String dt1 = dates[startCnt];

                String dt2 = "";
                txtPaint.setTextAlign(Paint.Align.LEFT);
                for (int i = startCnt + 1; i <= end; i++, k++) {
                    String arr[] = dates[i].split("-");

                    if ((arr[2].indexOf(" ")) == -1) {

                        if (!dt2.equals(arr[1]) && dt2.length() > 1) {
                            float coordinateX = k * (barWidth);

                            if (chartItem == 4) {
                                txtPaint.setTextAlign(Paint.Align.RIGHT);
                                // For 1Y, only every second month change gets a label.
                                if (mm++ % 2 == 0) {
                                    if (coordinateX > totalSpace) {
                                        canvas.drawText(
                                                DataManager
                                                        .getMon(arr[1]),
                                                (coordinateX + 2)
                                                        + (txtPaint
                                                        .measureText("MAR") / 2),
                                                ((currBarY - temp)
                                                        + txtPaint
                                                        .getTextSize() + 2),
                                                txtPaint);

                                    }
                                    totalSpace = coordinateX
                                            + txtPaint.measureText(DataManager
                                            .getMon(arr[1]));
                                }

                            } else {
                                txtPaint.setTextAlign(Paint.Align.CENTER);

                                if (coordinateX > totalSpace) {
                                    canvas.drawText(DataManager
                                                    .getMon(arr[1]),
                                            (coordinateX + 2),
                                            ((currBarY - temp) + txtPaint
                                                    .getTextSize()) + 2,
                                            txtPaint);

                                    totalSpace = coordinateX
                                            + txtPaint.measureText(DataManager
                                            .getMon(arr[1]));
                                }

                            }

                            canvas.drawLine(coordinateX + barWidth,
                                    (currBarY - temp) - 1, coordinateX
                                            + barWidth, (currBarY - temp) + 2,
                                    paint);
                            gridMarkerX.add(coordinateX);
                        }
                        dt2 = arr[1];

                    }
                }
            }
            // W chart
            else if (chartItem == 2) {
                // 1M: every fifth record gets a tick. Its day loses a leading zero and gains the
                // month name when the month changes.
                float totalSpace = 0;

                String dt2 = "";
                float coordinateX = 0;
                String arr[];

                for (int i = startCnt; i < end; i += 5) {
                    arr = dates[i].split("-");
                    // For Horizontal Axis lables
                    if ((arr[2].indexOf(" ")) == -1) {
                        String d = "";
                        if (arr[2].indexOf("0") == 0) {
                            d = arr[2].substring(1);
                        } else {
                            d = arr[2];
                        }

                        if (!arr[1].equals(dt2)) {
                            d = d + DataManager.getMon(arr[1]);
                        }

                        coordinateX = ((i - startCnt) * (barWidth) + 2);
                        // The first label drops its last three characters (the month name) when it
                        // is longer than two characters, so it fits at the left edge.
                        if (dt2.equals("")) {
                            txtPaint.setTextAlign(Paint.Align.LEFT);

                            if (d.length() > 2) {
                                d = d.substring(0, (d.length() - 3));
                            }
                            if (d.indexOf("0") == 0) {
                                d = d.substring(0, 1);
                            }

                        } else {
                            paint.setTextAlign(Paint.Align.CENTER);
                        }

                        float barJ = 0;

                        if (ChartProperties.getIsCandleChart()) {
                            barJ = barWidth / 2;
                        }

                        canvas.drawLine(coordinateX + barJ,
                                (currBarY - temp) - 1, coordinateX + barJ,
                                (currBarY - temp) + 2, paint);
                        gridMarkerX.add(coordinateX);

                        if (coordinateX > totalSpace) {
                            canvas.drawText(d, (coordinateX + barJ),
                                    (currBarY - temp) + txtPaint.getTextSize()
                                            + 2, txtPaint);
                        }

                        totalSpace = coordinateX + txtPaint.measureText(d);

                        dt2 = arr[1];
                    }
                }
            } else if (chartItem == 0 && startCnt < dates.length) {
                // 1D: intraday dates look like 'yyyy-mm-dd hh,mm', and a label appears wherever
                // the hour changes.
                String time = dates[startCnt];
                int ind = time.lastIndexOf(" ");
                if (ind > -1) {
                    time = time.substring(ind + 1, time.indexOf(","));

                    // time is reset so that the first hour change inside the window gets a label.
                    time = "";
                    String time1;
                    String dt1;
                    float totalSpace = 0;

                    txtPaint.setTextAlign(Paint.Align.LEFT);
                    for (int i = startCnt + 1, k = 1; i < end; i++, k++) {
                        time1 = dates[i];
                        dt1 = time1.split("-")[2];
                        int indx = dt1.indexOf(" ");

                        if (indx > -1) {
                            dt1 = dt1.substring(dt1.indexOf(" ") + 1, dt1
                                    .indexOf(","));

                            float coordinateX = (k * barWidth) + 2;
                            if (!time.equals(dt1)) {
                                String dt3 = dt1;

                                if (dt1.equals("")) {
                                    txtPaint.setTextAlign(Paint.Align.LEFT);

                                    coordinateX += 1;
                                } else {
                                    txtPaint.setTextAlign(Paint.Align.CENTER);
                                }

                                if (coordinateX > totalSpace) {
                                    canvas.drawText(dt3, (coordinateX + 2),
                                            ((currBarY - temp) + txtPaint
                                                    .getTextSize()) + 2, txtPaint);
                                }
                                totalSpace = coordinateX + txtPaint.measureText(dt3);

                                canvas.drawLine(coordinateX + barWidth,
                                        (currBarY - temp) - 1,
                                        coordinateX + barWidth,
                                        (currBarY - temp) + 2,
                                        paint);
                                gridMarkerX.add(coordinateX);

                            }

                            time = dt1;
                        }

                    }
                }

            } else if (chartItem == 1) {
                // 3D: a tick goes where the day changes, labelled with day plus month. The first
                // label is left-aligned and the rest centred, and a centred label needs half its
                // width of free space.
                float totalSpace = 0;

                String time = dates[startCnt];
                time = time.substring(time.lastIndexOf("-") + 1);
                int index = time.indexOf(" ");

                if (index > -1) {
                    time = time.substring(0, time.indexOf(" "));
                }

                txtPaint.setTextAlign(Paint.Align.LEFT);

                boolean zero = true;
                String time1;
                String dt1;
                String arr[];
                for (int i = startCnt + 1, k = 1; i < end; i++, k++) {

                    arr = dates[i].split("-");
                    time1 = arr[2];

                    index = time1.indexOf(" ");
                    if (index > -1) {

                        dt1 = time1.substring(0, index);

                        if (dt1.indexOf("0") == 0) {
                            dt1 = dt1.substring(1);
                        }

                        float coordinateX = (k * barWidth) + 2;

                        if (!time.equals(dt1) || (i - 1) == startCnt) {

                            String dt3 = dt1 + DataManager.getMon(arr[1]);
                            float wid = 0.0f;

                            if (zero) {
                                coordinateX += 1;
                                zero = false;
                                txtPaint.setTextAlign(Paint.Align.LEFT);
                            } else {
                                txtPaint.setTextAlign(Paint.Align.CENTER);
                                wid = txtPaint.measureText(dt3);
                            }

                            if ((coordinateX - (wid / 2.0f)) > totalSpace) {
                                canvas.drawText(dt3, (coordinateX + 2), ((currBarY - temp) + txtPaint
                                        .getTextSize()) + 2, txtPaint);
                            }

                            totalSpace = coordinateX + txtPaint.measureText(dt3);

                            canvas.drawLine(coordinateX + barWidth,
                                    (currBarY - temp) - 1, coordinateX
                                    + barWidth, (currBarY - temp) + 2,
                                    paint);

                            gridMarkerX.add(coordinateX);
                        }
                        time = dt1;
                    }
                }
            }
            // Labels are drawn once per paint; isPaint has to be set again before the next call
            // draws them.
            isPaint = false;

            // Lower areas get dashed grid lines at these ticks; otherwise the markers are dropped.
            if (isBottomArea) {
                drawGridAtBottom(canvas, ChartProperties.getChartWidth() - yAxisSpace);
            } else {
                gridMarkerX.removeAllElements();
            }
        }

        // Restore the text size changed for landscape mode
        txtPaint.setTextSize(fontSize);
    }

    /**
     * Prepares a daily chart. Without a stored daily copy it requests data. Coming from intraday,
     * it requests or loads data and then draws the stored copy. Otherwise it repaints from the
     * stored copy and, when isAvailTA is true, lets Section2View's view refresh an expired last
     * candle.
     */
    public void EODSettings() {
        ChartHelper.setDefaultChartType(chartItem);

        if (PreferencesManager.getPreferenceData("chart"
                + UserInfo.getCurrScrip() + "E").length() == 0) {
            enableBitmap();
            initDates();
            UserInfo.setIsIntradayChart(false);
            showChart = false;
            updateData();
        } else {
            if (UserInfo.getIsIntradayChart()) {
                UserInfo.setIsIntradayChart(false);
                enableBitmap();
                showChart = false;
                updateData();

                showChart = true;
                onChartSwitch();
                showChart();

                if (isGettingChart) {
                    isGettingChart = false;
                }
            } else {

                UserInfo.setIsIntradayChart(false);
                // The bitmap is cleared and the background gradient redrawn before the stored data
                // is parsed and drawn.
                bitmap.eraseColor(-2763307);
                if (gradDrawable != null) {
                    gradDrawable.setBounds(0, (int) topMargin, ChartProperties.getChartWidth(),
                            ChartProperties.getChartHeight());
                    gradDrawable.draw(canvas1);
                }

                String str = UserInfo.getIsIntradayChart() ? "I" : "E";
                this.data = PreferencesManager
                        .getPreferenceData("chart"
                                + UserInfo.getCurrScrip() + str);

                // The text from the first '&' on is the SBD part of the stored string.
                int indx = this.data.indexOf("&");

                if (indx > -1) {
                    this.SBDValues = this.data.substring(indx);
                }

                enableBitmap();
                fillDates();
                onChartSwitch();
                showChart();

                if (AddonManager.isAvailTA()) {
                    if (!UserInfo.getIsIntradayChart() && UserInfo.isEODLastCandleExpired()) {
                        CustomDrawableView csv = Section2View.getView();
                        if (csv != null) {
                            csv.setChart(this);
                            csv.updateData();
                        }
                    }
                }

                if (isGettingChart) {
                    isGettingChart = false;
                }
            }
        }
    }

    /**
     * Sets the bar width so the visible records fill the plot. len is the number of visible
     * records (one more in candle mode so the last body fits), spread over the chart width less
     * the label column and 4 pixels. Example: width 800, a 60-pixel label column, startCnt 100 and
     * 300 line records give 736 / 200 = 3.68. A negative width, from endCnt below startCnt, falls
     * back to 1.
     */
    public void calcBarWidth() {
        int len = (endCnt > 0) ? (endCnt - startCnt) : (close.length - startCnt);

        if (ChartProperties.getIsCandleChart()) {
            len = len + 1;
        }

        barWidth = (ChartProperties.getChartWidth() - (yAxisSpace + 4)) / len;
        barWidth = barWidth < 0 ? 1 : barWidth;
        enableBitmap();
        invalidate();
    }

	// Works out the top, second and third indicator series from the chosen indicator strings
	// and sets the high and low bounds of each chart area.
	public void calculateIndicators() {
		// Each indicator string is made of '-'-separated tokens of the form 'NAME:p1[:p2:p3]'. In
		// a lower area the first token chooses the base indicator, and a second may add an EMA or
		// SMA of it; top tokens are EMA, SMA or Bollinger bands. Series, counts and %D arrays are
		// cleared first, so when a guard fails the series stays null and drawing shows a notice.
		ChartProperties.isTopIndicator();
		String topI = ChartProperties.getTopIndicator();
		ChartProperties.isSecondIndicator();
		String secondI = ChartProperties.getSecondIndicator();
		ChartProperties.isThirdIndicator();
		String thirdI = ChartProperties.getThirdIndicator();
		
		
		ind = 0;
		isDrawnAtTop = false;
		isDrawnAtSecond = false;
		isDrawnAtThird = false;
			
		perDFor2ndArea = null;
		perDFor3rdArea = null;
			
		this.txtPaint.getTextSize();
		ChartView.countTopInd = 0;
		ChartView.countSecondInd = 0;
		ChartView.countThirdInd = 0;
		this.currTop1Ind = null;
		this.currTop2Ind = null;
		this.currSecond1Ind = null;
		this.currSecond2Ind = null;
		this.currThird1Ind = null;
		this.currThird2Ind = null;
		ChartView.argForEMASMA1 = null;
		ChartView.argForEMASMA2 = null;
		String [] indTokens = null;
		String [] indi = null;
		int i = 0;
			// The third area is parsed only inside this block, so a third indicator without a
			// second one is ignored.
			if(secondI.length() > 0) {
				indTokens = secondI.split("-");
				for(i=0; i < indTokens.length; i++){
					indi = indTokens[i].split(":");
					ind = Integer.parseInt(indi[1]);
						if(countSecondInd == 0) {
							if(indi[0].equalsIgnoreCase("VOLUME")){
								countSecondInd++;
								ind = 0;
								second1IndIndex = ind;
								currSecond1Name = "VOLUME";
								secondIndToType1 = "VOLUME";
								currSecond1Ind = volume;
								argForEMASMA1 = volume;
							} else if(indi[0].equalsIgnoreCase("RSI")){
								countSecondInd++;
									ind = Integer.parseInt(indi[1]);
									secondIndToType1 = "RSI(" + ind + ")";
									second1IndIndex = ind;
									currSecond1Name = "RSI";
									// RSI needs more records than its period and, when the window
									// end is explicit, an end past the period.
									if(ind < close.length && (endCnt > ind || endCnt == 0)) {
										
										currSecond1Ind = ChartHelper.getRSI(close,ind);
										
										argForEMASMA1 = currSecond1Ind;
									}
							} else if(indi[0].equalsIgnoreCase("ADX")){
								
								countSecondInd++;
								ind = Integer.parseInt(indi[1]);
									secondIndToType1 = "ADX(" + ind + ")";
									second1IndIndex = ind;
									currSecond1Name = "ADX";
									plusDIFor2ndArea = null;
									minDIFor2ndArea = null;
									// ADX needs at least 2*period records, for example 28 for
									// period 14.
									if(((ind * 2) - 1) < close.length) {
										
										currSecond1Ind = ChartHelper.getADX(high,low,close,ind);
										plusDIFor2ndArea = ChartHelper.getPDI();
										minDIFor2ndArea = ChartHelper.getMDI();
										
										argForEMASMA1 = currSecond1Ind;
									}
							} else if(indi[0].equalsIgnoreCase("MACD")){
								countSecondInd++;
									ind = Integer.parseInt(indi[1]);
									secondIndToType1 = "MACD(" + indi[1] + ", " + indi[2] + ", " + indi[3] + ")";
									second1IndIndex = ind ;
									currSecond1Name = "MACD";
									macdSignalArrayFor2ndArea = null;
									
									// MACD waits until loading has ended; its signal line is read
									// back from ChartHelper.getPerD right after calcMACD.
									if(!ChartView.isGettingChart) {
										currSecond1Ind = ChartHelper.calcMACD(close,dates,Integer.parseInt(indi[1]),Integer.parseInt(indi[2]),Integer.parseInt(indi[3]));
										macdSignalArrayFor2ndArea = ChartHelper.getPerD();
										
										argForEMASMA1 = currSecond1Ind;
									}
							} else if(indi[0].equalsIgnoreCase("Stochastics")){
								countSecondInd++;
								// Stochastics keeps the window offset as p1-1 and the warm-up as
								// (p1-1) + (p2-1). %K and %D are read from ChartHelper after
								// calcStochastic.
								ind = Integer.parseInt(indi[1])-1;
									indForSTOC1 = Integer.parseInt(indi[1])-1;
									indForPerK1 = Integer.parseInt(indi[2])-1;
									indForPerD1 = Integer.parseInt(indi[3])-1;
									secondIndToType1 = "STOCHASTICS(" + indi[1] + ", " + indi[2] + ", " + indi[3] + ")";
									second1IndIndex = ind + indForPerK1 ;
									currSecond1Name = "Stochastics";
									perDFor2ndArea = null;
									
									if(ind-1 < this.close.length) {
										ChartHelper.calcStochastic(Integer.parseInt(indi[1]),Integer.parseInt(indi[2]), Integer.parseInt(indi[3]), high, low, close,dates);
										currSecond1Ind = ChartHelper.getPerK();
										perDFor2ndArea = ChartHelper.getPerD();
										
										argForEMASMA1 = currSecond1Ind;
									}
							} else if(indi[0].equalsIgnoreCase("Open Interest")){
								countSecondInd++;
								ind = 0;
								second1IndIndex = ind ;
								currSecond1Name = "Open Interest";
								secondIndToType1 = "OPEN INTEREST";
								currSecond1Ind = oi;
								argForEMASMA1 = oi;
							}
					
						}
						else if(countSecondInd == 1) {
							// A second token is accepted only after a first one and only as EMA or
							// SMA, computed over argForEMASMA1. The area flags are set for the
							// duration of the call and cleared afterwards.
							isDrawnAtTop = false;
							isDrawnAtSecond = true;
							isDrawnAtThird = false;
							
							if(indi[0].equalsIgnoreCase("EMA")){
								countSecondInd++;
								ind = Integer.parseInt(indi[1]);
								second2IndIndex = 0;
								currSecond2Name = "EMA";
									secondIndToType2 = "EMA( " + ind + " )";
									if(argForEMASMA1 != null && argForEMASMA1.length > 0) {
										
										currSecond2Ind = ChartHelper.getEMA(argForEMASMA1,ind);
										
									}
							} else if(indi[0].equalsIgnoreCase("SMA")){
								countSecondInd++;
								ind = Integer.parseInt(indi[1]);
								second2IndIndex = ind;
								currSecond2Name = "SMA";
									secondIndToType2 = "SMA( " + ind + " )"; 
									if(argForEMASMA1 != null && argForEMASMA1.length > 0) {
										
										currSecond2Ind = ChartHelper.getSMA(argForEMASMA1,ind);
										
									}
							}
							
							isDrawnAtTop = false;
							isDrawnAtSecond = false;
							isDrawnAtThird = false;
						}
				}
				if(thirdI.length() > 0) {
					indTokens = thirdI.split("-");
					for( i=0; i < indTokens.length; i++){
						indi = indTokens[i].split(":");
						ind = Integer.parseInt(indi[1]);
						if(countThirdInd == 0) {
							if(indi[0].equalsIgnoreCase("VOLUME")){
								countThirdInd++;
								ind = 0;
								third1IndIndex = ind;
								currThird1Name = "VOLUME";
								thirdIndToType1 = "VOLUME";
								currThird1Ind = volume;
								argForEMASMA2 = volume;
							} else if(indi[0].equalsIgnoreCase("RSI")){
								countThirdInd++;
									ind = Integer.parseInt(indi[1]);
									third1IndIndex = ind;
									currThird1Name = "RSI";
									thirdIndToType1 = "RSI(" + ind + ")";
									if(ind < close.length && (endCnt > ind || endCnt == 0)) {
										
										currThird1Ind = ChartHelper.getRSI(close,ind);
										
										argForEMASMA2 = currThird1Ind;
									}
							} 
							else if(indi[0].equalsIgnoreCase("ADX")){
								countThirdInd++;
								ind = Integer.parseInt(indi[1]);
									third1IndIndex = ind;
									currThird1Name = "ADX";
									thirdIndToType1 = "ADX(" + ind + ")";
									plusDIFor3rdArea = null;
									minDIFor3rdArea = null;
									if(((ind * 2) - 1) < close.length) {
										
										currThird1Ind = ChartHelper.getADX(high,low,close,ind);
										plusDIFor3rdArea = ChartHelper.getPDI();
										minDIFor3rdArea = ChartHelper.getMDI();
										
										argForEMASMA2 = currThird1Ind;
									}
							} else if(indi[0].equalsIgnoreCase("MACD")){
								countThirdInd++;
								ind = Integer.parseInt(indi[1]);
									third1IndIndex = ind;
									currThird1Name = "MACD";
									thirdIndToType1 = "MACD(" + indi[1] + ", " + indi[2] + ", " + indi[3] + ")"; 
									macdSignalArrayFor3rdArea = null;
									if(!ChartView.isGettingChart) {
										currThird1Ind = ChartHelper.calcMACD(close,dates,Integer.parseInt(indi[1]),Integer.parseInt(indi[2]),Integer.parseInt(indi[3]));
										macdSignalArrayFor3rdArea = ChartHelper.getPerD();
										
										argForEMASMA2 = currThird1Ind;
									}
							} else if(indi[0].equalsIgnoreCase("Stochastics")){
								countThirdInd++;
								ind = Integer.parseInt(indi[1])-1;
									indForSTOC2 = Integer.parseInt(indi[1])-1;
									indForPerK2 = Integer.parseInt(indi[2])-1;
									indForPerD2 = Integer.parseInt(indi[3])-1;
									third1IndIndex = ind + indForPerK2 ;
									currThird1Name = "Stochastics";
									thirdIndToType1 = "STOCHASTICS(" + indi[1] + ", " + indi[2] + ", " + indi[3] + ")"; 
									perDFor3rdArea = null; 
									if(ind-1 < this.close.length) {
										ChartHelper.calcStochastic(Integer.parseInt(indi[1]),Integer.parseInt(indi[2]), Integer.parseInt(indi[3]), high, low, close,dates);
										currThird1Ind = ChartHelper.getPerK();
										perDFor3rdArea = ChartHelper.getPerD();
										
										argForEMASMA2 = currThird1Ind;
									}
							} else if(indi[0].equalsIgnoreCase("Open Interest")){
								countThirdInd++;
								ind = 0;
								third1IndIndex = ind;
								currThird1Name = "Open Interest";
								thirdIndToType1 = "OPEN INTEREST";
								currThird1Ind = oi;
								argForEMASMA2 = oi;
							}
						} else if(countThirdInd == 1) {
							isDrawnAtTop = false;
							isDrawnAtSecond = false;
							isDrawnAtThird = true;
							
							if(indi[0].equalsIgnoreCase("EMA")){
								countThirdInd++;
								ind = Integer.parseInt(indi[1]);
								third2IndIndex = 0;
								currThird2Name = "EMA";
									thirdIndToType2 = "EMA( " + ind + " )";
									if(argForEMASMA2 != null && argForEMASMA2.length > 0) {
									
										currThird2Ind = ChartHelper.getEMA(argForEMASMA2,ind);
									}
							} else if(indi[0].equalsIgnoreCase("SMA")){
								countThirdInd++;
								ind = Integer.parseInt(indi[1]);
								third2IndIndex = ind;
								currThird2Name = "SMA";
									thirdIndToType2 = "SMA( " + ind + " )";
									if(argForEMASMA2 != null && argForEMASMA2.length > 0) {
										
										currThird2Ind = ChartHelper.getSMA(argForEMASMA2,ind);
									}
							}
							
							isDrawnAtTop = false;
							isDrawnAtSecond = false;
							isDrawnAtThird = false;
						}
					}
				}
			}
			if(topI.length() > 0) {
				isDrawnAtTop = true;
				isDrawnAtSecond = false;
				isDrawnAtThird = false;
				
				countTopInd = 0;
				indTokens = topI.split("-");
				for(i=0; i < indTokens.length; i++){
					indi = indTokens[i].split(":");
					ind = Integer.parseInt(indi[1]);
					// Top tokens are matched by substring, so any name containing EMA, SMA or BOL
					// is accepted. The first accepted token fills slot 1 and the second fills slot
					// 2.
					if(indi[0].indexOf("EMA") > -1 ||  indi[0].indexOf("ema") > -1){
						countTopInd++;
						if(countTopInd == 1){
							topIndToType1 = "EMA( " + ind + " )";
							
								currTop1Ind = ChartHelper.getEMA(close,ind);
								top1IndIndex = ind;
								currTop1Name = "EMA";
							
						}
						else if(countTopInd == 2) {
							topIndToType2 = "EMA( " + ind + " )";
							
								currTop2Ind = ChartHelper.getEMA(close,ind);
								top2IndIndex = ind;
								currTop2Name = "EMA";
							
						}
					}else if(indi[0].indexOf("SMA") > -1 || indi[0].indexOf("sma") > -1){
						countTopInd++;
						if(countTopInd == 1){
							topIndToType1 = "SMA( " + ind + " )";
							
								if(ind-1 < close.length) {
									currTop1Ind = ChartHelper.getSMA(close,ind);
									top1IndIndex = ind;
									currTop1Name = "SMA";
								}
								
							
						}
						else if(countTopInd == 2) {
							topIndToType2 = "SMA( " + ind + " )";
							
								if(ind - 1 < close.length) {
									currTop2Ind = ChartHelper.getSMA(close,ind);
									top2IndIndex = ind;
									currTop2Name = "SMA";
								}
								
					
						}
					} else if(indi[0].indexOf("BOL") > -1 || indi[0].indexOf("BOL") > -1){
						countTopInd++;
						if(countTopInd == 1){
							topIndToType1 = "BBANDS(" + indi[1] + ", " + indi[2] +  ")";
						}
						else if(countTopInd == 2) {
							topIndToType2 = "BBANDS(" + indi[1] + ", " + indi[2] +  ")";
						}
						
							// The bands come from the middle line and a standard deviation series
							// scaled by the second parameter; they are stored only when the period
							// fits within the records.
							if(ind -1 < close.length) {
								float[] tempMiddle = ChartHelper.getMiddle(close,ind);
								float[] tempStdDeviation = ChartHelper.getStdDeviation(close,tempMiddle,ind,Float.parseFloat(indi[2]));
								if(countTopInd == 1) {
									currTop1Ind = tempMiddle;
									top1IndIndex = ind;
									currTop1Name = "BBANDS";
									ubArr1 = ChartHelper.getUpperBand(tempMiddle,tempStdDeviation,ind);
									lbArr1 = ChartHelper.getLowerBand(tempMiddle,tempStdDeviation,ind);
								} else if(countTopInd == 2) {
									currTop2Ind = tempMiddle;
									top2IndIndex = ind;
									currTop2Name = "BBANDS";
									ubArr2 = ChartHelper.getUpperBand(tempMiddle,tempStdDeviation,ind);
									lbArr2 = ChartHelper.getLowerBand(tempMiddle,tempStdDeviation,ind);
									
								}
							}
					}
				}
				isDrawnAtTop = false;
				isDrawnAtSecond = false;
				isDrawnAtThird = false;
				
			}
			
			
			// The top range must cover both prices and indicators. At each index it takes the
			// highest of the price high (or the close in line mode) and the indicator values, and
			// the lowest of the price low and the indicator values above 0, because warm-up
			// entries are 0. Example: a close of 100 with an SMA still at 0 keeps the low at 100.
			// setAreaMaxMin with area 0 then widens the price range that paint found.
			if(ChartView.countTopInd > 0) {
				float[] highArray = null;
				float[] lowArray = null;
				
				float[] highArray1 = null;
				float[] lowArray1 = null;
				
				if(ChartProperties.getIsCandleChart()) {
					highArray1 = high;
					lowArray1 = low;
				} else {
					highArray1 = close;
					lowArray1 = close;
				}
				
					highArray = new float[this.close.length];
					lowArray = new float[this.close.length];
					
				if(this.currTop1Ind != null || (ChartView.countTopInd == 2 && this.currTop2Ind != null)) {
				if(this.currTop1Ind != null && ((this.currTop1Name.equalsIgnoreCase("BBANDS") && (ubArr1 != null && lbArr1 != null)) || !this.currTop1Name.equalsIgnoreCase("BBANDS"))) {
					if(ChartView.countTopInd == 2 && this.currTop2Ind != null && ((this.currTop2Name.equalsIgnoreCase("BBANDS") && (ubArr2 != null && lbArr2 != null)) || !this.currTop2Name.equalsIgnoreCase("BBANDS"))) {
						if(!this.currTop1Name.equalsIgnoreCase("BBANDS") && !this.currTop2Name.equalsIgnoreCase("BBANDS")) {
							for(i = 0; i < this.close.length; i++) {
								highArray[i] = Math.max(highArray1[i],Math.max(this.currTop1Ind[i],this.currTop2Ind[i]));
									if(this.currTop1Ind[i] > 0 && this.currTop2Ind[i] > 0 ) {
										lowArray[i] = Math.min(lowArray1[i],Math.min(this.currTop1Ind[i],this.currTop2Ind[i]));
									}
									else if(this.currTop1Ind[i] <= 0 && this.currTop2Ind[i] <= 0 ) {
										lowArray[i] = lowArray1[i];
									} else if(this.currTop1Ind[i] <= 0)  {
										lowArray[i] = Math.min(lowArray1[i],this.currTop2Ind[i]);
									} else {
										lowArray[i] = Math.min(lowArray1[i],this.currTop1Ind[i]);
									}
							}
						}
						else if(this.currTop1Name.equalsIgnoreCase("BBANDS") && this.currTop2Name.equalsIgnoreCase("BBANDS")) {
							for(i = 0; i < this.close.length; i++) {
								highArray[i] = Math.max(highArray1[i],Math.max(ubArr1[i],ubArr2[i]));
									if(lbArr1[i] > 0 && lbArr2[i] > 0) {
										lowArray[i] = Math.min(lowArray1[i],Math.min(lbArr1[i],lbArr2[i]));
									}
									else if(lbArr1[i] <= 0 && lbArr2[i] <= 0 ) {
										lowArray[i] = lowArray1[i];
									} else if(lbArr1[i] <= 0)  {
										lowArray[i] = Math.min(lowArray1[i],lbArr2[i]);
									} else {
										lowArray[i] = Math.min(lowArray1[i],lbArr1[i]);
									}
							}
						} else if(this.currTop1Name.equalsIgnoreCase("BBANDS")) {
							for(i = 0; i < this.close.length; i++) {
								highArray[i] = Math.max(highArray1[i],Math.max(ubArr1[i],this.currTop2Ind[i]));
									if(lbArr1[i] > 0 && this.currTop2Ind[i] > 0 ) {
										lowArray[i] = Math.min(lowArray1[i],Math.min(lbArr1[i],this.currTop2Ind[i]));
									}
									else if(lbArr1[i] <= 0 && this.currTop2Ind[i] <= 0 ) {
										lowArray[i] = lowArray1[i];
									} else if(lbArr1[i] <= 0)  {
										lowArray[i] = Math.min(lowArray1[i],this.currTop2Ind[i]);
									} else {
										lowArray[i] = Math.min(lowArray1[i],lbArr1[i]);
									}
							}
						} else {
							for(i = 0; i < this.close.length; i++) {
								highArray[i] = Math.max(highArray1[i],Math.max(this.currTop1Ind[i],ubArr2[i]));
									if(this.currTop1Ind[i] > 0 && lbArr2[i] > 0 ) {
										lowArray[i] = Math.min(lowArray1[i],Math.min(this.currTop1Ind[i],lbArr2[i]));
									}
									else if(this.currTop1Ind[i] <= 0 && lbArr2[i] <= 0 ) {
										lowArray[i] = lowArray1[i];
									} else if(this.currTop1Ind[i] <= 0)  {
										lowArray[i] = Math.min(lowArray1[i],lbArr2[i]);
									} else {
										lowArray[i] = Math.min(lowArray1[i],this.currTop1Ind[i]);
									}
							}
						}
					} else {
						if(this.currTop1Name.equalsIgnoreCase("EMA") || this.currTop1Name.equalsIgnoreCase("SMA")) {
							for(i = 0; i < this.close.length; i++) {
									highArray[i] = Math.max(highArray1[i],this.currTop1Ind[i]);
									if(this.currTop1Ind[i] > 0) {
										lowArray[i] = Math.min(lowArray1[i],this.currTop1Ind[i]);
									} else {
										lowArray[i] = lowArray1[i];
									}
							}
						} else if(this.currTop1Name.equalsIgnoreCase("BBANDS")) {
							for(i = 0; i < this.close.length; i++) {
								highArray[i] = Math.max(highArray1[i],ubArr1[i]);
									if(lbArr1[i] > 0) {
										lowArray[i] = Math.min(lowArray1[i],lbArr1[i]);
									} else {
										lowArray[i] = lowArray1[i];
									}
							}
						}
					} 
				} else if(ChartView.countTopInd == 2 && this.currTop2Ind != null && ((this.currTop2Name.equalsIgnoreCase("BBANDS") && (ubArr2 != null && lbArr2 != null)) || !this.currTop2Name.equalsIgnoreCase("BBANDS"))) {
					if(this.currTop2Name.equalsIgnoreCase("EMA") || this.currTop2Name.equalsIgnoreCase("SMA")) {
						for(i = 0; i < this.close.length; i++) {
								highArray[i] = Math.max(highArray1[i],this.currTop2Ind[i]);
									if(this.currTop2Ind[i] > 0) {
										lowArray[i] = Math.min(lowArray1[i],this.currTop2Ind[i]);
									} else {
										lowArray[i] = lowArray1[i];
									}
						}
					} else if(this.currTop2Name.equalsIgnoreCase("BBANDS")) {
						for(i = 0; i < this.close.length; i++) {
							highArray[i] = Math.max(highArray1[i],ubArr2[i]);
								if(lbArr2[i] > 0) {
									lowArray[i] = Math.min(lowArray1[i],lbArr2[i]);
								} else {
									lowArray[i] = lowArray1[i];
								}
						}
					}
				}
			    setAreaMaxMin(highArray,lowArray,0);
				}
		}
		// Lower ranges combine the main series with its paired lines (DI, %D, MACD signal) and a
		// second-slot average, skipping a second-slot value of 0 as warm-up.
		if(ChartView.countSecondInd > 0) {
			float[] highArray;
			float[] lowArray;
			if(this.currSecond1Ind != null) {
				highArray = new float[this.close.length];
				lowArray = new float[this.close.length];
				if(this.currSecond1Name.equalsIgnoreCase("ADX")) {
						if(this.plusDIFor2ndArea != null && this.minDIFor2ndArea != null) {
							if(ChartView.countSecondInd == 2 && this.currSecond2Ind != null) {
								for(i = 0; i < this.close.length; i++) {
									if(this.currSecond2Ind[i]==0) {
										if(this.currSecond1Ind[i] == 0) {
											highArray[i] = Math.max(this.plusDIFor2ndArea[i],this.minDIFor2ndArea[i]);
											lowArray[i] = Math.min(this.plusDIFor2ndArea[i],this.minDIFor2ndArea[i]);
										} else {
											highArray[i] = Math.max(this.currSecond1Ind[i],Math.max(this.plusDIFor2ndArea[i],this.minDIFor2ndArea[i]));
											lowArray[i] = Math.min(this.currSecond1Ind[i],Math.min(this.plusDIFor2ndArea[i],this.minDIFor2ndArea[i]));
										}
									} else if(this.currSecond1Ind[i]==0) {
										highArray[i] = Math.max(this.currSecond2Ind[i],Math.max(this.plusDIFor2ndArea[i],this.minDIFor2ndArea[i]));
										lowArray[i] = Math.min(this.currSecond2Ind[i],Math.min(this.plusDIFor2ndArea[i],this.minDIFor2ndArea[i]));
									} else {
										highArray[i] = Math.max(Math.max(this.currSecond1Ind[i],this.currSecond2Ind[i]),Math.max(this.plusDIFor2ndArea[i],this.minDIFor2ndArea[i]));
										lowArray[i] = Math.min(Math.min(this.currSecond1Ind[i],this.currSecond2Ind[i]),Math.min(this.plusDIFor2ndArea[i],this.minDIFor2ndArea[i]));
									}
								}
							} else {
								for(i = 0; i < this.close.length; i++) {
									if(this.currSecond1Ind[i]==0) {
										highArray[i] = Math.max(this.plusDIFor2ndArea[i],this.minDIFor2ndArea[i]);
										lowArray[i] = Math.min(this.plusDIFor2ndArea[i],this.minDIFor2ndArea[i]);
									} else {
										highArray[i] = Math.max(this.currSecond1Ind[i],Math.max(this.plusDIFor2ndArea[i],this.minDIFor2ndArea[i]));
										lowArray[i] = Math.min(this.currSecond1Ind[i],Math.min(this.plusDIFor2ndArea[i],this.minDIFor2ndArea[i]));
									}
								}
							}
						}  else {
							secondAreaChartMax = 0;
							secondAreaChartMin = 0;
						}
					} else if(this.currSecond1Name.equalsIgnoreCase("Stochastics")) {
						if(this.perDFor2ndArea != null) {
							if(ChartView.countSecondInd == 2 && this.currSecond2Ind != null) {
								for(i = 0; i < this.close.length; i++) {
									if(this.currSecond2Ind[i]==0) {
										highArray[i] = Math.max(this.currSecond1Ind[i],this.perDFor2ndArea[i]);
										lowArray[i] = Math.min(this.currSecond1Ind[i],this.perDFor2ndArea[i]);
									} else {
										highArray[i] = Math.max(Math.max(this.currSecond1Ind[i],this.currSecond2Ind[i]),this.perDFor2ndArea[i]);
										lowArray[i] = Math.min(Math.min(this.currSecond1Ind[i],this.currSecond2Ind[i]),this.perDFor2ndArea[i]);
									}
								}
							}
							else {
								for(i = 0; i < this.close.length; i++) {
									highArray[i] = Math.max(this.currSecond1Ind[i],this.perDFor2ndArea[i]);
									lowArray[i] = Math.min(this.currSecond1Ind[i],this.perDFor2ndArea[i]);
								}
							}
						} else {
							secondAreaChartMax = 0;
							secondAreaChartMin = 0;
						}
					} else if(this.currSecond1Name.equalsIgnoreCase("MACD")) {
						if(this.macdSignalArrayFor2ndArea != null) {
							// MACD ranges are built only when the MACD, signal and close arrays
							// have the same length; otherwise the arrays stay all 0.
							if(this.close.length == this.currSecond1Ind.length && this.macdSignalArrayFor2ndArea.length == this.close.length) {
								if(ChartView.countSecondInd == 2 && this.currSecond2Ind != null) {
									for(i = 0; i < this.close.length; i++) {
										if(this.currSecond2Ind[i]==0) {
											highArray[i] = Math.max(this.currSecond1Ind[i],this.macdSignalArrayFor2ndArea[i]);
											lowArray[i] = Math.min(this.currSecond1Ind[i],this.macdSignalArrayFor2ndArea[i]);
										} else {
											highArray[i] = Math.max(Math.max(this.currSecond1Ind[i],this.currSecond2Ind[i]),this.macdSignalArrayFor2ndArea[i]);
											lowArray[i] = Math.min(Math.min(this.currSecond1Ind[i],this.currSecond2Ind[i]),this.macdSignalArrayFor2ndArea[i]);
										}
									}
								}
								else {
									for(i = 0; i < this.close.length; i++) {
										highArray[i] = Math.max(this.currSecond1Ind[i],this.macdSignalArrayFor2ndArea[i]);
										lowArray[i] = Math.min(this.currSecond1Ind[i],this.macdSignalArrayFor2ndArea[i]);
									}
								}
							}
						} else {
							secondAreaChartMax = 0;
							secondAreaChartMin = 0;
						}
					} else {
						if(ChartView.countSecondInd == 2 && this.currSecond2Ind != null) {
							for(i = 0; i < this.close.length; i++) {
								if(this.currSecond2Ind[i]==0) {
									highArray[i] = this.currSecond1Ind[i];
									lowArray[i] = this.currSecond1Ind[i];
								} else {
									highArray[i] = Math.max(this.currSecond1Ind[i],this.currSecond2Ind[i]);
									lowArray[i] = Math.min(this.currSecond1Ind[i],this.currSecond2Ind[i]);
								}
							}
						} else {
							// A lone series serves as both its own high array and its own low
							// array.
							highArray = this.currSecond1Ind;
							lowArray = this.currSecond1Ind;
						}
					}
				// Area 1 rounds the range and may widen the label column.
				setAreaMaxMin(highArray,lowArray,1);
			} else {
				secondAreaChartMax = 0;
				secondAreaChartMin = 0;
				
			}
		} // end if of countSecondInd > 0
		
		if(ChartView.countThirdInd > 0) {
			float[] highArray;
			float[] lowArray;
			if(this.currThird1Ind != null) {
				highArray = new float[this.close.length];
				lowArray = new float[this.close.length];
				if(this.currThird1Name.equalsIgnoreCase("ADX")) {
						if(this.plusDIFor3rdArea != null && this.minDIFor3rdArea != null) {
								for(i = 0; i < this.close.length; i++) {
									if(ChartView.countThirdInd == 2 && this.currThird2Ind != null) {
										if(this.currThird2Ind[i]==0) {
											if(this.currThird1Ind[i] == 0) {
												highArray[i] = Math.max(this.plusDIFor3rdArea[i],this.minDIFor3rdArea[i]);
												lowArray[i] = Math.min(this.plusDIFor3rdArea[i],this.minDIFor3rdArea[i]);
											} else {
												highArray[i] = Math.max(this.currThird1Ind[i],Math.max(this.plusDIFor3rdArea[i],this.minDIFor3rdArea[i]));
												lowArray[i] = Math.min(this.currThird1Ind[i],Math.min(this.plusDIFor3rdArea[i],this.minDIFor3rdArea[i]));
											}
										} else if(this.currThird1Ind[i]==0) {
											highArray[i] = Math.max(this.currThird2Ind[i],Math.max(this.plusDIFor3rdArea[i],this.minDIFor3rdArea[i]));
											lowArray[i] = Math.min(this.currThird2Ind[i],Math.min(this.plusDIFor3rdArea[i],this.minDIFor3rdArea[i]));
										} else {
											highArray[i] = Math.max(Math.max(this.currThird1Ind[i],this.currThird2Ind[i]),Math.max(this.plusDIFor3rdArea[i],this.minDIFor3rdArea[i]));
											lowArray[i] = Math.min(Math.min(this.currThird1Ind[i],this.currThird2Ind[i]),Math.min(this.plusDIFor3rdArea[i],this.minDIFor3rdArea[i]));
										}
									} else {
										if(this.currThird1Ind[i]==0) {
											highArray[i] = Math.max(this.plusDIFor3rdArea[i],this.minDIFor3rdArea[i]);
											lowArray[i] = Math.min(this.plusDIFor3rdArea[i],this.minDIFor3rdArea[i]);
										} else {
											highArray[i] = Math.max(this.currThird1Ind[i],Math.max(this.plusDIFor3rdArea[i],this.minDIFor3rdArea[i]));
											lowArray[i] = Math.min(this.currThird1Ind[i],Math.min(this.plusDIFor3rdArea[i],this.minDIFor3rdArea[i]));
										} 
									}
								}
							} else {
								thirdAreaChartMax = 0;
								thirdAreaChartMin = 0;
							}
						} else if(this.currThird1Name.equalsIgnoreCase("Stochastics")) {
							if(this.perDFor3rdArea != null) {
								if(ChartView.countThirdInd == 2 && this.currThird2Ind != null) {
									for(i = 0; i < this.close.length; i++) {
										if(this.currThird2Ind[i]==0) {
											highArray[i] = Math.max(this.currThird1Ind[i],this.perDFor3rdArea[i]);
											lowArray[i] = Math.min(this.currThird1Ind[i],this.perDFor3rdArea[i]);
										} else {
											highArray[i] = Math.max(Math.max(this.currThird1Ind[i],this.currThird2Ind[i]),this.perDFor3rdArea[i]);
											lowArray[i] = Math.min(Math.min(this.currThird1Ind[i],this.currThird2Ind[i]),this.perDFor3rdArea[i]);
										}
									}
								} else {
									for(i = 0; i < this.close.length; i++) {
										highArray[i] = Math.max(this.currThird1Ind[i],this.perDFor3rdArea[i]);
										lowArray[i] = Math.min(this.currThird1Ind[i],this.perDFor3rdArea[i]);
									}
								}
							} else {
								thirdAreaChartMax = 0;
								thirdAreaChartMin = 0;
							}
						} else if(this.currThird1Name.equalsIgnoreCase("MACD")) {
							if(this.macdSignalArrayFor3rdArea != null) {
								if(this.close.length == this.currThird1Ind.length && this.macdSignalArrayFor3rdArea.length == this.close.length) {
									if(ChartView.countThirdInd == 2 && this.currThird2Ind != null) {
										for(i = 0; i < this.close.length; i++) {
											if(this.currThird2Ind[i]==0) {
												highArray[i] = Math.max(this.currThird1Ind[i],this.macdSignalArrayFor3rdArea[i]);
												lowArray[i] = Math.min(this.currThird1Ind[i],this.macdSignalArrayFor3rdArea[i]);
											} else {
												highArray[i] = Math.max(Math.max(this.currThird1Ind[i],this.currThird2Ind[i]),this.macdSignalArrayFor3rdArea[i]);
												lowArray[i] = Math.min(Math.min(this.currThird1Ind[i],this.currThird2Ind[i]),this.macdSignalArrayFor3rdArea[i]);
											}
										}
									} else {
										for(i = 0; i < this.close.length; i++) {
											highArray[i] = Math.max(this.currThird1Ind[i],this.macdSignalArrayFor3rdArea[i]);
											lowArray[i] = Math.min(this.currThird1Ind[i],this.macdSignalArrayFor3rdArea[i]);
										}
									}
								}
							} else {
								thirdAreaChartMax = 0;
								thirdAreaChartMin = 0;
							}
						} else {
							if(ChartView.countThirdInd == 2  && this.currThird2Ind != null) {
								for(i = 0; i < this.close.length; i++) {
									if(this.currThird2Ind[i]==0) {
										highArray[i] = this.currThird1Ind[i];
										lowArray[i] = this.currThird1Ind[i];
									} else {
										highArray[i] = Math.max(this.currThird1Ind[i],this.currThird2Ind[i]);
										lowArray[i] = Math.min(this.currThird1Ind[i],this.currThird2Ind[i]);
									}
								}
							} else {
								highArray = this.currThird1Ind;
								lowArray = this.currThird1Ind;
							}
						}
						// Area 2 works like area 1, for the third area.
						setAreaMaxMin(highArray,lowArray,2);
					} else {
						thirdAreaChartMax = 0;
						thirdAreaChartMin = 0;
					} 
				} // end if of countThirdInd > 0
	}

    /**
     * Reloads the current duration: clears the unavailable flag, resets an unzoomed chart, then
     * takes the daily or intraday path depending on chartItem.
     */
    public void changeResolution() {

        isUnlocked = true;
        isUnavailChartData = false;
        if (UserInfo.isLandscapeMode())
            LandscapeChartActivity.stopPB();

        if (isReset)
            resetChart();

        if (ChartView.chartItem > 1) {
            EODSettings();
        } else {
            intraSettings();
        }
    }

    /**
     * Moves the window for a two-finger pinch. Each finger's distance from its edge, as a fraction
     * of the chart width times a per-duration factor, gives the bars to add or remove on that
     * side. Example: factor 6, width 800, fingers at 200 and 700 give round(1.5) = 2 bars on the
     * left and round(0.75) = 1 on the right.
     */
    public void doPinchZoom(float scale, MotionEvent event) {
        isReset = false;

        int scaleFactor = 2, limitStartCount = ChartHelper.getIntraMarker();

        if (ChartView.chartItem == 0) {
            if (AddonManager.is1min(UserInfo.isFO(UserInfo.getCurrScrip())))
                scaleFactor = 8;
            else
                scaleFactor = 4;
        } else if (ChartView.chartItem == 1) {
            scaleFactor = 6;
        } else if (ChartView.chartItem == 2) {
            scaleFactor = 4;
        } else if (ChartView.chartItem == 3) {
            scaleFactor = 6;
        } else if (ChartView.chartItem == 4) {
            scaleFactor = 10;
            limitStartCount = 0;
        }

        // endCnt is made explicit so that both ends can move.
        endCnt = endCnt > 0 ? endCnt : close.length - 1;
        int xCount1 =  Math.round(scaleFactor *  event.getX(0) / ChartProperties.getChartWidth());
        int xCount2 =  Math.round(scaleFactor *  (ChartProperties.getChartWidth()  - event.getX(1)) / ChartProperties.getChartWidth());


        if (scale > 1) {
            // Zooming in keeps at least one bar between the ends; the right end also drops one
            // extra bar.
            if(startCnt+xCount1 < close.length && endCnt-xCount2 > 1 && (startCnt+xCount1+1 < (endCnt-xCount2))){
                startCnt += xCount1 ;
                endCnt = (endCnt-xCount2)-1;
                calcBarWidth();
            }
        } else if (scale < 1) {
            // Zooming out moves the start left but not below ChartHelper's start marker (0 for
            // 1Y), and moves the end right but not past the last record.
            if (startCnt - xCount1 + 1 < endCnt+xCount2) {
                if (startCnt - xCount1 > limitStartCount)
                    limitStartCount = (startCnt - xCount1);
                startCnt = limitStartCount;
                endCnt = (endCnt+xCount2)-1 < close.length ? endCnt+xCount2-1 : close.length-1;
            }
            calcBarWidth();
        }

        // The new end dates are passed to ChartHelper and the cursor is realigned.
        ChartHelper.setAZDates(dates[startCnt], dates[endCnt]);
        updCrsrPos();
    }

    /**
     * Draws the visible records as candles: a wick from high to low at the bar centre and a body
     * between open and close, outlined when wide or flat. It then draws SBD markers, a price tag
     * for the last close and the axis lines. Bars start at ChartProperties' current x, which paint
     * sets to 4, and the range is saved for the pivot and drawNRS lines.
     */
    public void drawCandleChart(Canvas canvas, float[] open,
                                float chartAreaMax, float chartAreaMin, float[] close) {
        isPaint = true;
        final int C_UP = Color.parseColor("#ff4500");		/* Body color when open > close */
        final int C_DOWN = Color.parseColor("#278527");		/* Body color otherwise */

        final String LEFT = "&";
        final String RIGHT = "#";
        StringBuffer dispSBD = new StringBuffer("");

        float currBarX;

        drawLabels(canvas);

        float maxCandleY = 0, minCandleY = 0;

        scale = isBottomArea ? 1 : 2;

        oldCHighMax = chartAreaMax;
        oldCLowMin = chartAreaMin;
        if (endCnt == close.length)
            endCnt--;
        int end = endCnt > 0 ? endCnt : close.length - 1;
        int cHeight = ChartProperties.getChartHeight();
        verSpace = UserInfo.isLandscapeMode() ? cHeight * 0.11f : cHeight * 0.2f;

        for (int i = startCnt; i <= end; i++) {
            // The same mapping as the line series: the value range onto currBarY - verSpace*scale
            // pixels, offset by verSpace.
            float highY = ((chartAreaMax - high[i]) * (currBarY - (verSpace * scale)))
                    / (chartAreaMax - chartAreaMin) + verSpace;
            float lowY = ((chartAreaMax - low[i]) * (currBarY - (verSpace * scale)))
                    / (chartAreaMax - chartAreaMin) + verSpace;

            // maxCandleY is the body's top (the larger of open and close) and minCandleY its
            // bottom.
            if (open[i] > close[i]) { /* Down days */

                maxCandleY = ((chartAreaMax - open[i]) * (currBarY - (verSpace * scale)))
                        / (chartAreaMax - chartAreaMin) + verSpace;
                minCandleY = ((chartAreaMax - close[i]) * (currBarY - (verSpace * scale)))
                        / (chartAreaMax - chartAreaMin) + verSpace;
            } else { /* Up days */
                maxCandleY = ((chartAreaMax - close[i]) * (currBarY - (verSpace * scale)))
                        / (chartAreaMax - chartAreaMin) + verSpace;
                minCandleY = ((chartAreaMax - open[i]) * (currBarY - (verSpace * scale)))
                        / (chartAreaMax - chartAreaMin) + verSpace;
            }

    		/* Draw the high-low wick */

            chartPaint.setColor(Color.BLACK);
            currBarX = ChartProperties.getCurrBarX();

            canvas.drawLine(barWidth / 2 + currBarX, highY, barWidth / 2 + ChartProperties.getCurrBarX(),
                    lowY, chartPaint);

            // diff is the body height; 0 means open equals close.
            float diff = maxCandleY - minCandleY;
            if (diff < 0)
                diff *= -1;

            float bodyLeft = ChartProperties.getCurrBarX(); // Left coordinate of body
            float candleTop = maxCandleY;						// Top coordinate of body

            chartPaint.setStyle(Paint.Style.FILL);

            int clr = open[i] > close[i] ? C_UP : C_DOWN;
            chartPaint.setColor(clr);

            if (this.SBDData != null && dates != null) {
                int count = 0;
                float yPos = candleTop;
                for (int k=0; k < this.SBDDate.length; k++) {
                    if (this.dates[i] != null && this.dates[i].equals(this.SBDDate[k])) {
                        if (count != 0)
                            yPos -= 20;
                        dispSBD.append(ChartProperties.getCurrBarX() + LEFT + yPos + LEFT + this.SBDData[k] + RIGHT);
                        count++;
                    }
                }
            }

            chartPaint.setStrokeWidth(1);
            canvas.drawRect(bodyLeft, candleTop, bodyLeft + barWidth,	 candleTop+diff, chartPaint);
            chartPaint.setStyle(Paint.Style.STROKE);
            chartPaint.setStrokeWidth(0);
            chartPaint.setColor(Color.BLACK);
            // A flat body has no fill height, so the outline keeps it visible as a line.
            if(barWidth > 2.5 || diff == 0)  // outline only wide or flat candles
                canvas.drawRect(bodyLeft, candleTop, bodyLeft + barWidth,	 candleTop+diff, chartPaint);
            chartPaint.setStyle(Paint.Style.FILL);
            chartPaint.setStrokeWidth(1);

            float temp = ChartProperties.getCurrBarX();
            ChartProperties.setCurrBarX(temp + barWidth);
        }

        if (dispSBD.toString().indexOf("#") > -1) {
            this.showSBDValuesOnChart(canvas, dispSBD.toString());
        }


        // The tag's y uses the body edge of the last candle drawn, chosen by whether the last
        // record closed below its open; its text is the last visible close / 100 with one decimal.
        if (close.length > 2) {
            float txtSize = txtPaint.getTextSize();
            if (verSpace > 20)
                txtPaint.setTextSize((verSpace/4) - 2);
            paint.setColor(0xc0306eff);
            float yy = open[close.length - 1] > close[close.length - 1] ? minCandleY : maxCandleY;
            DecimalFormat df = new DecimalFormat("#.#");
            String text = df.format(close[end] / 100f);
            canvas.drawRect(
                    new RectF(ChartProperties.getChartWidth() - yAxisSpace + 1, 2 + yy, ChartProperties
                            .getChartWidth()
                            - yAxisSpace + txtPaint.measureText("" + text) + 5, yy - txtPaint.getTextSize()),
                    paint);
            txtPaint.setColor(Color.WHITE);
            txtPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("" + text, ChartProperties.getChartWidth() - yAxisSpace + 3, yy,
                    txtPaint);
            txtPaint.setTextSize(txtSize);
        }
        isDrawLine = true;
        drawAxisLines(canvas);
    }

    /**
     * Draws horizontal levels from ChartHelper.getRS, a map from level to a count; levels counted
     * 4 or more times and inside the last price range are drawn. Labels are 'R1' followed by a
     * running number, so the second qualifying level reads 'R12', and Hashtable iteration order
     * decides the numbering.
     */
    public void drawNRS(Canvas canvas) {
        Hashtable<Float,Float> rsMap = ChartHelper.getRS();
        if (rsMap == null || rsMap.size() <= 0)
            return;

        int color[] = { -1828073, -1826281, -3975657, -646633, -1743081, -645097, -1676244 };
        float inc = 0;
        float oldtxtsize = paint.getTextSize();
        float textSize = (verSpace/4);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);

        scale = isBottomArea ? 1 : 2;
        currBarY = isBottomArea ? topHeight : currBarY;

        paint.setStrokeWidth(1);

        Rect bounds = new Rect();
        paint.getTextBounds("W", 0, 1, bounds);

        Set<Float> keys = rsMap.keySet();
        int i = 0;

        for (Float key : keys) {
            Float occurrence = rsMap.get(key);
            if (occurrence >= 4) {
                i++;
                String rsVal = "R1" + i + "";
                if (rsVal == null) rsVal = "";

                float val = key;

                if (val <= oldCHighMax && val >= oldCLowMin) {

                    y1 = (((oldCHighMax - val) * (currBarY - (verSpace * scale)))
                            / (oldCHighMax - oldCLowMin));
                    y1 = y1 + verSpace;

                    paint.setColor(color[0]);
                    canvas.drawLine(2, y1, ChartProperties.getChartWidth() - yAxisSpace, y1, paint);

                    canvas.drawLine(2, y1, (19 + inc), y1, paint);

                    paint.setColor(-266254);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect((23 + inc), y1 - (bounds.height() / 2) - 3,
                            paint.measureText(rsVal + ": " + (val / 100f)) + (25 + inc), y1
                            + (bounds.height() / 2) + 2, paint);

                    paint.setColor(Color.BLACK);
                    canvas.drawText(rsVal + ":" + (val / 100f), (24 + inc), y1 + (bounds.height() / 2), paint);

                }
                // The label column moves right after every second qualifying level.
                if (i % 2 == 0)
                    inc = (paint.measureText(rsVal + ": " + (val / 100f)) + inc + 5);
            }
        }
        paint.setTextSize(oldtxtsize);
    }

    /**
     * Toggles area-zoom box mode; intraday charts without isAvailTA call buyTAAddon instead.
     * Turning the mode on clears the box and shows a toast, and pinch-overlay mode is switched off
     * in either case.
     */
    public void drawSquareZoom() {
        if (UserInfo.getIsIntradayChart() && !AddonManager.isAvailTA()) {
            UserInfo.setChartIconItem("Area based zoom is");
            LandscapeChartActivity.buyTAAddon(false);
        } else {
            LandscapeChartActivity.setDummyTVMode(true);
            if (!ChartProperties.isDrawBox()) {
                ChartProperties.setDrawBoxS(0, 0);
                ChartProperties.setDrawBoxE(0, 0);
            }
            if (!ChartProperties.isDrawBox())
                Toast.makeText(MyApplication.getAppContext(), "Area zoom is enabled..",
                        Toast.LENGTH_LONG).show();
            ChartProperties.setDrawBox(!ChartProperties.isDrawBox());
            ChartProperties.setIsAZoom(true);
        }
        ChartProperties.setPinchO(false);
    }

    /**
     * Marks the bitmap as stale: the next onDraw calls paint(), and isChartLoaded stays cleared
     * until a load finishes.
     */
    public void enableBitmap() {
        this.isViewLoaded = true;
        isChartLoaded = false;
    }

    public void eraseBitmap() {
        bitmap.eraseColor(0xffd5d5d5);
        invalidate();
    }

    /**
     * Parses data into the price arrays like manipChartData, but without open interest and without
     * resetting chighMax and clowMin, the start index or the bar width. Records with fewer than
     * six fields are dropped and the arrays are cut to what was read; fewer than two records leave
     * the arrays untouched.
     */
    public void fillDates() {
        String[] record = data.split("#");
        if (record.length > 1) {
            dates = new String[record.length];
            close = new float[record.length];
            high = new float[record.length];
            low = new float[record.length];
            volume = new float[record.length];
            open = new float[record.length];
            int i = 0;
            for (String r : record) {
                String[] temp = r.substring(0, r.length() - 1).split(":");
                // Records with fewer than 6 fields are skipped, and the arrays are cut to the records
                // read.
                if (temp.length >= 6) {
                    dates[i] = temp[0];
                    volume[i] = Integer.parseInt(temp[1]);
                    open[i] = Integer.parseInt(temp[2]);
                    close[i] = Integer.parseInt(temp[3]);
                    high[i] = Integer.parseInt(temp[4]);
                    low[i] = Integer.parseInt(temp[5]);

                    // In candle mode the extremes follow highs and lows; in line mode they follow
                    // closes.
                    if(ChartProperties.getIsCandleChart()) {
                        chighMax = (chighMax > high[i] ? chighMax  : high[i]);
                        clowMin = (clowMin < low[i] ? clowMin : low[i]);
                    }else {
                        chighMax = (chighMax > close[i] ? chighMax  : close[i]);
                        clowMin = (clowMin < close[i] ? clowMin : close[i]);
                    }
                    i++;
                }
            }
            if (i < record.length) {
                dates = Arrays.copyOf(dates, i);
                close = Arrays.copyOf(close, i);
                high = Arrays.copyOf(high, i);
                low = Arrays.copyOf(low, i);
                volume = Arrays.copyOf(volume, i);
                open = Arrays.copyOf(open, i);
            }
        }
    }

    public float getBarWidth() {
        return barWidth;
    }

    public int getChartItem() {
        return ChartView.chartItem;
    }

    public float[] getClose() {
        return close;
    }

    public String[] getDates() {
        return dates;
    }

    public boolean getIsViewLoaded() {
        return isViewLoaded;
    }

    public int getStartCnt() {
        return startCnt;
    }

    /**
     * Timeframe text for the overlay: 'daily' for chartItem 2 and up. Below that, 1D shows '1min'
     * when the add-on covers 1-minute data for this kind of scrip, or always in the free version;
     * otherwise it shows '5min'. A null scrip gives an empty string.
     */
    public String getTimeFrame(String scripCode) {
        String tf = "";
        if (scripCode == null)
            tf = "";
        else if (ChartView.chartItem < 2) {
            if (AddonManager.isFreeVersion())
                tf = (ChartView.chartItem == 0) ? "1min" : "5min";
            else {
                if (AddonManager.isFO(scripCode)) {
                    tf = (AddonManager.is1minFO() && (ChartView.chartItem == 0)) ? "1min"
                            : "5min";
                } else {
                    tf = (AddonManager.is1minStock() && (ChartView.chartItem == 0)) ? "1min"
                            : "5min";
                }
            }
        } else {
            tf = "daily";
        }
        return tf;
    }

    public float getVerSpace() {
        return verSpace;
    }

    /**
     * Opens the landscape chart activity when the view is not loaded; an empty watchlist only
     * triggers a toast. It resets dates so the landscape view starts from fresh data, and it stops
     * the refresh timer when isAvailTA is false.
     */
    public void gotoLandscapeMode() {

        int size = (!UserInfo.getIsScans()
                && !UserInfo.getCurrentGroup().equalsIgnoreCase("indices"))
                ? DataManager.getScrips().size()
                : DataManager.getScansScrips().size();
        if (size == 0)
            Toast.makeText(Investar.getContext(),
                    "No scrips available in the watchlist: "
                            + UserInfo.getCurrentGroup().toUpperCase(),
                    Toast.LENGTH_SHORT)
                    .show();
        if (!isViewLoaded) {

            if (imageCache == null)
                imageCache = new ArrayList<>();
            imageCache.add("0");

            initDates();

            if (!AddonManager.isAvailTA())
                Investar.stopTimer();
            LandscapeChartActivity.setActiveFeature(0);
            UserInfo.setLandscapeMode(true);

            isPaint = true;
            final Intent myIntent = new Intent(Investar.getContext(), LandscapeChartActivity.class);
            Investar.getContext().startActivity(myIntent);

        }
    }

    /**
     * A single empty date means no data for paint and the x-axis code.
     */
    public void initDates() {
        String temp[] = { "" };
        dates = temp;
    }

    /**
     * Sizes the chart and bitmap and builds the paints and drawables. In landscape the chart width
     * is taken from the stored screen height and the height from the width, and the shared bitmap
     * is rebuilt only when its size no longer matches. In portrait the chart takes 30% of the
     * screen height and a new bitmap is made every time.
     */
    public void initialize() {
        verSpace = ChartProperties.getChartHeight() * 0.2f;
        if (UserInfo.isLandscapeMode()) {
            ChartProperties.setChartWidth(Investar.getHeight());
            ChartProperties.setChartHeight(Investar.getWidth());

            // topHeight is set only in landscape with lower areas; otherwise it keeps its previous
            // value.
            if (ChartProperties.isThirdIndicator()) {  // for three area chart
                topHeight = ChartProperties.getChartHeight() * 1 / 3;
            } else if (ChartProperties.isSecondIndicator()) {  // for two area chart
                topHeight = ChartProperties.getChartHeight() * 2 / 3;
            }
            if (bitmap == null || bitmap.isRecycled() ||
                    bitmap.getHeight() != Investar.getWidth()
                    || bitmap.getWidth() != Investar.getHeight()) {
                UserInfo.setCreateBitmap(false);
                System.gc();
                bitmap = Bitmap.createBitmap(ChartProperties.getChartWidth(),
                        ChartProperties.getChartHeight(), Bitmap.Config.RGB_565);
            }
        } else {
            ChartProperties.setChartWidth(Investar.getWidth());
            ChartProperties.setChartHeight((Investar.getHeight() * 3) / 10);
            System.gc();
            bitmap = Bitmap.createBitmap(ChartProperties.getChartWidth(),
                    ChartProperties.getChartHeight(), Bitmap.Config.RGB_565);
        }
        // canvas1 draws into the bitmap, so it is bound only after the bitmap is settled.
        this.canvas1 = new Canvas(bitmap);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setAntiAlias(true);
        this.paint.setTextSize(15f);
        this.chartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.chartPaint.setAntiAlias(true);
        this.chartPaint.setTextSize(10f);
        this.chartPaint.setStrokeWidth(1f);
        this.barWidth = 2.0f;
        this.font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);

        // Corner radii for the selected tab. The selected tab gets a gradient in landscape and
        // plain grey in portrait; unselected tabs get a faint gradient.
        float[] outerR = new float[] { 8, 8, 8, 8, 8, 8, 8, 8 };
        this.gradDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 0xffececec, 0xffd5d5d5, 0xffc0c0c0 });
        labelDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, new float[] { 6, 6, 6, 6, 6, 6, 6, 6 }));
        nonSelectLabelDrawable = new ShapeDrawable(new RectShape());
        if (UserInfo.isLandscapeMode()) {
            Shader colorsLabelDrawable = new LinearGradient(0, 0, 5, 40,
                    new int[] { 0xff161615, 0xff898989, 0xff2b2b2b }, null, Shader.TileMode.MIRROR);
            labelDrawable.getPaint().setShader(colorsLabelDrawable);
        } else {
            labelDrawable.getPaint().setColor(Color.GRAY);
        }
        Shader nonSelectShader = new LinearGradient(0, 0, 5, 35, new int[] { 0x20555555, 0x20666666, 0x20777777 },
                null, Shader.TileMode.MIRROR);
        nonSelectLabelDrawable.getPaint().setShader(nonSelectShader);

        this.txtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.txtPaint.setColor(Color.WHITE);
        txtPaint.setStrokeWidth(1);
        txtPaint.setStyle(Paint.Style.FILL);
        txtPaint.setColor(Color.BLACK);
        this.txtPaint.setTextSize(15f);

        this.yAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.yAxisPaint.setColor(Color.WHITE);
        yAxisPaint.setStrokeWidth(1);
        yAxisPaint.setStyle(Paint.Style.FILL);
        yAxisPaint.setColor(Color.BLACK);
    }

	/**
	 * Prepares an intraday chart. The intraday flag is set before reading the expiry, so the check
	 * concerns intraday data. Without a stored copy, or when coming from daily, data is requested;
	 * with the same mode, an expired auto-updating chart is refreshed, and otherwise the stored
	 * copy is parsed and drawn.
	 */
	public void intraSettings() {
		ChartHelper.setDefaultChartType(chartItem);
		boolean isChIntra = UserInfo.getIsIntradayChart();

		UserInfo.setIsIntradayChart(true);
		boolean isExpired = UserInfo.isChartExpired();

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
			// Without auto-update, the stored copy is drawn right after the request starts.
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

				// 1D without 1-minute data reuses the arrays fillDates just built, refitting and
				// redisplaying them; other cases go through showChart, which parses the stored
				// data again.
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

	/**
	 * Example: a screen height of 1280 and a 48-pixel icon accept x above 1184.
	 */
	public boolean isHelpChart(float x) {
		// Hit test for a right-hand band two info icons wide. infoBitmap is set by setChartType,
		// which the constructor calls.
		return x > Investar.getHeight() - infoBitmap.getWidth() * 2;
	}

	/**
	 * Tab hit test: x / durationSpace, truncated, is the tab index. With durationSpace 90, x 400
	 * gives 4 (valid) and x 460 gives 5 (not valid).
	 */
	public boolean isValidChartItem(float x) {
		return ((int) (x / durationSpace) < 5);
	}

	public boolean isViewLoaded() {
		return isViewLoaded;
	}

	/**
	 * Recomputes the start marker for the current chart interval and restores
	 * the zoomed start when the interval has not changed.
	 */
	public void onChartSwitch() {
		// Each duration asks ChartHelper to mark the start of its span. 1D does so only when the
		// last date has a time part, so daily data still in the arrays keeps the old start.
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
		originalStartCnt = startCnt;
		// A saved zoom is restored only when the same duration is reloaded; otherwise the new
		// start becomes the zoom base.
		if (zoomRange > 0 && oldChartItem == chartItem) {
			startCnt = startCntForZoom;
		} else {
			oldChartItem = chartItem;
			startCntForZoom = startCnt;
		}
	}

	/**
	 * Repaints the chart bitmap when it is stale and copies it to the view, then adds the portrait
	 * help icon, the OHLC box and the cursor details.
	 */
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// In landscape, views other than the current chart draw nothing while the cursor is
		// visible or has just been removed; the removal flag is cleared on the way out.
		if (this != LandscapeChartActivity.getCurrChart()
				&& UserInfo.isLandscapeMode()) {
			if (ChartProperties.getCrsrVisibility() || isCrosshairRemove) {
				isCrosshairRemove = false;
				return;
			}
		}

		boxCanvas = canvas;

		// Drawing starts at x 4 on each frame.
		ChartProperties.setCurrBarX(4);
		boolean isClearChart = false;
		if (isViewLoaded) {
			paint.setTextSize(15);
			paint.setColor(Color.BLACK);
			paint();
			// Once a load has finished, the view is marked clean so later frames only copy the
			// bitmap.
			if (isChartLoaded) {
				isViewLoaded = false;
				isChartLoaded = true;
			} else {
				// While loading in landscape, the background is cleared and 'Getting chart...' is
				// drawn right-aligned at x equal to the screen height, the chart's right edge in
				// landscape.
				if (UserInfo.isLandscapeMode() && isGettingChart) {
					paint.setTextAlign(Paint.Align.RIGHT);
					paint.setColor(Color.RED);
					// Loading text size: 35 on screens taller than 800 pixels, 20 when
					// height*15/320 exceeds 15 otherwise, and 15 below that.
					int x = Investar.getHeight() * 15 / 320;
					paint.setTextSize(x > 15 ? (Investar.getHeight() > 800 ? 35
							: 20) : 15);
					if (!UserInfo.isLandscapeMode()) {

					} else {

					}
					Rect r = new Rect();
					paint.getTextBounds("W", 0, 1, r);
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
		// showBitmap copies the bitmap and draws the overlay texts straight onto the view canvas.
		showBitmap(canvas);

		if (!UserInfo.isLandscapeMode()) {
			Bitmap b = charthelpDrawable.getBitmap();

			int width = b.getWidth();
			int height = b.getHeight();
			canvas.drawBitmap(b, Investar.getWidth() - 2 - width,
					Investar.getHeight() * 3 / 10 - 2 - height, null);
		}

		// infoBitmap is taken from the chart-type drawable if it is still unset.
		if (infoBitmap == null) {
			infoBitmap = bitmapDrawable.getBitmap();
		}
		int ibW = infoBitmap.getWidth();
		int ibH = infoBitmap.getHeight();

		// The OHLC box is drawn only in overlay mode, and not on a frame that showed the loading
		// message.
		if (OHLCBoxView != null && LandscapeChartActivity.isDummyView()
				&& !isClearChart) {
			OHLCBoxView.draw(boxCanvas);
		}

		// With the cursor on, the details are refreshed and the view is marked clean again.
		if (ChartProperties.getCrsrVisibility()) {
			enableBitmap();
			showOHLC();
			isViewLoaded = false;
		}

	}

	/**
	 * Handles taps. In portrait, lifting over the help icon area runs the grow animation and
	 * AndroidHelper.flip. In landscape, when not loading, the top right strip calls
	 * showHideFragment and the lower right corner opens the chart options. A lift in the upper
	 * half of verSpace over the tabs changes the duration. The method returns true for every
	 * event.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		float chartWdith = ChartProperties.getChartWidth();
		float newY = Investar.getHeight() - 2;
		// infoBitmap is set by setChartType, which the constructor calls.
		float nwX = infoBitmap.getWidth();

		float eX = event.getX();
		float eY = event.getY();

		if (!UserInfo.isLandscapeMode()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {

				// The hit area is twice the icon's width and height, measured from the bottom
				// right of the portrait chart, which takes 30% of the screen height.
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
					// The right 6% of the width is the action strip; rows 2% to 8% down call
					// showHideFragment.
					if (eX >= ((getWidth() * 94) / 100)
							&& eX <= (getWidth())) {
						if (eY >= ((getHeight() * 2) / 100)
								&& eY < ((getHeight() * 8) / 100)) {
							LandscapeChartActivity.showHideFragment();
						} else if (isHelpChart(eX) && eY > getHeight() - infoBitmap.getHeight() * 2) {
							// bottom right corner: the chart quick actions
							showChartOptions();
						}
					}
				}
			}
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Tab row: above half of verSpace and left of the five tabs.
			if (eY < verSpace / 2
					&& event.getX() < durationSpace * 5) {
				updateResolution(event.getX(), event.getY());
			}
		}

		return true;
	}

	/**
	 * Rebuilds the whole chart bitmap. It chooses the layout, sets the price range (area -1),
	 * computes indicators and widens the range, and sizes the bars. Then it clears the background,
	 * draws the tabs and the price series as candles or a line, the axis and x labels, and finally
	 * pivot levels, the zoom box and indicators. The order matters: ranges must be final before
	 * any series is mapped, and pivot lines and indicators read values left by the price series.
	 */
	public void paint() {

		// Lower areas exist only in landscape with a second indicator, and for intraday only when
		// isAvailTA is true; the price area then ends at topHeight.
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

			// Candles are drawn in landscape for daily data, or for intraday when isAvailTA is
			// true. The range follows highs and lows for candles and closes for lines.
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
			topAreaChartMin = Integer.MAX_VALUE;
			setAreaMaxMin(highArray, lowArray, -1);
		}
		// Indicators run after the price range because area 0 widens topAreaChartMax and
		// topAreaChartMin in place.
		if (UserInfo.isLandscapeMode()
				&& (!UserInfo.getIsIntradayChart() || AddonManager
						.isAvailTA())
				&& (dates.length > 1 || !dates[0].equals(""))) {
			calculateIndicators();
		}
		calcBarWidth();

		// Vertical gradient for the fill under the price line, running from the top down to
		// currBarY.
		Shader paintbkDrawable = new LinearGradient(0, 0, 3, currBarY,
				new int[] { 0xffd6b57c, 0xff855218 }, null,
				Shader.TileMode.MIRROR);

		paintbk.setShader(paintbkDrawable);

		ChartProperties.setCurrBarX(4);

		// The bitmap is flooded with the paint colour, and the background gradient is drawn over
		// it.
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
			// Line mode: the price series is drawn with ind 0 as the main series
			// (isIndicatorOnMain false), which also records the range used by the pivot lines.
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

			// Axis lines are drawn after the series so they sit on top.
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
			// Three page dots centred at the bottom, with a radius scaled from the screen height;
			// the third is drawn dark.
			int rad = Investar.getHeight() * 3 / 420;
			int gap = 2;
			int startX = Investar.getWidth() / 2 - (rad * 3 - gap);
			for (int i = 0; i < 3; i++) {
				int col;
				if (i == 2) {
					col = Color.BLACK;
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

		// Area-zoom box: the end point is clamped vertically between verSpace and getCurrBarY and
		// kept left of the y-axis, and a start past the axis moves 3 bars left of it. The box is
		// drawn with alpha 50, and only when its start x is positive.
		if (ChartProperties.isDrawBox()) {

			txtPaint.setStrokeWidth(1);
			txtPaint.setStyle(Paint.Style.FILL);
			txtPaint.setColor(Color.BLACK);
			txtPaint.setAlpha(50);
			float temp = getCurrBarY();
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
				ChartProperties.getDrawBoxS().x = temp - 3 * barWidth;
			}

			if (ChartProperties.getDrawBoxS().x > 0) {
				canvas1.drawRect(ChartProperties.getDrawBoxS().x,
						ChartProperties.getDrawBoxS().y,
						ChartProperties.getDrawBoxE().x,
						ChartProperties.getDrawBoxE().y, txtPaint);
			}
		}

		// Indicators are drawn last so they overlay the price series; cursor details are refreshed
		// unless data is loading.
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

	/**
	 * Toggles pinch-overlay mode; intraday without isAvailTA calls buyTAAddon and returns. Turning
	 * the mode off keeps overlay mode only while the cursor is on; turning it on disables area
	 * zoom and the box.
	 */
	public void pinchZoom() {
		if (UserInfo.getIsIntradayChart() && !AddonManager.isAvailTA()) {
			UserInfo.setChartIconItem("Pinch zoom mode is");
			LandscapeChartActivity.buyTAAddon(false);
			return;
		}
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
	
	/**
	 * Restores the unzoomed window: the start goes back to the duration's start, the end to the
	 * last record, the zoom counters and zoom modes are cleared, and ChartHelper's zoom state is
	 * reset. The bars are then resized and the cursor realigned where allowed.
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
		if (!UserInfo.getIsIntradayChart() || (AddonManager.isAvailTA()))
			updCrsrPos();
		if (!ChartProperties.getCrsrVisibility() && UserInfo.isLandscapeMode()) {
			LandscapeChartActivity.setDummyTVMode(false);
		}
	}

	// area -1 sets the top area range, 0 widens it, 1 and 2 set the second and third areas
	public void setAreaMaxMin(float[] high, float[] low, int area) {
		// Scans startCnt..end of high and low, rounds the result to readable bounds and measures
		// the label column. On return txtPaint is left at half of space, because oldSize is read
		// after that size is set.
		int end = 0, k = 0;
		float highVal = 0, lowVal = Integer.MAX_VALUE;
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

		// Price range: entries with a high of 0 or less are skipped. Ranges of 2 units or less
		// (prices / 100) are rounded out to whole units, and wider ones go through
		// ChartHelper.roundUp and roundDown. Example: 10230 and 10110 give 102.3 and 101.1, a span
		// of 1.2, so the range becomes 10100 to 10300.
		if (area == -1) {

			for (k = startCnt; k <= end; k++) {
				if (high[k] > 0) {
					if (!(highVal > high[k]))
						highVal = high[k];
					if (!(lowVal < low[k]))
						lowVal = low[k];
				}
			}
			if (lowVal == Integer.MAX_VALUE)
				lowVal = 0;

			topAreaChartMax = highVal;
			topAreaChartMin = lowVal;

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
			// The label column is reset here from the rounded maximum plus 'W'; the other areas
			// can only widen it.
			yAxisSpace = txtPaint.measureText(String.valueOf(Math.round(topAreaChartMax / 100) + "W"));
		} else {

			if ((area == 1) || (area == 2)) {
				String indName = area == 1 ? currSecond1Name : currThird1Name;
				// ADX skips points whose low is 0 or whose high is NaN; RSI skips NaN highs and 0
				// lows separately; other indicators skip NaN only.
				if (indName.equalsIgnoreCase("ADX")) {
					for (k = startCnt; k <= end; k++) {
						if (low[k] != 0 && !Float.isNaN(high[k])) {
							if (!(highVal > high[k]))
								highVal = high[k];
							if (!(lowVal < low[k]))
								lowVal = low[k];
						}
					}
				} else if (indName.equalsIgnoreCase("RSI")) {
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
			// When no valid low was found, lowVal is still Integer.MAX_VALUE, and it becomes 0.
			if (lowVal == Integer.MAX_VALUE)
				lowVal = 0;
			float fMin = 0, fMax = 0;
			final int million = 1000000, thousand = 1000;
			// Area 0 merges the top indicator extremes into the price range and rounds again.
			if (area == 0) {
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
				// MACD and ADX are rounded in units of 100, matching their scaled storage.
				if (indName1.equalsIgnoreCase("MACD") || indName1.equalsIgnoreCase("ADX")) {
					fMax = highVal / 100;
					fMin = lowVal / 100;
					highVal = ChartHelper.roundUp(fMax) * 100;
					lowVal = ChartHelper.roundDown(fMin) * 100;

					temp_yAxisSpace = txtPaint.measureText(String.valueOf(Math.round(highVal / 100) + "W"));

				} else if ((indName1.equalsIgnoreCase("VOLUME"))
						|| (indName1.equalsIgnoreCase("OPEN INTEREST"))) {

					// Volume and open interest are rounded in millions from 10,000,000 and in
					// thousands from 10,000, and otherwise as they are; the label width is
					// measured on the shortened number. Example: 23,456,789 is rounded by
					// ChartHelper as 23.456789 millions and then multiplied back.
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
	/**
	 * Makes sure the shared bitmap exists and binds canvas1 to it. A position not yet cached gets
	 * an entry appended to imageCache; if that step fails, the cache is dropped, memory is
	 * collected and the bitmap is rebuilt.
	 */
	public void setBitmap(int posi) {
		bitmapArrayPos = posi;

		imageCache = imageCache == null ? new ArrayList<String>() : imageCache;
		if (imageCache == null || imageCache.size() > posi) {

			if (bitmap == null || bitmap.isRecycled()) {
				// The bitmap is sized for landscape: as wide as the screen height and as high as
				// the screen width.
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

	public void setChartItem(int item) {
		chartItem = item;
		setZoomIncrement(item);
	}
	/**
	 * Chooses the chart-type icon: the line icon when isAvailTA is true or for free-version daily
	 * candles, otherwise the candle icon. infoBitmap takes its bitmap, and its size drives layout
	 * and hit tests.
	 */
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

	public void setStartCnt(int startCnt) {
		this.startCnt = startCnt;
	}
	/**
	 * Copies the bitmap to the view and draws texts straight onto the view canvas: in landscape
	 * the scrip name, duration and timeframe and the menu icon; in portrait the scrip name, cut to
	 * fit; and the unavailable-data notice. A bitmap that no longer matches the landscape size is
	 * rebuilt and repainted first.
	 */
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
			bitmap.recycle();
			bitmap = null;
			bitmap = Bitmap.createBitmap(Investar.getHeight(), Investar.getWidth(), Bitmap.Config.RGB_565);
			paint();
		}

		canvas.drawBitmap(bitmap, 0, 0, null);
		
		// The overlay needs the tab sizes, so it waits until drawLabels has set durationSpace.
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
			float pMargin = (verSpace / 2 - r.height()) / 2;
			if (UserInfo.isLandscapeMode()) {
				canvas.drawText(cScrip, 4f, (pp / 2) + (r.height() / 2) + 3, txtPaint);
				txtPaint.setTextSize(txtPaint.getTextSize() / 2 + 3);
				String timeFrame = getTimeFrame(cScrip);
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
				// A portrait scrip name wider than the space right of the tabs is cut to that
				// space divided by the width of 'W'; for example, 200 pixels at 20 per 'W' keeps
				// 10 characters.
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
		// The unlock flag is cleared once landscape data is on screen.
		if (UserInfo.isLandscapeMode() && startCnt < close.length - 1 && close[startCnt] > 0 && isUnlocked) {
			isUnlocked = false;
		}
		if (isUnavailChartData) {
			int size = UserInfo.isLandscapeMode() ? 20 : 16;
			txtPaint.setTextSize(size);
			if (gradDrawable != null) {
				gradDrawable.setBounds(0, (int) topMargin, ChartProperties.getChartWidth(),
						ChartProperties.getChartHeight());
				gradDrawable.draw(canvas1);
			}

			txtPaint.setColor(Color.GRAY);
			txtPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("Data not available for this scrip..", ChartProperties.getChartWidth() / 2,
					ChartProperties.getChartHeight() / 2, txtPaint);
		}
	}

	/**
	 * Toggles buy and sell markers and repaints; intraday without isAvailTA calls buyTAAddon
	 * instead. Cursor details are refreshed if they are shown.
	 */
	public void showBuySellSignal() {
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
		if (ChartProperties.getCrsrVisibility() && (!UserInfo.getIsIntradayChart() || AddonManager.isAvailTA()))
			showOHLC();

	}

	// Loads the stored chart data of the current scrip and draws it
	public void showChart() {
		// The stored string is 'records,expiry', with optional SBD text from the first '&'.
		// Everything from the last ',' is cut before parsing, and without a ',' nothing is parsed
		// or drawn.
		String mode = UserInfo.getIsIntradayChart() ? "I" : "E";
		data = PreferencesManager.getPreferenceData("chart"
				+ UserInfo.getCurrScrip() + mode);
		if (data.indexOf("&") > -1) {
			SBDValues = data.substring(data.indexOf("&"));
		}
		int idx = data.lastIndexOf(",");
		if (idx > -1) {
			data = data.substring(0, idx);
			isDrawLine = true;
			manipChartData();
			displayChart();
		}
	}

	/**
	 * In landscape, shows the quick-action menu near the bottom right.
	 */
	public void showChartOptions() {
		if (UserInfo.isLandscapeMode()) {
			AndroidAction action = new AndroidAction();
			action.setRootView(this);
			action.setContext(LandscapeChartActivity.getCtx());
			action.showMenu1();
			action.show(this, Investar.getHeight() - 5, Investar.getWidth()
					- (int) (infoBitmap.getHeight() * 1.2));
		}
	}

	/**
	 * Replaces data with a fresh daily string and redraws; intraday charts ignore it.
	 */
	public void showEODLastCandleChart(String data1) {
		if (!UserInfo.getIsIntradayChart()) {
			data = data1;
			fillDates();
			onChartSwitch();
			showChart();
			isGettingChart = false;
		}
	}

	/**
	 * Sets the help texts when help is enabled, then calls AndroidHelper.flip.
	 */
	public void showHelp() {
		if (AndroidHelper.getIsHelp()) {
			AndroidHelper.setHeaderText(UserInfo.getIndicatorHeaderText());
			AndroidHelper.setInfoText(UserInfo.getChartPageHelpText());
			AndroidHelper.setContext(LandscapeChartActivity.getCtx());
			AndroidHelper.config();
		}
		AndroidHelper.flip();
	}

	// Interactive Mode
	public void showInteraction() {

		// Toggles the cursor. Turning it off realigns the cursor, replaces the OHLC box with a
		// fresh one in landscape, leaves overlay mode and clears pointerY. Turning it on disables
		// pinch and area zoom; with data access it also creates the box if needed and shows the
		// details at once.
		if (!isViewLoaded)
			enableBitmap();

		if (UserInfo.getIsIntradayChart() && !AddonManager.isAvailTA()) {
			UserInfo.setChartIconItem("Interactive Mode is");
			LandscapeChartActivity.buyTAAddon(false);
		} else {
			ChartProperties.setCrsrVisibility(!ChartProperties
					.getCrsrVisibility());
			if (!ChartProperties.getCrsrVisibility()) {
				int end = (endCnt > 0) ? endCnt : close.length;
				ChartHelper.adjustCursor(chartItem, this, startCnt, end);
				isCrosshairRemove = true;

				if (OHLCBoxView != null) {
					OHLCBoxView.setBitmapNull();
					OHLCBoxView = null;
					invalidate();
				}

				if (UserInfo.isLandscapeMode()) {
					OHLCBoxView = new ShowOHLCBox(LandscapeChartActivity
							.getCtx());
					OHLCBoxView.setYAxisSpace(yAxisSpace);
				}

				LandscapeChartActivity.setDummyTVMode(false);
				Toast.makeText(getContext(), "Interactive mode is disabled.",
						Toast.LENGTH_SHORT).show();

				isDummyForFreeVer = false;
				pointerY = 0;

			} else {
				ChartProperties.setPinchO(false);
				ChartProperties.setIsAZoom(false);

				LandscapeChartActivity.setDummyTVMode(true);
				if (!UserInfo.getIsIntradayChart() || AddonManager.isAvailTA()) {
					Toast.makeText(getContext(),
							"Interactive mode is enabled.", Toast.LENGTH_SHORT)
							.show();

					if (ChartProperties.isPinch()) {
						ChartProperties.setPinch(false);
					}

					isDummyForFreeVer = true;

					int end = (endCnt > 0) ? endCnt : close.length;
					if (ChartHelper.getCursorDate().length() > 0) {
					}

					ChartHelper.adjustCursor(chartItem, this, startCnt, end);

					if (UserInfo.isLandscapeMode() && (OHLCBoxView == null)) {
						OHLCBoxView = new ShowOHLCBox(LandscapeChartActivity
								.getCtx());
						OHLCBoxView.setYAxisSpace(yAxisSpace);
					}

					enableBitmap();
					invalidate();
					showOHLC();

					isViewLoaded = false;
				}
			}
		}
	}

	// Show OHLC Details in the Graphic View
	public void showOHLC() {
		// Finds the record under ChartProperties.getTouchX and computes the y of its close. It
		// then writes a ';'-separated text to the OHLC box: date, open, high, low and close, each
		// indicator value, and any SBD text for that date. Example: bar width 4, touch x 101 and
		// startCnt 100 select index 125.
		paint.setColor(Color.RED);

		currBarY = (isSecondIndicator && (!UserInfo.getIsIntradayChart() || AddonManager
				.isAvailTA())) ? topHeight : ChartProperties.getChartHeight();
		touchX = ChartProperties.getTouchX();

		// Calculates the pos of the particular cnt
		int i = (int) (touchX / barWidth);
		i = i + startCnt;

		endCnt = (endCnt == close.length) ? endCnt - 1 : endCnt;

		int end = (endCnt > 0) ? endCnt : (close.length - 1);

		// A touch past the window end selects the last record, which also sets the last-candle
		// flag.
		if (i >= end) {
			i = end;
		}

		// Tapped in mid of screen area
		if (i <= end) {
			// Tapped in mid
			if (i < end) {
				ChartProperties.setLCndl(false);
				if (dates != null && i > -1 && i < dates.length) {
					ChartHelper.setCursorDate(dates[i]);
				}
			}
			// Tapped last candle or empty area.
			else if (i == end) {
				ChartProperties.setLCndl(true);
				if (i > -1 && i < dates.length) {
					ChartHelper.setCursorDate(dates[i]);
				}
			}

			int cHeight = ChartProperties.getChartHeight();
			verSpace = UserInfo.isLandscapeMode() ? cHeight * 0.11f
					: cHeight * 0.2f;
			float y = 0;
			scale = isBottomArea ? 1 : 2;
			// The close's y uses the same mapping as the price series; an index outside close
			// leaves y at verSpace.
			if (i > -1 && i < close.length) {
				y = ((topAreaChartMax - close[i])
						* (currBarY - verSpace * scale) / (topAreaChartMax - topAreaChartMin));
			}

			y = y + verSpace;

			int heightUnit = (Investar.getHeight() * 3) / 420;

			// x is the bar's left edge; past the end it is pulled back so the box stays on the
			// last bar.
			float x = (int) (touchX / barWidth);
			int temp1 = (int) ((startCnt + x) - (end));
			if (startCnt + x >= end) {
				x = x * barWidth;
				x = x - (barWidth * temp1);
			} else {
				x = x * barWidth;
			}

			if (touchX >= ChartProperties.getChartWidth() - yAxisSpace) {
				touchX = ChartProperties.getChartWidth() - yAxisSpace;
			}

			StringBuffer sb = new StringBuffer("");
			try {
				// The details are built only when the date format matches the mode: intraday dates
				// contain a space and daily dates do not.
				if (!dates[0].equals("")
						&& (UserInfo.getIsIntradayChart() ? (dates[0]
								.indexOf(" ") > 0)
								: (dates[0].indexOf(" ") == -1))) {
					// Dates print with ':' instead of ',', and prices are divided by 100.
					sb.append(dates[i].replace(",", ":"));
					sb.append(";");
					sb.append("Open: " + String.valueOf(open[i] / 100));
					sb.append(";");
					sb.append("High: " + String.valueOf(high[i] / 100));
					sb.append(";");
					sb.append("Low: " + String.valueOf(low[i] / 100));
					sb.append(";");
					sb.append("Close: " + String.valueOf(close[i] / 100));

					try {
						if (countTopInd > 0) {
							sb.append(";");

							int indIndex = (endCnt > 0) ? (startCnt < ind ? ind
									- startCnt : startCnt)
									: (top1IndIndex + startCnt);

							// Indicator values of 0 or less print 'N/A', which covers warm-up
							// entries.
							if (currTop1Ind != null
									&& (i < currTop1Ind.length && currTop1Ind[i] > 0)) {
								DecimalFormat df = new DecimalFormat("#.##");
								sb.append(topIndToType1 + ": "
										+ df.format(currTop1Ind[i] / 100));
							} else {
								sb.append(topIndToType1 + ": " + "N/A");
							}

							if (countTopInd == 2) {
								indIndex = (endCnt > 0) ? (startCnt < ind ? ind
										- startCnt : startCnt)
										: (top1IndIndex + startCnt);
								sb.append(";");

								if (currTop2Ind != null
										&& (i < currTop2Ind.length && currTop2Ind[i] > 0)) {
									DecimalFormat df = new DecimalFormat("#.##");
									sb.append(topIndToType2
											+ ": "
											+ df.format(currTop2Ind[i] / 100));
								} else {
									sb.append(topIndToType2 + ": " + "N/A");
								}
							}
						}

						if (countSecondInd > 0) {
							sb.append(";");

							// Shorter labels for stochastic and open interest
							if(secondIndToType1.indexOf("STO")>-1){
								// Labels are shortened in place: 'STOCHASTICS(14, 3, 3)' becomes
								// 'STOC(14, 3, 3)' and open interest becomes 'Open Int'.
								String[] s = secondIndToType1.split("\\(");
								s[0] = "STOC";
								secondIndToType1 = s[0]+"("+s[1];
							}else if(secondIndToType1.indexOf("OPEN")>-1){
								secondIndToType1 = "Open Int";
							}
							if (currSecond1Ind != null
									&& (i < currSecond1Ind.length && (currSecond1Ind[i] > 0 || 
											currSecond1Name.equalsIgnoreCase("MACD")))) {
								if (currSecond1Name.equalsIgnoreCase("MACD")
										|| currSecond1Name
												.equalsIgnoreCase("ADX")) {
									DecimalFormat df = new DecimalFormat(
											"#.##");
									// Scaled MACD or ADX values between -1 and 0 print as 0; other
									// values are divided by 100 and shown with up to two decimals.
									if(currSecond1Ind[i]<0 && currSecond1Ind[i]>-1){
										sb.append(secondIndToType1 + ": "
												+ "0");
									}else{
										sb.append(secondIndToType1 + ": "
												+ df.format(currSecond1Ind[i] / 100));
									}
								} else if (currSecond1Name
										.equalsIgnoreCase("VOLUME")
										|| currSecond1Name
												.equalsIgnoreCase("Open Interest"))
								{
									int million = 1000000;
									int thousand = 1000;
									// Volume-like values print in millions (M) from 10,000,000 and
									// in thousands (K) from 10,000.
									if (currSecond1Ind[i] >= 10000000) {
										sb.append(secondIndToType1
												+ ": "
												+ String.valueOf(Math
														.round(currSecond1Ind[i]
																/ million))
												+ "M");
									} else if (currSecond1Ind[i] >= 10000) {
										sb.append(secondIndToType1
												+ ": "
												+ String.valueOf(Math
														.round(currSecond1Ind[i]
																/ thousand))
												+ "K");
									} else {
										sb.append(secondIndToType1
												+ ": "
												+ String.valueOf(Math
														.round(currSecond1Ind[i])));
									}
								} else {
									sb.append(secondIndToType1 + ": "
											+ String.valueOf(Math
													.round(currSecond1Ind[i])));
								}
							} else {
								sb.append(secondIndToType1 + ": " + "N/A");
							}

							if (countSecondInd == 2) {
								sb.append(";");

								// The second slot's value is shown only for an EMA or SMA and is
								// formatted like the first slot's indicator.
								if (currSecond2Ind != null
										&& (i < currSecond2Ind.length && (currSecond2Ind[i] > 0 || 
												currSecond1Name.equalsIgnoreCase("MACD")))) {
									if (currSecond2Name.equalsIgnoreCase("EMA")
											|| currSecond2Name
													.equalsIgnoreCase("SMA"))
									{
										if (currSecond1Name.equalsIgnoreCase("MACD")
												|| currSecond1Name
														.equalsIgnoreCase("ADX")) {
											DecimalFormat df = new DecimalFormat(
													"#.##");
											if(currSecond2Ind[i]<0 && currSecond2Ind[i]>-1){
												sb.append(secondIndToType2 + ": "
														+ "0");
											}else{
												sb.append(secondIndToType2 + ": "
														+ df.format(currSecond2Ind[i] / 100));
											}
										} else if (currSecond1Name
												.equalsIgnoreCase("VOLUME")
												|| currSecond1Name
														.equalsIgnoreCase("Open Interest"))
										{
											int million = 1000000;
											int thousand = 1000;
											if (currSecond2Ind[i] >= 10000000) {
												sb.append(secondIndToType2
														+ ": "
														+ String.valueOf(Math
																.round(currSecond2Ind[i]
																		/ million))
														+ "M");
											} else if (currSecond2Ind[i] >= 10000) {
												sb.append(secondIndToType2
														+ ": "
														+ String.valueOf(Math
																.round(currSecond2Ind[i]
																		/ thousand))
														+ "K");
											} else {
												sb.append(secondIndToType2
														+ ": "
														+ String.valueOf(Math
																.round(currSecond2Ind[i])));
											}
										} else {
											sb.append(secondIndToType2
													+ ": "
													+ String.valueOf(Math
															.round(currSecond2Ind[i])));
										}
									}
								} else {
									sb.append(secondIndToType2 + ": " + "N/A");
								}
							}

							// For Third Screen
							if (countThirdInd > 0) {
								
								// Shorter labels for stochastic and open interest
								if(thirdIndToType1.indexOf("STO")>-1){
									String[] s = thirdIndToType1.split("\\(");
									s[0] = "STOC";
									thirdIndToType1 = s[0]+"("+s[1];
								}else if(thirdIndToType1.indexOf("OPEN")>-1){
									thirdIndToType1 = "Open Int";
								}
								sb.append(";");

								if (currThird1Ind != null
										&& (i < currThird1Ind.length && (currThird1Ind[i] > 0 || 
										currThird1Name.equalsIgnoreCase("MACD")))) {
									if (currThird1Name
											.equalsIgnoreCase("MACD")
											|| currThird1Name
													.equalsIgnoreCase("ADX")) {
										DecimalFormat df = new DecimalFormat(
												"#.##");
										if(currThird1Ind[i]<0 &&currThird1Ind[i]>-1){
											sb.append(thirdIndToType1 + ": "
													+ "0");
										}else{
											sb.append(thirdIndToType1 + ": "
													+ df.format(currThird1Ind[i]/100));
										}
									} else if (currThird1Name
											.equalsIgnoreCase("VOLUME")
											|| currThird1Name
													.equalsIgnoreCase("Open Interest"))
									{
										int million = 1000000;
										int thousand = 1000;
										if (currThird1Ind[i] >= 10000000) {
											sb.append(thirdIndToType1
													+ ": "
													+ String.valueOf(Math
															.round(currThird1Ind[i]
																	/ million))
													+ "M");
										} else if (currThird1Ind[i] >= 10000) {
											sb.append(thirdIndToType1
													+ ": "
													+ String.valueOf(Math
															.round(currThird1Ind[i]
																	/ thousand))
													+ "K");
										} else {
											sb.append(thirdIndToType1
													+ ": "
													+ String.valueOf(Math
															.round(currThird1Ind[i])));
										}
									} else {
										sb.append(thirdIndToType1
												+ ": "
												+ String.valueOf(Math
														.round(currThird1Ind[i])));
									}
								} else {
									sb.append(thirdIndToType1 + ": " + "N/A");
								}

								if (countThirdInd == 2) {
									sb.append(";");

									if (currThird2Ind != null
											&& (i < currThird2Ind.length && (currThird2Ind[i] > 0 || 
											currThird1Name.equalsIgnoreCase("MACD")))) {
										if (currThird2Name.equalsIgnoreCase("EMA")
												|| currThird2Name
														.equalsIgnoreCase("SMA"))
										{
											if (currThird1Name
													.equalsIgnoreCase("MACD")
													|| currThird1Name
															.equalsIgnoreCase("ADX")) {
												DecimalFormat df = new DecimalFormat(
														"#.##");
												if(currThird2Ind[i]<0 &&currThird2Ind[i]>-1){
													sb.append(thirdIndToType2
															+ ": " + "0");
												}else{
													sb.append(thirdIndToType2
															+ ": "
															+ df.format(currThird2Ind[i]/100));
												}
											} else if (currThird1Name
													.equalsIgnoreCase("VOLUME")
													|| currThird1Name
															.equalsIgnoreCase("Open Interest"))
											{
												int million = 1000000;
												int thousand = 1000;
												if (currThird2Ind[i] >= 10000000) {
													sb.append(thirdIndToType2
															+ ": "
															+ String.valueOf(Math
																	.round(currThird2Ind[i]
																			/ million))
															+ "M");
												} else if (currThird2Ind[i] >= 10000) {
													sb.append(thirdIndToType2
															+ ": "
															+ String.valueOf(Math
																	.round(currThird2Ind[i]
																			/ thousand))
															+ "K");
												} else {
													sb.append(thirdIndToType2
															+ ": "
															+ String.valueOf(Math
																	.round(currThird2Ind[i])));
												}
											} else {
												sb.append(thirdIndToType2
														+ ": "
														+ String.valueOf(Math
																.round(currThird2Ind[i])));
											}
										}
									} else {
										sb.append(thirdIndToType2 + ": "
												+ "N/A");
									}
								}
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (OHLCBoxView != null) {

						OHLCBoxView.setContent(sb.toString());
						// The SBD text for the date is the part after the second ':' of each
						// entry, or after the first ':' when there is no second; several entries
						// are joined with ' , '.
						if (SBDData != null) {
							String s = "";
							for (int k = 0; k < SBDDate.length; k++) {
								if (dates[i].equals(SBDDate[k])) {
									if (!s.equals(""))
										s += " , ";
									String s1 = SBDData[k].substring(SBDData[k]
											.indexOf(":") + 1);
									try {
										String[] parts = s1.split(":");
										s = s + parts[1];
									} catch (Exception e) {
										s = s + s1;
									}
								}
							}
							if (!s.equals(""))
								OHLCBoxView.setSBDValue(s);
						}
						// The box is anchored 5 pixels right of the bar's left edge, and half a
						// bar further in candle mode.
						pointerY = y;
						closeAtSelectedPoint = close[i] / 100;
						float temp = ChartProperties.getIsCandleChart() ? barWidth / 2
								: 0;
						OHLCBoxView.drawBox(5 + x + temp, y);
						OHLCBoxView.invalidate();
					}
				}
				invalidate();
			} catch (Exception ex) {
				Log.d("Exception ",
						"occured while trying to work with date...");
				Log.d("-----------Exception :" + ex.toString(), "-----");
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Toggles pivot levels; intraday without isAvailTA calls buyTAAddon instead.
	 */
	public void showPivotLine() {
		if( UserInfo.getIsIntradayChart() && !AddonManager.isAvailTA() ) {
			UserInfo.setChartIconItem("Pivot Point is");
			LandscapeChartActivity.buyTAAddon(false);
		} else {
			pivoteLine = !pivoteLine ? true : false;
			enableBitmap();
			if( ChartProperties.getCrsrVisibility() && (!UserInfo.getIsIntradayChart() || AddonManager.isAvailTA()) ) {
				showOHLC();
			}
			invalidate();
		}
	}
	
	/**
	 * When an area selection ends (isDraw false), the window takes the indices ChartHelper
	 * computed and the cursor is kept inside it; the bitmap is repainted either way.
	 */
	public void showSelectedArea( boolean isDraw ) {
		if(!isDraw){
			startCnt = ChartHelper.getZSIdx();
			endCnt = ChartHelper.getZEIdx();
			calcBarWidth();
			
			if( ChartProperties.getCrsrVisibility() ) {
				int end = endCnt > 0 ? endCnt : close.length -1;
				ChartHelper.isCrsrInRange(chartItem, this, startCnt, end);
				ChartHelper.adjustCursor(chartItem, this, startCnt, end);
				showOHLC();
			}
			
			if( !ChartProperties.getCrsrVisibility() ) {
				LandscapeChartActivity.setDummyTVMode(false);
			}
			isReset = false;
		}
		
		enableBitmap();
		invalidate();
	}
	
	/**
	 * Realigns the cursor to the window and refreshes the details when the cursor is shown; end
	 * here is the length, not the last index.
	 */
	public void updCrsrPos(){
		if( ChartProperties.getCrsrVisibility() ) {
			int end = endCnt > 0 ? endCnt : close.length;
			UserInfo.setIsIntradayChartP(chartItem < 2);
			ChartHelper.adjustCursor(chartItem, this, startCnt, end);
			showOHLC();
		}
	}
	
	/**
	 * Chooses between a server request and the stored copy. A missing copy, or an expired one
	 * under auto-update, starts GetServerData. Otherwise the stored string is parsed and drawn at
	 * once, and for daily data with isAvailTA an expired last candle is refreshed through
	 * Section2View's view.
	 */
	public void updateData() {
		String chartData = "",scr = "";
		ChartProperties.setCurrBarX(0);
		scr = "chart"+UserInfo.getCurrScrip()+( UserInfo.getIsIntradayChart() ? "I" : "E");
		chartData = PreferencesManager.getPreferenceData( scr);
		
		boolean isExp = false;
		
		if(UserInfo.isChartAutoUpdate()){
			if(chartData.length() > 0 && chartData.indexOf(",") > -1){
				int lastIndex = chartData.lastIndexOf(",");
				if(chartData.indexOf("&") > -1){
					chartData.substring(lastIndex+1,chartData.indexOf("&"));
				}else{
					chartData.substring(lastIndex+1);
				}
				isExp = UserInfo.isChartExpired();
			}
		} else{
			isExp = false;
		}

		// The request mode is '1' for 1-minute intraday data, 'i' for other intraday data and 'e'
		// for daily data.
		if( ( chartData != null && chartData.length() == 0) || isExp){
			if(UserInfo.isLandscapeMode()){
				if(ChartProperties.isNewChart()){
					LandscapeChartActivity.startPB();
				}
				
				ChartProperties.setNewChart(false);
			}else{
				Investar.startCVPBar();
			}
			isTimerStart = true;
			showChart = false;
			String mode = "";

			if(UserInfo.getIsIntradayChart()){
				if(AddonManager.is1min(UserInfo.isFO(UserInfo.getCurrScrip()))){
					mode = "1";
				}else{
					mode = "i";
				}
			}else{
				mode = "e";
			}
			ld = "";
			// Under auto-update, ld is the 19 characters after the last '#' of the stored string,
			// with ',' turned into ':' and spaces into %20; daily requests send it empty.
			if(UserInfo.isChartAutoUpdate() && chartData.length() > 0){
				int idx = chartData.lastIndexOf("#");
				if(idx > -1 && (idx + 20) < chartData.length()){
					ld = chartData.substring(idx+1,idx + 20);
				}
			}
			if(mode.equalsIgnoreCase("e")){
		       ld = "";
			}
			ld = ld.replace(',',':');
			ld = ld.replace(" ", "%20");
			// The request address is built from the user's host, port and project settings, with
			// scrip, source, ld and mode parameters.
			StringBuffer sb = new StringBuffer("");
			sb.append("http://");
			sb.append(UserInfo.getIP());
			sb.append(":" + UserInfo.getPort() + "/" + UserInfo.getProjectName() + "/ChartServlet?scrip=");
			sb.append(UserInfo.getCurrScrip());
			sb.append("&src=");
			sb.append(UserInfo.getSource());
			sb.append("&ld=");
			sb.append(ld);
			sb.append("&mode=");
			sb.append(mode);
			
			GetServerData g = new GetServerData();
			g.execute(new String[] {sb.toString()});
		}else{
			isTimerStart = true;
			String mode = "";
	    	if(UserInfo.getIsIntradayChart() ){
	    		mode = "I";
	    	}else{
	    		mode = "E";
	    	}
	    	data = PreferencesManager.getPreferenceData( "chart" + UserInfo.getCurrScrip() + mode);
	    	if(data.indexOf("&") > -1){
				SBDValues = data.substring(data.indexOf("&"));
			}
	    	
	    	// The text from the last ',' on (expiry and SBD) is cut before parsing.
	    	int idx = data.lastIndexOf(",");
			data = data.substring(0,idx);
			
			manipChartData();
			
			isDrawLine = true;
			showChart = true;
		
			if(showChart){
				displayChart();
			}
			if(UserInfo.isLandscapeMode() && LandscapeChartActivity.getVisitedVector() != null     
				&& LandscapeChartActivity.getVisitedVector().indexOf(UserInfo.getCurrScrip()) == -1){
				LandscapeChartActivity.setVisitedVector(UserInfo.getCurrScrip());
			}
			if( AddonManager.isAvailTA() && !UserInfo.getIsIntradayChart() ) {
				if(UserInfo.isEODLastCandleExpired()){
					CustomDrawableView view = Section2View.getView();
			    	if( view != null ) {
			    		view.setChart(this);
			    		view.updateData();
			    	}
				}	
			}
			
			if(isGettingChart){
				isGettingChart = false;
			}
		}
	}
	
	/**
	 * Switches the duration from a tap. In portrait the tab is x / durationSpace, so x 200 with
	 * 90-pixel tabs is tab 2 (1M); in landscape x itself is taken as the tab index. The chart is
	 * reset, the OHLC box rebuilt and the zoom state cleared, and data is loaded only for taps
	 * above verSpace.
	 */
	public void updateResolution( float x, float y ) {
		ChartProperties.setNewChart(true);
		int item;
		
		if(UserInfo.isLandscapeMode()){
			item = (int) x;
		} else{
			item = (int) ( x/durationSpace );
		}
		if( item < 5 ) {
			// Crossing between intraday and daily sets the last-candle flag.
			if((item < 2 && !UserInfo.getIsIntradayChart()) || (item > 1 && UserInfo.getIsIntradayChart())){
				ChartProperties.setLCndl(true);
			}
			resetChart();
			
			UserInfo.setIsIntradayChartP(UserInfo.getIsIntradayChart());	
			chartItem = item;
			if(OHLCBoxView != null) {
				OHLCBoxView.setBitmapNull();
				OHLCBoxView = null;
			}
			if(UserInfo.isLandscapeMode()){
				OHLCBoxView = new ShowOHLCBox(LandscapeChartActivity.getCtx());
				OHLCBoxView.setYAxisSpace(yAxisSpace);
			}
			zoomRange = 0;
			isMaxZoom2 = false;
			isMaxZoom1 = false;
			isUnavailChartData = false;
			pointerY = 0;
			if(UserInfo.isLandscapeMode() && !AddonManager.isAvailTA() && chartItem < 2){
				LandscapeChartActivity.setDummyTVMode(false);
			}else if(UserInfo.isLandscapeMode() && !AddonManager.isAvailTA() && chartItem > 1){
				LandscapeChartActivity.setDummyTVMode(isDummyForFreeVer);
			}
			setDuration();
			setZoomIncrement(chartItem);
			if(UserInfo.isLandscapeMode()){
				LandscapeChartActivity.applyIndicatorChange();
			}
			// Tabs 0 and 1 load intraday data from the first record; tabs 2 and up load daily
			// data.
			if( ( chartItem == 0 || chartItem == 1) && (y < verSpace) ) {
				startCnt = 0;
				UserInfo.setChartPeriod(chartItem);
				isUnlocked = true;
				enableBitmap();
				intraSettings();
				UserInfo.setIsIntradayChartP(UserInfo.getIsIntradayChart());
			} else if( chartItem >= 2 && (y < verSpace) ){
				UserInfo.setChartPeriod(chartItem);
				isUnlocked = true;
				enableBitmap();
				EODSettings();
				UserInfo.setIsIntradayChartP(UserInfo.getIsIntradayChart());
			}
			if(!UserInfo.getIsIntradayChartP() && item < 2 || UserInfo.getIsIntradayChartP() && item > 1){
		    	ChartProperties.setLCndl(true);
		    }
			
			if(!UserInfo.getIsIntradayChart() || AddonManager.isAvailTA()){
			   updCrsrPos();
			}
			
			// The chart-type icon is chosen again because the intraday flag may have changed.
			setChartType();
		}
	}
	
	/**
	 * Zooms in by moving the start right, and only when there are at least 20 records. Full steps
	 * of zoomIncrement run while the new start stays more than 4 bars before the end; after that,
	 * a half step and a 5-bar step are each taken once. Example: end 100, step 15 and start 75
	 * moves to 90. The next call cannot take a full or half step and moves to 95, and further
	 * calls change nothing.
	 */
	public void zoomIn(){
		isReset = false;
		int end = endCnt > 0 ? endCnt : close.length;
		if(close.length >= 20){
			if(startCnt + zoomIncrement < end - 4){
				startCnt+=zoomIncrement;
				startCntForZoom = startCnt;
				zoomRange++;
			}else if(startCnt < end - zoomIncrement / 2 - 3 && !isMaxZoom2){
				startCnt+=(zoomIncrement/2);
				startCntForZoom = startCnt;
				isMaxZoom2 = true;
			}else if(startCnt < end - 8 && !isMaxZoom1){
				startCnt+=5;
				startCntForZoom = startCnt;
				isMaxZoom1 = true;
			}
			
			// ChartHelper gets the dates at the new start and at the last visible index.
			ChartHelper.setAZDates(dates[startCnt], dates[end - 1]);
			calcBarWidth();
			updCrsrPos();
		}
	}
	
	/**
	 * Undoes zoom steps in reverse order: first the 5-bar step, then the half step, then full
	 * steps down to originalStartCnt. A start moved by pinch goes back by half steps or snaps to
	 * the original, and an unzoomed chart is reset.
	 */
	public void zoomOut(){
		if(isMaxZoom1){
			isMaxZoom1 = false;
			startCnt-=5;
			startCntForZoom = startCnt;
		}else if(isMaxZoom2){
			isMaxZoom2 = false;
			startCnt-=(zoomIncrement/2);
			startCntForZoom = startCnt;
		}else if(zoomRange > 0){
			startCnt-=zoomIncrement;
			if(startCnt < originalStartCnt || zoomRange == 1){
				startCnt = originalStartCnt;
			}
			startCntForZoom = startCnt;
			zoomRange--;
		}else if(startCnt > originalStartCnt){
			if(startCnt - zoomIncrement > originalStartCnt){
				isMaxZoom2 = false;
				startCnt-=(zoomIncrement/2);
				startCntForZoom = startCnt;
			}else{
				startCnt = originalStartCnt;
			}
		}else{
			resetChart();
		}
		calcBarWidth();
		updCrsrPos();		
	}
	
	
	/**
	 * Fetches pivot data for the current scrip in the background. The result goes into this task's
	 * own data field, which hides the view's field.
	 */
	private class GetPivotData extends AsyncTask<String, String, String> {
		String data = "";
		
		protected String doInBackground(String... urlStr) {
			try {
				Server s = new Server();
				s.setUrl(urlStr[0]);
				data = s.executeHttpGet();
			} catch (Exception e) {
			}
			// A failed request returns the empty string.
			return data;
		}
		
		/**
		 * A response containing '[E' after its first character is cut at the first '$' and cached
		 * under the upper-case scrip, and the chart repaints. On network errors a message is shown
		 * and the request flag stays set.
		 */
		protected void onPostExecute(final String msg){
			if(!Server.isGPRSSettingsImproper() && !Server.isServerDown()){
				if( data != null && data.indexOf("[E") > 0) {
					data = data.substring( 0, data.indexOf("$") );
					UserInfo.getScripData().put( UserInfo.getCurrScrip().toUpperCase(), data );
					getPivotDataFromServer = false;
					enableBitmap();
					invalidate();
				}
			}else{
				String msg1 = "";
				if(Server.isGPRSSettingsImproper()){
					msg1 = Investar.getContext().getString(R.string.gprs_settings_error_message);
				}else{
					msg1 = Investar.getContext().getString(R.string.server_down_error_message);
				}
				Investar.showMsg( msg1  );
			}
		}
	}
	
	
	/**
	 * Fetches chart data for the current scrip. doInBackground writes the view's data field
	 * directly from the worker thread, and onPostExecute parses, merges and caches it on the UI
	 * thread.
	 */
	private class GetServerData extends AsyncTask<String, String, String> {
		
		protected String doInBackground(String... urlStr) {
			try {
				Server s = new Server();
				s.setUrl(urlStr[0]);
				isGettingChart = true;
				data = s.executeHttpGet();
			} catch (Exception e) {
				isGettingChart = false;
			}
			return data;
		}
		
		protected synchronized void onPostExecute(final String msg){
			String msg1 = "";
			if( Server.isGPRSSettingsImproper() ) {
				msg1 = Investar.getContext().getString(R.string.gprs_settings_error_message);
				if(UserInfo.isLandscapeMode()){
					LandscapeChartActivity.showMsg( msg1 );
				}else{
					Investar.showMsg( msg1 );
				}
			} else if( Server.isServerDown() ){
				msg1 = Investar.getContext().getString(R.string.server_down_error_message);
				if(UserInfo.isLandscapeMode()){
					LandscapeChartActivity.showMsg( msg1 );
				}else{
					Investar.showMsg( msg1 );
				}
			} else if( data != null && data.indexOf("SBD") > 0 ) {
				// A usable response contains 'SBD' after its first character. The text from there
				// holds the SBD items, the expiry between '$' and 'CN', and the scrip code checked
				// below.
				String exp = "";
				isUnavailChartData = false;
				enableBitmap();
				long ex;
				exp = data.substring(data.indexOf("SBD"));
				
				// Ignore responses that belong to a scrip other than the current one
				String lc = UserInfo.getCurrScrip();
				// A response for another scrip returns early, which leaves the loading flags as
				// they are.
				if(!exp.toLowerCase().contains(lc.toLowerCase())){
					return;
				}
				data = data.substring(0, data.indexOf("SBD")-1);
				
				// The SBD items between 'SBD' and '$' are '#'-separated. Commas are removed and
				// the items joined by '&' with a leading '&', the form manipChartData splits.
				SBDValues = exp.substring(3, exp.indexOf("$"));
				
				if(SBDValues.indexOf("#") > -1){
					SBDValues = SBDValues.replaceAll(",", "");
					SBDValues = "&"+SBDValues.replaceAll("#", "&");
				} else{
					SBDValues = "";
				}
				ex = UserInfo.getChartExpiry(exp.substring(exp.indexOf("$")+1, exp.indexOf("CN")));
				
				// Under auto-update the response holds only new records, which are merged into the
				// stored records through ChartHelper.manipData and appended when not already
				// present. With 1-minute data on intraday durations, the new records are also
				// passed to ChartHelper.appCndle with the current period.
				if(UserInfo.isChartAutoUpdate()){
					String scr = "chart" + UserInfo.getCurrScrip() + (UserInfo.getIsIntradayChart() ? "I" : "E");
					String chartCache = PreferencesManager.getPreferenceData(scr);
					if(chartCache.length() > 0){
						if(chartItem < 2 && ChartHelper.getLen() > 0 && AddonManager.is1min(UserInfo.isFO(UserInfo.getCurrScrip()))){
							String timeFrame = getTimeFrame(UserInfo.getCurrScrip());
							if(timeFrame!= null && timeFrame.length() > 0){
								if(timeFrame.equalsIgnoreCase("5min")){
									period = 5;
								}else if(timeFrame.equalsIgnoreCase("1min")){
									period = 1;
								}
								// period is the static field set just above; a timeframe other
								// than 1min or 5min leaves it at its old value.
								String data1[] = data.split("#");
								ChartHelper.appCndle(data1, period);
							}
						}
						showChart = false;
						if(chartCache.indexOf(",") > -1){
							int idx = chartCache.lastIndexOf(",");
							chartCache = ChartHelper.manipData(data, chartCache.substring(0, idx));
							StringBuffer sb = new StringBuffer("");
							sb.append(chartCache);
							if(data.indexOf("SBD") > -1){
								data = data.substring(0, data.indexOf("SBD") - 1);
							}
							if(!sb.toString().contains(data)){
								if(chartCache.length() > 0){
									sb.append("#");
								}
								sb.append(data);
							}
							data = sb.toString();
						}
					}
				}
				
				// An empty ld means a full load, which is drawn at once; an incremental load
				// recomputes the start and redraws from the cache.
				if(ld.length() == 0){
					showChart = true;
				}
				
				if(data.indexOf("SBD") > -1){
					exp = data.substring(data.indexOf("SBD"));
					data = data.indexOf("SBD") != 0 ? data.substring(0, data.indexOf("SBD") - 1) : "";
					ex = UserInfo.getChartExpiry(exp.substring(exp.indexOf("$")+1, exp.indexOf("CN")));
				}
				manipChartData();
				
				// The cache entry is 'records,expiry' followed by the SBD text, the layout that
				// showChart and updateData parse.
				StringBuffer sb = new StringBuffer("");
				sb.append(data);
				sb.append(",");
				sb.append(String.valueOf(ex));
				if(!SBDValues.equals("")) {
					sb.append(SBDValues);
				}
				
				UserInfo.addChartCache(UserInfo.getCurrScrip(), sb.toString());
				isTimerStart = false;
				
				if(showChart){
					displayChart();
				}
				
				if(UserInfo.isLandscapeMode()){
					LandscapeChartActivity.setVisitedVector(UserInfo.getCurrScrip());   
				}
				isDrawLine = true;
				
				// For an incremental load, the start marker and zoom start are restored before
				// showChart parses the stored copy again.
				if(!showChart){
					ChartHelper.changeDuration(dates);
					startCnt = ChartHelper.getIntraMarker();
					originalStartCnt = startCnt;
					if(zoomRange > 0 && oldChartItem == chartItem && UserInfo.isLandscapeMode()){
						startCnt = startCntForZoom;
					}
					showChart = true;
					showChart();
				}
				if( AddonManager.isAvailTA() && !UserInfo.getIsIntradayChart() ) {
					CustomDrawableView view = Section2View.getView();
			    	if( view != null ) {
			    		view.setChart(self);
			    		view.updateData();
			    	}
		    	}	
				LandscapeChartActivity.stopPB();	
			} else{
				// No 'SBD' in the response: with no stored copy the unavailable notice is shown;
				// with a stored copy and auto-update, the stored intraday copy is redrawn.
				String scr = "chart" + UserInfo.getCurrScrip() + (UserInfo.getIsIntradayChart() ? "I" : "E");
				
				if(PreferencesManager.getPreferenceData(scr).length() == 0){
					isUnavailChartData = true;
					if(UserInfo.isLandscapeMode()){
						LandscapeChartActivity.stopPB();
					}
					displayChart();
				}else{
					isUnavailChartData = false;
					if(UserInfo.isChartAutoUpdate()){
						data = PreferencesManager.getPreferenceData( "chart" + UserInfo.getCurrScrip() + "I");
						
						int idx = data.lastIndexOf(",");
						data = data.substring(0,idx);
						manipChartData();
						isDrawLine = true;
						showChart = true;
					
						if(showChart){
							displayChart();
						}
						if(UserInfo.isLandscapeMode()){
							Vector visitedCharts = LandscapeChartActivity.getVisitedVector();
							if(visitedCharts != null && visitedCharts.indexOf(UserInfo.getCurrScrip()) == -1){
								LandscapeChartActivity.setVisitedVector(UserInfo.getCurrScrip());
							}
							LandscapeChartActivity.stopPB();
						}
					}	
				}
			}
			// Loading ends here: isGettingChart and isTimerStart are cleared on every path that
			// reaches this point.
			isChartLoaded = true;
			if(!UserInfo.isLandscapeMode()){
				isGettingChart = false;
			}else if(UserInfo.isLandscapeMode() && chartItem < 2){
				if(UserInfo.isChartAutoUpdate()){
					isGettingChart = false;
				}
			}
			isTimerStart = false;
			isGettingChart = false;
		}
	}
	
}
