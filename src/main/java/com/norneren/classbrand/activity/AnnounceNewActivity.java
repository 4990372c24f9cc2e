/*
 * Lets a teacher compose a notice for one class, with a title, a body, an optional single picture
 * and an optional SMS flag, and posts it to the JSON service. The target class can come from
 * intent extras, the app's selected class, a class picker screen or an inline strip of class
 * buttons, and it is held in classid and classname. The picture lives in the shared static
 * Bimp.tempSelectBitmapList, which is filled by the camera result or the album screen. That list
 * is cleared on create, on destroy and when switching from camera to album. On save, a picture is
 * first uploaded on background tasks and its returned address is stored in url; a handler on the
 * UI thread then calls saveData, which sends the request built by doAdd and finishes the screen
 * when the reply code is "0".
 */
package com.norneren.classbrand.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;
import cc.leme.jf.common.base.BaseNotListviewActivity;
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
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * 发布公告
 */
public class AnnounceNewActivity extends BaseNotListviewActivity {
    private String TAG = AnnounceNewActivity.class.getSimpleName();


    public static final int NONE = 0;
    /**
     * 拍照的照片存储位置
     **/
    private File photoFile;
    public static final String IMAGE_UNSPECIFIED = "image/jpg";
    // 相册选择图片
    public static final int PHOTOZOOM = 2;
    // 照相获取图片
    public static final int PHOTOHRAPH = 5;
    // 结果
    public static final int PHOTORESOULT = 3;
    public static final int VIDEORESOULT = 4;

    /**
     * Two-choice picker created once in initDialog; its callbacks open the album or the camera,
     * and tapping the iv_camera image shows it.
     */
    private SelectPictureDialog selectPictureDialog;

    /**
     * Set when the camera was last chosen, so that the next album pick first empties the shared
     * picture state left by the camera photo; the flag is cleared again once that happens.
     */
    private boolean selectPhotohraph = false;

    //返回按钮
    private ImageView back;
    //标题
    private EditText et_title;
    //内容
    private EditText et_feedback;
    /**
     * Row showing the chosen class name; tapping it opens the class picker, and the picker's reply
     * is handled under LemiActivity.SELECT_CLASS in onActivityResult.
     */
    private LinearLayout show_class_linear;
    /**
     * Receives one TextView per class in showClassToScrollView; showClassByClick toggles its
     * visibility together with the arrow icon on right_arrow_tv.
     */
    private LinearLayout add_class_to_view_lieanr;
    private TextView right_arrow_tv;

    //当前选择的班级及发布内容
    private String classid, classname, title, content, url;
    /**
     * 班级名字
     */
    private TextView classname_tv;

    /**
     * One listener shared by all class buttons; each button carries its list index as its tag.
     */
    private ClassClickListener classClickListener;


    /**
     * Cleared in showFirstClassInfo when more than ten classes are loaded.
     */
    private boolean showClassInfoCurrentPage = true;
    /**
     * State of the inline class strip. firstShow makes the buttons get built only on the first
     * toggle, and openStatus tracks whether the strip is visible. currentSelectClassIndex and
     * currentSelectClassTv point at the highlighted button so it can be reset when another button
     * is tapped.
     */
    private boolean firstShow = true;
    private List<Classes> classList = null;
    private boolean openStatus = false;
    private int currentSelectClassIndex = 0;
    private TextView currentSelectClassTv = null;

    /**
     * Its checked state is sent as sendsms "1" or "0" in doAdd.
     */
    private CheckBox cpsstate_check;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_announce_new);
        classClickListener = new ClassClickListener();
        // The class list is read once here; the class buttons and the index lookups later use this
        // same list.
        classList = getApp().getClassesList();

        cpsstate_check = (CheckBox) findViewById(R.id.cpsstate_check);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("发布家长通知");
        // Reset the static picture-selection state so a picture picked on an earlier screen is
        // neither shown nor uploaded with this notice.
        PublicWay.activityList.clear();
        Bimp.tempSelectBitmapList.clear();
        Bimp.max = 0;
        initDialog();

        setSaveEvent();
        setPictureEvent();
        initActivity();

        // Writes the chosen class into classname_tv, so it stays after the setup calls above.
        showFirstClassInfo();
        // The result of the network check only ends onCreate early; no statement follows it.
        if (!checkNetState()) return;

    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        super.initView();
        show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);
        classname_tv = (TextView) findViewById(R.id.tv_class_name);
        right_arrow_tv = (TextView) findViewById(R.id.tv_right_arrow);
        add_class_to_view_lieanr = (LinearLayout) findViewById(R.id.ll_add_class_to_view);
        back = (ImageView) findViewById(R.id.back);
        et_title = (EditText) findViewById(R.id.et_title);
        et_feedback = (EditText) findViewById(R.id.et_content);
        //去除表情
        et_title.setFilters(new InputFilter[]{new EmojiFilter()});
        et_feedback.setFilters(new InputFilter[]{new EmojiFilter()});
    }

    @Override
    protected void setListenerToView() {
        super.setListenerToView();
        back.setOnClickListener(this);
        show_class_linear.setOnClickListener(this);
    }

    /**
     * Handles the back arrow and the class row registered in setListenerToView. Back hides the
     * keyboard before finishing and plays a left-to-right exit animation.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                hideSoftInputView();
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);

                break;
            case R.id.ll_show_class:
                SelClassesByGradeActivity.go2SelectClasses(this,false,false,false,null);
                break;

            default:
                break;
        }
    }

    /**
     * Picks the initial class. The classid and classname intent extras win when both are present;
     * otherwise, if the app has any classes, the app's selected class is used. With no extras and
     * an empty or null list, classid stays null and the save button refuses with the choose-class
     * toast.
     */
    private void showFirstClassInfo() {
        if (getIntent().hasExtra("classid") && getIntent().hasExtra("classname")) {
            classid = getIntent().getStringExtra("classid");
            classname = getIntent().getStringExtra("classname");
            classname_tv.setText(classname);
            LogUtil.d(TAG, "班级id" + classid + "-----" + classname);

        } else {
            if (classList != null && classList.size() > 0) {
                Classes classes = getApp().getSelClass();

                classname = classes.getClassname();
                classid = classes.getClassid();
                classname_tv.setText(classname);

            }
        }

        if (classList != null && classList.size() > 10) {
            showClassInfoCurrentPage = false;
        }
    }

    /**
     * Toggles the inline class strip. The first call shows it and builds the buttons through
     * showClasses; later calls only flip the visibility and the up/down arrow, so buttons are
     * never added twice.
     */
    private void showClassByClick() {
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


    @Override
    protected void onResume() {
        super.onResume();
        // The page start and end calls pair with onPause. The publish event is counted on every
        // resume, including a return from the camera or the album.
        MobclickAgent.onPageStart(UmengEventKey.publish_student_notice);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(AnnounceNewActivity.this, UmengEventKey.publish_student_notice);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.publish_student_notice);

        MobclickAgent.onPause(this);
    }

    /**
     * Wires the dialog's two choices. Album opens AlbumActivity limited to one image, with the
     * answer arriving under PHOTOZOOM; camera opens the system capture intent, with the answer
     * arriving under PHOTOHRAPH.
     */
    private void initDialog() {
        selectPictureDialog = new SelectPictureDialog(AnnounceNewActivity.this);
        selectPictureDialog.setListenerCallback(
                new SelectPictureDialog.SelectPictureListenerCallback() {

                    @Override
                    public void selectPhotoCallback() {
                        // A camera photo left a single item in the shared list; clearing it here
                        // keeps it from mixing with the album selection.
                        if (selectPhotohraph) {
                            selectPhotohraph = false;
                            PublicWay.activityList.clear();
                            Bimp.tempSelectBitmapList.clear();
                            Bimp.max = 0;
                        }

                        Intent intent = new Intent(AnnounceNewActivity.this, AlbumActivity.class);
                        intent.putExtra("selectMax", 1);
                        startActivityForResult(intent, PHOTOZOOM);
                        overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                    }

                    @Override
                    public void photographCallback() {
                        selectPhotohraph = true;
                        Intent openCameraIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);

                        // With external storage mounted, the camera writes full-size output to a
                        // temp file under PhotoFileUtils.SDPATH named temp_ plus the current
                        // millisecond count. Without EXTRA_OUTPUT the camera app returns only a
                        // small thumbnail in the "data" extra, which onActivityResult falls back
                        // to.
                        String sdStatus = Environment.getExternalStorageState();
                        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                            photoFile = new File(PhotoFileUtils.SDPATH, "temp_"
                                    + System.currentTimeMillis() + ".jpg");
                            Uri imageUri = Uri.fromFile(photoFile);
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        } else {
                            LogUtil.d(TAG, "SD card is not avaiable/writeable right now.");
                        }
                        startActivityForResult(openCameraIntent, PHOTOHRAPH);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Clears the shared static picture state so it does not carry over to the next screen that
        // uses it.
        super.onDestroy();
        PublicWay.activityList.clear();
        Bimp.tempSelectBitmapList.clear();
        Bimp.max = 0;
    }

    /**
     * Posts the JSON from doAdd to Constants.MT_JSON_SERVICE through the app's Volley queue. Both
     * reply paths hide the progress indicator, but only a successful HTTP reply reaches doResult;
     * errors are logged and the user stays on the screen. When a picture was chosen, this must run
     * only after UploadFileTask has stored url, and the handler ensures that order.
     */
    private void saveData() {
        showProgress(true);

        JSONObject jo = doAdd().getJsonObject();
        LogUtil.d(TAG, jo.toString());
        JsonObjectRequest req = new JsonObjectRequest(
                Constants.MT_JSON_SERVICE, jo,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jo) {
                        LogUtil.d(TAG, jo.toString());
                        showProgress(false);
                        doResult(jo);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showProgress(false);
                        LogUtil.d(TAG, error);
                    }
                });
        getApp().addToRequestQueue(req);
    }


    private void setSaveEvent() {
        Button btn_save = (Button) findViewById(R.id.btn_save);
        // Checks class, then title, then content, and shows only the first one that is missing.
        // With a picture selected, the upload runs first and saveData follows from the handler;
        // otherwise saveData runs directly.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title = et_title.getText().toString();
                content = et_feedback.getText().toString();

                if (TextUtils.isEmpty(classid)) {

                    Util.toast(getString(R.string.please_choose_class));

                } else if (Util.isBlank(title)) {

                    Util.toast(getString(R.string.please_input_title));
                } else if (Util.isBlank(content)) {

                    Util.toast(getString(R.string.please_input_content));

                } else {
                    showProgress(true);
                    if (Bimp.tempSelectBitmapList.size() > 0) { //图片上传
                        new SendDataTask().execute();
                    } else {
                        saveData();
                    }

                }

            }
        });
    }

    //有图片的情况上传图片
    private void doSubmit() {
        if (Bimp.tempSelectBitmapList.size() > 0) {
            sendPicture();
        }
    }

    /**
     * Builds the add-notice command. cmd 28, action 2 and tid 0 are fixed, and the sender name and
     * sid come from the app's current user. It reads the title and content captured by the save
     * click, so it must run after that click; url is added only once an upload has set it.
     */
    private JsonRequest doAdd() {
        JsonRequest req = new JsonRequest();

        req.put("cmd", "28");
        req.put("action", "2");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("classid", classid);
        req.put("title", title);
        req.put("content", content);
        req.put("opername", getApp().getMy().getUserName());
        req.put("sid", getApp().getMy().getSid());
        if (url != null) {
            req.put("url", url);
        }

        req.put("sendsms", cpsstate_check.isChecked() ? "1" : "0");
        return req;
    }

    /**
     * A reply whose code is the string "0" counts as success: the caller receives result code
     * PHOTORESOULT, the keyboard is hidden and the screen finishes. Any other code shows the
     * failure toast. A reply without a code key throws, and the exception is only logged.
     */
    private void doResult(JSONObject jo) {
        try {
            if ("0".equals(jo.getString("code"))) {
                Intent i = new Intent();
                setResult(PHOTORESOULT, i);

                hideSoftInputView();
                finish();
                Util.toast(getString(R.string.publish_successful));
            } else {
                Util.toast(getString(R.string.publish_failed));
            }

        } catch (Exception ex) {
            LogUtil.d("lemi", "qry call out", ex);
        }
    }


    private void setPictureEvent() {
        ImageView picture = (ImageView) findViewById(R.id.iv_camera);
        picture.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectPictureDialog.show();
            }

        });
    }


    /**
     * 发送图片
     */
    private void sendPicture() {
        // Only the first selected item is uploaded. The album is limited to one image and the
        // camera path leaves exactly one item.
        if (Bimp.tempSelectBitmapList.size() > 0) {
            String path = Bimp.tempSelectBitmapList.get(0).getImagePath();
            new UploadFileTask(path).execute();//上传图片
        }
    }

    /**
     * Both picture branches end in showPicture, which draws only when the shared list has an item.
     * The album branch does not check resultCode and simply redraws whatever is in the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        LogUtil.i(TAG, "requestCode=" + requestCode + ",PHOTOZOOM=" + PHOTOZOOM);
        switch (requestCode) {
            case PHOTOZOOM:
                showPicture();
                break;

            case PHOTOHRAPH:
                // A successful capture replaces any prior selection with exactly one new item.
                if (resultCode == Activity.RESULT_OK) {
                    Bimp.tempSelectBitmapList.clear();
                    String fileName = String.valueOf(System.currentTimeMillis());
                    ImageItem takePhoto = new ImageItem();
                    Bitmap bm;

                    // Mounted storage means photoFile holds the full capture, so a scaled-down
                    // copy is loaded from it; otherwise the thumbnail in the data extra is used.
                    // Either bitmap is saved again under SDPATH as the millisecond name plus .jpg,
                    // for example "123" becomes SDPATH + "123.jpg". That saved copy becomes the
                    // item's path, which is why the temp file can be deleted.
                    if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
                        bm = PhotoFileUtils.getSmallBitmap(photoFile.getAbsolutePath());
                    } else {
                        bm = (Bitmap) intent.getExtras().get("data");
                    }
                    PhotoFileUtils.saveBitmap(bm, fileName);
                    takePhoto.setImagePath(PhotoFileUtils.SDPATH + fileName + ".jpg");
                    if (photoFile != null) {
                        PhotoFileUtils.deleteTempFile(photoFile.getAbsolutePath());
                    }
                    LogUtil.d(TAG, takePhoto.getImagePath());
                    Bimp.tempSelectBitmapList.add(takePhoto);
                }
                showPicture();
                break;
            //切换班级
            case LemiActivity.SELECT_CLASS:
                // A null reply intent leaves the current class unchanged.
                if (intent == null) {
                    return;
                }
                classid = intent.getStringExtra("classid");
                classname = intent.getStringExtra("classname");
                LogUtil.i("classid=" + classid + ",classname=" + classname);
                classname_tv.setText(classname);
        }
    }

    private void showPicture() {
        if (Bimp.tempSelectBitmapList.size() > 0) {
            ImageView iv = (ImageView) findViewById(R.id.iv_head_picture);
            iv.setImageBitmap(Bimp.tempSelectBitmapList.get(0).getBitmap());
        }
    }

    /**
     * Chooses the class that starts highlighted, then builds the buttons. Unlike
     * showFirstClassInfo, the fallback here is the first list entry rather than the app's selected
     * class, which matches showClassToScrollView highlighting index 0 in that case.
     */
    private void showClasses() {

        if (getIntent().hasExtra("classid") && getIntent().hasExtra("classname")) {
            classid = getIntent().getStringExtra("classid");
            classname = getIntent().getStringExtra("classname");
            classname_tv.setText(classname);

            showClassToScrollView();
            LogUtil.d(TAG, "班级id" + classid + "-----" + classname);

        } else {
            if (classList != null && classList.size() > 0) {
                Classes classes = classList.get(0);

                classname = classes.getClassname();
                classid = classes.getClassid();
                classname_tv.setText(classname);
                showClassToScrollView();

            }
        }
    }

    /**
     * Adds one button per class. Three buttons with 5dp margins on both sides give six margins, so
     * itemWidth = (screenWidth - 6*space) / 3. For example, at 3x density space is 15px, and a
     * 1080px screen gives (1080 - 90) / 3 = 330px. Each button keeps its index as its tag for
     * ClassClickListener.
     */
    private void showClassToScrollView() {
        int space = Util.dip2px(AnnounceNewActivity.this, 5);
        int layoutHeight = Util.dip2px(AnnounceNewActivity.this, 8);

        int itemWidth = (Util.screenWidth - space * 6) / 3;
        for (int i = 0; i < classList.size(); i++) {
            Classes classes = classList.get(i);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.width = itemWidth;
            lp.leftMargin = space;
            lp.rightMargin = space;

            TextView textview = new TextView(this);
            textview.setPadding(0, layoutHeight, 0, layoutHeight);

            LogUtil.i(TAG, "className=" + classes.getClassname() + ",Classid=" + classes.getClassid());
            // With extras, the button whose classid matches is highlighted and recorded as
            // current; otherwise index 0 is, matching the choice made in showClasses.
            if (getIntent().hasExtra("classid") && getIntent().hasExtra("classname")) {


                if (classes.getClassid().equals(classid)) {
                    currentSelectClassTv = textview;
                    textview.setBackgroundResource(R.drawable.home_school_class_select);
                    textview.setTextColor(getResources().getColor(R.color.common_white));

                } else {
                    textview.setBackgroundResource(R.drawable.home_school_class_normal);
                    textview.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
                }

            } else {

                if (i == 0) {
                    currentSelectClassTv = textview;

                    textview.setBackgroundResource(R.drawable.home_school_class_select);

                    textview.setTextColor(getResources().getColor(R.color.common_white));
                } else {
                    textview.setBackgroundResource(R.drawable.home_school_class_normal);

                    textview.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
                }
            }


            textview.setGravity(Gravity.CENTER);
            textview.setText(classes.getClassname());
            textview.setTag(i);
            textview.setOnClickListener(classClickListener);
            add_class_to_view_lieanr.addView(textview, lp);

        }

    }

    /**
     * Runs doSubmit in the background and logs any exception thrown while starting the upload.
     */
    private class SendDataTask extends AsyncTask<Void, Void, Void> {

        public SendDataTask() {
            super();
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
     * Tapping a button other than the current one makes its class the target, highlights that
     * button and restores the normal look of the previously highlighted one. Tapping the current
     * index does nothing.
     */
    private class ClassClickListener implements View.OnClickListener {


        @Override
        public void onClick(View view) {
            int index = (Integer) view.getTag();
            TextView textview = (TextView) view;
            if (index >= 0 && currentSelectClassIndex != index) {
                currentSelectClassIndex = index;
                Classes classes = classList.get(index);
                classname = classes.getClassname();
                classid = classes.getClassid();
                classname_tv.setText(classname);
                LogUtil.i(TAG, "classid=" + classid + ",classname_tv=" + classname_tv);
                textview.setBackgroundResource(R.drawable.home_school_class_select);
                textview.setTextColor(getResources().getColor(R.color.common_white));

                if (currentSelectClassTv != null) {
                    currentSelectClassTv.setBackgroundResource(R.drawable.home_school_class_normal);
                    currentSelectClassTv.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
                }

                currentSelectClassTv = textview;
            }
        }
    }

    /**
     * Uploads the image at path with Util.uploadFile (type "m", the app's cid, tid "0") and writes
     * the returned address into the outer url field for doAdd.
     */
    private class UploadFileTask extends AsyncTask<String, Integer, String> {
        private String path;

        public UploadFileTask(String path) {
            super();
            this.path = path;
        }

        @Override
        protected String doInBackground(String... strs) {
            // A blank path returns an empty result. onPostExecute then skips its failure branch,
            // because path is blank, and still goes on to saveData.
            if (Util.isBlank(path)) {
                LogUtil.d(TAG, "path null");
                return "";
            }

            String tid = "0";
            url = Util.uploadFile(path, "m", getApp().getCid(),
                    tid);

            return url;
        }

        @Override
        protected void onPostExecute(String result) {
            // Only a non-blank path with a blank upload result counts as failure. In that case the
            // progress is hidden, the failure toast is shown and no notice is sent.
            if (!Util.isBlank(path) && Util.isBlank(result)) {
                showProgress(false);
                Util.toast(getString(R.string.publish_failed));
                return;
            }
            // Success is handed to mListViewHandler with what 1; msg.obj carries the path, but the
            // handler reads only what.
            Message msg = mListViewHandler.obtainMessage();
            msg.what = 1;
            msg.obj = path;
            msg.sendToTarget();
        }
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so it is bound
     * to the main looper and handleMessage runs on the UI thread, where saveData can update the
     * progress view. Only what 1 is handled: it reports the upload and sends the notice.
     */
    Handler mListViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Util.toast(R.string.upload_picture_successfully);
                    saveData();
                    break;
            }
        }
    };


}
