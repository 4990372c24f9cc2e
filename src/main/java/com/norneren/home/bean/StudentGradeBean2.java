/*
 * Grade entry with content, score, scoreLevel and the student's id, name and number, read-only to
 * callers and passable as a Parcel. Its fields and Parcel layout differ from StudentGradeBean's,
 * so a Parcel written by one class cannot be read by the other.
 */
package com.norneren.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 学生的素质评价得分
 */
public class StudentGradeBean2 implements Parcelable {

    private String content;
    private String score;
    private String scoreLevel;
    private String stuId;
    private String stuName;
    private String stuNo;

    public String getContent() {
        return content;
    }

    public String getScore() {
        return score;
    }

    public String getScoreLevel() {
        return scoreLevel;
    }

    public String getStuId() {
        return stuId;
    }

    public String getStuName() {
        return stuName;
    }

    public String getStuNo() {
        return stuNo;
    }

    public StudentGradeBean2() {
    }

    /**
     * Reads six strings in write order: content, score, scoreLevel, stuId, stuName, stuNo. This
     * order must stay in step with writeToParcel.
     */
    protected StudentGradeBean2(Parcel in) {
        content = in.readString();
        score = in.readString();
        scoreLevel = in.readString();
        stuId = in.readString();
        stuName = in.readString();
        stuNo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(score);
        dest.writeString(scoreLevel);
        dest.writeString(stuId);
        dest.writeString(stuName);
        dest.writeString(stuNo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR must stay public, static and named exactly this for Android to rebuild instances and
     * arrays from a Parcel.
     */
    public static final Creator<StudentGradeBean2> CREATOR = new Creator<StudentGradeBean2>() {
        @Override
        public StudentGradeBean2 createFromParcel(Parcel in) {
            return new StudentGradeBean2(in);
        }

        @Override
        public StudentGradeBean2[] newArray(int size) {
            return new StudentGradeBean2[size];
        }
    };
}
