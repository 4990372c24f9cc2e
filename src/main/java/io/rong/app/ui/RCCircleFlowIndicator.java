/*
 * Draws a row of page dots for an RCViewFlow: one inactive circle per view and a single active
 * circle over them at the current page. The flow links itself through setViewFlow and then reports
 * through onScrolled and onSwitched. In snap mode the active dot jumps with onSwitched; otherwise
 * it slides with the scroll offset. Each report makes the view visible and, when a fade-out time
 * is set, restarts a background FadeTimer. When that timer runs out, a slide animation plays and
 * ends by setting the view GONE. Measurement sizes the view to fit the dots.
 */
package io.rong.app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import io.rong.app.utils.FlowIndicator;
import io.rong.imkit.R;

public class RCCircleFlowIndicator extends View implements FlowIndicator, Animation.AnimationListener {
    /**
     * mRadius fixes the layout and the circle centres. The active and inactive radii start equal
     * to it, and initColors shrinks them for stroked styles so a ring stays inside the same
     * footprint.
     */
    private float mRadius = 4.0f, mRadiusInactive = 4.0f, mRadiusActive = 4.0f;
    /**
     * In the XML constructor this becomes the centre-to-centre distance between dots, which is the
     * diameter plus the configured gap; the code constructor keeps the raw 4.
     */
    private float spacing = 4.0f;
    /**
     * Number of FadeTimer loop steps, each sleeping at least one millisecond, before the indicator
     * fades; zero or less turns fading off.
     */
    private int fadeOutTime = 0;
    private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RCViewFlow viewFlow;
    /**
     * Latest horizontal scroll of the flow, scaled by flowWidth in onDraw to place the sliding
     * active dot.
     */
    private int currentScroll = 0;
    private int currentPosition = 0;
    /**
     * Width of one child of the flow; while it is zero, scroll mode keeps the active dot on the
     * first position.
     */
    private int flowWidth = 0;
    private FadeTimer timer;
    /**
     * Listener attached to the fade animation; replacing it means onAnimationEnd below no longer
     * hides the view.
     */
    public Animation.AnimationListener animationListener = this;
    private Animation animation;

    /**
     * Matched against the integer style attributes and the initColors arguments.
     */
    private static final int STYLE_STROKE = 0;
    private static final int STYLE_FILL = 1;
    private boolean mCentered = false;
    /**
     * When true the active dot jumps on onSwitched; when false it follows onScrolled.
     */
    private boolean mSnap = false;

    public RCCircleFlowIndicator(Context context) {
        super(context);
        // Without attributes the dots are white, with a filled active dot, stroked inactive dots
        // and the 4.0 radius and spacing defaults.
        initColors(Color.WHITE, Color.WHITE, STYLE_FILL, STYLE_STROKE);
    }

    public RCCircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // read the attributes from the RCCircleFlowIndicator styleable by index
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RCCircleFlowIndicator);
        // The numeric indexes address entries of the RCCircleFlowIndicator styleable array, so
        // they must follow its declared attribute order.
        int activeType = typedArray.getInt(7, STYLE_FILL);
        int activeColor = typedArray.getColor(0, Color.WHITE);
        int inactiveType = typedArray.getInt(6, STYLE_STROKE);
        int inactiveColor = typedArray.getColor(1, 0x44ffffff);

        mRadius = typedArray.getDimension(2, 4.0f);
        mRadiusActive = mRadius;
        mRadiusInactive = mRadius;
        spacing = typedArray.getDimension(3, 4.0f);
        // Example: radius 4 and gap 4 give a spacing of 12 between centres.
        spacing = mRadiusActive * 2 + spacing;
        fadeOutTime = typedArray.getInt(5, 0);
        mCentered = typedArray.getBoolean(4, false);
        mSnap = typedArray.getBoolean(8, false);
        // Must come after the radii are read, because initColors shrinks whatever radii it finds
        // when a style is stroked.
        initColors(activeColor, inactiveColor, activeType, inactiveType);
    }

    /**
     * Any inactive type other than STYLE_FILL gives a ring, and any active type other than
     * STYLE_STROKE gives a filled dot. A ring's radius loses half the stroke width. A zero
     * (hairline) width counts as 1/density, so at density 2 a radius of 4.0 becomes 3.75.
     */
    private void initColors(int activeColor, int inactiveColor, int activeType, int inactiveType) {
        switch (inactiveType) {
            case STYLE_FILL:
                mPaintInactive.setStyle(Paint.Style.FILL);
                break;
            default:
                mPaintInactive.setStyle(Paint.Style.STROKE);
                float strokeWidth = mPaintInactive.getStrokeWidth();
                if (strokeWidth==0)
                	strokeWidth = 1/getResources().getDisplayMetrics().density;
                mRadiusInactive = mRadiusInactive - strokeWidth/2f;
                break;
        }
        mPaintInactive.setColor(inactiveColor);

        switch (activeType) {
            case STYLE_STROKE:
            	 
                mPaintActive.setStyle(Paint.Style.STROKE);
                float strokeWidth = mPaintInactive.getStrokeWidth();
                if (strokeWidth==0)
                	strokeWidth = 1/getResources().getDisplayMetrics().density;
                mRadiusActive = mRadiusActive - strokeWidth/2f;
                break;
            default:
                mPaintActive.setStyle(Paint.Style.FILL);
                break;
        }
        mPaintActive.setColor(activeColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw stroked circles
        int iCount = 3;
        if (viewFlow != null)
            iCount = viewFlow.getViewsCount();

        float longOffset = 0;
        // Centre x of the first dot; each later dot sits one spacing further right.
        float xPos = getPaddingLeft() + mRadius;

        // Draw all the inactive circles
        for (int i = 0; i < iCount; i++) {
            canvas.drawCircle(xPos + i * spacing + longOffset,
                    (getPaddingTop() + mRadius), mRadiusInactive, mPaintInactive);
        }
        // we must make the scroll from the viewFlow and the current Child!
        float cx = 0;
        // Snap example: position 2 with spacing 12 puts the active dot 24 past the first. Scroll
        // example: scroll 540 over child width 360 gives 18, halfway between dots 1 and 2. A zero
        // flowWidth is skipped so there is no division by zero.
        if (mSnap) // on Snap just take the position
            cx = currentPosition * spacing;
        else if (flowWidth != 0) // and on Scroll we must move smoothly
            // between the positoins...
            cx = (currentScroll * (spacing)) / flowWidth;
        // Draw the filled circle according to the current scroll
        canvas.drawCircle((xPos + cx) + longOffset, (getPaddingTop() + mRadius),
                mRadiusActive, mPaintActive);
    }

    @Override
    public void onSwitched(View view, int position) {
        // The position is always stored, but only snap mode redraws here; otherwise onScrolled
        // moves the dot.
        currentPosition = position;
        if (mSnap) {
            setVisibility(View.VISIBLE);
            resetTimer();
            invalidate();
            return;
        }
    }

    /**
     * Links the flow and caches its child width, so view must not be null. The fade countdown also
     * starts here, so an attached indicator hides after fadeOutTime even without scrolling.
     */
    @Override
    public void setViewFlow(RCViewFlow view) {
        resetTimer();
        viewFlow = view;
        // and get the current children width
        flowWidth = viewFlow.getChildWidth();
        invalidate();
    }

    /**
     * Requires setViewFlow first, because viewFlow is read for the child width on every call. In
     * snap mode only the scroll is stored, and visibility, the timer and the redraw are left to
     * onSwitched.
     */
    @Override
    public void onScrolled(int h, int v, int oldh, int oldv) {
        currentScroll = h;
        // and recalc the childWidth, because children changed during scolling
        flowWidth = viewFlow.getChildWidth();

        if (mSnap)
            return;
        setVisibility(View.VISIBLE);
        resetTimer();
        // and invalidate after we calculated all the stuff...
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int w = measureWidth(widthMeasureSpec);
        final int h = measureHeight(heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    /**
     * EXACTLY takes the given size. Otherwise the width fits all the dots as padding + 2r +
     * (n-1)*spacing, capped by AT_MOST. Example: no padding, radius 4, five views and spacing 12
     * give 8 + 48 = 56.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int widthMode = MeasureSpec.getMode(measureSpec);
        int widthSize = MeasureSpec.getSize(measureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            result = widthSize;
        } else {
            int iCount = 3;
            if (viewFlow != null)
                iCount = viewFlow.getViewsCount();
            result = (int) (getPaddingLeft() + getPaddingRight()
                    + 2 * mRadius + (iCount - 1) * spacing);
            if (widthMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, widthSize);
            }
        }
        return result;
    }

    /**
     * Content height is one dot diameter plus vertical padding and one extra pixel; radius 4 with
     * no padding gives 9.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int heightMode = MeasureSpec.getMode(measureSpec);
        int heightSize = MeasureSpec.getSize(measureSpec);

        if (heightMode == MeasureSpec.EXACTLY) {
            result = heightSize;
        } else {
            result = (int) (2 * mRadius + getPaddingTop()
                    + getPaddingBottom() + 1);
            if (heightMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, heightSize);
            }
        }
        return result;
    }

    /**
     * Set the color to fill the circles surrounding each page indicator.
     * 
     * @param fillColor
     *            the color to use for fill
     */
    public void setFillColor(int fillColor) {
        // Changes the active dot's paint, whose fill or stroke style stays as set at construction.
        mPaintActive.setColor(fillColor);
        invalidate();
    }

    /**
     * Set the stroke color used to draw a ring around the page indicators.
     * 
     * @param strokeColor
     *            the color to use for stroke.
     */
    public void setStrokeColor(int strokeColor) {
        // Changes the inactive dots' paint; its style stays as set at construction.
        mPaintInactive.setColor(strokeColor);
        invalidate();
    }

    /**
     * Does nothing when fadeOutTime is zero or less. A running timer is rewound to zero. Otherwise
     * a new timer starts on the thread pool executor, so it does not queue behind other AsyncTasks
     * on the default serial executor.
     */
    private void resetTimer() {
        if (fadeOutTime > 0) {
            if (timer != null && timer._run)
                timer.resetTimer();
            else {
                timer = new FadeTimer();
                timer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Counts in the background until fadeOutTime is reached, then starts the fade animation on the
     * UI thread.
     */
    private class FadeTimer extends AsyncTask<Void, Void, Void> {
        private int timer = 0;
        private boolean _run = true;

        public void resetTimer() {
            timer = 0;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each step sleeps about a millisecond, and resetTimer zeroes the count from the UI
            // thread, which pushes the end back.
            while (_run) {
                try {
                    Thread.sleep(1);
                    timer += 1;
                    if (timer == fadeOutTime) {
                        _run = false;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The listener is set before starting so that onAnimationEnd sees the end.
            animation = AnimationUtils.loadAnimation(getContext(), com.teltaria.mxteacher.gardener.R.anim.slide_in);
            animation.setAnimationListener(animationListener);
            startAnimation(animation);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE frees the layout space; the next report that resets the timer sets VISIBLE again.
        this.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
