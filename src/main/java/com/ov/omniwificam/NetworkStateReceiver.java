/*
 * Starts the OVBroadcast service when Wi-Fi is connected and the device's address equals serverip,
 * and stops it on any other connectivity broadcast.
 */
package com.ov.omniwificam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ov.omniwificam.util.Utils;

public class NetworkStateReceiver extends BroadcastReceiver {
	private static final String serverip = "192.168.2.103";
	

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Both conditions must hold. Stopping a service that is not running has no effect.
		if(wifiInfo.isConnected() && Utils.getIPAddress(context).equals(serverip)){
			Intent broadcastintent = new Intent(context,OVBroadcast.class );
			context.startService(broadcastintent);
			}
		else{
				Intent broadcastintent =new Intent(context,OVBroadcast.class );
				context.stopService(broadcastintent);
			}
	}
}
