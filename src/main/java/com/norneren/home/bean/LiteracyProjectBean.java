/*
 * Evaluation item of four strings that callers can only read and that can pass between Android
 * components as a Parcel. Inside the class, only the Parcel constructor assigns the fields. That
 * constructor and writeToParcel must list id, name, range and score in the same order, or values
 * land in the wrong fields after a round trip.
 */
package com.norneren.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 素质评价项目：名称、分值和范围
 */
public class LiteracyProjectBean implements Parcelable {

    private String id;
    private String name;
    private String range;
    private String score;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRange() {
        return range;
    }

    public String getScore() {
        return score;
    }

    public LiteracyProjectBean() {
    }

    protected LiteracyProjectBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        range = in.readString();
        score = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(range);
        dest.writeString(score);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances; newArray supplies
     * typed arrays for lists of them.
     */
    public static final Creator<LiteracyProjectBean> CREATOR = new Creator<LiteracyProjectBean>() {
        @Override
        public LiteracyProjectBean createFromParcel(Parcel in) {
            return new LiteracyProjectBean(in);
        }

        @Override
        public LiteracyProjectBean[] newArray(int size) {
            return new LiteracyProjectBean[size];
        }
    };
}
