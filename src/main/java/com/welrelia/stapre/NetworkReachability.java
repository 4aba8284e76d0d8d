/*
 * Reads the active network from ConnectivityManager on each broadcast, stores whether one is
 * connected in NetworkModel.connected, and then passes the same flag to
 * NetworkModel.networkChange.
 */
package com.welrelia.stapre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welrelia.stapre.model.NetworkModel;

/**
 * Keeps NetworkModel.connected in step with the active network. The intent is not read, so
 * MainActivity calls it with null for the check at start.
 */
public class NetworkReachability extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// No active network at all counts as disconnected.
		NetworkModel.connected = network != null && network.isConnected();
		// The static field is written before this call, so code that reads NetworkModel.connected
		// during networkChange sees the new value.
		NetworkModel.networkChange(NetworkModel.connected);
	}
}
