/*
 * Displays a non-cancelable, centered upload progress dialog with a 0–100 bar, a percentage, a
 * total size in megabytes and a done amount in kilobytes. The single-argument constructor inflates
 * the layout and caches the views. Callers then push values through one of three progress methods,
 * which differ only in the title they set, and must dismiss the dialog themselves.
 */
package com.norneren.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltaria.mxteacher.gardener.R;

import java.text.DecimalFormat;

public class ShowProgressDialog extends Dialog implements
		View.OnClickListener {

    private ProgressBar mProgressBar;
    private TextView show_title_tv;
    private TextView current_percent_tv;
    private TextView file_count_size_tv;
    private TextView current_file_count_size_tv;
    /**
     * The pattern "#.##" prints at most two decimals and drops trailing zeros, so 25.0 becomes
     * "25" and 33.333 becomes "33.33".
     */
    DecimalFormat df = new DecimalFormat("#.##");

    public ShowProgressDialog(Context context) {
		super(context, R.style.myDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back presses and outside taps cannot close it, so the code running the upload owns
		// dismissal.
		setCancelable(false);
		initView();
	}

	/**
	 * These constructors skip initView, so the views stay null and the progress setters need an
	 * instance made by the first constructor.
	 */
	public ShowProgressDialog(Context context, boolean flag,
                              DialogInterface.OnCancelListener listener) {
		super(context, flag, listener);
	}

	public ShowProgressDialog(Context context, int defStyle) {
		super(context, defStyle);
	}


	private void initView() {
		initLayoutParams();
		initWidget();
		initLinstener();
	}

	private void initLayoutParams() {
		setContentView(R.layout.dialog_show_progress);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);
	}

	private void initWidget() {
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
        // A max of 100 lets the progress methods pass the percentage straight through as the bar
        // value.
        mProgressBar.setMax(100);
		current_percent_tv = (TextView) findViewById(R.id.current_percent_tv);
		file_count_size_tv = (TextView) findViewById(R.id.file_count_size_tv);
		current_file_count_size_tv = (TextView) findViewById(R.id.current_file_count_size_tv);
		show_title_tv = (TextView) findViewById(R.id.show_title_tv);
	}

	private void initLinstener() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
            break;
		}
	}

    /**
     * totalBytes is the total and doneBytes the amount done. Example: totalBytes 2097152 and
     * doneBytes 524288 give "25%", a total of "2M" and a done value of "512.0", which is in KB and
     * unformatted.
     * With totalBytes 0 the ratio is NaN or Infinity, and the int cast turns that into 0 or
     * Integer.MAX_VALUE.
     */
    public void setProgress(float totalBytes, float doneBytes){
        show_title_tv.setText(R.string.uploading_video);
        float curentPro = doneBytes/totalBytes;
        String current_percent = df.format(curentPro * 100) + "%";
        float count = totalBytes / (1024 * 1024);
        String countSize = df.format(count) + "M";
        float currentCount = doneBytes / (1024);
        String currentCountSize = currentCount + "";
        // The int cast truncates, so a ratio of 0.337 fills the bar to 33 while the text reads
        // "33.7%".
        mProgressBar.setProgress((int) ((doneBytes / totalBytes) * 100));
        current_percent_tv.setText(current_percent);
        file_count_size_tv.setText(countSize);
        current_file_count_size_tv.setText(currentCountSize);
    }

    public void setProgressText(String text){
        show_title_tv.setText(text);
    }

    /**
     * Same computation as setProgress but with the picture title. For example, totalBytes 1048576
     * and doneBytes 1048576 give "100%", "1M" and "1024.0".
     */
    public void setImageProcress(float totalBytes, float doneBytes){
        show_title_tv.setText(R.string.uploading_picture);
        float curentPro = doneBytes/totalBytes;
        String current_percent = df.format(curentPro * 100) + "%";
        float count = totalBytes / (1024 * 1024);
        String countSize = df.format(count) + "M";
        float currentCount = doneBytes / (1024);
        String currentCountSize = currentCount + "";
        mProgressBar.setProgress((int) ((doneBytes / totalBytes) * 100));
        current_percent_tv.setText(current_percent);
        file_count_size_tv.setText(countSize);
        current_file_count_size_tv.setText(currentCountSize);
    }

    /**
     * Same computation with a title supplied by the caller, which replaces the title text on every
     * call.
     */
    public void setImagesProcress(float totalBytes, float doneBytes, String showMsg){
        show_title_tv.setText(showMsg);
        float curentPro = doneBytes/totalBytes;
        String current_percent = df.format(curentPro * 100) + "%";
        float count = totalBytes / (1024 * 1024);
        String countSize = df.format(count) + "M";
        float currentCount = doneBytes / (1024);
        String currentCountSize = currentCount + "";
        mProgressBar.setProgress((int) ((doneBytes / totalBytes) * 100));
        current_percent_tv.setText(current_percent);
        file_count_size_tv.setText(countSize);
        current_file_count_size_tv.setText(currentCountSize);
    }
}
