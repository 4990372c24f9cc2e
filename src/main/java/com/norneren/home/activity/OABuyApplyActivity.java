/*
 * An Android form for filling in and submitting a purchase request: item name, count, cost,
 * purpose, date and approver. It has two modes. When launched through navigation with an existing
 * record, it prefills every field, relabels the right button and sends the record id. Otherwise it
 * preselects the approver last saved in shared preferences. Submission runs checkData, then
 * submitUpdateReq, which posts the JSON built by getUpdateParams. setIntentData writes into views
 * that initView assigns, so it runs after view setup in onCreate.
 */
package com.norneren.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.TimePickerView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.bean.ApproverBean;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles the back arrow, the submit button, the date field and the approver field.
 */
public class OABuyApplyActivity extends LemePLVBaseActivity implements View.OnClickListener {
	private String TAG = OABuyApplyActivity.class.getSimpleName();
	
	private ImageView back;
	private TextView mFinish, mTitle;
	private TextView tv_product_date, tv_approver;
	private EditText et_product_name, et_product_count, et_product_cost, et_content;
	private TimePickerView pvTime;
	/**
	 * Holds the chosen approver; its managerid is sent as reviewerid. onActivityResult replaces
	 * the whole object.
	 */
	private ApproverBean bean = new ApproverBean();
	private DeleteDialog deleteDialog;
	/**
	 * Set only in edit mode; when empty, getUpdateParams leaves "id" out of the request.
	 */
	private String id;
	/**
	 * Serves as the request code when navigation launches this screen and as the result code set
	 * after a successful save, so the caller sees resultCode 2.
	 */
	private static final int REQUESTCODE = 2;

	/**
	 * The JSON key "content" is passed on as the "purpose" extra. optString yields a non-null
	 * string even for a missing key, so a launch through here always enters edit mode in
	 * setIntentData.
	 */
	public static void navigation(Activity activity, JSONObject jsonObject, String time, String reviewerid, String reviewername, String id) {
		Intent intent = new Intent(activity, OABuyApplyActivity.class);
		intent.putExtra("name", jsonObject.optString("name"));
		intent.putExtra("number", jsonObject.optString("number"));
		intent.putExtra("purpose", jsonObject.optString("content"));
		intent.putExtra("cost", jsonObject.optString("cost"));
		intent.putExtra("applytime", time);
		intent.putExtra("reviewerid", reviewerid);
		intent.putExtra("reviewername", reviewername);
		intent.putExtra("id", id);
		activity.startActivityForResult(intent, REQUESTCODE);
		activity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_apply);
		initActivity();
		setIntentData();
		initDeleteDialog();
	}

	/**
	 * The back arrow and the back key both show this dialog. Confirming hides the keyboard and
	 * finishes without saving, so typed input is discarded.
	 */
	private void initDeleteDialog() {
		deleteDialog = new DeleteDialog(this);
		deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm),
				getString(R.string.are_you_sure_to_leave));
		deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {

			@Override
			public void deleteCallback(int position) {
				hideSoftInputView();
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			}
		});
	}

	private void setIntentData() {
		// The mode is chosen by whether a "name" extra is present at all, not by whether it has
		// text.
		if (getIntent().getStringExtra("name") != null)
		{
			mFinish.setText("保存");
			Intent intent = getIntent();
			id = intent.getStringExtra("id");
			// Only the manager id is copied into bean here; the approver's name goes to the view
			// alone.
			bean.setManagerid(intent.getStringExtra("reviewerid"));
			et_product_name.setText(intent.getStringExtra("name"));
			et_product_count.setText(intent.getStringExtra("number"));
			et_content.setText(intent.getStringExtra("purpose"));
			et_product_cost.setText(intent.getStringExtra("cost"));
			tv_product_date.setText(intent.getStringExtra("applytime"));
			tv_approver.setText(intent.getStringExtra("reviewername"));
		}else{
			String KEY_OA_approver_ID = LemiApp.getInstance().getSharedPreferencesValues(
					"KEY_OA_approver_BUY_ID", "");
			String KEY_OA_approver_NAME = LemiApp.getInstance().getSharedPreferencesValues(
					"KEY_OA_approver_BUY_NAME", "");
			// A stored approver equal to the current user's own id is skipped. The approver field
			// then stays blank and checkData blocks submission until one is picked.
			if (!KEY_OA_approver_ID
					.equals(LemiApp.getInstance().getMy().getId())) {
				bean.setManagerid(KEY_OA_approver_ID);
				bean.setName(KEY_OA_approver_NAME);
				tv_approver.setText(KEY_OA_approver_NAME);
			}
		}
	}

	@Override
	protected void initView() {
		back = (ImageView) findViewById(R.id.back);
		tv_product_date = (TextView) findViewById(R.id.tv_product_date);
		tv_approver = (TextView) findViewById(R.id.tv_approver);
		et_product_name = (EditText) findViewById(R.id.et_product_name);
		et_product_count = (EditText) findViewById(R.id.et_product_count);
		et_product_cost = (EditText) findViewById(R.id.et_product_cost);
		et_content = (EditText) findViewById(R.id.et_content);
		
		// setFilters replaces the view's whole filter array, so any other filter a field needs
		// must go in the same array.
		et_product_name.setFilters(new InputFilter[]{new EmojiFilter()});
		et_product_count.setFilters(new InputFilter[]{new EmojiFilter()});
		et_product_cost.setFilters(new InputFilter[]{new EmojiFilter()});
		et_content.setFilters(new InputFilter[]{new EmojiFilter()});
		
		mTitle = (TextView) findViewById(R.id.tv_common_title);
		mTitle.setText("采购申请");
		mFinish = (TextView) findViewById(R.id.tv_right);
		mFinish.setVisibility(View.VISIBLE);
		// setIntentData overwrites this label in edit mode, so it must run after this method.
		mFinish.setText("提交");
		initDateDialog();
	}

	private void initDateDialog() {
		// Date-only picker that opens on today's date.
		pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
		pvTime.setTime(new Date());
		pvTime.setCyclic(false);
		pvTime.setCancelable(true);
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				// The pattern ends with a space; checkData and getUpdateParams trim the text, so
				// the space is neither validated nor sent.
				tv_product_date.setText(getTime(date, "yyyy-MM-dd "));
			}
		});
	}

	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);
		mFinish.setOnClickListener(this);
		tv_approver.setOnClickListener(this);
		tv_product_date.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			deleteDialog.show();
			break;
		case R.id.tv_right:
			checkData();
			break;
		case R.id.tv_product_date:
			// The keyboard is hidden so it does not cover the picker, and the isShowing check
			// keeps a second tap from showing it twice.
			hideSoftInputView();
			if (!pvTime.isShowing()) {
				pvTime.show();
			}
			break;
		case R.id.tv_approver:
			Intent i = new Intent(this, ApproverActivity.class);
			// The result comes back to onActivityResult, which tests resultCode 1 rather than this
			// request code.
			i.putExtra("type", "4");
			startActivityForResult(i, 1);
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			break;
		default:
			break;
		}
	}
	
	private void submitUpdateReq() {
		JSONObject requestParams = getUpdateParams().getJsonObject();
		LogUtil.d(TAG, "submitUpdateReq: requestParams="+requestParams);
		Util.showProgress(this, getString(R.string.progress_requesting), false);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {

			@Override
			public void onMySuccess(JSONObject response) {
				Util.hideProgress();
				LogUtil.d(TAG, "submitUpdateReq: response="+response);
				try {
					// Only code "0" counts as success. A missing "code" throws JSONException,
					// which is reported as a save failure like any other code.
					if ("0".equals(response.getString("code"))) {
						Util.toast(getString(R.string.ok_save_success));
						// Receivers must register this exact action string, including its leading
						// space.
						sendBroadcast(new Intent(
								" com.norneren.home.activity_update_action"));
						hideSoftInputView();
						// Gives the caller resultCode 2 so it can refresh its list.
						setResult(REQUESTCODE);
						finish();
						overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
					} else {
						Util.showLongToast(getString(R.string.error_save_fail));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Util.showLongToast(getString(R.string.error_save_fail));
				}

			}

			@Override
			public void onMyError(VolleyError error) {
				Util.hideProgress();
				error.printStackTrace();
				Util.showLongToast(getString(R.string.error_network_wrong));
			}
		});
	}
	
	private JsonRequest getUpdateParams() {
		JsonRequest req = new JsonRequest();
		// The same action serves both create and update; the server tells them apart by whether
		// "id" is present.
		req.put("cmd", "81");
		req.put("action", ActionUtils.ACTION_UPDATE_ORDER_NAME);
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("name", et_product_name.getText().toString().trim());
		req.put("number", et_product_count.getText().toString().trim());
		req.put("purpose", et_content.getText().toString().trim());
		req.put("cost", et_product_cost.getText().toString().trim());
		req.put("applytime", tv_product_date.getText().toString().trim());
		req.put("reviewerid", bean.getManagerid());
		if(!TextUtils.isEmpty(id))
			req.put("id", id);
		return req;
	}
	
	/**
	 * Checks run in a fixed order, and only the first empty field is reported. For example, with a
	 * name but a blank count, only the count toast appears and nothing is sent. The approver check
	 * reads the displayed text, not bean.
	 */
	private void checkData(){
		if (TextUtils.isEmpty(et_product_name.getText().toString().trim()))
		{
			Util.toast("物品名称还没填写哦");
		} else if (TextUtils.isEmpty(et_product_count.getText().toString()
				.trim())) {
			Util.toast("物品数量还没填写哦");
		} else if (TextUtils.isEmpty(tv_product_date.getText().toString()
				.trim())) {
			Util.toast("申请时间还没选择哦");
		} else if (TextUtils.isEmpty(et_product_cost.getText().toString()
				.trim())) {
			Util.toast("所需费用还没填写哦");
		} else if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
			Util.toast("物品用途还没有填写哦");
		} else if (TextUtils.isEmpty(tv_approver.getText().toString().trim())) {
			Util.toast(getString(R.string.error_no_approver));
		} else {
			submitUpdateReq();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns no data and leaves the current approver. A chosen approver is
		// saved under the keys setIntentData reads, so the next new form preselects it.
		if (resultCode == 1 && data != null) {
			bean = data.getParcelableExtra("bean");
			tv_approver.setText(bean.getName());
			LemiApp.getInstance().setSharedPreferencesValues(
					"KEY_OA_approver_BUY_ID", bean.getManagerid());
			LemiApp.getInstance().setSharedPreferencesValues(
					"KEY_OA_approver_BUY_NAME", bean.getName());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPageEnd and onPause calls in onPause, so each visit is recorded as one
		// page session.
		MobclickAgent.onPageStart(UmengEventKey.oa_apply_buy);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.oa_apply_buy);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.oa_apply_buy);
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		hideSoftInputView();
		deleteDialog.show();
	}
}
