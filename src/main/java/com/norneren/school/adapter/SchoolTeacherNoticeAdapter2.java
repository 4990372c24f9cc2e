/*
 * Binds teacher notices to list rows, showing the title, time, content and publisher name, a
 * circular avatar and an optional picture grid built by ImageView9Event. The constructor reads the
 * current user's id and manage-role flag once from LemiApp, and getView uses them to decide per
 * row whether the delete icon shows. A delete click hands that row's TeacherNoticeBean to the
 * registered Callback. The click reads the bean from the icon's tag, so recycled rows always
 * report the item they were last bound to. showPopupWindow builds a drop-down with a copy action,
 * and its click handler uses the shared popupWindow field.
 */
package com.norneren.school.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.view.ImageView9Event;
import com.norneren.school.bean.BaseEntity;
import com.norneren.school.bean.TeacherNoticeBean;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SchoolTeacherNoticeAdapter2 extends BaseAdapter {
    private Context context;
    private List<BaseEntity> data;
    private int resourceId;
    private int left = 0;
    private String myId = "";
    private boolean isManageRole = false;

    public SchoolTeacherNoticeAdapter2(Context context, int resource,
                                       List<BaseEntity> objects) {
        super();
        this.context = context;
        this.resourceId = resource;
        this.data = objects;

        // Width passed to ImageView9Event is one third of the screen width after subtracting 67dp.
        // For example, on a 1080px screen at density 3, 67dp is 201px, so (1080 - 201) / 3 = 293.
        left = (Util.screenWidth - Util.dip2px(context, 67)) / 3;
        // The user id and role are captured once, so a change in either after construction only
        // takes effect in a new adapter.
        myId = LemiApp.getInstance().getMy().getId();
        isManageRole = LemiApp.getInstance().isManageRoles();
    }


    /**
     * Set by showPopupWindow and dismissed by its copy click, so the listener always acts on the
     * popup most recently shown.
     */
    private PopupWindow popupWindow;
    /**
     * May stay null; delete clicks are then ignored.
     */
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onDelItem(TeacherNoticeBean info);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it is not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Holder pattern: child views are looked up once per inflated row and reused through the
        // view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(resourceId, null);
            holder = new ViewHolder();
            holder.tv_notice_time = (TextView) convertView.findViewById(R.id.tv_notice_time);
            holder.tv_notice_title = (TextView) convertView.findViewById(R.id.tv_notice_title);
            holder.show_content_tv = (TextView) convertView.findViewById(R.id.show_content_tv);
            holder.publish_name_tv = (TextView) convertView.findViewById(R.id.publish_name_tv);
            holder.iv_announce_icon = (ImageView) convertView.findViewById(R.id.iv_announce_icon);
            holder.show_imageview_include = (LinearLayout) convertView
                    .findViewById(R.id.show_imageview_include);
            holder.iv_announce_delete = (ImageView) convertView.findViewById(R.id.iv_announce_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every element of data must be a TeacherNoticeBean, or this cast throws
        // ClassCastException.
        TeacherNoticeBean item = (TeacherNoticeBean) data.get(position);
        String noticeTitle = item.opertitle;
        String noticeTime = item.opertime;
        String noticeContent = item.opercontent;
        String publishName = item.tname;

        holder.tv_notice_title.setText(noticeTitle);
        holder.tv_notice_time.setText(noticeTime);
        holder.show_content_tv.setText(noticeContent);
        holder.publish_name_tv.setText(publishName);

        // Loads the small-size variant of the avatar, cropped to a circle, with the default photo
        // as placeholder.
        ImageLoader.getInstance().displayImage(Util.getSmallPath(item.icon, null),
                holder.iv_announce_icon,
                ImageUtil.initImageOptions(new CircleBitmapDisplayer(), R.drawable.my_default_photo));
        // Deletion is offered to the notice's manager (matching manageId) or to any user with a
        // manage role.
        if (myId.equals(item.manageId) || isManageRole) {
            holder.iv_announce_delete.setVisibility(View.VISIBLE);
            // The listener reads the bean from the tag at click time, because a recycled row keeps
            // its old listener while its tag is refreshed here.
            holder.iv_announce_delete.setTag(item);
            holder.iv_announce_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null && v.getTag() instanceof TeacherNoticeBean) {
                        TeacherNoticeBean info = (TeacherNoticeBean) v.getTag();
                        if (callback != null) {
                            callback.onDelItem(info);
                        }
                    }
                }
            });
        } else {
            // Must be hidden explicitly, or a recycled row from a deletable notice would keep
            // showing the icon.
            holder.iv_announce_delete.setVisibility(View.GONE);
        }

        // The picture grid is rebuilt on every bind, and hidden when picture is null or empty so
        // recycled rows drop old images.
        if (!TextUtils.isEmpty(item.picture)) {
            holder.show_imageview_include.setVisibility(View.VISIBLE);
            ImageView9Event image9Event = new ImageView9Event(context,
                    holder.show_imageview_include,
                    item.picture, left);
            image9Event.init9ImageView();
        } else {
            holder.show_imageview_include.setVisibility(View.GONE);
        }
        return convertView;
    }


    @SuppressLint("InflateParams")
    private void showPopupWindow(View parent, final String content) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View menuView = inflater.inflate(R.layout.menu_cirle_item_content, null);

        menuView.findViewById(R.id.tv_copy_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.copyText2Clipboard(context, content);
                popupWindow.dismiss();
            }
        });

        popupWindow = new PopupWindow(menuView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background is set together with outside-touchable and focusable so that touches
        // outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(menuView);

        popupWindow.showAsDropDown(parent);
    }

    /**
     * Caches one row's child views so getView avoids repeated findViewById calls.
     */
    class ViewHolder {
        TextView tv_notice_title;       // 通知标题
        TextView tv_notice_time;        // 通知发布时间
        TextView show_content_tv;       // 通知内容
        TextView publish_name_tv;       // 通知发布者名称
        LinearLayout show_imageview_include;  //动态的容器（图片）
        ImageView iv_announce_icon;    // 通知发布者头像
        ImageView iv_announce_delete;    // 通知删除标志
    }
}
