/*
 * Plays a list of videos full screen in order, starting from the "selected" index. Optional
 * marquee and logo overlays are configured by intent extras. Local paths go through playable,
 * which decodes a copy into the cache when course progress is given; http addresses play as they
 * are. While the activity is resumed, a Runnable on the main Handler checks the playback second
 * against the course's test times once per second. When a test is due it pauses, fetches that test
 * once on a pool thread, and then either opens the quiz screen or resumes. The position is saved
 * on pause and sought back to on resume.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.SyncCourceProgress;
import com.veldelin.simpleness.exercise.ExercisesContent;
import com.veldelin.simpleness.exercise.JudgeExercisesContent;
import com.veldelin.simpleness.exercise.MultipleExercisesContent;
import com.veldelin.simpleness.exercise.MultiplechoiceActivity_Playing;
import com.veldelin.simpleness.exercise.SingleExercisesContent;
import com.veldelin.simpleness.exercise.TestPaper;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.JsonUtil;
import com.veldelin.simpleness.utils.PdfUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.huishijiaoyu.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * 视频播放：按顺序播放playlist中的本地文件或网络地址，显示标题、跑马灯和机构logo，
 * 播到课中测试的时间点(秒)时暂停并打开课中测试
 */
public class PlayerActivity extends BaseActivityNotSwipe implements View.OnClickListener {
	private VideoView video_view;
	private ArrayList<String> playlist;
	/**
	 * Index in playlist of the video now playing; the completion listener advances it.
	 */
	private int selected;
	/**
	 * Optional; when it is null, local files play unchanged and no test times are checked.
	 */
	private SyncCourceProgress courceProgress;
	/** 已弹出过的测试(timeList的下标) */
	private final Set<Integer> shownTests = new HashSet<Integer>();
	/**
	 * Playback position in milliseconds, saved in onPause and sought to in onResume.
	 */
	private int position = 0;
	private final Handler handler = new Handler();
	/** 每秒检查一次是否到了测试时间 */
	private final Runnable checkTestTime = new Runnable() {
		@Override
		public void run() {
			// getCurrentPosition is in milliseconds, and integer division gives whole seconds; for
			// example 65400 ms becomes 65.
			checkTestTime(video_view.getCurrentPosition() / 1000);
			// Reposts itself, so the check repeats every second until onPause removes it.
			handler.postDelayed(this, 1000);
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_player);
		Intent intent = getIntent();
		playlist = (ArrayList<String>) intent.getSerializableExtra("playlist");
		selected = intent.getIntExtra("selected", 0);
		courceProgress = (SyncCourceProgress) intent.getSerializableExtra("aynccourceprogress");

		findViewById(R.id.img_back).setOnClickListener(this);
		TextView txt_video_title = (TextView) findViewById(R.id.txt_video_title);
		txt_video_title.setText(intent.getStringExtra("video_title"));
		if (intent.getBooleanExtra("showMarquee", false)) {
			// 44 is the font size in pixels used when no "marqueeFontSize" extra is given.
			showMarquee(intent.getStringExtra("marqueeColor"), intent.getIntExtra("marqueeFontSize", 44));
		}
		if (intent.getBooleanExtra("showOrgLogo", false)) {
			showOrgLogo(intent.getStringExtra("orgLogoUrl"), intent.getIntExtra("orgLogoLocation", 1));
		}

		video_view = (VideoView) findViewById(R.id.video_view);
		video_view.setMediaController(new MediaController(this));
		video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// 播放列表中的下一个，全部播完后退出
				if (selected + 1 < playlist.size()) {
					selected++;
					video_view.setVideoPath(playable(playlist.get(selected)));
					video_view.start();
				} else {
					finish();
				}
			}
		});
		video_view.setVideoPath(playable(playlist.get(selected)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume this seeks to 0. After returning from the test screen, playback
		// continues from where onPause stored the position.
		video_view.seekTo(position);
		video_view.start();
		// The check restarts on every resume; onPause removes it, so it does not run while another
		// activity covers this one.
		handler.postDelayed(checkTestTime, 1000);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(checkTestTime);
		position = video_view.getCurrentPosition();
		video_view.pause();
		super.onPause();
	}

	/**
	 * 下载好的视频文件头被Downloader加密过：播放解密后的副本（同PdfUtils解密pdf），网络地址原样播放
	 */
	private String playable(String path) {
		// Anything starting with "http" plays unchanged, and so does every path when there is no
		// course progress to supply the course id used for decoding.
		if (path.startsWith("http") || courceProgress == null) {
			return path;
		}
		try {
			// Every local video is decoded to the same cache file name "play.video", using the
			// account id and the course id.
			return PdfUtils.decodedCopy(path, new File(getCacheDir(), "play.video"),
					((AppContext) getApplication()).userInfo.accountid + "", courceProgress.getId(),
					new DownloadDao(this)).getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			// If decoding fails, the original file path is played instead.
			return path;
		}
	}

	/**
	 * 跑马灯：用户名从右向左循环滚动
	 */
	private void showMarquee(String marqueeColor, int marqueeFontSize) {
		TextView txt_marquee = (TextView) findViewById(R.id.txt_marquee);
		txt_marquee.setVisibility(View.VISIBLE);
		txt_marquee.setText(SpUtils.getInstance(this).get("username", ""));
		// The size is in raw pixels, not scaled pixels, so the same number appears smaller on
		// denser screens.
		txt_marquee.setTextSize(TypedValue.COMPLEX_UNIT_PX, marqueeFontSize);
		if (marqueeColor != null && marqueeColor.length() > 0) {
			// Accepts colours with or without a leading '#'; for example "FF0000" becomes
			// "#FF0000". Color.parseColor throws IllegalArgumentException for text it cannot
			// parse.
			txt_marquee.setTextColor(Color.parseColor(marqueeColor.startsWith("#") ? marqueeColor : "#" + marqueeColor));
		}
		// The animation starts one parent width to the right, off the right edge. It ends shifted
		// left by the text's own width, then repeats every 10 seconds at constant speed.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_SELF, -1f,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
		animation.setDuration(10000);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		txt_marquee.startAnimation(animation);
	}

	/**
	 * 机构logo，位置：1左上 2右上 3左下 4右下
	 */
	private void showOrgLogo(String orgLogoUrl, int orgLogoLocation) {
		ImageView img_org_logo = (ImageView) findViewById(R.id.img_org_logo);
		img_org_logo.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) img_org_logo.getLayoutParams();
		// Any value other than 2, 3 or 4, including the default 1, places the logo at the top
		// left.
		switch (orgLogoLocation) {
		case 2:
			params.gravity = Gravity.TOP | Gravity.RIGHT;
			break;
		case 3:
			params.gravity = Gravity.BOTTOM | Gravity.LEFT;
			break;
		case 4:
			params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		default:
			params.gravity = Gravity.TOP | Gravity.LEFT;
			break;
		}
		// 顶部的logo放在标题栏下面
		if ((params.gravity & Gravity.TOP) == Gravity.TOP) {
			// Converts 60 dp to pixels; for example, a density of 3.0 gives 180 px.
			params.topMargin = (int) (60 * getResources().getDisplayMetrics().density);
		}
		img_org_logo.setLayoutParams(params);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so it is initialised here with default settings
		// only if it has not been initialised yet.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		imageLoader.displayImage(orgLogoUrl, img_org_logo);
	}

	/**
	 * 播放到某个测试的时间点(秒)时暂停视频并加载该测试，每个测试只弹出一次
	 */
	void checkTestTime(int second) {
		if (courceProgress == null || courceProgress.getTimeList() == null) {
			return;
		}
		LinkedList<Integer> timeList = courceProgress.getTimeList();
		// Takes the first unshown test whose time has been reached and returns right after it, so
		// each call starts at most one test.
		for (int i = 0; i < timeList.size(); i++) {
			int timeSlot = timeList.get(i);
			// Any reached time counts, not only an exact match, so a seek past a test time still
			// triggers it. For example, times [30, 90] at second 95 with nothing shown pick index
			// 0.
			if (second >= timeSlot && !shownTests.contains(i)) {
				shownTests.add(i);
				video_view.pause();
				// The test id is looked up by index first and then by the time itself.
				loadTest(courceProgress.getAllTimeAndId().get(i).get(timeSlot));
				return;
			}
		}
	}

	private void loadTest(final int id) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				TestPaper test = null;
				try {
					String json = HttpHelper.doCookieGet(PlayerActivity.this, UrlHelper.findQuestionsWithOutAuthUrl + "&epId=" + id);
					// Any failure, including a network or parse error, leaves test null, and
					// openTest then resumes playback.
					test = JsonUtil.CourseTestInfoJson(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final TestPaper paper = test;
				// Posts to the main-thread handler because openTest touches the VideoView and
				// starts an activity.
				handler.post(new Runnable() {
					@Override
					public void run() {
						openTest(paper);
					}
				});
			}
		});
	}

	/**
	 * 打开课中测试；没有题目时继续播放
	 */
	void openTest(TestPaper test) {
		if (test != null) {
			// 缺少的题型换成空列表，测试页面按三种题型取题
			if (test.getSingleList() == null) {
				test.setSingleList(new SingleExercisesContent());
				test.getSingleList().setExercisesContentList(new LinkedList<ExercisesContent>());
			}
			if (test.getMultipleList() == null) {
				test.setMultipleList(new MultipleExercisesContent());
				test.getMultipleList().setExercisesContentList(new LinkedList<ExercisesContent>());
			}
			if (test.getJudgeList() == null) {
				test.setJudgeList(new JudgeExercisesContent());
				test.getJudgeList().setExercisesContentList(new LinkedList<ExercisesContent>());
			}
			// For example, 2 single, 0 multiple and 1 judge question give a count of 3 and open
			// the test; a count of 0 falls through to resume playback.
			int count = test.getSingleList().getExercisesContentList().size() + test.getMultipleList().getExercisesContentList().size()
					+ test.getJudgeList().getExercisesContentList().size();
			if (count > 0) {
				Intent intent = new Intent(this, MultiplechoiceActivity_Playing.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("testPaper", test);
				// 课程详情页按课件id保存的“可跳过测试”
				bundle.putBoolean("canSkipTest", getSharedPreferences("CanSkipTest", MODE_PRIVATE)
						.getBoolean(String.valueOf(courceProgress.getId()), false));
				intent.putExtras(bundle);
				startActivity(intent);
				return;
			}
		}
		video_view.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}
}
