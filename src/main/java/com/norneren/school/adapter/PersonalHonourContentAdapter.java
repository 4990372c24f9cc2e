/*
 * Binds honour entries into rows showing a prize icon, a prize name and a flow of student tags,
 * and loads the entries page by page from JSON replies. The three-argument convert builds a
 * TagAdapter over each entry's students. A tap on a tag opens PrizeListActivity for that student
 * with a slide transition. handleHttpResult reads the reply code and hands the body array and bean
 * class to parseItems before binding or appending.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.leme.jf.view.TagAdapter;
import cc.leme.jf.view.TagFlowLayout;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.Util;
import com.norneren.home.activity.PersonalHonourActivity;
import com.norneren.home.activity.PrizeListActivity;
import com.norneren.home.bean.PersonalHonourContentBean;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalHonourContentAdapter extends CommonAdapter<PersonalHonourContentBean> {

    private String classid, className;

    public PersonalHonourContentAdapter(Context context, List<PersonalHonourContentBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    public void setClassInfo(String classid, String className) {
        this.classid = classid;
        this.className = className;
    }

    /**
     * Left empty; all binding for this adapter happens in the overload that also receives the
     * position.
     */
    @Override
    public void convert(ViewHolder helper, PersonalHonourContentBean item) {

    }

    @Override
    public void convert(ViewHolder helper, final PersonalHonourContentBean item, int position) {
        helper.setImageByParam(R.id.iv_prize, item.getIcon(), 2, R.drawable.img_loading_bg);
        helper.setText(R.id.tv_prize_name, item.getName());

        // With students present, the tag area is shown and its adapter rebuilt; otherwise the area
        // is hidden.
        if (item.getStudent() != null && item.getStudent().size() > 0) {
            helper.setVisibility(R.id.ly_tag_layout, true);
            // A fresh TagAdapter and click listener are set on every bind, so a reused row shows
            // and opens the current item's students rather than those of its previous item.
            TagFlowLayout tagFlowLayout = (TagFlowLayout) helper.getView(R.id.tag_layout);

            // Tags are not checkable, so the empty onSelect and onUnSelect below have no selection
            // state to track and taps serve only as navigation.
            tagFlowLayout.setCheckable(false);

            tagFlowLayout.setAdapter(new TagAdapter<PersonalHonourContentBean.StudentBean>(item.getStudent()) {
                @Override
                public View getView(ViewGroup parent, int position, PersonalHonourContentBean.StudentBean bean) {
                    // Each tag is inflated from item_select_personal_tag without attaching it to
                    // the parent, and shows the student name, class name and photo.
                    View view = LayoutInflater.from(mContext).inflate(R.layout.item_select_personal_tag, parent, false);
                    ImageView icon = (ImageView) view.findViewById(R.id.iv_personal_icon);
                    TextView name = (TextView) view.findViewById(R.id.tv_personal_name);
                    TextView className = (TextView) view.findViewById(R.id.tv_personal_class_name);
                    name.setText(bean.getStuName());
                    className.setText(bean.getCname());
                    // The photo is loaded by Universal Image Loader from the path given by
                    // Util.getSmallPath, using options built with CircleBitmapDisplayer and
                    // my_default_photo.
                    ImageLoader.getInstance().displayImage(Util.getSmallPath(bean.getPhotourl(), null), icon, ImageUtil.initImageOptions(new CircleBitmapDisplayer(), R.drawable.my_default_photo));
                    return view;
                }

                @Override
                public void onSelect(ViewGroup parent, View view, int position) {

                }

                @Override
                public void onUnSelect(ViewGroup parent, View view, int position) {

                }
            });
            tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public void onTagClick(ViewGroup parent, View view, int position) {
                    Intent intent = new Intent(mContext, PrizeListActivity.class);
                    // The tag position indexes the same student list given to the TagAdapter, so
                    // it picks the tapped student. That student's id, name, class id and class
                    // name go to PrizeListActivity as extras.
                    PersonalHonourContentBean.StudentBean bean = item.getStudent().get(position);
                    intent.putExtra("tid", bean.getStuId());
                    intent.putExtra("studentName", bean.getStuName());
                    intent.putExtra("classid", bean.getClassid());
                    intent.putExtra("classname", bean.getCname());
                    // mContext must be a PersonalHonourActivity, since it is cast to one to apply
                    // the right-to-left enter and exit animations after startActivity. Any other
                    // context makes the cast throw ClassCastException.
                    mContext.startActivity(intent);
                    ((PersonalHonourActivity) mContext).overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            });
        } else {
            // Without students the tag area is hidden through setGone with false.
            helper.setGone(R.id.ly_tag_layout, false);
        }
    }

    /**
     * Row taps are not handled here; tag taps are wired in convert.
     */
    @Override
    public void onItemClick(int rId, PersonalHonourContentBean data, int position) {

    }


    /**
     * 处理网络返回结果
     *
     * @param response    response
     * @param pageNum     页码
     * @param httpHandler httpHandler
     */
    @Override
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<PersonalHonourContentBean> clazz, Handler httpHandler) {
        // Sends 4096 first. On code "0" or "1030", page 1 replaces the rows and later pages are
        // appended, with 4098 after an empty later page and 4099 after every success. Any other
        // code, or a JSONException from a missing code or a non-array body, sends 4097 on page 1
        // only.
        sendMsg(httpHandler, 4096);
        try {
            if ("0".equals(response.getString("code")) || "1030".equals(response.getString("code"))) {
                List<PersonalHonourContentBean> rows;
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    // Element parsing is delegated to parseItems together with clazz.
                    rows = parseItems(ja, clazz);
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
}
