// Stand-in for the chat SDK's callback holder (io.rong.imlib.IRongCallback): the send callback that
// RongIMClient.sendMessage and sendLocationMessage report to.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCallback {

    interface ISendMessageCallback {
        /** The message is stored and has its id. */
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
