/*
 * Defines a generic provider that creates a view for a Parcelable item and binds data to it.
 * MessageProvider adapts this to UIMessage. Its final bindView and getSummary cast the message
 * content to K and forward it to abstract typed methods, so subclasses work with their content
 * type directly. The cast is unchecked, so the content must really be a K.
 */
package io.rong.app.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.app.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider<T extends Parcelable> {

	abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider<UIMessage> {

		@Override
		public final void bindView(View v, int position, UIMessage message) {
			this.bindView(v, position, (K) message.getContent(), message);

		}

		public final Spannable getSummary(UIMessage message) {
			return this.getContentSummary((K) message.getContent());
		}

		public abstract void bindView(View v, int position, K data, UIMessage message);

		public abstract Spannable getContentSummary(K data);

		public abstract void onItemClick(View view, int position, K data, UIMessage message);

		public abstract void onItemLongClick(View view, int position, K data, UIMessage message);

	}

	/**
	 * Adds lookups of a display title and a portrait URI by id to the basic provider.
	 */
	public interface ConversationProvider<T extends Parcelable> extends IContainerItemProvider<T> {
		String getTitle(String id);

		Uri getPortraitUri(String id);
	}

	/**
	 * 为items生成新的View, 决定使用哪种类型的View来显示item
	 * 
	 * 
	 * @param context
	 * @param parent
	 * @return
	 */
	View newView(Context context, ViewGroup parent);

	/**
	 * 根据位置 生成不同样式
	 * 
	 * @param v
	 * @param position
	 * @param data
	 */
	void bindView(View v, int position, T data);

}
