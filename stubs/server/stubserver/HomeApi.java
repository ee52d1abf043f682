package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.find;
import static stubserver.StubServer.flag;
import static stubserver.StubServer.list;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.pick;
import static stubserver.StubServer.route;
import static stubserver.StubServer.str;
import static stubserver.StubServer.where;

/**
 * Part of the backend stand-in (see StubServer): the net school's home page (endpoints.md E9), built
 * from the school's home modules and its categories, courses and news.
 */
class HomeApi {

	static void register() {
		route("mobile/orgWebSchool.do?action=getOrgHomePageInfo", HomeApi::home);
	}

	/** E9: the school's modules in its order, each with its items. */
	static Object home(Request r) throws Exception {
		r.user();
		String orgId = r.param("orgId");
		JsonObject school = find("schools", "id", orgId);
		if (school == null) {
			return obj("success", false, "message", "网校不存在");
		}
		JsonArray modules = new JsonArray();
		int rank = 0;
		for (JsonElement e : school.getAsJsonArray("home")) {
			JsonObject m = e.getAsJsonObject();
			String name = str(m, "name", "");
			modules.add(obj("id", ++rank, "name", name, "isShow", flag(m, "isShow"), "showName", m.get("showName"),
					"chineseName", m.get("showName"), "itemType", "home", "orgId", orgId, "rank", String.valueOf(rank),
					"sortId", String.valueOf(rank), "type", name, "URL", "", "homeList", list(items(school, name, orgId))));
		}
		return obj("success", true, "id", school.get("id"), "result", list(modules));
	}

	private static JsonArray items(JsonObject school, String module, String orgId) throws Exception {
		JsonArray items = new JsonArray();
		if ("bigPicture".equals(module) || "customTrack".equals(module)) {
			String key = "bigPicture".equals(module) ? "banners" : "customTrack";
			for (JsonElement e : school.getAsJsonArray(key)) {
				JsonObject d = e.getAsJsonObject().deepCopy();
				d.addProperty("rank", items.size() + 1);
				d.addProperty("orgId", orgId);
				d.addProperty("hasPhoto", !str(d, "photoUrl", "").isEmpty());
				items.add(d);
			}
		} else if ("courseCategory".equals(module)) {
			for (JsonObject c : where("categories", "orgId", orgId)) {
				if (c.get("parentId").isJsonNull() && "course".equals(str(c, "type", "")) && flag(c, "isOnline")) {
					items.add(obj("id", str(c, "id", ""), "categoryId", str(c, "id", ""), "categoryName", c.get("categoryName"),
							"photoUrl", c.get("photoUrl"), "hasPhoto", true, "orgId", orgId, "rank", items.size() + 1));
				}
			}
		} else if ("recommendCourse".equals(module) || "hotCourse".equals(module) || "recommendClass".equals(module)) {
			boolean classes = "recommendClass".equals(module);
			List<JsonObject> courses = new ArrayList<JsonObject>();
			for (JsonObject c : where("courses", "orgId", orgId)) {
				if (classes != "course".equals(str(c, "courseType", "")) && ("hotCourse".equals(module) || flag(c, "recommend"))) {
					courses.add(c);
				}
			}
			if ("hotCourse".equals(module)) {
				Collections.sort(courses, byPlayCount());
			}
			for (JsonObject c : courses.subList(0, Math.min(4, courses.size()))) {
				items.add(obj("id", str(c, "id", ""), "serviceId", str(c, "id", ""), "contentId", str(c, "id", ""),
						"title", c.get("courseTitle"), "photoUrl", c.get("photoUrl"), "coursePhotoUrl", c.get("photoUrl"),
						"hasPhoto", true, "courseType", c.get("courseType"), "categoryId", str(c, "categoryId", ""),
						"orgId", orgId, "showStudy", true, "enabled", true, "rank", items.size() + 1));
			}
		} else if ("information".equals(module)) {
			List<JsonObject> news = where("news", "orgId", orgId);
			Collections.sort(news, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					return str(b, "publishTime", "").compareTo(str(a, "publishTime", ""));
				}
			});
			for (JsonObject n : news.subList(0, Math.min(5, news.size()))) {
				JsonObject d = pick(n, "photoUrl", "hasPhoto", "markRed");
				d.addProperty("publishTime", NewsApi.seconds(n));
				d.addProperty("id", str(n, "id", ""));
				d.addProperty("contentId", str(n, "id", ""));
				d.add("titleName", n.get("title"));
				d.add("title", n.get("title"));
				d.addProperty("rank", items.size() + 1);
				items.add(d);
			}
		}
		return items;
	}

	/** Most played first. */
	static Comparator<JsonObject> byPlayCount() {
		return new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return b.get("playCount").getAsInt() - a.get("playCount").getAsInt();
			}
		};
	}
}
