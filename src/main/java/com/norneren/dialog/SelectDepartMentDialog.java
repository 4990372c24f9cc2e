/*
 * Presents HonourLabelBean groups as selectable tags in an alert dialog and reports the chosen
 * ones to the hosting activity. Selecting or unselecting a tag flips the bean's state string
 * between "1" and "0" and adds it to or removes it from mSelectClass, so the beans passed in are
 * changed directly. On confirm the activity, which must implement SumbitInputListener, receives
 * mSelectClass, and the list is then cleared.
 */
package com.norneren.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.leme.jf.view.TagAdapter;
import cc.leme.jf.view.TagFlowLayout;

import com.norneren.home.bean.HonourLabelBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class SelectDepartMentDialog extends DialogFragment {

	private TagFlowLayout class_name_layout;
	private TagAdapter tagAdapter;

	private List<HonourLabelBean> mClassRows = new ArrayList<HonourLabelBean>();
	private List<HonourLabelBean> mSelectClass = new ArrayList<HonourLabelBean>();

	@SuppressLint("ValidFragment")
	public SelectDepartMentDialog(List<HonourLabelBean> mClassRows) {
		this.mClassRows = mClassRows;
		mSelectClass.clear();
		// The adapter wraps the caller's list, so tag positions index straight into mClassRows.
		tagAdapter = new TagAdapter<HonourLabelBean>(mClassRows) {
			@Override
			public View getView(ViewGroup parent, int position, HonourLabelBean s) {
				TextView tv = (TextView) getActivity().getLayoutInflater()
						.inflate(R.layout.item_sick_tag, parent, false);
				tv.setText(s.getGroupname());
				return tv;
			}

			@Override
			public void onSelect(ViewGroup parent, View view, int position) {
				if (!mSelectClass.contains(mClassRows.get(position))) {
					// The state is written onto the shared bean, so the caller's list records the
					// choice even before confirm is pressed.
					mClassRows.get(position).setState("1");
					mSelectClass.add(mClassRows.get(position));
				}
			}

			@Override
			public void onUnSelect(ViewGroup parent, View view, int position) {
				if (mSelectClass.contains(mClassRows.get(position))) {
					mClassRows.get(position).setState("0");
					mSelectClass.remove(mClassRows.get(position));
				}
			}

		};
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_select_class, null);
		class_name_layout = (TagFlowLayout) view
				.findViewById(R.id.class_name_layout);

		class_name_layout.setAdapter(tagAdapter);

		builder.setView(view)
				.setPositiveButton(getString(R.string.txt_confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								SumbitInputListener listener = (SumbitInputListener) getActivity();
								// The listener gets the same list instance that is cleared on the
								// next line, so it must copy the contents during the call if it
								// needs them afterwards.
								listener.onInputComplete(mSelectClass);
								mSelectClass.clear();
							}
						})
				.setNegativeButton(getString(R.string.txt_cancel), null);
		return builder.create();

	}

	public interface SumbitInputListener {
		public void onInputComplete(List<HonourLabelBean> labelBeans);
	}

}
