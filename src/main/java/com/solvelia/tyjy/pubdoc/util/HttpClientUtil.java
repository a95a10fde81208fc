package com.solvelia.tyjy.pubdoc.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The app's HTTP helper (FastHttp goes through it too). Each request runs on a worker thread; its
 * body, or null on failure (including an answer that is not 2xx), reaches the callback on the main
 * thread. When the Java system property "tyjy.server" is set (e.g. https://127.0.0.1:8080), it
 * replaces the scheme, host and port of every URL; unset, the URL is used as written. Requests go
 * over HTTPS: an http:// URL is sent as https://. The context is not used. A null parameter value is sent as the text "null".
 */
public class HttpClientUtil {

	public interface HttpCallBack {
		void callBack(String result);
	}

	/** POST of params as a UTF-8 form. */
	public static void doPost(Context context, String url, Map<String, String> params, HttpCallBack callBack) {
		request("POST", url, params, false, callBack);
	}

	/** Multipart POST: a value that names an existing file is sent as that file, the others as text. */
	public static void doPostMultipart(Context context, String url, Map<String, String> params, HttpCallBack callBack) {
		request("POST", url, params, true, callBack);
	}

	/** GET, with params (when not null) as the query. */
	public static void doGet(Context context, String url, Map<String, String> params, HttpCallBack callBack) {
		request("GET", url, params, false, callBack);
	}

	private static void request(final String method, final String url, final Map<String, String> params,
			final boolean multipart, final HttpCallBack callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = send(method, url, params, multipart);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.callBack(result);
					}
				});
			}
		}).start();
	}

	private static String send(String method, String url, Map<String, String> params, boolean multipart) {
		try {
			String server = System.getProperty("tyjy.server");
			if (server != null) {
				url = server + url.substring(url.indexOf('/', url.indexOf("://") + 3));
			}
			if (url.startsWith("http://")) {
				url = "https://" + url.substring("http://".length());
			}
			if ("GET".equals(method) && params != null) {
				url = url + "?" + form(params);
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(UtilConstants.HTTP_CONNECT_TIMEOUT_INTERVAL);
			conn.setReadTimeout(UtilConstants.HTTP_READ_TIMEOUT_INTERVAL);
			conn.setRequestMethod(method);
			if ("POST".equals(method)) {
				byte[] body;
				if (multipart) {
					String boundary = "----tyjy" + System.currentTimeMillis();
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					body = multipart(params, boundary);
				} else {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					body = form(params).getBytes("UTF-8");
				}
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			FileUtil.copy(in, bytes);
			in.close();
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String form(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		return sb.toString();
	}

	private static byte[] multipart(Map<String, String> params, String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			File file = new File(String.valueOf(entry.getValue()));
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"").getBytes("UTF-8"));
			if (file.isFile()) {
				out.write(("; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				FileUtil.copy(in, out);
				in.close();
			} else {
				out.write(("\r\n\r\n" + entry.getValue()).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}
}
