/*
 * Lets a teacher publish a video post to one or more classes, with text, one label, a visibility
 * level, an optional location and an always-play flag. initView sets up the label grid, location
 * updates, the video picker and upload provider, and the exit dialog. It also preselects the app's
 * current class. Pressing save runs checkData, which starts the provider's video upload; the
 * provider's onSuccess callback then calls saveData2Server, which posts one JSON request built by
 * getSaveDataParams. Location fixes trigger reverse geocoding that rebuilds the data list, and
 * selectPosition later indexes into that list.
 */
package com.norneren.school.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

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
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.bean.LabelBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.util.LabelTypeProvider;
import com.norneren.util.LatLngUtil;
import com.norneren.view.EmojiFilter;
import com.norneren.view.UploadVideoProvider;
import com.teltaria.mt.circle.activity.GrowupLogSelLocationActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班牌的发布录像
 */

public class PublishBanPaiVideoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the log tag, the Volley request tag and the suffix of the analytics page and event
     * names.
     */
    private String TAG = PublishBanPaiVideoActivity.class.getSimpleName();
    private UploadVideoProvider videoProvider;

    private EditText et_content;
    private TextView tv_show_classes;
    private TextView tv_label_location;
    private TextView tv_show_who_can_see;
    private CheckBox cb_always_play;

    private DeleteDialog checkDataDialog;
    private DeleteDialog deleteDialog;

    private AlertDialog dialog;
    /**
     * Index of the chosen visibility option; 0, 1 or 2 is sent unchanged as the "private"
     * parameter, and 0 is the first option.
     */
    private int currentSelIndex = 0;

    private LocationClient mLocClient;
    private GeoCoder mSearch = null;
    /**
     * Latest location fix; the geocode listener reads its street, and getSaveDataParams reads its
     * city.
     */
    private BDLocation mMyPosition;
    /**
     * Location candidates shown by the picker; once a geocode result arrives, entry 0 is always
     * the "don't show location" item with only a "name" key.
     */
    private ArrayList<HashMap<String, String>> data = new ArrayList<>();

    /**
     * Request code for the location picker, matched in onActivityResult.
     */
    public final int SELECT_LOCATION = 500;

    /**
     * Index into data chosen in the picker; 0 means no location is sent.
     */
    private int selectPosition = 0;

    private String type = "";

    private List<LabelBean> labelList = new ArrayList<>();
    private LinearLayout ll_show_label;
    private ArrayList<Classes> selectData = new ArrayList<Classes>();
    /**
     * Set only by selectSelectLabel or a label click, so it stays null until a label with id "1"
     * is drawn or a label is tapped; it is sent as both "type" and "label".
     */
    private String currentLabelId;
    /**
     * The highlighted label view, kept so a click on another label can restore its default style.
     */
    private TextView currentTextview = null;
    private LabelClickListener labelClickListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_brand_publish_video2);
        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_common_title)).setText("发布视频");
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        et_content = (EditText) findViewById(R.id.et_content);

        tv_show_classes = (TextView) findViewById(R.id.tv_show_classes);
        tv_label_location = (TextView) findViewById(R.id.tv_label_location);
        tv_show_who_can_see = (TextView) findViewById(R.id.tv_show_who_can_see);
        cb_always_play = (CheckBox) findViewById(R.id.cb_always_play);

        // EmojiFilter is applied as an InputFilter on every edit of the post text.
        et_content.setFilters(new InputFilter[]{new EmojiFilter()});
        initLabel();
        initLocation();
        initVideoProvider();
        initDeleteDialog();
        // The current class is preselected only if it has both an id and a name; otherwise
        // selectData stays empty and checkData blocks saving until classes are picked.
        Classes classes = LemiApp.getInstance().getSelClass();
        if (classes != null) {
            if (classes.getClassid()!=null && classes.getClassname()!=null) {
                selectData.clear();
                selectData.add(classes);
                tv_show_classes.setText(classes.getClassname());
            }
        }
        findViewById(R.id.rl_select_classes).setOnClickListener(this);
        findViewById(R.id.rl_who_can_see).setOnClickListener(this);
        findViewById(R.id.rl_location).setOnClickListener(this);
    }

    private void initVideoProvider() {
        LinearLayout ll_video = (LinearLayout) findViewById(R.id.ll_video);

        // The provider owns the video area; pickers it launches come back through
        // onActivityResult, which forwards every result to it.
        videoProvider = new UploadVideoProvider(this, ll_video);

        videoProvider.setCallback(new UploadVideoProvider.Callback() {
            @Override
            public void onSelectLocalVideo(Intent intent) {
                startActivityForResult(intent, UploadVideoProvider.SELECT_LOCAL_VIDEO_CODE);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }

            @Override
            public void onRecordVideo(Intent intent) {
                startActivityForResult(intent, UploadVideoProvider.RECORD_SUCCESS_REQUEST_CODE);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }

            @Override
            public void onSuccess() {
                // Saving to the server only starts here, so the request can carry the uploaded
                // video URL and thumbnail URL from the provider.
                saveData2Server();
            }

            @Override
            public void onFailed() {

            }
        });

    }


    private void initLabel() {
        labelClickListener = new LabelClickListener();
        labelList = LabelTypeProvider.getData(false);
        ll_show_label = (LinearLayout) findViewById(R.id.ll_show_label);
        addLabelToView();
    }

    private void initDeleteDialog() {
        // Exit confirmation; its single button finishes the activity and discards the typed text
        // and chosen video.
        deleteDialog = new DeleteDialog(PublishBanPaiVideoActivity.this);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_leave));
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                finish();
            }
        });
    }

    private void initLocation() {
        // The application context is used so the location client is not tied to this activity's
        // context.
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation == null) {
                    return;
                } else {
                    // The fix is stored before the geocode request so the result listener can read
                    // its street and address.
                    mMyPosition = bdLocation;
                    // 反Geo搜索
                    ReverseGeoCodeOption g = new ReverseGeoCodeOption();
                    g.location(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()));
                    // Each fix, about every 30 seconds, issues a reverse geocode whose result
                    // replaces the whole candidate list.
                    mSearch.reverseGeoCode(g);
                }
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Scan span is in milliseconds: 30 * 1000 = 30 seconds between fixes.
        option.setScanSpan(30 * 1000);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();

        mSearch = GeoCoder.newInstance();
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {

            }

            // Rebuilds data in this order: the placeholder, then the fix's street if not null,
            // then each POI. For example, with a street and 3 POIs there are 5 entries, and picker
            // position 2 is the first POI.
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                LogUtil.d(TAG, "ReverseGeoCodeResult " + result.toString());
                // Because selectPosition is an index and not a copy of an entry, a later fix that
                // rebuilds this list changes which place the saved index points to.
                data.clear();
                PoiInfo poiInfo = new PoiInfo();
                HashMap<String, String> map = new HashMap<>();
                map.put("name", getString(R.string.donnot_show_the_location));
                data.add(map);

                if (mMyPosition.getStreet() != null) {
                    map = new HashMap<>();
                    map.put("name", mMyPosition.getStreet());
                    map.put("address", mMyPosition.getAddrStr());
                    map.put("latitude", "" + mMyPosition.getLatitude());
                    map.put("longitude", "" + mMyPosition.getLongitude());
                    data.add(map);
                }
                List<PoiInfo> results = result.getPoiList();
                if (result.getPoiList() != null && result.getPoiList().size() > 0) {
                    for (PoiInfo info : results) {
                        map = new HashMap<>();
                        map.put("name", info.name);
                        map.put("address", info.address);
                        map.put("latitude", "" + info.location.latitude);
                        map.put("longitude", "" + info.location.longitude);
                        data.add(map);
                    }
                }
            }
        };
        mSearch.setOnGetGeoCodeResultListener(listener);

    }

    /**
     * Lays labels out in rows of three equal-width cells. If dip2px returns 30 px on a 1080 px
     * wide screen, each cell is (1080 - 180) / 3 = 300 px wide, and three cells with 30 px margins
     * on both sides fill 3 * 360 = 1080 px.
     */
    private void addLabelToView() {
        ll_show_label.removeAllViews();

        LogUtil.i(TAG, "type=" + type);
        if (labelList.size() > 0) {
            LinearLayout lineLinear = new LinearLayout(this);
            int padding = Util.dip2px(this, 10);
            int width = (Util.screenWidth - padding * 6) / 3;

            LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lineLp.topMargin = padding;
            lineLp.bottomMargin = padding;

            for (int i = 0; i < labelList.size(); i++) {
                LabelBean labelBean = labelList.get(i);
                LogUtil.i(TAG, "标签名字=" + labelBean.labelname);
                TextView itemTextview = new TextView(this);
                LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                itemLp.leftMargin = padding;
                itemLp.rightMargin = padding;

                itemTextview.setPadding(0, padding, 0, padding);
                itemTextview.setGravity(Gravity.CENTER);

                showSelectTypeLabel(labelBean, itemTextview, i);

                itemTextview.setTag(labelBean.id);
                itemTextview.setOnClickListener(labelClickListener);
                itemTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                itemTextview.setText(labelBean.labelname);
                lineLinear.addView(itemTextview, itemLp);

                // 每行三个标签
                if (i > 0 && (i + 1) % 3 == 0) {
                    ll_show_label.addView(lineLinear, lineLp);
                    lineLinear = new LinearLayout(this);
                    lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lineLp.topMargin = padding;
                    lineLp.bottomMargin = padding;
                }
            }
            ll_show_label.addView(lineLinear, lineLp);
        }
    }

    private void showSelectTypeLabel(LabelBean labelBean, TextView itemTextview, int i) {
        // Only the label with id "1" starts highlighted, and drawing it also makes it the current
        // label.
        if ("1".equals(labelBean.id)) {
            selectSelectLabel(labelBean, itemTextview);
        } else {
            selectDefaultLabel(labelBean, itemTextview);
        }
    }

    private void selectSelectLabel(LabelBean labelBean, TextView itemTextview) {
        currentLabelId = labelBean.id;
        currentTextview = itemTextview;
        itemTextview.setTextColor(getResources().getColor(R.color.home_red_color));
        itemTextview.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_red_shape));
    }

    private void selectDefaultLabel(LabelBean labelBean, TextView itemTextview) {
        itemTextview.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        itemTextview.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
    }

    @Override
    public void onClick(View v) {
        // Clicks that come too soon after the previous one are logged and ignored.
        if (!Util.isNotFastDoubleClick()) {
            LogUtil.i(TAG, "连续点击了");
        } else {
            switch (v.getId()) {
                case R.id.back:
                    String content = et_content.getText().toString().trim();
                    // Leaves at once only if there is no video path and the trimmed text is empty;
                    // otherwise the exit dialog asks first.
                    if (TextUtils.isEmpty(videoProvider.getVideoPath()) && TextUtils.isEmpty(content)) {
                        onBackPressed();
                    } else {
                        deleteDialog.show();
                    }

                    break;
                case R.id.tv_right:
                    checkData();
                    break;

                case R.id.rl_select_classes:
                    // The current selection is passed in, and the new list returns in
                    // onActivityResult under LemiActivity.SELECT_CLASS.
                    SelClassesByGradeActivity.go2SelectClasses(this,true,true,false, selectData);
                    break;

                case R.id.rl_who_can_see:
                    showDialog();
                    break;

                case R.id.rl_location:
                    Intent selIntent = new Intent(this, GrowupLogSelLocationActivity.class);
                    // The candidate list goes as a Serializable extra; the picker answers with a
                    // "position" index into the same list.
                    selIntent.putExtra("data", data);
                    startActivityForResult(selIntent, SELECT_LOCATION);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                    break;
            }
        }
    }

    /**
     * The checks run in order: text, then at least one class, then a video path, and only the
     * first failure is shown; upload begins only when all pass, and the save continues in the
     * provider's onSuccess.
     */
    private void checkData() {
        String content = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Util.toast("请输入内容");
        } else if (selectData.size() == 0) {
            Util.showToast(this, "至少选择一个班级");
        }
        else if (TextUtils.isEmpty(videoProvider.getVideoPath())) {
            Util.toast("请选择视频");
        } else {
            videoProvider.uploadVideo();
        }
    }

    /**
     * Created once and reused; if it is already showing, it is dismissed and shown again, and its
     * button starts the video upload.
     */
    private void initCheckDialog() {
        if (checkDataDialog == null) {
            checkDataDialog = new DeleteDialog(this);
            checkDataDialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_save));
            checkDataDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
                @Override
                public void deleteCallback(int position) {
                    videoProvider.uploadVideo();
                }
            });
        } else {
            if (checkDataDialog.isShowing()) {
                checkDataDialog.dismiss();
            }
        }
        checkDataDialog.show();
    }

    /**
     * The dialog is built once and cached; the checked item is currentSelIndex at build time, and
     * picking a different item updates both the index and the summary text.
     */
    private void showDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.who_can_see);
            // Array order fixes the "private" value: the first option is 0, the second 1, the
            // third 2.
            final String[] options = {"公开", "校园可见", "班级可见"};
            builder.setSingleChoiceItems(options, currentSelIndex, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (currentSelIndex != which) {
                        currentSelIndex = which;
                        tv_show_who_can_see.setText(options[which]);
                    }
                }
            });
            dialog = builder.create();
        }

        dialog.show();
    }

    private void saveData2Server() {
        Util.showProgress(PublishBanPaiVideoActivity.this, getString(R.string.submit_request_please_wait));
        JsonRequest requestParams = getSaveDataParams();
        JSONObject object = requestParams.getJsonObject();
        String sid = LemiApp.getInstance().getMy().getSid();

        // With several classes, classid becomes an array, and classes with an empty id are
        // skipped. For example, ids "12" and "34" with sid "34" give
        // [{"classid":"12","type":"0"},{"classid":"34","type":"1"}].
        try {
            if(selectData.size() >1){
                JSONArray array = new JSONArray();
                for (Classes item: selectData) {
                    String id = item.getClassid();
                    if(!TextUtils.isEmpty(id)){
                        JSONObject object1 = new JSONObject();
                        object1.put("classid", id);
                        object1.put("type", id.equals(sid)?"1":"0");
                        array.put(object1);
                    }
                }
                object.put("classid",array);
            }else{
                // A single class is sent as a plain string; checkData has already ensured at least
                // one class, and "scps" is added only when the class id equals the user's sid.
                String id = selectData.get(0).getClassid();
                object.put("classid", id);
                if (id.equals(sid)) {
                    object.put("scps",sid);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "saveData2Server: requestParams=" + object);

        // The progress indicator shown above is hidden on success, on a non-zero code and on a
        // network error.
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, object, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, "saveData2Server: response=" + result);
                Util.hideProgress();
                // Only response code "0" counts as published; the caller then receives result code
                // 1 and the screen closes.
                if ("0".equals(result.optString("code"))) {
                    Util.toast(R.string.published_successfully);
                    setResult(1);
                    finish();
                } else {
                    Util.toast(R.string.published_failed);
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
        JsonRequest requestParams = new JsonRequest();
        requestParams.put("cmd", "70");
        requestParams.put("action", ActionUtils.ACTION_CLASS_BRAND_UPLOAD_VIDEO);
        requestParams.put("tid", "0");
        requestParams.put("cid", LemiApp.getInstance().getCid());
        requestParams.put("sid", LemiApp.getInstance().getMy().getSid());
        requestParams.put("type", currentLabelId);
        // The same untrimmed text is sent as both videoname and content, although checkData
        // validated the trimmed text.
        String content = et_content.getText().toString();
        requestParams.put("videoname", content);
        requestParams.put("videourl", videoProvider.getVideo_url());
        requestParams.put("isvideo", "1");
        requestParams.put("content", content);
        requestParams.put("tag", "1");
        requestParams.put("label", currentLabelId);
        requestParams.put("photourl", videoProvider.getThumbnailUrl());
        requestParams.put("private", String.valueOf(currentSelIndex));
        // The always-play checkbox is sent as status "1" when checked and "0" when not.
        requestParams.put("status", cb_always_play.isChecked() ? "1" : "0");

        // A location is sent only for a chosen entry past the placeholder that still exists in
        // data, and only when the last fix has a city.
        if (selectPosition > 0 && data.size() > 0 && data.size() > selectPosition && mMyPosition != null && mMyPosition.getCity() != null) {
            HashMap<String, String> shareLocation = new HashMap<String, String>();
            shareLocation = data.get(selectPosition);
            String loc = shareLocation.get("name");
            // The city is prefixed unless the place name already contains it. For example, city
            // "X" and name "Y Road" give "X·Y Road".
            if (!shareLocation.get("name").contains(mMyPosition.getCity())) {
                loc = mMyPosition.getCity() + "·" + shareLocation.get("name");
            }
            requestParams.put("loc", loc);
            // The share URL is built from the entry's latitude and longitude strings, the final
            // label and its address.
            String url = LatLngUtil.getBaiduMapShareLocation(shareLocation.get("latitude"), shareLocation.get("longitude"), loc, shareLocation.get("address"));
            requestParams.put("locurl", url);
        }
        return requestParams;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without an Intent are ignored completely, including for the video provider.
        if (data != null) {
            videoProvider.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case LemiActivity.SELECT_CLASS:
                    // Replaces the selection with the returned list, which
                    // getParcelableArrayListExtra returns as null if the extra is missing.
                    selectData = data.getParcelableArrayListExtra("selectData");
                    tv_show_classes.setText(getTextClassNames());
                    break;
                case SELECT_LOCATION:
                    selectPosition = data.getIntExtra("position", 0);
                    // Position 0 is the placeholder, so the label goes back to the default
                    // location text.
                    if (selectPosition > 0) {
                        tv_label_location.setText(this.data.get(selectPosition).get("name"));
                    } else {
                        tv_label_location.setText(R.string.location);
                    }
                    break;
            }
        }
    }

    /**
     * Joins class names with a trailing ";" after each, so classes "A" and "B" give "A;B;", and a
     * null or empty list gives "".
     */
    private String getTextClassNames() {
        String tmpStr = "";
        if (selectData == null) {
            return tmpStr;
        } else {
            for (Classes tmp : selectData) {
                tmpStr = tmpStr + tmp.getClassname() + ";";
            }
            return tmpStr;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟自定义统计
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
        // onCreate already started the client, so the first resume skips this; later resumes
        // restart it after onPause stopped it, so fixes arrive only while the screen is visible.
        if (!mLocClient.isStarted()) {
            mLocClient.start();
        }
    }

    @Override
    protected void onPause() {
        if (mLocClient.isStarted()) {
            mLocClient.stop();
        }
        super.onPause();
        //友盟自定义统计
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(this);
    }

    /**
     * Keeps a single selected label: each view's tag holds its label id, tapping the current label
     * does nothing, and tapping another one restores the old view's default style and highlights
     * the new one.
     */
    private class LabelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            TextView tv_item = (TextView) view;
            String labelId = (String) tv_item.getTag();
            if (!currentLabelId.equals(labelId)) {
                if (currentTextview != null) {
                    currentTextview.setTextColor(getResources().getColor(R.color.listview_content_text_color));
                    currentTextview.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
                }

                tv_item.setTextColor(getResources().getColor(R.color.home_red_color));
                tv_item.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_red_shape));
                currentTextview = tv_item;
                currentLabelId = labelId;
            }
        }
    }
}
