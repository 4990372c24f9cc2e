/*
 * Holds one class's publish totals for notices, pictures and videos as strings, with getters only;
 * callers parse the numbers themselves.
 */
package com.norneren.classbrand.bean;

import java.io.Serializable;

/**
 * 班牌发布统计，由接口返回的JSON解析而来。
 */
public class DeviceStatisticsBean implements Serializable {

    private String cname;
    private String notice;
    private String picture;
    private String video;

    public String getCname() {
        return cname;
    }

    public String getNotice() {
        return notice;
    }

    public String getPicture() {
        return picture;
    }

    public String getVideo() {
        return video;
    }
}
