/*
 * Carries one meeting room booking: the room, the applicant, the date and time slot, the content
 * and the review status. It can cross components as a Parcelable. All twelve fields are strings
 * that the Parcel constructor reads in the same order writeToParcel writes them, and CREATOR ties
 * the two together.
 */
package com.norneren.school.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会议室申请实体类
 */
public class MeetingRoomApplyBean implements Parcelable {

    private String content;
    private String datetime; // 使用日期
    private String endtime;
    private String id;
    private String managername;
    private String roomid;
    private String roomname;
    private String startime;
    /**
     * The status is a string code compared as text, and no meaning is defined here for a value
     * outside 0 to 3.
     */
    private String status; // 0 未审核，1 已通过，2 拒绝，3 已结束
    private String teacherid;
    private String teachername;
    private String title;

    public MeetingRoomApplyBean() {
    }

    /**
     * The twelve reads follow writeToParcel exactly: content, datetime, endtime, id, managername,
     * roomid, roomname, startime, status, teacherid, teachername, title. A new field must be
     * inserted at the same position on both sides, or every later value shifts into the wrong
     * field.
     */
    protected MeetingRoomApplyBean(Parcel in) {
        content = in.readString();
        datetime = in.readString();
        endtime = in.readString();
        id = in.readString();
        managername = in.readString();
        roomid = in.readString();
        roomname = in.readString();
        startime = in.readString();
        status = in.readString();
        teacherid = in.readString();
        teachername = in.readString();
        title = in.readString();
    }

    public String getContent() {
        return content;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getId() {
        return id;
    }

    public String getManagername() {
        return managername;
    }

    public String getRoomid() {
        return roomid;
    }

    public String getRoomname() {
        return roomname;
    }

    public String getStartime() {
        return startime;
    }

    public String getStatus() {
        return status;
    }

    public String getTeacherid() {
        return teacherid;
    }

    public String getTeachername() {
        return teachername;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the layout shared with the Parcel constructor, so reordering here
     * without reordering there corrupts every field after the change.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(datetime);
        dest.writeString(endtime);
        dest.writeString(id);
        dest.writeString(managername);
        dest.writeString(roomid);
        dest.writeString(roomname);
        dest.writeString(startime);
        dest.writeString(status);
        dest.writeString(teacherid);
        dest.writeString(teachername);
        dest.writeString(title);
    }

    /**
     * Android uses this field by name to rebuild single instances and arrays of them from a
     * Parcel.
     */
    public static final Creator<MeetingRoomApplyBean> CREATOR = new Creator<MeetingRoomApplyBean>() {
        @Override
        public MeetingRoomApplyBean createFromParcel(Parcel in) {
            return new MeetingRoomApplyBean(in);
        }

        @Override
        public MeetingRoomApplyBean[] newArray(int size) {
            return new MeetingRoomApplyBean[size];
        }
    };
}
