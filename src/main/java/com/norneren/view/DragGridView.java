/*
 * A grid whose items can be reordered by dragging. The view only tracks the gesture and moves a
 * floating snapshot, while the Callback does the hide, swap and show on the data. A touch down
 * records where the finger is, a long click then starts the drag, move events swap positions, and
 * up or cancel ends it. dragPosition is the shared state: INVALID_POSITION means no drag, and
 * while it holds a position every touch event is consumed here.
 */
package com.norneren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 可长按拖动排序的GridView：长按一项后它随手指移动（原位置隐藏），
 * 经过其他项时与之交换，松手后放下
 */
public class DragGridView extends GridView {

	private Callback callback;
	/**
	 * The position the dragged item currently occupies; it follows each swap.
	 */
	private int dragPosition = AdapterView.INVALID_POSITION;
	private ImageView dragImageView;
	private float downX, downY;
	/**
	 * Finger position inside the dragged item, so the snapshot keeps the same point under the
	 * finger.
	 */
	private int dragOffsetX, dragOffsetY;

	/**
	 * 拖动过程的回调
	 */
	public interface Callback {
		/** 放下：显示被隐藏的项 */
		void showHideView();

		/** 拖过另一项：交换位置 */
		void swapView(int oldPosition, int currentPosition);

		/** 开始拖动：隐藏被拖动的项 */
		void hideView(int position);
	}

	public DragGridView(Context context) {
		super(context);
		init();
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	private void init() {
		// Returning true consumes the long click, so no normal click follows.
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startDrag(view, position);
				return true;
			}
		});
	}

	private void startDrag(View view, int position) {
		dragPosition = position;
		// downX and downY come from the preceding ACTION_DOWN, so they must be recorded before the
		// long click fires.
		dragOffsetX = (int) (downX - view.getLeft());
		dragOffsetY = (int) (downY - view.getTop());
		// The floating snapshot needs a RelativeLayout parent and a laid-out item. Otherwise the
		// drag still runs, just without an image.
		if (getParent() instanceof RelativeLayout && view.getWidth() > 0 && view.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			dragImageView = new ImageView(getContext());
			dragImageView.setImageBitmap(bitmap);
			dragImageView.setAlpha(0.8f);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(view.getWidth(), view.getHeight());
			((RelativeLayout) getParent()).addView(dragImageView, lp);
			moveDragImage(downX, downY);
		}
		if (callback != null) {
			callback.hideView(position);
		}
	}

	private void moveDragImage(float x, float y) {
		if (dragImageView != null) {
			// Touch coordinates are relative to the grid, so the grid's own left and top convert
			// them into the parent's coordinates.
			dragImageView.setX(getLeft() + x - dragOffsetX);
			dragImageView.setY(getTop() + y - dragOffsetY);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == AdapterView.INVALID_POSITION) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				// Also recorded when the down reaches the grid itself; either way the values feed
				// the offset in startDrag.
				downX = ev.getX();
				downY = ev.getY();
			}
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			moveDragImage(ev.getX(), ev.getY());
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			// Example: dragging from 2 over 5 calls swapView(2, 5) and sets dragPosition to 5;
			// moving on over 4 then calls swapView(5, 4). Gaps between items give INVALID_POSITION
			// and are ignored.
			if (position != AdapterView.INVALID_POSITION && position != dragPosition) {
				if (callback != null) {
					callback.swapView(dragPosition, position);
				}
				dragPosition = position;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		// While dragging, every event is consumed so the grid does not scroll or click.
		return true;
	}

	private void stopDrag() {
		// Reset so that later touches go back to normal grid handling.
		dragPosition = AdapterView.INVALID_POSITION;
		// The snapshot exists only if startDrag added it to a RelativeLayout parent, so the cast
		// below holds whenever it is non-null.
		if (dragImageView != null) {
			((RelativeLayout) getParent()).removeView(dragImageView);
			dragImageView = null;
		}
		if (callback != null) {
			callback.showHideView();
		}
	}
}
