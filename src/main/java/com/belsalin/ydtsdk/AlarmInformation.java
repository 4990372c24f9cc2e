/*
 * Result object for alarm queries; AlarmNetCtrl sets only nErrorCode.
 */
package com.belsalin.ydtsdk;

/**
 * The answer of an alarm query; nErrorCode 0 is success.
 */
public class AlarmInformation {
	public int nErrorCode;
}
