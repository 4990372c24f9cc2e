/*
 * Records one step of an approval flow: who acted, when, with what status and content, plus the
 * people notified at that step. Every field can be changed through a setter except managerid,
 * which has only a getter.
 */
package com.norneren.school.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批流程中的一步：申请人或审批人的记录
 */
public class OADetailBean {

    private String content;
    private String fbcontent;
    private String icon;
    private String managerid;
    private String name;
    /**
     * The list starts empty, so getNotifierList is non-null on a new instance. setNotifierList can
     * still replace it with any list, including null.
     */
    private List<NotifierBean> notifierList = new ArrayList<>();
    private String opertime;
    private String reviewerid;
    /**
     * The status codes are strings, and no meaning is given here for a value outside 0 to 4.
     */
    private String status; // 0 待处理，1 同意，2 拒绝，3 转交，4 其他操作

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFbcontent() {
        return fbcontent;
    }

    public void setFbcontent(String fbcontent) {
        this.fbcontent = fbcontent;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getManagerid() {
        return managerid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the held list itself, so changes made through it affect this step.
     */
    public List<NotifierBean> getNotifierList() {
        return notifierList;
    }

    public void setNotifierList(List<NotifierBean> notifierList) {
        this.notifierList = notifierList;
    }

    public String getOpertime() {
        return opertime;
    }

    public void setOpertime(String opertime) {
        this.opertime = opertime;
    }

    public String getReviewerid() {
        return reviewerid;
    }

    public void setReviewerid(String reviewerid) {
        this.reviewerid = reviewerid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
