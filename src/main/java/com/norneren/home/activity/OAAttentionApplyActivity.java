/*
 * Collects a leave request and posts it to the JSON service, either as a new request or, when an
 * id extra is present, as an edit of an existing one. The request holds a start and an end date
 * each with a morning or afternoon half, a leave type, a reason, an approver, people to notify,
 * photos and one attachment. Tapping the submit button runs checkData, which starts a chain: the
 * photo upload, then on its success the file upload, then on its success submitUpdateReq, which
 * builds the request with getUpdateParams. When photoProvider is null the photo step is skipped
 * and the photo string the screen was opened with is sent unchanged. The picker callback, the type
 * popup and onActivityResult write shared fields that getUpdateParams reads only at submit time.
 */
package com.norneren.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.leme.jf.mt.client.ui.ImagePagerActivity;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.TimePickerView;
import com.jf.component.SpinerWindow;
import com.jf.component.xGridView.XGridView;
import com.norneren.classbrand.activity.SelectAnnouncePeopleActivity;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.school.bean.ApproverBean;
import com.norneren.view.EmojiFilter;
import com.norneren.view.Upload9PhotoProvider;
import com.norneren.view.UploadFileProvider;
import com.teltaria.mt.circle.adapter.GridPhotoAdapter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks from its own views through onClick and leave type choices from the popup through
 * SpinerWindow.SpinerItemClickListener.
 */
public class OAAttentionApplyActivity extends LemePLVBaseActivity implements View.OnClickListener,SpinerWindow.SpinerItemClickListener {

    private String TAG = OAAttentionApplyActivity.class.getSimpleName();
    private TextView mTitle, tv_start_time, tv_end_time, tv_attention_type, tv_approver, tv_clear_photo,tv_announce_people;
    private TextView mFinish;
    private EditText et_content;
    private ImageView back;
    private XGridView xg_photo;
    /**
     * Request code this screen is opened with by navigation, and also the result code it sets
     * after a successful save, so the caller can match both.
     */
    private static final int REQUESTCODE = 2;
    private TimePickerView pvTime;
    /**
     * 1开始时间   2结束时间
     **/
    private static final int START_TIME_TYPE = 1;
    private static final int END_TIME_TYPE = 2;
    /**
     * Static, so it is shared by every instance of this screen; onClick sets it just before
     * showing the picker, and the picker callback reads it to decide whether the chosen date is a
     * start or an end.
     */
    private static int TIME_TYPE;


    /**
     * Picked dates used only for the start-before-end checks; setIntentData fills the text fields
     * but not these, so when editing they stay null until a date is picked.
     */
    private Date start_date, end_date;
    private List<HonourLabelBean> mDatas;
    private DeleteDialog dialog;
    private SpinerWindow spinerWindow;
    private StringBuilder builderName = new StringBuilder();//通知人名字
    /**
     * Index into mDatas of the chosen leave type, not its id; -1 means none is chosen and blocks
     * submission in checkData.
     */
    private int pos = -1;

    /**
     * start_time and end_time hold formatted dates, while the launch fields hold the half-day flag
     * sent as beginTime and endTime: "1" for morning and "0" for afternoon.
     */
    private String start_time = "", start_launch_time = "", end_time = "", end_launch_time = "";
    /**
     * Approver whose managerid is sent as reviewerid; replaced by the ApproverActivity result.
     */
    private ApproverBean bean = new ApproverBean();
    private GridPhotoAdapter adapter;
    private String newsurl;
    private String id;
    /**
     * People to notify; replaced in initData by the intent list and later by the picker result.
     */
    private List<ApproverBean> mSelects = new ArrayList<>();
    private ArrayList<String> selectItemIds = new ArrayList<>();
    /**
     * Null until initProvider runs; null means the existing photos are kept and the photo upload
     * step is skipped.
     */
    private Upload9PhotoProvider photoProvider;
    private UploadFileProvider fileProvider;

    /**
     * Opens the screen in edit mode: each field of the stored request is copied from object into
     * extras, and optString gives an empty string for absent keys. The approver, id and notify
     * list are added alongside. The list is cast to Serializable, so the runtime list must
     * implement it. Results come back under REQUESTCODE.
     */
    public static void navigation(Activity activity, JSONObject object, String reviewerid, String reviewername, String id, List<ApproverBean> mList) {
        Intent i = new Intent(activity, OAAttentionApplyActivity.class);
        i.putExtra("beginDate", object.optString("beginDate"));
        i.putExtra("beginTime", object.optString("beginTime"));
        i.putExtra("endDate", object.optString("endDate"));
        i.putExtra("endTime", object.optString("endTime"));
        i.putExtra("type", object.optString("type"));
        i.putExtra("content", object.optString("content"));
        i.putExtra("reviewerid", reviewerid);
        i.putExtra("reviewername", reviewername);
        i.putExtra("id", id);
        i.putExtra("noticeList", (Serializable) mList);
        i.putExtra("newsurl", object.optString("newsurl"));
        i.putExtra("fileUrl", object.optString("fileUrl"));
        i.putExtra("fileName", object.optString("fileName"));
        activity.startActivityForResult(i, REQUESTCODE);
        activity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention_apply);
        initActivity();
        // setIntentData dereferences mDatas, mFinish, the text views and fileProvider, so it has
        // to run after initActivity, once those are assigned.
        setIntentData();
        initDeleteDialog();
    }

    /**
     * Creates the nine-photo uploader on the grid. A successful photo upload continues straight
     * into the file upload, the second link of the submit chain. Calling it again, as the
     * clear-photos dialog does, replaces any earlier provider.
     */
    private void initProvider() {
        photoProvider = new Upload9PhotoProvider(this, xg_photo);
        photoProvider.setUrlPathKey("other/");
        photoProvider.setCallback(new Upload9PhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                // Camera intents use LemiActivity.TAKE_PHOTO; onActivityResult hands that result
                // back to photoProvider.
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {
                fileProvider.uploadFile();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Sets up the single attachment picker and its name row, with a limit of 50 passed to
     * setMaxFileSize. Its success callback is the last link of the submit chain and sends the
     * form.
     */
    private void initFileProvider() {
        LinearLayout ll_attachment = (LinearLayout) findViewById(R.id.ll_attachment);
        LinearLayout ly_file_layout = (LinearLayout) findViewById(R.id.ly_file_layout);
        TextView tv_file_name = (TextView) findViewById(R.id.tv_file_name);
        ImageView iv_delete_file = (ImageView) findViewById(R.id.iv_delete_file);

        fileProvider = new UploadFileProvider(this, ll_attachment);
        fileProvider.setMaxFileSize(50);

        fileProvider.setFileNameView(ly_file_layout, tv_file_name, iv_delete_file);
        fileProvider.setCallback(new UploadFileProvider.Callback() {
            @Override
            public void onOpenFileManager(Intent intent) {
                // The chosen file returns through onActivityResult, which always forwards to
                // fileProvider.
                startActivityForResult(intent, UploadFileProvider.FILE_SELECT_CODE);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {
                submitUpdateReq();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Builds the leave confirmation shown by the back arrow and the system back key; only its
     * confirm callback actually finishes the screen.
     */
    private void initDeleteDialog() {
        dialog = new DeleteDialog(this);
        dialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_leave));
        dialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                hideSoftInputView();
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            }
        });
    }

    @Override
    protected void initData() {
        // Options for the leave type popup; each pairs a label with the type id sent to the
        // server. Ids are not in list order: the last entry, index 8, sends "5". That is why pos
        // must always be mapped through getRedflagid.
        mDatas = new ArrayList<>();
        mDatas.add(new HonourLabelBean("事假", "1"));
        mDatas.add(new HonourLabelBean("非住院病假", "2"));
        mDatas.add(new HonourLabelBean("住院病假", "3"));
        mDatas.add(new HonourLabelBean("机动假", "4"));
        mDatas.add(new HonourLabelBean("产假", "6"));
        mDatas.add(new HonourLabelBean("陪产假", "7"));
        mDatas.add(new HonourLabelBean("丧假", "8"));
        mDatas.add(new HonourLabelBean("公务假", "9"));
        mDatas.add(new HonourLabelBean("其他", "5"));
        // getSerializableExtra returns null for a new request, so mSelects can be null from here
        // on; each reader of it checks for null.
        mSelects = (List<ApproverBean>) getIntent().getSerializableExtra("noticeList");
    }

    private void setIntentData() {
        // A non-null id extra marks edit mode: the submit button reads Save and the fields are
        // prefilled from the extras.
        if (getIntent().getStringExtra("id") != null) {
            mFinish.setText("保存");
            Intent i = getIntent();
            id = i.getStringExtra("id");
            start_time = i.getStringExtra("beginDate");
            end_time = i.getStringExtra("endDate");

            start_launch_time = i.getStringExtra("beginTime");
            end_launch_time = i.getStringExtra("endTime");
            bean.setManagerid(i.getStringExtra("reviewerid"));

            String type = i.getStringExtra("type");
            // Finds the list index whose id matches the stored type. If none matches, pos stays
            // -1, the type label is left as it was, and checkData will ask for a type.
            for (int m = 0; m < mDatas.size(); m++) {
                if (mDatas.get(m).getRedflagid().equals(type)) {
                    pos = m;
                }

            }
            if (pos != -1) {
                tv_attention_type.setText("请假类型：   " + mDatas.get(pos).getLabel());
            }

            // Strips a ".0" fraction from stored timestamps. replace removes every occurrence, and
            // indexOf > 0 skips a string that starts with ".0".
            if (start_time.indexOf(".0") > 0) {
                start_time = start_time.replace(".0", "");
            }
            if (end_time.indexOf(".0") > 0) {
                end_time = end_time.replace(".0", "");
            }

            // Stored flag "0" means afternoon and anything else means morning, matching what the
            // picker writes.
            if (start_launch_time.equals("0")) {
                tv_start_time.setText("开始时间：   " + start_time + "  下午");
            } else {
                tv_start_time.setText("开始时间：   " + start_time + "  上午");
            }

            if (end_launch_time.equals("0")) {
                tv_end_time.setText("结束时间：   " + end_time + "  下午");
            } else {
                tv_end_time.setText("结束时间：   " + end_time + "  上午");
            }
            et_content.setText(i.getStringExtra("content"));
            tv_approver.setText(i.getStringExtra("reviewername"));
            fileProvider.initFileUrl(i.getStringExtra("fileUrl"), i.getStringExtra("fileName"), false);
        } else {
            // New request: restore the approver last chosen on this screen, stored by
            // onActivityResult, unless it is the current user.
            String preference_approver = LemiApp.getInstance().getSharedPreferencesValues("KEY_OA_approver_Attention_ID", "");
            String preference_approverName = LemiApp.getInstance().getSharedPreferencesValues("KEY_OA_approver_Attention_NAME", "");
            if (!preference_approver.equals(LemiApp.getInstance().getMy().getId())) {
                bean.setManagerid(preference_approver);
                bean.setName(preference_approverName);
                tv_approver.setText(preference_approverName);
            }
        }
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mTitle.setText("请假申请");
        mFinish = (TextView) findViewById(R.id.tv_right);
        mFinish.setVisibility(View.VISIBLE);
        mFinish.setText("提交");


        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_attention_type = (TextView) findViewById(R.id.tv_attention_type);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_approver = (TextView) findViewById(R.id.tv_approver);
        tv_announce_people = (TextView) findViewById(R.id.tv_announce_people);
        tv_clear_photo = (TextView) findViewById(R.id.tv_clear_photo);
        xg_photo = (XGridView) findViewById(R.id.xgv_photo);
        spinerWindow = new SpinerWindow(this, mDatas);

        et_content.setFilters(new InputFilter[]{new EmojiFilter()});
        initPickerTime();
        // Both this call and the SpinerWindow above use lists filled in initData, so initData has
        // to have run first.
        setNoticeNames();
        newsurl = getIntent().getStringExtra("newsurl") == null ? "" : getIntent().getStringExtra("newsurl");
        // Existing photos are shown read-only with a clear button only in edit mode with a
        // non-empty photo string; otherwise the uploader is created at once and the clear button
        // is hidden.
        if (getIntent().getStringExtra("id") != null && !newsurl.isEmpty()) {
            initPhotoUrl2View();
        } else {
            tv_clear_photo.setVisibility(View.GONE);
            initProvider();
        }
        initFileProvider();
        setMandatoryText();
    }

    /**
     * 文字后面加*
     */
    private void setMandatoryText() {
        // Each label gets a red star. tv_attention_type is included, so its star is lost whenever
        // a later setText replaces its text, as setIntentData and onItemClickListener do.
        TextView tv_time_label = (TextView) findViewById(R.id.tv_time_label);
        TextView tv_content_label = (TextView) findViewById(R.id.tv_content_label);
        TextView tv_approver_label = (TextView) findViewById(R.id.tv_approver_label);
        tv_time_label.setText(addClickablePart(tv_time_label.getText().toString()), TextView.BufferType.SPANNABLE);
        tv_attention_type.setText(addClickablePart(tv_attention_type.getText().toString()), TextView.BufferType.SPANNABLE);
        tv_content_label.setText(addClickablePart(tv_content_label.getText().toString()), TextView.BufferType.SPANNABLE);
        tv_approver_label.setText(addClickablePart(tv_approver_label.getText().toString()), TextView.BufferType.SPANNABLE);
    }

    /**
     * Returns str with "*" appended and a span over only that last character; for example "Reason"
     * becomes "Reason*" with the span from index 6 to 7. The ClickableSpan does nothing on tap and
     * is used only to paint the star red without an underline.
     */
    private SpannableStringBuilder addClickablePart(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str + "*");
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            //    设置文本的颜色
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#ff5454"));
                //去掉下划线
                ds.setUnderlineText(false);
            }

        }, ssb.length() - 1, ssb.length(), 0);

        return ssb;
    }

    private void initPickerTime() {
        // One picker serves both times; TIME_TYPE decides which field a selection fills.
        pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                GregorianCalendar ca = new GregorianCalendar();
                ca.setTime(date);
                int AM_PM = ca.get(Calendar.AM_PM);    //上午AM为0， 下午PM为1
                LogUtil.d(TAG,"AM_PM="+AM_PM);

                switch (TIME_TYPE) {
                    case START_TIME_TYPE:
                        // Start is accepted only if no end is set yet or it is strictly earlier
                        // than the end; equal times are rejected with the toast.
                        if (null == end_date || end_date.getTime() > date.getTime()) {
                            start_date = date;

                            start_time = getTime(date, "yyyy-MM-dd HH:mm");
                            // Example: picking 14:30 gives AM_PM 1, so start_launch_time becomes
                            // "0" and the label ends with the afternoon marker; picking 09:00
                            // gives "1" and the morning marker.
                            if (AM_PM == 0) {
                                start_launch_time = "1";
                                tv_start_time.setText("开始时间：   " + start_time + "  上午");
                            } else {
                                start_launch_time = "0";
                                tv_start_time.setText("开始时间：   " + start_time + "  下午");
                            }

                        } else {
                            Util.toast("开始时间要小于结束时间");
                        }
                        break;
                    case END_TIME_TYPE:
                        // End needs either no start yet or a time strictly later than the start.
                        if (null == start_date || date.getTime() > start_date.getTime()) {
                            end_date = date;

                            end_time = getTime(date, "yyyy-MM-dd HH:mm");

                            if (AM_PM == 0) {
                                end_launch_time = "1";
                                tv_end_time.setText("结束时间：   " + end_time + "  上午");
                            } else {
                                end_launch_time = "0";
                                tv_end_time.setText("结束时间：   " + end_time + "  下午");
                            }

                        } else {
                            Util.toast("结束时间要大于开始时间");
                        }
                        break;
                }
            }
        });

    }

    private void initPhotoUrl2View() {
        ArrayList<String> urlList = Util.getUrls(getIntent().getStringExtra("newsurl"), "@300w_300h_0e_100sh.jpg", "@900w_506h_0e_100sh.jpg");

        LogUtil.i(TAG, "urlList size = " + urlList.size());

        // The adapter is created once and later only rebound, so the click listener is attached a
        // single time.
        if (adapter == null) {
            adapter = new GridPhotoAdapter(this, urlList, false, 4);
            adapter.setOnItemClickListener(new GridPhotoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt) {
                    //可以进行放大大图的操作
                    Intent intent = new Intent(OAAttentionApplyActivity.this, ImagePagerActivity.class);
                    // The pager gets the full list built from newsurl with the large size suffix
                    // and opens at the tapped position.
                    intent.putExtra("image_urls", Util.getImageOriginalList(newsurl, "@900w_506h_0e_100sh.jpg"));
                    intent.putExtra("image_index", position);
                    startActivity(intent);
                }
            });
            xg_photo.setAdapter(adapter);
        } else {
            adapter.bindData(urlList);
        }
    }

    @Override
    protected void setListenerToView() {

        back.setOnClickListener(this);
        mFinish.setOnClickListener(this);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        tv_attention_type.setOnClickListener(this);
        tv_approver.setOnClickListener(this);
        tv_announce_people.setOnClickListener(this);
        tv_clear_photo.setOnClickListener(this);

        // Leave type choices come back through onItemClickListener.
        spinerWindow.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.back:
                // The back arrow asks before leaving, like the system back key.
                dialog.show();
                break;
            case R.id.tv_right:
                checkData();
                break;
            case R.id.tv_start_time:
                hideSoftInputView();
                // Must be set before show so the shared picker callback knows which field to fill.
                TIME_TYPE = START_TIME_TYPE;
                if (!pvTime.isShowing()) pvTime.show();
                break;
            case R.id.tv_end_time:
                hideSoftInputView();
                TIME_TYPE = END_TIME_TYPE;
                if (!pvTime.isShowing()) pvTime.show();
                break;
            case R.id.tv_attention_type:
                hideSoftInputView();
                if (!spinerWindow.isShowing()) {
                    spinerWindow.setWidth(tv_attention_type.getWidth());
                    // Opens as wide as the type row, with the current pos passed in.
                    spinerWindow.showWithPos(tv_attention_type, pos);
                }
                break;
            case R.id.tv_clear_photo:
                // Confirming creates photoProvider. From then on checkData uploads photos first
                // and getUpdateParams sends the provider's urls instead of the original string.
                DeleteDialog deleteDialog = new DeleteDialog(this);
                deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), "是否清除所有图片，重新选择本地图片？");
                deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
                    @Override
                    public void deleteCallback(int position) {
                        tv_clear_photo.setVisibility(View.GONE);
                        initProvider();
                    }
                });
                deleteDialog.show();
                break;
            case R.id.tv_announce_people:
                Intent intents = new Intent(this, SelectAnnouncePeopleActivity.class);
                // Passes the ids from the last picker result; the result is handled under request
                // code 10.
                intents.putExtra("selectItemIds", selectItemIds);
                startActivityForResult(intents, 10);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.tv_approver://审批人
                // The ApproverActivity result comes back under request code 1.
                Intent i = new Intent(this, ApproverActivity.class);
                i.putExtra("type", "1");
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            default:
                break;
        }
    }

    private void submitUpdateReq() {
        // Final link of the submit chain, reached from fileProvider's success callback. Adds a
        // body array with one managerid/mobile object per notified person; with no list the array
        // is empty.
        JSONObject requestParams = getUpdateParams().getJsonObject();

        JSONArray body = new JSONArray();
        try {
            if (mSelects != null) {
                for (ApproverBean bean : mSelects) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("managerid", bean.getManagerid());
                    jsonObject.put("mobile", bean.getMobile());
                    body.put(jsonObject);
                }
            }
            requestParams.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "submitUpdateReq: requestParams=" + requestParams);
        Util.showProgress(this, getString(R.string.progress_requesting), false);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "submitUpdateReq: response=" + response);
                try {
                    // Only code "0" counts as saved: it broadcasts the update, sets REQUESTCODE as
                    // the result code for the caller and closes. Any other code, or a response
                    // without a code, keeps the form open with a failure toast.
                    if ("0".equals(response.getString("code"))) {
                        sendBroadcast(new Intent(" com.norneren.home.activity_update_action"));
                        Util.toast(getString(R.string.ok_save_success));
                        hideSoftInputView();
                        setResult(REQUESTCODE);
                        finish();
                        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                    } else {
                        Util.showLongToast(getString(R.string.error_save_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.showLongToast(getString(R.string.error_save_fail));
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // A network failure also leaves the form filled, so the user can submit again.
                Util.hideProgress();
                error.printStackTrace();
                Util.showLongToast(getString(R.string.error_network_wrong));
            }
        });


    }

    private JsonRequest getUpdateParams() {
        // Reads the shared form state at submit time. pos is used as an index without a check,
        // which relies on checkData having rejected -1.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "81");
        req.put("action", ActionUtils.ACTION_ONE);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("beginDate", start_time);
        req.put("beginTime", start_launch_time);
        req.put("endDate", end_time);
        req.put("endTime", end_launch_time);
        req.put("type", mDatas.get(pos).getRedflagid());
        req.put("content", et_content.getText().toString().trim());
        // id is added only in edit mode.
        if (!TextUtils.isEmpty(id)) {
            req.put("id", id);
        }
        req.put("reviewerid", bean.getManagerid());

        // Sends the uploader's urls when photos were re-chosen, otherwise the photo string the
        // screen was opened with.
        if (null != photoProvider) {
            req.put("newsurl", photoProvider.getUrls().toString());
        } else {
            req.put("newsurl", getIntent().getStringExtra("newsurl"));
        }
        req.put("fileurl", fileProvider.getFileUrl());
        req.put("filename", fileProvider.getFileName());
        return req;
    }

    private void checkData() {
        // Checks run in order and stop at the first failure with its toast; a form with dates but
        // no type reports only the missing type. The approver check reads the label text, not
        // bean.
        if (TextUtils.isEmpty(start_time)) {
            Util.toast(getString(R.string.error_publish_start_time_empty));
        } else if (TextUtils.isEmpty(end_time)) {
            Util.toast(getString(R.string.error_publish_end_time_empty));
        } else if (pos == -1) {
            Util.toast(getString(R.string.error_no_attention_type));
        } else if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
            Util.toast(getString(R.string.error_no_reason));
        } else if (TextUtils.isEmpty(tv_approver.getText().toString().trim())) {
            Util.toast(getString(R.string.error_no_approver));
        } else {
            // Starts the upload chain; without photoProvider it begins at the file step.
            if (null != photoProvider) {
                photoProvider.uploadPhoto();
            } else {
                fileProvider.uploadFile();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and resume here pair with page end and pause in onPause for the analytics
        // agent.
        MobclickAgent.onPageStart(UmengEventKey.oa_apply_attention);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.oa_apply_attention);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.oa_apply_attention);
        MobclickAgent.onPause(this);
    }


    @Override
    public void onItemClickListener(String s, String id, int mPos, int typeClick) {
        // Replaces the whole label, so the star is dropped; pos becomes the index that
        // getUpdateParams maps to a type id.
        tv_attention_type.setText("请假类型：   " + s);
        pos = mPos;
    }

    @Override
    public void onItemBeanListener(HonourLabelBean bean, int pos) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both providers see every result first so they can pick out their own request codes; the
        // switch below handles the approver (1) and notify (10) pickers.
        if (null != photoProvider) {
            photoProvider.onActivityResult(requestCode, resultCode, data);
        }
        fileProvider.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1://审批人
                if (data != null) {
                    bean = (ApproverBean) data.getParcelableExtra("bean");
                    tv_approver.setText(bean.getName());
                    // Saved so the next new request preloads this approver in setIntentData.
                    LemiApp.getInstance().setSharedPreferencesValues("KEY_OA_approver_Attention_ID", bean.getManagerid());
                    LemiApp.getInstance().setSharedPreferencesValues("KEY_OA_approver_Attention_NAME", bean.getName());

                }
                break;
            case 10://通知人
                if (data != null) {
                    mSelects = (List<ApproverBean>) data.getSerializableExtra("bean");
                    selectItemIds= data.getStringArrayListExtra("selectItemIds");
                }
                // setNoticeNames appends, so the builder is cleared first or names would repeat.
                // This also runs on cancel, redrawing the previous list.
                builderName.setLength(0);
                setNoticeNames();
                break;
        }
    }

    /**
     * Joins names with a full-width comma between items only: three people give "A，B，C" and one
     * gives just "A". A null list leaves the label unchanged. It appends to builderName, so
     * callers must clear it first when rebuilding.
     */
    public void setNoticeNames() {
        if (mSelects != null) {
            for (int i = 0; i < mSelects.size(); i++) {
                builderName.append(mSelects.get(i).getName());
                if (mSelects.size() > 1 && i != mSelects.size() - 1) {
                    builderName.append("，");
                }
            }
            tv_announce_people.setText(builderName.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back only leaves the screen through the dialog's confirm.
        hideSoftInputView();
        dialog.show();
    }
}
