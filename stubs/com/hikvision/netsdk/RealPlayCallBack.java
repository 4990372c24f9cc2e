// Stand-in for the Hikvision network camera SDK: lets the code run; no device is ever reached.
package com.hikvision.netsdk;

public interface RealPlayCallBack {
    void fRealDataCallBack(int realHandle, int dataType, byte[] buffer, int size);
}
