/*
 * Shows the grade list for one project item in the class currently selected app-wide, loaded from
 * the JSON service. onCreate reads the intent extras and the selected class, then initView builds
 * the header and label and starts the query. The Volley callback refills `data` and posts a
 * message to `handler`, which either fills the list or shows the empty view. Choosing another
 * class, or coming back from the comment screen under request code 1, runs the query again.
 * Tapping a row opens that comment screen with the project, class, year, type and the student's
 * record.
 */
package com.norneren.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.ExerciseConstitutionDetailAdapter;
import com.norneren.home.bean.LiteracyProjectBean;
import com.norneren.home.bean.StudentGradeBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiteracyProjectDetailActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * Besides logging, TAG is the request tag and is part of the analytics page and event keys.
	 */
	private String TAG = LiteracyProjectDetailActivity.class.getSimpleName();
	private TextView tv_label;
	private ListView listview;
	private TextView tv_class_name;
	private String classId = "";
	private String className = "";
	private ExerciseConstitutionDetailAdapter adapter;
	private LiteracyProjectBean bean;
	private String year = "";
	/**
	 * Falls back to 2 when the extra is missing; 3 and 4 pick other titles, and the value is sent
	 * as the "type" request parameter.
	 */
	private int type = 2;
	/**
	 * The success callback clears this list and may swap in a new one from parseItems, so the
	 * adapter only sees the current list through bindData.
	 */
	private List<StudentGradeBean> data = new ArrayList<StudentGradeBean>();
	private View empty_list_item;
	private View ly_loading;
	private final int WHAT_INIT_DATA_2_VIEW = 1;
	private final int WHAT_FAILED = 2;
	/**
	 * Network callbacks post WHAT_INIT_DATA_2_VIEW or WHAT_FAILED here, and the matching view
	 * update runs when the message is handled.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_INIT_DATA_2_VIEW:
				initData2View();
				break;
			case WHAT_FAILED:
				handleError();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_exercise_constitution_detail);
		// initData has to run first, because initView reads type, bean, year and the class, and it
		// starts the query.
		initData();
		initView();
	}
	private void initData(){
		type = getIntent().getIntExtra("type",2);
		year = getIntent().getStringExtra("year");
		bean = getIntent().getParcelableExtra("bean");
		// The class comes from the app-wide selection, not from the intent.
		Classes classes = LemiApp.getInstance().getSelClass();
		classId = classes.getClassid();
		className = classes.getClassname();
	}
	private void initView(){
		tv_label = (TextView)findViewById(R.id.tv_label);
		listview = (ListView)findViewById(R.id.listview);
		empty_list_item = findViewById(R.id.empty_list_item);
		ly_loading = findViewById(R.id.ly_loading);
		tv_class_name = (TextView)findViewById(R.id.tv_class_name);
		View ll_select_class = findViewById(R.id.ll_select_class);
		View back = findViewById(R.id.back);
		ll_select_class.setOnClickListener(this);
		back.setOnClickListener(this);
		TextView tv_common_title = (TextView)findViewById(R.id.tv_common_title);
		// Any type other than 3 or 4, including the default 2, keeps this first title.
		String title = "运动体质";
		if(type == 3){
			title = "艺术特长";
		}else if(type == 4){
			title = "心理健康";
		}
		tv_common_title.setText(title);
		View view = getLayoutInflater().inflate(R.layout.head_list, null);
		TextView tv_head_0 = (TextView)view.findViewById(R.id.tv_head_0);
		TextView tv_head_1 = (TextView)view.findViewById(R.id.tv_head_1);
		tv_head_0.setText("学生姓名");
		tv_head_1.setText("成绩");
		// The header takes list position 0, which onItemClick has to subtract.
		listview.addHeaderView(view);
		listview.setOnItemClickListener(this);
		if(classId != null && className != null){
			tv_class_name.setText(className);
		}
		// Without a bean or a year there is nothing to query, so the screen closes at once.
		if(bean != null && year != null){
			String name;
			if(bean.getName() == null){
				name = "";
			}else{
				name = bean.getName();
			}
			// A null name becomes empty and a null score shows as 0, so the name, score and range
			// always form two lines.
			String text = name + "（"+(bean.getScore() == null ? "0":bean.getScore()) + "学分）\n" +bean.getRange();
			tv_label.setText(text);
			queryStudentGradeByServer();
		}else{
			finish();
		}
	}
	private void initData2View(){
		ly_loading.setVisibility(View.GONE);
		// An empty list, whether from a non-"0" code or a missing body, falls through to the empty
		// view.
		if(data != null && data.size() > 0){
			empty_list_item.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			// The adapter is built once, with the project's score; later loads only rebind the new
			// list.
			if(adapter == null){
				adapter = new ExerciseConstitutionDetailAdapter(this, data, R.layout.item_student_grade);
				adapter.setScore(bean.getScore());
				listview.setAdapter(adapter);
			}else{
				adapter.bindData(data);
			}
		}else{
			empty_list_item.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		}
	}
	/**
	 * A network error hides the list and shows the empty view, the same as an empty result.
	 */
	private void handleError(){
		ly_loading.setVisibility(View.GONE);
		empty_list_item.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
	}
	private void queryStudentGradeByServer() {
		JSONObject request = getParams_2().getJsonObject();
		LogUtil.i(TAG,"queryStudentGradeByServer:"+request.toString());
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG,
				new VolleyInterface() {

					@Override
					public void onMySuccess(JSONObject response) {
						LogUtil.i(TAG, "queryStudentGradeByServer:"+response.toString());
						// Clearing before the code check means a failed code leaves an empty list
						// rather than stale rows.
						data.clear();
						String result = response.optString("code");
						if ("0".equals(result)) {

							JSONArray jsonArray = response
									.optJSONArray("body");
							if (jsonArray != null) {
								data = parseItems(jsonArray);
							}
						}
						// Posted on every success path, so the loading view always goes away.
						handler.sendEmptyMessage(WHAT_INIT_DATA_2_VIEW);
					}

					@Override
					public void onMyError(VolleyError error) {
						LogUtil.i(TAG, error.toString());
						Util.toast(R.string.error_network_wrong);
						handler.sendEmptyMessage(WHAT_FAILED);
					}
				});
	}
	private JsonRequest getParams_2(){
		JsonRequest req = new JsonRequest();
		req.put("cmd", "88");
		req.put("action", "13");
		req.put("tid", "0");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("classId", classId);
		// The project id is sent as "level", and currpage is fixed at "1", so only the first page
		// is requested.
		req.put("level",bean.getId());
		req.put("type",String.valueOf(type));

		req.put("currpage", "1");
		return req;
	}
	/**
	 * ListType gives Gson the element type, so the JSON array becomes a list of StudentGradeBean.
	 */
	private List<StudentGradeBean> parseItems(JSONArray array) {
		Gson gson = new Gson();
		return gson.fromJson(array.toString(),
				new ListType(StudentGradeBean.class));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.ll_select_class:
			// The chosen class comes back in onActivityResult under LemiActivity.SELECT_CLASS.
			SelClassesByGradeActivity.go2SelectClasses(this, false, false,false, null);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case LemiActivity.SELECT_CLASS:
			if (data != null) {
				String classid = data.getStringExtra("classid");
				// Reloads only when the class id differs; choosing the same class again does
				// nothing.
				if (classid != null && !classid.equals(classId)) {
					classId = data.getStringExtra("classid");
					className = data.getStringExtra("classname");
					tv_class_name.setText(className);
					queryStudentGradeByServer();
				}
			}
			break;
		// Request code 1 comes from onItemClick; the list reloads whatever the result code, and
		// setResult(1) passes the change on to this screen's caller.
		case 1:
			setResult(1);
			queryStudentGradeByServer();
			break;
		}
	}
	@Override
	public void finish() {
		super.finish();
		// Leaves with the left-to-right slide, the reverse of the right-to-left slide used when
		// opening the comment screen.
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onPause(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Converts the list position to an adapter index: with one header, position 3 is item 2,
		// and a tap on the header gives -1 and is ignored.
		int i = position - listview.getHeaderViewsCount();
		if(i > -1){
			StudentGradeBean studentGradeBean = adapter.getItem(i);
			Intent intent = new Intent(this, LiteracyProjectCommentActivity.class);
			intent.putExtra("projectBean",bean);
			intent.putExtra("classId",classId);
			intent.putExtra("className",className);
			intent.putExtra("year",year);
			intent.putExtra("type",type);
			intent.putExtra("studentGradeBean",studentGradeBean);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
		}
	}
}
