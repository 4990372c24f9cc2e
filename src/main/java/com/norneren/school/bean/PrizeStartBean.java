/*
 * Holds nine strings for one entry (id, icon, start level, two red-flag ids, name, label, time and
 * prize icon) and passes them between Android components in a Parcel. There is no public
 * constructor. Every object is built from a Parcel through the protected constructor, normally via
 * CREATOR, so it depends on a writeToParcel call having produced the same field order.
 */
package com.norneren.school.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PrizeStartBean  implements Parcelable {

    private String id;
    private String icon;
    private String startlevel;
    private String classRedFlagId;
    private String name;
    private String label;
    private String opertime;
    private String prizeIcon;
    private String redflagId;

    /**
     * This is the only constructor, so Java adds no no-arg one, and code outside this package and
     * its subclasses must go through CREATOR. Fields are read in the order writeToParcel writes
     * them, from id first to redflagId last.
     */
    protected PrizeStartBean(Parcel in) {
        id = in.readString();
        icon = in.readString();
        startlevel = in.readString();
        classRedFlagId = in.readString();
        name = in.readString();
        label = in.readString();
        opertime = in.readString();
        prizeIcon = in.readString();
        redflagId = in.readString();
    }

    /**
     * Parcel finds this field by its name. newArray allocates an array of nulls of the requested
     * size.
     */
    public static final Creator<PrizeStartBean> CREATOR = new Creator<PrizeStartBean>() {
        @Override
        public PrizeStartBean createFromParcel(Parcel in) {
            return new PrizeStartBean(in);
        }

        @Override
        public PrizeStartBean[] newArray(int size) {
            return new PrizeStartBean[size];
        }
    };

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getStartlevel() {
        return startlevel;
    }

    public void setStartlevel(String startlevel) {
        this.startlevel = startlevel;
    }

    public String getClassRedFlagId() {
        return classRedFlagId;
    }

    public void setClassRedFlagId(String classRedFlagId) {
        this.classRedFlagId = classRedFlagId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getOpertime() {
        return opertime;
    }

    public void setOpertime(String opertime) {
        this.opertime = opertime;
    }

    public String getPrizeIcon() {
        return prizeIcon;
    }

    public void setPrizeIcon(String prizeIcon) {
        this.prizeIcon = prizeIcon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRedflagId() {
        return redflagId;
    }

    public void setRedflagId(String redflagId) {
        this.redflagId = redflagId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(icon);
        dest.writeString(startlevel);
        dest.writeString(classRedFlagId);
        dest.writeString(name);
        dest.writeString(label);
        dest.writeString(opertime);
        dest.writeString(prizeIcon);
        dest.writeString(redflagId);
    }
}
