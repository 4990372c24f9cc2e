package cc.leme.jf.mt.client.ui;

// SKELETON
public class ImagePagerActivity extends android.support.v4.app.FragmentActivity {}
