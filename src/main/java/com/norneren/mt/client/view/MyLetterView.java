/*
 * Draws the 27 index labels top to bottom in equal slots and turns touches into label picks. The
 * touch y is mapped to a slot index, and when that index changes, the listener is called, the hint
 * TextView shows the label, and the view redraws with that label highlighted. Lifting or
 * cancelling the touch clears the pick and hides the hint.
 */
package com.norneren.mt.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 列表右侧的字母索引栏：按住或滑过一个字母时回调该字母，并在提示框中显示它
 */
public class MyLetterView extends View {

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index into LETTERS of the highlighted label, or -1 when no label is touched.
	 */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public MyLetterView(Context context) {
		super(context);
	}

	public MyLetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLetterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 显示当前字母的提示框 */
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer slot height. For example, a height of 540 gives 540 / 27 = 20 px per label,
		// drawn at 14 px text size.
		int singleHeight = height / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			paint.setAntiAlias(true);
			paint.setTextSize(singleHeight * 0.7f);
			float xPos = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// Baseline at the bottom of slot i, so with 20 px slots label 0 sits on y = 20 and
			// label 1 on y = 40.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		// Same slot mapping as onDraw. For example, y = 100 on a 540 px view gives (int)(100 / 540
		// * 27) = 5, which is "E". A touch slightly above the top, such as y = -5, truncates to 0
		// and still picks "#".
		final int c = (int) (y / getHeight() * LETTERS.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			// Only a new in-range slot fires. Sliding within one label calls the listener once,
			// and touches at or past the bottom edge are ignored.
			if (oldChoose != c && c >= 0 && c < LETTERS.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Consumes every touch, so the whole gesture stays with this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
