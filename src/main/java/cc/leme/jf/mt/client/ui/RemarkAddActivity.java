/*
 * Lets a user enter a title and content and saves them as a new remark through a JSON POST to the
 * shared service. navigation opens the screen for a result. The save button runs checkData, which
 * calls sumbitReq only once both trimmed fields are non-empty, and sumbitReq builds its payload
 * from getParams_2. A successful save sets a result and finishes. The back arrow and the system
 * back key both go through a one-button leave confirmation instead of closing directly.
 */
package cc.leme.jf.mt.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RemarkAddActivity extends LemePLVBaseActivity {

    /**
     * Used as the request code when starting this screen and again as the result code set after a
     * successful save, so the caller sees 1 in both places.
     */
    private static final int REQUESTCODE = 1;
    /**
     * Starts the screen for a result so the caller can react after a save, then plays the
     * right-to-left slide; leaving through the dialog plays the opposite slide.
     */
    public static void navigation(Activity activity) {
        Intent intent = new Intent(activity, RemarkAddActivity.class);
        activity.startActivityForResult(intent, REQUESTCODE);
        activity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    private DeleteDialog deleteDialog;
    private String TAG = RemarkAddActivity.class.getSimpleName();
    private EditText et_title;
    private EditText  et_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark_add);

        initActivity();
        initDeleteDialog();
    }

    /**
     * Built once in onCreate and reused by both back paths; its single button closes the screen
     * without saving, hiding the soft keyboard first so it does not stay up over the previous
     * screen.
     */
    private void initDeleteDialog(){
        deleteDialog = new DeleteDialog(this);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_leave));
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int i) {
                RemarkAddActivity.this.hideSoftInputView();
                RemarkAddActivity.this.finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            }
        });
    }
    @Override
    protected void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_common_title)).setText("添加备忘小结");

        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);

        // Both fields reject emoji as they are typed, so only filtered text reaches the request.
        et_content.setFilters(new InputFilter[]{new EmojiFilter()});
        et_title.setFilters(new InputFilter[]{new EmojiFilter()});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                deleteDialog.show();
                break;
            case R.id.tv_right:
                checkData();
                break;
            default:
                break;
        }
    }

    /**
     * The title is checked before the content, so with both empty only the title prompt shows;
     * whitespace-only input counts as empty because of trim.
     */
    private void checkData(){
        if(TextUtils.isEmpty(et_title.getText().toString().trim())){
            Util.toast("请输入标题");
        }else if(TextUtils.isEmpty(et_content.getText().toString().trim())){
            Util.toast("请输入内容");
        }else {
            sumbitReq();
        }
    }

    /**
     * A reply with code "0" reports success, sets the result and closes. Any other code, or a
     * reply without a code string, shows the save-failed toast and keeps the screen open with the
     * text intact for another try. A network failure shows a separate toast. Both callbacks hide
     * the progress indicator and the keyboard.
     */
    private void sumbitReq() {
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        Util.showProgress(this, getString(R.string.progress_requesting), false);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE,
                jsonObject, TAG, new VolleyInterface() {

                    @Override
                    public void onMySuccess(JSONObject response) {
                        Util.hideProgress();
                        LogUtil.d(TAG, "onMySuccess: response=" + response);
                        RemarkAddActivity.this.hideSoftInputView();
                        try {
                            if ("0".equals(response.getString("code"))) {
                                Util.toast(getString(R.string.ok_save_success));
                                setResult(REQUESTCODE);
                                finish();
                            }else {
                                Util.toast(getString(R.string.error_save_fail));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Util.toast(getString(R.string.error_save_fail));
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        RemarkAddActivity.this.hideSoftInputView();
                        Util.hideProgress();
                        error.printStackTrace();
                        Util.toast(getString(R.string.error_network_wrong));
                    }
                });
    }

    /**
     * Command 81 payload: tid is always "0", the class, school and teacher ids come from the app
     * session, and title and content are sent trimmed, matching what checkData validated.
     */
    private JsonRequest getParams_2(){

        JsonRequest req = new JsonRequest();
        req.put("cmd", "81");
        req.put("action", ActionUtils.ACTION_CLASS_BRAND_MODE);

        req.put("tid","0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("content", et_content.getText().toString().trim());
        req.put("title", et_title.getText().toString().trim());
        req.put("teacherid", getApp().getMy().getId());

        return req;
    }

    /**
     * Replaces the default close so the system back key asks for confirmation just like the back
     * arrow.
     */
    @Override
    public void onBackPressed() {
        deleteDialog.show();
    }
}
