/*
 * Parcelable group with an id, a name and a list of GradeItemQeidBean items, plus a selection flag
 * kept only in memory. Parceling writes qeid, qename and the list in that order, the Parcel
 * constructor reads them back the same way, and each item is rebuilt by GradeItemQeidBean's own
 * CREATOR.
 */
package com.norneren.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 年级观察点返回数据
 */

public class GradeQeidBean implements Parcelable {


    /**
     * qeid : 4
     * qename : 观察点
     * itemQeidBeans : [{"q2name":"大兵","q2id":"45"}]
     */

    private String qeid;
    private String qename;
    private ArrayList<GradeItemQeidBean> itemQeidBeans;
    /**
     * Not written to the parcel, so a copy rebuilt from one always starts unselected.
     */
    private boolean isSelect = false;//是否被选中

    public GradeQeidBean() {
    }

    protected GradeQeidBean(Parcel in) {
        qeid = in.readString();
        qename = in.readString();
        // Pairs with writeTypedList; a null list is written as -1 and comes back null, not empty.
        itemQeidBeans = in.createTypedArrayList(GradeItemQeidBean.CREATOR);
    }

    public static final Creator<GradeQeidBean> CREATOR = new Creator<GradeQeidBean>() {
        @Override
        public GradeQeidBean createFromParcel(Parcel in) {
            return new GradeQeidBean(in);
        }

        @Override
        public GradeQeidBean[] newArray(int size) {
            return new GradeQeidBean[size];
        }
    };

    public String getQeid() {
        return qeid;
    }

    public void setQeid(String qeid) {
        this.qeid = qeid;
    }

    public String getQename() {
        return qename;
    }

    public void setQename(String qename) {
        this.qename = qename;
    }

    /**
     * Returns the live list held by the bean, or null if none was set.
     */
    public ArrayList<GradeItemQeidBean> getItemQeidBeans() {
        return itemQeidBeans;
    }

    public void setItemQeidBeans(ArrayList<GradeItemQeidBean> itemQeidBeans) {
        this.itemQeidBeans = itemQeidBeans;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean select) {
        isSelect = select;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(qeid);
        dest.writeString(qename);
        dest.writeTypedList(itemQeidBeans);
    }
}
