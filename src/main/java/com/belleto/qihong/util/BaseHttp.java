/*
 * Blocking form POST helper: it opens an HttpURLConnection, adds any extra headers, writes the
 * params as a URL-encoded UTF-8 body and reads the whole response into a string. Every failure
 * path, whether an exception or a status other than 200, returns null, and finally always
 * disconnects.
 */
package com.belleto.qihong.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步的 HTTP 表单请求, 不能在主线程调用.
 */
public class BaseHttp {

	/**
	 * 以表单 POST 到 url, 返回应答的正文; 失败时返回 null. params 和 headers 可以为 null.
	 */
	public static String postForm(String url, Map<String, String> params, Map<String, String> headers) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read are each limited to 15 seconds; a timeout throws and the method
			// returns null.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (headers != null) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					connection.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			StringBuilder body = new StringBuilder();
			// Pairs are joined with '&' in the map's iteration order with both sides URL-encoded,
			// e.g. a="1 2", b="x&y" gives a=1+2&b=x%26y; with no params an empty body is still
			// sent.
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Only 200 counts as success, so 201 or 204 also return null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				result.write(buffer, 0, n);
			}
			in.close();
			// The response bytes are decoded as UTF-8 whatever charset the server declares.
			return result.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
