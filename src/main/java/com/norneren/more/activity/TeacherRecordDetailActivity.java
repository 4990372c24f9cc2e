/*
 * Shows one OABean record passed in by navigation: its name, its content and up to nine photos in
 * a grid. It lets the record's author delete it through the server. The type extra picks between
 * the teacher and remark variants: it hides the grid in remark mode and picks the delete action.
 * Tapping delete opens a DeleteDialog whose callback posts getDeleteParams. On code "0" the screen
 * returns result REQUESTCODE with its launch intent, so the caller can drop the row at "position".
 * Tapping a photo opens ImagePagerActivity at that index.
 */
package com.norneren.more.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.leme.jf.common.base.LemePLVBaseActivity;
import cc.leme.jf.mt.client.ui.ImagePagerActivity;

import com.android.volley.VolleyError;
import com.jf.component.xGridView.XGridView;
import com.norneren.classbrand.adapter.ClassBrandAlbumAuditAdapter;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.bean.OABean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherRecordDetailActivity extends LemePLVBaseActivity implements ClassBrandAlbumAuditAdapter.OnItemClickListener {
    /**
     * Intent extra key for the variant. The values are TYPE_TEACHER "1" or TYPE_REMARK "0".
     */
    public static final String TYPE = "type";
    public static final String TYPE_TEACHER = "1";
    public static final String TYPE_REMARK = "0";
    /**
     * Used both as the request code when starting this screen and as the result code after a
     * delete. The list screen removes the row when it gets result 2.
     */
    private static final int REQUESTCODE = 2;
    private String TAG = TeacherRecordDetailActivity.class.getSimpleName();
    private TextView tv_common_title, tv_right;
    private ImageView back;
    private TextView tv_course_name;
    private TextView tv_content;
    private XGridView gv_photo;
    private OABean bean;
    private DeleteDialog deleteDialog;
    private static final String REQUEST_DATE = "bean";
    private ClassBrandAlbumAuditAdapter gridImageAdapter;


    //item触发后跳转的界面，requestcode=2 需要刷新

    public static void navigation(Activity fromActivity, OABean bean, int position, String type) {
        Intent intent = new Intent(fromActivity, TeacherRecordDetailActivity.class);
        intent.putExtra(REQUEST_DATE, bean);
        intent.putExtra("position", position);
        intent.putExtra(TYPE, type);
        fromActivity.startActivityForResult(intent, REQUESTCODE);
        fromActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_record_detail);
        initActivity();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText(R.string.more_publish_watch);
        tv_right = (TextView) findViewById(R.id.tv_right);
        // Delete is shown only when the current user's id equals the record's tid. A null bean
        // hides it.
        if (bean != null && getApp().getMy().getId().equals(bean.getTid())) {
            tv_right.setVisibility(View.VISIBLE);
        } else {
            tv_right.setVisibility(View.GONE);
        }
        tv_right.setText(getString(R.string.de_item_delete_friend));
        tv_course_name = (TextView) findViewById(R.id.tv_course_name);
        tv_content = (TextView) findViewById(R.id.tv_content);
        gv_photo = (XGridView) findViewById(R.id.gv_photo);
        if (isRemarkActivity()) {
            gv_photo.setVisibility(View.GONE);
        }
    }

    public boolean isRemarkActivity() {
        // True only for type "0". The extra is expected to be present.
        return getIntent().getStringExtra(TYPE).equals(TYPE_REMARK);
    }

    @Override
    protected void initData() {
        // The record is read from the Parcelable extra written by navigation.
        bean = getIntent().getParcelableExtra(REQUEST_DATE);
        initDeleteDialog();
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    @Override
    protected void requestNetworkData() {
        // No network call is made here; the views are filled from the bean passed in.
        setDataToView();
    }

    private void setDataToView() {
        tv_course_name.setText(bean.getName());
        tv_content.setText(bean.getContent());
        // Util.getImageOriginalList turns imgurl into a list using the given suffix. The grid is
        // shown only when that list is non-empty.
        if (!TextUtils.isEmpty(bean.getImgurl()) && Util.getImageOriginalList(bean.getImgurl(), "@900w_506h_0e_100sh.jpg").size() != 0) {
            gv_photo.setVisibility(View.VISIBLE);
            initPhotourlListToView(Util.getImageOriginalList(bean.getImgurl(), "@900w_506h_0e_100sh.jpg"));
        }
    }

    private void initPhotourlListToView(List<String> files) {
        // Column layout: 1 to 3 photos use one column each, 4 photos give a 2x2 grid, and more use
        // 3 columns.
        if (files.size() <= 3) {
            gv_photo.setNumColumns(files.size());
        } else if (files.size() == 4) {
            gv_photo.setNumColumns(2);
        } else {
            gv_photo.setNumColumns(3);
        }
        ArrayList<String> data = new ArrayList<String>();
        // At most nine photos are shown. For example, 12 URLs keep only the first 9.
        if (files.size() >= 9) {
            data.addAll(files.subList(0, 9));
        } else {
            data.addAll(files);
        }
        // The adapter is created and wired once. Later calls only rebind data.
        if (gridImageAdapter == null) {
            gridImageAdapter = new ClassBrandAlbumAuditAdapter(this, data, false, false);
            gridImageAdapter.setViewHight();
            gv_photo.setAdapter(gridImageAdapter);
            gridImageAdapter.setOnItemClickListener(TeacherRecordDetailActivity.this);
        } else {
            gridImageAdapter.bindData(data);
        }
    }


    private void initDeleteDialog() {

        deleteDialog = new DeleteDialog(this);
        deleteDialog
                .showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_del));
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                sumbitDeleteQue();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                // The position argument is ignored by the callback, which always deletes the
                // current bean.
                deleteDialog.showDeleteDialog(0);
                break;
            default:
                break;
        }
    }

    private void sumbitDeleteQue() {
        Util.showProgress(TeacherRecordDetailActivity.this,
                getString(R.string.submit_request_please_wait));
        final JSONObject jsonObject = getDeleteParams();
        LogUtil.d(TAG, "requestNetworkData: requestParams="
                + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject,
                TAG, new VolleyInterface() {

                    @Override
                    public void onMySuccess(JSONObject response) {
                        Util.hideProgress();
                        LogUtil.d(TAG, "onMySuccess: response=" + response);
                        try {
                            if (response.getString("code").equals("0")) {
                                // The launch intent carries "position", and TeacherRecordActivity
                                // uses it to remove the row.
                                setResult(REQUESTCODE, getIntent());
                                finish();
                                Util.toast(R.string.operate_suceefully);
                            } else {
                                Util.toast(R.string.operate_failed);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Util.toast(R.string.operate_failed);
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

    private JSONObject getDeleteParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "81");
        // Remark and teacher records use different delete actions.
        if (isRemarkActivity()) {
            req.put("action", ActionUtils.ACTION_CLASS_BRAND_ALBUM_PRAISE);
        } else {
            req.put("action", ActionUtils.ACTION_CLASS_BRAND_ALBUM_CHECK);
        }
        req.put("cid", ((LemiApp) getApplicationContext()).getCid());
        req.put("tid", "0");
        if (bean != null) {
            // id is sent only when a bean was passed in.
            req.put("id", bean.getId());
        }
        return req.getJsonObject();
    }

    @Override
    public void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt) {
        ArrayList<String> urls = new ArrayList<String>();
        // 将图片地址解析为列表，并传到下个activity
        urls.addAll(gridImageAdapter.getData());
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }
}
