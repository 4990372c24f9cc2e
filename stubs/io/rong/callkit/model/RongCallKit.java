// Stand-in for the chat SDK's call entry (io.rong.callkit.model.RongCallKit): starting a one-to-one audio or
// video call opens SingleCallActivity for the callee. Live calls need the device and the vendor's service.
package io.rong.callkit.model;

import android.content.Context;
import android.content.Intent;

import io.rong.callkit.activity.SingleCallActivity;

public class RongCallKit {

    public enum CallMediaType {
        CALL_MEDIA_TYPE_AUDIO, CALL_MEDIA_TYPE_VIDEO
    }

    public static void startSingleCall(Context context, String targetId, CallMediaType mediaType, boolean outgoing) {
        Intent intent = new Intent(context, SingleCallActivity.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("mediaType", mediaType.name());
        intent.putExtra("outgoing", outgoing);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
