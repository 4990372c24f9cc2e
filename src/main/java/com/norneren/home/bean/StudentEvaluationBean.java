/*
 * Evaluation record of fifteen strings, covering content, level, score, time, and the ids and
 * names of the people involved. Callers can only read it. Apart from the default constructor, the
 * Parcel constructor is the only place fields are assigned, which lets the record pass between
 * Android components.
 */
package com.norneren.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 学生评价记录
 */
public class StudentEvaluationBean implements Parcelable {

    private String content;
    private String icon;
    private String id;
    private String level;
    private String master_id;
    private String mname;
    private String name;
    private String nickname;
    private String opertime;
    private String photourl;
    private String pid;
    private String pname;
    private String score;
    private String stuid;
    private String teacherName;

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getLevel() {
        return level;
    }

    public String getMaster_id() {
        return master_id;
    }

    public String getMname() {
        return mname;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpertime() {
        return opertime;
    }

    public String getPhotourl() {
        return photourl;
    }

    public String getPid() {
        return pid;
    }

    public String getPname() {
        return pname;
    }

    public String getScore() {
        return score;
    }

    public String getStuid() {
        return stuid;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public StudentEvaluationBean() {
    }

    /**
     * Reads all fifteen strings in the same order writeToParcel writes them, content first and
     * teacherName last. Adding a field anywhere other than the same position on both sides shifts
     * every later value; for example, master_id would receive level's text.
     */
    protected StudentEvaluationBean(Parcel in) {
        content = in.readString();
        icon = in.readString();
        id = in.readString();
        level = in.readString();
        master_id = in.readString();
        mname = in.readString();
        name = in.readString();
        nickname = in.readString();
        opertime = in.readString();
        photourl = in.readString();
        pid = in.readString();
        pname = in.readString();
        score = in.readString();
        stuid = in.readString();
        teacherName = in.readString();
    }

    /**
     * Null fields are written as null strings, so a partly filled record comes back from the round
     * trip with the same nulls.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(icon);
        dest.writeString(id);
        dest.writeString(level);
        dest.writeString(master_id);
        dest.writeString(mname);
        dest.writeString(name);
        dest.writeString(nickname);
        dest.writeString(opertime);
        dest.writeString(photourl);
        dest.writeString(pid);
        dest.writeString(pname);
        dest.writeString(score);
        dest.writeString(stuid);
        dest.writeString(teacherName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this public static CREATOR to rebuild records and arrays of them from a Parcel.
     */
    public static final Creator<StudentEvaluationBean> CREATOR = new Creator<StudentEvaluationBean>() {
        @Override
        public StudentEvaluationBean createFromParcel(Parcel in) {
            return new StudentEvaluationBean(in);
        }

        @Override
        public StudentEvaluationBean[] newArray(int size) {
            return new StudentEvaluationBean[size];
        }
    };
}
