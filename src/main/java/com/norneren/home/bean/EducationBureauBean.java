/*
 * Holds one education bureau news item (title, cover, owner, publish date and content) and
 * implements Parcelable so it can be passed between screens. The Parcel constructor reads six
 * strings in the order writeToParcel writes them, and CREATOR rebuilds single items and arrays.
 * Only content can be changed after creation.
 */
package com.norneren.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 教育局资讯
 */
public class EducationBureauBean implements Parcelable {

    private String content;
    private String cover;
    private String id;
    private String owner;
    private String pubdate;
    private String showtitle;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCover() {
        return cover;
    }

    public String getId() {
        return id;
    }

    public String getOwner() {
        return owner;
    }

    public String getPubdate() {
        return pubdate;
    }

    public String getShowtitle() {
        return showtitle;
    }

    public EducationBureauBean() {
    }

    /**
     * The field order here must match writeToParcel exactly: content, cover, id, owner, pubdate,
     * showtitle. A mismatch swaps values silently instead of failing.
     */
    protected EducationBureauBean(Parcel in) {
        content = in.readString();
        cover = in.readString();
        id = in.readString();
        owner = in.readString();
        pubdate = in.readString();
        showtitle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(cover);
        dest.writeString(id);
        dest.writeString(owner);
        dest.writeString(pubdate);
        dest.writeString(showtitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Unparceling finds this field by its name, so it must stay public, static and named CREATOR.
     */
    public static final Creator<EducationBureauBean> CREATOR = new Creator<EducationBureauBean>() {
        @Override
        public EducationBureauBean createFromParcel(Parcel in) {
            return new EducationBureauBean(in);
        }

        @Override
        public EducationBureauBean[] newArray(int size) {
            return new EducationBureauBean[size];
        }
    };
}
