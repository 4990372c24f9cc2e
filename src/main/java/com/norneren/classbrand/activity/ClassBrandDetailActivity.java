/*
 * Shows one class-board post, either a photo album entry or a video, as a detail screen: a header
 * with the publisher, content, praise names and playback controls, then a paged list of comments.
 * From here users can praise, reply, audit the selected photos, share to the school board and save
 * loop-play settings. initData reads the intent, initView builds the header and list, and
 * requestNetworkData either fetches the item by id or goes straight to its comments. When the
 * fetch finishes, myHandler redraws the header and loads the comments, and every comment load also
 * reloads the praise names. mAlbumBean and mVideoBean hold the item; every branch tests the album
 * bean first.
 */
package com.norneren.classbrand.activity;

import android.annotation.SuppressLint;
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
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.leme.jf.client.model.Classes;
import cc.leme.jf.mt.client.ui.ImagePagerActivity;
import cc.leme.jf.mt.client.ui.WebViewActivity;
import cc.leme.jf.photo.util.Bimp;
import cc.leme.jf.photo.util.PublicWay;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter2;
import com.jf.component.xGridView.XGridView;
import com.norneren.classbrand.adapter.ClassBrandAlbumAuditAdapter;
import com.norneren.classbrand.adapter.ClassBrandDetailAdapter;
import com.norneren.classbrand.bean.ClassBrandAlbumBean;
import com.norneren.classbrand.bean.ClassBrandReplyBean;
import com.norneren.classbrand.bean.ClassBrandVideoBean;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.activity.LoopPlayControlActivity;
import com.norneren.home.activity.PraiseDetailActivity;
import com.norneren.home.bean.PraisePeopleBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.activity.MixinVideoPlayerActivity;
import com.norneren.view.CommentReplyProvider;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班牌相册详情
 */
public class ClassBrandDetailActivity extends LemePLVBaseActivity implements ClassBrandAlbumAuditAdapter.OnItemClickListener {
    /**
     * Used as the log tag, as the request tag passed to MyRequest.requestPost, and as part of the
     * analytics page name in onResume and onPause.
     */
    private String TAG = ClassBrandDetailActivity.class.getSimpleName();
    private View detailHeader;
    private TextView tv_show_publish_name, tv_show_publish_time, tv_content, tv_comment_count, tv_praise_people, tv_praise_count, tv_label;
    private LinearLayout show_head_reply_linear;
    private ImageView iv_user_photo, iv_show_photo;
    private RelativeLayout rl_select_cycle_time;
    private LinearLayout ly_praise_layout, praise_linear, ll_location;
    private RelativeLayout ll_show_image;
    private ImageView back;
    private ImageView iv_praise_icon, iv_praise, share;
    private TextView tv_report_tv;
    /**
     * Filled either from the intent or from queryDataByServer; initData sets at most one of the
     * two beans, and every branch in this class checks the album bean first.
     */
    private ClassBrandAlbumBean mAlbumBean;
    private ClassBrandVideoBean mVideoBean;
    private CheckBox cb_always_play;
    private XGridView gv_photo;
    private LinearLayout ll_common_reply, ll_control;
    /**
     * Replaced by each non-empty praise-name response; addClickablePart relies on its order
     * matching the order of names in the joined text.
     */
    private List<PraisePeopleBean> rows = new ArrayList<PraisePeopleBean>();// 点赞用户名集合
    private StringBuilder praisePeoples;
    /**
     * Set to "2" when a comment row is chosen as the reply target, and back to "1" by
     * clearReplyData and doResult.
     */
    private String replyStatus = "1";
    /**
     * Sent as currpage in doQuery; reset to 1 on pull-down and after a reply succeeds, and
     * incremented on pull-up.
     */
    private int PageNum = 1;
    private ArrayList<String> imageList = new ArrayList<>();
    /**
     * Starts from the "isVideo" extra but is overwritten when a bean extra is present;
     * queryDataByServer uses it to pick the request action and the bean type to parse.
     */
    private boolean isVideo = false;
    /**
     * Taken from the "id" extra, not from a bean, and sent as masterid for comments and as id for
     * the detail fetch.
     */
    private String id = "";
    private CommonAdapter2 commonAdapter;
    /**
     * Built from the album's photourl by initPhotourlListToView; grid positions index into this
     * list.
     */
    private List<String> photoData;// 九宫格图片数据源
    /**
     * Starts as a copy of photoData, so every photo begins selected; in audit mode toggles add or
     * remove entries.
     */
    private List<String> selectPhotoData;// 九宫格选中图片列表
    private ClassBrandAlbumAuditAdapter gridImageAdapter; //九宫格适配器
    /**
     * Kept equal to selectPhotoData.size() by initPhotourlListToView and onItemClick, and shown in
     * the audit button text.
     */
    private int selectCount = 0;            // 要审核的照片个数
    private CommentReplyProvider provider;
    private TextView tv_cycle_time;//播放的周期单位秒
    private Button btn_audit;
    private String classId = "";//班级id
    private DeleteDialog deleteDialog;
    private TextView tv_menu_type_free_yes, tv_menu_type_free_all, tv_menu_type_free_no;
    private PopupWindow popupWindow;
    /**
     * 0 puts the grid in audit mode with selectable photos; any other value, default 2 from the
     * intent, makes grid taps open the image pager.
     */
    private int type = 2;// type = 0  是待审核相册
    /**
     * The comment being replied to; null means the next reply is top-level, and getReplyDataParams
     * only adds reply fields when it is set.
     */
    private ClassBrandReplyBean replyBean;
    private final int WHAT_INIT_VIEW = 3;
    private final int WHAT_SHOW_EMPTY_VIEW = 4;
    private final int WHAT_UPDATE_COMMENT_COUNT = 7;
    private AlertDialog selectCycleTimeDialog;
    /**
     * Seconds between loop-play changes; the picker limits choices to 10..600, while a numeric
     * server value is copied in unchecked.
     */
    private int currentCycleTime = 10;
    /**
     * Holds the picker's value until the dialog is confirmed, so cancelling leaves
     * currentCycleTime unchanged.
     */
    private int pendingCycleTime = 10;
    private AlertDialog dialog;

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted after queryDataByServer has stored a freshly fetched bean: the header is
                // bound again, and only then are comments requested, since doQuery needs the bean
                // to choose its action.
                case WHAT_INIT_VIEW:
                    initData2View();
                    queryCommentDataByServer();
                    break;
                case WHAT_SHOW_EMPTY_VIEW:
                    break;
                // Fired 500 ms after a comment response, after the adapter has taken in the rows;
                // it shows how many rows the adapter holds, which can differ from the server's
                // replytotal shown by initData2View.
                case WHAT_UPDATE_COMMENT_COUNT:
                    List<ClassBrandReplyBean> items = ((ClassBrandDetailAdapter) commonAdapter).getDatas();
                    if (items != null) {
                        tv_comment_count.setText(String.valueOf(items.size()));
                    }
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
        // Defaults to false when the extra is missing.
        isVideo = getIntent().getBooleanExtra("isVideo", false);
        id = getIntent().getStringExtra("id");

        // If neither bean extra is present, both beans stay null and requestNetworkData fetches
        // the item by id instead.
        if (getIntent().hasExtra("ClassBrandAlbumBean")) {
            mAlbumBean = getIntent().getParcelableExtra("ClassBrandAlbumBean");
            isVideo = false;
        } else if (getIntent().hasExtra("ClassBrandVideoBean")) {
            mVideoBean = getIntent().getParcelableExtra("ClassBrandVideoBean");
            isVideo = true;
        }

        // Falls back to the app's selected class, and to an empty string when none is selected; an
        // empty classId makes doAudit and doShare2School do nothing.
        classId = getIntent().getStringExtra("classId");
        if (classId == null) {
            Classes classes = getApp().getSelClass();
            classId = classes == null ? "" : classes.getClassid();
        }
        type = getIntent().getIntExtra("type", 2);
    }


    private void initHeadView() {
        // Inflated with a null parent so it can be added to the list as a header view in initView.
        detailHeader = LayoutInflater.from(this).inflate(R.layout.growth_diary_detail_header, null);
        tv_praise_people = (TextView) detailHeader.findViewById(R.id.tv_praise_people);
        ly_praise_layout = (LinearLayout) detailHeader.findViewById(R.id.ll_praise);
        iv_praise_icon = (ImageView) detailHeader.findViewById(R.id.iv_praise_icon);
        ll_location = (LinearLayout) detailHeader.findViewById(R.id.ll_location);
        ll_show_image = (RelativeLayout) detailHeader.findViewById(R.id.ll_show_image);
        iv_user_photo = (ImageView) detailHeader.findViewById(R.id.iv_user_photo);
        tv_show_publish_name = (TextView) detailHeader.findViewById(R.id.tv_show_publish_name);
        tv_label = (TextView) detailHeader.findViewById(R.id.tv_label);

        tv_show_publish_time = (TextView) detailHeader.findViewById(R.id.tv_show_publish_time);
        tv_content = (TextView) detailHeader.findViewById(R.id.tv_content);
        iv_show_photo = (ImageView) detailHeader.findViewById(R.id.iv_show_photo);
        tv_comment_count = (TextView) detailHeader.findViewById(R.id.tv_comment_count);

        tv_praise_count = (TextView) detailHeader.findViewById(R.id.tv_praise_count);
        iv_praise = (ImageView) detailHeader.findViewById(R.id.iv_praise);
        praise_linear = (LinearLayout) detailHeader.findViewById(R.id.praise_linear);
        tv_report_tv = (TextView) detailHeader.findViewById(R.id.tv_report);

        show_head_reply_linear = (LinearLayout) detailHeader.findViewById(R.id.ll_show_head_reply);
        gv_photo = (XGridView) detailHeader.findViewById(R.id.gv_photo);

        ll_control = (LinearLayout) detailHeader.findViewById(R.id.ll_control);
        cb_always_play = (CheckBox) detailHeader.findViewById(R.id.cb_always_play);
        tv_cycle_time = (TextView) detailHeader.findViewById(R.id.tv_cycle_time);
        rl_select_cycle_time = (RelativeLayout) detailHeader.findViewById(R.id.rl_select_cycle_time);

        /**
         * 动态计算视频显示区域
         */
        int screenHight = Util.screenHight;
        // The media area's height is set to a third of the screen height; with Util.screenHight at
        // 1920 it becomes 640.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_show_photo.getLayoutParams();
        lp.height = screenHight / 3;
        detailHeader.findViewById(R.id.iv_teacher).setVisibility(View.GONE);
        TextView tv_save = (TextView) detailHeader.findViewById(R.id.tv_save);
        // Only users with manage roles can change the loop checkbox and cycle time and see the
        // save action; others get disabled controls and no save button.
        if (getApp().isManageRoles()) {
            cb_always_play.setEnabled(true);
            rl_select_cycle_time.setOnClickListener(this);
            tv_save.setOnClickListener(this);
        } else {
            cb_always_play.setEnabled(false);
            rl_select_cycle_time.setEnabled(false);
            tv_save.setVisibility(View.GONE);
        }
        ll_location.setVisibility(View.INVISIBLE);
        tv_label.setVisibility(View.INVISIBLE);
        tv_report_tv.setVisibility(View.INVISIBLE);

        // Shows the default of 10 until initData2View reads the bean's cycle time.
        tv_cycle_time.setText(String.valueOf(currentCycleTime));
    }

    @Override
    protected void initView() {
        // Must run before addHeaderView and initData2View, which both use the views looked up
        // here.
        initHeadView();

        ll_common_reply = (LinearLayout) findViewById(R.id.ll_common_reply);
        back = (ImageView) findViewById(R.id.back);
        share = (ImageView) findViewById(R.id.iv_share);
        share.setVisibility(View.INVISIBLE);
        loadingView = findViewById(R.id.ly_loading);
        loadingView.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // Starts with no data; rows arrive through handleHttpResult in queryCommentDataByServer.
        commonAdapter = new ClassBrandDetailAdapter(this, null, R.layout.growth_diary_detail_listview_item);
        refreshView.setAdapter(commonAdapter);
        btn_audit = (Button) findViewById(R.id.btn_audit);
        // The header sits above the comment rows in the list, which is why the row click handler
        // subtracts an offset from positions.
        refreshView.getRefreshableView().addHeaderView(detailHeader, null, true);
        initCommentReplyProvider();
        initPopwindow();
        // Binds beans passed by the intent; if none were passed the header stays mostly empty
        // until queryDataByServer returns.
        initData2View();


    }


    /**
     * Builds the dropdown shown under the action button for videos, with share-to-school,
     * loop-play-control and share-to-class items, all handled in onClick.
     */
    private void initPopwindow() {
        View layout = LayoutInflater.from(this).inflate(R.layout.menu_type_isfree, null);
        tv_menu_type_free_yes = (TextView) layout.findViewById(R.id.tv_menu_type_free_yes);
        tv_menu_type_free_all = (TextView) layout.findViewById(R.id.tv_menu_type_free_all);
        tv_menu_type_free_no = (TextView) layout.findViewById(R.id.tv_menu_type_free_no);
        tv_menu_type_free_yes.setText(getString(R.string.share_to_school));
        tv_menu_type_free_all.setText(getString(R.string.loop_play_control));
        tv_menu_type_free_no.setVisibility(View.VISIBLE);
        tv_menu_type_free_no.setText(getString(R.string.share_to_class));
        tv_menu_type_free_yes.setOnClickListener(this);
        tv_menu_type_free_all.setOnClickListener(this);
        tv_menu_type_free_no.setOnClickListener(this);
        layout.findViewById(R.id.tv_menu_type_free_all).setOnClickListener(this);
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background drawable is given so that, with outside touch enabled, the popup closes
        // when the user taps elsewhere.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
    }

    private void initCommentReplyProvider() {
        // The reply box at the bottom; its callback forwards typed text and any uploaded image URL
        // to submitReplyData2Server, while an upload failure is only logged.
        provider = new CommentReplyProvider(this, ll_common_reply);
        provider.setCallback(new CommentReplyProvider.ReplyProviderCallback() {
            @Override
            public void onSendContentOrImgUrl(String content, String url) {
                LogUtil.i(TAG, "onSendContentOrImgUrl: content=" + content + ",url=" + url);
                submitReplyData2Server(content, url);
            }

            @Override
            public void onUploadImgFailed() {
                LogUtil.i(TAG, "onUploadImgFailed");
            }
        });
    }

    /**
     * Binds whichever bean is present to the header, choosing what to show, and is called again
     * after a detail fetch.
     */
    private void initData2View() {
        // The play overlay is hidden first and shown again only for a video that has a URL.
        View view = findViewById(R.id.iv_play);
        view.setVisibility(View.GONE);
        // Compared with classId below; the share action is offered only when they differ and the
        // user manages roles.
        String sid = getApp().getMy().getSid();
        if (mAlbumBean != null) {
            if (mAlbumBean.getPhotourl() != null) {
                // Only a photourl starting with "http:" goes to the grid; an empty string or any
                // other prefix hides the image area.
                if (TextUtils.isEmpty(mAlbumBean.getPhotourl()) || !mAlbumBean.getPhotourl().startsWith("http:")) {
                    ll_show_image.setVisibility(View.GONE);
                } else {
                    // In audit mode the button shows the selection count, which showBtnAuditText
                    // sets from initPhotourlListToView.
                    if (type == 0) {
                        btn_audit.setVisibility(View.VISIBLE);
                    } else {
                        if (!sid.equals(classId) && getApp().isManageRoles()) {
                            btn_audit.setVisibility(View.VISIBLE);
                            // onClick compares the button text with this same string to choose
                            // between sharing and auditing.
                            btn_audit.setText(R.string.share_to_school);
                        } else {
                            btn_audit.setVisibility(View.GONE);
                        }
                    }
                    gv_photo.setVisibility(View.VISIBLE);
                    // Albums use the multi-photo grid, so the single-image area meant for video
                    // covers is hidden.
                    ll_show_image.setVisibility(View.GONE);
                    initPhotourlListToView();
                }
            } else {
                ll_show_image.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().displayImage(Util.getSmallPath(mAlbumBean.getIcon(), null),
                    iv_user_photo, ImageUtil.initImageOptions(new RoundedBitmapDisplayer(5), R.drawable.my_default_photo2));
            tv_show_publish_name.setText(mAlbumBean.getName());

            tv_show_publish_time.setText(mAlbumBean.getOpertime());

            if (TextUtils.isEmpty(mAlbumBean.getPhotoname())) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setVisibility(View.VISIBLE);
                tv_content.setText(mAlbumBean.getPhotoname());
            }

            String praisecount;
            // A count of "0" shows the word label instead of a number; any other value is shown as
            // it is.
            if ("0".equals(mAlbumBean.getPraisecount())) {
                praisecount = getString(R.string.praise);
            } else {
                praisecount = mAlbumBean.getPraisecount();
            }

            String replyTotal;
            if ("0".equals(mAlbumBean.getReplytotal())) {
                replyTotal = getString(R.string.comment);
            } else {
                replyTotal = mAlbumBean.getReplytotal();
            }
            tv_comment_count.setText(replyTotal);
            tv_praise_count.setText(praisecount);
            //如果为0，表示未点赞；如果为1表示点赞.
            if ("0".equals(mAlbumBean.getPraisestate())) {
                iv_praise.setImageResource(R.drawable.img_praise);
                tv_praise_count.setTextColor(getResources().getColor(R.color.listview_content_text_color));
            } else if ("1".equals(mAlbumBean.getPraisestate())) {
                iv_praise.setImageResource(R.drawable.img_praise_h);
                tv_praise_count.setTextColor(getResources().getColor(R.color.red_light));
            }

            if (!TextUtils.isEmpty(mAlbumBean.getTypename())) {
                tv_label.setVisibility(View.VISIBLE);
                tv_label.setText(mAlbumBean.getTypename());
            }
        } else if (mVideoBean != null) {
            if (!TextUtils.isEmpty(mVideoBean.getVideourl())) {
                ll_show_image.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                // Same rule as for albums: the sync button appears only when sid differs from
                // classId and the user manages roles; for videos onClick ignores its text and
                // opens the popup.
                if (!sid.equals(classId) && getApp().isManageRoles()) {
                    btn_audit.setVisibility(View.VISIBLE);
                    btn_audit.setText("同步");
                } else {
                    btn_audit.setVisibility(View.GONE);
                }
                // The video's photourl is used as a cover image in the single-image area.
                ImageLoader.getInstance().displayImage(mVideoBean.getPhotourl(), iv_show_photo,
                        Util.getListviewDisplayImageOptions());
            } else {
                ll_show_image.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().displayImage(mVideoBean.getIcon(),
                    iv_user_photo, ImageUtil.initImageOptions(new RoundedBitmapDisplayer(5), R.drawable.my_default_photo2));
            tv_show_publish_name.setText(mVideoBean.getOpername());

            tv_show_publish_time.setText(mVideoBean.getOpertime());

            if (TextUtils.isEmpty(mVideoBean.getVideoname())) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setVisibility(View.VISIBLE);
                tv_content.setText(mVideoBean.getVideoname());
            }
            String praisecount;
            if ("0".equals(mVideoBean.getPraisecount())) {
                praisecount = getString(R.string.praise);
            } else {
                praisecount = mVideoBean.getPraisecount();
            }

            String replyTotal;
            if ("0".equals(mVideoBean.getReplytotal())) {
                replyTotal = getString(R.string.comment);
            } else {
                replyTotal = mVideoBean.getReplytotal();
            }
            tv_comment_count.setText(replyTotal);
            tv_praise_count.setText(praisecount);
            //如果为0，表示未点赞；如果为1表示点赞.
            if ("0".equals(mVideoBean.getPraisestate())) {
                iv_praise.setImageResource(R.drawable.img_praise);
                tv_praise_count.setTextColor(getResources().getColor(R.color.listview_content_text_color));
            } else if ("1".equals(mVideoBean.getPraisestate())) {
                iv_praise.setImageResource(R.drawable.img_praise_h);
                tv_praise_count.setTextColor(getResources().getColor(R.color.red_light));
            }

            if (!TextUtils.isEmpty(mVideoBean.getTypename())) {
                tv_label.setVisibility(View.VISIBLE);
                tv_label.setText(mVideoBean.getTypename());
            }
        }
        // The loop checkbox reads getCycle for albums but getStatus for videos; only albums show
        // the cycle-time row.
        ll_control.setVisibility(View.VISIBLE);
        String cycleTime = null;
        if (mAlbumBean != null) {
            cb_always_play.setChecked("1".equals(mAlbumBean.getCycle()));
            cycleTime = mAlbumBean.getCycleTime();
            rl_select_cycle_time.setVisibility(View.VISIBLE);
        } else if (mVideoBean != null) {
            cb_always_play.setChecked("1".equals(mVideoBean.getStatus()));
            cycleTime = mVideoBean.getCycleTime();
            rl_select_cycle_time.setVisibility(View.GONE);
        }
        // A null or non-numeric cycle time keeps the previous value; for example "30" sets
        // currentCycleTime to 30 and the label to 30.
        if (Util.isNumberString(cycleTime)) {
            currentCycleTime = Integer.parseInt(cycleTime);
            tv_cycle_time.setText(cycleTime);
        }
    }


    /**
     * Expects photourl longer than five characters, since getPhotourlList returns null otherwise.
     */
    private void initPhotourlListToView() {
        selectPhotoData = new ArrayList<>();
        photoData = getPhotourlList(mAlbumBean);
        selectPhotoData.addAll(photoData);
        // Up to three photos get one column each, four get a 2x2 grid, and five or more get three
        // columns; seven photos, for example, fill three rows of three, three and one.
        if (photoData.size() <= 3) {
            gv_photo.setNumColumns(photoData.size());
        } else if (photoData.size() == 4) {
            gv_photo.setNumColumns(2);
        } else {
            gv_photo.setNumColumns(3);
        }

        // The adapter is created once and then given new data, because initData2View can run again
        // after a detail fetch.
        if (gridImageAdapter == null) {
            gridImageAdapter = new ClassBrandAlbumAuditAdapter(this, photoData, type == 0);
            gv_photo.setAdapter(gridImageAdapter);
            gridImageAdapter.setOnItemClickListener(this);
        } else {
            gridImageAdapter.bindData(photoData);
        }
        // All photos start selected, so auditing without toggling anything keeps every photo.
        selectCount = selectPhotoData.size();
        showBtnAuditText();
    }

    @Override
    protected void setListenerToView() {
        praise_linear.setOnClickListener(this);
        show_head_reply_linear.setOnClickListener(this);
        iv_show_photo.setOnClickListener(this);
        back.setOnClickListener(this);
        btn_audit.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |
                                DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down restarts paging at the first page of comments.
                PageNum = 1;
                requestNetworkData();
            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish is set to false at the start of each comment request; while it is
                // false a pull-up fetches nothing and only tells httpHandler that all data is
                // loaded.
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
                LogUtil.i("position=" + position);
                // The first two list positions are treated as non-comment rows, so list position 2
                // maps to comment index 0; smaller values are ignored.
                position -= 2;
                if (position >= 0) {
                    List<ClassBrandReplyBean> list = ((ClassBrandDetailAdapter) commonAdapter).getDatas();
                    replyBean = list.get(position);
                    // The chosen comment becomes the reply target, and the hint shows its author's
                    // name until the reply is sent or the header reply area is tapped.
                    replyStatus = "2";
                    provider.setHint(getString(R.string.reply) + replyBean.getOpername());
                    provider.requestFocus();
                }
            }
        });

    }

    @Override
    protected void requestNetworkData() {
        // With no bean yet, the item is fetched first and comments follow through WHAT_INIT_VIEW;
        // otherwise only comments are queried.
        if (mAlbumBean == null && mVideoBean == null) {
            queryDataByServer();
        } else {
            queryCommentDataByServer();
        }
    }

    /**
     * Loads one page of comments, PageNum, into the adapter, which reports progress through
     * httpHandler.
     */
    private void queryCommentDataByServer() {
        loadFinish = false;
        JSONObject jsonObject = doQuery().getJsonObject();
        LogUtil.d(TAG, "queryCommentDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryCommentDataByServer: response=" + response);

                // Praise names are requested after both success and failure, so each comment load
                // also refreshes the praise line.
                submitPraiseNameQeq();
                ((ClassBrandDetailAdapter) commonAdapter).handleHttpResult(response, PageNum, ClassBrandReplyBean.class, httpHandler);
                myHandler.sendEmptyMessageDelayed(WHAT_UPDATE_COMMENT_COUNT, 500);
            }

            public void onMyError(VolleyError error) {
                error.printStackTrace();
                submitPraiseNameQeq();
                Util.toast(R.string.no_connection_title);
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * 请求点赞人员的名单的数据
     */
    private void submitPraiseNameQeq() {
        // The type field defaults to "1" and is set to "2" for a video, alongside that item's id.
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "submitPraiseNameQeq: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            public void onMySuccess(JSONObject response) {
                doPraisePeopleReuslt(response);
                LogUtil.d(TAG, "submitPraiseNameQeq: response=" + response);
            }

            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }


    /*获取服务端返回的点赞人员名字集合*/
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", ActionUtils.ACTION_CLASS_BRAND_PRAISE);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("type", "1");

        if (mAlbumBean != null) {
            req.put("type", "1");
            req.put("id", mAlbumBean.getId());
        } else if (mVideoBean != null) {
            req.put("type", "2");
            req.put("id", mVideoBean.getId());
        }
        return req;
    }

    //处理点赞人员名单结果
    private void doPraisePeopleReuslt(JSONObject response) {
        // A response with code "0" and a non-empty body replaces rows; an empty body keeps the old
        // rows and leaves the view as it was.
        try {
            if ("0".equals(response.getString("code"))) {
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItems(ja, PraisePeopleBean.class);
                }
                if (rows.size() != 0) {
                    iv_praise_icon.setVisibility(View.VISIBLE);
                    ly_praise_layout.setVisibility(View.VISIBLE);
                    praisePeoples = new StringBuilder();
                    // Names are joined with a trailing separator, for example "A、B、", and the last
                    // separator is cut below to give "A、B".
                    for (int i = 0; i < rows.size(); i++) {
                        //name 之间添加分隔符
                        praisePeoples.append(rows.get(i).getUsername()).append("、");
                    }
                    LogUtil.d(TAG, praisePeoples.toString());
                    // rows is non-empty here, so at least one separator exists and lastIndexOf
                    // never returns -1.
                    String likeUsers = praisePeoples.substring(0, praisePeoples.lastIndexOf("、"));
                    LogUtil.d(TAG, "截取之后的" + likeUsers);
                    tv_praise_people.setMovementMethod(LinkMovementMethod.getInstance());
                    tv_praise_people.setText(addClickablePart(likeUsers),
                            TextView.BufferType.SPANNABLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes each name clickable by walking offsets rather than searching text, then adds a
     * clickable suffix for the whole praise list.
     */
    private SpannableStringBuilder addClickablePart(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        String[] likeUsers = str.split("、");
        int end = 0;
        int start = 0;
        int prevEnd = 0;
        if (likeUsers.length > 0) {
            for (int i = 0; i < likeUsers.length; i++) {
                String name = likeUsers[i];

                // Each name after the first starts one character past the previous end, skipping
                // the one-character separator; for "A、BC", A covers 0..1 and BC covers 2..4.
                if (i > 0) {
                    start = prevEnd + 1;
                }
                end = start + name.length();

                // The loop index is captured so each span opens the profile of the rows entry at
                // the same position.
                final int finalI = i;
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (rows.size() != 0) {
                            // Builds a page address from the row's id and oper and opens it in
                            // WebViewActivity with menu hidden and sharing enabled.
                            String url = "http://www.app.example/share?id=" +
                                    rows.get(finalI).getId()
                                    + "&oper=" + rows.get(finalI).getOper() + "&t=5";
                            Intent goPersonInfo = new Intent(ClassBrandDetailActivity.this, WebViewActivity.class);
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
                prevEnd = end;
            }
        }

        if (mAlbumBean != null) {
            // The suffix uses the bean's praisecount, which is the total count and can be larger
            // than the number of names listed.
            ssb.append("等").append(mAlbumBean.getPraisecount()).append("人觉得很赞");
        } else if (mVideoBean != null) {
            ssb.append("等").append(mVideoBean.getPraisecount()).append("人觉得很赞");
        }


        // This span runs from the end of the last name to the end of the text, so the
        // separator-free suffix opens PraiseDetailActivity for the full list.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(ClassBrandDetailActivity.this, PraiseDetailActivity.class);
                if (mAlbumBean != null) {
                    intent.putExtra("id", mAlbumBean.getId());
                    intent.putExtra("count", mAlbumBean.getPraisecount());
                    intent.putExtra("class", "1");
                } else if (mVideoBean != null) {
                    intent.putExtra("id", mVideoBean.getId());
                    intent.putExtra("count", mVideoBean.getPraisecount());
                    intent.putExtra("class", "2");
                }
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

    //生成点赞人员列表
    private List<PraisePeopleBean> parseItems(JSONArray array, Class<PraisePeopleBean> clazz) {
        // ListType gives Gson the list's element type so the array parses into PraisePeopleBean
        // objects.
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    @Override
    public void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt) {
        // In audit mode a toggle changes the selection and the button text; outside audit mode a
        // tap opens the photo at that position.
        if (type == 0) {
            if (isChecked) {
                chooseBt.setVisibility(View.VISIBLE);
                selectCount++;
                selectPhotoData.add(photoData.get(position));
            } else {
                chooseBt.setVisibility(View.GONE);
                // The guard keeps the count from going below zero; remove drops the first matching
                // URL, so duplicate URLs share one selection entry.
                if (selectCount > 0) {
                    selectCount--;
                    selectPhotoData.remove(photoData.get(position));
                }
            }
            showBtnAuditText();
        } else {
            showImageUrl(position);
        }
    }


    private void showBtnAuditText() {
        if (type == 0) {
            // Fills the audit string with the selected count and the total, for example 3 and 5.
            String auditText = getString(R.string.audit_select, "" + selectCount, "" + photoData.size());
            LogUtil.d(TAG, "auditText = " + auditText);
            btn_audit.setText(auditText);
            if (selectCount == 0) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static photo-picker state shared with the reply image picker, the same reset
        // clearReplyData does.
        PublicWay.activityList.clear();
        Bimp.tempSelectBitmapList.clear();
        Bimp.max = 0;
    }

    /**
     * Builds the paged comment query; it is only used once a bean is set, since the action depends
     * on which bean exists.
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        if (mAlbumBean != null) {
            req.put("action", ActionUtils.ACTION_CLASS_BRAND_ALBUM_REPLY_QUERY);
        } else if (mVideoBean != null) {
            req.put("action", ActionUtils.ACTION_CLASS_BRAND_VIDEO_REPLY_QUERY);
        }
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        req.put("masterid", id);
        req.put("currpage", "" + PageNum);
        return req;
    }


    /**
     * A top-level reply sends only content and url; when replyBean is set, the quoted author,
     * text, oper and mobile are added so the server links the reply.
     */
    private JsonRequest getReplyDataParams(String content, String url) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        if (mAlbumBean != null) {
            req.put("action", ActionUtils.ACTION_CLASS_BRAND_ALBUM_REPLY_ADD);
        } else if (mVideoBean != null) {
            req.put("action", ActionUtils.ACTION_CLASS_BRAND_VIDEO_REPLY_ADD);
        }
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        req.put("masterid", id);
        req.put("content", content);
        req.put("opername", getApp().getMy().getUserName());
        req.put("oper", "2");
        req.put("url", url);
        if (replyBean != null) {
            req.put("replyname", replyBean.getOpername());
            req.put("replycontent", replyBean.getContent());
            req.put("replyOper", replyBean.getOper());
            req.put("replyMobile", replyBean.getMobile());
        }
        return req;
    }

    /**
     * Run when the header's reply area is tapped, so the next reply goes back to being top-level
     * and picker state starts empty.
     */
    private void clearReplyData() {
        PublicWay.activityList.clear();
        Bimp.tempSelectBitmapList.clear();
        Bimp.max = 0;
        replyBean = null;
        replyStatus = "1";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result is passed to the reply provider, which handles results of screens it
        // started.
        provider.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Shows a progress dialog that both callbacks hide; success is handled in doResult.
     */
    private void submitReplyData2Server(String content, String url) {
        Util.showProgress(ClassBrandDetailActivity.this, getString(R.string.submit_request_please_wait), false);
        JSONObject request = getReplyDataParams(content, url).getJsonObject();
        LogUtil.d(TAG, "submitReplyData2Server:" + request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "submitReplyData2Server:" + response.toString());
                Util.hideProgress();
                doResult(response);
            }

            public void onMyError(VolleyError error) {
                Util.hideProgress();
                LogUtil.d(TAG, error);
                Util.toast(R.string.reply_failed);
            }
        });
    }

    private void doResult(JSONObject response) {
        // The reply target is reset whatever the outcome, so after a failure the next reply is
        // top-level.
        replyBean = null;
        replyStatus = "1";
        Util.hideProgress();
        // On success the input is cleared and comments reload from page 1, so the new reply
        // appears.
        if ("0".equals(response.optString("code"))) {
            provider.clearCommentData();
            PageNum = 1;
            requestNetworkData();
        } else {
            Util.toast("评论失败");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onClick(View view) {
        // Dispatches clicks from the header, the action button, the popup items and the back
        // arrow.
        switch (view.getId()) {
            case R.id.back:
                setDataToResult();
                break;
            case R.id.tv_save://保存
                saveCyCleData2Server();
                break;
            case R.id.btn_audit:
                if (mAlbumBean != null) {
                    String str = getString(R.string.share_to_school);
                    // The button text tells which mode was set up in initData2View: the share
                    // label means sharing, anything else means auditing.
                    if (str.equals(btn_audit.getText())) {
                        share2School();
                    } else {
                        if (mAlbumBean != null) {
                            // A partial selection, for example 3 of 5, asks for confirmation
                            // first; a full selection audits at once.
                            if (selectCount < photoData.size()) {
                                showAuditDialog();
                            } else {
                                doAudit();
                            }
                        }
                    }
                } else {
                    // For videos the button opens the share and loop-control popup just below
                    // itself.
                    if (!popupWindow.isShowing()) {
                        popupWindow.showAsDropDown(btn_audit, 0, 2);
                    }
                }
                break;
            case R.id.praise_linear:
                praiseActionClick();
                break;
            case R.id.iv_show_photo:
                if (mAlbumBean != null) {
                    // The whole URL list is passed and the pager opens at the first image.
                    if (getPhotourlList(mAlbumBean) != null) {
                        Intent intent = new Intent(ClassBrandDetailActivity.this, ImagePagerActivity.class);
                        intent.putExtra("image_urls", getPhotourlList(mAlbumBean));
                        intent.putExtra("image_index", 0);
                        startActivity(intent);
                    }
                } else if (mVideoBean != null) {
                    //播放视频
                    if (mVideoBean.getVideourl() != null) {
                        // With no network a toast is shown; on mobile data the user confirms
                        // first; on Wi-Fi the video plays at once.
                        if (Util.isNetWorkAvailable(ClassBrandDetailActivity.this)) {
                            if (Util.isWIFIConnect(ClassBrandDetailActivity.this)) {
                                playVideo();
                            } else {
                                showTipDialog();
                            }
                        } else {
                            Util.toast("当前网络不可用!");
                        }
                    }
                }
                break;
            case R.id.ll_show_head_reply:
                clearReplyData();
                break;
            case R.id.rl_select_cycle_time:
                showSelectCycleTimeDialog();
                break;
            case R.id.tv_menu_type_free_yes:
                popupWindow.dismiss();
                share2School();
                break;
            case R.id.tv_menu_type_free_no:
                popupWindow.dismiss();
                // The popup items are only shown for videos, so they pass mVideoBean.
                ShareToClassBrandActivity2.navigation(ClassBrandDetailActivity.this, mVideoBean);
                break;
            case R.id.tv_menu_type_free_all:
                popupWindow.dismiss();
                LoopPlayControlActivity.navigation(ClassBrandDetailActivity.this, mVideoBean);
                break;
        }
    }

    /**
     * The dialog is built once and reused, so later openings leave the picker where it was last
     * left instead of resetting it to currentCycleTime.
     */
    private void showSelectCycleTimeDialog() {
        if (selectCycleTimeDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("请选择");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectCycleTimeDialog.dismiss();
                    currentCycleTime = pendingCycleTime;
                    tv_cycle_time.setText(String.valueOf(currentCycleTime));
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectCycleTimeDialog.dismiss();
                }
            });
            NumberPicker numberPicker = new NumberPicker(this);
            // Limits the cycle time to 10..600 seconds; setValue brings an out-of-range
            // currentCycleTime into that range.
            numberPicker.setMinValue(10);
            numberPicker.setMaxValue(600);
            numberPicker.setValue(currentCycleTime);
            pendingCycleTime = currentCycleTime;
            numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    LogUtil.i(TAG, "oldVal=" + oldVal + ",newVal=" + newVal);
                    // pendingCycleTime follows every scroll. Only the confirm button copies it into
                    // currentCycleTime and updates the label.
                    pendingCycleTime = newVal;
                }
            });
            builder.setView(numberPicker);
            selectCycleTimeDialog = builder.create();
        }
        selectCycleTimeDialog.show();
    }

    private void showTipDialog() {
        // Any tip dialog still showing is closed before a new one is built.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("友情提示")
                .setMessage("您正在使用非wifi网络，播放将产生流量费用")
                .setCancelable(true)
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Continue plays the video even though the device is not on Wi-Fi.
                        playVideo();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        dialog = builder.create();
        dialog.show();
    }

    private void playVideo() {
        LogUtil.i(TAG, "视频地址videoUrl=" + mVideoBean.getVideourl() + ",id=" + mVideoBean.getId());
        MixinVideoPlayerActivity.go2MixinVideoPlayer(ClassBrandDetailActivity.this, false, mVideoBean.getVideourl(), mVideoBean.getId());
    }


    /**
     * Asks for confirmation with a one-button dialog and calls doShare2School when the user
     * confirms; the position argument is not used.
     */
    private void share2School() {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String text = "点击确定将内容同步分享到校牌。";
        deleteDialog.showOneButtonSetText(getString(R.string.sure), text);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                doShare2School();
            }
        });
        deleteDialog.showDeleteDialog(0);
    }

    private void showAuditDialog() {
        deleteDialog = new DeleteDialog(this);
        // The message gives how many photos stay, the selection size, and how many go, total minus
        // selection; for 3 of 5 that is 3 and 2.
        String text = getString(R.string.audit_album_2, "" + selectPhotoData.size(), "" + (photoData.size() - selectPhotoData.size()));
        deleteDialog.showOneButtonSetText(getString(R.string.sure), text);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                doAudit();
            }
        });
        deleteDialog.showDeleteDialog(0);
    }


    /**
     * Grid taps outside audit mode land here; the pager gets URLs built by
     * Util.getImageOriginalList and opens at the tapped index.
     */
    private void showImageUrl(int pos) {
        if (mAlbumBean != null) {
            if (getPhotourlList(mAlbumBean) != null) {
                Intent intent = new Intent(ClassBrandDetailActivity.this, ImagePagerActivity.class);
                intent.putExtra("image_urls", Util.getImageOriginalList(mAlbumBean.getPhotourl(), "@900w_506h_0e_100sh.jpg"));
                intent.putExtra("image_index", pos);
                startActivity(intent);
            }
        } else if (mVideoBean != null) {
            //播放视频

            if (mVideoBean.getVideourl() != null) {
                LogUtil.i(TAG, "视频地址videoUrl=" + mVideoBean.getVideourl() + ",id=" + mVideoBean.getId());
                MixinVideoPlayerActivity.go2MixinVideoPlayer(ClassBrandDetailActivity.this, false, mVideoBean.getVideourl(), mVideoBean.getId());
            }

        }
    }


    /**
     * 审核班牌相册
     */
    private void doAudit() {
        if (!TextUtils.isEmpty(classId)) {
            JSONObject jsonObject = getAuditParams().getJsonObject();
            try {
                JSONArray array = new JSONArray();
                String photourl = "";
                // Joins the selected URLs with ";" and cuts the trailing one; ["a","b"] becomes
                // "a;b", and an empty selection sends an empty string.
                for (String url : selectPhotoData) {
                    photourl += (url + ";");
                }
                if (!TextUtils.isEmpty(photourl)) {
                    photourl = photourl.substring(0, photourl.length() - 1);
                }
                JSONObject object1 = new JSONObject();
                // The body is a one-element array describing this album, with photourl replaced by
                // the kept photos.
                object1.put("id", mAlbumBean.getId());
                object1.put("classid", mAlbumBean.getClassid());
                object1.put("check", mAlbumBean.getCheck());
                object1.put("scps", mAlbumBean.getScps());
                object1.put("name", mAlbumBean.getName());
                object1.put("photourl", photourl);
                array.put(object1);
                jsonObject.put("body", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.d(TAG, "doAudit: requestParams=" + jsonObject);

            MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
                public void onMySuccess(JSONObject response) {
                    Util.hideProgress();
                    LogUtil.d(TAG, "onMySuccess: response=" + response);

                    if ("0".equals(response.optString("code"))) {
                        Util.toast(getString(R.string.audit_album_1, "" + selectPhotoData.size(),
                                "" + (photoData.size() - selectPhotoData.size()))
                        );
                        setResult(4129);
                        finish();
                        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                    } else {
                        Util.toast(R.string.error_save_fail);
                    }
                }

                public void onMyError(VolleyError error) {
                    Util.hideProgress();
                    error.printStackTrace();
                    Util.toast(R.string.no_connection_title);
                }
            });
        }
    }


    /**
     * Shared fields for the audit request; doAudit adds the body array.
     */
    private JsonRequest getAuditParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", ActionUtils.ACTION_BATCH_AUDIT_CLASS_ALBUM);
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        req.put("classid", classId);
        req.put("sid", getApp().getMy().getSid());
        req.put("name", getApp().getMy().getUserName());
        return req;
    }


    /**
     * Splits photourl on ";" and drops literal "null" entries; "u1;null;u2" gives [u1, u2], and a
     * null or five-character-or-shorter string gives null.
     */
    private ArrayList<String> getPhotourlList(ClassBrandAlbumBean item) {
        String imagePaths = item.getPhotourl();
        ArrayList<String> imagePathsList = null;
        if (imagePaths != null && imagePaths.length() > 5) {
            imagePathsList = new ArrayList<>();
            String[] imagePathArray = imagePaths.split(";");
            for (String string : imagePathArray) {
                if (!string.equals("null")) {
                    imagePathsList.add(string);
                }
            }
        }
        return imagePathsList;
    }


    /**
     * 点赞首先需要判断是不是重复点赞
     */

    private void praiseActionClick() {
        // State "0" sends the praise; state "1" only shows a toast; any other state does nothing.
        if (mAlbumBean != null) {
            //如果为0，表示未点赞；如果为1表示点赞.
            if ("0".equals(mAlbumBean.getPraisestate())) {
                submitPraiseQue();
            } else if ("1".equals(mAlbumBean.getPraisestate())) {
                Util.toast(getString(R.string.you_had_already_set_top));
            }
        } else if (mVideoBean != null) {
            if ("0".equals(mVideoBean.getPraisestate())) {
                submitPraiseQue();
            } else if ("1".equals(mVideoBean.getPraisestate())) {
                Util.toast(getString(R.string.you_had_already_set_top));
            }
        }
    }


    /**
     * 提交点赞
     */
    private void submitPraiseQue() {
        // Sends the praise; a code other than "0" is reported as already praised, and a response
        // without a code reports failure.
        Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
        JSONObject jsonObject = getPraiseParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                try {
                    if (response.getString("code").equals("0")) {
                        pariseSuccess();
                    } else {
                        Util.toast(getString(R.string.you_had_already_set_top));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.toast(getString(R.string.praise_failed));
                }
            }

            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(R.string.no_connection_title);
            }
        });
    }

    /**
     * The action and the id of the item being praised depend on the bean type; the praising user's
     * name comes from the app.
     */
    private JsonRequest getPraiseParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        if (mAlbumBean != null) {
            req.put("action", ActionUtils.ACTION_CLASS_BRAND_ALBUM_PRAISE);
            req.put("id", mAlbumBean.getId());
            req.put("opermobile", mAlbumBean.getOpermobile());
        } else if (mVideoBean != null) {
            req.put("id", mVideoBean.getId());
            req.put("opermobile", mVideoBean.getOpermobile());
            req.put("action", ActionUtils.ACTION_CLASS_BRAND_VIDEO_PRAISE);
        }
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", "0");
        req.put("praisename", LemiApp.getInstance().getMy().getUserName());
        req.put("type", "1");
        return req;
    }

    /**
     * Updates the count locally instead of refetching; praisecount must be an integer string here,
     * for example "4" becomes "5", and the state is set to "1" so a second tap only shows a toast.
     */
    private void pariseSuccess() {
        if (mAlbumBean != null) {
            int count = Integer.parseInt(mAlbumBean.getPraisecount());
            count = count + 1;
            tv_praise_count.setText(String.valueOf(count));
            mAlbumBean.setPraisecount(String.valueOf(count));
            mAlbumBean.setPraisestate("1");
        } else if (mVideoBean != null) {
            int count = Integer.parseInt(mVideoBean.getPraisecount());
            count = count + 1;
            tv_praise_count.setText(String.valueOf(count));
            mVideoBean.setPraisecount(String.valueOf(count));
            mVideoBean.setPraisestate("1");
        }
        iv_praise.setImageResource(R.drawable.img_praise_h);
        tv_praise_count.setTextColor(getResources().getColor(R.color.red_light));
        // Reloads the praise names so the new name appears in the header.
        submitPraiseNameQeq();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, not key repeats, hands results back before the default back
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setDataToResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the launching intent with the bean updated with the adapter's reply total, under
     * result code 2, so the caller can update its row; either bean goes under the same extra key.
     */
    private void setDataToResult() {
        Intent intent = getIntent();
        if (mAlbumBean != null) {
            mAlbumBean.setReplytotal(((ClassBrandDetailAdapter) commonAdapter).getReplyTotalCount());
            intent.putExtra("ClassBrandAlbumBean", mAlbumBean);
        } else if (mVideoBean != null) {
            mVideoBean.setReplytotal(((ClassBrandDetailAdapter) commonAdapter).getReplyTotalCount());
            intent.putExtra("ClassBrandAlbumBean", mVideoBean);
        }
        setResult(2, intent);
        finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    /**
     * Does nothing when classId is empty; otherwise it reports success or failure by toast only
     * and leaves the screen open.
     */
    private void doShare2School() {
        if (!TextUtils.isEmpty(classId)) {
            JSONObject jsonObject = getShare2SchoolParams().getJsonObject();
            LogUtil.d(TAG, "doAudit: requestParams=" + jsonObject);

            MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
                public void onMySuccess(JSONObject response) {
                    Util.hideProgress();
                    LogUtil.d(TAG, "onMySuccess: response=" + response);

                    if ("0".equals(response.optString("code"))) {
                        Util.toast(R.string.share_successfully);
                    } else {
                        Util.toast(R.string.share_failed);
                    }
                }

                public void onMyError(VolleyError error) {
                    Util.hideProgress();
                    error.printStackTrace();
                    Util.toast(R.string.no_connection_title);
                }
            });
        }
    }

    private JsonRequest getShare2SchoolParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", ActionUtils.ACTION_CLASS_BRAND_SHARE_SCHOOL);
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        String id = "";
        String type = "";
        // The album is checked last, so it would win if both beans were set; with neither set, id
        // and type stay empty.
        if (mVideoBean != null) {
            id = mVideoBean.getId();
            type = "v";
        }
        if (mAlbumBean != null) {
            id = mAlbumBean.getId();
            type = "p";
        }
        req.put("id", id);
        req.put("type", type);
        req.put("sid", getApp().getMy().getSid());
        return req;
    }


    /**
     * Fetches the item when none was passed in; the whole response is parsed into the bean type
     * chosen by isVideo.
     */
    private void queryDataByServer() {
        JSONObject jsonObject = getDataParams().getJsonObject();
        LogUtil.d(TAG, "queryVideoDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryVideoDataByServer: response=" + response);
                try {
                    // Only a "0" code with a parsed bean stores it and posts WHAT_INIT_VIEW; other
                    // codes or a null bean report a refresh failure, while a missing code is only
                    // logged.
                    if ("0".equals(response.getString("code"))) {
                        if (isVideo) {
                            ClassBrandVideoBean bean = parseClassBrandVideoBeanItem(response, ClassBrandVideoBean.class);
                            if (bean != null) {
                                mVideoBean = bean;
                                myHandler.sendEmptyMessage(WHAT_INIT_VIEW);
                                return;
                            }
                        } else {
                            ClassBrandAlbumBean bean = parseClassBrandAlbumBeanItem(response, ClassBrandAlbumBean.class);
                            if (bean != null) {
                                mAlbumBean = bean;
                                myHandler.sendEmptyMessage(WHAT_INIT_VIEW);
                                return;
                            }
                        }
                    }
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onMyError(VolleyError error) {
                error.printStackTrace();
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * Uses its own command with action "2" for videos and "3" for albums.
     */
    private JsonRequest getDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "92");
        if (isVideo) {
            req.put("action", "2");
        } else {
            req.put("action", "3");
        }
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("id", id);
        return req;
    }

    //生成相册Item
    private ClassBrandAlbumBean parseClassBrandAlbumBeanItem(JSONObject jsonObject, Class<ClassBrandAlbumBean> clazz) {
        Gson gson = new Gson();
        // The bean's fields are read from the top level of the response object.
        return gson.fromJson(jsonObject.toString(), clazz);
    }

    //生成视频Item
    private ClassBrandVideoBean parseClassBrandVideoBeanItem(JSONObject jsonObject, Class<ClassBrandVideoBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), clazz);
    }

    /**
     * Saves the loop-play checkbox and, for albums, the cycle time; the result is shown only as a
     * toast.
     */
    private void saveCyCleData2Server() {
        Util.showProgress(ClassBrandDetailActivity.this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getSaveDataParams().getJsonObject();
        LogUtil.d(TAG, "saveCyCleData2Server: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveCyCleData2Server: response=" + response);
                Util.hideProgress();
                if ("0".equals(response.optString("code"))) {
                    Util.toast("设置成功");
                } else {
                    Util.toast("设置失败");
                }
            }

            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
    }

    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", "79");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        String id = "";
        String funType = "";
        // The cycle time is sent only for albums, matching initData2View, which shows the
        // cycle-time row only for albums.
        if (mAlbumBean != null) {
            id = mAlbumBean.getId();
            funType = "2";
            req.put("cycleTime", String.valueOf(currentCycleTime));
        } else if (mVideoBean != null) {
            id = mVideoBean.getId();
            funType = "3";
        }
        req.put("id", id);
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        // The checkbox maps to "1" when checked and "0" otherwise.
        req.put("cycle", cb_always_play.isChecked() ? "1" : "0");
        req.put("funType", funType);
        return req;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name joins a version prefix with TAG and is closed by the matching onPageEnd in
        // onPause.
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
