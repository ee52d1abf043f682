package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import static stubserver.StubServer.contains;
import static stubserver.StubServer.find;
import static stubserver.StubServer.list;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.pick;
import static stubserver.StubServer.route;
import static stubserver.StubServer.section;
import static stubserver.StubServer.str;
import static stubserver.StubServer.where;

/**
 * Part of the backend stand-in (see StubServer): the course detail (endpoints.md E20, E21), the
 * share check (E22), the comments and replies of a course (E23-E27, data section comments) and
 * adding and removing a favourite (E28, E29; the user's favorites).
 */
class CourseApi {

	static void register() {
		route("mobile/course.do?action=getCourseDetail", CourseApi::detail);
		route("www/studyCenter.do?action=showCustomCourseList", CourseApi::presellDetail);
		route("www/course.do?action=checkIfExistShareContent", CourseApi::shareContent);
		route("www/onlineQA.do?action=getQuestionAndCourseCommentList", CourseApi::comments);
		route("www/question.do?action=saveQuestion", CourseApi::saveQuestion);
		route("www/question.do?action=reply", CourseApi::reply);
		route("www/question.do?action=deleteQuestion", CourseApi::deleteQuestion);
		route("www/question.do?action=deleteReply", CourseApi::deleteReply);
		route("mobile/changeFavorite.do?action=addCourseToFavourite", CourseApi::addFavorite);
		route("mobile/changeFavorite.do?action=deleteCourseFromFavourite", CourseApi::deleteFavorite);
	}

	/** E20: the course courseId as the user sees it (canRead, collected); 404 when there is no such course. */
	static Object detail(Request r) {
		return detail(r, find("courses", "id", r.param("courseId")), null);
	}

	/** E21: the course ccgId seen through the presell item itemId, which makes it readable once bought. */
	static Object presellDetail(Request r) {
		return detail(r, find("courses", "id", r.param("ccgId")), r.param("itemId"));
	}

	private static Object detail(Request r, JsonObject c, String itemId) {
		if (c == null) {
			r.status(404);
			return obj("success", false, "message", "课程不存在");
		}
		JsonObject u = r.userOrNull();
		double price = c.get("price").getAsDouble();
		boolean canRead = price == 0 || bought(u, c.get("id").getAsString())
				|| (itemId != null && bought(u, itemId));
		JsonObject overview = obj("id", str(c, "id", ""), "courseTitle", c.get("courseTitle"), "owner", c.get("owner"),
				"photoUrl", c.get("photoUrl"), "coursePhotoUrl", c.get("photoUrl"), "largeCoursePhoto", c.get("photoUrl"),
				"createTime", c.get("createTime"), "courseType", c.get("courseType"), "totalLength", c.get("totalLength"),
				"studyTimes", c.get("studyTimes"), "commentCnt", String.valueOf(where("comments", "courseId", c.get("id")).size()),
				"canRead", canRead, "price", price, "isExternalLink", c.get("isExternalLink"), "isFree", price == 0,
				"downloadEnabled", c.get("downloadEnabled"), "threewinType", str(c, "threewinType", ""));
		if (str(c, "snapshotId", null) != null) {
			overview.add("snapshotId", c.get("snapshotId"));
		}
		// 分类的一级、二级、三级名称，没有的级别为"null"
		List<String> topics = new ArrayList<String>();
		for (JsonObject cat = find("categories", "id", c.get("categoryId")); cat != null;
				cat = find("categories", "id", str(cat, "parentId", ""))) {
			topics.add(0, str(cat, "categoryName", ""));
		}
		while (topics.size() < 3) {
			topics.add("null");
		}
		JsonObject description = obj("FTopicTitle", topics.get(0), "STopicTitle", topics.get(1),
				"TTopicTitle", topics.get(2), "description", str(c, "description", "null"), "tags", str(c, "tags", ""));
		JsonArray children = new JsonArray();
		for (JsonElement id : c.getAsJsonArray("children")) {
			JsonObject child = find("courses", "id", id.getAsString());
			children.add(obj("id", str(child, "id", ""), "courseTitle", child.get("courseTitle"),
					"description", str(child, "description", "null"), "photoUrl", child.get("photoUrl"),
					"snapShotId", str(child, "snapshotId", "")));
		}
		JsonArray contents = new JsonArray();
		for (JsonElement e : c.getAsJsonArray("coursewares")) {
			JsonObject w = pick(e.getAsJsonObject(), "id", "contentTitle", "level", "lesson", "lessonType",
					"contentType", "convertStatus", "paperId", "paperName", "paperHasQuestion", "canSkipTest",
					"threewinType", "timesLeft", "studyProgress");
			w.add("parentId", e.getAsJsonObject().get("parentId"));
			contents.add(w);
		}
		return obj("organizationId", str(c, "orgId", ""), "collected", u != null && contains(u.getAsJsonArray("favorites"), c.get("id")),
				"overviewInfo", overview, "descriptionInfo", description,
				"childrenCourseList", list(children), "courseContentList", list(contents));
	}

	/** The user bought the course or item, itself or in a bought package or class. */
	private static boolean bought(JsonObject u, String id) {
		if (u == null) {
			return false;
		}
		for (JsonElement p : u.getAsJsonArray("purchased")) {
			JsonObject pack = find("courses", "id", p.getAsString());
			if (p.getAsString().equals(id) || (pack != null && contains(pack.getAsJsonArray("children"), id))) {
				return true;
			}
		}
		return false;
	}

	/** E22: whether the course exists to be shared; the app sends it and does not read the answer. */
	static Object shareContent(Request r) {
		return obj("success", find("courses", "id", r.param("courseId")) != null);
	}

	/** E23: the course's comments, newest first, from start, at most limit, with their replies. */
	static Object comments(Request r) {
		JsonObject c = find("courses", "id", r.param("courseId"));
		if (c == null || !str(c, "orgId", "").equals(r.param("organizationId"))) {
			return obj("success", false, "message", "课程不存在");
		}
		JsonObject u = r.userOrNull();
		List<JsonObject> all = where("comments", "courseId", c.get("id"));
		Collections.reverse(all);
		int start = Math.max(0, r.intParam("start", 0));
		int end = Math.min(all.size(), start + r.intParam("limit", 20));
		JsonArray items = new JsonArray();
		for (JsonObject q : all.subList(Math.min(start, end), end)) {
			JsonObject author = find("users", "id", q.get("userId"));
			JsonArray replies = new JsonArray();
			for (JsonElement e : q.getAsJsonArray("responses")) {
				JsonObject a = e.getAsJsonObject();
				JsonObject by = find("users", "id", a.get("userId"));
				replies.add(obj("id", a.get("id"), "content", a.get("content"), "screenName", by.get("screenName"),
						"userName", by.get("username"), "photoUrl", by.get("photoUrl"), "postTime", a.get("postTime"),
						"respondentId", by.get("id"), "canDelete", u != null && u.get("id").equals(by.get("id"))));
			}
			items.add(obj("id", q.get("id"), "itemId", q.get("id"), "itemType", "question", "content", q.get("content"),
					"source", q.get("source"), "courseTitle", c.get("courseTitle"), "courseId", c.get("id"),
					"courseType", c.get("courseType"), "photoUrl", author.get("photoUrl"), "postTime", q.get("postTime"),
					"canDelete", u != null && u.get("id").equals(author.get("id")), "canResponse", u != null,
					"onlineQAUserId", author.get("id"), "onlineQAUserName", author.get("username"),
					"onlineQAUserScreenName", author.get("screenName"), "responseDTOList", list(replies)));
		}
		return obj("success", true, "result", obj("list", items, "totalCount", all.size()));
	}

	/** E24: a new comment of the user on courseId. */
	static Object saveQuestion(Request r) {
		JsonObject u = r.userOrNull();
		JsonObject c = find("courses", "id", r.param("courseId"));
		String content = r.param("content");
		if (u == null) {
			return obj("success", false, "message", "notLogin");
		} else if (c == null) {
			return obj("success", false, "message", "课程不存在");
		} else if (content == null || content.trim().isEmpty()) {
			return obj("success", false, "message", "内容不能为空");
		}
		section("comments").add(obj("id", nextId(), "courseId", c.get("id"), "userId", u.get("id"), "content", content,
				"postTime", now(), "source", "android", "responses", new JsonArray()));
		return obj("success", true, "message", "success");
	}

	/** E25: the user's reply to the comment questionId. */
	static Object reply(Request r) {
		JsonObject u = r.userOrNull();
		JsonObject q = find("comments", "id", r.param("questionId"));
		String answer = r.param("answer");
		if (u == null) {
			return obj("success", false, "message", "notLogin");
		} else if (q == null) {
			return obj("success", false, "message", "评论不存在");
		} else if (answer == null || answer.trim().isEmpty()) {
			return obj("success", false, "message", "内容不能为空");
		}
		q.getAsJsonArray("responses").add(obj("id", nextId(), "userId", u.get("id"), "content", answer, "postTime", now()));
		return obj("success", true, "message", "success");
	}

	/** E26: deletes the comment questionId of courseId, if the user wrote it. */
	static Object deleteQuestion(Request r) {
		JsonObject u = r.userOrNull();
		JsonObject q = find("comments", "id", r.param("questionId"));
		if (u == null) {
			return obj("success", false, "message", "notLogin");
		} else if (q == null || !str(q, "courseId", "").equals(r.param("courseId"))) {
			return obj("success", false, "message", "评论不存在");
		} else if (!q.get("userId").equals(u.get("id"))) {
			return obj("success", false, "message", "只能删除自己的评论");
		}
		section("comments").remove(q);
		return obj("success", true, "message", "success");
	}

	/** E27: deletes the reply answerId of the comment questionId, if the user wrote it. */
	static Object deleteReply(Request r) {
		JsonObject u = r.userOrNull();
		JsonObject q = find("comments", "id", r.param("questionId"));
		if (u == null) {
			return obj("success", false, "message", "notLogin");
		} else if (q != null) {
			for (Iterator<JsonElement> it = q.getAsJsonArray("responses").iterator(); it.hasNext();) {
				JsonObject a = it.next().getAsJsonObject();
				if (str(a, "id", "").equals(r.param("answerId"))) {
					if (!a.get("userId").equals(u.get("id"))) {
						return obj("success", false, "message", "只能删除自己的回复");
					}
					it.remove();
					return obj("success", true, "message", "success");
				}
			}
		}
		return obj("success", false, "message", "回复不存在");
	}

	/** E28: adds the course id to the user's favorites; the message "success" means added. */
	static Object addFavorite(Request r) {
		JsonObject u = r.userOrNull();
		String id = r.param("id");
		if (u == null) {
			return obj("success", false, "message", "notLogin");
		} else if (id == null || !id.matches("\\d+")) {
			return obj("success", false, "message", "courseId is not number");
		} else if (find("courses", "id", id) == null) {
			return obj("success", false, "message", "课程不存在");
		}
		if (!contains(u.getAsJsonArray("favorites"), id)) {
			u.getAsJsonArray("favorites").add(Integer.parseInt(id));
		}
		return obj("success", true, "message", "success");
	}

	/** E29: removes the course id from the user's favorites; success false when it was not there. */
	static Object deleteFavorite(Request r) {
		JsonArray favorites = r.user().getAsJsonArray("favorites");
		for (Iterator<JsonElement> it = favorites.iterator(); it.hasNext();) {
			if (it.next().getAsString().equals(r.param("id"))) {
				it.remove();
				return obj("success", true);
			}
		}
		return obj("success", false, "message", "未收藏该课程");
	}

	/** A new id for a comment or reply, above every id in the comments section. */
	private static int nextId() {
		int max = 0;
		for (JsonElement e : section("comments")) {
			JsonObject q = e.getAsJsonObject();
			max = Math.max(max, q.get("id").getAsInt());
			for (JsonElement a : q.getAsJsonArray("responses")) {
				max = Math.max(max, a.getAsJsonObject().get("id").getAsInt());
			}
		}
		return max + 1;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
