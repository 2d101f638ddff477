package com.ov.omniwificam.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Wraps WifiManager: the adapter's state, scans, saved networks and connecting to them.
 */
public class WifiAdmin {
	private WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public int checkState() {
		return mWifiManager.getWifiState();
	}

	public void openWifi() {
		mWifiManager.setWifiEnabled(true);
	}

	/**
	 * The connected network's name without its quotes; null when there is none.
	 */
	public String getSSID() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		if (info == null || info.getSSID() == null
				|| info.getSSID().equals(WifiManager.UNKNOWN_SSID)) {
			return null;
		}
		return info.getSSID().replace("\"", "");
	}

	public void startScan() {
		mWifiManager.startScan();
	}

	public List<ScanResult> getWifiList() {
		return mWifiManager.getScanResults();
	}

	public List<WifiConfiguration> getConfiguration() {
		return mWifiManager.getConfiguredNetworks();
	}

	/** Connects to the saved network at index in getConfiguration(). */
	public void connectConfiguration(int index) {
		mWifiManager.enableNetwork(getConfiguration().get(index).networkId, true);
	}

	/** Adds the network and connects to it. */
	public void addNetwork(WifiConfiguration wcg) {
		int netId = mWifiManager.addNetwork(wcg);
		mWifiManager.enableNetwork(netId, true);
	}

	/**
	 * type 1 is an open network, 2 WEP, 3 WPA; name and key are quoted as WifiConfiguration
	 * wants them.
	 */
	public WifiConfiguration CreateWifiInfo(String SSID, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + SSID + "\"";
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 2) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else if (type == 3) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}
}
