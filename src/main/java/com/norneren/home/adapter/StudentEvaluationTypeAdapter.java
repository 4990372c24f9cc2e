/*
 * Shows evaluation categories as rows of picture and title, and builds them from the server's
 * nested JSON. handleHttpResult follows the same page rules as the list adapters, replacing rows
 * on page 1 and appending them later, but parses each category with parseEvaluationTypeItems,
 * which also collects its sub-items. Row taps do nothing.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.home.bean.EvaluationSmallTypeBean;
import com.norneren.home.bean.EvaluationTypeBean;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentEvaluationTypeAdapter extends CommonAdapter<EvaluationTypeBean> {
    private String TAG = StudentEvaluationTypeAdapter.class.getSimpleName();

    public StudentEvaluationTypeAdapter(Context context, List<EvaluationTypeBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, EvaluationTypeBean item) {
        ImageView iv_photo = helper.getView(R.id.iv_photo);
        TextView tv_title = helper.getView(R.id.tv_title);
        // The picture view is made visible and loaded through Universal Image Loader only when a
        // URL is present.
        if (!TextUtils.isEmpty(item.getPicture())) {
            iv_photo.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(item.getPicture(), iv_photo, Util.getListviewDisplayImageOptions());
        }
        // A missing category name is shown as empty text.
        tv_title.setText(TextUtils.isEmpty(item.getBigClass()) ? "" : item.getBigClass());
    }

    @Override
    public void onItemClick(int rId, EvaluationTypeBean data, int position) {

    }
    
    @Override
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<EvaluationTypeBean> clazz, Handler httpHandler) {
        // 4096 is sent first for every response.
        sendMsg(httpHandler, 4096);
        try {
            // "0" and "1030" count as success; a missing code throws and is treated as a failure.
            if ("0".equals(response.getString("code")) || "1030".equals(response.getString("code"))) {
                List<EvaluationTypeBean> rows;
                // A missing or empty body binds an empty list.
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseEvaluationTypeItems(ja);
                } else {
                    rows = new ArrayList<>();
                }

                if (pageNum == 1) {
                    bindData(rows);
                } else {
                    appendData(rows);
                    // An empty later page also sends 4098.
                    if (rows.size() == 0) {
                        sendMsg(httpHandler, 4098);
                    }
                }
                sendMsg(httpHandler, 4099);
            } else {
                // Only page 1 reports failure with 4097.
                if (pageNum == 1) {
                    sendMsg(httpHandler, 4097);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (pageNum == 1) {
                sendMsg(httpHandler, 4097);
            }
        }
    }

    /**
     * Parse errors are caught inside this method, so handleHttpResult gets a normal, possibly
     * shorter list and still reports success.
     */
    private List<EvaluationTypeBean> parseEvaluationTypeItems(JSONArray jsonArray) {
        List<EvaluationTypeBean> data = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                EvaluationTypeBean bean = new EvaluationTypeBean();
                // optString yields "" for missing fields, so an absent id, bigClass or picture
                // never throws.
                bean.setId(object.optString("id"));
                bean.setBigClass(object.optString("bigClass"));
                bean.setPicture(object.optString("picture"));
                // smallClass is required: without it getJSONArray throws, this category is not
                // added and parsing stops, returning the categories built so far.
                JSONArray smallClass = object.getJSONArray("smallClass");
                for (int j = 0; j < smallClass.length(); j++) {
                    JSONObject jsonObject = smallClass.getJSONObject(j);
                    String id = jsonObject.optString("id");
                    // Sub-items without an id are skipped; for [{"id":"7"},{"content":"x"}] only
                    // the first is added.
                    if (!TextUtils.isEmpty(id)) {
                        EvaluationSmallTypeBean smallTypeBean = new EvaluationSmallTypeBean();
                        smallTypeBean.setId(jsonObject.optString("id"));
                        smallTypeBean.setContent(jsonObject.optString("content"));
                        bean.addItemSmallTypeBean(smallTypeBean);
                    }
                }
                data.add(bean);
            }
            LogUtil.d(TAG, "parseEvaluationTypeItems:data size = " + data.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
