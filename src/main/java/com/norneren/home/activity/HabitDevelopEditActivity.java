/*
 * A form for adding a habit-development entry: the user picks grades, a type label, a title,
 * content and photos, then saves the entry to the JSON service. On creation it reads any grades
 * passed in the intent, binds the views, then loads labels from the server; when that request
 * ends, whether it succeeded or failed, it loads grades, but only if the intent supplied none.
 * Saving runs in a fixed chain: tapping Save checks four fields, a confirm dialog appears,
 * photoProvider uploads the photos, and its onSuccess calls saveData2Server. The chosen type's id
 * is kept as the tag of tv_show_type; if there is no tag, the id is looked up from the label text
 * in labelData.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.dialog.SelectTimeDialog;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.mibase.bean.GradeBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelGradeActivity;
import com.norneren.view.EmojiFilter;
import com.norneren.view.Upload9PhotoProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HabitDevelopEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the log tag, the Volley request tag and, prefixed with mxVersion, the analytics page
     * and event name.
     */
    private String TAG=HabitDevelopEditActivity.class.getSimpleName();
    private Upload9PhotoProvider photoProvider;//选中的图片
    private TextView tv_show_classes,tv_show_type;//选择标签
    private EditText et_title,et_content;
    /**
     * Cleared and refilled in place by queryLabelDataByServer rather than reassigned, so the list
     * handed to the label dialog is the same object as this field.
     */
    private ArrayList<HonourLabelBean> labelData=new ArrayList<>();
    /**
     * Each bean's isSelect flag carries the user's grade choice; the whole list is replaced by the
     * one SelGradeActivity returns.
     */
    private ArrayList<GradeBean> gradeBeans=new ArrayList<>();
    private SelectTimeDialog selectLabelDialog;//标签选择

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_habit_deveplop_edit);
        // initData must run before queryLabelDataByServer, because that request's callback chains
        // into queryGradeByServer, which only fetches when gradeBeans is still null or empty.
        initData();
        initView();
        queryLabelDataByServer();
    }

    private void initData(){
        // Null when the intent has no "data" extra; the grade button and queryGradeByServer both
        // check for that.
        gradeBeans=getIntent().getParcelableArrayListExtra("data");
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
        tv_title.setText("添加习惯培养");

        TextView saveText = (TextView)findViewById(R.id.tv_right);
        saveText.setText(R.string.save);
        saveText.setVisibility(View.VISIBLE);
        saveText.setOnClickListener(this);

        tv_show_classes = (TextView) findViewById(R.id.tv_show_classes);
        tv_show_type = (TextView) findViewById(R.id.tv_show_type);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        // Only the title is filtered for emoji; the content field accepts any input.
        et_title.setFilters(new InputFilter[]{new EmojiFilter()});
        findViewById(R.id.rl_select_classes).setOnClickListener(this);
        findViewById(R.id.rl_select_type).setOnClickListener(this);
        initPhotoProvider();


    }

    private void initPhotoProvider(){
        XGridView xg_photo = (XGridView) findViewById(R.id.xgv_photo);
        photoProvider=new Upload9PhotoProvider(this,xg_photo);
        photoProvider.setUrlPathKey("other/");
        photoProvider.setCallback(new Upload9PhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                // The photo result comes back through onActivityResult, which forwards every
                // result to photoProvider.
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in,
                        R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {
                // This is the only caller of saveData2Server, so nothing is posted until the photo
                // upload reports success; onFailed is empty, so a failed upload sends nothing.
                saveData2Server();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        Util.hideSoftInputView(this);
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // Fields are checked in this order: grade, type, title, content. The first empty
                // one shows its toast and stops the save. Text is trimmed, so a field of spaces
                // only counts as empty.
                if (TextUtils.isEmpty(tv_show_classes.getText().toString().trim())) {
                    Util.toast(R.string.please_enter_grade);
                    return;
                }
                if (TextUtils.isEmpty(tv_show_type.getText().toString().trim())) {
                    Util.toast(R.string.please_select_label);
                    return;
                }
                if (TextUtils.isEmpty(et_title.getText().toString().trim())) {
                    Util.toast(R.string.please_enter_title);
                    return;
                }
                if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    Util.toast(R.string.please_enter_context);
                    return;
                }
                showDialog();
                break;
            case R.id.rl_select_classes://选择年级
                // The picker opens only when grades are known, from the intent or from
                // queryGradeByServer; request code 116 is handled in onActivityResult.
                if(gradeBeans!=null&&!gradeBeans.isEmpty()){
                    Intent intent = new Intent(this, SelGradeActivity.class);
                    intent.putParcelableArrayListExtra("data",gradeBeans);
                    intent.putExtra("isMultiSelect", true);
                    startActivityForResult(intent, 116);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                } else {
                    Util.toast("未查询到年级数据");
                }
                break;
            case R.id.rl_select_type://分类
                showLabelDialog();
                break;
        }
    }

    /**
     * 标签dialog
     */
    private void showLabelDialog(){
        // The dialog is built once, on first use, with labelData; later taps reuse it and pass in
        // the current label so it can preselect it.
        if(selectLabelDialog==null){
            selectLabelDialog = new SelectTimeDialog(this,labelData);
            selectLabelDialog.setEditViwHint("请输入类型");
            selectLabelDialog.setCanceledOnTouchOutside(true);
            selectLabelDialog.setListenerCallback(new SelectTimeDialog.SelectTimeCallback() {
                @Override
                public void setSelectCallback(HonourLabelBean bean) {
                    // A null id leaves the tag null, for example for a type the user typed in;
                    // getSaveDataParams then finds the id by label text.
                    if (bean.getId()!=null){
                        tv_show_type.setTag(bean.getId());
                    } else {
                        tv_show_type.setTag(null);
                    }
                    tv_show_type.setText(bean.getLabel());
                }
            });

        }
        String label=tv_show_type.getText().toString();
        selectLabelDialog.showSelectDialog(label);

    }
    /**
     * show Dialog
     */
    private void showDialog(){
        final DeleteDialog delDialog = new DeleteDialog(this);
        String text = "是否保存？";
        // The int passed to deleteCallback is ignored; confirming only starts the photo upload.
        delDialog.showOneButtonSetText(getString(R.string.txt_confirm),text);
        delDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int id) {
                photoProvider.uploadPhoto();
            }
        });

        delDialog.show();
    }

    /**
     * 调取上传接口
     */
    private void saveData2Server(){
        Util.showProgress(this, getString(R.string.submit_request_please_wait));

        JsonRequest request = getSaveDataParams();
        JSONObject requestParams = request.getJsonObject();
        try {
            // Only selected grades go into gradeList. A non-empty list with nothing selected sends
            // an empty array, and an empty list adds no gradeList key at all.
            if(gradeBeans.size()>0){
                JSONArray gradeArray=new JSONArray();
                for(GradeBean bean:gradeBeans){
                    if(bean.isSelect()){
                        JSONObject jsonObject=new JSONObject();
                        jsonObject.put("id",bean.getId());
                        jsonObject.put("gradeName",bean.getGradeName());
                        gradeArray.put(jsonObject);
                    }
                }
                requestParams.put("gradeList",gradeArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG,"saveData2Server: requestParams="+requestParams);

        //调用上传接口
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server: response="+response);

                Util.hideProgress();
                // A "0" code means success: result code 1 is returned to the caller before the
                // screen closes.
                if ("0".equals(response.optString("code"))) {
                    Util.toast("保存成功");
                    setResult(1);
                    finish();

                } else {
                    Util.toast("保存失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                // The progress indicator is hidden on both the success and the error path.
                Util.hideProgress();
            }
        });

    }

    /**
     * 调取上传接口组取参数
     * @return
     */
    private JsonRequest getSaveDataParams() {
        JsonRequest request=new JsonRequest();
        request.put("cmd", "112");
        request.put("action", "6");
        request.put("tid", "0");
        request.put("cid", LemiApp.getInstance().getCid());
        String type=tv_show_type.getText().toString();
        // Example: picking a label with id "3" from the dialog sets the tag to "3", so type is
        // "3". A label with no id leaves the tag null, so getTypeByLabel searches labelData for
        // the same text and yields null when nothing matches.
        if(tv_show_type.getTag()==null){
            type=getTypeByLabel(type);
        } else {
            type=tv_show_type.getTag().toString();
        }
        request.put("type",type);
        request.put("typeName",tv_show_type.getText().toString());
        request.put("title",et_title.getText().toString());
        request.put("content",et_content.getText().toString());
        // The photo URLs are sent as the string form of whatever getUrls() returns.
        request.put("photourl", photoProvider.getUrls().toString());

        return request;
    }

    /**
     * 通过标签名获取类型id
     */
    private String getTypeByLabel(String labelStr){
        // Scans in order and compares with equals, so matching is case-sensitive and the first of
        // any duplicate labels wins; an empty or null list returns null.
        if(labelData!=null&&labelData.size()>0){
            for(HonourLabelBean labelBean:labelData){
                String label=labelBean.getLabel();
                if(labelStr.equals(label)){
                    return labelBean.getId();
                }
            }
        }
        return null;
    }

    private void queryLabelDataByServer(){

        JsonRequest request = getLabelParams();
        JSONObject requestParams = request.getJsonObject();
        LogUtil.d(TAG, "queryLabelDataByServer: requestParams="+requestParams);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG,"queryLabelDataByServer: response="+response);
                try {
                    String status = response.optString("code");
                    if ("0".equals(status)) {
                        // getJSONArray throws when "body" is missing or is not an array, and the
                        // throw comes before clear(), so the previous labels survive. A throw
                        // partway through the loop leaves only the labels parsed so far.
                        JSONArray jsonArray = response.getJSONArray("body");
                        labelData.clear();
                        for (int j = 0; j < jsonArray.length(); j++) {

                            JSONObject object = jsonArray.getJSONObject(j);
                            String id = object.optString("id");
                            String label = object.optString("name");
                            // Entries without an id or a name are skipped, so every stored label
                            // has both.
                            if(label.isEmpty()||id.isEmpty()){
                                continue;
                            }
                            HonourLabelBean bean=new HonourLabelBean();
                            bean.setId(id);
                            bean.setLabel(label);
                            labelData.add(bean);
                        }
                        LogUtil.i(TAG,"labelData size "+labelData.size());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The grade query starts only after the label query finishes, so the two requests
                // never run at the same time.
                queryGradeByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));

                queryGradeByServer();
            }
        });
    }

    private JsonRequest getLabelParams() {
        //获取标签信息
        JsonRequest request = new JsonRequest();
        request.put("cmd", "112");
        request.put("action", "10");
        request.put("tid", "0");
        request.put("cid", LemiApp.getInstance().getCid());
        request.put("sid", LemiApp.getInstance().getMy().getSid());

        return request;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to photoProvider first, before the request-code switch, so camera and
        // gallery results reach it too.
        photoProvider.onActivityResult(requestCode,resultCode,data);
        switch (requestCode){
            case 116:
                if (data!=null){
                    ArrayList<GradeBean> gradeTempBeans=data.getParcelableArrayListExtra("data");
                    if(gradeTempBeans!=null){
                        gradeBeans=gradeTempBeans;
                        // Example: with Grade1 and Grade3 selected, the loop builds
                        // "Grade1;Grade3;" and the trailing semicolon is cut to give
                        // "Grade1;Grade3". With nothing selected the text is empty, which the Save
                        // check rejects.
                        String sRet = "";
                        int nSelect = 0;
                        for(GradeBean bean : gradeBeans){
                            if(bean.isSelect()){
                                sRet += bean.getGradeName() + ";";
                                nSelect++;
                            }
                        }
                        if(sRet.endsWith(";")){
                            sRet = sRet.substring(0,sRet.length()-1);
                        }
                        LogUtil.i(TAG,"gradeBeans select Count "+nSelect);
                        tv_show_classes.setText(sRet);
                    }
                }
                break;
        }

    }

    protected void queryGradeByServer(){
        // Fetches only when the intent gave no grades. On success gradeBeans is replaced by the
        // parsed list; on error it is only logged, and the grade button then shows its "no grade
        // data" toast.
        if(gradeBeans==null||gradeBeans.size()<=0){
            JSONObject request = getGradeParams().getJsonObject();
            LogUtil.i(TAG, "queryGradeByServer:"+request.toString());

            MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
                @Override
                public void onMySuccess(JSONObject response) {
                    LogUtil.i(TAG, "queryGradeByServer:"+response.toString());
                    if("0".equals(response.optString("code"))){
                        try {
                            JSONArray jsonArray = response.getJSONArray("body");
                            List<GradeBean> gradeItemList = parseItems(jsonArray, GradeBean.class);
                            gradeBeans = new ArrayList<>(gradeItemList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onMyError(VolleyError error) {
                    LogUtil.i(TAG, error.toString());
                }
            });

        }else {
            LogUtil.i(TAG, "queryGradeByServer:gradeBeans size "+gradeBeans.size());
        }

    }

    private JsonRequest getGradeParams(){

        JsonRequest request=new JsonRequest();
        request.put("cmd", "99");
        request.put("action", "6");
        request.put("tid", "0");
        request.put("cid", LemiApp.getInstance().getCid());
        request.put("sid", LemiApp.getInstance().getMy().getSid());
        // Only the first page of grades is requested.
        request.put("currpage","1");
        return request;
    }

    protected List<GradeBean> parseItems(JSONArray jsonArray, Class<GradeBean> itemClass) {
        Gson gson = new Gson();
        // Gson reads the array's JSON text into a list, using the ListType built from the item
        // class to give the element type.
        return gson.fromJson(jsonArray.toString(), new ListType(itemClass));
    }


    /**
     * 关闭屏幕 动画
     */
    @Override
    public void finish() {
        super.finish();
        // Overriding finish means every close, including after a save, uses the left-to-right exit
        // animation.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onPause ends the page with the same key, so each start has a matching end.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this,UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
