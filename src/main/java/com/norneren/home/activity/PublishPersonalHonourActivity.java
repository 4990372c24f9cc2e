/*
 * Lets a teacher publish a new personal prize for chosen students, or edit or delete an existing
 * record passed in as the "bean" extra; a null bean means create mode and a non-null bean means
 * edit mode. requestNetworkData first renders cached prize, student and label responses, then
 * chains server requests: the prize list, then the class's students in create mode only, then the
 * label list. Tapping publish runs checkData, which starts the photo upload; the provider's
 * onSuccess callback then sends either the create or the update request. The shared state is the
 * prize list with its single selection index, the selected students, the label list and the chosen
 * label.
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
import com.norneren.view.UploadOnePhotoProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishPersonalHonourActivity extends LemePLVBaseActivity {
    /**
     * Used as the request tag, as the prefix of each cache key ("prize", "student", "label") and
     * as the analytics page name.
     */
    private String TAG = PublishPersonalHonourActivity.class.getSimpleName();
    private ImageView back;
    private ACache aCache;
    /**
     * Chosen label text, set from SelectTimeDialog or prefilled from the edited record, and sent
     * as "label" in the create and update requests.
     */
    private String label;
    /**
     * Replaced as a whole on each non-empty prize response; a row whose state is "1" is drawn as
     * selected.
     */
    private List<PrizeBean> prizeRows = new ArrayList<>();
    private List<HonourLabelBean> labelRows = new ArrayList<>();
    /**
     * Holds at most one prize, the one selected through selectPrizeItem; its first entry supplies
     * redFlagId.
     */
    private List<PrizeBean> mSelectPrize = new ArrayList<>();
    private List<StudentBean> mStudentRows = new ArrayList<>();
    /**
     * Students toggled on in the student tag layout; their ids form the "body" array of the create
     * request.
     */
    private List<StudentBean> mSelectStudent = new ArrayList<>();
    private TagAdapter tagAdapter;
    /**
     * Index into prizeRows of the selected prize, or -1 when nothing is selected.
     */
    private int currentPrizeIndex = -1;
    private TextView tv_please_time;
    private Button btn_publish_prize;
    private RelativeLayout rl_select_time;
    private SelectTimeDialog selectTimeDialog;
    private UploadOnePhotoProvider provider;
    private ImageView iv_course_cover;
    /**
     * Record being edited; null means a new prize is being published.
     */
    private PrizeStartBean bean;
    private String classid;
    private String className;
    /**
     * Sent as "stuid" when an edited record is saved.
     */
    private String tid;
    private String studentName;
    private RatingBar big_ratingbar;
    private TagFlowLayout prize_name_layout,prize_class_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_class_honour);
        initActivity();
    }


    @Override
    protected void initData() {
        aCache = ACache.get(FileManagerUtil.getDataCache());
        // All extras may be absent; a missing "bean" leaves the screen in create mode.
        bean = getIntent().getParcelableExtra("bean");
        classid = getIntent().getStringExtra("classid");
        className = getIntent().getStringExtra("className");
        tid = getIntent().getStringExtra("tid");
        studentName = getIntent().getStringExtra("studentName");
        LogUtil.i(TAG, "classid=" + classid + ",className=" + className + ",tid=" + tid+",studentName="+studentName);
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
        big_ratingbar=(RatingBar)findViewById(R.id.big_ratingbar);
        iv_course_cover=(ImageView)findViewById(R.id.iv_course_cover);
        rl_select_time=(RelativeLayout)findViewById(R.id.rl_select_time);
        prize_name_layout=(TagFlowLayout)findViewById(R.id.prize_name_layout);
        prize_class_layout=(TagFlowLayout)findViewById(R.id.prize_class_layout);
        initProvider();
        // Edit mode hides the class selector, shows a delete action in the title bar and prefills
        // the label, icon and rating from the record.
        if(bean!=null){
            tv_common_title.setText(R.string.update);
            findViewById(R.id.ll_select_class).setVisibility(View.GONE);
            // A null label becomes "", so the label text no longer equals the placeholder and
            // checkData accepts it.
            label=bean.getLabel() == null ? "" :bean.getLabel();
            tv_please_time.setText(label);
            provider.displayImageByUrl(bean.getPrizeIcon(), Util.getListviewDisplayImageOptions());
            final TextView tv_right=(TextView)findViewById(R.id.tv_right);
            tv_right.setText(R.string.delete);
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(this);

            int level=0;
            // startlevel is parsed only when numeric: "3" gives 3 stars, while "abc" or an empty
            // value leaves level at 0 and the rating bar unchanged.
            if(Util.isNumberString(bean.getStartlevel())){
                level=Integer.parseInt(bean.getStartlevel());
            }
            LogUtil.i(TAG,"level="+bean.getStartlevel() +" -- parse Int result="+level);
            if(level>0) {
                big_ratingbar.setRating(level);
            }

            TextView tv_name=(TextView)findViewById(R.id.tv_name);
            // The name line is shown only when both names are present, as the student name
            // followed by the class name in full-width parentheses.
            if(!TextUtils.isEmpty(className)&&!TextUtils.isEmpty(studentName)){
                tv_name.setVisibility(View.VISIBLE);
                tv_name.setText(studentName+"\uff08"+className+"\uff09");
            }
        }
    }


    private void initProvider() {
        // The same ImageView is passed twice; the provider is limited to one picture at index 0,
        // and uploads use the "other/" path key.
        provider=new UploadOnePhotoProvider(this,iv_course_cover,iv_course_cover);
        provider.setMaxPhotoCount(1);
        provider.setPictureIndex(0);
        provider.setUrlPathKey("other/");
        provider.setCallback(new UploadOnePhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                // The camera result comes back through onActivityResult, which hands it to the
                // provider.
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in,
                        R.anim.activity_translate_out);
            }

            @Override
            public void onZoomPicture(Intent intent) {

            }

            @Override
            public void onSuccess() {
                // Runs only after the photo upload succeeds, so provider.getUrls() already holds
                // the icon URL; a null bean sends the create request, otherwise the update
                // request.
                if(bean==null){
                    submitData2Server();
                }else{
                    saveData2Server();
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        rl_select_time.setOnClickListener(this);
        btn_publish_prize.setOnClickListener(this);
    }


    /**
     * Draws the last successful responses at once, before the network replies; the student cache
     * is skipped in edit mode, matching the online path, which never queries students then.
     */
    private void loadLocalData() {
        if (aCache.getAsJSONObject(TAG + "prize") != null) {
            doPrizeResult(aCache.getAsJSONObject(TAG + "prize"));
        }
        if(bean==null ) {
            if (aCache.getAsJSONObject(TAG + "student") != null) {
                doStudentResult(aCache.getAsJSONObject(TAG + "student"));
            }
        }

        if (aCache.getAsJSONObject(TAG + "label") != null) {
            doLabelResult(aCache.getAsJSONObject(TAG + "label"));
        }
    }

    @Override
    protected void requestNetworkData() {
        loadLocalData();
        JSONObject jsonObject=getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "requestNetworkData: response=" + response);
                // The next request is fired from this success callback whatever the response code,
                // so labels are always requested last; if the prize request itself fails, none of
                // the later requests run.
                if(bean==null) {
                    queryStudentInfoByServer();
                }else{
                    sumbitLabelReq();
                }
                try {
                    // Only a response with code "0" is cached and drawn; any other code leaves the
                    // cached prizes on screen.
                    if ("0".equals(response.getString("code"))) {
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
            // An empty or missing body keeps the previous prizeRows (for example the cached list)
            // and its selection; a non-empty body replaces the list and clears the selection.
            if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                JSONArray ja = response.getJSONArray("body");
                prizeRows = parseItems(ja, PrizeBean.class);
                currentPrizeIndex = -1;
                mSelectPrize.clear();

            }
            if (prizeRows.size() != 0) {
                // A new adapter is built on every call, so the cached and the fresh responses each
                // redraw the layout.
                tagAdapter = new TagAdapter<PrizeBean>(prizeRows) {

                    @Override
                    public View getView(ViewGroup parent, int position, PrizeBean bean) {
                        TextView tv = (TextView) LayoutInflater.from(PublishPersonalHonourActivity.this).inflate(R.layout.item_sick_tag, parent, false);
                        tv.setText(bean.getName());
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
                // The layout's own checking is switched off; selection is driven only by
                // selectPrizeItem, which sets the rows' state and redraws.
                prize_name_layout.setCheckable(false);
                prize_name_layout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public void onTagClick(ViewGroup parent, View view, int position) {
                        selectPrizeItem(position);
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When editing, pre-select the prize of the record being edited
        if(bean!=null&&!TextUtils.isEmpty(bean.getRedflagId())) {
            if (prizeRows == null || prizeRows.size() <= 0) {

            } else {
                // Finds the row whose id equals the record's redflagId; with no match nothing is
                // selected and checkData blocks submission until the user picks a prize.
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
    }

    /**
     * Keeps a single selection: tapping the selected prize again changes nothing, and an index
     * outside prizeRows is ignored.
     */
    private void selectPrizeItem(int position) {
        LogUtil.i(TAG, "currentPrizeIndex=" + currentPrizeIndex + ",position=" + position);
        // Example: with index 2 selected, tapping 5 marks row 5 as "1", resets row 2 to "0" and
        // sets the index to 5.
        if (currentPrizeIndex != position && prizeRows != null && position < prizeRows.size()) {
            mSelectPrize.clear();
            mSelectPrize.add(prizeRows.get(position));
            mSelectPrize.get(0).setState("1");
            if(currentPrizeIndex != -1){
                prizeRows.get(currentPrizeIndex).setState("0");
            }
            currentPrizeIndex = position;
        }
        // Redraws whenever an adapter exists, so state changes show even when the selection did
        // not change.
        if (tagAdapter != null) {
            tagAdapter.notifyDataSetChanged();
        }
    }

    private void queryStudentInfoByServer(){
        JSONObject jsonObject = getStudentParams().getJsonObject();
        LogUtil.d(TAG, "queryStudentInfoByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                // The label request is sent from both the success and the error callbacks, so
                // labels load even when the student query fails.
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
            // As with prizes, an empty body keeps the previous student list.
            if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                JSONArray ja = response.getJSONArray("body");
                mStudentRows = parseSutentItems(ja, StudentBean.class);

            }
            if (mStudentRows.size() != 0) {
                prize_class_layout.setAdapter(new TagAdapter<StudentBean>(mStudentRows) {
                    @Override
                    public View getView(ViewGroup parent, int position, StudentBean bean) {
                        TextView tv = (TextView) LayoutInflater.from(PublishPersonalHonourActivity.this).inflate(R.layout.item_sick_tag, parent, false);
                        tv.setText(bean.getName());
                        return tv;
                    }

                    @Override
                    public void onSelect(ViewGroup parent, View view, int position) {
                        // The contains check keeps mSelectStudent free of duplicates if onSelect
                        // fires twice for one tag.
                        if (mSelectStudent.contains(mStudentRows
                                .get(position)) == false) {
                            mSelectStudent.add(mStudentRows
                                    .get(position));
                        }
                    }

                    @Override
                    public void onUnSelect(ViewGroup parent, View view, int position) {
                        if (mSelectStudent.contains(mStudentRows
                                .get(position))) {
                            mSelectStudent.remove(mStudentRows
                                    .get(position));
                        }
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the students of the class named by classid, which comes from the intent.
     */
    private JsonRequest getStudentParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "76");
        req.put("action", ActionUtils.ACTION_QUERY);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());

        req.put("classid", classid);
        return req;
    }



    private void sumbitLabelReq() {
        JSONObject jsonObject=getLabelParams().getJsonObject();
        LogUtil.d(TAG, "sumbitLabelReq: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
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
                // A failed label request only prints the error; the user sees no message.
                error.printStackTrace();
            }
        });
    }

    /**
     * labelRows is refilled in place, so a SelectTimeDialog built earlier shows the new labels.
     */
    private void doLabelResult(JSONObject response) {
        try {
            // An empty or missing body keeps the current labels.
            if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                JSONArray ja = response.getJSONArray("body");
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


    /**
     * Gson turns the JSON array text into a typed list, using a ListType built from the element
     * class; parseSutentItems and parseLabelItems work the same way.
     */
    private List<PrizeBean> parseItems(JSONArray array, Class<PrizeBean> clazz) {
        Gson gson = new Gson();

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

    /**
     * Prize list request; it sends the same cmd and ids as the label request and differs only in
     * the action.
     */
    private JsonRequest getParams_2() {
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
        switch (view.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                showDelDialog();
                break;
            case R.id.rl_select_time:
                // The dialog is created on the first tap and reused after that.
                if(selectTimeDialog==null){
                    selectTimeDialog=new SelectTimeDialog(this,labelRows);
                    selectTimeDialog.setCanceledOnTouchOutside(true);
                    selectTimeDialog.setListenerCallback(new SelectTimeDialog.SelectTimeCallback() {
                        @Override
                        public void setSelectCallback(HonourLabelBean bean) {
                            // Stores the picked label and shows it, which makes checkData's
                            // placeholder test pass.
                            label=bean.getLabel();
                            tv_please_time.setText(label);
                        }
                    });
                }
                // The current label is handed to the dialog each time it is shown.
                selectTimeDialog.showSelectDialog(label);
                break;
            case R.id.btn_publish_prize:
                checkData();
                break;
            default:
                break;
        }
    }

    private void showDelDialog() {

        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title="\u662f\u5426\u786e\u5b9a\u5220\u9664\uff1f";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                // Confirming sends the delete request; the position argument is not used.
                delData2Server();
            }
        });
        deleteDialog.show();
    }

    private void submitData2Server() {
        JSONObject jsonObject=getUpdateParams().getJsonObject();
        // Builds "body" as one object per selected student, for example students 7 and 9 give
        // [{"id":7},{"id":9}].
        JSONArray array = new JSONArray();

        try {
            for (StudentBean bean : mSelectStudent) {
                JSONObject object1 = new JSONObject();
                object1.put("id", bean.getId());
                array.put(object1);
            }
            jsonObject.put("body", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "submitData2Server: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "submitData2Server: response=" + response);
                try {
                    if ("0".equals(response.getString("code"))) {
                        // Broadcast on success so that a receiver registered for this action can
                        // refresh its list.
                        sendBroadcast(new Intent("com.norneren.home.activity.PersonalHonourActivity_update_action"));
                        Util.toast(getString(R.string.publish_successful));
                        // Resets the selected prize's state before finishing, then result 1 tells
                        // the caller that data changed; save and delete return the same result.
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
    private JsonRequest getUpdateParams(){
        // The rating is truncated to whole stars, so 3.5 is sent as "3"; checkData has already
        // ruled out 0.
        int rate=(int)big_ratingbar.getRating();
        JsonRequest req = new JsonRequest();
        req.put("cmd", "78");
        req.put("action", ActionUtils.TWENTY_ONE);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("label", label);
        req.put("startlevel", ""+rate);
        req.put("classid", classid);

        // Relies on checkData having required a selected prize before the upload began.
        req.put("redFlagId", mSelectPrize.get(0).getId());
        req.put("prizeIcon", provider.getUrls());
        return req;
    }


    private void checkData() {
        // The label check compares the shown text with the placeholder string. The checks run in
        // order (label, prize, students in create mode only, rating) and the first failure shows
        // its message.
        if (tv_please_time.getText().toString().trim().equals(getString(R.string.please_select))) {
            Util.toast(getString(R.string.please_select_time));
        } else if (mSelectPrize.size() == 0) {
            Util.toast(getString(R.string.please_select_prize));
        }else if (bean==null && mSelectStudent.size() == 0) {
            Util.toast(getString(R.string.select_student));
        } else if (big_ratingbar.getRating()==0f) {
            Util.toast(getString(R.string.please_give_score));
        } else {
            // Submission is not sent here; it happens in the provider's onSuccess callback once
            // the upload finishes.
            provider.uploadPhoto();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including after a successful save or delete, uses the left-to-right exit
        // animation.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    /**
     * Returns the selected PrizeBean's state to "0" so that the list object no longer marks it
     * selected.
     */
    public void resetState() {
        if(currentPrizeIndex!= -1) {
            prizeRows.get(currentPrizeIndex).setState("0");
        }
    }

    private void saveData2Server() {
        // A progress indicator is shown here and hidden in both callbacks.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject=getSaveDataParams().getJsonObject();
        LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server: response=" + response);
                Util.hideProgress();
                // optString yields "" for a missing code, so such a response takes the failure
                // branch instead of throwing.
                if ("0".equals(response.optString("code"))) {
                    Util.toast("\u4fdd\u5b58\u6210\u529f");
                    setResult(1);
                    finish();
                } else {
                    Util.toast("\u4fdd\u5b58\u5931\u8d25");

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
     * Called only through the onSuccess branch taken when bean is non-null, so bean.getId() has a
     * record to read.
     */
    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "78");
        req.put("action", "34");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("id", bean.getId());

        // The student id from the intent's "tid" extra is sent as "stuid".
        req.put("stuid", tid);
        req.put("classid", classid);
        req.put("label", label);
        int rate=(int)big_ratingbar.getRating();
        req.put("startlevel", ""+rate);
        req.put("redFlagId", mSelectPrize.get(0).getId());
        req.put("prizeIcon", provider.getUrls());
        return req;
    }

    /**
     * Reached only from the delete dialog, which can be opened only in edit mode.
     */
    private void delData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getDelDataParams().getJsonObject();
        LogUtil.d(TAG, "delData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "delData2Server: response=" + response);
                Util.hideProgress();
                if ("0".equals(response.optString("code"))) {
                    Util.toast("\u5220\u9664\u6210\u529f");
                    setResult(1);
                    finish();
                } else {
                    Util.toast("\u5220\u9664\u5931\u8d25");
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
     * Identifies the record by its id and class; the delete action is visible only in edit mode,
     * so bean is non-null here.
     */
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
        // Releases the bitmaps the provider kept for the selected photo.
        provider.clearSelectBitmapList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All results, including the TAKE_PHOTO request started in initProvider, are handed to the
        // provider.
        provider.onActivityResult(requestCode, resultCode, data);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking uses mxVersion plus TAG as the page name; onPause ends the same
        // page.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this,UmengEventKey.mxVersion+TAG);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onPageStart and onResume in onResume so each visit is closed.
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onPause(this);
    }
}
