// Stand-in for the Hikvision network camera SDK: lets the code run; no device is ever reached.
package com.hikvision.netsdk;

/** A channel's compression settings; the code sets the network stream's resolution. */
public class NET_DVR_COMPRESSIONCFG_V30 {
    public NET_DVR_COMPRESSION_INFO_V30 struNetPara = new NET_DVR_COMPRESSION_INFO_V30();
}
