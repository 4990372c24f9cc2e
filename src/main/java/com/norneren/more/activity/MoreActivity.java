/*
 * Builds the "more" tab: a profile header filled from the app's current user, a pull-to-zoom
 * header sized from the screen width, and a weather line for the stored city. onCreate binds the
 * views and fills the profile, then sizes the header, then sends the weather request, whose reply
 * doResult turns into text. onClick maps each menu view to a target screen, and only the photo
 * opens for a result, so onActivityResult can reload the profile. The back key must be pressed
 * twice within two seconds before it broadcasts a logout, tears down shared app state and
 * finishes.
 */
package com.norneren.more.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.common.base.BaseNotListviewActivity;
import cc.leme.jf.mt.client.ui.AdviceActivity;
import cc.leme.jf.mt.client.ui.IntegralActivity;

import com.android.volley.VolleyError;
import com.jf.component.zoomscroll.PullToZoomScrollViewEx;
import com.norneren.client.db.DBManager;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.QuickFunctionProvider;
import com.norneren.more.bean.WeatherInfo;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.City;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.service.LemiService;
import com.norneren.mt.client.service.MyBean;
import com.norneren.mt.client.ui.HelpActivity;
import com.norneren.mt.client.ui.MoreSettingActivity;
import com.norneren.mt.client.ui.MyActivity;
import com.norneren.school.activity.TestMainActivity;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.activity.SearchFriendActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends BaseNotListviewActivity implements View.OnClickListener {

	/**
	 * Also the key under which this instance is registered in the app history in onCreate.
	 */
	private static final String TAG=MoreActivity.class.getSimpleName();
	private TextView tv_more_weather,tv_more_name,tv_more_mobile;
	private ImageView iv_more_photo;
	private PullToZoomScrollViewEx sv_pull2_zoom;
	/**
	 * Starts as the stored city name, has the normal_city suffix stripped before the request, and
	 * is then reused by doQuery, the weather text and the weather screen's "city" extra.
	 */
	private String city;
	/**
	 * Time of the last back press in milliseconds; starting at 0 makes the first press always fall
	 * outside the two-second window.
	 */
	private long mExitTime=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_more);
		LemiApp.getInstance().getHistory().put(TAG, this);

		// Order matters: initMyView binds sv_pull2_zoom, which initHeaderHeigh needs, and
		// tv_more_weather, which the weather reply writes to.
		initMyView();
		initHeaderHeigh();
		getCityWeatherData();
	}

	private void initMyView() {
		tv_more_weather=(TextView) findViewById(R.id.tv_more_weather);
		iv_more_photo=(ImageView) findViewById(R.id.iv_more_photo);
		tv_more_name=(TextView) findViewById(R.id.tv_more_name);
		tv_more_mobile=(TextView) findViewById(R.id.tv_more_mobile);
		sv_pull2_zoom=(PullToZoomScrollViewEx) findViewById(R.id.sv_pull2_zoom);

        //隐藏天气。
        tv_more_weather.setVisibility(View.GONE);
		
		// The weather view starts GONE, so it only gets clicks once doResult has made it visible.
		findViewById(R.id.tv_more_weather).setOnClickListener(this);
		findViewById(R.id.tv_more_issue).setOnClickListener(this);
		findViewById(R.id.tv_more_my_publish).setOnClickListener(this);
		findViewById(R.id.tv_more_suggest).setOnClickListener(this);
		findViewById(R.id.tv_more_setting).setOnClickListener(this);
		findViewById(R.id.tv_more_my_integral).setOnClickListener(this);
		findViewById(R.id.tv_more_sendToFriend).setOnClickListener(this);
		findViewById(R.id.iv_more_photo).setOnClickListener(this);
	    findViewById(R.id.tv_more_system_message).setOnClickListener(this);
	    findViewById(R.id.tv_more_order_repast).setOnClickListener(this);

		initMyData2View();
	}

	private void initHeaderHeigh(){// 设置头部伸展的高度
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		int mScreenWidth = localDisplayMetrics.widthPixels;
		// Keeps a 13:9 width-to-height ratio, e.g. a 1080 px wide screen gives 1080 / 13.0 * 9 =
		// 747.69, cast down to 747 px.
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(mScreenWidth,(int) (9.0F * (mScreenWidth / 13.0F)));
		sv_pull2_zoom.setHeaderLayoutParams(headerParams);
	}

	/**
	 * 填充my的基本信息
	 */
	private void initMyData2View() {
		MyBean my=LemiApp.getInstance().getMy();
		// With no current user the name, mobile and photo keep their layout defaults; a null name
		// or mobile is shown as an empty string.
		if(my!=null){
			tv_more_name.setText(my.getUserName()==null?"":my.getUserName());
			tv_more_mobile.setText(my.getMobile()==null?"":my.getMobile());
			ImageLoader.getInstance().displayImage(Util.getSmallPath(my.getCphotourl(),null), iv_more_photo,
					Util.getDisplayImageOptions());
		}
	}

	/**
	 * 获取当前城市的天气信息-利用城市id（pid）
	 */
	private void getCityWeatherData() {
		// Falls back to a built-in default when KEY_CITY was never saved; the full name is what
		// the local city table is searched by.
		city=LemiApp.getInstance().getSharedPreferencesValues("KEY_CITY","\u6df1\u5733\u5e02");
		LogUtil.d(TAG, "city="+city);
		DBManager dbManager=new DBManager(this);
		City pidCity=dbManager.queryCityByName(city);
		// The database is closed straight after the single lookup, since only the City result is
		// used afterwards.
		dbManager.closeDB();
		
		// If the city table has no match, no request is sent and the weather line stays hidden.
		if(pidCity!=null&&city!=null){
			// The suffix is removed only after the database lookup, so the lookup uses the full
			// stored name while the request and display use the short one.
			if(city.contains(getMyString(R.string.normal_city))){
				city=city.replace(getMyString(R.string.normal_city), "");
			}
			JSONObject str_json =doQuery(pidCity.getPid()).getJsonObject();
			LogUtil.d(TAG, str_json.toString());
			// Posted under command "82", the same value doQuery puts in the "cmd" field; failures
			// are only logged and leave the weather line hidden.
			MyRequest.requestPost("http://app.example/jsonclient", str_json,"82",
					new VolleyInterface(){

						@Override
						public void onMySuccess(JSONObject result) {
							LogUtil.d(TAG, result.toString());
							doResult(result.toString());
						}

						@Override
						public void onMyError(VolleyError error) {
							LogUtil.d(TAG, error.toString());
						}
						
					});
		}
	}
	
	/**
	 * Expects a body of the form {"errNum":"0","retData":{"today":{...}}}; any other errNum leaves
	 * the view untouched, and a missing key throws JSONException, which is caught and printed.
	 */
	private void doResult(String result){
		try {
			JSONObject jj = new JSONObject(result);
			String errNum=jj.getString("errNum");
			if(errNum.equals("0")){
				JSONObject json = jj.getJSONObject("retData");
				// Only today's block is read; date, week and lowtemp are stored on the bean but
				// not shown.
				WeatherInfo tenWeathers = new WeatherInfo();
				JSONObject today = json.getJSONObject("today");
				tenWeathers.setFengli(today.getString("fengli"));
				tenWeathers.setCurTemp(today.getString("curTemp"));
				tenWeathers.setDate(today.getString("date"));
				tenWeathers.setFengxiang(today.getString("fengxiang"));
				tenWeathers.setType(today.getString("type"));
				tenWeathers.setWeek(today.getString("week"));
				tenWeathers.setLowtemp(today.getString("lowtemp"));
				
			    tv_more_weather.setVisibility(View.VISIBLE);
			    // Produces city, current temperature, weather type, wind force and wind direction,
			    // separated by three spaces.
			    tv_more_weather.setText(city+"   "+tenWeathers.getCurTemp()+"   "+tenWeathers.getType()+"   "
			    		+tenWeathers.getFengli()+"   "+tenWeathers.getFengxiang());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * cmd, action, cid and the current user's id are always sent; city and pid are added only when
	 * non-null.
	 */
	private JsonRequest doQuery(String pid) {
		JsonRequest request =new JsonRequest();
		request.put("cmd", "82");
		request.put("action", "1");
		request.put("cid", LemiApp.getInstance().getCid());
		request.put("tid", LemiApp.getInstance().getMy().getId());
		if(city!=null){
			request.put("city", city);
		}
		if(pid!=null){
			request.put("pid", pid);
		}
		return request;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.i(TAG, "onActivityResult--resultCode="+resultCode+",requestCode="+requestCode);
		// Switches on the result code rather than the request code, so only a result of 3 from the
		// opened screen reloads the name, mobile and photo.
		switch (resultCode) {
		case 3:   ////修改个人信息
			initMyData2View();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		boolean isSetResultCode=false;
		int resultCode=0;
		Intent intent=null;
		switch (v.getId()) {
		case R.id.tv_more_weather:  //天气预告
			 intent =new Intent(MoreActivity.this,WeatherActivity.class);
			 intent.putExtra("city", city);
			break;
		case R.id.tv_more_my_publish: //我的发布
			 intent =new Intent(MoreActivity.this,MyPublishActivity.class);
			break;
		case R.id.tv_more_my_integral: //我的积分
			intent=new Intent(MoreActivity.this,IntegralActivity.class);
			break;
		case R.id.tv_more_suggest: //意见建议
			intent=new Intent(MoreActivity.this,AdviceActivity.class);
			break;
		case R.id.tv_more_sendToFriend: //推荐给朋友
			intent =new Intent(MoreActivity.this,SearchFriendActivity.class);
			intent.putExtra("hide", true);
			intent.putExtra("title",getMyString(R.string.more_my_send_to_friend));
			break;
		case R.id.tv_more_system_message:
			intent =new Intent(MoreActivity.this,SystemMessageActivity.class);
			break;
		case R.id.tv_more_issue: //帮助
			intent=new Intent(MoreActivity.this,HelpActivity.class);
			break;
		case R.id.tv_more_setting: //设置
			intent=new Intent(MoreActivity.this,MoreSettingActivity.class);
			break;
		case R.id.tv_more_order_repast: //订餐
                intent =new Intent(MoreActivity.this,TestMainActivity.class);
			break;
		case R.id.iv_more_photo:  //头像信息
			// The photo is the only entry opened for a result; 3 is passed as the request code to
			// startActivityForResult.
			isSetResultCode=true;
			resultCode=3;
			 intent =new Intent(MoreActivity.this,MyActivity.class);
			break;
		default:
			break;
		}
		//单独处理
		if(intent!=null){
			// Views without a matching case leave intent null and nothing is started; both launch
			// paths use the same right-to-left slide.
			if(!isSetResultCode){
				startActivity(intent);
				overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
			}else{
				startActivityForResult(intent, resultCode);
				overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause calls so the analytics page "my" is opened and closed with the
		// activity's visibility.
		MobclickAgent.onResume(this);  //友盟
		MobclickAgent.onPageStart(UmengEventKey.my);
		MobclickAgent.onEvent(this, UmengEventKey.my);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);  //友盟
		MobclickAgent.onPageEnd(UmengEventKey.my);
	}

	@Override
	public void finish() {
		LogUtil.i(TAG, "finish");
		super.finish();
	}

	//双击才退出
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press counts, so holding the key down does not reach the
        // exit branch.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	long now=System.currentTimeMillis();
        	// E.g. a first press at t sets mExitTime to t; a second press at t+1500 ms falls
        	// through to the exit branch, while one at t+2500 ms shows the hint again and restarts
        	// the window.
        	if((now-mExitTime)>2000){
        		Util.toast(getString(R.string.normal_exit_app));
        		mExitTime=now;
        		// Consuming the event keeps the system from finishing the activity on the first
        		// press.
        		return true;
        	}else{
        		/****关闭服务*********/
				Intent in=new Intent(LemiService.ACTION_LOGOUT);
				// The logout broadcast carries the value from getCid() under the "mobile" extra.
				in.putExtra("mobile", LemiApp.getInstance().getCid());
				sendBroadcast(in);
				
				getApp().setFirstLoginQuest("1");
				QuickFunctionProvider.clearFunctionList();
				LemiApp.getInstance().getMc().closeConnection();
				MobclickAgent.onProfileSignOff();
				finish();
        	}
        }
        // Reached for keys other than back and after the exit branch has called finish.
        return super.onKeyDown(keyCode, event);
	}
}
