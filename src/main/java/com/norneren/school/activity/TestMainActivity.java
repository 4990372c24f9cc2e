/*
 * Shows a grid of feature shortcuts, each opening another screen, and clears the data cache when
 * created. onCreate must run initData before initView, because initView builds the grid adapter
 * over the list that initData fills. A tapped cell looks up the same list by position, starts the
 * activity class stored in that entry, and passes the entry's name as the "title" extra.
 */
package com.norneren.school.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.norneren.home.activity.StudentEvaluationTypeQRActivity;
import com.norneren.home.adapter.QuickFunctionAdapter;
import com.norneren.home.bean.QuickFunctionBean;
import com.norneren.util.ACache;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TestMainActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private String TAG = TestMainActivity.class.getSimpleName();
    private List<QuickFunctionBean> data = new ArrayList<>();
    private GridView gridView;
    private ImageView back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_course_main);

        initData();
        initView();
        // The cache under FileManagerUtil's data-cache directory is emptied each time this screen
        // is created, and only after the views are built; a null cache skips the clear.
        ACache mCache = ACache.get(FileManagerUtil.getDataCache());
        if (mCache != null) {
            mCache.clear();
        }
    }

    private void initData() {
        // The list is cleared first so a repeated call rebuilds the six entries rather than adding
        // duplicates.
        data.clear();
        // Each entry holds an empty first value, a label, the activity to open and an icon; all
        // six entries share the same icon.
        data.add(new QuickFunctionBean("", "周工作安排", WeekWorkActivity.class, R.drawable.img_course_apply));
        data.add(new QuickFunctionBean("", "功能室预约", MeetingRoomApplyActivity.class, R.drawable.img_course_apply));
        data.add(new QuickFunctionBean("", "获奖登记", PrizeRecordActivity.class, R.drawable.img_course_apply));
        data.add(new QuickFunctionBean("", "公文管理", OfficialDocumentActivity.class, R.drawable.img_course_apply));


        data.add(new QuickFunctionBean("", "学生获奖登记", PrizeRecordOfStudentActivity.class, R.drawable.img_course_apply));
        data.add(new QuickFunctionBean("", "泛在评价", StudentEvaluationTypeQRActivity.class, R.drawable.img_course_apply));

    }

    /**
     * 初始化  页面
     */
    private void initView() {
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        // When the "title" extra is missing or empty, the all-features heading is shown.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText("全部功能");
        }
        back = (ImageView) findViewById(R.id.back);
        gridView = (GridView) findViewById(R.id.gridView);
        // The adapter is handed the data list, so cell positions line up with indexes in data.
        QuickFunctionAdapter quickFunctionAdapter = new QuickFunctionAdapter(this, data, R.layout.item_quick_model2);
        gridView.setAdapter(quickFunctionAdapter);
        gridView.setOnItemClickListener(this);
        back.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
        }
    }

    // 友盟统计相关   //
    @Override
    protected void onResume() {
        super.onResume();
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid has no header rows, so position indexes data directly.
        QuickFunctionBean quickFunctionBean = data.get(position);
        LogUtil.d(TAG, "onItemClick:" + quickFunctionBean.getaClass());
        // An entry without a target class makes the tap do nothing beyond the log line.
        if (quickFunctionBean.getaClass() != null) {
            Intent intent = new Intent(this, quickFunctionBean.getaClass());
            // The label is passed as "title", the same extra that TeacherWageActivity reads for
            // its own heading.
            if (quickFunctionBean.getName() != null) {
                intent.putExtra("title", quickFunctionBean.getName());
            }
            this.startActivity(intent);
            this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
        }
    }
}
