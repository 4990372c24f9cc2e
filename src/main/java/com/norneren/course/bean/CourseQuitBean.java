/*
 * Holds one row of dropped-course statistics. The same five string fields serve both the per-class
 * and the per-student view, and all five are parcelled in a fixed order.
 */
package com.norneren.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课程弃选统计（按班级、按学生），由接口返回的JSON解析而来。
 */
public class CourseQuitBean implements Parcelable {

    private String classId;
    private String className;
    /**
     * The count stays a string as received, so summing or sorting by it needs explicit parsing.
     */
    private String count;
    private String nickname;
    private String opertime;

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getCount() {
        return count;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpertime() {
        return opertime;
    }

    public CourseQuitBean() {
    }

    /**
     * Read order must mirror writeToParcel exactly. For example, dropping the count line would
     * make nickname receive the count value.
     */
    protected CourseQuitBean(Parcel in) {
        classId = in.readString();
        className = in.readString();
        count = in.readString();
        nickname = in.readString();
        opertime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(classId);
        dest.writeString(className);
        dest.writeString(count);
        dest.writeString(nickname);
        dest.writeString(opertime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the protected constructor when the bean is read back from an
     * Intent or Bundle.
     */
    public static final Creator<CourseQuitBean> CREATOR = new Creator<CourseQuitBean>() {
        @Override
        public CourseQuitBean createFromParcel(Parcel in) {
            return new CourseQuitBean(in);
        }

        @Override
        public CourseQuitBean[] newArray(int size) {
            return new CourseQuitBean[size];
        }
    };
}
