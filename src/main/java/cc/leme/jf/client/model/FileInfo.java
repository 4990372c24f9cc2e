package cc.leme.jf.client.model;

// SKELETON
public class FileInfo {}
