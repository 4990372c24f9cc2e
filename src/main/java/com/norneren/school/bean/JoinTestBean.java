/*
 * Holds one class's exam participation counts, all stored as strings with plain getters and
 * setters.
 */
package com.norneren.school.bean;

/**
 * 单科参考人数统计行：班级、参加、实参、缺参人数
 */
public class JoinTestBean {

    /**
     * Each count is a string, so arithmetic such as total minus canping needs the caller to parse
     * the values and check for null.
     */
    private String canping; // 实参人数
    private String classname;
    private String quekao; // 缺参人数
    private String total; // 参加人数

    public String getCanping() {
        return canping;
    }

    public void setCanping(String canping) {
        this.canping = canping;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getQuekao() {
        return quekao;
    }

    public void setQuekao(String quekao) {
        this.quekao = quekao;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
