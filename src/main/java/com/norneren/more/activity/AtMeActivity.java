/*
 * Shows one of two lists, chosen with a radio group: praise received or replies received. onCreate
 * loads the praise fragment by default. Each radio change reads the tag of the checked button to
 * choose which fragment replaces the content container. Each fragment is created lazily the first
 * time it is needed and reused after that. onResume and onPause report page and session statistics
 * to Umeng under the same event key.
 */
package com.norneren.more.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.norneren.client.base.BaseFragmentActivity;
import com.norneren.client.util.UmengEventKey;
import com.norneren.more.fragment.PraiseMeFragment;
import com.norneren.more.fragment.ReplyMeFragment;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

/**
 * description 提到我的
 */
public class AtMeActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private RadioGroup mRadioGroup;
    private ImageView back;
    /**
     * Matches the String tag of the checked radio button: "1" selects the praise list, and any
     * other value selects the reply list.
     */
    private String type="1";  //点赞列表还是评论列表
    private PraiseMeFragment praiseFragment;
    private FragmentManager fragmentManger;
    private ReplyMeFragment replyMeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_me);
        initView();
        initListener();
        setDefaultFragment();
    }

    /**
     * 设置默认显示点赞的界面
     */
    private void setDefaultFragment() {
        // fragmentManger is assigned here and reused by onCheckedChanged, so this must run before
        // the user can change the tab.
        fragmentManger=getSupportFragmentManager();
        FragmentTransaction fragmentTransaction=fragmentManger.beginTransaction();
        praiseFragment=new PraiseMeFragment();
        fragmentTransaction.replace(R.id.id_content,praiseFragment);
        fragmentTransaction.commit();
    }

    private void initView() {
        back=(ImageView) findViewById(R.id.back);
        mRadioGroup=(RadioGroup) findViewById(R.id.radioGroup);
    }

    private void initListener() {
        mRadioGroup.setOnCheckedChangeListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each radio button in the group must carry a String tag; the cast fails for any other tag
        // type.
        View radioButton=group.findViewById(checkedId);
        type=(String)radioButton.getTag();
        FragmentTransaction fragmentTransaction=fragmentManger.beginTransaction();
        if(type.equals("1")){   //赞列表
            if(praiseFragment==null){
                praiseFragment=new PraiseMeFragment();
            }
            // replace shows the cached fragment instance instead of a new one, so switching back
            // and forth creates each fragment at most once.
            fragmentTransaction.replace(R.id.id_content,praiseFragment);
        }else{  //评论列表
            if(replyMeFragment==null){
                replyMeFragment=new ReplyMeFragment();
            }
            fragmentTransaction.replace(R.id.id_content,replyMeFragment);
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
                break;
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // The page start here pairs with onPageEnd in onPause under the same key, so each visit is
        // timed and counted as one event.
        MobclickAgent.onPageStart(UmengEventKey.msg_notice); //统计页面
        MobclickAgent.onResume(this); //统计时长
        MobclickAgent.onEvent(this, UmengEventKey.msg_notice);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.msg_notice); //统计页面
        MobclickAgent.onPause(this);
    }
}
