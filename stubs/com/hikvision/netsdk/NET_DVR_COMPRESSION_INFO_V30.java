// Stand-in for the Hikvision network camera SDK: lets the code run; no device is ever reached.
package com.hikvision.netsdk;

/** One stream's compression settings. */
public class NET_DVR_COMPRESSION_INFO_V30 {
    public byte byResolution;
}
