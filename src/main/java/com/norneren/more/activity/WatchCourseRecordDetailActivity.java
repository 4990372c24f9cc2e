/*
 * Shows one watch-course record passed in as an OABean and lets its author edit or delete it. The
 * bean arrives through navigation and fills the text fields, five rating codes mapped to fixed
 * labels, and an image grid of up to nine pictures. Editing opens WatchRecordEditActivity; a
 * result of 1 that carries an updated bean redraws the screen in place. Deleting confirms through
 * a dialog, posts a delete request, and on success returns result 2 with the launching intent,
 * which the list uses to remove the row at "position".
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

import org.json.JSONObject;

/**
 * Tapping a grid image opens ImagePagerActivity at that picture, with all the grid's URLs passed
 * along.
 */
public class WatchCourseRecordDetailActivity extends LemePLVBaseActivity implements  ClassBrandAlbumAuditAdapter.OnItemClickListener {

    private ImageView back;
    private TextView tv_common_title, tv_right,tv_course_name,tv_course_teacher,tv_content,tv_select_class;
    private String TAG = WatchCourseRecordDetailActivity.class.getSimpleName();
    private TextView tv_select_subject,tv_one,tv_two,tv_three,tv_four,tv_five;
    private OABean bean;
    private  DeleteDialog deleteDialog;
    private static final String REQUEST_DATE = "bean";
    /**
     * Used both as the request code for the screens this one opens and as the result code sent
     * back after a successful delete.
     */
    private static final int REQUESTCODE = 2;
    private XGridView gv_photo;
    private ClassBrandAlbumAuditAdapter gridImageAdapter;
    /**
     * The position is stored in the intent so that a successful delete can hand it back to the
     * caller unchanged through getIntent().
     */
    public static void navigation(Activity from, OABean bean,int position) {
        Intent intent = new Intent(from, WatchCourseRecordDetailActivity.class);
        intent.putExtra(REQUEST_DATE, bean);
        intent.putExtra("position",position);
        from.startActivityForResult(intent, REQUESTCODE);
        from.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_record_detail);
        initActivity();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText(R.string.more_publish_watch);

        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.update);

        TextView tv_delete = (TextView) findViewById(R.id.tv_delete);

        // Edit and delete appear only when a bean is present and the current user's id equals the
        // bean's tid; otherwise both are hidden and delete gets no listener.
        if(bean != null && getApp().getMy().getId().equals(bean.getTid())){
            tv_right.setVisibility(View.VISIBLE);
            tv_delete.setVisibility(View.VISIBLE);
            tv_delete.setOnClickListener(this);
        }else{
            tv_right.setVisibility(View.GONE);
            tv_delete.setVisibility(View.GONE);
        }
        tv_course_name = (TextView) findViewById(R.id.tv_course_name);
        tv_course_teacher = (TextView) findViewById(R.id.tv_course_teacher);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_select_class = (TextView) findViewById(R.id.tv_select_class);
        tv_select_subject = (TextView) findViewById(R.id.tv_select_subject);

        tv_one = (TextView) findViewById(R.id.tv_one);
        tv_two = (TextView) findViewById(R.id.tv_two);
        tv_three = (TextView) findViewById(R.id.tv_three);
        tv_four = (TextView) findViewById(R.id.tv_four);
        tv_five = (TextView) findViewById(R.id.tv_five);
        gv_photo =(XGridView) findViewById(R.id.gv_photo);
    }

    @Override
    protected void initData() {
        bean = (OABean) getIntent().getParcelableExtra(REQUEST_DATE);
        initDeleteDialog();
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    /**
     * Makes no network call; it only draws the bean that was passed in.
     */
    @Override
    protected void requestNetworkData() {
        setDataToView();
    }

    private void setDataToView() {
        if(bean != null){
            tv_course_name.setText(bean.getName());
            tv_course_teacher.setText(bean.getTeacher());
            tv_content.setText(bean.getContent());
            tv_select_class.setText(bean.getClassname());
            tv_select_subject.setText(bean.getGroupname());
            tv_one.setText(getTargetName(bean.getAim()));
            tv_two.setText(getTargetName(bean.getTeach()));
            tv_three.setText(getTargetName(bean.getParticipate()));
            tv_four.setText(getTargetName(bean.getAttainment()));
            tv_five.setText(getTargetName(bean.getReach()));
            // The image list is built from imgurl with a size suffix; the grid is shown only when
            // imgurl is non-empty and at least one URL results.
            if(!TextUtils.isEmpty(bean.getImgurl()) && Util.getImageOriginalList(bean.getImgurl(),"@900w_506h_0e_100sh.jpg").size() != 0){
                gv_photo.setVisibility(View.VISIBLE);
                initPhotourlListToView(Util.getImageOriginalList(bean.getImgurl(),"@900w_506h_0e_100sh.jpg"));
            }else{
                gv_photo.setVisibility(View.GONE);
            }
        }
    }
    private void initPhotourlListToView(List<String> files) {

        // Column count by image count: one to three images use that many columns, four use a 2x2
        // grid, and five or more use three, so five images fill a 3 + 2 layout.
        if (files.size() <= 3) {
            gv_photo.setNumColumns(files.size());
        } else if (files.size() == 4) {
            gv_photo.setNumColumns(2);
        } else {
            gv_photo.setNumColumns(3);
        }

        ArrayList<String> data = new ArrayList<>();
        // At most nine images are shown; for twelve, only the first nine go to the grid.
        if (files.size() >= 9) {
            data.addAll(files.subList(0, 9));
        } else {
            data.addAll(files);
        }
        // The adapter and its click listener are set once; later redraws after an edit only rebind
        // the data.
        if (gridImageAdapter == null) {
            gridImageAdapter = new ClassBrandAlbumAuditAdapter(this, data,false,false);
            gridImageAdapter.setViewHight();
            gv_photo.setAdapter(gridImageAdapter);
            gridImageAdapter.setOnItemClickListener(this);
        } else {
            gridImageAdapter.bindData(data);
        }
    }

    private void initDeleteDialog(){
        deleteDialog = new DeleteDialog(this);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_del));
        // The position passed to the callback is ignored; confirming always deletes the bean shown
        // here.
        deleteDialog.setListenerCallback(new com.norneren.dialog.DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                submitDeleteQue();
            }
        });
    }
    /**
     * Maps rating codes "1" to "4" to fixed labels; null or any other code gives an empty string,
     * so the field shows blank.
     */
    private String getTargetName(String id){
        String target = "";
        if("1".equals(id)){
            target = "优";
        }else if("2".equals(id)){
            target= "良";
        }else if("3".equals(id)){
            target = "合格";
        }else if("4".equals(id)){
            target = "不合格";
        }
        return target;
    }
    @Override
    public void onClick(View view) {
       switch (view.getId()){
           case R.id.back:
               finish();
               overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
               break;
           case R.id.tv_right:
               Intent intent = new Intent(this, WatchRecordEditActivity.class);
               intent.putExtra("bean",bean);
               // Passes the current bean to the editor under the same request code; the result
               // comes back through onActivityResult.
               startActivityForResult(intent, REQUESTCODE);
               overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
               break;
           case R.id.tv_delete:
               deleteDialog.showDeleteDialog(0);
               break;
       }
    }

    private void submitDeleteQue() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getDeleteParams();
        LogUtil.d(TAG, "submitDeleteQue: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "submitDeleteQue: response=" + response);
                // The code is read with optString, so a missing code is treated as failure rather
                // than throwing.
                if ("0".equals(response.optString("code"))) {
                    // Returns the launching intent, which still holds the "position" extra, so the
                    // list can remove that row.
                    setResult(REQUESTCODE,getIntent());
                    finish();
                    Util.toast(R.string.del_successfully);
                }else {
                    Util.toast(R.string.del_failed);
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
        JsonRequest requestParams = new JsonRequest();
        requestParams.put("cmd", "81");
        requestParams.put("action", ActionUtils.ACTION_CLASS_BRAND_ALBUM);
        requestParams.put("cid", ((LemiApp)getApplicationContext()).getCid());
        requestParams.put("tid", "0");
        // With no bean, the request is sent without an id.
        if(bean != null){
            requestParams.put("id", bean.getId());
        }
        return requestParams.getJsonObject();
    }
    @Override
    public void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt) {
        ArrayList<String> urls = new ArrayList<>();
        // The URLs are copied into a new list so they can be sent as an ArrayList extra.
        urls.addAll(gridImageAdapter.getData());
        Intent intent = new Intent(WatchCourseRecordDetailActivity.this,
                ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1 is handled, and only when it carries a non-null updated bean; that
        // bean replaces the current one and the views are redrawn. Other results are ignored.
        switch (resultCode){
            case 1:
                if(data != null){
                    OABean oaBean = data.getParcelableExtra("bean");
                    if(oaBean !=null){
                        bean = oaBean;
                        setDataToView();
                    }
                }
                break;
        }

    }
}
