package cc.leme.jf.view;

// SKELETON
public abstract class TagAdapter<T> {}
