/*
 * Sends a praise request for one list item and hands the outcome back to the subclass. praise
 * builds the request body with getParams and posts it through MyRequest with a per-row tag. On
 * either success or error it calls onPraiseComplete with the same item and position, so the
 * subclass decides how the row changes.
 */
package com.norneren.school.adapter;

import android.content.Context;

import com.android.volley.VolleyError;
import com.jf.CommonAdapter;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.school.bean.ExpressionBean;

import java.util.List;

import org.json.JSONObject;

public abstract class ExpressionBaseAdapter extends CommonAdapter<ExpressionBean> {

    private static final String TAG = "ExpressionBaseAdapter";

    public ExpressionBaseAdapter(Context context, List<ExpressionBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    public void praise(final ExpressionBean data, final int position) {
        JSONObject jsonObject = getParams(data);
        LogUtil.d(TAG, "praise: requestParams=" + jsonObject);
        // The request tag joins TAG and the row index, so position 3 gives
        // ExpressionBaseAdapter_3; data and position are final so both callbacks report the same
        // row.
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG + "_" + position, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "praise: response=" + response);
                onPraiseComplete(data, position, true);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                onPraiseComplete(data, position, false);
            }
        });
    }

    /**
     * Packs fixed command fields with the class id from the application object, the item's tid and
     * the id and name of the signed-in user; the application context must be a LemiApp or the cast
     * throws.
     */
    private JSONObject getParams(ExpressionBean data) {
        JsonRequest req = new com.norneren.mt.client.service.JsonRequest();
        req.put("cmd", "72");
        req.put("action", "4");
        req.put("cid", ((LemiApp) mContext.getApplicationContext()).getCid());
        req.put("tid", data.tid);
        req.put("teacherid", LemiApp.getInstance().getMy().getId());
        req.put("teachername", LemiApp.getInstance().getMy().getUserName());
        req.put("state", "1");
        return req.getJsonObject();
    }

    protected abstract void onPraiseComplete(ExpressionBean data, int position, boolean isSuccess);

}
