/*
 * Lets the user pick students of one class from a grid of tags and submit them in one of three
 * modes chosen by the launching intent: a weekly school or class duty roster, a course invitation,
 * or a course blacklist. After setup, requestNetworkData fetches the class's students into rows.
 * The flow-layout adapter then keeps mSelect and the confirm button's count in step with each tap.
 * Picking another class through onActivityResult clears mSelect and fetches again. The confirm
 * button runs checkData, which picks a submit method by whether a CourseBean was passed and by
 * jumpType; each posts the ids in mSelect and, on code "0", sets its own result code and finishes.
 */
package com.norneren.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;
import cc.leme.jf.client.model.StudentBean;
import cc.leme.jf.common.base.LemePLVBaseActivity;
import cc.leme.jf.view.TagAdapter;
import cc.leme.jf.view.TagFlowLayout;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseBean;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理校值班页面
 * 添加校/班值班人员
 */
public class SchoolDutyAddActivity extends LemePLVBaseActivity {
    /**
     * Used both as the log tag and as the tag argument of every MyRequest.requestPost call in this
     * class.
     */
    private String TAG = SchoolDutyAddActivity.class.getSimpleName();
    /**
     * Request code passed to startActivityForResult by navigation. The result codes set here are
     * 10 after a duty save, 1 after an invite and 2 after a blacklist add.
     */
    private static final int REQUESTCODE = 1;

    /**
     * Intent extra key under which navigation stores the CourseBean; when it is present, initData
     * fills bean and the screen works in course mode instead of duty mode.
     */
    private static final String REQUEST_DATE = "course";

    private ImageView back; // 返回
    private TextView tv_common_title; // 标题
    private TextView tv_add; // 确认添加

    private OptionsPickerView weekPickerView;
    private TextView btn_select_week; // 选择值班日期

    private TextView tv_class_name; // 班级名字
    private LinearLayout show_class_linear;
    private TextView right_arrow_tv;

    private ScrollView scrollview_order_name; // 正常显示
    private RelativeLayout empty_order_name; // 无数据
    private LinearLayout loading_order_name; // 加载数据中
    private TagFlowLayout order_flowlayout;
    private LayoutInflater mInflater;
    /**
     * rows is the current class's student list from the last successful fetch, and adapter
     * positions index into it; mSelect is the tapped subset, and it is what every submit method
     * sends.
     */
    private List<StudentBean> rows = new ArrayList<>();
    private List<StudentBean> mSelect = new ArrayList<>();
    /**
     * Tags per line: width divides the usable screen width by this value.
     */
    private final int lineNum = 4;
    private String classid, classname;
    /**
     * Duty type from the intent. "2" picks the school-duty title and fetch command; any other
     * value picks class duty. getUpdateParams also sends it unchanged as dutytype.
     */
    private String type = "";
    /**
     * Filled Sunday first, so picker index 0 is 星期日. getUpdateParams maps the chosen text, not
     * this index, to a weekday number.
     */
    private ArrayList<String> weekList = new ArrayList<>();
    /**
     * Pixel width given to every student tag, computed once in initData.
     */
    private int width = 0;
    /**
     * Non-null only when the intent carried a CourseBean under REQUEST_DATE; it then switches
     * titles, validation and submission to the invite or blacklist paths.
     */
    private CourseBean bean; // 课程信息

    /**
     * Starts this screen for a result with a slide-in animation. bean may be null for duty mode;
     * it is cast to Parcelable, so callers must pass a CourseBean that implements it. jumpType
     * "black" selects blacklisting when a bean is given.
     */
    public static void navigation(Activity target, CourseBean bean, String type, String jumpType) {
        Intent intent = new Intent(target, SchoolDutyAddActivity.class);
        intent.putExtra(REQUEST_DATE, (Parcelable) bean);
        intent.putExtra("type", type);
        intent.putExtra("jumpType", jumpType);
        target.startActivityForResult(intent, REQUESTCODE);
        target.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duty_add);
        initActivity();
        // The picker is handed weekList, so it must be built after initData has filled that list.
        initOptionsPickerView();
    }

    @Override
    protected void initData() {
        type = getIntent().getStringExtra("type");
        // Starts from the class selected in the app; onActivityResult can later replace classid
        // and classname with a class chosen by the user.
        Classes classes = getApp().getSelClass();
        classid = classes.getClassid();
        classname = classes.getClassname();
        if (getIntent().hasExtra(REQUEST_DATE)) {
            bean = (CourseBean) getIntent().getParcelableExtra(REQUEST_DATE);
        }
        weekList.add("星期日");
        weekList.add("星期一");
        weekList.add("星期二");
        weekList.add("星期三");
        weekList.add("星期四");
        weekList.add("星期五");
        weekList.add("星期六");
        // Example: screenWidth 1080 and screenDip 480 give 480*42/160 = 126, then (1080-126)/4 =
        // 238 with integer division, so four tags fit on a line.
        width = (Util.screenWidth - Util.screenDip * 42 / 160) / lineNum;
    }

    /**
     * 星期选择器
     */
    private void initOptionsPickerView() {
        weekPickerView = new OptionsPickerView(this);
        // A single list gives a one-column picker, so onOptionsSelect only reads options1.
        weekPickerView.setPicker(weekList);
        weekPickerView.setCancelable(true);
        weekPickerView.setTitle(getString(R.string.select_date));
        weekPickerView.setCyclic(false);
        weekPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // The button's text doubles as the chosen day. checkData compares it with
                // select_date, and getUpdateParams turns it into a number.
                btn_select_week.setText(weekList.get(options1));
            }
        });
    }

    @Override
    protected void initView() {
        back = (ImageView)findViewById(R.id.back);

        mInflater = LayoutInflater.from(this);
        btn_select_week = (TextView)findViewById(R.id.btn_select_week);
        tv_add = (TextView)findViewById(R.id.tv_add);

        tv_common_title = (TextView)findViewById(R.id.tv_common_title);
        // 学校值班
        if (type.equals("2")){
            tv_common_title.setText(R.string.school_duty);
        } else {
            tv_common_title.setText(R.string.class_duty);
        }

        if (bean != null) {
            // Course mode needs no weekday, so the week button is hidden; INVISIBLE still keeps
            // its layout space.
            tv_common_title.setText("邀请学生");
            btn_select_week.setVisibility(View.INVISIBLE);
        }

        // 添加黑名单
        if (getIntent().hasExtra("jumpType")) {
            // Checked last so that the blacklist title overrides both earlier titles.
            if (getIntent().getStringExtra("jumpType").equals("black")) {
                tv_common_title.setText("添加黑名单");
            }
        }

        scrollview_order_name = (ScrollView)findViewById(R.id.scrollview_order_name);
        loading_order_name = (LinearLayout)findViewById(R.id.loading_order_name);
        empty_order_name = (RelativeLayout)findViewById(R.id.empty_order_name);
        tv_class_name = (TextView)findViewById(R.id.tv_class_name);
        show_class_linear = (LinearLayout)findViewById(R.id.ll_show_class);
        right_arrow_tv = (TextView)findViewById(R.id.tv_right_arrow);

        order_flowlayout = (TagFlowLayout)findViewById(R.id.order_flowlayout);
        // The name is shown only when the selected class gave both id and name; otherwise the
        // layout's default text stays.
        if (classid != null && classname != null) {
            tv_class_name.setText(classname);
        }
    }

    @Override
    protected void setListenerToView() {
        // All four views share this activity as their listener, and onClick dispatches on the view
        // id.
        back.setOnClickListener(this);
        btn_select_week.setOnClickListener(this);
        show_class_linear.setOnClickListener(this);
        tv_add.setOnClickListener(this);
    }

    @Override
    protected void requestNetworkData() {
        // Base-class flag, cleared before each fetch.
        loadFinish = false;
        // Fetch parameters depend on type and on the current classid, so a refetch after choosing
        // another class queries that class.
        final JSONObject jsonObject = getParams_2().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        // Hides the progress dialog that onActivityResult shows before a refetch,
                        // as well as the inline loading view.
                        Util.hideProgress();
                        loading_order_name.setVisibility(View.GONE);
                        LogUtil.d(TAG, "onMySuccess: response=" + response);
                        try {
                            if ("0".equals(response.getString("code"))) {
                                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                                    JSONArray ja = response.getJSONArray("body");
                                    // rows is replaced by the parsed body, or emptied when body is
                                    // missing or empty.
                                    rows = parseItems(ja, StudentBean.class);
                                } else {
                                    rows = new ArrayList<>();
                                }
                                // An empty list hides the tags and shows the empty view. The
                                // scroll view keeps whatever visibility it had.
                                if (rows.size() == 0) {
                                    order_flowlayout.setVisibility(View.GONE);
                                    empty_order_name.setVisibility(View.VISIBLE);
                                } else {
                                    // Each fresh list starts the button at zero of the total, e.g.
                                    // "0" of "25". onActivityResult clears mSelect before
                                    // refetching, so the two agree.
                                    setAddCount("0", rows.size() + "");
                                    // 列表数据
                                    empty_order_name.setVisibility(View.GONE);
                                    scrollview_order_name.setVisibility(View.VISIBLE);
                                    order_flowlayout.setVisibility(View.VISIBLE);
                                    // A new adapter over the freshly parsed rows is set on every
                                    // successful fetch. This drops any tag selection state from
                                    // the previous list.
                                    order_flowlayout.setAdapter(new TagAdapter<StudentBean>(rows) {
                                        @Override
                                        public View getView(ViewGroup viewGroup, int position, StudentBean studentBean) {
                                            View view = mInflater.inflate(R.layout.item_order_name, viewGroup, false);
                                            TextView name = (TextView)view.findViewById(R.id.tv_student_name);
                                            ImageView icon = (ImageView)view.findViewById(R.id.iv_student_head_icon);
                                            name.setText(studentBean.getName());
                                            RelativeLayout rl_parent = (RelativeLayout)view.findViewById(R.id.rl_parent);
                                            ViewGroup.LayoutParams params = rl_parent.getLayoutParams();
                                            // Fixed tag width from initData, so lineNum tags share
                                            // each line.
                                            params.width = width;
                                            rl_parent.setLayoutParams(params);
                                            ImageLoader.getInstance().displayImage(
                                                    Util.getSmallPath(studentBean.getPhotourl(), null), icon,
                                                    Util.getCircleOptionsForTeacher());
                                            return view;
                                        }

                                        @Override
                                        public void onSelect(ViewGroup parent, View view, int position) {
                                            ImageView state = (ImageView)view.findViewById(R.id.iv_select_state);
                                            ImageView bg = (ImageView)view.findViewById(R.id.iv_select_bg);
                                            state.setVisibility(View.VISIBLE);
                                            bg.setVisibility(View.VISIBLE);
                                            // The contains guard keeps a repeated select from
                                            // adding the same student twice. The test relies on
                                            // StudentBean's equals. The count is refreshed only
                                            // when mSelect changes.
                                            if (!mSelect.contains(rows.get(position))){
                                                mSelect.add(rows.get(position));
                                                setAddCount(mSelect.size() + "", rows.size() + "");
                                            }
                                        }

                                        @Override
                                        public void onUnSelect(ViewGroup parent, View view, int position) {
                                            ImageView state = (ImageView)view.findViewById(R.id.iv_select_state);
                                            ImageView bg = (ImageView)view.findViewById(R.id.iv_select_bg);
                                            state.setVisibility(View.GONE);
                                            bg.setVisibility(View.GONE);
                                            // Mirror of onSelect: the overlays are hidden, and the
                                            // student is removed and the count refreshed only if
                                            // it was selected.
                                            if (mSelect.contains(rows.get(position))){
                                                mSelect.remove(rows.get(position));
                                                setAddCount(mSelect.size() + "", rows.size() +"");
                                            }
                                        }
                                    });
                                }
                            } else {
                                // Any code other than "0" shows the empty view and leaves rows and
                                // the adapter as they were.
                                scrollview_order_name.setVisibility(View.GONE);
                                empty_order_name.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // A malformed response is only logged. The loading view was already
                            // hidden above, so the screen may show neither the list nor the empty
                            // view.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Util.hideProgress();
                        // On network failure the loading view gives way to the empty view, and any
                        // earlier list stays in rows.
                        loading_order_name.setVisibility(View.GONE);
                        empty_order_name.setVisibility(View.VISIBLE);
                        error.printStackTrace();
                        Util.toast(getString(R.string.error_network_wrong));
                    }
                });
    }

    /**
     * The parameter classname shadows the field of the same name, so the field is untouched here.
     * Gson decodes the array text into a list using the ListType built from the element class.
     */
    private List<StudentBean> parseItems(JSONArray ja, Class<StudentBean> classname) {
        Gson gson = new Gson();
        return gson.fromJson(ja.toString(), new ListType(classname));
    }

    /**
     * School duty (type "2") uses command 79; class duty uses command 76 with ACTION_QUERY. Both
     * send tid "0", the app's cid and the current classid.
     */
    private JsonRequest getParams_2() {
        JsonRequest req = new JsonRequest();

        // 学校值班
        if (type.equals("2")) {
            req.put("cmd", "79");
            req.put("action", ActionUtils.ACTION_SET_SCHOOL_OVER);
        } else {
            req.put("cmd", "76");
            req.put("action", ActionUtils.ACTION_QUERY);
        }

        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("classid", this.classid);
        return req;
    }

    @Override
    public void onClick(View view) {
        // Back finishes with the reverse slide animation and sets no result. Add validates and
        // submits, and the class row opens the class picker, whose answer arrives in
        // onActivityResult.
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_add: // 添加
                checkData();
                break;
            case R.id.ll_show_class: // 选择班级
                SelClassesByGradeActivity.go2SelectClasses(this, false, false, false, null);
                break;
            case R.id.btn_select_week:
                weekPickerView.show();
                break;
        }
    }

    /**
     * Fills the two placeholders of R.string.ok_add, e.g. "3" selected of "20" total. Both counts
     * are passed as strings.
     */
    private void setAddCount(String selectCoount, String sumCount) {
        String s = getString(R.string.ok_add,selectCoount,sumCount);
        tv_add.setText(s);
    }

    /**
     * Nothing is sent with an empty selection. Duty mode also requires a chosen weekday. Course
     * mode needs the jumpType extra: "black" blacklists, any other value invites, and without the
     * extra the tap does nothing.
     */
    private void checkData() {
        if (mSelect.size() == 0) {
            Util.toast(getString(R.string.select_duty_people));
        } else {
            if (bean == null) {
                // A day counts as chosen once the button's trimmed text differs from the
                // select_date string.
                if (btn_select_week.getText().toString().trim().equals(getString(R.string.select_date))) {
                    Util.toast(getString(R.string.please_select_date));
                } else {
                    submitUpdateReq();
                }
            } else {
                if(getIntent().hasExtra("jumpType")){
                    if (getIntent().getStringExtra("jumpType").equals("black")) {
                        sumbitAddBlackReq();
                    } else {
                        sumbitInviteReq();
                    }
                }

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on resultCode, not requestCode, so any child that returns SELECT_CLASS with
        // data triggers a class change.
        switch (resultCode) {
            case LemiActivity.SELECT_CLASS:
                if (data != null) {
                    classid = data.getStringExtra("classid");
                    classname = data.getStringExtra("classname");
                    tv_class_name.setText(classname);
                    Util.showProgress(this, getString(R.string.progress_requesting), false);
                    // Picks from the previous class are dropped so that submits and the count
                    // refer only to the new class's rows.
                    mSelect.clear();
                    requestNetworkData();
                }
                break;
        }
    }

    /**
     * 更新学校、班级值班成员
     */
    public void submitUpdateReq() {
        // Saves duty members: the update parameters plus a body array of {"id": studentId}, one
        // per selected student. On code "0" it sets result 10 and closes.
        Util.showProgress(this, getString(R.string.progress_requesting), false);
        final JSONObject jsonObject = getUpdateParams().getJsonObject();
        JSONArray array = new JSONArray();
        try {
            for (StudentBean bean : mSelect) {
                JSONObject object1 = new JSONObject();
                object1.put("id", bean.getId());
                array.put(object1);
            }
            // If building the array throws, the request is still sent with whatever body was put,
            // or none.
            jsonObject.put("body", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "submitUpdateReq: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        Util.hideProgress();
                        LogUtil.d(TAG, "submitUpdateReq: response=" + response);
                        try {
                            if ("0".equals(response.getString("code"))) {
                                Util.toast(getString(R.string.ok_save_success));
                                setResult(10);
                                finish();
                                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);

                            } else {
                                Util.toast(getString(R.string.error_save_fail));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Util.hideProgress();
                        error.printStackTrace();
                        Util.toast(getString(R.string.error_network_wrong));
                    }
                });
    }

    /**
     * Command 79 with ACTION_QUERY_ORDER_NAME, carrying the class, the user's sid, type as
     * dutytype and the chosen weekday.
     */
    private JsonRequest getUpdateParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "79");
        req.put("action", ActionUtils.ACTION_QUERY_ORDER_NAME);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("classid", this.classid);
        req.put("sid", getApp().getMy().getSid());
        req.put("dutytype", this.type);
        // The text is mapped to Monday = 1 through Sunday = 7; e.g. picker index 0, 星期日, becomes
        // "7". Text that matches no day is sent unchanged.
        String week = btn_select_week.getText().toString().trim();
        if (week.equals("星期一")) {
            week = "1";
        } else if (week.equals("星期二")) {
            week = "2";
        } else if (week.equals("星期三")) {
            week = "3";
        } else if (week.equals("星期四")) {
            week = "4";
        } else if (week.equals("星期五")) {
            week = "5";
        } else if (week.equals("星期六")) {
            week = "6";
        } else if (week.equals("星期日")) {
            week = "7";
        }
        req.put("weekday", week);
        return req;
    }

    /**
     * Invites the selected students to the course in bean. The ids go under "stuId". On code "0"
     * it returns result 1 with the number invited.
     */
    public void sumbitInviteReq() {
        Util.showProgress(this, getString(R.string.progress_requesting), false);
        final JSONObject jsonObject = getInviteParams().getJsonObject();
        JSONArray array = new JSONArray();
        try {
            for (StudentBean bean : mSelect) {
                JSONObject object1 = new JSONObject();
                object1.put("id", bean.getId());
                array.put(object1);
            }
            jsonObject.put("stuId", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        Util.hideProgress();
                        LogUtil.d(TAG, "onMySuccess: response=" + response);
                        // optString yields "" for a missing code, so a response without one falls
                        // to the generic failure toast instead of throwing. 1039 and 1043 get
                        // their own messages.
                        if ("0".equals(response.optString("code"))) {
                            Util.toast("邀请成功");
                            Intent i = getIntent();
                            // Reuses the launching intent as the result data and adds "count", the
                            // size of mSelect at response time.
                            i.putExtra("count", mSelect.size());
                            setResult(1,i);
                            finish();
                            overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                        } else if("1039".equals(response.optString("code"))){
                            Util.toast("已超过选课人数上限，邀请失败");
                        } else if ("1043".equals(response.optString("code"))) {
                            Util.toast("每个学生只能选一门课程");
                        } else {
                            Util.toast("邀请失败");
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Util.hideProgress();
                        error.printStackTrace();
                        Util.toast(getString(R.string.error_network_wrong));
                    }
                });
    }

    /**
     * Command 82 with ACTION_HONOUR_CLASS. The course id is added only when bean is set, which
     * checkData guarantees before inviting.
     */
    private JsonRequest getInviteParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_HONOUR_CLASS);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        if (bean != null) {
            req.put("id", bean.getId());
        }
        return req;
    }

    /**
     * 添加课程黑名单
     */
    private void sumbitAddBlackReq(){
        // Blacklists the selected students for the course. Unlike the other submits, each entry
        // also carries the current classid, and the array goes under "blackStuId".
        final JSONObject jsonObject = getAddBlackParams().getJsonObject();
        JSONArray array = new JSONArray();
        try {
            for (StudentBean bean : mSelect) {
                JSONObject object1 = new JSONObject();
                object1.put("classid", classid);
                object1.put("id", bean.getId());
                array.put(object1);
            }
            jsonObject.put("blackStuId", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        // The progress dialog appears only after the body is built; every response path hides it.
        Util.showProgress(this, getString(R.string.progress_requesting),false);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject response) {
                        Util.hideProgress();
                        LogUtil.d(TAG, "onMySuccess: response=" + response);
                        try {
                            if ("0".equals(response.getString("code"))) {
                                Util.toast(getString(R.string.operate_suceefully));
                                Intent i = getIntent();
                                // The whole selected list is returned as the "student" extra with
                                // result 2, via the same Serializable cast.
                                i.putExtra("student",(Serializable) mSelect);
                                setResult(2,i);
                                finish();
                                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                            } else if("1022".equals(response.getString("code"))){
                                // Code 1022 gets a duplicate-student message; any other non-zero
                                // code gets the generic failure text.
                                Util.toast("不能重复添加同一个学生");
                            } else {
                                Util.toast(getString(R.string.operate_failed));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unlike the other callbacks, a malformed response here also tells the
                            // user the operation failed.
                            Util.toast(getString(R.string.operate_failed));
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Util.hideProgress();
                        error.printStackTrace();
                        Util.toast(getString(R.string.error_network_wrong));
                    }
                });
    }

    /**
     * Command 82 with ACTION_ELEVEN. The course id and its teacher id come from bean, so both are
     * missing when bean is null.
     */
    private JsonRequest getAddBlackParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", ActionUtils.ACTION_ELEVEN);
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        if (bean != null) {
            req.put("course_id", bean.getId());
            req.put("manager_id", bean.getTeacher_id());
        }
        return req;
    }
}
