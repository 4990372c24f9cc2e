/*
 * Shows the user's available points. onCreate binds the views, wires the back and detail buttons,
 * and posts a query at once. The response goes to showData, which writes the count into the title
 * view. The loading layout is hidden on both success and error. Back closes the screen and the
 * detail button opens IntegralDetailActivity, each with its own slide animation.
 */
package cc.leme.jf.mt.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.leme.jf.common.base.BaseNotListviewActivity;

import com.android.volley.VolleyError;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class IntegralActivity extends BaseNotListviewActivity implements View.OnClickListener{

	private static String TAG = IntegralActivity.class.getSimpleName();
	private ImageView mBack;
	private Button mDetail;
	private View mLoadingLayout;
	private TextView mIntegral;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral);
		mBack = (ImageView) findViewById(R.id.back);
		mDetail = (Button) findViewById(R.id.btn_detail);
		mLoadingLayout = findViewById(R.id.ly_loading);
		mIntegral = (TextView) findViewById(R.id.tv_title);
		setClick();
		fetchData();
	}
	
	private void fetchData() {
		JSONObject request = doQuery().getJsonObject();
		LogUtil.d(TAG, request.toString());
		// The cmd value "55" is also passed as the request's third argument. Both callbacks hide
		// the loading layout so the spinner never stays up.
		MyRequest.requestPost("http://www.school-app.example/jsonclient",request,"55" + "", new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject response) {
						mLoadingLayout.setVisibility(View.GONE);
						LogUtil.d(TAG, response.toString());
						showData(response.toString());
					}

					@Override
					public void onMyError(VolleyError error) {
						Util.toast(getMyString(R.string.error_network_wrong));
						LogUtil.d(TAG, error.toString());
						mLoadingLayout.setVisibility(View.GONE);
					}
				});
	}
	
	private void setClick() {
		mBack.setOnClickListener(this);
		mDetail.setOnClickListener(this);
	}
	
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		// The request sends the same cmd as the detail screen, with action "1", plus the app's cid
		// and the current user's id.
		req.put("cmd", "55");
		req.put("action", "1");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("tid", LemiApp.getInstance().getMy().getId());
		return req;
	}

	protected void showData(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			String ok = "0";
			// Only a response whose code is the string "0" and that contains "num" changes the
			// title. Any other response leaves the text as the layout set it. Parse errors, such
			// as a missing "code", are logged and swallowed.
			if (ok.equals(jo.getString("code"))) {
				if (jo.has("num")) {
					mIntegral.setText(getMyString(R.string.txt_available_integral) + jo.getString("num"));
				}
			}
		} catch (Exception ex) {
			LogUtil.d("showData", ex);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
        case R.id.back:
            finish();
            // The animation is overridden after finish() so the screen leaves left-to-right;
            // opening the detail screen uses the opposite direction.
            this.overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            break;
        case R.id.btn_detail:
        	Intent i = new Intent(this,IntegralDetailActivity.class);
            startActivity(i);
            this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts in onResume and ends in onPause, so each visible period is counted
		// as one page view.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(UmengEventKey.my_integral);
		MobclickAgent.onEvent(this, UmengEventKey.my_integral);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(UmengEventKey.my_integral);
	}
}
