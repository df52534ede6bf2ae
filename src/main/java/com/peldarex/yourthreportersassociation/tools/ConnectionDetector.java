/*
 * Checks connectivity through the system ConnectivityManager, using the context given at
 * construction.
 */
package com.peldarex.yourthreportersassociation.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class ConnectionDetector {

	private Context context;

	public ConnectionDetector(Context context) {
		this.context = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		}
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// No active network gives null and reads as offline; a network that is still connecting
		// also reads as offline because isConnected is false.
		return info != null && info.isConnected();
	}
}
