/*
 * Shows a paged feed of circle posts in a pull-to-refresh list, plus a collapsible card for the
 * school or the selected class above it. Each list response, success or error, sends a message to
 * cardHandler, which fetches the school card once. A successful school fetch then triggers the
 * class card fetch, and each stored card is drawn through WHAT_SHOW_CARD_VIEW. The range field
 * ("1" school, "2" class, set from the radio group) decides both which feed query is sent and
 * which card initData2CardView renders. The flags initClassCardData and initSchoolCardData keep a
 * card from being refilled until the range or the class changes.
 */
package com.teltaria.mt.circle.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.jf.component.SelectLabelPopWidow;
import com.norneren.classbrand.activity.ClassBrandAlbumActivity;
import com.norneren.classbrand.activity.ClassBrandAnnounceManageActivity;
import com.norneren.classbrand.activity.ClassBrandVideoActivity;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.QuickFunctionProvider;
import com.norneren.home.activity.ClassHonourActivity;
import com.norneren.home.bean.CardInfoBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.service.LemiService;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.school.activity.MixinVideoPlayerActivity;
import com.norneren.school.activity.StudentListActivity;
import com.norneren.school.activity.TeacherListActivity;
import com.norneren.util.LabelTypeProvider;
import com.norneren.view.EmojiFilter;
import com.teltaria.mt.circle.adapter.CircleListAdapter;
import com.teltaria.mt.circle.bean.MainCircleBean;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the radio, scroll, adapter-callback and item-click listeners itself, so each widget
 * in this screen reports back to this one object.
 */
public class CircleActivity extends LemePLVBaseActivity implements RadioGroup.OnCheckedChangeListener, AbsListView.OnScrollListener,
        CommonAdapter.CallBack, AdapterView.OnItemClickListener {
    public static final String TAG = CircleActivity.class.getSimpleName();
    private TextView tv_sel_type;
    private View headView;
    private EditText searchEdit;
    private TextView mSearchBtn ;
    private RadioGroup radioGroup;
    private DeleteDialog deleteDialog;
    private MainCircleBean circleBean;
    private TextView empty_text;
    private String selectType = "0";
    private SelectLabelPopWidow selectLabelPopWidow;
    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    private long mExitTime = 0;
    private AlertDialog dialog;
    private RelativeLayout ll_card;
    private ImageView iv_card_btn_show,iv_card_btn_hide,iv_card_head_photo;
    private TextView tv_card_name,tv_card_theme,tv_card_introduce,tv_card_head_name
            ,tv_card_student,tv_card_teacher,tv_card_class,tv_card_expand,tv_card_album
            ,tv_card_video,tv_card_notice,tv_card_honor;
    /**范围：1为校园，2为班级*/
    private String range = "1";
    private LinearLayout ll_card_head;
    /**
     * One-based page index sent as currpage; reset to 1 for every fresh query and incremented only
     * on pull-up.
     */
    private int PageNum = 1;
    /**
     * True once the class or school card's fields have been written to the views, so a repeat
     * render only resets the introduction text; at most one is true after a render, because
     * rendering one clears the other.
     */
    private boolean initClassCardData = false,initSchoolCardData = false;
    /**
     * Message codes for cardHandler; they need only be distinct from each other within this
     * handler.
     */
    private final int WHAT_HANDLE_INTRODUCE_VIEW = 10;
    private final int WHAT_GET_CLASS_CARD_INFO = 11;
    private final int WHAT_GET_SCHOOL_CARD_INFO = 12;
    private final int WHAT_SHOW_CARD_VIEW = 13;
    /**
     * Card data parsed from the server; null until the matching card query succeeds, and checked
     * for null before every use.
     */
    private CardInfoBean classCardbean,schoolCardbean;
    private Classes selClass;
    @SuppressLint("HandlerLeak")
    private Handler cardHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case WHAT_HANDLE_INTRODUCE_VIEW:
                    // Valid here because the message is sent from a View.post runnable, which runs
                    // after the text has been laid out; read before layout it could be 0.
                    int textLine = tv_card_introduce.getLineCount();
                    LogUtil.d(TAG, "名片简介文字行数="+textLine);
                    // Collapses the introduction to its two-line height every time new text
                    // arrives, so the label is reset to the expand text below to match.
                    setExpandIntroduceText(false);
                    if (textLine >= 2){
                        tv_card_expand.setText(R.string.expand);
                        tv_card_expand.setVisibility(View.VISIBLE);
                    }else if (textLine > 0){
                        //如只有一行文字则去掉展开收起
                        tv_card_expand.setVisibility(View.GONE);
                    }
                    // The visibility request travels in msg.obj as a boxed Boolean set by
                    // initCardIntroduce.
                    boolean show = (Boolean)msg.obj;
                    setCardViewVisibility(show);
                break;
                case WHAT_GET_CLASS_CARD_INFO:
                    // The class card is queried again on each message, unlike the school card, so
                    // a new class selection can refresh it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            queryCardInfoDataByServer(0);
                        }
                    }).start();
                    break;
                case WHAT_GET_SCHOOL_CARD_INFO:
                    // Fetches the school card only while none is stored; since every feed response
                    // sends this message, later list refreshes skip the query.
                    if (schoolCardbean == null){
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                queryCardInfoDataByServer(1);
                            }
                        }).start();
                    }

                    break;
                case WHAT_SHOW_CARD_VIEW:
                    initData2CardView(true);
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_circle);
        // Registers this activity in the app's history map under its class name.
        LemiApp.getInstance().getHistory().put(TAG, this);
        initActivity();
    }

    @Override
    protected void initData() {
        initDeleteDialog();
    }

    @Override
    protected void initView() {
        // The header must exist before initMainView calls addHeaderView with it.
        initHeadView();
        initMainView();

        initCardView();

    }
    /**初始化删除对话框*/
    private void initDeleteDialog(){
        deleteDialog = new DeleteDialog(this);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_del));
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {

            @Override
            public void deleteCallback(int position) {
                // The dialog hands back the list position it was opened with; the bean at that
                // position becomes the target of doDelete.
                circleBean = (MainCircleBean) commonAdapter.getItem(position);
                doDelete();
            }
        });
    }
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The search button is shown only while the field holds at least one character,
                // e.g. typing "a" shows it and clearing the field hides it.
                if( searchEdit.getText().toString().length()>0 ){
                    mSearchBtn.setVisibility(View.VISIBLE);
                }else{
                    mSearchBtn.setVisibility(View.GONE);
                }
            }
    };

    private void initHeadView() {
        headView = LayoutInflater.from(this).inflate(R.layout.head_circle_top_search, null);
        searchEdit = (EditText) headView.findViewById(R.id.et_circle_search);
        // EmojiFilter is applied to every character typed into the search box.
        searchEdit.setFilters(new InputFilter[]{new EmojiFilter()});
        searchEdit.addTextChangedListener(textWatcher);
        mSearchBtn =(TextView) headView.findViewById(R.id.btn_search);
        mSearchBtn.setOnClickListener(this);
    }

    private void initMainView() {
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        empty_text = (TextView) findViewById(R.id.empty_text);
        empty_text.setText(getString(R.string.request_again));

        tv_sel_type = (TextView) findViewById(R.id.tv_sel_type);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter starts with no data; handleHttpResult fills it page by page after each
        // query.
        commonAdapter = new CircleListAdapter(this,null, R.layout.item_circle);
        commonAdapter.setCallBack(this);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
        // The search header takes list position 0, so item positions from the list are shifted by
        // the header count; see onItemClick.
        refreshView.getRefreshableView().addHeaderView(headView);
        refreshView.getRefreshableView().setOnScrollListener(this);
        refreshView.setOnItemClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
    }
    /** 初始化名片界面组件，默认用内存数据初始化*/
    private void initCardView() {
        ll_card = (RelativeLayout) findViewById(R.id.fl_card);

        iv_card_btn_show = (ImageView) findViewById(R.id.iv_card_btn_show);
        tv_card_name = (TextView) findViewById(R.id.tv_card_name);
        tv_card_theme = (TextView) findViewById(R.id.tv_card_theme);
        tv_card_introduce = (TextView)findViewById(R.id.tv_card_introduce);
        tv_card_expand = (TextView)findViewById(R.id.tv_card_expand);
        tv_card_student = (TextView) findViewById(R.id.tv_card_student);
        tv_card_teacher = (TextView) findViewById(R.id.tv_card_teacher);
        tv_card_class = (TextView) findViewById(R.id.tv_card_class);
        tv_card_honor = (TextView)findViewById(R.id.tv_card_honor);
        tv_card_album = (TextView)findViewById(R.id.tv_card_album);
        tv_card_video = (TextView)findViewById(R.id.tv_card_video);
        tv_card_notice = (TextView)findViewById(R.id.tv_card_notice);
        ll_card_head = (LinearLayout)findViewById(R.id.ll_card_head);
        iv_card_head_photo = (ImageView) findViewById(R.id.iv_card_head_photo);
        tv_card_head_name = (TextView)findViewById(R.id.tv_card_head_name);
        iv_card_btn_hide = (ImageView)findViewById(R.id.iv_card_btn_hide);

        // Draws the expand label underlined and anti-aliased so it reads as a link.
        tv_card_expand.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        ll_card.setOnClickListener(this);
        iv_card_btn_show.setOnClickListener(this);
        tv_card_expand.setOnClickListener(this);
        tv_card_student.setOnClickListener(this);
        tv_card_teacher.setOnClickListener(this);
        tv_card_class.setOnClickListener(this);
        tv_card_honor.setOnClickListener(this);
        tv_card_album.setOnClickListener(this);
        tv_card_notice.setOnClickListener(this);
        tv_card_video.setOnClickListener(this);
        iv_card_btn_hide.setOnClickListener(this);

        // Kept in a field because the class picker result updates its id and name in place, and
        // the class card query reads its id.
        selClass = getApp().getSelClass();
        // On first start no card data is loaded yet, so this call only reaches
        // setCardViewVisibility, which leaves the card hidden while schoolCardbean is null.
        initData2CardView(true);//初始化view
    }

    @Override
    protected void setListenerToView() {
        tv_sel_type.setOnClickListener(this);
        empty_text.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Shows the time of this refresh as the pull header's last-updated label.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down always restarts from the first page.
                PageNum=1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page is requested only while loadFinish is true; otherwise the base
                // handler is told every page is already loaded, which ends the pull-up without a
                // request.
                if (loadFinish){
                    PageNum++;
                    requestNetworkData();
                }else{
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        queryMainDataByServer();
    }

    private void queryMainDataByServer() {
        // Request parameters are built from the current filter, page, range and search text at
        // call time.
        JSONObject json = doQuery().getJsonObject();
        LogUtil.d(TAG, "queryMainDataByServer:" + json.toString());
        MyRequest.requestPost("http://server.example/jsonclient", json, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG,"queryMainDataByServer: response=" + response);
                // Sent on both success and error, so the card fetch chain starts even when the
                // feed request fails.
                cardHandler.sendEmptyMessage(WHAT_GET_SCHOOL_CARD_INFO);
                // The adapter parses the response for PageNum and reports to the base httpHandler,
                // which handles list and empty-view state.
                Util.hideProgress();
                ((CircleListAdapter) commonAdapter).handleHttpResult(response, PageNum, MainCircleBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                cardHandler.sendEmptyMessage(WHAT_GET_SCHOOL_CARD_INFO);
                // On error only the loading view and progress are cleared; the list keeps whatever
                // it showed before.
                loadingView.setVisibility(View.GONE);
                LogUtil.d(TAG, error);
                Util.hideProgress();
            }
        });

    }

    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "103");
        req.put("action", "9");
        req.put("cid", getApp().getCid());
        req.put("tid", "0");// 圈子动态查询
        req.put("querytype", "2");
        req.put("label", selectType);
        // currpage is sent as a decimal string, e.g. page 3 becomes "3".
        req.put("currpage", PageNum + "");
        req.put("range", range);
/*    range：1为全园（查询整个学校的信息内容），为2时查班级内容(eg:"range":"1")*/
        if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            req.put("content", searchEdit.getText().toString().trim());
        }
        // classid is added only for the class range, read from the app's currently selected class.
        if("2".equals(range)){
            req.put("classid",getApp().getSelClass().getClassid() );//classid :班级id (range为2时，该参数必需)
        }
        return req;
    }

    @Override
    public void refresh(int pos) {
        deleteDialog.showDeleteDialog(pos);
    }

    @Override
    public void refresh(int type, int position) {
        // Records the tapped post so playVideo can read its video URL and id.
        circleBean = (MainCircleBean) commonAdapter.getItem(position);
        switch (type) {
            case R.id.ly_activity2:
                // Without a network a toast is shown; on Wi-Fi the video plays at once; on any
                // other network a confirmation dialog comes first.
                if (Util.isNetWorkAvailable(CircleActivity.this)) {
                    if (Util.isWIFIConnect(CircleActivity.this))
                        playVideo();
                    else
                        showTipDialog();
                }else
                    Util.toast("当前网络不可用!");

                break;
            default:
                break;
        }
    }

    private void showTipDialog() {
        // Dismisses any earlier tip dialog so repeated taps never stack two dialogs.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog = builder.setTitle("友情提示")
                .setMessage("您正在使用非wifi网络，播放将产生流量费用")
                .setCancelable(true)
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        playVideo();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    private void playVideo() {
        // Uses circleBean as set by the last refresh(type, position) call.
        LogUtil.i(TAG, "视频地址videoUrl=" + circleBean.getVideourl() + ",id=" + circleBean.getId());
        MixinVideoPlayerActivity.go2MixinVideoPlayer(CircleActivity.this, false, circleBean.getVideourl(), circleBean.getId());
    }

    private void doDelete() {
        JSONObject json = doDeleteReq().getJsonObject();
        Util.showProgress(this, getString(R.string.progress_requesting), false);
        MyRequest.requestPost("http://server.example/jsonclient", json, "103", new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                try {
                    // Only code "0" removes the post; any other code returns silently, and a
                    // response without code throws JSONException and shows the failure toast.
                    if (response.getString("code").equals("0")) {
                        // Removes the bean chosen in the delete dialog callback from the adapter's
                        // list, then redraws.
                        commonAdapter.getDatas().remove(circleBean);
                        commonAdapter.notifyDataSetChanged();
                        Util.toast(getString(R.string.ok_save_success));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.toast(R.string.error_save_fail);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                Util.toast(R.string.error_save_fail);
            }
        });
    }

    private JsonRequest doDeleteReq() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "103");
        req.put("action", "14");
        req.put("cid", LemiApp.getInstance().getCid());
        // Sends the logged-in user's id as the requester, while the feed query sends "0" as tid.
        req.put("tid", LemiApp.getInstance().getMy().getId());//请求者id
        // Identifies the post to delete by the id of circleBean.
        req.put("id", circleBean.getId());
        return req;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_text:
                // The empty-view retry clears the search text first, so the reload fetches page 1
                // unfiltered.
                searchEdit.setText("");
                Util.showProgress(CircleActivity.this, getString(R.string.submit_request_please_wait), false);
                PageNum = 1;
                requestNetworkData();
                break;
            case R.id.tv_sel_type://标签选择
                // The label popup is built once and reused; each later tap only shows it again
                // under the type label.
                if (selectLabelPopWidow == null) {
                    selectLabelPopWidow = new SelectLabelPopWidow(CircleActivity.this, LabelTypeProvider.getData(true), true);
                    selectLabelPopWidow.setCallback(new SelectLabelPopWidow.SelectLabelCallback() {
                        @Override
                        public void onItemClick(String id, String name) {
                            LogUtil.i(TAG, "onItemClick:id=" + id + ",name=" + name);
                            // The chosen label id becomes the label filter of every later query,
                            // and its name replaces the type label text.
                            selectType = id;
                            tv_sel_type.setText(name);
                            Util.showProgress(CircleActivity.this, getString(R.string.submit_request_please_wait), false);
                            PageNum = 1;
                            queryMainDataByServer();
                        }
                    });
                }
                selectLabelPopWidow.showAsDropDown(tv_sel_type, 0, 2);
                break;
            case R.id.iv_card_btn_show://点击展示名片按钮
                LogUtil.d(TAG,"点击名片显示按钮");
                if (ll_card.getVisibility() == View.GONE){
                    // The card is reopened only after both cards have loaded; until then the tap
                    // is only logged.
                    if (classCardbean == null || schoolCardbean == null) {
                        LogUtil.d(TAG, "班级校园名片信息未初始化！");
                        break;
                    }
                    initData2CardView(true);
                }
                break;
            case R.id.btn_search:
                // Clears focus and hides the keyboard before starting the search query for page 1.
                searchEdit.clearFocus();
                hideSoftInputView();
                Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
                PageNum = 1;
                requestNetworkData();
                break;
            case R.id.tv_card_expand:
                setCardExpandView();
                break;
            case R.id.tv_card_student:
                LogUtil.d(TAG,"点击学生");
                startActivity(new Intent(this,StudentListActivity.class));
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.tv_card_teacher:
                LogUtil.d(TAG,"点击教师");
                Intent goTeacherList = new Intent(this, TeacherListActivity.class);
                // Passes true for "school" only when the school range is active.
                goTeacherList.putExtra("school",range.equals("1"));
                startActivity(goTeacherList);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.tv_card_class:
                LogUtil.d(TAG,"点击班级");
                Intent intent = new Intent(this, SelClassesByGradeActivity.class);
                intent.putExtra("mPageNum",0);
                // Passes the current class name so the picker can show it; the result comes back
                // through onActivityResult.
                intent.putExtra("classname",selClass.getClassname());
                intent.putExtra("showSchool",false);
                startActivityForResult(intent,LemiActivity.SELECT_CLASS);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.tv_card_honor:
                LogUtil.d(TAG,"点击荣誉");
                startActivity(new Intent(this,ClassHonourActivity.class));
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.tv_card_album:
                LogUtil.d(TAG,"点击相册");
                startActivity(new Intent(this,ClassBrandAlbumActivity.class));
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.tv_card_video:
                LogUtil.d(TAG,"点击视频");
                startActivity(new Intent(this,ClassBrandVideoActivity.class));
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.tv_card_notice:
                LogUtil.d(TAG,"点击通知");
                startActivity(new Intent(this,ClassBrandAnnounceManageActivity.class));
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.iv_card_btn_hide:
                LogUtil.d(TAG,"点击名片隐藏按钮");
                // Hiding the card reveals the floating show button so the card can be opened
                // again.
                if (ll_card.getVisibility() == View.VISIBLE) {
                    ll_card.setVisibility(View.GONE);
                    if (iv_card_btn_show.getVisibility() == View.GONE){
                        iv_card_btn_show.setVisibility(View.VISIBLE);
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each radio button carries its range value in its tag, e.g. a button tagged 2 switches to
        // the class range.
        View viewChecked = group.findViewById(checkedId);
        range = String.valueOf(viewChecked.getTag());
        //存储
        ((CircleListAdapter)commonAdapter).setRange(range);
        // Clears the search only when it has text, so a range switch never keeps an old filter.
        if(!TextUtils.isEmpty(searchEdit.getText().toString())) searchEdit.setText("");
        initData2CardView(true);//不用请求数据获取名片信息，直接在本地取
        Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
        PageNum = 1;
        requestNetworkData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // State 1 is SCROLL_STATE_TOUCH_SCROLL; clearing focus then takes focus off the search
        // field once the user drags the list.
        if (1 == scrollState){
            View current = getCurrentFocus();
            if (current != null){
                current.clearFocus();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Reacts only once the header row has scrolled off, e.g. firstVisibleItem 1 or more.
        if (firstVisibleItem != 0){
            if (ll_card.getVisibility() == View.VISIBLE) {
                ll_card.setVisibility(View.GONE);
            }

            // In range "0" the show button stays hidden; in other ranges it appears so the hidden
            // card can be reopened.
            if (!"0".equals(range) && iv_card_btn_show.getVisibility() == View.GONE) {
                iv_card_btn_show.setVisibility(View.VISIBLE);
            } else if ("0".equals(range) && iv_card_btn_show.getVisibility() == View.VISIBLE) {
                iv_card_btn_show.setVisibility(View.GONE);
            }

        }
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeated key events from a held button are ignored; only a fresh back press counts.
        if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) {
            long currentTime = System.currentTimeMillis();
            // Two back presses within 2000 ms exit: e.g. a press at 10000 ms stores mExitTime and
            // is consumed, a second at 11500 ms (1500 ms later) signs out and finishes.
            if ((currentTime - mExitTime) > 2000L) {
                Util.toast(getString(R.string.normal_exit_app));
                mExitTime = currentTime;
                return true;
            } else {
                // 发送注销广播
                Intent intent = new Intent(LemiService.ACTION_LOGOUT);
                intent.putExtra("mobile", LemiApp.getInstance().getCid());
                sendBroadcast(intent);
                getApp().setFirstLoginQuest("1");
                QuickFunctionProvider.clearFunctionList();
                LemiApp.getInstance().getMc().closeConnection();
                MobclickAgent.onProfileSignOff();
                finish();
            }


        }
        // Reached only on the exit press or for other keys; the first back press has already
        // returned true.
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void finish() {
        LogUtil.i(TAG, "finish");
        super.finish();
    }

    /** 根据是否需要初始化处理对应的数据到内存名片中*/
    private void initData2CardView(boolean show){
        // Holds the values of the card chosen below; assigned only on paths that go on to fill the
        // views, since every other path returns first.
        String name,theme,introduce,photoUrl,headName ;
        if ("2".equals(range)){
            // Refills the class card only when it is not already shown and its data exists;
            // otherwise only the introduction or the visibility is refreshed.
            if (!initClassCardData && classCardbean != null) {
                name = classCardbean.name;
                theme = classCardbean.theme;
                introduce = classCardbean.introduce;
                photoUrl = classCardbean.photoUrl;
                headName = classCardbean.headName;
            } else {
                if (classCardbean != null){
                    LogUtil.d(TAG,"重置简介内容");
                    initCardIntroduce(classCardbean.introduce,show);
                } else {
                    LogUtil.d(TAG,"班级名片：不做什么操作");
                    setCardViewVisibility(show);
                }
                return;
            }
            // Marks the class card as drawn and clears the school flag, so switching back to the
            // school range refills the school card.
            initClassCardData = true;
            initSchoolCardData = false;
            // Student and class buttons are shown only on the class card; the school branch hides
            // them.
            tv_card_student.setVisibility(View.VISIBLE);
            tv_card_class.setVisibility(View.VISIBLE);
        }else if ("1".equals(range)){
            if (!initSchoolCardData && schoolCardbean != null){
                name = schoolCardbean.name;
                theme = schoolCardbean.theme;
                introduce = schoolCardbean.introduce;
                photoUrl = schoolCardbean.photoUrl;
                headName = schoolCardbean.headName;
            } else {
                if (schoolCardbean != null){
                    LogUtil.d(TAG,"重置简介内容");
                    initCardIntroduce(schoolCardbean.introduce,show);
                }else {
                    LogUtil.d(TAG,"校园名片：不做什么操作");
                    setCardViewVisibility(show);
                }
                return;
            }
            initClassCardData = false;
            initSchoolCardData = true;
            tv_card_student.setVisibility(View.GONE);
            tv_card_class.setVisibility(View.GONE);
        }else {
            initClassCardData = false;
            initSchoolCardData = false;
            ll_card.setVisibility(View.GONE);
            iv_card_btn_show.setVisibility(View.GONE);
            return;
        }
        String str_not_setting = getString(R.string.not_setting);
        // Empty values are shown as the not-set string instead of blank text.
        tv_card_name.setText(TextUtils.isEmpty(name) ? str_not_setting : name);
        tv_card_theme.setText(TextUtils.isEmpty(theme) ? str_not_setting : theme);
        tv_card_head_name.setText(TextUtils.isEmpty(headName) ? str_not_setting : headName);

        ImageLoader.getInstance().displayImage(photoUrl, iv_card_head_photo, Util.getDisplayImageOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s , View view) {

            }

            @Override
            public void onLoadingFailed(String s , View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (bitmap != null) {
                    int w = bitmap.getWidth(),h = bitmap.getHeight();
                    LogUtil.i(TAG, "onLoadingComplete--bitmap W=" + w + ", h=" + h);
                    // Stretches the photo to the view for images that are square or narrow: e.g.
                    // 100x100 gives 1.0 and is stretched, 200x100 gives 2.0 and keeps the default
                    // scale type; h > 0 guards the division.
                    if(h > 0 && (float) w/h <= 1.15){
                        ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String s , View view) {

            }
        });
        // The introduction is set last, and it also applies the requested card visibility through
        // the handler.
        initCardIntroduce(introduce,show);
    }
    /**
     * Sets the introduction text, then defers line counting and card visibility to the handler
     * until after layout.
     */
    private void initCardIntroduce(String intro,final boolean show){
        if (TextUtils.isEmpty(intro)){
            tv_card_introduce.setVisibility(View.GONE);
            tv_card_expand.setVisibility(View.GONE);
            tv_card_introduce.setText(R.string.not_setting);
        }else {
            tv_card_introduce.setText(intro);
        }
        tv_card_introduce.setVisibility(View.VISIBLE);
        tv_card_expand.setVisibility(View.VISIBLE);
        // Posting to the view runs after the new text is measured, so the handler sees a real line
        // count.
        tv_card_introduce.post(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.obj = show;
                msg.what = WHAT_HANDLE_INTRODUCE_VIEW;
                cardHandler.sendMessage(msg);
            }
        });
    }

    private void setCardViewVisibility(boolean show){
        // Opens the card only when it is hidden, show is requested and the school card is loaded;
        // the school card is checked even in the class range.
        if (ll_card.getVisibility() == View.GONE && show) {
            if (schoolCardbean != null ){
                ll_card.setVisibility(View.VISIBLE);
                iv_card_btn_show.setVisibility(View.GONE);
                LogUtil.d(TAG,"CardView，显示名片");
            }
        }else if (!show){
            ll_card.setVisibility(View.GONE);
            iv_card_btn_show.setVisibility(View.VISIBLE);
            LogUtil.d(TAG,"CardView，隐藏名片");
        }else {
            LogUtil.d(TAG,"setCardViewVisibility,不做任何操作");
        }
    }
    /**type,0:获取班级名片信息，1:获取校园名片信息*/
    private void queryCardInfoDataByServer(final int type){
        // Runs on a worker thread started by cardHandler; results are stored by showCardInfoData,
        // which routes drawing back through the handler.
        JSONObject json = doQueryCardInfoData(type).getJsonObject();
        String info = type == 0 ? "班级" : "校园";
        LogUtil.d(TAG, "queryCardInfoDataByServer:"+ info +"--" + json.toString());
        MyRequest.requestPost("http://server.example/jsonclient", json, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG,"queryCardInfoDataByServer:" + info +"--"+ response.toString());
                showCardInfoData(response,type);
                // Only after a school card response is the class card requested, which gives the
                // order school first, then class.
                if (type == 1)cardHandler.sendEmptyMessage(WHAT_GET_CLASS_CARD_INFO);
            }

            @Override
            public void onMyError(VolleyError error) {
                // A failed card query is only logged; the stored card stays as it was and no
                // further query follows.
                LogUtil.d(TAG, error);
            }
        });
    }

    private JsonRequest doQueryCardInfoData(int type) {
        JsonRequest req = new JsonRequest();
        req.put("cmd","103");
        // Type 0 queries the selected class by classid; any other type queries the school by the
        // user's sid.
        if(type == 0){
            req.put("action", ActionUtils.ACTION_CIRLE_CLASS_CARD_INFO);
            req.put("classid",selClass.getClassid());
        }else {
            req.put("action", ActionUtils.ACTION_CIRLE_SCHOOL_CARD_INFO);
            req.put("sid",getApp().getMy().getSid());
        }

        req.put("cid",getApp().getCid());
        req.put("tid", "0");

        return req;
    }
    /** 根据type用json数据刷新名片信息*/
    private void showCardInfoData(JSONObject json ,int type){
        // Only code "0" with a non-empty body array is used, and only its first element; anything
        // else leaves the stored card unchanged.
        if ("0".equals(json.optString("code"))){
            JSONArray array = json.optJSONArray("body");
            if (array != null && array.length() > 0){
                JSONObject obj =array.optJSONObject(0);
                if (obj != null) {
                    CardInfoBean cardInfoBean = new CardInfoBean();
                    if(type == 0){
                        // Only the class card records an id; the school card leaves id unset.
                        cardInfoBean.id = obj.optString("classid");
                        cardInfoBean.name = obj.optString("cname");
                        cardInfoBean.theme = obj.optString("chdeclaration");
                        cardInfoBean.photoUrl = obj.optString("headmasterurl");
                        cardInfoBean.introduce = obj.optString("classdesc");
                        cardInfoBean.headName = obj.optString("headmaster");
                        classCardbean = cardInfoBean;
                        // Each stored card triggers a render, which draws only the card matching
                        // the current range.
                        cardHandler.sendEmptyMessage(WHAT_SHOW_CARD_VIEW);
                    }else {
                        cardInfoBean.name = obj.optString("sname");
                        cardInfoBean.theme = obj.optString("schoolmotto");
                        cardInfoBean.photoUrl = obj.optString("icon");
                        cardInfoBean.introduce = obj.optString("schooltext");
                        cardInfoBean.headName = obj.optString("name");
                        schoolCardbean = cardInfoBean;
                        // Always sends WHAT_SHOW_CARD_VIEW after storing the school card, so it is
                        // drawn if the school range is active.
                        cardHandler.sendEmptyMessage(WHAT_SHOW_CARD_VIEW);
                    }
                }
            }
        }
    }
    /**
     * Sizes the introduction box: collapsed allows 2 lines within a sixth of screen height minus
     * 20, expanded allows 10 lines within half of it minus 20.
     */
    private void setExpandIntroduceText(boolean isExpand){
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tv_card_introduce.getLayoutParams();
        int oneLineHeight = tv_card_introduce.getLineHeight();
        int lineCount = tv_card_introduce.getLineCount();
        LogUtil.d(TAG,"IntroduceText,width=" + params.width + ",height=" + params.height
        +",oneLineHeight="+ oneLineHeight + ",lineCount=" + lineCount);
        int setMaxLine;
        // Worked example with screenHight 1920 and line height 50: collapsed gives cap 300 and
        // 2*50=100, so height 110; expanded gives cap 940 and 10*50=500, so height 510.
        int h = Util.screenHight/6 - 20;
        if (isExpand){
            setMaxLine = 10;
            h = Util.screenHight/2 - 20;
        } else setMaxLine = 2;

        // The cap applies only when the requested lines exceed it and the text is laid out; e.g.
        // line height 100 expanded needs 1000 > 940, so height 940.
        if (oneLineHeight > 0 && lineCount > 0 && oneLineHeight * setMaxLine  > h ){
            params.height = h;
        }else {
            // Adds 10 pixels of padding to the line-based height; before layout, a line count of 0
            // also lands here.
            params.height = oneLineHeight * (setMaxLine) + 10;
        }
        tv_card_introduce.setLayoutParams(params);
        // Lets text beyond the fixed height scroll inside the box.
        tv_card_introduce.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_card_introduce.invalidate();
    }
    private void setCardExpandView(){
        // Toggles only while the label is visible, choosing the direction by comparing the label
        // text with the expand string.
        if (tv_card_expand.getVisibility() == View.VISIBLE){
            String text = getString(R.string.expand);
            String show = tv_card_expand.getText().toString();
            if (show.equals(text)){
                LogUtil.d(TAG,"点击展开");
                tv_card_expand.setText(R.string.pack_up);
                setExpandIntroduceText(true);
            }else {
                LogUtil.d(TAG,"点击收起");
                tv_card_expand.setText(text);
                setExpandIntroduceText(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code, not the request code.
        switch (resultCode) {
            case LemiActivity.SELECT_CLASS://选择班级返回
                if (data != null) {
                    if (data.hasExtra("classid") && data.hasExtra("classname")){
                        String classid = data.getStringExtra("classid");
                        String classname = data.getStringExtra("classname");
                        // Only a different class id resets the class card flag, refetches the
                        // class card and reloads the list from page 1; picking the same class
                        // changes nothing.
                        if ( !classid.equals(selClass.getClassid()) ){
                            selClass.setClassid(classid);
                            selClass.setClassname(classname);
                            initClassCardData = false;
                            cardHandler.sendEmptyMessage(WHAT_GET_CLASS_CARD_INFO);
                            PageNum = 1;
                            requestNetworkData();
                        }
                    }
                }
                break;
            case 100:
            if (data != null){
                // Replaces the post at the returned position with the bean edited in the detail
                // screen, then rebinds the list.
                ArrayList<MainCircleBean> list = (ArrayList<MainCircleBean>) commonAdapter.getDatas();
                int position = data.getIntExtra("position", 0);
                MainCircleBean obviousDetail = data.getParcelableExtra("bean");
                list.set(position,obviousDetail);
                ((CircleListAdapter) commonAdapter).bindData(list);
                commonAdapter.notifyDataSetChanged();
                // The break sits inside the null check, so a missing intent falls through to the
                // next case and reloads page 1.
                break;
            }
            // 无返回数据时按刷新处理
            case 0x1001:
                PageNum = 1;
                requestNetworkData();
                break;
        }
    }

    /** 点击打开动态详情*/
    @Override
    public void onItemClick(AdapterView<?> parent,View view,int position, long id) {
        // Subtracts the header views so positions map to adapter data: with one header, list
        // position 3 becomes data index 2, and taps on headers give negative values and are
        // ignored.
        int innerPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
        if (innerPosition >=0 ) {
            Intent intent = new Intent(this,CircleDetailActivity.class);
            circleBean = (MainCircleBean) commonAdapter.getDatas().get(innerPosition);
            intent.putExtra("bean",circleBean);
            intent.putExtra("position",innerPosition);
            // Label "20" posts open the detail screen with isVideo set.
            if(circleBean.getLabel().equals("20")) intent.putExtra("isVideo",true);
            // Opened for result 100 so edits made in the detail screen can replace the row on
            // return.
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
        }
    }

}
