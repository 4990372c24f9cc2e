/*
 * Lists honour entries, each with an icon, a name and, when classes are attached, a row of class
 * tags, and loads pages of these entries from a JSON response. convert builds a new TagAdapter for
 * each item, so tapping a tag reports that class's id and name through mObjectCallBack.
 * handleHttpResult parses the response body into beans and replaces the data on page 1 or appends
 * it on later pages. It reports progress to the caller's Handler through numeric messages in a
 * fixed order.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.leme.jf.view.TagAdapter;
import cc.leme.jf.view.TagFlowLayout;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.home.bean.HonourContentBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 荣誉详情
 *
 */

public class HonourContentAdapter extends CommonAdapter<HonourContentBean> {
    public HonourContentAdapter(Context context, List<HonourContentBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, HonourContentBean item) {

    }

    @Override
    public void convert(ViewHolder helper, final HonourContentBean item, final int position) {
        helper.setImageByParam(R.id.iv_prize, item.getIcon(), 2, R.drawable.img_loading_bg);
        helper.setText(R.id.tv_prize_name, item.getName());
        // An item with null or empty classes hides the whole tag area instead of showing an empty
        // layout.
        if(item.getClasses() != null && item.getClasses().size() > 0) {
            helper.setVisibility(R.id.ly_tag_layout, true);
            TagFlowLayout tagFlowLayout = (TagFlowLayout) helper.getView(R.id.tag_layout);
            // Tags are display-only; taps are handled by the click listener below instead of a
            // checked state.
            tagFlowLayout.setCheckable(false);
            tagFlowLayout.setAdapter(new TagAdapter<HonourContentBean.ClassesBean>(item.getClasses()) {
                @Override
                public View getView(ViewGroup parent, int position, HonourContentBean.ClassesBean s) {
                    TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_select_tag, parent, false);
                    tv.setText(s.getClassname());
                    return tv;
                }

                @Override
                public void onSelect(ViewGroup parent, View view, int position) {

                }

                @Override
                public void onUnSelect(ViewGroup parent, View view, int position) {

                }
            });

            tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener(){
                @Override
                public void onTagClick(ViewGroup parent, View view, int position) {
                    if (mObjectCallBack != null) {
                        mObjectCallBack.callBackObject(item.getClasses().get(position).getClassid(), item.getClasses().get(position).getClassname());
                    }
                }
            });
        } else {
            helper.setGone(R.id.ly_tag_layout, false);
        }
    }

    @Override
    public void onItemClick(int rId, HonourContentBean data, int position) {

    }

    @Override
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<HonourContentBean> clazz, Handler httpHandler) {
        // Sent first on every call, before the response code is checked.
        sendMsg(httpHandler, 4096);
        try {
            // Both "0" and "1030" count as success; a missing code field throws JSONException and
            // lands in the catch block.
            if ("0".equals(response.getString("code")) || "1030".equals(response.getString("code"))) {
                List<HonourContentBean> rows;
                // A missing or empty body yields an empty list, so a success with no rows still
                // binds or appends.
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItems(ja, clazz);
                } else {
                    rows = new ArrayList<>();
                }

                // Page 1 replaces the list; later pages append, and an empty later page sends an
                // extra message before the closing one.
                if (pageNum == 1) {
                    bindData(rows);
                } else {
                    appendData(rows);

                    if (rows.size() == 0) {
                        sendMsg(httpHandler, 4098);
                    }
                }
                sendMsg(httpHandler, 4099);
            } else {
                // A failure sends a message only for page 1; a failed later page gets only the
                // opening message.
                if (pageNum == 1) {
                    sendMsg(httpHandler, 4097);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

            // A parse error is treated like a failed code: page 1 gets the same message, later
            // pages get none.
            if (pageNum == 1) {
                sendMsg(httpHandler, 4097);
            }
        }
    }
}
