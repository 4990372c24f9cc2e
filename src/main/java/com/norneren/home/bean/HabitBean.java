/*
 * Holds one habit-building post (title, content, type, grades, manager, time, photo, comment and
 * praise counts, and a hasPraise flag), all as strings. It implements Parcelable: writeToParcel
 * emits twelve strings in declaration order, the Parcel constructor reads them in the same order,
 * and CREATOR rebuilds instances. No setters exist, so values come only from the Parcel
 * constructor or from filling the fields directly.
 */
package com.norneren.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 习惯养成记录
 */
public class HabitBean implements Parcelable {

    private String commentCount;
    private String content;
    private String gradeNames;
    /**
     * Like the counts, this is kept as text, so checking it means comparing strings. This class
     * does not fix which values it may take.
     */
    private String hasPraise;
    private String id;
    private String managerId;
    private String managerName;
    private String opertime;
    private String photourl;
    private String praiseCount;
    private String title;
    private String typeName;

    public String getCommentCount() {
        return commentCount;
    }

    public String getContent() {
        return content;
    }

    public String getGradeNames() {
        return gradeNames;
    }

    public String getHasPraise() {
        return hasPraise;
    }

    public String getId() {
        return id;
    }

    public String getManagerId() {
        return managerId;
    }

    public String getManagerName() {
        return managerName;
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

    public String getTitle() {
        return title;
    }

    public String getTypeName() {
        return typeName;
    }

    public HabitBean() {
    }

    /**
     * Each read consumes the next string in the parcel, so this list must keep the same order as
     * writeToParcel. If managerName were skipped here, the value written for managerName would
     * land in opertime, and every later field would be off by one.
     */
    protected HabitBean(Parcel in) {
        commentCount = in.readString();
        content = in.readString();
        gradeNames = in.readString();
        hasPraise = in.readString();
        id = in.readString();
        managerId = in.readString();
        managerName = in.readString();
        opertime = in.readString();
        photourl = in.readString();
        praiseCount = in.readString();
        title = in.readString();
        typeName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(commentCount);
        dest.writeString(content);
        dest.writeString(gradeNames);
        dest.writeString(hasPraise);
        dest.writeString(id);
        dest.writeString(managerId);
        dest.writeString(managerName);
        dest.writeString(opertime);
        dest.writeString(photourl);
        dest.writeString(praiseCount);
        dest.writeString(title);
        dest.writeString(typeName);
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds only strings and no file descriptors.
        return 0;
    }

    public static final Creator<HabitBean> CREATOR = new Creator<HabitBean>() {
        @Override
        public HabitBean createFromParcel(Parcel in) {
            return new HabitBean(in);
        }

        @Override
        public HabitBean[] newArray(int size) {
            return new HabitBean[size];
        }
    };
}
