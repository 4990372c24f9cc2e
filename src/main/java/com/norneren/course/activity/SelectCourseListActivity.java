/*
 * Shows a paged, pull-to-refresh list of courses that can be narrowed by two drop-down menus
 * (semester and round) and by a name search, and lets each row toggle its course between locked
 * and unlocked. The drop-down options arrive from one request in requestNetworkData, which then
 * starts the course query whether or not that request succeeds. Every list query goes through
 * queryCourseDataByServer, which reads the shared filter fields year, rounds, PageNum and the
 * search text through getParams_2. The adapter's refresh(pos) callback stores the chosen course in
 * bean; the toggle request and its response handler both read that field.
 */
package com.norneren.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.norneren.course.adapter.CourseListAdapter;
import com.norneren.course.bean.CourseBean;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.ListDropDownAdapter;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程管理列表界面
 */
public class SelectCourseListActivity extends LemePLVBaseActivity implements AdapterView.OnItemClickListener, CommonAdapter.CallBack {


    private ImageView back; // 返回
    private TextView tv_right; // 右侧按钮
    private DropDownMenu mDropDownMenu;
    private View contentView;
    private TextView btn_search;
    private EditText et_circle_search;
    private LinearLayout ll_head_search;
    private ImageView iv_search_btn_show;
    private String TAG = SelectCourseListActivity.class.getSimpleName();
    /**
     * 1-based page sent as "currpage". Every filter pick, pull-down, search and reload from a
     * child screen resets it to 1; only a pull-up raises it.
     */
    private int PageNum = 1;
    /**
     * Default tab titles. Choosing the first ("all") entry of a menu puts the matching title back
     * on that tab.
     */
    private String headers[] = {"全部学期", "全部轮次"};
    private List<View> popupViews = new ArrayList<>();
    /**
     * Display labels for the semester menu. Index 0 is the "all" label and index i+1 belongs to
     * yearDataList.get(i). Both arrays stay empty until the filter request succeeds.
     */
    private String yearDataArray[] = new String[]{};
    private String roundDataArray[] = new String[]{};
    private List<HonourLabelBean> yearDataList = new ArrayList<>();
    private List<HonourLabelBean> roundDataList = new ArrayList<>();
    private ListDropDownAdapter yearAdapter, roundAdapter;
    private ListView yearView, roundView;
    private List<CourseBean> mDatas = new ArrayList<>();
    /**
     * Id of the chosen semester, or "" for all semesters; sent as "year" with every list query.
     */
    private String year = "";
    /**
     * Round value of the chosen round, or "" for all rounds; sent as "rounds" with every list
     * query.
     */
    private String rounds = "";
    /**
     * Course whose open state is being toggled. refresh(int) sets it, and getStateParams and the
     * toggle response both read it.
     */
    private CourseBean bean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        initActivity();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        mDropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("添加");
        tv_common_title.setText("课程管理");
        // Order matters. initContentView hands popupViews to the drop-down menu, so the menu lists
        // must exist first. initTopSearchView places its header inside contentView, so it must run
        // after initContentView.
        initDropDownView();
        initDropDownListener();
        initContentView();
        initTopSearchView();
    }

    private void initContentView() {
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_course_list_content, null);
        mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, contentView);
        loadingView = contentView.findViewById(R.id.ly_loading);
        emptyView = contentView.findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) contentView.findViewById(R.id.listview);
        // The adapter starts with no data; query responses fill it through handleHttpResult.
        // loadingView, emptyView, refreshView and commonAdapter are inherited fields.
        commonAdapter = new CourseListAdapter(this, null, R.layout.item_course_list);
        ((CourseListAdapter) commonAdapter).setCallBack(this);
        refreshView.getRefreshableView().setAdapter(commonAdapter);
    }


    private void initTopSearchView() {
        View headView = LayoutInflater.from(this).inflate(R.layout.head_top_search, null);
        ll_head_search = (LinearLayout) headView.findViewById(R.id.ll_head_search);
        et_circle_search = (EditText) headView.findViewById(R.id.et_circle_search);
        btn_search = (TextView) headView.findViewById(R.id.btn_search);
        et_circle_search.setFilters(new InputFilter[]{new EmojiFilter()}); // 限制用户输入emoji表情
        btn_search.setVisibility(View.VISIBLE);
        btn_search.setOnClickListener(this);
        // Visibility is toggled several times below. The net result is that the search box is
        // shown and the show-search button is hidden.
        ll_head_search.setVisibility(View.GONE);
        headView.findViewById(R.id.iv_search_btn_hide).setOnClickListener(this);
        iv_search_btn_show = (ImageView) contentView.findViewById(R.id.iv_search_btn_show);
        FrameLayout fl_search = (FrameLayout) contentView.findViewById(R.id.fl_search);
        fl_search.addView(headView);
        fl_search.setVisibility(View.VISIBLE);
        iv_search_btn_show.setVisibility(View.VISIBLE);
        ll_head_search.setVisibility(View.VISIBLE);
        iv_search_btn_show.setVisibility(View.GONE);
    }

    private void initDropDownView() {
        yearView = new ListView(this);
        yearView.setDividerHeight(0);
        // Until the filter request returns, both menus show no entries, because the label arrays
        // start empty.
        yearAdapter = new ListDropDownAdapter(this, Arrays.asList(yearDataArray));
        yearView.setAdapter(yearAdapter);
        roundView = new ListView(this);
        roundView.setDividerHeight(0);
        roundAdapter = new ListDropDownAdapter(this, Arrays.asList(roundDataArray));
        roundView.setAdapter(roundAdapter);
        popupViews.add(yearView);
        popupViews.add(roundView);
    }

    private void initDropDownListener() {
        // add item click event
        yearView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                yearAdapter.setCheckItem(position);
                // Position 0 is the "all" entry, so other positions sit one past their item in
                // yearDataList. For example, position 3 maps to yearDataList.get(2), and the tab
                // shows yearDataArray[3].
                mDropDownMenu.setTabText(position == 0 ? headers[0] : yearDataArray[position]);
                mDropDownMenu.closeMenu();
                if (position == 0) {
                    year = "";
                } else {
                    // With no loaded semesters, year keeps its previous value, but a fresh query
                    // is still sent.
                    if (yearDataList == null || yearDataList.size() == 0) {
                        // do nothing
                    } else {
                        year = yearDataList.get(position - 1).getId();
                    }
                }
                LogUtil.d(TAG, year);
                Util.showProgress(SelectCourseListActivity.this, getString(R.string.progress_requesting), false);
                // A new filter invalidates loaded pages, so the list restarts at page 1.
                PageNum = 1;
                queryCourseDataByServer();
            }
        });

        // add item click event
        roundView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                roundAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(position == 0 ? headers[1] : roundDataArray[position]);
                mDropDownMenu.closeMenu();
                if (position == 0) {
                    rounds = "";
                } else {
                    if (roundDataList == null || roundDataList.size() == 0) {
                        // do nothing
                    } else {
                        // Round filtering uses the item's round value, not its id as the semester
                        // menu does, with the same one-position offset.
                        rounds = roundDataList.get(position - 1).getRound();
                    }
                }
                LogUtil.d(TAG, rounds);
                Util.showProgress(SelectCourseListActivity.this, getString(R.string.progress_requesting), false);
                PageNum = 1;
                queryCourseDataByServer();
            }
        });
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_right.setOnClickListener(this); // 添加
        iv_search_btn_show.setOnClickListener(this);
        // A pull-down reloads page 1 and stamps the header with the current date and time. A
        // pull-up asks for the next page.
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                queryCourseDataByServer();
            }

            // 上拉加载更多
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // queryCourseDataByServer clears loadFinish at the start of every query. While it
                // is false, a pull-up sends no request and instead posts LOAD_ALL_DATA_SUCCESS to
                // httpHandler.
                if (loadFinish) {
                    PageNum++;
                    queryCourseDataByServer();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshView.getRefreshableView().setOnItemClickListener(this); // 设置列表项点击监听器
    }

    @Override
    protected void requestNetworkData() {
        //------------------getYearParams-----------------------------
        JsonRequest requestParams = getYearParams();
        JSONObject jsonObject = requestParams.getJsonObject();
        LogUtil.d(TAG, "getYearParams: requestParams=" + jsonObject);
        // Fetches semester and round options for the two menus.
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                // The course query is started on both success and error, so the list loads even
                // when filter options fail. It is issued before parsing, so the list does not wait
                // for the menu labels.
                queryCourseDataByServer(); // 查询课程数据
                LogUtil.d(TAG, "getYearParams: response=" + response);
                try {
                    // Only a "0" code updates the menus. A missing "body" or "rounds" array throws
                    // JSONException, which leaves both menus as they were.
                    if ("0".equals(response.getString("code"))) {
                        JSONArray ja = response.getJSONArray("body");
                        JSONArray rounds = response.getJSONArray("rounds");
                        yearDataList = parseYearItems(ja, HonourLabelBean.class);
                        roundDataList = parseYearItems(rounds, HonourLabelBean.class);
                        // Arrays are one longer than the lists to hold the leading "all" entry.
                        // For example, 3 semesters give 4 labels, indices 0 to 3.
                        yearDataArray = new String[yearDataList.size() + 1];
                        roundDataArray = new String[roundDataList.size() + 1];
                        yearDataArray[0] = "全部学期";
                        for (int i = 0; i < yearDataList.size(); i++) {
                            // A semester label is the year string joined directly to the semester
                            // number.
                            yearDataArray[i + 1] = yearDataList.get(i).getYear() + yearDataList.get(i).getSemesterNo();
                        }
                        yearAdapter.setDatasAndNotify(Arrays.asList(yearDataArray));
                        roundDataArray[0] = "全部轮次";
                        for (int i = 0; i < roundDataList.size(); i++) {
                            roundDataArray[i + 1] = roundDataList.get(i).getRoundname();
                        }
                        roundAdapter.setDatasAndNotify(Arrays.asList(roundDataArray));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                queryCourseDataByServer(); // 查询课程数据
                error.printStackTrace();
            }
        });
    }

    private void queryCourseDataByServer() {
        // Marks a load as in progress; pull-up paging stays blocked until this flag is true again.
        loadFinish = false;
        // 请求参数
        JsonRequest params_2 = getParams_2();
        JSONObject jsonObject = params_2.getJsonObject();
        LogUtil.d(TAG, "queryCourseDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "queryCourseDataByServer: response=" + response);
                ((CourseListAdapter) commonAdapter).handleHttpResult(response, PageNum, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                // On network failure the loading view and progress dialog are hidden and a
                // refresh-failure message is posted, so the pull-to-refresh state can finish.
                loadingView.setVisibility(View.GONE);
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * Request for the semester and round options. It differs from the list query only in action
     * and carries no filters.
     */
    private JsonRequest getYearParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_TWO);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        return req;
    }

    /**
     * Gson turns the JSON array into HonourLabelBean objects, using ListType to supply the generic
     * list type.
     */
    private List<HonourLabelBean> parseYearItems(JSONArray array,
                                                 Class<HonourLabelBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(),
                new ListType(clazz));
    }

    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_CLASS_BRAND_VIDEO_REPLY_QUERY);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        // Empty strings mean "no filter" for both year and rounds.
        req.put("year", year);
        req.put("rounds", rounds);
        String queryName = et_circle_search.getText().toString();
        // The name filter is sent only when the search box has text; an empty box queries all
        // names.
        if (!queryName.isEmpty()) {
            req.put("queryName", queryName); // 按名称过滤
        }
        req.put("currpage", "" + PageNum);
        return req;
    }

    @Override
    public void onClick(View view) {
        // The soft keyboard is hidden before every click is handled, including search.
        Util.hideSoftInputView(this);
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                Intent intent = new Intent(this, CourseAddActivity.class);
                // The round options go to the add screen, so it can offer the same rounds. Result
                // code 1 from that screen makes onActivityResult reload the list.
                intent.putParcelableArrayListExtra("data", new ArrayList<>(roundDataList));
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.iv_search_btn_show: // 显示搜索框
                if (ll_head_search.getVisibility() != View.VISIBLE) {
                    ll_head_search.setVisibility(View.VISIBLE);
                }
                iv_search_btn_show.setVisibility(View.GONE);
                break;
            case R.id.btn_search: // 搜索
                // A search keeps the current semester and round filters and restarts at page 1
                // with the box's text.
                Util.showProgress(this, null);
                PageNum = 1;
                queryCourseDataByServer();
                break;
            case R.id.iv_search_btn_hide: // 隐藏搜索框按钮
                if (ll_head_search.getVisibility() != View.GONE) {
                    ll_head_search.setVisibility(View.GONE);
                }
                iv_search_btn_show.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions include the list's header views, so they are shifted to adapter indices.
        // Taps on a header give a negative index and are ignored.
        int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
        LogUtil.d(TAG, "" + realPosition);
        if (realPosition >= 0) {
            CourseBean bean = (CourseBean) commonAdapter.getItem(realPosition);
            CourseDetailActivity.navigation(this, bean, realPosition);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so any started screen that returns result code 1
        // triggers a reload from page 1.
        switch (resultCode) {
            case 1:
                PageNum = 1;
                queryCourseDataByServer();
                break;
        }
    }

    @Override
    public void refresh(int pos) {
        // Adapter callback for a row's lock control. It remembers that row's course in bean before
        // the toggle request reads it.
        mDatas = (List<CourseBean>) commonAdapter.getDatas();
        bean = mDatas.get(pos);
        saveCourseOpenState2Server();
    }

    @Override
    public void refresh(int type, int pos) {

    }

    /**
     * Sends the opposite of the course's current open state and changes the local copy only after
     * the server accepts it.
     */
    private void saveCourseOpenState2Server() {
        Util.showProgress(this, getString(R.string.progress_requesting), false);
        JsonRequest requestParams = getStateParams();
        JSONObject jsonObject = requestParams.getJsonObject();
        LogUtil.d(TAG, "saveCourseOpenState2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "saveCourseOpenState2Server: response=" + response);
                try {
                    if ("0".equals(response.getString("code"))) {
                        // isOpen has not been changed yet, so its old value decides which message
                        // to show. For example, "0" means the request asked for "1", so success
                        // shows the unlock message and stores "1".
                        if (bean.getIsOpen().equals("0")) {
                            Util.toast("解锁成功");
                            bean.setIsOpen("1");
                        } else {
                            bean.setIsOpen("0");
                            Util.toast("锁定成功");
                        }
                        // The adapter's rows are redrawn so the row shows its new state without
                        // reloading the list.
                        commonAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // On failure the progress dialog is closed, and the course keeps its old state.
                Util.hideProgress();
                error.printStackTrace();
            }
        });
    }

    private JsonRequest getStateParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_QUERY_ORDER_NAME);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        // Without a selected course, the request carries no id or isOpen.
        if (bean != null) {
            req.put("id", bean.getId());
            // Requests the inverse of the current state: "0" (locked) asks for "1", and any other
            // value asks for "0".
            if (bean.getIsOpen().equals("0")) {
                req.put("isOpen", "1");
            } else {
                req.put("isOpen", "0");
            }
        }
        return req;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page start here pairs with the page end in onPause, and each resume also
        // counts one course-list event.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(UmengEventKey.course_list);
        MobclickAgent.onEvent(SelectCourseListActivity.this, UmengEventKey.course_list);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the analytics page opened in onResume, so each visit is timed from resume to
        // pause.
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(UmengEventKey.course_list);
    }
}
