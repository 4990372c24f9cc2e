/*
 * Item with amount, describe, id, name and num, read-only to callers and passable between Android
 * components as a Parcel. Amount and num are held as strings, so any arithmetic on them needs
 * parsing first.
 */
package com.norneren.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 征订项目
 */
public class PressOrderBean implements Parcelable {

    private String amount;
    private String describe;
    private String id;
    private String name;
    private String num;

    public String getAmount() {
        return amount;
    }

    public String getDescribe() {
        return describe;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public PressOrderBean() {
    }

    /**
     * Reads the five strings in the order writeToParcel writes them: amount, describe, id, name,
     * num. Swapping two lines on one side swaps those values after a round trip, e.g. amount would
     * arrive in describe.
     */
    protected PressOrderBean(Parcel in) {
        amount = in.readString();
        describe = in.readString();
        id = in.readString();
        name = in.readString();
        num = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
        dest.writeString(describe);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(num);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PressOrderBean> CREATOR = new Creator<PressOrderBean>() {
        @Override
        public PressOrderBean createFromParcel(Parcel in) {
            return new PressOrderBean(in);
        }

        @Override
        public PressOrderBean[] newArray(int size) {
            return new PressOrderBean[size];
        }
    };
}
