/*
 * Lets the single child be dragged past the top or bottom edge and springs it back on release.
 * onLayout records the child's normal bounds, dispatchTouchEvent shifts the child by half the drag
 * while the scroll is at an end, and on up or cancel it restores the bounds and animates the
 * return. Every event still reaches ScrollView, so normal scrolling keeps working.
 */
package cc.leme.jf.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 到顶或到底后还能继续拉动，松手后内容弹回原位的ScrollView
 */
public class BounceScrollView extends ScrollView {

    private static final float MOVE_FACTOR = 0.5f;
    private static final int ANIM_TIME = 300;

    private View contentView;
    /**
     * Normal bounds of the child, refreshed after each layout and used as the base for every
     * shifted layout.
     */
    private final Rect originalRect = new Rect();
    private float startY;
    private boolean isMoved = false;

    public BounceScrollView(Context context) {
        super(context);
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (contentView != null) {
            originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(),
                    contentView.getBottom());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isMoved) {
                    // The child is laid back out at once; the animation starts at the old offset
                    // and runs to 0, so the jump looks like a slide.
                    TranslateAnimation anim = new TranslateAnimation(0, 0,
                            contentView.getTop() - originalRect.top, 0);
                    anim.setDuration(ANIM_TIME);
                    contentView.startAnimation(anim);
                    contentView.layout(originalRect.left, originalRect.top, originalRect.right,
                            originalRect.bottom);
                    isMoved = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getY() - startY;
                // At the top only a downward drag (deltaY > 0) counts, at the bottom only an
                // upward one.
                boolean atTop = getScrollY() == 0;
                boolean atBottom = contentView.getHeight() <= getHeight() + getScrollY();
                if ((atTop && deltaY > 0) || (atBottom && deltaY < 0)) {
                    // The drag is halved, e.g. pulling 100 px down moves the child 50 px.
                    int offset = (int) (deltaY * MOVE_FACTOR);
                    contentView.layout(originalRect.left, originalRect.top + offset,
                            originalRect.right, originalRect.bottom + offset);
                    isMoved = true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
