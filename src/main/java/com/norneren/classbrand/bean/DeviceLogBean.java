package com.norneren.classbrand.bean;

public class DeviceLogBean implements java.io.Serializable {
}
