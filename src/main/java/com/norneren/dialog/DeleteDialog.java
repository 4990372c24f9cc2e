/*
 * Shows a centred confirm dialog that remembers an item position and, when the confirm button is
 * pressed, passes that position to a registered callback before closing. Only the one-argument
 * constructor builds the window, looks up the views and attaches the click handler, so
 * showOneButtonSetText, hideCancelButton and onClick depend on it. Callers set the callback, then
 * call showDeleteDialog with the position; either button dismisses the dialog.
 */
package com.norneren.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.teltaria.mxteacher.gardener.R;

public class DeleteDialog extends Dialog implements View.OnClickListener {


    /**
     * Receives the stored position on confirm. It may stay null, in which case confirm only
     * dismisses.
     */
    private SelectPictureListenerCallback listenerCallback;
    private Button delete_button,cancel_button;
    /**
     * Item index set by showDeleteDialog and passed unchanged to deleteCallback. It stays 0 if the
     * dialog is shown by plain show().
     */
    private int position=0;
    private TextView show_title_tv;

    public DeleteDialog(Context context) {
        super(context, R.style.myDialog);
        // Requested before initView, because the window feature must be set before setContentView
        // runs inside it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }

    public DeleteDialog(Context context, int theme) {
        super(context, theme);
    }

    public DeleteDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * 显示按键文字和标题
     * @param buttonText 按键文字
     * @param title 标题
     */
    public void showOneButtonSetText(String buttonText,String title){
        delete_button.setText(buttonText);
        show_title_tv.setText(title);
    }
    /**
     * Stores the position first so the later confirm click reports the item this showing belongs
     * to.
     */
    public void showDeleteDialog(int position){
        this.position=position;
        show();
    }
    /**
     * 初始化组件
     */
    private void initView() {
        initLayoutParams();
        initButton();
        initLinstener();
    }

    private void initLayoutParams() {
        Window window = getWindow();
        // The content view must be set before the findViewById calls in initButton, or those
        // lookups return null.
        setContentView(R.layout.dialog_show_comment_delete);
        window.setWindowAnimations(R.style.dialogSelectPictureAnimation);//设置窗口弹出动画
        //设置dialog布局参数
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度填充父窗口
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    private void initButton() {
        delete_button = (Button) findViewById(R.id.delete_button);
        cancel_button = (Button) findViewById(R.id.cancel_button);
        show_title_tv = (TextView) findViewById(R.id.show_title_tv);
    }

    private void initLinstener() {
        delete_button.setOnClickListener(this);
        cancel_button.setOnClickListener(this);
    }

    /**
     * 隐藏取消按钮
     * @param isHide true 为将取消按钮影藏，false为显示
     */
    public void hideCancelButton(boolean isHide){
        // GONE rather than INVISIBLE, so the hidden cancel button also gives up its space in the
        // layout.
        cancel_button.setVisibility(isHide?View.GONE:View.VISIBLE);
    }
    /**
     * 初始化监听接口
     * @param callback
     */
    public void setListenerCallback(DeleteDialog.SelectPictureListenerCallback callback) {
        this.listenerCallback = callback;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_button:
                // The dialog closes on confirm whether or not a callback is registered.
                if(listenerCallback!=null){
                    listenerCallback.deleteCallback(position);
                }
                dismiss();
                break;
            case R.id.cancel_button:
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface SelectPictureListenerCallback {
        public void deleteCallback(int position);
    }
}
