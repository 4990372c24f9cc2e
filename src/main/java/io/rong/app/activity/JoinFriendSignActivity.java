/*
 * Sends a friend request to the server and records the friend locally once the server accepts it.
 * onCreate takes the friend's id, name, photo and type, plus the share id, from the extras.
 * Tapping the search view calls saveData, which builds the request with doSave and getExtra and
 * posts it through the app's Volley queue. doResult reads the reply code, stores the friend
 * through FriendInfoDao on success, sets result 300 for JoinFriendActivity, and shows one of three
 * dialogs.
 */
package io.rong.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.database.FriendInfoDao;
import io.rong.app.database.UserInfos;

import org.json.JSONObject;

public class JoinFriendSignActivity extends LemiActivity implements View.OnClickListener{
    private  String TAG = JoinFriendSignActivity.class.getSimpleName();
    /**
     * onCreate replaces these defaults with whatever the extras hold, including null for a missing
     * key.
     */
    private String id ="";
    private String friendid ="";
    private String friendName ="";
    private String photourl ="";
    private String friendtype="";
    private String myUserid="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.joinfriendsign);
        findViewById(R.id.search).setOnClickListener(this);
        id = this.getIntent().getStringExtra("id");
        friendid = this.getIntent().getStringExtra("friendid");
        friendName = this.getIntent().getStringExtra("friendName");
        photourl = this.getIntent().getStringExtra("photourl");
        friendtype = this.getIntent().getStringExtra("friendtype");
        setBackEvent();
        // A friend id that contains the user's own id only triggers a toast; myUserid then keeps
        // its initial value, and the request button still works.
        if(friendid!=null&&friendid.contains(getApp().getMyUserid())){
            Util.showToast(this, getString(R.string.can_not_be_myself_friend));
        }else {
            myUserid = getApp().getMyUserid();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search:
            saveData();
            break;
        default:
            break;
        }
    }


    /**
     * The progress view is hidden on both paths; a network or HTTP failure shows the send-failed
     * dialog, while any reply that parses goes to doResult.
     */
    private void saveData() {
        showProgress(true);
        JSONObject jo = doSave().getJsonObject();
        LogUtil.d(TAG, jo.toString());
        String url = "http://www.school-app.example/jsonclient";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, jo,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.d(TAG, response.toString());
                        showProgress(false);
                        doResult(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                showDialogOne(JoinFriendSignActivity.this,
                        JoinFriendSignActivity.this.getString(R.string.txt_tip), JoinFriendSignActivity.this.getString(R.string.request_add_friend_send_failed));
                LogUtil.d(TAG, error);
            }
        });
        getApp().addToRequestQueue(jsObjRequest);
    }

    /**
     * Code "0" means the request was sent: the friend is written with status "0" under myUserid
     * and the current time, and result 300 is set before the closing dialog. Code "1028" reports
     * an existing friend, and any other code reports failure. A reply with no code string throws,
     * is logged, and shows no dialog.
     */
    private void doResult(JSONObject jo){
        try {
            if("0".equals(jo.getString("code"))){
                FriendInfoDao friendInfoDao = new FriendInfoDao(this);
                UserInfos userInfos1 = new UserInfos();
                userInfos1.setUserid(friendid);
                userInfos1.setUsername(friendName);
                userInfos1.setPortrait(photourl);
                userInfos1.setStatus("0");
                userInfos1.setMyUserid(myUserid);
                userInfos1.setTime(Util.getCurrentTime());
                boolean isSucc = friendInfoDao.insertOrReplace(userInfos1);
                // The query result is only logged, as a check on the write.
                LogUtil.d(TAG, "FriendInfoDao insertOrReplace user "+ isSucc + " :" + friendInfoDao.queryUserInfos(friendid, myUserid));
                friendInfoDao.close();
                Intent i = new Intent();
                setResult(300, i);
                showDialogOneWithClose(this, getString(R.string.txt_tip),
                        getString(R.string.request_add_friend_send_success));
            }else if("1028".equals(jo.getString("code"))){
                showDialogOneWithClose(this, getString(R.string.txt_tip),
                        getString(R.string.friend_exist));
            }else{
                showDialogOneWithClose(this, getString(R.string.txt_tip),
                        getString(R.string.request_add_friend_send_failed));
            }
        } catch (Exception e) {
            LogUtil.d("lemi",TAG, e);
        }

    }

    /**
     * Builds the sender's details as a JSON string for the request's extra field; if a put fails
     * it is logged, and the fields added so far are still returned.
     */
    private String getExtra() {
        JSONObject extra = new JSONObject();
        try {
            extra.put("id", id);
            // The cid gets a "t" prefix, so a cid of 42 becomes "t42", the same prefix doSave
            // gives type-2 ids.
            extra.put("tomobile", "t" + this.getApp().getCid());
            extra.put("name", this.getApp().getMy().getUserName());
            extra.put("photourl", this.getApp().getMy().getCphotourl());
            extra.put("type", "2");            
        } catch (Exception e) {
            LogUtil.d(TAG, e);
        }

        return extra.toString();
    }

    private JsonRequest doSave() {
        JsonRequest jreq = new JsonRequest();
        jreq.put("cmd", "108");
        jreq.put("action", "6");
        jreq.put("tid", "0");
        jreq.put("cid", this.getApp().getCid());
        // The target id gets a one-letter prefix by type. Type "2" adds "t" and type "1" adds "p",
        // unless the id already contains that letter. So "123" with type "2" is sent as "t123",
        // while "t123" is sent unchanged. Any other type sends no tomobile.
        if("2".equals(friendtype)){
            if(!friendid.contains("t")){
                jreq.put("tomobile", "t"+friendid);
            }else {
                jreq.put("tomobile", friendid);
            }
        }
        if("1".equals(friendtype)){
            if(!friendid.contains("p")){
                jreq.put("tomobile", "p"+friendid);
            }else {
                jreq.put("tomobile", friendid);
            }
        }

        jreq.put("type", friendtype);
        String txt =  getItemText(R.id.et_message);
        // An empty message, or one still equal to the i_am hint text, sends only the fixed request
        // phrase; otherwise the typed text is appended after it.
        if(txt.isEmpty() || txt.equals(this.getString(R.string.i_am))){
            txt = "请求加为好友";
        }else{
            txt = "请求加为好友，并说：" + txt;
        }
        jreq.put("message", txt);
        jreq.put("extra", getExtra());
        jreq.put("operation", "1");

        jreq.put("myname",this.getApp().getMy().getUserName());
        jreq.put("friendname",friendName);
        return jreq;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent.onResume and onPause bracket the session, and onPageStart here pairs with
        // onPageEnd in onPause.
        MobclickAgent.onResume(this);
        /**友盟*/
        MobclickAgent.onPageStart(UmengEventKey.join_friend_sign);
        MobclickAgent.onEvent(this, UmengEventKey.join_friend_sign);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(UmengEventKey.join_friend_sign);
    }

}
