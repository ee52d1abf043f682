package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.UUID;

import static stubserver.StubServer.contains;
import static stubserver.StubServer.find;
import static stubserver.StubServer.list;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.route;
import static stubserver.StubServer.section;
import static stubserver.StubServer.str;

/**
 * Part of the backend stand-in (see StubServer): playing a courseware. E31 statistic authorises a
 * play, counts the courseware as watched by the user and hands out a token (section playTokens),
 * with the school's logo and marquee settings (section playSettings); E32 videoUrlForMobile
 * redirects the token to the courseware's file, or to a marker files/no_auth, not_exist, doing or
 * done_fail that answers 404; E34 gives the quiz times of a courseware (its timeSlots); the player
 * asks for the quiz paper of such a time with findQuestionsWithOutAuth (section papers).
 *
 * Route files/* serves the files that the coursewares' "file" name (X3): a small valid PDF for .pdf,
 * 4 KB starting like an FLV otherwise, made from the name. A Range header (bytes=a-b, a-, -n) gets
 * 206 with Content-Range, the download's own start/end query parameters get that slice, anything
 * else the whole file; always with Content-Length. The downloads (E33, X3) reuse token(...) and
 * this route.
 */
class PlayApi {

	static void register() {
		route("www/course.do?action=statistic", PlayApi::statistic);
		route("www/course.do?action=videoUrlForMobile", PlayApi::videoUrl);
		route("www/course.do?action=getTestDuringCourse", PlayApi::testTimes);
		route("exam/examPaper.do?action=findQuestionsWithOutAuth", PlayApi::quiz);
		route("files/*", PlayApi::file);
	}

	/** E31: lets the user play courseware id of the course courseId (type nc) or course snapshot (type sc), counting the play off its timesLeft (-1: no limit). */
	static Object statistic(Request r) {
		JsonObject u = r.user();
		JsonObject c = find("courses", "sc".equals(r.param("type")) ? "snapshotId" : "id", r.param("courseId"));
		JsonObject w = c == null ? null : courseware(c, r.param("id"));
		if (w == null) {
			return obj("success", false, "message", "课件不存在");
		} else if (!readable(u, c)) {
			return obj("success", false, "message", "请先购买课程");
		} else if ("0".equals(str(w, "timesLeft", ""))) {
			return obj("success", false, "message", "授权数已用完");
		}
		int left = Integer.parseInt(str(w, "timesLeft", "-1"));
		if (left > 0) {
			w.addProperty("timesLeft", left - 1);
		}
		if (!u.has("watched")) {
			u.add("watched", new JsonArray());
		}
		if (!contains(u.getAsJsonArray("watched"), w.get("id"))) {
			u.getAsJsonArray("watched").add(w.get("id"));
		}
		JsonObject answer = obj("success", true, "message", "success", "path", token(w), "uuid", UUID.randomUUID().toString());
		JsonObject settings = find("playSettings", "orgId", str(c, "orgId", ""));
		if (settings != null) {
			for (String k : settings.keySet()) {
				if (!k.equals("orgId")) {
					answer.add(k, settings.get(k));
				}
			}
		}
		return answer;
	}

	/** A new token for the courseware w, which E32 turns into its file (E33 hands it out as well). */
	static String token(JsonObject w) {
		String token = UUID.randomUUID().toString().replace("-", "");
		section("playTokens").add(obj("token", token, "coursewareId", w.get("id")));
		return token;
	}

	/** E32 (no cookie): the token id, issued for courseware courseId, redirects to its file or to a marker. */
	static Object videoUrl(Request r) {
		JsonObject t = find("playTokens", "token", r.param("id"));
		JsonObject w = null;
		for (JsonElement e : section("courses")) {
			w = w != null ? w : courseware(e.getAsJsonObject(), r.param("courseId"));
		}
		String target;
		if (t == null || !str(t, "coursewareId", "").equals(r.param("courseId"))) {
			target = "no_auth";
		} else if (w == null || str(w, "file", null) == null) {
			target = "not_exist";
		} else if (!"done".equals(str(w, "convertStatus", "done"))) {
			target = str(w, "convertStatus", "");
		} else {
			r.redirect(r.base() + str(w, "file", ""));
			return null;
		}
		r.redirect(r.base() + "files/" + target);
		return null;
	}

	/** E34: the quiz times (seconds) and paper ids of courseware id. */
	static Object testTimes(Request r) {
		r.user();
		JsonObject w = null;
		for (JsonElement e : section("courses")) {
			w = w != null ? w : courseware(e.getAsJsonObject(), r.param("id"));
		}
		if (w == null) {
			return obj("success", false, "message", "课件不存在");
		}
		JsonArray slots = w.has("timeSlots") ? w.getAsJsonArray("timeSlots").deepCopy() : new JsonArray();
		return obj("success", true, "result", list(slots));
	}

	/** The quiz paper epId, asked for by the player at a quiz time; shaped like E46. */
	static Object quiz(Request r) {
		JsonObject p = find("papers", "id", r.param("epId"));
		if (p == null) {
			r.status(404);
			return obj("success", false, "message", "试卷不存在");
		}
		return obj("result", obj("id", str(p, "id", ""), "topicQuestions", p.get("topicQuestions")));
	}

	/** X3: a file some courseware names, whole, by a Range header (206) or by the query's start/end. */
	static Object file(Request r) {
		String name = r.path();
		JsonObject w = null;
		for (JsonElement e : section("courses")) {
			for (JsonElement x : e.getAsJsonObject().getAsJsonArray("coursewares")) {
				w = w == null && name.equals(str(x.getAsJsonObject(), "file", null)) ? x.getAsJsonObject() : w;
			}
		}
		if (w == null) {
			r.status(404);
			return obj("success", false, "message", "no such file: " + name);
		}
		byte[] all = name.endsWith(".pdf") ? pdf("Courseware " + str(w, "id", "")) : video(name);
		r.contentType(name.endsWith(".pdf") ? "application/pdf" : "video/x-flv");
		r.header("Accept-Ranges", "bytes");
		String range = r.header("Range");
		int from = 0;
		int to = all.length - 1;
		if (range != null && range.startsWith("bytes=")) {
			String[] ab = range.substring(6).split("-", -1);
			if (ab[0].isEmpty()) {
				from = Math.max(0, all.length - Integer.parseInt(ab[1].trim()));
			} else {
				from = Integer.parseInt(ab[0].trim());
				to = ab[1].isEmpty() ? to : Math.min(to, Integer.parseInt(ab[1].trim()));
			}
			if (from > to) {
				r.status(416);
				r.header("Content-Range", "bytes */" + all.length);
				return null;
			}
			r.status(206);
			r.header("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
		} else if (r.param("start") != null) {
			// 下载时的断点续传：start为已下载的字节数，end为总大小
			from = Math.min(all.length, r.intParam("start", 0));
			to = Math.min(all.length, r.intParam("end", all.length)) - 1;
		}
		byte[] part = new byte[Math.max(0, to - from + 1)];
		System.arraycopy(all, from, part, 0, part.length);
		return part;
	}

	/** A one-page PDF showing the text (ASCII). */
	static byte[] pdf(String text) {
		String stream = "BT /F1 24 Tf 40 100 Td (" + text + ") Tj ET";
		String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 400 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** 4 KB that start like an FLV file, the rest drawn from the name. */
	static byte[] video(String name) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0}, 0, 13);
		byte[] rest = new byte[4096 - 13];
		new Random(name.hashCode()).nextBytes(rest);
		out.write(rest, 0, rest.length);
		return out.toByteArray();
	}

	/** The courseware id of course c, or null. */
	static JsonObject courseware(JsonObject c, String id) {
		for (JsonElement e : c.getAsJsonArray("coursewares")) {
			if (str(e.getAsJsonObject(), "id", "").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The course is free, or the user bought it or a package that holds it. */
	static boolean readable(JsonObject u, JsonObject c) {
		if (c.get("price").getAsDouble() == 0) {
			return true;
		}
		for (JsonElement p : u.getAsJsonArray("purchased")) {
			JsonObject pack = find("courses", "id", p.getAsString());
			if (p.getAsString().equals(str(c, "id", "")) || (pack != null && contains(pack.getAsJsonArray("children"), c.get("id")))) {
				return true;
			}
		}
		return false;
	}
}
