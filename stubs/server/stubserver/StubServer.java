package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's backend (www., mobile. and passport.learnhub.example, the exam system under
 * www.learnhub.example/exam/, and the update-check host update.example / stat.learnhub.example).
 * A small HTTP/1.1 server on 127.0.0.1 and a free port, serving those bases under the path prefixes
 * www/, mobile/, passport/, exam/ and update/ of one address. It is its own small server rather than
 * the JDK's com.sun.net.httpserver, because that one rewrites "Set-Cookie" to "Set-cookie" and the
 * app only reads a header spelled "Set-Cookie" (HttpHelper.doLoginPost).
 *
 * Its data is the JSON file stubs/server/data.json (or -Dsimpleness.data=PATH), read at start; the
 * text "${server}" in it becomes this server's address. What requests change is kept in memory in
 * that data (see data()); reset() reads the file again and forgets the sessions.
 *
 * start() sets the system property simpleness.server to "http://127.0.0.1:PORT/"; UrlHelper reads it
 * when it loads, so start the server before UrlHelper is used.
 *
 * Endpoints are grouped by area in *Api classes; each registers its routes in register() with
 * route(...), and is called from registerAll() below in one line.
 */
public final class StubServer {

	/** Name of the system property that points the app at this server. */
	public static final String SETTING = "simpleness.server";

	/** Handles one request; returns a JsonElement, a String, a byte[] or null (empty body). */
	public interface Handler {
		Object handle(Request r) throws Exception;
	}

	/** Thrown by Request.user() when no one is logged in: answered 401 {"success":false,"message":"notLogin"}. */
	public static class NotLoggedIn extends RuntimeException {
	}

	private static ServerSocket socket;
	private static String base;
	private static String dataPath;
	private static JsonObject data;
	private static final Map<String, Handler> routes = new TreeMap<String, Handler>();
	/** JSESSIONID -> username of the live sessions; a later login of the same user kicks the older one. */
	private static final Map<String, String> sessions = new HashMap<String, String>();
	private static final Map<String, String> kicked = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();

	private StubServer() {
	}

	/** The endpoint groups, one line each. */
	private static void registerAll() {
		AccountApi.register();
		HomeApi.register();
		SearchApi.register();
		CourseApi.register();
		ImageApi.register();
		NewsApi.register();
		ExamApi.register();
		ProfileApi.register();
		MyListsApi.register();
		PlayApi.register();
		PayApi.register();
		DownloadApi.register();
	}

	/**
	 * Starts the server once per class loader (later calls return the same address), loads the data
	 * file and sets the system property simpleness.server. Returns the address, "http://127.0.0.1:PORT/".
	 */
	public static synchronized String start() {
		if (socket != null) {
			return base;
		}
		try {
			socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		base = "http://127.0.0.1:" + socket.getLocalPort() + "/";
		registerAll();
		load(System.getProperty("simpleness.data", "stubs/server/data.json"));
		System.setProperty(SETTING, base);
		Thread accept = new Thread(new Runnable() {
			public void run() {
				while (true) {
					final Socket s;
					try {
						s = socket.accept();
					} catch (IOException e) {
						return;
					}
					Thread t = new Thread(new Runnable() {
						public void run() {
							serve(s);
						}
					}, "stubserver-conn");
					t.setDaemon(true);
					t.start();
				}
			}
		}, "stubserver");
		accept.setDaemon(true);
		accept.start();
		return base;
	}

	/** The server's address, "http://127.0.0.1:PORT/"; null before start(). */
	public static String base() {
		return base;
	}

	/** A fresh state: reads the current data file again and ends every session. */
	public static synchronized void reset() {
		load(dataPath);
	}

	/** Uses another data file (a path relative to the project folder, or absolute) from now on, in a fresh state. */
	public static synchronized void load(String path) {
		try {
			String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
			data = JsonParser.parseString(text.replace("${server}", base == null ? "" : base)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + path, e);
		}
		dataPath = path;
		sessions.clear();
		kicked.clear();
	}

	/** The data in memory; handlers read and change it while they hold the server's lock. */
	public static JsonObject data() {
		return data;
	}

	/** Adds a route. key is the base prefix and path as UrlHelper writes it, e.g.
	 * "mobile/orgWebSchool.do?action=getOrgHomePageInfo" (matches that action), "www/taskTrigger.do"
	 * (any action), or "passport/login/*" (every path that starts so). */
	public static void route(String key, Handler handler) {
		routes.put(key, handler);
	}

	// ---------------------------------------------------------------- sessions and users

	/** Starts a session for the user and sets its cookies JSESSIONID and MASUSS on the answer. */
	static void login(Request r, JsonObject user) {
		String name = user.get("username").getAsString();
		for (Map.Entry<String, String> e : new HashMap<String, String>(sessions).entrySet()) {
			if (e.getValue().equals(name)) {
				sessions.remove(e.getKey());
				kicked.put(e.getKey(), name);
			}
		}
		String id = token();
		sessions.put(id, name);
		r.header("Set-Cookie", "JSESSIONID=" + id + "; Path=/; HttpOnly");
		r.header("Set-Cookie", "MASUSS=" + token() + "; Path=/");
	}

	/** "live", "kicked" (the user logged in again elsewhere) or "none" for the request's JSESSIONID. */
	static String sessionState(Request r) {
		String id = r.cookie("JSESSIONID");
		if (id != null && sessions.containsKey(id)) {
			return "live";
		}
		return id != null && kicked.containsKey(id) ? "kicked" : "none";
	}

	/** The logged-in user of the request, or null. */
	static JsonObject sessionUser(Request r) {
		String id = r.cookie("JSESSIONID");
		String name = id == null ? null : sessions.get(id);
		return name == null ? null : find("users", "username", name);
	}

	private static String token() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x));
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- data helpers

	/** A top-level section of the data (users, schools, categories, courses, comments, news, papers, ...). */
	public static JsonArray section(String name) {
		JsonElement e = data.get(name);
		if (e == null) {
			e = new JsonArray();
			data.add(name, e);
		}
		return e.getAsJsonArray();
	}

	/** The first item of a section whose key has that value (compared as text), or null. */
	public static JsonObject find(String section, String key, Object value) {
		for (JsonElement e : section(section)) {
			JsonElement v = e.getAsJsonObject().get(key);
			if (v != null && !v.isJsonNull() && v.getAsString().equals(String.valueOf(value))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The items of a section whose key has that value (compared as text), in data order. */
	public static List<JsonObject> where(String section, String key, Object value) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonElement e : section(section)) {
			JsonElement v = e.getAsJsonObject().get(key);
			if (v != null && !v.isJsonNull() && v.getAsString().equals(String.valueOf(value))) {
				items.add(e.getAsJsonObject());
			}
		}
		return items;
	}

	/** A JSON object from key, value pairs (values: JsonElement, String, Number, Boolean or null). */
	public static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.add((String) kv[i], json(kv[i + 1]));
		}
		return o;
	}

	/** {"list": items}, the wrapper the app reads around every array. */
	public static JsonObject list(JsonArray items) {
		return obj("list", items);
	}

	/** A new object holding the given keys of o (those it has). */
	public static JsonObject pick(JsonObject o, String... keys) {
		JsonObject c = new JsonObject();
		for (String k : keys) {
			if (o.has(k)) {
				c.add(k, o.get(k).deepCopy());
			}
		}
		return c;
	}

	/** o's key as text, or def when missing or null. */
	public static String str(JsonObject o, String key, String def) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? def : e.getAsString();
	}

	/** o's key as a boolean, false when missing. */
	public static boolean flag(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e != null && !e.isJsonNull() && e.getAsBoolean();
	}

	/** Whether the array holds the value (compared as text). */
	public static boolean contains(JsonArray a, Object value) {
		if (a != null) {
			for (JsonElement e : a) {
				if (e.getAsString().equals(String.valueOf(value))) {
					return true;
				}
			}
		}
		return false;
	}

	static JsonElement json(Object v) {
		if (v == null) {
			return JsonNull.INSTANCE;
		} else if (v instanceof JsonElement) {
			return (JsonElement) v;
		} else if (v instanceof Number) {
			return new JsonPrimitive((Number) v);
		} else if (v instanceof Boolean) {
			return new JsonPrimitive((Boolean) v);
		}
		return new JsonPrimitive(String.valueOf(v));
	}

	// ---------------------------------------------------------------- HTTP

	private static void serve(Socket s) {
		try {
			s.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			Request r = Request.read(in, base);
			if (r != null) {
				dispatch(r);
				OutputStream out = s.getOutputStream();
				r.write(out);
				out.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// closed anyway
			}
		}
	}

	private static void dispatch(Request r) {
		String path = r.path();
		String action = r.query("action");
		Handler h = action == null ? null : routes.get(path + "?action=" + action);
		if (h == null) {
			h = routes.get(path);
		}
		if (h == null) {
			String best = null;
			for (String k : routes.keySet()) {
				if (k.endsWith("*") && path.startsWith(k.substring(0, k.length() - 1))
						&& (best == null || k.length() > best.length())) {
					best = k;
				}
			}
			h = best == null ? null : routes.get(best);
		}
		if (h == null) {
			r.status(404);
			r.body(obj("success", false, "message", "no such address: " + path).toString());
			return;
		}
		try {
			Object result;
			synchronized (StubServer.class) {
				result = h.handle(r);
			}
			r.body(result);
		} catch (NotLoggedIn e) {
			r.status(401);
			r.body(obj("success", false, "message", "notLogin").toString());
		} catch (Exception e) {
			e.printStackTrace();
			r.status(500);
			r.body(obj("success", false, "message", String.valueOf(e)).toString());
		}
	}

	/** The start command's server: java stubserver.StubServer [data file]; prints its address and runs until killed. */
	public static void main(String[] args) throws Exception {
		if (args.length > 0) {
			System.setProperty("simpleness.data", args[0]);
		}
		System.out.println(start());
		Thread.currentThread().join();
	}
}
