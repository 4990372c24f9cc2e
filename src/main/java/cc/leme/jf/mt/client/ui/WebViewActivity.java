package cc.leme.jf.mt.client.ui;

// SKELETON
public class WebViewActivity extends android.app.Activity {}
