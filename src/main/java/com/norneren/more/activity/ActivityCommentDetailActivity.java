/*
 * Shows one published activity comment passed in as an OABean: its name, content, receivers and up
 * to nine images in a grid. The screen is filled only from that bean, with no fetch. The delete
 * action is offered only to the user whose id matches the bean's tid. Confirming in the dialog
 * posts a delete request. On success, the screen returns a result to its starter and closes.
 * Tapping an image opens ImagePagerActivity on the full image list.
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

/**发布的活动点评
 */
public class ActivityCommentDetailActivity extends LemePLVBaseActivity implements ClassBrandAlbumAuditAdapter.OnItemClickListener {
    /**
     * Extra key for the OABean. navigation writes it and initData reads it.
     */
    private static final String REQUEST_DATE = "bean";
    /**
     * Used both as the request code in navigation and as the result code set after a successful
     * delete, so the starter sees 2 in both places.
     */
    private static final int REQUESTCODE = 2;
    private String TAG = ActivityCommentDetailActivity.class.getSimpleName();

    private ImageView back;
    private TextView tv_common_title, tv_right;  //标题

    private TextView tv_course_name; //标题
    private TextView tv_content; //内容
    private TextView tv_receivers; //接收路径
    private XGridView gv_photo;  //图片
    private ClassBrandAlbumAuditAdapter gridImageAdapter;  //图片适配器

    private OABean bean; //传递过来的数据
    private DeleteDialog deleteDialog;  //删除提示框

    /**
     * Starts the screen for a result so a successful delete can be reported back to act. The slide
     * animation is applied right after the start call.
     */
    public static void navigation(Activity act, OABean oaBean, int type) {
        Intent intent = new Intent(act, ActivityCommentDetailActivity.class);
        intent.putExtra(REQUEST_DATE, oaBean);
        intent.putExtra("position", type);
        act.startActivityForResult(intent,REQUESTCODE);
        act.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_activity_comment_detail);
        initActivity();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText(R.string.more_publish_watch);
        tv_right = (TextView) findViewById(R.id.tv_right);
        // The delete button is shown only when bean is already set and its tid equals the
        // signed-in user's id. Otherwise it stays gone and cannot be tapped.
        if (bean != null && getApp().getMy().getId().equals(bean.getTid())) {
            tv_right.setVisibility(View.VISIBLE);
        } else {
            tv_right.setVisibility(View.GONE);
        }
        tv_right.setText(getString(R.string.de_item_delete_friend));

        tv_course_name = (TextView) findViewById(R.id.tv_course_name);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_receivers = (TextView) findViewById(R.id.tv_receivers);
        gv_photo = (XGridView) findViewById(R.id.gv_photo);

    }

    @Override
    protected void initData() {
    	// Reads the OABean that navigation stored under REQUEST_DATE.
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
        // No request is made here; the views are filled entirely from the passed bean.
        setDataToView();
    }

    /**
     * 初始化数据
     */
    private void setDataToView() {
        tv_course_name.setText(bean.getName());
        tv_content.setText(bean.getContent());
        tv_receivers.setText(bean.getReceiver());

        // The grid keeps its layout visibility unless imgurl yields at least one image URL. This
        // also keeps the column count set later from being zero.
        if (!TextUtils.isEmpty(bean.getImgurl()) && Util.getImageOriginalList(bean.getImgurl(), "@900w_506h_0e_100sh.jpg").size() != 0) {
            gv_photo.setVisibility(View.VISIBLE);
            initPhotourlListToView(Util.getImageOriginalList(bean.getImgurl(), "@900w_506h_0e_100sh.jpg"));
        }
    }

    /**
     * 设置数据
     */
    private void initPhotourlListToView(List<String> photoList) {
        // Column count follows the image count: 1 to 3 images give that many columns, 4 give a 2x2
        // grid, and 5 or more give 3. For example, 7 images show as rows of 3, 3 and 1.
        if (photoList.size() <= 3) {
            gv_photo.setNumColumns(photoList.size());
        } else if (photoList.size() == 4) {
            gv_photo.setNumColumns(2);
        } else {
            gv_photo.setNumColumns(3);
        }

        ArrayList<String> imageList = new ArrayList<String>();
        // At most nine images are shown. For 12 URLs, subList(0, 9) keeps the first nine.
        if (photoList.size()>=9){
            imageList.addAll(photoList.subList(0,9));
        }else{
            imageList.addAll(photoList);
        }
        // The adapter is created once and later only rebinds data, so the click listener is
        // attached a single time.
        if (gridImageAdapter == null) {
            gridImageAdapter = new ClassBrandAlbumAuditAdapter(this, imageList,false,false);
            gridImageAdapter.setViewHight();
            gv_photo.setAdapter(gridImageAdapter);
            gridImageAdapter.setOnItemClickListener(this);
        } else {
            gridImageAdapter.bindData(imageList);
        }
    }

    /**
     * 删除弹窗
     */
    private void initDeleteDialog() {
        // Confirming in this dialog is the only path in this class to the delete request.
        deleteDialog = new DeleteDialog(this);
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_del));
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int hashCode) {
                submitDeleteQue();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                deleteDialog.showDeleteDialog(0);
                break;
            default:
                break;
        }
    }

    private void submitDeleteQue() {
        // The progress indicator is hidden on both the success and error callbacks.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject requestParams = getDeleteParams();
        LogUtil.d(TAG, "submitDeleteQue: requestParams=" + requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "submitDeleteQue: response=" + response);
                try {
                    // Only a code of "0" counts as success. A different code, or a missing code
                    // key that raises JSONException, shows the failure toast and keeps the screen
                    // open.
                    if (response.getString("code").equals("0")) {
                        // The starting intent is set with result code REQUESTCODE before finish,
                        // so the result reaches the activity that called navigation.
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
        JsonRequest request = new JsonRequest();
        request.put("cmd", "81");
        request.put("action", ActionUtils.TWENTY_EIGHT);
        request.put("cid", ((LemiApp) getApplicationContext()).getCid());
        request.put("tid", "0");
        // Without a bean, the id field is left out of the request.
        if(bean != null){
            request.put("id", bean.getId());
        }

        return request.getJsonObject();
    }

    @Override
    public void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt) {
        // Copies the adapter's current URLs, at most nine, into an ArrayList for the Intent. The
        // tapped position is passed along as image_index.
        ArrayList<String> list = new ArrayList<>();
        list.addAll(gridImageAdapter.getData());
        Intent i = new Intent(this, ImagePagerActivity.class);
        i.putExtra("image_urls", list);
        i.putExtra("image_index", position);
        startActivity(i);
    }
}
