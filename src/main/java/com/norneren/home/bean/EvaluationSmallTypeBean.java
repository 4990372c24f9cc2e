/*
 * Holds one evaluation sub-category (content, id, level and a selection flag) and supports both
 * Parcelable and Serializable transport. The Parcel form writes three strings and then one byte
 * for the flag, and the Parcel constructor reads them back in that order. EvaluationTypeBean keeps
 * lists of these beans and parcels them through CREATOR.
 */
package com.norneren.home.bean;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

/**
 * 学生评价的小类
 */
public class EvaluationSmallTypeBean implements Parcelable, Serializable {

    private String content;
    private String id;
    private String level;
    /**
     * The flag is part of both the Parcel form and the Serializable form, so a selection survives
     * either transport.
     */
    private boolean isSelect;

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

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public EvaluationSmallTypeBean() {
    }

    protected EvaluationSmallTypeBean(Parcel in) {
        content = in.readString();
        id = in.readString();
        level = in.readString();
        // Any nonzero byte counts as selected. writeToParcel only writes 1 or 0, so true
        // round-trips as 1 and false as 0.
        isSelect = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(id);
        dest.writeString(level);
        dest.writeByte((byte) (isSelect ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EvaluationSmallTypeBean> CREATOR = new Creator<EvaluationSmallTypeBean>() {
        @Override
        public EvaluationSmallTypeBean createFromParcel(Parcel in) {
            return new EvaluationSmallTypeBean(in);
        }

        @Override
        public EvaluationSmallTypeBean[] newArray(int size) {
            return new EvaluationSmallTypeBean[size];
        }
    };
}
