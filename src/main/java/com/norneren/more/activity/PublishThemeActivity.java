/*
 * Lets the user pick one of six publishing themes and opens the publishing detail screen for it.
 * Each theme button's click stores a type code and a localized theme label, and onClick passes
 * both to PublishDetailActivity as the "type" and "theme" extras. The back button instead closes
 * the screen without starting anything. onResume and onPause bracket the screen with analytics
 * page-start and page-end calls.
 */
package com.norneren.more.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.leme.jf.common.base.BaseNotListviewActivity;

import com.norneren.client.util.UmengEventKey;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 发布器
 * 
 */
public class PublishThemeActivity extends BaseNotListviewActivity implements
		View.OnClickListener {
	/**
	 * Theme buttons; each is registered in initClick and mapped to its type code in onClick.
	 */
	private TextView mFreedom,  mParty,  mOutdoors, mParent, mLiterature, mMatch; //  主题
	private String theme;
	private TextView mTitle;
	/**
	 * Static, so the last chosen code is shared by every instance of this screen and kept between
	 * clicks.
	 */
	private static String TYPE;  //  发布器类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_publish_theme);
		mTitle = (TextView) findViewById(R.id.tv_common_title);
		mFreedom = (TextView) findViewById(R.id.tv_publish_custom_theme);
		mParty = (TextView) findViewById(R.id.tv_publish_party);
		mOutdoors = (TextView) findViewById(R.id.tv_publish_outdoors);
		mParent = (TextView) findViewById(R.id.tv_publish_parent_son);
		mLiterature = (TextView) findViewById(R.id.tv_publish_literature);
		mMatch = (TextView) findViewById(R.id.tv_publish_match);
		// Listeners are attached only after every view has been looked up, since initClick
		// dereferences each of these fields.
		initClick();
		mTitle.setText(getMyString(R.string.more_my_publish));
	}

	private void initClick() {
		mFreedom.setOnClickListener(this);
		mParty.setOnClickListener(this);
		mParent.setOnClickListener(this);
		mOutdoors.setOnClickListener(this);
		mMatch.setOnClickListener(this);
		mLiterature.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Cleared only by the back branch, so that closing the screen does not also start the
		// detail screen.
		boolean isToPublish = true;
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			isToPublish = false;
			break;
		case R.id.tv_publish_custom_theme:
			TYPE = "11";
			theme = getMyString(R.string.txt_publish_freedom);
			break;
		case R.id.tv_publish_party:
			TYPE = "14";
			theme = getMyString(R.string.txt_publish_party);
			break;
		case R.id.tv_publish_outdoors:
			TYPE = "12";
			theme = getMyString(R.string.txt_publish_outdoors);
			break;
		case R.id.tv_publish_parent_son:
			TYPE = "5";
			theme = getMyString(R.string.txt_publish_parent_son);
			break;
		case R.id.tv_publish_literature:
			TYPE = "13";
			theme = getMyString(R.string.txt_publish_literature);
			break;
		case R.id.tv_publish_match:
			TYPE = "15";
			theme = getMyString(R.string.txt_publish_match);
			break;
		default:
			break;
		}
		// Both values go to the detail screen as string extras; the right-to-left slide is the
		// counterpart of the left-to-right one used when going back.
		if (isToPublish) {
			Intent intent = new Intent(PublishThemeActivity.this, PublishDetailActivity.class);
			intent.putExtra("type", TYPE);
			intent.putExtra("theme", theme);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
		}
		
	}

	/**
	 * 友盟统计
	 */
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onResume(this);
		// 统计页面
		MobclickAgent.onPageStart(UmengEventKey.my_publish_type);
		// 统计事件
		MobclickAgent.onEvent(this, UmengEventKey.my_publish_type);
		
	}

	/**
	 * Ends the analytics page opened in onResume, so each page start has a matching end.
	 */
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(UmengEventKey.my_publish_type);
	
	}
}
