/*
 * Shows one library borrowing record, passed in through the Intent, as a list header above a paged
 * list of comments that it loads from the JSON service. It also lets the user post a comment or a
 * reply and like the record. initData stores the record in bean, and initView builds the adapter,
 * the header and the reply provider. requestNetworkData posts the query and hands the response to
 * the adapter. It then updates the comment count after a delay and refreshes the list of people
 * who liked the record. PageNum, replyBean and bean are shared by every request builder, so bean
 * must be set before any request is made, because each builder reads bean.id.
 */
package cc.leme.jf.mt.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.mt.client.bean.LibraryBean;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter2;
import com.norneren.classbrand.bean.ClassBrandReplyBean;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.adapter.CourseHomeworkDetailAdapter;
import com.norneren.home.bean.PraisePeopleBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.service.MyBean;
import com.norneren.view.CommentReplyProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryDetailActivity extends LemePLVBaseActivity {

    private LinearLayout ll_praise_people;
    private TextView tv_comment_count,tv_praise_count,tv_praise_people;
    private CommonAdapter2 commonAdapter;
    /**
     * Comment chosen by tapping a list row; while it is null, a new comment is posted on the
     * record itself rather than as a reply.
     */
    private ClassBrandReplyBean replyBean;
    private CommentReplyProvider provider;
    /**
     * The only message myHandler handles; it refreshes tv_comment_count.
     */
    private final int WHAT_UPDATE_COMMENT_COUNT = 7;
    private String TAG = LibraryDetailActivity.class.getSimpleName();
    /**
     * One-based page index sent as currpage; it is reset to 1 on pull-down and after a successful
     * reply, and incremented on pull-up.
     */
    private int PageNum = 1;
    private LibraryBean bean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_diary_detail);
        initActivity();
    }

    @Override
    protected void initData() {
        // The record arrives as a Serializable extra under the key "bean"; if it is absent, the
        // header texts stay unfilled and the request builders fail on bean.id.
        bean =(LibraryBean)getIntent().getSerializableExtra("bean");

    }

    private void initHeadView() {
        View detailHeader = LayoutInflater.from(this).inflate(R.layout.item_library, null);
        // 借阅信息
        TextView tv_book_name = (TextView) detailHeader.findViewById(R.id.tv_book_name);
        TextView tv_nickname = (TextView) detailHeader.findViewById(R.id.tv_nickname);
        TextView tv_borrow_date = (TextView) detailHeader.findViewById(R.id.tv_borrow_date);
        TextView tv_return_date = (TextView) detailHeader.findViewById(R.id.tv_return_date);
        LinearLayout ll_bottom = (LinearLayout) detailHeader.findViewById(R.id.ll_bottom);
        // Hides the divider so the header looks like a detail card rather than a list row.
        detailHeader.findViewById(R.id.v_driver).setVisibility(View.GONE);

        // 点赞评论等控件
        View childView = getLayoutInflater().inflate(R.layout.child_comment_reply_praise, null);
        tv_comment_count = (TextView) childView.findViewById(R.id.tv_comment_count);
        tv_praise_count = (TextView) childView.findViewById(R.id.tv_praise_count);
        ll_praise_people = (LinearLayout) childView.findViewById(R.id.ll_praise_people);
        tv_praise_people = (TextView) childView.findViewById(R.id.tv_praise_people);
        childView.findViewById(R.id.iv_delete).setVisibility(View.GONE);
        // Clicks on the like area go to this activity's onClick, which sends the like request.
        childView.findViewById(R.id.ll_praise).setOnClickListener(this);
        ll_bottom.addView(childView);
        ll_bottom.setVisibility(View.VISIBLE);
        // The likers row stays hidden until doPraisePeopleResult finds at least one liker.
        ll_praise_people.setVisibility(View.GONE);

        // The header is added as selectable, so tapping it also reaches onItemClick; the negative
        // realPosition there makes that tap do nothing.
        refreshView.getRefreshableView().addHeaderView(detailHeader, null, true);

        // Each empty field gets a placeholder text: for example, an empty returndate shows the
        // not-returned text instead of a blank.
        if(bean!=null){
            if(!TextUtils.isEmpty(bean.bookname)){
                tv_book_name.setText("《"+bean.bookname+"》");
            }else{
                tv_book_name.setText("书名：未设置");
            }
            String nickname;
            if(TextUtils.isEmpty(bean.nickname)){
                nickname="未设置";
            }else{
                nickname=bean.nickname;
            }
            tv_nickname.setText("学生姓名："+nickname);
            String borrow_date;
            if(TextUtils.isEmpty(bean.borrowdate)){
                borrow_date="未借阅";
            }else{
                borrow_date=bean.borrowdate;
            }
            tv_borrow_date.setText("借阅时间："+ borrow_date);
            tv_return_date.setText("返还时间："+(TextUtils.isEmpty(bean.returndate)?"未返还":bean.returndate));
        }
    }

    @Override
    protected void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.iv_share).setVisibility(View.INVISIBLE);
        loadingView = findViewById(R.id.ly_loading);
        loadingView.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_list_item);
        // refreshView must be assigned here before initHeadView runs, because initHeadView adds
        // the header to its inner ListView.
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter starts without data; handleHttpResult fills it when the first response
        // arrives.
        commonAdapter = new CourseHomeworkDetailAdapter(LibraryDetailActivity.this, null, R.layout.growth_diary_detail_listview_item);
        refreshView.setAdapter(commonAdapter);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.text_view);
        initHeadView();
        LinearLayout ll_common_reply = (LinearLayout) findViewById(R.id.ll_common_reply);
        provider = new CommentReplyProvider(LibraryDetailActivity.this, ll_common_reply);
        // Whatever the provider collects (text plus an optional uploaded image URL) is posted
        // through submitReplyData2Server.
        provider.setCallback(new CommentReplyProvider.ReplyProviderCallback() {
            @Override
            public void onSendContentOrImgUrl(String content, String imgUrl) {
                submitReplyData2Server(content, imgUrl);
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
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down always restarts from the first page.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up fetches the next page only while loadFinish is set; otherwise it sends
                // the all-loaded message to httpHandler and makes no request.
                if (loadFinish){
                    PageNum++;
                    requestNetworkData();
                }else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 减去头部视图数量，得到评论在列表中的位置
                int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "realPosition=" + realPosition);
                if (realPosition >= 0) {
                    replyBean = (ClassBrandReplyBean) commonAdapter.getItem(realPosition);
                    // Sets the input hint to the reply prefix plus the commenter's name, so the
                    // next send carries replyBean's fields.
                    provider.setHint(getString(R.string.reply) + replyBean.getName());
                    provider.requestFocus();
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // Cleared before every request, so a pull-up during a load does not fetch another page.
        loadFinish = false;
        JSONObject jsonObject = doQuery().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "requestNetworkData: response=" + response);
                ((CourseHomeworkDetailAdapter) commonAdapter).handleHttpResult(response, PageNum, ClassBrandReplyBean.class, httpHandler);
                // The count shown is the size of the list the adapter holds when the delayed
                // message runs, not a total reported by the server.
                myHandler.sendEmptyMessageDelayed(WHAT_UPDATE_COMMENT_COUNT, 500);
                // 点赞接口
                queryPraiseDataByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                // On failure, httpHandler is told that the refresh failed so the base list can end
                // its refresh state.
                Util.toast(R.string.no_connection_title);
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * 查询评论列表 请求参数
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        // The list query uses action 8; the add, like and liker-list requests differ only by
        // action and the extra fields they add.
        req.put("cmd", "36");
        req.put("action", "8");
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        req.put("id", bean.id);
        req.put("currpage", "" + PageNum);
        return req;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the provider's pending input when the screen is destroyed.
        provider.clearCommentData();
    }

    /**
     * Drops the reply target and pending input so the next comment goes to the record itself, and
     * sets result 1 for the caller.
     */
    private void replryToDairyClearInfo() {
        replyBean = null;
        provider.clearCommentData();
        setResult(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results of activities started by the provider, such as an image picker, are passed to it
        // to handle.
        provider.onActivityResult(requestCode, resultCode, intent);
    }

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Reads the adapter's list on the main thread; a null list leaves the previous
                // count in place.
                case WHAT_UPDATE_COMMENT_COUNT:
                    List<ClassBrandReplyBean> data = ((CourseHomeworkDetailAdapter) commonAdapter).getDatas();
                    if (data != null) {
                        tv_comment_count.setText(String.valueOf(data.size()));
                    }
                    break;
            }
        }
    };

    /**
     * 回复
     */
    private void submitReplyData2Server(String replyContent, String imgUrl) {
        // Shows a progress dialog (its last argument is false) that stays up until either callback
        // hides it.
        Util.showProgress(LibraryDetailActivity.this, getString(R.string.submit_request_please_wait), false);
        JSONObject request = doAdd(replyContent, imgUrl).getJsonObject();
        LogUtil.d(TAG, "submitReplyData2Server:" + request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "submitReplyData2Server:" + response.toString());
                Util.hideProgress();
                // The progress dialog is hidden before doResult either reloads the list or shows
                // the failure message.
                doResult(response);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                LogUtil.d(TAG, error);
                Util.toast(R.string.reply_failed);
            }
        });
    }

    /**
     * 发表评论 请求参数
     */
    private JsonRequest doAdd(String replyContent, String imgUrl) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "36");
        req.put("action", "7");
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        req.put("id", bean.id);
        // The content is always sent, and the image URL is added only when it is non-empty, so a
        // text-only comment has no url field.
        req.put("content", replyContent);
        req.put("name", getApp().getMy().getUserName());
        req.put("oper", "2");
        if (!TextUtils.isEmpty(imgUrl)) {
            req.put("url", imgUrl);
        }
        // 回复评论
        if (replyBean != null) {
            req.put("replyid", replyBean.getId());
            req.put("replyname", replyBean.getName());
            req.put("replycontent", replyBean.getContent());
        }
        return req;
    }

    private void doResult(JSONObject response) {
        // The reply target is cleared whatever the result, so even a failed reply must be targeted
        // again.
        replyBean = null;
        if ("0".equals(response.optString("code"))) {
            provider.clearCommentData();
            // On success the list restarts from page 1 so the new comment appears in a fresh load.
            PageNum = 1;
            requestNetworkData();
        } else {
            Util.toast(R.string.reply_failed);
        }
    }

    /**
     * 点赞 接口
     */
    private void submitPraiseData2Server() {
        Util.showProgress(LibraryDetailActivity.this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getPraiseDataParams().getJsonObject();
        LogUtil.d(TAG, "submitPraiseData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "submitPraiseData2Server: response=" + response);
                Util.hideProgress();
                // Code "0" means success: the likers are reloaded and result 1 tells the caller
                // that something changed.
                if ("0".equals(response.optString("code"))) {
                    Util.toast("点赞成功");
                    // 每次点赞成功之后，刷新一下获取 赞 的人
                    queryPraiseDataByServer();
                    setResult(1);
                } else if ("1035".equals(response.optString("code"))) {
                    Util.toast("不能重复点赞！");
                } else {
                    Util.toast("点赞失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
    }

    /**
     * 点赞接口 请求参数
     */
    private JsonRequest getPraiseDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "36");
        req.put("action", "6");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        MyBean myBean = LemiApp.getInstance().getMy();
        req.put("sid", myBean.getSid());
        // A like is sent with the current user's sid and uid, while the liker-list query needs
        // only cid and the record id.
        req.put("uid", myBean.getId());
        req.put("id", bean.id);
        return req;
    }

    /**
     * 获取 点赞人员
     */
    private void queryPraiseDataByServer() {
        // This progress dialog appears after every comment load, because requestNetworkData calls
        // this method on success.
        Util.showProgress(LibraryDetailActivity.this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getQueryPraiseDataParams().getJsonObject();
        LogUtil.d(TAG, "queryPraiseDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryPraiseDataByServer: response=" + response);
                Util.hideProgress();
                if ("0".equals(response.optString("code"))) {
                    // A non-zero code is ignored silently, leaving the previous likers display
                    // unchanged.
                    doPraisePeopleResult(response);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
    }

    /**
     * 获取 点赞人员 请求参数
     */
    private JsonRequest getQueryPraiseDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "36");
        req.put("action", "5");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("id", bean.id);
        return req;
    }

    /**
     * 查询 点赞 结果
     */
    private void doPraisePeopleResult(JSONObject response) {
        try {
            if ("0".equals(response.getString("code"))) {
                JSONArray ja = response.getJSONArray("body");
                List<PraisePeopleBean> data = parseItems(ja, PraisePeopleBean.class);
                // An empty or missing list resets the count to "0" and hides the likers row.
                if (data != null && data.size() > 0) {
                    ll_praise_people.setVisibility(View.VISIBLE);
                    StringBuilder praisePeoples = new StringBuilder();
                    for (int i = 0; i < data.size(); i++) {
                        // Each name goes through Util.getPrivateMobile before being joined, with a
                        // separator after each one.
                        praisePeoples.append(Util.getPrivateMobile(data.get(i).getName()) + "、");
                    }

                    LogUtil.d(TAG, "截取之前-- " + praisePeoples.toString());
                    // Cuts off the trailing separator: for names A and B, "A、B、" becomes "A、B".
                    String likeUsers = praisePeoples.substring(0, praisePeoples.lastIndexOf("、"));
                    LogUtil.d(TAG, "截取之后-- " + likeUsers);
                    tv_praise_count.setText(String.valueOf(data.size()));
                    // LinkMovementMethod is needed for the ClickableSpans to receive touches;
                    // setting spans alone does not route clicks.
                    tv_praise_people.setMovementMethod(LinkMovementMethod.getInstance());
                    tv_praise_people.setText(addClickablePart(likeUsers), TextView.BufferType.SPANNABLE);
                } else {
                    tv_praise_count.setText("0");
                    ll_praise_people.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Colours each name in the joined string as a clickable span and then appends the summary text
     * with the count.
     */
    private SpannableStringBuilder addClickablePart(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        String[] likeUsers = str.split("、");
        int start = 0, end = 0;
        if (likeUsers.length > 0) {
            for (int i = 0; i < likeUsers.length; i++) {
                String name = likeUsers[i];
                if (i > 0) {
                    // Skips the one-character separator: for "A、Bc", name A spans 0 to 1, and Bc
                    // starts at 2 and ends at 4.
                    start = end + 1;
                }
                end = start + name.length();
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Names are drawn in a fixed blue with no underline, replacing the default
                        // link style.
                        ds.setColor(Color.parseColor("#32aaf6"));
                        ds.setUnderlineText(false);
                    }
                }, start, end, 0);
            }
        }
        // The count comes from the number of split parts, so for "A、Bc" the text ends with
        // 等2人觉得很赞.
        ssb.append("等").append(String.valueOf(likeUsers.length)).append("人觉得很赞");
        return ssb;
    }

    /**
     * 解释 点赞 list集合
     */
    private List<PraisePeopleBean> parseItems(JSONArray ja, Class<PraisePeopleBean> clazz) {
        Gson gson = new Gson();
        // ListType supplies the generic list type so that Gson builds PraisePeopleBean elements
        // rather than plain maps.
        return (List<PraisePeopleBean>) gson.fromJson(ja.toString(), new ListType(clazz));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            // Clearing the reply info here returns the input to commenting on the record itself.
            case R.id.ll_show_head_reply:
                replryToDairyClearInfo();
                break;
            case R.id.ll_praise:
                submitPraiseData2Server();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including back presses, so the left-to-right exit animation is
        // always used.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is mxVersion plus TAG and is closed by the matching onPageEnd in onPause;
        // an event with the same key is also logged on each resume.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG); // umeng Event事件
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
