/*
 * Holds one student's profile and ranking data (class, names, contact, device, photo, score, rank)
 * plus a selection flag, and passes it across Android components as a Parcelable. Most fields are
 * strings, rank is an int and isSelect a boolean. Several fields have only a getter, so within
 * this class they are filled only when the bean is rebuilt from a parcel. writeToParcel and the
 * Parcel constructor must keep one identical field sequence.
 */
package com.norneren.school.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 学生信息实体类
 */
public class StudentInfoBean implements Parcelable {

    /**
     * Has a setter but no getter here, yet it is still written to and read from the parcel, so a
     * value set on one side arrives on the other.
     */
    private String classid;
    private String classname;
    private String cname;
    private String count;
    private String counts;
    private String icon;
    private String imei;
    private String mobile;
    private String name;
    private String nickname;
    private String opertime;
    private String photourl;
    private String pname;
    private int rank; // 名次，从 0 起
    private String score;
    private String sex;
    private String studentName;
    private String stuid;
    private String stuno;
    private String tid;
    /**
     * Defaults to false; because it is parcelled, a selection made before handing the bean to
     * another component is still set when it arrives.
     */
    private boolean isSelect;

    public StudentInfoBean() {
    }

    /**
     * Mirrors writeToParcel: thirteen strings, then rank via readInt, then six more strings, then
     * one byte for isSelect. A type or position mismatch misaligns every field after it.
     */
    protected StudentInfoBean(Parcel in) {
        classid = in.readString();
        classname = in.readString();
        cname = in.readString();
        count = in.readString();
        counts = in.readString();
        icon = in.readString();
        imei = in.readString();
        mobile = in.readString();
        name = in.readString();
        nickname = in.readString();
        opertime = in.readString();
        photourl = in.readString();
        pname = in.readString();
        rank = in.readInt();
        score = in.readString();
        sex = in.readString();
        studentName = in.readString();
        stuid = in.readString();
        stuno = in.readString();
        tid = in.readString();
        // Any nonzero byte counts as selected; writeToParcel only ever writes 1 or 0.
        isSelect = in.readByte() != 0;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getCount() {
        return count;
    }

    public String getCounts() {
        return counts;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImei() {
        return imei;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getOpertime() {
        return opertime;
    }

    public void setOpertime(String opertime) {
        this.opertime = opertime;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getPname() {
        return pname;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getScore() {
        return score;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getStuid() {
        return stuid;
    }

    public void setStuid(String stuid) {
        this.stuid = stuid;
    }

    public String getStuno() {
        return stuno;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * The only way to change the selection flag; paired with isSelect() as its reader.
     */
    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(classid);
        dest.writeString(classname);
        dest.writeString(cname);
        dest.writeString(count);
        dest.writeString(counts);
        dest.writeString(icon);
        dest.writeString(imei);
        dest.writeString(mobile);
        dest.writeString(name);
        dest.writeString(nickname);
        dest.writeString(opertime);
        dest.writeString(photourl);
        dest.writeString(pname);
        // Rank travels as an int rather than a string, so the reading side must call readInt at
        // this same position.
        dest.writeInt(rank);
        dest.writeString(score);
        dest.writeString(sex);
        dest.writeString(studentName);
        dest.writeString(stuid);
        dest.writeString(stuno);
        dest.writeString(tid);
        // Parcel has no boolean write here, so the flag is packed into one byte, 1 for true and 0
        // for false, matching the readByte check in the constructor.
        dest.writeByte((byte) (isSelect ? 1 : 0));
    }

    /**
     * Static factory Android looks up by name to unparcel; newArray only allocates an array of
     * nulls.
     */
    public static final Creator<StudentInfoBean> CREATOR = new Creator<StudentInfoBean>() {
        @Override
        public StudentInfoBean createFromParcel(Parcel in) {
            return new StudentInfoBean(in);
        }

        @Override
        public StudentInfoBean[] newArray(int size) {
            return new StudentInfoBean[size];
        }
    };
}
