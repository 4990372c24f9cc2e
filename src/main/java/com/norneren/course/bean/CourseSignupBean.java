/*
 * Holds one signed-up student. Through the two-argument constructor it also represents the expand
 * or collapse row at the end of the list.
 */
package com.norneren.course.bean;

import java.io.Serializable;

/**
 * 课程报名的学生，由接口返回的JSON解析而来。
 */
public class CourseSignupBean implements Serializable {

    /**
     * The only mutable field: setCheck lets list code change it in place after the bean was built.
     */
    private String check;
    private String cname;
    private String id;
    private String name;
    private String nickName;
    private String stuid;

    /**
     * 列表末尾的“展开”“收起”项：check 为 "3"，nickName 为显示的文字。
     */
    public CourseSignupBean(String check, String nickName) {
        // Every other field stays null for such a row, so code handling it cannot rely on id, name
        // or stuid.
        this.check = check;
        this.nickName = nickName;
    }

    public String getCheck() {
        return check;
    }

    public String getCname() {
        return cname;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getStuid() {
        return stuid;
    }

    public void setCheck(String check) {
        this.check = check;
    }
}
