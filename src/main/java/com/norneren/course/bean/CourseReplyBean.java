/*
 * Holds one reply in a roll-call discussion: the message content, who posted it and when, the
 * reply text and replier, and a URL, all as read-only strings.
 */
package com.norneren.course.bean;

import java.io.Serializable;

/**
 * 课程点名的回复，由接口返回的JSON解析而来。
 */
public class CourseReplyBean implements Serializable {

    private String content;
    private String id;
    private String operIcon;
    private String operName;
    private String opertime;
    private String replyContent;
    private String replyName;
    /**
     * Only getters exist, so the shown code never modifies an instance after it is filled.
     */
    private String url;

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public String getOperIcon() {
        return operIcon;
    }

    public String getOperName() {
        return operName;
    }

    public String getOpertime() {
        return opertime;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public String getReplyName() {
        return replyName;
    }

    public String getUrl() {
        return url;
    }
}
