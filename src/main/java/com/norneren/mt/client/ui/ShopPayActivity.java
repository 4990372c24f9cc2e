/*
 * Shows an order's product name, description and amount taken from the launching intent. The pay
 * button asks the static payService to pay: a true answer toasts success, returns RESULT_OK and
 * closes, while a false answer toasts and keeps the screen open. The result is preset to
 * RESULT_CANCELED in onCreate, so leaving by the back button or back key reports unpaid.
 * payService is shared by all instances and defaults to UNPAID_SERVICE.
 */
package com.norneren.mt.client.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;

/**
 * 订单支付：显示商品名称、说明和金额，点击支付后交给支付服务。
 * 返回RESULT_OK表示已支付，RESULT_CANCELED表示未支付。
 */
public class ShopPayActivity extends LemiActivity implements View.OnClickListener {

	private String TAG = ShopPayActivity.class.getSimpleName();

	/** 支付类型：值为"1"时是活动报名的支付 */
	public static final String ACTIVITY_PAY = "activity_pay";

	/**
	 * 支付服务
	 */
	public interface PayService {
		/**
		 * 为订单付款
		 * @return 是否已支付
		 */
		boolean pay(String orderid, String amounts, String activityPay);
	}

	/**
	 * 本程序没有接入支付渠道：这个替身一律回答未支付
	 */
	public static final PayService UNPAID_SERVICE = new PayService() {
		@Override
		public boolean pay(String orderid, String amounts, String activityPay) {
			// Always false, so with the default service the pay button only ever shows the unpaid
			// toast.
			return false;
		}
	};

	private static PayService payService = UNPAID_SERVICE;

	/** 只供测试自己设置支付服务 */
	public static void setPayServiceForTest(PayService service) {
		// Null restores the default instead of leaving payService null, so onClick never calls pay
		// on a null service.
		payService = service == null ? UNPAID_SERVICE : service;
	}

	private String orderid;
	private String amounts;
	private String activityPay;
	private Button btn_pay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_pay);

		// Read once here. Any of these extras may be null, and they are passed to pay as they are.
		orderid = getIntent().getStringExtra("orderid");
		amounts = getIntent().getStringExtra("amounts");
		activityPay = getIntent().getStringExtra(ACTIVITY_PAY);

		((TextView) findViewById(R.id.tv_pay_productname)).setText(getIntent().getStringExtra("productname"));
		((TextView) findViewById(R.id.tv_pay_desc)).setText(getIntent().getStringExtra("desc"));
		((TextView) findViewById(R.id.tv_pay_amounts)).setText(getString(R.string.shop_pay_amounts, amounts));

		btn_pay = (Button) findViewById(R.id.btn_shop_pay);
		btn_pay.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		setResult(RESULT_CANCELED);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_shop_pay:
			boolean paid = payService.pay(orderid, amounts, activityPay);
			LogUtil.d(TAG, "orderid=" + orderid + ",paid=" + paid);
			if (paid) {
				Util.toast(getString(R.string.shop_pay_success));
				// Hands back the launching intent, so the caller receives its own orderid, amounts
				// and activity_pay extras together with the result.
				setResult(Activity.RESULT_OK, getIntent());
				finish();
			} else {
				Util.toast(getString(R.string.shop_pay_unpaid));
			}
			break;
		case R.id.back:
			finish();
			// Runs after finish so this exit plays the left-to-right slide instead of the default
			// animation.
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			break;
		default:
			break;
		}
	}
}
