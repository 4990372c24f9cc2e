/*
 * Carries one row of the attendance management list: a name, an id, a head count kept as a string,
 * and a list of AttendCountBean entries for the per-category counts. Because it implements
 * BaseEntity, it can be passed anywhere that interface is expected.
 */
package com.norneren.home.bean;

import com.norneren.school.bean.BaseEntity;
import java.util.List;

/**
 * 考勤管理列表的一项：名称、人数和各类考勤计数
 */
public class AttendanceManagementBean implements BaseEntity {

    private List<AttendCountBean> attendCount;
    private String count;
    private String id;
    private String name;

    public List<AttendCountBean> getAttendCount() {
        return attendCount;
    }

    public void setAttendCount(List<AttendCountBean> attendCount) {
        this.attendCount = attendCount;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
