/*
 * Fills each row with a student's number, name and a score text whose form depends on the
 * evaluation method set through setQe3Method. Each bind also reapplies the row styling: 14sp text,
 * the press selector background, left gravity for the number and weight 1 for the name. Recycled
 * rows therefore always look the same.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.home.bean.StudentGradeBean2;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

/**
 * 本园印象，PMS基础素养评价adapter
 */
public class LiteracyStudentAdapter extends CommonAdapter<StudentGradeBean2> {

	private String TAG = ExerciseConstitutionDetailAdapter.class.getSimpleName();
	
	private int maxScore = 100;
	private String qe3Method = "1";
	
	public LiteracyStudentAdapter(Context context, List<StudentGradeBean2> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}
	
	/**
	 * Input that Util.isNumberString rejects leaves maxScore at its previous value, 100 at first.
	 */
	public void setScore(String score) {
		if(Util.isNumberString(score)) {
			maxScore = Integer.parseInt(score);
		}
	}
	
	/**
	 * Any value other than "1" makes convert show the score level instead of the raw score.
	 */
	public void setQe3Method(String qe3Method) {
		this.qe3Method = qe3Method;
	}

	@Override
	public void convert(ViewHolder helper, StudentGradeBean2 item) {
		
		LinearLayout ll_head = (LinearLayout) helper.getView(R.id.ll_head);
		TextView tv_head_0 = (TextView) helper.getView(R.id.tv_head_0);
		TextView tv_head_1 = (TextView) helper.getView(R.id.tv_head_1);
		TextView tv_head_2 = (TextView) helper.getView(R.id.tv_head_2);
		
		tv_head_0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv_head_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv_head_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		
		ll_head.setBackgroundResource(R.drawable.selector_common_press);
		tv_head_0.setGravity(Gravity.LEFT);
		// Setting the weight on the existing params and reassigning them lets the name column take
		// the remaining width.
		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) tv_head_1.getLayoutParams();
		para.weight = 1;
		tv_head_1.setLayoutParams(para);
		
		tv_head_0.setText(item.getStuNo() == null ? "" : item.getStuNo());
		tv_head_1.setText(item.getStuName() == null ? "" : item.getStuName());
		// Under method "1", a null score shows "没参加", "-1" shows "未评价", and any other value is
		// shown as is, e.g. "85".
		String score = item.getScore() == null ? "没参加" : item.getScore();
		if ("-1".equals(score) ) {
			score = "未评价";
		}
		
		// For any other method the raw score decides. "-1" shows "没参加", and anything else, null
		// included, shows getScoreLevel(), replacing the text chosen above.
		if(!"1".equals(qe3Method)) {
			if("-1".equals(item.getScore())) {
				score = "没参加";
			}else {
				score = item.getScoreLevel();
			}
		}
		
		tv_head_2.setText(score);
	}
	
	@Override
	public void onItemClick(int rId, StudentGradeBean2 data, int position) {}
}
