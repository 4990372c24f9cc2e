/*
 * Binds each CommentReplyBean to a list row through CommonAdapter2, which calls convert once per
 * row with a ViewHolder that caches the row's views. Each call fills the time, content and user
 * name, plus a label for where the comment came from. It then loads a round avatar or falls back
 * to a default, and shows an attached picture only for http: URLs. Tapping the picture opens the
 * image browser on one variant of the same URL. Because rows are recycled, each branch sets every
 * view it touches, so no row keeps values from an earlier one.
 */
package cc.leme.jf.mt.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.leme.jf.mt.client.bean.CommentReplyBean;

import com.jf.CommonAdapter2;
import com.jf.ViewHolder;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeworkDetailAdapter extends CommonAdapter2<CommentReplyBean> {
	
	/**
	 * Options for the attached picture: no special displayer, and the loading background as
	 * placeholder.
	 */
	DisplayImageOptions options = ImageUtil.initImageOptions(null,
			R.drawable.img_loading_bg);
	
	/**
	 * Options for the avatar: drawn round by CircleBitmapDisplayer, with the default photo as
	 * placeholder.
	 */
	DisplayImageOptions options1 = ImageUtil.initImageOptions(
			new CircleBitmapDisplayer(), R.drawable.my_default_photo);
	
	public HomeworkDetailAdapter(Context context, List<CommentReplyBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, CommentReplyBean item) {
		
		TextView tv_opertime = helper.getView(R.id.tv_opertime);
		ImageView iv_image = helper.getView(R.id.iv_image);
		ImageView iv_friend = helper.getView(R.id.iv_friend);
		TextView tv_content = helper.getView(R.id.tv_content);
		TextView tv_username = helper.getView(R.id.tv_username);
		TextView tv_accesstype = helper.getView(R.id.tv_accesstype);
		
		String opertime = Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm");
		tv_opertime.setText(opertime);
		tv_content.setText(item.getContent());
		tv_username.setText(item.getUsername());
		
		// Only "1" and "2" get a label. Any other value, including null, clears the text so a
		// recycled row does not keep an old label.
		if ("1".equals(item.getAccesstype())) {
			tv_accesstype.setText("发自网站");
		} else if ("2".equals(item.getAccesstype())) {
			tv_accesstype.setText("发自客户端");
		} else {
			tv_accesstype.setText("");
		}
		
		String cphoto = item.getCphotourl();
		// The avatar is loaded only when the URL is longer than 10 characters. A null or shorter
		// value shows the default photo.
		if (cphoto != null && cphoto.length() > 10) {
			ImageLoader.getInstance().displayImage(Util.getSmallPath(cphoto, "@300w_300h_0e_100sh.jpg"), iv_friend, options1);
		} else {
			// Cancelling first stops a load still pending from an earlier use of this recycled
			// view from replacing the default photo.
			ImageLoader.getInstance().cancelDisplayTask(iv_friend);
			iv_friend.setImageResource(R.drawable.my_default_photo);
		}
		
		final String url = item.getUrl();
		
		// The URL must start with exactly "http:". An "https:" URL, null or empty hides the
		// picture.
		if(!TextUtils.isEmpty(url) && url.startsWith("http:"))
		{
			ImageLoader.getInstance().displayImage(Util.getSmallPath(url, "@300w_300h_0e_100sh.jpg"), iv_image, options);
			iv_image.setVisibility(View.VISIBLE);
			iv_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ArrayList<String> urllist = new ArrayList<String>();
					// The browser gets a one-element list holding the "@70q.jpg" variant and opens
					// at index 0.
					urllist.add(Util.getSmallPath(url, "@70q.jpg"));
					Util.imageBrower(mContext, 0, urllist);
				}
			});
			
		}else{
			iv_image.setVisibility(View.GONE);
		}
	}

	/**
	 * Row clicks do nothing. Only the picture's own listener reacts to taps.
	 */
	@Override
	public void onItemClick(int rId, CommentReplyBean data, int position) {

	}
}
