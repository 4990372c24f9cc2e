/*
 * Holds one notice as sixteen public string fields (ids, title, content, view and reply totals,
 * names, time and images) and moves it through a Parcel. writeToParcel and the Parcel constructor
 * handle the fields in one shared order, and toString prints every field.
 */
package com.norneren.school.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * description:  老师通知的界面内容Bean类
 */
public class TeacherNoticeBean implements BaseEntity, Parcelable {
    public String id;//公告id
    public String sid;//学生id
    public String viewtotal;//查看次数
    public String status;//状态
    public String tname;
    public String opercontent;//公告内容
    public String tid;
    public String opertitle; //公告标题
    public String replytotal;//回复总数
    public String sname;//学生名字
    public String opertime;//操作时间
    public String url;
    public String icon;//图标
    public String name;
    public String picture;//图片
    public String manageId;

    /**
     * Zero: the parcelled data carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.sid);
        dest.writeString(this.viewtotal);
        dest.writeString(this.status);
        dest.writeString(this.tname);
        dest.writeString(this.opercontent);
        dest.writeString(this.tid);
        dest.writeString(this.opertitle);
        dest.writeString(this.replytotal);
        dest.writeString(this.sname);
        dest.writeString(this.opertime);
        dest.writeString(this.url);
        dest.writeString(this.icon);
        dest.writeString(this.name);
        dest.writeString(this.picture);
        dest.writeString(this.manageId);
    }

    /**
     * Needed alongside the Parcel constructor, since declaring that one removes the implicit
     * no-arg constructor.
     */
    public TeacherNoticeBean() {
    }

    /**
     * Mirrors writeToParcel field for field. If writeToParcel gained a field after id but this
     * constructor did not, sid would read that new value and every later field would shift by one.
     */
    protected TeacherNoticeBean(Parcel in) {
        this.id = in.readString();
        this.sid = in.readString();
        this.viewtotal = in.readString();
        this.status = in.readString();
        this.tname = in.readString();
        this.opercontent = in.readString();
        this.tid = in.readString();
        this.opertitle = in.readString();
        this.replytotal = in.readString();
        this.sname = in.readString();
        this.opertime = in.readString();
        this.url = in.readString();
        this.icon = in.readString();
        this.name = in.readString();
        this.picture = in.readString();
        this.manageId = in.readString();
    }

    public static final Creator<TeacherNoticeBean> CREATOR = new Creator<TeacherNoticeBean>() {
        @Override
        public TeacherNoticeBean createFromParcel(Parcel source) {
            return new TeacherNoticeBean(source);
        }

        @Override
        public TeacherNoticeBean[] newArray(int size) {
            return new TeacherNoticeBean[size];
        }
    };

    @Override
    public String toString() {
        // Builds one line listing every field as name='value'. String concatenation renders a null
        // field as id='null'.
        return "TeacherNoticeBean{" +
                "id='" + id + '\'' +
                ", sid='" + sid + '\'' +
                ", viewtotal='" + viewtotal + '\'' +
                ", status='" + status + '\'' +
                ", tname='" + tname + '\'' +
                ", opercontent='" + opercontent + '\'' +
                ", tid='" + tid + '\'' +
                ", opertitle='" + opertitle + '\'' +
                ", replytotal='" + replytotal + '\'' +
                ", sname='" + sname + '\'' +
                ", opertime='" + opertime + '\'' +
                ", url='" + url + '\'' +
                ", icon='" + icon + '\'' +
                ", name='" + name + '\'' +
                ", picture='" + picture + '\'' +
                ", manageId='" + manageId + '\'' +
                '}';
    }
}
