/*
 * Read-only record with detail text, icon, id, name, photo url and type that can be passed between
 * components as a Parcelable. It has no setters, and its parcel format is six strings in
 * declaration order.
 */
package com.norneren.mibase.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 荣誉（或导航）实体类
 */
public class HonourBean implements Parcelable {

    private String detail;
    private String icon;
    private String id;
    private String name;
    private String photourl;
    /**
     * A free-form string; nothing in this class restricts its values.
     */
    private String type;

    public HonourBean() {
    }

    /**
     * Must read detail, icon, id, name, photourl and type in exactly the order writeToParcel
     * writes them, or the values land in the wrong fields.
     */
    protected HonourBean(Parcel in) {
        detail = in.readString();
        icon = in.readString();
        id = in.readString();
        name = in.readString();
        photourl = in.readString();
        type = in.readString();
    }

    public String getDetail() {
        return detail;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhotourl() {
        return photourl;
    }

    public String getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(detail);
        dest.writeString(icon);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(photourl);
        dest.writeString(type);
    }

    /**
     * Needed for Parcelable. It must stay public, static and named CREATOR so the framework can
     * rebuild instances.
     */
    public static final Creator<HonourBean> CREATOR = new Creator<HonourBean>() {
        @Override
        public HonourBean createFromParcel(Parcel in) {
            return new HonourBean(in);
        }

        @Override
        public HonourBean[] newArray(int size) {
            return new HonourBean[size];
        }
    };
}
