/*
 * Shows one class's literacy evaluation grades for a single item, with the class and year passed
 * in by the caller. initView sets the header and label. When qe3Method is "2" or "5", it first
 * loads the level/score pairs (action 20) into qe3ScoreList and then, from that callback, the
 * grades (action 21); otherwise it loads the grades directly. Grades go through `data` and a
 * handler message to the list on the main thread. Tapping a row, when editing is allowed and the
 * method is not "4", opens the comment screen with the item, class, year, pairs and the student's
 * record, and a return under request code 1 reloads.
 */
package com.norneren.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.LiteracyStudentAdapter;
import com.norneren.home.bean.LabelBean;
import com.norneren.home.bean.LiteracyBean;
import com.norneren.home.bean.StudentGradeBean2;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiteracyStudentActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private String TAG = LiteracyStudentActivity.class.getSimpleName();
	private TextView tv_label;
	private ListView listview;
	private TextView tv_class_name;
	private String classId = "";
	private String className = "";
	private LiteracyStudentAdapter adapter;
	private LiteracyBean bean;
	private String year = "";
	private List<StudentGradeBean2> data = new ArrayList<StudentGradeBean2>();
	private View empty_list_item;
	private View ly_loading;
	/**
	 * Read from the intent and false when missing; rows open the comment screen only when this is
	 * true.
	 */
	private boolean editable = false;
	private final int WHAT_INIT_DATA_2_VIEW = 1;
	private final int WHAT_FAILED = 2;
	/**
	 * Filled by queryQe3IdCommentByServer and cleared on each successful response; a copy goes to
	 * the comment screen only when it is not empty.
	 */
	private List<LabelBean> qe3ScoreList = new ArrayList<LabelBean>();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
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
		initData();
		initView();
	}

	private void initData() {
		year = getIntent().getStringExtra("year");
		bean = getIntent().getParcelableExtra("bean");
		// Class id and name come from the intent, so the class picker is hidden below.
		classId = getIntent().getStringExtra("classId");
		className = getIntent().getStringExtra("className");
		editable = getIntent().getBooleanExtra("editable",false);
		LogUtil.i(TAG,"year="+year+",classId="+classId+",className="+className+",editable="+editable);
	}

	private void initView() {
		tv_label = (TextView) findViewById(R.id.tv_label);
		listview = (ListView) findViewById(R.id.listview);
		empty_list_item = findViewById(R.id.empty_list_item);
		ly_loading = findViewById(R.id.ly_loading);
		tv_class_name = (TextView) findViewById(R.id.tv_class_name);
		findViewById(R.id.ll_select_class).setVisibility(View.GONE);
		View back = findViewById(R.id.back);
		back.setOnClickListener(this);
		TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
		tv_common_title.setText("学生素养评价成绩");
		View view = getLayoutInflater().inflate(R.layout.head_list_1, null);
		TextView tv_head_0 = (TextView) view.findViewById(R.id.tv_head_0);
		TextView tv_head_1 = (TextView) view.findViewById(R.id.tv_head_1);
		TextView tv_head_2 = (TextView) view.findViewById(R.id.tv_head_2);
		// Gives the name column a weight of 1 inside its LinearLayout header row.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tv_head_1.getLayoutParams();
		params.weight = 1;
		tv_head_1.setLayoutParams(params);
		tv_head_0.setText("学号");
		tv_head_1.setText("名字");
		tv_head_2.setText("评分");
		listview.addHeaderView(view);
		listview.setOnItemClickListener(this);
		if (classId != null && className != null) {
			tv_class_name.setText(className);
		}
		if (bean != null && year != null) {
            String title ;
            if (bean.getQe3Title() == null){
            	title = "";
			}else {
            	title = bean.getQe3Title();
			}
			// The label holds the class name, the title (empty when null) and the remark, on three
			// lines.
			String text = className + "\n" + title + "\n" +
					bean.getQe3Remark();
			tv_label.setText(text);
			// Methods "2" and "5" need the level/score pairs first, and the grade query then runs
			// from that request's callbacks.
			if ("2".equals(bean.getQe3Method())||"5".equals(bean.getQe3Method())) {
				queryQe3IdCommentByServer();
			}else {
				queryStudentGradeByServer();
			}
		} else {
			finish();
		}
	}

	private void initData2View() {
		ly_loading.setVisibility(View.GONE);
		if (data != null && data.size() > 0) {
			empty_list_item.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			if (adapter == null) {
				// The row layout is head_list_1, the same layout as the header, and the adapter
				// gets the item's method and score once.
				adapter = new LiteracyStudentAdapter(this, data,
						R.layout.head_list_1);
				adapter.setQe3Method(bean.getQe3Method());
				adapter.setScore(bean.getQe3Score());
				listview.setAdapter(adapter);
			} else {
				adapter.bindData(data);
			}
		} else {
			empty_list_item.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		}
	}

	private void handleError() {
		ly_loading.setVisibility(View.GONE);
		empty_list_item.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
	}

	private void queryStudentGradeByServer() {
		JSONObject request = getParams_2().getJsonObject();
		LogUtil.i(TAG, "queryStudentGradeByServer:" + request.toString());
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG,
				new VolleyInterface() {

					@Override
					public void onMySuccess(JSONObject response) {
						LogUtil.i(TAG,
								"queryStudentGradeByServer:" + response.toString());
						// Cleared before the code check, so a failed code shows the empty view
						// instead of old rows.
						data.clear();
						String result = response.optString("code");
						if ("0".equals(result)) {

							JSONArray jsonArray = response.optJSONArray("body");
							if (jsonArray != null) {
								data = parseItems(jsonArray);
							}
						}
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

	/**
	 * Asks for the grades of this class, year and item, with currpage fixed at "1".
	 */
	private JsonRequest getParams_2() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "88");
		req.put("action", "21");
		req.put("tid", "0");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("yearId", year);
		req.put("classId", classId);
		req.put("qe3Id", bean.getQe3Id());
		req.put("qe3Exam", bean.getQe3Exam());
		req.put("currpage", "1");
		return req;
	}

	private List<StudentGradeBean2> parseItems(JSONArray array) {
		Gson gson = new Gson();
		return gson.fromJson(array.toString(),
				new ListType(StudentGradeBean2.class));
	}

	private void queryQe3IdCommentByServer(){
		JSONObject request = getQe3IdParams().getJsonObject();
		LogUtil.i(TAG,"queryQe3IdCommentByServer:"+request.toString());
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG,
				new VolleyInterface() {

					@Override
					public void onMySuccess(JSONObject response) {
						LogUtil.i(TAG, "queryQe3IdCommentByServer:"+response.toString());

						try {
							qe3ScoreList.clear();
							String result = response.optString("code");
							if ("0".equals(result)) {
								//解析评语和评分字符串
								JSONObject object = response.getJSONObject("body");
								String levels = object.optString("levels");
								String scores = object.optString("scores");
								// The two comma lists pair up by position: levels "A,B,C" with
								// scores "10,8,6" give three pairs; unequal counts give none;
								// "A,,C" with "10,8,6" skips the empty piece and keeps A/10 and
								// C/6.
								boolean isContainLevel = levels.contains(",");
								boolean isContainScore = scores.contains(",");
								if (isContainLevel && isContainScore) {
									String[] levelStrs = levels.split(",");
									String[] scoresStrs = scores.split(",");
									if (levelStrs.length == scoresStrs.length) {
										for (int i = 0; i < levelStrs.length; i++) {
											if (!levelStrs[i].isEmpty() && !scoresStrs[i].isEmpty()) {
												qe3ScoreList.add(new LabelBean(levelStrs[i], scoresStrs[i]));
											}
										}
									}
								}else if (!isContainLevel && !isContainScore && !levels.isEmpty() && !scores.isEmpty()){
									qe3ScoreList.add(new LabelBean(levels, scores));
								}
							}
							LogUtil.i(TAG, "qe3ScoreList size "+ qe3ScoreList.size());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The grades load after every outcome here, whether the pairs parsed,
						// failed to parse or came back with a bad code.
						queryStudentGradeByServer();
					}

					@Override
					public void onMyError(VolleyError error) {
						LogUtil.i(TAG, error.toString());
						Util.toast(R.string.error_network_wrong);
						// On a network error the pairs list keeps what it held before, and the
						// grades are still loaded.
						queryStudentGradeByServer();
					}
				});
	}
	/**
	 * The pair request sends only the item id, not the class or year.
	 */
	private JsonRequest getQe3IdParams(){
		JsonRequest req = new JsonRequest();
		req.put("cmd", "88");
		req.put("action", "20");
		req.put("tid", "0");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("qe3Id", bean.getQe3Id());
		return req;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 comes from onItemClick, and the list reloads whatever result the comment
		// screen returns.
		case 1:
			queryStudentGradeByServer();
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows are not clickable for method "4", and otherwise open only when editable and the tap
		// is below the header.
		if(!"4".equals(bean.getQe3Method())){
			int i = position - listview.getHeaderViewsCount();
			if(i > -1 && editable){
				StudentGradeBean2 studentGradeBean = adapter.getItem(i);
				Intent intent = new Intent(this, LiteracyCommentActivity.class);
				intent.putExtra("literacyBean",bean);
				intent.putExtra("classId",classId);
				intent.putExtra("className",className);
				intent.putExtra("year",year);
				if (qe3ScoreList.size()>0) {
					// Sends a new ArrayList copy; when there are no pairs the extra is left out
					// completely.
					intent.putExtra("qe3ScoreList", new ArrayList<LabelBean>(qe3ScoreList));
				}
				intent.putExtra("studentGradeBean", studentGradeBean);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}

		}
	}
}
