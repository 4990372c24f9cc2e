/*
 * Hosts three tabbed pages in a ViewPager tied to a ViewPagerIndicator: PositionStatementFragment,
 * DailyProcessFragment and EmergencyProcessFragment, in that adapter order. It reuses the
 * ly_famous layout and relabels its three title views. The header shows the "title" intent extra
 * and falls back to the security management string. Both the back button and the back key finish
 * with a left-to-right animation. Page analytics are keyed by UmengEventKey.mxVersion plus the
 * class name.
 */
package com.norneren.home.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jf.component.ViewPagerIndicator;
import com.norneren.client.base.BaseFragmentActivity;
import com.norneren.client.util.UmengEventKey;
import com.norneren.home.fragment.DailyProcessFragment;
import com.norneren.home.fragment.EmergencyProcessFragment;
import com.norneren.home.fragment.PositionStatementFragment;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SecurityManagementActivity extends BaseFragmentActivity {

    private String TAG = SecurityManagementActivity.class.getSimpleName();

    private ViewPager mViewPager;

    private ImageView mBack;
    private TextView mTitle;

    /**
     * 存放Fragment的适配器
     */
    private FragmentPagerAdapter mAdapter;
    /**
     * 存放所有Fragment的集合
     */
    private List<Fragment> mTabFragments = new ArrayList<Fragment>();

    private ViewPagerIndicator mIndicator;

    private TextView title_position_statement, title_emergency_process, title_daily_process;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared, so its view ids keep their own names while initViewPager sets the
        // labels.
        setContentView(R.layout.ly_famous);

        initViews();
        initEvents();
    }

    private void initViews() {
        mBack = (ImageView) findViewById(R.id.back);
        mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        title_position_statement = (TextView) findViewById(R.id.famous_title_teacher);
        title_emergency_process = (TextView) findViewById(R.id.famous_title_school);
        title_daily_process = (TextView) findViewById(R.id.famous_title_expert);
        mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
        String title = getIntent().getStringExtra("title");
        // An absent or empty extra gives the default title.
        if (!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        } else {
            mTitle.setText(getString(R.string.security_management));
        }
        initViewPager();
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        // famous_title_teacher, famous_title_expert and famous_title_school receive the position
        // statement, daily process and emergency process labels respectively.
        title_position_statement.setText(R.string.position_statement);
        title_daily_process.setText(R.string.daily_process);
        title_emergency_process.setText(R.string.emergency_process);

        // List order sets the page index: 0 is position statement, 1 daily process, 2 emergency
        // process.
        mTabFragments.add(new PositionStatementFragment());
        mTabFragments.add(new DailyProcessFragment());
        mTabFragments.add(new EmergencyProcessFragment());

        // The adapter serves the fragment instances held in mTabFragments, and its count follows
        // the list size.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mTabFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mTabFragments.get(position);
            }
        };
        mViewPager.setAdapter(mAdapter);
        // Linked only after the adapter is set, starting at page 0.
        mIndicator.setViewPager(mViewPager, 0);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Acts on key release and also clears ImageLoader's memory cache, which the back-button
        // path in initEvents does not do. Returning true consumes the event so the default back
        // handling does not run as well.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            this.finish();
            overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            ImageLoader.getInstance().clearMemoryCache();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void initEvents() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecurityManagementActivity.this.finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start and end use the same key so that the page sessions pair up.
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
