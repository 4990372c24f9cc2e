/*
 * Shows a grid of class labels so the user can pick one class or several, then returns the choice
 * to the activity that launched this screen. The options come from the app's cached class list or,
 * in device mode, from a server query; the response is parsed into the same list and rendered
 * through a handler. Labels are laid out three per row, and each tap adds the class to selectData
 * or removes it, updating the label colours to match. In single-select mode a tap returns at once
 * with id, name and list position. In multi-select mode the save button returns the whole list,
 * and the select-all and reset buttons fill or empty it.
 */
package com.norneren.mt.client.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.android.volley.VolleyError;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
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

public class SelClassesActivity2 extends BaseActivity implements OnClickListener {

    private String TAG = SelClassesActivity2.class.getSimpleName();
    private ImageView back;
    private Button btnSave;
    /**
     * Current selection, which the label colours mirror and which is returned on save. It is
     * replaced by the caller's list when the intent carries one. Membership tests use Classes
     * equality, because tapped entries are new objects built from a label's tag and text.
     */
    private ArrayList<Classes> selectData = new ArrayList<Classes>();
    /**
     * Entries shown as labels, in display order. getIndex reports positions in this list.
     */
    private List<Classes> data = new ArrayList<Classes>();
    private ClassesClickListener classesClickListener;
    private boolean isMultiSelect = false;
    private boolean isShowAll = false;//是否支持显示全部选项
    private boolean showSchool = false;//是否显示园所
    private boolean isDeviceMode=false;
    private LinearLayout show_label_linear;
    private View ly_select_layout;
    private TextView tv_reset;
    private TextView tv_select_all;
    /**
     * Label highlighted most recently. In single-select mode it is un-highlighted when another
     * label is tapped.
     */
    private TextView currentTextView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_classes2);
        this.initData();
        this.initView();
    }

    /**
     * Opens the picker for a result with request code LemiActivity.SELECT_CLASS. No isDeviceMode
     * extra is sent, so initData reads it as false and uses the cached class list.
     */
    public static void go2SelClasses(Activity activity, boolean showSchool, boolean isMultiSelect,boolean isShowAll, ArrayList<Classes> selectedData) {
        Intent intent = new Intent(activity, SelClassesActivity2.class);
        intent.putExtra("showSchool", showSchool);
        intent.putExtra("isMultiSelect", isMultiSelect);
        intent.putExtra("isShowAll", isShowAll);
        if (selectedData != null) {
            intent.putParcelableArrayListExtra("selectData", selectedData);
        }
        activity.startActivityForResult(intent, LemiActivity.SELECT_CLASS);
        activity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }
    /**
     * Same as the overload above, but passes isDeviceMode. When it is true, the options are
     * fetched from the server instead of the app's cache.
     */
    public static void go2SelClasses(Activity activity, boolean showSchool, boolean isMultiSelect,boolean isShowAll, boolean isDeviceMode , ArrayList<Classes> selectedData) {
        Intent intent = new Intent(activity, SelClassesActivity2.class);
        intent.putExtra("showSchool", showSchool);
        intent.putExtra("isMultiSelect", isMultiSelect);
        intent.putExtra("isShowAll", isShowAll);
        intent.putExtra("isDeviceMode", isDeviceMode);
        if (selectedData != null) {
            intent.putParcelableArrayListExtra("selectData", selectedData);
        }
        activity.startActivityForResult(intent, LemiActivity.SELECT_CLASS);
        activity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    /**
     * Must run before initView, because the view step reads the flags and data filled in here.
     */
    private void initData() {
        showSchool = getIntent().getBooleanExtra("showSchool", false);
        if (getIntent().hasExtra("selectData")) {
            selectData = getIntent().getParcelableArrayListExtra("selectData");
        }
        isMultiSelect = getIntent().getBooleanExtra("isMultiSelect", false);
        isShowAll = getIntent().getBooleanExtra("isShowAll", false);
        isDeviceMode=getIntent().getBooleanExtra("isDeviceMode",false);
        Classes currentSelClass = LemiApp.getInstance().getSelClass();
        // The synthetic "全部" entry uses class id "-1". It is placed first, so its position is 0.
        if (isShowAll) {
            Classes bean=new Classes();
            bean.setClassid("-1");
            bean.setClassname("全部");
            data.add(bean);
        }
        // In device mode the list stays empty here, apart from the optional "全部" entry, until
        // doResponse adds the server's classes.
        if(!isDeviceMode) {
            data.addAll(LemiApp.getInstance().getClassAndSchoolInfo(showSchool));
        }
        // With no incoming selection in single-select mode, the app's current class is preselected
        // so its label starts highlighted.
        if(selectData!=null){
            if(selectData.size()==0&&!isMultiSelect){
                selectData.add(currentSelClass);
            }
        }
    }

    private void initView() {
        show_label_linear=(LinearLayout) findViewById(R.id.show_label_linear);
        ly_select_layout = findViewById(R.id.ly_select_layout);
        tv_reset = (TextView) findViewById(R.id.tv_reset);
        tv_select_all = (TextView) findViewById(R.id.tv_select_all);
        btnSave = (Button) findViewById(R.id.btn_save);
        back = (ImageView) findViewById(R.id.back);
        TextView t = (TextView) findViewById(R.id.tv_title);
        t.setText(R.string.please_choose_class);
        classesClickListener = new ClassesClickListener();
        // Single-select returns on tap, so the save button is hidden. Multi-select shows the
        // select-all/reset bar instead.
        if (!isMultiSelect) {
            btnSave.setVisibility(View.INVISIBLE);
        }else{
            ly_select_layout.setVisibility(View.VISIBLE);
        }
        // The loading indicator is hidden even in device mode while the request is still pending.
        findViewById(R.id.ly_loading).setVisibility(View.GONE);
        back.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
        tv_select_all.setOnClickListener(this);
        // Device mode renders only later, when the handler receives WHAT_INIT_DATA_2_VIEW after
        // the request succeeds or fails.
        if(isDeviceMode){
            queryDeviceDataByServer();
        }else {
            initClassData2View();
        }

    }
    /**
     * Message code that asks the handler to render data into the label grid.
     */
    final  int WHAT_INIT_DATA_2_VIEW = 1;
    /**
     * Called once per load. Repeated calls would append a second set of rows, because
     * addLabelToView never clears show_label_linear.
     */
    private void initClassData2View() {
        if(data.size()>0){
            addLabelToView();//使用自定义的标签样式
            findViewById(R.id.empty_list_item).setVisibility(View.GONE);
        }else{
            findViewById(R.id.empty_list_item).setVisibility(View.VISIBLE);
        }
    }

    private void addLabelToView(){
        LinearLayout lineLinear=new LinearLayout(this);
        //参数多个view的水平index和总长度的吻合度，考虑左右两侧留白和，间隔的padding
        int padding= Util.dip2px(this,10);
        // Width is chosen so that three labels with padding on both sides fill the screen. For
        // example, with padding 30 px on a 1080 px screen, width is (1080 − 180) / 3 = 300, and 3
        // × 300 + 6 × 30 = 1080.
        int width=(Util.screenWidth-padding*2*3)/3;
        LinearLayout.LayoutParams lineLp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lineLp.topMargin=padding;
        lineLp.bottomMargin=padding;
        for (int i = 0; i < data.size(); i++) {
            Classes bean = data.get(i);
            TextView itemTextview=new TextView(this);
            LinearLayout.LayoutParams itemLp=new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemLp.leftMargin=padding;
            itemLp.rightMargin=padding;
            itemTextview.setPadding(0,padding,0,padding);
            itemTextview.setGravity(Gravity.CENTER);
            // Highlight depends on selectData.contains, so a preselected class shows red only if
            // it equals an entry in data.
            if (selectData.contains(bean)) {
                currentTextView = itemTextview;
                itemTextview.setTextColor(getResources().getColor(R.color.white));
                itemTextview.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_my_lable_solid_red));
            }else{
                itemTextview.setTextColor(getResources().getColor(R.color.listview_content_text_color));
                itemTextview.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
            }
            // The tag holds the class id. ClassesClickListener rebuilds the tapped entry from this
            // tag plus the label text.
            itemTextview.setTag(bean.getClassid());
            itemTextview.setOnClickListener(classesClickListener);
            itemTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            String name=bean.getClassname();
            itemTextview.setText(name);
            lineLinear.addView(itemTextview,itemLp);
            // A row is closed after indices 2, 5, 8 and so on. For example, seven entries give
            // rows [0–2], [3–5] and a trailing row holding 6.
            if(i%3==2){
                show_label_linear.addView(lineLinear,lineLp);
                lineLinear=new LinearLayout(this);
                lineLp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                lineLp.topMargin=padding;
                lineLp.bottomMargin=padding;
            }
        }
        // Adds the last, partly filled row. When the count is a multiple of three, this row is
        // empty.
        show_label_linear.addView(lineLinear,lineLp);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.onBackPressed();
                break;
            case R.id.tv_select_all:
                // Select-all copies every entry of data into selectData, including "全部" when it is
                // shown, then paints every label in every row red.
                if (selectData != null&&data!=null) {
                    selectData.clear();
                    for (Classes classes:data) {
                        selectData.add(classes);
                    }
                    int childCount=show_label_linear.getChildCount();
                    for(int i=0;i<childCount;i++){
                        // Every child of show_label_linear is a row LinearLayout holding only
                        // TextViews, so both casts hold.
                        LinearLayout linearLayout= (LinearLayout) show_label_linear.getChildAt(i);
                        int count=linearLayout.getChildCount();
                        for(int j=0;j<count;j++) {
                            TextView textView= (TextView) linearLayout.getChildAt(j);
                            textView.setTextColor(getResources().getColor(R.color.white));
                            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_my_lable_solid_red));
                        }
                    }
                }
                break;
            case R.id.btn_save:
                this.onSaveData();
                break;
            case R.id.tv_reset:
                // Reset empties the selection and restores the unselected style on every label.
                if (selectData != null&&data!=null) {
                    selectData.clear();
                    int childCount=show_label_linear.getChildCount();
                    for(int i=0;i<childCount;i++){
                        LinearLayout linearLayout= (LinearLayout) show_label_linear.getChildAt(i);
                        int count=linearLayout.getChildCount();
                        for(int j=0;j<count;j++) {
                            TextView textView= (TextView) linearLayout.getChildAt(j);
                            textView.setTextColor(getResources().getColor(R.color.listview_content_text_color));
                            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Every exit through finish plays the left-to-right transition.
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    /**
     * 保存数据
     */
    private void onSaveSimpleData() {
        Intent i = getIntent();
        Classes p = selectData.get(0);
// 返回当前选择的班级时，设置选择的班级
        if(!p.isSchool() && !"-1".equals(p.getClassid())){
            LemiApp.getInstance().setSelClass(p);
        }
        String id = p.getClassid();
        String name = p.getClassname();
        int index;

        // Position of the chosen id in data, sent back as "position".
        index = getIndex(id);

        LogUtil.i(TAG, "classid=" + id + ",classname=" + name + ",position=" + index + ",isSchool=" +p.isSchool());
        i.putExtra("classid", p.getClassid());// 班级id
        i.putExtra("classname", p.getClassname());// 班级名称
        i.putExtra("position", index);
        setResult(LemiActivity.SELECT_CLASS, i);
        this.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    /**
     * Returns the index of the first entry with a matching class id. It returns 0 when no entry
     * matches, which is also the index of the first entry.
     */
    private int getIndex(String id) {
        //取出索引
        int index = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getClassid().equals(id)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Multi-select result. It returns the whole selection under result code 117, which differs
     * from the SELECT_CLASS code used by onSaveSimpleData.
     */
    private void onSaveData() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("selectData", selectData);
        setResult(117, intent);
        this.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    /**
     * Handles taps on class labels. One listener instance serves every label.
     */
    private class ClassesClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            String id = (String) view.getTag();
            final TextView textView = (TextView)view;
            Classes bean=new Classes();
            bean.setClassid(id);
            bean.setClassname(textView.getText().toString());
            // The tapped entry is marked as a school only when schools are shown and its id equals
            // the user's sid.
            bean.setIsSchool(showSchool && id.equals(LemiApp.getInstance().getMy().getSid()));
            // In single-select mode the selection is emptied first. The toggle below therefore
            // always adds, so tapping the already-selected label still returns it.
            if (!isMultiSelect) {
                if (currentTextView != null && textView != currentTextView) {
                    currentTextView.setTextColor(getResources().getColor(R.color.listview_content_text_color));
                    currentTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
                }
                if (selectData.size() > 0) {
                    selectData.clear();
                }
            }
            currentTextView = textView;
            // Toggle. In multi-select mode, tapping a selected label removes it from selectData
            // and restores the unselected style.
            if(!selectData.contains(bean)){
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_my_lable_solid_red));
                selectData.add(bean);
            }else{
                textView.setTextColor(getResources().getColor(R.color.listview_content_text_color));
                textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
                selectData.remove(bean);
            }

            // Single-select returns immediately after the tap.
            if (!isMultiSelect&&selectData.size() > 0) {
                onSaveSimpleData();
            }
        }
    }

    /**
     *服务端获取设备数据
     */
    private void queryDeviceDataByServer(){
        // Posts the parameters from getParam to the JSON service. Both callbacks hide the progress
        // indicator and then lead to a render.
        JSONObject request=getParam().getJsonObject();
        LogUtil.i(TAG,"queryDeviceDataByServer:"+request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG,new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.i(TAG, "queryDeviceDataByServer" + response.toString());
                doResponse(response);
            }
            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.hideProgress();
                Util.toast(getString(R.string.error_network_wrong));
                // On failure the grid is still rendered from whatever data holds, which may be
                // only "全部" or nothing, so the empty view appears.
                handler.sendEmptyMessage(WHAT_INIT_DATA_2_VIEW);
            }
        });
    }
    /**
     * 处理webservice的响应
     */
    private void doResponse(JSONObject response) {
        // Only code "0" is parsed. Any other code leaves data unchanged but still triggers a
        // render.
        if ("0".equals(response.optString("code"))) {
            try {
                // A missing "classes" array or "school" object throws JSONException. Classes added
                // before the throw stay in data.
                JSONArray classArray = response.getJSONArray("classes");
                for (int i = 0; i < classArray.length(); i++) {
                    JSONObject jsonObject = classArray.getJSONObject(i);
                    Classes classes=new Classes();
                    classes.setClassid(jsonObject.optString("id"));
                    classes.setClassname(jsonObject.optString("name"));
                    data.add(classes);
                }
                //考虑显示园所
                JSONObject schoolJson = response.getJSONObject("school");
                String id = schoolJson.optString("id");
                // The school is appended after the classes, and only when its id is neither empty
                // nor "0" and schools are shown.
                if (!"".equals(id)&&!"0".equals(id)&&showSchool) {
                    //添加一份园所
                    data.add(new Classes(id, schoolJson.optString("name")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Rendering goes through the handler rather than being called directly here.
        handler.sendEmptyMessage(WHAT_INIT_DATA_2_VIEW);
    }

    /**
     * Builds the request body from fixed command fields plus the app's current cid and the user's
     * sid.
     */
    private JsonRequest getParam(){
        String sid = LemiApp.getInstance().getMy().getSid();
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", "70");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", sid);
        return req;
    }
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_INIT_DATA_2_VIEW:
                    initClassData2View();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and resume here are paired with page end and pause in onPause, so the
        // analytics session for this screen stays balanced.
        MobclickAgent.onPageStart(UmengEventKey.select_classes);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this,UmengEventKey.select_classes);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.select_classes);
        MobclickAgent.onPause(this);
    }
}
