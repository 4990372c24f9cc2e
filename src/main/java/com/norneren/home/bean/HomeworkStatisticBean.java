/*
 * Read-only homework statistics for one name: ehCount, ehkCount and praiseCount, each a string
 * with a getter only.
 */
package com.norneren.home.bean;

/**
 * 作业统计：发布数、提交数和点赞数
 */
public class HomeworkStatisticBean {

    private String ehCount;
    private String ehkCount;
    private String name;
    private String praiseCount;

    public String getEhCount() {
        return ehCount;
    }

    public String getEhkCount() {
        return ehkCount;
    }

    public String getName() {
        return name;
    }

    public String getPraiseCount() {
        return praiseCount;
    }
}
