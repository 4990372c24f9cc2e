/*
 * Holds one class-board power schedule as strings, one per weekday plus a holiday name and its two
 * bounds, and moves it between screens as a Parcelable. Reading and writing walk the twelve fields
 * in the same fixed order, which is not weekday order.
 */
package com.norneren.classbrand.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 班牌开关机设置，由接口返回的JSON解析而来。
 */
public class DeviceOnOffBean implements Parcelable {

    /**
     * Each weekday value is kept as the raw string received; its meaning is left to callers.
     */
    private String friday;
    private String holiday_et;
    private String holiday_name;
    private String holiday_st;
    private String id;
    private String monday;
    private String name;
    private String saturday;
    private String sunday;
    private String thursday;
    private String tuesday;
    private String wednesday;

    /**
     * Empty constructor for instances that are not rebuilt from a Parcel; every field starts null.
     */
    public DeviceOnOffBean() {
    }

    /**
     * The order is friday, holiday_et, holiday_name, holiday_st, id, monday, name, saturday,
     * sunday, thursday, tuesday, wednesday; writeToParcel must match it entry for entry, or values
     * land in the wrong day.
     */
    protected DeviceOnOffBean(Parcel in) {
        friday = in.readString();
        holiday_et = in.readString();
        holiday_name = in.readString();
        holiday_st = in.readString();
        id = in.readString();
        monday = in.readString();
        name = in.readString();
        saturday = in.readString();
        sunday = in.readString();
        thursday = in.readString();
        tuesday = in.readString();
        wednesday = in.readString();
    }

    public String getFriday() {
        return friday;
    }

    public String getHoliday_et() {
        return holiday_et;
    }

    public String getHoliday_name() {
        return holiday_name;
    }

    public String getHoliday_st() {
        return holiday_st;
    }

    public String getId() {
        return id;
    }

    public String getMonday() {
        return monday;
    }

    public String getName() {
        return name;
    }

    public String getSaturday() {
        return saturday;
    }

    public String getSunday() {
        return sunday;
    }

    public String getThursday() {
        return thursday;
    }

    public String getTuesday() {
        return tuesday;
    }

    public String getWednesday() {
        return wednesday;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(friday);
        dest.writeString(holiday_et);
        dest.writeString(holiday_name);
        dest.writeString(holiday_st);
        dest.writeString(id);
        dest.writeString(monday);
        dest.writeString(name);
        dest.writeString(saturday);
        dest.writeString(sunday);
        dest.writeString(thursday);
        dest.writeString(tuesday);
        dest.writeString(wednesday);
    }

    /**
     * The framework finds this through its exact name when unparcelling; newArray only allocates.
     */
    public static final Creator<DeviceOnOffBean> CREATOR = new Creator<DeviceOnOffBean>() {
        @Override
        public DeviceOnOffBean createFromParcel(Parcel in) {
            return new DeviceOnOffBean(in);
        }

        @Override
        public DeviceOnOffBean[] newArray(int size) {
            return new DeviceOnOffBean[size];
        }
    };
}
