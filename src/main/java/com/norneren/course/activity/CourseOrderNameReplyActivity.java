/*
 * Shows one attendance record with a header summarising the student, course, status and time, and
 * below it a paged list of comments fetched with action 87 for that record's id. A comment box run
 * by CommentReplyProvider sends new text and an optional image URL through submitReplyData2Server,
 * which posts action 88. Tapping a comment stores it in replyBean, so the next post carries that
 * comment's id, author and text as its reply target; doResult clears that target after any server
 * response. A successful post resets PageNum to 1 and reloads the list. Resume and pause also
 * report page views to Umeng analytics.
 */
package com.norneren.course.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter2;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.adapter.CourseOrderNameReplyAdapter;
import com.norneren.course.bean.CourseReplyBean;
import com.norneren.course.bean.OrderNameBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.view.CommentReplyProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class CourseOrderNameReplyActivity extends LemePLVBaseActivity {

    /**
     * Serves as the log tag, the request tag for MyRequest, and the suffix of the page name sent
     * to Umeng.
     */
    private String TAG = CourseOrderNameReplyActivity.class.getSimpleName();
    private CommonAdapter2 commonAdapter;
    /**
     * Current page of comments; reset to 1 on pull-down and after a successful post, and increased
     * by pull-up.
     */
    private int PageNum = 1;
    private CommentReplyProvider provider;
    private OrderNameBean bean;
    private String tid = "";//教师id
    private String studentName = "";//学生姓名
    private String className = "";//班级名
    /**
     * The comment the user chose to answer; null means the next post is a plain comment on the
     * record.
     */
    private CourseReplyBean replyBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_diary_detail);
        initActivity();
    }

    @Override
    protected void initData() {
        // Precondition: the "bean" extra is required, because doQuery and doAdd read its id
        // without a null check.
        bean = getIntent().getParcelableExtra("bean");
        tid = getIntent().getStringExtra("tid");
        studentName = getIntent().getStringExtra("studentName");
        className = getIntent().getStringExtra("className");
        LogUtil.i(TAG,"tid="+tid+",studentName="+studentName+",className="+className);
        LogUtil.i(TAG,"bean="+bean);
    }
    private void initHeadView() {
        // Inflated with no parent and added as a list header, so it scrolls with the comments and
        // shifts item positions by the header count.
        View detailHeader = LayoutInflater.from(this).inflate(R.layout.head_course_order_name_reply, null);
        refreshView.getRefreshableView().addHeaderView(detailHeader);
        TextView tv_name = (TextView) detailHeader.findViewById(R.id.tv_name);
        TextView tv_course = (TextView) detailHeader.findViewById(R.id.tv_course);
        TextView tv_type = (TextView) detailHeader.findViewById(R.id.tv_type);
        TextView tv_time = (TextView) detailHeader.findViewById(R.id.tv_time);
        tv_name.setText(studentName+"（"+className+"）");
        tv_course.setText(bean.getName());
        // Maps the status code to a label: 1 late, 2 personal leave, 4 sick leave, 5 left early, 6
        // absent; any other value, including null, keeps the default 正常.
        String state = "正常";
        if("1".equals(bean.getState())){
            state = "迟到";
        }else  if("2".equals(bean.getState())){
            state = "事假";
        }else  if("4".equals(bean.getState())){
            state = "病假";
        }else  if("5".equals(bean.getState())){
            state = "早退";
        }else  if("6".equals(bean.getState())){
            state = "未到";
        }
        tv_type.setText(state);
        tv_time.setText(Util.strToDate(0, bean.getOpertime(), "yyyy-MM-dd HH:mm:ss"));
    }

    @Override
    protected void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        // INVISIBLE hides the share button of the shared layout but keeps its space in the layout.
        findViewById(R.id.iv_share).setVisibility(View.INVISIBLE);
        loadingView = findViewById(R.id.ly_loading);
        loadingView.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_list_item);

        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        commonAdapter = new CourseOrderNameReplyAdapter(this, null, R.layout.growth_diary_detail_listview_item);
        refreshView.setAdapter(commonAdapter);

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.text_view);
        // The header is built only when an attendance record was passed in.
        if (bean != null) {
            initHeadView();
        }

        //评论布局
        LinearLayout ll_common_reply = (LinearLayout) findViewById(R.id.ll_common_reply);
        provider = new CommentReplyProvider(this, ll_common_reply);
        // The provider reports a finished comment with its optional image URL; this callback is
        // the only path into submitReplyData2Server.
        provider.setCallback(new CommentReplyProvider.ReplyProviderCallback() {
            @Override
            public void onSendContentOrImgUrl(String replyContent, String imgUrl) {
                submitReplyData2Server(replyContent, imgUrl);
            }

            @Override
            public void onUploadImgFailed() {

            }
        });
    }

    @Override
    protected void setListenerToView() {
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // requestNetworkData clears loadFinish when it starts, so a pull-up during a load
                // posts LOAD_ALL_DATA_SUCCESS instead of advancing PageNum.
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
                // Subtracting the header count turns the list position into an adapter index; taps
                // on headers give a negative value and are ignored.
                int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "realPosition=" + realPosition);
                if (realPosition >= 0) {
                    // Selecting a comment makes it the reply target and sets the input hint to the
                    // reply label followed by that comment's author.
                    replyBean = (CourseReplyBean) commonAdapter.getItem(realPosition);
                    provider.setHint(getString(R.string.reply) + replyBean.getOperName());
                    provider.requestFocus();
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        loadFinish = false;
        JsonRequest params = doQuery();
        JSONObject requestParams = params.getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + requestParams);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "requestNetworkData: response=" + response);
                ((CourseOrderNameReplyAdapter) commonAdapter).handleHttpResult(response, PageNum, CourseReplyBean.class, httpHandler);
                // About 500 ms after the adapter has taken the response, myHandler handles
                // WHAT_UPDATE_COMMENT_COUNT by calling getDatas on the adapter.
                myHandler.sendEmptyMessageDelayed(WHAT_UPDATE_COMMENT_COUNT, 500);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                // A load failure shows the no-connection text and reports LOAD_REFRESH_DATA_FAIL;
                // PageNum is not rolled back after a failed pull-up.
                Util.toast(R.string.no_connection_title);
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * Query body for one page of comments: cmd 82, action 87, the app cid, tid fixed at "0", the
     * record id as attendId and the page as text.
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "87");
        req.put("cid", getApp().getCid());
        req.put("tid","0");
        req.put("attendId",bean.getId());
        req.put("currpage", PageNum + "");
        return req;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the provider's comment data once the screen is destroyed.
        provider.clearCommentData();
    }

    //清空回复内容
    private void clearCommentData() {
        // Drops the reply target so the next post is a plain comment, empties the input, and sets
        // result code 1 for the caller.
        replyBean = null;
        provider.clearCommentData();
        setResult(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Forwards every activity result to the comment provider; super is not called.
        provider.onActivityResult(requestCode, resultCode, intent);
    }

    //提交评论数据到服务器
    private void submitReplyData2Server(String replyContent, String fileName) {
        Util.showProgress(CourseOrderNameReplyActivity.this, getString(R.string.submit_request_please_wait), false);

        // doAdd reads replyBean at this moment, so the target chosen before sending is the one
        // posted, even if another comment is tapped while the request runs.
        JSONObject request = doAdd(replyContent, fileName).getJsonObject();
        LogUtil.d(TAG, "submitReplyData2Server:" + request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "submitReplyData2Server:" + response.toString());
                Util.hideProgress();

                doResult(response);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                LogUtil.d(TAG, error);
                // On a network error replyBean stays set, so sending again still targets the same
                // comment.
                Util.toast(R.string.reply_failed);
            }
        });
    }

    /**
     * doAdd
     *
     * @param replyContent 回复的内容
     * @param fileName 图片 的 url
     */
    private JsonRequest doAdd(String replyContent, String fileName) {
        // Builds the post body with action 88, the record id as attendId, and the current user's
        // name and id as the author.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "88");
        req.put("cid", getApp().getCid());
        req.put("tid","0");
        req.put("attendId",bean.getId());
        req.put("content", replyContent);
        req.put("operName", getApp().getMy().getUserName());
        req.put("operId", getApp().getMy().getId());
        // The url key is sent only when an image URL is present; null and empty both leave it out.
        if (!TextUtils.isEmpty(fileName)) {
            req.put("url", fileName);
        }

        if (replyBean != null) {//如果是回复评论里面的昵称的话，拼接请求参数
            req.put("replyId", replyBean.getId());
            req.put("replyName", replyBean.getOperName());
            req.put("replyContent", replyBean.getContent());
        }

        return req;
    }

    private void doResult(JSONObject response) {
        // The target is cleared before the code is checked, so after a rejected post the next one
        // is a plain comment unless a comment is tapped again.
        replyBean = null;

        // Only code "0" counts as success; any other code, or a missing one, shows the failure
        // toast.
        if ("0".equals(response.optString("code"))) {
            provider.clearCommentData();
            PageNum = 1;
            // Reloads from page 1 so the new comment appears in the list.
            requestNetworkData();
        } else {
            Util.toast(R.string.reply_failed);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // onBackPressed ends in finish, which adds the exit animation.
                onBackPressed();
                break;

            case R.id.ll_show_head_reply:
                clearCommentData();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the app version key followed by TAG; onPageStart here pairs with
        // onPageEnd in onPause.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onResume(this);
        // Also logs a view event under the same name each time the screen resumes.
        MobclickAgent.onEvent(CourseOrderNameReplyActivity.this, UmengEventKey.mxVersion+TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * Message code that myHandler handles after a comment list load.
     */
    private final int WHAT_UPDATE_COMMENT_COUNT = 7;

    /**
     * Created with the activity on the main thread, so its delayed messages run there, where the
     * adapter may be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UPDATE_COMMENT_COUNT:
                    ((CourseOrderNameReplyAdapter) commonAdapter).getDatas();
                    break;
            }
        }
    };

}
