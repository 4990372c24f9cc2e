/*
 * Carries the profile of one class team as twenty string fields, such as names, declarations, head
 * teacher, photos, rules and a message, and lets it pass between Android components in a Parcel.
 * writeToParcel flattens the fields in a fixed order. The Parcel constructor, reached through
 * CREATOR, reads them back in that same order. The accessors only read or replace single fields,
 * and no field is derived from another.
 */
package com.norneren.school.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassTeamInfoBean implements Parcelable {

    private String id;
    /**
     * The eleven fields from briefintroduction through teachertitle start as empty strings under
     * the no-arg constructor, so their getters return "" rather than null until set. id and the
     * fields from courseId on start as null.
     */
    private String briefintroduction = "";//简短介绍
    private String chdeclaration = "" ;//中文宣言
    private String flowredflag = "" ;// 流动红花
    private String headmasterurl = "" ;//班主任头像
    private String photourl = "" ;//群组头像
    private String endeclaration = "" ;//英文宣言
    private String ename = "" ;//英文班级名称
    private String cname = "" ;//中文班级名称
    private String headmaster = "";//班主任
    private String name = "";
    private String teachertitle = "";
    private String courseId;
    private String groupphoto;
    private String classrules;
    private String fname;
    private String ficon;
    private String flevel;
    private String managerId;

    /**
     * Declared apart from the others but still parcelled, as the last value written and read.
     */
    private String message;

    /**
     * Leaves every field at its declared default: eleven empty strings and null elsewhere.
     */
    public ClassTeamInfoBean() {
    }

    /**
     * Reads fields by position, so the order must match writeToParcel exactly, because a Parcel
     * stores no field names. A value written as null comes back as null here and replaces the
     * empty-string default.
     */
    protected ClassTeamInfoBean(Parcel in) {
        id = in.readString();
        briefintroduction = in.readString();
        chdeclaration = in.readString();
        flowredflag = in.readString();
        headmasterurl = in.readString();
        photourl = in.readString();
        endeclaration = in.readString();
        ename = in.readString();
        cname = in.readString();
        headmaster = in.readString();
        name = in.readString();
        teachertitle = in.readString();
        courseId = in.readString();
        groupphoto = in.readString();
        classrules = in.readString();
        fname = in.readString();
        ficon = in.readString();
        flevel = in.readString();
        managerId = in.readString();
        message = in.readString();
    }

    /**
     * Parcel and Intent code look up this static field by name to rebuild instances. newArray
     * returns an array of the given size filled with nulls.
     */
    public static final Creator<ClassTeamInfoBean> CREATOR = new Creator<ClassTeamInfoBean>() {
        @Override
        public ClassTeamInfoBean createFromParcel(Parcel in) {
            return new ClassTeamInfoBean(in);
        }

        @Override
        public ClassTeamInfoBean[] newArray(int size) {
            return new ClassTeamInfoBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBriefintroduction() {
        return briefintroduction;
    }

    public void setBriefintroduction(String briefintroduction) {
        this.briefintroduction = briefintroduction;
    }

    public String getChdeclaration() {
        return chdeclaration;
    }

    public void setChdeclaration(String chdeclaration) {
        this.chdeclaration = chdeclaration;
    }

    public String getFlowredflag() {
        return flowredflag;
    }

    public void setFlowredflag(String flowredflag) {
        this.flowredflag = flowredflag;
    }

    public String getHeadmasterurl() {
        return headmasterurl;
    }

    public void setHeadmasterurl(String headmasterurl) {
        this.headmasterurl = headmasterurl;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getEndeclaration() {
        return endeclaration;
    }

    public void setEndeclaration(String endeclaration) {
        this.endeclaration = endeclaration;
    }

    public String getEname() {
        return ename;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getHeadmaster() {
        return headmaster;
    }

    public void setHeadmaster(String headmaster) {
        this.headmaster = headmaster;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTeachertitle() {
        return teachertitle;
    }

    public void setTeachertitle(String teachertitle) {
        this.teachertitle = teachertitle;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getGroupphoto() {
        return groupphoto;
    }

    public void setGroupphoto(String groupphoto) {
        this.groupphoto = groupphoto;
    }

    public String getClassrules() {
        return classrules;
    }

    public void setClassrules(String classrules) {
        this.classrules = classrules;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getFicon() {
        return ficon;
    }

    public void setFicon(String ficon) {
        this.ficon = ficon;
    }

    public String getFlevel() {
        return flevel;
    }

    public void setFlevel(String flevel) {
        this.flevel = flevel;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        // Zero means the flattened data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(briefintroduction);
        dest.writeString(chdeclaration);
        dest.writeString(flowredflag);
        dest.writeString(headmasterurl);
        dest.writeString(photourl);
        dest.writeString(endeclaration);
        dest.writeString(ename);
        dest.writeString(cname);
        dest.writeString(headmaster);
        dest.writeString(name);
        dest.writeString(teachertitle);
        dest.writeString(courseId);
        dest.writeString(groupphoto);
        dest.writeString(classrules);
        dest.writeString(fname);
        dest.writeString(ficon);
        dest.writeString(flevel);
        // managerId is written just before message. Both are strings, so reading them in swapped
        // order would silently exchange the two values without any error.
        dest.writeString(managerId);
        dest.writeString(message);
    }
}
