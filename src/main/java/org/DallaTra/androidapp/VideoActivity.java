/*
 * The screen clears the shared article list and starts ArticleLoaderTask with itself, and the task
 * calls populateList() once the list is filled. The adapter and the click handler both read that
 * same static list, so a row's position is its index there.
 */
package org.DallaTra.androidapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

/**
 * Lists the tutorial videos (name and running time); a tap opens the video's url. ArticleLoaderTask
 * calls populateList() on the screen that started it.
 */
public class VideoActivity extends Activity {
	private Activity activity;
	private ListView videoList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videos);
		activity = this;
		videoList = (ListView) findViewById(R.id.videolist);
		// Cleared first because the list is static and outlives the screen.
		ArticleLoaderTask.articlesList.clear();
		new ArticleLoaderTask(this).execute();
	}

	public void populateList() {
		String[] from = { ArticleLoaderTask.KEY_NAME, ArticleLoaderTask.KEY_TIME };
		int[] to = { android.R.id.text1, android.R.id.text2 };
		// KEY_NAME goes to the first text line and KEY_TIME to the second of the platform's
		// two-line row.
		videoList.setAdapter(new SimpleAdapter(activity, ArticleLoaderTask.articlesList,
				android.R.layout.simple_list_item_2, from, to));
		videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String url = ArticleLoaderTask.articlesList.get(position).get(ArticleLoaderTask.KEY_URL);
				// The url is parsed as given, and the system picks the app that opens it.
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
	}
}
