/*
 * Holds one attendance record as fourteen strings and carries it between Android components
 * through a Parcel. The parcel constructor and writeToParcel move the fields in one fixed
 * sequence, so a value written at a position is read back into the field at that same position.
 * The getters and setters only read and replace fields. toString lists all fourteen values.
 */
package com.norneren.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseAttendanceBean implements Parcelable {

    private String name;
    private String photourl;
    private String num;
    private String Maxnum;
    private String manager_id;
    private String tname;
    private String class_place;
    private String time;
    private String opertime;
    private String deviceid;
    private String count;
    private String sname;
    private String id;
    private String absent;

    /**
     * Reads the fourteen strings in exactly the order writeToParcel writes them. Reordering either
     * side alone shifts every later value into the wrong field: swapping num and Maxnum here would
     * put the written num into Maxnum and the reverse. This protected constructor is the only one
     * the class declares.
     */
    protected CourseAttendanceBean(Parcel in) {
        name = in.readString();
        photourl = in.readString();
        num = in.readString();
        Maxnum = in.readString();
        manager_id = in.readString();
        tname = in.readString();
        class_place = in.readString();
        time = in.readString();
        opertime = in.readString();
        deviceid = in.readString();
        count = in.readString();
        sname = in.readString();
        id = in.readString();
        absent = in.readString();
    }

    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel.
     * newArray only allocates an array of the given size whose slots are all null.
     */
    public static final Creator<CourseAttendanceBean> CREATOR = new Creator<CourseAttendanceBean>() {
        @Override
        public CourseAttendanceBean createFromParcel(Parcel in) {
            return new CourseAttendanceBean(in);
        }

        @Override
        public CourseAttendanceBean[] newArray(int size) {
            return new CourseAttendanceBean[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getMaxnum() {
        return Maxnum;
    }

    /**
     * The parameter is lower-case while the field starts with a capital M, so the plain assignment
     * reaches the field without needing this.
     */
    public void setMaxnum(String maxnum) {
        Maxnum = maxnum;
    }

    public String getManager_id() {
        return manager_id;
    }

    public void setManager_id(String manager_id) {
        this.manager_id = manager_id;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public String getClass_place() {
        return class_place;
    }

    public void setClass_place(String class_place) {
        this.class_place = class_place;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getOpertime() {
        return opertime;
    }

    public void setOpertime(String opertime) {
        this.opertime = opertime;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAbsent() {
        return absent;
    }

    public void setAbsent(String absent) {
        this.absent = absent;
    }

    /**
     * Each value is wrapped in single quotes, so a null field prints as 'null' and cannot be told
     * apart from the four-letter string null.
     */
    @Override
    public String toString() {
        return "CourseAttendanceBean{" +
                "name='" + name + '\'' +
                ", photourl='" + photourl + '\'' +
                ", num='" + num + '\'' +
                ", Maxnum='" + Maxnum + '\'' +
                ", manager_id='" + manager_id + '\'' +
                ", tname='" + tname + '\'' +
                ", class_place='" + class_place + '\'' +
                ", time='" + time + '\'' +
                ", opertime='" + opertime + '\'' +
                ", deviceid='" + deviceid + '\'' +
                ", count='" + count + '\'' +
                ", sname='" + sname + '\'' +
                ", id='" + id + '\'' +
                ", absent='" + absent + '\'' +
                '}';
    }

    /**
     * Returns 0 because only strings are written and no file descriptors are placed in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not used. A null field is written as null by writeString and comes back as null
     * from readString, so nulls survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(photourl);
        dest.writeString(num);
        dest.writeString(Maxnum);
        dest.writeString(manager_id);
        dest.writeString(tname);
        dest.writeString(class_place);
        dest.writeString(time);
        dest.writeString(opertime);
        dest.writeString(deviceid);
        dest.writeString(count);
        dest.writeString(sname);
        dest.writeString(id);
        dest.writeString(absent);
    }
}
