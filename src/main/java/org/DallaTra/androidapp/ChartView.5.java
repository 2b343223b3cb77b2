package org.DallaTra.androidapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Chart view; its static fields (paintbk, the Stochastics period indices, area bounds, the area
 * flags) are shared by every instance.
 */
public class ChartView extends View {
	private Paint paint, txtPaint;
	private static Paint paintbk;
	private float barWidth, oldCHighMax, oldCLowMin;
	private float y1, y2;
	private float topHeight;
	private static int indForSTOC1 = 0, indForSTOC2 = 0, indForPerK1 = 0,
	indForPerK2 = 0, indForPerD1 = 0, indForPerD2 = 0;
	public static boolean isDrawnAtTop = false, isDrawnAtSecond = false,
	isDrawnAtThird = false;
	float[] plusDI, minDI;
	float[] ubArr1, lbArr1, ubArr2, lbArr2;
	float[] macdSignalArrayFor2ndArea, macdSignalArrayFor3rdArea;
	private static float[] perDFor2ndArea, perDFor3rdArea;
	private static float max2ndArea, max3rdArea, min2ndArea, min3rdArea;
	private static boolean isThirdIndicator = false;
	private static float yAxisSpace;
	private static float maxBottom = 0, minBottom = 0;
	private static boolean isBottomArea = false;
	private static int[] innerIndColor = { Color.GREEN, Color.RED };
	/**
	 * Starts at 20% of chart height; drawLineChart recomputes it for the top area (11% in
	 * landscape).
	 */
	private static float verSpace = ChartProperties.getChartHeight() * 0.2f;
	private static float currBarY;
	private Canvas canvas1;
	private static int chartItem = 1;
	private static boolean isPaint = false;
	private String[] SBDData = null;
	private String[] SBDDate = null;
	int ind = 0;
	private int second1IndIndex = 0;
	private int third1IndIndex = 0;
	private int scale = 2;
	private float[] close = { 0.0f };
	private String[] dates = { "" };
	private int startCnt = 0;
	private int endCnt = 0;
	private boolean isDrawVolume = false;
	private boolean isDrawOI = false;

	private static Bitmap infoBitmap;

	// Draws a line series for the main chart or an indicator area, including band fills,
	// buy and sell markers, bottom reference lines and the SBD labels on the chart.
	private void drawLineChart(Canvas canvas, float[] mainArr, float areaMax, float areaMin,
			String indicatorName, boolean isIndicatorOnMain) {

		// Picks the baseline Y for the area being drawn; the three area flags are checked in this
		// order, so top wins if several are set.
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
		// Bottom indicator areas use scale 1 and no vertical padding; the main area uses scale 2
		// and is padded by verSpace.
		scale = isBottomArea ? 1 : 2;
		float currBarYtemp = isBottomArea ? 0 : verSpace;

		// Starting X is 4px in from the left plus ind bars, e.g. ind=3, barWidth=10 gives 34. The
		// condition only fails when ind*barWidth is exactly -4.
		float temp1 = 4;
		float temp = ind * barWidth;
		if (temp + (float) temp1 != 0)
			temp1 = temp + (float) temp1;
		ChartProperties.setCurrBarX(temp1);
		isPaint = true;
		int len = 0, end = 0;
		if (mainArr != null) {
			len = mainArr.length;
			// Clamps endCnt, a field, to the last valid index, so later calls see the clamped
			// value; zero or less means draw through the last element.
			if (endCnt == len)
				endCnt--;
			if (endCnt > 0)
				end = endCnt;
			else
				end = len - 1;
		}
		// The high and low bounds are recorded only for the main price series, not for overlays or
		// volume.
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
		// Volume includes one more bar; for a non-candle chart it also starts one bar later.
		if (isDrawVolume) {
			end++;
			if (!ChartProperties.getIsCandleChart())
				start++;
		}
		float y1ForBuySignal = y1;
		float y1ForSellSignal = y1;
		ArrayList<PointF> upperPointList = new ArrayList<PointF>();
		ArrayList<PointF> lowerPointList = new ArrayList<PointF>();
		// Captured before any recolouring so each series segment can go back to the main line
		// colour after the band, DI or signal lines change it.
		int mainArrayColor = paint.getColor();
		int startIndex = 0;
		float macdSignalArray[] = null;
		
		// %D starts at ind unless Stochastics in the second or third area moves it by that area's
		// %D offset.
		int perDStartInd = ind;
		if(indicatorName.equalsIgnoreCase("EMA") || indicatorName.equalsIgnoreCase("SMA")){
			if(isDrawnAtSecond)
				startIndex = ChartProperties.getBottomEMASMAStarterAtSecondArea();
			else if(isDrawnAtThird)
				startIndex = ChartProperties.getBottomEMASMAStarterAtThirdArea();
		}else if (indicatorName.equalsIgnoreCase("Stochastics")) {
			if (isDrawnAtSecond) {
				// Both periods each consume one bar less than their length, e.g. 14 and 3 give a
				// start index of 15.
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
		// Open interest is shown only for F&O scrips, and volume only when its max is nonzero.
		// Otherwise a centred red message replaces the series and y1/y2 are zeroed.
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
			// txtPaint is shared, so its text size is restored after the message.
			txtPaint.setTextSize(size);
		} else if (isIndicatorOnMain
				&& (isDrawnAtSecond || isDrawnAtThird)
				&& (startIndex >= close.length || mainArr == null
						|| (indicatorName.equalsIgnoreCase("MACD") && macdSignalArray == null)
						||(indicatorName.equalsIgnoreCase("ADX") && (plusDI == null || minDI == null))
						||(indicatorName.equalsIgnoreCase("STOCHASTICS") && ((isDrawnAtSecond && perDFor2ndArea == null) || 
								(isDrawnAtThird && perDFor3rdArea == null))))) 
		{
			// Reached when the indicator starts past the data or one of its required series (MACD
			// signal, +DI/-DI, %D) is null.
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
			// Stays empty for indicator names not listed, e.g. EMA or SMA.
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
			if (isIndicatorOnMain
					&& indicatorName.indexOf("Stoc") > -1) {
				if (isDrawnAtSecond) {
					perD = perDFor2ndArea;
				}else{
					perD = perDFor3rdArea;
				}
			}
			int flag = 0;
		// Requires end > 1. From calcYParams, flag 0 stops the whole series, flag 1 skips only
		// this bar, and the drawing below uses the y1/y2 it leaves.
		for (int i = start + ind; i < end && end > 1; i++) {
				flag = calcYParams(i, len, mainArr, areaMax, areaMin, currBarYtemp, canvas);
				if (flag == 0)
					break;
				else if (flag == 1)
					continue;

				if (!isDrawVolume) {
					float offSet = 0;
						// Shifts lines half a bar so they run through candle centres in landscape.
						if (ChartProperties.getIsCandleChart() && UserInfo.isLandscapeMode() && (!AddonManager.isFreeVersion() || chartItem >= 2))
							offSet = barWidth / 2;

					// No segment starts at the last point, because there is no next point to draw
					// to.
					if (i != len - 1) {
						if (isIndicatorOnMain 
								&& indicatorName.indexOf("BBANDS") > -1) {
							paint.setColor(mainArrayColor);
							canvas.drawLine(ChartProperties.getCurrBarX() + offSet,
									y1, ChartProperties.getCurrBarX()
											+ barWidth + offSet, y2, paint);
							// Each band call overwrites y1/y2. The band's segment endpoints are
							// kept for the fill polygon drawn after the loop.
							flag = calcYParams(i, len, ubArr, areaMax, areaMin, currBarYtemp, canvas);
							if (flag == 0)
								break;
							else if (flag == 1)
								continue;

							PointF pnt= new  PointF(ChartProperties.getCurrBarX() + offSet, y1);
							upperPointList.add(pnt);
							pnt= new  PointF(ChartProperties.getCurrBarX()
									+ barWidth + offSet, y2);
							upperPointList.add(pnt);
							paint.setColor(innerIndColor[0]);
							canvas.drawLine(ChartProperties.getCurrBarX() + offSet,
									y1, ChartProperties.getCurrBarX()
											+ barWidth + offSet, y2, paint);
							// Sell markers sit on the upper band and buy markers on the lower
							// band, instead of on the middle line.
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
							// The ADX line starts at 2*startIndex-1 and the DI lines at
							// startIndex, e.g. 14 gives ADX from bar 27.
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
							
							// %D is plotted only once it has its own warm-up.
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

					
					// Taller screens get shorter markers and a larger divisor for marker width.
					float yOffset =  0.023f;
					int xOffset = 480 ;
					if(Investar.getHeight() > 950){
						yOffset =  0.015f;
						xOffset = 700;
					}
						
					float temp2;
						// On candle charts markers are centred on the candle.
						if (ChartProperties.getIsCandleChart())
							temp2 = barWidth / 2;
						else
							temp2 = 0;

						// The signal arrays must be ascending. Each pointer moves forward only
						// once a bar matches, so an unsorted or duplicate entry is never reached.
						if (buyFlag < buySignal.length && i == buySignal[buyFlag]) {
							int col = paint.getColor();
							paint.setColor(Color.rgb(14, 82, 4));
							paint.setStyle(Style.FILL);
							float signalY = y1;
							if (isIndicatorOnMain
									&& indicatorName.indexOf("BBANDS") > -1) {
								signalY = y1ForBuySignal;
							}
							// Upward triangle: tip 1px below signalY, base chartHeight*yOffset
							// lower, half width max(6, chartWidth*6/xOffset), e.g. 960*6/480 = 12.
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
							
							// Overrides the value above for each area flag; the first value stands
							// only when no flag is set.
							if (isDrawnAtTop) {
								yHeight = currBarY - currBarYtemp;
							} else if(isDrawnAtSecond) {
								yHeight = min2ndArea;
							}else if (isDrawnAtThird){
								yHeight = min3rdArea;
							}
							// The stem is capped at twice the triangle height below the signal.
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
						// Mirror of the buy marker, drawn above signalY, with its stem always
						// twice the triangle height.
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
						// Only the main price line gets the filled area down to the baseline. The
						// extra 1px width keeps adjacent fills from leaving gaps.
						if(!isIndicatorOnMain){
							if (i != len - 1) {
								// fill the area below the line segment
								Path path = new Path();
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
							// Each SBD entry whose date matches this bar is encoded as
							// "x&y&data#". Repeats on the same date stack 20px upward. SBDData
							// must be at least as long as SBDDate.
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
				// X is not advanced past the last point, so currBarX ends on the final bar.
				float temp2 = ChartProperties.getCurrBarX();
				temp2 += barWidth;

						if (i != len - 1)
							ChartProperties.setCurrBarX(temp2);
			}
		}
		// Reference levels are RSI 30/50/70, ADX 20/40 and Stochastics 20/80. They are drawn on
		// canvas1, not on the canvas argument.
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

		// The band polygon runs forward along the upper points, back along the lower points, then
		// closes.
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
			// Alpha 50 keeps the band translucent over the lines already drawn.
			paint.setARGB(50, 255, 99, 71);
			paint.setStyle(Style.FILL);
			canvas.drawPath(fillPath, paint);
		}
		if (dispSBD.toString().indexOf("#") > -1) {
			showSBDValuesOnChart(canvas, dispSBD.toString());
		}
		// Landscape price tag for the last close, placed at the final segment's y2. Closes are
		// divided by 100, e.g. 12340 shows "123.4". The text shrinks to verSpace/4-2 only when
		// verSpace exceeds 20.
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
}
