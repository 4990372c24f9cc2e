/*
 * Grid-based variant of the pull-to-refresh base activity: background work posts message codes to
 * httpHandler, which toggles the loading, empty and grid views on the main thread. Subclasses
 * assign refreshView, loadingView, emptyView, absListView and commonAdapter, then call
 * initSelClassView. That call always copies the app's selected class into classname and classid,
 * and shows the class header only to admins. A new class picked inline or through
 * SelClassesByGradeActivity notifies the optional listener and calls requestNetworkData.
 * saveToData and loadLocalData read and write string data in the app's shared preferences.
 */
package com.norneren.client.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jf.CommonAdapter;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.teltaria.mxteacher.gardener.R;

import java.lang.ref.WeakReference;
import java.util.List;

/***
 * PullToRefreshGridView 基类
 */
public class LemePLVSelClassBaseGridViewActivity extends LemeBaseActivity {
    protected PullToRefreshGridView refreshView;
    protected View loadingView;
    protected View emptyView;
    protected AbsListView absListView;
    protected CommonAdapter<?> commonAdapter;
    /**
     * Built during field initialisation, so it is bound to the looper of the thread constructing
     * the activity and usable before onCreate.
     */
    protected HttpHandler httpHandler = new HttpHandler(this);
    /**
     * Distinct message codes dispatched by HttpHandler; unknown codes fall through to the empty
     * default case.
     */
    public interface HttpReseltCode {
        int LOAD_COMPLETE = 0x1000;
        int LOAD_REFRESH_DATA_FAIL = 0x1001;
        int LOAD_ALL_DATA_SUCCESS = 0x1002;//全部数据加载完毕
        int LOAD_CHECK = 0x1003;//检疫adapter count 0->显示emptyView
    }
    /**
     * Generic lookup whose result type is inferred from the assignment target. A mismatched type
     * throws ClassCastException at the caller, and an id not found under root returns null.
     */
    @SuppressWarnings("unchecked")
    protected final <E> E find(View root,int viewResId){
        View out = root.findViewById(viewResId);
        return (E) out;
    }

    /**
     * True after loadComplete and false after loadAllDataSuccessByHandler; this class itself never
     * reads the flag.
     */
    protected boolean loadFinish;

    /**
     * The weak reference lets a finished activity be collected while messages are still queued.
     * After that, handleMessage returns without doing anything.
     */
    public static class HttpHandler extends  Handler{
        WeakReference<LemePLVSelClassBaseGridViewActivity> reference;
        public HttpHandler(LemePLVSelClassBaseGridViewActivity baseActivity){
            this.reference = new WeakReference<LemePLVSelClassBaseGridViewActivity>(baseActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            LemePLVSelClassBaseGridViewActivity activity = reference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what){
                case HttpReseltCode.LOAD_COMPLETE:
                    activity.loadComplete();
                    break;
                case HttpReseltCode.LOAD_REFRESH_DATA_FAIL:
                    activity.loadRefreshDataFailByHandler();
                    break;
                case HttpReseltCode.LOAD_ALL_DATA_SUCCESS:
                    activity.loadAllDataSuccessByHandler();
                    break;
                case HttpReseltCode.LOAD_CHECK:
                    activity.checkListItemCount();
                    break;
                default:
                    break;
            }
        }
    }

    //无论加载失败与否都需要调用的操作
    protected void loadComplete() {
        loadFinish = true;
        if(refreshView!=null){
            refreshView.onRefreshComplete();
        }
        loadingView.setVisibility(View.GONE);
    }

    //加载失败
    protected void loadRefreshDataFailByHandler() {
        emptyView.setVisibility(View.VISIBLE);
        if(refreshView!=null){
            refreshView.setVisibility(View.GONE);
        }
    }

    //全部数据加载完毕
    protected void loadAllDataSuccessByHandler(){
        loadFinish = false;
        Util.toast(R.string.all_data_has_been_loaded);
        if(refreshView!=null){
            refreshView.onRefreshComplete();
        }
        emptyView.setVisibility(View.GONE);
        if(refreshView!=null){
            refreshView.setVisibility(View.VISIBLE);
        }
    }

    //检查数据
    protected void checkListItemCount(){
        if(commonAdapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            if(refreshView!=null){
                refreshView.setVisibility(View.GONE);
            }
            if(absListView!=null){
                absListView.setVisibility(View.GONE);
            }
        }else{
            emptyView.setVisibility(View.GONE);
            if(refreshView!=null){
                refreshView.setVisibility(View.VISIBLE);
            }
            if(absListView!=null){
                absListView.setVisibility(View.VISIBLE);
            }
        }
    }

    //保存到本地
    protected void saveToData(String key, String validWebData) {
        getApp().setSharedPreferencesValues(key, validWebData);
    }

    /**
     * Reads back a value stored by saveToData, returning defaultDataString when the helper
     * supplies it for a missing key.
     */
    protected String loadLocalData(String key, String defaultDataString) {
        return	getApp().getSharedPreferencesValues(key, defaultDataString);
    }

    private ImageView back;
    private TextView tv_class_name;
    private LinearLayout add_class_to_view_lieanr;
    private LinearLayout show_class_linear;
    private TextView right_arrow_tv;

    private ClassClickListener classClickListener;
    protected String classname;
    protected String classid;

    /**
     * Binds the title-bar views and attaches the back and class-header click handlers.
     * showFirstClassInfo runs whatever isAdmin is, so classname and classid are set for every user
     * when classes exist. It must follow setContentView, because the views come from findViewById.
     */
    public void initSelClassView(boolean isAdmin) {
        back = (ImageView) findViewById(R.id.back);
        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        add_class_to_view_lieanr = (LinearLayout) findViewById(R.id.ll_add_class_to_view);
        show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);
        right_arrow_tv = (TextView) findViewById(R.id.tv_right_arrow);
        classClickListener = new ClassClickListener();
        show_class_linear.setVisibility(isAdmin ? View.VISIBLE:View.GONE);
        showFirstClassInfo();
        back.setOnClickListener(clickListener);
        show_class_linear.setOnClickListener(clickListener);
    }
    /**
     * Back finishes with a left-to-right animation. The header starts SelClassesByGradeActivity
     * for a result with mPageNum set to the current index (anything below -1 becomes 0) and the
     * current class name.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                    break;
                case R.id.ll_show_class:
                    Intent intent=new Intent(getApplicationContext(),SelClassesByGradeActivity.class);
                    if(currentSelectClassIndex<-1){
                        currentSelectClassIndex=0;
                    }
                    intent.putExtra("mPageNum", currentSelectClassIndex);
                    intent.putExtra("classname", classname);
                    startActivityForResult(intent, LemiActivity.SELECT_CLASS);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                    break;
            }
        }
    };

    private boolean showClassInfoCurrentPage=true;
    private boolean firstShow=true;
    private List<Classes> classList=null;
    private boolean openStatus=false;
    /**
     * Protected so subclasses can read the highlighted index. Its start value of 0 matches the
     * first button that showClassToScrollView highlights.
     */
    protected int currentSelectClassIndex=0;
    private TextView currentSelectClassTv=null;

    /**
     * With a non-empty app class list, shows the app's selected class in the header and keeps its
     * name and id. A list longer than 10 clears showClassInfoCurrentPage, which this class never
     * reads.
     */
    private void showFirstClassInfo(){
        classList=getApp().getClassesList();
        if(classList!=null&&classList.size()>0) {
            Classes classes=getApp().getSelClass();
            classname=classes.getClassname();
            classid=classes.getClassid();
            tv_class_name.setText(classname);
            LogUtil.i("classname="+classname+",classid="+classid);
            if(classList.size()>10){
                showClassInfoCurrentPage=false;
            }
        }
    }

    /**
     * Builds the inline class buttons only on the first call. Each later call toggles openStatus,
     * the strip's visibility and the up or down arrow.
     */
    private void showClassByClick() {
        if(firstShow){
            firstShow=false;
            openStatus=true;
            add_class_to_view_lieanr.setVisibility(View.VISIBLE);
            right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
            showClasses();
            return;
        }
        if(openStatus) {
            openStatus=false;
            add_class_to_view_lieanr.setVisibility(View.GONE);
            right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_down_icon);
        } else{
            openStatus=true;
            add_class_to_view_lieanr.setVisibility(View.VISIBLE);
            right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
        }
    }

    /**
     * Falls back to the first class in the list when the app has none selected, then creates the
     * buttons.
     */
    private void showClasses(){
        if(classList!=null&&classList.size()>0){
            Classes classes=getApp().getSelClass();
            if(classes==null){
                classes=classList.get(0);
            }
            classname=classes.getClassname();
            classid=classes.getClassid();
            tv_class_name.setText(classname);
            showClassToScrollView();
        }
    }


    /**
     * Reads the button's index from its tag and ignores a click on the already-selected index.
     * Otherwise it swaps the highlight from currentSelectClassTv to this button, updates the
     * header, notifies the listener, and calls requestNetworkData.
     */
    private class ClassClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            int index= (Integer) view.getTag();
            TextView textview=(TextView)view;
            if(index >= 0 && currentSelectClassIndex != index){
                currentSelectClassIndex = index;
                Classes classes=classList.get(index);
                LemePLVSelClassBaseGridViewActivity.this.classname=classes.getClassname();
                LemePLVSelClassBaseGridViewActivity.this.classid=classes.getClassid();
                tv_class_name.setText(classname);
                LogUtil.i("classid="+classid+",tv_class_name="+tv_class_name);
                textview.setBackgroundResource(R.drawable.home_school_class_select);
                textview.setTextColor(getResources().getColor(R.color.common_white));
                if(currentSelectClassTv!=null){
                    currentSelectClassTv.setBackgroundResource(R.drawable.home_school_class_normal);
                    currentSelectClassTv.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
                }
                if(selClassChageListener != null){
                    selClassChageListener.onChage();
                }
                currentSelectClassTv=textview;
                // Entries flagged as a school are shown but not saved as the app's selected class.
                if(!classes.isSchool()){
                    getApp().setSelClass(classes);
                }
                requestNetworkData();

            }

        }
    }

    /**
     * Adds a centred TextView for each class, tagged with its index, to the strip without removing
     * existing children. The width formula fits three per screen width after six dip_2 margins;
     * for example, 720 px wide with a dip_2 of 10 gives (720 - 60) / 3 = 220 px.
     */
    private  void showClassToScrollView() {
        int dip_2 = Util.dip2px(this,5);
        int dip_4=Util.dip2px(this,8);
        int class_width=(Util.screenWidth-dip_2*6)/3;
        for(int i=0;i<classList.size();i++){
            final Classes classes=classList.get(i);
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.width=class_width;
            lp.leftMargin=dip_2;
            lp.rightMargin=dip_2;
            TextView textview=new TextView(this);
            textview.setPadding(0, dip_4, 0, dip_4);
            LogUtil.i("className="+classes.getClassname()+",Classid="+classes.getClassid());
            if(i==0){
                currentSelectClassTv=textview;
                textview.setBackgroundResource(R.drawable.home_school_class_select);
                textview.setTextColor(getResources().getColor(R.color.common_white));
            }else{
                textview.setBackgroundResource(R.drawable.home_school_class_normal);
                textview.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
            }
            textview.setGravity(Gravity.CENTER);
            textview.setText(classes.getClassname());
            textview.setTag(i);
            textview.setOnClickListener(classClickListener);
            add_class_to_view_lieanr.addView(textview, lp);
        }

    }

    /**
     * Handles a result whose resultCode equals SELECT_CLASS and whose intent is non-null. Here the
     * check runs on the returned id, so a first selection is accepted even when classid is still
     * null. The index, name and id are taken from the extras before reloading.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case LemiActivity.SELECT_CLASS:
                if (data!=null) {
                    int selIndex = data.getIntExtra("position", 0);//重新选择的班级的index
                    String id = data.getStringExtra("classid");
                    if (id!=null&&!id.equals(classid)) {
                        classid = data.getStringExtra("classid");
                        classname = data.getStringExtra("classname");
                        if(selClassChageListener != null){
                            selClassChageListener.onChage();
                        }
                        currentSelectClassIndex = selIndex;
                        tv_class_name.setText(classname);
                        requestNetworkData();
                    }
                }
                break;
        }
    }

    /**
     * Optional observer notified whenever a class change is about to trigger a reload.
     */
    private SelClassChageListener selClassChageListener;

    public void setSelChageListener(SelClassChageListener selChageListener) {
        this.selClassChageListener = selChageListener;
    }

    /**选择的班级对象发生变化的通知者**/
    private interface SelClassChageListener{
        /**发生变化时调用该方法**/
        void onChage();
    }
}
