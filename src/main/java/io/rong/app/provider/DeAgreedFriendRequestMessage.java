/*
 * Carries a declined-request text on top of the SDK's message content type. The parcel holds the
 * base class's part first, read back with readUserInfo, and then the text.
 */
package io.rong.app.provider;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

/**
 * The app's own chat message telling that a friend request was declined, with a text.
 */
public class DeAgreedFriendRequestMessage extends MessageContent {
	private String message;

	public String getMessage() {
		return message;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(message);
	}

	public static final Creator<DeAgreedFriendRequestMessage> CREATOR = new Creator<DeAgreedFriendRequestMessage>() {
		@Override
		public DeAgreedFriendRequestMessage createFromParcel(Parcel in) {
			DeAgreedFriendRequestMessage m = new DeAgreedFriendRequestMessage();
			m.readUserInfo(in);
			// Read after the user info because writeToParcel writes the base part first.
			m.message = in.readString();
			return m;
		}

		@Override
		public DeAgreedFriendRequestMessage[] newArray(int size) {
			return new DeAgreedFriendRequestMessage[size];
		}
	};
}
