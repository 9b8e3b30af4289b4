package com.elnoren.util;

import android.content.Context;

import com.elnoren.other.document.Book;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads an EPUB's details: META-INF/container.xml names the package (OPF) file, whose metadata
 * gives title, author, subject, publisher and date, and whose manifest names the cover image.
 */
public class EpubParser {

	private static final String DC = "http://purl.org/dc/elements/1.1/";
	private static final String OPF = "http://www.idpf.org/2007/opf";
	private static final String CONTAINER = "urn:oasis:names:tc:opendocument:xmlns:container";

	public EpubParser(Context context) {
	}

	/**
	 * A new object of the book class named in JNI form ("com/elnoren/other/document/Book") with
	 * what the file holds; what cannot be read stays empty (coverData null without a cover).
	 */
	public Book getBookInfo(String path, String bookClass) {
		Book book;
		try {
			book = (Book) Class.forName(bookClass.replace('/', '.')).newInstance();
		} catch (Exception e) {
			book = new Book();
		}
		ZipFile zip = null;
		try {
			zip = new ZipFile(path);
			Element rootfile = (Element) parse(zip, "META-INF/container.xml").getElementsByTagNameNS(CONTAINER, "rootfile").item(0);
			String opfPath = rootfile.getAttribute("full-path");
			Document opf = parse(zip, opfPath);
			book.title = dc(opf, "title");
			book.author = dc(opf, "creator");
			book.subject = dc(opf, "subject");
			book.publisher = dc(opf, "publisher");
			book.publishdate = dc(opf, "date");
			String href = coverHref(opf);
			if (href != null) {
				String folder = opfPath.substring(0, opfPath.lastIndexOf('/') + 1);
				ZipEntry cover = zip.getEntry(folder + URLDecoder.decode(href, "UTF-8"));
				if (cover != null) {
					book.coverData = read(zip.getInputStream(cover));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return book;
	}

	private Document parse(ZipFile zip, String name) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		InputStream in = zip.getInputStream(zip.getEntry(name));
		try {
			return factory.newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
	}

	/** The text of the first Dublin Core element of that name, or null. */
	private String dc(Document opf, String name) {
		NodeList list = opf.getElementsByTagNameNS(DC, name);
		return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
	}

	/**
	 * The cover's href: the manifest item marked "cover-image" (EPUB 3), or the one that
	 * &lt;meta name="cover" content="id"/&gt; names (EPUB 2).
	 */
	private String coverHref(Document opf) {
		NodeList items = opf.getElementsByTagNameNS(OPF, "item");
		String coverId = null;
		NodeList metas = opf.getElementsByTagNameNS(OPF, "meta");
		for (int i = 0; i < metas.getLength(); i++) {
			Element meta = (Element) metas.item(i);
			if ("cover".equals(meta.getAttribute("name"))) {
				coverId = meta.getAttribute("content");
			}
		}
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			if (item.getAttribute("properties").contains("cover-image") || item.getAttribute("id").equals(coverId)) {
				return item.getAttribute("href");
			}
		}
		return null;
	}

	private byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
