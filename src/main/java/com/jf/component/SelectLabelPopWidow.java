/*
 * Builds a popup grid of tappable labels from a list of LabelBean items and tracks which ones are
 * selected in a shared list. Constructors store the data, column count and show-all flag before
 * initPopupWindow runs, because initView and addLabelToView read them to preselect and lay out the
 * labels. addLabelToView rebuilds the grid whenever the selection is replaced or a label is added
 * by id. A tap updates the selection list in place and, on the single-select path, closes the
 * popup and reports the label through SelectLabelCallback.
 */
package com.jf.component;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.home.bean.LabelBean;
import com.norneren.util.LabelTypeProvider;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签选择器
 */
public class SelectLabelPopWidow extends PopupWindow{
	private String TAG = SelectLabelPopWidow.class.getSimpleName() ;
	private List<LabelBean> data = new ArrayList<LabelBean>();
	/**
	 * One constructor and setSelectData store the caller's list itself rather than a copy, so taps
	 * add to and remove from that same list.
	 */
	private ArrayList<LabelBean> selectData = new ArrayList<LabelBean>() ;
	private Context context;
	private LinearLayout ll_label ;
	/**
	 * Nothing in this class sets this to true, so every tap takes the single-select path: clear,
	 * select, dismiss, report.
	 */
	private boolean isMultiSelect = false ;
	private LabelClickListener labelClickListener;
	/**
	 * The label view last drawn or tapped as selected, kept so that a single-select tap can
	 * restore its normal look.
	 */
	private TextView currentTextView ;
	
	private boolean isShowAll = false ;
	
	/**
	 * Labels per row. addLabelToView divides by it, so a value of zero would throw
	 * ArithmeticException.
	 */
	private int numColumns = 4 ;
	
	private SelectLabelCallback callback ;
	
	public void setCallback(SelectLabelCallback callback) {
		this.callback = callback;
	}
	
	public interface SelectLabelCallback{
		void onItemClick(String labelId,String labelName) ;
	}
	
	
	public SelectLabelPopWidow(Context context) {
		super(context);
		this.context = context ;
		initPopupWindow(context);
	}
	
	public SelectLabelPopWidow(Context context, List<LabelBean> data, ArrayList<LabelBean> selectData) {
		super(context);
		this.context = context ;
		this.selectData = selectData ;
		this.data = data;
		initPopupWindow(context);
	}
	
	public SelectLabelPopWidow(Context context, List<LabelBean> data, boolean isShowAll) {
		super(context);
		this.context = context ;
		this.isShowAll = isShowAll ;
		this.data = data;
		initPopupWindow(context);
	}
	
	public SelectLabelPopWidow(Context context, List<LabelBean> data, boolean isShowAll,int numColumns) {
		super(context);
		this.context = context ;
		this.isShowAll = isShowAll ;
		this.data = data;
		this.numColumns = numColumns ;
		// All fields are assigned before this call because initView reads isShowAll and data, and
		// the grid layout reads numColumns.
		initPopupWindow(context);
	}

	private void initPopupWindow(Context context) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.pop_label_type, null);
		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popwindow_item_normal));

		labelClickListener = new LabelClickListener() ;
		initView(contentView) ;
	}

	private void initView(View contentView) {
		ll_label = (LinearLayout) contentView.findViewById(R.id.ll_label) ;
		// With isShowAll set, the last data item is preselected. An empty data list makes
		// data.get(-1) throw IndexOutOfBoundsException.
		if(isShowAll && selectData != null) {
			LabelBean bean = data.get(data.size()-1) ;
			selectData.add(bean) ;
		}
		addLabelToView();
	}

	public void showLabel(String id){
		// Adds the looked-up label to the selection even if it is already there, then redraws. An
		// unknown id changes nothing and is only logged.
		LabelBean bean = LabelTypeProvider.getLabel(id);
		if(bean != null){
			selectData.add(bean);
			addLabelToView();
		}else{
			LogUtil.d(TAG,"showLabel: bean == null ,id="+id);
		}
	}

	/**
	 *
	 * @param selectData 传的是引用，可变更
	 */
	public void setSelectData(ArrayList<LabelBean> selectData) {
		this.selectData = selectData;
		addLabelToView() ;
	}

	/**
	 * 向线性布局添加标签
	 */
	private void addLabelToView(){
		// Rebuilds the grid from scratch, so the views and currentTextView match the current data
		// and selection.
		ll_label.removeAllViews();
		LinearLayout lineLinear = new LinearLayout(context) ;
		int padding = Util.dip2px(context, 5) ;
		// Leaves room for a padding on each side of every column plus one extra pair. For example,
		// a 1080 px screen with 10 px padding and 4 columns gives (1080 - 5*20)/4 = 245 px, so
		// four items with their margins span 1060 px.
		int width = (Util.screenWidth-(numColumns+1)*padding*2)/numColumns  ;
		LayoutParams lineLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) ;
		lineLp.topMargin = padding ;
		lineLp.bottomMargin = padding ;
		for (int i = 0; i < data.size(); i++) {
			LabelBean bean = data.get(i) ;
			TextView itemTextview = new TextView(context) ;
			LinearLayout.LayoutParams itemLp = new LayoutParams(width, LayoutParams.WRAP_CONTENT) ;
			itemLp.leftMargin = padding ;
			itemLp.rightMargin = padding ;
			itemTextview.setPadding(0, padding, 0, padding);
			itemTextview.setGravity(Gravity.CENTER);
			// Membership is tested with contains, which relies on LabelBean equality.
			// currentTextView ends up as the last selected label in data order.
			if(selectData.contains(bean)){
				currentTextView = itemTextview ;
				itemTextview.setTextColor(context.getResources().getColor(R.color.white));
				itemTextview.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_my_lable_solid_red));
			}else{
				itemTextview.setTextColor(context.getResources().getColor(R.color.listview_content_text_color));
				itemTextview.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
			}
			// The click handler reads this tag back as the label id.
			itemTextview.setTag(bean.id);
			itemTextview.setOnClickListener(labelClickListener);
			itemTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			String name = bean.labelname ;
			itemTextview.setText(name) ;
			
			lineLinear.addView(itemTextview, itemLp) ;
			
			// After every numColumns items, the row is closed and a fresh one started. With 8
			// items and 4 columns, rows close at i = 3 and i = 7.
			if((i+1)%numColumns == 0) {
				ll_label.addView(lineLinear, lineLp) ;
				lineLinear = new LinearLayout(context) ;
				int p = padding ;
				// In a single-column grid, the row after the last item gets zero margins, since it
				// stays empty and is still added below.
				if(i == data.size()-1 && numColumns == 1) {
					p = 0 ;
				}
				lineLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) ;
				lineLp.topMargin = p;
				lineLp.bottomMargin = p ;
			}
		}
		// Adds the final row, which is empty when the item count is a multiple of numColumns.
		ll_label.addView(lineLinear, lineLp) ;
	}
	
	private class LabelClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			String id = (String) view.getTag();
			TextView textView = (TextView) view;
			// A new bean is built from the tag and text, so contains and remove match stored
			// entries only through LabelBean equality.
			LabelBean bean = new LabelBean();
			bean.id = id ;
			bean.labelname = textView.getText().toString() ;
			if(!isMultiSelect){
				if(currentTextView != null && textView != currentTextView){
					currentTextView.setTextColor(context.getResources().getColor(R.color.listview_content_text_color));
					currentTextView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
				}
				// Single-select clears the list before testing it, so the bean below is always
				// added and highlighted, even when the already selected label is tapped again.
				if(selectData.size() > 0) {
					selectData.clear();
				}
			}
			currentTextView = textView ;
			if(!selectData.contains(bean)){
				textView.setTextColor(context.getResources().getColor(R.color.white));
				textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_my_lable_solid_red));
				selectData.add(bean) ;
			}else{
				textView.setTextColor(context.getResources().getColor(R.color.listview_content_text_color));
				textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
				selectData.remove(bean) ;
			}
			//单选情况下选完dismiss
			if(!isMultiSelect && selectData.size() > 0){
				// dismiss runs before the callback, which receives the only selected entry.
				dismiss() ;
				if(callback != null) {
					callback.onItemClick(selectData.get(0).id,selectData.get(0).labelname);
				}
			}
		}
	}
}
