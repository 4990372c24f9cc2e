/*
 * Class ranking entry with a name, id, photo, rank and score, read-only to callers and passable as
 * a Parcel. Rank and score are strings, so sorting them as text differs from numeric order; for
 * example, "10" sorts before "9".
 */
package com.norneren.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 德育评分排名中的班级
 */
public class ScoreBean implements Parcelable {

    private String className;
    private String classid;
    private String photourl;
    private String rank;
    private String score;

    public String getClassName() {
        return className;
    }

    public String getClassid() {
        return classid;
    }

    public String getPhotourl() {
        return photourl;
    }

    public String getRank() {
        return rank;
    }

    public String getScore() {
        return score;
    }

    public ScoreBean() {
    }

    /**
     * Reads className, classid, photourl, rank and score in the same order writeToParcel uses. A
     * mismatch would silently swap values, such as rank and score.
     */
    protected ScoreBean(Parcel in) {
        className = in.readString();
        classid = in.readString();
        photourl = in.readString();
        rank = in.readString();
        score = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(className);
        dest.writeString(classid);
        dest.writeString(photourl);
        dest.writeString(rank);
        dest.writeString(score);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScoreBean> CREATOR = new Creator<ScoreBean>() {
        @Override
        public ScoreBean createFromParcel(Parcel in) {
            return new ScoreBean(in);
        }

        @Override
        public ScoreBean[] newArray(int size) {
            return new ScoreBean[size];
        }
    };
}
