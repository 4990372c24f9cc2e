/*
 * Lets a teacher write a homework title and content, attach photos, and publish it to the server
 * for the currently selected class. initData takes the class from the app-wide selection, and
 * initView binds the fields and restores the last title from SharedPreferences. Pressing save runs
 * checkData, which validates the input, stores the title and starts the photo upload. The upload
 * provider's onSuccess callback then calls submitData2Server, which builds the request in
 * getParams_2 and posts it. A response code of "0" finishes with result 1; any other code, or a
 * network error, shows a toast and keeps the screen open.
 */
package com.norneren.mt.client.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.android.volley.VolleyError;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.service.MyBean;
import com.norneren.view.EmojiFilter;
import com.norneren.view.Upload9PhotoProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 老师发布作业
 */
public class PublishHomeworkActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * TAG also names the SharedPreferences file that remembers the last title.
	 */
	private String TAG = PublishHomeworkActivity.class.getSimpleName();
	private AlertDialog dialog;
	private SharedPreferences preferences;
	/**
	 * Preferences key for the last title; it is read in initView and rewritten every time
	 * checkData finds a non-empty title.
	 */
	private final String KEY_subject="subject";
	private DeleteDialog checkDataDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_homework_new);

		initData();
		initView();
	}


	private String classid, classname;

	private void initData() {
		// Reads the class selected elsewhere in the app; onActivityResult can later replace
		// classid and classname from the class picker.
		Classes classes =LemiApp.getInstance().getSelClass();
		classid = classes.getClassid();
		classname = classes.getClassname();
	}


	private TextView tv_show_class;
	private EditText et_title;
	private TextView et_content;
	private Upload9PhotoProvider provider;

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.rl_select_class).setOnClickListener(this);
		findViewById(R.id.tv_select_subject).setOnClickListener(this);
		
		//隐藏选择班级
		findViewById(R.id.ll_show_select_class_root).setVisibility(View.GONE);
		tv_show_class = (TextView) findViewById(R.id.tv_show_class);
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		// Both text fields pass input through EmojiFilter. setFilters replaces any filters the
		// views already had, including a length limit set in the layout.
		et_title.setFilters(new InputFilter[]{new EmojiFilter()});
		et_content.setFilters(new InputFilter[]{new EmojiFilter()});

		if (!TextUtils.isEmpty(classname)) tv_show_class.setText(classname);

		initPhotoProvider();
		
		//编辑标题记忆
		preferences=getSharedPreferences(TAG,MODE_PRIVATE);
		// Restores the title saved by the last successful title check, or an empty string the
		// first time.
		String s=preferences.getString(KEY_subject, "");
		et_title.setText(s);
	}


	private void initPhotoProvider() {
		XGridView xgv_photo = (XGridView) findViewById(R.id.xgv_photo);
		provider = new Upload9PhotoProvider(this, xgv_photo);
		// Uploaded photos are stored under this path key.
		provider.setUrlPathKey("other/");  //作业路径
		provider.setCallback(new Upload9PhotoProvider.Callback() {
			@Override
			public void onTakePhoto(Intent intent) {
				startActivityForResult(intent, LemiActivity.TAKE_PHOTO);  /** *************跳转拍照****************** */
				PublishHomeworkActivity.this.overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
			}

			@Override
			public void onSuccess() {
				// Publishing starts only after the provider reports the photo upload succeeded, so
				// the URLs read in getParams_2 are complete by then.
				submitData2Server();
			}

			@Override
			public void onFailed() {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The provider sees every result first so it can handle the camera result started in
		// onTakePhoto; the switch below handles only the class picker.
		provider.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case LemiActivity.SELECT_CLASS:
				if (data != null) {
					classid = data.getStringExtra("classid");
					classname = data.getStringExtra("classname");
					tv_show_class.setText(classname);
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		Util.hideSoftInputView(this);
		// After the keyboard is hidden, a tap inside the double-click guard's window is ignored.
		if (!Util.isNotFastDoubleClick()) {
			LogUtil.i(TAG, "连续点击了");
			return;
		}
		switch (v.getId()) {
			case R.id.back:
				onBackPressed();
				break;
			case R.id.rl_select_class:
				SelClassesByGradeActivity.go2SelectClasses(this, false, false, false, null);
				break;
			case R.id.btn_save:
				checkData();
				break;
			case R.id.tv_select_subject:
				showSelectSubjectDialog();
				break;
			default:
				break;
		}
	}

	/** ******************************提交**********************************/
	private void checkData() {
		// Checks run in the order class, title, content, and the first failure shows a toast and
		// stops. The title is saved before the content is checked, so a valid title is remembered
		// even when the content is empty.
		if (TextUtils.isEmpty(classid)) {
			Util.toast(R.string.please_select_class);
			return; //班级不能为空
		}
		String title = et_title.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			Util.toast(R.string.please_enter_the_subject); //作业标题不能为空
		} else {
			//保存标题
			preferences.edit().putString(KEY_subject, title).apply();
			String content = et_content.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				Util.toast(R.string.please_enter_homework_content);
			} else {
				// Nothing is posted here; the upload's onSuccess callback continues with
				// submitData2Server.
				provider.uploadPhoto();
			}
		}
	}


	private void initCheckDialog() {
		// The dialog is built once and reused; if it is already showing, it is dismissed and then
		// shown again.
		if (checkDataDialog == null) {
			checkDataDialog = new DeleteDialog(this);
			checkDataDialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_save));
			checkDataDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
				@Override
				public void deleteCallback(int position) {
					provider.uploadPhoto();
				}
			});
		} else if (checkDataDialog.isShowing()) {
			checkDataDialog.dismiss();
		}
		checkDataDialog.show();
	}



	private void showSelectSubjectDialog() {
		// Built lazily once. Choosing one of the eleven fixed subject names overwrites the title
		// field.
		if (dialog == null) {
			final String[] strings = {"语文", "数学", "英语", "历史", "地理", "物理", "化学", "生物", "美术", "音乐","体育"};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(strings, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					et_title.setText(strings[which]);
				}
			});
			dialog = builder.create();
		}
		dialog.show();
	}


	/** 发布作业 */
	private void submitData2Server() {
		// The body is built from the fields as they are when the upload finishes, not when save
		// was pressed.
		JSONObject jsonObject = getParams_2().getJsonObject();
		LogUtil.d(TAG, "submitData2Server: requestParams=" + jsonObject);
		// The progress indicator is hidden on both the success path and the error path.
		Util.showProgress(this, getString(R.string.progress_requesting), false);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				Util.hideProgress();
				LogUtil.d(TAG, "submitData2Server: response=" + response);
				// Only code "0" counts as success. A response without "code" gives an empty string
				// from optString and is treated as a failure.
				if ("0".equals(response.optString("code"))) {
					Util.toast(R.string.published_successfully);
					// Result 1 tells the caller a homework was published.
					setResult(1);
					finish();
				} else {
					Util.toast(R.string.published_failed);
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				Util.hideProgress();
				error.printStackTrace();
				Util.toast(R.string.error_network_wrong);
			}
		});
	}


	private JsonRequest getParams_2() {
		JsonRequest req = new JsonRequest();
		// This method sends fixed values: "tid" is always "0" and "sendsms" is always "0".
		req.put("cmd", "29");
		req.put("action", "2");
		req.put("tid", "0");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("classid", classid);

		// Title and content are sent untrimmed, while checkData trims them only to test for
		// emptiness.
		req.put("title", et_title.getText().toString());
		req.put("content", et_content.getText().toString());

		MyBean myBean = LemiApp.getInstance().getMy();
		req.put("opername", myBean.getUserName());
		req.put("sid", myBean.getSid());
		// Photos are optional: "url" is added only when getUrls gives a non-empty string.
		String urls = provider.getUrls().toString();
		if (urls.length() > 0) req.put("url", urls);  // ********可以没图片
		req.put("sendsms", "0");
		return req;
	}

	@Override
	public void finish() {
		super.finish();
		// Every finish, including the one after publishing, plays the left-to-right exit
		// animation.
		this.overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.publish_homework);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.publish_homework);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.publish_homework);
		MobclickAgent.onPause(this);
	}

}
