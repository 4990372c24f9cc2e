/*
 * Shows a read-only practical-activity preparation form: three text fields and six record-type
 * checkboxes filled from a PracticalProcessBean. onCreateView builds the views and disables every
 * input. A caller later passes data through updateUI, which fills the text fields and ticks boxes
 * from the plan string. The view must exist before updateUI is called, because updateUI writes to
 * the fields that initView assigns.
 */
package com.norneren.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.norneren.home.bean.PracticalProcessBean;
import com.teltaria.mxteacher.gardener.R;

public class PracticalPrepareFragment extends Fragment {
    private String TAG = PracticalPrepareFragment.class.getSimpleName();
    private EditText et_idea;
    private EditText et_data_source;
    private EditText et_other;
    private CheckBox cb_record_process;
    private CheckBox cb_record_photo;
    private CheckBox cb_record_drawing;
    private CheckBox cb_record_video;
    private CheckBox cb_record_passages;
    private CheckBox cb_other;

    public static PracticalPrepareFragment newInstance() {
        return new PracticalPrepareFragment();
    }

    private PracticalProcessBean bean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_practical_prepare, container, false);
        initView(view);
        return view;
    }


    private TextView tv_submit;

    //初始化布局
    private void initView(View view) {
        et_idea = (EditText) view.findViewById(R.id.et_idea);
        et_data_source = (EditText) view.findViewById(R.id.et_data_source);
        et_other = (EditText) view.findViewById(R.id.et_other);

        cb_record_process = (CheckBox) view.findViewById(R.id.cb_record_process);
        cb_record_photo = (CheckBox) view.findViewById(R.id.cb_record_photo);
        cb_record_drawing = (CheckBox) view.findViewById(R.id.cb_record_drawing);
        cb_record_video = (CheckBox) view.findViewById(R.id.cb_record_video);
        cb_record_passages = (CheckBox) view.findViewById(R.id.cb_record_passages);
        cb_other = (CheckBox) view.findViewById(R.id.cb_other);

        // Ties et_other's enabled state to cb_other. setChecked in updateUI also fires this
        // listener, so ticking cb_other there enables et_other until the block that follows
        // disables it again.
        cb_other.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                et_other.setEnabled(isChecked);
            }
        });

        // All inputs start disabled, which makes the form display-only.
        et_idea.setEnabled(false);
        et_data_source.setEnabled(false);
        et_other.setEnabled(false);

        cb_record_process.setEnabled(false);
        cb_record_photo.setEnabled(false);
        cb_record_drawing.setEnabled(false);
        cb_record_video.setEnabled(false);
        cb_record_passages.setEnabled(false);
        cb_other.setEnabled(false);

    }



    public void updateUI(PracticalProcessBean bean) {
        this.bean = bean;
        // Fills the form only when ideas, content and plan are all non-empty. Otherwise the views
        // stay as they were, although the bean is still stored.
        if(bean != null && !TextUtils.isEmpty(bean.getIdeas())
                && !TextUtils.isEmpty(bean.getContent())
                && !TextUtils.isEmpty(bean.getPlan())){
            et_idea.setText(bean.getIdeas());
            et_data_source.setText(bean.getContent());
            // planex is shown as it is, even when it is empty.
            et_other.setText(bean.getPlanex());

            if(!TextUtils.isEmpty(bean.getPlan())) {
                // Each digit found anywhere in the plan string ticks one box; for example a plan
                // of "1,4,6" ticks process, video and other. Boxes are only ticked here, never
                // cleared.
                if(bean.getPlan().contains("1")){
                    cb_record_process.setChecked(true);
                }
                if(bean.getPlan().contains("2")){
                    cb_record_photo.setChecked(true);
                }
                if(bean.getPlan().contains("3")){
                    cb_record_drawing.setChecked(true);
                }
                if(bean.getPlan().contains("4")){
                    cb_record_video.setChecked(true);
                }
                if(bean.getPlan().contains("5")){
                    cb_record_passages.setChecked(true);
                }
                if(bean.getPlan().contains("6")){
                    cb_other.setChecked(true);
                }
            }

            // Disables everything again after the boxes are set. This matters for et_other,
            // because ticking cb_other above ran its listener and enabled it.
            et_idea.setEnabled(false);
            et_data_source.setEnabled(false);
            et_other.setEnabled(false);

            cb_record_process.setEnabled(false);
            cb_record_photo.setEnabled(false);
            cb_record_drawing.setEnabled(false);
            cb_record_video.setEnabled(false);
            cb_record_passages.setEnabled(false);
            cb_other.setEnabled(false);
        }
    }

}
