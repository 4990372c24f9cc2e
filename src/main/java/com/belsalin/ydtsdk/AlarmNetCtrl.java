/*
 * Answers every alarm request without contacting anything: each call ignores its arguments and
 * returns at once.
 */
package com.belsalin.ydtsdk;

import java.util.Calendar;

/**
 * The alarm part of the cloud video service. The code names no address or protocol for the alarm
 * service, so every call answers that the service is not available (error ERROR_NO_SERVICE, or an
 * empty token).
 */
public class AlarmNetCtrl {
	/**
	 * Negative, so it can never be mistaken for the success value 0.
	 */
	public static final int ERROR_NO_SERVICE = -1;

	public String getAlarmAccessToken(String userId) {
		return "";
	}

	public int bindDeviceAlarm(String userId, String deviceSn, String devicePsw, int bindFlag) {
		return ERROR_NO_SERVICE;
	}

	public AlarmInformation getSingleAlarmInfo(String userId, String alarmId) {
		// A new object on every call, so a caller may keep or change it without affecting other
		// calls.
		AlarmInformation info = new AlarmInformation();
		info.nErrorCode = ERROR_NO_SERVICE;
		return info;
	}

	public AlarmInformation getAlarmList(String userId, String deviceSn, Calendar beginTime, Calendar endTime, int nStartNo, int nCount) {
		AlarmInformation info = new AlarmInformation();
		info.nErrorCode = ERROR_NO_SERVICE;
		return info;
	}
}
