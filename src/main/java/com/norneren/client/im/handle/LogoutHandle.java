/*
 * When run, closes the connection of the app's getMc() object and then writes a debug log; the app
 * is fixed at construction.
 */
package com.norneren.client.im.handle;

import com.norneren.client.util.LogUtil;
import com.norneren.mt.client.LemiApp;

public class LogoutHandle implements Runnable {

    private LemiApp lemiApp;

    public LogoutHandle(LemiApp app) {
        lemiApp = app;
    }

    @Override
    public void run() {
        lemiApp.getMc().closeConnection();
        LogUtil.d("logout", "ok");
    }
}
