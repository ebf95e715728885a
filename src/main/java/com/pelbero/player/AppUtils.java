package com.pelbero.player;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

public class AppUtils {

	public interface SslCheckCallback {
		void onResult(String status);
	}

	/** False for an empty or null name and for a package that is not installed. */
	public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
		if (packageName == null || packageName.isEmpty()) {
			return false;
		}
		try {
			packageManager.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The trust check SplahActivity runs inline: an HTTPS connection whose certificate is refused
	 * gives "untrusted", a connection gives "trusted", any other failure "exception". The check runs
	 * off the main thread and the result is handed back on it.
	 */
	public static void checkSslTrust(final SslCheckCallback callback) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result;
				try {
					URL url = new URL("https://media-site.example");
					HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
					urlConnection.connect();
					result = "trusted";
				} catch (SSLHandshakeException e) {
					result = "untrusted";
				} catch (Exception e) {
					result = "exception";
				}
				final String status = result;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(status);
					}
				});
			}
		}).start();
	}
}
