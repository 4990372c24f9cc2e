/*
 * Holds one device log entry as four strings with getters only, and is Serializable so it can be
 * stored or passed whole.
 */
package com.norneren.classbrand.bean;

import java.io.Serializable;

/**
 * 班牌设备日志，由接口返回的JSON解析而来。
 */
public class DeviceLogBean implements Serializable {

    private String className;
    private String describe;
    private String operName;
    private String opertime;

    public String getClassName() {
        return className;
    }

    public String getDescribe() {
        return describe;
    }

    public String getOperName() {
        return operName;
    }

    public String getOpertime() {
        return opertime;
    }
}
