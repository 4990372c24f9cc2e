/*
 * Plain holder for an attendance summary: the per-category counts plus a period value, each set
 * and read back as a string with no parsing or checks.
 */
package com.norneren.home.bean;

public class AttendCountBean {

    /**
     * countCrunk : 1
     * countLeave : 1
     * countOther : 1
     * countSick : 2
     * period : 1:弹性上学
     */

    private String countLeave;
    /**
     * countEarly and countLate are in the class but not in the sample above; all seven fields stay
     * null until set.
     */
    private String countEarly;
    private String countOther;
    private String countCrunk;
    private String period;
    private String countSick;
    private String countLate;

    /**
     * Counts are strings, so callers must parse them before adding them up; a field that was never
     * set returns null.
     */
    public String getCountLeave() {
        return countLeave;
    }

    public void setCountLeave(String countLeave) {
        this.countLeave = countLeave;
    }

    public String getCountEarly() {
        return countEarly;
    }

    public void setCountEarly(String countEarly) {
        this.countEarly = countEarly;
    }

    public String getCountOther() {
        return countOther;
    }

    public void setCountOther(String countOther) {
        this.countOther = countOther;
    }

    public String getCountCrunk() {
        return countCrunk;
    }

    public void setCountCrunk(String countCrunk) {
        this.countCrunk = countCrunk;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getCountSick() {
        return countSick;
    }

    public void setCountSick(String countSick) {
        this.countSick = countSick;
    }

    public String getCountLate() {
        return countLate;
    }

    public void setCountLate(String countLate) {
        this.countLate = countLate;
    }
}
