package com.norneren.mt.client.ui;

// SKELETON
public class ExitActivity extends android.app.Activity {}
