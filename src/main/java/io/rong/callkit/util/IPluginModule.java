/*
 * Plugin contract: supply an icon drawable and a title from a Context.
 */
package io.rong.callkit.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface IPluginModule {
    public Drawable obtainDrawable(Context context);

    public String obtainTitle(Context context);
}
