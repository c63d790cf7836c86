package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
	private static final Logger logger = new Logger(HttpUtil.class.getName());

	/**
	 * POST the bytes as the request body. A failed connection or a non-2xx status throws, so the
	 * caller can keep the data and send it again.
	 */
	public static void post(byte[] data, String url, int timeoutMillis) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeoutMillis);
			conn.setReadTimeout(timeoutMillis);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * GET the URL; returns the body, or null on any failure or a non-2xx status.
	 */
	public static String get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				logger.warn("HTTP " + code + " from " + url);
				return null;
			}
			return new String(read(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			logger.warn("error when HttpUtil.get(" + url + ")", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
