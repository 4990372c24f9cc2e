/*
 * Lets the user pick one or several classes from the school's class list. The list can be filtered
 * by division and by grade. On create it reads the launch extras, binds the views and posts a
 * request for the class list. The response fills divisionData. The handler then runs
 * initClassData, which filters divisionData into data, and then initClassData2View, which draws
 * data as labels in rows of three. Taps on labels edit the shared selectData list. Single-select
 * mode returns the first pick at once. Multi-select mode returns the whole list when the save
 * button is pressed.
 */
package com.norneren.mt.client.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.android.volley.VolleyError;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.adapter.SingleTextListAdapter;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.service.MyBean;
import com.norneren.school.bean.DivisionBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelClassesByGradeActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Log tag used for every log line and as the tag of the network request.
	 */
	private String TAG = SelClassesByGradeActivity.class.getSimpleName();
	/**
	 * Holds only the last label highlighted by addLabelToView or by a tap, so single-select mode
	 * can restore its normal look when another label is chosen.
	 */
	private TextView currentTextView;//记录前一个选中班级的textView
	/**
	 * Starts as the list passed in the launch intent. Every add, contains and remove on it relies
	 * on Classes equality, because the tap listener compares freshly built Classes objects against
	 * the stored ones.
	 */
	private ArrayList<Classes> selectData = new ArrayList<>();//保存前一次选中的班级信息
	/**
	 * One entry per division/grade pair from the server, each holding its classes. Filtering and
	 * grade-id lookups read it.
	 */
	private List<DivisionBean> divisionData = new ArrayList<>();
	/**
	 * The filtered classes currently drawn, in label order. getIndex reports positions in this
	 * list.
	 */
	private List<Classes> data = new ArrayList<>();
	private boolean isMultiSelect = false;
	private boolean isShowAll = false;
	private boolean showSchool  = false; //显示园方班级
	private PopupWindow pw_grade,pw_division;

	private ClassesClickListener classesClickListener;

	private LinearLayout ly_select_layout,ll_division,ll_grade,ll_show_classes;
	private TextView tv_grade,tv_division;
	private SingleTextListAdapter adapter_grade,adapter_division;

	private final int WHAT_INIT_DATA_2_VIEW = 1;
	private final int WHAT_INIT_DATA = 2;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case WHAT_INIT_DATA_2_VIEW:
					initClassData2View();
					break;
				case WHAT_INIT_DATA:
					initClassData();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_classes_by_grade);
		initData();
		initView();
		// Started only after initView, because the response path reads tv_division and tv_grade.
		queryClassDataByServer();
	}
	/**
	 * 
	 * @param context
	 * @param showSchool  是否显示园方班级
	 * @param isMultiSelect 是否多选
	 * @param isShowAll 是否显示 全部
	 * @param selectData 选择的班级
	 */
	public static void go2SelectClasses(Activity context,boolean showSchool,boolean isMultiSelect,boolean isShowAll,ArrayList<Classes> selectData){
		// The selectData extra is left out when the list is null. In that case initData keeps the
		// field's own empty list.
		Intent intent = new Intent(context,SelClassesByGradeActivity.class);
		intent.putExtra("showSchool", showSchool);
		intent.putExtra("isMultiSelect", isMultiSelect);
		intent.putExtra("isShowAll", isShowAll);
		if(selectData!=null){
			intent.putParcelableArrayListExtra("selectData", selectData);
		}
		// The caller gets the result in onActivityResult under request code
		// LemiActivity.SELECT_CLASS.
		context.startActivityForResult(intent, LemiActivity.SELECT_CLASS);
		context.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}
	
	private void initData(){
		showSchool = getIntent().getBooleanExtra("showSchool", false);
		// The extra replaces the default list only when it was actually sent.
		if(getIntent().hasExtra("selectData"))
			selectData = getIntent().getParcelableArrayListExtra("selectData");
		isMultiSelect = getIntent().getBooleanExtra("isMultiSelect", false);
		isShowAll = getIntent().getBooleanExtra("isShowAll", false);
		Classes currentSelClass = LemiApp.getInstance().getSelClass();
		// In single-select mode with nothing preselected, the app's current class is added, so its
		// label shows as chosen when the labels are drawn.
		if(selectData!=null&&selectData.size()==0&&!isMultiSelect){
			 selectData.add(currentSelClass);
		}
	}
	
	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_common_title)).setText("选择班级");
		// Only multi-select mode shows the right title button. It acts as the save button handled
		// in onClick.
		if(isMultiSelect){
			TextView tv_right = (TextView) findViewById(R.id.tv_right);
			tv_right.setText(R.string.save);
			tv_right.setOnClickListener(this);
			tv_right.setVisibility(View.VISIBLE);
		}

		tv_division = (TextView) findViewById(R.id.tv_division);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		ll_show_classes = (LinearLayout) findViewById(R.id.ll_show_classes);
		ll_division = (LinearLayout) findViewById(R.id.ll_division);
		ll_grade = (LinearLayout) findViewById(R.id.ll_grade);
		ly_select_layout = (LinearLayout) findViewById(R.id.ly_select_layout);
		findViewById(R.id.tv_reset).setOnClickListener(this);
		findViewById(R.id.tv_select_all).setOnClickListener(this);

		ll_division.setOnClickListener(this);
		ll_grade.setOnClickListener(this);

		// One listener instance is shared by every class label. Each label tells its class apart
		// through the view tag.
		classesClickListener = new ClassesClickListener();
	}
	/**
	 * 初始化班级信息 保存到data
 	 */
	private void initClassData(){
		// Rebuilt from scratch on every filter change: the "全部" entry goes first, then matching
		// classes, then the school entry last.
		data.clear();
		if(isShowAll){
			Classes bean = new Classes();
			// The "全部" entry uses the id "-1". getGradeId finds no grade for it and returns an
			// empty string.
			bean.setClassid("-1");
			bean.setClassname("全部");
			data.add(bean);
		}
		String division_str = tv_division.getText().toString();
		String grade_str = tv_grade.getText().toString();
		if(divisionData!= null && divisionData.size()>0){
			for (DivisionBean bean :divisionData){
				List<Classes> classes = bean.getList();
				// Divisions or grades with no classes add nothing and are skipped.
				if(classes.size()==0){
					continue;
				}
				// The four branches together keep a bean when its division equals the division
				// filter or that filter is "全部", and its grade equals the grade filter or that
				// filter is "全部". For example, division "X" with grade "全部" keeps every class of
				// every bean whose division is X.
				if("全部".equals(division_str) && "全部".equals(grade_str)){
					data.addAll(classes);
					continue;
				}else{
					if(division_str.equals(bean.getDivision())
							&& "全部".equals(grade_str)){
						data.addAll(classes);
						continue;
					}else{
						if(division_str.equals(bean.getDivision())
								&& grade_str.equals(bean.getGradename())){
							data.addAll(classes);
							continue;
						}else{
							if("全部".equals(division_str)
									&& grade_str.equals(bean.getGradename()) ){
								data.addAll(classes);
								continue;
							}
						}
					}
				}
			}
		}

		MyBean myBean = LemiApp.getInstance().getMy();
		// The school entry takes the user's school id as its class id. This is how the tap
		// listener recognises it and marks isSchool.
		if(showSchool){
			Classes classes = new Classes();
			classes.setClassid(myBean.getSid());
			classes.setClassname(myBean.getSchoolname());
			classes.setIsSchool(true);
			data.add(classes);
		}
		LogUtil.d(TAG,"学部："+division_str + " 年级："+grade_str +" class data size "+data.size());
		handler.sendEmptyMessage(WHAT_INIT_DATA_2_VIEW);
	}
	/**
	 * 把班级信息加到视图上
	 */
	private void initClassData2View(){
		// The loading view is hidden in both outcomes, including after a network error, which
		// reaches here with data empty.
		findViewById(R.id.ly_loading).setVisibility(View.GONE);
		if(data.size()>0){
			addLabelToView();
			findViewById(R.id.empty_list_item).setVisibility(View.GONE);
			if (isMultiSelect) {
				ly_select_layout.setVisibility(View.VISIBLE);
			}
		}else{
			findViewById(R.id.empty_list_item).setVisibility(View.VISIBLE);
			// In multi-select mode the select-all/reset bar shows only while there are labels to
			// act on.
			ly_select_layout.setVisibility(View.GONE);
		}
	}
	/**
	 * 将班级标签添加到布局上
	 */
	private void addLabelToView() {
		// Old labels are removed first, so each filter change redraws the whole grid.
		ll_show_classes.removeAllViews();
		LinearLayout lineLinear = new LinearLayout(this);//每行的linearlayout，每行放三个view
		int padding = Util.dip2px(this, 10);
		// Three labels per row, each with a left and right margin of padding, so six paddings are
		// subtracted. For example, a 1080 px screen with 30 px padding gives labels (1080 - 180) /
		// 3 = 300 px wide.
		int width = (Util.screenWidth - padding*3*2)/3;
		LayoutParams lineLp =new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lineLp.topMargin = padding;
		lineLp.bottomMargin = padding;

		for(int i=0;i<data.size();i++) {
			Classes bean = data.get(i);
			TextView itemTextview = new TextView(this);
			LayoutParams itemLp =new LayoutParams(width,LayoutParams.WRAP_CONTENT);
			itemLp.leftMargin = padding;
			itemLp.rightMargin = padding;
			itemTextview.setPadding(0, padding, 0, padding);
			itemTextview.setGravity(Gravity.CENTER);

			// Labels found in selectData start highlighted. currentTextView ends up pointing at
			// the last such label.
			if(selectData.contains(bean)){
				currentTextView = itemTextview;
				itemTextview.setTextColor(getResources().getColor(R.color.white));
				itemTextview.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_my_lable_solid_red));
			}else{
				itemTextview.setTextColor(getResources().getColor(R.color.listview_content_text_color));
				itemTextview.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
			}
			// The class id stored here is the only link back to the Classes entry when the label
			// is tapped.
			itemTextview.setTag(bean.getClassid());
			itemTextview.setOnClickListener(classesClickListener);
			itemTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			String name = bean.getClassname();

			itemTextview.setText(name);

			lineLinear.addView(itemTextview, itemLp);

			// Indices 2, 5, 8 and so on close a row. The row is attached, and a fresh row with its
			// own layout params is started.
			if (i % 3 == 2) {
				ll_show_classes.addView(lineLinear, lineLp);
				lineLinear = new LinearLayout(this);
				lineLp =new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lineLp.topMargin = padding;
				lineLp.bottomMargin = padding;
			}
		}
		// Attaches the row still open after the loop. It holds the leftover one or two labels, or
		// none when the count divides by three.
		ll_show_classes.addView(lineLinear, lineLp);
	}

	/**
	 * Single-select result. It sends the first selected class back on the launching intent, so the
	 * original extras travel along with classid, classname, position and gradeid.
	 */
	private void onSaveSimpleData(){
		Intent intent = getIntent();
		Classes selected = selectData.get(0);
		if(!selected.isSchool()){//园方班级id为所在园的id，所以不能设置为选择班级
			LemiApp.getInstance().setSelClass(selected);
		}
		String id = selected.getClassid();
		String name = selected.getClassname();
		// The position is the index in the current filtered data. With isShowAll the "全部" entry
		// sits at 0, so the first real class is at 1. An id not found also yields 0.
		int position = getIndex(id);
		LogUtil.i(TAG,"classid="+id+",classname="+name+",position="+position+",isSchool="+selected.isSchool());
		String classid = selected.getClassid();
		intent.putExtra("classid",classid);
		intent.putExtra("classname",selected.getClassname());
		intent.putExtra("position", position);
		intent.putExtra("gradeid",getGradeId(classid));
		setResult(LemiActivity.SELECT_CLASS, intent);
		finish();
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
	}

	/**
	 * 根据班级id 查询对应的年级id
	 * @param classid
	 * @return
	 */
	private String getGradeId(String classid){
		// Searches every division/grade bean for the class. It returns the id of the first bean
		// whose classes include it, or an empty string when none does or classid is null.
		if(classid!=null){
			for (DivisionBean bean :divisionData){
				List<Classes> classes = bean.getList();
				if(classes.size()==0){
					continue;
				}
				for (Classes item:classes){
					if(classid.equals(item.getClassid())){
						return bean.getId();
					}
				}
			}
		}
		return "";
	}
	
	/**
	 * The loop stops at the first class whose id matches, and the default is 0.
	 */
	private int getIndex(String id) {
		int position = 0;
		for(int i=0;i<data.size();i++){
			Classes bean = data.get(i);
			if(bean.getClassid().equals(id)){
				position = i;
				break;
			}
		}
		return position;
	}
	/**
	 * 多选返回参数
	 */
	private void onSaveData(){
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("selectData", selectData);
		setResult(117, intent);
		finish();
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
	}

	/***
	 * 通过网络请求得到班级信息
	 */
	private void queryClassDataByServer() {
		// The request carries fixed command fields plus the user's school id and the app's cid
		// from getClassParam.
		JSONObject request = getClassParam().getJsonObject();
		LogUtil.i(TAG, "queryClassDataByServer:" + request.toString());
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				Util.hideProgress();
				LogUtil.i(TAG, "queryClassDataByServer" + response.toString());
				doResponse(response);
			}

			@Override
			public void onMyError(VolleyError error) {
				LogUtil.i(TAG, error.toString());
				Util.hideProgress();
				Util.toast(getString(R.string.error_network_wrong));
				// After an error no parsing happens. The view step runs with whatever data already
				// holds, which on the first load is empty, so the empty view shows.
				handler.sendEmptyMessage(WHAT_INIT_DATA_2_VIEW);
			}
		});
	}
	private void doResponse(JSONObject response){
		// Only code "0" replaces divisionData. Any other code leaves the earlier data in place,
		// but the filter step still runs.
		if ("0".equals(response.optString("code"))){
			try {
				// Cleared before parsing, and beans are added one at a time. A JSONException, for
				// example from a missing classinfo array, stops the loop with only the beans
				// parsed so far kept.
				divisionData.clear();
				JSONArray ja = response.getJSONArray("body");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jsonObject = ja.getJSONObject(i);
					DivisionBean bean = new DivisionBean();
					bean.setId(jsonObject.optString("id"));
					bean.setDivision(jsonObject.optString("division"));
					bean.setGradename(jsonObject.optString("gradename"));
					JSONArray classArray = jsonObject.getJSONArray("classinfo");
					for (int j = 0; j < classArray.length(); j++) {
						JSONObject object = classArray.getJSONObject(j);
						Classes classes = new Classes();
						classes.setClassid(object.optString("classid"));
						classes.setClassname(object.optString("cname"));
						bean.getList().add(classes);
					}
					divisionData.add(bean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Posted in every case, so the filter and view steps always follow a response.
		handler.sendEmptyMessage(WHAT_INIT_DATA);
	}

	private JsonRequest getClassParam() {
		String sid = LemiApp.getInstance().getMy().getSid();
		JsonRequest req = new JsonRequest();
		req.put("cmd", "97");
		req.put("action", "5");
		req.put("tid", "0");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("sid", sid);
		return req;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back:
				onBackPressed();
				break;
			case R.id.tv_right:
				onSaveData();
				break;
			case R.id.tv_select_all:
				// Copies every shown entry into the selection, including any "全部" and school
				// entries, and then paints every label as selected.
				if(selectData!=null&&data!=null) {
					selectData.clear();
					for (Classes classes:data) {
						selectData.add(classes);
					}
					int childCount = ll_show_classes.getChildCount();
					for (int i = 0; i < childCount; i++) {
						// These casts rely on addLabelToView's layout: rows are LinearLayouts and
						// their children are the label TextViews.
						LinearLayout linearLayout = (LinearLayout) ll_show_classes.getChildAt(i);
						int count =  linearLayout.getChildCount();
						for (int j = 0; j < count; j++) {
							TextView textView = (TextView) linearLayout.getChildAt(j);
							textView.setTextColor(getResources().getColor(R.color.white));
							textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_my_lable_solid_red));
						}
					}
				}
				break;
			case R.id.ll_grade:
				showSelectGradePopupWindow();
				break;
			case R.id.tv_reset:
				// Empties the selection and paints every label in the unselected style. The
				// visible labels stay as they are.
				if(selectData!=null&&data!=null) {
					selectData.clear();
					int childCount = ll_show_classes.getChildCount();
					for (int i = 0; i < childCount; i++) {
						LinearLayout linearLayout = (LinearLayout) ll_show_classes.getChildAt(i);
						int count =  linearLayout.getChildCount();
						for (int j = 0; j < count; j++) {
							TextView textView = (TextView) linearLayout.getChildAt(j);
							textView.setTextColor(getResources().getColor(R.color.listview_content_text_color));
							textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
						}
					}
				}
				break;
			case R.id.ll_division:
				showSelectDivisionPopupWindow();
				break;

		}
	}

	/**
	 * 弹出学部选择框
	 */
	private void showSelectDivisionPopupWindow(){
		// Nothing to choose from until the server data has arrived.
		if(divisionData.size()==0){
			return;
		}
		// The popup is built once, so its division list is a snapshot of divisionData at the first
		// tap.
		if(pw_division == null){
			ListView listView = new ListView(this);
			listView.setBackgroundResource(R.drawable.shape_time_item);
			List<String> stringList = new ArrayList<>();
			stringList.add("全部");
			for (DivisionBean bean:divisionData) {
				// "全部" first, then each non-empty division name once, in the order it first
				// appears.
				if(!TextUtils.isEmpty(bean.getDivision())&&!stringList.contains(bean.getDivision())){
					stringList.add(bean.getDivision());
				}
			}
			adapter_division = new SingleTextListAdapter(this, stringList);
			listView.setAdapter(adapter_division);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					pw_division.dismiss();
					String text = (String) adapter_division.getItem(position);
					// Choosing a different division resets the grade filter to "全部" before
					// refiltering, since the old grade may not exist in the new division. Choosing
					// the same division does nothing.
					if(!tv_division.getText().toString().equals(text)){
						tv_division.setText(text);
						tv_grade.setText("全部");
						handler.sendEmptyMessage(WHAT_INIT_DATA);
					}
				}
			});
			pw_division = new PopupWindow(listView, Util.screenWidth/2, ViewGroup.LayoutParams.WRAP_CONTENT);
			pw_division.setBackgroundDrawable(new BitmapDrawable());
			pw_division.setOutsideTouchable(true);
			pw_division.setFocusable(true);
		}
		pw_division.showAsDropDown(ll_division, 2, 2);
	}
	/**
	 * 弹出年级选择框
	 */
	private void showSelectGradePopupWindow(){
		if(divisionData.size()==0){
			return;
		}
		// The grade popup is also built once. Later taps only rebind its list when the grades for
		// the current division have changed.
		if(pw_grade == null){
			ListView listView = new ListView(this);
			listView.setBackgroundResource(R.drawable.shape_time_item);
			adapter_grade = new SingleTextListAdapter(this, getGradeData());
			listView.setAdapter(adapter_grade);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					pw_grade.dismiss();
					String text = (String) adapter_grade.getItem(position);
					if(!tv_grade.getText().toString().equals(text)){
						tv_grade.setText(text);
						handler.sendEmptyMessage(WHAT_INIT_DATA);
					}
				}
			});
			pw_grade = new PopupWindow(listView, Util.screenWidth/2, ViewGroup.LayoutParams.WRAP_CONTENT);
			pw_grade.setBackgroundDrawable(new BitmapDrawable());
			pw_grade.setOutsideTouchable(true);
			pw_grade.setFocusable(true);
		}else{
			List<String> tempData = getGradeData();
			List<String> data = adapter_grade.getData();
			// 当满足if时，则表示年级的数据发生了变化，需要重新绑定
			if(!isSameData(tempData, data)){
				adapter_grade.bindData(tempData);
			}
		}
		pw_grade.showAsDropDown(ll_grade, 2, 2);
	}

	/**
	 * Equal only when both lists are non-null, have the same size and match element by element in
	 * order. For example, ["全部","A"] against ["全部","B"] gives false and triggers a rebind. A null
	 * element in tempData also gives false.
	 */
	private boolean isSameData(List<String> tempData,List<String> data){
		if(tempData!=null&&data!=null){
			if(tempData.size()==data.size()){
				boolean result = true;
				for (int i = 0; i < tempData.size(); i++) {
					if(tempData.get(i)==null){
						return false;
					}
					if(!tempData.get(i).equals(data.get(i))){
						result = false;
						break;
					}
				}
				return result;
			}
		}
		return false;
	}
	/**
	 * 根据学部获取对应的年级数据
	 * @return
	 */
	private List<String> getGradeData(){
		// "全部" first, then the grade name of each bean with a non-empty division that matches the
		// division filter, or of every such bean under "全部". Names shared by several beans appear
		// once per bean.
		List<String> stringList = new ArrayList<>();
		stringList.add("全部");
		String division_str = tv_division.getText().toString();
		for (DivisionBean bean:divisionData) {
			if(!TextUtils.isEmpty(bean.getDivision())){
				if(division_str.equals("全部")){
					stringList.add(bean.getGradename());
				}else if(division_str.equals(bean.getDivision())){
					stringList.add(bean.getGradename());
				}
			}
		}
		LogUtil.d(TAG,"grade size "+stringList.size());
		return stringList;
	}

	@Override
	public void finish() {
		// Every close, including the back button, uses the left-to-right transition.
		super.finish();
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
	}

	private class ClassesClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			// The tag holds the class id set in addLabelToView. The name is read back from the
			// label text.
			String id = (String) view.getTag();
			TextView textView = (TextView) view;
			Classes bean = new Classes();
			bean.setClassid(id);
			bean.setClassname(textView.getText().toString());
			// Marked as school only when school entries are shown and the id equals the user's
			// school id.
			bean.setIsSchool(showSchool && TextUtils.equals(id, LemiApp.getInstance().getMy().getSid()));
			if(!isMultiSelect){
				//单选,保存前一次选中班级的信息并恢复初始化状态
				if(currentTextView!=null && (textView != currentTextView)){
					currentTextView.setTextColor(getResources().getColor(R.color.listview_content_text_color));
					currentTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
				}
				// In single-select mode the list is emptied, so the branch below always adds the
				// tapped class. Tapping the already-selected label therefore selects it again and
				// returns.
				if (selectData.size() > 0) {
					selectData.clear();
				}
			}
			currentTextView=textView;
			// In multi-select mode a tap toggles: absent classes are added and highlighted, and
			// present ones are removed and unhighlighted.
			if(!selectData.contains(bean)){
				textView.setTextColor(getResources().getColor(R.color.white));
				textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_my_lable_solid_red));
				selectData.add(bean);
			}else{
				textView.setTextColor(getResources().getColor(R.color.listview_content_text_color));
				textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
				selectData.remove(bean);
			}
			if(!isMultiSelect){
				// Single-select mode finishes right after a pick, returning selectData's first
				// entry through onSaveSimpleData.
				if (selectData.size() > 0) {
					onSaveSimpleData();
				}
			}
		}
	}
}
