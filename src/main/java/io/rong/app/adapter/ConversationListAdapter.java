/*
 * Binds conversation models to list rows through a cached holder; the owner swaps the whole list
 * through bindData, which triggers a redraw. Each row is fully rebound on every call, because rows
 * are recycled and any field left unset would show the previous conversation.
 */
package io.rong.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltaria.mxteacher.gardener.R;

import io.rong.app.model.UIConversation;
import io.rong.app.utils.AndroidEmoji;

import java.util.List;

/**
 * The conversation list: portrait, title, latest message, its time and the unread count (hidden at 0,
 * "99+" above 99). Pinned conversations get a tinted row.
 */
public class ConversationListAdapter extends BaseAdapter {
	private Context context;
	private List<UIConversation> data;
	private DisplayImageOptions options;

	public ConversationListAdapter(Context context, List<UIConversation> data) {
		this.context = context;
		this.data = data;
		// Built once and shared by every row's portrait load.
		options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(), R.drawable.my_default_photo2);
	}

	/**
	 * The list is held, not copied, so changes the caller makes to it show at the next redraw.
	 */
	public void bindData(List<UIConversation> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view can be set up before data arrives.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.im_item_conversation, parent, false);
			holder = new ViewHolder();
			holder.portrait = (ImageView) convertView.findViewById(R.id.iv_conversation_portrait);
			holder.title = (TextView) convertView.findViewById(R.id.tv_conversation_title);
			holder.content = (TextView) convertView.findViewById(R.id.tv_conversation_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_conversation_time);
			holder.unread = (TextView) convertView.findViewById(R.id.tv_conversation_unread);
			// The holder stored in the tag saves the view lookups when this row is reused.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UIConversation conversation = data.get(position);
		holder.title.setText(conversation.getUIConversationTitle());
		CharSequence content = conversation.getConversationContent();
		// A null message shows as empty text instead of "null".
		holder.content.setText(content == null ? "" : AndroidEmoji.ensure(content.toString()));
		long time = conversation.getUIConversationTime();
		// A time of 0 or less leaves the time blank. Otherwise it is formatted as month-day
		// hour:minute.
		holder.time.setText(time > 0 ? Util.strToDate(0, time, "MM-dd HH:mm") : "");
		int unread = conversation.getUnReadMessageCount();
		if (unread > 0) {
			holder.unread.setVisibility(View.VISIBLE);
			// Example: 5 shows "5" and 120 shows "99+", while 0 hides the badge.
			holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
		} else {
			holder.unread.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(conversation.getIconUrl(), holder.portrait, options);
		// Both branches set a color, so a recycled row does not keep a pinned row's tint.
		convertView.setBackgroundColor(conversation.isTop() ? 0xFFF0F4F8 : 0xFFFFFFFF);
		return convertView;
	}

	private static class ViewHolder {
		ImageView portrait;
		TextView title, content, time, unread;
	}
}
