/*
 * Holds the app-wide state of a stock watchlist client in static fields and static methods. That
 * state covers the selected scrip, group and scan, in-memory quote, OHLC and scan-result caches,
 * the as-of timestamps of stock, F&O and scan data, and several expiry times kept in epoch
 * milliseconds or minutes. Watchlist groups live in two places that the group methods keep in
 * step: PreferencesManager stores a comma-separated name list under group_list_pref plus one
 * preference per group holding its comma-separated scrips, while groupList and groupInfo mirror
 * them in memory. configGroups must run before the scrip editing methods, because those read
 * groupInfo; getGroups triggers it. A symbol containing "-" is treated as F&O, and cache clearing,
 * expiry offsets and as-of selection branch on that test.
 */
package org.DallaTra.androidapp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.WindowManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

public class UserInfo {
	/**
	 * Second reference to the quote map, set by setScripData only under a mixed plan so that
	 * updateCache can later put that same map object back into scripData.
	 */
	private static HashMap tempCache;
	/**
	 * Swapped into scripData by setWatchlistCache whenever it is non-null.
	 */
	private static HashMap tempScripCache;
	private static WindowManager windowManager=null;
	private static boolean isSync=false;
	private static boolean isPartialCacheCleared=false;
	/**
	 * Epoch-minute value where zero means not yet loaded, so getLastTickMin reads the stored
	 * preference on first use and again after any stored zero.
	 */
	private static long lastTickMin=0;
	private static boolean chartForceClose=false;
	/**
	 * Group names in the order of the stored list, "Indices" included; groupInfo holds the scrips
	 * for the other names.
	 */
	private static Vector<String> groupList= new Vector<String>();
	private static boolean investarToolUser=false;
	private static boolean isAMDownload=true;
	private static String firstFavSync="firstFavSync";
	/**
	 * currentGroup and defaultGroup both start as MyGroup1 and are replaced by cacheGroupsAndInfo
	 * with the stored default or the first stored group.
	 */
	private static String currentGroup="MyGroup1";
	private static String currentScansGroup="Gainers";
	private static boolean isCreateBitmap=false;
	private static String defaultGroup="MyGroup1";
	private static String currScrip="ABB";
	/**
	 * Overwritten by every isFO(String) call, so it holds the result for whichever symbol was
	 * tested last, which need not be currScrip.
	 */
	private static boolean isFO=false;
	private static boolean isPurchaseStateChanged=false;
	private static String chartIconItem="";
	private static String reqScrip;
	private final static String IP="stockapp.example";
	private final static String PORT="8080";
	private final static boolean isBeta=false;
	/**
	 * Preference key of the comma-separated group name list; with nothing stored, configGroups
	 * writes defaultGroup followed by ",Indices".
	 */
	private final static String group_list_pref="group_list_pref";
	private final static String LAST_TICK_MIN="lasttickmin";
	private final static String LOGIN_EXPIRY="loginexpiry";
	private final static String scansLog="scans";
	private static String myLog="log";
	/**
	 * Maps a group name to its comma-separated scrip string, for example "ABB,SBIN";
	 * cacheGroupsAndInfo never gives "Indices" an entry.
	 */
	private static HashMap groupInfo = new HashMap();
	/**
	 * Last non-empty stock or scans as-of; setAsofDate and setScansAsof update it only with
	 * non-empty input, so getDispAsof can fall back on it after the live value is cleared.
	 */
	private static String tAsOf="";
	private static String tFOAsof="";
	/**
	 * Quote cache keyed by symbol; clear1minCache splits its keys into F&O and stock by the "-"
	 * test.
	 */
	private static HashMap scripData = new HashMap();
	/**
	 * Scan results keyed by the id that getScanId returns for the current scan group.
	 */
	private static HashMap <String,String> scansData= new HashMap <String,String>();
	private static HashMap ohlcData= new HashMap();
	/**
	 * scansList and scansId are parallel: the name at index i has the id at index i, and getScanId
	 * relies on this when it looks up a name's position.
	 */
	private static Vector scansList= new Vector();
	private final static int o_min_delay_time=8;
	private final static int f_min_delay_time=10;
	private static ArrayList<String> scansId= new ArrayList<String>();
	private static HashMap chartCache= new HashMap();
	private static boolean isScans=false;
	private static boolean isTrialActive=false;
	private static String version="3.5";
	private static String betaVersion="2.1";
	private static String UuId=null;
	private static boolean isIntradayChart=true;
	private static boolean isIntradayChartP=true;
	private static boolean isActivityChanged=false;
	/**
	 * Both flags start true, and clearCache and resetGroupMaps set them back to true.
	 */
	private static boolean isScansExpired=true;
	private static boolean isWatchlistExpired=true;
	private static String asof="";
	private static String foAsof="";
	private static String scansAsof="";
	/**
	 * Absolute deadline in epoch milliseconds written by setExpiry and setDelayExpiry; getExpiry
	 * turns it into time left.
	 */
	private static long expiry=0;
	private static boolean isGroupChange=true;
	private static boolean isAdd=false;
	private static boolean isAddedByUser=false;
	private static boolean isTopViewUpdated=false;
	private static boolean isAppExit=true;
	private static boolean isLandscape=false;
	private static String scansDataStr="";
	private static boolean isVersionChanged=false;
	private static boolean isPayment=false;
	private static String currentItem = "";
	private static String cName="";
	/**
	 * Preference key under which setOutdatedScripAsOf persists its value; it is not itself a date.
	 */
	private static String lastAsOfDate="lastAsOf";
	private static String stockScansAsof ="";
	private static String foScansAsof ="";
	private static boolean statusDataIssue=false;
	private static boolean isDataIssueForScans=false;
	/**
	 * Starts at -1; setDataIssue1 and getDataIssue1, like the scan pair for the next field, only
	 * store and return it.
	 */
	public static int delayedDataIssue=-1;
	public static int delayedScanIssue=-1;
	private static String wlData;
	private static String outdatedScripAsOf="";
	private static boolean isLoggedin=false;
	/**
	 * getUuid writes the private UuId field, not this public one.
	 */
	public static String UuID=null;
	private static int chartPeriod=1;

	
	/**
	 * Stores chart data under "chart" + scrip + "I" for intraday or "E" for end-of-day, so ABB in
	 * intraday mode goes to "chartABBI"; isChartExpired and isEODLastCandleExpired read the same
	 * keys. Data without a "#" is not stored.
	 */
	public static void addChartCache(String scrip, String data) {
		String s = scrip + (isIntradayChart ? "I" : "E");
		if(data.indexOf("#") > -1){
			PreferencesManager.createPreference("chart"+s, data);
		}
	}
	
	/**
	 * Updates memory and storage together: the name joins groupList, gets an empty scrip string in
	 * groupInfo and its own empty preference, and is appended to the stored list, so
	 * "MyGroup1,Indices" becomes "MyGroup1,Indices,G2".
	 */
	public static void addNewGroup(String newGroup) {
		groupList.add(newGroup);
		groupInfo.put(newGroup, "");
		String data=PreferencesManager.getPreferenceData(group_list_pref);
		data+=","+newGroup;
		PreferencesManager.createPreference(group_list_pref, data);
		PreferencesManager.createPreference(newGroup, "");
	}

	public static void addOHLCData(String scrip, String data) {
		ohlcData.put(scrip, data);
	}
	
	public static void addScrip(String addedScrip, String currentGroup) {
		// groupInfo must already hold the group, since calling toString on a missing entry throws
		// NullPointerException.
		String scripList=groupInfo.get(currentGroup).toString();
		boolean isExists = false;
		if(scripList!= null && scripList.length()>0){
			// The comma added before the split lets a new scrip be concatenated directly, so
			// "ABB,SBIN" plus RIIL becomes "ABB,SBIN,RIIL".
			scripList+=",";
			String[] arr=scripList.split(",");
			for(int l=0;l<arr.length;l++){
				// Matching ignores case, so "abb" counts as already present in "ABB,SBIN" and
				// nothing is written.
				if(addedScrip.equalsIgnoreCase(arr[l])){
					isExists=true;
					break;
				}
			}
		}
		String s=addedScrip+",";
		if(!isExists){
			// An empty group takes the scrip alone, with no leading comma.
			if(scripList.equals("")){
				groupInfo.put(currentGroup,addedScrip);
				PreferencesManager.createPreference(currentGroup,addedScrip);
			}else{
				String tempScrip=scripList+addedScrip;
				groupInfo.put(currentGroup, tempScrip);
				PreferencesManager.createPreference(currentGroup,tempScrip);
			}
		}
	}

	/**
	 * Replaces every locally stored group with the server copy. "#" means the server holds no
	 * groups: each stored group preference is deleted and the list becomes just "Indices".
	 */
	public static void addServerSyncDataToCache(String data) {
		if(data.equals("#")){
			deleteOldCache();
			PreferencesManager.createPreference(group_list_pref, "Indices");
			isGroupChange=true;
		}
		else{
			// Input uses the getLocalCacheData layout. Trace "G1:ABB,SBIN,!G2:NIFTY,!": the final
			// "!" is cut, splitting on "!" gives "G1:ABB,SBIN," and "G2:NIFTY,", and cutting each
			// scrip part's last character yields G1 = "ABB,SBIN" and G2 = "NIFTY".
			String s = data.substring(0, data.length()-1);
			StringBuffer groupName=new StringBuffer("");
			HashMap <String,String> tempHMap= new HashMap <String,String>();
			String[]groupData=s.split("!");
			for(int i=0;i<groupData.length;i++){
				String[] groupsInfo=groupData[i].split(":");
				// Server entries named Indices are skipped, and a later entry whose name matches
				// an earlier one, ignoring case, is dropped.
				if(!groupsInfo[0].equalsIgnoreCase("Indices")){
					if(!isDuplicateGrpName(groupName, groupsInfo[0])){
						groupName.append(groupsInfo[0]+",");
						tempHMap.put(groupsInfo[0], groupsInfo[1].substring(0, groupsInfo[1].length()-1));
					}
				}
			}
			// Places Indices right after the first group, so "G1,G2," becomes "G1,Indices,G2,";
			// with no groups indexOf gives -1, the insert lands at 0, and the result is
			// "Indices,".
			groupName.insert(groupName.indexOf(",")+1, "Indices,");
			String newList=groupName.toString();
			// Must run before group_list_pref is rewritten below, because deleteOldCache finds the
			// preferences to delete through the old list.
			deleteOldCache();
			Iterator<Map.Entry<String, String>> it = tempHMap.entrySet().iterator();
		    while (it.hasNext()) {
		        Map.Entry<String, String> pairs = it.next();
		        PreferencesManager.createPreference(pairs.getKey().toString(), pairs.getValue().toString());
		        // The temporary map is emptied as each group preference is written.
		        it.remove();
		    }
			// Drops the trailing comma and stores, for example, "G1,Indices,G2". groupList and
			// groupInfo stay as they were, and isGroupChange tells callers that the stored groups
			// changed.
			PreferencesManager.createPreference(group_list_pref,groupName.substring(0, groupName.length()-1));
			isGroupChange=true;
		}
	}
	
	/**
	 * Appends one line "date: text" to log.txt under a relative "sdcard/" path, reopening the file
	 * in append mode on every call; ChartHelper.getDateInString formats the date. Failures are
	 * printed and not rethrown.
	 */
	public static void appendLog(String text) {
		File logFile = new File("sdcard/"+myLog + ".txt");
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile,
					true));
			Date d = new Date();
			String sDate=ChartHelper.getDateInString(d);
			buf.append(sDate+": "+text);
			buf.newLine();
			buf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//--- get groups and their respective scrips list from preferences
	public static void cacheGroupsAndInfo() {
		String grpList=PreferencesManager.getPreferenceData(group_list_pref);
		String [] groups=grpList.split(",");
		if(groups.length!=0){
			// A non-empty "defaultgroup" preference wins; otherwise the first stored name becomes
			// both currentGroup and defaultGroup.
			String cacheGroup=PreferencesManager.getPreferenceData("defaultgroup");
			if(cacheGroup.length()<=0){
				cacheGroup=groups[0];
			}
			currentGroup=cacheGroup;
			defaultGroup=currentGroup;
		}
		
		// Names are appended without clearing groupList first, which is why configGroups calls
		// this only while groupList is empty.
		for(int i=0;i<groups.length;i++){
			String grpName=groups[i];
			groupList.add(grpName);
			//--- dont store Indices--
			if(!grpName.equalsIgnoreCase("Indices")){
				String data=PreferencesManager.getPreferenceData(grpName);
				groupInfo.put(grpName, data);
			}
		}

	}

	/**
	 * Removes from scripData and ohlcData every key whose "-" test equals isRemoveFO. With true,
	 * F&O keys such as "X-Y" go and "ABB" stays; with false, the reverse happens. Scan results are
	 * cleared only together with the stock keys.
	 */
	public static void clear1minCache(boolean isRemoveFO){
		Iterator<Map.Entry<String,String>> iterator = scripData.entrySet().iterator();
		while(iterator.hasNext()) {
		   Map.Entry<String,String> entry = iterator.next();
		   if(entry.getKey().contains("-")==isRemoveFO) {
		      iterator.remove();
		   }
		}
		
		Iterator<Map.Entry<String,String>> iterator1 = ohlcData.entrySet().iterator();
		while(iterator1.hasNext()) {
		   Map.Entry<String,String> entry =iterator1.next();
		   if(entry.getKey().contains("-")==isRemoveFO) {
			   iterator1.remove();
		   }
		}
		if(!isRemoveFO){
			scansData.clear();
		}
		isPartialCacheCleared=true;
	}

	/**
	 * Unlike clear1minCache, drops every quote, OHLC and scan entry and marks both scans and
	 * watchlist data as expired.
	 */
	public static void clearCache() { 
		scripData.clear();
		scansData.clear();
		ohlcData.clear();
		isScansExpired=true;
		isWatchlistExpired=true;
	}

	public static void clearScanCache() {
		scansData.clear();
	}

	/**
	 * Seeds storage on first use: with no stored list, it writes defaultGroup plus ",Indices" and
	 * gives defaultGroup five starting scrips.
	 */
	public static void configGroups() {
		boolean isAvail=PreferencesManager.isPreferenceAvailable(group_list_pref);
		if(!isAvail){
			PreferencesManager.createPreference(group_list_pref, defaultGroup+",Indices");
			PreferencesManager.createPreference(defaultGroup, "ABB,RIIL,SBIN,SPCNX500,NIFTY");
		}
		// An empty groupList marks groups as not loaded, so repeated calls load groups and scans
		// only once; resetGroupMaps empties it again to force a reload.
		if(groupList.size()==0){
			cacheGroupsAndInfo();
			// Each add to scansList is paired with an add to scansId in the same order; inserting
			// a scan into one list but not the other would shift every later name onto the wrong
			// id.
			scansList.add("Gainers");
			scansId.add("138");
			scansList.add("Losers");
			scansId.add("139");
			scansList.add("52-Week Highs");
			scansId.add("50");
			scansList.add("52-Week Lows");
			scansId.add("55");
			scansList.add("Volume Gainers");
			scansId.add("65");
			scansList.add("Volume Losers");
			scansId.add("60");
			scansList.add("Oversold Improving RSI");
			scansId.add("77");
			scansList.add("Overbought Declining RSI");
			scansId.add("76");
			scansList.add("Bullish 5/20 EMA Crossovers");
			scansId.add("90");
			scansList.add("Bearish 5/20 EMA Crossovers");
			scansId.add("91");
			scansList.add("Bullish 5/20 SMA Crossovers");
			scansId.add("92");
			scansList.add("Bearish 5/20 SMA Crossovers");
			scansId.add("93");
			scansList.add("Bullish MACD Crossovers");
			scansId.add("72");
			scansList.add("Bearish MACD Crossovers");
			scansId.add("73");
			scansList.add("Above Upper Bollinger Band");
			scansId.add("112");
			scansList.add("Below Lower Bollinger Band");
			scansId.add("113");
			scansList.add("Overbought Declining Stochastics");
			scansId.add("80");
			scansList.add("Oversold Improving Stochastics");
			scansId.add("81");
		}
	}
	
	//returns the asset whose data lags behind the other
	public static String dataProbAsset(){
		String asset="";
		if(asof.length()>0 && foAsof.length()>0){
			// Colons become commas before parsing; the stock date goes through ChartHelper.getDate
			// and the F&O date through getDate1. A later stock date reports F&O as lagging, and
			// any other outcome, equality included, reports Stocks.
			Date s=ChartHelper.getDate(asof.replaceAll(":", ","));
			Date f=ChartHelper.getDate1(foAsof.replaceAll(":", ","));
			if(s.after(f)){
				asset="Future & Options";
			}
			else{
				asset="Stocks";
			}
		}
		return asset;
	}
	
	/**
	 * Removes the entry equal to group from the stored list, matched between commas so that a
	 * group whose name ends or starts with it stays. For example, deleting G2 from
	 * "G1,Indices,G2" leaves "G1,Indices". groupInfo and the group's own scrip preference are not
	 * touched.
	 */
	public static void deleteGroup(String group) {
		groupList.remove(group);
		String data=","+PreferencesManager.getPreferenceData(group_list_pref)+",";
		data=data.replace(","+group+",", ",");
		// Math.max keeps the substring valid when the list held only this group: ",G2," becomes
		// ",", its length minus one is 0, and substring(1, 1) stores "".
		PreferencesManager.createPreference(group_list_pref, data.substring(1, Math.max(1, data.length()-1)));
	}

	/**
	 * Deletes each scrip preference named in the current stored list except Indices; the list
	 * preference itself is left for the caller to overwrite.
	 */
	private static void deleteOldCache() {
		String grpList=PreferencesManager.getPreferenceData(group_list_pref);
		String [] groups=grpList.split(",");
		for(int i=0;i<groups.length;i++){
			String grpName=groups[i];
			if(!grpName.equalsIgnoreCase("Indices")){
				PreferencesManager.deletePreference(grpName);
			}
		}
	}

	/**
	 * Rebuilds the group's scrip string without any case-insensitive match of scrip and writes the
	 * result to groupInfo and storage; as in addScrip, the group must already be in groupInfo.
	 */
	public static void deleteScrip(String group, String scrip) {
		String scripList=groupInfo.get(group).toString();
		StringBuffer sb=new StringBuffer(scripList);
		if(scripList!= null && scripList.length()>0){
			String[] arr=scripList.split(",");
			scripList="";
			for(int i=0;i<arr.length;i++){
				if(!scrip.equalsIgnoreCase(arr[i])){
					scripList+=arr[i]+",";
				}
			}
			// Deleting SBIN from "ABB,SBIN,NIFTY" builds "ABB,NIFTY," and the trailing comma is
			// cut. The length check stops an empty result, where lastIndexOf and length-1 are both
			// -1, from reaching substring(0, -1).
			if(scripList.indexOf(",")==0){
				scripList=scripList.substring(1);
			}
			else if(((scripList.lastIndexOf(",")==scripList.length()-1) && scripList.length()>0)){
				scripList=scripList.substring(0, scripList.length()-1);
			}
			groupInfo.put(group,scripList);
			PreferencesManager.createPreference(group,scripList);
		}
	}
	
	/**
	 * Renames a group within the stored list only, matching the entry between commas as
	 * deleteGroup does. For example, renaming G2 in "G1,G2" gives "G1,X". groupList, groupInfo and
	 * the preference holding the group's scrips keep the old name.
	 */
	public static void editGroup(String oldGroup, String editedGroup) {
		String data=","+PreferencesManager.getPreferenceData(group_list_pref)+",";
		data=data.replace(","+oldGroup+",", ","+editedGroup+",");
		PreferencesManager.createPreference(group_list_pref, data.substring(1, data.length()-1));
	}

	/**
	 * The help getters return fixed text with HTML tags such as <b> and <br>, so they display as
	 * intended only where the caller renders HTML.
	 */
	public static String getAddAlertHelp(){
		String str = "(1) <b>How many type of Scan Alerts are available?</b><br><br>Some basic Scan Alerts available are: <br>" +
				" - Resistance & Support(RS) Alerts<br> - Very Strong RS Alerts <br> - Risk/Reward related Scan Alerts" +
				"<br> - Gainers/Losers on Strong Volume<br> - New Day Highs/Lows<br> - 52 Week Highs/Lows<br> - " +
				"Gainers and Losers<br> - Alerts related to MAs, RSI, Stochastics and MACD<br><br> For more details, " +
				"please check the list against \"Select Alert\" title after closing HELP<br>" +
				"<br>(2) <b>How to add an alert criteria?</b><br><br>There are 3 steps to add an alert criteria:<br> - " +
				"Select Alert Type<br> - Select time-frame<br> - Press \"Add Criteria\" button<br><br>(3) <b>What is" +
				" Alert Type?</b><br><br>We have categorized all the Scans into sub-categories.<br>The \"Select Alert " +
				"Type\" combo helps you to select the category.<br><br>E.g., if you want to set alerts for scans " +
				"related to EMA, select EMA in \"Select Alert Type Combo\".  It will display all the Scan Alert " +
				"options related to it.<br><br>(4)<b>How to delete scan alert criteria?</b><br><br> - Go to Home Page" +
				".<br> - Long Press on the area which displays scrips in your watchlist<br> - Select SET ALERT FOR " +
				"\"SCRIP\"<br> - It will display a list of alert criteria<br> - Swipe left on the desired criteria to " +
				"delete<br> - To delete all criteria simultaneously,<br>Goto Menu-->Delete All<br> - Alternatively, you " +
				"can also long-press on alert criteria to delete it.<br><br>(5)<b>How to see the list of Raised" +
				" Alerts?</b><br><br> - Go to Home Page.<br> - Long Press on the area which displays scrips in your " +
				"watchlist<br> - Select SHOW RAISED ALERTS<br><br>(6) <b>Is Scan Alert available for Free?</b><br>" +
				"<br>No. It is only available for:<br> - Investar Desktop Annual subscribers with Intraday Scans addons" +
				"<br> - Support/Resistance(S/R) Alerts are only available if S/R addons are subscribed with " +
				"Investar Desktop product<br> - Investar Mobile trial users<br>" +
				"<br>(7) <b>How to enable/disable Scan Alert sound?</b><br><br>Long press on Alert Criteria and select \"Enable/Disable Alert Sound\"<br>";

		return str;
	}
	
	public static String getAddScripHeaderText() {
		return "Add scrip";
	}

	public static String getAddScripHelpText() {
		return "(1) <b>How to add a Stock/F&O?</b><br><br>First, select an asset from <b>asset combo-box</b>.Type 1 or more characters of the company/scrip/F&O in the text box.<b>E.g.</b> Type <b><i>Rel</i></b> in the text box.  It gives you the list of all the companies & scrips starting from <b>Rel</b>.<br><br> Now touch the desired scrip/fo to add it into your watchlist.<br><br>(2) <b>What is <b>Asset</b> combo-box?</b><br><br>If you want to add F&O, select F&O from <b>asset</b> combo-box, all the search result will give respective F&O scrips.<br><br>Depending on the type of <b>Asset</b> selected in the combo-box, search result will display the list.<br><br>(3) <b>I have subscribed stocks 1min but not able to add F&O?</b><br><br>You can add F&O and Stocks only if you are using free version or subscribed both Stocks and FO. If you have only stocks subscription, you will not get F&O.";
	}

	public static boolean getAppExit(){
		return isAppExit;
	}
	
	public static String getAsofDate(){
		return asof;
	}

	public static String getCName() {
		return cName;
	}
	
	/**
	 * Returns an absolute epoch minute, the current minute plus the magnitude of exp, so "-5" and
	 * "5" both give now + 5. A non-numeric exp makes Integer.parseInt throw NumberFormatException.
	 */
	public static long getChartExpiry(String exp) {
		Calendar c= Calendar.getInstance();
		long temp=c.getTime().getTime();
		long min2=temp/(1000*60);
		long tempExp=Integer.parseInt(exp);
		if(tempExp<0){
			tempExp=-1*tempExp;
		}
		long min1=tempExp;
		min2=min1+min2;
		return min2;
	}

	public static String getChartHeaderText() {
		return "Chart Help";
	}

	public static String getChartHelpText() {
		return "We provide you <b>5-min/1-min real-time charts</b> along with daily charts. " +
				"1D, 3D are real time charts & 1m, 6m and 1y are daily charts.<br><br>" +
				"Also <b>charts updates automatically</b> every 5-min/1-min real-time on " +
				"<b>technical analysis addon</b> subscription." +
				"<br><br><b>Landscape mode?</b><br><br>To view the chart in landscape mode," +
				" simple hold your device in <b>landscape/horizontal mode</b> and you will be " +
				"able to view the charts in detail." +
				"<br><br><b>Please check your mobile Orientation state in menu -> settings -> " +
				"display -> Orientation. Enable it if it is unchecked.</b><br><br>" +
				"<b>Can I add technical indicators?</b><br><br>Yes, now you can add technical" +
				" indicators as well (in landscape mode only). In the free version, you will get" +
				" technical indicators and other technical analysis (TA) options in the " +
				"chart with daily resolution.<br><br><b>How to get technical analysis (TA) " +
				"options with real time charts?</b><br><br>To get it, simply <b>buy our technical" +
				" analysis addon</b> and get the technical analysis options with real time charts.<br><br>" +
				"Goto <b>Menu-->Buy Tech. Analysis Addon</b> and follow the procedure thenafter,<br><br>" +
				"<b>Or</b><br><br>In the landscape mode, view the 3d chart, <b>Menu-->Pivot Point" +
				"</b> and follow the payment procedure.<br><br>" +
				"<b>What does TA addon include?</b><br><br>Technical analysis addon includes" +
				" features like <b>technical indicators,buy/sell signals, Pivot Point, " +
				"zoom-in/zoom-out & chart interaction</b>.  <br><br><b>Which technical indicators " +
				"are available?</b><br><br>EMA, SMA, RSI, Stochastics, MACD, Bollinger Bands, ADX," +
				" Volume and Open Interest.<br><br><b>How do I get Buy/Sell (B/S) signals?</b>" +
				"<br><br>In the <b>free version, B/S signals</b> are available in <b>daily " +
				"charts</b> in landscape mode only.<br><br><b>B/S signals</b> are available " +
				"in <b>intraday charts</b> on the subscription of </b>TA addon.</b>" +
				"<br><br>";
		
	
	}
	
	public static String getChartIconItem() {
		return chartIconItem;
	}

	public static String getChartPageHelpText() {
		return "<b>Swiping mode:</b><br><br>In the landscape mode, swiping mode is enabled by default.  It means that you can swipe your finger on chart to move to the next scrip in watchlist.<br> Please note that if Zoom features or Interactive chart cursor is enabled, you cannot swipe the chart. You need to disable zoom features or interactive cursor first.<br><br><b>Technical Analysis (TA) features:</b><br><br>You can enable/disable TA features like buy/sell signals, technical indicators, candle charts, interactive mode, pinch zoom and square zoom using the icons at the bottom of the screen.  With TA add-on, charts will update automatically every 5min/1min real-time as well.<br><br><b>Pinch-Zoom icon:</b> Enabling this icon allows user to pinch zoom the chart.  Swiping mode gets disabled with pinch zoom.<br><br><b>Interactive mode (Cross-hair) icon:</b> The interactive mode allows user to track OHLC values of the chart at particular point in time. Again, swiping mode gets disabled by enabling this feature.<br><br><b>Square zoom:</b> Enable this icon and select an area on chart.  The selected area will be zoomed and displayed on the screen.<br><br><b>Mirrored Zoom icons:</b>  It zooms to the most recent data of the chart, i.e. the right most area of the chart.<br><br><b>Chart Reset icon:</b> This icon is between Mirrored Zoom icons.  It will reset chart to normal after we apply pinch zoom, square zoom or the zoom using mirrored zoom icons.<br><br><b>Pivot Point icon:</b> Displays the Pivot Point based resistance and support levels on chart.<br><br><b>Buy/Sell signals icon:</b>  It will display the buy/sell signals on the charts.  You need to have any 2 combinations of moving averages in the top area and any one indicator in the bottom area to view buy/sell signals.   Please go through our videos on how to use buy/sell signals at our website.<br><br><b>Add Indicator icon:</b>  It provides an interface to add technical indicators to charts.  You can add two indicators in top area and 1 indicator in the bottom area.<br><br><b>Free version:</b><br><br>You will get a restricted TA features in free version.  You need to purchase TA add-on to get full TA features.<br><br>";
	}

	public static int getChartPeriod() {
		return chartPeriod;
	}

	public static String getCurrScrip(){
		return currScrip;
	}
	
	public static String getCurrentGroup() {
		return currentGroup;
	}

	public static String getCurrentItem() {
		return currentItem;
	}

	public static String getCurrentScansGroup() {
		return currentScansGroup;
	}

	public static int getDataIssue1(){
		return delayedDataIssue;
	}
	
	//returns the older of the stock and F&O as-of dates, or "" when they are equal
	public static String getDataIssueDate(){
		String dataIssueDate="";
		if(asof!=null && foAsof!=null && asof.length()>0 && foAsof.length()>0){
			Date aoDate=ChartHelper.getDate(asof);
			Date foDate=ChartHelper.getDate(foAsof);
			// Unlike dataProbAsset, both dates go through ChartHelper.getDate with their colons
			// unchanged.
			int x=aoDate.compareTo(foDate);
			if(x<0) dataIssueDate=asof;
			else if(x>0) dataIssueDate=foAsof;
			else dataIssueDate="";
		}
		return dataIssueDate;
	}
	
	public static boolean getDataIssueStatus(){
		return statusDataIssue;
	}

	/**
	 * Picks the as-of text to show: the F&O value when currScrip contains "-"; otherwise the scans
	 * value in scans view, or the stock value elsewhere.
	 */
	public static String getDispAsof(){
		String ao="";
		
		if(!isFO(currScrip)){
			if(isScans){
				ao=scansAsof;
				// An empty live value falls back to the last non-empty one: stock and scans share
				// tAsOf, while F&O uses tFOAsof.
				if(ao.equals("")){
					ao=tAsOf;
				}
			}
			else{
				ao=asof;
				if(ao.equals("")){
					ao=tAsOf;
				}
			}
		}
		else{
			ao=foAsof;
			if(ao.equals("")){
				ao=tFOAsof;
			}
		}
		
		return ao;
	}
	
	/**
	 * Appends the name of each device account that matches the email pattern to the given text,
	 * comma-separated, so "s1" with one matching account becomes "s1,<account>". With null input
	 * the first match starts the list, and null is returned when nothing matches.
	 */
	public static String getEmailAccounts(Context ctx, String UuId){
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(ctx).getAccounts();
		  for (Account account : accounts) {
		    if (emailPattern.matcher(account.name).matches()) {
		                if(UuId!=null){
		                	UuId=UuId+","+account.name;
		                }else{
		                	UuId=account.name;
		                }             
		    }
		  }
		return UuId;
	}
		
	/**
	 * Milliseconds left until expiry, negative once the deadline has passed; before any expiry is
	 * set it equals minus the current time.
	 */
	public static long getExpiry(){
		Calendar c= Calendar.getInstance();
		long ms=c.getTime().getTime();
		long temp=expiry-ms;
		return temp;
	}

	public static String getFOAsof(){
		return foAsof;
	}

	public static String getFOTAAsof() {
		return tFOAsof;
	}

	public static String getFirstFavSync() {
		return firstFavSync;
	}

	public static String getFoScansAsof() {
		return foScansAsof;
	}
	
	public static boolean getForceClose(){
		return chartForceClose;
	}
	
	/**
	 * Name of the first account of type "com.google", or "" when there is no context, no such
	 * account, or any exception.
	 */
	public static String getGmailId(){
		String gmailId = "";
		try {
			Context appContext = MyApplication.getAppContext();
			if (appContext != null) {
				AccountManager mngr = AccountManager.get(appContext);
				if (mngr != null) {
					Account[] accounts = mngr.getAccountsByType("com.google");
					if (accounts != null && accounts.length > 0) {
						gmailId = accounts[0].name;
						if(gmailId == null)
							gmailId = "";
					}
				}
			}
		} catch (Exception e) {
		}
		return gmailId;
	}
	
	public static HashMap getGroupTable() {
		return groupInfo;
	}

	/**
	 * Loads groups on demand and then returns the live Vector itself, so callers see exactly what
	 * configGroups read from storage.
	 */
	public static Vector getGroups() { 
		configGroups();
		return groupList;
	}

	public static String getHomeHeaderText() {
		return "Help";
	}

	public static String getHomeHelpText() {
		return "(1) <b>This screen is divided into 2 parts.</b><br><br>  " +
				"Top area displays the list of scrips in a watchlist.  " +
				"The <b>Close, Chg% & Vol% for these scrips are updated every 5-mins/1-min with real-time data</b>." +
				"  This means that 9:30 data will be showed at 9:30 etc.<br><br>" +
				"<b>Close: </b> Last close of a stock/F&O.<br><b>Chg%:</b> %Change " +
				"since previous day's close.<br><b>Vol%:</b> Today's volume expressed as a % of " +
				"50-day average volume.<br><br>The bottom section displays <b>OHLC data</b>, " +
				"<b>Pivot based Resistance & Support</b> and <b>Chart</b>.  You can go from one " +
				"section to another by swiping it left or right.<br><br>(2) <b>How to add a " +
				"scrip?</b><br><br>Just press the <b>+</b> button at the top right corner of" +
				" the screen.  It takes you the <b>Add Scrip</b> screen, where you can add a " +
				"scrip.<br><br>(3)<b> How to delete a scrip?</b><br><br>Long press the list " +
				"item (specific row which contains the scrip to be deleted), the <b>Watchlist" +
				" Action</b> Menu appears.  Select <b>Delete scrip</b> from the menu.  Explore " +
				"other menu items as well.<br><br>(4) <b>Can I sort my watchlist?</b><br><br>" +
				"Yes, you can.  Simply select the relative column header which you want to sort." +
				"<br><br><b>E.g.</b> If you want to sort your watchlist with respect to Change%," +
				" select the header <b>Chg%</b>.<br><br>(5) <b>How to view the chart?</b>" +
				"<br><br> Just swipe the bottom area towards left side with your fingertip." +
				"  It moves from OHLC screen to Resistance & Support.  Swiping again takes you " +
				"to the chart of the selected scrip.<br><br>(6) <b>How to flip the charts in " +
				"landscape/full-screen mode?</b><br><br>In landscape mode, swiping the screen to" +
				" the left takes you to the chart of the previous scrip in the current watchlist" +
				" and swiping to the right takes you to the chart of the next scrip in the " +
				"current watchlist.<br><br>(7) <b>How to Add new Watchlist?</b><br><br>Select" +
				" the <b>Watchlists</b> tab at the bottom of the screen." +
				"<br>Now press the <b>Back</b> button at the top-left corner of the screen." +
				"  It displays the list of Watchlists.<br>You can add a new watchlist by typing" +
				" a watchlist name in the text box..<br><br>(8) <b>How to get Watchlist addon?" +
				"</b><br><br>Simply, <b>Goto Menu --> Login (in portrait mode)</b> and complete" +
				" the process of registration with Investar.<br><br>You will get unlimited " +
				"watchlists with a limit of 15 scrips per watchlist.<br><br>(9) To keep track" +
				" of latest happenings in the market, refere <b>NEWS</b> in <b>Menu-->News" +
				"</b><br><br>(10) <b>What is Clear Chart Cache option in the menu?</b><br><br>" +
				"<b>Clear Chart Cache</b> option clears all chart data. You must use it when you " +
				"find chart data in an inconsistent mode, if ever it happens.";
	}

	public static String getIP() {
		return IP;
	}

	public static String getIndicatorHeaderText() {
		return "Indicators Help";
	}

	public static String getIndicatorHelpText() {
		return "You can add <b>maximum 2 indicators in the top area</b> of the chart. In the <b>bottom area</b>, it is restricted to only <b>1 indicator</b>.<br><br><b>Why can't I change indicator parameters?</b><br><br>In the <b>free version, you cannot change the parameters</b>. You can <b>buy the Technical analysis addon</b> to remove this restriction.<br><br>However, you can add<b> EMA & SMA with 2 different parameters(5 & 20) in the free version.</b><br><br><b>Why can't I view candle charts or technical indicators in Intraday charts (1D, 3D)?</b><br><br>Again, you need to <b>buy</b> our <b>technical analysis addon</b>. In the free version technical indicators & candle charts are only visible with End-of-day charts.<br><br><b>How can I buy Technical Analysis (TA) addon to remove all the restrictions?</b><br><br>The application prompts you to buy TA addon when you try to add an indicator or change chart type to candle chart in the intraday chart.<br>Press the <b>BUY</b> button there and follow steps then after.<br><br><b>Is Technical analysis (TA) addon a life-time subscription?</b><br><br>No, <b>TA addon subscription is for 1 year only</b>. The benefit is, you also get the <b>Watchlist addon free</b> with the subscription of TA addon (if Watchlist addon not purchased previously).";
	}

	public static boolean getIsActivityChanged() {
		return isActivityChanged;
	}
	
	public static boolean getIsIntradayChart() {
		return isIntradayChart;
	}

	public static boolean getIsIntradayChartP() {
		return isIntradayChartP;
	}

	public static boolean getIsLoggedIn() {
		return isLoggedin;
	}
	
	public static boolean getIsPayment() {
		return isPayment;
	}

	public static boolean getIsScans() {
		return isScans;
	}

	/**
	 * A stored value of zero is read again on every call.
	 */
	public static long getLastTickMin() {
		if(lastTickMin==0)
			lastTickMin=PreferencesManager.getLongPreferenceData(LAST_TICK_MIN);
		return lastTickMin;
	}

	/**
	 * Serializes each stored group except Indices as name:scrips followed by ",!", for example
	 * "G1:ABB,SBIN,!G2:,!" for an empty G2. addServerSyncDataToCache parses this layout and turns
	 * "G2:," back into an empty scrip string.
	 */
	public static String getLocalCacheData() {
		String grpList=PreferencesManager.getPreferenceData(group_list_pref);
		String [] groups=grpList.split(",");
		String retData="";
		for(String groupName:groups){
			if(!groupName.equalsIgnoreCase("Indices")){
				String data=PreferencesManager.getPreferenceData(groupName);
				retData+=groupName+":"+data+",!";
			}
		}
		return retData;
	}

	/**
	 * Build.MODEL percent-encoded by urlencode, or "" when the model is null.
	 */
	public static String getMobileModel() throws Exception{
		String model = (Build.MODEL);
		if(model == null)
			model = "";
		if(model != null && model.length() > 0)
			model=urlencode(model);
		return model;
	}
	
	//current time moved to second n, or to second 55 once n has passed; null after second 55
	public static Date getNthSecondDate(int n) {
		Date d;
		Calendar cal= Calendar.getInstance();
		long ms=cal.getTime().getTime();
		d= new Date(ms);
		int sec=(int)(ms/1000%60);
			// With n = 30, second 10 gives second 30 of the same minute, second 40 gives second
			// 55, and second 57 gives null. Only the seconds field changes, so the minute never
			// rolls over.
			if(sec<n){
				d.setSeconds(n);
			}
			else if (sec<55){
				d.setSeconds(55);
				}
			else{
				d=null;
			}
		return d;
	}

	
	public static HashMap getOHLCData() {
		return ohlcData;
	}
	
	/**
	 * Build.VERSION.RELEASE, encoded the same way as the model.
	 */
	public static String getOSVersion() throws Exception{
		String androidVersion = Build.VERSION.RELEASE;
		if (androidVersion == null) 
			androidVersion = "";
		if (androidVersion != null && androidVersion.length() > 0)
			androidVersion=urlencode(androidVersion);
		return androidVersion;
	}

		public static String getOrderBookHeaderText() {
			return "Order Book";
		}
		
		public static String getOrderBookHelpText() {
			return "<b>Prerequisite</b><br><br>Internet connection<br>Zerodha Broker account<br>" +
					"<br>(1) <b>How to see complete information about the orders?</b><br><br>" +
					"Long press on the desired orders list<br>" +
					"Select “Show Orders”<br>" +
					"<br>(2) <b>What information ‘Show Order’ provide?</b><br><br>" +
					"You can see all item about that order like price, trigger price, status, order id,"+
					" variety, product, date & time, transaction type … etc. (total 14 items )<br><br>" +
					"(3) <b>What is ‘Cancel Order’?</b><br><br>If the status of your order is “open” or " +
					"“pending”, You can cancel that order through Cancel Order option.<br>To get the best " +
					"results, you should cancel the orders from Zerodha website.";
		}
	
	
	/**
	 * Falls back to the persisted value while the in-memory one is empty, so the date survives a
	 * restart.
	 */
	public static String getOutdatedScripAsOf() {
		if(outdatedScripAsOf.equals("")){
			return PreferencesManager.getPreferenceData(lastAsOfDate);
		}
		return outdatedScripAsOf;
	}

	public static String getPlaceOrderHeaderText() {
		return "Place Order";
	}
	public static String getPlaceOrderHelpText() {
		return "<b>Pre-requisite to Place Order</b><br><br>Internet connection" +
				"<br>Zerodha Broker account<br><br>(1) <b>How to place an order?</b>" +
				"<br><br><b>-</b>After Login, Home page appears.<br>Long press on any row in the scrip list and select “Place " +
				"Order”<br><b>-</b>After select “Show Raised Alerts” , list of alerts appears.<br>Long press on any row in " +
				"alert list and select “Place Order”<br>It will take you to Place order page.  Fill the required information " +
				"and press ‘Place Order’ button." +
				"<br><br>(2) <b>What happens after we ‘Place Order’?</b>" +
				"<br><br>When you click on ‘Place Order’ button, you will be redirected to Zerodha kite login page.<br>Enter userid, " +
				"password and other information asked by Zerodha (for the 1st trade only).<br>You can see “Place” & “Cancel” " +
				"button<br>Click on ‘Place’ button to place the order.<br>Once the order is executed, it will show the status." +
				"<br>Press ‘Finish’ button to return back to the application.<br><br>(3) " +
				"<b>How to see the orders placed by Investar</b><br><br>In the Place Order page, select ‘Order Book’ button." +
				"<br>It will show you the list of all the orders executed from mobile only.<br>" +
				"<br><b>Is the trade real?</b><br><br>Ofcourse, yes.  It is a real trade.";
	}

	public static String getPort() {
		return PORT;
	}
	
	/**
	 * Keeps only F&O symbols when the user has a 1-minute or 5-minute F&O addon, and otherwise
	 * only stock symbols. With such an addon "ABB,X-Y" becomes "X-Y"; without one it becomes
	 * "ABB". Null input gives "".
	 */
	public static String getProcessedList(String scrips) {
		String tempScr="";
		boolean isFO;
		boolean isFOSubs;
		if(AddonManager.is1minFO() || AddonManager.is5minFO()){
			isFOSubs=true;
		}
		else{
			isFOSubs=false;
		}
		
		if(scrips!= null){
			String [] scripList=scrips.split(",");
			for(int i=0;i<scripList.length;i++){
				String temp=scripList[i];
				isFO = isFO(temp);
				if(isFOSubs){
					if(isFO)
						tempScr+=temp+",";
				}
				else{
					if(!isFO)
						tempScr+=temp+",";
				}
			}
			// Cuts the comma left after the last kept symbol.
			int len=tempScr.length();
			if(len>0)
				tempScr=tempScr.substring(0, len-1);
		}
		return tempScr;
	}

	public static String getProjectName() {
		return "MobileApplicationServlet";
	}
	
	public static boolean getPurchaseStateChanged() {
		return isPurchaseStateChanged;
	}

	public static String getRSHeaderText() {
		return "Support/Resistance Help";
	}

	public static String getRSHelpText() {
		return "This screen shows <b>intraday Pivot-Point (PP) based support/resistance levels</b> based on previous end-of-day Open, High, Low and Close (OHLC) data.<br><br>PP-based support/resistance levels were used before by floor traders and can be used on the premise that a lot of traders still give importance to these levels.<br><br> For best results, please test them thoroughly on the scrip or index you are trading before using them because they do not work uniformly on all stocks as they are theoretical levels.<br><br><b>How to use:<br><br></b> If the market opens above the Pivot Point (PP) then the bias for the day is for long trades. If the market opens below the Pivot Point (PP) then the bias for the day is for short trades.<br><br>The 3 most <b>important levels are R1, S1 and PP</b>. Look for a reversal or break of R1 or S1. By the time the market reaches R2,R3 or S2,S3 the market will already be overbought or oversold and these levels should be used for exits rather than entries.<br><br>One way would be for the market to open above the pivot level and then stall slightly at R1 then go on to R2. You would enter on a break of R1 with a target of R2 and if the market was really strong close half at R2 and target R3 with the remainder of your position.<br><br>Similarly, on the bearish side, if the market opened below the pivot level, then you would enter a short trade on a break of S1 with a target of S2 and if the market was really bearish, close half at S2 and target S3 with remainder of your position.";
	} 
	
	public static String getRequesetScrip() {
		return reqScrip;
	}
  
	/**
	 * Indices outside scans view has the fixed id "IND"; otherwise the id sits at the index of
	 * currentScansGroup in scansList. A name missing from scansList gives index -1, and get throws
	 * IndexOutOfBoundsException.
	 */
	public static String getScanId() {
		String id;
		if(!isScans && currentGroup.equalsIgnoreCase("Indices")){
			id="IND";
		}else{
			int idx=scansList.indexOf(currentScansGroup);
			id=scansId.get(idx);
		}
		return id;
	}
	
	public static int getScanIssue1() {
		return delayedScanIssue;
	}
	
	public static Vector getScans(){
		return scansList;
	}
	   
	public static String getScansAsof() {
		return scansAsof;
	}
   
	/**
	 * Returns "" when getScanId throws, and null when no result is cached under the id.
	 */
	public static String getScansData(){
		String data="";
		try {
			String id=getScanId();
			data=scansData.get(id);
		} catch (Exception e) {
		}
		return data;
	}
	
	public static HashMap getScansDataHashMap() {
		return scansData;
	}

	public static String getScansDataStr(){
		return scansDataStr;
	}

	public static String getScansHeaderText() {
		return "Scans";
	}

	public static String getScansHelpText() {
		return "These scans are <b>End-of-Day(EOD) scans with intraday updates</b>."+
		" <br><br>This means that the stocks in the scans will change based on EOD data but their stock prices would be"+
		" updated every 1min/5-min throughout the day depending on subscription.<br>"+
		"<br>Stocks in these EOD scans often show movement in intraday, hence an easy way is provided to add them to your watchlists."+
		"<br><br>One cannot modify these scans. The scans are as follows:"+
		"<br><br><b>1. Gainers on Strong Volume:</b> Stocks going up on significant volume (today's volume expressed"+
		" as a % of 50-day average volume). Often, this is because of some positive news and may imply more upside."+
		"<br><br><b>2. Losers on Strong Volume:</b> Stocks going down on significant volume (today's volume expressed"+
		" as a % of 50-day average volume). Often, this is because of some negative news and may imply more downside."+
		"<br><br><b>3. 52-Week Highs:</b> Stocks making new 52-week (1 Year) Highs. Technique of buying stocks with good fundamentals"+
		" making 52-week Highs was popularized by William O'Neil. The premise being that good stocks always end up making"+
		" 52-week Highs during their uptrend."+
		"<br><br><b>4. 52-Week Lows:</b> Stocks making new 52-week Lows. This scan may be good for bottom-fishers."+
		" However, value buyers should do their research well before buying such stocks, as these stocks are at"+
		" a 52-week low for a good reason."+
		"<br><br><b>5. Gainers:</b> Gainers (in %)"+
		"<br><br><b>6. Losers:</b> Losers (in %)"+
		"<br><br><b>7. Overbought with Declining RSI:</b> Stocks with RSI in overbought condition and starting to go down"+
		" (i.e. RSI crossing below 70 level). Some traders use this as a Sell signal"+
		"<br><br><b>8. Oversold with Improving RSI:</b> Stocks with RSI in oversold condition and starting to go up(i.e."+
		" RSI crossing above 30 level). Some traders use this as a Buy signal"+
		"<br><br><b>9. Bullish 5/20 EMA Crossovers:</b> Stocks in this scan have their 5-bar EMA crossing above 20-bar EMA."+
		" This may mean that they are turning bullish after a short-term downtrend"+
		"<br><br><b>10.Bearish 5/20 EMA Crossovers:</b> Stocks in this scan have their 20-bar EMA crossing above 5-bar EMA."+
		" This may mean that they are turning bearish after a short-term uptrend"+
		"<br><br><b>11.Bullish 5/20 SMA Crossovers:</b> Stocks in this scan have their 5-bar SMA crossing above 20-bar SMA."+
		" This may mean that they are turning bullish after a short-term downtrend"+
		"<br><br><b>12.Bearish 5/20 SMA Crossovers:</b> Stocks in this scan have their 20-bar SMA crossing above 5-bar SMA."+
		" This may mean that they are turning bearish after a short-term uptrend"+
		"<br><br><b>13.Bullish MACD Crossovers:</b> Stocks showing a Bullish MACD(12, 26, 9) crossover. Bullish MACD"+
		" Crossover can be used to generate a buy signal"+
		"<br><br><b>14.Bearish MACD Crossovers:</b> Stocks showing a Bearish MACD(12, 26, 9) crossover. Bearish MACD"+
		" Crossover can be used to generate a sell signal"+
		"<br><br><b>15.Moved above upper Bollinger Band:</b> Stocks that closed above their Upper Bollinger Band(20,2)"+
		" in the last bar. This can be considered as a short-term overbought condition"+
		"<br><br><b>16.Moved below lower Bollinger Band:</b> Stocks that closed below their Lower Bollinger Band(20,2)"+
		" in the last bar. This can be considered as a short-term oversold condition"+
		"<br><br><b>17.Overbought with Declining Stochastics:</b> Stocks whose Slow Stochastics(14,3,3) are in an"+
		" overbought condition and starting to go down(i.e., %K is crossing below 80 level). Some traders user this"+
		" as a Sell signal"+
		"<br><br><b>18.Oversold with Improving Stochastics:</b> Stocks whose Slow Stochastics(14,3,3) are in an oversold"+
		" condition and starting to go up(i.e., %K is crossing below 20 level). Some traders user this as a Buy signal";
	}
	
	public static HashMap getScripData() {
		return scripData;
	}

	/**
	 * "a" when AddonManager reports user addon 0, "ap" otherwise.
	 */
	public static String getSource() {
		String source;
		if(AddonManager.getUserAddon()==0)
			source="a";
		else
			source="ap";
		return source;
	}
	
	public static String getStockScansAsof() {
		return stockScansAsof;
	}

	public static boolean getSync() {
		return isSync;
	}

	public static String getTAAddonHelp(){
		String str = "<b>Technical Analysis (NSE) Add-On enables the following features:</b><br><br><div>(1) Intraday candlestick charts (with Zoom).</div><div>(2) Technical Indicators.</div><div>(3) Buy/Sell signals.</div><div>(4) Pivot Point based Support/Resistance levels.</div><div>(5) Chart Zoom-In/Zoom-Out.</div><br><div><b>Note:</b> Cost of Technical Analysis addon for Smart phone and Tablet are different.</div>";
		return str;
	} 

	public static String getTAO() {
		return tAsOf;
	}

	public static String getTFOAsof() {
		return tFOAsof;
	}
	
	public static boolean getTrialStatus() {
		return isTrialActive;
	}
	
	public static String getUpdateURL() {
		String str = "http://stockapp.example/android";
		return str;
	}

	public static String getUpdateURLForInvestar() {
		String str = "http://stockapp.example/androidinv";
		return str;
	}

	/**
	 * Builds an identifier list wrapped in commas from the SIM values TelephonyInfo reports,
	 * followed by any email-like account names. Both SIMs give ",s1,s2,<account>,", and a single
	 * SIM gives ",s1,<account>,".
	 */
	public static String getUuid() {
		try {
			Context ctx = MyApplication.getAppContext();
			TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(ctx);
			TelephonyManager systemService = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
			
			String imeiSIM1 = telephonyInfo.getImsiSIM1(); 
			String imeiSIM2 = telephonyInfo.getImsiSIM2();
			if ((imeiSIM1 != null)&&(imeiSIM2 != null)) {
				//A device with two SIM cards 
				UuId=imeiSIM1+ "," + imeiSIM2;
				UuId=getEmailAccounts(ctx, UuId);
				UuId = ","+UuId+",";
			}else{
				// When neither SIM value exists, no branch assigns, so the previous value of UuId
				// becomes the start of the account list.
				if ((imeiSIM1 == null)&&(imeiSIM2 != null)){
					//A device with only second SIM slot
					UuId=imeiSIM2;
				}else if ((imeiSIM1 != null)&&(imeiSIM2 == null)){
					//A device with only first SIM slot
					UuId=imeiSIM1;
				}
				UuId=getEmailAccounts(ctx, UuId);
				UuId = ","+UuId+",";
			}
		} catch (Exception e) {
			Log.e("Uuid","Exception :"+e);
			UuId="";
		}

		return UuId;
	}

	/**
	 * isBeta is a compile-time false, so version is what callers get.
	 */
	public static String getVersion() {
		if (isBeta)
			return betaVersion;
		else
			return version;
	}

	public static String getWatchListAddonHelp(){
		String str = "<b>Watchlist (W/L) Addon:</b><br><br><div>(1) W/L addon allows you to add Unlimited W/Ls.</div><div>(2) Also you can add unlimited scrips per W/Ls.</div><div>(3) W/L addon is available on <b>Registration</b></div><div>(4) W/L addon also <b>enables Watchlist Synchronization</b>. It is a feature which allows user to synchronize his/her Watchlists with our desktop software Investar Standard Edition and maintains the backup as well.</div><div><b>Note:</b> W/L addon does not enable intraday Technical Analysis features. For that, please purchase the Technical Analysis Add-On.</div>";
		return str;
	}

	public static String getWatchlistHeaderText() {
		return "Watchlists";
	}

	public static String getWatchlistHelpText() {
		 return "(1) <b>Add a new Watchlist?</b><br><br>Simply type the desired watchlist name in the text box & select <b>Add</b> button.<br>" +
		 "It will add a new Watchlist with the name specified." +
		 "<br><br>(2) <b>Free user?</b><br><br>You can add maximum 3 Watchlists in the free version with" +
		 " a limit of 10 scrips per watchlist." +
		 "You cannot modify Indices.<br><br>(3) <b>Why register?</b><br><br>We allow you to add unlimited watchlists " +
		 "with a limit of 15 scrips per watchlist on registeration with Investar." +
		 "<br><br>(4) <b>What is Watchlist Synchronization?</b><br><br>Watchlist Synchronization is a feature which allows " +
		 "user to <b>synchronize</b> his/her <b>Watchlists with our desktop software Investar Standard Edition</b> and" +
		 " <b>maintains the backup as well.</b><br><br>With this feature, the watchlists updated at Investar Standard Edition" +
		 " is available on the mobile and vice-versa.<br>Use Watchlist Synchronization only if you find your watchlists out of" + 
		 " synchrnonization with the desktop version.<br>This feature is <b>only available with our paid version or simply on" + 
		 " registration with Investar.</b><br><br>(5) <b>How to register with Investar?</b>"+
		 "<br><br>Start the application in portrait mode. Goto Menu-->Login.";
	}

	public static String getWlData(){
		return wlData;
	}
	
	public static boolean hasVersionChanged() {
		return isVersionChanged;
	}
	
	public static boolean isAdd(){
		return isAdd;
	}

	public static boolean isAddedByUser() {
		return isAddedByUser;
	}
	
	public static boolean isBeta() {
		return isBeta;
	}

	/**
	 * Charts update themselves only for intraday charts when the TA addon is available.
	 */
	public static boolean isChartAutoUpdate() {
		boolean isAutoUpdate;
		if(isIntradayChart && AddonManager.isAvailTA())
			isAutoUpdate=true;
		else
			isAutoUpdate=false;
		return isAutoUpdate;
	}

	/**
	 * Reads the cached chart for currScrip and the current mode, and treats the text after its
	 * last comma, up to an "&" if there is one, as an epoch minute. The chart counts as expired
	 * once that minute is not after the current one; for example, stored 1000 expires at current
	 * minute 1000. A missing or empty entry counts as not expired.
	 */
	public static boolean isChartExpired() {
		boolean z=false;
		int idx;
		String arr;
		String data=null;
		String scripCache;
		if(isIntradayChart){
			scripCache="chart"+currScrip+"I";
			data=PreferencesManager.getPreferenceData(scripCache);
		}
		else{
			scripCache="chart"+currScrip+"E";
			data=PreferencesManager.getPreferenceData(scripCache);
		}
		if(data==null
				||(data!=null &&(data.length()==0||data.equalsIgnoreCase("")))){
			z=false;
		}
		else{
			 idx=data.toString().lastIndexOf(",")+1;
			 if(data.indexOf("&")>-1)
				 arr=data.substring(idx, data.indexOf("&"));
			 else
				 arr=data.toString().substring(idx);
			 
			int offSet;
			if(isFO(currScrip)){
				if (AddonManager.is5minFO())
					offSet = 10000;
				else
					offSet = 8000;
			}
			else{
				if (AddonManager.is5minStock())
					offSet = 10000;
				else
					offSet = 8000;
			}
				
			Calendar c=Calendar.getInstance();
			long l= (c.getTime().getTime()-offSet)/(1000*60);
			long tempMin=c.getTime().getTime()/(1000*60);
			// parseLong throws NumberFormatException if that tail is not a number.
			z= (((Long.parseLong(arr))-tempMin) <=0)?true:false;
		}
		return z;
	}
	
	public static boolean isCreateBitmap() {
		return isCreateBitmap;
	}
	
	/**
	 * Decides whether stock, F&O and scan data are out of step and saves the answer in
	 * statusDataIssue for getDataIssueStatus.
	 */
	public static boolean isDataIssue(){
		boolean isDataProb=false;
		statusDataIssue=false;
		Calendar c= Calendar.getInstance();
		int min = c.get(Calendar.MINUTE);
		
		// The as-of strings are compared for the free version, for matching stock and F&O
		// frequencies, and for a mixed plan on a minute divisible by five. In other cases, such as
		// a mixed plan at minute 7, the AddonManager sync flags decide.
		if(AddonManager.isFreeVersion() || (AddonManager.is1minStock() && AddonManager.is1minFO()) ||
				(AddonManager.is5minStock() && AddonManager.is5minFO()) || 
				(AddonManager.isMixedPlan() && min%5==0)){
			// An issue needs both the stock and scans as-of to differ from F&O: asof "A",
			// scansAsof "A", foAsof "B" is an issue, but scansAsof "B" is not.
			if((!asof.equalsIgnoreCase(foAsof)) && (!scansAsof.equalsIgnoreCase(foAsof))){
				isDataProb=true;
			}
			else{
				isDataProb=false;
			}
		}
		else{
			if(AddonManager.isStockDataSync() && AddonManager.isFODataSync()){
				isDataProb=false;
			}else{
				isDataProb=true;
			}
		}
		
		statusDataIssue=isDataProb;
		return isDataProb;
	}
	
	/**
	 * True when the stock as-of is non-empty and either equals the scans as-of, ignoring case, or
	 * no scans as-of exists yet.
	 */
	public static boolean isDataSync(){
		boolean bool=false;
		if(asof.length()>0 && scansAsof.length()>0 && asof.equalsIgnoreCase(scansAsof)){
			bool=true;
		}else if(asof.length()>0 && scansAsof.equals("")){
			bool=true;
		}
		return bool;
	}

	public static boolean isDownloadedFromAM() {
		return isAMDownload;
	}

	/**
	 * Case-insensitive membership test against the comma list that addServerSyncDataToCache builds
	 * up.
	 */
	private static boolean isDuplicateGrpName(StringBuffer compareTo, String name) {
		String []compare=compareTo.toString().split(",");
		for(int i=0;i<compare.length;i++){
			if(compare[i].equalsIgnoreCase(name))
				return true;
		}
		return false;
	}

	/**
	 * Decides whether the cached chart's last candle is older than the current as-of; a null entry
	 * or one without a comma counts as expired.
	 */
	public static boolean isEODLastCandleExpired() {
		boolean z;
		String scr="chart"+currScrip+(isIntradayChart?"I":"E");
		String chartCache=PreferencesManager.getPreferenceData(scr);
		if(chartCache==null)
			z=true;
		else{
			String[] arr;
			int l=chartCache.lastIndexOf(",");
			if(l>-1){
				String date;
				// Indices and the scans view are checked against the scans as-of, and other groups
				// against the stock as-of.
				if(currentGroup.equalsIgnoreCase("Indices")|| isScans)
					date=scansAsof;
				else
					date=asof;
				// The candle date is the text after the last "#" up to the first ":", compared
				// with the as-of after its colons become commas.
				int hashIndex=chartCache.lastIndexOf("#");
				String lastCandleData=chartCache.substring(hashIndex+1);
				arr=lastCandleData.split(":");
				date=date.replaceAll(":", ",");
				if(arr[0].equals(date))
					return false;
				else{
					// A candle date without a space also matches when it equals the as-of up to
					// its first space, for example candle "D" against as-of "D T".
					if(arr[0].indexOf(" ")==-1 && date.length()>0 && arr[0].equals(date.substring(0,date.indexOf(" ")))){
						return false;
					}
				}
			}
			z=true;
		}
		return z;
	}

	/**
	 * Any "-" in the symbol marks F&O; the result is also written to the static isFO field.
	 */
	public static boolean isFO(String scrip){
		isFO =  scrip.contains("-");	
		return isFO;
	}
	
	public static boolean isGroupChanged() {
		return isGroupChange;
	}
	
	public static boolean isInvestarToolUser() {
		return investarToolUser;
	}
	
	public static boolean isLandscapeMode() {
		return isLandscape;
	}
	
	/**
	 * Expired once the current epoch minute passes the stored one; updateLoginExpiry sets that one
	 * hour ahead under the same "loginexpiry" key that LOGIN_EXPIRY holds.
	 */
	public static boolean isLoginExpired(){
		boolean isExpired=false;
		Calendar c= Calendar.getInstance();
		long min=c.getTime().getTime()/(1000*60);
		long storedMin=PreferencesManager.getLongPreferenceData(LOGIN_EXPIRY);
		if(min>storedMin){
			isExpired=true;
		}
		return isExpired;
	}
	
	/**
	 * True for the free version, a stock-only plan with 1-minute stocks, an F&O-only plan with
	 * 1-minute F&O, or the 1-minute max plan.
	 */
	public static boolean isReqFor1min() {
		boolean is1minFreq = false;
		if (AddonManager.isFreeVersion())
			is1minFreq = true;
		else if (AddonManager.isStockOnly() && AddonManager.is1minStock())
			is1minFreq = true;
		else if (AddonManager.isFOOnly() && AddonManager.is1minFO())
			is1minFreq = true;
		else if (AddonManager.isMaxPlan1min())
			is1minFreq = true;
		return is1minFreq;
	}
	
	/**
	 * Chooses by the asset type of the given symbol rather than by plan type.
	 */
	public static boolean isReqFor1min(String currScrip) {
		boolean is1minFreq;
		if (isFO(currScrip)) {
			if (AddonManager.is1minFO())
				is1minFreq = true;
			else
				is1minFreq = false;
		} else {
			if (AddonManager.is1minStock())
				is1minFreq = true;
			else
				is1minFreq = false;
		}
		return is1minFreq;
	}

	public static boolean isTopViewUpdated() {
		return isTopViewUpdated;
	}
	
	public static boolean isTrialActivated() {
		return isTrialActive;
	}

	/**
	 * Same rebuild as deleteScrip, applied to currentGroup.
	 */
	public static void removeScrip(String scrip) {
		String scripList=groupInfo.get(currentGroup).toString();
		StringBuffer sb=new StringBuffer(scripList);
		if(scripList!= null && scripList.length()>0){
			String[] arr=scripList.split(",");
			scripList="";
			for(int i=0;i<arr.length;i++){
				if(!scrip.equalsIgnoreCase(arr[i])){
					scripList+=arr[i]+",";
				}
			}
			if(scripList.indexOf(",")==0){
				scripList=scripList.substring(1);
			}
			else if(((scripList.lastIndexOf(",")==scripList.length()-1) && scripList.length()>0)){
				scripList=scripList.substring(0, scripList.length()-1);
			}
			groupInfo.put(currentGroup,scripList);
			PreferencesManager.createPreference(currentGroup,scripList);
		}
	}
	/**
	 * Empties group, scan and OHLC state and resets the scan group to Gainers, so the next
	 * configGroups call reloads them; scripData is kept.
	 */
	public static void resetGroupMaps(){
		scansData.clear();
		ohlcData.clear();
		isScansExpired=true;
		isWatchlistExpired=true;
		groupList.clear();
		scansList.clear();
		groupInfo.clear();
		currentScansGroup="Gainers";
	}
	
	

	public static void setActivityChanged(boolean value) {
		isActivityChanged=value;
	}
	
	public static void setAppExit(boolean value){
		isAppExit=value;
	}
	
	/**
	 * An empty date clears asof but keeps tAsOf, which getDispAsof then shows.
	 */
	public static void setAsofDate(String date){
		if(date.length()>0) tAsOf=date;
		asof=date;
	}
	
	public static void setCName(String name) {
		cName=name;
	}

	public static void setChartIconItem(String item) {
		chartIconItem = item;
	}

	public static void setChartPeriod(int period) {
		chartPeriod = period;
	}

	public static void setCreateBitmap(boolean value) {
		isCreateBitmap = value;
	}

	/**
	 * Every call flags a new chart. ChartHelper.clgen5min runs only when the symbol really
	 * changes, compared ignoring case, and the user is on the free version or has 1-minute data
	 * for that asset type.
	 */
	public static void setCurrScrip(String scrip){
		ChartProperties.setNewChart(true);
		if(!scrip.equalsIgnoreCase(currScrip) && 
				(AddonManager.isFreeVersion() || AddonManager.is1min(isFO(scrip)))){
			ChartHelper.clgen5min();
		}
		currScrip=scrip;
	}
	
	public static void setCurrentGroup(String group) {
		currentGroup = group;
	}

	public static void setCurrentItem(String item) {
		currentItem = item;
	}

	public static void setCurrentScansGroup(String group) {
		currentScansGroup = group;
	}
	
	public static void setDataIssue1(int issue){
		delayedDataIssue=issue;
	}
	
	/**
	 * Changes only memory; the "defaultgroup" preference that cacheGroupsAndInfo reads is not
	 * written.
	 */
	public static void setDefGroup(String group) {
		defaultGroup=group;
	}

	/**
	 * exp is added in milliseconds to the current time.
	 */
	public static void setDelayExpiry(long exp) {
		Calendar c= Calendar.getInstance();
		long ms=c.getTime().getTime();
		expiry=ms+exp;
	}
	
	/**
	 * Sets expiry to the next minute boundary, plus exp-1 further minutes, plus a delay of 10
	 * seconds on a 5-minute plan or 8 seconds otherwise.
	 */
	public static void setExpiry(String exp) {
		Calendar c= Calendar.getInstance();
		long ms=c.getTime().getTime();
		long min2=ms;
		long currSec=min2/1000%60;
		
		long min1=Integer.parseInt(exp);
		
		// An exp of "0" is not decremented, so it gives the next minute boundary plus the delay.
		if(min1>0){
			min1=min1-1;
		}
		
		int delay;
		AddonManager.getUserAddon();
		if (AddonManager.is5minStock() || AddonManager.is5minFO())
			delay = 10;
		else
			delay = 8;
		
		// At second 20 with exp "3" on a 1-minute plan: now + 40 s + 2 min + 8 s, which is 8
		// seconds into the third minute from now.
		expiry=min2+((60-currSec)*1000)+(min1*60*1000)+(delay)*1000;
	}

	/**
	 * Same pattern as setAsofDate, with tFOAsof as the fallback.
	 */
	public static void setFOAsof(String date){
		if(date.length()>0) tFOAsof =date;
		foAsof=date;
	}
	
	/**
	 * An empty value never overwrites a non-empty one; any other value replaces it.
	 */
	public static void setFoScansAsof(String asof) {
		if(!(foScansAsof.length()>0 && asof.length()==0))
			foScansAsof = asof;
	}

	public static void setForceClose(boolean value){
		chartForceClose=value;
	}
	
	public static void setGroupChange(boolean grpChanged) {
		isGroupChange=grpChanged;
	}

	/**
	 * The map passed in becomes the live object, so later changes the caller makes to it show
	 * here.
	 */
	public static void setGroupTable(HashMap map) {
		groupInfo=map;
	}
	
	/**
	 * The Vector passed in becomes the live list that getGroups returns.
	 */
	public static void setGroups(Vector group) {
		groupList=group;
	}

	public static void setInvestarToolUser(boolean value) {
		investarToolUser=value;
	}
	
	public static void setIsAdd(boolean value){
		isAdd=value;
	}
	
	public static void setIsAddedByUser(boolean value) {
		isAddedByUser=value;
	}
	
	public static void setIsIntradayChart(boolean value) {
		isIntradayChart=value;
	}
	
	public static void setIsIntradayChartP(boolean value) {
		isIntradayChartP=value;
	}
	
	public static void setIsLoggedIn(boolean login) {
		isLoggedin=login;
	}
	
	public static void setIsPayment(boolean value) {
		isPayment=value;
	}
	
	public static void setIsScans(boolean value) {
		isScans=value;
	}
	
	public static void setLandscapeMode(boolean value) {
		isLandscape=value;
	}
	
	/**
	 * Keeps memory and storage in step, so getLastTickMin needs no reload.
	 */
	public static void setLastTickMin(long min) {
		lastTickMin=min;
		PreferencesManager.createLongPreference(LAST_TICK_MIN, min);
	}

	public static void setOutdatedScripAsOf(String date) {
		outdatedScripAsOf=date;
		PreferencesManager.createPreference(lastAsOfDate, date);
	}

	public static void setPurchaseStateChanged(boolean value) {
		isPurchaseStateChanged = value;
	}

	public static void setRequestScrip(String scrip) {
		reqScrip = scrip;
	}
	
	public static void setScanIssue1(int issue){
		delayedScanIssue=issue;
	}
	
	/**
	 * Shares tAsOf with setAsofDate, so the fallback holds whichever was set last.
	 */
	public static void setScansAsof(String date) {
		if(date.length()>0) tAsOf=date;
		scansAsof=date;
	}
	


	/**
	 * Files data under the current scan id; if currentScansGroup is unknown, getScanId throws
	 * before anything is stored.
	 */
	public static void setScansData(String data) {
		String id=getScanId();
		if(id!=null && data!=null){
			scansData.put(id, data);
		}
	}

	 public static void setScansDataStr(String data){
		 scansDataStr=data;
	 }

	public static void setScansExpire(boolean value) {
		isScansExpired=value;
	}

	/**
	 * Under a mixed plan the same map object, not a copy, is also kept in tempCache for
	 * updateCache.
	 */
	public static void setScripData(HashMap map) {
		scripData = map;
		if(AddonManager.isMixedPlan()){
			tempCache=scripData;
		}
	}
	
	public static void setStockScansAsof(String asof) {

		// Same rule as setFoScansAsof: an empty value never overwrites a non-empty one.
		if(!(stockScansAsof.length()>0 && asof.length()==0))
			stockScansAsof = asof;
	}
	
	public static void setSync(boolean value) {
		isSync=value;
	}
	
	public static void setTopViewUpdated(boolean value) {
		isTopViewUpdated=value;
	}
	
	public static void setTrialStatus(boolean value) {
		isTrialActive=value;
	}
	
	public static void setVersionChanged(boolean versionChanged) {
		isVersionChanged=versionChanged;
	}
	
	public static void setWLData(String data) {
		wlData = data;
	}
	
	/**
	 * Leaves scripData unchanged while tempScripCache is null.
	 */
	public static void setWatchlistCache(){
		if(tempScripCache!=null){
			scripData=tempScripCache;
		}
	}
	
	public static void setWatclistExpire(boolean value) {
		isWatchlistExpired=value;
	}
	/**
	 * Restores the mixed-plan map only when it holds entries and the plan is still mixed.
	 */
	public static void updateCache(){
		if(tempCache!=null && tempCache.size()>0 && AddonManager.isMixedPlan()){
			scripData=tempCache;
		}
	}
	/**
	 * Stores the epoch minute one hour from now for isLoginExpired.
	 */
	public static void updateLoginExpiry() {
		Calendar c= Calendar.getInstance();
		long min=c.getTime().getTime()/(1000*60);
		min=min+(60);//60min=1hr
		PreferencesManager.createLongPreference("loginexpiry", min);
	}

	/**
	 * Percent-encodes the listed characters one occurrence at a time, so "a b" becomes "a%20b".
	 * indexOf finds the same position as i because earlier occurrences were already replaced, and
	 * the inserted codes contain none of the listed characters; '%' itself is left as is. Null
	 * input throws NullPointerException.
	 */
	public static String urlencode(String pwd)
    {
    	for(int i=0; i < pwd.length(); i++){
			char ch = pwd.charAt(i);
			int idx;
			switch(ch){
			case '#':
				idx = pwd.indexOf("#");
				pwd = pwd.substring(0, idx) + "%23" + pwd.substring(idx+1);
				break;
			case '$':
				idx = pwd.indexOf("$");
				pwd = pwd.substring(0, idx) + "%24" + pwd.substring(idx+1);
				break;
			case '&':
				idx = pwd.indexOf("&");
				pwd = pwd.substring(0, idx) + "%26" + pwd.substring(idx+1);
				break;
			case '+':
				idx = pwd.indexOf("+");
				pwd = pwd.substring(0, idx) + "%2B" + pwd.substring(idx+1);
				break;
			case ' ':
				idx = pwd.indexOf(" ");
				pwd = pwd.substring(0, idx) + "%20" + pwd.substring(idx+1);
				break;
			case ':':
				idx = pwd.indexOf(":");
				pwd = pwd.substring(0, idx) + "%3A" + pwd.substring(idx+1);
				break;
			case ';':
				idx = pwd.indexOf(";");
				pwd = pwd.substring(0, idx) + "%3B" + pwd.substring(idx+1);
				break;
			case '<':
				idx = pwd.indexOf("<");
				pwd = pwd.substring(0, idx) + "%3C" + pwd.substring(idx+1);
				break;
			case '>':
				idx = pwd.indexOf(">");
				pwd = pwd.substring(0, idx) + "%3E" + pwd.substring(idx+1);
				break;
			case '?':
				idx = pwd.indexOf("?");
				pwd = pwd.substring(0, idx) + "%3F" + pwd.substring(idx+1);
				break;
			case '~':
				idx = pwd.indexOf("~");
				pwd = pwd.substring(0, idx) + "%7E" + pwd.substring(idx+1);
				break;
			case '^':
				idx = pwd.indexOf("^");
				pwd = pwd.substring(0, idx) + "%5E" + pwd.substring(idx+1);
				break;
			case '(':
				idx = pwd.indexOf("(");
				pwd = pwd.substring(0, idx) + "%28" + pwd.substring(idx+1);
				break;
			case ')':
				idx = pwd.indexOf(")");
				pwd = pwd.substring(0, idx) + "%29" + pwd.substring(idx+1);
				break;
			case '!':
				idx = pwd.indexOf("!");
				pwd = pwd.substring(0, idx) + "%21" + pwd.substring(idx+1);
				break;
			}
		}
    	return pwd;
    }
	/**
	 * Unlike the rest of the class, this accessor and the two after it are instance methods, so
	 * callers need a UserInfo object.
	 */
	public boolean getScansExpire() {
		return isScansExpired;
	}

	public boolean getWatchlistExpire() {
		return isWatchlistExpired;
	}
	
	/**
	 * The WindowManager is fetched from the application context on first use and cached in a
	 * static field.
	 */
	public WindowManager getWindowManager() {
		if(windowManager == null)
			windowManager = (WindowManager) MyApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		return windowManager;
	}
}
