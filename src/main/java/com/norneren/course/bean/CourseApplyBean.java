/*
 * Holds one course application as plain strings, including numeric-looking values such as maxNum
 * and ids, and lets it pass between Android components as a Parcelable. There are no setters.
 * Apart from the Parcel constructor, values arrive by direct field assignment such as a JSON
 * parser performs, and are read through getters. The Parcel constructor and writeToParcel must
 * list all 23 fields in the same order, because a Parcel stores values without names.
 */
package com.norneren.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课程申报（选修课开课申请），由接口返回的JSON解析而来。
 */
public class CourseApplyBean implements Parcelable {

    private String appraise;
    private String assist;
    private String content;
    private String display;
    private String equipment;
    private String goal;
    private String gradeIds;
    private String gradeNames;
    private String id;
    private String managerName;
    private String managerProfile;
    /**
     * Stored as text; nothing here converts it to a number, so a missing value stays null.
     */
    private String maxNum;
    private String mechanism;
    private String name;
    private String operId;
    private String operName;
    private String opertime;
    private String plan;
    private String profile;
    private String space;
    private String status;
    private String teachingMaterial;
    private String type;

    public String getAppraise() {
        return appraise;
    }

    public String getAssist() {
        return assist;
    }

    public String getContent() {
        return content;
    }

    public String getDisplay() {
        return display;
    }

    public String getEquipment() {
        return equipment;
    }

    public String getGoal() {
        return goal;
    }

    public String getGradeIds() {
        return gradeIds;
    }

    public String getGradeNames() {
        return gradeNames;
    }

    public String getId() {
        return id;
    }

    public String getManagerName() {
        return managerName;
    }

    public String getManagerProfile() {
        return managerProfile;
    }

    public String getMaxNum() {
        return maxNum;
    }

    public String getMechanism() {
        return mechanism;
    }

    public String getName() {
        return name;
    }

    public String getOperId() {
        return operId;
    }

    public String getOperName() {
        return operName;
    }

    public String getOpertime() {
        return opertime;
    }

    public String getPlan() {
        return plan;
    }

    public String getProfile() {
        return profile;
    }

    public String getSpace() {
        return space;
    }

    public String getStatus() {
        return status;
    }

    public String getTeachingMaterial() {
        return teachingMaterial;
    }

    public String getType() {
        return type;
    }

    /**
     * Leaves every field null, to be filled afterwards.
     */
    public CourseApplyBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, from appraise first to type last. Adding,
     * removing or reordering a field in one method without the other shifts every later value into
     * the wrong field.
     */
    protected CourseApplyBean(Parcel in) {
        appraise = in.readString();
        assist = in.readString();
        content = in.readString();
        display = in.readString();
        equipment = in.readString();
        goal = in.readString();
        gradeIds = in.readString();
        gradeNames = in.readString();
        id = in.readString();
        managerName = in.readString();
        managerProfile = in.readString();
        maxNum = in.readString();
        mechanism = in.readString();
        name = in.readString();
        operId = in.readString();
        operName = in.readString();
        opertime = in.readString();
        plan = in.readString();
        profile = in.readString();
        space = in.readString();
        status = in.readString();
        teachingMaterial = in.readString();
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString and readString carry null, so unset fields come back null rather than empty.
        dest.writeString(appraise);
        dest.writeString(assist);
        dest.writeString(content);
        dest.writeString(display);
        dest.writeString(equipment);
        dest.writeString(goal);
        dest.writeString(gradeIds);
        dest.writeString(gradeNames);
        dest.writeString(id);
        dest.writeString(managerName);
        dest.writeString(managerProfile);
        dest.writeString(maxNum);
        dest.writeString(mechanism);
        dest.writeString(name);
        dest.writeString(operId);
        dest.writeString(operName);
        dest.writeString(opertime);
        dest.writeString(plan);
        dest.writeString(profile);
        dest.writeString(space);
        dest.writeString(status);
        dest.writeString(teachingMaterial);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    /**
     * Parcel readers such as getParcelableArrayListExtra look up this static field named CREATOR
     * to rebuild instances and allocate typed arrays.
     */
    public static final Creator<CourseApplyBean> CREATOR = new Creator<CourseApplyBean>() {
        @Override
        public CourseApplyBean createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which consumes exactly 23 strings from the
            // current position.
            return new CourseApplyBean(in);
        }

        @Override
        public CourseApplyBean[] newArray(int size) {
            return new CourseApplyBean[size];
        }
    };
}
