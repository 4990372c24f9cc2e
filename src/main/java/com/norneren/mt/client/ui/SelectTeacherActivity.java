/*
 * Lets the user pick teachers from a list of organizations passed in the launching Intent under
 * "data", shown either grouped by organization or as one flat list sorted by initial letter with a
 * side letter bar for jumping. onCreate reads the multi-select flag, then initView builds the
 * views, reads the extras and shows the grouped adapter, and initListData flattens the
 * organizations into listData. The flat list holds the same teacher objects taken from the
 * organizations' lists, and showType decides which view is active and how the result is gathered.
 * In single-select mode a tap returns one teacher under "bean", while in multi-select mode the
 * confirm button returns the organization list under "data", both with result code 101.
 */
package com.norneren.mt.client.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.view.CharacterParser;
import com.norneren.mt.client.view.MyLetterView;
import com.norneren.school.adapter.SelectTeacherAdapter;
import com.norneren.school.adapter.SelectTeacherListAdapter;
import com.norneren.school.bean.OTeacherInfoBean;
import com.norneren.school.bean.OrganizationBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择老师信息界面
 */
public class SelectTeacherActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Floating text view added straight to the window in initView and handed to the letter bar; it
     * must be removed from the window again in onDestroy.
     */
    private TextView mDialogText;
    private String TAG = SelectTeacherActivity.class.getSimpleName();
    private ImageView back;
    private ListView listView;
    private TextView tv_common_title, tv_right, tv_show_by_group, tv_show_by_list;
    private int showType = 0;//显示类型 0分组，1列表
    /**
     * Replaced by the "data" extra in initView, so it is null when the extra is absent;
     * initListData, initListViewByGroup and getSelectedData return early in that case.
     */
    private ArrayList<OrganizationBean> data = new ArrayList<>();
    private SelectTeacherAdapter groupAdapter;
    private SelectTeacherListAdapter listAdapter;
    private int selectIndex = -1;

    /**
     * Overwritten from the Intent in onCreate before initView runs, so the confirm button's
     * visibility follows the extra and not this default.
     */
    private boolean isMultiSelect = true;
    /**
     * From the "maxCount" extra; zero or -1 means no limit, and a positive value caps how many
     * selections the confirm button accepts.
     */
    private int maxCount = -1;

    private ArrayList<OTeacherInfoBean> listData = new ArrayList<>();//列表视图数据列表
    private CharacterParser characterParser;
    private MyLetterView right_letter;
    private WindowManager mWindowManager;
    private final int WHAT_INIT_VIEW_BY_LIST = 1;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_INIT_VIEW_BY_LIST:

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_teacher);
        // Must come before initView, which uses this flag to show or hide the confirm button.
        isMultiSelect = getIntent().getBooleanExtra("isMultiSelect", true);
        initView();
        // Runs after initView because it needs both the organization list and the character parser
        // that initView sets up.
        initListData();
    }

    /**
     * Flattens the organizations into listData and sorts it by initial letter. For example,
     * organization A with [t1, t2] and B with [t2, t3] give [t1, t2, t3], because contains
     * compares with equals and a teacher found in several organizations is kept once.
     */
    private void initListData() {
        if (data == null) return;
        listData.clear();
        for (OrganizationBean bean : data) {
            // Organizations with no teachers are skipped; each organization's teacher list is
            // expected to be non-null.
            if (bean.getoTeacherInfoBeans().size() > 0) {
                for (OTeacherInfoBean oTeacherInfoBean : bean.getoTeacherInfoBeans()) {
                    if (!listData.contains(oTeacherInfoBean)) {
                        listData.add(oTeacherInfoBean);
                    }
                }
            }
        }
        LogUtil.i(TAG, "initListData: list Data size " + listData.size());
        if (listData.size() == 0) return;
        for (int i = 0; i < listData.size(); i++) {
            // Only the first character of the parser's result is used, uppercased, as the
            // teacher's section letter.
            String pinyin = characterParser.getSelling(listData.get(i).getName());
            String sortString = "";
            // An empty result leaves sortString as "", which fails the [A-Z] test below and files
            // the teacher under "#", as does a result starting with a digit or symbol.
            if (!pinyin.isEmpty()) {
                sortString = pinyin.substring(0, 1).toUpperCase();
            }
            if (sortString.matches("[A-Z]")) {
                listData.get(i).setLetter(sortString.toUpperCase());
            } else {
                listData.get(i).setLetter("#");
            }
        }
        // Letters set above are only A–Z or "#", so "#" sorts after every letter, e.g. B, #, A
        // become A, B, #. Collections.sort is stable, so teachers sharing a letter keep the order
        // in which they were collected.
        Collections.sort(listData, new Comparator<OTeacherInfoBean>() {
            @Override
            public int compare(OTeacherInfoBean object1, OTeacherInfoBean object2) {
                String letter1 = object1.getLetter();
                String letter2 = object2.getLetter();
                if (letter1 == null || letter2 == null || letter1.equals(letter2)) {
                    return 0;
                } else if (letter1.equals("@")
                        || letter2.equals("#")) {
                    return -1;
                } else if (letter1.equals("#")
                        || letter2.equals("@")) {
                    return 1;
                } else {
                    return letter1.compareTo(letter2);
                }
            }
        });
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        listView = (ListView) findViewById(R.id.listview);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_show_by_group = (TextView) findViewById(R.id.tv_show_by_group);
        tv_show_by_list = (TextView) findViewById(R.id.tv_show_by_list);
        right_letter = (MyLetterView) findViewById(R.id.right_letter);
        characterParser = CharacterParser.getInstance();
        tv_common_title.setText("选择教师");
        // The confirm button exists only in multi-select mode; in single-select mode the result is
        // sent as soon as a teacher is tapped.
        if (isMultiSelect) {
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setText("确定");
        } else {
            tv_right.setVisibility(View.GONE);
        }
        // Inflated with no parent because it is attached directly to the window manager below, not
        // to the activity layout.
        mDialogText = (
                TextView) LayoutInflater.from(this).inflate(R.layout.textview_list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Wrap-content overlay that is neither touchable nor focusable, so touches pass through to
        // the list beneath it; it starts invisible and is left to the letter bar.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mDialogText, lp);
        right_letter.setTextView(mDialogText);
        tv_show_by_group.setOnClickListener(this);
        tv_show_by_list.setOnClickListener(this);
        back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // The extras are read here, before onCreate builds the list data, which needs both this list
        // and the character parser set above.
        data = getIntent().getParcelableArrayListExtra("data");
        selectIndex = getIntent().getIntExtra("selectIndex", -1);
        maxCount = getIntent().getIntExtra("maxCount", -1);
        //初始化样式
        tv_show_by_list.setTextColor(getResources().getColor(R.color.common_listitem_title));
        tv_show_by_list.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
        tv_show_by_group.setTextColor(getResources().getColor(R.color.white));
        tv_show_by_group.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_my_lable_solid_red));
        right_letter.setOnTouchingLetterChangedListener(new MyLetterView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // listAdapter is created only when the flat list is first shown, so letter touches
                // before that are ignored.
                if (listAdapter == null) return;
                // The adapter maps the touched letter's first character to a row; -1 means no
                // teacher is filed under that letter, and the list is left where it is.
                int position = listAdapter.getPositionForSection
                        (s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);

                }
            }
        });
        // The grouped view is what the screen shows first.
        initListViewByGroup();
    }

    /**
     * The adapter is created once and reused on later tab switches, so its state survives
     * switching; with null or empty data the list view gets no adapter.
     */
    private void initListViewByGroup() {
        if (data == null) return;
        LogUtil.i(TAG, "initListViewByGroup: Data size " + data.size());
        if (data.size() == 0) return;
        if (groupAdapter == null) {
            groupAdapter = new SelectTeacherAdapter(this, data);
            groupAdapter.setCallback(new SelectTeacherAdapter.SelectTeacherInfoCallback() {
                @Override
                public void onClickItemView(OTeacherInfoBean bean) {
                    // In multi-select mode this callback does nothing, and selections are
                    // collected when the confirm button is tapped.
                    if (!isMultiSelect) {//单选，选中当前item 返回并finish
                        returnTeacherBeanAndFinish(bean);
                    }
                }
            });
        }
        listView.setAdapter(groupAdapter);
    }

    /**
     * Built lazily on the first switch to the flat list, over listData in its sorted order.
     */
    private void initListViewByList() {
        LogUtil.i(TAG, "initListViewByList: list Data size " + listData.size());
        if (listData.size() == 0) return;
        if (listAdapter == null) {
            listAdapter = new SelectTeacherListAdapter(this, listData);
        }
        listView.setAdapter(listAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                setBackDataAndFinish();
                break;
            case R.id.tv_show_by_group:
                // Tapping the tab that is already active does nothing, which avoids resetting the
                // adapter.
                if (showType == 0) {
                    return;
                }
                showType = 0;
                // The letter bar is hidden in grouped mode because it indexes only the flat list's
                // sections.
                right_letter.setVisibility(View.GONE);
                tv_show_by_list.setTextColor(getResources().getColor(R.color.common_listitem_title));
                tv_show_by_list.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
                tv_show_by_group.setTextColor(getResources().getColor(R.color.white));
                tv_show_by_group.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_my_lable_solid_red));
                initListViewByGroup();
                break;
            case R.id.tv_show_by_list:
                if (showType == 1) {
                    return;
                }
                showType = 1;

                right_letter.setVisibility(View.VISIBLE);
                tv_show_by_list.setTextColor(getResources().getColor(R.color.white));
                tv_show_by_list.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_my_lable_solid_red));
                tv_show_by_group.setTextColor(getResources().getColor(R.color.common_listitem_title));
                tv_show_by_group.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
                initListViewByList();
                break;
        }
    }

    /**
     * 选择完成，回传数据并finish当前界面
     */
    private void setBackDataAndFinish() {
        // In grouped mode the adapter's data is used, or the raw list when no adapter was made; in
        // list mode the list's flags are first copied onto the organizations.
        ArrayList<OrganizationBean> organizationBeanList = null;
        if (showType == 0) {
            organizationBeanList = groupAdapter != null ? groupAdapter.getData() : data;
        } else {
            organizationBeanList = getSelectedData();
        }
        // For example, with maxCount 3 and four teachers selected, a toast is shown and the screen
        // stays open so the user can deselect.
        if (maxCount > 0) {
            int selectCount = getSelectCount(organizationBeanList);
            if (maxCount < selectCount) {
                Util.toast("最多可选择" + maxCount + "位老师");
                return;
            }
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("data", organizationBeanList);
        setResult(101, intent);
        finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    /**
     * Counts selected flags across all organizations, so a selected teacher present in two
     * organizations counts twice. runCount only feeds the log line.
     */
    private int getSelectCount(ArrayList<OrganizationBean> organizationBeanList) {
        int runCount = 0;
        int selectCount = 0;// 选中的老师个数
        for (int i = 0; i < organizationBeanList.size(); i++) {
            List<OTeacherInfoBean> oTeacherInfoBeans = organizationBeanList.get(i).getoTeacherInfoBeans();
            if (oTeacherInfoBeans.size() == 0) continue;
            for (int j = 0; j < oTeacherInfoBeans.size(); j++) {
                ++runCount;
                if (oTeacherInfoBeans.get(j).isSelect()) {
                    ++selectCount;
                }
            }
        }
        LogUtil.i(TAG, "setSelectItem:selectCount=" + selectCount + ",runCount=" + runCount);
        return selectCount;
    }

    /**
     * Single-select result: the one tapped teacher goes back under "bean" with the same code 101
     * used for multi-select.
     */
    private void returnTeacherBeanAndFinish(OTeacherInfoBean bean) {
        Intent intent = new Intent();
        intent.putExtra("bean", bean);
        setResult(101, intent);
        finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    /**
     * Copies selection from the list view back onto the grouped data by matching with equals.
     * It works on data itself, not on a copy. The loop runs groups × teachers × listData
     * size times. It only ever sets flags to true.
     */
    private ArrayList<OrganizationBean> getSelectedData() {
        if (data == null) return null;
        int runCount = 0;
        int selectCount = 0;// 选中的老师个数
        for (int i = 0; i < data.size(); i++) {
            List<OTeacherInfoBean> oTeacherInfoBeans = data.get(i).getoTeacherInfoBeans();
            if (oTeacherInfoBeans.size() == 0) continue;
            for (int j = 0; j < oTeacherInfoBeans.size(); j++) {
                for (OTeacherInfoBean bean : listData) { //获取选中的老师
                    ++runCount;
                    if (bean.equals(oTeacherInfoBeans.get(j)) && bean.isSelect()) {
                        data.get(i).getoTeacherInfoBeans().get(j).setIsSelect(true);
                        ++selectCount;
                    }
                }
            }
        }
        LogUtil.i(TAG, "getSelectedData:selectCount=" + selectCount + ",runCount=" + runCount);
        return data;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing is keyed by the mxVersion prefix plus the class name and is paired with
        // onPageEnd in onPause.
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

    @Override
    protected void onDestroy() {
        // The overlay was added to the window manager in initView; removing it before the activity
        // is destroyed keeps the window manager from holding a view of a dead activity.
        if (mDialogText != null) {
            mWindowManager.removeView(mDialogText);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps in grouped mode are handled by the group adapter's callback, not here.
        if (showType == 0) {
            return;
        }
        // Header rows are subtracted so the position indexes the adapter's data; taps on a header
        // give a negative value and are ignored.
        position = position - listView.getHeaderViewsCount();
        if (position < 0 || listAdapter == null) return;
        OTeacherInfoBean bean = (OTeacherInfoBean) listAdapter.getItem(position);
        if (bean == null) return;
        boolean b = bean.isSelect();
        // Flips the flag on the listData entry and on the adapter at the same position, which
        // assumes the adapter's order matches listData since it was built from it. For example,
        // tapping a selected row turns it off.
        listData.get(position).setIsSelect(!b);
        listAdapter.setSelected(position, !b);
        // In single-select mode the flag is toggled first and the tapped teacher is then returned
        // at once.
        if (!isMultiSelect) {//单选，选中当前item 返回并finish
            returnTeacherBeanAndFinish(bean);
        }
    }
}
