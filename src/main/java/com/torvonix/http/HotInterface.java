/*
 * Sends the app's HTTP requests and returns each answer's body as bytes. Every public method opens
 * its connection through open, may write a form or multipart body, and ends in answer, which
 * checks the status and reads the whole body. The download variant also has answer save the body
 * to a file. Errors are printed and become a null return, so callers must test for null.
 */
package com.torvonix.http;

import android.text.TextUtils;

import cn.belverel.util.FileUtil;

import com.jw.http.ProgressListener;
import com.torvonix.util.BaseCommond;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;

/**
 * The app's HTTP client. Every request goes to BaseCommond.appendUrl(url), so the server knows
 * the client (uid, imei, version...). Each method returns the body of the answer, or null on any
 * error and on a status other than 200.
 */
public class HotInterface {

	/**
	 * Fixed at construction and read by open on every request.
	 */
	private boolean useProxy;

	/**
	 * With useProxy the requests go through the proxy that the system names (a WAP gateway),
	 * when it names one.
	 */
	public HotInterface(boolean useProxy) {
		this.useProxy = useProxy;
	}

	/** GET */
	public byte[] read(ProgressListener l, String url) {
		return read(l, url, null);
	}

	/**
	 * GET when data is empty, else POST of data as an application/x-www-form-urlencoded body.
	 */
	public byte[] read(ProgressListener l, String url, String data) {
		try {
			HttpURLConnection conn = open(url);
			if (!TextUtils.isEmpty(data)) {
				// setDoOutput makes HttpURLConnection send a POST. The header must be set before
				// getOutputStream connects and sends the headers.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				// Sent as given, in UTF-8, so data must already be url-encoded pairs such as
				// a=1&b=2.
				out.write(data.getBytes("UTF-8"));
				out.close();
			}
			return answer(conn, null);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * POST of the name=value pairs of data (form-encoded) as a multipart/form-data body.
	 */
	public byte[] multipartForm(ProgressListener l, String url, String data) {
		return postPhoto(null, l, url, data, null);
	}

	/**
	 * Multipart POST of the pairs of params and, when filename is given, of that file as the part
	 * "file".
	 */
	public byte[] postPhoto(Object obj, ProgressListener l, String url,
			String params, String filename) {
		// The millisecond clock gives each request a different separator. A field value that
		// contains the boundary text would split its part.
		String boundary = "----HotInterface" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			if (!TextUtils.isEmpty(params)) {
				for (String pair : params.split("&")) {
					// The limit of 2 keeps any later '=' inside the value, and a pair without '='
					// gets an empty value: "a=1&b=x%3Dy&c" sends a as "1", b as "x=y" and c as "".
					// The one-argument URLDecoder.decode uses the platform's default charset.
					String[] nv = pair.split("=", 2);
					out.write(("--" + boundary
							+ "\r\nContent-Disposition: form-data; name=\""
							+ URLDecoder.decode(nv[0]) + "\"\r\n\r\n"
							+ URLDecoder.decode(nv.length > 1 ? nv[1] : "") + "\r\n")
							.getBytes("UTF-8"));
				}
			}
			if (filename != null) {
				out.write(("--" + boundary
						+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
						+ new File(filename).getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes("UTF-8"));
				out.write(FileUtil.getFileData(filename));
				out.write("\r\n".getBytes());
			}
			// The closing boundary is always written, so with no params and no file the body is
			// still a complete, empty multipart message.
			out.write(("--" + boundary + "--\r\n").getBytes());
			out.close();
			return answer(conn, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * GET that also writes the body to the file fileName (how downloads reach the cache).
	 */
	public byte[] image(String fileName, Object obj, ProgressListener l,
			String url) {
		try {
			return answer(open(url), fileName);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** GET */
	public byte[] image(ProgressListener l, String url) {
		return image(null, null, l, url);
	}

	private HttpURLConnection open(String url) throws IOException {
		// appendUrl runs here, so every public method tags its url. The proxy is used only when
		// useProxy is set and the system names a default host; otherwise the connection goes
		// direct.
		URL u = new URL(BaseCommond.appendUrl(url));
		String host = android.net.Proxy.getDefaultHost();
		if (useProxy && host != null) {
			return (HttpURLConnection) u.openConnection(new Proxy(Proxy.Type.HTTP,
					new InetSocketAddress(host, android.net.Proxy.getDefaultPort())));
		}
		return (HttpURLConnection) u.openConnection();
	}

	private byte[] answer(HttpURLConnection conn, String fileName)
			throws IOException {
		// Any other status, even another 2xx code, gives null without reading the body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Reads in 10 KB chunks until read returns -1, and the whole body stays in memory.
		byte[] buffer = new byte[10 * 1024];
		for (int len; (len = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, len);
		}
		in.close();
		byte[] data = bytes.toByteArray();
		// The file is opened only after the full body has arrived, so a failed read creates no
		// file. An existing file of that name is overwritten.
		if (fileName != null) {
			FileOutputStream fos = new FileOutputStream(fileName);
			fos.write(data);
			fos.close();
		}
		return data;
	}
}
