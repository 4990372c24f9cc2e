/*
 * Renders each grade as a titled block whose subjects are laid out three per row as tappable
 * cells, and fills the adapter from a JSON response. handleHttpResult parses the body with
 * getGradeBeanList, which stores the subjects on each GradeBean. It hands the grades to bindData
 * or appendData by httpType and signals a Handler. convert then builds each grade's grid through
 * initView, and a tap on a cell reaches the Callback set with setCallback through
 * MyOnClickListener.
 */
package com.norneren.mibase.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.mibase.bean.GradeBean;
import com.norneren.mibase.bean.SubjectBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 科目
 */

public class MiBaseSubjectAdapter extends CommonAdapter<GradeBean> {
    /**
     * Stays null until setCallback is called; taps are dropped while it is null.
     */
    private Callback callback;
    /**
     * Cells per row.
     */
    private final int NUM_LINE=3;
    public MiBaseSubjectAdapter(Context context, List<GradeBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
    @Override
    public void convert(ViewHolder helper, GradeBean item) {
        TextView tv_function = (TextView) helper.getView(R.id.tv_function);
        tv_function.setText(item.getGradeName());
        LinearLayout ll_quick_btn = (LinearLayout) helper.getView(R.id.ll_quick_btn);
        initView(ll_quick_btn, item.getSubjectList(), helper.getPosition());
    }

    /**
     * Builds rows of cells, each a third of the screen width wide, and attaches each filled row
     * with a 10dp bottom margin. removeAllViews comes first because recycled item views still hold
     * the previous grade's cells.
     */
    private void initView(LinearLayout ll_quick_btn, List<SubjectBean> list, int position) {
        LinearLayout lineLinear = new LinearLayout(mContext);
        int padding = Util.dip2px(mContext, 10);
        int width = Util.screenWidth / 3;
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lineLp.bottomMargin = padding;
        ll_quick_btn.removeAllViews();
        // A grade with no subjects, including one whose JSON had no course array, shows centered
        // placeholder text instead of a grid.
        if (list.size() == 0) {
            TextView textView = new TextView(mContext);
            textView.setText("未查询到数据");
            textView.setTextColor(mContext.getResources().getColor(R.color.common_gray_title));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = padding;
            params.bottomMargin = padding;
            params.leftMargin = padding;
            params.rightMargin = padding;
            params.gravity = Gravity.CENTER;

            ll_quick_btn.addView(textView, params);
        } else {
            for (int i = 0; i < list.size(); i++) {
                SubjectBean bean = list.get(i);
                LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(width,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_sign_list, null);
                RelativeLayout rl_parent = (RelativeLayout) itemView.findViewById(R.id.rl_parent);
                TextView tv_sign_txt = (TextView) itemView.findViewById(R.id.tv_sign_txt);
                TextView tv_sign_time = (TextView) itemView.findViewById(R.id.tv_sign_time);

                lineLinear.addView(itemView, itemLp);
                // The tag carries the SubjectBean to MyOnClickListener, which has no other link to
                // the tapped subject.
                rl_parent.setTag(bean);
                rl_parent.setOnClickListener(new MyOnClickListener(position));
                tv_sign_txt.setText(bean.getCname());
                tv_sign_time.setVisibility(View.GONE);

                // Attaches the row after indices 2, 5, 8 and so on, then starts a new container. 7
                // subjects give rows of 3, 3 and a final row of 1.
                if (i > 0 && (i + 1) % NUM_LINE == 0) {
                    ll_quick_btn.addView(lineLinear, lineLp);
                    lineLinear = new LinearLayout(mContext);
                    lineLp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    lineLp.bottomMargin = padding;
                }
            }
            // With 7 subjects, the one-cell final row is attached here with its margin. With 6,
            // both rows were attached in the loop, so this adds the new empty container with
            // default params.
            if (list.size()%NUM_LINE==0) {
                ll_quick_btn.addView(lineLinear);
            }else {
                ll_quick_btn.addView(lineLinear,lineLp);
            }
        }
    }

    @Override
    public void onItemClick(int rId, GradeBean data, int position) {

    }
    public interface Callback {
        void onClickItem(SubjectBean bean, int position);
    }

    private class MyOnClickListener implements View.OnClickListener {
        private int position;

        public MyOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
                case R.id.rl_parent:
                    if (v.getTag() != null && callback != null) {
                        SubjectBean bean = (SubjectBean) v.getTag();
                        callback.onClickItem(bean, position);
                    }
                    break;
            }
        }
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
    /**
     * Message 4096 goes out before parsing, and a code of "0" or "1030" is success. For httpType 1
     * the rows go to bindData; otherwise they go to appendData, with 4098 when that page is empty,
     * then 4099. Any other code, or a missing code or body key raising JSONException, gives a
     * failure toast and 4097, but only for httpType 1.
     */
    public void handleHttpResult(@NonNull JSONObject result, int httpType, @NonNull Handler handler){
        handler.sendEmptyMessage(4096);
        try {
            if("0".equals(result.getString("code")) || "1030".equals(result.getString("code"))){
                List<GradeBean> rows = getGradeBeanList(result.getJSONArray("body"));
                if (httpType == 1) {
                    bindData(rows);
                } else {
                    appendData(rows);
                    if (rows.size() == 0)
                        handler.sendEmptyMessage(4098);
                }
                handler.sendEmptyMessage(4099);
            }else {
                if(httpType == 1){
                    Util.toast(mContext.getString(R.string.load_data_failed));//刷新失败
                    handler.sendEmptyMessage(4097);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if(httpType == 1){
                Util.toast(mContext.getString(R.string.load_data_failed));//刷新失败
                handler.sendEmptyMessage(4097);
            }
        }
    }
    /**
     * Reads each grade from gid and gradename, and its subjects from the course array, each with
     * id, cname and gucid. optString returns defaults for missing keys. An element that is not an
     * object stops parsing, and the grades gathered so far are returned.
     */
    private List<GradeBean> getGradeBeanList(JSONArray ja) {
        List<GradeBean> list = new ArrayList<>();
        try {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject object = ja.getJSONObject(i);
                GradeBean bean = new GradeBean();
                bean.setId(object.optString("gid"));
                bean.setGradeName(object.optString("gradename"));
                JSONArray cArray = object.optJSONArray("course");
                if (cArray != null) {
                    for (int j = 0; j < cArray.length(); j++) {
                        JSONObject classObject = cArray.getJSONObject(j);
                        SubjectBean subjectBean = new SubjectBean();
                        subjectBean.setId(classObject.optString("id"));
                        subjectBean.setCname(classObject.optString("cname"));
                        subjectBean.setGucid(classObject.optString("gucid"));
                        bean.addSubjectItem(subjectBean);
                    }
                }
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

}
