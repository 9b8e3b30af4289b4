// Stand-in for the app's servers: one JDK HttpServer on 127.0.0.1 ports 80, 10080 and 8181 that answers by Host header and path (stubs/hosts points the app's host names here).
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
	static final String WAP = "mc.m.library.example";
	static final Map<String, HttpHandler> ROUTES = new ConcurrentHashMap<>();
	/** User name -> device id (fackId) of that user's last account sign-in. */
	public static final Map<String, String> LAST_DEVICE = new ConcurrentHashMap<>();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static boolean started;

	static {
		route(WAP, "/apis/user/userLogin.jspx", StubServer::publicLogin);
		route("m.library.example", "/6379", StubServer::loginGateway);
		route(WAP, "/apis/galrero/userLoginNew.jspx", StubServer::accountLogin);
		route("book.m.library.example", "/views/specific/mobilejson/searchLawyRecommendBook.jsp", ex -> json(ex, "{\"date\":" + data("books.json") + "}"));
		route("jour.m.library.example", "/magguide", ex -> json(ex, "{\"count\":" + count(data("journals.json")) + ",\"mag\":" + data("journals.json") + "}"));
		route("newspaper.m.library.example", "/views/specific/mobilejson/searchLawyHotNp.jsp", ex -> json(ex, data("newspapers.json")));
		route("vrefer.m.library.example", "/legisindex", ex -> newest(ex, "laws.jsonl"));
		route("vrefer.m.library.example", "/lawsuitindex", ex -> newest(ex, "cases.jsonl"));
		route("m.library.example", "/books/contract-law.epub", ex -> file(ex, "contract-law.epub", "application/epub+zip"));
		route("m.library.example", "/books/civil-procedure.pdf", ex -> file(ex, "civil-procedure.pdf", "application/pdf"));
	}

	public static void route(String host, String path, HttpHandler handler) {
		ROUTES.put(host + path, handler);
	}

	public static synchronized void start() {
		if (started) return;
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		// HttpServer's dispatcher thread inherits daemon status from the thread that starts it.
		Thread starter = new Thread(() -> {
			for (int port : new int[] {80, 10080, 8181}) {
				try {
					HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
					server.createContext("/", StubServer::dispatch);
					server.setExecutor(pool);
					server.start();
				} catch (IOException e) {
					throw new UncheckedIOException("stub server cannot bind port " + port, e);
				}
			}
		});
		starter.setDaemon(true);
		Throwable[] failure = new Throwable[1];
		starter.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (failure[0] != null) throw new IllegalStateException(failure[0]);
		started = true;
	}

	static void dispatch(HttpExchange ex) throws IOException {
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase().replaceFirst(":\\d+$", "");
			HttpHandler handler = ROUTES.get(host + ex.getRequestURI().getPath());
			if (handler == null) reply(ex, 404, "text/plain", "no stub for " + host + ex.getRequestURI().getPath());
			else handler.handle(ex);
		} catch (Exception e) {
			if (ex.getResponseCode() < 0) reply(ex, 500, "text/plain", e.toString());
		} finally {
			ex.close();
		}
	}

	/** The query string's parameters, each URL-decoded once as UTF-8. */
	public static Map<String, String> query(HttpExchange ex) {
		Map<String, String> params = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw == null) return params;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	public static void reply(HttpExchange ex, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void json(HttpExchange ex, String body) throws IOException {
		reply(ex, 200, "application/json", body);
	}

	/** A file under stubs/data/; the stubs folder is the system property stubs.dir, else ./stubs. */
	public static String data(String name) throws IOException {
		return Files.readString(Paths.get(System.getProperty("stubs.dir", "stubs"), "data", name), StandardCharsets.UTF_8);
	}

	/** The value as a JSON string literal, quotes included. */
	public static String str(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('"').toString();
	}

	/** The users.txt row (name, password, email, phone) matching name and password, or null. */
	static String[] user(String name, String password) throws IOException {
		for (String line : data("users.txt").split("\r?\n")) {
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] row = line.split("\t", -1);
			if (row.length >= 4 && row[0].equals(name) && row[1].equals(password)) return row;
		}
		return null;
	}

	static void loginReply(HttpExchange ex, String[] user) throws IOException {
		if (user == null) {
			json(ex, "{\"result\":0,\"errorMsg\":" + str("用户名或密码错误") + "}");
			return;
		}
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + String.format("%032x", new BigInteger(128, RANDOM)) + "; Path=/");
		String phone = user[3].matches("\\d+") ? user[3] : "0";
		json(ex, "{\"result\":1,\"other\":0,\"msg\":{\"email\":" + str(user[2]) + ",\"phone\":" + phone + "}}");
	}

	/** PUBLIC_LOGIN_URL: ?areaid=..&schoolid=..&userType=0&username=..&password=.. */
	static void publicLogin(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		loginReply(ex, user(q.get("username"), q.get("password")));
	}

	/** LOGIN_URL: /6379?backurl=<encoded userLoginNew.jspx URL> redirects to the decoded backurl. */
	static void loginGateway(HttpExchange ex) throws IOException {
		String back = query(ex).get("backurl");
		if (back == null || back.isEmpty()) {
			reply(ex, 400, "text/plain", "missing backurl");
			return;
		}
		ex.getResponseHeaders().set("Location", back);
		ex.sendResponseHeaders(302, -1);
	}

	/** LOGIN_PARAM: ?userName=..&passWord=..&fackId=.. (reached through the gateway's redirect). */
	static void accountLogin(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		String[] user = user(q.get("userName"), q.get("passWord"));
		if (user != null && q.get("fackId") != null) LAST_DEVICE.put(user[0], q.get("fackId"));
		loginReply(ex, user);
	}

	/** The number of objects in a JSON array of flat objects. */
	static int count(String array) {
		return array.split("\\{").length - 1;
	}

	/** LAW_HOST / CASE_HOST: the newest (by pubdate) jpagesize rows of a file of one JSON object a line. */
	static void newest(HttpExchange ex, String file) throws IOException {
		java.util.List<String> rows = new java.util.ArrayList<>();
		for (String line : data(file).split("\r?\n")) if (!line.isBlank()) rows.add(line.trim());
		rows.sort(java.util.Comparator.comparing((String r) -> r.replaceFirst(".*\"pubdate\":\"([^\"]*)\".*", "$1")).reversed());
		int size = Integer.parseInt(query(ex).getOrDefault("jpagesize", "10"));
		json(ex, "{\"hitcount\":" + rows.size() + ",\"results\":[" + String.join(",", rows.subList(0, Math.min(size, rows.size()))) + "]}");
	}

	/** Bytes after which each book file's answer is cut off, as by a dropped connection; -1 for none. */
	public static volatile int dropAfter = -1;

	/** A book file of stubs/data/ with its length; "Range: bytes=N-" gets the rest from byte N (206). */
	static void file(HttpExchange ex, String name, String type) throws IOException {
		byte[] bytes = Files.readAllBytes(Paths.get(System.getProperty("stubs.dir", "stubs"), "data", name));
		String range = ex.getRequestHeaders().getFirst("Range");
		boolean partial = range != null && range.matches("bytes=\\d+-");
		int from = partial ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
		if (from >= bytes.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
			ex.sendResponseHeaders(416, -1);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		if (partial) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
		ex.sendResponseHeaders(partial ? 206 : 200, bytes.length - from);
		int cut = dropAfter;
		OutputStream out = ex.getResponseBody();
		out.write(bytes, from, cut < 0 ? bytes.length - from : Math.min(cut, bytes.length - from));
		out.flush();
	}
}
