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
	static final String NP = "newspaper.m.library.example";
	static final Map<String, HttpHandler> ROUTES = new ConcurrentHashMap<>();
	/** User name -> device id (fackId) of that user's last account sign-in. */
	public static final Map<String, String> LAST_DEVICE = new ConcurrentHashMap<>();
	/** Session cookie (JSESSIONID) -> user name, for every sign-in the stub answered. */
	static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
	/** Document deliveries asked for by sendMail, oldest first: channel, dxid, usermail, title, username. */
	public static final java.util.List<String[]> DELIVERIES = new java.util.concurrent.CopyOnWriteArrayList<>();
	static final String EMAIL = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
	/** User name -> {email, phone} given when that user completed or changed the profile (LOGIN_COMPLETE_URL, LOGIN_PERFECT, PERSONAL_INFO_MODIFY_URL). */
	public static final Map<String, String[]> PROFILES = new ConcurrentHashMap<>();
	/** User name -> the query of that trial application (APPLY_TRY_URL). */
	public static final Map<String, Map<String, String>> APPLICATIONS = new ConcurrentHashMap<>();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static boolean started;
	/** The version update.txt announces; null: the one in stubs/data/update.txt. */
	public static volatile String updateVersion;

	static {
		route(WAP, "/apis/user/userLogin.jspx", StubServer::publicLogin);
		route("m.library.example", "/6379", StubServer::loginGateway);
		route(WAP, "/apis/galrero/userLoginNew.jspx", StubServer::accountLogin);
		route("book.m.library.example", "/views/specific/mobilejson/searchLawyRecommendBook.jsp", ex -> json(ex, "{\"date\":" + data("books.json") + "}"));
		route("jour.m.library.example", "/magguide", StubServer::journals);
		route("newspaper.m.library.example", "/views/specific/mobilejson/searchLawyHotNp.jsp", ex -> json(ex, data("newspapers.json")));
		route("vrefer.m.library.example", "/legisindex", ex -> newest(ex, "laws.jsonl"));
		route("vrefer.m.library.example", "/lawsuitindex", ex -> newest(ex, "cases.jsonl"));
		route(NP, "/views/specific/mobilejson/getAllNpProvinces.jsp", StubServer::npProvinces);
		route(NP, "/views/specific/mobilejson/searchNPInfobyjson.jsp", StubServer::npPapers);
		route(NP, "/views/specific/mobilejson/searchNpDatebyjson.jsp", StubServer::npDates);
		route(NP, "/searchNP", StubServer::npArticles);
		route(NP, "/npread.jsp", StubServer::npRead);
		route("vrefer.m.library.example", "/legisdetail", ex -> detail(ex, "laws.jsonl", "/legisread"));
		route("vrefer.m.library.example", "/lawsuitdetail", ex -> detail(ex, "cases.jsonl", "/lawsuitread"));
		route("reader.example", "/legisread", StubServer::fullText);
		route("reader.example", "/lawsuitread", StubServer::fullText);
		route("vrefer.m.library.example", "/sendMail", StubServer::sendMail);
		route(WAP, "/api/user/editUserInfo.jspx", StubServer::editUserInfo);
		route("user.lawfirm.example", "/validate_App.html", StubServer::validateAccount);
		route("user.lawfirm.example", "/userPerfect.html", StubServer::completeProfile);
		route(WAP, "/apis/galrero/userPerfect.jspx", StubServer::perfectProfile);
		route("user.lawfirm.example", "/register_Api.html", StubServer::applyTry);
		route("legis.lawfirm.example", "/apk/update.txt", StubServer::update);
		route("m.library.example", "/books/contract-law.epub", ex -> file(ex, "contract-law.epub", "application/epub+zip"));
		route("m.library.example", "/books/civil-procedure.pdf", ex -> file(ex, "civil-procedure.pdf", "application/pdf"));
		route("book.m.library.example", "/views/specific/mobilejson/searchbookforiphone.jsp", StubServer::bookDetail);
		route("jour.m.library.example", "/views/specific/mobilejson/searJourInfobydxid.jsp", StubServer::journalDetail);
		covers("books.json");
		covers("journals.json");
		route("vrefer.m.library.example", "/searchLegis", ex -> search(ex, "laws.jsonl", "searchLegis"));
		route("vrefer.m.library.example", "/searchLawsuit", ex -> search(ex, "cases.jsonl", "searchLawsuit"));
		route("vrefer.m.library.example", "/getclassfy", StubServer::classfy);
		route(WAP, "/api/hisfav/search/addSearch.jspx", StubServer::addSearch);
		route("book.m.library.example", "/search", StubServer::isbnSearch);
		route("m.library.example", "/opac/holdings.jsp", StubServer::holdings);
		route("m.library.example", "/touch/bookinfo.jsp", StubServer::machineBook);
		covers("machine_books.json");
		route("epub.5read.com", "/lucicat.php", OpdsStub::handle);
		route("epubrss.superlib.com", "/lucicat.php", OpdsStub::handle);
		route("epubrss.superlib.com", "/opensearch.xml", OpdsStub::openSearch);
		route("www.shucang.org", "/s", OpdsStub::handle);
		route("www.shucang.org", "/s/search.php", OpdsStub::handle);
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

	/**
	 * The users.txt row (name, password, email, phone, state) of that name, or null; a row without
	 * a state is "ok", and a completed profile gives its email, phone and state "ok".
	 */
	static String[] row(String name) throws IOException {
		for (String line : data("users.txt").split("\r?\n")) {
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] row = line.split("\t", -1);
			if (row.length >= 4 && row[0].equals(name)) {
				String[] profile = PROFILES.get(name);
				if (profile != null) return new String[] {row[0], row[1], profile[0], profile[1], "ok"};
				return row.length > 4 ? row : new String[] {row[0], row[1], row[2], row[3], "ok"};
			}
		}
		return null;
	}

	/** The row matching name and password, or null. */
	static String[] user(String name, String password) throws IOException {
		String[] row = row(name);
		return row != null && row[1].equals(password) ? row : null;
	}

	static void loginReply(HttpExchange ex, String[] user) throws IOException {
		if (user == null) {
			json(ex, "{\"result\":0,\"errorMsg\":" + str("用户名或密码错误") + "}");
			return;
		}
		if (user[4].equals("expired")) {
			json(ex, "{\"result\":0,\"errorMsg\":" + str("您的账号已过期") + "}");
			return;
		}
		if (user[4].equals("incomplete")) {
			json(ex, "{\"result\":2,\"msg\":{\"info\":" + str("请完善个人信息") + ",\"userid\":" + str(user[0]) + "}}");
			return;
		}
		String session = String.format("%032x", new BigInteger(128, RANDOM));
		SESSIONS.put(session, user[0]);
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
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
		if (user != null && user[4].equals("ok") && q.get("fackId") != null) LAST_DEVICE.put(user[0], q.get("fackId"));
		loginReply(ex, user);
	}

	/** VALIDATE_ACCOUNT: ?username=..&fakeId=..; 3 when the user's latest sign-in came from another device, else 1. */
	static void validateAccount(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		String last = LAST_DEVICE.get(String.valueOf(q.get("username")));
		json(ex, "{\"result\":" + (last != null && !last.equals(q.get("fakeId")) ? 3 : 1) + "}");
	}

	/** Completes the profile of the user whose id (the name, given as userid in result 2) is regCode; false when there is no such user. */
	static boolean complete(String regCode, String email, String phone) throws IOException {
		if (regCode == null || row(regCode) == null) return false;
		PROFILES.put(regCode, new String[] {email, phone});
		return true;
	}

	/** LOGIN_COMPLETE_URL: ?userid=..&email=..&phone=..; this server answers 0 for done and 1 for refused. */
	static void completeProfile(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		if (complete(q.get("userid"), q.get("email"), q.get("phone"))) json(ex, "{\"result\":0}");
		else json(ex, "{\"result\":1,\"msg\":{}}");
	}

	/** LOGIN_PERFECT: ?phone=..&email=..&regCode=..; answers like a sign-in. */
	static void perfectProfile(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		if (complete(q.get("regCode"), q.get("email"), q.get("phone"))) loginReply(ex, row(q.get("regCode")));
		else json(ex, "{\"result\":0,\"errorMsg\":" + str("没有该用户") + "}");
	}

	/** APPLY_TRY_URL: records the application, unless the user name is an account's or another application's. */
	static void applyTry(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		String name = q.get("username");
		if (name == null || name.isEmpty()) {
			json(ex, "{\"msg\":" + str("请填写用户名") + "}");
		} else if (row(name) != null || APPLICATIONS.putIfAbsent(name, q) != null) {
			json(ex, "{\"msg\":" + str("该用户名已被注册") + "}");
		} else {
			json(ex, "{\"msg\":" + str("申请已提交，我们将尽快审核") + "}");
		}
	}

	/** JOURNAL_HOST (?page=&jpagesize=): a page of journals.json, with the count of all. */
	static void journals(HttpExchange ex) throws IOException {
		java.util.List<String> rows = new java.util.ArrayList<>();
		for (String line : data("journals.json").split("\r?\n")) if (line.trim().startsWith("{")) rows.add(line.trim().replaceFirst(",$", ""));
		Map<String, String> q = query(ex);
		int size = Integer.parseInt(q.getOrDefault("jpagesize", "10")), from = (Integer.parseInt(q.getOrDefault("page", "1")) - 1) * size;
		json(ex, "{\"count\":" + rows.size() + ",\"mag\":[" + String.join(",", rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))) + "]}");
	}

	/** LAW_HOST / CASE_HOST: the newest (by pubdate) rows of a file of one JSON object a line, jpagesize a page. */
	static void newest(HttpExchange ex, String file) throws IOException {
		java.util.List<String> rows = new java.util.ArrayList<>();
		for (String line : data(file).split("\r?\n")) if (!line.isBlank()) rows.add(line.trim());
		rows.sort(java.util.Comparator.comparing((String r) -> r.replaceFirst(".*\"pubdate\":\"([^\"]*)\".*", "$1")).reversed());
		int size = Integer.parseInt(query(ex).getOrDefault("jpagesize", "10"));
		page(ex, rows, size);
	}

	/** {hitcount, results} with the rows of the query's page (page=N, from 1) of that size. */
	static void page(HttpExchange ex, java.util.List<String> rows, int size) throws IOException {
		int from = Math.min((Integer.parseInt(query(ex).getOrDefault("page", "1")) - 1) * size, rows.size());
		json(ex, "{\"hitcount\":" + rows.size() + ",\"results\":[" + String.join(",", rows.subList(from, Math.min(from + size, rows.size()))) + "]}");
	}

	/** The rows of a tab-separated file, less blank lines and # comments. */
	static java.util.List<String[]> rows(String file) throws IOException {
		java.util.List<String[]> rows = new java.util.ArrayList<>();
		for (String line : data(file).split("\r?\n")) if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split("\t", -1));
		return rows;
	}

	/** URL_NP_ALL_PRO: every province, a bare JSON array of names. */
	static void npProvinces(HttpExchange ex) throws IOException {
		java.util.List<String> names = new java.util.ArrayList<>();
		for (String line : data("np_provinces.txt").split("\r?\n")) if (!line.isBlank()) names.add(str(line.trim()));
		json(ex, "[" + String.join(",", names) + "]");
	}

	/** URL_NP_PRO_DATA (?pro=, the newspapers of a province) and URL_NEWSPAPER_CATE (?tag=npclassify&page=&jpagesize=, all of them a page at a time). */
	static void npPapers(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		java.util.List<String[]> papers = rows("np_papers.tsv");
		if (q.containsKey("pro")) papers.removeIf(p -> !p[2].equals(q.get("pro")));
		else if (!"npclassify".equals(q.get("tag"))) {
			reply(ex, 400, "text/plain", "needs pro or tag=npclassify");
			return;
		}
		int total = papers.size();
		if (q.containsKey("tag")) {
			int size = Integer.parseInt(q.get("jpagesize")), from = (Integer.parseInt(q.get("page")) - 1) * size;
			papers = papers.subList(Math.min(from, total), Math.min(from + size, total));
		}
		java.util.List<String> result = new java.util.ArrayList<>();
		for (String[] p : papers) result.add("{\"npid\":" + str(p[0]) + ",\"npname\":" + str(p[1]) + "}");
		json(ex, "{\"resultcount\":" + total + ",\"result\":[" + String.join(",", result) + "]}");
	}

	/** NP_DATE_BASE_URL: ?npid= gives the years of its issues; &year= that year's months; &year=&month= that month's days. */
	static void npDates(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		String key = q.containsKey("month") ? "day" : q.containsKey("year") ? "month" : "year";
		java.util.Set<Integer> values = new java.util.TreeSet<>();
		for (String[] a : rows("np_articles.tsv")) {
			String[] date = a[1].split("\\.");
			if (!a[0].equals(q.get("npid")) || q.containsKey("year") && Integer.parseInt(date[0]) != Integer.parseInt(q.get("year"))
					|| q.containsKey("month") && Integer.parseInt(date[1]) != Integer.parseInt(q.get("month"))) continue;
			values.add(Integer.parseInt(date[key.equals("year") ? 0 : key.equals("month") ? 1 : 2]));
		}
		java.util.List<String> items = new java.util.ArrayList<>();
		for (int v : values) items.add("{\"" + key + "\":" + v + "}");
		json(ex, "[" + String.join(",", items) + "]");
	}

	/** NP_DATA_LIST_URL: ?np_id=&date=yyyy.MM.dd&Pages=N, the articles of that issue in pages of two. */
	static void npArticles(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		java.util.List<String[]> found = rows("np_articles.tsv");
		found.removeIf(a -> !a[0].equals(q.get("np_id")) || !a[1].equals(q.get("date")));
		int from = (Integer.parseInt(q.getOrDefault("Pages", "1")) - 1) * 2;
		java.util.List<String> results = new java.util.ArrayList<>();
		String paper = "";
		for (String[] p : rows("np_papers.tsv")) if (p[0].equals(q.get("np_id"))) paper = p[1];
		for (String[] a : found.subList(Math.min(from, found.size()), Math.min(from + 2, found.size())))
			results.add("{\"dxid\":" + str(a[2]) + ",\"title\":" + str(a[3]) + ",\"author\":" + str(a[4]) + ",\"from\":" + str(paper)
					+ ",\"year\":" + str(a[1]) + ",\"readerurl\":" + str("http://" + NP + "/npread.jsp?dxid=" + a[2]) + "}");
		json(ex, "{\"hitcount\":" + found.size() + ",\"results\":[" + String.join(",", results) + "]}");
	}

	/** An article's readerurl: ?dxid= gives its HTML page. */
	static void npRead(HttpExchange ex) throws IOException {
		String dxid = query(ex).get("dxid");
		for (String[] a : rows("np_articles.tsv")) {
			if (a[2].equals(dxid)) {
				reply(ex, 200, "text/html", data("np/" + a[5]));
				return;
			}
		}
		reply(ex, 404, "text/plain", "no article " + dxid);
	}

	/** The raw (still JSON-escaped) value of a string field of a flat JSON object, or null. */
	static String field(String row, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + key + "\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(row);
		return m.find() ? m.group(1) : null;
	}

	/** The line of a file of one JSON object a line whose dxid is the given one, or null. */
	static String row(String file, String dxid) throws IOException {
		for (String line : data(file).split("\r?\n")) if (dxid != null && dxid.equals(field(line, "dxid"))) return line;
		return null;
	}

	/** interfdetailurl (?dxid=..&d=..): the record's detailinfo with the path of its full text on reader.example. */
	static void detail(HttpExchange ex, String file, String readPath) throws IOException {
		Map<String, String> q = query(ex);
		String row = row(file, q.get("dxid"));
		if (row == null || !field(row, "d").equals(q.get("d"))) {
			json(ex, "{}");
			return;
		}
		String unit = field(row, "unit");
		json(ex, "{\"detailinfo\":{\"dxid\":" + str(q.get("dxid")) + ",\"unit\":\"" + (unit == null ? "" : unit) + "\",\"readurl\":"
				+ str(readPath + "?dxid=" + q.get("dxid") + "&sw=") + "}}");
	}

	/** The read URL (?dxid=..&sw=..): {text} with the document's full text in its <div> markup. */
	static void fullText(HttpExchange ex) throws IOException {
		String row = row("fulltexts.jsonl", query(ex).get("dxid"));
		if (row == null) reply(ex, 404, "text/plain", "no such document");
		else json(ex, "{\"text\":\"" + field(row, "text") + "\"}");
	}

	/** LAW_CASE_DOCUMENT_DELIVERY: records the delivery and answers {flag, error}: 1 sent, 0 no such document, 2 bad address. */
	static void sendMail(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		String file = "searchLegis".equals(q.get("channel")) ? "laws.jsonl" : "searchLawsuit".equals(q.get("channel")) ? "cases.jsonl" : null;
		String row = file == null ? null : row(file, q.get("dxid"));
		if (row == null || !field(row, "d").equals(q.get("d"))) {
			json(ex, "{\"flag\":0,\"error\":" + str("没有找到要传递的文献") + "}");
		} else if (q.get("usermail") == null || !q.get("usermail").matches(EMAIL)) {
			json(ex, "{\"flag\":2,\"error\":" + str("邮箱地址格式不正确") + "}");
		} else {
			DELIVERIES.add(new String[] {q.get("channel"), q.get("dxid"), q.get("usermail"), q.get("title"), q.get("username")});
			json(ex, "{\"flag\":1,\"error\":\"\"}");
		}
	}

	/** PERSONAL_INFO_MODIFY_URL: sets the e-mail of the user signed in with this session (kept in PROFILES); answers {result, msg}. */
	static void editUserInfo(HttpExchange ex) throws IOException {
		String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
		String name = SESSIONS.get(cookie.replaceFirst(".*JSESSIONID=([0-9a-f]+).*", "$1"));
		String email = query(ex).get("userinfo.email");
		if (name == null) {
			json(ex, "{\"result\":0,\"msg\":" + str("请先登录") + "}");
			return;
		}
		if (email == null || !email.matches(EMAIL)) {
			json(ex, "{\"result\":0,\"msg\":" + str("邮箱地址格式不正确") + "}");
			return;
		}
		PROFILES.put(name, new String[] {email, row(name)[3]});
		json(ex, "{\"result\":1,\"msg\":" + str("修改成功") + "}");
	}

	/** UPDATE_VERSION_URL: stubs/data/update.txt, with the version a test set in updateVersion. */
	static void update(HttpExchange ex) throws IOException {
		String text = data("update.txt");
		if (updateVersion != null) text = text.replaceFirst("\"version\"\\s*:\\s*\"[^\"]*\"", "\"version\":" + java.util.regex.Matcher.quoteReplacement(str(updateVersion)));
		reply(ex, 200, "text/plain", text);
	}

	/** Bytes after which each book file's answer is cut off, as by a dropped connection; -1 for none. */
	public static volatile int dropAfter = -1;

	/** Each book file asked for, with its Range header (null for the whole file). */
	public static final java.util.List<String> BOOK_REQUESTS = new java.util.concurrent.CopyOnWriteArrayList<>();

	/** A book file of stubs/data/ with its length; "Range: bytes=N-" gets the rest from byte N (206). */
	static void file(HttpExchange ex, String name, String type) throws IOException {
		byte[] bytes = Files.readAllBytes(Paths.get(System.getProperty("stubs.dir", "stubs"), "data", name));
		String range = ex.getRequestHeaders().getFirst("Range");
		BOOK_REQUESTS.add(name + " " + range);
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

	/** The line of a file of one JSON object a line whose field key is the given value, or null. */
	static String line(String file, String key, String value) throws IOException {
		for (String line : data(file).split("\r?\n")) if (value != null && value.equals(field(line, key))) return line;
		return null;
	}

	/** The fields of a row that it has, renamed (pairs of name in the answer, key in the row), as a JSON object. */
	static String fields(String row, String... names) {
		java.util.List<String> out = new java.util.ArrayList<>();
		for (int i = 0; i < names.length; i += 2) if (field(row, names[i + 1]) != null) out.add("\"" + names[i] + "\":\"" + field(row, names[i + 1]) + "\"");
		return "{" + String.join(",", out) + "}";
	}

	/** BOOK_DETAIL_URL (?dxNumber=..): the book of books.json with that dxid, under bookinfo as a JSON array in a string; {} for none. */
	static void bookDetail(HttpExchange ex) throws IOException {
		String row = row("books.json", query(ex).get("dxNumber"));
		json(ex, row == null ? "{}" : "{\"bookinfo\":" + str("[" + fields(row, "dxid", "dxid", "title", "title", "author", "author", "isbn", "isbn",
				"coverurl", "cover", "publisher", "publisher", "year", "year", "pages", "pages", "introduce", "introduce") + "]") + "}");
	}

	/** JOURNAL_INFO_REQUEST_URL (?dxNumber=..): the journal of journals.json with that id; {} for none. */
	static void journalDetail(HttpExchange ex) throws IOException {
		String row = line("journals.json", "id", query(ex).get("dxNumber"));
		json(ex, row == null ? "{}" : fields(row, "kname", "title", "publishDate", "publishDate", "qihao", "qihao",
				"keyWord", "keyWord", "from", "from"));
	}

	/** Serves each cover URL of a data file as a small PNG of one colour, worked out from its path. */
	static void covers(String file) {
		try {
			for (String line : data(file).split("\r?\n")) {
				String cover = field(line, "cover");
				if (cover == null) continue;
				java.net.URI uri = java.net.URI.create(cover);
				route(uri.getHost(), uri.getPath(), ex -> {
					java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(30, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
					for (int x = 0; x < 30; x++) for (int y = 0; y < 40; y++) image.setRGB(x, y, uri.getPath().hashCode() & 0xffffff);
					java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
					javax.imageio.ImageIO.write(image, "png", png);
					ex.getResponseHeaders().set("Content-Type", "image/png");
					ex.sendResponseHeaders(200, png.size());
					try (OutputStream out = ex.getResponseBody()) {
						png.writeTo(out);
					}
				});
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Search pings (SEARCH_HISTORY_URL) received, oldest first: the word searched and its number of hits. */
	public static final java.util.List<String[]> SEARCH_PINGS = new java.util.concurrent.CopyOnWriteArrayList<>();

	/** A node of stubs/data/classfy.txt; a category has a query parameter and a row field. */
	static class Node {
		String id = "", text, param, field;
		java.util.List<Node> children = new java.util.ArrayList<>();

		String json() {
			java.util.List<String> kids = new java.util.ArrayList<>();
			for (Node c : children) kids.add(c.json());
			return "{\"id\":" + str(id) + ",\"text\":" + str(text) + (kids.isEmpty() ? "" : ",\"children\":[" + String.join(",", kids) + "]") + "}";
		}
	}

	/** The categories of a channel's classification tree (classfy.txt), each with its nodes; none for another channel. */
	static java.util.List<Node> tree(String channel) throws IOException {
		java.util.List<Node> top = new java.util.ArrayList<>();
		Node[] path = new Node[8];
		boolean ours = false;
		for (String line : data("classfy.txt").split("\r?\n")) {
			if (line.isBlank() || line.startsWith("#")) continue;
			int depth = line.length() - line.replaceFirst("^\t+", "").length();
			String[] cells = line.trim().split("\t");
			if (depth == 0) {
				ours = cells[0].equals(channel);
			} else if (ours) {
				Node node = new Node();
				if (depth == 1) {
					node.text = cells[0];
					node.param = cells[1];
					node.field = cells.length > 2 ? cells[2] : cells[1];
					top.add(node);
				} else {
					node.id = cells[0];
					node.text = cells[1];
					path[depth - 1].children.add(node);
				}
				path[depth] = node;
			}
		}
		return top;
	}

	/** LAW_CASE_FILTER (?channel=searchLegis|searchLawsuit): the channel's classification tree, [{id, text, children}]. */
	static void classfy(HttpExchange ex) throws IOException {
		java.util.List<String> nodes = new java.util.ArrayList<>();
		for (Node n : tree(query(ex).get("channel"))) nodes.add(n.json());
		json(ex, "[" + String.join(",", nodes) + "]");
	}

	/** Whether a row holds the word in its title (Field=1), its text (Field=2) or either; no word: yes. */
	static boolean has(String row, String word, String in) {
		if (word == null || word.isEmpty()) return true;
		boolean title = String.valueOf(field(row, "title")).contains(word), text = String.valueOf(field(row, "text")).contains(word);
		return "1".equals(in) ? title : "2".equals(in) ? text : title || text;
	}

	/**
	 * GALRERO_SEARCH_URL: the laws or cases holding sw (in the field Field names) and, in a second search, the first
	 * word allsw too; each category parameter of the channel given keeps the rows in that node; sort=1 newest first,
	 * else the title hits first; ten a page.
	 */
	static void search(HttpExchange ex, String file, String channel) throws IOException {
		Map<String, String> q = query(ex);
		String sw = q.getOrDefault("sw", "");
		java.util.List<String> found = new java.util.ArrayList<>();
		for (String line : data(file).split("\r?\n")) {
			boolean in = !line.isBlank() && has(line, sw, q.getOrDefault("Field", "all")) && has(line, q.get("allsw"), "all");
			for (Node c : tree(channel)) {
				String id = q.get(c.param);
				if (id != null && !id.isEmpty() && !String.valueOf(field(line, c.field)).startsWith(id)) in = false;
			}
			if (in) found.add(line.trim());
		}
		if ("1".equals(q.get("sort"))) found.sort(java.util.Comparator.comparing((String r) -> field(r, "pubdate")).reversed());
		else found.sort(java.util.Comparator.comparing((String r) -> !has(r, sw, "1")));
		page(ex, found, 10);
	}

	/** SEARCH_HISTORY_URL: records the word (sw, in the charset ec names) and the number of hits (searchNum). */
	static void addSearch(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		java.nio.charset.Charset charset = java.nio.charset.Charset.forName(q.getOrDefault("ec", "utf-8"));
		SEARCH_PINGS.add(new String[] {URLDecoder.decode(q.getOrDefault("sw", ""), charset), q.get("searchNum")});
		json(ex, "{\"result\":1}");
	}

	/**
	 * ISBN_SEARCH_BASE_URL (?Field=4&sw=<isbn>&gcdomain=..): the book of books.json with that ISBN under bookinfo (a JSON
	 * array in a string, empty for none), and gcurl, its holdings page on gcdomain, when holdings.tsv lists paper copies.
	 */
	static void isbnSearch(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		if (!"4".equals(q.get("Field"))) {
			reply(ex, 400, "text/plain", "only the ISBN search (Field=4) is served");
			return;
		}
		String isbn = q.getOrDefault("sw", "");
		String row = isbn.isEmpty() ? null : line("books.json", "isbn", isbn);
		String info = row == null ? "[]" : "[" + fields(row, "dxid", "dxid", "title", "title", "author", "author", "isbn", "isbn",
				"coverurl", "cover", "publisher", "publisher", "year", "year", "pages", "pages", "introduce", "introduce") + "]";
		boolean held = false;
		for (String[] h : rows("holdings.tsv")) held |= h[0].equals(isbn);
		String gcurl = "http://" + q.get("gcdomain") + "/opac/holdings.jsp?isbn=" + java.net.URLEncoder.encode(isbn, StandardCharsets.UTF_8);
		json(ex, "{\"bookinfo\":" + str(info) + (held ? ",\"gcurl\":" + str(gcurl) : "") + "}");
	}

	/** The holdings page (?isbn=): the paper copies holdings.tsv lists for that ISBN, where they stand and how many. */
	static void holdings(HttpExchange ex) throws IOException {
		String isbn = query(ex).get("isbn"), book = null;
		StringBuilder copies = new StringBuilder();
		for (String[] h : rows("holdings.tsv")) {
			if (!h[0].equals(isbn)) continue;
			book = h[1] + "　" + h[2];
			copies.append("<tr><td>").append(h[3]).append("</td><td>").append(h[4]).append("</td><td>").append(h[5]).append("</td></tr>");
		}
		if (book == null) reply(ex, 404, "text/html", "<html><body><p>本馆没有该书的馆藏。</p></body></html>");
		else reply(ex, 200, "text/html", "<html><head><title>馆藏信息</title></head><body><h3>" + book + "</h3><p>ISBN：" + isbn
				+ "</p><table><tr><th>索书号</th><th>馆藏地点</th><th>在架册数</th></tr>" + copies + "</table></body></html>");
	}

	/** The URL a borrow machine's code decodes to (?id=): {result:1, msg:{author, title, cover, path}} for a book of machine_books.json, else {result:0}. */
	static void machineBook(HttpExchange ex) throws IOException {
		String row = line("machine_books.json", "id", query(ex).get("id"));
		json(ex, row == null ? "{\"result\":0}" : "{\"result\":1,\"msg\":" + fields(row, "author", "author", "title", "title", "cover", "cover", "path", "path") + "}");
	}
}
