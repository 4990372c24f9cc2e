// Stand-in for the chat SDK's notice message (io.rong.message.InformationNotificationMessage). The code only
// reads such messages (getMessage); nothing here sends one.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

/**
 * The text is set only when read from a Parcel, while the SDK's class can also build one with
 * obtain(String).
 */
public class InformationNotificationMessage extends MessageContent {
    private String message;

    public String getMessage() {
        return message;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(message);
    }

    public static final Creator<InformationNotificationMessage> CREATOR = new Creator<InformationNotificationMessage>() {
        @Override
        public InformationNotificationMessage createFromParcel(Parcel in) {
            InformationNotificationMessage m = new InformationNotificationMessage();
            m.readUserInfo(in);
            m.message = in.readString();
            return m;
        }

        @Override
        public InformationNotificationMessage[] newArray(int size) {
            return new InformationNotificationMessage[size];
        }
    };
}
