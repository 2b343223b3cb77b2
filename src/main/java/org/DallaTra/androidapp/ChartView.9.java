package org.DallaTra.androidapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

/**
 * Draws price charts into a shared bitmap. Many fields are static, so the visible bar range, the
 * vertical padding and the plot bottom are shared by every ChartView instance.
 */
public class ChartView extends View {

    /**
     * Holds the current bar Y-Position
     */
    private static float currBarY, verSpace = ChartProperties.getChartHeight() * 0.2f;
    private static boolean isBottomArea = false;
    private static int chartItem = 1;
    private static ArrayList<String> imageCache = new ArrayList<>();
    private static float yAxisSpace;
    /**
     * Flag to reset chart
     */
    private static boolean isReset = true;
    private static boolean isChartLoaded = false;
    private static boolean isUnavailChartData = false;
    private Canvas canvas1;

    private static Bitmap bitmap = null;
    private Paint paint;
    private Paint chartPaint;
    private Paint txtPaint, yAxisPaint;
    private Typeface font;			/* Holds the chart font */

    private float barWidth, topHeight=0;
    private GradientDrawable gradDrawable = null;
    private ShapeDrawable labelDrawable,nonSelectLabelDrawable;

    private boolean isViewLoaded = false;
    /**
     *  Multiplier of the vertical padding: 1 for the bottom area, 2 otherwise.
    */
    private int scale = 2;
    private static boolean isPaint = false;

    private float[] close = new float[] { 0 };
    private float[] open = new float[] { 0 };
    private float[] high = new float[] { 0 };
    private float[] low = new float[] { 0 };
    private float[] volume = new float[] { 0 };
    private String[] dates = new String[] { "" };
    private String data = "";
    private String[] SBDData = null, SBDDate = null;
    private float chighMax,clowMin;

    private boolean isDrawLine = false;

    private float oldCHighMax=0, oldCLowMin=0, y1;
    private int startCnt = 0, endCnt = 0;
    private boolean isUnlocked = true;

    public void changeResolution() {

        isUnlocked = true;
        isUnavailChartData = false;
        if (UserInfo.isLandscapeMode())
            LandscapeChartActivity.stopPB();

        if (isReset)
            resetChart();

        // Chart items above 1 use end-of-day settings; items 0 and 1 use intraday settings.
        if (ChartView.chartItem > 1) {
            EODSettings();
        } else {
            intraSettings();
        }
    }

    public void doPinchZoom(float scale, MotionEvent event) {
        // After a pinch, changeResolution keeps the zoomed range instead of resetting it.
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

        // An endCnt of 0 means "up to the last bar", so it is replaced with the last index before
        // the range is adjusted.
        endCnt = endCnt > 0 ? endCnt : close.length - 1;
        // Finger distance from the left edge becomes a bar count. Example: width 800, scaleFactor
        // 6, x=200 gives round(1.5) = 2 bars.
        int xCount1 =  Math.round(scaleFactor *  event.getX(0) / ChartProperties.getChartWidth());
        // The second finger's distance from the right edge is converted the same way.
        int xCount2 =  Math.round(scaleFactor *  (ChartProperties.getChartWidth()  - event.getX(1)) / ChartProperties.getChartWidth());


        if (scale > 1) {
            // Zooming in trims bars from both ends, but only while the window still spans more
            // than one bar.
            if(startCnt+xCount1 < close.length && endCnt-xCount2 > 1 && (startCnt+xCount1+1 < (endCnt-xCount2))){
                startCnt += xCount1 ;
                endCnt = (endCnt-xCount2)-1;
                calcBarWidth();
            }
        } else if (scale < 1) {
            // Zooming out sets startCnt to the larger of startCnt - xCount1 and limitStartCount.
            // endCnt is capped at the last index.
            if (startCnt - xCount1 + 1 < endCnt+xCount2) {
                if (startCnt - xCount1 > limitStartCount)
                    limitStartCount = (startCnt - xCount1);
                startCnt = limitStartCount;
                endCnt = (endCnt+xCount2)-1 < close.length ? endCnt+xCount2-1 : close.length-1;
            }
            calcBarWidth();
        }

        // dates must be at least as long as close, because both ends of the range index into it.
        ChartHelper.setAZDates(dates[startCnt], dates[endCnt]);
        updCrsrPos();
    }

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
        // An end index equal to the array length would overrun the loop below.
        if (endCnt == close.length)
            endCnt--;
        int end = endCnt > 0 ? endCnt : close.length - 1;
        int cHeight = ChartProperties.getChartHeight();
        // Padding above and below the plot is 11% of the chart height in landscape and 20% in
        // portrait.
        verSpace = UserInfo.isLandscapeMode() ? cHeight * 0.11f : cHeight * 0.2f;

        for (int i = startCnt; i <= end; i++) {
            // Maps a price to a pixel row. Example: max 200, min 100, currBarY 300, verSpace 20,
            // scale 2 gives a span of 260; a price of 150 lands at 50*260/100 + 20 = 150. The max
            // maps to 20 and the min to 280.
            float highY = ((chartAreaMax - high[i]) * (currBarY - (verSpace * scale)))
                    / (chartAreaMax - chartAreaMin) + verSpace;
            float lowY = ((chartAreaMax - low[i]) * (currBarY - (verSpace * scale)))
                    / (chartAreaMax - chartAreaMin) + verSpace;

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
            // ChartProperties holds a shared x cursor. Each candle is drawn at the cursor, which
            // then moves right by barWidth.
            currBarX = ChartProperties.getCurrBarX();

            canvas.drawLine(barWidth / 2 + currBarX, highY, barWidth / 2 + ChartProperties.getCurrBarX(),
                    lowY, chartPaint);

            // Body height is the absolute distance, whichever of open and close is higher.
            float diff = maxCandleY - minCandleY;
            if (diff < 0)
                diff *= -1;

            float bodyLeft = ChartProperties.getCurrBarX(); // Left coordinate of body
            float candleTop = maxCandleY;						// Top coordinate of body

            chartPaint.setStyle(Paint.Style.FILL);

            int clr = open[i] > close[i] ? C_UP : C_DOWN;
            chartPaint.setColor(clr);

            // The SBD entries for this bar's date are queued as "x&y&text#". The second and later
            // entries on the same date move 20 px up so they do not overlap.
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
            // A stroke width of 0 draws a one-pixel hairline.
            chartPaint.setStrokeWidth(0);
            chartPaint.setColor(Color.BLACK);
            if(barWidth > 2.5 || diff == 0)  // outline only wide or flat candles
                canvas.drawRect(bodyLeft, candleTop, bodyLeft + barWidth,	 candleTop+diff, chartPaint);
            chartPaint.setStyle(Paint.Style.FILL);
            chartPaint.setStrokeWidth(1);

            float temp = ChartProperties.getCurrBarX();
            ChartProperties.setCurrBarX(temp + barWidth);
        }

        // "#" ends every queued entry, so its presence means at least one date matched.
        if (dispSBD.toString().indexOf("#") > -1) {
            this.showSBDValuesOnChart(canvas, dispSBD.toString());
        }


        if (close.length > 2) {
            float txtSize = txtPaint.getTextSize();
            // Label text scales with the padding. Example: verSpace 80 gives size 18. The original
            // size is restored afterwards.
            if (verSpace > 20)
                txtPaint.setTextSize((verSpace/4) - 2);
            paint.setColor(0xc0306eff);
            float yy = open[close.length - 1] > close[close.length - 1] ? minCandleY : maxCandleY;
            DecimalFormat df = new DecimalFormat("#.#");
            // Prices are shown divided by 100 with at most one decimal. Example: 12340 becomes
            // "123.4".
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

    public void drawNRS(Canvas canvas) {
        // Keys are price levels and values are occurrence counts. Hashtable iteration order is
        // unspecified, so label numbering can vary between runs.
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
        // In the bottom area the plot bottom becomes topHeight. This changes the shared currBarY
        // used by later drawing.
        currBarY = isBottomArea ? topHeight : currBarY;

        paint.setStrokeWidth(1);

        Rect bounds = new Rect();
        paint.getTextBounds("W", 0, 1, bounds);

        Set<Float> keys = rsMap.keySet();
        int i = 0;

        for (Float key : keys) {
            Float occurrence = rsMap.get(key);
            // Only levels that occur 4 or more times are labelled. The counter also advances for
            // levels outside the visible range.
            if (occurrence >= 4) {
                i++;
                String rsVal = "R1" + i + "";
                if (rsVal == null) rsVal = "";

                float val = key;

                // The range is the one saved by the last drawCandleChart call, so candles must be
                // drawn before these lines.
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
                // Labels are offset in pairs: after every second level, the next labels shift
                // right by the width of the last label plus 5 px.
                if (i % 2 == 0)
                    inc = (paint.measureText(rsVal + ": " + (val / 100f)) + inc + 5);
            }
        }
        paint.setTextSize(oldtxtsize);
    }

    public void drawSquareZoom() {
        if (UserInfo.getIsIntradayChart() && !AddonManager.isAvailTA()) {
            UserInfo.setChartIconItem("Area based zoom is");
            LandscapeChartActivity.buyTAAddon(false);
        } else {
            LandscapeChartActivity.setDummyTVMode(true);
            // Box corners are cleared before the box is switched on, so no earlier selection is
            // reused.
            if (!ChartProperties.isDrawBox()) {
                ChartProperties.setDrawBoxS(0, 0);
                ChartProperties.setDrawBoxE(0, 0);
            }
            // The state is checked before the toggle below, so the toast appears only when area
            // zoom is being switched on.
            if (!ChartProperties.isDrawBox())
                Toast.makeText(MyApplication.getAppContext(), "Area zoom is enabled..",
                        Toast.LENGTH_LONG).show();
            ChartProperties.setDrawBox(!ChartProperties.isDrawBox());
            ChartProperties.setIsAZoom(true);
        }
        // Pinch zoom is turned off in both branches.
        ChartProperties.setPinchO(false);
    }

    public void enableBitmap() {
        this.isViewLoaded = true;
        isChartLoaded = false;
    }

    public void eraseBitmap() {
        // Requires initialize to have created the bitmap.
        bitmap.eraseColor(0xffd5d5d5);
        invalidate();
    }

    public void fillDates() {
        // Records are separated by "#" and have the form date:volume:open:close:high:low followed
        // by one extra trailing character, which is dropped. Input with only one record leaves the
        // arrays unchanged.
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
                // Records with fewer than 6 fields are skipped. The arrays keep their full length,
                // so unfilled entries stay 0 and null.
                if (temp.length >= 6) {
                    dates[i] = temp[0];
                    // A field that is not an integer throws NumberFormatException and stops
                    // parsing.
                    volume[i] = Integer.parseInt(temp[1]);
                    open[i] = Integer.parseInt(temp[2]);
                    close[i] = Integer.parseInt(temp[3]);
                    high[i] = Integer.parseInt(temp[4]);
                    low[i] = Integer.parseInt(temp[5]);

                    // The running max and min extend the current values rather than starting over.
                    // Candle charts use high and low; other charts use close only.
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

    public void gotoLandscapeMode() {

        int size = (!UserInfo.getIsScans()
                && !UserInfo.getCurrentGroup().equalsIgnoreCase("indices"))
                ? DataManager.getScrips().size()
                : DataManager.getScansScrips().size();
        // The toast only informs the user; the landscape chart still opens.
        if (size == 0)
            Toast.makeText(Investar.getContext(),
                    "No scrips available in the watchlist: "
                            + UserInfo.getCurrentGroup().toUpperCase(),
                    Toast.LENGTH_SHORT)
                    .show();
        // The landscape activity starts only when this view has not been loaded.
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

    public void initDates() {
        String temp[] = { "" };
        dates = temp;
    }

    public void initialize() {
        // This uses the chart height from before the size is reset below.
        verSpace = ChartProperties.getChartHeight() * 0.2f;
        if (UserInfo.isLandscapeMode()) {
            // In landscape the screen dimensions are swapped, so chart width comes from the screen
            // height.
            ChartProperties.setChartWidth(Investar.getHeight());
            ChartProperties.setChartHeight(Investar.getWidth());

            if (ChartProperties.isThirdIndicator()) {  // for three area chart
                // Integer division. Example: height 720 gives 240 with three areas and 480 with
                // two.
                topHeight = ChartProperties.getChartHeight() * 1 / 3;
            } else if (ChartProperties.isSecondIndicator()) {  // for two area chart
                topHeight = ChartProperties.getChartHeight() * 2 / 3;
            }
            // The landscape bitmap is reused unless it is missing, recycled or no longer matches
            // the swapped screen size.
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
            // Portrait charts take 30% of the screen height. Example: 1920 gives 576. A new bitmap
            // is always created.
            ChartProperties.setChartHeight((Investar.getHeight() * 3) / 10);
            System.gc();
            bitmap = Bitmap.createBitmap(ChartProperties.getChartWidth(),
                    ChartProperties.getChartHeight(), Bitmap.Config.RGB_565);
        }
        this.canvas1 = new Canvas(bitmap);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setAntiAlias(true);
        this.paint.setTextSize(15f);
        this.chartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.chartPaint.setAntiAlias(true);
        this.chartPaint.setTextSize(10f);
        this.chartPaint.setStrokeWidth(1f);
        this.barWidth = 2.0f;
        // Style 1 is Typeface.BOLD.
        this.font = Typeface.create(Typeface.DEFAULT, 1);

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

}
