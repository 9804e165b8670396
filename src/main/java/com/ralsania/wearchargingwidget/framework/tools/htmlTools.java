package com.ralsania.wearchargingwidget.framework.tools;

import com.ralsania.wearchargingwidget.framework.managers.logManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network helpers for the app's plain-text server calls.
 */
public class htmlTools {

	/**
	 * Loads the body of a GET request. Blocks, so it runs off the main thread.
	 * 
	 * @return the response body, or "" when the request fails
	 */
	public static String loadHTMLFromNetwork(String url) {
		try {
			// Any failure, a bad URL, no network or an HTTP error status, on which getInputStream
			// throws, ends in the catch and gives "".
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) {
					body.write(buffer, 0, n);
				}
				in.close();
				// Trimmed, so a trailing newline from the server does not spoil comparisons such
				// as "ok".
				return body.toString("UTF-8").trim();
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			logManager.getInstance().trace("htmlTools", "loadHTMLFromNetwork failed " + e);
			return "";
		}
	}
}
