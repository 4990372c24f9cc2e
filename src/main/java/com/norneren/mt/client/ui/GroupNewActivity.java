/*
 * Lets the user create a chat group by choosing or taking an avatar, cropping it, entering a name,
 * an announcement and an introduction, and then submitting. The avatar passes through a chain of
 * activity results: the album or camera, then the system crop action, whose returned bitmap is
 * written as a JPEG under the app photo path and recorded in headFilename. On save, a background
 * task uploads that file and posts the returned URL to the main-thread handler. A Volley JSON
 * request then creates the group on the server. On a success code the group is stored through
 * GroupDao, joined through RongIMClient and added to the app's room list.
 */
package com.norneren.mt.client.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.Constants;
import com.norneren.client.util.FormFile;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.SocketHttpRequester;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.service.MyBean;
import com.norneren.mt.client.service.RoomBean;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.database.GroupDao;
import io.rong.app.database.GroupInfos;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Group;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GroupNewActivity extends LemiActivity {
    private String TAG = "GroupNewActivity";
    /**
     * MIME type used for both the album pick and the crop intent.
     */
    public static final String IMAGE_UNSPECIFIED = "image/jpg";
    public static final int NONE = 0;
    /**
     * These three values are the request codes for startActivityForResult, so onActivityResult can
     * tell which step finished; NONE doubles as the index of the album item in the photo menu.
     */
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int PHOTORESOULT = 3;// 结果

    private MyBean my;
    private String uname;
    private DisplayImageOptions options;
    /**
     * Not read anywhere in this class.
     */
    private String ctype = "1";
    /**
     * Name of the JPEG for the current avatar attempt. It is regenerated each time a menu item is
     * chosen, and the camera writes to it before the cropped bitmap overwrites it.
     */
    private String captureFilename;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Set only after a cropped bitmap has been handed to the JPEG encoder; the save button refuses
     * to submit until it is true.
     */
    private boolean isSetHeadUrl = false;
    private boolean uploadError = false;
    /**
     * File name of the last saved avatar under the photo path; doAdd uploads this file.
     */
    private String headFilename;

    /**
     * The handler is created with the activity on the main thread, so the upload result posted
     * from SendDataTask is handled on the UI thread.
     */
    private Handler hand = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Any exception thrown while handling the result is logged and swallowed, so a bad
                // message does not crash the activity.
                doResult(msg);

            } catch (Exception ex) {
                LogUtil.d("qqt", "login act handle", ex);
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_new);

        // The options use a circular displayer with the default photo as placeholder; nothing in
        // this class passes them to imageLoader.
        options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(),
                R.drawable.my_default_photo);
        setBackEvent();

        setSaveEvent();
        setPhotoMenuEvent();
    }

    /**
     * Tapping the avatar image opens the album/camera chooser.
     */
    private void setPhotoMenuEvent() {
        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu();
            }

        };

        ImageView newPhotobtn = (ImageView) findViewById(R.id.iv_head);
        newPhotobtn.setOnClickListener(ocl);
    }

    /**
     * Shows a single-choice dialog whose item 0 picks from the album and item 1 takes a photo; the
     * preselected index 0 only highlights the row until the user taps one.
     */
    private void openMenu() {
        new AlertDialog.Builder(this).setTitle(
                R.string.photo_options).setSingleChoiceItems(
                new String[]{getString(R.string.import_from_album),
                        getString(R.string.take_photo_now)}, 0,

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For example, a cid of 42 gives 42_new_ followed by the 17-digit
                        // timestamp and .jpg; the millisecond part keeps repeated attempts from
                        // reusing a name.
                        captureFilename = getApp().getCid() + "_new_"
                                + Util.getNowStr("yyyyMMddHHmmssSSS") + ".jpg";
                        if (which == NONE) {
                            // 从相册选

                            dialog.dismiss();
                            Intent intent = new Intent(
                                    Intent.ACTION_PICK, null);
                            intent
                                    .setDataAndType(
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            IMAGE_UNSPECIFIED);
                            // The album result comes back as a content Uri in data, which
                            // onActivityResult passes straight to the crop step.
                            startActivityForResult(intent, PHOTOZOOM);

                        } else {
                            // 选拍照,调用系统现在功能
                            Intent intent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            // EXTRA_OUTPUT makes the camera write the full image to
                            // captureFilename, so the camera result carries no data and
                            // onActivityResult reads the file instead.
                            intent
                                    .putExtra(
                                            MediaStore.EXTRA_OUTPUT,
                                            Uri
                                                    .fromFile(new File(
                                                            getApp().getPHOTO_PATH(),
                                                            captureFilename)));
                            startActivityForResult(intent,
                                    PHOTOHRAPH);

                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    /**
     * Drives the avatar chain: camera result or album result leads to startPhotoZoom, and the crop
     * result is saved to disk. Each request code matches only one of the three independent if
     * blocks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result code of 0 is Activity.RESULT_CANCELED, so a cancelled picker, camera or crop
        // leaves the current avatar untouched.
        if (resultCode == NONE)
            return;
        // 拍照
        if (requestCode == PHOTOHRAPH) {

            // The camera wrote to the name chosen in openMenu; the crop is started only if that
            // file really exists.
            File picture = new File(getApp().getPHOTO_PATH(), captureFilename);
            boolean bfn = picture.exists();
            LogUtil.d(TAG, "picture.exists()=" + bfn);
            if (bfn) {
                startPhotoZoom(Uri.fromFile(picture));
            }

        }

        if (requestCode == PHOTOZOOM) {

            // data.getData() is the picked image's content Uri.
            startPhotoZoom(data.getData());
        }

        // 读取裁剪后的图片
        if (requestCode == PHOTORESOULT) {
            // 处理结果

            Bundle extras = data.getExtras();

            if (extras != null) {
                // Because the crop intent set return-data, the cropped bitmap comes back under the
                // extra key data rather than as a file.
                Bitmap photo = extras.getParcelable("data");

                ImageView newphoto = (ImageView) findViewById(R.id.iv_head);

                newphoto.setImageBitmap(photo);

                // Fallback name for a crop result that arrives without a name chosen in openMenu.
                if (captureFilename == null) {
                    captureFilename = getApp().getCid() + "_group_temp.jpg";

                }
                try {
                    // The cropped image replaces the file of the same name, so the camera original
                    // is overwritten by the 147x147 crop.
                    FileOutputStream out = new FileOutputStream(getApp()
                            .getPHOTO_PATH()
                            + "/"
                            + captureFilename);

                    // headFilename and the flag are updated only when a bitmap was returned; an
                    // empty result keeps the previous avatar state.
                    if (photo != null) {

                        photo.compress(Bitmap.CompressFormat.JPEG, 75, out);
                        isSetHeadUrl = true;
                        headFilename = captureFilename;
                    }
                } catch (Exception e) {
                    // Any failure while opening or writing the file clears the flag, so saving is
                    // blocked until a new avatar is chosen.
                    isSetHeadUrl = false;
                    showDialogOne(this, getString(R.string.txt_tip),
                            getString(R.string.save_file_failed));
                    LogUtil.d("qqt", "error", e);
                }

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the system crop activity on the given image, asking for a square 147x147 result
     * returned inline, and reports back under PHOTORESOULT.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // 设置文件Uri
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);

        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例，这里设置正方形
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 147);
        intent.putExtra("outputY", 147);
        // return-data makes the cropper put the bitmap in the result extras, which
        // onActivityResult reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);

    }

    /**
     * Validates the form in a fixed order and shows only the first failing message: name, avatar,
     * upload error flag, introduction, then network state. Only when all pass does it show
     * progress and start the upload task.
     */
    private void setSaveEvent() {
        Button btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                uname = getEditText(R.id.et_name);
                // Util.isText rejects an empty name or one with disallowed characters, as the
                // shown message says.
                if (!Util.isText(uname)) {
                    showDialogOne(GroupNewActivity.this, getString(R.string.txt_tip),
                            getString(R.string.name_contains_illegal_characters_or_empty));
                } else if (!isSetHeadUrl) {
                    showDialogOne(GroupNewActivity.this, getString(R.string.txt_tip),
                            getString(R.string.please_set_group_avatar));
                } else if (uploadError) {
                    showDialogOne(GroupNewActivity.this, getString(R.string.txt_tip),
                            getString(R.string.upload_picture_failed));
                } else if (Util.isBlank(getEditText(R.id.et_groupdesc))) {
                    showDialogOne(GroupNewActivity.this, getString(R.string.txt_tip),
                            getString(R.string.please_enter_group_introduction));
                } else if (checkNetState()) {
                    showProgress(true);
                    new SendDataTask().execute();
                }
            }
        });
    }

    /**
     * Runs on the background thread: uploads the saved avatar and posts the returned URL, or null,
     * to the handler, which continues on the main thread.
     */
    private void doAdd() {

        String filename = getApp().getPHOTO_PATH() + "/" + headFilename;

        // The query string carries the app's cid and tid=0 with mtype=m.
        String url = uploadFile(filename,
                "http://www.upload-server.example/leme/servlet/FileUpload?mtype=m&cid=" + getApp().getCid()
                + "&tid=0");
        LogUtil.d("my save image", "save photo url=" + url);
        Message mess = hand.obtainMessage();
        // doResult(Message) reads only msg.obj, so this value does not change how the message is
        // handled.
        mess.what = 2;

        mess.obj = url;
        hand.sendMessage(mess);
    }

    /**
     * Moves the blocking socket upload off the main thread; exceptions from doAdd are logged and
     * then dropped, so no handler message is sent in that case.
     */
    private class SendDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                doAdd();
            } catch (Exception ex) {
                LogUtil.d("callout", "send", ex);
            }
            return null;
        }
    }

    /**
     * Handles the server reply to the create-group request. Code "0" is success; any other code is
     * logged and shown as a save failure.
     */
    private void doResult(final JSONObject jo, final String groupPhotourl) {
        try {
            String code;

            if ("0".equals(jo.getString("code"))) {
                Intent i = new Intent();
                // A result code of 1 is set at once; it is replaced with 200 and the group details
                // only if the Rong join later succeeds.
                setResult(1, i);
                showDialogOneWithClose(this, getString(R.string.txt_tip),
                        getString(R.string.create_group_successfully));

                // The new group id comes from the server reply and is used for the local record,
                // the Rong join and the result intent.
                final String groupid = jo.getString("groupid");
                final String groupname = uname;
                final String groupdesc = getEditText(R.id.et_groupdesc);

                Uri uri = null;
                if (groupPhotourl != null)
                    uri = Uri.parse(groupPhotourl);

                new Group(groupid, groupname, uri);


                // Stores the group locally with the value "1", the photo URL and the current
                // user's id, replacing any row with the same id.
                GroupInfos groupInfos = new GroupInfos(groupid, groupname,"1", groupPhotourl, getApp().getMyUserid());
                GroupDao dao = new GroupDao(this);
                dao.insertOrReplace(groupInfos);
                dao.close();

                // The join completes asynchronously; only its success adds the room to the app's
                // room list and sets result 200 with the id, name and photo URL.
                RongIMClient.getInstance().joinGroup(groupid, uname, new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        RoomBean roomBean = new RoomBean(groupid, groupname, groupPhotourl, groupdesc);
                        getApp().getMc().addOrReplaceRoom(roomBean);

                        hideProgress();
                        LogUtil.d("join group", "join group success,groupname=" + uname);
                        Intent i = new Intent();
                        i.putExtra("groupid", groupid);
                        i.putExtra("groupname", groupname);
                        if (groupPhotourl != null)
                            i.putExtra("groupPhotourl", groupPhotourl);
                        // The success dialog was opened earlier with showDialogOneWithClose, so
                        // this result is what the caller receives when the screen closes.
                        setResult(200, i);
                        overridePendingTransition(R.anim.enter_lefttoright,
                                R.anim.exit_lefttoright);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // On a failed join only the progress is hidden; the server group and local
                        // record already exist, and the result stays 1.
                        hideProgress();
                        LogUtil.d("join group", "join group failed,groupname=" + uname);
                    }
                });
            } else {
                LogUtil.d("msg", jo.toString());
                code = jo.getString("code");

                LogUtil.d("msg", "code:" + code);
                LogUtil.d("msg", "error-----=========");
                showDialogOne(this, getString(R.string.txt_tip),
                        getString(R.string.save_failed));

            }
        } catch (Exception ex) {
            LogUtil.d("lemi", "qry call out", ex);
        }
    }

    // receives the uploaded photo url
    private void doResult(Message msg) {

        // A null URL means the file was missing or the upload threw, so progress is hidden and the
        // user is sent back to set the avatar.
        if (msg.obj == null) {
            showProgress(false);
            showDialogOne(this, getString(R.string.txt_tip), getString(R.string.please_set_group_avatar));
            return;
        }

        String photoUrl = (String) msg.obj;

        // On a non-null URL the form is submitted with it as the group photo.
        saveData(photoUrl);

    }

    /**
     * Posts the create-group JSON to Constants.MT_JSON_SERVICE through the app's Volley queue; the
     * callbacks run on the main thread.
     */
    private void saveData(final String filename) {
        showProgress(true);
        JsonRequest req = doSave(filename);
        JSONObject request = req.getJsonObject();
        LogUtil.d(TAG, request.toString());
        JsonObjectRequest jr = new JsonObjectRequest(Constants.MT_JSON_SERVICE,
                request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                LogUtil.d(TAG, response.toString());
                showProgress(false);
                // The uploaded URL is passed on as the photo URL stored with the group.
                doResult(response, filename);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only hides progress and shows the failure message; the
                // uploaded image stays on the server.
                showProgress(false);
                showDialogOne(GroupNewActivity.this, getString(R.string.txt_tip),
                        getString(R.string.create_failure));
                LogUtil.d(TAG, error);
            }
        });
        getApp().addToRequestQueue(jr);
    }

    /**
     * Builds the create-group command, cmd 68 with action 2, for the current cid. The name is the
     * value checked on save, and the announcement and introduction are read from their fields at
     * this moment.
     */
    private JsonRequest doSave(String photourl) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "68");
        req.put("action", "2");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("groupname", uname);
        req.put("announce", getItemText(R.id.et_groupann));
        req.put("introduction", getItemText(R.id.et_groupdesc));
        req.put("photourl", photourl);
        req.put("name", getApp().getMy().getUserName());
        return req;
    }

    /**
     * Shows the file named after the cid, if present, in the avatar view; a read or decode error
     * is only logged.
     */
    public void setViewImage() {
        String filename = getApp().getPHOTO_PATH() + "/" + getApp().getCid()
                + ".jpg";
        File file = new File(filename);

        if (file.exists()) {
            ImageView v = (ImageView) findViewById(R.id.iv_head);
            try {
                InputStream is;
                is = new FileInputStream(file);

                Bitmap bitmap = BitmapFactory.decodeStream(is);

                v.setImageBitmap(bitmap);

                is.close();

            } catch (Exception e) {
                LogUtil.d("mx", e);
            }

        }

    }

    /**
     * Returns the server's reply to the multipart post, which doAdd treats as the photo URL. It
     * returns null if the file is missing or the post throws.
     */
    public String uploadFile(String filename, String url) {
        File f = new File(filename);
        String photoUrl = null;

        // A missing file is only logged, and the null result tells the caller the avatar must be
        // set again.
        if (!f.exists()) {
            LogUtil.d(TAG, filename + " not found");
        } else {
            LogUtil.d(TAG, "upload start");
            try {
                File imageFile = new File(filename);

                FormFile formfile = new FormFile(imageFile.getName(),
                        imageFile, "image", "application/octet-stream");
                SocketHttpRequester sh = new SocketHttpRequester();
                // The file is sent as the form field image with type application/octet-stream.
                photoUrl = sh.post(url, formfile);
                LogUtil.d(TAG, "upload success,url=" + photoUrl);
            } catch (Exception e) {
                LogUtil.d(TAG, "upload error");
                LogUtil.d("mx", e);
            }

            LogUtil.d(TAG, "upload end");

        }
        return photoUrl;
    }

    /**
     * Downloads the resource at imageUri into the given path in 1024-byte chunks; an IOException
     * is logged and not rethrown.
     */
    private void getbitmapAndwrite(String imageUri, String filename) {
        try {
            URL myFileUrl = new URL(imageUri);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            File cacheFile = new File(filename);
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(cacheFile));
            LogUtil.d("lemi", "write file to " + cacheFile.getCanonicalPath());
            byte[] buf = new byte[1024];
            // read returns -1 at end of stream, and the loop also ends on 0.
            while (true) {
                int len = is.read(buf);
                if (len <= 0)
                    break;
                bos.write(buf, 0, len);
            }
            is.close();
            bos.close();

        } catch (IOException e) {
            LogUtil.d("mx", e);
        }

    }

    /**
     * Reports the group-creation page view and a page event to Umeng analytics; onPause closes the
     * same page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UmengEventKey.group_creat);//统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.group_creat);//统计建群页面点击率
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.group_creat);
        MobclickAgent.onPause(this);
    }
}
