/*
 * Describes one practical activity: its class, time range, content, photo, teacher and state. It
 * can be passed as a Parcelable. The Parcel constructor and writeToParcel share one order of
 * twelve strings, and CREATOR ties them together. Every field is read-only except state, which is
 * the only one with a setter.
 */
package com.norneren.school.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 实践活动实体类
 */
public class PracticalActivityBean implements Parcelable {

    /**
     * The start and end times are plain strings, and nothing here checks that one comes before the
     * other.
     */
    private String begin_time;
    private String classid;
    private String content;
    private String end_time;
    private String id;
    private String oper;
    private String photourl;
    private String qeid;
    /**
     * This is the only field a caller can change after construction, through setState.
     */
    private String state;
    private String teacher_name;
    private String title;
    private String yearid;

    public PracticalActivityBean() {
    }

    /**
     * Reads begin_time, classid, content, end_time, id, oper, photourl, qeid, state, teacher_name,
     * title, yearid, in the order writeToParcel writes them. A mismatch would shift every later
     * value into the wrong field.
     */
    protected PracticalActivityBean(Parcel in) {
        begin_time = in.readString();
        classid = in.readString();
        content = in.readString();
        end_time = in.readString();
        id = in.readString();
        oper = in.readString();
        photourl = in.readString();
        qeid = in.readString();
        state = in.readString();
        teacher_name = in.readString();
        title = in.readString();
        yearid = in.readString();
    }

    public String getBegin_time() {
        return begin_time;
    }

    public String getClassid() {
        return classid;
    }

    public String getContent() {
        return content;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getId() {
        return id;
    }

    public String getOper() {
        return oper;
    }

    public String getPhotourl() {
        return photourl;
    }

    public String getQeid() {
        return qeid;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getTitle() {
        return title;
    }

    public String getYearid() {
        return yearid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the current state, so a value set with setState is carried across the Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(begin_time);
        dest.writeString(classid);
        dest.writeString(content);
        dest.writeString(end_time);
        dest.writeString(id);
        dest.writeString(oper);
        dest.writeString(photourl);
        dest.writeString(qeid);
        dest.writeString(state);
        dest.writeString(teacher_name);
        dest.writeString(title);
        dest.writeString(yearid);
    }

    /**
     * Android uses this field by name to rebuild activities and arrays of them.
     */
    public static final Creator<PracticalActivityBean> CREATOR = new Creator<PracticalActivityBean>() {
        @Override
        public PracticalActivityBean createFromParcel(Parcel in) {
            return new PracticalActivityBean(in);
        }

        @Override
        public PracticalActivityBean[] newArray(int size) {
            return new PracticalActivityBean[size];
        }
    };
}
