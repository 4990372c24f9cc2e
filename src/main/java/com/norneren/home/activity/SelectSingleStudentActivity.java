/*
 * Shows a paged, pull-to-refresh list of the students in one class and hands the tapped student
 * back to the screen that opened it. navigation starts the screen for a result; initData reads the
 * extras and the app's class list, and initView resolves the starting class through
 * showFirstClassInfo. requestNetworkData posts a query for the current classid, and the adapter
 * fills the list from the response. classid, classname and PageNum are shared by the pull
 * handlers, the class-picker result and the in-page class buttons, and every class change resets
 * PageNum to 1 before a new request. The chosen student goes back under result code 1 with the
 * class name and id written into it.
 */
package com.norneren.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;
import cc.leme.jf.client.model.StudentBean;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

import org.json.JSONObject;

public class SelectSingleStudentActivity extends LemePLVBaseActivity {
	private static final int SELECT_CLASS = 1;
	private String TAG = "SelectSingleStudentActivity ";
	private TextView tv_common_title;
	private ImageView back;
	private int PageNum = 1;
	private StudentBean studentBean;
	private String classname;// 班级名称
	private String classid;// 班级id
	/**
	 * Cleared by showFirstClassInfo when the class list holds more than 10 entries.
	 */
	private boolean showClassInfoCurrentPage = true;
	/**
	 * True until showClassByClick first builds the class buttons; after that, calls to it only
	 * toggle the row's visibility.
	 */
	private boolean firstShow = true;
	private List<Classes> classList = null;
	private LinearLayout show_class_linear,// 右上显示的被点击的linear
			add_class_to_view_lieanr;// 所有班级entity点击的linear
	private boolean openStatus;
	/**
	 * Starts at 0 to match showClassToScrollView, which highlights button 0 when it builds the
	 * row.
	 */
	private int currentSelectClassIndex = 0;
	private TextView currentSelectClassTv = null;
	private TextView right_arrow_tv,classname_tv;
	private ClassClickListener classClickListener;
	/**
	 * Comes from the "isShowClass" extra, which navigation does not set, so it defaults to true;
	 * when false the arrow is hidden and the class header gets no click listener.
	 */
	private boolean isShowClass=true;
	/**
	 * Starts this screen with request code REQUESTCODE (1). The caller reads the chosen student
	 * from the "bean" extra in its onActivityResult. The bean is cast to Parcelable, so passing a
	 * non-Parcelable bean throws ClassCastException.
	 */
	public static void navigation(Activity fromActivity, StudentBean bean,
			String title) {
		Intent intent = new Intent(fromActivity, SelectSingleStudentActivity.class);
		intent.putExtra("bean", (Parcelable) bean);
		intent.putExtra("title", title);
		fromActivity.startActivityForResult(intent, REQUESTCODE);
		fromActivity.overridePendingTransition(R.anim.enter_righttoleft,
				R.anim.exit_righttoleft);
	}

	private static final int REQUESTCODE = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_querycard);
		initActivity();
	}
	@Override
	protected void initData() {
		classClickListener = new ClassClickListener();
		// This is null when the caller passes no bean; showFirstClassInfo then falls back to the
		// "classid" extra or to the app's selected class.
		studentBean = getIntent().getParcelableExtra("bean");
		classList=getApp().getClassesList();
		classid=getIntent().getStringExtra("classid");
		isShowClass=getIntent().getBooleanExtra("isShowClass", true);
	}

	@Override
	protected void initView() {
		back = (ImageView) findViewById(R.id.back);
		tv_common_title = (TextView) findViewById(R.id.tv_common_title);
		tv_common_title.setText("请选择请假人");
		// The fixed default title stays unless the caller supplied a "title" extra.
		if (getIntent().getStringExtra("title") != null) {
			tv_common_title.setText(getIntent().getStringExtra("title"));
		}

		loadingView = findViewById(R.id.ly_loading);
		emptyView = findViewById(R.id.empty_list_item);

		refreshView = (PullToRefreshListView) findViewById(R.id.listview);
		refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The adapter starts with no data; handleHttpResult fills it from each response.
		commonAdapter = new CommentAdapter(this, null,
				R.layout.item_select_single_student);
		refreshView.getRefreshableView().setAdapter(commonAdapter);

		show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);
		classname_tv = (TextView) findViewById(R.id.tv_class_name);
		right_arrow_tv = (TextView) findViewById(R.id.tv_right_arrow);
		add_class_to_view_lieanr = (LinearLayout) findViewById(R.id.ll_add_class_to_view);
		
		// This must run after classname_tv is looked up, because it writes the resolved class name
		// into that view.
		showFirstClassInfo();
	}

	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);
		refreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉时刷新
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 刷新listview的最后刷新时间
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// 从第一条开始下拉
						PageNum = 1;
						requestNetworkData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载
						if (loadFinish) {
							PageNum++;
							requestNetworkData();
						} else {
							httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
						}
					}
				});
		refreshView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 减去头部视图数量后为当前选中行的位置
						int p = position - refreshView.getRefreshableView().getHeaderViewsCount();
						LogUtil.i("onItemClick: position=" + p + ",id=" + id);
						if (p >= 0) {
							studentBean = (StudentBean) SelectSingleStudentActivity.this.commonAdapter.getDatas().get(p);
							// 添加班级信息
							studentBean.setNickname(classname);// 设置班级名称
							studentBean.setClassid(classid);
							
							Intent intent = new Intent();
							intent.putExtra("bean", (Parcelable) studentBean);
							setResult(1,intent);
							finish();
							SelectSingleStudentActivity.this.overridePendingTransition(R.anim.enter_lefttoright,
									R.anim.exit_lefttoright);
						}
					}
				});
		if(isShowClass){
			right_arrow_tv.setVisibility(View.VISIBLE);
			show_class_linear.setOnClickListener(this);
		}else{
			right_arrow_tv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ll_show_class:
			// Opens the class picker; its answer comes back through onActivityResult with
			// resultCode LemiActivity.SELECT_CLASS.
			SelClassesByGradeActivity.go2SelectClasses(SelectSingleStudentActivity.this, false, false, false, null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void requestNetworkData() {
		// The body comes from doQuery, so it uses whatever classid holds at the moment of the
		// call.
		JSONObject obj = doQuery().getJsonObject();
		LogUtil.d(TAG, obj.toString());
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, obj, TAG,
				new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject result) {
						LogUtil.d(TAG, result.toString());
						// Hidden on both paths because a class-button tap shows a progress dialog
						// before it calls this method.
						Util.hideProgress();
						((CommentAdapter) commonAdapter).handleHttpResult(
								result, PageNum, StudentBean.class,
								httpHandler);
					}

					@Override
					public void onMyError(VolleyError error) {
						error.printStackTrace();
						Util.hideProgress();
						// Every network error is reported as a refresh failure, whatever page was
						// asked for.
						httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
					}
				});
	}
	private JsonRequest doQuery() {
		// Builds a cmd "76" query for the app's cid and the current classid. classid can be null
		// if showFirstClassInfo found nothing.
		JsonRequest request = new JsonRequest();
		request.put("cmd", "76");
		request.put("action", ActionUtils.ACTION_QUERY);// 查询
		request.put("tid", "0");
		request.put("cid", getApp().getCid());
		request.put("classid", classid);
		return request;
	}

	private class CommentAdapter extends CommonAdapter<StudentBean> {
		public CommentAdapter(Context context, List<StudentBean> datas,
				int itemLayoutResId) {
			super(context, datas, itemLayoutResId);
		}

		@Override
		public void onItemClick(int viewId, StudentBean data, int position) {
		}

		@Override
		public void convert(ViewHolder helper, StudentBean item) {
			// 设置名字
			helper.setText(R.id.tv_student_name, item.getName());
			// A non-empty photo URL is turned into a resized thumbnail path; otherwise the default
			// photo is set directly.
			if (!TextUtils.isEmpty(item.getPhotourl())) {
				helper.setImageByParam(R.id.iv_student_icon,
						Util.getSmallPath(item.getPhotourl(), "@300w_300h_0e_100sh.jpg"), 0,
						R.drawable.my_default_photo2);
			} else {
				helper.setImageResource(R.id.iv_student_icon,
						R.drawable.my_default_photo2);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择班级后返回
		if (LemiActivity.SELECT_CLASS == resultCode && null != data) {
			classid = data.getStringExtra("classid");
			classname = data.getStringExtra("classname");
			((TextView) findViewById(R.id.tv_class_name)).setText(classname);
			LogUtil.d(TAG, classid + "," + classname);
			// When the network is unavailable, the header shows the new class but the list keeps
			// the old students.
			if (checkNetState()) {
				PageNum = 1;
				requestNetworkData();
			}
		}
	}
	/**
	 * 第一次显示班级信息
	 */
	private void showFirstClassInfo(){
		// With a null or empty class list, nothing is resolved and classid keeps the value from
		// the intent extra.
		if(null!=classList&&classList.size()>0){
			if(studentBean!=null){
				//studentBean不为空优先使用studentBean的信息
				classname = studentBean.getNickname();
				classid = studentBean.getClassid();
			}else{
				//studentBean为空时用classid
				if(classid!=null){
					// A linear search by id; if nothing matches, classname stays null and the
					// header shows empty text.
					for(Classes classes:classList){
						if(classid.equals(classes.getClassid())){
							classname=classes.getClassname();
							break;
						}
					}
				}else{
					//classid为空时，使用当前班级信息
					Classes classes=getApp().getSelClass();
					classname=classes.getClassname();
					classid=classes.getClassid();
				}
			}
			classname_tv.setText(classname);
			// For example, 11 classes set the flag to false, while exactly 10 leave it true.
			if(classList.size()>10){//超过10个班级时标记为不在当前页显示
				showClassInfoCurrentPage=false;
			}
		}
	}
	/**
	 * 显示班级，或者隐藏班级
	 */
	private void showClassByClick(){
		if(firstShow){//第一次显示班级才能加载数据
			// The first call builds the buttons once. Later calls only show or hide the row and
			// swap the arrow icon, so the buttons are never added twice.
			firstShow=false;
			openStatus=true;
			add_class_to_view_lieanr.setVisibility(View.VISIBLE);
			right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
			
			//显示班级信息
			showClasses();
		}else{//非第一次就是显示和隐藏
			if(openStatus){//正在展示
				openStatus=false;
				add_class_to_view_lieanr.setVisibility(View.GONE);
				right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_down_icon);
			}else{//关闭状态
				openStatus=true;
				add_class_to_view_lieanr.setVisibility(View.VISIBLE);
				right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
			}
		}
	}

	private void showClasses() {
		if (classList != null && classList.size() > 0) {
			// The final classname and classid come from the first class in the list, which matches
			// the button that showClassToScrollView highlights.
			Classes classes = classList.get(0);
			classname = getApp().getMy().getClassname();
			classid = getApp().getMy().getClassid();
			if (classname == null || "null".equals(classname)) {
				classname = "选择班级";
			}
			classname = classes.getClassname();
			classid = classes.getClassid();
			classname_tv.setText(classname);
			showClassToScrollView();
		}
	}

	private void showClassToScrollView() {
		int padding = Util.dip2px(SelectSingleStudentActivity.this, 5);
		int paddingTop = Util.dip2px(SelectSingleStudentActivity.this, 8);
		// Fits three buttons per row, each with two side margins. If dip2px gives 15 px on a 1080
		// px screen, the width is (1080 - 90) / 3 = 330, and 3 × (330 + 30) = 1080.
		int width = (Util.screenWidth - padding * 6) / 3;
		for (int i = 0; i < classList.size(); i++) {
			Classes classes = classList.get(i);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.width = width;
			lp.leftMargin = padding;
			lp.rightMargin = padding;
			TextView textview = new TextView(this);
			textview.setPadding(0, paddingTop, 0, paddingTop);
			LogUtil.i("className=" + classes.getClassname() + ",Classid="+ classes.getClassid());
			if (i == 0) {
				// Remembers the first button so ClassClickListener can un-highlight it when
				// another class is picked.
				currentSelectClassTv = textview;
				textview.setBackgroundResource(R.drawable.home_school_class_select);
				textview.setTextColor(getResources().getColor(R.color.common_white));
			} else {
				textview.setBackgroundResource(R.drawable.home_school_class_normal);
				textview.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
			}
			textview.setGravity(Gravity.CENTER);
			textview.setText(classes.getClassname());
			// The list index is stored as the tag; ClassClickListener reads it back to find the
			// Classes entry.
			textview.setTag(i);
			textview.setOnClickListener(classClickListener);
			add_class_to_view_lieanr.addView(textview, lp);
		}
	}

	/**
	 *  右下点击班级/全班
	 *
	 */
	private class ClassClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int index=(Integer)v.getTag();
			TextView textview=(TextView)v;
			// Tapping the class that is already selected does nothing, so no duplicate request is
			// sent.
			if(index>=0&&currentSelectClassIndex!=index){
				currentSelectClassIndex=index;
				Classes classes=classList.get(index);
				classname = classes.getClassname();
				classid = classes.getClassid();
				classname_tv.setText(classname);
				LogUtil.i("classid=" + classid + ",classname_tv=" + classname_tv);
				
				textview.setBackgroundResource(R.drawable.home_school_class_select);
				textview.setTextColor(getResources().getColor(R.color.common_white));
				
				// The previously highlighted button goes back to the normal look before the tapped
				// one is recorded as current.
				if(currentSelectClassTv!=null){
					currentSelectClassTv.setBackgroundResource(R.drawable.home_school_class_normal);
					currentSelectClassTv.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
				}
				currentSelectClassTv=textview;
				// Resets to the first page because the list now belongs to a different class.
				PageNum = 1;
				
				Util.showProgress(SelectSingleStudentActivity.this, getString(R.string.progress_requesting), false);
				requestNetworkData();
			}
		}
	}

}
