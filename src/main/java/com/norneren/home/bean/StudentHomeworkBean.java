/*
 * Holds one student's homework entry (id, nickname, photo url, status text and a selection flag)
 * and can be passed between Android components as a Parcelable. The parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, and CREATOR rebuilds instances from that
 * stream.
 */
package com.norneren.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 学生作业提交状态
 */
public class StudentHomeworkBean implements Parcelable {

    private String id;
    private String nickname;
    private String photourl;
    private String status;
    /**
     * UI selection state. It is written to the parcel as one byte: 1 for true and 0 for false.
     */
    private boolean isSelect;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhotourl() {
        return photourl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public StudentHomeworkBean() {
    }

    protected StudentHomeworkBean(Parcel in) {
        id = in.readString();
        nickname = in.readString();
        photourl = in.readString();
        status = in.readString();
        // Any non-zero byte reads back as true, which matches the 1/0 written in writeToParcel.
        isSelect = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(nickname);
        dest.writeString(photourl);
        dest.writeString(status);
        dest.writeByte((byte) (isSelect ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this field, and Android finds it by name when it rebuilds the bean, so
     * it must stay public, static and named CREATOR.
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
