package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see StubServer): one HTTP request and the answer being built for it.
 * Parameters come from the query string and, for a form POST, from the body; values are decoded
 * when they are percent-encoded and kept as they are otherwise (the app sends most of them raw).
 */
public class Request {

	private final String base;
	private String method;
	private String path;
	private final Map<String, String> headers = new HashMap<String, String>();
	private final Map<String, String> query = new HashMap<String, String>();
	private final Map<String, String> form = new HashMap<String, String>();
	private byte[] body = new byte[0];

	private int status = 200;
	private String contentType = "application/json;charset=UTF-8";
	private final List<String[]> answerHeaders = new ArrayList<String[]>();
	private byte[] answer = new byte[0];

	private Request(String base) {
		this.base = base;
	}

	// ---------------------------------------------------------------- what was asked

	/** GET, POST, ... */
	public String method() {
		return method;
	}

	/** The path without the leading "/", "//" made "/", e.g. "mobile/orgWebSchool.do". */
	public String path() {
		return path;
	}

	/** The server's address, "http://127.0.0.1:PORT/". */
	public String base() {
		return base;
	}

	/** A request header (name in any case), or null. */
	public String header(String name) {
		return headers.get(name.toLowerCase());
	}

	/** A parameter of the query string, or null. */
	public String query(String name) {
		return query.get(name);
	}

	/** A parameter of the query string or the form body, or null. */
	public String param(String name) {
		String v = query.get(name);
		return v != null ? v : form.get(name);
	}

	/** A parameter as a number, def when missing or not a number. */
	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(param(name).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** The raw body (e.g. a multipart upload). */
	public byte[] body() {
		return body;
	}

	/** A cookie sent in the Cookie header, or null. */
	public String cookie(String name) {
		String c = header("Cookie");
		if (c != null) {
			for (String part : c.split("[;,]")) {
				String p = part.trim();
				if (p.startsWith(name + "=")) {
					return p.substring(name.length() + 1);
				}
			}
		}
		return null;
	}

	/** The logged-in user (an item of the data's users), or null. */
	public JsonObject userOrNull() {
		return StubServer.sessionUser(this);
	}

	/** The logged-in user; without one the request is answered 401 {"success":false,"message":"notLogin"}. */
	public JsonObject user() {
		JsonObject u = userOrNull();
		if (u == null) {
			throw new StubServer.NotLoggedIn();
		}
		return u;
	}

	// ---------------------------------------------------------------- the answer

	public void status(int code) {
		status = code;
	}

	public void contentType(String type) {
		contentType = type;
	}

	/** Adds an answer header, spelled exactly as given (several with one name are allowed). */
	public void header(String name, String value) {
		answerHeaders.add(new String[] {name, value});
	}

	/** Answers 302 to the given address. */
	public void redirect(String url) {
		status = 302;
		header("Location", url);
	}

	void body(Object result) {
		if (result == null) {
			answer = new byte[0];
		} else if (result instanceof byte[]) {
			answer = (byte[]) result;
		} else if (result instanceof JsonElement) {
			answer = result.toString().getBytes(StandardCharsets.UTF_8);
		} else {
			answer = String.valueOf(result).getBytes(StandardCharsets.UTF_8);
		}
	}

	void write(OutputStream out) throws IOException {
		StringBuilder h = new StringBuilder();
		h.append("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
		h.append("Content-Type: ").append(contentType).append("\r\n");
		h.append("Content-Length: ").append(answer.length).append("\r\n");
		h.append("Connection: close\r\n");
		for (String[] x : answerHeaders) {
			h.append(x[0]).append(": ").append(x[1]).append("\r\n");
		}
		h.append("\r\n");
		out.write(h.toString().getBytes(StandardCharsets.UTF_8));
		if (!"HEAD".equals(method)) {
			out.write(answer);
		}
	}

	private static String reason(int code) {
		switch (code) {
		case 200: return "OK";
		case 302: return "Found";
		case 401: return "Unauthorized";
		case 404: return "Not Found";
		default: return "Status";
		}
	}

	// ---------------------------------------------------------------- reading

	static Request read(InputStream in, String base) throws IOException {
		String line = line(in);
		if (line == null || line.isEmpty()) {
			return null;
		}
		Request r = new Request(base);
		String[] first = line.split(" ");
		r.method = first[0];
		// the app sends search words raw, so the target runs to the last space (before the version)
		String target = first.length > 2 ? line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' ')) : first.length > 1 ? first[1] : "/";
		String header;
		while ((header = line(in)) != null && !header.isEmpty()) {
			int c = header.indexOf(':');
			if (c > 0) {
				r.headers.put(header.substring(0, c).trim().toLowerCase(), header.substring(c + 1).trim());
			}
		}
		int q = target.indexOf('?');
		String p = q < 0 ? target : target.substring(0, q);
		while (p.contains("//")) {
			p = p.replace("//", "/");
		}
		r.path = p.startsWith("/") ? p.substring(1) : p;
		if (q >= 0) {
			parse(target.substring(q + 1), r.query);
		}
		String length = r.header("Content-Length");
		if (length != null) {
			byte[] b = new byte[Integer.parseInt(length)];
			int n = 0;
			while (n < b.length) {
				int k = in.read(b, n, b.length - n);
				if (k < 0) {
					break;
				}
				n += k;
			}
			r.body = b;
		} else if ("chunked".equalsIgnoreCase(r.header("Transfer-Encoding"))) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			int size;
			while ((size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0) {
				for (int i = 0; i < size; i++) {
					b.write(in.read());
				}
				line(in);
			}
			line(in);
			r.body = b.toByteArray();
		}
		String type = r.header("Content-Type");
		if ("POST".equals(r.method) && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
			parse(new String(r.body, StandardCharsets.UTF_8), r.form);
		}
		return r;
	}

	private static void parse(String s, Map<String, String> into) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int e = pair.indexOf('=');
			String k = e < 0 ? pair : pair.substring(0, e);
			String v = e < 0 ? "" : pair.substring(e + 1);
			into.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		if (!s.contains("%")) {
			return s;
		}
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				b.write(c);
			}
		}
		if (c < 0 && b.size() == 0) {
			return null;
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}
}
