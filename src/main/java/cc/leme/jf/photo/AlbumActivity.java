package cc.leme.jf.photo;

// SKELETON
public class AlbumActivity extends android.app.Activity {}
