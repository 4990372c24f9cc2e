/*
 * Keeps a static catalogue that links each quick-function code (a numeric string) to the activity
 * it opens and its home-screen icon, and builds the user's own shortcut list from it. Every lookup
 * first fills the catalogue lazily through getData or initQuickFunction. initFunctionName can
 * apply display names from a JSON array to the catalogue once. getFunctionList reads the
 * comma-separated codes and names from the LemiApp user profile and caches copies of the matching
 * catalogue entries in quickList. Both lists are shared static state that stays cached until one
 * of the clear methods empties it.
 */
package com.norneren.home;

import android.text.TextUtils;

import cc.leme.jf.mt.client.ui.FindGradeActivity;
import cc.leme.jf.mt.client.ui.HomeworkDetailActivity;
import cc.leme.jf.mt.client.ui.LibraryActivity2;
import cc.leme.jf.mt.client.ui.QueryCardActivity;
import cc.leme.jf.mt.client.ui.SchoolDinnerActivity;
import cc.leme.jf.mt.client.ui.SyllabusActivity;
import cc.leme.jf.mt.client.ui.TeacherFeedActivity;
import cc.leme.jf.mt.client.ui.WebViewActivity;

import com.norneren.classbrand.activity.ClassBrandAlbumActivity;
import com.norneren.classbrand.activity.ClassBrandAnnounceManageActivity;
import com.norneren.classbrand.activity.ClassBrandDetailActivity;
import com.norneren.classbrand.activity.ClassBrandVideoActivity;
import com.norneren.classbrand.activity.DeviceManagerActivity;
import com.norneren.classbrand.activity.DeviceStatisticsActivity;
import com.norneren.classbrand.activity.PlayManagerActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.course.activity.CourseDetailActivity;
import com.norneren.course.activity.SelectCourseMainActivity;
import com.norneren.home.activity.AttendancePieActivity;
import com.norneren.home.activity.BookMealActivity2;
import com.norneren.home.activity.ClassHonourActivity;
import com.norneren.home.activity.ClassInfoActivity2;
import com.norneren.home.activity.DeyuMainActivity;
import com.norneren.home.activity.EducationBureauMainActivity;
import com.norneren.home.activity.GrowupRecordActivity;
import com.norneren.home.activity.HabitDevelopActivity;
import com.norneren.home.activity.HabitDevelopDetailActivity;
import com.norneren.home.activity.HomeworkSubmitActivity;
import com.norneren.home.activity.InjuredListActivity;
import com.norneren.home.activity.LiExerciseConstitutionActivity;
import com.norneren.home.activity.LiMentalHealthActivity;
import com.norneren.home.activity.LiSpecialityInArtsActivity;
import com.norneren.home.activity.LiteracyListActivity;
import com.norneren.home.activity.MeetingManagementActivity;
import com.norneren.home.activity.ModeSwitchActivity;
import com.norneren.home.activity.OAListActivity;
import com.norneren.home.activity.OAListDetailActivity;
import com.norneren.home.activity.OrderNameActivity;
import com.norneren.home.activity.PersonalHonourActivity;
import com.norneren.home.activity.PracticalMainActivity;
import com.norneren.home.activity.PressOrderActivity;
import com.norneren.home.activity.SafeRiskActivity;
import com.norneren.home.activity.SchoolBusActivity;
import com.norneren.home.activity.SchoolOverActivity;
import com.norneren.home.activity.ScoreAnalyzeActivity;
import com.norneren.home.activity.SecurityManagementActivity;
import com.norneren.home.activity.SickAttentionActivity;
import com.norneren.home.activity.StudentEvaluationTypeActivity;
import com.norneren.home.activity.StudentEvaluationTypeQRActivity;
import com.norneren.home.activity.VisitManagerActivity;
import com.norneren.home.bean.QuickFunctionBean;
import com.norneren.mibase.activity.MiBaseClassActivity;
import com.norneren.mibase.activity.MiBaseDepartmentActivity;
import com.norneren.mibase.activity.MiBaseEvaluationTypeActivity;
import com.norneren.mibase.activity.MiBaseGradeActivity;
import com.norneren.mibase.activity.MiBaseHonourActivity;
import com.norneren.mibase.activity.MiBaseNavigationActivity;
import com.norneren.mibase.activity.MiBaseParentFunctionActivity;
import com.norneren.mibase.activity.MiBaseSchoolActivity;
import com.norneren.mibase.activity.MiBaseSubjectActivity;
import com.norneren.mibase.activity.MiBaseTeacherFunctionActivity;
import com.norneren.mibase.activity.MiBaseUpdateYearActivity;
import com.norneren.mibase.activity.MiBaseYearActivity;
import com.norneren.more.activity.ActivityCommentkActivity;
import com.norneren.more.activity.RemarkActivity;
import com.norneren.more.activity.StudyRecordActivity;
import com.norneren.more.activity.TeacherRecordActivity;
import com.norneren.more.activity.WatchCourseRecordActivity;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.ui.CameraListActivity;
import com.norneren.mt.client.ui.CardlogActivity;
import com.norneren.mt.client.ui.VisitorActivity;
import com.norneren.school.activity.ActivityManagementByWebActivity;
import com.norneren.school.activity.DutyActivity;
import com.norneren.school.activity.ExpressionActivity;
import com.norneren.school.activity.HomeWorkListActivity;
import com.norneren.school.activity.MeetingRoomApplyActivity;
import com.norneren.school.activity.OfficialDocumentActivity;
import com.norneren.school.activity.PrizeRecordActivity;
import com.norneren.school.activity.PrizeRecordOfStudentActivity;
import com.norneren.school.activity.SchoolLeaveManagementActivity;
import com.norneren.school.activity.StudentListActivity;
import com.norneren.school.activity.TeacherManagerActivity;
import com.norneren.school.activity.TeacherNoticeActivity;
import com.norneren.school.activity.TeacherSyllabusActivity;
import com.norneren.school.activity.TeacherWageActivity;
import com.norneren.school.activity.WeekWorkActivity;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快捷功能 提供类
 */
public class QuickFunctionProvider {

	private static String TAG = QuickFunctionProvider.class.getSimpleName();
	/**
	 * Shared catalogue of every known quick function, in ascending code order; null until the
	 * first init and emptied by clearFunctionList, after which any accessor rebuilds it with fresh
	 * beans.
	 */
	private static List<QuickFunctionBean> data;
	/**
	 * Cached copies of the user's chosen shortcuts; getFunctionList only rebuilds it while it is
	 * empty.
	 */
	private static List<QuickFunctionBean> quickList = new ArrayList<>();
	/**
	 * Marks that initFunctionName has already applied names to the current catalogue; reset by
	 * clearFunctionList because a rebuilt catalogue has new beans without those names.
	 */
	private static boolean isSetName = false;

	/**
	 * Fills the catalogue from scratch; clearing first keeps repeated calls from stacking
	 * duplicate entries. Each code appears only once, so the linear lookups below find at most one
	 * match.
	 */
	public static void initQuickFunction() {
		// The list object is created only once and reused after that, so references already held
		// by callers see the refilled contents.
		if (data == null) {
			data = new ArrayList<QuickFunctionBean>();
		}

		data.clear();
		data.add(getItem("0", TeacherNoticeActivity.class, R.drawable.iv_home_quick_teacher_notice));// 老师通知
		data.add(getItem("1", ClassBrandAnnounceManageActivity.class, R.drawable.iv_home_quick_student_notice));
		// Entries built with two classes pass both a list screen and a detail screen to the bean,
		// here the homework list and the homework detail.
		data.add(getItem("2", HomeWorkListActivity.class, HomeworkDetailActivity.class, R.drawable.iv_home_quick_publish_homework));// 发布作业
		data.add(getItem("3", FindGradeActivity.class, R.drawable.iv_home_quick_result_query));// 查询成绩
		data.add(getItem("4", TeacherFeedActivity.class, R.drawable.iv_home_quick_teacher_comments));// 老师点评
		data.add(getItem("5", SyllabusActivity.class, R.drawable.iv_home_quick_schedule));// 课程表
		data.add(getItem("8", CardlogActivity.class, R.drawable.iv_home_quick_attendance_check));// 考勤验证
		data.add(getItem("11", SchoolLeaveManagementActivity.class, R.drawable.iv_home_quick_leave_management));// 请假
		data.add(getItem("12", CameraListActivity.class, R.drawable.iv_home_quick_video_surveillance));// 摄像头监控
		data.add(getItem("13", QueryCardActivity.class, R.drawable.iv_home_qucik_student_id_card_inquiry));// 学生卡查询
		data.add(getItem("17", VisitorActivity.class, R.drawable.iv_home_quick_visiting_management));//  访客
		// The same WebViewActivity also serves code "104", so the class alone does not identify an
		// entry; the code does.
		data.add(getItem("23", WebViewActivity.class, R.drawable.iv_home_quick_questionnaire));// 问卷调查
		data.add(getItem("28", SchoolBusActivity.class, R.drawable.iv_home_car_manager));// 校车
		data.add(getItem("32", SchoolDinnerActivity.class, R.drawable.iv_home_quick_nutritious_breakfast));// 营养早餐
		data.add(getItem("34", LibraryActivity2.class, R.drawable.iv_home_quick_library));// 图书馆

		data.add(getItem("54", SecurityManagementActivity.class, R.drawable.iv_home_safe_manager));// 安全管理

		data.add(getItem("60", ExpressionActivity.class, R.drawable.iv_home_school_expression));// 校园风采
		data.add(getItem("61", StudentEvaluationTypeQRActivity.class, R.drawable.iv_home_scan_praise_icon));// 扫描点赞
		data.add(getItem("62", SchoolOverActivity.class, R.drawable.iv_home_school_over));// 校务公开
		data.add(getItem("65", ClassHonourActivity.class, R.drawable.iv_home_class_honour));// 班级荣誉
		data.add(getItem("66", PersonalHonourActivity.class, R.drawable.iv_home_personal_honour));// 个人荣誉
		data.add(getItem("67", AttendancePieActivity.class, R.drawable.iv_home_quick_attendance_pie));// 考勤饼图
		data.add(getItem("68", DeyuMainActivity.class, R.drawable.iv_home_deyu));// 德育
		data.add(getItem("69", DutyActivity.class, R.drawable.iv_home_duty));// 值日
		data.add(getItem("70", OAListActivity.class, OAListDetailActivity.class, R.drawable.iv_home_oa));// 文件管理
		data.add(getItem("71", SelectCourseMainActivity.class, CourseDetailActivity.class, R.drawable.iv_home_select_course));// 选课
		data.add(getItem("72", VisitManagerActivity.class, R.drawable.iv_home_visit_manager));// 家长来访
		data.add(getItem("73", SickAttentionActivity.class, R.drawable.iv_home_quick_sick));// 生病关注
		data.add(getItem("74", OrderNameActivity.class, R.drawable.iv_home_attendance_manager));// 考勤管理
		data.add(getItem("75", InjuredListActivity.class, R.drawable.iv_home_injured_add));// 伤残
		data.add(getItem("76", ScoreAnalyzeActivity.class, R.drawable.iv_home_score_analyze));// 成绩分析
		data.add(getItem("77", GrowupRecordActivity.class, R.drawable.iv_home_grown_log));// 成长记录
		data.add(getItem("78", BookMealActivity2.class, R.drawable.iv_home_book_meal));// 订餐

		data.add(getItem("79", MeetingManagementActivity.class, R.drawable.iv_home_meeting_management));// 会议管理
		data.add(getItem("80", PracticalMainActivity.class, R.drawable.iv_home_practical_activity));// 实践活动
		data.add(getItem("82", PlayManagerActivity.class, R.drawable.iv_home_play_management));
		data.add(getItem("83", StudentEvaluationTypeActivity.class, R.drawable.iv_home_student_evaluation));
		// Codes "100" and "101" both use ClassBrandDetailActivity as their detail screen, each
		// with a different list screen.
		data.add(getItem("100", ClassBrandVideoActivity.class, ClassBrandDetailActivity.class, R.drawable.iv_home_class_brand_video));
		data.add(getItem("101", ClassBrandAlbumActivity.class, ClassBrandDetailActivity.class, R.drawable.iv_home_class_brand_ablum));
		data.add(getItem("103", ModeSwitchActivity.class, R.drawable.home_class_brand_mode));
		data.add(getItem("104", WebViewActivity.class, R.drawable.iv_home_class_brand_watch));// 看班
		data.add(getItem("108", DeviceStatisticsActivity.class, R.drawable.iv_home_class_brand_statistics));
		data.add(getItem("109", DeviceManagerActivity.class, R.drawable.iv_home_device_activity));
		data.add(getItem("110", WatchCourseRecordActivity.class, R.drawable.iv_home_watch_record));
		data.add(getItem("111", TeacherRecordActivity.class, R.drawable.iv_home_teacher_record));
		data.add(getItem("112", StudyRecordActivity.class, R.drawable.iv_home_study_record));
		data.add(getItem("113", ActivityCommentkActivity.class, R.drawable.iv_home_activity_comment));
		data.add(getItem("114", RemarkActivity.class, R.drawable.iv_home_remark));
		data.add(getItem("115", TeacherManagerActivity.class, R.drawable.iv_home_teacher_manager));
		data.add(getItem("118", ClassInfoActivity2.class, R.drawable.iv_home_class_info));
		data.add(getItem("119", EducationBureauMainActivity.class, R.drawable.iv_home_education_bureau));
		data.add(getItem("120", TeacherWageActivity.class, R.drawable.iv_home_teacher_wage));
		data.add(getItem("121", SafeRiskActivity.class, R.drawable.iv_home_safe_risk));

		data.add(getItem("123", MiBaseDepartmentActivity.class, R.drawable.iv_home_base_department));
		data.add(getItem("124", MiBaseGradeActivity.class, R.drawable.iv_home_base_grade));
		data.add(getItem("125", MiBaseClassActivity.class, R.drawable.iv_home_base_class_management));
		data.add(getItem("126", MiBaseYearActivity.class, R.drawable.iv_home_base_year));
		data.add(getItem("127", MiBaseSubjectActivity.class, R.drawable.iv_home_base_subject));
		data.add(getItem("128", MiBaseUpdateYearActivity.class, R.drawable.iv_home_base_update_year));
		data.add(getItem("129", MiBaseHonourActivity.class, R.drawable.iv_home_base_honor));
		data.add(getItem("130", MiBaseSchoolActivity.class, R.drawable.iv_home_base_school));
		data.add(getItem("131", StudentListActivity.class, R.drawable.iv_home_base_student));
		//校园导航
		data.add(getItem("133", MiBaseNavigationActivity.class, R.drawable.iv_home_base_school_navigation));
		//学生评价基础管理
		data.add(getItem("134", MiBaseEvaluationTypeActivity.class, R.drawable.iv_home_base_evaluation_type));
		// 习惯养成
		data.add(getItem("135", HabitDevelopActivity.class, HabitDevelopDetailActivity.class, R.drawable.iv_home_habit_develop));
		// 素养管理
		data.add(getItem("136", LiteracyListActivity.class, R.drawable.iv_home_literacy_list));

		//体育锻炼
		data.add(getItem("137", LiExerciseConstitutionActivity.class, R.drawable.iv_home_exercise_constitution));
		//心理健康
		data.add(getItem("138", LiMentalHealthActivity.class, R.drawable.iv_home_mental_health));
		//艺术特长
		data.add(getItem("139", LiSpecialityInArtsActivity.class, R.drawable.iv_home_speciality_in_arts));
		data.add(getItem("140", TeacherSyllabusActivity.class, R.drawable.iv_home_teacher_syllabus));
		data.add(getItem("141", HomeworkSubmitActivity.class, R.drawable.iv_home_homework_submit));
		// 订报
		data.add(getItem("144", PressOrderActivity.class, R.drawable.iv_home_press_order));
		//基础管理-家长功能
		data.add(getItem("146", MiBaseParentFunctionActivity.class, R.drawable.iv_home_base_parent_function));

		//基础管理-老师功能
		data.add(getItem("147", MiBaseTeacherFunctionActivity.class, R.drawable.iv_home_base_teacher_function));

		data.add(getItem("151", WeekWorkActivity.class, R.drawable.iv_home_week_work));
		data.add(getItem("152", MeetingRoomApplyActivity.class, R.drawable.iv_home_meeting_room_apply));
		data.add(getItem("153", PrizeRecordActivity.class, R.drawable.iv_home_prize_record));
		data.add(getItem("154", OfficialDocumentActivity.class, R.drawable.iv_home_official_document));

		data.add(getItem("159", PrizeRecordOfStudentActivity.class, R.drawable.iv_home_homework_submit));
		data.add(getItem("160", ActivityManagementByWebActivity.class, R.drawable.iv_home_activity_managment));
	}

	/**
	 * Wraps a single-screen entry; the plain Class type lets any activity class be passed.
	 */
	private static QuickFunctionBean getItem(String type, Class cls, int resId) {
		return new QuickFunctionBean(type, cls, resId);
	}
	/**
	 * Wraps an entry that has a separate list screen and detail screen.
	 */
	private static QuickFunctionBean getItem(String type, Class listCls, Class detailCls, int resId) {
		return new QuickFunctionBean(type, listCls, detailCls, resId);
	}

	/**
	 * Returns the live shared catalogue, not a copy, so name changes made through the returned
	 * beans show up for every other caller. An empty list counts as uninitialised and triggers a
	 * rebuild.
	 */
	public static List<QuickFunctionBean> getData() {
		if (data == null || data.isEmpty()) {
			initQuickFunction();
		}
		return data;
	}

	/**
	 * 获取对应的type以及新名称 组成bean
	 */
	public static QuickFunctionBean getMyFunctionItem(String type, String name) {
		// Returns the shared catalogue bean itself after renaming it. The new name therefore stays
		// on the catalogue entry and is seen by later lookups. A null type throws
		// NullPointerException, and an unknown code returns null.
		List<QuickFunctionBean> list = getData();
		for (QuickFunctionBean itemBean : list) {
			if (type.equals(itemBean.getType())) {
				itemBean.setName(name);
				return itemBean;
			}
		}
		return null;
	}

	/**
	 * 获取对应的type组成的bean
	 */
	public static QuickFunctionBean getMyFunctionItem(String type) {
		// Plain lookup by code that leaves the name alone and returns the shared bean, or null
		// when no entry has that code. type must be non-null.
		List<QuickFunctionBean> list = getData();
		for (QuickFunctionBean itemBean : list) {
			if (type.equals(itemBean.getType())) {
				return itemBean;
			}
		}
		return null;
	}

	/**
	 * 获取满足条件的类型对应的bean
	 */
	public static QuickFunctionBean getOtherFunctionItem(String type) {
		// Does the same linear search as getMyFunctionItem(String) and returns the shared
		// catalogue bean or null.
		List<QuickFunctionBean> list = getData();
		for (QuickFunctionBean itemBean : list) {
			if (type.equals(itemBean.getType())) {
				return itemBean;
			}
		}
		return null;
	}

	/**
	 * 获取我的快捷功能列表
	 */
	public static List<QuickFunctionBean> getFunctionList() {
		// Builds the list only while it is empty. A profile that yields no matches leaves it
		// empty, so each later call tries again.
		if (quickList.size() == 0) {
			// The profile holds two parallel strings: shortcut codes and their display names, each
			// joined by commas.
			String typeStr = LemiApp.getInstance().getMy().getShortcutkeys();
			String nameStr = LemiApp.getInstance().getMy().getShortcutkeystr();
			LogUtil.d(TAG, "我的应用--类型="+typeStr);
			LogUtil.d(TAG, "我的应用--名称="+nameStr);
			// A missing code string or name string gives an empty list rather than an error.
			if (TextUtils.isEmpty(typeStr) || TextUtils.isEmpty(nameStr)) {
				return quickList;
			}

			// Both strings must agree on having commas. For example "3,5" with "Grades" matches
			// neither branch and yields nothing.
			if (typeStr.contains(",") && nameStr.contains(",")) {
				// String.split drops trailing empty pieces, so "3,5," and "Grades,Timetable," both
				// give two elements.
				String[] typeArray = typeStr.split(",");
				String[] nameArray = nameStr.split(",");
				// Codes and names are paired by position, so mismatched counts abort the whole
				// build. For example, three codes with two names return the still-empty list.
				if (typeArray.length != nameArray.length) {
					return quickList;
				}
				for (int i = 0; i < typeArray.length; i++) {
					// Unknown codes return null and are skipped, so the list can be shorter than
					// the profile string. For example "3,999" with "Grades,X" yields only the
					// grade-query entry, named "Grades".
					QuickFunctionBean itemBean = getMyFunctionItem(typeArray[i], nameArray[i]);

					if (itemBean != null) {
						// Adds a copy tagged with rangId "-1" instead of the catalogue bean, so
						// the catalogue entry keeps no rangId.
						QuickFunctionBean quickBean = getNewQuickFunctionBean(itemBean, "-1");
						quickList.add(quickBean);
					}
				}
			} else if (!typeStr.contains(",") && !nameStr.contains(",")) {
				// A single code with no comma, such as "5" with "Timetable", yields at most one
				// entry.
				QuickFunctionBean itemBean = getMyFunctionItem(typeStr, nameStr);
				if (itemBean != null) {
					QuickFunctionBean quickBean = getNewQuickFunctionBean(itemBean, "-1");
					quickList.add(quickBean);
				}
			}
		}
		return quickList;
	}

	/**
	 * 获取我的前七条快捷功能列表
	 */
	public static List<QuickFunctionBean> get7FunctionList() {
		// Shares getFunctionList's cache, so the first call may build quickList from the profile.
		List<QuickFunctionBean> list = getFunctionList();
		if (list.size() > 7) {
			// subList returns a view backed by quickList, not a copy. With ten shortcuts this
			// returns the first seven as a live window onto the cached list.
			list = list.subList(0, 7);
		}
		return list;
	}

	/**
	 * Full reset of both lists and the name flag. The next getData builds fresh catalogue beans,
	 * and initFunctionName can then apply names again.
	 */
	public static void clearFunctionList() {
		isSetName = false;
		if (data != null) {
			data.clear();
		}
		if (quickList != null) {
			quickList.clear();
		}
	}

	/**
	 * Drops only the user's shortcuts; the catalogue keeps its beans and any names already set.
	 * The next getFunctionList re-reads the profile.
	 */
	public static void clearMyFunctionList() {
		if (quickList != null) {
			quickList.clear();
		}
	}

	/**
	 * Lets callers force the name flag; passing false allows initFunctionName to apply names again
	 * without rebuilding the catalogue.
	 */
	public static void setIsSetName(boolean isSetName) {
		QuickFunctionProvider.isSetName = isSetName;
	}

	/**
	 * 初始化快捷功能名称
	 * @param jsonArray
	 */
	public static void initFunctionName(JSONArray jsonArray) {
		// The catalogue must exist before names can be attached, so it is built first, even when
		// the call then returns early.
		if (data == null || data.isEmpty()) {
			initQuickFunction();
		}

		// Names are applied once per catalogue; later calls are ignored until the flag is reset.
		if (isSetName) {
			LogUtil.d(TAG, "已经设置过快捷功能名称");
			return;
		}
		// A null or empty array returns before the flag is set, so a later call that has data can
		// still apply names.
		if (jsonArray == null || jsonArray.length() <= 0) {
			return;
		}
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				// optString gives an empty string when a key is absent; an empty type matches no
				// catalogue code, so that element is skipped.
				String type = item.optString("type");
				String name = item.optString("name");
				for (int j = 0; j < data.size(); j++) {
					// Break after the first match is enough because each code appears only once in
					// the catalogue. Codes in the array with no catalogue entry are ignored.
					if (type.equals(data.get(j).getType())) {
						data.get(j).setName(name);
						break;
					}
				}
			}
		} catch (JSONException e) {
			// getJSONObject throws when an element is not an object. Names applied before that
			// element are kept and the rest are skipped.
			e.printStackTrace();
		}
		// Runs even after a JSONException, so a partly applied set of names still counts as done.
		isSetName = true;
		LogUtil.d(TAG, "设置快捷功能名称");
	}
	
	/**
	 * 检测是否存在type
	 * @param type
	 * @return
	 */
	public static boolean containType(String type) {
		// Builds the catalogue lazily like the other lookups, then scans it in order.
		if (data == null || data.isEmpty()) {
			initQuickFunction();
		}
		for (QuickFunctionBean bean : data) {
			// The equals call is made on the catalogue code, so a null argument simply returns
			// false instead of throwing.
			if (bean.getType().equals(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 根据模块编号和入口生成新的bean
	 * @param itemBean
	 * @param rangId
	 * @return
     */
	public static QuickFunctionBean getNewQuickFunctionBean(QuickFunctionBean itemBean, String rangId) {

		// Builds a new, separate bean, so setting rangId or later renaming the copy leaves the
		// shared catalogue entry untouched.
		QuickFunctionBean quickBean = new QuickFunctionBean();
		quickBean.setType(itemBean.getType());
		quickBean.setName(itemBean.getName());
		// Only the type, name, main class, icon and rangId are set on the copy. Any other value
		// the catalogue bean carries is not transferred by this method.
		quickBean.setaClass(itemBean.getaClass());
		quickBean.setResId(itemBean.getResId());
		// getFunctionList always passes "-1" here for the entries it builds from the profile.
		quickBean.setRangId(rangId);

		return quickBean;
	}
}
