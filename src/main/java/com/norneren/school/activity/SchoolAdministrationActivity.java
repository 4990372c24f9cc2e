/*
 * Shows a school-administration menu screen of tappable tiles that each open a related screen,
 * plus four count badges. Setup finds the tile and badge views in initView and attaches this
 * activity as their click listener in setListenerToView, so views must be found before listeners
 * are set. onClick routes each tile id to its target screen, most through startNewActivity with a
 * right-to-left slide. requestNetworkData posts a request built by doQuery, and parserCountJson
 * writes the four returned counts into the badges, capping each at "99+". Page start and end are
 * reported to MobclickAgent analytics on resume and pause.
 */
package com.norneren.school.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.common.base.BaseNotListviewActivity;
import cc.leme.jf.mt.client.ui.FindGradeActivity;
import cc.leme.jf.mt.client.ui.SyllabusActivity;
import cc.leme.jf.mt.client.ui.TeacherFeedActivity;
import cc.leme.jf.mt.client.ui.WebViewActivity;

import com.android.volley.VolleyError;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolAdministrationActivity extends BaseNotListviewActivity {

	private static final String TAG = SchoolAdministrationActivity.class.getSimpleName();
	private ImageView back;
	private TextView tv_title;
	private LinearLayout home_school_leave_management_linear,home_school_result_query_linear,home_school_teacher_comments_linear;
	private LinearLayout home_school_teacher_notice_linear,home_school_expression,home_school_questionnaire_investigation_linear;
	private LinearLayout home_school_student_notice_linear,home_school_publish_homework_linear,home_school_schedule_linear;

	/**
	 * Count badges filled by parserCountJson: mSchoolNotice shows "teachermsg", mStudentNotice
	 * "announces", mHomeworks "homeworks" and mAttence "attends".
	 */
	private TextView mSchoolNotice,mStudentNotice,mHomeworks,mAttence;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_administration);
		initActivity();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause; the event is also counted again on every resume, not
		// only on first open.
		MobclickAgent.onPageStart(UmengEventKey.school_administration);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.school_administration);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.school_administration);
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			
			// Back closes the screen with a left-to-right slide, the reverse of the right-to-left
			// slide used when opening tiles.
			case R.id.back:
				finish();

				overridePendingTransition(R.anim.enter_lefttoright,
						R.anim.exit_lefttoright);
				break;
			// Passing -1 makes startNewActivity use plain startActivity, so no result comes back
			// to this screen.
			case R.id.home_school_result_query_linear:
				startNewActivity(FindGradeActivity.class,-1);
				break;
			case R.id.home_school_schedule_linear:
				startNewActivity(SyllabusActivity.class,-1);
				break;
			case R.id.home_school_teacher_comments_linear:
				startNewActivity(TeacherFeedActivity.class,-1);
				break;
			// This tile opens its screen directly, without the slide animation the other tiles
			// use.
			case R.id.home_school_expression:
				startActivity(new Intent(this, ExpressionActivity.class));
				break;
			case R.id.home_school_questionnaire_investigation_linear:
				Intent intent = new Intent(this, WebViewActivity.class);
				getApp();
				// The page address carries the app's cid and the current user's sid as query
				// parameters, so the web view loads a per-user questionnaire; title and address
				// travel as the "title" and "outsideurl" extras.
				String outsideurl = "http://www.edu-portal.example/questionnaire?method=appquerytemplate&mobile=" + LemiApp.getInstance().getCid() + "&sid=" + getApp().getMy().getSid();
				intent.putExtra("title", "调查问卷");
				intent.putExtra("outsideurl", outsideurl);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
				break;
			case R.id.home_school_teacher_notice_linear:
				startNewActivity(TeacherNoticeActivity.class,-1);
				break;
			case R.id.home_school_student_notice_linear:
				startNewActivity(SchoolStudentNoticeActivity.class,-1);
				break;
			case R.id.home_school_publish_homework_linear:
				startNewActivity(HomeWorkListActivity.class,-1);
				break;
			case R.id.home_school_leave_management_linear:
				startNewActivity(SchoolLeaveManagementActivity.class,-1);
			break;
			default:
				break;
		}
	}
	/**
	 * Only a requestCode above zero starts the target for a result; 0 or any negative value, such
	 * as the -1 every caller here passes, uses startActivity. Both paths play the right-to-left
	 * slide afterwards.
	 */
	private void startNewActivity(Class targetClas, int requestCode) {
		LogUtil.i("执行了");
		Intent intent = new Intent(this, targetClas);
		if (requestCode > 0) {
			startActivityForResult(intent, requestCode);
		} else {
			LogUtil.i("执行了requestCode="+requestCode);
			startActivity(intent);
		}
		overridePendingTransition(R.anim.enter_righttoleft,
				R.anim.exit_righttoleft);
	}

	/**
	 * Every field set here is dereferenced later by setListenerToView and parserCountJson, so this
	 * must run before either.
	 */
	@Override
	protected void initView() {
		super.initView();
		back = (ImageView)findViewById(R.id.back);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("校务");
		mSchoolNotice=(TextView)findViewById(R.id.show_school_notice_tv);
		mStudentNotice=(TextView)findViewById(R.id.show_student_notice_tv);
		mHomeworks=(TextView)findViewById(R.id.show_publish_homework_tv);
		mAttence=(TextView)findViewById(R.id.show_leave_management_tv);
		home_school_teacher_notice_linear=(LinearLayout)findViewById(R.id.home_school_teacher_notice_linear);
		home_school_student_notice_linear=(LinearLayout)findViewById(R.id.home_school_student_notice_linear);
		home_school_publish_homework_linear=(LinearLayout)findViewById(R.id.home_school_publish_homework_linear);
		home_school_leave_management_linear=(LinearLayout)findViewById(R.id.home_school_leave_management_linear);
		home_school_result_query_linear=(LinearLayout)findViewById(R.id.home_school_result_query_linear);
		home_school_expression=(LinearLayout)findViewById(R.id.home_school_expression);
		home_school_schedule_linear=(LinearLayout)findViewById(R.id.home_school_schedule_linear);
		home_school_teacher_comments_linear=(LinearLayout)findViewById(R.id.home_school_teacher_comments_linear);
		home_school_questionnaire_investigation_linear = (LinearLayout)findViewById(R.id.home_school_questionnaire_investigation_linear);
	}

	@Override
	protected void setListenerToView() {
		super.setListenerToView();
		back.setOnClickListener(this);
		home_school_teacher_notice_linear.setOnClickListener(this);
		home_school_student_notice_linear.setOnClickListener(this);
		home_school_publish_homework_linear.setOnClickListener(this);
		home_school_leave_management_linear.setOnClickListener(this);
		home_school_result_query_linear.setOnClickListener(this);
		home_school_schedule_linear.setOnClickListener(this);
		home_school_teacher_comments_linear.setOnClickListener(this);
		home_school_expression.setOnClickListener(this);
		home_school_questionnaire_investigation_linear.setOnClickListener(this);
	}

	/**
	 * Shows a progress dialog, then posts the doQuery body to the JSON service with tag "71". Both
	 * callbacks hide the progress; on error the failure is only logged and the badges keep
	 * whatever text the layout gave them.
	 */
	@Override
	protected void requestNetworkData() {
		super.requestNetworkData();
		JSONObject body = doQuery().getJsonObject();
		LogUtil.d(TAG, body.toString());
		Util.showProgress(this, "正在查询数据...");
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, body, "71", new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject json) {
				LogUtil.d(TAG, json.toString());
				Util.hideProgress();
				parserCountJson(json);
			}

			@Override
			public void onMyError(VolleyError error) {
				Util.hideProgress();
				LogUtil.d(TAG, error);
			}
		});
	}

	/**
	 * A "code" other than "0" shows a toast and leaves the badges unchanged. A missing "code"
	 * makes getString throw, which is caught and printed, with the same result. Missing count keys
	 * read as 0 through optInt.
	 */
	private void parserCountJson(JSONObject json) {
		try {
			String code=json.getString("code");
			if (!"0".equals(code)) {
				Util.toast("加载更多失败");
				return;
			}
			String homeworksStr="",attendStr="",teachermsgStr="",announcesStr="";
			int homeworks=json.optInt("homeworks");
			int attends=json.optInt("attends");
			int teachermsg=json.optInt("teachermsg");
			int announces=json.optInt("announces");
			// Counts of 100 or more become "99+": 150 gives "99+", 100 gives "99+", 99 gives "99".
			if (homeworks>=100) {
				homeworksStr="99+";
			}else{
				homeworksStr=homeworks+"";
			}
			if (attends>=100) {
				attendStr="99+";
			}else{
				attendStr=attends+"";
			}
			if (teachermsg>=100) {
				teachermsgStr="99+";
			}else{
				teachermsgStr=teachermsg+"";
			}
			if (announces>=100) {
				announcesStr="99+";
			}else{
				announcesStr=announces+"";
			}
			mHomeworks.setText(homeworksStr);
			mAttence.setText(attendStr);
			mSchoolNotice.setText(teachermsgStr);
			mStudentNotice.setText(announcesStr);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Builds the count query: fixed "cmd" "71" (matching the tag passed to requestPost), "action"
	 * "1" and "tid" "0", plus the app's cid and the current user's classid and sid from LemiApp.
	 */
	private JsonRequest doQuery() {
		JsonRequest reqObj = new JsonRequest();
		reqObj.put("cmd", "71");
		reqObj.put("action", "1");
		reqObj.put("cid", LemiApp.getInstance().getCid());
		reqObj.put("tid", "0");
		reqObj.put("classid", LemiApp.getInstance().getMy().getClassid());
		reqObj.put("sid", LemiApp.getInstance().getMy().getSid());
		return reqObj;
	}
}
