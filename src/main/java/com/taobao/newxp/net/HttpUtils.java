package com.taobao.newxp.net;

import com.taobao.munion.base.Log;
import com.taobao.newxp.common.ExchangeConstants;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The library's requests to the ad server, whose address the host app sets in ExchangeConstants.
 */
public class HttpUtils {

	/**
	 * Runs the library's requests off the main thread.
	 */
	public static final Executor EXECUTOR = Executors.newCachedThreadPool();

	public static String url(String path) {
		return ExchangeConstants.SERVER_URL + path;
	}

	/**
	 * Fetches a url's body; an answer other than 200 throws.
	 */
	public static byte[] get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		try {
			return read(connection);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Sends a report to the server in the background. A failure is logged and dropped.
	 */
	public static void post(final String path, final JSONObject body) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url(path)).openConnection();
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(10000);
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json");
					OutputStream out = connection.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					read(connection);
					connection.disconnect();
				} catch (Exception e) {
					Log.e(ExchangeConstants.LOG_TAG, "report " + path + " failed", e);
				}
			}
		});
	}

	private static byte[] read(HttpURLConnection connection) throws IOException {
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new IOException(connection.getURL() + " answered " + connection.getResponseCode());
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}
}
