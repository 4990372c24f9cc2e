/*
 * Publishes a personal honour for students the user picks, or edits or deletes an existing record
 * when one arrives as the "bean" extra. On load it first fills the prize tags, student tags and
 * label list from ACache. It then refreshes them with chained POST requests: prizes, then students
 * (new records only), then labels, caching each code "0" reply under TAG plus a suffix. The user
 * picks one prize, a label through SelectTimeDialog, a star rating and, for new records, one or
 * more students. Publishing validates these and uploads photos through Upload9PhotoProvider, and
 * only the upload's success callback sends the create or save request; whether bean is null
 * decides every branch between the two modes.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.StudentBean;
import cc.leme.jf.common.base.LemePLVBaseActivity;
import cc.leme.jf.view.TagAdapter;
import cc.leme.jf.view.TagFlowLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.norneren.dialog.DeleteDialog;
import com.norneren.dialog.SelectTimeDialog;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.home.bean.PrizeBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.school.bean.PrizeStartBean;
import com.norneren.util.ACache;
import com.norneren.view.Upload9PhotoProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布一条个人荣誉
 */
public class PublishPersonalHonourActivity2 extends LemePLVBaseActivity {
    private ImageView back;
    /**
     * Also serves as the cache-key prefix ("prize", "student" and "label" are appended), the
     * request tag and the analytics page name.
     */
    private String TAG = PublishPersonalHonourActivity2.class.getSimpleName();
    private String classid, className, studentName;
    /**
     * Label text sent with create and save requests; it starts as the edited record's label and is
     * replaced by the SelectTimeDialog choice.
     */
    private String label;
    private TextView tv_please_time;
    private String tid;
    private Button btn_publish_prize;
    private TagFlowLayout prize_name_layout;//奖项列表
    /**
     * Prize tags; a row whose state is "1" is the selected one, and the tag view reads that state
     * to draw it.
     */
    private List<PrizeBean> prizeRows = new ArrayList<>();
    private List<HonourLabelBean> labelRows = new ArrayList<>();
    /**
     * Holds at most one prize, the same object as prizeRows.get(currentPrizeIndex); create and
     * save read its first element.
     */
    private List<PrizeBean> mSelectPrize = new ArrayList<>();

    private List<StudentBean> mStudentRows = new ArrayList<StudentBean>();//学生列表
    /**
     * Students ticked in the tag list; their ids become the request body when a new record is
     * published.
     */
    private List<StudentBean> mSelectStudent = new ArrayList<>();

    private TagFlowLayout prize_class_layout;
    private TagAdapter tagAdapter;
    private SelectTimeDialog selectTimeDialog;
    private RelativeLayout rl_select_time;
    /**
     * Index of the highlighted prize in prizeRows, or -1 when none is selected.
     */
    private int currentPrizeIndex = -1;
    private RatingBar big_ratingbar;
    /**
     * Record being edited; null means a new honour is being published.
     */
    private PrizeStartBean bean;
    /**
     * Owns the photo grid and its upload; its callback sends the final create or save request.
     */
    private Upload9PhotoProvider provider;
    private ACache aCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_person_honour);
        // initActivity comes from the base class; initView reads bean, so the intent extras must
        // already have been read by initData at that point.
        initActivity();
    }

    @Override
    protected void initData() {
        // Cache behind loadLocalData and behind the response caching in the request callbacks.
        aCache = ACache.get(FileManagerUtil.getDataCache());
        // Present only when an existing record is opened, and it switches the whole screen into
        // edit mode.
        bean = getIntent().getParcelableExtra("bean");
        classid = getIntent().getStringExtra("classid");
        className = getIntent().getStringExtra("className");
        tid = getIntent().getStringExtra("tid");
        studentName = getIntent().getStringExtra("studentName");
        LogUtil.i(TAG, "classid=" + classid + ",className=" + className + ",tid=" + tid + ",studentName=" + studentName);
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText(getString(R.string.publish_prize));

        TextView tv_student_des = (TextView) findViewById(R.id.tv_student_des);
        tv_student_des.setText(R.string.prize_people);

        tv_please_time = (TextView) findViewById(R.id.tv_please_time);
        btn_publish_prize = (Button) findViewById(R.id.btn_publish_prize);

        big_ratingbar = (RatingBar) findViewById(R.id.big_ratingbar);
        rl_select_time = (RelativeLayout) findViewById(R.id.rl_select_time);

        prize_name_layout = (TagFlowLayout) findViewById(R.id.prize_name_layout);
        prize_class_layout = (TagFlowLayout) findViewById(R.id.prize_class_layout);
        TextView tv_clear_photo = (TextView) findViewById(R.id.tv_clear_photo);
        // Hidden by default and shown only when an edited record already has a prize icon.
        tv_clear_photo.setVisibility(View.GONE);

        // The provider must exist before the edit branch below, which loads the existing icon into
        // it.
        initProvider();

        // Edit mode hides the student picker; the save request sends the student from the tid
        // extra instead.
        if (bean != null) {
            tv_common_title.setText(R.string.update);
            View select_class = findViewById(R.id.ll_select_class);
            select_class.setVisibility(View.GONE);

            // A null label becomes an empty string, so the save request and the dialog receive
            // text rather than null.
            label = bean.getLabel() == null ? "" : bean.getLabel();
            tv_please_time.setText(label);

            if (!TextUtils.isEmpty(bean.getPrizeIcon())) {
                provider.initUrls2View(bean.getPrizeIcon());
                tv_clear_photo.setVisibility(View.VISIBLE);
            }

            TextView tv_right = (TextView) findViewById(R.id.tv_right);
            tv_right.setText(R.string.delete);
            tv_right.setVisibility(View.VISIBLE);
            // The delete action is wired only here, so it exists only in edit mode.
            tv_right.setOnClickListener(this);

            // Startlevel is applied only when it is numeric and positive. For example, "4" gives
            // four stars, while null or "abc" parses to 0 and leaves the rating bar unchanged.
            int level = 0;
            if (Util.isNumberString(bean.getStartlevel())) {
                level = Integer.parseInt(bean.getStartlevel());
            }
            LogUtil.i(TAG, "level=" + bean.getStartlevel() + " -- parse Int result=" + level);
            if (level > 0) {
                big_ratingbar.setRating(level);
            }

            TextView tv_name = (TextView) findViewById(R.id.tv_name);
            // The name is shown as "name（class）" only when both extras are non-empty.
            if (!TextUtils.isEmpty(className) && !TextUtils.isEmpty(studentName)) {
                tv_name.setVisibility(View.VISIBLE);
                tv_name.setText(studentName + "（" + className + "）");
            }
        }

    }

    private void initProvider() {
        XGridView xg_photo = (XGridView) findViewById(R.id.xgv_photo);
        provider = new Upload9PhotoProvider(PublishPersonalHonourActivity2.this, xg_photo);
        provider.setUrlPathKey("other/");
        // Runs after the provider finishes uploading photos, so a record is created or saved only
        // when the upload succeeds; onFailed sends nothing.
        Upload9PhotoProvider.Callback mCallback = new Upload9PhotoProvider.Callback() {
            @Override
            public void onSuccess() {
                // 新发布时没有已有记录，走发布接口；编辑时走保存接口
                if (bean == null) {
                    // Progress for creation is shown here, while saveData2Server shows its own.
                    Util.showProgress(PublishPersonalHonourActivity2.this, getString(R.string.submit_request_please_wait));
                    submitData2Server();
                } else {
                    saveData2Server();
                }
            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onTakePhoto(Intent intent) {
                // The result comes back through onActivityResult, which hands it to the provider.
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }
        };
        provider.setCallback(mCallback);

    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        rl_select_time.setOnClickListener(this);
        btn_publish_prize.setOnClickListener(this);
    }

    /**
     * Shows the last cached replies before the network answers; cached students are skipped in
     * edit mode because the student section is hidden there.
     */
    private void loadLocalData() {
        if (aCache.getAsJSONObject(TAG + "prize") != null) {
            doPrizeResult(aCache.getAsJSONObject(TAG + "prize"));
        }
        if (bean == null && aCache.getAsJSONObject(TAG + "student") != null) {
            doStudentResult(aCache.getAsJSONObject(TAG + "student"));
        }
        if (aCache.getAsJSONObject(TAG + "label") != null) {
            doLabelResult(aCache.getAsJSONObject(TAG + "label"));
        }
    }

    @Override
    protected void requestNetworkData() {
        // Cached data is drawn first and is overwritten when fresh replies reach the same
        // do*Result methods.
        loadLocalData();

        // Prize-list request, with its parameters built by getParams_2.
        JSONObject jsonRequest = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonRequest);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonRequest, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "requestNetworkData: response=" + response);
                // The next request is chained here, before the reply code is checked, so it runs
                // even when the prize reply has a non-zero code. On a network error the chain
                // stops, and neither students nor labels are requested.
                if (bean == null) {
                    queryStudentInfoByServer();
                } else {
                    sumbitLabelReq();
                }
                try {
                    if ("0".equals(response.getString("code"))) {
                        // Only code "0" replies are cached, so a failed reply never overwrites the
                        // last good data.
                        aCache.put(TAG + "prize", response);
                        doPrizeResult(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    private void doPrizeResult(JSONObject response) {
        try {
            // Rows and the selection are replaced only when the body has at least one item; an
            // empty or missing body keeps the rows already shown, for example those from the
            // cache.
            if (response.has("body") && response.getJSONArray("body").length() >= 1) {//执行添加操作
                JSONArray ja = response.getJSONArray("body");
                prizeRows = parseItems(ja, PrizeBean.class);
                // New rows carry their own state flags, so the old index and the old selected
                // prize no longer apply.
                currentPrizeIndex = -1;
                mSelectPrize.clear();
            }
            // With no rows the adapter is not built, and the edit preselection below is skipped as
            // well.
            if (prizeRows.size() == 0) {
                return;
            }

            tagAdapter = new TagAdapter<PrizeBean>(prizeRows) {
                @Override
                public View getView(ViewGroup parent, int position, PrizeBean bean) {
                    TextView tv = (TextView) LayoutInflater.from(PublishPersonalHonourActivity2.this).inflate(R.layout.item_sick_tag,
                            parent, false);
                    tv.setText(bean.getName());
                    // The highlight follows the row's state, which selectPrizeItem changes before
                    // notifying the adapter.
                    if ("1".equals(bean.getState())) {
                        tv.setTextColor(Color.parseColor("#ffffff"));
                        tv.setBackgroundResource(R.drawable.checked_sick_bg);
                    } else {
                        tv.setTextColor(Color.parseColor("#666666"));
                        tv.setBackgroundResource(R.drawable.normal_sick_bg);
                    }

                    return tv;
                }

                @Override
                public void onSelect(ViewGroup parent, View view, int position) {
                }

                @Override
                public void onUnSelect(ViewGroup parent, View view, int position) {
                }

            };
            prize_name_layout.setAdapter(tagAdapter);
            prize_name_layout.setCheckable(false);
            // Taps go through selectPrizeItem, which enforces single choice; the adapter's
            // onSelect and onUnSelect stay empty.
            prize_name_layout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

                @Override
                public void onTagClick(ViewGroup parent, View view, int position) {
                    selectPrizeItem(position);

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // In edit mode the record's prize is reselected by matching redflagId against row ids. For
        // example, if it equals prizeRows.get(2).getId(), selectPrizeItem(2) runs; with no match
        // nothing is selected.
        if (bean != null && !TextUtils.isEmpty(bean.getRedflagId()) && prizeRows != null && prizeRows.size() > 0) {
            int position = -1;
            for (int i = 0; i < prizeRows.size(); i++) {
                if (bean.getRedflagId().equals(prizeRows.get(i).getId())) {
                    position = i;
                    break;
                }
            }
            if (position >= 0) {
                selectPrizeItem(position);
            }
        }
    }

    private void selectPrizeItem(int position) {
        LogUtil.i(TAG, "currentPrizeIndex=" + currentPrizeIndex + ",position=" + position);
        // Single choice: tapping another tag moves the selection, tapping the current one changes
        // nothing, and positions past the end are ignored. For example, with currentPrizeIndex 1
        // and a tap on 3, row 3 gets state "1", row 1 gets "0" and the index becomes 3.
        if (currentPrizeIndex != position && prizeRows != null && position < prizeRows.size()) {
            mSelectPrize.clear();
            mSelectPrize.add(prizeRows.get(position));
            // mSelectPrize holds the same object as the row, so this sets the state that getView
            // reads.
            mSelectPrize.get(0).setState("1");
            if (currentPrizeIndex != -1) {
                prizeRows.get(currentPrizeIndex).setState("0");
            }
            currentPrizeIndex = position;
        }
        // The redraw runs even when the selection did not change.
        if (tagAdapter != null) {
            tagAdapter.notifyDataSetChanged();
        }
    }

    //-----------此处获取网络数据的请求参数---------------------

    private void queryStudentInfoByServer() {
        JSONObject jsonRequest = getStudentParams().getJsonObject();
        LogUtil.d(TAG, "queryStudentInfoByServer: requestParams=" + jsonRequest);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonRequest, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                // Labels are requested whether this reply succeeds or fails, so in new-record mode
                // the chain always reaches the label request.
                sumbitLabelReq();
                LogUtil.d(TAG, "queryStudentInfoByServer: response=" + response);
                try {
                    if ("0".equals(response.getString("code"))) {
                        aCache.put(TAG + "student", response);
                        doStudentResult(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                sumbitLabelReq();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    private void doStudentResult(JSONObject response) {
        try {
            // As with prizes, an empty or missing body keeps the current student rows.
            if (response.has("body") && response.getJSONArray("body").length() >= 1) {//执行添加操作
                JSONArray ja = response.getJSONArray("body");
                mStudentRows = parseSutentItems(ja, StudentBean.class);
            }
            if (mStudentRows.size() == 0) {
                return;
            }

            TagAdapter tagstuAdapter = new TagAdapter<StudentBean>(mStudentRows) {
                @Override
                public View getView(ViewGroup parent, int position, StudentBean bean) {
                    TextView tv = (TextView) LayoutInflater.from(PublishPersonalHonourActivity2.this).inflate(R.layout.item_sick_tag,
                            parent, false);
                    tv.setText(bean.getName());
                    return tv;
                }

                @Override
                public void onSelect(ViewGroup parent, View view, int position) {
                    // The contains check keeps a student from being added to the selection twice.
                    if (!mSelectStudent.contains(mStudentRows.get(position))) {
                        mSelectStudent.add(mStudentRows.get(position));
                    }
                }

                @Override
                public void onUnSelect(ViewGroup parent, View view, int position) {
                    if (mSelectStudent.contains(mStudentRows.get(position))) {
                        mSelectStudent.remove(mStudentRows.get(position));
                    }
                }
            };
            // Unlike the prize tags, selection here is tracked through the adapter's onSelect and
            // onUnSelect, which allows several students.
            prize_class_layout.setAdapter(tagstuAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JsonRequest getStudentParams() {
        JsonRequest req = new JsonRequest();
        // Student query for the class passed in as classid.
        req.put("cmd", "76");
        req.put("action", ActionUtils.ACTION_QUERY);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("classid", classid);
        return req;
    }

    //-----------此处获取网络数据的请求参数---------------------
    private void sumbitLabelReq() {
        JSONObject jsonRequest = getLabelParams().getJsonObject();
        LogUtil.d(TAG, "sumbitLabelReq: requestParams=" + jsonRequest);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonRequest, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "sumbitLabelReq: response=" + response);
                try {
                    if ("0".equals(response.getString("code"))) {
                        aCache.put(TAG + "label", response);
                        doLabelResult(response);
                    } else if ("1030".equals(response.getString("code"))) {
                        labelRows.clear();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
            }
        });
    }

    private void doLabelResult(JSONObject response) {
        try {
            if (response.has("body") && response.getJSONArray("body").length() >= 1) {//执行添加操作
                JSONArray ja = response.getJSONArray("body");
                // The list is replaced in place rather than reassigned, so the list object handed
                // to SelectTimeDialog stays the same one.
                labelRows.clear();
                labelRows.addAll(parseLabelItems(ja, HonourLabelBean.class));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JsonRequest getLabelParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "78");
        req.put("action", ActionUtils.ACTION_TWELVE);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        return req;
    }

    //-----------JSON对象转为对应的对象数组---------

    private List<PrizeBean> parseItems(JSONArray array, Class<PrizeBean> clazz) {
        Gson gson = new Gson();
        // Gson turns the array's JSON text into a list of the given bean type through ListType;
        // the three parse methods differ only in that type.
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    private List<StudentBean> parseSutentItems(JSONArray array, Class<StudentBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    private List<HonourLabelBean> parseLabelItems(JSONArray array, Class<HonourLabelBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }
    //-----------JSON对象转为对应的对象数组---------

    private JsonRequest getParams_2() {
        // Parameters for the prize-list request sent from requestNetworkData.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "78");
        req.put("action", ActionUtils.CTION_QUEARY_CLASS_BRAND_VIDEO);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        return req;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                showDelDialog();
                break;
            case R.id.rl_select_time:
                // 去选择时间
                if (selectTimeDialog == null) {
                    selectTimeDialog = new SelectTimeDialog(this, labelRows);
                    selectTimeDialog.setCanceledOnTouchOutside(true);
                    selectTimeDialog.setListenerCallback(new SelectTimeDialog.SelectTimeCallback() {
                        @Override
                        public void setSelectCallback(HonourLabelBean bean) {
                            label = bean.getLabel();
                            tv_please_time.setText(label);
                        }
                    });
                }
                selectTimeDialog.showSelectDialog(label);
                break;
            case R.id.btn_publish_prize:
                // 发布获奖信息，先检查页面数据，进行提示
                checkData();
                break;
        }
    }

    private void showDelDialog() {
        // Deletion asks for confirmation first; the delete request is sent only from the dialog's
        // callback, whose position argument is not used.
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否确定删除？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                delData2Server();
            }
        });
        deleteDialog.show();
    }

    private void submitData2Server() {
        JSONObject jsonRequest = getUpdateParams().getJsonObject();
        // The body lists each selected student as an object with one "id" field; for example, ids
        // "11" and "12" give [{"id":"11"},{"id":"12"}].
        JSONArray array = new JSONArray();
        try {
            for (StudentBean bean : mSelectStudent) {
                JSONObject object = new JSONObject();
                object.put("id", bean.getId());
                array.put(object);
            }
            jsonRequest.put("body", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.d(TAG, "submitData2Server: requestParams=" + jsonRequest);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonRequest, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                // The progress shown before this request in the upload callback is hidden on both
                // success and error.
                Util.hideProgress();
                LogUtil.d(TAG, "submitData2Server: response=" + response);
                try {
                    if ("0".equals(response.getString("code"))) {
                        // Broadcasts this action to any registered receivers, then closes the
                        // screen with result 1.
                        sendBroadcast(new Intent("com.norneren.home.activity.PersonalHonourActivity_update_action"));
                        Util.toast(getString(R.string.publish_successful));
                        resetState();
                        setResult(1);
                        finish();
                    } else {
                        Util.toast(getString(R.string.publish_failed));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.toast(getString(R.string.publish_failed));
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    private JsonRequest getUpdateParams() {
        // The rating is cast to int, which drops any half star: 3.5 is sent as "3".
        int rate = (int) big_ratingbar.getRating();
        JsonRequest req = new JsonRequest();
        req.put("cmd", "78");
        req.put("action", ActionUtils.TWENTY_ONE);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("label", label);
        req.put("startlevel", "" + rate);
        req.put("classid", classid);
        // checkData requires a selected prize before the upload, so get(0) has an element here.
        req.put("redFlagId", mSelectPrize.get(0).getId());
        req.put("prizeIcon", provider.getUrls().toString());
        return req;
    }

    private void checkData() {
        // Checks run in order and only the first failure is reported. A label counts as missing
        // only while the shown text equals the please_select string; in edit mode the text is the
        // record's label, so this check passes.
        if (tv_please_time.getText().toString().trim().equals(getString(R.string.please_select))) {
            Util.toast(getString(R.string.please_select_time));
        } else if (mSelectPrize.size() == 0) {
            Util.toast(getString(R.string.please_select_prize));
        } else if (bean == null && mSelectStudent.size() == 0) {
            Util.toast(getString(R.string.select_student));
        } else if (big_ratingbar.getRating() == 0f) {
            Util.toast(getString(R.string.please_give_score));
        } else {
            // Nothing is sent here; the provider's onSuccess callback sends the create or save
            // request after the photo upload.
            provider.uploadPhoto();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation applies to every close path, including those after publish, save and
        // delete.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    public void resetState() {
        // Clears the selected flag on the chosen row before the screen closes after publishing.
        if (currentPrizeIndex != -1) {
            prizeRows.get(currentPrizeIndex).setState("0");
        }
    }


    private void saveData2Server() {
        // Edit mode only: this is reached from the upload callback when bean is set.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonRequest = getSaveDataParams().getJsonObject();
        LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonRequest);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonRequest, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server: response=" + response);
                Util.hideProgress();
                // optString yields an empty string for a missing code, so such a reply counts as a
                // failure.
                if ("0".equals(response.optString("code"))) {
                    Util.toast("保存成功");
                    setResult(1);
                    finish();
                } else {
                    Util.toast("保存失败");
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

    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "78");
        req.put("action", "34");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        // bean is non-null here because this method runs only in edit mode; the student id comes
        // from the tid extra.
        req.put("id", bean.getId());
        req.put("stuid", tid);
        req.put("classid", classid);
        req.put("label", label);
        int rate = (int) big_ratingbar.getRating();
        req.put("startlevel", rate + "");
        req.put("redFlagId", mSelectPrize.get(0).getId());
        req.put("prizeIcon", provider.getUrls().toString());
        return req;
    }

    private void delData2Server() {
        // Reached only through the delete button, which is wired only in edit mode, so bean is set
        // for getDelDataParams.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonRequest = getDelDataParams().getJsonObject();
        LogUtil.d(TAG, "delData2Server: requestParams=" + jsonRequest);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonRequest, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "delData2Server: response=" + response);
                Util.hideProgress();
                if ("0".equals(response.optString("code"))) {
                    Util.toast("删除成功");
                    setResult(1);
                    finish();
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

    private JsonRequest getDelDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "78");
        req.put("action", "35");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("id", bean.getId());
        req.put("classid", classid);
        return req;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the provider's selected bitmap list when the screen is destroyed.
        provider.clearSelectBitmapList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Photo results from onTakePhoto are handed to the provider, which owns the picked images.
        provider.onActivityResult(requestCode, resultCode, result);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired between onResume and onPause under the same name,
        // mxVersion plus TAG.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
