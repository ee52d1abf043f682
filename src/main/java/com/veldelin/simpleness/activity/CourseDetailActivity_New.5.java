package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.db.DatabaseUtil;
import com.veldelin.simpleness.dialog.ASCDialog_Pay;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.newExercisesContent;
import com.veldelin.simpleness.exercise.ExercisesContent;
import com.veldelin.simpleness.exercise.ExercisesName;
import com.veldelin.simpleness.exercise.MultiplechoiceActivity;
import com.veldelin.simpleness.exercise.TestPaper;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.JsonUtil;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.UIUtils;
import com.alipay.sdk.app.PayTask;
import com.huishijiaoyu.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class CourseDetailActivity_New extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, AbsListView.OnScrollListener,
		View.OnTouchListener, DownloadConstant {

	public CourseInfo courseInfo;
	private Double balance;
	private Double orgBalance;
	private String payMode;
	private DatabaseUtil databaseUtil;
	private String courseId;
	private IWXAPI api;
	private AppContext appContext;
	String url;
	ASCDialog_Pay m_ASCDialog_pay;
	private Button m_dialog_ok_btn_id;
	public static String invoiceId;
	private TextView dialog_msg_title;
	private TextView dialog_msg_courseTime;
	private TextView dialog_msg_price;
	private TextView dialog_msg_orgName;
	private RadioGroup payModeGroup;
	private RadioButton dialog_pay_balance;
	private RadioButton dialog_pay_studyCard;
	private Button m_dialog_cancel_btn_id;
	private final Handler handler;
	public static final String ExercisesName = null;

	/**
	 * 试题解析
	 */
	private void Analytical(final ExercisesName newPaper) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					int tabname = 0;
					newExercisesContent newContent = null;
					String NowCount = newPaper.getOrgid();
					// A non-empty orgid means the content is already stored locally as
					// "<type>_<number>", so the first part is the question type and the second the
					// question number; an orgid without "_" makes NowArray[1] throw and ends in
					// the busy-server toast.
					if (NowCount != null && NowCount.length() > 0) {
						String[] NowArray = NowCount.split("_");
						int contentType = Integer.parseInt(NowArray[0]);
						String NowNumber = NowArray[1];
						newContent = databaseUtil.selectOne(NowNumber,
								newPaper.getPaperid() + "", contentType);
					} else {
						// No local content yet: the paper is fetched from the server and every
						// question is written to the database before it is read back.
						String url = UrlHelper.exerciseTestUrl + "&epId="
								+ newPaper.getPaperid();
						System.out.println("getTest--" + url);
						String json = HttpHelper.doCookieGet(
								CourseDetailActivity_New.this, url);
						TestPaper test = JsonUtil.CourseTestInfoJson(json);
						// A paper that cannot be parsed only hides the loading dialog; the user
						// gets no message.
						if (test == null) {
							DialogUtils.dismissLoading();
							return;
						}
						String id = test.getResultId();
						List<ExercisesContent> Singlelist;
						List<ExercisesContent> Multiplelist;
						List<ExercisesContent> Judgelist;
						// Each missing section is replaced with an empty list so the size checks
						// and loops below need no null handling.
						if (test.getSingleList() == null) {
							Singlelist = new ArrayList<ExercisesContent>();
						} else {
							Singlelist = test.getSingleList()
									.getExercisesContentList();
						}
						if (test.getMultipleList() == null) {
							Multiplelist = new ArrayList<ExercisesContent>();
						} else {
							Multiplelist = test.getMultipleList()
									.getExercisesContentList();
						}
						if (test.getJudgeList() == null) {
							Judgelist = new ArrayList<ExercisesContent>();
						} else {
							Judgelist = test.getJudgeList()
									.getExercisesContentList();
						}

						int i;
						// Type codes 1, 2 and 3 (single choice, multiple choice, true/false) must
						// match the contentType read from orgid and the tabname passed to
						// selectOne.
						if (Singlelist.size() > 0) {
							for (i = 0; i < Singlelist.size(); i++) {
								databaseUtil.createExercisesContent(id,
										Singlelist.get(i), i, 1, "选择题");
							}
						}
						if (Multiplelist.size() > 0) {
							for (i = 0; i < Multiplelist.size(); i++) {
								databaseUtil.createExercisesContent(id,
										Multiplelist.get(i), i, 2, "多选题");
							}
						}
						if (Judgelist.size() > 0) {
							for (i = 0; i < Judgelist.size(); i++) {
								databaseUtil.createExercisesContent(id,
										Judgelist.get(i), i, 3, "判断题");
							}
						}

						// The first non-empty section, in the same 1, 2, 3 order, decides which
						// question opens first; tabname stays 0 when all three are empty, and
						// newContent is then left null.
						if (Singlelist.size() > 0)
							tabname = 1;
						else if (Multiplelist.size() > 0)
							tabname = 2;
						else if (Judgelist.size() > 0)
							tabname = 3;
						// Recounts the questions just stored per type and saves the three counts
						// against the result id, so that selectPaperId below reads current counts.
						int three[] = databaseUtil.ExercisesCount(id);
						databaseUtil.Exercises(three[0], three[1], three[2], id);
						if (tabname != 0)
							newContent = databaseUtil.selectOne("1", id + "",
									tabname);
					}
					// The counts are strings in the stored paper; a missing or non-numeric value
					// throws and shows the busy-server toast.
					ExercisesName newPaper_now = databaseUtil
							.selectPaperId(newPaper.getPaperid());
					int Singlecount = Integer.parseInt(newPaper_now
							.getSinglecount());
					int Optionalitycount = Integer.parseInt(newPaper_now
							.getOptionalitycount());
					int Judgecount = Integer.parseInt(newPaper_now
							.getJudgecount());
					// A paper with no question of any of the three types cannot be answered in
					// this screen, so only a toast is shown.
					if (Singlecount == 0 && Optionalitycount == 0
							&& Judgecount == 0) {
						// 全语音、图片试题的课后练习需在PC上操作
						handler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(CourseDetailActivity_New.this,
										"全语音/图片试题的课后练习，请使用PC浏览器进行操作！",
										Toast.LENGTH_LONG).show();
							}
						});
					} else {
						Intent intent = new Intent(
								CourseDetailActivity_New.this,
								MultiplechoiceActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("exercises", newPaper_now);
						bundle.putSerializable("exercisesContent", newContent);
						intent.putExtras(bundle);
						// startActivity is called from the pool thread, not through handler.
						startActivity(intent);

					}
					DialogUtils.dismissLoading();
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtils.dismissLoading();
					handler.post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(CourseDetailActivity_New.this,
									"服务器繁忙，请稍后再试", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
	}

	/**
	 * 购买课程
	 */
	public void buyCourse() {
		DialogUtils.loading(this);
		// Balance payment is the default until the user picks another option; any unknown radio id
		// also falls back to "AS".
		payMode = "AS";

		m_ASCDialog_pay = new ASCDialog_Pay(CourseDetailActivity_New.this,
				R.style.dialog, R.layout.dialog_simple_content_pay);
		m_dialog_ok_btn_id = (Button) m_ASCDialog_pay
				.findViewById(R.id.dialog_ok_btn_id);
		m_dialog_cancel_btn_id = (Button) m_ASCDialog_pay
				.findViewById(R.id.dialog_cancel_btn_id);

		dialog_msg_title = (TextView) m_ASCDialog_pay
				.findViewById(R.id.dialog_msg_title);
		dialog_msg_courseTime = (TextView) m_ASCDialog_pay
				.findViewById(R.id.dialog_msg_courseTime);
		dialog_msg_orgName = (TextView) m_ASCDialog_pay
				.findViewById(R.id.dialog_msg_orgName);
		dialog_msg_price = (TextView) m_ASCDialog_pay
				.findViewById(R.id.dialog_msg_price);
		payModeGroup = (RadioGroup) m_ASCDialog_pay.findViewById(R.id.pay_mode);
		dialog_pay_balance = (RadioButton) m_ASCDialog_pay
				.findViewById(R.id.dialog_pay_balance);
		dialog_pay_studyCard = (RadioButton) m_ASCDialog_pay
				.findViewById(R.id.dialog_pay_studyCard);
		// 获取余额、学习卡金额
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					String getMoneyUrl = UrlHelper.getBalanceUrl
							+ "organizationId="
							+ courseInfo.getOrganizationId();
					String moneyInfo = HttpHelper.doCookieGet(appContext,
							getMoneyUrl);
					JSONObject moneyObject = new JSONObject(moneyInfo);
					if (moneyObject.getBoolean("success")) {
						// getDouble throws if either field is missing, which lands in the catch
						// and sends 667 as well.
						balance = moneyObject.getDouble("balance");
						orgBalance = moneyObject.getDouble("orgBalance");
						handler.sendEmptyMessage(666);
					} else {
						handler.sendEmptyMessage(667);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(667);
				}
			}
		});
		payModeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.dialog_pay_balance:
							payMode = "AS";
							break;
						case R.id.dialog_pay_studyCard:
							payMode = "ORG";
							break;
						case R.id.dialog_pay_wechat:
							payMode = "WX";
							break;
						case R.id.dialog_pay_alipay:
							payMode = "ALI";
							break;
						default:
							payMode = "AS";
							break;
						}
					}

				});
		m_dialog_ok_btn_id.setText("确定");
		m_dialog_cancel_btn_id.setText("取消");
		DecimalFormat df = new DecimalFormat("0.00");
		String price = "总金额:" + df.format(courseInfo.getPrice()) + "元";
		String orgName = courseInfo.getOwner() + "发布";
		// getTotalLength must hold a plain integer count of seconds; anything else throws here on
		// the UI thread before the dialog is filled in.
		int s = Integer.parseInt(courseInfo.getTotalLength());
		String N = "";
		String K = "";
		String s1 = "";
		// Formats whole seconds as zero-padded HH:MM:SS, e.g. 3725 gives "01:02:05"; hours are not
		// capped, so 360000 seconds gives "100:00:00".
		N = s / 3600 < 10 ? "0" + s / 3600 : "" + s / 3600;
		s = s % 3600;
		K = s / 60 < 10 ? "0" + s / 60 : "" + s / 60;
		s = s % 60;
		s1 = s < 10 ? "0" + s : "" + s;
		String time = N + ":" + K + ":" + s1;
		dialog_msg_courseTime.setText("课程时长:" + time);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		dialog_msg_price.setText(price);
		SpannableStringBuilder builder = new SpannableStringBuilder(
				dialog_msg_price.getText().toString());
		// The span starts at 4 to skip the four-character "总金额:" label and ends one short of the
		// length to leave the trailing "元" uncoloured; changing either label text shifts these
		// offsets.
		builder.setSpan(redSpan, 4, price.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		dialog_msg_price.setText(builder);
		ForegroundColorSpan orgSpan = new ForegroundColorSpan(getResources()
				.getColor(R.color.theme_color));
		dialog_msg_orgName.setText(orgName);
		SpannableStringBuilder builder_orgName = new SpannableStringBuilder(
				dialog_msg_orgName.getText().toString());
		// Colours the owner name only; the end index stops two characters early so the appended
		// "发布" keeps the default colour.
		builder_orgName.setSpan(orgSpan, 0, orgName.length() - 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		dialog_msg_orgName.setText(builder_orgName);
		dialog_msg_title.setText(courseInfo.getCourseTitle());

		m_dialog_ok_btn_id.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (UIUtils.isNetworkAvailable()) {
					DialogUtils.loading(CourseDetailActivity_New.this);
					ThreadPoolUtil.getInstance().execute(new Runnable() {

						@Override
						public void run() {
							// "AS" and "ORG" are settled by the server in one request; "WX" and
							// "ALI" first ask the server for an order and then hand it to the
							// payment app.
							if (payMode.equals("AS") || payMode.equals("ORG")) {
								try {
									String payUrl = UrlHelper.payUrl
											+ "&goodsId=" + Integer.parseInt(
													courseId);
									payUrl += "&payChannel=" + payMode;
									String payResult = HttpHelper.doCookieGet(
											appContext, payUrl);
									System.out.println(payResult);
									JSONObject resultObject = new JSONObject(
											payResult);
									if (resultObject.getBoolean("success")) {
										// Message 8 reports a completed balance or study-card
										// payment; 9 carries a failure text in obj for every pay
										// mode.
										handler.sendEmptyMessage(8);
									} else {
										Message msg = Message.obtain();
										msg.obj = resultObject
												.getString("message");
										msg.what = 9;
										handler.sendMessage(msg);
									}
								} catch (Exception e) {
									Message msg = Message.obtain();
									msg.obj = "服务器异常，请重试";
									msg.what = 9;
									handler.sendMessage(msg);
								}
							} else if (payMode.equals("WX")) {// 微信支付
								api = WXAPIFactory.createWXAPI(
										CourseDetailActivity_New.this,
										"YOUR_WX_APP_ID");
								// 微信客户端支持支付的最低版本
								if (api.getWXAppSupportAPI() >= 570425345) {
									String wxpayUrl = UrlHelper.thirdPayUrl
											+ "&goodsId=" + courseId;
									wxpayUrl += "&payChannel=WX";
									try {
										String wxpayResult = HttpHelper
												.doCookieGet(appContext,
														wxpayUrl);
										System.out.println("wxpay---"
												+ wxpayResult.replaceAll("\\\\",
														""));
										JSONObject payResultJsonObject = new JSONObject(
												wxpayResult);
										if (payResultJsonObject
												.getBoolean("success")) {
											// 获取订单号
											System.out
													.println("wxpay---"
															+ payResultJsonObject
																	.getString("invoiceId"));
											// invoiceId is static so the order can be looked up
											// from outside this activity once the payment result
											// comes back.
											invoiceId = payResultJsonObject
													.getString("invoiceId");
											String payInfo = payResultJsonObject
													.getString("payInfo");
											// 解析字符串
											JSONObject payInfoJsonObject = new JSONObject(
													payInfo
															.replaceAll(
																	"\\\\", ""));
											PayReq req = new PayReq();
											req.partnerId = payInfoJsonObject
													.getString("partnerid");
											req.appId = payInfoJsonObject
													.getString("appid");
											req.prepayId = payInfoJsonObject
													.getString("prepayid");
											req.nonceStr = payInfoJsonObject
													.getString("noncestr");
											req.timeStamp = payInfoJsonObject
													.getString("timestamp");
											req.packageValue = payInfoJsonObject
													.getString("package");
											req.sign = payInfoJsonObject
													.getString("sign");
											System.out
													.println("wxpay---package--"
															+ req.packageValue);
											System.out
													.println("wxpay---sign--"
															+ req.sign);
											req.extData = "app data"; // optional
											// The app is registered with the appid returned by the
											// server before sendReq.
											api.registerApp(req.appId);
											// 调用jar包 支付
											boolean re = api.sendReq(req);
											// Only whether the request was handed to WeChat is
											// known here; the payment result arrives elsewhere.
											DialogUtils.dismissLoading();
											System.out.println(re);
										} else {
											Message msg = Message.obtain();
											msg.obj = payResultJsonObject
													.getString("message");
											msg.what = 9;
											handler.sendMessage(msg);
										}
									} catch (Exception e) {
										e.printStackTrace();
										// 获取订单号失败
										Message msg = Message.obtain();
										msg.obj = "获取订单信息失败";
										msg.what = 9;
										handler.sendMessage(msg);
									}
								} else {
									Message msg = new Message();
									msg.what = 9;
									msg.obj = "未安装微信或微信版本不支持微信支付";
									handler.sendMessage(msg);
								}
							} else if (payMode.equals("ALI")) {// 支付宝支付
								String alipayUrl = UrlHelper.thirdPayUrl
										+ "&goodsId=" + courseId;
								alipayUrl += "&payChannel=ALI";
								try {
									System.out.println(alipayUrl);
									String alipayResult = HttpHelper
											.doCookieGet(appContext, alipayUrl);
									System.out.println(alipayResult);
									JSONObject payResultJsonObject = new JSONObject(
											alipayResult);
									if (payResultJsonObject
											.getBoolean("success")) {
										String orderInfo = payResultJsonObject
												.getString("payInfo");
										invoiceId = payResultJsonObject
												.getString("invoiceId");
										PayTask alipay = new PayTask(
												CourseDetailActivity_New.this);
										// PayTask.pay blocks until Alipay returns, which is why it
										// runs on the pool thread; only resultStatus 9000 is
										// treated as success and sends 369.
										String result = alipay.pay(orderInfo);
										Log.i("result", "result = " + result);
										if (result
												.contains("resultStatus={9000}")) {
											handler.sendEmptyMessage(369);
										} else {
											Message msg = new Message();
											msg.what = 9;
											msg.obj = "支付失败";
											handler.sendMessage(msg);
										}
									} else {
										Message msg = Message.obtain();
										msg.obj = payResultJsonObject
												.getString("message");
										msg.what = 9;
										handler.sendMessage(msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
									// 获取订单号失败
									Message msg = Message.obtain();
									msg.obj = "获取订单信息失败";
									msg.what = 9;
									handler.sendMessage(msg);
								}

							}
						}
					});

				} else {
					// Without a network no request is started and the dialog stays open.
					Toast.makeText(CourseDetailActivity_New.this, "网络异常，请检查网络设置",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		m_dialog_cancel_btn_id.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_ASCDialog_pay.dismiss();
			}
		});
	}
}
