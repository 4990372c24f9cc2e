/*
 * Shows a weekly school meal menu and opens the library, class-contact and class-brand screens.
 * onCreate wires the views, calls showLocalData(TAG), then posts a JSON query through Volley.
 * showData turns a successful response into the shared courses array, caches the raw response and
 * selects today's tab through setDateEvent. The tab listener and setDateEvent both read courses at
 * the same fixed indices, so the text a tab shows depends only on that array.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cc.leme.jf.mt.client.ui.LibraryActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.classbrand.activity.ClassBrandManagerActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.activity.MyClassContactActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 生活界面（食谱，图书借阅，联系人，电子班牌）
 */
public class HomeLifeActivity extends LemiActivity implements View.OnClickListener{

	/**
	 * Used both as the log tag and as the prefix of the cache key written in showData.
	 */
	private String TAG = "schooldinner";

	private RadioGroup menuBar;

	/**
	 * Seven tabs, Monday to Sunday; only the first five map to menu entries in courses.
	 */
	private final int menuIds[] = {
			R.id.first_page,
			R.id.second_page,
			R.id.third_page,
			R.id.fourth_page,
			R.id.fivth_page,
			R.id.sixth_page,
			R.id.seventh_page,
	};

	private RadioButton[] menuButtons;

	private RelativeLayout library_rela;
	private RelativeLayout contact_rela;
	private RelativeLayout e_class_card_rela;

	private TextView mBreakfast;
	private TextView mLunch;
	private TextView mDinner;

	private SimpleAdapter saImageItems;
	/**
	 * Null until showData parses a response. The fields come in groups of five, as in parseRows'
	 * default "date#breakfast#lunch#dinner#note" row, and the first group is that header. So
	 * weekday k (Monday = 1) has breakfast, lunch and dinner at 5k+1, 5k+2 and 5k+3.
	 */
	private String[] courses;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_life);

		setBackEvent();
		setGuestureEvent(this, R.id.parentframe);

		menuBar = (RadioGroup) this.findViewById(R.id.menu_bar);
		// The listener is a field initializer, so it already exists when it is attached here.
		menuBar.setOnCheckedChangeListener(listener);

		mBreakfast=(TextView) findViewById(R.id.tv_breakfast);
		mLunch=(TextView) findViewById(R.id.tv_lunch);
		mDinner=(TextView) findViewById(R.id.tv_dinner);

		library_rela=(RelativeLayout) findViewById(R.id.library_rela);
		contact_rela=(RelativeLayout) findViewById(R.id.contact_rela);
		e_class_card_rela = (RelativeLayout) findViewById(R.id.e_class_card_rela);

		library_rela.setOnClickListener(this);
		contact_rela.setOnClickListener(this);
		e_class_card_rela.setOnClickListener(this);

		this.menuButtons = new RadioButton[this.menuIds.length];
		int i = 0;
		for (int id : this.menuIds) {
			this.menuButtons[i++] = (RadioButton) this.findViewById(id);
		}


		// Runs before the network fetch, so anything shown here is replaced once fetchData's
		// response reaches showData.
		showLocalData(TAG);
		fetchData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page and session tracking are paired with the onPageEnd and onPause calls in onPause.
		MobclickAgent.onPageStart(UmengEventKey.home_life_page); //统计页面
		MobclickAgent.onResume(this);          //统计时长
		MobclickAgent.onEvent(this, UmengEventKey.home_life_page);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.home_life_page);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.e_class_card_rela:
				startWebVeiwActivity();
				break;
			case R.id.library_rela://图书借阅
				Intent libraryIntent =new Intent(this,LibraryActivity.class);
				startActivity(libraryIntent);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				break;
			case R.id.contact_rela://联系人
				Intent contactIntent =new Intent(this,MyClassContactActivity.class);
				startActivity(contactIntent);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				break;
		}
	}

	/**
	 * 打开电子班牌
	 */
	private void startWebVeiwActivity() {
		startActivity(new Intent(this, ClassBrandManagerActivity.class));
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}
	private final RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(RadioGroup arg0, int arg1) {
			// Before any data is parsed, switching tabs leaves the texts as they are. Each length
			// guard also leaves the previous day's texts showing when that day's group is missing,
			// e.g. with 12 entries the second tab changes nothing.
			if (courses != null) {
				switch(arg1){
					case R.id.first_page:
						if(courses.length > 8){
							mBreakfast.setText("\t"+courses[6]);
							mLunch.setText("\t"+courses[7]);
							mDinner.setText("\t"+courses[8]);
						}
						break;
					case R.id.second_page:

						if(courses.length > 13){
							mBreakfast.setText("\t"+courses[11]);
							mLunch.setText("\t"+courses[12]);
							mDinner.setText("\t"+courses[13]);
						}
						break;
					case R.id.third_page:
						if(courses.length > 18){
							mBreakfast.setText("\t"+courses[16]);
							mLunch.setText("\t"+courses[17]);
							mDinner.setText("\t"+courses[18]);
						}
						break;
					case R.id.fourth_page:
						if(courses.length > 23){
							mBreakfast.setText("\t"+courses[21]);
							mLunch.setText("\t"+courses[22]);
							mDinner.setText("\t"+courses[23]);
						}
						break;
					case R.id.fivth_page:

						if(courses.length > 28){
							mBreakfast.setText("\t"+courses[26]);
							mLunch.setText("\t"+courses[27]);
							mDinner.setText("\t"+courses[28]);
						}

						break;
					case R.id.sixth_page:
						// Weekend tabs have no entries in courses and are blanked with a single
						// space.
						mBreakfast.setText(" ");
						mLunch.setText(" ");
						mDinner.setText(" ");

						break;
					case R.id.seventh_page:
						mBreakfast.setText(" ");
						mLunch.setText(" ");
						mDinner.setText(" ");
						break;
				}
			}
		}
	};

	//根据当前星期选中对应页并显示当天食谱
	private void setDateEvent() {
		Calendar c = Calendar.getInstance();
		// 获取星期:东八区
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		// Calendar numbers days from Sunday = 1 to Saturday = 7. For example, Wednesday gives "4",
		// which selects third_page and shows courses[16], [17] and [18].
		String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));

		if ("2".equals(mWay)) {
			// check() does not fire the listener when this tab is already selected, as on a later
			// refresh. So the texts are set here too, with the same guards as the listener.
			menuBar.check(R.id.first_page);
			if(courses != null && courses.length > 8){
				mBreakfast.setText("\t"+courses[6]);
				mLunch.setText("\t"+courses[7]);
				mDinner.setText("\t"+courses[8]);
			}
		} else if ("3".equals(mWay)) {
			menuBar.check(R.id.second_page);
			if(courses != null && courses.length > 13){
				mBreakfast.setText("\t"+courses[11]);
				mLunch.setText("\t"+courses[12]);
				mDinner.setText("\t"+courses[13]);
			}
		} else if ("4".equals(mWay)) {
			menuBar.check(R.id.third_page);
			if(courses != null && courses.length > 18){
				mBreakfast.setText("\t"+courses[16]);
				mLunch.setText("\t"+courses[17]);
				mDinner.setText("\t"+courses[18]);
			}
		} else if ("5".equals(mWay)) {
			menuBar.check(R.id.fourth_page);
			if(courses != null && courses.length > 23){
				mBreakfast.setText("\t"+courses[21]);
				mLunch.setText("\t"+courses[22]);
				mDinner.setText("\t"+courses[23]);
			}
		} else if ("6".equals(mWay)) {
			menuBar.check(R.id.fivth_page);
			if(courses != null && courses.length > 28){
				mBreakfast.setText("\t"+courses[26]);
				mLunch.setText("\t"+courses[27]);
				mDinner.setText("\t"+courses[28]);
			}
		} else if ("7".equals(mWay)) {
			menuBar.check(R.id.sixth_page);
		} else if ("1".equals(mWay)) {
			menuBar.check(R.id.seventh_page);
		}
	}


	private void fetchData() {
		// The progress indicator is cleared in both the success and the error callback.
		showProgress(true);
		JSONObject jo = doQuery().getJsonObject();
		LogUtil.d(TAG, jo.toString());
		// Volley delivers both callbacks on the main thread, so they can touch views directly.
		JsonObjectRequest req = new JsonObjectRequest(Constants.MT_JSON_SERVICE,jo,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jo) {
						LogUtil.d(TAG, jo.toString());
						HomeLifeActivity.this.showProgress(false);
						// The object is turned back into a string so that showData parses the same
						// format it caches.
						showData(jo.toString());
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				HomeLifeActivity.this.showProgress(false);
				LogUtil.d(TAG, arg0);
			}
		});
		getApp().addToRequestQueue(req);
	}

	/**
	 * Builds the menu query for the current class (cid) and user (sid) from the application
	 * object.
	 */
	private JsonRequest doQuery(){
		JsonRequest req=new JsonRequest();
		req.put("cmd", "40");
		req.put("action", "1");
		req.put("cid",getApp().getCid());
		req.put("sid",getApp().getMy().getSid());
		return req;
	}

	@Override
	protected void showData(String resp) {
		try {
			JSONObject jo=new JSONObject(resp);
			// Only code "0" with a non-empty body changes courses or the cache. Any other
			// response, or a parse exception, leaves the screen as it was and is only logged.
			if("0".equals(jo.getString("code"))){
				JSONArray ja=jo.getJSONArray("body");
				if(ja.length()>0){
					courses = parseRows(ja);
					// The cache key joins TAG with the class id, so each class gets its own stored
					// response.
					saveToData(TAG+getApp().getCid(), resp);
					setDateEvent();// 视图初始化
				}
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "qry ", ex);
		}
	}

    /**
     * One grid cell per courses entry, header included; courses must already be set, or the loop
     * dereferences null.
     */
    private void showTab(){
        GridView gridview = (GridView) findViewById(R.id.gridview);
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < courses.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemText", courses[i]);
            lstImageItem.add(map);
        }

        saImageItems = new SimpleAdapter(
		this,
		lstImageItem,//数据源
		R.layout.sc_dinneritem, //listItem的XML布局实现
		new String[] { "ItemText" },
		//动态数组与ImageItem对应的子项
		new int[] { R.id.tv_item });
        //ItemText对应的XML文件中的ID
        //添加并且显示
		gridview.setAdapter(saImageItems);
      }

	  /**
	   * A null array yields the five header names. A one-element array uses that element's
	   * "course" string. Any other length, or a failed read of "course", falls back to the header
	   * string. Java's split drops trailing empty fields, so "a#b##" gives only two entries. This
	   * is why the callers check courses.length before indexing.
	   */
	  public String[] parseRows(JSONArray jsonArray){
		  String str="日期#早餐#午餐#晚餐#备注";
		  String[] strings;
		  if(jsonArray==null){
		          strings=str.split("#");
		  }else{
			  if(jsonArray.length()==1){
				  try {
					JSONObject jo=jsonArray.getJSONObject(0);
					str=jo.getString("course");
				  } catch (Exception ex) {
				  LogUtil.d("parse dinner", ex);
				}
			  }
			  strings=str.split("#");
		        //将null字符串转为空字符串
			  for (int i=0;i<strings.length;i++){
				  // Turns literal "null" tokens into empty strings, e.g. "x#null#y" becomes {"x",
				  // "", "y"}.
				  if(strings[i]==null||"null".equals(strings[i])){
					  strings[i]="";
				  }
			  }
		  }
		 return strings;
	}

}
