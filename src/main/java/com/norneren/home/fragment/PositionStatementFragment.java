/*
 * Fetches a list of titled links from the JSON service when the view is built and lays them out as
 * rows of three equal-width tappable labels. Tapping a label highlights it and opens its URL in a
 * web view. init builds the views and starts the request, the success callback parses the body
 * into data, and addLabelToView rebuilds the label grid from that list. The click listener shares
 * currentLabelId and currentTextview with the two select helpers, so only the most recently tapped
 * label stays highlighted. A network error, a non-zero code or an empty list shows the empty view
 * instead.
 */
package com.norneren.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.mt.client.ui.WebViewActivity;

import com.android.volley.VolleyError;
import com.jf.CommonAdapter;
import com.norneren.client.base.LemePLVBaseFragment;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.home.bean.LabelBean;
import com.norneren.home.bean.SecurityManagementBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionStatementFragment extends LemePLVBaseFragment implements CommonAdapter.CallBack {
    private final String TAG = PositionStatementFragment.class.getSimpleName();
    private int PageNum = 1;//当前显示的第几页
    /**
     * Entries parsed from the last successful response. The list is cleared before each parse, and
     * both the label builder and the click listener read it; the listener looks up a URL by id.
     */
    private List<SecurityManagementBean> data = new ArrayList<>();
    private LinearLayout ll_position_statement;
    private LabelBean bean;
    private String currentLabelId = "";//上一个点击的标签id
    private TextView currentTextview = null;//上一个点击的标签控件

    public static PositionStatementFragment newInstance() {
        return new PositionStatementFragment();
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container) {
        LogUtil.d(TAG, "init()");
        View view = inflater.inflate(R.layout.fragment_position_statement, container, false);

        // initView must run before the request, because reqeustNetworkData touches loadingView and
        // the callbacks touch emptyView and ll_position_statement.
        initView(view);
        PageNum = 1;
        reqeustNetworkData();
        return view;
    }

    //初始化布局
    private void initView(View view) {
        loadingView = find(view, R.id.ly_loading);
        emptyView = find(view, R.id.empty_list_item);
        ll_position_statement = (LinearLayout) view.findViewById(R.id.ll_position_statement);
    }

    //请求数据
    private void reqeustNetworkData() {
        // The spinner stays up until one of the two callbacks hides it.
        loadingView.setVisibility(View.VISIBLE);

        JSONObject jsonObject = getParams();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                // The spinner is hidden before the isAdded check, so it clears even after the
                // fragment is detached; parsing and building labels need getActivity and
                // resources, so they are skipped in that case.
                loadingView.setVisibility(View.GONE);
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                if (!isAdded()) {
                    return;
                }
                initPositionStatement(response);
            }

            @Override
            public void onMyError(VolleyError error) {
                // Any request failure replaces the label area with the empty view. The toast is
                // only shown while the fragment is attached.
                loadingView.setVisibility(View.GONE);

                emptyView.setVisibility(View.VISIBLE);

                ll_position_statement.setVisibility(View.GONE);

                error.printStackTrace();
                if (isAdded()) {
                    Util.toast(R.string.error_network_wrong);
                }
            }
        });
    }

    /**
     * 解析数据
     *
     * @param response
     */
    private void initPositionStatement(JSONObject response) {
        try {
            // Any code other than the string "0" shows the empty view and leaves data and the
            // labels untouched. A missing code or body key throws JSONException, which is only
            // printed, so the screen keeps what it showed before.
            String code = response.getString("code");
            if (!"0".equals(code)) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                JSONArray body = response.getJSONArray("body");
                data.clear();
                for (int i = 0; i < body.length(); i++) {
                    JSONObject jsonObject = body.getJSONObject(i);
                    SecurityManagementBean bean = new SecurityManagementBean();
                    // optString returns an empty string for a missing key, so an entry is still
                    // added when some of its fields are absent.
                    bean.setId(jsonObject.optString("id"));
                    bean.setTitle(jsonObject.optString("title"));
                    bean.setType(jsonObject.optString("type"));
                    bean.setUrl(jsonObject.optString("url"));
                    data.add(bean);
                }
                addLabelToView();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 动态添加标签进去
     */
    private void addLabelToView() {
        if (data.size() > 0) {
            // Drops the old rows and resets the selection, because the previous TextViews are
            // discarded; a leftover currentTextview would point at a view no longer on screen.
            ll_position_statement.removeAllViewsInLayout();
            currentLabelId = "";
            currentTextview = null;

            LinearLayout lineLinear = new LinearLayout(getActivity());

            int padding = Util.dip2px(getActivity(), 10);//标签之间的间隔

            //计算出每个标签的实际宽度
            int width = (Util.screenWidth - padding * (3 * 2) - padding) / 3;//三等份

            LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lineLp.topMargin = padding;
            lineLp.bottomMargin = padding;

            for (int i = 0; i < data.size(); i++) {
                SecurityManagementBean bean = data.get(i);
                LogUtil.i(TAG, "标签名字=" + bean.getTitle());
                TextView itemTextview = new TextView(getActivity());
                LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);

                itemLp.leftMargin = padding;
                itemLp.rightMargin = padding;

                itemTextview.setPadding(0, padding, 0, padding);
                itemTextview.setGravity(Gravity.CENTER);

                // Each new label starts in the unselected look; none is highlighted until it is
                // tapped.
                selectDefaultLabel(itemTextview);

                // The tag carries the entry id, which the click listener reads back to find the
                // URL.
                itemTextview.setTag(bean.getId());
                itemTextview.setOnClickListener(labelClickListener);
                itemTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                itemTextview.setText(bean.getTitle());

                lineLinear.addView(itemTextview, itemLp);
                // Closes a row after every third label (indices 2, 5, 8, ...) and starts a new row
                // with fresh layout params carrying the same top and bottom margins.
                if (i > 0 && (i + 1) % 3 == 0) {
                    ll_position_statement.addView(lineLinear, lineLp);
                    lineLinear = new LinearLayout(getActivity());
                    lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lineLp.topMargin = padding;
                    lineLp.bottomMargin = padding;
                }
            }
            // Appends the last row, which holds the labels left after the final full row; for
            // example 7 labels give rows of 3, 3 and 1.
            ll_position_statement.addView(lineLinear, lineLp);

            emptyView.setVisibility(View.GONE);
            ll_position_statement.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            ll_position_statement.setVisibility(View.GONE);
        }
    }

    /**
     * 选中标签
     *
     * @param itemTextview 被选中的标签
     */
    private void selectSelectLabel(String id, TextView itemTextview) {
        // Records the tapped id and view, so the next tap on a different label can restore this
        // one to the default look.
        currentLabelId = id;
        currentTextview = itemTextview;
        itemTextview.setTextColor(getResources().getColor(R.color.home_red_color));
        itemTextview.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_red_shape));
    }

    /**
     * 选择默认标签
     *
     * @param itemTextview 被默认的标签
     */
    private void selectDefaultLabel(TextView itemTextview) {
        itemTextview.setTextColor(getResources().getColor(R.color.listview_content_text_color));
        itemTextview.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
    }

    //标签点击事件
    private View.OnClickListener labelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The tag is the entry id set in addLabelToView.
            String labelId = (String) view.getTag();
            if (currentLabelId == null) {
                currentLabelId = labelId;
            }
            // After a rebuild currentLabelId is the empty string, so the first tap on a label with
            // a non-empty id counts as a change and highlights it. Tapping the label that is
            // already highlighted skips the restyling but still opens its URL below.
            if (!currentLabelId.equals(labelId)) {
                //1.将之前选择的标签选择为默认
                if (currentTextview != null) {
                    selectDefaultLabel(currentTextview);
                }
                //2.将点击的标签选为选中
                TextView newTextView = (TextView) view;
                selectSelectLabel(labelId, newTextView);
            }
            //找到点击的位置
            String url = "";
            // Linear search for the selected id; the first entry with a matching id supplies the
            // URL.
            for (int i = 0; i < data.size(); i++) {
                if (currentLabelId != null && currentLabelId.equals(data.get(i).getId())) {
                    url = data.get(i).getUrl();
                    break;
                }
            }
            LogUtil.d(TAG, url);
            // An entry without a URL only changes the highlight and opens nothing.
            if (!TextUtils.isEmpty(url)) {
                Intent i = new Intent(getActivity(), WebViewActivity.class);
                i.putExtra("outsideurl", url);
                i.putExtra("title", getString(R.string.position_statement));
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        }
    };

    //设置参数
    private JSONObject getParams() {
        // Builds the request body. Only cid comes from the app singleton and every other value is
        // fixed, so each request asks for the same list for the current cid.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "75");
        req.put("action", "1");//1:获取岗位责任
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", "0");
        req.put("type", "1");//岗位责任
        return req.getJsonObject();
    }

    /**
     * Both refresh callbacks are empty, so refreshing by position has no effect on this screen.
     */
    @Override
    public void refresh(int pos) {

    }

    @Override
    public void refresh(int type, int pos) {

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy()");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.d(TAG, "onHiddenChanged()--" + hidden);
    }
}
