/*
 * Adapts a list of MessageInfo chat messages to ListView rows, picking one of six row layouts from
 * whether a message is incoming (mtype "1") or outgoing and whether its mime is text, audio or an
 * image-like kind (picture, video, location). getView inflates a row once per type, caches its
 * child views in a ViewHolder tag, and then rebinds name, time, avatar and content on every call.
 * Avatars come from photosMap: the sender's http URL for incoming rows, and the current user's
 * entry or local photo file for outgoing rows. Images load through ImageUtil with shared caching
 * options. A listener fades each image URI in only the first time it finishes loading.
 */
package com.norneren.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.service.MessageInfo;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ChatListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * When true, incoming rows leave their name view untouched; outgoing rows set the name either
	 * way.
	 */
	private boolean singlechat;
	/**
	 * Row view types; the values 0 to 5 must stay below getViewTypeCount, which ListView uses to
	 * keep separate recycle pools per type.
	 */
	private static final int chat_in_text = 0;
	private static final int chat_in_audio = 1;
	private static final int chat_in_picture = 2;
	private static final int chat_out_text = 3;
	private static final int chat_out_audio = 4;
	private static final int chat_out_picture = 5;
	private LayoutInflater inflate;
	/**
	 * Backing list; the constructor and setListMsg store the caller's reference, so the adapter
	 * reads whatever list the caller passed in.
	 */
	private ArrayList<MessageInfo> listMsg = new ArrayList<MessageInfo>();
	private DisplayImageOptions options;
	
	/**
	 * Maps a user id to an avatar URL; getView only uses values that start with "http".
	 */
	private HashMap<String, String> photosMap = new HashMap<String, String>();
	private ImageLoadingListener animateFirstListener;
	
	public HashMap<String, String> getPhotosMap() {
		return photosMap;
	}

	/**
	 * Replaces the whole map; rows already on screen keep their avatars until the list redraws,
	 * e.g. after notifyDataSetChanged.
	 */
	public void setPhotosMap(HashMap<String, String> photosMap) {
		this.photosMap = photosMap;
	}
	/**
	 * Only swaps the reference; the ListView picks up the new list after the caller calls
	 * notifyDataSetChanged.
	 */
	public void setListMsg(ArrayList<MessageInfo> listMsg) {
		this.listMsg = listMsg;
	}

	public ChatListAdapter(Context context, ArrayList<MessageInfo> listMsg) {
		this.inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.context = context;
		this.listMsg = listMsg;

		animateFirstListener =  new AnimateFirstDisplayListener();
		// Shared options for every image: cached in memory and on disk, decoded with power-of-two
		// in-sample scaling, and drawn with corners rounded at radius 10.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new RoundedBitmapDisplayer(10)).build();
	}

	@Override
	public int getItemViewType(int position) {
		// Example: mtype "1" with mime "video" maps to chat_in_picture. A mime not listed here, or
		// a null mime, leaves type at 0, the incoming-text layout.
		MessageInfo msg = listMsg.get(position);
		int type = 0;
		String mType = msg.getMime();
		if ("1".equals(msg.getMtype())) {// in
			if ("text".equals(mType)) {
				type = chat_in_text;
			} else if ("audio".equals(mType)) {
				type = chat_in_audio;
			} else if ("picture".equals(mType)) {
				type = chat_in_picture;
			} else if ("video".equals(mType)) {
				type = chat_in_picture;
			} else if ("location".equals(mType)) {
				type = chat_in_picture;
			}
		} else {// out
			if ("text".equals(mType)) {
				type = chat_out_text;
			} else if ("audio".equals(mType)) {
				type = chat_out_audio;
			} else if ("picture".equals(mType)) {
				type = chat_out_picture;
			} else if ("video".equals(mType)) {
				type = chat_out_picture;
			} else if ("location".equals(mType)) {
				type = chat_out_picture;
			}
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// The list needs at least one type to build, so the count stays 6 even when the list is
		// null.
		return 6;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return (listMsg == null ? 0 : listMsg.size());
	}

	@Override
	public Object getItem(int position) {
		return listMsg.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids shift when messages are inserted or removed.
		return position;
	}

	// Blanks the time when the previous message has the same date prefix
	private String formatTime(String time, int pos) {
		// The first row has no predecessor, so its time is never blanked.
		if (pos > 0) {
			if ((time != null) && (time.length() > 10)) {
				MessageInfo msg = listMsg.get(pos - 1);
				String prevTime = msg.getMtimeEx();
				if ((prevTime != null) && (prevTime.length() > 10)) {
					// Compares only the first 10 characters: two times sharing those but differing
					// later blank the second one. A time of 10 or fewer characters is never
					// blanked.
					if (time.substring(0, 10)
							.equals(prevTime.substring(0, 10)))
						time = "";
				}
			}
		}
		return time;
	}

	private void showTime(TextView v, String time) {
		v.setText(time);
		// Null or empty time hides the view with GONE so it takes no space; a recycled row whose
		// new time is non-empty is made visible again.
		if (time == null || time.equals("")) {
			v.setVisibility(View.GONE);
		} else {
			v.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder_text holder_in_text = null;
		ViewHolder_audio holder_in_audio = null;
		ViewHolder_picture holder_in_picture = null;
		ViewHolder_text holder_out_text = null;
		ViewHolder_audio holder_out_audio = null;
		ViewHolder_picture holder_out_picture = null;

		// The type must be known before inflating or reusing, because ListView only passes a
		// convertView that came from a row of the same type, so its tag holds the matching holder
		// class.
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case (chat_in_text):
				holder_in_text = new ViewHolder_text();
				// Inflated with no parent; the holder caches each child lookup so findViewById
				// runs only once per row view.
				convertView = inflate.inflate(R.layout.chat_in, null);
				holder_in_text.chat_name = (TextView) convertView
						.findViewById(R.id.chat_name);
				holder_in_text.chat_time = (TextView) convertView
						.findViewById(R.id.chat_time);
				holder_in_text.chat_avatar = (ImageView) convertView
						.findViewById(R.id.chat_avatar);
				holder_in_text.chat_msg = (TextView) convertView
						.findViewById(R.id.chat_msg);
				holder_in_text.chat_avatar_type = (ImageView) convertView
						.findViewById(R.id.chat_avatar_type);
				convertView.setTag(holder_in_text);
				break;
			case (chat_in_audio):
				holder_in_audio = new ViewHolder_audio();
				convertView = inflate.inflate(R.layout.chat_in_audio, null);
				holder_in_audio.chat_name = (TextView) convertView
						.findViewById(R.id.chat_name);
				holder_in_audio.chat_time = (TextView) convertView
						.findViewById(R.id.chat_time);
				holder_in_audio.chat_avatar = (ImageView) convertView
						.findViewById(R.id.chat_avatar);
				holder_in_audio.chat_elapse = (TextView) convertView
						.findViewById(R.id.chat_elapse);
				holder_in_audio.chat_avatar_type = (ImageView) convertView
						.findViewById(R.id.chat_avatar_type);
				convertView.setTag(holder_in_audio);
				break;
			case (chat_in_picture):
				holder_in_picture = new ViewHolder_picture();
				convertView = inflate.inflate(R.layout.chat_in_picture, null);
				holder_in_picture.chat_name = (TextView) convertView
						.findViewById(R.id.chat_name);
				holder_in_picture.chat_time = (TextView) convertView
						.findViewById(R.id.chat_time);
				holder_in_picture.chat_avatar = (ImageView) convertView
						.findViewById(R.id.chat_avatar);
				holder_in_picture.chat_picture = (ImageView) convertView
						.findViewById(R.id.chat_picture);
				holder_in_picture.chat_avatar_type = (ImageView) convertView
						.findViewById(R.id.chat_avatar_type);
				convertView.setTag(holder_in_picture);
				break;
			case (chat_out_text):
				holder_out_text = new ViewHolder_text();
				convertView = inflate.inflate(R.layout.chat_out, null);
				holder_out_text.chat_name = (TextView) convertView
						.findViewById(R.id.chat_name);
				holder_out_text.chat_time = (TextView) convertView
						.findViewById(R.id.chat_time);
				holder_out_text.chat_avatar = (ImageView) convertView
						.findViewById(R.id.chat_avatar);
				holder_out_text.chat_msg = (TextView) convertView
						.findViewById(R.id.chat_msg);
				holder_out_text.chat_avatar_type = (ImageView) convertView
						.findViewById(R.id.chat_avatar_type);
				convertView.setTag(holder_out_text);
				break;
			case (chat_out_audio):
				holder_out_audio = new ViewHolder_audio();
				convertView = inflate.inflate(R.layout.chat_out_audio, null);
				holder_out_audio.chat_name = (TextView) convertView
						.findViewById(R.id.chat_name);
				holder_out_audio.chat_time = (TextView) convertView
						.findViewById(R.id.chat_time);
				holder_out_audio.chat_avatar = (ImageView) convertView
						.findViewById(R.id.chat_avatar);
				holder_out_audio.chat_elapse = (TextView) convertView
						.findViewById(R.id.chat_elapse);
				holder_out_audio.chat_avatar_type = (ImageView) convertView
						.findViewById(R.id.chat_avatar_type);
				convertView.setTag(holder_out_audio);
				break;
			case (chat_out_picture):
				holder_out_picture = new ViewHolder_picture();
				convertView = inflate.inflate(R.layout.chat_out_picture, null);
				holder_out_picture.chat_name = (TextView) convertView
						.findViewById(R.id.chat_name);
				holder_out_picture.chat_time = (TextView) convertView
						.findViewById(R.id.chat_time);
				holder_out_picture.chat_avatar = (ImageView) convertView
						.findViewById(R.id.chat_avatar);
				holder_out_picture.chat_picture = (ImageView) convertView
						.findViewById(R.id.chat_picture);
				holder_out_picture.chat_avatar_type = (ImageView) convertView
						.findViewById(R.id.chat_avatar_type);
				convertView.setTag(holder_out_picture);
				break;
			}
		} else {
			switch (type) {
			case (chat_in_text):
				// Reuses the holder stored at inflation; the cast holds because convertView came
				// from a row of this same type.
				holder_in_text = (ViewHolder_text) convertView.getTag();
				break;
			case (chat_in_audio):
				holder_in_audio = (ViewHolder_audio) convertView.getTag();
				break;
			case (chat_in_picture):
				holder_in_picture = (ViewHolder_picture) convertView.getTag();
				break;
			case (chat_out_text):
				holder_out_text = (ViewHolder_text) convertView.getTag();
				break;
			case (chat_out_audio):
				holder_out_audio = (ViewHolder_audio) convertView.getTag();
				break;
			case (chat_out_picture):
				holder_out_picture = (ViewHolder_picture) convertView.getTag();
				break;
			}
		}

		MessageInfo msg = listMsg.get(position);
		
		String path = null;
		
		// Looks up the sender's avatar by the id Util.getIdByJid returns for fid; path stays null
		// when there is no entry or the entry does not start with "http".
		String key = Util.getIdByJid(msg.getFid());
		if(photosMap.containsKey(key)){
			String url = photosMap.get(key);
			if(url!=null&&url.startsWith("http"))
				path = url;
		}
		LogUtil.d("ChatList", "chatlistadapter id="+Util.getIdByJid(msg.getFid())+",url="+path);
		String cid = LemiApp.getInstance().getCid();
		// Outgoing rows show the current user's avatar: a local file named after cid under the
		// photo directory, replaced by an http URL when photosMap has an entry for cid.
		String txtAvatar = LemiApp.getInstance().getPHOTO_PATH() + "/" + cid + ".jpg";
		key = cid;
		if(photosMap.containsKey(key)){
			String url = photosMap.get(key);
			if(url!=null&&url.startsWith("http"))
				txtAvatar = url;
		}
		String txtContent;
		switch (type) {
		case (chat_in_text):
			if (!isSinglechat()) {
				holder_in_text.chat_name.setText(msg.getFnick());
			}

			showTime(holder_in_text.chat_time,
					formatTime(msg.getMtimeEx(), position));
			// Paths of length 0 or 1 count as missing; the null URI still goes through ImageUtil
			// for this avatar view.
			if (path != null && path.length() > 1)
				ImageUtil.displayImage(Util.getUrl(path),
						holder_in_text.chat_avatar, options,
						animateFirstListener);
			else
				ImageUtil.displayImage((String) null,
						holder_in_text.chat_avatar, options,
						animateFirstListener);
			// Ftype "2" shows the badge. INVISIBLE rather than GONE keeps its space, so the avatar
			// column does not shift between rows.
			if ("2".equals(msg.getFtype())) {
				holder_in_text.chat_avatar_type
						.setVisibility(android.view.View.VISIBLE);
			} else {
				holder_in_text.chat_avatar_type
						.setVisibility(android.view.View.INVISIBLE);
			}

			// The body goes through Util.txt2Img with the context, and the result is set as the
			// message text.
			holder_in_text.chat_msg.setText(Util.txt2Img(context, msg.getBody()));
			break;
		case (chat_in_audio):
			if (!isSinglechat()) {
				holder_in_audio.chat_name.setText(msg.getFnick());
			}
			showTime(holder_in_audio.chat_time,
					formatTime(msg.getMtimeEx(), position));
			if (path != null && path.length() > 1)
				ImageUtil.displayImage(Util.getUrl(path),
						holder_in_audio.chat_avatar, options,
						animateFirstListener);
			else
				ImageUtil.displayImage((String) null,
						holder_in_audio.chat_avatar, options,
						animateFirstListener);
			// Ex2 is parsed as an integer and divided by 1000 with integer division, e.g. "4500"
			// shows "4 ''". A blank ex2 shows "0 ''", and a non-numeric one makes Integer.valueOf
			// throw NumberFormatException.
			txtContent = "0 ''";
			if (!Util.isBlank(msg.getEx2()))
				txtContent = String.valueOf(Integer.valueOf(msg.getEx2()) / 1000) + " ''";
			holder_in_audio.chat_elapse.setText(txtContent);
			if ("2".equals(msg.getFtype())) {
				holder_in_audio.chat_avatar_type
						.setVisibility(android.view.View.VISIBLE);
			} else {
				holder_in_audio.chat_avatar_type
						.setVisibility(android.view.View.INVISIBLE);
			}
			break;
		case (chat_in_picture):
			if (!isSinglechat()) {
				holder_in_picture.chat_name.setText(msg.getFnick());
			}
			showTime(holder_in_picture.chat_time,
					formatTime(msg.getMtimeEx(), position));
			if (path != null && path.length() > 1)
				ImageUtil.displayImage(Util.getUrl(path),
						holder_in_picture.chat_avatar, options,
						animateFirstListener);
			else
				ImageUtil.displayImage((String) null,
						holder_in_picture.chat_avatar, options,
						animateFirstListener);

			// Picture rows load ex1 through Util.getUrl, video and location rows use fixed
			// drawable resources, and any other mime leaves temp_pic null.
			String temp_pic = null;
			if ("picture".equals(msg.getMime()))
				temp_pic = Util.getUrl(msg.getEx1());
			else if ("video".equals(msg.getMime()))
				temp_pic = "drawable://2130837504";
			else if ("location".equals(msg.getMime()))
				temp_pic = "drawable://2130838332";

			ImageUtil.displayImage(temp_pic, holder_in_picture.chat_picture,
					options, animateFirstListener);
			if ("2".equals(msg.getFtype())) {
				holder_in_picture.chat_avatar_type
						.setVisibility(android.view.View.VISIBLE);
			} else {
				holder_in_picture.chat_avatar_type
						.setVisibility(android.view.View.INVISIBLE);
			}
			break;
		case (chat_out_text):
			// Outgoing rows set the name whatever singlechat is.
			holder_out_text.chat_name.setText(msg.getFnick());
			showTime(holder_out_text.chat_time,
					formatTime(msg.getMtimeEx(), position));
			// No length check here, because txtAvatar always holds at least the local file path.
			ImageUtil.displayImage(Util.getUrl(txtAvatar),
					holder_out_text.chat_avatar, options, 
					animateFirstListener);
			if ("2".equals(msg.getFtype())) {
				holder_out_text.chat_avatar_type
						.setVisibility(android.view.View.VISIBLE);
			} else {
				holder_out_text.chat_avatar_type
						.setVisibility(android.view.View.INVISIBLE);
			}

			holder_out_text.chat_msg.setText(Util.txt2Img(context, msg.getBody()));
			break;
		case (chat_out_audio):
			holder_out_audio.chat_name.setText(msg.getFnick());
			showTime(holder_out_audio.chat_time,
					formatTime(msg.getMtimeEx(), position));
			ImageUtil.displayImage(Util.getUrl(txtAvatar),
					holder_out_audio.chat_avatar, options, 
					animateFirstListener);
			// Same duration parsing and formatting as the incoming audio row.
			txtContent = "0 ''";
			if (!Util.isBlank(msg.getEx2()))
				txtContent = String.valueOf(Integer.valueOf(msg.getEx2()) / 1000) + " ''";
			holder_out_audio.chat_elapse.setText(txtContent);
			if ("2".equals(msg.getFtype())) {
				holder_out_audio.chat_avatar_type
						.setVisibility(android.view.View.VISIBLE);
			} else {
				holder_out_audio.chat_avatar_type
						.setVisibility(android.view.View.INVISIBLE);
			}
			break;
		case (chat_out_picture):
			holder_out_picture.chat_name.setText(msg.getFnick());
			showTime(holder_out_picture.chat_time,
					formatTime(msg.getMtimeEx(), position));
			ImageUtil.displayImage(Util.getUrl(txtAvatar),
					holder_out_picture.chat_avatar, options,
					animateFirstListener);
			// Same image choice as the incoming picture row.
			String temp_pic_out = null;
			if ("picture".equals(msg.getMime()))
				temp_pic_out = Util.getUrl(msg.getEx1());
			else if ("video".equals(msg.getMime()))
				temp_pic_out = "drawable://2130837504";
			else if ("location".equals(msg.getMime()))
				temp_pic_out = "drawable://2130838332";

			ImageUtil.displayImage(temp_pic_out,
					holder_out_picture.chat_picture, options,animateFirstListener);

			if ("2".equals(msg.getFtype())) {
				holder_out_picture.chat_avatar_type
						.setVisibility(android.view.View.VISIBLE);
			} else {
				holder_out_picture.chat_avatar_type
						.setVisibility(android.view.View.INVISIBLE);
			}
			break;
		}
		return convertView;
	}

	/**
	 * Holders for the three row shapes. Each field is filled once at inflation and reused while
	 * the row view is recycled.
	 */
	private class ViewHolder_text {
		public TextView chat_name;
		public TextView chat_time;
		public ImageView chat_avatar;
		public TextView chat_msg;
		public ImageView chat_avatar_type;
	}

	private class ViewHolder_audio {
		public TextView chat_name;
		public TextView chat_time;
		public ImageView chat_avatar;
		public TextView chat_elapse;
		public ImageView chat_avatar_type;
	}

	private class ViewHolder_picture {
		public TextView chat_name;
		public TextView chat_time;
		public ImageView chat_avatar;
		public ImageView chat_picture;
		public ImageView chat_avatar_type;
	}

	public boolean isSinglechat() {
		return singlechat;
	}

	public void setSinglechat(boolean singlechat) {
		this.singlechat = singlechat;
	}
	public ArrayList<MessageInfo> getListMsg() {
		return listMsg;
	}
	
	
	/**
	 * Fades an image in only the first time its URI finishes loading; later displays of the same
	 * URI, such as on recycled rows, appear without animation.
	 */
	private class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Grows by one entry per distinct URI and is never cleared, so each URI fades at most once
		 * per adapter; the synchronized wrapper lets concurrent callbacks share it.
		 */
		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

			// Null bitmaps are skipped and not recorded, so a later successful load of that URI
			// still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades over 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
