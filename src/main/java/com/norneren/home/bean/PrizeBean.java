/*
 * Award entry of five strings. State alone has a setter, so it is the only value that can change
 * on an existing prize; the appraise and prize ids and names stay as filled.
 */
package com.norneren.home.bean;

/**
 * 奖项
 */
public class PrizeBean {

    private String appraiseId;
    private String appraiseName;
    private String id;
    private String name;
    private String state;

    public String getAppraiseId() {
        return appraiseId;
    }

    public String getAppraiseName() {
        return appraiseName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
