/*
 * Shows one course result entry as a header above a pull-to-refresh list of comment replies, and
 * lets the user reply, praise and delete the entry. The entry arrives either as the "bean" extra
 * or is fetched by the "bid" extra, and the header is built only once bean exists. Every
 * comment-list query, whether it succeeds or fails, goes on to a praise query that fills the
 * praise count and names. The state shared across callbacks is bean, PageNum (the comment page)
 * and replyBean (the comment being answered). Each server call posts to the same JSON service with
 * cmd "82" and its own action value.
 */
package com.norneren.course.activity;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.StudentBean;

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
import com.norneren.course.bean.CourseResultBean;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.bean.PraisePeopleBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.view.ImageView9Event;
import com.norneren.util.WebResPlayManager;
import com.norneren.view.CommentReplyProvider;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields such as refreshView, loadingView, emptyView, httpHandler and loadFinish are not declared
 * here, so they are inherited from LemePLVBaseActivity. This class fills them in and drives them.
 */
public class CourseResultDetailActivity extends LemePLVBaseActivity {

    private String TAG = CourseResultDetailActivity.class.getSimpleName();
    private CommonAdapter2 commonAdapter;
    /**
     * This is a 1-based page index sent as "currpage". Pull-down and a successful reply reset it
     * to 1, and pull-up raises it by one before fetching.
     */
    private int PageNum = 1;

    /**
     * bean is the entry being shown. It is either passed in or parsed from the detail response,
     * and every request builder that reads bean.getId() needs it set.
     */
    private CourseResultBean bean;
    /**
     * bid is the entry id, used only to fetch the detail when no bean was passed.
     */
    private String bid;

    /**
     * The reply input panel. Its callback turns a send action into submitReplyData2Server.
     */
    private CommentReplyProvider provider;
    private TextView tv_comment_count;
    private TextView tv_praise_count;
    private TextView tv_praise_people;
    private LinearLayout ll_praise_people;
    /**
     * Set when a list row is tapped, so the next submit is sent as a reply to that comment. It is
     * cleared by the comment button or whenever the server answers a submit.
     */
    private ClassBrandReplyBean replyBean;

    /**
     * These are message codes for myHandler. One refreshes the comment count from the adapter, and
     * the other builds the header once a fetched bean is ready.
     */
    private final int WHAT_UPDATE_COMMENT_COUNT = 7;
    private final int WHAT_INIT_DATA_2_VIEW = 8;
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UPDATE_COMMENT_COUNT:
                    // The count shown becomes the size of the adapter's current list. It replaces
                    // the commentCount value written when the header was built.
                    List<ClassBrandReplyBean> data = ((CourseHomeworkDetailAdapter) commonAdapter).getDatas();
                    if (data != null) {
                        tv_comment_count.setText(String.valueOf(data.size()));
                    }
                    break;
                // Used on the bid path. At that point initHeadView has already run with a null
                // bean and added nothing.
                case WHAT_INIT_DATA_2_VIEW:
                    initHeadView();
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_diary_detail);
        initActivity();
    }

    @Override
    protected void initData() {
        // Either extra may be missing. requestNetworkData decides from these two values whether to
        // close the screen, fetch the detail, or load comments directly.
        bean = getIntent().getParcelableExtra("bean");
        bid = getIntent().getStringExtra("bid");
    }

    private void initHeadView() {
        // Does nothing while bean is null. Each call that passes this check inflates and adds a
        // new header view.
        if (bean != null) {
            View detailHeader = LayoutInflater.from(this).inflate(R.layout.head_course_result_detail, null);

            TextView tv_course_name = detailHeader.findViewById(R.id.tv_course_name);
            TextView tv_oper = detailHeader.findViewById(R.id.tv_oper);
            TextView tv_content = detailHeader.findViewById(R.id.tv_content);
            RelativeLayout rl_video = detailHeader.findViewById(R.id.rl_video);
            ImageView iv_show_video = detailHeader.findViewById(R.id.iv_show_video);
            LinearLayout ll_photos = detailHeader.findViewById(R.id.show_imageview_include);
            TextView tv_student_list = detailHeader.findViewById(R.id.tv_student_list);
            tv_comment_count = detailHeader.findViewById(R.id.tv_comment_count);
            tv_praise_count = detailHeader.findViewById(R.id.tv_praise_count);
            tv_praise_people = detailHeader.findViewById(R.id.tv_praise_people);
            ll_praise_people = detailHeader.findViewById(R.id.ll_praise_people);

            // Forces the bottom bar to show. The bar holds the comment and praise buttons that
            // onClick handles.
            detailHeader.findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
            tv_course_name.setText(bean.getCourseName() == null ? "" : bean.getCourseName());

            // Builds the operator line as the name, then a carriage return, then the operation
            // time formatted with the pattern yyyy-MM-dd HH:mm. A null name becomes an empty
            // string, and a null time adds nothing.
            String oper = bean.getOperName() == null ? "" : bean.getOperName();
            if (bean.getOpertime() != null) {
                oper += "\r" + Util.strToDate(0, bean.getOpertime(),
                        "yyyy-MM-dd HH:mm", true);
            }
            tv_oper.setText(oper);

            if (!TextUtils.isEmpty(bean.getContent())) {
                tv_content.setVisibility(View.VISIBLE);
                tv_content.setText(bean.getContent());
            } else {
                tv_content.setVisibility(View.GONE);
            }

            // The photo grid shows only when photourl is non-empty. ImageView9Event builds the
            // grid inside ll_photos from that one URL string.
            if (!TextUtils.isEmpty(bean.getPhotourl())) {
                ll_photos.setVisibility(View.VISIBLE);
                ImageView9Event imageView9Event = new ImageView9Event(this, ll_photos, bean.getPhotourl());
                imageView9Event.init9ImageView();
            } else {
                ll_photos.setVisibility(View.GONE);
            }

            // The video tile needs both a video URL and a thumbnail. Tapping it goes to the
            // rl_video case in onClick.
            if (!TextUtils.isEmpty(bean.getVideourl()) &&
                    !TextUtils.isEmpty(bean.getVideoimg())) {
                rl_video.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(bean.getVideoimg(), iv_show_video, Util.getListviewDisplayImageOptions());

                rl_video.setOnClickListener(this);
            } else {
                rl_video.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(bean.getCreators())) {
                tv_student_list.setVisibility(View.VISIBLE);
                tv_student_list.setText("创作学生：" + bean.getCreators());
            } else {
                tv_student_list.setVisibility(View.GONE);
            }
            // An empty comment or praise count shows as "0". Both numbers are later overwritten by
            // list sizes from the comment and praise queries.
            tv_comment_count.setText(TextUtils.isEmpty(bean.getCommentCount()) ? "0" : bean.getCommentCount());
            tv_praise_count.setText(TextUtils.isEmpty(bean.getPraiseCount()) ? "0" : bean.getPraiseCount());

            //有权限的才显示删除按钮
            String myId = getApp().getMy().getId();
            // The delete listener is attached only for users with management roles or for the
            // entry's author. For anyone else, tapping the icon does nothing.
            if (LemiApp.getInstance().isManageRoles()
                    || myId.equals(bean.getOperId())) {
                detailHeader.findViewById(R.id.iv_delete).setOnClickListener(this);
            }
            detailHeader.findViewById(R.id.ll_comment).setOnClickListener(this);
            detailHeader.findViewById(R.id.ll_praise).setOnClickListener(this);

            // The header is added as selectable data of null. Taps on it still reach the item
            // click listener, which drops them because their adjusted position is negative.
            refreshView.getRefreshableView().addHeaderView(detailHeader, null, true);
        }
    }

    /**
     * Joins nicknames with commas and removes the one trailing comma. For example, [A, B] builds
     * "A,B," and returns "A,B", while an empty list returns "".
     */
    private String getStudentNames(List<StudentBean> studentList) {
        String names = "";
        for (StudentBean bean : studentList) {
            names += bean.getNickname() + ",";
        }
        if (names.endsWith(",")) {
            names = names.substring(0, names.length() - 1);
        }
        return names;
    }

    @Override
    protected void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.iv_share).setVisibility(View.INVISIBLE);
        loadingView = findViewById(R.id.ly_loading);
        // The loading view is hidden from the start, so progress is shown through
        // Util.showProgress dialogs instead.
        loadingView.setVisibility(View.GONE);

        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter starts with no data. handleHttpResult fills it from each comment response.
        commonAdapter = new CourseHomeworkDetailAdapter(this, null,
                R.layout.growth_diary_detail_listview_item);
        refreshView.setAdapter(commonAdapter);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.text_view);
        initHeadView();

        LinearLayout ll_common_reply = findViewById(R.id.ll_common_reply);
        provider = new CommentReplyProvider(this, ll_common_reply);
        // Sends the typed text and the optional uploaded image URL as a new comment, or as a reply
        // when replyBean is set.
        provider.setCallback(new CommentReplyProvider.ReplyProviderCallback() {
            @Override
            public void onSendContentOrImgUrl(String content, String url) {
                submitReplyData2Server(content, url);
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
                // 下拉刷新
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // 更新显示的label
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A refresh always restarts at page 1 before querying.
                PageNum = 1;
                queryCommentReplyDataByServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载更多
                if (loadFinish) {
                    PageNum++;
                    queryCommentReplyDataByServer();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The list position counts header views, so it must be shifted to an adapter
                // index. For example, with one header, position 1 becomes row 0, and a tap on the
                // header gives -1 and is ignored.
                int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "realPosition=" + realPosition);
                if (realPosition >= 0) {
                    replyBean = (ClassBrandReplyBean) commonAdapter.getItem(realPosition);
                    // Puts the replied-to name into the input hint and focuses the input. The next
                    // submit then carries replyBean's id, name and content.
                    provider.setHint(getString(R.string.reply) + replyBean.getName());
                    provider.requestFocus();
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // Three cases: with no bean and no bid the screen closes; with only a non-empty bid the
        // detail is fetched first; otherwise comments load for the passed bean.
        if (bean == null && bid == null) {
            finish();
        } else if (bean == null && !TextUtils.isEmpty(bid)) {
            queryDataByServer();
        } else {
            queryCommentReplyDataByServer();
        }
    }


    private void queryCommentReplyDataByServer() {
        // The page being loaded is not finished yet, so pull-up will not request another page
        // until loadFinish is set again.
        loadFinish = false;
        JSONObject jsonObject = doQuery().getJsonObject();
        LogUtil.d(TAG, "queryCommentReplyDataByServer: requestParams=" +
                jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryCommentReplyDataByServer: response=" +
                        response);
                ((CourseHomeworkDetailAdapter) commonAdapter).handleHttpResult(response, PageNum,
                        ClassBrandReplyBean.class, httpHandler);
                // The count update is delayed 500 ms before reading the adapter's list.
                myHandler.sendEmptyMessageDelayed(WHAT_UPDATE_COMMENT_COUNT, 500);

                // The praise query is chained here and in onMyError, so praise data refreshes
                // after every comment query whatever its result.
                queryPraiseDataByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(R.string.no_connection_title);
                // Tells the base handler that loading failed so it can stop the refresh.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);

                queryPraiseDataByServer();
            }
        });
    }

    /**
     * Builds the comment-list request: cmd "82", action "98", the class id, tid "0", the entry id
     * and the page number as a string.
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "98");
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        req.put("id", bean.getId());
        req.put("currpage", "" + PageNum);

        return req;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reply panel's pending text and image when the screen is destroyed.
        provider.clearCommentData();
    }

    /**
     * Switches back to a top-level comment. It drops the reply target, empties the input and sets
     * result 1 for the caller.
     */
    private void clearCommentReply() {
        replyBean = null;
        provider.clearCommentData();

        setResult(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Passes every activity result to the reply panel without checking the request code.
        provider.onActivityResult(requestCode, resultCode, intent);
    }

    private void submitReplyData2Server(final String content, final String url) {
        // Shows a progress dialog while the reply is sent. Both the success and error callbacks
        // hide it.
        Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
        JSONObject request = doAdd(content, url).getJsonObject();
        LogUtil.d(TAG, "submitReplyData2Server:" + request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG,
                new VolleyInterface() {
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
                        Util.toast(R.string.reply_failed);
                    }
                });
    }

    /**
     * Builds the add-comment request with action "96". The photo URL is sent only when non-empty,
     * and the three reply fields only when replyBean is set.
     */
    private JsonRequest doAdd(String content, String url) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "96");
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        req.put("id", bean.getId());
        req.put("content", content);
        req.put("name", getApp().getMy().getUserName());
        if (!TextUtils.isEmpty(url)) {
            req.put("photourl", url);
        }
        if (replyBean != null) {
            req.put("replyid", replyBean.getId());
            req.put("replyname", replyBean.getName());
            req.put("replycontent", replyBean.getContent());
        }
        return req;
    }

    private void doResult(JSONObject response) {
        // The reply target is cleared before the code is checked, so a rejected reply also loses
        // its target.
        replyBean = null;

        // Code "0" means accepted. The input is cleared and the list reloads from page 1 so the
        // new comment appears.
        if ("0".equals(response.optString("code"))) {
            provider.clearCommentData();
            PageNum = 1;
            queryCommentReplyDataByServer();
        } else {
            Util.toast(R.string.reply_failed);
        }
    }


    /**
     * Sends a praise and sorts the response by code. "0" shows success, reloads the praise names
     * and sets result 1. "1035" gets its own message, and any other code a generic failure.
     */
    private void submitPraiseData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getPraiseDataParams().getJsonObject();
        LogUtil.d(TAG, "submitPraiseData2Server: requestParams=" +
                jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject,
                TAG, new VolleyInterface() {

                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, "submitPraiseData2Server: response=" +
                                response);
                        Util.hideProgress();
                        if ("0".equals(response.optString("code"))) {
                            Util.toast("点赞成功");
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
     * Builds the praise request with action "95". The entry id is added only when bean and its id
     * are present.
     */
    private JsonRequest getPraiseDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "95");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("name", getApp().getMy().getUserName());
        if (bean != null && !TextUtils.isEmpty(bean.getId())) {
            req.put("id", bean.getId());
        }
        return req;
    }

    /**
     * Fetches the list of users who praised the entry. Only a code of "0" updates the praise
     * views.
     */
    private void queryPraiseDataByServer() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getQueryPraiseDataParams().getJsonObject();
        LogUtil.d(TAG, "queryPraiseDataByServer: requestParams=" +
                jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject,
                TAG, new VolleyInterface() {

                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, "queryPraiseDataByServer: response=" +
                                response);
                        Util.hideProgress();
                        if ("0".equals(response.optString("code"))) {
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
     * Builds the praise-list request with action "97". It carries the entry id when bean is set.
     */
    private JsonRequest getQueryPraiseDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "97");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        if (bean != null) {
            req.put("id", bean.getId());
        }
        return req;
    }

    private void doPraisePeopleResult(JSONObject response) {
        try {
            // getString and getJSONArray throw JSONException when "code" or "body" is missing.
            // That exception is caught below, leaving the praise views unchanged.
            if ("0".equals(response.getString("code"))) {
                JSONArray ja = response.getJSONArray("body");
                List<PraisePeopleBean> data = parseItems(ja, PraisePeopleBean.class);
                if (data != null && data.size() > 0) {
                    ll_praise_people.setVisibility(View.VISIBLE);
                    StringBuilder praisePeoples = new StringBuilder();
                    for (int i = 0; i < data.size(); i++) {
                        // Each name goes through Util.getPrivateMobile before joining. The list is
                        // joined with "、" after every name.
                        praisePeoples.append(Util.getPrivateMobile(data.get(i).getName())).append("、");
                    }
                    LogUtil.d(TAG, "截取之前-- " + praisePeoples.toString());
                    // Removes the last separator. For example, names A and B build "A、B、", which
                    // becomes "A、B". The non-empty check above guarantees the separator exists.
                    String likeUsers = praisePeoples.substring(0, praisePeoples.lastIndexOf("、"));
                    LogUtil.d(TAG, "截取之后-- " + likeUsers);

                    // The praise count shown is the number of parsed entries, which replaces the
                    // header's initial value.
                    tv_praise_count.setText(String.valueOf(data.size()));
                    // LinkMovementMethod is needed for the ClickableSpan parts of the text to
                    // receive taps.
                    tv_praise_people.setMovementMethod(LinkMovementMethod.getInstance());
                    tv_praise_people.setText(addClickablePart(likeUsers),TextView.BufferType.SPANNABLE);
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
     * 点击部分的双色文字描述
     */
    private SpannableStringBuilder addClickablePart(String str) {
        // Colors each name in the "、"-joined string and appends the suffix "等N人觉得很赞". The spans
        // are placed on the builder before the suffix is added.
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);

        String[] likeUsers = str.split("、");
        int start = 0;
        int end = 0;
        if (likeUsers.length > 0) {
            for (int i = 0; i < likeUsers.length; i++) {
                String name = likeUsers[i];
                // Each name after the first starts one character past the previous end, which
                // skips the separator. For example, "Ann、Bo" gives spans 0–3 and 4–6.
                if (i > 0) {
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
                        ds.setColor(Color.parseColor("#32aaf6"));// 设置个性颜色
                        ds.setUnderlineText(false);// 去掉下划线
                    }
                }, start, end, 0);
            }
        }

        // N is the number of parts the split produced.
        ssb.append("等").append(String.valueOf(likeUsers.length)).append("人觉得很赞");

        return ssb;
    }

    /**
     * Gson needs the ListType wrapper to carry the element class, so it can build a List of
     * PraisePeopleBean from the array.
     */
    private List<PraisePeopleBean> parseItems(JSONArray array, Class<PraisePeopleBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    /**
     * Loads the entry by bid. On code "0" with a body object it stores bean, posts the
     * header-build message and then loads comments. Every other outcome, including a network
     * error, shows a message and closes the screen.
     */
    private void queryDataByServer() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getDataParams().getJsonObject();
        LogUtil.d(TAG, "queryDataByServer: requestParams=" +
                jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject,
                TAG, new VolleyInterface() {

                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, "queryDataByServer: response=" +
                                response);
                        Util.hideProgress();
                        if ("0".equals(response.optString("code"))) {
                            JSONObject object = response.optJSONObject("body");
                            if (object != null) {
                                bean = parseCourseResultItem(object);
                                myHandler.sendEmptyMessage(WHAT_INIT_DATA_2_VIEW);

                                queryCommentReplyDataByServer();
                                return;
                            }
                        }
                        Util.toast("查询数据失败");
                        finish();
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        error.printStackTrace();
                        Util.toast(getString(R.string.error_network_wrong));
                        Util.hideProgress();

                        finish();
                    }
                });
    }

    /**
     * Builds the detail request with action "99" and the bid as id. Unlike the other requests, it
     * also sends the user's sid.
     */
    private JsonRequest getDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "99");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        req.put("id", bid);
        return req;
    }

    /**
     * Maps the detail body straight onto CourseResultBean with Gson.
     */
    private CourseResultBean parseCourseResultItem(JSONObject object) {
        Gson gson = new Gson();
        return gson.fromJson(object.toString(), CourseResultBean.class);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Dispatches clicks for back, the video tile, praise, comment and delete. Only header views
     * with listeners attached ever reach the header cases.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.rl_video:
                LogUtil.d(TAG, "播放视频");
                // Playback needs a non-empty video URL, and the entry id is passed with it.
                if (bean != null && !TextUtils.isEmpty(bean.getVideourl())) {
                    WebResPlayManager.playWebVideo(this, bean.getId(), bean.getVideourl());
                }
                break;
            case R.id.ll_praise://只能操作一次点赞；
                // Praise is sent only when hasPraise is not "1". That flag comes from the loaded
                // bean and is not changed here after a successful praise.
                if (!"1".equals(bean.getHasPraise())) {
                    submitPraiseData2Server();
                } else {
                    Util.toast("您已经点过赞了！");
                }
                break;
            case R.id.ll_comment:
                // Tapping the comment button always targets the entry itself rather than any
                // comment.
                clearCommentReply();
                break;
            case R.id.iv_delete:
                showSure2DelDialog();
                break;
        }
    }

    /**
     * Asks for confirmation before deleting. The dialog's callback ignores its position argument
     * and runs the delete request.
     */
    private void showSure2DelDialog() {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否确定删除？";
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                delData2Server();
            }
        });
        deleteDialog.show();
    }

    /**
     * Sends the delete request. On code "0" it sets result 1 and closes the screen; any other code
     * or a network error leaves the screen open with a message.
     */
    private void delData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getDelParams().getJsonObject();
        LogUtil.d(TAG, "delData2Server: requestParams=" +
                jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject,
                TAG, new VolleyInterface() {

                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, "queryLabelDataByServer: response=" + response);
                        Util.hideProgress();
                        if ("0".equals(response.optString("code"))) {
                            Util.toast("删除成功");
                            setResult(1);
                            finish();
                        } else {
                            Util.toast("删除失败");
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
     * Builds the delete request with action "94" and the entry id, so bean must be set.
     */
    private JsonRequest getDelParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "94");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("id", bean.getId());
        return req;
    }

    @Override
    public void finish() {
        super.finish();
        // Every close path applies the same left-to-right transition, including a failed detail
        // load and a successful delete.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page and session tracking for the analytics library under a key made of a version
        // constant and the class name. onPause ends the tracking.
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
}
