/*
 * Lists course signup entries with their review status and, when check mode is on with type 0, a
 * check box per row. Ticked ids are kept in selectItemIds, which the check-box listener updates
 * and each bind reads back, so selection survives row recycling. A row click only flips the box,
 * letting the box listener do the bookkeeping. showCheck switches the mode and getSelectItemIds
 * exposes the ticked ids.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.course.bean.CourseSignupBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

public class SignupCheckAdapter extends CommonAdapter<CourseSignupBean>{

	/**
	 * Together with type, decides whether boxes are shown; both are set only through showCheck.
	 */
	private boolean isShowCheck=false;
	private List<String> selectItemIds = new ArrayList<>();
	private int type;

	public SignupCheckAdapter(Context context, List<CourseSignupBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, final CourseSignupBean item) {
		helper.setText(R.id.tv_signup_name, item.getNickName());
		helper.setText(R.id.tv_signup_class, item.getCname());
		// Status code 0 reads approved in green, 2 rejected in red, 1 pending.
		if(item.getCheck().equals("0")){
			helper.setText(R.id.tv_signup_state, "已同意");
			((TextView)helper.getView(R.id.tv_signup_state)).setTextColor(Color.parseColor("#1ebc3a"));
		}else if(item.getCheck().equals("2")){
			helper.setText(R.id.tv_signup_state, "已拒绝");
			((TextView)helper.getView(R.id.tv_signup_state)).setTextColor(Color.parseColor("#ff5454"));
		}else if(item.getCheck().equals("1")){
			helper.setText(R.id.tv_signup_state, "待审核");
		}

		final View view = helper.getView(R.id.ly_signup_check);

		if (isShowCheck && type==0) {
			helper.setGone(R.id.cb_check, true);
			final CheckBox checkbox = (CheckBox) helper.getView(R.id.cb_check);
			checkbox.setTag(item.getId());
			view.setTag(checkbox);
			// The listener is attached before setChecked so a recycled box fires this item's
			// listener, not the previous item's; since the box is set from selectItemIds, that
			// call leaves the list unchanged.
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Adds or removes only on a real change, so the list never holds the same id
					// twice.
					if (selectItemIds.contains(item.getId()) && !isChecked) {
						selectItemIds.remove(item.getId());
					} else if (!selectItemIds.contains(item.getId()) && isChecked) {
						selectItemIds.add(item.getId());
					}
				}
			});
			checkbox.setChecked(selectItemIds.contains((item.getId())));

			view.setOnClickListener(new RLOnClickListener(item.getId()));
		}else{
			helper.setGone(R.id.cb_check,false);
		}
	}

	@Override
	public void onItemClick(int rId, CourseSignupBean data, int position) {

	}

	/**
	 * Rebinds every row so the mode change shows immediately. Entering check mode starts with no
	 * selection; rows bound later restore their ticks from selectItemIds.
	 */
	public void showCheck(boolean isShowCheck,int type){
		if(isShowCheck && !this.isShowCheck){
			selectItemIds.clear();
		}
		this.isShowCheck=isShowCheck;
		this.type=type;
		notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own list, so the caller sees later changes and its edits alter the
	 * selection.
	 */
	public List<String> getSelectItemIds(){
		return selectItemIds;
	}

	private class RLOnClickListener implements View.OnClickListener {

		private String tag;

		public RLOnClickListener(String dutyId) {
			tag = dutyId;
		}

		@Override
		public void onClick(View view) {
			// A row bound earlier in check mode keeps this listener after the mode is turned off,
			// so the flag is checked again at click time.
			if(isShowCheck){
				switch (view.getId()) {
				case R.id.ly_signup_check:
					CheckBox checkBox = (CheckBox) view.findViewWithTag(tag);
					if (checkBox != null) {
						// 设置选中数据
						String id = (String) checkBox.getTag();
						if (id.equals(tag)) {
							if (checkBox.isChecked()) {
								// Flipping the box fires its change listener, which updates
								// selectItemIds.
								checkBox.setChecked(false);
							} else {
								checkBox.setChecked(true);
							}
						}
					}
					break;
				}
			}
		}
	}
}
