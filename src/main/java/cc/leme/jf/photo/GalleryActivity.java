package cc.leme.jf.photo;

// SKELETON
public class GalleryActivity extends android.app.Activity {}
