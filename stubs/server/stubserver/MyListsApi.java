package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.contains;
import static stubserver.StubServer.find;
import static stubserver.StubServer.flag;
import static stubserver.StubServer.list;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.route;
import static stubserver.StubServer.str;
import static stubserver.StubServer.where;

/**
 * Part of the backend stand-in (see StubServer): the lists of the my page, each for the signed-in
 * user and the school orgId: favourites (endpoints.md E30), study record (E40, the user's history),
 * classes (E41, the bought packages), bought courses (E42, bought alone or in a bought package),
 * customised courses with their search (E43, the user's customCourses) and their categories (E44).
 * A course's progress is the share of its lessons that are among the user's watched coursewares;
 * it is completed at 100.
 */
class MyListsApi {

	static void register() {
		route("mobile/myFavorite.do?action=listFavoritesOfOrganization", MyListsApi::favorites);
		route("mobile/studyHistory.do?action=getStudyHistory", MyListsApi::history);
		route("www/ajax/account/course/optionalClassList", MyListsApi::classes);
		route("www/ajax/account/course/optionalCourseList", MyListsApi::boughtCourses);
		route("www/ajax/account/course/customCourseList", MyListsApi::customCourses);
		route("mobile/studyCenter.do?action=getAllCustomCourseCategoryInfo", MyListsApi::customCategories);
	}

	/** E30: the user's favourite courses of the school, the latest added first. */
	static Object favorites(Request r) {
		JsonObject u = r.user();
		List<JsonObject> courses = courses(u.getAsJsonArray("favorites"), r.param("orgId"));
		Collections.reverse(courses);
		JsonObject school = find("schools", "id", r.param("orgId"));
		JsonArray items = new JsonArray();
		for (JsonObject c : page(courses, r)) {
			items.add(obj("id", c.get("id"), "courseId", c.get("id"), "courseName", c.get("courseTitle"),
					"coursePhoto", c.get("photoUrl"), "courseDescription", str(c, "description", "null"),
					"courseType", c.get("courseType"), "providerName", c.get("owner"),
					"organizationName", str(school, "companyName", ""), "coursePrice", c.get("price"),
					"courseContentCount", lessons(c).size()));
		}
		return obj("totalCount", courses.size(), "result", list(items));
	}

	/** E40: what the user studied at the school, the latest first. */
	static Object history(Request r) {
		List<JsonObject> records = new ArrayList<JsonObject>();
		for (JsonElement e : r.user().getAsJsonArray("history")) {
			JsonObject h = e.getAsJsonObject();
			JsonObject c = find("courses", "id", h.get("courseId"));
			if (c != null && str(c, "orgId", "").equals(r.param("orgId"))) {
				records.add(h);
			}
		}
		Collections.sort(records, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return str(b, "endTime", "").compareTo(str(a, "endTime", ""));
			}
		});
		JsonArray items = new JsonArray();
		for (JsonObject h : page(records, r)) {
			JsonObject c = find("courses", "id", h.get("courseId"));
			int seconds = Integer.parseInt(str(h, "studyTimeLength", "0"));
			items.add(obj("title", c.get("courseTitle"), "courseType", c.get("courseType"), "itemId", str(c, "id", ""),
					"endTime", h.get("endTime"), "studyTimeLength", seconds / 60 + "分" + seconds % 60 + "秒"));
		}
		return obj("totalCount", records.size(), "result", list(items));
	}

	/** E41: the packages the user bought at the school; courseType all, package or presellPackage. */
	static Object classes(Request r) {
		JsonObject u = r.user();
		String type = r.param("courseType");
		List<JsonObject> classes = new ArrayList<JsonObject>();
		for (JsonObject c : courses(u.getAsJsonArray("purchased"), r.param("orgId"))) {
			String t = str(c, "courseType", "");
			if (!"course".equals(t) && ("all".equals(type) || t.equals("presellPackage".equals(type) ? "presell_package" : type))) {
				classes.add(c);
			}
		}
		return myclassList(u, classes, r);
	}

	/** E42: the courses the user bought at the school, alone or in a package; isCompleted "", completed or unCompleted. */
	static Object boughtCourses(Request r) {
		JsonObject u = r.user();
		JsonArray ids = new JsonArray();
		for (JsonElement p : u.getAsJsonArray("purchased")) {
			JsonObject c = find("courses", "id", p.getAsString());
			if (c != null && "course".equals(str(c, "courseType", ""))) {
				ids.add(p);
			} else if (c != null) {
				ids.addAll(c.getAsJsonArray("children"));
			}
		}
		return myclassList(u, completion(u, courses(ids, r.param("orgId")), r.param("isCompleted")), r);
	}

	/**
	 * E43: the courses the school opened to the user, optionally of categoryId (or below it) and
	 * completed or not; with searchWord, those whose title holds it.
	 */
	static Object customCourses(Request r) {
		JsonObject u = r.user();
		String categoryId = r.param("categoryId");
		String word = r.param("searchWord");
		List<JsonObject> courses = new ArrayList<JsonObject>();
		for (JsonObject c : completion(u, courses(u.getAsJsonArray("customCourses"), r.param("orgId")), r.param("isCompleted"))) {
			if ((categoryId == null || under(str(c, "categoryId", ""), categoryId))
					&& (word == null || str(c, "courseTitle", "").contains(word))) {
				courses.add(c);
			}
		}
		return myclassList(u, courses, r);
	}

	/** E44: the school's online categories under categoryId (the top ones without it) that hold courses opened to the user. */
	static Object customCategories(Request r) {
		JsonObject u = r.user();
		List<JsonObject> opened = courses(u.getAsJsonArray("customCourses"), r.param("orgId"));
		JsonArray items = new JsonArray();
		for (JsonObject cat : where("categories", "orgId", r.param("orgId"))) {
			String id = str(cat, "id", "");
			if (str(cat, "parentId", "").equals(r.param("categoryId") == null ? "" : r.param("categoryId"))
					&& flag(cat, "isOnline") && holds(id, opened)) {
				boolean children = false;
				for (JsonObject child : where("categories", "parentId", id)) {
					children |= flag(child, "isOnline") && holds(str(child, "id", ""), opened);
				}
				items.add(obj("categoryId", cat.get("id"), "categoryName", cat.get("categoryName"), "hasChildren", children));
			}
		}
		return obj("success", true, "result", list(items));
	}

	/** The Myclass items of the courses, one page of them, with the user's progress. */
	private static JsonObject myclassList(JsonObject u, List<JsonObject> courses, Request r) {
		JsonArray items = new JsonArray();
		for (JsonObject c : page(courses, r)) {
			JsonObject item = obj("courseId", c.get("id"), "courseTitle", c.get("courseTitle"),
					"coursePhotoUrl", c.get("photoUrl"), "courseContentCount", lessons(c).size(),
					"watchCourseContentCount", watched(u, c), "coursePrice", c.get("price"),
					"studyProgress", String.valueOf(progress(u, c)));
			if (str(c, "snapshotId", null) != null) {
				item.add("courseSnapshotInfoId", c.get("snapshotId"));
			}
			items.add(item);
		}
		return obj("totalCount", courses.size(), "result", list(items));
	}

	/** The courses of the ids (each once, in their order) that belong to the school. */
	private static List<JsonObject> courses(JsonArray ids, String orgId) {
		List<JsonObject> courses = new ArrayList<JsonObject>();
		for (JsonElement id : ids) {
			JsonObject c = find("courses", "id", id.getAsString());
			if (c != null && str(c, "orgId", "").equals(orgId) && !courses.contains(c)) {
				courses.add(c);
			}
		}
		return courses;
	}

	/** The courses whose completion matches isCompleted ("completed", "unCompleted"; anything else keeps all). */
	private static List<JsonObject> completion(JsonObject u, List<JsonObject> courses, String isCompleted) {
		List<JsonObject> kept = new ArrayList<JsonObject>();
		for (JsonObject c : courses) {
			boolean done = progress(u, c) >= 100;
			if ((!"completed".equals(isCompleted) || done) && (!"unCompleted".equals(isCompleted) || !done)) {
				kept.add(c);
			}
		}
		return kept;
	}

	/** The part from start, at most limit items. */
	private static List<JsonObject> page(List<JsonObject> all, Request r) {
		int start = Math.min(all.size(), Math.max(0, r.intParam("start", 0)));
		return all.subList(start, Math.min(all.size(), start + r.intParam("limit", 12)));
	}

	/** The lesson coursewares of the course, or of its children for a package. */
	private static List<JsonObject> lessons(JsonObject c) {
		List<JsonObject> lessons = new ArrayList<JsonObject>();
		for (JsonElement w : c.getAsJsonArray("coursewares")) {
			if (flag(w.getAsJsonObject(), "lesson")) {
				lessons.add(w.getAsJsonObject());
			}
		}
		for (JsonElement child : c.getAsJsonArray("children")) {
			lessons.addAll(lessons(find("courses", "id", child.getAsString())));
		}
		return lessons;
	}

	private static int watched(JsonObject u, JsonObject c) {
		int n = 0;
		for (JsonObject w : lessons(c)) {
			n += contains(u.getAsJsonArray("watched"), w.get("id")) ? 1 : 0;
		}
		return n;
	}

	/** The percentage of the course's lessons that the user watched, 0 for a course without lessons. */
	private static int progress(JsonObject u, JsonObject c) {
		int lessons = lessons(c).size();
		return lessons == 0 ? 0 : watched(u, c) * 100 / lessons;
	}

	/** Whether the category is the ancestor one or below it. */
	private static boolean under(String id, String ancestor) {
		for (JsonObject cat = find("categories", "id", id); cat != null; cat = find("categories", "id", str(cat, "parentId", ""))) {
			if (str(cat, "id", "").equals(ancestor)) {
				return true;
			}
		}
		return false;
	}

	/** Whether one of the courses is in the category or below it. */
	private static boolean holds(String categoryId, List<JsonObject> courses) {
		for (JsonObject c : courses) {
			if (under(str(c, "categoryId", ""), categoryId)) {
				return true;
			}
		}
		return false;
	}
}
