package org.DallaTra.androidapp;

import android.graphics.Paint;
import android.view.View;

/**
 * This view holds the price series and up to two indicators for each of three chart areas. Most of
 * the indicator state is static, so all instances share it.
 */
public class ChartView extends View {
	private static float[] argForEMASMA1;
	private static float[] argForEMASMA2;
	private static float[] perDFor2ndArea;
	private static float[] perDFor3rdArea;
	private static int indForSTOC1 = 0;
	private static int indForSTOC2 = 0;
	private static int indForPerK1 = 0;
	private static int indForPerK2 = 0;
	private static int indForPerD1 = 0;
	private static int indForPerD2 = 0;
	private static int countTopInd = 0;
	private static int countSecondInd = 0;
	private static int countThirdInd = 0;
	private static float secondAreaChartMax = 0.0F;
	private static float secondAreaChartMin = 0.0F;
	private static float thirdAreaChartMax = 0.0F;
	private static float thirdAreaChartMin = 0.0F;
	private static String topIndToType1 = "";
	private static String topIndToType2 = "";
	private static String secondIndToType1 = "";
	private static String secondIndToType2 = "";
	private static String thirdIndToType1 = "";
	private static String thirdIndToType2 = "";
	private static String currTop1Name = "";
	private static String currTop2Name = "";
	private static String currSecond1Name = "";
	private static String currSecond2Name = "";
	private static String currThird1Name = "";
	private static String currThird2Name = "";
	private static boolean isGettingChart = false;
	public static boolean isDrawnAtTop = false;
	public static boolean isDrawnAtSecond = false;
	public static boolean isDrawnAtThird = false;
	private float[] currSecond1Ind;
	private float[] currSecond2Ind;
	private float[] currThird1Ind;
	private float[] currThird2Ind;
	private float[] currTop1Ind;
	private float[] currTop2Ind;
	float[] lbArr1;
	float[] lbArr2;
	float[] macdSignalArrayFor2ndArea;
	float[] macdSignalArrayFor3rdArea;
	float[] minDIFor2ndArea;
	float[] minDIFor3rdArea;
	float[] plusDIFor2ndArea;
	float[] plusDIFor3rdArea;
	private Paint txtPaint;
	float[] ubArr1;
	float[] ubArr2;
	int ind = 0;
	private int top1IndIndex = 0;
	private int top2IndIndex = 0;
	private int second1IndIndex = 0;
	private int second2IndIndex = 0;
	private int third1IndIndex = 0;
	private int third2IndIndex = 0;
	/**
	 * The price arrays default to a single zero rather than null, so length checks and loops still
	 * work before data arrives.
	 */
	private float[] close = {0.0F};
	private float[] high = {0.0F};
	private float[] low = {0.0F};
	private float[] volume = {0.0F};
	private float[] oi = {0.0F};
	private String[] dates = {""};
	/**
	 * When endCnt is 0, the RSI guard checks only the period against the number of closes.
	 */
	private int endCnt = 0;

	// Works out the top, second and third indicator series from the chosen indicator strings
	// and sets the high and low bounds of each chart area.
	public void calculateIndicators() {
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
			
		// Every shared series and counter is cleared before parsing because these static fields
		// keep their values from the previous call. The counters must start at 0 so the first
		// token becomes the base series.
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
			// The third-area string is parsed only inside this block, so it is read only when the
			// second-area string is non-empty. Each string is a "-" separated list of
			// "NAME:p1[:p2:p3]" tokens, for example "RSI:14-SMA:9".
			if(secondI.length() > 0) {
				indTokens = secondI.split("-");
				for(i=0; i < indTokens.length; i++){
					indi = indTokens[i].split(":");
					// indi[1] is parsed for every token before its name is checked, so every token
					// needs a numeric first field, VOLUME and Open Interest included. A token
					// without one throws here and stops the whole calculation.
					ind = Integer.parseInt(indi[1]);
						// The first recognised token sets the base series for this area. A token
						// with an unknown name does not advance countSecondInd, so the next token
						// still competes for this slot.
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
									// The RSI series is computed only when the period is below the
									// number of closes. It also needs endCnt to be above the
									// period, and endCnt of 0 waives that second condition.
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
									// The ADX series is computed only when there are at least
									// 2*period closes. For period 14 that means 27 < close.length,
									// so at least 28 closes.
									if(((ind * 2) - 1) < close.length) {
										
										currSecond1Ind = ChartHelper.getADX(high,low,close,ind);
										// The +DI and -DI arrays are fetched straight after
										// getADX, before any other ChartHelper computation, so
										// they pair with this ADX series.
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
									
									// MACD is skipped while a chart fetch is in progress.
									// currSecond1Ind then stays null, and the bounds code below
									// sets this area's max and min to 0.
									if(!ChartView.isGettingChart) {
										currSecond1Ind = ChartHelper.calcMACD(close,dates,Integer.parseInt(indi[1]),Integer.parseInt(indi[2]),Integer.parseInt(indi[3]));
										// The MACD signal line is read through getPerD, the same
										// getter the stochastic %D uses, so it must be read before
										// any other computation runs.
										macdSignalArrayFor2ndArea = ChartHelper.getPerD();
										
										argForEMASMA1 = currSecond1Ind;
									}
							} else if(indi[0].equalsIgnoreCase("Stochastics")){
								countSecondInd++;
								// The Stochastics parameters are kept zero-based. For 14:3:3 this
								// gives ind 13, indForPerK1 2, indForPerD1 2 and second1IndIndex
								// 15.
								ind = Integer.parseInt(indi[1])-1;
									indForSTOC1 = Integer.parseInt(indi[1])-1;
									indForPerK1 = Integer.parseInt(indi[2])-1;
									indForPerD1 = Integer.parseInt(indi[3])-1;
									secondIndToType1 = "STOCHASTICS(" + indi[1] + ", " + indi[2] + ", " + indi[3] + ")";
									second1IndIndex = ind + indForPerK1 ;
									currSecond1Name = "Stochastics";
									perDFor2ndArea = null;
									
									// The guard compares n-2 with close.length. For n = 14 it
									// needs more than 12 closes.
									if(ind-1 < this.close.length) {
										ChartHelper.calcStochastic(Integer.parseInt(indi[1]),Integer.parseInt(indi[2]), Integer.parseInt(indi[3]), high, low, close,dates);
										// %K and %D are fetched right after calcStochastic so they
										// belong to this call.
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
							isDrawnAtTop = false;
							isDrawnAtSecond = true;
							isDrawnAtThird = false;
							
							if(indi[0].equalsIgnoreCase("EMA")){
								countSecondInd++;
								ind = Integer.parseInt(indi[1]);
								// EMA stores an index of 0, while SMA below stores its period,
								// such as 9 for SMA:9.
								second2IndIndex = 0;
								currSecond2Name = "EMA";
									secondIndToType2 = "EMA( " + ind + " )";
									// If the base series was not computed because its guard failed
									// or a chart fetch was running, no overlay is computed and
									// currSecond2Ind stays null.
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
				
				// The count is reset again so that top-area slots are numbered from this string
				// alone.
				countTopInd = 0;
				indTokens = topI.split("-");
				for(i=0; i < indTokens.length; i++){
					indi = indTokens[i].split(":");
					// The top area takes up to two overlays on the closes. Each EMA, SMA or BOL
					// token advances countTopInd, and a third one is parsed but not stored.
					ind = Integer.parseInt(indi[1]);
					// Top-area names are matched as substrings in all caps or all lower case only,
					// so "Ema" matches none of the branches. The EMA test runs first, before the
					// SMA and BOL tests.
					if(indi[0].indexOf("EMA") > -1 ||  indi[0].indexOf("ema") > -1){
						countTopInd++;
						if(countTopInd == 1){
							topIndToType1 = "EMA( " + ind + " )";
							
								// EMA has no period guard here, unlike SMA and BBANDS below.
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
							// The label is set before the period guard, so it can name a band that
							// is never computed. In that case currTop1Ind or currTop2Ind stays
							// null.
							topIndToType1 = "BBANDS(" + indi[1] + ", " + indi[2] +  ")";
						}
						else if(countTopInd == 2) {
							topIndToType2 = "BBANDS(" + indi[1] + ", " + indi[2] +  ")";
						}
						
							if(ind -1 < close.length) {
								float[] tempMiddle = ChartHelper.getMiddle(close,ind);
								// indi[2] is parsed as a float, so BBANDS tokens need a second
								// field such as "BOL:20:2".
								float[] tempStdDeviation = ChartHelper.getStdDeviation(close,tempMiddle,ind,Float.parseFloat(indi[2]));
								if(countTopInd == 1) {
									currTop1Ind = tempMiddle;
									top1IndIndex = ind;
									currTop1Name = "BBANDS";
									// Bands are kept separately for the first and second slots so
									// that two BBANDS overlays can coexist.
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
			
			
			// The top-area bounds must cover both the price bars and the overlays. Candle charts
			// use high and low, and line charts use close for both.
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
					
				// Bounds are set only when at least one overlay exists. A BBANDS overlay counts
				// only once both of its bands are present.
				if(this.currTop1Ind != null || (ChartView.countTopInd == 2 && this.currTop2Ind != null)) {
				if(this.currTop1Ind != null && ((this.currTop1Name.equalsIgnoreCase("BBANDS") && (ubArr1 != null && lbArr1 != null)) || !this.currTop1Name.equalsIgnoreCase("BBANDS"))) {
					if(ChartView.countTopInd == 2 && this.currTop2Ind != null && ((this.currTop2Name.equalsIgnoreCase("BBANDS") && (ubArr2 != null && lbArr2 != null)) || !this.currTop2Name.equalsIgnoreCase("BBANDS"))) {
						if(!this.currTop1Name.equalsIgnoreCase("BBANDS") && !this.currTop2Name.equalsIgnoreCase("BBANDS")) {
							// Each overlay array is read up to close.length, so it must be at
							// least as long as the closes.
							for(i = 0; i < this.close.length; i++) {
								highArray[i] = Math.max(highArray1[i],Math.max(this.currTop1Ind[i],this.currTop2Ind[i]));
									// An overlay value of zero or below is left out of the low.
									// For example, close 100 with EMA 0 gives a low of 100 rather
									// than 0.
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
						// With one overlay, an EMA or SMA bounds on its own line, while BBANDS
						// bounds on the upper and lower bands.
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
			    // The last argument selects the area: 0 for the top, 1 for the second and 2 for
			    // the third.
			    setAreaMaxMin(highArray,lowArray,0);
				}
		}
		if(ChartView.countSecondInd > 0) {
			float[] highArray;
			float[] lowArray;
			if(this.currSecond1Ind != null) {
				highArray = new float[this.close.length];
				lowArray = new float[this.close.length];
				// An ADX area must span the ADX line, +DI and -DI. An ADX or overlay value of
				// exactly 0 is left out, but both DI values are always included.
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
							// Without DI arrays the bounds are zeroed here, but setAreaMaxMin
							// below still runs with the zero-filled arrays.
							secondAreaChartMax = 0;
							secondAreaChartMin = 0;
						}
					} else if(this.currSecond1Name.equalsIgnoreCase("Stochastics")) {
						if(this.perDFor2ndArea != null) {
							if(ChartView.countSecondInd == 2 && this.currSecond2Ind != null) {
								for(i = 0; i < this.close.length; i++) {
									// An overlay value of 0 is left out, while %K and %D always
									// count.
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
							// MACD bounds are filled only when the MACD, its signal and the closes
							// all have the same length. Otherwise the zero-filled arrays are
							// passed on as they are.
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
						// VOLUME, RSI and Open Interest bound on the base series and, when
						// present, a non-zero overlay value.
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
							// A single series is passed as both the high and the low array without
							// copying.
							highArray = this.currSecond1Ind;
							lowArray = this.currSecond1Ind;
						}
					}
				setAreaMaxMin(highArray,lowArray,1);
			} else {
				// With no base series the area's bounds fall back to 0 to 0.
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
									// This is the same rule as the second area's ADX case, checked
									// once per point instead of once per loop.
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
						// The third area's bounds are set the same way as the second area's, using
						// area index 2.
						setAreaMaxMin(highArray,lowArray,2);
					} else {
						thirdAreaChartMax = 0;
						thirdAreaChartMin = 0;
					} 
				} // end if of countThirdInd > 0
	}
	
}
