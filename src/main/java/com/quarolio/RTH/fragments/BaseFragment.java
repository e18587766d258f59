/*
 * Base fragment that, between onResume and onPause, listens on the app-local broadcast bus for the
 * "IWEATHER_UPDATE" action. It does so through a receiver built with this fragment, and offers
 * updateWeatherData as the hook subclasses override to redraw.
 */
package com.quarolio.RTH.fragments;

import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.quarolio.RTH.Utils.AppConfig;

import unnamed.UpdateBroadcastReceiver;
import unnamed.WeatherUpdateReceiver;

public class BaseFragment extends Fragment {
	private String tag = "BaseFragment";
	private UpdateBroadcastReceiver receiver;
	private LocalBroadcastManager broadcastManager;
	
	public BaseFragment() {
		receiver = new WeatherUpdateReceiver(this);
	}

	/**
	 * Logs only when AppConfig.D is set, and at error level.
	 */
	protected void log(String message) {
		if (AppConfig.D)
			Log.e(tag, message);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Set on each resume; onPause and stopLocalBroadcast both read it, so neither may run
		// before the first onResume.
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		broadcastManager.registerReceiver(receiver, new IntentFilter("IWEATHER_UPDATE"));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		broadcastManager.unregisterReceiver(receiver);
	}
	
	public void stopLocalBroadcast() {		
		broadcastManager.unregisterReceiver(receiver);
	}
	
	public void updateWeatherData() {
		log("Update Weather Data");
	}
}
