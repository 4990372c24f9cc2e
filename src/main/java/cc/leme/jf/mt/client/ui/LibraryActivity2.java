/*
 * Lists library borrowing records for one class, filtered by borrowing state, with pull-to-refresh
 * paging. It also opens a detail screen, a statistics screen and a class picker. The class starts
 * from the app's selected class and can be changed through the picker's result. The state comes
 * from a lazily built popup menu whose item index becomes the state code. Every change of class,
 * state or returning screen resets PageNum to 1 and calls requestNetworkData. That method builds
 * the query from classid, state and PageNum and passes the reply to LibraryAdapter. A progress
 * dialog is shown only when the state changes, and it is hidden on both success and error.
 */
package cc.leme.jf.mt.client.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;
import cc.leme.jf.mt.client.adapter.LibraryAdapter;
import cc.leme.jf.mt.client.bean.LibraryBean;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 图书借阅列表2
 */
public class LibraryActivity2 extends LemePLVBaseActivity {

    private LinearLayout ll_select_state;
    private TextView tv_class_name, tv_state;

    private String TAG = LibraryActivity2.class.getSimpleName();
    private int PageNum = 1;
    /**
     * Seeded in initData from the app's selected class and replaced by the class picker's result.
     */
    private String classid = "", className = "";
    private PopupWindow selStatePopupWindow;
    /**
     * Each index is both the menu item position (tv_menu_0 to tv_menu_2) and the state code sent
     * to the server.
     */
    private final String[] STATE = {"全部", "借阅中", "已归还"};
    /**
     * Index into STATE, kept between 0 and 2 because it is only assigned from a menu type.
     */
    private int state = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
        Classes classes = getApp().getSelClass();
        classid = classes.getClassid();
        className = classes.getClassname();
    }

    @Override
    protected void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.tv_common_title);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            textView.setText(title);
        } else {
            textView.setText(R.string.txt_home_library_manager);
        }
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(R.string.statistic);
        tv_right.setOnClickListener(this);

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);

        findViewById(R.id.ll_select_class).setOnClickListener(this);


        ll_select_state = (LinearLayout) findViewById(R.id.ll_select_state);
        ll_select_state.setOnClickListener(this);

        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        tv_state = (TextView) findViewById(R.id.tv_state);


        commonAdapter = new LibraryAdapter(this, null, R.layout.item_library);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        // Shows whatever className holds at this point, and the label starts on the first state
        // option.
        tv_class_name.setText(className);
        tv_state.setText(STATE[0]);
    }

    @Override
    protected void setListenerToView() {

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 设置上次刷新的时间
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // PageNum advances only when loadFinish allows another page. Otherwise the handler
                // receives the all-loaded message.
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });

        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                position -= refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + position + ",id=" + id);
                // A negative position means a header row was tapped, so nothing opens.
                if (position >= 0) {
                    LibraryBean bean = (LibraryBean) commonAdapter.getItem(position);
                    Intent intent = new Intent(LibraryActivity2.this, LibraryDetailActivity.class);
                    intent.putExtra("bean", bean);
                    // Request code 1 is shared with the statistics screen, and onActivityResult
                    // reloads page 1 for it whatever the result code is.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.i(TAG, jsonObject.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                // Dismisses the progress dialog that a state change shows. It is called on both
                // paths so the dialog never stays up.
                Util.hideProgress();
                LogUtil.i(TAG, result.toString());
                ((LibraryAdapter) commonAdapter).handleHttpResult(result, PageNum, LibraryBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.hideProgress();
                Util.toast(getString(R.string.error_network_wrong));
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * Same cmd "36" as the list query but with action "4". It sends tid "0" and filters by the
     * chosen classid and state, so a state of 2 is sent as "2".
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "36");
        req.put("action", "4");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("classid", classid);
        req.put("state", String.valueOf(state));
        req.put("currpage", String.valueOf(PageNum));
        return req;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // -1 means the click was not a popup menu item, which skips the block below.
        int type = -1;
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                Intent intent = new Intent(this, LibraryStatisticActivity.class);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.ll_select_class:
                SelClassesByGradeActivity.go2SelectClasses(this, true, false, false, null);
                break;
            case R.id.ll_select_state:
                showSelStatePopupWindow();
                break;
            case R.id.tv_menu_0:
                type = 0;
                break;
            case R.id.tv_menu_1:
                type = 1;
                break;
            case R.id.tv_menu_2:
                type = 2;
                break;
        }
        // A menu pick counts only while the popup is showing. Picking the current state again just
        // closes it. From state 0, tapping tv_menu_2 gives type 2: the label becomes STATE[2], the
        // page resets to 1, progress is shown and the list reloads.
        if (type > -1) {
            if (selStatePopupWindow != null && selStatePopupWindow.isShowing()) {
                selStatePopupWindow.dismiss();
                if (type != state) {
                    state = type;
                    tv_state.setText(STATE[type]);
                    PageNum = 1;
                    Util.showProgress(this, null);
                    requestNetworkData();
                }
            }
        }
    }

    private void showSelStatePopupWindow() {
        // Built once on first use and reused afterwards, so the listeners and widths are set only
        // once.
        if (selStatePopupWindow == null) {
            View layout = getLayoutInflater().inflate(R.layout.menu_common_3, null);
            TextView tv_menu_0 = (TextView) layout.findViewById(R.id.tv_menu_0);
            tv_menu_0.setText(STATE[0]);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_menu_0.getLayoutParams();
            // The first item is half the screen wide. The cast requires its parent in
            // menu_common_3 to be a LinearLayout.
            params.width = Util.screenWidth / 2;
            tv_menu_0.setLayoutParams(params);
            tv_menu_0.setOnClickListener(this);
            TextView tv_menu_1 = (TextView) layout.findViewById(R.id.tv_menu_1);
            tv_menu_1.setText(STATE[1]);
            tv_menu_1.setVisibility(View.VISIBLE);
            tv_menu_1.setOnClickListener(this);
            TextView tv_menu_2 = (TextView) layout.findViewById(R.id.tv_menu_2);
            tv_menu_2.setText(STATE[2]);
            tv_menu_2.setOnClickListener(this);

            selStatePopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // An empty background together with outside-touchable and focusable lets a tap outside
            // the popup, or the back key, dismiss it.
            selStatePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            selStatePopupWindow.setOutsideTouchable(true);
            selStatePopupWindow.setFocusable(true);
            selStatePopupWindow.setContentView(layout);
        }
        // Drops the popup just below the state selector, offset by 2 pixels on each axis.
        selStatePopupWindow.showAsDropDown(ll_select_state, 2, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1, from the detail or statistics screen, always reloads from page 1. A class pick
        // reloads only when it returns data.
        switch (requestCode) {
            case 1:
                // 刷新
                PageNum = 1;
                requestNetworkData();
                break;
            case LemiActivity.SELECT_CLASS:
                if (data != null) {
                    classid = data.getStringExtra("classid");
                    className = data.getStringExtra("classname");
                    tv_class_name.setText(className);
                    PageNum = 1;
                    requestNetworkData();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records the page view with the analytics agent, matching the page-end call in onPause.
        MobclickAgent.onPageStart(UmengEventKey.library_page);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this,UmengEventKey.library_page);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.library_page);
        MobclickAgent.onPause(this);
    }
}
