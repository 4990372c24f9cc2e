/*
 * Shows a centred comment dialog with a text field, three preset choices and confirm and cancel
 * buttons. Picking a preset copies its trimmed text into the field. Confirm refuses empty input
 * with a toast; otherwise it sends the trimmed text and stored position to the callback, hides the
 * keyboard and closes. Cancel calls the callback's dismiss method and closes the same way. Only
 * the one-argument constructor builds the view and wires the listeners, so the setters and show
 * methods rely on it.
 */
package com.norneren.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norneren.client.util.Util;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;

public class InputWithButtonDialog extends Dialog implements View.OnClickListener {

    private EditText et_comment;
    private UpdateListenerCallback listenerCallback;
    private Button delete_button, cancel_button;
    /**
     * Set by showDeleteDialog and passed back unchanged with the entered text.
     */
    private int position = 0;
    private TextView show_title_tv;
    private RadioGroup rg_gadio_group;
    private RadioButton rb_one, rb_two, rb_three;

    public InputWithButtonDialog(Context context) {
        super(context, R.style.myDialog);
        // Must come before the setContentView call made inside initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }

    public InputWithButtonDialog(Context context, int theme) {
        super(context, theme);
    }

    public InputWithButtonDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * 显示按键文字和标题
     *
     * @param buttonText 按键文字
     * @param title      标题
     */
    public void showOneButtonSetText(String buttonText, String title) {
        delete_button.setText(buttonText);
        show_title_tv.setText(title);
    }

    /**
     * Stores the position before showing so the confirm click reports the matching item.
     */
    public void showDeleteDialog(int position) {
        this.position = position;
        show();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        initLayoutParams();
        initWidget();
        initLinstener();
    }

    private void initLayoutParams() {
        setContentView(R.layout.fragment_input_ok);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度填充父窗口
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
        lp.gravity = Gravity.CENTER;
        // Touches outside the dialog do not close it, so only the two buttons, or the back key,
        // close it. Only the buttons reach the callback.
        setCanceledOnTouchOutside(false);
        getWindow().setAttributes(lp);

    }

    private void initWidget() {
        et_comment = (EditText) findViewById(R.id.et_comment);
        delete_button = (Button) findViewById(R.id.delete_button);
        cancel_button = (Button) findViewById(R.id.cancel_button);
        show_title_tv = (TextView) findViewById(R.id.show_title_tv);
        rg_gadio_group = (RadioGroup) findViewById(R.id.rg_gadio_group);
        rb_one = (RadioButton) findViewById(R.id.rb_one);
        rb_two = (RadioButton) findViewById(R.id.rb_two);
        rb_three = (RadioButton) findViewById(R.id.rb_three);
        et_comment.setFilters(new InputFilter[]{new EmojiFilter()}); //表情屏蔽
    }

    private void initLinstener() {
        delete_button.setOnClickListener(this);
        cancel_button.setOnClickListener(this);
        rg_gadio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedid) {
                // Each preset overwrites the whole field and discards typed text. Any other id
                // changes nothing.
                switch (checkedid) {
                    case R.id.rb_one:
                        et_comment.setText(rb_one.getText().toString().trim());
                        break;
                    case R.id.rb_two:
                        et_comment.setText(rb_two.getText().toString().trim());
                        break;
                    case R.id.rb_three:
                        et_comment.setText(rb_three.getText().toString().trim());
                        break;
                }
            }
        });
    }

    /**
     * 初始化监听接口
     *
     * @param callback
     */
    public void setListenerCallback(UpdateListenerCallback callback) {
        this.listenerCallback = callback;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_button:
                // The text is trimmed, so input of only whitespace counts as empty and the dialog
                // stays open for another try.
                if (et_comment.getText().toString().trim().equals("")) {
                    Util.toast("请输入内容");
                } else {
                    if (listenerCallback != null) {
                        listenerCallback.updateCallback(et_comment.getText().toString().trim(), position);
                    }
                    // The keyboard is hidden before dismiss, while the dialog still has a focused
                    // view whose window token can be used.
                    hideSoftInputView();
                    dismiss();
                }

                break;
            case R.id.cancel_button:
                if (listenerCallback != null) {
                    listenerCallback.dismissCallback();
                }
                hideSoftInputView();
                dismiss();
                break;
            default:
                break;
        }
    }


    //隐藏键盘
    public void hideSoftInputView() {
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to pass, so nothing is done.
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Replaces the title text that showOneButtonSetText may have set.
     */
    public void setMsg(String msg) {
        show_title_tv.setText(msg);
    }

    public interface UpdateListenerCallback {
        public void updateCallback(String content, int position);

        public void dismissCallback();
    }

    /**
     * GONE removes the preset row's space too. The field keeps any text a preset already put
     * there.
     */
    public void setContentVisible(boolean intent) {
        if (intent) {
            rg_gadio_group.setVisibility(View.VISIBLE);
        } else {
            rg_gadio_group.setVisibility(View.GONE);
        }
    }
}
