/*
 * Holds one student's record for a course as ten strings and passes it between components through
 * a Parcel. The strings cover ids, nickname, photo URL, state, time, course name and two further
 * strings. The getters and setters only read and replace fields. The parcel constructor and
 * writeToParcel carry all ten fields, while toString prints only the first eight in parcel order.
 */
package com.norneren.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseStudentInfoBean implements Parcelable {

    private String id;
    private String nickname;
    private String photourl;
    private String attendId;
    private String state;
    private String opertime;
    private String courseId;
    private String courseName;
    private String leftOff;
    /**
     * Declared after leftOff but parcelled before it, so the field list is no guide to the parcel
     * positions.
     */
    private String courseOpen;

    /**
     * Leaves all ten fields null until setters run.
     */
    public CourseStudentInfoBean() {
    }

    /**
     * Reads ten strings in the order writeToParcel writes them, so the two methods must change
     * together. A field not in this sequence comes back null after unparcelling.
     */
    protected CourseStudentInfoBean(Parcel in) {
        id = in.readString();
        nickname = in.readString();
        photourl = in.readString();
        attendId = in.readString();
        state = in.readString();
        opertime = in.readString();
        courseId = in.readString();
        courseName = in.readString();
        courseOpen = in.readString();
        leftOff = in.readString();
    }

    /**
     * Android finds this public static field by name to rebuild instances. newArray returns an
     * array of null slots of the requested size.
     */
    public static final Creator<CourseStudentInfoBean> CREATOR = new Creator<CourseStudentInfoBean>() {
        @Override
        public CourseStudentInfoBean createFromParcel(Parcel in) {
            return new CourseStudentInfoBean(in);
        }

        @Override
        public CourseStudentInfoBean[] newArray(int size) {
            return new CourseStudentInfoBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getAttendId() {
        return attendId;
    }

    public void setAttendId(String attendId) {
        this.attendId = attendId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getOpertime() {
        return opertime;
    }

    public void setOpertime(String opertime) {
        this.opertime = opertime;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getLeftOff() {
        return leftOff;
    }

    public void setLeftOff(String leftOff) {
        this.leftOff = leftOff;
    }

    public String getCourseOpen() {
        return courseOpen;
    }

    public void setCourseOpen(String courseOpen) {
        this.courseOpen = courseOpen;
    }

    /**
     * Returns 0 because only strings are written and no file descriptors are placed in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The sequence is id, nickname, photourl, attendId, state, opertime, courseId, courseName,
     * courseOpen, leftOff. Appending a new field at the end of both methods keeps every existing position
     * unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(nickname);
        dest.writeString(photourl);
        dest.writeString(attendId);
        dest.writeString(state);
        dest.writeString(opertime);
        dest.writeString(courseId);
        dest.writeString(courseName);
        dest.writeString(courseOpen);
        dest.writeString(leftOff);
    }

    /**
     * Omits leftOff and courseOpen, so those two values never appear in this string even when set.
     * Null fields print as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "CourseStudentInfoBean{" +
                "id='" + id + '\'' +
                ", nickname='" + nickname + '\'' +
                ", photourl='" + photourl + '\'' +
                ", attendId='" + attendId + '\'' +
                ", state='" + state + '\'' +
                ", opertime='" + opertime + '\'' +
                ", courseId='" + courseId + '\'' +
                ", courseName='" + courseName + '\'' +
                '}';
    }
}
