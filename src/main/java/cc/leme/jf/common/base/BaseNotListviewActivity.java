/*
 * Base activity for screens without a paged list, providing a setup sequence, slide transitions, a
 * network check, keyboard hiding and one-button dialogs. Subclasses call initActivity after
 * setting their layout. It runs initData, initView, setListenerToView and then requestNetworkData,
 * all empty by default, so views are found and listeners are set before the first request starts.
 */
package cc.leme.jf.common.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;

/**
 * 主要用于没有ListView的Activity
 *
 */
public class BaseNotListviewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Looked up again from R.id.pb_refresh on every showProgress call, so the layout must contain
     * that view.
     */
    protected ProgressBar pb;

    /**
     * Holds the most recent dialog so that its confirm listener can cancel it; each call to a show
     * method replaces it.
     */
    private AlertDialogUtil baseAlertDialogUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, so the layout is set after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 获取资源文件
     */
    protected String getMyString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * 在程序初始化时调用这个方法
     */
    protected void initActivity() {
        initData();
        initView();
        setListenerToView();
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
     * 设置相关监听
     */
    protected void setListenerToView() {
    }


    /**
     * 需要执行的网络请求
     */
    protected void requestNetworkData() {

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 页面切换动画
     */
    public void startActivity(Class targetActivity) {
        // Opens targetActivity with a right-to-left slide; closing through showDialogOneWithClose
        // uses the matching left-to-right pair.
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

    /**
     * Shows a dialog that cannot be cancelled and whose only button, labelled with R.string.sure,
     * dismisses it.
     */
    public void showDialogOne(Context context,
                              String title, String content) {
        baseAlertDialogUtil = new AlertDialogUtil(context);
        baseAlertDialogUtil.setTitle(title);
        baseAlertDialogUtil.setContent(content);
        baseAlertDialogUtil.setConfirmClickListener(getMyString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseAlertDialogUtil.cancel();
            }
        });
        baseAlertDialogUtil.setNoCancel();
        baseAlertDialogUtil.show();
    }

    /**
     * Same dialog, but confirming also hides the keyboard and finishes this activity with the
     * left-to-right exit slide.
     */
    public void showDialogOneWithClose(Context context,
                                       String title, String content) {
        baseAlertDialogUtil = new AlertDialogUtil(context);
        baseAlertDialogUtil.setTitle(title);
        baseAlertDialogUtil.setContent(content);
        baseAlertDialogUtil.setConfirmClickListener(getMyString(R.string.sure), new View.OnClickListener() {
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

    protected void showProgress(boolean show) {
        pb = (ProgressBar) findViewById(R.id.pb_refresh);
        // Hiding uses INVISIBLE, so the bar keeps its space and the layout does not shift.
        if (show) {
            pb.setVisibility(View.VISIBLE);
        } else {
            pb.setVisibility(View.INVISIBLE);
        }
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

}
