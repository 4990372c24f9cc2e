/*
 * Shows one tab of a course sign-up roster in a pull-to-refresh list, either signed-up students
 * (type 0) or those who have not signed up (type 1), filtered by school year, term round and
 * class. Each load posts a JSON request built by getParams and hands the reply, with the current
 * page number, to the adapter, which reports back through the base class handler. Row actions come
 * back from the adapter: edit and add become intents for the host's Callback to start, while
 * cancel is confirmed in a dialog and then sent as a separate request. The host learns that a
 * cancellation succeeded only through Callback.onCancelSuccess.
 */
package com.norneren.course.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseFragment;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.course.activity.CourseSignUpEditActivity;
import com.norneren.course.adapter.CourseSignUpManageAdapter;
import com.norneren.course.bean.CourseStudentInfoBean;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

import org.json.JSONObject;

public class CourseSignUpManageFragment extends LemePLVBaseFragment {
    private String TAG = CourseSignUpManageFragment.class.getSimpleName();
    private String sid;
    private int type = 0;//0.已报名 1.未报名
    private String year = "";
    private String round = "";
    private String classId = "";
    /**
     * Row chosen for cancellation. It is set in onCancel before the dialog opens and read by
     * getCancelParams when the user confirms.
     */
    private CourseStudentInfoBean bean;
    /**
     * Host hooks. This may be null, and then edit, add and cancel-success events are dropped.
     */
    private Callback callback;
    /**
     * Page requested next. It is reset to 1 for a fresh load and only advanced for the signed-up
     * tab, because the other tab is fetched without paging.
     */
    private int PageNum = 1;

    /**
     * The filters travel in the arguments bundle so they survive recreation; onAttach copies them
     * into the fields.
     */
    public static CourseSignUpManageFragment newInstance(int type, String year, String round, String classId) {
        CourseSignUpManageFragment fragment = new CourseSignUpManageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("year", year);
        bundle.putString("round", round);
        bundle.putString("classId", classId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs on every attach, so values passed later through setValues are replaced by the
        // original arguments if the fragment is attached again.
        type = getArguments().getInt("type", 0);
        year = getArguments().getString("year", "");
        round = getArguments().getString("round", "");
        classId = getArguments().getString("classId", "");
        LogUtil.i(TAG, "onAttach--type=" + type + ",year=" + year + ",round=" + round + ",classId=" + classId);
    }

    /**
     * Queries at once with the new filters, starting again from the first page.
     */
    public void setValues(String year, String round, String classId) {
        this.year = year;
        this.round = round;
        this.classId = classId;
        updateUIDataByServer();
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_common_refresh_listview, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The session id is read again on each start and stored for getParams, and then the first
        // page is loaded again.
        sid = LemiApp.getInstance().getMy().getSid();
        updateUIDataByServer();
    }

    public void updateUIDataByServer() {
        // Every full reload goes through here, so the page counter is reset before the request is
        // built.
        PageNum = 1;
        queryDataByServer();
    }

    public List<CourseStudentInfoBean> getStudentData() {
        // Returns the adapter's current rows. commonAdapter is only assigned in initView, so this
        // needs the view to exist.
        return ((CourseSignUpManageAdapter) commonAdapter).getDatas();
    }

    private void queryDataByServer() {
        // Cleared at the start of each request. While it is false, the pull-up handler sends no
        // further request.
        loadFinish = false;
        JSONObject requestParams = getParams();
        LogUtil.d(TAG, (type == 0 ? "已报名" : "未报名") + ": queryDataByServer=" + requestParams);
        // Each tab has its own tag: a request cancels the pending ones under its tag.
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG + "_" + type, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                // PageNum is read when the reply arrives, not when the request was sent, so the
                // adapter gets whatever value the field holds at that moment.
                LogUtil.d(TAG, (type == 0 ? "已报名" : "未报名") + ": queryDataByServer=" + result);
                ((CourseSignUpManageAdapter) commonAdapter).handleHttpResult(result, PageNum, CourseStudentInfoBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                // The toast is skipped once the fragment is no longer added, but the failure
                // message is still posted to the base class handler.
                if (isAdded()) {
                    Util.toast(R.string.error_network_wrong);
                }
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    private JSONObject getParams() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "82");
        request.put("action", "89");
        request.put("tid", "0");
        request.put("cid", LemiApp.getInstance().getCid());
        request.put("sid", sid);
        request.put("type", String.valueOf(type));//0.已报名 1.未报名
        request.put("yearId", year);//学年id
        request.put("rounds", round);//学期trem
        request.put("classid", classId);//班级id
        // Only the signed-up tab sends a page number; the other tab is requested without currpage.
        if (type == 0) {//0.已报名
            request.put("currpage", String.valueOf(PageNum));
        }
        return request.getJsonObject();
    }

    private void initView(View view) {
        loadingView = find(view, R.id.ly_loading);
        emptyView = find(view, R.id.empty_list_item);
        refreshListView = find(view, R.id.listview);
        refreshListView.getRefreshableView().setDividerHeight(0);
        // The adapter starts with no data and is filled by handleHttpResult. Its type is taken
        // from the field that onAttach set.
        commonAdapter = new CourseSignUpManageAdapter(getActivity(), null, R.layout.item_course_sign_up_manage);
        ((CourseSignUpManageAdapter) commonAdapter).setType(type);
        ((CourseSignUpManageAdapter) commonAdapter).setCallback(new CourseSignUpManageAdapter.Callback() {
            @Override
            public void onUpdate(CourseStudentInfoBean bean) {
                // Edit and add open the same screen, told apart by isAddMode, and the row's bean
                // is passed as an extra. Starting the screen is left to the host.
                Intent intent = new Intent(getActivity(), CourseSignUpEditActivity.class);
                intent.putExtra("isAddMode", false);
                intent.putExtra("bean", bean);
                if (callback != null) {
                    callback.onStartActivity(intent);
                }
            }

            @Override
            public void onAdd(CourseStudentInfoBean bean) {
                Intent intent = new Intent(getActivity(), CourseSignUpEditActivity.class);
                intent.putExtra("isAddMode", true);
                intent.putExtra("bean", bean);
                if (callback != null) {
                    callback.onStartActivity(intent);
                }
            }

            @Override
            public void onCancel(CourseStudentInfoBean bean) {
                // Kept in a field because the dialog's confirmation callback has no access to the
                // row. If the dialog is opened again, the last row tapped wins.
                CourseSignUpManageFragment.this.bean = bean;
                showCancelDialog();
            }
        });
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Shows the time of this refresh, with abbreviated date and time, in the pull
                // header before reloading from page 1.
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                queryDataByServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // This branch runs only when the previous load has finished. The signed-up tab
                // then moves to the next page, for example from 2 to 3, while the unpaged tab
                // simply reloads. Otherwise no request is sent and LOAD_ALL_DATA_SUCCESS is posted
                // to the base handler instead.
                if (loadFinish) {
                    if (type == 0) {
                        PageNum++;
                    } else {
                        PageNum = 1;
                    }
                    queryDataByServer();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
    }

    private void showCancelDialog() {
        DeleteDialog dialog = new DeleteDialog(getActivity());
        String content = "是否取消报名？";
        // One-button dialog; the position passed to deleteCallback is ignored.
        dialog.showOneButtonSetText(getString(R.string.txt_confirm), content);
        dialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                cancelSignUpData2Server();
            }
        });
        dialog.show();
    }

    private void cancelSignUpData2Server() {
        // The progress dialog is hidden on both the success path and the error path.
        Util.showProgress(getActivity(), getString(R.string.submit_request_please_wait));
        JSONObject requestParams = getCancelParams().getJsonObject();
        LogUtil.d(TAG, "cancelSignUpData2Server: requestParams=" + requestParams);
        // Uses the plain TAG, separate from the per-tab query tags, so a cancel does not cancel a
        // pending list load.
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server: response=" + response);
                Util.hideProgress();
                // Success means only a code of "0" in the reply. The list is not reloaded here, so
                // refreshing it is up to the host's onCancelSuccess.
                if ("0".equals(response.optString("code"))) {
                    Util.toast("取消成功");
                    if (callback != null) {
                        callback.onCancelSuccess();
                    }
                } else {
                    Util.toast("取消失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.hideProgress();
                Util.toast(R.string.error_network_wrong);
            }
        });
    }

    private JsonRequest getCancelParams() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "82");
        request.put("action", "30");
        // Both ids come from the row saved in onCancel: tid is the row id and id is its course id.
        // The session id is read afresh instead of taken from the sid field.
        request.put("tid", bean.getId());
        request.put("cid", LemiApp.getInstance().getCid());
        request.put("id", bean.getCourseId());
        request.put("sid", LemiApp.getInstance().getMy().getSid());
        return request;
    }

    /**
     * Implemented by the host to start the edit screen and to react after a cancellation succeeds.
     */
    public interface Callback {
        void onStartActivity(Intent intent);

        void onCancelSuccess();
    }
}
