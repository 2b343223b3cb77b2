/*
 * Keeps one shared set of candle series as seven parallel vectors (open, high, low, close, volume,
 * open interest and date text), and computes chart indicators, crossover signals and zoom or
 * cursor positions from them or from arrays passed in. calcTimeFrame, calc5minFrom1min and
 * appCndle append colon-separated records laid out as date:volume:open:close:high:low, plus open
 * interest for F&O symbols. clgen5min empties the series, and the getters hand out the live
 * vectors themselves. MACD and the stochastic methods also leave their lines in perK and perD; two
 * signal methods read those, fill buySignal and sellSignal, and getBuySignal or getSellSignal then
 * drain them. Zoom and cursor state is written by calcZDts and the setters and read by adjustZoom
 * and adjustCursor. Every field is static and shared by all callers, except volTag, which belongs
 * to an instance.
 */
package org.DallaTra.androidapp;

import android.content.SharedPreferences;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ChartHelper {
	/**
	 * Index i of each of the seven series vectors describes the same candle, so every append adds
	 * to all seven together.
	 */
	private static Vector<Integer> openVals = new Vector<Integer>();
	private static Vector<Integer> highVals = new Vector<Integer>();
	private static Vector<Integer> lowVals = new Vector<Integer>();
	private static Vector<Integer> closeVals = new Vector<Integer>();
	private static Vector<Integer> volumes = new Vector<Integer>();
	private static Vector<Integer> openInterests = new Vector<Integer>();
	private static Vector<String> dates = new Vector<String> ();
	/**
	 * Hold the last two lines written by calcMACD (MACD and its signal) or by calcSTOC and
	 * calcStochastic; calcADXBuySellSignal and calcBottomBuySellSignal compare them index by
	 * index.
	 */
	private static float[] perD, perK;
	/**
	 * Written by getADX through setPDI and setMDI after its final scaling by 100.
	 */
	private static float[] plusDI, minusDI;
	private String volTag = "";
	private static int item = 1;
	/**
	 * -1 means not yet set; changeDuration stores the index where the shown range starts, and
	 * getIntraMarker turns a remaining -1 into 0.
	 */
	private static int intraMarker = -1;
	/**
	 * Running total of milliseconds spent in getDate and getDate1; calc5minFrom1min sets it back
	 * to zero when it finishes.
	 */
	private static long totDateTime = 0;
	/**
	 * Chooses the branch taken in changeDuration; values 0 to 4 are handled and the start value is
	 * 1.
	 */
	private static int defaultChart = 1;
	private static final String updRes = "updateResolution";
	private static final String intraCacheLog = "intracache";
	/**
	 * RSI levels used by calcRSIBuySellSignal: a rise through 30 gives a buy and a fall through 70
	 * gives a sell.
	 */
	private static final float buyRSI = 30, sellRSI = 70;
	/**
	 * Zoom start and end indexes, set together with zSDate and zEDate by calcZDts.
	 */
	private static int zoomStartIdx, zEIdx;
	private static String zSDate;
	private static String zEDate;
	/**
	 * Stays empty until setCursorDate gets a non-empty value; adjustZoom, getCursorX and
	 * isCrsrInRange parse it with getDate.
	 */
	private static String cursorDate = "";
	/**
	 * Series indexes where a signal fires. Each calc...BuySellSignal method clears both lists
	 * first, and each getter copies its list and then clears it, so a result can be read once.
	 */
	private static Vector<Integer> buySignal = new Vector<Integer>();
	private static Vector<Integer> sellSignal = new Vector<Integer>();	
	/**
	 * Set by calcMACD to the same array it stores in perD.
	 */
	private static float[] signal;
	/**
	 * Counts near-equal highs in calc. It is static, so it carries over from one call of calc to
	 * the next unless a branch sets it back to 0.
	 */
	private static int prevSame = 0;
	/**
	 * Maps a price level (a candle high, matched by exact float key) to a weight that calc and
	 * manipRS raise as prices return near it; adjustRS keeps only weights above 2.
	 */
	private static Hashtable<Float, Float> rsMap = new Hashtable<Float, Float>();
	
	/**
	 * Merges a new candle record into the cached chart text for the current symbol, stored under
	 * "chart" + symbol + "I" or "E". It calls showOHLC and returns when the dates match. Otherwise
	 * it writes the merged text through UserInfo.addChartCache, and redraws only in landscape
	 * mode. With no ',' in the cache, nothing happens.
	 */
	public static void ShowEODLastCandle(String currData){
		String scr = "chart" + UserInfo.getCurrScrip() + (UserInfo.getIsIntradayChart() ? "I" : "E");
		String[] lastCandleData;
		StringBuffer chartCache = new StringBuffer("");
		chartCache.append (PreferencesManager.getPreferenceData(scr));
		int l = chartCache.lastIndexOf(",");
		int hashIndex = 0;
		// If the cache has no '#', hashIndex is -1, so the whole cache is read as the last record.
		if (l > -1)	{//precautionary
			hashIndex = chartCache.lastIndexOf("#");
			lastCandleData = chartCache.substring(hashIndex + 1).split(":");
			//date compare		
			if (lastCandleData[0].equals(currData.substring(1, currData.indexOf(":")))){
				//same date
				LandscapeChartActivity.getCurrChart().showOHLC();
				return;
			}else if((lastCandleData[0].indexOf(" ") == -1) && lastCandleData[0].equals(currData.substring(1, currData.indexOf(":")).split(" ")[0])){
				//same date
				LandscapeChartActivity.getCurrChart().showOHLC();
				return;
			}else{
				//diff date
				String token1;
				// A last record whose date has a space is replaced: the text from its '#' up to
				// the last ',' is deleted, and l moves back to hashIndex, where that comma now
				// sits.
				if (lastCandleData[0].contains(" ")) {
					chartCache.delete(hashIndex, l);
					l = hashIndex;
				}
				// The result is prefix + currData + "," + suffix. currData goes in just before
				// position l, and the character at l is replaced by the ',' added after it.
				token1 = chartCache.substring(0, l);
				StringBuffer sb = new StringBuffer("");
				sb.append(token1);
				sb.append(currData);
				sb.append(",");
				sb.append(chartCache.substring(l + 1));
				UserInfo.addChartCache(UserInfo.getCurrScrip(), sb.toString());
				if (UserInfo.isLandscapeMode()){
					ChartView cView = LandscapeChartActivity.getCurrChart();	
					 cView.showEODLastCandleChart(sb.toString());																		
				}
				return;
			}
		}
	}
	
	/**
	 * Sets the touch x of the cursor to (bar index - startCnt) * bar width. For example, startCnt
	 * 10, end 40 and bar width 5 put a last-candle cursor at 150. The last bar is used when the
	 * stored intraday flag disagrees with item, or when last-candle mode is on. Otherwise the bar
	 * for cursorDate is used, found by getCursorX.
	 */
	public static void adjustCursor(int item,ChartView cObj,int startCnt,int end){
		 if (AddonManager.isAvailTA()){
			// The stored flag is false with item below 2, or true with item above 1. Last-candle
			// mode is forced on before the position is set.
			if ((UserInfo.getIsIntradayChartP() == false && item < 2) || (UserInfo.getIsIntradayChartP() == true && item > 1)){
				ChartProperties.setLCndl(true);
				float x =0+ ((end - startCnt)* cObj.getBarWidth());
				ChartProperties.setTouchX(x);
			}else{
				if (ChartProperties.isLCndl()){
					float x = ((end - startCnt)* cObj.getBarWidth());
					ChartProperties.setTouchX(x);
				} else{
					int x = getCursorX(cObj,startCnt,end);
					float x1 = 0+ ((x - startCnt )* cObj.getBarWidth());
					ChartProperties.setTouchX(x1);
				}
			}
		 } else{
			 // Without the TA add-on, the cursor moves only for a non-intraday chart with item
			 // above 1; in every other case the touch x is left as it is.
			 if (UserInfo.getIsIntradayChart() == false && item >1){
				 if (ChartProperties.isLCndl()){
						float x = ((end - startCnt)* cObj.getBarWidth());
						 ChartProperties.setTouchX(x);
					 }
					 else{
						 int x = getCursorX(cObj,startCnt,end);
						 float x1 = 0+ ((x - startCnt )* cObj.getBarWidth());
						 ChartProperties.setTouchX(x1);
					 }
			 }
		}
	}
	
	/**
	 * Rebuilds rsMap with only the levels whose weight is above 2. If no level qualifies, rsMap is
	 * left unchanged rather than emptied.
	 */
	public static void adjustRS() {
		Hashtable<Float, Float> temp = new Hashtable<Float, Float>();
		if (rsMap != null && rsMap.size() > 0) {
			Set<Float> keys = rsMap.keySet();
			for (Float key : keys) {
				if (rsMap.get(key)  > 2) {
					temp.put(key, rsMap.get(key));
				}
			}
		}
		if(temp != null && temp.size() > 0) {
			rsMap = null;
			rsMap = temp;
		}
	}
	
	/**
	 * Fits the visible range to the zoom dates. When the stored intraday flag disagrees with item
	 * (same test as adjustCursor), the chart is reset and the flag is synced instead. With no zoom
	 * end date set, nothing changes.
	 */
	public static void adjustZoom(int item,ChartView cObj,int startCnt,int end){
		String[] dt = cObj.getDates();
		if((UserInfo.getIsIntradayChartP() == false && item < 2) || (UserInfo.getIsIntradayChartP() == true && item > 1) ){
			ChartProperties.setLCndl(true);
			cObj.resetChart();
			UserInfo.setIsIntradayChartP(UserInfo.getIsIntradayChart());

		}else{
			if(zEDate!=null){
				// The zoom ends before the first visible date, so the view runs from startCnt to
				// the last index.
				if(getDate(zEDate).before(getDate(dt[startCnt]))){
					cObj.setStartCnt(startCnt);
					cObj.setEndCnt(dt.length - 1);
				}else{
					// The zoom starts before the first visible date and ends after it. With zoom
					// active, the end moves to the newest bar, and zEDate and cursorDate (in
					// last-candle mode) follow it; otherwise the end is the position of zEDate.
					if(getDate(zSDate).before(getDate(dt[startCnt]))&&getDate(zEDate).after(getDate(dt[startCnt]))){
						//if zoomstartdate and zoomenddate is in range
						cObj.setStartCnt(startCnt);
						
						if(ChartProperties.getIsZoom())
						{
							cObj.setEndCnt(dt.length);
							zEDate = dt[dt.length - 1];
							if(ChartProperties.isLCndl())
								cursorDate = zEDate;
															
						}
						else
							cObj.setEndCnt(binary_search(dt,zEDate,startCnt,end));

					}else{
						// Otherwise both ends are looked up by date inside [startCnt, end].
						cObj.setStartCnt(binary_search(dt,zSDate,startCnt,end));
						cObj.setEndCnt(binary_search(dt,zEDate,startCnt,end));
					}
				}
				

				// A cursor date outside the new zoom range turns last-candle mode off. The bar
				// width is recomputed afterwards for the new range.
				if(cursorDate!=null&& cursorDate.length() !=0)
				if(getDate(cursorDate).before(getDate(zSDate)) || getDate(cursorDate).after(getDate(zEDate))){
					ChartProperties.setLCndl(false);
				}
				cObj.calcBarWidth();
			}	
		}
		
	}
		
	/**
	 * Folds incoming records into candles period minutes wide, continuing from the last stored
	 * candle. Records dated at or before the last stored date are skipped. lastD is read once, so
	 * every record is compared with the date the call began with.
	 */
	public static void appCndle(String[] records,int period){
		int l = dates.size();
		int currV =0 ,currH =0 , currL=0 , c=0, o=0, oi=0 ,v=0;
		Date rDate = null,tempD = null, lastD = null;
		if (l>0){
			lastD = getDate(dates.elementAt(dates.size() - 1));
			l = dates.size();
			String currD = dates.elementAt(l-1);
			currV = volumes.elementAt(l-1); 
			o = openVals.elementAt(l-1);
			c = closeVals.elementAt(l-1);
			currH = highVals.elementAt(l-1); 
			currL = lowVals.elementAt(l-1); 
			
			// End of the period holding the last candle: its minute rounded up to a multiple of
			// period, seconds kept. For example, with period 5, minute 02 gives minute 05.
			rDate = getMaxDate(currD, period);
			
			String[] temp1;	
			for(String rec : records ){
				temp1 = rec.split(":");
				// Needs more than three fields, but fields up to index 5 (and 6 for F&O) are
				// parsed.
				if(temp1.length>3)
				{
					String d = temp1[0];
					v = Integer.parseInt(temp1[1]);
					o = Integer.parseInt(temp1[2]);
					c = Integer.parseInt(temp1[3]);
					int h = Integer.parseInt(temp1[4]);
					int cl = Integer.parseInt(temp1[5]);
					if(UserInfo.isFO(UserInfo.getCurrScrip()))
						oi = Integer.parseInt(temp1[6]);
					
					tempD = getDate(d);
					if(tempD == null || rDate == null) 
						return;
					
					if(tempD.compareTo(lastD) > 0){
						// A record past the period end starts a new candle, and the running high,
						// low and volume restart from it. Continuing the example, minute 06 starts
						// a new candle whose period ends at minute 10.
						if(tempD.compareTo(rDate)>0 && !tempD.toString().equals(rDate.toString())){
						
							//quote is within the next range
							l++;
							openVals.add(o); 
							highVals.add(h); 
							lowVals.add(cl);
							closeVals.add(c);
							volumes.add(v);
							dates.add(d);
							openInterests.add(oi);			   
											
						
							currV= v; 
							currH= h; 
							currL= cl;
													
							if(tempD.compareTo(rDate)>0){
								currD = d;
								rDate = getMaxDate(currD,period);
								
							}
							
						}else{
							//quote belongs to the current range
							highVals.setElementAt(h > currH ? h : currH, l-1); 
							lowVals.setElementAt(cl < currL ? cl : currL, l-1);
							closeVals.setElementAt(c, l-1);
							volumes.setElementAt(v + currV, l-1);
							openInterests.setElementAt(oi, l-1);
							dates.setElementAt(d, l-1);							
							currV = volumes.elementAt(l-1);
							currH = highVals.elementAt(l-1);
							currL = lowVals.elementAt(l-1);
						}
					}
				}
			}
			
		}
	}
	
	/**
	 * Searches date strings between imin and imax, ordered by getDate. It returns the index of an
	 * exact text match, or else the last midpoint probed, which lies next to where key would fall.
	 * For example, on ten dates with key equal to A[6], it probes 4, 7, 5 and then 6.
	 */
	private static int binary_search(String[] A, String key, int imin, int imax) {
		int imid = 0;
		
		while (imax >= imin) {
			// calculate the midpoint for roughly equal partition
			if ((imin + imax)%2 == 0)
		      imid = ((imin + imax)/2);
			else{
		      // For a non-negative odd sum, this equals integer division of the sum by 2, so both
		      // branches take the lower middle.
		      imid = ((imin + imax-1)/2);
			}
		 // determine which subarray to search
		 if(A==null || imid >= A.length){
			
		 }else if (A[imid].equals(key)){
		      // key found
		      break;
		 } else if (getDate(A[imid]).before(getDate(key))){//A[imid] < key
		    imin = imid+1;
		 }else{
			 imax = imid-1;
		 }
		}
		return imid;
	}
	
	/**
	 * Weights price levels in rsMap by how candle highs (between start+1 and end-1) and body tops
	 * (the larger of open and close) relate to the previous candle. The map is cleared first;
	 * manipRS and adjustRS then adjust and prune it.
	 */
	public static void calc(float open[],float close[],float high[],int start, int end){
		int len = close.length;
		
		rsMap.clear();
		
		// 0.75% tolerance. For example, prevHigh 1000 and curHigh 1005: 1005 - 7.54 = 997.46 is at
		// or below 1000, so the two highs count as near-equal.
		float rangePercentage = (float) 0.75/100;
		float curClose, curHigh,prevCls,prevHigh;
		
		if (len > 3) { // nothing is determined for fewer than four closes
			float curVal;
			curVal = close[0];
			prevHigh = high[0];
			// The seed is high[0] whatever start is.
			rsMap.put(prevHigh, (float) 1.0);
			
			for (int i = start+1; i < end; i++) {
				
				prevCls = close[i-1];
				prevHigh = high[i-1];

				if (close[i] > open[i])
					curClose = close[i];
				else
					curClose = open[i];

				curHigh = high[i];
				
				if (curHigh == prevHigh //second condition
						|| (((curHigh - (curHigh* rangePercentage)) <= prevHigh) && (curHigh > prevHigh) 
						|| ((curHigh + (curHigh* rangePercentage)) >= prevHigh) && (curHigh < prevHigh))) {
					// For a near-equal high, the weight rises by 1 only once prevSame has reached
					// 3. Otherwise prevSame goes back to 0 and the weight is copied unchanged,
					// stored under the larger of the two highs.
					prevSame++;
					
					Float tempF = (float) 0.0;
					if (rsMap.get(prevHigh) != null) {						
						tempF = rsMap.get(prevHigh);
						if (prevSame >= 3) {
							tempF = tempF + (float) 1;
						} else {
							prevSame = 0;
							tempF = tempF + (float) 0;
						}
						
						if (curHigh > prevHigh) {
							rsMap.put(curHigh, tempF);
						} else {
							rsMap.put(prevHigh, tempF);
						}
					} else {
						rsMap.put(curHigh, (float) 1.0);
					}
					continue;
				}
				
				// Body top above the previous high: levels are adjusted by manipRS against this
				// body top, and curHigh becomes a new level with weight 1.
				if (curClose > prevHigh) { //1st
					prevSame = 0;
					curVal = curClose;
					manipRS(curVal, curHigh);
					rsMap.put(curHigh, (float) 1.0);
				} else if ((curHigh > prevHigh) && (curClose < prevHigh) && (curClose > prevCls)) { //2nd 
					prevSame = 0;
					curVal = curClose;
					manipRS(curVal, curHigh);
					rsMap.put(curHigh, (float) 1);
				} else if ((curHigh > prevHigh) && (curClose < prevHigh) && (curClose < prevCls)) { //3rd
					prevSame = 0;
					curVal = prevCls;
					manipRS(curVal, curHigh);
					rsMap.put(curHigh, (float) 1);
				} else if ((curHigh < (prevHigh - (prevHigh * rangePercentage))) //4th
					&& (curClose < (prevCls - (prevCls * rangePercentage)))) {
					prevSame = 0;
					Float tempF = (float) 0.0;
					if (rsMap.get(curHigh) != null) {
						tempF = rsMap.get(curHigh);
						tempF = tempF + (float) 1;
						rsMap.put(curHigh, tempF);
					} else {
						rsMap.put(curHigh, (float) 1);
					}
				} else if (curHigh < (prevHigh - (prevHigh * rangePercentage)) //5th
						&& (curClose > (prevCls + (prevCls * rangePercentage)) || (curClose < (prevCls + (prevCls * rangePercentage))) )) {
					prevSame = 0;
					Float tempF = (float) 0.0;
					if (rsMap.get(curHigh) != null) {
						tempF = rsMap.get(curHigh);
						tempF = tempF + (float) 0.3;
						rsMap.put(curHigh, tempF);
					} else {
						rsMap.put(curHigh, (float) 1);
					}
				}
			}
		}
		adjustRS();		
	}
	
	/**
	 * Groups one-minute records into candles period minutes wide and appends them to the series.
	 * For example, with period 5, minutes 01 to 04 build one group, and minute 05 closes it into a
	 * single candle dated at minute 05. A record whose minute is a multiple of period ends the
	 * open group, or forms a candle alone when no group is open.
	 */
	public static void calc5minFrom1min(String[] records, int period,int chartItem){
		int l = 0, t = 0, i = 0;
		
		int currV =0, oi=0, currOI =0 ,v=0,currO=0,o=0,c=0,prevC=0,h=0,prevOI=0,currC,currH,currL;
		String d ="", currD;
		boolean bool = true;
		Date rangeDate = null;
		
		for(String rec :records){
			String[] temp1 = rec.split(":");
			//d,volume,open, close, high, low
			if(temp1.length>=5){
				d = temp1[0];
				currD = temp1[0];
				currV = Integer.parseInt(temp1[1]);
				currO = Integer.parseInt(temp1[2]);
				currC = Integer.parseInt(temp1[3]);
				currH = Integer.parseInt(temp1[4]);
			    currL = Integer.parseInt(temp1[5]);
				if(UserInfo.isFO(UserInfo.getCurrScrip())){
					currOI = Integer.parseInt(temp1[6]);
				}				
				// t is the minute, the text between the first and second ',' of a date laid out as
				// date hh,mm,ss.
				if(d!=null){
					t = Integer.parseInt(d.split(",")[1]);
								
					if(t%period==0){
						if(bool){
							
							h=currH;
							o=currO;
							l=currL;
							c=currC;
							v=currV;
							oi=currOI;
							openVals.add(o);
							highVals.add(h);
							lowVals.add(l);
							closeVals.add(c);
							volumes.add(v);
							dates.add(d);
							openInterests.add(oi);
							v = 0;
						}else{
							c=currC;
							v +=currV;
							oi=currOI;
							
							h = (h > currH ? h:currH);
							l = (l < currL ? l:currL);
							
							openVals.add(o);
							highVals.add(h);
							lowVals.add(l);
							closeVals.add(c);
							volumes.add(v);
							dates.add(d);
							openInterests.add(oi);
							
							v = 0;
							bool = true;
						}						
					}else{				
						// bool true means no group is open. The first off-boundary record opens
						// one and sets rangeDate to the end of its period.
						if(bool){
							bool = false;
							rangeDate = getMaxDate(d,period);
							h=currH;o=currO;l=currL;v = currV;
						}else{
							if(i < records.length && getDate(d).compareTo(rangeDate)<0){
								h = (h > currH ? h:currH);
								l = (l < currL ? l:currL);
								
								v += currV;
	
							}else{
								// A record at or past rangeDate ends the group with the previous
								// record's close and open interest, dated rangeDate, and starts a
								// new group from itself.
								c=prevC; oi=prevOI;
								openVals.add(o);
								highVals.add(h);
								lowVals.add(l);
								closeVals.add(c);
								volumes.add(v);
								openInterests.add(oi);						
								dates.add(getDateInString(rangeDate));
								
								
								rangeDate = getMaxDate(d,period);	
								
								h=currH;o=currO;l=currL;v = currV;
								
							}
						}
							
						// The final record, if off a boundary, flushes the open group with its own
						// close and date, so a partial last period still appears.
						if (i == records.length - 1) {
							c=currC; oi=currOI;
							openVals.add(o);
							highVals.add(h);
							lowVals.add(l);
							closeVals.add(c);
							openInterests.add(oi);
							volumes.add(v);
							dates.add(d); 
						}
					}
					
				}
				
				prevC = currC;
				prevOI = currOI;
				i++;
			}
		}
		
		totDateTime = 0;
	}
	
	/**
	 * Marks crossings of perK and perD from index+1 onward, alternating sides. The start side
	 * comes from perK >= perD at index. In buy state, perD rising above perK adds a sell; in sell
	 * state, perD falling to or below perK adds a buy. Null lines or an index past perD leave both
	 * lists empty.
	 */
	public static void calcADXBuySellSignal(int index) {
		//ADX
		boolean buy = false,sell = false;
				
		buySignal.removeAllElements();
		sellSignal.removeAllElements();
		
		if (perK == null || perD == null) {
			return;
		}
		
		if (perD != null) {
			if (index < perD.length) {
				if(perK[index] >=perD[index]) {
					buy = true;
				} else {
					sell = true;
				}
			} else {
				return;
			}
		}
		
		for(int i = index + 1; i < perD.length; i++) {
			if (buy) {
				if((perD[i-1]<=perK[i-1]) && (perD[i] > perK[i])) {
					sellSignal.addElement(i);
					sell = true;
					buy = false;
				}
			} else if (sell) {
				if((perD[i-1]>perK[i-1]) && (perD[i] <= perK[i])) {
					buySignal.addElement(i);
					buy = true;
					sell = false;
				}
			}
		}
	}
	
	/**
	 * Marks a sell where the close crosses above the upper band, and a buy where it crosses below
	 * the lower band. Both bands must be at least as long as cls.
	 */
	public static void calcBBandBuySellSignal(int index, float[] cls, float[] lBand, float[] uBand) {
		//BBand
		buySignal.removeAllElements();
		sellSignal.removeAllElements();
		
		for (int i = index + 1; i < cls.length; i++) {
			if ((cls[i-1]< uBand[i-1]) && (cls[i] > uBand[i])){
				sellSignal.addElement(i);
			} else if ((cls[i-1]>lBand[i-1]) && (cls[i] < lBand[i])) {
				buySignal.addElement(i);
			}
		}
	}
	
	/**
	 * Both flags start true, so the first crossing in either direction is recorded; after that,
	 * sells and buys alternate. perD rising to meet perK gives a sell, and falling to meet it
	 * gives a buy.
	 */
	public static void calcBottomBuySellSignal(int index) {
		boolean sell = true,buy = true;

		buySignal.removeAllElements();
		sellSignal.removeAllElements();
		
		if(perK == null || perD == null)
			return;
		for(int i = index + 1; i < perD.length; i++) {
			if (buy && (perD[i-1] < perK[i-1]) && (perD[i] >= perK[i])) {
				sellSignal.addElement(i);
				sell = true;
				buy = false;
			} else if (sell && (perD[i-1] > perK[i-1]) && (perD[i] <= perK[i])) {
				buySignal.addElement(i);
				sell = false;
				buy = true;
			}
		}
	}
	
	/**
	 * Whole days between two dates, taken in order. Months are passed straight to Calendar.set, so
	 * they are 0-based. Both calendars keep the current time of day, and integer division
	 * truncates, so dd 2 and dd1 5 in the same month give 3.
	 */
	public static int calcDateDiff(int yy, int mm, int dd, int yy1, int mm1, int dd1)
	{
		Calendar myDate = Calendar.getInstance();
		Calendar today = Calendar.getInstance();		
				
		myDate.set(yy,mm,dd);
		today.set(yy1,mm1,dd1);
		
		long milliseconds1 = myDate.getTimeInMillis();
		long milliseconds2 = today.getTimeInMillis();
		long diff = milliseconds2 - milliseconds1;
		int diffDays = (int)(diff / (24 * 60 * 60 * 1000));
		return diffDays;
	}
	//MACD
	public static float[] calcMACD(float[] cls, String[] dt, int fstN, int sloN,int sigN) {
		
		// MACD is the fast EMA minus the slow EMA, and the signal line is the sigN EMA of that
		// difference. Both lines are also stored in perK and perD for the signal methods.
		float[] macdLine = new float[cls.length];
		float[] emap1 = getEMA(cls,fstN);
		float[] emap2 = getEMA(cls,sloN);
		for(int i=0;i<cls.length;i++)
			macdLine[i] = emap1[i] -emap2[i];			
		
		float[] macdSignal = getEMA(macdLine,sigN);
		signal = macdSignal;
		perK = macdLine;
		perD = macdSignal;

		return macdLine;
	}
	
	public static float[] calcMACD1(float[] cls, String[] dt, int fstN, int sloN, int sigN) {
		// EMA weights scaled by 1000: 2000/(n+1) is 1000 * 2/(n+1). With fstN 12 that is about
		// 153.8, a weight of about 0.154 per new close.
		float emap1 = 2000f / (fstN + 1);
		float emap2 = 2000f / (sloN + 1);
		float[] fstArr = new float[cls.length];
		float[] sloArr = new float[cls.length];
		fstArr[0] = sloArr[0] = cls[0];
		float[] macdLine = new float[cls.length];
		for (int i = 1; i < cls.length; i++) {
			fstArr[i] = cls[i] * emap1 / 1000 + fstArr[i - 1] * (1000 - emap1) / 1000;
			sloArr[i] = cls[i] * emap2 / 1000 + sloArr[i - 1] * (1000 - emap2) / 1000;
			if (i > fstN - 1) {
				// This variant returns slow minus fast divided by 10, the reverse order of
				// calcMACD, from index fstN on, with zeros before that. It stores nothing in perK
				// or perD.
				macdLine[i] = (sloArr[i] - fstArr[i]) / 10;
			}
		}
		return macdLine;
	}
	
	/**
	 * Starting at index, a value at the first position exactly equal to 30 or 70 fires at once.
	 * Later positions fire only on a strict crossing: up through 30 for a buy, down through 70 for
	 * a sell.
	 */
	public static void calcRSIBuySellSignal(int index, float[] rsiVal) {
		//RSI
		buySignal.removeAllElements();
		sellSignal.removeAllElements();
		
		if (rsiVal == null) {
			return;
		}
		for(int i = 0, k = index; i < rsiVal.length - index; i++, k++) {
			if (i != 0) {
				if((rsiVal[k - 1] < buyRSI) && ( rsiVal[k] > buyRSI)) {
				    buySignal.addElement(k);
				} else if ((rsiVal[k - 1] > sellRSI) && (rsiVal[k] < sellRSI)) {
				    sellSignal.addElement(k);
				}
			} else if (i == 0) {
				if (rsiVal[k] == buyRSI){
				    buySignal.addElement(k);
				} else if (rsiVal[k] == sellRSI) {
				    sellSignal.addElement(k);
				}
			}
		}
	}

	//STO
	public static void calcSTOC(int highLowPeriod,int kPeriod,int dPeriod, float high[], float low[],float[] close,String[] date) {

		int i;
		// Each window of highLowPeriod bars ending at pointerB is reduced to close minus lowest
		// low (in loLow) and highest high minus lowest low (in hiHigh); the raw extremes are
		// overwritten straight away.
		float[] loLow = new float[high.length - (highLowPeriod - 1)];
		float[] hiHigh = new float[low.length - (highLowPeriod - 1)];
		int pointerB = highLowPeriod - 1;
		for (i = 0; i < loLow.length; i++) {
			float tempLow = low[i];
			float tempHigh = high[i];
			for (int j = i + 1; j < (i + highLowPeriod); j++) {

				float temp1 = low[j];
				float temp2 = high[j];
				if (!(tempLow <= temp1))
					tempLow = temp1;
				if (!(tempHigh >= temp2))
					tempHigh = temp2;
			}
			loLow[i] = tempLow;
			hiHigh[i] = tempHigh;

			loLow[i] = close[pointerB] - tempLow;
			hiHigh[i] = tempHigh - tempLow;
			pointerB++;
		}

		perK = new float[close.length];
		perD = new float[close.length];
		float tempPerK1 = 0;
		float tempPerK2 = 0;
		int count = 0;
		for (i = 0; i < loLow.length- (kPeriod-1); i++) {
			for (int j = i; j < (i + kPeriod); j++) {
				tempPerK1 = tempPerK1 + loLow[j];
				tempPerK2 = tempPerK2 + hiHigh[j]; // calculating K
			}
			count++;
			// %K is 100 times the sum of kPeriod values of close minus low, divided by the
			// matching range sum, stored at the window's last bar. For example, with highLowPeriod
			// 14 and kPeriod 3, the first %K sits at index 15.
			perK[highLowPeriod - 1 + i + (kPeriod-1)] = 100 * tempPerK1 / tempPerK2;
			tempPerK1 = 0;
			tempPerK2 = 0;
		}

		// For D
		float tempPerD = 0;
		int startPointer = 0;
		for (i = (highLowPeriod - 1)+ (kPeriod-1); i < (close.length - (dPeriod - 1)); i++) {
			for (int j = i; j < (i + dPeriod); j++) {
				tempPerD = tempPerD + perK[j];
			}
			// %D at index j averages the dPeriod %K values ending at j, so in that example dPeriod
			// 3 first fills index 17. Earlier entries of both lines stay 0.
			perD[(highLowPeriod - 1 + (kPeriod-1)) + (dPeriod-1) + startPointer] = (tempPerD / dPeriod);
			count++;
			tempPerD = 0;
			startPointer++;
		}
	}
	
	/**
	 * Same computation as calcSTOC, with kSmoothPeriod and dNo in place of kPeriod and dPeriod; it
	 * overwrites perK and perD in the same way.
	 */
	public static void calcStochastic(int highLowPeriod,int kSmoothPeriod,int dNo, float high[], float low[],float[] close,String[] date) {

		int i;
		float[] loLow = new float[high.length - (highLowPeriod - 1)];
		float[] hiHigh = new float[low.length - (highLowPeriod - 1)];
		int pointerB = highLowPeriod - 1;
		for (i = 0; i < loLow.length; i++) {
			float tempLow = low[i];
			float tempHigh = high[i];
			for (int j = i + 1; j < (i + highLowPeriod); j++) {

				float temp1 = low[j];
				float temp2 = high[j];
				if (!(tempLow <= temp1))
					tempLow = temp1;
				if (!(tempHigh >= temp2))
					tempHigh = temp2;
			}
			loLow[i] = tempLow;
			hiHigh[i] = tempHigh;

			loLow[i] = close[pointerB] - tempLow;
			hiHigh[i] = tempHigh - tempLow;
			pointerB++;
		}

		perK = new float[close.length];
		perD = new float[close.length];
		float tempPerK1 = 0;
		float tempPerK2 = 0;
		int count = 0;
		for (i = 0; i < loLow.length- (kSmoothPeriod-1); i++) {
			for (int j = i; j < (i + kSmoothPeriod); j++) {
				tempPerK1 = tempPerK1 + loLow[j];
				tempPerK2 = tempPerK2 + hiHigh[j]; // calculating K
			}
			count++;
			perK[highLowPeriod - 1 + i + (kSmoothPeriod-1)] = 100 * tempPerK1 / tempPerK2;
			tempPerK1 = 0;
			tempPerK2 = 0;
		}

		// For D
		float tempPerD = 0;
		int startPointer = 0;
		for (i = (highLowPeriod - 1)+ (kSmoothPeriod-1); i < (close.length - (dNo - 1)); i++) {
			for (int j = i; j < (i + dNo); j++) {
				tempPerD = tempPerD + perK[j];
			}
			perD[(highLowPeriod - 1 + (kSmoothPeriod-1)) + (dNo-1) + startPointer] = (tempPerD / dNo);
			count++;
			tempPerD = 0;
			startPointer++;
		}
	}
	
	/**
	 * Appends one candle per '#'-separated record with no grouping. Open interest stays 0 unless
	 * the current symbol is F&O.
	 */
	public static void calcTimeFrame(String data, String timeFrame, int chartItem) {
			
		String currD;
		int currO =0,currC =0,currH=0,currL =0,currV =0, currOI =0;
		
		String[] records = data.split("#");
		for(String s : records){
			String[] fields  =s.split(":");
			currD = fields[0];
			currV = Integer.parseInt(fields[1]);
			currO = Integer.parseInt(fields[2]);		
			currC = Integer.parseInt(fields[3]);
			currH = Integer.parseInt(fields[4]);
			currL = Integer.parseInt(fields[5]);
			
			if(UserInfo.isFO(UserInfo.getCurrScrip())){
				currOI = Integer.parseInt(fields[6]);
			}
			openVals.add(currO);
			highVals.add(currH);
			lowVals.add(currL);
			closeVals.add(currC);
			volumes.add(currV);
			dates.add(currD);
			openInterests.add(currOI);
			
		}

	}
	/**
	 * Turns the drawn box into series indexes by rounding each edge x divided by the bar width and
	 * adding cIdx. For example, edges 52 and 148 with width 10 and cIdx 100 give 105 and 115. It
	 * returns false, leaving the zoom state unchanged, when the test below fails.
	 */
	public static boolean calcZDts(String[] dates,int cIdx){
		float rX1,rX2;
		 float x1 = ChartProperties.getDrawBoxS().x;
		 float x2 = ChartProperties.getDrawBoxE().x;
		 float xWid = LandscapeChartActivity.getCurrChart().getBarWidth();
		 rX1 = (x1 < x2)? x1 : x2;
		 rX2 = (x1 > x2)? x1 : x2;
		 int x = Math.round(rX1/xWid)+cIdx;
		 int y = Math.round(rX2/xWid)+cIdx;
		  
		 // A zoom needs more than one bar between its ends and a start before the last bar. Only
		 // the end index is clamped to the last date.
		 if(y-x > 1 && x < dates.length - 1){			 
			zoomStartIdx = x;
			zEIdx = y;
			if (zEIdx <= (dates.length - 1)) {
				zEIdx = zEIdx;
			} else {
				zEIdx = dates.length - 1;
			}
			zSDate = dates[zoomStartIdx];

			zEDate = dates[zEIdx];
			return true;
		 }
		 return false;
	}
	
	/**
	 * Sets intraMarker from defaultChart. Mode 0 marks the first bar of the last day; mode 2 marks
	 * the last 30 bars; mode 3 marks the midpoint once there are more than 30 bars; modes 1 and 4
	 * mark 0. Other values leave it unchanged.
	 */
	public static void changeDuration(String[] dates) {
		String oldDate = "";
		if (defaultChart == 0) {
			String lastDate = dates[dates.length - 1];
			if (lastDate != null) {
				 // Mode 0 expects the last date to contain a space, and uses the text before it as
				 // the day.
				 oldDate = lastDate.substring(0, lastDate.indexOf(" "));
			}
		
			// Walks back from the second-last bar to index 1; the first differing day sets the
			// marker to the bar after it. For example, bars ending D1 then D2 give the first D2
			// bar. If every day matches, intraMarker keeps its old value.
			for (int i = dates.length - 2; i >= 1; i--) {
				if (dates[i] != null) {
					String temp = dates[i];
					int idx = temp.indexOf(" ");
					if (idx > -1) {
						temp = temp.substring(0, idx);
					}
					if (oldDate.equals(temp) == false ) {
						intraMarker = i + 1;
						break;
					} else {
						oldDate = temp;
					}
				}
			}
		} else if (defaultChart == 2) {
			if (dates.length > 30){
				intraMarker = dates.length - 30;
			}else{
				intraMarker = 0;
			}
		} else if (defaultChart == 3) {
			if (dates.length > 30){
				intraMarker =dates.length >> 1;
			}else{
				intraMarker = 0;
			}
		} else if (defaultChart == 4) {
			intraMarker = 0;
		} else if (defaultChart == 1) {
			intraMarker = 0;
		}
	}

	/**
	 * Returns at once when no preferences exist. Otherwise a new thread empties the series and
	 * deletes every preference whose key starts with "chart", so the work may still be running
	 * when this method returns.
	 */
	public static void clearChartCache(boolean showToast)
	{
		SharedPreferences pref = Investar.getPreference();
		if(pref == null)
			return;
		Thread th = new Thread(new Runnable() {
			
			@Override
			public void run() {
				SharedPreferences pref = Investar.getPreference();
				clgen5min();
				 Map<String, ?> map = pref.getAll();
				    Set<String> set = map.keySet();
				    Object[] obj = set.toArray();
				    
				    for(int i=0; i<obj.length; i++)
				    {
				    	if(obj[i].toString().indexOf("chart") == 0)
				    		PreferencesManager.deletePreference(obj[i].toString());
				    	
				    }
				    
				}
			});
		th.start();
		
	}
	
	public static void clgen5min(){
		openVals.clear(); 
		highVals.clear(); 
		lowVals.clear();
		closeVals.clear(); 
		volumes.clear(); 
		dates.clear();  
		openInterests.clear();
	}

	/**
	 * Rounds to at most two decimals with "#.##" (half-even by default) and reads the text back as
	 * a Double. For example, 3.456 gives "3.46" and 5 gives "5.0".
	 */
	public static String formatTwoDecimal(float d) {
		
		DecimalFormat twoDForm;
		try {
			twoDForm = new DecimalFormat("#.##");
			
		} catch (NumberFormatException ex) {
			twoDForm = null;
			
			return String.valueOf(Double.valueOf(twoDForm.format(d)));
		} catch (Throwable e) {
			twoDForm = null;
			return String.valueOf(Double.valueOf(twoDForm.format(d)));
		}
		return String.valueOf(Double.valueOf(twoDForm.format(d)));
	}

	//ADX
		public static float[] getADX(float[] high, float[] low,float[] close,int per) {
			
	        // Wilder ADX over period per. TR and the directional moves are divided by 100, which
	        // cancels in the DI and DX ratios. Smoothed sums start at index per from the first per
	        // values, then use prev - prev/per + current. ADX starts at 2*per-1 as the mean DX;
	        // with per 14 that is index 27. Earlier entries stay 0.
	        int startTime = 0, endTime = close.length;
	        float[] adxList = new float[close.length];
	        
	        float[] tr_list = new float[close.length];
	        float[] trUS_list = new float[close.length];
	        float[] plusDM_List = new float[close.length];
	        float[] minusDM_List = new float[close.length];
	        float[] plusDMUS_List = new float[close.length];
	        float[] minusDMUS_List = new float[close.length];
	        float[] plusDI_List = new float[close.length];
	        float[] minusDI_List = new float[close.length];
	        float[] diDIff_list = new float[close.length];
	        float[] diSum_list = new float[close.length];
	        float[] dx_list = new float[close.length];
	        float upMove,downMove,high1,low1,trTot=0,pDIS=0,mDIS=0,dx1=0;
	        for (int i = startTime + 1; i < endTime; i++) {

	            // true range
	            high1 = high[i];
	            low1 = low[i];

	            tr_list[i] = Math.max(high1 - low1, Math.max(Math.abs(high1 - close[i - 1]), Math.abs(low1	- close[i - 1])));
	            tr_list[i] = tr_list[i] / 100;
	            // positive directional movement
	            upMove = (high[i] - high[i - 1]) / 100;
	            downMove = (low[i - 1] - low[i]) / 100;

	            plusDM_List[i] = upMove > 0 && upMove > downMove ? upMove : 0;

	            // negative directional movement
	            minusDM_List[i] = downMove > 0 && downMove > upMove ? downMove : 0;

	            // sums over the first period
	            if(i <= per){
	            	trTot += tr_list[i];
	            	pDIS += plusDM_List[i];
	            	mDIS += minusDM_List[i];
	            }
	            
	            
	            if(i >= per){
	            	if(i == per){
		            	trUS_list[i] =  trTot;
		            	plusDMUS_List[i] =  pDIS;
		            	minusDMUS_List[i] = mDIS;
		            	
		            }else{
		            	trUS_list[i] =  trUS_list[i-1] - (trUS_list[i-1] / per) + tr_list[i];
		            	plusDMUS_List[i] =  plusDMUS_List[i-1] - (plusDMUS_List[i-1] / per) + plusDM_List[i];
		            	minusDMUS_List[i] = minusDMUS_List[i-1] - (minusDMUS_List[i-1] / per) + minusDM_List[i];
		            }
	            	
	            	plusDI_List[i] = 100 * (plusDMUS_List[i] / trUS_list[i]);
	                minusDI_List[i] = 100 * (minusDMUS_List[i] / trUS_list[i]);

	                diDIff_list[i] = Math.abs(plusDI_List[i] - minusDI_List[i]);
	                diSum_list[i] = plusDI_List[i] + minusDI_List[i];

	                dx_list[i] = 100 * (diDIff_list[i] / diSum_list[i]);
	            
	                if(i <= 2 * per - 1){
	            		dx1 += dx_list[i];
	            	}
	            	if(i >= 2 * per - 1){
	            		if(i == 2 * per - 1){
		            		adxList[i] = dx1/per;
	            		}else
	            			adxList[i] = ((adxList[i - 1] * (per - 1)) + dx_list[i]) / per;
	            	}
	            }
	           
	        }
	        
	        // ADX, +DI and -DI are all multiplied by 100 before the DI lines are stored for getPDI
	        // and getMDI.
	        for (int i=0;i<adxList.length;i++){
	        	 adxList[i]=adxList[i]*100;
	        	 plusDI_List[i] = plusDI_List[i]*100;
	             minusDI_List[i] = minusDI_List[i]*100;
	        }
	        setPDI(plusDI_List);
	        setMDI(minusDI_List);
	        return adxList;
		}
		
		/**
		 * Returns a copy of the buy indexes and clears the list, so a second call returns an empty
		 * array until signals are recomputed.
		 */
		public static int[] getBuySignal() {
			int buy[] = new int[buySignal.size()];
			for (int i = 0; i < buy.length; i++) {
				buy[i] = buySignal.get(i);
			}
			buySignal.removeAllElements();
			
			return buy;
		}
		
		/**
		 * Returns the shared vector, not a copy, so a caller's changes alter the series everyone
		 * reads.
		 */
		public static Vector<Integer> getClose(){
			return closeVals;
		}

		public static String getCursorDate() {
			return cursorDate;
		}
		
		/**
		 * Returns end unless there are at least two dates and cursorDate equals dt[startCnt] or is
		 * not before it. In that case it returns the binary_search position of cursorDate within
		 * [startCnt, end].
		 */
		private static int getCursorX(ChartView cv,int startCnt,int end){
			String[] dt = cv.getDates();
			float x1 = end;
		     
		     if(dt.length >= 2 && (dt[startCnt].equalsIgnoreCase(cursorDate) || !getDate(cursorDate).before(getDate(dt[startCnt])))){
		    	 
		    	 x1 = binary_search(dt,cursorDate,startCnt,end);
		     }
		    return (int) x1;
		}
		
		/**
		 * Parses year-month-day, optionally followed by hour, minute and second, separated by any
		 * of ' ', '-', ',' or ':'. The time read is added to totDateTime.
		 */
		public static Date getDate(String sDate){ 
			long t1 = System.currentTimeMillis(); 
			String[] arr = sDate.replace(" ","-").replaceAll(",","-").replaceAll(":","-").split("-");
			Calendar calStart = Calendar.getInstance(); 			
			calStart.set(Calendar.MONTH, Integer.parseInt(arr[1])-1);
			calStart.set(Calendar.DAY_OF_MONTH, Integer.parseInt(arr[2]));
			calStart.set(Calendar.YEAR, Integer.parseInt(arr[0])); 
			// Date-only text keeps the current clock time of day to the second. Milliseconds are
			// always cleared, so parses of the same text a moment apart compare equal.
			calStart.set(Calendar.MILLISECOND, 0);
			if(arr.length>3){
				calStart.set(Calendar.HOUR_OF_DAY, Integer.parseInt(arr[3]));
				calStart.set(Calendar.MINUTE, Integer.parseInt(arr[4]));
				calStart.set(Calendar.SECOND, Integer.parseInt(arr[5]));
			}
			Date postDate = calStart.getTime();
			long t2 = System.currentTimeMillis(); 
			totDateTime = totDateTime + (t2-t1);
		    return postDate;
		}
		
		public static Vector<String> getDate() {
			return dates;
		}
		

		/**
		 * Same parse as getDate, but milliseconds are cleared only when a time is present, so two
		 * parses of date-only text can differ by their millisecond parts.
		 */
		public static Date getDate1(String sDate){ 
			long t1 = System.currentTimeMillis(); 
			String[] arr = sDate.replace(" ","-").replaceAll(",","-").replaceAll(":","-").split("-");
			Calendar calStart = Calendar.getInstance(); 			
			calStart.set(Calendar.MONTH, Integer.parseInt(arr[1])-1);
			calStart.set(Calendar.DAY_OF_MONTH, Integer.parseInt(arr[2]));
			calStart.set(Calendar.YEAR, Integer.parseInt(arr[0])); 
			
			if(arr.length>3){
				calStart.set(Calendar.HOUR_OF_DAY, Integer.parseInt(arr[3]));
				calStart.set(Calendar.MINUTE, Integer.parseInt(arr[4]));
				calStart.set(Calendar.SECOND, Integer.parseInt(arr[5]));
				calStart.set(Calendar.MILLISECOND, 0);
			}
			
			Date postDate = calStart.getTime();
			long t2 = System.currentTimeMillis(); 
			totDateTime = totDateTime + (t2-t1);
			return postDate;
		}
		
		/**
		 * The pattern uses kk (hours 1 to 24), so midnight prints as 24. A formatting failure
		 * returns an empty string.
		 */
		public static String getDateInString(Date d){
			long t1 = System.currentTimeMillis(); 
			SimpleDateFormat sdf;
			String date =  "";
			try {
				sdf = new SimpleDateFormat("yyyy-MM-dd kk,mm,ss");
				date = sdf.format(d);
			} catch (Exception e) {
				
			}
			long t2 = System.currentTimeMillis(); 
			return date;
		}

		public static int getDefaultChartType() {
			return defaultChart;
		}
		
		/**
		 * EMA with weight 2/(1+val), computed at 100 times scale. For example, val 9 gives 20;
		 * with prev 100 and a new value of 110, (10000 + 10*20)/100 = 102. When drawing in the
		 * second or third area, leading zeros are skipped and the EMA is seeded from the first
		 * non-zero value, whose index is reported to ChartProperties. All-zero input gives all
		 * zeros.
		 */
		public static float[] getEMA(float[] baseArray,float val){
			int i = 0;
			float[] secArray = new float[baseArray.length];
			
			if(ChartView.isDrawnAtSecond || ChartView.isDrawnAtThird) {
				for (i = 0; i < baseArray.length; i++) {
					if(baseArray[i] == 0) {
					    secArray[i] = 0;
					} else {
						break;
					}
				}
				if(ChartView.isDrawnAtSecond)
				    ChartProperties.setBottomEMASMAStarterAtSecondArea(i);
				else
					ChartProperties.setBottomEMASMAStarterAtThirdArea(i);
			}
			
			
			if (i < baseArray.length) {
				secArray[i] = baseArray[i];
				float prevEMA = secArray[i];
				float const_val = (float)200/(1+val);
				
				for (i = i + 1; i < baseArray.length; i++) {
					secArray[i]= prevEMA*100 + (baseArray[i]-prevEMA)*const_val;
					secArray[i] = secArray[i]/100;
					prevEMA = secArray[i];
				}
			}
			
			return secArray;
		}
		
		
		public static Vector<Integer> getHigh(){
			return highVals;
		}

		/**
		 * Turns an unset marker into 0 and keeps it that way.
		 */
		public static int getIntraMarker() {
			if (intraMarker == -1) {
				intraMarker = 0;
			}
			return intraMarker;
		}
		
		public static int getLen(){
			return dates.size();
		}
		
		public static Vector<Integer> getLow(){
			return lowVals;
		}
		
		/**
		 * Lower band = (middle/100 - deviation) * 100, from index period-1 on. The deviation from
		 * getStdDeviation is in hundredths of the middle's units, so middle 10000 with deviation
		 * 2.5 gives 9750.
		 */
		public static float[] getLowerBand(float[] fakeMiddleBand, float[] fakeStdDeviation, int period) {

	        float[] fakeLowerBand = new float[fakeMiddleBand.length];
	        
	        for (int i = fakeMiddleBand.length-1; i >period-2; i--) {
	            fakeLowerBand[i] = (fakeMiddleBand[i]/100 - fakeStdDeviation[i])*100;
	        }
	        
	        return fakeLowerBand;
	
	    }
		
		public static float[] getMDI() {
			return minusDI;
		}
		
		/**
		 * Returns the end of the period that holds sDate: minutes are added up to the next
		 * multiple of period, and seconds are kept. For example, minute 12 with period 5 becomes
		 * minute 15, and minute 15 stays 15.
		 */
		private static Date getMaxDate(String sDate,int period){
			long t1 = System.currentTimeMillis(); 

			Calendar cal = null;
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk,mm,ss");	
				Date date = sdf.parse(sDate);
				int min = 0;
				int t = Integer.parseInt(sDate.split(",")[1]);
				
				if(t%period!=0) min = (period- (t%period));

				cal = Calendar.getInstance();
				cal.setTime(date);
				cal.add(Calendar.MINUTE, min);
			
				
			} catch (Exception ex) {
			}
			long t2 = System.currentTimeMillis(); 
			return cal.getTime();
		}
		
		/**
		 * Same rounding as getMaxDate, parsed with 0-23 hours, and a parse failure is logged.
		 */
		public static Date getMaxDate1(String sDate, int period) {
			long t1 = System.currentTimeMillis(); 
			Calendar cal = null;
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH,mm,ss");
	
				Date date = sdf.parse(sDate);
				int min = 0;
				int t = Integer.parseInt(sDate.split(",")[1]);
	
				if ((t % period) != 0)
				{
					min = (period - (t % period));
				}
	
				cal = Calendar.getInstance();
				cal.setTime(date);
				cal.add(Calendar.MINUTE, min);
				cal.add(Calendar.MILLISECOND, 0);

			}
			catch (Exception ex)
			{
				Log.i("Exception", "CH : gMD1() : Exception :" + ex.toString());
			}
			long t2 = System.currentTimeMillis(); 
			return cal.getTime();
		}
		
		/**
		 * Simple moving average of time_period values ending at each index from time_period-1 on;
		 * earlier entries stay 0. For example, period 3 over 1, 2, 3, 4 gives 2 at index 2 and 3
		 * at index 3.
		 */
		public static float[] getMiddle(float[] out, int time_period) {

			float[] simple_moving_average = new float[out.length];

			float temp = 0;
			int mark = out.length - 1;

			// for every close that we can calculate an MA for
			for (int k = mark; k > (time_period - 2); k--) {
				// sum up the last 'time_period' number of values
				for (int m = k; m > (k - time_period); m--) {
					temp = temp + out[m];
				}

				// divide by the number of periods and store that SMA as the
				// current day's SMA
				simple_moving_average[k] = temp / time_period;
				temp = 0;
			}
			return simple_moving_average;
		}
		
		public static Vector<Integer> getOI(){
			return openInterests;
		}

		public static Vector<Integer> getOpen(){
			return openVals;
		}
		
		public static float[] getPDI() {
			return plusDI;
		}
	
		public static float[] getPerD() {
			return perD;
		}		
		
	    public static float[] getPerK() {
	    	return perK;
		}
	    
	    public static Hashtable<Float, Float> getRS() {
	    	return rsMap;
	    }
	    
	  //RSI
	    public static float[] getRSI(float[] clsP, int period)
	    {
	        // Needs more closes than period. A rise counts in upChange; a fall or no change counts
	        // in dnChange.
	        float[] upChange = new float[clsP.length - 1];
	        float[] dnChange = new float[clsP.length - 1];
	        float[] avgUp = new float[(clsP.length - period)];
	        float[] avgDn = new float[(clsP.length - period)];

	        for (int i = 1; i < clsP.length; i++)
	        {
	            if (clsP[i - 1] < clsP[i])
	            {
	                upChange[i - 1] = clsP[i] - clsP[i - 1];
	                dnChange[i - 1] = 0;
	            }
	            else
	            {
	                dnChange[i - 1] = clsP[i - 1] - clsP[i];
	                upChange[i - 1] = 0;
	            }
	        }

	        float xUp = 0;
	        float xDn = 0;
	        // average change only the first n periods
	        for (int i = 0; i < period; i++)
	        {
	            xUp += upChange[i];
	            xDn += dnChange[i];
	        }
	        avgUp[0] = xUp / period;
	        avgDn[0] = xDn / period;

	        // Wilder smoothing: avg + (change - avg) / period.
	        for (int i = period, k = 1; i < upChange.length; i++, k++)
	        {       		
	            avgUp[k] = avgUp[k - 1] + (upChange[i] - avgUp[k - 1]) / period;
	            avgDn[k] = avgDn[k - 1] + (dnChange[i] - avgDn[k - 1]) / period;
	        }
	        
	        float[] rs = new float[clsP.length];

	        for (int i = 0, k = period; i < avgUp.length; i++, k++)
	        {
	            // avgUp[0] covers closes 0 to period, so RSI begins at index period; for example,
	            // period 14 first fills index 14. With no down moves the ratio is infinite and RSI
	            // is 100.
	            rs[k] = 100 - (100 / (1 + (avgUp[i] / avgDn[i])));
	        }

	        return rs;
	    }
	    
		/**
		 * Simple moving average of val values. When drawing in the second or third area, leading
		 * zeros are skipped first and the start index indfirst + val - 1 is reported to
		 * ChartProperties; entries before it stay 0.
		 */
		public static float[] getSMA(float[] baseArray, int val) {
			float temp = 0;
			int i = 0;
			float[] secArray = new float[baseArray.length];
			int indfirst = 0;
			
			if(ChartView.isDrawnAtSecond || ChartView.isDrawnAtThird) {
				 for (i = 0; i < baseArray.length; i++) {
					if(baseArray[i] == 0) {
					    secArray[i] = 0;
					} else {
						break;
					}
				 }
				 indfirst = i;
				 if(ChartView.isDrawnAtSecond)
					ChartProperties.setBottomEMASMAStarterAtSecondArea(indfirst + val - 1);
				else
					ChartProperties.setBottomEMASMAStarterAtThirdArea(indfirst + val - 1);
			}  
			for (i = baseArray.length - 1; i > val - 2 + indfirst; i--) {
					for (int k = i; k > i - val ; k--) {
						temp = temp + baseArray[k];
					}
					secArray[i] = temp / val;
					temp = 0;
				
			}
			return secArray;
		}
		
		/**
		 * Returns a copy of the sell indexes and clears the list, mirroring getBuySignal.
		 */
		public static int[] getSellSignal() {
			
			int sell[]=new int[sellSignal.size()];
			for(int i=0;i<sell.length;i++)
			{
				sell[i]=sellSignal.get(i);
			}
			sellSignal.removeAllElements();
			return sell;
		}

		/**
		 * Population standard deviation (divided by period) of the window's closes around the
		 * middle value at its last index, in hundredths, times multiple. For example, 100, 200 and
		 * 300 around 200 with period 3 give sqrt(2/3) ≈ 0.816, and multiple 2 makes it about
		 * 1.633.
		 */
		public static float[] getStdDeviation(float[] fakeClose, float[] fakeMiddle,int period, float multiple) {

	        float f = 0;
	        float[] fakeStdDeviation = new float[fakeClose.length];
	        
	        for (int i = fakeClose.length-1; i > period-2; i--) {

	            for (int k = i; k > i - period; k--) {
	            	float temp =  ((fakeClose[k] - fakeMiddle[i])/100);
	            	f = (float) (f + Math.pow(temp, 2));
	            }
	            float temp =  (f / period);
	            fakeStdDeviation[i] =  (float) (multiple * Math.sqrt(temp));
	            f = 0;
	        }
	        return fakeStdDeviation;
	    }
		
		/**
		 * Upper band = (middle/100 + deviation) * 100, the mirror of getLowerBand, from index
		 * period-1 on.
		 */
		public static float[] getUpperBand(float[] fakeMiddleBand, float[] fakeStdDeviation, int period) {

	        float[] fakeUpperBand = new float[fakeMiddleBand.length];
	        for (int i = fakeMiddleBand.length-1; i >period-2; i--) {
	        	float temp =  (fakeMiddleBand[i]/100 + fakeStdDeviation[i]);
	        	
	        	fakeUpperBand[i] = temp*100;
	        }
	        return fakeUpperBand;
	    }
		  

		public static Vector<Integer> getVolume(){
			return volumes;
		}
		public static String getZEDate() {
			return zEDate;
		}
		
		public static int getZEIdx() {
			return zEIdx;
		}
		
		public static String getZSDate() {
			return zSDate;
		}

		public static int getZSIdx() {
			return zoomStartIdx;
		}
		
		/**
		 * Turns last-candle mode off when the cursor date falls inside the zoom dates (ends
		 * included), and on otherwise.
		 */
		public static void isCrsrInRange(int item,ChartView cObj,int startCnt,int end){
		 if(!getDate(cursorDate).before(getDate(zSDate)) && !getDate(cursorDate).after(getDate(zEDate)))
				ChartProperties.setLCndl(false);
		 else
			 ChartProperties.setLCndl(true);
		}
		
		/**
		 * Returns "" when data equals chartCache ignoring case, including after a '#' is appended
		 * to data that has none (for example "A" against "A#"); otherwise it returns chartCache.
		 */
		public static String manipData(String data,String chartCache){
			
			if(data.equalsIgnoreCase(chartCache))
				return "";
			else if(data.indexOf("#") == -1){
				data += "#";
				if(data.equalsIgnoreCase(chartCache))
					return "";
			}
			return chartCache;
			
		}
		
		/**
		 * Adjusts every level for a move whose close, or reference price, is closes and whose high
		 * is highs, using the 0.75% tolerance. A level the close clears by more than 0.75% is
		 * dropped if its weight is below 3. A level near highs gains 1, and one between the close
		 * and the high gains 0.1. For example, level 1000 with close 1010 (above 1007.5) is
		 * dropped if weak.
		 */
		public static void manipRS(float closes, float highs) {
			
			Iterator it = rsMap.entrySet().iterator();
			Vector rmVector = new Vector();
			
			float rangePercentage = (float) 0.75/100;
			
			while (it.hasNext()) {
			    Map.Entry<Float, Float> pairs = (Map.Entry<Float, Float>)it.next();
			    Float tempHigh = pairs.getKey();
				
			    float range2 =  highs*rangePercentage;
				Float hLimit = tempHigh + tempHigh*rangePercentage;
				float lLimit = tempHigh.floatValue() - tempHigh.floatValue()*rangePercentage;
				float hLimit1 = tempHigh.floatValue() + tempHigh.floatValue()*rangePercentage;
				Float tempF = (float) 0.0;
				
				if (hLimit < closes) {
					if (rsMap.get(tempHigh) != null) {
						tempF = rsMap.get(tempHigh);
						if (tempF < 3) {
							rmVector.add(tempHigh);
						}
					}
					continue;
				}
				if ((tempHigh == highs) //second condition
						|| (((lLimit <= highs) && (tempHigh > highs)) 
							|| ((hLimit1 >= highs) && (tempHigh < highs)))) {
					
					if (rsMap.get(tempHigh) != null) {
						tempF = rsMap.get(tempHigh);
						tempF = tempF + (float) 1;
						rsMap.put(tempHigh, tempF);
					} else {
						if (highs > tempHigh) {
							rsMap.put(highs, (float) 1.0);
						} else {
							rsMap.put(tempHigh, (float) 1.0);
						}
					}
				} else if ((tempHigh > closes && tempHigh <= highs) && (!rmVector.contains(tempHigh))) {
					
				    tempF = (float) 0.0;
					
					if (rsMap.get(tempHigh) != null) {
						tempF = rsMap.get(tempHigh);
						tempF = tempF + (float) 0.1;
						rsMap.put(tempHigh, tempF);
					} else {
						rsMap.put(tempHigh, (float) 0.1);
					}
				}
			}
			// Removal waits until the loop ends because removing through the map while its entry
			// iterator is open would break the iterator.
			if (rmVector != null && rmVector.size() > 0) {
				for(int i = 0; i < rmVector.size(); i++) {
					Float x = (Float) rmVector.get(i);
					rsMap.remove(x);
				}
				rmVector.clear();
			}
		}
		
		/**
		 * Rounds down to a multiple of 5, keeping exact multiples. For example, 23.7 gives 20 and
		 * -3.2 gives -5 (floor -4, then one step of 5 lower).
		 */
		public static float roundDown(float f) {
			float intNo, modulo, roundNO = 0;

			roundNO = f;
			if (f % 5 != 0) {
				if (f >= 0) {
					intNo = (int) f;
					modulo = ((int) intNo) % 5;
					roundNO = intNo - modulo;
				} else {
					intNo = (int) Math.floor(f);
					modulo = ((int) intNo) % 5;
					roundNO = intNo - modulo;
					if (((int) intNo) % 5 != 0) {
						roundNO = roundNO - 5;
					}
				}
			}
			
			return roundNO;
		}
		
		
		/**
		 * Rounds up to the next multiple of 5 above the integer part, keeping exact multiples. For
		 * example, 23.7 gives 25, 20.5 gives 25, and -7.5 gives -5.
		 */
		public static float roundUp(float f) {
			float intNo, modulo, roundNO = 0;

			roundNO = f;
			if (f % 5 != 0) {
				if (f >= 0) {
					intNo = (int) f;
					modulo = ((int) intNo) % 5;
					roundNO = intNo - modulo;
					roundNO = roundNO + 5;
				} else {
					intNo = (int) Math.ceil(f);
					modulo = ((int) intNo) % 5;
					roundNO = intNo - modulo;
					roundNO = roundNO + 0;
				}
			}
			
			return roundNO;
		}

		/**
		 * With zEDate null, adjustZoom skips all range fitting.
		 */
		public static void setAZDates(){
			 zSDate = null;
			 zEDate = null;
		}
		public static void setAZDates(String sDate,String eDate){
			 zSDate = sDate;
			 zEDate = eDate;
		}
		
		public static void setChartItem(int chartItem) {
			item = chartItem;
		}
		
		/**
		 * Null or empty input is ignored, so the previous cursor date stays.
		 */
		public static void  setCursorDate(String date){
			if(date != null && date.length() > 0)
				cursorDate = date;
		}
		public static void setDefaultChartType(int x) {
			defaultChart = x;
		}
		
		
		public static void setMDI(float[] f) {
			minusDI = f;
		}
		
		public static void setPDI(float[] f) {
			plusDI = f;
		}
		public static void setPerD(float[] perDt) {
			 perD = perDt;
		}
	    public static void setPerK(float[] perKt) {
	    	perK = perKt;
		}
		
		/**
		 * Shortens a volume for display and records the unit in volTag for getVolTag to read. For
		 * example, 25000000 gives 25 with "M" and 50000 gives 50 with "K"; values below 10000 are
		 * returned as they are.
		 */
		public float getFormatedVal(float f) {
			volTag = "";
			float x = f;
			if (f >= 10000000) {
				x = f / 1000000;
				volTag = "M";
			} else if (f >= 10000) {
				x = f / 1000;
				volTag = "K";
			}
			return x;
		}
		
		public String getVolTag() {
			return volTag;
		}
		
		public void setVolTag(String volTag) {
			this.volTag = volTag;
		}
		
		/**
		 * Runs the same "chart"-key preference deletion as clearChartCache, without emptying the
		 * series.
		 */
		private class MyThread implements Runnable {
			ChartHelper hp;
			
			MyThread() {
			}
			
			@Override
			public void run() {
				SharedPreferences pref = Investar.getPreference();
				Map<String, ?> map = pref.getAll();
				Set<String> set = map.keySet();
				Object[] obj = set.toArray();
				
				for(int i=0; i<obj.length; i++)
				{
					if(obj[i].toString().indexOf("chart") == 0)
						PreferencesManager.deletePreference(obj[i].toString());
				}
			}
		}
}
