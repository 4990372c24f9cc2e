/*
 * Shows one circle post received as the Parcelable "bean" extra, with a header for the author,
 * text, photo grid or video preview, location and praise and comment counts, and a pull-to-refresh
 * list of replies under it. initData copies the bean into fields, and the view setup and network
 * calls then read those fields. The praise-name query runs first and, while isNeedQuery is "1",
 * chains the reply-page query. Volley callbacks parse the JSON and post results to myhandler,
 * which updates the shared reply list, page and loadFinish. Leaving writes the current counts back
 * into the bean, returned with result code 100, and deleting photos finishes with code 4113.
 */
package com.teltaria.mt.circle.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.leme.jf.mt.client.ui.ImagePagerActivity;
import cc.leme.jf.mt.client.ui.WebViewActivity;
import cc.leme.jf.photo.util.Bimp;
import cc.leme.jf.photo.util.PublicWay;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.component.xGridView.XGridView;
import com.norneren.classbrand.adapter.ClassBrandAlbumAuditAdapter;
import com.norneren.client.base.LemeBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.activity.PraiseDetailActivity;
import com.norneren.home.bean.PraisePeopleBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.activity.MixinVideoPlayerActivity;
import com.norneren.view.CommentReplyProvider;
import com.teltaria.mt.circle.adapter.GrowthDairyDetailsAdapter;
import com.teltaria.mt.circle.bean.GrowthDairyReplyBean;
import com.teltaria.mt.circle.bean.MainCircleBean;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的空间详情界面
 */
public class CircleDetailActivity extends LemeBaseActivity implements ClassBrandAlbumAuditAdapter.OnItemClickListener {

    /**
     * Used both as the log tag and as the request tag passed to MyRequest for every call in this
     * class.
     */
    private static final String TAG = CircleDetailActivity.class.getSimpleName();

    private ImageView back;
    private TextView tv_title;
    private ImageView iv_share;
    /**
     * The header view and the reply rows both live in this list: headerVeiw is added as a list
     * header and adapter shows the entries of data.
     */
    private PullToRefreshListView listview;

    //添加到listview头部的view
    private View headerVeiw;
    //listview数据为空的时候显示的view
    private RelativeLayout empty_list_item;

    //评论地址
    private LinearLayout localtion_linear;

    //点赞人显示
    private TextView tv_parise_people;
    private LinearLayout ly_praise_layout;

    //用户头像
    private ImageView user_photo_iv;
    //用户名称
    private TextView show_publish_name_tv;
    //用户标签
    private TextView label_tv;
    //发布时间
    private TextView show_publish_time_tv;
    //标题和内容
    private TextView content_tv;

    private XGridView gv_photo;
    private ImageView show_photo_imageview;
    private ImageView iv_play;
    private TextView localtion_tv;
    private TextView comment_count_tv;
    private TextView praisecount_tv;
    private TextView report_tv;
    private TextView tv_del;
    private ImageView praises_im;
    private LinearLayout praise_linear;
    private ImageView iv_parise_icon;
    private LinearLayout ly_loading;
    private RelativeLayout show_image_linear;
    private LinearLayout show_head_reply_linear;
    private DisplayImageOptions options;
    private PopupWindow popupWindow;
    private CommentReplyProvider provider;

    /**
     * Praise users from the latest praise-name response. The order matches the names in
     * tv_parise_people, because addClickablePart looks up rows by the index of each name span.
     */
    private List<PraisePeopleBean> rows = new ArrayList<PraisePeopleBean>();

    private AlertDialog dialog;

    /**
     * Message codes handled by myhandler. Their values only need to be distinct from each other.
     */
    private static final int LOAD_REFRESH_DATA_SUCCESS = 0x1001;
    private static final int LOAD_REFRESH_DATA_FAIL = 0x1002;
    private static final int LOAD_MORE_DATA_SUCCESS = 0x1003;
    private static final int LOAD_MORE_DATA_FAIL = 0x1004;
    private static final int LOAD_ALL_DATA_SUCCESS = 0x1005;
    private static final int LOAD_REFRESH_DATA_NOT_DATA = 0x1006;
    private static final int SHOW_UPLOAD_STATUS = 0x1012;

    /**
     * "1" makes the praise-name query chain the reply query. pariseSuccess sets it to "0", so
     * reloading the names after a praise leaves the reply list alone.
     */
    private String isNeedQuery = "1";
    /**
     * The 1-based page sent as currpage; it always names the next page to fetch. A pull-down
     * resets it to 1, and each successful load adds one: refresh requests 1 and leaves 2, then
     * load-more requests 2 and leaves 3.
     */
    private int page = 1;
    /**
     * True when no load-more is running. A pull-up sets it to false, so a second pull-up can't
     * start an overlapping request. loadAllDataSuccessByHandler also leaves it false, so later
     * pull-ups only repeat the end-of-data toast until a refresh succeeds.
     */
    private boolean loadFinish = true;
    /**
     * Overwritten from the bean in getIntentData. It picks the share title, text and image, and
     * goes into detailsUrl.
     */
    private String growthType = "2";
    /**
     * Passed to onekeyShare as the share text. Nothing in this class assigns it after the
     * declaration, so onekeyShare falls back to shareContentStart.
     */
    private String growthContent = "";

    private String shareTitleStart = "";
    private String shareContentStart = "";
    /**
     * This default is the same image chosen for type "2" in getIntentData, so unlisted types share
     * with that image.
     */
    private String shareImageUrl = "http://www.campus-circle.example/pres/creative.png";
    private String detailsUrl = "";
    private String shareUrl = "";

    private String masterid = "";
    private String photourl = "";
    private String label = "";
    private String labelname = "";
    private String opername = "";
    private String content = "";
    /**
     * Both lists come from semicolon-separated strings via getPhotoUrl and are null when the
     * source is empty. onItemClick assumes filesIds has the same order as files, so a grid
     * position picks the id of the photo shown there.
     */
    private ArrayList<String> files;
    private ArrayList<String> filesIds;
    private String location = "";//评论地址
    private String replytotal = "";//评论总数
    private String praisecount = "";//点赞数
    private String praisestate = "0";//点赞状态 0：未点赞 1：已经点赞
    private String opertime = "";

    private boolean isTop = false;
    /**
     * One timestamp shared by the praise button and showZoomImageview. A second tap within 1000 ms
     * of the last accepted one is ignored.
     */
    private long currentClickTime = 0;

    /**
     * "1" while writing a top-level comment. "2" after a reply row is tapped, when replyName and
     * replycontent name the comment being answered. Sending a comment or tapping the header reply
     * area resets it to "1".
     */
    private String replyStatus = "1";//评论模式
    private String replyName = "";
    private String replycontent = "";
    private List<GrowthDairyReplyBean> data;
    private GrowthDairyDetailsAdapter adapter;
    private MainCircleBean circleBean;
    private ClassBrandAlbumAuditAdapter gridImageAdapter;
    /**
     * The list position of the post in the caller, read from the intent with a default of -1. It
     * is returned unchanged in setDataToResult.
     */
    private int position = -1;

    /**
     * Number of photos currently checked for deletion. It is kept in step with selectPhotoIds and
     * reset to 0 when the grid is rebuilt.
     */
    private int selectCount = 0;
    /**
     * True only when the post has photos, is not a video, and its mobile equals the app cid.
     * Otherwise grid taps open the viewer or player instead of toggling selection.
     */
    boolean canDel = false;
    private DeleteDialog deleteDialog;
    private List<String> selectPhotoIds;

    /**
     * Runs on the thread that created the activity. Volley callbacks post results here rather than
     * touching the views directly, and onDestroy drops any messages still queued.
     */
    private Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_REFRESH_DATA_SUCCESS:    //刷新成功
                    // The payload is the list built by parserGrowthItemJson, so the unchecked cast
                    // holds.
                    loadRefreshDataSuccessByHandler((List<GrowthDairyReplyBean>) msg.obj);
                    break;
                case LOAD_REFRESH_DATA_FAIL:  //刷新失败
                    loadRefreshDataFailByHandler();
                    break;
                case LOAD_MORE_DATA_SUCCESS:   //加载更多成功
                    loadMoreDataSuccessByHandler((List<GrowthDairyReplyBean>) msg.obj);
                    break;
                case LOAD_MORE_DATA_FAIL:   //加载更多失败
                    // Load-more failure leaves page unchanged, so the next pull-up asks for the
                    // same page again.
                    listview.onRefreshComplete();
                    loadFinish = true;
                    break;
                case LOAD_ALL_DATA_SUCCESS:    //数据全部加载完毕
                    loadAllDataSuccessByHandler();
                    break;
                case LOAD_REFRESH_DATA_NOT_DATA://没有数据
                    loadRefreshDataNotData();
                    break;
                case SHOW_UPLOAD_STATUS:
                    // Shows a blocking progress dialog with the upload-wait text.
                    String message = getString(R.string.upload_image_please_wait_moment2);
                    showProgress(CircleDetailActivity.this, message);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 刷新加载成功
     */
    private void loadRefreshDataSuccessByHandler(List<GrowthDairyReplyBean> list) {
        // A refresh always requested page 1, so incrementing here leaves page at 2 for the next
        // load-more.
        loadFinish = true;
        page++;
        listview.onRefreshComplete();
        // The list is cleared and refilled in place because adapter holds this same list object.
        data.clear();
        data.addAll(list);
        adapter.notifyDataSetChanged();
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
        // parserGrowthJson stores replytotal before posting this message, so the header count
        // matches the loaded replies.
        comment_count_tv.setText(replytotal);
    }

    /**
     * 数据加载完毕
     */
    protected void loadAllDataSuccessByHandler() {
        listview.onRefreshComplete();
        // Kept false so later pull-ups skip the network and repost this message, until a refresh
        // sets it back to true.
        loadFinish = false;
        Util.toast(R.string.all_data_has_been_loaded);
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
    }

    /**
     * A failed refresh keeps the current replies and page and only stops the spinners.
     */
    protected void loadRefreshDataFailByHandler() {
        loadFinish = true;
        listview.onRefreshComplete();
        ly_loading.setVisibility(View.GONE);
    }

    //没有数据
    private void loadRefreshDataNotData() {
        listview.onRefreshComplete();
        ly_loading.setVisibility(View.GONE);
    }

    /**
     * 加载更多成功
     */
    private void loadMoreDataSuccessByHandler(List<GrowthDairyReplyBean> list) {
        listview.onRefreshComplete();
        loadFinish = true;
        // Load-more appends instead of replacing, then advances page past the page just received.
        page++;
        data.addAll(list);
        adapter.notifyDataSetChanged();
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // options is assigned before initActivity so it is set before any header image is loaded
        // with it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_diary_detail);
        options = Util.getListviewDisplayImageOptions();
        initActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // PublicWay and Bimp hold static state for selecting pictures. Clearing it here, and
        // setting Bimp.max to 0, keeps a later picker from starting with this screen's selection.
        PublicWay.activityList.clear();
        Bimp.tempSelectBitmapList.clear();
        Bimp.max = 0;
        if (myhandler != null) {
            // A null token removes every pending message, so no result reaches views of a
            // destroyed activity.
            myhandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to provider, whatever the request code.
        provider.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initData() {
        // circleBean must be filled before the view setup, because initHeaderView and
        // setIntentDataToView read it and fields copied from it.
        getIntentData();
    }

    @Override
    protected void initView() {
        LinearLayout ll_common_reply = (LinearLayout) findViewById(R.id.ll_common_reply);
        // The reply box sits over ll_common_reply. Its send callback posts the text and optional
        // image url as a comment, and a failed image upload is ignored.
        provider = new CommentReplyProvider(this, ll_common_reply);
        provider.setCallback(new CommentReplyProvider.ReplyProviderCallback() {
            @Override
            public void onSendContentOrImgUrl(String str, String url) {
                submitReplyData2Server(str, url);
            }

            @Override
            public void onUploadImgFailed() {

            }
        });
        // Order matters: initHeaderView inflates headerVeiw before initListview attaches it, and
        // setIntentDataToView fills header views that must already be looked up.
        initTitleView();
        initHeaderView();
        initListview();
        setIntentDataToView();
    }

    @Override
    protected void setListenerToView() {
        // 设置加载更多监听
        setListenerToListview();
        // All of these route through onClick, which switches on the view id.
        back.setOnClickListener(this);
        show_image_linear.setOnClickListener(this);
        praise_linear.setOnClickListener(this);
        report_tv.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        show_head_reply_linear.setOnClickListener(this);
        tv_del.setOnClickListener(this);
    }

    @Override
    protected void requestNetworkData() {
        //查询点赞用户名称
        submitPraiseNameQeq();
    }

    /**
     * 查询点赞人名称
     */
    private void submitPraiseNameQeq() {
        JSONObject requestParams = getParams_2().getJsonObject();
        LogUtil.d(TAG, "submitPraiseNameQeq: requestParams=" + requestParams);
        MyRequest.requestPost("http://www.campus-circle.example/jsonclient", requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                // Chained in both callbacks so replies still load when the praise query fails. The
                // chain is skipped once a praise has set isNeedQuery to "0".
                if (isNeedQuery.equals("1")) {
                    //查询详情
                    queryGrowthDairyDetailsRequest();
                }
                doPraisePeopleReuslt(response);
                LogUtil.d(TAG, "submitPraiseNameQeq--onMySuccess: response=" + response);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                if (isNeedQuery.equals("1")) {
                    //查询详情
                    queryGrowthDairyDetailsRequest();
                }
            }
        });
    }

    /**
     * Request body for the praise-name query on masterid, sent with the app cid.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "103");
        req.put("action", "13");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("id", masterid);
        req.put("type", "1");
        return req;
    }

    private void doPraisePeopleReuslt(JSONObject response) {
        try {
            String code = response.getString("code");
            if ("0".equals(code)) {
                // rows is replaced only when growpraise has at least one entry. Otherwise the
                // previous list and its text stay as they were.
                if (response.has("growpraise") && response.getJSONArray("growpraise").length() >= 1) {
                    JSONArray ja = response.getJSONArray("growpraise");
                    rows = parseItems(ja, PraisePeopleBean.class);
                }
                if (rows.size() != 0) {
                    iv_parise_icon.setVisibility(View.VISIBLE);
                    ly_praise_layout.setVisibility(View.VISIBLE);
                    StringBuilder praisePeoples = new StringBuilder();
                    for (int i = 0; i < rows.size(); i++) {
                        // Each name is masked by Util.getPrivateMobile and followed by "、". The
                        // substring below removes the last separator, so names A and B become
                        // "A、B".
                        praisePeoples.append(Util.getPrivateMobile(rows.get(i).getUsername())).append("、");
                    }
                    LogUtil.d(TAG, praisePeoples.toString());
                    String likeUsers = praisePeoples.substring(0, praisePeoples.lastIndexOf("、"));
                    LogUtil.d(TAG, "截取之后的" + likeUsers);
                    // LinkMovementMethod is needed for taps on the ClickableSpans to reach their
                    // onClick.
                    tv_parise_people.setMovementMethod(LinkMovementMethod.getInstance());
                    tv_parise_people.setText(addClickablePart(likeUsers), TextView.BufferType.SPANNABLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits on "、" and gives each name its own span. start moves one past the previous end to
     * skip the separator: for "ab、cde", name 0 spans 0 to 2 and name 1 spans 3 to 6. The "等N人觉得很赞"
     * suffix then gets a span from the last end to the text end.
     */
    private SpannableStringBuilder addClickablePart(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        String[] likeUsers = str.split("、");
        int start = 0;
        int end = 0;
        if (likeUsers.length > 0) {
            for (int i = 0; i < likeUsers.length; i++) {
                String name = likeUsers[i];
                if (i > 0) {
                    start = end + 1;
                }
                end = start + name.length();
                // The index is captured per span. rows is read at click time, so the span opens
                // whichever entry holds that index when tapped.
                final int finalI = i;
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (rows.size() != 0) {
                            // Opens the user's page in WebViewActivity, built from the row's id
                            // and oper.
                            String url = "http://www.campus-circle.example/share?id=" + rows.get(finalI).getId() + "&oper=" +
                                    rows.get(finalI).getOper() + "&t=5";
                            Intent goPersonInfo = new Intent(CircleDetailActivity.this, WebViewActivity.class);
                            goPersonInfo.putExtra("outsideurl", url);
                            goPersonInfo.putExtra("hideWebviewMenu", true);
                            goPersonInfo.putExtra("title", getString(R.string.home_page));
                            goPersonInfo.putExtra("setShare", true);
                            startActivity(goPersonInfo);
                            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#32aaf6"));
                        ds.setUnderlineText(false);
                    }
                }, start, end, 0);
            }
        }
        // N is the number of split names, which matches rows.size() as long as no masked name
        // contains "、".
        ssb.append("等").append(String.valueOf(likeUsers.length)).append("人觉得很赞");
        // Tapping the suffix opens PraiseDetailActivity with the post id and the current praise
        // count.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(CircleDetailActivity.this, PraiseDetailActivity.class);
                intent.putExtra("id", masterid);
                intent.putExtra("count", praisecount);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#666666"));
                ds.setUnderlineText(false);
            }
        }, end, ssb.length(), 0);

        return ssb;
    }

    /**
     * ListType gives Gson the element type, so the JSON array becomes a List of PraisePeopleBean.
     */
    private List<PraisePeopleBean> parseItems(JSONArray array, Class<PraisePeopleBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    /**
     * Called by the grid adapter for each photo tap. With canDel set, it toggles that photo in the
     * delete selection and updates the delete label. Otherwise it plays the video or opens the
     * image pager at the tapped index.
     */
    @Override
    public void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt) {
        if (canDel) {
            if (isChecked) {
                chooseBt.setVisibility(View.VISIBLE);
                selectCount++;
                // The grid shows at most nine files from the start of files, so position is also a
                // valid index into filesIds.
                selectPhotoIds.add(filesIds.get(position));
            } else {
                chooseBt.setVisibility(View.GONE);
                // The guard keeps selectCount from going below zero, and the id is removed only
                // when one is being counted off.
                if (selectCount > 0) {
                    selectCount--;
                    selectPhotoIds.remove(filesIds.get(position));
                }
            }
            showTVDelText();
        } else {
            // The isVideo extra decides whether a tap plays the video or opens the pictures.
            if (getIntent().getBooleanExtra("isVideo", false)) {
                if (Util.isNetWorkAvailable(this)) {
                    if (Util.isWIFIConnect(this)) {
                        // Wi-Fi plays at once, mobile data asks first through showTipDialog, and
                        // no network only shows a toast.
                        playVideo();
                    } else {
                        showTipDialog();
                    }
                } else {
                    Util.toast("当前网络不可用!");
                }
            } else {
                ArrayList<String> urls = new ArrayList<String>();
                // Copied into an ArrayList so it can go as a Serializable extra. It holds only the
                // files shown in the grid, at most nine.
                urls.addAll(gridImageAdapter.getData());
                Intent intent = new Intent(this, ImagePagerActivity.class);
                intent.putExtra("image_urls", urls);
                intent.putExtra("image_index", position);
                startActivity(intent);
            }
        }
    }

    private void showTipDialog() {
        // Any earlier tip dialog is dismissed first, so repeated taps never stack dialogs.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("友情提示")
                .setMessage("您正在使用非wifi网络，播放将产生流量费用")
                .setCancelable(true)
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming plays over mobile data; cancelling only dismisses.
                        playVideo();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog = builder.create();
        dialog.show();
    }

    private void playVideo() {
        //跳转到视频播放
        LogUtil.i(TAG, "视频地址videoUrl=" + circleBean.getVideourl() + ",id=" + circleBean.getId());
        // Passes false, the bean's video url and the post id to the player.
        MixinVideoPlayerActivity.go2MixinVideoPlayer(this, false, circleBean.getVideourl(), circleBean.getId());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        long tempTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.back:
                // The back icon returns the current counts through setDataToResult, which also
                // finishes.
                setDataToResult(replytotal, praisecount, praisestate);
                break;
            // Only reachable when content has visible text, since setIntentDataToView attaches the
            // listener only then.
            case R.id.tv_content:
                String content = content_tv.getText().toString();
                showPopupWindow(v, content);
                break;
            case R.id.iv_share:
                onekeyShare(shareUrl, growthContent);
                break;
            case R.id.praise_linear://点赞
                // Taps within 1000 ms of the last accepted one are dropped, which keeps a double
                // tap from sending two praise requests.
                if (tempTime - currentClickTime > 1000) {
                    currentClickTime = tempTime;
                    praiseActionClick();
                }
                break;
            case R.id.tv_report://举报
                startReportActivity();
                break;
            case R.id.tv_del:
                // With nothing selected, a one-button notice is shown; otherwise a confirm dialog
                // leads to doDel.
                if (selectCount == 0) {
                    showSelectDialog();
                } else {
                    showSureToDelDialog();
                }
                break;
            case R.id.ll_show_image://点击播放视频
                if (Util.isNetWorkAvailable(this)) {
                    if (Util.isWIFIConnect(this)) {
                        playVideo();
                    } else {
                        showTipDialog();
                    }
                } else {
                    Util.toast("当前网络不可用!");
                }
                break;
            case R.id.ll_show_head_reply://点击评论
                replryToDairyClearInfo();
                break;
            default:
                break;
        }
    }

    private void showSureToDelDialog() {
        // The position passed to the callback is ignored, because doDel sends every id in
        // selectPhotoIds.
        deleteDialog = new DeleteDialog(this);
        deleteDialog.showDeleteDialog(0);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int currentPosition) {
                doDel();
            }
        });
    }

    private void showSelectDialog() {
        // A notice only: its button callback does nothing.
        DeleteDialog dialog = new DeleteDialog(this);
        dialog.hideCancelButton(true);
        dialog.showOneButtonSetText("确定", "您还没选择图片。");
        dialog.showDeleteDialog(0);
        dialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int currentPosition) {

            }
        });
    }

    /**
     * 显示复制文字
     */
    private void showPopupWindow(View v, final String content) {
        // A small menu under the content text with a single copy action that puts the whole text
        // on the clipboard.
        View layout = LayoutInflater.from(this).inflate(R.layout.menu_cirle_item_content, null);
        layout.findViewById(R.id.tv_copy_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "复制文字到剪切板：" + content);
                Util.copyText2Clipboard(CircleDetailActivity.this, content);
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 需要设置一下此参数，点击外边可消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        // Focusable lets the popup take key events, so back closes it before reaching the
        // activity.
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        // Anchored just below the tapped view, 2 pixels down.
        popupWindow.showAsDropDown(v, 0, 2);
    }

    /**
     * The counts can change here through praising and commenting, so they are written into
     * circleBean before it goes back. The launching intent is reused, so its original extras
     * return along with bean and position.
     */
    private void setDataToResult(String replytotal, String praisecount, String praisestate) {
        circleBean.setReplytotal(replytotal);
        circleBean.setPraisecount(praisecount);
        circleBean.setPraisestate(praisestate);
        Intent intent = getIntent();
        intent.putExtra("bean", circleBean);
        intent.putExtra("position", position);
        // Result code 100 is what the caller receives on a normal exit. Deletion uses 4113
        // instead.
        setResult(100, intent);
        finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    /**
     * Clears the reply target, so the next send is a top-level comment rather than a reply to a
     * row.
     */
    private void replryToDairyClearInfo() {
        PublicWay.activityList.clear();
        replyName = "";
        replycontent = "";
        replyStatus = "1";
        provider.clearCommentData();
        provider.requestFocus();
    }

    /**
     * Opens the report screen for this post with rtype "1".
     */
    private void startReportActivity() {
        Intent intent = new Intent(this, GrowthDairyReportActivity.class);
        intent.putExtra("masterid", masterid);
        intent.putExtra("rtype", "1");
        startActivity(intent);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back press, not key repeats, returns the counts and finishes.
        // super.onKeyDown still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                setDataToResult(replytotal, praisecount, praisestate);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点赞操作
     */
    private void praiseActionClick() {
        // Praising only works from state "0". State "1" shows a toast, and other values do
        // nothing. "5" is the action that pariseRequest later checks before parsing.
        if ("0".equals(praisestate)) {
            pariseRequest("5");
        } else if ("1".equals(praisestate)) {
            Util.toast(getString(R.string.cannot_repeat_praise));
        }
    }

    /**
     * 显示放大图片
     */
    private void showZoomImageview() {
        // Opens the pager at the first picture. It uses the same 1000 ms tap filter as the praise
        // button.
        if (files != null && files.size() > 0) {
            long tempTime = System.currentTimeMillis();
            if (tempTime - currentClickTime > 1000) {
                currentClickTime = tempTime;
                Intent intent = new Intent(this, ImagePagerActivity.class);
                intent.putExtra("image_urls", files);
                intent.putExtra("image_index", 0);
                startActivity(intent);
            }
        }
    }

    private void getIntentData() {
        // The bean extra must be present: every field below is read from it without a null check.
        circleBean = getIntent().getParcelableExtra("bean");
        masterid = circleBean.getId();
        photourl = circleBean.getPhotourl();
        labelname = circleBean.getLabelname();
        label = circleBean.getLabel();
        opername = circleBean.getOpername();
        content = circleBean.getContent();
        // Urls and ids come from parallel semicolon-separated strings and are split the same way,
        // which keeps their indexes aligned.
        files = getPhotoUrl(circleBean.getFiles());
        filesIds = getPhotoUrl(circleBean.getFilesId());
        location = circleBean.getLoc();
        replytotal = circleBean.getReplytotal();
        praisecount = circleBean.getPraisecount();
        praisestate = circleBean.getPraisestate();
        opertime = circleBean.getOpertime();

        growthType = circleBean.getType();

        position = getIntent().getIntExtra("position", -1);
        // Must run after masterid and growthType are set, because both go into the urls.
        getShowDetailsUrl();

        // The post type picks the share image, title and text. Any other type keeps the field
        // defaults.
        if ("0".equals(growthType)) {
            shareImageUrl = "http://www.campus-circle.example/pres/home.png";
            shareTitleStart = "写下此刻的心情，留下瞬间的美好##";
            shareContentStart = "园丁智慧校园日记本";
        } else if ("1".equals(growthType)) {
            shareImageUrl = "http://www.campus-circle.example/pres/good.png";
            shareTitleStart = "为Ta的成果点赞";
            shareContentStart = "每一分辛勤的付出都会得到收获，这是努力与坚持的结果，加油！";
        } else if ("2".equals(growthType)) {
            shareImageUrl = "http://www.campus-circle.example/pres/creative.png";
            shareTitleStart = "Ta的作品越来越棒";
            shareContentStart = "作品是阶段性成长的标志，是思想的写照，每天都有新的进步，一起欣赏吧！";
        } else if ("3".equals(growthType)) {
            shareImageUrl = "http://www.campus-circle.example/pres/photo.png";
            shareTitleStart = "园丁智慧校园成长相册";
            shareContentStart = "Ta分享的萌萌照，邀请大家查阅和点评~~";
        }
    }

    /**
     * Returns null for an empty string, a one-item list when there is no ";", and otherwise the
     * non-empty parts. For example "a;;b;" becomes [a, b].
     */
    private ArrayList<String> getPhotoUrl(String url) {
        ArrayList<String> result = null;
        if (TextUtils.isEmpty(url)) {
            return result;
        } else {
            result = new ArrayList<String>();
            if (!url.contains(";")) {
                result.add(url);
            } else {
                String[] temp = url.split(";");
                for (int i = 0; i < temp.length; i++) {
                    if (!TextUtils.isEmpty(temp[i])) {
                        result.add(temp[i]);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取展示详情Url
     */
    private void getShowDetailsUrl() {
        // detailsUrl carries the post type and s=0. shareUrl is the one handed to onekeyShare and
        // carries s=1 and t=3. Both include the app cid.
        String cit = ((LemiApp) getApplication()).getCid();
        detailsUrl = "http://www.campus-circle.example/share?id=" + masterid + "&s=0&t=" + growthType + "&cid=" + cit + "&oper=1";
        shareUrl = "http://www.campus-circle.example/share?id=" + masterid + "&s=1&t=3&cid=" + cit;
        LogUtil.i(TAG, "shareUrl=" + shareUrl);
    }

    /**
     * 初始化标题标签
     */
    private void initTitleView() {
        back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // The title text is fixed here rather than taken from the layout.
        tv_title.setText("查看动态");
        iv_share = (ImageView) findViewById(R.id.iv_share);
    }

    /**
     * 初始化header
     */
    private void initHeaderView() {
        ly_loading = (LinearLayout) findViewById(R.id.ly_loading);
        ly_loading.setVisibility(View.GONE);
        empty_list_item = (RelativeLayout) findViewById(R.id.empty_list_item);

        // Inflated with no parent; initListview attaches it as the list header.
        headerVeiw = LayoutInflater.from(this).inflate(R.layout.growth_diary_detail_header, null);//添加到listview头部的view

        localtion_linear = (LinearLayout) headerVeiw.findViewById(R.id.ll_location);

        //点赞人显示
        tv_parise_people = (TextView) headerVeiw.findViewById(R.id.tv_praise_people);
        ly_praise_layout = (LinearLayout) headerVeiw.findViewById(R.id.ll_praise);
        iv_parise_icon = (ImageView) headerVeiw.findViewById(R.id.iv_praise_icon);
        show_image_linear = (RelativeLayout) headerVeiw.findViewById(R.id.ll_show_image);
        user_photo_iv = (ImageView) headerVeiw.findViewById(R.id.iv_user_photo);
        show_publish_name_tv = (TextView) headerVeiw.findViewById(R.id.tv_show_publish_name);
        label_tv = (TextView) headerVeiw.findViewById(R.id.tv_label);
        show_publish_time_tv = (TextView) headerVeiw.findViewById(R.id.tv_show_publish_time);
        content_tv = (TextView) headerVeiw.findViewById(R.id.tv_content);
        show_photo_imageview = (ImageView) headerVeiw.findViewById(R.id.iv_show_photo);
        iv_play = (ImageView) headerVeiw.findViewById(R.id.iv_play);
        localtion_tv = (TextView) headerVeiw.findViewById(R.id.localtion_tv);
        comment_count_tv = (TextView) headerVeiw.findViewById(R.id.tv_comment_count);
        praisecount_tv = (TextView) headerVeiw.findViewById(R.id.tv_praise_count);
        praises_im = (ImageView) headerVeiw.findViewById(R.id.iv_praise);
        praise_linear = (LinearLayout) headerVeiw.findViewById(R.id.praise_linear);
        report_tv = (TextView) headerVeiw.findViewById(R.id.tv_report);
        show_head_reply_linear = (LinearLayout) headerVeiw.findViewById(R.id.ll_show_head_reply);
        gv_photo = (XGridView) headerVeiw.findViewById(R.id.gv_photo);
        tv_del = (TextView) headerVeiw.findViewById(R.id.tv_del);
        //根据屏幕的高度定义图片的尺寸
        int screenHight = Util.screenHight;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) show_photo_imageview.getLayoutParams();
        lp.height = screenHight / 3;

        headerVeiw.findViewById(R.id.iv_set_top);
        // A pinned post ("1") shows the top marker and hides report. isTop then stops
        // setIntentDataToView from showing report or delete again.
        String stick = circleBean.getStick();
        if (!TextUtils.isEmpty(stick) && "1".equals(stick)) {// 置顶
            isTop = true;
            headerVeiw.findViewById(R.id.iv_set_top).setVisibility(View.VISIBLE);
            report_tv.setVisibility(View.GONE);
        } else {
            isTop = false;
            headerVeiw.findViewById(R.id.iv_set_top).setVisibility(View.GONE);
            report_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化listview
     */
    private void initListview() {
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        if (headerVeiw != null) {
            // The header is added before setAdapter so it appears above the reply rows.
            listview.getRefreshableView().addHeaderView(headerVeiw);
        }
        // adapter keeps a reference to this list. Later loads change it in place and call
        // notifyDataSetChanged.
        data = new ArrayList<GrowthDairyReplyBean>();
        adapter = new GrowthDairyDetailsAdapter(this, data, R.layout.growth_diary_detail_listview_item);
        listview.setAdapter(adapter);
    }

    /**
     * 设置值到view
     */
    private void setIntentDataToView() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(Util.getSmallPath(photourl, null), user_photo_iv, options);
        // Publisher names pass through Util.getPrivateMobile, the same as the praise names.
        show_publish_name_tv.setText(Util.getPrivateMobile(opername));
        //显示标签
        label_tv.setText(labelname);
        //发布时间
        show_publish_time_tv.setText(opertime);

        content_tv.setText(content);
        // Only spaces are removed before the check, so text made only of spaces hides the content
        // view and gets no copy menu.
        String con = content.replace(" ", "");

        if (TextUtils.isEmpty(con)) {
            content_tv.setVisibility(View.GONE);
        } else {
            content_tv.setVisibility(View.VISIBLE);
            content_tv.setOnClickListener(this);

        }

        if (files != null && files.size() > 0) {
            String mobile = circleBean.getMobile();
            LogUtil.d(TAG, "mobile=" + mobile + ",cid=" + getApp().getCid());
            // Deletion is offered only when the post's mobile is present and equals the app cid.
            canDel = !TextUtils.isEmpty(mobile) && getApp().getCid().equals(mobile) ? true : false;
            // Pinned posts keep both delete and report hidden.
            if (!isTop) {
                tv_del.setVisibility(canDel ? View.VISIBLE : View.GONE);
                report_tv.setVisibility(canDel ? View.GONE : View.VISIBLE);
            }
            gv_photo.setVisibility(View.VISIBLE);
            show_image_linear.setVisibility(View.GONE);
            initPhotourlListToView();
        } else {
            canDel = false;
            gv_photo.setVisibility(View.GONE);
            show_image_linear.setVisibility(View.GONE);
        }

        // Video posts override the photo setup: deletion is turned off and the first file is shown
        // as a preview with a play icon. This branch reads files.get(0), so it expects files to be
        // set for video posts.
        if (getIntent().getBooleanExtra("isVideo", false)) {
            canDel = false;
            tv_del.setVisibility(View.GONE);
            iv_play.setVisibility(View.VISIBLE);
            gv_photo.setVisibility(View.GONE);
            show_image_linear.setVisibility(View.VISIBLE);
            imageLoader.displayImage(Util.getSmallPath(files.get(0), "@900w_506h_0e_100sh.jpg"), show_photo_imageview, options);
        }

        // Without a location the whole location row is hidden.
        if (!TextUtils.isEmpty(location)) {
            localtion_tv.setText(location);
        } else {
            localtion_linear.setVisibility(View.GONE);
        }

        comment_count_tv.setText(replytotal);
        praisecount_tv.setText(praisecount);
        // Any state other than "0" or "1" keeps the icon and color from the layout.
        if ("0".equals(praisestate)) {
            praises_im.setImageResource(R.drawable.img_praise);
            praisecount_tv.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        } else if ("1".equals(praisestate)) {
            praises_im.setImageResource(R.drawable.img_praise_h);
            praisecount_tv.setTextColor(getResources().getColor(R.color.red_light));
        }
    }

    /**
     * Resets the selection, picks the grid columns and binds at most the first nine urls. Column
     * count: one to three photos use that many columns, four use two (a 2x2 grid), and five or
     * more use three.
     */
    private void initPhotourlListToView() {
        selectPhotoIds = new ArrayList<String>();
        /**
         * 动态设置列数
         */
        if (files.size() <= 3) {
            gv_photo.setNumColumns(files.size());
        } else if (files.size() == 4) {
            gv_photo.setNumColumns(2);
        } else {
            gv_photo.setNumColumns(3);
        }

        ArrayList<String> data = new ArrayList<String>();
        if (files.size() >= 9) {
            data.addAll(files.subList(0, 9));
        } else {
            data.addAll(files);
        }

        LogUtil.d(TAG, "photourl size = " + data.size());
        // The adapter is created once with the current canDel. Later calls only rebind data.
        if (gridImageAdapter == null) {
            gridImageAdapter = new ClassBrandAlbumAuditAdapter(this, data, canDel, false);
            gv_photo.setAdapter(gridImageAdapter);
            gridImageAdapter.setOnItemClickListener(this);
        } else {
            gridImageAdapter.bindData(data);
        }
        // Rebinding drops any previous checks, so the count restarts at 0 to match the new empty
        // selectPhotoIds.
        selectCount = 0;
        showTVDelText();
    }

    /**
     * Fills the delete label with the selected count and the total number of files, for example 2
     * of 5.
     */
    private void showTVDelText() {
        if (canDel) {
            String delText = getString(R.string.del_photo, "" + selectCount, "" + files.size());
            LogUtil.d(TAG, "delText = " + delText);
            tv_del.setText(delText);
            if (selectCount == 0) {
            }
        }
    }

    /**
     * 执行上拉下拉刷新加载的监听
     */
    private void setListenerToListview() {
        // Pull-down resets page to 1 and reloads replies from the first page. Pull-up loads the
        // next page only while loadFinish allows it.
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 显示最后更新的时间
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // The last-updated label shows the date and time of this pull.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                page = 1;
                queryGrowthDairyDetailsRequest();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (loadFinish) {
                    loadFinish = false;
                    loadMoredData();
                } else {
                    myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
                }
            }
        });

        listview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.i(TAG, "position=" + position);
                // The list places two header rows before the replies, so position 2 is data index
                // 0, and taps on the headers give a negative index and are ignored.
                int index = position - 2;
                if (index >= 0) {
                    GrowthDairyReplyBean growthDairyReplyBean = data.get(index);
                    replyName = growthDairyReplyBean.getOpername();
                    replycontent = growthDairyReplyBean.getContent();
                    // Makes the next send a reply to the tapped comment and shows its author in
                    // the hint.
                    replyStatus = "2";
                    provider.setHint(getString(R.string.reply) + replyName);
                    provider.requestFocus();
                }
            }
        });
    }

    /**
     * 查询日记详情
     */
    private void queryGrowthDairyDetailsRequest() {
        // Uses the current page, so callers set page to 1 before calling.
        JSONObject request = getqueryGrowthDairyDetailsJson().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://www.campus-circle.example/jsonclient", request,
                TAG, new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, response.toString());
                        parserGrowthJson(response);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Util.toast(R.string.no_connection_title);
                        myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
                    }
                });
    }

    /**
     * replytotal is saved even when it is not numeric, but the header shows it only when it is. A
     * non-empty body posts the parsed page, an empty one posts the no-data code, and any other
     * code posts a failure. A JSONException only prints its trace and posts nothing.
     */
    private void parserGrowthJson(JSONObject response) {
        try {
            String code = response.getString("code");
            if ("0".equals(code)) {
                replytotal = response.getString("replytotal");
                if (Util.isNumberString(replytotal)) {
                    comment_count_tv.setText(replytotal);
                }
                JSONArray body = response.getJSONArray("body");
                if (body != null && body.length() > 0) {
                    List<GrowthDairyReplyBean> result = parserGrowthItemJson(body);
                    myhandler.sendMessage(myhandler.obtainMessage(LOAD_REFRESH_DATA_SUCCESS, result));
                } else {
                    myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_NOT_DATA);
                }
            } else {
                Util.toast(R.string.request_data_failed);
                myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 加载更多数据
     */
    private void loadMoredData() {
        // Same request builder as a refresh. page is already past the last loaded page, so this
        // fetches the next one.
        JSONObject request = getqueryGrowthDairyDetailsJson().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://www.campus-circle.example/jsonclient", request,
                TAG, new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, response.toString());
                        parserLoadMoreJson(response);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Util.toast(R.string.no_connection_title);
                        myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
                    }
                });
    }

    /**
     * An empty body means there is nothing past the current page, which ends paging through
     * LOAD_ALL_DATA_SUCCESS.
     */
    private void parserLoadMoreJson(JSONObject response) {
        try {
            String code = response.getString("code");
            if ("0".equals(code)) {
                JSONArray body = response.getJSONArray("body");
                if (body != null && body.length() > 0) {
                    List<GrowthDairyReplyBean> result = parserGrowthItemJson(body);
                    myhandler.sendMessage(myhandler.obtainMessage(LOAD_MORE_DATA_SUCCESS, result));
                } else {
                    myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
                }
            } else {
                Util.toast(R.string.request_data_failed);
                myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses getString for every key, so one missing field throws and the whole page is dropped by
     * the caller's catch. opertime is reformatted by Util.strToDate with the given pattern before
     * it is stored.
     */
    private List<GrowthDairyReplyBean> parserGrowthItemJson(JSONArray body) throws JSONException {
        List<GrowthDairyReplyBean> result = new ArrayList<GrowthDairyReplyBean>();
        for (int i = 0; i < body.length(); i++) {
            JSONObject jsonObject = body.getJSONObject(i);
            GrowthDairyReplyBean growthDairyReplyBean = new GrowthDairyReplyBean();
            growthDairyReplyBean.setId(jsonObject.getString("id"));
            growthDairyReplyBean.setContent(jsonObject.getString("content"));
            growthDairyReplyBean.setMasterid(jsonObject.getString("masterid"));
            growthDairyReplyBean.setOpertime(Util.strToDate(0, jsonObject.getString("opertime"), "yyyy-MM-dd HH:mm"));
            growthDairyReplyBean.setOpername(jsonObject.getString("opername"));
            growthDairyReplyBean.setAccesstype(jsonObject.getString("accesstype"));
            growthDairyReplyBean.setUrl(jsonObject.getString("url"));
            growthDairyReplyBean.setCphotourl(jsonObject.getString("cphotourl"));
            growthDairyReplyBean.setMobile(jsonObject.getString("mobile"));
            growthDairyReplyBean.setReplycontent(jsonObject.getString("replycontent"));
            growthDairyReplyBean.setReplyname(jsonObject.getString("replyname"));
            growthDairyReplyBean.setReplyid(jsonObject.getString("replyid"));
            result.add(growthDairyReplyBean);
        }
        return result;
    }

    private JsonRequest getqueryGrowthDairyDetailsJson() {
        LemiApp lemiApp = (LemiApp) getApplication();
        JsonRequest req = new JsonRequest();
        req.put("cmd", "104");
        req.put("action", "1");
        req.put("cid", lemiApp.getCid());
        req.put("tid", "0");
        req.put("masterid", masterid);
        // currpage is sent as a string built from the int page.
        req.put("currpage", "" + page);
        return req;
    }

    /**
     * 提交评论数据到服务器
     */
    private void submitReplyData2Server(String content, String url) {

        // The current reply target is sent with the text: empty names for a top-level comment, or
        // the tapped row's author and content for a reply.
        JSONObject request = getCommentRequestInfo(content, url, replyName, replycontent).getJsonObject();
        // The progress dialog is hidden in both callbacks.
        showProgress(this, getString(R.string.submit_request_please_wait));
        LogUtil.d(TAG, "submitReplyData2Server:" + request.toString());
        MyRequest.requestPost("http://www.campus-circle.example/jsonclient", request,
                TAG, new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        hideProgress();
                        LogUtil.d(TAG, "submitReplyData2Server:" + response.toString());
                        try {
                            String code = response.getString("code");
                            if ("0".equals(code)) {
                                Util.toast(getString(R.string.comment_success));
                                // After a successful post, the reply target and input are cleared
                                // and the first page is reloaded, so the new comment appears and
                                // the count updates.
                                replyName = "";
                                replycontent = "";
                                replyStatus = "1";
                                page = 1;
                                provider.clearCommentData();
                                queryGrowthDairyDetailsRequest();

                            } else {
                                Util.toast(R.string.commentary_published_failure);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Util.toast(R.string.commentary_published_failure);
                        hideProgress();
                    }
                });
    }

    private JsonRequest getCommentRequestInfo(String content, String url, String replyname, String replycontent) {
        LemiApp lemiApp = (LemiApp) getApplication();
        JsonRequest req = new JsonRequest();
        req.put("cmd", "104");
        req.put("action", "2");
        req.put("cid", lemiApp.getCid());
        req.put("tid", "0");
        req.put("masterid", masterid);
        // The commenter name is the app's current user name.
        req.put("opername", lemiApp.getMy().getUserName());
        req.put("content", content);
        req.put("accesstype", "2");
        req.put("oper", "2");
        req.put("replyname", replyname);
        req.put("replycontent", replycontent);
        req.put("url", url);
        return req;
    }

    /**
     * 点赞请求
     */
    private void pariseRequest(final String action) {
        JSONObject request = getPariseRequestInfo(masterid, action).getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://www.campus-circle.example/jsonclient", request,
                TAG, new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, response.toString());
                        // The response is parsed only for action "5", the value praiseActionClick
                        // sends.
                        if ("5".equals(action)) {
                            parserPariseJson(response);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Util.toast(R.string.no_connection_title);
                    }
                });
    }

    private void parserPariseJson(JSONObject response) {
        try {
            String code = response.getString("code");
            if ("0".equals(code)) {
                Util.toast(R.string.praise_success);
                pariseSuccess();
            } else {
                Util.toast(R.string.praise_failed);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the count locally instead of reloading the post: "12" becomes "13", and the state
     * becomes "1". isNeedQuery is set to "0" first, so the following praise-name refresh does not
     * reload the replies.
     */
    private void pariseSuccess() {
        isNeedQuery = "0";
        int count = Integer.parseInt(praisecount);
        count = count + 1;
        praisecount = "" + count;
        praisecount_tv.setText(praisecount);
        praisestate = "1";
        praises_im.setImageResource(R.drawable.img_praise_h);
        praisecount_tv.setTextColor(getResources().getColor(R.color.red_light));
        // Reloads the praiser names so the current user shows up in the header.
        submitPraiseNameQeq();
    }

    private JsonRequest getPariseRequestInfo(String id, String action) {
        LemiApp lemiApp = getApp();
        // The praiser name sent is the app's current user name.
        String pariseName = lemiApp.getMy().getUserName();
        JsonRequest req = new JsonRequest();
        req.put("cmd", "104");
        req.put("action", action);
        req.put("cid", lemiApp.getCid());
        req.put("tid", "0");
        req.put("id", id);
        req.put("opername", pariseName);
        return req;
    }

    private void doDel() {
        JSONObject requestParams = getDelParams().getJsonObject();
        LogUtil.d(TAG, "doDel: requestParams=" + requestParams);
        MyRequest.requestPost("http://www.campus-circle.example/jsonclient", requestParams, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                // Util.hideProgress runs in both callbacks whatever the outcome.
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                if ("0".equals(response.optString("code"))) {
                    Util.toast(R.string.del_successfully);
                    // Finishing with 4113 returns no bean or position, unlike setDataToResult.
                    setResult(4113);
                    finish();
                    overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                } else {
                    Util.toast(R.string.error_save_fail);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(R.string.no_connection_title);
            }
        });
    }

    private JsonRequest getDelParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "103");
        req.put("action", ActionUtils.ACTION_CIRLE_DEL_MY_PHOTO);
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        // All selected ids are sent in one request as a semicolon-joined string, along with the
        // post's label.
        req.put("filesId", getSelPhotoIds());
        req.put("label", label);
        return req;
    }

    /**
     * Joins ids with a ";" after each one, so ["7", "9"] becomes "7;9;". An empty selection gives
     * an empty string.
     */
    private String getSelPhotoIds() {
        String ids = "";
        for (String id : selectPhotoIds) {
            ids = ids + id + ";";
        }
        return ids;
    }

    /**
     * An empty content falls back to the type-specific text set in getIntentData. Title, image and
     * link also come from fields set there.
     */
    private void onekeyShare(String shareurl, String content) {
        if (TextUtils.isEmpty(content)) {
            content = shareContentStart;
        }
        LogUtil.i("content=" + content);
        LogUtil.i("title=" + shareTitleStart);
        OnekeyShare oks = new OnekeyShare();
        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle(shareTitleStart);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(content);
        //分享网络图片
        oks.setImageUrl(shareImageUrl);
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl(shareurl);
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl(shareurl);
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(getResources().getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(shareurl);
        oks.setSilent(true);
        oks.setShareFromQQAuthSupport(false);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // The share callbacks only log; the user sees no result message.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                LogUtil.i("onError " + i + ":" + platform.toString() + "--" + throwable.toString());
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                LogUtil.i("onComplete " + i + ":" + platform.toString() + "--" + hashMap.toString());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                LogUtil.i("onCancel " + i + ":" + platform.toString());
            }
        });
        // 启动分享GUI
        oks.show(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause, and each resume also records one
        // circle_detail event.
        MobclickAgent.onPageStart(UmengEventKey.circle_detail);    //统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.circle_detail);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.circle_detail);
        MobclickAgent.onPause(this);
    }

}
