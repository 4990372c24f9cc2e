/*
 * Holds one course's name and id plus seven values named eq100 and lt100 down to lt50, all as
 * strings with plain getters and setters.
 */
package com.norneren.home.bean;

public class ScorePeriodBean {
    /**
     * No field is checked or parsed, so null and any text are kept as set; the accessors appear in
     * a different order from the fields but each touches only its own field.
     */
    private String course;
    private String lt100;
    private String eq100;
    private String lt90;
    private String lt80;
    private String lt70;
    private String lt60;
    private String lt50;
    private String course_id;

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getLt80() {
        return lt80;
    }

    public void setLt80(String lt80) {
        this.lt80 = lt80;
    }

    public String getLt60() {
        return lt60;
    }

    public void setLt60(String lt60) {
        this.lt60 = lt60;
    }

    public String getLt100() {
        return lt100;
    }

    public void setLt100(String lt100) {
        this.lt100 = lt100;
    }

    public String getLt70() {
        return lt70;
    }

    public void setLt70(String lt70) {
        this.lt70 = lt70;
    }

    public String getLt90() {
        return lt90;
    }

    public void setLt90(String lt90) {
        this.lt90 = lt90;
    }

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getEq100() {
        return eq100;
    }

    public void setEq100(String eq100) {
        this.eq100 = eq100;
    }

    public String getLt50() {
        return lt50;
    }

    public void setLt50(String lt50) {
        this.lt50 = lt50;
    }
}
