/*
 * Shows one existing club lesson-plan record passed in through the intent extra "bean". It fills a
 * course-name label, an attachment row, two editable text fields, a photo grid and a video
 * thumbnail, and hides each section whose data is empty. Users with a manage role, or whose own id
 * equals the record's managerId, get a save button and a delete link; everyone else sees the text
 * fields disabled. Both actions pass through a confirmation dialog and then post a JSON request
 * with cmd "82" and action "70" (save) or "91" (delete). A server code of "0" sets result 1 and
 * finishes; any other code or a network error only shows a toast and leaves the screen open.
 */
package com.norneren.course.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.leme.jf.mt.client.ui.ImagePagerActivity;

import com.android.volley.VolleyError;
import com.jf.component.xGridView.XGridView;
import com.norneren.classbrand.adapter.ClassBrandAlbumAuditAdapter;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CoursePPTBean;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.util.WebResPlayManager;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class CoursePPTFileDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the log tag, as the Volley request tag, and as the suffix of the Umeng page and
     * event names.
     */
    private String TAG = CoursePPTFileDetailActivity.class.getSimpleName();

    /**
     * Read once in initView; it stays null when the intent has no "bean" extra.
     */
    private CoursePPTBean bean;
    /**
     * Created on the first pass that finds photos; if initData2View ran again, the existing
     * adapter would only get the new list through bindData.
     */
    private ClassBrandAlbumAuditAdapter adapter;
    private EditText et_remark;
    private EditText et_summary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_ppt_detail);
        initView();
    }

    private void initView() {
        bean = getIntent().getParcelableExtra("bean");
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_common_title)).setText("查看社团教案");
        initData2View();
    }

    private void initData2View() {
        // With no record, nothing is wired: the save and delete controls never get listeners, so
        // the request builders, which dereference bean, cannot run.
        if(bean == null) {
            return;
        }
        TextView tv_course_name = findViewById(R.id.tv_course_name);
        LinearLayout ll_attachment = findViewById(R.id.ll_attachment);
        TextView tv_attachment = findViewById(R.id.tv_attachment);
        //内容
        et_remark = findViewById(R.id.et_remark);
        et_summary = findViewById(R.id.et_summary);
        //照片
        XGridView xgv_photo = findViewById(R.id.xgv_photo);
        TextView tv_label_photo = findViewById(R.id.tv_label_photo);
        //视频
        TextView tv_label_video = findViewById(R.id.tv_label_video);
        LinearLayout ll_video = findViewById(R.id.ll_video);
        RelativeLayout rl_video = findViewById(R.id.rl_video);
        ImageView iv_show_video = findViewById(R.id.iv_show_video);
        ImageView iv_play = findViewById(R.id.iv_play);

        // The filters are installed before setText, and TextView applies its input filters inside
        // setText, so they also run on the loaded remark and summary.
        et_remark.setFilters(new InputFilter[]{new EmojiFilter()});
        et_summary.setFilters(new InputFilter[]{new EmojiFilter()});

        // Only null becomes the placeholder; an empty name is shown as a blank label.
        tv_course_name.setText(bean.getEcName() == null ? "未设置" : bean.getEcName());

        // The row and its click listener exist only when both the URL and the file name are
        // non-empty, so a click on ll_attachment always has a file behind it.
        if(!TextUtils.isEmpty(bean.getFileurl()) && !TextUtils.isEmpty(bean.getFileName())) {
            ll_attachment.setVisibility(View.VISIBLE);
            tv_attachment.setText(bean.getFileName());
            ll_attachment.setOnClickListener(this);
        } else {
            ll_attachment.setVisibility(View.GONE);
        }

        et_remark.setText(bean.getRemark() == null ? "" : bean.getRemark());
        et_summary.setText(bean.getSummary() == null ? "" : bean.getSummary());

        //照片
        List<String> urlList = Util.getUrls(bean.getPhotourl(), "@300w_300h_0e_100sh.jpg", "@900w_506h_0e_100sh.jpg");
        // urlList comes from passing the photourl string and two size-suffix strings to
        // Util.getUrls; an empty list hides both the label and the grid.
        LogUtil.i(TAG, "urlList size = " + urlList.size());
        if (urlList.size() == 0) {
            tv_label_photo.setVisibility(View.GONE);
            xgv_photo.setVisibility(View.GONE);
        } else {
            tv_label_photo.setVisibility(View.VISIBLE);
            xgv_photo.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new ClassBrandAlbumAuditAdapter(this, urlList, false);
                adapter.setOnItemClickListener(new ClassBrandAlbumAuditAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt) {
                        Intent intent = new Intent(CoursePPTFileDetailActivity.this, ImagePagerActivity.class);
                        intent.putExtra("image_urls", Util.getImageOriginalList(bean.getPhotourl(), "@900w_506h_0e_100sh.jpg"));//显示大图
                        intent.putExtra("image_index", position);
                        startActivity(intent);
                    }
                });
                // Column count follows the photo count: 1 to 3 photos use that many columns,
                // exactly 4 use 2 (a 2 by 2 block), and 5 or more use 3, so 7 photos give 3 rows
                // of 3, 3 and 1.
                if (urlList.size() <= 3) {
                    xgv_photo.setNumColumns(urlList.size());
                } else if (urlList.size() == 4) {
                    xgv_photo.setNumColumns(2);
                } else {
                    xgv_photo.setNumColumns(3);
                }
                xgv_photo.setAdapter(adapter);
            } else {
                adapter.bindData(urlList);
            }
        }
        //视频
        if (!TextUtils.isEmpty(bean.getVideourl()) && !TextUtils.isEmpty(bean.getVideoimg())) {
            // The video block is shown only when both the video URL and the thumbnail URL are set;
            // clicking it calls WebResPlayManager.playWebVideo with the record id and video URL.
            tv_label_video.setVisibility(View.VISIBLE);
            ll_video.setVisibility(View.VISIBLE);
            rl_video.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().displayImage(bean.getVideoimg(), iv_show_video, Util.getListviewDisplayImageOptions());
            rl_video.setOnClickListener(this);
        } else {
            tv_label_video.setVisibility(View.GONE);
            ll_video.setVisibility(View.GONE);
            rl_video.setVisibility(View.GONE);
        }
        TextView tv_delete = findViewById(R.id.tv_delete);
        // Only this branch attaches listeners to tv_delete and tv_right, so other users have no
        // save or delete path and also cannot edit the text fields.
        if (LemiApp.getInstance().isManageRoles()
                || (bean != null && LemiApp.getInstance().getMy().getId().equals(bean.getManagerId()))) {//管理员或者老师本人可以修改、删除教案
            tv_delete.setVisibility(View.VISIBLE);
            tv_delete.setOnClickListener(this);
            TextView tv_right = findViewById(R.id.tv_right);
            tv_right.setText(R.string.save);
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(this);
        } else {
            tv_delete.setVisibility(View.GONE);
            et_remark.setEnabled(false);
            et_summary.setEnabled(false);
        }
    }

    private void initUrls2GridView() {

    }

    @Override
    public void onClick(View v) {
        // Runs before every click is dispatched, so the keyboard is hidden even for back.
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right://保存
                showSaveDialog(true);
                break;
            case R.id.ll_attachment:
                LogUtil.d(TAG, "打开文件");
                // Opening the attachment always goes through the confirmation in initTipDialog
                // first.
                if (bean != null &&!TextUtils.isEmpty(bean.getFileurl())) {
                    initTipDialog(bean.getFileurl());
                }
                break;
            case R.id.tv_delete:
                showSaveDialog(false);
                break;
            case R.id.rl_video:
                LogUtil.d(TAG, "播放视频");
                if(bean != null && !TextUtils.isEmpty(bean.getVideourl())) {
                    WebResPlayManager.playWebVideo(this, bean.getId(), bean.getVideourl());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks first, then hands the URL to ACTION_VIEW, so whichever installed app claims it opens or
     * downloads the file. If no app matches, a short message is shown instead.
     */
    private void initTipDialog(final String fileUrl) {
        DeleteDialog tipDialog = new DeleteDialog(this);
        tipDialog.showOneButtonSetText(getString(R.string.sure), getString(R.string.are_you_sure_download_file));
        tipDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl));
                try {
                    startActivity(it);
                } catch (ActivityNotFoundException e) {
                    Util.toast("没有可以打开该文件的应用");
                }
            }
        });
        tipDialog.show();
    }

    /**
     * One dialog serves both actions: isSave picks the title and, on confirm, which request runs;
     * the callback's position argument is ignored.
     */
    private void showSaveDialog(final boolean isSave) {
        DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否确定删除？";
        if (isSave) {
            title = "是否确定保存？";
        }
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                if (isSave) {
                    saveData2Server();
                } else {
                    delData2Server();
                }
            }
        });
        deleteDialog.show();
    }

    private void saveData2Server() {
        // The progress indicator is shown before posting and hidden in both callbacks, so it
        // cannot stay up after a response or an error.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getSaveDataParams().getJsonObject();
        LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server: response=" + response);
                Util.hideProgress();
                // optString turns a numeric 0 into "0", so either form counts as success; a
                // missing code yields "" and is treated as failure.
                if ("0".equals(response.optString("code"))) {
                    Util.toast("保存成功");
                    // Result code 1 is set only on success, just before finishing; failures keep
                    // the screen open.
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
                Util.hideProgress();
            }
        });
    }

    /**
     * Reuses the create command (cmd "82", action "70") but adds the record id. Every stored field
     * is resent unchanged from bean, with null sent as "", and only remark and summary come from
     * the edit fields. The key "year" carries the record's yearId.
     */
    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "70");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());

        req.put("id", bean.getId());
        req.put("year", bean.getYearId() == null? "" : bean.getYearId());
        req.put("courseId", bean.getCourseId() == null? "" : bean.getCourseId());
        req.put("photourl", bean.getPhotourl() == null? "" : bean.getPhotourl());
        req.put("videoimg", bean.getVideoimg() == null? "" : bean.getVideoimg());
        req.put("videourl", bean.getVideourl() == null? "" : bean.getVideourl());
        req.put("fileurl", bean.getFileurl() == null? "" : bean.getFileurl());
        req.put("fileName", bean.getFileName() == null? "" : bean.getFileName());
        req.put("remark", et_remark.getText().toString());
        req.put("summary", et_summary.getText().toString());
        return req;
    }

    /**
     * Same flow as saveData2Server, with the delete parameters and the delete result messages.
     */
    private void delData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getDelDataParams().getJsonObject();
        LogUtil.d(TAG, "delData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "delData2Server: response=" + response);
                Util.hideProgress();
                if ("0".equals(response.optString("code"))) {
                    Util.toast(R.string.del_successfully);
                    setResult(1);
                    finish();
                } else {
                    Util.toast(R.string.del_failed);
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

    private JsonRequest getDelDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "91");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());

        // courseId is sent as-is here, unlike in the save request, which turns null into "".
        req.put("id", bean.getId());
        req.put("courseId", bean.getCourseId());
        return req;
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit, including back and the success paths, plays the left-to-right slide.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking uses mxVersion plus TAG as the page name and is closed with the same name
        // in onPause.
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
