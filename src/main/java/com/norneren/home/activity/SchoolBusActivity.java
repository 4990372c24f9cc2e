/*
 * Shows a Baidu map with the device's live location and a driving route between two fixed points,
 * and lets the user switch among the alternative routes the search returns. initView calls
 * initMap, which creates the location client, the POI search and the route search and attaches a
 * result listener. onCreate then issues one driving search, and its asynchronous result fills the
 * shared data list and draws the first line. The select-line button opens a popup built from data,
 * and tapping a row redraws that route. The location client is stopped in onPause, restarted in
 * onResume and detached in onDestroy, and the search engines are released there too.
 */
package com.norneren.home.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.norneren.client.base.LemeBaseActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.RouteDriverAdapter;
import com.norneren.mt.client.view.MarqueeTextView;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 观看班车
 */
public class SchoolBusActivity extends LemeBaseActivity{

    /**
     * Used as the log tag and, prefixed with UmengEventKey.mxVersion, as the analytics page name
     * in onResume and onPause.
     */
    private String TAG=SchoolBusActivity.class.getSimpleName();

    private ImageView ivBack;
    private MapView mapView;
    private RelativeLayout rl_map,rl_school_bus_menu;
    private Button btn_sel_line;
    /**
     * Built lazily on the first successful open of the line selector and reused afterwards, so its
     * size and adapter are fixed at that first build.
     */
    private PopupWindow popupWindow_sel_line;
    private View popupWindowView;
    private RelativeLayout rl_school_bus_message;
    private MarqueeTextView tv_school_bus_message2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_bus);
        initActivity();

        // The two points are fixed, so every creation searches the same pair, and the route
        // arrives later in onGetDrivingRouteResult rather than here.
        LatLng stLatLng=new LatLng(22.574544873509655, 113.93642661157223);
        LatLng enLatLng=new LatLng(22.527065062863212, 113.93492644137106);

        PlanNode stNode=PlanNode.withLocation(stLatLng);
        PlanNode enNode=PlanNode.withLocation(enLatLng);
        // mSearch must already exist at this point: it is created in initMap, which runs from
        // initView, so initActivity has to have reached initView before this line.
        mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        rl_map = (RelativeLayout)findViewById(R.id.rl_map);
        ivBack = (ImageView)findViewById(R.id.iv_back);
        btn_sel_line = (Button)findViewById(R.id.btn_sel_line);
        rl_school_bus_menu = (RelativeLayout)findViewById(R.id.rl_school_bus_menu);
        rl_school_bus_message= (RelativeLayout)findViewById(R.id.rl_school_bus_message);
        tv_school_bus_message2= (MarqueeTextView)findViewById(R.id.tv_school_bus_message2);
        mapView = (MapView)findViewById(R.id.bmapView);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        // A missing or empty "title" extra falls back to the default title string.
        String title =getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title)){
            tv_title.setText(title);
        }else{
            tv_title.setText(getString(R.string.title_watch_school_bus));
        }

        /*设置滚动文字的内容*/
        tv_school_bus_message2.setText(getString(R.string.tcl));
        // Must run after mapView is looked up, because initMap reads the map from it.
        initMap();
    }

    private BaiduMap mBaiduMap;
    private PoiSearch mPoiSearch;
    private LocationClient mLocationClient;
    private BitmapDescriptor mCurrentMarker;
    //初始化地图
    private void initMap(){
        mBaiduMap = mapView.getMap();
        // The application context is used, so the client is not built on this activity's context.
        mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        // Options are applied before start so the first request already uses them.
        initLocationClientOption();
        // Registered before start so the first fix is delivered, and with the same myListener
        // instance that onDestroy unregisters.
        mLocationClient.registerLocationListener( myListener );    //注册监听函数
        mLocationClient.start();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 初始化搜索模块
        mPoiSearch = PoiSearch.newInstance();

        // The result listener is attached at the end of this method, before onCreate issues its
        // search, so the first driving result has a receiver.
        mSearch=RoutePlanSearch.newInstance();
        OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult result) {

                // Walking results get no handling, and only drivingSearch is called in this class.
                if (result != null&&result.error != SearchResult.ERRORNO.NO_ERROR) {

                }
                if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {

                } else if (result.error != SearchResult.ERRORNO.NO_ERROR) {

                }

            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult result) {

                // Any missing or failed transit result only shows a toast.
                if (result == null||result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(SchoolBusActivity.this, R.string.sorry_not_find_result,
                            Toast.LENGTH_SHORT).show();
                }
                if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {

                } else if (result.error != SearchResult.ERRORNO.NO_ERROR) {

                }

            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult result) {

                // A failed search shows a toast and empties data, so the line selector then
                // reports that no lines are available.
                if (result == null||result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(SchoolBusActivity.this, R.string.sorry_not_find_result,
                            Toast.LENGTH_SHORT).show();
                    data.clear();
                }
                // Ambiguous start, end or waypoint addresses also leave no selectable lines.
                if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                    //起终点或途经点地址有岐义
                    data.clear();
                } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
                    // The overlay also becomes the marker click listener, so taps on route markers
                    // go to it.
                    mBaiduMap.setOnMarkerClickListener(overlay);
                    // data is replaced by the full list of alternatives, the map is cleared of
                    // earlier overlays, and only the first line is drawn and zoomed to fit; the
                    // rest are offered through the popup.
                    if(null != result.getRouteLines() && result.getRouteLines().size() > 0){
                        data=result.getRouteLines();
                        mBaiduMap.clear();
                        overlay.setData(result.getRouteLines().get(0));
                        overlay.addToMap();
                        overlay.zoomToSpan();
                    }

                }

            }

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

            }
        } ;
        // 设置路线规划结果监听
        mSearch.setOnGetRoutePlanResultListener(listener);

    }
    //初始化定位参数配置
    private void initLocationClientOption(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
        // 30000 ms gives one location request every 30 seconds.
        int span=30000;
        option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        // Needed so location.getAddrStr() and getCity() carry values in MyLocationListener.
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setLocationNotify(true);//可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
        option.setIgnoreKillProcess(false);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        mLocationClient.setLocOption(option);
    }
    @Override
    protected void setListenerToView() {
        // All three views share this activity's onClick.
        ivBack.setOnClickListener(this);
        rl_school_bus_message.setOnClickListener(this);
        btn_sel_line.setOnClickListener(this);
    }

    @Override
    protected void requestNetworkData() {
        // Only the network check runs; this screen sends no request of its own.
        if (!checkNetState()) {
            return;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                // The left-to-right slide animation is applied right after finish so the exit is
                // animated.
                overridePendingTransition(
                        R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.btn_sel_line:
                showSelectLinePopupWindow();
                break;
            case R.id.rl_school_bus_message:
                // Opens the bus line list through the base class's startActivity(Class) helper.
                startActivity(SchoolBusLineActivity.class);
                break;
        }
    }


    /**
     * The same instance must be used for register in initMap and unregister in onDestroy, or the
     * client keeps a reference to this activity.
     */
    private BDLocationListener myListener = new MyLocationListener();
    //首次定位时将地图移动到当前位置
    boolean isFirstLoc = true;
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes can arrive after the view is gone or with no result, so both are skipped.
            if (location == null || mapView == null) {
                return;
            }
            // The accuracy circle uses the fix's radius, while the direction is always the
            // constant 100.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // Overwritten on each fix; city keeps its initial value until the first fix supplies
            // one.
            address = location.getAddrStr();
            city = location.getCity();
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);

            }
        }

    }
    private String city="深圳市";
    private String address="";

    /**
     * Empty data means no successful driving search yet or a failed last one, so only a toast is
     * shown.
     */
    private void showSelectLinePopupWindow(){
        if (data.size() == 0) {
            Util.showToast(this, getString(R.string.no_optional_lines));
            return;
        }
        if (popupWindow_sel_line == null) {
            View view = View.inflate(this, R.layout.route_way, null);
            ListView listView = (ListView) view.findViewById(R.id.listView2);
            popupWindow_sel_line = new PopupWindow(view);
            // The popup covers the map area below the menu: with a map 1200 px high and a menu 150
            // px high, the popup is 1200 width-wide and 1050 px high.
            popupWindow_sel_line.setWidth(rl_map.getWidth());
            popupWindow_sel_line.setHeight(rl_map.getHeight()-rl_school_bus_menu.getMeasuredHeight());
            // The adapter is bound to the data list as it stands when the popup is first built.
            RouteDriverAdapter adapter_driver = new RouteDriverAdapter(this, data);
            LogUtil.d(TAG, "driver:" + data.toString());
            listView.setAdapter(adapter_driver);

            popupWindow_sel_line.setFocusable(true);//注意  要是点击外部空白处弹框消息  那么必须给弹框设置一个背景色  不然是不起作用的

            popupWindow_sel_line.setBackgroundDrawable(new BitmapDrawable());
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes data directly, since the list has no header; clearing
                        // the map first removes the previously drawn route.
                        popupWindow_sel_line.dismiss();
                        mBaiduMap.clear();
                        DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
                        overlay.setData(data.get(position));
                        overlay.addToMap();
                        overlay.zoomToSpan();
                }
            });
        } else {
            // An already-built popup is dismissed before being shown again below.
            popupWindow_sel_line.dismiss();

        }
        // Anchored to the bottom-left of the menu bar, offset 2 px right and 2 px down.
        popupWindow_sel_line.showAsDropDown(rl_school_bus_menu, 2, 2);
    }
    private RoutePlanSearch mSearch;
    /**
     * Holds the route alternatives of the latest successful driving search; empty until one
     * arrives.
     */
    List<DrivingRouteLine> data = new ArrayList<DrivingRouteLine>();
    List<String> lineList = new ArrayList<String>();
    /**
     * 默认第一条线路被选中
     */
    private int currentLine = 0;
    private AdapterView.OnItemClickListener pwListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtil.d(TAG,position+":"+lineList.get(position));
        }
    };

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a view tagged with an Integer position updates currentLine; the popup is
            // dismissed either way.
            if (v.getTag() != null) {
                int position = (Integer) v.getTag();
                LogUtil.d(TAG,position+":"+lineList.get(position));
                currentLine = position;
            }
            popupWindow_sel_line.dismiss();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // The isStarted checks pair stop here with start in onResume; the first onResume finds the
        // client already started by initMap and does not start it twice.
        if (mLocationClient.isStarted()){
            mLocationClient.stop();
        }
        mapView.onPause();
        // Ends the analytics page started in onResume under the same name.
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mLocationClient.isStarted()){
            mLocationClient.start();
        }
        mapView.onResume();

        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed when the activity stops so the popup is not left showing over a hidden window.
        if (null != popupWindow_sel_line&&popupWindow_sel_line.isShowing()) {
            popupWindow_sel_line.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client was already stopped in onPause. Here the listener is detached so it no
        // longer points at this activity, and the search engines are released.
        mLocationClient.unRegisterLocationListener(myListener);
        mPoiSearch.destroy();
        mSearch.destroy();
        // The map view is destroyed after the search engines and the location listener are
        // released.
        mapView.onDestroy();
    }
}
