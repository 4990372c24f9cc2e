/*
 * Draws three concentric rings and, while running, a 60-degree filled sector whose start angle
 * advances 3 degrees about every 16 ms. start posts mRotateRunnable on the view. Each run moves
 * the angle, redraws and reposts itself until isRunning is cleared. stop clears the flag and
 * removes pending runs, and detaching from the window calls stop.
 */
package cc.leme.jf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫描中的雷达：start()后扫描线不停旋转，stop()后停下
 */
public class RadarView extends View {

    private static final int DEGREE_STEP = 3;
    private static final long FRAME_DELAY = 16;

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mDegree = 0;
    private boolean isRunning = false;

    private final Runnable mRotateRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRunning) {
                // The angle wraps at 360, so one turn takes 120 frames, about 1.9 s at the 16 ms
                // delay.
                mDegree = (mDegree + DEGREE_STEP) % 360;
                invalidate();
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public RadarView(Context context) {
        super(context);
        init();
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(2);
        mCirclePaint.setColor(Color.parseColor("#66ffffff"));
        mSweepPaint.setStyle(Paint.Style.FILL);
        mSweepPaint.setColor(Color.parseColor("#5533b5e5"));
    }

    public void start() {
        // The guard keeps repeated start calls from posting a second runnable, which would double
        // the speed.
        if (!isRunning) {
            isRunning = true;
            post(mRotateRunnable);
        }
    }

    public void stop() {
        isRunning = false;
        // Removing the pending run matters: without it, a stop quickly followed by start would
        // leave two runs looping.
        removeCallbacks(mRotateRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is half the shorter side, and the rings are at 1/3, 2/3 and the full radius.
        float radius = Math.min(cx, cy);
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3f, mCirclePaint);
        }
        if (isRunning) {
            canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, mDegree, 60, true, mSweepPaint);
        }
    }
}
