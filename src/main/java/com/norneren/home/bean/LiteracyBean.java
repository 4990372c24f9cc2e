/*
 * Flat record that Android can parcel: year fields, a qe id and name, a qe2 id, name and course
 * id, the qe3 item details, a status and class fields, all held as strings. The qe2 fields match
 * LiteracyListBean and the qe3 and status fields match LiteracyListItemBean, so one record holds
 * what those two classes split into a group and its items. Parceling is by position: writeToParcel
 * writes the twenty strings in a fixed order and the Parcel constructor reads them in that same
 * order.
 */
package com.norneren.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 素质综合评价评分卡
 */

public class LiteracyBean implements Parcelable{


    /**
     * yearId : 7605929f-5ca9-4a38-844d-ee45428783d7
     * yearStatus : 1
     * qeId : 1
     * qeName : 品德
     * qe2Id : 2
     * qe2Name : 政治课
     * qe2CourseId : 46
     * qe3Type : 1
     * qe3TypeStr : 1--投入态度
     * qe3Id : 22
     * qe3Title : 102
     * qe3Remark : 50
     * qe3Score : 8
     * qe3Method : 424
     * qe3Commenters : 1
     * qe3IsComment : 1
     * qe3Exam : 1
     * status : 1
     * classId : 2,5
     * className : 一年1班,二年3班
     */

    private String yearId;
    /**
     * Every field is a string, including numeric-looking ones such as qe3Score and the flags; none
     * is parsed or checked here, and any left unset stays null.
     */
    private String yearStatus;
    private String qeId;
    private String qeName;
    private String qe2Id;
    private String qe2Name;
    private String qe2CourseId;
    private String qe3Type;
    /**
     * Stored next to qe3Type exactly as given; the two are never checked against each other.
     */
    private String qe3TypeStr;
    private String qe3Id;
    private String qe3Title;
    private String qe3Remark;
    private String qe3Score;
    private String qe3Method;
    private String qe3Commenters;
    private String qe3IsComment;
    private String qe3Exam;
    private String status;
    /**
     * Kept as single strings; nothing here splits them into separate classes.
     */
    private String classId;
    private String className;

    /**
     * Leaves all twenty fields null, for filling through the setters.
     */
    public LiteracyBean() {
    }


    /**
     * Must read in exactly writeToParcel's order, because a Parcel holds no field names. If a new
     * field were written right after qeId but read at the end, qeName would receive that field's
     * value and every later field would shift by one.
     */
    protected LiteracyBean(Parcel in) {
        yearId = in.readString();
        yearStatus = in.readString();
        qeId = in.readString();
        qeName = in.readString();
        qe2Id = in.readString();
        qe2Name = in.readString();
        qe2CourseId = in.readString();
        qe3Type = in.readString();
        qe3TypeStr = in.readString();
        qe3Id = in.readString();
        qe3Title = in.readString();
        qe3Remark = in.readString();
        qe3Score = in.readString();
        qe3Method = in.readString();
        qe3Commenters = in.readString();
        qe3IsComment = in.readString();
        qe3Exam = in.readString();
        status = in.readString();
        classId = in.readString();
        className = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild a LiteracyBean from a Parcel; newArray
     * returns an array of nulls of the requested size.
     */
    public static final Creator<LiteracyBean> CREATOR = new Creator<LiteracyBean>() {
        @Override
        public LiteracyBean createFromParcel(Parcel in) {
            return new LiteracyBean(in);
        }

        @Override
        public LiteracyBean[] newArray(int size) {
            return new LiteracyBean[size];
        }
    };

    public String getYearId() {
        return yearId;
    }

    public void setYearId(String yearId) {
        this.yearId = yearId;
    }

    public String getYearStatus() {
        return yearStatus;
    }

    public void setYearStatus(String yearStatus) {
        this.yearStatus = yearStatus;
    }

    public String getQeId() {
        return qeId;
    }

    public void setQeId(String qeId) {
        this.qeId = qeId;
    }

    public String getQeName() {
        return qeName;
    }

    public void setQeName(String qeName) {
        this.qeName = qeName;
    }

    public String getQe2Id() {
        return qe2Id;
    }

    public void setQe2Id(String qe2Id) {
        this.qe2Id = qe2Id;
    }

    public String getQe2Name() {
        return qe2Name;
    }

    public void setQe2Name(String qe2Name) {
        this.qe2Name = qe2Name;
    }

    public String getQe2CourseId() {
        return qe2CourseId;
    }

    public void setQe2CourseId(String qe2CourseId) {
        this.qe2CourseId = qe2CourseId;
    }

    public String getQe3Type() {
        return qe3Type;
    }

    public void setQe3Type(String qe3Type) {
        this.qe3Type = qe3Type;
    }

    public String getQe3TypeStr() {
        return qe3TypeStr;
    }

    public void setQe3TypeStr(String qe3TypeStr) {
        this.qe3TypeStr = qe3TypeStr;
    }

    public String getQe3Id() {
        return qe3Id;
    }

    public void setQe3Id(String qe3Id) {
        this.qe3Id = qe3Id;
    }

    public String getQe3Title() {
        return qe3Title;
    }

    public void setQe3Title(String qe3Title) {
        this.qe3Title = qe3Title;
    }

    public String getQe3Remark() {
        return qe3Remark;
    }

    public void setQe3Remark(String qe3Remark) {
        this.qe3Remark = qe3Remark;
    }

    public String getQe3Score() {
        return qe3Score;
    }

    public void setQe3Score(String qe3Score) {
        this.qe3Score = qe3Score;
    }

    public String getQe3Method() {
        return qe3Method;
    }

    public void setQe3Method(String qe3Method) {
        this.qe3Method = qe3Method;
    }

    public String getQe3Commenters() {
        return qe3Commenters;
    }

    public void setQe3Commenters(String qe3Commenters) {
        this.qe3Commenters = qe3Commenters;
    }

    public String getQe3IsComment() {
        return qe3IsComment;
    }

    public void setQe3IsComment(String qe3IsComment) {
        this.qe3IsComment = qe3IsComment;
    }

    public String getQe3Exam() {
        return qe3Exam;
    }

    public void setQe3Exam(String qe3Exam) {
        this.qe3Exam = qe3Exam;
    }

    /**
     * status is separate from yearStatus; both are plain strings whose values are not checked
     * here.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null field is written as a null string and read back as null, so unset values survive a
     * round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(yearId);
        dest.writeString(yearStatus);
        dest.writeString(qeId);
        dest.writeString(qeName);
        dest.writeString(qe2Id);
        dest.writeString(qe2Name);
        dest.writeString(qe2CourseId);
        dest.writeString(qe3Type);
        dest.writeString(qe3TypeStr);
        dest.writeString(qe3Id);
        dest.writeString(qe3Title);
        dest.writeString(qe3Remark);
        dest.writeString(qe3Score);
        dest.writeString(qe3Method);
        dest.writeString(qe3Commenters);
        dest.writeString(qe3IsComment);
        dest.writeString(qe3Exam);
        dest.writeString(status);
        dest.writeString(classId);
        dest.writeString(className);
    }
}
