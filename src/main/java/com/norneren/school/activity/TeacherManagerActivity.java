/*
 * Lists teachers for management, filtered by a department menu, a class menu and a search box,
 * with an add menu for users with manage roles. requestNetworkData first fills both filter menus
 * from the cached response, then requests the department and class lists. A successful response
 * (code "0") is cached under TAG and the menus are rebuilt from it. Whether that request succeeds
 * or fails, sumbitDataReq loads the teacher list afterwards. Each filter pick, search, pull-down
 * and return with result code 0x02 resets PageNum to 1 before calling sumbitDataReq, while pull-up
 * advances it. getParams_2 reads the shared department, classid and search text fields, and
 * results go to TeacherManagerListAdapter together with httpHandler.
 */
package com.norneren.school.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.component.DropDownMenu;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.more.activity.TeacherManagerDetailActivity;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.GridDropDownAdapter;
import com.norneren.school.adapter.ListDropDownAdapter;
import com.norneren.school.adapter.TeacherManagerListAdapter;
import com.norneren.school.bean.TeacherInfoBean;
import com.norneren.util.ACache;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherManagerActivity extends LemePLVBaseActivity
		implements AdapterView.OnItemClickListener {
	private String TAG=TeacherManagerActivity.class.getSimpleName();
	private ImageView back;
	private TextView tv_common_title;
	private ImageView iv_statistics;
	private int PageNum=1;
	private TeacherInfoBean bean;
	private EditText searchEdit;
	private TextView mSearchBtn;
	private PopupWindow popupWindow;
	private TextView tv_menu_type_free_yes,tv_menu_type_free_all;
	/**
	 * Disk cache that holds the last department/class response with code "0", stored under the key
	 * TAG. This lets the menus appear before the network answers.
	 */
	private ACache aCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_list);
		initActivity();
	}
	@Override
	protected void initData() {
		aCache=ACache.get(FileManagerUtil.getDataCache());
		initPopwindow();
	}
	
	/**
	 * Builds the add menu with two entries, one to add a single teacher and one with a fixed
	 * label. onClick routes both entries: it dismisses the window and then navigates.
	 */
	private void initPopwindow(){
		View contentview = LayoutInflater.from(this).inflate(R.layout.menu_type_isfree, null);
		tv_menu_type_free_yes=(TextView) contentview.findViewById(R.id.tv_menu_type_free_yes);
		tv_menu_type_free_all=(TextView) contentview.findViewById(R.id.tv_menu_type_free_all);
		tv_menu_type_free_yes.setText(getString(R.string.btn_add_hint));
		tv_menu_type_free_all.setText("从通讯录导入");
		tv_menu_type_free_yes.setOnClickListener(this);
		tv_menu_type_free_all.setOnClickListener(this);
		contentview.findViewById(R.id.tv_menu_type_free_all).setOnClickListener(this);
		popupWindow= new PopupWindow(contentview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background lets outside touches dismiss the popup on older platform versions,
		// together with setOutsideTouchable below.
		popupWindow.setBackgroundDrawable(new BitmapDrawable()); 
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(contentview);
	}
	
	@Override
	protected void initView() {
		back=(ImageView)findViewById(R.id.back);
		tv_common_title=(TextView)findViewById(R.id.tv_common_title);
		iv_statistics=(ImageView) findViewById(R.id.iv_statistics);
		// The add icon is made visible first, then hidden again just below when the user lacks
		// manage roles.
		iv_statistics.setVisibility(View.VISIBLE);
		iv_statistics.setImageResource(R.drawable.add_icon_white);
		mDropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
		if (getApp().isManageRoles()) {
			iv_statistics.setVisibility(View.VISIBLE);
		} else {
			iv_statistics.setVisibility(View.GONE);
		}
		tv_common_title.setText("教师管理");
		initDropDownView();
		initDropDownListener();
		initContentView();
	}
	private void initHeadView(){
		headView = LayoutInflater.from(this).inflate(
				R.layout.head_circle_top_search_small, null);
		searchEdit = (EditText) headView.findViewById(R.id.et_circle_search);
		mSearchBtn = (TextView) headView.findViewById(R.id.btn_search);
		mSearchBtn.setVisibility(View.VISIBLE);
		mSearchBtn.setOnClickListener(this);
		searchEdit.setFilters(new InputFilter[] { new EmojiFilter() });
	}
	private void initContentView(){
		contentView=LayoutInflater.from(this).inflate(R.layout.activity_teacher_list_content, null);
		// Tab headers and popupViews are matched by index, so initDropDownView must have filled
		// popupViews (department list, then class grid) before this call.
		mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, contentView);
		loadingView=contentView.findViewById(R.id.ly_loading);
		emptyView=contentView.findViewById(R.id.empty_list_item);
		refreshView=(PullToRefreshListView) contentView.findViewById(R.id.listview);
		commonAdapter=new TeacherManagerListAdapter(this, null, R.layout.item_teacher_manager_list);
		refreshView.getRefreshableView().setAdapter(commonAdapter);
		
		// getParams_2 reads searchEdit on every list request, so these lookups must succeed before
		// any sumbitDataReq call.
		searchEdit = (EditText) contentView.findViewById(R.id.et_circle_search);
		mSearchBtn = (TextView) contentView.findViewById(R.id.btn_search);
		mSearchBtn.setVisibility(View.VISIBLE);
		mSearchBtn.setOnClickListener(this);
		searchEdit.setFilters(new InputFilter[] { new EmojiFilter() });
	}
	
	
	
	//筛选下拉
	private DropDownMenu mDropDownMenu;
	/**
	 * Tab order matches popupViews: department first, class second. Each header is restored as tab
	 * text when the first entry of its menu is picked.
	 */
	private String headers[] = { "部门", "班级" };
	private ListDropDownAdapter departmentAdapter;
	private GridDropDownAdapter classAdapter;
	private List<View> popupViews = new ArrayList<>();
	private View constellationView;
	private ListView departmentView;
	private GridView classView;
	private View contentView;//主体内容
	private View headView;//头部搜索
	
	/**
	 * Index 0 holds a fixed first entry meaning no filter, and index i+1 holds the name of list
	 * item i. Both arrays stay empty until doResult runs.
	 */
	private String[] departmentArray = new String[]{};
	private String[] classesArray = new String[]{};
	
	private List<HonourLabelBean> departmentList=new ArrayList<>();
	private List<Classes> classesList=new ArrayList<>();
	private List<TeacherInfoBean> mDatas=new ArrayList<>();
	/**
	 * An empty string means no filter. The values are sent as "groupid" and "classid" in
	 * getParams_2.
	 */
	private String department="";
	private String classid="";
	private void initDropDownView() {
		//init constellation
		constellationView = getLayoutInflater().inflate(R.layout.layout_select_class, null);
		departmentView = new ListView(this);
		departmentView.setDividerHeight(0);
		// The adapters start on the empty arrays; doResult later replaces their data through
		// setDatasAndNotify.
		departmentAdapter = new ListDropDownAdapter(this, Arrays.asList(departmentArray));
		departmentView.setAdapter(departmentAdapter);

		classView = ((GridView) constellationView.findViewById(R.id.constellation));
		classAdapter = new GridDropDownAdapter(this, Arrays.asList(classesArray));
		classView.setAdapter(classAdapter);

		//init popupViews
		popupViews.add(departmentView);
		popupViews.add(constellationView);
	}

	private void initDropDownListener() {
		//add item click event
		departmentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				departmentAdapter.setCheckItem(position);
				// Position 0 is the fixed no-filter entry, so the list index is position-1.
				// Example: picking position 3 shows departmentArray[3] and uses
				// departmentList.get(2). With an empty list the previous department is kept.
				mDropDownMenu.setTabText(position == 0 ? headers[0] : departmentArray[position]);
				mDropDownMenu.closeMenu();
				if(position==0){
					department="";
				}else if(departmentList!=null&&departmentList.size()!=0){
					HonourLabelBean bean=departmentList.get(position-1);
					department=bean.getGroupid();
				}
				LogUtil.d(TAG, department);
				// The progress dialog cannot be cancelled and is hidden in both sumbitDataReq
				// callbacks.
				Util.showProgress(TeacherManagerActivity.this, getString(R.string.progress_requesting), false);
				// A changed filter restarts paging at page 1.
				PageNum = 1;
				sumbitDataReq();
			}
		});

		classView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				classAdapter.setCheckItem(position);
				// Same offset rule as the department menu: picking position 2 selects
				// classesList.get(1).
				mDropDownMenu.setTabText(position == 0 ? headers[1] : classesArray[position]);
				mDropDownMenu.closeMenu();
				if(position==0){
					classid="";
				}else if(classesList!=null&&classesList.size()!=0){
					Classes bean=classesList.get(position-1);
					classid=bean.getClassid();
				}
				LogUtil.d(TAG, classid);
				Util.showProgress(TeacherManagerActivity.this, getString(R.string.progress_requesting), false);
				PageNum = 1;
				sumbitDataReq();
			}
		});


	}
	
	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);
		iv_statistics.setOnClickListener(this);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				PageNum=1;
				sumbitDataReq();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advances the page only while loadFinish is true. Otherwise LOAD_ALL_DATA_SUCCESS
				// is posted and no request is sent.
				if (loadFinish) {
					PageNum++;
					sumbitDataReq();
				} else {
					httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
				}
			}
		});
		// The listener is attached to the inner ListView, so positions include header views;
		// onItemClick subtracts them.
		refreshView.getRefreshableView().setOnItemClickListener(this);
	}
	
	
	@Override
	protected void requestNetworkData() {
		// Cached menus are shown at once; a later successful response overwrites them.
		loadLocalData();
		JSONObject jsonObject = getDepartmentAndClassParams().getJsonObject();
		LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				// The teacher list request starts when the menu request finishes, on success
				// before the response is parsed and also on error. The first list load therefore
				// waits for the menu request.
				sumbitDataReq();
				LogUtil.d(TAG, "onMySuccess: response=" + response);
				try {
					// Only code "0" responses are cached and applied, so other codes keep the
					// current menus. A missing "code" field throws JSONException, which is caught
					// here.
					if ("0".equals(response.getString("code"))) {
						aCache.put(TAG, response);
						doResult(response);
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				sumbitDataReq();
				error.printStackTrace();
			}
		});
	}
	private void loadLocalData(){
		if(aCache.getAsJSONObject(TAG) != null){
			JSONObject response =aCache.getAsJSONObject(TAG);
			doResult(response);
		}
	}
	/**
	 * Both arrays are rebuilt one longer than their lists. Example: two groups give a department
	 * array of length 3, holding the fixed first entry, then group name 0, then group name 1. If
	 * either "groupInfo" or "classInfo" is missing, the exception fires before any field changes.
	 */
	private void doResult(JSONObject response){
		JSONArray groupInfo;
		try {
			groupInfo = response.getJSONArray("groupInfo");
			JSONArray classInfo = response.getJSONArray("classInfo");
			departmentList=parseDepartmentItems(groupInfo, HonourLabelBean.class);
			classesList=parseClassItems(classInfo,Classes.class);
			departmentArray=new String[departmentList.size()+1];
			classesArray=new String[classesList.size()+1];
			departmentArray[0]="不限";
			for(int i=0;i<departmentList.size();i++){
				departmentArray[i+1]=departmentList.get(i).getGroupname();
			}
			departmentAdapter.setDatasAndNotify(Arrays.asList(departmentArray));
			classesArray[0]="不限";
			for(int i=0;i<classesList.size();i++){
				classesArray[i+1]=classesList.get(i).getClassname();
			}
			classAdapter.setDatasAndNotify(Arrays.asList(classesArray));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void sumbitDataReq(){
		// Cleared before sending so pull-ups do not stack requests until the flag is set again
		// elsewhere.
		loadFinish=false;
		JSONObject jsonObject=getParams_2().getJsonObject();
		LogUtil.d(TAG, "requestNetworkData: requestParams="+jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
				new VolleyInterface() {

					@Override
					public void onMyError(VolleyError error) {
						// On failure the loading view and the progress dialog are removed, and the
						// refresh state is ended through httpHandler.
						loadingView.setVisibility(View.GONE);
						Util.hideProgress();
						error.printStackTrace();
						Util.toast(getString(R.string.error_network_wrong));
						httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
					}

					@Override
					public void onMySuccess(JSONObject response) {
						Util.hideProgress();
						LogUtil.d(TAG, "onMySuccess: response="+response);
						((TeacherManagerListAdapter)commonAdapter).handleHttpResult(response, PageNum, TeacherInfoBean.class, httpHandler);
					}
				});
	}
	
	private JsonRequest getDepartmentAndClassParams(){
		JsonRequest request=new JsonRequest();
		request.put("cmd", "93");
		request.put("action", ActionUtils.ACTION_QUERY_ORDER_NAME);
		request.put("tid", "0");
		request.put("cid", getApp().getCid());
		request.put("sid", getApp().getMy().getSid());
		return request;
	}
	
	/**
	 * Gson reads the array's JSON text into a list, with ListType telling it the element class.
	 */
	private List<HonourLabelBean> parseDepartmentItems(JSONArray array,Class<HonourLabelBean> clazz) {
		Gson gson = new Gson();
		List<HonourLabelBean> list = (List<HonourLabelBean>) gson.fromJson(array.toString(),
				new ListType(clazz));
		return list;
	}
	
	private List<Classes> parseClassItems(JSONArray array,Class<Classes> clazz) {
		Gson gson = new Gson();
		List<Classes> list = (List<Classes>) gson.fromJson(array.toString(),
				new ListType(clazz));
		return list;
	}
	
	
	private JsonRequest getParams_2(){
		JsonRequest request=new JsonRequest();
		// Uses the same cmd as the menu request, told apart by action. Example: page 3 with no
		// filters sends an empty groupid and classid, the trimmed search text as content, and
		// currpage "3".
		request.put("cmd", "93");
		request.put("action", ActionUtils.ACTION_TWO);
		request.put("tid", "0");
		request.put("cid", getApp().getCid());
		request.put("sid", getApp().getMy().getSid());
		request.put("groupid", department);
		request.put("classid", classid);
		request.put("content", searchEdit.getText().toString().trim());
		request.put("currpage", ""+PageNum);
		return request;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			break;
		case R.id.iv_statistics:
			// Shown only if not already open, anchored below the add icon with a -20, 2 pixel
			// offset.
			if(!popupWindow.isShowing()){
				popupWindow.showAsDropDown(iv_statistics, -20, 2);
			}
			break;
		case R.id.tv_menu_type_free_yes:
			popupWindow.dismiss();
			TeacherAddActivity.navigation(this);
			break;
		case R.id.tv_menu_type_free_all:
			popupWindow.dismiss();
			TeacherAddMoreActivity.navigation(this);
			break;
		case R.id.btn_search:
			searchEdit.clearFocus();
			hideSoftInputView();
			Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
			PageNum = 1;
			sumbitDataReq();
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		int headerCount = refreshView.getRefreshableView().getHeaderViewsCount();
		// Header views shift list positions. Example: with one header, position 1 maps to adapter
		// item 0. Taps on a header give a negative value and are ignored. The unadjusted position
		// is still passed to the detail screen.
		int realPosition = position - headerCount;
		LogUtil.d(TAG, realPosition +"");
		if (realPosition >= 0) {
			TeacherManagerDetailActivity.navigation(this, (TeacherInfoBean)commonAdapter.getItem(realPosition), position);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, so a 0x02 result from any activity started here reloads page
		// 1.
		switch (resultCode) {
		case 0x02:
			Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
			PageNum = 1;
			sumbitDataReq();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking started here is closed by onPageEnd in onPause.
		MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(UmengEventKey.course_list);
		MobclickAgent.onEvent(this, UmengEventKey.course_list);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(UmengEventKey.course_list);
	}
}
