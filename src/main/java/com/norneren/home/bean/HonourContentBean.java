/*
 * Describes one class honour (id, name and icon) and the classes that earned it, as a nested
 * ClassesBean list of class id and name pairs. No setters exist and classes has no initializer, so
 * getClasses can return null.
 */
package com.norneren.home.bean;

import java.util.List;

/**
 * 班级荣誉及获得的班级
 */
public class HonourContentBean {

    private String id;
    private String name;
    private String icon;
    private List<ClassesBean> classes;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public List<ClassesBean> getClasses() {
        return classes;
    }

    /**
     * 获得该荣誉的班级
     */
    public static class ClassesBean {
        private String classid;
        private String classname;

        public String getClassid() {
            return classid;
        }

        public String getClassname() {
            return classname;
        }
    }
}
