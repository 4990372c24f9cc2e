package com.norneren.classbrand.bean;

import java.io.Serializable;

/**
 * 班牌休眠设置，由接口返回的JSON解析而来。
 */
public class DeviceDormancyBean implements Serializable {

    private String beginTime;
    private String className;
    private String deviceid;
    private String endTime;
    private String id;
    private String state;

    public String getBeginTime() {
        return beginTime;
    }

    public String getClassName() {
        return className;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public String getState() {
        return state;
    }
}
