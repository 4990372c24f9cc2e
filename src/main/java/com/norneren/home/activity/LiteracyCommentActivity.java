/*
 * Records a teacher's literacy evaluation of one student, using a student record and an evaluation
 * item passed in the launching intent. initData reads the extras, and initView wires the widgets
 * before initData2View chooses a panel from the item's method code: "1" shows a score slider,
 * while "2" or "5" show a grid of grade labels built by initLabelView. The fields currentScore and
 * selectData hold whatever the user picks. Save checks the input, asks for confirmation in a
 * dialog, then posts the request built by getSaveDataParams and closes with result 1 when the
 * server replies with code "0".
 */
package com.norneren.home.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.bean.LabelBean;
import com.norneren.home.bean.LiteracyBean;
import com.norneren.home.bean.StudentGradeBean2;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

// 文化素养评价
public class LiteracyCommentActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = LiteracyCommentActivity.class.getSimpleName();
	private StudentGradeBean2 studentGradeBean;
	private String classId = "";
	private String className = "";
	private String year = "";

	private TextView tv_common_title;
	private TextView tv_label;
	private LinearLayout ll_comment_score;
	private LinearLayout ll_comment_abc;
	private LinearLayout ll_label;
	private TextView tv_score;
	private EditText et_comment_content;
	private TextView tv_score_add, tv_score_subtract;
	private SeekBar seekbar_score;
	
	private LabelClickListener labelClickListener;
	/**
	 * Grade labels for the evaluation item; it stays an empty list when the intent has no such
	 * extra, so the size log in initData does not dereference null.
	 */
	private ArrayList<LabelBean> qe3ScoreList = new ArrayList<LabelBean>();
	private LiteracyBean literacyBean ;
	/**
	 * Score to submit, kept in step with the slider by its listener; for grade methods
	 * getSaveDataParams overwrites it from the selected label.
	 */
	private int currentScore = 0;
	/**
	 * Labels per grid row; also feeds the margin size in initLabelView, so changing it changes
	 * spacing too.
	 */
	private int numColumns = 4;

	/**
	 * Label view currently highlighted, kept so a later tap can restore its unselected look.
	 */
	private TextView currentTextView;
	/**
	 * Labels the user has chosen; save requires it to be non-empty whenever the grade panel is
	 * shown.
	 */
	private ArrayList<LabelBean> selectData = new ArrayList<LabelBean>();
	/**
	 * Starts false, so a tap on a label replaces any earlier choice rather than adding to it.
	 */
	private boolean isMultiSelect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_literacy_comment);
		initData();
		initView();
	}
	
	private void initData() {
		this.studentGradeBean = getIntent().getParcelableExtra("studentGradeBean");
		this.classId = getIntent().getStringExtra("classId");
		this.className = getIntent().getStringExtra("className");
		this.year = getIntent().getStringExtra("year");
		this.literacyBean = getIntent().getParcelableExtra("literacyBean");
		if (getIntent().hasExtra("qe3ScoreList")) {
			this.qe3ScoreList = getIntent().getParcelableArrayListExtra("qe3ScoreList");
		}
		// Logs the label count.
		LogUtil.i(TAG, "qe3ScoreList size = " + qe3ScoreList.size());
	}
	
	private void initView() {

		labelClickListener = new LabelClickListener();
		findViewById(R.id.back).setOnClickListener(this);
		TextView tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText(R.string.save);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);
		
		tv_common_title = (TextView) findViewById(R.id.tv_common_title);
		tv_label = (TextView) findViewById(R.id.tv_label);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_score_add = (TextView) findViewById(R.id.tv_score_add);
		tv_score_subtract = (TextView) findViewById(R.id.tv_score_subtract);
		ll_comment_score = (LinearLayout) findViewById(R.id.ll_comment_score);
		ll_comment_abc = (LinearLayout) findViewById(R.id.ll_comment_abc);
		ll_label = (LinearLayout) findViewById(R.id.ll_label);
		// Must be assigned here because initData2View reads this field right after.
		ll_comment_content = (LinearLayout) findViewById(R.id.ll_comment_content);
		et_comment_content = (EditText) findViewById(R.id.et_comment_content);
		et_comment_content.setFilters(new InputFilter[]{new EmojiFilter()});

		seekbar_score = (SeekBar) findViewById(R.id.seekbar_score);
		seekbar_score.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				currentScore = progress;
				tv_score.setText("当前分数：" + progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		tv_score_add.setOnClickListener(this);
		tv_score_subtract.setOnClickListener(this);
		// The delete action is hidden on this screen.
		findViewById(R.id.tv_delete).setVisibility(View.GONE);

		initData2View();
	}
	
	@SuppressWarnings("deprecation")
	private void initData2View() {
		
		// If any required extra is missing the screen keeps its layout defaults and no panel is
		// configured.
		if (literacyBean != null && classId != null && className != null && year != null) {
			
			String title;
			if (literacyBean.getQe3Title() == null) {
				title = "";
			}else {
				title = literacyBean.getQe3Title();
			}
			String tv_label_con = className+ "\n" + title + "\n" + literacyBean.getQe3Remark() ;
			tv_label.setText(tv_label_con);
			tv_common_title.setText(studentGradeBean.getStuName());
			if ("1".equals(literacyBean.getQe3Method())) {//打分法
				ll_comment_score.setVisibility(View.VISIBLE);
				ll_comment_abc.setVisibility(View.GONE);
				if (Util.isNumberString(literacyBean.getQe3Score())) {
					int scoreInt = Integer.parseInt(literacyBean.getQe3Score());
					if (scoreInt > 0) {
						// setMax runs before setProgress below because SeekBar clamps progress to
						// its current max; a non-positive max is ignored and the default max
						// stays.
						seekbar_score.setMax(scoreInt);
					}
					LogUtil.i(TAG, "max Score " + scoreInt);
				}
				if (Util.isNumberString(studentGradeBean.getScore())) {
					currentScore = Integer.parseInt(studentGradeBean.getScore()); // 从服务器获取的当前分数
					seekbar_score.setProgress(currentScore);
					tv_score.setText("当前分数：" + currentScore);
				}
			} else if ("2".equals(literacyBean.getQe3Method()) || "5".equals(literacyBean.getQe3Method())) { //abc、a优b优良评
				ll_comment_score.setVisibility(View.GONE);
				ll_comment_abc.setVisibility(View.VISIBLE);

				// Seeds the selection with the server's saved level and score pair, so
				// initLabelView can highlight the matching label; the match relies on LabelBean's
				// equality.
				selectData.clear();
				//显示从服务器获取的等级
				String scoreLevel = studentGradeBean.getScoreLevel();
				String score = studentGradeBean.getScore();
				LogUtil.i(TAG, "scoreLevel="+scoreLevel + ", score="+score);
				if (!TextUtils.isEmpty(scoreLevel) && !TextUtils.isEmpty(score)) {
					LabelBean bean = new LabelBean(scoreLevel, score);
					selectData.add(bean);
				}
				initLabelView();

			}
			// A comment flag of "1" shows the comment box filled with any saved text, and save
			// then demands a non-blank comment.
			if ("1".equals(literacyBean.getQe3IsComment())) {
				ll_comment_content.setVisibility(View.VISIBLE);
				et_comment_content.setText(studentGradeBean.getContent() == null ? "" : studentGradeBean.getContent());
			}
			else {
				ll_comment_content.setVisibility(View.GONE);
			}
		}
	}

	private LinearLayout ll_comment_content;
	private void initLabelView() {
		ll_label.removeAllViews();
		// With 4 columns this converts 5 dp to pixels; the value is used for every margin and
		// padding in the grid.
		int dimens5 = Util.dip2px(this, numColumns+1);
		if (qe3ScoreList != null && qe3ScoreList.size() > 0) {

			LinearLayout lineLinear = new LinearLayout(this);
			// Leaves room for ten margins and splits the rest into equal columns, e.g. width 1080
			// px and 15 px margins give (1080 - 150) / 4 = 232 px per label.
			int itemWidth = (Util.screenWidth - (dimens5 * 2 * 5)) / numColumns;
			LayoutParams lineLp =   new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lineLp.topMargin = dimens5;
			lineLp.bottomMargin = dimens5;
			for (int i = 0; i < qe3ScoreList.size(); i++) {
				LabelBean bean = qe3ScoreList.get(i);
				TextView itemTextview = new TextView(this);
				LayoutParams itemLp = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
				itemLp.leftMargin = dimens5;
				itemLp.rightMargin = dimens5;
				itemTextview.setPadding(0, dimens5, 0, dimens5);
				itemTextview.setGravity(Gravity.CENTER);
				// Highlights a label already in selectData and remembers it as the current view.
				if (selectData.contains(bean)) {
					currentTextView = itemTextview;
					itemTextview.setTextColor(getResources().getColor(R.color.white));
					itemTextview.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_my_lable_solid_red));
				} else {
					itemTextview.setTextColor(getResources().getColor(R.color.listview_content_text_color));
					itemTextview.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
				}
				// The tag holds labelname and the text holds id; LabelClickListener rebuilds a
				// LabelBean from these two values.
				itemTextview.setTag(bean.labelname);
				itemTextview.setOnClickListener(labelClickListener);
				itemTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				itemTextview.setText(bean.id);
				lineLinear.addView(itemTextview,itemLp );

				// Closes a row after every fourth label; with 6 labels the first row is added at i
				// = 3 and the other 2 go in the final row added after the loop.
				if ((i+1) % numColumns == 0) {
					ll_label.addView(lineLinear, lineLp);
					lineLinear = new LinearLayout(this);
					lineLp =   new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lineLp.topMargin = dimens5;
					lineLp.bottomMargin = dimens5;
				}
			}

			ll_label.addView(lineLinear, lineLp);
		} else {
			// An empty or null list shows a gray notice instead of a grid.
			ll_label.removeAllViews();
			TextView textView = new TextView(this);
			textView.setText("未查询到评价项规则等级");
			textView.setTextColor(getResources().getColor(R.color.common_gray_title));
			LayoutParams params =   new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.topMargin = dimens5;
			params.bottomMargin = dimens5;
			params.leftMargin = dimens5;
			params.rightMargin = dimens5;
			params.gravity = Gravity.CENTER;
			ll_label.addView(textView, params);
		}
	}

	@Override
	public void onClick(View v) {

		// Hides the keyboard before any action so the dialog or toast is not covered.
		Util.hideSoftInputView(this);
		
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.tv_right:
			// Checks the comment before the grade, so a missing comment is reported first; either
			// failure stops before the confirm dialog.
			if ("1".equals(literacyBean.getQe3IsComment())&& et_comment_content.getText().toString().trim().length() == 0) {
				Util.toast("请填写评语");
				return;
			} else if (ll_comment_abc.getVisibility() == View.VISIBLE && selectData.size() == 0) {
				Util.toast("请选择评价项");
				return;
			}
			showDialog();
			break;
		case R.id.tv_score_subtract:
			// Keeps the score within 0 and the slider max; setProgress fires the listener, which
			// updates the score text.
			if (currentScore > 0) {
				currentScore--;
				seekbar_score.setProgress(currentScore);
			}
			break;
		case R.id.tv_score_add:
			if (currentScore < seekbar_score.getMax()) {
				currentScore++;
				seekbar_score.setProgress(currentScore);
			}
			break;
		}
	}

	private void showDialog() {
		DeleteDialog deleteDialog = new DeleteDialog(LiteracyCommentActivity.this);
		String title = "是否确认保存？";
		deleteDialog.showOneButtonSetText(this.getString(R.string.txt_confirm), title);

		// The dialog's one confirm button starts the save; the position argument is unused.
		deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
			@Override
			public void deleteCallback(int position) {
				saveData2Server();
			}
		});
		deleteDialog.show();
	}

	private void saveData2Server() {
		Util.showProgress(LiteracyCommentActivity.this,getString(R.string.submit_request_please_wait));
		JSONObject jsonObject = getSaveDataParams().getJsonObject();
		LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,new VolleyInterface() {
			
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, "saveData2Server: response=" + response);
				Util.hideProgress();
				String code = response.optString("code");
				// Only code "0" counts as success; result 1 tells the caller to refresh, and
				// finish plays the exit animation.
				if ("0".equals(code)) {
					Util.toast("保存成功");
					setResult(1);
					finish();
				} else {
					Util.toast("保存失败");
				}
			}
			
			@Override
			public void onMyError(VolleyError error) {
				// On network failure the screen stays open with its input intact, so the user can
				// retry.
				error.printStackTrace();
				Util.toast(getString(R.string.error_network_wrong));
				Util.hideProgress();
			}
		});
	}

	private JsonRequest getSaveDataParams(){
		JsonRequest req = new JsonRequest();
		req.put("cmd", "88");
		req.put("action", "18");
		req.put("tid", "0");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("yearId", year);
		req.put("qe3Id", literacyBean.getQe3Id());
		req.put("stuId", studentGradeBean.getStuId());
		req.put("stuNo", studentGradeBean.getStuNo());
		req.put("stuName", studentGradeBean.getStuName());
		req.put("classId",classId);
		req.put("className",className);
		// The identity and class fields go in every request; only content, scoreLevel and score
		// depend on the user's input.
		req.put("sid", LemiApp.getInstance().getMy().getSid());
		
		String scoreLevel = ""; //评价项关联的评语等级
		if ("2".equals(literacyBean.getQe3Method()) || "5".equals(literacyBean.getQe3Method())) {
			// Cannot be empty here, because these methods show the grade panel and save refuses an
			// empty selection.
			LabelBean bean = selectData.get(0);
			// A labelname of "-1" is sent as score -1, a numeric one is parsed, and any other
			// value leaves currentScore unchanged.
			if ("-1".equals(bean.labelname)) {
				currentScore = -1;
			}else if (Util.isNumberString(bean.labelname)){
				currentScore = Integer.parseInt(bean.labelname);
			}
			// The label's id becomes the grade level; for the score method the level is sent as an
			// empty string.
			scoreLevel = bean.id;
		}
		req.put("content", et_comment_content.getText().toString());
		req.put("scoreLevel", scoreLevel);
		req.put("score", String.valueOf(currentScore));
		return req;
	}
	
	@Override
	public void finish() {
		super.finish();
		// Applies the slide animation to every close, whether from back or after a save.
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts analytics page timing under the versioned screen name and logs one event per
		// resume; onPause ends the same page.
		MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this,UmengEventKey.mxVersion + TAG);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onPause(this);  
	}

	/**
	 * Handles taps on grade labels, updating both their colors and selectData.
	 */
	private class LabelClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {


			String name = (String) view.getTag();
			TextView textView = (TextView) view;
			LabelBean bean = new LabelBean();
			bean.labelname = name;
			bean.id = textView.getText().toString();

			// In single-select mode the earlier highlight is reset and the selection cleared
			// before the tapped label is handled.
			if (!isMultiSelect) {
				if (currentTextView != null && textView != currentTextView) {
					currentTextView.setTextColor(getResources().getColor(R.color.listview_content_text_color));
					currentTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
				}
				if (selectData.size() > 0){
					selectData.clear();
				}
			}
			currentTextView = textView;
			// After the clear above, a tap in single-select mode always selects, even on the label
			// already chosen; a tap deselects a label only in multi-select mode.
			if (!selectData.contains(bean)) {
				textView.setTextColor(getResources().getColor(R.color.white));
				textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_my_lable_solid_red));
				selectData.add(bean);
			} else {
				textView.setTextColor(getResources().getColor(R.color.listview_content_text_color));
				textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
				selectData.remove(bean);
			}
		}
	}
}
