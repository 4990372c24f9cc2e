/*
 * Builds a list of sections, each with a title, a divider and a grid of function buttons, four per
 * row. The grids are rebuilt into a LinearLayout on every getView. Section 0 acts as the user's
 * own quick list: in manage mode its buttons show a minus icon, and buttons in other sections show
 * "complete" or "add" depending on whether their type appears in section 0. Taps and long presses
 * on a button pass that button's bean to the registered QuickModelCallback. hideRedPoint and
 * showRedPoint change the hasMessage flags of every bean whose type matches the given code, and
 * refresh the list only when at least one bean was changed.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.home.bean.QuickFunctionBean;
import com.norneren.home.bean.QuickModelBean;
import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

public class QuickModelAdapter extends BaseAdapter implements OnClickListener
,OnLongClickListener{

	private Context context;
	private String TAG = QuickModelAdapter.class.getSimpleName();
	/**
	 * The constructor replaces this default with the caller's list, and bindData replaces it
	 * again. The adapter then reads and changes that list object itself.
	 */
	private List<QuickModelBean> data = new ArrayList<QuickModelBean>();
	
	/**
	 * When true, the buttons show manage icons instead of red dots. setIsManageMode refreshes the
	 * list so the change is drawn at once.
	 */
	private boolean isManageMode = false;
	private String cid = "";
	
	public QuickModelAdapter(Context context, List<QuickModelBean> data) {
		super();
		this.context = context;
		this.data = data;
		cid = LemiApp.getInstance().getCid();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// A section view is inflated once and then reused through its tag. Only the title, the
			// divider and the button grid are reset on each call.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_more_function, null);
			viewHolder.tv_function = (TextView) convertView
					.findViewById(R.id.tv_function);
			viewHolder.ll_quick_btn = (LinearLayout) convertView
					.findViewById(R.id.ll_quick_btn);
			viewHolder.v_gray_divid = convertView.findViewById(R.id.v_gray_divid);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		QuickModelBean bean = data.get(position);
		List<QuickFunctionBean> quickFunctionBeans = bean.getQuickFunctionBeans();

		viewHolder.tv_function.setText(bean.getName());
		
		// The grey divider is hidden above the first section only, so it appears between sections.
		if(position == 0){
			viewHolder.v_gray_divid.setVisibility(View.GONE);
		}else {
			viewHolder.v_gray_divid.setVisibility(View.VISIBLE);
		}
		initQuickView(viewHolder.ll_quick_btn,quickFunctionBeans,position);
		return convertView;
	}

	private class ViewHolder {
		public TextView tv_function;
		public View v_gray_divid;
		public LinearLayout ll_quick_btn;
	}
	
	public interface QuickModelCallback{
		void onClickItemView(QuickFunctionBean quickFunctionBean);
		void onLongClickItemView(QuickFunctionBean quickFunctionBean);
	}
	
	private QuickModelCallback quickModelCallback = null;

	public void setQuickModelCallback(QuickModelCallback quickModelCallback) {
		this.quickModelCallback = quickModelCallback;
	}

	/**
	 * Replaces the list reference and refreshes. Any later bean changes made through hideRedPoint
	 * or showRedPoint act on this new list.
	 */
	public void bindData(List<QuickModelBean> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}
	
	public boolean isManageMode() {
		return isManageMode;
	}

	public void setIsManageMode(boolean isManageMode) {
		this.isManageMode = isManageMode;
		this.notifyDataSetChanged();
	}

	/***
	 * 初始化快捷栏
	 * 
	 */
	private void initQuickView(LinearLayout ll_quick_btn, List<QuickFunctionBean> quickButtonBeans,int position) {
		
		// data.get(0) is the list that the manage-mode check compares against. Whenever a section
		// is drawn, data therefore holds at least that first section.
		List<QuickFunctionBean> myQuickButtonBeans = data.get(0).getQuickFunctionBeans();
		
		LinearLayout lineLinear = new LinearLayout(context);
		int padding = Util.dip2px(context, 10);
		// Each button is a quarter of Util.screenWidth wide, which matches the four buttons placed
		// in each row below.
		int width = Util.screenWidth / 4;
		LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lineLp.bottomMargin = padding;
		// Buttons from the previous binding are removed before rebuilding, since the section view
		// may be reused.
		ll_quick_btn.removeAllViews();
		// The empty-list hint appears only for section 0. An empty later section takes the else
		// branch, where the loop does nothing and one empty row is added.
		if (quickButtonBeans.size() == 0 && position == 0) {
			TextView textView = new TextView(context);
			textView.setText("您还未添加任何应用，点击右上角的管理按钮后，再点下面的图标进行添加。");
			textView.setTextColor(context.getResources().getColor(R.color.common_gray_title));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.topMargin = padding;
			params.bottomMargin = padding;
			params.leftMargin = padding;
			params.rightMargin = padding;
			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			ll_quick_btn.addView(textView, params);
		}else {
			for (int i = 0; i < quickButtonBeans.size(); i++) {

				QuickFunctionBean bean = quickButtonBeans.get(i);
				// Null beans and beans with a null type are skipped without a button. Type must be
				// non-null because isContains calls equals on it.
				if (bean == null) {
					LogUtil.d(TAG, "quickButtonBean == null");
					continue;
				}
				if (bean.getType() == null) {
					LogUtil.d(TAG, "quickButtonBean getType() == null");
					continue;
				}
				LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(
						width, LayoutParams.WRAP_CONTENT);
				View itemView = LayoutInflater.from(context).inflate(
						R.layout.item_quick_model, null);

				RelativeLayout linear_quick_button = (RelativeLayout) itemView
						.findViewById(R.id.rl_quick_item);
				TextView textView = (TextView) itemView
						.findViewById(R.id.tv_quick_txt);
				ImageView iv_quick_img = (ImageView) itemView
						.findViewById(R.id.iv_quick_img);
				ImageView iv_quick_manage = (ImageView) itemView
						.findViewById(R.id.iv_quick_manage);
				ImageView iv_message = (ImageView) itemView
						.findViewById(R.id.iv_message);
				linear_quick_button.setGravity(Gravity.CENTER);
				textView.setText(bean.getName());
				
				if(isManageMode) {
					iv_quick_manage.setVisibility(View.VISIBLE);
					iv_message.setVisibility(View.GONE);
					
					// In section 0 every button gets the minus icon. In other sections the icon
					// depends on whether section 0 already holds a bean of the same type.
					if(position == 0) {
						iv_quick_manage.setImageResource(R.drawable.iv_select_quick_manage_minus);
					}else {
						if(isContains(myQuickButtonBeans, bean.getType())) {
							iv_quick_manage.setImageResource(R.drawable.iv_select_quick_manage_complete);
						}else {
							iv_quick_manage.setImageResource(R.drawable.iv_select_quick_manage_add);
						}
					}
				}else {
					iv_quick_manage.setVisibility(View.GONE);
					if (bean.isHasMessage()) {
						iv_message.setVisibility(View.VISIBLE);
					} else {
						iv_message.setVisibility(View.GONE);
					}
				}

				int resId = bean.getResId();
				// A resId of 0 or less leaves the image view with whatever its layout sets.
				if(resId > 0) {
					iv_quick_img.setImageResource(resId);
				}

				lineLinear.addView(itemView, itemLp);

				// The bean is stored as the tag so that onClick and onLongClick can hand it to the
				// callback.
				linear_quick_button.setTag(bean);
				linear_quick_button.setOnClickListener(this);
				linear_quick_button.setOnLongClickListener(this);
				// A row is closed after indexes 3, 7, 11 and so on, giving four slots per row.
				// Index i also counts skipped entries, so a skipped bean still uses up a slot in
				// the row count.
				if (i > 0 && (i + 1) % 4 == 0) {
					ll_quick_btn.addView(lineLinear, lineLp);
					lineLinear = new LinearLayout(context);
					lineLp = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lineLp.bottomMargin = padding;
				}
			}
			// With 6 beans, the row closes at i=3. Items 4 and 5 stay in lineLinear, and 6 % 4 = 2
			// adds them with the bottom margin. With 8 beans, lineLinear is the new empty row left
			// after i=7 and is added without layout params.
			if (quickButtonBeans.size() % 4 == 0) {
				ll_quick_btn.addView(lineLinear);
			} else {
				ll_quick_btn.addView(lineLinear, lineLp);
			}
		}
		
	}
	
	/**
	 * Returns false for a null or empty list. Otherwise it stops at the first bean whose type
	 * equals the given type.
	 */
	private boolean isContains(List<QuickFunctionBean> myQuickButtonBeans, String type) {
		
    	boolean contains = false;
    	if(myQuickButtonBeans == null || myQuickButtonBeans.size() == 0) {
    		
    		return contains;
    	}
    	
    	for(QuickFunctionBean quickFunctionBean : myQuickButtonBeans) {
    		
    		if(type.equals(quickFunctionBean.getType())) {
    			contains = true;
    			break;
    		}
    	}
    	
    	return contains;
    }
	
	/***
	 *  取消小红点
	 * @param jfCode 功能类型
	 */
	public void hideRedPoint(String jfCode){
		// Only beans whose type matches and whose dot is currently showing are cleared and
		// counted. Calling this twice changes nothing the second time and does not refresh.
		int runCount = 0;
		for (int i=0; i <data.size(); i++){
			List<QuickFunctionBean> functionBeans = data.get(i).getQuickFunctionBeans();
			for (int j=0; j<functionBeans.size(); j++){
				QuickFunctionBean  functionBean = functionBeans.get(j);
				// jfCode must be non-null, since equals is called on it.
				if (jfCode.equals(functionBean.getType()) && functionBean.isHasMessage()){
					data.get(i).getQuickFunctionBeans().get(j).setHasMessage(false);
					runCount += 1;
				}
			}
		}
		LogUtil.i(TAG, "hideRedPoint--runCount="+runCount);
		if (runCount >0){
			this.notifyDataSetChanged();
		}
	}
	/**
	 * 显示小红点
     * @param jfCode 功能类型
     */
	public void showRedPoint(String jfCode){
		// Every bean of the matching type is counted, even one that already shows its dot. Any
		// match in any section therefore triggers a refresh.
		int runCount = 0;
		for (int i=0; i <data.size(); i++){
			List<QuickFunctionBean> functionBeans = data.get(i).getQuickFunctionBeans();
			for (int j=0; j<functionBeans.size(); j++){
				QuickFunctionBean  functionBean = functionBeans.get(j);
				if (jfCode.equals(functionBean.getType())){
					data.get(i).getQuickFunctionBeans().get(j).setHasMessage(true);
					runCount += 1;
				}
			}
		}
		LogUtil.i(TAG, "showRedPoint--runCount="+runCount);
		if (runCount >0){
			this.notifyDataSetChanged();
		}
	}


	/**
	 * Returns the list the adapter draws from, not a copy taken by this method, so changes to it
	 * appear after the next refresh.
	 */
	public List<QuickModelBean> getData() {
		return data;
	}

	@Override
	public void onClick(View v) {
		// The tag is the bean set while the grid was built. With no callback registered, a tap
		// does nothing.
		if (v.getTag() != null) {
			if (quickModelCallback != null) {
				QuickFunctionBean bean = (QuickFunctionBean) v.getTag();
				quickModelCallback.onClickItemView(bean);
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (v.getTag() != null) {
			if (quickModelCallback != null) {
				QuickFunctionBean bean = (QuickFunctionBean) v.getTag();
				quickModelCallback.onLongClickItemView(bean);
				return true;
			}
		}
		// When no callback handled it, returning false leaves the long press unconsumed, so a
		// click may also be delivered on release.
		return false;
	}
}
