/*
 * Wraps one native player handle and forwards stream data, playback control, buffering,
 * statistics, snapshot and audio-encoding calls to native methods keyed by that handle. openStream
 * must succeed first. Until then, and after closeStream, most instance calls skip native code and
 * return a default such as false, 0, 0.0f or null. The handle is written only under the write
 * lock, while each handle-based native call runs under the read lock, so such calls can overlap
 * each other but not an open or close. Buffer and picture-size notices reach registered listeners
 * through private callback methods, and an optional surface view is held weakly and bound to the
 * handle through its viewport.
 */
package com.belsalin.playsdk;

import android.view.Surface;

import java.io.Closeable;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 图像数据实时播放SDK基类，支持视频数据、音频数据以及混合数据播放
 */
public class PlaySDK implements Closeable {
    /**
     * 播放视频格式 H.264/AVC
     */
    public static final int PLAY_VIDEO_FORMAT_H264 = 0x34363248;

    /**
     * 播放视频格式 H.265/HEVC
     */
    public static final int PLAY_VIDEO_FORMAT_H265 = 0x35363248;

    /**
     * 播放视频格式 MPEG-4
     */
    public static final int PLAY_VIDEO_FORMAT_MPEG4 = 0x3447504D;

    /**
     * 播放视频格式 MJPEG/JPEG
     */
    public static final int PLAY_VIDEO_FORMAT_MJPEG = 0x47504A4D;

    /**
     * 播放音频格式 AAC
     */
    public static final int PLAY_AUDIO_FORMAT_AAC = 0x20434141;

    /**
     * 播放音频格式 MP3
     */
    public static final int PLAY_AUDIO_FORMAT_MP3 = 0x2033504D;

    /**
     * 播放音频格式 G711 A律
     */
    public static final int PLAY_AUDIO_FORMAT_G711_ALAW = 0x41313137;

    /**
     * 播放音频格式 G711 µ律
     */
    public static final int PLAY_AUDIO_FORMAT_G711_ULAW = 0x55313137;

    /**
     * 播放音频格式 G722
     */
    public static final int PLAY_AUDIO_FORMAT_G722_BELSALIN = 0x48323237;

    /**
     * 播放数据帧类型 未知
     */
    public static final int PLAY_FRAME_UNKNOWN = 0;

    /**
     * 播放数据帧类型 音频
     */
    public static final int PLAY_FRAME_AUDIO = 1;

    /**
     * 播放数据帧类型 视频I帧
     */
    public static final int PLAY_FRAME_VIDEO_I = 2;

    /**
     * 播放数据帧类型 视频P帧
     */
    public static final int PLAY_FRAME_VIDEO_P = 3;

    /**
     * 播放数据帧类型 视频B帧
     */
    public static final int PLAY_FRAME_VIDEO_B = 4;

    /**
     * 播放数据帧类型 视频E帧
     */
    public static final int PLAY_FRAME_VIDEO_E = 5;

    /**
     * 播放状态 停止
     */
    public static final int PLAY_STATE_STOPPED = 0;

    /**
     * 播放状态 暂停
     */
    public static final int PLAY_STATE_PAUSED = 1;

    /**
     * 播放状态 播放
     */
    public static final int PLAY_STATE_PLAYING = 2;

    /**
     * 无缓冲模式
     */
    public static final int PLAY_BUFFER_MODE_NONE = 0;

    /**
     * 实时缓冲模式
     */
    public static final int PLAY_BUFFER_MODE_REALTIME = 1;

    /**
     * 均衡缓冲模式
     */
    public static final int PLAY_BUFFER_MODE_BALANCED = 2;

    /**
     * 流畅缓冲模式
     */
    public static final int PLAY_BUFFER_MODE_FLUENCY = 3;

    /**
     * 缓冲状态 缓冲中
     */
    public static final int PLAY_BUFFER_STATE_BUFFERING = 0;

    /**
     * 缓冲状态 合适
     */
    public static final int PLAY_BUFFER_STATE_SUITABLE = 1;

    /**
     * 缓冲状态 较多
     */
    public static final int PLAY_BUFFER_STATE_MORE = 2;

    /**
     * 使能标志 视频编解码
     */
    public static final int PLAY_ENABLE_VIDEO_CODEC = 0x00000001;

    /**
     * 使能标志 视频编解码多线程模式
     */
    public static final int PLAY_ENABLE_MULTITHREADING_VIDEO_CODEC = 0x00000002;

    /**
     * 使能标志 视频硬件编解码模式
     */
    public static final int PLAY_ENABLE_HARDWARE_VIDEO_CODEC = 0x00000004;

    /**
     * 使能标志 视频质量优先
     */
    public static final int PLAY_ENABLE_VIDEO_QUALITY_PRIORITY = 0x00000008;

    /**
     * 使能标志 校验视频连续性
     */
    public static final int PLAY_ENABLE_VERIFY_CONTINUOUS_VIDEO = 0x00000010;

    /**
     * 使能标志 音频编解码
     */
    public static final int PLAY_ENABLE_AUDIO_CODEC = 0x00001000;

    /**
     * 使能标志 播放音频
     */
    public static final int PLAY_ENABLE_SOUND = 0x00002000;

    /**
     * 使能标志 播放音频优先
     */
    public static final int PLAY_ENABLE_SOUND_PRIORITY = 0x00004000;

    /**
     * 使能标志 显示
     */
    public static final int PLAY_ENABLE_DISPLAY = 0x00000100;

    /**
     * 使能标志 直接输出
     */
    public static final int PLAY_ENABLE_DIRECT_OUTPUT = 0x10000000;

    /**
     * 使能标志 流解析
     */
    public static final int PLAY_ENABLE_STREAM_PARSE = 0x00000000;

    /**
     * 播放器默认使能标志
     */
    public static final int PLAY_ENABLE_DEFAULT = PlaySDK.PLAY_ENABLE_STREAM_PARSE |
                                    PlaySDK.PLAY_ENABLE_DISPLAY |
                                    PlaySDK.PLAY_ENABLE_VIDEO_CODEC |
                                    PlaySDK.PLAY_ENABLE_MULTITHREADING_VIDEO_CODEC |
                                    PlaySDK.PLAY_ENABLE_VERIFY_CONTINUOUS_VIDEO |
                                    PlaySDK.PLAY_ENABLE_SOUND |
                                    PlaySDK.PLAY_ENABLE_AUDIO_CODEC;

    /**
     * 正常倍速
     */
    public static final float PLAY_SPEED_1X = 1.0f;

    /**
     * 最大播放速度
     */
    public static final float PLAY_SPEED_MAX = 64.0f;

    /**
     * 最小播放速度
     */
    public static final float PLAY_SPEED_MIN = 1.0f / 64;

    /**
     * Buffer count limits and default. setBufferCountMax passes its argument to native code as
     * given, without comparing it to these values.
     */
    public final static int PLAY_BUFFER_COUNT_MIN = 150;
    public final static int PLAY_BUFFER_COUNT_MAX = 10000;
    public final static int PLAY_BUFFER_COUNT_DEFAULT = 600;

    /**
     * Set only while a stream is open and cleared by closeStream. The private callbacks read these
     * fields to deliver native notices.
     */
    protected OnBufferStateListener mBufferStateListener = null;
    protected OnPictureSizeChangedListener mPictureChangedListener = null;

    /**
     * Guards mPlayHandler. openStream and closeStream take the write lock, and every handle-based
     * call takes the read lock, so closeStream waits for in-flight native calls to finish before
     * it frees the handle.
     */
    protected final ReadWriteLock mLockPlay = new ReentrantReadWriteLock();
    protected final Lock mLockPlayWrite = mLockPlay.writeLock();
    protected final Lock mLockPlayRead = mLockPlay.readLock();
    /**
     * Native player handle. A value of 0 means no stream is open, which is exactly what isOpened
     * tests.
     */
    protected long mPlayHandler = 0;
    /**
     * Held weakly so the player does not keep the view alive. get() may return null once the view
     * is collected, and closeStream replaces it with an empty reference.
     */
    protected WeakReference<PlaySurfaceView> mRefPlaySurfaceView = new WeakReference<>(null);

    static {
        // Loads the native libraries in this order when the class is first initialized. If any
        // fails, the stack trace is printed and the process exits with code -100, so no instance
        // can exist without its native methods.
        try {
            System.loadLibrary("_h265d");
            System.loadLibrary("stlport_shared");
            System.loadLibrary("HBPlaySDK");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            System.exit(-100);
        }
    }

    /**
     * Values for the glesVersion argument of naCreateOpenGLContext.
     */
    protected final static int PLAY_OPENGL_ES_20 = 20;
    protected final static int PLAY_OPENGL_ES_30 = 30;

    /**
     * Protected static natives for the GL context and viewport, reachable from subclasses and
     * other classes in this package. naSetViewport links a player handle to a viewport handle.
     */
    protected static native long naCreateOpenGLContext(int glesVersion, Surface surface);
    protected static native boolean naDestroyOpenGLContext(long graphicApi);
    protected static native boolean naSetViewport(long playHandler, long viewportHandler);
    protected static native boolean naChangeSurfaceSize(long viewportHandler, int width, int height);

    /**
     * Opens a native player from the header bytes and returns its handle; openStream treats a 0
     * result as failure. This object is passed along so native code can call back into it.
     */
    private static native long naOpenStream(byte[] header, int hdrOffset, int hdrLen, PlaySDK object);
    /**
     * Every native from here on takes the handle from naOpenStream as its first argument, except
     * naGetVersion, which needs none.
     */
    private static native boolean naCloseStream(long playHandler);
    private static native boolean naSetEnableFlag(long playHandler, int enableFlag);
    private static native int naGetEnableFlag(long playHandler);
    private static native boolean naStop(long playHandler);
    private static native boolean naPause(long playHandler);
    private static native boolean naPlay(long playHandler);
    private static native int naGetPlayState(long playHandler);
    private static native boolean naSetBufferMode(long playHandler, int bufferMode);
    private static native int naGetBufferMode(long playHandler);
    private static native boolean naResetBuffer(long playHandler, int bufferedCount);
    private static native boolean naSetBufferCountMax(long playHandler, int bufferCountMax);
    private static native int naGetBufferCountMax(long playHandler);
    private static native int naGetBufferedFrameCount(long playHandler);
    private static native int naGetBufferedDuration(long playHandler);
    private static native int naGetBufferedLength(long playHandler);
    private static native int naGetBufferState(long playHandler);
    private static native boolean naSetBufferStateAlmostChangeCallback(long playHandler,
            boolean enabled);
    private static native boolean naSetBufferStateChangedCallback(long playHandler,
            boolean enabled);
    private static native boolean naSetPictureSizeChangedCallback(long playHandler, boolean enabled);
    private static native boolean naSetSpeed(long playHandler, float speed);
    private static native float naGetSpeed(long playHandler);
    private static native int naGetVideoWidth(long playHandler);
    private static native int naGetVideoHeight(long playHandler);
    private static native boolean naInputData(long playHandler, byte[] rawBuffer, int offset,
            int byteCount, int frameType, long frameTime);
    private static native long naGetPlayDataLength(long playHandler);
    private static native int naGetPlayVideoDuration(long playHandler);
    private static native long naGetPlayVideoTimestamp(long playHandler);
    private static native int naGetPlayVideoIndex(long playHandler);
    private static native byte[] naSnapshot2Jpeg(long playHandler);
    private static native boolean naSetVideoFrameRate(long playHandler, float frameRate);
    private static native float naGetVideoFrameRate(long playHandler);
    private static native float naGetAudioFrameRate(long playHandler);
    private static native float naGetVideoBitrate(long playHandler);
    private static native float naGetAudioBitrate(long playHandler);
    private static native boolean naOpenAudioEncoder(long playHandler, int algorithm,
            int channels, int bitPerSample, int sampleRate);
    private static native boolean naCloseAudioEncoder(long playHandler);
    private static native boolean naInputAudioRawData(long playHandler, byte[] rawBuffer,
            int offset, int byteCount);
    private static native byte[] naGetAudioEncodedData(long playHandler);
    private static native String naGetVersion();

    /**
     * Reads the handle without the lock, so outside a locked section the answer is only a
     * snapshot.
     */
    public boolean isOpened() {
        return 0 != mPlayHandler;
    }

    /**
     * Rejects a null or empty header, then delegates with the whole array. For example, a 40-byte
     * header becomes openStream(header, 0, 40).
     */
    public boolean openStream(final byte[] header) {
        if (header == null || header.length == 0) {
            return false;
        }

        return openStream(header, 0, header.length);
    }

    /**
     * If a stream is already open, the header is ignored and true is returned without reopening.
     * This form does not check header for null, and offset and length go to native code as given.
     * The result is whatever isOpened reports after the attempt, so a 0 handle yields false.
     */
    public boolean openStream(final byte[] header, int hdrOffset, int hdrLen) {
        if (!isOpened()) {
            mLockPlayWrite.lock();
            try {
                mPlayHandler = naOpenStream(header, hdrOffset, hdrLen, this);
            } finally {
                mLockPlayWrite.unlock();
            }
        }

        return isOpened();
    }

    /**
     * Closes the audio encoder first because closeAudioEncoder reaches native code only while the
     * handle is still set; after closeStream it would do nothing. Its result is ignored.
     */
    @Override
    public void close() throws IOException {
        closeAudioEncoder();
        closeStream();
    }

    /**
     * Frees the native handle and resets it to 0 only if one is held. It then drops both listeners
     * and the view reference whether or not a stream was open, and always returns true, so calling
     * it again only repeats the clearing.
     */
    public boolean closeStream() {
        mLockPlayWrite.lock();
        try {
            if (isOpened()) {
                naCloseStream(mPlayHandler);
                mPlayHandler = 0;
            }

            mPictureChangedListener = null;
            mBufferStateListener = null;
            mRefPlaySurfaceView = new WeakReference<>(null);
        } finally {
            mLockPlayWrite.unlock();
        }

        return true;
    }

    /**
     * Like every handle-based call below, this takes the read lock, checks isOpened, and returns
     * the native result, or false when no stream is open.
     */
    public boolean setEnableFlag(int enableFlag) {
        boolean ret = false;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naSetEnableFlag(mPlayHandler, enableFlag);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    /**
     * Returns 0, meaning no flags, when no stream is open. For comparison, PLAY_ENABLE_DEFAULT is
     * 0x100|0x1|0x2|0x10|0x2000|0x1000 = 0x3113, with the zero stream-parse flag adding no bit.
     */
    public int getEnableFlag() {
        int ret = 0;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naGetEnableFlag(mPlayHandler);
            }

        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    /**
     * Stop, pause and play each forward straight to native code. None checks the current play
     * state in Java, so which transitions are allowed is decided natively.
     */
    public boolean stop() {
        boolean ret = false;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naStop(mPlayHandler);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    public boolean pause() {
        boolean ret = false;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naPause(mPlayHandler);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    public boolean play() {
        boolean ret = false;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naPlay(mPlayHandler);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    /**
     * Returns PLAY_STATE_STOPPED when no stream is open, so a closed player reads as stopped.
     */
    public int getPlayState() {
        int ret = PLAY_STATE_STOPPED;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naGetPlayState(mPlayHandler);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    /**
     * The mode is not checked against the PLAY_BUFFER_MODE_* values here; native code decides
     * whether to accept it.
     */
    public boolean setBufferMode(int bufferMode) {
        boolean ret = false;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naSetBufferMode(mPlayHandler, bufferMode);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    /**
     * A closed player reads as PLAY_BUFFER_MODE_NONE.
     */
    public int getBufferMode() {
        int ret = PLAY_BUFFER_MODE_NONE;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naGetBufferMode(mPlayHandler);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    /**
     * The default 0 equals PLAY_BUFFER_STATE_BUFFERING, so a closed player reports the buffering
     * state rather than a distinct value.
     */
    public int getBufferState() {
        int ret = 0;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naGetBufferState(mPlayHandler);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    /**
     * reservedCount is forwarded unchanged as the count argument of naResetBuffer.
     */
    public boolean resetBuffer(int reservedCount) {
        boolean ret = false;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naResetBuffer(mPlayHandler, reservedCount);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    public boolean setBufferCountMax(int bufferCountMax) {
        boolean ret = false;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naSetBufferCountMax(mPlayHandler, bufferCountMax);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    /**
     * Returns 0 when no stream is open.
     */
    public int getBufferCountMax() {
        int ret = 0;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naGetBufferCountMax(mPlayHandler);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    /**
     * Buffered frame count, duration and length each come from their own native call and default
     * to 0 when no stream is open.
     */
    public int getBufferedFrameCount() {
        int ret = 0;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naGetBufferedFrameCount(mPlayHandler);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    public int getBufferedDuration() {
        int ret = 0;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naGetBufferedDuration(mPlayHandler);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    public int getBufferedLength() {
        int ret = 0;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naGetBufferedLength(mPlayHandler);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    /**
     * The speed is forwarded unchecked. PLAY_SPEED_MIN (1/64 = 0.015625) and PLAY_SPEED_MAX (64)
     * are not applied here.
     */
    public boolean setSpeed(float speed) {
        boolean ret = false;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naSetSpeed(mPlayHandler, speed);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    /**
     * Returns 0.0f when no stream is open, which lies below PLAY_SPEED_MIN.
     */
    public float getSpeed() {
        float ret = 0.0f;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naGetSpeed(mPlayHandler);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    /**
     * Returns 0 when no stream is open. Width and height are fetched by separate calls, while the
     * picture-size listener delivers both together.
     */
    public int getVideoWidth() {
        int ret = 0;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naGetVideoWidth(mPlayHandler);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    public int getVideoHeight() {
        int ret = 0;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naGetVideoHeight(mPlayHandler);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    /**
     * A long count that defaults to 0 when no stream is open.
     */
    public long getPlayDataLength() {
        long ret = 0;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naGetPlayDataLength(mPlayHandler);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    public int getPlayVideoDuration() {
        int ret = 0;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naGetPlayVideoDuration(mPlayHandler);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    /**
     * A long timestamp that defaults to 0 when no stream is open.
     */
    public long getPlayVideoTimestamp() {
        long ret = 0;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naGetPlayVideoTimestamp(mPlayHandler);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    public int getPlayVideoIndex() {
        int ret = 0;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naGetPlayVideoIndex(mPlayHandler);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    /**
     * The frame rate is forwarded as given.
     */
    public boolean setVideoFrameRate(float frameRate) {
        boolean ret = false;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naSetVideoFrameRate(mPlayHandler, frameRate);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    /**
     * This and the following rate and bitrate getters return 0.0f when no stream is open.
     */
    public float getVideoFrameRate() {
        float ret = 0.0f;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naGetVideoFrameRate(mPlayHandler);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    public float getAudioFrameRate() {
        float ret = 0.0f;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naGetAudioFrameRate(mPlayHandler);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    public float getVideoBitrate() {
        float ret = 0.0f;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naGetVideoBitrate(mPlayHandler);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    public float getAudioBitrate() {
        float ret = 0.0f;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naGetAudioBitrate(mPlayHandler);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    /**
     * May return null if no view was set, closeStream cleared the reference, or the view was
     * collected.
     */
    public PlaySurfaceView getPlaySurfaceView() {
        return mRefPlaySurfaceView.get();
    }

    //先解除旧播放控件与本播放器的关联，再关联新播放控件
    public boolean setPlaySurfaceView(PlaySurfaceView view) {
        // Runs entirely under the read lock. The result is true for a null view, or for a non-null
        // view that setViewport accepted while a stream is open.
        boolean ret = false;

        mLockPlayRead.lock();
        try {
            // The old view is released only if it still points back to this player, so a view
            // already bound to another player keeps that binding. setViewport(0) detaches it from
            // the native handle.
            PlaySurfaceView oldView = mRefPlaySurfaceView.get();
            if (oldView != null && oldView.getPlayer() == this) {
                oldView.setViewport(0);
                oldView.setPlayer(null);
            }

            // A null view just clears the stored reference and counts as success.
            if(null == view) {
                mRefPlaySurfaceView = new WeakReference<>(null);
                ret = true;
            } else {
                // Without an open stream the viewport is not set and false is returned. The view
                // is still bound and stored, so binding before openStream reports false even
                // though the reference is kept.
                if (isOpened()) {
                    ret = view.setViewport(mPlayHandler);
                }

                view.setPlayer(this);
                mRefPlaySurfaceView = new WeakReference<>(view);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    /**
     * Returns the JPEG bytes from native code, or null when no stream is open.
     */
    public byte[] snapshot2Jpeg() {
        byte[] ret = null;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naSnapshot2Jpeg(mPlayHandler);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    /**
     * Feeds the whole array with PLAY_FRAME_UNKNOWN and frame time 0. For example, a 1024-byte
     * buffer becomes inputData(buf, 0, 1024, 0, 0). Null is rejected here, whereas the
     * three-argument overload passes it on.
     */
    public boolean inputData(byte[] rawBuffer) {
        if (rawBuffer == null) {
            return false;
        }

        return inputData(rawBuffer, 0, rawBuffer.length, PLAY_FRAME_UNKNOWN, 0);
    }

    /**
     * Same as the one-argument form, but with a caller-chosen frame type such as
     * PLAY_FRAME_VIDEO_I (2).
     */
    public boolean inputData(byte[] rawBuffer, int frameType) {
        if (rawBuffer == null) {
            return false;
        }

        return inputData(rawBuffer, 0, rawBuffer.length, frameType, 0);
    }

    public boolean inputData(byte[] rawBuffer, int offset, int byteCount) {
        return inputData(rawBuffer, offset, byteCount, PLAY_FRAME_UNKNOWN, 0);
    }

    /**
     * Offset, count, frame type and time go to native code unchecked. The result is false when no
     * stream is open.
     */
    public boolean inputData(byte[] rawBuffer, int offset,
             int byteCount, int frameType, long frameTime) {
        boolean ret = false;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naInputData(mPlayHandler, rawBuffer, offset,
                        byteCount, frameType, frameTime);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    /**
     * Private and not called from Java in this class; because naOpenStream receives this object,
     * native code can invoke it. It passes the near-empty flag to the listener, or does nothing if
     * none is set.
     */
    private void bufferStateAlmostChangeCallback(boolean almostEmpty) {
        if (mBufferStateListener != null) {
            mBufferStateListener.onBufferStateAlmostChange(this, almostEmpty);
        }
    }

    /**
     * Same delivery path for a completed state change, passing the old and new state to the
     * listener if one is set.
     */
    private void bufferStateChangedCallback(int oldState, int newState) {
        if (mBufferStateListener != null) {
            mBufferStateListener.onBufferStateChanged(this, oldState, newState);
        }
    }

    /**
     * 设置缓冲状态监听器
     *
     * 如果失败则返回false，表明无法监听到缓冲状态的改变，成功返回true
     */
    public boolean setOnBufferStateListener(OnBufferStateListener l) {
        // When no stream is open, the listener is not stored and false is returned.
        boolean ret = false;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                // The listener is stored before the native callbacks are switched on, so a notice
                // fired right after enabling already finds it.
                mBufferStateListener = l;

                // Passing null switches both native callbacks off. If both calls succeed, the
                // method returns true with no listener stored.
                boolean enabled = l != null;

                // Both callbacks must succeed. If the first fails, && skips the second. The
                // rollback below then switches both off and drops the listener, so Java and native
                // state agree.
                if (naSetBufferStateAlmostChangeCallback(mPlayHandler, enabled) &&
                    naSetBufferStateChangedCallback(mPlayHandler, enabled)) {
                    ret = true;
                } else {
                    mBufferStateListener = null;
                    naSetBufferStateAlmostChangeCallback(mPlayHandler, false);
                    naSetBufferStateChangedCallback(mPlayHandler, false);

                    ret = false;
                }
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    private void pictureSizeChangedCallback(int w, int h) {
        if (mPictureChangedListener != null) {
            mPictureChangedListener.onPictureSizeChanged(this, w, h);
        }
    }

    /**
     * 设置图像尺寸改变监听器
     *
     * 如果失败则返回false，表明无法监听到图像尺寸的改变，成功返回true
     */
    public boolean setOnPictureSizeChangedListener(OnPictureSizeChangedListener l) {
        boolean ret = false;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                // Stored before the native callback is enabled, for the same reason as the buffer
                // listener.
                mPictureChangedListener = l;

                boolean enabled = l != null;
                // On failure the listener is dropped and the callback is forced off, leaving no
                // half-registered state. A null listener that disables successfully returns true.
                if (naSetPictureSizeChangedCallback(mPlayHandler, enabled)) {
                    ret = true;
                } else {
                    mPictureChangedListener = null;
                    naSetPictureSizeChangedCallback(mPlayHandler, false);

                    ret = false;
                }
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    /**
     * The encoder settings are forwarded as given. The encoder needs an open stream, and close()
     * shuts it before the stream.
     */
    public boolean openAudioEncoder(int algorithm, int channels, int bitPerSample, int sampleRate) {
        boolean ret = false;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naOpenAudioEncoder(mPlayHandler, algorithm, channels, bitPerSample, sampleRate);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    public boolean closeAudioEncoder() {
        boolean ret = false;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naCloseAudioEncoder(mPlayHandler);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    /**
     * Rejects null, then sends the whole array. For example, 320 bytes becomes
     * inputAudioRawData(buf, 0, 320).
     */
    public boolean inputAudioRawData(byte[] rawBuffer) {
        if (rawBuffer == null) {
            return false;
        }

        return inputAudioRawData(rawBuffer, 0, rawBuffer.length);
    }

    /**
     * Offset and count go to native code unchecked. The result is false when no stream is open.
     */
    public boolean inputAudioRawData(byte[] rawBuffer, int offset, int byteCount) {
        boolean ret = false;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naInputAudioRawData(mPlayHandler, rawBuffer, offset, byteCount);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    /**
     * Returns bytes from the native encoder, or null when no stream is open.
     */
    public byte[] getAudioEncodedData() {
        byte[] ret = null;
        mLockPlayRead.lock();
        try {
            if (isOpened()) {
                ret = naGetAudioEncodedData(mPlayHandler);
            }
        } finally {
            mLockPlayRead.unlock();
        }

        return ret;
    }

    /**
     * Static and lock-free because it needs no handle; it relies only on the libraries loaded by
     * the static initializer.
     */
    public static String getVersion() {
        return naGetVersion();
    }

    /**
     * Receives the new picture width and height together with the player that reported them.
     */
    public interface OnPictureSizeChangedListener {
        void onPictureSizeChanged(PlaySDK player, int w, int h);
    }

    /**
     * Registered through setOnBufferStateListener, which enables both native notices together, so
     * an implementation gets both kinds or neither.
     */
    public interface OnBufferStateListener {
        void onBufferStateAlmostChange(PlaySDK player, boolean almostEmpty);
        void onBufferStateChanged(PlaySDK player, int oldState, int newState);
    }
}
