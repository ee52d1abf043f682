package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import static stubserver.StubServer.contains;
import static stubserver.StubServer.find;
import static stubserver.StubServer.list;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.route;
import static stubserver.StubServer.section;
import static stubserver.StubServer.str;

/**
 * Part of the backend stand-in (see StubServer): sign-in and the account (endpoints.md E1-E5, E8)
 * and the update check (X1/X2, the XML under update/).
 */
class AccountApi {

	static void register() {
		route("passport/login/*", AccountApi::login);
		route("mobile/studyCenter.do?action=getStudyCenterTotalCount", AccountApi::userInfo);
		route("passport/check.do?action=checkIfOut", AccountApi::checkIfOut);
		route("www/mobile/listMyOrganization", AccountApi::schools);
		route("www/appStatistic.do?action=appLoginStatistic", AccountApi::loginStatistic);
		route("www/taskTrigger.do", AccountApi::taskTrigger);
		route("update/client/android/customApps/*", AccountApi::update);
	}

	/** E1: the user and password of the data file (the password plain or as its MD5); sets the session cookies. */
	static Object login(Request r) throws Exception {
		JsonObject user = find("users", "username", r.param("j_username"));
		String pwd = r.param("j_password");
		if (user == null || pwd == null || !(pwd.equals(str(user, "password", null))
				|| pwd.equalsIgnoreCase(md5(str(user, "password", ""))))) {
			return obj("success", false, "message", "用户名或密码错误", "alertMessage", "用户名或密码错误");
		}
		StubServer.login(r, user);
		return obj("success", true, "id", user.get("id"), "username", user.get("username"),
				"screenName", user.get("screenName"), "message", "", "alertMessage", user.get("alertMessage"),
				"sS", user.get("sS"), "iP", user.get("iP"), "iI", user.get("iI"));
	}

	/** E2: the logged-in user, with the counts of the study centre. */
	static Object userInfo(Request r) {
		JsonObject u = r.user();
		return obj("accountid", u.get("id"), "username", u.get("username"), "screenName", u.get("screenName"),
				"photoUrl", u.get("photoUrl"), "purchasedCount", size(u, "purchased"),
				"favoriteCount", size(u, "favorites"), "schoolCount", size(u, "schools"));
	}

	/** E3: the session is live, was ended by a later login of the same user (isOut), or unknown (isOverdue). */
	static Object checkIfOut(Request r) {
		String state = StubServer.sessionState(r);
		if ("none".equals(state)) {
			return obj("isOverdue", true, "isOut", false);
		}
		return obj("isOverdue", false, "isOut", "kicked".equals(state));
	}

	/** E4: the net schools of the logged-in user. */
	static Object schools(Request r) {
		JsonObject u = r.user();
		JsonArray items = new JsonArray();
		for (JsonElement e : section("schools")) {
			JsonObject s = e.getAsJsonObject();
			if (contains(u.getAsJsonArray("schools"), s.get("id").getAsString())) {
				items.add(obj("id", s.get("id"), "logoUrl", s.get("logoUrl"), "companyName", s.get("companyName")));
			}
		}
		return obj("isRecommend", false, "result", list(items));
	}

	/** E5: keeps the login statistic in memory (section loginStats). */
	static Object loginStatistic(Request r) {
		section("loginStats").add(obj("accountId", r.param("accountId"), "appName", r.param("appName"),
				"appVersion", r.param("appVersion"), "osVersion", r.param("osVersion"), "remarks", r.param("remarks")));
		return obj("success", true);
	}

	/** E8: counts the user's task triggers (user.taskTriggers). */
	static Object taskTrigger(Request r) {
		JsonObject u = r.user();
		int n = u.has("taskTriggers") ? u.get("taskTriggers").getAsInt() + 1 : 1;
		u.addProperty("taskTriggers", n);
		return obj("success", true, "count", n);
	}

	/** X1/X2: update.xml from the data's update section; the app offers an update when version exceeds its versionCode. */
	static Object update(Request r) {
		JsonObject u = StubServer.data().getAsJsonObject("update");
		String apk = str(u, "apkName", "");
		if (r.path().endsWith("update.xml")) {
			r.contentType("text/xml;charset=UTF-8");
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>\n"
					+ "<version>" + str(u, "version", "") + "</version>\n"
					+ "<versionName>" + str(u, "versionName", "") + "</versionName>\n"
					+ "<url>" + r.base() + "update/client/android/customApps/schoolapp/" + apk + "</url>\n"
					+ "<apkName>" + apk + "</apkName>\n"
					+ "<updateContent>" + str(u, "updateContent", "") + "</updateContent>\n</update>\n";
		}
		if (r.path().endsWith("/" + apk)) {
			r.contentType("application/vnd.android.package-archive");
			return ("stand-in apk " + apk + " version " + str(u, "versionName", "")).getBytes(StandardCharsets.UTF_8);
		}
		r.status(404);
		return null;
	}

	private static int size(JsonObject o, String key) {
		return o.has(key) ? o.getAsJsonArray(key).size() : 0;
	}

	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}
}
