package com.norneren.mt.client.ui;

// SKELETON
public class ShopPayActivity extends android.app.Activity {}
