/*
 * Looks up the server-side mapping for one scrip in the background while a progress dialog is
 * shown. The scrip is first adjusted against the server date and saved as a preference, then
 * posted to a servlet, and the response text is the task's result.
 */
package org.DallaTra.androidapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ZerodhaMappingAsyncTask extends AsyncTask<String, Void, String>{
	
	private Context ctx;
	private String resultZMap = "";
	private String scrip = "";
	private String serverDate = "";
	private static ProgressDialog pDialog;
	
	public ZerodhaMappingAsyncTask(Context ctx){
		this.ctx = ctx;
	}

	@Override
	protected String doInBackground(String... params) {
		// Callers must pass at least two strings, the scrip and then the server date; fewer throws
		// on indexing.
		scrip = params[0];
		serverDate = params[1];
		// If either value is null or empty, no request is made and the empty initial result is
		// returned.
		if(scrip != null && scrip.length() > 0 && serverDate != null && serverDate.length() > 0){
			scrip = ZerodhaManager.getModifyScrip(scrip, serverDate);
			PreferencesManager.createPreference("modifyScrip", scrip);
			String strPostURL = "http://"+UserInfo.getIP()+":"+UserInfo.getPort()+"/"+UserInfo.getProjectName()+"/GetZMappingSpecificContentServlet";
			try{
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			    nameValuePairs.add(new BasicNameValuePair("script_name", scrip));
			    resultZMap = CustomHttpClient.executeHttpPost(nameValuePairs, strPostURL);
			}catch(Exception e){
				// Failures are only logged, so the caller then gets an empty string.
				Log.e("zerodhaMapping", "Exception in getting specific script's zerodha mapping..."+e);
			}
		}
		return resultZMap;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The dialog is static, so it is shared across instances; the result is not used here.
		pDialog.dismiss();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(ctx);
    	pDialog.setMessage("fetching data from server");
    	pDialog.show();
	}
	
}
