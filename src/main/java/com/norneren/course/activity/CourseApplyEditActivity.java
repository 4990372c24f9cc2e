/*
 * Screen for adding, editing, deleting and approving or refusing a course application; a
 * CourseApplyBean passed in the intent as "bean" switches it from add mode to edit mode. onCreate
 * wires the views and then runs a chain of server calls: the teacher list first, then the
 * application detail when the bean has an id, and the grade list last. Each step moves on even
 * when the one before it fails. Five radio groups are mirrored into zero-based checkIndex fields
 * that are sent one-based, and grade choices live as flags on gradeDataList. Save, delete and
 * audit each need a confirmation, post a JsonRequest, and on code "0" finish with result 1.
 */
package com.norneren.course.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseApplyBean;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mibase.bean.GradeBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.SelectTeacherActivity;
import com.norneren.school.bean.OTeacherInfoBean;
import com.norneren.school.bean.OrganizationBean;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single click listener for back, save, the grade row, the teacher picker, delete,
 * approve and refuse; onClick dispatches on the view id.
 */
public class CourseApplyEditActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Used as the log tag, as the third argument to every MyRequest.requestPost call and, prefixed
     * with UmengEventKey.mxVersion, as the analytics page name.
     */
    private String TAG = CourseApplyEditActivity.class.getSimpleName();
    /**
     * Null in add mode. In edit mode it first holds the intent's parcel, and
     * queryDetailDataByServer replaces it with the server detail on success; its id, status and
     * operId decide which requests and buttons are available.
     */
    private CourseApplyBean bean;
    private TextView tv_status;
    private EditText et_name;//课程名称
    private EditText et_mechanism;//机构
    private EditText et_manager_name;//负责人
    private EditText et_manager_profile;//负责人简介
    private EditText et_profile;//课程简介
    private TextView tv_grade;//年级（可多选）
    private EditText et_max_num;//最大容纳人数
    private RadioGroup rg_type;
    private RadioButton rb_type_life,//生活体验
            rb_type_science,//科技发明
            rb_type_art,//文化艺术
            rb_type_sports;//体育健身
    private RadioGroup rg_teaching_material;
    private RadioButton rb_material_create,//自行开发
            rb_material_select,//精心选择
            rb_material_write;//编写


    private RadioGroup rg_space;//课程场地空间
    private RadioButton rb_space_function,//功能教室
            rb_space_classroom,//班级教室
            rb_space_playground,//户外操场
            rb_space_clearing;//空地

    private RadioGroup rg_equipment;//课程添加设备
    private RadioButton rb_equipment_own,//自带
            rb_equipment_provide;//提供

    private RadioGroup rg_assist;//课程需要教师辅助准备（赛事，活动，教具等）
    private RadioButton rb_assist_yes, rb_assist_no;

    private EditText et_display;//展示活动
    private EditText et_content;//主要内容
    private EditText et_goal;//目标
    private EditText et_plan;//计划
    private EditText et_appraise;//考核评价

    /**
     * Delete, approve and refuse sit inside ll_bottom; initView decides which of them are shown
     * and which get a listener.
     */
    private TextView tv_delete;//删除按钮
    private TextView tv_audit;//审核通过
    private TextView tv_refuse;//拒绝

    //选项索引值，0开始
    private int checkIndex_type = 0, checkIndex_material = 0, checkIndex_space = 1, checkIndex_equipment = 0, checkIndex_assist = 1;

    /**
     * Replaced as a whole by each grade query. Each GradeBean's isSelect flag is the only source
     * for the grade ids sent on save and for the checks the grade dialog starts with.
     */
    private List<GradeBean> gradeDataList = new ArrayList<>();
    /**
     * Built on the first open and reused after that, so its options and starting checks reflect
     * gradeDataList as it was at that moment.
     */
    private AlertDialog selectContentDialog;

    /**
     * Organizations with their teachers, filled by doOrganizationResult and passed to
     * SelectTeacherActivity; when the list is empty the picker will not open.
     */
    private ArrayList<OrganizationBean> teacherData = new ArrayList<>();
    /**
     * Id and name of the teacher last returned by the picker, empty until a choice comes back;
     * managerId is only sent as teacherId while the manager name field still equals teacherName.
     */
    private String teacherId = "";
    private String teacherName = "";
    /**
     * Set to "1" by the approve button or "2" by the refuse button before the confirm dialog
     * opens, then read by getAuditDataParams when the user confirms.
     */
    private String status = "";//审核状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_apply_edit);
        // initView must run first because it reads the intent bean, which the query chain then
        // uses to choose between the detail request and the grade request.
        initView();
        queryTeacherDataByServer();
    }

    /**
     * Looks up every view and attaches filters and listeners, then sets the title, the status
     * label and button visibility from the intent bean and the user's role.
     */
    private void initView() {
        // When the extra is absent, bean stays null and the screen runs in add mode.
        bean = getIntent().getParcelableExtra("bean");
        findViewById(R.id.back).setOnClickListener(this);
        TextView tv_common_title = findViewById(R.id.tv_common_title);
        TextView tv_right = findViewById(R.id.tv_right);
        tv_status = findViewById(R.id.tv_status);
        et_name = findViewById(R.id.et_name);
        et_mechanism = findViewById(R.id.et_mechanism);
        et_manager_name = findViewById(R.id.et_manager_name);
        et_manager_profile = findViewById(R.id.et_manager_profile);
        et_profile = findViewById(R.id.et_profile);
        tv_grade = findViewById(R.id.tv_grade);
        et_max_num = findViewById(R.id.et_max_num);

        rg_type = findViewById(R.id.rg_type);
        rb_type_life = findViewById(R.id.rb_type_life);
        rb_type_science = findViewById(R.id.rb_type_science);
        rb_type_art = findViewById(R.id.rb_type_art);
        rb_type_sports = findViewById(R.id.rb_type_sports);

        rg_teaching_material = findViewById(R.id.rg_teaching_material);
        rb_material_create = findViewById(R.id.rb_material_create);
        rb_material_select = findViewById(R.id.rb_material_select);
        rb_material_write = findViewById(R.id.rb_material_write);

        rg_space = findViewById(R.id.rg_space);
        rb_space_function = findViewById(R.id.rb_space_function);
        rb_space_classroom = findViewById(R.id.rb_space_classroom);
        rb_space_playground = findViewById(R.id.rb_space_playground);
        rb_space_clearing = findViewById(R.id.rb_space_clearing);

        rg_equipment = findViewById(R.id.rg_equipment);
        rb_equipment_own = findViewById(R.id.rb_equipment_own);
        rb_equipment_provide = findViewById(R.id.rb_equipment_provide);

        rg_assist = findViewById(R.id.rg_assist);
        rb_assist_yes = findViewById(R.id.rb_assist_yes);
        rb_assist_no = findViewById(R.id.rb_assist_no);

        et_display = findViewById(R.id.et_display);
        et_content = findViewById(R.id.et_content);
        et_goal = findViewById(R.id.et_goal);
        et_plan = findViewById(R.id.et_plan);
        et_appraise = findViewById(R.id.et_appraise);

        tv_delete = findViewById(R.id.tv_delete);
        tv_audit = findViewById(R.id.tv_audit);
        tv_refuse = findViewById(R.id.tv_refuse);
        LinearLayout ll_bottom = findViewById(R.id.ll_bottom);

        // Emoji filter on every text field except et_content; setFilters replaces the whole filter
        // array, including any filters declared in the layout.
        et_name.setFilters(new InputFilter[]{new EmojiFilter()});
        et_mechanism.setFilters(new InputFilter[]{new EmojiFilter()});
        et_manager_name.setFilters(new InputFilter[]{new EmojiFilter()});
        et_manager_profile.setFilters(new InputFilter[]{new EmojiFilter()});
        et_profile.setFilters(new InputFilter[]{new EmojiFilter()});
        et_max_num.setFilters(new InputFilter[]{new EmojiFilter()});
        et_display.setFilters(new InputFilter[]{new EmojiFilter()});
        et_goal.setFilters(new InputFilter[]{new EmojiFilter()});
        et_plan.setFilters(new InputFilter[]{new EmojiFilter()});
        et_appraise.setFilters(new InputFilter[]{new EmojiFilter()});

        tv_right.setText(R.string.save);
        tv_right.setOnClickListener(this);
        findViewById(R.id.rl_select_grade).setOnClickListener(this);//年级弹框
        findViewById(R.id.tv_select_teacher).setOnClickListener(this);//负责人列表
        // The group listeners are attached before initData2View runs, and initData2View detaches
        // each one around its own setChecked call.
        rg_type.setOnCheckedChangeListener(listener_type);
        rg_teaching_material.setOnCheckedChangeListener(listener_material);
        rg_space.setOnCheckedChangeListener(listener_space);
        rg_equipment.setOnCheckedChangeListener(listener_equipment);
        rg_assist.setOnCheckedChangeListener(listener_assist);

        if (bean != null) {//编辑信息
            tv_common_title.setText("修改课程申请");
            tv_status.setVisibility(View.VISIBLE);
            // Status "0", "1" and "2" show as pending, approved and refused; any other value hides
            // the label.
            if ("0".equals(bean.getStatus())) {
                tv_status.setText("课程状态：" + "待审核");
            } else if ("1".equals(bean.getStatus())) {
                tv_status.setText("课程状态：" + "已通过");
            } else if ("2".equals(bean.getStatus())) {
                tv_status.setText("课程状态：" + "已拒绝");
            } else {
                tv_status.setVisibility(View.GONE);
            }

            // Fills the form from the intent bean at once; the server detail later overwrites it
            // through the same method.
            initData2View();
            //权限设置
            String myId = LemiApp.getInstance().getMy().getId();
            boolean isManageRoles = LemiApp.getInstance().isManageRoles();
            if (isManageRoles) {//学校管理员角色
                tv_right.setVisibility(View.VISIBLE);
                ll_bottom.setVisibility(View.VISIBLE);
                tv_delete.setVisibility(View.VISIBLE);
                tv_delete.setOnClickListener(this);

                // Approve and refuse only get listeners while the status is pending, so an
                // application that has already been decided cannot be audited again from here.
                if ("0".equals(bean.getStatus())) {//待审核
                    tv_audit.setVisibility(View.VISIBLE);
                    tv_refuse.setVisibility(View.VISIBLE);
                    tv_audit.setOnClickListener(this);
                    tv_refuse.setOnClickListener(this);
                } else {
                    tv_audit.setVisibility(View.GONE);
                    tv_refuse.setVisibility(View.GONE);
                }

            } else if (myId.equals(bean.getOperId())) {//操作人
                tv_right.setVisibility(View.VISIBLE);
                ll_bottom.setVisibility(View.VISIBLE);
                tv_delete.setVisibility(View.VISIBLE);
                tv_audit.setVisibility(View.GONE);
                tv_refuse.setVisibility(View.GONE);
                tv_delete.setOnClickListener(this);
            } else {
                // Any other viewer loses the save button and the bottom bar; only the name field
                // is disabled, and the other fields can still be typed in but cannot be sent.
                tv_right.setVisibility(View.GONE);
                ll_bottom.setVisibility(View.GONE);
                et_name.setEnabled(false);
            }
        } else {
            // Add mode: no status label and no delete or audit bar, only save.
            tv_status.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.GONE);
            tv_common_title.setText("添加课程申请");
            tv_right.setVisibility(View.VISIBLE);
        }

    }

    //还原默认值到控件
    private void initData2View() {
        if (bean != null) {
            // Each null field is written as empty text, so reapplying a server detail also clears
            // any value left over from the intent bean.
            et_name.setText(bean.getName() == null ? "" : bean.getName());
            et_mechanism.setText(bean.getMechanism() == null ? "" : bean.getMechanism());
            et_manager_name.setText(bean.getManagerName() == null ? "" : bean.getManagerName());
            et_manager_profile.setText(bean.getManagerProfile() == null ? "" : bean.getManagerProfile());
            et_profile.setText(bean.getProfile() == null ? "" : bean.getProfile());
            // The grade text comes from gradeNames; the matching selection flags are set later
            // from gradeIds by initCheckGradeItem, once the grade list has arrived.
            tv_grade.setText(bean.getGradeNames() == null ? "" : bean.getGradeNames());
            et_max_num.setText(bean.getMaxNum() == null ? "" : bean.getMaxNum());
            et_display.setText(bean.getDisplay() == null ? "" : bean.getDisplay());
            et_content.setText(bean.getContent() == null ? "" : bean.getContent());
            et_goal.setText(bean.getGoal() == null ? "" : bean.getGoal());
            et_plan.setText(bean.getPlan() == null ? "" : bean.getPlan());
            et_appraise.setText(bean.getAppraise() == null ? "" : bean.getAppraise());

            int index;
            // Each choice is stored one-based as a numeric string; for example, type "3" gives
            // index 2, which checks rb_type_art and paints it red. A non-numeric or out-of-range
            // value leaves both the group and its checkIndex unchanged.
            if (Util.isNumberString(bean.getType())) {
                index = Integer.parseInt(bean.getType()) - 1;
                if (index > -1 && index < 4) {
                    // Detached so that setChecked does not fire listener_type; the colour and the
                    // index are set directly just below instead.
                    rg_type.setOnCheckedChangeListener(null);
                    if (index == 0) {
                        rb_type_life.setChecked(true);
                    } else if (index == 1) {
                        rb_type_science.setChecked(true);
                    } else if (index == 2) {
                        rb_type_art.setChecked(true);
                    } else if (index == 3) {
                        rb_type_sports.setChecked(true);
                    }
                    rg_type.setOnCheckedChangeListener(listener_type);
                    setTypeRadioCheck(index);
                    checkIndex_type = index;
                }
            }
            // Material accepts 1 to 3, space 1 to 4, and equipment and assist 1 to 2, each mapped
            // the same way as type.
            if (Util.isNumberString(bean.getTeachingMaterial())) {
                index = Integer.parseInt(bean.getTeachingMaterial()) - 1;
                if (index > -1 && index < 3) {
                    rg_teaching_material.setOnCheckedChangeListener(null);
                    if (index == 0) {
                        rb_material_create.setChecked(true);
                    } else if (index == 1) {
                        rb_material_select.setChecked(true);
                    } else if (index == 2) {
                        rb_material_write.setChecked(true);
                    }
                    rg_teaching_material.setOnCheckedChangeListener(listener_material);
                    setMaterialRadioCheck(index);
                    checkIndex_material = index;
                }
            }
            if (Util.isNumberString(bean.getSpace())) {
                index = Integer.parseInt(bean.getSpace()) - 1;
                if (index > -1 && index < 4) {
                    rg_space.setOnCheckedChangeListener(null);
                    if (index == 0) {
                        rb_space_function.setChecked(true);
                    } else if (index == 1) {
                        rb_space_classroom.setChecked(true);
                    } else if (index == 2) {
                        rb_space_playground.setChecked(true);
                    } else if (index == 3) {
                        rb_space_clearing.setChecked(true);
                    }
                    rg_space.setOnCheckedChangeListener(listener_space);
                    setSpaceRadioCheck(index);
                    checkIndex_space = index;
                }
            }
            if (Util.isNumberString(bean.getEquipment())) {
                index = Integer.parseInt(bean.getEquipment()) - 1;
                if (index > -1 && index < 2) {
                    rg_equipment.setOnCheckedChangeListener(null);
                    if (index == 0) {
                        rb_equipment_own.setChecked(true);
                    } else if (index == 1) {
                        rb_equipment_provide.setChecked(true);
                    }
                    rg_equipment.setOnCheckedChangeListener(listener_equipment);
                    setEquipmentRadioCheck(index);
                    checkIndex_equipment = index;
                }
            }
            if (Util.isNumberString(bean.getAssist())) {
                index = Integer.parseInt(bean.getAssist()) - 1;
                if (index > -1 && index < 2) {
                    rg_assist.setOnCheckedChangeListener(null);
                    if (index == 0) {
                        rb_assist_yes.setChecked(true);
                    } else if (index == 1) {
                        rb_assist_no.setChecked(true);
                    }
                    rg_assist.setOnCheckedChangeListener(listener_assist);
                    setAssistRadioCheck(index);
                    checkIndex_assist = index;
                }
            }
        }
    }

    //初始化年级是否选中
    private void initCheckGradeItem() {
        // Marks every grade whose id appears in the bean's semicolon-separated gradeIds, such as
        // "5;7". Flags are only ever set, never cleared, and nothing happens when the bean has no
        // ids or the grade list is empty.
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.getGradeIds()) && gradeDataList.size() != 0) {
                List<String> idList = new ArrayList<>();
                if (bean.getGradeIds().contains(";")) {
                    String[] gradeArray = bean.getGradeIds().split(";");
                    for (String s : gradeArray) {
                        idList.add(s);
                    }
                } else {
                    idList.add(bean.getGradeIds());
                }

                // For each grade the inner loop stops at the first matching id, so a repeated id
                // in gradeIds does no extra work.
                for (int i = 0; i < gradeDataList.size(); i++) {
                    for (String s : idList) {
                        if (s.equals(gradeDataList.get(i).getId())) {
                            gradeDataList.get(i).setIsSelect(true);
                            break;
                        }
                    }
                }
            }
        }
    }

    //课程类型监听
    private RadioGroup.OnCheckedChangeListener listener_type = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // An id that belongs to none of the buttons, such as -1 when the group is cleared,
            // falls back to index 0. The colours are repainted only when the index actually
            // changes.
            int index = 0;
            switch (checkedId) {
                case R.id.rb_type_life:
                    index = 0;
                    break;
                case R.id.rb_type_science:
                    index = 1;
                    break;
                case R.id.rb_type_art:
                    index = 2;
                    break;
                case R.id.rb_type_sports:
                    index = 3;
                    break;
            }
            if (checkIndex_type != index) {
                checkIndex_type = index;
                setTypeRadioCheck(index);
            }
        }
    };
    //课程教材监听
    private RadioGroup.OnCheckedChangeListener listener_material = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Same scheme for the three material buttons, which map to indices 0 to 2.
            int index = 0;
            switch (checkedId) {
                case R.id.rb_material_create:
                    index = 0;
                    break;
                case R.id.rb_material_select:
                    index = 1;
                    break;
                case R.id.rb_material_write:
                    index = 2;
                    break;
            }
            if (checkIndex_material != index) {
                checkIndex_material = index;
                setMaterialRadioCheck(index);
            }
        }
    };
    //课程场地监听
    private RadioGroup.OnCheckedChangeListener listener_space = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Same scheme for the four space buttons, which map to indices 0 to 3.
            int index = 0;
            switch (checkedId) {
                case R.id.rb_space_function:
                    index = 0;
                    break;
                case R.id.rb_space_classroom:
                    index = 1;
                    break;
                case R.id.rb_space_playground:
                    index = 2;
                    break;
                case R.id.rb_space_clearing:
                    index = 3;
                    break;
            }
            if (checkIndex_space != index) {
                checkIndex_space = index;
                setSpaceRadioCheck(index);
            }
        }
    };
    //课程设备监听
    private RadioGroup.OnCheckedChangeListener listener_equipment = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Same scheme for the two equipment buttons, which map to indices 0 and 1.
            int index = 0;
            switch (checkedId) {
                case R.id.rb_equipment_own:
                    index = 0;
                    break;
                case R.id.rb_equipment_provide:
                    index = 1;
                    break;
            }
            if (checkIndex_equipment != index) {
                checkIndex_equipment = index;
                setEquipmentRadioCheck(index);
            }
        }
    };
    //课程需要教师辅助准备（赛事，活动，教具等）
    private RadioGroup.OnCheckedChangeListener listener_assist = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Same scheme: yes maps to 0 and no maps to 1, which is sent as "1" and "2".
            int index = 0;
            switch (checkedId) {
                case R.id.rb_assist_yes:
                    index = 0;
                    break;
                case R.id.rb_assist_no:
                    index = 1;
                    break;
            }
            if (checkIndex_assist != index) {
                checkIndex_assist = index;
                setAssistRadioCheck(index);
            }
        }
    };

    //修改课程类型字体颜色
    private void setTypeRadioCheck(int index) {
        // Resets all four buttons to the normal text colour and then paints only the chosen one
        // red_light; an index outside 0 to 3 leaves all four plain.
        rb_type_life.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        rb_type_science.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        rb_type_art.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        rb_type_sports.setTextColor(getResources().getColor(R.color.listview_content_text_color));

        if (index == 0) {
            rb_type_life.setTextColor(getResources().getColor(R.color.red_light));
        } else if (index == 1) {
            rb_type_science.setTextColor(getResources().getColor(R.color.red_light));
        } else if (index == 2) {
            rb_type_art.setTextColor(getResources().getColor(R.color.red_light));
        } else if (index == 3) {
            rb_type_sports.setTextColor(getResources().getColor(R.color.red_light));
        }
    }

    //修改课程教材字体颜色
    private void setMaterialRadioCheck(int index) {
        // Same reset-then-highlight for the three material buttons.
        rb_material_create.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        rb_material_select.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        rb_material_write.setTextColor(getResources().getColor(R.color.listview_content_text_color));

        if (index == 0) {
            rb_material_create.setTextColor(getResources().getColor(R.color.red_light));
        } else if (index == 1) {
            rb_material_select.setTextColor(getResources().getColor(R.color.red_light));
        } else if (index == 2) {
            rb_material_write.setTextColor(getResources().getColor(R.color.red_light));
        }
    }

    //修改课程场地字体颜色
    private void setSpaceRadioCheck(int index) {
        // Same reset-then-highlight for the four space buttons.
        rb_space_function.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        rb_space_classroom.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        rb_space_playground.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        rb_space_clearing.setTextColor(getResources().getColor(R.color.listview_content_text_color));

        if (index == 0) {
            rb_space_function.setTextColor(getResources().getColor(R.color.red_light));
        } else if (index == 1) {
            rb_space_classroom.setTextColor(getResources().getColor(R.color.red_light));
        } else if (index == 2) {
            rb_space_playground.setTextColor(getResources().getColor(R.color.red_light));
        } else if (index == 3) {
            rb_space_clearing.setTextColor(getResources().getColor(R.color.red_light));
        }
    }

    //修改课程设备字体颜色
    private void setEquipmentRadioCheck(int index) {
        // Same reset-then-highlight for the two equipment buttons.
        rb_equipment_own.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        rb_equipment_provide.setTextColor(getResources().getColor(R.color.listview_content_text_color));

        if (index == 0) {
            rb_equipment_own.setTextColor(getResources().getColor(R.color.red_light));
        } else if (index == 1) {
            rb_equipment_provide.setTextColor(getResources().getColor(R.color.red_light));
        }
    }

    //修改赛事、活动教具字体颜色
    private void setAssistRadioCheck(int index) {
        // Same reset-then-highlight for the two assist buttons.
        rb_assist_yes.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        rb_assist_no.setTextColor(getResources().getColor(R.color.listview_content_text_color));

        if (index == 0) {
            rb_assist_yes.setTextColor(getResources().getColor(R.color.red_light));
        } else if (index == 1) {
            rb_assist_no.setTextColor(getResources().getColor(R.color.red_light));
        }
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden on every click, before dispatch.
        Util.hideSoftInputView(this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_right://保存
                // The name is checked after trimming, but getSaveDataParams sends the untrimmed
                // text.
                if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
                    Util.toast("请输入课程名称");
                    return;
                }
                // The check is on the displayed grade text, which comes either from the loaded
                // gradeNames or from the grade dialog's confirm button.
                if (tv_grade.getText().toString().isEmpty()) {
                    Util.toast("请选择年级");
                    return;
                }
                showDialog(true);
                break;
            case R.id.rl_select_grade://年级选择弹框
                showSelectGradeDialog();
                break;
            case R.id.tv_delete://删除课程
                showDialog(false);
                break;
            case R.id.tv_select_teacher://负责人选择列表
                // Blocked when the teacher query failed or returned nothing; onActivityResult
                // matches request code 102.
                if (teacherData.isEmpty()) {
                    Util.toast("未查询到老师数据");
                    return;
                }
                Intent toSelectTeacher = new Intent(this, SelectTeacherActivity.class);
                toSelectTeacher.putParcelableArrayListExtra("data", teacherData);
                // Single choice only; the picker's reply is read from the "bean" extra as an
                // OTeacherInfoBean.
                toSelectTeacher.putExtra("isMultiSelect", false);
                startActivityForResult(toSelectTeacher, 102);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;

            case R.id.tv_audit://审核通过
                // status has to be set before the dialog opens, because getAuditDataParams reads
                // the field only when the user confirms.
                status = "1";
                showAuditDialog();
                break;

            case R.id.tv_refuse://拒绝
                status = "2";
                showAuditDialog();
                break;

        }
    }


    //年级选择弹框
    private void showSelectGradeDialog() {
        // Grades only come from queryGradeDataByServer, so this stays empty until that call
        // succeeds.
        if (gradeDataList == null || gradeDataList.size() == 0) {
            Util.toast("未查询到年级数据");
            return;
        }
        if (selectContentDialog != null && selectContentDialog.isShowing()) {
            selectContentDialog.dismiss();
        }
        // The dialog is created once and later opens reuse it.
        if (selectContentDialog == null) {
            boolean[] isChecked = new boolean[gradeDataList.size()];
            String[] options = new String[gradeDataList.size()];

            for (int i = 0; i < gradeDataList.size(); i++) {
                options[i] = gradeDataList.get(i).getGradeName();
                isChecked[i] = gradeDataList.get(i).isSelect();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("选择年级");
            builder.setMultiChoiceItems(options, isChecked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    // Each tick writes straight into gradeDataList, so Cancel does not undo it and
                    // only tv_grade keeps its old text; save sends the ids from these flags.
                    gradeDataList.get(which).setIsSelect(isChecked);
                }
            }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirm turns the current flags into display text; for example, selected
                    // grades A and B give "A;B".
                    String contents = getSelectGradeNames();
                    tv_grade.setText(contents);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            selectContentDialog = builder.create();
        }
        selectContentDialog.show();
    }

    /**
     * Joins the selected grade names in list order with ";" and drops the trailing separator; with
     * nothing selected it returns "", which the save check rejects.
     */
    private String getSelectGradeNames() {
        String names = "";
        for (GradeBean bean : gradeDataList) {
            if (bean.isSelect()) {
                names += bean.getGradeName() + ";";
            }
        }
        if (names.endsWith(";")) {
            names = names.substring(0, names.length() - 1);
        }
        return names;
    }

    /**
     * Same join over ids; this is the gradeIds value sent on save, so ids 5 and 7 give "5;7", the
     * same format initCheckGradeItem splits.
     */
    private String getSelectGradeIds() {
        String ids = "";
        for (GradeBean bean : gradeDataList) {
            if (bean.isSelect()) {
                ids += bean.getId() + ";";
            }
        }
        if (ids.endsWith(";")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }

    //保存或删除确认提示
    private void showDialog(final boolean isSave) {
        // One confirm dialog serves both save and delete. isSave picks the title and which request
        // the confirm callback starts; the callback's position argument is not used.
        final DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否保存？";
        if (!isSave) {
            title = "是否删除？";
        }
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                if (isSave) {
                    saveData2Server();
                } else {
                    delData2Server();
                }
            }
        });
        deleteDialog.show();
    }

    //审核或拒绝确认提示
    private void showAuditDialog() {
        // Only status "2" switches the title to the refuse wording; any other value shows the
        // approve wording.
        final DeleteDialog deleteDialog = new DeleteDialog(this);
        String title = "是否确定通过该申请？";
        if ("2".equals(status)) {
            title = "是否确定拒绝该申请？";
        }
        deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                submitAuditData2Server();
            }
        });
        deleteDialog.show();
    }

    //保存数据到服务器
    private void saveData2Server() {
        // The progress indicator stays up until a response or an error arrives. On code "0",
        // result 1 is set before finish so the caller can tell something changed; any other code
        // keeps the screen open so the user can try again.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getSaveDataParams().getJsonObject();
        LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "saveData2Server: response=" + response);
                Util.hideProgress();
                if ("0".equals(response.optString("code"))) {
                    Util.toast(R.string.save_success);
                    setResult(1);
                    finish();
                } else {
                    Util.toast(R.string.save_failed);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
    }

    private JsonRequest getSaveDataParams() {
        JsonRequest req = new JsonRequest();
        // cmd and tid are fixed; cid and sid come from the app session.
        req.put("cmd", "82");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        // With a bean, the request carries action 102 and the bean's id; without one, it carries
        // action 101 and no id.
        if (bean != null) {
            req.put("action", "102");
            req.put("id", bean.getId());
        } else {
            req.put("action", "101");
        }
        req.put("name", et_name.getText().toString());
        req.put("content", et_content.getText().toString());
        req.put("gradeIds", getSelectGradeIds());

        req.put("maxNum", et_max_num.getText().toString());
        req.put("mechanism", et_mechanism.getText().toString());
        // managerId stays "0" unless a teacher was picked and the name field still matches that
        // teacher's name. For example, picking teacher 12 and then typing another name sends
        // managerId "0" together with the typed name.
        String tname = et_manager_name.getText().toString();
        String managerId = "0";
        if(!TextUtils.isEmpty(teacherName) && !TextUtils.isEmpty(teacherId) && tname.equals(teacherName)){//负责人选中
            managerId = teacherId;
        }
        req.put("managerId", managerId);
        req.put("managerName", et_manager_name.getText().toString());
        req.put("managerProfile", et_manager_profile.getText().toString());
        req.put("profile", et_profile.getText().toString());
        // Indices are zero-based in the activity and one-based in the request, the reverse of
        // initData2View. With no loaded bean and no taps, the field defaults send type 1, material
        // 1, space 2, equipment 1 and assist 2.
        req.put("type", String.valueOf(checkIndex_type + 1));
        req.put("teachingMaterial", String.valueOf(checkIndex_material + 1));
        req.put("space", String.valueOf(checkIndex_space + 1));
        req.put("equipment", String.valueOf(checkIndex_equipment + 1));
        req.put("assist", String.valueOf(checkIndex_assist + 1));
        req.put("display", et_display.getText().toString());
        req.put("goal", et_goal.getText().toString());
        req.put("plan", et_plan.getText().toString());
        req.put("appraise", et_appraise.getText().toString());
        return req;
    }

    //删除课程数据到服务器
    private void delData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getDelDataParams().getJsonObject();
        LogUtil.d(TAG, "delData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "delData2Server: response=" + response);
                Util.hideProgress();
                // Code 1061 gets its own no-permission message; any other non-zero code, or a
                // missing code (optString returns ""), shows the generic failure.
                if ("0".equals(response.optString("code"))) {
                    Util.toast(R.string.del_successfully);
                    setResult(1);
                    finish();
                } else if ("1061".equals(response.optString("code"))) {
                    Util.toast("无权限删除！");
                } else {
                    Util.toast(R.string.del_failed);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
    }

    private JsonRequest getDelDataParams() {
        // Action 103 with the bean's id; reached only from the delete button, which gets a
        // listener only in edit mode.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "103");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("id", bean.getId());
        return req;
    }

    //提交审核或拒绝数据到服务器
    private void submitAuditData2Server() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject jsonObject = getAuditDataParams().getJsonObject();
        LogUtil.d(TAG, "submitAuditData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "submitAuditData2Server: response=" + response);
                Util.hideProgress();
                // Same handling as delete: code "0" finishes with result 1, code 1061 reports no
                // permission, and everything else reports failure.
                if ("0".equals(response.optString("code"))) {
                    Util.toast(R.string.operate_suceefully);
                    setResult(1);
                    finish();
                } else if ("1061".equals(response.optString("code"))) {
                    Util.toast("无权限");
                } else {
                    Util.toast(R.string.operate_failed);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });
    }

    private JsonRequest getAuditDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        // Action 105 with the bean's id and the status chosen by the button, "1" or "2".
        req.put("action", "105");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("id", bean.getId());
        req.put("status", status);
        return req;
    }

    //查询年级
    private void queryGradeDataByServer() {
        // Last step of the loading chain, so both callbacks hide the progress indicator that
        // queryTeacherDataByServer showed.
        JSONObject request = getGradeDataParams().getJsonObject();
        LogUtil.i(TAG, "queryGradeDataByServer:" + request.toString());
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.i(TAG, "queryGradeDataByServer:" + response.toString());
                // The list is cleared first, so a non-zero code or a parse failure leaves no
                // grades and the grade dialog refuses to open.
                gradeDataList.clear();
                try {
                    // getString throws when code is missing, which lands in the catch;
                    // initCheckGradeItem still runs afterwards on whatever list there is.
                    if ("0".equals(response.getString("code"))) {
                        JSONArray ja = response.getJSONArray("body");
                        gradeDataList = parseGradeDataItems(ja, GradeBean.class);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // When editing, this runs after the detail request, so the flags follow the
                // server's gradeIds rather than only the intent's.
                initCheckGradeItem();
                Util.hideProgress();
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.i(TAG, error.toString());
                Util.hideProgress();
            }
        });
    }

    //具体参数
    private JsonRequest getGradeDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "99");//命令
        req.put("action", "6");//命令指令
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        // Only the first page is requested.
        req.put("currpage", "1");
        return req;
    }

    //解析数据
    private List<GradeBean> parseGradeDataItems(JSONArray array, Class<GradeBean> clazz) {
        // Gson maps the array into a list whose element class is given through ListType, producing
        // a new list that replaces gradeDataList.
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    //查询负责人
    private void queryTeacherDataByServer() {
        // First request of the chain, started from onCreate; the progress indicator it shows is
        // hidden only when the grade query finishes.
        Util.showProgress(this, null);
        JSONObject jsonObject = getTeacherParams().getJsonObject();
        LogUtil.d(TAG, "queryTeacherDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryTeacherDataByServer: response=" + response);
                // Teacher data is parsed only on code "0", but the chain moves on either way.
                if ("0".equals(response.optString("code"))) {
                    doOrganizationResult(response);
                }
                // An edit bean with an id has its detail loaded before the grades, so the grade
                // flags can be set from the fresh gradeIds.
                if (bean != null && bean.getId() != null) {//查询详细信息
                    queryDetailDataByServer();
                } else {
                    queryGradeDataByServer();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.d(TAG, error);

                // On failure the chain continues as on success.
                if (bean != null && bean.getId() != null) {//查询详细信息
                    queryDetailDataByServer();
                } else {
                    queryGradeDataByServer();
                }
            }
        });
    }

    private JsonRequest getTeacherParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "65");//命令
        req.put("action", "7");//命令指令
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        return req;
    }

    /**
     * Appends one OrganizationBean per body entry and does not clear teacherData first, so each
     * call adds to whatever is already there.
     */
    private void doOrganizationResult(JSONObject response) {
        try {
            JSONArray jsonArray = response.getJSONArray("body");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                OrganizationBean bean = new OrganizationBean();

                bean.setId(object.optString("id"));
                bean.setName(object.optString("name"));

                // getJSONArray throws when an entry has no teacherInfo array; the catch then ends
                // the whole parse, and organizations already added stay in the list.
                JSONArray teacherInfos = object.getJSONArray("teacherInfo");
                for (int j = 0; j < teacherInfos.length(); j++) {
                    JSONObject teacherObject = teacherInfos.getJSONObject(j);
                    String id = teacherObject.optString("id");
                    // Teachers with a blank id are skipped, so an organization can be added with
                    // no teachers at all.
                    if (TextUtils.isEmpty(id)) {//当前机构下老师信息为空时，过滤
                        continue;
                    }
                    OTeacherInfoBean teacherInfoBean = new OTeacherInfoBean();
                    teacherInfoBean.setId(teacherObject.optString("id"));
                    teacherInfoBean.setName(teacherObject.optString("name"));
                    teacherInfoBean.setMobile(teacherObject.optString("mobile"));
                    teacherInfoBean.setIcon(teacherObject.optString("icon"));

                    bean.addTeacherInfoBeans(teacherInfoBean);

                }
                teacherData.add(bean);
            }
            LogUtil.d(TAG, "teacherData size = " + teacherData.size());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //查询详细信息
    protected void queryDetailDataByServer() {
        // Loads the full application and reapplies it to the form; success, a parse failure and a
        // network error all continue to the grade query.
        JSONObject jsonObject = getDetailParams().getJsonObject();
        LogUtil.d(TAG, "queryDetailDataByServer: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryDetailDataByServer: response=" + response);
                try {
                    if ("0".equals(response.getString("code"))) {
                        JSONObject ja = response.getJSONObject("body");
                        // bean is replaced by the parsed detail, so later save, delete and audit
                        // requests use its id.
                        bean = parseItems(ja);
                        initData2View();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                queryGradeDataByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                LogUtil.i(TAG, "error:" + error);
                queryGradeDataByServer();
            }
        });
    }

    private JsonRequest getDetailParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");//命令
        req.put("action", "104");//命令指令
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        // Needs a bean with an id; queryTeacherDataByServer only takes this path when both are
        // present.
        req.put("id", bean.getId());
        return req;
    }

    //解析详情数据
    private CourseApplyBean parseItems(JSONObject array) {
        // Gson maps the body object onto a new CourseApplyBean.
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), CourseApplyBean.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102://负责人选择
                if (data != null) {
                    // This local bean is the picker's teacher and hides the activity's bean field
                    // inside this block.
                    OTeacherInfoBean bean = data.getParcelableExtra("bean");
                    // Picking the teacher who is already chosen changes nothing, so any text typed
                    // over the name is kept. A different teacher overwrites the name field, which
                    // is what lets managerId match on save.
                    if (bean != null && !teacherId.equals(bean.getId())) {
                        teacherId = bean.getId();
                        teacherName = bean.getName();
                        et_manager_name.setText(teacherName);
                    }
                }
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit, including the ones after save, delete or audit, slides left to right, the
        // reverse of the animation used to open the teacher picker.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the analytics version key plus TAG; onPause ends the same page name, so
        // the two calls must build it the same way.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); // 统计页面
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
