/*
 * Shows sign-in records as colored tiles and loads them from a JSON response. handleHttpResult
 * parses the signed list under body, sorts it by type then flag, appends the unsigned list under
 * noSign after it, and either replaces or appends the adapter data depending on the page number,
 * posting status codes to the handler along the way. convert then styles each record: signed
 * records are selected and colored by type and flag, while unsigned ones keep the green background
 * with the content text color. signCount keeps the size of the signed part of the last successful
 * response.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.home.bean.SignBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到列表适配器
 *
 */
public class SignListAdapter extends CommonAdapter<SignBean> {

    /**
     * Number of records in body only; unsigned entries from noSign are not counted.
     */
    private int signCount = 0;

    private int width = 0;

    public SignListAdapter(Context context, List<SignBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);

        // 屏幕宽度减去4个15dp间隔后三等分
        width = (Util.screenWidth - (int) (Util.screenDip / 160 * 15 + 0.5f) * 4) / 3;
    }

    @Override
    public void convert(ViewHolder helper, SignBean item) {

        LinearLayout ll_item=helper.getView(R.id.ll_item);
        TextView tv_sign_txt=helper.getView(R.id.tv_sign_txt);
        TextView tv_sign_time=helper.getView(R.id.tv_sign_time);

        tv_sign_txt.setText(item.getName());

        String time = Util.strToDate(0, item.getOpertime(),
                "yyyy-MM-dd HH:mm", true);
        // An empty result hides the time line instead of leaving a blank gap.
        if(!TextUtils.isEmpty(time))
        {
            tv_sign_time.setVisibility(View.VISIBLE);
            tv_sign_time.setText(time);
        }
        else
        {
            tv_sign_time.setVisibility(View.GONE);
        }

        int brId = R.drawable.selector_sign_list_green; // 默认背景
        int color_text = mContext.getResources().getColor(R.color.white); // 默认文字颜色
        boolean isSelect = false;

        // Each later check can overwrite the background; type 1 without flag 1, or any other type,
        // stays green.
        if ("1".equals(item.getState())) {
            isSelect = true;
            // 打卡红色
            if ("1".equals(item.getType()) && "1".equals(item.getFlag())) {
                brId = R.drawable.selector_sign_list_red_light;
            }
            // 请假蓝色
            if ("2".equals(item.getType())) {
                brId = R.drawable.selector_sign_list_blue;
            }
            // 出差黄色
            if ("3".equals(item.getType())) {
                brId = R.drawable.selector_sign_list_yellow;
            }
        } else {
            // Unsigned records keep the default green background but are not selected and use the
            // content text color instead of white.
            color_text = mContext.getResources().getColor(R.color.listview_content_text_color);
        }

        ll_item.setBackgroundResource(brId);
        ll_item.setSelected(isSelect);
        tv_sign_txt.setTextColor(color_text);
        tv_sign_time.setTextColor(color_text);
    }

    @Override
    public void onItemClick(int rId, SignBean data, int position) {

    }

    @Override
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<SignBean> clazz,
                                 Handler handler) {
        // Sent before parsing, whatever the outcome.
        sendMsg(handler, 4096);

        try {
            if ("0".equals(response.getString("code"))) {

                List<SignBean> signList;
                // 已签到数据
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    signList = parseItems(ja, clazz);
                    // Taken before noSign entries are appended, so it counts signed records only.
                    signCount = signList.size();

                    Collections.sort(signList,new Comparator<SignBean>() {
                        @Override
                        public int compare(SignBean lhs, SignBean rhs) {

                            String lhsType = lhs.getType() == null ? "" : lhs.getType();
                            String rhsType = rhs.getType() == null ? "" : rhs.getType();
                            int result=0;

                            // Records with the same non-empty type are ordered by flag; otherwise
                            // by type, with null treated as "". Example: (type 1, flag 1), (type
                            // 2), (type 1, flag 0) sort to (1,0), (1,1), (2).
                            if(!TextUtils.isEmpty(lhs.getType()) && !TextUtils.isEmpty(rhs.getType()) && lhs.getType().equals(rhs.getType()) )
                            {
                                String lightFlag1 = (lhs.getFlag()==null?"":lhs.getFlag());
                                String lightFlag2 = (rhs.getFlag()==null?"":rhs.getFlag());
                                result=lightFlag1.compareTo(lightFlag2);
                            }
                            else
                            {
                                result=lhsType.compareTo(rhsType);
                            }

                            return result;
                        }
                    });

                } else {
                    signList = new ArrayList<>();
                    signCount = 0;
                }
                // 未签到数据
                if (response.has("noSign") && response.getJSONArray("noSign").length() >= 1) {
                    JSONArray ja = response.getJSONArray("noSign");
                    List<SignBean> noSignList = parseItems(ja, clazz);
                    // Unsigned records go after the sorted signed ones and stay in response order.
                    signList.addAll(noSignList);
                }

                // Page 1 replaces the list; later pages append, and an empty later page also sends
                // 4098.
                if (pageNum == 1) {
                    bindData(signList);
                } else {
                    appendData(signList);
                    if (signList.size() == 0) {
                        sendMsg(handler, 4098);
                    }
                }

                sendMsg(handler, 4099);
            } else {
                // A non-zero code resets the count but leaves the shown data as it was; 4097 is
                // sent only for the first page.
                signCount = 0;
                if (pageNum == 1) {
                    sendMsg(handler, 4097);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed response leaves signCount at its previous value.
            if (pageNum == 1) {
                sendMsg(handler, 4097);
            }
        }
    }

    public int getSignCount(){
        return signCount;
    }

}
