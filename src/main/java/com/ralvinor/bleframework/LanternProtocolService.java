/*
 * Runs the Lantern exchange on top of the generic BLE service. It keeps a per-address
 * KeyExchangeEntry in mLanternDeviceList, reacts to connection callbacks, decodes notifications
 * from the TX characteristic into local broadcasts, and writes command packets built by
 * LanternPacketParser to the RX characteristic. An entry is added on connect and removed on
 * disconnect, and most methods look it up by address. The handshake runs in order: service
 * discovery enables notifications, incoming key data is stored and answered with a verification
 * packet, a successful key acknowledgement triggers a time sync, and the time sync acknowledgement
 * sets keyRequested. Sensor packets are decoded only once a key is held and startGettingSensorData
 * has been called.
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

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import unnamed.KeyExchangeEntry;
import unnamed.LanternPacketParser;
import unnamed.PacketBuffer;
import unnamed.HexUtils;

/*
 * Service to handle Lantern protocol stack
 */
public class LanternProtocolService extends BluetoothLeService
{
	private final static String LOG_TAG = LanternProtocolService.class
			.getSimpleName();

	// Actions defined by Lantern btle protocol stack
	public final static String ACTION_LANTERN_AUTOOFF_RESULT = "com.ralvinor.bleframework.LANTERN_AUTOOFF_RESULT";
	public final static String ACTION_LANTERN_CONNECT_COMPLETE = "com.ralvinor.bleframework.LANTERN_CONNECT_COMPLETE";
	public final static String ACTION_LANTERN_EXCHANGE_KEY_COMPLETE = "com.ralvinor.bleframework.LANTERN_EXCHANGE_KEY_COMPLETE";
	public final static String ACTION_LANTERN_GET_AUX_DATA = "com.ralvinor.bleframework.LANTERN_GET_AUX_DATA";
	public final static String ACTION_LANTERN_GET_SENSOR_DATA = "com.ralvinor.bleframework.LANTERN_GET_SENSOR_DATA";
	public final static String ACTION_LANTERN_PROXIMITY_RESULT = "com.ralvinor.bleframework.LANTERN_PROXIMITY_RESULT";
	public final static String ACTION_LANTERN_TIME_SYNC_COMPLETE = "com.ralvinor.bleframework.LANTERN_TIME_SYNC_COMPLETE";

    // Extra Data for intent to indicate the completion of specific protocol stack command
	public final static String EXTRA_AUTOOFF_RESULT = "com.ralvinor.bleframework.EXTRA_AUTOOFF_RESULT";
	/**
	 * Holds the saved key file name, or an empty string when saving the key failed.
	 */
	public final static String EXTRA_DATA_KEY_FILE = "com.ralvinor.bleframework.EXTRA_DATA_KEY_FILE";
	/**
	 * Carries a LanternStatus as a Serializable extra.
	 */
	public final static String EXTRA_LANTERN_STATUS = "com.ralvinor.bleframework.EXTRA_LANTERN_STATUS";
	/**
	 * Holds 1 when the parsed proximity result is active, else 0.
	 */
	public final static String EXTRA_PROXIMITY_RESULT = "com.ralvinor.bleframework.EXTRA_PROXIMITY_RESULT";
	public final static String EXTRA_WEATHER_DATA = "com.ralvinor.bleframework.EXTRA_WEATHER_DATA";

	/**
	 * Parser instance used for the proximity and encrypted-payload decodes; the other packet kinds
	 * go through static LanternPacketParser methods.
	 */
	protected final LanternPacketParser mProtocol = new LanternPacketParser();
	/**
	 * Per-device protocol state keyed by address: shared key, exchange state, and the keyReady and
	 * keyRequested flags.
	 */
	protected final LanternDeviceList mLanternDeviceList = new LanternDeviceList();

	// Binder object to return
	private final IBinder binder = new LanternProtocolService.LocalBinder(this);
	
	/**
	 * True only when an entry exists and a successful key authentication acknowledgement has set
	 * STATE_EXCHANGED; false for an unknown address.
	 */
	public boolean isKeyExchanged(String address) {
		KeyExchangeEntry entry = mLanternDeviceList.findByAddress(address);		
		
		return (entry != null) && (entry.keyExchangeState == LanternDeviceList.KeyExchangeState.STATE_EXCHANGED);		
	}
	
	/**
	 * Reports keyRequested, which in this class is set only by the time synchronization
	 * acknowledgement, so true means the handshake has finished; false for an unknown address.
	 */
	public boolean isTimeSyncCompleted(String address) {
		KeyExchangeEntry entry = mLanternDeviceList.findByAddress(address);		
		return (entry != null) && (entry.keyRequested == true);
	}
	
    /**
     * Restores a saved key so the key data packet can be skipped. The file name strips colons from
     * the address, so 12:34:56:78:9A:BC reads key_123456789ABC.dat from app-private storage.
     * Returns true only if the file exists and two bytes are read into the entry's sharedKey; any
     * exception is logged and yields false.
     */
    public boolean loadKeyFromDisk(String address) {
    	boolean ret = false;

        // Only the first two bytes of the file are read; a read returning fewer leaves sharedKey
        // unchanged and the result false.
        byte[] temp = new byte[2];
        try {
        	String filename = "key_" + address.replaceAll(":", "") + ".dat"; 
        	if (getBaseContext().getFileStreamPath(filename).exists()) {
        		// try-with-resources closes the stream even when the read or the entry lookup
        		// throws.
        		try (FileInputStream in = openFileInput(filename)) {
	        		
        			// Read key data
        			if (in.read(temp) == 2) {
        				// The entry must already exist, so call this only after onConnected has
        				// registered the address.
        				mLanternDeviceList.findByAddress(address).sharedKey = temp;
        				Log.i(LOG_TAG, "Data key is loaded from file - " + filename);
        				ret = true;
        			}
        		}
        	} else {
        		Log.w(LOG_TAG, "Data key file not found! - " + filename);
        	}
        } catch (Exception e) {
        	e.printStackTrace();
    		Log.w(LOG_TAG, "Data key file not found!");
        }
 
        return ret; 
    }
	
	@Override
	public void onConnected(BluetoothGatt gatt)
	{
		// Adds the per-address entry that every later lookup in this class depends on.
		BluetoothDevice device = mDeviceList.findByGatt(gatt).device;
		mLanternDeviceList.devices.add(new KeyExchangeEntry(mLanternDeviceList, device.getAddress()));
	}

	@Override
	public void onDisconnected(BluetoothGatt gatt)
	{
		BluetoothDevice device = mDeviceList.findByGatt(gatt).device;
		// Removing the entry drops the loaded key and flags, so a reconnect starts the handshake
		// again from a new entry.
		KeyExchangeEntry entry = mLanternDeviceList.findByAddress(device.getAddress());
		if (entry != null) {
			mLanternDeviceList.devices.remove(entry);
		}
	}
	
	@Override
	public void onMatchServicesDiscovered(BluetoothGatt gatt, int status)
	{
		// The key exchange starts before the connect broadcast, so receivers of
		// ACTION_LANTERN_CONNECT_COMPLETE already see STATE_EXCHANGING.
		BluetoothDevice device = mDeviceList.findByGatt(gatt).device;
		
		// Start key exchange procedure
		startExchangeKey(mDeviceList.findByGatt(gatt).address);
		
		// Broadcast device connection completion
		broadcastUpdate(ACTION_LANTERN_CONNECT_COMPLETE, device);
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public void parseReceivedPacket(BluetoothGattCharacteristic characteristic)
	{
		Log.d(LOG_TAG, "parseReceivedPacket");
		// Only notifications from the TX characteristic are handled; anything else is ignored.
		if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
			String address = mDeviceList.findByCharacteristic(characteristic).address;
			
			// Get device information
			BluetoothDevice device = mDeviceList.findByCharacteristic(characteristic).device;
			// Several cases below use entry directly, so this path expects the device to be
			// registered by onConnected.
			KeyExchangeEntry entry = mLanternDeviceList.findByAddress(device.getAddress());

			// Read Rx data
			byte value[] = characteristic.getValue();
			// value[0] is a signed byte, so the log masks it to 0–255 while the switch compares
			// signed values; header -117 logs as 139.
			Log.d(LOG_TAG, "Packet Header - " + (value[0] & 0xFF)); 
			
			PacketBuffer packet;
			// Dispatch on the packet header byte
			switch (value[0]) {
				case -117: // Auxiliary data
					// Status decoding needs the shared key; the result goes out as a Serializable
					// extra.
					LanternStatus status = LanternPacketParser.parseLanternStatus(value, entry.sharedKey);
					broadcastUpdateLanternStatus(ACTION_LANTERN_GET_AUX_DATA, device, status);
					break;
				case -93: // Auto-off acknowledgement
					broadcastUpdateAutoOffResult(ACTION_LANTERN_AUTOOFF_RESULT, device, LanternPacketParser.parseAckStatus(value));
					break;
				case -94: // Proximity result
					// The parsed active flag is sent as an int, 1 or 0.
					broadcastUpdateProximityResult(ACTION_LANTERN_PROXIMITY_RESULT, device, (mProtocol.parseProximityResult(value).active ? 1 : 0));
					break;					
				case -96: // Key authentication acknowledgement
					// On success the state moves to STATE_EXCHANGED and the time sync is sent
					// straight away; on failure the state stays as it was and nothing is sent.
					if (LanternPacketParser.isAckSuccessful(value)) {
						Log.i(LOG_TAG, "Key Authentication Result success");
						entry.keyExchangeState = LanternDeviceList.KeyExchangeState.STATE_EXCHANGED;
						
						// Send time synchronization packet
						sendTimeSynchronizationPacket(address);
					} else {
						Log.i(LOG_TAG, "Key Authentication Result fail");
					}
					break;
				case -118: // Sensor data
					// Weather data is decoded only when a key exists and keyReady has been set;
					// with a key but keyReady false the packet is dropped silently, and an invalid
					// result is logged, not broadcast.
					if (entry.sharedKey != null) {
						if (entry.keyReady) {
							WeatherData weather = LanternPacketParser.parseWeatherData(value, entry.sharedKey);
							if (weather.isValid()) {
							    Log.d(LOG_TAG, "Current Temperature: " + weather.getTemperatureCurrent().getValue());
								broadcastUpdateWeatherData(ACTION_LANTERN_GET_SENSOR_DATA, device, weather);
							} else {
								Log.d(LOG_TAG, "Weather data packet is invalid");
							}
						}				    	
					} else {
						Log.d(LOG_TAG, "Received Sensor Data but Data Key is not ready.");
					}					
					break;
				case -119: // Security key data
					// Once a key is held, whether loaded from disk or received earlier, further
					// key data packets are ignored.
					if (entry.sharedKey == null) {
						packet = mProtocol.parseEncryptedPayload(value);
						// The key is taken only when the parser marks the payload complete;
						// otherwise the packet is just logged.
						if (packet.complete) {
							Log.d(LOG_TAG, "Security Key Data Packet is valid");
							// The key is stored before the verification packet is sent, because
							// sendSecurityKeyVerificationPacket reads it from the entry and sends
							// nothing while it is null.
							entry.sharedKey = packet.data;
							
							// Send security key verification packet to device						
							sendSecurityKeyVerificationPacket(address);
						
							// Broadcast new key received
							if (saveDataKeyToFile(packet.data, address)) {
								// Receivers get the file name on a successful save and an empty
								// string otherwise, so they can tell whether loadKeyFromDisk will
								// find the key later.
								broadcastUpdateDataKey(ACTION_LANTERN_EXCHANGE_KEY_COMPLETE, device, "key_" + address.replaceAll(":", "") + ".dat");
							} else {
								broadcastUpdateDataKey(ACTION_LANTERN_EXCHANGE_KEY_COMPLETE, device, "");
							}
						} else {
							Log.d(LOG_TAG, "Security Key Data Packet is invalid");
						}						
					} else {
						Log.d(LOG_TAG, "Ignore Security Key Data Packet as data key is already loaded");
					}
					break;
				case -95: // Time synchronization acknowledgement
					Log.i(LOG_TAG, "ID_TIME_SYNC_ACK: " + HexUtils.toHex(value));

					// This is the flag isTimeSyncCompleted reports.
					entry.keyRequested = true;
					broadcastUpdateTimeSync(ACTION_LANTERN_TIME_SYNC_COMPLETE, device);
					break;
			}
		}
	}

	/**
	 * Builds the pairing packet from the entry's shared key and writes it to RX; does nothing when
	 * no key is held, and expects an entry for the address.
	 */
	protected void sendSecurityKeyVerificationPacket(String address)
	{
		KeyExchangeEntry entry = mLanternDeviceList.findByAddress(address);		

		if (entry.sharedKey != null) {
			// Prepare Pairing packet
			Log.i(LOG_TAG, "Send Security Key Verification Packet");
			// This packet is built only for the log; the write below builds it again from the same
			// key.
			byte[] packet = LanternPacketParser.createPairPacket(entry.sharedKey);
			Log.i(LOG_TAG, "Packet: " + HexUtils.toHex(packet));

			// Send Pairing packet
			writeRXCharacteristic(address, LanternPacketParser.createPairPacket(entry.sharedKey));
		}
	}
	
	/**
	 * The hour is on the 24-hour clock, so 14:05:30 is sent as hour 14, minute 5, second 30.
	 */
	protected void sendTimeSynchronizationPacket(String address)
	{
		Log.i(LOG_TAG, "Send Time Synchronization Packet");

		final Calendar c = Calendar.getInstance();

		// Calendar.getInstance uses the default time zone, so the device gets the phone's local
		// wall-clock time; only hour, minute and second are passed.
		writeRXCharacteristic(address, LanternPacketParser.createTimeSyncPacket(
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
	}	

	/**
	 * Marks the device as exchanging, then enables TX notifications so the key data and
	 * acknowledgement packets reach parseReceivedPacket.
	 */
	protected void startExchangeKey(String address)
	{
		Log.i(LOG_TAG, "Start key exchange");
		
		// Set Exchange Key State flag of device to 'STATE_EXCHANGING'
		mLanternDeviceList.findByAddress(address).keyExchangeState = LanternDeviceList.KeyExchangeState.STATE_EXCHANGING;
		
		// Enable Notification to start encryption key exchange procedure 
		enableTXNotification(address, true);
	}
	
	/**
	 * Sets keyReady, the second condition for decoding sensor packets in parseReceivedPacket;
	 * expects a registered entry.
	 */
	public void startGettingSensorData(String address) {
		// Set KeyReady flag of device to true
		mLanternDeviceList.findByAddress(address).keyReady = true;
	}
	
	/**
	 * Reverses startExchangeKey: resets the state to STATE_NOT_EXCHANGE and turns TX notifications
	 * off.
	 */
	protected void stopExchangeKey(String address) {
		Log.i(LOG_TAG, "Stop key exchange");
		
		// Set Exchange Key State flag of device to 'STATE_NOT_EXCHANGE'
		mLanternDeviceList.findByAddress(address).keyExchangeState = LanternDeviceList.KeyExchangeState.STATE_NOT_EXCHANGE;
		
		// Disable Notification
		enableTXNotification(address, false);
	}
	
	/**
	 * Clears keyReady so later sensor packets are dropped without decoding.
	 */
	public void stopGettingSensorData(String address) {
		// Set KeyReady flag of device to false
		mLanternDeviceList.findByAddress(address).keyReady = false;
	}
	
    /**
     * Writes the key to the same app-private file name loadKeyFromDisk reads, replacing any
     * earlier file; returns false on any exception.
     */
    private boolean saveDataKeyToFile(byte[] key, String address) {
    	boolean ret = false;
    	
    	try {
    		String filename = "key_" + address.replaceAll(":", "") + ".dat";
    		Log.i(LOG_TAG, "Data key is saved to file: " + filename);
    		FileOutputStream out = openFileOutput(filename, Context.MODE_PRIVATE);
    		
    		// Save key data
    		out.write(key);
    		out.close();
    		ret = true;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return ret;
    }
	
	/**
	 * Each broadcastUpdate helper builds an intent with the action, the device name and address
	 * and one result extra, and sends it through LocalBroadcastManager, so only receivers in this
	 * app process get it.
	 */
	protected void broadcastUpdateAutoOffResult(String action, BluetoothDevice device, int autoOffResult) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
		intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
		intent.putExtra(EXTRA_AUTOOFF_RESULT, autoOffResult);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}	

	protected void broadcastUpdateDataKey(String action, BluetoothDevice device, String filename) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
		intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
		intent.putExtra(EXTRA_DATA_KEY_FILE, filename);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}	
	
	protected void broadcastUpdateLanternStatus(String action, BluetoothDevice device, LanternStatus status) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
		intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
		intent.putExtra(EXTRA_LANTERN_STATUS, status);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
	
	protected void broadcastUpdateProximityResult(String action, BluetoothDevice device, int result) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
		intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
		intent.putExtra(EXTRA_PROXIMITY_RESULT, result);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}	
	
	/**
	 * Carries no extra beyond the device name and address.
	 */
	protected void broadcastUpdateTimeSync(String action, BluetoothDevice device) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
		intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);		
	}
	
	protected void broadcastUpdateWeatherData(String action, BluetoothDevice device, WeatherData data) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
		intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
		intent.putExtra(EXTRA_WEATHER_DATA, data);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
	
	/**
	 * For a key that is already known, such as one restored by loadKeyFromDisk: sends the
	 * verification packet from the stored key and enables sensor decoding. Logs and does nothing
	 * when the address has no entry.
	 */
	public void keyVerification(String address) {
		Log.i(LOG_TAG, "Start key verification");
		if (mLanternDeviceList.findByAddress(address) != null) {
			sendSecurityKeyVerificationPacket(address);
			startGettingSensorData(address);
		} else {
			Log.i(LOG_TAG, "Cannot start key verification as device is disconnected");
		}		
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		// Returns the one binder created with this service, through which bound clients reach it
		// via getService.
		return binder;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// An empty target UUID list is set, and the name pattern matches names such as Lantern_01.
		setTargetServiceUUIDs(new ArrayList<>());
		setTargetPeripheralRegExpName("Lantern_.*");
	}

	/**
	 * Only logs the raw scan record in hex; nothing is broadcast.
	 */
	@Override
	public void onLeScanBroadcast(BluetoothDevice device, int rssi, byte[] scanRecord)
	{
		Log.d(LOG_TAG, "onLeScanBroadcast");
		String s = HexUtils.toHex(scanRecord);
		Log.i(LOG_TAG, "Received packet: " + s);
	}

	/**
	 * Reports a found device as two broadcasts, first the device and then its RSSI.
	 */
	@Override
	public void onLeScanPeripheral(BluetoothDevice device, int rssi, byte[] scanRecord)
	{
		Log.i(LOG_TAG, "Found Device: " + device.getName());
		broadcastUpdate(ACTION_FOUND_DEVICE, device);
		broadcastUpdate(ACTION_RSSI, device, rssi);
	}
	
	@Override
	public boolean onUnbind(Intent intent) 
	{
		return super.onUnbind(intent);
	}
	
	/**
	 * Each command method below builds a packet with LanternPacketParser and writes it to the RX
	 * characteristic of the given address; none of them waits for or checks a reply.
	 */
	public void requestSystemStatus(String address, boolean main, boolean night) {
		Log.i(LOG_TAG, "Request System Status");
		writeRXCharacteristic(address, LanternPacketParser.createStatusRequestPacket(main, night));
	}
	
	public void setLightAutoOff(String address, LanternStatus.LightAutoOff autooff) {
		Log.i(LOG_TAG, "Set Light Auto Off");
		writeRXCharacteristic(address, LanternPacketParser.createLightAutoOffPacket(autooff));
	}
	
	public void setMainLightFlashingFrequency(String address, int frequency) {
		Log.i(LOG_TAG, "Send Main Light Flashing Control Packet - " + frequency);
		writeRXCharacteristic(address, LanternPacketParser.createFlashFrequencyPacket(frequency));
	}
	
	public void setMainLightIntensity(String address, int light) {
		// Create Light level packet
		Log.i(LOG_TAG, "Send Main Light Control Packet - " + light);
		byte[] packet = LanternPacketParser.createMainLightPacket(light);
		
		// Send Light level packet
		writeRXCharacteristic(address, packet);
	}
	
	public void setMorseCodePattern(String address, LanternProtocolService.MorseCodePattern pattern) {
		Log.i(LOG_TAG, "Send Morse Code Pattern Packet");
		writeRXCharacteristic(address, LanternPacketParser.createMorsePacket(pattern));
	}

	public void setNightLightIntensity(String address, int light) {
		// Create Light level packet
		Log.i(LOG_TAG, "Send Night Light Control Packet - " + light);
		byte[] packet = LanternPacketParser.createNightLightPacket(light);
		
		// Send Light level packet
		writeRXCharacteristic(address, packet);
	}
	
	
	public void setProximityOnOff(String address, boolean on) {
		Log.i(LOG_TAG, "Set Proximity On/Off - " + on);
		writeRXCharacteristic(address, LanternPacketParser.createProximityPacket(on));
	}	

	public enum MorseCodePattern {
	    START,
	    MAIN_LIGHT_KEEP_ON,
	    MAIN_LIGHT_KEEP_OFF,
	    SHORT_FLASH_MAIN_LIGHT,
	    LONG_FLASH_MAIN_LIGHT,
	    END
	}

	/**
	 * Narrows the return type of getService so bound clients reach the Lantern methods without a
	 * cast; the base binder is given the same service.
	 */
	public static class LocalBinder extends BluetoothLeService.LocalBinder {
	     	  final LanternProtocolService lanternService;
	     	  public LocalBinder(final LanternProtocolService service) {
	     	   super(service);
	     	          lanternService = service;
	     	  }
     	 
	     	  @Override
	     	  public LanternProtocolService getService() {
	     	          return lanternService;
	     	  }
	     }
}
