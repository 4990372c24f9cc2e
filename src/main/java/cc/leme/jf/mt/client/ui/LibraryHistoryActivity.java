/*
 * Shows a paged, pull-to-refresh list of library lending records for one book, one reader or one
 * class, chosen by the typeRange extra, over a time period chosen by the timeRange extra. initData
 * reads the LibraryStatisticBean and both ranges from the launching intent. initView uses them to
 * fill the title line and column headers and to pick the id sent to the server. requestNetworkData
 * posts the parameters built by getParams_2 and hands the reply to LibraryHistoryAdapter. The pull
 * listeners, the time popup and the result handler share currentPage, timeRange and id, and each
 * resets or advances currentPage before asking for data.
 */
package cc.leme.jf.mt.client.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.leme.jf.mt.client.adapter.LibraryHistoryAdapter;
import cc.leme.jf.mt.client.bean.LibraryStatisticBean;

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
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 借阅记录
 */
public class LibraryHistoryActivity extends LemePLVBaseActivity {
    /**
     * Used as the log tag, the request tag passed to MyRequest and the analytics page name.
     */
    private String TAG = LibraryHistoryActivity.class.getSimpleName();

    private ImageView back;
    private TextView tv_name;
    private TextView tv_add;
    /**
     * One-based page number sent as currpage; set back to 1 on pull-down, on a new time range or
     * on result code 1, and raised by one on pull-up.
     */
    private int currentPage = 1;
    /**
     * Filled in initData from the app's current user and sent unchanged with every request.
     */
    private String sid = "";
    /**
     * Set in initView from the bean field that matches typeRange; stays empty if that field is
     * null or typeRange is not 0, 1 or 2.
     */
    private String id = "";
    /**
     * Zero-based; only 0, 1 and 2 get headers and an id in initView, and getParams_2 sends it plus
     * one.
     */
    private int typeRange = 0;
    /**
     * Indexed directly by timeRange and by the popup menu type, so both must stay within 0 to 2.
     */
    private final String[] TIME_RANGE = {"本周", "本月", "本季"};
    private int timeRange = 0;
    /**
     * Built on the first tap of tv_add and reused afterwards, so its menu listeners are attached
     * only once.
     */
    private PopupWindow selTimePopupWindow;
    private LibraryStatisticBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_history);
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
        // May be null, in which case initView finishes the activity instead of building the
        // header.
        bean = getIntent().getParcelableExtra("bean");
        timeRange = getIntent().getIntExtra("timeRange", 0);
        typeRange = getIntent().getIntExtra("typeRange", 0);
        sid = getApp().getMy().getSid();

        LogUtil.i(TAG, "timeRange=" + timeRange + ",typeRange=" + typeRange);
    }

    @Override
    protected void initView() {
        super.initView();
        back = (ImageView) findViewById(R.id.back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.view_history);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setVisibility(View.GONE);

        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_add.setVisibility(View.VISIBLE);
        // timeRange comes straight from the intent extra, so an extra outside 0 to 2 would index
        // past the end of TIME_RANGE here.
        tv_add.setText(TIME_RANGE[timeRange]);

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);


        // The adapter is created before any data exists; requestNetworkData later passes it each
        // reply to fill the list.
        commonAdapter = new LibraryHistoryAdapter(LibraryHistoryActivity.this, null, R.layout.head_list_1);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        if (bean == null) {
            finish();
        } else {
            View view = getLayoutInflater().inflate(R.layout.head_list_1, null);
            TextView tv_head_0 = (TextView) view.findViewById(R.id.tv_head_0);
            TextView tv_head_1 = (TextView) view.findViewById(R.id.tv_head_1);
            TextView tv_head_2 = (TextView) view.findViewById(R.id.tv_head_2);
            tv_head_0.setVisibility(View.GONE);
            // Hiding tv_head_0 leaves two columns, and weight 2 widens the first visible one; the
            // cast assumes the header's parent is a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_head_1.getLayoutParams();
            lp.weight = 2f;
            tv_head_1.setLayoutParams(lp);
            String head1String = "", head2String = "";
            String nameStr = "";

            // For example, typeRange 1 takes id from the bean's imei and builds the title from its
            // nickname and count, while typeRange 2 uses classid and cname.
            if (typeRange == 0) {
                head1String = "姓名";
                head2String = "借阅时间";
                id = bean.getBookid() == null ? "" : bean.getBookid();
                if (bean.getBookname() != null && bean.getCount() != null) {
                    nameStr = "《" + bean.getBookname() + "》流通记录" + bean.getCount() + "次";
                }
            } else if (typeRange == 1) {
                head1String = "书名";
                head2String = "借阅时间";
                id = bean.getImei() == null ? "" : bean.getImei();
                if (bean.getNickname() != null && bean.getCount() != null) {
                    nameStr = bean.getNickname() + "借阅记录" + bean.getCount() + "次";
                }
            } else if (typeRange == 2) {
                head1String = "姓名";
                head2String = "借阅次数";
                id = bean.getClassid() == null ? "" : bean.getClassid();
                if (bean.getCname() != null && bean.getCount() != null) {
                    nameStr = bean.getCname() + "借阅记录" + bean.getCount() + "次";
                }
            }

            tv_head_1.setText(head1String);
            tv_head_2.setText(head2String);

            // Adding this header shifts every list position by one, which onItemClick undoes.
            refreshView.getRefreshableView().addHeaderView(view);

            // The title line stays hidden unless the chosen name and the count were both non-null.
            if (nameStr.length() > 0) {
                tv_name.setVisibility(View.VISIBLE);
                tv_name.setText(nameStr);
            }
        }
    }

    @Override
    protected void setListenerToView() {
        super.setListenerToView();
        back.setOnClickListener(this);
        tv_add.setOnClickListener(this);

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down always reloads from the first page and stamps the label with the
                // current date and time.
                currentPage = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // While loadFinish is set, a pull-up requests the next page. Otherwise no request
                // is made and message 4098 goes to httpHandler.
                if (loadFinish) {
                    currentPage++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });

        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Removes the header rows so the position is an adapter index; with one header, a
                // tap on list position 1 becomes item 0. The click is only logged.
                position = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + position + ",id=" + id);
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        super.requestNetworkData();
        // The parameters are rebuilt on each call, so they carry the current page, time range and
        // id at the moment of the request.
        final JSONObject obj = getParams_2().getJsonObject();
        LogUtil.i(TAG, "requestNetworkData:" + obj.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, obj, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.i(TAG, "requestNetworkData:" + result.toString());
                // Ends any progress dialog shown by a time-range change, then gives the reply,
                // currentPage and httpHandler to the adapter to apply.
                Util.hideProgress();
                ((LibraryHistoryAdapter) commonAdapter).handleHttpResult(result, currentPage, LibraryStatisticBean.class,
                        httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
                // A failed request shows a toast and reports a refresh failure to httpHandler,
                // whatever page was being asked for.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * 构造请求的参数
     */
    private JsonRequest getParams_2() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "36");
        request.put("action", "10");
        request.put("tid", "0");
        request.put("cid", getApp().getCid());
        request.put("sid", sid);
        // The zero-based index is sent one-based; for example, timeRange 1 is sent as "2".
        request.put("timeRange", String.valueOf(timeRange + 1));//时间范围1-本周，2-本月，3-本季
        // Sent one-based like timeRange, so typeRange 2 is sent as "3".
        request.put("typeRange", String.valueOf(typeRange + 1));
        // An empty string here means the bean had no value for the field chosen by typeRange.
        request.put("idParam", id);
        request.put("currpage", String.valueOf(currentPage));
        return request;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // -1 means the tap was not on one of the three time menu items.
        int type = -1;
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_add:
                showSelTimePopupWindow(v);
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
            default:
                break;
        }

        if (type > -1) {
            // A menu tap only reloads if the popup is open and the choice differs; for example,
            // picking menu 1 while timeRange is 0 sets timeRange to 1 and fetches page 1, but
            // picking the current range just closes the popup.
            if (selTimePopupWindow != null && selTimePopupWindow.isShowing()) {
                selTimePopupWindow.dismiss();
                if (type != timeRange) {
                    timeRange = type;
                    tv_add.setText(TIME_RANGE[type]);
                    currentPage = 1;
                    Util.showProgress(LibraryHistoryActivity.this, null);
                    requestNetworkData();
                }
            }
        }
    }

    private void showSelTimePopupWindow(View view) {
        // The menu items reuse this activity as click listener, so their taps arrive in onClick.
        if (selTimePopupWindow == null) {

            View contentView = getLayoutInflater().inflate(R.layout.menu_common_3, null);
            TextView tv_menu_0 = (TextView) contentView.findViewById(R.id.tv_menu_0);
            tv_menu_0.setText(TIME_RANGE[0]);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_menu_0.getLayoutParams();
            // The first item is set to half the screen width, which sizes the popup because it
            // wraps its content.
            lp.width = Util.screenWidth / 2;
            tv_menu_0.setLayoutParams(lp);
            tv_menu_0.setOnClickListener(LibraryHistoryActivity.this);
            TextView tv_menu_1 = (TextView) contentView.findViewById(R.id.tv_menu_1);
            tv_menu_1.setText(TIME_RANGE[1]);
            tv_menu_1.setVisibility(View.VISIBLE);
            tv_menu_1.setOnClickListener(LibraryHistoryActivity.this);
            TextView tv_menu_2 = (TextView) contentView.findViewById(R.id.tv_menu_2);
            tv_menu_2.setText(TIME_RANGE[2]);
            tv_menu_2.setOnClickListener(LibraryHistoryActivity.this);

            selTimePopupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // A background drawable is set so the outside-touch and focus settings can close the
            // popup when the user taps elsewhere.
            selTimePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            selTimePopupWindow.setOutsideTouchable(true);
            selTimePopupWindow.setFocusable(true);
            selTimePopupWindow.setContentView(contentView);
        }

        // Drops the popup just below the tapped view, shifted by 2 pixels on each axis.
        selTimePopupWindow.showAsDropDown(view, 2, 2);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the left-to-right exit animation on every finish, including the early finish
        // when the bean is missing.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 matters; it reloads the list from the first page, and the request
        // code is ignored.
        switch (resultCode) {
            case 1:
                currentPage = 1;
                requestNetworkData();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and is ended in onPause, so the two calls stay paired under
        // the same key.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
        MobclickAgent.onResume(this); //统计时长
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);//自定义事件
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same key as onPageStart in onResume so the page timing closes correctly.
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this); //统计时长
    }
}
