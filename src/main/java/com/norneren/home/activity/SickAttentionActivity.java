/*
 * Shows a paged list of sick-leave records for one class and one date, fetched from a JSON service
 * through a Volley-based request helper. Three fields set the request: PageNum, opertime and
 * classid. The date picker, the class buttons, the class picker result and the add-screen result
 * each change the fields they own, reset PageNum to 1 and call requestNetworkData. Pull-down
 * reloads page 1, and pull-up asks for the next page. Each response goes to the adapter with the
 * base class's httpHandler, and the base class handles the list state from there.
 */
package com.norneren.home.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;
import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.SickAttentionAdapter;
import com.norneren.home.bean.SickBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.mt.client.ui.SickAttentionAddActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class SickAttentionActivity extends LemePLVBaseActivity {
    /**
     * Used both as the log tag and as the tag passed with each POST to MyRequest.requestPost.
     */
    private String TAG = SickAttentionActivity.class.getSimpleName();
    private ImageView back;
    private TextView tv_title;
    private ImageView iv_select_time;
    private ImageView iv_statistics;  //统计
    private ImageView show_menu_dialog_iv;  //添加
    private TextView tv_publish;
    /**
     * 1-based page number, sent as currpage. It is reset to 1 whenever a filter changes, raised on
     * pull-up and lowered again when a request fails.
     */
    private int PageNum = 1;
    private DatePickerDialog dialog;
    private Calendar calendar = Calendar.getInstance();
    /**
     * Guards the progress dialog shown from the date picker. It is shown only while this is true
     * and the flag is then cleared, so repeated picks during a running request open no second
     * dialog. Both request callbacks set it back to true.
     */
    private boolean flag = true;
    private String opertime;      //操作的日期
    private String operTimeStr;       //显示用的操作日期
    //班级选框
    private LinearLayout show_class_linear;
    //班级选中的值
    private TextView classname_tv;
    private TextView right_arrow_tv;
    private LinearLayout add_class_to_view_lieanr;
    private String classname;
    private String classid;
    private boolean showClassInfoCurrentPage = true;
    /**
     * firstShow and openStatus drive showClassByClick: the first call builds the class buttons,
     * and later calls only toggle the container's visibility.
     */
    private boolean firstShow = true;
    private List<Classes> classList = null;
    private ClassClickListener classClickListener;   //班级点击监听器
    private boolean openStatus = false; //初始的状态是关闭 false
    /**
     * Index into classList of the highlighted class button. It starts at 0 to match the button
     * that showClassToScrollView highlights first.
     */
    private int currentSelectClassIndex = 0; //当前被选中的班级的索引
    /**
     * The button that is highlighted now, kept so its style can be reset when another class is
     * clicked.
     */
    private TextView currentSelectClassTv = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sick_attention);
        initActivity();
    }

    private void initDateDialog() {
        // A new dialog is built on every click. Its starting date comes from calendar, which is
        // read once when the activity is created and never changed, so it always opens on that day
        // rather than the last one picked.
        dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                String myMonth;
                // DatePicker months are 0-based, so 1 is added. For example, month=2 and
                // dayOfMonth=5 give "03" and "05", the display text "3月5日", and an opertime padded
                // to two digits for month and day.
                if ((month + 1) < 10) {
                    myMonth = "0" + (month + 1);
                } else {
                    myMonth = (month + 1) + "";
                }
                String myDay;
                if (dayOfMonth < 10) {
                    myDay = "0" + dayOfMonth;
                } else {
                    myDay = "" + dayOfMonth;
                }
                opertime = year + "-" + myMonth + "-" + myDay;
                operTimeStr = year + "年" + (month + 1) + "月" + dayOfMonth + "日";
                // The picked day replaces whatever title came in through the intent.
                tv_title.setText((month + 1) + "月" + dayOfMonth + "日");
                // A new date always starts again from the first page.
                PageNum = 1;
                if (flag) {
                    Util.showProgress(SickAttentionActivity.this, getString(R.string.progress_requesting, false));
                    flag = false;
                }
                requestNetworkData();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void initData() {
        classList = getApp().getClassesList();
        classClickListener = new ClassClickListener();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        loadingView = findViewById(R.id.ly_loading);
        loadingView.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_list_item);
        tv_title = (TextView) findViewById(R.id.tv_title);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        } else {
            tv_title.setText("病假管理");
        }
        iv_select_time = (ImageView) findViewById(R.id.iv_select_time);
        iv_statistics = (ImageView) findViewById(R.id.iv_statistics);
        iv_statistics.setVisibility(View.VISIBLE);
        show_menu_dialog_iv = (ImageView) findViewById(R.id.iv_show_menu_dialog);
        tv_publish = (TextView) findViewById(R.id.tv_publish);
        // The adapter starts with no data; rows come only from handleHttpResult in the success
        // callback.
        commonAdapter = new SickAttentionAdapter(SickAttentionActivity.this, null, R.layout.item_sick_record);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
        //班级选框
        show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);
        show_class_linear.setVisibility(View.VISIBLE);
        classname_tv = (TextView) findViewById(R.id.tv_class_name);
        right_arrow_tv = (TextView) findViewById(R.id.tv_right_arrow);
        add_class_to_view_lieanr = (LinearLayout) findViewById(R.id.ll_add_class_to_view);
        //填充默认数据
        showFirstClassInfo();
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        show_class_linear.setOnClickListener(this);
        iv_select_time.setOnClickListener(this);
        iv_statistics.setOnClickListener(this);
        show_menu_dialog_iv.setOnClickListener(this);
        tv_publish.setOnClickListener(this);
        // OnRefreshListener2 gives separate callbacks for pulling down and pulling up.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL
                );
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish belongs to the base class. When it is false, no request is made and
                // the handler just gets LOAD_ALL_DATA_SUCCESS.
                if (loadFinish) {
                    PageNum++;
                    requestNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.i("position=" + position);
                if (commonAdapter.getDatas() != null && commonAdapter.getDatas().size() == 0) {
                }
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // The request reads PageNum, opertime and classid at call time, so every caller must set
        // them before calling this.
        JsonRequest requestParams = getParams_2();
        JSONObject jsonObject = requestParams.getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                flag = true;
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                ((SickAttentionAdapter) commonAdapter).handleHttpResult(response, PageNum, SickBean.class, httpHandler);
                // On the first page the adapter is set on the list again, which moves the list
                // back to its top for a fresh result set.
                if (PageNum == 1) {
                    refreshListView.setAdapter(commonAdapter);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                // Reset on failure as well, so the next date pick can show the progress dialog
                // again.
                flag = true;
                Util.hideProgress();
                Util.toast(getString(R.string.error_network_wrong));
                // On failure 4097 goes to httpHandler. PageNum steps back so the same page is
                // requested again.
                if (PageNum > 1) {
                    PageNum--;
                }
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    private JsonRequest getParams_2() {
        // tid is fixed at "0", and cid comes from the app object. currpage is PageNum as text, so
        // page 3 is sent as "3".
        JsonRequest req = new JsonRequest();
        req.put("cmd", "85");
        req.put("action", ActionUtils.ACTION_ONE);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        // opertime stays null until a date is picked in the dialog.
        req.put("opertime", opertime);
        req.put("classid",classid);
        req.put("currpage",PageNum+"");
        return req;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                // The exit slides left to right, the reverse of the right-to-left animation used
                // when opening screens.
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_publish:
                // Both the publish text and the add icon hide the icon and open the add screen
                // with request code 1. onActivityResult reloads when that screen returns result
                // code 2.
                show_menu_dialog_iv.setVisibility(View.GONE);
                Intent toSick = new Intent(SickAttentionActivity.this, SickAttentionAddActivity.class);
                startActivityForResult(toSick,1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.iv_select_time:
                initDateDialog();
                dialog.show();
                break;
            case R.id.iv_show_menu_dialog:
                show_menu_dialog_iv.setVisibility(View.GONE);
                Intent intent = new Intent(SickAttentionActivity.this, SickAttentionAddActivity.class);
                startActivityForResult(intent,1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.ll_show_class:
                // The picked class comes back through onActivityResult as
                // LemiActivity.SELECT_CLASS.
                SelClassesByGradeActivity.go2SelectClasses(this, false, false, false, null);
                break;
            case R.id.iv_statistics:
                Intent sickBarIntent  = new Intent(this, SickBarActivity.class);
                startActivity(sickBarIntent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            default:
                break;
        }
    }

    /**
     * 显示第一个班级的信息
     */
    private void showFirstClassInfo() {
        // Takes the app's currently selected class, not the first list entry. With a null or empty
        // class list, classid stays null.
        if (classList != null && classList.size() > 0) {
            Classes classes = getApp().getSelClass();
            classname = classes.getClassname();
            classid = classes.getClassid();
            classname_tv.setText(classname);
            if (classList.size() > 10) {
                //超过10个班级时标记为不在当前页显示
                showClassInfoCurrentPage = false;
            }
        }
    }

    /**
     * 通过点击显示班级
     */
    private void showClassByClick() {
        if (firstShow) {
            firstShow = false;
            openStatus = true;
            add_class_to_view_lieanr.setVisibility(View.VISIBLE);
            right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
            showClasses();
        } else {
            //若已经显示
            if (openStatus) {
                openStatus = false;
                add_class_to_view_lieanr.setVisibility(View.GONE);
                right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_down_icon);
            } else {
                openStatus = true;
                add_class_to_view_lieanr.setVisibility(View.VISIBLE);
                right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
            }
        }
    }
    /**
     * Ends with the first class in classList as the current one, then builds one button per class.
     */
    private void showClasses() {
        if (classList != null && classList.size() > 0) {
            Classes classes = classList.get(0);
            classname = getApp().getMy().getClassname();
            classid = getApp().getMy().getClassid();
            if (classname == null || "null".equals(classname)) {
                classname = "选择班级";
            }
            classname = classes.getClassname();
            classid = classes.getClassid();
            classname_tv.setText(classname);
            showClassToScrollView();
        }
    }

    /**
     * 将班级显示到ScrollView里面
     */
    private void showClassToScrollView() {
        //边距
        int padding_left = Util.dip2px(this,5);
        int padding_top = Util.dip2px(this,8);
        //每个TextView的宽度
        int width = (Util.screenWidth - 6*padding_left) / 3;
        for (int i = 0;i < classList.size();i++) {
            Classes classes = classList.get(i);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.width = width;
            lp.leftMargin = padding_left;
            lp.rightMargin = padding_left;
            TextView textview = new TextView(this);
            textview.setPadding(0,padding_top,0,padding_top);
            LogUtil.i("className=" + classes.getClassname() + "," + "Classid=" + classes.getClassid());
            // The first button starts highlighted, which matches currentSelectClassIndex starting
            // at 0.
            if (i == 0) {
                //默认选中第一个
                currentSelectClassTv = textview;
                textview.setBackgroundResource(R.drawable.home_school_class_select);
                textview.setTextColor(getResources().getColor(R.color.common_white));
            } else {
                textview.setBackgroundResource(R.drawable.home_school_class_normal);
                textview.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
            }
            textview.setGravity(Gravity.CENTER);
            textview.setText(classes.getClassname());
            // The tag holds the list index; ClassClickListener reads it back to find the class.
            textview.setTag(i);
            textview.setOnClickListener(classClickListener);
            add_class_to_view_lieanr.addView(textview,lp);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are reported in pairs, in onResume and onPause, for analytics page
        // tracking.
        MobclickAgent.onPageStart(UmengEventKey.sick_attention_list);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(SickAttentionActivity.this, UmengEventKey.sick_attention_list);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.sick_attention_list);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch uses resultCode only; requestCode is not checked. Code 2 reloads page 1 with
        // the current filters.
        switch (resultCode) {
            case 2:
                PageNum = 1;
                Util.showProgress(this, getString(R.string.progress_requesting), false);
                requestNetworkData();
                break;
            case LemiActivity.SELECT_CLASS:
                if (data != null) {
                    classid = data.getStringExtra("classid");
                    classname = data.getStringExtra("classname");
                    // When the result has no position, 0 is used.
                    currentSelectClassIndex = data.getIntExtra("position",0);
                    classname_tv.setText(classname);
                    PageNum = 1;
                    Util.showProgress(this, getString(R.string.progress_requesting), false);
                    requestNetworkData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 班级的点击事件
     */
    private class ClassClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag was set as an int boxed to Integer, so this cast unboxes it.
            int index = (int) v.getTag();
            TextView textview = (TextView) v;
            // Clicking the class that is already selected does nothing, so it sends no repeat
            // request.
            if (index >= 0 && currentSelectClassIndex != index) {
                //若不是当前班级
                currentSelectClassIndex = index;
                Classes classes = classList.get(index);
                classname = classes.getClassname();
                classid = classes.getClassid();
                classname_tv.setText(classname);
                LogUtil.i("classid=" + classid + "," + "classname_tv=" + classname_tv);
                //切换选中显示的背景
                textview.setBackgroundResource(R.drawable.home_school_class_select);
                textview.setTextColor(getResources().getColor(R.color.common_white));
                //还原原来的背景颜色
                if (currentSelectClassTv != null) {
                    currentSelectClassTv.setBackgroundResource(R.drawable.home_school_class_normal);
                    currentSelectClassTv.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
                }
                //保存当前TextView
                currentSelectClassTv = textview;
                // A new class always restarts from page 1.
                PageNum  = 1;
                Util.showProgress(SickAttentionActivity.this, getString(R.string.progress_requesting), false);
                requestNetworkData();

            }
        }

    }
}
