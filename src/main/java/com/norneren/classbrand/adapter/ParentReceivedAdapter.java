/*
 * Lists groups of sign records; each row shows the group name with its head count and a grid of
 * tiles for the group's entries. initView rebuilds the grid from scratch on every getView, laying
 * tiles four to a line, coloring each by its state and tagging it with its SignBean. Tile taps go
 * to this adapter's onClick, which passes the tagged bean to the registered Callback. bindData
 * swaps in a new group list and redraws.
 */
package com.norneren.classbrand.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norneren.client.util.Util;
import com.norneren.home.bean.SignBean;
import com.norneren.home.bean.SignGroupBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

public class ParentReceivedAdapter extends BaseAdapter implements View.OnClickListener {
    private String TAG = ParentReceivedAdapter.class.getSimpleName();

    private int signCount = 0; // 总的签到人数
    private int width = 0;
    private List<SignGroupBean> data = new ArrayList<>();
    private Context context;
    /**
     * Tiles per line, used by the line-break test in initView. Tile width is computed with its own
     * literal 4, so changing this alone changes the grouping but not the width.
     */
    private final int NUM_LINE = 4; // 一行包含4列

    public ParentReceivedAdapter(Context context, List<SignGroupBean> data) {
        super();
        this.context = context;
        this.data = data;
    }

    /**
     * Receives the SignBean of the tapped tile. It is set through setCallback, and with none set,
     * taps are dropped.
     */
    public interface Callback {
        void onClickItem(SignBean bean);
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public int getSignCount() {
        return signCount;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the cached holder for a recycled row. The header reads, for example, "Group（3人）" for
     * a group of 3 entries. getList must be non-null, because its size is read and the list is
     * passed on.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sign_list2, null);
            holder.tv_function = (TextView) convertView.findViewById(R.id.tv_function);
            holder.ll_quick_btn = (LinearLayout) convertView.findViewById(R.id.ll_quick_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SignGroupBean bean = data.get(position);
        holder.tv_function.setText(bean.getName() + "（" + bean.getList().size() + "人）");
        initView(holder.ll_quick_btn, bean.getList(), position);

        return convertView;
    }

    /**
     * Replaces the list reference held by the adapter and redraws; the given list is used as it
     * is.
     */
    public void bindData(List<SignGroupBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * 添加签到人员的列表
     *
     * @param ll_quick_btn
     */
    private void initView(LinearLayout ll_quick_btn, List<SignBean> list, int position) {
        // 每一条记录，是一个线性布局
        LinearLayout lineLinear = new LinearLayout(context);
        // 线性布局的间距
        int padding = Util.dip2px(context, 10);
        // 每一个按钮，占屏幕的1/4
        int width = Util.screenWidth / 4;

        // Tiles are collected in lineLinear, and each full line is added to ll_quick_btn with a
        // bottom margin of 10dp converted to px. Each tile is a quarter of Util.screenWidth; for
        // example, 1080 px gives 270 px.
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lineLp.bottomMargin = padding;

        // Old tiles are removed first, because a recycled row still holds the previous group's
        // views.
        ll_quick_btn.removeAllViews();

        // An empty group gets a centered gray placeholder text with 10dp margins instead of tiles.
        if (list.size() == 0) {
            // 无数据时显示提示信息
            TextView textView = new TextView(context);
            textView.setText("未查询到数据");
            textView.setTextColor(context.getResources().getColor(R.color.common_gray_title));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = padding;
            params.bottomMargin = padding;
            params.leftMargin = padding;
            params.rightMargin = padding;
            params.gravity = Gravity.CENTER;

            ll_quick_btn.addView(textView, params);
        } else {
            for (int i = 0; i < list.size(); i++) {
                SignBean bean = list.get(i);
                // 每一个按钮的布局参数
                LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);

                View itemView = LayoutInflater.from(context).inflate(R.layout.item_sign_list, null);
                RelativeLayout rl_parent = (RelativeLayout) itemView.findViewById(R.id.rl_parent);
                LinearLayout ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
                TextView tv_sign_txt = (TextView) itemView.findViewById(R.id.tv_sign_txt);
                TextView tv_sign_time = (TextView) itemView.findViewById(R.id.tv_sign_time);
                lineLinear.addView(itemView, itemLp);

                // The bean is stored as the tag so onClick can get it back, and the adapter itself
                // is the listener for every tile.
                rl_parent.setTag(bean);
                rl_parent.setOnClickListener(this);
                tv_sign_txt.setText(bean.getName());

                String time = Util.strToDate(0, bean.getOpertime(), "yyyy-MM-dd HH:mm", true);
                // The time line is hidden when formatting gives an empty string.
                if (!TextUtils.isEmpty(time)) {
                    tv_sign_time.setVisibility(View.VISIBLE);
                    tv_sign_time.setText(time);
                } else {
                    tv_sign_time.setVisibility(View.GONE);
                }

                // State "2" gets the blue background, the selected state and white text. Any other
                // state keeps the green background, stays unselected and uses the content text
                // color.
                int brId = R.drawable.selector_sign_list_green, color_text = context.getResources().getColor(R.color.white);
                boolean isSelect;
                if ("2".equals(bean.getState())) {
                    isSelect = true;
                    brId = R.drawable.selector_sign_list_blue;
                } else {
                    isSelect = false;
                    color_text = context.getResources().getColor(R.color.listview_content_text_color);
                }
                ll_item.setBackgroundResource(brId);
                ll_item.setSelected(isSelect);

                tv_sign_txt.setTextColor(color_text);
                tv_sign_time.setTextColor(color_text);
                // 一行NUM_LINE个
                if (i > 0 && (i + 1) % NUM_LINE == 0) {
                    // After every fourth tile (i = 3, 7, 11 …) the line is added and a fresh line
                    // and params start. For example, 6 entries give a full line at i = 3, and
                    // tiles 4 and 5 go into the line added after the loop.
                    ll_quick_btn.addView(lineLinear, lineLp);
                    lineLinear = new LinearLayout(context);
                    lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lineLp.bottomMargin = padding;
                }
            }
            // The last, possibly partial, line is added after the loop with default layout params.
            ll_quick_btn.addView(lineLinear);
        }
    }

    @Override
    public void onClick(View v) {
        // Views without a tag, or taps when no callback is set, are ignored. The cast relies on
        // initView tagging tiles with a SignBean.
        if (v.getTag() != null && callback != null) {
            SignBean bean = (SignBean) v.getTag();
            callback.onClickItem(bean);
        }
    }

    /**
     * Holds one row's header text and tile container, kept in the row's tag for reuse.
     */
    class ViewHolder {
        TextView tv_function;
        LinearLayout ll_quick_btn;
    }
}
