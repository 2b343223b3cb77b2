/*
 * Shows a list of headlines from a selectable RSS feed and opens a detail screen for a tapped
 * item. Choosing a source in spinnerNewsSrc loads that source's headline categories into
 * spinnerNews. Choosing a category records its position, checks for a connected mobile or Wi-Fi
 * network, and starts a GetFeed task for the URL picked from news_array_src or news_array_src_et.
 * The task parses the feed on a background thread, and onPostExecute stores it in feed and
 * rebuilds the list through UpdateDisplay. The static isGettingNEWS flag keeps a second fetch from
 * starting while one is running.
 */
package org.DallaTra.androidapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class InvestarNewsActivity extends Activity implements AdapterView.OnItemClickListener {
	private Context ctx;
	private Spinner spinnerNews, spinnerNewsSrc;
	private AlertDialog.Builder alertDialogBuilder;
	private AlertDialog alert;
	/**
	 * Static, so it is shared by every instance of this activity. getNews sets it, and the task's
	 * completion, its failure path and the progress dialog's cancel listener clear it.
	 */
	private static boolean isGettingNEWS=false;
	public String RSSLINK = "http://www.moneycontrol.com/rss/MCtopnews.xml";
	public final String myLog = "log";
	private RSSFeed feed = null;
	private ProgressDialog pDialog=null;
	GetFeed getF=null;
	/**
	 * Index into the URL array chosen by newsArraySrcPos, taken straight from the spinnerNews
	 * position, so each URL array must list its feeds in the same order as that source's spinner
	 * entries.
	 */
	private int newsArrayPos=0; 
	/**
	 * 0 selects news_array_src and 1 selects news_array_src_et; any other value leaves RSSLINK at
	 * its previous URL.
	 */
	private int newsArraySrcPos=0;

	private String news_array_src [];
	{
		news_array_src= new String[] {
				"http://www.moneycontrol.com/rss/MCtopnews.xml",
				"http://www.moneycontrol.com/rss/technicals.xml",
				"http://www.moneycontrol.com/rss/latestnews.xml",
				"http://www.moneycontrol.com/rss/buzzingstocks.xml",
				"http://www.moneycontrol.com/rss/mostpopular.xml",
				"http://www.moneycontrol.com/rss/economy.xml",
				"http://www.moneycontrol.com/rss/iponews.xml",
				"http://www.moneycontrol.com/rss/commodities.xml",
				"http://www.moneycontrol.com/rss/internationalmarkets.xml",
				"http://www.moneycontrol.com/rss/currency.xml",
				"http://www.moneycontrol.com/rss/worldnews.xml",
				"http://www.moneycontrol.com/rss/sports.xml"
		};
	}

	private String news_array_src_et [];
	{
		news_array_src_et= new String[] {
				"http://economictimes.indiatimes.com/rssfeedstopstories.cms",
				"http://economictimes.indiatimes.com/rssfeeds/2146842.cms",
				"http://economictimes.indiatimes.com/rssfeeds/14655708.cms",
				"http://economictimes.indiatimes.com/et-now/expert-views/rssfeedsvideo/4413767.cms",
				"http://economictimes.indiatimes.com/rssfeeds/594027522.cms",
				"http://economictimes.indiatimes.com/TV/Commodities/rssfeedsvideo/4413784.cms",
				"http://economictimes.indiatimes.com/rssfeeds/7771250.cms",
				"http://economictimes.indiatimes.com/rssfeeds/1150221130.cms",
				"http://economictimes.indiatimes.com/Infotech/rssfeeds/107115.cms",
		};
	}// END -- private String news_array_src_et []
	
	/**
	 * Turns feed into rows of title and shortened date and binds them to the list; with a null
	 * feed it only shows a toast and leaves the previous list in place.
	 */
	private void UpdateDisplay() {

		ListView itemlist = (ListView) findViewById(R.id.itemlist);

		if(feed==null) {
			Toast.makeText(this, "NEWS not available..", Toast.LENGTH_SHORT).show();
		} else {
			String[] from = {"item_name", "news_date"};
			int[] to = {R.id.item_name, R.id.news_date};

			List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
			for (int count = 0; count < feed.getItemCount(); count++) {
				String dateformat=feed.getItem(count).getPubDate();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("item_name", feed.getItem(count).getTitle().toString().trim());
				//Add in subtitle
				try {
					// A pub date containing NaN is emptied, so the substring below throws (start
					// index 0, end index -4) and the catch stores an empty date.
					if(dateformat.contains("NaN"))
						dateformat="";

					// Keeps the text between the first space and three characters before the last
					// space, so "Day, DD Mon YYYY HH:MM:SS +ZZZZ" becomes "DD Mon YYYY HH:MM". A
					// date without spaces gives a negative end index and falls to the catch, which
					// shows the raw string.
					map.put("news_date",dateformat.substring(dateformat.indexOf(" ")+1, dateformat.lastIndexOf(" ")-3));

				} catch(Exception e) {
					map.put("news_date",dateformat);
				}

				fillMaps.add(map);
			}

			// Rows keep the feed's item order, so a list position equals the feed item index that
			// onItemClick passes to setCurrentNews.
			NewsCustomListAdapter adapter = new NewsCustomListAdapter(this, fillMaps,R.layout.news_items, from, to);
			itemlist.setAdapter(adapter);
			itemlist.setOnItemClickListener(this);
			itemlist.setSelection(0); 
			//load_animations  
			AnimationSet animSetDown = new AnimationSet(true);

			Animation animation1 = new AlphaAnimation(0.0f,1.0f);
			animation1.setDuration(500);                        
			animSetDown.addAnimation(animation1);              

			// Each row slides down from one own height above its final place (-1.0 relative to
			// self) while fading in, both over 500 ms.
			animation1 = new TranslateAnimation( Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			animation1.setDuration(500);   
			animSetDown.addAnimation(animation1); 


			// The 0.25 delay starts each row a quarter of the 500 ms animation, 125 ms, after the
			// previous one.
			LayoutAnimationController controller = new LayoutAnimationController(animSetDown, .25f);
			itemlist.setLayoutAnimation(controller);
		}
	}
	/**
	 * Fetches news only when the mobile or Wi-Fi network reports connected, otherwise shows the
	 * shared alert with the network-settings message; if no ConnectivityManager is returned
	 * nothing happens.
	 */
	private void checkNetworkAndGetNews() {

		ConnectivityManager cm;
		boolean is_mobiledata_enable = false;
		boolean is_wifi_enable = false;

		cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
			if (netInfo != null)
				is_mobiledata_enable = netInfo.isConnected();
			if (wifiInfo != null)
				is_wifi_enable = wifiInfo.isConnected();

			if (is_wifi_enable || is_mobiledata_enable) {
				getNews();
			} else {
				// The alert is created once in onCreate and reused, so this check keeps repeated
				// selections from showing it again while it is open.
				if(!alert.isShowing()) {
					alert.setMessage(ctx.getString(R.string.gprs_settings_error_message));
					alert.show();
				}
			}
		}// END -- if (cm != null)
	}// END -- private void checkNetworkAndGetNews()

	/**
	 * Resolves RSSLINK from the two spinner positions and runs a new GetFeed on it behind a modal
	 * progress dialog; calls made while isGettingNEWS is set are ignored.
	 */
	private void getNews() {
		if (!isGettingNEWS) {
			isGettingNEWS = true;
			pDialog = ProgressDialog.show(InvestarNewsActivity.this, "", "Getting News. Please wait...", true);
			getF = new GetFeed();
			if (newsArraySrcPos==0)
				RSSLINK = news_array_src[newsArrayPos];
			else if (newsArraySrcPos==1)
				RSSLINK = news_array_src_et[newsArrayPos];
			// execute runs doInBackground off the main thread, so getNews returns while the feed
			// is still loading.
			getF.execute(RSSLINK);
			pDialog.setCancelable(false);
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					isGettingNEWS = false;
					getF.cancel(true);
				}
			});
		}
	}// private void getNews()
	/**
	 * Replaces default back handling: dismisses any progress dialog still open, then starts
	 * Investar and finishes this activity, the same route the back image takes.
	 */
	public void onBackPressed(){
		if( pDialog!=null )
		{
			pDialog.dismiss();
		}
		Intent myIntent = new Intent(InvestarNewsActivity.this,Investar.class);
		InvestarNewsActivity.this.startActivity(myIntent);
		InvestarNewsActivity.this.finish();
	} 	
	/**
	 * Wires the back image and both spinners; fetching starts only from spinnerNews selections,
	 * not directly here.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.newsmain);
		ImageView bkImg=(ImageView) findViewById(R.id.newsback);
		bkImg.setOnTouchListener(new BackImgListener());
		spinnerNews = (Spinner) findViewById(R.id.spinnernewsoptionsid);
		spinnerNewsSrc = (Spinner) findViewById(R.id.spinnersourceid);

		alertDialogBuilder = new AlertDialog.Builder(ctx);
		alert = alertDialogBuilder.create();		
		// Swaps the category list to the selected source's string array and remembers the source
		// in newsArraySrcPos, which getNews reads to pick the URL array; positions other than 0
		// and 1 change nothing.
		spinnerNewsSrc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				switch(pos) {
				case 0 : { //Moneycontrol news
					ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(ctx, R.array.news_array,android.R.layout.simple_spinner_item);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinnerNews.setAdapter(adapter);	
					newsArraySrcPos=pos;
					break; 
				}// End -- 

				case 1 : { //Economic Times news
					ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(ctx, R.array.news_array_et,	android.R.layout.simple_spinner_item);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinnerNews.setAdapter(adapter);
					newsArraySrcPos=pos;
					break; 
				}// End -- 
				}//End --  switch(pos)	
			}// End -- public void onItemSelected(AdapterView<?> parent, View view, int pos,long id)


			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});


		spinnerNews.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				// The position is stored before checkNetworkAndGetNews so getNews indexes the URL
				// array with the new category.
				newsArrayPos=pos;
				checkNetworkAndGetNews();
			}// End -- onItemSelected() 

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}// End -- onNothingSelected() 
		});//END  spinnerNews.setOnItemSelectedListener(new OnItemSelectedListener() {

	}// End -- protected void onCreate(Bundle savedInstanceState)

	/**
	 * Downloads and parses one feed URL with RSSHandler; a null result means the download or parse
	 * failed.
	 */
	class GetFeed extends AsyncTask<String, Void, RSSFeed> { 

		private Exception exception;

		protected RSSFeed doInBackground(String... urls) { 

			try {
				URL url = new URL(urls[0]);

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// Do not resolve external entities from the downloaded feed
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception ignored) {
					// parser does not support these features
				}
				RSSHandler theRssHandler = new RSSHandler();
				xr.setContentHandler(theRssHandler);
				// openStream connects and reads over the network, which is why this runs in
				// doInBackground rather than on the main thread.
				InputSource is = new InputSource(url.openStream());
				xr.parse(is);
				return theRssHandler.getFeed();
			} catch (Exception e) {
				// Any failure clears the busy flag and returns null, which onPostExecute passes on
				// so UpdateDisplay shows the not-available toast.
				isGettingNEWS = false;
				return null; 
			} 
		}// End -- doInBackground(String... urls) 

		/**
		 * Runs on the main thread after doInBackground: closes the progress dialog, publishes the
		 * result, redraws the list and only then allows the next fetch.
		 */
		protected void onPostExecute(RSSFeed f) {
			if (pDialog !=null) { 
				pDialog.dismiss();
				pDialog=null;
			}

			feed = f;
			// The feed, null included, is also handed to RSSItem through its static setter.
			RSSItem.setRSSFeed(feed);
			UpdateDisplay();
			isGettingNEWS=false; 
		}

	}// END -- class GetFeed extends AsyncTask<String, Void, RSSFeed> { 

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// With no loaded feed a tap does nothing; otherwise the tapped index is stored as the
		// feed's current item before the detail activity starts.
		if(feed!=null) {
			Intent itemIntent = new Intent(this, NewsDescriptionActivity.class);
			feed.setCurrentNews(position);
			startActivity(itemIntent);
		}
	}// End -- public void onItemClick(AdapterView parent, View v, int position, long id)


	/**
	 * SimpleAdapter that gives every row a top-to-bottom gradient background built from the three
	 * colors in colors0.
	 */
	private class NewsCustomListAdapter extends SimpleAdapter {

		public NewsCustomListAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
			super(context, items, resource, from, to);   
		}

		int[] colors0 = new int[] { 0xffd1d1d1,0xffeeeeee,0xffd1d1d1};    
		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) {        
			View view = super.getView(position, convertView, parent);
			// A new drawable is set on each call because getView may return a recycled row view.
			view.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors0));
			return view;
		}// End --  public View getView(int position, View convertView, ViewGroup parent)
	}// End -- private class NewsCustomListAdapter extends SimpleAdapter

	/**
	 * Consumes every touch on the back image and navigates to Investar only when the finger lifts.
	 */
	private class BackImgListener implements View.OnTouchListener {
		public boolean onTouch(View arg0, MotionEvent event) {
			final int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_UP:
				Intent myIntent = new Intent(InvestarNewsActivity.this,Investar.class);
				InvestarNewsActivity.this.startActivity(myIntent);
				InvestarNewsActivity.this.finish();
			}
			// Returning true for ACTION_DOWN is what lets the view receive the following
			// ACTION_UP.
			return true;
		}// End -- public boolean onTouch(View arg0, MotionEvent event)
	}// End -- private class BackImgListener implements View.OnTouchListener
}// End -- public class InvestarNewsActivity extends Activity implements OnItemClickListener
