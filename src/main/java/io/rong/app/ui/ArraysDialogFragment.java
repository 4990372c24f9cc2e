/*
 * Builds an AlertDialog list from a title and items stored in the fragment's arguments, which
 * Android keeps when it recreates the fragment. The listener lives only in a field set after
 * newInstance, so it has to be set before show for taps to reach anyone.
 */
package io.rong.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * A dialog with a title and a list of options; a tap on an option tells the listener its index.
 */
public class ArraysDialogFragment extends DialogFragment {
	private OnArraysDialogItemListener listener;

	public interface OnArraysDialogItemListener {
		void OnArraysDialogItemClick(DialogInterface dialog, int which);
	}

	public static ArraysDialogFragment newInstance(String title, String[] items) {
		ArraysDialogFragment fragment = new ArraysDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putStringArray("items", items);
		fragment.setArguments(args);
		return fragment;
	}

	public ArraysDialogFragment setArraysDialogItemListener(OnArraysDialogItemListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String title = getArguments().getString("title");
		// A null title is skipped, so the dialog shows only the list.
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setItems(getArguments().getStringArray("items"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Taps are dropped while no listener is set; the list dialog still closes on the
				// tap.
				if (listener != null) {
					listener.OnArraysDialogItemClick(dialog, which);
				}
			}
		});
		return builder.create();
	}

	public void show(FragmentManager manager) {
		show(manager, getClass().getSimpleName());
	}
}
