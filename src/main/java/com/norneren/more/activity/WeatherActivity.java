/*
 * Shows a city's weather: the city name comes from the launching Intent, a local database lookup
 * turns it into a City record, and both go into a POST request. The JSON reply is parsed into four
 * WeatherInfo entries (today plus three forecast days), which then fill the fixed text views.
 * onCreate fixes the order: views are bound first, then the city and its record are resolved, then
 * the request is sent, because doQuery reads both fields. A background image for day or night is
 * picked from the device clock.
 */
package com.norneren.more.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.db.DBManager;
import com.norneren.client.util.LogUtil;
import com.norneren.more.bean.WeatherInfo;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.City;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherActivity extends LemiActivity {
	private static final String TAG = WeatherActivity.class.getSimpleName();
	private TextView tv_fengxiang;
	private TextView fengli;
	private TextView tv_curTemp;
	private TextView type;
	private ImageView mWeatherImg;
	private TextView tv_date;
	private TextView tv_week;
	private TextView tv_type;
	private TextView tv_temp;
	private TextView tv_fengli;
	private TextView tv_type2;
	private TextView tv_temp2;
	private TextView tv_fengli2;
	private TextView tv_date2;
	private TextView tv_week2;
	private TextView tv_type3;
	private TextView tv_temp3;
	private TextView tv_fengli3;
	private TextView tv_type4;
	private TextView tv_temp4;
	private TextView tv_fengli4;
	private TextView tv_date3;
	private TextView tv_week3;
	private TextView tv_type5;
	private TextView tv_temp5;
	private TextView tv_fengli5;
	private TextView tv_type6;
	private TextView tv_temp6;
	private TextView tv_fengli6;
	/**
	 * Filled only by doResult: index 0 is today and indices 1 to 3 are the next forecast days,
	 * which is the layout initData reads.
	 */
	private List<WeatherInfo> mWeathInfoList;
	/**
	 * Raw "city" extra from the Intent; may be null, in which case doQuery leaves the "city" key
	 * out.
	 */
	private String city;
	/**
	 * Result of the database lookup by city name; when null the "pid" key is left out of the
	 * request.
	 */
	private City pid;
	private TextView mTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_weather);
		initView();
		Intent intent = getIntent();
		city = intent.getStringExtra("city");
		
		setBackEvent();
		// mTitle is only non-null because initView ran above.
		mTitle.setText(city);
		
		DBManager db = new DBManager(this);
		// Must run before queryWeather, since doQuery reads pid; the database is closed right
		// after this single query.
		pid = db.queryCityByName(city);
		db.closeDB();
		
		initWeatherImg();
		queryWeather();
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		mWeatherImg = (ImageView) findViewById(R.id.iv_weather_bg);
		
		tv_fengxiang = (TextView) findViewById(R.id.tv_fengxiang);
		fengli = (TextView) findViewById(R.id.fengli);
		tv_curTemp = (TextView) findViewById(R.id.tv_curTemp);
		type = (TextView) findViewById(R.id.type);
		
		
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_week = (TextView) findViewById(R.id.tv_week);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_temp = (TextView) findViewById(R.id.tv_temp);
		tv_fengli = (TextView) findViewById(R.id.tv_fengli);
		
		tv_type2 = (TextView) findViewById(R.id.tv_type2);
		tv_temp2 = (TextView) findViewById(R.id.tv_temp2);
		tv_fengli2 = (TextView) findViewById(R.id.tv_fengli2);
		tv_date2 = (TextView) findViewById(R.id.tv_date2);
		tv_week2 = (TextView) findViewById(R.id.tv_week2);
		
		tv_type3= (TextView) findViewById(R.id.tv_type3);
		tv_temp3= (TextView) findViewById(R.id.tv_temp3);
		tv_fengli3 = (TextView) findViewById(R.id.tv_fengli3);
		tv_type4= (TextView) findViewById(R.id.tv_type4);
		tv_temp4= (TextView) findViewById(R.id.tv_temp4);
		tv_fengli4 = (TextView) findViewById(R.id.tv_fengli4);
		tv_date3 = (TextView) findViewById(R.id.tv_date3);
		tv_week3 = (TextView) findViewById(R.id.tv_week3);
		
		tv_type5 = (TextView) findViewById(R.id.tv_type5);
		tv_temp5 = (TextView) findViewById(R.id.tv_temp5);
		tv_fengli5 = (TextView) findViewById(R.id.tv_fengli5);
		
		tv_type6 = (TextView) findViewById(R.id.tv_type6);
		tv_temp6 = (TextView) findViewById(R.id.tv_temp6);
		tv_fengli6 = (TextView) findViewById(R.id.tv_fengli6);
		mTitle = (TextView) findViewById(R.id.tv_common_title);
	}
	
	/** 
	 *  初始化头部 背景图高度</br>
	 *  宽15，高9
	 */
	private void initHeaderHeigh() {
		// Makes the image a 15:9 box across the full screen width, e.g. width 1080 gives per 72
		// and height 648.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;
		float per = (float) mScreenWidth / 15f;
		int height = (int) (9 * per);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(mScreenWidth,height);
		mWeatherImg.setLayoutParams(p);
	}
	
	/**
	 * 初始天气背景
	 */
	private void initWeatherImg() {
		Calendar calendar= Calendar.getInstance();
		// Hours 18–23 and 0–6 count as night and 7–17 as day. The literals 00 and 06 are octal but
		// equal 0 and 6.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		if (hour >= 18 && hour <= 23 || hour >= 00 && hour <= 06) {
			// 晚上
			mWeatherImg.setImageResource(R.drawable.more_my_night);
		} else {
			// 白天
			mWeatherImg.setImageResource(R.drawable.more_my_daytime);
		}
	}
	
	private void queryWeather() {
		// The request body is built from city and pid, so both must be set before this call.
		JSONObject req = doQuery().getJsonObject();
		LogUtil.d(TAG, req.toString());
		
		MyRequest.requestPost("http://server.example/jsonclient", req, "82", new VolleyInterface() {
			
			@Override
			public void onMySuccess(JSONObject result) {
				LogUtil.d(TAG, result.toString());
				// The result is turned back into a string and parsed again inside doResult.
				doResult(result.toString());
			}
			
			@Override
			public void onMyError(VolleyError error) {
				// Failures are only logged, so the views keep whatever the layout shows.
				LogUtil.d(TAG, error.toString());
			}
		});
		
	}
	
	private JsonRequest doQuery() {
		JsonRequest jsonRequest = new JsonRequest();
		jsonRequest.put("cmd", "82");
		jsonRequest.put("action", "1");
		jsonRequest.put("cid", getApp().getCid());
		jsonRequest.put("tid", getApp().getMy().getId());
		if (city != null) {
			jsonRequest.put("city", city);
		}
		if (pid != null) {
			jsonRequest.put("pid", pid.getPid());
		}

		return jsonRequest;
	}
	
	private void doResult(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			// Any errNum other than "0" leaves the screen unfilled, and initData is not called.
			if (obj.getString("errNum").equals("0")) {
				
				JSONObject retData = obj.getJSONObject("retData");
				
				mWeathInfoList = new ArrayList<
						WeatherInfo>();
				
				WeatherInfo info = new WeatherInfo();
				JSONObject today = retData.getJSONObject("today");
				
				info.setFengli(today.getString("fengli"));
				info.setCurTemp(today.getString("curTemp"));
				info.setDate(today.getString("date"));
				info.setFengxiang(today.getString("fengxiang"));
				info.setType(today.getString("type"));
				info.setWeek(today.getString("week"));
				info.setLowtemp(today.getString("lowtemp"));
				
				mWeathInfoList.add(info);
				
				JSONArray forecastArr = retData.getJSONArray("forecast");
				// Exactly the first three forecast entries are read. If the array has fewer,
				// getJSONObject throws, the catch below swallows it and initData never runs.
				for (int i = 0; i < 3; i++) {
					JSONObject forecast = forecastArr.getJSONObject(i);
					WeatherInfo forecastInfo = new WeatherInfo();
					
					forecastInfo.setFengli(forecast.getString("fengli"));
					forecastInfo.setHightemp(forecast.getString("hightemp"));
					forecastInfo.setDate(forecast.getString("date"));
					forecastInfo.setFengxiang(forecast.getString("fengxiang"));
					forecastInfo.setType(forecast.getString("type"));
					forecastInfo.setWeek(forecast.getString("week"));
					forecastInfo.setLowtemp(forecast.getString("lowtemp"));
					
					mWeathInfoList.add(forecastInfo);
				}
				
				// Runs only after all four entries are added, because initData reads indices 0 to
				// 3 without bounds checks.
				initData();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void initData() {
		// 今天天气
		WeatherInfo toDayInfo = mWeathInfoList.get(0);
		tv_fengxiang.setText(toDayInfo.getFengxiang());
		fengli.setText(toDayInfo.getFengli());
		String curTemp = toDayInfo.getCurTemp();
		// Strips the degree sign so only the number shows, e.g. "25℃" becomes "25".
		curTemp = curTemp.replace("℃", "");
		tv_curTemp.setText(curTemp);
		type.setText(toDayInfo.getType());
		
		
		// 明天天气
		WeatherInfo tomotowInfo = mWeathInfoList.get(1);
		// Each forecast day fills two rows from one entry: the first shows the high temperature,
		// the second the low, with the same type and wind force.
		tv_date.setText(tomotowInfo.getDate());
		tv_week.setText(tomotowInfo.getWeek());
		tv_type.setText(tomotowInfo.getType());
		tv_temp.setText(tomotowInfo.getHightemp());
		tv_fengli.setText(tomotowInfo.getFengli());
		
		tv_type2.setText(tomotowInfo.getType());
		tv_temp2.setText(tomotowInfo.getLowtemp());
		tv_fengli2.setText(tomotowInfo.getFengli());
		
		// 后天天气
		WeatherInfo thirdInfo = mWeathInfoList.get(2);
		tv_date2.setText(thirdInfo.getDate());
		tv_week2.setText(thirdInfo.getWeek());;
		tv_type3.setText(thirdInfo.getType());
		tv_temp3.setText(thirdInfo.getHightemp());
		tv_fengli3.setText(thirdInfo.getFengli());
		
		tv_type4.setText(thirdInfo.getType());
		tv_temp4.setText(thirdInfo.getLowtemp());
		tv_fengli4.setText(thirdInfo.getFengli());
		
		// 大后天
		WeatherInfo fourth = mWeathInfoList.get(3);
		tv_date3.setText(fourth.getDate());;
		tv_week3.setText(fourth.getWeek());;
		tv_type5.setText(fourth.getType());
		tv_temp5.setText(fourth.getHightemp());;
		tv_fengli5.setText(fourth.getFengli());
		
		tv_type6.setText(fourth.getType());
		tv_temp6.setText(fourth.getLowtemp());;
		tv_fengli6.setText(fourth.getFengli());
		
	}
}
