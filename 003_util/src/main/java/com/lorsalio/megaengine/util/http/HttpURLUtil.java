/*
 * Creates HTTP or HTTPS connections with timeouts and tests a response for a 301 or 302 redirect.
 * syncSend builds on connectURL to send a blocking POST and returns the response body for a status
 * from 200 to 206. It writes the whole request body before asking for the status, and turns any
 * other status into an exception.
 */
package com.lorsalio.megaengine.util.http;

import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("unused")
public class HttpURLUtil {

	static final Logger logger = LoggerFactory.getLogger(HttpURLUtil.class);

	// HTTP Connection Timeout - 3초
	private static final int DEFAULT_URL_CONNECT_TIMEOUT = 3000;
	// HTTP Socket Timeout - 10초
	private static final int DEFAULT_URL_READ_TIMEOUT = 10000;


	/**
	 * success statusCode : 200
	 */
	private static final int HTTP_RES_SUCCESS = 200;
	/**
	 * partialContent
	 */
	private static final int SC_PARTIAL_CONTENT = 206;


	/**
	 * Only creates and configures the connection object; the request goes out later, on a call
	 * such as getOutputStream or getResponseCode. The HTTPS cast is chosen by a case-insensitive
	 * https prefix, and both timeouts are in milliseconds.
	 */
	public static HttpURLConnection connectURL(String url, int connectTimeout, int readTimeout) throws IOException {
		URL targetUrl = new URL(url);
		HttpURLConnection urlConnection = null;

		if (url.toLowerCase().startsWith("https")) {
			urlConnection = (HttpsURLConnection) targetUrl.openConnection();
		} else {
			urlConnection = (HttpURLConnection) targetUrl.openConnection();
		}

		urlConnection.setConnectTimeout(connectTimeout);
		urlConnection.setReadTimeout(readTimeout);
		return urlConnection;
	}

	public static HttpURLConnection connectURL(String url) throws IOException {
		return connectURL(url, DEFAULT_URL_CONNECT_TIMEOUT, DEFAULT_URL_READ_TIMEOUT);
	}


	/**
	 * resCode가 301이거나 302인 경우 리다이렉트
	 */
	public static boolean isRedirect(HttpURLConnection urlConnection) throws IOException {
		int resCode = urlConnection.getResponseCode();
		if (resCode == HttpURLConnection.HTTP_MOVED_PERM || resCode == HttpURLConnection.HTTP_MOVED_TEMP) {
			return true;
		}
		return false;
	}


	/**
	 * syncSend
	 *
	 * @param url         : hit URL
	 * @param contentType : "text/xml", "application/soap+xml", "application/json" .. etc
	 * @param sendMsg     : message content
	 * @return : response message
	 */
	public static byte[] syncSend(String url, int readTimeout, String contentType, byte[] sendMsg, String charset) throws Exception {
		InputStream in = null;
		try {
			// Only the read timeout comes from the caller; the connect timeout is always the 3000
			// ms default.
			HttpURLConnection urlConnection = connectURL(url, DEFAULT_URL_CONNECT_TIMEOUT, readTimeout);
			urlConnection.setRequestMethod("POST");

			urlConnection.setRequestProperty("Accept-Charset", charset);
			// For application/json and UTF-8 this sends application/json; charset=UTF-8. sendMsg
			// is written unchanged, so its bytes must already be in that charset.
			urlConnection.setRequestProperty("Content-Type", contentType + "; charset=" + charset);
			urlConnection.setDoOutput(true);

			DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
			wr.write(sendMsg);
			wr.flush();
			wr.close();

			int responseCode = urlConnection.getResponseCode();
			byte[] resMessage = null;

			// Any status below 200 or above 206 is an error, e.g. 204 succeeds and 404 fails.
			if (HTTP_RES_SUCCESS > responseCode || SC_PARTIAL_CONTENT < responseCode) {
				in = urlConnection.getErrorStream();
				// With no error body the message is just the status, such as HTTP 500.
				if (in == null) {
					throw new Exception("HTTP " + responseCode);
				}
				resMessage = IOUtils.toByteArray(in);
				throw new Exception(new String(resMessage));
			}

			in = urlConnection.getInputStream();
			resMessage = IOUtils.toByteArray(in);
			return resMessage;
		} catch (Exception ex) {
			throw ex;
		} finally {
			com.lorsalio.megaengine.util.io.IOUtils.close(in);
		}
	}

}
