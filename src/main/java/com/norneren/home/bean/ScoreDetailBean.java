/*
 * Scoring entry of six strings that callers only read and that Android can rebuild from a Parcel.
 * The strings are appraiseName, cause, id, opertime, photourl and score.
 */
package com.norneren.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 德育评分明细
 */
public class ScoreDetailBean implements Parcelable {

    private String appraiseName;
    private String cause;
    private String id;
    private String opertime;
    private String photourl;
    private String score;

    public String getAppraiseName() {
        return appraiseName;
    }

    public String getCause() {
        return cause;
    }

    public String getId() {
        return id;
    }

    public String getOpertime() {
        return opertime;
    }

    public String getPhotourl() {
        return photourl;
    }

    public String getScore() {
        return score;
    }

    public ScoreDetailBean() {
    }

    /**
     * Restores the six strings in write order: appraiseName, cause, id, opertime, photourl, score.
     * This constructor is the only member that assigns fields, so a default-constructed entry
     * keeps them all null.
     */
    protected ScoreDetailBean(Parcel in) {
        appraiseName = in.readString();
        cause = in.readString();
        id = in.readString();
        opertime = in.readString();
        photourl = in.readString();
        score = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appraiseName);
        dest.writeString(cause);
        dest.writeString(id);
        dest.writeString(opertime);
        dest.writeString(photourl);
        dest.writeString(score);
    }

    /**
     * Returns 0 since only strings are written and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs this public static field named CREATOR to rebuild entries and allocate arrays
     * of them.
     */
    public static final Creator<ScoreDetailBean> CREATOR = new Creator<ScoreDetailBean>() {
        @Override
        public ScoreDetailBean createFromParcel(Parcel in) {
            return new ScoreDetailBean(in);
        }

        @Override
        public ScoreDetailBean[] newArray(int size) {
            return new ScoreDetailBean[size];
        }
    };
}
