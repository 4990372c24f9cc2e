/*
 * Shows a pull-to-refresh, paged list of evaluation records fetched from the JSON service,
 * filtered by school year and optional search text. Every load goes through requestNetworkData,
 * which posts the params from getParams_2 and hands the response, page number and handler to
 * TeacherRecordAdapter. Pull-down refresh, search, a year choice and a returned result of 1 all
 * reset PageNum to 1 first. A successful list load also fetches the school years while they are
 * still empty, filling the lists behind the year spinner. Tapping a row opens the detail screen,
 * whose result can reload the list or drop one row in place.
 */
package com.norneren.more.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.common.base.LemePLVBaseActivity;
import cc.leme.jf.mt.client.ui.ActivityCommentAddActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.component.SpinerWindow;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.home.bean.OABean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.TeacherRecordAdapter;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//评价
public class ActivityCommentkActivity extends LemePLVBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SpinerWindow.SpinerItemClickListener {
    private ImageView back;
    private TextView tv_right,tv_year_type,mSearchBtn,tv_common_title;
    private String TAG =ActivityCommentkActivity.class.getSimpleName();
    private List<OABean> oaBeanList;
    /**
     * Index of the last chosen entry in realYearDataList. It starts at 0, the all-years entry, and
     * is passed to the spinner so it opens at the current choice.
     */
    private int firPos=0;
    /**
     * Year filter sent as yearid. It stays null until a year is chosen in onItemBeanListener.
     */
    private String yearid;
    /**
     * Years as parsed from the server. Its emptiness means years have not loaded yet; it is
     * checked after each list load and before opening the spinner.
     */
    private List<HonourLabelBean> yearDataList=new ArrayList<>();   //学年
    /**
     * What the spinner shows: the all-years entry first, then the parsed years. Spinner positions
     * are therefore one ahead of yearDataList indexes.
     */
    private List<HonourLabelBean> realYearDataList=new ArrayList<>();   //学年
    /**
     * Created on the first year tap once years exist, then reused.
     */
    private SpinerWindow spinerWindow;
    private EditText searchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView runs, because every findViewById there looks in
        // it.
        setContentView(R.layout.activity_oa_manager);
        initActivity();
    }




    @Override
    protected void initView() {
        back=(ImageView)findViewById(R.id.back);
        tv_common_title=(TextView)findViewById(R.id.tv_common_title);
        tv_year_type=(TextView) findViewById(R.id.tv_year_type);
        tv_common_title.setText(R.string.activity_comment);
        tv_right=(TextView)findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getString(R.string.add));
        searchEdit=(EditText)findViewById(R.id.et_circle_search);
        mSearchBtn=(TextView)findViewById(R.id.btn_search);
        mSearchBtn.setOnClickListener(this);
        // Blocks emoji in the search text, which is sent to the server as the content filter.
        searchEdit.setFilters(new InputFilter[]{new EmojiFilter()});
        loadingView=findViewById(R.id.ly_loading);
        emptyView=findViewById(R.id.empty_list_item);
        refreshListView=(PullToRefreshListView)findViewById(R.id.listview);
        // The adapter starts with no data; rows arrive later through handleHttpResult.
        commonAdapter = new TeacherRecordAdapter(this, null, R.layout.item_teacher_record_list);
        refreshListView.setOnItemClickListener(this);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_year_type.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the refresh header with the current date and time in abbreviated form,
                // then reloads page 1.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum=1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the next page only when loadFinish is true. requestNetworkData clears
                // the flag when a load starts; otherwise the handler gets LOAD_ALL_DATA_SUCCESS
                // and no request is made.
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        super.requestNetworkData();
        loadFinish=false;
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                // The year request rides on a successful list load. It repeats after later
                // successes for as long as yearDataList stays empty, for example when the year
                // reply had a non-zero code.
                if (yearDataList.size()==0){
                    sumbitYearReq();
                }
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                ((TeacherRecordAdapter) commonAdapter).handleHttpResult(response,PageNum,OABean.class,httpHandler);
            }
            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.hideProgress();
                // Any failure is reported to the handler as a refresh failure, whichever page was
                // loading, together with a network-error toast.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * Loads the school years. Only a reply whose code is "0" updates the lists; any other reply or
     * a network error leaves them empty, so the spinner will not open.
     */
    private void sumbitYearReq() {
        JSONObject jsonObject = getYearParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                try {
                    if ("0".equals(response.getString("code"))){
                        JSONArray ja=response.getJSONArray("SchoolYear");
                        // Replaces yearDataList with the parsed SchoolYear array. A non-empty
                        // result stops further year requests from requestNetworkData.
                        yearDataList=parseYearItems(ja,HonourLabelBean.class);
                        // The entry built with "-1" is added before the parsed years, so it sits
                        // at spinner position 0.
                        realYearDataList.add(new HonourLabelBean("全部学年","-1"));
                        realYearDataList.addAll(yearDataList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
            }
        });
    }
    /**
     * Builds the year request: cmd "81" with the year-sync action, teacher id "0", plus the app's
     * cid and the current user's sid.
     */
    private JsonRequest getYearParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "81");
        req.put("action", ActionUtils.CTION_QUEARY_CLASS_BRAND_VIDEO);   //同步学年
        req.put("tid","0");  //教师id
        req.put("cid",getApp().getCid());
        req.put("sid",getApp().getMy().getSid());
        return req;
    }
    /**
     * Builds the list request for the current PageNum. For example, a refresh followed by two
     * pull-ups sends currpage "3".
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "81");
        req.put("action", ActionUtils.ACTION_DEL_CLASS_BRAND_DELETE_DEDIO);   //教师评价列表
        req.put("sid",getApp().getMy().getSid());
        req.put("currpage",""+PageNum);
        req.put("yearid",yearid);
        // content is sent only when the trimmed search text is non-empty, so a blank or all-space
        // box means no text filter.
        if(!TextUtils.isEmpty(searchEdit.getText().toString().trim())){
            req.put("content",searchEdit.getText().toString().trim());
        }
        req.put("tid","0");  //教师id
        req.put("cid",getApp().getCid());
        return req;
    }
    /**
     * Round-trips the array through its JSON text into Gson with a ListType. This yields
     * List<HonourLabelBean> even though generic types are erased at runtime.
     */
    private List<HonourLabelBean> parseYearItems(JSONArray array,
                                             Class<HonourLabelBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));

    }

    @Override
    public void onItemClickListener(String content, String id, int pos, int type) {

    }

    @Override
    public void onItemBeanListener(HonourLabelBean bean, int position) {
        // Entries with an empty year show their label instead.
        if(TextUtils.isEmpty(bean.getYear())) {
            tv_year_type.setText(bean.getLabel());
        }else{
            tv_year_type.setText(bean.getYear());
        }
        // Remembers the position for the next spinner opening and takes the entry's id as the new
        // year filter. It then reloads from page 1 behind a progress dialog.
        this.firPos=position;
        yearid=bean.getId();
        Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
        PageNum=1;
        requestNetworkData();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
                break;

            case R.id.tv_right:
                ActivityCommentAddActivity.navigation(this);
                break;
            case R.id.tv_year_type:
                hideSoftInputView();
                // Nothing opens until the year request has succeeded.
                if(yearDataList.size()==0){
                    return;
                }
                // Built on the first tap and reused; later taps show it only if it is not already
                // showing.
                if (spinerWindow == null) {
                    spinerWindow = new SpinerWindow(this,realYearDataList);
                    spinerWindow.setOnItemClickListener(this);
                }
                if(!spinerWindow.isShowing()){
                    spinerWindow.showWithPos(tv_year_type,firPos,0,2);
                }
                break;
            case R.id.btn_search:
                searchEdit.clearFocus();
                hideSoftInputView();
                // A search always restarts at page 1 with the current year filter and the trimmed
                // text.
                Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
                PageNum=1;
                requestNetworkData();
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the list position to an adapter index by subtracting header rows. With one
        // header, position 3 opens item 2; taps on a header give a negative index and are ignored.
        int realPosition = position - refreshListView.getRefreshableView().getHeaderViewsCount();
        if (realPosition >= 0) {
            ActivityCommentDetailActivity.navigation(this,(OABean) commonAdapter.getItem(realPosition),realPosition);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on resultCode only, whatever requestCode was used.
        switch (resultCode){
            case 1:
                Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
                PageNum=1;
                requestNetworkData();
                break;
            case 2:
                if(null!=data){
                    // Result 2 removes the row at the returned "position" (0 if absent) straight
                    // from the adapter's own list and redraws, with no server reload. onItemClick
                    // passes this same adapter index to the detail screen.
                    oaBeanList= (List<OABean>) commonAdapter.getDatas();
                    int delPos=data.getIntExtra("position",0);
                    oaBeanList.remove(delPos);
                    commonAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Minimal ParameterizedType describing List<T> for Gson. The owner type is null because List
     * is a top-level type.
     */
    private class ListType implements ParameterizedType {
        Type[] types;

        public ListType(Type... args) {
            types = args;
        }

        public Type[] getActualTypeArguments() {
            return types;
        }

        public Type getOwnerType() {
            return null;
        }

        public Type getRawType() {
            return List.class;
        }
    }
}
