/*
 * Keeps a static catalogue of parent-side quick functions, each a type code paired with a
 * drawable, and derives the user's own shortcut list from it. The catalogue in data is built
 * lazily by the getters and renamed once from a server JSON array by initFunctionName. The
 * shortcut list quickList is filled once by getFunctionList from parallel comma-separated type and
 * name strings. Both lists are shared static state: clearFunctionList empties both and re-arms
 * naming, while clearMyFunctionList empties only the shortcuts.
 */
package com.norneren.home;

import android.text.TextUtils;

import com.norneren.client.util.LogUtil;
import com.norneren.home.bean.QuickFunctionBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentQuickFunctionProvider {
    private static String TAG = QuickFunctionProvider.class.getSimpleName();

    /**
     * Shortcut copies built by getFunctionList; callers receive this list itself, and while it is
     * empty the next call tries to build it again.
     */
    private static List<QuickFunctionBean> quickList = new ArrayList<>();

    /**
     * Full catalogue; when null or empty, the next getter rebuilds it with fresh beans, which
     * carry none of the names set earlier.
     */
    private static List<QuickFunctionBean> data;

    /**
     * 初始化功能列表
     */
    public static void initQuickFunction() {
        if (data == null) {
            data = new ArrayList<>();
        }
        // Clearing before adding means a repeat call replaces the entries instead of listing each
        // type twice.
        data.clear();
        data.add(getItem("0",
                R.drawable.iv_home_quick_teacher_notice));//教师通知
        data.add(getItem("2",
                R.drawable.iv_home_quick_publish_homework));//教师作业
        data.add(getItem("3",
                R.drawable.iv_home_quick_result_query));//查看成绩
        data.add(getItem("4",
                R.drawable.iv_home_quick_teacher_comments));//教师点评
        data.add(getItem("5",
                R.drawable.iv_home_quick_schedule));//查看课表
        data.add(getItem("8",
                R.drawable.iv_home_quick_attendance_check));//考勤签到
        data.add(getItem("11"
                , R.drawable.iv_home_quick_leave_management));//请假管理
        data.add(getItem("12",
                R.drawable.iv_home_quick_video_surveillance));//视频监控
        data.add(getItem("23",
                R.drawable.iv_home_quick_questionnaire));//问卷调查
        data.add(getItem("28",
                R.drawable.iv_home_car_manager));//车辆管理
        data.add(getItem("31",
                R.drawable.iv_campus_health));//校园卫生
        data.add(getItem("32",
                R.drawable.iv_home_quick_nutritious_breakfast));//营养早餐
        data.add(getItem("60",
                R.drawable.iv_home_school_expression));//表情管理
        data.add(getItem("62",
                R.drawable.iv_home_school_over));//班级值周
        data.add(getItem("71",
                R.drawable.iv_home_sel_course_management));//选课管理
        data.add(getItem("72",
                R.drawable.iv_home_visit_manager));//访客管理
        data.add(getItem("77",
                R.drawable.iv_home_grown_log));//成长日志
        data.add(getItem("80",
                R.drawable.iv_home_practical_activity));//实践活动
        data.add(getItem("81",
                R.drawable.iv_home_safe_manager));//安全管理
        data.add(getItem("83",
                R.drawable.iv_home_student_evaluation));//学生评价
        data.add(getItem("100",
                R.drawable.iv_home_class_brand_video));//班级影音
        data.add(getItem("101",
                R.drawable.iv_home_class_brand_ablum));//班级相册
        data.add(getItem("105",
                R.drawable.iv_home_sel_course_homework));//选课作业
        data.add(getItem("106",
                R.drawable.iv_home_sel_course_comment));//选课点评
        data.add(getItem("107",
                R.drawable.iv_home_sel_course_log));//选课日志
        data.add(getItem("116",
                R.drawable.iv_home_sel_course_atten));//选课考勤
        data.add(getItem("117",
                R.drawable.iv_home_course_order_name));//课程点名
        data.add(getItem("135",
                R.drawable.iv_home_habit_develop));//养成习惯
        data.add(getItem("144",
                R.drawable.iv_home_press_order));//上下学管理
        data.add(getItem("155",
                R.drawable.iv_home_sel_course_teacher_comment));//名师点评
    }

    /**
     * Pairs a type code with a drawable resource; the other overloads also pass one or two classes
     * to the matching QuickFunctionBean constructors.
     */
    private static QuickFunctionBean getItem(String type, int args) {
        return new QuickFunctionBean(type, args);
    }

    private static QuickFunctionBean getItem(String type, Class classs, int args) {
        return new QuickFunctionBean(type, classs, args);
    }

    private static QuickFunctionBean getItem(String type, Class classs, Class detaileClass, int args) {
        return new QuickFunctionBean(type, classs, detaileClass, args);
    }

    /**
     * 返回所有功能
     */
    public static List<QuickFunctionBean> getData(){
        if (data==null||data.isEmpty())
            initQuickFunction();
        return data;
    }

    /**
     * 根据类型获取，并设置名称
     */
    public static QuickFunctionBean getMyFunctionItem(String type,String name) {
        QuickFunctionBean bean = null;
        List<QuickFunctionBean> beans = getData();
        for (QuickFunctionBean item : beans) {
            // The first match wins, and it is the shared catalogue bean that is renamed, so every
            // later lookup of this type sees the new name too.
            if (type.equals(item.getType())) {
                bean = item;
                bean.setName(name);
                return bean;
            }
        }
        return bean;
    }
    /**
     * Same first-match lookup without renaming; returns null when no catalogue entry has the type.
     */
    public static QuickFunctionBean getMyFunctionItem(String type) {
        QuickFunctionBean bean = null;
        List<QuickFunctionBean> beans = getData();
        for (QuickFunctionBean item : beans) {
            if (type.equals(item.getType())) {
                bean = item;
                return bean;
            }
        }
        return bean;
    }

    /**
     * 根据类别获得功能列表中存在的
     */
    public static QuickFunctionBean getOtherFunctionItem(String type) {
        // Gives the same result as the one-argument getMyFunctionItem, leaving the loop with break
        // instead of an early return.
        QuickFunctionBean bean = null;
        List<QuickFunctionBean> beans = getData();
        for (QuickFunctionBean item : beans) {
            if (type.equals(item.getType())) {
                bean = item;
                break;
            }
        }

        return bean;
    }

    /**
     * 用于清除当前数据，重新获取家长端所有应用，否则一直为以前获取得数据
     */
    public static void clearFunctionList() {
        // Resetting the flag lets initFunctionName apply names again, which the rebuilt catalogue
        // needs because its beans start unnamed.
        isSetName = false;
        if (data == null) {
            data = new ArrayList<>();
        } else {
            data.clear();
        }
        quickList.clear();
    }

    public static void clearMyFunctionList() {
        quickList.clear();
    }

    /**
     * Set once names from a non-empty array have been applied; later initFunctionName calls then
     * do nothing until it is reset.
     */
    private static boolean isSetName = false;

    public static void setIsSetName(boolean isSetName) {
        ParentQuickFunctionProvider.isSetName = isSetName;
    }

    public static void initFunctionName(JSONArray body) {
        if (data == null || data.isEmpty())
            initQuickFunction();
        if (isSetName) {
            LogUtil.d(TAG, "已经设置过快捷功能名称");
        } else {
            // A null or empty array leaves the flag false, so a later call with real data can
            // still apply names.
            if (body != null && body.length() > 0) {
                try {
                    for (int i = 0; i < body.length(); i++) {
                        JSONObject jsonObject = body.getJSONObject(i);
                        String type = jsonObject.optString("type");
                        String name = jsonObject.optString("name");
                        // Each JSON entry renames only the first catalogue bean with the same
                        // type; unknown types are skipped, and a missing type or name reads as an
                        // empty string through optString.
                        for (int j = 0; j < data.size(); j++) {
                            if (type.equals(data.get(j).getType())) {
                                data.get(j).setName(name);
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached both when the loop finishes and when a JSONException stops it, so a
                // partly applied array still marks naming as done.
                isSetName = true;
                LogUtil.d(TAG, "设置快捷功能名称");
            }
        }
    }

    /**
     * 判断全部功能列表里面是否存在某个功能
     */
    public static boolean containType(String type){
        if (data==null||data.isEmpty())
            initQuickFunction();
        for (QuickFunctionBean bean:data){
            if (bean.getType().equals(type)){
                return true;
            }
        }

        return false;
    }

    public static QuickFunctionBean getNewQuickFunctionBean(QuickFunctionBean quickFunctionBean, String rangeId) {
        // Copies only type, name, class and resource id into a new bean with the given range id,
        // so the shortcut can change without touching the catalogue bean.
        QuickFunctionBean quickBean = new QuickFunctionBean();
        quickBean.setType(quickFunctionBean.getType());
        quickBean.setName(quickFunctionBean.getName());
        quickBean.setaClass(quickFunctionBean.getaClass());
        quickBean.setResId(quickFunctionBean.getResId());
        quickBean.setRangId(rangeId);
        return quickBean;
    }

    public static List<QuickFunctionBean> getFunctionList(String quickApps, String quickAppsName) {
        // Builds only while the list is empty; once filled, the cached list is returned unchanged
        // whatever strings are passed, until a clear method runs.
        if (quickList.size() == 0) {
            LogUtil.d(TAG, "家长应用--类型=" + quickApps);
            LogUtil.d(TAG, "家长应用--名称=" + quickAppsName);

            if (TextUtils.isEmpty(quickApps) || TextUtils.isEmpty(quickAppsName)) {
                return quickList;
            }

            // Both strings must be lists or both single values; if only one of them holds a comma,
            // nothing is added.
            if (quickApps.contains(",") && quickAppsName.contains(",")) {
                String[] quickTypeArray = quickApps.split(",");
                String[] quickNameArray = quickAppsName.split(",");
                QuickFunctionBean bean;

                // Types and names pair by index, so unequal counts add nothing. For example,
                // "0,5,999" with "A,B,C" adds copies of types 0 and 5 named A and B and skips 999,
                // which the catalogue lacks.
                if (quickTypeArray.length == quickNameArray.length) {
                    for (int i = 0; i < quickTypeArray.length; i++) {
                        bean = ParentQuickFunctionProvider.getMyFunctionItem(quickTypeArray[i], quickNameArray[i]);
                        if (bean != null) {
                            // Every shortcut built here gets the range id "-1".
                            quickList.add(ParentQuickFunctionProvider.getNewQuickFunctionBean(bean, "-1"));
                        }
                    }
                }

            } else if (!quickApps.contains(",") && !quickAppsName.contains(",")) {
                QuickFunctionBean bean = ParentQuickFunctionProvider.getMyFunctionItem(quickApps, quickAppsName);
                if (bean != null) {
                    quickList.add(ParentQuickFunctionProvider.getNewQuickFunctionBean(bean, "-1"));
                }
            }
        }
        return quickList;
    }
}
