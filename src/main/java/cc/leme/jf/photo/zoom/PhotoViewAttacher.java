package cc.leme.jf.photo.zoom;

// SKELETON
public class PhotoViewAttacher {}
