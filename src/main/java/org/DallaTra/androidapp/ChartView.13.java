package org.DallaTra.androidapp;

import android.os.AsyncTask;
import android.view.View;
import java.util.HashMap;
import java.util.Vector;

// This file holds the last section of the ChartView class. It covers cursor and zoom handling,
// pivot line toggling, chart data loading and refresh, and the background tasks that fetch
// pivot and chart data from the server. It uses these members declared elsewhere in the class:
//   private void displayChart()
//   private void manipChartData()
//   private void setDuration()
//   private void setZoomIncrement(int item)
//   public void EODSettings()
//   public void calcBarWidth()
//   public void enableBitmap()
//   public void intraSettings()
//   public void resetChart()
//   public void setChartType()
//   public void showChart()
//   public void showOHLC()

public class ChartView extends View{
	private static float yAxisSpace;
	private static float verSpace = 0.2F * ChartProperties.getChartHeight();
	private float durationSpace;
	float pointerY = 0.0f;
	private static boolean isDummyForFreeVer = false;
	private static boolean pivoteLine = false;
	private static boolean isChartLoaded = false;
	private static boolean isUnavailChartData = false;
	private static int chartItem = 1;
	private static int oldChartItem = 1;
	private static HashMap chartCache = new HashMap();
	private static boolean showChart = true;
	private static boolean isGettingChart = false;
	private static int period = 0;
	private int startCntForZoom = 0;
	private ShowOHLCBox OHLCBoxView = null;
	private static boolean isReset = true;
	private boolean getPivotDataFromServer = false;
	private String ld = "";
	private float close[] = {0};
	private String dates[] = {""};
	private String data = "";
	private boolean isDrawLine = false;
	
	private int zoomRange = 0;
	private int zoomIncrement = 0;
   	private boolean isMaxZoom1 = false;
	private boolean isMaxZoom2 = false;
	
	private int startCnt = 0;
	private int originalStartCnt = 0;
	private int endCnt = 0;
	
	private boolean isUnlocked = true;
	private ChartView self = this;
	private static boolean isTimerStart = false;
	private String SBDValues = "";
	
	/**
	 * On an intraday chart without the TA addon this records the item name and opens the purchase
	 * prompt instead of toggling. Otherwise it flips pivoteLine and rebuilds the bitmap. The OHLC
	 * box is refreshed only when the cursor is shown.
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
	
	public void showSelectedArea( boolean isDraw ) {
		if(!isDraw){
			startCnt = ChartHelper.getZSIdx();
			endCnt = ChartHelper.getZEIdx();
			calcBarWidth();
			
			if( ChartProperties.getCrsrVisibility() ) {
				// An endCnt of 0 means the selection runs to the last bar, so the last valid index
				// of close is used.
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
	
	public void updCrsrPos(){
		if( ChartProperties.getCrsrVisibility() ) {
			int end = endCnt > 0 ? endCnt : close.length;
			UserInfo.setIsIntradayChartP(chartItem < 2);
			ChartHelper.adjustCursor(chartItem, this, startCnt, end);
			showOHLC();
		}
	}
	
	/**
	 * Cache entries are keyed "chart" + scrip + "I" or "E" and hold candle data, then ",expiry",
	 * then optional "&"-prefixed SBD values, as built in GetServerData. An empty or expired entry
	 * starts a server fetch; otherwise the chart is drawn from the cache.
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
			// ld is the 19 characters after the last '#', taken only when at least 20 characters
			// follow it. For example, with '#' at 100 the length must exceed 120 and ld spans 101
			// to 119.
			if(UserInfo.isChartAutoUpdate() && chartData.length() > 0){
				int idx = chartData.lastIndexOf("#");
				if(idx > -1 && (idx + 20) < chartData.length()){
					ld = chartData.substring(idx+1,idx + 20);
				}
			}
			// EOD requests always send an empty ld.
			if(mode.equalsIgnoreCase("e")){
		       ld = "";
			}
			// Commas and spaces are replaced so the value fits in the query string.
			ld = ld.replace(',',':');
			ld = ld.replace(" ", "%20");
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
	    	
	    	// SBD values are stored without commas, so the last comma is always the expiry
	    	// separator and cutting there leaves only candle data.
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
	 * In landscape x is already the item index. In portrait it is x divided by the width of one
	 * duration button, so 130 / 60 gives item 2. Items 5 and above are ignored. Items 0 and 1 are
	 * intraday and 2 to 4 are EOD.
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
			// Switching between the intraday and EOD families sets the last-candle flag.
			if((item < 2 && !UserInfo.getIsIntradayChart()) || (item > 1 && UserInfo.getIsIntradayChart())){
				ChartProperties.setLCndl(true);
			}
			resetChart();
			
			UserInfo.setIsIntradayChartP(UserInfo.getIsIntradayChart());	
			chartItem = item;
			// Release the old box's bitmap before replacing it.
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
			// Period settings change only for taps in the top band, verSpace being 20% of chart
			// height.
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
			
			setChartType();
		}
	}
	
	/**
	 * Needs at least 20 bars. Zoom moves startCnt by full increments while at least 5 bars stay
	 * visible, then by one half increment, then by one step of 5. Each of the last two is flagged
	 * so zoomOut can undo it exactly. For example, with end 100, increment 10 and start 80: 90,
	 * then 95 because 90 < 92, then no change.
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
			
			ChartHelper.setAZDates(dates[startCnt], dates[end - 1]);
			calcBarWidth();
			updCrsrPos();
		}
	}
	
	/**
	 * Undoes zoomIn in reverse order: the 5-bar step, then the half step, then full increments.
	 * Full steps never go below originalStartCnt. With nothing left to undo, the chart is reset.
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
	 * Exceptions are swallowed, leaving data empty, so nothing is stored. A reply counts only if
	 * "[E" appears after index 0. It is cut at the first '$' and stored under the upper-cased
	 * scrip.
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
			return data;
		}
		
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
	 * The background call writes the enclosing view's data field, which onPostExecute then reads
	 * and rewrites.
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
				String exp = "";
				isUnavailChartData = false;
				enableBitmap();
				long ex;
				exp = data.substring(data.indexOf("SBD"));
				
				// Ignore responses that belong to a scrip other than the current one
				String lc = UserInfo.getCurrScrip();
				if(!exp.toLowerCase().contains(lc.toLowerCase())){
					return;
				}
				// The minus 1 drops the separator before "SBD".
				data = data.substring(0, data.indexOf("SBD")-1);
				
				// The text between "SBD" and the first '$' loses its commas and has '#' replaced
				// by '&', so "SBD1,2#3$" gives "&12&3". Without a '#' no SBD values are kept.
				SBDValues = exp.substring(3, exp.indexOf("$"));
				
				if(SBDValues.indexOf("#") > -1){
					SBDValues = SBDValues.replaceAll(",", "");
					SBDValues = "&"+SBDValues.replaceAll("#", "&");
				} else{
					SBDValues = "";
				}
				// The expiry text lies between the first '$' and "CN".
				ex = UserInfo.getChartExpiry(exp.substring(exp.indexOf("$")+1, exp.indexOf("CN")));
				
				if(UserInfo.isChartAutoUpdate()){
					String scr = "chart" + UserInfo.getCurrScrip() + (UserInfo.getIsIntradayChart() ? "I" : "E");
					String chartCache = PreferencesManager.getPreferenceData(scr);
					if(chartCache.length() > 0){
						// With the 1-minute addon, new intraday candles are appended to
						// ChartHelper. period keeps its previous value when the time frame is
						// neither 5min nor 1min.
						if(chartItem < 2 && ChartHelper.getLen() > 0 && AddonManager.is1min(UserInfo.isFO(UserInfo.getCurrScrip()))){
							String timeFrame = ChartViewManager.getTimeFrame(chartItem);
							if(timeFrame!= null && timeFrame.length() > 0){
								if(timeFrame.equalsIgnoreCase("5min")){
									period = 5;
								}else if(timeFrame.equalsIgnoreCase("1min")){
									period = 1;
								}
								String data1[] = data.split("#");
								ChartHelper.appCndle(data1, period);
							}
						}
						showChart = false;
						// New candles are merged into the cached ones, without the ",expiry" tail.
						// The new block is appended after '#' unless the merged text already
						// contains it.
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
				
				// An empty ld means a full fetch that is drawn directly. Otherwise the incremental
				// path below redraws through showChart().
				if(ld.length() == 0){
					showChart = true;
				}
				
				if(data.indexOf("SBD") > -1){
					exp = data.substring(data.indexOf("SBD"));
					data = data.indexOf("SBD") != 0 ? data.substring(0, data.indexOf("SBD") - 1) : "";
					ex = UserInfo.getChartExpiry(exp.substring(exp.indexOf("$")+1, exp.indexOf("CN")));
				}
				manipChartData();
				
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
				
				// The start index is recomputed from the intraday marker. The zoomed start is kept
				// only in landscape, for the same period, while zoomed in.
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
			// These flags are cleared on every path here, including the error messages. The early
			// return for another scrip skips this, so isTimerStart and isGettingChart keep their
			// values.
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
