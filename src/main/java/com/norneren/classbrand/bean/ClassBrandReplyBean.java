package com.norneren.classbrand.bean;

public class ClassBrandReplyBean implements java.io.Serializable {
}
