/*
 * Holds one entry of a sign-up list as string fields plus a selection flag, and lets Android pass
 * it between components as a Parcelable. writeToParcel writes a fixed sequence of fields, and the
 * Parcel constructor, reached through CREATOR, reads that same sequence back, so the two must
 * always change together. The getters and setters only read and write the fields, with no checks.
 */
package com.norneren.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 报名名单
 */
public class OrderNameBean implements Parcelable {

    private String tid;
    private String studentName;
    private String photourl;
    /**
     * Starts as an empty string, so getState returns a non-null value on a bean built with the
     * no-argument constructor until setState is given null.
     */
    private String state = "";
    private String id;
    private String name;
    private String terminfo_id;
    private String opertime;
    private String count2;
    private String count1;
    private String count6;
    private String count5;
    private String count4;
    private String classname;
    /**
     * Selection flag kept apart from the server fields; it is false unless set through setIsSelect
     * or restored from a parcel.
     */
    private boolean isSelect = false;
    private String count0;
    private String classTime;

    /**
     * Leaves every field at its default, for callers that fill the bean through setters.
     */
    public OrderNameBean() {
    }

    /**
     * Must read in exactly the order writeToParcel writes, because each readString takes the next
     * value in the parcel. Swapping two lines here or in writeToParcel silently moves values into
     * the wrong fields. A string written as null comes back as null.
     */
    protected OrderNameBean(Parcel in) {
        id = in.readString();
        tid = in.readString();
        studentName = in.readString();
        photourl = in.readString();
        state = in.readString();
        name = in.readString();
        terminfo_id = in.readString();
        opertime = in.readString();
        count2 = in.readString();
        count1 = in.readString();
        count6 = in.readString();
        count5 = in.readString();
        count4 = in.readString();
        classname = in.readString();
        // The flag is stored inverted and this comparison undoes it: true is written as byte 0,
        // and byte 0 reads back as true, so a selected bean is still selected after a round trip.
        isSelect = in.readByte() == 0;
        classTime = in.readString();
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTerminfo_id() {
        return terminfo_id;
    }

    public void setTerminfo_id(String terminfo_id) {
        this.terminfo_id = terminfo_id;
    }

    public String getOpertime() {
        return opertime;
    }

    public void setOpertime(String opertime) {
        this.opertime = opertime;
    }

    public String getCount2() {
        return count2;
    }

    public void setCount2(String count2) {
        this.count2 = count2;
    }

    public String getCount1() {
        return count1;
    }

    public void setCount1(String count1) {
        this.count1 = count1;
    }

    public String getCount6() {
        return count6;
    }

    public void setCount6(String count6) {
        this.count6 = count6;
    }

    public String getCount5() {
        return count5;
    }

    public void setCount5(String count5) {
        this.count5 = count5;
    }

    public String getCount4() {
        return count4;
    }

    public void setCount4(String count4) {
        this.count4 = count4;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean select) {
        isSelect = select;
    }

    public String getCount0() {
        return count0;
    }

    public void setCount0(String count0) {
        this.count0 = count0;
    }

    public String getClassTime() {
        return classTime;
    }

    public void setClassTime(String classTime) {
        this.classTime = classTime;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the bean holds only strings and a flag, with no file descriptors that
        // need special marshalling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads this sequence back in the same order; the flags argument is
        // not used.
        dest.writeString(id);
        dest.writeString(tid);
        dest.writeString(studentName);
        dest.writeString(photourl);
        dest.writeString(state);
        dest.writeString(name);
        dest.writeString(terminfo_id);
        dest.writeString(opertime);
        dest.writeString(count2);
        dest.writeString(count1);
        dest.writeString(count6);
        dest.writeString(count5);
        dest.writeString(count4);
        dest.writeString(classname);
        // Inverted encoding, with 0 meaning selected and 1 meaning not selected; the constructor
        // reads it back with the same convention.
        dest.writeByte((byte) (isSelect ? 0 : 1));
        dest.writeString(classTime);
    }

    /**
     * Required by Parcelable: Android calls createFromParcel to rebuild a bean from a parcel and
     * newArray to allocate typed arrays of beans.
     */
    public static final Creator<OrderNameBean> CREATOR = new Creator<OrderNameBean>() {
        @Override
        public OrderNameBean createFromParcel(Parcel source) {
            return new OrderNameBean(source);
        }

        @Override
        public OrderNameBean[] newArray(int size) {
            return new OrderNameBean[size];
        }
    };

    @Override
    public String toString() {
        // Debug text built from the field values; null fields print as the word null.
        return "OrderNameBean{" +
                "id='" + id + '\'' +
                ", tid='" + tid + '\'' +
                ", studentName='" + studentName + '\'' +
                ", photourl='" + photourl + '\'' +
                ", state='" + state + '\'' +
                ", name='" + name + '\'' +
                ", terminfo_id='" + terminfo_id + '\'' +
                ", opertime='" + opertime + '\'' +
                ", count2='" + count2 + '\'' +
                ", count1='" + count1 + '\'' +
                ", count6='" + count6 + '\'' +
                ", count5='" + count5 + '\'' +
                ", count4='" + count4 + '\'' +
                ", classname='" + classname + '\'' +
                ", isSelect=" + isSelect +
                '}';
    }
}
