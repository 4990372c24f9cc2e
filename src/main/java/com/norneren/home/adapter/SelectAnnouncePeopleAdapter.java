/*
 * Binds a list of approver beans to rows with a name, an icon and a check box, and keeps each
 * bean's check flag in step with its box. A row click finds the box by the manager id set as its
 * tag, flips it, and writes the new state back to the bean at the row position stored on the row
 * layout. Each bind restores the box from the bean's flag, so the beans, not the views, hold the
 * selection while rows are recycled. initSelectItems pre-ticks beans from a list of ids, and the
 * two getters read the ticked beans back in list order.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.LogUtil;
import com.norneren.school.bean.ApproverBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

public class SelectAnnouncePeopleAdapter extends CommonAdapter<ApproverBean> {

    private String TAG = SelectAnnouncePeopleAdapter.class.getSimpleName();

    public SelectAnnouncePeopleAdapter(Context context, List<ApproverBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    /**
     * Left empty; row content is bound in the overload that also takes the position, which the row
     * layout needs as its tag for the click handler.
     */
    @Override
    public void convert(ViewHolder helper, ApproverBean item) {
    }

    @Override
    public void convert(ViewHolder helper, ApproverBean item, int position) {
        helper.setText(R.id.tv_approver_name, item.getName());
        helper.setImageByParam(R.id.iv_approver_icon, item.getIcon(), 0, R.drawable.my_default_photo);

        View ly_announce_people = helper.getView(R.id.ly_announce_people);
        helper.setGone(R.id.cb_check, true);
        final CheckBox checkBox = helper.getView(R.id.cb_check);
        // The manager id tag lets the click handler find this box with findViewWithTag inside the
        // row.
        checkBox.setTag(item.getManagerid());

        // Holds the adapter position so the click handler can write the checked state back to the
        // matching bean.
        ly_announce_people.setTag(position);
        // Restores the box from the bean on every bind, since a recycled row may still show the
        // previous item's state.
        checkBox.setChecked(item.isCheck());

        ly_announce_people.setOnClickListener(new RLOnClickListener(item.getManagerid()));
    }

    /**
     * Handles a click on a row layout; the manager id passed in must match the tag put on that
     * row's check box.
     */
    private class RLOnClickListener implements View.OnClickListener {

        private String tag;

        public RLOnClickListener(String dutyId) {
            tag = dutyId;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ly_announce_people:
                    // Searches the clicked row and its children for the view tagged with this
                    // item's manager id, which is the check box.
                    CheckBox checkBox = (CheckBox) view.findViewWithTag(tag);
                    if (checkBox != null) {
                        if (view.getTag() != null) {
                            // 设置选中数据
                            String id = (String) checkBox.getTag();
                            if (id.equals(tag)) {
                                if (checkBox.isChecked()) {
                                    checkBox.setChecked(false);
                                } else {
                                    checkBox.setChecked(true);
                                }
                            }
                            // The box is flipped first and then read, so the bean receives the new
                            // state; e.g. an unticked row clicked at position 2 sets bean 2's flag
                            // to true.
                            int position = (int) view.getTag();
                            List<ApproverBean> data = getDatas();
                            if (data != null && data.size() > 0) {
                                data.get(position).setIsCheck(checkBox.isChecked());
                            }
                        }
                    }
                    break;
            }
        }
    }


    @Override
    public void onItemClick(int rId, ApproverBean data, int position) {

    }

    /**
     * 初始化选中项目
     */
    public void initSelectItems(ArrayList<String> selectItemIds) {
        if (selectItemIds == null || selectItemIds.size() == 0) {
            LogUtil.d(TAG, "selectItemIds == null || selectItemIds.size() == 0");
            return;
        }
        // Counts beans that got ticked; a bean matching several ids is counted once because of the
        // break.
        int runCount = 0;
        List<ApproverBean> data = getDatas();
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                ApproverBean bean = data.get(i);
                for (String s : selectItemIds) {
                    // Only sets flags to true; beans not in the list keep whatever flag they
                    // already had. Example: ids a and c against beans a, b, c tick a and c and
                    // give runCount 2.
                    if (s.equals(bean.getManagerid())) {
                        data.get(i).setIsCheck(true);
                        runCount++;

                        break;
                    }
                }
            }
        }
        LogUtil.d(TAG, "selectItemIds size=" + selectItemIds.size() + ",runCount=" + runCount);
        // Rebinds only when something matched, so a list with no matching ids leaves the view
        // untouched.
        if (runCount > 0) {
            bindData(data);
        }
    }

    /**
     * 获取选中items
     */
    public ArrayList<ApproverBean> getSelectItems() {
        // Result follows the adapter's data order, not the order in which rows were ticked; an
        // empty list comes back when nothing is ticked.
        ArrayList<ApproverBean> selectItemIds = new ArrayList<>();
        List<ApproverBean> data = getDatas();
        if (data != null && data.size() > 0) {
            for (ApproverBean bean : data) {
                if (bean.isCheck()) {
                    selectItemIds.add(bean);
                }
            }

        }
        return selectItemIds;
    }

    /**
     * 获取选中id字符串
     */
    public ArrayList<String> getSelectItemIds() {
        // Same walk as getSelectItems but collects the manager ids, so its output can be fed back
        // into initSelectItems.
        ArrayList<String> selectItemIds = new ArrayList<>();
        List<ApproverBean> data = getDatas();
        if (data != null && data.size() > 0) {
            for (ApproverBean bean : data) {
                if (bean.isCheck()) {
                    selectItemIds.add(bean.getManagerid());
                }
            }

        }
        return selectItemIds;
    }
}
