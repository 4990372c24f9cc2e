package com.norneren.classbrand.bean;

public class DeviceStatisticsBean implements java.io.Serializable {
}
