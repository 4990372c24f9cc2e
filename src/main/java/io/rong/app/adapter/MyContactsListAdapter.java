/*
 * Binds a list of string maps to contact rows that show a round avatar, a teacher badge, an
 * alphabet header, and chat, call and SMS actions. getView reads the keys "friendname", "id",
 * "photourl", "friendtype" and "letter" from each map. It stores the row's id as the name view's
 * tag, and its click listeners start ChatActivity, open a confirmation dialog through call, or
 * hand off to an SMS app through sendSMS. A header shows only on the first row whose letter
 * matches, found by pairing getSectionForPosition with getPositionForSection, so rows are expected
 * to arrive grouped by letter.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyContactsListAdapter extends BaseAdapter {
	private final String TAG = MyContactsListAdapter.class.getSimpleName();
	/**
	 * The constructor and setData both keep the caller's list itself rather than a copy, so
	 * outside edits show up after the next notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	/**
	 * Built once per adapter with a circle displayer and reused for every avatar load.
	 */
	private DisplayImageOptions options;
	private Context context;

	public MyContactsListAdapter(Context context, List<HashMap<String, String>> data) {
		this.context = context;
		this.data = data;
		options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(), 0);
	}

	public int getCount() {
		return data.size();
	}

	public void setData(List<HashMap<String, String>> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * The row index doubles as the id, so ids shift whenever the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses the row view and its ViewHolder when the list passes one back, then rebinds it from
	 * the map at position. Both branches of each visibility toggle are set, so nothing carries
	 * over from the row the view showed before.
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
			// Clears the image loader's whole memory cache on every recycled bind, so avatars are
			// decoded again when they are shown later.
			ImageLoader.getInstance().clearMemoryCache();
		}
		String name = data.get(position).get("friendname");
		final String cid = data.get(position).get("id");
		// The menu group is hidden on each bind because a recycled view may still show it from
		// another row.
		holder.linearLayout.setVisibility(View.GONE);
		holder.chatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id comes from the name view's tag, not the list, so the chat targets the row
				// this view shows now; the tag is set further down in getView.
				String friendid = holder.friendname.getTag().toString();
				String friendname = holder.friendname.getText().toString();
				String cidString = LemiApp.getInstance().getCid();
				// Chat ids carry a "t" prefix, so the app's own cid gets one before the self
				// check. For example, cid "123" becomes "t123", and a row tagged "t123" shows the
				// toast instead of opening a chat.
				if (!cidString.contains("t")) {
					cidString = "t" + cidString;
				}
				if (friendid.contains(cidString)) {
					Toast.makeText(context, context.getString(R.string.unable_chat_with_myself), Toast.LENGTH_SHORT).show();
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
				// Unlike chat, this looks the id up by the captured position and compares it
				// against the unprefixed cid.
				String phoneString = data.get(position).get("id").toString();
				if(phoneString.contains(LemiApp.getInstance().getCid())){
					Toast.makeText(context, R.string.cannot_call_yourself, Toast.LENGTH_SHORT).show();
				}else {
					//截取掉字符串首位的字母
					String phone  = phoneString.substring(1,phoneString.length());
					// An id of "t12345" dials "12345"; call shows nothing when the result is
					// shorter than three characters.
					call(phone);
				}



			}
		});
		holder.messageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneString = data.get(position).get("id").toString();
				if(phoneString.contains(LemiApp.getInstance().getCid())){
					Toast.makeText(context, R.string.uneble_to_send_messages_to_myself, Toast.LENGTH_SHORT).show();
				}else {
					//截取掉字符串首位的字母
					String phone  = phoneString.substring(1,phoneString.length());

					// Sends with an empty body, so the user types the message in the SMS app.
					sendSMS(phone, "");
				}

			}
		});
		//当用户名为空的时候，截取用户cid
		if(Util.isBlank(name)){
			// The fallback name is the id without its first character, so "t12345" shows "12345".
			// A null or one-character id leaves the blank name in place.
			if(cid != null && cid.length() > 1){
				name = cid.substring(1,cid.length());
			}
		}
		holder.friendname.setText(name);
		// The chat listener later reads this tag as the target id.
		holder.friendname.setTag(cid);
		String url = data.get(position).get("photourl");
		// URLs of ten characters or fewer count as missing. Passing null still goes through the
		// loader, which cancels any pending load on this recycled view and shows the empty-URI
		// image from options, or nothing.
		if(url != null && url.length() > 10) {
			ImageLoader.getInstance().displayImage(url, holder.image, options);
		} else {
			ImageLoader.getInstance().displayImage(null, holder.image, options);
		}
		// Only a friendtype of exactly "2" shows the teacher_flag badge; any other value,
		// including null, hides it.
		if("2".equals(data.get(position).get("friendtype"))) {
			holder.teacher_flag.setVisibility(View.VISIBLE);
		}else {
			holder.teacher_flag.setVisibility(View.GONE);
		}

		// With letters "A", "A", "B", row 1 gets section 'A', but the first 'A' row is 0, so row
		// 1's header hides while rows 0 and 2 show "A" and "B".
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(data.get(position).get("letter"));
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

	/**
	 * Returns the code of the letter's first character without upper-casing it. A null letter
	 * becomes "", which has no character 0, so each row needs a non-empty letter.
	 */
	public int getSectionForPosition(int position) {
		return  (data.get(position).get("letter") != null ? data.get(position).get("letter").toString() : "").charAt(0);
	}

	@SuppressLint("DefaultLocale")
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = data.get(i).get("letter");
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
			alertDialogUtil.setTitle(R.string.call);
			alertDialogUtil.setContent(context.getString(R.string.dial_number) + phone);
			alertDialogUtil.setConfirmClickListener(context.getString(R.string.sure), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialogUtil.dismiss();
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
					// Without the CALL_PHONE permission, confirm just closes the dialog: no call
					// is placed and no permission is requested.
					if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
						context.startActivity(intent);
					}
				}
			});

			alertDialogUtil.setCancelClickListener(context.getString(R.string.cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialogUtil.cancel();
				}
			});
			alertDialogUtil.show();
		}
	}
	public void sendSMS(String phoneNumber,String message){
		// ACTION_SENDTO with an smsto: URI lets the user's SMS app take over, with message
		// prefilled through the "sms_body" extra.
		Intent intent=new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+phoneNumber));
		intent.putExtra("sms_body", message);
		context.startActivity(intent);
	}
}
