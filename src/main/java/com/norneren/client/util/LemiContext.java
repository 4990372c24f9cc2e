package com.norneren.client.util;

/**
 * 版本检查的结果：更新说明和新版本下载地址
 */
public class LemiContext {

	/** 更新内容 */
	public static String updateContent;
	/** 新版本安装包地址 */
	public static String newVersionURL;
}
