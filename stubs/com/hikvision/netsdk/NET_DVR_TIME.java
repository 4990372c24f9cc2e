// Stand-in for the Hikvision network camera SDK: lets the code run; no device is ever reached.
package com.hikvision.netsdk;

/** A point in time of a recording. */
public class NET_DVR_TIME {
    public int dwYear;
    public int dwMonth;
    public int dwDay;
    public int dwHour;
    public int dwMinute;
    public int dwSecond;
}
