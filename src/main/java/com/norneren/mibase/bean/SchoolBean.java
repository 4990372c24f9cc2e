/*
 * Read-only school profile (address, coordinates, check-in radius, logo, motto and display names)
 * that is passed between components as a Parcelable. Every value, numeric ones included, is a
 * string, and the parcel constructor reads all thirteen in the same order writeToParcel writes
 * them.
 */
package com.norneren.mibase.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 学校信息实体类
 */
public class SchoolBean implements Parcelable {

    private String address;
    private String ecdmMethod;
    /**
     * Both coordinates are unparsed strings. Nothing here validates them, so callers must convert
     * and check them before using them as numbers.
     */
    private String lat; // 纬度
    private String lng; // 经度
    private String logo;
    private String photourl;
    private String r; // 签到范围
    private String registerFlag;
    private String schoolmotto;
    private String schooltext;
    private String showNotLevelNum;
    private String sname;
    private String systemname;

    public SchoolBean() {
    }

    /**
     * The read order must match writeToParcel field for field. For example, r is the seventh value
     * in both, so moving one without the other hands r's value to a different field.
     */
    protected SchoolBean(Parcel in) {
        address = in.readString();
        ecdmMethod = in.readString();
        lat = in.readString();
        lng = in.readString();
        logo = in.readString();
        photourl = in.readString();
        r = in.readString();
        registerFlag = in.readString();
        schoolmotto = in.readString();
        schooltext = in.readString();
        showNotLevelNum = in.readString();
        sname = in.readString();
        systemname = in.readString();
    }

    public String getAddress() {
        return address;
    }

    public String getEcdmMethod() {
        return ecdmMethod;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getLogo() {
        return logo;
    }

    public String getPhotourl() {
        return photourl;
    }

    public String getR() {
        return r;
    }

    public String getRegisterFlag() {
        return registerFlag;
    }

    public String getSchoolmotto() {
        return schoolmotto;
    }

    public String getSchooltext() {
        return schooltext;
    }

    public String getShowNotLevelNum() {
        return showNotLevelNum;
    }

    public String getSname() {
        return sname;
    }

    public String getSystemname() {
        return systemname;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(ecdmMethod);
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeString(logo);
        dest.writeString(photourl);
        dest.writeString(r);
        dest.writeString(registerFlag);
        dest.writeString(schoolmotto);
        dest.writeString(schooltext);
        dest.writeString(showNotLevelNum);
        dest.writeString(sname);
        dest.writeString(systemname);
    }

    /**
     * Public static CREATOR, found by name when a SchoolBean is read back from a parcel.
     */
    public static final Creator<SchoolBean> CREATOR = new Creator<SchoolBean>() {
        @Override
        public SchoolBean createFromParcel(Parcel in) {
            return new SchoolBean(in);
        }

        @Override
        public SchoolBean[] newArray(int size) {
            return new SchoolBean[size];
        }
    };
}
