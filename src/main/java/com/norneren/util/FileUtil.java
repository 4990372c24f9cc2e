/*
 * File helpers: list the plain files in a directory, delete or test a path, take a file's
 * lower-case extension, and classify an extension as video or audio by matching it against fixed
 * lists.
 */
package com.norneren.util;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtil {

	private static final List<String> VIDEO_EXTENSIONS = Arrays.asList(
			"mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb", "rm", "mpg", "mpeg", "m4v", "ts", "webm");
	private static final List<String> AUDIO_EXTENSIONS = Arrays.asList(
			"mp3", "wav", "amr", "aac", "m4a", "ogg", "flac", "wma", "mid", "ape");

	/**
	 * 目录下的文件（不含子目录）；目录不存在时返回null
	 */
	public static List<File> listFilesInDir(String dirPath) {
		File dir = new File(dirPath);
		// Returns null for a missing path or a non-directory and an empty list for an empty
		// directory, so callers must check for both.
		if (!dir.exists() || !dir.isDirectory()) {
			return null;
		}
		List<File> list = new ArrayList<File>();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					list.add(f);
				}
			}
		}
		return list;
	}

	public static boolean deleteFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		// Only an existing regular file is deleted; a directory or missing path returns false.
		return file.exists() && file.isFile() && file.delete();
	}

	public static boolean isFileExists(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	/**
	 * 文件扩展名（不含点，小写），没有时为空串
	 */
	public static String getFileExtension2(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// Examples: "a.MP4" gives "mp4", "archive." gives "", "README" gives "", and ".gitignore"
		// gives "gitignore" because the dot is at index 0.
		if (dot < 0 || dot == name.length() - 1) {
			return "";
		}
		return name.substring(dot + 1).toLowerCase(Locale.US);
	}

	public static boolean isVideo(String ext) {
		// Comparison ignores case, so "MP4" matches; the extension must be passed without its dot.
		return ext != null && VIDEO_EXTENSIONS.contains(ext.toLowerCase(Locale.US));
	}

	public static boolean isAudio(String ext) {
		return ext != null && AUDIO_EXTENSIONS.contains(ext.toLowerCase(Locale.US));
	}
}
