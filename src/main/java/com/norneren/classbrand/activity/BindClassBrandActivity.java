/*
 * Binds a device id, typed by the teacher or passed in through the "content" extra, to a class. It
 * then sends the pair to the server. onCreate fills in the class name and id from the app's
 * selected class. A class chosen in SelClassesByGradeActivity comes back through onActivityResult
 * and replaces that pair. The bind button checks the text field, then posts a JSON command through
 * MyRequest. The activity either closes on success or shows a toast that depends on the server's
 * code. Some methods build a grid of clickable class tiles from the app's class list; they share
 * classname, classid and the selection fields with the rest of the activity.
 */
package com.norneren.classbrand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.android.volley.VolleyError;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BindClassBrandActivity extends LemePLVBaseActivity {

    private static final String TAG = "BindClassBrandActivity";

    private TextView tv_bind_devide_id;
    private TextView classname_tv;
    private TextView right_arrow_tv;
    /**
     * The tile that is highlighted at the moment. A click can then reset the old tile directly,
     * without walking through the child views.
     */
    private TextView currentSelectClassTv = null;
    private LinearLayout show_class_linear;
    private boolean showClassInfoCurrentPage = true;
    /**
     * Tiles are added to the container only on the first open. Later toggles change only
     * visibility, because adding them again would duplicate every class.
     */
    private boolean firstShow = true;
    private LinearLayout add_class_to_view_lieanr;
    private EditText et_devide_id;
    private ImageView back;

    private List<Classes> classList = null;
    private String classname;
    private String classid;
    /**
     * Whether the tile panel is expanded. It also decides the arrow icon shown.
     */
    private boolean openStatus = false;
    /**
     * Position in classList of the chosen class. It starts at 0 to match the first tile, which is
     * highlighted when built.
     */
    private int currentSelectClassIndex = 0;
    private ClassClickListener classClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_brand_bind);
        initActivity();
        classClickListener = new ClassClickListener();
        // This runs after initActivity so that classname_tv is already found. It only fills in
        // text and fields, and builds no tiles.
        showFirstClassInfo();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        tv_bind_devide_id = (TextView) findViewById(R.id.tv_bind_devide_id);
        back = (ImageView) findViewById(R.id.back);
        show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);
        classname_tv = (TextView) findViewById(R.id.tv_class_name);
        right_arrow_tv = (TextView) findViewById(R.id.tv_right_arrow);
        add_class_to_view_lieanr = (LinearLayout) findViewById(R.id.ll_add_class_to_view);
        et_devide_id = (EditText) findViewById(R.id.et_devide_id);
        // setFilters replaces the field's whole filter array, so the emoji filter is the only one
        // active.
        et_devide_id.setFilters(new InputFilter[]{new EmojiFilter()}); // 过滤表情字符

        // Prefills the device id when the caller passes it, so the user only has to pick a class
        // and confirm.
        if (getIntent().getStringExtra("content") != null) {
            et_devide_id.setText(getIntent().getStringExtra("content"));
        }
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_bind_devide_id.setOnClickListener(this);
        show_class_linear.setOnClickListener(this);
    }

    @Override
    protected void requestNetworkData() {
        super.requestNetworkData();
    }

    @Override
    public void onClick(View view) {

        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                // Called right after finish so the closing uses the left-to-right slide instead of
                // the default transition.
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            // 选择班级
            case R.id.ll_show_class:
                // The chosen class is read back in onActivityResult under the request code
                // LemiActivity.SELECT_CLASS.
                SelClassesByGradeActivity.go2SelectClasses(this, false, false, false, null);
                break;
            // 绑定设备id
            case R.id.tv_bind_devide_id:
                checkCommitStatus();
                break;
        }
    }

    /**
     * Toggles the tile panel. The first call expands it and builds the tiles. Each later call
     * flips openStatus and only shows or hides the container and swaps the arrow.
     */
    private void showClassByClick() {

        if (firstShow) {
            firstShow = false;
            openStatus = true;
            add_class_to_view_lieanr.setVisibility(View.VISIBLE);
            right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
            showClasses();
        } else {
            if (openStatus) {
                openStatus = false;
                add_class_to_view_lieanr.setVisibility(View.GONE);
                right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_down_icon);
            } else {
                openStatus = true;
                add_class_to_view_lieanr.setVisibility(View.VISIBLE);
                right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
            }
        }

    }

    private void showClasses() {

        // With a null or empty list, nothing changes and no tiles are built.
        if (classList != null && classList.size() > 0) {

            //对第一个班级的班号和id进行赋值
            Classes classes = classList.get(0);
            classname = classes.getClassname();
            classid = classes.getClassid();
            classname_tv.setText(classname);
            // The first class's name and id are applied before the tiles are built. This matches
            // tile 0, which showClassToScrollView highlights.
            showClassToScrollView();
        }
    }

    private void showClassToScrollView() {

        int classBetweenDistance = Util.dip2px(this, 5);
        int classVerticalDistance = Util.dip2px(this, 8);
        // Each tile has a 5dp margin on both sides, so three tiles take six margins. If dip2px
        // returns 15 and screenWidth is 1080, each tile is (1080 - 90) / 3 = 330 px wide.
        int classDistance = (Util.screenWidth - classBetweenDistance * 6) / 3;

        for (int i = 0; i < classList.size(); i++) {

            Classes classes = classList.get(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.width = classDistance;
            params.leftMargin = classBetweenDistance;
            params.rightMargin = classBetweenDistance;
            TextView textview = new TextView(this);
            textview.setPadding(0, classVerticalDistance, 0, classVerticalDistance);
            LogUtil.i("className=" + classes.getClassname() + ",Classid=" + classes.getClassid());

            if (i == 0) {

                // The first tile starts highlighted, and the click listener later un-highlights it
                // through this reference.
                currentSelectClassTv = textview;
                textview.setBackgroundResource(R.drawable.home_school_class_select);
                textview.setTextColor(getResources().getColor(R.color.common_white));
            } else {
                textview.setBackgroundResource(R.drawable.home_school_class_normal);
                textview.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
            }
            textview.setGravity(Gravity.CENTER);
            textview.setText(classes.getClassname());
            // The tile's list position is stored as its tag. The click listener reads it back to
            // find the matching Classes entry.
            textview.setTag(i);
            textview.setOnClickListener(classClickListener);
            add_class_to_view_lieanr.addView(textview, params);
        }
    }

    private void showFirstClassInfo() {

        // The name and id come from getSelClass and not from index 0. The shown class is therefore
        // the app-wide selection, while currentSelectClassIndex stays 0.
        classList = getApp().getClassesList();
        if (classList != null && classList.size() > 0) {
            // 对当前选中班级的班号和id进行赋值
            Classes classes = getApp().getSelClass();
            classname = classes.getClassname();
            classid = classes.getClassid();

            classname_tv.setText(classname);
            if (classList.size() > 10) {
                showClassInfoCurrentPage = false;
            }
        }
    }

    private class ClassClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The tag is the Integer set in showClassToScrollView. Reading it as Integer and
            // unboxing would fail on a view without that tag.
            int classInfoIndex = (Integer) view.getTag();
            TextView currentClassInfoTextView = (TextView) view;

            // A click on the class that is already selected is ignored. Because the index starts
            // at 0, tapping the first tile right after the build does nothing.
            if (classInfoIndex >= 0 && currentSelectClassIndex != classInfoIndex) {

                currentSelectClassIndex = classInfoIndex;

                Classes classes = classList.get(classInfoIndex);
                classname = classes.getClassname();
                classid = classes.getClassid();
                classname_tv.setText(classname);
                LogUtil.i("classid=" + classid + ",classname_tv=" + classname_tv);

                // highlight the selected class text view
                currentClassInfoTextView.setBackgroundResource(R.drawable.home_school_class_select);
                currentClassInfoTextView.setTextColor(getResources().getColor(R.color.common_white));

                if (currentSelectClassTv != null) {

                    currentSelectClassTv.setBackgroundResource(R.drawable.home_school_class_normal);
                    currentSelectClassTv.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
                }
                currentSelectClassTv = currentClassInfoTextView;

            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LemiActivity.SELECT_CLASS:
                // A null data intent, for example when the picker closes without a choice, keeps
                // the previous classid and classname.
                if (data != null) {
                    classid = data.getStringExtra("classid");
                    classname = data.getStringExtra("classname");
                    // Defaults to 0 when the picker sends no position.
                    currentSelectClassIndex = data.getIntExtra("position", 0);
                    classname_tv.setText(classname);
                }
                break;
        }
    }

    private void checkCommitStatus() {

        // Only the raw text is tested for emptiness. The value sent is trimmed later in
        // getSendJsonRequest.
        if (TextUtils.isEmpty(et_devide_id.getText().toString().toString())) {

            Util.toast(getString(R.string.device_id_can_not_be_empty));
            return;
        }
        sendNoticeTOServer();
    }

    private void sendNoticeTOServer() {

        // The request is built before the progress dialog is shown. It captures classid and the
        // device id as they are at the moment of the click.
        JSONObject sendRequest = getSendJsonRequest().getJsonObject();
        LogUtil.d(TAG, sendRequest.toString());
        // The dialog stays up until one of the two callbacks runs, and each of them hides it
        // first.
        showProgress(BindClassBrandActivity.this, getString(R.string.submit_request_please_wait));
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, sendRequest, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject result) {

                hideProgress();
                LogUtil.d(TAG, result.toString());
                try {
                    // A reply without a "code" field throws JSONException, which is only printed.
                    // The progress is already hidden and the user gets no toast.
                    String code = result.getString("code");
                    // "0" means the bind succeeded and closes the screen. "1036" means the device
                    // is already bound. Any other code shows the general failure message.
                    if ("0".equals(code)) {
                        addSuccess();
                    } else if ("1036".equals(code)) {
                        Util.toast(getString(R.string.device_id_is_binded));
                    } else {
                        Util.toast(getString(R.string.bind_failed));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                hideProgress();
                // Every Volley error shows the same no-connection message, whatever its cause.
                Util.toast(getResources().getString(R.string.no_connection_title));
            }
        });
    }

    private JsonRequest getSendJsonRequest() {

        JsonRequest request = new JsonRequest();

        // The server routes the request by cmd and action. tid is always sent as "0".
        request.put("cmd", "70");
        request.put("action", ActionUtils.ACTION_CLASS_BRAND_BIND);
        request.put("cid", getApp().getCid());
        request.put("tid", "0");
        // classid is whichever class was chosen last: the app's selected class, a tile click or
        // the picker result.
        request.put("classid", classid);
        request.put("deviceid", et_devide_id.getText().toString().trim());
        return request;
    }

    private void addSuccess() {

        // A toast is shown and then the activity finishes. The caller gets no result intent.
        Util.toast(getString(R.string.bind_success));
        finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end use the same version-prefixed key, so each visit is recorded as one
        // matched session of this screen.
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
