/*
 * Describes one meeting room: its name, capacity, equipment, state and responsible teacher. It is
 * passed between components as a Parcelable. The Parcel constructor and writeToParcel share one
 * fixed order of nine strings, and CREATOR connects them.
 */
package com.norneren.school.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会议室实体类
 */
public class MeetingRoomBean implements Parcelable {

    private String describe;
    /**
     * The room state is separate from status, which holds the equipment condition, and both are
     * text.
     */
    private String fstate; // 会议室状态
    private String id;
    /**
     * The capacity is kept as text rather than as a number, so the caller must parse it and handle
     * null before comparing or counting.
     */
    private String number; // 容纳人数
    private String roomid;
    private String roomname;
    private String status; // 设备情况
    private String teacherid;
    private String teachername;

    public MeetingRoomBean() {
    }

    /**
     * The reads follow writeToParcel exactly: describe, fstate, id, number, roomid, roomname,
     * status, teacherid, teachername. Any mismatch shifts the later values into the wrong fields.
     */
    protected MeetingRoomBean(Parcel in) {
        describe = in.readString();
        fstate = in.readString();
        id = in.readString();
        number = in.readString();
        roomid = in.readString();
        roomname = in.readString();
        status = in.readString();
        teacherid = in.readString();
        teachername = in.readString();
    }

    public String getDescribe() {
        return describe;
    }

    public String getFstate() {
        return fstate;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getRoomid() {
        return roomid;
    }

    public String getRoomname() {
        return roomname;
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the layout the Parcel constructor expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(describe);
        dest.writeString(fstate);
        dest.writeString(id);
        dest.writeString(number);
        dest.writeString(roomid);
        dest.writeString(roomname);
        dest.writeString(status);
        dest.writeString(teacherid);
        dest.writeString(teachername);
    }

    /**
     * Android reads this field by name when it unmarshals MeetingRoomBean values or arrays of
     * them.
     */
    public static final Creator<MeetingRoomBean> CREATOR = new Creator<MeetingRoomBean>() {
        @Override
        public MeetingRoomBean createFromParcel(Parcel in) {
            return new MeetingRoomBean(in);
        }

        @Override
        public MeetingRoomBean[] newArray(int size) {
            return new MeetingRoomBean[size];
        }
    };
}
