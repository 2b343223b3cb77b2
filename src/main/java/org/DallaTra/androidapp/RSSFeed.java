/*
 * Holds one feed's stories in the order the parser added them, plus the index of the story the
 * user opened, which the list screen sets and the description screen reads.
 */
package org.DallaTra.androidapp;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one downloaded feed, in feed order, and the index of the story being read.
 */
public class RSSFeed {
	private List<RSSItem> itemList = new ArrayList<RSSItem>();
	private int currentNews = 0;

	int addItem(RSSItem item) {
		itemList.add(item);
		return itemList.size();
	}

	public RSSItem getItem(int location) {
		// An index outside 0 to getItemCount() - 1 throws IndexOutOfBoundsException; currentNews
		// is never checked against that range.
		return itemList.get(location);
	}

	public int getItemCount() {
		return itemList.size();
	}

	public void setCurrentNews(int no) {
		currentNews = no;
	}

	public int getCurrentNewsNo() {
		return currentNews;
	}
}
