/*
 * Holds one course achievement post, with its media URLs, counters and praise flag, as strings and
 * makes it Parcelable. writeToParcel writes the thirteen fields and the Parcel constructor reads
 * them in the same order. CREATOR is how Android calls that constructor when the bean comes back
 * out of an Intent or Bundle.
 */
package com.norneren.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课程成果，由接口返回的JSON解析而来。
 */
public class CourseResultBean implements Parcelable {

    /**
     * commentCount and praiseCount arrive as strings, so they can be shown as they are, but any
     * arithmetic needs parsing first.
     */
    private String commentCount;
    private String content;
    private String courseName;
    private String creators;
    /**
     * Kept as the raw string sent by the server; the shown code assigns no meaning to its values.
     */
    private String hasPraise;
    private String id;
    private String operId;
    private String operName;
    private String opertime;
    private String photourl;
    private String praiseCount;
    private String videoimg;
    private String videourl;

    public String getCommentCount() {
        return commentCount;
    }

    public String getContent() {
        return content;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCreators() {
        return creators;
    }

    public String getHasPraise() {
        return hasPraise;
    }

    public String getId() {
        return id;
    }

    public String getOperId() {
        return operId;
    }

    public String getOperName() {
        return operName;
    }

    public String getOpertime() {
        return opertime;
    }

    public String getPhotourl() {
        return photourl;
    }

    public String getPraiseCount() {
        return praiseCount;
    }

    public String getVideoimg() {
        return videoimg;
    }

    public String getVideourl() {
        return videourl;
    }

    /**
     * Creates an empty post with every field null.
     */
    public CourseResultBean() {
    }

    /**
     * Must read in exactly the write order, from commentCount to videourl. A mismatch does not
     * fail; it scrambles values between fields.
     */
    protected CourseResultBean(Parcel in) {
        commentCount = in.readString();
        content = in.readString();
        courseName = in.readString();
        creators = in.readString();
        hasPraise = in.readString();
        id = in.readString();
        operId = in.readString();
        operName = in.readString();
        opertime = in.readString();
        photourl = in.readString();
        praiseCount = in.readString();
        videoimg = in.readString();
        videourl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(commentCount);
        dest.writeString(content);
        dest.writeString(courseName);
        dest.writeString(creators);
        dest.writeString(hasPraise);
        dest.writeString(id);
        dest.writeString(operId);
        dest.writeString(operName);
        dest.writeString(opertime);
        dest.writeString(photourl);
        dest.writeString(praiseCount);
        dest.writeString(videoimg);
        dest.writeString(videourl);
    }

    /**
     * Returns zero because no file descriptors are parcelled.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android requires a static field by this name. createFromParcel is the only path into the
     * protected constructor.
     */
    public static final Creator<CourseResultBean> CREATOR = new Creator<CourseResultBean>() {
        @Override
        public CourseResultBean createFromParcel(Parcel in) {
            return new CourseResultBean(in);
        }

        @Override
        public CourseResultBean[] newArray(int size) {
            return new CourseResultBean[size];
        }
    };
}
