/*
 * Lists meal comments page by page with pull-to-refresh and shows good, medium and poor counts in
 * a list header. requestNetworkData posts cmd 87 for page PageNum. The adapter's handleHttpResult
 * takes the response and reports to httpHandler, and 500 ms later myHandler copies the adapter's
 * three counts into the header. Pull-down resets to page 1, and pull-up moves to the next page
 * only when loadFinish is set. The add button opens the publish screen, and results for request
 * codes 1 or 2 reload the first page.
 */
package cc.leme.jf.mt.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.DinnerCommentAdapter;
import com.norneren.home.bean.DinnderCommentBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;

import org.json.JSONObject;

/**
 * @desc  就餐评价
 */
public class DinnerCommentActivity extends LemePLVBaseActivity implements AdapterView.OnItemClickListener {
    private String TAG = DinnerCommentActivity.class.getSimpleName();
    /**
     * One-based page number sent as "currpage". It resets to 1 on pull-down and on returning from
     * the publish screen.
     */
    private int PageNum=1;

    private ImageView back;
    private TextView tv_title;
    private Button msg_notice;
    private TextView headCountText;
    private View headView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_publish);
        initActivity();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        back=(ImageView)findViewById(R.id.back);
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.setText("就餐评价");
        msg_notice=(Button)findViewById(R.id.msg_notice);
        msg_notice.setText(getString(R.string.btn_add_hint));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) msg_notice.getLayoutParams();
        // Scales 54 by screenDip/160, the form of a dp-to-pixel conversion, using integer math; a
        // screenDip of 480 gives 162.
        params.width = Util.screenDip * 54 / 160;
        msg_notice.setLayoutParams(params);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) tv_title.getLayoutParams();
        params1.leftMargin = 0;
        tv_title.setLayoutParams(params1);

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Starts with no data; rows come from handleHttpResult after each request.
        commonAdapter = new DinnerCommentAdapter(this, null, R.layout.item_dinner_comment);
        headView = LayoutInflater.from(this).inflate(R.layout.header_dinner_comment, null);
        headCountText = (TextView) headView.findViewById(R.id.tv_dinner_count);
        // The header is added before setAdapter, which older ListView versions require. It also
        // takes list position 0.
        refreshListView.getRefreshableView().addHeaderView(headView);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        msg_notice.setOnClickListener(this);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // requestNetworkData clears loadFinish at the start of every request. A pull-up
                // while it is false sends LOAD_ALL_DATA_SUCCESS to httpHandler instead of
                // requesting again, and PageNum is not advanced.
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshListView.getRefreshableView().setOnItemClickListener(this);
    }
    @Override
    protected void requestNetworkData() {
        loadFinish = false;
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                ((DinnerCommentAdapter)commonAdapter).handleHttpResult(response, PageNum, DinnderCommentBean.class, httpHandler);
                // The header counts are not read here. WHAT_UPDATE_COMMENT_COUNT is posted with a
                // 500 ms delay, and myHandler reads them from the adapter then.
                myHandler.sendEmptyMessageDelayed(WHAT_UPDATE_COMMENT_COUNT, 500);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                Util.toast(getString(R.string.error_network_wrong));
            }
        });

    }

    /**
     * The page is sent as a string, so PageNum 3 becomes "3". tid is always "0".
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "87");
        req.put("action", ActionUtils.ACTION_Thirteen);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("currpage",""+PageNum);
        return req;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                // Runs after finish so the closing screen slides out left-to-right.
                overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
                break;
            case R.id.msg_notice:
                PublishDinnerCommentActivity.navigation(this);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Request codes 1 and 2 both reload page 1, whatever the resultCode; other codes are
        // ignored.
        switch (requestCode){
            case 1:
            case 2:
                PageNum = 1;
                requestNetworkData();
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler(){
      @Override
      public void handleMessage(Message msg) {
          switch (msg.what) {
              case WHAT_UPDATE_COMMENT_COUNT: {
                  // 更新评价条数：Good, Medium, Low
                  String[] commentCount = ((DinnerCommentAdapter)commonAdapter).getCommentCount();
                  // Requires exactly three entries in the order good, medium, poor. Anything else
                  // leaves the header text as it was.
                  if (commentCount == null || commentCount.length != 3) {
                      break;
                  }
                  // Counts {"5","2","0"} render as 好评 5条，中评 2条，差评 0条, with each number coloured
                  // #32aaf6 through Html.fromHtml.
                  String text = "好评 <font color=\"#32aaf6\">"
                          + commentCount[0]
                          + "</font>条，中评 <font color=\"#32aaf6\">"
                          + commentCount[1]
                          + "</font>条，差评 <font color=\"#32aaf6\">"
                          + commentCount[2]
                          + "</font>条";
                  headCountText.setText(Html.fromHtml(text));
              }
              break;
          }
      }
    };

    /**
     * Declared after the handler, but as a final field with a constant initializer it is a
     * compile-time constant, which lets the switch use it as a case label.
     */
    private final int WHAT_UPDATE_COMMENT_COUNT = 7;
}
