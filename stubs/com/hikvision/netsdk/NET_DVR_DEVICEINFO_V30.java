// Stand-in for the Hikvision network camera SDK: lets the code run; no device is ever reached.
package com.hikvision.netsdk;

/** What a login tells of the device. */
public class NET_DVR_DEVICEINFO_V30 {
    public byte byStartChan;
    public byte byChanNum;
    public byte byDVRType;
    public byte byIPChanNum;
}
