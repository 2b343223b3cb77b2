/*
 * getInstance reads both slots once and keeps the results, so a later SIM change needs a new
 * instance. Each slot goes through SubscriptionManager to its subscription id, then to a
 * TelephonyManager bound to that subscription.
 */
package org.DallaTra.androidapp;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * The subscriber ids (IMSI) of the two SIM slots; null for an empty slot or when the system
 * does not give them out.
 */
public class TelephonyInfo {

	private String imsiSIM1;
	private String imsiSIM2;

	public static TelephonyInfo getInstance(Context context) {
		TelephonyInfo info = new TelephonyInfo();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		info.imsiSIM1 = getImsi(context, tm, 0);
		info.imsiSIM2 = getImsi(context, tm, 1);
		return info;
	}

	private static String getImsi(Context context, TelephonyManager tm, int slot) {
		String imsi = null;
		try {
			SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
			SubscriptionInfo si = sm.getActiveSubscriptionInfoForSimSlotIndex(slot);
			// An empty slot has no subscription info and stays null.
			if (si != null)
				imsi = tm.createForSubscriptionId(si.getSubscriptionId()).getSubscriberId();
		} catch (Exception e) {
			// Any exception, a refused permission among them, gives null for that slot only.
			imsi = null;
		}
		// An empty id is reported as null too, so callers test for null alone.
		return (imsi != null && imsi.length() > 0) ? imsi : null;
	}

	public String getImsiSIM1() {
		return imsiSIM1;
	}

	public String getImsiSIM2() {
		return imsiSIM2;
	}
}
