package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import static stubserver.StubServer.find;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.route;
import static stubserver.StubServer.section;
import static stubserver.StubServer.str;

/**
 * Part of the backend stand-in (see StubServer): the "my" page's own requests, the avatar upload
 * (endpoints.md E6, a multipart part "photo"; the picture is kept in the data's section photos and
 * served under files/img/upload/, and E2 then answers it as the user's photoUrl) and the feedback
 * (E7, kept in the section feedback).
 */
class ProfileApi {

	static void register() {
		route("www/account.do?action=uploadPhoto", ProfileApi::uploadPhoto);
		route("www/seekFeedback.do?action=postFeedback", ProfileApi::feedback);
		route("files/img/upload/*", ProfileApi::photo);
	}

	/** E6: keeps the part "photo" of the multipart body as the user's new picture. */
	static Object uploadPhoto(Request r) {
		JsonObject u = r.user();
		byte[] photo = part(r, "photo");
		if (photo == null || photo.length == 0) {
			return obj("success", false, "message", "没有上传图片");
		}
		String name = "avatar-" + str(u, "id", "") + "-" + (section("photos").size() + 1) + ".jpg";
		section("photos").add(obj("name", name, "data", Base64.getEncoder().encodeToString(photo)));
		String url = r.base() + "files/img/upload/" + name;
		u.addProperty("photoUrl", url);
		return obj("success", true, "photoPath", url);
	}

	/** The uploaded pictures, as they were sent. */
	static Object photo(Request r) {
		JsonObject p = find("photos", "name", r.path().substring("files/img/upload/".length()));
		if (p == null) {
			r.status(404);
			return null;
		}
		r.contentType("image/jpeg");
		return Base64.getDecoder().decode(str(p, "data", ""));
	}

	/** E7: the form body is "content=TEXT" with the text not encoded, so it is read whole; an empty text is refused. */
	static Object feedback(Request r) {
		String body = new String(r.body(), StandardCharsets.UTF_8);
		String content = body.startsWith("content=") ? body.substring("content=".length()) : r.param("content");
		if (content == null || content.trim().isEmpty()) {
			return obj("success", false);
		}
		JsonObject u = r.userOrNull();
		section("feedback").add(obj("username", u == null ? null : u.get("username"), "pageUrl", r.query("pageUrl"),
				"content", content));
		return obj("success", true);
	}

	/** The body of the named part of a multipart/form-data request, or null. */
	private static byte[] part(Request r, String name) {
		String type = r.header("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		byte[] boundary = ("--" + type.substring(b + "boundary=".length()).split(";")[0].replace("\"", "").trim())
				.getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = r.body();
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, boundary, start + boundary.length);
			if (headersEnd < 0 || next < 0) {
				return null;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			if (headers.contains("name=\"" + name + "\"")) {
				// the part ends with CRLF before the next boundary
				return Arrays.copyOfRange(body, headersEnd + 4, next - 2);
			}
			start = next;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
