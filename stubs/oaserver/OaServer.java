/*
 * OaServer: a stand-in replacement for the company OA server, which can't be had here.
 *
 * It answers the calls of the app (com.dordator.peacock) as its request, Logic and model classes
 * send and read them, from test data in stubs/oaserver/oa-data.json (or the file named by the
 * system property oa.data), kept in memory while it runs. Nothing is written back to the file.
 * With the app: BASE_URL_MY = "http://127.0.0.1:PORT/oa/", BASE_URL = BASE_URL_MY + "1.0".
 * It answers under /oa/, as some JDK 17 builds refuse a request whose path begins with "//" before any
 * handler runs, and the app joins "/" + a path onto BASE_URL_MY: "/oa//icons/m11.png" passes.
 *
 * Start: OaServer.start(0) in a test (any free port; reset() brings the data back between tests), or
 *        java -cp <classes>:gson.jar oaserver.OaServer [port]   (default 8086), from the project's root.
 *
 * Times are yyyyMMddHHmmss (as the app's Utils reads them); RTX detail items carry
 * yyyy-MM-dd HH:mm:ss (as RTXDetailAdapter2 reads them), token expiry yyyy-MM-dd HH:mm.
 * Open without a token: user/login, version/check, the APK and other stored files, help pages.
 * Every other call needs the access_token header (or the OASESSION cookie that login sets) and
 * gets 401 {"error":100001,...} without a valid one.
 */
package oaserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class OaServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String TIME = "yyyyMMddHHmmss";
	private static final long TOKEN_DAYS = 7;
	/** The last server started, for the static helpers used by tests. */
	private static volatile OaServer current;

	private final HttpServer http;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private final String base;
	private JsonObject data;
	/** access token -> [user id, expiry in epoch seconds] */
	private final Map<String, long[]> sessions = new HashMap<>();
	/** path -> bytes of images, uploads and the APK, served by GET */
	private final Map<String, byte[]> files = new HashMap<>();
	private int nextId = 5000;
	/** Cursors: every time stamped after a cursor was handed out is later than it. */
	private long lastStamp, handedOut;

	private OaServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/oa/";
		try {
			load();
		} catch (IOException | RuntimeException e) {
			http.stop(0);
			pool.shutdownNow();
			throw e;
		}
		http.createContext("/oa/", this::serve);
		http.setExecutor(pool);
		http.start();
	}

	public static OaServer start(int port) {
		try {
			current = new OaServer(port);
			return current;
		} catch (IOException e) {
			throw new IllegalStateException("OA server did not start: " + e, e);
		}
	}

	/** The app's BASE_URL_MY for this server. */
	public String base() {
		return base;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		if (current == this) current = null;
	}

	public static void main(String[] args) {
		OaServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
		System.out.println("OA stand-in server: " + s.base + "  (BASE_URL " + s.base + "1.0)");
	}

	/**
	 * Puts a new unread OA message for a user on the last started server, as if the OA had just
	 * sent it; todoType 0 notice, 1 to-do, 2 to-read, 3 done. Returns its id.
	 */
	public static int addMessage(String username, int moduleId, int todoType, String title) {
		OaServer s = current;
		if (s == null) throw new IllegalStateException("OA server not started");
		return s.newMessage(username, moduleId, todoType, title);
	}

	/** For tests: what the last started server keeps under key for a user (JSON), or null. */
	public static String userData(String username, String key) {
		OaServer s = current;
		synchronized (s) {
			JsonElement e = s.userByName(username).get(key);
			return e == null ? null : e.toString();
		}
	}

	/** Back to the data file's state on the same port: sessions, uploads and changes are dropped. */
	public synchronized void reset() {
		sessions.clear();
		files.clear();
		nextId = 5000;
		try {
			load();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Changes the versions the version check compares with (disableTime yyyyMMddHHmmss). */
	public synchronized void setVersion(String currentVersion, String recommended, String disableTime) {
		JsonObject v = data.getAsJsonObject("version");
		v.addProperty("current", currentVersion);
		v.addProperty("recommended", recommended);
		v.addProperty("disable_time", disableTime);
	}

	// ------------------------------------------------------------------ data

	private void load() throws IOException {
		File f = new File(System.getProperty("oa.data", "stubs/oaserver/oa-data.json"));
		if (!f.isFile()) throw new IOException("data file not found: " + f.getAbsolutePath());
		String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		long now = now();
		Matcher m = Pattern.compile("\\$\\{(NOW|BASE|HOST)(?:([+-]\\d+)([dhm]))?\\}").matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String v;
			if (m.group(1).equals("BASE")) v = base;
			else if (m.group(1).equals("HOST")) v = base.substring(7, base.length() - 1);
			else {
				long n = m.group(2) == null ? 0 : Long.parseLong(m.group(2).replace("+", ""));
				long unit = m.group(3) == null ? 0 : m.group(3).equals("d") ? 86400 : m.group(3).equals("h") ? 3600 : 60;
				v = fmt(now + n * unit, TIME);
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(v));
		}
		m.appendTail(sb);
		data = JsonParser.parseString(sb.toString()).getAsJsonObject();
		lastStamp = handedOut = now;
		for (JsonElement e : data.getAsJsonArray("messages")) fillMessage(e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("images")) files.put("/" + e.getAsString(), png(e.getAsString()));
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("attachments").entrySet())
			files.put("/" + e.getKey(), e.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
		apk();
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String fmt(long seconds, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}

	/** A new time, later than every cursor handed out so far. */
	private String stamp() {
		lastStamp = Math.max(lastStamp, Math.max(now(), handedOut + 1));
		return fmt(lastStamp, TIME);
	}

	/** A cursor for "what is newer than this", not earlier than any time stamped so far. */
	private String cursor() {
		handedOut = Math.max(handedOut, Math.max(now(), lastStamp));
		return fmt(handedOut, TIME);
	}

	/** The digits of a time, as 14 of them: 2024-05-01 10:00 and 20240501100000 compare alike. */
	private static String digits(String time) {
		String d = time == null ? "" : time.replaceAll("\\D", "");
		if (d.isEmpty()) return d;
		d = (d + "00000000000000").substring(0, 14);
		return d;
	}

	private static boolean newer(String time, String cursor) {
		return digits(time).compareTo(digits(cursor)) > 0;
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int i(JsonObject o, String k) {
		try {
			return Integer.parseInt(s(o, k).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static List<JsonObject> list(JsonObject o, String k) {
		List<JsonObject> l = new ArrayList<>();
		JsonArray a = o.getAsJsonArray(k);
		if (a != null) for (JsonElement e : a) l.add(e.getAsJsonObject());
		return l;
	}

	private JsonObject find(String array, String key, int id) {
		for (JsonObject o : list(data, array)) if (i(o, key) == id) return o;
		return null;
	}

	private JsonObject person(int id) {
		return find("persons", "id", id);
	}

	private JsonObject module(int id) {
		return find("desktop", "module_id", id);
	}

	private String fullName(int id) {
		JsonObject p = person(id);
		return p == null ? "" : s(p, "last_name") + s(p, "first_name");
	}

	private JsonObject userByName(String username) {
		for (JsonObject u : list(data, "users")) if (s(u, "username").equals(username)) return u;
		return null;
	}

	/** Fills the message fields the data file may leave out. */
	private void fillMessage(JsonObject m) {
		JsonObject mod = module(i(m, "biz_module_id"));
		String id = s(m, "id");
		def(m, "typeID", mod == null ? 0 : i(mod, "type"));
		def(m, "moduleName", s(mod, "name"));
		def(m, "moduleIcon", s(mod, "list_icon"));
		def(m, "msg_time", s(m, "update_time"));
		def(m, "push_time", s(m, "update_time"));
		def(m, "read_time", i(m, "is_read") == 1 ? s(m, "update_time") : "");
		def(m, "is_delete", "0");
		def(m, "is_read", 0);
		def(m, "is_push", 1);
		def(m, "urgent_type", 0);
		def(m, "goto_mode", 0);
		def(m, "content", s(m, "title"));
		def(m, "html_content", "<p>" + esc(s(m, "content")) + "</p>");
		def(m, "goto_url", base + "oa/detail?id=" + id);
		def(m, "biz_message_id", i(m, "id"));
	}

	private static void def(JsonObject o, String k, Object v) {
		if (o.has(k)) return;
		if (v instanceof Number) o.addProperty(k, (Number) v);
		else o.addProperty(k, String.valueOf(v));
	}

	private synchronized int newMessage(String username, int moduleId, int todoType, String title) {
		JsonObject u = userByName(username);
		if (u == null) throw new IllegalArgumentException("no user " + username);
		JsonObject m = new JsonObject();
		int id = nextId++;
		m.addProperty("id", id);
		m.addProperty("receiver_person_id", i(u, "id"));
		String sender = "";
		for (JsonObject o : list(data, "users")) if (i(o, "id") != i(u, "id")) { sender = s(o, "id"); break; }
		m.addProperty("sender_person_id", sender);
		m.addProperty("biz_module_id", moduleId);
		m.addProperty("todo_type", todoType);
		m.addProperty("is_read", 0);
		m.addProperty("title", title);
		m.addProperty("update_time", stamp());
		fillMessage(m);
		data.getAsJsonArray("messages").add(m);
		return id;
	}

	// ------------------------------------------------------------------ http

	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static final class Unauthorized extends RuntimeException {
	}

	private static final class BadRequest extends RuntimeException {
		BadRequest(String msg) {
			super(msg);
		}
	}

	/** One request as read: method, path below /oa with "//" collapsed, query, body, token. */
	private final class Req {
		String method, path, token, clientVersion;
		Map<String, String> q = new HashMap<>();
		byte[] raw;
		JsonObject json;

		String q(String k) {
			String v = q.get(k);
			return v == null ? "" : v;
		}

		int qInt(String k) {
			try {
				return Integer.parseInt(q(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		JsonObject body() {
			if (json == null) {
				String t = new String(raw, StandardCharsets.UTF_8).trim();
				try {
					json = t.isEmpty() ? new JsonObject() : JsonParser.parseString(t).getAsJsonObject();
				} catch (RuntimeException e) {
					throw new BadRequest("请求数据格式错误");
				}
			}
			return json;
		}

		/** The user of a valid token, or 401. */
		JsonObject user() {
			long[] sess = token.isEmpty() ? null : sessions.get(token);
			if (sess == null || sess[1] < now()) {
				sessions.remove(token);
				throw new Unauthorized();
			}
			return find("users", "id", (int) sess[0]);
		}

		int uid() {
			return i(user(), "id");
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply r;
		try {
			Req req = new Req();
			req.method = ex.getRequestMethod();
			URI uri = ex.getRequestURI();
			req.path = uri.getRawPath().substring("/oa".length()).replaceAll("/{2,}", "/");
			String query = uri.getRawQuery();
			if (query != null) for (String p : query.split("&")) {
				int eq = p.indexOf('=');
				req.q.put(decode(eq < 0 ? p : p.substring(0, eq)), eq < 0 ? "" : decode(p.substring(eq + 1)));
			}
			req.raw = readAll(ex.getRequestBody());
			String token = ex.getRequestHeaders().getFirst("access_token");
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if ((token == null || token.isEmpty()) && cookie != null) {
				Matcher m = Pattern.compile("OASESSION=([^;\\s]+)").matcher(cookie);
				if (m.find()) token = m.group(1);
			}
			req.token = token == null ? "" : token.trim();
			String v = ex.getRequestHeaders().getFirst("client_version");
			req.clientVersion = v == null ? "" : v.trim();
			synchronized (this) {
				r = route(req);
			}
		} catch (Unauthorized e) {
			r = error(401, 100001, "登录已失效，请重新登录");
		} catch (BadRequest e) {
			r = error(400, 100400, e.getMessage());
		} catch (RuntimeException e) {
			r = error(500, 100500, "服务器错误：" + e);
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		if (r.body.length > 0) ex.getResponseBody().write(r.body);
		ex.close();
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static Reply json(Object o) {
		return new Reply(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply ok() {
		return json(Collections.singletonMap("msg", "ok"));
	}

	private static Reply ok(JsonObject o) {
		o.addProperty("msg", "ok");
		return json(o);
	}

	private static Reply error(int status, int code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("error", code);
		o.addProperty("msg", msg);
		o.addProperty("ecode", code);
		o.addProperty("emsg", msg);
		return new Reply(status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
		return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private Reply route(Req r) {
		String key = r.method + " " + r.path;
		switch (key) {
			// ---- open calls
			case "POST /1.0/user/login": return login(r);
			case "GET /version/check": return versionCheck(r);
			// ---- user
			case "GET /1.0/user/logout": r.user(); sessions.remove(r.token); return ok();
			case "GET /1.0/my/profile": return json(profile(r.user()));
			case "PUT /1.0/my/profile": return updateProfile(r);
			case "PUT /1.0/my/device_token": r.user().addProperty("device_token", s(r.body(), "device_token")); return ok();
			case "GET /1.0/my/settings": return json(settings(r.user()));
			case "PUT /1.0/my/settings": return updateSettings(r);
			case "POST /1.0/gesture/save": return gesture(r, "secret_key");
			case "POST /1.0/gesture/module": return gesture(r, "module_list");
			// ---- desktop
			case "GET /1.0/desktop": return desktop(r);
			case "GET /1.0/desktop/relabel": return json(r.user().getAsJsonArray("badges"));
			case "GET /1.0/desktop/relabel/read": return badgeRead(r);
			case "GET /cp/meeting/message": return meetings(r);
			case "GET /1.0/mailinfo": return mail(r);
			case "GET /1.0/user/ad": return ads(r);
			// ---- contacts, favourites, frequent contacts
			case "GET /1.0/contact/updated": return contacts(r);
			case "GET /1.0/favorite/list": return since(r, "favorites");
			case "POST /1.0/favorite": return addFavorite(r);
			case "DELETE /1.0/favorite": return remove(r, "favorites");
			case "GET /1.0/frequentcontact/list": return since(r, "frequent");
			case "POST /1.0/frequentcontact": return addFrequent(r);
			case "DELETE /1.0/frequentcontact": return remove(r, "frequent");
			// ---- OA messages
			case "GET /1.0/message": return messagesByDate(r);
			case "POST /1.0/message/diff": return messagesDiff(r);
			case "PUT /1.0/message/allread": return markRead(r, i(r.body(), "module_id"), -1);
			case "PUT /1.0/message/read": return markRead(r, -1, r.qInt("id"));
			case "GET /1.0/rollpollingmessage": return poll(r);
			case "GET /1.0/todo/list": return todoPage(r);
			case "GET /oa/detail": return messagePage(r);
			// ---- RTX
			case "GET /1.0/rtx2/list": return rtxList(r);
			case "GET /1.0/rtx2/detail": return rtxDetail(r);
			case "GET /1.0/rtx2/userstatus": return rtxStatus(r);
			case "POST /1.0/rtx2/":
			case "POST /1.0/rtx2": return rtxSend(r);
			case "POST /rtx2/uploadfiles": return rtxUpload(r);
			case "POST /1.0/rtx2/sendfile": return rtxSendFile(r);
			case "POST /1.0/rtx2/shield": return shield(r);
			case "GET /1.0/rtx2/shield/list": return json(r.user().getAsJsonArray("shields"));
			// ---- uploads, feedback, sign, scan
			case "POST /hxmobile/uploadfile": return upload(r);
			case "POST /cp/meeting/saveSign": return saveSign(r);
			case "POST /1.0/message/feedback": return feedback(r);
			case "GET /1.0/scansuccess": r.user(); return ok();
			case "POST /hr/activity/sign": return scanSign(r);
			default:
		}
		if (r.method.equals("GET")) {
			byte[] file = files.get(r.path);
			if (file != null) return new Reply(200, contentType(r.path, file), file);
			JsonObject pages = data.getAsJsonObject("pages");
			if (pages.has(r.path)) return html(r.path, s(pages, r.path));
			JsonObject tabs = data.getAsJsonObject("hrTabs");
			String tab = r.path.substring(1);
			if (tabs.has(tab)) {
				r.user();
				JsonObject o = new JsonObject();
				o.add("data", tabs.get(tab));
				return ok(o);
			}
		}
		return error(404, 100404, "接口不存在：" + r.method + " " + r.path);
	}

	private static String contentType(String path, byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') return "image/png";
		if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
		if (path.endsWith(".png")) return "image/png";
		if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
		if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	// ------------------------------------------------------------------ user

	private Reply login(Req r) {
		JsonObject b = r.body();
		JsonObject u = userByName(s(b, "username").trim());
		if (u == null || !s(u, "password").equals(s(b, "password"))) return error(400, 100100, "用户名或密码错误");
		String token = UUID.randomUUID().toString().replace("-", "");
		long expires = now() + TOKEN_DAYS * 86400;
		sessions.put(token, new long[] { i(u, "id"), expires });
		u.addProperty("osversion", s(b, "osversion"));
		String expiry = fmt(expires, "yyyy-MM-dd HH:mm");
		JsonObject o = new JsonObject();
		o.addProperty("user_id", i(u, "id"));
		o.addProperty("access_token", token);
		o.addProperty("token_expires_in", expiry);
		o.addProperty("username", s(u, "username"));
		o.addProperty("cookie_expires_in", expiry);
		JsonArray cookies = new JsonArray();
		JsonObject c = new JsonObject();
		c.addProperty("key", "OASESSION");
		c.addProperty("value", token);
		cookies.add(c);
		o.add("cookie", cookies);
		return ok(o);
	}

	private JsonObject profile(JsonObject u) {
		JsonObject p = person(i(u, "id")).deepCopy();
		p.addProperty("fullName", s(p, "last_name") + s(p, "first_name"));
		p.addProperty("rn", s(u, "rn"));
		// No key (never set, or turned off with "") goes out as no gesture, which the app reads as none.
		JsonObject g = u.getAsJsonObject("gesture");
		if (!s(g, "secret_key").isEmpty()) p.add("gesture", g);
		return p;
	}

	private Reply updateProfile(Req r) {
		JsonObject p = person(r.uid());
		for (String k : new String[] { "sign", "addr" })
			if (r.body().has(k) && !r.body().get(k).isJsonNull()) p.addProperty(k, s(r.body(), k));
		p.addProperty("update_time", stamp());
		return ok();
	}

	private JsonObject settings(JsonObject u) {
		JsonObject st = u.getAsJsonObject("settings").deepCopy();
		st.addProperty("rn", s(u, "rn"));
		st.addProperty("person_id", i(u, "id"));
		return st;
	}

	private Reply updateSettings(Req r) {
		JsonObject u = r.user();
		JsonElement dm = r.body().get("disabled_modules");
		JsonObject st = u.getAsJsonObject("settings");
		st.add("disabled_modules", dm != null && dm.isJsonArray() ? dm : new JsonArray());
		st.addProperty("update_time", stamp());
		return ok(settings(u));
	}

	private Reply gesture(Req r, String field) {
		JsonObject g = r.user().getAsJsonObject("gesture");
		JsonElement v = r.body().get(field);
		if (field.equals("secret_key")) g.addProperty(field, v == null || v.isJsonNull() ? "" : v.getAsString());
		else g.add(field, v != null && v.isJsonArray() ? v : new JsonArray());
		g.addProperty("update_time", stamp());
		return ok();
	}

	// ------------------------------------------------------------------ version

	private Reply versionCheck(Req r) {
		JsonObject v = data.getAsJsonObject("version");
		String recommended = s(v, "recommended"), apk = apk();
		int status;
		if (compareVersions(r.clientVersion, recommended) >= 0) status = 0;
		else if (compareVersions(r.clientVersion, s(v, "current")) >= 0 && newer(s(v, "disable_time"), fmt(now(), TIME))) status = 1;
		else status = 2;
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("version", recommended);
		o.addProperty("download_url", base + apk.substring(1));
		o.addProperty("recommend_time", s(v, "recommend_time"));
		o.addProperty("disable_time", s(v, "disable_time"));
		o.addProperty("md5", md5(files.get(apk)));
		return ok(o);
	}

	/** The download of the recommended version: a small file of its own, at /download/peacock-V.apk. */
	private String apk() {
		String recommended = s(data.getAsJsonObject("version"), "recommended");
		String path = "/download/peacock-" + recommended + ".apk";
		if (!files.containsKey(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] line = ("peacock " + recommended + " update package (stand-in)\n").getBytes(StandardCharsets.UTF_8);
			while (out.size() < 64 * 1024) out.write(line, 0, line.length);
			files.put(path, out.toByteArray());
		}
		return path;
	}

	/** Compares dotted versions by number: 1.10 > 1.9, "" is older than all. */
	private static int compareVersions(String a, String b) {
		String[] x = a.isEmpty() ? new String[0] : a.split("\\D+"), y = b.isEmpty() ? new String[0] : b.split("\\D+");
		for (int k = 0; k < Math.max(x.length, y.length); k++) {
			long p = k < x.length && !x[k].isEmpty() ? Long.parseLong(x[k]) : -1;
			long q = k < y.length && !y[k].isEmpty() ? Long.parseLong(y[k]) : -1;
			if (p != q) return p < q ? -1 : 1;
		}
		return 0;
	}

	private static String md5(byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------ desktop

	private Reply desktop(Req r) {
		JsonObject u = r.user();
		JsonArray out = new JsonArray();
		for (JsonObject mod : list(data, "desktop")) {
			JsonObject d = mod.deepCopy();
			d.addProperty("num", "-1");
			d.addProperty("redid", "");
			for (JsonObject b : list(u, "badges"))
				if (i(b, "biz_module_id") == i(mod, "module_id")) {
					d.addProperty("num", s(b, "num"));
					d.addProperty("redid", s(b, "id"));
				}
			out.add(d);
		}
		return json(out);
	}

	private Reply badgeRead(Req r) {
		JsonArray badges = r.user().getAsJsonArray("badges");
		for (int k = badges.size() - 1; k >= 0; k--)
			if (s(badges.get(k).getAsJsonObject(), "id").equals(r.q("id"))) badges.remove(k);
		return ok();
	}

	private Reply meetings(Req r) {
		int uid = r.uid();
		JsonArray out = new JsonArray();
		for (JsonObject m : list(data, "meetings")) {
			boolean attends = false;
			for (JsonElement a : m.getAsJsonArray("attendees")) attends |= a.getAsInt() == uid;
			if (!attends) continue;
			JsonObject o = m.deepCopy();
			o.remove("attendees");
			out.add(o);
		}
		JsonObject o = new JsonObject();
		o.addProperty("ecode", "0");
		o.add("data", out);
		return json(o);
	}

	private Reply mail(Req r) {
		JsonObject mail = r.user().getAsJsonObject("mail");
		int unread = 0;
		JsonObject last = null;
		for (JsonObject m : list(mail, "mails"))
			if (m.get("unread").getAsBoolean()) {
				unread++;
				if (last == null || newer(s(m, "data"), s(last, "data"))) last = m;
			}
		JsonObject o = new JsonObject();
		o.addProperty("url", s(mail, "url"));
		o.addProperty("unreadMailCount", unread);
		if (last != null) {
			JsonObject l = new JsonObject();
			l.addProperty("subject", s(last, "subject"));
			l.addProperty("data", s(last, "data"));
			o.add("lastUnreadMailInfo", l);
		}
		return json(o);
	}

	private Reply ads(Req r) {
		r.user();
		List<JsonObject> ads = new ArrayList<>();
		for (JsonObject a : list(data, "ads")) if (s(a, "is_delete").equals("0") && s(a, "status").equals("1")) ads.add(a);
		ads.sort((a, b) -> i(a, "ordered") - i(b, "ordered"));
		return json(ads);
	}

	// ------------------------------------------------------------------ contacts, favourites

	private Reply contacts(Req r) {
		r.user();
		String date = r.q("date");
		JsonObject o = new JsonObject(), up = new JsonObject(), del = new JsonObject();
		for (String kind : new String[] { "depts", "persons" }) {
			JsonArray u = new JsonArray(), d = new JsonArray();
			for (JsonObject e : list(data, kind))
				if (newer(s(e, "update_time"), date)) (i(e, "is_delete") == 1 ? d : u).add(e);
			up.add(kind, u);
			del.add(kind, d);
		}
		o.addProperty("time", cursor());
		o.add("updates", up);
		o.add("deletes", del);
		return json(o);
	}

	/** Favourites or frequent contacts of the user changed after date, deleted ones too. */
	private Reply since(Req r, String kind) {
		JsonArray out = new JsonArray();
		for (JsonObject e : list(r.user(), kind)) if (newer(s(e, "update_time"), r.q("date"))) out.add(e);
		JsonObject o = new JsonObject();
		o.addProperty("date", cursor());
		o.add("list", out);
		return json(o);
	}

	private Reply addFavorite(Req r) {
		JsonObject u = r.user();
		String content = s(r.body(), "content");
		if (content.isEmpty()) throw new BadRequest("收藏内容不能为空");
		JsonObject f = new JsonObject();
		String t = stamp();
		f.addProperty("id", nextId++);
		f.addProperty("person_id", i(u, "id"));
		f.addProperty("content", content);
		f.addProperty("create_time", t);
		f.addProperty("is_delete", 0);
		f.addProperty("update_time", t);
		u.getAsJsonArray("favorites").add(f);
		return ok(f.deepCopy());
	}

	private Reply addFrequent(Req r) {
		JsonObject u = r.user();
		int contact = i(r.body(), "id");
		if (person(contact) == null) throw new BadRequest("联系人不存在");
		for (JsonObject c : list(u, "frequent"))
			if (i(c, "contact_person_id") == contact && i(c, "is_delete") == 0) return ok(c.deepCopy());
		JsonObject c = new JsonObject();
		String t = stamp();
		c.addProperty("id", nextId++);
		c.addProperty("contact_person_id", contact);
		c.addProperty("person_id", i(u, "id"));
		c.addProperty("create_time", t);
		c.addProperty("is_delete", 0);
		c.addProperty("update_time", t);
		u.getAsJsonArray("frequent").add(c);
		return ok(c.deepCopy());
	}

	/** DELETE ...?id=a,b marks the user's records deleted, so the next list since a date shows it. */
	private Reply remove(Req r, String kind) {
		int n = 0;
		for (String id : r.q("id").split(","))
			for (JsonObject e : list(r.user(), kind))
				if (s(e, "id").equals(id.trim()) && i(e, "is_delete") == 0) {
					e.addProperty("is_delete", 1);
					e.addProperty("update_time", stamp());
					n++;
				}
		return n > 0 ? ok() : error(400, 100404, "记录不存在");
	}

	// ------------------------------------------------------------------ OA messages

	private List<JsonObject> messagesOf(int uid) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject m : list(data, "messages")) if (i(m, "receiver_person_id") == uid) l.add(m);
		return l;
	}

	private Reply messages(List<JsonObject> list) {
		JsonObject o = new JsonObject();
		o.addProperty("time", cursor());
		o.add("message", GSON.toJsonTree(list));
		return json(o);
	}

	private Reply messagesByDate(Req r) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject m : messagesOf(r.uid())) if (newer(s(m, "update_time"), r.q("date"))) out.add(m);
		// oldest first, as changes happened: the app keeps the last one of a module as its row's title
		out.sort((a, b) -> digits(s(a, "update_time")).compareTo(digits(s(b, "update_time"))));
		return messages(out);
	}

	/** The present state of the user's messages whose ids the app sends ("5,8,13"). */
	private Reply messagesDiff(Req r) {
		List<String> ids = new ArrayList<>();
		for (String id : s(r.body(), "data").split(",")) ids.add(id.trim());
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject m : messagesOf(r.uid())) if (ids.contains(s(m, "id"))) out.add(m);
		return messages(out);
	}

	/** Marks the user's unread messages of a module (or the one with msgId) read. */
	private Reply markRead(Req r, int moduleId, int msgId) {
		for (JsonObject m : messagesOf(r.uid()))
			if (i(m, "is_read") == 0 && (moduleId >= 0 ? i(m, "biz_module_id") == moduleId : i(m, "id") == msgId)) {
				String t = stamp();
				m.addProperty("is_read", 1);
				m.addProperty("read_time", t);
				m.addProperty("update_time", t);
			}
		return ok();
	}

	/** New unread messages since lasttime, one notice each, except modules the user turned off. */
	private Reply poll(Req r) {
		JsonObject u = r.user();
		TreeSet<Integer> off = new TreeSet<>();
		for (JsonElement e : u.getAsJsonObject("settings").getAsJsonArray("disabled_modules")) off.add(e.getAsInt());
		JsonArray pushes = new JsonArray();
		for (JsonObject m : messagesOf(i(u, "id")))
			if (newer(s(m, "update_time"), r.q("lasttime")) && i(m, "is_read") == 0 && s(m, "is_delete").equals("0")
					&& !off.contains(i(m, "biz_module_id"))) {
				JsonObject p = new JsonObject(), d = new JsonObject();
				d.addProperty("m", i(m, "biz_module_id"));
				p.addProperty("message", s(m, "title"));
				p.add("data", d);
				p.addProperty("sound", "default");
				pushes.add(p);
			}
		JsonObject o = new JsonObject();
		o.addProperty("LastTime", cursor());
		o.add("Messages", pushes);
		return json(o);
	}

	/** The home page: the user's to-do and to-read messages, or all of one module's. */
	private Reply todoPage(Req r) {
		int module = r.qInt("module");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject m : messagesOf(r.uid()))
			if (s(m, "is_delete").equals("0") && (module > 0 ? i(m, "biz_module_id") == module : i(m, "todo_type") == 1 || i(m, "todo_type") == 2))
				l.add(m);
		l.sort((a, b) -> digits(s(b, "update_time")).compareTo(digits(s(a, "update_time"))));
		String[] kinds = { "通知", "待办", "待阅", "已办" };
		StringBuilder h = new StringBuilder("<h3>").append(module > 0 ? esc(s(module(module), "name")) : "待办待阅").append("</h3><ul>");
		for (JsonObject m : l)
			h.append("<li><a href=\"").append(esc(s(m, "goto_url"))).append("\">").append(esc(s(m, "title"))).append("</a> [")
					.append(kinds[Math.min(3, Math.max(0, i(m, "todo_type")))]).append(i(m, "is_read") == 0 ? "，未读" : "").append("]</li>");
		if (l.isEmpty()) h.append("<li>暂无消息</li>");
		return html("待办待阅", h.append("</ul>").toString());
	}

	private Reply messagePage(Req r) {
		for (JsonObject m : messagesOf(r.uid()))
			if (s(m, "id").equals(r.q("id")))
				return html(s(m, "title"), "<h3>" + esc(s(m, "title")) + "</h3><p>" + esc(fullName(i(m, "sender_person_id")))
						+ " " + esc(s(m, "update_time")) + "</p>" + s(m, "html_content"));
		return error(404, 100404, "消息不存在");
	}

	// ------------------------------------------------------------------ RTX

	private static List<Integer> members(String partner) {
		List<Integer> l = new ArrayList<>();
		for (String p : partner.split(";")) if (p.trim().matches("\\d+")) l.add(Integer.parseInt(p.trim()));
		return l;
	}

	/** The key of a two-person chat, as the app builds it: both ids ordered by their pinyin. */
	private String pairKey(int a, int b) {
		String pa = s(person(a), "person_id_mdm"), pb = s(person(b), "person_id_mdm");
		return pa.compareTo(pb) <= 0 ? a + ";" + b : b + ";" + a;
	}

	private static String preview(JsonObject msg) {
		StringBuilder sb = new StringBuilder();
		for (JsonObject c : list(msg, "content")) {
			int type = i(c, "type");
			sb.append(type == 1 ? s(c, "text") : type == 2 ? "[图片]" : "[文件]" + s(c, "name"));
		}
		return sb.toString();
	}

	private Reply rtxList(Req r) {
		int uid = r.uid();
		Map<String, JsonObject> last = new LinkedHashMap<>();
		Map<String, Integer> count = new HashMap<>();
		for (JsonObject m : list(data, "rtx")) {
			String key = s(m, "partner");
			if (!members(key).contains(uid) || !newer(s(m, "timestamp"), r.q("date"))) continue;
			JsonObject prev = last.get(key);
			if (prev == null || !newer(s(prev, "timestamp"), s(m, "timestamp"))) last.put(key, m);
			count.put(key, (count.containsKey(key) ? count.get(key) : 0) + (i(m, "sender") == uid ? 0 : 1));
		}
		JsonArray out = new JsonArray();
		for (Map.Entry<String, JsonObject> e : last.entrySet()) {
			JsonObject m = e.getValue(), o = new JsonObject();
			o.addProperty("name", preview(m));
			o.addProperty("messageSource", i(m, "messageSource"));
			o.addProperty("partner", e.getKey());
			o.addProperty("timestamp", s(m, "timestamp"));
			o.addProperty("content", preview(m));
			o.addProperty("sender", i(m, "sender"));
			o.addProperty("count", count.get(e.getKey()));
			out.add(o);
		}
		JsonObject o = new JsonObject();
		o.addProperty("timestamp", cursor());
		o.add("list", out);
		return json(o);
	}

	private Reply rtxDetail(Req r) {
		int uid = r.uid();
		String key = r.q("key");
		JsonArray out = new JsonArray();
		SimpleDateFormat in = new SimpleDateFormat(TIME), pretty = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (JsonObject m : list(data, "rtx")) {
			if (!members(s(m, "partner")).contains(uid) || (!key.isEmpty() && !s(m, "partner").equals(key))
					|| !newer(s(m, "timestamp"), r.q("date"))) continue;
			String time;
			try {
				time = pretty.format(in.parse(digits(s(m, "timestamp"))));
			} catch (java.text.ParseException e) {
				time = s(m, "timestamp");
			}
			JsonObject o = new JsonObject();
			o.addProperty("name", fullName(i(m, "sender")));
			o.addProperty("sender", i(m, "sender"));
			o.addProperty("timestamp", time);
			o.addProperty("messageSource", i(m, "messageSource"));
			JsonArray content = m.getAsJsonArray("content").deepCopy();
			for (JsonElement c : content) c.getAsJsonObject().addProperty("time", time);
			o.add("content", content);
			out.add(o);
		}
		JsonObject o = new JsonObject();
		o.addProperty("timestamp", cursor());
		o.add("list", out);
		return json(o);
	}

	private Reply rtxStatus(Req r) {
		r.user();
		int id = r.qInt("id");
		boolean online = false;
		for (long[] sess : sessions.values()) online |= sess[0] == id && sess[1] >= now();
		JsonObject o = new JsonObject();
		o.addProperty("status", online ? 1 : 0);
		o.addProperty("myStatus", 1);
		o.addProperty("text", online ? fullName(id) + "在线" : fullName(id) + "不在线，上线后可收到消息");
		return json(o);
	}

	/** Stores a chat message from the user to receiver (a person) or partner (a group key). */
	private String storeRtx(int uid, int receiver, String partner, JsonArray content) {
		String key;
		if (receiver > 0) {
			if (person(receiver) == null || receiver == uid) return "接收人不存在";
			key = pairKey(uid, receiver);
		} else {
			List<Integer> ids = members(partner);
			if (ids.size() < 2 || !ids.contains(uid)) return "会话不存在";
			for (int id : ids) if (person(id) == null) return "成员" + id + "不存在";
			key = partner;
		}
		if (content == null || content.size() == 0) return "消息内容不能为空";
		JsonObject m = new JsonObject();
		m.addProperty("id", nextId++);
		m.addProperty("partner", key);
		m.addProperty("sender", uid);
		m.addProperty("messageSource", 1);
		m.addProperty("timestamp", stamp());
		m.add("content", content);
		data.getAsJsonArray("rtx").add(m);
		return null;
	}

	private Reply rtxSend(Req r) {
		JsonObject b = r.body();
		JsonArray content = b.has("content") && b.get("content").isJsonArray() ? b.getAsJsonArray("content") : null;
		if (content != null) for (JsonObject c : list(b, "content")) if (i(c, "type") == 1 && s(c, "text").trim().isEmpty()) content = null;
		String fault = storeRtx(r.uid(), i(b, "receiver"), s(b, "partner"), content);
		if (fault == null) return ok();
		JsonObject o = new JsonObject();
		o.addProperty("msg", "error");
		o.addProperty("content", fault);
		return json(o);
	}

	private Reply rtxSendFile(Req r) {
		JsonObject b = r.body();
		String fault = storeRtx(r.uid(), i(b, "receiver"), s(b, "partner"), b.has("content") ? b.getAsJsonArray("content") : null);
		if (fault != null) throw new BadRequest(fault);
		return ok();
	}

	/** An image or file for a chat: {file, type, content base64}, or the raw bytes with ?file=. */
	private Reply rtxUpload(Req r) {
		r.user();
		String name = r.q.containsKey("file") ? r.q("file") : s(r.body(), "file");
		byte[] bytes = r.q.containsKey("file") ? r.raw : b64(s(r.body(), "content"));
		if (bytes.length == 0) throw new BadRequest("文件内容为空");
		String path = store("rtx", name, bytes);
		BufferedImage img = image(bytes);
		JsonObject o = new JsonObject();
		o.addProperty("url", base + path.substring(1));
		o.addProperty("small", img == null ? base + path.substring(1) : base + store("rtx", "small.jpg", thumbnail(img)).substring(1));
		o.addProperty("filename", name);
		o.addProperty("size", bytes.length);
		o.addProperty("height", img == null ? 0 : img.getHeight());
		o.addProperty("width", img == null ? 0 : img.getWidth());
		return ok(o);
	}

	/** shield_group "7;12": new_group 0 turns do-not-disturb over, 1 (a new group) turns it off. */
	private Reply shield(Req r) {
		JsonArray shields = r.user().getAsJsonArray("shields");
		List<Integer> ids = members(s(r.body(), "shield_group"));
		if (ids.isEmpty()) throw new BadRequest("会话不存在");
		Collections.sort(ids);
		StringBuilder key = new StringBuilder();
		for (int id : ids) key.append(key.length() > 0 ? ";" : "").append(id);
		boolean had = false;
		for (int k = shields.size() - 1; k >= 0; k--)
			if (shields.get(k).getAsString().equals(key.toString())) {
				shields.remove(k);
				had = true;
			}
		boolean on = i(r.body(), "new_group") == 0 && !had;
		if (on) shields.add(key.toString());
		JsonObject o = new JsonObject();
		o.addProperty("content", on ? "add" : "del");
		return ok(o);
	}

	// ------------------------------------------------------------------ files

	private static byte[] b64(String s) {
		try {
			return Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new BadRequest("文件内容不是base64");
		}
	}

	/** Keeps bytes under /files/kind/N-name and returns that path. */
	private String store(String kind, String name, byte[] bytes) {
		String clean = name == null ? "" : name.replaceAll("[^A-Za-z0-9._-]", "");
		String path = "/files/" + kind + "/" + (nextId++) + (clean.isEmpty() ? ".jpg" : "-" + clean);
		files.put(path, bytes);
		return path;
	}

	private static BufferedImage image(byte[] bytes) {
		try {
			return ImageIO.read(new ByteArrayInputStream(bytes));
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/** At most 160 px on the longer side, nearest pixel. */
	private static byte[] thumbnail(BufferedImage img) {
		double f = Math.min(1.0, 160.0 / Math.max(img.getWidth(), img.getHeight()));
		int w = Math.max(1, (int) (img.getWidth() * f)), h = Math.max(1, (int) (img.getHeight() * f));
		BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) t.setRGB(x, y, img.getRGB((int) (x / f), (int) (y / f)));
		return encode(t, "jpg");
	}

	/** A plain square PNG with a colour of its own, for avatars, icons and ads. */
	private static byte[] png(String seed) {
		int rgb = 0x303030 | (seed.hashCode() & 0xcfcfcf);
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
		return encode(img, "png");
	}

	private static byte[] encode(BufferedImage img, String format) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, format, out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private Reply upload(Req r) {
		JsonObject b = r.body();
		String project = s(b, "project").replaceAll("[^A-Za-z0-9_-]", "");
		r.user().addProperty("last_upload_project", project);
		JsonArray contents = new JsonArray();
		if (b.has("content") && b.get("content").isJsonArray())
			for (JsonElement e : b.getAsJsonArray("content")) contents.add(base + store(project.isEmpty() ? "upload" : project, "", b64(e.getAsString())).substring(1));
		if (contents.size() == 0) throw new BadRequest("没有上传的图片");
		JsonObject o = new JsonObject();
		o.add("contents", contents);
		return ok(o);
	}

	private Reply saveSign(Req r) {
		JsonObject u = r.user();
		String data64 = s(r.body(), "myfile");
		if (data64.isEmpty()) throw new BadRequest("签名为空");
		String url = base + store("sign", "", b64(data64)).substring(1);
		if (!u.has("signs")) u.add("signs", new JsonArray());
		u.getAsJsonArray("signs").add(url);
		JsonObject o = new JsonObject();
		JsonArray contents = new JsonArray();
		contents.add(url);
		o.add("contents", contents);
		return ok(o);
	}

	private Reply feedback(Req r) {
		JsonObject u = r.user(), b = r.body().deepCopy();
		JsonArray icons = new JsonArray();
		if (b.has("icon") && b.get("icon").isJsonArray())
			for (JsonElement e : b.getAsJsonArray("icon")) icons.add(base + store("feedback", "", b64(e.getAsString())).substring(1));
		b.add("icon", icons);
		b.addProperty("time", stamp());
		if (!u.has("feedback")) u.add("feedback", new JsonArray());
		u.getAsJsonArray("feedback").add(b);
		return ok();
	}

	private Reply scanSign(Req r) {
		JsonObject u = r.user(), b = r.body().deepCopy();
		b.addProperty("uuid", r.q("uuid"));
		b.addProperty("time", stamp());
		if (!u.has("signins")) u.add("signins", new JsonArray());
		u.getAsJsonArray("signins").add(b);
		return ok();
	}
}
