/*
 * Lets the user pick an evaluation element in two levels. A list of GradeQeidBean parents comes
 * from the intent extra "data", and a grid shows the GradeItemQeidBean children of the selected
 * parent. Tapping a child returns it under "bean" with result code 117 and closes the screen. The
 * right-hand clear button returns "clearQeid" true with the same code. handleGridView switches
 * between the grid and an empty layout depending on whether the chosen parent has children.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jf.component.xGridView.XGridView;
import com.norneren.client.base.BaseActivity;
import com.norneren.home.adapter.PracticalItemQeidAdapter;
import com.norneren.home.adapter.PracticalQeidListAdapter;
import com.norneren.home.bean.GradeItemQeidBean;
import com.norneren.home.bean.GradeQeidBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

public class PracticalSelQeidActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = PracticalSelQeidActivity.class.getSimpleName();
    private ListView lv_qelist;
    private XGridView xgv_q2list;
    private RelativeLayout rl_empty;
    /**
     * Replaced in onCreate by the intent extra, which can be null if it is missing; initView
     * checks for that.
     */
    private ArrayList<GradeQeidBean> data = new ArrayList<>();
    private PracticalQeidListAdapter parentAdapter;//一级
    private PracticalItemQeidAdapter itemAdapter;//二级

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practical_sel_qeid);
        data = getIntent().getParcelableArrayListExtra("data");
        initView();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.tv_common_title);
        title.setText("选择评价要素");
        findViewById(R.id.back).setOnClickListener(this);
        lv_qelist = (ListView) findViewById(R.id.lv_qelist);
        xgv_q2list = (XGridView) findViewById(R.id.xgv_q2list);
        rl_empty = (RelativeLayout) findViewById(R.id.rl_empty);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("清空");
        tv_right.setOnClickListener(this);
        // With null or empty data, neither list gets an adapter or a click listener. Only back and
        // clear work.
        if (data != null && data.size() > 0) {
            //默认选中第一个
            data.get(0).setIsSelect(true);
            parentAdapter = new PracticalQeidListAdapter(this, data);
            lv_qelist.setAdapter(parentAdapter);
            lv_qelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    /**
                     * 点击项：
                     * lv_qelist做了去虚拟头处理
                     */
                    int realPosition;
                    // When the reported id is below the position, one is subtracted. For example,
                    // position 3 with id 2 maps to parent index 2.
                    if (position > id)
                        realPosition = position - 1;
                    else
                        realPosition = position;
                    GradeQeidBean bean = data.get(realPosition);
                    List<GradeItemQeidBean> itemQeidBeans = bean.getItemQeidBeans();
                    //响应点击事件
                    parentAdapter.selectItem(realPosition);
                    boolean isShow = handleGridView(itemQeidBeans);
                    // A parent with no children only shows the empty layout. The grid adapter is
                    // not rebound, so it still holds the previous parent's children while hidden.
                    if (isShow) {
                        //子项不为空则更新二级列表数据
                        itemAdapter.bindData(itemQeidBeans);
                    }
                }
            });
            List<GradeItemQeidBean> itemQeidBeans = data.get(0).getItemQeidBeans();
            itemAdapter = new PracticalItemQeidAdapter(this, itemQeidBeans, R.layout.item_sign_list);
            xgv_q2list.setAdapter(itemAdapter);
            xgv_q2list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    /**
                     * 点击项：
                     * xgv_q2list做了去虚拟头处理
                     * 保存选中评价要素项 returnData()
                     */
                    int realPosition;
                    if (position > id)
                        realPosition = position - 1;
                    else
                        realPosition = position;
                    // The child is taken from the grid adapter, so it belongs to whichever
                    // parent's children were last bound.
                    GradeItemQeidBean component = itemAdapter.getItem(realPosition);
                    returnData(component);
                }
            });
            // Sets the initial grid or empty-layout visibility for the first parent's children.
            handleGridView(itemQeidBeans);
        }
    }

    /**
     * Returns true only when the list is non-null and non-empty. In that case the grid is shown
     * and the caller may rebind it; otherwise the empty layout is shown.
     */
    private boolean handleGridView(List<GradeItemQeidBean> itemQeidBeans) {
        if (itemQeidBeans != null && itemQeidBeans.size() > 0) {
            //有数据则展示
            rl_empty.setVisibility(View.GONE);
            xgv_q2list.setVisibility(View.VISIBLE);
            return true;
        } else {
            //无数据则显示空布局
            rl_empty.setVisibility(View.VISIBLE);
            xgv_q2list.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * 保存选中评价要素项
     */
    private void returnData(GradeItemQeidBean component) {
        Intent intent = new Intent();
        intent.putExtra("bean", component);
        // Both outcomes use result code 117, so the caller tells them apart by the extras "bean"
        // and "clearQeid".
        setResult(117, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right:
                Intent intent = new Intent();
                intent.putExtra("clearQeid", true);
                setResult(117, intent);
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        // The transition is set after super.finish(), so both result paths and the back button use
        // the left-to-right animation.
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }
}
