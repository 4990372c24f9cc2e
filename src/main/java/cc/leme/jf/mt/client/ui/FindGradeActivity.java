/*
 * Shows a pageable list of score records for one class and lets the user change which class is
 * queried. On creation, the class list and the app's selected class are read from the application
 * object, and a first page is requested. refreshListData and loadMoreData both build the same
 * request with doQuery and post it with MyRequest. Each parses the "achieve" array into ScoreBean
 * items and reports the outcome to the inherited handler as a message code. The classid, classname
 * and page fields are shared by the request builder, the class pickers and the network callbacks.
 * The inherited loadingStatus flag makes a second refresh or load-more call do nothing while one
 * is pending.
 */
package cc.leme.jf.mt.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.norneren.school.adapter.ScoreAdapter;
import com.norneren.school.bean.ScoreBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindGradeActivity extends BaseListViewActivity {
    private static final String TAG = FindGradeActivity.class.getSimpleName();
    private ImageView back;
    private TextView tv_title;

    private TextView classname_tv, right_arrow_tv;
    private LinearLayout add_class_to_view_lieanr;
    private boolean showClassInfoCurrentPage = true;
    /**
     * True until showClassByClick runs for the first time; that first call builds the class chips,
     * and later calls only toggle their visibility.
     */
    private boolean firstShow = true;
    private List<Classes> classList = null;
    /**
     * Whether the chip row is currently expanded; it decides which arrow icon is shown and whether
     * the next toggle hides or shows the row.
     */
    private boolean openStatus = false;
    private ClassClickListener classClickListener;
    /**
     * Index into classList of the selected class. Both the picker result and a chip tap update it,
     * and ClassClickListener ignores a tap on the index already stored here.
     */
    private int currentSelectClassIndex = 0;
    /**
     * The chip currently drawn as selected, kept so its style can be reset to normal when another
     * chip is tapped.
     */
    private TextView currentSelectClassTv = null;
    private LinearLayout show_class_linear;

    /**
     * The class sent by doQuery: null falls back to the user's own class, and "-1" omits the class
     * parameter entirely.
     */
    private String classname, classid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_grade);
        initActivity();
        classClickListener = new ClassClickListener();
        classList = getApp().getClassesList();
        // showFirstClassInfo sets classid before refreshListData runs, so the first query targets
        // the app's selected class rather than the fallback in doQuery.
        showFirstClassInfo();
        refreshListData();
    }

    protected void onResume() {
        super.onResume();
        // Page tracking starts and the query event is logged on every return to the foreground;
        // onPause ends the page so each visit is counted once.
        MobclickAgent.onPageStart(UmengEventKey.achievement_query);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.achievement_query);

    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.achievement_query);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
                break;
            case R.id.ll_show_class:
                // Opens the class picker; its choice returns through onActivityResult with the
                // SELECT_CLASS result code.
                SelClassesByGradeActivity.go2SelectClasses(this,false,false,false,null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode rather than requestCode, because the picker reports a selection
        // through its result code.
        switch (resultCode) {
            case LemiActivity.SELECT_CLASS:
                if (data != null) {
                    classid = data.getStringExtra("classid");
                    classname = data.getStringExtra("classname");
                    // Defaults to 0 when the picker sends no position.
                    currentSelectClassIndex = data.getIntExtra("position", 0);
                    classname_tv.setText(classname);
                    // refreshListData resets page to 1, so the list reloads from the start for the
                    // new class.
                    refreshListData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * @Description: 展开或收起班级列表
     */
    private void showClassByClick() {
        // The first call also fills the chip row through showClasses; afterwards only visibility
        // and the arrow icon change, so chips are never added twice.
        if (firstShow) {//第一次进入时显示班级
            firstShow = false;
            openStatus = true;
            add_class_to_view_lieanr.setVisibility(View.VISIBLE);
            right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
            showClasses();
        } else {
            if (openStatus) {//展开后点击箭头
                openStatus = false;
                add_class_to_view_lieanr.setVisibility(View.GONE);
                right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_down_icon);
            } else {//关闭后第一次点击箭头
                openStatus = true;
                add_class_to_view_lieanr.setVisibility(View.VISIBLE);
                right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
            }
        }
    }

    /**
     * @Description: 对右边班级信息进行赋值
     */
    private void showClasses() {
        // With an empty or null list nothing changes; otherwise the selection is reset to the
        // first class, replacing the class showFirstClassInfo picked.
        if (classList != null && classList.size() > 0) {
            Classes classes = classList.get(0);
            classname = classes.getClassname();
            classid = classes.getClassid();
            classname_tv.setText(classname);
            //将班级信息添加到右侧
            showClassToScrollView();
        }
    }

    /**
     * @Description: 将班级信息添加到右侧scrollview中
     */
    private void showClassToScrollView() {
        int view_margin = Util.dip2px(this, 5);
        int text_top_bottom_padding = Util.dip2px(this, 8);
        //每行三个，每个左右各留一个margin
        int width = (Util.screenWidth - view_margin * 6) / 3;
        LinearLayout.LayoutParams layoutParams;
        for (int i = 0; i < classList.size(); i++) {
            Classes classes = classList.get(i);
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.width = width;
            layoutParams.leftMargin = view_margin;
            layoutParams.rightMargin = view_margin;
            TextView textview = new TextView(this);
            textview.setPadding(0, text_top_bottom_padding, 0, text_top_bottom_padding);
            LogUtil.i("className=" + classes.getClassname() + ",Classid=" + classes.getClassid());
            // The first chip starts highlighted and is remembered, which matches showClasses
            // selecting index 0.
            if (i == 0) {
                currentSelectClassTv = textview;
                textview.setBackgroundResource(R.drawable.home_school_class_select);
                textview.setTextColor(getResources().getColor(R.color.common_white));
            } else {
                textview.setBackgroundResource(R.drawable.home_school_class_normal);
                textview.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
            }
            textview.setGravity(Gravity.CENTER);
            textview.setText(classes.getClassname());
            // ClassClickListener reads this tag back as the position in classList.
            textview.setTag(i);
            textview.setOnClickListener(classClickListener);
            add_class_to_view_lieanr.addView(textview, layoutParams);
        }
    }



    /**
     * @Description: 默认显示当前选中的班级信息
     */
    private void showFirstClassInfo() {
        classList = getApp().getClassesList();
        if (classList != null && classList.size() > 0) {
            // Uses the application's selected class rather than the first list entry. When the
            // list is empty this is skipped and classid stays null, so doQuery falls back to the
            // user's own class.
            Classes classes = getApp().getSelClass();
            classname = classes.getClassname();
            classid = classes.getClassid();
            classname_tv.setText(classname);
            LogUtil.i("classname=" + classname + ",classid=" + classid);
            if (classList.size() > 10) {
                showClassInfoCurrentPage = false;
            }
        }
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // The caller may pass a title extra; when it is null or empty, the default query title is
        // shown.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        } else {
            tv_title.setText(getString(R.string.query_grade));
        }
        classname_tv = (TextView) findViewById(R.id.tv_class_name);
        add_class_to_view_lieanr = (LinearLayout) findViewById(R.id.ll_add_class_to_view);
        show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);
        right_arrow_tv = (TextView) findViewById(R.id.tv_right_arrow);

        // The adapter is bound to the inherited data list, which the base handler fills from the
        // success messages sent below.
        adapter = new ScoreAdapter(this, data, R.layout.sc_grade_item);
        listview.getRefreshableView().setAdapter(adapter);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        show_class_linear.setOnClickListener(this);
    }

    @Override
    protected void refreshDataCallback() {
        // Pull-to-refresh from the base list reloads the first page.
        refreshListData();
    }

    @Override
    protected void loadMoredDataCallback() {
        loadMoreData();
    }

    @Override
    protected void baseHandleMessageCallback(Message msg) {

    }

    /**
     * @Description: 加载更多数据
     */
    private void loadMoreData() {
        // The flag is cleared in both callbacks, so a failed request does not block later loads.
        if (!loadingStatus) {
            loadingStatus = true;

            JSONObject jsonObject = doQuery().getJsonObject();
            LogUtil.i(jsonObject.toString());
            MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
                @Override
                public void onMySuccess(JSONObject result) {
                    loadingStatus = false;
                    LogUtil.i(result.toString());
                    parserLoadMoreJson(result);
                }

                @Override
                public void onMyError(VolleyError error) {
                    loadingStatus = false;
                    Util.toast(getString(R.string.load_more_data_failed));
                    // Tells the base handler that loading more failed, after the toast has
                    // informed the user.
                    myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
                }
            });
        }
    }

    private void parserLoadMoreJson(JSONObject reply) {
        try {
            String code = reply.getString("code");

            // The server reports success as code "0"; any other code is treated as a failed load.
            if (!"0".equals(code)) {
                Util.toast(getString(R.string.load_more_data_failed));
                myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
            } else {
                JSONArray score = reply.getJSONArray("achieve");


                List<ScoreBean> result = parserItemJson(score);

                // An empty page is reported as LOAD_ALL_DATA_SUCCESS, meaning there is nothing
                // further to append.
                if (result.size() > 0) {
                    myhandler.sendMessage(myhandler.obtainMessage(LOAD_MORE_DATA_SUCCESS, result));
                } else {
                    myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
                }
            }
        } catch (JSONException e) {
            // A missing "code" or "achieve" key ends here with a stack trace, and no message is
            // sent to the handler.
            e.printStackTrace();
        }
    }

    private void refreshListData() {
        if (!loadingStatus) {
            loadingStatus = true;
            // A refresh always requests the first page, whatever page was loaded last.
            page = 1;
            JSONObject jsonObject = doQuery().getJsonObject();
            LogUtil.d(TAG, jsonObject.toString());
            MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
                @Override
                public void onMySuccess(JSONObject result) {
                    loadingStatus = false;
                    LogUtil.i(result.toString());
                    parserRefreshListJson(result);
                }

                @Override
                public void onMyError(VolleyError error) {
                    loadingStatus = false;
                    Util.toast(getString(R.string.load_more_data_failed));
                    myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
                }
            });
        }
    }

    /**
     * Builds the score query from fixed command fields, the session id, the current page, the
     * class rules described at classid, a fixed date window and the app's cid.
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();

        req.put("cmd", "32");
        req.put("action", "1");
        req.put("sid", getApp().getMy().getSid());
        // The page number is sent as a string, for example "1" after a refresh.
        req.put("currpage", "" + page);

        if (!"-1".equals(classid)) {
            if (classid != null) {
                req.put("classid", classid);
            } else {
                req.put("classid", getApp().getMy().getClassid());
            }
        }


        req.put("datetime", "2000-01-01");//查询起始日期
        req.put("datetime1", "2099-01-01");//查询结束日期


        req.put("cid", getApp().getCid());

        return req;
    }

    private void parserRefreshListJson(JSONObject reply) {
        try {
            String code = reply.getString("code");

            if (!"0".equals(code)) {
                Util.toast(getString(R.string.request_data_failed));
                myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
            } else {
                JSONArray score = reply.getJSONArray("achieve");


                List<ScoreBean> result = parserItemJson(score);

                if (result.size() > 0) {
                    myhandler.sendMessage(myhandler.obtainMessage(LOAD_REFRESH_DATA_SUCCESS, result));
                } else {
                    // A successful reply with an empty array is reported as "no data" rather than
                    // as a failure.
                    myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_NOT_DATA);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the server's order. optString yields an empty string for a missing key, so an
     * incomplete item still parses, but an element that is not an object throws and discards the
     * whole list.
     */
    private List<ScoreBean> parserItemJson(JSONArray score) throws JSONException {
        List<ScoreBean> result = new ArrayList<>();
        for (int i = 0; i < score.length(); i++) {
            ScoreBean scoreBean = new ScoreBean();
            JSONObject jsonObject = score.getJSONObject(i);
            scoreBean.setScore(jsonObject.optString("score"));
            scoreBean.setSubject(jsonObject.optString("course"));
            scoreBean.setStudentName(jsonObject.optString("stuname"));
            // The "testname" value is stored as the test time.
            scoreBean.setTestTime(jsonObject.optString("testname"));

            result.add(scoreBean);
        }
        return result;
    }

    /**
     * Handles taps on class chips: it moves the highlight to the tapped chip, switches the queried
     * class and reloads the list.
     */
    private class ClassClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            TextView classNameTv = (TextView) v;
            // Tapping the already selected chip does nothing, which avoids a redundant reload.
            if (position < 0 || currentSelectClassIndex == position) {
                return;
            }
            currentSelectClassIndex = position;
            Classes classes = classList.get(position);
            classname = classes.getClassname();
            classid = classes.getClassid();

            classname_tv.setText(classname);
            LogUtil.i("classid=" + classid + ",classname_tv=" + classname_tv);
            // The tapped chip is highlighted before the previous one is reset; if both are the
            // same view, the guard above has already returned.
            classNameTv.setBackgroundResource(R.drawable.home_school_class_select);
            classNameTv.setTextColor(getResources().getColor(R.color.common_white));
            if (currentSelectClassTv != null) {
                currentSelectClassTv.setBackgroundResource(R.drawable.home_school_class_normal);
                currentSelectClassTv.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
            }
            currentSelectClassTv = classNameTv;
            refreshListData();
        }

    }
}
