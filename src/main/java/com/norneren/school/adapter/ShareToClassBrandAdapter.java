/*
 * Shows one row per group of shareable classes: a status line, an optional action button and the
 * group's classes as tag views laid out three to a line. Tapping a tag flips the selection flag on
 * every class with that id in all groups, and notifyDataSetChanged then rebuilds each row's tags
 * from those flags. Tapping a view whose text equals the cancel_loop or sure_loop string calls
 * mCallBack.refresh with 0 or 1. The getters read the same selection flags to give the host all
 * selected classes, or only the selected ones split by whether their status is "1".
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.school.bean.ShareToClassArrayBean;
import com.norneren.school.bean.ShareToClassBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

public class ShareToClassBrandAdapter extends CommonAdapter<ShareToClassArrayBean> {
    /**
     * Tags per line, used both to size each tag and to decide when a line is full.
     */
    private int numInOneLine = 3;
    private int padding = 0;

    public ShareToClassBrandAdapter(Context context, List<ShareToClassArrayBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        // 5dp padding used only for the action button; initItemView declares its own 10dp local
        // padding that hides this field.
        padding = com.norneren.client.util.Util.dip2px(context, 5);
    }

    @Override
    public void onItemClick(int rId, ShareToClassArrayBean data, int position) {

    }

    @Override
    public void convert(ViewHolder helper, ShareToClassArrayBean item) {
        helper.setText(R.id.tv_function, item.getStatus());
        TextView tv_operate = (TextView) helper.getView(R.id.tv_operate);
        // An empty or null operate text hides the button, so groups without an action take no
        // space for it.
        if (TextUtils.isEmpty(item.getOperate())){
            tv_operate.setVisibility(View.GONE);
        } else {
            tv_operate.setVisibility(View.VISIBLE);
            tv_operate.setText(TextUtils.isEmpty(item.getOperate()) ? "" : item.getOperate());
            tv_operate.setBackgroundResource(R.drawable.selector_green_corners_button2);
            tv_operate.setPadding(padding, padding, padding, padding);
            tv_operate.setTextColor(0xffffffff);
            tv_operate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv_operate.setVisibility(View.VISIBLE);
        }

        helper.setViewClickable(R.id.tv_operate);
        LinearLayout ll_quick_btn = (LinearLayout) helper.getView(R.id.ll_quick_btn);
        initItemView(ll_quick_btn, item.getShareToClassBeanList());
    }

    /**
     * Rebuilds the tag grid inside ll_quick_btn from beans, adding one horizontal LinearLayout per
     * line of numInOneLine tags.
     */
    private void initItemView(LinearLayout ll_quick_btn, List<ShareToClassBean> beans) {
        LinearLayout lineLinear = new LinearLayout(mContext);
        int padding = Util.dip2px(mContext, 10);
        // Six paddings are the left and right margins of three tags; if dip2px gives 30px on a
        // 1080px screen, each tag is (1080 - 180) / 3 = 300px wide.
        int width = (Util.screenWidth - padding * 6)/numInOneLine;
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lineLp.bottomMargin = padding;
        // The row view may be recycled, so old lines are removed before new ones are added.
        ll_quick_btn.removeAllViews();
        // An empty group shows a single gray centered message instead of tags and returns early.
        if (beans.size() == 0){
            TextView textView = new TextView(mContext);
            textView.setText("没有班级");
            textView.setTextColor(mContext.getResources().getColor(R.color.common_gray_title));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = padding;
            params.bottomMargin = padding;
            params.leftMargin = padding;
            params.rightMargin = padding;
            params.gravity = Gravity.CENTER;
            ll_quick_btn.addView(textView, params);
            return;
        }

        for (int i = 0; i < beans.size(); i++) {
            ShareToClassBean bean = beans.get(i);
            // Null entries are skipped, but i still advances, so they still count toward where
            // lines break.
            if (bean == null) {
                continue;
            }
            LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemLp.leftMargin = padding;
            itemLp.rightMargin = padding;
            itemLp.gravity = Gravity.CENTER_VERTICAL;

            TextView itemView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_sick_tag, null);
            if (bean.isSelect()){
                itemView.setTextColor(Color.parseColor("#ffffff"));
                itemView.setBackgroundResource(R.drawable.checked_sick_bg);
            } else {
                itemView.setTextColor(Color.parseColor("#666666"));
                itemView.setBackgroundResource(R.drawable.normal_sick_bg);
            }
            itemView.setText(bean.getName());
            lineLinear.addView(itemView, itemLp);
            itemView.setTag(bean);
            // The adapter handles the click, and the tag set just above lets onClick find which
            // class was tapped.
            itemView.setOnClickListener(this);

            // Closes the line after indices 2, 5, 8 and so on. With 7 beans, lines close at i=2
            // and i=5, and i=6 stays in the open line added after the loop.
            if (i > 0 && (i + 1) % numInOneLine == 0) {
                ll_quick_btn.addView(lineLinear, lineLp);
                lineLinear = new LinearLayout(mContext);
                lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lineLp.bottomMargin = padding;
            }

        }
        // When the size is a multiple of three, the last loop pass has already added the full line
        // and started a fresh empty one, which is added here without the bottom margin.
        if (beans.size() % numInOneLine == 0) {
            ll_quick_btn.addView(lineLinear);
        } else {
            ll_quick_btn.addView(lineLinear, lineLp);
        }
    }

    /**
     * Handles both the action button and the tags; a tag is also a TextView, so its text goes
     * through the same string checks first.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof TextView){
            String operate = ((TextView) v).getText().toString();
            if (mContext.getString(R.string.cancel_loop).equals(operate)){
                if (mCallBack != null){
                    mCallBack.refresh(0);
                }
            } else if (mContext.getString(R.string.sure_loop).equals(operate)){
                if (mCallBack != null){
                    mCallBack.refresh(1);
                }
            }
        }
        // Integer tags are left alone; any other tag is taken to be the ShareToClassBean set in
        // initItemView, and its selection is inverted.
        if (v.getTag() != null && !(v.getTag() instanceof Integer)) {
            ShareToClassBean bean = (ShareToClassBean) v.getTag();
            boolean isSelect = bean.isSelect();
            setSelectItem(bean.getId(), !isSelect);
        }
    }

    /**
     * Sets the flag on every class with this id in every group, so a class that appears in several
     * groups stays in step. The list is refreshed only if at least one match was found.
     */
    private void setSelectItem(String id, boolean isSelect){
        int selectCount = 0;
        for (int i = 0; i < mDatas.size(); i++) {
            List<ShareToClassBean> shareToClassBeanList = mDatas.get(i).getShareToClassBeanList();
            if (shareToClassBeanList.size() == 0){
                continue;
            }
            for (int j = 0; j < shareToClassBeanList.size(); j++) {
                if (id.equals(shareToClassBeanList.get(j).getId())){
                    mDatas.get(i).getShareToClassBeanList().get(j).setSelect(isSelect);
                    selectCount++;
                }
            }
        }
        if (selectCount > 0){
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the selected classes in group order; a class selected in two groups appears twice.
     */
    public List<ShareToClassBean> getSelectTeacherInfoData(){
        List<ShareToClassBean> shareToClassBeanList = new ArrayList<>();
        for (ShareToClassArrayBean bean : mDatas){
            for (ShareToClassBean shareToClassBean : bean.getShareToClassBeanList()){
                if (shareToClassBean.isSelect()){
                    shareToClassBeanList.add(shareToClassBean);
                }
            }
        }
        return shareToClassBeanList;
    }

    /**
     * Selected classes whose status is exactly "1".
     */
    public List<ShareToClassBean> getReadyLoopData(){
        List<ShareToClassBean> shareToClassBeanList = new ArrayList<>();
        for (ShareToClassArrayBean bean : mDatas){
            for (ShareToClassBean shareToClassBean : bean.getShareToClassBeanList()){
                if ((shareToClassBean.isSelect()) && shareToClassBean.getStatus().equals("1")){
                    shareToClassBeanList.add(shareToClassBean);
                }
            }
        }
        return shareToClassBeanList;
    }

    /**
     * Selected classes whose status is anything other than "1"; together with getReadyLoopData
     * this splits the selection in two.
     */
    public List<ShareToClassBean> getNoLoopData(){
        List<ShareToClassBean> shareToClassBeanList = new ArrayList<>();
        for (ShareToClassArrayBean bean : mDatas){
            for (ShareToClassBean shareToClassBean : bean.getShareToClassBeanList()){
                if ((shareToClassBean.isSelect()) && !(shareToClassBean.getStatus().equals("1"))){
                    shareToClassBeanList.add(shareToClassBean);
                }
            }
        }
        return shareToClassBeanList;
    }

    /**
     * Selects or clears every class in every group and always refreshes, even when nothing
     * changed.
     */
    public void setSelectAllOrInverse(boolean isSelect){
        for (ShareToClassArrayBean mData : mDatas) {
            for (ShareToClassBean shareToClassBean : mData.getShareToClassBeanList()) {
                shareToClassBean.setSelect(isSelect);
            }
        }
        notifyDataSetChanged();
    }
}
