/*
 * A caller makes one instance for an activity, may replace its headers, and then calls
 * startRequestNetwork. Each call copies the headers, runs on a shared cached thread pool, reads
 * the whole body and gathers the response headers. It then posts onResponse, or onErrorResponse on
 * any exception, back to that activity.
 */
package com.pelbero.player;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP requests of the screens. The request runs off the main thread; the listener is called on
 * the activity's UI thread with the body as text, for any HTTP status, or with the error when no
 * answer came (an empty or bad address included).
 */
public class RequestNetwork {

	public interface RequestListener {
		void onResponse(String tag, String response, HashMap<String, Object> responseHeaders);

		void onErrorResponse(String tag, String message);
	}

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private final Activity activity;
	private HashMap<String, Object> headers = new HashMap<>();

	public RequestNetwork(Activity activity) {
		this.activity = activity;
	}

	public void setHeaders(HashMap<String, Object> headers) {
		this.headers = headers;
	}

	public void startRequestNetwork(final String method, final String url, final String tag, final RequestListener listener) {
		// The headers are copied now, so a later setHeaders call, or a change to the map that was
		// passed in, does not alter a request that is already queued.
		final HashMap<String, Object> requestHeaders = new HashMap<>(headers);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod(method);
					// Connecting and reading each give up after 15 seconds; a timeout surfaces as
					// an exception and therefore as onErrorResponse.
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(15000);
					for (Map.Entry<String, Object> header : requestHeaders.entrySet()) {
						connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
					}
					// A status of 400 or higher is read from the error stream, so the body of a
					// 404 page still reaches onResponse as text; a null stream leaves the body
					// empty.
					InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					if (in != null) {
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) != -1; ) {
							body.write(buffer, 0, n);
						}
						in.close();
					}
					final HashMap<String, Object> responseHeaders = new HashMap<>();
					for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
						// HttpURLConnection lists the status line under a null key; skipping it
						// leaves only named headers, and a header with several values becomes one
						// string joined by commas.
						if (header.getKey() != null) {
							responseHeaders.put(header.getKey(), String.join(", ", header.getValue()));
						}
					}
					connection.disconnect();
					// The bytes are decoded as UTF-8, whatever charset the server declares.
					final String response = body.toString("UTF-8");
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onResponse(tag, response, responseHeaders);
						}
					});
				} catch (final Exception e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onErrorResponse(tag, e.getMessage());
						}
					});
				}
			}
		});
	}
}
