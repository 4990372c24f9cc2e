/*
 * Keeps a process-wide static list of ACache instances so that all of them can be cleared in one
 * call. Entries are added at most once each and stay registered until removeItem is called.
 */
package com.norneren.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: ACache
 */
public class ACacheUtil {
	private static String TAG = ACacheUtil.class.getSimpleName();
	private static List<ACache> aCacheList = new ArrayList<ACache>();

	public static List<ACache> getaCacheList() {
		// Returns the live list itself, so changes made by callers change the registry.
		return aCacheList;
	}

	public static int getCount() {
		return aCacheList.size();
	}

	/**
	 * 清空所有Cache数据
	 */
	public static void clearAll() {
		for (ACache cache : aCacheList) {
			// Empties each cache's contents but leaves it registered.
			cache.clear();
		}
	}

	/**
	 * 添加Cache
	 */
	public static boolean addItem(ACache cache) {
		// contains compares with equals, so an equal cache is not added again and false is
		// returned.
		if (aCacheList.contains(cache)) {
			return false;
		}
		return aCacheList.add(cache);
	}

	/**
	 * 删除指定Cache
	 */
	public static boolean removeItem(ACache cache) {
		return aCacheList.remove(cache);
	}
}
