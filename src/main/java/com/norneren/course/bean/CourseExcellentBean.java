package com.norneren.course.bean;

import java.io.Serializable;

/**
 * 精品课程申报，由接口返回的JSON解析而来。
 */
public class CourseExcellentBean implements Serializable {

    private String arrange;
    private String basisCondition;
    private String content;
    private String course;
    private String evaluationMethod;
    private String hour;
    private String id;
    private String managerId;
    private String managerName;
    private String name;
    private String opertime;
    private String propertyTarget;
    private String shape;
    private String teachingMethod;
    private String teachingObject;
    private String time;
    private String type;

    public String getArrange() {
        return arrange;
    }

    public String getBasisCondition() {
        return basisCondition;
    }

    public String getContent() {
        return content;
    }

    public String getCourse() {
        return course;
    }

    public String getEvaluationMethod() {
        return evaluationMethod;
    }

    public String getHour() {
        return hour;
    }

    public String getId() {
        return id;
    }

    public String getManagerId() {
        return managerId;
    }

    public String getManagerName() {
        return managerName;
    }

    public String getName() {
        return name;
    }

    public String getOpertime() {
        return opertime;
    }

    public String getPropertyTarget() {
        return propertyTarget;
    }

    public String getShape() {
        return shape;
    }

    public String getTeachingMethod() {
        return teachingMethod;
    }

    public String getTeachingObject() {
        return teachingObject;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }
}
