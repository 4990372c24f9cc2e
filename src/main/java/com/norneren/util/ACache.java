/*
 * Stores values on disk, one file per key in a given directory, with one shared ACache instance
 * per directory. Values are written with Java serialization; strings and JSON objects are stored
 * as serialized text and converted back on read. I/O errors are printed rather than thrown, so
 * reads return null and writes fail silently.
 */
package com.norneren.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地数据缓存：每个键一个文件，存放在给定目录下
 */
public class ACache {
	/**
	 * Keyed by absolute path, so two File objects naming the same directory share one instance;
	 * access goes through the synchronized get.
	 */
	private static Map<String, ACache> instances = new HashMap<String, ACache>();

	private File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static synchronized ACache get(File cacheDir) {
		ACache cache = instances.get(cacheDir.getAbsolutePath());
		if (cache == null) {
			cache = new ACache(cacheDir);
			instances.put(cacheDir.getAbsolutePath(), cache);
			// Each new instance is handed to ACacheUtil exactly once, when it is first created for
			// a directory.
			ACacheUtil.addItem(cache);
		}
		return cache;
	}

	private File newFile(String key) {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// The file name is the key's decimal hashCode; for example key "a" becomes file "97". Keys
		// with equal hash codes map to the same file.
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	public void put(String key, String value) {
		// The cast selects the Serializable overload, so a string is stored as a serialized String
		// object that getAsString can recognize.
		put(key, (Serializable) value);
	}

	public void put(String key, JSONObject value) {
		// Stored as its text form; getAsJSONObject parses it back, so only JSON data survives, not
		// the object's identity.
		put(key, value.toString());
	}

	/**
	 * Overwrites any earlier value for the key; a failed write only prints the stack trace, and
	 * the caller gets no signal.
	 */
	public void put(String key, Serializable value) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(newFile(key)));
			out.writeObject(value);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public Object getAsObject(String key) {
		File file = newFile(key);
		// Null is returned both for a missing key and for a file that cannot be read or
		// deserialized, so callers cannot tell the two apart.
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public String getAsString(String key) {
		Object value = getAsObject(key);
		// A stored value of any type other than String reads as null here.
		return value instanceof String ? (String) value : null;
	}

	public JSONObject getAsJSONObject(String key) {
		String value = getAsString(key);
		if (value == null) {
			return null;
		}
		try {
			return new JSONObject(value);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 清空缓存目录 */
	public void clear() {
		// Deletes only the files directly inside the directory; listFiles returns null if the
		// directory does not exist, and then nothing happens.
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
