/*
 * Binds UserInfos records to contact rows with a round avatar, a teacher badge, an alphabet
 * header, and chat, call and SMS actions. getView takes the username, userid, portrait, friendType
 * and letter from each record and stores userid as the name view's tag, which the chat listener
 * reads. The call and SMS listeners instead use the userid captured at bind time. A header shows
 * only on the first row whose letter matches, so rows should be grouped by letter. setData swaps
 * the list and refreshes the view.
 */
package io.rong.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.activity.ChatActivity;
import io.rong.app.database.UserInfos;

import java.util.ArrayList;
import java.util.List;

public class NewMyContactsListAdapter extends BaseAdapter {
	private final String TAG = NewMyContactsListAdapter.class.getSimpleName();
	/**
	 * The constructor and setData hold the caller's list itself, not a copy.
	 */
	private List<UserInfos> data = new ArrayList<UserInfos>();
	private DisplayImageOptions options;
	private Context context;

	public NewMyContactsListAdapter(Context context, List<UserInfos> data) {
		this.context = context;
		this.data = data;
		options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(), 0);
	}

	public void setData(List<UserInfos> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * The row index doubles as the id, so ids shift when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses the row view and its ViewHolder when one is passed back, then rebinds it from the
	 * record at position, setting each visibility toggle both ways so nothing carries over from an
	 * earlier row.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.im_mycontacts_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.iv_friend);
			holder.friendname = (TextView) convertView
					.findViewById(R.id.tv_friend);
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.teacher_flag = (ImageView) convertView.findViewById(R.id.iv_teacher);

			holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.item_menu_group);
			holder.chatLayout = (LinearLayout) convertView.findViewById(R.id.item_menu_chat_layout);
			holder.callLayout = (LinearLayout) convertView.findViewById(R.id.item_menu_call_layout);
			holder.messageLayout = (LinearLayout) convertView.findViewById(R.id.item_menu_message_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Each recycled bind clears the image loader's whole memory cache.
			ImageLoader.getInstance().clearMemoryCache();
		}
		String name = data.get(position).getUsername();
		final String cid = data.get(position).getUserid();
		// Reset to hidden because a recycled view may still show another row's menu group.
		holder.linearLayout.setVisibility(View.GONE);
		holder.chatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the id from the tag set later in getView, so the chat opens for the record
				// this view currently shows.
				String friendid = holder.friendname.getTag().toString();
				String friendname = holder.friendname.getText().toString();
				String cidString = LemiApp.getInstance().getCid();
				// Chat ids carry a "t" prefix, so cid "123" is compared as "t123".
				if (!cidString.contains("t")) {
					cidString = "t" + cidString;
				}
				if (friendid.contains(cidString)) {
					Toast.makeText(context, "不能与自己聊天~", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(context, ChatActivity.class);
					intent.putExtra("targetId", friendid);
					intent.putExtra("title", friendname);
					context.startActivity(intent);
				}
			}
		});
		holder.callLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Compares the captured userid with the unprefixed cid; a null userid cannot be
				// handled here.
				if(cid.contains(LemiApp.getInstance().getCid())){
					Toast.makeText(context,"不能给自己打电话~",Toast.LENGTH_SHORT).show();
				}else {
					//截取掉字符串首位的字母
					String phone  = cid.substring(1,cid.length());
					// A userid of "t12345" dials "12345"; call ignores results shorter than three
					// characters.
					call(phone);
				}



			}
		});
		holder.messageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cid.contains(LemiApp.getInstance().getCid())){
					Toast.makeText(context,"不能给自己发短信~",Toast.LENGTH_SHORT).show();
				}else {
					//截取掉字符串首位的字母
					String phone  = cid.substring(1,cid.length());

					// Opens the SMS app with an empty message body.
					sendSMS(phone, "");
				}

			}
		});
		//当用户名为空的时候，截取用户cid
		if(Util.isBlank(name)){
			// A blank username falls back to userid without its first character, for example
			// "t12345" shows "12345"; a null or one-character userid leaves it blank.
			if(cid != null && cid.length() > 1){
				name = cid.substring(1,cid.length());
			}
		}
		holder.friendname.setText(name);
		holder.friendname.setTag(cid);
		String url = data.get(position).getPortrait();
		// Portraits of ten characters or fewer count as missing. The cast picks the String
		// overload, so the loader cancels any pending load for this view and shows the empty-URI
		// image from options, or nothing.
		if(url != null && url.length() > 10) {
			ImageLoader.getInstance().displayImage(url, holder.image, options);
		} else {
			ImageLoader.getInstance().displayImage((String) null, holder.image, options);
		}
		// Only a friendType of exactly "2" shows the teacher_flag badge.
		if("2".equals(data.get(position).getFriendType())) {
			holder.teacher_flag.setVisibility(View.VISIBLE);
		}else {
			holder.teacher_flag.setVisibility(View.GONE);
		}

		// With letters "A", "A", "B", only rows 0 and 2 show a header, because row 1's section 'A'
		// first appears at row 0.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(data.get(position).getLetter());
		} else {
			holder.alpha.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		public ImageView image,teacher_flag;
		public TextView friendname, alpha;
		public LinearLayout linearLayout,chatLayout,callLayout,messageLayout;
	}

	public int getSectionForPosition(int position) {
		// Returns the code of the letter's first character without upper-casing it; a null or
		// empty letter has no character 0, so each row needs a non-empty letter.
		return  (data.get(position).getLetter() != null ? data.get(position).getLetter() : "").charAt(0);
	}

	@SuppressLint("DefaultLocale")
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr;
			if(data.get(i).getLetter() != null){
				sortStr = data.get(i).getLetter();
			}else{
				sortStr = "";
			}
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
	protected void call(final String phone) {

		// A null phone or one shorter than three characters opens no dialog.
		if(phone != null && phone.length() >= 3){
			final AlertDialogUtil alertDialogUtil = new AlertDialogUtil(context);
			alertDialogUtil.setTitle("通话");
			alertDialogUtil.setContent("拨打号码 " + phone);
			alertDialogUtil.setConfirmClickListener("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialogUtil.dismiss();
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
					// Without CALL_PHONE, confirm only closes the dialog.
					if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
						context.startActivity(intent);
					}
				}
			});

			alertDialogUtil.setCancelClickListener("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialogUtil.cancel();
				}
			});
			alertDialogUtil.show();
		}
	}
	public void sendSMS(String phoneNumber,String message){
		// ACTION_SENDTO with an smsto: URI hands off to the SMS app, prefilled through "sms_body".
		Intent intent=new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+phoneNumber));
		intent.putExtra("sms_body", message);
		context.startActivity(intent);
	}
}
