/*
 * Shows a weekly timetable for one school class in a pull-to-refresh list. On creation, and again
 * whenever a class is picked in the selection screen, refreshListData posts a query for the
 * current classid to the JSON service. The reply's first classtab entry holds one comma-separated
 * course string. That string is split into the shared courses array and cut into ten six-cell
 * rows, one SyllabusBean each. Results and failures reach the inherited handler as load messages.
 * The loadingStatus flag stops a second request from starting while one is in flight.
 */
package cc.leme.jf.mt.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;
import cc.leme.jf.common.base.BaseListViewActivity;

import com.android.volley.VolleyError;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.school.adapter.SyllabusAdapter;
import com.norneren.school.bean.SyllabusBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyllabusActivity extends BaseListViewActivity {

    private static final String TAG = SyllabusActivity.class.getSimpleName();
    private TextView tv_title;
    private ImageView back;

    /**
     * Both start from the app's selected class in initView and are replaced by a selection result;
     * classid goes into every query.
     */
    private String classname = null, classid = null;
    private TextView classname_tv;
    private TextView right_arrow_tv;

    /**
     * Flat cell list written by parserItemJson before setClassEvent reads it, six cells per row;
     * the null fallback in parseRows shows row zero as a blank corner plus five weekday labels.
     */
    private String[] courses = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_syllabus);
        initActivity();
        refreshListData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start here pairs with onPageEnd in onPause, and the event is counted each time
        // the screen returns to the front.
        MobclickAgent.onPageStart(UmengEventKey.show_schedule);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.show_schedule);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.show_schedule);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.ll_show_class:
                SelClassesByGradeActivity.go2SelectClasses(this, false, false, false, null);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selection screen reports a chosen class through the result code, not the request
        // code, so any other result is ignored.
        switch (resultCode) {
            // class chosen in SelClassesByGradeActivity
            case LemiActivity.SELECT_CLASS: {
                // Without data, the current class and list stay unchanged.
                if (data != null) {
                    classid = data.getStringExtra("classid");
                    classname = data.getStringExtra("classname");
                    classname_tv.setText(classname);
                    refreshListData();
                }
            }
            break;
        }
    }

    @Override
    protected void initView() {

        back = (ImageView) findViewById(R.id.back);

        tv_title = (TextView) findViewById(R.id.tv_title);

        String title = getIntent().getStringExtra("title");

        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        } else {
            tv_title.setText(getString(R.string.txt_home_class_schedule));
        }
        classname_tv = (TextView) findViewById(R.id.tv_class_name);
        right_arrow_tv = (TextView) findViewById(R.id.tv_right_arrow);
        adapter = new SyllabusAdapter(this, data, R.layout.sc_syllabusitem);
        findViewById(R.id.ll_show_class).setOnClickListener(this);
        listview.getRefreshableView().setAdapter(adapter);
        // The label is set only when both values exist, but classid is kept even when the name is
        // null and is still sent with the query.
        Classes cls = getApp().getSelClass();
        classid = cls.getClassid();
        classname = cls.getClassname();
        if(classid != null && classname != null) {
            classname_tv.setText(classname);
        }
    }


    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
    }

    @Override
    protected void refreshDataCallback() {
        refreshListData();
    }

    @Override
    protected void loadMoredDataCallback() {
    }

    @Override
    protected void baseHandleMessageCallback(Message msg) {
    }

    private void refreshListData() {
        // While a request is pending, further refresh calls are dropped rather than queued.
        if (!loadingStatus) {
            loadingStatus = true;
            // The page is reset, but loadMoredDataCallback does nothing, so only page one is ever
            // fetched.
            page = 1;
            JSONObject param = doQuery().getJsonObject();
            LogUtil.d(TAG, param.toString());
            MyRequest.requestPost(Constants.MT_JSON_SERVICE, param, TAG, new VolleyInterface() {
                @Override
                public void onMySuccess(JSONObject result) {
                    // The flag is cleared before parsing, so a parse failure cannot block later
                    // refreshes.
                    loadingStatus = false;
                    LogUtil.d(TAG, result.toString());
                    parserRefreshListJson(result);
                }

                @Override
                public void onMyError(VolleyError error) {
                    loadingStatus = false;
                    Util.toast(getString(R.string.error_network_wrong));
                    // Network errors end with the same fail message as a non-zero reply code.
                    myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
                }
            });
        }
    }

    private JsonRequest doQuery() {
        JsonRequest jsonRequest = new JsonRequest();
        // cmd and action are fixed values for this query; sid and cid come from app state.
        jsonRequest.put("cmd", "31");
        jsonRequest.put("action", "1");
        jsonRequest.put("sid", getApp().getMy().getSid());
        jsonRequest.put("classid", classid);
        jsonRequest.put("cid", getApp().getCid());
        return jsonRequest;
    }

    private void parserRefreshListJson(JSONObject jobj) {
        try {
            String ret = jobj.getString("code");

            // Only the string "0" counts as success; any other code reports a failed load.
            if (!"0".equals(ret)) {
                Util.toast(getString(R.string.request_data_failed));
                myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
            } else {
                JSONArray des = jobj.getJSONArray("classtab");
                List<SyllabusBean> eventList = parserItemJson(des);
                // An empty classtab array yields an empty list and therefore the no-data message.
                if (eventList.size() > 0) {
                    myhandler.sendMessage(myhandler.obtainMessage(LOAD_REFRESH_DATA_SUCCESS, eventList));
                } else {
                    myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_NOT_DATA);
                }
            }
        } catch (JSONException e) {
            // A missing code, classtab or course field is only printed, and no handler message is
            // sent.
            e.printStackTrace();
        }
    }


    private List<SyllabusBean> parserItemJson(JSONArray array) throws JSONException {
        List<SyllabusBean> results = new ArrayList<SyllabusBean>();

        if (array.length() != 0) {
            // Only the first classtab element is read; any further elements are ignored.
            JSONObject obj = array.getJSONObject(0);
            String row = obj.getString("course");
            courses = parseRows(row);

            // Rows 1 to 10 are built and row 0 is skipped. Row 10 reads indices 61 to 65, so a
            // full table needs 66 cells.
            for (int i = 1; i < 11; i++) {
                results.add(setClassEvent(i));
            }
        }


        return results;
    }


    /**
     * Builds one timetable row from the flat course list, where every row takes six cells.
     */
    private SyllabusBean setClassEvent(int num) {
        SyllabusBean classEvent = new SyllabusBean();
        String tmpValue;
        // Index num*6, the first cell of each row, is never read; cells +1 to +5 go to the five
        // setters. Example: num=2 reads indices 13 to 17. With a courses length of 15, cells 13
        // and 14 are filled and 15 to 17 become empty strings.
        if (num * 6 + 1 < courses.length) {
            tmpValue = courses[num * 6 + 1];
            if (!TextUtils.isEmpty(tmpValue)) {
                // Every space is removed, not just leading and trailing ones.
                tmpValue = tmpValue.replaceAll(" ", "");
            } else {
                // Only an empty cell inside the array reaches this branch. String.split drops
                // trailing empty strings, so empty cells at the end fall out of range and become
                // "" instead.
                tmpValue = getString(R.string.txt_no_data);
            }
            classEvent.setFirstClass(tmpValue);
        } else {
            classEvent.setFirstClass("");
        }
        if (num * 6 + 2 < courses.length) {
            tmpValue = courses[num * 6 + 2];
            if (!TextUtils.isEmpty(tmpValue)) {
                tmpValue = tmpValue.replaceAll(" ", "");
            } else {
                tmpValue = getString(R.string.txt_no_data);
            }
            classEvent.setSecondClass(tmpValue);
        } else {
            classEvent.setSecondClass("");
        }
        if (num * 6 + 3 < courses.length) {
            tmpValue = courses[num * 6 + 3];
            if (!TextUtils.isEmpty(tmpValue)) {
                tmpValue = tmpValue.replaceAll(" ", "");
            } else {
                tmpValue = getString(R.string.txt_no_data);
            }
            classEvent.setThirdClass(tmpValue);
        } else {
            classEvent.setThirdClass("");
        }
        if (num * 6 + 4 < courses.length) {
            tmpValue = courses[num * 6 + 4];
            if (!TextUtils.isEmpty(tmpValue)) {
                tmpValue = tmpValue.replaceAll(" ", "");
            } else {
                tmpValue = getString(R.string.txt_no_data);
            }
            classEvent.setFourthClass(tmpValue);
        } else {
            classEvent.setFourthClass("");
        }
        if (num * 6 + 5 < courses.length) {
            tmpValue = courses[num * 6 + 5];
            if (!TextUtils.isEmpty(tmpValue)) {
                tmpValue = tmpValue.replaceAll(" ", "");
            } else {
                tmpValue = getString(R.string.txt_no_data);
            }
            classEvent.setFivthClass(tmpValue);
        } else {
            classEvent.setFivthClass("");
        }
        return classEvent;
    }

    /**
     * The null fallback has only six cells. Every row setClassEvent builds then has all five
     * indices out of range, which gives ten rows of empty strings.
     */
    public String[] parseRows(String row) {
        if (row == null) {
            return new String[]{" ", getString(R.string.week_mon), getString(R.string.week_tue), getString(R.string.week_wed), getString(R.string.week_thu), getString(R.string.week_fri)};
        }
        return row.split(",");
    }

}
