/*
 * Shows organization groups, each with its name and a grid of its teachers laid out four per row
 * with selection marks. Tapping a teacher toggles isSelect on every bean with that id across all
 * groups, refreshes the list, then notifies the callback. The adapter keeps the caller's list by
 * reference and changes the beans in it. getData and getSelectTeacherInfoData read that same
 * shared state.
 */
package com.norneren.school.adapter;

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
import com.norneren.school.bean.OTeacherInfoBean;
import com.norneren.school.bean.OrganizationBean;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SelectTeacherAdapter extends BaseAdapter implements View.OnClickListener {
    private String TAG = SelectTeacherAdapter.class.getSimpleName();
    private Context context;
    /**
     * Replaced by the caller's list in the constructor and in bindData.
     */
    private ArrayList<OrganizationBean> data = new ArrayList<>();
    private DisplayImageOptions imageOptions;
    private int width = 0;

    public SelectTeacherAdapter(Context context, ArrayList<OrganizationBean> data) {
        this.context = context;
        this.data = data;
        imageOptions = Util.getCircleOptionsForTeacher();
        // Rounds screenDip/160*15 to the nearest int by adding 0.5 before truncation. The photo
        // width then leaves five gaps for four columns. For example, a 1080px screen with padding
        // 45 gives (1080 - 225) / 4 = 213.
        int padding = (int) (Util.screenDip / 160 * 15 + 0.5f);
        width = (Util.screenWidth - padding * 5) / 4;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_more_function, null);
            holder.tv_function = (TextView) convertView.findViewById(R.id.tv_function);
            holder.ll_quick_btn = (LinearLayout) convertView.findViewById(R.id.ll_quick_btn);
            holder.v_gray_divid = convertView.findViewById(R.id.v_gray_divid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrganizationBean item = data.get(position);
        String name = item.getName();
        // Groups with a null name show a placeholder label.
        holder.tv_function.setText(name == null ? "未设置" : name);
        holder.v_gray_divid.setVisibility(View.GONE);
        // getoTeacherInfoBeans must not return null, since its size is read immediately.
        List<OTeacherInfoBean> oTeacherInfoBeans = item.getoTeacherInfoBeans();
        initTeacherData2View(holder.ll_quick_btn, oTeacherInfoBeans, position);
        return convertView;
    }


    private void initTeacherData2View(LinearLayout ll_quick_btn, List<OTeacherInfoBean> teacherInfoBeanList, int position) {
        LinearLayout lineLinear = new LinearLayout(context);
        int padding = Util.dip2px(context, 10);
        // This local width (a quarter of the screen) shadows the field. Cells use it, while photos
        // use this.width.
        int width = Util.screenWidth / 4;
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lineLp.bottomMargin = padding;

        // The grid is rebuilt on every bind because a recycled row still holds the previous
        // group's teacher views.
        ll_quick_btn.removeAllViews();
        // An empty group shows a centred gray notice instead of a grid.
        if (teacherInfoBeanList.size() == 0) {
            TextView textView = new TextView(context);
            textView.setText("未查询到教师数据。");
            textView.setTextColor(context.getResources().getColor(R.color.common_gray_title));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = padding;
            params.bottomMargin = padding;
            params.leftMargin = padding;
            params.rightMargin = padding;
            params.gravity = Gravity.CENTER;
            ll_quick_btn.addView(textView, params);
        } else {
            for (int i = 0; i < teacherInfoBeanList.size(); i++) {
                OTeacherInfoBean bean = teacherInfoBeanList.get(i);
                // Null entries are skipped, but i still advances, so the row containing them ends
                // up with fewer than four cells.
                if (bean == null) {
                    LogUtil.d(TAG, "OTeacherInfoBean == null");
                    continue;
                }
                LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                View item = LayoutInflater.from(context).inflate(R.layout.item_select_student, null);
                RelativeLayout rl_root = (RelativeLayout) item.findViewById(R.id.rl_root);
                TextView tv_name = (TextView) item.findViewById(R.id.tv_name);
                ImageView iv_photo = (ImageView) item.findViewById(R.id.iv_photo);
                RelativeLayout rl_is_select = (RelativeLayout) item.findViewById(R.id.rl_is_select);
                ImageView iv_is_select = (ImageView) item.findViewById(R.id.iv_is_select);
                rl_root.setGravity(Gravity.CENTER);

                String name = bean.getName();
                tv_name.setText(name);

                // This cast requires iv_photo's parent in item_select_student to be a
                // LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_photo.getLayoutParams();
                params.width = this.width;
                params.height = this.width;
                iv_photo.setLayoutParams(params);
                iv_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);

                boolean isSelect = bean.isSelect();
                if (isSelect) {
                    rl_is_select.setVisibility(View.VISIBLE);
                } else {
                    rl_is_select.setVisibility(View.GONE);
                }

                ImageLoader.getInstance().displayImage(bean.getIcon(), iv_photo, imageOptions);
                // The tag records {group position, index within group} on the selection icon.
                int[] indexArray = new int[]{position, i};
                iv_is_select.setTag(indexArray);
                lineLinear.addView(item, itemLp);
                // onClick reads this tag to find the tapped teacher.
                rl_root.setTag(bean);
                rl_root.setOnClickListener(this);
                // A row is closed after indexes 3, 7, 11 and so on. With 6 teachers, row one holds
                // indexes 0 to 3, and indexes 4 and 5 go into the partial row added below.
                if (i > 0 && (i + 1) % 4 == 0) {
                    ll_quick_btn.addView(lineLinear, lineLp);
                    lineLinear = new LinearLayout(context);
                    lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lineLp.bottomMargin = padding;
                }
            }
            // When the size is a multiple of four, the last row was already added and lineLinear
            // is a fresh, empty layout that is added without margins. Otherwise the partial row is
            // added with its bottom margin.
            if (teacherInfoBeanList.size() % 4 == 0) {
                ll_quick_btn.addView(lineLinear);
            } else {
                ll_quick_btn.addView(lineLinear, lineLp);
            }
        }
    }

    /**
     * Keeps the new list by reference and redraws every group.
     */
    public void bindData(ArrayList<OrganizationBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            // Only rl_root views register this listener, and their tag is always an
            // OTeacherInfoBean.
            final OTeacherInfoBean bean = (OTeacherInfoBean) v.getTag();
            boolean isSelect = bean.isSelect();
            // The new state is the inverse of the tapped bean's state, applied by id, so the
            // callback sees the bean after the toggle.
            setSelectItem(bean.getId(), !isSelect);
            LogUtil.i(TAG, "click item " + bean);
            if (callback != null) {
                callback.onClickItemView(bean);
            }
        }
    }

    /**
     * Sets state b on every bean whose id matches, in all groups, so a teacher listed in two
     * groups changes in both. id must be non-null. runCount only counts visited beans for the log,
     * and the list redraws only when something matched.
     */
    private void setSelectItem(String id, boolean b) {
        int selectCount = 0;
        int runCount = 0;
        for (int i = 0; i < data.size(); i++) {
            List<OTeacherInfoBean> oTeacherInfoBeans = data.get(i).getoTeacherInfoBeans();
            if (oTeacherInfoBeans.size() == 0) {
                continue;
            }
            for (int j = 0; j < oTeacherInfoBeans.size(); j++) {
                runCount++;
                OTeacherInfoBean bb = oTeacherInfoBeans.get(j);
                if (id.equals(bb.getId())) {
                    data.get(i).getoTeacherInfoBeans().get(j).setIsSelect(b);
                    selectCount++;
                }
            }
        }
        LogUtil.i(TAG, "setSelectItem:selectCount=" + selectCount + ",runCount=" + runCount);
        if (selectCount > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, so changes by the caller show up on the next refresh.
     */
    public ArrayList<OrganizationBean> getData() {
        return data;
    }

    /**
     * Collects selected beans per group. A teacher selected in two groups therefore appears twice.
     */
    public List<OTeacherInfoBean> getSelectTeacherInfoData() {
        List<OTeacherInfoBean> list = new ArrayList<>();
        for (OrganizationBean bean : data) {
            for (OTeacherInfoBean teacherInfoBean : bean.getoTeacherInfoBeans()) {
                if (teacherInfoBean.isSelect()) {
                    list.add(teacherInfoBean);
                }
            }
        }
        return list;
    }

    class ViewHolder {
        public TextView tv_function;
        public LinearLayout ll_quick_btn;
        public View v_gray_divid;
    }

    /**
     * Optional; taps still toggle selection when it is null.
     */
    private SelectTeacherInfoCallback callback;

    public void setCallback(SelectTeacherInfoCallback callback) {
        this.callback = callback;
    }

    public interface SelectTeacherInfoCallback {
        void onClickItemView(OTeacherInfoBean teacherInfoBean);
    }
}
