/*
 * Groups the filter data for score analysis: a school year, a grade with its classes, and an exam.
 * The outer class has no members of its own and only serves as a namespace for three static nested
 * classes. Each nested class can be created without an outer instance.
 */
package com.norneren.home.bean;

import java.util.List;

/**
 * 成绩分析的筛选条件：学年、年级及班级、考试
 */
public class ScoreAnalyzeConditionBean {


    /**
     * 学年
     */
    public static class SchoolYearBean {
        private String yearid;
        private String year;

        public String getYearid() {
            return yearid;
        }

        public String getYear() {
            return year;
        }
    }

    /**
     * 年级及其班级
     */
    public static class ClassInfoBean {
        private String gradeid;
        private String gradename;
        private List<ClasslistBean> classlist;

        public String getGradeid() {
            return gradeid;
        }

        public String getGradename() {
            return gradename;
        }

        /**
         * Returns the stored list itself, so edits through it change this grade. It is null when
         * no classes were filled.
         */
        public List<ClasslistBean> getClasslist() {
            return classlist;
        }

        /**
         * 年级下的一个班级
         */
        public static class ClasslistBean {
            private String classid;
            private String classname;

            public String getClassid() {
                return classid;
            }

            public String getClassname() {
                return classname;
            }
        }
    }

    /**
     * 考试
     */
    public static class ExamInfoBean {
        /**
         * The field names keep their underscores, and the getters follow them as getExam_id and
         * getExam_type.
         */
        private String exam_id;
        private String exam_type;

        public String getExam_id() {
            return exam_id;
        }

        public String getExam_type() {
            return exam_type;
        }
    }
}
