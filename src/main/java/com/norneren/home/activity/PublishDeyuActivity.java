/*
 * Lets a user publish a new scored record with a cause, a time, a period of the day, one prize
 * tag, selected classes and photos, or edit or delete an existing record passed in as the "bean"
 * extra. A non-null bean switches the screen into edit mode: the class, picture and prize sections
 * are hidden, and only save (action "36") and delete (action "37") requests are sent. In publish
 * mode, checkData validates the form, then asks Upload9PhotoProvider to upload photos. The
 * provider's onSuccess callback triggers sumbitUpdateReq, which posts the form fields, photo URLs,
 * chosen prize and selected classes. Prize and label lists are first drawn from ACache and then
 * refreshed by network requests that run one after another.
 */
package com.norneren.home.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;
import cc.leme.jf.common.base.LemePLVBaseActivity;
import cc.leme.jf.photo.util.Bimp;
import cc.leme.jf.view.SelectIntervalDialog;
import cc.leme.jf.view.TagAdapter;
import cc.leme.jf.view.TagFlowLayout;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.norneren.dialog.DeleteDialog;
import com.norneren.dialog.SelectTimeDialog;
import com.norneren.home.adapter.GridViewSelectClassAdapter;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.home.bean.PrizeBean;
import com.norneren.home.bean.ScoreDetailBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.util.ACache;
import com.norneren.util.TimeUtil;
import com.norneren.view.Upload9PhotoProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishDeyuActivity extends LemePLVBaseActivity {
    /**
     * Also used as the prefix of the ACache keys ("prize", "label") and of the analytics page
     * name, so changing it orphans previously cached lists.
     */
    private String TAG = PublishDeyuActivity.class.getSimpleName();
    private ImageView back;
    private TextView tv_please_time, tv_reason, show_not_data_tv, tv_score, tv_interval_time;
    private Button btn_publish_prize;
    private XGridView xgv_class;
    private Upload9PhotoProvider provider;

    /**
     * Replaced as a whole by doPrizeResult; an entry whose state is "1" is the one tag drawn as
     * selected.
     */
    private List<PrizeBean> prizeRows = new ArrayList<PrizeBean>();
    private List<HonourLabelBean> labelRows = new ArrayList<HonourLabelBean>();
    /**
     * Holds at most one prize, the last tag tapped, because onTagClick clears it before adding;
     * sumbitUpdateReq sends its contents as "body".
     */
    private List<PrizeBean> mSelectPrize = new ArrayList<PrizeBean>();
    /**
     * Filled from the app's class list when no classid extra is given; otherwise it gets the
     * single class built in doQueryResult.
     */
    private List<Classes> mClassRows = new ArrayList<Classes>();
    /**
     * Assigned in checkData just before upload; only entries with isSelect() true are sent as
     * "classes".
     */
    private List<Classes> mSelectClass = new ArrayList<Classes>();
    private GridViewSelectClassAdapter classAdapter;
    private TagAdapter commentAdapter;
    private TagFlowLayout prize_name_layout;

    private RelativeLayout rl_select_time, rl_select_reason, rl_select_interval_time;
    private String classid;
    private DeleteDialog deleteDialog;
    private SelectTimeDialog selectTimeDialog;
    /**
     * beforeCommentPos is the index in prizeRows of the selected tag, or -1 when none is selected;
     * resetState and onTagClick rely on that -1 sentinel.
     */
    private int beforePos = -1, beforeCommentPos = -1;
    private OptionsPickerView scorePickerView;
    private ArrayList<String> scoreList = new ArrayList<String>();
    private LinearLayout ly_score;
    /**
     * Holds a scoreList entry such as "5" or "-3"; it stays null until picked or loaded in edit
     * mode, and both submit paths refuse to send while it is empty.
     */
    private String score;
    private DatePickerDialog dialog;
    /**
     * opertime uses the "yyyy-MM-dd HH:mm:ss" format the server receives, while tv_please_time
     * shows only minutes; label is the cause text sent as "cause".
     */
    private String opertime, label;
    private TimePickerView pvTime;
    /**
     * Index into periodData: 0 is the whole day, 1 the morning, 2 the afternoon; it is sent as its
     * string value, e.g. "2".
     */
    private int period = 0;
    private String[] periodData = new String[]{"全天", "上午", "下午"};
    private SelectIntervalDialog selectintervalDialog;
    private ACache aCache;
    /**
     * Non-null only when editing an existing record; most branches in this class test it to choose
     * between publish and edit behaviour.
     */
    private ScoreDetailBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_deyu);
        // The picker is built here with scoreList while it is still empty; initData later fills
        // the same list object. The dialogs are created before initActivity so that views and
        // listeners set up afterwards can use them.
        initOptionsPickerView();
        initDateDialog();
        initDeleteDialog();
        initActivity();
    }

    private void initClassData2View() {
        classid = getIntent().getStringExtra("classid");
        // Without a classid extra, every class from the app list is offered for selection; with
        // one, the grid waits for doQueryResult to add the single class.
        if (TextUtils.isEmpty(classid)) {
            //不是自己班级
            mClassRows = getApp().getClassesList();
            classAdapter = new GridViewSelectClassAdapter(this, mClassRows);
            xgv_class.setAdapter(classAdapter);
        }
        // The grid is made visible in both cases, so with a classid it shows as empty until the
        // class query answers.
        if (xgv_class.getVisibility() != View.VISIBLE) {
            xgv_class.setVisibility(View.VISIBLE);
        }
    }

    private void initDeleteDialog() {
        deleteDialog = new DeleteDialog(this);

        // Serves as the leave-confirmation shown by the back arrow and onBackPressed; confirming
        // finishes the screen and clears the selected-tag state.
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), getString(R.string.are_you_sure_to_leave));
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {

            @Override
            public void deleteCallback(int position) {
                hideSoftInputView();
                finish();
                resetState();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            }
        });
    }

    private void initDateDialog() {
        pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Both formats come from the same Date; e.g. a pick at 14:05 gives an opertime
                // ending in "14:05:00" and a label ending in "14:05".
                opertime = getTime(date, "yyyy-MM-dd HH:mm:ss");
                tv_please_time.setText(getTime(date, "yyyy-MM-dd HH:mm"));
            }
        });
        selectintervalDialog = new SelectIntervalDialog(this);
        selectintervalDialog.setButtonText("上午", "下午", "全天");
        selectintervalDialog.setTextColor();
        // Each callback fixes period and shows its periodData text: photographCallback gives 1,
        // selectPhotoCallback gives 2, and selectCanelCallback gives 0.
        selectintervalDialog.setListenerCallback(new SelectIntervalDialog.SelectPictureListenerCallback() {

            @Override
            public void photographCallback() {
                period = 1;
                tv_interval_time.setText(periodData[period]);
            }

            @Override
            public void selectPhotoCallback() {
                period = 2;
                tv_interval_time.setText(periodData[period]);
            }

            @Override
            public void selectCanelCallback() {
                period = 0;
                tv_interval_time.setText(periodData[period]);
            }
        });


    }

    private void initOptionsPickerView() {
        scorePickerView = new OptionsPickerView(this);
//一级
        scorePickerView.setPicker(scoreList);
        scorePickerView.setCancelable(true);
        scorePickerView.setTitle(getString(R.string.select_score));
        // Cyclic scrolling lets the list wrap from the last entry "-1" back to the first entry
        // "1".
        scorePickerView.setCyclic(true);
        scorePickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 indexes scoreList directly; e.g. index 0 gives "1", 19 gives "20", 20
                // gives "-20" and 39 gives "-1".
                score = scoreList.get(options1);
                // Negative scores are shown in blue (#32aaf6) and positive ones in red (#ff5454),
                // followed by the unit suffix.
                if (score.startsWith("-")) {
                    tv_score.setTextColor(Color.parseColor("#32aaf6"));
                } else {
                    tv_score.setTextColor(Color.parseColor("#ff5454"));
                }
                tv_score.setText(score + " 分");
            }
        });
    }

    @Override
    protected void initData() {
        // The cache holds the last successful prize and label responses, so loadLocalData can draw
        // lists before the network answers.
        aCache = ACache.get(FileManagerUtil.getDataCache());

        // Builds 40 entries: "1" to "20" first, then "-20" down to "-1", which sets the
        // index-to-score mapping used by the picker and by initData2View.
        for (int i = 1; i <= 20; i++) {
            scoreList.add("" + i);
        }

        for (int i = 20; i >= 1; i--) {
            scoreList.add("-" + i);
        }

        // A non-null bean marks edit mode; period defaults to 0 (whole day). In publish mode,
        // setCurrentTimeToview later overwrites period with a value from the current hour.
        bean = getIntent().getParcelableExtra("bean");
        period = getIntent().getIntExtra("period", 0);
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_please_time = (TextView) findViewById(R.id.tv_please_time);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        btn_publish_prize = (Button) findViewById(R.id.btn_publish_prize);
        ly_score = (LinearLayout) findViewById(R.id.ly_score);
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_interval_time = (TextView) findViewById(R.id.tv_interval_time);
        tv_interval_time.setText(getString(R.string.all_day));
        show_not_data_tv = (TextView) findViewById(R.id.show_not_data_tv);
        rl_select_time = (RelativeLayout) findViewById(R.id.rl_select_time);
        rl_select_reason = (RelativeLayout) findViewById(R.id.rl_select_reason);
        rl_select_interval_time = (RelativeLayout) findViewById(R.id.rl_select_interval_time);
        //获取系统时间
        Date date = new Date(System.currentTimeMillis());
        opertime = getTime(date, "yyyy-MM-dd HH:mm:ss");
        tv_please_time.setText(getTime(date, "yyyy-MM-dd HH:mm"));
        prize_name_layout = (TagFlowLayout) findViewById(R.id.prize_name_layout);
        xgv_class = (XGridView) findViewById(R.id.xgv_class);
        XGridView xgv_photo = (XGridView) findViewById(R.id.xgv_photo);
        provider = new Upload9PhotoProvider(this, xgv_photo);
        // Photos are uploaded first and the record is posted only from onSuccess; onFailed does
        // nothing, so the user stays on the form and can try again.
        provider.setCallback(new Upload9PhotoProvider.Callback() {
            public void onTakePhoto(Intent intent) {
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            public void onSuccess() {
                sumbitUpdateReq();
            }

            public void onFailed() {
            }
        });
        // Publish mode sets up the class grid and derives the period from the clock, while edit
        // mode hides the sections that cannot be edited and shows a delete action routed through
        // onClick.
        if (bean == null) {
            initClassData2View();
            setCurrentTimeToview();
            tv_common_title.setText(getString(R.string.publish_deyu_comment));
        } else {
            tv_common_title.setText(R.string.update);
            //点击修改
            findViewById(R.id.ll_select_class).setVisibility(View.GONE);
            findViewById(R.id.ll_picture).setVisibility(View.GONE);
            findViewById(R.id.ll_prize_data).setVisibility(View.GONE);
            TextView tv_right = (TextView) findViewById(R.id.tv_right);
            tv_right.setText(R.string.delete);
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(this);
            initData2View();
        }
    }

    private void initData2View() {
        // Only a stored time ending in ".0" is adopted, e.g. "…12:30:00.0" becomes "…12:30:00";
        // any other stored value leaves the current time set in initView.
        if (bean.getOpertime() != null && bean.getOpertime().endsWith(".0")) {
            opertime = bean.getOpertime().replace(".0", "");
            tv_please_time.setText(opertime);
        }
        // Disabling the row keeps the stored time from being changed during an edit.
        rl_select_time.setEnabled(false);
        // Here period comes unchanged from the intent extra, not from the clock.
        tv_interval_time.setText(periodData[period]);

        label = bean.getCause();
        tv_reason.setText(label == null ? "" : label);

        score = bean.getScore();
        if (!TextUtils.isEmpty(score)) {
            // A stored "+5" becomes "5" so it matches a scoreList entry; indexOf then finds index
            // 4, and "-5" would be found at index 35.
            if (score.contains("+")) {
                score = score.replace("+", "");
            }
            tv_score.setText(score + " 分");
            // 在分值列表中定位当前分数（含负分）
            int index = scoreList.indexOf(score);
            // Scores missing from the list, such as "0" or "25", are still shown as text but leave
            // the picker at its default position.
            if (index >= 0) {
                scorePickerView.setSelectOptions(index);
            }
        }
    }

    /**
     * 作用: 根据当前小时设置时段为上午或下午
     */
    private void setCurrentTimeToview() {
        // Hours 1 to 12 give the morning (1); hour 0 and hours 13 to 23 give the afternoon (2).
        // For example, 12 gives 1 and 13 gives 2.
        int hh = TimeUtil.getCurrentHHTime();
        if (hh > 0 && hh <= 12) {
            period = 1;
        } else {
            period = 2;
        }
        tv_interval_time.setText(periodData[period]);
    }

    protected void setListenerToView() {
        // The activity itself handles every click; onClick routes on the view id.
        back.setOnClickListener(this);
        rl_select_time.setOnClickListener(this);
        rl_select_interval_time.setOnClickListener(this);
        rl_select_reason.setOnClickListener(this);
        btn_publish_prize.setOnClickListener(this);
        ly_score.setOnClickListener(this);

    }

    @Override
    protected void requestNetworkData() {
        // Edit mode hides the prize section, so only labels are loaded. Publish mode draws cached
        // data first and then fetches prizes.
        if (bean != null) {
            queryLabelDataByServer();
        } else {
            loadLocalData();

            JSONObject jsonObject = getParams_2().getJsonObject();
            LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
            MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
                @Override
                public void onMySuccess(JSONObject response) {
                    // The label query is chained from both the success and the error callback, so
                    // it always follows the prize request instead of running at the same time.
                    queryLabelDataByServer();

                    LogUtil.d(TAG, "requestNetworkData: response=" + response);
                    try {
                        // Only a response with code "0" is cached and applied; anything else
                        // leaves the cached list on screen.
                        if ("0".equals(response.getString("code"))) {
                            aCache.put(TAG + "prize", response);
                            doPrizeResult(response);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onMyError(VolleyError error) {
                    queryLabelDataByServer();
                    error.printStackTrace();
                    Util.toast(getString(R.string.error_network_wrong));
                }
            });
        }
    }

    /**
     * 作用: 先读取本地数据
     */
    private void loadLocalData() {
        // Each cache key is read twice, once for the check and once for the value; both keys are
        // written only after a successful network response.
        if (aCache.getAsJSONObject(TAG + "prize") != null) {
            doPrizeResult(aCache.getAsJSONObject(TAG + "prize"));
        }
        if (aCache.getAsJSONObject(TAG + "label") != null) {
            doLabelResult(aCache.getAsJSONObject(TAG + "label"));
        }
    }

    private void doPrizeResult(JSONObject response) {
        try {
            // Rows are replaced, and the selection reset, only when "body" has at least one item;
            // an empty or missing body keeps the rows that were already shown, such as cached
            // ones.
            if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                JSONArray ja = response.getJSONArray("body");
                prizeRows = parseItems(ja, PrizeBean.class);
                beforeCommentPos = -1;
                mSelectPrize.clear();
            }
            // With no rows at all, no adapter is attached, so the tag layout stays empty.
            if (prizeRows.size() == 0) {
                return;
            }
            //获取从服务端请求回来数据
            //1、第一个参数：数据源
            commentAdapter = new TagAdapter<PrizeBean>(prizeRows) {

                @Override
                public View getView(ViewGroup parent, int position, PrizeBean prizeBean) {
                    //2、item的View
                    TextView tv = (TextView) LayoutInflater.from(PublishDeyuActivity.this).inflate(R.layout.item_sick_tag, parent, false);
                    //3、给item赋值
                    tv.setText(prizeBean.getAppraiseName());
                    // State "1" is the selected tag and gets white text on the checked background;
                    // any other state gets grey text on the normal background.
                    if (prizeBean.getState().equals("1")) {
                        //说明id是当前点击的 变了颜色
                        tv.setTextColor(Color.parseColor("#ffffff"));
                        tv.setBackgroundResource(R.drawable.checked_sick_bg);
                    } else {
                        tv.setTextColor(Color.parseColor("#666666"));
                        tv.setBackgroundResource(R.drawable.normal_sick_bg);
                    }
                    return tv;

                }

                //4、重写onSelected和onUnSelected方法
                @Override
                public void onSelect(ViewGroup parent, View view, int position) {
                }

                @Override
                public void onUnSelect(ViewGroup parent, View view, int position) {
                }

            };
            prize_name_layout.setAdapter(commentAdapter);
            prize_name_layout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                //5.重写Item的点击事件
                @Override
                public void onTagClick(ViewGroup parent, View view, int position) {
                    // Single choice: tapping a new tag selects it and clears the previous one,
                    // while tapping the selected tag again leaves it selected and only redraws.
                    if (beforeCommentPos != position) {
                        mSelectPrize.clear();
                        mSelectPrize.add(prizeRows.get(position));
                        //6、单选：选中当前项，取消之前选中的项
                        prizeRows.get(position).setState("1");
                        if (beforeCommentPos != -1) {
                            prizeRows.get(beforeCommentPos).setState("0");
                        }
                        beforeCommentPos = position;
                    }
                    commentAdapter.notifyDataSetChanged();
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    private void queryLabelDataByServer() {
        JSONObject jsonObject = getLabelParams().getJsonObject();
        LogUtil.d(TAG, "queryLabelDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                // Only when a classid was given does a successful label response, whatever its
                // code, start the class-name query; a network error skips it, so the class grid
                // then stays empty.
                if (!TextUtils.isEmpty(classid)) {
                    //从自己班级进入
                    submitQueryRequest();
                }
                LogUtil.d(TAG, "queryLabelDataByServer: response=" + response);
                try {
                    if ("0".equals(response.getString("code"))) {
                        // Cached under TAG + "label" so loadLocalData can show labels on the next
                        // visit before this request returns.
                        aCache.put(TAG + "label", response);
                        doLabelResult(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError error) {

                error.printStackTrace();
            }
        });
    }

    private void doLabelResult(JSONObject response) {
        try {
            if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                JSONArray ja = response.getJSONArray("body");
                // Updated in place with clear and addAll, keeping the same list object that
                // onClick passes to SelectTimeDialog; an empty body keeps the previous labels.
                labelRows.clear();
                labelRows.addAll(parseLabelItems(ja, HonourLabelBean.class));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The "no data" text reflects the list after this call, so cached labels hide it even when
        // the new response is empty.
        if (labelRows.size() > 0) {
            show_not_data_tv.setVisibility(View.GONE);
        } else {
            show_not_data_tv.setVisibility(View.VISIBLE);
        }
    }

    private JsonRequest getLabelParams() {
        // Uses the same cmd "78", tid "0" and identity fields as the other builders; only the
        // action selects the label list.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "78");
        req.put("action", ActionUtils.ACTION_SEN_BANPAI_PHOTO);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        return req;
    }


    private List<PrizeBean> parseItems(JSONArray array, Class<PrizeBean> clazz) {
        Gson gson = new Gson();
        // ListType wraps the element class so Gson can build a typed List from the JSON array
        // text.
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    private List<HonourLabelBean> parseLabelItems(JSONArray array, Class<HonourLabelBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    /**
     * Builds the prize-list request sent by requestNetworkData in publish mode.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "78");
        req.put("action", ActionUtils.ACTION_DEYU_COMMENT);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        return req;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                deleteDialog.show();
                break;
            case R.id.tv_right:
                //删除
                showDialog(false);
                break;
            case R.id.rl_select_time:
                pvTime.show();
                break;
            case R.id.btn_publish_prize: {
                // In edit mode only the score is required before the save confirmation; publish
                // mode runs the full checks in checkData.
                if (bean != null) {
                    //更新
                    if (TextUtils.isEmpty(score)) {
                        Util.toast(getString(R.string.please_give_score));
                        return;
                    }
                    showDialog(true);
                } else {
                    checkData();
                }
            }
            break;
            case R.id.rl_select_interval_time:
                selectintervalDialog.show();
                break;
            case R.id.rl_select_reason:
                // The cause dialog is created once and reused, keeping the labelRows list it was
                // given at creation.
                if (selectTimeDialog == null) {
                    selectTimeDialog = new SelectTimeDialog(this, labelRows);
                    selectTimeDialog.setIsCause(true);
                    selectTimeDialog.setCanceledOnTouchOutside(true);
                    selectTimeDialog.setHint(getString(R.string.please_input_reason));
                    selectTimeDialog.setListenerCallback(new SelectTimeDialog.SelectTimeCallback() {
                        @Override
                        public void setSelectCallback(HonourLabelBean bean) {
                            //内容
                            label = bean.getCause();
                            tv_reason.setText(label);
                        }
                    });
                }
                selectTimeDialog.showSelectDialog(label);
                break;
            case R.id.ly_score:
                //滑动按钮的选择
                if (scorePickerView.isShowing()) {
                    scorePickerView.dismiss();
                }
                scorePickerView.show();
                break;
            default:
                break;
        }

    }

    /**
     * Builds a new confirmation each time; isSave picks between the save prompt and the delete
     * prompt and the matching request.
     */
    private void showDialog(final boolean isSave) {
        final DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否保存修改？";
        if (!isSave) {
            title = "是否确定删除？";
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

    /**
     * Reached only through the provider's onSuccess after checkData has passed, so mSelectClass
     * and mSelectPrize already hold the user's choices.
     */
    private void sumbitUpdateReq() {
        JSONObject jsonObject = getUpdateParams().getJsonObject();
        JSONArray array = new JSONArray();
        JSONArray classArray = new JSONArray();

        try {
            for (PrizeBean bean : mSelectPrize) {
                JSONObject object1 = new JSONObject();
                object1.put("id", bean.getAppraiseId());
                object1.put("name", bean.getAppraiseName());
                array.put(object1);
            }

            // Only classes whose isSelect() is true are sent, e.g. 2 of 5 classes ticked gives a
            // two-element "classes" array.
            for (Classes bean : mSelectClass) {
                if (bean.isSelect()) {
                    JSONObject object1 = new JSONObject();
                    object1.put("id", bean.getClassid());
                    object1.put("name", bean.getClassname());
                    classArray.put(object1);
                }
            }

            jsonObject.put("classes", classArray);
            jsonObject.put("body", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "submitUpdateReq: requestParams=" + jsonObject);
        Util.showProgress(this, getString(R.string.progress_requesting), false);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "submitUpdateReq: response=" + response);
                try {
                    if ("0".equals(response.getString("code"))) {
                        Util.toast(getString(R.string.publish_successful));
                        // On success the tag state is cleared and result code 1 is set before
                        // finishing, so the calling screen receives 1.
                        resetState();
                        setResult(1);
                        finish();
                    } else {
                        Util.toast(getString(R.string.publish_failed));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.toast(getString(R.string.publish_failed));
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


    /**
     * Carries the form fields for publishing; period is sent as its index string and photourl as
     * the text of the provider's URL collection.
     */
    private JsonRequest getUpdateParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "78");
        req.put("action", ActionUtils.ACTION_CLASS_BRAND_VIDEO_PRAISE);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("opertime", opertime);
        req.put("cause", label);
        req.put("score", score);
        req.put("period", String.valueOf(period));
        req.put("photourl", provider.getUrls().toString());
        return req;
    }

    /**
     * Checks run in a fixed order: time, prize, at least one selected class, then score. The first
     * failure shows a toast and stops, and the cause is not checked. Upload starts only after all
     * checks pass.
     */
    private void checkData() {
        if (tv_please_time.getText().toString().trim().equals(getString(R.string.please_select))) {
            Util.toast(getString(R.string.please_select_time2));
            return;
        }

        if (mSelectPrize.size() == 0) {
            Util.toast(getString(R.string.please_select_comment));
            return;
        }
        // Without an adapter, e.g. before the class query answers, the raw mClassRows list is
        // checked instead.
        mSelectClass = classAdapter == null ? mClassRows : classAdapter.getData();
        boolean hasSelectedClass = false;
        for (Classes c : mSelectClass) {
            if (c.isSelect()) {
                hasSelectedClass = true;
                break;
            }
        }
        if (!hasSelectedClass) {
            Util.toast(getString(R.string.please_select_class));
            return;
        }

        if (TextUtils.isEmpty(score)) {
            Util.toast(getString(R.string.please_give_score));
            return;
        }
        provider.uploadPhoto();
    }

    /**
     * Back always asks for confirmation and does not call super, so leaving goes through
     * deleteDialog's callback.
     */
    public void onBackPressed() {
        deleteDialog.show();
    }

    /**
     * Clears the selection flags set on the row objects; in the shown code beforePos stays -1, so
     * only the prize flag is cleared.
     */
    public void resetState() {
        if (beforePos != -1) {
            mClassRows.get(beforePos).setState("0");
        }
        if (beforeCommentPos != -1) {
            prizeRows.get(beforeCommentPos).setState("0");
        }
    }

    /**
     * A new SimpleDateFormat is built on each call with the default locale and time zone, so the
     * result depends on the device settings.
     */
    public static String getTime(Date date, String timeFrmat) {
        SimpleDateFormat format = new SimpleDateFormat(timeFrmat);
        return format.format(date);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking and the event use the version-prefixed TAG; onPause ends the page with the
        // same name.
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

    public JsonRequest getQueryParams() {
        JsonRequest req = new JsonRequest();
        // Uses cmd "74" with the classid extra to look up the class name for the class the screen
        // was opened from.
        req.put("cmd", "74");
        req.put("action", ActionUtils.ACTION_PRIZE_LIST);
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        req.put("classid", classid);
        return req;
    }

    private void submitQueryRequest() {
        JSONObject request = getQueryParams().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                // The response is passed on whatever its code; doQueryResult checks the code
                // itself.
                LogUtil.d(TAG, response.toString());
                doQueryResult(response);
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.d(TAG, error);
                Util.toast(getString(R.string.no_connection_title));
            }
        });
    }

    private void doQueryResult(JSONObject response) {
        try {
            // On code "0" with a class name, one preselected class is appended and the grid
            // adapter is rebuilt. A non-"0" code is ignored without a message.
            if ("0".equals(response.getString("code"))) {
                String classname = response.optString("className");
                if (!TextUtils.isEmpty(classname)) {
                    Classes bean = new Classes(classid, classname);
                    bean.setSelect(true);
                    // Each successful call appends another entry, so the list grows if the query
                    // runs more than once.
                    mClassRows.add(bean);
                    //适配器设置数据源
                    classAdapter = new GridViewSelectClassAdapter(this, mClassRows);
                    //给gridview绑定adapter
                    xgv_class.setAdapter(classAdapter);
                } else {
                    Util.toast("未查询到班级信息");
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // Every exit path, whether success, delete, save or leave confirmation, runs this
        // override, which empties Bimp.tempSelectBitmapList and sets Bimp.max to 0 after the
        // activity finishes.
        super.finish();
        Bimp.tempSelectBitmapList.clear();
        Bimp.max = 0;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results, including TAKE_PHOTO started from onTakePhoto, to the provider
        // so it can add the photo.
        provider.onActivityResult(requestCode, resultCode, data);
    }

    private void saveData2Server() {
        // The progress indicator is hidden in both callbacks; on a non-"0" code the screen stays
        // open with a failure toast.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getSaveDataParams().getJsonObject();
        LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server: response=" + response);
                Util.hideProgress();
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
                Util.hideProgress();
            }

        });
    }

    /**
     * Edit save request: action "36" with the record id from bean plus the edited time, cause,
     * score and period; no photos, prize or classes are sent.
     */
    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "78");
        req.put("action", "36");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("id", bean.getId());
        req.put("sid", getApp().getMy().getSid());

        req.put("opertime", opertime);
        req.put("cause", label);
        req.put("score", score);
        req.put("period", String.valueOf(period));

        return req;
    }

    private void delData2Server() {
        // Same flow as saveData2Server: a code "0" response sets result 1 and finishes, anything
        // else toasts and stays.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getDelDataParams().getJsonObject();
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
     * Delete request: action "37", identified only by the record id and the user fields.
     */
    private JsonRequest getDelDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "78");
        req.put("action", "37");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("id", bean.getId());
        return req;
    }
}
