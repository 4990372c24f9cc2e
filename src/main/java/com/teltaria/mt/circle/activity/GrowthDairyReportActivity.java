/*
 * Lets the user pick one of five fixed report reasons and submit it for the item named in the
 * launching Intent. initData reads "masterid" and "rtype" from the Intent and fills the reason
 * strings. initView and setListenerToView set up the list, the back button and the submit button.
 * Tapping a row records selectPotions and highlights the submit button. Tapping submit posts the
 * chosen reason text through reportRequest, and a response code of "0" closes the screen.
 */
package com.teltaria.mt.circle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.base.LemeBaseActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mt.circle.adapter.GrowthDairyReportAdapter;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报界面
 */
public class GrowthDairyReportActivity extends LemeBaseActivity{

    private static final  String TAG = "GrowthDairyReportActivity";
    /**
     * Index into data of the chosen reason. The value -1 means nothing has been chosen yet, and
     * onClick then answers a submit with a prompt.
     */
    private int  selectPotions = -1 ;
    private ImageView back ;
    private ListView listview ;
    private TextView tv_title ;
    private GrowthDairyReportAdapter adapter ;
    private TextView report_button_tv ;
    private List<String> data ;
    /**
     * Id of the reported item, sent as "rid". initData overwrites it from the Intent.
     */
    private String  masterid = "" ;
    /**
     * Sent as "rtype". initData replaces this default with the Intent extra.
     */
    private  String rtype  = "1" ;
    /**
     * Time of the last submit tap that got past the 1000 ms debounce.
     */
    private long currentClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_dairy_report);
        initActivity();
    }

    @Override
    protected void initView() {
        super.initView();
        back = (ImageView) findViewById(R.id.back) ;
        tv_title = (TextView) findViewById(R.id.tv_title) ;
        tv_title.setText(R.string.report);
        listview  = (ListView) findViewById(R.id.listview) ;
        adapter  = new GrowthDairyReportAdapter(this ,  data ,R.layout.growth_dairy_report_item) ;
        listview.setAdapter(adapter);
        report_button_tv = (TextView) findViewById(R.id.report_button_tv) ;
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        masterid = intent.getStringExtra("masterid");
        rtype = intent.getStringExtra("rtype") ;
        // The reason strings are sent verbatim as reportcontent, so the server receives text in
        // the current locale. Their order defines the list positions that selectPotions indexes.
        data = new ArrayList<>();
        data.add(getString(R.string.spam));
        data.add(getString(R.string.illegal_content));
        data.add(getString(R.string.malicious_irrigation));
        data.add(getString(R.string.repeating));
        data.add(getString(R.string.other));
    }

    @Override
    protected void setListenerToView(){
        super.setListenerToView();
        back.setOnClickListener(this);
        report_button_tv.setOnClickListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.i("用户选中了position=" + position) ;
                // Only the first selection restyles the button to white text on red. Later taps
                // just move the highlight through the adapter.
                if(selectPotions == -1){
                    report_button_tv.setTextColor(getResources().getColor(R.color.white));
                    report_button_tv.setBackgroundColor(getResources().getColor(R.color.red_light));
                }
                selectPotions = position ;
                adapter.setSelectPosition(selectPotions);
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        super.requestNetworkData();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        long tempTime = System.currentTimeMillis();
        switch (view.getId()){
            case R.id.back:
                finish() ;
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break ;
            case R.id.report_button_tv:
                // Taps at 5000 ms and 5600 ms send only once, because 600 is not over 1000, while
                // a tap at 6100 ms is accepted again. The time is recorded before the selection is
                // checked, so a tap with nothing selected also starts the window.
                if(tempTime - currentClickTime > 1000){
                    currentClickTime = tempTime ;
                    // The range check also rejects the initial -1, so a submit before any
                    // selection only shows the prompt.
                    if(selectPotions >= 0 && selectPotions < data.size()){
                        reportRequest(data.get(selectPotions));
                    }else{
                        Util.toast(getString(R.string.please_select_report));
                    }
                }
                break ;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press, not auto-repeats, finishes with the slide-out animation. The event
        // is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 提交举报
     * @param reportcontent 用户选中的标签
     */
    private void reportRequest(String reportcontent) {
        // The progress dialog is hidden in both callbacks. A response other than code "0" keeps
        // the screen open for another try, and a JSON error only prints a stack trace.
        showProgress(GrowthDairyReportActivity.this,"数据提交中,请稍候~") ;
        JSONObject request = getParamsJson(reportcontent).getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://api.example/jsonclient",
                request, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        hideProgress() ;
                        LogUtil.d(TAG, result.toString());
                        try {
                            if ("0".equals(result.getString("code"))) {
                                Util.toast(getString(R.string.report_success));
                                reportSucdess() ;
                            } else {
                                Util.toast(getString(R.string.failureto_report));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        hideProgress() ;
                        Util.toast(R.string.no_connection_title) ;
                    }
                });
    }

    /**
     * 举报成功的处理
     */
    private void reportSucdess() {
        finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    /**
     * 获值JSON值
     * @param reportcontent 用户选中的标签
     */
    private JsonRequest getParamsJson(String reportcontent){
        // tid is fixed at "0" and cid comes from the app instance. rid and rtype are the values
        // read from the Intent.
        LemiApp lemiApp = getApp() ;
        JsonRequest req = new JsonRequest() ;
        req.put("cmd","114") ;
        req.put("action","1") ;
        req.put("rid",masterid) ;
        req.put("cid",lemiApp.getCid()) ;
        req.put("tid","0") ;
        req.put("reportcontent",reportcontent) ;
        req.put("rtype",rtype) ;
        return req ;
    }
}
