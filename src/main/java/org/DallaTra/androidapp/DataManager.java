/*
 * Keeps the home list and the scrip detail in step with the server. updateList fills the list from
 * UserInfo's quote cache at once and, when needed, starts GetServerData. GetServerData fetches in
 * the background, then on the UI thread caches the records, stores the as-of and expiry values,
 * passes the scan alert hits to AlertManager and refills the list. isFetching allows only one
 * fetch at a time, and isMsgShown holds back fetches after a failure until Server's flags are
 * cleared.
 */
package org.DallaTra.androidapp;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Vector;

/**
 * Quotes of the scrips of the current watchlist, or of the current scan (and Indices), for
 * the home list and the scrip detail pane. The server's quote reply holds one record per
 * scrip, fields separated by '!', records by '$', and a common trailer
 * "asof!expiry[E]<unknown scrips>", followed by "#" and the scan alerts raised for the
 * alerts sent ("scrip:scanId:tfId!..."). Record fields: 0 scrip, 1 close, 2 change %,
 * 3 volume %, 4-10 PP, R1, S1, R2, S2, R3, S3, 11 open, 12 high, 13 low, 14 previous close,
 * 15 volume, 16 average volume, 17 52-week high, 18 52-week low, 19 name, 20 market cap,
 * 21 open interest. Records are cached in UserInfo's scrip data under the scrip.
 */
public class DataManager {

	/**
	 * The list always shows at least this many rows.
	 */
	private static final int ROWS = 5;
	private static boolean isFetching = false;
	/* the message of a failed fetch waits for the user (who clears Server's flags) */
	private static boolean isMsgShown = false;

	public DataManager() {
	}

	public static Vector getScrips() {
		Vector v = new Vector();
		Object obj = UserInfo.getGroupTable().get(UserInfo.getCurrentGroup());
		// An empty list string is skipped because splitting "" would give one blank scrip.
		if (obj != null && obj.toString().length() > 0) {
			String[] arr = obj.toString().split(",");
			for (int i = 0; i < arr.length; i++)
				v.add(arr[i]);
		}
		return v;
	}

	public static Vector getScansScrips() {
		Vector v = new Vector();
		String data = UserInfo.getScansData();
		if (data != null && data.length() > 0) {
			String[] recs = data.split("\\$");
			// The last '$' piece is the trailer and is left out: "A!..$B!..$trailer" gives A and
			// B.
			for (int i = 0; i < recs.length - 1; i++)
				v.add(recs[i].split("!")[0]);
		}
		return v;
	}

	private static boolean isScansList() {
		return UserInfo.getIsScans() || UserInfo.getCurrentGroup().equalsIgnoreCase("Indices");
	}

	/* Which list is shown: "s" and the scan id, or "w" and the watchlist */
	private static String getListKey() {
		// Passed along with the fetch and compared when the reply arrives, to tell whether the
		// list it was for is still shown.
		return isScansList() ? "s" + UserInfo.getScanId() : "w" + UserInfo.getCurrentGroup();
	}

	/**
	 * Fills the list from the cache at once and, when the data has expired, the group has
	 * changed or a scrip has no data yet, fetches it from the server in the background and
	 * fills the list again when the reply is in. No fetch starts while the message of a
	 * failed one waits for the user.
	 */
	public static void updateList() {
		UserInfo.configGroups();
		Vector scrips = isScansList() ? getScansScrips() : getScrips();
		fill(scrips);
		// A fetch is needed when the expiry is used up, the group has changed, a scan list has no
		// data yet, or (checked next) any scrip lacks cached data.
		boolean isExpired = UserInfo.getExpiry() <= 0 || UserInfo.isGroupChanged()
				|| (isScansList() && UserInfo.getScansData() == null);
		for (int i = 0; i < scrips.size(); i++) {
			if (!UserInfo.getScripData().containsKey(scrips.elementAt(i)))
				isExpired = true;
		}
		// Once both Server flags are cleared, the held-back message is dropped and fetching may
		// resume.
		if (!Server.isGPRSSettingsImproper() && !Server.isServerDown())
			isMsgShown = false;
		// An empty watchlist is never fetched, while a scan list always may be.
		if (isExpired && !isFetching && !isMsgShown && (isScansList() || scrips.size() > 0)) {
			isFetching = true;
			// Cleared before the fetch so the next call does not count the same group change
			// again.
			UserInfo.setGroupChange(false);
			// Called before getAlertList reads the alert string that is sent with the request.
			AlertManager.getAlerts();
			String alerts = AlertManager.getAlertList();
			String url = getUrl(isScansList() ? "&scn=" + UserInfo.getScanId() : "&scr=" + SHA1.urlencode(join(scrips)));
			if (alerts.length() > 0)
				url += "&al=" + SHA1.urlencode(alerts);
			new GetServerData().execute(url, getListKey());
		}
	}

	private static String getUrl(String query) {
		// The free version and 1-min requests go to DataUpdateServlet; other plans go to
		// WidgetServlet.
		String src = (AddonManager.isFreeVersion() || UserInfo.isReqFor1min()) ? "DataUpdateServlet" : "WidgetServlet";
		return "http://" + UserInfo.getIP() + ":" + UserInfo.getPort() + "/" + UserInfo.getProjectName() + "/" + src
				+ "?ao=" + query + "&src=" + UserInfo.getSource();
	}

	private static String join(Vector v) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < v.size(); i++)
			sb.append(i > 0 ? "," : "").append(v.elementAt(i));
		return sb.toString();
	}

	private static String fetch(String url) {
		String data = "";
		try {
			Server s = new Server();
			s.setUrl(url);
			data = s.executeHttpGet();
		} catch (Exception e) {
		}
		return data;
	}

	/* Rows of the list: at least ROWS, the missing ones blank, as ListViewAdapter.setDefault */
	private static void fill(Vector scrips) {
		Vector scripV = new Vector(), closeV = new Vector(), changeV = new Vector(), volumeV = new Vector();
		HashMap map = UserInfo.getScripData();
		for (int i = 0; i < scrips.size(); i++) {
			Object rec = map.get(scrips.elementAt(i));
			// A scrip without cached data gets four blanks, so fields 1 to 3 read as "".
			String[] arr = (rec == null) ? new String[] { "", "", "", "" } : rec.toString().split("!");
			scripV.add(scrips.elementAt(i));
			closeV.add(arr[1]);
			changeV.add(arr[2]);
			volumeV.add(arr[3]);
		}
		// Two scrips, for example, get three blank rows appended to reach five.
		while (scripV.size() < ROWS) {
			scripV.add("");
			closeV.add("");
			changeV.add("");
			volumeV.add("");
		}
		ListViewAdapter.setScripVector(scripV);
		ListViewAdapter.setCloseVector(closeV);
		ListViewAdapter.setChangeVector(changeV);
		ListViewAdapter.setVolumeVector(volumeV);
	}

	/* Caches the records of a reply and returns its trailer */
	private static String cache(String data) {
		// Everything after the last '$' is the trailer; with no '$', nothing is cached and the
		// whole reply is returned as the trailer.
		int idx = data.lastIndexOf("$");
		if (idx > -1) {
			String[] recs = data.substring(0, idx).split("\\$");
			for (int i = 0; i < recs.length; i++)
				UserInfo.getScripData().put(recs[i].split("!")[0], recs[i]);
		}
		return data.substring(idx + 1);
	}

	private static String getAsof(String trailer) {
		// The as-of value is the text before "[E" up to its first '!', and the expiry is the field
		// after that '!': "T!X[E]..." gives as-of "T" and expiry "X".
		return trailer.split("\\[E")[0].split("!")[0];
	}

	/**
	 * A reply for scrips added to the watchlist: "SCRIP!...$trailer".
	 */
	public static void addToCache(String data) {
		String asof = getAsof(cache(data));
		UserInfo.setAsofDate(asof);
		UserInfo.setFOAsof(asof);
	}

	/**
	 * The detail line of the current scrip, "open,high,low,close,prev close,volume,avg volume,
	 * 52-week high,52-week low,name,market cap + ' ',open interest"; "" when it has no data.
	 * Called in the background.
	 */
	public static String updateView0() {
		String scrip = UserInfo.getCurrScrip();
		UserInfo.setRequestScrip(scrip);
		if (!UserInfo.getScripData().containsKey(scrip)) {
			String data = fetch(getUrl("&scr=" + SHA1.urlencode(scrip)));
			// A reply starting with "[E]" is not cached, so the scrip keeps no data and "" is
			// returned.
			if (data.length() > 0 && data.indexOf("[E]") != 0)
				cache(data);
		}
		Object rec = UserInfo.getScripData().get(scrip);
		if (rec == null)
			return "";
		String[] a = rec.toString().split("!");
		// Fields are taken out of order to fit the detail line: 11 open, 12 high, 13 low, then 1
		// close.
		String csv = a[11] + "," + a[12] + "," + a[13] + "," + a[1] + "," + a[14] + "," + a[15] + "," + a[16] + ","
				+ a[17] + "," + a[18] + "," + a[19] + "," + a[20] + " ," + a[21];
		UserInfo.addOHLCData(scrip, csv);
		return csv;
	}

	private static class GetServerData extends AsyncTask<String, String, String> {
		private String key;

		@Override
		protected String doInBackground(String... args) {
			key = args[1];
			return fetch(args[0]);
		}

		@Override
		protected void onPostExecute(String data) {
			// Cleared first so that updateList, whether called below or later, can start the next
			// fetch.
			isFetching = false;
			// An empty reply with a Server flag set stops the progress bar and shows the message
			// once; the list stays as it was filled from the cache.
			if (data.length() == 0 && (Server.isGPRSSettingsImproper() || Server.isServerDown())) {
				Investar.stopPBar();
				if (!isMsgShown) {
					isMsgShown = true;
					Investar.showMsg(MyApplication.getAppContext().getString(Server.isGPRSSettingsImproper()
							? R.string.gprs_settings_error_message : R.string.server_down_error_message));
				}
				return;
			}
			// Empty replies without a flag, and replies starting with "[E]", skip caching but
			// still refill the list below.
			if (data.length() > 0 && data.indexOf("[E]") != 0) {
				// price alerts compare the data before this reply with the data after it
				AlertManager.fetchOHLC();
				String trailer = cache(data);
				String hits = trailer.indexOf("#") > -1 ? trailer.substring(trailer.indexOf("#") + 1) : "";
				String asof = getAsof(trailer);
				boolean isScans = key.startsWith("s");
				if (isScans) {
					// The whole reply is stored under the scan id, which is the key without its
					// leading "s".
					UserInfo.getScansDataHashMap().put(key.substring(1), data);
					UserInfo.setScansAsof(asof);
					UserInfo.setStockScansAsof(asof);
					UserInfo.setFoScansAsof(asof);
				} else {
					UserInfo.setWLData(data);
					UserInfo.setAsofDate(asof);
					UserInfo.setFOAsof(asof);
				}
				UserInfo.setExpiry(trailer.split("\\[E")[0].split("!")[1]);
				AlertManager.setScanAlerts(hits);
				AlertManager.processScanAlerts();
				AlertManager.processPriceAlerts();
			}
			// The list is refilled only if it is still the one this request was for.
			if (key.equals(getListKey())) {
				fill(isScansList() ? getScansScrips() : getScrips());
				if (Investar.getAdapter() != null)
					Investar.getAdapter().notifyDataSetChanged();
			} else {
				updateList(); // the group changed while this reply was on its way
			}
			Investar.stopPBar();
			AlertManager.raiseAlerts(Investar.getContext());
		}
	}

	public static String getMon(String mm) {
		// The month digits are trimmed and parsed, and the number is passed to getServerMonth for
		// the month text.
		return ZerodhaManager.getServerMonth(Integer.parseInt(mm.trim()));
	}

	/**
	 * "2024-12-27 15:30:00" becomes "27 DEC 15:30", a date alone "27 DEC".
	 */
	public static String manipDate(String asof) {
		if (asof == null || asof.length() < 10)
			return "";
		// Characters 8-9 give the day, 5-6 the month and 11-15 the time; text shorter than 16 gets
		// no time, and text shorter than 10 gives "".
		String date = asof.substring(8, 10) + " " + getMon(asof.substring(5, 7));
		if (asof.length() >= 16)
			date += " " + asof.substring(11, 16);
		return date;
	}

	/**
	 * Sorts v[lo..hi] by name, ignoring case.
	 */
	public static void mergeSort_srt(Vector v, int lo, int hi, String tag) {
		// Bounds are inclusive, so a whole vector is sorted with lo 0 and hi size-1; a range of
		// one element or fewer is already sorted.
		if (lo >= hi)
			return;
		int mid = (lo + hi) / 2;
		mergeSort_srt(v, lo, mid, tag);
		mergeSort_srt(v, mid + 1, hi, tag);
		Vector merged = new Vector();
		int i = lo, j = mid + 1;
		while (i <= mid || j <= hi) {
			// Ties take the left element first, so equal names keep their order; "b","A","c" sorts
			// to "A","b","c".
			if (j > hi || (i <= mid && v.elementAt(i).toString().compareToIgnoreCase(v.elementAt(j).toString()) <= 0))
				merged.add(v.elementAt(i++));
			else
				merged.add(v.elementAt(j++));
		}
		for (int k = 0; k < merged.size(); k++)
			v.setElementAt(merged.elementAt(k), lo + k);
	}
}
