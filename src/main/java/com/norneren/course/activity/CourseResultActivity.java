/*
 * Shows a paged, pull-to-refresh list of course records that can be filtered by semester and by
 * course through a two-tab drop-down menu. Startup fetches the semester list, then the first page
 * of records. Picking a semester fetches that semester's course list, or rebuilds it from a
 * per-semester cache of raw responses, and then reloads the records. The fields year, courseId and
 * PageNum are shared by every request builder, so each handler sets them before calling
 * queryDataByServer. Row buttons for delete and praise store the tapped record in bean, send a
 * request, and reload page one when it succeeds.
 */
package com.norneren.course.activity;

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
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.adapter.CourseResultAdapter;
import com.norneren.course.bean.CourseBean;
import com.norneren.course.bean.CourseResultBean;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.ListDropDownAdapter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseResultActivity extends LemePLVBaseActivity implements
        AdapterView.OnItemClickListener,CommonAdapter.CallBack {

    private String TAG = CourseResultActivity.class.getSimpleName();
    private ImageView back;
    /**
     * Page number sent as "currpage". It starts at 1, and every filter change, delete, praise or
     * pull-down sets it back to 1 before the list is requested again.
     */
    private int PageNum=1;
    /**
     * Record whose delete or praise button was tapped last. The delete and praise parameter
     * builders read it after the dialog or request finishes, and a successful request sets it back
     * to null.
     */
    CourseResultBean bean;
    private DropDownMenu mDropDownMenu;
    /**
     * Default labels for the two tabs, semester first and course second. Index 0 also serves as
     * the "all" entry in each drop-down.
     */
    private String[] headers = {"全部学期","全部课程"};
    private List<View> popupViews = new ArrayList<View>();
    private ListDropDownAdapter yearAdapter;
    private ListDropDownAdapter courseAdapter;
    private ListView yearView;
    private ListView courseView;
    private List<HonourLabelBean> yearDataList = new ArrayList<HonourLabelBean>();
    private List<HonourLabelBean> roundDataList = new ArrayList<HonourLabelBean>();
    /**
     * Labels for the semester drop-down. Slot 0 is "all semesters", so label i + 1 belongs to
     * yearDataList.get(i).
     */
    private String[] yearDataArray = new String[0];
    /**
     * Selected semester id. An empty string means all semesters, and the value is then left out of
     * the list query.
     */
    private String year = "";
    /**
     * Selected course id. An empty string means all courses, and doQuery then sends no courseId.
     */
    private String courseId = "";
    private List<CourseBean> courseData = new ArrayList<CourseBean>();
    /**
     * Cache of course-list responses. Each entry is a one-key map from a semester id to the raw
     * response text, added after a successful course fetch. A semester is therefore fetched from
     * the server only once per activity instance.
     */
    private List<Map<String,String>> courseJSONList = new ArrayList<Map<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        initActivity();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        mDropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.add);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        TextView tv_common_title= (TextView) findViewById(R.id.tv_common_title);
        // Callers may pass a title extra. When it is missing or empty, a fixed default title is
        // shown instead.
        String title = getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title)){
            tv_common_title.setText(title);
        }else{
            tv_common_title.setText("社团教案");
        }
        // 初始化下拉菜单
        initDropDownView();
        initDropDownListener();
        // 初始化内容区域
        initContentView();
    }

    private void initContentView() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_course_comment2, null);
        // The popup list and the tab header at each index must line up, so that headers[0] pairs
        // with yearView and headers[1] pairs with courseView.
        mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, contentView);
        loadingView = contentView.findViewById(R.id.ly_loading);
        emptyView = contentView.findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) contentView.findViewById(R.id.listview);
        TextView tv_comment = (TextView) contentView.findViewById(R.id.tv_comment);
        tv_comment.setVisibility(View.GONE);
        // The adapter starts with no data, and rows are filled later by handleHttpResult. The
        // adapter gets this activity as its callback, so row button taps arrive in refresh(type,
        // pos).
        commonAdapter = new CourseResultAdapter(this, null,
                R.layout.item_course_result);
        ((CourseResultAdapter)commonAdapter).setCallBack(this);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
    }

    private void initDropDownView() {
        yearView = new ListView(this);
        yearView.setDividerHeight(0);
        yearAdapter = new ListDropDownAdapter(this, new ArrayList<String>());
        yearView.setAdapter(yearAdapter);

        courseView = new ListView(this);
        courseView.setDividerHeight(0);
        courseAdapter = new ListDropDownAdapter(this, new ArrayList<String>());
        courseView.setAdapter(courseAdapter);

        // The order here sets the tab order: the semester list first, then the course list.
        popupViews.add(yearView);
        popupViews.add(courseView);
    }

    private void initDropDownListener() {
        yearView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                yearAdapter.setCheckItem(position);
                // The tab shows the default header for position 0. Any other position shows the
                // matching yearDataArray label, which is offset by one because of the "all" entry.
                mDropDownMenu.setTabText(position == 0 ? headers[0]:yearDataArray[position]);
                mDropDownMenu.closeMenu();
                // Choosing "all" again when year is already empty does nothing. This avoids a
                // reload that would not change the result.
                if (position == 0){
                    if(TextUtils.isEmpty(year)){
                        return;
                    }
                    year = "";
                }else{
                    if(yearDataList != null && yearDataList.size() != 0) {
                        // The drop-down positions are shifted by one from yearDataList. For
                        // example, position 2 maps to yearDataList.get(1). Picking the semester
                        // that is already selected returns early.
                        String yid = yearDataList.get(position - 1).getId();
                        if(year.equals(yid)){
                            return;
                        }
                        year = yearDataList.get(position-1).getId();
                    }
                }
                // A semester change drops any chosen course. The course tab label, courseId and
                // the course list are reset, and the course column is shown again in rows, before
                // the new semester's courses load.
                mDropDownMenu.setTabText(headers[1], mDropDownMenu.getChildCount() - 1);
                courseId = "";
                courseData.clear();
                updateCourseUI();
                ((CourseResultAdapter) commonAdapter).setIsShowCourse(true);
                LogUtil.d(TAG,year);
                boolean isQuery = true;
                // On a cache hit, the course drop-down is rebuilt from the cache and no course
                // request is sent.
                // isQuery stays true only on a miss.
                if(courseJSONList.size() > 0){
                    for(int i = 0; i < courseJSONList.size(); i++){
                        Map<String,String> itemMap = courseJSONList.get(i);
                        if(itemMap.get(year) != null){
                            LogUtil.d(TAG,year+" --json-- "+itemMap.get(year));
                            doParseCourseItems(itemMap.get(year));
                            isQuery = false;
                            break;
                        }
                    }
                }

                // Both branches reset to page 1 and end in a list query. On a miss,
                // queryCourseDataByYear first fetches and caches the courses, then queries the
                // list from its own callback, whether it succeeds or fails.
                if(isQuery) {
                    Util.showProgress(CourseResultActivity.this, getString(R.string.progress_requesting), false);
                    PageNum = 1;
                    queryCourseDataByYear();
                } else {
                    Util.showProgress(CourseResultActivity.this, getString(R.string.progress_requesting), false);
                    PageNum = 1;
                    queryDataByServer();
                }
            }
        });

        courseView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                courseAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(courseAdapter.getItem(position));
                mDropDownMenu.closeMenu();
                // This local courseId shadows the field. Position 0 ("all courses") leaves it
                // empty, and position n picks courseData.get(n - 1).
                String courseId = "";
                if(position > 0 && courseData.size() > 0){
                    courseId = courseData.get(position-1).getId();
                }
                LogUtil.d(TAG,"courseId="+courseId);
                // When the course is unchanged (for example "all" while courseId is already
                // empty), the method returns with no request. A null id from the data is ignored
                // in the same way.
                if(courseId == null || courseId.equals(CourseResultActivity.this.courseId)){
                    return;
                }
                CourseResultActivity.this.courseId = courseId;
                ((CourseResultAdapter)commonAdapter).setIsShowCourse(courseId.isEmpty());
                Util.showProgress(CourseResultActivity.this,getString(R.string.progress_requesting), false);
                PageNum = 1;
                queryDataByServer();
            }
        });
    }

    /**
     * Rebuilds the course drop-down from courseData, always starting with the "all courses" entry.
     * With empty data it still shows that one entry, so position 0 stays valid.
     */
    private void updateCourseUI() {
        List<String> courseArray = new ArrayList<String>();
        courseArray.add("全部课程");

        if(courseData != null && courseData.size() > 0){
            LogUtil.d(TAG,"courseData size = " + courseData.size());
            for(CourseBean bean : courseData){
                courseArray.add(bean.getName());
            }
        }
        courseAdapter.setDatasAndNotify(courseArray);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Shows the current time as the last-updated label on the pull-to-refresh header.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum=1;
                queryDataByServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up loads the next page only when loadFinish is true. Otherwise it posts
                // LOAD_ALL_DATA_SUCCESS to httpHandler instead of sending a request.
                // queryDataByServer sets loadFinish to false each time it is called.
                if(loadFinish){
                    PageNum++;
                    queryDataByServer();
                }else{
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshView.getRefreshableView().setOnItemClickListener(this);
    }

    @Override
    protected void requestNetworkData() {
        // This is the first load. It asks for the semester list, and then the record list follows
        // from either callback, so the records still load when the semester request fails.
        JSONObject jsonObject = getYearParams().getJsonObject();
        LogUtil.d(TAG,"requestNetworkData: requestParams="+jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface(){
                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG,"requestNetworkData: response="+response);
                        try {
                            // Only code "0" fills the semester data. "body" holds the semesters
                            // and "rounds" is parsed into roundDataList. A missing key throws
                            // JSONException, which leaves the old lists in place.
                            if ("0".equals(response.getString("code"))) {
                                JSONArray ja = response.getJSONArray("body");
                                JSONArray roundsArray = response.getJSONArray("rounds");
                                yearDataList = parseYearItems(ja, HonourLabelBean.class);
                                roundDataList = parseYearItems(roundsArray, HonourLabelBean.class);
                                // The array is one longer than the list, to make room for the "all
                                // semesters" label in slot 0. Each later label is built from the
                                // item's year and semester number.
                                yearDataArray = new String[yearDataList.size() + 1];
                                yearDataArray[0] = "全部学期";
                                for (int i = 0; i < yearDataList.size(); i++) {
                                    yearDataArray[i + 1] = yearDataList.get(i).getYear()+
                                            yearDataList.get(i).getSemesterNo();
                                }
                                yearAdapter.setDatasAndNotify(Arrays.asList(yearDataArray));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        queryDataByServer();
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        error.printStackTrace();
                        queryDataByServer();
                    }
                });
    }

    private JsonRequest getYearParams(){
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_TWO);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        return req;
    }

    /**
     * Gson turns the JSON array text into a list through a ListType built from the element class.
     */
    private List<HonourLabelBean> parseYearItems(JSONArray array, Class<HonourLabelBean> clazz){
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    private void queryDataByServer() {
        // loadFinish is cleared before each list request. The pull-up handler reads it to decide
        // whether another page may be requested.
        loadFinish = false;
        JSONObject jsonObject = doQuery().getJsonObject();
        LogUtil.d(TAG,"queryDataByServer: requestParams="+jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface(){
                    @Override
                    public void onMySuccess(JSONObject response) {
                        Util.hideProgress();
                        LogUtil.d(TAG,"queryDataByServer: response="+response);
                        ((CourseResultAdapter)commonAdapter).handleHttpResult(response, PageNum, CourseResultBean.class, httpHandler);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // On a network error the loading view is hidden, a toast is shown and
                        // LOAD_REFRESH_DATA_FAIL is sent. This leaves any rows already loaded as
                        // they are.
                        loadingView.setVisibility(View.GONE);
                        Util.hideProgress();
                        error.printStackTrace();
                        Util.toast(getString(R.string.error_network_wrong));
                        httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                    }
                });
    }

    private JsonRequest doQuery(){
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "92");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        // Empty filters are left out of the request entirely, so "all" is sent as an absent key
        // rather than an empty value.
        if(!TextUtils.isEmpty(courseId)){
            req.put("courseId",courseId);
        }
        if(!TextUtils.isEmpty(year)){
            req.put("year",year);
        }
        req.put("currpage", ""+PageNum);
        return req;
    }

    private void queryCourseDataByYear() {
        JSONObject jsonObject = getCourseDataParams().getJsonObject();
        LogUtil.d(TAG,"queryCourseDataByYear: requestParams="+jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface(){
                    @Override
                    public void onMySuccess(JSONObject response) {
                        Util.hideProgress();
                        LogUtil.d(TAG,"queryCourseDataByYear: response="+response);
                        // The raw response is cached under the year that is current when the
                        // response arrives. The next pick of that semester then reuses it without
                        // a request.
                        Map<String,String> itemMap = new HashMap<String, String>();
                        String jsonStr = String.valueOf(response);
                        itemMap.put(year,jsonStr);
                        courseJSONList.add(itemMap);
                        doParseCourseItems(jsonStr);
                        queryDataByServer();
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Util.hideProgress();
                        error.printStackTrace();
                        // On failure the course drop-down is reduced to just "all courses", and
                        // the record list is still reloaded.
                        courseData.clear();
                        updateCourseUI();
                        queryDataByServer();
                    }
                });
    }

    private JsonRequest getCourseDataParams() {
        JsonRequest req=new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_MY_COURSE_LIST);
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("hasPage", "0");
        // Unlike doQuery, year is always sent here, even when it is empty. "hasPage" is "0" and
        // "rounds" is empty.
        req.put("year", year);
        req.put("rounds", "");
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        return req;
    }

    private List<CourseBean> parseCourseItems(JSONArray array, Class<CourseBean> clazz){
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    /**
     * Parses a cached or fresh course-list response and rebuilds the course drop-down from it.
     */
    private void doParseCourseItems(String responseStr){
        try {
            JSONObject response = new JSONObject(responseStr);
            try {
                // courseData is cleared first, so a response with a nonzero code or an empty body
                // leaves the drop-down with only "all courses". The inner catch still lets
                // updateCourseUI run when "body" is missing. The outer catch covers text that is
                // not valid JSON, and in that case the drop-down is not updated.
                courseData.clear();
                if ("0".equals(response.optString("code"))) {
                    JSONArray jsonArray = response.getJSONArray("body");
                    if (jsonArray.length() > 0) {
                        courseData = parseCourseItems(jsonArray, CourseBean.class);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            updateCourseUI();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                Intent toNew = new Intent(this, CourseResultNewActivity.class);
                // Request code 1 is used here and for the detail screen. onActivityResult keys
                // only on resultCode.
                startActivityForResult(toNew, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position includes PullToRefreshListView header views, so the header count is
        // subtracted to get the adapter index. Taps on headers give a negative index and are
        // ignored.
        int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
        LogUtil.d(TAG,  "onItemClick"+realPosition);
        if(realPosition >= 0){
            CourseResultBean bean= (CourseResultBean)commonAdapter.getItem(realPosition);
            Intent intent = new Intent(this,CourseResultDetailActivity.class);
            intent.putExtra("bean", bean);
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list reloads from page 1 only when the returned screen sets result code 1, whichever
        // screen it was. Other result codes are ignored.
        switch (resultCode){
            case 1:
                PageNum = 1 ;
                queryDataByServer();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session and page tracking are paired here with onPause, using the same page
        // name built from mxVersion and TAG.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onEvent(this,UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
    }

    @Override
    public void refresh(int pos) {

    }

    @Override
    public void refresh(int type, int pos) {
        // The tapped record is kept in bean because the delete dialog and the request builders run
        // later and read it from the field.
        bean= (CourseResultBean)commonAdapter.getItem(pos);
        if(type == R.id.iv_delete){
            showSure2DelDialog();
        } else if(type == R.id.ll_praise){
            // A praise request is sent only when the record is not already marked praised ("1").
            // Tapping again on a praised record does nothing.
            if(!"1".equals(bean.getHasPraise())){
                submitPraiseData2Server();
            }
        }
    }

    private void showSure2DelDialog() {
        DeleteDialog deleteDialog = new DeleteDialog(this);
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

    private void delData2Server(){
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getDelDataParams().getJsonObject();
        LogUtil.d(TAG,"delData2Server: requestParams="+jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface(){
                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG,"delData2Server: response="+response);
                        Util.hideProgress();
                        // On code "0" the stored record is dropped and page 1 reloads, so the
                        // deleted row disappears. Any other code only shows a failure toast.
                        if("0".equals(response.optString("code"))) {
                            Util.toast(R.string.del_successfully);
                            bean = null;
                            PageNum = 1 ;
                            queryDataByServer();
                        }else{
                            Util.toast(R.string.del_failed);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        error.printStackTrace();
                        Util.toast(getString(R.string.error_network_wrong));
                        Util.hideProgress();
                    }
                });
    }

    private JsonRequest getDelDataParams(){
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "94");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        // The id is added only when a record with a non-empty id is stored. Otherwise the request
        // goes out without an "id" key.
        if(bean!=null && !TextUtils.isEmpty(bean.getId())){
            req.put("id", bean.getId());
        }
        return req;
    }

    private void submitPraiseData2Server(){
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getPraiseDataParams().getJsonObject();
        LogUtil.d(TAG,"submitPraiseData2Server: requestParams="+jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface(){
                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG,"delData2Server: response="+response);
                        Util.hideProgress();
                        // A successful praise reloads page 1 so the row shows its new praise
                        // state. The stored record is cleared, as it is after a delete.
                        if("0".equals(response.optString("code"))) {
                            Util.toast(R.string.praise_success);
                            bean = null;
                            PageNum = 1 ;
                            queryDataByServer();
                        }else{
                            Util.toast(R.string.praise_failed);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        error.printStackTrace();
                        Util.toast(getString(R.string.error_network_wrong));
                        Util.hideProgress();
                    }
                });
    }

    private JsonRequest getPraiseDataParams(){
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "95");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        // Besides the record id, the praise request carries the current user's name.
        req.put("name", LemiApp.getInstance().getMy().getUserName());
        if(bean!=null && !TextUtils.isEmpty(bean.getId())){
            req.put("id", bean.getId());
        }
        return req;
    }
}
