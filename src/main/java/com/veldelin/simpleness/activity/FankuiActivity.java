/*
 * Collects feedback text and a contact field, limits the text to MAX_COUNT characters with a live
 * counter, and submits it on a pool thread. The submit button stays dim and unclickable while the
 * text is blank. The server result comes back to mHandler on the main thread. Success and failure
 * both close the screen, each with its own toast.
 */
package com.veldelin.simpleness.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.huishijiaoyu.R;
import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class FankuiActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "FankuiActivity";
	private Button btn_yes;
	private TextView title;
	private EditText editText;
	private EditText edt_qq;
	private TextView txt_number;
	private ImageView img_back;
	private String feedback;
	/**
	 * Limit on the trimmed feedback length, used by the watcher and the counter text.
	 */
	private static final int MAX_COUNT = 150;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.fankui);
		init();
	}
	private void init() {
		initUI();
	}
	private void initUI(){
		btn_yes = (Button) findViewById(R.id.btn_yes);
		btn_yes.setOnClickListener(this);
		title = (TextView) findViewById(R.id.txt_title);
		title.setText("意见反馈");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		editText = (EditText)findViewById(R.id.fankui_text);
		editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);// inputType设置为TEXT_FLAG_MULTI_LINE就达到了换行效果 
		editText.setGravity(Gravity.TOP); 
		editText.setSingleLine(false); 
		editText.setHorizontallyScrolling(false);
		edt_qq = (EditText) findViewById(R.id.qq);
		editText.addTextChangedListener(mTextWatcher);
		editText.setSelection(editText.length());
		txt_number = (TextView) findViewById(R.id.Textnumber);
		txt_number.setText("您还可以输入"+ MAX_COUNT +"个字");
		// Starts in the disabled look and state, the same one the watcher uses for blank text.
		ViewHelper.setAlpha(btn_yes, 0.5f);
		btn_yes.setClickable(false);
	}
	private long calculateLength(CharSequence c) {
		    double len = 0; 
		    for (int i = 0; i < c.length(); i++) {
		        int ch = c.charAt(i);
		        if (ch > 0 && ch < 127) {
		            len += 0.5;
		        } else {
		            len++;
		        }
		    }
		    return Math.round(len);
		}
	private void setLeftCount() {
		 txt_number.setText("您还可以输入"+ String.valueOf(MAX_COUNT - getInputCount()) +"个字");
	}
	private long getInputCount() {
		
		return calculateLength(editText.getText().toString());
	}

	private final TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Lengths are of the trimmed text, so whitespace alone keeps the button disabled.
			if(editText.getText().toString().trim().length() == 0){
				ViewHelper.setAlpha(btn_yes, 0.5f);
				btn_yes.setClickable(false);
			}else if(editText.getText().toString().trim().length() <= MAX_COUNT){
				ViewHelper.setAlpha(btn_yes, 1f);
				btn_yes.setClickable(true);
			}else if(editText.getText().toString().trim().length() > MAX_COUNT){
				ViewHelper.setAlpha(btn_yes, 1f);
				btn_yes.setClickable(true);
				// Cuts the text to its first 150 trimmed characters. setText calls this watcher
				// again with the shorter text, which re-enables the button and sets the counter.
				editText.setText(editText.getText().toString().trim().substring(0, MAX_COUNT));
				editText.setSelection(editText.getText().toString().trim().length());
				ToastUtils.makeText(FankuiActivity.this, "不能超过" + MAX_COUNT +"个字", Toast.LENGTH_SHORT);
			}
			
			// For example, 160 trimmed characters are cut to 150, and the counter shows 0.
			int num = MAX_COUNT - editText.getText().toString().trim().length();
			txt_number.setText("您还可以输入"+ num +"个字");
		}
	};
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_yes:
				// Blank input is rejected here even if the button was clicked.
				feedback = editText.getText().toString().trim();
				if (!"".equals(feedback)) {
					// The contact field is appended on a new line after a "QQ:" label, even when
					// it is empty.
					feedback = feedback + "\n" + "QQ:"+edt_qq.getText().toString();
					// The dialog is shown before the network check. If there is no network, it is
					// dismissed again with the toast.
					DialogUtils.loading(this,"正在提交");
					
					if(!UIUtils.isNetworkAvailable()){
						DialogUtils.dismissLoading();
						ToastUtils.makeText(this, "网络不可用，请检查网络连接是否正常", Toast.LENGTH_SHORT);
					}else{
						// feedBack makes a blocking network call, so it runs on the pool and
						// reports back through mHandler.
						ThreadPoolUtil.getInstance().execute(new Runnable() {
							
							@Override
							public void run() {
								feedBack(feedback);
							}
						});
					}
				} else {
					Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.img_back:
				// Hides the keyboard for both fields before the screen closes.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_qq.getWindowToken(), 0);
				finish();
				break;
		}
	}
	/**
	 * Posts the content and sends message 1 when the JSON response has success true, otherwise
	 * message 2.
	 */
	private void feedBack(String submitContent){
		String url = UrlHelper.feedBack;
		AppLog.d("Fan", "feedbackUrl--" + url);
		HashMap<String, String>  params = new HashMap<String, String>();
		params.put("content", submitContent);
		String json = HttpHelper.doCookiePost(this, url, params);
		AppLog.i(TAG, "feedBack json = " + json);
		try {
			JSONObject jsonObj = new JSONObject(json);
			// optBoolean gives false when the key is missing, so such a response counts as a
			// failure.
			boolean success = jsonObj.optBoolean("success");
			if(success){
				mHandler.sendEmptyMessage(1);
			}else {
				mHandler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(2);
		}
	}
	/**
	 * Runs on the main thread; both outcomes dismiss the dialog and close the screen, so a failed
	 * submission discards the typed text.
	 */
	Handler mHandler = new Handler(){
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				DialogUtils.dismissLoading();
				ToastUtils.makeTip(FankuiActivity.this, "感谢您对"+getResources().getString(R.string.app_name)+"的支持!", Toast.LENGTH_SHORT, false);
				finish();
				break;
			case 2:
				DialogUtils.dismissLoading();
				ToastUtils.makeText(FankuiActivity.this, "提交失败，请检查网络设置!", Toast.LENGTH_SHORT);
				finish();
				break;
			}
		}
	};

}
