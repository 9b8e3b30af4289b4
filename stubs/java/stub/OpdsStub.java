// Stand-in for the OPDS catalogues (书库, 爱看书苑, 书仓): Atom feeds built from stubs/data/opds/, with pages, search, Basic authentication, covers and book files.
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class OpdsStub {
	/** Entries a feed page holds; a longer section or search goes on in its next link. */
	public static final int PAGE = 5;

	static List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : StubServer.data("opds/" + file).split("\r?\n")) {
			if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\t", -1));
		}
		return rows;
	}

	/** The catalogues.tsv row of the host: host, script, search, title, subtitle. */
	static String[] catalogue(String host) throws IOException {
		for (String[] row : rows("catalogues.tsv")) if (row[0].equals(host)) return row;
		return null;
	}

	static String host(HttpExchange ex) {
		return String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase().replaceFirst(":\\d+$", "");
	}

	/** Every request to a catalogue's script (or its search path): a section, a search, a cover or a book. */
	public static void handle(HttpExchange ex) throws IOException {
		String[] cat = catalogue(host(ex));
		Map<String, String> q = StubServer.query(ex);
		if (q.containsKey("cover")) {
			cover(ex, q.get("cover"));
			return;
		}
		if (q.containsKey("book")) {
			book(ex, cat, q.get("book"));
			return;
		}
		int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
		List<String[]> found = new ArrayList<>();
		String section = q.getOrDefault("sec", "root");
		String self;
		if (q.containsKey("query")) {
			String kw = q.get("query").toLowerCase();
			for (String[] e : rows("entries.tsv")) {
				if (e[1].equals(cat[0]) && e[3].equals("book") && !isProtected(cat[0], e[2])
						&& (e[4].toLowerCase().contains(kw) || e[6].toLowerCase().contains(kw))) found.add(e);
			}
			self = cat[1] + "?query=" + URLEncoder.encode(q.get("query"), StandardCharsets.UTF_8);
		} else {
			if (!authorized(ex, cat[0], section)) return;
			for (String[] e : rows("entries.tsv")) if (e[1].equals(cat[0]) && e[2].equals(section)) found.add(e);
			self = cat[1] + "?sec=" + section;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
				.append("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:dc=\"http://purl.org/dc/terms/\">\n")
				.append("<id>urn:").append(cat[0]).append(':').append(self).append("</id>\n")
				.append("<title>").append(esc(cat[3])).append("</title>\n")
				.append("<updated>2024-01-01T00:00:00Z</updated>\n");
		if (section.equals("root") && !q.containsKey("query")) xml.append("<subtitle>").append(esc(cat[4])).append("</subtitle>\n");
		xml.append(link("self", "application/atom+xml;profile=opds-catalog", self + "&page=" + page));
		if (cat[2].equals("template")) xml.append(link("search", "application/atom+xml", cat[1] + (cat[1].equals("/s") ? "/search.php" : "") + "?query={searchTerms}"));
		else xml.append(link("search", "application/opensearchdescription+xml", "/opensearch.xml"));
		if (found.size() > page * PAGE) xml.append(link("next", "application/atom+xml;profile=opds-catalog", self + "&page=" + (page + 1)));
		for (String[] e : found.subList(Math.min(found.size(), (page - 1) * PAGE), Math.min(found.size(), page * PAGE))) {
			xml.append(entry(cat, e));
		}
		StubServer.reply(ex, 200, "application/atom+xml;profile=opds-catalog", xml.append("</feed>\n").toString());
	}

	static String entry(String[] cat, String[] e) {
		StringBuilder x = new StringBuilder("<entry>\n<title>").append(esc(e[4])).append("</title>\n")
				.append("<id>urn:").append(cat[0]).append(':').append(e[0]).append("</id>\n<updated>2024-01-01T00:00:00Z</updated>\n");
		String feed = "application/atom+xml;profile=opds-catalog";
		switch (e[3]) {
		case "nav":
		case "login":
			x.append(link("subsection", feed + ";kind=navigation", cat[1] + "?sec=" + e[5]));
			break;
		case "logout":
			x.append(link("start", feed + ";kind=navigation", cat[1]));
			break;
		case "register":
			x.append(link("alternate", "text/html", e[5]));
			break;
		default:
			x.append("<author><name>").append(esc(e[6])).append("</name></author>\n")
					.append("<dc:publisher>").append(esc(e[7])).append("</dc:publisher>\n")
					.append("<dc:issued>").append(esc(e[8])).append("</dc:issued>\n")
					.append(link("http://opds-spec.org/image", "image/png", cat[1] + "?cover=" + e[0]))
					.append(link("http://opds-spec.org/acquisition", e[5].endsWith(".pdf") ? "application/pdf" : "application/epub+zip", cat[1] + "?book=" + e[0]));
		}
		if (e.length > 9 && !e[9].isEmpty()) x.append("<content type=\"html\">").append(esc(e[9])).append("</content>\n");
		return x.append("</entry>\n").toString();
	}

	static String link(String rel, String type, String href) {
		return "<link rel=\"" + rel + "\" type=\"" + type + "\" href=\"" + esc(href) + "\"/>\n";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static boolean isProtected(String host, String section) throws IOException {
		for (String[] p : rows("protected.tsv")) if (p[0].equals(host) && p[1].equals(section)) return true;
		return false;
	}

	/** True when the section is open or the request carries its name and password; else answers 401. */
	static boolean authorized(HttpExchange ex, String host, String section) throws IOException {
		for (String[] p : rows("protected.tsv")) {
			if (!p[0].equals(host) || !p[1].equals(section)) continue;
			String expected = "Basic " + Base64.getEncoder().encodeToString((p[2] + ":" + p[3]).getBytes(StandardCharsets.UTF_8));
			if (expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) return true;
			ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + host + "\"");
			StubServer.reply(ex, 401, "text/plain", "login required");
			return false;
		}
		return true;
	}

	/** The book's file (behind its section's authentication), or 404 when stubs/data lacks it. */
	static void book(HttpExchange ex, String[] cat, String id) throws IOException {
		for (String[] e : rows("entries.tsv")) {
			if (e[0].equals(id) && e[1].equals(cat[0]) && e[3].equals("book")) {
				if (!authorized(ex, cat[0], e[2])) return;
				if (!Files.exists(Paths.get(System.getProperty("stubs.dir", "stubs"), "data", e[5]))) break;
				StubServer.file(ex, e[5], e[5].endsWith(".pdf") ? "application/pdf" : "application/epub+zip");
				return;
			}
		}
		StubServer.reply(ex, 404, "text/plain", "no book " + id);
	}

	/** A placeholder cover: a PNG of one colour, its own for each book. */
	static void cover(HttpExchange ex, String id) throws IOException {
		BufferedImage img = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((Integer.parseInt(id) * 0.13f) % 1f, 0.5f, 0.85f);
		for (int y = 0; y < 80; y++) for (int x = 0; x < 60; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, png.size());
		try (OutputStream out = ex.getResponseBody()) {
			png.writeTo(out);
		}
	}

	/** The OpenSearch description of a catalogue whose search is given that way. */
	public static void openSearch(HttpExchange ex) throws IOException {
		String[] cat = catalogue(host(ex));
		StubServer.reply(ex, 200, "application/opensearchdescription+xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<OpenSearchDescription xmlns=\"http://a9.com/-/spec/opensearch/1.1/\">\n<ShortName>" + esc(cat[3]) + "</ShortName>\n"
				+ "<Url type=\"application/atom+xml;profile=opds-catalog\" template=\"" + cat[1] + "?query={searchTerms}\"/>\n"
				+ "</OpenSearchDescription>\n");
	}
}
