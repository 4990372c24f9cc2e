// Stand-in for the Hikvision network camera SDK: lets the code run; no device is ever reached.
package com.hikvision.netsdk;

/** The device's channel layout. */
public class NET_DVR_IPPARACFG_V40 {
    public int dwAChanNum;
    public int dwStartDChan;
}
