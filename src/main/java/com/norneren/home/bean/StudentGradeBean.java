/*
 * Student score entry with id, nickname, score and studentName, read-only to callers and passable
 * between Android components as a Parcel.
 */
package com.norneren.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 学生的项目得分
 */
public class StudentGradeBean implements Parcelable {

    private String id;
    private String nickname;
    private String score;
    private String studentName;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getScore() {
        return score;
    }

    public String getStudentName() {
        return studentName;
    }

    public StudentGradeBean() {
    }

    /**
     * The field order here (id, nickname, score, studentName) must match writeToParcel. Reversing
     * score and studentName on one side would put the name into score after a round trip.
     */
    protected StudentGradeBean(Parcel in) {
        id = in.readString();
        nickname = in.readString();
        score = in.readString();
        studentName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(nickname);
        dest.writeString(score);
        dest.writeString(studentName);
    }

    /**
     * Returns 0 because the entry holds nothing but strings, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StudentGradeBean> CREATOR = new Creator<StudentGradeBean>() {
        @Override
        public StudentGradeBean createFromParcel(Parcel in) {
            return new StudentGradeBean(in);
        }

        @Override
        public StudentGradeBean[] newArray(int size) {
            return new StudentGradeBean[size];
        }
    };
}
