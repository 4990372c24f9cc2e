/*
 * Holds a hazard report and its reply data as ten strings, and implements Parcelable so it can
 * travel in an Intent or Bundle. The Parcel constructor reads the fields in the order
 * writeToParcel writes them. CREATOR lets the framework rebuild single instances and arrays from
 * that stream. Only status has a setter.
 */
package com.norneren.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 安全隐患及其回复
 */
public class CommonBean implements Parcelable {

    private String content;
    private String icon;
    private String id;
    private String name;
    private String opertime;
    private String photourl;
    private String replycontent;
    private String replyname;
    private String replytotal;
    private String status;

    public String getContent() {
        return content;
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

    public String getOpertime() {
        return opertime;
    }

    public String getPhotourl() {
        return photourl;
    }

    public String getReplycontent() {
        return replycontent;
    }

    public String getReplyname() {
        return replyname;
    }

    public String getReplytotal() {
        return replytotal;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public CommonBean() {
    }

    /**
     * Reads must mirror writeToParcel field by field. Adding or reordering a field on one side
     * only shifts every later value into the wrong field without any error.
     */
    protected CommonBean(Parcel in) {
        content = in.readString();
        icon = in.readString();
        id = in.readString();
        name = in.readString();
        opertime = in.readString();
        photourl = in.readString();
        replycontent = in.readString();
        replyname = in.readString();
        replytotal = in.readString();
        status = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(icon);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(opertime);
        dest.writeString(photourl);
        dest.writeString(replycontent);
        dest.writeString(replyname);
        dest.writeString(replytotal);
        dest.writeString(status);
    }

    @Override
    public int describeContents() {
        // Returning 0 signals that the contents hold no file descriptors, since only strings are
        // written.
        return 0;
    }

    /**
     * The framework finds CREATOR by this exact public static name when unparceling, so renaming
     * it breaks reconstruction.
     */
    public static final Creator<CommonBean> CREATOR = new Creator<CommonBean>() {
        @Override
        public CommonBean createFromParcel(Parcel in) {
            return new CommonBean(in);
        }

        @Override
        public CommonBean[] newArray(int size) {
            return new CommonBean[size];
        }
    };
}
