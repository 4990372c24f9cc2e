/*
 * Wraps View.postOnAnimation, available from API 16, so a Runnable runs on the next animation
 * frame.
 */
package cc.leme.jf.photo.zoom;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(value = 16)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }

}
