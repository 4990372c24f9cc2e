/*
 * Shows a school map screen with the user's location, nearby-place searches by category, and rows
 * that open related screens. onCreate wires the click handlers and starts a location client; its
 * listener keeps the latest fix in mMyPosition, and the locate-me button later draws that fix
 * through MyOverlayManager, which reads the shared overlayList. Category buttons send a nearby
 * search around the map centre. The result callback draws a MyPoiOverlay, tapping a place sends a
 * detail search, and the detail callback opens a dialog that can dial the place. The lifecycle
 * methods pause, resume and release the location client, both searches and the map view.
 */
package cc.leme.jf.mt.client.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.mt.client.ui.CameraListActivity;
import com.norneren.mt.client.ui.CardlogActivity;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;

import io.rong.app.activity.MyClassContactActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the map controls and as the listener for both the place
 * search and the suggestion search, so search results come back to the callbacks below.
 */
public class MySchoolActivity extends LemiActivity implements View.OnClickListener,
		OnGetPoiSearchResultListener, OnGetSuggestionResultListener {
	private String TAG = MySchoolActivity.class.getSimpleName();
	private static int density;
	MapView mMapView;
	BaiduMap mBaiduMap;
	BitmapDescriptor mCurrentMarker;
	LocationClient mLocClient;
	/**
	 * Registered with the location client in initMap and unregistered in onDestroy.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Cleared by the first location fix, so only that fix recentres the map and later periodic
	 * fixes leave the user's panning alone.
	 */
	boolean isFirstLoc = true;
	/**
	 * Latest fix from the location client; stays null until the first callback, and showMeLocation
	 * and initMyLocation do nothing while it is null.
	 */
	private BDLocation mMyPosition;
	private PoiSearch mPoiSearch = null;
	private SuggestionSearch mSuggestionSearch = null;
	private ArrayAdapter<String> sugAdapter = null;
	/**
	 * Backing list for MyOverlayManager, which reads it through getAllOverlay when addToMap runs.
	 */
	private List<OverlayOptions> overlayList = new ArrayList<OverlayOptions>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView has to run before the helpers below, because each of them looks up views
		// in this layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_myschool);
		setBackEvent();
		initView();
		initMap();
		monitoring();
		onCard();
		classContact();
		onMore();
		querySchoolInfo();
	}

	private void initView() {
		findViewById(R.id.tv_showmode).setOnClickListener(this);
		findViewById(R.id.locateme).setOnClickListener(this);
		findViewById(R.id.around).setOnClickListener(this);
		findViewById(R.id.rl_searchgroup).setOnClickListener(this);
		findViewById(R.id.sc_police).setOnClickListener(this);
		findViewById(R.id.sc_hospital).setOnClickListener(this);
		findViewById(R.id.sc_shop).setOnClickListener(this);
		findViewById(R.id.sc_park).setOnClickListener(this);
		findViewById(R.id.sc_bookcity).setOnClickListener(this);
		findViewById(R.id.cb_traffic).setOnClickListener(this);
		findViewById(R.id.cb_state).setOnClickListener(this);
	}

	private void initMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
		mBaiduMap.setMyLocationEnabled(false);
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Asks for a new fix every 30000 ms (30 s), so onReceiveLocation keeps updating
		// mMyPosition while the screen is active.
		option.setScanSpan(30000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// 初始化搜索模块，注册事件监听
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		sugAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line);

	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// onPause stops the client, so it is restarted here when the screen returns.
		if (!mLocClient.isStarted()) {
			mLocClient.start();
		}
	}

	@Override
	protected void onPause() {
		mLocClient.stop();
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The listener is detached before the map view is nulled; a fix that still arrives
		// afterwards hits the mMapView null check in onReceiveLocation and is ignored.
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mPoiSearch.destroy();
		mSuggestionSearch.destroy();
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	private void querySchoolInfo() {
		View tableRow = findViewById(R.id.iv_schoolphoto);
		tableRow.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MySchoolActivity.this,
						SchoolinfoActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
		});
	}

	private void monitoring() {
		LinearLayout tableRow = (LinearLayout) findViewById(R.id.monitoring);
		tableRow.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MySchoolActivity.this,
						CameraListActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
		});
	}

	private void classContact() {
		LinearLayout tableRow = (LinearLayout) findViewById(R.id.classcontact);
		tableRow.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MySchoolActivity.this,MyClassContactActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
		});
	}

	/**
	 * 初始化我的位置
	 * 
	 * @param zoom
	 */
	private void initMyLocation(boolean zoom) {
		// Clears every overlay on the map, including drawn search results, and then redraws a
		// single marker at the last known position.
		if (mMyPosition != null) {
			mBaiduMap.clear();
			if (overlayList == null) {
				overlayList = new ArrayList<OverlayOptions>();
			} else {
				overlayList.clear();
			}
			LatLng point = new LatLng(Double.valueOf(mMyPosition.getLatitude()),
					Double.valueOf(mMyPosition.getLongitude()));
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_location);
			BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(bitmap);
			// zIndex 450 decides how this marker stacks against other overlays; the same icon is
			// reused for the location configuration below.
			OverlayOptions option = new MarkerOptions().position(point)
					.icon(bd).zIndex(450);
			overlayList.add(option);
			MyLocationConfiguration config = new MyLocationConfiguration(
					MyLocationConfiguration.LocationMode.NORMAL, true, bd);
			mBaiduMap.setMyLocationConfigeration(config);
			// The manager gets its markers from getAllOverlay, so overlayList has to be filled
			// before addToMap is called.
			MyOverlayManager mom = new MyOverlayManager(mBaiduMap);
			mom.addToMap();
			if (zoom) {
				mom.zoomToSpan();
			}
		}
	}

	/**
	 * 获取所有Overlay
	 */
	private List<OverlayOptions> getAllOverlay() {
		// Recreates the list if it is null, so the overlay manager gets an empty list rather than
		// null.
		if (overlayList == null) {
			overlayList = new ArrayList<OverlayOptions>();
		}
		LogUtil.d(TAG, "overlayList size=" + overlayList.size());
		return overlayList;
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			LogUtil.d(TAG, "mylocation");
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// Each fix also updates the map's location data and replaces mMyPosition, which the
			// locate-me button reads.
			mBaiduMap.setMyLocationData(locData);
			mMyPosition = location;
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only the first press of Back (repeat count 0) goes to doExit; held-key repeats and other
		// keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			doExit(MySchoolActivity.this);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void onCard() {
		LinearLayout tableRow = (LinearLayout) findViewById(R.id.onCard);
		tableRow.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MySchoolActivity.this, CardlogActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
		});
	}

	private void onMore() {
		LinearLayout tableRow = (LinearLayout) findViewById(R.id.schoolmore);
		tableRow.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MySchoolActivity.this,
						MySchoolMoreActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb_traffic:
			// The checkbox counts as on when getCheckbox returns "1"; any other value turns
			// traffic off.
			mBaiduMap.setTrafficEnabled("1".equals(getCheckbox(R.id.cb_traffic)));
			break;
		case R.id.cb_state:
			if ("1".equals(getCheckbox(R.id.cb_state))) {
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
			} else {
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			}
			break;
		case R.id.around:
			showAround();
			break;
		case R.id.rl_searchgroup:
			hideAround();
			break;
		case R.id.tv_showmode:
			showFull();
			break;
		case R.id.sc_police:
			// Each category button searches near the current map centre with a fixed keyword and
			// then closes the category panel; the results arrive later in onGetPoiResult.
			searchButtonProcess("派出所");
			hideAround();
			break;
		case R.id.sc_hospital:
			searchButtonProcess("医院");
			hideAround();
			break;
		case R.id.sc_shop:
			searchButtonProcess("商场");
			hideAround();
			break;
		case R.id.sc_park:
			searchButtonProcess("停车场");
			hideAround();
			break;
		case R.id.sc_bookcity:
			searchButtonProcess("书城");
			hideAround();
			break;
		case R.id.cb_street:
			hideAround();
			break;
		case R.id.locateme:
			// Does nothing but log when no fix has arrived yet, because mMyPosition is still null.
			showMeLocation(mMyPosition);
			break;
		default:
			break;
		}
	}

	private void showFull() {
		View v = findViewById(R.id.rl_buttongroup);
		TextView showmode = (TextView) findViewById(R.id.tv_showmode);
		String title = "全屏模式";
		Drawable leftDrawable = getResources().getDrawable(
				R.drawable.sc_amplification);
		// Hiding the button group switches the label and icon to the exit-full-screen state;
		// showing it again keeps the defaults set above.
		if (v.getVisibility() == View.VISIBLE) {
			v.setVisibility(View.GONE);
			title = "退出全屏";
			leftDrawable = getResources().getDrawable(R.drawable.sc_narrow);
		} else {
			v.setVisibility(View.VISIBLE);
		}
		// setCompoundDrawables draws a drawable only with its bounds set, so the bounds are set
		// here to its minimum size.
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
				leftDrawable.getMinimumHeight());
		showmode.setText(title);
		showmode.setCompoundDrawables(leftDrawable, null, null, null);

	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// A detail result comes from the detail search started in MyPoiOverlay.onPoiClick; any
		// error gives a toast instead of the dialog.
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast(MySchoolActivity.this, "抱歉，未找到结果");
		} else {
			showPoi(result);
		}
	}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// A null or not-found result only shows a toast. A successful one replaces everything on
		// the map with the found places. An ambiguous keyword lists suggested cities. Other error
		// codes show nothing.
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			mBaiduMap.clear();
			MyPoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
			// The overlay becomes the marker click listener so that tapping a place reaches
			// MyPoiOverlay.onPoiClick.
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result);
			overlay.addToMap();
			overlay.zoomToSpan();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
			// 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
			String strInfo = "在";
			// For suggested cities A and B this builds "在A,B,找到结果", with a comma after each city.
			for (CityInfo cityInfo : result.getSuggestCityList()) {
				strInfo += cityInfo.city;
				strInfo += ",";
			}
			strInfo += "找到结果";
			showToast(MySchoolActivity.this, strInfo);
		}
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		if (res == null || res.getAllSuggestions() == null) {
			return;
		}
		// Old suggestions are replaced completely; entries with a null key are skipped.
		sugAdapter.clear();
		for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
			if (info.key != null)
				sugAdapter.add(info.key);
		}
		sugAdapter.notifyDataSetChanged();
	}

	private void hideAround() {
		View v = findViewById(R.id.rl_searchgroup);
		if (v.getVisibility() == View.VISIBLE) {
			v.setVisibility(View.GONE);
		}
	}

	private void showAround() {
		View v = findViewById(R.id.rl_searchgroup);
		// Works as a toggle, unlike hideAround, which only ever hides the panel.
		if (v.getVisibility() == View.VISIBLE) {
			v.setVisibility(View.GONE);
		} else {
			v.setVisibility(View.VISIBLE);
		}
	}

	public void searchButtonProcess(String kw) {
		LatLng centerPoint = mBaiduMap.getMapStatus().target;
		if (centerPoint != null) {
			// Asks for the first page (page 0) of up to 20 places within 3000 m of the map centre
			// that match the keyword.
			mPoiSearch.searchNearby(new PoiNearbySearchOption()
					.location(mMapView.getMap().getMapStatus().target).pageCapacity(20)
					.radius(3000).pageNum(0).keyword(kw));
		}
	}

	private void showMeLocation(BDLocation location) {
		if (location == null) {
			LogUtil.d(TAG, "mylocation null");
			return;
		}
		LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
		// Recentres on the fix and then redraws it as the only marker, zoomed to that marker.
		initMyLocation(true);
	}

	private void showPoi(final PoiDetailResult result) {
		String content = "";
		boolean hasTelephone = true;
		// Tag, address and phone are each added on their own line only when longer than one
		// character, so an empty or one-character field is left out.
		if (result.getTag() != null && result.getTag().length() > 1) {
			if (content.length() > 0) {
				content += "\n";
			}
			content += "标签：" + result.getTag();
		}
		if (result.getAddress() != null && result.getAddress().length() > 1) {
			if (content.length() > 0) {
				content += "\n";
			}
			content += "地址：" + result.getAddress();
		}
		if (result.getTelephone() != null && result.getTelephone().length() > 1) {
			if (content.length() > 0) {
				content += "\n";
			}
			content += "电话：" + result.getTelephone();
		} else {
			hasTelephone = false;
		}
		final AlertDialogUtil alertDialogUtil = new AlertDialogUtil(this);
		alertDialogUtil.setTitle(result.getName());
		alertDialogUtil.setContent(content);
		if (!hasTelephone) {
			// Without a usable phone number the dial button is hidden and only the back button
			// remains.
			alertDialogUtil.setHideConfirm();
		}
		alertDialogUtil.setConfirmClickListener("拨号",
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String phone = parsePhone(result.getTelephone());
						// A number shorter than three digits, or a missing CALL_PHONE permission,
						// makes the tap do nothing.
						if (phone != null && phone.length() >= 3) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + phone));
							if (ActivityCompat.checkSelfPermission(MySchoolActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
								startActivity(intent);
							}
						}
					}
				});
		alertDialogUtil.setCancelClickListener("返回",
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialogUtil.cancel();
					}
				});
		alertDialogUtil.show();
	}

	/**
	 * Keeps the first number of a list split on "," and then on ";", and strips brackets, hyphens
	 * and spaces; for example "(010) 1234-5678,010-87654321" gives "01012345678". Returns null for
	 * null input.
	 */
	private String parsePhone(String str) {
		String phone = null;
		if (str != null) {
			if (str.contains(",")) {
				str = str.split(",")[0];
			}
			if (str.contains(";")) {
				str = str.split(";")[0];
			}
			phone = str.replace("(", "").replace(")", "").replace("-", "")
					.replace(" ", "");
		}
		return phone;
	}

	private class MyPoiOverlay extends PoiOverlay {

		public MyPoiOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public boolean onPoiClick(int index) {
			super.onPoiClick(index);
			// The index points into the current result's place list, and that place's uid starts a
			// detail search whose answer goes to onGetPoiDetailResult.
			PoiInfo poi = this.getPoiResult().getAllPoi().get(index);
			mPoiSearch
					.searchPoiDetail(new PoiDetailSearchOption().poiUid(poi.uid));
			return true;
		}
	}

	/**
	 * Draws the location marker from overlayList; marker and polyline taps only log or return
	 * false, so no tap is handled here.
	 */
	private class MyOverlayManager extends OverlayManager {
		public MyOverlayManager(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public boolean onMarkerClick(Marker marker) {
			LogUtil.d(TAG, "mm:" + marker.getExtraInfo());
			return false;
		}

		@Override
		public List<OverlayOptions> getOverlayOptions() {
			return getAllOverlay();
		}

		@Override
		public boolean onPolylineClick(Polyline polyline) {
			return false;
		}
	}

}
