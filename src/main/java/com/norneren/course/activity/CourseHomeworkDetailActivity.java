/*
 * Shows one homework item handed in as a parcelable "bean": a list header with title, time,
 * teacher, text, a photo grid and an optional video thumbnail, above a pull-to-refresh list of
 * paged replies fetched from the JSON service. Tapping a reply row stores that reply's id, name
 * and content, and the next comment posted through CommentReplyProvider carries them as its reply
 * target. A successful post (response code "0") clears the target and input and reloads from page
 * 1. Leaving by the back button or key returns the bean, with its reply total updated from the
 * adapter, under result code 2.
 */
package com.norneren.course.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.leme.jf.mt.client.ui.ImagePagerActivity;
import cc.leme.jf.photo.util.Bimp;
import cc.leme.jf.photo.util.PublicWay;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter2;
import com.jf.component.xGridView.XGridView;
import com.norneren.classbrand.adapter.ClassBrandAlbumAuditAdapter;
import com.norneren.classbrand.bean.ClassBrandReplyBean;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.adapter.CourseHomeworkDetailAdapter;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.bean.PublishHomeWorkBean;
import com.norneren.util.WebResPlayManager;
import com.norneren.view.CommentReplyProvider;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Also listens for taps on the photo grid, where each tap opens the full-size image pager at that
 * photo.
 */
public class CourseHomeworkDetailActivity extends LemePLVBaseActivity  implements ClassBrandAlbumAuditAdapter.OnItemClickListener{
    private String TAG = CourseHomeworkDetailActivity.class.getSimpleName();
    private String replyId = "";
    private String replyName = "";
    private String replycontent = "";
    /**
     * "1" while a new top-level comment is being written, "2" once a reply row has been tapped; it
     * goes back to "1" after each submit result or clear.
     */
    private String replyStatus = "1";
    /**
     * 1-based page sent as "currpage". It is reset to 1 on pull-down and after a successful reply,
     * raised on pull-up, and rolled back by one on a failed request.
     */
    private int PageNum = 1;
    // 作业图片
    private XGridView gv_photo;
    private TextView viewtotal;
    private TextView replytotal;
    private ImageView back;
    private Button btnAudit;
    private CommonAdapter2 commonAdapter;
    private ClassBrandAlbumAuditAdapter gridImageAdapter;
    private List<String> photoData;
    private List<String> selectPhotoData;
    private ImageView share;
    private int selectCount = 0;
    private PublishHomeWorkBean homeWorkBean;
    /**
     * Only type 0 makes the photo grid editable, so with 2 the grid is view-only.
     */
    private int type = 2;

    private TextView tv_title;
    private TextView tv_opertime;
    private TextView tv_content;
    private RelativeLayout rl_video;
    private ImageView iv_show_video;
    private String url;

    /**
     * Posted 500 ms after each list response so the header count is read after the adapter has
     * handled the result.
     */
    final private int WHAT_UPDATE_COMMENT_COUNT = 7;
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UPDATE_COMMENT_COUNT:
                    // The count shown is the size of the adapter's current list, not the server's
                    // total.
                    List<ClassBrandReplyBean> items = commonAdapter.getDatas();
                    if (items != null) {
                        replytotal.setText(String.valueOf(items.size()));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Request code 2 pairs with the result code 2 sent by setDataToResult, so the caller can read
     * the updated bean from the returned intent.
     */
    public static void navigation(Activity fromActivity, PublishHomeWorkBean homeWorkBean) {
        Intent intent = new Intent(fromActivity, CourseHomeworkDetailActivity.class);
        intent.putExtra("bean",homeWorkBean);
        intent.putExtra("id",homeWorkBean.getId());
        fromActivity.startActivityForResult(intent, 2);
        fromActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_diary_detail);
        initActivity();
    }

    @Override
    protected void initData() {
        homeWorkBean = getIntent().getParcelableExtra("bean");
    }

    private void initHeadView() {
        // Inflated without a parent and added as a list header, so it scrolls with the replies and
        // shifts every list position by the header count.
        View detailHeader = LayoutInflater.from(this).inflate(R.layout.head_homework_detail, null);
        // 标题
        tv_title = (TextView) detailHeader.findViewById(R.id.tv_title);
        // 日期
        tv_opertime = (TextView) detailHeader.findViewById(R.id.tv_opertime);
        // 内容
        tv_content = (TextView) detailHeader.findViewById(R.id.tv_content);
        // 阅读数
        viewtotal = (TextView) detailHeader.findViewById(R.id.viewtotal);
        replytotal = (TextView) detailHeader.findViewById(R.id.replytotal);
        // gridview图片
        gv_photo = (XGridView) detailHeader.findViewById(R.id.gv_photo);
        // 视频
        rl_video = (RelativeLayout) detailHeader.findViewById(R.id.rl_video);
        iv_show_video = (ImageView) detailHeader.findViewById(R.id.iv_show_video);

        detailHeader.findViewById(R.id.rl_5).setVisibility(View.GONE);
        // The header is added as selectable, so taps on it also reach the item listener and are
        // filtered out there by a negative position.
        refreshView.getRefreshableView().addHeaderView(detailHeader, null, true);
    }

    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        share = (ImageView) findViewById(R.id.iv_share);
        share.setVisibility(View.INVISIBLE);
        loadingView = findViewById(R.id.ly_loading);
        loadingView.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);

        // Starts with no data; rows arrive through handleHttpResult in requestNetworkData.
        commonAdapter = new CourseHomeworkDetailAdapter(this, null, R.layout.growth_diary_detail_listview_item);
        refreshView.setAdapter(commonAdapter);
        btnAudit = (Button) findViewById(R.id.btn_audit);
        btnAudit.setVisibility(View.VISIBLE);
        btnAudit.setText("学生作业");
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.view_homework);
        // Must run before setIntentDataToView, which writes into the header's views.
        initHeadView();
        provider = new CommentReplyProvider(this, (LinearLayout)findViewById(R.id.ll_common_reply));
        // Posted text and an uploaded image URL go straight to the server. An upload failure does
        // nothing here.
        provider.setCallback(new CommentReplyProvider.ReplyProviderCallback() {
            @Override
            public void onSendContentOrImgUrl(String content, String url) {
                submitReplyData2Server(content, url);
            }

            @Override
            public void onUploadImgFailed() {

            }
        });

        setIntentDataToView();
    }

    private void setIntentDataToView() {
        // With no bean the header keeps its layout defaults and the early return leaves the video
        // area's visibility unchanged.
        if (homeWorkBean == null) {
            LogUtil.d(TAG,"homeWorkBean == null");
            return;
        }

        // The photo grid is only configured when the bean has a photo string.
        if(!TextUtils.isEmpty(homeWorkBean.photourl)){
            initPhotourlListToView();
        }
        tv_title.setText(homeWorkBean.title);
        String time = Util.strToDate(0, homeWorkBean.opertime, "yyyy-MM-dd HH:mm");
        tv_opertime.setText(time + "   老师：" + homeWorkBean.opername);
        viewtotal.setText(homeWorkBean.viewtotal);
        replytotal.setText(homeWorkBean.replytotal);
        if (TextUtils.isEmpty(homeWorkBean.content)) {
            tv_content.setVisibility(View.GONE);
        } else {
            tv_content.setVisibility(View.VISIBLE);
            tv_content.setText(homeWorkBean.content);
        }

        // The video block needs both a video URL and a thumbnail; if either is missing the whole
        // block is hidden.
        if (!TextUtils.isEmpty(homeWorkBean.videourl) && !TextUtils.isEmpty(homeWorkBean.videoimg)) {
            rl_video.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(homeWorkBean.videoimg, iv_show_video, Util.getListviewDisplayImageOptions());
        } else {
            rl_video.setVisibility(View.GONE);
        }
    }

    private void initPhotourlListToView() {
        selectPhotoData = new ArrayList<String>();
        photoData = getPhotourlList(homeWorkBean);
        selectPhotoData.addAll(photoData);
        // Column count follows the photo count: 1 to 3 photos give that many columns, 4 give a 2x2
        // grid, and 5 or more use 3 columns (for example, 7 photos make rows of 3, 3 and 1).
        if (photoData.size() <= 3) {
            gv_photo.setNumColumns(photoData.size());
        } else if (photoData.size() == 4) {
            gv_photo.setNumColumns(2);
        }else{
            gv_photo.setNumColumns(3);
        }
        // The adapter is created once and later calls only rebind the new list.
        if (gridImageAdapter == null) {
            boolean canEdit = (type == 0)?true:false;
            gridImageAdapter = new ClassBrandAlbumAuditAdapter(this, photoData, canEdit);
            gv_photo.setAdapter(gridImageAdapter);
            gridImageAdapter.setOnItemClickListener(this);
        } else {
            gridImageAdapter.bindData(photoData);
        }
        selectCount = selectPhotoData.size();
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        rl_video.setOnClickListener(this);
        btnAudit.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down always restarts from the first page.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The next page is requested only when loadFinish is true. Otherwise the
                // all-data-loaded message is posted so the pull-up indicator still stops.
                if(loadFinish){
                    PageNum++;
                    requestNetworkData();
                }else{
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });

        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts a list position to a reply index: with one header view, position 3 is
                // reply index 2.
                int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: position=" + realPosition + ",id=" + id);
                if(realPosition >= 0){
                    ClassBrandReplyBean replyBean = (ClassBrandReplyBean)commonAdapter.getItem(realPosition);
                    replyId = replyBean.getId();
                    replyName = replyBean.getName();
                    replycontent = replyBean.getContent();
                    replyStatus = "2";
                    // Shows who is being answered and focuses the input, so the next send goes out
                    // as a reply to this row.
                    provider.setHint(getString(R.string.reply) + replyName);
                    provider.requestFocus();
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // Cleared before every request, so a pull-up during a request in flight does not ask for
        // another page.
        loadFinish = false;
        JSONObject jsonObject = doQuery().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                ((CourseHomeworkDetailAdapter)commonAdapter).handleHttpResult(response, PageNum, ClassBrandReplyBean.class, httpHandler);
                myHandler.sendEmptyMessageDelayed(WHAT_UPDATE_COMMENT_COUNT, 500);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(R.string.no_connection_title);
                // Undoes the page step of a failed pull-up. For example, a failed load of page 3
                // returns PageNum to 2, so the next pull-up asks for 3 again; page 1 stays 1.
                if (PageNum > 1) {
                    PageNum--;
                }
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Clears static photo-picker state in PublicWay and Bimp so it does not outlive this
        // screen.
        PublicWay.activityList.clear();
        Bimp.tempSelectBitmapList.clear();
        Bimp.max = 0;
    }

    @Override
    public void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt) {
        // The toggle state and choose button are ignored; only the tapped position is used.
        showImageUrl(position);
    }


    /**
     * Builds the reply-list query for the current PageNum. It reads homeWorkBean.id, so it needs
     * the bean from the intent.
     */
    private JsonRequest doQuery(){
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "37");
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        req.put("homework_id",homeWorkBean.id);
        req.put("currpage",""+PageNum);
        return req;
    }

    /**
     * Builds the post-comment request. The reply fields are empty strings for a top-level comment
     * and hold the tapped row's data for a reply, and the image URL is sent only when present.
     */
    private JsonRequest doAdd(String content, String url){
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_CLASS_BRAND_BIND);
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        req.put("homework_id",homeWorkBean.id);
        req.put("mobile", getApp().getCid());
        req.put("content", content);
        req.put("name",getApp().getMy().getUserName());
        req.put("oper","2");
        if(!TextUtils.isEmpty(url)){
            req.put("url", url);
        }
        req.put("replyid", replyId);
        req.put("replyname", replyName);
        req.put("replycontent",replycontent);
        return req;
    }

    /**
     * Returns the input to top-level comment mode, clears the typed content and marks the result
     * as 1.
     */
    private void replryToDairyClearInfo() {
        replyId = "";
        replyName = "";
        replycontent = "";
        replyStatus = "1";
        provider.clearCommentData();
        setResult(1);
    }

    private CommentReplyProvider provider;

    /**
     * provider 回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Passes every result to the provider, which handles its own launched screens such as
        // picking images.
        provider.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 图片回复请求网络提交后台
     */
    private void submitReplyData2Server(String content, String url){
        // The progress dialog stays up until one of the two callbacks hides it.
        Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
        JSONObject request = doAdd(content, url).getJsonObject();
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
                Util.toast(R.string.reply_failed);
            }
        });
    }

    private void doResult(JSONObject response) {
        // The reply target is reset whether or not the post succeeded.
        replyId = "";
        replyName = "";
        replycontent = "";
        replyStatus = "1";

        // Only code "0" counts as success. The input is then cleared and the list reloaded from
        // page 1 so the new reply shows; on failure the typed content is kept.
        if ("0".equals(response.optString("code"))) {
            provider.clearCommentData();
            PageNum = 1;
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
                setDataToResult();
                break;
            case R.id.rl_video:
                // Playback needs both the homework id and a video URL.
                if (homeWorkBean != null && !TextUtils.isEmpty(homeWorkBean.id) && !TextUtils.isEmpty(homeWorkBean.videourl)) {
                    WebResPlayManager.playWebVideo(this, homeWorkBean.id, homeWorkBean.videourl);
                }
                break;
            case R.id.btn_audit:
                if(homeWorkBean != null){
                    LogUtil.i(TAG,"查看作业，id="+homeWorkBean.id+",name="+homeWorkBean.name+",courseId="+homeWorkBean.course_id);
                    Intent i = new Intent(this, CourseHomeworkOfStudentActivity.class);
                    i.putExtra("id",homeWorkBean.id);
                    i.putExtra("name",homeWorkBean.name);
                    startActivity(i);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
                break;
            case R.id.ll_show_head_reply:
                replryToDairyClearInfo();
                break;
            default:
                break;
        }
    }

    private void showImageUrl(int pos) {
        if(homeWorkBean!=null){
            // The pager gets the image list built by Util from photoURL with the "@70q.jpg"
            // suffix, and opens at the grid position that was tapped.
            ArrayList<String> urls = Util.getImageOriginalList(homeWorkBean.photourl,"@70q.jpg");
            Intent intent = new Intent(this, ImagePagerActivity.class);
            intent.putExtra("image_urls", urls);
            intent.putExtra("image_index", pos);
            startActivity(intent);
        }
    }

    /*
     * 获取存在自身数据
     */
    @SuppressWarnings("unchecked")
    private ArrayList<String> getPhotourlList(PublishHomeWorkBean item) {
        ArrayList<String> imagePathsList = new ArrayList<String>();
        // Strings of 5 characters or fewer give an empty list. Otherwise entries are split on ';'
        // and literal "null" entries are dropped, so "a.jpg;null;b.jpg" gives [a.jpg, b.jpg].
        if (!TextUtils.isEmpty(item.photourl) && item.photourl.length() > 5) {
            String[] imagePathArray = item.photourl.split(";");
            for (String string : imagePathArray) {
                if(!string.equals("null")){
                    imagePathsList.add(string);
                }

            }
        }
        return imagePathsList;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the back key sends the result, not the key-repeat events that
        // follow while it is held.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setDataToResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setDataToResult() {
        Intent intent = getIntent();
        if (homeWorkBean != null) {
            // Copies the adapter's reply total into the bean so the calling screen can update its
            // own count.
            homeWorkBean.replytotal = ((CourseHomeworkDetailAdapter) commonAdapter).getReplyTotalCount();
            intent.putExtra("bean",homeWorkBean);
        }
        // Reuses the launch intent, so the original "id" extra goes back along with the updated
        // bean.
        setResult(2, intent);
        finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    protected void onResume() {
        super.onResume();
        // The page name is the version key plus TAG, matched by onPageEnd in onPause so that time
        // spent on this screen is recorded.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onPause(this);
    }
}
