/*
 * Sends the open platforms' HTTP requests. get, post and postWithFile all pass the URL through
 * platformUrl, which uses the public static platformBase shared by the whole process. Their
 * requests are opened with the same timeouts, and read returns the body as UTF-8 text. download
 * does not go through platformBase; it writes the body to a file and throws on any status other
 * than 200.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 网络请求 of the open platforms.
 */
public class MFSnsHttpUtil {
	/**
	 * 20000 ms, that is 20 seconds, for both connecting and reading.
	 */
	private static final int TIMEOUT = 20000;
	/**
	 * Separates the multipart parts, so it must not appear inside any part's content.
	 */
	private static final String BOUNDARY = "----velrelin-sns-boundary";
	/** Where the platforms are reached (the setting sns-base); null or "": at their own hosts. */
	public static String platformBase;

	/** A platform's URL, at platformBase when that is set: https://host/path gives <platformBase>/host/path. */
	public static String platformUrl(String url) {
		return platformBase == null || platformBase.length() == 0 ? url : platformBase + "/" + url.substring(url.indexOf("://") + 3);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** GET url?params; the answer's text, also for an error status. */
	public static String get(String url, Map<String, String> params) throws IOException {
		// The "?" is always added, so empty params give a URL ending in "?". params must not be
		// null.
		return read(open(platformUrl(url) + "?" + query(params)));
	}

	/** POST of the params as a form. */
	public static String post(String url, Map<String, String> params) throws IOException {
		HttpURLConnection connection = open(platformUrl(url));
		// setDoOutput must be called before getOutputStream, or the request cannot carry a body.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(query(params).getBytes("UTF-8"));
		out.close();
		return read(connection);
	}

	/** POST of the params and the file under fileName as multipart/form-data. */
	public static String postWithFile(String url, Map<String, String> params, String fileName, File file) throws IOException {
		HttpURLConnection connection = open(platformUrl(url));
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = connection.getOutputStream();
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append("--").append(BOUNDARY).append("\r\n");
			// Each text field is its own part, in the map's iteration order.
			sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
			sb.append(entry.getValue()).append("\r\n");
		}
		sb.append("--").append(BOUNDARY).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"").append(fileName).append("\"; filename=\"").append(file.getName()).append("\"\r\n");
		// The file part is always labelled image/jpeg, whatever the file holds.
		sb.append("Content-Type: image/jpeg\r\n\r\n");
		out.write(sb.toString().getBytes("UTF-8"));
		InputStream in = new FileInputStream(file);
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		// The closing delimiter ends with "--" and is written after the file bytes.
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		return read(connection);
	}

	/** Saves what url answers into file. */
	public static void download(String url, File file) throws IOException {
		HttpURLConnection connection = open(url);
		try {
			// Any other status, including other 2xx codes, throws before the file is created.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			file.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				copy(in, out);
			} finally {
				// out is closed before in. The connection is disconnected in the outer finally
				// block, even when the status check throws.
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	@SuppressWarnings("deprecation")
	private static String query(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Keys go in as they are, and a null value becomes an empty value. With one argument,
			// URLEncoder uses the platform's default charset, so {a:"x y", b:null} gives
			// "a=x+y&b=".
			sb.append(entry.getKey()).append('=').append(java.net.URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue()));
		}
		return sb.toString();
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		return connection;
	}

	private static String read(HttpURLConnection connection) throws IOException {
		try {
			// A status of 400 or more is read from the error stream, so callers get the platform's
			// error text instead of an exception. A null stream gives "".
			InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null) {
				return "";
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// The 8 KB buffer is shared by uploads, downloads and response reads.
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
