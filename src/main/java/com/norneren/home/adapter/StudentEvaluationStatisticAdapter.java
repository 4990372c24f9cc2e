/*
 * Lists students ranked by stars, each row showing photo, nickname, star total, an optional class
 * name and place, with the numbers highlighted in red by getLabelText. Ranks are assigned in
 * handleHttpResult from the server order before the rows are bound or appended, so they keep
 * counting across pages. setIsSchool toggles class names and redraws the rows; setCname supplies
 * the fallback class name used when the evaluate button opens StudentEvaluationEditActivity.
 * Progress goes to the caller's Handler as codes 4096 to 4099.
 */
package com.norneren.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.LogUtil;
import com.norneren.home.activity.StudentEvaluationEditActivity;
import com.norneren.school.bean.StudentInfoBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentEvaluationStatisticAdapter extends CommonAdapter<StudentInfoBean> {
    private final String TAG = StudentEvaluationStatisticAdapter.class.getSimpleName();

    /**
     * Fallback class name for a tapped student whose own cname is empty.
     */
    private String cname = "";
    /**
     * When true, rows show the student's class name if it has one.
     */
    private boolean isSchool = false;

    public StudentEvaluationStatisticAdapter(Context context, List<StudentInfoBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, StudentInfoBean item) {
        TextView tv_name = helper.getView(R.id.tv_name);
        TextView tv_count = helper.getView(R.id.tv_count);
        TextView tv_score = helper.getView(R.id.tv_score);
        TextView tv_class_name = helper.getView(R.id.tv_class_name);
        TextView tv_rank = helper.getView(R.id.tv_rank);

        // Uses the photo URL and nickname fields rather than icon and name; a student without a
        // nickname gets its name view hidden.
        helper.setCircleImageByUrlForStudent(R.id.iv_photo, item.getPhotourl());
        if (!TextUtils.isEmpty(item.getNickname())) {
            tv_name.setText(item.getNickname());
            tv_name.setVisibility(View.VISIBLE);
        } else {
            tv_name.setVisibility(View.GONE);
        }

        // The count view is always hidden; the star total goes to tv_score instead.
        tv_count.setVisibility(View.GONE);

        // The star total comes from the item's count field, or "0" when that is empty.
        String score = TextUtils.isEmpty(item.getCount()) ? "0" : item.getCount();
        String scoreStr = score + "星";
        tv_score.setText(getLabelText(scoreStr, score));

        if (isSchool && !TextUtils.isEmpty(item.getClassname())) {
            tv_class_name.setText(item.getClassname());
            tv_class_name.setVisibility(View.VISIBLE);
        } else {
            tv_class_name.setVisibility(View.GONE);
        }

        // Stored ranks start at 0, so rank 0 displays as "第1名" with "1" highlighted; for rank 11
        // the text is "第12名" and the span covers index 1 up to 3.
        String rank = "第" + (item.getRank() + 1) + "名";
        tv_rank.setText(getLabelText(rank, String.valueOf(item.getRank() + 1)));

        // Registers the evaluate button's clicks so onItemClick receives R.id.tv_evaluate.
        helper.setViewClickable(R.id.tv_evaluate);
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public void setIsSchool(boolean isSchool) {
        this.isSchool = isSchool;
        // Rebinds the rows so class names appear or disappear at once.
        notifyDataSetChanged();
    }

    private SpannableStringBuilder getLabelText(String content, final String num) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        // Colours only the first match of num; when num is absent the text is returned unstyled.
        int start = ssb.toString().indexOf(num);
        if (start != -1) {
            // onClick is empty; the span exists to paint the number red without underline.
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#ff5454"));    //设置颜色
                    ds.setUnderlineText(false);        //设置下划线
                }
            }, start, num.length() + start, 0);
        }
        return ssb;
    }

    @Override
    public void onItemClick(int rId, StudentInfoBean bean, int position) {
        switch (rId) {
            case R.id.tv_evaluate:
                LogUtil.d(TAG, "bean:" + bean);
                // mContext must be an Activity because it is cast to start the editor with request
                // code 2 and a right-to-left transition.
                Intent intent = new Intent(mContext, StudentEvaluationEditActivity.class);
                // The fallback is written into the list item itself, so it stays on the bean
                // afterwards.
                if (TextUtils.isEmpty(bean.getCname())) {
                    bean.setCname(cname);
                }
                intent.putExtra("bean", bean);
                ((Activity) mContext).startActivityForResult(intent, 2);
                ((Activity) mContext).overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }

    @Override
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<StudentInfoBean> clazz, Handler httpHandler) {
        // 4096 goes out first on every response.
        sendMsg(httpHandler, 4096);
        try {
            // "0" and "1030" mean success; a missing code throws JSONException and is treated as a
            // failure.
            if ("0".equals(response.getString("code")) || "1030".equals(response.getString("code"))) {
                List<StudentInfoBean> rows;
                // A missing or empty body becomes an empty list.
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItems(ja, clazz);
                } else {
                    rows = new ArrayList<>();
                }

                // rank follows the order returned by the server; a later page goes on from the
                // rows already loaded.
                int first = pageNum == 1 ? 0 : getCount();
                // getCount() here is the adapter's own row count before this page is appended, not
                // the item's star count: with 20 rows loaded, page 2's rows get ranks 20 to 39 and
                // show as 第21名 to 第40名.
                for (int i = 0; i < rows.size(); i++) {
                    rows.get(i).setRank(first + i);
                }

                if (pageNum == 1) {
                    bindData(rows);
                } else {
                    appendData(rows);
                    // An empty later page also sends 4098 before 4099.
                    if (rows.size() == 0) {
                        sendMsg(httpHandler, 4098);
                    }
                }
                sendMsg(httpHandler, 4099);
            } else {
                // Only a failed page 1 sends 4097; a failed later page keeps the rows already
                // shown.
                if (pageNum == 1) {
                    sendMsg(httpHandler, 4097);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (pageNum == 1) {
                sendMsg(httpHandler, 4097);
            }
        }
    }

}
