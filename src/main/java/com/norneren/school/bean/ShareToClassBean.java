/*
 * Describes one class board a share can go to: id, name and share status are read-only here, and
 * the selection flag is the only field callers can change.
 */
package com.norneren.school.bean;

/**
 * 可分享到的班牌（班级）
 */
public class ShareToClassBean {

    private String id;
    private String name;
    private String status; // 空为未分享，0 待分享，1 已分享
    private boolean isSelect;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
