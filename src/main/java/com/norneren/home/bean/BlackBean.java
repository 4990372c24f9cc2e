/*
 * Groups the students of one course blacklist entry. The outer bean exposes only the StuNameBean
 * list, which has no initializer, so getStuName returns null when nothing has filled it.
 */
package com.norneren.home.bean;

import java.util.List;

/**
 * 课程黑名单的一项，可含多个学生
 */
public class BlackBean {

    private List<StuNameBean> stuName;

    public List<StuNameBean> getStuName() {
        return stuName;
    }

    /**
     * 黑名单中的一个学生；state 为 "1" 时高亮
     */
    public static class StuNameBean {
        private String stuName;
        private String stu_id;
        /**
         * New students start with state "0", so a student is not highlighted until setState
         * changes the value.
         */
        private String state = "0";

        public String getStuName() {
            return stuName;
        }

        public void setStuName(String stuName) {
            this.stuName = stuName;
        }

        public String getStu_id() {
            return stu_id;
        }

        public void setStu_id(String stu_id) {
            this.stu_id = stu_id;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
    }
}
