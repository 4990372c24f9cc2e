/*
 * Shows a popup menu of photo categories, reports the tapped one to a listener and highlights the
 * current one when opened. The constructor inflates the layout, looks up all seventeen item views
 * and registers this object as their click handler, in that order. showType resets every item to
 * the normal look, shows the window near the top right of the screen and then marks the item whose
 * numeric type code matches. onClick turns a tap into a type id and display name for the
 * TypeSelectListener set through setTypeListener, then closes the window.
 */
package com.jf.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;

public class PhotoTypePopwindow extends PopupWindow implements View.OnClickListener {
    /**
     * Root of the inflated layout. Every item view below is looked up inside it, so it must be
     * assigned before initView runs.
     */
    private View contentView;
    private TextView tv_teacher_stu_style;//师生风采
    private TextView tv_stu_album;//学生成长
    private TextView tv_homework;//教育作业
    private TextView tv_honour;//我的荣誉
    private TextView tv_class_teach;//课堂教学
    private TextView tv_school_activity;//校园活动
    private TextView tv_class_theme;// 班级主题
    private TextView tv_interest;// 兴趣课程
    private TextView tv_practice;// 校内实践
    private TextView tv_home_school_interact;// 家校互动
    private TextView tv_sport;//体育教育
    private TextView tv_sercurity;//安全教育
    private TextView tv_healthy;//健康教育
    private TextView tv_school_news;// 校园新闻
    private TextView tv_course_activity;//课程活动
    private TextView tv_video;//板牌教室视频
    private TextView tv_all;//全部类目


    /**
     * Null until setTypeListener is called. While it is null, taps on items do nothing at all and
     * the popup stays open.
     */
    private TypeSelectListener mTypeSelectListener;
    /**
     * Kept for resolving display-name strings in onClick and for computing the screen offsets in
     * showType.
     */
    private Context context;

    /**
     * Uses the no-argument PopupWindow constructor. All setup happens in initPopupWindow, so every
     * item field is non-null once construction returns.
     */
    public PhotoTypePopwindow(Context context) {
        super();
        this.context=context;
        initPopupWindow(context);


    }

    /**
     * Sizes the window to its content and sets it up so an outside touch can reach it. Click
     * handlers are attached last because they need the item fields from initView.
     */
    private void initPopupWindow(Context context) {

        // Inflated with a null parent, so the popup's own width and height settings below decide
        // its size rather than any parent layout params.
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_show_photo_type, null);
        setContentView(contentView);
        // initView must run after contentView is assigned and before setListenerToView, which
        // would throw a NullPointerException on any item field still unassigned.
        initView();
        // Wrap-content in both directions makes the popup exactly as large as the inflated item
        // list.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Lets touches outside the popup reach the window so it can be closed by tapping
        // elsewhere. The window is not made focusable here.
        setOutsideTouchable(true);
        // The same normal-state drawable used for unselected items also serves as the whole
        // window's background.
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popwindow_item_normal));
        setListenerToView();

    }

    /**
     * Registers this window as the single click handler for all seventeen items. onClick then
     * tells them apart by view id.
     */
    private void setListenerToView(){
        tv_teacher_stu_style.setOnClickListener(this);
        tv_stu_album.setOnClickListener(this);
        tv_homework.setOnClickListener(this);
        tv_honour.setOnClickListener(this);
        tv_class_teach.setOnClickListener(this);
        tv_school_activity.setOnClickListener(this);
        tv_class_theme.setOnClickListener(this);
        tv_interest.setOnClickListener(this);
        tv_practice.setOnClickListener(this);
        tv_home_school_interact.setOnClickListener(this);
        tv_sport.setOnClickListener(this);
        tv_sercurity.setOnClickListener(this);
        tv_healthy.setOnClickListener(this);
        tv_school_news.setOnClickListener(this);
        tv_course_activity.setOnClickListener(this);
        tv_video.setOnClickListener(this);
        tv_all.setOnClickListener(this);
    }



    /**
     * Caches each category view from contentView. The casts assume every one of these ids is a
     * TextView in the layout.
     */
    private void initView(){
        tv_teacher_stu_style =(TextView)contentView.findViewById(R.id.tv_teacher_stu_style);
        tv_stu_album =(TextView)contentView.findViewById(R.id.tv_stu_album);
        tv_homework =(TextView)contentView.findViewById(R.id.tv_homework);
        tv_honour =(TextView)contentView.findViewById(R.id.tv_honour);
        tv_class_teach =(TextView)contentView.findViewById(R.id.tv_class_teach);
        tv_school_activity =(TextView)contentView.findViewById(R.id.tv_school_activity);
        tv_class_theme =(TextView)contentView.findViewById(R.id.tv_class_theme);
        tv_interest =(TextView)contentView.findViewById(R.id.tv_interest);
        tv_practice =(TextView)contentView.findViewById(R.id.tv_practice);
        tv_home_school_interact =(TextView)contentView.findViewById(R.id.tv_home_school_interact);
        tv_sport =(TextView)contentView.findViewById(R.id.tv_sport);
        tv_sercurity =(TextView)contentView.findViewById(R.id.tv_sercurity);
        tv_healthy =(TextView)contentView.findViewById(R.id.tv_healthy);
        tv_school_news =(TextView)contentView.findViewById(R.id.tv_school_news);
        tv_course_activity =(TextView)contentView.findViewById(R.id.tv_course_activity);
        tv_video =(TextView)contentView.findViewById(R.id.tv_video);
        tv_all=(TextView)contentView.findViewById(R.id.tv_all);
    }

    /**
     * 点击类型后回调所选类型并关闭弹窗
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Both the callback and the dismiss call sit inside this check, so with no listener set a
        // tap neither reports anything nor closes the window.
        if (mTypeSelectListener != null) {
            // Each case pairs the tapped view's tag, cast to String and passed as the type id,
            // with a display name read from a string resource. All seventeen registered ids have a
            // case, so every tap reaches the listener.
            switch (v.getId()) {
                case R.id.tv_all:
                    mTypeSelectListener.onTypeSelectListner((String) tv_all.getTag(),context.getString(R.string.txt_all_type));
                    break;
                case R.id.tv_teacher_stu_style:
                    mTypeSelectListener.onTypeSelectListner((String) tv_teacher_stu_style.getTag(),context.getString(R.string.teacher_stu_style));
                    break;
                case R.id.tv_stu_album:
                    mTypeSelectListener.onTypeSelectListner((String) tv_stu_album.getTag(),context.getString(R.string.stu_album));
                    break;
                case R.id.tv_homework:
                    mTypeSelectListener.onTypeSelectListner((String) tv_homework.getTag(),context.getString(R.string.homework));
                    break;
                case R.id.tv_honour:
                    mTypeSelectListener.onTypeSelectListner((String) tv_honour.getTag(),context.getString(R.string.honour));
                    break;
                case R.id.tv_class_teach:
                    mTypeSelectListener.onTypeSelectListner((String) tv_class_teach.getTag(),context.getString(R.string.class_teach));
                    break;
                case R.id.tv_school_activity:
                    mTypeSelectListener.onTypeSelectListner((String) tv_school_activity.getTag(),context.getString(R.string.school_activity));
                    break;
                case R.id.tv_class_theme:
                    mTypeSelectListener.onTypeSelectListner((String) tv_class_theme.getTag(),context.getString(R.string.class_theme));
                    break;
                case R.id.tv_interest:
                    mTypeSelectListener.onTypeSelectListner((String) tv_interest.getTag(),context.getString(R.string.interest));
                    break;
                case R.id.tv_practice:
                    mTypeSelectListener.onTypeSelectListner((String) tv_practice.getTag(),context.getString(R.string.practice));
                    break;
                case R.id.tv_home_school_interact:
                    mTypeSelectListener.onTypeSelectListner((String) tv_home_school_interact.getTag(),context.getString(R.string.home_school_interact));
                    break;
                case R.id.tv_sport:
                    mTypeSelectListener.onTypeSelectListner((String) tv_sport.getTag(),context.getString(R.string.sport));
                    break;
                case R.id.tv_sercurity:
                    mTypeSelectListener.onTypeSelectListner((String) tv_sercurity.getTag(),context.getString(R.string.sercurity));
                    break;
                case R.id.tv_healthy:
                    mTypeSelectListener.onTypeSelectListner((String) tv_healthy.getTag(),context.getString(R.string.healthy));
                    break;
                case R.id.tv_school_news:
                    mTypeSelectListener.onTypeSelectListner((String) tv_school_news.getTag(),context.getString(R.string.school_news));
                    break;
                case R.id.tv_course_activity:
                    mTypeSelectListener.onTypeSelectListner((String) tv_course_activity.getTag(),context.getString(R.string.course_activity));
                    break;
                case R.id.tv_video:
                    mTypeSelectListener.onTypeSelectListner((String) tv_video.getTag(),context.getString(R.string.banpai_video));
                    break;
            }
            // Runs after the listener returns, so the callback still sees the window showing.
            dismiss();
        }
    }

    /**
     * 在右上角显示pop，并高亮当前类型
     * @param anchor 指定控件
     */
    public void showType(View anchor,String type) {

        // Clears any highlight left over from a previous opening before the window becomes
        // visible.
        recoverBg();
        // The anchor only supplies the window to attach to. Placement comes from RIGHT|TOP
        // gravity, so the x offset is measured in from the right screen edge and the y offset down
        // from the top, both computed by Util.dip2px from 15 and 65.
        this.showAtLocation(anchor,Gravity.RIGHT|Gravity.TOP,Util.dip2px(context, 15),Util.dip2px(context, 65));

        // Type "0" selects tv_all and returns early. A null or non-numeric type falls through to
        // Integer.valueOf below, which then throws NumberFormatException.
        if ("0".equals(type)){
            tv_all.setBackgroundResource(R.drawable.popwindow_item_select);
            tv_all.setTextColor(Color.WHITE);
            return;
        }else {
            recoverBg();
            // Codes 1 to 10 map to the items in field order, then 12 tv_sport, 13 tv_sercurity, 14
            // tv_healthy, 15 tv_school_news, 17 tv_course_activity and 20 tv_video. For example
            // "12" highlights tv_sport. Codes with no case, such as 11 or 16, leave every item in
            // the normal look.
            switch (Integer.valueOf(type)){
                case 1:
                    // A highlighted item gets the select drawable plus white text. recoverBg is
                    // what undoes both.
                    tv_teacher_stu_style.setBackgroundResource(R.drawable.popwindow_item_select);
                    tv_teacher_stu_style.setTextColor(Color.WHITE);
                    break;
                case 2:
                    tv_stu_album.setBackgroundResource(R.drawable.popwindow_item_select);
                    tv_stu_album.setTextColor(Color.WHITE);
                    break;
                case 3:
                    tv_homework.setBackgroundResource(R.drawable.popwindow_item_select);
                    tv_homework.setTextColor(Color.WHITE);
                    break;
                case 4:
                    tv_honour.setBackgroundResource(R.drawable.popwindow_item_select);
                    tv_honour.setTextColor(Color.WHITE);
                    break;
                case 5:
                    tv_class_teach.setBackgroundResource(R.drawable.popwindow_item_select);
                    tv_class_teach.setTextColor(Color.WHITE);
                    break;
                case 6:
                    tv_school_activity.setBackgroundResource(R.drawable.popwindow_item_select);
                    tv_school_activity.setTextColor(Color.WHITE);
                    break;
                case 7:
                    tv_class_theme.setBackgroundResource(R.drawable.popwindow_item_select);
                    tv_class_theme.setTextColor(Color.WHITE);
                    break;
                case 8:
                    tv_interest.setBackgroundResource(R.drawable.popwindow_item_select);
                    tv_interest.setTextColor(Color.WHITE);
                    break;
                case 9:
                    tv_practice.setBackgroundResource(R.drawable.popwindow_item_select);
                    tv_practice.setTextColor(Color.WHITE);
                    break;
                case 10:
                    tv_home_school_interact.setBackgroundResource(R.drawable.popwindow_item_select);
                    tv_home_school_interact.setTextColor(Color.WHITE);
                    break;
                case 12:
                    tv_sport.setBackgroundResource(R.drawable.popwindow_item_select);
                    tv_sport.setTextColor(Color.WHITE);
                    break;
                case 13:
                    tv_sercurity.setBackgroundResource(R.drawable.popwindow_item_select);
                    tv_sercurity.setTextColor(Color.WHITE);
                    break;
                case 14:
                    tv_healthy.setBackgroundResource(R.drawable.popwindow_item_select);
                    tv_healthy.setTextColor(Color.WHITE);
                    break;
                case 15:
                    tv_school_news.setBackgroundResource(R.drawable.popwindow_item_select);
                    tv_school_news.setTextColor(Color.WHITE);
                    break;
                case 17:
                    tv_course_activity.setBackgroundResource(R.drawable.popwindow_item_select);
                    tv_course_activity.setTextColor(Color.WHITE);
                    break;
                case 20:
                    tv_video.setBackgroundResource(R.drawable.popwindow_item_select);
                    tv_video.setTextColor(Color.WHITE);
                    break;
            }
        }
    }

    /**
     * Returns all seventeen items, tv_all included, to the normal drawable and text color. As a
     * result, at most one item is highlighted after showType finishes.
     */
    private void recoverBg(){
        tv_teacher_stu_style.setBackgroundResource(R.drawable.popwindow_item_normal);
        tv_stu_album.setBackgroundResource(R.drawable.popwindow_item_normal);
        tv_homework.setBackgroundResource(R.drawable.popwindow_item_normal);
        tv_honour.setBackgroundResource(R.drawable.popwindow_item_normal);
        tv_class_teach.setBackgroundResource(R.drawable.popwindow_item_normal);
        tv_school_activity.setBackgroundResource(R.drawable.popwindow_item_normal);
        tv_class_theme.setBackgroundResource(R.drawable.popwindow_item_normal);
        tv_interest.setBackgroundResource(R.drawable.popwindow_item_normal);
        tv_practice.setBackgroundResource(R.drawable.popwindow_item_normal);
        tv_home_school_interact.setBackgroundResource(R.drawable.popwindow_item_normal);
        tv_sport.setBackgroundResource(R.drawable.popwindow_item_normal);
        tv_sercurity.setBackgroundResource(R.drawable.popwindow_item_normal);
        tv_healthy.setBackgroundResource(R.drawable.popwindow_item_normal);
        tv_school_news.setBackgroundResource(R.drawable.popwindow_item_normal);
        tv_course_activity.setBackgroundResource(R.drawable.popwindow_item_normal);
        tv_video.setBackgroundResource(R.drawable.popwindow_item_normal);
        tv_all.setBackgroundResource(R.drawable.popwindow_item_normal);

        // The normal text color is parsed anew from the same hex string for each item on every
        // call.
        tv_teacher_stu_style.setTextColor(Color.parseColor("#333333"));
        tv_stu_album.setTextColor(Color.parseColor("#333333"));
        tv_homework.setTextColor(Color.parseColor("#333333"));
        tv_honour.setTextColor(Color.parseColor("#333333"));
        tv_class_teach.setTextColor(Color.parseColor("#333333"));
        tv_school_activity.setTextColor(Color.parseColor("#333333"));
        tv_class_theme.setTextColor(Color.parseColor("#333333"));
        tv_interest.setTextColor(Color.parseColor("#333333"));
        tv_practice.setTextColor(Color.parseColor("#333333"));
        tv_home_school_interact.setTextColor(Color.parseColor("#333333"));
        tv_sport.setTextColor(Color.parseColor("#333333"));
        tv_sercurity.setTextColor(Color.parseColor("#333333"));
        tv_healthy.setTextColor(Color.parseColor("#333333"));
        tv_school_news.setTextColor(Color.parseColor("#333333"));
        tv_course_activity.setTextColor(Color.parseColor("#333333"));
        tv_video.setTextColor(Color.parseColor("#333333"));
        tv_all.setTextColor(Color.parseColor("#333333"));
    }

    /**
     * Callback for a chosen category. typeId is the tapped view's tag and typeName its resolved
     * string resource; for example, tapping tv_all passes the txt_all_type string as the name.
     */
    public interface TypeSelectListener{
        void onTypeSelectListner(String typeId,String typeName);
    }

    /**
     * 设置监听
     * @param listener
     */
    public void setTypeListener(TypeSelectListener listener){
        // Replaces any earlier listener. Passing null turns item taps back into no-ops that leave
        // the popup open.
        this.mTypeSelectListener=listener;
    }
}
