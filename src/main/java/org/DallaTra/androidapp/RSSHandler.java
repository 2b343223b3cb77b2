/*
 * SAX callbacks turn a feed document into an RSSFeed. startElement opens a new RSSItem at each
 * item tag, characters collects text, and endElement copies that text into the matching field of
 * the open item. The item joins the feed when it closes, and getFeed() is read after parsing ends.
 */
package org.DallaTra.androidapp;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds an RSSFeed from the title, link, description and pubDate of each item of an RSS 2.0
 * feed. The channel's own elements are skipped.
 */
public class RSSHandler extends DefaultHandler {
	private RSSFeed feed = new RSSFeed();
	private RSSItem item = null;
	/**
	 * Cleared at every start tag, so at an end tag it holds only the text since the latest start
	 * tag; characters may arrive in several chunks, hence the appending.
	 */
	private StringBuilder text = new StringBuilder();

	public RSSFeed getFeed() {
		return feed;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		if (name(localName, qName).equals("item"))
			item = new RSSItem();
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Elements outside an item, such as the channel's own title, leave no trace.
		if (item == null)
			return;
		String name = name(localName, qName);
		if (name.equals("title"))
			item.setTitle(text.toString());
		else if (name.equals("link"))
			item.setLink(text.toString());
		else if (name.equals("description"))
			item.setDescription(text.toString());
		else if (name.equals("pubDate"))
			item.setPubDate(text.toString());
		else if (name.equals("item")) {
			feed.addItem(item);
			// Cleared so that channel elements after the last item are skipped again.
			item = null;
		}
	}

	// Without namespace processing the name comes only as qName.
	private String name(String localName, String qName) {
		return localName != null && localName.length() > 0 ? localName : qName;
	}
}
