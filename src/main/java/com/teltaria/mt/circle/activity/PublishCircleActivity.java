/*
 * Lets the user write a post with text, up to nine photos, a label, an optional location and a
 * visibility level, then sends it to the server and can share it to QZone or WeChat Moments. The
 * send path runs checkData, then the photo provider's upload, whose onSuccess callback calls
 * saveData2Server; doAdd builds the request and doResult and addSuccess handle the reply. Baidu
 * location fixes are reverse-geocoded into the data list, which the location picker shows and
 * doAdd reads through selectPosition. Sharing is driven by the shareTime counter, which addSuccess
 * starts and onResume counts down as each share screen returns. Photo selection lives in static
 * Bimp and PublicWay state shared with other screens, so it is cleared on exit.
 */
package com.teltaria.mt.circle.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.photo.util.Bimp;
import cc.leme.jf.photo.util.PublicWay;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.bean.LabelBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.util.LabelTypeProvider;
import com.norneren.util.LatLngUtil;
import com.norneren.view.Upload9PhotoProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishCircleActivity extends LemiActivity implements View.OnClickListener {

    private String TAG = PublishCircleActivity.class.getSimpleName();

    private static final int ADD_GROWTH_SUCCESS = 0x1003;
    GeoCoder mSearch = null;//地址信息搜索
    private BDLocation mMyPosition;
    /**
     * Location rows as name/address/latitude/longitude maps. Row 0 is always the "don't show
     * location" entry, so index 0 means no location. This list is rebuilt on every reverse-geocode
     * result.
     */
    private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    /**
     * Index into data chosen in the location picker; 0 (the default) means no location is sent.
     */
    private int selectPosition = 0;
    private String type="";
    private LinearLayout show_label_linear;
    private LabelClickListener labelClickListener=null;
    private TextView currentTextview = null;//当前选择标签
    /**
     * Sent as both label and type in doAdd; set by selectSelectLabel when the grid is built and by
     * LabelClickListener on taps.
     */
    private String currentLabelId;//当前选择标签ID
    private List<LabelBean> labelList=new ArrayList<>();

    private CheckBox cb_share_qqzone,cb_share_wechat;
    private TextView tv_who_can_see;

    private DeleteDialog checkDataDialog;
    private DeleteDialog deleteDialog;
    private Upload9PhotoProvider provider;

    private final int WHAT_SHARE_SUCCEE = 0x1005;
    private final int WHAT_SHARE_FAILD = 0x1006;
    /**
     * Number of share targets ticked when Send was pressed (0 to 2); addSuccess and onResume use
     * it to decide which share to run next and when to finish.
     */
    private int shareTime = 0;
    private boolean shareQQSuccee= false;
    private boolean shareWeChatSuccee= false;
    private String shareUrl;

    /**
     * Set only after the server accepts the post; onResume uses it to tell a return from a share
     * screen apart from an ordinary resume.
     */
    private boolean publishSuccess= false;

    /***
     *   0 公开
     *   1 校园可见
     *   2 班级可见
     */
    private int currentSelIndex = 0;
    final int SELECT_LOCATION = 500;
    private TextView lognew_location;
    private TextView title_tv;
    private EditText et_content;
    private String content;
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lognew);
        initDeleteDialog();//初始化退出编辑弹窗
        initView();    //初始化界面
        initLabel();
        initLocation();
    }
    /**
     * Location results arrive repeatedly. Each fix is stored in mMyPosition and passed to the
     * GeoCoder, whose reverse result rebuilds data. mSearch is assigned further down in this
     * method and is read only when a fix arrives.
     */
    private void initLocation() {
        // 初始化定位，注册事件监听
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location!=null){
                    mMyPosition = location;
                    ReverseGeoCodeOption g = new ReverseGeoCodeOption();
                    g.location(new LatLng(location.getLatitude(), location.getLongitude()));
                    mSearch.reverseGeoCode(g);
                }
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Requests a new fix every 30000 ms (30 s), so data can be rebuilt while the user is still
        // editing.
        option.setScanSpan(30000);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();  // 开启定位
        //位置检索监听
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                LogUtil.d(TAG, "ReverseGeoCodeResult " + reverseGeoCodeResult.toString());
                data.clear();
                PoiInfo poiwithoutAddrInfo = new PoiInfo();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("name", getString(R.string.donnot_show_the_location));
                data.add(map);
                // The street row comes from mMyPosition, not from the geocode result; it is left
                // out when the fix has no street, which moves every POI up by one.
                if (mMyPosition.getStreet() != null) {
                    HashMap<String, String> map22 = new HashMap<String, String>();
                    map22.put("name", mMyPosition.getStreet());
                    map22.put("address", mMyPosition.getAddrStr());
                    map22.put("latitude", "" + mMyPosition.getLatitude());
                    map22.put("longitude", "" + mMyPosition.getLongitude());
                    data.add(map22);
                }

                List<PoiInfo> poiInfos = reverseGeoCodeResult.getPoiList();
                // POI rows copy name, address and coordinates; coordinates are stored as strings
                // because the row maps hold only strings.
                if (reverseGeoCodeResult.getPoiList() != null && reverseGeoCodeResult.getPoiList().size() > 0) {
                    for (PoiInfo poiInfo : poiInfos) {
                        HashMap<String, String> map2 = new HashMap<String, String>();
                        map2.put("name", poiInfo.name);
                        map2.put("address", poiInfo.address);
                        map2.put("latitude", poiInfo.location.latitude + "");
                        map2.put("longitude", poiInfo.location.longitude + "");
                        data.add(map2);
                    }
                }
            }
        });
    }

    LocationClient mLocClient;


    /**
     * Binds the views and wires the photo grid provider. Its Callback is the link between the
     * photo upload and the server post.
     */
    private void initView(){
        cb_share_qqzone= (CheckBox) findViewById(R.id.cb_share_qqzone);
        cb_share_wechat= (CheckBox) findViewById(R.id.cb_share_wechat);
        tv_who_can_see= (TextView) findViewById(R.id.tv_who_can_see);
        et_content= (EditText) findViewById(R.id.et_content);
        lognew_location=(TextView)findViewById(R.id.lognew_location);
        lognew_location.setOnClickListener(this);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ll_who_can_see).setOnClickListener(this);
        XGridView noScrollgridview = (XGridView) findViewById(R.id.xgv_photo);

        provider = new Upload9PhotoProvider(this, noScrollgridview);
        // onSuccess fires after the photos are uploaded, so doAdd can read their URLs from
        // provider.getUrls(). A failed upload does nothing here, so no post is sent.
        provider.setCallback(new Upload9PhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent takePictureIntent) {
                startActivityForResult(takePictureIntent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {
                saveData2Server();
            }

            @Override
            public void onFailed() {

            }
        });

        // The caller passes type as a string code; it may be null, which is why all later checks
        // are written as "x".equals(type).
        type = getIntent().getStringExtra("type");
        String title = getIntent().getStringExtra("title");
        title_tv = (TextView)findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(title)){
            title_tv.setText(title);
        }

        show_label_linear=(LinearLayout)findViewById(R.id.show_label_linear);
        labelClickListener=new LabelClickListener();
        findViewById(R.id.tv_send).setOnClickListener(this);
    }


    /**
     * 初始化退出编辑弹窗
     */
    private void initDeleteDialog() {
        // One-button confirm dialog shown by the back button when there are unsent text or photos;
        // confirming hides the keyboard and closes without saving.
        deleteDialog = new DeleteDialog(PublishCircleActivity.this);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm),getString(R.string.are_you_sure_to_leave));
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int i) {
                hideSoftInputView();
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myhandler != null)
            myhandler.removeCallbacksAndMessages(null);
        PublicWay.activityList.clear();
        Bimp.tempSelectBitmapList.clear();
        Bimp.max=0;
    }

    //初始化标签
    private void initLabel(){
        labelClickListener = new LabelClickListener();
        labelList= LabelTypeProvider.getData(false);
        addLabelToView();//获取成长日志标签，并显示
    }

    /**
     * 数据提交后台
     */
    private void saveData2Server() {

        Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
        JsonRequest jr = doAdd();

        JSONObject jo = jr.getJsonObject();
        LogUtil.d(TAG, "saveData2Server:" + jo.toString());
        MyRequest.requestPost("http://www.circle.example/jsonclient", jo, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, "saveData2Server:" + result.toString());
                Util.hideProgress();
                doResult(result);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                Util.toast(R.string.published_failed);
                LogUtil.d(TAG, error);
            }
        });
    }

    /**
     * 提交到服务器的参数
     * @return
     */
    private JsonRequest doAdd() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "103");
        req.put("action", "2");
        req.put("type",type);
        req.put("oper","2");
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        req.put("address","");
        req.put("content", content);
        req.put("opername", getApp().getMy().getUserName());
        // The profile photo URL is sent only when it is neither empty nor the literal text "null";
        // otherwise an empty string is sent.
        if (!getApp().getMy().getCphotourl().equals("") && !getApp().getMy().getCphotourl().equals("null")) {
            req.put("photourl", getApp().getMy().getCphotourl());
        } else {
            req.put("photourl", "");
        }
        req.put("label",currentLabelId);
        req.put("type",currentLabelId);
        req.put("files", provider.getUrls().toString());
        // The location is added only when a real row (index above 0) is selected, the index is
        // still within data, and the fix has a city.
        if (selectPosition>0 && data.size()>0 && data.size()>selectPosition && mMyPosition != null && mMyPosition.getCity()!=null) {
            HashMap<String, String> locationData = data.get(selectPosition);
            String loc = locationData.get("name");
            // The city is put in front of the place name unless the name already contains it.
            // Example: city "A", name "B" gives "A·B"; a name "A Park" stays as it is.
            if (!locationData.get("name").contains(mMyPosition.getCity())) {
                loc = mMyPosition.getCity() + "·" + locationData.get("name");
            }
            req.put("loc", loc);
            String locurl = LatLngUtil.getBaiduMapShareLocation(locationData.get("latitude"), locationData.get("longitude"), loc, locationData.get("address"));
            req.put("locurl", locurl);
        }
        req.put("rights", "1");
        // Visibility index from showDialog: 0, 1 or 2.
        req.put("private", String.valueOf(currentSelIndex));
        return req;
    }

    /**
     * A code of "0" means success. Any other code shows a failure dialog whose text names the post
     * kind taken from type; an unknown type leaves the kind blank.
     */
    private void doResult(final JSONObject jo) {
        try {
            if ("0".equals(jo.optString("code"))) {
                addSuccess(jo);
            } else {
                publishSuccess = false;
                String typeName="";
                if ("0".equals(type)){
                    typeName=getString(R.string.diary);
                }else if ("1".equals(type)){
                    typeName=getString(R.string.title_honor_notice);
                }else if ("2".equals(type)){
                    typeName=getString(R.string.works);
                }else if ("3".equals(type)){
                    typeName=getString(R.string.title_photo);
                }
                showDialogOne(this, getString(R.string.txt_tip),getString(R.string.publish)+typeName+getString(R.string.operate_failed));
            }
        } catch (Exception e) {
            LogUtil.d("lemi", "qry call out", e);
        }
    }

    /**
     * Picks the activity result for the caller. If lmflag is "1", the result is 4112 with lm and
     * type. If lmflag is another value, the result is 17 with integralnum when integralnum isn't
     * "0", and 4113 when it is. If lmflag is missing, the result is 4113. A missing lm or
     * integralnum key throws JSONException, which doResult catches.
     */
    private void addSuccess(JSONObject jo) throws JSONException {
        if (jo.has("lmflag")){
            if (jo.getString("lmflag").equals("1")){
                Intent intent = new Intent();
                intent.putExtra("lm",jo.getString("lm"));
                intent.putExtra("type", type);
                setResult(4112, intent);
            }else{
                if (!jo.getString("integralnum").equals("0")) {
                    Intent intent = new Intent();
                    intent.putExtra("integralnum",jo.getString("integralnum"));
                    setResult(17, intent);
                } else {
                    setResult(4113);
                }
            }
        }else{
            setResult(4113);
        }

        // The share id is the returned id minus one when it is numeric and the result is above 0.
        // Example: "42" becomes "41"; "1" gives 0 and stays "1"; a non-numeric id is used
        // unchanged.
        String id = jo.optString("id");
        int idNum=0;
        if (Util.isNumberString(id)){
            idNum = Integer.parseInt(id)-1;
        }
        if (idNum>0)
            id = String.valueOf(idNum);
        shareUrl = "http://www.circle.example/share?id="+id+"&t="+type+"&s=1&ct=a";
        LogUtil.d(TAG,"share url:"+shareUrl);
        publishSuccess = true;
        // With shares pending, QZone goes first if ticked, otherwise WeChat. The activity stays
        // open so onResume can go on with the sequence; with no shares it closes at once.
        if (shareTime > 0) {
            Util.showToast(PublishCircleActivity.this,getString(R.string.published_successfully_and_synchronous_sharing));
            if (cb_share_qqzone.isChecked()) {
                oneKeyShare(QZone.NAME,shareUrl);
            }else if (cb_share_wechat.isChecked()){
                oneKeyShare(WechatMoments.NAME,shareUrl);
            }
        } else {
            Util.showToast(PublishCircleActivity.this,getString(R.string.published_successfully));
            finish();
            overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
        }
    }


    private void handlerShareEvent() {
    }

    /**
     * Builds a silent one-platform share. Title and image depend on type: types 1, 2 and 3 each
     * have their own, and any other type keeps the defaults set at the top.
     */
    private void oneKeyShare(String platform, String shareurl) {
        String title = "写下此刻的心情，留下瞬间的美好##";
        String imageurl = "http://www.circle.example/pres/home.png";
        String content = getString(R.string.works);
        if ("1".equals(type)) {
            content = getString(R.string.title_honor_notice);
            title = "每一分辛勤的付出都会得到收获，这是努力与坚持的结果，加油！";
            imageurl = "http://www.circle.example/pres/good.png";
        }else if ("2".equals(type)) {
            content = getString(R.string.works);
            title = "作品是阶段性成长的标志，是思想的写照，每天都有新的进步，一起欣赏吧！";
            imageurl = "http://www.circle.example/pres/creative.png";
        } else if ("3".equals(type)) {
            content = getString(R.string.meng_of_show);
            title = "Ta分享的萌萌照，邀请大家查阅和点评~~";
            imageurl = "http://www.circle.example/pres/photo.png";
        }
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(title);
        oks.setText(this.content);
        oks.setImageUrl(imageurl);
        oks.setTitleUrl(shareurl);
        oks.setUrl(shareurl);
        oks.setSite(getResources().getString(R.string.app_name));
        oks.setSiteUrl(shareurl);
        // Silent mode with a fixed platform shares directly to that one target, with no platform
        // picker.
        oks.setSilent(true);
        oks.setShareFromQQAuthSupport(false);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setPlatform(platform);
        oks.disableSSOWhenAuthorize();
        // The callbacks only record which platform completed and post a message to myhandler. The
        // next share and the finish are driven from onResume.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform sharePlatform, int action, Throwable t) {
                Log.d(TAG, "onError " + action + ":" + sharePlatform.toString() + "--" + t.toString());
                myhandler.sendEmptyMessage(WHAT_SHARE_FAILD);
            }

            @Override
            public void onComplete(Platform sharePlatform, int action, HashMap<String, Object> res) {
                Log.d(TAG, "onComplete " + action + ":" + sharePlatform.toString() + "--" + res.toString());
                // The platform is matched by its string form against the SDK name constants; the
                // flags feed the success toast in onResume.
                if (QZone.NAME.equals(String.valueOf(sharePlatform))){
                    shareQQSuccee = true;
                }
                if (WechatMoments.NAME.equals(String.valueOf(sharePlatform))){
                    shareWeChatSuccee = true;
                }
                myhandler.sendEmptyMessage(WHAT_SHARE_SUCCEE);
            }

            @Override
            public void onCancel(Platform sharePlatform, int action) {
                myhandler.sendEmptyMessage(WHAT_SHARE_FAILD);
                LogUtil.d(TAG, "onCancel " + action + ":" + sharePlatform.toString());
            }
        });
        oks.show(this);
    }

    @SuppressLint("HandlerLeak")
    Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SHARE_SUCCEE:
                    handlerShareEvent();
                    break;
                case WHAT_SHARE_FAILD:
                    handlerShareEvent();
                    break;
                case ADD_GROWTH_SUCCESS:
                    Util.toast(R.string.published_successfully);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Taps that come too soon after the previous one are dropped before any view is looked at.
        if (!Util.isNotFastDoubleClick()){
            LogUtil.i(TAG,"连续点击了");
            return;
        }
        switch (v.getId()){
            case R.id.back:
                hideSoftInputView();
                // Leaves at once only when there are no selected photos and the text box is
                // exactly empty; otherwise asks first.
                if (Bimp.tempSelectBitmapList.size() == 0 && et_content.getText().toString().equals("")) {
                    finish();
                    overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
                } else
                    deleteDialog.show();
                break;
            //选择位置
            case R.id.lognew_location:
                Intent i = new Intent(PublishCircleActivity.this, GrowupLogSelLocationActivity.class);
                // Gives the current location rows to the picker, which returns the chosen index as
                // "position" under request code 500.
                i.putExtra("data", data);
                startActivityForResult(i, 500);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.tv_send:
                checkData();
                break;
            case R.id.ll_who_can_see:
                showDialog();
                break;
        }
    }

    /**
     * 发表前检查数据
     */
    private void checkData() {
        content = et_content.getText().toString();
        if (Util.isBlank(content) && Bimp.tempSelectBitmapList.size()<=0){
            Util.toast(R.string.content_and_pictures_cannot_be_empty);
        }else{
            if (Bimp.tempSelectBitmapList.size()<=0) {
                if ("1".equals(type)){
                    Util.toast(getString(R.string.release_honor_for_at_least_a_photo));
                    return;
                }else if ("2".equals(type)){
                    Util.toast(getString(R.string.published_work_must_be_at_least_photo));
                    return;
                }else if ("3".equals(type)){
                    Util.toast(getString(R.string.release_of_at_least_a_photo));
                    return;
                }
            }
            // Counted here, before upload, so addSuccess knows how many shares to run. Example:
            // both boxes ticked gives 2.
            shareTime = 0;
            if (cb_share_qqzone.isChecked()){
                shareTime++;
            }
            if (cb_share_wechat.isChecked()){
                shareTime++;
            }
            // Starts the async upload. The request is sent only from the provider's onSuccess
            // callback.
            provider.uploadPhoto();
        }
    }

    /**
     * 初始化检查数据弹窗
     */
    private void initCheckDialog() {
        if (checkDataDialog == null) {
            checkDataDialog = new DeleteDialog(PublishCircleActivity.this);
            checkDataDialog.showOneButtonSetText(getString(R.string.txt_confirm),getString(R.string.are_you_sure_to_save));
            checkDataDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
                @Override
                public void deleteCallback(int i) {
                    provider.uploadPhoto();
                }
            });
        } else if (checkDataDialog.isShowing()) {
            checkDataDialog.dismiss();
        }
        checkDataDialog.show();

    }

    private AlertDialog dialog;
    /**
     * 是否公开选择
     */
    private void showDialog(){
        if (dialog !=null && dialog.isShowing())
            dialog.dismiss();
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(R.string.who_can_see);
        final String[] language=new String[]{"公开","校园可见","班级可见"};
        builder.setSingleChoiceItems(language, currentSelIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 保存选择
                dialog.dismiss();
                if (currentSelIndex != which) {
                    currentSelIndex =which;
                    tv_who_can_see.setText(language[currentSelIndex]);
                }
            }
        });
        dialog=builder.create();
        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the photo provider first, so camera and gallery results are handled
        // whatever the request code.
        provider.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case 500:
                    if (data != null) {
                        // A missing "position" counts as 0 and resets the label to the default
                        // location text; a positive index shows that row's name.
                        selectPosition = data.getIntExtra("position", 0);
                        if (selectPosition > 0)
                            lognew_location.setText(this.data.get(selectPosition).get("name"));
                        else
                            lognew_location.setText(R.string.location);
                    }
                    break;
                default:
                    break;
            }
    }



    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (4 == keyCode) {
            this.finish();
            PublicWay.activityList.clear();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UmengEventKey.discovery_trend_edit);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.discovery_trend_edit);
        if (!mLocClient.isStarted())
            mLocClient.start();
        // Each resume after publishing counts shareTime down. Trace with both ticked: 2 becomes 1
        // and the WeChat share starts, then 1 becomes 0, a success toast shows if either share
        // completed, and the screen closes. With one ticked, 1 becomes 0 and the screen closes.
        if (publishSuccess){
            shareTime --;
            if (shareTime==1 && cb_share_wechat.isChecked()){
                oneKeyShare(WechatMoments.NAME,shareUrl);
            }else if (shareTime == 0){
                if (shareQQSuccee || shareWeChatSuccee){
                    Util.showToast(PublishCircleActivity.this,getString(R.string.synchronous_share_success));
                }
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
            }
        }
    }

    @Override
    protected void onPause() {
        if (mLocClient.isStarted())
            mLocClient.stop();
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.discovery_trend_edit);
        MobclickAgent.onPause(this);
    }

    /**
     * 标签
     */
    private void addLabelToView() {
        LogUtil.i("type="+type);
        if (labelList.size()>0) {

            LinearLayout lineLinear = new LinearLayout(this);
            int padding = Util.dip2px(this, 10);
            // Each label gets a third of the screen after six 10dp margins. Example: a 1080px
            // screen with padding 30px gives (1080 - 180) / 3 = 300px.
            int itemWidth=(Util.screenWidth-(padding*6))/3;//屏幕/3 && 每边padding:10dp
            LinearLayout.LayoutParams lineLinearParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lineLinearParam.topMargin = padding;
            lineLinearParam.bottomMargin = padding;

            for (int i = 0; i < labelList.size(); i++) {
                LabelBean labelBean=labelList.get(i);
                LogUtil.i(TAG,"标签名字="+labelBean.labelname);
                final TextView itemTextview = new TextView(this);
                LinearLayout.LayoutParams linearParam=new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearParam.leftMargin=padding;
                linearParam.rightMargin=padding;
                itemTextview.setPadding(0,padding,0,padding);
                itemTextview.setGravity(Gravity.CENTER);
                showSelectTypeLabel(labelBean, itemTextview, i);
                itemTextview.setTag(labelBean.id);
                itemTextview.setOnClickListener(labelClickListener);

                itemTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                itemTextview.setText(labelBean.labelname);
                lineLinear.addView(itemTextview, linearParam);
                // A row is closed after indices 2, 5, 8 and so on (i + 1 divisible by 3); i > 0
                // keeps index 0 from closing a row alone.
                if (i > 0 && (i + 1) % 3 == 0) {//每行3个
                    show_label_linear.addView(lineLinear, lineLinearParam);
                    lineLinear = new LinearLayout(this);
                    lineLinearParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lineLinearParam.topMargin = padding;
                    lineLinearParam.bottomMargin = padding;
                }
            }
            // Adds the last row even when it is empty, for example after exactly six labels.
            show_label_linear.addView(lineLinear, lineLinearParam);
        }
    }



    /**
     * Preselects one label per type by matching a fixed label name for types 0 to 3; for any other
     * type the first label is chosen. If no name matches, nothing is selected and currentLabelId
     * stays unset.
     */
    private void showSelectTypeLabel(LabelBean labelBean, TextView itemTextview, int i) {
        String labelname= labelBean.labelname;
        if ("3".equals(type)){
            if ("影像".equals(labelname)){
                selectSelectLabel(labelBean, itemTextview);
            }else{
                selectDefaultLabel(labelBean, itemTextview);
            }
        }else if ("0".equals(type)){
            if ("教育".equals(labelname)){
                selectSelectLabel(labelBean, itemTextview);
            }else{
                selectDefaultLabel(labelBean, itemTextview);
            }
        }else if ("2".equals(type)){
            if ("创客".equals(labelname)){
                selectSelectLabel(labelBean, itemTextview);
            }else{
                selectDefaultLabel(labelBean, itemTextview);
            }
        }else if ("1".equals(type)){
            if ("才艺".equals(labelname)){
                selectSelectLabel(labelBean, itemTextview);
            }else{
                selectDefaultLabel(labelBean, itemTextview);
            }
        }else{
            if (i==0){
                selectSelectLabel(labelBean, itemTextview);
            }else{
                selectDefaultLabel(labelBean, itemTextview);
            }
        }
    }

    /**
     * Marks the label as the current one in both state and style; the previous selection is not
     * restyled here, so only the grid-building pass should call it.
     */
    private void selectSelectLabel(LabelBean labelBean,  TextView itemTextview) {
        currentLabelId = labelBean.id;
        currentTextview = itemTextview;
        itemTextview.setTextColor(getResources().getColor(R.color.home_red_color));
        itemTextview.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_red_shape));
    }

    /**
     * Applies the unselected style only; selection state is not changed.
     */
    private void selectDefaultLabel(LabelBean labelBean,  TextView itemTextview) {
        itemTextview.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        itemTextview.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
    }


    //标签点击事件
    private class LabelClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            String labelId= (String) view.getTag();
            // Restyles the old view only if one was selected, then records the new view and id for
            // doAdd.
            if (!currentLabelId.equals(labelId)){
                if (currentTextview!=null){
                    currentTextview.setTextColor(getResources().getColor(R.color.listview_content_text_color));
                    currentTextview.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
                }
                ((TextView)view).setTextColor(getResources().getColor(R.color.home_red_color));
                ((TextView)view).setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_red_shape));
                currentTextview= (TextView) view ;
                currentLabelId=labelId;
            }
        }
    }
}
