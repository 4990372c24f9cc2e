/*
 * Collects dialog settings through setters and builds a fresh AlertDialog on every show, wiring
 * the custom button listeners after it appears. cancel and dismiss act on the most recently shown
 * dialog and do nothing before the first show.
 */
package com.norneren.client.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 提示对话框：标题、内容、确定/取消按钮
 */
public class AlertDialogUtil {

	private Context context;
	private AlertDialog dialog;
	private CharSequence title;
	private CharSequence content;
	private String confirmText;
	private View.OnClickListener confirmListener;
	private String cancelText;
	private View.OnClickListener cancelListener;
	/**
	 * When true, the confirm button is left out even if text was given.
	 */
	private boolean hideConfirm = false;
	private boolean cancelable = true;

	public AlertDialogUtil(Context context) {
		this.context = context;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitle(int resId) {
		this.title = context.getString(resId);
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setConfirmClickListener(String text, View.OnClickListener listener) {
		this.confirmText = text;
		this.confirmListener = listener;
	}

	public void setCancelClickListener(String text, View.OnClickListener listener) {
		this.cancelText = text;
		this.cancelListener = listener;
	}

	/** 不显示确定按钮 */
	public void setHideConfirm() {
		this.hideConfirm = true;
	}

	/** 返回键、点外部不关闭 */
	public void setNoCancel() {
		this.cancelable = false;
		// Also applies to a dialog that is already showing; later shows read cancelable.
		if (dialog != null) {
			dialog.setCancelable(false);
		}
	}

	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		if (content != null) {
			builder.setMessage(content);
		}
		if (!hideConfirm && confirmText != null) {
			// A button appears only when its text is set; the listener passed here is null and is
			// replaced after show.
			builder.setPositiveButton(confirmText, (DialogInterface.OnClickListener) null);
		}
		if (cancelText != null) {
			builder.setNegativeButton(cancelText, (DialogInterface.OnClickListener) null);
		}
		dialog = builder.create();
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.show();
		// getButton returns the buttons only once the dialog is shown. Replacing a button's click
		// listener means a tap no longer closes the dialog by itself, so the given listener
		// decides whether to call dismiss or cancel.
		if (!hideConfirm && confirmText != null) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(confirmListener);
		}
		if (cancelText != null) {
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(cancelListener);
		}
	}

	public void cancel() {
		if (dialog != null) {
			dialog.cancel();
		}
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
