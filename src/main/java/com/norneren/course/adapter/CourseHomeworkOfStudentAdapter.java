/*
 * Shows each student's submission status for a homework: avatar, nickname, and either the
 * submission time or the label "未提交" (not submitted). A student counts as having submitted only
 * when both opertime and content are non-empty. getSubmitCount applies the same test across the
 * loaded list. Taps on tv_view go to the StudentHomeworkCallback when one has been set.
 */
package com.norneren.course.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.school.bean.StudentHomeworkBean;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CourseHomeworkOfStudentAdapter extends CommonAdapter<StudentHomeworkBean> {
    private String TAG = CourseHomeworkOfStudentAdapter.class.getSimpleName();
    private DisplayImageOptions options;
    private StudentHomeworkCallback callback;

    public CourseHomeworkOfStudentAdapter(Context context, List<StudentHomeworkBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        // Circular image options for student avatars, built once and shared by every row.
        options = Util.getCircleOptionsForStudent();
    }

    @Override
    public void convert(ViewHolder helper, StudentHomeworkBean item) {
        ImageView iv_head = (ImageView) helper.getView(R.id.iv_head);
        TextView tv_name = (TextView) helper.getView(R.id.tv_name);
        TextView tv_view = (TextView) helper.getView(R.id.tv_view);
        TextView tv_time = (TextView) helper.getView(R.id.tv_time);

        String name = item.getNickname() == null ? "" : item.getNickname();
        tv_name.setText(name);

        ImageLoader.getInstance().displayImage(item.getPhotourl(), iv_head, options);

        // If either field is empty, the not-submitted label replaces the time, even when a time is
        // present.
        if (TextUtils.isEmpty(item.getOpertime()) || TextUtils.isEmpty(item.getContent())) {
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText("未提交");
        } else {
            tv_time.setVisibility(View.VISIBLE);
            String time = Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm", true);
            tv_time.setText(time);
        }

        // tv_view is set to GONE on every bind.
        tv_view.setVisibility(View.GONE);
    }

    /**
     * Counts submitted students using the same opertime-and-content test as convert. A null or
     * empty list gives 0.
     */
    public int getSubmitCount() {
        List<StudentHomeworkBean> mDatas = getDatas();
        int count = 0;
        if(mDatas != null && mDatas.size() !=0){
            for (StudentHomeworkBean bean:mDatas){
                if (!TextUtils.isEmpty(bean.getOpertime()) && !TextUtils.isEmpty(bean.getContent())) {
                    count++;
                }
            }
        }
        return count;
    }

    public void setCallback(StudentHomeworkCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onItemClick(int rId, StudentHomeworkBean bean, int position) {
        // Only the tv_view id is handled, and only when a callback has been set through
        // setCallback.
        switch (rId) {
            case R.id.tv_view:
                if (callback != null) {
                    callback.onClickItem(bean);
                }
                break;
        }

    }


    public interface StudentHomeworkCallback {
        void onClickItem(StudentHomeworkBean bean);
    }
}
