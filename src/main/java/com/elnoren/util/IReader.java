package com.elnoren.util;

import android.util.Log;
import android.util.Xml;

import com.elnoren.other.util.ConstantModule;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an OPDS catalogue's Atom feed: its entries with their links, its subtitle, its next page
 * and its search link (an OpenSearch template, or an OpenSearch description that holds one). Every
 * href is made absolute against the address of the feed being read (path).
 */
public class IReader {
	private static final String TAG = IReader.class.getSimpleName();
	private static final String ATOM = "http://www.w3.org/2005/Atom";
	private static final String OPENSEARCH_DESCRIPTION = "application/opensearchdescription+xml";

	/** The address of the feed being read. */
	public static String path;

	private String searchUrl;
	private volatile Link nextpage;
	private volatile String subtitle;
	private volatile Link searchLink;
	private volatile String searchpath;
	private volatile List<Entry> entrys = new ArrayList<Entry>();

	public void setPath(String path) {
		IReader.path = path;
	}

	public String getPath() {
		return path;
	}

	public String getSearchUrl() {
		return searchUrl;
	}

	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}

	public Link getNextpage() {
		return nextpage;
	}

	public void setNextpage(Link nextpage) {
		this.nextpage = nextpage;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public List<Entry> getEntrys() {
		return entrys;
	}

	/** The feed at url, or null when it cannot be had. */
	public InputStream getInputStream(String url) {
		try {
			return open(url);
		} catch (IOException e) {
			Log.e(TAG, url, e);
			return null;
		}
	}

	private static InputStream open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		if (ConstantModule.USER_AGENT != null) {
			conn.setRequestProperty("User-Agent", ConstantModule.USER_AGENT);
		}
		return conn.getInputStream();
	}

	/**
	 * Reads the feed (and closes the stream): its entries, subtitle, next page and search link
	 * replace those of the feed read before; a feed with no next link leaves no next page. With
	 * findSearchUrl the feed's search template, when it has one, becomes the search URL.
	 */
	public void read(InputStream in, boolean findSearchUrl) {
		List<Entry> list = new ArrayList<Entry>();
		Link next = null;
		Link search = null;
		String sub = null;
		String base = path;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(in, null);
			int type;
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (type != XmlPullParser.START_TAG || parser.getDepth() != 2) {
					continue;
				}
				String name = parser.getName();
				if (name.equals("entry")) {
					list.add(readEntry(parser, base));
				} else if (name.equals("subtitle")) {
					sub = readText(parser);
				} else if (name.equals("link")) {
					Link link = readLink(parser, base);
					if ("next".equals(link.getRel())) {
						next = link;
					} else if ("search".equals(link.getRel())) {
						search = link;
					}
				}
			}
		} catch (XmlPullParserException e) {
			Log.e(TAG, "not a feed: " + base, e);
		} catch (IOException e) {
			Log.e(TAG, base, e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		entrys = list;
		nextpage = next;
		subtitle = sub;
		searchLink = search;
		searchpath = null;
		if (findSearchUrl) {
			String template = getSearchpath();
			if (template != null) {
				searchUrl = template;
			}
		}
	}

	/**
	 * The search template of the feed read last: its search link, or, when that is an OpenSearch
	 * description, the Atom template the description gives (fetched once). Null when the feed has
	 * none or the description cannot be had.
	 */
	public String getSearchpath() {
		Link link = searchLink;
		if (searchpath == null && link != null) {
			if (link.getLinktype().contains(OPENSEARCH_DESCRIPTION)) {
				searchpath = readOpenSearchDescription(link.getLinkhref());
			} else {
				searchpath = link.getLinkhref();
			}
		}
		return searchpath;
	}

	private static String readOpenSearchDescription(String url) {
		String template = null;
		try {
			InputStream in = open(url);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				parser.setInput(in, null);
				int type;
				while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
					if (type == XmlPullParser.START_TAG && parser.getName().equals("Url")) {
						String t = parser.getAttributeValue(null, "type");
						String value = resolve(url, parser.getAttributeValue(null, "template"));
						if (template == null || (t != null && t.contains("application/atom+xml"))) {
							template = value;
						}
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "no OpenSearch description at " + url, e);
		}
		return template;
	}

	private static Entry readEntry(XmlPullParser parser, String base) throws XmlPullParserException, IOException {
		Entry entry = new Entry();
		int depth = parser.getDepth();
		StringBuilder authors = new StringBuilder();
		int type;
		while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
				&& !(type == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			if (type != XmlPullParser.START_TAG || parser.getDepth() != depth + 1) {
				continue;
			}
			String name = parser.getName();
			String ns = parser.getNamespace();
			if (name.equals("link")) {
				entry.addLink(readLink(parser, base));
			} else if (name.equals("author")) {
				String author = readAuthor(parser);
				if (author != null) {
					authors.append(authors.length() > 0 ? "," : "").append(author);
				}
			} else if (name.equals("publisher")) {
				entry.setPublisher(readText(parser));
			} else if (name.equals("issued")) {
				entry.setIssued(readText(parser));
			} else if (!ATOM.equals(ns)) {
				continue;
			} else if (name.equals("title")) {
				entry.setTitle(readText(parser));
			} else if (name.equals("id")) {
				entry.setId(readText(parser));
			} else if (name.equals("updated")) {
				entry.setUpdated(readText(parser));
			} else if (name.equals("summary")) {
				entry.setSummary(readText(parser));
			} else if (name.equals("content")) {
				entry.setContent(readText(parser));
			}
		}
		if (authors.length() > 0) {
			entry.setAutorname(authors.toString());
		}
		return entry;
	}

	private static String readAuthor(XmlPullParser parser) throws XmlPullParserException, IOException {
		String author = null;
		int depth = parser.getDepth();
		int type;
		while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
				&& !(type == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			if (type == XmlPullParser.START_TAG && parser.getName().equals("name")) {
				author = readText(parser);
			}
		}
		return author;
	}

	private static Link readLink(XmlPullParser parser, String base) {
		return new Link(resolve(base, parser.getAttributeValue(null, "href")),
				parser.getAttributeValue(null, "type"), parser.getAttributeValue(null, "rel"));
	}

	/** The text of the element, that of its child elements (xhtml content) included. */
	private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
		StringBuilder text = new StringBuilder();
		int depth = parser.getDepth();
		int type;
		while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
				&& !(type == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			if (type == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		return text.toString().trim();
	}

	/** href made absolute against base; a template's {searchTerms} is kept as it is. */
	private static String resolve(String base, String href) {
		if (href == null || base == null) {
			return href;
		}
		try {
			return new URL(new URL(base), href).toString();
		} catch (IOException e) {
			return href;
		}
	}
}
