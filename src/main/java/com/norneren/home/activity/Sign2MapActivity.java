/*
 * Chooses between two modes depending on whether the "latLngInfo" extra is present. Viewing mode
 * draws the stored point, shows time and sign type, and can start SignUpdateActivity, passing its
 * result 1 back to the opener. Signing mode starts the location client and keeps the newest fix in
 * mLocation. The right button sends the sign only after a first fix and finishes with 101 on
 * success. onDestroy stops the location client only when signing mode created it.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.CMDUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.LatLngInfo;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 签到地图。带 latLngInfo 时在地图上显示一条签到记录的位置，可进入修改（结果 1）；
 * 不带时定位当前位置并签到（结果 101）。
 */
public class Sign2MapActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = Sign2MapActivity.class.getSimpleName();
    /**
     * Indexed by sType. Values outside 0 to 3 give an empty label instead of an exception, so for
     * example sType 4 shows only the time.
     */
    private final String[] TypeArray = {"正常签到", "公差签到", "请假签到", "迟到签到"};

    private MapView mapView;
    private BaiduMap mBaiduMap;
    private LocationClient mLocationClient;
    private TextView tv_address;
    private TextView tv_time;

    private LatLngInfo latLngInfo;
    private String id;
    private String name;
    private String mobile;
    private String opertime;
    /**
     * Defaults to 0, the first label, when the extra is missing.
     */
    private int sType = 0;
    /**
     * 签到时的当前定位
     */
    private BDLocation mLocation;
    /**
     * Created with the activity but registered only in signing mode; onDestroy unregisters it from
     * the same client.
     */
    private BDLocationListener myListener = new MyLocationListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign2_map);
        initData();
        initView();
    }

    private void initData() {
        // Null unless a record is being viewed, and this choice drives every later branch.
        latLngInfo = (LatLngInfo) getIntent().getSerializableExtra("latLngInfo");
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        mobile = getIntent().getStringExtra("mobile");
        opertime = getIntent().getStringExtra("opertime");
        sType = getIntent().getIntExtra("sType", 0);
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_time = (TextView) findViewById(R.id.tv_time);
        mapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mapView.getMap();
        // Turns on the my-location layer that showLocation draws into in both modes.
        mBaiduMap.setMyLocationEnabled(true);

        if (latLngInfo != null) {
            // 查看一条签到记录的位置
            tv_common_title.setText(TextUtils.isEmpty(name) ? getString(R.string.view_sign_history) : name);
            String type = (sType > -1 && sType < 4) ? TypeArray[sType] : "";
            // With sType 1, for example, the text is opertime, two spaces, then TypeArray[1]. An
            // empty opertime leaves only the label.
            tv_time.setText(TextUtils.isEmpty(opertime) ? type : opertime + "  " + type);
            tv_address.setVisibility(View.GONE);
            // Without a record id there is nothing to change, so the button is hidden.
            if (TextUtils.isEmpty(id)) {
                tv_right.setVisibility(View.GONE);
            } else {
                tv_right.setText("修改");
                tv_right.setVisibility(View.VISIBLE);
            }
            showLocation(latLngInfo.lat, latLngInfo.lng, true);
        } else {
            // 定位当前位置并签到
            tv_common_title.setText("签到");
            tv_time.setVisibility(View.GONE);
            tv_address.setText("正在定位...");
            tv_right.setText("签到");
            tv_right.setVisibility(View.VISIBLE);
            // The address keeps its placeholder until the first fix replaces it.
            initLocationClient();
        }
    }

    private void showLocation(double lat, double lng, boolean moveTo) {
        MyLocationData locData = new MyLocationData.Builder()
                .latitude(lat).longitude(lng).build();
        mBaiduMap.setMyLocationData(locData);
        // The marker position is always updated; the camera moves only when asked.
        if (moveTo) {
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(lat, lng));
            mBaiduMap.animateMapStatus(u);
        }
    }

    private void initLocationClient() {
        mLocationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        // bd09ll coordinates match the Baidu map, so fixes are drawn without conversion. The
        // address is requested because it is shown on screen and sent with the sign.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
        // Registered before start, so the listener is in place for the first fix.
        mLocationClient.registerLocationListener(myListener);
        mLocationClient.start();
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is skipped, leaving mLocation on the last good one.
            if (location == null || mapView == null) {
                return;
            }
            // Only the first fix recentres the map; later fixes move the marker and leave the
            // camera where it is.
            boolean isFirst = mLocation == null;
            mLocation = location;
            showLocation(location.getLatitude(), location.getLongitude(), isFirst);
            tv_address.setText(location.getAddrStr() == null ? "" : location.getAddrStr());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                // Back uses the left-to-right slide here. Finishing after a sign or an edit uses
                // the default transition.
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                // In viewing mode the right button opens the editor. In signing mode it waits for
                // a fix, then signs.
                if (latLngInfo != null) {
                    Intent intent = new Intent(this, SignUpdateActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("name", name);
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("opertime", opertime);
                    intent.putExtra("sType", sType);
                    // Request code 1. onActivityResult does not check it and reacts to result code
                    // 1 only.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                } else if (mLocation == null) {
                    Util.toast("正在定位，请稍候");
                } else {
                    sign();
                }
                break;
            default:
                break;
        }
    }

    private void sign() {
        // The progress dialog is hidden on success, on a failure code and on a network error
        // alike.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getSignParams().getJsonObject();
        LogUtil.d(TAG, "sign: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "sign: response=" + response);
                Util.hideProgress();
                // A non-zero code keeps the screen open, so the user can press sign again with the
                // latest fix.
                if ("0".equals(response.optString("code"))) {
                    Util.toast("签到成功");
                    // 101: the sign list reloads itself
                    setResult(101);
                    finish();
                } else {
                    Util.toast("签到失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.hideProgress();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * Precondition: mLocation is non-null, which onClick checks before calling sign.
     */
    private JsonRequest getSignParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", CMDUtils.CMD_SIGN);
        req.put("action", "1");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        // Coordinates go out as decimal strings from String.valueOf, so 39.915 becomes "39.915".
        req.put("lat", String.valueOf(mLocation.getLatitude()));
        req.put("lng", String.valueOf(mLocation.getLongitude()));
        // A missing address is sent as an empty string rather than left out.
        req.put("address", mLocation.getAddrStr() == null ? "" : mLocation.getAddrStr());
        return req;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The record was changed: the history list reloads on result 1.
        if (resultCode == 1) {
            // The result is passed straight on and this screen closes, so the edit's outcome
            // reaches the opener in one step.
            setResult(1);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView is given the activity's resume and pause so map rendering follows the screen.
        mapView.onResume();
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Only signing mode creates the client; in viewing mode it stays null.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient.stop();
        }
        // The location layer is switched off before the map view is destroyed.
        mBaiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        super.onDestroy();
    }
}
