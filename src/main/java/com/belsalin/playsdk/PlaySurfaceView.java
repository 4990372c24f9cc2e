/*
 * Binds a native player to this view's surface through a viewport that exists only while the
 * surface lives. setViewport records the player handle and tries to create the viewport, and
 * surfaceCreated replays the recorded handle, so the two can come in either order.
 * surfaceDestroyed frees the viewport and zeroes its handle, and the next surfaceCreated builds a
 * new one for the same player.
 */
package com.belsalin.playsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The surface a PlaySDK player draws on. While its surface lives and an open player's handle is set it
 * holds an OpenGL viewport of the native player library; setViewport ties a player (by its handle, 0
 * for none) to that viewport. The native library is only on the device, so nothing native is touched
 * before an open player (which has loaded it) gives its handle.
 */
public class PlaySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Held only for getPlayer; no native call here reads it.
     */
    private PlaySDK mPlayer;
    /**
     * Native viewport handle, 0 when none exists; this view creates it and frees it in
     * surfaceDestroyed.
     */
    private long mViewportHandler;
    /**
     * Last handle passed to setViewport, kept so surfaceCreated can attach it again after the
     * surface comes back.
     */
    private long mPlayHandler;
    private SurfaceHolder mHolder;

    public PlaySurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public PlaySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public PlaySDK getPlayer() {
        return mPlayer;
    }

    public void setPlayer(PlaySDK player) {
        mPlayer = player;
    }

    /** Shows the player of this handle (0: none) in the viewport; false while there is no viewport. */
    public boolean setViewport(long playHandler) {
        mPlayHandler = playHandler;
        createViewport();
        if (mViewportHandler == 0 || playHandler == 0) {
            return false;
        }
        return PlaySDK.naSetViewport(playHandler, mViewportHandler);
    }

    private void createViewport() {
        // Creates at most one viewport, and only once both a surface and a nonzero player handle
        // exist, so a zero handle never reaches native code.
        if (mViewportHandler == 0 && mHolder != null && mPlayHandler != 0) {
            mViewportHandler = PlaySDK.naCreateOpenGLContext(PlaySDK.PLAY_OPENGL_ES_20, mHolder.getSurface());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (mPlayHandler != 0) {
            setViewport(mPlayHandler);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mViewportHandler != 0) {
            PlaySDK.naChangeSurfaceSize(mViewportHandler, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        if (mViewportHandler != 0) {
            PlaySDK.naDestroyOpenGLContext(mViewportHandler);
            mViewportHandler = 0;
        }
    }
}
