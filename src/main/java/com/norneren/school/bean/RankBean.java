/*
 * Plain holder for one ranking row (operator name, photo, class, oper, mobile, count and rank),
 * all strings with getters and setters and no Parcel support.
 */
package com.norneren.school.bean;

public class RankBean {

    private String opername;
    private String photourl;
    private String classname;
    private String oper;
    private String opermobile;
    /**
     * Count and rank are text, so ordering them as strings would put "10" before "9"; a numeric
     * order needs them parsed first.
     */
    private String count;
    private String rank;

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getOpermobile() {
        return opermobile;
    }

    public void setOpermobile(String opermobile) {
        this.opermobile = opermobile;
    }

    public String getOper() {
        return oper;
    }

    public void setOper(String oper) {
        this.oper = oper;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getOpername() {
        return opername;
    }

    public void setOpername(String opername) {
        this.opername = opername;
    }
}
