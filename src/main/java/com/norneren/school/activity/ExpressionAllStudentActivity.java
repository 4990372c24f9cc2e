/*
 * Shows every student of one class in a grid with a header, loaded from the server, and praises a
 * student when their cell is tapped. It fills the fields and hooks of LemePLVBaseActivity:
 * initData takes the class from the launching intent, initView sets up the grid and its adapter,
 * setListenerToView wires the taps, and requestNetworkData posts the query and hands the reply to
 * the adapter, which reports through httpHandler.
 */
package com.norneren.school.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.ExpressionAllGridAdapter;
import com.norneren.school.bean.ExpressionBean;
import com.norneren.school.component.HeaderGridView;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 风采全部学生
 */
public class ExpressionAllStudentActivity extends LemePLVBaseActivity {
    private static final String TAG = "ExpressionAllStudent";
    private ImageView back;
    private String classId = "1336";
    /**
     * Callers pass the class id under the "classId" extra, which initData reads back; if the extra
     * is absent, classId becomes null.
     */
    public static void startMe(Context context, String classId) {
        context.startActivity(new Intent(context, ExpressionAllStudentActivity.class).putExtra("classId", classId));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expression_allstudent);
        initActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UmengEventKey.expression_all); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        MobclickAgent.onEvent(this, UmengEventKey.expression_all);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.expression_all);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initData() {
        super.initData();
        classId = getIntent().getStringExtra("classId");
    }

    @Override
    protected void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
        tv_title.setText("全部");

        back = (ImageView) findViewById(R.id.back);

        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        absListView = (GridView) findViewById(R.id.gridView);

        // A plain view added as the grid header gives a 40 px strip in the common background
        // colour above the cells; it shifts item positions, which the click handler corrects.
        View view = new View(this);
        view.setMinimumHeight(40);
        view.setBackgroundColor(getResources().getColor(R.color.bg_common));
        ((HeaderGridView) absListView).addHeaderView(view);
        commonAdapter = new ExpressionAllGridAdapter(this, null, R.layout.item_grid_expression_all);
        absListView.setAdapter(commonAdapter);

        // Splits the width left after 12 dp margins on both sides and four 60 dp cells over the
        // three gaps between them; a 360 dp screen at density 1 gives (360 - 24 - 240) / 3 = 32
        // px.
        int space_hor = (Util.getScreenWidth(this) - Util.dip2px(this, 12 * 2f) - Util.dip2px(this, 60 * 4f)) / 3;
        ((GridView) absListView).setHorizontalSpacing(space_hor);
    }

    @Override
    protected void setListenerToView() {
        super.setListenerToView();

        back.setOnClickListener(this);

        absListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 表头占用的格子数需从位置中扣除
                int headerViewCount = ((HeaderGridView) absListView).getHeaderViewCount() * ((HeaderGridView) absListView).getNumColumns();
                // With one header and four columns, headerViewCount is 4, so position 4 maps to
                // realPos 0, the first student.
                int realPos = position - headerViewCount;
                ((ExpressionAllGridAdapter) commonAdapter).praise(((ExpressionAllGridAdapter) commonAdapter).getItem(realPos), realPos);
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        loadFinish = false;
        JSONObject requestParams = getParams_2();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + requestParams);
        // Tagged with TAG; on success the adapter parses the reply into ExpressionBean items and
        // reports through httpHandler, while on failure a toast appears and httpHandler gets
        // LOAD_REFRESH_DATA_FAIL.
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject object) {
                LogUtil.d(TAG, "onMySuccess: response=" + object);
                ((ExpressionAllGridAdapter) commonAdapter).handleHttpResult(object, ExpressionBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast("网络连接异常");
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    // 全部
    private JSONObject getParams_2() {
        // Fixed cmd and action values with tid "0" form the all-students query; cid comes from the
        // app and classid from the launching intent.
        JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.put("cmd", "72");
        jsonRequest.put("action", "3");
        jsonRequest.put("cid", getApp().getCid());
        jsonRequest.put("tid", "0");
        jsonRequest.put("classid", classId);
        return jsonRequest.getJsonObject();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
