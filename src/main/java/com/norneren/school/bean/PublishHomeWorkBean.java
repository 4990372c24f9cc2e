/*
 * Describes one published homework: its text, publisher, view and reply counts, class, course,
 * media addresses and receipt counts. It can be passed as a Parcelable. The fields are public, so
 * callers may read or set them directly, and only six of them also have getters. The Parcel
 * constructor reads eighteen strings in the order writeToParcel writes them, and CREATOR links the
 * two.
 */
package com.norneren.school.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 发布的作业实体类。字段为公有，列表解析时直接赋值；部分字段另有 getter。
 */
public class PublishHomeWorkBean implements Parcelable {

    public String id;
    public String title;
    public String content;
    public String opertime;
    public String opername;
    public String opermobile; // 发布人账号
    public String viewtotal; // 查看数
    public String replytotal; // 回复数
    public String cname; // 班级名称
    public String classid;
    /**
     * Both url and photourl hold an image address, and the class keeps both without using either
     * to fill the other.
     */
    public String url; // 图片地址
    public String photourl; // 图片地址
    public String videoimg; // 视频截图
    public String videourl;
    public String name; // 课程名称
    public String course_id;
    /**
     * receivedNum and totalNum are text counts, so showing a figure such as 12 of 40 needs the
     * caller to parse both and handle null.
     */
    public String receivedNum; // 已收到人数
    public String totalNum; // 总人数

    public PublishHomeWorkBean() {
    }

    /**
     * The read order must mirror writeToParcel exactly. A field added to the class needs a read
     * and a write at the same position, or every later field shifts.
     */
    protected PublishHomeWorkBean(Parcel in) {
        id = in.readString();
        title = in.readString();
        content = in.readString();
        opertime = in.readString();
        opername = in.readString();
        opermobile = in.readString();
        viewtotal = in.readString();
        replytotal = in.readString();
        cname = in.readString();
        classid = in.readString();
        url = in.readString();
        photourl = in.readString();
        videoimg = in.readString();
        videourl = in.readString();
        name = in.readString();
        course_id = in.readString();
        receivedNum = in.readString();
        totalNum = in.readString();
    }

    /**
     * Each getter returns its public field unchanged, so reading the field directly gives the same
     * value.
     */
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCourse_id() {
        return course_id;
    }

    public String getOpermobile() {
        return opermobile;
    }

    public String getReceivedNum() {
        return receivedNum;
    }

    public String getTotalNum() {
        return totalNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order, from id through totalNum, is the layout the Parcel constructor expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(opertime);
        dest.writeString(opername);
        dest.writeString(opermobile);
        dest.writeString(viewtotal);
        dest.writeString(replytotal);
        dest.writeString(cname);
        dest.writeString(classid);
        dest.writeString(url);
        dest.writeString(photourl);
        dest.writeString(videoimg);
        dest.writeString(videourl);
        dest.writeString(name);
        dest.writeString(course_id);
        dest.writeString(receivedNum);
        dest.writeString(totalNum);
    }

    /**
     * Android uses this field by name to rebuild homework entries and arrays of them.
     */
    public static final Creator<PublishHomeWorkBean> CREATOR = new Creator<PublishHomeWorkBean>() {
        @Override
        public PublishHomeWorkBean createFromParcel(Parcel in) {
            return new PublishHomeWorkBean(in);
        }

        @Override
        public PublishHomeWorkBean[] newArray(int size) {
            return new PublishHomeWorkBean[size];
        }
    };
}
