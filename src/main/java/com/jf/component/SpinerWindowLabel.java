/*
 * A popup window that drops down below an anchor view and lists each PrizeBean's name in a
 * ListView, drawing one chosen row in a highlight color. showWithPos stores the row to highlight
 * in the inner adapter before the window is shown. A tap on a row reports that row through both
 * SpinerItemClickListener callbacks, together with the value given to setType, and then closes the
 * popup.
 */
package com.jf.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.home.bean.PrizeBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 下拉选择弹窗，列表展示PrizeBean的名称，选中项高亮显示
 */
public class SpinerWindowLabel extends PopupWindow implements AdapterView.OnItemClickListener {
    // 列表适配器
    private LabelAdapter adapter;
    // 上下文
    private Context mContext;
    // listView
    private ListView mListView;
    // 数据源
    private List<PrizeBean> mDatas;
    // 选择项点击监听器
    private SpinerItemClickListener onItemClickListener;
    /**
     * Never read by the popup itself, it is handed back unchanged as the last argument of
     * onItemClickListener and is 0 until setType is called.
     */
    private int type;

    /**
     * 构造初始化
     * 
     * @param context
     */
    public SpinerWindowLabel(Context context, List<PrizeBean> data) {
        super(context);
        // 传递数据
        this.mContext = context;
        // The list is kept as given and passed on to the adapter; onItemClick later reads mDatas
        // by row position, so rows and list entries must stay in the same order.
        this.mDatas = data;
        // 加载xml
        initViews();
    }

    /**
     * Builds the whole window once in the constructor, so the list and its adapter exist before
     * any showWithPos call.
     */
    private void initViews() {
        // 加载布局view
        View view = LayoutInflater.from(mContext).inflate(R.layout.spiner_window_layout, null);
        // 设置内容view
        setContentView(view);
        // listView 展示适配器
        mListView = (ListView) view.findViewById(R.id.lv_spiner);
        // 设置弹窗属性
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 获取焦点
        setFocusable(true);
        // 弹窗点击消失
        ColorDrawable dw = new ColorDrawable(android.graphics.Color.TRANSPARENT);
        setBackgroundDrawable(dw);
        // 初始化展示数据
        initData();
    }

    private void initData() {
        adapter = new LabelAdapter(mContext, mDatas, R.layout.item_apply_type);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
    }

    /**
     * 设置弹窗位置
     * 
     * @param view
     *            [相对view] 在其下方显示
     */
    public void showWithPos(View view, int position) {
        // Only non-negative positions change the highlight; passing -1 keeps whatever row an
        // earlier call selected.
        if(position>-1){
            adapter.setSelectedPosition(position);
            // The rows have to be redrawn, because convert picks each row's text color only while
            // it binds that row.
            adapter.notifyDataSetInvalidated();
        }
        // Anchored under the view with no horizontal offset and a 2 pixel vertical gap.
        this.showAsDropDown(view, 0, 2);
    }

    /**
     * showAsDropDown with a gravity argument needs API level 19, so the lint warning is silenced
     * here.
     */
    @SuppressLint("NewApi")
    public void showWithPos(View view, int position, int xOff, int yOff, int gravity) {
        // This overload tests != -1 rather than > -1, so a value such as -2 is stored as well and
        // then matches no row.
        if(position!=-1){
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetInvalidated();
        }
        this.showAsDropDown(view,xOff,yOff,gravity);
    }

    /**
     * 设置弹窗类型
     * 
     * @param type
     *            点击回调时原样传回
     */
    public void setType(int type) {
        this.type = type;
    }

    // 弹窗子项之点击事件
    public void setOnItemClickListener(SpinerItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * If no listener is set, nothing is reported and the popup stays open after the tap.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 点击后通过接口回调所选项
        if (onItemClickListener != null) {
            // Name and id come first, then the bean itself through the second callback; only after
            // both does the window close.
            onItemClickListener.onItemClickListener(mDatas.get(position).getName(),mDatas.get(position).getId(), position, type);
            onItemClickListener.onItemBeanListener(mDatas.get(position),position);
            // 窗口消失
            this.dismiss();
        }
    }

    /**
     * Binds each PrizeBean to an item_apply_type row, showing only its name.
     */
    class LabelAdapter extends CommonAdapter<PrizeBean> {
        /**
         * Starts at -1 so that no row is highlighted until showWithPos gives a position.
         */
        private int selectedPosition = -1;// 选中的位置

        public LabelAdapter(Context context, List<PrizeBean> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        /**
         * Left empty, since rows are drawn by the overload that also gets the position.
         */
        @Override
        public void convert(ViewHolder helper, PrizeBean item) {

        }

        @Override
        public void convert(ViewHolder helper, final PrizeBean item, int position) {
            helper.setText(R.id.tv_time_type, item.getName());
            // For example, after showWithPos(anchor, 2) row 2 gets the highlight color and every
            // other row gets the default color.
            if (selectedPosition == position) {
                ((TextView)helper.getView(R.id.tv_time_type)).setTextColor(Color.parseColor("#ff5454"));
            } else {
                ((TextView)helper.getView(R.id.tv_time_type)).setTextColor(Color.parseColor("#646464"));
            }
        }

        /**
         * Left empty; taps are handled by the window's own onItemClick.
         */
        @Override
        public void onItemClick(int viewType, PrizeBean data, int position) {

        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }
    }

    // 接口 所有回调汇总到这个接口里面
    public interface SpinerItemClickListener {
        /**
         * 回调所选项的名称和id
         * 
         * @param text
         * @param position
         * @param type
         *            弹窗类型
         */
        void onItemClickListener(String text, String id, int position, int type);
        /**
         * Called right after onItemClickListener for the same tap, with the whole bean instead of
         * its name and id.
         */
        void onItemBeanListener(PrizeBean bean, int position);

    }

}
