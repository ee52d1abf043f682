package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huishijiaoyu.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.SyncCourceProgress;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.exercise.MultiplechoiceActivity_Playing;
import com.veldelin.simpleness.exercise.TestPaper;
import com.veldelin.simpleness.utils.JsonUtil;
import com.veldelin.simpleness.utils.JsonUtilTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanning a QR code, the in-app browser and the video player with its in-video quiz. */
@RunWith(RobolectricTestRunner.class)
public class CaptureBrowerPlayerTest {

	/** A camera frame whose luminance plane holds a QR code of the text. */
	private static byte[] frame(String text, int size) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		byte[] y = new byte[size * size * 3 / 2];
		for (int r = 0; r < size; r++) {
			for (int c = 0; c < size; c++) {
				y[r * size + c] = m.get(c, r) ? 0 : (byte) 255;
			}
		}
		return y;
	}

	@Test
	public void scannedWebAddressOpensInTheBrowser() throws Exception {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		assertTrue(capture.findViewById(R.id.preview_view).isShown());
		assertFalse(capture.handleFrame(new byte[200 * 200 * 3 / 2], 200, 200));

		assertTrue(capture.handleFrame(frame("http://127.0.0.1/kecheng/detail_3001", 200), 200, 200));
		Intent web = shadowOf(capture).getNextStartedActivity();
		assertEquals(BrowerActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1/kecheng/detail_3001", web.getStringExtra("URL"));
		assertTrue(capture.isFinishing());

		BrowerActivity brower = Robolectric.buildActivity(BrowerActivity.class, web).setup().get();
		WebView webView = (WebView) brower.findViewById(R.id.webview);
		assertEquals("http://127.0.0.1/kecheng/detail_3001", shadowOf(webView).getLastLoadedUrl());
		brower.findViewById(R.id.img_back).performClick();
		assertTrue(brower.isFinishing());
	}

	@Test
	public void scannedTextIsShown() throws Exception {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		assertTrue(capture.handleFrame(frame("SCHOOL 2212", 240), 240, 240));
		assertEquals("SCHOOL 2212", ((TextView) capture.findViewById(R.id.txt_result)).getText().toString());
		assertNull(shadowOf(capture).getNextStartedActivity());
	}

	@Test
	public void playerShowsTitleMarqueeLogoAndOpensTheQuizAtItsTime() throws Exception {
		SyncCourceProgress progress = new SyncCourceProgress();
		progress.setTimeList(new LinkedList<Integer>(Collections.singletonList(5)));
		Map<Integer, Integer> timeAndId = new HashMap<Integer, Integer>();
		timeAndId.put(5, 6001);
		progress.setAllTimeAndId(new LinkedList<Map<Integer, Integer>>(Collections.singletonList(timeAndId)));
		ArrayList<String> playlist = new ArrayList<String>(Collections.singletonList("/sdcard/netschool/1.mp4"));
		Intent intent = new Intent().putExtra("selected", 0).putExtra("playlist", playlist).putExtra("video_title", "第一课")
				.putExtra("showMarquee", true).putExtra("marqueeColor", "#FF0000").putExtra("marqueeFontSize", 30)
				.putExtra("showOrgLogo", true).putExtra("orgLogoUrl", "").putExtra("orgLogoLocation", 4)
				.putExtra("aynccourceprogress", progress);
		// only a signed-in user reaches the player
		((AppContext) RuntimeEnvironment.getApplication()).userInfo = new UserInfo();
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();

		assertEquals("第一课", ((TextView) player.findViewById(R.id.txt_video_title)).getText().toString());
		TextView marquee = (TextView) player.findViewById(R.id.txt_marquee);
		assertEquals(View.VISIBLE, marquee.getVisibility());
		assertEquals(0xFFFF0000, marquee.getCurrentTextColor());
		View logo = player.findViewById(R.id.img_org_logo);
		assertEquals(View.VISIBLE, logo.getVisibility());
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, ((FrameLayout.LayoutParams) logo.getLayoutParams()).gravity);
		assertEquals("/sdcard/netschool/1.mp4", shadowOf((android.widget.VideoView) player.findViewById(R.id.video_view)).getVideoPath());

		player.checkTestTime(4);
		assertNull(shadowOf(player).getNextStartedActivity());

		TestPaper paper = JsonUtil.CourseTestInfoJson(JsonUtilTest.PAPER);
		player.openTest(paper);
		Intent quiz = shadowOf(player).getNextStartedActivity();
		assertEquals(MultiplechoiceActivity_Playing.class.getName(), quiz.getComponent().getClassName());
		assertEquals(paper.getResultId(), ((TestPaper) quiz.getSerializableExtra("testPaper")).getResultId());
	}
}
