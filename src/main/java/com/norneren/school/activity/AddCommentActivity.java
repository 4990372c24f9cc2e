/*
 * Lets a teacher write a star-rated comment about one student, with optional photos, for a course
 * and year, then posts it to the server. navigation starts this screen for a result, passing the
 * student, course id and year as extras; initData reads them and initView prefills the text with
 * the student's nickname. Submitting first checks that the text is not blank, then has
 * Upload9PhotoProvider upload the chosen photos. Only the provider's onSuccess callback triggers
 * the POST built by getAddParams. A response code of "0" closes the screen with result 1, and
 * leaving by the back key or back icon always goes through a confirm dialog.
 */
package com.norneren.school.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cc.leme.jf.client.model.StudentBean;

import com.android.volley.VolleyError;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.base.LemeBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.view.EmojiFilter;
import com.norneren.view.Upload9PhotoProvider;
import com.teltaria.mxteacher.gardener.R;

import org.json.JSONObject;

/**
 * 添加点评
 * 
 */
public class AddCommentActivity extends LemeBaseActivity {
	private final String TAG = "AddCommentActivity";
	private Upload9PhotoProvider photoProvider;
	private ImageView back;
	private EditText et_content;
	private TextView mFinish;
	private DeleteDialog deleteDialog;
	private RatingBar rbar_score;
	private StudentBean studentBean;

	private String year = "";
	private String courseId = "";

	/**
	 * Starts with request code 2 so the caller can recognise the result; on success this screen
	 * sets result code 1.
	 */
	public static void navigation(Activity mActivity, StudentBean studentBean,String courseId,String year) {
		Intent intent = new Intent(mActivity, AddCommentActivity.class);
		intent.putExtra("studentBean", (Parcelable) studentBean);
		intent.putExtra("courseId", courseId);
		intent.putExtra("year", year);
		mActivity.startActivityForResult(intent, 2);
		mActivity.overridePendingTransition(R.anim.enter_righttoleft,
				R.anim.exit_righttoleft);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_comment);
		initActivity();
	}

	@Override
	protected void initData() {
		// initView and getAddParams read these fields, so initView depends on this method having
		// run before it.
		studentBean = getIntent().getParcelableExtra("studentBean");
		year = getIntent().getStringExtra("year");
		courseId = getIntent().getStringExtra("courseId");
		initDeleteDialog();
	}

	private void initDeleteDialog() {
		deleteDialog = new DeleteDialog(AddCommentActivity.this);
		// The dialog confirms leaving; its single button's callback finishes the screen and
		// ignores the position argument.
		deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm),
				getString(R.string.are_you_sure_to_leave));
		deleteDialog
				.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {

					@Override
					public void deleteCallback(int position) {
						AddCommentActivity.this.finish();
						AddCommentActivity.this.overridePendingTransition(
								R.anim.enter_lefttoright,
								R.anim.exit_lefttoright);
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			deleteDialog.show();
			break;
		case R.id.btn_sure:
		// Both the bottom confirm button and the hidden title-bar button start the same submit
		// path.
		case R.id.tv_right:
			checkData();
			break;
		}
	}

	private TextView tv_common_title;

	@Override
	protected void initView() {
		tv_common_title = (TextView) findViewById(R.id.tv_common_title);
		tv_common_title.setText("写评语");
		mFinish = (TextView) findViewById(R.id.tv_right);
		mFinish.setVisibility(View.GONE);
		mFinish.setText("添加");
		findViewById(R.id.btn_sure).setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_content);
		back = (ImageView) findViewById(R.id.back);
		rbar_score = (RatingBar) findViewById(R.id.rbar_score);
		et_content.setFilters(new InputFilter[] { new EmojiFilter() });
		if(studentBean!=null){
			if(!TextUtils.isEmpty(studentBean.getNickname())){
				// For a nickname of "Li" the text becomes "Li同学，" (5 chars) and the cursor goes to
				// 5, so typing continues after the prefix; the cursor is placed only when the
				// prefix is under 1000 chars.
				String defaultMsg=studentBean.getNickname()+"同学，";
				et_content.setText(defaultMsg);
				if(defaultMsg.length()<1000)et_content.setSelection(defaultMsg.length());
				
			}
		}
		initPhotoProvider();
	}

	private void initPhotoProvider() {
		XGridView xg_photo = (XGridView) findViewById(R.id.xgv_photo);
		photoProvider = new Upload9PhotoProvider(AddCommentActivity.this,
				xg_photo);
		// Passed to the provider as the path key for uploaded photos.
		photoProvider.setUrlPathKey("other/");
		photoProvider.setCallback(new Upload9PhotoProvider.Callback() {

			@Override
			public void onTakePhoto(Intent data) {
				startActivityForResult(data, LemiActivity.TAKE_PHOTO);
				overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
			}

			@Override
			public void onSuccess() {
				// Submission waits for the upload to finish, so getUrls in getAddParams holds the
				// uploaded photo URLs.
				submitData2Server();
			}

			// A failed upload does nothing here, so the screen stays open and keeps its content.
			@Override
			public void onFailed() {
			}
		});
	}

	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);
		mFinish.setOnClickListener(this);
	}

	@Override
	protected void requestNetworkData() {
		super.requestNetworkData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results such as the TAKE_PHOTO capture are forwarded to the provider, which handles the
		// picked or taken images.
		photoProvider.onActivityResult(requestCode, resultCode, data);
	}

	private void checkData() {
		String content = et_content.getText().toString().trim();
		// The text is trimmed first, so whitespace-only input counts as empty and nothing is
		// uploaded.
		if (TextUtils.isEmpty(content)) {
			Util.toast("通知内容不能为空!");
		} else {
			photoProvider.uploadPhoto();
		}
	}

	/**
	 * 向服务器提交数据
	 */
	private void submitData2Server() {
		JSONObject params = getAddParams();
		LogUtil.d(TAG, "submitData2Server:" + params.toString());
		showProgress(this, "正在提交请求，请稍候~");
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, params, TAG,
				new VolleyInterface() {

					@Override
					public void onMySuccess(JSONObject result) {
						hideProgress();
						LogUtil.d(TAG, "submitData2Server:" + result.toString());
						String code = result.optString("code");
						// Only code "0" counts as success; any other code, including a missing one
						// read as empty, shows the failure toast.
						if ("0".equals(code)) {
							addSuccess();
						} else {
							Util.toast("添加失败!");
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						hideProgress();
						Util.toast("添加失败!");
					}

				});
	}

	/**
	 * 获取添加评语的参数
	 */
	private JSONObject getAddParams() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "82");
		req.put("action", ActionUtils.ACTION_REPLY_ME);
		req.put("cid", getApp().getCid());
		// tid is always sent as "0"; the teacher is identified by manager_id.
		req.put("tid", "0");
		req.put("photourl", photoProvider.getUrls().toString());
		req.put("content", et_content.getText().toString().trim());
		// The rating is truncated to an int, so 3.5 stars is sent as "3".
		req.put("starValue", String.valueOf((int) rbar_score.getRating()));
		req.put("manager_id", getApp().getMy().getId());
		// Without a student, the terminfo_id key is left out of the request.
		if (studentBean != null) {
			req.put("terminfo_id", studentBean.getId());
		}
		req.put("year", year);
		req.put("course_id", courseId);
		return req.getJsonObject();
	}

	private void addSuccess() {
		Util.toast("添加成功!");
		setResult(1);
		finish();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
	}

	@Override
	public void onBackPressed() {
		// Back is intercepted to hide the keyboard and ask for confirmation instead of closing
		// straight away.
		hideSoftInputView();
		deleteDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the provider's list of selected bitmaps when the screen is destroyed.
		photoProvider.clearSelectBitmapList();
	}
}
