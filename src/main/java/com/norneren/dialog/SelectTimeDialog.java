/*
 * Shows a centered dialog where the user either taps one tag from a supplied list of
 * HonourLabelBean items or types free text, and hands the chosen bean to a SelectTimeCallback. The
 * two-argument constructor inflates the layout and wires the finish button. showSelectDialog then
 * shows the window and builds the tag adapter, reading isCause when each tag is drawn to decide
 * whether the tag shows and matches the cause field or the label field. A tag tap reports and
 * closes only when a callback is set. Finish with non-blank text closes even without one, while
 * blank text leaves the dialog open with a toast.
 */
package com.norneren.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cc.leme.jf.view.TagAdapter;
import cc.leme.jf.view.TagFlowLayout;

import com.norneren.client.util.Util;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class SelectTimeDialog extends Dialog implements View.OnClickListener {

    private TextView tv_finish;
    private String label;
    private EditText et_input_time;
    private SelectTimeCallback callback;
    private Context mContext;
    private List<HonourLabelBean> labelList;
    private TagFlowLayout tag_select_time;
    /**
     * When true, tags display and compare the cause field and typed text is stored as a cause;
     * otherwise the label field is used in both places.
     */
    private boolean isCause = false;

    /**
     * Only this constructor inflates the layout and looks up the views; the other two leave them
     * null, so setHint, setEditViwHint and showSelectDialog need an instance built here.
     */
    public SelectTimeDialog(Context context, List<HonourLabelBean> labelList)
    {
        super(context, R.style.myDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;
        this.labelList = labelList;
        initView();
    }

    public SelectTimeDialog(Context context, boolean flag, DialogInterface.OnCancelListener listener)
    {
        super(context, flag, listener);
    }

    public SelectTimeDialog(Context context, int defStyle)
    {
        super(context, defStyle);
    }

    /**
     * @param flag 是否是原因
     */
    public void setIsCause(boolean flag)
    {
        // Read each time a tag view is built and when finish is pressed, so it must be set before
        // showSelectDialog to affect which field is shown and highlighted.
        isCause = flag;
    }

    public void setEditViwHint(String hint) {
        et_input_time.setHint(hint);
    }

    /**
     * label marks the preselected tag, which is highlighted only when its field equals label
     * exactly. For example, label "Sick" highlights the bean whose cause is "Sick" when isCause is
     * set. A fresh adapter is built on every call, so the list and the mode are read again each
     * time.
     */
    public void showSelectDialog(String label) {
        this.label = label;
        show();
        tag_select_time.setAdapter(new TagAdapter<HonourLabelBean>(labelList) {
            @Override
            public View getView(ViewGroup parent, int position, HonourLabelBean bean) {
                TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_select_tag,
                        parent, false);
                if (isCause) {
                    tv.setText(bean.getCause() == null ? "" : bean.getCause());
                    // The null check comes first so that a bean without a cause is drawn
                    // unselected instead of calling equals on null.
                    if (bean.getCause() != null && bean.getCause().equals(label)) {
                        tv.setTextColor(Color.parseColor("#ffffff"));
                        tv.setBackgroundResource(R.drawable.checked_bg);
                    } else {
                        tv.setTextColor(Color.parseColor("#666666"));
                        tv.setBackgroundResource(R.drawable.normal_bg);
                    }
                } else {
                    tv.setText(bean.getLabel() == null ? "" : bean.getLabel());
                    if (bean.getLabel() != null && bean.getLabel().equals(label)) {
                        tv.setTextColor(Color.parseColor("#ffffff"));
                        tv.setBackgroundResource(R.drawable.checked_bg);
                    } else {
                        tv.setTextColor(Color.parseColor("#666666"));
                        tv.setBackgroundResource(R.drawable.normal_bg);
                    }
                }
                return tv;
            }

            @Override
            public void onSelect(ViewGroup parent, View view, int position) {
                // Without a callback the tap is ignored: the keyboard stays up and the dialog
                // stays open.
                if (null != callback) {
                    callback.setSelectCallback(labelList.get(position));
                    hideSoftInputView();
                    dismiss();
                }
            }

            @Override
            public void onUnSelect(ViewGroup parent, View view, int position) {
            }
        });
    }

    private void initView() {
        initLayoutParams();
        initButton();
        initLinstener();
    }

    private void initLayoutParams() {
        setContentView(R.layout.dialog_select_time);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    private void initButton() {
        et_input_time = (EditText) findViewById(R.id.et_input_time);
        et_input_time.setFilters(new InputFilter[]{new EmojiFilter()});
        et_input_time.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Turns the finish text red while the box holds any character, spaces included,
                // and gray when it is emptied; the trimmed check on finish can still reject input
                // made only of spaces.
                if (et_input_time.getText().toString().length() > 0) {
                    tv_finish.setTextColor(Color.parseColor("#ff5454"));
                } else {
                    tv_finish.setTextColor(Color.parseColor("#666666"));
                }
            }
        });
        tv_finish = (TextView) findViewById(R.id.tv_finish);
        tag_select_time = (TagFlowLayout) findViewById(R.id.tag_select_time);
    }

    public void setHint(String hint) {
        et_input_time.setHint(hint);
    }

    private void initLinstener() {
        tv_finish.setOnClickListener(this);
    }

    public void setListenerCallback(SelectTimeCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.tv_finish:
                label = et_input_time.getText().toString().trim();
                // Blank or whitespace-only input shows a toast and breaks out before dismiss, so
                // the dialog stays open for another try.
                if (!TextUtils.isEmpty(label)) {
                    if (null != callback) {
                        // The new bean carries only the typed text, in the cause or label field
                        // according to isCause; its other fields are left unset.
                        HonourLabelBean bean = new HonourLabelBean();
                        if (isCause) {
                            bean.setCause(label);
                        } else {
                            bean.setLabel(label);
                        }
                        callback.setSelectCallback(bean);
                    }
                } else {
                    Util.toast(mContext.getString(R.string.please_enter_context));
                    break;
                }
                // Resets the finish text to gray; the typed text itself is not cleared from the
                // field.
                tv_finish.setTextColor(Color.parseColor("#666666"));
                hideSoftInputView();
                //关闭窗口
                dismiss();
                break;
        }
    }

    public void hideSoftInputView() {
        InputMethodManager manager = ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
        // Both checks are needed, because getSystemService may return null and with no focused
        // view there is no window token to pass.
        if (manager != null && getCurrentFocus() != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * 设置确定按钮回调接口
     */
    public interface SelectTimeCallback {
        void setSelectCallback(HonourLabelBean label);
    }


}
