package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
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
 * Part of the backend stand-in (see StubServer): the search tab (endpoints.md E10) and its course and
 * class pages (E11, E12): the school's top categories and the courses or classes to guess at, most
 * played first, leaving out those the user has bought; the sub-categories (E13), the top categories
 * of the result screen's filter (E14), the school's hot keywords (E15) and the search itself (E16).
 * E13-E16 go through xUtils without the session cookie, so they ask for no user.
 */
class SearchApi {

	static void register() {
		route("mobile/orgWebSchool.do?action=getClassAndCourseControlInfo", SearchApi::tabs);
		route("mobile/orgWebSchool.do?action=guessLikeOfCourse", SearchApi::guessCourses);
		route("mobile/orgWebSchool.do?action=getPackageOfLike", SearchApi::guessClasses);
		route("www/org/app/course/getChildCategory", SearchApi::childCategories);
		route("www/org/app/course/getTopCategoryList", SearchApi::topCategories);
		route("www/org/app/course/getKeyWords", SearchApi::hotKeys);
		route("www/org/app/course/list", SearchApi::search);
	}

	/** E10: which tabs the school shows (showCourseGrade 0 both, 1 courses, 2 classes). */
	static Object tabs(Request r) {
		r.user();
		String orgId = r.param("orgId");
		JsonObject school = find("schools", "id", orgId);
		JsonArray items = new JsonArray();
		if (school != null) {
			items.add(obj("showCourseGrade", school.get("showCourseGrade"), "id", orgId));
		}
		return obj("id", orgId, "result", list(items));
	}

	/** E11: [0] the course categories, [1] courses to guess at. */
	static Object guessCourses(Request r) {
		JsonObject user = r.user();
		String orgId = r.param("orgId");
		JsonArray guess = new JsonArray();
		for (JsonObject c : guess(user, orgId, false)) {
			guess.add(obj("id", str(c, "id", ""), "serviceId", str(c, "id", ""), "title", c.get("courseTitle"),
					"photoUrl", c.get("photoUrl"), "coursePhotoUrl", c.get("photoUrl"), "courseType", c.get("courseType"),
					"categoryId", str(c, "categoryId", ""), "showApply", true, "showApplying", false));
		}
		return obj("id", Integer.parseInt(orgId), "result", list(pair(categories(orgId, "course"), guess)));
	}

	/** E12: [0] the class categories, [1] classes to guess at. */
	static Object guessClasses(Request r) {
		JsonObject user = r.user();
		String orgId = r.param("orgId");
		JsonArray guess = new JsonArray();
		for (JsonObject c : guess(user, orgId, true)) {
			String count = String.valueOf(c.getAsJsonArray("children").size());
			guess.add(obj("id", str(c, "id", ""), "title", c.get("courseTitle"), "photoUrl", c.get("photoUrl"),
					"hasPhoto", true, "courseType", c.get("courseType"), "categoryId", str(c, "categoryId", ""),
					"courseNum", count, "packageCourseCount", count, "signUpNumber", str(c, "studyTimes", "0"),
					"presellNum", "presell_package".equals(str(c, "courseType", "")) ? str(c, "studyTimes", "0") : "0"));
		}
		return obj("id", Integer.parseInt(orgId), "result", list(pair(categories(orgId, "package"), guess)));
	}

	/** The school's online top categories of a type ("course" or "package"). */
	static JsonArray categories(String orgId, String type) {
		JsonArray items = new JsonArray();
		for (JsonObject c : where("categories", "orgId", orgId)) {
			if (c.get("parentId").isJsonNull() && type.equals(str(c, "type", "")) && flag(c, "isOnline")) {
				boolean children = !where("categories", "parentId", c.get("id").getAsString()).isEmpty();
				items.add(obj("id", str(c, "id", ""), "categoryId", str(c, "id", ""), "categoryName", c.get("categoryName"),
						"photoUrl", c.get("photoUrl"), "hasPhoto", true, "hasChildren", String.valueOf(children)));
			}
		}
		return items;
	}

	/** Up to four courses (or classes) of the school that the user has not bought, most played first. */
	private static List<JsonObject> guess(JsonObject user, String orgId, boolean classes) {
		List<JsonObject> courses = new ArrayList<JsonObject>();
		for (JsonObject c : where("courses", "orgId", orgId)) {
			if (classes != "course".equals(str(c, "courseType", "")) && !contains(user.getAsJsonArray("purchased"), c.get("id").getAsString())) {
				courses.add(c);
			}
		}
		Collections.sort(courses, HomeApi.byPlayCount());
		return courses.subList(0, Math.min(4, courses.size()));
	}

	private static JsonArray pair(JsonArray first, JsonArray second) {
		JsonArray a = new JsonArray();
		a.add(list(first));
		a.add(list(second));
		return a;
	}

	/** E13: the category's children, each with its own children. */
	static Object childCategories(Request r) {
		JsonArray items = new JsonArray();
		for (JsonObject c : where("categories", "parentId", r.param("categoryId"))) {
			JsonArray children = new JsonArray();
			for (JsonObject d : where("categories", "parentId", c.get("id").getAsString())) {
				children.add(obj("id", str(d, "id", ""), "categoryName", d.get("categoryName"),
						"hasChild", !where("categories", "parentId", d.get("id").getAsString()).isEmpty()));
			}
			items.add(obj("id", str(c, "id", ""), "categoryName", c.get("categoryName"), "hasChild", children.size() > 0,
					"children", list(children)));
		}
		return obj("success", true, "dtos", list(items));
	}

	/** E14: the school's top categories of every type, online or not (the app shows the online ones). */
	static Object topCategories(Request r) {
		String orgId = r.param("organizationId");
		JsonArray items = new JsonArray();
		for (JsonObject c : where("categories", "orgId", orgId)) {
			if (c.get("parentId").isJsonNull()) {
				items.add(obj("id", str(c, "id", ""), "categoryName", c.get("categoryName"), "isOnline", flag(c, "isOnline"),
						"hasChild", !where("categories", "parentId", c.get("id").getAsString()).isEmpty()));
			}
		}
		return obj("success", true, "id", orgId, "result", list(items));
	}

	/** E15: the school's hot keywords. */
	static Object hotKeys(Request r) {
		JsonObject school = find("schools", "id", r.param("orgId"));
		if (school == null) {
			return obj("success", false);
		}
		return obj("success", true, "keywordList", list(school.getAsJsonArray("keywords")));
	}

	/**
	 * E16: the school's courses of the service type ("allpackage" every class, empty or "null" all),
	 * in the category or below it, whose title holds the key (any case), free ones only with
	 * chargeType 3; sorted by time, play or price in dir (data order otherwise), then the page from
	 * start, limit rows.
	 */
	static Object search(Request r) {
		String key = r.param("search") == null ? "" : r.param("search").trim().toLowerCase();
		String type = r.param("serviceType");
		String categoryId = r.param("categoryId");
		boolean free = "3".equals(r.param("chargeType"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject c : where("courses", "orgId", r.param("orgId"))) {
			String courseType = str(c, "courseType", "");
			boolean typeOk = type == null || type.isEmpty() || "null".equals(type) || type.equals(courseType)
					|| "allpackage".equals(type) && !"course".equals(courseType);
			if (typeOk && str(c, "courseTitle", "").toLowerCase().contains(key) && under(str(c, "categoryId", ""), categoryId)
					&& (!free || c.get("price").getAsDouble() == 0)) {
				found.add(c);
			}
		}
		final String sort = r.param("sort");
		final String field = "time".equals(sort) ? "createTime" : "play".equals(sort) ? "playCount" : "price".equals(sort) ? "price" : null;
		if (field != null) {
			final int sign = "desc".equals(r.param("dir")) ? -1 : 1;
			Collections.sort(found, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					return sign * Double.compare(a.get(field).getAsDouble(), b.get(field).getAsDouble());
				}
			});
		}
		int start = Math.min(r.intParam("start", 0), found.size());
		int limit = r.intParam("limit", 10);
		JsonArray rows = new JsonArray();
		for (JsonObject c : found.subList(start, Math.min(start + limit, found.size()))) {
			boolean course = "course".equals(str(c, "courseType", ""));
			int count = 0;
			if (course) {
				for (JsonElement w : c.getAsJsonArray("coursewares")) {
					count += flag(w.getAsJsonObject(), "lesson") ? 1 : 0;
				}
			} else {
				count = c.getAsJsonArray("children").size();
			}
			rows.add(obj("id", str(c, "id", ""), "serviceId", str(c, "id", ""), "title", c.get("courseTitle"),
					"coursePhotoUrl", c.get("photoUrl"), "courseType", c.get("courseType"), "serviceType", c.get("courseType"),
					"price", new BigDecimal(c.get("price").getAsString()).stripTrailingZeros().toPlainString(),
					"contentCount", String.valueOf(count), "playCount", str(c, "playCount", "0"), "isPackage", !course,
					"userName", c.get("owner"), "isExternalLink", flag(c, "isExternalLink"), "enabled", true,
					"isSaleOnline", true, "onlineStatus", true, "showStudy", true));
		}
		return obj("isStaff", false, "isVisitOrganizationAdmin", false, "page", String.valueOf(start / Math.max(limit, 1) + 1),
				"totalQuery", String.valueOf(found.size()), "asServiceCategoryDTOs", list(rows));
	}

	/** Whether the category is the given one or lies below it (an empty or missing id takes every category). */
	private static boolean under(String id, String ancestor) {
		if (ancestor == null || ancestor.isEmpty() || "null".equals(ancestor)) {
			return true;
		}
		while (!id.isEmpty()) {
			if (id.equals(ancestor)) {
				return true;
			}
			JsonObject c = find("categories", "id", id);
			id = c == null ? "" : str(c, "parentId", "");
		}
		return false;
	}
}
