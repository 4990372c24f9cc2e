/*
 * Renders each LiteracyListBean as a row holding its qe2 name and a vertical block of child views,
 * one per LiteracyListItemBean, rebuilt on every bind. Each child view gets a click listener
 * carrying the parent's qe2Id, the child's qe3Id and its editable flag, and the listener forwards
 * them to the Callback set through setCallback. A click is dropped if no callback is set at that
 * moment.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.home.bean.LiteracyListBean;
import com.norneren.home.bean.LiteracyListItemBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 本园印象，PMS基础素养评价查询adapter
 */
public class LiteracyListAdapter extends CommonAdapter<LiteracyListBean> {
	
	/**
	 * Receives child-view clicks and may be null.
	 */
	private Callback callback;
	
	public LiteracyListAdapter(Context context, List<LiteracyListBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void convert(ViewHolder helper, LiteracyListBean item) {
		
		TextView tv_qe2 = (TextView) helper.getView(R.id.tv_qe2);
		LinearLayout ll_qe3 = (LinearLayout) helper.getView(R.id.ll_qe3);
		
		// A null qe2 name shows the placeholder text instead.
		tv_qe2.setText(item.getQe2Name() == null ? "未设置" : item.getQe2Name());
		
		initQe3View(ll_qe3,item);
	}
	
	private void initQe3View(LinearLayout ll_qe3,LiteracyListBean item) {
		// Clearing first matters because a recycled row still holds the children of the item it
		// showed before. Without it, children would pile up across binds.
		ll_qe3.removeAllViews();
		
		// An empty list shows one centered message with a 10dp margin on each side, converted to
		// pixels by Util.dip2px.
		if(item.getList().size() == 0) {
			
			int margin = Util.dip2px(mContext, 10);
			
			TextView textView = new TextView(mContext);
			textView.setText("未查询到评价规则");
			textView.setTextColor(mContext.getResources().getColor(R.color.common_gray_title));
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = margin;
			params.bottomMargin = margin;
			params.leftMargin = margin;
			params.rightMargin = margin;
			params.gravity = Gravity.CENTER;
			
			ll_qe3.addView(textView,params);
		}else {
			
			for(LiteracyListItemBean itemBean : item.getList()) {
				// Each child is inflated fresh with no parent, so no child view is reused between
				// binds.
				View view = LayoutInflater.from(mContext).inflate(R.layout.child_literacy_list_item, null);
				
				LinearLayout ll_item_qe3 = (LinearLayout) view.findViewById(R.id.ll_item_qe3);
				ImageView iv_status = (ImageView) view.findViewById(R.id.iv_status);
				TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
				TextView tv_remark = (TextView) view.findViewById(R.id.tv_remark);
				
				// Only status "0" gets the edit icon; any other value, null included, gets the
				// not-edit icon.
				if ("0".equals(itemBean.getStatus())) {
					iv_status.setImageResource(R.drawable.iv_state_edit);
				} else {
					iv_status.setImageResource(R.drawable.iv_state_not_edit);
				}
				
				tv_title.setText(itemBean.getQe3Title() == null ? "未设置" : itemBean.getQe3Title());
				tv_remark.setText(itemBean.getQe3Remark() == null ? "未设置" : itemBean.getQe3Remark());
				
				// The ids and the editable flag are copied into the listener at bind time, so a
				// click reports the values the row was drawn with.
				ll_item_qe3.setOnClickListener(new MyOnClickListener(item.getQe2Id(),itemBean.getQe3Id(),itemBean.isEditable()));
				
				ll_qe3.addView(view);
			}
		}
	}

	/**
	 * Holds the ids for one child view and reports them to the adapter's callback when that view
	 * is clicked.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		
		private String qe2Id;
		private String qe3Id;
		private boolean editable = true;
		
		public MyOnClickListener(String qe2Id,String qe3Id, boolean editable){
			this.qe2Id = qe2Id;
			this.qe3Id = qe3Id;
			this.editable = editable;
		}

		@Override
		public void onClick(View v) {
			// The callback is read at click time, so one set after the row was bound still
			// receives the click.
			if(callback !=null){
				callback.onClickItem(qe2Id,qe3Id,editable);
			}
		}
	}
	
	/**
	 * Left empty; this adapter handles interaction through the child-view listeners.
	 */
	@Override
	public void onItemClick(int rId, LiteracyListBean data, int position) {}
	
	public interface Callback{
		void onClickItem(String qe2Id,String qe3Id,boolean editable);
	}
}
