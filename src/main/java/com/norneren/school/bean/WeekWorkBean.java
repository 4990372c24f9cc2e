/*
 * Carries one weekly work arrangement (content, date, start and end time, location, remark,
 * teacher id and name) as ten read-only strings and passes it between Android components as a
 * Parcelable. CREATOR rebuilds an instance through the Parcel constructor, which must read fields
 * in exactly the order writeToParcel writes them; the no-argument constructor leaves all fields
 * null.
 */
package com.norneren.school.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 周工作安排实体类
 */
public class WeekWorkBean implements Parcelable {

    private String content;
    private String datetime;
    private String endtime;
    private String id;
    private String location;
    private String opertime;
    private String remark;
    private String startime;
    private String teacherid;
    private String teachername;

    public WeekWorkBean() {
    }

    /**
     * Reads the ten strings in the same order writeToParcel writes them; changing the order on one
     * side only puts values into the wrong fields, for example endtime into id.
     */
    protected WeekWorkBean(Parcel in) {
        content = in.readString();
        datetime = in.readString();
        endtime = in.readString();
        id = in.readString();
        location = in.readString();
        opertime = in.readString();
        remark = in.readString();
        startime = in.readString();
        teacherid = in.readString();
        teachername = in.readString();
    }

    public String getContent() {
        return content;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public String getOpertime() {
        return opertime;
    }

    public String getRemark() {
        return remark;
    }

    public String getStartime() {
        return startime;
    }

    public String getTeacherid() {
        return teacherid;
    }

    public String getTeachername() {
        return teachername;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(datetime);
        dest.writeString(endtime);
        dest.writeString(id);
        dest.writeString(location);
        dest.writeString(opertime);
        dest.writeString(remark);
        dest.writeString(startime);
        dest.writeString(teacherid);
        dest.writeString(teachername);
    }

    /**
     * Static factory the Parcel framework looks up by name; newArray only allocates an array of
     * nulls.
     */
    public static final Creator<WeekWorkBean> CREATOR = new Creator<WeekWorkBean>() {
        @Override
        public WeekWorkBean createFromParcel(Parcel in) {
            return new WeekWorkBean(in);
        }

        @Override
        public WeekWorkBean[] newArray(int size) {
            return new WeekWorkBean[size];
        }
    };
}
