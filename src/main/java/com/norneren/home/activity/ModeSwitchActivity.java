/*
 * Shows a class and six mode buttons, reads the class's current mode from the server and lets the
 * user post a new one. Setup fills the class label from the app's selected class. Picking another
 * class, either from the selection screen (onActivityResult) or from the inline class chips
 * (ClassClickListener), calls requestNetworkData, which highlights the mode the server returns.
 * Tapping a mode button stores its code "1" to "6" in types, highlights it and sends it with
 * fetchData; on success the activity finishes. Both requests read the shared classid field, so it
 * must be set before either is sent.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.leme.jf.client.model.Classes;

import com.android.volley.VolleyError;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModeSwitchActivity extends LemePLVBaseActivity
{
	/**
	 * Used both as the log tag and as the request tag passed to MyRequest.requestPost.
	 */
	private static String TAG = ModeSwitchActivity.class.getSimpleName();
	private ImageView back;
	private TextView mTitle;
	private LinearLayout show_class_linear;
	private TextView classname_tv;
	private TextView right_arrow_tv;
	/**
	 * Container that gets one generated TextView per class in showClassToScrollView.
	 */
	private LinearLayout add_class_to_view_lieanr;

	/**
	 * The class being shown; classid goes into both requests and is reassigned by
	 * showFirstClassInfo, showClasses, ClassClickListener and onActivityResult.
	 */
	private String classname;
	private String classid;
	/**
	 * Set to false by showFirstClassInfo when the class list has more than 10 entries.
	 */
	private boolean showClassInfoCurrentPage = true;
	/**
	 * Together with openStatus, drives the three states of showClassByClick: first open, close,
	 * reopen.
	 */
	private boolean firstShow = true;
	private List<Classes> classList = null;
	private boolean openStatus = false;

	/**
	 * Index and view of the highlighted chip; both start at the first chip, which
	 * showClassToScrollView highlights.
	 */
	private int currentSelectClassIndex = 0;
	private TextView currentSelectClassTv = null;
	private ClassClickListener classClickListener;
	
	private TextView tv_mode_class_brand;
	private TextView tv_mode_check_card;
	private TextView tv_mode_test;
	private TextView tv_mode_announce;
	private TextView tv_mode_ablum;
	private TextView tv_mode_classing;
	/**
	 * Mode code string sent as "type" by doQuery; it is overwritten with the server's value in
	 * requestNetworkData.
	 */
	private String types;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mode_switch);
		// One listener instance serves every class chip; it tells chips apart by the index stored
		// in each chip's tag.
		classClickListener = new ClassClickListener();
		initActivity();
	}

	@Override
	protected void initView()
	{
		back = (ImageView) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.tv_title);
		// A non-empty "title" extra replaces the default title; a missing or empty extra falls
		// back to the mode_switch string.
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			mTitle.setText(title);
		} else {
			mTitle.setText(getString(R.string.mode_switch));
		}
		show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);
		classname_tv = (TextView) findViewById(R.id.tv_class_name);
		right_arrow_tv = (TextView)findViewById(R.id.tv_right_arrow);
		add_class_to_view_lieanr = (LinearLayout) findViewById(R.id.ll_add_class_to_view);
		
		tv_mode_class_brand = (TextView) findViewById(R.id.tv_mode_class_brand);
		tv_mode_check_card = (TextView) findViewById(R.id.tv_mode_check_card);
		tv_mode_test = (TextView) findViewById(R.id.tv_mode_test);
		tv_mode_announce = (TextView) findViewById(R.id.tv_mode_announce);
		tv_mode_ablum = (TextView) findViewById(R.id.tv_mode_ablum);
		tv_mode_classing = (TextView) findViewById(R.id.tv_mode_classing);
		}

	@Override
	protected void setListenerToView()
	{
		back.setOnClickListener(this);
		tv_mode_class_brand.setOnClickListener(this);
		tv_mode_check_card.setOnClickListener(this);
		tv_mode_test.setOnClickListener(this);
		tv_mode_announce.setOnClickListener(this);
		tv_mode_ablum.setOnClickListener(this);
		tv_mode_classing.setOnClickListener(this);
		show_class_linear.setOnClickListener(this);

		// Reads classname_tv, so it only works after initView has looked up the views.
		showFirstClassInfo();
		}
	

	private void showFirstClassInfo()
	{
		// If the list is null or empty, classname and classid stay null and the label keeps its
		// layout text.
		classList = getApp().getClassAndSchoolInfo(false);
		if (classList != null && classList.size() > 0)
		{
			// The shown class comes from getSelClass, not from classList, so it need not be the
			// list's first entry.
			Classes classes = getApp().getSelClass();
			classname = classes.getClassname();
			classid = classes.getClassid();
			classname_tv.setText(classname);
			// For example, 11 classes set the flag to false, while exactly 10 leave it true.
			if ((classList.size() > 10))
			{
				showClassInfoCurrentPage = false;
			}
		}
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {

		case R.id.back:
			finish();
			overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
			break;

		case R.id.ll_show_class:
			// The chosen class comes back through onActivityResult with the SELECT_CLASS result
			// code.
			SelClassesByGradeActivity.go2SelectClasses(ModeSwitchActivity.this,false,false,false,null);
			break;
		case R.id.tv_mode_class_brand:
			// Every mode button does the same three steps: store the code, highlight it at once,
			// then post it. A server refusal clears all highlights, but a network error leaves the
			// new one shown.
			types = 1+""; 
			setDefaultMode(types);
			fetchData();
			break;
		case R.id.tv_mode_check_card:
			  types=2+"";
			setDefaultMode(types);
			fetchData();
			break;
		case R.id.tv_mode_test:
			types=3+"";
			setDefaultMode(types);
			fetchData();
			break;
		case R.id.tv_mode_announce:
			types=4+"";
			setDefaultMode(types);
			fetchData();
			break;
		case R.id.tv_mode_classing:
			types=5+"";
			setDefaultMode(types);
			fetchData();
			break;
		case R.id.tv_mode_ablum:
			types=6+"";
			setDefaultMode(types);
			fetchData();
			break;
		}
	}
	/**
	 * Chips are built only on the first call, through showClasses; later calls just toggle the
	 * container's visibility and the arrow icon, so chips are never added twice.
	 */
	private void showClassByClick()
	{
		if (firstShow) {
			firstShow = false;
			openStatus = true;
			add_class_to_view_lieanr.setVisibility(View.VISIBLE);
			right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
			showClasses();

		} else {
			if (openStatus) {
				openStatus = false;
				add_class_to_view_lieanr.setVisibility(View.GONE);
				right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_down_icon);

			} else {
				openStatus = true;
				add_class_to_view_lieanr.setVisibility(View.VISIBLE);
				right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
			}
		}
	}

	/**
	 * Resets the shown class to the list's first entry, which matches the chip that
	 * showClassToScrollView highlights.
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
	private void showClassToScrollView()
	{
		int marginValue5 = Util.dip2px(this, 5);
		int marginValue8 = Util.dip2px(this, 8);

		// Splits the screen width among three chips, each with a 5dp margin on both sides.
		// Example: screenWidth 1080 and 5dp = 15px give (1080 - 90) / 3 = 330px per chip.
		int width= (Util.screenWidth -(marginValue5*6 ) )/3;

		for (int i = 0; i < classList.size(); i++)
		{
			Classes classes = classList.get(i);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			lp.width = width;
			lp.leftMargin = marginValue5;
			lp.rightMargin = marginValue5;

			TextView textview = new TextView(this);
			textview.setPadding(0, marginValue8, 0, marginValue8);
			LogUtil.i("className=" + classes.getClassname() + ",Classid=" + classes.getClassid());
			// The first chip starts selected, matching currentSelectClassIndex's initial 0.
			if (i == 0)
			{
				currentSelectClassTv = textview;
				textview.setBackgroundResource(R.drawable.home_school_class_select);
				textview.setTextColor(getResources().getColor(R.color.common_white));

			} else
			{
				textview.setBackgroundResource(R.drawable.home_school_class_normal);
				textview.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
			}

			textview.setGravity(Gravity.CENTER);
			textview.setText(classes.getClassname());
			// The list index kept here is what ClassClickListener reads back to pick the class.
			textview.setTag(i);
			textview.setOnClickListener(classClickListener);

			add_class_to_view_lieanr.addView(textview, lp);
		}
	}
	private class ClassClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Tags set in showClassToScrollView are never negative. A click on the chip that is
			// already selected does nothing, so no repeat request is sent.
			int index = (Integer) v.getTag();
			TextView textview = (TextView) v;
			if (index >= 0) {
				if (currentSelectClassIndex != index) {
					currentSelectClassIndex = index;
					Classes classes = classList.get(index);
					classname = classes.getClassname();
					classid = classes.getClassid();
					classname_tv.setText(classname);
					LogUtil.i("classid=" + classid + ",classname_tv=" + String.valueOf(classname_tv));
					
					// Highlights the new chip and then returns the previous one to normal, so
					// exactly one chip stays highlighted before the mode is queried for the new
					// classid.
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
	}
	/**
	 * All six buttons are reset first, so a code outside "1" to "6" (for example a server value
	 * "7") leaves none highlighted.
	 */
	private void setDefaultMode(String modeType)
	{

		clearAllSelect();
        if(modeType.equals("1"))
        { 
        	setSelectMode(modeType,R.drawable.mode_class_brand_select);
		}else if(modeType.equals("2"))
		{
			setSelectMode(modeType,R.drawable.mode_check_card_select);
		}else if(modeType.equals("3"))
		{
			setSelectMode(modeType,R.drawable.mode_test_select);
		}else if(modeType.equals("4"))
		{
			setSelectMode(modeType,R.drawable.mode_announce_select);
		}else if(modeType.equals("5"))
		{
			setSelectMode(modeType,R.drawable.mode_classing_select);
		}else if(modeType.equals("6"))
		{
			setSelectMode(modeType,R.drawable.mode_ablum_select);
		}
	}
	private void clearAllSelect() 
	{
		// setCompoundDrawables draws nothing for a drawable without bounds, so each icon gets
		// bounds from its minimum size before it is set as the top drawable.
		Drawable mode_class_brand_normal=getResources().getDrawable(R.drawable.mode_class_brand_normal);
		Drawable mode_check_card_normal=getResources().getDrawable(R.drawable.mode_check_card_normal);
		Drawable mode_test_normal=getResources().getDrawable(R.drawable.mode_test_normal);
		Drawable mode_announce_normal=getResources().getDrawable(R.drawable.mode_announce_normal);
		Drawable mode_classing_normal=getResources().getDrawable(R.drawable.mode_classing_normal);
		Drawable mode_ablum_normal=getResources().getDrawable(R.drawable.mode_ablum_normal);
		
		mode_class_brand_normal.setBounds(0, 0, mode_class_brand_normal.getMinimumWidth(), mode_class_brand_normal.getMinimumHeight());
		// The heights for these icons are taken from mode_class_brand_normal.
		mode_check_card_normal.setBounds(0, 0, mode_check_card_normal.getMinimumWidth(), mode_class_brand_normal.getMinimumHeight());
		mode_test_normal.setBounds(0, 0, mode_test_normal.getMinimumWidth(), mode_class_brand_normal.getMinimumHeight());
		mode_announce_normal.setBounds(0, 0, mode_announce_normal.getMinimumWidth(), mode_class_brand_normal.getMinimumHeight());
		mode_classing_normal.setBounds(0, 0, mode_classing_normal.getMinimumWidth(), mode_class_brand_normal.getMinimumHeight());
		mode_ablum_normal.setBounds(0, 0, mode_ablum_normal.getMinimumWidth(), mode_class_brand_normal.getMinimumHeight());

		tv_mode_class_brand.setCompoundDrawables(null, mode_class_brand_normal, null, null);
		tv_mode_check_card.setCompoundDrawables(null, mode_check_card_normal, null, null);
		tv_mode_test.setCompoundDrawables(null, mode_test_normal, null, null);
		tv_mode_announce.setCompoundDrawables(null, mode_announce_normal, null, null);
		tv_mode_classing.setCompoundDrawables(null, mode_classing_normal, null, null);
		tv_mode_ablum.setCompoundDrawables(null, mode_ablum_normal, null, null);
		
		tv_mode_class_brand.setTextColor(getResources().getColor(R.color.way_text));
		tv_mode_check_card.setTextColor(getResources().getColor(R.color.way_text));
		tv_mode_test.setTextColor(getResources().getColor(R.color.way_text));
		tv_mode_announce.setTextColor(getResources().getColor(R.color.way_text));
		tv_mode_classing.setTextColor(getResources().getColor(R.color.way_text));
		tv_mode_ablum.setTextColor(getResources().getColor(R.color.way_text));

	}
	private void setSelectMode(String modeType, int select) 
	{

		Drawable drawable=getResources().getDrawable(select);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
       // Only the button matching the code gets the selected icon and red_light text; other codes
       // change nothing here.
       if(modeType.equals("1"))
       {
    	 
   		tv_mode_class_brand.setCompoundDrawables(null, drawable, null, null);
   		tv_mode_class_brand.setTextColor(getResources().getColor(R.color.red_light));
		}else if(modeType.equals("2"))
		{
			tv_mode_check_card.setCompoundDrawables(null, drawable, null, null);
			tv_mode_check_card.setTextColor(getResources().getColor(R.color.red_light));
		}else if(modeType.equals("3"))
		{
			tv_mode_test.setCompoundDrawables(null, drawable, null, null);
			tv_mode_test.setTextColor(getResources().getColor(R.color.red_light));
		}else if(modeType.equals("4"))
		{
			tv_mode_announce.setCompoundDrawables(null, drawable, null, null);
			tv_mode_announce.setTextColor(getResources().getColor(R.color.red_light));
		}else if(modeType.equals("5"))
		{
			tv_mode_classing.setCompoundDrawables(null, drawable, null, null);
			tv_mode_classing.setTextColor(getResources().getColor(R.color.red_light));
		}else if(modeType.equals("6"))
		{
			tv_mode_ablum.setCompoundDrawables(null, drawable, null, null);
			tv_mode_ablum.setTextColor(getResources().getColor(R.color.red_light));
		}
	}
	/**
	 * Posts the chosen types for classid. Code "0" shows a long toast and finishes the activity;
	 * any other code toasts and clears every highlight. A JSONException, for example a missing
	 * "code", only prints the trace after the progress dialog is hidden.
	 */
	private void fetchData() 
	{
		Util.showProgress(ModeSwitchActivity.this, getString(R.string.is_modified_class_brand_model));
		JSONObject jsonObject=doQuery().getJsonObject();
		LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject,TAG,
				new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject result) {
						Util.hideProgress();
						try {
							// The response is logged after this branch, even when the activity has
							// just been finished.
							if (result.getString("code").equals("0")) {
								Toast.makeText(ModeSwitchActivity.this, R.string.modify_success_5_minutes_to_take_effect, Toast.LENGTH_LONG).show();
								finish();
								overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
							} else {
								Util.toast(getString(R.string.failed_to_modify_and_meke_sure_to_bind));
								clearAllSelect();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						LogUtil.d(TAG, "onMySuccess: response=" + result);
					}

					@Override
					public void onMyError(VolleyError error) {
						Util.hideProgress();
						error.printStackTrace();
						Util.toast(getString(R.string.error_network_wrong));
						}
				});
	}
	/**
	 * Builds the change request with cmd "70" and action "28"; classid and types are sent as they
	 * are, so they are null if no class or mode has been set yet.
	 */
	private JsonRequest doQuery() 
	{
		JsonRequest req = new JsonRequest();
		req.put("cmd", "70");
		req.put("action", "28");
		req.put("tid", "0");
		req.put("classid", classid);
		req.put("cid", getApp().getCid());
		req.put("type", types);
		
		return req;
	}
	/**
	 * Queries the current mode for classid. On code "0", the response's "type" replaces types and
	 * is highlighted; otherwise a long toast is shown and all buttons are cleared.
	 */
	@Override
	protected void requestNetworkData()
	   {
		Util.showProgress(ModeSwitchActivity.this, getString(R.string.querying_class_card_mode));
		JSONObject jsonObject = doModeQuery().getJsonObject();
		LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject,TAG,
				new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject result) {
						Util.hideProgress();
						LogUtil.d(TAG, "onMySuccess: response=" + result);
						try {
							if (result.getString("code").equals("0")) {
								// Because types now holds the server's value, a later doQuery
								// sends it unless a mode button is tapped first.
								types = result.getString("type");
								setDefaultMode(types);
							} else {
								Toast.makeText(ModeSwitchActivity.this, R.string.query_class_brand_failed_because_not_bind, Toast.LENGTH_LONG).show();
								clearAllSelect();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						Util.hideProgress();
						error.printStackTrace();
						Util.toast(getString(R.string.error_network_wrong));
					}
				});
	}
	/**
	 * Carries the same fields as doQuery, but uses the ActionUtils mode action and has no "type"
	 * entry.
	 */
	private JsonRequest doModeQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "70");
		req.put("action", ActionUtils.ACTION_CLASS_BRAND_MODE);
		req.put("tid", "0");
		req.put("classid", classid);
		req.put("cid", getApp().getCid());
		return req;
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Branches on resultCode rather than requestCode, so any screen returning SELECT_CLASS
		// with data updates the class.
		switch (resultCode)
		{
		// result code returned by the class selection screen
		case LemiActivity.SELECT_CLASS:
			if(data!=null)
			{
				classid =data.getStringExtra("classid");
				classname =data.getStringExtra("classname");
				// Defaults to 0 when "position" is absent; the chip highlight is not moved to
				// match this index.
				currentSelectClassIndex =data.getIntExtra("position", 0);
				classname_tv.setText(classname);
				requestNetworkData();
			}
			break;
			default:
				break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Starts page timing and counts a visit on each resume; onPause ends the same page,
		// keeping the Umeng start and end calls paired.
		MobclickAgent.onPageStart(UmengEventKey.class_brand_manager_mode);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.class_brand_manager_mode);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.class_brand_manager_mode);
		MobclickAgent.onPause(this);	}
}
