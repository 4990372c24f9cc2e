/*
 * Mutable entry of four strings, built by calling setters on a default instance. Every field
 * starts null and holds whatever reference a setter passes, null included.
 */
package com.norneren.home.bean;

/**
 * 安全管理文档
 */
public class SecurityManagementBean {

    private String id;
    private String title;
    private String url;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }
}
