/*
 * Lists ring entries by name and marks the one whose id matches curRingId with a checked radio
 * image. The adapter keeps the caller's list reference as given, so later changes to that list
 * appear after notifyDataSetChanged. A new row is inflated on each getView call.
 */
package com.norneren.mt.client.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneren.mt.client.service.RingBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

class RingItemAdapter extends BaseAdapter {
	
	private Context context;
	private  LayoutInflater inflater;
	private String curRingId;
	private List<RingBean> rings;
	
	public RingItemAdapter(List<RingBean> rings,String curRingId,Context context){
		this.rings=rings;
		this.curRingId=curRingId;
		this.context=context;
	}
	@Override
	public int getCount() {
		
		return rings.size();
	}

	@Override
	public Object getItem(int position) {
		
		return rings.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RingBean ring=rings.get(position);	
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ring_item, null);
		
		TextView ring_name=(TextView)view.findViewById(R.id.ring_name);
		ring_name.setText(ring.getRingname());
		
		// Ids are compared case-insensitively. Only the matching row's image is changed; the other
		// rows keep the layout's default image because every row is freshly inflated.
		if (ring.getRingid().equalsIgnoreCase(curRingId)){
			ImageView ring_radio=(ImageView)view.findViewById(R.id.ring_radio);
			ring_radio.setImageResource(R.drawable.ic_radio_checked);
		}

		return view;
	}

}
