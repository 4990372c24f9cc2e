/*
 * Shows a class's videos on two swipeable pages, each a ClassBrandVideoFragment built with a
 * different type, and keeps both pages pointed at one class id. onCreate builds the fragment list
 * first, then binds views and the pager adapter that read that list, and then loads the app's
 * selected class into every fragment. Clicks open publishing, class selection or, for manager
 * roles, a popup menu. Results from those screens come back through onActivityResult, which may
 * switch the class and tell the fragments to reload. A progress dialog is held in a static field
 * shared across instances of this activity.
 */
package com.norneren.classbrand.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.jf.component.ViewPagerIndicator;
import com.norneren.classbrand.fragment.ClassBrandVideoFragment;
import com.norneren.client.base.BaseFragmentActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.school.activity.PublishBanPaiVideoActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ClassBrandVideoActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = ClassBrandVideoActivity.class.getSimpleName();
    private ImageView back;
    private LinearLayout show_class_linear;
    private ImageView mPublish;
    private String classid;
    private String classname;
    private TextView classname_tv;
    private ViewPager viewPager;

    /**
     * Static, so it outlives a single instance; onDestroy releases it only when this instance owns
     * it.
     */
    private static ProgressDialog pd;

    /**
     * Built once when the class loads, from the application's strings. Its length sets the pager's
     * page count, so it must stay in step with the size of fragmentList.
     */
    private static final String[] titles = new String[]{
            LemiApp.getInstance().getString(R.string.all_video),
            LemiApp.getInstance().getString(R.string.my_video)
    };

    /**
     * Index 0 holds the fragment made with type 2 and index 1 the one made with type 1, in the
     * same order as titles.
     */
    private List<ClassBrandVideoFragment> fragmentList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_class_brand_vedio);
        // The order matters: initViews sets an adapter and page listener that read fragmentList,
        // and showFirstClassInfo writes to classname_tv, which initViews binds.
        initPager();
        initViews();
        showFirstClassInfo();
    }

    /**
     * 显示当前班级信息
     */
    private void showFirstClassInfo() {
        // The result is used without a null check, so a class must already be selected before this
        // screen opens.
        Classes temp = LemiApp.getInstance().getSelClass();
        classname = temp.getClassname();
        classid = temp.getClassid();
        classname_tv.setText(classname);
        setClassId();
    }

    /**
     * Pushes the current classid into every page so both query the same class; it is called after
     * each change of classid.
     */
    private void setClassId() {
        for (ClassBrandVideoFragment fragment : fragmentList) {
            fragment.setClassId(classid);
        }
    }

    private void initPager() {
        fragmentList = new ArrayList<>();
        fragmentList.add(findOrCreatePage(0, 2));
        fragmentList.add(findOrCreatePage(1, 1));
    }

    /**
     * For position 1 the looked-up tag is "android:switcher:" followed by the pager's id and ":1".
     * Reusing a restored page keeps later calls such as setClassId and onPageSelected on the
     * fragments the pager actually shows, not on unattached new ones.
     */
    private ClassBrandVideoFragment findOrCreatePage(int position, int type) {
        // FragmentPagerAdapter re-attaches pages restored under this tag instead of calling getItem.
        Fragment restored = getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":" + position);
        if (restored instanceof ClassBrandVideoFragment) {
            return (ClassBrandVideoFragment) restored;
        }
        return ClassBrandVideoFragment.newInstance(type);
    }

    private void initViews() {
        mPublish = (ImageView) findViewById(R.id.iv_show_menu_dialog);
        back = (ImageView) findViewById(R.id.back);
        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
        viewPager = (ViewPager) findViewById(R.id.id_viewpager);
        show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);
        classname_tv = (TextView) findViewById(R.id.tv_class_name);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        // The title extra is optional; a null or empty value falls back to the default string.
        String title = getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title)){
            tv_common_title.setText(title);
        }else {
            tv_common_title.setText(getString(R.string.txt_home_classbrand_video));
        }
        // Manager roles get an add icon that opens the popup menu. Others get a text button that
        // goes straight to publishing with request code 0x1021.
        if(LemiApp.getInstance().isManageRoles()){
            ImageView iv_statistics = (ImageView) findViewById(R.id.iv_statistics);
            iv_statistics.setVisibility(View.VISIBLE);
            iv_statistics.setImageResource(R.drawable.de_ic_add);
            iv_statistics.setOnClickListener(this);
        }else{
            TextView textView = (TextView) findViewById(R.id.tv_right);
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.publish);
            textView.setOnClickListener(this);
        }
        initListener();
        // The adapter is set before the indicator is given the pager, so the indicator sees pages
        // that already exist.
        viewPager.setAdapter(new MyPageAdapter(getSupportFragmentManager()));

        indicator.setViewPager(viewPager, 0);
        // A limit of 2 keeps both pages alive, so the loops over fragmentList and refreshData
        // always reach created fragments.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(10);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.d(TAG, "onPageSelected: position=" + position);
                // The pager position equals the list index, so the page that became visible is
                // told directly.
                ClassBrandVideoFragment fragment = fragmentList.get(position);
                fragment.onPageSelected();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initListener() {
        show_class_linear.setOnClickListener(this);
        back.setOnClickListener(this);
        mPublish.setOnClickListener(this);
    }

    private class MyPageAdapter extends FragmentPagerAdapter {
        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // With a count of titles.length, positions are only 0 and 1, and the modulo leaves
            // them unchanged.
            return fragmentList.get(position % titles.length);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position % titles.length];
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_show_menu_dialog: //发布
                // The icon is hidden before publishing starts. Request code 1 is not handled by
                // requestCode in onActivityResult; only the result code matters for it.
                mPublish.setVisibility(View.GONE);
                Intent intent = new Intent(this, PublishBanPaiVideoActivity.class);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft,
                        R.anim.exit_righttoleft);
                break;
            case R.id.ll_show_class: //班级选择
                // The picker is expected to answer with the result code LemiActivity.SELECT_CLASS
                // and "classid"/"classname" extras, which onActivityResult reads.
                SelClassesByGradeActivity.go2SelectClasses(this, true, false, false, null);
                break;
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
            case R.id.tv_menu_0:
                // Checked for null because tv_right can be tapped when the popup was never built.
                // The tv_menu_1 and tv_menu_2 cases are reachable only from the popup, so it
                // exists there.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                mPublish.setVisibility(View.GONE);
                Intent intent2 = new Intent(this, PublishBanPaiVideoActivity.class);
                startActivityForResult(intent2, 0x1021);
                overridePendingTransition(R.anim.enter_righttoleft,
                        R.anim.exit_righttoleft);
                break;
            case R.id.iv_statistics:
                showPopupWindow(v);
                break;
            case R.id.tv_menu_1:
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                Intent intent3 = new Intent(this,ClassBrandVideoCycleActivity.class);
                startActivityForResult(intent3,1);
                overridePendingTransition(R.anim.enter_righttoleft,
                        R.anim.exit_righttoleft);
                break;
            case R.id.tv_menu_2:
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                Intent intent4 = new Intent(this,PlayManagerActivity.class);
                startActivityForResult(intent4,1);
                overridePendingTransition(R.anim.enter_righttoleft,
                        R.anim.exit_righttoleft);
                break;
        }
    }

    private PopupWindow popupWindow;

    /**
     * 弹出popupWindow
     */
    private void showPopupWindow(View v) {
        // The popup and its three menu rows are inflated once, on first use, and then reused for
        // later taps.
        if (popupWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.menu_common_3, null);
            TextView tv_menu_0 = (TextView)view.findViewById(R.id.tv_menu_0);
            tv_menu_0.setText("发布视频");
            tv_menu_0.setOnClickListener(this);
            TextView tv_menu_1 = (TextView)view.findViewById(R.id.tv_menu_1);
            tv_menu_1.setText("轮播列表");
            tv_menu_1.setVisibility(View.VISIBLE);
            tv_menu_1.setOnClickListener(this);

            TextView tv_menu_2 = (TextView)view.findViewById(R.id.tv_menu_2);
            tv_menu_2.setText("播放控制");
            tv_menu_2.setVisibility(View.VISIBLE);
            tv_menu_2.setOnClickListener(this);
            popupWindow = new PopupWindow(view,
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 触摸popupwindow外部时使其消失
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setContentView(view);
        }
        // Anchored under the tapped icon, 2 pixels lower.
        popupWindow.showAsDropDown(v, 0, 2);
    }

    /**
     * Reuses the shared dialog if one exists, only changing its message. It cannot be cancelled by
     * the user, so hideMyProgress must be called.
     */
    protected void showMyProgress(String loadMsg) {
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setOwnerActivity(this);
            pd.setCancelable(false);
        }
        pd.setMessage(loadMsg);
        pd.show();
    }

    protected void hideMyProgress() {
        // The field is cleared only when the dialog is showing; a dialog built but not shown stays
        // held.
        if (pd != null && pd.isShowing()) {
            pd.cancel();
            pd = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Result code and request code are checked separately, so one result can trigger both.
        // Example: publishing from tv_right returns to request 0x1021; a result of 0x1020 makes
        // every page call onDataChange, while 0x0001 makes every page call onPageSelected instead.
        switch (resultCode) {
            case 0x0001: //刷新列表
                for (ClassBrandVideoFragment fragment : fragmentList) {
                    fragment.onPageSelected();
                }
                break;
            case LemiActivity.SELECT_CLASS: //选择班级
                // A class-selection result without data returns early, which also skips the
                // requestCode switch below.
                if (intent == null) {
                    return;
                }
                classid = intent.getStringExtra("classid");
                classname = intent.getStringExtra("classname");
                classname_tv.setText(classname);
                // The new id is pushed to the pages before they reload, so the reload uses the new
                // class.
                setClassId();
                for (ClassBrandVideoFragment fragment : fragmentList) {
                    fragment.onPageSelected();
                }
                break;
        }
        switch (requestCode) {
            case 0x1021: //发布视频
                if (resultCode == 0x1020) {
                    for (ClassBrandVideoFragment fragment : fragmentList) {
                        fragment.onDataChange();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing starts here and is closed by the matching onPageEnd in onPause.
        MobclickAgent.onPageStart(UmengEventKey.class_brand_manager_video);
        MobclickAgent.onResume(this);          //统计时长
        MobclickAgent.onEvent(this, UmengEventKey.class_brand_manager_video);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.class_brand_manager_video);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The owner check keeps this instance from dismissing a dialog that another instance of
        // this activity created and still uses.
        if (pd != null && pd.getOwnerActivity() == this) {
            pd.dismiss();
            pd = null;
        }
        super.onDestroy();
    }

    /**
     * 刷新非当前页的数据
     */
    public void refreshData() {
        // Only the hidden page is reloaded: while page 0 is shown, list index 1 gets onDataChange,
        // and the reverse. The null check covers calls made before onCreate built the list.
        if (fragmentList != null) {
            if (viewPager.getCurrentItem() == 0) {
                fragmentList.get(1).onDataChange();
            } else if (viewPager.getCurrentItem() == 1) {
                fragmentList.get(0).onDataChange();
            }
        }
    }
}
