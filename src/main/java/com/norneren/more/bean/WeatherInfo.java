/*
 * Mutable holder for one day's weather: date, weekday, weather type, current, high and low
 * temperature, and wind force and direction. All values are plain strings with matching getters
 * and setters.
 */
package com.norneren.more.bean;

/**
 * 一天的天气
 */
public class WeatherInfo {

    private String curTemp;
    private String date;
    /**
     * Wind force and direction are stored exactly as given, with no conversion or validation.
     */
    private String fengli;
    private String fengxiang;
    /**
     * Temperatures are strings, so nothing here parses them or checks that the low is below the
     * high.
     */
    private String hightemp;
    private String lowtemp;
    private String type;
    private String week;

    public String getCurTemp() {
        return curTemp;
    }

    public void setCurTemp(String curTemp) {
        this.curTemp = curTemp;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFengli() {
        return fengli;
    }

    public void setFengli(String fengli) {
        this.fengli = fengli;
    }

    public String getFengxiang() {
        return fengxiang;
    }

    public void setFengxiang(String fengxiang) {
        this.fengxiang = fengxiang;
    }

    public String getHightemp() {
        return hightemp;
    }

    public void setHightemp(String hightemp) {
        this.hightemp = hightemp;
    }

    public String getLowtemp() {
        return lowtemp;
    }

    public void setLowtemp(String lowtemp) {
        this.lowtemp = lowtemp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
