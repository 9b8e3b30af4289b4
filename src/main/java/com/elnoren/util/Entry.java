package com.elnoren.util;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of an OPDS feed: a navigation entry (its link is another feed) or a book (its link is
 * the book's file, with a cover link).
 */
public class Entry {
	private static final String ACQUISITION = "http://opds-spec.org/acquisition";
	private static final String[] COVER_RELS = { "http://opds-spec.org/image", "http://opds-spec.org/cover",
			"x-stanza-cover-image", "http://opds-spec.org/image/thumbnail", "http://opds-spec.org/thumbnail",
			"x-stanza-cover-image-thumbnail" };

	private String id;
	private String title;
	private String updated;
	private String summary;
	private String content;
	private String autorname;
	private String publisher;
	private String issued;
	private final List<Link> links = new ArrayList<Link>();

	/**
	 * The link the entry leads to: its acquisition link (the book's file), else its first feed
	 * link, else its first link that is no picture; null when it has none.
	 */
	public Link getLink() {
		for (Link link : links) {
			if (link.getRel() != null && link.getRel().startsWith(ACQUISITION)) {
				return link;
			}
		}
		for (Link link : links) {
			if (link.getLinktype().contains("application/atom+xml")) {
				return link;
			}
		}
		for (Link link : links) {
			if (!isCover(link) && !"search".equals(link.getRel())) {
				return link;
			}
		}
		return null;
	}

	/** The cover picture's link (a thumbnail only when there is no full picture), or null. */
	public Link getBookcover() {
		for (String rel : COVER_RELS) {
			for (Link link : links) {
				if (rel.equals(link.getRel())) {
					return link;
				}
			}
		}
		return null;
	}

	private static boolean isCover(Link link) {
		for (String rel : COVER_RELS) {
			if (rel.equals(link.getRel())) {
				return true;
			}
		}
		return false;
	}

	public List<Link> getLinks() {
		return links;
	}

	public void addLink(Link link) {
		links.add(link);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	/** The entry's content, else its summary. */
	public String getContent() {
		return content != null ? content : summary;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAutorname() {
		return autorname;
	}

	public void setAutorname(String autorname) {
		this.autorname = autorname;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getIssued() {
		return issued;
	}

	public void setIssued(String issued) {
		this.issued = issued;
	}
}
