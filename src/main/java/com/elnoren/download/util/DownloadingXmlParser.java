/*
 * Keeps a list of book downloads in an XML file under the app's home folder, held in memory as a
 * DOM. getInstance creates the single instance, sets the file path and loads the DOM; loading
 * first writes a file holding only an empty Downloading root when the file is missing or empty.
 * The add, complete and remove methods edit Book elements in that DOM and then call save, which
 * rewrites the whole file in GB2312. Books are matched by their ssid attribute written as a
 * decimal string, and the state attribute holds 1 while downloading and 2 once finished.
 */
package com.elnoren.download.util;

import android.util.Xml;

import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class DownloadingXmlParser {
	public final String TAG = "DownloadingXmlParser";
	public static final String FILENAME = "downloading.xml";

	private  DocumentBuilderFactory mDocBuilderFactory;
	private  DocumentBuilder mDocBuilder;
	private  Document mDom;

	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static DownloadingXmlParser mDownloadingXmlParser = null;
	public static final String DOWNLOADING = "Downloading";
	public static final String BOOK = "Book";
	public static final String SSID = "ssid";
	public static final String TYPE = "type";
	public static final String NAME = "name";
	public static final String URL = "url";
	public static final String URLCERT = "urlcert";
	public static final String COVER = "cover";
	public static final String STATE = "state";
	/**
	 * Path of the XML file, set by getInstance and by loadDom; save does nothing while it is null.
	 */
	private String mFilePath;

	public String getmFilePath() {
		return mFilePath;
	}

	public void setmFilePath(String mFilePath) {
		this.mFilePath = mFilePath;
	}

	private DownloadingXmlParser() {
		mDocBuilderFactory = DocumentBuilderFactory.newInstance();
		try {
			mDocBuilder = mDocBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized so that concurrent first calls build and load only one instance; the path is
	 * the home folder's absolute path plus a separator and downloading.xml.
	 */
	public static synchronized DownloadingXmlParser getInstance() {
		if (mDownloadingXmlParser == null) {
			mDownloadingXmlParser = new DownloadingXmlParser();
			mDownloadingXmlParser.setmFilePath(ConstantModule.homeFolder
					.getAbsolutePath()
					+ File.separator + FILENAME);
			mDownloadingXmlParser.loadDom(mDownloadingXmlParser.getmFilePath());
		}
		return mDownloadingXmlParser;
	}

	/**
	 * A null or empty path returns at once and leaves the current DOM and path untouched. A parse
	 * failure is not thrown but replaced by an in-memory document with a Downloading root.
	 */
	public void loadDom(String path) {
		if (path == null || "".equals(path))
			return;
		mFilePath = path;
		OutputStreamWriter ow = null;
		OutputStream os = null;
		FileInputStream fis = null;
		try {
			File file = new File(path);
			// Missing or empty file: write an empty root document first
			if (!file.exists() || file.length() == 0) {
				File folder = file.getParentFile();
				if(!folder.exists()){
					folder.mkdirs();
				}
				file.createNewFile();
				os = new FileOutputStream(file);
				ow = new OutputStreamWriter(os, "gb2312");
				String str = doCreate();
				// When doCreate fails, this returns before parsing, so mDom keeps its previous
				// value, which is null on the first load; the finally block still closes the
				// streams.
				if (str == null) {
					return;
				}
				ow.write(str);
				os.flush();
				ow.flush();
			}
			// Parsing runs for both a new and an existing file, so a freshly created file is read
			// back like any other.
			fis = new FileInputStream(file);
			mDom = mDocBuilder.parse(fis);
		} catch (Exception e) {
			e.printStackTrace();
			// An unreadable file starts an empty document, which the next save() writes over it.
			mDom = mDocBuilder.newDocument();
			Element root = mDom.createElement(DOWNLOADING);
			root.setAttribute("Version", "1.0");
			mDom.appendChild(root);
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (os != null)
					os.close();
				if (ow != null)
					ow.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Scans every Book element in document order and builds a Book from the first whose ssid
	 * equals the number as text, so 42 matches ssid="42". The state is not checked, so finished
	 * books are returned too. A missing or non-numeric type attribute makes parseInt throw
	 * NumberFormatException. Returns null when there is no DOM, no Book element or no match.
	 */
	public Book getDownloadingBook(int selectSsid) {
		if (mDom == null) return null;
		Book book = null;
		String strSsid = String.valueOf(selectSsid);
		NodeList nodes = mDom.getElementsByTagName(BOOK);
		if (nodes == null||nodes.getLength() == 0)
			return book;
		int size = nodes.getLength();
		for (int i = 0; i < size; i++) {
			Element element = (Element) nodes.item(i);
			String ssid = element.getAttribute(SSID);
			if (ssid.equals(strSsid)) {
				book = new Book();
				book.ssid = selectSsid;
				book.title = element.getAttribute(NAME);
				book.bookProtocol = element.getAttribute(URL);
				book.certUrl = element.getAttribute(URLCERT);
				book.cover = element.getAttribute(COVER);
				book.bookType = Integer.parseInt(element.getAttribute(TYPE));
				break;
			}
		}
		return book;
	}
	
	/**
	 * Appends a new entry in state 1 under the root and saves at once. Existing entries are not
	 * checked, so adding the same ssid twice gives two elements and lookups see only the first.
	 * The DOM must already hold a Downloading root.
	 */
	public void addDownloadingBook(Book book) {
		Element root = getRootElement();
		Element  mBookElement = mDom.createElement(BOOK);
		mBookElement.setAttribute(SSID, String.valueOf(book.ssid));
		mBookElement.setAttribute(NAME, book.title);
		mBookElement.setAttribute(URL,book.bookProtocol);
		mBookElement.setAttribute(URLCERT, book.certUrl);
		mBookElement.setAttribute(COVER, book.cover);
		mBookElement.setAttribute(TYPE, String.valueOf(book.bookType));
		// state 1: downloading
		mBookElement.setAttribute(STATE, String.valueOf(1));
		root.appendChild(mBookElement);
		save();
	}
	
	/**
	 * Unlike the Book overload, this writes no urlcert attribute, so getDownloadingBook later
	 * reads certUrl as an empty string, and type is stored exactly as passed.
	 */
	public void addDownloadingBook(int ssid, String title, String url, String cover, String type) {
		Element root = getRootElement();
		Element  mBookElement = mDom.createElement(BOOK);
		mBookElement.setAttribute(SSID, String.valueOf(ssid));
		mBookElement.setAttribute(NAME, title);
		mBookElement.setAttribute(URL,url);
		mBookElement.setAttribute(COVER, cover);
		mBookElement.setAttribute(TYPE, type);
		mBookElement.setAttribute(STATE, String.valueOf(1));
		root.appendChild(mBookElement);
		save();
	}
	
	/**
	 * Marks only the first entry with the matching ssid as finished, and saves only when one is
	 * found.
	 */
	public void completeDownloadBook(int selectSsid) {
		if (mDom == null) return;
		String strSsid = String.valueOf(selectSsid);
		NodeList nodes = mDom.getElementsByTagName(BOOK);
		if (nodes == null||nodes.getLength() == 0)
			return;
		int size = nodes.getLength();
		for (int i = 0; i < size; i++) {
			Element element = (Element) nodes.item(i);
			String ssid = element.getAttribute(SSID);
			if (ssid.equals(strSsid)) {
				// state 2: finished
				element.setAttribute(STATE, String.valueOf(2));
				save();
				break;
			}
		}
	}
	
	/**
	 * Removes only entries whose state is 2; entries without a state attribute stay. A non-numeric
	 * state makes parseInt throw. Saves even when nothing was removed.
	 */
	public void removeAllDownloadBooks() {
		if (mDom == null) return;
		NodeList nodes = mDom.getElementsByTagName(BOOK);
		if (nodes == null||nodes.getLength() == 0)
			return ;
		int size = nodes.getLength();
		// Backwards, since the live node list shrinks with each removal.
		for (int i = size - 1; i >= 0; i--) {
			Element e = (Element) nodes.item(i);
			if(e.hasAttribute(STATE)){
				int state = Integer.parseInt(e.getAttribute(STATE));
				if(state == 2)
					e.getParentNode().removeChild(e);
			}
		}
		save();
	}
	
	/**
	 * Removes only the first entry with a matching ssid and saves only then; any duplicates stay
	 * in the file.
	 */
	public void removeDownloadingBook(int selectSsid) {
		if (mDom == null) return;
		String strSsid = String.valueOf(selectSsid);
		NodeList nodes = mDom.getElementsByTagName(BOOK);
		if (nodes == null||nodes.getLength() == 0)
			return;
		int size = nodes.getLength();
		for (int i = 0; i < size; i++) {
			Element e = (Element) nodes.item(i);
			String ssid = e.getAttribute(SSID);
			if (ssid.equals(strSsid)) {
				e.getParentNode().removeChild(e);
				save();
				break;
			}
		}
	}
	
	/**
	 * Returns the first Downloading element anywhere in the DOM, or null if there is none; mDom
	 * must already be loaded.
	 */
	public Element getRootElement() {
		NodeList temp = mDom.getElementsByTagName(DOWNLOADING);
		if (temp == null || temp.getLength() == 0) {
			return null;
		}
		return (Element) temp.item(0);
	}

	/**
	 * Builds the text of a document with an XML declaration naming gb2312 with standalone set, and
	 * one empty Downloading element carrying Version 1.0. Returns null if serializing fails.
	 */
	private String doCreate() {
		XmlSerializer serializer = null;
		StringWriter writer = null;
		try {
			serializer = Xml.newSerializer();
			writer = new StringWriter();
			serializer.setOutput(writer);
			serializer.startDocument("gb2312", true);
			serializer.startTag("", DOWNLOADING);
			serializer.attribute("", "Version", "1.0");
			serializer.endTag("", DOWNLOADING);
			serializer.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				serializer.flush();
				writer.flush();
				if (writer != null)
					writer.close();
			} catch (IOException e1) {
				e.printStackTrace();
			}
			return null;
		}
		return writer.toString();
	}

	/**
	 * Synchronized so that two saves do not write the file at the same time. The stream truncates
	 * the file and the whole DOM is written again on each call. Errors are printed, not thrown, so
	 * callers cannot tell whether the write succeeded.
	 */
	public synchronized void save() {
		if (mDom == null || mFilePath == null) {
			return;
		}
		FileOutputStream fos = null;
		Transformer transFormer = null;
		try {
			TransformerFactory transFactory = TransformerFactory.newInstance();
			transFormer = transFactory.newTransformer();
			DOMSource domSource = new DOMSource(mDom);
			File file = new File(mFilePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			StreamResult xmlResult = new StreamResult(fos);
			// GB2312 here matches the encoding loadDom uses when it first creates the file.
			transFormer.setOutputProperty(
					javax.xml.transform.OutputKeys.ENCODING, "GB2312");
			transFormer.transform(domSource, xmlResult);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			transFormer.reset();
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
			}
		}
	}

}
