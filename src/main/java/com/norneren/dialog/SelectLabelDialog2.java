/*
 * Shows LabelBean names as tags in a full-width, centred dialog and reports one tapped label
 * through SelectTimeCallback, using the sick-tag item layout and backgrounds. The list constructor
 * styles the window and inflates dialog_select_time with its input row hidden. showSelectDialog
 * then displays the dialog and binds an adapter that highlights the label whose name equals the
 * given text. When a callback is registered, a tap fires both callback overloads, hides the
 * keyboard and dismisses the dialog.
 */
package com.norneren.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cc.leme.jf.view.TagAdapter;
import cc.leme.jf.view.TagFlowLayout;

import com.norneren.home.bean.LabelBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class SelectLabelDialog2 extends Dialog {

	private TagFlowLayout tag_select_time;
	private List<LabelBean> mSickRows;
	private View ly_input_layout;

	private Context mContext;
	private SelectTimeCallback callback;

	public SelectLabelDialog2(Context context, boolean cancelable,
                              DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public SelectLabelDialog2(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Only this constructor runs initView, so it is the one that leaves tag_select_time ready for
	 * showSelectDialog.
	 */
	public SelectLabelDialog2(Context context, List<LabelBean> mDatas) {
		super(context, R.style.myDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.mContext = context;
		this.mSickRows = mDatas;
		initView();

	}

	public void showSelectDialog(String content){
		show();

		tag_select_time
				.setAdapter(new TagAdapter<LabelBean>(mSickRows) {
					@Override
					public View getView(ViewGroup parent, int position,
										LabelBean s) {
						TextView tv = (TextView) LayoutInflater.from(mContext)
								.inflate(R.layout.item_sick_tag, parent,
										false);

						tv.setText(s.labelname);
						// A label whose name equals content gets the checked style, and every
						// other label is set to the normal style, so each rebuilt tag shows the
						// current choice.
						if(s.labelname.equals(content)){
							tv.setTextColor(Color.parseColor("#ffffff"));
							tv.setBackgroundResource(R.drawable.checked_sick_bg);
						}else{
							tv.setTextColor(Color.parseColor("#666666"));
							tv.setBackgroundResource(R.drawable.normal_sick_bg);
						}
						return tv;
					}

					@Override
					public void onSelect(ViewGroup parent, View view,
										 int position) {

                            if(callback != null){
								// Both overloads are called in turn, so an implementer receives
								// the id and name first and then the whole bean for the same tap.
								callback.setSelectCallback(mSickRows.get(position).id,mSickRows.get(position).labelname);
								callback.setSelectCallback(mSickRows.get(position));
								hideSoftInputView();
								dismiss();
							}

					}

					@Override
					public void onUnSelect(ViewGroup parent, View view,
										   int position) {

					}

				});

	}

	private void initView(){
		initLayoutParams();
		initButton();
	}

	private void initLayoutParams(){
		this.setContentView(R.layout.dialog_select_time);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();//获得对话框的属性

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;//设置宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//设置高度

		lp.gravity = (Gravity.CENTER);//设置位置
		getWindow().setAttributes(lp);
	}

	private void initButton(){
		tag_select_time = (TagFlowLayout) findViewById(R.id.tag_select_time);
		ly_input_layout = findViewById(R.id.ly_input_layout);
		ly_input_layout.setVisibility(View.GONE);

	}


	public interface SelectTimeCallback{

		void setSelectCallback(String id, String labelname);
		/**
		 * Lets the receiver take the full LabelBean rather than only its id and name.
		 */
		void setSelectCallback(LabelBean labelBean);//病症封装对象
	}

	public void setListenerCallback(SelectTimeCallback listenerCallback){
		this.callback = listenerCallback;
	}

	/**
	 * 隐藏键盘
	 */
	public void hideSoftInputView() {
		// getCurrentFocus is null when no view in the dialog holds focus; then there is no window
		// token and nothing is hidden.
		InputMethodManager manager = ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
		if (manager != null)
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
	}
}
