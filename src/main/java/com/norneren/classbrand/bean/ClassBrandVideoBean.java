/*
 * Carries one class-board video as strings and passes it between screens as a Parcelable. The
 * Parcel constructor and writeToParcel walk the fields in the same order, CREATOR rebuilds
 * instances from that stream, and three setters let callers update the praise and reply figures on
 * an existing object.
 */
package com.norneren.classbrand.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 班牌视频，由接口返回的JSON解析而来。
 */
public class ClassBrandVideoBean implements Parcelable {

    private String cycleTime;
    private String icon;
    private String id;
    private String opermobile;
    private String opername;
    private String opertime;
    private String photourl;
    /**
     * Counts are strings, so changing praisecount or replytotal means parsing and formatting the
     * number outside this class.
     */
    private String praisecount;
    private String praisestate;
    private String replytotal;
    private String status;
    private String typename;
    private String videoname;
    private String videourl;

    public String getCycleTime() {
        return cycleTime;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getOpermobile() {
        return opermobile;
    }

    public String getOpername() {
        return opername;
    }

    public String getOpertime() {
        return opertime;
    }

    public String getPhotourl() {
        return photourl;
    }

    public String getPraisecount() {
        return praisecount;
    }

    public String getPraisestate() {
        return praisestate;
    }

    public String getReplytotal() {
        return replytotal;
    }

    public String getStatus() {
        return status;
    }

    public String getTypename() {
        return typename;
    }

    public String getVideoname() {
        return videoname;
    }

    public String getVideourl() {
        return videourl;
    }

    /**
     * Only these three fields can change after creation; the rest are read-only.
     */
    public void setPraisecount(String praisecount) {
        this.praisecount = praisecount;
    }

    public void setPraisestate(String praisestate) {
        this.praisestate = praisestate;
    }

    public void setReplytotal(String replytotal) {
        this.replytotal = replytotal;
    }

    /**
     * No-argument constructor for building an instance without a Parcel; every field starts null.
     */
    public ClassBrandVideoBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel stores no names, so
     * adding or reordering a field must change both methods, or every later value shifts.
     */
    protected ClassBrandVideoBean(Parcel in) {
        cycleTime = in.readString();
        icon = in.readString();
        id = in.readString();
        opermobile = in.readString();
        opername = in.readString();
        opertime = in.readString();
        photourl = in.readString();
        praisecount = in.readString();
        praisestate = in.readString();
        replytotal = in.readString();
        status = in.readString();
        typename = in.readString();
        videoname = in.readString();
        videourl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cycleTime);
        dest.writeString(icon);
        dest.writeString(id);
        dest.writeString(opermobile);
        dest.writeString(opername);
        dest.writeString(opertime);
        dest.writeString(photourl);
        dest.writeString(praisecount);
        dest.writeString(praisestate);
        dest.writeString(replytotal);
        dest.writeString(status);
        dest.writeString(typename);
        dest.writeString(videoname);
        dest.writeString(videourl);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires a public static field with exactly this name; newArray only allocates an
     * empty array.
     */
    public static final Creator<ClassBrandVideoBean> CREATOR = new Creator<ClassBrandVideoBean>() {
        @Override
        public ClassBrandVideoBean createFromParcel(Parcel in) {
            return new ClassBrandVideoBean(in);
        }

        @Override
        public ClassBrandVideoBean[] newArray(int size) {
            return new ClassBrandVideoBean[size];
        }
    };
}
