/*
 * Shows a paged list of teacher feed entries for one class, loaded from the JSON service with cmd
 * "33". It also lets the user switch class, open the publish screen, or delete an entry. After
 * initActivity, onCreate reads the app's class list and selected class into classid and classname,
 * then loads page one. Refresh and load-more both build their request through doQuery and share
 * the inherited loadingStatus flag, so only one list request runs at a time. Parsed beans go to
 * the inherited myhandler as messages. A delete first stores the tapped entry's id in a field,
 * confirms through a dialog, posts action "3", and on success reloads page one.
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
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.school.adapter.TeacherFeedAdapter;
import com.norneren.school.bean.TeacherFeedBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherFeedActivity extends BaseListViewActivity {

    /**
     * Used both as the log tag and as the tag passed to MyRequest for every request made here.
     */
    private static final String TAG = TeacherFeedActivity.class.getSimpleName();

    private TextView right_arrow_tv;
    private ImageView back;
    private TextView tv_title;
    private TextView add_tv;

    /**
     * Receives one TextView per class from showClassToScrollView; showClassByClick shows and hides
     * it.
     */
    private LinearLayout add_class_to_view_lieanr;

    private LinearLayout show_class_linear;

    private TextView classname_tv;
    private String classname;
    /**
     * Class sent by doQuery: null falls back to the user's own class id, and "-1" leaves classid
     * out of the request.
     */
    private String classid;
    private boolean showClassInfoCurrentPage = true;
    /**
     * Together with openStatus, decides in showClassByClick whether to build the class buttons
     * (first call only) or just toggle their visibility.
     */
    private boolean firstShow = true;
    private List<Classes> classList = null;

    private boolean openStatus = false;
    /**
     * Index of the highlighted class button; also set from the "position" extra returned by the
     * class picker.
     */
    private int currentSelectClassIndex = 0;
    /**
     * Kept so the next class tap can reset this view to the normal background and text colour.
     */
    private TextView currentSelectClassTv = null;

    private ClassClickListener classClickListener;
    /**
     * Id of the entry waiting for delete confirmation; set in the adapter callback and read by
     * getDelDataParams.
     */
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_teacherfeed);
        initActivity();
        // Must exist before showClassToScrollView runs, because each class button gets this
        // listener.
        classClickListener = new ClassClickListener();
        classList = getApp().getClassesList();
        showFirstClassInfo();
        // First request always asks for page one for the class chosen by showFirstClassInfo.
        refreshListData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking started here is ended in onPause.
        MobclickAgent.onPageStart(UmengEventKey.teacher_comments);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.teacher_comments);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.teacher_comments);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
                break;
            case R.id.tv_add:
                PublishTeacherFeedActivity.navigation(this);
                break;
            case R.id.ll_show_class:
                // The class picker reports back through onActivityResult with the SELECT_CLASS
                // result code.
                SelClassesByGradeActivity.go2SelectClasses(this,false,false,false,null);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode: results 1 and 2 only trigger a reload of page
        // one, whichever screen returned them.
        switch (resultCode) {
            case 1:
            case 2:
                refreshListData();
                break;
            case LemiActivity.SELECT_CLASS:
                // 班级选择页返回的结果
                if (null!=data){
                    classid = data.getStringExtra("classid");
                    classname = data.getStringExtra("classname");
                    currentSelectClassIndex = data.getIntExtra("position", 0);
                    classname_tv.setText(classname);
                    refreshListData();
                }
                break;
        }
    }

    // 显示班级，当用户点击后点击隐藏
    private void showClassByClick() {
        // Buttons are added to the container only on the first call, so repeated taps never add
        // them twice; later calls only flip openStatus, visibility and the arrow icon.
        if (firstShow) {
            firstShow = false;
            openStatus = true;
            add_class_to_view_lieanr.setVisibility(View.VISIBLE);
            right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
            showClasses();
        } else {
            if (openStatus) {
                openStatus = false;
                add_class_to_view_lieanr.setVisibility(View.GONE);
                right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_down_icon);
            } else {
                openStatus = true;
                add_class_to_view_lieanr.setVisibility(View.VISIBLE);
                right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
            }
        }

    }

    // 显示第一个班级信息
    private void showClasses() {
        // Resets the chosen class to list element 0, which matches the button that
        // showClassToScrollView highlights at i == 0.
        if (classList != null && classList.size() > 0) {
            Classes classes = classList.get(0);
            classname = classes.getClassname();
            classid = classes.getClassid();
            classname_tv.setText(classname);
            showClassToScrollView();
        }
    }

    // 显示班级信息到scrollview
    private void showClassToScrollView() {
        int space = Util.dip2px(this, 5);
        int padding = Util.dip2px(this, 8);
        // Each button has a margin of space on both sides, so three buttons use 6 × space in
        // margins. For example, with space = 10 px on a 1080 px screen, width = (1080 − 60) / 3 =
        // 340 px.
        int width = (Util.screenWidth - (space * 6)) / 3;
        for (int i = 0; i < classList.size(); i++) {
            Classes classes = classList.get(i);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.width = width;
            lp.leftMargin = space;
            lp.rightMargin = space;
            TextView textview = new TextView(this);
            textview.setPadding(0, padding, 0, padding);
            LogUtil.i("className=" + classes.getClassname() + ",Classid=" + classes.getClassid());
            // The first button starts highlighted and is remembered so a later tap can
            // un-highlight it.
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
            // ClassClickListener reads this index back to find the tapped class in classList.
            textview.setTag(Integer.valueOf(i));
            textview.setOnClickListener(classClickListener);
            add_class_to_view_lieanr.addView(textview, lp);
        }
    }

    // 显示当前选中的班级
    private void showFirstClassInfo() {
        classList = getApp().getClassesList();
        if (classList != null && classList.size() > 0) {
            // Takes the app's selected class rather than list element 0, so the header reflects
            // the earlier choice; with an empty or null list the header text is left unchanged.
            Classes classes = getApp().getSelClass();
            classname = classes.getClassname();
            classid = classes.getClassid();
            classname_tv.setText(classname);
            if (classList.size() > 10) {
                // Set only when there are more than ten classes; nothing else shown here reads it.
                showClassInfoCurrentPage = false;
            }
        }
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        add_tv = (TextView) findViewById(R.id.tv_add);
        add_tv.setVisibility(View.VISIBLE);
        add_tv.setText("添加");
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)){
            tv_title.setText(title);
        }else {
            tv_title.setText(getString(R.string.txt_home_teacher_comment));
        }

        classname_tv = (TextView) findViewById(R.id.tv_class_name);
        add_class_to_view_lieanr = (LinearLayout) findViewById(R.id.ll_add_class_to_view);
        show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);
        right_arrow_tv = (TextView) findViewById(R.id.tv_right_arrow);
        // The adapter is built over the inherited data list, which the base class fills from
        // handler messages.
        adapter = new TeacherFeedAdapter(this, data, R.layout.sc_teacherfeeditem);
        ((TeacherFeedAdapter) adapter).setCallback(new TeacherFeedAdapter.Callback() {
            @Override
            public void onDelItem(int position) {
                // Deletion is two-step: the entry's id is kept in the field, and the request is
                // sent only after the dialog is confirmed.
                TeacherFeedBean bean = (TeacherFeedBean) adapter.getItem(position);
                id = bean.getId();
                LogUtil.i(TAG, "del id=" + id);
                showDelDialog();
            }
        });
        // The list is a refreshable wrapper, so the adapter goes on the inner view it exposes.
        listview.getRefreshableView().setAdapter(adapter);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        add_tv.setOnClickListener(this);
        show_class_linear.setOnClickListener(this);
    }

    @Override
    protected void refreshDataCallback() {
        refreshListData();
    }

    @Override
    protected void loadMoredDataCallback() {
        loadMoreData();
    }

    @Override
    protected void baseHandleMessageCallback(Message msg) {

    }

    private void loadMoreData() {
        // Returns at once while any list request is in flight, so a load-more cannot overlap a
        // refresh.
        if (loadingStatus) {
            return;
        }
        loadingStatus = true;
        // Only load-more shows a progress dialog; refresh does not.
        showMyProgress(getString(R.string.progress_requesting));
        JsonRequest requestParams = doQuery();
        JSONObject jsonObject = requestParams.getJsonObject();
        LogUtil.i(jsonObject.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                loadingStatus = false;
                hideMyProgress();
                LogUtil.i(response.toString());
                parserLoadMoreJson(response);
            }

            @Override
            public void onMyError(VolleyError error) {
                loadingStatus = false;
                hideMyProgress();
                Util.toast(getString(R.string.load_more_data_failed));
                myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
            }
        });
    }

    private void parserLoadMoreJson(JSONObject response) {
        try {
            String code = response.getString("code");
            // Any code other than "0" counts as a failure and sends LOAD_MORE_DATA_FAIL.
            if (!"0".equals(code)) {
                Util.toast(getString(R.string.error_save_fail));
                myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
            } else {
                JSONArray body = response.getJSONArray("teacherFeed");
                List<TeacherFeedBean> result = parserItemJson(body);
                // An empty array means no further pages, so LOAD_ALL_DATA_SUCCESS is sent instead
                // of an empty success.
                if (result.size() > 0) {
                    myhandler.sendMessage(myhandler.obtainMessage(LOAD_MORE_DATA_SUCCESS, result));
                } else {
                    myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
                }
            }
        } catch (JSONException e) {
            // A missing "code" or "teacherFeed" ends here: the stack trace is printed and no
            // handler message is sent.
            e.printStackTrace();
        }
    }

    private void refreshListData() {
        if (loadingStatus)
            return;
        loadingStatus = true;
        // Page is reset before doQuery reads it, so the request always carries currpage 1.
        page = 1;
        JsonRequest requestParams = doQuery();
        JSONObject jsonObject = requestParams.getJsonObject();
        LogUtil.d(TAG, jsonObject.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                loadingStatus = false;
                LogUtil.d(TAG, response.toString());
                parserRefreshListJson(response);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.d(TAG, error.toString());
                loadingStatus = false;
                Util.toast(getString(R.string.error_network_wrong));
                myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "33");
        req.put("action", "1");
        req.put("sid", getApp().getMy().getSid());
        req.put("currpage", "" + page);
        // "-1" sends no classid at all; null uses the logged-in user's class id; any other value
        // is sent as is.
        if (!"-1".equals(classid)) {
            if (classid != null) {
                req.put("classid", classid);
            } else {
                req.put("classid", getApp().getMy().getClassid());
            }
        }
        // Fixed date bounds are sent with every list query; the dates do not depend on anything
        // the user chooses.
        req.put("datetime", "2000-01-01");
        req.put("datetime1", "2099-01-01");
        req.put("cid", getApp().getCid());
        return req;
    }

    private void parserRefreshListJson(JSONObject response) {
        try {
            String code = response.getString("code");
            // Same code check as load-more, but a failure here sends LOAD_REFRESH_DATA_FAIL with a
            // different toast.
            if (!"0".equals(code)) {
                Util.toast(getString(R.string.request_data_failed));
                myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
            } else {
                JSONArray teacherFeed = response.getJSONArray("teacherFeed");
                List<TeacherFeedBean> result = parserItemJson(teacherFeed);
                // An empty array sends LOAD_REFRESH_DATA_NOT_DATA so the base class can show its
                // empty state.
                if (result.size() > 0)
                    myhandler.sendMessage(myhandler.obtainMessage(LOAD_REFRESH_DATA_SUCCESS, result));
                else {
                    myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_NOT_DATA);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses optString, so a missing key becomes an empty string; only a non-object array element
     * throws, and that aborts the whole parse. The server's "testname" is stored as the content.
     */
    private List<TeacherFeedBean> parserItemJson(JSONArray teacherFeed) throws JSONException {
        List<TeacherFeedBean> result = new ArrayList<>();
        for (int i = 0; i < teacherFeed.length(); i++) {
            TeacherFeedBean teacherBean = new TeacherFeedBean();
            JSONObject jsonObject = teacherFeed.getJSONObject(i);
            teacherBean.setId(jsonObject.optString("id"));
            teacherBean.setContent(jsonObject.optString("testname"));
            teacherBean.setOperName(jsonObject.optString("opername"));
            teacherBean.setPhotoUrl(jsonObject.optString("photourl"));
            teacherBean.setScore(jsonObject.optString("score"));
            teacherBean.setOperTime(jsonObject.optString("opertime"));
            teacherBean.setStudentName(jsonObject.optString("stuname"));
            teacherBean.setPicture(jsonObject.optString("picture"));
            teacherBean.setOpermobile(jsonObject.optString("opermobile"));
            result.add(teacherBean);
        }
        return result;
    }

    private void showDelDialog() {
        final DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否确定删除？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        // The callback ignores its position argument and deletes the id stored before the dialog
        // opened.
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                delData2Server();
            }
        });
        deleteDialog.show();
    }

    /**
     * On success, page one is reloaded; on a failure code or a network error the list stays as it
     * was.
     */
    private void delData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JsonRequest requestParams = getDelDataParams();
        JSONObject jsonObject = requestParams.getJsonObject();
        LogUtil.d(TAG, "delData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "delData2Server: response=" + response);
                Util.hideProgress();
                String code = response.optString("code");
                if ("0".equals(code)) {
                    Util.toast("删除成功");
                    refreshListData();
                } else {
                    Util.toast("删除失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
    }

    /**
     * Same cmd as the list query, with action "3". The entry is identified only by the stored id
     * plus cid, here taken from LemiApp.getInstance().
     */
    private JsonRequest getDelDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "33");
        req.put("action", "3");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("id", id);
        return req;
    }

    private class ClassClickListener implements android.view.View.OnClickListener {
        public void onClick(View view) {
            // The tag set in showClassToScrollView gives the button's position in classList.
            int index = (Integer) view.getTag();
            TextView textview = (TextView) view;
            if (index >= 0)
                if (currentSelectClassIndex != index) {
                    currentSelectClassIndex = index;
                    Classes classes = classList.get(index);
                    classname = classes.getClassname();
                    classid = classes.getClassid();
                    classname_tv.setText(classname);
                    LogUtil.i("classid=" + classid + ",classname_tv=" + classname_tv);
                    textview.setBackgroundResource(R.drawable.home_school_class_select);
                    textview.setTextColor(getResources().getColor(R.color.common_white));
                    // Null only if no button was ever highlighted; otherwise the old button is
                    // reset before this one becomes current.
                    if (currentSelectClassTv != null) {
                        currentSelectClassTv.setBackgroundResource(R.drawable.home_school_class_normal);
                        currentSelectClassTv.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
                    }
                    currentSelectClassTv = textview;
                    refreshListData();
                }
        }
    }
}
