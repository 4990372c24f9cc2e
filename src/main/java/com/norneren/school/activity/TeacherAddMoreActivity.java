/*
 * Lets the user pick device contacts and save them as teachers in one request. navigation opens
 * the screen for a result, and requestNetworkData calls getContacts. getContacts checks the
 * contacts permission, then reads phone and SIM contacts on a worker thread into contantList and
 * posts message 1 to myhandler, which binds the list on the main thread or closes the screen if
 * nothing was found. The save button takes the adapter's selected items and submitSaveReq posts
 * them. On success the saved entries leave the list, and isFinishAdd makes leaving the screen set
 * REQUESTCODE as the result.
 */
package com.norneren.school.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.leme.jf.client.model.InfoBean;
import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.adapter.TeacherAdddapter;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherAddMoreActivity extends LemePLVBaseActivity {
    private final static String TAG = "TeacherAddMoreActivity";
    private ImageView back;
    private TextView tv_common_title,tv_right;
    /**
     * Becomes true after the first successful save and never goes back, so leaving after any save
     * sets REQUESTCODE, even if later saves fail.
     */
    private boolean isFinishAdd=false;
    /**
     * Filled only while empty, so a repeated load does not add duplicates; each successful save
     * removes the saved entries.
     */
    private List<InfoBean> contantList=new ArrayList<>();
    /**
     * Snapshot of the adapter's selection taken when save is tapped; it builds the request body
     * and is removed from contantList on success.
     */
    private List<InfoBean> mSelectTeacherList;

    public static void navigation(Activity fromActivity){
        Intent intent=new Intent(fromActivity,TeacherAddMoreActivity.class);
        // Request code 1 identifies this screen in the caller's onActivityResult.
        fromActivity.startActivityForResult(intent,1);
        fromActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    /**
     * Used as a result code, not a request code; the caller receives it only when at least one
     * save succeeded.
     */
    public static final int REQUESTCODE = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_add_more);
        initActivity();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        back= (ImageView) findViewById(R.id.back);
        tv_common_title= (TextView) findViewById(R.id.tv_common_title);
        tv_right= (TextView) findViewById(R.id.tv_right);

        tv_common_title.setText("从通讯录导入");
        tv_right.setText("保存");
        tv_right.setVisibility(View.VISIBLE);

        loadingView=findViewById(R.id.ly_loading);
        refreshListView= (PullToRefreshListView) findViewById(R.id.listview);
        // Pull gestures are off because the list is loaded once from the device, not paged from
        // the server.
        refreshListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);

        // The adapter starts with no data; myhandler binds the contacts once they are read.
        commonAdapter=new TeacherAdddapter(this,null,R.layout.item_teacher_add);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_common_title.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                // Same result handling as onBackPressed, so both ways out report a completed save.
                if (isFinishAdd) {
                    this.setResult(REQUESTCODE);
                }
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                mSelectTeacherList = ((TeacherAdddapter) commonAdapter).getSelectItems();
                // A null or empty selection stops here with a toast, and no request is sent.
                if (mSelectTeacherList == null || mSelectTeacherList.size()==0) {
                    Util.toast("请选择教师");
                    return;
                }
                submitSaveReq();
                break;
        }
    }
    @Override
    protected void requestNetworkData() {
        getContacts();//获取教师数据源
    }

    private void getContacts() {
        // 6.0 以上的系统还需要用ActivityCompat检查是否有权限
        int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        LogUtil.d(TAG, "VERSION "+Build.VERSION.SDK);
        if(sdkVersion >= Build.VERSION_CODES.M){
            int REQUEST_CODE_ASK_PERMISSIONS = 123;
            String [] mPermission = {Manifest.permission.READ_CONTACTS};
            // Without the permission the request dialog is launched, but the activity finishes at
            // once, so the list is never loaded on this visit.
            if(ActivityCompat.checkSelfPermission(this, mPermission[0]) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this, mPermission, REQUEST_CODE_ASK_PERMISSIONS);
                LogUtil.d(TAG, "request permissions WRITE_CONTACTS and READ_CONTACTS");
                loadingView.setVisibility(View.GONE);
                Util.toast("未获得读取本地联系人权限！");
                finish();
                return ;
            }
        }

        // Contact queries run off the main thread; the handler brings the result back to the main
        // thread, because views may only be touched there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (contantList.size()==0){
                    contantList.addAll(Util.getPhoneContacts(TeacherAddMoreActivity.this));
                    contantList.addAll(Util.getSIMContacts(TeacherAddMoreActivity.this));
                }
                // Message 1 is sent even when nothing was read, and the handler decides between
                // binding and closing.
                myhandler.sendEmptyMessage(1);
            }
        }).start();
    }
    /**
     * Created during field initialisation, so it is bound to the thread that constructs the
     * activity and handles messages there.
     */
    Handler myhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    loadingView.setVisibility(View.GONE);
                    if (contantList.size()==0){
                        Util.toast("本地联系人数据为空！");
                        finish();
                        return;
                    }
                        ((TeacherAdddapter)commonAdapter).bindData(contantList);
                    break;
            }
        }
    };

    private void submitSaveReq() {

        Util.showProgress(this, getString(R.string.submit_request_please_wait),false);

        // Starts from the fixed command fields and adds a "teacher" array with one name/mobile
        // object per selected contact.
        JSONObject jsonObject = getParams_2().getJsonObject();
        JSONArray array = new JSONArray();

        try {
            for (InfoBean bean : mSelectTeacherList ) {
                JSONObject teacherObj = new JSONObject();
                teacherObj.put("name", bean.name);
                teacherObj.put("mobile", bean.phone);
                array.put(teacherObj);
            }
            jsonObject.put("teacher", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "submitSaveReq: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                try {
                    // Code "0" is success, "1050" shows the server's own desc text, and any other
                    // code or a missing field shows the generic failure toast.
                    if("0".equals(response.getString("code"))){
                        isFinishAdd=true;
                        // removeAll matches entries by InfoBean.equals, then the adapter's
                        // selection is cleared so the next save starts empty.
                        contantList.removeAll(mSelectTeacherList);
                        ((TeacherAdddapter) commonAdapter).clearSelectItems();
                        Util.toast(getString(R.string.ok_save_success));
                    }else if("1050".equals(response.getString("code"))){
                        Util.toast(response.getString("desc"));
                    }else{
                        Util.toast(getString(R.string.error_save_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.toast(getString(R.string.error_save_fail));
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
     * Fixed command 93 with tid "0", plus the class id and session id from the app object.
     */
    private JsonRequest getParams_2() {
        JsonRequest params = new JsonRequest();
        params.put("cmd", "93");
        params.put("action", ActionUtils.ACTION_PUBLISH_PRIZE);
        params.put("tid", "0");
        params.put("cid", getApp().getCid());
        params.put("sid", getApp().getMy().getSid());
        return params;
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back icon: REQUESTCODE is set only after a successful save.
        if (isFinishAdd) {
            this.setResult(REQUESTCODE);
        }
        super.onBackPressed();
    }
}
