/*
 * Shows two duty lists, each a DutyFragment, behind a radio-group switch, plus a popup menu that
 * either opens SchoolDutyAddActivity for the current list type or toggles a delete mode on both
 * lists. onCreate builds the views, popup, listeners and the two-fragment list, then puts the
 * first fragment into R.id.id_content; later radio changes swap the container contents in a new
 * transaction. The shared state is type, which follows the checked radio button and goes out with
 * the add request, and isShowDelete, which drives the popup label, the fragments' delete buttons
 * and the back key.
 */
package com.norneren.school.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norneren.client.base.BaseFragmentActivity;
import com.norneren.client.util.UmengEventKey;
import com.norneren.home.activity.SchoolDutyAddActivity;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.school.fragment.DutyFragment;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DutyActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener{

    private RadioGroup mRadioGroup;
    /**
     * Matches the tag of the list shown first; it stays "2" until a radio button is checked, so an
     * add request made before any switch carries "2".
     */
    private String type = "2";

    private FragmentManager fragmentManger;
    /**
     * Index 0 holds the type "2" fragment and index 1 the type "1" fragment; onCheckedChanged and
     * onActivityResult depend on this order.
     */
    private List<DutyFragment> fragments;
    private ImageView back,iv_show_pop;
    private PopupWindow popupWindow;

    private TextView tv_menu_type_free_all,tv_menu_type_free_yes;
    /**
     * True while the lists show their delete buttons; the popup entry and setShowDelete flip it
     * and the back key clears it.
     */
    private boolean isShowDelete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duty);
        initView();
		initPopwindow();
        initListener();
        // initFragment must run before setDefaultFragment, which reads fragments.get(0);
        // setDefaultFragment also assigns fragmentManger, which every later radio switch uses.
        initFragment();
        setDefaultFragment();
    }

	private void initPopwindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.menu_type_isfree,
				null);
        tv_menu_type_free_yes = (TextView) view.findViewById(R.id.tv_menu_type_free_yes);
        tv_menu_type_free_all = (TextView) view.findViewById(R.id.tv_menu_type_free_all);

        tv_menu_type_free_yes.setText(getString(R.string.btn_add_hint));
        tv_menu_type_free_all.setText(getString(R.string.de_item_delete_friend));

        tv_menu_type_free_yes.setOnClickListener(this);
        tv_menu_type_free_all.setOnClickListener(this);
        view.findViewById(R.id.tv_menu_type_free_all).setOnClickListener(this);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside-touchable and focusable lets a tap outside
		// the popup, or the back key, dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(view);

	}
    private void initFragment(){
        fragments = new ArrayList<DutyFragment>();
        fragments.add(DutyFragment.newInstance("2"));
        fragments.add(DutyFragment.newInstance("1"));
    }
    private void setDefaultFragment()
    {
        fragmentManger = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManger.beginTransaction();
        transaction.replace(R.id.id_content, fragments.get(0));
        transaction.commit();
    }
    private void initView(){

        back = (ImageView)findViewById(R.id.back);
        mRadioGroup = (RadioGroup)findViewById(R.id.radioGroup);
        iv_show_pop = (ImageView)findViewById(R.id.iv_show_pop);

    }
    private void initListener(){
        mRadioGroup.setOnCheckedChangeListener(this);
        back.setOnClickListener(this);
        back = (ImageView)findViewById(R.id.back);
        iv_show_pop.setOnClickListener(this);
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked button's tag must be a String; "2" selects fragments.get(0) and any other
        // tag selects fragments.get(1), so "1" shows the second list.
        type = (String)group.findViewById(checkedId).getTag();
        FragmentTransaction transaction = fragmentManger.beginTransaction();
        if (type.equals("2")){
            transaction.replace(R.id.id_content, fragments.get(0));
        }else {
            transaction.replace(R.id.id_content, fragments.get(1));
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            //老师执勤
            case R.id.iv_show_pop:
                // Showing only when closed avoids a second showAsDropDown on an open menu; it
                // appears 20 px left of and 2 px below the icon.
                if (!popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(iv_show_pop, -20, 2);
                }
                break;
            //添加老师值勤
            case R.id.tv_menu_type_free_yes:
                popupWindow.dismiss();
                Intent intent = new Intent(DutyActivity.this, SchoolDutyAddActivity.class);
                intent.putExtra("type",type);
                // Request code 2 is not checked on return; onActivityResult reacts to result code
                // 10 instead, refreshing both lists.
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
                break;
            //删除
            case R.id.tv_menu_type_free_all:
                popupWindow.dismiss();
                if (!isShowDelete){//当前状态是隐藏删除按钮的  操作后显示
                    isShowDelete = true;
                    tv_menu_type_free_all.setText("取消删除");
                }else {
                    isShowDelete = false;
                    tv_menu_type_free_all.setText("删除");
                }
                // Both fragments get the new state, so delete mode covers the list that is off
                // screen too.
                showDelete(isShowDelete);
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(UmengEventKey.duty); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        MobclickAgent.onEvent(this, UmengEventKey.duty);
    }


    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(UmengEventKey.duty);
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Dispatches on resultCode only, so any started activity returning 10 refreshes both lists
        // and any returning SELECT_CLASS hands its class to the second fragment.
        switch(resultCode){

            case 10:
                refreshAllData();
                break;
            case LemiActivity.SELECT_CLASS:
                if(fragments != null && data != null) {
                    String classid = data.getStringExtra("classid");
                    String classname = data.getStringExtra("classname");
                    int position = data.getIntExtra("position", 0);

                    // Only the type "1" fragment receives the class; a missing position extra
                    // defaults to 0.
                    fragments.get(1).setCallbackMsg(classid,classname,position);
                }

                break;
        }
    }

    public void refreshAllData() {
        if(fragments != null) {
            for (DutyFragment fragment : fragments) {
                fragment.refresh();
            }
        }
    }

    public void showDelete(boolean isShowDelete) {
        if(fragments != null) {
            for (DutyFragment fragment : fragments) {
                fragment.showDelete(isShowDelete);
            }
        }
    }
    public boolean getShowDelete(){
        return isShowDelete;
    }
    /**
     * Updates the flag and menu label only; unlike the popup toggle it does not call showDelete,
     * so the fragments are not told.
     */
    public void setShowDelete(boolean isShowDelete){
        this.isShowDelete = isShowDelete;
        if (!isShowDelete){
            tv_menu_type_free_all.setText("删除");
        }else {
            tv_menu_type_free_all.setText("取消删除");
        }

    }

    @Override
    public void onBackPressed() {
        // In delete mode, back leaves delete mode in both lists instead of closing; a second back
        // press then closes the activity.
        if (isShowDelete){
            isShowDelete = false;

            tv_menu_type_free_all.setText("删除");
            showDelete(isShowDelete);
        }else {
            super.onBackPressed();
        }
    }
}
