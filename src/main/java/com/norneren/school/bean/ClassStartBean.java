/*
 * Holds one star-rating award row for a class or a student and exposes it through getters only. No
 * method in the class assigns a field, so a freshly constructed instance returns null from every
 * getter.
 */
package com.norneren.school.bean;

/**
 * 班级/学生获奖星级实体类（班级评星、个人奖项列表共用）
 */
public class ClassStartBean {

    private String className;
    private String classid;
    private String cname; // 班级名称
    private String label;
    private String photourl;
    private String prizeIcon;
    private String prizeName;
    /**
     * The level is kept as text, so a caller that needs a number must parse it and handle null or
     * non-numeric values itself.
     */
    private String startlevel; // 星级，数字文本
    private String stuId;
    private String stuName; // 学生姓名

    public String getClassName() {
        return className;
    }

    public String getClassid() {
        return classid;
    }

    public String getCname() {
        return cname;
    }

    public String getLabel() {
        return label;
    }

    public String getPhotourl() {
        return photourl;
    }

    public String getPrizeIcon() {
        return prizeIcon;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public String getStartlevel() {
        return startlevel;
    }

    public String getStuId() {
        return stuId;
    }

    public String getStuName() {
        return stuName;
    }
}
