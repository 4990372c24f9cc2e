package com.norneren.classbrand.bean;

import java.io.Serializable;

/**
 * 班牌开关机设置，由接口返回的JSON解析而来。
 */
public class DeviceOnOffBean implements Serializable {

    private String friday;
    private String holiday_et;
    private String holiday_name;
    private String holiday_st;
    private String id;
    private String monday;
    private String name;
    private String saturday;
    private String sunday;
    private String thursday;
    private String tuesday;
    private String wednesday;

    public String getFriday() {
        return friday;
    }

    public String getHoliday_et() {
        return holiday_et;
    }

    public String getHoliday_name() {
        return holiday_name;
    }

    public String getHoliday_st() {
        return holiday_st;
    }

    public String getId() {
        return id;
    }

    public String getMonday() {
        return monday;
    }

    public String getName() {
        return name;
    }

    public String getSaturday() {
        return saturday;
    }

    public String getSunday() {
        return sunday;
    }

    public String getThursday() {
        return thursday;
    }

    public String getTuesday() {
        return tuesday;
    }

    public String getWednesday() {
        return wednesday;
    }
}
