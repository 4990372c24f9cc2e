/*
 * Shows two linked pull-to-refresh lists: a list of honour labels and, for the chosen label, a
 * paged list of honour content. requestNetworkData sends the label request (cmd "78", action "7").
 * Its success handler always chains into sumbitContentReq, which fetches content for the current
 * label. Each list has its own page counter: page for labels and the inherited PageNum for
 * content. A broadcast carrying UPDATE_DATA_BROATCAST_ACTION reloads both lists from their first
 * page. A header strip of class buttons and a class picker sit beside the lists; adapter callbacks
 * and the picker's result both open PrizeListActivity for a class.
 */
package com.norneren.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;
import cc.leme.jf.common.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.HonourContentBean;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.school.adapter.HonourContentAdapter;
import com.norneren.school.adapter.HonourLabelAdapter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * Implements both adapter callbacks: the label adapter reports through refresh, and the content
 * adapter hands a class id and name to callBackObject.
 */
public class ClassHonourActivity extends LemePLVBaseActivity implements CommonAdapter.CallBack,
        CommonAdapter.CallBackObject {
    private String TAG = ClassHonourActivity.class.getSimpleName();

    private ImageView back;
    private TextView tv_right;
    private TextView tv_show_time;
    private PullToRefreshListView listview_type;
    private HonourLabelAdapter honourLabelAdapter;
    /**
     * False while a label request is in flight. refresh(100, ...) sets it true, as the label error
     * handler does. Pull-up on the label list only loads another page while it is true.
     */
    private boolean isLabelFinish = false;
    private View ly_label_loading;
    /**
     * Sent as currpage by getParams_2. As an int field it starts at 0 until a pull on the label
     * list or the broadcast sets it.
     */
    private int page;
    /**
     * Label sent with every content request. It is set from the first label of each successful
     * label response or from a tapped label row, and is null until one of these happens.
     */
    private String label;


    //选择具体的班级
    private TextView classname_tv;
    private LinearLayout add_class_to_view_lieanr;//添加班级控件
    private LinearLayout show_class_linear;
    private TextView right_arrow_tv;
    private ClassClickListener classClickListener;
    private boolean showClassInfoCurrentPage = true;//班级超过10个时为false
    private boolean firstShow = true;//第一次打开
    private List<Classes> classList = null;//班级数据
    private boolean openStatus = false;//班级状态
    /**
     * ClassClickListener acts only on a button whose index differs from this value.
     * onActivityResult also overwrites it with the picker's position.
     */
    private int currentSelectClassIndex = 0;//当前选择第几个，用于恢复第几个
    private TextView currentSelectClassTv = null;//当前选中的班级Tv
    private String classid;
    private String classname;

    // 通知该页面刷新数据的广播action
    public static final String UPDATE_DATA_BROATCAST_ACTION = "com.norneren.home.activity.ClassHonourActivity_update_action";


    //收到广播后刷新数据
    public BroadcastReceiver countReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Resets both page counters before the label request and the content query that
            // follows.
            page = 1;
            PageNum = 1;
            requestNetworkData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_honour);
        initActivity();
    }

    @Override
    protected void initData() {
        // This registration must stay paired with unregisterReceiver in onDestroy; dropping either
        // side leaks the receiver or throws on unregister.
        IntentFilter count_intentFilter = new IntentFilter();
        count_intentFilter.addAction(UPDATE_DATA_BROATCAST_ACTION);
        registerReceiver(countReceiver, count_intentFilter);
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);

        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.publish);
        tv_right.setVisibility(View.VISIBLE);

        // An optional "title" extra overrides the default heading; a null or empty value falls
        // back to the string resource.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText(getString(R.string.class_honour_rank));
        }
        tv_show_time = (TextView) findViewById(R.id.tv_show_time);
        ly_label_loading = findViewById(R.id.ly_label_loading);
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);

        // Both adapters start with no data; handleHttpResult fills them from the server responses.
        honourLabelAdapter = new HonourLabelAdapter(this, null, R.layout.item_time);
        honourLabelAdapter.setCallBack(this);
        listview_type = (PullToRefreshListView) findViewById(R.id.listview_type);
        listview_type.setAdapter(honourLabelAdapter);
        // Only the label list gets blank indicator text here. The content list keeps its default
        // labels and shows a last-updated time on pull-down.
        initIndicator(listview_type);

        // refreshListView, commonAdapter, loadingView and emptyView are inherited fields; they
        // must be assigned before the listeners in setListenerToView use them.
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview_content);
        commonAdapter = new HonourContentAdapter(this, null, R.layout.item_class_honour);
        commonAdapter.setObjectCallBack(this);
        refreshListView.setAdapter(commonAdapter);

        //选择班级相关的view
        classname_tv = (TextView) findViewById(R.id.tv_class_name);
        add_class_to_view_lieanr = (LinearLayout) findViewById(R.id.ll_add_class_to_view);
        show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);
        right_arrow_tv = (TextView) findViewById(R.id.tv_right_arrow);
        classClickListener = new ClassClickListener();
        //显示第一个班级信息
        showFirstClassInfo();
    }

    @Override
    public void initIndicator(PullToRefreshListView listView) {
        // In the PullToRefresh library, getLoadingLayoutProxy(false, true) targets only the end
        // (pull-up) layout, and (true, false) below targets only the start layout.
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setTextTypeface(Typeface.DEFAULT);
        endLabels.setPullLabel("");
        endLabels.setRefreshingLabel("");
        endLabels.setReleaseLabel("");
        // The no-argument proxy covers both ends, so this clears the last-updated line for pulls
        // in either direction.
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("");//更新时间

        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setTextTypeface(Typeface.DEFAULT);
        startLabels.setPullLabel("");
        startLabels.setRefreshingLabel("");
        startLabels.setReleaseLabel("");
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        tv_show_time.setOnClickListener(this);
        show_class_linear.setOnClickListener(this);//班级
        tv_right.setOnClickListener(this);
        listview_type.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restarting labels from page 1 also restarts content, because every label success
                // resets PageNum and re-queries.
                page = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Blocks paging while a label request is outstanding, so two pull-ups cannot both
                // increment page before the first answer arrives.
                if (isLabelFinish) {
                    page++;
                    requestNetworkData();
                } else {
                    Util.toast(getString(R.string.all_data_has_been_loaded));
                }
            }
        });

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // This local name hides the label field, so the content request below must use
                // ClassHonourActivity.this.label.
                String label = DateUtils.formatDateTime(
                        getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                sumbitContentReq(ClassHonourActivity.this.label);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish is inherited. When it is false, the shared handler is sent
                // LOAD_ALL_DATA_SUCCESS instead of another request.
                if (loadFinish) {
                    PageNum++;
                    sumbitContentReq(ClassHonourActivity.this.label);
                } else {
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });

        listview_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                loadingView.setVisibility(View.VISIBLE);
                // PullToRefreshListView adds a header row at position 0, so rows are offset by
                // one: tapping the first label gives position 1 and adapter index 0.
                honourLabelAdapter.setSelectedPosition(position - 1);
                // Invalidating forces every row to redraw, so the old highlight clears and the new
                // selection shows.
                honourLabelAdapter.notifyDataSetInvalidated();
                label = honourLabelAdapter.getItem(position - 1).getLabel();
                tv_show_time.setText(label);
                // A new label starts its content from the first page.
                PageNum = 1;
                sumbitContentReq(label);
            }
        });
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Same one-row header offset as the label list.
                HonourContentBean temp = ((HonourContentAdapter) commonAdapter).getItem(position - 1);

                Intent intent = new Intent(ClassHonourActivity.this, PrizeClassActivity.class);
                intent.putExtra("id", temp.getId());
                intent.putExtra("name", temp.getName());
                ClassHonourActivity.this.startActivity(intent);
                ClassHonourActivity.this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });
    }

    @Override
    protected void requestNetworkData() {
        // Cleared before sending, so label pull-up is refused until the request ends.
        isLabelFinish = false;
        JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                // The label result is handled with page, the same counter the request was built
                // from; the first load, sent with page 0, counts as the first page.
                honourLabelAdapter.handleHttpResult(response, Math.max(page, 1), HonourLabelBean.class, httpHandler);
                //设置选中项的数据显示至按钮
                if (honourLabelAdapter.getDatas() != null && honourLabelAdapter.getDatas().size() != 0) {
                    // Each successful label response selects index 0 and replaces label with its
                    // text, even if a different row was tapped before.
                    honourLabelAdapter.setSelectedPosition(0);
                    honourLabelAdapter.notifyDataSetInvalidated();
                    label = honourLabelAdapter.getDatas().get(0).getLabel();
                    tv_show_time.setText(label);
                    tv_show_time.setVisibility(View.VISIBLE);
                    listview_type.setVisibility(View.VISIBLE);
                } else {
                    tv_show_time.setVisibility(View.GONE);
                    listview_type.setVisibility(View.GONE);
                }
                // Runs on both branches, so content is queried even when no label came back; the
                // label then sent is whatever an earlier response or tap left in the field, or
                // null on the first load. The content list starts again from its first page.
                PageNum = 1;
                sumbitContentReq(label);
            }

            @Override
            public void onMyError(VolleyError error) {
                // On failure, refresh(100, 0) ends the label list's pull animation and sets
                // isLabelFinish back to true so paging can be retried.
                ly_label_loading.setVisibility(View.GONE);
                refresh(100, 0);
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * Sends the content request for the given label at the current PageNum; every caller sets
     * PageNum first (1 for a fresh list, incremented for pull-up).
     */
    private void sumbitContentReq(String label) {
        JSONObject jsonObject = getContentParams(label).getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                // The loading panel is hidden on both outcomes, so a failed request does not leave
                // it showing.
                ly_label_loading.setVisibility(View.GONE);
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                ((HonourContentAdapter) commonAdapter).handleHttpResult(response, PageNum, HonourContentBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                ly_label_loading.setVisibility(View.GONE);
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * Builds the content query: same cmd as the label request but with the query action, currpage
     * taken from PageNum and the chosen label.
     */
    private JsonRequest getContentParams(String label) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "78");
        req.put("action", ActionUtils.ACTION_QUERY_SCHOOL_OVER_STATE);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("currpage", PageNum + "");
        req.put("label", label);
        return req;
    }

    /**
     * Builds the label request: cmd "78", action "7", with currpage from page and no label field.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "78");
        req.put("action", "7");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        req.put("currpage", page + "");
        return req;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right://发布
                Intent intent = new Intent(ClassHonourActivity.this, PublishClassHonourActivity.class);
                ClassHonourActivity.this.startActivity(intent);
                ClassHonourActivity.this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.tv_show_time:
                // The date button toggles the label list open or closed without reloading it.
                if (listview_type.getVisibility() == View.VISIBLE) {
                    listview_type.setVisibility(View.GONE);
                } else {
                    listview_type.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_show_class:
                // The picker's answer comes back through onActivityResult under result code
                // LemiActivity.SELECT_CLASS.
                SelClassesByGradeActivity.go2SelectClasses(this, false, false, false, null);
                break;
        }
    }

    @Override
    public void refresh(int pos) {

    }

    @Override
    public void refresh(int type, int pos) {
        // Only type 100 is handled and pos is ignored; any other type does nothing.
        switch (type) {
            case 100:
                listview_type.onRefreshComplete();
                isLabelFinish = true;
                break;
        }
    }

    /**
     * Opens the prize list for one class, passing its id and name as "classid" and "classname"
     * extras.
     */
    public void startNewActivity(String classid,String classname) {
        Intent intent1 = new Intent(this, PrizeListActivity.class);
        intent1.putExtra("classid",classid);
        intent1.putExtra("classname",classname);
        startActivity(intent1);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }
    @Override
    public void callBackObject(Object type, Object pos) {
        startNewActivity((String) type, (String) pos);
    }

    /**
     * 班级选择
     */
    private void showFirstClassInfo() {
        // The header shows the application's selected class, not the first list entry, and only
        // when the class list is non-empty.
        classList = getApp().getClassesList();
        if (classList != null && classList.size() > 0) {
            Classes classes = getApp().getSelClass();
            classname = classes.getClassname();
            classid = classes.getClassid();
            if (!TextUtils.isEmpty(classname)) {
                classname_tv.setText(classname);
            }
            LogUtil.i("classname=" + classname + ",classid=" + classid);
            // The more-than-10 check runs only when a list exists; otherwise the flag stays true.
            if (classList.size() > 10) {
                showClassInfoCurrentPage = false;
            }
        }
    }

    /**
     * 点击显示班级业务
     */
    private void showClassByClick() {
        // The buttons are added only on the first call; later calls just toggle visibility and the
        // arrow icon, so no duplicates are added to the strip.
        if (firstShow) {
            firstShow = false;
            openStatus = true;
            add_class_to_view_lieanr.setVisibility(View.VISIBLE);
            right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
            showClasses();
        } else {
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
     * 加载班级到滚到条
     */
    private void showClasses() {
        if (classList != null && classList.size() > 0) {
            showClassToScrollView();
        }
    }

    /**
     * 加载班级到scrollview
     */
    private void showClassToScrollView() {
        // Three buttons fit a row. For example, with a 1080 px screen and dip2px(this, 5)
        // returning 15, totalWidth is 1080 - 90 = 990 and width is 330; each button with 15 px
        // margins on both sides takes 360, and 3 × 360 = 1080.
        int padding = Util.dip2px(this, 5);//左右边距
        int paddingTop = Util.dip2px(this, 8);//上下边距
        int totalWidth = Util.screenWidth - padding * 6;
        int width = totalWidth / 3;

        for (int i = 0; i < classList.size(); i++) {
            Classes classes = classList.get(i);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.width = width;
            lp.leftMargin = padding;
            lp.rightMargin = padding;
            TextView textview = new TextView(this);
            textview.setPadding(0, paddingTop, 0, paddingTop);
            LogUtil.i("className=" + classes.getClassname() + ",Classid=" + classes.getClassid());
            textview.setBackgroundResource(R.drawable.home_school_class_normal);
            textview.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
            textview.setGravity(Gravity.CENTER);
            textview.setText(classes.getClassname());
            // The tag stores the list index that ClassClickListener reads back to find the tapped
            // class.
            textview.setTag(i);
            textview.setOnClickListener(classClickListener);
            add_class_to_view_lieanr.addView(textview, lp);
        }
    }

    /**
     * 班级选择点击事件
     */
    private class ClassClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The tag is always an Integer set in showClassToScrollView, so this unboxing cast
            // matches.
            int index = (Integer) view.getTag();
            TextView textview = (TextView) view;
            if (index >= 0 && currentSelectClassIndex != index) {
                currentSelectClassIndex = index;
                Classes classes = classList.get(index);
                classname = classes.getClassname();
                classid = classes.getClassid();
                classname_tv.setText(classname);
                LogUtil.i("classid=" + classid + ",classname_tv=" + classname_tv);
                textview.setBackgroundResource(R.drawable.home_school_class_select);
                textview.setTextColor(getResources().getColor(R.color.common_white));

                // Only the previously highlighted button is reset. A button highlighted by no tap,
                // such as the initial class, keeps its normal style.
                if (currentSelectClassTv != null) {
                    currentSelectClassTv.setBackgroundResource(R.drawable.home_school_class_normal);
                    currentSelectClassTv.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
                }
                currentSelectClassTv = textview;
                // Reloads labels, and through them content, with page as it stands; PageNum is
                // reset to 1 in the label success handler.
                requestNetworkData();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The switch uses resultCode rather than requestCode, so any launched activity returning
        // SELECT_CLASS reaches this branch.
        switch (resultCode) {
            case LemiActivity.SELECT_CLASS:
                if (intent != null) {
                    classid = intent.getStringExtra("classid");
                    classname = intent.getStringExtra("classname");
                    // Defaults to 0 when the result has no "position" extra.
                    int position = intent.getIntExtra("position", 0);
                    currentSelectClassIndex = position;
                    classname_tv.setText(classname);
                    // Choosing a class through the picker opens its prize list directly rather
                    // than reloading this screen.
                    startNewActivity(classid,classname);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(countReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page key mxVersion + TAG must match the one passed to onPageEnd in onPause for Umeng
        // to pair the page start and end.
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
