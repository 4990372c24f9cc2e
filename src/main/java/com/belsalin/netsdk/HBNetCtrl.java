package com.belsalin.netsdk;

/**
 * The network control of HB camera devices. The app keeps one (LemiApp.mHbNetCtrl); the device work
 * itself goes through BackupNetCtrl and PlaySDK.
 */
public class HBNetCtrl {
}
