package com.norneren.mt.client.ui;

// SKELETON
public class ViewLogActivity extends android.app.Activity {}
