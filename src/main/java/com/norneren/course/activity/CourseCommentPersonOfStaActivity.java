/*
 * Shows a paged ranking of students by how many comments they received for one course, and tapping
 * a row opens that student's comment detail. initData reads the course and year from the launching
 * Intent, and initView builds the list with a name/count header row. requestNetworkData posts a
 * request for page PageNum. Pull-down resets to page 1 and pull-up advances one page. Successful
 * responses replace or append adapter rows, failures roll the page number back, and loading state
 * is reported to the inherited httpHandler as result codes.
 */
package com.norneren.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.model.StudentBean;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.ClassInfoAdapter2;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.bean.ClassTeamInfoBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseCommentPersonOfStaActivity extends LemePLVBaseActivity {

  /**
   * TAG also serves as the Volley request tag and as the suffix of the analytics page and event
   * names in onResume and onPause.
   */
  private String TAG = CourseCommentPersonOfStaActivity.class.getSimpleName();
  // 当前页
  private int PageNum = 1;

  private LinearLayout ll_select_class;
  /**
   * Filled from the "yearDataList" extra only when that extra is present; otherwise it stays an
   * empty list.
   */
  private List<HonourLabelBean> yearDataList = new ArrayList<HonourLabelBean>();
  private TextView tv_class_name;
  private String courseId = "";
  private String courseName = "";
  /**
   * year is passed on to the detail screen when a row is clicked; yearName and teacherId are read
   * from the Intent but only stored here.
   */
  private String year, yearName, teacherId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_base_listview);
    initActivity();
  }

  /**
   * Must run before the first request, since getInfo sends courseId; missing extras leave these
   * strings null.
   */
  protected void initData() {
    super.initData();
    if (getIntent().hasExtra("yearDataList")) {
      yearDataList = getIntent().getParcelableArrayListExtra("yearDataList");
    }
    courseId = getIntent().getStringExtra("courseId");
    courseName = getIntent().getStringExtra("courseName");
    year = getIntent().getStringExtra("year");
    yearName = getIntent().getStringExtra("yearName");
    teacherId = getIntent().getStringExtra("teacherId");
  }

  protected void initView() {
    super.initView();
    findViewById(R.id.back).setOnClickListener(this);
    ((TextView) findViewById(R.id.tv_common_title)).setText("学生评价排行");

    ll_select_class = (LinearLayout) findViewById(R.id.ll_select_class);
    tv_class_name = (TextView) findViewById(R.id.tv_class_name);

    loadingView = findViewById(R.id.ly_loading);
    emptyView = findViewById(R.id.empty_list_item);
    refreshView = (PullToRefreshListView) findViewById(R.id.listview);
    // The adapter starts with null data; rows arrive later through bindData or appendData in
    // requestNetworkData.
    commonAdapter = new ClassInfoAdapter2(this, null,
            R.layout.item_class_info_list2);
    refreshView.getRefreshableView().setAdapter(commonAdapter);

    View view = getLayoutInflater().inflate(R.layout.head_list, null);
    TextView tv_head_0 = (TextView) view.findViewById(R.id.tv_head_0);
    TextView tv_head_1 = (TextView) view.findViewById(R.id.tv_head_1);
    tv_head_0.setText("姓名");
    tv_head_1.setText("评价次数");
    // The header takes list position 0, which the item click listener subtracts back out.
    refreshView.getRefreshableView().addHeaderView(view);

    // The class selector in the shared layout is hidden because this screen is fixed to a single
    // course.
    ll_select_class.setVisibility(View.GONE);
  }

  protected void setListenerToView() {
    super.setListenerToView();
    refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getApplicationContext(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Setting the page to 1 before the request makes the response replace the adapter rows
        // rather than append to them.
        PageNum = 1;
        requestNetworkData();
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The next page is fetched only while the inherited loadFinish flag is true; otherwise the
        // handler is told all data has loaded and no request is made.
        if (loadFinish) {
          PageNum++;
          requestNetworkData();
        } else {
          httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
        }
      }
    });

    refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 减去列表头部的数量得到数据位置
        int realPosition = position
                - refreshView.getRefreshableView().getHeaderViewsCount();
        // Tapping the header gives a negative position, which is ignored.
        if (realPosition >= 0) {
          LogUtil.i(TAG, "onItemClick: position=" + realPosition + ",id=" + id + ",courseId=" + courseId);
          ClassTeamInfoBean bean = (ClassTeamInfoBean) commonAdapter.getItem(realPosition);
          // Converts the row into a StudentBean for the detail screen: the id comes from stuid and
          // the nickname from the row's cname (the student name). The last argument passed is the
          // row's name field, which holds the comment count.
          StudentBean stubean = new StudentBean();
          stubean.setId(bean.getId());
          stubean.setNickname(bean.getCname());
          stubean.setPhotourl(bean.getPhotourl());
          CourseCommentDetailActivity.navigation(CourseCommentPersonOfStaActivity.this, stubean, courseId, year, "", bean.getName());
        }
      }
    });
  }

  protected void requestNetworkData() {
    super.requestNetworkData();

    JSONObject jsonRequest = getInfo().getJsonObject();
    LogUtil.i(TAG, jsonRequest.toString());
    MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonRequest,
            TAG, new VolleyInterface() {
              @Override
              public void onMySuccess(JSONObject response) {
                LogUtil.i(TAG, response.toString());
                // LOAD_COMPLETE is sent before parsing, so it goes out for every successful HTTP
                // response, whatever its code.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_COMPLETE);
                try {
                  // Code "0" marks success; any other code takes the same path as a parse failure.
                  if ("0".equals(response.getString("code"))) {
                    List<ClassTeamInfoBean> rows = new ArrayList<ClassTeamInfoBean>();
                    JSONArray ja = response.getJSONArray("body");
                    for (int i = 0; i < ja.length(); i++) {
                      JSONObject object = ja.getJSONObject(i);
                      ClassTeamInfoBean bean = new ClassTeamInfoBean();
                      bean.setId(object.optString("stuid"));
                      bean.setCname(object.optString("name"));
                      // The name field stores the comment count string, which matches the "评价次数"
                      // column in the header.
                      bean.setName(object.optString("count"));
                      bean.setPhotourl(object.optString("url"));
                      rows.add(bean);
                    }
                    // Page 1 replaces the list and later pages append to it. An empty later page
                    // signals the end of the data; for example, page 3 returning [] sends
                    // LOAD_ALL_DATA_SUCCESS.
                    if (PageNum == 1) {
                      ((ClassInfoAdapter2) commonAdapter).bindData(rows);
                    } else {
                      ((ClassInfoAdapter2) commonAdapter).appendData(rows);
                      if (rows.size() == 0) {
                        httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                      }
                    }
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_CHECK);
                  } else {
                    if (PageNum == 1) {
                      httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                    } else {
                      // Undoes the increment made in onPullUpToRefresh, so the next pull-up asks
                      // for the same page again; for example, a failed page 4 leaves PageNum at 3.
                      PageNum--;
                    }
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                  if (PageNum == 1) {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
                  } else {
                    PageNum--;
                  }
                }
              }

              @Override
              public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.toast(getString(R.string.error_network_wrong));
                // Page 1 is never decremented, so PageNum stays at 1 or above. Unlike the success
                // path, the fail code is sent whatever the page number.
                if (PageNum > 1) {
                  PageNum--;
                }
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
              }
            });
  }

  /**
   * Builds the request body: cmd 82 and action 59, the school and user ids from the app, the
   * current courseId, and the page number as a string (for example "2").
   */
  private JsonRequest getInfo() {
    String action = "59";
    JsonRequest request = new JsonRequest();
    request.put("cmd", "82");
    request.put("action", action);
    request.put("cid", getApp().getCid());
    request.put("sid", getApp().getMy().getSid());

    request.put("courseid", courseId);
    request.put("currpage", PageNum + "");
    return request;
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
    MobclickAgent.onResume(this);
    MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
    MobclickAgent.onPause(this); // 在onPause 方法中调用MobclickAgent.onPause
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only result code 1 triggers a reload, and it reloads whatever page PageNum currently points
    // to; requestCode is not checked.
    switch (resultCode) {
      case 1:
        requestNetworkData();
        break;

      default:
        break;
    }
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.back:
        // The slide animation is applied right after finish so that it replaces the default exit
        // transition.
        finish();
        overridePendingTransition(R.anim.enter_lefttoright,
                R.anim.exit_lefttoright);
        break;

      default:
        break;
    }
  }
}
