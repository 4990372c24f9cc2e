package cc.leme.jf.photo.util;

// SKELETON
public class ImageItem {}
