/*
 * Holds one feedback entry: its text and id, who wrote it with name, phone and time, two image
 * strings, a rating, and the student it concerns. Every field is a plain string whose setter
 * stores the value unchanged, null included, so callers handle missing values themselves.
 */
package com.norneren.school.bean;

/**
 * 教师反馈实体类
 */
public class TeacherFeedBean implements BaseEntity {

    private String content;
    private String id;
    private String operName;
    /**
     * Kept as text; no date parsing or format check happens here, so any time handling is left to
     * callers.
     */
    private String operTime;
    private String opermobile;
    /**
     * photoUrl and picture are separate fields with no link between them; setting one does not
     * touch the other.
     */
    private String photoUrl;
    private String picture;
    private String score; // 评分等级
    private String studentName;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOperName() {
        return operName;
    }

    public void setOperName(String operName) {
        this.operName = operName;
    }

    public String getOperTime() {
        return operTime;
    }

    public void setOperTime(String operTime) {
        this.operTime = operTime;
    }

    public String getOpermobile() {
        return opermobile;
    }

    public void setOpermobile(String opermobile) {
        this.opermobile = opermobile;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }
}
