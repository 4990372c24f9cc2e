/*
 * Presents a text-entry dialog with an optional pick-list; on confirm it passes the trimmed text
 * and the chosen list index to a callback. Arguments read in onAttach decide the content. A
 * non-empty string list shows a selector row whose tap opens a second dialog of choices, a hint
 * replaces the field's hint, and kind "2" changes the selector's label. onCreateDialog builds the
 * view from those fields, so the arguments must be set before the fragment attaches.
 */
package com.norneren.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

public class InputDialog extends DialogFragment {
    /**
     * May be null, in which case the confirm button just closes the dialog.
     */
    private Callback callback;

    private EditText et_suggest;
    private TextView tv_driver;
    private RelativeLayout rl_select_driver;
    private TextView tv_label_driver;
    private List<String> data = new ArrayList<>();
    private String kind = "";
    private String hint = "";
    private Dialog listDialog;
    /**
     * -1 means no list was supplied. initData2View sets it to 0 when a list exists, and each pick
     * updates it.
     */
    private int position = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Without arguments the defaults stand: an empty list and empty kind and hint. A missing
        // key leaves its field null, which the null check on data and the null-tolerant string
        // tests on kind and hint absorb.
        if (getArguments() != null) {
            data = getArguments().getStringArrayList("data");
            kind = getArguments().getString("kind");
            hint = getArguments().getString("hint");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_input, null);

        et_suggest = (EditText) view.findViewById(R.id.et_suggest);
        // Replaces any input filters from the layout with the emoji filter alone.
        et_suggest.setFilters(new InputFilter[]{new EmojiFilter()});

        tv_driver = (TextView) view.findViewById(R.id.tv_driver);
        tv_label_driver = (TextView) view.findViewById(R.id.tv_label_driver);
        rl_select_driver = (RelativeLayout) view.findViewById(R.id.rl_select_driver);

        if (!TextUtils.isEmpty(hint)) {
            et_suggest.setHint(hint);
        }
        initData2View();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view)
                // Add action buttons
                .setPositiveButton(getString(R.string.txt_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The field is read at click time, and the AlertDialog closes itself after
                        // either button.
                        String content = et_suggest.getText().toString().trim();
                        if (callback != null) {
                            callback.onInputComplete(content, position);
                        }

                    }
                })
                .setNegativeButton(getString(R.string.txt_cancel), null);
        return builder.create();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void initData2View() {
        if ("2".equals(kind)) {
            tv_label_driver.setText("选择维修员");
        }
        if (data != null && data.size() > 0) {
            rl_select_driver.setVisibility(View.VISIBLE);
            rl_select_driver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initPopupWindow();
                }
            });
            // The first entry is preselected, so confirming without opening the list reports index
            // 0 and shows its text.
            position = 0;
            tv_driver.setText(data.get(0));
        } else {
            rl_select_driver.setVisibility(View.GONE);
        }
    }

    /**
     * 显示下拉菜单
     */
    private void initPopupWindow() {
        // Built once and reused, so later changes to data do not reach the list.
        if (listDialog == null) {
            String[] textArray = new String[data.size()];
            for (int i = 0; i < data.size(); i++) {
                textArray[i] = data.get(i);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(textArray,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The index is stored before dismissing. The label is rewritten only
                            // when the picked text differs from what it shows.
                            position = which;
                            listDialog.dismiss();
                            String text = data.get(position);
                            if (!tv_driver.getText().toString().equals(text)) {
                                tv_driver.setText(text);
                            }
                        }
                    });
            listDialog = builder.create();
        }
        listDialog.show();
    }

    public interface Callback {
        void onInputComplete(String content, int position);
    }

}
