/*
 * Shows one school's profile. onCreate builds the views and posts a request for the school record.
 * Both the success and the error callback store the result, or null, in bean and post a message to
 * the handler, which fills the views or shows the empty view. The top-right button opens
 * MiBaseSchoolEditActivity, and a result code of 1 from it starts the same query again. The
 * address opens a map screen, and the logo opens an image viewer.
 */
package com.norneren.mibase.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.common.view.BounceScrollView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.LatLngInfo;
import com.norneren.mibase.bean.SchoolBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.activity.SOSOLocationActivity;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MiBaseSchoolActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Used as the log tag, as the request tag passed to MyRequest, and in the analytics page and
	 * event names.
	 */
	private String TAG = MiBaseSchoolActivity.class.getSimpleName();

	private TextView tv_common_title,tv_school_intro,tv_sign_location,tv_sign_fence,tv_register_state,tv_show_teacher_count,tv_course_order_type;
	private ImageView iv_logo;
	private BounceScrollView bsv_view;

	private SchoolBean bean;

	/**
	 * The only message code the handler acts on; other codes are ignored.
	 */
	private final int WHAT_INIT_DATA_2_VIEW = 1;

	/*UI处理*/
	private Handler handler = new Handler() {
		// This handler was created on the thread that built the activity, so initData2View runs on
		// that thread's looper rather than inside the network callback.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case WHAT_INIT_DATA_2_VIEW:
					initData2View();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_school);
		initView();
		querySchoolInfoByServer();
	}

	private void initView(){
		findViewById(R.id.back).setOnClickListener(this);
		TextView tv_right = (TextView)findViewById(R.id.tv_right);
		bsv_view = (BounceScrollView)findViewById(R.id.bsv_view);

		tv_school_intro = (TextView)findViewById(R.id.tv_school_intro);
		tv_sign_location = (TextView)findViewById(R.id.tv_sign_location);
		tv_sign_fence = (TextView)findViewById(R.id.tv_sign_fence);
		iv_logo = (ImageView)findViewById(R.id.iv_logo);
		tv_register_state = (TextView)findViewById(R.id.tv_register_state);
		tv_show_teacher_count = (TextView)findViewById(R.id.tv_show_teacher_count);
		tv_course_order_type = (TextView)findViewById(R.id.tv_course_order_type);
		tv_common_title = (TextView)findViewById(R.id.tv_common_title);

		// The title from the intent is only a placeholder; initData2View replaces it with the
		// school name when one is loaded.
		String title = getIntent().getStringExtra("title");
		if(!TextUtils.isEmpty(title)){
			tv_common_title.setText(title);
		}else{
			tv_common_title.setText("学校管理");
		}
		//编辑学校
		if(LemiApp.getInstance().isManageRoles()){ //园长的角色
			tv_right.setText(R.string.update);
		}else{ //持班 副班
			tv_right.setText(R.string.text_view);
		}
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);

		tv_sign_location.setOnClickListener(this); //学校地址
		iv_logo.setOnClickListener(this); //点击看头像
	}

	private void initData2View(){
		// The loading layout is hidden on every outcome, including failure, before choosing
		// between the empty view and the content.
		findViewById(R.id.ly_loading).setVisibility(View.GONE);
		View emptyView = findViewById(R.id.empty_list_item);
		if(bean == null){
			emptyView.setVisibility(View.VISIBLE);
			bsv_view.setVisibility(View.GONE);
		}else {
			emptyView.setVisibility(View.GONE);
			bsv_view.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(bean.getSname())){
				tv_common_title.setText(bean.getSname());
			}
			if(!TextUtils.isEmpty(bean.getLogo())){
				iv_logo.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_logo.getLayoutParams();
				// The logo height is set from the screen width at a 1.6 ratio, and the cast
				// truncates. For example, a width of 1080 gives (int) 675.0 = 675.
				params.height = (int) (Util.screenWidth / 1.6);
				iv_logo.setLayoutParams(params);
				ImageLoader.getInstance().displayImage(bean.getLogo(), iv_logo, Util.getListviewDisplayImageOptions());
			}else{
				iv_logo.setVisibility(View.GONE);
			}
			// Null text fields show as empty rather than "null". In the next lines, only a null
			// radius shows "未设置"; an empty string is shown as it is.
			tv_school_intro.setText(bean.getSchooltext() == null ? "" : bean.getSchooltext());
			tv_sign_location.setText(bean.getAddress() == null ? "" : bean.getAddress());
			tv_sign_fence.setText(bean.getR() == null ? "未设置" : bean.getR());
			// Only the exact string "0" gives the closed state. Null or any other value falls to
			// the open branch, and the two flags below follow the same rule.
			if("0".equals(bean.getRegisterFlag())){
				tv_register_state.setText("不开放");
				tv_register_state.setTextColor(getResources().getColor(R.color.red_light));
			}else{
				tv_register_state.setText("开放");
				tv_register_state.setTextColor(getResources().getColor(R.color.green_sign));
			}
			//是否显示老师人数
			if("0".equals(bean.getShowNotLevelNum())){
				tv_show_teacher_count.setText("不显示");
				tv_show_teacher_count.setTextColor(getResources().getColor(R.color.red_light));
			}else{
				tv_show_teacher_count.setText("显示");
				tv_show_teacher_count.setTextColor(getResources().getColor(R.color.green_sign));
			}
			// 消费模式
			if("0".equals(bean.getEcdmMethod())){
				tv_course_order_type.setText("按天");
				tv_course_order_type.setTextColor(getResources().getColor(R.color.red_light));
			}else{
				tv_course_order_type.setText("按上课时间");
				tv_course_order_type.setTextColor(getResources().getColor(R.color.green_sign));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				onBackPressed();
				break;

			case R.id.iv_logo: //看图片
				// A one-item list is passed with index 0, so the viewer opens on the logo itself.
				if(bean != null && !TextUtils.isEmpty(bean.getLogo())){
					ArrayList<String> urls = new ArrayList<String>();
					urls.add(bean.getLogo());
					Util.imageBrower(this,0,urls);
				}
				break;
			//编辑按钮
			case R.id.tv_right:
				Intent go2Edit = new Intent(MiBaseSchoolActivity.this,MiBaseSchoolEditActivity.class);
				// bean is null when the load failed, and the edit screen is then opened with no
				// "bean" extra.
				if (bean != null) {
					go2Edit.putExtra("bean",bean);
				}
				// The request code is 1, but onActivityResult switches only on the result code.
				startActivityForResult(go2Edit, 1);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				break;

			//地址跳转地图
			case R.id.tv_sign_location:
				// Returning here keeps Double.parseDouble below from being reached with a missing
				// or non-numeric coordinate, so the tap does nothing.
				if(bean == null
						|| !Util.isDoubleOrFloatString(bean.getLat())
						|| !Util.isDoubleOrFloatString(bean.getLng()))
					return;

				Intent intent = new Intent(this,SOSOLocationActivity.class);
				intent.putExtra("isSetSOS", false);
				LatLngInfo latLngInfo = new LatLngInfo();
				latLngInfo.lat = Double.parseDouble(bean.getLat());
				latLngInfo.lng = Double.parseDouble(bean.getLng());
				intent.putExtra("latLngInfo",latLngInfo);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				break;
			default:
				break;
		}
	}

	private void querySchoolInfoByServer(){
		JSONObject jsonObject = getDataParams().getJsonObject();
		LogUtil.d(TAG, "querySchoolInfoByServer: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, "querySchoolInfoByServer: response=" + response);
				Util.hideProgress();
				// bean is cleared first, so a response with a code other than "0" shows the empty
				// view instead of data from an earlier load.
				bean = null;
				if("0".equals(response.optString("code"))){
					bean = parseItems(response.toString());
				}
				handler.sendEmptyMessage(WHAT_INIT_DATA_2_VIEW);
			}

			@Override
			public void onMyError(VolleyError error) {
				// A failed request is handled like an empty result: the user sees a toast and the
				// empty view, and any earlier data is dropped.
				error.printStackTrace();
				Util.toast(getString(R.string.error_network_wrong));
				Util.hideProgress();
				bean = null;
				handler.sendEmptyMessage(WHAT_INIT_DATA_2_VIEW);
			}
		});
	}

	private JsonRequest getDataParams() {
		JsonRequest req = new JsonRequest();
		// The cmd, action and tid values are sent as they stand; cid and sid come from the app
		// singleton and identify the school to fetch.
		req.put("cmd", "99");
		req.put("action", "28");
		req.put("tid", "0");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("sid", LemiApp.getInstance().getMy().getSid());
		return req;
	}

	protected SchoolBean parseItems(String response) {
		Gson gson = new Gson();
		// The whole response, including its code field, is mapped onto SchoolBean, so the bean's
		// fields must match top-level keys of the response.
		return gson.fromJson(response, SchoolBean.class);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			case 1:
				// Result code 1 from the edit screen shows a progress dialog and reloads. The
				// success or error callback then hides the dialog.
				Util.showProgress(this,getString(R.string.submit_request_please_wait));
				querySchoolInfoByServer();
				break;

			default:
				break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Every close uses this exit animation, including the back button through onBackPressed.
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page start here and the page end in onPause use the same name string, so each visit
		// is counted under one page.
		MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onPause(this);
	}

}
