package com.norneren.classbrand.bean;

public class ClassBrandVideoBean implements java.io.Serializable {
}
