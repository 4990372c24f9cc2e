/*
 * Shows a paged list of practical activities, filtered by three drop-down tabs for term, grade and
 * class. At start, requestNetworkData fetches the filter options, parsed with Gson into year and
 * grade/class beans. The first term and first grade become the defaults, the tab adapters are
 * filled, and then the first list page is requested. Picking a tab item, pulling down, pulling up
 * or returning from the publish screen calls queryDataByServer, which reads the shared yearid,
 * gradeid, classid and PageNum fields. The response is handed to PracticalMainAdapter together
 * with httpHandler.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.jf.component.DropDownMenu;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.ScoreAnalyzeConditionBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.ListDropDownAdapter;
import com.norneren.school.adapter.PracticalMainAdapter;
import com.norneren.school.bean.PracticalActivityBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类描述：实践活动主页
 */
public class PracticalMainActivity extends LemePLVBaseActivity implements
        AdapterView.OnItemClickListener, CommonAdapter.CallBack {
    /**
     * Used as the log tag, as the request tag passed to MyRequest, and as the suffix of the
     * analytics page and event name.
     */
    private String TAG = PracticalMainActivity.class.getSimpleName();
    private DropDownMenu mDropDownMenu;
    private TextView tv_common_title;
    private TextView tv_right;
    private ImageView back;
    //分页页码
    private int PageNum = 1;
    private View contentView;

    /**
     * Tab titles in order; index 2 is reused as the class tab's label whenever the class choice is
     * reset to the unrestricted entry.
     */
    private String[] headers = {"学期", "年级", "班级"};
    private ListDropDownAdapter yearAdapter;
    private ListDropDownAdapter gradeAdapter;
    private ListDropDownAdapter classAdapter;
    private ListView yearView;
    private ListView gradeView;
    private ListView classView;
    /**
     * Popup lists in the same order as headers, because both are handed together to
     * setDropDownMenu.
     */
    private List<View> popupViews = new ArrayList<>();
    /**
     * Replaced wholesale by the condition response; a tap position in the year popup indexes this
     * list directly, because yearDataArray is built from it in the same order.
     */
    private List<ScoreAnalyzeConditionBean.SchoolYearBean> yearDataList = new ArrayList<>();
    /**
     * One entry per grade; a grade tap position indexes it directly, and each entry carries that
     * grade's classes.
     */
    private List<ScoreAnalyzeConditionBean.ClassInfoBean> classInfoDataList = new ArrayList<>();
    /**
     * Classes of the currently selected grade; class popup position p maps to index p - 1 here,
     * because position 0 of classDataArray is the unrestricted entry.
     */
    private ArrayList<ScoreAnalyzeConditionBean.ClassInfoBean.ClasslistBean> classlist;
    /**
     * All three label arrays start empty because the options arrive from the server;
     * classDataArray always has one more slot than classlist once it is built.
     */
    private String[] yearDataArray = new String[]{};
    private String[] gradeDataArray = new String[]{};
    private String[] classDataArray = new String[]{};
    /**
     * 服务端请求的id与name
     */
    private String yearid, yearname, gradeid, gradename, classid = "", classname = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practical);
        initActivity();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        mDropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
        // The right-hand title button becomes the publish entry that opens PracticalAddActivity.
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(R.string.publish);

        // A non-empty "title" extra overrides the default practical-activity title.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText(R.string.practical_activity);
        }

        // Order matters: the popup ListViews must exist before listeners are attached and before
        // initContentView hands popupViews to the drop-down menu.
        initDropDownView();
        initDropDownListener();
        initContentView();
    }

    private void initContentView() {
        //init context view
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_course_list_content, null);
        mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, contentView);
        // loadingView, emptyView, refreshView and commonAdapter are not declared in this class;
        // they are assigned here from the inflated content layout.
        loadingView = contentView.findViewById(R.id.ly_loading);
        emptyView = contentView.findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) contentView.findViewById(R.id.listview);
        // The adapter starts with no data; rows only arrive through handleHttpResult after a list
        // request.
        commonAdapter = new PracticalMainAdapter(this, null, R.layout.item_practical_activity);
        commonAdapter.setCallBack(this);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
    }

    private void initDropDownView() {
        //init year view
        yearView = new ListView(this);
        yearView.setDividerHeight(0);
        // Adapters are built on the empty arrays and later refreshed through setDatasAndNotify
        // once the server options are parsed.
        yearAdapter = new ListDropDownAdapter(this, Arrays.asList(yearDataArray));
        yearView.setAdapter(yearAdapter);
        //init grade view
        gradeView = new ListView(this);
        gradeView.setDividerHeight(0);
        gradeAdapter = new ListDropDownAdapter(this, Arrays.asList(gradeDataArray));
        gradeView.setAdapter(gradeAdapter);
        //init classes view
        classView = new ListView(this);
        classView.setDividerHeight(0);
        classAdapter = new ListDropDownAdapter(this, Arrays.asList(classDataArray));
        classView.setAdapter(classAdapter);
        //init popupViews
        popupViews.add(yearView);
        popupViews.add(gradeView);
        popupViews.add(classView);
    }

    private void initDropDownListener() {
        yearView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                yearAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(yearDataArray[position]);
                // Reads the id and name from the bean at the same position as the tapped label.
                yearid = yearDataList.get(position).getYearid();
                yearname = yearDataList.get(position).getYear();
                mDropDownMenu.closeMenu();
                LogUtil.d(TAG, yearid);
                // A new term must start from the first page; otherwise the previous page number
                // would be sent with the new filter.
                PageNum = 1;
                Util.showProgress(PracticalMainActivity.this, getString(R.string.progress_requesting), false);
                queryDataByServer();
            }
        });
        gradeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gradeAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(gradeDataArray[position]);
                // The grade id and name come from the classInfoDataList entry at the tapped
                // position.
                gradeid = classInfoDataList.get(position).getGradeid();
                gradename = classInfoDataList.get(position).getGradename();
                mDropDownMenu.closeMenu();
                LogUtil.d(TAG, gradeid);
                LogUtil.d(TAG, gradename);
                // Rebuilds the class popup and clears classid before querying, so the request
                // covers the whole new grade (classid sent as "0").
                clearAndSetClassInfo(position);
                PageNum = 1;
                Util.showProgress(PracticalMainActivity.this, getString(R.string.progress_requesting), false);
                queryDataByServer();
            }
        });
        classView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                classAdapter.setCheckItem(position);
                // Position 0 is the unrestricted entry, so the tab shows the plain "班级" header
                // instead of its label.
                mDropDownMenu.setTabText(position == 0 ? headers[2] : classDataArray[position]);
                mDropDownMenu.closeMenu();
                if (position == 0) {
                    classid = null;
                    classname = "班级";
                } else if (classlist != null && classlist.size() != 0) {
                    classid = classlist.get(position - 1).getClassid();
                    classname = classlist.get(position - 1).getClassname();
                }
                LogUtil.d(TAG, classid);
                PageNum = 1;
                Util.showProgress(PracticalMainActivity.this, getString(R.string.progress_requesting), false);
                queryDataByServer();
            }
        });
    }

    /**
     * Resets the class choice to the unrestricted entry, then takes the class list of the grade at
     * position. The popup labels are rebuilt only when that grade has at least one class.
     */
    private void clearAndSetClassInfo(int position) {
        classid = null;
        classname = "班级";
        classAdapter.setCheckItem(0);
        mDropDownMenu.setClassText(headers[2]);
        ScoreAnalyzeConditionBean.ClassInfoBean classInfoBean = classInfoDataList.get(position);
        if (classInfoBean != null) {
            // The cast requires the runtime list returned by getClasslist to be an ArrayList.
            classlist = (ArrayList<ScoreAnalyzeConditionBean.ClassInfoBean.ClasslistBean>) classInfoBean.getClasslist();
            if (classlist != null && classlist.size() != 0) {
                classDataArray = new String[classlist.size() + 1];
                classDataArray[0] = "不限";
                for (int i = 0; i < classlist.size(); i++) {
                    classDataArray[i + 1] = classlist.get(i).getClassname();
                }
                classAdapter.setDatasAndNotify(Arrays.asList(classDataArray));
            }
        }
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        // OnRefreshListener2 gives separate callbacks for pull-down (reload from page 1) and
        // pull-up (next page).
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull-down header with the current date and time as the last-updated
                // label.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                queryDataByServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // queryDataByServer clears loadFinish at the start of each request. A pull-up
                // while it is false sends LOAD_ALL_DATA_SUCCESS to the handler instead of
                // requesting, and PageNum is not advanced.
                if (loadFinish) {
                    PageNum++;
                    queryDataByServer();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshView.getRefreshableView().setOnItemClickListener(this);
    }

    @Override
    protected void requestNetworkData() {
        // Only the filter options are requested here; the first list request is issued from
        // doConditionReuslt once they are parsed.
        queryGradeAndClassInfoByServer();
    }

    private void queryGradeAndClassInfoByServer() {
        JSONObject jsonObject = getGradeAndClassInfoParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject,
                TAG, new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, "onMySuccess: response=" + response);
                        // On success the progress dialog is left showing; the list request that
                        // follows hides it.
                        doConditionReuslt(response);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        error.printStackTrace();
                        Util.hideProgress();
                        Util.toast(getString(R.string.error_network_wrong));
                        httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                    }
                });
    }

    private JsonRequest getGradeAndClassInfoParams() {
        JsonRequest req = new JsonRequest();
        // Uses the same cmd as the list request; the action value selects the option query instead
        // of the list query.
        req.put("cmd", "88");
        req.put("action", ActionUtils.ACTION_ONE);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        return req;
    }

    /**
     * Acts only when code is "0"; any other code leaves the filters empty and issues no list
     * request. A missing key throws JSONException, which is printed and nothing else happens.
     */
    private void doConditionReuslt(JSONObject response) {
        try {
            if ("0".equals(response.getString("code"))) {
                JSONArray yearArray = response.getJSONArray("school_year");
                JSONArray classInfoArray = response.getJSONArray("classInfo");
                // ListType makes Gson build a List of bean objects rather than generic maps.
                yearDataList = parseYearItems(yearArray, ScoreAnalyzeConditionBean.SchoolYearBean.class);
                classInfoDataList = parseClassInfoItems(classInfoArray, ScoreAnalyzeConditionBean.ClassInfoBean.class);
                yearDataArray = new String[yearDataList.size()];
                gradeDataArray = new String[classInfoDataList.size()];

                for (int i = 0; i < yearDataList.size(); i++) {
                    yearDataArray[i] = yearDataList.get(i).getYear();
                }
                for (int i = 0; i < classInfoDataList.size(); i++) {
                    gradeDataArray[i] = classInfoDataList.get(i).getGradename();
                }

                //set first item as default selected
                        if (yearDataList != null && yearDataList.size() != 0) {
                            // With an empty list the id and name stay null, so the later list
                            // request sends a null yearid or gradeid.
                            yearid = yearDataList.get(0).getYearid();
                            yearname = yearDataList.get(0).getYear();
                        }
                        if (classInfoDataList != null && classInfoDataList.size() != 0) {
                            gradeid = classInfoDataList.get(0).getGradeid();
                            gradename = classInfoDataList.get(0).getGradename();
                        }
                        // Builds the class popup for the default first grade, in the same way as
                        // clearAndSetClassInfo does for a tapped grade.
                        ScoreAnalyzeConditionBean.ClassInfoBean classInfoBean =
                                classInfoDataList.isEmpty() ? null : classInfoDataList.get(0);
                        if (classInfoBean != null) {
                            classlist = (ArrayList<ScoreAnalyzeConditionBean.ClassInfoBean.ClasslistBean>) classInfoBean.getClasslist();
                            if (classlist != null && classlist.size() != 0) {
                                classDataArray = new String[classlist.size() + 1];
                                classDataArray[0] = "不限";
                                for (int i = 0; i < classlist.size(); i++) {
                                    classDataArray[i + 1] = classlist.get(i).getClassname();
                                }
                                classAdapter.setDatasAndNotify(Arrays.asList(classDataArray));
                            }
                        }
                //set tab text as first item
                        if (!TextUtils.isEmpty(yearname)) {
                            // The two-argument setTabText targets a tab by the given index and is
                            // skipped when the default name is empty.
                            mDropDownMenu.setTabText(yearname, 0);
                        }
                        if (!TextUtils.isEmpty(gradename)) {
                            mDropDownMenu.setTabText(gradename, 2);
                        }
                // The year and grade popups are refreshed only after both label arrays are fully
                // rebuilt.
                yearAdapter.setDatasAndNotify(Arrays.asList(yearDataArray));
                gradeAdapter.setDatasAndNotify(Arrays.asList(gradeDataArray));
                //first request list data
                queryDataByServer();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Differs from parseYearItems only in the element type passed to ListType.
     */
    private List<ScoreAnalyzeConditionBean.ClassInfoBean> parseClassInfoItems(JSONArray array, Class<ScoreAnalyzeConditionBean.ClassInfoBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    private List<ScoreAnalyzeConditionBean.SchoolYearBean> parseYearItems(JSONArray array, Class<ScoreAnalyzeConditionBean.SchoolYearBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    // 定义一个类实现ParameterizedType接口
    private class ListType implements ParameterizedType {

        /**
         * Describes List<T> with the given type arguments, so Gson knows the element type that
         * erased generics would otherwise lose; getOwnerType returns null and getRawType returns
         * List.
         */
        Type[] types;

        public ListType(Type... args) {
            this.types = args;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return this.types;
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

    private void queryDataByServer() {
        // Cleared before the request, so pull-ups are ignored until loadFinish becomes true again.
        loadFinish = false;
        JSONObject jsonObject = getDataParams().getJsonObject();
        LogUtil.d(TAG, "queryDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject,
                TAG, new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        // The current PageNum, the bean class and httpHandler are handed to the
                        // adapter, which parses the response and reports to the handler.
                        Util.hideProgress();
                        LogUtil.d(TAG, "queryDataByServer: response=" + response);
                        ((PracticalMainAdapter) commonAdapter).handleHttpResult(response,
                                PageNum, PracticalActivityBean.class, httpHandler);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // On failure the loading view is hidden, and the handler is told the
                        // refresh failed.
                        loadingView.setVisibility(View.GONE);
                        Util.hideProgress();
                        error.printStackTrace();
                        Util.toast(getString(R.string.error_network_wrong));
                        httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                    }
                });
    }

    private JsonRequest getDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "88");
        // Action "3" is the list query; it carries the current filter ids and the page number.
        req.put("action", "3");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("yearid", yearid);
        // Example: after picking the unrestricted class, classid is null, so "0" is sent.
        req.put("classid", TextUtils.isEmpty(classid) ? "0" : classid);
        req.put("gradeid", gradeid);
        req.put("currpage", String.valueOf(PageNum));
        return req;
    }

    @Override
    public void onClick(View view) {
        // Back closes the screen with a left-to-right animation; the publish button opens the add
        // screen for a result.
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                Intent intent = new Intent(this, PracticalAddActivity.class);
                // Request code 2 is the one matched in onActivityResult.
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows of the pull-to-refresh list take the first positions. Example: with one
        // header, a tap at position 1 maps to item 0.
        int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
        LogUtil.d(TAG, realPosition + "");
        if (realPosition >= 0) {
            PracticalActivityBean bean = (PracticalActivityBean) commonAdapter.getItem(realPosition);
            if (realPosition >= 0 && bean != null) {
                Intent intent = new Intent(this, PracticalDetailActivity.class);
                // The whole bean goes to the detail screen as the "bean" extra.
                intent.putExtra("bean", bean);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Requeries whatever result code comes back. PageNum is not reset first, so the
            // current page number is sent again.
            case 2:
                queryDataByServer();
                break;
            default:
                break;
        }
    }

    @Override
    public void refresh(int pos) {

    }

    @Override
    public void refresh(int type, int pos) {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Page tracking starts under the same name that onPause passes to onPageEnd, and an event
        // is counted on each resume.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this,UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Uses the same page name as onPageStart, so the two calls stay paired.
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
