/*
 * Edits one evaluation category, made of a name, one picture and an ordered list of sub-items, and
 * saves or deletes it through JSON POST requests to the service in Constants. A null "bean" intent
 * extra means a new category; otherwise its fields fill the form, and the save, delete and add
 * buttons show only for managing roles. Saving runs in a fixed order: validate the form, confirm
 * in a dialog, upload the photo, and only the provider's onSuccess callback sends the save
 * request. Sub-item rows live only in the LinearLayout, and each row's EditText tag carries its
 * server id. Row positions, which are shared with the remove listeners through currentIndex, are
 * rebuilt after every removal.
 */
package com.norneren.mibase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.bean.EvaluationSmallTypeBean;
import com.norneren.home.bean.EvaluationTypeBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.view.EmojiFilter;
import com.norneren.view.UploadOnePhotoProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiBaseEvaluationTypeEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the log tag, the Volley request tag and the analytics page name.
     */
    private String TAG = MiBaseEvaluationTypeEditActivity.class.getSimpleName();
    private EditText et_name;
    private TextView tv_delete;

    /**
     * Category passed in by the caller; null selects create mode (action 35) and non-null selects
     * edit mode (action 36 with its id).
     */
    private EvaluationTypeBean bean;
    private ImageView iv_photo;
    /**
     * Picks, zooms and uploads the single category picture; its URLs go into the save request.
     */
    private UploadOnePhotoProvider provider;
    /**
     * Position of the row whose remove icon was tapped last; initItemSmallType2View skips the
     * child at this index.
     */
    private int currentIndex = 0;
    /**
     * Trimmed, non-blank sub-item names collected by getEvaluationSmallTypeBeanList; as a set it
     * collapses duplicates, which the save check relies on.
     */
    private Set<String> contentList = new HashSet<>();
    /**
     * Holds one inflated child_evaluation_type_small row per sub-item; the rows are the only store
     * of sub-item data while editing.
     */
    private LinearLayout ll_evaluation_type_small;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_evaluation_type_edit);
        initView();
    }

    private void initView() {
        // A missing extra leaves bean null, which drives every create/edit branch below.
        bean = getIntent().getParcelableExtra("bean");
        findViewById(R.id.back).setOnClickListener(this);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        ll_evaluation_type_small = (LinearLayout) findViewById(R.id.ll_evaluation_type_small);

        et_name.setFilters(new InputFilter[]{new EmojiFilter()});

        tv_right.setText(R.string.save);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        TextView tv_add_item = (TextView) findViewById(R.id.tv_add_item);
        tv_add_item.setOnClickListener(this);

        // Must run before the bean branch, because displayImageByUrl below dereferences provider.
        initProvider();

        if (bean != null) {
            et_name.setText(bean.getBigClass() == null ? "" : bean.getBigClass());
            tv_common_title.setText("编辑评价项");

            provider.displayImageByUrl(bean.getPicture(), Util.getListviewDisplayImageOptions());

            // Non-managers get a read-only view: no save, delete or add, and the name field
            // disabled.
            if (LemiApp.getInstance().isManageRoles()) {
                tv_delete.setVisibility(View.VISIBLE);
                tv_delete.setOnClickListener(this);
            } else {
                tv_right.setVisibility(View.GONE);
                tv_delete.setVisibility(View.GONE);
                tv_add_item.setVisibility(View.GONE);
                et_name.setEnabled(false);
            }

            // Existing sub-items become rows, and the ids of saved items are kept in their tags.
            initItemSmallType(bean.getList());
        } else {
            tv_delete.setVisibility(View.GONE);
            tv_common_title.setText("添加评价项");
        }
    }

    /**
     * Clears the container and inflates one row per item, numbering rows from 1. Each remove
     * listener captures its position i, so the list must be rebuilt through here whenever a row is
     * removed, to keep indexes and numbers contiguous.
     */
    private void initItemSmallType(List<EvaluationSmallTypeBean> list) {
        ll_evaluation_type_small.removeAllViews();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                EvaluationSmallTypeBean smallTypeBean = list.get(i);
                View view = getLayoutInflater().inflate(R.layout.child_evaluation_type_small, null);
                TextView tv_item_index = (TextView) view.findViewById(R.id.tv_item_index);
                tv_item_index.setText(String.valueOf(i + 1));

                EditText et_item_name = (EditText) view.findViewById(R.id.et_item_name);
                et_item_name.setFilters(new InputFilter[]{new EmojiFilter()});
                et_item_name.setText(smallTypeBean.getContent() == null ? "" : smallTypeBean.getContent());
                // The tag marks a row as saved on the server; MyClickListener deletes tagged rows
                // remotely and untagged rows only locally.
                if (smallTypeBean.getId() != null) {
                    et_item_name.setTag(smallTypeBean.getId());
                }

                ImageView iv_remove = (ImageView) view.findViewById(R.id.iv_remove);
                // The remove icon is hidden only when editing without a managing role; in create
                // mode it is always active.
                if (bean != null && !LemiApp.getInstance().isManageRoles()) {
                    iv_remove.setVisibility(View.GONE);
                } else {
                    iv_remove.setOnClickListener(new MyClickListener(i));
                }

                ll_evaluation_type_small.addView(view);
            }
        }
    }

    /**
     * 打开拍照或者相册
     */
    private void initProvider() {
        // The same ImageView is given in both provider slots.
        provider = new UploadOnePhotoProvider(this, iv_photo, iv_photo);
        provider.setIsZoomPicture(true);
        provider.setMaxPhotoCount(1);
        provider.setPictureIndex(0);
        provider.setUrlPathKey("other/");
        // Camera and zoom intents are started here so their results come back through
        // onActivityResult to the provider.
        provider.setCallback(new UploadOnePhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onZoomPicture(Intent intent) {
                startActivityForResult(intent, LemiActivity.ZOOM_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {
                // Save is sent only after the photo upload reports success; onFailed does nothing,
                // so a failed upload leaves the form unsaved without a message.
                saveData2Server();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard before any button action.
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // The name is checked trimmed, but getSaveDataParams sends it untrimmed.
                if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
                    Util.toast(R.string.please_enter_name_m);
                } else {
                    // Rebuilds contentList as a side effect, so it must be called before the size
                    // comparison below.
                    List<EvaluationSmallTypeBean> list = getEvaluationSmallTypeBeanList();
                    if (list.size() == 0) {
                        Util.toast("评价项不能为空");
                    } else if (contentList.size() != list.size()) {
                        Util.toast("评价项不能有名称重复");
                    } else {
                        showDialog(true);
                    }
                }
                break;
            case R.id.tv_delete:
                showDialog(false);
                break;
            case R.id.tv_add_item:
                addItem();
                break;
        }
    }

    /**
     * Appends an empty row numbered childCount+1; with no tag it counts as unsaved, so removing it
     * never calls the server.
     */
    private void addItem() {
        int childCount = ll_evaluation_type_small.getChildCount();
        LogUtil.i(TAG, "childCount=" + childCount);
        View view = getLayoutInflater().inflate(R.layout.child_evaluation_type_small, null);
        TextView tv_item_index = (TextView) view.findViewById(R.id.tv_item_index);
        tv_item_index.setText(String.valueOf(childCount + 1));

        EditText et_item_name = (EditText) view.findViewById(R.id.et_item_name);
        et_item_name.setFilters(new InputFilter[]{new EmojiFilter()});

        ImageView iv_remove = (ImageView) view.findViewById(R.id.iv_remove);
        // The index equals this row's position, because it is appended last.
        iv_remove.setOnClickListener(new MyClickListener(childCount));

        ll_evaluation_type_small.addView(view);
    }

    /**
     * 显示 dialog
     */
    private void showDialog(final boolean isSave) {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否保存？";
        if (!isSave) {
            title = "是否删除？";
        }
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                if (isSave) {
                    // Starts the upload; saving continues in the provider callback's onSuccess.
                    provider.uploadPhoto();
                } else {
                    delData2Server();
                }
            }
        });
        deleteDialog.show();
    }

    /**
     * 保存到服务器
     */
    private void saveData2Server() {
        // Builds the category fields, adds sub-items as smallClassList (with "id" only for saved
        // rows, so new ones are created), and posts the request. On code "0" it sets result 1 and
        // closes; on "1060" it reports a duplicate category name.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JsonRequest req = getSaveDataParams();
        JSONObject jsonObject = req.getJsonObject();
        try {
            // Rows are read again here, after the asynchronous upload, not reused from the
            // validation step.
            List<EvaluationSmallTypeBean> list = getEvaluationSmallTypeBeanList();
            if (list.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (EvaluationSmallTypeBean smallTypeBean : list) {
                    JSONObject jsonObject1 = new JSONObject();

                    if (smallTypeBean.getId() != null) {
                        jsonObject1.put("id", smallTypeBean.getId());
                    }

                    jsonObject1.put("content", smallTypeBean.getContent());
                    jsonArray.put(jsonObject1);
                }
                jsonObject.put("smallClassList", jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server: response=" + response);
                Util.hideProgress();
                if ("0".equals(response.optString("code"))) {
                    Util.toast("保存成功");
                    // Result 1 tells the caller that data changed.
                    setResult(1);
                    finish();
                } else if ("1060".equals(response.optString("code"))) {
                    Util.toast("评价类型名称已存在，不能重复添加");
                } else {
                    Util.toast("保存失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
    }

    /**
     * Shared fields are cmd 99, tid "0", and the app's cid and sid; action 35 creates and action
     * 36 updates the category identified by bean's id.
     */
    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "99");
        if (bean == null) {
            req.put("action", "35");
        } else {
            req.put("action", "36");
            req.put("id", bean.getId());
        }
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        req.put("content", et_name.getText().toString());
        // Uses whatever URLs the provider holds after uploading.
        req.put("picture", provider.getUrls());
        return req;
    }

    /**
     * 删除大项
     */
    private void delData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JsonRequest req = getDelDataParams();
        JSONObject jsonObject = req.getJsonObject();
        LogUtil.d(TAG, "delData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "delData2Server: response=" + response);
                Util.hideProgress();
                if ("0".equals(response.optString("code"))) {
                    Util.toast("删除成功");
                    setResult(1);
                    finish();
                } else {
                    Util.toast("删除失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
    }

    /**
     * Needs bean to be non-null, which holds because the delete button is visible only in edit
     * mode for managers.
     */
    private JsonRequest getDelDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "99");
        req.put("action", "37");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("id", bean.getId());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        return req;
    }

    /**
     * 删除小项
     */
    private void delSmallData2Server(String id) {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JsonRequest req = getDelSmallDataParams(id);
        JSONObject jsonObject = req.getJsonObject();
        LogUtil.d(TAG, "delSmallData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "delSmallData2Server: response=" + response);
                Util.hideProgress();
                if ("0".equals(response.optString("code"))) {
                    Util.toast("删除成功");
                    // Sets the result now, so the caller refreshes even if the user then leaves
                    // without saving.
                    setResult(1);
                    initItemSmallType2View();
                } else {
                    Util.toast("删除失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
    }

    private JsonRequest getDelSmallDataParams(String id) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "99");
        req.put("action", "38");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        // bean is non-null here, because tagged rows come only from an existing category.
        req.put("pid", bean.getId());
        req.put("id", id);
        return req;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards camera and zoom results so the provider can process the chosen picture.
        provider.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the exit animation on every close, including after a successful save or delete.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); // 统计页面
        MobclickAgent.onResume(this);          // 统计时长
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG); // 保证 onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(this);
    }

    /**
     * Reads each row's trimmed text and tag into beans. Blank rows are dropped from both the
     * result and contentList, so they neither fail the duplicate check nor get saved.
     */
    private List<EvaluationSmallTypeBean> getEvaluationSmallTypeBeanList() {
        int childCount = ll_evaluation_type_small.getChildCount();
        LogUtil.i(TAG, "childCount=" + childCount);
        List<EvaluationSmallTypeBean> list = new ArrayList<>();

        // Cleared on each call so contentList mirrors only the current rows.
        contentList.clear();

        for (int i = 0; i < childCount; i++) {
            View view = ll_evaluation_type_small.getChildAt(i);
            if (view != null) {
                EditText et_item_name = (EditText) view.findViewById(R.id.et_item_name);
                ImageView iv_remove = (ImageView) view.findViewById(R.id.iv_remove);
                if (et_item_name != null && iv_remove != null) {
                    EvaluationSmallTypeBean bean = new EvaluationSmallTypeBean();
                    if (et_item_name.getTag() != null) {
                        bean.setId(et_item_name.getTag().toString());
                    }
                    String content = et_item_name.getText().toString().trim();
                    if (!TextUtils.isEmpty(content)) {
                        contentList.add(content);
                        bean.setContent(content);
                        list.add(bean);
                    }

                }
            }
        }
        return list;
    }

    /**
     * Copies every row except the one at currentIndex, with its untrimmed text and any id tag,
     * then rebuilds the container. This renumbers rows and gives each remove listener its new
     * position. Example: removing index 1 of rows 0,1,2 leaves two rows numbered 1 and 2 with
     * listeners 0 and 1.
     */
    private void initItemSmallType2View() {
        int childCount = ll_evaluation_type_small.getChildCount();
        LogUtil.i(TAG, "childCount=" + childCount);
        List<EvaluationSmallTypeBean> list = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View view = ll_evaluation_type_small.getChildAt(i);
            if (view != null && i != currentIndex) {
                EditText et_item_name = (EditText) view.findViewById(R.id.et_item_name);
                ImageView iv_remove = (ImageView) view.findViewById(R.id.iv_remove);
                if (et_item_name != null && iv_remove != null) {
                    // Detaches the old listener before the row is discarded by the rebuild.
                    iv_remove.setOnClickListener(null);
                    EvaluationSmallTypeBean bean = new EvaluationSmallTypeBean();

                    if (et_item_name.getTag() != null) {
                        bean.setId(et_item_name.getTag().toString());
                    }
                    bean.setContent(et_item_name.getText().toString());
                    list.add(bean);
                }
            }
        }

        // Blank rows are kept here, unlike in getEvaluationSmallTypeBeanList.
        initItemSmallType(list);
    }

    /**
     * Remove handler bound to a row position, not to a view; the position stays valid only because
     * every removal rebuilds all rows.
     */
    private class MyClickListener implements View.OnClickListener {

        int index = 0;

        public MyClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Stored in the outer field so the rebuild knows which child to skip, including after
            // the asynchronous server delete.
            currentIndex = index;
            View view = ll_evaluation_type_small.getChildAt(currentIndex);
            if (view != null) {
                EditText et_item_name = (EditText) view.findViewById(R.id.et_item_name);
                ImageView iv_remove = (ImageView) view.findViewById(R.id.iv_remove);
                if (et_item_name != null && iv_remove != null) {
                    // Only saved rows (tagged with a String id) need a server delete first; new
                    // rows are dropped locally right away.
                    if (et_item_name.getTag() != null && et_item_name.getTag() instanceof String) {
                        String id = et_item_name.getTag().toString();
                        delSmallData2Server(id);
                    } else {
                        initItemSmallType2View();
                    }
                }
            }
        }
    }
}
