package com.norneren.mt.client.service;

// SKELETON
public class GeTuiPushService extends android.app.Service { public android.os.IBinder onBind(android.content.Intent i){return null;} }
