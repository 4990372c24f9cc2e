/*
 * Reads a number off a MIFARE Classic NFC tag and uses it to look up and praise the matching
 * record on the server. A login check in onCreate either shows a dialog that leads to
 * NewLoginActivity or initialises the screen. requestNetworkData and onNewIntent both enter
 * readNFCData, which reads the card into metaInfo and only then sends the query, since both
 * requests carry metaInfo as "tid". The query response fills rows and bean. The praise button
 * opens an input dialog, and the dialog's callback posts the reason and bumps the count held in
 * bean.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.leme.jf.common.base.BaseNfcActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.dialog.InputWithButtonDialog;
import com.norneren.home.bean.NFCPraiseBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.NewLoginActivity;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * nfc点赞界面
 */

public class NFCPraiseActivity extends BaseNfcActivity implements InputWithButtonDialog.UpdateListenerCallback {
    private static String TAG = NFCPraiseActivity.class.getSimpleName();
    private ImageView back;
    private TextView tv_common_title;
    private ImageView iv_nfc_header;
    private TextView tv_nfc_name;
    private TextView tv_nfc_sex;
    private TextView tv_nfc_class;
    private TextView tv_nfc_praise_num;
    private TextView tv_nfc_praise;
    private TextView tv_nfc_praise_des;

    /**
     * Records parsed from the query response body; only the first entry is displayed, and each new
     * successful query replaces the whole list.
     */
    private List<NFCPraiseBean> rows;
    /**
     * The record on screen; the praise success handler increments its count, so it must hold the
     * row that the last query showed.
     */
    private NFCPraiseBean bean;
    private InputWithButtonDialog dialog;
    /**
     * Number decoded from the card by readClassic, as a decimal string; empty until a card is
     * read, and sent as "tid" in both the query and the praise request.
     */
    private String metaInfo ="";
    private TextView tv_no_data_tip;
    private DeleteDialog loginCancelDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_praise);

        initDialog();
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText(R.string.nfc_praise);

        // loginCancelDialog is built in initDialog just above, so that call must stay before this
        // check; when logged out the screen is never initialised and no card is read.
        if(!LemiApp.isLogin){
            loginCancelDialog.show();
        }else{
            initActivity();
        }

    }

    @Override
    protected void initData() {
        // The reason dialog reports back through updateCallback and dismissCallback on this
        // activity.
        dialog = new InputWithButtonDialog(this);
        dialog.setListenerCallback(this);
        dialog.setMsg("添加点赞理由");
        dialog.setContentVisible(false); // 隐藏小标题
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        iv_nfc_header = (ImageView) findViewById(R.id.iv_nfc_header);
        tv_nfc_name = (TextView) findViewById(R.id.tv_nfc_name);
        tv_nfc_sex = (TextView) findViewById(R.id.tv_nfc_sex);
        tv_nfc_class = (TextView) findViewById(R.id.tv_nfc_class);
        tv_nfc_praise_num = (TextView) findViewById(R.id.tv_nfc_praise_num);
        tv_nfc_praise = (TextView) findViewById(R.id.tv_nfc_praise);
        tv_nfc_praise_des = (TextView) findViewById(R.id.tv_nfc_praise_des);
        tv_no_data_tip = (TextView) findViewById(R.id.tv_no_data_tip);//提示没有数据
    }

    @Override
    protected void setListenerToView() {
        tv_nfc_praise.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    protected void requestNetworkData() {
        readNFCData();
    }

    /**
     * 读取nfc卡
     */
    private void readNFCData(){
        // Logged-out users get nothing here; the login dialog shown in onCreate covers that case.
        if(LemiApp.isLogin){
            //获取tag
            Tag tag = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // MifareClassic.get returns null for tags without MIFARE Classic support, so any other
            // NFC tag stops here with a toast.
            if(tag == null || MifareClassic.get(tag) == null){
                Util.toast("读取信息有误");
            }else{
                readClassic(tag);
                // Must follow readClassic, because getQueryParams copies metaInfo at the moment it
                // builds the request.
                submitQueryRequest();
            }
        }
    }

    /**
     * 根据nfc返回的metainfo查询点赞信息
     */
    private void submitQueryRequest(){
        final JsonRequest req = getQueryParams();
        JSONObject jsonObj = req.getJsonObject();
        LogUtil.d(TAG, jsonObj.toString());
        Util.showProgress(this, getString(R.string.querying_child_information));
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObj, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        LogUtil.d(TAG, result.toString());
                        Util.hideProgress();
                        doQueryResult(result);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        LogUtil.d(TAG, error);
                        Util.hideProgress();
                        Util.toast(getString(R.string.no_connection_title));
                        tv_nfc_praise_des.setText("");
                        tv_nfc_praise.setVisibility(View.GONE);
                        tv_no_data_tip.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * 处理查询结果
     * @param result
     */
    private void doQueryResult(JSONObject result) {
        try {
            // Only a "0" code with at least one body element counts as a hit; a missing or empty
            // body and any other code both show the no-data tip and hide the praise button.
            if ("0".equals(result.getString("code"))) {
                if(result.has("body")&&result.getJSONArray("body").length()>=1){
                    JSONArray ja = result.getJSONArray("body");
                    rows = parseItems(ja, NFCPraiseBean.class);
                    setResultData();
                }else{
                    // rows is reset to an empty list, but bean still holds the previous card's
                    // record.
                    rows = new ArrayList<NFCPraiseBean>();
                    tv_nfc_praise_des.setText("");
                    tv_nfc_praise.setVisibility(View.GONE);
                    tv_no_data_tip.setVisibility(View.VISIBLE);
                }
            }else {
                tv_nfc_praise_des.setText("");
                tv_nfc_praise.setVisibility(View.GONE);
                tv_no_data_tip.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gson needs the full generic type to build a list of beans, so ListType hands it List of
     * clazz rather than the bare class.
     */
    protected List<NFCPraiseBean> parseItems(JSONArray itemsJson, Class<NFCPraiseBean> clazz){
        Gson gson=new Gson();
        return gson.fromJson(itemsJson.toString(), new ListType(clazz));
    }

    /**
     * Minimal ParameterizedType describing List with the given type arguments; the owner is null
     * because List is a top-level type.
     */
    private class ListType implements ParameterizedType {
        Type[] types;
        public ListType(Type... types) {
            this.types = types;
        }
        @Override
        public Type[] getActualTypeArguments() {
            return types;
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

    /**
     * 设置返回数据到UI
     */
    private void setResultData() {
        // Only the first row is used; doQueryResult calls this only after checking that the body
        // has at least one element.
        bean = rows.get(0);

        if(rows.size()>0){

            // Each field is set only when its value is non-empty, so a blank value keeps whatever
            // the previous card showed.
            if(!TextUtils.isEmpty(bean.getPhotourl())){
                //加载头像
                ImageLoader.getInstance().displayImage(bean.getPhotourl(), iv_nfc_header, Util.getDisplayImageOptions());
            }
            if(!TextUtils.isEmpty(bean.getNickname())){
                tv_nfc_name.setText(bean.getNickname());
            }

            if(!TextUtils.isEmpty(bean.getCname())){
                tv_nfc_class.setText(bean.getCname());
            }

            tv_nfc_praise.setVisibility(View.VISIBLE);
            tv_nfc_praise_des.setText(R.string.praise_for_today_m);
            tv_no_data_tip.setVisibility(View.INVISIBLE);

            // The count is shown as the server's string; the praise handler later parses it back
            // with Integer.valueOf.
            tv_nfc_praise_num.setText(bean.getPraise());

            if(!TextUtils.isEmpty(bean.getSex())){
                tv_nfc_sex.setText(bean.getSex());
            }

        }
    }

    /**
     * 初始化提示框
     */
    private void initDialog(){
        loginCancelDialog = new DeleteDialog(NFCPraiseActivity.this);
        // Tapping outside does not close this dialog, leaving its login button as the way forward.
        loginCancelDialog.setCanceledOnTouchOutside(false);
        loginCancelDialog.showOneButtonSetText(getString(R.string.login_login),getString(R.string.not_login_device));
        loginCancelDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                // The single button opens the login screen and finishes this one; position is
                // ignored.
                startActivity(new Intent(NFCPraiseActivity.this, NewLoginActivity.class));
                finish();
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_nfc_praise:
                // Prevents stacking a second dialog; the 0 passed here comes back as position in
                // updateCallback, which ignores it.
                if(dialog!=null&&!dialog.isShowing()){
                    dialog.showDeleteDialog(0);
                }
                break;
        }
    }

    /**
     * 点赞理由
     * @param content
     * @param position
     */
    @Override
    public void updateCallback(String content, int position) {
        // The typed reason is sent as given; an empty string is not filtered here.
        submitPraiseRequest(content);
    }

    @Override
    public void dismissCallback() {
        Util.toast("已取消点赞操作");
    }

    /**
     * 发起点赞请求
     * @param reason
     */
    private void submitPraiseRequest(String reason){
        final JsonRequest req = getPraiseParams(reason);
        JSONObject jsonObj = req.getJsonObject();
        LogUtil.d(TAG, jsonObj.toString());
        Util.showProgress(this, "正在发起点赞请求...");
        MyRequest.requestPost(Constants.MT_JSON_SERVICE,jsonObj,TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject object) {
                        LogUtil.d(TAG, object.toString());
                        Util.hideProgress();
                        try {
                            // Only a success code updates the count; any other code leaves the
                            // screen and bean untouched and shows no message.
                            if(object.get("code").equals("0")){
                                Toast.makeText(NFCPraiseActivity.this, getString(R.string.praise_success), Toast.LENGTH_SHORT).show();
                                //点赞成功以后，更新点赞数量
                                if(bean!=null){
                                    // The count is kept locally instead of re-querying: a stored
                                    // "4" becomes 5, written back to bean and the label, so a
                                    // second praise goes from 5 to 6.
                                    int praiseNum = Integer.valueOf(bean.getPraise());
                                    praiseNum++;
                                    bean.setPraise(String.valueOf(praiseNum));
                                    tv_nfc_praise_num.setText(String.valueOf(praiseNum));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // Failures only close the progress indicator and log; the user sees no
                        // toast.
                        Util.hideProgress();
                        LogUtil.d(TAG, error);
                    }
                });
    }

    public JsonRequest getPraiseParams(String reason){
        final JsonRequest req = new JsonRequest();
        // Uses the same cmd as the query; the action value selects praise, and the teacher's name
        // and id plus the reason are added.
        req.put("cmd", "72");
        req.put("action", ActionUtils.ACTION_NFC_PRAISE);
        req.put("cid", getApp().getCid());
        // metaInfo from the card picks the record being praised, matching the tid sent in the
        // query.
        req.put("tid", metaInfo);
        req.put("teachername", getApp().getMy().getUserName());
        req.put("teacherid",getApp().getMy().getId());
        req.put("state", "1");
        req.put("reason", reason);
        return req;
    }

    public JsonRequest getQueryParams(){
        final JsonRequest req = new JsonRequest();
        req.put("cmd", "72");
        req.put("action", ActionUtils.ACTION_NFC_QUEARY_PRAISE);
        req.put("cid", getApp().getCid());
        req.put("tid", metaInfo);
        return req;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so that getIntent() in readNFCData sees the tag that just
        // arrived, not the one that launched the activity.
        setIntent(intent);
        readNFCData();
    }

    private void readClassic(Tag tag){
        short startAddress = 0;
        // Blocks 0 through 5 inclusive are visited, six iterations in total.
        short endAddress = 5;

        MifareClassic mc = MifareClassic.get(tag);
        int time = 0;
        // Six blocks of 16 bytes need 96 bytes, exactly 3*16*2; Java zero-fills the array, so any
        // block that is not read stays zero.
        byte[] resultData = new byte[3*16*2];
        try {
            mc.connect();
            for(short i = startAddress; i <= endAddress; i++){
                short sectorAddress = getSectorAddress(i);
                // Each sector is unlocked with key A set to the factory default key; a card using
                // another key fails here and gets the toast below.
                boolean authenticated = mc.authenticateSectorWithKeyA(sectorAddress, MifareClassic.KEY_DEFAULT);
                if(authenticated){
                    //数据地址
                    short readAddress = (short) (sectorAddress == 0 ? i : i+sectorAddress);
                    byte[] blockData = mc.readBlock(readAddress);
                    // Data goes to offset time*16, so the third iteration (time = 2) lands at
                    // bytes 32 to 47.
                    CombineByteArray(resultData,blockData,time * 16);
                }else{
                    Util.toast("无法读取数据");
                }
                // time advances even when authentication fails, keeping each later block in its
                // own 16-byte slot.
                time++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs in finally, so metaInfo is rebuilt even after an IOException, from whatever
                // bytes were copied before it.
                metaInfo = "" + byteArrayToInt(resultData);
                mc.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }
}
