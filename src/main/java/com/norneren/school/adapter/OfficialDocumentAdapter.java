/*
 * Binds document notices into list rows and loads them page by page from JSON server replies.
 * convert fills in the title, content, a receiver line, the sender and time, a read state and a
 * file link. A tap on the file link goes through onItemClick to a confirmation dialog and then to
 * an external viewer. handleHttpResult checks the reply code and turns the body array into beans
 * with parseItemList. It replaces the list for page 1 or appends for later pages, and reports each
 * step to the caller's Handler through sendMsg.
 */
package com.norneren.school.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.school.bean.ItemBean;
import com.norneren.school.bean.OfficialDocumentBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficialDocumentAdapter extends CommonAdapter<OfficialDocumentBean> {
    /**
     * Row layout mode: 0 hides the receiver line, and 1 shows only the time without the sender
     * name. With the starting value 2, the receiver line depends only on the list, and the sender
     * name is shown.
     */
    private int type = 2;

    public OfficialDocumentAdapter(Context context, List<OfficialDocumentBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, OfficialDocumentBean item) {
        TextView tv_title = helper.getView(R.id.tv_title);
        TextView tv_content = helper.getView(R.id.tv_content);
        TextView tv_receivers = helper.getView(R.id.tv_receivers);
        TextView tv_oper = helper.getView(R.id.tv_oper);
        TextView tv_file = helper.getView(R.id.tv_file);
        TextView tv_state = helper.getView(R.id.tv_state);

        tv_title.setText(item.getTitle() == null ? "" : item.getTitle());
        tv_content.setText(item.getContent() == null ? "" : item.getContent());
        // The receiver line is hidden for mode 0 and for a null or empty receiver list; otherwise
        // its text is rebuilt on every bind.
        if (type == 0 || item.getList() == null || item.getList().size() <= 0) {
            tv_receivers.setVisibility(View.GONE);
        } else {
            tv_receivers.setVisibility(View.VISIBLE);
            tv_receivers.setText(getReceiverNames(item.getList()));

        }
        String name = item.getTeachername() == null ? "" : item.getTeachername();
        String time = Util.strToDate(0, item.getOpertime(), null);
        // The time comes from Util.strToDate. Mode 1 shows it alone; other modes put the sender
        // name and a carriage return before it.
        if (type == 1) {
            tv_oper.setText(time);
        } else {
            tv_oper.setText(name + "\r" + time);
        }

        // Status "1" shows 已读 (read) in blue and "0" shows 未读 (unread) in red. Any other value
        // hides the label, including the empty string that parseItemList stores when the key is
        // missing.
        if ("1".equals(item.getStatus())) {
            tv_state.setText("已读");
            tv_state.setTextColor(mContext.getResources().getColor(R.color.common_blue));
            tv_state.setVisibility(View.VISIBLE);
        } else if ("0".equals(item.getStatus())) {
            tv_state.setText("未读");
            tv_state.setTextColor(mContext.getResources().getColor(R.color.red_light));
            tv_state.setVisibility(View.VISIBLE);
        } else {
            tv_state.setVisibility(View.GONE);
        }
        // The file link shows only when both the URL and the display name are non-empty, and its
        // text is the display name.
        if (TextUtils.isEmpty(item.getFileurl()) || TextUtils.isEmpty(item.getFile())) {
            tv_file.setVisibility(View.GONE);
        } else {
            tv_file.setVisibility(View.VISIBLE);
            tv_file.setText(item.getFile());
        }
        // Marks tv_file clickable so that its taps reach onItemClick under R.id.tv_file, the only
        // id handled there.
        helper.setViewClickable(R.id.tv_file);
    }

    /**
     * 获得能收通知人的名字
     */
    private String getReceiverNames(List<ItemBean> list) {
        // Appends each name plus a full-width comma after the prefix, then drops the one trailing
        // comma. For receivers A and B the loop builds the prefix plus "A，B，", and the result ends
        // in "A，B". convert only calls this with a non-empty list.
        String names = "接收人：";
        for (ItemBean bean : list) {
            names += bean.getName() + "，";
        }
        if (names.endsWith("，"))
            names = names.substring(0, names.length() - 1);
        return names;
    }

    @Override
    public void onItemClick(int rId, final OfficialDocumentBean data, int position) {
        // Only the file link is handled; taps on any other id do nothing.
        switch (rId) {
            case R.id.tv_file:
                initTipDialog(data.getFileurl());
                break;
        }
    }

    /**
     * Shows a one-button dialog asking whether to download the file. The callback handed to the
     * dialog opens the URL and ignores its position argument.
     */
    private void initTipDialog(final String fileUrl) {
        DeleteDialog tipDialog = new DeleteDialog(mContext);
        tipDialog.showOneButtonSetText(mContext.getString(R.string.sure), mContext.getString(R.string.are_you_sure_download_file));
        tipDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                // The URL goes to whatever app handles ACTION_VIEW for it. When none is installed,
                // startActivity throws ActivityNotFoundException and a toast (no app can open this
                // file) is shown instead of a crash.
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl));
                try {
                    mContext.startActivity(it);
                } catch (ActivityNotFoundException e) {
                    Util.toast("没有可以打开该文件的应用");
                }
            }
        });
        tipDialog.show();
    }

    /**
     * 处理网络返回结果
     *
     * @param response    response
     * @param pageNum     页码
     * @param httpHandler handler
     */
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Handler httpHandler) {
        // Sends 4096 before any parsing, so the caller gets it whatever the outcome, and codes "0"
        // and "1030" both count as success. On success, page 1 replaces the list and later pages
        // are appended, with 4098 after an empty later page and 4099 ending each success. Any
        // other code, a missing "code" key or a non-array body sends 4097, but only for page 1, so
        // a failed later page leaves the shown rows as they were.
        sendMsg(httpHandler, 4096);
        try {
            if ("0".equals(response.getString("code")) || "1030".equals(response.getString("code"))) {
                List<OfficialDocumentBean> rows;
                // A missing or empty body yields an empty list, which page 1 still passes to
                // bindData.
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItemList(ja);
                } else {
                    rows = new ArrayList<>();
                }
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
     * Each element is parsed in its own try, so one bad element is skipped and the rest are kept.
     * Missing keys become empty strings through optString.
     */
    private List<OfficialDocumentBean> parseItemList(JSONArray ja) {
        List<OfficialDocumentBean> list = new ArrayList<>();
        for (int i = 0; i < ja.length(); i++) {
            try {
                JSONObject object = ja.getJSONObject(i);
                OfficialDocumentBean bean = new OfficialDocumentBean();
                bean.setId(object.optString("id"));
                bean.setTitle(object.optString("title"));
                bean.setContent(object.optString("content"));
                bean.setStatus(object.optString("status"));
                bean.setFile(object.optString("file"));
                bean.setFileurl(object.optString("fileurl"));
                bean.setTeacherid(object.optString("teacherid"));
                bean.setTeachername(object.optString("teachername"));
                bean.setOpertime(object.optString("opertime"));
                // If any receiver entry fails to parse, the whole bean is dropped, including
                // receivers already added, because list.add runs only after this loop.
                if (object.has("receiveTeachers")) {
                    JSONArray array = object.getJSONArray("receiveTeachers");
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject item = array.getJSONObject(j);
                        bean.getList().add(new ItemBean(item.optString("receiveId"), item.optString("receiveName")));
                    }
                }
                list.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
