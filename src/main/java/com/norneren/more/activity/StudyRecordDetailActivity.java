/*
 * Shows one study record passed in as a Parcelable OABean and lets its author delete it.
 * navigation starts it for a result with the record and its list position, and the fields and an
 * image grid are filled from the bean without any network fetch. The delete button is shown only
 * when the logged-in user's id equals the record's tid. Confirming the dialog posts a delete
 * request, and on code "0" the screen finishes with result code 2 and its own launch intent, so
 * the list screen can remove the row at the passed position.
 */
package com.norneren.more.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.leme.jf.common.base.LemePLVBaseActivity;
import cc.leme.jf.mt.client.ui.ImagePagerActivity;

import com.android.volley.VolleyError;
import com.jf.component.xGridView.XGridView;
import com.norneren.classbrand.adapter.ClassBrandAlbumAuditAdapter;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.bean.OABean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StudyRecordDetailActivity extends LemePLVBaseActivity implements ClassBrandAlbumAuditAdapter.OnItemClickListener {

	private String TAG = StudyRecordDetailActivity.class.getSimpleName();
	/**
	 * Intent extra key under which the OABean travels in and out of this screen.
	 */
	private static final String REQUEST_DATE ="bean";
	/**
	 * Used both as the request code when starting and as the result code after a delete; the list
	 * screen matches on result code 2.
	 */
	private static final int REQUESTCODE = 2;

	private ImageView back;
	private TextView tv_common_title;

	private XGridView gv_photo;

	private TextView tv_right;
	
	private TextView tv_course_name;
	private TextView tv_teacher_name;
	private TextView tv_content;
	private TextView tv_study_record;
	
	private OABean bean;
	private ClassBrandAlbumAuditAdapter gridImageAdapter;
	private DeleteDialog deleteDialog;




	public static void navigation(Activity fromActivity,OABean bean,int position) {
		Intent intent = new Intent(fromActivity, StudyRecordDetailActivity.class);
		intent.putExtra(REQUEST_DATE, bean);
		// The position is handed back unchanged, since setResult returns this same intent after a
		// delete.
		intent.putExtra("position", position);
		fromActivity.startActivityForResult(intent,REQUESTCODE);
		fromActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_record_detail);

		initActivity();
	}

	@Override
	protected void initView() {
		back =  (ImageView) findViewById(R.id.back);
		tv_common_title =  (TextView) findViewById(R.id.tv_common_title);
		tv_common_title.setText(R.string.more_publish_watch);

		tv_right = (TextView) findViewById(R.id.tv_right);
		// Delete is offered only to the teacher whose id matches the record's tid; with no bean it
		// stays hidden.
		if (bean != null && getApp().getMy().getId().equals(bean.getTid())) {
			tv_right.setVisibility(View.VISIBLE);
		} else {
			tv_right.setVisibility(View.GONE);
		}
		tv_right.setText(getString(R.string.de_item_delete_friend));
		tv_course_name = (TextView) findViewById(R.id.tv_course_name);
		tv_teacher_name = (TextView) findViewById(R.id.tv_teacher_name);
		tv_study_record = (TextView) findViewById(R.id.tv_study_record);
		tv_content = (TextView) findViewById(R.id.tv_content);
		gv_photo = (XGridView) findViewById(R.id.gv_photo);
	}

	@Override
	protected void initData() {
		// Reads the record put in by navigation; the dialog is prepared here so it can be reused
		// for every delete tap.
		bean = (OABean) getIntent().getParcelableExtra(REQUEST_DATE);
		initDeleteDialog();
	}

	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	@Override
	protected void requestNetworkData() {
		// Nothing is fetched here: the record already came with the intent and is only bound to
		// the views.
		setDataToView();
	}

	private void setDataToView(){
		tv_course_name.setText(bean.getName());
		tv_teacher_name.setText(bean.getTeacher());
		tv_study_record.setText(bean.getContent());
		tv_content.setText(bean.getInspire());
		// The grid is made visible only when imgurl is non-empty and the utility turns it into at
		// least one image URL; otherwise its layout visibility is kept.
		if(!TextUtils.isEmpty(bean.getImgurl())) {
			if(Util.getImageOriginalList(bean.getImgurl(),"@900w_506h_0e_100sh.jpg").size() != 0) {
				gv_photo.setVisibility(View.VISIBLE);
				initPhotourlListToView(Util.getImageOriginalList(bean.getImgurl(),"@900w_506h_0e_100sh.jpg"));
			}
		}
	}

	private void initPhotourlListToView(List<String> files) {
		// Column choice: 1 to 3 images fit in one row with that many columns, 4 form a 2x2 block,
		// and 5 or more use 3 columns, so 7 images give 3 columns over 3 rows.
		if (files.size() <= 3) {
			gv_photo.setNumColumns(files.size());// 设置GirdView的列数
		} else if (files.size() == 4) {
			gv_photo.setNumColumns(2);
		} else {
			gv_photo.setNumColumns(3);
		}
		ArrayList<String> data = new ArrayList<>();
		// At most nine images are shown; with 12 URLs only the first nine (indexes 0 to 8) go to
		// the grid.
		if (files.size() >= 9) {
			data.addAll(files.subList(0, 9));
		} else {
			data.addAll(files);
		}

		// The adapter is created and wired once; later calls only rebind the new list.
		if (gridImageAdapter == null) {
			gridImageAdapter = new ClassBrandAlbumAuditAdapter(StudyRecordDetailActivity.this, data,false,false);
			gridImageAdapter.setViewHight();
			gv_photo.setAdapter(gridImageAdapter);
			gridImageAdapter.setOnItemClickListener(this);

		} else {
			gridImageAdapter.bindData(data);
		}

	}

	private void initDeleteDialog() {
		deleteDialog = new DeleteDialog(this);
		deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_del));
		deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
			// The dialog's position argument is ignored; the record to delete is always the bean.
			public void deleteCallback(int position) {
				sumbitDeleteQue();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			break;
		case R.id.tv_right:
			// Position 0 is passed only because the dialog requires one; the callback does not use
			// it.
			deleteDialog.showDeleteDialog(0);
			break;
		default:
			break;
		}
	}

	/**
	 * 删除学习记录
	 */
	private void sumbitDeleteQue() {
		Util.showProgress(this, getString(R.string.submit_request_please_wait));
		JSONObject jsonObject = getDeleteParams();
		LogUtil.d(TAG,"requestNetworkData: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response)   {
				Util.hideProgress();
				LogUtil.d(TAG,"onMySuccess: response=" + response);
				try {
					String code = response.getString("code");
					// Only code "0" counts as deleted, and the result is set before finish so the
					// list screen receives code 2 with the position.
					if (code.equals("0")) {
						StudyRecordDetailActivity.this.setResult(REQUESTCODE, getIntent());
						finish();
						Util.toast(R.string.operate_suceefully);
					} else {
						Util.toast(R.string.operate_failed);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Util.toast(R.string.operate_failed);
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

	private JSONObject getDeleteParams() {

		JsonRequest jRequest = new JsonRequest();
		jRequest.put("cmd","81");
		jRequest.put("action",ActionUtils.ACTION_DEL_CLASS_BRAND_ANNOUNCE);
		// cid comes from the application object cast to LemiApp, the same value the list screen
		// gets through getApp().
		jRequest.put("cid",((LemiApp)getApplicationContext()).getCid());
		jRequest.put("tid", "0");
		// The record id is sent only when a bean arrived with the intent.
		if(bean!=null){
			jRequest.put("id",bean.getId());
		}

		return jRequest.getJsonObject();

	}


	@Override
	public void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt) {
		// Opens the image pager with a copy of every URL in the grid (at most nine) and starts at
		// the tapped index.
		ArrayList<String> urls = new ArrayList<>();
		urls.addAll(gridImageAdapter.getData());

		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);

	}
}
