/*
 * Carries one student's award record: its content, attached file, the names of the student, parent
 * and teacher, its type and its times. It can be passed as a Parcelable. The Parcel constructor
 * reads ten strings in the exact order writeToParcel writes them, CREATOR links the two, and only
 * getters exist.
 */
package com.norneren.school.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 学生获奖记录实体类
 */
public class PrizeRecordOfStudentBean implements Parcelable {

    private String content;
    private String file;
    private String fileurl;
    private String name;
    private String opertime;
    private String parentName;
    private String stuName;
    private String teachername;
    /**
     * This is separate from opertime, and the class stores both without relating them.
     */
    private String time;
    private String type;

    public PrizeRecordOfStudentBean() {
    }

    /**
     * The read order is content, file, fileurl, name, opertime, parentName, stuName, teachername,
     * time, type, which matches writeToParcel. Changing one side alone would shift every later
     * value.
     */
    protected PrizeRecordOfStudentBean(Parcel in) {
        content = in.readString();
        file = in.readString();
        fileurl = in.readString();
        name = in.readString();
        opertime = in.readString();
        parentName = in.readString();
        stuName = in.readString();
        teachername = in.readString();
        time = in.readString();
        type = in.readString();
    }

    public String getContent() {
        return content;
    }

    public String getFile() {
        return file;
    }

    public String getFileurl() {
        return fileurl;
    }

    public String getName() {
        return name;
    }

    public String getOpertime() {
        return opertime;
    }

    public String getParentName() {
        return parentName;
    }

    public String getStuName() {
        return stuName;
    }

    public String getTeachername() {
        return teachername;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the layout the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(file);
        dest.writeString(fileurl);
        dest.writeString(name);
        dest.writeString(opertime);
        dest.writeString(parentName);
        dest.writeString(stuName);
        dest.writeString(teachername);
        dest.writeString(time);
        dest.writeString(type);
    }

    /**
     * Android uses this field to rebuild records and arrays of records.
     */
    public static final Creator<PrizeRecordOfStudentBean> CREATOR = new Creator<PrizeRecordOfStudentBean>() {
        @Override
        public PrizeRecordOfStudentBean createFromParcel(Parcel in) {
            return new PrizeRecordOfStudentBean(in);
        }

        @Override
        public PrizeRecordOfStudentBean[] newArray(int size) {
            return new PrizeRecordOfStudentBean[size];
        }
    };
}
