// Stand-in for the chat SDK's call-ended message (io.rong.calllib.message.CallSTerminateMessage): the media
// type of a call, why it ended and an extra (the call's length, e.g. "01:23").
package io.rong.calllib.message;

import android.os.Parcel;

import io.rong.calllib.RongCallCommon;
import io.rong.imlib.model.MessageContent;

public class CallSTerminateMessage extends MessageContent {
    /**
     * Without setters, a message not read from a parcel always reports an audio call, hung up,
     * with a null extra; the SDK's message carries the ended call's values.
     */
    private RongCallCommon.CallMediaType mediaType = RongCallCommon.CallMediaType.AUDIO;
    private RongCallCommon.CallDisconnectedReason reason = RongCallCommon.CallDisconnectedReason.HANGUP;
    private String extra;

    public RongCallCommon.CallMediaType getMediaType() {
        return mediaType;
    }

    public RongCallCommon.CallDisconnectedReason getReason() {
        return reason;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mediaType.ordinal());
        dest.writeInt(reason.ordinal());
        dest.writeString(extra);
    }

    public static final Creator<CallSTerminateMessage> CREATOR = new Creator<CallSTerminateMessage>() {
        @Override
        public CallSTerminateMessage createFromParcel(Parcel in) {
            CallSTerminateMessage m = new CallSTerminateMessage();
            m.readUserInfo(in);
            m.mediaType = RongCallCommon.CallMediaType.values()[in.readInt()];
            m.reason = RongCallCommon.CallDisconnectedReason.values()[in.readInt()];
            m.extra = in.readString();
            return m;
        }

        @Override
        public CallSTerminateMessage[] newArray(int size) {
            return new CallSTerminateMessage[size];
        }
    };
}
