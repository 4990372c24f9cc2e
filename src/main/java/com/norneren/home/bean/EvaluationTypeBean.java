/*
 * Holds one evaluation category (id, title and picture) together with its EvaluationSmallTypeBean
 * children. As a Parcelable, the child list is written with writeTypedList and rebuilt through
 * EvaluationSmallTypeBean.CREATOR. As a Serializable, the children are serialized too, since they
 * are Serializable themselves. addItemSmallTypeBean appends to the same list that getList returns.
 */
package com.norneren.home.bean;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 学生评价的大类及其小类
 */
public class EvaluationTypeBean implements Parcelable, Serializable {

    private String id;
    private String bigClass;
    private String picture;
    /**
     * The list starts empty rather than null, so addItemSmallTypeBean can append straight away on
     * a newly built bean.
     */
    private List<EvaluationSmallTypeBean> list = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBigClass() {
        return bigClass;
    }

    public void setBigClass(String bigClass) {
        this.bigClass = bigClass;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public List<EvaluationSmallTypeBean> getList() {
        return list;
    }

    public EvaluationTypeBean() {
    }

    protected EvaluationTypeBean(Parcel in) {
        id = in.readString();
        bigClass = in.readString();
        picture = in.readString();
        // Replaces the initial empty list with a new one built by the child CREATOR. It is read
        // after the three strings to match the order in writeToParcel.
        list = in.createTypedArrayList(EvaluationSmallTypeBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(bigClass);
        dest.writeString(picture);
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EvaluationTypeBean> CREATOR = new Creator<EvaluationTypeBean>() {
        @Override
        public EvaluationTypeBean createFromParcel(Parcel in) {
            return new EvaluationTypeBean(in);
        }

        @Override
        public EvaluationTypeBean[] newArray(int size) {
            return new EvaluationTypeBean[size];
        }
    };

    public void addItemSmallTypeBean(EvaluationSmallTypeBean bean) {
        this.list.add(bean);
    }
}
