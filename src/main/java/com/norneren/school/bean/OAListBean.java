/*
 * Holds one row of the approval list and can be sent in a Parcel. kind selects the request type,
 * and label tells whether the row is the user's own request or one waiting for their approval. The
 * Parcel constructor and writeToParcel share the field order id, kind, label, managerid, name,
 * opertime, status.
 */
package com.norneren.school.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 审批列表条目
 */
public class OAListBean implements Parcelable {

    private String id;
    /**
     * The codes are text, and unlisted values such as 6 have no meaning given here.
     */
    private String kind; // 1 请假，2 报修，3 经费，4 采购，5 用车，10 文印
    private String label; // 0 我的申请，1 待我审批
    private String managerid;
    private String name;
    private String opertime;
    private String status;

    public OAListBean() {
    }

    /**
     * The reads mirror writeToParcel one for one, so adding a field means placing its read and its
     * write at the same position.
     */
    protected OAListBean(Parcel in) {
        id = in.readString();
        kind = in.readString();
        label = in.readString();
        managerid = in.readString();
        name = in.readString();
        opertime = in.readString();
        status = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public String getLabel() {
        return label;
    }

    public String getManagerid() {
        return managerid;
    }

    public String getName() {
        return name;
    }

    public String getOpertime() {
        return opertime;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(kind);
        dest.writeString(label);
        dest.writeString(managerid);
        dest.writeString(name);
        dest.writeString(opertime);
        dest.writeString(status);
    }

    /**
     * Android uses CREATOR to unmarshal single rows and arrays of rows.
     */
    public static final Creator<OAListBean> CREATOR = new Creator<OAListBean>() {
        @Override
        public OAListBean createFromParcel(Parcel in) {
            return new OAListBean(in);
        }

        @Override
        public OAListBean[] newArray(int size) {
            return new OAListBean[size];
        }
    };
}
