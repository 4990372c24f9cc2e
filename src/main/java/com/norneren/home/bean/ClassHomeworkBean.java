/*
 * Reports one class's homework figures as five read-only strings, count0 to count4, one per
 * status, plus the class name. The numbers stay text, so arithmetic on them needs parsing first.
 */
package com.norneren.home.bean;

/**
 * 班级作业提交统计：各状态的人数
 */
public class ClassHomeworkBean {

    private String className;
    private String count0;
    private String count1;
    private String count2;
    private String count3;
    private String count4;

    public String getClassName() {
        return className;
    }

    public String getCount0() {
        return count0;
    }

    public String getCount1() {
        return count1;
    }

    public String getCount2() {
        return count2;
    }

    public String getCount3() {
        return count3;
    }

    public String getCount4() {
        return count4;
    }
}
