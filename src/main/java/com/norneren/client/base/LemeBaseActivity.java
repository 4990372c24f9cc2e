/*
 * Extends BaseActivity with helpers that screens share: a window with no title, and a fixed init
 * sequence (data, views, listeners, network request) whose steps are empty hooks for subclasses to
 * override. It also provides back and forward navigation with slide animations, a network check
 * that shows a toast on failure, one-button alert dialogs and two kinds of progress indicator.
 * onCreate does not call initActivity, so a subclass must call it itself for the hooks to run. The
 * alert helper and the ProgressDialog live in fields and are reused across calls.
 */
package com.norneren.client.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;

public class LemeBaseActivity extends BaseActivity implements View.OnClickListener {

	private AlertDialogUtil baseAlertDialogUtil;
	protected ProgressDialog pd;
	protected ProgressBar pb;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested after this call returns. Android rejects window
		// features requested once content is set, so subclasses must call setContentView only
		// after super.onCreate.
		super.onCreate(savedInstanceState);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * The fixed order lets views use data prepared in initData, and lets listeners attach to views
	 * created in initView, before any network request starts.
	 */
	protected void initActivity() {
		initData();
		initView();
		setListenerToView();
		requestNetworkData();
	}

	protected void initData() {

	}

	protected void initView() {

	}

	protected void setListenerToView() {

	}

	protected void requestNetworkData() {

	}

	/**
	 * Does nothing if the id is not in the current layout. The click hides the keyboard before
	 * finishing and plays the left-to-right slide.
	 */
	protected void setBackEvent(int id) {
		View back = findViewById(id);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideSoftInputView();
					LemeBaseActivity.this.finish();
					overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
				}
			});
		}


	}

	/**
	 * Starts the given class with a plain explicit intent and the right-to-left slide, the reverse
	 * of the back animation used in setBackEvent.
	 */
	public void startActivity(Class cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}

	public LemiApp getApp() {
		return (LemiApp) getApplication();
	}


	@Override
	public void onClick(View v) {

	}

	/**
	 * Returns false and shows the no-connection toast when Util reports no network; otherwise it
	 * returns true and shows nothing.
	 */
	protected boolean checkNetState() {
		boolean netstate = true;
		if (!Util.isNetWorkAvailable(this)) {
			netstate = false;
			Util.toast(R.string.no_connection);
		}
		return netstate;
	}

	/**
	 * The call is skipped when nothing has focus, because the window token comes from the focused
	 * view.
	 */
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
		if (manager != null && getCurrentFocus() != null)
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * Each call builds a new AlertDialogUtil and overwrites the field. The confirm listener
	 * cancels whatever the field holds when it is clicked, which is this dialog unless another
	 * dialog was built in between.
	 */
	public void showDialogOne(Context mContext, String title, String content) {
		baseAlertDialogUtil = new AlertDialogUtil(mContext);
		baseAlertDialogUtil.setTitle(title);
		baseAlertDialogUtil.setContent(content);
		baseAlertDialogUtil.setConfirmClickListener(getString(R.string.sure), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baseAlertDialogUtil.cancel();
			}
		});
		baseAlertDialogUtil.setNoCancel();
		baseAlertDialogUtil.show();

	}

	/**
	 *  展示一个对话框，并在点击后关闭activity
	 * @param mContext
	 * @param title
	 * @param content
	 */
	public void showDialogOneWithClose(Context mContext, String title, String content) {
		baseAlertDialogUtil = new AlertDialogUtil(mContext);
		baseAlertDialogUtil.setTitle(title);
		baseAlertDialogUtil.setContent(content);
		baseAlertDialogUtil.setConfirmClickListener(getString(R.string.sure), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the dialog, hides the keyboard, then finishes with the same back slide
				// that setBackEvent uses.
				baseAlertDialogUtil.cancel();
				LemeBaseActivity.this.hideSoftInputView();
				LemeBaseActivity.this.finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			}
		});
		baseAlertDialogUtil.setNoCancel();
		baseAlertDialogUtil.show();

	}

	/**
	 * Looks up pb_refresh in the current layout on every call. INVISIBLE keeps the bar's space in
	 * the layout, so hiding it does not shift other views.
	 */
	protected void showProgress(boolean show) {
		pb = (ProgressBar) findViewById(R.id.pb_refresh);
		if (show)
			pb.setVisibility(View.VISIBLE);
		else
			pb.setVisibility(View.INVISIBLE);
	}

	/**
	 * The dialog is created once, from the first context passed, and reused after that. Later
	 * calls only change the message, and setCancelable(false) stops the back key from dismissing
	 * it.
	 */
	protected void showProgress(Context mContext, String message) {
		if (pd == null) {
			pd = new ProgressDialog(mContext);
			pd.setCancelable(false);
		}
		pd.setMessage(message);
		pd.show();
	}

	/**
	 * Does nothing when no dialog was ever created or when it is not currently showing.
	 */
	protected void hideProgress() {
		if (pd != null && pd.isShowing()) {
			pd.cancel();
		}
	}

	/**
	 * 显示软键盘
	 */
	public void keyboardClose(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

}
