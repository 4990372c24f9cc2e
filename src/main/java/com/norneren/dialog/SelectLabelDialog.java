/*
 * Pops up a full-width, centred dialog of LabelBean names as tags and reports a single tapped
 * label through SelectTimeCallback. The list constructor applies the myDialog style, drops the
 * title bar and inflates dialog_select_time with its input row hidden. showSelectDialog then shows
 * the window and builds the adapter that highlights the label matching the given text. A tap
 * reports the label's id and name, hides the keyboard and dismisses the dialog, but only if a
 * callback was set through setListenerCallback.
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

public class SelectLabelDialog extends Dialog {

	private TagFlowLayout tag_select_time;
	private List<LabelBean> mSickRows;
	private View ly_input_layout;

	private Context mContext;
	private SelectTimeCallback callback;
	/**
	 * This constructor and the theme one skip initView, leaving tag_select_time null, so
	 * showSelectDialog needs the list constructor.
	 */
	public SelectLabelDialog(Context context, boolean cancelable,
                             DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public SelectLabelDialog(Context context, int theme) {
		super(context, theme);
	}

	public SelectLabelDialog(Context context, List<LabelBean> mDatas) {
		super(context, R.style.myDialog);
		// The title feature has to be requested before setContentView runs in initView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.mContext = context;
		this.mSickRows = mDatas;
		initView();

	}

	public void showSelectDialog(String content){
		show();

		// A fresh adapter is set on every call, so the highlighted tag follows the latest content
		// value.
		tag_select_time
				.setAdapter(new TagAdapter<LabelBean>(mSickRows) {
					@Override
					public View getView(ViewGroup parent, int position,
										LabelBean s) {
						TextView tv = (TextView) LayoutInflater.from(mContext)
								.inflate(R.layout.item_select_tag, parent,
										false);

						tv.setText(s.labelname);
						// equals is called on labelname, so a null content simply highlights
						// nothing.
						if(s.labelname.equals(content)){
							tv.setTextColor(Color.parseColor("#ffffff"));
							tv.setBackgroundResource(R.drawable.checked_bg);
						}else{
							tv.setTextColor(Color.parseColor("#666666"));
							tv.setBackgroundResource(R.drawable.normal_bg);
						}
						return tv;
					}

					@Override
					public void onSelect(ViewGroup parent, View view,
										 int position) {

                            // With no callback set, a tap leaves the dialog open and reports
                            // nothing.
                            if(callback != null){
								callback.setSelectCallback(mSickRows.get(position).id,mSickRows.get(position).labelname);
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
		// The shared layout's input row is hidden because this dialog only picks from tags.
		ly_input_layout.setVisibility(View.GONE);

	}


	public interface SelectTimeCallback{

		void setSelectCallback(String id, String labelname);
	}

	public void setListenerCallback(SelectTimeCallback listenerCallback){
		this.callback = listenerCallback;
	}

	/**
	 * 隐藏键盘
	 */
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
		if (manager != null)
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
	}
}
