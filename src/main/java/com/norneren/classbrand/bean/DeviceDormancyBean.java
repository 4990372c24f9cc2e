package com.norneren.classbrand.bean;

public class DeviceDormancyBean implements java.io.Serializable {
}
