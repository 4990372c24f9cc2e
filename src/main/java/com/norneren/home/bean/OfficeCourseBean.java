/*
 * Holds a role string, admin and head-teacher flags, a list of Classes and a list of
 * ClassCourseBean. Both list getters create an empty list on first use, so they never return null,
 * and the two addItem overloads add to one list or the other by argument type.
 */
package com.norneren.home.bean;

import cc.leme.jf.client.model.Classes;

import java.util.ArrayList;
import java.util.List;

public class OfficeCourseBean {
    private String role;
    private boolean isAdmin;
    private boolean isHeadTeacher;
    private List<Classes> htClassIdArray;
    private List<ClassCourseBean> managerCourses;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(boolean admin) {
        isAdmin = admin;
    }

    public boolean isHeadTeacher() {
        return isHeadTeacher;
    }

    public void setIsHeadTeacher(boolean headTeacher) {
        isHeadTeacher = headTeacher;
    }

    public List<Classes> getHtClassIdArray() {
        if (htClassIdArray == null){
            htClassIdArray = new ArrayList<>();
        }
        return htClassIdArray;
    }

    public void setHtClassIdArray(List<Classes> htClassIdArray) {
        this.htClassIdArray = htClassIdArray;
    }

    public List<ClassCourseBean> getManagerCourses() {
        if (managerCourses == null){
            managerCourses = new ArrayList<>();
        }
        return managerCourses;
    }

    public void setManagerCourses(List<ClassCourseBean> managerCourses) {
        this.managerCourses = managerCourses;
    }

    /**
     * The overload is chosen by static type: a ClassCourseBean goes to managerCourses and a
     * Classes goes to htClassIdArray. A bare null argument matches both overloads and will not
     * compile without a cast.
     */
    public void addItem(ClassCourseBean bean){
        if (managerCourses == null){
            managerCourses = new ArrayList<>();
        }
        managerCourses.add(bean);
    }

    public void addItem(Classes bean){
        if (htClassIdArray == null){
            htClassIdArray = new ArrayList<>();
        }
        htClassIdArray.add(bean);
    }
}
