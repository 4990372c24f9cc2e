/*
 * Sends files as one multipart/form-data POST. Each file gets a boundary line, a disposition
 * header with field and file name, its content type, the raw bytes and a CRLF; a closing boundary
 * ends the body. Progress counts only file bytes against their summed length. The whole response
 * body is read as UTF-8 and returned trimmed.
 */
package com.norneren.client.util.fileupload;

import com.norneren.client.util.FormFile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 以 multipart/form-data 上传文件，按已写出的字节报告进度，返回服务器的应答（文件地址）
 */
public class UpLoadImageFileRequest {

	private static final String BOUNDARY = "---------7d4a6d158c9";

	public String post(String actionUrl, FormFile[] files,
			UploadFileUtil.FileUPloadProgressInterface progressInterface) throws Exception {
		// The total is summed before writing so each callback can report a fraction. Headers are
		// not counted, so written ends equal to total.
		long total = 0;
		for (FormFile f : files) {
			total += f.getFile().length();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(actionUrl).openConnection();
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		long written = 0;
		for (FormFile f : files) {
			StringBuilder head = new StringBuilder();
			head.append("--").append(BOUNDARY).append("\r\n");
			head.append("Content-Disposition: form-data; name=\"").append(f.getParameterName())
					.append("\"; filename=\"").append(f.getFilname()).append("\"\r\n");
			head.append("Content-Type: ").append(f.getContentType()).append("\r\n\r\n");
			out.write(head.toString().getBytes("UTF-8"));
			InputStream in = new FileInputStream(f.getFile());
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				written += len;
				if (progressInterface != null) {
					progressInterface.fileUploadProgressCallback((int) written, (int) total);
				}
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.flush();
		out.close();
		// The response is read only after the request stream is closed. HttpURLConnection throws
		// from getInputStream for error statuses, so a failed upload surfaces as an exception.
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = is.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		is.close();
		conn.disconnect();
		return bos.toString("UTF-8").trim();
	}
}
