package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.StubServer.find;
import static stubserver.StubServer.list;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.route;
import static stubserver.StubServer.section;
import static stubserver.StubServer.str;

/**
 * Part of the backend stand-in (see StubServer): the exam system's exercise papers (endpoints.md
 * E45, E46; data section papers, whose options are ranked "0", "1", ... and whose answers are those
 * ranks, several joined by ","). A paper is the user's when a course that holds it (a courseware
 * with its paperId) is free or bought by the user, itself or in a bought package.
 */
class ExamApi {

	static void register() {
		route("exam/studentCenter.do?action=getExamRecordPaginateResult", ExamApi::papers);
		route("exam/examPaper.do?action=findPaperForApp", ExamApi::paper);
	}

	/** E45: the signed-in user's papers of the school orgId, the page start/limit. */
	static Object papers(Request r) {
		JsonObject u = r.user();
		String orgId = r.param("orgId");
		int start = r.intParam("start", 0);
		int limit = r.intParam("limit", 12);
		JsonArray items = new JsonArray();
		int n = 0;
		for (JsonElement e : section("papers")) {
			JsonObject p = e.getAsJsonObject();
			if ((orgId == null || orgId.equals(str(p, "orgId", ""))) && usersPaper(u, str(p, "id", ""))) {
				if (n >= start && items.size() < limit) {
					items.add(obj("examPaperId", Integer.valueOf(str(p, "id", "0")), "examPaperName", p.get("examPaperName")));
				}
				n++;
			}
		}
		return obj("result", list(items));
	}

	/** E46: the paper epId with its questions (GET with epId in the query, or POST with it in the form). */
	static Object paper(Request r) {
		r.user();
		JsonObject p = find("papers", "id", r.param("epId"));
		if (p == null) {
			r.status(404);
			return obj("success", false, "message", "试卷不存在");
		}
		return obj("result", obj("id", str(p, "id", ""), "topicQuestions", p.get("topicQuestions")));
	}

	private static boolean usersPaper(JsonObject u, String paperId) {
		for (JsonElement e : section("courses")) {
			JsonObject c = e.getAsJsonObject();
			for (JsonElement w : c.getAsJsonArray("coursewares")) {
				if (paperId.equals(str(w.getAsJsonObject(), "paperId", null)) && PlayApi.readable(u, c)) {
					return true;
				}
			}
		}
		return false;
	}
}
