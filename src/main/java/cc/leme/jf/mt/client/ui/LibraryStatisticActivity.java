/*
 * Shows a paged, pull-to-refresh ranking of library borrowing statistics. The user picks a
 * statistic type (by book popularity, by reader or by class) and a time range (this week, this
 * month or this quarter). initData reads the selected class and sid from the app. initView builds
 * the header row and the adapter. requestNetworkData posts the current typeRange, timeRange and
 * PageNum and passes the JSON reply to the adapter with httpHandler. Both popups share one menu
 * layout and one set of item ids, so handSelectResult works out which choice changed from
 * whichever popup is showing. A row tap opens the history screen, and the chart icon opens the bar
 * chart built from the rows already loaded.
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

import cc.leme.jf.client.model.Classes;
import cc.leme.jf.mt.client.adapter.LibraryStatisticAdapter;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>类描述：图书借阅统计页面</p>
 */
public class LibraryStatisticActivity extends LemePLVBaseActivity {

    private String TAG = LibraryStatisticActivity.class.getSimpleName();

    /**
     * 网络数据加载的起始页码
     */
    private int PageNum = 1;

    /**
     * Read in initData from getApp().getMy() and sent with every request.
     */
    private String sid = "";

    /**
     * 选中的班级id
     */
    private String classid = "";

    /**
     * 选中的班级名称
     */
    private String className = "";
    /**
     * 选择统计类型的弹窗
     */
    private PopupWindow selTypePopupWindow;
    /**
     * 选择统计时间范围的弹窗
     */
    private PopupWindow selTimePopupWindow;

    private LinearLayout ll_select_state;

    private TextView tv_class_name;
    private TextView tv_state;

    private TextView tv_head_0;
    private TextView tv_head_1;
    private TextView tv_head_2;

    /**
     * 统计范围类型
     */
    private final String[] TYPE_RANGE = {"按图书热度", "按读者", "按班级"};
    /**
     * Index into TYPE_RANGE and into the header titles in handSelectResult. The request sends it
     * plus one, so 0 goes out as "1".
     */
    private int typeRange = 0;//从0开始正常(0,1,2)

    /**
     * 统计时间范围类型
     */
    private final String[] TIME_RANGE = {"本周", "本月", "本季"};
    /**
     * Index into TIME_RANGE. Like typeRange, it is sent to the server plus one.
     */
    private int timeRange = 0;//从0开始正常(0,1,2)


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
        sid = getApp().getMy().getSid();
    }


    @Override
    protected void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_common_title)).setText("统计排名");


        // Converts 10dp to pixels so the icon's padding scales with screen density.
        int padding = Util.dip2px(this, 10f);
        ImageView iv_statistics = (ImageView) findViewById(R.id.iv_statistics);
        iv_statistics.setPadding(padding, padding, padding, padding);
        iv_statistics.setImageResource(R.drawable.iv_statistics);
        iv_statistics.setVisibility(View.VISIBLE);
        iv_statistics.setOnClickListener(this);

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);


        findViewById(R.id.ll_select_class).setOnClickListener(this);
        ll_select_state = (LinearLayout) findViewById(R.id.ll_select_state);
        ll_select_state.setOnClickListener(this);

        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        tv_state = (TextView) findViewById(R.id.tv_state);

        // The adapter starts with null data. Its row layout head_list_1 is the same layout
        // inflated just below as the header row.
        commonAdapter = new LibraryStatisticAdapter(this, null, R.layout.head_list_1);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        View view = getLayoutInflater().inflate(R.layout.head_list_1, null);
        tv_head_0 = (TextView) view.findViewById(R.id.tv_head_0);
        tv_head_1 = (TextView) view.findViewById(R.id.tv_head_1);
        tv_head_2 = (TextView) view.findViewById(R.id.tv_head_2);

        tv_head_0.setText("名次");
        tv_head_1.setText("书名");
        tv_head_2.setText("借阅次数");

        // Adding the header shifts every list position by the header count, which onItemClick
        // subtracts.
        refreshView.getRefreshableView().addHeaderView(view);

        // tv_class_name displays the time range, not a class name, and tv_state displays the
        // statistic type. Both start at index 0 to match the initial field values.
        tv_class_name.setText(TIME_RANGE[0]);
        tv_state.setText(TYPE_RANGE[0]);
    }

    @Override
    protected void setListenerToView() {
        // Set a listener to be invoked when the list should be refreshed.
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //当前下拉刷新
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down always restarts from the first page.
                PageNum = 1;
                requestNetworkData();
            }

            // Pull-up fetches the next page only while loadFinish is true. Otherwise it just tells
            // httpHandler that all data is loaded, and PageNum stays as it is.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //更新
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });

        // 添加listview的item监听
        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the header view. With one header, tapping the first data row
                // gives position 1, so realPosition is 0. Taps on the header give a negative value
                // and are ignored.
                final int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + realPosition + ",id=" + id);
                if (realPosition >= 0) {
                    LibraryStatisticBean bean = (LibraryStatisticBean) commonAdapter.getItem(realPosition);
                    Intent intent = new Intent(LibraryStatisticActivity.this, LibraryHistoryActivity.class);
                    intent.putExtra("bean", bean);
                    intent.putExtra("typeRange", typeRange);
                    intent.putExtra("timeRange", timeRange);
                    // Request code 1 makes onActivityResult reload the first page when this screen
                    // comes back, whatever the result code.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }

            }
        });

    }

    @Override
    protected void requestNetworkData() {
        // The parameters are built at call time, so every request carries the current selections
        // and page.
        JSONObject request = getParams_2().getJsonObject();
        LogUtil.i(TAG, "requestNetworkData:" + request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                // Hides the progress dialog that handSelectResult shows before a reload. PageNum
                // is read when the reply arrives, not when the request was sent, and that value is
                // what the adapter receives.
                Util.hideProgress();
                LogUtil.i(TAG, "requestNetworkData:" + result.toString());
                ((LibraryStatisticAdapter) commonAdapter).handleHttpResult(result, PageNum, LibraryStatisticBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.hideProgress();
                Util.toast(getString(R.string.error_network_wrong));
                // After the toast, the failure is reported to httpHandler so the base class can
                // react to the failed load.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * Fixed command 36, action 9 and tid "0", plus the app's cid and the user's sid.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "36");
        req.put("action", "9");//查询借阅统计列表
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", sid);
        // The server values are 1-based. For example, typeRange 2 (by class) is sent as "3" and
        // timeRange 1 (this month) as "2".
        req.put("typeRange",String.valueOf(typeRange+1));
        req.put("timeRange",String.valueOf(timeRange+1));

        req.put("currpage", String.valueOf(PageNum));
        return req;
    }

    /**
     * A single listener handles back, both selector bars, the chart icon and the menu items of
     * both popups. The menu items share the ids tv_menu_0 to tv_menu_2, and those ids map to
     * indices 0 to 2.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.ll_select_class:
                //选择统计的时间范围 本周|本月|本季
                showSelTimePopupWindow(view);
                break;
            case R.id.ll_select_state:
                //选择统计的范围 按图书热度|按读者|按班级
                showSelTypePopupWindow(view);
                break;
            // The chart opens only when the adapter holds at least one row; otherwise a toast is
            // shown. The rows are copied into an ArrayList because putParcelableArrayListExtra
            // takes that type.
            case R.id.iv_statistics: {
                List<LibraryStatisticBean> datas = ((LibraryStatisticAdapter) commonAdapter).getDatas();
                if (datas != null && datas.size() > 0) {
                    Intent intent = new Intent(this, LibraryStatisticBarActivity.class);
                    intent.putExtra("typeRange", typeRange);
                    intent.putParcelableArrayListExtra("data", new ArrayList<LibraryStatisticBean>(datas));
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                } else {
                    Util.toast("当前未查询到图书统计数据");
                }
                break;
            }


            case R.id.tv_menu_0:
                handSelectResult(0);
                break;
            case R.id.tv_menu_1:
                handSelectResult(1);
                break;
            case R.id.tv_menu_2:
                handSelectResult(2);
                break;
        }

    }

    /**
     * 处理统计类型、时间范围弹窗的选择结果，与当前值不同时刷新数据
     */
    private void handSelectResult(int type) {
        LogUtil.i(TAG, "type=" + type + ",typeRange=" + typeRange + ",timeRange=" + timeRange);
        if (selTypePopupWindow != null && selTypePopupWindow.isShowing()) {
            selTypePopupWindow.dismiss();
            // Choosing the value that is already selected just closes the popup, with no reload.
            if (type != typeRange) {
                typeRange = type;

                ((LibraryStatisticAdapter) commonAdapter).setTypeRange(typeRange);
                if(typeRange==0){
                    tv_head_1.setText("书名");
                    tv_head_2.setText("借阅次数");
                }else if(typeRange==1){
                    tv_head_1.setText("姓名");
                    tv_head_2.setText("阅读量");
                }else{
                    tv_head_1.setText("班级名称");
                    tv_head_2.setText("阅读量");
                }
                tv_state.setText(TYPE_RANGE[type]);
                // A new selection restarts from page 1 behind a progress dialog.
                PageNum = 1;
                Util.showProgress(this,null);
                requestNetworkData();

            }
        } else if (selTimePopupWindow != null && selTimePopupWindow.isShowing()) {
            selTimePopupWindow.dismiss();
            if (type != timeRange) {
                timeRange = type;
                tv_class_name.setText(TIME_RANGE[type]);
                PageNum = 1;
                Util.showProgress(this,null);
                requestNetworkData();
            }
        }
        LogUtil.i(TAG, "type=" + type + ",typeRange=" + typeRange + ",timeRange=" + timeRange);
    }


    /**
     * 显示类型选择的弹窗
     */
    private void showSelTypePopupWindow(View view) {
        // The popup is built once on first use and then reused. Only the first item's width is
        // set, to half the screen width.
        if (selTypePopupWindow == null) {
            View contentView = getLayoutInflater().inflate(R.layout.menu_common_3, null);

            TextView tv_menu_0 = (TextView) contentView.findViewById(R.id.tv_menu_0);
            tv_menu_0.setText(TYPE_RANGE[0]);
            LinearLayout.LayoutParams params_0 = (LinearLayout.LayoutParams) tv_menu_0.getLayoutParams();
            params_0.width = Util.screenWidth / 2;
            tv_menu_0.setLayoutParams(params_0);
            tv_menu_0.setOnClickListener(this);

            TextView tv_menu_1 = (TextView) contentView.findViewById(R.id.tv_menu_1);
            tv_menu_1.setText(TYPE_RANGE[1]);
            tv_menu_1.setVisibility(View.VISIBLE);
            tv_menu_1.setOnClickListener(this);

            TextView tv_menu_2 = (TextView) contentView.findViewById(R.id.tv_menu_2);
            tv_menu_2.setText(TYPE_RANGE[2]);
            tv_menu_2.setOnClickListener(this);

            // Uses the same layout ids as the time popup, so its item clicks reach onClick and
            // handSelectResult in the same way.
            selTypePopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            selTypePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            selTypePopupWindow.setOutsideTouchable(true);
            selTypePopupWindow.setFocusable(true);
            selTypePopupWindow.setContentView(contentView);
        }
        // Drops the popup below the tapped selector, offset by 2 pixels on each axis.
        selTypePopupWindow.showAsDropDown(view, 2, 2);
    }

    /**
     * 显示时间范围选择的弹窗
     */
    private void showSelTimePopupWindow(View view) {
        // Same lazy construction as the type popup, with the items labelled from TIME_RANGE
        // instead.
        if (selTimePopupWindow == null) {
            View contentView = getLayoutInflater().inflate(R.layout.menu_common_3, null);

            TextView tv_menu_0 = (TextView) contentView.findViewById(R.id.tv_menu_0);
            tv_menu_0.setText(TIME_RANGE[0]);
            LinearLayout.LayoutParams params_0 = (LinearLayout.LayoutParams) tv_menu_0.getLayoutParams();
            params_0.width = Util.screenWidth / 2;
            tv_menu_0.setLayoutParams(params_0);
            tv_menu_0.setOnClickListener(this);

            TextView tv_menu_1 = (TextView) contentView.findViewById(R.id.tv_menu_1);
            tv_menu_1.setText(TIME_RANGE[1]);
            tv_menu_1.setVisibility(View.VISIBLE);
            tv_menu_1.setOnClickListener(this);

            TextView tv_menu_2 = (TextView) contentView.findViewById(R.id.tv_menu_2);
            tv_menu_2.setText(TIME_RANGE[2]);
            tv_menu_2.setOnClickListener(this);

            // The popup is focusable and touchable outside, and it gets an empty background
            // drawable.
            selTimePopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            selTimePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            selTimePopupWindow.setOutsideTouchable(true);
            selTimePopupWindow.setFocusable(true);
            selTimePopupWindow.setContentView(contentView);
        }
        selTimePopupWindow.showAsDropDown(view, 2, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 is the history screen started from onItemClick.
            case 1:
                //重新刷新数据
                PageNum = 1;
                requestNetworkData();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking under library_page starts here and ends in onPause.
        MobclickAgent.onPageStart(UmengEventKey.library_page);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.library_page);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.library_page);
        MobclickAgent.onPause(this);
    }
}
