/*
 * Shows students in a grid of square photos sized to fit four per line. Each name is followed by a
 * gender symbol coloured by sex, and the work text and role icon are hidden. handleHttpResult
 * accepts response codes "0" and "1030" as success and binds the parsed "body" rows.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.school.bean.StudentInfoBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentListAdapter extends CommonAdapter<StudentInfoBean> {

    private int width = 0;
    private final int lineNum = 4;
    private boolean isSelectMode = false;

    public StudentListAdapter(Context context, List<StudentInfoBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        int idi = 15;
        // Turns 15dp into pixels using screenDip / 160 and leaves five gaps, one on each side of
        // four cells. For example, a 1080px screen at 480 gives 45px gaps and (1080 - 225) / 4 =
        // 213px cells.
        width = (Util.screenWidth - (lineNum+1)*((int)(Util.screenDip / 160f * idi + 0.5f)))/lineNum;
    }

    @Override
    public void onItemClick(int rId, StudentInfoBean data, int position) {

    }

    @Override
    public void convert(ViewHolder helper, StudentInfoBean item) {
        TextView tvName = (TextView) helper.getView(R.id.tv_name);
        TextView tvWork = (TextView) helper.getView(R.id.tv_work);
        ImageView iv_photo = (ImageView) helper.getView(R.id.iv_photo);
        // The photo's layout params are cast to LinearLayout params, so the item layout must place
        // iv_photo directly in a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_photo.getLayoutParams();
        params.width = width;
        params.height = width;
        iv_photo.setLayoutParams(params);

        String name = item.getStudentName()==null?"":item.getStudentName();
        // Only a non-empty sex gets the symbol; otherwise the plain name is shown.
        if (TextUtils.isEmpty(item.getSex())){
            tvName.setText(name);
        } else {
            tvName.setText(addClickablePart(name, item.getSex()), TextView.BufferType.SPANNABLE);
        }
        // INVISIBLE rather than GONE keeps the work line's space, so every cell keeps the same
        // height.
        tvWork.setVisibility(View.INVISIBLE);
        helper.setVisibility(R.id.iv_role, false);
        helper.setCircleImageByUrlForStudent(R.id.iv_photo, item.getPhotourl());
    }

    /**
     * Appends ♀ when sex is "女" and ♂ for any other value, then colours only that last character.
     * For example, "Li" becomes "Li♂" with the span from 2 to 3.
     */
    private SpannableStringBuilder addClickablePart(String name, final String sex) {
        String gender = "♂";
        if ("女".equals(sex)){
            gender = "♀";
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(name + gender);
        int start = name.length();
        ssb.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                if ("女".equals(sex)){
                    ds.setColor(Color.parseColor("#FFC0CB"));        //设置文字颜色
                } else {
                    ds.setColor(Color.parseColor("#419bf9"));        //设置文字颜色
                }

                ds.setUnderlineText(false);        //不显示下划线
            }
        }, start, ssb.length(), 0);
        return ssb;
    }

    @Override
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<StudentInfoBean> clazz, Handler httpHandler) {
        sendMsg(httpHandler, 4096);
        try {
            if ("0".equals(response.getString("code")) || "1030".equals(response.getString("code"))) {
                List<StudentInfoBean> rows;
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItems(ja, clazz);
                } else {
                    rows = new ArrayList<>();
                }
                // Both branches call bindData, so a later page replaces the list instead of adding
                // to it; an empty later page still sends 4098.
                if (pageNum == 1) {
                    bindData(rows);
                } else {
                    bindData(rows);
                    if (rows.size() == 0) {
                        sendMsg(httpHandler, 4098);
                    }
                }
                sendMsg(httpHandler, 4099);
            } else {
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
}
