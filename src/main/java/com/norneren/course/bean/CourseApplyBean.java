package com.norneren.course.bean;

import java.io.Serializable;

/**
 * 课程申报（选修课开课申请），由接口返回的JSON解析而来。
 */
public class CourseApplyBean implements Serializable {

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
}
