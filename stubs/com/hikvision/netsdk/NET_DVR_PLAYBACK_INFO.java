// Stand-in for the Hikvision network camera SDK: lets the code run; no device is ever reached.
package com.hikvision.netsdk;

/** What a playback control answers. */
public class NET_DVR_PLAYBACK_INFO {
}
