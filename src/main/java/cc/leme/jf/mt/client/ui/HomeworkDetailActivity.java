/*
 * Shows one homework post with its photos, view and reply counts, receipt counts and a paged list
 * of replies, and lets the user add a reply or delete the post. The post comes from the launching
 * intent when it carries one; otherwise it is fetched by id from the JSON service, parsed with
 * Gson and passed through the handler, which fills the list header and then loads replies. Reply
 * pages are requested with PageNum, which pull-down resets to 1 and pull-up advances, and each
 * response goes to the adapter together with the base class's httpHandler. Replies and deletion go
 * to the same service, and each reports back to the caller through setResult: 2 after a reply, 1
 * after a deletion.
 */
package cc.leme.jf.mt.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.leme.jf.mt.client.adapter.HomeworkDetailAdapter;
import cc.leme.jf.mt.client.bean.CommentReplyBean;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.component.xGridView.XGridView;
import com.norneren.classbrand.activity.ParentReceivedActivity;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.bean.PublishHomeWorkBean;
import com.norneren.view.CommentReplyProvider;
import com.teltaria.mt.circle.adapter.GridPhotoAdapter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkDetailActivity extends LemePLVBaseActivity {
    private ImageView back;
    private XGridView gv_photo;
    private RelativeLayout rl_head_picture;
    private TextView tv_title, tv_opertime, tv_content, viewtotal, tvReplyCount,tv_receive;
    private LinearLayout ll_common_reply;
    private PopupWindow popupWindow;

    private String TAG = HomeworkDetailActivity.class.getSimpleName();
    /**
     * Homework id from the intent, sent as "id" when fetching the post and as "homeworksid" when
     * listing or posting replies; it is never taken from a fetched bean.
     */
    private String id = "";
    protected HomeworkDetailAdapter commonAdapter;
    private CommentReplyProvider provider;
    /**
     * Filled from the intent in initData, or later by queryHomeworkDataByServer when the intent
     * had none; most header and click code reads it, so it must be set before those paths run.
     */
    private PublishHomeWorkBean bean;

    private GridPhotoAdapter gridImageAdapter;

    /**
     * One-based reply page sent as "currpage"; also handed to the adapter so it can tell a first
     * page from an appended one.
     */
    private int PageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_reply_detail);
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
        // Either extra may be absent; requestNetworkData picks the fetch path by whether bean is
        // null.
        bean = getIntent().getParcelableExtra("bean");
        id = getIntent().getStringExtra("id");
    }

    @Override
    protected void initView() {
        super.initView();
        ((TextView) findViewById(R.id.tv_common_title)).setText("查看");

        back = (ImageView) findViewById(R.id.back);
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);

        ll_common_reply = (LinearLayout) findViewById(R.id.ll_common_reply);

        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter starts with no data and is filled later by handleHttpResult.
        commonAdapter = new HomeworkDetailAdapter(HomeworkDetailActivity.this, null, R.layout.sc_homework_replyitem);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        initHeadView();
        initCommentReplyProvider();
    }

    private void initCommentReplyProvider() {
        provider = new CommentReplyProvider(HomeworkDetailActivity.this, ll_common_reply);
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
     * The header is added to the list before the list is filled, so the post scrolls together with
     * the replies.
     */
    private void initHeadView() {
        @SuppressLint("InflateParams")
        View detailHeader = LayoutInflater.from(HomeworkDetailActivity.this).inflate(R.layout.head_homework_detail, null);
        refreshView.getRefreshableView().addHeaderView(detailHeader);

        tv_title = (TextView) detailHeader.findViewById(R.id.tv_title);
        tv_opertime = (TextView) detailHeader.findViewById(R.id.tv_opertime);
        tv_content = (TextView) detailHeader.findViewById(R.id.tv_content);
        viewtotal = (TextView) detailHeader.findViewById(R.id.viewtotal);
        tvReplyCount = (TextView) detailHeader.findViewById(R.id.replytotal);

        rl_head_picture = (RelativeLayout) detailHeader.findViewById(R.id.rl_head_picture);
        gv_photo = (XGridView) detailHeader.findViewById(R.id.gv_photo);
        tv_receive = (TextView) detailHeader.findViewById(R.id.tv_receive);
        // The delete icon is only set up when the intent carried the bean; a bean fetched later
        // from the server does not reach this block.
        if (bean != null) {
            final ImageView iv_delete = (ImageView) detailHeader.findViewById(R.id.iv_delete);
            // The icon stays hidden unless the user has a managing role or the current cid equals
            // the post's opermobile.
            if (!LemiApp.getInstance().isManageRoles() && !LemiApp.getInstance().getCid().equals(bean.getOpermobile())) {//是管理员角色或者是发布人才有删除权限
                iv_delete.setVisibility(View.GONE);
            } else {
                iv_delete.setVisibility(View.VISIBLE);
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDelDialog();
                    }
                });
            }
        }
    }

    /**
     * Turns the ';'-separated url string into at most nine grid images and picks a column count
     * from how many there are. For example "a;b;c;d" gives four urls and two columns, seven urls
     * give three columns, and twelve urls give three columns with only the first nine kept. split
     * drops trailing empty pieces, so "a;" yields one url and one column.
     */
    private void initGridView(String s) {
        ArrayList<String> urls = new ArrayList<>();
        if (s.contains(";")) {
            String[] url = s.split(";");
            Collections.addAll(urls, url);
        } else {
            urls.add(s);
        }
        // The count here is taken before the cap of nine, and the adapter's count below after it;
        // both give 3 above nine images, so they always agree.
        if (urls.size() <= 3) {
            gv_photo.setNumColumns(urls.size());
        } else if (urls.size() == 4) {
            gv_photo.setNumColumns(2);
        } else {
            gv_photo.setNumColumns(3);
        }
        ArrayList<String> imageUrls = new ArrayList<>();
        if (urls.size() >= 9) {
            imageUrls.addAll(urls.subList(0, 9));
        } else {
            imageUrls.addAll(urls);
        }
        LogUtil.d(TAG, "photourl size = " + imageUrls.size());
        // The adapter is built once with the column count of the first call; later calls only
        // rebind the url list.
        if (gridImageAdapter == null) {
            int columnCount;
            if (imageUrls.size() <= 3) {
                columnCount = imageUrls.size();
            } else if (imageUrls.size() == 4) {
                columnCount = 2;
            } else {
                columnCount = 3;
            }
            gridImageAdapter = new GridPhotoAdapter(HomeworkDetailActivity.this, imageUrls, false, columnCount);
            gv_photo.setAdapter(gridImageAdapter);
            gridImageAdapter.setOnItemClickListener(new onItemClickListener());
        } else {
            gridImageAdapter.bindData(imageUrls);
        }

    }

    @Override
    protected void setListenerToView() {
        super.setListenerToView();
        back.setOnClickListener(this);

        // Pull-down stamps the current time as the last-updated label and reloads from page 1;
        // pull-up asks for the next page.
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                queryCommentDataByServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish is cleared by queryCommentDataByServer, so a pull-up while that flag
                // is still false does not advance PageNum and instead tells the base handler that
                // all data is loaded.
                if (loadFinish) {
                    PageNum++;
                    queryCommentDataByServer();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        super.requestNetworkData();
        // Without a bean, the header is filled later, once the fetched post arrives through the
        // handler; with one, the header is filled now and replies are loaded straight away.
        if (bean==null){
            queryHomeworkDataByServer();
        }else {
            initData2View();
            queryCommentDataByServer();
        }
    }


    /**
     * Message codes for the handler below, used only by queryHomeworkDataByServer.
     */
    private final int WHAT_INIT_VIEW = 3;
    private final int WHAT_SHOW_EMPTY_VIEW = 4;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Runs after a post has been fetched and stored in bean: fill the header, then
                // load the first reply page.
                case WHAT_INIT_VIEW:
                    initData2View();
                    queryCommentDataByServer();
                    break;
                // Failures are passed on as the base class's refresh-failed code, so the base
                // class shows its failure state.
                case WHAT_SHOW_EMPTY_VIEW:
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Copies the bean into the header views, hiding the title, content and photo grid when their
     * text is empty, so a post without them leaves no blank space.
     */
    private void initData2View() {

        if (bean == null) {
            LogUtil.d(TAG, "bean == null");
        } else {

            if (!TextUtils.isEmpty(bean.title)) {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(bean.title);
            } else {
                tv_title.setVisibility(View.GONE);
            }
            // The line reads as the formatted publish time, a space, the localized publisher label
            // and the publisher name.
            String s = Util.strToDate(0, bean.opertime, "yyyy-MM-dd HH:mm", true) + " " + getString(R.string.publisher) + bean.opername;
            tv_opertime.setText(s);
            if (!TextUtils.isEmpty(bean.content)) {
                tv_content.setVisibility(View.VISIBLE);
                tv_content.setText(bean.content);
                tv_content.setOnClickListener(this);
            } else {
                tv_content.setVisibility(View.GONE);
            }
            // Missing totals are shown as "0"; the reply count is later overwritten with the
            // adapter's count once replies load.
            viewtotal.setText(TextUtils.isEmpty(bean.viewtotal) ? "0" : bean.viewtotal);
            tvReplyCount.setText(TextUtils.isEmpty(bean.replytotal) ? "0" : bean.replytotal);
            // The receipt line is shown only when both counts are numeric and the total is not
            // "0". For example, received 12 and total 30 give received 12 and not received 18.
            // Otherwise the view is INVISIBLE, not GONE, so it still takes up its space.
            if (Util.isNumberString(bean.getReceivedNum()) && Util.isNumberString(bean.getTotalNum()) && !"0".equals(bean.getTotalNum())) {

                int receivedNum=Integer.parseInt(bean.getReceivedNum());
                int totalNum=Integer.parseInt(bean.getTotalNum());

                tv_receive.setVisibility(View.VISIBLE);
                tv_receive.setText("已签收：" + receivedNum + "，未签收：" + (totalNum - receivedNum));
                // The receipt click listener is only attached here, so onClick can rely on bean
                // being set when tv_receive is tapped.
                tv_receive.setOnClickListener(this);
            } else {
                tv_receive.setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(bean.url)) {
                gv_photo.setVisibility(View.VISIBLE);
                initGridView(bean.url);
            } else {
                gv_photo.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Fetches the post by id while a progress view is shown, and reports back only through handler
     * messages.
     */
    private void queryHomeworkDataByServer() {
        Util.showProgressView(HomeworkDetailActivity.this, null);
        JSONObject jsonObject = getHomeworkParams().getJsonObject();
        LogUtil.d(TAG, "queryHomeworkDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgressView();
                LogUtil.d(TAG, "queryHomeworkDataByServer: response=" + response);
                try {
                    // A "0" code means success; the whole response object is then parsed as the
                    // bean. If the response has no "code", the JSONException is only printed and
                    // no message is sent, so the view is left unchanged.
                    if ("0".equals(response.getString("code"))) {
                        PublishHomeWorkBean bean = parseHomeworkBeanItem(response, PublishHomeWorkBean.class);
                        if (bean == null) {
                            handler.sendEmptyMessage(WHAT_SHOW_EMPTY_VIEW);
                        } else {
                            HomeworkDetailActivity.this.bean = bean;
                            handler.sendEmptyMessage(WHAT_INIT_VIEW);
                        }
                    } else {
                        handler.sendEmptyMessage(WHAT_SHOW_EMPTY_VIEW);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.hideProgressView();
                handler.sendEmptyMessage(WHAT_SHOW_EMPTY_VIEW);
            }
        });
    }

    private JsonRequest getHomeworkParams() {
        JsonRequest jr = new JsonRequest();
        jr.put("cmd", "92");
        jr.put("action", "1");
        jr.put("tid","0");
        jr.put("cid", LemiApp.getInstance().getCid());
        jr.put("id", id);
        return jr;
    }

    /**
     * Serializes the JSONObject back to text so Gson can map its fields onto the given class.
     */
    private PublishHomeWorkBean parseHomeworkBeanItem(JSONObject jsonObject, Class<PublishHomeWorkBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), clazz);
    }

    /**
     * Loads one reply page using the current PageNum, so callers set PageNum before calling.
     */
    private void queryCommentDataByServer() {
        // Cleared before the request so that pull-up stops paging while this load is pending.
        loadFinish = false;

        JSONObject jsonObject = getCommentParams().getJsonObject();
        LogUtil.d(TAG, "queryCommentDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryCommentDataByServer: response=" + response);
                // The adapter parses the page and signals the list state through httpHandler; the
                // reply count shown is whatever the adapter holds afterwards.
                commonAdapter.handleHttpResult(response, PageNum, CommentReplyBean.class, httpHandler);
                int count = commonAdapter.getDataCount();
                tvReplyCount.setVisibility(View.VISIBLE);
                tvReplyCount.setText(String.valueOf(count));
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast("网络连接异常");
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    private JsonRequest getCommentParams() {
        JsonRequest jr = new JsonRequest();
        jr.put("cmd", "35");
        jr.put("action", "1");
        jr.put("cid", getApp().getCid());
        jr.put("homeworksid", id);
        jr.put("currpage", "" + PageNum);
        return jr;
    }

    /**
     * Posts a reply with the text and optional image url from the reply provider, showing a
     * progress dialog until the server answers.
     */
    private void submitReplyData2Server(String content, String url) {
        Util.showProgress(HomeworkDetailActivity.this, "评论回复提交中……请稍等", true);
        JSONObject jsonObject = getReplyDataParams(content, url).getJsonObject();
        LogUtil.d(TAG, "submitReplyData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "submitReplyData2Server: response=" + response);
                Util.hideProgress();
                // On success the input is cleared and the list reloads from page 1 so the new
                // reply appears; result code 2 lets the caller know a reply was added.
                if ("0".equals(response.optString("code"))) {
                    provider.clearCommentData();
                    PageNum = 1;
                    setResult(2);
                    queryCommentDataByServer();
                } else {
                    Util.toast("评论失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.hideProgress();
                Util.toast("网络连接异常");
            }
        });
    }

    private JsonRequest getReplyDataParams(String content, String url) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "35");
        req.put("action", "2");
        req.put("cid", getApp().getCid());
        req.put("homeworksid", id);
        req.put("id", getApp().getMy().getId());
        req.put("content", content);
        req.put("accesstype", "2");
        req.put("opername", getApp().getMy().getUserName());
        // A text-only reply omits the "url" key entirely.
        if (url != null) {
            req.put("url", url);
        }
        return req;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            // Tapping the post text opens the copy menu below it.
            case R.id.tv_content:
                showPopupWindow(v);
                break;
            // Opens the list of who has and has not received the post; the type extra is fixed at
            // 2 here.
            case R.id.tv_receive:
                Intent intent = new Intent(this, ParentReceivedActivity.class);
                intent.putExtra("id", bean.getId());
                intent.putExtra("type", 2);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            default:
                break;
        }
    }

    /**
     * The popup is built on first use and reused afterwards; its only action copies the full post
     * text to the clipboard and closes the menu.
     */
    private void showPopupWindow(View v) {
        if (popupWindow == null) {
            final View layout = getLayoutInflater().inflate(R.layout.menu_cirle_item_content, null);
            layout.findViewById(R.id.tv_copy_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.copyText2Clipboard(HomeworkDetailActivity.this, tv_content.getText().toString());
                    popupWindow.dismiss();
                }
            });
            popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // A background drawable is set so that, with outside-touchable and focusable, a touch
            // outside the popup closes it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setContentView(layout);
        }
        popupWindow.showAsDropDown(v);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start and end calls use the same key, so each onResume is paired with the
        // onPageEnd in onPause.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the reply provider without checking the request code.
        provider.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Opens the image pager on the tapped photo, passing all of the grid's urls copied into a new
     * ArrayList for the extra.
     */
    class onItemClickListener implements GridPhotoAdapter.OnItemClickListener {

        @Override
        public void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt) {
            ArrayList<String> urls = new ArrayList<>();
            urls.addAll(gridImageAdapter.getData());
            Intent intent = new Intent(HomeworkDetailActivity.this, ImagePagerActivity.class);
            intent.putExtra("image_urls", urls);
            intent.putExtra("image_index", position);
            startActivity(intent);
        }
    }


    /**
     * Asks for confirmation; only the confirm callback starts the delete request, and its position
     * argument is not used.
     */
    private void showDelDialog() {
        DeleteDialog deleteDialog = new DeleteDialog(HomeworkDetailActivity.this);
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
     * Deletes the post on the server; on a "0" code it sets result code 1 and closes, otherwise it
     * stays open after a toast.
     */
    private void delData2Server() {
        Util.showProgress(HomeworkDetailActivity.this, HomeworkDetailActivity.this.getString(com.teltaria.mxteacher.gardener.R.string.submit_request_please_wait));
        JSONObject jsonObject = getDelDataParams().getJsonObject();
        LogUtil.d(TAG, "delData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "delData2Server: response=" + response);
                Util.hideProgress();
                if ("0".equals(response.optString("code"))) {
                    Util.toast("删除成功");
                    HomeworkDetailActivity.this.setResult(1);
                    HomeworkDetailActivity.this.finish();
                } else {
                    Util.toast("删除失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(HomeworkDetailActivity.this.getString(com.teltaria.mxteacher.gardener.R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
    }

    private JsonRequest getDelDataParams() {
        JsonRequest jr = new JsonRequest();
        jr.put("cmd", "29");
        jr.put("action", "3");
        jr.put("tid", "0");
        jr.put("cid", LemiApp.getInstance().getCid());
        // bean is set here, because the delete icon that leads to this call is only wired up when
        // bean was present.
        jr.put("id", bean.getId());
        return jr;
    }

}
