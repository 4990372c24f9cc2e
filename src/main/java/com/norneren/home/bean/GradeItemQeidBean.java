/*
 * Parcelable pair of an id and a name for one sub-item, so it can be passed between Android
 * components or nested inside GradeQeidBean's parcel.
 */
package com.norneren.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 年纪二级id内观察点
 */

public class GradeItemQeidBean implements Parcelable {


    /**
     * q2name : 大兵
     * q2id : 45
     */

    private String q2id;
    private String q2name;

    public GradeItemQeidBean() {
    }

    /**
     * Reads q2id then q2name, the same order writeToParcel writes them; swapping either side would
     * exchange the two values.
     */
    protected GradeItemQeidBean(Parcel in) {
        q2id = in.readString();
        q2name = in.readString();
    }

    /**
     * Android finds this static field by name when rebuilding the object; newArray returns an
     * array of nulls of the requested size.
     */
    public static final Creator<GradeItemQeidBean> CREATOR = new Creator<GradeItemQeidBean>() {
        @Override
        public GradeItemQeidBean createFromParcel(Parcel in) {
            return new GradeItemQeidBean(in);
        }

        @Override
        public GradeItemQeidBean[] newArray(int size) {
            return new GradeItemQeidBean[size];
        }
    };

    public String getQ2id() {
        return q2id;
    }

    public void setQ2id(String q2id) {
        this.q2id = q2id;
    }

    public String getQ2name() {
        return q2name;
    }

    public void setQ2name(String q2name) {
        this.q2name = q2name;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(q2id);
        dest.writeString(q2name);
    }
}
