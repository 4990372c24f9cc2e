/*
 * Pairs an id with a name for one document recipient and can be sent through a Parcel. The
 * two-argument constructor builds an instance directly, while the Parcel constructor and
 * writeToParcel both keep the order id, then name.
 */
package com.norneren.school.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 公文接收人（id 与姓名）
 */
public class ItemBean implements Parcelable {

    private String id;
    private String name;

    public ItemBean() {
    }

    public ItemBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads id before name to mirror writeToParcel. Reversing either side would swap the two
     * values.
     */
    protected ItemBean(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<ItemBean> CREATOR = new Creator<ItemBean>() {
        @Override
        public ItemBean createFromParcel(Parcel in) {
            return new ItemBean(in);
        }

        @Override
        public ItemBean[] newArray(int size) {
            return new ItemBean[size];
        }
    };
}
