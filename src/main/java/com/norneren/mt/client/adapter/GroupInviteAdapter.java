/*
 * Lists users as invite rows, each with a circular portrait, name, type icon and checkbox. The
 * checked state lives in selectItem as user ids, not in the row views, so getView can restore it
 * on recycled rows. Tapping the info area goes through onClick, which toggles the row's checkbox,
 * and that checkbox's listener updates selectItem. getCheckedItem hands the live id list to the
 * caller, and bindData swaps the user list without touching the selection.
 */
package com.norneren.mt.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.database.UserInfos;

import java.util.ArrayList;
import java.util.List;

public class GroupInviteAdapter extends BaseAdapter implements View.OnClickListener {
	private List<UserInfos> result = new ArrayList<UserInfos>();
	/**
	 * Ids of checked users; the listener's guards keep each id in the list at most once, and the
	 * list survives bindData.
	 */
	private List<String> selectItem = new ArrayList<String>();
	private Context context;
	private DisplayImageOptions options;
	public GroupInviteAdapter(Context context, List<UserInfos> result) {
		super();
		this.context = context;
		this.result = result;
		// Portraits are drawn through CircleBitmapDisplayer, with 0 passed as the image resource.
		this.options=ImageUtil.initImageOptions(new CircleBitmapDisplayer(),0);
	}
	@Override
	public int getCount() {
		return result.size();
	}

	@Override
	public Object getItem(int position) {
		return result.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group_invite, null);
			vh = new ViewHolder();
			
			vh.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			vh.type  = (ImageView)convertView.findViewById(R.id.iv_type);
			vh.name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.select = (CheckBox) convertView.findViewById(R.id.item_invite_select);
			vh.rl_friend_info = (RelativeLayout)convertView.findViewById(R.id.rl_friend_info);
			// The adapter itself handles taps, registered once per inflated row; which user was
			// tapped comes from the position tag set on every bind.
			vh.rl_friend_info.setOnClickListener(this);
			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
			// Each time a row is recycled, the image loader's memory cache is emptied before the
			// row is rebound.
			ImageLoader.getInstance().clearMemoryCache();
		}
		
		final UserInfos infos = result.get(position);
		vh.rl_friend_info.setTag(position);
		vh.name.setText(infos.getUsername() != null ? infos.getUsername() : "");
		// A null portrait, or one of 10 characters or fewer, counts as absent: the pending load is
		// cancelled and the image cleared so a recycled row does not keep the previous user's
		// portrait.
		if (infos.getPortrait() != null && infos.getPortrait().length() > 10) {
			ImageLoader.getInstance().displayImage(infos.getPortrait(), vh.photo, options);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(vh.photo);
			vh.photo.setImageDrawable(null);
		}
		final String userid=infos.getUserid();
		// The type icon shows only when the user id contains the letter "t"; a null id hides it.
		if(userid!=null&&userid.contains("t")){
			vh.type.setVisibility(View.VISIBLE);
		}else{
			vh.type.setVisibility(View.GONE);
		}
		
		// Tagging the checkbox with the user id lets onClick find it with findViewWithTag.
		vh.select.setTag(userid);
		// The listener is replaced before setChecked below, so restoring a recycled row's state
		// runs the listener for this row's user id, not the previous row's; because of the guards,
		// that call leaves selectItem unchanged.
		vh.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (selectItem.contains(userid) && !isChecked) {
					selectItem.remove(userid);
				} else if (!selectItem.contains(userid) && isChecked) {
					selectItem.add(userid);
				}
			}
		});

		vh.select.setChecked(selectItem.contains(userid));
		return convertView;
	}

	public void bindData(List<UserInfos> result) {
		this.result = result;
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, so later checks and unchecks show up in it.
	 */
	public List<String> getCheckedItem() {
		return selectItem;
	}
	/**
	 * Swaps in a new empty list without notifying, so checkboxes on screen keep their state until
	 * their rows are bound again, and lists returned earlier keep their old ids.
	 */
	public void clearCheckedItem(){
		this.selectItem=new ArrayList<String>();
	}
	private class ViewHolder {
		public ImageView photo;
		public TextView name;
		public ImageView type;
		public CheckBox select;
		public RelativeLayout rl_friend_info;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_friend_info:
				Object o = v.getTag();
				if(null!=o){
					// The tag is the Integer position stored in getView.
					int pos = (Integer)o;
					UserInfos infos=result.get(pos);
					String tomobile = infos.getUserid();
					// Searches only the tapped layout and its descendants; if the checkbox is not
					// among them, view is null and the tap does nothing.
					View view = v.findViewWithTag(tomobile);
					if(null!=view){
						CheckBox checkBox = (CheckBox) view;
						// Toggling through setChecked fires the checkbox listener, which adds or
						// removes the id in selectItem.
						if(checkBox.isChecked()){
							checkBox.setChecked(false);
						}else{
							checkBox.setChecked(true);
						}
					}
				}
				break;
	
			default:
				break;
		}
		
	}
	

}
