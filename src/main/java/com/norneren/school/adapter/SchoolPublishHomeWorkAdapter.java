/*
 * Renders published homework entries through a plain ListView adapter. getView inflates each row
 * once, caches its child views in the row's tag, and on every call fills title, time, content,
 * publisher, view count and an image grid, hiding any part whose value is empty. Admin status and
 * the current user's id are read once in the constructor, and they decide whether a row shows a
 * delete icon. Tapping that icon passes the row position to the registered Callback. The entry
 * list is held by reference and is never copied or changed here.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.view.ImageView9Event;
import com.norneren.school.bean.BaseEntity;
import com.norneren.school.bean.PublishHomeWorkBean;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class SchoolPublishHomeWorkAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Shared with the caller; getView casts each element to PublishHomeWorkBean, so every element
	 * must be of that type.
	 */
	private List<BaseEntity> data;
	private int resourceId;
	private DisplayImageOptions options;
	private int imageThreeOfLineWidth = 0;
	private int viewHeight = 0;
	private long currentClickTime = 0;
	/** 是否是管理员 */
	private boolean isManageRole = false;
	/**
	 * Current user's id, compared with each entry's opermobile so that users get the delete icon
	 * on their own posts.
	 */
	private String cid = "";

	/**
	 * Receives the position of the row whose delete icon was tapped; the value is a list index,
	 * whatever the parameter name suggests.
	 */
	public interface Callback{
		void onDelItem(int id);
	}
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Optional; while it is null, delete taps are ignored.
	 */
	private Callback callback;
	public SchoolPublishHomeWorkAdapter(Context context, int resourceId, List<BaseEntity> data) {
		this.context = context;
		this.resourceId = resourceId;
		this.data = data;
		// Width of one cell when three fit across the screen less 30dp. For example, a 1080px
		// screen where 30dp is 90px gives (1080 - 90) / 3 = 330px.
		this.imageThreeOfLineWidth = (Util.screenWidth - Util.dip2px(context, 30f)) / 3;		
		options = Util.getListviewDisplayImageOptions();
		// Read once, so a role or login change only takes effect in a newly built adapter.
		isManageRole = LemiApp.getInstance().isManageRoles();
		cid = LemiApp.getInstance().getCid();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resourceId, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_notice_title = (TextView) convertView.findViewById(R.id.tv_notice_title);
			viewHolder.tv_notice_time = (TextView) convertView.findViewById(R.id.tv_notice_time);
			viewHolder.show_content_tv = (TextView) convertView.findViewById(R.id.show_content_tv);
			viewHolder.publish_name_tv = (TextView) convertView.findViewById(R.id.publish_name_tv);
			viewHolder.viewtotal_tv = (TextView) convertView.findViewById(R.id.viewtotal_tv);
			viewHolder.iv_view = (ImageView) convertView.findViewById(R.id.iv_view);
			viewHolder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);

			viewHolder.ll_photos = (LinearLayout)convertView.findViewById(R.id.show_imageview_include);
			// The holder travels with the recycled view, so later calls skip the findViewById
			// lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The cast throws if the list holds any other BaseEntity subtype.
		PublishHomeWorkBean publishHomeWorkBean = (PublishHomeWorkBean) data.get(position);
		String title = publishHomeWorkBean.title;
		String time = publishHomeWorkBean.opertime;
		final String content = publishHomeWorkBean.content;
		String operName = !TextUtils.isEmpty(publishHomeWorkBean.opername) ? publishHomeWorkBean.opername : "";
		String viewtotal = publishHomeWorkBean.viewtotal;
		String url = publishHomeWorkBean.url;

		setTextView(viewHolder.tv_notice_title, title);
		setTextView(viewHolder.tv_notice_time, time);
		setTextView(viewHolder.show_content_tv, content);

		// setTextView hides publish_name_tv for an empty name. The branch below repeats that, and
		// otherwise replaces the text with the publisher prefix plus the name.
		setTextView(viewHolder.publish_name_tv, operName);
		if(TextUtils.isEmpty(operName)) {
			viewHolder.publish_name_tv.setVisibility(View.GONE);
		}else{
			viewHolder.publish_name_tv.setVisibility(View.VISIBLE);
			viewHolder.publish_name_tv.setText(context.getString(R.string.publisher2) + operName);
		}
		// The view count and its icon are hidden or shown together.
		if(TextUtils.isEmpty(viewtotal)) {
			viewHolder.viewtotal_tv.setVisibility(View.GONE);
			viewHolder.iv_view.setVisibility(View.GONE);
		}else{
			viewHolder.viewtotal_tv.setVisibility(View.VISIBLE);
			viewHolder.iv_view.setVisibility(View.VISIBLE);
			viewHolder.viewtotal_tv.setText(viewtotal);
		}

		// The image grid is rebuilt from the url string on every bind, and an empty url hides the
		// grid.
		if (!TextUtils.isEmpty(url)) {
			viewHolder.ll_photos.setVisibility(View.VISIBLE);
			ImageView9Event event = new ImageView9Event(context, viewHolder.ll_photos, url);
			event.init9ImageView();
		} else {
			viewHolder.ll_photos.setVisibility(View.GONE);
		}

		// Admins and the entry's own publisher see the delete icon; every other row hides it, so a
		// recycled row never keeps a stale icon.
		if (isManageRole || cid.equals(publishHomeWorkBean.opermobile)) {
			viewHolder.iv_delete.setVisibility(View.VISIBLE);
			// The position is stored on the view and read back at click time, so the listener
			// reports the row that view was last bound to.
			viewHolder.iv_delete.setTag(position);
			viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A missing tag or no registered callback turns the tap into a no-op.
					if (v.getTag() == null || callback == null)
						return ;
					callback.onDelItem((int)v.getTag());
				}
			});
		} else {
			viewHolder.iv_delete.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Replaced on each showPopupWindow call, and the copy click dismisses the most recent
	 * instance.
	 */
	private PopupWindow popupWindow;
	/**
	 * 弹框显示复制内容
	 * @param v
	 * @param content
     */
	private void showPopupWindow(View v, final String content) {
		View layout = LayoutInflater.from(context).inflate(R.layout.menu_cirle_item_content, null);

		TextView tv_copy_text = (TextView) layout.findViewById(R.id.tv_copy_text);
		tv_copy_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.copyText2Clipboard(context, content);
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside-touchable and focusable settings lets a
		// touch outside the popup close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.showAsDropDown(v);
	}

	/**
	 * set TextView message
	 * @param tv		TextView
     * @param message	String
     */
	private void setTextView(TextView tv, String message){
		// Null or empty text hides the view, and otherwise the view is shown with the text, so
		// both states are reset on recycled rows.
		if(TextUtils.isEmpty(message)){
			tv.setVisibility(View.GONE);
		}else{
			tv.setVisibility(View.VISIBLE);
			tv.setText(message);
		}
	}
	
	/**
	 * Child views of one row, found once at inflation and kept in the row's tag.
	 */
	class ViewHolder {
		TextView tv_notice_title;
		TextView tv_notice_time;
		TextView show_content_tv;
		TextView publish_name_tv;
		TextView viewtotal_tv;
		ImageView iv_view;
		ImageView iv_delete;

		View ll_photos;
	}
}
