/*
 * Screen for composing a class post from text, photos, one label, a visibility choice, one or more
 * target classes and an optional nearby place, and then sending it to the server. Publishing runs
 * in two stages. checkSavaStatus validates the input and asks the photo provider to upload the
 * pictures, and only the provider's success callback calls saveData2Server, which builds the
 * request from the uploaded URLs and the screen's current state. Class choices, the picked place
 * and photo results all come back through onActivityResult. While the screen is resumed, a
 * location client keeps reporting positions, and each fix is reverse-geocoded so the answer can
 * rebuild the list of places offered in the place picker.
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
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;
import cc.leme.jf.photo.util.Bimp;
import cc.leme.jf.view.SelectPictureDialog;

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
import com.norneren.client.base.LemeBaseActivity;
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
import com.norneren.view.Upload9PhotoProvider;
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
 * 班级动态发布
 */
public class PublishBanPaiPhotoActivity extends LemeBaseActivity {

	private ImageView back;
	private DeleteDialog checkDataDialog;
	/**
	 * Index into data of the chosen place; 0 is the "don't show location" entry, so only values
	 * above 0 add a location to the post.
	 */
	private int selectPosition = 0;
	private TextView publicsh_tv;
	private Upload9PhotoProvider provider;
	private TextView classname_tv;
	private EditText et_content;
	private String classid;
	private String classname;
	private LinearLayout show_class_linear;
	private RelativeLayout rl_select_classes;
	private TextView tv_show_classes;
	private RelativeLayout rl_who_can_see;
	private TextView tv_show_who_can_see;
	private AlertDialog dialog;
	private String type = "";
	private CheckBox cb_always_play;
	// 存放标签的集合
	private List<LabelBean> labelList = new ArrayList<LabelBean>();

	private static final String TAG = "PublishBanPaiPhotoActivity";

	private LinearLayout show_label_linear;
	/**
	 * 当前选择的标签
	 */
	private String currentLabelId;
	/**
	 * 当前选中标签TextView
	 */
	private TextView currentTextview = null;
	// 标签单击事件的类
	private LabelClickListener labelClickListener = null;

	public static final int REFRESH_LIST_DATA_REQUEST_CODE = 0x1021;
	public static final int REFRESH_LIST_DATA_RESULT_CODE = 0x1020;

	/**
	 * Classes chosen in the class picker; handed back to it so earlier choices show as selected,
	 * replaced wholesale by its result, and required to be non-empty before publishing.
	 */
	private ArrayList<Classes> selectData = new ArrayList<Classes>();
	/**
	 * Index into the visibility options of showDialog (0 public, 1 school, 2 class); sent as the
	 * "private" field of the post.
	 */
	private int currentSelIndex = 0;
	private TextView tv_label_location;
	/**
	 * Request code for the place picker; its result carries a position into data.
	 */
	final int SELECT_LOCATION = 500;
	private SelectPictureDialog selectPictureDialog;
	// 定位相关变量
	LocationClient mLocClient;
	/**
	 * Reverse geocoder created in initLocation and queried with every location fix; its callback
	 * rebuilds data.
	 */
	GeoCoder mSearch = null;
	/**
	 * Latest fix from the location client; its street, address and city feed the place list and
	 * the "loc" field.
	 */
	private BDLocation mMyPosition;
	// 可选择的位置列表
	private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_brand_publish);
		initActivity();
		// Label views and location tracking are built after the base set-up; initLocation also
		// starts the location client at once.
		initLabel();
		initLocation();
	}

	private void initLabel() {
		labelClickListener = new LabelClickListener();
		labelList = LabelTypeProvider.getData(false);
		show_label_linear = (LinearLayout) findViewById(R.id.show_label_linear);
		addLabelToView();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Taps that come too soon after the previous one are dropped, so a double tap cannot open
		// two pickers or start two uploads.
		if (!Util.isNotFastDoubleClick()) {
			LogUtil.i(TAG,"连续点击了");
			return;
		}
		int viewId = v.getId();
		switch (viewId) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.tv_publish:
			// Publishing does not post directly: this validates and starts the photo upload, and
			// the post is sent later from the upload success callback.
			checkSavaStatus();
			break;
		case R.id.rl_select_classes:
			Intent intent = new Intent(this, SelClassesByGradeActivity.class);
			// The current selection goes to the picker, opened in multi-select mode with schools
			// shown; its answer arrives under request code 117.
			intent.putParcelableArrayListExtra("selectData", selectData);
			intent.putExtra("showSchool",true);
			intent.putExtra("isMultiSelect",true);
			intent.putExtra("isShowAll",false);
			startActivityForResult(intent, 117);
			break;
		case R.id.rl_who_can_see:
			showDialog();
			break;
		case R.id.rl_location:
			Intent selIntent = new Intent(this,GrowupLogSelLocationActivity.class);
			// The place list from the latest reverse-geocode answer goes to the picker, which
			// returns the chosen index under SELECT_LOCATION.
			selIntent.putExtra("data", data);
			startActivityForResult(selIntent, SELECT_LOCATION);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		case R.id.ll_show_class:
			SelClassesByGradeActivity.go2SelectClasses(this,true,false,false, null);
			break;
		}
	}

	private void showDialog() {
		// A dialog still open from an earlier tap is closed first, so only one is ever on screen.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.who_can_see);
		// The position of each option is what ends up in currentSelIndex and in the "private"
		// field: 0 public, 1 school, 2 class.
		final String[] options = {"公开", "校园可见", "班级可见"};
		builder.setSingleChoiceItems(options, currentSelIndex,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The text is only updated when a different option is picked; picking the
						// current one just closes the dialog.
						if (currentSelIndex != which) {
							currentSelIndex = which;
							tv_show_who_can_see.setText(options[which]);
						}
					}
				});
		dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void initView() {
		super.initView();
		back = (ImageView) findViewById(R.id.back);
		// 设置标题
		((TextView) findViewById(R.id.tv_title)).setText("发布图片");
		initGridview();
		initOtherView();
	}

	@Override
	protected void setListenerToView() {
		super.setListenerToView();
		// These listeners are set on views looked up in initView, so initView must have run before
		// this.
		setListenerToOther();
		show_class_linear.setOnClickListener(this);
	}

	@Override
	protected void requestNetworkData() {

		super.requestNetworkData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is first offered to the photo provider, which is how pictures from
		// onTakePhoto reach the grid; the switch then handles this screen's own request codes.
		provider.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Result of a single-class pick: its classid and classname extras update the single-class
		// label.
		case LemiActivity.SELECT_CLASS:
			if (data != null) {
				classid = data.getStringExtra("classid");
				classname = data.getStringExtra("classname");
				classname_tv.setText(classname);
			}
			break;
		case 117:
			if (data != null) {
				// Replaces the whole selection with the picker's list; the label then shows the
				// names joined by semicolons.
				selectData = data.getParcelableArrayListExtra("selectData");
				tv_show_classes.setText(getTextClassNames());
			}
			break;
		case SELECT_LOCATION:
			if (data != null) {
				// Here data is the result Intent while this.data is the place list; position 0 or
				// a missing extra resets the label to the default location text.
				selectPosition = data.getIntExtra("position", 0);
				if (selectPosition > 0) {
					tv_label_location.setText(this.data.get(selectPosition)
							.get("name"));
				} else {
					tv_label_location.setText(R.string.location);
				}
			}
			break;
		}
	}

	/**
	 * Each class name is followed by a semicolon, so classes "A" and "B" give "A;B;"; a null or
	 * empty selection gives "".
	 */
	private String getTextClassNames() {
		String classNames="";
		if (selectData==null) {
			return classNames;
		}
		for (Classes classes : selectData) {
			classNames=classNames+classes.getClassname()+";";
		}
		return classNames;
	}

	private void initGridview() {
		XGridView noScrollgridview = (XGridView) findViewById(R.id.xgv_photo);
		// The provider owns the photo grid and the upload; files go under the "classimage/" path
		// key, and their URLs are read back in getSendJsonRequest.
		provider = new Upload9PhotoProvider(this, noScrollgridview);
		provider.setUrlPathKey("classimage/");
		provider.setCallback(new Upload9PhotoProvider.Callback() {
			@Override
			public void onTakePhoto(Intent chooseImage) {
				// The provider builds the pick or capture Intent, and its result returns through
				// onActivityResult under LemiActivity.TAKE_PHOTO.
				startActivityForResult(chooseImage, LemiActivity.TAKE_PHOTO);
				overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
			}

			// 图片上传完成后保存
			@Override
			public void onSuccess() {
				// Sending only from here means getUrls() already holds the uploaded URLs when the
				// request is built.
				saveData2Server();
			}

			@Override
			public void onFailed() {
			}
		});
	}

	private void initOtherView() {
		TextView activity_selectimg_send = (TextView) findViewById(R.id.tv_send);
		activity_selectimg_send.setVisibility(View.GONE);
		publicsh_tv = (TextView) findViewById(R.id.tv_publish);
		publicsh_tv.setVisibility(View.VISIBLE);
		et_content = (EditText) findViewById(R.id.et_content);
		show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);
		classname_tv = (TextView) findViewById(R.id.tv_class_name);
		rl_select_classes = (RelativeLayout) findViewById(R.id.rl_select_classes);
		tv_show_classes = (TextView) findViewById(R.id.tv_show_classes);
		rl_who_can_see = (RelativeLayout) findViewById(R.id.rl_who_can_see);
		tv_show_who_can_see = (TextView) findViewById(R.id.tv_show_who_can_see);
		cb_always_play = (CheckBox) findViewById(R.id.cb_always_play);
		tv_label_location = (TextView) findViewById(R.id.tv_label_location);

		// EmojiFilter is applied to everything typed into the post text.
		et_content.setFilters(new InputFilter[] { new EmojiFilter() });
		View divid_1 = findViewById(R.id.divid_1);
		View divid_2 = findViewById(R.id.divid_2);
		View divid_3 = findViewById(R.id.divid_3);
		// Shows the multi-class and visibility rows with their dividers and hides the single-class
		// root.
		rl_select_classes.setVisibility(View.VISIBLE);
		rl_who_can_see.setVisibility(View.VISIBLE);
		divid_1.setVisibility(View.VISIBLE);
		divid_2.setVisibility(View.VISIBLE);
		divid_3.setVisibility(View.VISIBLE);
		View show_select_class_linear_root = findViewById(R.id.ll_show_select_class_root);
		show_select_class_linear_root.setVisibility(View.GONE);
		findViewById(R.id.rl_location).setOnClickListener(this);
		// The single-class label starts from the app's selected class; saveData2Server does not
		// read these classid and classname fields, it uses selectData.
		Classes classes= LemiApp.getInstance().getSelClass();
		classname=classes.getClassname();
		classid=classes.getClassid();
		classname_tv.setText(classname);
	}

	private void initLocation() {
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Each non-null fix is kept in mMyPosition and then reverse-geocoded; the
				// geocoder's callback uses it to rebuild the place list.
				if (location != null) {
					mMyPosition = location;
					// 查询我的地址
					ReverseGeoCodeOption mReverseGeoCodeOption = new ReverseGeoCodeOption();
					mReverseGeoCodeOption
							.location(new LatLng(location.getLatitude(),
									location.getLongitude()));
					mSearch.reverseGeoCode(mReverseGeoCodeOption);
				}
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 是否打开gps进行定位
		option.setCoorType("bd09ll");
		// While the client is started, a new fix, and with it a new reverse geocode that replaces
		// the place list, follows about every 30000 ms.
		option.setScanSpan(30000);// 设置发起定位请求的间隔时间为30秒
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocClient.setLocOption(option);
		mLocClient.start();

		// 查询地址
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
			}

			@Override
			public void onGetReverseGeoCodeResult(
					ReverseGeoCodeResult reverseGeoCodeResult) {
				LogUtil.d(TAG, "ReverseGeoCodeResult " + reverseGeoCodeResult.toString());
				// Rebuilds the list from scratch in a fixed order: index 0 is the "don't show
				// location" entry, then the street of the latest fix if it has one, then each
				// nearby POI. For example, a fix with a street and 2 POIs gives 4 entries, indices
				// 0 to 3.
				data.clear();
				PoiInfo poiInfo = new PoiInfo();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", getString(R.string.donnot_show_the_location));
				data.add(map);
				// The street entry keeps the fix's full address, and its coordinates are stored as
				// strings.
				if (mMyPosition.getStreet() != null) {
					map = new HashMap<String, String>();
					map.put("name", mMyPosition.getStreet());
					map.put("address", mMyPosition.getAddrStr());
					map.put("latitude", mMyPosition.getLatitude() + "");
					map.put("longitude", mMyPosition.getLongitude() + "");
					data.add(map);
				}
				List<PoiInfo> poiList = reverseGeoCodeResult.getPoiList();
				// Each POI adds its name, address and coordinates under the same keys that
				// getSendJsonRequest reads back.
				if (reverseGeoCodeResult.getPoiList() != null
						&& reverseGeoCodeResult.getPoiList().size() > 0) {
					for (PoiInfo pd : poiList) {
						map = new HashMap<String, String>();
						map.put("name", pd.name);
						map.put("address", pd.address);
						map.put("latitude", pd.location.latitude + "");
						map.put("longitude", pd.location.longitude + "");
						data.add(map);
					}
				}
			}
		});
	}

	private void setListenerToOther() {
		back.setOnClickListener(this);
		publicsh_tv.setOnClickListener(this);
		rl_select_classes.setOnClickListener(this);
		rl_who_can_see.setOnClickListener(this);
	}

	// 验证检查
	private void checkSavaStatus() {
		// Checks run in order and only the first failure is shown: empty trimmed text, no bitmap
		// in Bimp.tempSelectBitmapList, then no class chosen. The upload starts only when all
		// three pass.
		String photoname = et_content.getText().toString().trim();
		if (TextUtils.isEmpty(photoname)) {
			Util.showToast(this, "随便写点什么吧~");
		} else if (Bimp.tempSelectBitmapList.size() <= 0) {
			Util.showToast(this, "至少要传一张图片");
		} else if (selectData.size() == 0) {
			Util.showToast(this, "至少选择一个班级");
		} else {
			provider.uploadPhoto();
		}
	}

	/**
	 * Builds a one-button confirm dialog once and reuses it afterwards, closing it first if it is
	 * showing; confirming starts the photo upload.
	 */
	private void initCheckDialog() {
		if (checkDataDialog == null) {
			checkDataDialog = new DeleteDialog(PublishBanPaiPhotoActivity.this);
			checkDataDialog.showOneButtonSetText(
					getString(R.string.txt_confirm),
					getString(R.string.are_you_sure_to_save));
			checkDataDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
				@Override
				public void deleteCallback(int position) {
					provider.uploadPhoto();
				}
			});
		} else {
			if (checkDataDialog.isShowing()) {
				checkDataDialog.dismiss();
			}
		}
		checkDataDialog.show();
	}

	// 保存
	private void saveData2Server() {
		// The same trimmed text is sent as both photoname and content.
		String photoname = et_content.getText().toString().trim();
		JsonRequest jsonRequest = getSendJsonRequest(photoname);
		JSONObject jsonObject = jsonRequest.getJsonObject();
		// A class id equal to the user's sid gets marked: type "1" in the array form, or an extra
		// "scps" field in the single form.
		String sid = getApp().getMy().getSid();
		try {
			// With several classes "classid" becomes an array of objects; ids "c1" and the sid
			// give [{"classid":"c1","type":"0"},{"classid":sid,"type":"1"}]. Empty ids are
			// skipped.
			if (selectData.size() > 1) {
				JSONArray array = new JSONArray();
				for (Classes item : selectData) {
					String id = item.getClassid();
					if (!TextUtils.isEmpty(id)) {
						JSONObject jsonobj = new JSONObject();
						jsonobj.put("classid", id);
						jsonobj.put("type", id.equals(sid) ? "1" : "0");
						array.put(jsonobj);
					}
				}
				jsonObject.put("classid", array);
			} else {
				// This branch has exactly one class, because checkSavaStatus stops an empty
				// selection, and "classid" is then a plain string.
				String classid = selectData.get(0).getClassid();
				jsonObject.put("classid", classid);
				if (classid.equals(sid)) {
					jsonObject.put("scps", sid);
				}
			}
		} catch (JSONException e1) {
			// A JSONException is only printed; the request is still sent with whatever fields were
			// set.
			e1.printStackTrace();
		}
		LogUtil.d(TAG, "saveData2Server:" + jsonObject.toString());
		Util.showProgress(this, getString(R.string.submit_request_please_wait),
				false);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
				new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject result) {
						Util.hideProgress();
						LogUtil.d(TAG, "saveData2Server:" + result.toString());
						// Success requires the server's "code" to be the string "0", and the
						// screen then closes. Any other code, or a network error, shows a failure
						// toast and leaves the screen open.
						if ("0".equals(result.optString("code"))) {
							Util.toast(R.string.published_successfully);
							finish();
						} else {
							Util.toast(R.string.publish_failed);
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						Util.hideProgress();
						Util.toast(R.string.publish_failed);
					}
				});
	}

	private JsonRequest getSendJsonRequest(String photoname) {
		String name = getApp().getMy().getUserName();
		// "type" and "label" both carry currentLabelId, "private" carries the visibility index and
		// "cycle" is "1" when the checkbox is ticked.
		JsonRequest jsonRequest = new JsonRequest();
		jsonRequest.put("cmd", "70");
		jsonRequest.put("action", ActionUtils.ACTION_SEN_BANPAI_PHOTO);
		jsonRequest.put("cid",((LemiApp) getApplication()).getCid());
		jsonRequest.put("tid", "0");
		jsonRequest.put("name", name);
		jsonRequest.put("sid", getApp().getMy().getSid());
		// Sent as the string form of the provider's URL list.
		jsonRequest.put("photourl", provider.getUrls().toString());
		jsonRequest.put("photoname", photoname);
		jsonRequest.put("type", currentLabelId);
		jsonRequest.put("content", photoname);
		jsonRequest.put("tag", "1");
		jsonRequest.put("label", currentLabelId);
		jsonRequest.put("private", String.valueOf(currentSelIndex));
		jsonRequest.put("cycle", cb_always_play.isChecked() ? "1" : "0");
		// A location is added only when a real place (index above 0) is chosen, the index is
		// inside the current list and the fix has a city.
		if (selectPosition > 0 && data.size() > 0
				&& data.size() > selectPosition && mMyPosition != null
				&& mMyPosition.getCity() != null) {
			HashMap<String, String> mHashMap = data.get(selectPosition);
			String loc = mHashMap.get("name");
			// The city is prefixed unless the place name already contains it: city "C" with place
			// "P Park" gives "C·P Park", while "C Station" stays as it is.
			if (!mHashMap.get("name").contains(mMyPosition.getCity())) {
				loc = mMyPosition.getCity() + "·" + mHashMap.get("name");
			}
			jsonRequest.put("loc", loc);
			// LatLngUtil builds the "locurl" value from the stored latitude, longitude, the final
			// loc text and the address.
			String locurl = LatLngUtil.getBaiduMapShareLocation(
					mHashMap.get("latitude"), mHashMap.get("longitude"), loc,
					mHashMap.get("address"));
			jsonRequest.put("locurl", locurl);
		}
		return jsonRequest;
	}

	/**
	 * 添加头部标签
	 */
	private void addLabelToView() {
		LogUtil.i("type=" + type);
		if (labelList.size() > 0) {
			LinearLayout lineLinear = new LinearLayout(this);
			// Sized so that three labels per row, each with 10 dp on both sides, fill the screen
			// width: a 1080 px screen at 30 px per 10 dp gives (1080 - 180) / 3 = 300 px.
			int dp10 = Util.dip2px(this, 10);
			int textViewWidth = (Util.screenWidth - (dp10 * 6)) / 3;

			LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lineLp.topMargin = dp10;
			lineLp.bottomMargin = dp10;

			for (int i = 0; i < labelList.size(); i++) {
				LabelBean labelBean = labelList.get(i);
				LogUtil.i(TAG, "标签名字=" + labelBean.labelname);
				TextView itemTextview = new TextView(this);
				LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(
						textViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
				itemLp.leftMargin = dp10;
				itemLp.rightMargin = dp10;
				itemTextview.setPadding(0, dp10, 0, dp10);

				itemTextview.setGravity(Gravity.CENTER);
				// Styling is chosen by id, and the label with id "1" also becomes currentLabelId.
				showSelectTypeLabel(labelBean, itemTextview, i);
				// The tag carries the label id so LabelClickListener can read it back.
				itemTextview.setTag(labelBean.id);
				itemTextview.setOnClickListener(labelClickListener);
				itemTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				itemTextview.setText(labelBean.labelname);
				lineLinear.addView(itemTextview, itemLp);

				// 每三个换一行
				if (i > 0 && (i + 1) % 3 == 0) {
					show_label_linear.addView(lineLinear, lineLp);
					lineLinear = new LinearLayout(this);
					lineLp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					lineLp.topMargin = dp10;
					lineLp.bottomMargin = dp10;
				}
			}
			// Adds the last row, which holds any leftover labels.
			show_label_linear.addView(lineLinear, lineLp);
		}
	}

	/*
	 * 默认选中id为"1"的标签
	 */
	private void showSelectTypeLabel(LabelBean labelBean,
			TextView itemTextview, int i) {
		// The index i is not used; only an id of "1" marks a label as selected.
		if ("1".equals(labelBean.id)) {
			selectSelectLabel(labelBean, itemTextview);
		} else {
			selectDefaultLabel(labelBean, itemTextview);
		}
	}

	/**
	 * 选中某个特定标签
	 * 
	 * @param labelBean
	 * @param itemTextview
	 */
	private void selectSelectLabel(LabelBean labelBean, TextView itemTextview) {
		// The id and view are recorded so that a later click can restyle this label back to
		// unselected.
		currentLabelId = labelBean.id;
		currentTextview = itemTextview;
		itemTextview.setTextColor(getResources().getColor(
				R.color.home_red_color));
		itemTextview.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.home_public_grwoth_dairy_red_shape));
	}

	/**
	 * 显示未选中样式的标签
	 * 
	 * @param labelBean
	 * @param itemTextview
	 */
	private void selectDefaultLabel(LabelBean labelBean, TextView itemTextview) {
		// Only styles the view; currentLabelId and currentTextview stay as they are.
		itemTextview.setTextColor(getResources().getColor(
				R.color.listview_content_text_color));
		itemTextview.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.home_public_grwoth_dairy_black_shape));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 标签点击的监听器
	 * 
	 */
	private class LabelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clicking the label that is already selected does nothing; otherwise the previous
			// view gets the unselected style, the clicked one gets the selected style, and both
			// current fields move to it.
			String labelId = (String) v.getTag();
			if (!currentLabelId.equals(labelId)) {
				if (currentTextview != null) {
					currentTextview.setTextColor(getResources().getColor(
							R.color.listview_content_text_color));
					currentTextview.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
				}
				((TextView) v).setTextColor(getResources().getColor(
						R.color.home_red_color));
				((TextView) v).setBackgroundDrawable(getResources().getDrawable(
						R.drawable.home_public_grwoth_dairy_red_shape));
				currentTextview = (TextView) v;
				currentLabelId = labelId;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); // 手动统计页面
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
		// Location updates resume when the screen comes back to the front, after onPause stopped
		// them.
		if (!mLocClient.isStarted()) {
			mLocClient.start();
		}
	}

	@Override
	protected void onPause() {
		// Location updates stop whenever the screen is paused, so no fixes or geocodes arrive
		// while it is in the background.
		if (mLocClient.isStarted()) {
			mLocClient.stop();
		}
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		super.finish();
		// The slide-out animation applies to every finish, including the one after a successful
		// publish.
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
	}
}
