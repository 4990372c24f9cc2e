/*
 * Hosts two tabbed lists of honours, each a MiBaseHonourFragment: type 1 under "班级" and type 2
 * under "个人". They sit in a ViewPager driven by an indicator. Tapping an item in either tab opens
 * MiBaseHonourEditActivity with that bean, and the manager-only add button opens it with no bean.
 * When the editor returns result code 1, both fragments reload, not just the visible one.
 */
package com.norneren.mibase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jf.component.ViewPagerIndicator;
import com.norneren.client.base.BaseFragmentActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.home.adapter.MyFragmentPagerAdapter;
import com.norneren.mibase.bean.HonourBean;
import com.norneren.mibase.fragment.MiBaseHonourFragment;
import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 表彰管理
 */
public class MiBaseHonourActivity extends BaseFragmentActivity implements View.OnClickListener {
    private final String TAG = MiBaseHonourActivity.class.getSimpleName();
    private List<Fragment> fragmentList;
    private int currentFragmentIndex = 0;
    /**
     * Tab titles follow the order of fragmentList, so index 0 labels the type 1 fragment and index
     * 1 the type 2 fragment.
     */
    private final String[] titles = new String[]{"班级", "个人"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_honour);
        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        // A non-empty "title" extra overrides the default heading taken from R.string.class_info.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title))
            tv_common_title.setText(title);
        else
            tv_common_title.setText(R.string.class_info);

        //判断是否具有管理员权限
        if (LemiApp.getInstance().isManageRoles()) {
            // Only managers get the add button wired to onClick.
            TextView tv_right = (TextView) findViewById(R.id.tv_right);
            tv_right.setText(R.string.add);
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(this);
        }

        //初始化Fragment
        fragmentList = new ArrayList<>();
        //第一个fragment
        MiBaseHonourFragment fragment_class = MiBaseHonourFragment.newInstance(1);
        // Both tabs use identical callbacks. Each passes the tapped bean as "bean" with request
        // code 1, so the editor opens in modify mode.
        fragment_class.setCallback(new MiBaseHonourFragment.Callback() {
            @Override
            public void onClickItem(HonourBean bean) {
                Intent intent = new Intent(MiBaseHonourActivity.this, MiBaseHonourEditActivity.class);
                intent.putExtra("bean", bean);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });
        fragmentList.add(fragment_class);
        //第二个fragment
        MiBaseHonourFragment fragment_person = MiBaseHonourFragment.newInstance(2);
        fragment_person.setCallback(new MiBaseHonourFragment.Callback() {
            @Override
            public void onClickItem(HonourBean bean) {
                Intent intent = new Intent(MiBaseHonourActivity.this, MiBaseHonourEditActivity.class);
                intent.putExtra("bean", bean);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });
        fragmentList.add(fragment_person);

        ViewPagerIndicator vpi_indicator = (ViewPagerIndicator) findViewById(R.id.vpi_indicator);
        ViewPager vp_viewpager = (ViewPager) findViewById(R.id.vp_viewpager);
        vp_viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList, titles));
        // The indicator is bound to the pager and starts on page 0, the type 1 tab.
        vpi_indicator.setViewPager(vp_viewpager, 0);
        // With just two pages, a limit of 2 keeps both fragments from being destroyed when
        // switching tabs, so both are alive when updateFragmentUI reloads them.
        vp_viewpager.setOffscreenPageLimit(2);
        vp_viewpager.setPageMargin(10);
        vp_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.d(TAG, "onPageSelected: position=" + position);
                // Records the selected tab index each time the user switches pages.
                currentFragmentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 更新fragment UI
     */
    private void updateFragmentUI() {
        // Reloads every honour fragment in the list, because an edit made from one tab may affect
        // either list.
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof MiBaseHonourFragment) {
                ((MiBaseHonourFragment) fragment).requestNetworkData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // No "bean" extra is passed, so the editor starts in add mode.
                startActivityForResult(new Intent(MiBaseHonourActivity.this, MiBaseHonourEditActivity.class), 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on the result code, not the request code: only a result of 1 refreshes the
        // lists, and any other result leaves them unchanged.
        switch (resultCode) {
            case 1:
                //更新UI
                updateFragmentUI();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish call, including the one behind the back button's onBackPressed, gets the
        // left-to-right slide-out animation.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page start, end and resume events use mxVersion plus the class name.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(MiBaseHonourActivity.this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
