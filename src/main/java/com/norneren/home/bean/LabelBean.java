/*
 * Label with an id, a name and a selection flag that can pass between Android components as a
 * Parcel. The fields are public and mutable, so callers toggle isSelect directly. The Parcel
 * constructor and writeToParcel must keep the same field order: id, labelname, then the flag.
 */
package com.norneren.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 标签：id、名称和是否选中
 */
public class LabelBean implements Parcelable {


    public String id;
    public String labelname;
    /**
     * Neither constructor sets this, so a new label starts unselected (false).
     */
    public boolean isSelect;

    public LabelBean() {
    }

    public LabelBean(String id, String labelname) {
        this.id = id;
        this.labelname = labelname;
    }

    protected LabelBean(Parcel in) {
        id = in.readString();
        labelname = in.readString();
        // Reads the byte written by writeToParcel; any nonzero value means selected, so 1 becomes
        // true and 0 becomes false.
        isSelect = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(labelname);
        dest.writeByte((byte) (isSelect ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LabelBean> CREATOR = new Creator<LabelBean>() {
        @Override
        public LabelBean createFromParcel(Parcel in) {
            return new LabelBean(in);
        }

        @Override
        public LabelBean[] newArray(int size) {
            return new LabelBean[size];
        }
    };
}
