/*
 * Shows one prize record, passed in as the parcelable extra "bean", in a screen that cannot be
 * edited. initView reads the record, wires the views and builds the attachment helper before
 * initData2View fills the fields, because that method uses fileProvider. With no bean, the title
 * is not set and the fields stay empty and editable.
 */
package com.norneren.school.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.school.bean.PrizeRecordOfStudentBean;
import com.norneren.view.EmojiFilter;
import com.norneren.view.UploadFileProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

public class PrizeRecordOfStudentDetailActivity extends BaseActivity implements View.OnClickListener{

    private String TAG = PrizeRecordOfStudentDetailActivity.class.getSimpleName();
    private PrizeRecordOfStudentBean bean;
    private TextView tv_child_name;
    private EditText et_prize_name,et_content;
    private TextView tv_prize_time;
    private UploadFileProvider fileProvider; // 附件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize_record_of_student_detail);
        initView();
    }

    private void initView() {
        // When the extra is missing, bean is null and the screen skips filling in the data.
        bean = getIntent().getParcelableExtra("bean");
        findViewById(R.id.back).setOnClickListener(this);
        et_prize_name = (EditText) findViewById(R.id.et_prize_name);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_prize_time = (TextView) findViewById(R.id.tv_prize_time);
        tv_child_name = (TextView) findViewById(R.id.tv_child_name);

        // setFilters replaces all existing input filters on the field, so emoji input is the only
        // thing filtered.
        et_prize_name.setFilters(new InputFilter[]{new EmojiFilter()});
        et_content.setFilters(new InputFilter[]{new EmojiFilter()});

        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);

        initFileProvider();
        if (bean != null) { // 查看
            tv_common_title.setText("查看学生获奖登记");
            initData2View();
        }

    }

    private void initData2View() {
        if (bean != null) {
            // The class shown in the full-width parentheses comes from the app's current class
            // selection, not from the record.
            tv_child_name.setText(bean.getStuName() + "（" + LemiApp.getInstance().getSelClass().getClassname() + "）");
            et_prize_name.setText(bean.getName() == null ? "" : bean.getName());
            et_content.setText(bean.getContent() == null ? "" : bean.getContent());
            tv_prize_time.setText(bean.getTime() == null ? "" : bean.getTime());

            // The record's attachment URL and name are loaded with false as the third argument.
            // The add and delete controls are then hidden, so the attachment can only be viewed.
            fileProvider.initFileUrl(bean.getFileurl(), bean.getFile(), false);
            fileProvider.setClickViewVisibility(false);
            fileProvider.setDelViewVisibility(false);

            // Both edit boxes are disabled to make the screen read-only; tv_prize_time is a plain
            // TextView and needs no change.
            et_prize_name.setEnabled(false);
            et_content.setEnabled(false);
        }
    }

    private void initFileProvider() {
        LinearLayout ll_attachment = (LinearLayout) findViewById(R.id.ll_attachment); // 添加附件
        LinearLayout ly_file_layout = (LinearLayout) findViewById(R.id.ly_file_layout);
        TextView tv_file_name = (TextView) findViewById(R.id.tv_file_name);
        ImageView iv_delete_file = (ImageView) findViewById(R.id.iv_delete_file);
        fileProvider = new UploadFileProvider(this, ll_attachment);
        // The limit is 60, which the original note gives as megabytes.
        fileProvider.setMaxFileSize(60); // 最多60M
        fileProvider.setFileNameView(ly_file_layout, tv_file_name, iv_delete_file);
        fileProvider.setIsWPSFile(false);
        fileProvider.setCallback(new UploadFileProvider.Callback() {
            @Override
            public void onOpenFileManager(Intent intent) {
                // The file manager is started with UploadFileProvider.FILE_SELECT_CODE, so its
                // result comes back under that request code.
                startActivityForResult(intent, UploadFileProvider.FILE_SELECT_CODE);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailed() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden on any click before the view id is checked.
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back: // 返回
                // onBackPressed ends in finish, which plays the slide-back animation.
                onBackPressed();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Putting the transition in finish gives every way of closing this screen the same
        // left-to-right slide.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); // 手动页面统计
        MobclickAgent.onResume(this);
        // 友盟统计方法
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page that onResume started, with the same key.
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG); // 手动页面统计
        MobclickAgent.onPause(this);
    }
}
