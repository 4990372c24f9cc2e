/*
 * Binds feed entries about students: time, student name, content, author, a thumbnail, a score
 * shown as a level icon or as text, an optional picture grid and a delete button. The role flag
 * and cid are read from the app once in the constructor. Together they decide, per row, whether
 * delete is shown: when the role flag is set or when cid matches the entry's opermobile. Deleting
 * is handed off, because the button only reports its row position through the Callback set by
 * setCallback.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jf.CommonBeanAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.view.ImageView9Event;
import com.norneren.school.bean.BaseEntity;
import com.norneren.school.bean.TeacherFeedBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class TeacherFeedAdapter extends CommonBeanAdapter<TeacherFeedBean> {

	private boolean isManageRole = false;
	private String cid = "";

	private int left = 0;

	public TeacherFeedAdapter(Context context, List<? extends BaseEntity> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
        // Screen width less 65dp, split in three with integer division. On a 1080px screen where
        // dip2px gives 195px, (1080 − 195) / 3 = 295.
        left = (Util.screenWidth - Util.dip2px(context, 65)) / 3;
		isManageRole = LemiApp.getInstance().isManageRoles();
		cid = LemiApp.getInstance().getCid();
	}



	@Override
	public void convert(ViewHolder helper, TeacherFeedBean item, int position) {
		helper.setText(R.id.tv_opertime, Util.strToDate(0, item.getOperTime(), "yyyy-MM-dd HH:mm"));
		helper.setText(R.id.tv_student_name, item.getStudentName());
		helper.setText(R.id.tv_content,item.getContent());
		helper.setText(R.id.tv_opername, "发布人：" + item.getOperName());
		// A null photo URL, or one of ten characters or fewer, falls back to the default photo.
		// Longer ones are requested through getSmallPath with a size suffix.
		if (item.getPhotoUrl() != null && item.getPhotoUrl().length() > 10) {
			helper.setImageByParam(R.id.iv_friend, Util.getSmallPath(item.getPhotoUrl(), "@300w_300h_0e_100sh.jpg"),0, R.drawable.my_default_photo);
		} else {
			helper.setImageResource(R.id.iv_friend, R.drawable.my_default_photo);
		}
		ImageView iv_icon= helper.getView(io.rong.imkit.R.id.iv_icon);
		TextView tv_score = helper.getView(R.id.tv_score);
		// The four grade words map to level icons. Any other non-empty score is shown as text with
		// "分". A null or empty score hides both views.
		if("优".equals(item.getScore())){
            iv_icon.setImageResource(R.drawable.feed_level_1);
            iv_icon.setVisibility(View.VISIBLE);
			tv_score.setVisibility(View.GONE);
		}else if("良".equals(item.getScore())){
            iv_icon.setImageResource(R.drawable.feed_level_2);
            iv_icon.setVisibility(View.VISIBLE);
			tv_score.setVisibility(View.GONE);
		}else if("中".equals(item.getScore())){
            iv_icon.setImageResource(R.drawable.feed_level_3);
            iv_icon.setVisibility(View.VISIBLE);
			tv_score.setVisibility(View.GONE);
		}else if("差".equals(item.getScore())){
            iv_icon.setImageResource(R.drawable.feed_level_4);
            iv_icon.setVisibility(View.VISIBLE);
			tv_score.setVisibility(View.GONE);
		} else if(!TextUtils.isEmpty(item.getScore())){
			tv_score.setText(item.getScore()+"分");
			tv_score.setVisibility(View.VISIBLE);
			iv_icon.setVisibility(View.GONE);
		} else {
			tv_score.setVisibility(View.GONE);
			iv_icon.setVisibility(View.GONE);
		}

		LinearLayout ll_photos = helper.getView(R.id.show_imageview_include);
		if (!TextUtils.isEmpty(item.getPicture())) {
			ll_photos.setVisibility(View.VISIBLE);
			// A new ImageView9Event is created on every bind and given the container, this entry's
			// picture string and left.
			ImageView9Event imageView9Event = new ImageView9Event(mContext, ll_photos, item.getPicture(), left);
			imageView9Event.init9ImageView();
		} else {
			ll_photos.setVisibility(View.GONE);
		}
		ImageView iv_delete = helper.getView(R.id.iv_delete);
		if (isManageRole || cid.equals(item.getOpermobile())) {
			iv_delete.setVisibility(View.VISIBLE);
			// The position is stored as a tag and read back at click time, so the callback gets
			// the row last bound to this button. Nothing happens while no callback is set.
			iv_delete.setTag(position);
			iv_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (v.getTag() != null && callback != null) {
						callback.onDelItem((Integer) v.getTag());
					}
					
				}
			});
		} else {
			iv_delete.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(int rId, TeacherFeedBean data, int position) {

	}

	private Callback callback;

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Receives the adapter position of the entry whose delete button was tapped; removing the
	 * entry is up to the implementer.
	 */
	public interface Callback {
		public void onDelItem(int position);
	}
}
