/*
 * Holds one comment entry as nine strings and passes it through a Parcel. Those strings are the
 * comment and reply text, the author and reply names, two photo URLs, a time and a star value. The
 * parcel order is id, content, opertime, nickname, replycontent, cphotourl, photourl, replyname,
 * starValue. That order differs from the declaration order, so writeToParcel and the parcel
 * constructor must be edited against each other, not against the field list.
 */
package com.norneren.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseCommentDetailBean implements Parcelable {

    private String id;
    private String content;
    private String replyname;
    private String nickname;
    private String replycontent;
    private String photourl;
    private String cphotourl;
    private String opertime;
    /**
     * Kept as a string; nothing here parses or range-checks it.
     */
    private String starValue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReplyname() {
        return replyname;
    }

    public void setReplyname(String replyname) {
        this.replyname = replyname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getReplycontent() {
        return replycontent;
    }

    public void setReplycontent(String replycontent) {
        this.replycontent = replycontent;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getCphotourl() {
        return cphotourl;
    }

    public void setCphotourl(String cphotourl) {
        this.cphotourl = cphotourl;
    }

    public String getOpertime() {
        return opertime;
    }

    public void setOpertime(String opertime) {
        this.opertime = opertime;
    }

    public String getStarValue() {
        return starValue;
    }

    public void setStarValue(String starValue) {
        this.starValue = starValue;
    }

    /**
     * Leaves every field null until a setter runs.
     */
    public CourseCommentDetailBean(){}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns 0 because only strings are written and no file descriptors are placed in the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.content);
        dest.writeString(this.opertime);
        dest.writeString(this.nickname);
        dest.writeString(this.replycontent);
        dest.writeString(this.cphotourl);
        dest.writeString(this.photourl);
        dest.writeString(this.replyname);
        dest.writeString(this.starValue);
    }

    /**
     * Must read exactly nine strings in the sequence above. A missing read leaves the last field
     * null, and an extra read takes data belonging to whatever follows in the parcel.
     */
    protected CourseCommentDetailBean(Parcel in) {
        this.id = in.readString();
        this.content = in.readString();
        this.opertime = in.readString();
        this.nickname = in.readString();
        this.replycontent = in.readString();
        this.cphotourl = in.readString();
        this.photourl = in.readString();
        this.replyname = in.readString();
        this.starValue = in.readString();
    }

    /**
     * Android finds this public static field by name when rebuilding the object, for example
     * inside a Bundle. newArray only allocates null slots.
     */
    public static final Creator<CourseCommentDetailBean> CREATOR = new Creator<CourseCommentDetailBean>() {
        @Override
        public CourseCommentDetailBean createFromParcel(Parcel in) {
            return new CourseCommentDetailBean(in);
        }

        @Override
        public CourseCommentDetailBean[] newArray(int size) {
            return new CourseCommentDetailBean[size];
        }
    };
}
