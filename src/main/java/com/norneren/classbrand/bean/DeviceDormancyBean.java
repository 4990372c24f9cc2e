/*
 * Holds one class-board sleep setting as strings and parcels it field by field so it can travel
 * between screens; the Parcel constructor and writeToParcel must keep the same field order.
 */
package com.norneren.classbrand.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 班牌休眠设置，由接口返回的JSON解析而来。
 */
public class DeviceDormancyBean implements Parcelable {

    /**
     * Times are kept as received; no format is checked or parsed here.
     */
    private String beginTime;
    private String className;
    private String deviceid;
    private String endTime;
    private String id;
    private String state;

    public DeviceDormancyBean() {
    }

    /**
     * The field order here mirrors writeToParcel; a mismatch silently puts values into the wrong
     * fields.
     */
    protected DeviceDormancyBean(Parcel in) {
        beginTime = in.readString();
        className = in.readString();
        deviceid = in.readString();
        endTime = in.readString();
        id = in.readString();
        state = in.readString();
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getClassName() {
        return className;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(beginTime);
        dest.writeString(className);
        dest.writeString(deviceid);
        dest.writeString(endTime);
        dest.writeString(id);
        dest.writeString(state);
    }

    /**
     * The framework finds this through its exact name when unparcelling.
     */
    public static final Creator<DeviceDormancyBean> CREATOR = new Creator<DeviceDormancyBean>() {
        @Override
        public DeviceDormancyBean createFromParcel(Parcel in) {
            return new DeviceDormancyBean(in);
        }

        @Override
        public DeviceDormancyBean[] newArray(int size) {
            return new DeviceDormancyBean[size];
        }
    };
}
