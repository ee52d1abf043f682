package com.veldelin.simpleness.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.huishijiaoyu.R;
import com.veldelin.simpleness.activity.wxapi.WXPayEntryActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.dialog.ASCDialog_Pay;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.veldelin.simpleness.Wait.signInThroughLogin;
import static com.veldelin.simpleness.Wait.started;
import static com.veldelin.simpleness.Wait.step;
import static com.veldelin.simpleness.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Buying a course (issue 13) on the backend stand-in: play on a paid course opens the pay dialog
 * with the server's balances; the balance pays only what the server holds; WeChat Pay and Alipay
 * make an order and come back unpaid; an order paid at the provider is found by the order check.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyCourseTest {

	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void fresh() {
		StubServer.reset();
		AppContext.Cookie = null;
		app.userInfo = null;
	}

	@After
	public void unpaid() {
		PayTask.setPaidForTest(false);
	}

	@Test
	public void balancePaymentIsRefusedWithoutBalance() {
		Dialog pay = payDialog(signInAndOpen("3003"), R.id.layout_download);
		assertEquals("余额支付(余额:0.0元)", text(pay, R.id.dialog_pay_balance));
		assertFalse(pay.findViewById(R.id.dialog_pay_studyCard).isShown());
		pay.findViewById(R.id.dialog_ok_btn_id).performClick();
		waitFor(() -> "余额不足，请到网站充值".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(purchased().contains("3003"));
	}

	@Test
	public void balancePaymentBuysTheCourseWhenTheServerGivesEnough() {
		final CourseDetailActivity_New a = signInAndOpen("3003");
		student().addProperty("balance", 200.0);
		Dialog pay = payDialog(a, R.id.layout_play);
		assertEquals("余额支付(余额:200.0元)", text(pay, R.id.dialog_pay_balance));
		pay.findViewById(R.id.dialog_ok_btn_id).performClick();
		waitFor(() -> "购买成功！".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> a.courseInfo.getCanRead() && student().has("taskTriggers"));
		assertEquals(72.0, student().get("balance").getAsDouble(), 0.001);
		assertTrue(purchased().contains("3003"));
		assertFalse(pay.isShowing());
	}

	@Test
	public void weChatPayGoesThroughWeChatAndComesBackUnpaid() {
		Dialog pay = payDialog(signInAndOpen("3003"), R.id.layout_play);
		pay.findViewById(R.id.dialog_pay_wechat).performClick();
		pay.findViewById(R.id.dialog_ok_btn_id).performClick();
		Intent wx = started();
		assertEquals("com.huishijiaoyu.wxapi.WXPayEntryActivity", wx.getComponent().getClassName());
		assertEquals(WXPayEntryActivity.class.getName(),
				app.getPackageManager().resolveActivity(wx, 0).activityInfo.targetActivity);
		Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get();
		assertTrue(entry.isFinishing());
		waitFor(() -> "购买失败:用户取消支付".equals(ShadowToast.getTextOfLatestToast()));
		assertUnpaidOrder("WX");
	}

	@Test
	public void alipayComesBackUnpaid() {
		CourseDetailActivity_New a = signInAndOpen("3003");
		// the course's practice (its test paper) asks for the purchase too
		ListView rows = (ListView) a.findViewById(R.id.listView_layout_content_courseDetailActivity);
		rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
		Dialog pay = payDialog(a, 0);
		pay.findViewById(R.id.dialog_pay_alipay).performClick();
		pay.findViewById(R.id.dialog_ok_btn_id).performClick();
		waitFor(() -> "购买失败:支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertUnpaidOrder("ALI");
	}

	@Test
	public void paidOrderIsFoundByThePolledOrderCheckAndBuysTheCourse() {
		final CourseDetailActivity_New a = signInAndOpen("3003");
		PayTask.setPaidForTest(true);
		Dialog pay = payDialog(a, R.id.layout_play);
		pay.findViewById(R.id.dialog_pay_alipay).performClick();
		pay.findViewById(R.id.dialog_ok_btn_id).performClick();
		waitFor(() -> StubServer.find("orders", "invoiceId", CourseDetailActivity_New.invoiceId) != null);
		// the payment provider tells the server the order is paid
		StubServer.find("orders", "invoiceId", CourseDetailActivity_New.invoiceId).addProperty("status", "DONE");
		waitFor(() -> "购买成功！".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> a.courseInfo.getCanRead() && student().has("taskTriggers"));
	}

	private void assertUnpaidOrder(String channel) {
		JsonObject order = StubServer.find("orders", "invoiceId", CourseDetailActivity_New.invoiceId);
		assertEquals(channel, order.get("payChannel").getAsString());
		assertEquals("WAIT_PAY", order.get("status").getAsString());
		assertFalse(purchased().contains("3003"));
	}

	/** Signs in as student the way LoginActivity does, then opens the course page. */
	private CourseDetailActivity_New signInAndOpen(String courseId) {
		signInThroughLogin(new Intent().putExtra("login_id", "login_id"));
		final CourseDetailActivity_New a = Robolectric.buildActivity(CourseDetailActivity_New.class,
				new Intent(app, CourseDetailActivity_New.class).putExtra("course_id", courseId)).setup().get();
		waitFor(() -> ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter() != null);
		return a;
	}

	/** Presses play or download (button 0: neither) on the unbought course and waits for the pay dialog with the balances. */
	private static Dialog payDialog(CourseDetailActivity_New a, int button) {
		if (button != 0) {
			a.findViewById(button).performClick();
		}
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ASCDialog_Pay && ShadowDialog.getLatestDialog().isShowing());
		step();
		return ShadowDialog.getLatestDialog();
	}

	private static JsonObject student() {
		return StubServer.find("users", "username", "student");
	}

	private static String purchased() {
		return student().getAsJsonArray("purchased").toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
