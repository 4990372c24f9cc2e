/*
 * Lets a teacher publish a notice, with an optional picture, to all teachers, chosen teachers or
 * chosen departments. On creation it clears the static picture-selection state and fetches the
 * organization list (departments with their teachers) into data. The selection screens return that
 * list with selection flags set, and currentSelIndex records which kind of recipient applies.
 * Saving with a picture goes SendDataTask, doSubmit, sendPicture, UploadFileTask, mListViewHandler
 * and then saveData. The upload stores the picture URL in url before saveData reads it, so the
 * notice request is sent only after the upload completes.
 */
package com.norneren.mt.client.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.photo.AlbumActivity;
import cc.leme.jf.photo.util.Bimp;
import cc.leme.jf.photo.util.ImageItem;
import cc.leme.jf.photo.util.PhotoFileUtils;
import cc.leme.jf.photo.util.PublicWay;
import cc.leme.jf.view.SelectPictureDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.bean.OTeacherInfoBean;
import com.norneren.school.bean.OrganizationBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布信息
 * @deprecated 已废弃
 */
@Deprecated
public class TeacherAnnounceNewActivity extends LemiActivity implements View.OnClickListener {

    /**
     * Log tag taken from the runtime class's simple name, so a subclass would log under its own
     * name.
     */
    private String TAG = TeacherAnnounceNewActivity.this.getClass().getSimpleName();

    public static final int NONE = 0;
    /**
     * Request code for the camera capture; onActivityResult matches on it.
     */
    public static final int PHOTOHRAPH = 5;// 拍照
    /**
     * Used as the request code for the album picker, not for any zoom step.
     */
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int PHOTORESOULT = 3;// 结果
    public static final int VIDEORESOULT = 4;// 录像结果
    public static final String IMAGE_UNSPECIFIED = "image/jpg";
    private String classid;
    private String classname;
    private File photoFile;

    private String title;
    private String content;
    /**
     * Picture URL written by UploadFileTask on its background thread and read by doAdd as
     * "picture"; it stays null when no upload has run.
     */
    private String url;
    private CheckBox cpsstate_check;

    private ImageView iv_head_picture;
    private RelativeLayout rl_select_recipient;
    private TextView tv_show_recipient;
    private TextView tv_show_recipient_value;

    private SelectPictureDialog selectPictureDialog;

    private AlertDialog dialog;

    /**
     * Recipient mode: 0 all teachers, 1 chosen teachers, 2 chosen departments. It is also the
     * preselected item in the recipient dialog, and the id and name getters return empty strings
     * unless it matches their mode.
     */
    private int currentSelIndex = 0;

    /**
     * Filled by doOrganztionResult, then replaced by the lists returned from the selection
     * screens; the getters read the isSelect flags on these beans.
     */
    private ArrayList<OrganizationBean> data = new ArrayList<OrganizationBean>();

    /**
     * Builds the screen, wires the button handlers, resets the shared picture state and, only when
     * a network is available, starts loading the organization list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_teacher_announce_new);

        iv_head_picture = (ImageView) findViewById(R.id.iv_head_picture);

        TextView tt = (TextView) findViewById(R.id.tv_title);
        tt.setText("发布教师通知");

        // These lists and counters are static and shared with the album screens, so clearing them
        // stops a picture picked in an earlier session from being shown or sent here.
        PublicWay.activityList.clear();
        Bimp.tempSelectBitmapList.clear();
        Bimp.max = 0;

        initView();
        initDialog();
        setBackEvent();
        setSaveEvent();
        setGuestureEvent(this, R.id.parentframe);
        setPictureEvent();

        cpsstate_check = (CheckBox) findViewById(R.id.cpsstate_check);

        // Without a network, data stays empty and the selection screens receive an empty list.
        if(checkNetState()){
            requestNetworkData();
        }
    }

    /**
     * Posts the cmd 65 / action 7 query. The list is parsed only when the response code is "0";
     * other codes and transport errors are only logged.
     */
    private void requestNetworkData() {
        final JSONObject requestParams = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + requestParams);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, "onMySuccess: response=" + result);
                if ("0".equals(result.optString("code"))){
                    doOrganztionResult(result);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.d(TAG,error);
            }
        });
    }

    /**
     * Rebuilds data from the "body" array, with one OrganizationBean per element and its teachers
     * nested inside. If an element lacks "teacherInfo", getJSONArray throws and the catch ends the
     * loop. Organizations added before that one are kept: with three elements and the second
     * malformed, data holds only the first.
     */
    private void doOrganztionResult(JSONObject response) {
        try {
            JSONArray body = response.getJSONArray("body");

            data.clear();
            for (int i = 0; i < body.length(); i++){
                JSONObject job = body.getJSONObject(i);
                OrganizationBean organizationBean = new OrganizationBean();
                organizationBean.setId(job.optString("id"));
                organizationBean.setName(job.optString("name"));

                JSONArray teacherInfo = job.getJSONArray("teacherInfo");
                for (int j = 0; j < teacherInfo.length(); j++){
                    JSONObject teacherJson = teacherInfo.getJSONObject(j);
                    String id = teacherJson.optString("id");
                    // Teacher entries without an id are dropped, so every nested teacher has a
                    // usable id for getSelectTeacherIds.
                    if (!TextUtils.isEmpty(id)) {
                        OTeacherInfoBean oTeacherInfoBean = new OTeacherInfoBean();
                        oTeacherInfoBean.setId(teacherJson.optString("id"));
                        oTeacherInfoBean.setName(teacherJson.optString("name"));
                        oTeacherInfoBean.setMobile(teacherJson.optString("mobile"));
                        oTeacherInfoBean.setIcon(teacherJson.optString("icon"));
                        organizationBean.addTeacherInfoBeans(oTeacherInfoBean);
                    }
                }

                data.add(organizationBean);

            }

            LogUtil.d(TAG, "data size = " + data.size());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parameters for the organization query; tid is fixed at "0", and cid and sid come from the
     * app's current session.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "65");
        req.put("action", "7");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        return req;
    }

    /**
     * The default label "all teachers" matches the initial currentSelIndex of 0.
     */
    private void initView() {
        rl_select_recipient = (RelativeLayout) findViewById(R.id.rl_select_recipient);
        tv_show_recipient = (TextView) findViewById(R.id.tv_show_recipient);
        tv_show_recipient_value = (TextView) findViewById(R.id.tv_show_recipient_value);

        tv_show_recipient.setText("全体教师");

        rl_select_recipient.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired between onResume and onPause so the analytics page time
        // covers only the visible period.
        MobclickAgent.onPageStart(UmengEventKey.teacher_announce_newActivity);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.teacher_announce_newActivity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.teacher_announce_newActivity);
        MobclickAgent.onPause(this);
    }

    /**
     * Wires both choices of the picture dialog: the album picker and the system camera.
     */
    private void initDialog() {
        selectPictureDialog = new SelectPictureDialog(TeacherAnnounceNewActivity.this);
        selectPictureDialog.setListenerCallback(new SelectPictureDialog.SelectPictureListenerCallback() {
            @Override
            public void selectPhotoCallback() {
                Intent intent = new Intent(TeacherAnnounceNewActivity.this, AlbumActivity.class);
                // The album is limited to one picture, which matches sendPicture uploading only
                // the first entry.
                intent.putExtra("selectMax", 1);
                startActivityForResult(intent, PHOTOZOOM);// PHOTOZOOM == 2
                TeacherAnnounceNewActivity.this.overridePendingTransition(R.anim.activity_translate_in,R.anim.activity_translate_out);
            }

            @Override
            public void photographCallback() {
                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With mounted storage the camera writes the full image to photoFile. Otherwise no
                // output URI is given, and onActivityResult reads the small bitmap from the result
                // extras instead.
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    photoFile = new File(PhotoFileUtils.SDPATH, "temp_"+System.currentTimeMillis()+".jpg");
                    Uri imageUri = Uri.fromFile(photoFile);
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                }else{
                    LogUtil.d(TAG,"SD card is not avaiable/writeable right now.");
                }
                startActivityForResult(openCameraIntent, PHOTOHRAPH);//PHOTOHRAPH == 5;// 拍照
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the same static picture state as onCreate, so the next screen using the album
        // starts empty.
        PublicWay.activityList.clear();
        Bimp.tempSelectBitmapList.clear();
        Bimp.max = 0;
    }

    /**
     * Moves doSubmit off the main thread; any exception there is logged and swallowed.
     */
    private class SendDataTask extends AsyncTask<Void, Void, Void> {

        public SendDataTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                doSubmit();
            } catch (Exception ex) {
                LogUtil.d("announcenew", "send", ex);
            }
            return null;
        }

    }
    /**
     * Sends the notice built by doAdd through the app's Volley queue. Both outcomes hide the
     * progress dialog; success goes to doResult, while an error is only logged and the screen
     * stays open.
     */
    private void saveData() {
        Util.showProgress(TeacherAnnounceNewActivity.this, getString(R.string.submit_request_please_wait), false);
        JSONObject request = doAdd().getJsonObject();
        LogUtil.d(TAG, request.toString());
        JsonObjectRequest req = new JsonObjectRequest(Constants.MT_JSON_SERVICE, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                Util.hideProgress();
                doResult(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.hideProgress();
                LogUtil.d(TAG, error);
            }
        });
        getApp().addToRequestQueue(req);
    }

    /**
     * Time of the last accepted save click, used for the one-second debounce; 0 means the first
     * click always passes.
     */
    long currentTime = 0l;

    private void setSaveEvent() {
        Button btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                long currentTimeMillis = System.currentTimeMillis();
                // Example: a click accepted at t=5000 ms sets currentTime to 5000. A click at 5600
                // is ignored, and one at 6100 is accepted. Ignored clicks do not move currentTime.
                if (currentTimeMillis - currentTime < 1000L) { // 判断单击事件的时间间隔，避免双击操作
                    LogUtil.d(TAG, "点击按钮间隔小于1秒");
                } else {
                    currentTime = currentTimeMillis;

                    title = getEditText(R.id.et_title);
                    content = getEditText(R.id.et_content);

                    // The title is checked before the content, so only one error toast appears per
                    // click.
                    if (Util.isBlank(title)) {
                        Util.toast(getString(R.string.error_no_notice_title));
                    } else if (Util.isBlank(content)) {
                        Util.toast(getString(R.string.error_no_notice_content));
                    } else {

                        showProgress(true);
                        // With a picture selected, saving waits for the upload chain to finish;
                        // without one, the notice is sent at once.
                        if (Bimp.tempSelectBitmapList.size() > 0) {
                            new SendDataTask().execute();

                        } else {
                            saveData();
                        }
                        hideSoftInputView();


                    }
                }



            }

        });
    }

    /**
     * Only the recipient row is routed here; other views have their own listeners.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_select_recipient:
                showDialog();
                break;
        }
    }

    /**
     * Any dialog still showing is dismissed first so two recipient dialogs never stack.
     */
    private void showDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(TeacherAnnounceNewActivity.this);
        builder.setTitle(R.string.select_recipient);
        String[] choices = {"全部", "个人", "部门"};
        builder.setSingleChoiceItems(choices, currentSelIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which){
                    // Only "all" changes the mode immediately. The other two choices change it
                    // only when their screen returns in onActivityResult, so backing out of them
                    // keeps the previous choice.
                    case 0:
                        currentSelIndex = which;
                        tv_show_recipient.setText(R.string.all_teacher);
                        tv_show_recipient_value.setText("");
                        break;
                    case 1:
                        Intent toSelectTeacher = new Intent(TeacherAnnounceNewActivity.this, SelectTeacherActivity.class);
                        // The current list is passed so the selection screen can show and edit the
                        // existing flags.
                        toSelectTeacher.putParcelableArrayListExtra("data", data);
                        startActivityForResult(toSelectTeacher, 102);
                        break;
                    case 2:
                        Intent toDepartment = new Intent(TeacherAnnounceNewActivity.this, DepartmentListActivity.class);
                        toDepartment.putParcelableArrayListExtra("data", data);
                        startActivityForResult(toDepartment, 101);
                        break;
                }
            }
        });

        dialog = builder.create();
        dialog.show();
    }

    /**
     * Does nothing when no picture is selected, which the save handler already rules out before
     * starting SendDataTask.
     */
    private void doSubmit() {
        if (Bimp.tempSelectBitmapList.size() > 0) {
            sendPicture();
        }
    }
    /**
     * Builds the cmd 65 / action 5 publish request. groups and teacher are both empty in "all"
     * mode, and only one of them is filled otherwise.
     */
    private JsonRequest doAdd() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "65");
        req.put("action", "5");
        req.put("tid", getApp().getMy().getId());
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("opertitle", title);
        req.put("opercontent", content);
        req.put("picture", url);
        req.put("tname", getApp().getMy().getUserName());
        // "1" asks the server to also send an SMS, "0" does not.
        req.put("sendsms", cpsstate_check.isChecked() ? "1" : "0");
        req.put("groups", getSelectGroupIds());
        req.put("teacher", getSelectTeacherIds());
        return req;
    }



    /**
     * Returns a comma-joined list of the ids of selected departments in mode 2. Example: ids 3
     * (selected), 7 (not) and 9 (selected) give "3,9". In any other mode it returns "".
     */
    private String getSelectGroupIds(){
        String s = "";
        if (currentSelIndex == 2) {
            for (OrganizationBean organizationBean : data) {
                if(!TextUtils.isEmpty(organizationBean.getId()) && organizationBean.isSelect()){
                    s += organizationBean.getId();
                    s += ",";
                }
            }

            // Drops the separator left after the last id.
            if(s.endsWith(",")){
                s = s.substring(0, s.length()-1);
            }
        }

        return s;
    }

    /**
     * Same walk as getSelectGroupIds, but joins names; the result is used only for the on-screen
     * label.
     */
    private String getSelectGroupNames(){
        String s = "";
        if (currentSelIndex == 2) {
            for (OrganizationBean organizationBean : data) {
                if(!TextUtils.isEmpty(organizationBean.getId()) && organizationBean.isSelect()){
                    s += organizationBean.getName();
                    s += ",";
                }
            }

            if(s.endsWith(",")){
                s = s.substring(0, s.length()-1);
            }
        }

        return s;
    }

    /**
     * In mode 1 it returns the comma-joined ids of selected teachers across all departments. A
     * teacher listed under several departments is added once. Example: teacher 12 selected under A
     * and B gives "12", because by the second visit s is "12," and containTeacher finds it.
     */
    private String getSelectTeacherIds(){
        String s = "";
        if(currentSelIndex == 1) {
            for (OrganizationBean organizationBean : data) {
                if(!TextUtils.isEmpty(organizationBean.getId())){
                    for(OTeacherInfoBean oTeacherInfoBean : organizationBean.getoTeacherInfoBeans()){
                        String id = oTeacherInfoBean.getId();
                        if (!TextUtils.isEmpty(id) && oTeacherInfoBean.isSelect() && !containTeacher(id, s)) {
                            s += id;
                            s += ",";
                        }
                    }
                }
            }

            if(s.endsWith(",")){
                s = s.substring(0, s.length()-1);
            }
        }

        return s;
    }

    /**
     * Like getSelectTeacherIds, but for the label: teachers with empty names are skipped and
     * duplicates are dropped by name. Two different teachers who share a name therefore appear
     * once.
     */
    private String getSelectTeacherNames(){
        String s = "";
        if(currentSelIndex == 1) {
            for (OrganizationBean organizationBean : data) {
                if(!TextUtils.isEmpty(organizationBean.getId())){
                    for(OTeacherInfoBean oTeacherInfoBean : organizationBean.getoTeacherInfoBeans()){
                        String id = oTeacherInfoBean.getId();
                        String name = oTeacherInfoBean.getName();
                        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name) && oTeacherInfoBean.isSelect() && !containTeacher(name, s)) {
                            s += name;
                            s += ",";
                        }
                    }
                }
            }

            if(s.endsWith(",")){
                s = s.substring(0, s.length()-1);
            }
        }

        return s;
    }

    /**
     * 判断id或者姓名是否被包含在所给的id或者姓名的字符串里
     * @param userIdOrName 要判断的用户id或者姓名
     * @param userIdsOrNames 所给的id或者姓名的字符串（已用逗号连接成多个）
     * @return 是否被包含
     */
    private boolean containTeacher(String userIdOrName, String userIdsOrNames){
        boolean contain = false;
        if (!TextUtils.isEmpty(userIdsOrNames)) {
            // Callers pass strings that end in a comma. split drops the trailing empty entry, so
            // "12," yields ["12"].
            if(userIdsOrNames.contains(",")){
                String[] arr = userIdsOrNames.split(",");
                for (String s : arr) {
                    if(s.equals(userIdOrName)){
                        contain = true;
                        break;
                    }
                }
            }else{
                if(userIdsOrNames.equals(userIdOrName)){
                    contain = true;
                }
            }
        }

        return contain;
    }

    /**
     * On code "0" it returns result 1 to the caller, closes the screen and shows a success toast.
     * Any other code shows a failure toast and keeps the form. A missing "code" makes getString
     * throw, which is only logged.
     */
    private void doResult(JSONObject jo) {
        try {
            String code = jo.getString("code");
            if ("0".equals(code)) {

                Intent i = new Intent();
                setResult(1, i);

                hideSoftInputView();
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);

                Util.toast(getString(R.string.published_successfully));
            }else{
                Util.toast(getString(R.string.published_failed));
            }
        } catch (Exception ex) {
            LogUtil.d("lemi", "qry call out", ex);
        }
    }

    /**
     * 弹窗选择图片 进入相机或相册
     */
    private void setPictureEvent() {
        ImageView picture = (ImageView) findViewById(R.id.iv_camera);
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPictureDialog.show();
            }
        });
    }

    /**
     * Uploads one picture file and passes the outcome to mListViewHandler.
     */
    private class UploadFileTask extends AsyncTask<String, Integer, String> {

        private String path;


        public UploadFileTask(String path) {
            this.path = path;
        }

        @Override
        protected String doInBackground(String... strs) {

            String url = "";

            // A blank path skips the upload and returns "", which onPostExecute still treats as a
            // reason to continue publishing.
            if (Util.isBlank(path)) {
                LogUtil.d("lemi", "path null");
                return url;
            }

            String tid = "0";
            // The tid is fixed at "0"; the returned string is the picture URL, or blank on
            // failure.
            url = Util.uploadFile(path, "m", getApp().getCid(), tid);

            // Stored on the activity so that doAdd, run later through the handler, puts this URL
            // into the request.
            TeacherAnnounceNewActivity.this.url = url;

            return url;
        }

        /**
         * Posts message 1, including for the empty string of a blank path. A picture whose upload
         * returned nothing stops the publishing here.
         */
        @Override
        protected void onPostExecute(String result) {
            if (!Util.isBlank(path) && Util.isBlank(result)) {
                showProgress(false);
                Util.toast(getString(R.string.publish_failed));
                return;
            }

            Message msg = mListViewHandler.obtainMessage();
            msg.what = 1;
            msg.obj = path;
            msg.sendToTarget();
        }
    }



    /**
     * Runs on the main thread. Message 1 comes only from UploadFileTask.onPostExecute, so with a
     * picture the announcement is saved only after the upload has finished.
     */
    Handler mListViewHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // Continues the save chain on the main thread, where saveData can show its
                    // dialog.
                    Util.toast(getString(R.string.upload_picture_successfully));
                    saveData();
                    break;
            }
        }
    };

    /**
     * Uploads only the first selected picture.
     */
    private void sendPicture() {

        if (Bimp.tempSelectBitmapList.size() > 0) {
            String path = Bimp.tempSelectBitmapList.get(0).getImagePath();
            new UploadFileTask(path).execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The album branch runs whatever the result code is. showPicture leaves the old image in
        // place when nothing was selected.
        switch (requestCode){
            case PHOTOZOOM:
                showPicture();
                break;
            case PHOTOHRAPH:
                // Only a successful capture replaces the selection, so a cancelled camera keeps
                // any earlier picture.
                if (resultCode == RESULT_OK) {
                    // Clearing first keeps at most one picture in the list, so a new photo
                    // replaces an album pick.
                    Bimp.tempSelectBitmapList.clear();
                    String sdStatus = Environment.getExternalStorageState();
                    String pictureName = String.valueOf(System.currentTimeMillis());
                    ImageItem takePhoto = new ImageItem();
                    Bitmap bm = null;
                    if(sdStatus.equals(Environment.MEDIA_MOUNTED)){
                        bm = PhotoFileUtils.getSmallBitmap(photoFile.getAbsolutePath());
                    }else{
                        bm = (Bitmap) intent.getExtras().get("data");
                    }
                    // The bitmap is saved under a timestamp name in PhotoFileUtils.SDPATH, and
                    // that saved copy's path is what gets uploaded. The camera's temporary file is
                    // then deleted.
                    PhotoFileUtils.saveBitmap(bm, pictureName);
                    takePhoto.setImagePath(PhotoFileUtils.SDPATH + pictureName + ".jpg");
                    if (photoFile != null) {
                        PhotoFileUtils.deleteTempFile(photoFile.getAbsolutePath());//删除临时文件
                    }
                    LogUtil.d(TAG, takePhoto.getImagePath());
                    Bimp.tempSelectBitmapList.add(takePhoto);
                }
                showPicture();
                break;
            case SELECT_CLASS://选择班级
                if (intent != null) {
                    // Stores the chosen class id and name and shows the name in the classname
                    // view.
                    classid = intent.getStringExtra("classid");
                    classname = intent.getStringExtra("classname");
                    setItemText(R.id.classname, classname);
                }
                break;
            case 101://选择部门返回
                if (intent != null) {
                    ArrayList<OrganizationBean> data1 = intent.getParcelableArrayListExtra("data");
                    if (data1 != null) {
                        // The returned list replaces data outright, so its selection flags become
                        // the state that doAdd reads.
                        data = data1;
                        // The mode is set before calling getSelectGroupNames, because that getter
                        // returns "" unless the mode is 2.
                        currentSelIndex = 2;
                        String names = getSelectGroupNames();
                        // When nothing was picked, the choice falls back to all teachers, which is
                        // what empty ids send.
                        if(!TextUtils.isEmpty(names)){
                            tv_show_recipient.setText(R.string.department);
                            tv_show_recipient_value.setText("接收对象：\n" + names);
                        }else{
                            currentSelIndex = 0;
                            tv_show_recipient.setText(R.string.all_teacher);
                            tv_show_recipient_value.setText("");
                        }
                    }

                }else{
                    LogUtil.d(TAG, "intent == null");
                }
                break;
            case 102://选择教师返回
                if(intent != null){
                    ArrayList<OrganizationBean> data1 = intent.getParcelableArrayListExtra("data");
                    if (data1 != null) {
                        data = data1;
                        // Set before getSelectTeacherNames for the same reason; if no names come
                        // back, the mode falls back to all teachers.
                        currentSelIndex = 1;
                        String names = getSelectTeacherNames();
                        if(!TextUtils.isEmpty(names)){
                            tv_show_recipient.setText(R.string.persion);
                            tv_show_recipient_value.setText("接收对象：\n" + names);

                        }else{
                            currentSelIndex = 0;
                            tv_show_recipient.setText(R.string.all_teacher);
                            tv_show_recipient_value.setText("");
                        }

                    }
                }else{
                    LogUtil.d(TAG, "intent == null");
                }
                break;
        }
    }

    /**
     * Shows the first selected picture in the preview; with an empty list the preview is left
     * unchanged.
     */
    private void showPicture() {
        if(Bimp.tempSelectBitmapList.size() > 0){
            iv_head_picture.setImageBitmap(Bimp.tempSelectBitmapList.get(0).getBitmap());
        }
    }
}
