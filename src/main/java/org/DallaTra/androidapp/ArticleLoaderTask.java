/*
 * Fetches an XML list of videos from the server in the background and turns each item element into
 * a map of name, time and url. It then asks the owning VideoActivity to populate its list. Results
 * pass through static fields: doInBackground stores the matching nodes in nl, and onPostExecute,
 * which runs on the UI thread, appends the maps to articlesList.
 */
package org.DallaTra.androidapp;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ArticleLoaderTask extends AsyncTask<Void, Void, Void> {
	static final String KEY_ITEM = "item"; // parent node
	static final String KEY_TIME = "time";
	static final String KEY_NAME = "name";
	static final String KEY_URL = "url";

	static NodeList nl;
	static ArrayList<HashMap<String, String>> articlesList = new ArrayList<HashMap<String, String>>();

	/**
	 * Built once when the class loads, so the server address and port in UserInfo must be set
	 * before this class is first used.
	 */
	static final String URL = "http://" + UserInfo.getIP() + ":"
			+ UserInfo.getPort() + "/investar_video.xml";
	private HashMap<String, String> map = null;
	XMLParser parser = null;

	Context mContext;
	private VideoActivity videoActivity;

	public ArticleLoaderTask(Context context) {
		mContext = context;
		// The context must be a VideoActivity, because any other context fails this cast.
		videoActivity = (VideoActivity) context;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		parser = new XMLParser();
		String xml = parser.getXmlFromUrl(URL); // getting XML
		Document doc = parser.getDomElement(xml); // getting DOM element

		nl = doc.getElementsByTagName(KEY_ITEM);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// populateList is called even when nothing was parsed, and entries are appended to the
		// static list, which this task never clears.
		if (nl != null) {
			for (int i = 0; i < nl.getLength(); i++) {
				// creating new HashMap
				map = new HashMap<String, String>();
				Element e = (Element) nl.item(i);
				// adding each child node to HashMap key => value
				map.put(KEY_NAME, parser.getValue(e, KEY_NAME));
				map.put(KEY_TIME, parser.getValue(e, KEY_TIME));
				map.put(KEY_URL, parser.getValue(e, KEY_URL));

				// adding HashList to ArrayList
				articlesList.add(map);
			}

		}

		videoActivity.populateList();
	}

}
