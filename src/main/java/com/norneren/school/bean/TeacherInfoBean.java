/*
 * Describes one teacher: class and group ids with their names, course, contact, photo, and a role
 * code with its display name, all as strings. It is Serializable rather than Parcelable, so it can
 * be written whole with Java object streams, for example through ACache.put.
 */
package com.norneren.school.bean;

import java.io.Serializable;

/**
 * 教师信息实体类
 */
public class TeacherInfoBean implements Serializable {

    /**
     * Fixed at 1 so stored copies still deserialize after compatible edits; changing it makes
     * previously written copies fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String cid;
    private String cname;
    private String course;
    private String gid;
    private String groupname;
    private String id;
    private String mobile;
    private String name;
    private String photourl;
    private String roles; // 角色编号，1 校长，8 班主任
    private String rolesname;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getCourse() {
        return course;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    /**
     * id has a getter but no setter, so only deserialization or reflection can fill it.
     */
    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotourl() {
        return photourl;
    }

    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public String getRolesname() {
        return rolesname;
    }

    public void setRolesname(String rolesname) {
        this.rolesname = rolesname;
    }
}
