/*
 * Renders habit-building posts with a title, a type label, text, photos, a time, comment and
 * praise counts, and an optional grade line. The manage-role flag and the current user's id are
 * read once in the constructor and decide, for each row, whether the delete icon appears. Taps on
 * the praise count and the delete icon arrive in onItemClick and are handed to the Callback.
 * setIsShowAll controls whether the related-grades line can appear.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.home.bean.HabitBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.view.ImageView9Event;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 习惯培养列表显示
 */
public class HabitDevelopAdapter extends CommonAdapter<HabitBean>
{
	private boolean isManageRoles = false;
	private String  myId          = "";
	/**
	 * Off by default. Changing it does not redraw, so the grade line follows the new value only as
	 * rows are bound again.
	 */
	private boolean isShowAll     = false;

	public HabitDevelopAdapter(Context context, List<HabitBean> mDatas, int itemLayoutId)
	{
		super(context, mDatas, itemLayoutId);

		isManageRoles = LemiApp.getInstance().isManageRoles();
		// Captured once, so a later change of role or user is not seen by an existing adapter.
		myId = LemiApp.getInstance().getMy().getId();
	}

	private Callback callback;

	public void setCallback(Callback callback)
	{
		this.callback = callback;
	}

	public void setIsShowAll(boolean isShowAll){
		this.isShowAll = isShowAll;
	}

	@Override
	public void convert(ViewHolder helper, HabitBean item)
	{
		TextView         tv_title         = helper.getView(R.id.tv_title);
		TextView         tv_label         = helper.getView(R.id.tv_label);
		TextView         tv_content       = helper.getView(R.id.tv_content);
		LinearLayout     ll_photos        = helper.getView(R.id.show_imageview_include);
		TextView         tv_time          = helper.getView(R.id.tv_time);
		TextView         tv_comment_count = helper.getView(R.id.tv_comment_count);
		TextView         tv_praise_count  = helper.getView(R.id.tv_praise_count);
		ImageView        iv_delete        = helper.getView(R.id.iv_delete);
		TextView         tv_grade         = helper.getView(R.id.tv_grade);

		//标题
		String title = item.getTitle() == null ? "未设置" : item.getTitle();
		// A null title becomes "未设置", and a manager name is appended after "——". For example,
		// title null with manager "X" gives "未设置——X", and a null manager leaves the title alone.
		title = title + (item.getManagerName() == null ? "" : "——" + item.getManagerName());
		tv_title.setText(title);

		//标签
		if (!TextUtils.isEmpty(item.getTypeName()))
		{
			tv_label.setVisibility(View.VISIBLE);
			tv_label.setText(item.getTypeName());
		}else{
			tv_label.setVisibility(View.GONE);
		}

		//内容
		if (!TextUtils.isEmpty(item.getContent()))
		{
			tv_content.setVisibility(View.VISIBLE);
			tv_content.setText(item.getContent());
		}else{
			tv_content.setVisibility(View.GONE);
		}

		//照片
		if (!TextUtils.isEmpty(item.getPhotourl())){
			ll_photos.setVisibility(View.VISIBLE);
			// A new ImageView9Event is built on every bind and fills the photo container from the
			// item's photo URL value.
			ImageView9Event event = new ImageView9Event(mContext, ll_photos, item.getPhotourl());
			event.init9ImageView();
		}else{
			ll_photos.setVisibility(View.GONE);
		}

		String time = Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm:ss");
		// An empty result from Util.strToDate hides the time view instead of showing a blank line.
		if (!time.isEmpty())
		{
			tv_time.setVisibility(View.VISIBLE);
			tv_time.setText(time);
		}
		else
		{
			tv_time.setVisibility(View.GONE);
		}

		// Missing or empty counts are shown as "0".
		tv_comment_count.setText(TextUtils.isEmpty(item.getCommentCount()) ? "0" : item.getCommentCount());
		tv_praise_count.setText(TextUtils.isEmpty(item.getPraiseCount()) ? "0" : item.getPraiseCount());

		// Managers may delete any post, and other users only posts whose manager id equals their
		// own; a null manager id gives false here.
		if (isManageRoles || myId.equals(item.getManagerId())){
			iv_delete.setVisibility(View.VISIBLE);
			// The ids made clickable here and on the praise count are the two ids that onItemClick
			// handles.
			helper.setViewClickable(R.id.iv_delete);
		}else{
			iv_delete.setVisibility(View.GONE);
		}

		if(isShowAll && !TextUtils.isEmpty(item.getGradeNames())){
			tv_grade.setVisibility(View.VISIBLE);
			tv_grade.setText("相关年级："+item.getGradeNames());
		}else{
			tv_grade.setVisibility(View.GONE);
		}

		helper.setViewClickable(R.id.tv_praise_count);
	}

	@Override
	public void onItemClick(int rId, HabitBean data, int position)
	{
		// A click on any other id, or with no callback set, does nothing.
		switch (rId)
		{
			case R.id.tv_praise_count:
				if (callback != null)
					callback.onPraiseItem(data);
				break;
			case R.id.iv_delete:
				if (callback != null)
					callback.onDeleteItem(data);
				break;
		}
	}

	public interface Callback
	{
		void onDeleteItem(HabitBean data);

		void onPraiseItem(HabitBean data);
	}
}
