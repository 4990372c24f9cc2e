// Stand-in for the Hikvision network camera SDK: lets the code run; no device is ever reached.
package com.hikvision.netsdk;

/** The device SDK. There is no device here: logins and plays fail with {@link #NET_DVR_NOT_CONNECTED}. */
public class HCNetSDK {

    /** The error code that every failed call leaves. */
    public static final int NET_DVR_NOT_CONNECTED = 7;

    private static final HCNetSDK INSTANCE = new HCNetSDK();
    private int lastError = 0;

    public static HCNetSDK getInstance() {
        return INSTANCE;
    }

    public boolean NET_DVR_Init() {
        return true;
    }

    public boolean NET_DVR_Cleanup() {
        return true;
    }

    /**
     * No log file is written.
     */
    public boolean NET_DVR_SetLogToFile(int level, String dir, boolean autoDelete) {
        return true;
    }

    /**
     * The callback is not kept and never called; the SDK calls it when a connection or play
     * breaks.
     */
    public boolean NET_DVR_SetExceptionCallBack(ExceptionCallBack callBack) {
        return true;
    }

    public int NET_DVR_GetLastError() {
        return lastError;
    }

    /**
     * Every login fails, so deviceInfo is never filled and keeps its default zero fields.
     */
    public int NET_DVR_Login_V30(String ip, int port, String user, String password, NET_DVR_DEVICEINFO_V30 deviceInfo) {
        return fail();
    }

    public boolean NET_DVR_Logout_V30(int userId) {
        return true;
    }

    public boolean NET_DVR_GetDVRConfig(int userId, int command, int channel, Object config) {
        return failed();
    }

    public boolean NET_DVR_SetDVRConfig(int userId, int command, int channel, Object config) {
        return failed();
    }

    public int NET_DVR_RealPlay_V30(int userId, NET_DVR_CLIENTINFO clientInfo, RealPlayCallBack callBack, boolean blocked) {
        return fail();
    }

    public boolean NET_DVR_StopRealPlay(int playId) {
        return failed();
    }

    public int NET_DVR_PlayBackByTime(int userId, int channel, NET_DVR_TIME begin, NET_DVR_TIME end) {
        return fail();
    }

    public boolean NET_DVR_SetPlayDataCallBack(int playbackId, PlaybackCallBack callBack) {
        return failed();
    }

    public boolean NET_DVR_PlayBackControl_V40(int playbackId, int command, byte[] in, int inLength, NET_DVR_PLAYBACK_INFO info) {
        return failed();
    }

    public boolean NET_DVR_StopPlayBack(int playbackId) {
        return failed();
    }

    public boolean NET_DVR_SaveRealData(int playId, String file) {
        return failed();
    }

    public boolean NET_DVR_StopSaveRealData(int playId) {
        return failed();
    }

    public boolean NET_DVR_PTZPreset_Other(int userId, int channel, int command, int preset) {
        return failed();
    }

    public boolean NET_DVR_PTZControl_Other(int userId, int channel, int command, int stop) {
        return failed();
    }

    private int fail() {
        lastError = NET_DVR_NOT_CONNECTED;
        return -1;
    }

    private boolean failed() {
        fail();
        return false;
    }
}
