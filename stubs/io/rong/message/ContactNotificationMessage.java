// Stand-in for the chat SDK's contact notice (io.rong.message.ContactNotificationMessage): a friend request or
// answer from one user to another, with an operation, a text and an extra.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

public class ContactNotificationMessage extends MessageContent {
    private String operation;
    private String sourceUserId;
    private String targetUserId;
    private String message;
    private String extra;

    public static ContactNotificationMessage obtain(String operation, String sourceUserId, String targetUserId, String message) {
        ContactNotificationMessage m = new ContactNotificationMessage();
        m.operation = operation;
        m.sourceUserId = sourceUserId;
        m.targetUserId = targetUserId;
        m.message = message;
        return m;
    }

    public String getOperation() {
        return operation;
    }

    public String getSourceUserId() {
        return sourceUserId;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public String getMessage() {
        return message;
    }

    /**
     * This stays null on a message made by obtain, because this stub has no setExtra, unlike the
     * SDK class, which lets the sender set the extra.
     */
    public String getExtra() {
        return extra;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(operation);
        dest.writeString(sourceUserId);
        dest.writeString(targetUserId);
        dest.writeString(message);
        dest.writeString(extra);
    }

    public static final Creator<ContactNotificationMessage> CREATOR = new Creator<ContactNotificationMessage>() {
        @Override
        public ContactNotificationMessage createFromParcel(Parcel in) {
            ContactNotificationMessage m = new ContactNotificationMessage();
            m.readUserInfo(in);
            m.operation = in.readString();
            m.sourceUserId = in.readString();
            m.targetUserId = in.readString();
            m.message = in.readString();
            m.extra = in.readString();
            return m;
        }

        @Override
        public ContactNotificationMessage[] newArray(int size) {
            return new ContactNotificationMessage[size];
        }
    };
}
