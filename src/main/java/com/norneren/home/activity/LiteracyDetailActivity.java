/*
 * Shows each student of the app's selected class with their result for one literacy project, as
 * fetched from the server, and opens the per-student comment screen when a row is tapped. onCreate
 * reads the intent extras and the selected class, builds the title, header row and label, and then
 * starts queryStudentGradeByServer. The Volley callback stores the parsed list in data and posts a
 * message to handler. The handler then runs initData2View or handleError to switch between the
 * loader, the list and the empty view. Returning from the comment screen with request code 1
 * repeats the query, so the list shows the saved result.
 */
package com.norneren.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.adapter.ExerciseConstitutionDetailAdapter;
import com.norneren.home.bean.LiteracyProjectBean;
import com.norneren.home.bean.StudentGradeBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiteracyDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String TAG = LiteracyDetailActivity.class.getSimpleName();

    private TextView tv_label;

    private ListView listview;

    private View empty_list_item;

    private View ly_loading;

    private ExerciseConstitutionDetailAdapter adapter;

    /**
     * classId and className come from LemiApp's selected class in initData, not from the intent;
     * year is taken from the intent and is only checked for null and passed on to the comment
     * screen.
     */
    private String classId = "", className = "", year = "";//学年

    /**
     * Sent as the request's "type" and used to pick the title; a missing "type" extra leaves it at
     * 2.
     */
    private int type = 2; //2-运动体质 3-艺术特长 4-心理健康

    private LiteracyProjectBean bean;
    private List<StudentGradeBean> data = new ArrayList<>();
    private TextView tv_class_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_constitution_detail);
        initData();
        initView();
    }

    private void initData() {
        type = getIntent().getIntExtra("type", 2);
        year = getIntent().getStringExtra("year");
        bean = getIntent().getParcelableExtra("bean");
        // The class is the app-wide selection, so the same class is used by every screen that
        // reads getSelClass.
        Classes classes = LemiApp.getInstance().getSelClass();
        classId = classes.getClassid();
        className = classes.getClassname();
    }

    private void initView() {
        tv_label = (TextView) findViewById(R.id.tv_label);
        listview = (ListView) findViewById(R.id.listview);
        empty_list_item = findViewById(R.id.empty_list_item);
        ly_loading = findViewById(R.id.ly_loading);
        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        // The class selector row is hidden and gets no click listener here, so the class shown is
        // the one already selected in the app.
        findViewById(R.id.ll_select_class).setVisibility(View.GONE);

        findViewById(R.id.back).setOnClickListener(this);

        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        // Type 3 gives 艺术特长 and type 4 gives 心理健康; type 2 and any other value keep 运动体质.
        String title = "运动体质";
        if (type == 3){
            title = "艺术特长";
        } else if(type == 4){
            title = "心理健康";
        }
        tv_common_title.setText(title);

        View view = getLayoutInflater().inflate(R.layout.head_list, null);
        TextView tv_head_0 = view.findViewById(R.id.tv_head_0);
        TextView tv_head_1 = view.findViewById(R.id.tv_head_1);
        tv_head_0.setText("学生姓名");
        tv_head_1.setText("成绩");


        // The header occupies list position 0, which onItemClick subtracts before indexing the
        // adapter.
        listview.addHeaderView(view);

        listview.setOnItemClickListener(this);

        if(classId != null && className != null){
            tv_class_name.setText(className);
        }

        // The request needs bean.getId(), so the query runs only when the bean and year arrived;
        // otherwise the screen closes at once.
        if(bean!= null && year != null){
            String name = bean.getName() == null ? "" : bean.getName();
            // For example, a name of "跳绳" with a null score and range "R" gives "跳绳（0学分）\nR"; a
            // null name becomes "".
            String label = name +
                    "（" + (bean.getScore() == null ? "0" : bean.getScore()) + "学分）\n" +
                    bean.getRange();
            tv_label.setText(label);
           queryStudentGradeByServer();
        } else {
            finish();
        }
    }

    private final int WHAT_INIT_DATA_2_VIEW = 0x01;
    private final int WHAT_FAILED = 0x02;
    /**
     * Created on the main thread, so the Volley callbacks hand view updates to the main looper
     * through sendEmptyMessage.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_INIT_DATA_2_VIEW:
                    initData2View();
                    break;
                case WHAT_FAILED:
                    handleError();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * The adapter is built once and receives the project credit through setScore. Later reloads go
     * through bindData, which keeps the same adapter and scroll position.
     */
    private void initData2View() {
        ly_loading.setVisibility(View.GONE);
        if (data != null && data.size() > 0) {
            empty_list_item.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new ExerciseConstitutionDetailAdapter(this,
                        data, R.layout.item_student_grade);
                adapter.setScore(bean.getScore());
                listview.setAdapter(adapter);
            } else {
                adapter.bindData(data);
            }

        } else {
            empty_list_item.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }
    }

    private void handleError() {
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
    }

    /**
     * 查询班级学生在该评级项目下的成绩
     */
    private void queryStudentGradeByServer() {
        JSONObject jsonObject = this.getParams_2().getJsonObject();
        LogUtil.i(TAG, "queryStudentGradeByServer:" + jsonObject.toString());

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.i(TAG, "queryStudentGradeByServer:" + result.toString());
                // Code "0" with a body array replaces data. Any other code, or a missing body,
                // keeps the previous list, yet WHAT_INIT_DATA_2_VIEW is still sent, so the old
                // list (empty on the first load) is shown.
                if ("0".equals(result.optString("code"))) {
                    JSONArray jsonArray = result.optJSONArray("body");
                    if(jsonArray != null){
                        data = parseItems(jsonArray);
                    }

                }
                handler.sendEmptyMessage(WHAT_INIT_DATA_2_VIEW);
            }

            @Override
            public void onMyError(VolleyError error) {
                // On a network error data is left untouched, but handleError hides the list and
                // shows the empty view.
                LogUtil.i(TAG, error.toString());
                Util.toast(R.string.error_network_wrong);
                handler.sendEmptyMessage(WHAT_FAILED);
            }
        });
    }

    /**
     * Builds the query body: cmd 88 and action 13 select the grade lookup, level is the project
     * id, and type is the rating category. currpage is fixed at "1", so only the first page is
     * requested.
     */
    private com.norneren.mt.client.service.JsonRequest getParams_2() {
        com.norneren.mt.client.service.JsonRequest params = new com.norneren.mt.client.service.JsonRequest();

        params.put("cmd", "88");
        params.put("action", "13");
        params.put("tid", "0");
        params.put("cid", LemiApp.getInstance().getCid());
        params.put("classId", classId);//班级id
        params.put("level", bean.getId());//评级项目id
        params.put("type", String.valueOf(type));//评级类型

        params.put("currpage", "1");
        return params;
    }

    /**
     * json数组解析成List<StudentGradeBean>对象
     */
    private List<StudentGradeBean> parseItems(JSONArray json) {
        // Gson reads the array back from its JSON text, and ListType supplies StudentGradeBean as
        // the element type of the resulting list.
        Gson mGson = new Gson();
        return mGson.fromJson(json.toString(),
                new ListType(StudentGradeBean.class));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.ll_select_class:
                SelClassesByGradeActivity.go2SelectClasses(this, false, false, false, null);
                break;
            default:
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from onItemClick. It reloads for any result code, including when
        // the comment screen is left with back.
        switch (requestCode){
            case 1:
                queryStudentGradeByServer();
                break;
            case LemiActivity.SELECT_CLASS:
                if (data != null) {
                    String classid=data.getStringExtra("classid");
                    // A null id or the current id does nothing. A different id replaces classId,
                    // shows the returned class name and reloads the list.
                    if(classid!=null&&!classid.equals(classId)){
                        classId = data.getStringExtra("classid");
                        String className = data.getStringExtra("classname");
                        this.tv_class_name.setText(className);
                        queryStudentGradeByServer();
                    }
                }
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The left-to-right animation runs on every finish, including the early finish in
        // initView.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page and event keys are the version prefix plus this class's simple name.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); // 统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the list position to an adapter index. With one header, tapping the first
        // student gives 1 − 1 = 0, while the header itself gives −1 and is ignored.
        position -= listview.getHeaderViewsCount();
        if(position > -1){
            StudentGradeBean studentGradeBean = adapter.getItem(position);
            Intent intent = new Intent(this ,LiteracyProjectCommentActivity.class );
            intent.putExtra("projectBean", bean);
            intent.putExtra("classId", classId);
            intent.putExtra("className", className);
            intent.putExtra("year", year);
            intent.putExtra("type", type);
            intent.putExtra("studentGradeBean", studentGradeBean);
            // Passes everything the comment screen needs to build its label and save request; code
            // 1 makes onActivityResult reload the list.
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
        }
    }
}
