package com.norneren.school.bean;

/**
 * Plain public-field record with no Parcel support. Every value, times included, is a String.
 */
public class LeaveManagementBean implements BaseEntity {
    public String stuname;//名字
    public String photourl;//头像
    public String state;//状态
    public String opercontent;//内容
    public String attendtype;//类型
    public String starttime;//提交开始时间
    public String endtime;//提交结束时间
    public String classid;//班级id
    public String cname;//班级名称
    public String newer;//最后一条请假信息
    public String opertime;//提交时间

    public String id;//id

}
