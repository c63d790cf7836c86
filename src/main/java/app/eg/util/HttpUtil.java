/*
 * Sends GET requests and form-encoded POST requests, and builds the URL-encoded parameter strings
 * they use. Before opening a connection, both request methods check connectivity, rewrite the API
 * host through rebase and call enableLegacyTls. A 200 response is read by readStream. Failures
 * come back as strings, not exceptions: "Disconnet" when there is no network or an exception is
 * thrown, and null (GET) or "" (POST) for any other status code.
 */
package app.eg.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import impl.SdkApplication;
import impl.SdkImpl;

public class HttpUtil {

	/** The API host below is replaced by sdk_config.properties' ApiBaseUrl when it is set (e.g. a local stand-in). */
	private static String rebase(String url) {
		String host = "https://api.sdkservice.example";
		String base = app.plugin.SdkConfig.getApiBaseUrl();
		// The swap happens only when a base is set and url starts with the fixed host. For
		// example, host + "/v1/x" becomes base + "/v1/x". Any other URL passes through unchanged.
		return base != null && url.startsWith(host) ? base + url.substring(host.length()) : url;
	}

	public static String get(String url) {
		Activity act = SdkImpl.getInstance().getActivity();

		if (!SdkUtil.isNetworkConnected(act))
			return "Disconnet";

		try {
			URL httpUrl = null;
			httpUrl = new URL(rebase(url));
			enableLegacyTls();
			HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();

			conn.setRequestMethod("GET");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.connect();

			int code = conn.getResponseCode();
			if (code != 200) {
				return null;
			}

			// 得到输入流
			InputStream is = conn.getInputStream();
			// readStream returns null only when reading throws an IOException. Mapping that to ""
			// means callers cannot tell it apart from an empty body.
			String msg = readStream(is);
			if (msg == null) {
				msg = "";
			}
			return msg;
		} catch (Exception e) {
			e.printStackTrace();
			return "Disconnet";
		}
	}

	/**
	 * Only the first pair of a "GET" gets "?"; every other pair gets "&", so a POST body starts
	 * with "&". For example, {a=1,b=2} gives "&a=1&b=2" in the map's iteration order. Null values
	 * become empty. An encoding exception ends the loop and returns the pairs built so far.
	 */
	public static String buildQueryString(String method, Map<String, String> params, String charset) {
		StringBuffer queryString = new StringBuffer();
		try {

			Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
			int idx = 0;
			while (iter.hasNext()) {
				Map.Entry<String, String> e = iter.next();
				String value = "";
				if (e.getValue() != null) {
					value = URLEncoder.encode(e.getValue(), charset);
				}

				if (idx == 0 && method.equals("GET")) {
					queryString.append("?");
				} else {
					queryString.append("&");
				}
				queryString.append(e.getKey());
				queryString.append("=");
				queryString.append(value);
				idx++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return queryString.toString();
	}

	/**
	 * Null or empty input is logged and yields "" instead of an exception.
	 */
	public static String urlEncode(String url) {
		if (url == null || url.equals("")) {
			SdkUtil.log("EGSDK.Http", "toURLEncoded error:" + url);
			return "";
		}

		try {
			return java.net.URLEncoder.encode(url, "UTF-8");
		} catch (Exception ex) {
			SdkUtil.log("EGSDK.Http", "toURLEncoded error:" + url + ex);
			return "";
		}
	}

	// Only API 16-20 get the custom socket factory
	private static void enableLegacyTls() {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
				return;
			}
			// Use the platform's default certificate checks
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			X509TrustManager tm = null;
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					tm = (X509TrustManager) manager;
					break;
				}
			}
			// If no X509TrustManager is found, no socket factory is installed.
			if (tm == null) {
				return;
			}
			javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLSv1");
			context.init(null, null, null);
			// This sets the process-wide default for HttpsURLConnection, so it affects every later
			// HTTPS connection, not only the current request. It runs again on each get and post.
			HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory(tm));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String post(String url, Map<String, String> params, String charset) {
		SdkUtil.log("EGSDK.Http", "posting:" + url);
		// Looks for a Context to use in the connectivity check: first the application context,
		// then the SDK's context, then its activity.
		Context app = SdkApplication.getAppContext();

		if (app == null) {
			app = SdkImpl.getInstance().getContext();
		}

		if (app == null) {
			app = SdkImpl.getInstance().getActivity();
		}

		if (!SdkUtil.isNetworkConnected(app)) {
			return "Disconnet";
		}

		String query_string = buildQueryString("POST", params, charset);
		// getBytes uses the platform default charset, and Content-Length below is taken from this
		// byte count.
		byte[] postData = query_string.getBytes();
		try {
			URL httpUrl = new URL(rebase(url));
			enableLegacyTls();
			HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", String.valueOf(postData.length));
			conn.getOutputStream().write(postData);
			int code = conn.getResponseCode();
			if (code != 200) {
				SdkUtil.log("EGSDK.Http", "post failed: code=" + code);
				return "";
			}

			// 得到输入流
			InputStream is = conn.getInputStream();
			String msg = readStream(is);
			SdkUtil.log("EGSDK.Http", "post result: " + msg);
			if (msg == null) {
				msg = "";
			}
			return msg;
		} catch (Exception e) {
			e.printStackTrace();
			SdkUtil.log("EGSDK.Http", "post failed: " + e.toString());
			return "Disconnet";
		}
	}

	private static String readStream(InputStream is) {
		String readLine = null;
		StringBuilder sb = new StringBuilder();
		// readLine strips line breaks, so a body of "a\nb" comes back as "ab". Bytes are decoded
		// with the default charset.
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));

		try {
			while ((readLine = bufferedReader.readLine()) != null) {
				sb.append(readLine);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			IoUtil.closeQuietly(bufferedReader);
		}

		return sb.toString();
	}

	/**
	 * Unlike buildQueryString, values go through urlEncode with UTF-8, and null or empty values
	 * are logged and become "". appendQuery uses the "?" form, while buildPostBody returns the
	 * "&"-prefixed form.
	 */
	private static String buildQuery(HttpMethod method, Map<String, String> params) {
		StringBuffer queryString = new StringBuffer();

		int idx = 0;
		for (Map.Entry<String, String> e : params.entrySet()) {
			String value = urlEncode(e.getValue());

			if (idx == 0 && method == HttpMethod.GET) {
				queryString.append("?");
			} else {
				queryString.append("&");
			}
			queryString.append(e.getKey());
			queryString.append("=");
			queryString.append(value);
			idx++;
		}
		return queryString.toString();
	}

	public static String appendQuery(String url, Map<String, String> params) {
		return url + buildQuery(HttpMethod.GET, params);
	}

	public static String buildPostBody(Map<String, String> params) {
		return buildQuery(HttpMethod.POST, params);
	}

	public enum HttpMethod {
		GET,
		POST
	}
}
