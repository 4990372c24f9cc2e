/*
 * Lets the user pick a start and an end point, runs a Baidu bus, driving or walking route search
 * between them, and draws the route they choose from a list on the map. A location client
 * refreshes the user's position. Each fix updates the map marker, the city used for bus searches
 * and a reverse geocode whose nearby places fill geoData. Endpoints come from the launching
 * intent, the current position, that nearby list or a map picker. The picker results come back
 * through onActivityResult, and showPWPosition decides whether they set the start or the end. The
 * search callbacks show the found routes in a popup above the bottom bar, and tapping a row draws
 * that route.
 */
package com.norneren.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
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
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.RouteBusAdapter;
import com.norneren.home.adapter.RouteDriverAdapter;
import com.norneren.home.adapter.RouteWalkAdapter;
import com.norneren.home.bean.LatLngInfo;
import com.teltaria.mt.circle.activity.GrowupLogSelLocationActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.activity.SOSOLocationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 路径
 */
@SuppressLint("ClickableViewAccessibility")
public class RouteActivity extends BaseActivity implements View.OnClickListener {
	private static String TAG = RouteActivity.class.getClass()
			.getSimpleName();
	private RelativeLayout route_titlelayout;
	private LinearLayout ll_bottom, ll_route_sel_start_end;
	private LinearLayout ll_bus, ll_driver, ll_walk;
	private RelativeLayout rl_map;
	private TextView tv_start, tv_end;
	private Button btn_search;
	private CheckBox cb_traffic, cb_state, cb_hotcity;
	private ImageView iv_route_around;
	/**
	 * Read from the launching intent into type, with TYPE_FROM as the default when the extra is
	 * absent.
	 */
	public static final int TYPE_FROM = 0x00;
	public static final int TYPE_TO = 0x01;
	// 以下变量用于公交线路的选择
	private LatLng startLatLng, endLatLng;
	/**
	 * Registered in onCreate and unregistered in onDestroy before the client is stopped.
	 */
	private BDLocationListener myListener = new MyLocationListener();// 定位
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	/**
	 * Cleared by the first location fix, so only that fix moves the camera and later fixes leave
	 * the user's panning alone.
	 */
	boolean isFirstLoc = true;
	private RoutePlanSearch mSearch;

	private ImageView busImageView, walkImageView, driverImageView;
	private PopupWindow popupWindow_listview, popupWindow_sel_location;
	private BDLocation myLocation;
	private LocationClient mLocationClient;
	private GeoCoder geoCoder = null;
	// 用来标记是否使用默认的Icon
	boolean useDefaultIcon = false;

	private String addr = "";
	/**
	 * Set from each location fix and passed to the bus search, so a bus search made before any fix
	 * arrives sends the initial value.
	 */
	private String city = "";
	private String local = "";
	private int type = TYPE_FROM;
	/**
	 * Starts at 4, which no mode button uses, so pressing search before picking a mode falls into
	 * the default case of setRoutePlanOptionAndSearch and shows a toast.
	 */
	private int way = 4;// 0:表示公交换乘;1:驾车;2:表示步行
	private PoiSearch mPoiSearch;
	private BitmapDescriptor mCurrentMarker;
	/**
	 * Shared by the address menu, the current-position choice and onActivityResult: every picker
	 * result is written to whichever endpoint this names when it arrives.
	 */
	private int showPWPosition = 0;// 创建popupwindow的位置，0为起点，1为终点
	// 逆地理编码得到的周边地点
	private ArrayList<HashMap<String, String>> geoData = new ArrayList<HashMap<String, String>>();
	// 发送给周边列表页面的地点副本
	private ArrayList<HashMap<String, String>> sentGeoData = geoData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_route);

		// Both endpoints are optional; a missing extra leaves that LatLng null until the user
		// picks one, and the search then asks for it.
		LatLngInfo startLatLngInfo = (LatLngInfo) getIntent()
				.getSerializableExtra("startLatLngInfo");
		LatLngInfo endLatLngInfo = (LatLngInfo) getIntent()
				.getSerializableExtra("endLatLngInfo");
		type = getIntent().getIntExtra("type", TYPE_FROM);
		if (startLatLngInfo != null) {
			startLatLng = new LatLng(startLatLngInfo.lat, startLatLngInfo.lng);
			LogUtil.d(TAG, "startLatLng:(" + startLatLng.latitude + ","
					+ startLatLng.longitude + ")");
		}
		if (endLatLngInfo != null) {
			endLatLng = new LatLng(endLatLngInfo.lat, endLatLngInfo.lng);
			LogUtil.d(TAG, "endLatLng:(" + endLatLng.latitude + ","
					+ endLatLng.longitude + ")");
		}

		route_titlelayout = (RelativeLayout) findViewById(R.id.route_titlelayout);
		ll_bottom = (LinearLayout) findViewById(R.id.route_waylayout);
		rl_map = (RelativeLayout) findViewById(R.id.rl_map);

		// Runs before the location client starts because it creates geoCoder, which
		// MyLocationListener calls on every fix.
		initView();

		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// mBaiduMap is already assigned here, which matters because the listener writes location
		// data to it as soon as fixes arrive.
		mLocationClient = new LocationClient(getApplicationContext());
		initLocation();
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		mLocationClient.start();

		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 周边检索
		mPoiSearch = PoiSearch.newInstance();
		mSearch = RoutePlanSearch.newInstance();
		// The walking, bus and driving callbacks follow the same steps: toast and stop on a null
		// or failed result, otherwise build a matching overlay, list every returned route in a
		// popup and draw the row the user taps.
		OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
			@Override
			public void onGetWalkingRouteResult(final WalkingRouteResult result) {
				// Any error code, the ambiguous-address one included, ends here with the "not
				// found" toast, so only NO_ERROR results reach the overlay code.
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast.makeText(RouteActivity.this,
							R.string.sorry_not_find_result, Toast.LENGTH_SHORT).show();
					return;
				}
				if (result.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR
						&& result.error == SearchResult.ERRORNO.NO_ERROR) {
					final WalkingRouteOverlay overlay = new WalkingRouteOverlay(
							mBaiduMap);
					// Taps on the route's markers go to the overlay from now on, replacing the
					// listener set by an earlier search.
					mBaiduMap.setOnMarkerClickListener(overlay);
					final List<WalkingRouteLine> list = result.getRouteLines();
					WalkingRouteLine.WalkingStep lastStep = list.get(0).getAllStep().get(0);
					lastStep.getInstructions();

					View view = View.inflate(RouteActivity.this,
							R.layout.route_way, null);
					ListView listView = (ListView) view
							.findViewById(R.id.listView2);

					final PopupWindow popupWindow = new PopupWindow(view);
					// The popup takes the map's full width and the map height minus the bottom bar
					// and title bar, e.g. 1600 - 150 - 120 = 1330 px. This needs the views to be
					// laid out already, which holds once a search button can be pressed.
					popupWindow.setWidth(rl_map.getWidth());
					int measuredHeight = ll_bottom.getMeasuredHeight();
					popupWindow.setHeight(rl_map.getHeight() - measuredHeight
							- route_titlelayout.getMeasuredHeight());
					RouteWalkAdapter routeAdapter = new RouteWalkAdapter(
							RouteActivity.this, list);
					LogUtil.d(TAG, "walk:" + list.toString());
					listView.setAdapter(routeAdapter);
					popupWindow.setFocusable(true);
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					// Places the popup's bottom edge on the top of the bottom bar: with the bar at
					// y = 1700 and a height of 1330 the popup starts at y = 370.
					int[] location = new int[2];
					ll_bottom.getLocationOnScreen(location);
					popupWindow.showAtLocation(ll_bottom, Gravity.NO_GRAVITY,
							location[0], location[1] - popupWindow.getHeight());

					// The position indexes the result's own route list, the list the adapter
					// shows, so a row maps straight to its route line.
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							popupWindow.dismiss();
							// The map is cleared first so only the chosen route stays drawn, even
							// after several searches or choices.
							mBaiduMap.clear();
							overlay.setData(result.getRouteLines()
									.get(position));
							overlay.addToMap();
							overlay.zoomToSpan();
						}
					});
				}
			}

			@Override
			public void onGetTransitRouteResult(final TransitRouteResult result) {
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast.makeText(RouteActivity.this,
							R.string.sorry_not_find_result, Toast.LENGTH_SHORT).show();
					return;
				}
				if (result.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR
						&& result.error == SearchResult.ERRORNO.NO_ERROR) {
					// Bus version of the walking steps above; only the overlay and adapter types
					// differ.
					final TransitRouteOverlay overlay = new TransitRouteOverlay(
							mBaiduMap);
					mBaiduMap.setOnMarkerClickListener(overlay);
					final List<TransitRouteLine> list = result.getRouteLines();
					TransitRouteLine.TransitStep transitStep = list.get(0).getAllStep().get(0);
					transitStep.getInstructions();
					View view = View.inflate(RouteActivity.this,
							R.layout.route_way, null);
					ListView listView = (ListView) view
							.findViewById(R.id.listView2);

					final PopupWindow popupWindow = new PopupWindow(view);
					popupWindow.setWidth(rl_map.getWidth());
					int measuredHeight = ll_bottom.getMeasuredHeight();
					popupWindow.setHeight(rl_map.getHeight() - measuredHeight
							- route_titlelayout.getMeasuredHeight());
					RouteBusAdapter routeAdapter = new RouteBusAdapter(
							RouteActivity.this, list);
					LogUtil.d(TAG, "bus:" + list.toString());
					listView.setAdapter(routeAdapter);
					popupWindow.setFocusable(true);
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					int[] location = new int[2];
					ll_bottom.getLocationOnScreen(location);
					popupWindow.showAtLocation(ll_bottom, Gravity.NO_GRAVITY,
							location[0], location[1] - popupWindow.getHeight());

					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							popupWindow.dismiss();
							mBaiduMap.clear();
							overlay.setData(result.getRouteLines()
									.get(position));
							overlay.addToMap();
							overlay.zoomToSpan();
						}
					});

				}
			}

			// Mass transit and indoor results are never requested here, so these handlers do
			// nothing.
			@Override
			public void onGetMassTransitRouteResult(
					MassTransitRouteResult massTransitRouteResult) {
			}

			@Override
			public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
			}

			// Driving version of the same steps, using the driving overlay and adapter.
			@Override
			public void onGetDrivingRouteResult(final DrivingRouteResult result) {
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast.makeText(RouteActivity.this,
							R.string.sorry_not_find_result, Toast.LENGTH_SHORT).show();
					return;
				}
				if (result.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR
						&& result.error == SearchResult.ERRORNO.NO_ERROR) {
					final DrivingRouteOverlay overlay = new DrivingRouteOverlay(
							mBaiduMap);
					mBaiduMap.setOnMarkerClickListener(overlay);
					final List<DrivingRouteLine> list = result.getRouteLines();
					DrivingRouteLine.DrivingStep drivingStep = list.get(0).getAllStep().get(0);
					drivingStep.getInstructions();

					View view = View.inflate(RouteActivity.this,
							R.layout.route_way, null);
					ListView listView = (ListView) view
							.findViewById(R.id.listView2);

					final PopupWindow popupWindow = new PopupWindow(view);
					popupWindow.setWidth(rl_map.getWidth());
					int measuredHeight = ll_bottom.getMeasuredHeight();
					popupWindow.setHeight(rl_map.getHeight() - measuredHeight
							- route_titlelayout.getMeasuredHeight());
					RouteDriverAdapter routeAdapter = new RouteDriverAdapter(
							RouteActivity.this, list);
					LogUtil.d(TAG, "driver:" + list.toString());
					listView.setAdapter(routeAdapter);
					popupWindow.setFocusable(true);
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					int[] location = new int[2];
					ll_bottom.getLocationOnScreen(location);
					popupWindow.showAtLocation(ll_bottom, Gravity.NO_GRAVITY,
							location[0], location[1] - popupWindow.getHeight());

					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							popupWindow.dismiss();
							mBaiduMap.clear();
							overlay.setData(result.getRouteLines()
									.get(position));
							overlay.addToMap();
							overlay.zoomToSpan();
						}
					});

				}
			}

			// Cycling is never requested either.
			@Override
			public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
			}
		};
		mSearch.setOnGetRoutePlanResultListener(listener);
		// 出行方式图标
		busImageView = (ImageView) findViewById(R.id.route_iv_bus);
		walkImageView = (ImageView) findViewById(R.id.route_iv_walk);
		driverImageView = (ImageView) findViewById(R.id.route_iv_driver);

		ll_bus = (LinearLayout) findViewById(R.id.ll_bus);
		// Each mode button searches only when it changes the mode; pressing the mode already
		// chosen does nothing, and the search button repeats a search in that mode.
		ll_bus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (way != 0) {
					way = 0;
					setRoutePlanOptionAndSearch();
				}
			}
		});
		ll_driver = (LinearLayout) findViewById(R.id.ll_driver);
		ll_driver.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (way != 1) {
					way = 1;
					setRoutePlanOptionAndSearch();
				}
			}
		});
		ll_walk = (LinearLayout) findViewById(R.id.ll_walk);
		ll_walk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (way != 2) {
					way = 2;
					setRoutePlanOptionAndSearch();
				}
			}
		});

		// Closes the page with a left-to-right slide that mirrors the right-to-left slide used
		// when opening the picker pages.
		ImageView backImageView = (ImageView) findViewById(R.id.route_back);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.enter_lefttoright,
						R.anim.exit_lefttoright);
			}
		});

	}

	// 绑定控件
	private void initView() {
		ll_route_sel_start_end = (LinearLayout) findViewById(R.id.ll_route_sel_start_end);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_end = (TextView) findViewById(R.id.tv_end);

		btn_search = (Button) findViewById(R.id.btn_search);

		cb_traffic = (CheckBox) findViewById(R.id.cb_traffic);
		cb_state = (CheckBox) findViewById(R.id.cb_state);
		cb_hotcity = (CheckBox) findViewById(R.id.cb_hotcity);

		iv_route_around = (ImageView) findViewById(R.id.iv_route_around);
		iv_route_around.setOnClickListener(this);

		tv_start.setOnClickListener(this);
		tv_end.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		cb_traffic.setOnClickListener(this);
		cb_state.setOnClickListener(this);
		cb_hotcity.setOnClickListener(this);
		ll_route_sel_start_end.setOnClickListener(this);

		// 逆地理编码
		geoCoder = GeoCoder.newInstance();
		// Each reverse geocode replaces geoData wholesale, which the nearby-places list is later
		// built from.
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				LogUtil.d(TAG, "ReverseGeoCodeResult " + result.toString());
				// Clearing first means the list always reflects only the latest fix and never
				// piles up entries from older ones.
				geoData.clear();
				new PoiInfo();
				HashMap<String, String> hashMap = new HashMap<String, String>();
				// Index 0 is always the "don't show the location" entry, which has no coordinates;
				// onActivityResult skips position 0 for this reason.
				hashMap.put("name",
						getString(R.string.donnot_show_the_location));
				geoData.add(hashMap);

				List<PoiInfo> results = result.getPoiList();
				// Each nearby place is stored with its name, address and coordinates as strings,
				// the keys that onActivityResult parses back.
				if (result.getPoiList() != null && result.getPoiList().size() > 0) {
					for (PoiInfo info : results) {
						hashMap = new HashMap<String, String>();
						hashMap.put("name", info.name);
						hashMap.put("address", info.address);
						hashMap.put("latitude", info.location.latitude + "");
						hashMap.put("longitude", info.location.longitude + "");
						geoData.add(hashMap);
					}
				}

			}
		};
		geoCoder.setOnGetGeoCodeResultListener(listener);

	}

	private void initLocation() {
		// Configures a high-accuracy, GPS-enabled client that returns addresses and coordinates in
		// bd09ll, the system the Baidu map and route search take.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
		option.setCoorType("bd09ll");// 设置返回的定位结果坐标系

		// A fix every 30000 ms, i.e. every 30 seconds, and each fix also starts a reverse geocode.
		option.setScanSpan(30000);// 设置发起定位请求的间隔
		option.setIsNeedAddress(true);// 设置是否需要地址信息
		option.setOpenGps(true);// 设置是否使用gps
		option.setLocationNotify(true);// 设置是否当gps有效时按照1S1次频率输出GPS结果
		option.setIgnoreKillProcess(false);// 设置是否在stop的时候杀死定位SDK的进程
		option.SetIgnoreCacheException(false);// 设置是否收集CRASH信息
		mLocationClient.setLocOption(option);
	}

	@Override
	protected void onDestroy() {
		// The address popup is dismissed before the window goes away so it isn't left attached to
		// a destroyed activity.
		if (popupWindow_sel_location != null
				&& popupWindow_sel_location.isShowing()) {
			popupWindow_sel_location.dismiss();
		}
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mPoiSearch.destroy();
		mSearch.destroy();
		// The listener is removed before the client stops, and mMapView is set to null below,
		// which makes any late fix return early in onReceiveLocation.
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
		geoCoder.destroy();
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// The page key is the version key joined with TAG, the same string passed to onPageEnd in
		// onPause so the two calls pair up.
		MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);// 自定义事件
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();

		// 保证 onPageEnd 在 onPause 之前调用,因为 onPause 中会保存信息
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Map toggles and the search button also collapse the start/end panel. The three menu ids
		// belong to the address popup built in showPopupWindow, which registers this activity as
		// their listener.
		switch (v.getId()) {
		case R.id.cb_traffic:
			hideAround();
			mBaiduMap.setTrafficEnabled(cb_traffic.isChecked());
			break;
		case R.id.cb_state:
			hideAround();
			// Checked shows the satellite layer, unchecked goes back to the normal map.
			if (cb_state.isChecked()) {
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
			} else {
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			}
			break;
		case R.id.iv_route_around: // 周边
			showAround();
			break;
		case R.id.ll_route_sel_start_end:
			hideAround();
			break;
		case R.id.cb_hotcity:
			hideAround();
			mBaiduMap.setBaiduHeatMapEnabled(cb_hotcity.isChecked());
			break;
		case R.id.btn_search: // 查询
			Util.hideSoftInputView(this);
			hideAround();
			// Runs the search with the mode last chosen; with way still 4 this only shows the
			// "choose transportation" toast.
			setRoutePlanOptionAndSearch();
			break;
		case R.id.tv_start:
			// Records which endpoint the address menu is for before showing it, so every later
			// picker result lands on the right field.
			showPWPosition = 0;
			showPopupWindow();
			break;
		case R.id.tv_end:
			showPWPosition = 1;
			showPopupWindow();
			break;
		case R.id.tv_menu_current_position:
			hidePopupWindow();
			// This item can only be tapped when it is visible, which showPopupWindow allows only
			// when a fix existed at the time the popup was first built.
			LatLng mylatLng = new LatLng(myLocation.getLatitude(),
					myLocation.getLongitude());
			if (showPWPosition == 0) {// 起点
				tv_start.setText(R.string.current_location);
				tv_start.setTextColor(getResources().getColor(
						R.color.common_blue));
				startLatLng = mylatLng;
				LogUtil.d(TAG, "startLatLng:(" + startLatLng.latitude + ","
						+ startLatLng.longitude + ")");
				// The current location can't be both endpoints: choosing it for the start clears
				// the end, text and coordinate, if it already holds it, and the end branch does
				// the same for the start.
				if (getString(R.string.current_location).equals(
						tv_end.getText().toString().trim())) {
					tv_end.setText("");
					endLatLng = null;
				}
			} else {// 终点
				tv_end.setText(R.string.current_location);
				tv_end.setTextColor(getResources().getColor(
						R.color.common_blue));
				endLatLng = mylatLng;
				LogUtil.d(TAG, "endLatLng:(" + endLatLng.latitude + ","
						+ endLatLng.longitude + ")");
				if (getString(R.string.current_location).equals(
						tv_start.getText().toString().trim())) {
					tv_start.setText("");
					startLatLng = null;
				}
			}
			break;
		case R.id.tv_menu_near:
			hidePopupWindow();
			Intent intent = new Intent(this, GrowupLogSelLocationActivity.class);
			// sentGeoData starts as the same list as geoData and is replaced here by a snapshot. A
			// reverse geocode that clears geoData while the list page is open then can't shift the
			// position returned to onActivityResult.
			sentGeoData = new ArrayList<HashMap<String, String>>(geoData);
			intent.putExtra("data", sentGeoData);
			// Results are told apart by resultCode in onActivityResult, not by these request
			// codes.
			startActivityForResult(intent, 500);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		case R.id.tv_menu_map:
			hidePopupWindow();
			Intent selAddress = new Intent(this, SOSOLocationActivity.class);// 跳转到设置地点页面
			// The map picker is opened with the endpoint's current coordinate when one is set, so
			// it can start there; otherwise the extra is left out.
			selAddress.putExtra("locate", "1");
			selAddress.putExtra("isSetSOS", true);
			LatLngInfo latLngInfo = null;
			if (showPWPosition == 0) {// 起点
				if (startLatLng != null) {
					latLngInfo = new LatLngInfo(startLatLng.latitude,
							startLatLng.longitude);
				}
			} else {// 终点
				if (endLatLng != null) {
					latLngInfo = new LatLngInfo(endLatLng.latitude,
							endLatLng.longitude);
				}
			}
			if (latLngInfo != null) {
				selAddress.putExtra("latLngInfo", latLngInfo);
			}
			// The pick returns with RESULT_LOCATION and is handled in onActivityResult.
			startActivityForResult(selAddress, 123);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		}
	}

	private void hideAround() {
		// Collapses the start/end panel only when it is showing; showAround below reopens it and
		// is reached only from the "around" icon.
		if (ll_route_sel_start_end.getVisibility() == View.VISIBLE) {
			ll_route_sel_start_end.setVisibility(View.GONE);
		}
	}

	private void showAround() {
		if (ll_route_sel_start_end.getVisibility() == View.GONE) {
			ll_route_sel_start_end.setVisibility(View.VISIBLE);
		}
	}

	private void showPopupWindow() {

		// The menu is built once and reused, so the current-position item's visibility is fixed by
		// whether a fix existed on that first build.
		if (popupWindow_sel_location == null) {
			View layout = LayoutInflater.from(this).inflate(
					R.layout.menu_sel_address, null);

			TextView tvSelCurrentLoc = (TextView) layout
					.findViewById(R.id.tv_menu_current_position);
			tvSelCurrentLoc.setOnClickListener(this);
			TextView tvSelNearbyAddress = (TextView) layout
					.findViewById(R.id.tv_menu_near);
			tvSelNearbyAddress.setOnClickListener(this);

			TextView tvSelByMap = (TextView) layout
					.findViewById(R.id.tv_menu_map);
			tvSelByMap.setOnClickListener(this);

			if (myLocation == null) {
				tvSelCurrentLoc.setVisibility(View.GONE);
			}

			popupWindow_sel_location = new PopupWindow(layout,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			popupWindow_sel_location
					.setBackgroundDrawable(new BitmapDrawable());
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int densityDpi = dm.densityDpi;

			popupWindow_sel_location.setOutsideTouchable(true);
			popupWindow_sel_location.setFocusable(true);
			popupWindow_sel_location.setContentView(layout);
		} else {// 如果已经实例化了则销毁之前的实例
			// An already built menu is dismissed so the show call below can re-anchor it under the
			// other field.
			popupWindow_sel_location.dismiss();
		}

		// Dropped 2 px right of and 2 px below the field being edited, tv_start for the start and
		// tv_end for the end.
		if (showPWPosition == 0) {
			popupWindow_sel_location.showAsDropDown(tv_start, 2, 2);
		} else {
			popupWindow_sel_location.showAsDropDown(tv_end, 2, 2);
		}

	}

	private void hidePopupWindow() {
		if (popupWindow_sel_location != null
				&& popupWindow_sel_location.isShowing()) {
			popupWindow_sel_location.dismiss();
		}
	}

	/**
	 * 封装路线搜索的函数
	 */
	protected void setRoutePlanOptionAndSearch() {
		// Both endpoints must be set; the start is checked first, so with neither set only the
		// start prompt shows.
		if (startLatLng == null) {
			Util.showToast(this,
					getString(R.string.please_select_starting_point));
			return;
		}
		if (endLatLng == null) {
			Util.showToast(this, getString(R.string.please_select_destination));
			return;
		}
		PlanNode stNode = PlanNode.withLocation(startLatLng);
		PlanNode enNode = PlanNode.withLocation(endLatLng);
		// way selects the search: 0 bus, 1 driving, 2 walking. The pressed icon is highlighted,
		// and the result arrives later in the matching callback in onCreate.
		switch (way) {
		case 0: {
			busImageView.setImageResource(R.drawable.iv_route_bus_press);
			walkImageView.setImageResource(R.drawable.iv_route_walk_off);
			driverImageView.setImageResource(R.drawable.iv_route_drive_off);
			// Bus search is the only mode that needs a city, taken from the latest location fix.
			mSearch.transitSearch((new TransitRoutePlanOption()).from(stNode)
					.city(city).to(enNode));
		}
			break;
		case 1: {
			busImageView.setImageResource(R.drawable.iv_route_bus_off);
			walkImageView.setImageResource(R.drawable.iv_route_walk_off);
			driverImageView.setImageResource(R.drawable.iv_route_drive_press);
			mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode)
					.to(enNode));
		}
			break;
		case 2:
			busImageView.setImageResource(R.drawable.iv_route_bus_off);
			walkImageView.setImageResource(R.drawable.iv_route_walk_press);
			driverImageView.setImageResource(R.drawable.iv_route_drive_off);
			mSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode)
					.to(enNode));
			break;
		// Reached with the initial value 4, before any mode button has been pressed.
		default:
			Util.showToast(this,
					getString(R.string.please_choose_transportation));
		}

	}

	private void showRoutePlanListPopupWindow() {
		if (popupWindow_listview == null) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LatLng latLng;
		// A result code of 3 comes back from the nearby-places list with the tapped row as
		// "position", defaulting to 0.
		if (resultCode == 3) {// 返回
			if (data != null) {
				int position = data.getIntExtra("position", 0);
				// Position 0 is the placeholder with no coordinates, so only real places, 1 and
				// up, are read from the snapshot in sentGeoData.
				if (position > 0) {
					HashMap<String, String> item = sentGeoData.get(position);
					// Coordinates are parsed only when both strings are numbers; otherwise the
					// pick is dropped and both endpoints stay as they were.
					if (Util.isDoubleOrFloatString(item.get("latitude"))
							&& Util.isDoubleOrFloatString(item.get("longitude"))) {
						double lat = Double.parseDouble(item.get("latitude"));
						double lng = Double.parseDouble(item.get("longitude"));
						latLng = new LatLng(lat, lng);
						if (showPWPosition == 0) {// 起点
							tv_start.setText(item.get("name"));
							tv_start.setTextColor(getResources().getColor(
									R.color.common_gray_title));
							startLatLng = latLng;
							LogUtil.d(TAG,
									"startLatLng:(" + startLatLng.latitude
											+ "," + startLatLng.longitude + ")");
							// When the picked name matches the other field's text, that field's
							// text is cleared; the end branch mirrors this for the start field.
							if (item.get("name").equals(
									tv_end.getText().toString().trim())) {
								tv_end.setText("");
							}
						} else {// 终点
							tv_end.setText(item.get("name"));
							tv_end.setTextColor(getResources().getColor(
									R.color.common_gray_title));
							endLatLng = latLng;
							LogUtil.d(TAG, "endLatLng:(" + endLatLng.latitude
									+ "," + endLatLng.longitude + ")");
							if (item.get("name").equals(
									tv_start.getText().toString().trim())) {
								tv_start.setText("");
							}
						}
					}

				}
			}
		}
		// A map-picker result carries a display name and a LatLngInfo, which becomes the start or
		// end according to showPWPosition.
		if (resultCode == SOSOLocationActivity.RESULT_LOCATION) {// 地图选点
			if (data != null) {
				data.getStringExtra("detailaddress");
				String addressName = data.getStringExtra("location");
				LatLngInfo latLngInfo = (LatLngInfo) data
						.getSerializableExtra("latLngInfo");
				// The coordinate is read from the picker's LatLngInfo fields lat and lng, the same
				// class used for the launching intent's extras.
				latLng = new LatLng(latLngInfo.lat, latLngInfo.lng);
				if (showPWPosition == 0) {// 起点
					tv_start.setText(addressName);
					tv_start.setTextColor(getResources().getColor(
							R.color.common_gray_title));
					startLatLng = latLng;
					LogUtil.d(TAG, "startLatLng:(" + startLatLng.latitude + ","
							+ startLatLng.longitude + ")");
					if (addressName.equals(tv_end.getText().toString().trim())) {
						tv_end.setText("");
					}
				} else {// 终点
					tv_end.setText(addressName);
					tv_end.setTextColor(getResources().getColor(
							R.color.common_gray_title));
					endLatLng = latLng;
					LogUtil.d(TAG, "endLatLng:(" + endLatLng.latitude + ","
							+ endLatLng.longitude + ")");
					if (addressName
							.equals(tv_start.getText().toString().trim())) {
						tv_start.setText("");
					}
				}

			}
		}
	}

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Accuracy and position come from the fix, with a fixed direction value, and this
			// moves the user marker on the map.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// The latest fix is kept for the address menu's current-position choice and gives the
			// city for bus searches.
			addr = location.getAddrStr();
			city = location.getCity();
			myLocation = location;
			// Each fix starts a reverse geocode at that point, whose callback in initView rebuilds
			// geoData.
			ReverseGeoCodeOption g = new ReverseGeoCodeOption();
			g.location(new LatLng(location.getLatitude(), location
					.getLongitude()));
			geoCoder.reverseGeoCode(g);
			// Only the first fix animates the camera to the user, using the same coordinates as
			// the marker.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}

		}
	}
}
