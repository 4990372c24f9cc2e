/*
 * Record of twenty strings that can be edited in place and passed between Android components as a
 * Parcel. Twelve fields have setters: aim, attainment, classid, classname, content, groupid,
 * groupname, name, participate, reach, teach and teacher. The other eight have getters only: icon,
 * id, imgurl, inspire, opertime, people, receiver and tid. Those eight change only through the
 * Parcel constructor. The Parcel constructor and writeToParcel share one fixed field order.
 */
package com.norneren.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 听课、评课、教研等记录
 */
public class OABean implements Parcelable {

    private String aim;
    private String attainment;
    private String classid;
    private String classname;
    private String content;
    private String groupid;
    private String groupname;
    private String icon;
    private String id;
    private String imgurl;
    private String inspire;
    private String name;
    private String opertime;
    private String participate;
    private String people;
    private String reach;
    private String receiver;
    private String teach;
    private String teacher;
    private String tid;

    public String getAim() {
        return aim;
    }

    public void setAim(String aim) {
        this.aim = aim;
    }

    public String getAttainment() {
        return attainment;
    }

    public void setAttainment(String attainment) {
        this.attainment = attainment;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getInspire() {
        return inspire;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOpertime() {
        return opertime;
    }

    public String getParticipate() {
        return participate;
    }

    public void setParticipate(String participate) {
        this.participate = participate;
    }

    public String getPeople() {
        return people;
    }

    public String getReach() {
        return reach;
    }

    public void setReach(String reach) {
        this.reach = reach;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getTeach() {
        return teach;
    }

    public void setTeach(String teach) {
        this.teach = teach;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getTid() {
        return tid;
    }

    /**
     * Creates an empty record with every field null; callers then fill the editable fields through
     * the setters.
     */
    public OABean() {
    }

    /**
     * Reads the twenty strings in exactly the order writeToParcel writes them, aim first and tid
     * last. Moving a field on one side only shifts every later value; for example, reading icon
     * before groupname would put the group name into icon.
     */
    protected OABean(Parcel in) {
        aim = in.readString();
        attainment = in.readString();
        classid = in.readString();
        classname = in.readString();
        content = in.readString();
        groupid = in.readString();
        groupname = in.readString();
        icon = in.readString();
        id = in.readString();
        imgurl = in.readString();
        inspire = in.readString();
        name = in.readString();
        opertime = in.readString();
        participate = in.readString();
        people = in.readString();
        reach = in.readString();
        receiver = in.readString();
        teach = in.readString();
        teacher = in.readString();
        tid = in.readString();
    }

    /**
     * Writes every field, null ones included, as a string in fixed order. A new field must be
     * added at the same position here and in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aim);
        dest.writeString(attainment);
        dest.writeString(classid);
        dest.writeString(classname);
        dest.writeString(content);
        dest.writeString(groupid);
        dest.writeString(groupname);
        dest.writeString(icon);
        dest.writeString(id);
        dest.writeString(imgurl);
        dest.writeString(inspire);
        dest.writeString(name);
        dest.writeString(opertime);
        dest.writeString(participate);
        dest.writeString(people);
        dest.writeString(reach);
        dest.writeString(receiver);
        dest.writeString(teach);
        dest.writeString(teacher);
        dest.writeString(tid);
    }

    /**
     * Returns 0 because the record holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static CREATOR to rebuild records from a Parcel and to allocate
     * typed arrays of them.
     */
    public static final Creator<OABean> CREATOR = new Creator<OABean>() {
        @Override
        public OABean createFromParcel(Parcel in) {
            return new OABean(in);
        }

        @Override
        public OABean[] newArray(int size) {
            return new OABean[size];
        }
    };
}
