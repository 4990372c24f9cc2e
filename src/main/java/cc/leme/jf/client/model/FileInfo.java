/*
 * Holds a file to download: its save name, URL and an optional directory, which the two-argument
 * constructor leaves null.
 */
package cc.leme.jf.client.model;

/**
 * 要下载的文件：保存的文件名、下载地址和保存目录
 */
public class FileInfo {

	public String name;
	public String url;
	public String path;

	public FileInfo(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public FileInfo(String name, String url, String path) {
		this.name = name;
		this.url = url;
		this.path = path;
	}
}
