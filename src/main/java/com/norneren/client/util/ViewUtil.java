/*
 * Makes a view's click scroll a ListView back to its first row; a null view gets no listener.
 */
package com.norneren.client.util;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ViewUtil {


    public static void setGo2TopEvent(final ListView listView,View view){
        if (null != view)
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listView) {
                        ListAdapter adapter = listView.getAdapter();
                        // Lists with zero or one item are left alone; setSelection(0) runs only
                        // when there are at least two rows.
                        if (null != adapter && adapter.getCount() > 1)
                            listView.setSelection(0);
                    }
                }
            });
    }
}
