package org.DallaTra.androidapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import java.util.Vector;

public class ChartView extends View {
    private Paint paint;

    private static boolean isBottomArea = false;

    private Paint txtPaint;

    private String SBDValues = "";

    private GradientDrawable gradDrawable = null;

    private float barWidth;

    private static float yAxisSpace;

    private Vector<Float> gridMarkerX = new Vector<Float>();

    private static float verSpace = ChartProperties.getChartHeight() * 0.2f;

    private float close[] = { 0 };

    private static float currBarY;

    private String dates[] = { "" };

    private static float topMargin = 0;

    private String data = "";

    private static int chartItem = 1;

    private static boolean showChart = true;

    private static Bitmap bitmap = null;

    private Canvas canvas1;

    private int startCnt = 0;

    private int endCnt = 0;

    private static boolean isGettingChart = false;

    private static boolean isPaint = false;

    /**
     * Draws the x-axis labels and tick marks for the visible range startCnt..end of dates, chosen
     * by chartItem. Each branch keeps totalSpace as the right edge of the last label, so a label
     * starting left of it is skipped to avoid overlap.
     */
    private void showXAxisLables(Canvas canvas) {
        // Captured before verSpace is recomputed below, so this offset uses the previous verSpace.
        // In the bottom area the labels sit directly under currBarY.
        float temp = isBottomArea ? 0 : verSpace;
        // An endCnt of 0 means the range runs to the last date.
        int end = (endCnt > 0) ? endCnt : dates.length - 1;

        float fontSize = 0.0f;
        // Saved so the landscape size change below can be undone at the end.
        fontSize = txtPaint.getTextSize();

        verSpace = ChartProperties.getChartHeight() * 0.2f;

        if (UserInfo.isLandscapeMode()) {
            txtPaint.setTextSize(verSpace / 4.0f);
        }

        // With one date or none there is nothing to space labels against.
        if (dates.length > 1) {
            txtPaint.setColor(Color.BLACK);

            if (chartItem > 2) {

                float totalSpace = 0;
                int mm = 0;
                int k = 1;
                String dt1 = dates[startCnt];

                String dt2 = "";
                txtPaint.setTextAlign(Paint.Align.LEFT);
                // The upper bound is inclusive here, unlike the other branches.
                for (int i = startCnt + 1; i <= end; i++, k++) {
                    String arr[] = dates[i].split("-");

                    // Entries whose day field holds a space carry a time and are skipped here.
                    if ((arr[2].indexOf(" ")) == -1) {

                        // A label goes only where the month changes. The dt2 length check skips
                        // the first entry, since no month has been seen yet.
                        if (!dt2.equals(arr[1]) && dt2.length() > 1) {
                            float coordinateX = k * (barWidth);

                            if (chartItem == 4) {
                                txtPaint.setTextAlign(Paint.Align.RIGHT);
                                // For chartItem 4, only every other month change gets a label.
                                // totalSpace still moves forward for labels that were not drawn.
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

                            // The tick sits one bar to the right of the label position.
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
                float totalSpace = 0;

                String dt2 = "";
                float coordinateX = 0;
                String arr[];

                // Only every fifth date is considered, so labels are five bars apart.
                for (int i = startCnt; i < end; i += 5) {
                    arr = dates[i].split("-");
                    // For Horizontal Axis lables
                    if ((arr[2].indexOf(" ")) == -1) {
                        String d = "";
                        // Drops a leading zero from the day, e.g. "07" becomes "7".
                        if (arr[2].indexOf("0") == 0) {
                            d = arr[2].substring(1);
                        } else {
                            d = arr[2];
                        }

                        // The month name is appended only when the month differs from the previous
                        // label.
                        if (!arr[1].equals(dt2)) {
                            d = d + DataManager.getMon(arr[1]);
                        }

                        coordinateX = ((i - startCnt) * (barWidth) + 2);
                        // An empty dt2 marks the first label, which is left-aligned so it starts
                        // inside the chart.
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
                            // On candle charts the tick moves half a bar right, to the centre of
                            // the candle.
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
                String time = dates[startCnt];
                int ind = time.lastIndexOf(" ");
                if (ind > -1) {
                    time = time.substring(ind + 1, time.indexOf(","));

                    time = "";
                    String time1;
                    String dt1;
                    float totalSpace = 0;

                    txtPaint.setTextAlign(Paint.Align.LEFT);
                    for (int i = startCnt + 1, k = 1; i < end; i++, k++) {
                        time1 = dates[i];
                        // For intraday dates, the label is the text between the first space and
                        // the first comma of the day field.
                        dt1 = time1.split("-")[2];
                        int indx = dt1.indexOf(" ");

                        if (indx > -1) {
                            dt1 = dt1.substring(dt1.indexOf(" ") + 1, dt1
                                    .indexOf(","));

                            float coordinateX = (k * barWidth) + 2;
                            // A label and tick go only where that text changes from the previous
                            // entry.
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

                        // The (i - 1) == startCnt test forces a label on the first loop pass even
                        // when the day has not changed.
                        if (!time.equals(dt1) || (i - 1) == startCnt) {

                            String dt3 = dt1 + DataManager.getMon(arr[1]);
                            float wid = 0.0f;

                            // The first label is left-aligned and shifted 1px. Later ones are
                            // centred, so the overlap check uses their left edge, coordinateX -
                            // wid / 2.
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
            isPaint = false;

            // Tick positions are kept only for the bottom area, where drawGridAtBottom receives
            // them. Otherwise they are discarded so they do not build up across redraws.
            if (isBottomArea) {
                drawGridAtBottom(canvas, ChartProperties.getChartWidth() - yAxisSpace);
            } else {
                gridMarkerX.removeAllElements();
            }
        }

        // Restore the text size changed for landscape mode
        txtPaint.setTextSize(fontSize);
    }

    public void EODSettings() {
        ChartHelper.setDefaultChartType(chartItem);

        // An empty stored value for key "chart" + scrip + "E" means no saved end-of-day data. In
        // that case dates are reset and data is requested with showChart false.
        if (PreferencesManager.getPreferenceData("chart"
                + UserInfo.getCurrScrip() + "E").length() == 0) {
            enableBitmap();
            initDates();
            UserInfo.setIsIntradayChart(false);
            showChart = false;
            updateData();
        } else {
            // When switching from intraday, new EOD data is requested first. The chart is shown
            // only after that.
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
                // Clears the cached bitmap before the gradient background is drawn onto canvas1.
                bitmap.eraseColor(-2763307);
                if (gradDrawable != null) {
                    // The background starts at topMargin and fills the rest of the chart height.
                    gradDrawable.setBounds(0, (int) topMargin, ChartProperties.getChartWidth(),
                            ChartProperties.getChartHeight());
                    gradDrawable.draw(canvas1);
                }

                // The intraday flag was cleared just above, so str is always "E" here.
                String str = UserInfo.getIsIntradayChart() ? "I" : "E";
                this.data = PreferencesManager
                        .getPreferenceData("chart"
                                + UserInfo.getCurrScrip() + str);

                int indx = this.data.indexOf("&");

                if (indx > -1) {
                    // SBDValues keeps the text from the first "&" on, including the "&" itself.
                    this.SBDValues = this.data.substring(indx);
                }

                enableBitmap();
                fillDates();
                onChartSwitch();
                showChart();

                if (AddonManager.isAvailTA()) {
                    // The secondary TA view is refreshed only for EOD data whose last candle has
                    // expired.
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

    public void calcBarWidth() {
        // Without an endCnt, the bar count runs to the end of close.
        int len = (endCnt > 0) ? (endCnt - startCnt) : (close.length - startCnt);

        if (ChartProperties.getIsCandleChart()) {
            // Candle charts reserve one extra slot so the last candle is not clipped.
            len = len + 1;
        }

        // Example: a width of 480, yAxisSpace of 56 and len of 42 give (480 - 60) / 42 = 10 px per
        // bar.
        barWidth = (ChartProperties.getChartWidth() - (yAxisSpace + 4)) / len;
        // Only a negative width is clamped to 1. A len of 0 gives an infinite width, which this
        // check does not catch.
        barWidth = barWidth < 0 ? 1 : barWidth;
        enableBitmap();
        invalidate();
    }

}
