/*
 * Plain holder for a name and three score strings that share their field names with the score
 * fields of PracticalProcessBean, with getters and setters only.
 */
package com.norneren.home.bean;

public class PracticalScoreBean {

    /**
     * Values are stored as given, so null or non-numeric text is kept unchanged.
     */
    private String name;
    private String prescore;
    private String middlescore;
    private String suscore;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrescore() {
        return prescore;
    }

    public void setPrescore(String prescore) {
        this.prescore = prescore;
    }

    public String getMiddlescore() {
        return middlescore;
    }

    public void setMiddlescore(String middlescore) {
        this.middlescore = middlescore;
    }

    public String getSuscore() {
        return suscore;
    }

    public void setSuscore(String suscore) {
        this.suscore = suscore;
    }
}
