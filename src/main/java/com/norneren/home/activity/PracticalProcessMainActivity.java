/*
 * Shows a three-page practical-process screen (prepare, underway, result) in a ViewPager and fills
 * all three pages from one server record. onCreate runs initData, initView, setOnListener and
 * requestDataByServer in that order. initData reads pid, stuid and stuName from the intent and
 * builds the fragment list. initView hands that list to the pager adapter. A successful response
 * goes through doResult, and only its first record is pushed to every fragment by
 * updateFragmentUI. The refresh icon and the underway fragment's submit callback both call
 * requestDataByServer again, so every page reloads together.
 */
package com.norneren.home.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jf.component.ViewPagerIndicator;
import com.norneren.client.base.BaseFragmentActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.MyFragmentPagerAdapter;
import com.norneren.home.bean.PracticalProcessBean;
import com.norneren.home.fragment.PracticalPrepareFragment;
import com.norneren.home.fragment.PracticalResultFragment;
import com.norneren.home.fragment.PracticalUnderwayFragment;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PracticalProcessMainActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Used as the log tag, as the network request tag, and as the suffix of the analytics page and
     * event name.
     */
    private String TAG = PracticalProcessMainActivity.class.getSimpleName();
    private ImageView back, iv_select_time;
    /**
     * Resolved from the application context when the activity is constructed. The order must match
     * fragmentList (prepare, underway, result), because both go to the same pager adapter and
     * title i labels page i.
     */
    private final String[] titles = {LemiApp.getInstance().getString(R.string.prepare), LemiApp.getInstance().getString(R.string.underway_1),
            LemiApp.getInstance().getString(R.string.result_1)};
    private List<Fragment> fragmentList;
    /**
     * Replaced by a new list on every successful response; only element 0 is ever shown.
     */
    private List<PracticalProcessBean> data = new ArrayList<>();

    private String pid = "";
    private String stuid = "";
    private String stuName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_practical_process_main);
        // initData must run before initView, because initView passes fragmentList to the pager
        // adapter. setOnListener must come after initView, because it uses the back and
        // iv_select_time fields that initView assigns.
        initData();
        initView();
        setOnListener();
        requestDataByServer();
    }

    private void initData() {
        // getStringExtra returns null for a missing extra, so these can replace the "" defaults
        // with null. They are then put into the request as they are.
        pid = getIntent().getStringExtra("pid");
        stuid = getIntent().getStringExtra("stuid");
        stuName = getIntent().getStringExtra("stuName");
        fragmentList = new ArrayList<>();
        fragmentList.add(PracticalPrepareFragment.newInstance());
        // Only the underway page receives pid and stuid and a callback. After a successful submit
        // there, the whole screen reloads from the server, so the prepare and result pages also
        // show the new state.
        PracticalUnderwayFragment underwayFragment = PracticalUnderwayFragment.newInstance(pid, stuid);
        underwayFragment.setCallback(new PracticalUnderwayFragment.Callback() {
            @Override
            public void onSubmitDataSuccess() {
                //刷新数据
                requestDataByServer();
            }
        });
        fragmentList.add(underwayFragment);
        fragmentList.add(PracticalResultFragment.newInstance());
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        iv_select_time = (ImageView) findViewById(R.id.iv_select_time);
        TextView title = (TextView) findViewById(R.id.tv_common_title);
        title.setText(R.string.process_management);
        iv_select_time.setVisibility(View.VISIBLE);
        // The top-right image is reused as a refresh button; its click is routed to
        // requestDataByServer in onClick.
        iv_select_time.setImageResource(R.drawable.refresh_icon);
        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
        ViewPager viewPager = (ViewPager) findViewById(R.id.id_viewpager);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList, titles));
        indicator.setViewPager(viewPager, 0);
        // With three pages, a limit of 2 keeps every page created while the user swipes. Without
        // it, the farthest page can be torn down between updates.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(10);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.d(TAG, "onPageSelected: position=" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setOnListener() {
        back.setOnClickListener(this);
        iv_select_time.setOnClickListener(this);
    }

    /**
     * Both callbacks hide the progress indicator first. On a network error only a toast is shown,
     * and the pages keep whatever data they last displayed.
     */
    public void requestDataByServer() {
        Util.showProgress(PracticalProcessMainActivity.this, getString(R.string.progress_requesting), false);
        // The request has cmd "88" with action "7", tid fixed at "0", cid from the application,
        // plus this screen's pid and stuid.
        JSONObject jsonObject = getDataParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE,
                jsonObject,
                TAG, new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        Util.hideProgress();
                        LogUtil.d(TAG, "onMySuccess: response=" + response);
                        doResult(response);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Util.hideProgress();
                        error.printStackTrace();
                        Util.toast(getString(R.string.error_network_wrong));
                    }
                });
    }

    private JsonRequest getDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "88");
        req.put("action", "7");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("pid", pid);
        req.put("stuid", stuid);
        return req;
    }

    /**
     * Only code "0" counts as success; any other code is ignored without feedback. A missing or
     * non-array "body" throws a JSONException, which is printed, and the fragments stay unchanged.
     * An empty array also leaves them unchanged, because the size check skips the update.
     */
    private void doResult(JSONObject response) {
        String code = response.optString("code");
        if ("0".equals(code)) {
            try {
                JSONArray array = response.getJSONArray("body");
                data = parsePracticalProcessItems(array, PracticalProcessBean.class);
                LogUtil.i(TAG, "data size = " + data.size());
                if (data.size() > 0) {
                    PracticalProcessBean bean = data.get(0);
                    updateFragmentUI(bean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gson parses the array's JSON text into a list typed by ListType over the given class. The
     * caller always passes PracticalProcessBean.
     */
    private List<PracticalProcessBean> parsePracticalProcessItems(JSONArray array, Class<PracticalProcessBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.iv_select_time:
                // The refresh icon re-runs the same request. It shows a new progress dialog each
                // time and replaces data on success.
                requestDataByServer();
                break;
        }
    }

    /**
     * 更新fragment UI
     */
    private void updateFragmentUI(PracticalProcessBean bean) {
        // Dispatch is by fragment type, not by index, so reordering fragmentList does not break
        // updates. Each page receives the same bean.
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof PracticalPrepareFragment) {
                PracticalPrepareFragment prepareFragment = (PracticalPrepareFragment) fragment;
                prepareFragment.updateUI(bean);
            } else if (fragment instanceof PracticalUnderwayFragment) {
                PracticalUnderwayFragment underwayFragment = (PracticalUnderwayFragment) fragment;
                underwayFragment.updateUI(bean);
            } else if (fragment instanceof PracticalResultFragment) {
                PracticalResultFragment resultFragment = (PracticalResultFragment) fragment;
                resultFragment.updateUI(bean);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the version prefix plus TAG. onPageStart/onResume here are paired with
        // onPageEnd/onPause in onPause, so each visible period is recorded once.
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
    public void finish() {
        super.finish();
        // The transition is set after super.finish(), so both the back button and any other
        // finish() call close the screen with the left-to-right animation.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }
}
