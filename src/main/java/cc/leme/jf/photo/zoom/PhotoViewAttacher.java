/*
 * Makes an ImageView pinch-zoomable and draggable by setting its image matrix directly. The drawn
 * matrix is mBaseMatrix, which fits and centres the drawable in the view, followed by mSuppMatrix,
 * which holds the user's zoom and pan; getDrawMatrix recombines them on each use. Touches go to
 * both detectors, and each scale or scroll edits mSuppMatrix. Then checkAndDisplayMatrix centres
 * or clamps the picture and applies the result. Call update after the drawable changes.
 */
package cc.leme.jf.photo.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给ImageView加上双指缩放、拖动、单击和长按：图片先按视图大小居中适配，
 * 可放大到3倍；单击图片回调OnPhotoTapListener（坐标为在图片上的比例）。
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 3.0f;

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    private OnPhotoTapListener mPhotoTapListener;
    private View.OnLongClickListener mLongClickListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mImageView.setOnTouchListener(this);
        // The view applies setImageMatrix only with the MATRIX scale type.
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);

        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        float factor = detector.getScaleFactor();
                        // Acts only while the pinch has room in its direction: at 3x a further
                        // spread is ignored, and at 1x a further pinch is ignored.
                        if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
                            // Clamping and then re-deriving the factor lands the scale exactly on
                            // a limit. Example: scale 2.8 with factor 1.2 targets 3.36, which is
                            // clamped to 3, so the factor becomes about 1.071.
                            float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                            factor = target / scale;
                            mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                            checkAndDisplayMatrix();
                        }
                        return true;
                    }
                });

        mGestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (mPhotoTapListener != null) {
                            RectF rect = getDisplayRect();
                            if (rect != null && rect.contains(e.getX(), e.getY())) {
                                // These are fractions of the displayed picture, measured from its
                                // left and top edges. Example: rect left 100, width 400, tap at x
                                // 300 gives 0.5.
                                float x = (e.getX() - rect.left) / rect.width();
                                float y = (e.getY() - rect.top) / rect.height();
                                mPhotoTapListener.onPhotoTap(mImageView, x, y);
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        if (!mScaleDetector.isInProgress()) {
                            // The distances are previous minus current position, so negating them
                            // makes the picture follow the finger.
                            mSuppMatrix.postTranslate(-distanceX, -distanceY);
                            checkAndDisplayMatrix();
                        }
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        if (mLongClickListener != null) {
                            mLongClickListener.onLongClick(mImageView);
                        }
                    }
                });
        // Before layout the view size is 0 and the base matrix stays identity, so onTouch retries
        // the fit on the first touch.
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * 图片换了之后调用：重新按视图大小适配并清除缩放
     */
    public void update() {
        updateBaseMatrix(mImageView.getDrawable());
        mSuppMatrix.reset();
        mImageView.setImageMatrix(getDrawMatrix());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // An identity base matrix is what updateBaseMatrix leaves when the view or drawable had no
        // size, so the fit is retried here.
        if (mBaseMatrix.isIdentity() && mImageView.getDrawable() != null) {
            updateBaseMatrix(mImageView.getDrawable());
            mImageView.setImageMatrix(getDrawMatrix());
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Reads only mSuppMatrix's x scale, so 1 means the fitted size; this is the value that
     * MIN_SCALE and MAX_SCALE bound.
     */
    private float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private Matrix getDrawMatrix() {
        // mDrawMatrix is shared and overwritten on each call, and getDisplayRect likewise reuses
        // mDisplayRect.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /** 图片小于视图时居中，大于时不留出空白 */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float viewWidth = mImageView.getWidth();
        float viewHeight = mImageView.getHeight();
        float dx = 0, dy = 0;
        // A picture no taller than the view is centred, and a taller one is pulled so no gap shows
        // above or below. Example: a view 800 high with a picture 600 high at top 50 gives dy =
        // 100 - 50 = 50.
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        // The correction goes into mSuppMatrix, so it carries into the next gesture.
        mSuppMatrix.postTranslate(dx, dy);
        mImageView.setImageMatrix(getDrawMatrix());
    }

    private void updateBaseMatrix(Drawable d) {
        mBaseMatrix.reset();
        if (d == null) {
            return;
        }
        float viewWidth = mImageView.getWidth();
        float viewHeight = mImageView.getHeight();
        int drawableWidth = d.getIntrinsicWidth();
        int drawableHeight = d.getIntrinsicHeight();
        if (viewWidth <= 0 || viewHeight <= 0 || drawableWidth <= 0 || drawableHeight <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        // CENTER keeps the aspect ratio and fits the whole drawable in the view, which is the 1x
        // state.
        mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    /**
     * 单击图片
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}
