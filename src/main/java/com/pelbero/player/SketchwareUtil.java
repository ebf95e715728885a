/*
 * Two static helpers for screens: a short toast, and a connectivity test that reads the active
 * network from ConnectivityManager.
 */
package com.pelbero.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class SketchwareUtil {

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** True when the device has an active network that is connected. */
	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
		// With no active network the info is null, which counts as not connected.
		return activeNetwork != null && activeNetwork.isConnected();
	}
}
