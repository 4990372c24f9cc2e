/*
 * Shows class-brand rankings on two tabs, today's rank and overall rank, each a RankFragment
 * swapped into one container. initFragment creates both fragments up front and picks the first
 * newInstance argument from the user's role. setDefaultFragment then shows the first fragment.
 * Checking a radio button reads that button's tag to choose which fragment to swap in.
 */
package com.norneren.school.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norneren.client.base.BaseFragmentActivity;
import com.norneren.client.util.UmengEventKey;
import com.norneren.mt.client.LemiApp;
import com.norneren.school.fragment.RankFragment;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ClassbrandRankActivity extends BaseFragmentActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	private List<RankFragment> fragments;
	private FragmentManager fragmentManger;
	private ImageView back;
	private RadioGroup mRadioGroup;
	private RadioButton mLeft, mRight;

	/**
	 * Holds the tag of the checked tab; "1" selects the first fragment and any other value the
	 * second.
	 */
	private String type = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_at_me);
		initView();
		initListener();
		initFragment();
		setDefaultFragment();
	}

	private void initFragment() {
		fragments = new ArrayList<RankFragment>();
		// A user whose role string is "校长" gets fragments built with "2" as the first argument,
		// and everyone else gets "1"; the second argument, "1" or "2", follows the tab order.
		if(LemiApp.getInstance().getMy().getRolestr().equals("校长")){
			fragments.add(RankFragment.newInstance("2", "1"));
			fragments.add(RankFragment.newInstance("2", "2"));
		}else{
			fragments.add(RankFragment.newInstance("1", "1"));
			fragments.add(RankFragment.newInstance("1", "2"));
		}
	}

	private void setDefaultFragment() {
		// fragmentManger is assigned only here, so this must run before any tab change reaches
		// onCheckedChanged.
		fragmentManger = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManger
				.beginTransaction();
		fragmentTransaction
				.replace(R.id.id_content, fragments.get(0));
		fragmentTransaction.commit();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mLeft = (RadioButton) findViewById(R.id.rb_left);
		mRight = (RadioButton) findViewById(R.id.radioGroup_mycontacts);
		mLeft.setText(getString(R.string.txt_today_rank));
		mRight.setText(getString(R.string.txt_all_rank));
	}

	private void initListener() {
		mRadioGroup.setOnCheckedChangeListener(this);
		back.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.back);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each radio button's tag must be a String set on the view, or this cast fails.
		type = (String) group.findViewById(checkedId).getTag();

		FragmentTransaction fragmentTransaction = fragmentManger
				.beginTransaction();
		// The same two fragment instances are reused, so switching back shows the earlier instance
		// rather than a new one.
		if (type.equals("1")) {
			fragmentTransaction.replace(R.id.id_content, fragments.get(0));
		} else {
			fragmentTransaction.replace(R.id.id_content, fragments.get(1));
		}
		fragmentTransaction.commit();
	}

 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.class_brand_rank);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this,UmengEventKey.class_brand_rank);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.class_brand_rank);
		MobclickAgent.onPause(this);
	}

}
