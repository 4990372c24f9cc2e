/*
 * Shows HonourLabelBean items in a drop-down list below an anchor view and reports the tapped
 * item. The adapter is built once from the list given to the constructor. showWithPos can mark a
 * preselected row before showing, and onItemClick passes the item, its position and the stored
 * type to the listener, then closes the window.
 */
package com.jf.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norneren.home.bean.HonourLabelBean;
import com.norneren.school.adapter.HonourLabelAdapter;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class SpinerWindow extends PopupWindow implements
        OnItemClickListener {
    private Context mContext;
    private List<HonourLabelBean> mDatas;
    private ListView mListView;
    private HonourLabelAdapter adapter;
    private SpinerItemClickListener onItemClickListener;
    /**
     * Passed unchanged to onItemClickListener; it stays 0 unless setType is called.
     */
    private int type;

    public SpinerWindow(Context mContext, List<HonourLabelBean> mDatas)
    {
        super(mContext);
        this.mContext = mContext;
        this.mDatas = mDatas;
        initViews();
    }

    private void initViews()
    {

        View view = LayoutInflater.from(mContext).inflate(
                R.layout.spiner_window_layout, null);
        setContentView(view);

        mListView = (ListView) view.findViewById(R.id.lv_spiner);

        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        // Focusable, so the window takes input while open. The background is a ColorDrawable of
        // 0x00, which is fully transparent.
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00);
        setBackgroundDrawable(dw);

        initData();

    }

    private void initData()
    {
        adapter = new HonourLabelAdapter(mContext,mDatas, R.layout.item_apply_type);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

    }

    public void showWithPos(View view,int pos){
        // A pos of -1 leaves the adapter's selection as it was. This overload shows the window 2
        // px below the anchor with no x offset.
        if (pos != -1){
            adapter.setSelectedPosition(pos);
            adapter.notifyDataSetInvalidated();
        }
        this.showAsDropDown(view, 0, 2);
    }

    /**
     * @param view popupwindow的根部局位置，adapter的position
     * @param x  x轴偏移量
     * @param y  y轴偏移量
     */
    public void showWithPos(View view,int pos,int x,int y){
        // Unlike the two-argument overload, this one refreshes with notifyDataSetChanged and uses
        // offsets given by the caller.
        if (pos != -1){
            adapter.setSelectedPosition(pos);
            adapter.notifyDataSetChanged();
        }
        this.showAsDropDown(view, x, y);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOnItemClickListener(SpinerItemClickListener listener)
    {
        this.onItemClickListener = listener;
    }

    // 内部接口
    public interface SpinerItemClickListener
    {
        void onItemClickListener(String label,String labelId,int pos,int type);
        void onItemBeanListener(HonourLabelBean bean,int pos);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        // Both callbacks and the dismiss call require a listener, so without one a tap leaves the
        // window open.
        if (onItemClickListener != null)
        {
            // The tapped item's label and redflagid, its row position and the stored type go to
            // the first callback. The whole bean then goes to the second.
            onItemClickListener.onItemClickListener(mDatas.get(position).getLabel(),mDatas.get(position).getRedflagid(),position,type);
            onItemClickListener.onItemBeanListener(mDatas.get(position), position);
            dismiss();
        }
    }

}
