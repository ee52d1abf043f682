/*
 * Two dialog helpers. Instances are an OK/cancel dialog whose text and click listeners are set
 * after construction. The static methods keep one shared loading Dialog in mLoadingDialog: loading
 * dismisses the previous one first, dismissLoading clears the field, and isDissMissLoading reads
 * it.
 */
package com.veldelin.simpleness.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.huishijiaoyu.R;

/**
 * 
 * 项目名称   SimpleNess
 * 功能描述:确定/取消对话框；静态方法显示和关闭全局的加载框
 * 文件地址:com.veldelin.simpleness.utils.DialogUtils.java
 */
public class DialogUtils extends Dialog {

	//加载框，同一时间只有一个
	private static Dialog mLoadingDialog = null;

	private TextView dialog_text;
	private Button dialog_ok;
	private Button dialog_cancel;

	public DialogUtils(Context context, int themeResId) {
		super(context, themeResId);
		// The three view fields are found in this layout, so the setters work right after the
		// constructor.
		setContentView(R.layout.dialog_utils_confirm);
		dialog_text = (TextView) findViewById(R.id.dialog_utils_text);
		dialog_ok = (Button) findViewById(R.id.dialog_utils_ok);
		dialog_cancel = (Button) findViewById(R.id.dialog_utils_cancel);
	}

	public void setDialog_ok(String text) {
		dialog_ok.setText(text);
	}

	public void setDialog_cancel(String text) {
		dialog_cancel.setText(text);
	}

	public void setDialog_text(String text) {
		dialog_text.setText(text);
	}

	public void setOnOkListener(View.OnClickListener listener) {
		// The listener replaces any click behaviour, and the dialog is not dismissed unless the
		// listener does it.
		dialog_ok.setOnClickListener(listener);
	}

	public void setOnCancelListener(View.OnClickListener listener) {
		dialog_cancel.setOnClickListener(listener);
	}

	/**
	 * @func 只保留确定按钮
	 */
	public void hideCancel() {
		dialog_cancel.setVisibility(View.GONE);
	}

	/**
	 * @func 显示加载框
	 */
	public static void loading(Context con) {
		loading(con, "正在加载");
	}

	/**
	 * @func 显示带提示文字的加载框；已有的加载框先关闭
	 */
	public static void loading(Context con, String msg) {
		// Closing first keeps a single reference; otherwise an earlier dialog would be left
		// showing with no way to close it from here.
		dismissLoading();
		mLoadingDialog = new Dialog(con, R.style.dialog_user);
		mLoadingDialog.setContentView(R.layout.dialog_utils_loading);
		((TextView) mLoadingDialog.findViewById(R.id.dialog_utils_msg)).setText(msg);
		// Only outside touches are blocked. The back key can still cancel the dialog, which leaves
		// the field set but not showing.
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mLoadingDialog.show();
	}

	/**
	 * @func 关闭加载框
	 */
	public static void dismissLoading() {
		if (mLoadingDialog != null) {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			mLoadingDialog = null;
		}
	}

	/**
	 * @func 加载框是否已关闭（没有正在显示的加载框）
	 */
	public static boolean isDissMissLoading() {
		// A dialog closed by the back key counts as dismissed, because this checks isShowing and
		// not just null.
		return mLoadingDialog == null || !mLoadingDialog.isShowing();
	}
}
