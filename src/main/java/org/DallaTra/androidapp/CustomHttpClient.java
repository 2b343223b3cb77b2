/*
 * Sends form POSTs and plain GET and DELETE requests through HttpURLConnection and returns the
 * reply body decoded as UTF-8. All three public methods end in execute, which swallows every
 * error, sets the matching Server flag and returns "". Callers therefore detect failure by an
 * empty string and then read Server's flags.
 */
package org.DallaTra.androidapp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * HTTP POST/GET/DELETE returning the reply body as it came ("" on any failure, never null).
 * A failure sets Server's flags: no route to the host (no network) sets the GPRS settings
 * flag, anything else (refused, timed out, a status other than 200) the server down flag.
 */
public class CustomHttpClient {

	private static final int TIMEOUT = 30 * 1000;

	/* The watchlist synchronisation servlet, the POST without a URL */
	private static final String SYNC_URL = "http://" + UserInfo.getIP() + ":" + UserInfo.getPort() + "/"
			+ UserInfo.getProjectName() + "/FavSyncServlet";

	/**
	 * Uses SYNC_URL, built once when the class loads from UserInfo's IP, port and project name, so
	 * later changes to those are not seen here.
	 */
	public static String executeHttpPost(ArrayList<NameValuePair> postParameters) throws Exception {
		return executeHttpPost(postParameters, SYNC_URL);
	}

	public static String executeHttpPost(ArrayList<NameValuePair> postParameters, String url) throws Exception {
		StringBuffer sb = new StringBuffer();
		for (NameValuePair p : postParameters) {
			// Pairs become name=value joined by "&", both URL-encoded, with a null value sent as
			// empty: ("a","x y") and ("b",null) give "a=x+y&b=".
			if (sb.length() > 0)
				sb.append("&");
			sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append("=")
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}
		return execute("POST", url, sb.toString());
	}

	public static String executeHttpGet(String url) throws Exception {
		return execute("GET", url, null);
	}

	public static String executeHttpDelete(String url) throws Exception {
		return execute("DELETE", url, null);
	}

	private static String execute(String method, String url, String body) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			con.setRequestMethod(method);
			// Only POST passes a body, so only POST writes output and sends the form content type.
			if (body != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = con.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200 counts as the server being down, and the body is not read.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Server.setServerDown(true);
				return "";
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1)
				buf.write(b, 0, n);
			in.close();
			return buf.toString("UTF-8");
		} catch (UnknownHostException e) {
			// An unknown host or no route means no network and sets the GPRS settings flag; these
			// catches must come before Exception, which would otherwise treat them as server down.
			Server.setGPRSSettings(true);
		} catch (NoRouteToHostException e) {
			Server.setGPRSSettings(true);
		} catch (Exception e) {
			Server.setServerDown(true);
		} finally {
			// Runs on success and failure alike, freeing the connection.
			if (con != null)
				con.disconnect();
		}
		return "";
	}
}
