/*
 * Shows a ranked statistics list and also turns paged HTTP responses into its rows.
 * handleHttpResult checks the response code and parses the body array into LibraryStatisticBean
 * rows. On page 1 it replaces the list; on later pages it appends. Progress is reported to a
 * Handler through numeric message codes. Ranks come from rankOffset, which is reset on page 1 and
 * advanced by each parsed page, so numbering continues across pages. typeRange picks whether the
 * middle column shows the book name, the nickname or cname.
 */
package cc.leme.jf.mt.client.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.mt.client.bean.LibraryStatisticBean;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图书管理统计适配器
 */
public class LibraryStatisticAdapter extends CommonAdapter<LibraryStatisticBean> {

    /**
     * 0 shows the book name, 1 the nickname, and any other value cname.
     */
    private int typeRange = 0;

    /**
     * Number of rows already parsed in the current paging run. parseItems adds it to each row's
     * index: after a 20-row page 1 it is 20, so page 2 starts at rank 21.
     */
    private int rankOffset = 0;

    public LibraryStatisticAdapter(Context context, List<LibraryStatisticBean> mDatas,
                                   int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    public void setTypeRange(int typeRange) {
        this.typeRange = typeRange;
    }

    @Override
    public void convert(ViewHolder helper, LibraryStatisticBean item) {

        LinearLayout ll_head = helper.getView(R.id.ll_head);
        TextView tv_head_0 = helper.getView(R.id.tv_head_0);
        TextView tv_head_1 = helper.getView(R.id.tv_head_1);
        TextView tv_head_2 = helper.getView(R.id.tv_head_2);

        tv_head_0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv_head_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv_head_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        ll_head.setBackgroundResource(R.drawable.selector_common_press);

        // The rank comes from parse order and continues across appended pages.
        tv_head_0.setText(String.valueOf(item.getPosition()));
        if (typeRange == 0) {
            tv_head_1.setText(item.getBookname() == null ? "" : item.getBookname());
        } else if (typeRange == 1) {
            tv_head_1.setText(item.getNickname() == null ? "" : item.getNickname());
        } else {
            tv_head_1.setText(item.getCname() == null ? "" : item.getCname());
        }
        tv_head_2.setText(item.getCount() == null ? "" : item.getCount());
    }

    @Override
    public void onItemClick(int rId, LibraryStatisticBean data, int position) {

    }

    /**
     * 处理请求结果，并插入ListView
     *
     * @param response
     * @param pageNum
     */
    @Override
    public void handleHttpResult(@NonNull JSONObject response, int pageNum,
                                 Class<LibraryStatisticBean> clazz, Handler httpHandler) {
        // 4096 is sent first, whatever the outcome.
        sendMsg(httpHandler, 4096);
        try {
            // Codes "0" and "1030" both count as success. getString throws JSONException when
            // "code" is missing, and the catch below handles that.
            if ("0".equals(response.getString("code"))
                    || "1030".equals(response.getString("code"))) {
                List<LibraryStatisticBean> rows;
                // Reset before parsing so a refresh starts again at rank 1.
                if (pageNum == 1) {
                    rankOffset = 0;
                }
                // A missing or empty body gives an empty list and leaves rankOffset unchanged.
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItems(ja);
                    // Advanced only after parseItems, which must read the old value to number this
                    // page.
                    rankOffset += rows.size();
                } else {
                    rows = new ArrayList<LibraryStatisticBean>();
                }
                if (pageNum == 1) {
                    bindData(rows);
                } else {
                    // Appending an empty later page still runs, and 4098 then reports that no more
                    // rows came.
                    appendData(rows);
                    if (rows.size() == 0) {
                        sendMsg(httpHandler, 4098);
                    }
                }
                // 4099 follows on every success path, after the list has been updated.
                sendMsg(
                        httpHandler,
                        4099
                );
            } else {
                // A failure code on a later page sends nothing beyond the earlier 4096.
                if (pageNum == 1) {
                    sendMsg(httpHandler, 4097);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // JSON errors behave like a failure code: 4097 only on page 1.
            if (pageNum == 1) {
                sendMsg(httpHandler, 4097);
            }
        }
    }


    /**
     * Builds one bean per body element with position rankOffset + i + 1. With offset 20, elements
     * 0 and 1 get 21 and 22. Missing fields become empty strings through optString. If
     * getJSONObject fails at some index, the loop ends there and the rows parsed so far are
     * returned.
     */
    private List<LibraryStatisticBean> parseItems(JSONArray ja) {
        List<LibraryStatisticBean> data = new ArrayList<LibraryStatisticBean>();
        try {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject object = ja.getJSONObject(i);
                LibraryStatisticBean libraryStatisticBean = new LibraryStatisticBean();
                libraryStatisticBean.setPosition(rankOffset + i + 1);
                libraryStatisticBean.setBookid(object.optString("bookid"));
                libraryStatisticBean.setBookname(object.optString("bookname"));
                libraryStatisticBean.setImei(object.optString("imei"));
                libraryStatisticBean.setCname(object.optString("cname"));
                libraryStatisticBean.setCount(object.optString("count"));
                libraryStatisticBean.setNickname(object.optString("nickname"));
                libraryStatisticBean.setClassid(object.optString("classid"));
                data.add(libraryStatisticBean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

}
