// Stand-in for the Hikvision network camera SDK: lets the code run; no device is ever reached.
package com.hikvision.netsdk;

public interface PlaybackCallBack {
    void fPlayDataCallBack(int playbackHandle, int dataType, byte[] buffer, int size);
}
