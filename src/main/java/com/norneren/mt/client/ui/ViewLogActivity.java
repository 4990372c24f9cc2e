/*
 * Shows a screen with a fixed title whose back button closes it.
 */
package com.norneren.mt.client.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltaria.mxteacher.gardener.R;

/**
 * 查看一条记录：调用方传入logtype、id和classid
 */
public class ViewLogActivity extends LemiActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_log);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.view_log_title);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Runs after finish so the closing uses the left-to-right slide instead of the
				// default transition.
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			}
		});
	}
}
