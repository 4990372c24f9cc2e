/*
 * Holds one person notified about an approval and the note sent to them, readable through getters
 * only.
 */
package com.norneren.school.bean;

/**
 * 审批的知会人及其知会内容
 */
public class NotifierBean {

    private String notifierId;
    private String notifierName;
    private String tncontent;

    public String getNotifierId() {
        return notifierId;
    }

    public String getNotifierName() {
        return notifierName;
    }

    public String getTncontent() {
        return tncontent;
    }
}
