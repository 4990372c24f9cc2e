/*
 * Shows a half-screen popup that lists class names and reports which row was picked. The
 * constructor builds the content view through initViews, which fills a ListView from the inner
 * adapter. The click handler and the adapter share selectedPosition, so the row whose index
 * matches it is drawn as selected. A tap on any row, or on the popup's background, closes the
 * popup, but the listener is called only when the tapped row differs from the previous choice.
 */
package com.norneren.school.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class ExpressionSetClassPop extends PopupWindow {
    /**
     * Defaults to the host context when that context implements the interface;
     * setOnItemClickListener replaces it, and while it is null picks are not reported.
     */
    private OnItemClickListener mListener;
    /**
     * Starts at 0, so the first row is highlighted and picking it first reports nothing.
     */
    private int selectedPosition = 0;

    public ExpressionSetClassPop(Context context, List<Classes> classesList) {
        mListener = context instanceof OnItemClickListener ? (OnItemClickListener) context : null;
        View mView = initViews(context, classesList);
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Half of Util.screenHight tall and as wide as its parent.
        setHeight(Util.screenHight / 2);
        setBackgroundDrawable(new ColorDrawable(0xffffff));
        setFocusable(true);
        setOutsideTouchable(false);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mListener = onItemClickListener;
    }

    private View initViews(Context context, List<Classes> classesList) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_classes, null);
        ListView lv_classes = (ListView) view.findViewById(R.id.listView);
        ClassesAdapter adapter = new ClassesAdapter(context, classesList, R.layout.item_pop_classes);
        lv_classes.setAdapter(adapter);
        lv_classes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the current row only closes the popup. For example, picks of 0 then 0
                // notify nothing, while 0 then 2 notify with 2.
                if(selectedPosition != position) {
                    selectedPosition = position;
                    if (mListener != null) {
                        mListener.onItemClick(position);
                    }
                }

                dismiss();
            }
        });

        // Taps on the layout outside the list close the popup, because outside touches are
        // switched off.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    @SuppressWarnings("deprecation")
    private class ClassesAdapter extends CommonAdapter<Classes> {

        public ClassesAdapter(Context context, List<Classes> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, Classes item) {

        }

        @Override
        protected void convert(ViewHolder helper, Classes item, int position) {
            // Only this three-argument convert fills rows; the two-argument overrides are empty.
            TextView tv_classname = helper.getView(R.id.tv_classname);
            tv_classname.setText(item.getClassname());
            tv_classname.setSelected(position == selectedPosition);
        }

        @Override
        public void onItemClick(int rId, Classes data, int position) {

        }
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

}
