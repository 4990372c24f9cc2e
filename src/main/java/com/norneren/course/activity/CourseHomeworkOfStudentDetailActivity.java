/*
 * Shows a course teacher one student's homework submission, passed in the launching intent, and
 * lets the teacher like it. initView fills the header, text and time, then shows a picture grid or
 * a video thumbnail, and asks the server who has liked the work. Tapping the like area posts a
 * like. On success code "0" it runs the same query again, so the count and names refresh. Both
 * requests go to one JSON endpoint with the same parameters except the action value. The liker
 * names are shown as colored spans followed by a count suffix.
 */
package com.norneren.course.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.PraisePeopleBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.view.ImageView9Event;
import com.norneren.school.bean.StudentHomeworkBean;
import com.norneren.util.WebResPlayManager;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任课老师，学生作业详情页
 */
public class CourseHomeworkOfStudentDetailActivity extends BaseActivity implements View.OnClickListener{

    private String TAG = CourseHomeworkOfStudentDetailActivity.class.getSimpleName();

    /**
     * Read once in initView; when it is null the activity finishes at once. Both request builders
     * read its id.
     */
    private StudentHomeworkBean bean;

    /**
     * tv_praise_count first shows the count stored in bean, then the size of the liker list
     * returned by the query replaces it.
     */
    private TextView tv_praise_count, tv_praise_people;

    private LinearLayout ll_praise_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_student_homework);

        initView();
    }

    private void initView() {
        // The launcher must put the homework under the extra key "bean"; a missing extra gives
        // null and ends the activity.
        bean = getIntent().getParcelableExtra("bean");
        ImageView back = (ImageView) findViewById(R.id.back);
        ImageView iv_head = (ImageView) findViewById(R.id.iv_head);
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        TextView tv_content = (TextView) findViewById(R.id.tv_content);

        View show_imageview_include = findViewById(R.id.show_imageview_include);
        RelativeLayout rl_video = (RelativeLayout) findViewById(R.id.rl_video);
        ImageView iv_show_video = (ImageView) findViewById(R.id.iv_show_video);

        TextView tv_time = (TextView) findViewById(R.id.tv_time);
        tv_praise_count = (TextView)findViewById(R.id.tv_praise_count);
        ll_praise_layout = (LinearLayout)findViewById(R.id.ll_praise_layout);
        tv_praise_people = (TextView)findViewById(R.id.tv_praise_people);
        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_common_title.setText("查看学生作业");
        back.setOnClickListener(this);
        findViewById(R.id.ll_praise).setOnClickListener(this);

        if(bean != null) {
            ImageLoader.getInstance().displayImage(bean.getPhotourl(), iv_head, Util.getCircleOptionsForStudent());
            tv_name.setText(bean.getNickname() == null ? "" : bean.getNickname());
            tv_content.setText(bean.getContent() == null ? "" : bean.getContent());
            String time = Util.strToDate(0, bean.getOpertime(), "yyyy-MM-dd HH:mm", true);
            tv_time.setText(time);
            int praiseCount = 0;
            // The stored count is used only when Util.isNumberString accepts it. For example "12"
            // shows 12, while a missing or non-numeric value shows 0.
            if(Util.isNumberString(bean.getPraiseCount())) {
                praiseCount = Integer.parseInt(bean.getPraiseCount());
            }
            tv_praise_count.setText(String.valueOf(praiseCount));
            //先判断是否有图片消息
            if(!TextUtils.isEmpty(bean.getPicture())) {
                // Pictures take precedence: if the homework has both pictures and a video, only
                // the picture grid is shown. The video branch needs both a thumbnail and a URL.
                rl_video.setVisibility(View.GONE);
                show_imageview_include.setVisibility(View.VISIBLE);
                ImageView9Event event = new ImageView9Event(this, show_imageview_include, bean.getPicture());
                event.init9ImageView();
            } else if(!TextUtils.isEmpty(bean.getVideoimg()) && !TextUtils.isEmpty(bean.getVideourl())) { //再判断是否有视频消息
                show_imageview_include.setVisibility(View.GONE);
                rl_video.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(bean.getVideoimg(), iv_show_video, Util.getListviewDisplayImageOptions());
                // The thumbnail listener is attached only in this branch, so the video case in
                // onClick can fire only for homework that has a video.
                iv_show_video.setOnClickListener(this);
            } else { //否则没有视频也没有图片
                show_imageview_include.setVisibility(View.GONE);
                rl_video.setVisibility(View.GONE);
            }
            // Runs only for a non-null bean. Its result replaces the count set above with the
            // number of likers.
            queryPraiseDataByServer();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.iv_show_video:
                // The URL is checked again before playback starts.
                if(bean != null && !TextUtils.isEmpty(bean.getVideourl())) {
                    WebResPlayManager.playWebVideo(this, bean.getId(), bean.getVideourl());
                }
                break;
            case R.id.ll_praise:
                submitPraiseData2Server();
                break;
            default:
                break;
        }
    }

    private void submitPraiseData2Server() {
        // The progress dialog is hidden in both callbacks. After a success, the follow-up query
        // shows it again.
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject requestParams = getPraiseDataParams().getJsonObject();
        LogUtil.d(TAG, "submitPraiseData2Server: requestParams="+requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "submitPraiseData2Server: response="+response);
                Util.hideProgress();
                // Code "0" refreshes the likers and sets result code 1 so the launcher can tell a
                // like was added. "1035" shows the duplicate-like message, and any other code
                // shows a generic failure.
                if("0".equals(response.optString("code"))) {
                    Util.toast("点赞成功");
                    queryPraiseDataByServer();
                    setResult(1);
                } else if("1035".equals(response.optString("code"))) {
                    Util.toast("不能重复点赞！");
                } else {
                    Util.toast("点赞失败");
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

    /**
     * Builds the like submission: cmd "82", action "64", tid fixed at "0", the cid kept by the app
     * singleton, and the homework id.
     */
    private JsonRequest getPraiseDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "64");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("id", bean.getId());
        return req;
    }

    private void queryPraiseDataByServer() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));
        JSONObject requestParams = getQueryPraiseDataParams().getJsonObject();
        LogUtil.d(TAG, "queryPraiseDataByServer: requestParams="+requestParams);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, requestParams, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryPraiseDataByServer: response="+response);
                Util.hideProgress();
                // A non-zero code is ignored without a message, so the views keep the values set
                // from bean.
                if("0".equals(response.optString("code"))) {
                    doPraisePeopleResult(response);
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

    /**
     * Same fields as the submission, with action "65" to fetch the likers instead of adding one.
     */
    private JsonRequest getQueryPraiseDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "65");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("id", bean.getId());
        return req;
    }

    private void doPraisePeopleResult(JSONObject response) {
        try {
            // getString throws JSONException when "code" is missing. The catch below only logs it,
            // so the views stay unchanged.
            if("0".equals(response.getString("code"))) {
                JSONArray ja = response.getJSONArray("body");
                List<PraisePeopleBean> data = parseItems(ja, PraisePeopleBean.class);
                // A null or empty list hides the liker row and sets the count to "0".
                if (data != null && data.size() > 0) {
                    ll_praise_layout.setVisibility(View.VISIBLE);

                    StringBuilder praisePeoples = new StringBuilder();
                    for(int i=0;i<data.size();i++) {
                        // Each name goes through Util.getPrivateMobile and is followed by the
                        // separator "、".
                        praisePeoples.append(Util.getPrivateMobile(data.get(i).getName())).append("、");
                    }
                    LogUtil.d(TAG, "截取之前-- "+praisePeoples.toString());
                    // Drops the trailing separator. For example "A、B、" has its last "、" at index
                    // 3, which leaves "A、B". The list is non-empty here, so at least one separator
                    // exists.
                    String likeUsers = praisePeoples.substring(0, praisePeoples.lastIndexOf("、"));
                    LogUtil.d(TAG, "截取之后-- "+likeUsers);
                    tv_praise_count.setText(String.valueOf(data.size()));
                    // LinkMovementMethod lets the ClickableSpans receive touches. Without it the
                    // spans are only drawn.
                    tv_praise_people.setMovementMethod(LinkMovementMethod.getInstance());
                    tv_praise_people.setText(addClickablePart(likeUsers), TextView.BufferType.SPANNABLE);

                } else {
                    tv_praise_count.setText("0");
                    ll_praise_layout.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the names back apart and works out each name's range in the joined text. The first
     * name starts at 0, and each later one starts one character past the previous end to skip the
     * separator. For "Ann、Bo", Ann covers [0,3) and Bo covers [4,6). The spans only change the
     * color and remove the underline, because their click handlers are empty.
     */
    private SpannableStringBuilder addClickablePart(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        int start = 0;
        int end = 0;
        String[] likeUsers = str.split("、");
        if(likeUsers.length > 0) {
            for(int i=0;i<likeUsers.length;i++) {
                String name = likeUsers[i];
                if(i > 0) {
                    start = end + 1;
                } else {
                    start = 0;
                }
                end = start + name.length();
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#32aaf6"));
                        ds.setUnderlineText(false);
                    }
                }, start, end, 0);
            }
        }
        // The suffix count is the number of split parts, for example "Ann、Bo等2人觉得很赞".
        ssb.append("等").append(String.valueOf(likeUsers.length)).append("人觉得很赞");
        return ssb;
    }

    /**
     * The array is turned back into text and parsed by Gson, with ListType built from clazz as the
     * target type.
     */
    private List<PraisePeopleBean> parseItems(JSONArray array, Class<PraisePeopleBean> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    @Override
    public void finish() {
        // The slide-out animation runs on every finish, including the early exit when bean is
        // null.
        super.finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the version prefix plus TAG. onPause ends the page under the same name,
        // so the two must stay equal.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the page opened in onResume. Every onResume is matched by an onPause, so page
        // start and end stay paired.
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
