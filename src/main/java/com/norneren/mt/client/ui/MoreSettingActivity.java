/*
 * Runs a settings screen for toggling push notifications, opening account and info pages, logging
 * out and, for one specific sid, switching the JSON service endpoint. Push state is read from
 * PushManager when the views are built and stored in shared preferences under a key that ends with
 * the current cid. An Action_Update_UI broadcast can also set it: the receiver writes isPush and
 * messages the handler, which saves the value and redraws the switch icon. The receiver lives from
 * onCreate to onDestroy. Logout is reached only through the confirmation dialog built in
 * initDialog.
 */
package com.norneren.mt.client.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.leme.jf.common.base.BaseNotListviewActivity;

import com.igexin.sdk.PushManager;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.QuickFunctionProvider;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.service.LemiService;
import com.norneren.util.ACacheUtil;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class MoreSettingActivity extends BaseNotListviewActivity implements View.OnClickListener {

	private String TAG = MoreSettingActivity.class.getSimpleName();
	private TextView mTitle;
	private CheckBox cb_push_switch;
	private DeleteDialog loginCancelDialog;

	private ImageView iv_push_switch;
	/**
	 * Starts true, then is overwritten from PushManager in initMyView and by each received
	 * broadcast. The checkbox listener never writes it, so the icon shows the last value read or
	 * broadcast.
	 */
	private boolean isPush = true;
	/**
	 * Captured once in initMyView and used as the suffix of the stored push-flag key.
	 */
	private String cid = "";


	private final int WHAT_UPDATE_UI = 1;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_UPDATE_UI://界面更新
				// Saves the flag under a key scoped to the account. For cid "A" the key is
				// "BAIDU_PUSH_RUN" + "A", so each account keeps its own value.
				getApp().setSharedPreferencesValues("BAIDU_PUSH_RUN" + cid, String.valueOf(isPush));
				setIvPushSwith();
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.more_setting);
		// The dialog is built before the click listeners are attached, so a logout click in
		// onClick always finds a dialog to show.
		initDialog();
		initMyView();

		IntentFilter updateFilter = new IntentFilter();
		updateFilter.addAction(Action_Update_UI);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(updateReceiver, updateFilter);

	}

	private void initDialog() {
		loginCancelDialog = new DeleteDialog(this);
		loginCancelDialog.showOneButtonSetText(getMyString(R.string.txt_loginout), getMyString(R.string.txt_sure_loginout));

		loginCancelDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {

			@Override
			public void deleteCallback(int position) {
				loginOut();
			}
		});

	}

	private void initMyView() {
		mTitle = (TextView) findViewById(R.id.tv_common_title);
		mTitle.setText(getString(R.string.more_my_setting));
		cb_push_switch = (CheckBox) findViewById(R.id.cb_push_switch);//监听消息提醒开关
		iv_push_switch = (ImageView) findViewById(R.id.iv_push_switch);//消息提醒开关图标

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.tv_more_my_login_out).setOnClickListener(this);
		findViewById(R.id.tv_more_my_disclaimer).setOnClickListener(this);
		findViewById(R.id.tv_more_my_service).setOnClickListener(this);
		findViewById(R.id.tv_more_my_psd).setOnClickListener(this);
		findViewById(R.id.tv_more_about).setOnClickListener(this);
		//消息开关
		this.cid = getApp().getCid();
		// The checkbox is checked before its listener is attached, so this first setChecked does
		// not toggle PushManager or rewrite preferences.
		isPush = PushManager.getInstance().isPushTurnedOn(getApplicationContext());
		cb_push_switch.setChecked(isPush);
		cb_push_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LogUtil.d(TAG, "消息提醒开关=" + isChecked);
				getApp().setSharedPreferencesValues("BAIDU_PUSH_RUN" + cid, String.valueOf(isChecked));
				if(isChecked){
					PushManager.getInstance().turnOnPush(getApplicationContext());
				}else{
					PushManager.getInstance().turnOffPush(getApplicationContext());
				}
			}
		});

		setIvPushSwith();

		iv_push_switch.setOnClickListener(this);
		// 切换服务器地址
		LinearLayout ll_switch_net_address = (LinearLayout) findViewById(R.id.ll_switch_net_address);
		// The radio fields are assigned only in this branch. Otherwise they stay null and
		// setServerRadioCheck must not be called.
		if ("13356".equals(LemiApp.getInstance().getMy().getSid())) {
			ll_switch_net_address.setVisibility(View.VISIBLE);
			rg_service = (RadioGroup) findViewById(R.id.rg_service);
			rb_service_mixin = (RadioButton) findViewById(R.id.rb_service_mixin);
			rb_service_bo_lun = (RadioButton) findViewById(R.id.rb_service_bo_lun);
			
			// The initial selection follows the current Constants.MT_JSON_SERVICE: index 0 if it
			// equals the first endpoint. Any other value maps to 1, which rewrites the constant to
			// the second endpoint.
			setServerRadioCheck(  "http://www.app-server.example/smc/jsonclient".equals(Constants.MT_JSON_SERVICE) ? 0 : 1);
			
			rg_service.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Any checked id other than rb_service_mixin selects index 1.
					setServerRadioCheck( checkedId == R.id.rb_service_mixin ? 0 : 1);
				}
			});
		} else {
			ll_switch_net_address.setVisibility(View.GONE);
		}
	}

	private RadioButton rb_service_mixin, rb_service_bo_lun;
	private RadioGroup rg_service;

	/**
	 * Resets both labels to the normal colour, then highlights the chosen one and rewrites the
	 * static Constants.MT_JSON_SERVICE, so code that reads the field afterwards sees the new
	 * endpoint. Indices other than 0 and 1 only reset the colours.
	 */
	private void setServerRadioCheck(int index) {
		rb_service_mixin.setTextColor(getResources().getColor(R.color.listview_content_text_color));
		rb_service_bo_lun.setTextColor(getResources().getColor(R.color.listview_content_text_color));
		if (index == 0) {
			rb_service_mixin.setTextColor(getResources().getColor(R.color.red_light));
			Constants.MT_JSON_SERVICE = "http://www.app-server.example/smc/jsonclient";
		} else if (index == 1) {
			rb_service_bo_lun.setTextColor(getResources().getColor(R.color.red_light));
			Constants.MT_JSON_SERVICE = "http://172.16.1.198:8080/rrtsmc/jsonclient";
		}
		LogUtil.i(TAG, "Constants.MT_JSON_SERVICE = " + Constants.MT_JSON_SERVICE);
	}

	private void setIvPushSwith() {
		if (isPush) {
			LogUtil.d(TAG, "设置图标switch_on");
			iv_push_switch.setImageResource(R.drawable.switch_on);
		} else {
			LogUtil.d(TAG, "设置图标switch_off");
			iv_push_switch.setImageResource(R.drawable.switch_off);
		}
	}

	private void loginOut() {
		// The logout broadcast carries the cid that is read before setCid clears it. Moving this
		// below the clearing steps would send the cleared value instead.
		Intent intent = new Intent(LemiService.ACTION_LOGOUT);
		intent.putExtra("mobile", LemiApp.getInstance().getCid());
		sendBroadcast(intent);
		LemiApp.getInstance().setCid("");
		LemiApp.getInstance().setPassword("");
		
		//应用自施加的数据清除
		getApp().setFirstLoginQuest("1");
		QuickFunctionProvider.clearFunctionList();
		
		LemiApp.isLogin = false;
		LemiApp.isShowUpdate = false;
		// 清空內存緩存
		ImageLoader.getInstance().clearMemoryCache();
		
		
		// 清空当前选择的班级信息
		LemiApp.getInstance().clearSelClass();
		
		// The connection is closed and shared preferences and all activities are cleared before
		// the login screen is started, so no old session state carries into it.
		LemiApp.getInstance().getMc().closeConnection();
		LemiApp.getInstance().clearSharedPreference();
		LemiApp.getInstance().finishAllActivity();
		// umeng离线
		MobclickAgent.onProfileSignOff();
		ACacheUtil.clearAll();//数据全部清除
		Intent go2Login = new Intent(this, NewLoginActivity.class);
		// CLEAR_TOP removes any activities above an existing login instance; this screen then
		// finishes itself.
		go2Login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(go2Login);
		finish();
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
	}

	@Override
	public void onClick(View v) {
		// Stays null for back and logout, so only the four navigation cases start an activity
		// below.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back://返回
			finish();
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			break;
		case R.id.tv_more_my_psd://修改密码
			intent = new Intent(this, ChangPasswordActivity2.class);
			break;
		case R.id.tv_more_about://关于
			intent = new Intent(this, AboutActivity.class);
			break;
		case R.id.tv_more_my_disclaimer://免责声明
			intent = new Intent(this, DisclaimerActivity.class);
			break;
		case R.id.tv_more_my_service://服务协议
			intent = new Intent(this, AgreementActivity.class);
			break;
		case R.id.tv_more_my_login_out://退出
			loginCancelDialog.show();
			break;
		}
		if (intent != null) {
			startActivity(intent);
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The page start here is paired with onPageEnd in onPause under the same key; the event is
		// counted on every resume.
		MobclickAgent.onPageStart(UmengEventKey.my_set);
		MobclickAgent.onEvent(this, UmengEventKey.my_set);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(UmengEventKey.my_set);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate before the activity is torn down.
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
		}
		super.onDestroy();
	}

	public static final String Action_Update_UI = "com.norneren.mt.client.ui.MoreSettingActivity.Update_UI";
	public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Action_Update_UI)) {
				// A broadcast without the extra is treated as push turned on.
				isPush = intent.getBooleanExtra("isPush", true);
				LogUtil.d(TAG, "收到广播，我要更新更多设置界面啦~~~ isPush=" + isPush);
				// The save and the icon redraw happen in the handler on the main looper, not in
				// onReceive.
				handler.sendEmptyMessage(WHAT_UPDATE_UI);
			}
		}
	};

}
