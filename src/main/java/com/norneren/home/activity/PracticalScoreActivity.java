/*
 * Shows a practical activity's scores as a four-column grid: a header row followed by one row per
 * student with name, before, during and after scores. onCreate calls initView, which also reads
 * pid from the intent, and then requestDataByServer. On success, doResult fills scoreBeanList from
 * the response body. initData2GridView then flattens that list into LabelBean cells through
 * getLabelBeanData. The loading view is hidden on any response. The empty view replaces the grid
 * on a network error, an empty body or a parse failure.
 */
package com.norneren.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.home.adapter.PracticalScoreAdapter;
import com.norneren.home.bean.LabelBean;
import com.norneren.home.bean.PracticalScoreBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PracticalScoreActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = PracticalScoreActivity.class.getSimpleName();
    private XGridView xg_score;
    /**
     * ly_loading stays visible until the first response of either kind. empty_list_item is shown
     * when there are no rows to display.
     */
    private View ly_loading, empty_list_item;
    private String pid = "";
    private PracticalScoreAdapter adapter;
    /**
     * Cleared and refilled on each successful parse; it is the only source of the grid's data
     * cells.
     */
    private List<PracticalScoreBean> scoreBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practical_score);
        initView();
        requestDataByServer();
    }

    private void initView() {
        ImageView back = (ImageView) findViewById(R.id.back);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText(R.string.view_practical_comment);
        xg_score = (XGridView) findViewById(R.id.xg_score);
        ly_loading = findViewById(R.id.ly_loading);
        empty_list_item = findViewById(R.id.empty_list_item);
        back.setOnClickListener(this);
        // pid is read here, inside initView, so it is set before onCreate calls
        // requestDataByServer.
        pid = getIntent().getStringExtra("pid");
    }

    /**
     * No progress dialog is used here; ly_loading plays that role. On a network error the empty
     * view is shown, but the grid's visibility is not changed.
     */
    private void requestDataByServer() {
        JSONObject jsonObject = getDataParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE,
                jsonObject,
                TAG, new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, "onMySuccess: response=" + response);
                        ly_loading.setVisibility(View.GONE);
                        doResult(response);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        error.printStackTrace();
                        ly_loading.setVisibility(View.GONE);
                        empty_list_item.setVisibility(View.VISIBLE);
                    }
                });
    }

    private JsonRequest getDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "88");
        // The request uses the same cmd "88" as the process screen but action "9", and sends only
        // pid, with no student id.
        req.put("action", "9");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("pid", pid);
        return req;
    }

    /**
     * For a code other than "0", the loading view is already hidden and neither the grid nor the
     * empty view is toggled. optString turns a missing field into an empty string, so a student
     * with no "suscore" gets an empty cell instead of a failure.
     */
    private void doResult(JSONObject response) {
        String code = response.optString("code");
        if ("0".equals(code)) {
            try {
                JSONArray array = response.getJSONArray("body");
                scoreBeanList.clear();
                for (int i = 0; i < array.length(); i++) {
                    // If an element is not a JSON object, a JSONException jumps to the catch
                    // block. Rows parsed before it stay in scoreBeanList, but the grid is hidden
                    // and the empty view is shown.
                    JSONObject jsonObject = array.getJSONObject(i);
                    PracticalScoreBean studentBean = new PracticalScoreBean();
                    studentBean.setName(jsonObject.optString("name"));
                    studentBean.setPrescore(jsonObject.optString("prescore"));
                    studentBean.setMiddlescore(jsonObject.optString("middlescore"));
                    studentBean.setSuscore(jsonObject.optString("suscore"));
                    scoreBeanList.add(studentBean);
                }
                int size = scoreBeanList.size();
                LogUtil.i(TAG, "studentBeans size = " + size);
                if (size > 0) {
                    empty_list_item.setVisibility(View.GONE);
                    xg_score.setVisibility(View.VISIBLE);
                    // Example: a body with 3 student objects gives size 3. The empty view is
                    // hidden, the grid is shown, and 16 cells are bound (4 header plus 12 data).
                    initData2GridView();
                } else {
                    empty_list_item.setVisibility(View.VISIBLE);
                    xg_score.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                empty_list_item.setVisibility(View.VISIBLE);
                xg_score.setVisibility(View.GONE);
            }
        }
    }

    private void initData2GridView() {
        List<LabelBean> labelBeans = getLabelBeanData();
        LogUtil.i(TAG, "labelBeans size = " + labelBeans.size());
        // The adapter is created only on the first successful load. Later loads rebind the new
        // cells into the same adapter. The 4 columns match the four cells that getLabelBeanData
        // adds per row, so each student fills exactly one grid row.
        if (adapter == null) {
            adapter = new PracticalScoreAdapter(this, labelBeans, R.layout.item_practical_score);
            xg_score.setNumColumns(4);
            xg_score.setAdapter(adapter);
            xg_score.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    /**
                     * 点击项：
                     * xg_score做了去虚拟头处理
                     */
                    int realPosition;
                    // If the grid reports an id smaller than the position, one is subtracted. For
                    // example, position 5 with id 4 gives index 4, and position 5 with id 5 stays
                    // 5.
                    if (position > id)
                        realPosition = position - 1;
                    else
                        realPosition = position;
                    // The computed index is only logged; tapping a cell has no other effect.
                    LogUtil.d(TAG, "realPosition=" + realPosition);
                }
            });
        } else {
            adapter.bindData(labelBeans);
        }
    }

    /**
     * Four header cells come first, then four cells per student in the same column order. Example:
     * 2 students give 4 + 8 = 12 cells, which is 3 rows in the 4-column grid.
     */
    private List<LabelBean> getLabelBeanData() {
        List<LabelBean> labelBeans = new ArrayList<>();
        LabelBean labelBean = getDefaultLabelBean("姓名");
        labelBeans.add(labelBean);
        labelBean = getDefaultLabelBean("活动前");
        labelBeans.add(labelBean);
        labelBean = getDefaultLabelBean("活动中");
        labelBeans.add(labelBean);
        labelBean = getDefaultLabelBean("活动后");
        labelBeans.add(labelBean);
        for (PracticalScoreBean studentBean : scoreBeanList) {
            labelBean = getOtherLabelBean(studentBean.getName());
            labelBeans.add(labelBean);
            labelBean = getOtherLabelBean(studentBean.getPrescore());
            labelBeans.add(labelBean);
            labelBean = getOtherLabelBean(studentBean.getMiddlescore());
            labelBeans.add(labelBean);
            labelBean = getOtherLabelBean(studentBean.getSuscore());
            labelBeans.add(labelBean);
        }
        return labelBeans;
    }

    /**
     * Header cells carry id "-1" and data cells carry id "0", so the two kinds of cell can be told
     * apart by id.
     */
    private LabelBean getDefaultLabelBean(String label) {
        LabelBean labelBean = new LabelBean();
        labelBean.id = "-1";
        labelBean.labelname = label;
        return labelBean;
    }

    private LabelBean getOtherLabelBean(String label) {
        LabelBean labelBean = new LabelBean();
        labelBean.id = "0";
        labelBean.labelname = label;
        return labelBean;
    }

    private void initDefaultData() {
        scoreBeanList.clear();
        PracticalScoreBean studentBean = new PracticalScoreBean();
        studentBean.setName("小米");
        studentBean.setPrescore("5");
        studentBean.setMiddlescore("6");
        studentBean.setSuscore("7");
        scoreBeanList.add(studentBean);

        studentBean = new PracticalScoreBean();
        studentBean.setName("小丽");
        studentBean.setPrescore("6");
        studentBean.setMiddlescore("5");
        studentBean.setSuscore("8");
        scoreBeanList.add(studentBean);

        studentBean = new PracticalScoreBean();
        studentBean.setName("小美");
        studentBean.setPrescore("4");
        studentBean.setMiddlescore("8");
        studentBean.setSuscore("9");
        scoreBeanList.add(studentBean);

        studentBean = new PracticalScoreBean();
        studentBean.setName("小王");
        studentBean.setPrescore("9");
        studentBean.setMiddlescore("3");
        studentBean.setSuscore("7");
        scoreBeanList.add(studentBean);

        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.GONE);
        xg_score.setVisibility(View.VISIBLE);
        initData2GridView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void finish() {
        // The transition is set after super.finish(), so every way of closing this screen uses the
        // left-to-right animation.
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page name is the version prefix plus TAG. It is paired with onPageEnd and
        // onPause below.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
