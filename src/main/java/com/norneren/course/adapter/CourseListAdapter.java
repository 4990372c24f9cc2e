/*
 * Turns course records into list rows, and pages of server JSON into CourseBean lists.
 * handleHttpResult checks the response code and builds beans through parseItems. It then replaces
 * the list for page 1 or appends to it for later pages, and reports progress to the caller's
 * Handler with numbered messages. convert formats each bean's name, round, teacher, selection
 * window, enrolment count, class time and lock state into the row views. onItemClick opens the
 * cover image in ImagePagerActivity, or, for the lock-state label, passes the row position to
 * mCallBack after a permission check.
 */
package com.norneren.course.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.leme.jf.client.model.HelpTeacherBean;
import cc.leme.jf.mt.client.ui.ImagePagerActivity;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseBean;
import com.norneren.course.bean.CourseWorkTimeBean;
import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseListAdapter extends CommonAdapter<CourseBean> {

    private String TAG = CourseListAdapter.class.getSimpleName();

    /**
     * Weekday labels indexed 0 to 6; a one-based week number n maps to WEEK[n - 1], so "1" gives
     * the first label and "7" the last.
     */
    private final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    public CourseListAdapter(Context context, List<CourseBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, CourseBean item) {
        helper.setText(R.id.tv_course_name, item.getName());
        helper.setText(R.id.tv_course_rounds, "当前轮次：" + mContext.getString(R.string.current_rounds, item.getRounds()));
        TextView tvTeacherName = (TextView) helper.getView(R.id.tv_course_teacher);
        // TextUtils.isEmpty is true for null as well as "", so a missing teacher name hides the
        // whole line instead of showing the prefix alone.
        if ((TextUtils.isEmpty(item.getTeacherName()))) {
            tvTeacherName.setVisibility(View.GONE);
        } else {
            tvTeacherName.setVisibility(View.VISIBLE);
            tvTeacherName.setText("授课教师：" + item.getTeacherName());
        }
        // Null dates become "" so the concatenation below never prints the word null.
        String beginTime = TextUtils.isEmpty(item.getBeginDate()) ? "" : item.getBeginDate();
        String endTime = TextUtils.isEmpty(item.getEndDate()) ? "" : item.getEndDate();
        // Strips the seconds-and-fraction suffix, e.g. "...10:30:00.0" becomes "...10:30"; replace
        // removes every occurrence, and a match at index 0 is left alone because the test is > 0.
        if (beginTime.indexOf(":00.0") > 0) {
            beginTime = beginTime.replace(":00.0", "");
        }
        if (endTime.indexOf(":00.0") > 0) {
            endTime = endTime.replace(":00.0", "");
        }
        helper.setText(R.id.tv_course_select_time, "选课时段：" + beginTime + " 至 " + endTime);
        helper.setText(R.id.tv_course_count, "选课人数：" + item.getNum() + "/" + item.getMaxnum() + "人");
        String week = "";
        // The course-level week is used only in the free-text fallback below; a value that is not
        // numeric or lies outside 1 to 7 leaves week empty.
        if (Util.isNumberString(item.getWeek())) {
            int weekNum = Integer.parseInt(item.getWeek());
            if (weekNum - 1 > -1 && weekNum - 1 < 7) {
                week = WEEK[weekNum - 1];
            }
        }
        String time;
        // Structured classTimes entries, when present, take priority over the free-text time
        // field; each in-range entry appends "label start-end，", e.g. sortWeek "2" with 08:00 and
        // 09:40 adds the second label followed by " 08:00-09:40，".
        if (item.getWorkTimeBeanList() != null && item.getWorkTimeBeanList().size() > 0) {
            time = "上课时间：";
            for (CourseWorkTimeBean bean : item.getWorkTimeBeanList()) {
                // A sortWeek that is not a numeric string is skipped, as are numbers outside 1..7.
                int weekNum = Util.isNumberString(bean.getSortWeek()) ? Integer.parseInt(bean.getSortWeek()) : 0;
                if (weekNum - 1 > -1 && weekNum - 1 < 7) {
                    time += WEEK[weekNum - 1] + " " + bean.getStartTime() + "-" + bean.getEndTime() + "，";
                }
            }
            // Drops the trailing full-width comma left by the last entry; if no entry was in
            // range, only the prefix remains.
            if (time.endsWith("，")) {
                time = time.substring(0, time.length() - 1);
            }
        } else {
            time = item.getTime() == null ? "" : item.getTime();
            // When the free text already names a day (星期, 周 or 礼拜), the week label is not
            // prepended, so the day is not shown twice.
            if (time.contains("星期") || time.contains("周") || time.contains("礼拜")) {
                time = "上课时间：" + time;
            } else {
                time = "上课时间：" + week + time;
            }
        }
        helper.setText(R.id.tv_course_time, time);
        helper.setText(R.id.tv_course_place, "上课地点：" + item.getClass_place());
        helper.setImageByParam(R.id.iv_course_cover, item.getPhotourl(), 2, R.drawable.img_loading_bg);
        TextView state = (TextView) helper.getView(R.id.tv_course_state);
        // isOpen "0" shows the locked label on the red selector; any other value is shown as
        // unlocked.
        if (item.getIsOpen().equals("0")) {
            state.setText("已锁定");
            state.setBackgroundResource(R.drawable.selector_red_corners_button2);
        } else {
            state.setText("已解锁");
            state.setBackgroundResource(R.drawable.selector_green_corners_button2);
        }
        // The state label is registered as clickable here; onItemClick handles its id.
        helper.setViewClickable(R.id.tv_course_state);
    }

    @Override
    public void onItemClick(int rId, CourseBean data, int position) {
        switch (rId) {
            case R.id.iv_course_cover:
                // An empty photo URL is only logged, so no pager opens with nothing to show.
                if (TextUtils.isEmpty(data.getPhotourl())) {
                    LogUtil.d(TAG, "data.getPhotourl() = NULL");
                    break;
                }
                ArrayList<String> imageList = Util.getImageOriginalList(data.getPhotourl(), "@70q.jpg");
                Intent intent = new Intent(mContext, ImagePagerActivity.class);
                intent.putExtra("image_urls", imageList);
                mContext.startActivity(intent);
                break;
            case R.id.tv_course_state:
                //判断当前选中用户是否可以操作该课程
                if (!data.getTeacher_id().equals(LemiApp.getInstance().getMy().getId()) && !LemiApp.getInstance().isManageRoles()) {
                    Util.toast("不能操作与自己无关的课程");
                    return;
                }
                // mCallBack may be unset; when present it receives the row position to act on.
                if (mCallBack != null) {
                    mCallBack.refresh(position);
                }
                break;
        }
    }

    /**
     * Message 4096 is sent first on every call. Codes "0" and "1030" both count as success: page 1
     * replaces the data, later pages append, an empty later page also sends 4098, and every
     * success ends with 4099. A failing code or a JSONException sends 4097 only for page 1, so
     * later-page failures send nothing further.
     */
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Handler httpHandler) {
        sendMsg(httpHandler, 4096);
        try {
            if ("0".equals(response.getString("code")) || "1030".equals(response.getString("code"))) {
                List<CourseBean> rows;
                // A body that is present but not an array makes getJSONArray throw, which lands in
                // the catch below.
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItems(ja);
                } else {
                    rows = new ArrayList<>();
                }
                if (pageNum == 1) {
                    bindData(rows);
                } else {
                    appendData(rows);
                    if (rows.size() == 0) {
                        sendMsg(httpHandler, 4098);
                    }
                }
                sendMsg(httpHandler, 4099);
            } else {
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


    /**
     * Missing keys come back from optString as "" and from optInt as 0, so comment and praise
     * become "0". A JSONException from getJSONObject stops the loop, and the beans built so far
     * are returned.
     */
    private List<CourseBean> parseItems(JSONArray ja) {
        List<CourseBean> list = new ArrayList<>();
        try {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject object = ja.getJSONObject(i);
                CourseBean bean = new CourseBean();
                bean.setId(object.optString("id"));
                bean.setName(object.optString("name"));
                bean.setYear(object.optString("year"));
                bean.setClass_place(object.optString("class_place"));
                bean.setTime(object.optString("time"));
                bean.setBeginDate(object.optString("beginDate"));
                bean.setEndDate(object.optString("endDate"));
                bean.setComment(String.valueOf(object.optInt("comment")));
                bean.setContent(object.optString("content"));
                bean.setIsOpen(object.optString("isOpen"));
                bean.setPhotourl(object.optString("photourl"));
                bean.setCredits(object.optString("credits"));
                bean.setRounds(object.optString("rounds"));
                bean.setTeacher_id(object.optString("teacher_id"));
                bean.setTeacherName(object.optString("teacherName"));
                bean.setNum(object.optString("num"));
                bean.setMaxnum(object.optString("maxnum"));
                bean.setPraise(String.valueOf(object.optInt("praise")));
                bean.setWeek(object.optString("week"));
                bean.setStart_device_time(object.optString("start_device_time"));
                bean.setEnd_device_time(object.optString("end_device_time"));

                bean.setAssistTeacherId(object.optString("assistTeacherId"));
                bean.setAssistTeacherName(object.optString("assistTeacherName"));

                // Both nested arrays are optional; a missing or non-array value gives null and is
                // skipped. The classTimes entries become the work-time list that convert formats.
                JSONArray jsonArray = object.optJSONArray("assistTeacherList");
                if (jsonArray != null) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject itemObject = jsonArray.getJSONObject(j);
                        HelpTeacherBean teacherBean = new HelpTeacherBean();
                        teacherBean.setManagerId(itemObject.optString("managerId"));
                        teacherBean.setManagerName(itemObject.optString("managerName"));
                        bean.addHelpTeacherBean(teacherBean);
                    }
                }

                JSONArray classTimeArray = object.optJSONArray("classTimes");
                if (classTimeArray != null) {
                    for (int j = 0; j < classTimeArray.length(); j++) {
                        JSONObject itemObject = classTimeArray.getJSONObject(j);
                        CourseWorkTimeBean timeBean = new CourseWorkTimeBean();
                        timeBean.setSortWeek(itemObject.optString("sortWeek"));
                        timeBean.setStartTime(itemObject.optString("startTime"));
                        timeBean.setEndTime(itemObject.optString("endTime"));
                        bean.addWorkTimeBean(timeBean);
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
