/*
 * Draws a vertical bar with one segment per step of the music stream's volume and sets the level
 * from the touch height. init reads the stream's maximum and current volume. onTouchEvent maps y
 * to a level, redraws and passes the level to the listener, and onDraw fills the segments below
 * the level. The view itself never changes the system volume.
 */
package cc.leme.jf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖直的音量条：格数为媒体音量的最大值，点或滑动设置音量并回调OnVolumeChangedListener
 */
public class MixinSoundView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mMaxVolume = 15;
    private int mIndex = 0;
    private OnVolumeChangedListener mOnVolumeChangedListener;

    public interface OnVolumeChangedListener {
        void setYourVolume(int index);
    }

    public MixinSoundView(Context context) {
        super(context);
        init(context);
    }

    public MixinSoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            // Kept at least 1 because onDraw divides the height by it.
            mMaxVolume = Math.max(1, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            mIndex = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    public void setOnVolumeChangeListener(OnVolumeChangedListener listener) {
        mOnVolumeChangedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight();
        if (height <= 0) {
            return true;
        }
        // The bottom is 0 and the top is mMaxVolume, rounded to the nearest step. Example: height
        // 300, max 15, touch at y 100 gives 10 + 0.5, so 10.
        int index = (int) ((height - event.getY()) * mMaxVolume / height + 0.5f);
        index = Math.max(0, Math.min(mMaxVolume, index));
        // Only a changed level redraws and calls the listener, so a drag within one step reports
        // once.
        if (index != mIndex) {
            mIndex = index;
            invalidate();
            if (mOnVolumeChangedListener != null) {
                mOnVolumeChangedListener.setYourVolume(mIndex);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getHeight() / (float) mMaxVolume;
        for (int i = 0; i < mMaxVolume; i++) {
            mPaint.setColor(i < mIndex ? Color.parseColor("#33b5e5") : Color.parseColor("#55ffffff"));
            float bottom = getHeight() - i * itemHeight;
            canvas.drawRect(0, bottom - itemHeight + 2, getWidth(), bottom, mPaint);
        }
    }
}
