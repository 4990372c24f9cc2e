/*
 * Shows an untitled dialog that is pinned to the bottom of the screen at full width and holds
 * three buttons from the dialog_show_select_picture layout. The one-argument constructor inflates
 * the layout, looks up the buttons and registers the dialog as their click listener, in that
 * order. Callers can then relabel or hide buttons and register a callback. Each click goes to the
 * matching callback method, if one is set, and then dismisses the dialog.
 */
package cc.leme.jf.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.teltaria.mxteacher.gardener.R;

/**
 * 选择时间段弹框
 *
 */
public class SelectIntervalDialog extends Dialog implements View.OnClickListener {

    private Button photograph_button;
    private Button select_photo_button;
    //取消按钮
    private Button cancel_button;

    //监听回调接口
    private SelectPictureListenerCallback listenerCallback;

    /**
     * Leaves the button fields null, because only the one-argument constructor calls initView and
     * the button methods depend on it.
     */
    public SelectIntervalDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public SelectIntervalDialog(Context context, int theme) {
        super(context, theme);
    }

    public SelectIntervalDialog(Context context) {
        super(context, R.style.myDialog);
        // The title feature must be requested before setContentView adds content, so it comes
        // ahead of initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }

    /**
     * 设置按钮文字
     */
    public void setButtonText(String actionBtn, String selectLocalBtn, String canelBtn) {
        // A null or empty argument keeps that button's current label; for example,
        // setButtonText("Camera", "", null) changes only the first button.
        if (!TextUtils.isEmpty(actionBtn))
        photograph_button.setText(actionBtn);
        if (!TextUtils.isEmpty(selectLocalBtn))
        select_photo_button.setText(selectLocalBtn);
        if (!TextUtils.isEmpty(canelBtn))
        cancel_button.setText(canelBtn);
    }

    /**
     * 去掉取消按钮
     */
    public void setCancelGone() {
        cancel_button.setVisibility(View.GONE);
    }

    /**
     * 初始化view
     */
    private void initView() {
        // Order matters: the layout must be inflated before findViewById can find the buttons, and
        // the buttons must exist before listeners are attached.
        initLayoutParams();
        initButton();
        initLinstener();
    }

    /**
     * 初始化Layout布局
     */
    private void initLayoutParams() {
        Window window = getWindow();
        setContentView(R.layout.dialog_show_select_picture);
        window.setWindowAnimations(R.style.dialogSelectPictureAnimation);
        // The edited attributes take effect only once they are passed back through setAttributes,
        // giving the full-width, wrap-height, bottom-anchored window.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; //宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //高度
        lp.gravity = Gravity.BOTTOM; // 位置
        getWindow().setAttributes(lp);
    }

    /**
     * 初始化Button
     */
    private void initButton() {
        photograph_button = (Button) findViewById(R.id.photograph_button);
        select_photo_button = (Button) findViewById(R.id.select_photo_button);
        cancel_button = (Button) findViewById(R.id.cancel_button);
    }

    /**
     * 初始化监听
     */
    private void initLinstener() {
        photograph_button.setOnClickListener(this);
        select_photo_button.setOnClickListener(this);
        cancel_button.setOnClickListener(this);
    }

    /**
     * 设置颜色
     */
    public void setTextColor() {
        // parseColor takes both the eight-digit ARGB form and the six-digit RGB form, and treats
        // the six-digit form as fully opaque.
        photograph_button.setTextColor(Color.parseColor("#FF007AFF"));
        cancel_button.setTextColor(Color.parseColor("#D91616"));

    }

    /**
     * 设置回调监听
     */
    public void setListenerCallback(SelectPictureListenerCallback listenerCallback) {
        this.listenerCallback = listenerCallback;
    }

    /**
     * 弹框按钮监听
     */
    public interface SelectPictureListenerCallback {

        void photographCallback();

        void selectPhotoCallback();

        void selectCanelCallback();
    }

    @Override
    public void onClick(View v) {
        // Each button runs its callback first and then dismisses, so the dialog closes even with
        // no callback registered; other ids are ignored.
        switch (v.getId()) {
            case R.id.photograph_button:
                if (listenerCallback != null) {
                    listenerCallback.photographCallback();
                }
                dismiss();
                break;
            case R.id.select_photo_button:
                if (listenerCallback != null) {
                    listenerCallback.selectPhotoCallback();
                }
                dismiss();
                break;
            case R.id.cancel_button:
                if (listenerCallback != null) {
                    listenerCallback.selectCanelCallback();
                }
                dismiss();
                break;
            default:
                break;
        }

    }
}
