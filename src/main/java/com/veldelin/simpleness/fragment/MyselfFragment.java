/*
 * Drives the user's own page: it shows the name, the avatar and a blurred copy of the avatar as
 * the header background, and its rows open other screens. On creation a pool thread asks JsonParse
 * for the user info, which answers through mHandler, and both answer codes lead to initData and
 * then setUserPhoto. Tapping the avatar starts a pick-or-capture flow. The image goes through a
 * crop activity that writes to portraitFile, and the crop result is resized, saved and uploaded on
 * a pool thread. Success is posted back as message 21. The fields temp, portraitFile, fileUtils
 * and photo carry state between these steps.
 */
package com.veldelin.simpleness.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.activity.CaptureActivity;
import com.veldelin.simpleness.activity.CollectActivity;
import com.veldelin.simpleness.activity.CustomizedCoursesActivity;
import com.veldelin.simpleness.activity.ExerciseActivity;
import com.veldelin.simpleness.activity.MyClassActivity;
import com.veldelin.simpleness.activity.MySetActivitty;
import com.veldelin.simpleness.activity.PurchaseCourseActivity;
import com.veldelin.simpleness.activity.StudyRecordActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.FastBlur;
import com.huishijiaoyu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：MyselfFragment 
 * 描述：我的界面的fragment，包括头像，开通课程，购买课程，手机扫描等功能
 */
public class MyselfFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "MySelfFragment";
	private TextView title;// 标题
	private LinearLayout lne_big_head;// 模糊背景
	private ImageView img_head_frame;// 头像背景框
	private ImageView user_head;// 头像
	private TextView txt_username;// 用户名
	private final ImageLoader imageLoader = ImageLoader.getInstance();// 异步加载图片
	private DisplayImageOptions options;// 异步加载属性
	private LinearLayout lne_open_course;// 开通直播
	private LinearLayout lne_buy_course;// 购买课程
	private LinearLayout lne_my_class;// 我的班级
	private LinearLayout lne_learn_record;// 学习记录
	private LinearLayout lne_my_collect;// 我的收藏
	private LinearLayout lne_exercise;// 我的作业
	private RelativeLayout rel_sweep;// 手机扫描
	private RelativeLayout rel_set;// 设置
	private AppContext appContext;
	/**
	 * Request codes and dialog indices share these values: NONE is the first dialog item and is
	 * also compared with resultCode, where 0 is Activity.RESULT_CANCELED; PHOTOGRAPH is both the
	 * second dialog item and the camera request code.
	 */
	public static final int NONE = 0;
	public static final int PHOTOGRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESULT = 3;// 结果
	/**
	 * Full-size camera output at the external storage root, deleted once the crop result has been
	 * processed.
	 */
	private File temp;
	/**
	 * Target the crop activity is told to write to, and the file later read, resized and sent by
	 * uploadImageFile.
	 */
	private File portraitFile;
	private FileUtils fileUtils;
	/**
	 * Set on the main thread in onActivityResult before the upload starts, and read by the handler
	 * when message 21 arrives, so it holds the 220-pixel-bounded copy.
	 */
	private Bitmap photo;
	/**
	 * Screen width and the 400dp height, written in the blur task's onPreExecute and read in its
	 * doInBackground to size the overlay bitmap.
	 */
	private int width;
	private int height;
	private String userPhotoSrc = "";// 保存最后一次的头像地址

	/*************************************************************
	 * handler
	 ****************************************************************/
	private Handler mHandler = new Handler() {

		// The no-argument Handler binds to the looper of the thread that constructs the fragment,
		// so view updates below run on that thread even though the messages come from pool
		// threads.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A page left before the answer came is no longer attached, and the answer is dropped.
			if (getActivity() == null)
				return;
			// Code 2 carries a freshly fetched UserInfo, 3 only asks for a refresh with the info
			// already held, and 21 follows a successful avatar upload.
			switch (msg.what) {
			case 2:
				// Stored on the shared application object so initData, setUserPhoto and the upload
				// thread all read the same user.
				appContext.userInfo = (UserInfo) msg.obj;
				initData();
				break;
			case 3:
				initData();
				break;

			case 21:
				// Passing the local bitmap lets setUserPhoto show it at once instead of
				// downloading the new photoUrl.
				setUserPhoto(photo);
				break;
			default:
				break;
			}
		}
	};

	/*************************************************************
	 * 创建我的界面
	 * 
	 ****************************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myself, container, false);
		// appContext must be set before findView, which already reads appContext.userInfo.
		appContext = (AppContext) getActivity().getApplication();
		findView(view);

		// Without a network the fetch is skipped, and the header keeps whatever findView could
		// fill in from the cached user.
		if (UIUtils.isNetworkAvailable()) {
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// JsonParse does the request on this pool thread and reports the result to
					// mHandler, which brings control back to the UI thread.
					JsonParse.getUserInfo(getActivity(), mHandler);
				}
			});

		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only logged-in users fire this GET on every resume; its response is not read.
		if (appContext.isLogin()) {
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					HttpHelper.doCookieGet(getActivity(),
							UrlHelper.taskTriggerURL);
				}
			});
		}
	}

	/*************************************************************
	 * 初始化UI
	 ****************************************************************/
	private void findView(View view) {
		// 标题
		title = (TextView) view.findViewById(R.id.txt_title);
		title.setText("我的");

		lne_big_head = (LinearLayout) view.findViewById(R.id.lne_big_head);// 大的背景
		img_head_frame = (ImageView) view.findViewById(R.id.img_head_frame);// 头像外边框
		user_head = (ImageView) view.findViewById(R.id.user_head);// 头像
		user_head.setOnClickListener(this);
		txt_username = (TextView) view.findViewById(R.id.txt_username);// 用户名
		// The user may not be known yet when the view is built, so the name is filled only if a
		// UserInfo is already present.
		if(appContext.userInfo!=null) {
			txt_username.setText(appContext.userInfo.screenName);// 用户名的设置
		}

		lne_open_course = (LinearLayout) view
				.findViewById(R.id.lne_open_course);// 开通直播
		lne_open_course.setOnClickListener(this);

		lne_buy_course = (LinearLayout) view.findViewById(R.id.lne_buy_course);
		lne_buy_course.setOnClickListener(this);// 购买课程

		lne_my_class = (LinearLayout) view.findViewById(R.id.lne_my_class);
		lne_my_class.setOnClickListener(this);// 我的班级

		lne_learn_record = (LinearLayout) view
				.findViewById(R.id.lne_learn_record);
		lne_learn_record.setOnClickListener(this);// 学习记录

		lne_my_collect = (LinearLayout) view.findViewById(R.id.lne_my_collect);
		lne_my_collect.setOnClickListener(this);// 我的收藏

		lne_exercise = (LinearLayout) view.findViewById(R.id.lne_exercise);
		lne_exercise.setOnClickListener(this);// 我的作业

		rel_sweep = (RelativeLayout) view.findViewById(R.id.rel_sweep);
		rel_sweep.setOnClickListener(this);// 手机扫描

		rel_set = (RelativeLayout) view.findViewById(R.id.rel_set);
		rel_set.setOnClickListener(this);// 设置

	}

	private void initData() {
		// 初始化用户名和头像
		if (appContext.isLogin()
				&& !"guest".equalsIgnoreCase(appContext.userInfo.username)) {
			txt_username.setText(appContext.userInfo.screenName + "");
			// The options must exist before setUserPhoto, because displayImage there uses them
			// when no local bitmap is given.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.default_head) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.default_head) // 设置图片Uri为空或是错误的时候显示的图片
					.imageScaleType(ImageScaleType.EXACTLY)
					// 设置图片以如何的编码方式显示
					.showImageOnFail(R.drawable.default_head) // 设置图片加载/解码过程中错误时候显示的图片
					.displayer(new SimpleBitmapDisplayer()) // 图片加载好后直接显示
					.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
					.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).build();

			// A null bitmap makes setUserPhoto load from the stored photoUrl rather than a local
			// image.
			setUserPhoto(null);
			userPhotoSrc = appContext.userInfo.photoUrl;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.user_head:// 头像
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// Each tap picks the crop target again: the app's external pictures directory when
				// storage is mounted, otherwise the internal files directory.
				portraitFile = new File(getActivity().getExternalFilesDir(
						Environment.DIRECTORY_PICTURES).getAbsolutePath()
						+ "/portrait.jpg");
			} else {
				portraitFile = new File(getActivity().getFilesDir(),
						"/portrait.jpg");
			}
			fileUtils = new FileUtils(getActivity());

			new AlertDialog.Builder(getActivity())
					.setItems(
							new String[] { "从相册选择", "拍照上传" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case NONE:
										// Item 0 is the gallery; it is started with PHOTOZOOM so
										// onActivityResult can tell its result from the camera's.
										Intent intent = new Intent(
												Intent.ACTION_PICK);
										intent.setType("image/*");
										startActivityForResult(intent,
												PHOTOZOOM); // 采用ForResult打开
										break;

									case PHOTOGRAPH: // 拍照
										// 判断是否挂载了SD卡
										if (Environment.getExternalStorageState()
												.equals(Environment.MEDIA_MOUNTED)) {
											Intent getImageByCamera = new Intent(
													"android.media.action.IMAGE_CAPTURE");
											// The camera writes the full image to this file;
											// onActivityResult rebuilds the same path if temp has
											// been lost.
											temp = new File(
													Environment
															.getExternalStorageDirectory(),
													"temp.jpg");
											getImageByCamera
													.putExtra(
															MediaStore.EXTRA_OUTPUT,
															Uri.fromFile(temp));
											startActivityForResult(
													getImageByCamera,
													PHOTOGRAPH);

										} else {
											Toast.makeText(getActivity(),
													"请确认已经插入SD卡", Toast.LENGTH_SHORT)
													.show();
										}
										break;
									default:
										break;
									}
								}
							}).show();
			break;
		case R.id.lne_open_course:// 开通直播
			startActivity(new Intent(getActivity(),
					CustomizedCoursesActivity.class));
			break;
		case R.id.lne_buy_course:// 购买课程
			startActivity(new Intent(getActivity(),
					PurchaseCourseActivity.class));
			break;
		case R.id.lne_my_class:// 我的班级
			startActivity(new Intent(getActivity(),
					MyClassActivity.class));
			break;
		case R.id.lne_learn_record:// 学习记录
			// Study records are the only row gated on connectivity; the others open their screens
			// unconditionally.
			if (UIUtils.isNetworkAvailable()) {
				startActivity(new Intent(getActivity(),
						StudyRecordActivity.class));
			} else {
				ToastUtils.makeText(getActivity(), "网络异常，请检查网络设置",
						Toast.LENGTH_SHORT);
			}
			break;
		case R.id.lne_my_collect:// 我的收藏
			startActivity(new Intent(getActivity(),
					CollectActivity.class));
			break;
		case R.id.lne_exercise:// 我的作业
			startActivity(new Intent(getActivity(),
					ExerciseActivity.class));
			break;
		case R.id.rel_sweep:// 手机扫描
			Intent intentCapture = new Intent(getActivity(),
					CaptureActivity.class);
			startActivity(intentCapture);
			break;
		case R.id.rel_set:// 设置
			startActivity(new Intent(getActivity(),
					MySetActivitty.class));
			break;
		default:
			break;
		}
	}

	/*************************************************************
	 * 头像设置
	 ****************************************************************/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, capture or crop stops the whole flow here, so no partial image is
		// saved or sent.
		if (resultCode == NONE)
			return;
		// 拍照
		if (requestCode == PHOTOGRAPH) {
			// 设置文件保存路径这里放在跟目录下
			if (temp == null) {
				temp = new File(Environment.getExternalStorageDirectory(),
						"temp.jpg");
			}
			// The camera result needs no Intent data, because the image is read back from temp,
			// the file given as EXTRA_OUTPUT.
			cropImageUri(Uri.fromFile(temp), PHOTORESULT);
		} else if (requestCode == PHOTOZOOM) {
			// The gallery result carries the picked image as the Intent data; both sources go
			// through the same crop step and come back as PHOTORESULT.
			Uri uri = data.getData();
			cropImageUri(uri, PHOTORESULT);
		} else {
			if (requestCode == PHOTORESULT) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					if (portraitFile == null) {
						portraitFile = new File(getActivity().getExternalFilesDir(
								Environment.DIRECTORY_PICTURES).getAbsolutePath()
								+ "/portrait.jpg");
					}
					// The cropped image is read from portraitFile, where cropImageUri told the crop
					// activity to write it, not from the returned extras; extras only serve as a
					// sign that the crop produced something.
					photo = BitmapFactory.decodeFile(portraitFile.getAbsolutePath());
					// The crop is capped at 650 pixels per side before being saved at quality 80,
					// then capped again at 220 for display; for example a 1000x1000 crop is saved
					// at 650x650 and shown at 220x220.
					photo = setImageSize(photo, 650);
					if (fileUtils == null) {
						fileUtils = new FileUtils(getActivity());
					}
					fileUtils.writeImage(photo, "portrait.jpg", 80);
					photo = setImageSize(photo, 220);
					// Once the crop has been read, the temporary full-size camera picture is
					// removed.
					if (temp != null && temp.exists()) {
						fileUtils.deleteFile(temp.getAbsolutePath());
					}
					// The network upload runs on a pool thread; only the handler message brings
					// the result back to the UI.
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							try {
								String json = uploadImageFile();
								AppLog.d(TAG, "上传头像返回的json=" + json);
								if (json == null)
									return;
								JSONObject jsonObject = new JSONObject(json);
								// optBoolean yields false when "success" is absent or not a
								// boolean, so such answers change nothing.
								boolean isSuccess = jsonObject.optBoolean("success");

								if (isSuccess) {
									String headUrl = jsonObject
											.optString("photoPath");
									if (!TextUtils.isEmpty(headUrl)) {
										// The new URL is stored before message 21 is sent, so
										// setUserPhoto sees a non-empty photoUrl and blur gets the
										// new address.
										appContext.userInfo.photoUrl = headUrl;
										Message msg = new Message();
										msg.what = 21;
										mHandler.sendMessage(msg);
									}
								}
							} catch (HttpException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
			if (data != null)
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 裁剪
	 * */
	private void cropImageUri(Uri uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (portraitFile == null) {
			portraitFile = new File(getActivity().getExternalFilesDir(
					Environment.DIRECTORY_PICTURES).getAbsolutePath()
					+ "/portrait.jpg");
		}
		// Both camera and gallery images are cropped into the same portraitFile, which is why the
		// crop result is read from that path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(portraitFile));
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Equal aspect values ask the crop activity for a square selection.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 上传头像
	 * */
	private String uploadImageFile() throws HttpException, IOException {
		PostMethod filePost = new PostMethod(UrlHelper.uploadHeadUrl);
		// The multipart field is named "photo" and carries the file at portraitFile, which is
		// expected to already hold the saved portrait.
		Part[] parts = { new FilePart("photo", portraitFile), };
		filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost
				.getParams()));
		// The session cookie held in AppContext identifies the user to the upload endpoint.
		filePost.setRequestHeader("Cookie", AppContext.Cookie);
		filePost.setRequestHeader("User-Agent", "ableskyapp");

		HttpClient client = new HttpClient();
		client.executeMethod(filePost);
		String response = null;

		try {
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					filePost.getResponseBodyAsStream(), "UTF-8"));

			StringBuffer resultBuffer = new StringBuffer();
			String tempLine;
			// Lines are joined without separators, which leaves a JSON body intact.
			while ((tempLine = rd.readLine()) != null) {
				resultBuffer.append(tempLine);

			}

			response = resultBuffer.toString();
			rd.close();

		} catch (Exception e) {
			e.printStackTrace();
			// A failure reading the body returns null; the caller then stops, so nothing else
			// happens.
			return null;
		}
		return response;

	}

	private void setUserPhoto(Bitmap bitmap) {
		// An empty photo URL gives the header the theme color and the default avatar instead of
		// any loading or blurring.
		if (!TextUtils.isEmpty(appContext.userInfo.photoUrl)) {

			if (!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration
						.createDefault(getActivity()));
			}
			// Both caches are cleared on every call, so the avatar is loaded fresh rather than
			// served from an earlier copy under the same URL.
			imageLoader.clearMemoryCache();
			imageLoader.clearDiscCache();

			if (bitmap != null) {
				user_head.setImageBitmap(bitmap);
			} else {
				imageLoader.displayImage(appContext.userInfo.photoUrl,
						user_head, options);
			}

			// The blur uses the local bitmap when one is given, and otherwise downloads photoUrl
			// itself.
			blur(appContext.userInfo.photoUrl, lne_big_head, bitmap);

		} else {
			lne_big_head.setBackgroundColor(getResources().getColor(
					R.color.theme_color));
			user_head.setImageResource(R.drawable.default_head);
		}
	}

	// 设置模糊背景
	private void blur(final String url, final View view, final Bitmap bitmap) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected void onPreExecute() {
				DisplayMetrics dm = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				width = dm.widthPixels;
				// The theme color is set first so the header has a background while the blur is
				// computed.
				height = (int) getResources().getDimension(R.dimen.dp400);// 400dp
				view.setBackgroundColor(getResources().getColor(
						R.color.theme_color));

			};

			protected Bitmap doInBackground(Void... params) {
				if (!isCancelled()) {

					float radius = 80;
					/**
					 * 注意这里没有判断图片的大小 , 作为背景bitmap图片肯定够大
					 */

					AppLog.d(TAG, "宽=" + width + "高=" + height);
					Bitmap overlay = Bitmap.createBitmap(width, height,
							Bitmap.Config.ARGB_8888);

					Canvas canvas = new Canvas(overlay);
					// Shifting by the view's own offset aligns the drawing with the view's
					// top-left corner inside the overlay.
					canvas.translate(-view.getLeft(), -view.getTop());

					try {
						URL imageUrl = new URL(url);
						Bitmap mBitmap;
						if (bitmap != null) {
							mBitmap = bitmap;
						} else {
							mBitmap = BitmapFactory.decodeStream(imageUrl
									.openConnection().getInputStream());
						}

						// The source is scaled to fill the view's width; for example a
						// 1080-pixel-wide view and a 220-pixel bitmap give a factor of about 4.91.
						float scaleFactor = (float) view.getMeasuredWidth()
								/ (float) mBitmap.getWidth();
						canvas.scale(scaleFactor, scaleFactor);
						canvas.drawBitmap(mBitmap, 0, 0, null);

						// The result is a blurred copy of the drawn avatar, with radius 80 passed
						// to FastBlur.
						overlay = FastBlur.doBlur(overlay, (int) radius, true);
						return overlay;
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
				return null;
			}

			@SuppressWarnings("deprecation")
			@Override
			protected void onPostExecute(Bitmap result) {
				// If the fragment has been detached or the blur failed, the theme color set in
				// onPreExecute stays, and getResources is not reached on a detached fragment.
				if (!isAdded() || result == null) {
					return;
				}
				view.setBackgroundDrawable(new BitmapDrawable(getResources(),
						result));
			}
		}.execute();

	}

	/**
	 * 设置图片大小：宽或高大于i的一边被裁成i，另一边不变
	 * 
	 * @param cropImage 源图片
	 * @param i 最大边长
	 */
	private Bitmap setImageSize(Bitmap cropImage, int i) {
		// ThumbnailUtils.extractThumbnail center-crops to the requested size; for example 800x500
		// with i 650 becomes 650x500. A side exactly equal to i is neither larger nor smaller, so
		// 650x900 comes back unchanged.
		if (cropImage.getWidth() > i && cropImage.getHeight() > i) {
			cropImage = ThumbnailUtils.extractThumbnail(cropImage, i, i);
		} else if (cropImage.getWidth() > i && cropImage.getHeight() < i) {
			cropImage = ThumbnailUtils.extractThumbnail(cropImage, i,
					cropImage.getHeight());
		} else if (cropImage.getWidth() < i && cropImage.getHeight() > i) {
			cropImage = ThumbnailUtils.extractThumbnail(cropImage,
					cropImage.getWidth(), i);
		}
		return cropImage;
	}

}
