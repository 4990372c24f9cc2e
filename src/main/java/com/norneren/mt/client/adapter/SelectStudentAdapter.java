/*
 * Shows students in a grid on top of CommonAdapter, whose convert callback sizes each photo as a
 * square, fills in the name and circular photo, and shows a selection overlay. Selection is stored
 * on each StudentInfoBean through setIsSelect, so it survives row recycling, and the overlay
 * appears only while select mode is on. setSelectItem, setSelectAllItem and checkSelectItems
 * change those flags, then pass the same list to bindData, while getSelectItems collects the
 * flagged items.
 */
package com.norneren.mt.client.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.school.bean.StudentInfoBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

public class SelectStudentAdapter extends CommonAdapter<StudentInfoBean> {

	private int width = 0;
	private boolean isSelectMode = false;
	private boolean isMultiSelect = true;
	
	public SelectStudentAdapter(Context context, List<StudentInfoBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		int dimen = 15;
		// Five 15-unit gaps are scaled by screenDip / 160 and rounded, and the remainder is split
		// four ways, e.g. width 1080 and dip 480 give 45 * 5 = 225, then (1080 - 225) / 4 = 213.
		width = (Util.screenWidth - (int) (Util.screenDip / 160 * dimen + 0.5f) * 5) / 4;
	}
	
	public void setIsSelectMode(boolean isSelectMode) {
		this.isSelectMode = isSelectMode;
		// Notifies so overlays appear or disappear at once; setIsMultiSelect does not notify,
		// because it only affects later setSelectItem calls.
		notifyDataSetChanged();
	}
	
	public boolean isSelectMode() {
		return this.isSelectMode;
	}
	
	public boolean isMultiSelect() {
		return isMultiSelect;
	}

	public void setIsMultiSelect(boolean isMultiSelect) {
		this.isMultiSelect = isMultiSelect;
	}

	@Override
	public void convert(ViewHolder helper, StudentInfoBean item) {
		TextView tv_name = (TextView) helper.getView(R.id.tv_name);
		ImageView iv_photo = (ImageView) helper.getView(R.id.iv_photo);
		RelativeLayout rl_is_select = (RelativeLayout) helper.getView(R.id.rl_is_select);
		
		// Assumes iv_photo sits in a LinearLayout; other layout params make this cast throw
		// ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_photo.getLayoutParams();
		params.width = width;
		params.height = width;
		iv_photo.setLayoutParams(params);
		
		//姓名
		tv_name.setText(item.getStudentName());
		helper.setCircleImageByUrlForStudent(R.id.iv_photo, item.getPhotourl());
		
		//是否选中  
		if ( isSelectMode && item.isSelect() ) {
			rl_is_select.setVisibility(View.VISIBLE);
		} else {
			rl_is_select.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置选择项
	 * @param position 位置
	 * @param isSelect 是否选中
	 */
	public void setSelectItem(int position, boolean isSelect) {
		List<StudentInfoBean> datas = getDatas();
		// An empty list or a position outside 0..size-1 is ignored silently.
		if ( datas != null && datas.size() > 0 && position > -1 && position < datas.size()) {
			//单选需要将以前勾选项清除
			if (!isMultiSelect && isSelect) {
				for ( int i=0; i<datas.size(); i++ ) {
					datas.get(i).setIsSelect(false);
				}
			}
			datas.get(position).setIsSelect(isSelect);
			super.bindData(datas);
		}
	}
	
	/**
	 * 设置全选
	 */
	public void setSelectAllItem(boolean isSelect) {
		List<StudentInfoBean> datas = getDatas();
		if ( datas != null && datas.size() > 0 ) {
			for ( StudentInfoBean infoBean : datas ) {
				infoBean.setIsSelect(isSelect);
			}
			// Skipped for an empty list, so nothing is rebound then.
			super.bindData(datas);
		}
	}
	
	/**
	 * 获取已选择项列表
	 */
	public ArrayList<StudentInfoBean> getSelectItems() {
		// Always a new list, empty when nothing is selected.
		ArrayList<StudentInfoBean> selectData = new ArrayList<StudentInfoBean>(); 
		List<StudentInfoBean> datas = getDatas();
		if ( datas != null && datas.size() > 0 ) {
			for ( StudentInfoBean infoBean : datas ) {
				if ( infoBean.isSelect() ) {
					selectData.add(infoBean);
				}
			}
		}
		return selectData;
	}
	
	/**
	 * 勾选
	 * @param selectData 已勾选列表
	 */
	public void checkSelectItems(List<StudentInfoBean> selectData) {
		if ( selectData != null ) {
			List<StudentInfoBean> datas = getDatas();
			if ( datas != null && datas.size() > 0 ) {
				int runCount = 0;
				for ( int i=0;i<datas.size();i++ ) {
					StudentInfoBean infoBean = datas.get(i);
					// contains relies on StudentInfoBean.equals; matches are only set true and
					// unmatched items keep their flags, and the list is rebound only if at least
					// one matched.
					if ( selectData.contains(infoBean) ) {
						datas.get(i).setIsSelect(true);
						runCount++;
					}
				}
				if ( runCount > 0 ) {
					super.bindData(datas);
				}
			}
		}
	}
	
	@Override
	public void onItemClick(int rId, StudentInfoBean data, int position) {
	}

	

}
