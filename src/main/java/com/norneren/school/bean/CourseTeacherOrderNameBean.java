/*
 * Carries one teacher's roll-call count with a course name and a time, and can be passed between
 * Android components as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR connects the two when unmarshalling.
 */
package com.norneren.school.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 教师点名统计实体类：教师点名次数及每次点名的课程与时间
 */
public class CourseTeacherOrderNameBean implements Parcelable {

    private String courseName;
    private String opertime;
    /**
     * The count is stored as text, so nothing here sums or compares it.
     */
    private String signCunt; // 点名次数
    private String teacherId;
    private String teacherName;

    public CourseTeacherOrderNameBean() {
    }

    /**
     * The read order must match writeToParcel field for field. Swapping two reads would silently
     * exchange values, for example putting the time into courseName.
     */
    protected CourseTeacherOrderNameBean(Parcel in) {
        courseName = in.readString();
        opertime = in.readString();
        signCunt = in.readString();
        teacherId = in.readString();
        teacherName = in.readString();
    }

    public String getCourseName() {
        return courseName;
    }

    public String getOpertime() {
        return opertime;
    }

    public String getSignCunt() {
        return signCunt;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(courseName);
        dest.writeString(opertime);
        dest.writeString(signCunt);
        dest.writeString(teacherId);
        dest.writeString(teacherName);
    }

    /**
     * Android looks up this static field by name to rebuild instances, and unmarshalling fails
     * without it.
     */
    public static final Creator<CourseTeacherOrderNameBean> CREATOR = new Creator<CourseTeacherOrderNameBean>() {
        @Override
        public CourseTeacherOrderNameBean createFromParcel(Parcel in) {
            return new CourseTeacherOrderNameBean(in);
        }

        @Override
        public CourseTeacherOrderNameBean[] newArray(int size) {
            return new CourseTeacherOrderNameBean[size];
        }
    };
}
