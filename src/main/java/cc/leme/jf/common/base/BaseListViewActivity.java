/*
 * Base activity for screens that show a paged PullToRefreshListView and switch among a loading
 * view, an empty/error view and the list. Subclasses implement refreshDataCallback and
 * loadMoredDataCallback to start requests. They report each result by sending myhandler a message
 * whose what is one of the LOAD_* codes, with a List<BaseEntity> in obj for the two success codes.
 * The handler methods then update data, page and loadFinish and notify adapter on the main thread.
 * initActivity must run after the layout is set, because it looks up ly_loading, empty_list_item
 * and listview by id.
 */
package cc.leme.jf.common.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.school.bean.BaseEntity;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity上添加ListView，使用pullToRefresh刷新、分页
 *
 */
public abstract class BaseListViewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values of Message.what handled by myhandler; any other value is passed to
     * baseHandleMessageCallback.
     */
    protected static final int LOAD_REFRESH_DATA_SUCCESS = 0x1001;//刷新数据
    protected static final int LOAD_REFRESH_DATA_FAIL = 0x1002;
    protected static final int LOAD_MORE_DATA_SUCCESS = 0x1003;//加载更多
    protected static final int LOAD_MORE_DATA_FAIL = 0x1004;
    protected static final int LOAD_ALL_DATA_SUCCESS = 0x1005;//全部加载
    protected static final int LOAD_REFRESH_DATA_NOT_DATA = 0x1006;//加载到空数据

    protected PullToRefreshListView listview;
    protected LinearLayout ly_loading;
    protected RelativeLayout empty_list_item;
    /**
     * Rows shown by the list: a refresh replaces its contents and a load-more appends to it, and
     * notifyDataSetChanged only shows these changes if adapter reads from this same list.
     */
    protected List<BaseEntity> data = new ArrayList<BaseEntity>();
    protected BaseAdapter adapter;
    /**
     * Counter starting at 1 that every refresh or load-more success increments; for example, after
     * one refresh and one load-more it is 3.
     */
    protected int page = 1;
    /**
     * True when a pull-up may start a load-more. A pull-up sets it false before calling
     * loadMoredDataCallback, so a second pull-up cannot start an overlapping request. Success and
     * failure set it back to true, while a short refresh page or LOAD_ALL_DATA_SUCCESS leaves it
     * false.
     */
    protected boolean loadFinish = true;// 是否加载完成 判断
    //是否显示加载中或者是没数据的状态ly_loading或empty_list_item
    protected boolean showLoadingOrErrorStatus = true;
    protected boolean loadingStatus = false;


    /**
     * Created during activity construction, so it runs on the main thread and its methods may
     * touch views; requests can post to it from any thread.
     */
    public Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_REFRESH_DATA_SUCCESS:
                    // The cast requires obj to be a List, so sending a success code with any other
                    // object throws ClassCastException here.
                    loadRefreshDataSuccessByHandler((List<BaseEntity>) msg.obj);
                    break;
                case LOAD_REFRESH_DATA_FAIL:
                    loadRefreshDataFailByHandler();
                    break;
                case LOAD_MORE_DATA_SUCCESS:
                    loadMoreDataSuccessByHandler((List<BaseEntity>) msg.obj);
                    break;
                case LOAD_MORE_DATA_FAIL:
                    loadMoreDataFailByhandler();
                    break;
                case LOAD_ALL_DATA_SUCCESS:
                    loadAllDataSuccessByHandler();
                    break;
                case LOAD_REFRESH_DATA_NOT_DATA:
                    //no data
                    loadRefreshDataNotData();
                    break;
                default:
                    baseHandleMessageCallback(msg);
                    break;
            }
        }
    };

    /**
     * 刷新数据
     */
    protected void loadRefreshDataSuccessByHandler(List<BaseEntity> list) {
        loadFinish = true;
        page++;
        listview.onRefreshComplete();// 上下拉刷新完成
        data.clear();
        data.addAll(list);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
        // Fewer than 10 rows is taken to mean there are no more pages. For example, 7 rows sets
        // loadFinish false and the next pull-up only shows the all-loaded toast, while exactly 10
        // rows keeps load-more enabled.
        if (data.size() < 10) {
            listview.onRefreshComplete();
            loadFinish = false;// 全部数据加载完成
        }
    }

    protected void loadRefreshDataFailByHandler() {
        // Set back to true so that a later pull-up can start a load-more again after the failed
        // refresh.
        loadFinish = true;
        listview.onRefreshComplete();// 上下拉刷新完成
        // When the flag is off, a failure keeps the list visible instead of switching to the empty
        // view.
        if (showLoadingOrErrorStatus) {
            ly_loading.setVisibility(View.GONE);
            empty_list_item.setVisibility(View.VISIBLE);// 数据请求失败隐藏listview
            listview.setVisibility(View.GONE);
        } else {
            ly_loading.setVisibility(View.GONE);
            empty_list_item.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载更多数据
     */
    protected void loadMoreDataSuccessByHandler(List<BaseEntity> list) {
        listview.onRefreshComplete();
        loadFinish = true;
        page++;
        // The new page is appended after the existing rows; even an empty list still advances
        // page.
        data.addAll(list);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Both branches give the same result: the loading and empty views are hidden and the list
        // is shown.
        if (showLoadingOrErrorStatus) {
            ly_loading.setVisibility(View.GONE);
            empty_list_item.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        } else {
            ly_loading.setVisibility(View.GONE);
            empty_list_item.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载到所有数据
     */
    protected void loadAllDataSuccessByHandler() {
        listview.onRefreshComplete();// 上下拉刷新完成
        // Keeps later pull-ups on the toast path instead of calling loadMoredDataCallback.
        loadFinish = false;
        Util.toast(getString(R.string.all_data_has_been_loaded));
        if (showLoadingOrErrorStatus) {
            ly_loading.setVisibility(View.GONE);
            empty_list_item.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        } else {
            ly_loading.setVisibility(View.GONE);
            empty_list_item.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 刷新无数据
     */
    protected void loadRefreshDataNotData() {
        listview.onRefreshComplete();// 上下拉刷新完成
        // Clearing data and notifying the adapter removes rows left from an earlier load before
        // the empty view is shown.
        data.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (showLoadingOrErrorStatus) {
            ly_loading.setVisibility(View.GONE);
            empty_list_item.setVisibility(View.VISIBLE);// 无数据时隐藏listview
            listview.setVisibility(View.GONE);
        } else {
            ly_loading.setVisibility(View.GONE);
            empty_list_item.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        }
    }

    protected void loadMoreDataFailByhandler() {
        // Only ends the pull animation and re-enables load-more; page and data are unchanged, so a
        // retry asks for the same page.
        listview.onRefreshComplete();
        loadFinish = true;
    }

    /**
     * 处理其他Message
     */
    protected abstract void baseHandleMessageCallback(Message msg);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, so subclasses set their layout
        // after calling super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages still queued at destroy time; the anonymous handler holds the activity,
        // so handling them afterwards would touch views of a destroyed screen.
        if (myhandler != null) {
            myhandler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * 在程序初始化时调用这个方法
     */
    protected void initActivity() {
        ly_loading = (LinearLayout) findViewById(R.id.ly_loading);
        empty_list_item = (RelativeLayout) findViewById(R.id.empty_list_item);
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        // With status views disabled, the loading view is hidden at once, and no code here shows
        // it again.
        if (!showLoadingOrErrorStatus) {
            ly_loading.setVisibility(View.GONE);
        }

        // The hooks run in this order, and setListViewListener comes last because it needs
        // listview, which was found above.
        initData();
        initView();
        setListenerToView();

        setListViewListener();
    }

    /**
     * 初始化数据
     */
    protected void initData() {

    }

    /**
     * 初始化相关视图信息
     */
    protected abstract void initView();

    /**
     * 设置相关监听
     */
    protected abstract void setListenerToView();

    /**
     * 刷新数据回调方法
     */
    protected abstract void refreshDataCallback();

    /**
     * 加载更多数据回调方法
     */
    protected abstract void loadMoredDataCallback();

    /**
     * 设置下拉刷新监听事件
     */
    protected void setListViewListener() {
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // 下拉
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // 显示上拉、下拉时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                refreshDataCallback();

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // 上拉
                if (loadFinish) {
                    loadFinish = false;
                    loadMoredDataCallback();
                } else {
                    myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * * 弹出UI刷新提示框
     */
    protected void showMyProgress(String s) {
        Util.showProgress(this, s);
    }

    /**
     * * 关闭UI刷新提示框
     */
    protected void hideMyProgress() {
        Util.hideProgress();
    }

    public LemiApp getApp() {
        return (LemiApp) getApplication();
    }

    /**
     * 验证网络状态
     */
    protected boolean checkNetState() {
        boolean netstate = true;
        // Shows the no-connection toast and returns false when no network is available, so callers
        // can skip the request.
        if (!Util.isNetWorkAvailable(this)) {
            Util.toast(R.string.no_connection);
            netstate = false;
        }

        return netstate;
    }


    protected void hideSoftInputView() {
        Util.hideSoftInputView(this);
    }

}
