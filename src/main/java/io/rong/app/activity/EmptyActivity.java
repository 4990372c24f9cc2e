/*
 * Relays a message without showing anything. It rebroadcasts the "param" extra under the intent
 * action named by its "action" extra, then finishes.
 */
package io.rong.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.LogUtil;

/**
 * 空视图类，只用于处理 透传消息
 */
public class EmptyActivity extends BaseActivity {
	private String TAG = EmptyActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String action = getIntent().getStringExtra("action");
		String param = getIntent().getStringExtra("param");
		LogUtil.i(TAG, "action=" + action + ",param=" +param);
		if (TextUtils.isEmpty(action)){
			finish();
		}
		/**接收透传消息*/
		Intent intent = new Intent();
		// A missing param is sent as an empty string, never null.
		param = param == null ? "":param;
		intent.putExtra("param",param);
		intent.setAction(action);
		sendBroadcast(intent);
		finish();
	}

}
