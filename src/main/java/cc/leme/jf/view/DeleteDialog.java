/*
 * Shows a centered confirm dialog with a delete button and a cancel button. showDeleteDialog
 * records a position and shows the dialog, and pressing delete hands that position to the
 * registered callback before dismissing. The one-argument constructor lays out the window, binds
 * the views and wires the buttons, in that order, because finding the views needs the content view
 * to be set first.
 */
package cc.leme.jf.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.teltaria.mxteacher.gardener.R;

//删除确认弹框
public class DeleteDialog extends Dialog implements View.OnClickListener {

    private Button delete_button;
    private Button cancel_button;

    /**
     * Kept from the last showDeleteDialog call so the callback knows which item to delete. It
     * stays at its old value, 0 at first, if the dialog is opened with plain show().
     */
    private int position = 0;//用于删除

    private SelectPictureListenerCallback listenerCallback;
    private TextView show_title_tv;

    /**
     * Relabels the delete button and the title so this dialog can serve other one-button
     * confirmations. The views exist only after the one-argument constructor has run.
     */
    public void showOneButtonSetText(String buttonText,String showTitleText) {
        delete_button.setText(buttonText);
        show_title_tv.setText(showTitleText);
    }

    public void showDeleteDialog(int position) {
        this.position = position;
        show();
    }

    public DeleteDialog(Context context) {
        super(context, R.style.myDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }

    /**
     * Does not inflate the layout or bind views, so the setters and the click handling of this
     * class rely on the one-argument constructor.
     */
    public DeleteDialog(Context context, int theme) {
        super(context, theme);
    }

    public DeleteDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * 初始化布局  按钮监听
     * */
    private void initView() {
        initLayoutParams();
        initButton();
        initLinstener();
    }

    private void initLayoutParams() {
        Window window = getWindow();
        setContentView(R.layout.dialog_show_comment_delete);
        window.setWindowAnimations(R.style.dialogSelectPictureAnimation);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(lp);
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

    public void setListenerCallback(SelectPictureListenerCallback listenerCallback) {
        this.listenerCallback = listenerCallback;
    }

    public interface SelectPictureListenerCallback{

        void deleteCallback(int position);

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.delete_button://删除
                // Without a callback, the delete button only closes the dialog.
                if(listenerCallback != null) {
                    listenerCallback.deleteCallback(position);
                }
                dismiss();
                break;
            case R.id.cancel_button://取消
                dismiss();
                break;
            default:
                break;
        }
    }

}
