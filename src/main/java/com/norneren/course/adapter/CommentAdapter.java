/*
 * Binds a list of StudentBean rows to an item layout showing a name, the student's comment or
 * placeholder text, a circular photo and a star count. It also forwards taps on the add-comment
 * view to a registered Callback. convert fills each row and marks that view clickable, and
 * onItemClick receives the tapped view id and passes the row's student on.
 */
package com.norneren.course.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.leme.jf.client.model.StudentBean;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class CommentAdapter extends CommonAdapter<StudentBean> {

    private String TAG = CommentAdapter.class.getSimpleName();
    /**
     * Single listener, null until setCallback is called; while it is null, taps on the add-comment
     * view are ignored.
     */
    private Callback callback;

    public CommentAdapter(Context context, List<StudentBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void convert(ViewHolder helper, StudentBean item) {
        helper.setText(R.id.tv_stu_name, item.getNickname());
        helper.setGone(R.id.tv_add_comment, true);

        // An empty or null comment shows the fixed placeholder text instead of blank space.
        if (TextUtils.isEmpty(item.getContent())) {
            helper.setText(R.id.tv_stu_comment, "还没评价哦");
        } else {
            helper.setText(R.id.tv_stu_comment, item.getContent());
        }

        if (!TextUtils.isEmpty(item.getPhotourl())) {
            helper.setCircleImageByUrlForStudent(R.id.iv_stu_icon, Util.getSmallPath(item.getPhotourl(), "@300w_300h_0e_100sh.jpg"));
        } else {
            helper.setImageResource(R.id.iv_stu_icon, R.drawable.iv_default_student_circle);
        }
        TextView tv_star_count = (TextView) helper.getView(R.id.tv_star_count);
        // The star label is shown only for a non-empty value other than "0"; e.g. "3" is shown
        // with the star suffix, while null, "" or "0" hide the label.
        if (!TextUtils.isEmpty(item.getStarValue()) && !"0".equals(item.getStarValue())) {
            tv_star_count.setText(item.getStarValue() + "星");
            tv_star_count.setVisibility(View.VISIBLE);
        } else {
            tv_star_count.setVisibility(View.GONE);
        }

        // Marks the add-comment view clickable; onItemClick below handles its id.
        helper.setViewClickable(R.id.tv_add_comment);
    }

    @Override
    public void onItemClick(int rId, StudentBean bean, int position) {
        switch (rId) {
            case R.id.tv_add_comment:
                if (callback != null) {
                    callback.onAddComment(bean);
                }
                break;
        }
    }

    /**
     * Implemented by the host to act on the student whose add-comment view was tapped.
     */
    public interface Callback {
        void onAddComment(StudentBean student);
    }

}
