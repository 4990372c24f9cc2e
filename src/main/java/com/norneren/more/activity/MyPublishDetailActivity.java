/*
 * Shows one of the signed-in user's own circle posts, passed in as a CircleBean under the "life"
 * extra. The post sits in a header view above a paged, pull-to-refresh list of replies, with a
 * footer bar for reply and praise counts, a reply box and share. initView reads bean and imm, so
 * it relies on initData having run first. Every reply page load, whether it succeeds or fails,
 * also refetches the list of people who praised the post. Sending a reply reloads the replies, and
 * praising bumps the local counter. Leaving by the back view or the back key hands the bean, with
 * its reply total refreshed, back to the caller with result code 2.
 */
package com.norneren.more.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.leme.jf.common.base.LemePLVBaseActivity;
import cc.leme.jf.mt.client.ui.ImagePagerActivity;
import cc.leme.jf.mt.client.ui.WebViewActivity;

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
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.activity.PraiseDetailActivity;
import com.norneren.home.bean.PraisePeopleBean;
import com.norneren.more.adapter.PublishDetailAdapter;
import com.norneren.more.bean.CircleBean;
import com.norneren.more.bean.PublishReplyBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.view.EmojiFilter;
import com.teltaria.mt.circle.activity.GrowthDairyReportActivity;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the TextWatcher for the reply box and as the photo grid's item listener. Views
 * registered with setOnClickListener(this) are all routed through onClick by view id.
 */
public class MyPublishDetailActivity extends LemePLVBaseActivity implements TextWatcher,ClassBrandAlbumAuditAdapter.OnItemClickListener{
    /**
     * Log标记
     */
    private static String TAG = MyPublishDetailActivity.class.getSimpleName();
    private TextView report_tv;
    private TextView show_publish_name_tv;
    private TextView show_publish_time_tv;
    private TextView content_tv;
    private TextView label_tv;
    private RelativeLayout ly_bottom;
    private View detailHeader;
    private TextView mReplyCount;
    private TextView mPraiseCount;
    /**
     * The post being shown, read from the intent in initData. Praising changes its count and
     * state, and leaving writes its reply total and returns it to the caller.
     */
    private CircleBean bean;
    private ImageView iv_edit_reply;
    private EditText input_edittext;
    private FrameLayout mReplyLayout;
    private FrameLayout mPraiseLayout;
    private RelativeLayout ly_reply_layout;
    private TextView tv_reply_send;
    private TextView tv_title;
    private ImageView iv_share;
    private InputMethodManager imm;
    private ImageView user_photo_iv;
    private ImageView show_photo_imageview; ///显示图片
    /**
     * Shows the praising users' names as separate tappable spans, followed by a tappable count
     * suffix.
     */
    private TextView tv_parise_people;//点赞人员姓名显示
    private LinearLayout ly_praise_layout;//点赞人员的布局
    /**
     * People who praised the post, from the latest praise-name response. Each index matches the
     * name span of the same index built in addClickablePart. The list is replaced only when the
     * response carries a non-empty array, so an empty array keeps the previous entries.
     */
    private List<PraisePeopleBean> rows = new ArrayList<PraisePeopleBean>();
    private StringBuilder praisePeoples;
    private ImageView back;
    /**
     * 1-based reply page sent as currpage. A pull-down resets it to 1 and a pull-up adds 1 before
     * the request.
     */
    private int PageNum = 1;
    /**
     * Reply target set when a reply row is tapped and sent with the next reply. doResult clears it
     * after the send answers, so a later reply goes to the post itself.
     */
    private String replyName = "";
    private String replycontent = "";
    private RelativeLayout show_image_linear;
    private XGridView gv_photo;
    /**
     * Created on the first photo list and rebound afterwards, so the grid keeps one adapter and
     * listener.
     */
    private ClassBrandAlbumAuditAdapter gridImageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_publish_detail);
        initActivity();
    }

    @Override
    protected void initData() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Can be null if the extra is absent. initMainData and initHeadData dereference it without
        // a check, while the request builders test it.
        bean = (CircleBean) getIntent().getParcelableExtra("life");
    }
    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        loadingView = findViewById(R.id.ly_loading);
        loadingView.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_list_item);
        // Inflated without a parent because it is added to the ListView as a header, which shifts
        // list positions by one row.
        detailHeader = LayoutInflater.from(this).inflate(R.layout.growth_diary_detail_header, null);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        commonAdapter = new PublishDetailAdapter(this,null, R.layout.growth_diary_detail_listview_item);

        // The header is added before setAdapter, the order older ListView versions require for
        // header views.
        refreshListView.getRefreshableView().addHeaderView(detailHeader);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
        // The view lookups must run before the data methods, which write into the fields those
        // lookups fill.
        initMainView();
        initHeadView();
        initHeadData();
        initMainData();

    }

    /**
     * 初始化表尾的数据源
     */
    private void initMainData() {
        // An empty string skips the parse and falls to the last branch, showing empty text. For
        // example, "150" shows "99+", "0" hides the badge and "12" shows "12". The same rules
        // apply to the praise count below.
        if (!bean.getReplytotal().equals("") && Integer.valueOf(bean.getReplytotal()) >99){
            mReplyCount.setText("99+");
        }else if (bean.getReplytotal().equals("0")){
            mReplyCount.setVisibility(View.INVISIBLE);
        }else {
            mReplyCount.setText(bean.getReplytotal());
        }

        if (!bean.getPraisecount().equals("") && Integer.valueOf(bean.getPraisecount()) >99){
            mPraiseCount.setText("99+");
        }else if (bean.getPraisecount().equals("0")){
            mPraiseCount.setVisibility(View.INVISIBLE);
        }else {
            mPraiseCount.setText(bean.getPraisecount());
        }
    }

    /**
     * 初始化表尾的组件
     */
    private void initMainView() {
        iv_edit_reply = (ImageView) findViewById(R.id.iv_edit_reply);
        input_edittext = (EditText) findViewById(R.id.input_edittext);
        mReplyLayout = (FrameLayout) findViewById(R.id.ly_reply_count);
        mPraiseLayout = (FrameLayout) findViewById(R.id.ly_praise_count);
        mReplyCount = (TextView) findViewById(R.id.tv_reply_count);
        mPraiseCount = (TextView) findViewById(R.id.tv_praise_count);
        ly_reply_layout = (RelativeLayout) findViewById(R.id.ly_reply_layout);
        tv_reply_send = (TextView) findViewById(R.id.tv_reply_send);
        tv_title = (TextView) findViewById(R.id.tv_title);

        iv_share = (ImageView) findViewById(R.id.iv_share);
        input_edittext.setFilters(new InputFilter[]{new EmojiFilter()});
        tv_reply_send.setOnClickListener(this);
        input_edittext.addTextChangedListener(this);
        iv_edit_reply.setOnClickListener(this);
        mReplyLayout.setOnClickListener(this);
        mPraiseLayout.setOnClickListener(this);
        iv_share.setOnClickListener(this);
    }

    private void initHeadData() {
        // Name and avatar come from the signed-in user rather than from bean, since this screen
        // only shows the user's own post.
        ly_bottom.setVisibility(View.GONE);
        show_publish_name_tv.setText(getApp().getMy().getUserName());

        show_publish_time_tv.setText(Util.strToDate(0,bean.getOpertime(),"yyyy-MM-dd HH:mm:ss"));
        label_tv.setVisibility(View.INVISIBLE);
        if(TextUtils.isEmpty(bean.getContent())) content_tv.setVisibility(View.GONE);
        else {
            content_tv.setVisibility(View.VISIBLE);;
            content_tv.setText(bean.getContent());
        }

        ImageLoader.getInstance().displayImage(Util.getSmallPath(getApp().getMy().getCphotourl(), null), user_photo_iv,
        ImageUtil.initImageOptions(null, R.drawable.my_default_photo));
        // The emptiness check cuts the string at its last ';', so "a;b;" is tested as "a;b", while
        // the grid is built from the full string. With images the grid is shown and the
        // single-photo container hidden. Without them only the single ImageView is hidden.
        if(!TextUtils.isEmpty(bean.getFiles())){
            if(Util.getImageOriginalList(bean.getFiles().substring(0, bean.getFiles().lastIndexOf(";")).toString(), "@900w_506h_0e_100sh.jpg").size()!=0){
                gv_photo.setVisibility(View.VISIBLE);
                show_image_linear.setVisibility(View.GONE);
                initPhotourlListToView(Util.getImageOriginalList(bean.getFiles(), "@900w_506h_0e_100sh.jpg"));
            }else
                show_photo_imageview.setVisibility(View.GONE);

        }else
            show_photo_imageview.setVisibility(View.GONE);
    }
    /**
     * 记录图片
     */
    private void initPhotourlListToView(List<String> files){
        // Column count follows the image count: 1 to 3 images give that many columns, 4 gives a
        // 2x2 layout, and 5 or more give 3 columns.
        if (files.size() <= 3 ) gv_photo.setNumColumns(files.size());
        else if (files.size() == 4) gv_photo.setNumColumns(2);
        else gv_photo.setNumColumns(3);
        ArrayList<String> data = new ArrayList<String>();
        // At most nine images are shown. For example, 12 URLs keep only the first 9, and the pager
        // later opens over these same 9.
        if (files.size() >= 9)
            data.addAll(files.subList(0, 9));
        else
            data.addAll(files);
        LogUtil.d(TAG, "photourl size = " + data.size());
        if(gridImageAdapter==null) {
            gridImageAdapter = new ClassBrandAlbumAuditAdapter(this, data,false,false);
            gv_photo.setAdapter(gridImageAdapter);
            gridImageAdapter.setOnItemClickListener(this);
        }else{
            gridImageAdapter.bindData(data);
        }
    }
    private void initHeadView(){
        show_publish_name_tv = (TextView) detailHeader.findViewById(R.id.tv_show_publish_name);
        report_tv = (TextView) detailHeader.findViewById(R.id.tv_report);
        show_publish_time_tv = (TextView) detailHeader.findViewById(R.id.tv_show_publish_time);
        label_tv = (TextView) detailHeader.findViewById(R.id.tv_label);
        content_tv = (TextView) detailHeader.findViewById(R.id.tv_content);
        user_photo_iv = (ImageView) detailHeader.findViewById(R.id.iv_user_photo);
        show_photo_imageview = (ImageView) detailHeader.findViewById(R.id.iv_show_photo);
        ly_bottom = (RelativeLayout) detailHeader.findViewById(R.id.ll_bottom);
        tv_parise_people = (TextView) detailHeader.findViewById(R.id.tv_praise_people);
        ly_praise_layout = (LinearLayout) detailHeader.findViewById(R.id.ll_praise);
        show_image_linear = (RelativeLayout) detailHeader.findViewById(R.id.ll_show_image);
        gv_photo = (XGridView) detailHeader.findViewById(R.id.gv_photo);
        // Sizes the single-photo view to a third of the screen height by editing its existing
        // layout params in place.
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams)show_photo_imageview.getLayoutParams();
        mParams.height = Util.screenHight/3;
        show_photo_imageview.setOnClickListener(this);
        report_tv.setOnClickListener(this);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label uses the current time with abbreviated date and time
                // parts.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 更新显示的label
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down always reloads from page 1, so the adapter receives page 1 and can
                // replace rather than append.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // loadFinish is cleared at the start of every requestNetworkData. The next page is
                // fetched only when it is true again; otherwise the handler gets
                // LOAD_ALL_DATA_SUCCESS to end the pull without a request.
                if (loadFinish) {
                    PageNum +=1;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.i("position=" + position);
                // Taps are ignored while there are no replies, which also covers taps on the
                // header rows.
                if(commonAdapter.getDatas()!=null && commonAdapter.getDatas().size()!=0){
                    // Two rows precede the replies in this list, so position 2 maps to reply 0 and
                    // positions 0 and 1 are skipped by the index check.
                    int index = position-2;
                    if(index>=0){
                        List<PublishReplyBean> list = ((PublishDetailAdapter)commonAdapter).getDatas();
                        PublishReplyBean replyBean  = list.get(index);
                        // Remembers whom and what is being answered for doAdd. It also puts the
                        // name in the hint and forces the keyboard onto the reply box.
                        replyName = replyBean.getOpername();
                        replycontent = replyBean.getContent();
                        input_edittext.setHint(getString(R.string.reply) + replyName);
                        input_edittext.requestFocus();
                        imm.showSoftInput(input_edittext, InputMethodManager.SHOW_FORCED);
                    }
                }
            }
        });
    }


    @Override
    protected void requestNetworkData() {
        // Cleared before sending so that a pull-up during an active load does not fire another
        // page request.
        loadFinish = false;
        // doQuery reads PageNum when it is built, so callers must set PageNum before calling this
        // method.
        JsonRequest requestParams = doQuery();
        JSONObject jsonObject = requestParams.getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost("http://www.app-host.example/jsonclient", jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                // The praise-name refresh is chained to both outcomes, so every reply load,
                // including a failed one, also reloads the praise names.
                sumbitPraiseNameQeq();
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                ((PublishDetailAdapter)commonAdapter).handleHttpResult(response, PageNum, PublishReplyBean.class, httpHandler);
                // Replaces the count set in initMainData with the adapter's total as given,
                // without the 99+ cap.
                mReplyCount.setText(((PublishDetailAdapter)commonAdapter).getReplyTotalCount());
            }

            @Override
            public void onMyError(VolleyError error) {
                sumbitPraiseNameQeq();
                error.printStackTrace();
                Util.toast("网络连接异常");
                // Tells the shared handler the refresh failed so the pull-to-refresh state can be
                // reset.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "104");
        req.put("action", "1");
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        if (bean != null) {
            // masterid is only sent when bean exists. currpage carries PageNum as a string, for
            // example "3".
            req.put("masterid", bean.getId());
        }
        req.put("currpage", PageNum + "");
        return req;
    }
    /**
     * 姓名
     */
    private void sumbitPraiseNameQeq() {
        // Fetches the users who praised this post and renders them through doPraisePeopleReuslt. A
        // failure only shows a toast and leaves the current names in place.
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost("http://www.app-host.example/jsonclient", jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                doPraisePeopleReuslt(response);
                LogUtil.d(TAG, "onMySuccess: response=" + response);

            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "103");
        req.put("action", "13");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        // Unlike the other request builders, this one reads bean without a null check.
        req.put("id", bean.getId());
        req.put("type", "1");
        return req;
    }

    private void doPraisePeopleReuslt(JSONObject response) {
        try {
            // Only code "0" is handled. Any other code, or a missing field raising JSONException,
            // leaves the praise row unchanged.
            if ("0".equals(response.getString("code"))) {
                if (response.has("growpraise") && response.getJSONArray("growpraise").length() >= 1) {
                    JSONArray ja = response.getJSONArray("growpraise");
                    rows = parseItems(ja, PraisePeopleBean.class);
                }

                // The row becomes visible only when rows is non-empty, so a post with no praise
                // keeps whatever visibility the layout gives it.
                if (rows.size() != 0) {
                    ly_praise_layout.setVisibility(View.VISIBLE);
                    praisePeoples = new StringBuilder();
                    for (int i = 0; i < rows.size(); i++) {
                        praisePeoples.append(rows.get(i).getUsername() + "、");
                    }
                    LogUtil.d(TAG, praisePeoples.toString());
                    // Drops the trailing separator. For example, rows Ann and Bo build "Ann、Bo、",
                    // which becomes "Ann、Bo".
                    String likeUsers = praisePeoples.substring(0, praisePeoples.lastIndexOf("、")).toString();
                    LogUtil.d(TAG, "截取之后的" + likeUsers);
                    // LinkMovementMethod is required for the ClickableSpans set below to receive
                    // taps.
                    tv_parise_people.setMovementMethod(LinkMovementMethod.getInstance());
                    tv_parise_people.setText(addClickablePart(likeUsers), TextView.BufferType.SPANNABLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each name from the joined string gets its own span, then a count suffix is appended with a
     * second span type. Offsets skip one character for each separator. For example, "Ann、Bo" gives
     * Ann [0,3) and Bo [4,6). The suffix then runs from 6 to the new end.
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
                // Captures the loop index so each span opens the rows entry at the same position
                // as its name.
                final int finalI = i;
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (rows.size() != 0) {
                            // Opens the tapped user's home page in WebViewActivity, passing the
                            // page title, a flag to hide the web menu and a share flag.
                            String url = "http://www.app-host.example/share?id=" + rows.get(finalI).getId() + "&oper=" + rows.get(finalI).getOper() + "&t=5";
                            Intent goPersonInfo = new Intent(MyPublishDetailActivity.this,WebViewActivity.class);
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
                        // Names are drawn in a fixed blue without underline so they read as links
                        // without the default link style.
                        ds.setColor(Color.parseColor("#32aaf6"));
                        ds.setUnderlineText(false);
                    }
                }, start, end, 0);

            }
        }
        // The number in the suffix is the count of split names, which equals rows.size() when no
        // name contains the separator.
        ssb.append("等").append(String.valueOf(likeUsers.length)).append("人觉得很赞");
        // The suffix span starts where the last name ended and opens PraiseDetailActivity with the
        // post id and that count as a string.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(MyPublishDetailActivity.this, PraiseDetailActivity.class);
                intent.putExtra("id",bean.getId());
                intent.putExtra("count",""+likeUsers.length);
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
     * Gson needs a full parameterized type to build a List<PraisePeopleBean>. A bare List.class
     * would yield maps instead of beans.
     */
    private List<PraisePeopleBean> parseItems(JSONArray array, Class<PraisePeopleBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    /**
     * 重写ListType
     */
    private class ListType implements ParameterizedType {
        /**
         * Describes List<args> at runtime. The owner is null because List is not a nested type.
         */
        Type[] types;

        public ListType(Type... args) {
            types = args;
        }

        @Override
        public Type[] getActualTypeArguments() {

            return types;
        }

        @Override
        public Type getOwnerType() {

            return null;
        }

        @Override
        public Type getRawType() {

            return List.class;
        }

    }

    @Override
    public void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt) {
        // Copies the adapter's current URLs, at most nine, and opens the pager at the tapped
        // index.
        ArrayList<String> urls = new ArrayList<String>();
        urls.addAll(gridImageAdapter.getData());
        Intent intent = new Intent(MyPublishDetailActivity.this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                setDataToResult();
                break;
            case R.id.iv_share:
                // The share link combines the post id and the app's cid. An empty content string
                // makes onekeyShare use its default text.
                String cit = ((LemiApp)getApplication()).getCid();
                String shareUrl = "http://www.app-host.example/share?id="+bean.getId()+"&s=1&t=0&cid="+cit;
                onekeyShare(shareUrl,"");
                break;
            case R.id.tv_report:
                // Opens the report screen for this post, with rtype "1" identifying what is being
                // reported.
                Intent intent = new Intent(this,GrowthDairyReportActivity.class);
                intent.putExtra("masterid",bean.getId());
                intent.putExtra("rtype","1");
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.iv_edit_reply:
                WindowManager.LayoutParams params=getWindow().getAttributes();
                // Chooses hide or show from the window's soft input mode attribute. Hiding only
                // happens when some view currently has focus.
                if(params.softInputMode== WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE){
                    if (imm != null && getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                }else{
                    input_edittext.requestFocus();
                    imm.showSoftInput(input_edittext, InputMethodManager.SHOW_FORCED);
                }

                break;

            case R.id.tv_reply_send:
                // A reply is sent only after the network and non-blank checks in checkReplyData
                // pass.
                if (checkReplyData()) {
                    sumbitReplyQeq();
                }

            case R.id.ly_reply_count:
                // Jumps to list position 2, the first reply row after the two leading rows, and
                // invalidates the adapter.
                refreshListView.getRefreshableView().setSelection(2);
                commonAdapter.notifyDataSetInvalidated();
                break;

            case R.id.ly_praise_count:
                praiseActionClick();
                break;
            default:
                break;
        }

    }

    // 检查网络与回复内容，可以提交时返回true
    private boolean checkReplyData() {
        // Checks the network first and the text second. The keyboard is hidden only when both
        // checks pass.
        if (!Util.isNetWorkAvailable(this)) {
            Util.toast(R.string.no_connection);
            return false;
        } else if (Util.isBlank(input_edittext.getText().toString())) {
            Util.toast(getString(R.string.comment_cannot_be_empty));
            return false;
        } else {
            imm.hideSoftInputFromWindow(input_edittext.getWindowToken(), 0);
            return true;
        }
    }

    private void praiseActionClick() {
        if (bean != null) {
                    // A state of "0" sends the praise and "1" shows the already-praised toast. Any
                    // other value, and a null bean, does nothing.
                    if ("0".equals(bean.getPraisestate()))
                        sumbitPraiseQue();
                    else if ("1".equals(bean.getPraisestate())) {
                        Util.toast(getString(R.string.cannot_repeat_praise));
                    }
        }
    }

    private void sumbitPraiseQue() {
        // The progress dialog is hidden in both callbacks, so every outcome dismisses it.
        Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
        JSONObject jsonObject = getPraiseParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost("http://www.app-host.example/jsonclient", jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                try {
                    // Any code other than "0" is reported as a repeated praise. A response with no
                    // code field shows the generic failure toast.
                    if (response.getString("code").equals("0")) {
                        pariseSuccess();
                    } else {
                        Util.toast(getString(R.string.cannot_repeat_praise));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Util.toast(getString(R.string.praise_failed));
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

    private JsonRequest getPraiseParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "104");
        if (bean != null) {
            // id is only added when bean exists, and opername is the signed-in user's name.
            req.put("id", bean.getId());
        }
        req.put("action", "5");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", "0");
        req.put("opername", LemiApp.getInstance().getMy().getUserName());
        return req;
    }

    private void pariseSuccess() {
        // Refreshes the praise names, then bumps the local counter. For example, "" becomes 1 and
        // "5" becomes 6. State "1" makes the next tap show a toast instead of sending again. The
        // new count is shown without the 99+ cap.
        sumbitPraiseNameQeq();
        Util.toast(getString(R.string.praise_success));
        mPraiseCount.setVisibility(View.VISIBLE);
        if (bean != null) {
            int count = TextUtils.isEmpty(bean.getPraisecount()) ? 0 : Integer.parseInt(bean.getPraisecount());
            count += 1;
            mPraiseCount.setText(String.valueOf(count));
            bean.setPraisecount(String.valueOf(count));
            bean.setPraisestate("1");
        }
    }
    //回复
    private void sumbitReplyQeq() {
        // Shows a progress dialog that is hidden in both callbacks. The request body is built from
        // the current reply box and reply target.
        Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
        JSONObject request = doAdd().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://www.app-host.example/jsonclient", request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                Util.hideProgress();
                doResult(response);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                LogUtil.d(TAG, error);
                Util.toast(R.string.error_network_wrong);
            }
        });
    }

    private void doResult(JSONObject response) {
        // The reply target, hint and input are reset before the code is checked, so they clear
        // even when the server rejects the reply.
        replyName = ""; replycontent="";
        input_edittext.setHint(R.string.please_input_content);
        mReplyCount.setVisibility(View.VISIBLE);
        try {
            input_edittext.setText("");
            if (response.getString("code").equals("0")) {
                // Reloads replies with the current PageNum value rather than resetting it to 1.
                requestNetworkData();
            }else{
                Util.toast(getString(R.string.commentary_published_failure));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JsonRequest doAdd() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "104");
        req.put("action", "2");
        req.put("cid", getApp().getCid());
        req.put("tid", "0");

        if (bean != null) {
            req.put("masterid", bean.getId());
        }
        // content is trimmed. replyname and replycontent stay empty when no reply row was picked,
        // which makes this a direct comment on the post.
        req.put("content", input_edittext.getText().toString().trim());
        req.put("opername", getApp().getMy().getUserName());
        req.put("oper", "2");
        req.put("replyname", replyName);
        req.put("replycontent", replycontent);
        return req;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the first back press the result is set and the activity finishes, and the event still
        // goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                setDataToResult();

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setDataToResult(){
        Intent intent = getIntent();
        if(bean!=null){
            // Copies the adapter's reply total into bean so the caller sees the refreshed count.
            bean.setReplytotal(((PublishDetailAdapter)commonAdapter).getReplyTotalCount());
            // The bean goes into the launching intent under "bean", and that intent is returned as
            // the result data.
            getIntent().putExtra("bean",bean);
        }
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // Result code 2 is what the caller receives on every exit through this method.
        setResult(2,intent);
        finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // While the reply box has text, the send button replaces the reply and praise counters;
        // clearing the text switches them back.
        if (input_edittext.getText().toString().length() > 0) {
            tv_reply_send.setVisibility(View.VISIBLE);
            ly_reply_layout.setVisibility(View.GONE);
        } else {
            tv_reply_send.setVisibility(View.GONE);
            ly_reply_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 类描述：分享方法
     * 参数@param shareurl 分享链接
     * 参数@param content 分享内容
     */
    private void onekeyShare(String shareurl,String content) {
        // Falls back to fixed text when no content is given, which is always the case for the call
        // in onClick.
        if (TextUtils.isEmpty(content))
            content = "园丁智慧校园日记本";
        String title = "写下此刻的心情，留下瞬间的美好##";
        LogUtil.i("content="+content);
        LogUtil.i("title="+title);
        // Builds a one-tap share dialog with a fixed title, image and the given link as title,
        // page and site URL. Silent mode, disabled QQ auth and no SSO on authorize are set here.
        // The callbacks only log the result.
        OnekeyShare oks = new OnekeyShare();
        //设置标题
        oks.setTitle(title);
        //设置分享内容
        oks.setText(content);
        oks.setImageUrl("http://www.app-host.example/pres/home.png");
        oks.setTitleUrl(shareurl);
        oks.setUrl(shareurl);
        oks.setSite(getResources().getString(R.string.app_name));
        oks.setSiteUrl(shareurl);
        oks.setSilent(true);
        oks.setShareFromQQAuthSupport(false);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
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
        oks.show(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Starts page tracking for this screen. It is paired with onPageEnd in onPause, so each
        // resume has a matching end.
        MobclickAgent.onPageStart(UmengEventKey.circle_my_publish_detail);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.circle_my_publish_detail);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.circle_my_publish_detail);
        MobclickAgent.onPause(this);
    }
}
