/*
 * Read-only pair of strings, a count and a name, both null until something outside the class fills
 * them.
 */
package com.norneren.home.bean;

/**
 * 受伤统计的一项：名称和人数
 */
public class InjureListBean {

    private String count;
    private String name;

    public String getCount() {
        return count;
    }

    public String getName() {
        return name;
    }
}
