/*
 * Shows sign-in records grouped under headings, each group rendered as one list row. getView binds
 * the group name with its member count, and initView rebuilds the row's container from scratch:
 * members are inflated as tiles a quarter of the screen wide and packed four to a horizontal line,
 * or a placeholder text is shown when the group is empty. Each tile's outer layout carries its
 * SignBean as a tag and routes clicks to this adapter, which hands the bean to the Callback if one
 * has been set. bindData swaps in a new group list and redraws.
 */
package com.norneren.home.adapter;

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

/**
 * 签到列表适配器
 *
 */
public class SignListAdapter2 extends BaseAdapter implements View.OnClickListener {

    private String TAG = QuickModelAdapter.class.getSimpleName();

    /**
     * Receives tile clicks; until setCallback is called it is null and clicks are ignored.
     */
    private Callback callback;

    private Context context;
    private int signCount = 0;
    private int width = 0;
    /**
     * Replaced by the constructor and bindData with the list they receive, not a copy.
     */
    private List<SignGroupBean> data = new ArrayList<>();
    private final int NUM_LINE = 4;

    public SignListAdapter2(Context context, List<SignGroupBean> data) {
        this.context = context;
        this.data = data;
    }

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
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        // Holder pattern: the inflated row keeps its two views in its tag so recycled rows skip
        // findViewById.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_sign_list2, null);
            holder.tv_function = (TextView) view.findViewById(R.id.tv_function);
            holder.ll_quick_btn = (LinearLayout) view.findViewById(R.id.ll_quick_btn);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        SignGroupBean bean = data.get(i);
        // e.g. a group named 已签到 with 5 members shows 已签到（5人）.
        holder.tv_function.setText(bean.getName() + "（" + bean.getList().size() + "人）");
        // The tiles are rebuilt on every bind because the container of a recycled row still holds
        // the previous group's tiles.
        initView(holder.ll_quick_btn, bean.getList(),i);

        return view;
    }

    /**
     * 绑定rows数据
     */
    public void bindData(List<SignGroupBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    private void initView(LinearLayout ll_quick_btn, List<SignBean> list, final int position) {

        LinearLayout lineLinear = new LinearLayout(context);

        final int padding = Util.dip2px(context, 10f);
        // A quarter of the screen per tile, matching the line break after every fourth member
        // below.
        int width = Util.screenWidth / 4;

        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lineLp.bottomMargin = padding;

        // Clears tiles left from the group this recycled row showed before.
        ll_quick_btn.removeAllViews();
        if (list.size() == 0) {
            final TextView textView = new TextView(context);
            textView.setText("未查询到数据");
            textView.setTextColor(context.getResources().getColor(R.color.common_gray_title));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = padding;
            params.bottomMargin = padding;
            params.leftMargin = padding;
            params.rightMargin = padding;
            params.gravity = Gravity.CENTER;
            ll_quick_btn.addView(textView, params);
        } else {
            for (int i = 0; i < list.size(); i++) {
                SignBean bean = list.get(i);

                final LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_sign_list, null);

                RelativeLayout rl_parent = (RelativeLayout) itemView.findViewById(R.id.rl_parent);
                LinearLayout ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
                TextView tv_sign_txt = (TextView) itemView.findViewById(R.id.tv_sign_txt);
                TextView tv_sign_time = (TextView) itemView.findViewById(R.id.tv_sign_time);

                lineLinear.addView(itemView, itemLp);

                // The bean on the tag is what onClick passes to the callback.
                rl_parent.setTag(bean);
                rl_parent.setOnClickListener(this);

                tv_sign_txt.setText(bean.getName());

                String time = Util.strToDate(0, bean.getOpertime(),
                        "yyyy-MM-dd HH:mm", true);
                if(!TextUtils.isEmpty(time))
                {
                    tv_sign_time.setVisibility(View.VISIBLE);
                    tv_sign_time.setText(time);
                }
                else
                {
                    tv_sign_time.setVisibility(View.GONE);
                }

                int brId = R.drawable.selector_sign_list_green; // 默认背景
                int color_text = context.getResources().getColor(R.color.white); // 默认文字颜色
                boolean isSelect = false;

                // Checks run in order so type wins over flag: type 2 is blue, type 3 yellow,
                // otherwise flag 1 is red and anything else green; e.g. type 2 with flag 1 is
                // still blue.
                if ("1".equals(bean.getState())) {
                    isSelect = true;
                    // 请假蓝色
                    if ("2".equals(bean.getType())) {
                        brId = R.drawable.selector_sign_list_blue;
                    }
                    // 出差黄色
                    else if ("3".equals(bean.getType())) {
                        brId = R.drawable.selector_sign_list_yellow;
                    }
                    // 打卡红色
                    else if ("1".equals(bean.getFlag())) {
                        brId = R.drawable.selector_sign_list_red_light;
                    }
                    // 打卡其它绿色
                    else {
                        brId = R.drawable.selector_sign_list_green;
                    }

                } else {
                    // Unsigned members are not selected, keep the green background, and use the
                    // content text color instead of white.
                    color_text = context.getResources().getColor(R.color.listview_content_text_color);
                }

                ll_item.setBackgroundResource(brId);
                ll_item.setSelected(isSelect);
                tv_sign_txt.setTextColor(color_text);
                tv_sign_time.setTextColor(color_text);

                // Closes a line after items 3, 7, 11 and so on, i.e. every fourth member; the new
                // line gets fresh layout params with the same bottom margin.
                if (i > 0 && (i + 1) % 4 == 0) {
                    ll_quick_btn.addView(lineLinear, lineLp );
                    lineLinear = new LinearLayout(context);
                    lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lineLp.bottomMargin = padding;
                }
            }
            // Adds the last line, holding whatever members remain after the final full line; e.g.
            // 6 members give one line of 4 then this line of 2.
            ll_quick_btn.addView(lineLinear);
        }
    }

    @Override
    public void onClick(View view) {
        // Only tiles carry a tag and register this listener, so the cast to SignBean holds for
        // views set up in initView.
        if(view.getTag() != null && callback != null){
            SignBean bean = (SignBean)view.getTag();
            callback.onClickItem(bean);
        }
    }

    class ViewHolder {
        TextView tv_function;
        LinearLayout ll_quick_btn;
    }

    /**
     * Implemented by the host screen to react when a member tile is tapped.
     */
    public interface Callback {
        public void onClickItem(SignBean signBean);
    }
}
