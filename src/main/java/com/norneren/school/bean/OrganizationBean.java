/*
 * Represents one department with a selection flag and the teachers in it, and can be passed as a
 * Parcelable. Teachers are appended with addTeacherInfoBeans. They travel as a nested typed list
 * of OTeacherInfoBean, so each teacher's own selection flag also survives the round trip.
 */
package com.norneren.school.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门（组织）实体类，带其下教师
 */
public class OrganizationBean implements Parcelable {

    private String id;
    private String name;
    private boolean isSelect;
    /**
     * The list starts empty and no setter replaces it, so it grows only through
     * addTeacherInfoBeans or through the list the getter returns.
     */
    private List<OTeacherInfoBean> oTeacherInfoBeans = new ArrayList<>();

    public OrganizationBean() {
    }

    protected OrganizationBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        // The boolean travels as a byte, and any non-zero value reads back as true.
        isSelect = in.readByte() != 0;
        // The list is read last, after the flag, to match writeToParcel, and
        // OTeacherInfoBean.CREATOR rebuilds each teacher.
        oTeacherInfoBeans = in.createTypedArrayList(OTeacherInfoBean.CREATOR);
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

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public List<OTeacherInfoBean> getoTeacherInfoBeans() {
        return oTeacherInfoBeans;
    }

    /**
     * Appends without checking for null or duplicates, so adding the same teacher twice lists them
     * twice.
     */
    public void addTeacherInfoBeans(OTeacherInfoBean bean) {
        oTeacherInfoBeans.add(bean);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeTypedList(oTeacherInfoBeans);
    }

    public static final Creator<OrganizationBean> CREATOR = new Creator<OrganizationBean>() {
        @Override
        public OrganizationBean createFromParcel(Parcel in) {
            return new OrganizationBean(in);
        }

        @Override
        public OrganizationBean[] newArray(int size) {
            return new OrganizationBean[size];
        }
    };
}
