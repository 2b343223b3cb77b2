/*
 * executeHttpGet needs setUrl() first; it hands the URL to CustomHttpClient and passes back that
 * call's result or exception. The two flags are static, shared by every instance and screen.
 */
package org.DallaTra.androidapp;

/**
 * GET of one URL on the application's server. The static flags tell the screens, after a
 * call, that the network (GPRS settings) or the server failed; only the HTTP helpers set
 * them, and the screens clear them when the user dismisses the message.
 */
public class Server {

	private static boolean isGPRSSettingsImproper = false;
	private static boolean isServerDown = false;
	/**
	 * Null until setUrl is called.
	 */
	private String url;

	public void setUrl(String url) {
		this.url = url;
	}

	public String executeHttpGet() throws Exception {
		return CustomHttpClient.executeHttpGet(url);
	}

	public static boolean isGPRSSettingsImproper() {
		return isGPRSSettingsImproper;
	}

	public static void setGPRSSettings(boolean value) {
		isGPRSSettingsImproper = value;
	}

	public static boolean isServerDown() {
		return isServerDown;
	}

	public static void setServerDown(boolean value) {
		isServerDown = value;
	}
}
