/*
 * Builds one Book from SAX callbacks. characters collects the text that has arrived since the last
 * element started or ended, and endElement gives that trimmed text to the field whose name matches
 * the element. Hand the handler to a SAX parser, and read getBookMetaData once parsing has
 * finished.
 */
package com.elnoren.util;

import com.elnoren.other.document.Book;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a book's metadata XML: the text of the elements named like the book's fields (title,
 * author, subject, publisher, publishdate, pagenum, ssid; any case, any depth).
 */
public class metaDataHandler extends DefaultHandler {

	private final Book book = new Book();
	private final StringBuilder text = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Clearing here means a parent's text before a child element never joins the child's
		// value.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Without namespace processing the SAX localName can be empty, so qName is used instead;
		// lowercasing lets "Title" and "TITLE" both match title.
		String name = (localName == null || localName.length() == 0 ? qName : localName).toLowerCase();
		String value = text.toString().trim();
		text.setLength(0);
		if (name.equals("title")) {
			book.setTitle(value);
		} else if (name.equals("author")) {
			book.setAuthor(value);
		} else if (name.equals("subject")) {
			book.setSubject(value);
		} else if (name.equals("publisher")) {
			book.setPublisher(value);
		} else if (name.equals("publishdate")) {
			book.setPublishdate(value);
		} else if (name.equals("pagenum") && value.matches("\\d+")) {
			book.setPageNum(Integer.parseInt(value));
		} else if (name.equals("ssid") && value.matches("\\d+")) {
			book.set_id(Integer.parseInt(value));
		}
	}

	public Book getBookMetaData() {
		return book;
	}
}
