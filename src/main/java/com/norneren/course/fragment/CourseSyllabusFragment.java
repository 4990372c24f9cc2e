/*
 * Shows one day's courses as morning and afternoon text blocks, for a school year and optionally a
 * grade and class. A request is posted whenever the fragment starts or setParams changes the
 * filters. The reply's body is an array of per-day arrays, and the entry at week minus one is
 * parsed with Gson into list. Network callbacks post codes to a Handler, whose handler methods
 * toggle the loading, empty and body views and fill the two text views.
 */
package com.norneren.course.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseSyllabusBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseSyllabusFragment extends Fragment {
    private String TAG = CourseSyllabusFragment.class.getSimpleName();
    private View empty_list_item;
    private View ly_loading;
    private LinearLayout ll_body;
    /**
     * One-based position of this fragment's day. It picks body[week - 1] from the reply and is
     * also sent as the week parameter.
     */
    private int week = 1;
    private String yearId = "";
    private String gradeId = "";
    private String classId = "";
    /**
     * Parsed courses for this day. A reply that fails the checks in onMySuccess leaves the
     * previous contents in place, and those are drawn again.
     */
    private List<CourseSyllabusBean> list = new ArrayList<>();
    private TextView tv_content_am;
    private TextView tv_content_pm;
    /**
     * Message codes sent from the network callbacks to handler.
     */
    private final int WHAT_INIT_DATA_2_VIEW = 0x01;
    private final int WHAT_FAILED = 0x02;

    public static CourseSyllabusFragment newInstance(int week, String yearId) {
        CourseSyllabusFragment fragment = new CourseSyllabusFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("week", week);
        bundle.putString("yearId", yearId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only week and yearId come from the arguments; gradeId and classId stay empty until
        // setParams is called.
        week = getArguments().getInt("week", 1);
        yearId = getArguments().getString("yearId", "");
        LogUtil.i(TAG, "onAttach--week=" + week + ",yearId=" + yearId);
    }

    /**
     * Stores the new filters and queries at once. The next onStart queries again with whatever
     * values are stored.
     */
    public void setParams(String yearId, String gradeId, String classId) {
        this.yearId = yearId;
        this.gradeId = gradeId;
        this.classId = classId;
        queryDataByServer();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_syllabus, null);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        queryDataByServer();
    }

    private void initView(View view) {
        tv_content_am = (TextView) view.findViewById(R.id.tv_content_am);
        tv_content_pm = (TextView) view.findViewById(R.id.tv_content_pm);
        empty_list_item = view.findViewById(R.id.empty_list_item);
        ly_loading = view.findViewById(R.id.ly_loading);
        ll_body = (LinearLayout) view.findViewById(R.id.ll_body);
        // Lets each text view scroll its own text when the course list is longer than the view.
        tv_content_am.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_content_pm.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    private void initData2View() {
        // Guards against a message arriving before initView has looked up the views.
        if (ly_loading == null || empty_list_item == null || ll_body == null) {
            return;
        }
        ly_loading.setVisibility(View.GONE);
        // An empty list shows the empty view and hides the body, instead of showing two blank
        // blocks.
        if (list == null || list.size() <= 0) {
            empty_list_item.setVisibility(View.VISIBLE);
            ll_body.setVisibility(View.GONE);
            return;
        }
        empty_list_item.setVisibility(View.GONE);
        ll_body.setVisibility(View.VISIBLE);
        String contentAm = "";
        String contentPm = "";
        // Numbering counts every item in list order, whichever half it falls in. If item one is
        // afternoon and item two is morning, the morning block starts with 2. Items whose amPm is
        // neither "1" nor "2" take a number but appear in neither block.
        for (int i = 0; i < list.size(); i++) {
            CourseSyllabusBean bean = list.get(i);
            String content = (i + 1) + "." + bean.getEcName() + "（" + bean.getManagerName() + "-" + bean.getClassPlace() + "-" + bean.getTime() + "）";
            if ("1".equals(bean.getAmPm())) {
                contentAm += content + "\n";
            }
            if ("2".equals(bean.getAmPm())) {
                contentPm += content + "\n";
            }
        }
        tv_content_am.setText(contentAm);
        tv_content_pm.setText(contentPm);
    }

    /**
     * Created with the no-argument constructor, so it runs messages on the looper of the thread
     * that creates the fragment. The network callbacks only post codes to it and do not touch the
     * views themselves.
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
            }
        }
    };

    /**
     * Produces the same visible state as an empty result: loading and body hidden, empty view
     * shown.
     */
    private void handleError() {
        if (ly_loading == null || empty_list_item == null || ll_body == null) {
            return;
        }
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.VISIBLE);
        ll_body.setVisibility(View.GONE);
    }

    private void queryDataByServer() {
        JSONObject request = getParams().getJsonObject();
        LogUtil.i(TAG, week + "--queryDataByServer:" + request.toString());
        // Each day has its own tag: a request cancels the pending ones under its tag.
        MyRequest.requestPost(Constants.MT_JSON_SERVICE,
                request, TAG + "_" + week, new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        LogUtil.i(TAG, week + "--queryDataByServer:" + result.toString());
                        // A code other than "0", a missing body, or a body with too few entries
                        // leaves list as it was, but the view is still redrawn. For week 3, the
                        // body needs at least three entries, and entry 2 is parsed.
                        String code = result.optString("code");
                        if ("0".equals(code)) {
                            JSONArray jsonArray = result.optJSONArray("body");
                            if (jsonArray != null && jsonArray.length() > week - 1) {
                                jsonArray = jsonArray.optJSONArray(week - 1);
                                if (jsonArray != null) {
                                    list = parseItems(jsonArray);
                                }
                            }
                        }
                        handler.sendEmptyMessage(WHAT_INIT_DATA_2_VIEW);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        LogUtil.i(TAG, error.toString());
                        if (isAdded()) {
                            Util.toast(R.string.error_network_wrong);
                        }
                        handler.sendEmptyMessage(WHAT_FAILED);
                    }
                }
        );
    }

    private JsonRequest getParams() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "82");
        request.put("action", "80");//根据年级班级ID、学年id，周次，获取课程
        request.put("tid", "0");
        request.put("cid", LemiApp.getInstance().getCid());
        request.put("sid", LemiApp.getInstance().getMy().getSid());
        // Empty filters are left out of the request rather than sent as empty strings.
        if (!TextUtils.isEmpty(yearId)) {
            request.put("yearId", yearId);//   学年ID
        }
        if (!TextUtils.isEmpty(gradeId)) {
            request.put("gradeid", gradeId);//   年级ID
        }
        if (!TextUtils.isEmpty(classId)) {
            request.put("classid", classId);//   班级id
        }
        request.put("week", String.valueOf(week));//   周次，如：第5周，则week=5
        return request;
    }

    private List<CourseSyllabusBean> parseItems(JSONArray jsonArray) {
        // Turns the array back into JSON text and lets Gson build the list, using the list type
        // that ListType gives for CourseSyllabusBean.
        Gson gson = new Gson();
        Type listType = new ListType(CourseSyllabusBean.class);
        return gson.fromJson(jsonArray.toString(), listType);
    }
}
