/*
 * Carries one visitor registration record between screens as a Parcelable. Most fields have
 * setters so a form can fill the bean, while id, oper, qrcode and state have no setter in this
 * class. The parcel constructor reads the thirteen strings in exactly the order writeToParcel
 * writes them. Adding, removing or reordering a field in one method without the other shifts every
 * field after it.
 */
package com.norneren.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 访客登记
 */
public class VisitBean implements Parcelable {

    private String id;
    private String idcard;
    private String mobile;
    private String name;
    private String oper;
    private String qrcode;
    private String reason;
    private String remark;
    private String respondents;
    private String sex;
    private String state;
    /**
     * The start and end times are plain strings. Nothing here parses them or checks that the end
     * comes after the start.
     */
    private String visitendtime;
    private String visitstarttime;

    public String getId() {
        return id;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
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

    public String getOper() {
        return oper;
    }

    public String getQrcode() {
        return qrcode;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRespondents() {
        return respondents;
    }

    public void setRespondents(String respondents) {
        this.respondents = respondents;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getState() {
        return state;
    }

    public String getVisitendtime() {
        return visitendtime;
    }

    public void setVisitendtime(String visitendtime) {
        this.visitendtime = visitendtime;
    }

    public String getVisitstarttime() {
        return visitstarttime;
    }

    public void setVisitstarttime(String visitstarttime) {
        this.visitstarttime = visitstarttime;
    }

    public VisitBean() {
    }

    /**
     * Used only through CREATOR. Each readString must line up with the matching writeString; for
     * example, the seventh value read is reason because reason is the seventh value written.
     */
    protected VisitBean(Parcel in) {
        id = in.readString();
        idcard = in.readString();
        mobile = in.readString();
        name = in.readString();
        oper = in.readString();
        qrcode = in.readString();
        reason = in.readString();
        remark = in.readString();
        respondents = in.readString();
        sex = in.readString();
        state = in.readString();
        visitendtime = in.readString();
        visitstarttime = in.readString();
    }

    /**
     * flags is ignored. Parcel.writeString accepts null, so a null field reads back as null on the
     * other side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(idcard);
        dest.writeString(mobile);
        dest.writeString(name);
        dest.writeString(oper);
        dest.writeString(qrcode);
        dest.writeString(reason);
        dest.writeString(remark);
        dest.writeString(respondents);
        dest.writeString(sex);
        dest.writeString(state);
        dest.writeString(visitendtime);
        dest.writeString(visitstarttime);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires a public static field named CREATOR. newArray only allocates an empty
     * array of the requested size.
     */
    public static final Creator<VisitBean> CREATOR = new Creator<VisitBean>() {
        @Override
        public VisitBean createFromParcel(Parcel in) {
            return new VisitBean(in);
        }

        @Override
        public VisitBean[] newArray(int size) {
            return new VisitBean[size];
        }
    };
}
