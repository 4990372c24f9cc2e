/*
 * Groups class boards under one status label and one operate text; callers read both strings and
 * walk the ShareToClassBean entries in the list it holds.
 */
package com.norneren.school.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组班牌：分组名称（status）、操作文字与其下的班牌
 */
public class ShareToClassArrayBean {

    private String operate;
    /**
     * Starts as an empty list, so it is not null right after construction; the getter returns this
     * same list, so items added through it land in the bean.
     */
    private List<ShareToClassBean> shareToClassBeanList = new ArrayList<>();
    private String status;

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public List<ShareToClassBean> getShareToClassBeanList() {
        return shareToClassBeanList;
    }

    public void setShareToClassBeanList(List<ShareToClassBean> shareToClassBeanList) {
        this.shareToClassBeanList = shareToClassBeanList;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
