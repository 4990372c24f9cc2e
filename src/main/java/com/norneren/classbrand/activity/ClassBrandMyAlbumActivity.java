/*
 * Lists the current user's class-brand album posts for one selected class, in a pull-to-refresh
 * list that is paged by PageNum. requestNetworkData posts a query built by getParams_2 and hands
 * the JSON, the page number and httpHandler to the adapter's handleHttpResult. Adapter taps arrive
 * in refresh(type, pos), which stores the tapped item in the shared field bean; the delete and
 * praise requests read their id from that field. Delete goes through a confirmation dialog that
 * carries the row index back to submitDeleteQus. onActivityResult reloads the list after a class
 * change or publish and patches a row after the detail screen returns.
 */
package com.norneren.classbrand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.classbrand.adapter.ClassBrandAlbumAdapter;
import com.norneren.classbrand.bean.ClassBrandAlbumBean;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.school.activity.PublishBanPaiPhotoActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班牌--我的相册页面
 */
public class ClassBrandMyAlbumActivity extends LemePLVBaseActivity implements View.OnClickListener, CommonAdapter.CallBack{
    /**
     * Also passed as the request tag to MyRequest.requestPost for every call made here.
     */
    private static final String TAG = ClassBrandMyAlbumActivity.class.getSimpleName();
    private ImageView back;
    private TextView tv_title;
    private ImageView mPublish;
    private LinearLayout show_class_linear; //班级选择布局
    private TextView  classname_tv,right_arrow_tv;
    /**
     * Start with the app's selected class (showFirstClassInfo) and are replaced when a class is
     * picked; sent in the list query, and to the publish and detail screens.
     */
    private String classid,classname;
    /**
     * One-based page index: reset to 1 on pull-down, class change and publish, and incremented
     * only on a permitted pull-up.
     */
    private int PageNum = 1;
    /**
     * The item last reported by the adapter in refresh(type, pos). It is overwritten on each
     * adapter callback and never cleared, so delete and praise act on whichever item was tapped
     * most recently.
     */
    private ClassBrandAlbumBean bean;
    private DeleteDialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_brand_my_album);
        // The dialog is prepared before any row can request a delete. showFirstClassInfo writes to
        // classname_tv, which is looked up in initView, so it comes after initActivity, and the
        // first page is requested only once classid is set.
        initDialog();
        initActivity();

        showFirstClassInfo();
        requestNetworkData();
    }

    /**
     * 删除对话框
     */
    private void initDialog() {
        deleteDialog = new DeleteDialog(this);
        deleteDialog.showOneButtonSetText(getString(R.string.sure), getString(R.string.are_you_sure_to_del_album));
        // The position received here is the index given to showDeleteDialog in showCancelDailog,
        // not a fresh lookup.
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback(){
            @Override
            public void deleteCallback(int position) {  //position--要删除的item的索引
                //删除相册
                submitDeleteQus(position);
            }
        });
    }

    /**
     * 请求服务器删除相册
     */
    private void submitDeleteQus(final int position) {

        // Shows a progress dialog that is hidden in both the success and the error callback.
        Util.showProgress(ClassBrandMyAlbumActivity.this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getDeleteParams();
        LogUtil.d(TAG, "submitDeleteQus: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface(){

            @Override
            public void onMySuccess(JSONObject jsonobject) {
                Util.hideProgress();
                LogUtil.d(TAG, "submitDeleteQus: response=" + jsonobject);

                try {
                    // The server code is compared as the string "0". A response without a "code"
                    // key throws JSONException and ends in the same failure toast as a non-zero
                    // code.
                    if(jsonobject.getString("code").equals("0")){
                        List<ClassBrandAlbumBean> list = (List<ClassBrandAlbumBean>) commonAdapter.getDatas();
                        // On success the row is removed locally from the adapter's own list rather
                        // than reloading the page, so the list changes without another request.
                        list.remove(position);
                        commonAdapter.notifyDataSetChanged();
                        Util.toast(R.string.del_successfully);
                    }else {
                        Util.toast(R.string.del_failed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.toast(R.string.del_failed);
                }

            }

            @Override
            public void onMyError(VolleyError volleyerror) {
                Util.hideProgress();
                volleyerror.printStackTrace();
                Util.toast(R.string.no_connection_title);
            }

        });
    }


    /**
     * 请求服务器删除
     * @return
     */
    private JSONObject getDeleteParams() {
        final JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", ActionUtils.ACTION_DEL_CLASS_BRAND_DELETE);
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        // id is sent only when a row has been tapped; with bean null the request goes out without
        // an id.
        if(bean!=null){
            req.put("id",bean.getId());
        }

        return  req.getJsonObject();
    }

    protected void showCancelDailog(int positions) {

        // Guards against a position that the adapter cannot resolve to an item, so no dialog is
        // shown for it.
        if(commonAdapter.getItem(positions) == null){
            return;
        }
        deleteDialog.showDeleteDialog(positions);
    }

    @Override
    public void onClick(View view) {
        // The base class gets the click first, then the ids handled here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                this.finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;

            case R.id.iv_show_menu_dialog:
                mPublish.setVisibility(View.GONE);
                // The currently selected class travels to the publish screen. Its return is
                // matched in onActivityResult by result code 4128, not by this request code 4129.
                Intent intent = new Intent(ClassBrandMyAlbumActivity.this, PublishBanPaiPhotoActivity.class);
                intent.putExtra("classid", classid);
                intent.putExtra("classname", classname);
                startActivityForResult(intent, 4129);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;

            case R.id.ll_show_class :  //选择班级
                // The chosen class comes back through onActivityResult under result code
                // LemiActivity.SELECT_CLASS.
                SelClassesByGradeActivity.go2SelectClasses(this, true, false, false, null);

                break;
        }
    }


    protected void onResume() {
        super.onResume();
        // The publish button hides itself when tapped, so it is shown again whenever this screen
        // comes back to the front.
        mPublish.setVisibility(View.VISIBLE);
        MobclickAgent.onPageStart(UmengEventKey.class_brand_manager_me);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this,  UmengEventKey.class_brand_manager_me);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch is on resultCode only; requestCode is ignored, so each returning screen is told
        // apart by the result it sets.
        switch (resultCode) {
            case LemiActivity.SELECT_CLASS: //选择班级
                if (data != null) {
                    classid = data.getStringExtra("classid");
                    classname = data.getStringExtra("classname");
                    classname_tv.setText(classname);
                    // A new class starts again from page 1 so rows from the previous class are not
                    // paged onto.
                    PageNum = 1;
                    requestNetworkData();
                }
                break;

            // After publishing, the list reloads from page 1 so the new post appears.
            case 4128:   //发表数据
                PageNum = 1;
                requestNetworkData();
                break;

            case 2:  //班牌相册详情页返回

                if(data != null){
                    List<ClassBrandAlbumBean> list = (List<ClassBrandAlbumBean>) commonAdapter.getDatas();
                    // With no rows loaded there is nothing to patch, so the returned data is
                    // ignored.
                    if(list.size() == 0){
                        LogUtil.d(TAG, "list.size() == 0" );
                        return;
                    }
                    ClassBrandAlbumBean intentBean = data.getParcelableExtra("ClassBrandAlbumBean");

                    // The returned "position" picks the row (0 if absent). E.g. position 3 copies
                    // praise state, praise count and reply total from the returned bean into
                    // list.get(3) in place.
                    ClassBrandAlbumBean bean = list.get(data.getIntExtra("position",0));
                    bean.setPraisestate(intentBean.getPraisestate());
                    bean.setPraisecount(intentBean.getPraisecount());
                    bean.setReplytotal(intentBean.getReplytotal());

                    commonAdapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }


    /**
     * 显示默认的班级信息
     */
    private void showFirstClassInfo (){
        // Seeds the class from the app-wide selection so the first query has a classid.
        Classes classes = getApp().getSelClass();
        classname = classes.getClassname();
        classid =classes.getClassid();

        classname_tv.setText(classname);
        LogUtil.i("classname=" + classname + ",classid=" + classid);
    }

    /**
     * The one-argument callback is not used by this screen.
     */
    @Override
    public void refresh(int pos) {

    }

    @Override
    public void refresh(int type, int pos) {
        // bean is set before dispatching so that getDeleteParams and getPraiseParams read the id
        // of the row that was just tapped.
        bean = (ClassBrandAlbumBean) commonAdapter.getItem(pos);
        switch (type) {
            case R.id.delete_linear:    //删除
                showCancelDailog(pos);
                break;

            case R.id.praise_linear:    //点赞
                submitPraiseQue();
                break;
        }
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);


        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.my_publish));


        mPublish = (ImageView) findViewById(R.id.iv_show_menu_dialog);

        //获取加载和空布局视图
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        //刷新视图
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);

        //选班相关
        classname_tv = (TextView)findViewById(R.id.tv_class_name);
        show_class_linear = (LinearLayout)findViewById(R.id.ll_show_class);
        right_arrow_tv = (TextView)findViewById(R.id.tv_right_arrow);

        //加载布局
        commonAdapter = new ClassBrandAlbumAdapter(this, null, R.layout.item_classbrand_album);
        commonAdapter.setCallBack(this);
        ((ClassBrandAlbumAdapter) commonAdapter).setType("me");
        refreshView.setAdapter(commonAdapter);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        show_class_linear.setOnClickListener(this);
        mPublish.setOnClickListener(this);

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label shows the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(ClassBrandMyAlbumActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // requestNetworkData clears loadFinish when it starts, so while it is false a
                // pull-up asks for no new page and instead posts LOAD_ALL_DATA_SUCCESS to
                // httpHandler.
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }


        });

        /**
         * 当选中某一项
         */
        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                // The list's header views count toward pos, so they are subtracted to get the
                // adapter index; e.g. with one header, pos 1 gives realPosition 0 and pos 0 gives
                // −1.
                int realPosition = pos - refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i(TAG, "onItemClick: pos=" + realPosition + ",id=" + id);

                if (realPosition >= 0) {    //如果点击的是下拉刷新按钮，realPosition < 0

                    Intent i = new Intent(ClassBrandMyAlbumActivity.this, ClassBrandDetailActivity.class);

                    ClassBrandAlbumBean bean = (ClassBrandAlbumBean) commonAdapter.getItem(realPosition);
                    i.putExtra("ClassBrandAlbumBean", bean);
                    i.putExtra("position", realPosition);
                    i.putExtra("classid", classid);

                    // Request code 2 is only for launching; the return is handled by the
                    // resultCode 2 branch in onActivityResult, which reads back "position" and
                    // "ClassBrandAlbumBean".
                    startActivityForResult(i, 2);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);

                }

            }
        });
    }


    @Override
    protected void requestNetworkData() {

        // Marks a load in progress, which blocks further pull-up paging until the flag is set
        // again.
        loadFinish = false;

        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface(){

            @Override
            public void onMySuccess(JSONObject jsonobject) {
                LogUtil.d(TAG, "onMySuccess: response=" + jsonobject);
                //处理数据源
                ((ClassBrandAlbumAdapter) commonAdapter).handleHttpResult(jsonobject, PageNum, ClassBrandAlbumBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError volleyerror) {

                volleyerror.printStackTrace();
                Util.toast(R.string.no_connection_title);
                //请求失败，通知界面
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }

        });
    }

    private JsonRequest getParams_2() {
        final JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", ActionUtils.ACTION_QUEARY_CLASS_BRAND_MY);
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        // The page is sent as a string, e.g. PageNum 2 becomes "2".
        req.put("currpage", PageNum + "");
        req.put("classid", classid);

        String sid = getApp().getMy().getSid();
        // sid is added only when the user's sid equals the selected classid; otherwise the query
        // carries classid alone.
        if(sid.equals(classid)){
            req.put("sid", getApp().getMy().getSid());
        }
        req.put("type", "1");

        return req;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.class_brand_manager_me);
        MobclickAgent.onPause(this);
    }



    /**
     * 提交点赞数据
     */
    private void submitPraiseQue() {

        //显示进度提示框
        Util.showProgress(ClassBrandMyAlbumActivity.this, "正在请求服务器...", false);

        JSONObject jsonObject = getPraiseParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface(){

            @Override
            public void onMySuccess(JSONObject jsonobject) {
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + jsonobject);

                try {
                    if(jsonobject.getString("code").equals("0")){
                        //成功
                        if(bean != null){
                            Util.toast(getString(R.string.praise_success));
                            // The count string is parsed, incremented and stored back as a string,
                            // e.g. "5" becomes "6", and praisestate is set to "1" so the row shows
                            // as praised without reloading.
                            int praiseCount = Integer.valueOf(bean.getPraisecount());
                            praiseCount++;
                            bean.setPraisecount(String.valueOf(praiseCount));
                            bean.setPraisestate("1");
                            commonAdapter.notifyDataSetChanged();
                        }
                    }else {
                        //失败或已点过赞
                        Util.toast(getString(R.string.you_have_praised));
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    Util.toast(getString(R.string.praise_failed));
                }



            }

            @Override
            public void onMyError(VolleyError volleyerror) {
                Util.hideProgress();
                volleyerror.printStackTrace();
                Util.toast(R.string.no_connection_title);
            }

        });
    }


    /**
     * 点赞
     *
     * @return
     */
    private JsonRequest getPraiseParams() {
        final JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", ActionUtils.ACTION_CLASS_BRAND_ALBUM_PRAISE);
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", "0");
        // Sends the current user's name as the praiser, with type "1" and the tapped row's id when
        // bean is set.
        req.put("praisename", LemiApp.getInstance().getMy().getUserName());
        req.put("opermobile", LemiApp.getInstance().getCid());
        req.put("type", "1");
        if(bean!=null){
            req.put("id",bean.getId());
        }


        return req;
    }
}
