/*
 * Lists duty entries for one weekday, duty type and class, and lets the user batch-delete checked
 * entries. init reads the arguments, binds the views and then wires the seven weekday buttons.
 * Checking a button sets date and calls reqeustNetworkData, which posts the query from getParams
 * and hands the reply, with PageNum, to DutyMainAdapter. classid and classname come from the app's
 * selected class, the inline class strip or setCallbackMsg, and each change reloads the list.
 * Deleting posts the checked ids and, on success, leaves delete mode and reloads page 1.
 */
package com.norneren.school.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseFragment;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.DutyMainAdapter;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.school.activity.DutyActivity;
import com.norneren.school.bean.DutyBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Des:值班信息
 */

public class DutyFragment extends LemePLVBaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Also used as the request tag passed to MyRequest.
     */
    private String TAG = DutyFragment.class.getSimpleName();

    private RadioGroup menuBar;
    private RadioButton[] menuButtons;
    /**
     * Sent as currpage and passed to handleHttpResult. Pull-down, refresh and setCallbackMsg reset
     * it to 1; weekday and class-strip changes reuse its current value.
     */
    private int PageNum = 1;
    /**
     * Weekday from 1 for Monday to 7 for Sunday, sent as weekday.
     */
    private int date;
    /**
     * Duty type sent as dutytype, replaced by the "type" argument; "2" hides the class bar.
     */
    private String type = "2";
    private boolean isShowDelete = false;
    /**
     * Entry i is the button for weekday i+1, the order setDefultDate and onCheckedChanged rely on.
     */
    private final int[] menuIds = {R.id.first_page, R.id.second_page, R.id.third_page, R.id.fourth_page,
            R.id.fivth_page, R.id.sixth_page, R.id.seventh_page};
    private View layout_class;
    /**
     * Set to false when there are more than 10 classes.
     */
    private boolean showClassInfoCurrentPage = true;
    /**
     * firstShow and openStatus drive showClassByClick: the first call builds the class strip and
     * later calls toggle it.
     */
    private boolean firstShow = true;

    private TextView right_arrow_tv;
    private TextView classname_tv;
    private String classid;
    private String classname;
    private LinearLayout add_class_to_view_lieanr;
    private List<Classes> classList = null;
    private LinearLayout show_class_linear;
    private boolean openStatus = false;
    private ClassClickListener classClickListener;
    /**
     * Index in classList of the highlighted class. 0 matches the first strip item, which
     * showClassToScrollView highlights.
     */
    private int currentSelectClassIndex = 0;
    private TextView currentSelectClassTv = null;
    private TextView tv_batch_delete;
    private List<String> mSelectIds;

    @Override
    public View init(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_duty, container, false);
        // Must run before initView, which reads isShowDelete to set up the delete button and the
        // adapter.
        getRankArguments();
        initView(rootView);
        // Runs after initView, so showFirstClassInfo has already set classid and commonAdapter
        // exists when the default weekday check starts the first load.
        initMenuAndData(rootView);

        return rootView;
    }

    private void initMenuAndData(View rootView) {
        menuBar = (RadioGroup) rootView.findViewById(R.id.menu_bar);
        // The listener is attached before setDefultDate, so the default check reaches
        // onCheckedChanged and loads the list.
        menuBar.setOnCheckedChangeListener(this);
        menuButtons = new RadioButton[menuIds.length];
        int i = 0;
        for (int id : menuIds) {

            menuButtons[i++] = (RadioButton) rootView.findViewById(id);

        }

        setDefultDate();
        if (type.equals("2")) {
            // Type "2" shows no class bar.
            layout_class.setVisibility(View.GONE);
        }
    }

    private void setDefultDate() {
        Calendar calendar = Calendar.getInstance();
        // Uses the UTC+8 day. Calendar counts Sunday as 1, so the switch maps it to 7. For
        // example, a Sunday checks seventh_page with date 7, and a Monday checks first_page with
        // date 1.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        int dayId = calendar.get(Calendar.DAY_OF_WEEK);
        switch (dayId) {
            case Calendar.SUNDAY:
                menuBar.check(R.id.seventh_page);
                date = 7;
                break;
            case Calendar.MONDAY:
                menuBar.check(R.id.first_page);
                date = 1;
                break;
            case Calendar.TUESDAY:
                menuBar.check(R.id.second_page);
                date = 2;
                break;
            case Calendar.WEDNESDAY:
                menuBar.check(R.id.third_page);
                date = 3;
                break;
            case Calendar.THURSDAY:
                menuBar.check(R.id.fourth_page);
                date = 4;
                break;
            case Calendar.FRIDAY:
                menuBar.check(R.id.fivth_page);
                date = 5;
                break;
            case Calendar.SATURDAY:
                menuBar.check(R.id.sixth_page);
                date = 6;
                break;
            default:
                break;
        }
    }


    private void getRankArguments() {


        // Expects the "type" argument that newInstance stores.
        type = getArguments().getString("type");
        // The fragment must be hosted by DutyActivity.
        isShowDelete = ((DutyActivity) getActivity()).getShowDelete();

    }

    public static DutyFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        DutyFragment fragment = new DutyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initView(View rootView) {
        loadingView = (View) find(rootView, R.id.ly_loading);
        emptyView = (View) find(rootView, R.id.empty_list_item);
        refreshListView = (PullToRefreshListView) find(rootView, R.id.listview);
        layout_class = (View) find(rootView, R.id.layout_class);
        tv_batch_delete = (TextView) find(rootView, R.id.tv_batch_delete);
        if (isShowDelete) {
            tv_batch_delete.setVisibility(View.VISIBLE);
        } else {
            tv_batch_delete.setVisibility(View.GONE);
        }
        // The adapter starts without data; rows arrive through handleHttpResult.
        commonAdapter = new DutyMainAdapter(mContext, null, R.layout.item_duty_delete);
        ((DutyMainAdapter) commonAdapter).showDelete(isShowDelete);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down stamps the label with the current date and time, then reloads from
                // page 1.
                PageNum = 1;
                reqeustNetworkData();
            }

            // Pull-up does nothing, so no next page is requested.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });


        classname_tv = (TextView) rootView.findViewById(R.id.tv_class_name);
        add_class_to_view_lieanr = (LinearLayout) rootView.findViewById(R.id.ll_add_class_to_view);
        show_class_linear = (LinearLayout) rootView.findViewById(R.id.ll_show_class);
        right_arrow_tv = (TextView) rootView.findViewById(R.id.tv_right_arrow);
        classClickListener = new ClassClickListener();


        showFirstClassInfo();
        show_class_linear.setOnClickListener(this);
        tv_batch_delete.setOnClickListener(this);

    }


    private void reqeustNetworkData() {
        // loadFinish is an inherited flag, cleared while a load is running.
        loadFinish = false;
        JSONObject requestParams = getParams();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG
                , new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        LogUtil.d(TAG, "onMySuccess: response=" + result);
                        // Also hides the progress dialog that setCallbackMsg and the delete flow
                        // leave open until this reply arrives.
                        Util.hideProgress();
                        // The adapter parses DutyBean rows for PageNum and reports its outcome
                        // through httpHandler.
                        if (null != commonAdapter) {
                            ((DutyMainAdapter) commonAdapter).handleHttpResult(result, PageNum, DutyBean.class, httpHandler);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        error.printStackTrace();
                        Util.hideProgress();
                        Util.toast(getString(R.string.error_network_wrong));
                        // Tells the inherited handler that the refresh failed.
                        httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                    }
                });
    }


    private JSONObject getParams() {
        JsonRequest requestParams = new JsonRequest();
        // Query with cmd 79 and tid always "0"; cid and sid come from LemiApp.
        requestParams.put("cmd", "79");
        requestParams.put("action", ActionUtils.ACTION_QUERY);
        requestParams.put("cid", LemiApp.getInstance().getCid());
        requestParams.put("tid", "0");
        requestParams.put("sid", LemiApp.getInstance().getMy().getSid());
        requestParams.put("currpage", PageNum + "");
        requestParams.put("dutytype", type);
        requestParams.put("weekday", date + "");
        // classid stays null when LemiApp has no classes, since only showFirstClassInfo and the
        // class pickers set it.
        requestParams.put("classid", classid);
        return requestParams.getJsonObject();
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

        // Button ids map to weekdays 1 to 7. Any other id keeps the old date but still reloads.
        switch (checkedId) {
            case R.id.first_page:
                date = 1;
                break;

            case R.id.second_page:
                date = 2;
                break;
            case R.id.third_page:
                date = 3;
                break;

            case R.id.fourth_page:
                date = 4;
                break;
            case R.id.fivth_page:
                date = 5;
                break;
            case R.id.sixth_page:
                date = 6;
                break;
            case R.id.seventh_page:
                date = 7;
                break;
            default:
                break;
        }


        // The loading view is shown before each weekday reload.
        loadingView.setVisibility(View.VISIBLE);
        reqeustNetworkData();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_show_class:
                // Opens the class picker from the host activity.
                SelClassesByGradeActivity.go2SelectClasses(getActivity(), false, false, false, null);
                break;
            case R.id.tv_batch_delete:
                mSelectIds = ((DutyMainAdapter) commonAdapter).getSelectItemIds();
                // A null or empty selection shows a prompt and sends no request.
                if (mSelectIds == null || mSelectIds.size() == 0) {
                    Util.toast(getActivity().getString(R.string.select_duty_people));
                    return;
                }
                submitDeleteReq();
                break;
            default:
                break;
        }
    }

    /**
     * 删除值班人员
     */
    private void submitDeleteReq() {
        Util.showProgress(getActivity(), getString(R.string.progress_requesting, false));
        JSONObject requestParams = getDeleteParams().getJsonObject();

        // One object per id. For example, ids "3" and "8" give a body of [{"id":"3"},{"id":"8"}].
        JSONArray bodyArray = new JSONArray();
        try {
            for (String selectDutyId : mSelectIds) {
                JSONObject json = new JSONObject();
                json.put("id", selectDutyId);
                bodyArray.put(json);
            }
            requestParams.put("body", bodyArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "submitDeleteReq: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG
                , new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        LogUtil.d(TAG, "submitDeleteReq: response=" + result);
                        try {
                            // Code "0" is success: delete mode is switched off in DutyActivity and
                            // here, then refresh reloads page 1. The progress dialog stays up
                            // until that reload's reply hides it.
                            if ("0".equals(result.getString("code"))) {
                                Util.toast(getString(R.string.del_successfully));
                                ((DutyActivity) getActivity()).setShowDelete(false);
                                showDelete(false);
                                refresh();
                            } else {
                                // Only failure paths hide the progress here, because the success
                                // path hands that job to the reload.
                                Util.hideProgress();
                                Util.toast(getString(R.string.error_save_fail));
                            }
                        } catch (JSONException e) {
                            Util.hideProgress();
                            e.printStackTrace();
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

    /**
     * Same cmd, tid, cid and sid as getParams, with a different action and no paging or filter
     * fields. submitDeleteReq adds the ids as body.
     */
    private JsonRequest getDeleteParams() {
        JsonRequest requestParams = new JsonRequest();
        requestParams.put("cmd", "79");
        requestParams.put("action", ActionUtils.ACTION_QUERY_STUDENT_IN_SCHOOL);
        requestParams.put("cid", ((LemiApp) mContext.getApplicationContext()).getCid());
        requestParams.put("tid", "0");
        requestParams.put("sid", ((LemiApp) mContext.getApplicationContext()).getMy().getSid());
        return requestParams;
    }


    private void showFirstClassInfo() {
        // Takes the class LemiApp marks as selected, not necessarily the first in classList, and
        // does so only when the list is non-empty.
        classList = LemiApp.getInstance().getClassesList();
        if (null != classList && classList.size() > 0) {
            Classes firstClasses = LemiApp.getInstance().getSelClass();
            classname = firstClasses.getClassname();
            classid = firstClasses.getClassid();
            classname_tv.setText(classname);
            LogUtil.i("classname=" + classname + ",classid=" + classid);
            // More than 10 classes clears showClassInfoCurrentPage.
            if (classList.size() > 10) {
                showClassInfoCurrentPage = false;
            }
        }
    }

    /**
     * 点击展开或收起班级列表
     */
    private void showClassByClick() {
        // The strip is built only on the first call, because showClassToScrollView adds a new view
        // per class each time it runs. Later calls only toggle visibility and the arrow icon.
        if (firstShow) {
            firstShow = false;
            openStatus = true;
            add_class_to_view_lieanr.setVisibility(View.VISIBLE);
            right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
            showClasses();
        } else {
            if (openStatus) {
                openStatus = false;
                add_class_to_view_lieanr.setVisibility(View.GONE);
                right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_down_icon);
            } else {
                openStatus = true;
                add_class_to_view_lieanr.setVisibility(View.VISIBLE);
                right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
            }
        }

    }

    private void showClasses() {
        if (null != classList && classList.size() > 0) {
            // Building the strip also resets the current class to the first in the list, matching
            // the item it highlights.
            Classes firstClasses = classList.get(0);
            classname = firstClasses.getClassname();
            classid = firstClasses.getClassid();
            classname_tv.setText(classname);
            showClassToScrollView();
        }
    }

    private void showClassToScrollView() {
        int defaultLeftRightPadding = Util.dip2px(getActivity(), 5);
        int topBottomPadding = Util.dip2px(getActivity(), 8);
        // Room for three items per row once the margins are subtracted. For example, with a
        // screenWidth of 1080 and a padding of 15, the width is (1080 - 90) / 3 = 330. Each item
        // then takes 330 + 15 + 15 = 360, and three items fill 1080.
        int classnameRadioWidth = (Util.screenWidth - (defaultLeftRightPadding * 6)) / 3;
        for (int i = 0; i < classList.size(); i++) {
            Classes classes = classList.get(i);
            LinearLayout.LayoutParams  linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.width = classnameRadioWidth;
            linearParams.leftMargin = defaultLeftRightPadding;
            linearParams.rightMargin = defaultLeftRightPadding;
            TextView textview = new TextView(getActivity());
            textview.setPadding(0, topBottomPadding, 0, topBottomPadding);
            LogUtil.i("className=" + classes.getClassname() + ",Classid=" + classes.getClassid());
            // The first item starts highlighted and is stored as currentSelectClassTv, in step
            // with currentSelectClassIndex 0.
            if (i == 0) {
                currentSelectClassTv = textview;
                textview.setBackgroundResource(R.drawable.home_school_class_select);
                textview.setTextColor(getResources().getColor(R.color.common_white));
            } else {
                textview.setBackgroundResource(R.drawable.home_school_class_normal);
                textview.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
            }
            textview.setGravity(Gravity.CENTER);
            textview.setText(classes.getClassname());
            // The index stored in the tag is read back by ClassClickListener.
            textview.setTag(i);
            textview.setOnClickListener(classClickListener);
            add_class_to_view_lieanr.addView(textview, linearParams);
        }
    }

    private class ClassClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int index = (int) view.getTag();
            TextView textview = (TextView) view;
            // Tapping the highlighted class does nothing. Any other index updates classid and
            // classname, moves the highlight to this view and reloads.
            if (index >= 0 && currentSelectClassIndex != index) {
                currentSelectClassIndex = index;
                Classes classes = classList.get(index);
                classname = classes.getClassname();
                classid = classes.getClassid();
                classname_tv.setText(classname);
                LogUtil.i("classid=" + classid + ",classname_tv=" + classname_tv);
                textview.setBackgroundResource(R.drawable.home_school_class_select);
                textview.setTextColor(getResources().getColor(R.color.common_white));
                if (null != currentSelectClassTv) {
                    currentSelectClassTv.setBackgroundResource(R.drawable.home_school_class_normal);
                    currentSelectClassTv.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
                }
                currentSelectClassTv = textview;
                // Reloads with the current PageNum and the new classid.
                reqeustNetworkData();
            }
        }
    }

    /**
     * Applies a class chosen elsewhere by storing its id, name and index. It then shows a progress
     * dialog, which the reply handlers in reqeustNetworkData hide, and reloads page 1.
     */
    public void setCallbackMsg(String selClassId, String selClassName, int currentSelectClassIndex) {
        this.classid = selClassId;
        this.classname = selClassName;
        this.currentSelectClassIndex = currentSelectClassIndex;
        classname_tv.setText(selClassName);
        Util.showProgress(getActivity(), getString(R.string.progress_requesting), false);
        PageNum = 1;
        reqeustNetworkData();
    }

    /**
     * Reloads from page 1 with the current weekday, type and class.
     */
    public void refresh() {
        PageNum = 1;
        reqeustNetworkData();
    }

    public void showDelete(boolean showDelete) {
        // Does nothing while the adapter has no rows, so the button and the adapter's delete mode
        // stay as they were.
        if (null == commonAdapter || commonAdapter.getCount() == 0) {
            return;
        }
        if (showDelete) {
            tv_batch_delete.setVisibility(View.VISIBLE);
        } else {
            tv_batch_delete.setVisibility(View.GONE);
        }
        ((DutyMainAdapter) commonAdapter).showDelete(showDelete);
    }


}
