package cc.leme.jf.mt.client.bean;

// SKELETON
public class LibraryStatisticBean {}
