/*
 * Binds CourseStudentInfoBean cells in a four-column student grid for course attendance. Each cell
 * sizes the photo from the screen width, colours the nickname and course-name labels by attendance
 * state with white text, hides the role icon and loads the photo as a circle. Taps on cells do
 * nothing here.
 */
package com.norneren.course.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseStudentInfoBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 课程考勤
 * 显示的成员
 */
public class CourseOrderStudentOfOutListAdapter extends CommonAdapter<CourseStudentInfoBean>{

    //横向展示学生个数
    private final int lineNum = 4;

    //控制列表的显示模式,true表示选择模式,false表示非选择模式
    private boolean isSelectMode = false;

    /**
     * Photo width in pixels, computed once in the constructor.
     */
    private int width = 0;

    public CourseOrderStudentOfOutListAdapter(Context context, List<CourseStudentInfoBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        // Takes five gaps from the screen width for four columns: with width 1080 and screenDip
        // 480, each gap is (int)(3 * 15 + 0.5) = 45, so the width is (1080 - 225) / 4 = 213.
        width = (Util.screenWidth - (5 * (int) ((Util.screenDip/160 *15) + 0.5f))) / 4;
    }

    @Override
    public void convert(ViewHolder helper, CourseStudentInfoBean item) {

        TextView tv_name = (TextView) helper.getView(R.id.tv_name);
        TextView tv_work = (TextView) helper.getView(R.id.tv_work);
        ImageView iv_photo = (ImageView) helper.getView(R.id.iv_photo);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_photo.getLayoutParams();
        params.width = width;
        // Height is one pixel more than the width, e.g. 213 by 214.
        params.height = width+1;


        iv_photo.setLayoutParams(params);

        //考勤状态  1,病假 2,事假 3,出勤4,迟到 5,早退 6,旷课
        String state = item.getState();

        // State "3" and any unlisted or null state keep this default colour.
        int color = Color.parseColor("#32aaf6");
        if("1".equals(state)){

            color = Color.parseColor("#d53e3e");
        }else if("2".equals(state)){

            color = Color.parseColor("#c851c9");
        }else if("4".equals(state)){

            color = Color.parseColor("#d5b33e");
        }else if("5".equals(state)){

            color = Color.parseColor("#c1c1c1");
        }else if("6".equals(state)){

            color = Color.parseColor("#ff7600");
        }

        tv_name.setBackgroundColor(color);
        tv_work.setBackgroundColor(color);

        tv_name.setText(item.getNickname());
        tv_work.setText(item.getCourseName());
        tv_name.setTextColor(mContext.getResources().getColor(R.color.white));
        tv_work.setTextColor(mContext.getResources().getColor(R.color.white));

        helper.setVisibility(R.id.iv_role, false);
        helper.setCircleImageByUrlForStudent(R.id.iv_photo, item.getPhotourl());
    }

    @Override
    public void onItemClick(int rId, CourseStudentInfoBean data, int position) {

    }
}
