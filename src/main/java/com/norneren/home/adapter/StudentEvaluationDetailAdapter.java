/*
 * Shows one evaluation per row: who gave it and its text, a formatted time, the points awarded
 * with the number in red, and the giver's photo. Taps on rows do nothing here.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.home.bean.StudentEvaluationBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class StudentEvaluationDetailAdapter extends CommonAdapter<StudentEvaluationBean> {
    private String TAG = StudentEvaluationDetailAdapter.class.getSimpleName();

    public StudentEvaluationDetailAdapter(Context context, List<StudentEvaluationBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, StudentEvaluationBean item) {
        TextView tv_content = helper.getView(R.id.tv_content);
        TextView tv_score = helper.getView(R.id.tv_score);
        TextView tv_time = helper.getView(R.id.tv_time);

        String name = TextUtils.isEmpty(item.getName()) ? "" : item.getName();
        // A teacher's name gets the "老师" suffix; without a name the sentence starts directly with
        // "对其评价：".
        name = TextUtils.isEmpty(item.getName())?"":(item.getName()+"老师");
        String content = name + "对其评价：" + item.getContent();
        tv_content.setText(content);
        // The operation time is reformatted to "yyyy-MM-dd HH:mm" by Util.strToDate.
        String time = Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm", true);
        tv_time.setText(time);

        // An empty score is shown as "0".
        String s = TextUtils.isEmpty(item.getScore()) ? "0" : item.getScore();
        String scoreString = "积分加" + s + "分";
        SpannableStringBuilder ssb = new SpannableStringBuilder(scoreString);
        // s is concatenated into scoreString, so indexOf cannot return -1 here; for s = "5" the
        // text is "积分加5分", start is 3 and the span covers index 3 up to 4.
        int start = scoreString.indexOf(s);

        // The empty onClick means the span only recolours the score red with no underline.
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
        }, start, s.length() + start, 0);

        tv_score.setText(ssb);

        helper.setCircleImageByUrl(R.id.iv_photo,item.getIcon());
    }

    @Override
    public void onItemClick(int rId, StudentEvaluationBean data, int position) {

    }

}
