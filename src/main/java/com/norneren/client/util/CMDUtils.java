/*
 * Collects cmd codes as decimal strings, along with the JSON field names cmd, tid and cid. Each is
 * a static final String constant, so Java inlines its value into calling classes, which must be
 * recompiled after a value changes.
 */
package com.norneren.client.util;

/**
 * 公共 cmd 指令
 */
public class CMDUtils {

    public static final String CMD_MY_PUBLISH = "20";

    public static final String CMD_SYSTEM_MESSAGE = "73";

    public static final String CMD_QUERY_NFC = "72";
    public static final String CMD_QUICK_BUTTON = "74";     //快捷按钮
    public static final String CMD_SECURITY_MANAGEMENT = "75";
    public static final String CMD_INJURED = "86";
    public static final String CMD_SCHOOL_OVER = "76";
    public static final String CMD_SIGN = "77";
    public static final String CMD_DUTY = "79";
    public static final String CLASS_HONOUR_LABEL = "78";
    public static final String CDM_SEND_PHOTO = "70";
    /**
     * Same value as CDM_SEND_PHOTO, so a cmd of 70 matches both names.
     */
    public static final String CMD_CLASS_BRAND = "70";
    /**
     * The value 7 also appears as ActionUtils.ACTION_SERVEN.
     */
    public static final String ACTION_GROWTH_TREE_LIST = "7";
    public static final String CMD_CIRLE_PHOTO = "103";
    public static final String CMD_COURSE = "82";
    public static final String CMD_OA = "81";   //OA
    public static final String CMD_VISIT = "83"; //家访
    /**
     * Codes are not kept in numeric order, so check the existing values before adding one; 70 is
     * already used twice.
     */
    public static final String CMD_DEPARTMENT   = "65";  //部门查询
    public static final String CMD_SICK         = "85";
    public static final String CMD_BOOK_MEAL    = "87";//选餐
    public static final String CMD_SCORE_ANALYZE  = "88";//教务分析
    public static final String CMD_MEETING_MANAGEMENT  = "89";//会议管理

    /** ********************************************************* **/
    public final static String JSON_CMD = "cmd";

    /**
     * The JSON_ constants are field names for request bodies, not cmd codes like the values above
     * them.
     */
    public final static String JSON_TID = "tid";  //String 设备Id
    /*JSON用到的KEY*/
    public static final String JSON_CID = "cid";   //String 班级或校本ID

    /**
     * This name spells out the number rather than naming a feature.
     */
    public static final String THIRTY_THREE = "33";
    /**
     * 考勤
     */
    public static final String CMD_ATTENDANCE_LIST = "39";

    /**
     * 描述 查询教师审核列表
     */
    public static final String CMD_NINTY_SIX = "96";

    /**
     * 描述 查询是否开启教师评价
     */
    public static final String CMD_NINTY_THREE = "93";

    /**
     * 描述 开通科目
     * type 1:开通，0:未开通
     */
    public static final String CMD_NINTY_ONE = "91";

    /**
     * 描述 添加科目查询
     */
    public static final String CMD_NINTY = "90";

}
