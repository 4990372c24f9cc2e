/*
 * Lets a user compose and publish a practical activity: pick a term, grade and class from a
 * three-tab drop-down menu, enter a title and content, choose start and end times, optionally
 * attach one photo and pick an evaluation item, then post it all to the JSON service. On load it
 * first fetches the term and grade/class lists, and only after that request succeeds does it fetch
 * the per-grade evaluation items that the evaluation picker screen receives. Publishing validates
 * the form, then uploads the photo through the provider, and the provider's success callback sends
 * the actual submit request, whose reply decides whether the screen closes. The selection fields
 * are the state that the drop-down listeners, the picker results and the request builder share.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.common.base.BaseNotListviewActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.jf.component.DropDownMenu;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.GradeAttainmentBean;
import com.norneren.home.bean.GradeItemQeidBean;
import com.norneren.home.bean.GradeQeidBean;
import com.norneren.home.bean.ScoreAnalyzeConditionBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.school.adapter.ListDropDownAdapter;
import com.norneren.util.TimeUtil;
import com.norneren.view.EmojiFilter;
import com.norneren.view.UploadOnePhotoProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PracticalAddActivity extends BaseNotListviewActivity {

    private String TAG = PracticalAddActivity.class.getSimpleName();


    private TextView tv_common_title, tv_right;
    private ImageView back;
    private DropDownMenu mDropDownMenu;
    private EditText et_title, et_content;
    private TextView tv_start_time, tv_end_time, tv_comment;
    private LinearLayout ll_start_time, ll_end_time, ll_comment;
    private View contentView;

    /**
     * Tab order here must match the order views are added to popupViews, since the menu pairs them
     * by index; index 2 is also reused as the class tab's reset text.
     */
    private String[] headers = {"学期", "年级", "班级"};  //下拉菜单标题
    private List<View> popupViews = new ArrayList<>();  //PopupWindow数据源

    private ListView yearView, gradeView, classView;
    private ListDropDownAdapter yearAdapter, gradeAdapter, classAdapter;

    private RelativeLayout rl_select_picture;    //图片上传区域
    private ImageView iv_photo;  //上传图片区域
    private UploadOnePhotoProvider provider;

    private List<ScoreAnalyzeConditionBean.SchoolYearBean> yearDataList = new ArrayList<>();
    private List<ScoreAnalyzeConditionBean.ClassInfoBean> classInfoDataList = new ArrayList<>();

    /**
     * Start as empty arrays so the adapters can be built before the server data arrive, and are
     * replaced wholesale when the condition reply is parsed.
     */
    private String[] yearDataArray = new String[0];
    private String[] gradeDataArray = new String[0];
    private String[] classDataArray = new String[0];

    /**
     * These selections start empty, and doSaveEvent uses TextUtils.isEmpty on them to tell whether
     * the user has picked anything yet.
     */
    private String yearid = "";//年份id
    private String yearname = ""; //所选的年份文字内容，2016~2017学年
    private String gradeid = "";  //所选的班级或年级id
    private String gradename = "";  //所选的班级或年级的文字内容，高一，高二等
    private String classid = "";  //所选班级id
    private String classname = ""; //所选班级文字内容，1班、2班等
    private String start_time = "";  //开始时间
    private String end_time = "";  //结束时间

    /**
     * Kept as Date objects alongside the formatted strings so the picker can compare start and end
     * by millisecond value.
     */
    private Date start_date, end_date;
    /**
     * Records which field the shared time picker should fill; it must be set just before
     * timePickerView.show(), because the select listener reads it only when a time is confirmed.
     */
    private static int TIME_TYPE;
    private static final int START_TIME_TYPE = 1;
    private static final int END_TIME_TYPE = 2;
    private TimePickerView timePickerView;

    /**
     * Classes of the currently selected grade; drop-down position n maps to element n - 1, because
     * position 0 is the extra unrestricted entry.
     */
    private ArrayList<ScoreAnalyzeConditionBean.ClassInfoBean.ClasslistBean> classlist;

    private GradeItemQeidBean selItemQeidBean;  //选择的评价要素

    /**
     * Filled by doGradeQeIdReuslt and searched by gradeid when the evaluation picker is opened;
     * stays empty until the second load request succeeds.
     */
    private List<GradeAttainmentBean> gradeAttainmentBeanList = new ArrayList<>();  //年级达成度全部数据


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practical);
        initActivity();
    }

    @Override
    protected void initView() {
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        mDropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(R.string.publish);
        back = (ImageView) findViewById(R.id.back);

        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);

        tv_common_title.setText("发布实践活动");

        // Order matters: initDropDownView creates the three list views that the listeners attach
        // to and that initContentView hands to the menu through popupViews.
        initDropDownView();
        initDropDownListener();
        initContentView();
        initTimePickerView();
    }

    private void initContentView() {
        // The form body is inflated separately and passed to the drop-down menu as its content, so
        // the form widgets below must be looked up in contentView rather than in the activity
        // layout.
        contentView = LayoutInflater.from(this).inflate(R.layout.content_practical_add, null);
        mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, contentView);

        // Reassigns the editors found in initView; from here on the fields point at the copies
        // inside the menu's content view, which are the ones read on save.
        et_title = (EditText) contentView.findViewById(R.id.et_title);
        et_content = (EditText) contentView.findViewById(R.id.et_content);

        tv_start_time = (TextView) contentView.findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) contentView.findViewById(R.id.tv_end_time);
        tv_comment = (TextView) contentView.findViewById(R.id.tv_comment);
        ll_start_time = (LinearLayout) contentView.findViewById(R.id.ll_start_time);
        ll_end_time = (LinearLayout) contentView.findViewById(R.id.ll_end_time);
        ll_comment = (LinearLayout) contentView.findViewById(R.id.ll_comment);

        rl_select_picture = (RelativeLayout) contentView.findViewById(R.id.rl_select_picture);
        iv_photo = (ImageView) contentView.findViewById(R.id.iv_photo);

        // Only emoji input is filtered; length and other characters pass through unchanged.
        et_title.setFilters(new InputFilter[]{new EmojiFilter()});
        et_content.setFilters(new InputFilter[]{new EmojiFilter()});

        initProvider();
    }

    /**
     * Sets up the single-photo picker; its success callback is the hook that continues publishing
     * once the upload has finished.
     */
    private void initProvider() {
        provider = new UploadOnePhotoProvider(this, rl_select_picture, iv_photo);
        provider.setMaxPhotoCount(1);
        provider.setPictureIndex(0);
        provider.setUrlPathKey("other/");
        provider.setCallback(new UploadOnePhotoProvider.Callback() {

            @Override
            public void onTakePhoto(Intent intent) {
                // The photo intent is started from this activity, so its result comes back through
                // onActivityResult, which forwards every result to the provider.
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onZoomPicture(Intent intent) {
            }

            @Override
            public void onSuccess() {
                //图片上传成功后提交数据
                submitData2Server();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    private void initDropDownView() {

        yearView = new ListView(this);
        yearView.setDividerHeight(0);
        // Arrays.asList wraps the empty starting arrays; the adapters are refreshed later through
        // setDatasAndNotify with the server data.
        yearAdapter = new ListDropDownAdapter(this, Arrays.asList(yearDataArray));
        yearView.setAdapter(yearAdapter);

        gradeView = new ListView(this);
        gradeView.setDividerHeight(0);
        gradeAdapter = new ListDropDownAdapter(this, Arrays.asList(gradeDataArray));
        gradeView.setAdapter(gradeAdapter);

        classView = new ListView(this);
        classView.setDividerHeight(0);
        classAdapter = new ListDropDownAdapter(this, Arrays.asList(classDataArray));
        classView.setAdapter(classAdapter);

        popupViews.add(yearView);
        popupViews.add(gradeView);
        popupViews.add(classView);
    }

    private void initDropDownListener() {

        yearView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                yearAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(yearDataArray[position]);
                // yearDataArray was built from yearDataList in the same order, so the clicked
                // position indexes both lists consistently.
                yearid = yearDataList.get(position).getYearid();
                yearname = yearDataList.get(position).getYear();
                mDropDownMenu.closeMenu();
                LogUtil.d(TAG, yearid);
            }
        });

        gradeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gradeAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(gradeDataArray[position]);
                // Local shadows the field; the field is only updated when the clicked grade
                // differs, so reselecting the current grade keeps the chosen class and evaluation
                // item.
                String gradeid = classInfoDataList.get(position).getGradeid();
                if (gradeid != null && !gradeid.equals(PracticalAddActivity.this.gradeid)) {
                    PracticalAddActivity.this.gradeid = gradeid;
                    PracticalAddActivity.this.gradename = classInfoDataList.get(position).getGradename();  //高一、高二等

                    //更新显示班级
                    clearAndSetClassInfo(position);
                }
                mDropDownMenu.closeMenu();
                LogUtil.d(TAG, gradeid);
                LogUtil.d(TAG, gradename);
            }
        });

        classView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                classAdapter.setCheckItem(position);
                // Position 0 is the unrestricted entry, so the tab falls back to the plain class
                // header instead of showing that label.
                mDropDownMenu.setTabText(position == 0 ? headers[2] : classDataArray[position]);
                mDropDownMenu.closeMenu();
                if (position == 0) {//不限时classid为null
                    classid = null;
                    classname = "班级";
                } else {
                    // Guard covers a grade whose class list was empty or missing, in which case
                    // the previous classid and classname are left as they were.
                    if (classlist != null && classlist.size() != 0) {
                        // Offset by one for the leading unrestricted entry: with classes [A, B],
                        // position 2 gives classlist.get(1), which is B.
                        classid = classlist.get(position - 1).getClassid();
                        classname = classlist.get(position - 1).getClassname();
                    }
                }
                LogUtil.d(TAG, classid);
            }
        });
    }

    /**
     * Resets everything that depends on the grade, then rebuilds the class drop-down from the
     * grade at the given position of classInfoDataList.
     */
    private void clearAndSetClassInfo(int position) {
        //切换年级后清空已选的评价要素和班级
        selItemQeidBean = null;
        tv_comment.setText("");
        classid = null;
        classname = "班级";
        classAdapter.setCheckItem(0);
        mDropDownMenu.setClassText(headers[2]);

        ScoreAnalyzeConditionBean.ClassInfoBean classInfoBean = classInfoDataList.get(position);
        if (classInfoBean != null) {
            classlist = (ArrayList<ScoreAnalyzeConditionBean.ClassInfoBean.ClasslistBean>) classInfoBean.getClasslist();
            // When the new grade has no classes, the previous grade's class entries stay in the
            // adapter and in classlist is now null or empty, so class clicks change nothing.
            if (classlist != null && classlist.size() != 0) {
                // One slot larger than the class count to make room for the leading unrestricted
                // entry; three classes give an array of length 4.
                classDataArray = new String[classlist.size() + 1];
                classDataArray[0] = "不限";

                for (int i = 0; i < classlist.size(); i++) {
                    classDataArray[i + 1] = classlist.get(i).getClassname();
                }
                classAdapter.setDatasAndNotify(Arrays.asList(classDataArray));
            }
        }
    }

    private void initTimePickerView() {
        // A single picker instance serves both the start and end fields; TIME_TYPE decides which
        // one a confirmed date fills.
        timePickerView = new TimePickerView(this, TimePickerView.Type.ALL);
        timePickerView.setTime(new Date());
        timePickerView.setCyclic(false);
        timePickerView.setCancelable(true);
        timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                // Formatted to minute precision for display and for the request body.
                String timeStr = TimeUtil.getString("yyyy-MM-dd HH:mm", date);
                switch (TIME_TYPE) {
                    case START_TIME_TYPE:
                        if (end_date != null) {
                            // Equal times are rejected as well: with an end of 10:00, picking a
                            // start of 10:00 shows the toast and leaves the start unchanged.
                            if (end_date.getTime() <= date.getTime()) {
                                Util.toast("开始时间不能大于结束时间");
                                return;
                            }
                        }
                        start_date = date;
                        start_time = timeStr;
                        tv_start_time.setText(timeStr);
                        break;

                    case END_TIME_TYPE:
                        if (start_date != null) {
                            // Mirror check for the end field; the comparison is only made once the
                            // other side has been chosen, so either field can be set first.
                            if (date.getTime() <= start_date.getTime()) {
                                Util.toast("结束时间要大于开始时间");
                                return;
                            }
                        }
                        end_date = date;
                        end_time = timeStr;
                        tv_end_time.setText(timeStr);
                        break;


                }
            }
        });
    }


    @Override
    protected void setListenerToView() {
        // The ll_ views are assigned in initContentView, so this must run after initView or these
        // calls would hit null fields.
        super.setListenerToView();
        this.back.setOnClickListener(this);

        this.tv_right.setOnClickListener(this);
        this.ll_start_time.setOnClickListener(this);
        this.ll_end_time.setOnClickListener(this);
        this.ll_comment.setOnClickListener(this);
    }

    @Override
    protected void requestNetworkData() {
        super.requestNetworkData();

        // Starts the two-step load; the evaluation-item request is only sent from this request's
        // success callback.
        queryGradeAndClassInfoByServer();
    }

    @Override
    public void onClick(View v) {
        // Closes the keyboard for every click before dispatching by view id.
        hideSoftInputView();
        switch (v.getId()) {

            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;

            case R.id.tv_right:
                LogUtil.d(TAG, "发布");
                doSaveEvent();
                break;

            case R.id.ll_comment:
                LogUtil.d(TAG, "选择评价要素");
                // The item list is per grade, so a grade must be chosen before the picker can be
                // offered.
                if (TextUtils.isEmpty(gradeid)) {
                    Util.toast("请先选择年级");
                    return;
                }

                List<GradeQeidBean> gradeQeidBeens = getGradeQeidData();
                if (gradeQeidBeens == null || gradeQeidBeens.size() == 0) {
                    Util.toast("未获取到评价要素数据。");
                    return;
                }

                // Copied into an ArrayList because putParcelableArrayListExtra requires that type.
                ArrayList<GradeQeidBean> beanList = new ArrayList<>();
                beanList.addAll(gradeQeidBeens);

                Intent intent = new Intent(PracticalAddActivity.this, PracticalSelQeidActivity.class);
                intent.putParcelableArrayListExtra("data", beanList);
                // Request code 117 is matched in onActivityResult to read the chosen item back.
                startActivityForResult(intent, 117);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;

            case R.id.ll_start_time:
                LogUtil.d(TAG, "选择开始时间");
                TIME_TYPE = START_TIME_TYPE;
                timePickerView.show();
                break;

            case R.id.ll_end_time:
                LogUtil.d(TAG, "选择结束时间");
                TIME_TYPE = END_TIME_TYPE;
                timePickerView.show();
                break;

        }
    }

    /**
     * 根据当前成功选择的gradeid，获取评价要素数据
     *
     * @return
     */
    private List<GradeQeidBean> getGradeQeidData() {
        // Linear search by gradeid; returns the first grade entry that matches, or null when the
        // item data have not loaded or hold no entry for that grade.
        for (GradeAttainmentBean gradeAttainmentBean : gradeAttainmentBeanList) {
            if (gradeid.equals(gradeAttainmentBean.getGradeid())) {
                return gradeAttainmentBean.getGradeQeidBeans();
            }
        }

        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //通用统计
        MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onResume(this);
        //自定义统计
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the provider's list of selected bitmaps when the screen is torn down.
        provider.clearSelectBitmapList();
    }

    //保存操作
    private void doSaveEvent() {
        // Trimmed only for validation; doAdd reads the editors again and sends their untrimmed
        // text.
        String title = et_title.getText().toString().trim();
        String content = et_content.getText().toString().trim();
        // Checks run in a fixed order and only the first failure is reported; all of them must
        // pass before the upload starts.
        if (TextUtils.isEmpty(yearid) || TextUtils.isEmpty(gradeid) || TextUtils.isEmpty(classid)) {
            Util.toast("请选择学期、年级、班级。");

        } else if (TextUtils.isEmpty(title)) {
            Util.toast("请输入活动名称");

        } else if (TextUtils.isEmpty(content)) {
            Util.toast("请输入活动内容");

        } else if (TextUtils.isEmpty(tv_start_time.getText().toString())) {
            Util.toast("请选择开始时间");

        } else if (TextUtils.isEmpty(tv_end_time.getText().toString())) {
            Util.toast("请选择结束时间");

        } else {
            // Does not submit directly: submission happens in the provider's onSuccess callback
            // after the upload completes.
            provider.uploadPhoto();
        }
    }

    private void submitData2Server() {
        // The progress dialog is hidden in both the success and the error listener, so it cannot
        // outlive the request.
        showMyProgress(getString(R.string.submit_request_please_wait));
        JsonRequest request = doAdd();
        JSONObject jo = request.getJsonObject();
        LogUtil.d(TAG, "submitData2Server:" + jo.toString());

        JsonObjectRequest req = new JsonObjectRequest(Constants.MT_JSON_SERVICE, jo, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jo) {

                LogUtil.d(TAG, "submitData2Server:" + jo.toString());
                hideMyProgress();
                doResult(jo);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                hideMyProgress();
                LogUtil.d(TAG, error);
                Util.toast(getResources().getString(R.string.no_connection_title));
            }
        });
        // Queued on the application's shared request queue; the reply arrives asynchronously in
        // the listeners above.
        PracticalAddActivity.this.getApp().addToRequestQueue(req);
    }

    /**
     * Builds the publish request body from the current selections and form fields, reading the
     * values at submit time rather than caching them.
     */
    private JsonRequest doAdd() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "88");
        req.put("action", "5");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());

        req.put("yearid", yearid);
        req.put("gradeid", gradeid);
        req.put("classid", classid);
        req.put("title", et_title.getText().toString());
        req.put("content", et_content.getText().toString());
        req.put("opername", getApp().getMy().getUserName());

        req.put("sid", getApp().getMy().getSid());
        // The photo URL is only sent when the provider reports one, so publishing without a photo
        // leaves the key out entirely.
        if (!TextUtils.isEmpty(provider.getUrls())) {
            req.put("photourl", provider.getUrls());
        }
        req.put("begin_time", tv_start_time.getText().toString());
        req.put("end_time", tv_end_time.getText().toString());

        // The evaluation item is optional and is only added when one has been selected and carries
        // an id.
        if (selItemQeidBean != null && selItemQeidBean.getQ2id() != null) {
            req.put("q2id", selItemQeidBean.getQ2id());
        }
        return req;
    }

    private void doResult(JSONObject jo) {
        try {
            // A code of "0" is treated as success; any other code shows the failure toast and
            // keeps the form open so the user can retry.
            if ("0".equals(jo.getString("code"))) {

                // Result code 1 tells the launching screen that something was published.
                setResult(1);
                hideSoftInputView();
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                Util.toast(R.string.publish_successfully);

            } else {
                Util.toast(R.string.publish_failed);
            }
        } catch (Exception ex) {
            LogUtil.d(TAG, "qry call out", ex);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result goes to the provider first so it can handle its own photo request codes;
        // the switch below only handles the evaluation picker.
        provider.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 117:
                if (intent != null) {
                    // The picker can ask to clear the current choice instead of returning a new
                    // one; in that case the bean extra is ignored.
                    boolean isClearQeid = intent.getBooleanExtra("clearQeid", false);
                    if (isClearQeid) {
                        selItemQeidBean = null;
                        tv_comment.setText("");
                        return;
                    }
                    // A null bean leaves the label untouched but still clears the stored
                    // selection.
                    selItemQeidBean = intent.getParcelableExtra("bean");
                    if (selItemQeidBean != null && selItemQeidBean.getQ2name() != null)
                        tv_comment.setText(selItemQeidBean.getQ2name());
                }
                break;

            default:
                break;
        }
    }

    /**
     * 查询年级和班级选择信息
     */
    private void queryGradeAndClassInfoByServer() {
        // Non-cancelable progress dialog; it is hidden before the second request opens its own.
        Util.showProgress(this, getString(R.string.progress_requesting), false);
        JSONObject requestParams = getGradeAndClassInfoParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + requestParams);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject result) {

                LogUtil.d(TAG, "onMySuccess: response=" + result);
                doConditionReuslt(result);
                Util.hideProgress();
                // Chained here so the evaluation items are only requested after the term and class
                // data have been handled.
                queryGradeQeIdByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.hideProgress();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    private JsonRequest getGradeAndClassInfoParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "88");
        req.put("action", ActionUtils.ACTION_ONE);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        return req;
    }

    /**
     * Parses the condition reply into the term list and per-grade class lists and refreshes all
     * three drop-downs; nothing changes unless the code is "0".
     */
    private void doConditionReuslt(JSONObject response) {
        try {
            if ("0".equals(response.getString("code"))) {
                // getJSONArray throws when a key is missing, which skips the whole update and
                // leaves the previous lists in place.
                JSONArray yearArray = response.getJSONArray("school_year");
                JSONArray classInfoArray = response.getJSONArray("classInfo");

                yearDataList = parseYearItems(yearArray, ScoreAnalyzeConditionBean.SchoolYearBean.class);
                classInfoDataList = parseClassInfoItems(classInfoArray, ScoreAnalyzeConditionBean.ClassInfoBean.class);
                yearDataArray = new String[yearDataList.size()];
                gradeDataArray = new String[classInfoDataList.size()];

                for (int i = 0; i < yearDataList.size(); i++) {
                    yearDataArray[i] = yearDataList.get(i).getYear();
                }

                for (int i = 0; i < classInfoDataList.size(); i++) {
                    gradeDataArray[i] = classInfoDataList.get(i).getGradename();
                }

                //默认使用第一个年级的班级列表
                ScoreAnalyzeConditionBean.ClassInfoBean classInfoBean = classInfoDataList.isEmpty() ? null : classInfoDataList.get(0);
                if (classInfoBean != null) {
                    //获取班级列表
                    classlist = (ArrayList<ScoreAnalyzeConditionBean.ClassInfoBean.ClasslistBean>) classInfoBean.getClasslist();
                    if (classlist != null && classlist.size() != 0) {
                        // Same layout as in clearAndSetClassInfo: index 0 is the unrestricted
                        // entry and class i lands at index i + 1.
                        classDataArray = new String[classlist.size() + 1];
                        classDataArray[0] = "不限";

                        for (int i = 0; i < classlist.size(); i++) {
                            classDataArray[i + 1] = classlist.get(i).getClassname();
                        }
                        classAdapter.setDatasAndNotify(Arrays.asList(classDataArray));
                    }
                }

                yearAdapter.setDatasAndNotify(Arrays.asList(yearDataArray));
                gradeAdapter.setDatasAndNotify(Arrays.asList(gradeDataArray));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Gson turns the array's JSON text into a list of beans using the list type built from clazz.
     */
    private List<ScoreAnalyzeConditionBean.ClassInfoBean> parseClassInfoItems(JSONArray array, Class<ScoreAnalyzeConditionBean.ClassInfoBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    private List<ScoreAnalyzeConditionBean.SchoolYearBean> parseYearItems(JSONArray array, Class<ScoreAnalyzeConditionBean.SchoolYearBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    /**
     * 获取年级达成度信息列表、评价要素列表
     */
    private void queryGradeQeIdByServer() {
        Util.showProgress(this, getString(R.string.progress_requesting), false);
        JSONObject requestParams = getGradeQeIdParams().getJsonObject();
        LogUtil.d(TAG, "queryGradeQeIdByServer: requestParams=" + requestParams);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject result) {

                LogUtil.d(TAG, "queryGradeQeIdByServer: response=" + result);
                doGradeQeIdReuslt(result);
                Util.hideProgress();
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.hideProgress();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    private JsonRequest getGradeQeIdParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "88");
        req.put("action", "10");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        return req;
    }

    private void doGradeQeIdReuslt(JSONObject response) {
        try {
            // Uses the opt accessors so missing keys yield empty strings or null arrays instead of
            // throwing; only getJSONObject on a non-object element can throw.
            if ("0".equals(response.optString("code"))) {
                // Cleared first, so a JSONException part way through leaves only the grades parsed
                // before the failing element.
                gradeAttainmentBeanList.clear();

                JSONArray jsonArray = response.optJSONArray("qe_info");
                if (jsonArray != null) {

                    // These counters only feed the log lines after the loop.
                    int qeSize = 0;
                    int q2Size = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        GradeAttainmentBean gradeAttainmentBean = new GradeAttainmentBean();

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        gradeAttainmentBean.setGradeid(jsonObject.optString("gradeid"));
                        gradeAttainmentBean.setGradename(jsonObject.optString("gradename"));
                        gradeAttainmentBean.setGradeQeidBeans(new ArrayList<GradeQeidBean>());

                        //评价要素
                        JSONArray qeArray = jsonObject.optJSONArray("qelist");
                        // A grade without "qelist" is still kept with an empty item list, so
                        // opening the picker for it shows the no-data toast.
                        if (qeArray == null) {
                            gradeAttainmentBeanList.add(gradeAttainmentBean);

                        } else {

                            for (int qeIdx = 0; qeIdx < qeArray.length(); qeIdx++) {
                                GradeQeidBean gradeQeidBean = new GradeQeidBean();

                                JSONObject qeObject = qeArray.getJSONObject(qeIdx);
                                gradeQeidBean.setQeid(qeObject.optString("qeid"));
                                gradeQeidBean.setQename(qeObject.optString("qename"));
                                gradeQeidBean.setItemQeidBeans(new ArrayList<GradeItemQeidBean>());
                                qeSize++;

                                //评价要素子项
                                JSONArray q2Array = qeObject.optJSONArray("q2list");
                                // An item group without "q2list" is kept with an empty sub-item
                                // list.
                                if (q2Array == null) {
                                    gradeAttainmentBean.getGradeQeidBeans().add(gradeQeidBean);

                                } else {
                                    for (int q2Idx = 0; q2Idx < q2Array.length(); q2Idx++) {
                                        GradeItemQeidBean itemQeidBean = new GradeItemQeidBean();

                                        JSONObject q2Object = q2Array.getJSONObject(q2Idx);
                                        itemQeidBean.setQ2id(q2Object.optString("q2id"));
                                        itemQeidBean.setQ2name(q2Object.optString("q2name"));
                                        gradeQeidBean.getItemQeidBeans().add(itemQeidBean);
                                        q2Size++;
                                    }
                                    gradeAttainmentBean.getGradeQeidBeans().add(gradeQeidBean);
                                }
                            }
                            // Each grade is added once, after all its item groups have been
                            // attached.
                            gradeAttainmentBeanList.add(gradeAttainmentBean);
                        }
                    }

                    LogUtil.d(TAG, "gradeAttainmentBeanList size = " + gradeAttainmentBeanList.size());
                    LogUtil.d(TAG, "qe size = " + qeSize);
                    LogUtil.d(TAG, "q2 size = " + q2Size);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
