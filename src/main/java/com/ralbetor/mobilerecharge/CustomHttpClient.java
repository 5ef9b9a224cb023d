package com.ralbetor.mobilerecharge;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Each call opens one connection and disconnects it before returning or throwing. Calls block
 * until the whole body is read, so the tests run them on a separate thread.
 */
public class CustomHttpClient {

	/** Time to wait for a connection and for each read, in ms. */
	private static final int HTTP_TIMEOUT = 30 * 1000;

	/**
	 * Performs an HTTP GET request to the specified url and returns the body.
	 */
	public static String executeHttpGet(String url) throws Exception {
		HttpURLConnection conn = open(url);
		return readBody(conn);
	}

	/**
	 * Performs an HTTP POST of the form-encoded parameters to the specified
	 * url and returns the body.
	 */
	public static String executeHttpPost(String url,
			ArrayList<NameValuePair> postParameters) throws Exception {
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : postParameters) {
			// The '&' goes only between pairs, so an empty parameter list sends an empty body.
			if (form.length() > 0) {
				form.append('&');
			}
			// URLEncoder turns spaces into '+', as form encoding expects.
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = open(url);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try {
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			// readBody never runs on this path, so the connection is released here before
			// rethrowing.
			conn.disconnect();
			throw e;
		}
		return readBody(conn);
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(HTTP_TIMEOUT);
		conn.setReadTimeout(HTTP_TIMEOUT);
		return conn;
	}

	private static String readBody(HttpURLConnection conn) throws Exception {
		try {
			// For an HTTP error status this throws, and the finally block still disconnects.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			// The body is always decoded as UTF-8, whatever charset the response declares.
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
