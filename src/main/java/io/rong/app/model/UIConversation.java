/*
 * Wraps an SDK Conversation for the conversation list. obtain resolves the title and portrait
 * once, while every other getter reads the wrapped conversation live, so unread count, pinned
 * state and latest message follow it. The title comes from the local group list for group and
 * discussion chats and from the friend list otherwise. Failing that, it is taken from the latest
 * message's sender, and last of all from the target id. Equality uses only type and target, so a
 * fresh wrapper matches the one it replaces.
 */
package io.rong.app.model;

import android.content.Context;
import android.text.TextUtils;

import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;

import io.rong.app.IMInfoProvider;
import io.rong.app.database.GroupInfos;
import io.rong.app.database.UserInfos;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/**
 * A conversation as the conversation list shows it: its title and portrait from the local friend or
 * group list, the summary of its latest message, its time, unread count and pinned state. Two are
 * equal when type and target are.
 */
public class UIConversation {
	private Conversation conversation;
	private String title;
	private String portrait;

	/**
	 * @param selected whether the row starts selected; the list here has no selection, so it is not kept
	 */
	public static UIConversation obtain(Conversation conversation, boolean selected) {
		UIConversation ui = new UIConversation();
		ui.conversation = conversation;
		// Rows are stored per account, so lookups need the logged-in user's id as well as the
		// target id.
		String myUserid = LemiApp.getInstance().getMyUserid();
		String targetId = conversation.getTargetId();
		IMInfoProvider provider = IMInfoProvider.getInstance();
		if (provider != null) {
			if (conversation.getConversationType() == Conversation.ConversationType.GROUP
					|| conversation.getConversationType() == Conversation.ConversationType.DISCUSSION) {
				GroupInfos group = provider.queryGroupInfos(targetId, myUserid);
				if (group != null) {
					ui.title = group.getGroupname();
					ui.portrait = group.getPortrait();
				}
			} else {
				UserInfos user = provider.queryUserInfos(targetId, myUserid);
				if (user != null) {
					ui.title = user.getUsername();
					ui.portrait = user.getPortrait();
				}
			}
		}
		MessageContent latest = conversation.getLatestMessage();
		// The latest message's own user info is used for the title only when its sender is the
		// target. Example: in a private chat with u2 whose last message came from u2, u2's name is
		// used. If the last message was mine, its sender id differs from the target and the title
		// stays empty at this point.
		if (TextUtils.isEmpty(ui.title) && latest != null && latest.getUserInfo() != null
				&& targetId != null && targetId.equals(latest.getUserInfo().getUserId())) {
			ui.title = latest.getUserInfo().getName();
			if (latest.getUserInfo().getPortraitUri() != null) {
				ui.portrait = latest.getUserInfo().getPortraitUri().toString();
			}
		}
		if (TextUtils.isEmpty(ui.title)) {
			// Last resort: a chat with no known name shows its target id, e.g. u2.
			ui.title = targetId;
		}
		return ui;
	}

	public String getUIConversationTitle() {
		return title;
	}

	public String getIconUrl() {
		return portrait;
	}

	public Conversation.ConversationType getConversationType() {
		return conversation.getConversationType();
	}

	public String getConversationTargetId() {
		return conversation.getTargetId();
	}

	public MessageContent getMessageContent() {
		return conversation.getLatestMessage();
	}

	public boolean isTop() {
		return conversation.isTop();
	}

	public int getUnReadMessageCount() {
		return conversation.getUnreadMessageCount();
	}

	/** The latest message's time, received or sent, whichever is later. */
	public long getUIConversationTime() {
		// The larger timestamp wins: sent 0 and received 1500 gives 1500. This way outgoing and
		// incoming latest messages both sort by their real time.
		return Math.max(conversation.getSentTime(), conversation.getReceivedTime());
	}

	/** The latest message in words, e.g. the text of a text message or "[图片]"; null without one. */
	public CharSequence getConversationContent() {
		MessageContent content = conversation.getLatestMessage();
		if (content == null) {
			return null;
		}
		Context context = LemiApp.getInstance();
		if (content instanceof TextMessage) {
			return ((TextMessage) content).getContent();
		} else if (content instanceof ImageMessage) {
			return context.getString(R.string.picture_k);
		} else if (content instanceof VoiceMessage) {
			return context.getString(R.string.voice_k);
		} else if (content instanceof LocationMessage) {
			// Location summaries append the place name to the location label, and rich content
			// appends its text to the picture label.
			return context.getString(R.string.location_k) + ((LocationMessage) content).getPoi();
		} else if (content instanceof RichContentMessage) {
			return context.getString(R.string.picture_k) + ((RichContentMessage) content).getContent();
		} else if (content instanceof ContactNotificationMessage) {
			return context.getString(R.string.request_to_make_friend);
		} else if (content instanceof InformationNotificationMessage) {
			return ((InformationNotificationMessage) content).getMessage();
		}
		// Any content kind not listed above gets the generic message label.
		return context.getString(R.string.message_k);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof UIConversation)) return false;
		UIConversation other = (UIConversation) o;
		return getConversationType() == other.getConversationType()
				&& TextUtils.equals(getConversationTargetId(), other.getConversationTargetId());
	}

	@Override
	public int hashCode() {
		// Built from the same two values that equals compares. Type PRIVATE with target u2 hashes
		// the string "PRIVATE:u2", so equal wrappers always hash alike.
		return (getConversationType() + ":" + getConversationTargetId()).hashCode();
	}
}
