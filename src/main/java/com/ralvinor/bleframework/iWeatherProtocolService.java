/*
 * Extends BluetoothLeService for sensor peripherals. It targets devices named "sensor_.*" that
 * offer the battery service, decodes each scan record into WeatherData using the current data key,
 * and rebroadcasts results as local Intents. A key exchange starts with startExchangeKey, which
 * enables TX notifications; a ready packet on TX supplies the key, which is saved to keyFileName,
 * answered with the current time and announced. keyFileName is set only by loadKeyFromDisk, so
 * that call must come before an exchange for the key to be saved.
 */
package com.ralvinor.bleframework;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import unnamed.WeatherPacket;
import unnamed.WeatherParser;

public class iWeatherProtocolService extends BluetoothLeService {
	
	private static final String logTag = iWeatherProtocolService.class.getSimpleName();

	public final static String ACTION_IWEATHER_CONNECT_COMPLETE = "com.ralvinor.bleframework.IWEATHER_CONNECT_COMPLETE";
	public final static String ACTION_IWEATHER_EXCHANGE_KEY_COMPLETE = "com.ralvinor.bleframework.IWEATHER_EXCHANGE_KEY_COMPLETE";
	public final static String ACTION_IWEATHER_GET_SENSOR_DATA = "com.ralvinor.bleframework.IWEATHER_GET_SENSOR_DATA";
	
	public final static String EXTRA_DATA_KEY_FILE = "com.ralvinor.bleframework.EXTRA_DATA_KEY_FILE";
	public final static String EXTRA_WEATHER_DATA  = "com.ralvinor.bleframework.EXTRA_WEATHER_DATA";
	
	protected final static UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");

	WeatherParser protocol = new WeatherParser();
	/**
	 * dataKey is null until a key is received or loaded, and it is passed to parseWeatherData for
	 * every scan broadcast.
	 */
	private byte[] dataKey;
	private String keyFileName;
	public boolean mKeyExchanging = false;
	/**
	 * mIsKeyExchanged becomes true once a key arrives over TX or a two-byte key loads from disk;
	 * startExchangeKey resets it to false.
	 */
	public boolean mIsKeyExchanged = false;
	
	@Override
	public void onMatchServicesDiscovered(BluetoothGatt gatt, int status) {
		// Finds the device entry for this GATT in mDeviceList and broadcasts its BluetoothDevice
		// as connect-complete.
		broadcastUpdate(ACTION_IWEATHER_CONNECT_COMPLETE, mDeviceList.findByGatt(gatt).device);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
	    List<UUID> list = new ArrayList<UUID>();
	    list.add(BATTERY_SERVICE_UUID);
	    // Only peripherals that offer the standard battery service UUID and whose name matches
	    // sensor_.* are targeted.
	    this.setTargetServiceUUIDs(list);
		this.setTargetPeripheralRegExpName("sensor_.*");
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void parseReceivedPacket(BluetoothGattCharacteristic characteristic) {
		Log.d(logTag, "parseReceivedPacket");
		
		// Packets from any other characteristic are ignored.
		if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
			byte[] packet = characteristic.getValue();
			
			WeatherPacket wp = protocol.parseWeatherPacket(packet);
			// Nothing happens until the parser reports a complete packet holding a key.
			if (wp.ready)
			{
				dataKey = wp.key;
				
				// save the data key
				boolean saved = saveDataKey(dataKey);
				// The key counts as exchanged even when saving failed; that failure shows only as
				// an empty file name in the broadcast.
				mIsKeyExchanged = true;
				
				// send time to iWeather
				try
				{
					// The time is written as a 17-byte ASCII string: two-digit day, month and year
					// separated by colons, a space, then hours, minutes and seconds. Any write
					// error is swallowed, so the key broadcast still goes out.
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd:MM:yy HH:mm:ss");
					Date date = new Date();
					String dateString = dateFormat.format(date);
					byte[] timeBytes = dateString.getBytes("US-ASCII");
					writeRXCharacteristic(mDeviceList.findByCharacteristic(characteristic).address, timeBytes);
				} catch (Exception e) {}

				// Receivers get the key file name on success and an empty string when the key
				// exists only in memory.
				if (saved == true)
				{
					broadcastUpdateDataKey(ACTION_IWEATHER_EXCHANGE_KEY_COMPLETE, keyFileName);
				}
				else
				{
					broadcastUpdateDataKey(ACTION_IWEATHER_EXCHANGE_KEY_COMPLETE, "");
				}
			}
		}		
	}
	
	private boolean saveDataKey(byte[] dataKey)
	{
		boolean saved = false;
		// keyFileName is null until loadKeyFromDisk has run, so an earlier exchange cannot persist
		// the key.
		if (keyFileName == null)
		{
			Log.w(logTag, "No file to save data key");
		}
		else
		{
			try 
			{
				// MODE_PRIVATE replaces any existing file content with the new key bytes.
				FileOutputStream fos = this.openFileOutput(keyFileName, Context.MODE_PRIVATE);
				fos.write(dataKey);
				fos.close();
				saved = true;
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		return saved;
	}
	
	protected void broadcastUpdateDataKey(final String action, final String keyFileName) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA_KEY_FILE, keyFileName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
	
	protected void broadcastUpdateWeatherData(final String action, final WeatherData wd) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_WEATHER_DATA, wd);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

	public void loadKeyFromDisk(String keyFileName) {
		// Exactly two bytes are expected; a shorter read leaves dataKey and the flag unchanged.
		byte[] keyData = new byte[2];
		try 
		{
			// keyFileName is assigned before the existence check, so a later exchange still saves
			// to this name even when no file exists yet.
			this.keyFileName = keyFileName;
			// check file existence
			File file = getBaseContext().getFileStreamPath(keyFileName);
			if (file.exists())
			{
				FileInputStream fis = openFileInput(keyFileName);
				
				int count = fis.read(keyData);
				
				if (count == 2)
				{
					dataKey = keyData;
					mIsKeyExchanged = true;
					Log.i(logTag, "Data key is loaded from file");
				}
				
				fis.close();
			}
			else
			{
				Log.w(logTag, "Data key file not found!");
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.w(logTag, "Data key file not found!");
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	/**
	 * The binder hands this instance to clients through getService.
	 */
	private final IBinder binder = new iWeatherProtocolService.LocalBinder(this);

	@Override
	public void onLeScanBroadcast(BluetoothDevice device, int rssi,
			byte[] scanRecord) {
		Log.d(logTag, "onLeScanBroadcast");
		// Before any key exchange, dataKey may still be null; a null or invalid result is only
		// logged.
		WeatherData wd = WeatherParser.parseWeatherData(scanRecord, dataKey);
		if (wd != null && wd.isValid())
		{
			Log.i(logTag, "Received broadcast data from iWeather");
            Log.i(logTag, "Current Temperature: " + wd.getTemperatureCurrent().getValue());
			broadcastUpdateWeatherData(ACTION_IWEATHER_GET_SENSOR_DATA, wd);
		} else {
			if(wd == null)
			{
                Log.i(logTag, "wd is NULL");
			}
			else if(!wd.isValid())
			{
                Log.i(logTag, "wd is not valid");
			}
		}
	}

	@Override
	public void onLeScanPeripheral(BluetoothDevice device, int rssi,
			byte[] scanRecord) {
		Log.i(logTag, "Found Device: "+device.getName());
		// Each scanned peripheral produces two broadcasts: found-device first, then its RSSI.
		broadcastUpdate(ACTION_FOUND_DEVICE, device);
		broadcastUpdate(ACTION_RSSI, device, rssi);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	public void startExchangeKey(String deviceAddress) {
		// Clearing the flag first means it reflects only the key that arrives next; enabling TX
		// notifications lets the device send the packet that parseReceivedPacket handles.
		mIsKeyExchanged = false;
		mKeyExchanging = true;
		enableTXNotification(deviceAddress, true);
	}
	
	public void stopExchangeKey(String deviceAddress) {
		mKeyExchanging = false;
		// Stopping keeps any key already held and leaves mIsKeyExchanged as it is.
		enableTXNotification(deviceAddress, false);
	}

	public static class LocalBinder extends BluetoothLeService.LocalBinder
	{
		final iWeatherProtocolService weatherService;

		public LocalBinder(iWeatherProtocolService service)
		{
			super(service);

			this.weatherService = service;
		}

		@Override
		public iWeatherProtocolService getService()
		{
			return this.weatherService;
		}
	}
}
