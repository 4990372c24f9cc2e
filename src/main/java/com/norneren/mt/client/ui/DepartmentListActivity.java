/*
 * Lets the user pick departments from a list passed in the "data" extra, and returns that list
 * with updated selection flags under result code 101. initListView shows only entries whose id is
 * not "0", kept in tempData. A row tap flips that entry's flag, and updateData applies the same
 * flag to the entry with the matching id in data. The confirm button sends data back, while back
 * finishes with no result.
 */
package com.norneren.mt.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.school.adapter.DepartmentListAdapter;
import com.norneren.school.bean.OrganizationBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DepartmentListActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView tv_common_title;
    private TextView tv_right;
    private ListView listView;
    private DepartmentListAdapter adapter;
    private String TAG = DepartmentListActivity.class.getSimpleName();
    /**
     * Replaced by the intent extra in initView; tempData holds the displayed subset, and row
     * positions index into it.
     */
    private ArrayList<OrganizationBean> data = new ArrayList<OrganizationBean>();
    private ArrayList<OrganizationBean> tempData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_department);
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        listView = (ListView) findViewById(R.id.listview);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_common_title.setText("选择部门");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("确定");

        back.setOnClickListener(this);
        tv_right.setOnClickListener(this);

        data = getIntent().getParcelableArrayListExtra("data");

        initListView();

    }

    private void initListView() {

        if (data != null) {
            LogUtil.i(TAG, "data size = " + data.size());
            if (data.size() != 0) {
                for (OrganizationBean bean : data) {
                    // Entries with id "0" are left out of the visible list but stay in data and
                    // are returned unchanged.
                    if (!"0".equals(bean.getId())) {
                        tempData.add(bean);
                    }
                }

                LogUtil.i(TAG, "temp data size = " + tempData.size());

                // The click listener is attached only when the adapter is first created; a later
                // call just rebinds tempData.
                if (adapter == null) {

                    adapter = new DepartmentListAdapter(this, tempData);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Positions include header views, so those are subtracted; a tap on a
                            // header gives a negative index and is ignored.
                            int realPosition = position - listView.getHeaderViewsCount();
                            if (realPosition >= 0) {
                                OrganizationBean bean = ((OrganizationBean) adapter.getItem(realPosition));
                                // isSelect is read before the flip, and updateData gets this old
                                // value, so both lists end with the same new flag: false becomes
                                // true, true becomes false.
                                boolean isSelect = bean.isSelect();
                                if (!isSelect) {
                                    tempData.get(realPosition).setIsSelect(true);
                                } else {
                                    tempData.get(realPosition).setIsSelect(false);
                                }
                                adapter.notifyDataSetChanged();

                                updateData(bean.getId(), isSelect);
                            }
                        }
                    });
                } else {
                    adapter.bindData(tempData);
                }
            }
        }
    }

    /**
     * Matches by id and stops at the first match; an id that is not in data changes nothing.
     */
    private void updateData(String id, boolean isSelect) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId().equals(id)) {
                if (!isSelect) {
                    data.get(i).setIsSelect(true);
                } else {
                    data.get(i).setIsSelect(false);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_right:
                Intent intent = new Intent();
                // Returns all of data, including the hidden id "0" entries, not only the visible
                // subset.
                intent.putParcelableArrayListExtra("data", data);
                setResult(101, intent);
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the version key plus the class name, so page start, page end and the
        // event all share one key.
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
