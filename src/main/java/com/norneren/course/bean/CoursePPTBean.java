/*
 * Holds one courseware record (file name and URL, cover image, video URL and owner details) as
 * string fields and makes it Parcelable for passing between screens. writeToParcel and the Parcel
 * constructor must list the fourteen fields in identical order. CREATOR ties the two together when
 * Android rebuilds the object.
 */
package com.norneren.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课程课件，由接口返回的JSON解析而来。
 */
public class CoursePPTBean implements Parcelable {

    private String courseId;
    private String ecName;
    private String fileName;
    private String fileurl;
    private String id;
    private String managerId;
    private String managerName;
    private String opertime;
    private String photourl;
    private String remark;
    private String summary;
    private String videoimg;
    private String videourl;
    private String yearId;

    public String getCourseId() {
        return courseId;
    }

    public String getEcName() {
        return ecName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileurl() {
        return fileurl;
    }

    public String getId() {
        return id;
    }

    public String getManagerId() {
        return managerId;
    }

    public String getManagerName() {
        return managerName;
    }

    public String getOpertime() {
        return opertime;
    }

    public String getPhotourl() {
        return photourl;
    }

    public String getRemark() {
        return remark;
    }

    public String getSummary() {
        return summary;
    }

    public String getVideoimg() {
        return videoimg;
    }

    public String getVideourl() {
        return videourl;
    }

    public String getYearId() {
        return yearId;
    }

    /**
     * Leaves every field null. There are no setters, so values can only be assigned from outside
     * this class's methods.
     */
    public CoursePPTBean() {
    }

    /**
     * Reads back in write order, courseId first and yearId last. Moving one readString line shifts
     * every following value into the wrong field without raising any error.
     */
    protected CoursePPTBean(Parcel in) {
        courseId = in.readString();
        ecName = in.readString();
        fileName = in.readString();
        fileurl = in.readString();
        id = in.readString();
        managerId = in.readString();
        managerName = in.readString();
        opertime = in.readString();
        photourl = in.readString();
        remark = in.readString();
        summary = in.readString();
        videoimg = in.readString();
        videourl = in.readString();
        yearId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields may be null. writeString records a null so the constructor gets null back rather
        // than an empty string.
        dest.writeString(courseId);
        dest.writeString(ecName);
        dest.writeString(fileName);
        dest.writeString(fileurl);
        dest.writeString(id);
        dest.writeString(managerId);
        dest.writeString(managerName);
        dest.writeString(opertime);
        dest.writeString(photourl);
        dest.writeString(remark);
        dest.writeString(summary);
        dest.writeString(videoimg);
        dest.writeString(videourl);
        dest.writeString(yearId);
    }

    /**
     * No file descriptors are written, so no content flags are set.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this exact name. newArray returns an array whose entries are all null.
     */
    public static final Creator<CoursePPTBean> CREATOR = new Creator<CoursePPTBean>() {
        @Override
        public CoursePPTBean createFromParcel(Parcel in) {
            return new CoursePPTBean(in);
        }

        @Override
        public CoursePPTBean[] newArray(int size) {
            return new CoursePPTBean[size];
        }
    };
}
