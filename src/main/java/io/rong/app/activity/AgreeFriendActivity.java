/*
 * Shows a pending friend request passed in by intent and lets the user accept or decline it.
 * onCreate parses the request's JSON extra and the conversation it came from, then fills in the
 * photo and name. A click records the choice in state, and saveData posts the request built by
 * doSave through the app's request queue. The server reply goes to a Handler, which hides
 * progress, and on success to doResult, which stores the friend row, removes the source
 * conversation and shows the closing dialog. The shared state field decides the request fields,
 * the failure toast and the stored status.
 */
package io.rong.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.IMInfoProvider;
import io.rong.app.database.FriendInfoDao;
import io.rong.app.database.UserInfos;
import io.rong.app.utils.IMConstants;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.json.JSONException;
import org.json.JSONObject;

public class AgreeFriendActivity extends LemiActivity implements View.OnClickListener {

    private String TAG = AgreeFriendActivity.class.getSimpleName();

    /**
     * Set in onCreate with a circle displayer and a default photo.
     */
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private String id;
    /**
     * "2" after agree and "3" after reject; empty until a click, and read again when the server's
     * reply or error arrives.
     */
    private String state = "";

    /**
     * Filled from the extra JSON; optString gives "" for a missing key, and these fields stay null
     * when no extra is passed.
     */
    private String mPhotourl;
    private String mFriendId;
    private String mFriendName;
    private JSONObject extra;

    /**
     * Sent unchanged as the request's type field.
     */
    private String mType;

    /**
     * Owner id for the local friend and group rows written here, taken from the app in onCreate.
     */
    private String myUserid = "";

    /**
     * Message codes the Volley listeners post to the handler.
     */
    private final int WHAT_DO_SCCUESS = 1;
    private final int WHAT_DO_FAILED = 2;

    /**
     * Identify the conversation this request arrived in, so it can be removed after a successful
     * reply.
     */
    private Conversation.ConversationType conversationType;
    private String conversationTargetId;

    /**
     * Both cases hide the progress shown by saveData; on failure the toast text depends on state,
     * so agree and reject failures show different messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_DO_SCCUESS:
                    showProgress(false);

                    break;

                case WHAT_DO_FAILED:
                    showProgress(false);
                    if ("2".equals(state)) {
                        Util.showToast(AgreeFriendActivity.this,
                                getString(R.string.agree_friend_failed));
                    } else {
                        Util.showToast(AgreeFriendActivity.this,
                                getString(R.string.refuse_friend_failed));
                    }

                    break;

                default:
                    break;
            }

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreefriend);

        findViewById(R.id.agree).setOnClickListener(this);
        findViewById(R.id.reject).setOnClickListener(this);
        // JSON text of the request; when it is null the friend fields stay null.
        String fromObject = getIntent().getStringExtra("extra");
        conversationType = (Conversation.ConversationType) getIntent().getSerializableExtra("ConversationType");
        conversationTargetId = getIntent().getStringExtra("ConversationTargetId");
        myUserid = getApp().getMyUserid();

        LogUtil.d(TAG, "extra=" + fromObject);

        if (fromObject != null) {
            try {
                extra = new JSONObject(fromObject);
                id = extra.optString("id");
                mFriendId = extra.optString("tomobile");
                mFriendName = extra.optString("name");
                mPhotourl = extra.optString("photourl");
                mType = extra.optString("type");

            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

        setBackEvent();

        options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(),
                R.drawable.my_default_photo);

        // URLs of ten characters or fewer are skipped, so an empty photourl leaves the head image
        // as the layout defines it.
        if (mPhotourl != null && mPhotourl.length() > 10) {

            ImageView myphoto = (ImageView) findViewById(R.id.iv_head);
            imageLoader.getInstance().displayImage(mPhotourl, myphoto, options);

        }

        setItemText(R.id.tv_friendname, mFriendName);
    }


    /**
     * state must be set before saveData, because doSave, the handler and doResult all read it.
     */
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.reject: // 拒绝
                state = "3";
                saveData();
                break;

            case R.id.agree:// 同意
                state = "2";
                saveData();
                break;

            default:
                break;
        }
    }

    /**
     * 向服务器发送同意或者拒绝加为好友消息
     * */
    private void saveData() {

        // The handler hides this again on both the success and the error path.
        showProgress(true);

        JSONObject jr = doSave().getJsonObject();

        LogUtil.d(TAG, jr.toString());

        String serverUrl = "http://api.example/jsonclient";

        // Because a JSON body is given, Volley sends this as a POST, and its listeners run on the
        // main thread.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(serverUrl, jr,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                LogUtil.d(TAG, response.toString());

                                // The message is sent before doResult, so progress is hidden even
                                // if parsing the body then fails.
                                handler.sendEmptyMessage(WHAT_DO_SCCUESS);

                                doResult(response);

                            }

                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        handler.sendEmptyMessage(WHAT_DO_FAILED);

                        LogUtil.d(TAG, error);

                    }
                }

        );

        // The request is not sent until it is added to the app's queue.
        getApp().addToRequestQueue(jsonRequest);

    }

    /**
     * Branches on the reply's code: "0" runs the success path, "1028" shows already-friends, and
     * any other value shows a save failure; a missing code throws and is only logged.
     */
    private void doResult(JSONObject jo) {
        try {
            if ("0".equals(jo.getString("code"))) { // 0操作成功
                String status;
                // Maps the click to the stored status: state "2" becomes status "1", and state "3"
                // becomes status "2".
                if ("2".equals(state)) { // 同意
                    status = "1";

                } else { // 拒绝
                    status = "2";
                }

                FriendInfoDao dao = new FriendInfoDao(this);

                UserInfos userInfos = new UserInfos();
                userInfos.setUserid(mFriendId);
                userInfos.setUsername(mFriendName);
                userInfos.setPortrait(mPhotourl);
                userInfos.setStatus(status);
                userInfos.setMyUserid(myUserid);
                userInfos.setTime(Util.getCurrentTime());


                // succ is logged and also chooses which dialog is shown below.
                boolean succ = dao.insertOrReplace(userInfos);

                LogUtil.d(TAG, "FriendInfoDao insertOrReplace user "+succ+" :" + dao.queryUserInfos(mFriendId, myUserid));

                dao.close();

                //此处存在会话就把会话删除掉
                RongIMClient.getInstance().removeConversation(conversationType, conversationTargetId, new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {

                        // Removal runs asynchronously; only a true result for a group updates that
                        // group's stored status to "1", and any true result sets the flag that
                        // asks the conversation list to reload. Errors are ignored.
                        if(aBoolean) {

                            if(conversationType == Conversation.ConversationType.GROUP) {
                                IMInfoProvider.getInstance().updateGroupStatus(conversationTargetId, myUserid, "1");
                            }

                            IMConstants.updateConversationList = true;
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });

                // The agree dialog needs both the agree choice and a successful local write.
                if ("2".equals(state) && succ) { // 同意
                    showAgreeDialog();

                } else { // 拒绝
                    showDialogOneWithClose(this, getString(R.string.txt_tip),
                            getString(R.string.refuse_successfully));
                }

                Intent i = new Intent();
                // Result code 300 with an empty intent tells the calling screen the request was
                // handled; it is set only on the "0" path.
                setResult(300, i);
            } else if ("1028".equals(jo.getString("code"))) { // 1028已经是好友
                showDialogOneWithClose(this, getString(R.string.txt_tip),
                        getString(R.string.friend_exist));

            } else {
                showDialogOneWithClose(this, getString(R.string.txt_tip),
                        getString(R.string.error_save_fail));
            }

        } catch (Exception ex) {
            LogUtil.d("lemi", TAG, ex);
        }

    }

    @SuppressLint("DefaultLocale")
    private void showAgreeDialog() {
        // Confirm-only dialog whose button moves the user straight into a chat with the new
        // friend.
        final AlertDialogUtil baseAlertDialogUtil = new AlertDialogUtil(this);
        baseAlertDialogUtil.setTitle(R.string.txt_tip);
        baseAlertDialogUtil.setContent(getString(R.string.add_friend_successfully));
        baseAlertDialogUtil.setConfirmClickListener(getString(R.string.sure),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        baseAlertDialogUtil.cancel();

                        Intent intent = new Intent(AgreeFriendActivity.this,
                                ChatActivity.class);
                        // The chat screen gets the friend's id as its target and the friend's name
                        // as its title.
                        intent.putExtra("targetId", mFriendId);
                        intent.putExtra("title", mFriendName);

                        startActivity(intent);

                        // Finishing after startActivity removes this screen from the back stack
                        // behind the chat.
                        finish();

                        overridePendingTransition(R.anim.enter_righttoleft,
                                R.anim.exit_righttoleft);
                    }
                });

        // Without a cancel path, the confirm button is the only way out of the dialog.
        baseAlertDialogUtil.setNoCancel();

        baseAlertDialogUtil.show();

    }

    /**
     * 生成同意或者拒绝加为好友的请求
     * */
    private JsonRequest doSave() {
        // Builds the request body from the friend fields and the current state.
        JsonRequest jr = new JsonRequest();

        // Fixed command values sent with every request built here.
        jr.put("cmd", "108");
        jr.put("action", "6");
        jr.put("tid", "0");
        jr.put("cid", getApp().getCid());
        jr.put("tomobile", mFriendId);
        jr.put("type", mType);
        jr.put("myname", getApp().getMy().getUserName());
        jr.put("friendname", mFriendName);

        // Only "3" picks the reject text; any other state, including "2", sends the agree text.
        if ("3".equals(state)) { // 拒绝
            jr.put("message", "拒绝加为好友");
        } else {
            jr.put("message", "同意加为好友");
        }

        // operation and extra both carry the same state value.
        jr.put("operation", state); // 2同意，3拒绝
        jr.put("extra", state); // 2同意，3拒绝

        return jr;

    }

    /**
     * Starts analytics page tracking for this screen and logs one agree_friend event on each
     * resume.
     */
    @Override
    protected void onResume() {

        super.onResume();

        MobclickAgent.onPageStart(UmengEventKey.agree_friend);

        MobclickAgent.onResume(this);

        MobclickAgent.onEvent(this, UmengEventKey.agree_friend);
    }

    /**
     * Ends the page tracking started in onResume, so the two calls stay paired.
     */
    @Override
    protected void onPause() {

        super.onPause();

        MobclickAgent.onPageEnd(UmengEventKey.agree_friend);
        MobclickAgent.onPause(this);
    }

}
