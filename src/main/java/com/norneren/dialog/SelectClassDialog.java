/*
 * Shows an alert dialog listing the given classes as selectable tags and hands the picked ones to
 * the hosting activity. The constructor builds a TagAdapter whose select and unselect callbacks
 * keep mSelectClass in step with the tags. onCreateDialog attaches that adapter to the inflated
 * TagFlowLayout. The confirm button casts the activity to SumbitInputListener and passes it the
 * selection list, so the activity must implement that interface or the cast throws
 * ClassCastException.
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

import cc.leme.jf.client.model.Classes;
import cc.leme.jf.view.TagAdapter;
import cc.leme.jf.view.TagFlowLayout;

import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class SelectClassDialog extends DialogFragment {

	private TagFlowLayout class_name_layout;
	private TagAdapter tagAdapter;

	private List<Classes> mClassRows = new ArrayList<Classes>();
	private List<Classes> mSelectClass = new ArrayList<Classes>();

	@SuppressLint("ValidFragment")
	public SelectClassDialog(List<Classes> mClassRows) {
		this.mClassRows = mClassRows;
		mSelectClass.clear();
		// Tag views are inflated through getActivity(), so getView only works once the fragment is
		// attached; the adapter reaches the layout only in onCreateDialog.
		tagAdapter = new TagAdapter<Classes>(mClassRows) {
			@Override
			public View getView(ViewGroup parent, int position, Classes s) {
				TextView tv = (TextView) getActivity().getLayoutInflater()
						.inflate(R.layout.item_select_tag, parent, false);
				tv.setText(s.getClassname());
				return tv;
			}

			@Override
			public void onSelect(ViewGroup parent, View view, int position) {
				// The contains check keeps a class from being added twice if the layout reports
				// the same selection again.
				if (!mSelectClass.contains(mClassRows.get(position))) {
					mSelectClass.add(mClassRows.get(position));
				}
			}

			@Override
			public void onUnSelect(ViewGroup parent, View view, int position) {
				if (mSelectClass.contains(mClassRows.get(position))) {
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
								// The same list object is passed on every confirm and is not
								// cleared here, so the receiver keeps seeing later changes to it.
								SumbitInputListener listener = (SumbitInputListener) getActivity();
								listener.onInputComplete(mSelectClass);
							}
						})
				.setNegativeButton(getString(R.string.txt_cancel), null);

		return builder.create();

	}

	public interface SumbitInputListener {
		public void onInputComplete(List<Classes> mClassRows);
	}

}
