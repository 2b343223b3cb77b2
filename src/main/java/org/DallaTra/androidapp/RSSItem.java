/*
 * A plain holder of one story's four text fields, which only the feed parser fills through the
 * package-private setters; the static feed slot is shared by every screen of the process.
 */
package org.DallaTra.androidapp;

/**
 * One story of a feed. The feed on show is also held here, so the description screen reads the one
 * the list screen stored.
 */
public class RSSItem {
	private static RSSFeed feed = null;

	/**
	 * Fields start as "", so a story with a missing element gives an empty string, not null.
	 */
	private String title = "";
	private String description = "";
	private String link = "";
	private String pubDate = "";

	/**
	 * Replaces the shared feed; getFeed() returns null until the first call.
	 */
	public static void setRSSFeed(RSSFeed f) {
		feed = f;
	}

	public static RSSFeed getFeed() {
		return feed;
	}

	void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}

	void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getPubDate() {
		return pubDate;
	}
}
