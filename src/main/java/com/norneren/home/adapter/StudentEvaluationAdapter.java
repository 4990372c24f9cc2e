/*
 * Fills each list row with a student's photo, name, evaluation count and score, and turns server
 * responses into the rows it shows. convert highlights the number inside each label in red through
 * getLabelText, and marks the evaluate button so a tap reaches onItemClick, which opens
 * StudentEvaluationEditActivity for that student. handleHttpResult replaces the rows on page 1 and
 * appends them on later pages, reporting progress to the caller's Handler with codes 4096 to 4099.
 * The class name passed to setCname is the fallback used when a tapped student has none of its
 * own.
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

public class StudentEvaluationAdapter extends CommonAdapter<StudentInfoBean> {
    private final String TAG = StudentEvaluationAdapter.class.getSimpleName();

    /**
     * Fallback class name copied into a student whose own cname is empty when the evaluate button
     * is tapped; it stays empty until setCname is called.
     */
    private String cname = "";

    public StudentEvaluationAdapter(Context context, List<StudentInfoBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, StudentInfoBean item) {
        TextView tv_name = helper.getView(R.id.tv_name);
        TextView tv_count = helper.getView(R.id.tv_count);
        TextView tv_score = helper.getView(R.id.tv_score);
        helper.setCircleImageByUrlForStudent(R.id.iv_photo, item.getIcon());
        tv_name.setText(item.getName());

        // An empty count falls back to "0", so the formatted string and the highlight search both
        // get a real value.
        String count = TextUtils.isEmpty(item.getCounts()) ? "0" : item.getCounts();
        String countStr = mContext.getString(R.string.student_evaluation_count, count);
        tv_count.setText(getLabelText(countStr, count));

        String s = TextUtils.isEmpty(item.getScore()) ? "0" : item.getScore();
        String scoreStr = mContext.getString(R.string.student_evaluation_score, s);
        tv_score.setText(getLabelText(scoreStr, s));

        // Registers the evaluate button's clicks; onItemClick picks them out by R.id.tv_evaluate.
        helper.setViewClickable(R.id.tv_evaluate);
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    private SpannableStringBuilder getLabelText(String content, final String num) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        // Only the first occurrence of num is coloured: for content "Score 12" and num "12", start
        // is 6 and the span covers index 6 up to 8. When num is not in the text, it is returned
        // unstyled.
        int start = ssb.toString().indexOf(num);
        if (start != -1) {
            // The click handler is empty; the span is there for updateDrawState, which paints the
            // number red and removes the underline.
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
                // mContext must be an Activity, since it is cast to start the editor for a result
                // with request code 2.
                Intent intent = new Intent(mContext, StudentEvaluationEditActivity.class);
                // Writes the fallback into the list item itself, so the bean keeps this class name
                // after the editor returns.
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
        // 4096 is sent before any parsing, for every response, whether it succeeds or not.
        sendMsg(httpHandler, 4096);
        try {
            // Codes "0" and "1030" both count as success; a missing code throws JSONException,
            // which is handled like a failure below.
            if ("0".equals(response.getString("code")) || "1030".equals(response.getString("code"))) {
                List<StudentInfoBean> rows;
                // A missing or empty body becomes an empty list instead of failing.
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItems(ja, clazz);
                } else {
                    rows = new ArrayList<>();
                }
                if (pageNum == 1) {
                    bindData(rows);
                } else {
                    appendData(rows);
                    // An empty later page sends 4098 in addition to the 4099 below.
                    if (rows.size() == 0) {
                        sendMsg(httpHandler, 4098);
                    }
                }
                sendMsg(httpHandler, 4099);
            } else {
                // Failures are reported only for page 1; a failed later page leaves the loaded
                // rows in place and sends nothing beyond 4096.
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
