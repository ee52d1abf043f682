package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

import static stubserver.StubServer.contains;
import static stubserver.StubServer.find;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.route;
import static stubserver.StubServer.section;
import static stubserver.StubServer.str;

/**
 * Part of the backend stand-in (see StubServer): buying a course (endpoints.md E36-E39). The user's
 * balance and study-card balance (user.balance, user.orgBalance; no one has any in the data file,
 * only a test may give some) pay at once; WeChat Pay and Alipay get an order (data section orders)
 * that stays WAIT_PAY until the payment provider reports it paid, which only a test can do here by
 * setting the order's status to DONE; the check of a DONE order gives the user the course.
 */
class PayApi {

	/** The app id and merchant ids the server's WeChat and Alipay orders carry. */
	private static final String WX_APP_ID = "wx0000000000standin";
	private static final String WX_PARTNER_ID = "1900000000";
	private static final String ALI_PARTNER_ID = "2088000000000000";

	static void register() {
		route("www/mobilepay/balance", PayApi::balance);
		route("www/mobilepay/pay", PayApi::pay);
		route("www/mobilepay/payInfo", PayApi::payInfo);
		route("www/mobilepay/checkOrder", PayApi::checkOrder);
	}

	/** E36: the user's balance and study-card balance. */
	static Object balance(Request r) {
		JsonObject u = r.user();
		return obj("success", true, "balance", money(u, "balance"), "orgBalance", money(u, "orgBalance"));
	}

	/** E37: pays the course goodsId from the balance (AS) or the study card (ORG) when it holds the price. */
	static Object pay(Request r) {
		JsonObject u = r.user();
		JsonObject c = goods(r);
		String refused = refused(u, c);
		if (refused != null) {
			return obj("success", false, "message", refused);
		}
		String channel = r.param("payChannel");
		String purse = "AS".equals(channel) ? "balance" : "ORG".equals(channel) ? "orgBalance" : null;
		if (purse == null) {
			return obj("success", false, "message", "不支持的支付方式");
		}
		double price = c.get("price").getAsDouble();
		if (money(u, purse) < price) {
			return obj("success", false, "message", "AS".equals(channel) ? "余额不足" : "学习卡余额不足");
		}
		u.addProperty(purse, money(u, purse) - price);
		u.getAsJsonArray("purchased").add(c.get("id").getAsInt());
		return obj("success", true, "message", "购买成功");
	}

	/** E38: a WeChat Pay (WX) or Alipay (ALI) order for the course goodsId, to be paid in that app. */
	static Object payInfo(Request r) throws Exception {
		JsonObject u = r.user();
		JsonObject c = goods(r);
		String refused = refused(u, c);
		String channel = r.param("payChannel");
		if (refused == null && !"WX".equals(channel) && !"ALI".equals(channel)) {
			refused = "不支持的支付方式";
		}
		if (refused != null) {
			return obj("success", false, "message", refused);
		}
		JsonArray orders = section("orders");
		String invoiceId = String.format(Locale.US, "INV%08d", orders.size() + 1);
		String fee = String.format(Locale.US, "%.2f", c.get("price").getAsDouble());
		orders.add(obj("invoiceId", invoiceId, "userId", u.get("id"), "goodsId", c.get("id"), "payChannel", channel,
				"amount", fee, "status", "WAIT_PAY"));
		String payInfo;
		if ("WX".equals(channel)) {
			String nonce = AccountApi.md5(invoiceId).substring(0, 16);
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			String prepay = "wx" + time + invoiceId;
			String signed = "appid=" + WX_APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
					+ WX_PARTNER_ID + "&prepayid=" + prepay + "&timestamp=" + time;
			payInfo = obj("appid", WX_APP_ID, "partnerid", WX_PARTNER_ID, "prepayid", prepay, "noncestr", nonce,
					"timestamp", time, "package", "Sign=WXPay", "sign", AccountApi.md5(signed).toUpperCase()).toString();
		} else {
			String order = "partner=\"" + ALI_PARTNER_ID + "\"&out_trade_no=\"" + invoiceId + "\"&subject=\""
					+ str(c, "courseTitle", "") + "\"&total_fee=\"" + fee + "\"&service=\"mobile.securitypay.pay\""
					+ "&payment_type=\"1\"&_input_charset=\"utf-8\"";
			payInfo = order + "&sign=\"" + AccountApi.md5(order) + "\"&sign_type=\"MD5\"";
		}
		return obj("success", true, "message", "", "invoiceId", invoiceId, "payInfo", payInfo);
	}

	/** E39: the state of the user's order invoiceId; an unknown order or another user's is CLOSE. */
	static Object checkOrder(Request r) {
		JsonObject u = r.user();
		JsonObject o = find("orders", "invoiceId", r.param("invoiceId"));
		if (o == null || !o.get("userId").equals(u.get("id"))) {
			return obj("success", false, "message", "CLOSE");
		}
		String status = str(o, "status", "WAIT_PAY");
		if ("DONE".equals(status) && !contains(u.getAsJsonArray("purchased"), o.get("goodsId"))) {
			u.getAsJsonArray("purchased").add(o.get("goodsId"));
		}
		return obj("success", true, "message", status);
	}

	/** The course goodsId of a goodsType=course request, or null. */
	private static JsonObject goods(Request r) {
		return "course".equals(r.param("goodsType")) ? find("courses", "id", r.param("goodsId")) : null;
	}

	/** Why the user may not buy the course, or null. */
	private static String refused(JsonObject u, JsonObject c) {
		if (c == null) {
			return "课程不存在";
		} else if (contains(u.getAsJsonArray("purchased"), c.get("id"))) {
			return "已购买过该课程";
		} else if (c.get("price").getAsDouble() <= 0) {
			return "免费课程无需购买";
		}
		return null;
	}

	private static double money(JsonObject u, String key) {
		return u.has(key) ? u.get(key).getAsDouble() : 0;
	}
}
