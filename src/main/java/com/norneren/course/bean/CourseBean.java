/*
 * Holds one course's details as strings, plus its class list, helper-teacher list and weekly time
 * slots. It can be moved between components either through a Parcel or by Java serialization.
 * writeToParcel and the parcel constructor must keep the same order of twenty-six strings and
 * three typed lists, and each list is rebuilt through its element type's CREATOR. The
 * helper-teacher and time-slot lists are created on the first add, and isContain searches the
 * helper-teacher list by manager id. The selection flag is not written to the parcel, so it reads
 * false after unparcelling.
 */
package com.norneren.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cc.leme.jf.client.model.Classes;
import cc.leme.jf.client.model.HelpTeacherBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseBean implements Parcelable, Serializable {


    private String id;

    /**
     * The empty-string default holds only for instances made by the no-argument constructor. The
     * parcel constructor overwrites it with whatever was written, which may be null. The same
     * applies to name, teacherName, rounds and manager_id.
     */
    private String content = "";

    private String num;

    private String maxnum;

    private String name = "";

    private String credits;

    private String endDate;

    private String beginDate;

    private String teacherName = "";

    private String isOpen;

    private String teacher_id;

    private String sid;

    /**
     * praise and comment start as the string "0" rather than a number. Unparcelling replaces both
     * with the written values.
     */
    private String praise = "0";

    private String comment = "0";

    private String rounds = "";

    private String manager_id = "";

    private String time;
    private String class_place;

    /**
     * Parcelled with writeTypedList and rebuilt with Classes.CREATOR, so each element must be a
     * Parcelable Classes.
     */
    private List<Classes> className;

    private String photourl;

    private String year;

    private String start_device_time;
    private String end_device_time;
    private String week;
    private String assistTeacherId;
    private String assistTeacherName;
    private String status;

    /**
     * Helper teachers. getList and addHelpTeacherBean create this list when it is null, and
     * isContain matches against each entry's manager id.
     */
    private List<HelpTeacherBean> list;

    private List<CourseWorkTimeBean> workTimeBeanList;

    /**
     * Not written by writeToParcel. After unparcelling it holds its initializer value, false,
     * whatever it was before.
     */
    private boolean isSelect = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getMaxnum() {
        return maxnum;
    }

    public void setMaxnum(String maxnum) {
        this.maxnum = maxnum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getClass_place() {
        return class_place;
    }

    public void setClass_place(String class_place) {
        this.class_place = class_place;
    }

    public List<Classes> getClassName() {
        return className;
    }

    public void setClassName(List<Classes> className) {
        this.className = className;
    }


    /**
     * Leaves the field initializers in force: the empty strings, "0" for praise and comment, false
     * for isSelect, and null for everything else, including all three lists.
     */
    public CourseBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * className sits between year and photourl, and the three typed lists follow the last string.
     * A new field is best appended after workTimeBeanList in both this method and the parcel
     * constructor, so that no existing position shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.content);
        dest.writeString(this.num);
        dest.writeString(this.maxnum);
        dest.writeString(this.name);
        dest.writeString(this.credits);
        dest.writeString(this.endDate);
        dest.writeString(this.beginDate);
        dest.writeString(this.teacherName);
        dest.writeString(this.isOpen);
        dest.writeString(this.teacher_id);
        dest.writeString(this.sid);
        dest.writeString(this.praise);
        dest.writeString(this.comment);
        dest.writeString(this.rounds);
        dest.writeString(this.manager_id);
        dest.writeString(this.time);
        dest.writeString(this.class_place);
        dest.writeString(this.year);
        dest.writeTypedList(this.className);
        dest.writeString(this.photourl);
        dest.writeString(this.start_device_time);
        dest.writeString(this.end_device_time);
        dest.writeString(this.week);
        dest.writeString(this.assistTeacherId);
        dest.writeString(this.assistTeacherName);
        dest.writeString(this.status);
        dest.writeTypedList(this.list);
        dest.writeTypedList(this.workTimeBeanList);
    }

    /**
     * Mirrors writeToParcel step for step. When a null list was written, createTypedArrayList
     * returns null, so a list that was null stays null after unparcelling.
     */
    protected CourseBean(Parcel in) {
        this.id = in.readString();
        this.content = in.readString();
        this.num = in.readString();
        this.maxnum = in.readString();
        this.name = in.readString();
        this.credits = in.readString();
        this.endDate = in.readString();
        this.beginDate = in.readString();
        this.teacherName = in.readString();
        this.isOpen = in.readString();
        this.teacher_id = in.readString();
        this.sid = in.readString();
        this.praise = in.readString();
        this.comment = in.readString();
        this.rounds = in.readString();
        this.manager_id = in.readString();
        this.time = in.readString();
        this.class_place = in.readString();
        this.year = in.readString();
        this.className = in.createTypedArrayList(Classes.CREATOR);
        this.photourl = in.readString();
        this.start_device_time = in.readString();
        this.end_device_time = in.readString();
        this.week = in.readString();
        this.assistTeacherId = in.readString();
        this.assistTeacherName = in.readString();
        this.status = in.readString();
        this.list = in.createTypedArrayList(HelpTeacherBean.CREATOR);
        this.workTimeBeanList = in.createTypedArrayList(CourseWorkTimeBean.CREATOR);
    }

    public static final Creator<CourseBean> CREATOR = new Creator<CourseBean>() {
        @Override
        public CourseBean createFromParcel(Parcel source) {
            return new CourseBean(source);
        }

        @Override
        public CourseBean[] newArray(int size) {
            return new CourseBean[size];
        }
    };

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getRounds() {
        return rounds;
    }

    public void setRounds(String rounds) {
        this.rounds = rounds;
    }

    public String getManager_id() {
        return manager_id;
    }

    public void setManager_id(String manager_id) {
        this.manager_id = manager_id;
    }


    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getStart_device_time() {
        return start_device_time;
    }

    public void setStart_device_time(String start_device_time) {
        this.start_device_time = start_device_time;
    }

    public String getEnd_device_time() {
        return end_device_time;
    }

    public void setEnd_device_time(String end_device_time) {
        this.end_device_time = end_device_time;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getAssistTeacherId() {
        return assistTeacherId;
    }

    public void setAssistTeacherId(String assistTeacherId) {
        this.assistTeacherId = assistTeacherId;
    }

    public String getAssistTeacherName() {
        return assistTeacherName;
    }

    public void setAssistTeacherName(String assistTeacherName) {
        this.assistTeacherName = assistTeacherName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Replaces a null list with an empty ArrayList and stores it, then returns that live list.
     * Elements added through the returned reference are therefore kept by the bean.
     */
    public List<HelpTeacherBean> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public void setList(List<HelpTeacherBean> list) {
        this.list = list;
    }

    /**
     * Creates the list on first use, so adding to a bean whose list was null or never set works.
     * Duplicates are not checked.
     */
    public void addHelpTeacherBean(HelpTeacherBean bean) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(bean);
    }

    /**
     * Returns false when the list is null or empty, and stops at the first match. For example,
     * with entries whose manager ids are "7" and "9", isContain("9") returns true on the second
     * entry and isContain("8") returns false.
     */
    public boolean isContain(String m_id) {
        boolean b = false;
        if (list != null) {
            for (HelpTeacherBean bean : list) {
                // Calls equals on m_id, so m_id must not be null whenever the list has entries. An
                // entry with a null manager id simply does not match.
                if (m_id.equals(bean.getManagerId())) {
                    b = true;
                    break;
                }
            }
        }
        return b;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * The setter is named setIsSelect while the getter is isSelect. The value only lives in memory
     * and is not parcelled.
     */
    public void setIsSelect(boolean select) {
        isSelect = select;
    }

    /**
     * Unlike getList, this returns null when no list was set, added to or unparcelled.
     */
    public List<CourseWorkTimeBean> getWorkTimeBeanList() {
        return workTimeBeanList;
    }

    public void setWorkTimeBeanList(List<CourseWorkTimeBean> workTimeBeanList) {
        this.workTimeBeanList = workTimeBeanList;
    }

    /**
     * Creates the list on the first add, so callers need not check getWorkTimeBeanList for null
     * before adding.
     */
    public void addWorkTimeBean(CourseWorkTimeBean bean) {
        if (workTimeBeanList == null) {
            workTimeBeanList = new ArrayList<>();
        }
        workTimeBeanList.add(bean);
    }
}
