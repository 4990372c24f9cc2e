/*
 * Base activity for screens built on a PullToRefreshListView, with optional loading, empty and
 * back views that subclasses assign. Requests report progress by sending httpHandler a message
 * whose what is an HttpReseltCode value. The static handler holds the activity weakly and calls
 * loadComplete, loadRefreshDataFailByHandler, loadAllDataSuccessByHandler or checkListItemCount to
 * switch views and the loadFinish flag. initActivity runs initData, initView, setListenerToView,
 * setBackEvent and requestNetworkData in that order, so fields set in the first two hooks exist
 * before the back listener is wired and the first request goes out.
 */
package cc.leme.jf.common.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;

import java.lang.ref.WeakReference;

/**
 * Activity 布局中要添加pb_refresh和默认loadingView
 *
 * 结合使用PullToRefreshListView
 *
 */
public class LemePLVBaseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 当前页数
     */
    protected int PageNum = 1;
    /**
     * 分页加载是否结束
     */
    protected boolean loadFinish;

    /**
     * Created as a field during activity construction, so it handles messages on the main thread;
     * subclasses send HttpReseltCode values to it.
     */
    protected HttpHandler httpHandler = new HttpHandler(this);

    /**
     * 下拉刷新listView
     */
    protected PullToRefreshListView refreshListView;

    /**
     * checkListItemCount reads its count without a null check, so it must be set before any
     * LOAD_CHECK message is sent.
     */
    protected CommonAdapter<?> commonAdapter;

    /**
     * loadingView, emptyView and back are optional, since every use here checks them for null
     * first; refreshListView has no such check.
     */
    protected View loadingView;
    protected View emptyView;
    protected View back;


    /**
     * Static and weakly referenced, so queued messages do not keep a finished activity from being
     * collected; once it has been collected, messages are dropped.
     */
    public static class HttpHandler extends Handler {
        WeakReference<LemePLVBaseActivity> reference;

        public HttpHandler(LemePLVBaseActivity basePLVActivity) {
            reference = new WeakReference<>(basePLVActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            LemePLVBaseActivity activity = reference.get();
            // 页面已被回收时不再处理
            if (activity == null) {
                return;
            }
            // Values outside HttpReseltCode match no case and are ignored.
            switch (msg.what) {
                case HttpReseltCode.LOAD_COMPLETE://分页加载结束
                    activity.loadComplete();
                    break;
                case HttpReseltCode.LOAD_REFRESH_DATA_FAIL:
                    activity.loadRefreshDataFailByHandler();
                    break;
                case HttpReseltCode.LOAD_ALL_DATA_SUCCESS:
                    activity.loadAllDataSuccessByHandler();
                    break;
                case HttpReseltCode.LOAD_CHECK:
                    activity.checkListItemCount();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 在程序初始化时调用这个方法
     */
    protected void initActivity() {
        initData();
        initView();
        setListenerToView();
        setBackEvent();
        requestNetworkData();
    }

    /**
     * 初始化数据
     */
    protected void initData() {
    }

    /**
     * 初始化相关视图信息
     */
    protected void initView() {
    }

    /**
     * back events
     */
    protected void setBackEvent() {
        // back must be assigned in initData or initView, because initActivity calls this method
        // once right after them; a view assigned later gets no listener.
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSoftInputView();
                    finish();
                    overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                }
            });
        }
    }

    /**
     * 设置相关监听
     */
    protected void setListenerToView() {
    }


    /**
     * 需要执行的网络请求
     */
    protected void requestNetworkData() {

    }

    /**
     * Message.what values that HttpHandler understands.
     */
    public interface HttpReseltCode {
        int LOAD_COMPLETE = 0x1000;//加载完成
        int LOAD_REFRESH_DATA_FAIL = 0x1001;
        int LOAD_ALL_DATA_SUCCESS = 0x1002;
        int LOAD_CHECK = 0x1003;
    }

    /**
     * Unchecked cast to whatever type the caller expects; a mismatch throws ClassCastException
     * where the result is assigned.
     */
    protected final <E> E find(View view, int viewResId) {
        return (E) view.findViewById(viewResId);
    }


    @Override
    public void onClick(View v) {
    }

    public void startActivity(Class targetActivity) {
        Intent intent = new Intent(this, targetActivity);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_righttoleft,
                R.anim.exit_righttoleft);
    }

    public LemiApp getApp() {
        return (LemiApp) getApplication();
    }

    /**
     * 验证网络状态
     */
    protected boolean checkNetState() {
        boolean netstate = true;
        if (!Util.isNetWorkAvailable(this)) {
            // Shows the no-connection toast and returns false when no network is available.
            Util.toast(R.string.no_connection);
            netstate = false;
        }
        return netstate;
    }

    public void hideSoftInputView() {
        InputMethodManager manager = ((InputMethodManager)
                this.getSystemService(Context.INPUT_METHOD_SERVICE));
        // The keyboard is hidden through the focused view's window token; with nothing focused,
        // the call does nothing.
        if (manager != null && this.getCurrentFocus() != null) {
            manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }


    private AlertDialogUtil baseAlertDialogUtil;

    /**
     * Shows a dialog that cannot be cancelled and whose only button dismisses it.
     */
    public void showDialogOne(Context context,
                              String title, String content) {
        baseAlertDialogUtil = new AlertDialogUtil(context);
        baseAlertDialogUtil.setTitle(title);
        baseAlertDialogUtil.setContent(content);
        baseAlertDialogUtil.setConfirmClickListener(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseAlertDialogUtil.cancel();
            }
        });
        baseAlertDialogUtil.setNoCancel();
        baseAlertDialogUtil.show();
    }

    /**
     * Confirming also hides the keyboard and finishes the activity with the left-to-right slide.
     */
    public void showDialogOneWithClose(Context context,
                                       String title, String content) {
        baseAlertDialogUtil = new AlertDialogUtil(context);
        baseAlertDialogUtil.setTitle(title);
        baseAlertDialogUtil.setContent(content);
        baseAlertDialogUtil.setConfirmClickListener(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseAlertDialogUtil.cancel();
                hideSoftInputView();
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            }
        });
        baseAlertDialogUtil.setNoCancel();
        baseAlertDialogUtil.show();
    }

    protected ProgressBar pb;

    /**
     * Looks up pb_refresh on every call; hiding uses INVISIBLE so the layout keeps its space.
     */
    protected void showProgress(boolean show) {
        pb = (ProgressBar) findViewById(R.id.pb_refresh);
        if (show) {
            pb.setVisibility(View.VISIBLE);
        } else {
            pb.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Ends a refresh or load-more: sets loadFinish true, stops the pull animation and hides the
     * loading view, but leaves emptyView and the list's visibility unchanged.
     */
    protected void loadComplete() {
        loadFinish = true;
        refreshListView.onRefreshComplete();// 上下拉刷新完成
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the list and shows emptyView in its place; neither loadFinish nor the pull animation
     * is changed here.
     */
    protected void loadRefreshDataFailByHandler() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);// 数据请求失败隐藏listview
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        refreshListView.setVisibility(View.GONE);
    }

    //全部加载
    protected void loadAllDataSuccessByHandler() {
        // Set false here and back to true only by loadComplete, so it stays false until the next
        // completed load.
        loadFinish = false;
        Util.toast(getString(R.string.all_data_has_been_loaded));
        refreshListView.onRefreshComplete();// 上下拉刷新完成
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        refreshListView.setVisibility(View.VISIBLE);
    }


    //检查数据条数
    protected void checkListItemCount() {
        // An adapter with no rows swaps the list for emptyView; for example, after a refresh with
        // zero items emptyView shows and the list is GONE.
        if (commonAdapter.getCount() == 0) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
            refreshListView.setVisibility(View.GONE);
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            refreshListView.setVisibility(View.VISIBLE);
        }
    }

    protected void saveToData(String key, String value) {
        // Stores the key and value through the application's shared-preferences setter.
        getApp().setSharedPreferencesValues(key, value);
    }



    public void initIndicator(PullToRefreshListView pullToRefreshView) {
        //下拉
        ILoadingLayout startLabels = pullToRefreshView.getLoadingLayoutProxy(true, false);
        startLabels.setTextTypeface(Typeface.DEFAULT); // 通过Typeface可以设置自己喜欢的字体
        startLabels.setPullLabel(getString(R.string.xlistview_header_hint_normal));// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(getString(R.string.refreshing));// 刷新时
        startLabels.setReleaseLabel(getString(R.string.xlistview_header_hint_ready));// 下来达到一定距离时，显示的提示
        //上拉
        ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(false, true);
        endLabels.setTextTypeface(Typeface.DEFAULT);
        endLabels.setPullLabel(getString(R.string.xlistview_header_hint_up));// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel(getString(R.string.refreshing));// 刷新时
        endLabels.setReleaseLabel(getString(R.string.xlistview_header_hint_ready));// 上拉达到一定距离时，显示的提示

        // 显示上拉、下拉时间
        String label = DateUtils.formatDateTime(
                getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        // The no-argument proxy covers both ends, so the header and footer show the same time,
        // taken once here; nothing else in this class updates it.
        pullToRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    }

}
