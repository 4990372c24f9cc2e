package com.norneren.school.bean;

/**
 * Public-field record tagged with BaseEntity. Counts such as viewtotal remain Strings.
 */
public class StudentNoticeBean implements BaseEntity {
    public String title;//班级名字
    public String content;//内容
    public String opername;//老师名字
    public String opertime;//操作时间
    public String replytotal;//回复数量
    public String url;//班级头像
    public String opermobile;//老师手机号
    public String viewtotal;//浏览次数
    public String id;//作业ID
    public String classid;//班级ID
    public String accesstype;//是否可查看
}
