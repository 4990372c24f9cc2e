/*
 * Records a reward or criticism score for one or more students against one evaluation item of a
 * chosen category. When logged in, onCreate loads the category bean from the intent or a cache and
 * draws its items as rows of four labels. It then either queries the current class's students from
 * the server, when the intent carries "nfc", or reads a card from the NFC tag in the intent. A QR
 * scan or a later NFC intent resolves one student through a second request and adds them already
 * selected, while the class picker reloads the whole list. The confirm and criticism buttons
 * validate the selections and upload photos, and the provider's success callback then posts the
 * evaluation.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;
import cc.leme.jf.common.base.BaseNfcActivity;
import cc.leme.jf.photo.util.Bimp;

import com.android.volley.VolleyError;
import com.jf.Zxing.bc.CaptureActivity;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.adapter.GridViewSelectAdapter;
import com.norneren.home.bean.EvaluationSmallTypeBean;
import com.norneren.home.bean.EvaluationTypeBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.NewLoginActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.util.ACache;
import com.norneren.view.EmojiFilter;
import com.norneren.view.Upload9PhotoProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 用于学生评价的编辑
 * 
 */
public class StudentEvaluationEditActivity2 extends BaseNfcActivity implements View.OnClickListener{
	/**
	 * Besides logging, TAG is the cache key for the category bean, the tag passed with every
	 * network request, and part of the analytics page name.
	 */
	private String TAG = StudentEvaluationEditActivity2.class.getSimpleName();

	private ImageView back;
	private TextView tv_right;
	private XGridView xgv_student;
	private LinearLayout ll_comment,ll_show_class, ll_search;
	private EditText et_search;
	private Button btn_search;
	private TextView tv_search_no_data,tv_class_name,currentTextView;
	private LabelClickListener labelClickListener;

	private GridViewSelectAdapter classAdapter;
	private EvaluationTypeBean bean;
	private RatingBar rbar_score;
	/**
	 * Holds either the whole class list or the students gathered from cards and scans; search
	 * copies from it, and getStudentIds reads the selection flags from it.
	 */
	private List<EvaluationSmallTypeBean> studentData = new ArrayList<EvaluationSmallTypeBean>();
	/**
	 * Sets how many labels go in each row and is also the divisor for the label width in
	 * addLabelToView.
	 */
	private int numColumns = 4;
	/**
	 * Holds the chosen evaluation items; getDataParams sends only the first entry's id.
	 */
	private ArrayList<EvaluationSmallTypeBean> selectData = new ArrayList<EvaluationSmallTypeBean>();
	/**
	 * While false, every label click clears selectData before adding, so it never holds more than
	 * one item.
	 */
	private boolean isMultiSelect = false;
	/**
	 * Numeric code from a scan or from the NFC read, sent as "imei" by getQueryParams.
	 */
	private String metaInfo = "";
	private DeleteDialog loginCancelDialog;
	private Upload9PhotoProvider provider;
	private ACache aCache;
	/**
	 * isCriticism is set by the button pressed and decides the sign of the level and which
	 * messages are shown.
	 */
	private boolean isNfcOrScan = false,isCriticism = false;//isNfcOrScan用于判断是否是nfc或者扫描班级或者班级内点击学生
	/**
	 * These start from the app's selected class and change after the class picker returns; classid
	 * goes into the student query.
	 */
	private String classid,className;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_evaluation_edit2);
		// Must run before the login check, because the not-logged-in branch shows this dialog.
		initLoginDialog();
		((TextView)findViewById(R.id.tv_common_title)).setText("学生评价");

		// When not logged in, nothing but the dialog is set up, and its single button leads to the
		// login screen.
		if(!LemiApp.isLogin){
			loginCancelDialog.show();
		}else{
			// initIntentData may call finish, but the remaining steps still run; initViews and
			// initData2View accept a null bean.
			initIntentData();
			initViews();
			initData2View();
			if(getIntent().hasExtra("nfc")){//nfc存在则直接查询学生
				queryStudentDataByServer();
			}else{
				// Without "nfc" the class bar is hidden, because the list comes from the tag
				// instead of a class.
				ll_show_class.setVisibility(View.GONE);
				readNFCData();
			}
		}
	}

	private void initLoginDialog() {
		loginCancelDialog = new DeleteDialog(this);
		loginCancelDialog.setCanceledOnTouchOutside(false);
		// Touching outside does not dismiss the dialog, so its one button is the only way on.
		loginCancelDialog.showOneButtonSetText(getString(R.string.login_login),getString(R.string.not_login_device));
		loginCancelDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
			@Override
			public void deleteCallback(int position) {
				// The callback ignores position, opens the login screen and closes this one.
				startActivity(new Intent(StudentEvaluationEditActivity2.this, NewLoginActivity.class));
				finish();
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
		});
	}

	private void initIntentData() {
		aCache = ACache.get(FileManagerUtil.getDataCache());
		// With no bean in the intent, the copy cached under TAG is used; if none exists either,
		// the screen sends the user back to pick a category.
		bean = getIntent().getParcelableExtra("bean");
		if(bean == null){
			bean = (EvaluationTypeBean) aCache.getAsObject(TAG);
			if(bean == null){
				Intent intent = new Intent(this,StudentEvaluationTypeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
				finish();
				Util.toast("请先选择大类");
			}else{
				Util.toast("界面已打开");
			}
		}else{
			// Caching the intent bean lets a later launch without it, such as from an NFC intent,
			// reuse it; the cast requires the bean to be Serializable.
			aCache.put(TAG, (Serializable) bean);
		}
	}

	private void initViews() {
		back = (ImageView) findViewById(R.id.back);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(getString(R.string.scan));
		TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
		if(bean == null || TextUtils.isEmpty(bean.getBigClass())){
			tv_common_title.setText("学生评价");
		}else{
			tv_common_title.setText(bean.getBigClass());
		}
		rbar_score = (RatingBar) findViewById(R.id.rbar_score);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		xgv_student = (XGridView) findViewById(R.id.xgv_student);
		Button btn_sure = (Button) findViewById(R.id.btn_sure);
		ll_show_class = (LinearLayout) findViewById(R.id.ll_show_class);
		tv_class_name = (TextView) findViewById(R.id.tv_class_name);
		et_search = (EditText)findViewById(R.id.et_search);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		btn_search = (Button) findViewById(R.id.btn_search);
		tv_search_no_data = (TextView) findViewById(R.id.tv_search_no_data);

		// Assumes the app already has a selected class; its id seeds the first student query.
		Classes classes = LemiApp.getInstance().getSelClass();
		classid = classes.getClassid();
		className = classes.getClassname();
		tv_class_name.setText(className);

		labelClickListener = new LabelClickListener();

		back.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		ll_show_class.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		findViewById(R.id.btn_criticism).setOnClickListener(this);
		et_search.setFilters(new InputFilter[]{new EmojiFilter()});
		// Every edit refilters the student grid through afterTextChanged.
		et_search.addTextChangedListener(textWatcher);

		// The provider manages the photo grid; checkData starts its upload, and the callbacks
		// below continue the flow.
		provider = new Upload9PhotoProvider(this, ((XGridView) findViewById(R.id.xgv_photo)));
		provider.setCallback(new Upload9PhotoProvider.Callback(){
			@Override
			public void onTakePhoto(Intent intent) {
				startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
			}

			@Override
			public void onSuccess() {
				String studentids = getStudentIds();
				if (TextUtils.isEmpty(studentids)) {
					Util.toast("请选择学生");
				} else {
					submitData2Server(studentids);
				}
			}

			// A failed upload leaves the screen unchanged and shows no message.
			@Override
			public void onFailed() {
			}
		});
	}

	/**
	 * Only afterTextChanged acts, so clearing the field restores the full list.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {


		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			initStudentData2View();
		}
	};

	private void initData2View() {
		if(bean == null){
			LogUtil.i(TAG, "bean == null");
		}else if(bean.getList() != null && bean.getList().size()>0){
			addLabelToView(bean.getList());
		}
	}

	/**
	 * Filters studentData by the search text and shows the result, for example key "Li" over "Li
	 * Ming" and "Wang" leaves one student. The adapter is created on the first call and rebound
	 * afterwards; the search bar is always made visible.
	 */
	private void initStudentData2View() {
		String keyStr = et_search.getText().toString();
		List<EvaluationSmallTypeBean> tempStudentData = getSearchData(keyStr);
		// A non-null adapter also serves as checkData's sign that students were loaded.
		if(classAdapter == null){
			classAdapter = new GridViewSelectAdapter(this, tempStudentData);
			classAdapter.setCallback(new GridViewSelectAdapter.Callback() {
				@Override
				public void onClickItem(EvaluationSmallTypeBean data) {
				}
			});
			xgv_student.setAdapter(classAdapter);
		}else{
			classAdapter.bindData(tempStudentData);
		}
		if(tempStudentData.size() == 0){
			tv_search_no_data.setVisibility(View.VISIBLE);
			xgv_student.setVisibility(View.GONE);
		}else{
			tv_search_no_data.setVisibility(View.GONE);
			if(xgv_student.getVisibility() != View.VISIBLE){
				xgv_student.setVisibility(View.VISIBLE);
			}
		}
		if(ll_search.getVisibility() != View.VISIBLE){
			ll_search.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * An empty key returns studentData itself rather than a copy; otherwise a case-sensitive
	 * substring match builds a new list and skips students with null names.
	 */
	private List<EvaluationSmallTypeBean> getSearchData(String keyStr){
		List<EvaluationSmallTypeBean> tempStudentData;
		if(TextUtils.isEmpty(keyStr)){
			tempStudentData = studentData;
		}else{
			tempStudentData = new ArrayList<EvaluationSmallTypeBean>();
			for (EvaluationSmallTypeBean mdata : studentData) {
				if(mdata.getContent() != null && mdata.getContent().contains(keyStr)){
					tempStudentData.add(mdata);
				}
			}
		}
		return tempStudentData;
	}

	/**
	 * Rebuilds the label rows from scratch; an empty list shows a prompt instead.
	 */
	private void addLabelToView(List<EvaluationSmallTypeBean> data){
		ll_comment.removeAllViews() ;
		int margin = Util.dip2px(this, 5);
		if(data.size() == 0){
			TextView textView = new TextView(this);
			textView.setText("请先设置评价项目");
			textView.setTextColor(getResources().getColor(R.color.home_school_yellow));
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = margin ; 
			layoutParams.bottomMargin = margin; 
			layoutParams.leftMargin = margin ; 
			layoutParams.rightMargin = margin ; 
			layoutParams.gravity = Gravity.CENTER;
			ll_comment.addView(textView, layoutParams) ;  
		}else{
			LinearLayout lineLinear = new LinearLayout(this);
			// Label width is the screen width minus ten margins, split four ways; with a 5dp
			// margin of 15px and a 1080px screen that gives (1080-150)/4 = 232px.
			int viewWidth = (Util.screenWidth - margin * 10)/numColumns;

			LayoutParams linepa = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			linepa.topMargin = margin ; 
			linepa.bottomMargin = margin; 
			for(int i=0;i<data.size();i++){
				EvaluationSmallTypeBean entity = data.get(i);
				TextView textView = new TextView(this);
				LayoutParams layoutParams = new LayoutParams(viewWidth, LayoutParams.WRAP_CONTENT);
				layoutParams.leftMargin = margin ; 
				layoutParams.rightMargin = margin ; 
				textView.setPadding(0, margin, 0, margin);
				textView.setGravity(Gravity.CENTER);
				// Labels already in selectData are drawn highlighted and become currentTextView,
				// so a redraw keeps the selection; the check uses the bean's equality.
				if(selectData.contains(entity)){
					currentTextView=textView;
					textView.setTextColor(getResources().getColor(R.color.white));
					textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_my_lable_solid_red));
				}else{
					textView.setTextColor(getResources().getColor(R.color.listview_content_text_color));
					textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
				}

				// The tag carries the item id that LabelClickListener reads back.
				textView.setTag(entity.getId());
				textView.setOnClickListener(labelClickListener);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				String name = entity.getContent();
				textView.setText(name);
				lineLinear.addView(textView, layoutParams) ;

				//换行添加
				if ((i+1)%numColumns == 0) { 
					ll_comment.addView(lineLinear, linepa) ; 
					lineLinear = new LinearLayout(this);
					linepa = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					linepa.topMargin = margin ; 
					linepa.bottomMargin = margin; 
				}
			}
			ll_comment.addView(lineLinear, linepa) ; 
		}
	}

	/**
	 * 从服务端查询学生列表数据
	 */
	private void queryStudentDataByServer() {
		// The progress dialog cannot be cancelled.
		Util.showProgress(this, null, false);
		JSONObject requestParams = getStudentInfoParams().getJsonObject();
		LogUtil.d(TAG, "queryStudentDataByServer: requestParams=" + requestParams);

		MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				Util.hideProgress();
				LogUtil.d(TAG, "queryStudentDataByServer: response=" + response);
				// Code "0" means success; the body array replaces studentData, mapping "tid" to id
				// and "studentName" to content.
				if ("0".equals(response.optString("code"))) {
					try {
						JSONArray array = response.getJSONArray("body");
						studentData.clear();
						for(int i=0; i<array.length(); i++){
							JSONObject object = array.getJSONObject(i);
							EvaluationSmallTypeBean mbean = new EvaluationSmallTypeBean();
							mbean.setId(object.optString("tid"));
							mbean.setContent(object.optString("studentName"));
							studentData.add(mbean);
						}
						LogUtil.d(TAG, "queryStudentDataByServer:studentData size = " + studentData.size());
						// Only a non-empty list refreshes the grid; an empty body, a parse error
						// or a non-zero code hides search and grid, and only the last two show a
						// message.
						if (studentData.size() > 0) {
							initStudentData2View();
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Util.toast("未查询到学生信息");
					}
				}else {
					Util.toast("未查询到学生信息");
				}
				ll_search.setVisibility(View.GONE);
				xgv_student.setVisibility(View.GONE);
			}

			@Override
			public void onMyError(VolleyError error) {
				// A network error closes the screen.
				Util.hideProgress();
				error.printStackTrace();
				Util.toast(getString(R.string.error_network_wrong));
				finish();
			}
		});
		
	}
	/**
	 * Fixed command and action values, first page only, for the current classid.
	 */
	private JsonRequest getStudentInfoParams() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "74");
		req.put("action", "3");
		req.put("tid", "0");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("currpage", "1");
		req.put("classid", classid);
		return req;
	}

	@Override
	public void onClick(View v) {
		// Hides the keyboard on any click.
		Util.hideSoftInputView(this);
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.btn_sure:
			// isCriticism is set before checkData because the submission later reads it
			// asynchronously.
			isCriticism = false;
			checkData();
			break;
		case R.id.tv_right:
			// onActivityResult switches on the result code, so the scan is recognised by
			// RESULT_SCAN, not by 111.
			startActivityForResult(new Intent(this, CaptureActivity.class), 111);
			break;
		case R.id.ll_show_class:
			SelClassesByGradeActivity.go2SelectClasses(this, false, false, false, null);
			break;
		case R.id.btn_search:
			initStudentData2View();
			break;
		case R.id.btn_criticism:
			isCriticism = true;
			checkData();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks in order: items exist, students loaded, an item chosen, a student selected; only then
	 * are photos uploaded, and submission follows in the provider's onSuccess.
	 */
	private void checkData() {
		if(bean == null || bean.getList() == null || bean.getList().size() == 0){
			Util.toast("未获取到评价选项");
		} else if(classAdapter == null){
			Util.toast("未获取到班级学生数据");
		}else if(selectData.size() == 0){
			Util.toast("请选择评价选项");
		}else {
			String studentids = getStudentIds();
			if (TextUtils.isEmpty(studentids)) {
				Util.toast("请选择学生");
			} else {
				provider.uploadPhoto();
			}
		}
	}

	/**
	 * Joins the selected ids with commas and strips the trailing one, for example "12" and "15"
	 * give "12,15"; no selection gives "", which callers treat as none.
	 */
	private String getStudentIds(){
		String studentids = "";
		// All students count, not only those the search key leaves in the grid.
		for (EvaluationSmallTypeBean mdata : studentData) {
			if(mdata.isSelect()){
				studentids += mdata.getId()+",";
			}
		}
		if(studentids.endsWith(",")){
			studentids = studentids.substring(0, studentids.length()-1);
		}
		return studentids;
	}
	/**
	 * 向服务器提交班级等数据
	 */
	private void submitData2Server(final String studentids) {
		// On code "0" the screen shows success, sets result 2 and closes; otherwise it shows a
		// failure message and stays open.
		JSONObject requestParams = getDataParams(studentids).getJsonObject();
		LogUtil.d(TAG, "submitData2Server: requestParams=" + requestParams);
		Util.showProgress(this,getString(R.string.progress_requesting),false);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				Util.hideProgress();
				LogUtil.d(TAG, "submitData2Server: response=" + response);
				if ("0".equals(response.optString("code"))) {
					String successStr;
					if(isCriticism){
						successStr = getString(R.string.criticism_successfully);
					}else{
						successStr = getString(R.string.reward_successfully);
					}
					Util.toast(successStr);
					setResult(2);
					finish();
				} else {
					String errorStr;
					if(isCriticism){
						errorStr = getString(R.string.criticism_failed);
					}else{
						errorStr = getString(R.string.reward_failed);
					}
					Util.toast(errorStr);
				}
			}
			@Override
			public void onMyError(VolleyError error) {
				// Unlike the student query, a network error here keeps the screen open.
				Util.hideProgress();
				error.printStackTrace();
				Util.toast(getString(R.string.error_network_wrong));
			}
		});
	}

	/**
	 * mid comes from the first selected item, so checkData's non-empty check must come first.
	 */
	private JsonRequest getDataParams(String studentids){
		JsonRequest req = new JsonRequest();
		req.put("cmd", "96");
		req.put("action", "8");
		req.put("tid", "0");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("stu_id", studentids);
		req.put("pid", bean.getId());
		req.put("mid", selectData.get(0).getId());
		String scoreStr;
		// The rating is truncated to int and negated for criticism: 3.5 stars gives "3" for a
		// reward and "-3" for criticism.
		if(isCriticism){
			scoreStr = String.valueOf((int) -rbar_score.getRating());
		}else{
			scoreStr = String.valueOf((int) (rbar_score.getRating()));
		}
		req.put("level", scoreStr);
		// The photo list is sent in its string form.
		String photourl = provider.getUrls().toString();
		req.put("photourl", photourl);
		return req;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the provider first, so photo results are handled whatever the
		// switch below does.
		provider.onActivityResult(requestCode,resultCode,data);

		switch(resultCode){
		case LemiActivity.SELECT_CLASS://classid;classname;
			if(data != null){
				classid = data.getStringExtra("classid");
				className = data.getStringExtra("classname");
				tv_class_name.setText(className);
				// A new class reloads and replaces the student list.
				queryStudentDataByServer();
			}
			break;

		case CaptureActivity.RESULT_SCAN:
			if(data != null){
				String code = data.getStringExtra("content");
				if (TextUtils.isEmpty(code)) {
					Util.toast(getString(R.string.error_scan_fail));
				} else {
					// Accepts digits only, for example "102345" passes and "abc12" fails; empty
					// content was already rejected above.
					Pattern pattern = Pattern.compile("[0-9]*");
					Matcher matcher = pattern.matcher(code);
					if (matcher.matches()) {
						ll_show_class.setVisibility(View.GONE);
						metaInfo = code;
						submitQueryRequest();
					} else {
						Util.toast(getString(R.string.error_scan_fail));
					}
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Clears the shared static photo state on every finish so the next photo selection starts
		// empty.
		Bimp.tempSelectBitmapList.clear();
		Bimp.max = 0;
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
	}

	// ==============以下是友盟的标准函数，放在umeng页面统计代码里==================
	public void onResume() {
		super.onResume();
		// Page and event statistics are keyed by the version prefix plus TAG.
		MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG); // 统计页面
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG); // 统计页面
		MobclickAgent.onPause(this);
	}
	// =========以上是友盟的标准函数，放在umeng页面统计代码里=====================

	/**
	 * ==========以下是读取nfc相关代码 start==============
	 */
	private void readNFCData() {
		// Reads the tag from the current intent; the card must support MIFARE Classic.
		if(LemiApp.isLogin){
			Intent intent = getIntent();
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			if (tag == null || MifareClassic.get(tag) == null) {
				Util.toast("读取信息有误");
			} else {
				readClassic(tag);
				// A result of "0" or "" skips the student query.
				if (!metaInfo.equals("0") && !metaInfo.equals("")) {
					submitQueryRequest();
				}
			}
		}
	}

	/**
	 * Reads six blocks, 0 through 5, of 16 bytes each into a 96-byte buffer at offsets 0 to 80.
	 * Each block's sector is authenticated with the platform's default key A. A failed sector
	 * leaves its slice empty and shows a message, but the index still advances so later slices
	 * stay aligned.
	 */
	private void readClassic(Tag tag) {
		// Get an instance of MifareClassic for the given tag
		MifareClassic mc = MifareClassic.get(tag);

		// Read blocks 0 to 5 into a 96-byte buffer
		short blockToReadFrom = 0;
		int blockIndexIntoDataBuffer = 0;
		short maxTransceiveLength = 5;
		byte[] data = new byte[96];
		try {
			// Establish connection
			mc.connect();
			for (short i = blockToReadFrom; i <= maxTransceiveLength; i++) {
				short sectorIndexMin = getSectorAddress(i);
				// Authenticate sector with default key A
				boolean auth = mc.authenticateSectorWithKeyA(sectorIndexMin,
						MifareClassic.KEY_DEFAULT);
				if (auth) {
					// Outside sector 0, the sector index is added to the loop value to form the
					// block number.
					short blocksToReadFrom = (short) (sectorIndexMin == 0 ? i : i
							+ sectorIndexMin);

					byte[] aSectorData = mc.readBlock(blocksToReadFrom);

					CombineByteArray(data, aSectorData,
							blockIndexIntoDataBuffer * 16);

				} else {// Authentication failed - Handle it
					Util.toast("无法读取数据");
				}
				blockIndexIntoDataBuffer++;
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Handle communication problems
		} finally {
			try {
				// Runs in finally, so metaInfo is set from the buffer even after a communication
				// error.
				metaInfo = byteArrayToInt(data) + "";
				mc.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// ====================以下是与服务器交互部分START===============================

	// 获取服务器数据
	private void submitQueryRequest() {

		// A success is handed to doQueryResult; an error only shows a message.
		JSONObject request = getQueryParams().getJsonObject();
		LogUtil.d(TAG, request.toString());
		Util.showProgress(this, getString(R.string.progress_requesting));
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG,
				new VolleyInterface() {

					@Override
					public void onMySuccess(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						Util.hideProgress();
						doQueryResult(response);
					}

					@Override
					public void onMyError(VolleyError error) {
						LogUtil.d(TAG, error);
						Util.hideProgress();
						Util.toast(getString(R.string.no_connection_title));
					}
				});

	}

	/*
	 * 传递数据给服务器
	 */
	public JsonRequest getQueryParams() {
		// "imei" carries metaInfo, the scanned or card code.
		JsonRequest p = new JsonRequest();
		p.put("cmd", "72");
		p.put("action", ActionUtils.ACTION_HONOUR_CLASS);
		p.put("cid", getApp().getCid());
		p.put("imei", metaInfo);

		return p;
	}

	/**
	 * 填充服务器数据，填充到页面上
	 */
	private void doQueryResult(JSONObject jsonObject) {
		// On code "0", stu_id and name must both be present. The first card or scan replaces the
		// class list, and later ones append, so several students can be gathered. A missing "code"
		// throws and is only printed.
		try {
			if ("0".equals(jsonObject.getString("code"))) {

				String stuid = jsonObject.optString("stu_id");// 学生id
				String name = jsonObject.optString("name");// 学生名称
				if (TextUtils.isEmpty(stuid)
						|| TextUtils.isEmpty(name)) {
					Util.toast("未查询到学生信息");
					return;
				} else {
					// 将nfc扫描到的数据复制给bean
					EvaluationSmallTypeBean mbean = new EvaluationSmallTypeBean();
					mbean.setId(stuid);
					mbean.setContent(name);
					mbean.setIsSelect(true);
					if(!isNfcOrScan){
						studentData.clear();
					}
					isNfcOrScan = true;
					studentData.add(mbean);
					initStudentData2View();
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ====================以下是与服务器交互部分END===============================
	 */

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent must come before readNFCData, which reads the tag from getIntent().
		if(!intent.hasExtra("nfc")){
			ll_show_class.setVisibility(View.GONE);
		}
		setIntent(intent);
		readNFCData();
	}

	/**
	 * ==========NFC阅读代码 结束==============
	 */

	private class LabelClickListener implements View.OnClickListener{
		/**
		 * Builds a fresh bean from the tag and text on each click, so contains and remove depend
		 * on EvaluationSmallTypeBean's equality. In single-select mode the previous highlight is
		 * reset and selectData cleared before the clicked item is added.
		 */
		@Override
		public void onClick(View v) {
			String id = (String) v.getTag();
			TextView tv = (TextView)v;
			EvaluationSmallTypeBean bean = new EvaluationSmallTypeBean();
			bean.setId(id);
			bean.setContent(tv.getText().toString());

			if(!isMultiSelect){//判断是否多选 若为单选，则先清空选择的数据
				if(currentTextView != null && tv != currentTextView){
					currentTextView.setTextColor(getResources().getColor(R.color.listview_content_text_color));
					currentTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
				}
				if(selectData.size() > 0){
					selectData.clear();
				}
			}
			currentTextView=tv;
			if(!selectData.contains(bean)){
				tv.setTextColor(getResources().getColor(R.color.white));
				tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_my_lable_solid_red));
				selectData.add(bean);
			}else{
				tv.setTextColor(getResources().getColor(R.color.listview_content_text_color));
				tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
				selectData.remove(bean);
			}
		}
	}

}
