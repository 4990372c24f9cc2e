/*
 * Honour with an id, a name and an icon, plus the list of students holding it; everything is read
 * through getters only.
 */
package com.norneren.home.bean;

import java.util.List;

/**
 * 个人荣誉及获得的学生
 */
public class PersonalHonourContentBean {

    private String id;
    private String name;
    private String icon;
    private List<StudentBean> student;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show in this object.
     * It is null if no list was filled.
     */
    public List<StudentBean> getStudent() {
        return student;
    }

    /**
     * 获得该荣誉的学生
     */
    public static class StudentBean {
        /**
         * The nested class is static, so a student entry can exist without an enclosing honour
         * instance. Its five strings are read-only.
         */
        private String stuId;
        private String stuName;
        private String photourl;
        private String classid;
        private String cname;

        public String getStuId() {
            return stuId;
        }

        public String getStuName() {
            return stuName;
        }

        public String getPhotourl() {
            return photourl;
        }

        public String getClassid() {
            return classid;
        }

        public String getCname() {
            return cname;
        }
    }
}
