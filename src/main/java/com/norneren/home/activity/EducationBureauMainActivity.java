/*
 * Menu screen with five category tiles; tapping one opens EducationBureauListActivity with a label
 * code from "1" to "5", and the back arrow closes the screen. The title comes from the "title"
 * extra when it is non-empty, and from a fixed string otherwise. It requests nothing from the
 * network and keeps no data of its own.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.UmengEventKey;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

public class EducationBureauMainActivity extends LemePLVBaseActivity {
    private String TAG = EducationBureauMainActivity.class.getSimpleName();
    private ImageView back;
    private LinearLayout ly_education_work;
    private LinearLayout ly_education_public;
    private LinearLayout ly_education_leader;
    private LinearLayout ly_education_function;
    private LinearLayout ly_education_consultation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education_bureau_main);
        initActivity();


    }

    /**
     * Nothing to read here; the only extra this screen uses, the title, is read in initView.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // A missing extra gives null, which TextUtils.isEmpty treats like an empty string, so the
        // default title is shown.
        String title = getIntent().getStringExtra("title");
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        if (!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText(getString(R.string.education_bureau_title));
        }
        back = (ImageView) findViewById(R.id.back);
        ly_education_work = (LinearLayout) findViewById(R.id.ly_education_work);
        ly_education_leader = (LinearLayout) findViewById(R.id.ly_education_leader);
        ly_education_consultation = (LinearLayout) findViewById(R.id.ly_education_consultation);
        ly_education_public = (LinearLayout) findViewById(R.id.ly_education_public);
        ly_education_function = (LinearLayout) findViewById(R.id.ly_education_function);

    }

    @Override
    protected void setListenerToView() {
        // All six views share this activity's onClick, which tells them apart by view id.
        back.setOnClickListener(this);
        ly_education_work.setOnClickListener(this);
        ly_education_leader.setOnClickListener(this);
        ly_education_consultation.setOnClickListener(this);
        ly_education_public.setOnClickListener(this);
        ly_education_function.setOnClickListener(this);
    }

    /**
     * Left empty because the menu is static and needs no server data.
     */
    @Override
    protected void requestNetworkData() {

    }


    @Override
    public void onClick(View v) {
        // Stays empty for the back arrow and any unknown id, and the check below uses that to skip
        // opening the list.
        String label = "";
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            // Each code must match a title branch in EducationBureauListActivity.initView, which
            // also sends it to the server as the label field.
            case R.id.ly_education_work:
                label = "1";
                break;
            case R.id.ly_education_public:
                label = "2";
                break;
            case R.id.ly_education_leader:
                label = "3";
                break;
            case R.id.ly_education_function:
                label = "4";
                break;
            case R.id.ly_education_consultation:
                label = "5";
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(label)) {
            Intent intent = new Intent(this, EducationBureauListActivity.class);
            intent.putExtra("label", label);
            startActivity(intent);
            // Right-to-left slide on entry; the list screen's back arrow plays the left-to-right
            // pair.
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking under the version prefix plus the class name, paired with onPageEnd in
        // onPause; an event is also counted on each resume.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
