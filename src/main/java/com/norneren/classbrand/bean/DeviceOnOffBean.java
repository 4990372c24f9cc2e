package com.norneren.classbrand.bean;

public class DeviceOnOffBean implements java.io.Serializable {
}
