/*
 * Turns a timetable response into rows and draws each row as one period across five column pairs
 * of course name and class name. handleResultResponse checks the response code, parses the body
 * with parseItems, passes the rows to bindData and reports progress through numeric messages on
 * the given Handler. parseItems expects body to be an array of arrays: the outer index becomes the
 * row's position, and each inner object becomes one column entry holding its list of courses.
 * convert then fills the columns in order from the row's entries, showing only the first course of
 * each entry.
 */
package com.norneren.mibase.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.home.bean.CourseSyllabusBean;
import com.norneren.home.bean.TSyllabusBean;
import com.norneren.school.bean.TeacherSyllabusBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherSyllabusAdapter extends CommonAdapter<TSyllabusBean> {

    public TeacherSyllabusAdapter(Context context, List<TSyllabusBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    /**
     * Fills one period row; the row number comes from the stored position, not the adapter index.
     */
    @Override
    public void convert(ViewHolder helper, final TSyllabusBean item) {
        View v_first_driver = helper.getView(R.id.v_first_driver);
        helper.getView(R.id.v_last_driver);
        TextView tv_sorthour = (TextView) helper.getView(R.id.tv_sorthour);
        TextView tv_1_course_name = (TextView) helper.getView(R.id.tv_1_course_name);
        TextView tv_1_class_name = (TextView) helper.getView(R.id.tv_1_class_name);
        TextView tv_2_course_name = (TextView) helper.getView(R.id.tv_2_course_name);
        TextView tv_2_class_name = (TextView) helper.getView(R.id.tv_2_class_name);
        TextView tv_3_course_name = (TextView) helper.getView(R.id.tv_3_course_name);
        TextView tv_3_class_name = (TextView) helper.getView(R.id.tv_3_class_name);
        TextView tv_4_course_name = (TextView) helper.getView(R.id.tv_4_course_name);
        TextView tv_4_class_name = (TextView) helper.getView(R.id.tv_4_class_name);
        TextView tv_5_course_name = (TextView) helper.getView(R.id.tv_5_course_name);
        TextView tv_5_class_name = (TextView) helper.getView(R.id.tv_5_class_name);
        // All five columns are blanked first, so columns beyond the row's list stay empty instead
        // of keeping older text.
        setDefault(tv_1_course_name, tv_1_class_name, null);
        setDefault(tv_2_course_name, tv_2_class_name, null);
        setDefault(tv_3_course_name, tv_3_class_name, null);
        setDefault(tv_4_course_name, tv_4_class_name, null);
        setDefault(tv_5_course_name, tv_5_class_name, null);
        // Only the first period shows the top divider.
        if (item.getPosition() == 0) {
            v_first_driver.setVisibility(View.VISIBLE);
        } else {
            v_first_driver.setVisibility(View.GONE);

        }
        // Position is zero-based, so position 0 shows "1".
        tv_sorthour.setText(String.valueOf(item.getPosition() + 1));
        // Entries past the fifth are never shown, and a row with two entries fills columns 1 and 2
        // and leaves 3 to 5 blank.
        if (item.getList().size() != 0) {
            if (item.getList().size() > 0) {
                setDefault(tv_1_course_name, tv_1_class_name, item.getList().get(0));
            }
            if (item.getList().size() > 1) {
                setDefault(tv_2_course_name, tv_2_class_name, item.getList().get(1));
            }
            if (item.getList().size() > 2) {
                setDefault(tv_3_course_name, tv_3_class_name, item.getList().get(2));
            }
            if (item.getList().size() > 3) {
                setDefault(tv_4_course_name, tv_4_class_name, item.getList().get(3));
            }
            if (item.getList().size() > 4) {
                setDefault(tv_5_course_name, tv_5_class_name, item.getList().get(4));
            }
        }
    }

    @Override
    public void onItemClick(int rId, TSyllabusBean data, int position) {
    }

    /**
     * Writes the first course of the entry into the column, or clears both texts when the entry is
     * null or has no courses.
     */
    private void setDefault(TextView tv_course_name, TextView tv_class_name, TeacherSyllabusBean tsb) {
        if (tsb != null && tsb.getList().size() > 0) {
            CourseSyllabusBean courseSyllabusBean = tsb.getList().get(0);
            tv_course_name.setText(courseSyllabusBean.getCourseName());
            tv_class_name.setText(courseSyllabusBean.getName());
        } else {
            tv_course_name.setText("");
            tv_class_name.setText("");
        }
    }

    /**
     * Message 4096 is sent before anything else, then exactly one of 4099 on success or 4097 on
     * failure.
     */
    public void handleResultResponse(@NonNull JSONObject response, Handler httpHandler) {
        sendMsg(httpHandler, 4096);
        try {
            // Codes "0" and "1030" both count as success; a response without "code" throws and
            // ends in 4097.
            if ("0".equals(response.getString("code")) || "1030".equals(response.getString("code"))) {
                List<TSyllabusBean> rows;
                // A missing or empty body still binds an empty list, which clears any rows shown
                // before.
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItems(ja);
                } else {
                    rows = new ArrayList<>();
                }
                bindData(rows);
                sendMsg(httpHandler, 4099);
            } else {
                sendMsg(httpHandler, 4097);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sendMsg(httpHandler, 4097);
        }
    }

    /**
     * Builds one TSyllabusBean per outer element; e.g. a body of [[{...},{...}],[{...}]] gives two
     * rows with positions 0 and 1, holding two entries and one entry.
     */
    private List<TSyllabusBean> parseItems(JSONArray array) {
        List<TSyllabusBean> list = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                // Each outer element must itself be an array, or getJSONArray throws and parsing
                // stops.
                JSONArray jsonArray = array.getJSONArray(i);
                TSyllabusBean syllabusBean = new TSyllabusBean();
                syllabusBean.setPosition(i);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject object = jsonArray.getJSONObject(j);
                    TeacherSyllabusBean bean = new TeacherSyllabusBean();
                    bean.setWeek(object.optString("week"));
                    bean.setSorthour(object.optString("sorthour"));
                    // A missing classList leaves the entry with no courses, which setDefault shows
                    // as a blank column.
                    JSONArray classList = object.optJSONArray("classList");
                    if (classList != null) {
                        for (int m = 0; m < classList.length(); m++) {
                            JSONObject object1 = classList.getJSONObject(m);
                            CourseSyllabusBean item = new CourseSyllabusBean();
                            // optString yields an empty string for a missing key, so absent fields
                            // never fail the parse.
                            item.setId(object1.optString("id"));
                            item.setName(object1.optString("name"));
                            item.setCourseId(object1.optString("courseId"));
                            item.setCourseName(object1.optString("courseName"));
                            item.setTeacherId(object1.optString("teacherId"));
                            item.setTeacherName(object1.optString("teacherName"));
                            item.setClassroomId(object1.optString("classroomId"));
                            item.setClassroomName(object1.optString("classroomName"));
                            bean.addItem(item);
                        }
                    }
                    syllabusBean.addItem(bean);
                }
                list.add(syllabusBean);

            }
        } catch (JSONException e) {
            // The catch wraps the whole loop, so a bad element stops parsing and the rows finished
            // before it are returned, while the row being built is dropped.
            e.printStackTrace();
        }
        return list;
    }
}
