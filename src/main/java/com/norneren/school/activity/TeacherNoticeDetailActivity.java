/*
 * Shows one teacher notice, received as a parcelable "bean" in the launching intent, as a list
 * header above a pull-to-refresh, paged list of replies that are fetched from the JSON service and
 * parsed by AnnounceDetailAdapter. Replies written in the CommentReplyProvider bar are posted with
 * the notice id as masterid. On success, the local reply count goes up by one and page 1 is
 * reloaded. The author of the notice or a user with manage roles can edit it through
 * TeacherNoticeEditActivity, whose result replaces the bean and redraws the header, and can delete
 * it through a confirm dialog. Any change calls setResult(1) so the caller can refresh.
 */
package com.norneren.school.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.more.adapter.AnnounceDetailAdapter;
import com.norneren.more.bean.PublishReplyBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.bean.TeacherNoticeBean;
import com.norneren.view.CommentReplyProvider;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherNoticeDetailActivity extends LemePLVBaseActivity implements ClassBrandAlbumAuditAdapter.OnItemClickListener {

    /**
     * Used both as the log tag and as the request tag passed to MyRequest for every call from this
     * screen.
     */
    private static String TAG = TeacherNoticeDetailActivity.class.getSimpleName();
    private ImageView back;
    private TeacherNoticeBean bean;
    private CommentReplyProvider provider;
    private XGridView gv_photo;
    private ClassBrandAlbumAuditAdapter gridImageAdapter;
    private CommonAdapter2 commonAdapter;
    private View detailHeader;
    private TextView tv_teacher_name;
    private TextView tv_announce_file;
    private TextView tv_opertime;
    private TextView tv_announce_title;
    private TextView tv_announce_content;
    private TextView tv_watch_count;
    private TextView tv_reply_count;
    private ImageView iv_announce_delete;
    /**
     * Page of replies to fetch, starting at 1. Pull-down and a successful reply reset it to 1, and
     * pull-up adds one before requesting.
     */
    private int PageNum = 1;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_announce_detail);
        initActivity();
        initDeleteDialog();
    }

    /**
     * The dialog's callback ignores the position it receives, so the 0 passed from onClick does
     * not matter; confirming always deletes the whole notice.
     */
    private void initDeleteDialog() {
        deleteDialog = new DeleteDialog(this);
        deleteDialog.showOneButtonSetText(getString(R.string.sure),getString(R.string.are_you_sure_del_announce));
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                submitDelete2Server();
            }

        });
    }
    @Override
    protected void initData() {
        Intent intent=getIntent();
        // The bean may be null if the extra is absent; initHeadData and getDeleteParams check for
        // that, but other methods read bean fields directly.
        bean = intent.getParcelableExtra("bean");
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        loadingView = findViewById(R.id.ly_loading);
        loadingView.setVisibility(View.GONE);
        emptyView=findViewById(R.id.empty_list_item);
        ((TextView) findViewById(R.id.tv_common_title)).setText("查看");
        String myId =  LemiApp.getInstance().getMy().getId();
        // The edit button is shown when the notice's manageId matches the current user (only if
        // bean is non-null) or when the user has manage roles. Its click listener is registered
        // only in that case.
        if(bean!=null&&myId.equals(bean.manageId) ||
                LemiApp.getInstance().isManageRoles()) {
            TextView tv_right = (TextView) findViewById(R.id.tv_right);
            tv_right.setText("修改");
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(this);
        }

        //head
        detailHeader = LayoutInflater.from(this).inflate(R.layout.sc_announce_detailheader, null);
        refreshView= (PullToRefreshListView) findViewById(R.id.listview);
// 设置适配器
        commonAdapter = new AnnounceDetailAdapter(this, null, R.layout.sc_announce_detail_item);
        commonAdapter.setIntentData("school");
        refreshView.getRefreshableView().addHeaderView(detailHeader);
        refreshView.getRefreshableView().setAdapter(commonAdapter);

        //bottom
        LinearLayout ll_common_reply = (LinearLayout) findViewById(R.id.ll_common_reply);
        provider = new CommentReplyProvider(this, ll_common_reply);
        provider.setCallback(new CommentReplyProvider.ReplyProviderCallback() {
            @Override
            public void onSendContentOrImgUrl(String content, String photoUrl) {
                submitReplyData2Server(content,photoUrl);
            }

            @Override
            public void onUploadImgFailed() {
            }

        });

        // initHeadView must run before initHeadData, because it assigns the header TextViews and
        // gv_photo that initHeadData writes into.
        initHeadView();
        initHeadData();

    }

    private void initHeadData() {
        if(bean!=null) {
            tv_announce_title.setText(bean.opertitle);
            tv_teacher_name.setText(bean.name+"  "+bean.opertime);
            tv_announce_content.setText(bean.opercontent);

            // The grid is only made visible when the picture string produces at least one URL;
            // otherwise it is hidden.
            if(!TextUtils.isEmpty(bean.picture)&& Util.getImageOriginalList(bean.picture,"@900w_506h_0e_100sh.jpg").size()!=0){
                gv_photo.setVisibility(View.VISIBLE);
                initPhotourlListToView(Util.getImageOriginalList(bean.picture,"@900w_506h_0e_100sh.jpg"));
            }else{
                gv_photo.setVisibility(View.GONE);
            }
            // Counts are only overwritten when present, so the layout's default text stays for an
            // empty or null viewtotal or replytotal.
            if(!TextUtils.isEmpty(bean.viewtotal)){
                tv_watch_count.setText(bean.viewtotal);
            }
            if(!TextUtils.isEmpty(bean.replytotal)) {
                tv_reply_count.setText(bean.replytotal);
            }
        }
    }


    /**
     * The column count follows the number of images: 1 to 3 images use one column each, 4 images
     * form a 2×2 grid, and 5 or more use 3 columns. At most the first 9 URLs are shown; for
     * example, 12 URLs give 3 columns and 9 cells. The adapter is created once and later calls,
     * such as after an edit returns, only rebind the new list.
     */
    private void initPhotourlListToView(List<String> remoteList) {
        if (remoteList.size() <= 3) {
            gv_photo.setNumColumns(remoteList.size());
        } else if (remoteList.size() == 4) {
            gv_photo.setNumColumns(2);
        } else {
            gv_photo.setNumColumns(3);
        }
        ArrayList<String> data = new ArrayList<String>();
        if (remoteList.size() >= 9) {
            data.addAll(remoteList.subList(0, 9));
        } else {
            data.addAll(remoteList);
        }
        if (gridImageAdapter == null) {
            gridImageAdapter = new ClassBrandAlbumAuditAdapter(this, data,false,false);
            gridImageAdapter.setViewHight();
            gv_photo.setAdapter(gridImageAdapter);
            gridImageAdapter.setOnItemClickListener(this);
        } else {
            gridImageAdapter.bindData(data);
        }
    }

    private void initHeadView() {
        tv_teacher_name = (TextView) detailHeader.findViewById(R.id.tv_teacher_name);
        tv_announce_file = (TextView) detailHeader.findViewById(R.id.tv_announce_file);
        tv_opertime = (TextView) detailHeader.findViewById(R.id.tv_opertime);
        tv_announce_title = (TextView) detailHeader.findViewById(R.id.tv_announce_title);
        tv_announce_content = (TextView) detailHeader.findViewById(R.id.tv_announce_content);
        iv_announce_delete = (ImageView) detailHeader.findViewById(R.id.iv_announce_delete);
        tv_watch_count = (TextView) detailHeader.findViewById(R.id.tv_watch_count);
        tv_reply_count = (TextView) detailHeader.findViewById(R.id.tv_reply_count);
        detailHeader.findViewById(R.id.ll_control).setVisibility(View.GONE);
       String myId =  LemiApp.getInstance().getMy().getId();
        boolean isManageRole  = LemiApp.getInstance().isManageRoles();
        // Same ownership rule as the edit button, but without the null check on bean.
        if(myId.equals(bean.manageId) || isManageRole){
            iv_announce_delete.setVisibility(View.VISIBLE);
        }else{
            iv_announce_delete.setVisibility(View.GONE);
        }
        tv_announce_file.setVisibility(View.GONE);
        tv_opertime.setVisibility(View.GONE);
        gv_photo =(XGridView)detailHeader. findViewById(R.id.gv_photo);

    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_announce_content.setOnClickListener(this);
        tv_announce_file.setOnClickListener(this);
        iv_announce_delete.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // requestNetworkData clears loadFinish when it starts. A pull-up moves to the next
                // page only when the flag is true; otherwise LOAD_ALL_DATA_SUCCESS is sent to
                // httpHandler and no request is made.
                if (loadFinish == true) {
                    PageNum = PageNum + 1;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // Cleared before sending, so a pull-up during an in-flight request does not advance
        // PageNum.
        loadFinish = false;
        final JSONObject jsonObject=doQuery().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TeacherNoticeDetailActivity.TAG, "onMySuccess: response=" + response);
                ((AnnounceDetailAdapter) commonAdapter).handleHttpResult(response,PageNum,PublishReplyBean.class,httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast("网络连接异常");
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });

    }

    /**
     * Builds the reply-list query: cmd 65, action 2, the class cid, the notice id and the page as
     * a string, for example PageNum 3 gives currpage "3".
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "65");
        req.put("action", "2");
        req.put("cid", getApp().getCid());
        req.put("id", bean.id);
        req.put("currpage", "" + PageNum);
        return req;
    }
    @Override
    public void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt) {
        ArrayList<String> data = new ArrayList<String>();
        // Copies the grid's current URLs, at most 9, so the pager opens at the tapped index within
        // the same list the grid shows.
        data.addAll(gridImageAdapter.getData());
        // 打开预览
        Intent intentPreview = new Intent(this,
                ImagePagerActivity.class);
        intentPreview.putExtra("image_urls", data);
        intentPreview.putExtra("image_index", position);
        startActivity(intentPreview);
    }




    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                this.overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                Intent i= new Intent(this,TeacherNoticeEditActivity.class);
                i.putExtra("bean",bean);
                // Request code 1; onActivityResult acts on result code 1 with a returned bean,
                // whatever the request code was.
                startActivityForResult(i,1);
                this.overridePendingTransition(R.anim.enter_righttoleft,
                        R.anim.exit_righttoleft);
                break;
            case R.id.iv_announce_delete:
                deleteDialog.showDeleteDialog(0);

                break;
            case R.id.tv_announce_content:
                showPopupWindow(view, tv_announce_content.getText().toString().trim());
                break;
            default:break;
        }

    }
    private PopupWindow popupWindow;
    private DeleteDialog deleteDialog;

    /**
     * A new popup is built on every tap and stored in popupWindow, so the copy button dismisses
     * the most recent one. A background drawable is set so that setOutsideTouchable lets a touch
     * outside close it, and setFocusable lets it take focus.
     */
    private void showPopupWindow(View v, final String content) {
        View layout = LayoutInflater.from(this).inflate(R.layout.menu_cirle_item_content, null);
        layout.findViewById(R.id.tv_copy_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copied text is the trimmed content captured when the popup was opened, not
                // read again at click time.
                Util.copyText2Clipboard(TeacherNoticeDetailActivity.this,content);
                popupWindow.dismiss();

            }


        });
        popupWindow = new PopupWindow(layout,  ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        popupWindow.showAsDropDown(v);
    }



    /**
     * Both outcomes hide the progress indicator. On network failure the typed reply is left in the
     * provider because clearCommentData runs only on a successful result.
     */
    private void submitReplyData2Server(String content, String url) {

        final JSONObject request =doAdd(content, url).getJsonObject();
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
                Util.toast(R.string.error_network_wrong);
            }
        });
    }

    private void doResult(JSONObject response) {
        // optString gives "" when "code" is missing, so a response without a code is treated as a
        // failed reply.
        if ("0".equals(response.optString("code"))) {
            //刷新数据
            setResult(1);
            // Clears the reply input only after the server accepts it. The count is then bumped
            // locally and page 1 is reloaded so the new reply appears.
            provider.clearCommentData();
            PageNum = 1;
            setReplyCount();
            requestNetworkData();
        } else {
            Util.toast(R.string.reply_failed);
        }
    }

    private void setReplyCount() {
        if(bean!=null){
            // The count is incremented only when replytotal is numeric, for example "4" becomes
            // "5"; a non-numeric or null value leaves the label as it is.
            if (Util.isNumberString(bean.replytotal) ) {
                int count = Integer.parseInt(bean.replytotal) ;
                bean.replytotal = String.valueOf(count + 1);
                tv_reply_count.setText(bean.replytotal);
            }
        }
    }

    private JsonRequest doAdd(String content, String url) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "65");
        // Unlike the list query, the action comes from ActionUtils.ACTION_UPDATE_ORDER_NAME. The
        // url field is only sent when an image was uploaded.
        req.put("action", ActionUtils.ACTION_UPDATE_ORDER_NAME);
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        req.put("content", content);
        req.put("accesstype", "2");
        req.put("opername",getApp().getMy().getUserName());
        if(url!=null) {
            req.put("url", url);
        }
        // masterid links the reply to this notice; the list query sends the same value as id.
        req.put("masterid",bean.id);
        return req;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The reply provider sees every result first, for example when picking an image for a
        // reply, before the edit result is checked.
        provider.onActivityResult(requestCode, resultCode, data);
        switch (resultCode){
            case 1:
                if(data!=null){
                    // The edited bean replaces the current one and the header is redrawn in place.
                    // The reply list is not reloaded.
                    bean = data.getParcelableExtra("bean");
                    initHeadData();
                    setResult(1);
                }
                break;
            default:break;
        }
    }

    private void submitDelete2Server(){
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        final JSONObject requestParams = getDeleteParams();
        LogUtil.d(TAG, "submitDelete2Server: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TeacherNoticeDetailActivity.TAG, "submitDelete2Server: response=" + response);
                Util.hideProgress();
                try {
                    // getString throws JSONException when "code" is missing; that case and any
                    // code other than "0" both show the delete-failed toast.
                    if(response.getString("code").equals("0")){
                        Util.toast(R.string.del_successfully);
                        // setResult(1) is set before finish() so the caller receives it and can
                        // drop the deleted notice.
                        setResult(1);
                        finish();
                    }else{
                        Util.toast(R.string.del_failed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.toast(R.string.del_failed);
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });

    }

    private JSONObject getDeleteParams() {
        JsonRequest req =new JsonRequest();
        req.put("cmd", "65");
        req.put("action", "9");
        req.put("cid", ((LemiApp) getApplicationContext()).getCid());
        req.put("tid", "0");
        // With a null bean the request is sent without an id.
        if(bean!=null){
            req.put("id",bean.id);
        }
        return req.getJsonObject();
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears static lists and the counter held by the photo utilities, so image selections
        // made on this screen do not carry over to the next screen that uses them.
        PublicWay.activityList.clear();
        Bimp.tempSelectBitmapList.clear();
        Bimp.max = 0;


    }
}
