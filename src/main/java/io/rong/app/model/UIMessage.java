/*
 * Wraps an SDK Message for the message list. Most getters pass straight through; the class adds
 * the sender lookup, the sort time and the voice file path. getUserInfo resolves the sender on its
 * first call and caches it in the instance, so later calls skip the query. The Parcelable form
 * carries only the message id, target, conversation type, sender id and content. Direction,
 * statuses, times and the cached sender are not written.
 */
package io.rong.app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norneren.mt.client.LemiApp;

import io.rong.app.IMInfoProvider;
import io.rong.app.database.UserInfos;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.VoiceMessage;

/**
 * A chat message as the message list shows it: the SDK message and its sender as the local friend list
 * knows him (falling back to the user info that came with the message). Two UIMessages are equal when
 * they hold the same message id.
 */
public class UIMessage implements Parcelable {
	private Message message;
	private UserInfos userInfo;

	public static UIMessage obtain(Message message) {
		UIMessage uiMessage = new UIMessage();
		uiMessage.message = message;
		return uiMessage;
	}

	public Message getMessage() {
		return message;
	}

	public MessageContent getContent() {
		return message.getContent();
	}

	public Conversation.ConversationType getConversationType() {
		return message.getConversationType();
	}

	public String getTargetId() {
		return message.getTargetId();
	}

	public int getMessageId() {
		return message.getMessageId();
	}

	public String getSenderUserId() {
		return message.getSenderUserId();
	}

	public Message.MessageDirection getMessageDirection() {
		return message.getMessageDirection();
	}

	public Message.SentStatus getSentStatus() {
		return message.getSentStatus();
	}

	public Message.ReceivedStatus getReceivedStatus() {
		return message.getReceivedStatus();
	}

	public long getSentTime() {
		return message.getSentTime();
	}

	public long getReceivedTime() {
		return message.getReceivedTime();
	}

	/** The time the list sorts by: sent time for my messages, received time for the others'. */
	public long getTime() {
		// An outgoing message with sent time 1000 and received time 0 sorts at 1000. An incoming
		// one with received time 1200 sorts at 1200, whatever its sent time.
		return message.getMessageDirection() == Message.MessageDirection.SEND ? message.getSentTime() : message.getReceivedTime();
	}

	/** The local path of a voice message's file, or null. */
	public String getFilePath() {
		if (message.getContent() instanceof VoiceMessage) {
			VoiceMessage voice = (VoiceMessage) message.getContent();
			// Only file: URIs give a path. A remote or missing URI returns null, as does any
			// message that is not a voice message.
			if (voice.getUri() != null && "file".equals(voice.getUri().getScheme())) {
				return voice.getUri().getPath();
			}
		}
		return null;
	}

	/** The sender, never null: the friend list's row, completed from the message's own user info. */
	public UserInfos getUserInfo() {
		if (userInfo == null) {
			String senderId = message.getSenderUserId();
			UserInfos found = IMInfoProvider.getInstance() == null ? null
					: IMInfoProvider.getInstance().queryUserInfos(senderId, LemiApp.getInstance().getMyUserid());
			// When the friend list has no row, an empty UserInfos is created, so the result is
			// never null.
			userInfo = found != null ? found : new UserInfos();
			// Blanks are filled without overwriting: first the sender id, then the name and
			// portrait from the user info sent with the message. The local friend list therefore
			// wins wherever it has a value.
			if (TextUtils.isEmpty(userInfo.getUserid())) {
				userInfo.setUserid(senderId);
			}
			UserInfo sent = message.getContent() == null ? null : message.getContent().getUserInfo();
			if (sent != null) {
				if (TextUtils.isEmpty(userInfo.getUsername())) userInfo.setUsername(sent.getName());
				if (TextUtils.isEmpty(userInfo.getPortrait()) && sent.getPortraitUri() != null) {
					userInfo.setPortrait(sent.getPortraitUri().toString());
				}
			}
		}
		return userInfo;
	}

	@Override
	public boolean equals(Object o) {
		// Compares message ids only, so a copy read back from a parcel equals the original.
		return o instanceof UIMessage && ((UIMessage) o).getMessageId() == getMessageId();
	}

	@Override
	public int hashCode() {
		return getMessageId();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(message.getMessageId());
		dest.writeString(message.getTargetId());
		// -1 stands for a null type. The reader maps negatives back to null and other values to
		// the enum by ordinal, so the enum order must be the same at both ends.
		dest.writeInt(message.getConversationType() == null ? -1 : message.getConversationType().ordinal());
		dest.writeString(message.getSenderUserId());
		dest.writeParcelable(message.getContent(), flags);
	}

	public static final Creator<UIMessage> CREATOR = new Creator<UIMessage>() {
		@Override
		public UIMessage createFromParcel(Parcel in) {
			Message m = new Message();
			m.setMessageId(in.readInt());
			m.setTargetId(in.readString());
			int type = in.readInt();
			m.setConversationType(type < 0 ? null : Conversation.ConversationType.values()[type]);
			m.setSenderUserId(in.readString());
			// Reads must follow the write order exactly: id, target, type, sender, content.
			m.setContent((MessageContent) in.readParcelable(MessageContent.class.getClassLoader()));
			return obtain(m);
		}

		@Override
		public UIMessage[] newArray(int size) {
			return new UIMessage[size];
		}
	};
}
