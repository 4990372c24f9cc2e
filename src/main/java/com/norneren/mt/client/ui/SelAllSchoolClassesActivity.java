/*
 * Shows the class list passed in the launching intent as rows of three tappable labels and returns
 * the user's choice to the caller. initData fills data and selectData from intent extras, then
 * initView builds the labels and highlights those already in selectData. The presence of the
 * "selectList" extra picks the mode: with it, taps toggle classes in and out of selectData and the
 * save button returns the whole list with result code 110; without it, one tap returns that single
 * class under "bean" with result code 2. currentTextView is shared between label building and the
 * click listener so that single-select mode can un-highlight the previous label.
 */
package com.norneren.mt.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SelAllSchoolClassesActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = SelAllSchoolClassesActivity.class.getSimpleName();
    private List<Classes> data = new ArrayList<>();
    private ArrayList<Classes> selectData = new ArrayList<>();
    private Button save;
    private ClassesClickListener classesClickListener;
    private LinearLayout lineLinear;
    private LinearLayout show_label_linear;
    private ImageView back;
    private TextView currentTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_classes2);
        initData();
        initView();
    }

    private void initData() {
        data = (List<Classes>) getIntent().getSerializableExtra("classes");
        // A single preselected class arrives as a Parcelable under "bean", a preselected list as a
        // Serializable under "selectList"; both land in selectData.
        if (getIntent().hasExtra("bean")) {
            selectData.add((Classes) getIntent().getParcelableExtra("bean"));
        }
        if (getIntent().hasExtra("selectList")) {
            selectData.addAll((Collection<? extends Classes>) getIntent().getSerializableExtra("selectList"));
        }
    }

    private void initView() {
        show_label_linear = (LinearLayout) findViewById(R.id.show_label_linear);
        back = (ImageView) findViewById(R.id.back);
        save = (Button) findViewById(R.id.btn_save);
        // No loading indicator is needed because every class comes from the intent rather than
        // from a request.
        findViewById(R.id.ly_loading).setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the button's space in the title bar while hiding it
        // unless the caller sets "isShowOK".
        if (!getIntent().getBooleanExtra("isShowOK", false)) {
            save.setVisibility(View.INVISIBLE);
        }
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.please_choose_class);
        classesClickListener = new ClassesClickListener();
        if (data.size() > 0) {
            addLabelToView();
        }
        back.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    /*
    * 添加班级
    * */
    private void addLabelToView() {
        lineLinear = new LinearLayout(this);
        int margin = Util.dip2px(this, 10.0F);
        // Each label has a left and a right margin, so a row of three uses six margins; for
        // example, with a 1080px screen and 30px margins the width is (1080 - 180) / 3 = 300px.
        int width = (Util.screenWidth - margin * 6) / 3;
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lineLp.topMargin = margin;
        lineLp.bottomMargin = margin;
        for (int i = 0; i < data.size(); i++) {
            final Classes bean = data.get(i);
            TextView itemTextview = new TextView(this);
            LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemLp.leftMargin = margin;
            itemLp.rightMargin = margin;
            itemTextview.setPadding(0, margin, 0, margin);
            itemTextview.setGravity(Gravity.CENTER);
            // Membership relies on Classes equality, and the last matching label becomes
            // currentTextView so single-select mode can clear it later.
            if (selectData.contains(bean)) {
                currentTextView = itemTextview;
                itemTextview.setTextColor(getResources().getColor(R.color.white));
                itemTextview.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_my_lable_solid_red));
            } else {
                itemTextview.setTextColor(getResources().getColor(R.color.listview_content_text_color));
                itemTextview.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
            }
            // The class id is stored on the view and read back as a String by ClassesClickListener
            // to rebuild the Classes object.
            itemTextview.setTag(bean.getClassid());
            itemTextview.setOnClickListener(classesClickListener);
            itemTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            String name = bean.getClassname();
            itemTextview.setText(name);
            lineLinear.addView(itemTextview, itemLp);

            // Indices 2, 5, 8… close the current row after its third label and start a fresh row
            // with its own layout params.
            if (i % 3 == 2) {
                show_label_linear.addView(lineLinear, lineLp);
                lineLinear = new LinearLayout(this);
                lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lineLp.topMargin = margin;
                lineLp.bottomMargin = margin;
            }
        }
        // Attaches the final row, which holds whatever labels are left after the last full row.
        show_label_linear.addView(lineLinear, lineLp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.btn_save:
                Intent intent = new Intent();
                intent.putExtra("selectData", selectData);
                // Result code 110 with "selectData" is the multi-select answer; the caller must
                // match this code.
                setResult(110, intent);
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                selectData.clear();
                break;
        }
    }

    /**
     * Rebuilds a Classes object from the tapped label's tag and text, so selection checks depend
     * on Classes equality over those two fields rather than on object identity.
     */
    private class ClassesClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            String id = (String) view.getTag();
            TextView textView = (TextView) view;
            Classes bean = new Classes();
            bean.setClassid(id);
            bean.setClassname(textView.getText().toString());
            // Multi-select mode: a tap toggles the label's highlight and adds or removes the class
            // without closing the screen.
            if (getIntent().hasExtra("selectList")) {
                if (!selectData.contains(bean)) {
                    textView.setTextColor(getResources().getColor(R.color.white));
                    textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_my_lable_solid_red));
                    selectData.add(bean);
                } else {
                    textView.setTextColor(getResources().getColor(R.color.listview_content_text_color));
                    textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
                    selectData.remove(bean);
                }
            } else {
                // Single-select mode: the previously highlighted label is reset before the tapped
                // one is highlighted, then the activity returns at once.
                if (null != currentTextView && textView != currentTextView) {
                    currentTextView.setTextColor(getResources().getColor(R.color.listview_content_text_color));
                    currentTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
                }
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_my_lable_solid_red));
                if (selectData.size() > 0) {
                    selectData.clear();
                }
                currentTextView = textView;
                Intent intent = new Intent();
                // The class is returned as a Parcelable under "bean" with result code 2, the same
                // key and form initData reads a preselection from.
                intent.putExtra("bean", (Parcelable) bean);
                setResult(2, intent);
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            }
            // Updated in both modes so the next single-select tap knows which label to reset.
            currentTextView = textView;
        }
    }
}
