/*
 * Shows one evaluation per row as a sentence naming the teacher and the category and item it falls
 * under, plus the formatted time, the star level with the number in red, and the teacher's photo.
 * Row taps do nothing.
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

public class StudentEvaluationDetailAdapter2 extends CommonAdapter<StudentEvaluationBean> {
    private String TAG = StudentEvaluationDetailAdapter2.class.getSimpleName();

    public StudentEvaluationDetailAdapter2(Context context, List<StudentEvaluationBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, StudentEvaluationBean item) {
        TextView tv_content = helper.getView(R.id.tv_content);
        TextView tv_score = helper.getView(R.id.tv_score);
        TextView tv_time = helper.getView(R.id.tv_time);

        // The "老师" suffix is added only when a teacher name is present.
        String name = TextUtils.isEmpty(item.getTeacherName()) ? "" : (item.getTeacherName() + "老师");
        // Null category and item names become empty strings, so string concatenation never puts
        // "null" into the sentence for them.
        String content = "在" + (item.getPname() == null ? "" : item.getPname()) + "中" + (item.getMname() == null ? "" : item.getMname());
        content = name + "对其评价：" + content;
        tv_content.setText(content);

        String time = Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm", true);
        tv_time.setText(time);

        // An empty level is shown as "0".
        String s = TextUtils.isEmpty(item.getLevel()) ? "0" : item.getLevel();
        String scoreString = "+" + s + "星";
        SpannableStringBuilder ssb = new SpannableStringBuilder(scoreString);
        // For level "3" the text is "+3星", start is 1 and the span covers index 1 up to 2; a level
        // of "-2" gives "+-2星" with the span over "-2".
        int start = scoreString.indexOf(s);

        // onClick is empty; the span only colours the level red without underline.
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

        helper.setCircleImageByUrl(R.id.iv_photo, item.getIcon());
    }

    @Override
    public void onItemClick(int rId, StudentEvaluationBean data, int position) {

    }

}
