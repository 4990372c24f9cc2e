/*
 * Parcelable meeting record of thirteen string fields, from label to id, each set and read back as
 * given. The Parcel constructor reads the fields in the exact order writeToParcel writes them, and
 * CREATOR uses that constructor so Android can rebuild the record from a Parcel. No field is
 * parsed or checked, so time and opertime stay in whatever text form they were set with.
 */
package com.norneren.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetingInfoBean implements Parcelable {


    /**
     * label : 1
     * department : 1
     * time : 2017-05-10 12:12
     * place : 1
     * attend : 1
     * week : 11:11
     * next_week : 12
     * question : 12
     * lecture : 1
     * remark : 1
     * name : 我就是我
     * opertime : 2017-05-18 10:54:05
     * id : fc858033-35df-4da1-9c13-0e4b878e97a0
     */

    private String label;
    private String department;
    private String time;
    private String place;
    private String attend;
    /**
     * week and next_week are separate strings; next_week keeps its underscore in getNext_week and
     * setNext_week.
     */
    private String week;
    private String next_week;
    private String question;
    private String lecture;
    private String remark;
    private String name;
    private String opertime;
    /**
     * id is just another string; nothing here compares records by it, and equals stays the
     * identity check inherited from Object.
     */
    private String id;

    /**
     * Leaves every field null, for filling through the setters.
     */
    public MeetingInfoBean() {
    }


    /**
     * Order matters because a Parcel stores values without names: this reads label, department,
     * time, place, attend, week, next_week, question, lecture, remark, name, opertime, id.
     * Dropping one read would shift every later field, so skipping place would put attend's value
     * into place.
     */
    protected MeetingInfoBean(Parcel in) {
        label = in.readString();
        department = in.readString();
        time = in.readString();
        place = in.readString();
        attend = in.readString();
        week = in.readString();
        next_week = in.readString();
        question = in.readString();
        lecture = in.readString();
        remark = in.readString();
        name = in.readString();
        opertime = in.readString();
        id = in.readString();
    }

    /**
     * Android looks up this static field by name; newArray gives a null-filled array of the
     * requested size.
     */
    public static final Creator<MeetingInfoBean> CREATOR = new Creator<MeetingInfoBean>() {
        @Override
        public MeetingInfoBean createFromParcel(Parcel in) {
            return new MeetingInfoBean(in);
        }

        @Override
        public MeetingInfoBean[] newArray(int size) {
            return new MeetingInfoBean[size];
        }
    };

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getAttend() {
        return attend;
    }

    public void setAttend(String attend) {
        this.attend = attend;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getNext_week() {
        return next_week;
    }

    public void setNext_week(String next_week) {
        this.next_week = next_week;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getLecture() {
        return lecture;
    }

    public void setLecture(String lecture) {
        this.lecture = lecture;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOpertime() {
        return opertime;
    }

    public void setOpertime(String opertime) {
        this.opertime = opertime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with the Parcel constructor; a null field is written as a null string and
     * read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(department);
        dest.writeString(time);
        dest.writeString(place);
        dest.writeString(attend);
        dest.writeString(week);
        dest.writeString(next_week);
        dest.writeString(question);
        dest.writeString(lecture);
        dest.writeString(remark);
        dest.writeString(name);
        dest.writeString(opertime);
        dest.writeString(id);
    }
}
