/*
 * Lists duty entries with an avatar and a name, and in delete mode adds a checkbox to each row.
 * The chosen rows are kept in selectItemIds by duty id rather than in the views, so picks survive
 * row recycling. showDelete switches the mode and redraws the list. A tap on the row layout flips
 * its checkbox, and the checkbox listener keeps the id list in step. Callers read the chosen ids
 * through getSelectItemIds.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.school.bean.DutyBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

public class DutyMainAdapter extends CommonAdapter<DutyBean>
{
	private boolean isShowDelete  = false;
	/**
	 * Duty ids of the checked rows, and getSelectItemIds hands out this same list. The contains
	 * checks in the listener keep an id from being added twice.
	 */
	private List<String> selectItemIds = new ArrayList<>();
	public DutyMainAdapter(Context context, List<DutyBean> mDatas,
			int itemLayoutId)
	{
		super(context, mDatas, itemLayoutId);

	}

	@Override
	public void convert(ViewHolder helper, final DutyBean item)
	{
		helper.setCircleImageByUrl(R.id.iv_praise_icon, Util.getSmallPath(item.getPhotourl(),null));
		helper.setText(R.id.tv_parise_name, item.getName());

		final View view =  helper.getView(R.id.ly_duty_delete);
		if(isShowDelete){
			helper.setGone(R.id.cb_delete, true);
			final CheckBox checkbox = (CheckBox) helper.getView(R.id.cb_delete);
			checkbox.setTag(item.getDutyid());
			view.setTag(checkbox);

			// The listener is attached before setChecked below. On a recycled row that call then
			// reaches this item's listener; if the previous item's listener were still attached,
			// it would add or drop that item's id.
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if(selectItemIds.contains(item.getDutyid()) && !isChecked){
						selectItemIds.remove(item.getDutyid());
					}else if(!selectItemIds.contains(item.getDutyid()) && isChecked){
						selectItemIds.add(item.getDutyid());
					}
				}
			});
			checkbox.setChecked(selectItemIds.contains(item.getDutyid()));
			view.setOnClickListener(new RLOnClickListener(item.getDutyid()));
		}else{
			helper.setGone(R.id.cb_delete, false);
		}
		
	}

	@Override
	public void onItemClick(int rId, DutyBean data, int position)
	{

	}

	public void showDelete(boolean isShowDelete){
		// Entering delete mode from normal mode starts with an empty selection, while calling it
		// with true again keeps the current picks.
		if(isShowDelete && !this.isShowDelete){
			selectItemIds.clear();
		}
		this.isShowDelete = isShowDelete;
		notifyDataSetChanged();
	}

	public List<String> getSelectItemIds(){
		return selectItemIds;
	}

	private class RLOnClickListener implements View.OnClickListener {
		private String tag;
		public RLOnClickListener(String dutyId) {
			this.tag = dutyId;
		}
		@Override
		public void onClick(View v) {
			if(isShowDelete){
				switch(v.getId()){
					case R.id.ly_duty_delete:
						// The checkbox carries the duty id as its tag. The search therefore finds
						// it inside the row, and toggling it fires the listener that updates
						// selectItemIds.
						CheckBox checkBox = (CheckBox) v.findViewWithTag(tag);
						if(checkBox!=null){
							String id = (String) checkBox.getTag();
							if(id.equals(tag)){
								if(checkBox.isChecked()){
									checkBox.setChecked(false);
								}else{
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
