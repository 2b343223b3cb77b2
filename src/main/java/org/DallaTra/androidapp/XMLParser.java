/*
 * Three steps for reading a remote XML list: getXmlFromUrl downloads the text, getDomElement
 * parses it, and getValue pulls a child's text from each element. Failures are logged and turned
 * into empty results, so the caller finds nothing to show.
 */
package org.DallaTra.androidapp;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Fetches an XML file and reads it as a DOM.
 */
public class XMLParser {

	/** The body of the page at url, or "" when it cannot be read. */
	public String getXmlFromUrl(String url) {
		StringBuilder xml = new StringBuilder();
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			String line;
			// readLine drops line ends, so a '\n' is put back after each line, the last one
			// included.
			while ((line = in.readLine()) != null)
				xml.append(line).append('\n');
			in.close();
			con.disconnect();
		} catch (Exception e) {
			// Concatenating with "" turns a null message into text before it is logged.
			Log.e("XMLParser", "" + e.getMessage());
			return "";
		}
		return xml.toString();
	}

	/** The parsed document; an empty one when xml is not well formed, so the caller finds no items. */
	public Document getDomElement(String xml) {
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			try {
				return db.parse(new InputSource(new StringReader(xml)));
			} catch (Exception e) {
				Log.e("XMLParser", "" + e.getMessage());
				// Only a parse failure gets here; a builder that cannot be created falls through
				// to the outer catch and null.
				return db.newDocument();
			}
		} catch (Exception e) {
			Log.e("XMLParser", "" + e.getMessage());
			return null;
		}
	}

	/** The text of the first str element under item, "" when there is none. */
	public String getValue(Element item, String str) {
		NodeList n = item.getElementsByTagName(str);
		if (n.getLength() == 0)
			return "";
		// getElementsByTagName searches all descendants in document order, so a deeper element of
		// the same name can match; getTextContent joins the text of its whole subtree.
		return n.item(0).getTextContent();
	}
}
