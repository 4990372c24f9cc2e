/*
 * Lets the user pick school grades from a list passed in the launch intent. In single mode a tap
 * marks one grade and returns it at once. In multi mode taps toggle grades, and the confirm button
 * returns the whole list with its select flags. The same `data` list backs the adapter, the click
 * handlers and the returned result, so flags changed in place are what the caller receives. Page
 * views are reported to the analytics agent from onResume and onPause.
 */
package com.norneren.mt.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.mibase.bean.GradeBean;
import com.norneren.mt.client.adapter.SelGradeAdapter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 年级
 */
public class SelGradeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Also forms part of the analytics page and event name, so renaming the class changes the
     * reported page.
     */
    private String TAG = SelGradeActivity.class.getSimpleName();
    private ListView listView;
    /**
     * Replaced in initView by the intent's list. Grade flags are changed on these same objects,
     * and the list goes back to the caller unchanged in order.
     */
    private ArrayList<GradeBean> data = new ArrayList<>();
    private SelGradeAdapter adapter;
    private boolean isMultiSelect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_department);
        initView();
    }


    private void initView() {
        // Null when the caller sent no "data" extra; initListView then sets no adapter and the
        // list stays blank.
        data = getIntent().getParcelableArrayListExtra("data");
        isMultiSelect = getIntent().getBooleanExtra("isMultiSelect", false);

        listView = (ListView) findViewById(R.id.listview);

        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText("选择年级");
        // Only multi mode needs a confirm button, because single mode returns as soon as an item
        // is tapped.
        if(isMultiSelect){
            TextView tv_right = (TextView) findViewById(R.id.tv_right);
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setText(R.string.sure);
            tv_right.setOnClickListener(this);
        }
        findViewById(R.id.back).setOnClickListener(this);
        initListView();
    }

    private void initListView() {
        if(data != null){
            LogUtil.i(TAG,"data size = "+ data.size());
            // An empty list also leaves the ListView without an adapter, so no item can be tapped.
            if(data.size() == 0){
                return;
            }

            // The adapter is built and the click listener attached only once; later calls just
            // rebind the current list.
            if (adapter == null) {
                adapter = new SelGradeAdapter(this, data);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Rows are counted from the top of the ListView, headers included. With
                        // one header, tapping the third row gives position 2, then data index 1;
                        // tapping the header gives -1 and is ignored.
                        position = position - listView.getHeaderViewsCount();
                        if (position >= 0) {
                            GradeBean SelGradeBean = (GradeBean) adapter.getItem(position);
                            // Read before the loop below clears every flag, so the toggle works
                            // from the tap's earlier state.
                            boolean isSelect = SelGradeBean.isSelect();
                            // In single mode every flag is cleared first, so at most one grade
                            // stays selected.
                            if(!isMultiSelect){
                                //初始化数据，全部置为不选中
                                for(int i = 0;i < data.size();i++){
                                    data.get(i).setIsSelect(false);
                                }
                            }

                            if(!isSelect){
                                data.get(position).setIsSelect(true);
                            }else{
                                data.get(position).setIsSelect(false);
                            }

                            adapter.notifyDataSetChanged();
                            // Single mode returns the tapped bean and its data index under result
                            // code 116 and closes the screen.
                            if(!isMultiSelect){
                                Intent intent = new Intent();
                                intent.putExtra("bean",  SelGradeBean);
                                intent.putExtra("currentIndex", position);
                                setResult(116, intent);
                                finish();
                            }
                        }

                    }
                });
            }else{
                adapter.bindData(data);
            }
        }



    }

    private void updateData(String id,boolean isSelect) {
        for (int i = 0; i < data.size(); i++) {
            if (!data.get(i).getId().equals(id)) {
                continue;
            }
            if (!isSelect) {
                data.get(i).setIsSelect(true);
            } else {
                data.get(i).setIsSelect(false);
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;

            case R.id.tv_right:
                // The count is only logged; the full list goes back and the caller reads each
                // grade's flag.
                int selectCount = 0; //记录被选中的选项
                for(GradeBean bean : data){
                    if(bean.isSelect()){
                        selectCount++;
                    }
                }
                LogUtil.i(TAG,"gradeBeans select Count " + selectCount);
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("data",  data);
                setResult(116, intent);
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start and end use the same page name, so the analytics agent can pair this visit's
        // onResume with its onPause.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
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
