/*
 * Lists a post's attachments by file name, and each row has a save control that opens the
 * attachment's download URL with ACTION_VIEW, for example in a browser. At click time the
 * netschool id is read from SpUtils and combined with the attachment id by UrlHelper.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.simpleness.entity.NewsInforDetail;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.SpUtils;
import com.huishijiaoyu.R;

import java.util.ArrayList;

public class NewsInforDetailAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<NewsInforDetail.Post.AttachmentDtos.Detail> list;

	

	public NewsInforDetailAdapter(Context context,	ArrayList<NewsInforDetail.Post.AttachmentDtos.Detail> list) {
		this.context = context;
		this.list=list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View view = null;
		ViewHolder holder = null;
		if(convertView != null){
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}else{
			// With no parent passed, the list does not apply the layout attributes on the root of
			// item_news_infor_detail.
			view =  LayoutInflater.from(context).inflate(R.layout.item_news_infor_detail, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		holder.title.setText(list.get(position).filename);
		// A new listener is set on every bind, so a recycled row acts on the position it now shows
		// rather than the one it was created for.
		holder.save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String postId = list.get(position).id;
				String orgId = SpUtils.getInstance(context).get("netschoolId", "");
				String downloadurl = UrlHelper.getNewSInforDownloadUrl(orgId, postId);
				//开启系统浏览器下载文件
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(downloadurl));
				context.startActivity(intent);
				
			}
		});
		return view;
	}
	
	class ViewHolder {
		TextView title,save;

		public ViewHolder(View view) {
			title = (TextView) view.findViewById(R.id.title);
			save = (TextView) view.findViewById(R.id.save);
		}
	}

}
