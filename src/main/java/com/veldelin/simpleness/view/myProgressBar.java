package com.veldelin.simpleness.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * 中间显示一行文字的横向进度条（下载路径设置里显示存储空间的用量）
 */
public class myProgressBar extends ProgressBar {

	private String text = "";
	private Paint mPaint;

	public myProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 文字在进度条中间
		Rect rect = new Rect();
		mPaint.getTextBounds(text, 0, text.length(), rect);
		canvas.drawText(text, getWidth() / 2 - rect.centerX(), getHeight() / 2 - rect.centerY(), mPaint);
	}
}
