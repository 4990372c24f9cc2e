/*
 * Binds a list of growth diary reply records to rows inflated from a layout the caller supplies,
 * and loads the replier's avatar and an optional attached picture through Universal Image Loader.
 * getView fills a ViewHloder that is cached on each row. It shows a nested quoted-reply block only
 * when both the quoted text and the quoted name are present, and it tags the attached-picture view
 * with the row position. One shared ImageviewClickListener reads that tag on a tap, looks the
 * record up in the same data list and opens ImagePagerActivity with that single picture URL. The
 * list is kept by reference, so changes to it appear on the next redraw.
 */
package com.teltaria.mt.circle.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.mt.client.ui.ImagePagerActivity;

import com.norneren.client.util.Util;
import com.teltaria.mt.circle.bean.GrowthDairyReplyBean;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 *@description 成长日记回复详情adapter
 */
public class GrowthDairyDetailsAdapter extends BaseAdapter{

	private Context context;
	private int resourceId;
	private List<GrowthDairyReplyBean> data;
	private DisplayImageOptions options; 
	private DisplayImageOptions  normalOption;
	/**
	 * Starts at 100 but the constructor replaces it with Util.screenHight. The attached picture's
	 * height is set to a quarter of this value.
	 */
	private int screenHight = 100; 
	private ImageviewClickListener imageviewClickListener;
	/**
	 * Milliseconds of the last accepted picture tap. It is shared by all rows, so a second tap on
	 * any row within one second is ignored.
	 */
	private long currentClickTime = 0;
	
	public GrowthDairyDetailsAdapter(Context context, List<GrowthDairyReplyBean> data,  int resourceId) {
		super();
	    this.data = data;
		this.context = context;
		this.resourceId  = resourceId;
		options = Util.getDisplayImageOptions();
		normalOption = Util.getListviewDisplayImageOptions();
		screenHight = Util.screenHight;
		imageviewClickListener = new ImageviewClickListener();
	}
	
	/**
	 * Reports one row when the list is empty so that getView is still called, and getView then
	 * hides that row. For example, 0 records give a count of 1 and one hidden row, while 5 records
	 * give 5.
	 */
	@Override
	public int getCount() {
		int count =   data.size();
		if (count == 0) {
			count = 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return  null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHloder viewHloder;
		// A new row view has its children looked up once and stored in a holder set as the view's
		// tag. A recycled view gets its holder back from that tag.
		if (convertView == null) {
			viewHloder = new ViewHloder();
			convertView = LayoutInflater.from(context).inflate(resourceId, null);
			viewHloder.reply_photo_im = (ImageView) convertView.findViewById(R.id.reply_photo_im);
			viewHloder.reply_name_tv = (TextView) convertView.findViewById(R.id.reply_name_tv);
			viewHloder.content_tv = (TextView) convertView.findViewById(R.id.tv_content);
			viewHloder.location_tv = (TextView) convertView.findViewById(R.id.location_tv);
			viewHloder.show_time_tv = (TextView) convertView.findViewById(R.id.show_time_tv);
			viewHloder.show_r_reply_linear = (LinearLayout) convertView.findViewById(R.id.show_r_reply_linear);
			viewHloder.show_r_reply_linear.setVisibility(View.GONE);
		    viewHloder.show_reply_image  = (ImageView) convertView.findViewById(R.id.show_reply_image);
		    viewHloder.show_r_reply_name_tv = (TextView) convertView.findViewById(R.id.show_r_reply_name_tv);
		    viewHloder.show_r_reply_name_value = (TextView) convertView.findViewById(R.id.show_r_reply_name_value);
			// The height is fixed only when the row is inflated, and recycled rows keep it. For
			// example, a Util.screenHight of 1920 gives a picture area 480 pixels high.
			LinearLayout.LayoutParams lp=(android.widget.LinearLayout.LayoutParams) viewHloder.show_reply_image.getLayoutParams();
			lp.height = screenHight/4;
			viewHloder.show_reply_image.setOnClickListener(imageviewClickListener);
			convertView.setTag(viewHloder);
		} else {
			viewHloder = (ViewHloder) convertView.getTag();
		}
		// Set on every bind, not only when the view is created, because a recycled view may have
		// shown another position and the click listener finds the record through this tag.
		viewHloder.show_reply_image.setTag(position);
		if ( data.size() == 0) {
			convertView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			GrowthDairyReplyBean growthDairyReplyBean = data.get(position);
			String headPhoto = growthDairyReplyBean.getCphotourl();
			// Both the operator name and the quoted reply name pass through Util.getPrivateMobile
			// before they are shown.
			String name=Util.getPrivateMobile(growthDairyReplyBean.getOpername());//当前操作人的名字
			String location = "";
			String time = growthDairyReplyBean.getOpertime();
			String content = growthDairyReplyBean.getContent();
			String url = growthDairyReplyBean.getUrl();
			String replycontent = growthDairyReplyBean.getReplycontent();
			String replyName = Util.getPrivateMobile(growthDairyReplyBean.getReplyname());
			/**显示回复的内容*/
			if (!TextUtils.isEmpty(replycontent) && !TextUtils.isEmpty(replyName)) {
				viewHloder.show_r_reply_linear.setVisibility(View.VISIBLE);
				viewHloder.show_r_reply_name_tv.setText(replyName);
				viewHloder.show_r_reply_name_value.setText(replycontent);
			} else {
				viewHloder.show_r_reply_linear.setVisibility(View.GONE);
			}
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(Util.getSmallPath(headPhoto,null),  viewHloder.reply_photo_im, options);
			viewHloder.reply_name_tv.setText(name);
			viewHloder.content_tv.setText(content);
			// location is always empty here, so the location view is hidden on every bound row.
			if (TextUtils.isEmpty(location)) {
				viewHloder.location_tv.setVisibility(View.GONE);
			}
			viewHloder.show_time_tv.setText(time);
		    if (!TextUtils.isEmpty(url)) {
		    	viewHloder.show_reply_image.setVisibility(View.VISIBLE);
				// The attached picture is requested through Util.getSmallPath with an extra size
				// suffix, while the avatar passes null for it.
				imageLoader.displayImage(Util.getSmallPath(url,"@900w_506h_0e_100sh.jpg"), viewHloder.show_reply_image, normalOption);
			} else {
				viewHloder.show_reply_image.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	static final class ViewHloder {
		ImageView reply_photo_im;
		TextView reply_name_tv;
		TextView location_tv;
		TextView content_tv;
		TextView show_time_tv;
		LinearLayout show_r_reply_linear;
		TextView show_r_reply_name_tv;
		TextView show_r_reply_name_value;
		ImageView show_reply_image;
	}
	
	/*** description：图片的浏览监听*/
	private class ImageviewClickListener implements  View.OnClickListener{

		@Override
		public void onClick(View view) {
			long tempTime = System.currentTimeMillis();
			// Because currentClickTime starts at 0, the first tap always passes. After an accepted
			// tap at time t, taps up to t+1000 ms are dropped.
			if ((tempTime - currentClickTime) > 1000) { // 防止快速连击
				currentClickTime = tempTime;
				int position = (Integer) view.getTag();
				String url = data.get(position).getUrl();
				List<String> list = new ArrayList<String>();
				list.add(url);
				if (list != null && list.size() > 0) {
					// The viewer gets a one-element URL list and index 0, so it opens on this
					// row's picture only.
					Intent intent = new Intent(context, ImagePagerActivity.class);
					intent.putExtra("image_urls", (ArrayList<String>) list);
					intent.putExtra("image_index", 0);
					context.startActivity(intent);
				}
			}
		}
		
	}
	

}
