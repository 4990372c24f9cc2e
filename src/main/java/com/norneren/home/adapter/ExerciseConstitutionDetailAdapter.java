/*
 * Shows each student's exercise result as a name and a pass, fail or not-taken label. The label is
 * decided by comparing the score with maxScore.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.home.bean.StudentGradeBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 体育锻炼详细条目
 */
public class ExerciseConstitutionDetailAdapter extends CommonAdapter<StudentGradeBean>
{
	private String TAG      = ExerciseConstitutionDetailAdapter.class.getSimpleName();
	/**
	 * The only score that counts as a pass; setScore replaces it when given a numeric string.
	 * setScore does not redraw, so rows already shown keep their old labels.
	 */
	private int    maxScore = 100;

	public ExerciseConstitutionDetailAdapter(Context context, List<StudentGradeBean> mDatas, int itemLayoutId)
	{
		super(context, mDatas, itemLayoutId);
	}

	public void setScore(String score)
	{
		if (Util.isNumberString(score))
		{
			maxScore = Integer.parseInt(score);
		}
	}

	@Override
	public void convert(ViewHolder helper, StudentGradeBean item)
	{
		TextView tv_name  = helper.getView(R.id.tv_name);
		TextView tv_value = helper.getView(R.id.tv_value);

		// The student name is used when present, otherwise the nickname, and an empty string if
		// both are missing.
		String studentName = (item.getStudentName() == null ? "" : item.getStudentName());
		if (studentName.isEmpty())
		{
			studentName = item.getNickname() == null ? "" : item.getNickname();
		}
		tv_name.setText(studentName);

		String result = "没参加";
		if ("-1".equals(item.getScore()))
		{
			result = "没参加";
		}
		else if (Util.isNumberString(item.getScore()))
		{
			int score = Integer.parseInt(item.getScore());
			// With maxScore 100, "100" gives "合格" (pass) and "90" gives "不合格" (fail). "-1", null
			// or any non-numeric score keeps "没参加" (did not take part).
			if (score == maxScore)
				result = "合格";
			else
				result = "不合格";
		}

		tv_value.setText(result);
	}

	@Override
	public void onItemClick(int rId, StudentGradeBean data, int position)
	{

	}
}
