/*
 * Shows the scanned text passed in the "result" extra.
 */
package com.norneren.mt.client.ui;

import android.os.Bundle;
import android.view.View;

import com.teltaria.mxteacher.gardener.R;

public class BarcodeResultActivity extends LemiActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barcoderesult);
		
		setContentResult();
		setGuestureEvent(this, R.id.parentframe);
	}
	private void setContentResult(){
		setItemText(R.id.tv_result, getIntent().getStringExtra("result"));
	}
	/**
	 * Takes a View so it can serve as a click handler; it simply closes the screen.
	 */
	public void backEvent(View v) {
		finish();
	}
}
