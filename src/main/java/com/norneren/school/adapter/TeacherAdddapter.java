/*
 * Shows a checkable list of InfoBean rows with name and phone, and keeps the checked beans in
 * selectItems, which is created empty in the constructor and lives as long as the adapter. A bean
 * can be checked on its CheckBox or by tapping the surrounding row, whose click listener finds the
 * CheckBox by its phone tag and flips it. Both paths end in the CheckBox listener, the only code
 * that adds beans. getSelectItems hands out that same live list, and clearSelectItems empties it
 * and redraws so every box comes back unchecked.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cc.leme.jf.client.model.InfoBean;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

public class TeacherAdddapter extends CommonAdapter<InfoBean> {

    private List<InfoBean> selectItems;
    public TeacherAdddapter(Context context, List<InfoBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        selectItems = new ArrayList<InfoBean>();
    }

    @Override
    public void convert(ViewHolder helper, InfoBean item) {

    }
    @Override
    public void convert(ViewHolder helper, final InfoBean item, int position) {
        helper.setText(R.id.tv_teacher_name, item.name);
        helper.setText(R.id.tv_teacher_phone, item.phone);
        View lyTeacherAdd = helper.getView(R.id.ly_teacher_add);
        CheckBox cbTeacherAdd = helper.getView(R.id.cb_teacher_add);
        cbTeacherAdd.setTag(item.phone);
        lyTeacherAdd.setTag(cbTeacherAdd);

        // The listener is replaced before setChecked below, so the change that call fires is
        // reported for the current item. Its guards then leave selectItems untouched, since the
        // new state already matches the bean's membership in selectItems.
        cbTeacherAdd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Membership is tested with contains, so which beans count as the same one depends
                // on InfoBean's equals.
                if (selectItems.contains(item) && !isChecked) {
                    selectItems.remove(item);
                } else if (!selectItems.contains(item) && isChecked) {
                    selectItems.add(item);
                }

            }
        });

        cbTeacherAdd.setChecked(selectItems.contains(item));

        lyTeacherAdd.setOnClickListener(new RLOnClickListener(item.phone));

    }

    @Override
    public void onItemClick(int rId, InfoBean data, int position) {

    }

    private class RLOnClickListener implements View.OnClickListener {

        private String tag;
        CheckBox checkBox;

        public RLOnClickListener(String dutyId) {
            this.tag = dutyId;
        }

        @Override
        public void onClick(View v) {
            String id;
            switch (v.getId()) {
                case R.id.ly_teacher_add:
                    // findViewWithTag searches the row and its children. A null phone finds
                    // nothing, so the tap does nothing.
                    checkBox = (CheckBox) v.findViewWithTag(tag);
                    if (checkBox != null) {
                        id = (String) checkBox.getTag();
                        if (id.equals(tag)) {
                            if (checkBox.isChecked()) {
                                checkBox.setChecked(false);
                            } else {
                                checkBox.setChecked(true);
                            }
                        }
                    }
                    break;
            }

        }

    }

    public List<InfoBean> getSelectItems() {
        return selectItems;
    }

    public void clearSelectItems() {
        if (selectItems != null) {
            selectItems.clear();
            this.notifyDataSetChanged();
        }
    }

}
