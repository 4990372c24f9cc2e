/*
 * Shows the courses from the launch intent as rows of three tappable labels and returns the user's
 * choice. go2SelCourseBeanActivity packs the intent extras and starts the screen for a result.
 * initData then reads the extras, and initView builds the labels through addLabelToView. `data`
 * holds every course shown, and `selectData` holds the chosen ones, matched by id and time. In
 * single mode a tap returns that course at once. In multi mode taps toggle `selectData`, the
 * select-all and reset buttons change it in bulk, and save returns it. The labels' colors are
 * updated by hand to match `selectData`.
 */
package com.norneren.mt.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Util;
import com.norneren.course.bean.CourseBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择课程
 */
@Deprecated
public class SelSingleCourseActivity extends BaseActivity implements
		View.OnClickListener {
	private String TAG = SelSingleCourseActivity.class.getSimpleName();
	// 这里有两种完全不同的数据 一种是已经选中的数据 一种是需要展示的数据 切记两种数据不能混淆
	private ArrayList<CourseBean> selectData = new ArrayList<>(); // 已经选中的课程
    /**
     * Each label's tag is an index into this list, so its order must not change once the labels
     * are built.
     */
    private List<CourseBean> data = new ArrayList<>();// 需要填充的数据
    private ImageView back;
	private Button btnSave;
	/**
	 * Decides whether a label tap toggles a course or closes the screen, and whether the save and
	 * bulk buttons are shown.
	 */
	private boolean isMultiSelect = false; // 是否是多选

	private CourseBeanClickListener CourseBeanClickListener;
	private boolean isShowAll = false;

	private LinearLayout show_label_linear;
	private TextView currentTextView;
	private View ly_select_layout;
	private TextView tv_reset, tv_select_all;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_classes2);
		// initData must run before initView, because initView reads `data` and `isMultiSelect` to
		// build labels and set visibilities.
		initData();
		initView();
	}

	/**
	 * 跳转到选择课程列表
	 * 
	 * @param isMultiSelect
	 *            是单选还是多选
	 * @param course
	 *            需要展示的课程
	 * @param selectData
	 *            需要选中的课程
	 */
	public static void go2SelCourseBeanActivity(Activity activity,
			boolean showSchool, boolean isMultiSelect, boolean isShowAll,
			ArrayList<CourseBean> course, ArrayList<CourseBean> selectData) {
		// The caller gets its result in onActivityResult under request code
		// LemiActivity.SELECT_CLASS. "selectData" is added only when non-null, so the screen then
		// starts with nothing selected.
		Intent intent = new Intent(activity, SelSingleCourseActivity.class);
		intent.putExtra("course", course);
		intent.putExtra("showSchool", showSchool);
		intent.putExtra("isMultiSelect", isMultiSelect);
		intent.putExtra("isShowAll", isShowAll);
		if (selectData != null) {
			intent.putParcelableArrayListExtra("selectData", selectData);
		}
        activity.startActivityForResult(intent, LemiActivity.SELECT_CLASS);
		activity.overridePendingTransition(R.anim.enter_righttoleft,
				R.anim.exit_righttoleft);
	}

	private void initData() {
        // Null when "course" is missing; initView then shows the empty placeholder instead of
        // labels.
        data = (List<CourseBean>) getIntent().getSerializableExtra("course");

		// 需要选中的课程
		if (getIntent().hasExtra("selectData")) {
			// Replaced only when the extra exists; otherwise the empty list from the field stays,
			// so isContainItemById finds no match.
			selectData = (ArrayList<CourseBean>) getIntent().getSerializableExtra("selectData");
        }

		isMultiSelect = getIntent().getBooleanExtra("isMultiSelect", false);
		isShowAll = getIntent().getBooleanExtra("isShowAll", false);
	}

	private void initView() {
		show_label_linear = (LinearLayout) findViewById(R.id.show_label_linear);
		ly_select_layout = findViewById(R.id.ly_select_layout);

		tv_reset = (TextView) findViewById(R.id.tv_reset);
		tv_select_all = (TextView) findViewById(R.id.tv_select_all);

		btnSave = (Button) findViewById(R.id.btn_save);
		back = (ImageView) findViewById(R.id.back);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("请选择课程");
		CourseBeanClickListener = new CourseBeanClickListener();
		if (data != null && data.size() > 0) {
			addLabelToView();
			findViewById(R.id.empty_list_item).setVisibility(View.GONE); // 隐藏此布局

		} else {
			findViewById(R.id.empty_list_item).setVisibility(View.VISIBLE);
		}
		// INVISIBLE hides the save button but keeps its space in the layout. Multi mode also shows
		// the select-all and reset bar.
		if (!isMultiSelect) {
			btnSave.setVisibility(View.INVISIBLE);
		} else {
			ly_select_layout.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.ly_loading).setVisibility(View.GONE); // 不显示加载

		back.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		tv_reset.setOnClickListener(this);
		tv_select_all.setOnClickListener(this);
	}

	private LinearLayout lineLinear;

	private void addLabelToView() {
		LinearLayout lineLinear = new LinearLayout(this);

		int dp_wh = Util.dip2px(this, 5);
		// Three labels per row, each with a left and right margin of dp_wh, give six margins. For
		// example, dp_wh = 10 px on a 1080 px screen gives (1080 - 60) / 3 = 340 px per label.
		int btnW = (Util.screenWidth - 6 * dp_wh) / 3;

		LayoutParams lineLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lineLp.topMargin = dp_wh;
		lineLp.bottomMargin = dp_wh;

		for (int i = 0; i < data.size(); i++) {
            CourseBean courseBean = data.get(i);
			// Courses without an id get no label, but index i still advances. So a skipped course
			// leaves a gap in its row; if index 1 is skipped, the first row holds only indexes 0
			// and 2.
			if (courseBean.getId() == null) {
				continue;
			}
			final TextView itemTextview = new TextView(this);
			LayoutParams itemLp = new LayoutParams(btnW,
					LayoutParams.WRAP_CONTENT);
			itemLp.leftMargin = dp_wh;
			itemLp.rightMargin = dp_wh;

			itemTextview.setPadding(0, dp_wh, 0, dp_wh);
			itemTextview.setGravity(Gravity.CENTER);
			itemTextview.setLineSpacing(3, 1);
			// Preselected courses get the white-on-red look, and every other course gets the plain
			// look.
			if (isContainItemById(courseBean.getId(), courseBean.getTime())) {
				currentTextView = itemTextview;
				itemTextview
						.setTextColor(getResources().getColor(R.color.white));
				itemTextview
						.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.shape_my_lable_solid_red));
			} else {

				itemTextview.setTextColor(getResources().getColor(
						R.color.listview_content_text_color));
				itemTextview
						.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.home_public_grwoth_dairy_black_shape));
			}

			// The click listener uses this index to look the course up in `data`.
			itemTextview.setTag(i);
			itemTextview.setOnClickListener(CourseBeanClickListener);
			itemTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);// 单位是sp
			String courseName = courseBean.getName();
            String courseTime = "";
			// The name line is grey; when a time exists it goes on a second, lighter line through
			// the HTML break.
			String beforeTitle = "<font color=\"#505050\" >" + courseName
					+ "</font>";
            if (!TextUtils.isEmpty(courseBean.getTime())) {
                courseTime = courseName + "\n" + courseBean.getTime();
				beforeTitle += "<br /><font color=\"#a0a0a0\" >"
                        + courseBean.getTime() + "</font>";
            }
            itemTextview.setText(Html.fromHtml(beforeTitle));

			lineLinear.addView(itemTextview, itemLp);

			// A row is closed after indexes 2, 5, 8 and so on, and a fresh row and its params are
			// started.
			if (i % 3 == 2) {// 每三个添加一个新行
				show_label_linear.addView(lineLinear, lineLp);
				lineLinear = new LinearLayout(this);
				lineLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				lineLp.topMargin = dp_wh;
				lineLp.bottomMargin = dp_wh;
			}

		}

		// Adds the last, partly filled row. When the index count is a multiple of three, this row
		// is empty.
		show_label_linear.addView(lineLinear, lineLp);
	}

	/**
	 * A course matches only when both id and time are equal, so one course at two times counts as
	 * two choices. TextUtils.equals treats two null times as equal.
	 */
	private boolean isContainItemById(String courseId, String courseTime) {
		for (CourseBean CourseBean : selectData) {
            if (courseId.equals(CourseBean.getId())
                    && TextUtils.equals(courseTime, CourseBean.getTime())) {
				return true;

			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;

		case R.id.tv_select_all:
			// Copies every course into `selectData`, including id-less ones that have no label,
			// then paints every label as selected.
			if (selectData != null && this.data != null) {
				selectData.clear();
                for (CourseBean courseBean : data) {
                    selectData.add(courseBean);
				}

				// Assumes every child is a row of TextViews as built by addLabelToView.
				int childCount = show_label_linear.getChildCount();
				for (int i = 0; i < childCount; i++) {
					LinearLayout linearLayout = (LinearLayout) show_label_linear
							.getChildAt(i);

					int count = linearLayout.getChildCount();

					for (int j = 0; j < count; j++) {
						TextView textView = (TextView) linearLayout
								.getChildAt(j);
						textView.setTextColor(getResources().getColor(
								R.color.white));
						textView.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.shape_my_lable_solid_red));
					}
				}
			}
			break;
		case R.id.btn_save:
			onSaveData();
			break;

		// Empties the selection and repaints every label as unselected; `data` is left as it is.
		case R.id.tv_reset:
			if (selectData != null && this.data != null) {
				selectData.clear();
				int childCount = show_label_linear.getChildCount();
				for (int i = 0; i < childCount; i++) {
					LinearLayout linearLayout = (LinearLayout) show_label_linear
							.getChildAt(i);

					int count = linearLayout.getChildCount();

					for (int j = 0; j < count; j++) {
						TextView textView = (TextView) linearLayout
								.getChildAt(j);
						textView.setTextColor(getResources().getColor(
								R.color.listview_content_text_color));
						textView.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.home_public_grwoth_dairy_black_shape));
					}
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
	}

	/**
	 * 保存数据
	 */
	private void onSaveData() {
		// Returns the chosen courses under result code 117, in the order they were picked or added
		// by select-all.
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("selectData", selectData);
		setResult(117, intent);
		finish();

		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
	}

	private class CourseBeanClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
            // In multi-select a label tap toggles the course in selectData. Otherwise the tap ends
            // the screen at once with result code 79. The
            // course fields are added to the launch intent, which is reused as the result.
            int position = (Integer) view.getTag();
            if (isMultiSelect) {
                CourseBean bean = data.get(position);
                boolean removed = false;
                // Walks backwards so that remove(k) does not shift entries not yet checked. Every
                // duplicate of the course is removed, not just the first.
                for (int k = selectData.size() - 1; k >= 0; k--) {
                    CourseBean sel = selectData.get(k);
                    if (TextUtils.equals(bean.getId(), sel.getId())
                            && TextUtils.equals(bean.getTime(), sel.getTime())) {
                        selectData.remove(k);
                        removed = true;
                    }
                }
                TextView tv = (TextView) view;
                // A removal means the course was selected, so its label reverts; otherwise the
                // course is added and highlighted.
                if (removed) {
                    tv.setTextColor(getResources().getColor(
                            R.color.listview_content_text_color));
                    tv.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.home_public_grwoth_dairy_black_shape));
                } else {
                    selectData.add(bean);
                    tv.setTextColor(getResources().getColor(R.color.white));
                    tv.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.shape_my_lable_solid_red));
                }
                return;
            }
            // Writes the course fields into the launch intent itself, so the caller gets those
            // fields along with the original launch extras.
            Intent i = getIntent();
            i.putExtra("classid", data.get(position).getId());
            i.putExtra("classname", data.get(position).getName());
            i.putExtra("time", data.get(position).getTime());
            i.putExtra("manager_id", data.get(position).getManager_id());

            setResult(LemiActivity.SELECT_CLASS, i);
            finish();
            SelSingleCourseActivity.this.overridePendingTransition(
                    R.anim.enter_lefttoright, R.anim.exit_lefttoright);

		}
	}
}
