/*
 * Wraps VideoView to track the video's real size and to force a chosen display size. init installs
 * its own prepared listener on the superclass. When playback is prepared, that listener records
 * the size, registers a size-change listener on the MediaPlayer, then forwards to the listener
 * given to setOnPreparedListener. setVideoScale stores a target size, and onMeasure reports it
 * instead of the normal measurement while both values are positive.
 */
package cc.leme.jf.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 可设置显示大小的视频：记下视频的宽高，视频大小变化时回调MySizeChangeLinstener
 */
public class MixinVideoView extends VideoView {

    private int mVideoWidth;
    private int mVideoHeight;
    private int mScaleWidth;
    private int mScaleHeight;
    private MySizeChangeLinstener mMyChangeLinstener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;

    public interface MySizeChangeLinstener {
        void onVideoSizeChanged();
    }

    public MixinVideoView(Context context) {
        super(context);
        init();
    }

    public MixinVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MixinVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // super is called directly because this class's setOnPreparedListener only stores the
        // caller's listener. That keeps the internal listener installed while callers still get
        // onPrepared.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        mVideoWidth = width;
                        mVideoHeight = height;
                        if (mMyChangeLinstener != null) {
                            mMyChangeLinstener.onVideoSizeChanged();
                        }
                    }
                });
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
            }
        });
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setMySizeChangeLinstener(MySizeChangeLinstener l) {
        mMyChangeLinstener = l;
    }

    /**
     * The width and height are 0 until the player is prepared.
     */
    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    /** 设置显示的宽高 */
    public void setVideoScale(int width, int height) {
        mScaleWidth = width;
        mScaleHeight = height;
        // setFixedSize makes the surface buffer match the chosen size, and requestLayout lets
        // onMeasure apply it.
        getHolder().setFixedSize(width, height);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing 0 for either dimension falls back to VideoView's own measuring.
        if (mScaleWidth > 0 && mScaleHeight > 0) {
            setMeasuredDimension(mScaleWidth, mScaleHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
