/*
 * Shows one tab of leave requests in a pull-to-refresh list with paging, and lets the teacher
 * agree to or refuse a request. List pages are fetched with a JSON request (cmd 39, action 1)
 * filtered by state and class, and each reply is parsed into LeaveManagementBean rows. The network
 * callbacks parse the reply and post a message to myhandler, whose methods update data, page,
 * loadFinish and the loading, empty and list views. Refresh, load-more and agree/refuse share the
 * loadingStatus flag, so only one request runs at a time. Agree/refuse (action 2) goes through a
 * confirm dialog, removes the row on success and marks the activity's tab fragment at index 1 for
 * reload.
 */
package com.norneren.school.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.activity.SchoolLeaveManagementActivity;
import com.norneren.school.adapter.LeaveManagementAdapter;
import com.norneren.school.bean.BaseEntity;
import com.norneren.school.bean.LeaveManagementBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假管理页
 */
@SuppressLint("ValidFragment")
public class LeaveManagementFragment extends BaseFragment {

    private String TAG = "LeaveManagementFragment";
    private String readStatus = WAIT;
    public static final String WAIT = "wait";
    public static final String ALREADY = "already";

    /**
     * Confirms an agree or refuse tap; its confirm callback sends the request for the list
     * position passed to showDeleteDialog.
     */
    private DeleteDialog deleteDialog;

    protected LinearLayout ly_loading;
    protected RelativeLayout empty_list_item;

    private LemiApp lemiApp;

    protected PullToRefreshListView listview;
    private LeaveManagementAdapter adapter;
    /**
     * The same list instance is handed to the adapter in initView, so it is only changed in place
     * (clear, addAll, remove) and followed by notifyDataSetChanged; replacing it would detach it
     * from the adapter.
     */
    protected List<BaseEntity> data = new ArrayList<>();

    /**
     * Sent as the "state" filter of the list request; "1" also delays the first load by 2 seconds.
     */
    private String searchType = "0";

    /**
     * Page sent as "currpage"; a refresh resets it to 1 and each successful page adds 1, so after
     * the first refresh it is 2 and the next pull-up asks for page 2.
     */
    protected int page = 1;
    /**
     * True when a pull-up may request another page. It is false while a page is loading and after
     * a short or empty last page, and then a pull-up only shows the all-loaded toast.
     */
    protected boolean loadFinish = true;
    /**
     * "-1" leaves classid out of the list request; null makes both requests send the user's own
     * class id instead.
     */
    private String classid = "";
    // delay in seconds before the first load
    private int ss = 0;
    /**
     * Set while any request of this fragment is in flight; refresh, load-more and agree/refuse
     * each do nothing while it is set, and every success or error callback clears it.
     */
    protected boolean loadingStatus = false;
    /**
     * Raised by refreshDataByClassId and by another tab after an agree/refuse; refrashByActivity
     * reloads once and lowers it.
     */
    public boolean loadRefresh = false;
    private SchoolLeaveManagementActivity activity;

    @SuppressLint("ValidFragment")
    public LeaveManagementFragment(String readStatus, String classid, String searchType, SchoolLeaveManagementActivity activity) {
        // Values go both into the arguments bundle and into fields, and the rest of the class
        // reads only the fields. activity must be non-null because getApp is called here.
        Bundle bundle = new Bundle();
        bundle.putString("readStatus", readStatus);
        bundle.putString("classid", classid);
        bundle.putString("searchType", searchType);
        setArguments(bundle);
        this.readStatus = readStatus;
        this.classid = classid;
        this.searchType = searchType;
        lemiApp = activity.getApp();
        this.activity = activity;
        // With ss = 2, onActivityCreated posts the first load 2000 ms later; any other searchType
        // loads at once.
        if ("1".equals(searchType)) {
            ss = 2;
        }
    }

    @Override
    public void refreshDataByClassId(String classid) {
        // Only records the class and flags a reload; the request is sent later, when the activity
        // calls refrashByActivity.
        this.classid = classid;
        loadRefresh = true;
    }

    public void refrashByActivity() {
        if (loadRefresh) {
            loadRefresh = false;//不再刷新
            // The progress shown here is hidden in the request callbacks.
            showMyProgress(getString(R.string.progress_requesting));
            refreshListData();
        }
    }

    /**
     * Message codes for myhandler; each parse or error outcome posts one of these, and each code
     * maps to one view-updating method.
     */
    protected final static int LOAD_REFRESH_DATA_SUCCESS = 0x1001;
    protected final static int LOAD_REFRESH_DATA_FAIL = 0x1002;
    protected final static int LOAD_MORE_DATA_SUCCESS = 0x1003;
    protected final static int LOAD_MORE_DATA_FAIL = 0x1004;
    protected final static int LOAD_ALL_DATA_SUCCESS = 0x1005;
    protected final static int LOAD_REFRESH_DATA_NOT_DATA = 0x1006;
    /**
     * Delayed first load, posted in onActivityCreated.
     */
    private static final int LOAD_DATA_TIME = 0x1007;
    private static final int UPDATE_DATA_LIST = 0x1008;

    @SuppressWarnings("unchecked")
    private Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_REFRESH_DATA_SUCCESS:
                    loadRefreshDataSuccessByHandler((List<BaseEntity>) msg.obj);
                    break;
                case LOAD_REFRESH_DATA_FAIL:
                    loadRefreshDataFailByHandler();
                    break;
                case LOAD_MORE_DATA_SUCCESS:
                    loadMoreDataSuccessByHandler((List<BaseEntity>) msg.obj);
                    break;
                case LOAD_MORE_DATA_FAIL:
                    loadMoreDataFailByhandler();
                    break;
                case LOAD_ALL_DATA_SUCCESS:
                    loadAllDataSuccessByHandler();
                    break;
                case LOAD_REFRESH_DATA_NOT_DATA:
                    loadRefreshDataNotData();
                    break;
                case LOAD_DATA_TIME:
                    // Stops a first load that is dispatched after onDestroy.
                    if (!ondestryStatus) {
                        refreshListData();
                    }
                    break;
            }
        }
    };
    private boolean ondestryStatus = false;

    /**
     * Replaces the rows with the first page and moves page from 1 to 2.
     */
    protected void loadRefreshDataSuccessByHandler(List<BaseEntity> list) {
        LogUtil.i(TAG, "list=" + list.size() + ",=" + adapter);
        loadFinish = true;
        page++;
        listview.onRefreshComplete();
        data.clear();
        data.addAll(list);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);

        // Example: a first page of 7 rows sets loadFinish false, so the next pull-up shows the
        // all-loaded toast without sending a request; 10 or more rows keep paging open.
        if (data.size() < 10) {//判断是否全部数据完成
            listview.onRefreshComplete();
            loadFinish = false;
        }
    }

    /**
     * Shows the empty view but leaves data unchanged, and re-allows pull-up paging.
     */
    protected void loadRefreshDataFailByHandler() {
        loadFinish = true;
        listview.onRefreshComplete();
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
    }

    /**
     * Appends a page; page size is not checked here, so only an empty next page ends paging.
     */
    protected void loadMoreDataSuccessByHandler(List<BaseEntity> list) {
        listview.onRefreshComplete();
        loadFinish = true;
        page++;
        data.addAll(list);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
    }

    /**
     * Reached from an empty next page or from a pull-up while loadFinish is false; loadFinish
     * stays false, so later pull-ups keep showing the toast.
     */
    protected void loadAllDataSuccessByHandler() {
        listview.onRefreshComplete();
        loadFinish = false;
        Util.toast(getString(R.string.all_data_has_been_loaded));
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
    }

    /**
     * An empty first page clears the rows; page stays 1 and loadFinish is left as it was.
     */
    protected void loadRefreshDataNotData() {
        listview.onRefreshComplete();
        data.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
    }

    /**
     * page is not advanced, so the next pull-up asks for the same page again.
     */
    protected void loadMoreDataFailByhandler() {
        listview.onRefreshComplete();
        loadFinish = true;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_leave_management, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first: initDialog sets a callback on the adapter that initView
        // creates.
        initView();
        initDialog();
        // ss is in seconds; 0 posts the load for the next turn of the handler.
        myhandler.sendEmptyMessageDelayed(LOAD_DATA_TIME, ss * 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag covers a load message already being handled; removeCallbacksAndMessages(null)
        // drops every pending one.
        this.ondestryStatus = true;
        if (myhandler != null) {
            myhandler.removeCallbacksAndMessages(null);
        }
    }

    private void initView() {
        // getView() is the layout returned by onCreateView, which is available by
        // onActivityCreated.
        ly_loading = (LinearLayout) getView().findViewById(R.id.ly_loading);
        empty_list_item = (RelativeLayout) getView().findViewById(R.id.empty_list_item);
        listview = (PullToRefreshListView) getView().findViewById(R.id.listview);

        // The adapter gets the fragment's own data list, so later in-place changes show after
        // notifyDataSetChanged.
        adapter = new LeaveManagementAdapter(getActivity(), this.data, R.layout.home_listview_item_leave_management);
        listview.getRefreshableView().setAdapter(adapter);

        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Label is the current date and time, abbreviated, shown as the last-updated text
                // of the pull header.
                String label = DateUtils.formatDateTime(
                        getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Do work to refresh the list here.
                refreshListData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing loadFinish before the request makes a second pull-up during the load
                // show the toast instead of starting another request.
                if (loadFinish) {
                    loadFinish = false;
                    loadMoreData();
                } else {
                    myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
                }
            }

        });

    }

    private void initDialog() {
        deleteDialog = new DeleteDialog(getActivity());
        adapter.setListenerCallback(new LeaveManagementAdapter.AgreeListenerCallback() {
            @Override
            public void agreeOrReuseCallback(String value, int position) {
                // Stored so the dialog's confirm callback, which only receives a position, knows
                // which state to send.
                status = value;
                // "1" gets the agree text and "2" the reject text; any other value opens the
                // dialog with whatever text it already holds.
                if ("1".equals(value)) {
                    deleteDialog.showOneButtonSetText(getString(R.string.sure), getString(R.string.confirm_agree));
                } else if ("2".equals(value)) {
                    deleteDialog.showOneButtonSetText(getString(R.string.sure), getString(R.string.confirmed_rejected));
                }

                deleteDialog.showDeleteDialog(position);
            }
        });
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                // Uses status from the most recent adapter tap.
                agreeOrRefuseRequest(position, status);
            }
        });
    }

    /**
     * Shared between the adapter callback and the dialog callback in initDialog.
     */
    String status = "";

    private void refreshListData() {
        LogUtil.i(TAG, "refreshListData执行了数据=");
        if (!loadingStatus) {
            loadingStatus = true;
            // Reset before building the request so it carries currpage 1.
            page = 1;
            JsonRequest node = getLeaveManagementInfo();
            JSONObject request = node.getJsonObject();
            LogUtil.i(TAG, request.toString());
            MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {

                @Override
                public void onMySuccess(JSONObject jsonObject) {
                    // Cleared before the isAdded check, so a reply that arrives after detaching
                    // still unblocks later requests.
                    loadingStatus = false;
                    LogUtil.i(TAG, jsonObject.toString());
                    if (isAdded()) {
                        hideMyProgress();
                        parserRefreshListJson(jsonObject);
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    loadingStatus = false;
                    if (isAdded()) {
                        hideMyProgress();
                        Util.toast(R.string.load_more_data_failed);
                        myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
                    }
                }
            });
        }
    }

    private void parserRefreshListJson(JSONObject jsonObject) {
        try {
            String code = jsonObject.getString("code");
            LogUtil.i(TAG, "code=" + code);
            // Only code "0" counts as success. A JSONException, such as a missing "code" or
            // "body", is printed and no message is posted, so the views are not updated.
            if (!"0".equals(code)) {
                Util.toast(getString(R.string.request_data_failed));
                myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
            } else {
                JSONArray body = jsonObject.getJSONArray("body");
                List<LeaveManagementBean> jsonToBeans = parserItemJson(body);
                if (jsonToBeans.size() > 0) {
                    myhandler.sendMessage(myhandler.obtainMessage(LOAD_REFRESH_DATA_SUCCESS, jsonToBeans));
                } else {
                    myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_NOT_DATA);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private List<LeaveManagementBean> parserItemJson(JSONArray body) throws JSONException {
        // This local list shadows the data field; its rows reach the field only through the
        // handler message.
        List<LeaveManagementBean> data = new ArrayList<>();
        for (int i = 0; i < body.length(); i++) {
            LeaveManagementBean leaveManagementBean = new LeaveManagementBean();
            JSONObject jsonObject = body.getJSONObject(i);
            leaveManagementBean.id = jsonObject.getString("id");
            leaveManagementBean.endtime = jsonObject.getString("endtime");
            leaveManagementBean.starttime = jsonObject.getString("starttime");
            leaveManagementBean.photourl = jsonObject.getString("photourl");
            // "newer" may be absent or null; the bean then keeps its default value. Every other
            // key is read with getString, which throws on a missing key and fails the whole page.
            if (!jsonObject.isNull("newer")) {
                leaveManagementBean.newer = jsonObject.getString("newer");
            }
            leaveManagementBean.stuname = jsonObject.getString("stuname");
            leaveManagementBean.state = jsonObject.getString("state");
            leaveManagementBean.opercontent = jsonObject.getString("opercontent");
            leaveManagementBean.attendtype = jsonObject.getString("attendtype");
            leaveManagementBean.opertime = jsonObject.getString("opertime");
            leaveManagementBean.cname = jsonObject.getString("cname");
            leaveManagementBean.classid = jsonObject.getString("classid");
            data.add(leaveManagementBean);
        }

        return data;
    }

    /**
     * Unlike refreshListData, page is not reset, so the request carries the next page number.
     */
    private void loadMoreData() {
        if (!loadingStatus) {
            loadingStatus = true;
            JsonRequest node = getLeaveManagementInfo();
            JSONObject request = node.getJsonObject();
            LogUtil.i(TAG, request.toString());
            MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {

                @Override
                public void onMySuccess(JSONObject jsonObject) {
                    loadingStatus = false;
                    LogUtil.i(TAG, jsonObject.toString());
                    if (isAdded()) {
                        hideMyProgress();
                        parserLoadMoreJson(jsonObject);
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    loadingStatus = false;
                    if (isAdded()) {
                        hideMyProgress();
                        Util.toast(getString(R.string.load_more_data_failed));
                        myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
                    }
                }
            });
        }
    }

    private void parserLoadMoreJson(JSONObject jsonObject) {
        try {
            String code = jsonObject.getString("code");
            if (!"0".equals(code)) {
                Util.toast(getString(R.string.load_more_data_failed));
                myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
            } else {
                JSONArray body = jsonObject.getJSONArray("body");
                List<LeaveManagementBean> jsonToBeans = parserItemJson(body);

                // An empty page means there is nothing more to load, which ends paging.
                if (jsonToBeans.size() > 0) {
                    myhandler.sendMessage(myhandler.obtainMessage(LOAD_MORE_DATA_SUCCESS, jsonToBeans));
                } else {
                    myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 封装请假管理消息参数
     *
     * @return 请假管理消息参数
     */
    private JsonRequest getLeaveManagementInfo() {
        // All values are sent as strings; currpage is page in text form, such as "2".
        JsonRequest req = new JsonRequest();
        req.put("cmd", "39");
        req.put("action", "1");
        req.put("cid", lemiApp.getCid());
        req.put("state", searchType);
        req.put("sid", lemiApp.getMy().getSid());
        req.put("currpage", "" + page);
        // Example: classid "5" is sent as "5", null sends the user's own class id, and "-1" sends
        // no classid key.
        if (!"-1".equals(classid)) {
            if (classid != null) {
                req.put("classid", classid);
            } else {
                req.put("classid", lemiApp.getMy().getClassid());
            }
        }
        return req;
    }

    /**
     * 请求同意/拒绝
     */
    private void agreeOrRefuseRequest(final int index, String state) {
        // While another request is in flight the confirmed tap is dropped with no message. index
        // is the row position in data at the time of the tap.
        if (!loadingStatus) {
            loadingStatus = true;
            LeaveManagementBean leaveManagementBean = (LeaveManagementBean) data.get(index);
            JsonRequest jsonRequest = getAgreeOrRefuseInfo(leaveManagementBean.id, state); // 生成json消息
            JSONObject request = jsonRequest.getJsonObject();
            LogUtil.i(TAG, request.toString());
            MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {

                @Override
                public void onMySuccess(JSONObject jsonObject) {
                    loadingStatus = false;
                    LogUtil.i(TAG, jsonObject.toString());
                    if (isAdded()) {
                        hideMyProgress();
                        parserAgreeOrRefuseRequest(jsonObject, index);
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    loadingStatus = false;
                    if (isAdded()) {
                        hideMyProgress();
                        Util.toast(R.string.error_network_wrong);
                    }
                }
            });
        }
    }

    /**
     * 解析同意/拒绝
     */
    private void parserAgreeOrRefuseRequest(JSONObject jsonObject, int intdex) {
        // On success the row at the tapped position is removed locally instead of reloading this
        // tab.
        try {
            String code = jsonObject.getString("code");
            if ("0".equals(code)) {
                Util.toast(getActivity().getString(R.string.operate_suceefully));
                data.remove(intdex);
                adapter.notifyDataSetChanged();
                // Flags tab fragment 1 so its next refrashByActivity reloads, then asks the
                // activity to refresh the other data.
                activity.mTabFragments.get(1).loadRefresh = true;
                ((SchoolLeaveManagementActivity) getActivity()).refreshOtherData();
            } else {
                Util.toast(getActivity().getString(R.string.operate_failed));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 封装同意/拒绝
     */
    private JsonRequest getAgreeOrRefuseInfo(String id, String state) {
        // Only null falls back to the user's class id; any other classid, including "-1", is sent
        // as is.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "39");
        req.put("action", "2");
        req.put("cid", lemiApp.getCid());
        if (classid != null) {
            req.put("classid", classid);
        } else {
            req.put("classid", lemiApp.getMy().getClassid());
        }
        req.put("sid", lemiApp.getMy().getSid());
        req.put("id", id);
        // state is the "1" or "2" chosen in the adapter callback; teopinion is always sent empty.
        req.put("state", state);
        req.put("teopinion", "");
        req.put("teachername", lemiApp.getMy().getUserName());
        return req;
    }

    public void onDataChange() {
        // Shows the loading view and reloads from page 1; if a request is already running,
        // refreshListData sends nothing.
        ly_loading.setVisibility(View.VISIBLE);
        page = 1;
        refreshListData();
    }
}
