package com.norneren.client.util;

/**
 * 接口请求中用到的 action 值
 */
public class ActionUtils {

    /**
     * Action codes are strings sent under the "action" key (JSON_ACTION). Values repeat across
     * feature groups, e.g. "2" is also ACTION_QUERY_SYSTEM_MESSAGE_LIST and
     * ACTION_SET_SCHOOL_OVER, so a value cannot be mapped back to one constant.
     */
    public static String ACTION_ONE = "1";//修改 姓名
    public static String ACTION_TWO = "2";
    /**
     * "3" is shared with ACTION_QUERY_SCHOOL_OVER_STATE and ACTION_ATTENDANCE_LIST.
     */
    public static String ACTION_QUERY_ORDER_NAME = "3";
    /**
     * "4" is shared with ACTION_QUERY_STUDENT_IN_SCHOOL and ACTION_ATTENDANCE_CLASS_DETAILS.
     */
    public static String ACTION_UPDATE_ORDER_NAME = "4";

    /**
     * This is final, yet it equals the non-final ACTION_TWO ("2").
     */
    public static final String ACTION_QUERY_SYSTEM_MESSAGE_LIST = "2";
    public static final String JSON_ACTION = "action";


    /**
     * *****************************ACTION_NFC****************************************
     * 描述:nfc 记录赞
     */
    public static String ACTION_NFC_PRAISE = "6";//nfc
    /**
     * This is the same "5" as ACTION_NFC_QUEARY_PRAISE below.
     */
    public static String ACTION_FIVE = "5";

    /**
     * *****************************ACTION_NFC****************************************
     * 描述:点赞榜单查询
     */
    public static String ACTION_NFC_QUEARY_PRAISE = "5";

    /**********************************班牌start******************************************/
    // 描述:发起班牌包含数量查询 type 0：class 1:school
    public static String ACTION_QUERY = "1";

    // 描述:设置放学 状态
    public static String ACTION_SET_SCHOOL_OVER = "2";

    // 描述:查询放学状态
    public static String ACTION_QUERY_SCHOOL_OVER_STATE = "3";

    // 描述:在校学生数据
    public static String ACTION_QUERY_STUDENT_IN_SCHOOL = "4";

    /** ************************** 学生卡片start*********************************************************** **/

    // 描述:删除照片
    public static String ACTION_CIRLE_DEL_MY_PHOTO = "19";

    // 描述:孩子所在班级个人卡片信息 (有评价)
    public static String ACTION_CIRLE_CLASS_CARD_INFO = "21";

    // 描述:孩子所在学校个人信息(没有评价)
    public static String ACTION_CIRLE_SCHOOL_CARD_INFO = "22";


    /** ************************** 在线课堂 *********************************************************** **/
    // 描述 班级课堂考勤信息
    public static String ACTION_COURSE_ATTENDANCE_INFO = "25";

    // 描述 课堂考勤列表详细列表
    public static String ACTION_COURSE_ATTENDANCE_DETAIL_INFO = "27";

    // 描述 出勤管理列表
    public static String ACTION_ATTENDANCE_LIST = "3";

    //描述 班级考勤详细接口
    public static String ACTION_ATTENDANCE_CLASS_DETAILS = "4";

    //描述	查询作业列表
    public static String ACTION_HOMEWORK_LIST = "31";

    //描述	添加作业
    public static String ACTION_HOMEWORK_ADD = "32";

    //描述	班级课程列表
    public static String ACTION_MY_COURSE_LIST = "34";

    //描述	考勤统计
    public static String ACTION_SIXTY_ONE = "61";
    //描述	默认的考勤列表
    public static String ACTION_SIXTY_TWO = "62";
    //描述	打开相机
    public static String ACTION_SEVEN_FOUR = "74";
    //描述	兴趣标签
    public static String ACTION_SEVEN_FIVE = "75";



    /**
     * "7" also appears in CMDUtils as ACTION_GROWTH_TREE_LIST.
     */
    public static String ACTION_SERVEN = "7";

    /**
     * 描述:查询是否有班级荣誉标签
     */
    public static String ACTION_HONOUR_CLASS = "8";
    /**
     * 描述:发布钻石列表
     */
    public static String ACTION_PRIZE_LIST = "9";
    /**
     * 描述:发布钻石
     */
    public static String ACTION_PUBLISH_PRIZE = "6";

    public static String ACTION_TEN = "10";

    /**
     * "19" is also ACTION_CIRLE_DEL_MY_PHOTO. The same string means a query here and a delete
     * there, so pick the constant by feature, never by value.
     */
    public static String ACTION_QUEARY_CLASS_BRAND_ANNOUNCE = "19";

    /**
     * 描述:查询钻石使用情况
     */
    public static String ACTION_ELEVEN = "11";
    /**
     * 描述:荣誉标签查询
     */
    public static String ACTION_TWELVE = "12";
    /**
     * 描述:添加荣誉
     */
    public static String ACTION_Thirteen = "13";

    /**
     * 描述:上传照片或视频都用这个 type 必须是 class:班级 school:学校 cardId:必须是学生卡片编号
     */
    public static String ACTION_CLASS_BRAND_UPLOAD_VIDEO = "18";

    /**
     * This is the same "18" as ACTION_CLASS_BRAND_UPLOAD_VIDEO above.
     */
    public static String ACTION_REPLY_ME = "18";


    /**
     * 描述:得育发布
     */
    public static String ACTION_DEYU_PUBLISH = "14";

    /**
     * 描述:发表点赞或评论 key 为1点赞 为2评论
     */
    public static String ACTION_DEYU_COMMENT = "15";

    /**
     * 描述:批量发送班牌通知和获取标签
     */
    public static String ACTION_SEND_BANPAI_NOTICE = "16";
    public static String ACTION_SEN_BANPAI_PHOTO = "17";

    /**
     * 描述 :批量审核班级信息接口
     */
    public static String ACTION_BATCH_AUDIT_CLASS_ALBUM = "42";

    /**
     * 专辑评论录入
     */
    public static String ACTION_CLASS_BRAND_ALBUM_REPLY_ADD = "32";

    /**
     * 专辑评论查询
     */
    public static String ACTION_CLASS_BRAND_ALBUM_REPLY_QUERY = "33";

    /**
     * 视频专辑评论录入
     */
    public static String ACTION_CLASS_BRAND_VIDEO_REPLY_ADD = "34";

    /**
     * 视频专辑评论查询
     */
    public static String ACTION_CLASS_BRAND_VIDEO_REPLY_QUERY = "35";
    /**
     * 专辑删除
     */
    public static String ACTION_DEL_CLASS_BRAND_ANNOUNCE = "25";
    public static String ACTION_DEL_CLASS_BRAND_DELETE = "26";
    /**
     * This shares "27" with ACTION_COURSE_ATTENDANCE_DETAIL_INFO.
     */
    public static String ACTION_DEL_CLASS_BRAND_DELETE_DEDIO = "27";
    /**
     * Number-word names like this one spell out their value, so changing the value means renaming
     * too.
     */
    public static String TWENTY_EIGHT = "28";

    /**
     * 是否开通荣誉查询
     */
    public static String ACTION_CLASS_BRAND_MODE = "29";

    public static String TWENTY = "20";
    /**
     * "21" is also ACTION_QUEARY_CLASS_BRAND_MY and ACTION_CIRLE_CLASS_CARD_INFO.
     */
    public static String TWENTY_ONE = "21";
    /**
     * 班级我的相册
     */
    public static String ACTION_QUEARY_CLASS_BRAND_MY = "21";
    /**
     * 班级我的视频
     */
    public static String CTION_QUEARY_CLASS_BRAND_VIDEO = "22";
    /**
     * 班级专辑
     */
    public static String ACTION_CLASS_BRAND_ALBUM = "23";
    /**
     * 查询专辑点赞列表
     */
    public static String ACTION_CLASS_BRAND_ALBUM_CHECK = "24";
    /**
     * 班级专辑点赞
     */
    public static String ACTION_CLASS_BRAND_ALBUM_PRAISE = "31";
    public static String ACTION_CLASS_BRAND_RANK = "45";

    public static String ACTION_CLASS_BRAND_PRAISE = "46";
    /**
     * 视频专辑点赞
     */
    public static String ACTION_CLASS_BRAND_VIDEO_PRAISE = "30";
    /**
     * 视频网盘数量查询
     */
    public static String ACTION_VIDEO_ALBUM_COUNT = "44";
    public static String ACTION_CLASS_BRAND_BIND = "36";

    //描述	协同办公查询其他部门   status=1 可见 status=0 不可见
    public static String ACTION_FOURTY_NINE = "49";

    //描述	协同办公查询校本通知 cid=1 班级Id cid=0 校本通知
    public static String ACTION_FIVTY = "50";



    //描述	协同办公添加校本通知和部门通知  type=0 班级通知  type=1  校本通知
    public static String ACTION_FIVTY_ONE = "51";

    //描述  查询审核查询列表 cid 校本id 和班级Id uid 教师Id
    public static String FIFTY_TWO = "52";


    //描述	相片上传 cid 校本id 和班级Id title 图片标题 content 内容 pictrueUrl 上传图片路径 classTypeId 标签Id
    public static String ACTION_CLASS_BRAND_SHARE_SCHOOL = "53";


    //描述	查询审核部门
    public static String ACTION_FIVITY_FIVE = "55";

    //描述	查询审核列表
    public static String ACTION_FIVITY_SIX = "56";

    //描述	添加校本信息
    public static String ACTION_FIVITY_SEVEN = "57";
    //描述	根据部门查询部门审核对象
    public static String ACTION_FIVITY_EIGHT = "58";

    //描述	添加审核通知   did 部门id
    public static String ACTION_FIVITY_NINE = "59";
}
