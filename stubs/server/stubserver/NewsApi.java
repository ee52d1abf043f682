package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.find;
import static stubserver.StubServer.flag;
import static stubserver.StubServer.list;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.route;
import static stubserver.StubServer.str;
import static stubserver.StubServer.where;

/**
 * Part of the backend stand-in (see StubServer): the net school's news (endpoints.md E17 list, E18
 * one item, E19 an attachment's file), from the data's news section. The data keeps publishTime as
 * "yyyy-MM-dd HH:mm:ss"; the app reads it as seconds (UIUtils.stringToShowTime, appShowTime).
 */
class NewsApi {

	static void register() {
		route("mobile/orgWebSchool.do?action=searchForApp", NewsApi::news);
		route("mobile/orgWebSchool.do?action=getDetailForApp", NewsApi::detail);
		route("www/organizationRedirect.do?action=downloadHelpCenterAttachment", NewsApi::attachment);
	}

	/** E17: the school's news, newest first, `limit` of them from `start`. */
	static Object news(Request r) throws ParseException {
		List<JsonObject> news = where("news", "orgId", r.param("orgId"));
		Collections.sort(news, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return str(b, "publishTime", "").compareTo(str(a, "publishTime", ""));
			}
		});
		int start = Math.min(r.intParam("start", 0), news.size());
		int end = Math.min(start + r.intParam("limit", 10), news.size());
		JsonArray items = new JsonArray();
		for (JsonObject n : news.subList(start, end)) {
			items.add(obj("id", str(n, "id", ""), "titleName", n.get("title"), "publishTime", seconds(n),
					"photoUrl", n.get("photoUrl"), "hasPhoto", flag(n, "hasPhoto"), "markRed", flag(n, "markRed")));
		}
		return obj("success", true, "totalCount", news.size(), "orgPostDTOs", list(items));
	}

	/** E18: one item with its attachments (always a list, maybe empty). */
	static Object detail(Request r) throws ParseException {
		JsonObject n = find("news", "id", r.param("postId"));
		if (n == null) {
			return obj("success", false, "message", "该资讯不存在或已删除");
		}
		JsonArray attachments = new JsonArray();
		for (JsonElement e : n.getAsJsonArray("attachments")) {
			JsonObject a = e.getAsJsonObject();
			attachments.add(obj("id", str(a, "id", ""), "filename", a.get("filename")));
		}
		JsonObject school = find("schools", "id", str(n, "orgId", ""));
		return obj("success", true, "post", obj("id", str(n, "id", ""), "title", n.get("title"), "content", n.get("content"),
				"markRed", flag(n, "markRed"), "appShowTime", seconds(n), "publishdate", n.get("publishTime"),
				"organizationName", school == null ? null : school.get("companyName"), "attachmentDtos", list(attachments)));
	}

	/** E19: the file of an attachment of one of the school's news, made from its name (a one-page PDF, else RTF text). */
	static Object attachment(Request r) throws Exception {
		String id = r.param("contentId");
		for (JsonObject n : where("news", "orgId", r.param("organizationId"))) {
			for (JsonElement e : n.getAsJsonArray("attachments")) {
				JsonObject a = e.getAsJsonObject();
				if (str(a, "id", "").equals(id)) {
					String name = str(a, "filename", id);
					String text = "Attachment " + id + " of news " + str(n, "id", "");
					r.header("Content-Disposition", "attachment; filename*=UTF-8''"
							+ URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
					if (name.endsWith(".pdf")) {
						r.contentType("application/pdf");
						return pdf(text);
					}
					r.contentType(name.endsWith(".doc") ? "application/msword" : "application/octet-stream");
					return ("{\\rtf1 " + text + "\\par}").getBytes(StandardCharsets.US_ASCII);
				}
			}
		}
		r.status(404);
		r.contentType("text/plain;charset=UTF-8");
		return "附件不存在";
	}

	/** The item's publishTime as seconds since 1970, in this machine's time zone. */
	static String seconds(JsonObject n) throws ParseException {
		return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str(n, "publishTime", "")).getTime() / 1000);
	}

	/** A one-page PDF showing the (ASCII) text. */
	private static byte[] pdf(String text) {
		String stream = "BT /F1 14 Tf 20 60 Td (" + text + ") Tj ET";
		String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 320 120] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", sb.length()));
			sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int at = sb.length();
		sb.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(at).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.US_ASCII);
	}
}
