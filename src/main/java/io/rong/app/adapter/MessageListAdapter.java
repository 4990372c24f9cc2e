/*
 * Turns each message of the list into its row by choosing a provider from the class of the message
 * content, checked in the order text, image, location, voice, call ended, with a generic provider
 * for everything else. The adapter holds the list by reference. bindData swaps in a new list and
 * asks the list view to redraw. Voice rows get a click listener that keeps its own started flag,
 * so the playback state lives with that row's listener rather than in the adapter.
 */
package io.rong.app.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import io.rong.app.model.UIMessage;
import io.rong.app.provider.CallSTerminateMessageItemProvider;
import io.rong.app.provider.ImageMessageItemProvider;
import io.rong.app.provider.LocationMessageItemProvider;
import io.rong.app.provider.MessageItemProvider;
import io.rong.app.provider.TextMessageItemProvider;
import io.rong.app.provider.VoiceMessageItemProvider;
import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.List;

/**
 * The messages of one conversation, oldest first. Each row is built by the item provider of its
 * message's kind (text, image, location, voice, call ended; others show only sender and time). A tap on
 * a voice message plays it, a second tap pauses.
 */
public class MessageListAdapter extends BaseAdapter {
	/**
	 * May be null, in which case getCount reports 0 rows and the list shows nothing.
	 */
	private List<UIMessage> data;
	private FragmentActivity activity;

	public MessageListAdapter(List<UIMessage> data, FragmentActivity activity) {
		this.data = data;
		this.activity = activity;
	}

	public void bindData(List<UIMessage> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return data.get(position).getMessageId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UIMessage uiMessage = data.get(position);
		// The instanceof chain decides the row kind. A content class that matches none of them, or
		// a null content, falls through to the generic provider below.
		Object content = uiMessage.getContent();
		if (content instanceof TextMessage) {
			return new TextMessageItemProvider(activity, uiMessage).getConvertView();
		} else if (content instanceof ImageMessage) {
			return new ImageMessageItemProvider(activity, uiMessage).getConvertView();
		} else if (content instanceof LocationMessage) {
			return new LocationMessageItemProvider(activity, uiMessage).getConvertView();
		} else if (content instanceof VoiceMessage) {
			final VoiceMessageItemProvider provider = new VoiceMessageItemProvider(activity, uiMessage);
			provider.setOnViewClickListener(new View.OnClickListener() {
				// Per-row flag: the first tap calls start and every later tap calls startOrPause,
				// so playback begins once and then toggles.
				private boolean started;

				@Override
				public void onClick(View v) {
					if (started) {
						provider.startOrPause();
					} else {
						started = true;
						provider.start();
					}
				}
			});
			return provider.getConvertView();
		} else if (content instanceof CallSTerminateMessage) {
			return new CallSTerminateMessageItemProvider(activity, uiMessage).getConvertView();
		}
		MessageItemProvider provider = new MessageItemProvider();
		provider.setContentView(activity, uiMessage);
		return provider.getConvertView();
	}
}
