/*
 * Lets the user pick preset reasons as tags or type a free-text reason, but not both, and returns
 * the result to the hosting activity. Six LabelBeans with ids "1" to "6" are built when the field
 * is initialised, and the constructor wraps them in a TagAdapter that records selections in
 * mSelectSick. Typing text or pressing the clear button empties the selection and sets the adapter
 * again. While text is present, a tag tap is refused with a toast. Confirm passes the selection
 * and the trimmed text to the activity and then clears the list.
 */
package com.norneren.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cc.leme.jf.view.TagAdapter;
import cc.leme.jf.view.TagFlowLayout;

import com.norneren.client.util.Util;
import com.norneren.home.bean.LabelBean;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class SelectSicnReasonDialog extends DialogFragment implements
		TextWatcher, View.OnClickListener {

	private TagFlowLayout class_name_layout;
	private TagAdapter tagAdapter;
	private EditText editText;
	private View ly_input_layout;
	private TextView tv_clear;


	/**
	 * Field initialisers run in order, so mSickRows is still null when getSickList is called, and
	 * the preset list is always built.
	 */
	private List<LabelBean> mSickRows = getSickList();
	private List<LabelBean> mSelectSick = new ArrayList<LabelBean>();
	private Context context;
	private String content;

	public SelectSicnReasonDialog() {
		// The no-argument form starts with no text and no context; onAttach then supplies the
		// activity as the context field.
		this(null, null);
	}

	@SuppressLint("ValidFragment")
	public SelectSicnReasonDialog(String content, Context context) {
		this.context = context;
		this.content = content;
		tagAdapter = new TagAdapter<LabelBean>(mSickRows) {
			@Override
			public View getView(ViewGroup parent, int position, LabelBean s) {
				TextView tv = (TextView) LayoutInflater.from(context)
						.inflate(R.layout.item_sick_tag, parent, false);
				tv.setText(s.labelname);
				return tv;
			}

			@Override
			public void onSelect(ViewGroup parent, View view, int position) {
				// Typed text takes precedence: while the trimmed text is non-empty, a tap only
				// shows a toast and the tag is not recorded.
				if (editText.getText().toString().trim().length() > 0) {
					Util.toast("请先清除其它原因");
				} else {
					if (!mSelectSick.contains(mSickRows.get(position))) {
						mSelectSick.add(mSickRows.get(position));
					}
				}
			}

			@Override
			public void onUnSelect(ViewGroup parent, View view, int position) {
				if (mSelectSick.contains(mSickRows.get(position))) {
					mSelectSick.remove(mSickRows.get(position));
				}
			}

		};
	}

	private List<LabelBean> getSickList() {
		ArrayList<LabelBean> list = null;
		if (mSickRows == null) {
			list = new ArrayList<LabelBean>();
			list.add(new LabelBean("1", "发热"));
			list.add(new LabelBean("2", "腹泻"));
			list.add(new LabelBean("3", "结膜红肿"));
			list.add(new LabelBean("4", "皮疹"));
			list.add(new LabelBean("5", "黄疸"));
			list.add(new LabelBean("6", "受伤"));
		}

		return list;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any non-empty text, even whitespace only, drops existing tag picks, and the adapter is
		// set on the layout again so the tags are rebuilt.
		if (editText != null) {
			if (editText.getText().toString().length() > 0 ) {
				if(mSelectSick.size() > 0){
					mSelectSick.clear();
					if (class_name_layout != null) {
						class_name_layout.setAdapter(tagAdapter);
					}
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		// Emptying the text fires afterTextChanged, but empty text changes nothing there, so the
		// selection is cleared explicitly here.
		editText.setText("");
		mSelectSick.clear();
		if (class_name_layout != null) {
			class_name_layout.setAdapter(tagAdapter);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A context passed to the constructor is kept; only a missing one is replaced by the
		// activity.
		if (context == null) {
			context = activity;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_select_class, null);
		class_name_layout = (TagFlowLayout) view
				.findViewById(R.id.class_name_layout);
		editText = (EditText) view.findViewById(R.id.et_input_reason);
		ly_input_layout = view.findViewById(R.id.ly_input_layout);
		ly_input_layout.setVisibility(View.VISIBLE);
		tv_clear = (TextView) view.findViewById(R.id.tv_clear);
		tv_clear.setOnClickListener(this);
		// The emoji filter is set before the initial text, so content also passes through it.
		editText.setFilters(new InputFilter[] { new EmojiFilter() });
		// The watcher is added before setText(content), so non-empty initial text clears any
		// selection made earlier.
		editText.addTextChangedListener(this);
		editText.setText(content);
		class_name_layout.setAdapter(tagAdapter);

		builder.setView(view)
				.setPositiveButton(getString(R.string.txt_confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								SumbitInputListener listener = (SumbitInputListener) getActivity();
								// The activity must implement SumbitInputListener; it receives the
								// same list that is cleared right after the call, along with the
								// trimmed text.
								listener.onInputComplete(mSelectSick,
										editText.getText().toString().trim());
								mSelectSick.clear();
								hideSoftInputView();
							}
						})
				.setNegativeButton(getString(R.string.txt_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								hideSoftInputView();

							}
						});

		return builder.create();

	}

	/**
	 * 隐藏键盘
	 */
	public void hideSoftInputView() {
		// Uses the context field, which holds either the constructor's argument or the attached
		// activity.
		InputMethodManager manager = ((InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		if (manager != null)
			if (getDialog().getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getDialog().getCurrentFocus()
						.getWindowToken(), 0);
	}

	/**
	 * 外部改变内容
	 */
	public void setContent(String content) {
		// Before onCreateDialog has run there is no EditText, so the call is ignored; the content
		// given to the constructor is what fills the box when the dialog is created.
		if (editText != null) {
			editText.setText(content);
		}
	}

	/**
	 * 显示dialog
	 */
	public void showDialog(FragmentManager fragmentManager, String tag) {
		show(fragmentManager, tag);
	}

	public interface SumbitInputListener {
		public void onInputComplete(List<LabelBean> selectSickList, String sicnReason);
	}

}
