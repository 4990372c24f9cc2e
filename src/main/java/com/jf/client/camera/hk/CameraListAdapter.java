/*
 * Binds each string of the given list, which is not copied, to a one-line text row.
 */
package com.jf.client.camera.hk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 摄像头列表（每项为摄像头名称）
 */
public class CameraListAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> rows;

	public CameraListAdapter(Context context, List<String> rows) {
		this.mContext = context;
		this.rows = rows;
	}

	@Override
	public int getCount() {
		return rows == null ? 0 : rows.size();
	}

	@Override
	public String getItem(int position) {
		// There is no null check here because the list view only asks for positions below
		// getCount, which is 0 when rows is null.
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is offered; a reused row already holds tv_content and
		// only gets new text.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_text, parent, false);
		}
		TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		tv_content.setText(getItem(position));
		return convertView;
	}
}
