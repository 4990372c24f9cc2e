/*
 * Shows a paged, pull-to-refresh list of class-brand album entries from the JSON service, filtered
 * by class id, an optional time range and the "type" argument given at creation. Each list request
 * passes its result and PageNum to the adapter, which reports back through httpHandler; a local
 * handler then switches the top-right button, the batch button and the batch menu. Items can be
 * opened in a detail activity, approved, refused, deleted after a confirm dialog or praised; the
 * tapped item is kept in bean for the follow-up request. For type 0 with data, batch mode lets the
 * user select several items, tracked in selCount, and audit them in one request. setClassId only
 * records filter changes, and onPageSelected does the reload.
 */
package com.norneren.classbrand.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.classbrand.activity.ClassBrandAlbumActivity;
import com.norneren.classbrand.activity.ClassBrandDetailActivity;
import com.norneren.classbrand.adapter.ClassBrandAlbumAdapter;
import com.norneren.classbrand.bean.ClassBrandAlbumBean;
import com.norneren.client.base.LemePLVBaseFragment;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassBrandAlbumFragment extends LemePLVBaseFragment implements
        CommonAdapter.CallBack, ClassBrandAlbumAdapter.ItemSelectListenerCallback, View.OnClickListener {
    private static final String TAG = "ClassBrandAlbumFragment";
    /**
     * One-based page index sent as "currpage". It is reset to 1 on pull-down, on onStart and on
     * every reload, raised by pull-up, and lowered again when a request fails.
     */
    private int PageNum = 1;
    /**
     * Empty values mean no time bound; getParams only sends "beginTime" and "endTime" when the
     * value is not empty.
     */
    private String start_time = "", end_time = "";
    /**
     * Set by setClassId when the class id or either time bound differs from the stored value, and
     * cleared after a successful list load. While it is true, onPageSelected reloads from page 1
     * instead of keeping the current rows.
     */
    private boolean isClassIdChanged = false;
    /**
     * List filter read from the arguments in onStart and sent as "type". Only 0 enables item
     * selection, batch mode and the batch menu.
     */
    private int type = 0;
    /**
     * Number of selected items in batch mode. It is kept by onSelectItemCallback and by
     * select-all, and reset to 0 after a successful batch audit; the decrement guard keeps it from
     * going below zero.
     */
    private int selCount=0;

    private String classId;
    private DeleteDialog deleteDialog;
    /**
     * Filled in refresh(int, int) with the adapter's own data list, so removing an entry here also
     * removes it from the list on screen.
     */
    private List<ClassBrandAlbumBean> albumBeanList;
    /**
     * The item whose button was tapped last. The check, praise and delete parameters read its id
     * when the request is built, and the praise callback updates whatever bean holds when the
     * response arrives.
     */
    private ClassBrandAlbumBean bean;
    private ImageView ivNew;
    private TextView tv_batch;
    private RelativeLayout rl_batch_audit_all,rl_select_all;
    private TextView tv_select_all,tv_batch_audit_all;
    private LinearLayout ll_batch_menu;


    /**
     * Stores the list type in the arguments bundle so that onStart can read it back.
     */
    public static ClassBrandAlbumFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        ClassBrandAlbumFragment fragment = new ClassBrandAlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_classbrand_album, container, false);
        initDialog();
        initView(view);
        return view;
    }


    /**
     * The dialog hands the position given to showDeleteDialog back to deleteCallback, which passes
     * it to submitDeleteQus so that the matching row can be removed on success.
     */
    private void initDialog() {
        deleteDialog=new DeleteDialog(getActivity());
        deleteDialog.showOneButtonSetText(getString(R.string.sure),
                getString(R.string.are_you_sure_to_del_album));
        deleteDialog
                .setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
                    @Override
                    public void deleteCallback(int position) {
                        submitDeleteQus(position);
                    }
                });
    }

    private void initView(View view) {
        loadingView = (View) find(view, R.id.ly_loading);
        emptyView = (View) find(view, R.id.empty_list_item);
        refreshListView = (PullToRefreshListView) find(view, R.id.listview);
        initBatchView(view);

        // The adapter starts with no data; rows arrive later through handleHttpResult.
        commonAdapter = new ClassBrandAlbumAdapter(mContext, null, R.layout.item_classbrand_album);
        commonAdapter.setCallBack(this);
        // Only lists of type 0 receive selection callbacks. Those callbacks drive selCount and the
        // select-all label.
        if (type == 0) {
            ((ClassBrandAlbumAdapter) commonAdapter).setItemSelectListener(this);
        }
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Builds an abbreviated date and time for the "last updated" label, for
                        // example "Mar 5, 10:42 AM" in an English locale.
                        String label = DateUtils.formatDateTime(mContext,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                label);
                        // A pull-down always asks for the first page again.
                        PageNum = 1;
                        requestNetworkData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // loadFinish is cleared at the start of each list request. While it is
                        // false, a pull-up does not ask for the next page, and httpHandler gets
                        // message 4098 instead.
                        if (loadFinish) {
                            PageNum++;
                            requestNetworkData();
                        }
                        else {
                            httpHandler
                                    .sendEmptyMessage(4098);
                        }
                    }
                });
        refreshListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int pos, long id) {
                        // List positions count header views too, so the header count is subtracted
                        // to get the adapter index: with one header, a tap at position 1 opens
                        // item 0. Taps on a header give a negative index and are ignored.
                        int realPosition = pos
                                - refreshListView
                                .getRefreshableView().getHeaderViewsCount();
                        LogUtil.i("onItemClick: pos=" + realPosition + ",id=" + id);
                        if (realPosition >= 0) {
                            Intent i = new Intent(getActivity(),
                                ClassBrandDetailActivity.class);
                            ClassBrandAlbumBean bean = (ClassBrandAlbumBean) commonAdapter
                                    .getItem(realPosition);
                            i.putExtra("type", type);
                            i.putExtra("ClassBrandAlbumBean", bean);
                            i.putExtra("position", realPosition);
                            i.putExtra("classId", classId);
                            i.putExtra("id", bean.getId());
                            i.putExtra("isVideo", false);
                            // The request is started from the host activity with request code 2,
                            // so the result is delivered to the activity and not to this fragment.
                            getActivity().startActivityForResult(i, 2);
                            getActivity().overridePendingTransition(
                                    R.anim.enter_righttoleft,
                                    R.anim.exit_righttoleft);
                        }
                    }
                });

    }

    /**
     * Finds the batch controls and the publish button and routes all their clicks to onClick.
     */
    private void initBatchView(View view) {
        ll_batch_menu = (LinearLayout) find(view, R.id.ll_batch_menu);
        rl_select_all = (RelativeLayout) find(view, R.id.rl_select_all);
        rl_batch_audit_all = (RelativeLayout) find(view, R.id.rl_batch_audit_all);
        tv_select_all = (TextView) find(view, R.id.tv_select_all);
        tv_batch_audit_all = (TextView) find(view, R.id.tv_batch_audit_all);
        rl_select_all.setOnClickListener(this);
        rl_batch_audit_all.setOnClickListener(this);
        ivNew = (ImageView) find(view, R.id.iv_show_menu_dialog);
        tv_batch = (TextView) find(view, R.id.tv_batch);
        ivNew.setOnClickListener(this);
        tv_batch.setOnClickListener(this);
    }

    /**
     * Sends one list request for the current PageNum and filters. On success it clears
     * isClassIdChanged, lets the adapter parse the response for that page, and queues a menu
     * update. On failure it shows a toast only while the fragment is attached, rolls PageNum back
     * (a failed page 3 leaves PageNum at 2, so the next pull-up asks for page 3 again), sends 4097
     * to httpHandler and hides the batch controls.
     */
    private void requestNetworkData() {
        loadFinish = false;
        JSONObject jsonObject = getParams();
        LogUtil.d(TAG, "type=" + type + ",requestNetworkData: requestParams="
                + jsonObject);
        // The request tag carries the type, for example "ClassBrandAlbumFragment_0".
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG + "_"
                + type, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "type=" + type + ",onMySuccess: response="
                        + response);
                isClassIdChanged = false;
                ((ClassBrandAlbumAdapter) commonAdapter).handleHttpResult(
                        response, PageNum, ClassBrandAlbumBean.class,
                        httpHandler);
                handler.sendEmptyMessage(WHAT_HANDLE_MENU);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                if (isAdded()) {
                    Util.toast(R.string.error_network_wrong);
                }
                if (PageNum > 1) {
                    PageNum--;
                }
                httpHandler
                        .sendEmptyMessage(4097);
                handler.sendEmptyMessage(WHAT_HIDE_BATCH);
            }
        });
    }

    /**
     * Builds the list request: command 70 with the album action, the app's cid, tid "0", the page,
     * the class id and the list type. "scps" is added only when isSchool is set, and the time
     * bounds only when they are not empty.
     */
    private JSONObject getParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", ActionUtils.ACTION_CLASS_BRAND_ALBUM);
        req.put("cid", ((LemiApp) mContext.getApplicationContext()).getCid());
        req.put("tid", "0");
        req.put("currpage", "" + PageNum);
        req.put("classid", classId);
        if (isSchool) {
            req.put("scps", LemiApp.getInstance().getMy().getSid());
        }
        req.put("type", String.valueOf(type));
        if (!TextUtils.isEmpty(start_time)) {
            req.put("beginTime", start_time);
        }
        if (!TextUtils.isEmpty(end_time)) {
            req.put("endTime", end_time);
        }
        return req.getJsonObject();
    }

    /**
     * Message codes for handler: hide every batch control, or recompute which controls to show
     * from the data and from clickBatch.
     */
    private final int WHAT_HIDE_BATCH = 200;
    private final int WHAT_HANDLE_MENU = 201;
    /**
     * True while the user is in batch mode. batch sets it and a successful batch audit clears it;
     * handler reads it to choose between the batch button and the batch menu.
     */
    private boolean clickBatch = false;

    /**
     * 根据列表数据和批牌状态切换右上角按钮与批量菜单的显示
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages are handled on the thread the handler was created on, so the view changes
            // run there and not inside the network callbacks.
            switch (msg.what) {
                case WHAT_HIDE_BATCH:
                    ivNew.setVisibility(View.VISIBLE);
                    tv_batch.setVisibility(View.GONE);
                    ll_batch_menu.setVisibility(View.GONE);
                    break;
                case WHAT_HANDLE_MENU:
                    // The batch controls only appear for type 0 when the adapter holds rows; in
                    // every other case only the publish button is shown.
                    if (type == 0 && commonAdapter.getDatas().size() > 0) {
                        ivNew.setVisibility(View.GONE);
                        if (clickBatch) {
                            tv_batch.setVisibility(View.GONE);
                            ll_batch_menu.setVisibility(View.VISIBLE);

                            // Updates the "selected of total" text each time the menu is shown.
                            setBatchAuditTextView();
                        } else {
                            tv_batch.setVisibility(View.VISIBLE);
                            ll_batch_menu.setVisibility(View.GONE);
                        }
                    } else {
                        ivNew.setVisibility(View.VISIBLE);
                        tv_batch.setVisibility(View.GONE);
                        ll_batch_menu.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // The type is read here and not when the view is created, and every start reloads page 1.
        type = getArguments().getInt("type");
        LogUtil.i(TAG, "onStart--type=" + type);
        PageNum = 1;
        requestNetworkData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.d(TAG, "onHiddenChanged: type=" + type);
    }

    /**
     * Records a new class id and time range without loading anything. TextUtils.equals compares
     * nulls safely. Calling it with the same three values leaves isClassIdChanged as it was; a
     * change to any one of them, for example a new end_time, sets the flag so the next
     * onPageSelected reloads.
     */
    public void setClassId(String classId, String start_time, String end_time) {
        if (!TextUtils.equals(this.classId, classId)) {
            this.classId = classId;
            isClassIdChanged = true;
        }
        if (!TextUtils.equals(this.start_time, start_time)) {
            this.start_time = start_time;
            isClassIdChanged = true;
        }
        if (!TextUtils.equals(this.end_time, end_time)) {
            this.end_time = end_time;
            isClassIdChanged = true;
        }
    }

    /**
     * Called when this page becomes visible. It reloads page 1 with the loading view shown when
     * the list is empty or a filter changed. Otherwise it keeps the rows and only refreshes the
     * menu controls.
     */
    public void onPageSelected() {
        if (commonAdapter != null) {
            if (commonAdapter.getCount() == 0 || isClassIdChanged) {
                loadingView.setVisibility(View.VISIBLE);
                PageNum = 1;
                requestNetworkData();
            } else {
                if (commonAdapter.getCount() > 0) {
                    handler.sendEmptyMessage(WHAT_HANDLE_MENU);
                }
            }
        }
    }

    /**
     * Reloads from page 1 without showing the loading view, unlike onDataChange.
     */
    public void reflashData() {
        PageNum = 1;
        requestNetworkData();
    }

    @Override
    public void refresh(int pos) {
    }

    /**
     * 批牌按钮回调，仅在待审核列表有数据时切换批量模式
     */
    public void batch(boolean click) {
        // In lists of another type, or when the list is empty, the click is ignored and clickBatch
        // keeps its value.
        if (type == 0 && commonAdapter != null) {
            if (commonAdapter.getCount() != 0) {
                clickBatch = click;
                // The message is queued, so when this runs on the handler's thread the menu is
                // updated after the adapter has switched batch mode.
                handler.sendEmptyMessage(WHAT_HANDLE_MENU);
                ((ClassBrandAlbumAdapter) commonAdapter).setBatch(click);
            }
        }
    }

    /**
     * 列表项按钮回调：审核（拒绝/同意）、删除或点赞
     */
    @Override
    public void refresh(int type, int pos) {
        // Here the type parameter is the id of the tapped view and hides the list-type field. The
        // row and its list are saved so that the request builders and callbacks can use them.
        albumBeanList = (List<ClassBrandAlbumBean>) commonAdapter.getDatas();
        bean = albumBeanList.get(pos);
        switch (type) {
            case R.id.tv_refuse:
                // Check type "2" is sent for refuse and "1" for agree, as the "type" field of the
                // check request.
                submitCheckQue("2", pos);
                break;
            case R.id.tv_agree:
                submitCheckQue("1", pos);
                break;
            case R.id.delete_linear:
                showCancelDailog(pos);
                break;
            case R.id.praise_linear:
                submitPraiseQue();
                break;
        }
    }

    /**
     * 向后台提交审核请求
     */
    private void submitCheckQue(String checkType, final int pos) {
        // Shows a progress dialog that each callback hides before it handles the response.
        Util.showProgress(getActivity(), getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getCheckParams(checkType);
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG + "_"
                + type, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                try {
                    // A response is treated as success only when its "code" string is "0". A
                    // missing "code" raises JSONException and ends in the failure toast.
                    if (response.getString("code").equals("0")) {
                        // Removes the row by the position captured when the button was tapped,
                        // then asks the host activity to refresh. The host must be a
                        // ClassBrandAlbumActivity for the cast to succeed.
                        albumBeanList.remove(pos);
                        commonAdapter.notifyDataSetChanged();
                        if (getActivity() != null) {
                            ((ClassBrandAlbumActivity) getActivity()).refreshData();
                        }
                        Util.toast(R.string.operate_suceefully);
                    } else {
                        Util.toast(R.string.operate_failed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.toast(R.string.operate_failed);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                if (isAdded()) {
                    Util.toast(R.string.error_network_wrong);
                }
            }
        });
    }

    /**
     * Builds the check request: the album-check action, the class id, the check type and the
     * current user's name. The item id is added only when bean is set.
     */
    private JSONObject getCheckParams(String checkType) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", ActionUtils.ACTION_CLASS_BRAND_ALBUM_CHECK);
        req.put("cid", ((LemiApp) mContext.getApplicationContext()).getCid());
        req.put("tid", "0");
        req.put("classid", classId);
        req.put("type", checkType);
        req.put("name", LemiApp.getInstance().getMy().getUserName());
        if (bean != null)
            req.put("id", bean.getId());
        return req.getJsonObject();
    }

    /**
     * Sends a praise request for the item in bean and updates that item on screen when the server
     * accepts it.
     */
    private void submitPraiseQue() {
        Util.showProgress(getActivity(), getString(R.string.submit_request_please_wait),false);
        JSONObject jsonObject = getPraiseParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        Util.hideProgress();
                        LogUtil.d(TAG, "onMySuccess: response=" + response);
                        try {
                            if (response.getString("code").equals("0")) {
                                if (bean != null) {
                                    Util.toast(R.string.praise_success);
                                    //点赞成功，点赞数+1，并且显示成已赞状态
                                    int praiseCount= Integer.valueOf(bean.getPraisecount());
                                    praiseCount++;
                                    bean.setPraisecount(String.valueOf(praiseCount));
                                    bean.setPraisestate("1");
                                    commonAdapter.notifyDataSetChanged();

                                    if (getActivity() != null) {
                                        ((ClassBrandAlbumActivity) getActivity()).refreshData();
                                    }
                                }
                            } else {
                                // Any code other than "0" shows this toast; the failure toast is
                                // used only when the response cannot be read.
                                Util.toast(R.string.you_had_already_set_top);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Util.toast(R.string.praise_failed);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Util.hideProgress();
                        error.printStackTrace();
                        if (isAdded()) {
                            Util.toast(R.string.error_network_wrong);
                        }
                    }
                });
    }

    /**
     * Returned as a JsonRequest rather than a JSONObject; the caller converts it. It carries the
     * praising user's name, the item's opermobile value, the fixed type "1" and the item id.
     */
    private JsonRequest getPraiseParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", ActionUtils.ACTION_CLASS_BRAND_ALBUM_PRAISE);
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", "0");
        req.put("praisename", LemiApp.getInstance().getMy().getUserName());
        req.put("opermobile", bean.getOpermobile());
        req.put("type", "1");
        if (bean != null)
            req.put("id", bean.getId());
        return req;
    }

    /**
     * 提交删除相册请求
     */
    private void submitDeleteQus(final int position) {
        // The position comes from the delete dialog. The request itself is identified only by
        // bean's id from getDeleteParams.
        Util.showProgress(getActivity(), getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getDeleteParams();
        LogUtil.d(TAG, "submitDeleteQus: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface() {

                    @Override
                    public void onMySuccess(JSONObject response) {
                        Util.hideProgress();
                        LogUtil.d(TAG, "submitDeleteQus: response=" + response);
                        try {
                            if (response.getString("code").equals("0")) {
                                // The adapter's list is edited in place, so notifyDataSetChanged
                                // is enough to drop the row from the screen.
                                List<ClassBrandAlbumBean> list = commonAdapter
                                        .getDatas();
                                list.remove(position);
                                commonAdapter.notifyDataSetChanged();
                                if (getActivity() != null) {
                                    ((ClassBrandAlbumActivity) getActivity()).refreshData();
                                }
                                Util.toast(R.string.del_successfully);
                            } else {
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
                        if (isAdded()) {
                            Util.toast(R.string.error_network_wrong);
                        }
                    }
                });

    }

    /**
     * The delete request needs only the common fields and the item id. The id is left out when
     * bean is null.
     */
    private JSONObject getDeleteParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", ActionUtils.ACTION_DEL_CLASS_BRAND_DELETE);
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", "0");
        if (bean != null)
            req.put("id", bean.getId());

        return req.getJsonObject();
    }

    /**
     * Shows the confirm dialog only when the adapter returns an item for the position. The delete
     * request is sent later, from the dialog callback.
     */
    protected void showCancelDailog(final int positions) {
        if (commonAdapter.getItem( positions) != null) {
            deleteDialog.showDeleteDialog(positions);
        }
    }

    /**
     * When true, getParams adds the user's sid as "scps" to list requests.
     */
    private boolean isSchool = false;

    public void setIsSchool(boolean isSchool) {
        this.isSchool = isSchool;
    }

    /**
     * Like reflashData, but it shows the loading view while page 1 reloads.
     */
    public void onDataChange() {
        loadingView.setVisibility(View.VISIBLE);
        PageNum = 1;
        requestNetworkData();
    }


    /**
     * 选中或取消选中列表项时，更新选中数量与全选按钮文字
     */
    @Override
    public void onSelectItemCallback(String id, View view, boolean isAdd) {
        // The count follows the adapter's select and deselect events one by one. It is not
        // recomputed from the selected ids.
        if (isAdd) {
            selCount++;
        } else {
            if (selCount > 0) {
                selCount--;
            }
        }

        int total = commonAdapter.getCount();
        // When every row is selected the label changes to "select none": with 3 rows, the third
        // selection makes selCount 3, which equals the total. Any lower count shows "select all"
        // again.
        if (selCount == total) {
            tv_select_all.setText(getString(R.string.select_no_body));
        } else {
            tv_select_all.setText(getString(R.string.select_all));
        }

        setBatchAuditTextView();
    }

    /**
     * Formats the batch label from selCount and the row count. The total falls back to 0 when
     * there is no adapter yet.
     */
    private void setBatchAuditTextView() {
        int total = 0;
        if (commonAdapter != null) {
            total = commonAdapter.getCount();
        }
        String batch_audit = getString(R.string.batch_audit, selCount, total);
        LogUtil.d(TAG, "setBatchAuditTextView---" + batch_audit);
        tv_batch_audit_all.setText(batch_audit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the publish screen through the host activity, which must be a
            // ClassBrandAlbumActivity.
            case R.id.iv_show_menu_dialog:
                ((ClassBrandAlbumActivity)getActivity()).go2PublishBanPaiPhoto();
                break;

            case R.id.rl_select_all:
                // The current label text decides the direction: when it reads "select all", every
                // row is selected and selCount becomes the row count; otherwise the selection is
                // cleared and selCount becomes 0.
                String text = tv_select_all.getText().toString();
                int total = commonAdapter.getCount();
                if (text.equals(getString(R.string.select_all))) {
                    tv_select_all.setText(R.string.select_no_body);
                    ((ClassBrandAlbumAdapter)commonAdapter).selectAllItemIds();

                    selCount = total;
                } else {
                    tv_select_all.setText(R.string.select_all);
                    ((ClassBrandAlbumAdapter)commonAdapter).clearSelectItemIds();
                    selCount = 0;
                }
                setBatchAuditTextView();

                break;
            case R.id.rl_batch_audit_all:

                batchAuditAllSelectedData();

                break;
            case R.id.tv_batch:
                batch(true);
                break;
        }
    }

    /**
     * Does nothing when no ids are selected. Otherwise it sends one request whose "body" array
     * holds the id, class id, check value, scps and name of each selected row that still appears
     * in the adapter's data.
     */
    private void batchAuditAllSelectedData() {
        List<String> itmeIds = ((ClassBrandAlbumAdapter)commonAdapter).getSelectItemIds();
        if (itmeIds.size() > 0) {
            Util.showProgress(getActivity(), getString(R.string.submit_request_please_wait));
            JSONObject jsonObject = getbatchAuditParams();

            List datas = commonAdapter.getDatas();
            try {
                JSONArray array = new JSONArray();
                for (String ids : itmeIds) {
                    JSONObject object1 = new JSONObject();
                    ClassBrandAlbumBean bean = getClassBrandAlbumBean(datas, ids);
                    // getClassBrandAlbumBean returns a new empty bean when an id is not found in
                    // the data, so ids with no row produce no entry in the body.
                    if (bean.getId() != null) {
                        object1.put("id", bean.getId());
                        object1.put("classid", bean.getClassid());
                        object1.put("check", bean.getCheck());
                        object1.put("scps", bean.getScps());
                        object1.put("name", bean.getName());
                        array.put(object1);
                    }
                }
                jsonObject.put("body", array);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
            MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG + "_"
                    + type, new VolleyInterface() {
                @Override
                public void onMySuccess(JSONObject response) {
                    Util.hideProgress();
                    LogUtil.d(TAG, "onMySuccess: response=" + response);
                    try {
                        if (response.getString("code").equals("0")) {
                            // After a successful audit the count is reset, the adapter leaves
                            // batch mode and the selection is cleared. The host activity then
                            // reloads through refreshResultData.
                            selCount=0;
                            if (clickBatch) {
                                clickBatch = false;
                                ((ClassBrandAlbumAdapter) commonAdapter).setBatch(false);

                            }

                            ((ClassBrandAlbumAdapter)commonAdapter).clearSelectItemIds();
                            if (getActivity() != null) {
                                ((ClassBrandAlbumActivity) getActivity()).refreshResultData();
                            }
                            Util.toast(R.string.operate_suceefully);
                        } else {
                            Util.toast(R.string.operate_failed);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Util.toast(R.string.operate_failed);
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    Util.hideProgress();
                    error.printStackTrace();
                    Util.toast(R.string.error_network_wrong);
                }
            });
        }
    }

    /**
     * Returns the first bean whose id equals the given id. When the list is null, the id is empty
     * or nothing matches, it returns a new bean, never null, so callers can read its id without a
     * null check.
     */
    private ClassBrandAlbumBean getClassBrandAlbumBean(List<ClassBrandAlbumBean> datas, String id) {

        ClassBrandAlbumBean classBrandAlbumBean = new ClassBrandAlbumBean();
        if (datas != null && !TextUtils.isEmpty(id)) {
            for (ClassBrandAlbumBean bean : datas) {
                if (id.equals(bean.getId())) {
                    classBrandAlbumBean = bean;
                    break;
                }
            }
        }

        return classBrandAlbumBean;
    }

    /**
     * Base parameters for the batch audit: the batch action, the app's cid, tid "0", the class id,
     * and the current user's sid and name. The per-item "body" array is added by the caller.
     */
    private JSONObject getbatchAuditParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", ActionUtils.ACTION_BATCH_AUDIT_CLASS_ALBUM);
        req.put("cid", ((LemiApp) mContext.getApplicationContext()).getCid());
        req.put("tid", "0");
        req.put("classid", classId);
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        req.put("name", LemiApp.getInstance().getMy().getUserName());
        return req.getJsonObject();
    }
}
