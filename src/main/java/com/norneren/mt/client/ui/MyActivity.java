/*
 * Lets the signed-in user edit their display name, location and single profile photo, and shows a
 * QR code built from the account's cid. On create, the fields are filled from the app-wide profile
 * bean. A background task then loads provinces and their cities from the local database into a
 * two-level picker and hides the progress dialog. Saving first validates the name and address,
 * then asks the photo provider to upload; only the provider's success callback sends the update
 * request. A server code of "0" then updates the in-memory profile, writes the local user row,
 * broadcasts refreshes to the chat screens and finishes with result 3.
 */
package com.norneren.mt.client.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.OptionsPickerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.db.DBManager;
import com.norneren.client.util.Constants;
import com.norneren.client.util.FormFile;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.SocketHttpRequester;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.City;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.service.MyBean;
import com.norneren.view.EmojiFilter;
import com.norneren.view.UploadOnePhotoProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.IMEvent;
import io.rong.app.database.FriendInfoDao;
import io.rong.app.database.UserInfos;
import io.rong.app.utils.IMConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

public class MyActivity extends BaseActivity implements View.OnClickListener{

    private String TAG = MyActivity.class.getSimpleName();
    private EditText et_name;
    private TextView tv_address, tv_barcode;
    private MyBean myBean;
    private LinearLayout ll_address;
    private ImageView iv_my_barcode;
    private UploadOnePhotoProvider provider ;
    /**
     * Side length in pixels of the square QR bitmap. Both the encoder size and the pixel buffer
     * use it, so 300 gives a 90,000-entry array.
     */
    private final int WIDTH = 300;
    /**
     * These four are set only in onActivityResult, by the province and city activity chain. The
     * picker path writes its choice to tv_address and its tag instead.
     */
    private String pid, cityid, pname, cname ;
    /**
     * Only assigned here, so a successful save always copies "1" into the profile bean.
     */
    private String ctype = "1" ;
    private OptionsPickerView pvPickerView;
    /**
     * The two lists run in parallel: options2Items.get(i) holds the cities of provinces.get(i),
     * and the picker listener relies on this when it indexes both by options1.
     */
    private ArrayList<City> provinces = new ArrayList<City>();
    private ArrayList<ArrayList<City>> options2Items = new ArrayList<ArrayList<City>>();

    /**
     * Order matters. initView builds the provider and fills the fields, and the picker must exist
     * before the task's onPostExecute feeds it. The progress dialog shown here is hidden in
     * onPostExecute.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        initView();
        initOptionsPickerView();
        Util.showProgress(this, null, false);
        new QueryProvincesDataTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bitmaps the photo provider kept for its selection.
        provider.clearSelectBitmapList();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_common_title)).setText("编辑个人信息");
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        et_name = (EditText) findViewById(R.id.et_name);
        iv_my_barcode = (ImageView) findViewById(R.id.iv_my_barcode);
        tv_barcode = (TextView) findViewById(R.id.tv_barcode);
        tv_address = (TextView) findViewById(R.id.tv_address);
        //设置edittext表情过滤器
        et_name.setFilters(new InputFilter[]{new EmojiFilter()});

        // Tapping the address row opens the province/city picker through onClick.
        ll_address = (LinearLayout) findViewById(R.id.ll_address);

        ll_address.setOnClickListener(this);
        initProvider();
        // initProvider has to run first, because initData2View calls provider.displayImageByUrl.
        initData2View();
    }

    private void initProvider() {
        ImageView iv_head= (ImageView) findViewById(R.id.iv_head);
        // The provider is set up for one photo at index 0, with zooming on and "other/" as its URL
        // path key. The head ImageView is passed as both view arguments.
        provider = new UploadOnePhotoProvider(this, iv_head, iv_head);
        provider.setIsZoomPicture(true);
        provider.setMaxPhotoCount(1);
        provider.setPictureIndex(0);
        provider.setUrlPathKey("other/");
        provider.setCallback(new UploadOnePhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                // Camera and zoom intents start for a result with LemiActivity's request codes.
                // Their results come back through onActivityResult, which forwards each one to the
                // provider.
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }
            @Override
            public void onZoomPicture(Intent intent) {
                startActivityForResult(intent, LemiActivity.ZOOM_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }
            @Override
            public void onSuccess() {
                // A finished upload is the only path that calls saveData2Server, so name and
                // address are sent only after the photo step reports success.
                saveData2Server();
            }
            @Override
            public void onFailed() {

            }
        });
    }

    private void initData2View() {
        myBean = LemiApp.getInstance().getMy();
        // With no cached profile the fields stay empty, but the QR code is still attempted.
        if(myBean !=null) {
            String name = myBean.getUserName();
            if(!Util.isBlank(name)) {
                et_name.setText(name);
            }
            if(myBean.getAddress() != null) {
                tv_address.setText(myBean.getAddress());
            }
            //暂时只支持一张照片
            provider.displayImageByUrl(myBean.getCphotourl(), Util.getListviewDisplayImageOptions());
        }
        showBarcode();
    }

    private void initOptionsPickerView() {
        //条件选择器
        pvPickerView = new OptionsPickerView<City>(this);

        pvPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String pv = provinces.get(options1).getPickerViewText();
                String pvid = provinces.get(options1).getId();
                String city = "";
                String cityid = "";
                // If the chosen province has cities, the label joins province and city and the tag
                // holds the city id. If it has none, the label is the province alone and the tag
                // holds the province id.
                if(options2Items.get(options1).size() > 0) {
                    city = options2Items.get(options1).get(option2).getPickerViewText();
                    cityid = options2Items.get(options1).get(option2).getId();
                    // When province and city share a name, the name is shown once instead of
                    // doubled, e.g. "X" rather than "XX".
                    if(pv.equals(city)) {
                        tv_address.setText(pv);
                    }else{
                        tv_address.setText(pv + city);
                    }
                    tv_address.setTag(cityid);
                }else {
                    tv_address.setText(pv);
                    tv_address.setTag(pvid);
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(UmengEventKey.my_infoEdit);
        MobclickAgent.onEvent(this, UmengEventKey.my_infoEdit);
    }



    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(UmengEventKey.my_infoEdit);
    }


    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click is handled.
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                // The name must pass Util.isText and the address must be non-blank. Either failure
                // shows a toast and leaves before any upload starts.
                if (!Util.isText(et_name.getText().toString().trim())) {
                    Util.toast(R.string.error_content_illegal);
                    break;
                }
                if(Util.isBlank(tv_address.getText().toString().trim())) {
                    Util.toast(R.string.tip_input_location);
                    break;
                }
                //开始上传图片 然后再保存数据
                provider.uploadPhoto();
                break;
            case R.id.ll_address:
                // Dismissing first means a picker that is already open is shown afresh instead of
                // stacked.
                if (pvPickerView.isShowing()) {
                    pvPickerView.dismiss();
                }
                pvPickerView.show();
                break;
            case R.id.tv_barcode:
                // Toggles the QR image and sets the label to the opposite action.
                if(iv_my_barcode.getVisibility() == View.VISIBLE) {
                    iv_my_barcode.setVisibility(View.GONE);
                    tv_barcode.setText("显示我的二维码");
                }else{
                    iv_my_barcode.setVisibility(View.VISIBLE);
                    tv_barcode.setText("隐藏我的二维码");
                }
                break;
        }
    }
    //保存用户资料到服务器
    private void saveData2Server() {
        JsonRequest jsonRequest = doAdd();
        JSONObject json = jsonRequest.getJsonObject();
        LogUtil.d(TAG, "saveData2Server:" + json.toString());
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        // The same "63" goes in the request body's cmd field (see doAdd) and in the command
        // argument here.
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, json, "63", new VolleyInterface() {//返回code 0 成功
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server:" + response.toString());
                Util.hideProgress();
                doResult(response);
            }

            @Override
            public void onMyError(VolleyError error) {
                // On a network error the progress dialog is hidden and the error logged; the
                // screen stays open for another try.
                Util.hideProgress();
                LogUtil.d(TAG, error);
            }
        });
    }

    private void doResult(JSONObject json) {
        // optString returns an empty string when "code" is missing, so a reply without a code
        // counts as a failure.
        if ("0".equals(json.optString("code"))) {// 0 保存成功
            String name = et_name.getText().toString().trim();
            LemiApp.getInstance().getMy().setCtype(ctype);
            LemiApp.getInstance().getMy().setUserName(name);
            // A null URL from the provider leaves the profile bean's existing photo URL in place.
            if(provider.getUrls() != null ) {//把服务器地址放入单例中
                LemiApp.getInstance().getMy().setCphotourl(provider.getUrls());
            }
            LemiApp.getInstance().setAddress(tv_address.getText().toString().trim());

            //保存到数据库
            String userId = LemiApp.getInstance().getMyUserid();
            // The row stored here describes the current user, with userId as both the user and the
            // owner (myUserid) and status "1". insertOrReplace's result is only logged.
            String urlString = provider.getUrls();//存放在单例中只有一张图片情况下用url
            FriendInfoDao dao = new FriendInfoDao(this);
            UserInfos user = new UserInfos();
            user.setUserid(userId);
            user.setUsername(name);
            user.setPortrait(urlString);
            user.setStatus("1");
            user.setMyUserid(userId);// 哪个用户的好友
            user.setTime(Util.getCurrentTime());

            boolean succ = dao.insertOrReplace(user);
            LogUtil.d(TAG, "FriendInfoDao insertOrReplace user " + succ + " :" + user);
            dao.close();
            //更新数据库和刷新ui
            IMEvent.getInstance().refreshUserInfo();
            //个人聊天界面刷新昵称
            Intent privatChatIntent = new Intent("com.norneren.mt.client.update_chat_data_action");
            privatChatIntent.putExtra("targetId",IMConstants.currentTargetId);
            sendBroadcast(privatChatIntent);

            //更新群聊
            Intent groupChatIntent = new Intent("com.norneren.mt.client.update_group_my_info_action");
            sendBroadcast(groupChatIntent);
            //接收端刷新 List<Conversation> conversationList
            Intent refleshConversation = new Intent("com.norneren.client.update_new_conversation_data_action");
            sendBroadcast(refleshConversation);

            Util.toast(R.string.update_successfully);
            // The caller receives result code 3 before the activity closes.
            setResult(3);
            MyActivity.this.finish();
        } else {
            Util.toast(R.string.update_failed);
        }
    }


    /**
     * Builds the update body. cid is sent as both "cid" and "mobile". "url" and "icon" are added
     * only when the upload produced a non-empty URL, so a save without a new photo leaves both
     * keys out.
     */
    private JsonRequest doAdd() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "63");
        req.put("action", "3");
        req.put("tid", "0");
        String cid = LemiApp.getInstance().getCid();
        req.put("cid",cid);
        req.put("name", et_name.getText().toString().trim());
        req.put("address", tv_address.getText().toString().trim());

        String url = provider.getUrls();
        if(!TextUtils.isEmpty(url)) {
            req.put("url", url);
            req.put("icon", url);
        }
        req.put("id", myBean.getId());
        req.put("mobile", cid);
        return req;
    }


    @Deprecated
    private String uploadFile(String path, String uploadUrl) {
        File uploadFile = new File(path);
        if (!uploadFile.exists()) {
            LogUtil.d(TAG, path + " not found");
            return null;
        }

        LogUtil.d(TAG, "upload start");

        String url = null;

        try {

            File imageFile = new File(path);
            FormFile formfile=new FormFile(imageFile.getName(), imageFile, "image","application/octet-stream");
            SocketHttpRequester sh = new SocketHttpRequester();

            url = sh.post(uploadUrl,formfile);
            LogUtil.d(TAG, "upload success,url=" + url);
        } catch (Exception e) {
            LogUtil.d(TAG, "upload error");
            LogUtil.d("mx", e);
        }
        LogUtil.d(TAG, "upload end");

        return url;
    }


    private void showBarcode() {
        try{
            QRCodeWriter writer = new QRCodeWriter();
            String cid = LemiApp.getInstance().getCid();
            // An empty cid leaves the image view untouched and skips encoding.
            if(TextUtils.isEmpty(cid)) {
                return;
            }
            // This first matrix is only used to log its size; the bitmap is drawn from the second
            // encode, which carries the UTF-8 character set hint.
            BitMatrix martix = writer.encode(cid, BarcodeFormat.QR_CODE, WIDTH, WIDTH);
            LogUtil.d(TAG, "showBarcode--w:" + martix.getWidth() + " h:" +martix.getHeight() + " cid=" +cid);

            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

            BitMatrix bitMatrix = new QRCodeWriter().encode(cid,
                    BarcodeFormat.QR_CODE, WIDTH, WIDTH, hints);
            // Row-major buffer: module (x, y) sits at y * WIDTH + x, so x=5, y=2 lands at index
            // 605. Set modules become opaque black and all others opaque white.
            int[] pixels = new int[WIDTH * WIDTH];
            for (int y = 0; y < WIDTH; y++) {
                for (int x = 0; x < WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * WIDTH  + x] = 0xff000000;
                    } else {
                        pixels[y * WIDTH  + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(WIDTH, WIDTH,
                    Bitmap.Config.ARGB_8888);

            // The stride equals WIDTH because each buffer row is exactly one bitmap row.
            bitmap.setPixels(pixels, 0, WIDTH, 0, 0, WIDTH, WIDTH);

            iv_my_barcode.setImageBitmap(bitmap);
            iv_my_barcode.setVisibility(View.VISIBLE);
        }catch (WriterException e) {
            LogUtil.d(TAG, e);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The provider sees every result first, so photo and zoom results are handled even when
        // data is null. Codes 1 and 2 are handled only when data is present.
        provider.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                // Province chosen: its id and name are kept, and CityActivity opens with that pid
                // under request code 2, which the next case receives.
                case 1:
                    pid = data.getStringExtra("pid");
                    pname = data.getStringExtra("pname");
                    Intent intent = new Intent(this, CityActivity.class);
                    intent.putExtra("pid", pid);
                    startActivityForResult(intent, 2);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                    break;
                // City chosen: its name becomes the shown address and is also stored app-wide
                // right away, before any save.
                case 2://进入市级
                    cityid = data.getStringExtra("cid");
                    cname = data.getStringExtra("cname");
                    tv_address.setText(cname);
                    LemiApp.getInstance().setAddress(cname);
                    break;
            }
        }
    }






    /**
     * Loads the picker data off the UI thread. Provinces are the rows whose parent id is "0", and
     * each province's cities are queried by its id and appended in the same order, keeping the two
     * lists aligned.
     */
    class QueryProvincesDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            //查询省
            LogUtil.d(TAG, "query province");
            try {
                DBManager db = new DBManager(MyActivity.this);
                // Replaces the list object rather than filling it; the picker only gets it in
                // onPostExecute.
                provinces = db.queryCityByPid("0");

                for (City p : provinces) {

                    ArrayList<City> cityDataFromProvinces = new ArrayList<City>();
                    cityDataFromProvinces = db.queryCityByPid(p.getId());
                    options2Items.add(cityDataFromProvinces);
                }

                db.closeDB();
            } catch (Exception ex) {
                LogUtil.d("province", "query db", ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // The picker is handed the two parallel lists that the select listener indexes.
            pvPickerView.setPicker(provinces, options2Items, true);
            pvPickerView.setLabels(null, null);
            pvPickerView.setTitle(getString(R.string.txt_select_hometown));
            // 是否循环滚动
            pvPickerView.setCyclic(false);
            Util.hideProgress();
        }
    }


}
