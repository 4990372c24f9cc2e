/*
 * Renders each grade as a titled block whose classes are laid out three per row as tappable cells,
 * and fills the adapter from a JSON response. handleHttpResult parses the body with
 * getGradeBeanList, passes the grades to bindData or appendData depending on httpType, and signals
 * the given Handler. After a successful load it starts a background thread that copies changed
 * class names onto the class list held by LemiApp. convert builds each grade's grid through
 * initView, and a tap on a class cell reaches the Callback set with setCallback through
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

import cc.leme.jf.client.model.Classes;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mibase.bean.ClassBean;
import com.norneren.mibase.bean.GradeBean;
import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级
 */

public class MiBaseClassAdapter extends CommonAdapter<GradeBean> {
    /**
     * Log tag for the summary line written by refreshLocalData.
     */
    private final String TAG = MiBaseClassAdapter.class.getSimpleName();
    /**
     * Receiver for class-cell taps; it stays null until setCallback is called, and taps are
     * dropped while it is null.
     */
    private Callback callback;
    /**
     * Cells per row; initView closes a row each time the running count reaches a multiple of this.
     */
    private final int NUM_LINE=3;

    public MiBaseClassAdapter(Context context, List<GradeBean> mDatas, int itemLayoutId) {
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
        initView(ll_quick_btn, item.getClassList(), helper.getPosition());
    }

    /**
     * Builds the grid inside ll_quick_btn from scratch. Each cell is a third of the screen width
     * wide, and each filled row is attached with a bottom margin of 10dp converted to pixels.
     */
    private void initView(LinearLayout ll_quick_btn, List<ClassBean> list, int position) {
        LinearLayout lineLinear = new LinearLayout(mContext);
        int padding = Util.dip2px(mContext, 10);
        int width = Util.screenWidth / 3;
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lineLp.bottomMargin = padding;
        // Recycled item views still hold the previous grade's cells, so they are cleared before
        // anything is added.
        ll_quick_btn.removeAllViews();
        // A grade with no classes, such as one whose JSON had no classes array, shows centered
        // placeholder text with 10dp margins instead of a grid.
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
                ClassBean bean = list.get(i);
                LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(width,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_sign_list, null);
                RelativeLayout rl_parent = (RelativeLayout) itemView.findViewById(R.id.rl_parent);
                TextView tv_sign_txt = (TextView) itemView.findViewById(R.id.tv_sign_txt);
                TextView tv_sign_time = (TextView) itemView.findViewById(R.id.tv_sign_time);

                lineLinear.addView(itemView, itemLp);
                // The tag carries the ClassBean to the shared click listener, which has no other
                // link to the tapped class.
                rl_parent.setTag(bean);
                rl_parent.setOnClickListener(new MyOnClickListener(position));
                tv_sign_txt.setText(bean.getCname());
                tv_sign_time.setVisibility(View.GONE);

                // Attaches the row after indices 2, 5, 8 and so on, then starts a new container.
                // With 5 classes, indices 0 to 2 are attached at i = 2 and indices 3 and 4 collect
                // in the next row.
                if (i > 0 && (i + 1) % NUM_LINE == 0) {
                    ll_quick_btn.addView(lineLinear, lineLp);
                    lineLinear = new LinearLayout(mContext);
                    lineLp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    lineLp.bottomMargin = padding;
                }
            }
            // With 5 classes, the partly filled second row is attached here with its margin. When
            // the count is a multiple of three, every filled row was already attached in the loop,
            // so this adds the new empty container with default params.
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
        void onClickItem(ClassBean bean, int position);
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
                        ClassBean bean = (ClassBean) v.getTag();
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
     * Message 4096 is sent before any parsing, and a code of "0" or "1030" counts as success. A
     * missing code or body key raises JSONException and is treated like any other code: httpType 1
     * gets a failure toast and message 4097, and other types get nothing more.
     */
    public void handleHttpResult(@NonNull JSONObject result, int httpType, @NonNull Handler handler){
        handler.sendEmptyMessage(4096);
        List<GradeBean> rows = null;
        try {
            if("0".equals(result.getString("code")) || "1030".equals(result.getString("code"))){
                rows = getGradeBeanList(result.getJSONArray("body"));
                // httpType 1 goes to bindData. Any other value goes to appendData, which sends
                // 4098 when the page is empty, before the shared 4099.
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

        // rows stays null on failure, so the local sync runs only after a parse that produced at
        // least one grade.
        if(rows != null && rows.size() > 0)
            refreshLocalData(rows);
    }

    /**
     * Compares every class in every grade against the whole app class list on a new thread, so the
     * nested scan does not block the caller. When classid equals the class id and the fetched
     * non-null cname differs from the stored name, the stored name is replaced. totalCount counts
     * comparisons: 2 grades of 3 classes against 4 local entries gives 24.
     */
    private void refreshLocalData(List<GradeBean> data){
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Classes> localData = LemiApp.getInstance().getClassesList();
                int runCount = 0;
                int totalCount = 0;
                for (int i = 0; i < data.size(); i++) {
                    List<ClassBean> classesList = data.get(i).getClassList();
                    for (ClassBean bean: classesList)
                        for(int j = 0; j < localData.size(); j++){
                            Classes classes = localData.get(j);
                            totalCount ++;
                            if(classes.getClassid() != null
                                    && classes.getClassid().equals(bean.getId())){
                                if(bean.getCname() != null
                                        && !bean.getCname().equals(classes.getClassname())){
                                    // Writes through a new getClassesList call at index j, so the
                                    // change lands in the list held by LemiApp.
                                    LemiApp.getInstance().getClassesList().get(j).setClassname(bean.getCname());
                                    runCount ++;
                                }
                            }
                        }
                }
                LogUtil.i(TAG, "refreshLocalData:" + "runCount=" + runCount + ",totalCount=" + totalCount);
            }
        }).start();
    }

    /**
     * Maps each body element to a GradeBean holding its classes. optString returns a default for a
     * missing key instead of throwing. An element that is not an object throws and ends the loop,
     * and the grades parsed before it are still returned.
     */
    private List<GradeBean> getGradeBeanList(JSONArray ja) {
        List<GradeBean> list = new ArrayList<>();
        try {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject object = ja.getJSONObject(i);
                GradeBean bean = new GradeBean();
                bean.setId(object.optString("gradeid"));
                bean.setGradeName(object.optString("gradeName"));
                JSONArray classArray = object.optJSONArray("classes");
                if (classArray != null) {
                    for (int j = 0; j < classArray.length(); j++) {
                        JSONObject classObject = classArray.getJSONObject(j);
                        ClassBean classBean = new ClassBean();
                        classBean.setId(classObject.optString("id"));
                        classBean.setCname(classObject.optString("cname"));
                        classBean.setSortIndex(classObject.optString("sortIndex"));
                        classBean.setGraduate(classObject.optString("graduate"));
                        bean.addClassItem(classBean);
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
