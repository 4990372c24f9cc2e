/*
 * Holds one selectable person record (name, icon, mobile, managerid, a checked flag and tncontent)
 * and passes it between Android components through a Parcel or Java serialization. The Parcel
 * constructor and writeToParcel handle the six fields in one shared order. Equality and hashing
 * look only at managerid, so two records with different names but the same managerid count as one
 * in sets and maps.
 */
package com.norneren.school.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ApproverBean implements Parcelable,Serializable {

    private String name;//名字
    private String icon;//头像
    private String mobile;//手机
    private String managerid;
    /**
     * Starts false; the Parcel constructor replaces it with whatever flag was written.
     */
    private boolean isCheck = false;//是否选中
    private String tncontent;

    public ApproverBean() {
    }

    protected ApproverBean(Parcel in) {
        name = in.readString();
        icon = in.readString();
        mobile = in.readString();
        managerid = in.readString();
        // The flag travels as one byte. writeToParcel stores 1 for true and 0 for false, so
        // comparing with 1 restores it.
        isCheck = in.readByte() == 1;
        tncontent = in.readString();
    }

    public static final Creator<ApproverBean> CREATOR = new Creator<ApproverBean>() {
        @Override
        public ApproverBean createFromParcel(Parcel in) {
            return new ApproverBean(in);
        }

        @Override
        public ApproverBean[] newArray(int size) {
            return new ApproverBean[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getManagerid() {
        return managerid;
    }

    public void setManagerid(String managerid) {
        this.managerid = managerid;
    }


    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public String getTncontent() {
        return tncontent;
    }

    public void setTncontent(String tncontent) {
        this.tncontent = tncontent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(mobile);
        dest.writeString(managerid);
        // This byte sits between managerid and tncontent. It must stay in the same slot as
        // readByte in the Parcel constructor, or every later read shifts.
        dest.writeByte((byte) (isCheck ? 1 : 0));
        dest.writeString(tncontent);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ApproverBean that = (ApproverBean) o;

        // Both equals and hashCode dereference managerid, so it must be set before the object is
        // compared or put in a hash collection.
        return managerid.equals(that.managerid);
    }

    @Override
    public int hashCode() {
        return  managerid.hashCode();
    }
}
