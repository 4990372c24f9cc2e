/*
 * Binds beans to recycled rows and routes taps on chosen child views back to the subclass. getView
 * has convert fill the row, then points every id in clickableIds at this adapter with the row
 * position as tag, and onClick turns that tag back into an onItemClick call.
 */
package com.jf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norneren.school.bean.BaseEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter over a list of BaseEntity beans, kept as given (the caller's list itself), each row
 * filled in convert; taps on ids registered as clickable go to onItemClick.
 */
public abstract class CommonBeanAdapter<T extends BaseEntity> extends BaseAdapter implements View.OnClickListener {

	protected Context mContext;
	protected List<? extends BaseEntity> mDatas;
	protected LayoutInflater mInflater;
	protected final int mItemLayoutId;
	/**
	 * Ids are read at bind time, so an id added later reaches only rows bound after that.
	 */
	protected final Set<Integer> clickableIds = new HashSet<Integer>();

	public CommonBeanAdapter(Context context, List<? extends BaseEntity> mDatas, int itemLayoutId) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getItem(int position) {
		return mDatas == null ? null : (T) mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position, clickableIds);
		convert(viewHolder, getItem(position), position);
		View retView = viewHolder.getConvertView();
		// The tag is rewritten on every bind because a recycled row still carries the position it
		// last showed.
		for (Integer id : clickableIds) {
			View item = retView.findViewById(id);
			if (item != null) {
				item.setOnClickListener(this);
				item.setTag(position);
			}
		}
		return retView;
	}

	public abstract void convert(ViewHolder helper, T item, int position);

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (clickableIds.contains(id)) {
			// A tap on a clickable id in row 3 calls onItemClick(id, getItem(3), 3).
			Integer index = (Integer) v.getTag();
			onItemClick(id, getItem(index), index);
		}
	}

	public abstract void onItemClick(int rId, T data, int position);
}
