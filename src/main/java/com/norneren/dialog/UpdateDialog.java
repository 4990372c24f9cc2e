/*
 * Shows a centered dialog with a message, a confirm button and a cancel button, and passes the
 * user's choice to an UpdateListenerCallback before dismissing. showDeleteDialog stores an index
 * that the confirm button passes back. Helper setters can replace the message area with a progress
 * bar or hide the confirm button.
 */
package com.norneren.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltaria.mxteacher.gardener.R;

public class UpdateDialog extends Dialog implements
		View.OnClickListener {
	private TextView title_tv;
	private TextView show_title_tv;
	private ProgressBar mProgressBar;
	private Button delete_button;
	private ScrollView mScrollView;
	private Button cancel_button;
	/**
	 * Index handed back through updateCallback; it stays 0 unless showDeleteDialog sets it.
	 */
	private int position = 0;
	private UpdateListenerCallback listenerCallback;

	public UpdateDialog(Context context) {
		super(context, R.style.myDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initView();
	}

	/**
	 * Only the one-argument constructor inflates the layout; with these two constructors the views
	 * stay null.
	 */
	public UpdateDialog(Context context, boolean flag,
			DialogInterface.OnCancelListener listener) {
		super(context, flag, listener);
	}

	public UpdateDialog(Context context, int defStyle) {
		super(context, defStyle);
	}

	public void showOneButtonSetText(String left, String title) {
		delete_button.setText(left);
		show_title_tv.setText(title);
	}

	public void showDeleteDialog(int position) {
		this.position = position;
		show();
	}

	private void initView() {
		initLayoutParams();
		initWidget();
		initLinstener();
	}

	private void initLayoutParams() {
		setContentView(R.layout.dialog_show_update);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);
	}

	private void initWidget() {
		title_tv = (TextView) findViewById(R.id.tv_title);
		delete_button = (Button) findViewById(R.id.delete_button);
		cancel_button = (Button) findViewById(R.id.cancel_button);
		show_title_tv = (TextView) findViewById(R.id.show_title_tv);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		mScrollView = (ScrollView) findViewById(R.id.scrollview);
	}

	private void initLinstener() {
		delete_button.setOnClickListener(this);
		cancel_button.setOnClickListener(this);
	}

	public void setListenerCallback(UpdateListenerCallback listenerCallback) {
		this.listenerCallback = listenerCallback;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.delete_button:
			// The callback runs first, and both buttons dismiss the dialog whether or not a
			// callback is set.
			if (null != listenerCallback)
				listenerCallback.updateCallback(position);
			dismiss();
			break;
		case R.id.cancel_button:
			if (null != listenerCallback)
				listenerCallback.dismissCallback();
			dismiss();
			break;
		default:
            break;
		}
	}

	/**
	 * 显示确定删除回调接口
	 */
	public interface UpdateListenerCallback {
		/**
		 * 对话框确定按钮
		 */
		void updateCallback(int position);

		void dismissCallback();
	}

	public void setMsg(String msg){
		show_title_tv.setText(msg);
	}

	/**
	 * Hides the scrolling message and shows the bar; no method in this class switches them back.
	 */
	public void setProgressVisible(){
		mScrollView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Leaves cancel as the only button and relabels it with the cancel string.
	 */
	public void setOkButtonGone(){
		delete_button.setVisibility(View.GONE);
		cancel_button.setText(R.string.cancel);
	}

	/**
	 * Takes a raw bar value; nothing here sets the bar's max, so its range comes from the layout
	 * or the ProgressBar default.
	 */
	public void setProgress(int progress){
        mProgressBar.setProgress(progress);
    }
}
