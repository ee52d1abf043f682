package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static stubserver.StubServer.find;
import static stubserver.StubServer.list;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.route;
import static stubserver.StubServer.str;

/**
 * Part of the backend stand-in (see StubServer): offline downloads. E33 getVideoUrlForOfflineDownload
 * hands the signed-in user a token for a courseware of a course he may read (PlayApi.token), which
 * E32 turns into the file that PlayApi's route files/* serves in the ranges the app asks for (X3);
 * for a course he may not read the path is empty, so E32 sends him to the no_auth marker.
 * E35 batchDeductCourseAuthority takes timesToDeduct plays off each named courseware's timesLeft
 * (-1 is unlimited and stays) and answers what is left.
 */
class DownloadApi {

	static void register() {
		route("www/course.do?action=getVideoUrlForOfflineDownload", DownloadApi::offlineUrl);
		route("mobile/course.do?action=batchDeductCourseAuthority", DownloadApi::deduct);
	}

	/** E33: courseware id of the course courseId (type nc) or course snapshot (type sc). */
	static Object offlineUrl(Request r) {
		JsonObject u = r.user();
		JsonObject c = find("courses", "sc".equals(r.param("type")) ? "snapshotId" : "id", r.param("courseId"));
		JsonObject w = c == null ? null : PlayApi.courseware(c, r.param("id"));
		if (w == null) {
			return obj("success", false, "message", "课件不存在");
		}
		return obj("success", true, "path", PlayApi.readable(u, c) ? PlayApi.token(w) : "");
	}

	/** E35: authoritiesToDeduct, a JSON array of {isSnapshot, courseId|courseSnapshotId, courseContentId, timesToDeduct}. */
	static Object deduct(Request r) {
		JsonObject u = r.user();
		JsonArray done = new JsonArray();
		for (JsonElement e : JsonParser.parseString(r.param("authoritiesToDeduct")).getAsJsonArray()) {
			JsonObject a = e.getAsJsonObject();
			boolean snapshot = a.has("isSnapshot") && a.get("isSnapshot").getAsBoolean();
			JsonObject c = find("courses", snapshot ? "snapshotId" : "id", str(a, snapshot ? "courseSnapshotId" : "courseId", ""));
			JsonObject w = c == null ? null : PlayApi.courseware(c, str(a, "courseContentId", ""));
			if (w == null || !PlayApi.readable(u, c)) {
				continue;
			}
			int left = Integer.parseInt(str(w, "timesLeft", "-1"));
			if (left >= 0) {
				left = Math.max(0, left - Integer.parseInt(str(a, "timesToDeduct", "0")));
				w.addProperty("timesLeft", left);
			}
			done.add(obj("courseContentId", str(w, "id", ""), "timesLeft", left));
		}
		return obj("success", true, "deductOperList", list(done));
	}
}
