/*
 * Describes one class (id, name, sort index and a graduated flag) and passes between components as
 * a Parcelable. The parcel constructor and writeToParcel handle the four strings in the same fixed
 * order.
 */
package com.norneren.mibase.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 班级信息实体类
 */
public class ClassBean implements Parcelable {

    private String cname; // 班级名称
    private String id;
    /**
     * Kept as a string, so any numeric ordering requires the caller to parse it first.
     */
    private String sortIndex; // 排序索引
    private String graduate; // 是否毕业了

    public ClassBean() {
    }

    /**
     * Reads cname, id, sortIndex and graduate in the same order writeToParcel writes them, so keep
     * the two methods in step when adding fields.
     */
    protected ClassBean(Parcel in) {
        cname = in.readString();
        id = in.readString();
        sortIndex = in.readString();
        graduate = in.readString();
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(String sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setGraduate(String graduate) {
        this.graduate = graduate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cname);
        dest.writeString(id);
        dest.writeString(sortIndex);
        dest.writeString(graduate);
    }

    /**
     * The Android Parcelable mechanism looks this field up by name, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<ClassBean> CREATOR = new Creator<ClassBean>() {
        @Override
        public ClassBean createFromParcel(Parcel in) {
            return new ClassBean(in);
        }

        @Override
        public ClassBean[] newArray(int size) {
            return new ClassBean[size];
        }
    };
}
