/*
 * Shows groups of quick functions, one group per list row: each row has the group name, a divider
 * hidden on the first row, and the group's buttons laid out four per line. Group 0 is treated as
 * the user's own selection. Its buttons get a minus badge, and if it is empty a hint text is shown
 * instead. Buttons in other groups get a complete badge when their type already appears in group
 * 0, or an add badge when it does not. A button click hands the button's QuickFunctionBean to the
 * registered Callback.
 */
package com.norneren.mibase.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.home.bean.QuickFunctionBean;
import com.norneren.home.bean.QuickModelBean;
import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 自定义快捷方式 adapter
 */

public class SelectFunctionAdapter extends BaseAdapter implements View.OnClickListener{
    private String TAG = SelectFunctionAdapter.class.getSimpleName();

    private Context context;
    /**
     * Each row reads data.get(0) as the user's current selection, so every row's badges depend on
     * the first group.
     */
    private List<QuickModelBean> data = new ArrayList<>();
    private String cid = "";
    private Callback callback;

    /**
     * The cid is read once from the application instance here and is not refreshed when bindData
     * replaces the list.
     */
    public SelectFunctionAdapter(Context context, List<QuickModelBean> data) {
        this.context = context;
        this.data = data;
        this.cid = LemiApp.getInstance().getCid();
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
     * The view and holder are reused through the view tag, but the button area is rebuilt on every
     * call because group sizes differ between rows.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_more_function, null);
            viewHolder.tv_function = (TextView) convertView.findViewById(R.id.tv_function);
            viewHolder.ll_quick_btn = (LinearLayout) convertView.findViewById(R.id.ll_quick_btn);
            viewHolder.v_gray_divid = convertView.findViewById(R.id.v_gray_divid);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        QuickModelBean bean = data.get(position);
        List<QuickFunctionBean> quickFunctionBeans = bean.getQuickFunctionBeans();
        viewHolder.tv_function.setText(bean.getName());
        if(position==0){
            viewHolder.v_gray_divid.setVisibility(View.GONE);
        }else {
            viewHolder.v_gray_divid.setVisibility(View.VISIBLE);
        }
        initQuickView(viewHolder.ll_quick_btn, quickFunctionBeans, position);
        return convertView;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onClickItemView(QuickFunctionBean quickFunctionBean);
    }

    /**
     * Keeps the passed list itself rather than a copy, then notifies so every visible row is
     * rebuilt against the new group 0.
     */
    public void bindData(List<QuickModelBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Builds the buttons of one group into ll_quick_btn as horizontal lines of up to four items;
     * position decides which badge each button gets.
     */
    private void initQuickView(LinearLayout ll_quick_btn, List<QuickFunctionBean> quickButtonBeans, int position) {
        List<QuickFunctionBean> myQuickButtonBeans = data.get(0).getQuickFunctionBeans();
        LinearLayout lineLinear = new LinearLayout(context);
        int padding = Util.dip2px(context, 10);
        // A quarter of the screen width per item, so four items fill one line.
        int width = Util.screenWidth / 4;
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lineLp.bottomMargin = padding;
        // A recycled row still holds the previous group's buttons, so they are cleared before
        // adding new ones.
        ll_quick_btn.removeAllViews();
        // The hint appears only for the first group; an empty later group falls to the else branch
        // and gets one empty line.
        if (quickButtonBeans.size() == 0 && position==0) {
            TextView textView = new TextView(context);
            textView.setText("您还未添加任何应用，点击右上角的管理按钮后，再点下面的图标进行添加。");
            textView.setTextColor(context.getResources().getColor(R.color.common_gray_title));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = padding;
            params.bottomMargin = padding;
            params.leftMargin = padding;
            params.rightMargin = padding;
            params.gravity = Gravity.CENTER;
            ll_quick_btn.addView(textView, params);
        } else {
            for (int i = 0; i < quickButtonBeans.size(); i++) {
                QuickFunctionBean bean = quickButtonBeans.get(i);
                // Skipped entries still advance i, so a line can end up with fewer than four
                // buttons.
                if (bean == null) {
                    LogUtil.d(TAG, "quickButtonBean == null");
                    continue;
                }
                if (bean.getType() == null) {
                    LogUtil.d(TAG, "quickButtonBean getType() == null");
                    continue;
                }
                LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_quick_model, null);
                RelativeLayout linear_quick_button = (RelativeLayout) itemView.findViewById(R.id.rl_quick_item);
                TextView textView = (TextView) itemView.findViewById(R.id.tv_quick_txt);
                ImageView iv_quick_img = (ImageView) itemView.findViewById(R.id.iv_quick_img);
                ImageView iv_quick_manage = (ImageView) itemView.findViewById(R.id.iv_quick_manage);
                ImageView iv_message = (ImageView) itemView.findViewById(R.id.iv_message);
                linear_quick_button.setGravity(Gravity.CENTER);
                textView.setText(bean.getName());
                iv_quick_manage.setVisibility(View.VISIBLE);
                iv_message.setVisibility(View.GONE);
                // In group 0 every button is a removal target; elsewhere the badge shows whether
                // group 0 already has the same type.
                if (position == 0) {
                    iv_quick_manage.setImageResource(R.drawable.iv_select_quick_manage_minus);
                }else {
                    if (isContains(myQuickButtonBeans, bean.getType())) {
                        iv_quick_manage.setImageResource(R.drawable.iv_select_quick_manage_complete);
                    } else {
                        iv_quick_manage.setImageResource(R.drawable.iv_select_quick_manage_add);
                    }
                }
                // A resId of zero or less leaves whatever image the item layout sets.
                if (bean.getResId() > 0) {
                    iv_quick_img.setImageResource(bean.getResId());
                }

                lineLinear.addView(itemView, itemLp);
                // The bean is stored on the clickable container so onClick can read it back.
                linear_quick_button.setTag(bean);
                linear_quick_button.setOnClickListener(this);
                // start a new row after every four items
                if(i > 0 && (i+1)%4 == 0){
                    // With eight items a line is closed at i = 3 and again at i = 7; lineLp is
                    // recreated because each added line keeps its own params object.
                    ll_quick_btn.addView(lineLinear,lineLp);
                    lineLinear = new LinearLayout(context);
                    lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lineLp.bottomMargin = padding;
                }
            }

            // When the size is a multiple of four the current line was just replaced and is empty,
            // and it is added with default params; otherwise it holds the leftover items, e.g. 6
            // items leave 2 here, added with the bottom margin.
            if(quickButtonBeans.size()%4 == 0){
                ll_quick_btn.addView(lineLinear);
            } else {
                ll_quick_btn.addView(lineLinear,lineLp);
            }
        }
    }


    /**
     * Returns false for a null or empty list, and otherwise matches on the type string; type is
     * non-null because initQuickView skips beans whose type is null.
     */
    private boolean isContains(List<QuickFunctionBean> myQuickButtonBeans, String type) {
        boolean b = false;
        if (myQuickButtonBeans != null && myQuickButtonBeans.size() != 0) {
            for (QuickFunctionBean bean : myQuickButtonBeans) {
                if (type.equals(bean.getType())) {
                    b = true;
                    break;
                }
            }
        }
        return b;
    }

    /**
     * Returns the live list, so changes made by the caller reach the adapter without a notify.
     */
    public List<QuickModelBean> getData() {
        return data;
    }

    /**
     * Only the button containers carry a tag and this listener, and a click does nothing until
     * setCallback has been called.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() != null && callback != null) {
            QuickFunctionBean bean = (QuickFunctionBean) v.getTag();
            callback.onClickItemView(bean);
        }
    }

    /**
     * Caches the row's lookups in the row view's tag so getView does not search the layout again.
     */
    private class ViewHolder {
        public TextView tv_function;
        public LinearLayout ll_quick_btn;
        public View v_gray_divid;
    }

}
