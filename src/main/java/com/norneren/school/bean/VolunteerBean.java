package com.norneren.school.bean;

/**
 * 志愿者条目；列表只被保存，不读取其字段
 */
public class VolunteerBean {
}
