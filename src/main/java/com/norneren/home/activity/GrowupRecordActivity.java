/*
 * Shows the students of one class in a pull-to-refresh list and opens a web page with a student's
 * growth record when a row is tapped. initData takes the class list and the app's selected class,
 * and initView uses that classid to set the class label. requestNetworkData posts a query built by
 * doQuery from the current classid. The response goes to the adapter together with PageNum and
 * httpHandler. Picking another class, either from SelClassesByGradeActivity via onActivityResult
 * or from the in-page class chips, resets PageNum to 1 and reloads the list.
 */
package com.norneren.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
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
import cc.leme.jf.client.model.StudentBean;
import cc.leme.jf.mt.client.ui.WebViewActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class GrowupRecordActivity extends LemePLVBaseActivity{
    /**
     * Serves as the log tag, the Volley request tag and, with UmengEventKey.mxVersion prepended,
     * the analytics page name, trailing space included.
     */
    private String TAG = "GrowupRecordActivity ";
    private ImageView back;
    private TextView tv_common_title;
    /**
     * One-based page number: reset to 1 on pull-down or class change, and incremented on pull-up
     * only when loadFinish is true.
     */
    private int PageNum = 1;
    /**
     * Set from the tapped row in the item click listener; showFirstClassInfo reads it as the first
     * choice for the class.
     */
    private StudentBean studentBean;
    private LinearLayout show_class_linear;//点击弹出班级title的线性布局
    private TextView classname_tv;//原来title布局中展示的班级textview
    private TextView right_arrow_tv;//班级右边的三角形图片
    private LinearLayout add_class_to_view_lieanr;//将班级布局添加到这个线性布局里

    private boolean showClassInfoCurrentPage = true;//标识当前页面显示全班还是单个班信息
    /**
     * Together with openStatus, lets showClassByClick build the chips once and afterwards only
     * toggle their visibility.
     */
    private boolean firstShow = true; //标示是否是第一次打开班级列表
    private List<Classes> classList = null;//班级列表

    private boolean openStatus = false;//收起和展开状态（收起=false,展开=true）
    private ClassClickListener classClickListener;//单击班级的响应
    /**
     * Starts at 0 to match the first chip, which showClassToScrollView highlights.
     */
    private int currentSelectClassIndex = 0;
    private TextView currentSelectClassTv = null;
    private String classid;
    private String classname;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_querycard);
        initActivity();
    }

    @Override
    protected void initData() {
        classClickListener = new ClassClickListener();
        // May be null or empty; showFirstClassInfo and showClasses check for this before using it.
        classList = getApp().getClassesList();

        // getSelClass must return a non-null class here, or reading its id throws.
        Classes classes = LemiApp.getInstance().getSelClass();
        classid = classes.getClassid();
        classname = classes.getClassname();

    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText("成长档案");
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // Only pulling from the top of the list is enabled; the adapter starts with no data and is
        // filled from the network reply.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        commonAdapter = new CommentAdapter(this,null, R.layout.item_select_single_student);
        refreshView.getRefreshableView().setAdapter(commonAdapter);


        show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);
        classname_tv = (TextView) findViewById(R.id.tv_class_name);
        right_arrow_tv = (TextView) findViewById(R.id.tv_right_arrow);
        add_class_to_view_lieanr = (LinearLayout) findViewById(R.id.ll_add_class_to_view);

        // The label is set only when initData found both values; showFirstClassInfo may then
        // replace it.
        if(classid != null && classname != null){
            classname_tv.setText(classname);
        }
        showFirstClassInfo();
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        show_class_linear.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label shows the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                requestNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish comes from the base activity; when it is false, no request is made
                // and LOAD_ALL_DATA_SUCCESS is posted to httpHandler instead.
                if(loadFinish){
                    PageNum++;
                    requestNetworkData();
                }else{
                    httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
                }
            }
        });
        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Converts the list position to a data index by removing header rows; with one
                // header view, raw position 3 becomes index 2.
                position -= refreshView.getRefreshableView().getHeaderViewsCount();
                LogUtil.i("onItemClick: position=" + position + ",id=" + id);
                // A negative index means a header row was tapped, so it is ignored.
                if(position >= 0){
                    studentBean = ((CommentAdapter)commonAdapter).getDatas().get(position);

                    Intent intent = new Intent();
                    intent.putExtra("bean",(Parcelable) studentBean);
                    // The student's id is sent as tid in the record page's query string.
                    String url = "http://www.school-portal.example/stuinfo?method=stuGP&tid="+studentBean.getId()+"&ctype=2";
                    WebViewActivity.go2WebViewActivity(GrowupRecordActivity.this,url,"个人成长档案",true);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.back:
                finish();
                // Plays the left-to-right slide after closing, so the screen leaves in the
                // direction opposite to its entry.
                overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
                break;
            case R.id.ll_show_class://点击选择班级
                // Opens the class picker; the chosen class comes back in onActivityResult with
                // resultCode SELECT_CLASS.
                SelClassesByGradeActivity.go2SelectClasses(GrowupRecordActivity.this,false,
                        false,false,null);
                break;
        }
    }

    @Override
    protected void requestNetworkData() {
        // The body always carries the classid held at call time, so callers set classid before
        // calling.
        JSONObject jobj = doQuery().getJsonObject();
        LogUtil.d(TAG, jobj.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jobj, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, result.toString());
                // Progress is hidden on both success and error because ClassClickListener shows it
                // before requesting.
                Util.hideProgress();
                ((CommentAdapter)commonAdapter).handleHttpResult(result, PageNum, StudentBean.class,httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.hideProgress();
                // A failed request is reported to the base handler as a refresh failure, not an
                // empty list.
                httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    //获取所有学生
    private JsonRequest doQuery(){
        // Query command 76 with tid fixed to "0", the school cid from the app and the currently
        // selected classid.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "76");
        req.put("action", ActionUtils.ACTION_QUERY);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("classid", classid);
        return req;
    }

    /**
     * Binds each student row to a name and a thumbnail.
     */
    private class CommentAdapter extends CommonAdapter<StudentBean> {

        public CommentAdapter(Context context, List<StudentBean> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        /**
         * Left empty; row taps are handled by the list's item click listener in setListenerToView.
         */
        @Override
        public void onItemClick(int rId, StudentBean data, int position) {

        }

        @Override
        public void convert(ViewHolder helper, StudentBean item) {
            helper.setText(R.id.tv_student_name,item.getName());
            // TextUtils.isEmpty covers both null and "", so either case uses the default photo and
            // skips the thumbnail request.
            if(!TextUtils.isEmpty(item.getPhotourl())){
                helper.setImageByParam(R.id.iv_student_icon,Util.getSmallPath(item.getPhotourl(), "@300w_300h_0e_100sh.jpg"),0,R.drawable.my_default_photo2);
            }else{
                helper.setImageResource(R.id.iv_student_icon, R.drawable.my_default_photo2);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the picker's SELECT_CLASS result that carries data; any other result
        // leaves the current class unchanged.
        if(LemiActivity.SELECT_CLASS == resultCode && data != null){
            classid = data.getStringExtra("classid");
            classname = data.getStringExtra("classname");
            TextView classname_tv = (TextView) findViewById(R.id.tv_class_name);
            classname_tv.setText(classname);
            LogUtil.d(TAG, classid + "," + classname);
            // Without a network connection, the label shows the new class but the list keeps the
            // previous class's students.
            if(checkNetState()){
                PageNum = 1;
                requestNetworkData();
            }
        }
    }

    //第一次打开时显示的默认班级信息
    private void showFirstClassInfo(){
        // Order of choice: the tapped student's class, then the classid looked up in classList,
        // then the app's selected class.
        if(classList != null && classList.size() > 0){
            if(studentBean != null){
                classname = studentBean.getNickname();
                classid = studentBean.getClassid();
            }else if(classid != null){
                // If no entry matches, classname keeps the value set in initData.
                for(Classes classesItem : classList){
                    if(classid.equals(classesItem.getClassid())){
                        classname = classesItem.getClassname();
                        break;
                    }
                }
            }else{
                Classes classes = getApp().getSelClass();
                classname = classes.getClassname();
                classid = classes.getClassid();
            }

            classname_tv.setText(classname);
            // Example: with 12 classes the flag becomes false; with exactly 10 it stays true.
            if(classList.size() > 10) showClassInfoCurrentPage = false;//班级数超过10个时不在当前页显示全部班级
        }
    }

    //点击班级列表按钮，展示班级布局（展开、收起）
    private void showClassByClick(){
        // The first tap builds the chips and opens them; later taps only flip visibility and the
        // arrow, so chips are never added twice.
        if(firstShow){
            firstShow = false;
            openStatus = true;
            add_class_to_view_lieanr.setVisibility(View.VISIBLE);
            right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
            showClasses();
        }else{
            if(openStatus){
                openStatus = false;
                add_class_to_view_lieanr.setVisibility(View.GONE);
                right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_down_icon);
            }else{
                openStatus = true;
                add_class_to_view_lieanr.setVisibility(View.VISIBLE);
                right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
            }
        }
    }

    //筛选班级信息，展示班级列表
    private void showClasses(){
        // Selection ends as the first entry of classList, matching chip 0 that
        // showClassToScrollView highlights.
        if(classList != null && classList.size() > 0){
            Classes tempClass = classList.get(0);
            classname = getApp().getMy().getClassname();
            classid = getApp().getMy().getClassid();
            if(classname == null || "null".equals(classname)){
                classname = "选择班级";
            }
            classname = tempClass.getClassname();
            classid = tempClass.getClassid();
            classname_tv.setText(classname);
            showClassToScrollView();
        }
    }

    private void showClassToScrollView(){
        int defaultSpaceSize = Util.dip2px(GrowupRecordActivity.this,5);
        int defaultSpaceVerticalSize = Util.dip2px(GrowupRecordActivity.this,8);
        Classes classes;
        int childCloumNum = 3;//每行的班级数
        // Fits three columns with a left and right margin each; example: screen 1080px, 5dp =
        // 15px, so (1080 − 15·2·3)/3 = 330px per chip, and 3·(330+30) = 1080.
        int width = (Util.screenWidth - defaultSpaceSize * 2 * childCloumNum) / childCloumNum;
        LinearLayout.LayoutParams lp = null;
        for(int i = 0; i < classList.size(); i++){
            classes = classList.get(i);
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.width = width;
            lp.leftMargin = defaultSpaceSize;
            lp.rightMargin = defaultSpaceSize;
            TextView textview = new TextView(GrowupRecordActivity.this);
            textview.setPadding(0, defaultSpaceVerticalSize, 0, defaultSpaceVerticalSize);
            LogUtil.i("className=" + classes.getClassname() + ",Classid=" + classes.getClassid());
            // The first chip starts selected and is remembered so a later click can clear its
            // highlight.
            if(i == 0){
                currentSelectClassTv = textview;
                textview.setBackgroundResource(R.drawable.home_school_class_select);
                textview.setTextColor(getResources().getColor(R.color.common_white));
            }else{
                textview.setBackgroundResource(R.drawable.home_school_class_normal);
                textview.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
            }
            textview.setGravity(Gravity.CENTER);
            textview.setText(classes.getClassname());
            // The tag is the chip's index into classList, read back by ClassClickListener.
            textview.setTag(i);
            textview.setOnClickListener(classClickListener);
            add_class_to_view_lieanr.addView(textview, lp);
        }
    }

    private class ClassClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The tag is always the Integer index set in showClassToScrollView.
            int index = (Integer)view.getTag();
            TextView mTextView = (TextView) view;
            // Tapping the chip that is already selected does nothing, so no repeat request is
            // sent.
            if(index >= 0 && currentSelectClassIndex != index){
                currentSelectClassIndex = index;
                Classes classes = classList.get(index);
                classname = classes.getClassname();
                classid = classes.getClassid();

                classname_tv.setText(classname);
                LogUtil.i("classid=" + classid + ",classname_tv=" + classname_tv);
                mTextView.setBackgroundResource(R.drawable.home_school_class_select);
                mTextView.setTextColor(getResources().getColor(R.color.common_white));
                // Clears the highlight on the previously selected chip before this one becomes
                // current.
                if(currentSelectClassTv != null){
                    currentSelectClassTv.setBackgroundResource(R.drawable.home_school_class_normal);
                    currentSelectClassTv.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
                }
                currentSelectClassTv = mTextView;
                PageNum = 1;
                // Shown without being cancelable; requestNetworkData's callbacks hide it.
                Util.showProgress(GrowupRecordActivity.this,getString(R.string.progress_requesting),false);
                requestNetworkData();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Page start here is paired with page end in onPause under the same name.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG); //统计页面
        MobclickAgent.onResume(GrowupRecordActivity.this);          //统计时长
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion+ TAG); //统计页面
        MobclickAgent.onPause(GrowupRecordActivity.this);
    }
}
