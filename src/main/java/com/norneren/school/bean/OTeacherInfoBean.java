/*
 * Represents one teacher within a department for a selection list, including whether the teacher
 * is currently selected. Every field has a setter, and the whole object, selection flag included,
 * survives a Parcel round trip.
 */
package com.norneren.school.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 部门下的教师（选择教师用）
 */
public class OTeacherInfoBean implements Parcelable {

    private String id;
    private String name;
    private String mobile;
    private String icon;
    /**
     * The initial letter is stored and sent as given, and nothing here computes it from name.
     */
    private String letter; // 姓名首字母
    /**
     * The selection state is held on the bean itself, so one instance shared between lists shows
     * the same selection in each.
     */
    private boolean isSelect;

    public OTeacherInfoBean() {
    }

    protected OTeacherInfoBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        mobile = in.readString();
        icon = in.readString();
        letter = in.readString();
        // The flag travels as a byte, with 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        isSelect = in.readByte() != 0;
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(mobile);
        dest.writeString(icon);
        dest.writeString(letter);
        // The flag is written last, after the five strings, to match the final read in the Parcel
        // constructor.
        dest.writeByte((byte) (isSelect ? 1 : 0));
    }

    public static final Creator<OTeacherInfoBean> CREATOR = new Creator<OTeacherInfoBean>() {
        @Override
        public OTeacherInfoBean createFromParcel(Parcel in) {
            return new OTeacherInfoBean(in);
        }

        @Override
        public OTeacherInfoBean[] newArray(int size) {
            return new OTeacherInfoBean[size];
        }
    };
}
