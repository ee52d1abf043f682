/*
 * Builds a dialog from a shared frame layout that holds a title TextView and puts a caller-chosen
 * layout into the frame's bottom container. show(String) sets the title text and then displays the
 * dialog.
 */
package com.veldelin.simpleness.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huishijiaoyu.R;

public class ASCDialog extends Dialog
{

	Context m_context;

	static ASCDialog m_Dialog;
	View m_view;
	TextView m_text;

	LinearLayout m_dialog_bottom_viewgroup;

	View m_content_view;

	public ASCDialog(Context context, int theme, int resLayout)
	{
		super(context, theme);
		init(context, resLayout);
	}

	private void init(Context context, int resLayout)
	{
		m_context = context;
		initUI(resLayout);
	}

	/**
	 * Both layouts are inflated without a parent, so the content view is attached to
	 * dialog_bottom_viewgroup by hand before the frame becomes the dialog's content.
	 */
	private void initUI(int resLayout)
	{
		LayoutInflater inflater = LayoutInflater.from(m_context);
		m_view = inflater.inflate(R.layout.asc_dialog_frame, null);
		m_content_view = inflater.inflate(resLayout, null);

		m_text = (TextView) m_view.findViewById(R.id.dialog_frame_title);

		m_dialog_bottom_viewgroup = (LinearLayout) m_view.findViewById(R.id.dialog_bottom_viewgroup);
		m_dialog_bottom_viewgroup.addView(m_content_view);
		setContentView(m_view);
	}

	public void show(String reminTxt)
	{
		m_text.setText(reminTxt);
		show();
	}
}
