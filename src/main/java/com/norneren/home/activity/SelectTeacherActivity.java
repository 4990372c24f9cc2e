/*
 * Shows the entries returned by the server for one class as tags in a flow layout, and hands the
 * tapped entry back to the calling screen. The class comes from the app's selected class at
 * start-up, from SelClassesByGradeActivity through onActivityResult, or from the inline class
 * buttons built by showClassToScrollView. Each class change updates classid and calls
 * requestNetworkData, whose success callback rebuilds the flow layout from rows. Tapping a tag
 * puts the matching StudentBean into the result intent under "bean" with result code 1 and closes
 * the activity.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;
import cc.leme.jf.client.model.StudentBean;
import cc.leme.jf.common.base.LemePLVBaseActivity;
import cc.leme.jf.view.TagAdapter;
import cc.leme.jf.view.TagFlowLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级选课老师界面
 */
@Deprecated
public class SelectTeacherActivity extends LemePLVBaseActivity {

	/**
	 * Serves as the log tag, as the request tag passed to MyRequest, and as the suffix of the page
	 * and event names sent to MobclickAgent.
	 */
	private String TAG = SelectTeacherActivity.class.getSimpleName();
	private ImageView back;
	private LayoutInflater mInflater;
	private TextView btn_select_week;
	private TextView tv_common_title;
	private TextView tv_add;
	private ScrollView scrollview_order_name;
	private LinearLayout loading_order_name;
	/**
	 * Backs the current TagAdapter; onSelect reads it by position, so it must stay the same list
	 * the adapter was built from.
	 */
	private List<StudentBean> rows = new ArrayList<StudentBean>();
	private TagFlowLayout order_flowlayout;
	private ClassClickListener classClickListener;
	private RelativeLayout empty_order_name;
	private TextView classname_tv;
	private LinearLayout add_class_to_view_lieanr;
	private LinearLayout show_class_linear; 
	private TextView right_arrow_tv;
	private boolean showClassInfoCurrentPage = true;
	/**
	 * Sent as "classid" by getParams_2; set by showFirstClassInfo, showClasses, ClassClickListener
	 * and onActivityResult before a request is made.
	 */
	private String classid;
	private String classname;
	/**
	 * Lets showClassByClick build the class buttons only on its first call; later calls only
	 * toggle visibility, so the buttons are never added twice.
	 */
	private boolean firstShow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duty_add);

		initActivity();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		back = (ImageView) findViewById(R.id.back);
		mInflater = LayoutInflater.from(this);
		btn_select_week = (TextView) findViewById(R.id.btn_select_week);
		// The week and add buttons are hidden but still get this activity as their click listener;
		// onClick has no case for them, so their clicks fall to default.
		btn_select_week.setVisibility(View.INVISIBLE);
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_add.setVisibility(View.GONE);
		tv_common_title = (TextView) findViewById(R.id.tv_common_title);
		tv_common_title.setText("选课老师");

		scrollview_order_name = (ScrollView) findViewById(R.id.scrollview_order_name);
		loading_order_name = (LinearLayout) findViewById(R.id.loading_order_name);
		empty_order_name = (RelativeLayout) findViewById(R.id.empty_order_name);

		classname_tv = (TextView) findViewById(R.id.tv_class_name);
		add_class_to_view_lieanr = (LinearLayout) findViewById(R.id.ll_add_class_to_view);
		show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);

		right_arrow_tv = (TextView) findViewById(R.id.tv_right_arrow);
		order_flowlayout = (TagFlowLayout) findViewById(R.id.order_flowlayout);
		classClickListener = new ClassClickListener();
		// Runs after classname_tv is looked up, because it writes the class name into that view.
		showFirstClassInfo();
	}

	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);
		btn_select_week.setOnClickListener(this);
		show_class_linear.setOnClickListener(this);
		tv_add.setOnClickListener(this);
	}

	@Override
	protected void requestNetworkData() {
		loadFinish = false;
		// The body is built from the current classid, so classid must be set before this call.
		JSONObject requestParams = getParams_2().getJsonObject();
		LogUtil.d(TAG, "requestNetworkData: requestParams=" + requestParams);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG,
				new VolleyInterface() {

					@Override
					public void onMySuccess(JSONObject response) {
						// Both callbacks hide the progress dialog shown by onActivityResult and
						// the loading view, so neither stays on screen after a reply.
						Util.hideProgress();
						loading_order_name.setVisibility(View.GONE);
						LogUtil.d(TAG, "onMySuccess: response=" + response);
						try {
							// Only a code of "0" counts as success; any other code hides the
							// scroll view and shows the empty view. A missing "code" or a
							// malformed "body" throws JSONException, which is only printed, so the
							// views keep their previous state apart from the hidden loading view.
							if ("0".equals(response.getString("code"))) {
								JSONArray ja = null;
								// rows is replaced by the parsed body when it holds at least one
								// element. When body is absent or empty, rows is reset to an empty
								// list.
								if (response.has("body")
										&& response.getJSONArray("body")
												.length() >= 1) {
									ja = response.getJSONArray("body");
									rows = parseItems(ja,
											StudentBean.class);
								} else {
									rows = new ArrayList<StudentBean>();
								}

								// Example: a body of [] leaves rows empty, so the flow layout is
								// hidden and the empty view shown.
								if (rows.size() == 0) {
									order_flowlayout.setVisibility(View.GONE);
									empty_order_name
											.setVisibility(View.VISIBLE);
								} else {
									empty_order_name
											.setVisibility(View.GONE);
									scrollview_order_name
											.setVisibility(View.VISIBLE);
									order_flowlayout.setVisibility(View.VISIBLE);
									// A new adapter is set on every successful reply, so the tags
									// always match the latest rows.
									order_flowlayout
											.setAdapter(new TagAdapter<StudentBean>(
													rows) {

												@Override
												public View getView(
														ViewGroup parent,
														int position,
														StudentBean t) {
													View view = mInflater
															.inflate(
																	R.layout.item_order_name,
																	parent,
																	false);
													TextView name = (TextView) view
															.findViewById(R.id.tv_student_name);
													ImageView icon = (ImageView) view
															.findViewById(R.id.iv_student_head_icon);
													name.setText(t.getName());
													ImageLoader
															.getInstance()
															.displayImage(
																	Util.getSmallPath(
																			t.getPhotourl(),
																			null),
																	icon,Util.getDisplayImageOptions());
													return view;
												}

												@Override
												public void onSelect(
														ViewGroup parent,
														View view, int position) {
													// The cast to Parcelable throws ClassCastException
													// unless StudentBean implements Parcelable. The
													// result uses code 1, and the activity closes with
													// the same animation as the back button.
													Intent intent = new Intent();
													intent.putExtra("bean",(Parcelable) rows.get(position));
													setResult(1, intent);
													finish();
													overridePendingTransition(
															R.anim.enter_lefttoright,
															R.anim.exit_lefttoright);
												}

												// Left empty because a selection always finishes the
												// activity.
												@Override
												public void onUnSelect(
														ViewGroup parent,
														View view, int position) {

												}
											});
								}
							} else {
								scrollview_order_name.setVisibility(View.GONE);
								empty_order_name.setVisibility(View.VISIBLE);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						Util.hideProgress();
						loading_order_name.setVisibility(View.GONE);
						empty_order_name.setVisibility(View.VISIBLE);
						error.printStackTrace();
						Util.toast(getString(R.string.error_network_wrong));
					}
				});
	}

	/**
	 * Turns the JSONArray back into a JSON string and has Gson read it as a list, using the
	 * ListType built from clazz as the target type.
	 */
	private List<StudentBean> parseItems(JSONArray array,
			Class<StudentBean> clazz) {
		Gson gson = new Gson();
		return gson.fromJson(array.toString(), new ListType(clazz));
	}

	/**
	 * Builds the command 79 request: tid is always "0", cid comes from the app object, and classid
	 * is the current field value, which may be null if no class was set.
	 */
	private JsonRequest getParams_2() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "79");
		req.put("action", ActionUtils.ACTION_SET_SCHOOL_OVER);
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("classid", classid);
		return req;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
			break;
		// Opens the class picker; the reply arrives in onActivityResult, where only resultCode
		// SELECT_CLASS is handled.
		case R.id.ll_show_class:
			SelClassesByGradeActivity.go2SelectClasses(this,false,false,false,null); 
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the ok_add string resource with the selected and total counts and shows it on the
	 * hidden add button.
	 */
	private void setAddCount(String selectCoount, String sumCount) {
		String s = getString(R.string.ok_add, selectCoount, sumCount);
		tv_add.setText(s);
	}

	private List<Classes> classList = null;

	/**
	 * Reads the class name and id only when the app's class list is non-empty, and takes them from
	 * getSelClass rather than from the list. Example: with 12 classes showClassInfoCurrentPage
	 * becomes false; with 10 it stays true.
	 */
	private void showFirstClassInfo() {
		classList = getApp().getClassesList();
		if (classList != null && classList.size() > 0) {
			Classes classes = getApp().getSelClass();
			classname = classes.getClassname();
			classid = classes.getClassid();
			classname_tv.setText(classname);
			LogUtil.i("classname=" + classname 
					+ ",classid=" + classid);
			if (classList.size() > 10) {
				showClassInfoCurrentPage = false;
			}
		}
	}

	/**
	 * True while the class button row is visible; the arrow shows the up icon when open and the
	 * down icon when closed.
	 */
	private boolean openStatus = false;

	/**
	 * The first call opens the row and builds the buttons through showClasses; each later call
	 * flips between open and closed.
	 */
	private void showClassByClick() {
		if (firstShow) {
			firstShow = false;
			openStatus = true;
			add_class_to_view_lieanr.setVisibility(View.VISIBLE);
			right_arrow_tv
					.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
			showClasses();

		} else {
			if (openStatus) {
				openStatus = false;
				add_class_to_view_lieanr.setVisibility(View.GONE);
				right_arrow_tv
						.setBackgroundResource(R.drawable.home_school_arrow_down_icon);
			} else {
				openStatus = true;
				add_class_to_view_lieanr.setVisibility(View.VISIBLE);
				right_arrow_tv
						.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
			}
		}
	}

	/**
	 * Resets the selection to the first class in the list, replacing what showFirstClassInfo took
	 * from getSelClass. This matches currentSelectClassIndex 0 and the first button being
	 * highlighted.
	 */
	private void showClasses() {
		if (classList != null && classList.size() > 0) {
			Classes classes = classList.get(0);
			classname = classes.getClassname();
			classid = classes.getClassid();
			classname_tv.setText(classname);
			showClassToScrollView();
		}
	}

	private void showClassToScrollView() {
		int padding = Util.dip2px(this, 5);
		int paddingTop = Util.dip2px(this, 8);
		// Sized so that three buttons, each with a left and right margin, fill the screen width.
		// Example: with padding 15 and screenWidth 1080, width = (1080 - 6*15) / 3 = 330.
		int width = (Util.screenWidth - 6 * padding) / 3;
		for (int i = 0; i < classList.size(); i++) {
			Classes classes = classList.get(i);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.width = width;
			lp.leftMargin = padding;
			lp.rightMargin = padding;
			TextView textview = new TextView(this);
			textview.setPadding(0, paddingTop, 0, paddingTop);
			LogUtil.i("className=" + classes.getClassname()
					+ ",Classid=" + classes.getClassid());
			if (i == 0) {
				// The first button starts highlighted and is recorded, so the first click
				// elsewhere can restore its normal style.
				currentSelectClassTv = textview;
				textview.setBackgroundResource(R.drawable.home_school_class_select);
				textview.setTextColor(getResources().getColor(R.color.common_white));
			} else {
				textview.setBackgroundResource(R.drawable.home_school_class_normal);
				textview.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
			}
			textview.setGravity(Gravity.CENTER);
			textview.setText(classes.getClassname());
			// The list index stored here is what ClassClickListener reads back to find the class.
			textview.setTag(i);
			textview.setOnClickListener(classClickListener);
			add_class_to_view_lieanr.addView(textview, lp);
		}
	}

	/**
	 * Index into classList of the highlighted class; onActivityResult also sets it from the
	 * "position" extra.
	 */
	private int currentSelectClassIndex = 0;
	private TextView currentSelectClassTv = null;

	private class ClassClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int index = (Integer) view.getTag();
			final TextView textview = (TextView) view;
			// A click on the class already selected does nothing, so it does not send a repeat
			// request. Otherwise the new button gets the selected style, the previous one reverts
			// to normal, and data for the new classid is requested.
			if ((index >= 0) && (currentSelectClassIndex != index)) {
				currentSelectClassIndex = index;
				Classes classes = classList.get(index);
				classname = classes.getClassname();
				classid = classes.getClassid();
				classname_tv.setText(classname);
				LogUtil.i("classid=" + classid
						+ ",classname_tv=" + classname_tv);
				textview.setBackgroundResource(R.drawable.home_school_class_select);
				textview.setTextColor(getResources().getColor(R.color.common_white));
				if (currentSelectClassTv != null) {
					currentSelectClassTv.setBackgroundResource(R.drawable.home_school_class_normal);
					currentSelectClassTv.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
				}
				currentSelectClassTv = textview;
				requestNetworkData();
			}
		}

	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Switches on resultCode rather than requestCode; a null intent is ignored. The progress
		// dialog shown here is hidden by either network callback.
		switch (resultCode) {
		case LemiActivity.SELECT_CLASS:
			if (intent != null) {
				classid = intent.getStringExtra("classid");
				classname = intent.getStringExtra("classname");
				currentSelectClassIndex = intent.getIntExtra("position",0);
				classname_tv.setText(classname);
				Util.showProgress(SelectTeacherActivity.this,
						getString(R.string.progress_requesting), false);
				requestNetworkData();
			}  
			break;
		}
	}

	@Override 
	protected void onResume() {
		super.onResume();
		// onPageStart and onResume here are paired with onPageEnd and onPause in onPause, using
		// the same page name.
		MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); // 统计页面
		MobclickAgent.onResume(this); // 友盟时长统计
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
	} 
 
	@Override 
	protected void onPause() {
		super.onPause(); 
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG); // 友盟
		MobclickAgent.onPause(this);
	}
	
}
