/*
 * Builds the screen once in onCreate: initView fills the text views from the launching intent and
 * keeps the mobile number in a field that onClick later uses to open the dialer. The back button
 * and the call button share this activity as their click listener, and every exit goes through the
 * overridden finish so the slide animation is applied.
 */
package com.norneren.more.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norneren.client.base.BaseActivity;
import com.teltaria.mxteacher.gardener.R;

/**
 * 赞助：活动详情页的"赞助"打开此页，显示活动名称、时间和发起人，并可拨打发起人电话联系赞助。
 * 各项来自 intent 的 "id"、"name"、"time"、"opername"、"mobile"，缺少时为空。
 */
public class SupportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in initView and used again by onClick. It is null or empty when the intent carries no
     * number.
     */
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        mobile = intent.getStringExtra("mobile");

        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText(R.string.title_support);
        findViewById(R.id.back).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_name)).setText(nonNull(intent.getStringExtra("name")));
        ((TextView) findViewById(R.id.tv_time)).setText(nonNull(intent.getStringExtra("time")));
        ((TextView) findViewById(R.id.tv_opername)).setText(nonNull(intent.getStringExtra("opername")));
        ((TextView) findViewById(R.id.tv_mobile)).setText(nonNull(mobile));

        Button btn_call = (Button) findViewById(R.id.btn_call);
        // Disabled when the number is null or empty, so the dialer is never opened with a bare
        // "tel:" URI.
        btn_call.setEnabled(!TextUtils.isEmpty(mobile));
        btn_call.setOnClickListener(this);
    }

    /**
     * Turns a missing extra into an empty string, so every text view gets a defined string.
     */
    private String nonNull(String s) {
        return s == null ? "" : s;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_call:
                // ACTION_DIAL only opens the dialer with the number filled in. The user still
                // starts the call, so no call permission is required.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing screen uses the left-to-right slide instead of
        // the default transition.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }
}
