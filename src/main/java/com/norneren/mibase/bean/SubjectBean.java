/*
 * Subject entry with a name, gucid and id, all mutable strings, that can be sent between
 * components as a Parcelable. The parcel constructor and writeToParcel use the same three-field
 * order.
 */
package com.norneren.mibase.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 科目信息实体类
 */
public class SubjectBean implements Parcelable {

    private String cname; // 科目名称
    private String gucid;
    private String id;

    public SubjectBean() {
    }

    /**
     * Reads cname, gucid and id in the order they were written. A mismatch would swap values
     * silently rather than fail.
     */
    protected SubjectBean(Parcel in) {
        cname = in.readString();
        gucid = in.readString();
        id = in.readString();
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getGucid() {
        return gucid;
    }

    public void setGucid(String gucid) {
        this.gucid = gucid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cname);
        dest.writeString(gucid);
        dest.writeString(id);
    }

    /**
     * Parcelable lookup point. Keep it public, static and named CREATOR.
     */
    public static final Creator<SubjectBean> CREATOR = new Creator<SubjectBean>() {
        @Override
        public SubjectBean createFromParcel(Parcel in) {
            return new SubjectBean(in);
        }

        @Override
        public SubjectBean[] newArray(int size) {
            return new SubjectBean[size];
        }
    };
}
