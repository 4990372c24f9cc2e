/*
 * Carries one submitted homework item as nine read-only strings and passes it between Android
 * components as a Parcelable. CREATOR rebuilds an instance through the Parcel constructor, which
 * must read the strings in exactly the order writeToParcel writes them; the public no-argument
 * constructor leaves every field null.
 */
package com.norneren.school.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 学生提交的作业
 */
public class StudentHomeworkBean implements Parcelable {

    private String content;
    private String id;
    private String nickname;
    private String opertime;
    private String photourl;
    private String picture;
    private String praiseCount;
    private String videoimg;
    private String videourl;

    public StudentHomeworkBean() {
    }

    /**
     * Reads in the same sequence writeToParcel writes; adding, removing or reordering a field on
     * only one side shifts every later value into the wrong field.
     */
    protected StudentHomeworkBean(Parcel in) {
        content = in.readString();
        id = in.readString();
        nickname = in.readString();
        opertime = in.readString();
        photourl = in.readString();
        picture = in.readString();
        praiseCount = in.readString();
        videoimg = in.readString();
        videourl = in.readString();
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpertime() {
        return opertime;
    }

    public String getPhotourl() {
        return photourl;
    }

    public String getPicture() {
        return picture;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(id);
        dest.writeString(nickname);
        dest.writeString(opertime);
        dest.writeString(photourl);
        dest.writeString(picture);
        dest.writeString(praiseCount);
        dest.writeString(videoimg);
        dest.writeString(videourl);
    }

    /**
     * Static factory the Parcel framework looks up by name; newArray only allocates an array of
     * nulls of the requested size.
     */
    public static final Creator<StudentHomeworkBean> CREATOR = new Creator<StudentHomeworkBean>() {
        @Override
        public StudentHomeworkBean createFromParcel(Parcel in) {
            return new StudentHomeworkBean(in);
        }

        @Override
        public StudentHomeworkBean[] newArray(int size) {
            return new StudentHomeworkBean[size];
        }
    };
}
