package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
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
 * played first, leaving out those the user has bought.
 */
class SearchApi {

	static void register() {
		route("mobile/orgWebSchool.do?action=getClassAndCourseControlInfo", SearchApi::tabs);
		route("mobile/orgWebSchool.do?action=guessLikeOfCourse", SearchApi::guessCourses);
		route("mobile/orgWebSchool.do?action=getPackageOfLike", SearchApi::guessClasses);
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
}
