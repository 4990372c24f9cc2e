package com.norneren.mt.client.ui;

// SKELETON
public class TypeGridActivity extends android.app.Activity {}
