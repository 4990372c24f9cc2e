/*
 * Binds rows given as string maps to a comment layout through CommonAdapter2's convert. Values are
 * read by key. opertime is formatted as a date; content, username and accesstype go straight into
 * text views; cphotourl feeds a round avatar; url feeds an optional picture. The picture is shown
 * only when the map has a url key holding an http: address. Tapping it opens the image browser on
 * one variant of that URL.
 */
package cc.leme.jf.mt.client.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jf.CommonAdapter2;
import com.jf.ViewHolder;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeworkReplyAdapter extends CommonAdapter2<HashMap<String, String>> {
	
	DisplayImageOptions options = ImageUtil.initImageOptions(null,
			R.drawable.img_loading_bg);
	
	DisplayImageOptions options1 = ImageUtil.initImageOptions(
			new CircleBitmapDisplayer(), R.drawable.my_default_photo);
	
	public HomeworkReplyAdapter(Context context,
			List<HashMap<String, String>> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, HashMap<String, String> item) {
		
		String opertime = item.get("opertime");
		String date = Util.strToDate(0, opertime, "yyyy-MM-dd HH:mm");
		TextView tv_opertime = helper.getView(R.id.tv_opertime);
		ImageView iv_image = helper.getView(R.id.iv_image);
		ImageView iv_friend = helper.getView(R.id.iv_friend);
		TextView tv_content = helper.getView(R.id.tv_content);
		TextView tv_username = helper.getView(R.id.tv_username);
		TextView tv_accesstype = helper.getView(R.id.tv_accesstype);
		
		tv_opertime.setText(date);
		tv_content.setText(item.get("content"));
		tv_username.setText(item.get("username"));
		// The raw accesstype value is shown as it is, with no mapping to a label.
		tv_accesstype.setText(item.get("accesstype"));
		
		// Avatar handling matches the picture rules below: a round image when a URL is present, or
		// the default photo.
		String cphoto = item.get("cphotourl");
		// The avatar is loaded only for URLs longer than 10 characters; null or shorter shows the
		// default photo.
		if (cphoto != null && cphoto.length() > 10) {
			ImageLoader.getInstance().displayImage(Util.getSmallPath(cphoto, "@300w_300h_0e_100sh.jpg"), iv_friend, options1);
		} else {
			// Cancelling keeps a pending load for this recycled view from replacing the default
			// photo.
			ImageLoader.getInstance().cancelDisplayTask(iv_friend);
			iv_friend.setImageResource(R.drawable.my_default_photo);
		}
		
		// A missing url key, a null value and a non-"http:" value all lead to a hidden picture, so
		// recycled rows never show a stale image.
		if (item.containsKey("url")) {
			final String url = item.get("url");
			if(url != null && url.startsWith("http:"))
			{
				ImageLoader.getInstance().displayImage(Util.getSmallPath(url, "@300w_300h_0e_100sh.jpg"), iv_image, options);
				iv_image.setVisibility(View.VISIBLE);
				iv_image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ArrayList<String> urllist = new ArrayList<String>();
						// A one-element list with the "@70q.jpg" variant, opened at index 0.
						urllist.add(Util.getSmallPath(url, "@70q.jpg"));
						Util.imageBrower(mContext, 0, urllist);
					}
				});
				
			}else{
				iv_image.setVisibility(View.GONE);
			}
		}else{
			iv_image.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(int rId, HashMap<String, String> data, int position) {

	}
}
