/*
 * Holds one course's teacher and student details and an SMS text as plain strings, together with a
 * selection flag. The class implements neither Parcelable nor Serializable, so it cannot be placed
 * directly into a Bundle or an Intent extra. Its getters and setters only read and replace fields.
 */
package com.norneren.course.bean;

public class CourseTeacherInfoBean {

    private String managerId;
    private String managerName;
    private String courseId;
    private String ecName;
    private String classPlace;
    private String time;
    private String studentId;
    private String studentName;
    /**
     * Stored exactly as given; nothing here builds or trims it.
     */
    private String smsContent;
    private String sortWeek;
    private String managerMobile;
    /**
     * A single string despite the plural name; nothing here splits it into separate values.
     */
    private String nicknames;



    /**
     * Starts as true, unlike the false default in CourseBean, so a new instance counts as selected
     * until setIsSelect(false) is called.
     */
    private boolean isSelect = true;


    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public String getManagerName() {
        return managerName;
    }

    public void setManagerName(String managerName) {
        this.managerName = managerName;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getEcName() {
        return ecName;
    }

    public void setEcName(String ecName) {
        this.ecName = ecName;
    }

    public String getClassPlace() {
        return classPlace;
    }

    public void setClassPlace(String classPlace) {
        this.classPlace = classPlace;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getSmsContent() {
        return smsContent;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * The setter is named setIsSelect while the getter is isSelect. The flag has no link to any
     * other field.
     */
    public void setIsSelect(boolean select) {
        isSelect = select;
    }

    public String getSortWeek() {
        return sortWeek;
    }

    public void setSortWeek(String sortWeek) {
        this.sortWeek = sortWeek;
    }

    public String getManagerMobile() {
        return managerMobile;
    }

    public void setManagerMobile(String managerMobile) {
        this.managerMobile = managerMobile;
    }

    public String getNicknames() {
        return nicknames;
    }

    public void setNicknames(String nicknames) {
        this.nicknames = nicknames;
    }
}
