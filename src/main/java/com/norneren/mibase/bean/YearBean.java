/*
 * School-year entry with begin and end times, id, semester, status and display name, passed
 * between components as a Parcelable. Only id and yearName have setters. The six strings are
 * written and read back in declaration order.
 */
package com.norneren.mibase.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 学年信息实体类
 */
public class YearBean implements Parcelable {

    /**
     * Begin and end times are kept as unparsed strings, with no check on their format or order.
     */
    private String begintime;
    private String endtime;
    private String id;
    private String semesterNo; // 上学期/下学期
    private String status; // 0 为当前学年
    private String yearName;

    public YearBean() {
    }

    /**
     * Must read the six strings in the same order writeToParcel writes them, starting with
     * begintime and ending with yearName.
     */
    protected YearBean(Parcel in) {
        begintime = in.readString();
        endtime = in.readString();
        id = in.readString();
        semesterNo = in.readString();
        status = in.readString();
        yearName = in.readString();
    }

    public String getBegintime() {
        return begintime;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSemesterNo() {
        return semesterNo;
    }

    public String getStatus() {
        return status;
    }

    public String getYearName() {
        return yearName;
    }

    public void setYearName(String yearName) {
        this.yearName = yearName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(begintime);
        dest.writeString(endtime);
        dest.writeString(id);
        dest.writeString(semesterNo);
        dest.writeString(status);
        dest.writeString(yearName);
    }

    /**
     * Parcelable requires this public static field named CREATOR. newArray only allocates the
     * array.
     */
    public static final Creator<YearBean> CREATOR = new Creator<YearBean>() {
        @Override
        public YearBean createFromParcel(Parcel in) {
            return new YearBean(in);
        }

        @Override
        public YearBean[] newArray(int size) {
            return new YearBean[size];
        }
    };
}
