package org.DallaTra.androidapp;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class ChartView extends View
{
	int ind=0;
	
	/**
	 * These ranges are static, so they are shared by every ChartView instance.
	 */
	private static float topAreaChartMax = 0;
	private static float topAreaChartMin = 0;
	
	private static float secondAreaChartMax = 0;
	private static float secondAreaChartMin = 0;
	
	private static float thirdAreaChartMax = 0;
	private static float thirdAreaChartMin = 0;
	
	private static String topIndToType1 = "";
	private static String topIndToType2 = "";
	
	private static String secondIndToType1 = "";
	private static String secondIndToType2 = "";
	
	private static String thirdIndToType1 = "";
	private static String thirdIndToType2 = "";
	
	private static int topIndColor[] = { Color.BLUE, Color.rgb(203, 89, 232) };
	private static int bottomIndColor[] = { Color.BLUE, Color.rgb(203, 89, 232) };
	
	private static int countTopInd=0;
	private static int countSecondInd=0;
	private static int countThirdInd=0;
	
	public static boolean isDrawnAtTop=false;
	public static boolean isDrawnAtSecond=false;
	public static boolean isDrawnAtThird=false;
	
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
			
			if (currTop1Ind != null) {
				// BBANDS is drawn only when both band arrays exist. Any other indicator is drawn
				// whenever its values are non-null.
				if ((currTop1Name.equalsIgnoreCase("BBANDS")
						&& ubArr1 != null && lbArr1 != null)
						|| !currTop1Name.equalsIgnoreCase("BBANDS"))
				{
					// Top Indicator 1
					if (currTop1Name.equalsIgnoreCase("BBANDS")
							&& ChartProperties.getBuySell() && isDispTopBuySell) {
						ChartHelper.calcBBandBuySellSignal(top1IndIndex - 1,
								close, lbArr1, ubArr1);
					}
			
					if (currTop1Name.equalsIgnoreCase("BBANDS")
							|| currTop1Name.equalsIgnoreCase("SMA")) {
						int tcnt = 0;
						if (currTop1Ind != null) {
							// endCnt is a field, so this decrement persists. When endCnt equals
							// the array length it is pulled back to the last valid index. tcnt is
							// endCnt when positive, otherwise length-1.
							if (endCnt == currTop1Ind.length)
								endCnt--;
							tcnt = (endCnt > 0 ? endCnt : currTop1Ind.length - 1);
						}
						
						ind = top1IndIndex;
							
						// Shifts the indicator's start index into the visible window. With no
						// scroll (startCnt 0) it is index-1; once the scroll passes the index it
						// is 0. For example, index 14 with startCnt 5 gives 14-5-1 = 8. If tcnt is
						// 0, ind keeps the raw index.
						if (startCnt == 0)
							ind--;
						else if (startCnt >= ind)
							ind = 0;
						else if (tcnt > 0 && startCnt < ind)
							ind = ind - startCnt - 1;
					} else if (currTop1Name.equalsIgnoreCase("EMA"))
						ind = 0;
							
					// The first top line uses bottomIndColor[0] while its legend uses
					// topIndColor[0]. Both are Color.BLUE, so line and legend match only while
					// those entries stay equal.
					paint.setColor(bottomIndColor[0]);
					// BBANDS is passed to drawLineChart as "BBANDS1" or "BBANDS2" by slot, not by
					// its indicator name.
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
					// When both top indicators are EMA or SMA, the pair goes through
					// setTopEMASMABuySell. Otherwise only a BBANDS second indicator gets its own
					// signal.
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

			// At most one isDrawnAt* flag is true, and only while its area's lines are drawn. All
			// are false again once drawing ends.
			isDrawnAtTop = false;
		}
			
		// The third area is nested here, so it is drawn only when the second area has indicators
		// and isBottomArea is set.
		if (countSecondInd > 0 && isBottomArea)
		{
			isDrawnAtTop = false;
			isDrawnAtSecond = true;
			isDrawnAtThird = false;
			
			// drawLineChart is called between these saves and restores. startCnt is put back after
			// each call so every indicator in this area starts from the same offset.
			int temp = startCnt;
			ind = second1IndIndex;
			
			if (currSecond1Name.equalsIgnoreCase("VOLUME")
					|| currSecond1Name.equalsIgnoreCase("OPEN INTEREST")) {
				ind = 0;
				
				// The volume and open-interest flags are set only around the first indicator's
				// draw and cleared right after it.
				if (currSecond1Name.equalsIgnoreCase("VOLUME"))
					isDrawVolume = true;
				else
					isDrawOI = true;
			} else if (currSecond1Name.equalsIgnoreCase("STOCHASTICS")
					|| currSecond1Name.equalsIgnoreCase("RSI")
					|| currSecond1Name.equalsIgnoreCase("ADX"))
				ind = (startCnt >= second1IndIndex ? 0 : ind - startCnt);
 
			if (currSecond1Name.equalsIgnoreCase("STOCHASTICS")) {
				if (currSecond1Ind != null && perDFor2ndArea != null) {
					// Stochastics in the second area use indForPerK1/indForPerD1, and the third
					// area uses the ...2 pair.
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
				if (plusDIFor2ndArea != null && minDIFor2ndArea != null) {
					plusDI = plusDIFor2ndArea;
					minDI = minDIFor2ndArea;

					ChartHelper.setPerK(plusDIFor2ndArea);
					ChartHelper.setPerD(minDIFor2ndArea);

					if (ChartProperties.getBuySell() && isDispSecondBuySell)
						ChartHelper.calcADXBuySellSignal(((startCnt + (second1IndIndex * 2)) - 2));

					// The DI arrays are cleared after use, so this block runs again only once new
					// arrays are assigned. setPerK/setPerD above are called even when buy/sell
					// display is off.
					plusDIFor2ndArea = null;
					minDIFor2ndArea = null;
				}
			}
			else if(currSecond1Name.equalsIgnoreCase("MACD"))
			{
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
				
			if (countSecondInd == 2)
			{
				ind = second2IndIndex;
				
				// Only EMA and SMA second indicators are offset. Any other keeps its raw index.
				if (currSecond2Name.equalsIgnoreCase("EMA")
						|| currSecond2Name.equalsIgnoreCase("SMA"))
					ind = (startCnt >= second2IndIndex ? 0 : ind - startCnt);
				
				paint.setColor(bottomIndColor[1]);
				drawLineChart(canvas1, currSecond2Ind, secondAreaChartMax, secondAreaChartMin, currSecond2Name, true);
				
				startCnt = temp;
			}
			
			isDrawnAtSecond = false;
			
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
		
		Rect r = new Rect();
		// Measured at the original text size, before it is changed below. For example, a "W"
		// height of 10 gives txtHeight 14 and a top legend baseline of 7+5+3 = 15.
		txtPaint.getTextBounds("W", 0, 1, r);
		int txtHeight = r.height() + 4;
		
		if(isBottomArea && !isGettingChart)
		{
			// Draw second / third area max / min labels
			float tempSpace = ChartProperties.getChartHeight()*0.2f;
			txtPaint.setTextSize(tempSpace/4);
			txtPaint.setColor(Color.BLACK);
			txtPaint.setTextAlign(Paint.Align.RIGHT);
			
			String volTag="", rightLabelTempStr="";
			
			// MACD and ADX labels show the value divided by 100. For example, 2534 is labelled 25
			// after Math.round.
			if(currSecond1Name.equalsIgnoreCase("MACD")
					|| currSecond1Name.equalsIgnoreCase("ADX"))
				secondAreaChartMax = secondAreaChartMax/100;
				
			if(currSecond1Name.equalsIgnoreCase("VOLUME")
					|| currSecond1Name.equalsIgnoreCase("OPEN INTEREST"))
			{
				ChartHelper cH = new ChartHelper();
				// getVolTag is read from the same helper right after getFormatedVal, and the label
				// is the rounded value plus that tag.
				secondAreaChartMax = cH.getFormatedVal(Math.round(secondAreaChartMax));
				volTag = cH.getVolTag();
				
				rightLabelTempStr = Math.round(secondAreaChartMax)+volTag;
			}
			else
				rightLabelTempStr = Math.round(secondAreaChartMax)+volTag;
			
			// Shrinks the font one step at a time until the label fits yAxisSpace, stopping once
			// the size drops below 10. The size is never reset between labels, so each later label
			// is at most as large as the previous one.
			while(txtPaint.getTextSize() >= 10 && txtPaint.measureText(rightLabelTempStr) > yAxisSpace)
				txtPaint.setTextSize(txtPaint.getTextSize()-1);
			
			// Right-aligned at the chart's right edge, 3 pixels above the area boundary.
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
		
		float tempSpace = ChartProperties.getChartHeight()*0.2f;
		txtPaint.setTextSize(tempSpace/4);
		txtPaint.setTextAlign(Paint.Align.LEFT);
		
		int indX = 3;
		int xPadding = 0;
		
		if(countTopInd>0)
		{
			// The top legend starts after the width of the current scrip name. The second entry is
			// shifted by the width of the first.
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
		if(countSecondInd>0)
		{
			xPadding = indX;
			txtPaint.setColor(bottomIndColor[0]);			
			
			canvas1.drawText(secondIndToType1, xPadding, max2ndArea+2, txtPaint);
			
			if(countSecondInd==2)
			{
				// The second legend entry starts at the width of " : " plus the first name, plus
				// indX plus 3.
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
								
		// Only the text size is restored. Alignment stays LEFT and the colour stays as last set.
		txtPaint.setTextSize(oldSize);
		
		// ind is left at 1 after every pass.
		ind = 1;
	}	
	
	private Paint txtPaint;
	private Paint paint;
	private Canvas canvas1;
	private static float yAxisSpace=0.0f;
	private int top1IndIndex=0, top2IndIndex=0;
	private int second1IndIndex=0, second2IndIndex=0;
	private int third1IndIndex=0, third2IndIndex=0;
	private float currTop1Ind[], currSecond1Ind[], currThird1Ind[];
	private float currSecond2Ind[], currThird2Ind[], currTop2Ind[];
	float[] lbArr1,ubArr1;
	float[] lbArr2,ubArr2;
	
	private static float max2ndArea = 0.0f;
	private static float min2ndArea = 0.0f;
	
	private static float max3rdArea = 0.0f;
	private static float min3rdArea = 0.0f;
	
	private static int indForPerK=0, indForPerK1=0, indForPerK2=0;
	private static int indForPerD=0, indForPerD1=0, indForPerD2=0;
	private static float[] perDFor2ndArea;
	private static float[] perDFor3rdArea;
	float[] plusDI,minDI;
	float[] plusDIFor3rdArea,plusDIFor2ndArea;
	float[] minDIFor3rdArea,minDIFor2ndArea;
	float[] macdSignalArrayFor2ndArea;
	float[] macdSignalArrayFor3rdArea;
	
	private int startCnt=0, endCnt=0;
	/**
	 * Starts as a one-element array rather than null.
	 */
	private float[] close={0};	
	
	private static boolean isBottomArea=false;
	private static boolean isGettingChart=false;
	private static boolean isDispTopBuySell;
	private static boolean isDispSecondBuySell;
	private static boolean isDispThirdBuySell;
	private static String currTop1Name="";
	private static String currTop2Name="";
	private static String currSecond1Name="";
	private static String currSecond2Name="";
	private static String currThird1Name="";
	private static String currThird2Name="";
	
	private boolean isDrawVolume=false;
	private boolean isDrawOI=false;
}
