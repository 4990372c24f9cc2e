/*
 * Read-only department entry that pairs an id with its display name.
 */
package com.norneren.mibase.bean;

/**
 * 部门信息实体类
 */
public class DepartmentBean {

    private String departmentName;
    private String id;

    public String getDepartmentName() {
        return departmentName;
    }

    public String getId() {
        return id;
    }
}
