/*
 * Shows a menu of six OA application forms and opens the chosen one for a result. Each form starts
 * with request code 2; when it returns result code 1 or 2, this screen passes result 1 back to its
 * own caller and closes. The Umeng page and session calls pair up across onResume and onPause.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.UmengEventKey;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

public class OAApplyActivity extends LemePLVBaseActivity implements View.OnClickListener{
	private String TAG = OAApplyActivity.class.getSimpleName();
	private ImageView back;
	private TextView mTitle;//oa选择模板界面标题

	//模板
	private TextView tv_attention_apply; //事务请假单
	private TextView tv_repair_apply;//设备报修单
	private TextView tv_cost_apply;//费用报销单
	private TextView tv_buy_apply;//物品申购单
	private TextView tv_car_apply;//车辆申请单
	private TextView tv_print_apply;//印刷品申请单
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oa_apply);
		initActivity();
	}
	
	@Override
	protected void initView() {
		mTitle = (TextView)findViewById(R.id.tv_common_title);
		mTitle.setText(getString(R.string.select_apply_template));
		
		//模板
		tv_attention_apply = (TextView)findViewById(R.id.tv_attention_apply);
		tv_repair_apply = (TextView)findViewById(R.id.tv_repair_apply);
		tv_cost_apply = (TextView)findViewById(R.id.tv_cost_apply);
		tv_buy_apply = (TextView)findViewById(R.id.tv_buy_apply);
		tv_car_apply = (TextView)findViewById(R.id.tv_car_apply);
		tv_print_apply = (TextView)findViewById(R.id.tv_print_apply);
		back = (ImageView)findViewById(R.id.back);
	}

	@Override
	protected void setListenerToView() {
		tv_attention_apply.setOnClickListener(this);
		tv_repair_apply.setOnClickListener(this);
		tv_cost_apply.setOnClickListener(this);
		tv_buy_apply.setOnClickListener(this);
		tv_car_apply.setOnClickListener(this);
		tv_print_apply.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			finish();
			// Back slides out left-to-right and sets no result for the caller.
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
			break;
		case R.id.tv_attention_apply://事务请假单
			// Request code 2 is used for every form; onActivityResult ignores it and branches on
			// resultCode only.
			this.startActivityForResult(new Intent(this,OAAttentionApplyActivity.class),2);
			break;
		case R.id.tv_repair_apply://设备报修单
			this.startActivityForResult(new Intent(this,OARepairApplyActivity.class),2);
			break;
		case R.id.tv_cost_apply://费用报销单
			this.startActivityForResult(new Intent(this,OACostApplyActivity.class),2);
			break;
		case R.id.tv_buy_apply://物品申购单
			this.startActivityForResult(new Intent(this,OABuyApplyActivity.class),2);
			break;
		case R.id.tv_car_apply://车辆申请单
			this.startActivityForResult(new Intent(this,OACarApplyActivity.class),2);
			break;
		case R.id.tv_print_apply://印刷品申请单
			this.startActivityForResult(new Intent(this,OAPrintApplyActivity.class),2);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records a page start, a session resume and a count event under the same oa_apply_main
		// key on each visit, so returning from a form counts again.
		MobclickAgent.onPageStart(UmengEventKey.oa_apply_main); //统计页面
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this,UmengEventKey.oa_apply_main);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.oa_apply_main); // onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 1 and 2 are handled alike and close this menu with result 1; RESULT_OK
		// (-1), RESULT_CANCELED (0) or any other code leaves the menu open for another choice.
		switch (resultCode) {
			case 1://OA操作成功返回
			case 2:
				setResult(1);
				finish();
				overridePendingTransition(R.anim.enter_lefttoright,
						R.anim.exit_lefttoright);
				break;
		}
	}
}
