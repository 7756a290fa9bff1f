package cn.com.fentara.android.common.utils;

import cn.com.fentara.android.common.config.Env;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/** HTTP access with a file cache of the answers, kept under Env.cacheDir by URL. */
public class HttpUtils {
	private static final int TIMEOUT = 15000;

	public static class HttpMessage {
		private String url;
		private int requestMethod; // 0 GET, 1 POST

		public void setUrl(String url) {
			this.url = url;
		}

		public void setRequestMethod(int requestMethod) {
			this.requestMethod = requestMethod;
		}
	}

	public static class HttpResult {
		private final byte[] body;

		HttpResult(byte[] body) {
			this.body = body;
		}

		public String getResponseString() throws IOException {
			return new String(body, "UTF-8");
		}
	}

	public static HttpResult invoke(HttpMessage message) throws IOException {
		HttpURLConnection connection = open(message.url);
		connection.setRequestMethod(message.requestMethod == 1 ? "POST" : "GET");
		return new HttpResult(read(connection));
	}

	public static String invokeText(String url) throws IOException {
		return new String(read(open(url)), "UTF-8");
	}

	/** Saves what url answers to dest; with append the answer is added to what dest holds. */
	public static File download(String url, File dest, boolean append) throws IOException {
		byte[] body = read(open(url));
		dest.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(dest, append);
		try {
			out.write(body);
		} finally {
			out.close();
		}
		return dest;
	}

	/**
	 * The cached answer for url while it is younger than cacheSeconds, else (or when forced)
	 * a fresh download that replaces it. A failed download throws.
	 */
	public static File downloadWithCache(String url, int cacheType, int cacheSeconds, boolean forceRefresh)
			throws IOException {
		File file = cacheFile(url);
		if (!forceRefresh && file.exists()
				&& System.currentTimeMillis() - file.lastModified() < cacheSeconds * 1000L) {
			return file;
		}
		// a temporary file of its own, so that downloads of one URL at the same time don't clash
		File temp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
		try {
			download(url, temp, false);
			if (!temp.renameTo(file)) {
				throw new IOException("cache not written: " + file);
			}
		} finally {
			temp.delete();
		}
		return file;
	}

	/** The cached answer for url whatever its age, or null when there is none. */
	public static File getCacheIgnoreExpire(String url) throws IOException {
		File file = cacheFile(url);
		return file.exists() ? file : null;
	}

	public static HttpClient getHttpClient() {
		// Plain HTTP only: the default SSL factory clashes with the platform's own org.apache.http.conn.ssl.
		return HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder
				.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
	}

	private static File cacheFile(String url) throws IOException {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				name.append(String.format("%02x", b));
			}
			Env.cacheDir.mkdirs();
			return new File(Env.cacheDir, name.toString());
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		if (Env.userAgent != null) {
			connection.setRequestProperty("User-Agent", Env.userAgent);
		}
		return connection;
	}

	private static byte[] read(HttpURLConnection connection) throws IOException {
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " " + connection.getURL());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
