// Stand-in for the chat SDK's call constants (io.rong.calllib.RongCallCommon): a call's media type and the
// reason it ended, as a CallSTerminateMessage reports them.
package io.rong.calllib;

public class RongCallCommon {

    public enum CallMediaType {
        AUDIO, VIDEO
    }

    public enum CallDisconnectedReason {
        /**
         * The SDK's enum has more reasons than these six.
         */
        CANCEL, REJECT, HANGUP, BUSY_LINE, NO_RESPONSE, NETWORK_ERROR
    }
}
