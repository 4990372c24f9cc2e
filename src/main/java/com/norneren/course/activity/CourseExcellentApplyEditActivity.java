/*
 * Shows a form for one excellent-course record, creating a new one when no "bean" extra arrives
 * and editing that record otherwise. initView wires the widgets, decides from the current user's
 * id and role whether save and delete are offered, and fills the form through initData2View. The
 * radio listener and initData2View both keep checkIndex and the red label in step with the chosen
 * type. Save and delete each go through a confirmation dialog, then post a JSON request to
 * MT_JSON_SERVICE; on a "0" code the screen sets result 1 and closes so the caller can reload.
 */
package com.norneren.course.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseExcellentBean;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 精品课程申报修改/创建界面
 */

public class CourseExcellentApplyEditActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Simple class name, used as the log tag, as the request tag passed to MyRequest and, prefixed
	 * with mxVersion, as the analytics page name.
	 */
	private String TAG = CourseExcellentApplyEditActivity.class.getSimpleName();
	/**
	 * Record being edited; null means create mode. Its presence decides the title, which buttons
	 * show, and whether "id" goes into the save request.
	 */
	private CourseExcellentBean bean;
	private EditText et_name;//名称
	private EditText et_subject;//学科门类
	private EditText et_time;//课程时间
	private EditText et_teach_object;//授课对象
	private EditText et_period;//课时
	private RadioGroup rg_type;//类型
	private RadioButton rb_type_new;//类型 新创课程
	private RadioButton rb_type_update;//类型 更新课程
	private RadioButton rb_type_reorganize;//类型 整合优化
	private RadioButton rb_type_other;//类型 其他
	private EditText et_teach_type;//教学方式
	private EditText et_base_and_condition;//建设基础及条件
	private EditText et_target;//培养目标与特色
	private EditText et_content;//教学内容与特色
	private EditText et_method;//教学方法手段与特色
	private EditText et_evaluate_way;//教学评价方式与特色
	private EditText et_plan;//安排与计划
	private TextView tv_delete;//删除
	/**
	 * Type code sent as "type" on save, 0 to 3 for the four buttons. It starts at 0, so a new
	 * record saved without picking a type is sent as type "0".
	 */
	private int checkIndex = 0;//类型选择

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_excellent_apply_edit);
		initView();
	}

	private void initView() {
		// Edit mode when the caller passes a parcelable "bean"; the list's add button starts this
		// screen without it.
		bean = getIntent().getParcelableExtra("bean");
		findViewById(R.id.back).setOnClickListener(this);
		TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
		TextView tv_right = (TextView) findViewById(R.id.tv_right);
		et_name = (EditText) findViewById(R.id.et_name);
		et_subject = (EditText) findViewById(R.id.et_subject);
		et_time = (EditText) findViewById(R.id.et_time);
		et_teach_object = (EditText) findViewById(R.id.et_teach_object);
		et_period = (EditText) findViewById(R.id.et_period);
		rg_type = (RadioGroup) findViewById(R.id.rg_type);
		rb_type_new = (RadioButton) findViewById(R.id.rb_type_new);
		rb_type_update = (RadioButton) findViewById(R.id.rb_type_update);
		rb_type_reorganize = (RadioButton) findViewById(R.id.rb_type_reorganize);
		rb_type_other = (RadioButton) findViewById(R.id.rb_type_other);
		et_teach_type = (EditText) findViewById(R.id.et_teach_type);
		et_base_and_condition = (EditText) findViewById(R.id.et_base_and_condition);
		et_target = (EditText) findViewById(R.id.et_target);
		et_content = (EditText) findViewById(R.id.et_content);
		et_method = (EditText) findViewById(R.id.et_method);
		et_evaluate_way = (EditText) findViewById(R.id.et_evaluate_way);
		et_plan = (EditText) findViewById(R.id.et_plan);
		tv_delete = (TextView) findViewById(R.id.tv_delete);

		// setFilters replaces the whole filter array, so any length limit added later must go into
		// the same array as the EmojiFilter.
		et_name.setFilters(new InputFilter[]{new EmojiFilter()});
		et_subject.setFilters(new InputFilter[]{new EmojiFilter()});
		et_time.setFilters(new InputFilter[]{new EmojiFilter()});
		et_teach_object.setFilters(new InputFilter[]{new EmojiFilter()});
		et_period.setFilters(new InputFilter[]{new EmojiFilter()});
		et_teach_type.setFilters(new InputFilter[]{new EmojiFilter()});
		et_base_and_condition.setFilters(new InputFilter[]{new EmojiFilter()});
		et_target.setFilters(new InputFilter[]{new EmojiFilter()});
		et_content.setFilters(new InputFilter[]{new EmojiFilter()});
		et_method.setFilters(new InputFilter[]{new EmojiFilter()});
		et_evaluate_way.setFilters(new InputFilter[]{new EmojiFilter()});
		et_plan.setFilters(new InputFilter[]{new EmojiFilter()});
		tv_right.setText(R.string.save);
		tv_right.setOnClickListener(this);

		// Registered before initData2View so that method can detach and reattach it around its
		// programmatic check.
		rg_type.setOnCheckedChangeListener(listener);
		if (bean != null) {
			tv_common_title.setText("修改精品课程");
			initData2View();
			// Only the owner (id equal to the record's managerId) or a user with a management role
			// gets save and delete. Anyone else sees neither button and cannot rename; the other
			// fields stay editable but there is no button to save them.
			String myId = LemiApp.getInstance().getMy().getId();
			if (myId.equals(bean.getManagerId()) || LemiApp.getInstance().isManageRoles()) {
				tv_right.setVisibility(View.VISIBLE);
				tv_delete.setVisibility(View.VISIBLE);
				tv_delete.setOnClickListener(this);
			} else {
				tv_right.setVisibility(View.GONE);
				tv_delete.setVisibility(View.GONE);
				et_name.setEnabled(false);
			}
		} else {
			// Create mode has nothing to delete, so the delete button stays hidden and gets no
			// click listener; delData2Server is therefore only reachable when bean is non-null.
			tv_delete.setVisibility(View.GONE);
			tv_common_title.setText("添加精品课程");
			tv_right.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 从bean中取出数据并显示在页面
	 */
	private void initData2View() {
		if (bean != null) {
			et_name.setText(bean.getName() == null ? "" : bean.getName());
			et_subject.setText(bean.getCourse() == null ? "" : bean.getCourse());
			et_time.setText(bean.getTime() == null ? "" : bean.getTime());
			et_teach_object.setText(bean.getTeachingObject() == null ? "" : bean.getTeachingObject());
			et_period.setText(bean.getHour() == null ? "" : bean.getHour());
			et_teach_type.setText(bean.getShape() == null ? "" : bean.getShape());
			et_base_and_condition.setText(bean.getBasisCondition() == null ? "" : bean.getBasisCondition());
			et_target.setText(bean.getPropertyTarget() == null ? "" : bean.getPropertyTarget());
			et_content.setText(bean.getContent() == null ? "" : bean.getContent());
			et_method.setText(bean.getTeachingMethod() == null ? "" : bean.getTeachingMethod());
			et_evaluate_way.setText(bean.getEvaluationMethod() == null ? "" : bean.getEvaluationMethod());
			et_plan.setText(bean.getArrange() == null ? "" : bean.getArrange());
			// Type arrives as a string; a non-numeric value leaves the radio group and checkIndex
			// untouched. Example: "2" checks rb_type_reorganize, sets checkIndex to 2 and turns
			// that label red.
			if (Util.isNumberString(bean.getType())) {
				int index = Integer.parseInt(bean.getType());
				if (index > -1 && index < 5) {
					// The listener is detached so setChecked does not run onCheckedChanged;
					// checkIndex and the highlight are set directly below instead.
					rg_type.setOnCheckedChangeListener(null);
					if (index == 0) {
						rb_type_new.setChecked(true);
					} else if (index == 1) {
						rb_type_update.setChecked(true);
					} else if (index == 2) {
						rb_type_reorganize.setChecked(true);
					} else if (index == 3) {
						rb_type_other.setChecked(true);
					}
					rg_type.setOnCheckedChangeListener(listener);
					checkIndex = index;
					setRadioCheck(index);
				}
			}
		}
	}

	/**
	 * 类型选择监听
	 */
	private RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// An id matching none of the four buttons, such as the -1 a RadioGroup reports when
			// cleared, falls back to type 0.
			int index = 0;
			switch (checkedId) {
				case R.id.rb_type_new:
					index = 0;
					break;
				case R.id.rb_type_update:
					index = 1;
					break;
				case R.id.rb_type_reorganize:
					index = 2;
					break;
				case R.id.rb_type_other:
					index = 3;
					break;
			}
			// Skips the recolor when the chosen type has not changed.
			if (checkIndex != index) {
				checkIndex = index;
				setRadioCheck(index);
			}
		}
	};

	/**
	 * Resets all four labels to the normal list text color, then paints the one for checkId red; a
	 * value outside 0 to 3 leaves all four in the normal color.
	 */
	private void setRadioCheck(int checkId){
		rb_type_new.setTextColor(getResources().getColor(R.color.listview_content_text_color));
		rb_type_update.setTextColor(getResources().getColor(R.color.listview_content_text_color));
		rb_type_reorganize.setTextColor(getResources().getColor(R.color.listview_content_text_color));
		rb_type_other.setTextColor(getResources().getColor(R.color.listview_content_text_color));
		if (checkId == 0) {
			rb_type_new.setTextColor(getResources().getColor(R.color.red_light));
		} else if (checkId == 1) {
			rb_type_update.setTextColor(getResources().getColor(R.color.red_light));
		} else if (checkId == 2) {
			rb_type_reorganize.setTextColor(getResources().getColor(R.color.red_light));
		} else if (checkId == 3) {
			rb_type_other.setTextColor(getResources().getColor(R.color.red_light));
		}
	}

	@Override
	public void onClick(View v) {
		// The keyboard is closed before any action, including back.
		Util.hideSoftInputView(this);
		switch (v.getId()) {
			case R.id.back:
				onBackPressed();
				break;
			case R.id.tv_right:
				// Name is the one required field: a blank or whitespace-only name shows a toast
				// and no dialog. The other fields may be left empty.
				if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
					Util.toast(R.string.please_enter_name_m);
				} else {
					showDialog(true);
				}
				break;
			case R.id.tv_delete:
				showDialog(false);
				break;
		}
	}

	/**
	 * One dialog serves both actions: isSave picks the title and whether confirming saves or
	 * deletes. The position handed to the callback is not used.
	 */
	private void showDialog(final boolean isSave) {
		DeleteDialog deleteDialog = new DeleteDialog(this);
		String title = "是否保存？";
		if (!isSave) {
			title = "是否删除？";
		}
		deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
		deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
			@Override
			public void deleteCallback(int position) {
				if (isSave) {
					saveData2Server();
				} else {
					delData2Server();
				}
			}
		});
		deleteDialog.show();
	}

	private void saveData2Server() {
		// Progress is hidden in both callbacks. On a code other than "0" the screen stays open
		// with the user's input, so save can be tried again.
		Util.showProgress(this, getString(R.string.submit_request_please_wait));
		JSONObject jsonObject = getSaveDataParams().getJsonObject();
		LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, "saveData2Server: response=" + response);
				Util.hideProgress();
				if ("0".equals(response.optString("code"))) {
					Util.toast("保存成功");
					// Result 1 signals a change, but CourseExcellentApplyListActivity reloads page
					// 1 on request code 1 without checking this value.
					setResult(1);
					finish();
				} else {
					Util.toast("保存失败");
				}
			}
			@Override
			public void onMyError(VolleyError error) {
				error.printStackTrace();
				Util.toast(getString(R.string.error_network_wrong));
				Util.hideProgress();
			}
		});
	}

	/**
	 * Form fields are sent exactly as typed, without trimming, and "type" comes from checkIndex
	 * rather than from the radio group. "id" is added only in edit mode, so a new record is posted
	 * without one. The action value here differs from the one used for delete.
	 */
	private JsonRequest getSaveDataParams() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "82");
		req.put("action", "73");
		req.put("tid", "0");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("sid",LemiApp.getInstance().getMy().getSid());
		if (bean != null) {
			req.put("id", bean.getId());
		}
		req.put("name", et_name.getText().toString());
		req.put("course", et_subject.getText().toString());
		req.put("time", et_time.getText().toString());
		req.put("teachingObject", et_teach_object.getText().toString());
		req.put("hour", et_period.getText().toString());
		req.put("type", String.valueOf(checkIndex));
		req.put("shape", et_teach_type.getText().toString());
		req.put("basisCondition", et_base_and_condition.getText().toString());
		req.put("propertyTarget", et_target.getText().toString());
		req.put("content", et_content.getText().toString());
		req.put("teachingMethod", et_method.getText().toString());
		req.put("evaluationMethod", et_evaluate_way.getText().toString());
		req.put("arrange", et_plan.getText().toString());
		return req;
	}

	/**********************************删除******************************************/
	private void delData2Server() {
		// Mirrors saveData2Server with the delete parameters; success also sets result 1 and
		// closes the screen.
		Util.showProgress(this, getString(R.string.submit_request_please_wait));
		JSONObject jsonObject = getDelDataParams().getJsonObject();
		LogUtil.d(TAG, "delData2Server: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, "delData2Server: response=" + response);
				Util.hideProgress();
				if ("0".equals(response.optString("code"))) {
					Util.toast("删除成功");
					setResult(1);
					finish();
				} else {
					Util.toast("删除失败");
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				error.printStackTrace();
				Util.toast(getString(R.string.error_network_wrong));
				Util.hideProgress();
			}
		});
	}

	/**
	 * Needs a non-null bean, which holds because only the delete button reaches this path and it
	 * is wired only in edit mode. Unlike save, no sid is sent.
	 */
	private JsonRequest getDelDataParams() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "82");
		req.put("action", "74");
		req.put("tid", "0");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("id", bean.getId());
		return req;
	}
	
	/**
	 * Every close through finish, including after a successful save or delete, slides out left to
	 * right.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
	}

	/**
	 * Analytics page name and timing; onPause ends the same page name, so the two calls must stay
	 * paired.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.mxVersion +TAG); //统计页面
		MobclickAgent.onResume(this);  //友盟统计时长,该方法中无页面统计
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion +TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion +TAG);
		MobclickAgent.onPause(this); //统计时长
	}
}
