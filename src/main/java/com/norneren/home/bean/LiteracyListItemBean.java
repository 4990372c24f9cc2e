/*
 * Plain holder for one qe3 scoring item and the element type of LiteracyListBean, whose
 * isContainItem matches items by qe3Id. All fields are strings set and read as given, except
 * editable, a flag that is not in the sample above and starts true. Unlike LiteracyBean it has no
 * Parcel support.
 */
package com.norneren.home.bean;

public class LiteracyListItemBean {
    /**
     * qe3Type : 1
     * qe3TypeStr : 1--投入态度
     * qe3Id : 3
     * qe3Title : 1112
     * qe3Remark : 222
     * qe3Score : 8
     * qe3Method : 运算
     * qe3Commenters : 2
     * qe3IsComment : 1
     * qe3Exam : 1
     * status : 1
     */

    private String qe3Type;
    private String qe3TypeStr;
    private String qe3Id;
    private String qe3Title;
    private String qe3Remark;
    private String qe3Score;
    private String qe3Method;
    private String qe3Commenters;
    private String qe3IsComment;
    private String qe3Exam;
    private String status;
    /**
     * The field initializer makes every new item writable; only setEditable changes it, and
     * nothing here blocks the other setters when it is false.
     */
    private boolean editable = true;//是否之后可编辑 false 代表只读，true 代表可增删改

    public String getQe3Type() {
        return qe3Type;
    }

    public void setQe3Type(String qe3Type) {
        this.qe3Type = qe3Type;
    }

    public String getQe3TypeStr() {
        return qe3TypeStr;
    }

    public void setQe3TypeStr(String qe3TypeStr) {
        this.qe3TypeStr = qe3TypeStr;
    }

    /**
     * qe3Id is the key LiteracyListBean.isContainItem compares with equals; a null qe3Id never
     * matches.
     */
    public String getQe3Id() {
        return qe3Id;
    }

    public void setQe3Id(String qe3Id) {
        this.qe3Id = qe3Id;
    }

    public String getQe3Title() {
        return qe3Title;
    }

    public void setQe3Title(String qe3Title) {
        this.qe3Title = qe3Title;
    }

    public String getQe3Remark() {
        return qe3Remark;
    }

    public void setQe3Remark(String qe3Remark) {
        this.qe3Remark = qe3Remark;
    }

    /**
     * The score is kept as text; parse it before any arithmetic, since a non-numeric value is not
     * caught here.
     */
    public String getQe3Score() {
        return qe3Score;
    }

    public void setQe3Score(String qe3Score) {
        this.qe3Score = qe3Score;
    }

    public String getQe3Method() {
        return qe3Method;
    }

    public void setQe3Method(String qe3Method) {
        this.qe3Method = qe3Method;
    }

    public String getQe3Commenters() {
        return qe3Commenters;
    }

    public void setQe3Commenters(String qe3Commenters) {
        this.qe3Commenters = qe3Commenters;
    }

    public String getQe3IsComment() {
        return qe3IsComment;
    }

    public void setQe3IsComment(String qe3IsComment) {
        this.qe3IsComment = qe3IsComment;
    }

    public String getQe3Exam() {
        return qe3Exam;
    }

    public void setQe3Exam(String qe3Exam) {
        this.qe3Exam = qe3Exam;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
