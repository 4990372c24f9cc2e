/*
 * Shows as a bar chart list the statistic rows handed over in the intent, titled by the statistic
 * type. onCreate runs initData, initView and initData2View in that order. That order matters: the
 * title in initView depends on typeRange, which initData has already read, and initData2View needs
 * the listView found by initView. If the data extra is missing, the screen closes itself.
 */
package cc.leme.jf.mt.client.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.mt.client.adapter.LibraryStatisticsBarAdapter;
import cc.leme.jf.mt.client.bean.LibraryStatisticBean;

import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计图
 */
public class LibraryStatisticBarActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = LibraryStatisticBarActivity.class.getSimpleName();

    private ListView listView;
    /**
     * Replaced in initData by the intent extra, which is null when the sender gave no data.
     */
    private List<LibraryStatisticBean> data = new ArrayList<LibraryStatisticBean>();

    private int typeRange = 0;//从0开始（0，1，2）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_statistic_bar);
        initData();
        initView();
        initData2View();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Defaults to 0 (book popularity) when the extra is absent.
        typeRange = getIntent().getIntExtra("typeRange",0);
        // This list arrives as a copy made by the sending screen's chart-icon click.
        data = getIntent().getParcelableArrayListExtra("data");
    }

    /**
     * 初始化布局控件
     */
    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_common_title)).setText("统计图");

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        String title = "";
        // Values other than 0, 1 and 2 leave the title empty.
        if(typeRange==0){
            title = "按图书热度统计";
        }else if(typeRange==1){
            title = "按读者统计";
        }else if(typeRange==2){
            title = "按班级统计";
        }
        tv_title.setText(title);
        listView = (ListView) findViewById(R.id.listview);
    }

    /**
     * 将数据和布局对应起来
     */
    private void initData2View() {
        // A missing list closes the screen instead of building an empty adapter.
        if (data == null) {
            LogUtil.d(TAG, "DATA = NULL");
            finish();
        } else {
            LibraryStatisticsBarAdapter adapter = new LibraryStatisticsBarAdapter(this, data);
            // The adapter receives the same type index as the list screen, so each bar is labelled
            // for that statistic type.
            adapter.setTypeRange(typeRange);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Routing back through onBackPressed ends in the overridden finish, which adds the
                // exit animation.
                onBackPressed();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Because finish is overridden, every way this screen closes plays the left-to-right
        // transition, including the early finish in initData2View.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    /******************************  友盟统计   **************************************************/

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The analytics page name is mxVersion joined with the class's simple name, and it is
        // ended under the same name in onPause.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
    }

}
