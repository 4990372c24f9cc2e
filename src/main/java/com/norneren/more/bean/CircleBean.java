/*
 * Holds one item's fields as strings and carries them across Android Parcels. writeToParcel writes
 * the nine fields in a fixed order, and the Parcel constructor reads them back in that same order.
 * CREATOR is the entry point the platform uses to rebuild instances and arrays. Getters and
 * setters give plain access with no checks.
 */
package com.norneren.more.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CircleBean implements Parcelable{

    /**
     * All nine fields are raw strings, including counts, state and time, so callers must parse any
     * numeric or time values themselves.
     */
    private String content;
    private String id;
    private String praisestate;
    private String files;
    private String praisecount;
    private String label;
    private String replytotal;
    private String type;
    private String opertime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPraisestate() {
        return praisestate;
    }

    public void setPraisestate(String praisestate) {
        this.praisestate = praisestate;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getPraisecount() {
        return praisecount;
    }

    public void setPraisecount(String praisecount) {
        this.praisecount = praisecount;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getReplytotal() {
        return replytotal;
    }

    public void setReplytotal(String replytotal) {
        this.replytotal = replytotal;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOpertime() {
        return opertime;
    }

    public void setOpertime(String opertime) {
        this.opertime = opertime;
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor exactly; swapping
     * two lines would, for example, land the id in content on the receiving side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.content);
        dest.writeString(this.id);
        dest.writeString(this.praisestate);
        dest.writeString(this.files);
        dest.writeString(this.praisecount);
        dest.writeString(this.label);
        dest.writeString(this.replytotal);
        dest.writeString(this.type);
        dest.writeString(this.opertime);
    }

    public CircleBean() {
    }

    protected CircleBean(Parcel in) {

        this.content = in.readString();
        this.id = in.readString();
        this.praisestate = in.readString();
        this.files = in.readString();
        this.praisecount = in.readString();
        this.label = in.readString();
        this.replytotal = in.readString();
        this.type = in.readString();
        this.opertime = in.readString();
    }

    /**
     * Lets the platform rebuild instances from a Parcel through the protected constructor, and
     * allocate typed arrays of the given size.
     */
    public static final Creator<CircleBean> CREATOR = new Creator<CircleBean>() {
        @Override
        public CircleBean createFromParcel(Parcel source) {
            return new CircleBean(source);
        }

        @Override
        public CircleBean[] newArray(int size) {
            return new CircleBean[size];
        }
    };
}
