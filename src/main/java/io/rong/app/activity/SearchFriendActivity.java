/*
 * Collects a search keyword, typed or scanned, and opens the result screen with it. Both the
 * search button and a successful scan go through go2Search, which refuses empty input and
 * otherwise passes the trimmed keyword on.
 */
package io.rong.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jf.Zxing.bc.CaptureActivity;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;

/**
 * Friend search entry screen. A mobile number or name is typed in or scanned, and the search opens the
 * friend result screen. "title" replaces the screen's title; "hide" hides the scan entry.
 */
public class SearchFriendActivity extends LemiActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_search_friend);
		setBackEvent();
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			setItemText(R.id.tv_title, title);
		}
		// The scan entry shows unless the caller passes "hide" as true.
		setItemVisible(R.id.tv_search_friend_scan, !getIntent().getBooleanExtra("hide", false));
		findViewById(R.id.tv_search_friend).setOnClickListener(this);
		findViewById(R.id.tv_search_friend_scan).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_search_friend:
				go2Search(getEditText(R.id.et_search_friend));
				break;
			case R.id.tv_search_friend_scan:
				// The scanner answers with result code 111 and the text in the "content" extra.
				startActivityForResult(new Intent(this, CaptureActivity.class), 100);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code and the content are checked, so any screen answering that code with
		// content starts a search.
		if (resultCode == CaptureActivity.RESULT_SCAN && data != null && data.getStringExtra("content") != null) {
			// The scanned text is put into the field too, so it stays visible and can be edited
			// after returning.
			setEditText(R.id.et_search_friend, data.getStringExtra("content"));
			go2Search(data.getStringExtra("content"));
		}
	}

	private void go2Search(String keyword) {
		// Empty or null input shows a tip dialog and opens nothing.
		if (TextUtils.isEmpty(keyword)) {
			showDialogOne(this, getString(R.string.txt_tip), getString(R.string.im_please_input_friend_keyword));
		} else {
			// Hides the keyboard before leaving so it does not stay over the next screen.
			hideSoftInputView();
			Intent intent = new Intent(this, SearchFriendResultActivity.class);
			intent.putExtra("keyword", keyword.trim());
			startActivity(intent);
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
		}
	}
}
