/*
 * Manages leave records for one class at a time. Two LeaveManagementFragment tabs, "wait" with
 * status "0" and "already" with status "1", sit in a ViewPager driven by a ViewPagerIndicator. The
 * class id comes from the app's selected class at start and can change through the class-selection
 * screen (onActivityResult) or through in-page class chips; each change goes through refreshData,
 * which pushes the id to both tabs. The add button opens a popup with two entries that launch a
 * new-leave screen (request 2) or a sick-leave registration screen (request 3), and a return from
 * either also refreshes. onCreate order matters: views are found before showFirstClassInfo writes
 * the class name, and classid is set before initData builds the fragments with it.
 */
package com.norneren.school.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.jf.component.ViewPagerIndicator;
import com.norneren.client.base.BaseFragmentActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.mt.client.ui.SickAttentionAddActivity;
import com.norneren.school.fragment.LeaveManagementFragment;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SchoolLeaveManagementActivity extends BaseFragmentActivity implements View.OnClickListener
{

	private String TAG = SchoolLeaveManagementActivity.class.getSimpleName();

	private ImageView mBack;

	private ViewPagerIndicator mIndicator;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private LinearLayout add_class_to_view_lieanr, show_class_linear;
	private TextView classname_tv, right_arrow_tv;

	// 存放多个fragment的集合
	public List<LeaveManagementFragment> mTabFragments = new ArrayList<LeaveManagementFragment>();
	/**
	 * Starts as the first tab and follows the indicator's onPageSelected, so refreshData reloads
	 * whichever tab is visible.
	 */
	private LeaveManagementFragment currentFragment;
	private String classname, classid;
	/**
	 * Set to false by showFirstClassInfo when there are more than ten classes.
	 */
	private boolean showClassInfoCurrentPage = true;
	private ClassClickListener classClickListener;
	/**
	 * Static, so one dialog is shared across instances; showMyProgress creates it lazily and
	 * hideMyProgress cancels and clears it, so the next show builds a fresh dialog.
	 */
	private static ProgressDialog pd;
	private TextView mTitle;
	private TextView add_tv;
	private PopupWindow popupWindow;
	private TextView tv_menu_type_free_yes;
	private TextView tv_menu_type_free_all;
	public LemiApp getApp(){
		return (LemiApp)this.getApplication();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_leave_management);
		// Created before any class chips are built, since showClassToScrollView attaches this
		// listener to each chip.
		classClickListener = new ClassClickListener();
		initView();
		showFirstClassInfo();
		mIndicator.setViewPager(mViewPager, 0);
		setListenerToView();
		initData();
		initPopwindow();
	}
	/**
	 * Inflates a two-entry menu, relabels the entries as personal leave and sick-leave
	 * registration, and routes both to onClick. The empty BitmapDrawable background together with
	 * outside-touchable and focusable lets a tap outside the popup dismiss it.
	 */
	private void initPopwindow(){
		View contentView = LayoutInflater.from(SchoolLeaveManagementActivity.this).inflate(
						R.layout.menu_type_isfree, null);
		tv_menu_type_free_yes = (TextView)contentView.findViewById(R.id.tv_menu_type_free_yes);
		tv_menu_type_free_all = (TextView)contentView.findViewById(R.id.tv_menu_type_free_all);
		tv_menu_type_free_yes.setText("事假");
		tv_menu_type_free_all.setText("病假登记");
		tv_menu_type_free_yes.setOnClickListener(this);
		tv_menu_type_free_all.setOnClickListener(this);
		contentView.findViewById(R.id.tv_menu_type_free_all).setOnClickListener(this);
		popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(contentView);
	}

	/**
	 * Chip currently drawn as selected; ClassClickListener swaps its style when another chip is
	 * tapped.
	 */
	private TextView currentSelectClassTv = null;
	/**
	 * firstShow marks whether the chips have been built yet; openStatus records whether the chip
	 * container is currently expanded.
	 */
	private boolean firstShow = true;
	private List<Classes> classList = null;
	private boolean openStatus = false;
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.school_leaveManagement);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.school_leaveManagement);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.school_leaveManagement);
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A SELECT_CLASS result with data replaces classid and classname, shows the name and
		// refreshes both tabs; a result without data is ignored.
		if (LemiActivity.SELECT_CLASS == resultCode) {
			if (data == null) {
				return;
			}
			classid = data.getStringExtra("classid");
			classname = data.getStringExtra("classname");
			((TextView) findViewById(R.id.tv_class_name)).setText(classname);
			LogUtil.d(TAG, classid + "," + classname);
			refreshData();
		}
		// 2 and 3 are the request codes used for the new-leave and sick-leave screens; both
		// refresh whatever the result code, so returning by back also reloads.
		if(2 == requestCode || 3 == requestCode){
			refreshData();
		}
	}

	/**
	 * Starts at 0 to match the first chip, which showClassToScrollView draws as selected.
	 */
	private int currentSelectClassIndex=0;
	/**
	 * Takes the class from the app's selected class, not from the first list entry. With a null or
	 * empty list nothing is set, so classid stays null when initData creates the fragments.
	 */
	private void showFirstClassInfo() {
		classList = getApp().getClassesList();
		if (classList != null && classList.size() > 0) {
			Classes classes = getApp().getSelClass();
			classname = classes.getClassname();
			classid = classes.getClassid();
			classname_tv.setText(classname);
			if (classList.size() > 10) {
				showClassInfoCurrentPage=false;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
			break;
		// Shows the popup below the add button, shifted 10 px left and 2 px down, only if it is
		// not already showing.
		case R.id.tv_add:
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(add_tv, -10, 2);
			}
			break;
		// The chosen class comes back through onActivityResult with result code SELECT_CLASS.
		case R.id.ll_show_class:
			SelClassesByGradeActivity.go2SelectClasses(this,false,false,false,null);
			break;
		// Passes the current classid to the new-leave screen; request code 2 triggers a refresh on
		// return.
		case R.id.tv_menu_type_free_yes:
			popupWindow.dismiss();
			Intent toSchoolLeaveNew = new Intent(this,SchoolLeaveNewActivity.class);
			toSchoolLeaveNew.putExtra("classid",classid);
			startActivityForResult(toSchoolLeaveNew, 2);
			overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
			break;
		// Request code 3 triggers a refresh on return; no class id is passed here.
		case R.id.tv_menu_type_free_all:
			popupWindow.dismiss();
			Intent toSick = new Intent(this,SickAttentionAddActivity.class);
			startActivityForResult(toSick, 3);
			overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
			break;

		default:
			break;
		}
	}

	/**
	 * Only the first call builds the chips, through showClasses; later calls just toggle the
	 * container and arrow between expanded and collapsed, so the chips are never built twice.
	 */
	private void showClassByClick(){
		if(firstShow){
			firstShow = false;
			openStatus = true;
			add_class_to_view_lieanr.setVisibility(View.VISIBLE);
			right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
			showClasses();
		}else{
			if(openStatus){
				openStatus = false;
				add_class_to_view_lieanr.setVisibility(View.GONE);
				right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_down_icon);
			}else{
				openStatus = true;
				add_class_to_view_lieanr.setVisibility(View.VISIBLE);
				right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
			}
		}
	}


	/**
	 * The title comes from the "title" intent extra, falling back to the leave-manager string
	 * resource when the extra is missing or empty.
	 */
	protected void initView() {
		mBack = (ImageView) findViewById(R.id.back);
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		mTitle = (TextView) findViewById(R.id.tv_title);
		add_tv = (TextView) findViewById(R.id.tv_add);
		add_tv.setText(R.string.add);
		add_tv.setVisibility(View.VISIBLE);
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			mTitle.setText(title);
		} else {
			mTitle.setText(getString(R.string.txt_home_leave_manager));
		}
		mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
		show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);// 显示班级
		classname_tv = (TextView) findViewById(R.id.tv_class_name);// 班级名称
		right_arrow_tv = (TextView) findViewById(R.id.tv_right_arrow); // 箭头
		add_class_to_view_lieanr = (LinearLayout) findViewById(R.id.ll_add_class_to_view);// 班级列表容器
	}

	protected void setListenerToView() {
		mBack.setOnClickListener(this);
		show_class_linear.setOnClickListener(this);
		add_tv.setOnClickListener(this);
	}

	/**
	 * Both fragments receive classid as it is at this moment; later class changes reach them only
	 * through refreshDataByClassId. The adapter's count reads the list size, so the pager shows
	 * exactly the fragments added here.
	 */
	protected void initData() {
		mTabFragments.add(new LeaveManagementFragment("wait", classid, "0", this));
		mTabFragments.add(new LeaveManagementFragment("already", classid, "1", this));
		currentFragment = mTabFragments.get(0);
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
		// Switching tabs updates currentFragment and asks the newly shown tab to reload, so a tab
		// left stale by refreshData is refreshed once it is viewed.
		mIndicator.setOnPageChangeListener(new ViewPagerIndicator.PageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentFragment = mTabFragments.get(position);
				currentFragment.refrashByActivity();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}


	/**
	 * Resets the selection to the first class in the list, overwriting classid and the shown name,
	 * before building the chips.
	 */
	private void showClasses() {
		if (classList != null && classList.size() > 0) {
			Classes classes = classList.get(0);
			classname = classes.getClassname();
			classid = classes.getClassid();
			classname_tv.setText(classname);
			showClassToScrollView();
		}
	}


	/**
	 * Chip width is (screenWidth - 6 * padding) / 3, so three chips and their left and right
	 * margins span the screen; at 1080 px with padding 15 px that is (1080 - 90) / 3 = 330 px.
	 * Each chip is tagged with its list index for ClassClickListener.
	 */
	private void showClassToScrollView() {
		int padding = Util.dip2px(this, 5);
		int paddingTop = Util.dip2px(this, 8);
		int width = (Util.screenWidth - padding * 6) / 3;
		for (int i = 0; i < classList.size(); i++) {
			Classes classes = classList.get(i);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.width = width;
			lp.leftMargin = padding;
			lp.rightMargin = padding;
			TextView textview = new TextView(this);
			textview.setPadding(0, paddingTop, 0, paddingTop);
			LogUtil.i(TAG, "className=" + classes.getClassname() + ",Classid=" + classes.getClassid());
			if (i == 0) {
				currentSelectClassTv = textview;
				textview.setBackgroundResource(R.drawable.home_school_class_select);
				textview.setTextColor(getResources().getColor(R.color.common_white));
			} else {
				textview.setBackgroundResource(R.drawable.home_school_class_normal);
				textview.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
			}
			textview.setGravity(Gravity.CENTER);
			textview.setText(classes.getClassname());
			textview.setTag(i);
			textview.setOnClickListener(classClickListener);
			add_class_to_view_lieanr.addView(textview, lp);
		}
	}

	/**
	 * Reads the list index from the tag; tapping the already selected chip does nothing. Otherwise
	 * it updates classid and the name, moves the selected style from the old chip to this one, and
	 * refreshes.
	 */
	private class ClassClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			int index = (Integer)view.getTag();
			TextView textview = (TextView)view;
			if(index >=0 && currentSelectClassIndex != index){
				currentSelectClassIndex = index;
				Classes classes = classList.get(index);
				classname = classes.getClassname();
				classid = classes.getClassid();
				classname_tv.setText(classname);
				LogUtil.i(TAG,"classid="+classid+",classname_tv="+classname_tv);
				textview.setBackgroundResource(R.drawable.home_school_class_select);
				textview.setTextColor(getResources().getColor(R.color.common_white));
				if(currentSelectClassTv !=null){
					currentSelectClassTv.setBackgroundResource(R.drawable.home_school_class_normal);
					currentSelectClassTv.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
				}
				currentSelectClassTv = textview;
				refreshData();
			}
		}
	}


	/**
	 * Both tabs get the new classid, but only the visible one reloads now; the other reloads when
	 * onPageSelected shows it.
	 */
	private void refreshData(){
		mTabFragments.get(0).refreshDataByClassId(classid);
		mTabFragments.get(1).refreshDataByClassId(classid);
		currentFragment.refrashByActivity();
	}

	protected void showMyProgress(String message) {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCancelable(false);
		}
		pd.setMessage(message);
		pd.show();
	}

	protected void hideMyProgress() {
		if (pd != null && pd.isShowing()) {
			pd.cancel();
			pd = null;
		}
	}

	/**
	 * Notifies the tab that is not visible: on page 0 tab 1 gets onDataChange, and on page 1 tab 0
	 * does.
	 */
	public void refreshOtherData() {
		if (mTabFragments != null) {
			if (mViewPager.getCurrentItem() == 0) {
				mTabFragments.get(1).onDataChange();
			} else if (mViewPager.getCurrentItem() == 1) {
				mTabFragments.get(0).onDataChange();
			}
		}
	}
}
