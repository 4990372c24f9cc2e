// Stand-in for the chat SDK's picture-and-text message (io.rong.message.RichContentMessage). The code only
// reads such messages (getContent); nothing here sends one.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

/**
 * Keeps only the text, while the SDK's class also carries a title, an image address and a link.
 */
public class RichContentMessage extends MessageContent {
    private String content;

    public String getContent() {
        return content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(content);
    }

    public static final Creator<RichContentMessage> CREATOR = new Creator<RichContentMessage>() {
        @Override
        public RichContentMessage createFromParcel(Parcel in) {
            RichContentMessage message = new RichContentMessage();
            message.readUserInfo(in);
            message.content = in.readString();
            return message;
        }

        @Override
        public RichContentMessage[] newArray(int size) {
            return new RichContentMessage[size];
        }
    };
}
