/*
 * Process-wide holder for an int app status; each new process starts at STATUS_FORCE_KILLED until
 * some caller sets another value through setAppStatus.
 */
package com.norneren.client.util;

/**
 * App运行状态，进程被回收后重新创建时为 {@link AppStatusConstant#STATUS_FORCE_KILLED}
 */
public class AppStatusManager {

	private static AppStatusManager instance = new AppStatusManager();

	private int appStatus = AppStatusConstant.STATUS_FORCE_KILLED;

	private AppStatusManager() {
	}

	public static AppStatusManager getInstance() {
		return instance;
	}

	public int getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}
}
