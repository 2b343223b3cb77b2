/*
 * Keeps user alert definitions, raised alerts and a repeat-suppression list as comma-separated
 * records in preferences, and turns market data into raised alerts. Price alerts work in two
 * steps: fetchOHLC snapshots open, high, low and close for each alerted scrip into priceMap, and a
 * later processPriceAlerts compares that snapshot with the current scrip data and records an alert
 * when a price crosses its base value. Scan hits arrive through setScanAlerts and are consumed by
 * processScanAlerts, which stamps each with an as-of time and checks it against the raised list
 * and the restrictAlertList suppression map before counting it. raiseAlerts then shows a popup for
 * the counts gathered and resets them. All state is static, so these calls share one set of fields
 * and one set of stored lists.
 */
package org.DallaTra.androidapp;

import android.content.Context;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class AlertManager {

	
	/**
	 * Rebuilt by getAlerts as '!'-terminated "scrip:scanId:tfId" entries for each matching scan
	 * alert, and read back through getAlertList.
	 */
	private static String alertList = "";
	
	/**
	 * Maps a scrip to "open,high,low,close" taken from its scrip record at the last fetchOHLC,
	 * which serves as the previous price in processPriceAlerts.
	 */
	private static HashMap<String, String> priceMap = new HashMap<String, String>();
	
	private static Vector scansAlertScrips = new Vector();
	
	/**
	 * In-memory suppression map: the key is a raised record up to its last ':', which is
	 * "scrip:scanId:tfId"; the value is the as-of with ':' turned into '!' and no trailing comma.
	 * It is mirrored to the partial-raised preference by the two store methods.
	 */
	private static HashMap<String, String> restrictAlertList = new HashMap<String, String>();
	
	/**
	 * Display lines from the last getAlerts call; each call replaces the vector instead of
	 * appending to it.
	 */
	private static Vector<String> alertVector = new Vector<String>();
	
	/**
	 * Pending '!'-separated scan hits from setScanAlerts; processScanAlerts empties it when it
	 * ends, so each batch is handled once.
	 */
	private static String scanAlerts = "";
	
	private static String oldAsof = "";
	
	/**
	 * Price crossings found by the last processPriceAlerts; reset there and by raiseAlerts once a
	 * popup is shown.
	 */
	private static int priceAlertCnt;
	
	/**
	 * Scan hits raised by the last processScanAlerts; reset in the same way as priceAlertCnt.
	 */
	private static int scanAlertCnt;
	/**
	 * Preference holding the defined alerts, one record per comma-separated entry whose
	 * ':'-separated fields start with the scrip and the scan id or price criterion.
	 */
	private static final String ALERT_PREF_KEY = "alert_key";
	private static final String RAISED_ALERTS_PREF_KEY = "raised_alerts";
	private static final String PARTIAL_RAISED_ALERTS_PREF_KEY = "partial_raised_alerts";
	
	public AlertManager(){
		
	}
	
	/**
	 * Prepends without adding a separator, so a caller's alert needs its own trailing comma to
	 * stay a separate record when the list is split on ','.
	 */
	public static void addAlert(String alert) {
		
		String storedAlerts = PreferencesManager.getPreferenceData(ALERT_PREF_KEY);
		
		// Nothing is stored if the preference read gives null.
		if (storedAlerts != null && alert != null) {
			PreferencesManager.createPreference(ALERT_PREF_KEY, new StringBuffer(alert).append(storedAlerts).toString());
		}
		
	}
	
	/**
	 * Prepends a raised record of the form "alert:asof," unless it is already present at the start
	 * or right after a comma.
	 */
	public static void addRaisedAlert(String alert) {
		
		String raisedAlerts = PreferencesManager.getPreferenceData(RAISED_ALERTS_PREF_KEY);
		
		if (raisedAlerts != null) {
			int index = raisedAlerts.indexOf(alert);
			// For example, with a stored "A:1:0:d,B:2:0:d," adding "B:2:0:d," finds ",B:2:0:d,"
			// and leaves the list as it is.
			if (index == 0) {
				// already stored at the front
			} else if (!raisedAlerts.contains("," + alert)) {
				raisedAlerts = alert + raisedAlerts;
				PreferencesManager.createPreference(RAISED_ALERTS_PREF_KEY, raisedAlerts);
			}
		}
		
	}
	
	/**
	 * Removes every occurrence of the converted record that starts the list or follows a comma.
	 */
	public static void deleteAlert(String alert) {
		
		// Turns the display form built by getAlerts back into the stored "scrip:scanId:tfId," form
		// before matching.
		alert = manipDel(alert);
		
		String storedAlerts = PreferencesManager.getPreferenceData(ALERT_PREF_KEY);
		
		if (storedAlerts != null && alert != null) {
			// The leading comma lets the first record match too. For example, "X:1:5,Y:2:0," with
			// alert "X:1:5," becomes ",X:1:5,Y:2:0,", then ",Y:2:0,", then "Y:2:0,".
			storedAlerts = ("," + storedAlerts).replace("," + alert, ",").substring(1);
			PreferencesManager.createPreference(ALERT_PREF_KEY, storedAlerts);
		}
		
	}
	
	/**
	 * Removes a raised record given with scan and time-frame names, using the same comma-anchored
	 * replacement as deleteAlert.
	 */
	public static void deleteRaisedAlert(String alert) {
		
		if (alert != null) {
			// Names are mapped to ids so the text matches how raised records are stored; a null
			// alert leaves the list untouched.
			alert = getFormat(alert);
		}
		
		String storedAlerts = PreferencesManager.getPreferenceData(RAISED_ALERTS_PREF_KEY);
		
		if (storedAlerts != null && alert != null) {
			storedAlerts = ("," + storedAlerts).replace("," + alert, ",").substring(1);
			PreferencesManager.createPreference(RAISED_ALERTS_PREF_KEY, storedAlerts);
		}
		
	}
	
	/**
	 * Replaces every occurrence of oldAlert as plain text, with no comma anchoring, so a record
	 * containing it as part of a longer record changes as well.
	 */
	public static void editAlert(String oldAlert, String newAlert) {
		
		String storedAlerts = PreferencesManager.getPreferenceData(ALERT_PREF_KEY);
		
		if (storedAlerts != null && newAlert != null) {
			storedAlerts = storedAlerts.replace(oldAlert, newAlert);
			PreferencesManager.createPreference(ALERT_PREF_KEY, storedAlerts);
		}
		
	}
	
	/*
	 * Open,High,Low & Close
	 */
	public static void fetchOHLC() {
		
		// The snapshot is rebuilt from scratch, so scrips whose alerts were deleted drop out of
		// it.
		priceMap.clear();
		String storedAlerts = PreferencesManager.getPreferenceData(ALERT_PREF_KEY);
		
		if (storedAlerts != null && storedAlerts.length() > 0) {
			String[] alerts = storedAlerts.split(",");
			
			if (alerts != null && alerts.length > 0) {
				for (String s : alerts) {
					String[] alertFields = s.split(":");
					
					if (alertFields.length > 0) {
						String scrip = alertFields[0].trim();
						
						HashMap scripDataMap = UserInfo.getScripData();
						
						if (scripDataMap != null && scripDataMap.size() > 0 && scripDataMap.containsKey(scrip)) {
							String data = scripDataMap.get(scrip).toString();
							
							if (data != null) {
								String[] arr = data.split("!");
								
								// Fields 11, 12, 13 and 1 of the '!'-split scrip record are stored
								// in that order; processPriceAlerts reads the same field numbers
								// from current data, so both must keep one layout.
								String ohlc = new StringBuffer(arr[11]).append(",").append(arr[12]).append(",").append(arr[13]).append(",")
										.append(arr[1]).toString();
								
								priceMap.put(scrip, ohlc);
							}
						}
						
					}
				}
				
			}
		}
	}
	
	/**
	 * Loads the stored suppression records into restrictAlertList and drops those whose time
	 * window has passed. New keys are merged back into the preference; expired keys leave only the
	 * in-memory map, since the merge in storePartialRaisedAlertList1 keeps records already stored.
	 */
	private static void fillRestrictAlertList() {
		
		String records = getPartialRaisedAlertList();
		if (records != null && records.length() > 0) {
			String[] rec = records.split(",");
			for (String alrt : rec) {
				// Each record is "scrip:scanId:tfId:asof"; the split at the last ':' gives the map
				// key and the as-of value.
				int idx = alrt.lastIndexOf(":");
				boolean isExpired = false;
				if (idx > -1) {
					String key = alrt.substring(0, idx);
					String value = alrt.substring(idx + 1);
					idx = key.lastIndexOf(",");
					if (idx > -1) {
						key = key.substring(0, idx);
					}
					idx = value.lastIndexOf(",");
					if (idx > -1) {
						value = value.substring(0, idx);
					}
					String[] tokens = key.split(":");
					if (tokens != null && tokens.length > 0) {
						// The third token is the time-frame id that picks the expiry rule below.
						String timeFrameId = tokens[2];
						boolean isFo = UserInfo.isFO(tokens[0]);
						String scansAsof;
						if (isFo) {
							scansAsof = UserInfo.getFOAsof();
						} else {
							scansAsof = UserInfo.getAsofDate();
						}
						/*
						 * in mixed plans, scans and indices use the scans as-of date
						 */
						if (AddonManager.isMixedPlan() && AddonManager.is1minStock()) {
							if (UserInfo.getIsScans() || UserInfo.getCurrentGroup().equalsIgnoreCase("Indices")) {
								scansAsof = UserInfo.getScansAsof();
							}
						}
						
						if (AddonManager.isMixedPlan() && AddonManager.is5minStock()) {
							if (UserInfo.getIsScans() || UserInfo.getCurrentGroup().equalsIgnoreCase("Indices")) {
								scansAsof = UserInfo.getScansAsof();
							}
						}
						
						// A non-numeric time-frame id throws here, which ends the whole load.
						int tf = Integer.parseInt(timeFrameId);
						
						switch (tf) {
							// Daily frame: the key expires once the as-of date is no longer the
							// date of its stored as-of.
							case 0:
								// The daily rule picks the as-of again without the mixed-plan
								// override and falls back to the scans as-of when that is empty.
								if (isFo) {
									scansAsof = UserInfo.getFOAsof();
								} else {
									scansAsof = UserInfo.getAsofDate();
								}
								if (scansAsof == null || scansAsof.equals("")) {
									scansAsof = UserInfo.getScansAsof();
								}
								// Only the part before the first space, the date, is compared;
								// with no space in the as-of the record is kept.
								if (scansAsof != null && scansAsof.length() > 0) {
									idx = scansAsof.indexOf(" ");
									if (idx > -1) {
										scansAsof = scansAsof.substring(0, idx);
										isExpired = !value.contains(scansAsof);
									}
								}
								break;
							// Intraday frames 3 to 9 stand for 2, 3, 5, 10, 15, 30 and 60 minutes;
							// the stored value is converted to ',' form and passed with that
							// length to ChartHelper.getMaxDate1, and isExpired compares the result
							// with the current as-of.
							case 3:
								int time = 2;
								if (value.length() != 0) {
									String temp = value.replace("!", ",");
									Date dt2Min = ChartHelper.getMaxDate1(temp, time);
									isExpired = isExpired(dt2Min, scansAsof, time);
									break;
								}
								// With an empty stored value the loop moves to the next record, so
								// this record is neither kept nor removed.
								continue;
							case 4:
								time = 3;
								if (value.length() != 0) {
									String temp = value.replace("!", ",");
									Date dt3Min = ChartHelper.getMaxDate1(temp, time);
									isExpired = isExpired(dt3Min, scansAsof, time);
									break;
								}
								continue;
							case 5:
								time = 5;
								if (value.length() != 0) {
									String temp = value.replace("!", ",");
									Date dt5Min = ChartHelper.getMaxDate1(temp, time);
									isExpired = isExpired(dt5Min, scansAsof, time);
									break;
								}
								continue;
							case 6:
								time = 10;
								if (value.length() != 0) {
									String temp = value.replace("!", ",");
									Date dt10Min = ChartHelper.getMaxDate1(temp, time);
									isExpired = isExpired(dt10Min, scansAsof, time);
									break;
								}
								continue;
							case 7:
								time = 15;
								if (value.length() == 0) {
									Log.i("scans", "AM: case 7: Problem....");
									continue;
								}
								String temp = value.replace("!", ",");
								Date dt15Min = ChartHelper.getMaxDate1(temp, time);
								isExpired = isExpired(dt15Min, scansAsof, time);
								
								break;
							case 8:
								time = 30;
								if (value.length() == 0) {
									Log.i("scans", "AM: case 8: Problem....");
									continue;
								}
								temp = value.replace("!", ",");
								Date dt30Min = ChartHelper.getMaxDate1(temp, time);
								isExpired = isExpired(dt30Min, scansAsof, time);
								
								break;
							case 9:
								time = 60;
								if (value.length() == 0) {
									Log.i("scans", "AM: case 9: Problem....");
									continue;
								}
								temp = value.replace("!", ",");
								Date dt60Min = ChartHelper.getMaxDate1(temp, time);
								isExpired = isExpired(dt60Min, scansAsof, time);
								
								break;
							// Other time frames, such as 1 and 2, never expire here.
							default:
								break;
						}
					}
					
					// A kept key is stored only if new, and each new key triggers a merge into the
					// preference.
					if (!isExpired) {
						if (!restrictAlertList.containsKey(key)) {
							restrictAlertList.put(key, value);
							storePartialRaisedAlertList1();
						}
					} else {
						restrictAlertList.remove(key);
					}
				}
				
			}
		}
	}
	
	public static String getAlertList() {
		
		return alertList;
		
	}
	
	/*
	 * Get all alerts
	 */
	public static Vector<String> getAlerts() {
		
		// The list and vector are rebuilt from the stored alerts on every call.
		alertList = "";
		String storedAlerts = PreferencesManager.getPreferenceData(ALERT_PREF_KEY);
		
		alertVector = new Vector<String>();
		if (storedAlerts != null && storedAlerts.length() > 0) {
			String[] alerts = storedAlerts.split(",");
			for (String alert : alerts) {
				if (alert.length() > 0) {
					String[] alertFields = alert.split(":");
					if (alertFields.length > 0) {
						
						// Each record is checked against every known scan id; price records, whose
						// second field is criterion text, match no id and are left out.
						for (Integer knownScanId : AlertActivity.scansId) {
							
							// FO-only plans keep only FO scrips and stock-only plans keep only
							// non-FO scrips; other plans keep both.
							if (alertFields[1].trim().equals(knownScanId.toString())
									&& (!AddonManager.isFOOnly() || UserInfo.isFO(alertFields[0]))
									&& (!AddonManager.isStockOnly() || !UserInfo.isFO(alertFields[0]))) {
								if (AddonManager.isMixedPlan() && AddonManager.is5minFO() && UserInfo.isFO(alertFields[0])) {
									if (!UserInfo.getIsScans() && !UserInfo.getCurrentGroup().equalsIgnoreCase("Indices")) {
										
										String asof = UserInfo.getAsofDate();
									} else {
										String asof = UserInfo.getScansAsof();
									}
								}
								// The '!' ends each entry, so getAlertList returns entries ready
								// to split on '!'.
								StringBuffer buff = new StringBuffer("").append(alertFields[0]).append(":").append(alertFields[1])
										.append(":").append(alertFields[2]).append("!");
								alertList += buff.toString();
								
								int scanid = Integer.valueOf(alertFields[1]);
								int timeid = Integer.valueOf(alertFields[2]);
								
								if (AlertActivity.scansNames == null) {
									AlertActivity.configScansNames();
								}
								String scanName = AlertActivity.scansNames.get(scanid);
								String timeFrameName = AlertActivity.timeFrameHashMap.get(timeid);
								
								// For example, scrip X with scan id 12 named Foo and time-frame id
								// 0 named Daily gives "X : Foo Alert, Time-frame: Daily"; manipDel
								// reverses this form.
								StringBuffer sb = new StringBuffer(alertFields[0]).append(" : ").append(scanName).append(" ").append("Alert")
										.append(", Time-frame: ").append(timeFrameName);
								alertVector.add(sb.toString());
								
							}
						}
					}
				}
			}
		}
		return alertVector;
	}
	
	/**
	 * Maps "scrip:scanName:tfName:asof" to "scrip:scanId:tfId:asof". A price record
	 * "scrip:criterion:asof" is returned as it is, and any other field count gives an empty
	 * result. A name with no match leaves out both its id and its ':'.
	 */
	private static String getFormat(String alert) {
		// Filled on each call so the name-to-id lookups below see current maps.
		AlertActivity.configScansNames();
		HashMap<Integer, String> scansNames = AlertActivity.scansNames;
		HashMap<Integer, String> tfNames = AlertActivity.timeFrameHashMap;
		StringBuffer sb = new StringBuffer("");
		if (alert.indexOf(":") > -1) {
			String[] alr = alert.split(":");
			if (alr.length == 4) {
				sb.append(alr[0]);
				sb.append(":");
				for (int k : scansNames.keySet()) {
					if (scansNames.get(k).equals(alr[1])) {
						sb.append("" + k);
						sb.append(":");
						break;
					}
				}
				for (int k : tfNames.keySet()) {
					if (tfNames.get(k).equals(alr[2])) {
						sb.append("" + k);
						sb.append(":");
						break;
					}
					
				}
				sb.append(alr[3]);
			} else if (alr.length == 3) {
				sb.append(alert);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Maps an unset preference to the empty string, so callers can test length directly.
	 */
	private static String getPartialRaisedAlertList() {
		String str = PreferencesManager.getPreferenceData(PARTIAL_RAISED_ALERTS_PREF_KEY);
		if (str == null) {
			str = "";
		}
		return str;
	}
	
	public static int getPriceAlertCnt() {
		return priceAlertCnt;
	}
	
	/**
	 * Returns the stored raised list as read, without the null-to-empty mapping that
	 * getPartialRaisedAlertList applies.
	 */
	public static String getRaisedAlerts() {
		
		String raisedAlerts = PreferencesManager.getPreferenceData(RAISED_ALERTS_PREF_KEY);
		
		return raisedAlerts;
	}
	
	public static int getScanAlertCnt() {
		return scanAlertCnt;
	}
	
	/*
	 * check if any alerts are available
	 */
	public static boolean isAlertAvail() {
		
		// Any non-empty stored text counts as available.
		boolean isAvail = false;
		String storedAlerts = PreferencesManager.getPreferenceData(ALERT_PREF_KEY);
		
		if (storedAlerts.length() > 0) {
			isAvail = true;
		}
		
		return isAvail;
		
	}
	
	/**
	 * A match counts only at the start of the list or right after a comma. For example, with
	 * "XAB:1:5," stored, "AB:1:5," is found at 1 and ",AB:1:5," is absent, so the result is false.
	 */
	public static boolean isAlertExists(String alert) {
		
		boolean isExists = false;
		
		String storedAlerts = PreferencesManager.getPreferenceData(ALERT_PREF_KEY);
		
		if (storedAlerts != null) {
			int index = storedAlerts.indexOf(alert);
			if (index != -1) {
				if (index == 0) {
					isExists = true;
				} else if (storedAlerts.contains("," + alert)) {
					isExists = true;
				}
			}
		}
		
		return isExists;
		
	}
	
	/**
	 * Same anchored test as isAlertExists, run on the raised list; processScanAlerts uses it to
	 * skip hits already raised.
	 */
	public static boolean isAlertRaised(String alert) {
		
		boolean isExists = false;
		
		String storedAlerts = PreferencesManager.getPreferenceData(RAISED_ALERTS_PREF_KEY);
		
		if (storedAlerts != null) {
			int index = storedAlerts.indexOf(alert);
			if (index != -1) {
				if (index == 0) {
					isExists = true;
				} else if (storedAlerts.contains("," + alert)) {
					isExists = true;
				}
			}
		}
		
		return isExists;
		
	}
	
	/**
	 * Returns false only when the as-of parses, dt is not null and the as-of is not later than dt;
	 * an empty or null as-of counts as expired.
	 */
	private static boolean isExpired(Date dt, String scansAsof, int minutes) {
		boolean isExpired = true;
		if (scansAsof != null && scansAsof.length() > 0) {
			// The as-of keeps ':' in its time, while ChartHelper.getDate1 is given ','-separated
			// parts.
			String temp = scansAsof.replace(":", ",");
			Date asof = ChartHelper.getDate1(temp);
			
			if (dt != null && asof != null && asof.compareTo(dt) <= 0) {
				isExpired = false;
			}
		}
		return isExpired;
	}
	
	/**
	 * Decides whether a scan hit is suppressed as a repeat. It returns false when the suppression
	 * map is empty or the record is for time frame 2. An unseen key is stored, and false is
	 * returned so the first hit is raised. A known daily key is suppressed on the date of its
	 * stored as-of; on a later date it is dropped and the hit is raised. For intraday frames a
	 * known key is always suppressed, but the key is dropped once the as-of minute is a multiple
	 * of the frame length. For example, in frame 5 at minute 35 the key is removed and the next
	 * hit can be raised.
	 */
	private static boolean isPartialAlertRaised(String alrt) {
		boolean isRaised = false;
		if (restrictAlertList != null && restrictAlertList.size() > 0) {
			// Time frame 2 is never suppressed.
			if (alrt.split(":")[2].equals("2")) {
			} else {
				int idx = alrt.lastIndexOf(":");
				if (idx > -1) {
					// The record here still ends with ',', so the value carries it; the key is
					// everything before the last ':'.
					String key = alrt.substring(0, idx);
					String value = alrt.substring(idx + 1);
					
					if (restrictAlertList.containsKey(key)) {
						String[] tokens = alrt.split(":");
						if (tokens != null && tokens.length > 0) {
							String timeFrameId = tokens[2];
							if (timeFrameId.equalsIgnoreCase("0")) {
								// The stored value for a daily key holds the date of the hit that
								// first stored it.
								String time = restrictAlertList.get(key);
								idx = value.indexOf(" ");
								if (idx > -1) {
									value = value.substring(0, idx);
									isRaised = true;
									if (time.indexOf(value) == -1) {
										isRaised = false;
										restrictAlertList.remove(key);
									}
								}
							} else {
								// The minute is the field after the first '!' of the as-of, whose
								// ':' separators were turned into '!' by processScanAlerts.
								String min = value.split("!")[1];
								int tf = Integer.parseInt(timeFrameId);
								int minutes = Integer.parseInt(min);
								switch (tf) {
									case 3:
										isRaised = true;
										if (minutes % 2 == 0) {
											restrictAlertList.remove(key);
										}
										break;
									case 4:
										isRaised = true;
										if (minutes % 3 == 0) {
											restrictAlertList.remove(key);
										}
										break;
									case 5:
										isRaised = true;
										if (minutes % 5 == 0) {
											restrictAlertList.remove(key);
										}
										break;
									case 6:
										isRaised = true;
										if (minutes % 10 == 0) {
											restrictAlertList.remove(key);
										}
										break;
									case 7:
										isRaised = true;
										if (minutes % 15 == 0) {
											restrictAlertList.remove(key);
										}
										break;
									case 8:
										isRaised = true;
										if (minutes % 30 == 0) {
											restrictAlertList.remove(key);
										}
										break;
									case 9:
										isRaised = true;
										if (minutes % 60 == 0) {
											restrictAlertList.remove(key);
										}
										break;
								}
							}
						}
					} else {
						// An unseen key is put into memory only; processScanAlerts persists the
						// map when it then raises this hit.
						isRaised = false;
						idx = alrt.lastIndexOf(":");
						if (idx > -1) {
							key = alrt.substring(0, idx);
							value = alrt.substring(idx + 1);
							idx = key.lastIndexOf(",");
							if (idx > -1) {
								key = key.substring(0, idx);
							}
							idx = value.lastIndexOf(",");
							if (idx > -1) {
								value = value.substring(0, idx);
							}
							if (!restrictAlertList.containsKey(key)) {
								restrictAlertList.put(key, value);
							}
						}
					}
				}
			}
		}
		
		return isRaised;
	}
	
	/*
	 * non-FO scrips are always valid; FO scrips only when they are -CONT- or -SPLC- contracts
	 */
	public static boolean isValidFO(String scrip) {
		
		boolean isValid;
		
		// The contract test ignores case through toUpperCase.
		if (UserInfo.isFO(scrip)) {
			if ((scrip.toUpperCase().contains("-CONT-")) || (scrip.toUpperCase().contains("-SPLC-"))) {
				isValid = true;
			} else {
				isValid = false;
			}
		} else {
			isValid = true;
		}
		
		return isValid;
	}
	
	/**
	 * Converts a display line back to "scrip:scanId:tfId,". Input with exactly two ':' fields is
	 * returned unchanged, and a name with no match stays as text in the result.
	 */
	public static String manipDel(String alert) {
		String[] arr = alert.split(":");
		String alert1;
		if (arr == null || arr.length != 2) {
			String scrip = arr[0].trim() + ":";
			// The scan name is the text before ", Time-frame" with the word "Alert" removed and
			// trimmed.
			String scan = arr[1].split(", ")[0].replace("Alert", "").trim();
			String tfName = arr[2].trim();
			HashMap<Integer, String> scans = AlertActivity.scansNames;
			for (int k : scans.keySet()) {
				if (scans.get(k).equals(scan)) {
					scan = k + "";
					break;
				}
			}
			HashMap<Integer, String> tfNames = AlertActivity.timeFrameHashMap;
			for (int k : tfNames.keySet()) {
				// The time-frame text must end with a comma to match, so the display line has to
				// carry the trailing comma of the stored record.
				if ((tfNames.get(k) + ",").equals(tfName)) {
					tfName = k + ",";
					break;
				}
			}
			
			// For example, "X : Foo Alert, Time-frame: Daily," with Foo as id 12 and Daily as id 0
			// gives "X:12:0,".
			alert1 = scrip + scan + ":" + tfName;
		} else {
			alert1 = alert;
		}
		return alert1;
	}
	
	/**
	 * Needs fetchOHLC to have run earlier, because a crossing is found between that snapshot and
	 * the current scrip data.
	 */
	public static void processPriceAlerts() {
		
		priceAlertCnt = 0;
		String storedAlerts = PreferencesManager.getPreferenceData(ALERT_PREF_KEY);
		if (storedAlerts != null && storedAlerts.length() > 0) {
			String[] alerts = storedAlerts.split(",");
			if (alerts != null && alerts.length > 0) {
				for (String alert : alerts) {
					String[] alertFields = alert.split(":");
					
					// Records whose second field is one of these scan codes are not price alerts
					// and are skipped.
					if (alertFields.length > 0 && (alertFields[1].equalsIgnoreCase("SR") || alertFields[1].equalsIgnoreCase("SS")
							|| alertFields[1].equalsIgnoreCase("VSR") || alertFields[1].equalsIgnoreCase("VSS")
							|| alertFields[1].equalsIgnoreCase("GNR") || alertFields[1].equalsIgnoreCase("GSV")
							|| alertFields[1].equalsIgnoreCase("LSR") || alertFields[1].equalsIgnoreCase("LSV")
							|| alertFields[1].equalsIgnoreCase("NDH") || alertFields[1].equalsIgnoreCase("NDL")
							|| alertFields[1].equalsIgnoreCase("H52W") || alertFields[1].equalsIgnoreCase("L52W"))) {
					} else {
						// Only criteria containing Above or Below are checked, and only for scrips
						// found in the snapshot.
						if ((alertFields[1].contains("Above")) || (alertFields[1].contains("Below"))) {
							String scrip = alertFields[0].trim();
							String priceCriteria = alertFields[1].trim();
							if (priceMap.containsKey(scrip)) {
								float prevPrice = 0, currPrice = 0;
								String ohlc = priceMap.get(scrip);
								HashMap scripDataMap = UserInfo.getScripData();
								String record = scripDataMap.get(scrip).toString();
								// If a criterion names more than one price, the last match among
								// Open, High, Low and Close decides.
								if (priceCriteria.indexOf("Open") > -1) {
									prevPrice = Float.valueOf(ohlc.split(",")[0]);
									currPrice = Float.valueOf(record.split("!")[11]);
								}
								if (priceCriteria.indexOf("High") > -1) {
									prevPrice = Float.valueOf(ohlc.split(",")[1]);
									currPrice = Float.valueOf(record.split("!")[12]);
								}
								if (priceCriteria.indexOf("Low") > -1) {
									prevPrice = Float.valueOf(ohlc.split(",")[2]);
									currPrice = Float.valueOf(record.split("!")[13]);
								}
								if (priceCriteria.indexOf("Close") > -1) {
									prevPrice = Float.valueOf(ohlc.split(",")[3]);
									currPrice = Float.valueOf(record.split("!")[1]);
								}
								// The second token holds the direction and the last token the base
								// price; "Close Above 100" gives tokens "Close", "Above" and
								// "100".
								String[] prCriteriaTokens = priceCriteria.split(" ");
								float basePrice = Float.valueOf(prCriteriaTokens[prCriteriaTokens.length - 1]);
								
								// The crossing is strict. With base 100, a previous 98 and a
								// current 101 count, while a current 100 does not.
								if (prCriteriaTokens[1].contains("Above")) {
									if (!(prevPrice < basePrice && currPrice > basePrice)) {
										continue;
									}
									priceAlertCnt++;
									// The as-of has its ':' turned into '!' so the raised record
									// keeps its ':' fields apart.
									String asof = UserInfo.getAsofDate();
									if (asof.indexOf(":") > -1) {
										asof = asof.replaceAll(":", "!");
									}
									addRaisedAlert(new StringBuilder().append(alert).append(":").append(asof).append(",").toString());
								} else if (prCriteriaTokens[1].contains("Below")) {
									if (!(prevPrice > basePrice && currPrice < basePrice)) {
										continue;
									}
									priceAlertCnt++;
									String asof = UserInfo.getAsofDate();
									if (asof.indexOf(":") > -1) {
										asof = asof.replaceAll(":", "!");
									}
									addRaisedAlert(new StringBuilder().append(alert).append(":").append(asof).append(",").toString());
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Needs setScanAlerts first; each hit is stamped with an as-of, checked for repeats, and
	 * counted and stored as raised unless suppressed.
	 */
	public static void processScanAlerts() {
		boolean isScans;
		if (UserInfo.getIsScans() || UserInfo.getCurrentGroup().equalsIgnoreCase("Indices")) {
			isScans = true;
		} else {
			isScans = false;
		}
		String asof1;
		if (isScans) {
			asof1 = UserInfo.getScansAsof();
		} else if ((AddonManager.isMixedPlan() && AddonManager.is1minStock()) || AddonManager.isStockOnly()) {
			asof1 = UserInfo.getAsofDate();
		} else if ((AddonManager.isMixedPlan() && AddonManager.is1minFO()) || AddonManager.isFOOnly()) {
			asof1 = UserInfo.getFOAsof();
		} else {
			asof1 = UserInfo.getAsofDate();
		}
		
		// asof1 is stored in oldAsof only; the as-of used for each hit is chosen in the loop.
		scanAlertCnt = 0;
		if (scanAlerts.length() > 0) {
			oldAsof = asof1;
			String[] alerts = scanAlerts.split("!");
			StringBuilder alrt = new StringBuilder("");
			if (alerts != null && alerts.length > 0) {
				// With an empty in-memory map and nothing stored, isRestrictListEmpty stays true
				// for the whole batch and every hit seeds the map. Otherwise the map is loaded and
				// pruned, and isPartialAlertRaised decides each hit.
				String storedList = getPartialRaisedAlertList();
				
				boolean isRestrictListEmpty = false;
				if (restrictAlertList != null && restrictAlertList.size() == 0) {
					isRestrictListEmpty = true;
					if (storedList.length() > 0) {
						isRestrictListEmpty = false;
						fillRestrictAlertList();
					}
				} else {
					fillRestrictAlertList();
				}
				
				boolean isPartialAlertRaised = false;
				for (String alert : alerts) {
					if (alert != null && alert.length() > 0) {
						String asof;
						if (isScans) {
							asof = UserInfo.getScansAsof();
						} else {
							asof = UserInfo.getAsofDate();
						}
						String[] rec = alert.split(":");
						// Outside scans, FO scrips use the FO as-of; in scans, FO scrips use the
						// FO scans as-of when set, and the FO as-of otherwise.
						if (!isScans && rec != null && rec.length > 0) {
							if (UserInfo.isFO(rec[0])) {
								asof = UserInfo.getFOAsof();
							}
						} else {
							if (isScans && rec != null && rec.length > 0) {
								if (UserInfo.getFoScansAsof() != null && UserInfo.getFoScansAsof().length() > 0) {
									if (UserInfo.isFO(rec[0])) {
										asof = UserInfo.getFoScansAsof();
									}
								} else if (UserInfo.isFO(rec[0])) {
									asof = UserInfo.getFOAsof();
								}
							}
						}
						
						// Hits whose as-of is shorter than five characters are dropped without
						// being counted.
						if (asof.length() >= 5) {
							oldAsof = asof;
							if (asof.indexOf(":") > -1) {
								asof = asof.replaceAll(":", "!");
							}
							String[] tempArray;
							if (alert != null && alert.length() > 0) {
								tempArray = alert.split(":");
								if (tempArray != null && tempArray.length > 0) {
									boolean isFO = UserInfo.isFO(tempArray[0]);
									// In mixed plans with 5-minute data for the scrip's kind, only
									// hits at a minute that is a multiple of 5 pass; minute 35
									// passes and 37 is skipped.
									if ((AddonManager.isMixedPlan() && AddonManager.is5minFO() && isFO)
											|| (AddonManager.isMixedPlan() && AddonManager.is5minStock() && !isFO)) {
										if (asof != null && asof.length() > 0) {
											String min = asof.split("!")[1];
											int x = Integer.parseInt(min);
											if (x % 5 != 0) {
												continue;
											}
										}
									}
								}
							}
							
							// The record takes the form "hit:asof,", which is the form held in the
							// raised list.
							alrt.append(alert).append(":").append(asof).append(",");
							
							// In seeding mode a hit is stored for suppression but still raised
							// below unless the raised list already holds it.
							if (isRestrictListEmpty) {
								if (alrt.toString().split(":")[2].equals("2")) {
								} else {
									int idx = alrt.lastIndexOf(":");
									if (idx > -1) {
										String key = alrt.substring(0, idx);
										String value = alrt.substring(idx + 1);
										idx = key.lastIndexOf(",");
										if (idx > -1) {
											key = key.substring(0, idx);
										}
										idx = value.lastIndexOf(",");
										if (idx > -1) {
											value = value.substring(0, idx);
										}
										if (!restrictAlertList.containsKey(key)) {
											restrictAlertList.put(key, value);
											storePartialRaisedAlertList1();
										}
									}
								}
								
							} else {
								isPartialAlertRaised = isPartialAlertRaised(alrt.toString());
							}
							// A hit is raised only if it is neither in the raised list nor
							// suppressed by the partial map.
							if (isAlertRaised(alrt.toString()) || isPartialAlertRaised) {
								
							} else {
								int idx = alrt.lastIndexOf(":");
								if (idx > -1) {
									String key = alrt.substring(0, idx);
									String value = alrt.substring(idx + 1);
									idx = key.lastIndexOf(",");
									if (idx > -1) {
										key = key.substring(0, idx);
									}
									idx = value.lastIndexOf(",");
									if (idx > -1) {
										value = value.substring(0, idx);
									}
									if (!restrictAlertList.containsKey(key)) {
										restrictAlertList.put(key, value);
										storePartialRaisedAlertList1();
									}
								}
								
								// The counter and the raised list are updated together, so
								// raiseAlerts reports hits that were stored.
								scanAlertCnt++;
								storePartialRaisedAlertList1();
								addRaisedAlert(alrt.toString());
							}
							alrt = new StringBuilder("");
						}
					}
				}
			}
		}
		// Cleared so a later call without new hits does nothing.
		scanAlerts = "";
	}
	
	/**
	 * The popup shows the scan count only. Both counts are reset after it, so if the popup throws
	 * they are kept for the next call.
	 */
	public static void raiseAlerts(Context ctx) {
		
		try {
			if (scanAlertCnt > 0 || priceAlertCnt > 0) {
				AlertPopUp.setContext(ctx);
				AlertPopUp.config();
				AlertPopUp.popup("Scan Alerts: " + scanAlertCnt );
				priceAlertCnt = 0;
				scanAlertCnt = 0;
			}
		} catch (Exception ex) {
			Log.i("alerts", "AM: raiseAlerts: Exception: " + ex);
		}
	}
	
	/**
	 * Clears the defined and suppression lists in preferences, but not the raised list or the
	 * in-memory suppression map.
	 */
	public static void removeAllAlerts() {
		PreferencesManager.createPreference(ALERT_PREF_KEY, "");
		PreferencesManager.createPreference(PARTIAL_RAISED_ALERTS_PREF_KEY, "");
	}
	
	/**
	 * Raised records are cleared on their own, so already raised hits can be raised again.
	 */
	public static void removeAllRaisedAlerts() {
		PreferencesManager.createPreference(RAISED_ALERTS_PREF_KEY, "");
	}
	
	/**
	 * Replaces, rather than appends to, any batch not yet processed.
	 */
	public static void setScanAlerts(String alerts) {
		scanAlerts = alerts;
	}
	
	/**
	 * Overwrites the stored suppression list with the in-memory map and then empties the map; an
	 * empty map leaves the stored list as it is.
	 */
	public static void storePartialRaisedAlertList() {
		if (restrictAlertList != null && restrictAlertList.size() > 0) {
			Iterator<Map.Entry<String, String>> it = restrictAlertList.entrySet().iterator();
			StringBuffer key = new StringBuffer("");
			while (it.hasNext()) {
				Map.Entry<String, String> pair = it.next();
				key.append(pair.getKey()).append(":");
				key.append(pair.getValue()).append(",");
			}
			// The last ',' is cut so the stored text splits into exactly one record per entry.
			int idx = key.lastIndexOf(",");
			if (idx > -1) {
				String str = key.substring(0, idx);
				key.setLength(0);
				key.append(str);
			}
			PreferencesManager.createPreference(PARTIAL_RAISED_ALERTS_PREF_KEY, key.toString());
			if (restrictAlertList != null && restrictAlertList.size() > 0) {
				restrictAlertList.clear();
			}
		}
	}
	
	/**
	 * Merges the in-memory map into the stored list, with memory values replacing stored ones for
	 * the same key, and keeps the map. Records removed only from memory stay in the store.
	 */
	public static void storePartialRaisedAlertList1() {
		if (restrictAlertList != null && restrictAlertList.size() > 0) {
			HashMap<String, String> tempMap = new HashMap<String, String>();
			// Stored records are parsed at their last ':' so the key matches the form of the map
			// keys.
			String storedList = PreferencesManager.getPreferenceData(PARTIAL_RAISED_ALERTS_PREF_KEY);
			if (storedList.length() > 0) {
				String[] arr = storedList.split(",");
				if (arr != null && arr.length > 0) {
					for (String rec : arr) {
						int idx = rec.lastIndexOf(":");
						if (idx > -1) {
							String key = rec.substring(0, idx);
							String value = rec.substring(idx + 1);
							tempMap.put(key, value);
						}
					}
				}
			}
			Iterator<Map.Entry<String, String>> it = restrictAlertList.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pair = it.next();
				String key = pair.getKey();
				String value = pair.getValue();
				if (tempMap.containsKey(key)) {
					tempMap.remove(key);
				}
				tempMap.put(key, value);
			}
			it = tempMap.entrySet().iterator();
			StringBuffer alertList = new StringBuffer("");
			while (it.hasNext()) {
				Map.Entry<String, String> pair = it.next();
				alertList.append(pair.getKey()).append(":");
				alertList.append(pair.getValue()).append(",");
			}
			int idx = alertList.lastIndexOf(",");
			if (idx > -1) {
				String str = alertList.substring(0, idx);
				alertList.setLength(0);
				alertList.append(str);
			}
			// The order of records follows HashMap iteration, so readers must not rely on it.
			PreferencesManager.createPreference(PARTIAL_RAISED_ALERTS_PREF_KEY, alertList.toString());
		}
	}
}
