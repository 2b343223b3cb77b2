/*
 * Robolectric tests of the news list, the story screen and the video list, run against the stubbed
 * feeds served by StubServer and NewsServer. openNews builds the news screen and waits for the
 * first feed's six items; openStory then taps an item and opens the story through
 * TestSupport.open. Failure cases swap a StubServer route for a 503 reply and put the normal
 * handler back in a finally block, so later tests see the usual feeds.
 */
package org.DallaTra.androidapp;

import static org.DallaTra.androidapp.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.NewsServer;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Before
	public void start() throws Exception {
		TestSupport.resetApp();
	}

	// the arrows act through their click: press, then release
	private static void tapArrow(View v) {
		// Both events are sent at (1, 1), inside the arrow, so the press and release act as one
		// click.
		touch(v, 1, 1, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
	}

	private InvestarNewsActivity news;
	private ListView list;

	private void openNews() throws Exception {
		news = Robolectric.buildActivity(InvestarNewsActivity.class).setup().get();
		list = (ListView) news.findViewById(R.id.itemlist);
		// The adapter is set by a background load; waiting for exactly six rows shows the first
		// topic's feed is in place.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
	}

	@Test
	public void newsOpensFirstTopicAndOtherChoicesLoadTheirFeeds() throws Exception {
		openNews();
		assertEquals("Retail inflation eases to 4.8 per cent in April", row(list, 0, R.id.item_name));
		assertEquals("10 May 2024 17:30", row(list, 0, R.id.news_date));
		assertEquals("Nifty opens flat ahead of inflation data", row(list, 2, R.id.item_name));

		Spinner topic = (Spinner) news.findViewById(R.id.spinnernewsoptionsid);
		// Spinner positions pick topics by index, so each choice is checked by its row count and
		// first headline.
		topic.setSelection(7); // Commodities
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Gold steadies near 72,000 per 10 grams", row(list, 0, R.id.item_name));

		((Spinner) news.findViewById(R.id.spinnersourceid)).setSelection(1); // Economic Times: first topic
		waitFor(() -> list.getAdapter().getCount() == 6);
		assertEquals("Auto shares rally on strong monthly sales", row(list, 2, R.id.item_name));
		topic.setSelection(8); // Infotech
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Software services firm wins 500 million dollar deal", row(list, 0, R.id.item_name));
	}

	private NewsDescriptionActivity openStory(int pos) throws Exception {
		openNews();
		// The item click stores the feed that the story screen reads for its counter and its
		// arrows.
		shadowOf(list).performItemClick(pos);
		return open(news, NewsDescriptionActivity.class);
	}

	@Test
	public void storyShowsDateTextLinkAndCounterAndMovesOn() throws Exception {
		NewsDescriptionActivity d = openStory(1);
		TextView text = (TextView) d.findViewById(R.id.description);
		TextView counter = (TextView) d.findViewById(R.id.totalitems);
		String s = text.getText().toString();
		assertTrue(s, s.startsWith("Sensex ends 310 points higher as banks gain"));
		assertTrue(s, s.contains("Fri, 10 May 2024 15:45:00 +0530"));
		assertTrue(s, s.contains("led by private banks & financials."));
		assertTrue(s, s.contains("More information:"));
		assertTrue(s, s.endsWith("http://www.moneycontrol.com/news/markets/sensex-ends-310-points-higher-as-banks-gain.html"));
		// The counter is one-based: item 1 of six shows "2 / 6".
		assertEquals("2 / 6", counter.getText().toString());

		tapArrow(d.findViewById(R.id.news_next));
		assertEquals("3 / 6", counter.getText().toString());
		assertTrue(text.getText().toString().startsWith("Nifty opens flat"));
		tapArrow(d.findViewById(R.id.news_prev));
		tapArrow(d.findViewById(R.id.news_prev));
		assertEquals("1 / 6", counter.getText().toString());
		assertTrue(text.getText().toString().startsWith("Retail inflation eases"));
	}

	@Test
	public void endsOfTheFeedSayFirstAndLastNews() throws Exception {
		NewsDescriptionActivity d = openStory(0);
		TextView counter = (TextView) d.findViewById(R.id.totalitems);
		// At the first story the back arrow only toasts and the counter stays at 1.
		tapArrow(d.findViewById(R.id.news_prev));
		assertEquals("FIRST NEWS", ShadowToast.getTextOfLatestToast());
		assertEquals("1 / 6", counter.getText().toString());
		// Five taps reach item 6 and the sixth tap hits the end, which toasts and leaves the
		// counter at 6.
		for (int i = 0; i < 6; i++)
			tapArrow(d.findViewById(R.id.news_next));
		assertEquals("LAST NEWS", ShadowToast.getTextOfLatestToast());
		assertEquals("6 / 6", counter.getText().toString());
	}

	@Test
	public void arrowsDoNothingWhileNoFeedIsLoaded() throws Exception {
		// With no feed loaded the arrows must not move or fail, and the counter stays empty.
		RSSItem.setRSSFeed(null); // the story screen brought back after the app was restarted
		NewsDescriptionActivity d = Robolectric.buildActivity(NewsDescriptionActivity.class).setup().get();
		tapArrow(d.findViewById(R.id.news_next));
		tapArrow(d.findViewById(R.id.news_prev));
		assertEquals("", text(d, R.id.totalitems));
	}

	@Test
	public void unreadableFeedSaysNewsNotAvailableAndKeepsTheList() throws Exception {
		openNews();
		// A 503 reply with an empty body makes the feed unreadable for the Sports topic only.
		StubServer.route("www.moneycontrol.com", "/rss/sports.xml", ex -> StubServer.reply(ex, 503, ""));
		try {
			((Spinner) news.findViewById(R.id.spinnernewsoptionsid)).setSelection(11); // Sports
			waitFor(() -> "NEWS not available..".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StubServer.route("www.moneycontrol.com", "/rss/sports.xml", NewsServer::feed);
		}
		// After the failed load the old rows are still shown, but tapping one opens no story.
		assertEquals("Retail inflation eases to 4.8 per cent in April", row(list, 0, R.id.item_name));
		shadowOf(list).performItemClick(0);
		assertEquals(null, shadowOf(news).getNextStartedActivity());
	}

	@Test
	public void videosListNameAndTimeAndTapOpensTheVideo() throws Exception {
		VideoActivity v = Robolectric.buildActivity(VideoActivity.class).setup().get();
		ListView videos = (ListView) v.findViewById(R.id.videolist);
		// Each row shows the video's title in text1 and its duration in text2.
		waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 6);
		assertEquals("Add scrips to a watchlist", row(videos, 0, android.R.id.text1));
		assertEquals("2:45", row(videos, 0, android.R.id.text2));
		assertEquals("1:50", row(videos, 4, android.R.id.text2));
		shadowOf(videos).performItemClick(4);
		Intent i = shadowOf(v).getNextStartedActivity();
		// A tap hands the video's address to the system as an ACTION_VIEW intent instead of
		// playing it in the app.
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://stockapp.example/videos/alerts.mp4", i.getDataString());
	}

	@Test
	public void unreadableVideoListGivesAnEmptyList() throws Exception {
		StubServer.route("stockapp.example", "/investar_video.xml", ex -> StubServer.reply(ex, 503, ""));
		try {
			VideoActivity v = Robolectric.buildActivity(VideoActivity.class).setup().get();
			ListView videos = (ListView) v.findViewById(R.id.videolist);
			waitFor(() -> videos.getAdapter() != null);
			// When the list cannot be read the adapter is still set, but it has no rows.
			assertEquals(0, videos.getAdapter().getCount());
		} finally {
			StubServer.route("stockapp.example", "/investar_video.xml", NewsServer::videos);
		}
	}
}
