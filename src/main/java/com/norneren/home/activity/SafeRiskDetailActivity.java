/*
 * Shows one safety-hazard record, taken from the "bean" intent extra, as a list header, with its
 * replies paged beneath it, and lets the user comment or reply, mark the record handled, or delete
 * it. Every server call posts a JsonRequest with cmd "100" to Constants.MT_JSON_SERVICE, and the
 * action picks the operation: 3 loads replies, 4 sends a reply, 6 deletes and 7 sets the status.
 * PageNum sets which reply page is loaded, and the reply* fields hold the comment being answered
 * until a send succeeds. Each change that succeeds calls setResult(1) so the caller can refresh.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.adapter.SafeRiskDetailAdapter;
import com.norneren.home.bean.CommonBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.view.ImageView9Event;
import com.norneren.view.CommentReplyProvider;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeRiskDetailActivity extends LemePLVBaseActivity {

    /**
     * Besides logging, TAG is the Volley request tag for every post here and forms part of the
     * analytics page and event names.
     */
    private String TAG = SafeRiskDetailActivity.class.getSimpleName();
    private ImageView back;
    /**
     * The record on screen: a null value makes initHeadView finish the activity, and its id goes
     * into every request.
     */
    private CommonBean bean;

    //header view
    private ImageView iv_head;
    private TextView tv_name,tv_status,tv_right,tv_time,
            tv_content,tv_comment_count;
    private ImageView iv_delete;
    /**
     * Always holds a SafeRiskDetailAdapter, because requestNetworkData casts it to that type to
     * parse replies.
     */
    private CommonAdapter2 commonAdapter;

    //comment  --start
    private CommentReplyProvider replyProvider;
    //记录这次回复的人的姓名和信息
    private int PageNum = 1;
    /**
     * Set to "2" when a reply row is tapped and reset to "1" by clearCommentData;
     * getCommentRequestInfo does not send it.
     */
    private String replyStatus = "1";
    private String replyName = "";
    private String replyContent =  "";
    /**
     * Filled from a tapped reply row and sent as replyid, replyname and replycontent; left empty,
     * the next send is a plain comment on the record itself.
     */
    private String replyId = "";
    //comment  --end

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must supply every id looked up in initView and initReplyView, so it has to
        // be set before initActivity.
        setContentView(R.layout.activity_base_listview_and_reply);
        initActivity();
    }

    @Override
    protected void initData() {
        super.initData();
        // initHeadView reads bean, so this has to run before initView.
        bean = getIntent().getParcelableExtra("bean");
    }

    @Override
    protected void initView() {
        back = (ImageView)findViewById(R.id.back);
        tv_right = (TextView)findViewById(R.id.tv_right);
        TextView tv_title = (TextView)findViewById(R.id.tv_common_title);
        String str_title = getIntent().getStringExtra("title");
        // An empty or missing "title" extra falls back to R.string.text_view.
        if(!TextUtils.isEmpty(str_title))
            tv_title.setText(str_title);
        else
            tv_title.setText(R.string.text_view);

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView)findViewById(R.id.listview);
        canHideListView = false;

        // The adapter starts with no data; rows arrive only through handleHttpResult in
        // requestNetworkData.
        commonAdapter = new SafeRiskDetailAdapter(this, null, R.layout.item_common_reply);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        // If bean is null, initHeadView finishes the activity and returns, but initReplyView still
        // runs afterwards.
        initHeadView();
        initReplyView();
    }

    /**
     * 初始化下面评论回复的视图
     */
    private void initReplyView() {
        LinearLayout ll_common_reply = (LinearLayout)findViewById(R.id.ll_common_reply);
        replyProvider = new CommentReplyProvider(this, ll_common_reply);
        replyProvider.setCallback(new CommentReplyProvider.ReplyProviderCallback() {
            @Override
            public void onUploadImgFailed() {

            }

            @Override
            public void onSendContentOrImgUrl(String content, String url) {//发送服务器了
                submitReplyData2Server(content,url);
            }
        });
    }

    /**
     * 初始化顶部显示记录详情的header view
     */
    private void initHeadView(){

        // Without a record there is nothing to show or reply to, so the screen closes at once.
        if(bean == null){
            LogUtil.i(TAG,"bean == null");
            this.finish();
            return;
        }

        View view = getLayoutInflater().inflate(R.layout.item_safe_risk, null);
        refreshView.getRefreshableView().addHeaderView(view);


        iv_head = (ImageView)view.findViewById(R.id.iv_head);
        tv_name = (TextView)view.findViewById(R.id.tv_name);
        tv_time = (TextView)view.findViewById(R.id.tv_time);
        tv_content = (TextView)view.findViewById(R.id.tv_content);
        tv_status = (TextView)view.findViewById(R.id.tv_status);
        tv_comment_count = (TextView)view.findViewById(R.id.tv_comment_count);
        iv_delete = (ImageView)view.findViewById(R.id.iv_delete);
        LinearLayout include_photos = (LinearLayout)view.findViewById(R.id.include_photos);

        ImageLoader.getInstance().displayImage(bean.getIcon(), iv_head, Util.getCircleOptionsForTeacher());
        tv_name.setText(bean.getName() == null?"" : bean.getName());
        tv_content.setText(bean.getContent() == null?"" : bean.getContent());
        String time = Util.strToDate(0, bean.getOpertime(), null, true);
        tv_time.setText(time);
        // A missing reply total shows "0" instead of an empty field.
        tv_comment_count.setText(bean.getReplytotal() == null?"0" : bean.getReplytotal());
        String status = "";
        // Status mapping: "0" shows 待处理 in red_light, "1" shows 已处理 in the list text color, and
        // any other value leaves status empty so the label is hidden.
        int color = getResources().getColor(R.color.red_light);
        if("0".equals(bean.getStatus())){
            status = "待处理";//0-待处理，1-已处理
        }else if ("1".equals(bean.getStatus())){
            status = "已处理";//0-待处理，1-已处理
            color = getResources().getColor(R.color.listview_content_text_color);
        }
        if(!TextUtils.isEmpty(status)){
            tv_status.setVisibility(View.VISIBLE);
            tv_status.setText(status);
            tv_status.setTextColor(color);
        }else{
            tv_status.setVisibility(View.GONE);
        }

        // A non-empty photourl is handed as it is to ImageView9Event, which fills include_photos;
        // otherwise the photo area is removed from the layout.
        if(!TextUtils.isEmpty(bean.getPhotourl())){
            include_photos.setVisibility(View.VISIBLE);
            //多图片
            ImageView9Event photos9Event = new ImageView9Event(this,include_photos,bean.getPhotourl());
            photos9Event.init9ImageView();
        }else{
            include_photos.setVisibility(View.GONE);
        }

        // Only a pending record gets the 处理 action in the title bar; for any other status tv_right
        // keeps whatever the layout gives it.
        if("0".equals(bean.getStatus())){//0-待处理，1-已处理
            tv_right.setText("处理");
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(this);
        }
        iv_delete.setOnClickListener(this);
    }

    /**
     * 清除评论时的全局变量数据
     */
    private void clearCommentData(){
        // Called only after a comment posts successfully, so a failed send keeps the reply target
        // for a retry.
        replyId = "";
        replyName = "";
        replyContent = "";
        replyStatus = "1";
        // Also clears the input bar and gives it focus, ready for the next comment.
        replyProvider.clearCommentData();
        replyProvider.requestFocus();
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // A pull-down always reloads from the first page.
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When loadFinish is true, pulling up requests the next page. Otherwise it only posts
                // message 4098 to httpHandler, and no request is made.
                if (loadFinish) {
                    // Example: after page 1 has loaded, a pull-up sends currpage "2".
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
                // position == 0 是HeaderView
                int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
                // Example: with one header counted, a tap at position 3 gives realPosition 2, the
                // third reply, and a tap on the header gives a negative value, which is ignored.
                LogUtil.i(TAG, "onItemClick: realPosition=" + realPosition + ",id=" + id);
                if (realPosition >= 0) {
                    CommonBean bean = (CommonBean) commonAdapter.getItem(realPosition);
                    // Rows with no name are ignored, so they cannot be chosen as a reply target.
                    if(bean.getName() != null){//回复
                        replyId = bean.getId();
                        replyName = bean.getName();
                        replyContent = bean.getContent();
                        replyStatus = "2";
                        // The hint shows which person the next message answers.
                        replyProvider.setHint(getString(R.string.reply) + bean.getName());
                        replyProvider.requestFocus();
                    }
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // Built fresh on each call, so currpage always matches the current PageNum.
        JSONObject request = getParams_2().getJsonObject();
        LogUtil.i(TAG, request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject result) {
                // The adapter gets the page number, the row class and httpHandler, so it can
                // decide how to place the rows and report the outcome.
                LogUtil.i(TAG, result.toString());
                ((SafeRiskDetailAdapter) commonAdapter).handleHttpResult(result, PageNum, CommonBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                // Sends the fail code through httpHandler after the toast.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });

    }

    /**
     * List request (action 3): id names the record and currpage is the page number as a string.
     */
    private JsonRequest getParams_2() {
        JsonRequest jr = new JsonRequest();
        jr.put("cmd", "100");
        jr.put("action", "3");
        jr.put("tid", "0");
        jr.put("cid", getApp().getCid());
        // Falls back to an empty id when bean is null, since this can run before the finish takes
        // effect.
        jr.put("id", bean == null?"" : bean.getId());
        jr.put("currpage", "" + PageNum);
        return jr;
    }

    private void submitReplyData2Server(String msg, String url) {
        JsonRequest jr = getCommentRequestInfo(msg, url);
        JSONObject request = jr.getJsonObject();
        // The progress shown here is hidden in both callbacks before anything else is done.
        showProgress(this, getString(R.string.submit_request_please_wait));
        LogUtil.d(TAG, "submitReplyData2Server:" + request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                hideProgress();
                LogUtil.d(TAG, "submitReplyData2Server:" + response.toString());
                try {
                    // getString throws if "code" is absent; the catch only prints the trace, and
                    // the progress is already hidden.
                    String code = response.getString("code");
                    if ("0".equals(code)) {
                        Util.toast(getString(R.string.comment_success));
                        // After success the input is cleared and page 1 is reloaded, so the new
                        // comment appears.
                        setResult(1);
                        clearCommentData();
                        PageNum = 1;
                        requestNetworkData();
                    } else
                        Util.toast(R.string.commentary_published_failure);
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

    private JsonRequest getCommentRequestInfo(String msg, String url) {
        JsonRequest jr = new JsonRequest();
        jr.put("cmd", "100");//                 指令类型
        jr.put("action", "4");//              子指令，
        jr.put("cid", getApp().getCid());//学校ID编码
        jr.put("tid", "0");           // 功能ID

        // Assumes bean is not null; this is reached only from the reply bar after the header was
        // built.
        jr.put("id", bean.getId());//            主键

        jr.put("mobile", getApp().getCid());
        // The sender is the logged-in user from LemiApp.
        jr.put("manager_id", LemiApp.getInstance().getMy().getId());
        jr.put("content", msg);
        jr.put("photourl", url);
        jr.put("replycontent", replyContent);
        jr.put("replyname", replyName);
        jr.put("replyid", replyId);
        return jr;
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first so the base class can handle its own views.
        super.onClick(v);
        switch (v.getId()){
            case R.id.back :
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right :
                // The title-bar action asks to mark the record handled; the delete icon asks to
                // delete it.
                showDialog(false);
                break;
            case R.id.iv_delete :
                showDialog(true);
                break;
        }
    }

    /**
     * isDel chooses both the dialog title and which request runs on confirm.
     */
    private void showDialog(final boolean isDel) {
        DeleteDialog dialog = new DeleteDialog(this);
        String title = "是否删除该条安全隐患记录？";
        if(!isDel){
            title = "是否设置为已处理？";
        }
        // A single confirm button; the position passed to deleteCallback is not used.
        dialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        dialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                if(isDel){
                    delData2Server();
                }else{
                    updateStatus2Server();
                }
            }
        });
        dialog.show();
    }

    private void delData2Server() {
        JSONObject requestParams = getDelDataParams().getJsonObject();
        try {
            JSONArray ids = new JSONArray();
            // The server gets id as a JSON array holding this one record's id; the same shape is
            // used in updateStatus2Server.
            ids.put(bean.getId());
            requestParams.put("id", ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "delData2Server: requestParams="+requestParams);
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "delData2Server: response="+response);
                Util.hideProgress();
                if("0".equals(response.optString("code"))){
                    Util.toast("删除成功");
                    setResult(1);
                    // After a delete the record no longer exists, so the screen closes with result
                    // 1.
                    finish();
                }else{
                    Util.toast("删除失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                String msg = getString(R.string.error_network_wrong);
                Util.toast(msg);
                Util.hideProgress();
            }
        });
    }

    private JsonRequest getDelDataParams() {
        JsonRequest jr = new JsonRequest();
        jr.put("cmd", "100");
        // Delete request (action 6): delData2Server adds the id array afterwards.
        jr.put("action", "6");
        jr.put("tid", "0");
        jr.put("cid", LemiApp.getInstance().getCid());
        return jr;
    }

    private void updateStatus2Server() {
        JSONObject requestParams = getUpdateStatusParams().getJsonObject();
        try {
            JSONArray ids = new JSONArray();
            ids.put(bean.getId());
            requestParams.put("id", ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "updateStatus2Server: requestParams="+requestParams);
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "updateStatus2Server: response="+response);
                Util.hideProgress();
                if("0".equals(response.optString("code"))){
                    Util.toast("处理成功");
                    // Updates the local copy and view instead of reloading, and hides tv_right so
                    // the action cannot be sent twice.
                    bean.setStatus("1");//0-待处理，1-已处理
                    tv_status.setText("已处理");
                    tv_right.setVisibility(View.GONE);
                    setResult(1);
                }else{
                    Util.toast("处理失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                String msg = getString(R.string.error_network_wrong);
                Util.toast(msg);
                Util.hideProgress();
            }
        });
    }

    private JsonRequest getUpdateStatusParams() {
        JsonRequest jr = new JsonRequest();
        jr.put("cmd", "100");
        jr.put("action", "7");
        jr.put("tid", "0");
        jr.put("cid", LemiApp.getInstance().getCid());
        // This request can only set status "1"; nothing here sets a record back to "0".
        jr.put("status", "1");
        return jr;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands results back to the reply bar, which started the activity that returned them.
        replyProvider.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here pairs with onPageEnd in onPause, under the same mxVersion+TAG name.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must use the same page name as onPageStart so the two calls match.
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onPause(this);
    }
}
