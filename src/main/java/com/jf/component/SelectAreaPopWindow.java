/*
 * A PopupWindow subclass holding only a log tag and a context field.
 */
package com.jf.component;

import android.content.Context;
import android.widget.PopupWindow;

public class SelectAreaPopWindow extends PopupWindow{

    private final String TAG = SelectAreaPopWindow.class.getSimpleName();
    private Context context;
}
