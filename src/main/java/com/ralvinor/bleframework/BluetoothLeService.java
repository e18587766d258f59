/*
 * Runs as a bound Android service that scans for Bluetooth LE devices, opens GATT connections and
 * exchanges data over one custom service with a write characteristic (RX) and a notifying
 * characteristic (TX). Clients bind through LocalBinder and must call initialize successfully
 * before scanning or connecting, because those paths use the adapter it obtains. Each connection
 * is recorded in mDeviceList, and the read, write and notification methods look entries up there
 * by address. Scan and GATT events arrive through helper callback objects built with this service,
 * and results go out as local broadcasts. The on-prefixed hook methods only log and can be
 * overridden by subclasses.
 */
package com.ralvinor.bleframework;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

import unnamed.BroadcastScanCallback;
import unnamed.DeviceEntry;
import unnamed.LeGattCallback;
import unnamed.PeripheralScanCallback;
import unnamed.ScanTimerTask;

/**
 * Service for managing connection and data communication with a GATT server hosted on a
 * given Bluetooth LE device.
 */
public class BluetoothLeService extends Service {

    /**
     * Returned from onBind so that a client in the same process can call getService and use the
     * service object directly.
     */
    public static class LocalBinder extends Binder {

        final BluetoothLeService service;

        public LocalBinder(BluetoothLeService theService) {
            service = theService;
        }

        public BluetoothLeService getService() {
            return service;
        }
    }

    // Devices this service has connected to
    public BluetoothDeviceList mDeviceList = new BluetoothDeviceList();

    /* For peripheral scan */
    public boolean mPeripheralScanning = false;
    public boolean mPeripheralKeepScanning = false;

    /* For advertising scan */
    public boolean mBroadcastScanning = false;
    public boolean mBroadcastKeepScanning = false;

    /* For matching service */
    public List<UUID> mTargetServiceUUIDs = null;
    // Match all string seq
    public String mTargetPeripheralRegExpName = ".*";

    // Set until the first peripheral scan has been started
    protected boolean mFirstScan = true;

    /*
    GATT is the profile for sending and receiving short pieces of data known as “attributes”.
    All data sent through GATT is exchanged as a characteristic.
    The data sent or received and its associated properties are known as a characteristic, and they are bundled together under a single service.
    */

    /// Service UUID and Characteristic UUID, clients can use GATT sublayer to discover services and characteristics.

    protected static final UUID RX_SERVICE_UUID = UUID.fromString("00005301-0000-0041-4c50-574953450000");

    /**
     * Written by writeRXCharacteristic; TX_CHAR_UUID is the notifying characteristic switched by
     * enableTXNotification.
     */
    protected static final UUID RX_CHAR_UUID = UUID.fromString("00005302-0000-0041-4c50-574953450000");

    protected static final UUID TX_CHAR_UUID = UUID.fromString("00005303-0000-0041-4c50-574953450000");

    /**
     * Standard Client Characteristic Configuration descriptor; writing it tells the remote device
     * to start or stop sending notifications.
     */
    protected static final UUID CCC_DESC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final static String ACTION_FOUND_DEVICE =
            "com.ralvinor.bleframework.ACTION_FOUND_DEVICE";
    public final static String ACTION_GATT_CONNECTED =
            "com.ralvinor.bleframework.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED =
            "com.ralvinor.bleframework.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_RSSI =
            "com.ralvinor.bleframework.ACTION_RSSI";
    public final static String EXTRA_DEVICE_NAME =
            "com.ralvinor.bleframework.EXTRA_DEVICE_NAME";
    public final static String EXTRA_DEVICE_ADDRESS =
            "com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS";
    public final static String EXTRA_RSSI =
            "com.ralvinor.bleframework.EXTRA_RSSI";


    public final static String ACTION_DEVICE_DOES_NOT_SUPPORT_UART =
            "com.ralvinor.bleframework.DEVICE_DOES_NOT_SUPPORT_UART";

    private final static String logTag = BluetoothLeService.class.getSimpleName();
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    /**
     * Receives GATT events for every connection opened by connect, since this same object is
     * passed to each connectGatt call.
     */
    private final BluetoothGattCallback gattCallback = new LeGattCallback(this);
    private final IBinder binder = new LocalBinder(this);

    private Handler handler = null;
    /**
     * Posted to handler by gettingBroadcastData and removed by stopGettingBroadcastData; scanCount
     * is reset to zero before each post.
     */
    private Runnable scanRunnable = new ScanTimerTask(this);
    private int scanCount;
    
    private BluetoothAdapter.LeScanCallback peripheralScanCallback = new PeripheralScanCallback(this);
    private BluetoothAdapter.LeScanCallback broadcastScanCallback = new BroadcastScanCallback(this);
    
    /**
     * Needs mTargetServiceUUIDs to be non-null even when serviceUuid is null, since the iterator
     * is taken first. With targets A and B, passing B stops the loop at the second entry and
     * returns true after logging; passing C returns false.
     */
    public static boolean matchesServiceUuid(BluetoothLeService bleService, UUID serviceUuid) {
		ListIterator<UUID> iterator = bleService.mTargetServiceUUIDs.listIterator();
		if (serviceUuid != null) {
			boolean match = false;
			while (!match && iterator.hasNext())
			{
				if (serviceUuid.equals(iterator.next())) {
					match = true;
				}
			}
		
			if (match) {
				Log.i(logTag, "Matched GATT service UUID:" + serviceUuid.toString());
			}

			return match;
        }
        else
        {
            // Without a UUID, match only when no target services are set
            return (bleService.mTargetServiceUUIDs.size() == 0);
        }
	}

    /**
     * Log-only default that subclasses can override; it receives the device, its signal strength
     * and the raw advertisement record.
     */
    public void onLeScanPeripheral(BluetoothDevice device, int rssi, byte[] scanRecord)
    {
        Log.d(logTag, "Default onLeScanPeripheral");
    }

    public void onLeScanBroadcast(BluetoothDevice device, int rssi, byte[] scanRecord) {
    	Log.d(logTag, "Default onLeScanBroadcast");
    }

    /**
     * Default handler for discovered matching services; only logs.
     */
    public void onMatchServicesDiscovered(BluetoothGatt gatt, int status) {
        Log.i(logTag, "Invoke default onMatchServicesDiscovered");

    }
    /**
     * Default handler for a connection; only logs.
     */
    public void onConnected(BluetoothGatt gatt) {
        Log.i(logTag, "Invoke default onConnected");

    }
    /**
     * Default handler for a disconnection; only logs.
     */
    public void onDisconnected(BluetoothGatt gatt)
    {
        Log.i(logTag, "Invoke default onDisconnected");

    }
    /**
     * Handles a received characteristic; does nothing by default.
     * @param characteristic
     */
    public void parseReceivedPacket(BluetoothGattCharacteristic characteristic) {
    	
    }
    
    /**
     * Closes every Bluetooth Gatt connection this service has maintained and forgets the devices
     */
    public void close() {
    	int i;
        int nameCount = mDeviceList.size();
        // Closes every GATT handle first, releasing each connection before any entry is dropped.
        for (i = 0; i < nameCount; i++) {
            mDeviceList.getDevice(i).gatt.close();
        }

        nameCount = mDeviceList.size() - 1;
        // Walks from the last index down, so removing an entry never shifts the indices still to
        // be visited; the list ends up empty.
        for (i = nameCount; i >= 0; i--) {
            DeviceEntry enryItem = mDeviceList.getDevice(i);
            if (enryItem != null) {
                mDeviceList.devices.remove(enryItem);
            }
        }
        Log.w(logTag, "All device connection closed");
    }

    /**
     * Turns TX notifications on or off for a listed device; an unknown address does nothing.
     * Android needs both steps: setCharacteristicNotification enables local delivery, and the
     * descriptor write asks the peripheral to send. The descriptor write completes asynchronously
     * through the GATT callback.
     */
    protected void enableTXNotification(String deviceAddress, boolean enable) {
        if (mDeviceList.contains(deviceAddress)) {

            BluetoothDevice bluetoothDevice = mDeviceList.findByAddress(deviceAddress).device;
            BluetoothGatt bluetoothGatt = mDeviceList.findByAddress(deviceAddress).gatt;

            // A missing RX service or TX characteristic is reported with
            // ACTION_DEVICE_DOES_NOT_SUPPORT_UART and stops here, before anything has been
            // changed.
            BluetoothGattService RxService = bluetoothGatt.getService(RX_SERVICE_UUID);
            if (RxService == null) {
                logError("Rx service not found!");
                broadcastUpdate(ACTION_DEVICE_DOES_NOT_SUPPORT_UART, bluetoothDevice);
                return;
            }

            BluetoothGattCharacteristic txCharacteristic = RxService.getCharacteristic(TX_CHAR_UUID);
            if (txCharacteristic == null) {
                logError("Tx charateristic not found!");
                broadcastUpdate(ACTION_DEVICE_DOES_NOT_SUPPORT_UART, bluetoothDevice);
                return;
            }

            bluetoothGatt.setCharacteristicNotification(txCharacteristic, enable);
            // Stored on the entry so findByCharacteristic can map this characteristic back to its
            // device; this happens even if the descriptor lookup below then fails.
            mDeviceList.findByAddress(deviceAddress).service = RxService;
            mDeviceList.findByAddress(deviceAddress).characteristic = txCharacteristic;

            BluetoothGattDescriptor descriptor = txCharacteristic.getDescriptor(CCC_DESC_UUID);
            if (descriptor == null) {
                logError("Tx client configuration descriptor not found!");
                broadcastUpdate(ACTION_DEVICE_DOES_NOT_SUPPORT_UART, bluetoothDevice);
                return;
            }

            if (enable) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }

            bluetoothGatt.writeDescriptor(descriptor);
        }

    }

    public BluetoothLeService()
    {}

    /**
     * Starts the broadcast scan cycle driven by scanRunnable. The Handler is created on the first
     * call and bound to the calling thread's Looper, so that first call must come from a thread
     * that has one.
     */
    public void gettingBroadcastData(boolean keepScanning) {
        if (handler == null) {
            handler = new Handler();
            if (handler == null) {
                return;
            }
        }

        mBroadcastScanning = true;

        mBroadcastKeepScanning = keepScanning;
        // Each start resets the counter, so a restarted scan counts from zero.
        scanCount = 0;
        handler.post(scanRunnable);
    }

    /**
     * Requires initialize; the value is delivered later through the GATT callback, not returned
     * here. Unknown addresses are ignored.
     */
    protected void readCharacteristic(String deviceAddress, final BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null) {
            Log.w(logTag, "BluetoothAdapter not initialized");
            return;
        }

        if (mDeviceList.contains(deviceAddress)) {
            mDeviceList.findByAddress(deviceAddress).gatt.readCharacteristic(characteristic);
        }
    }

    /**
     * Needs the handler created by gettingBroadcastData and the adapter from initialize. Removing
     * scanRunnable first drops any pending post, so it does not run again after the scan is
     * stopped.
     */
    public void stopGettingBroadcastData() {

        mBroadcastScanning = false;

        handler.removeCallbacks(scanRunnable);

        bluetoothAdapter.stopLeScan(broadcastScanCallback);
    }

    /**
     * Sends value to the RX characteristic of a listed device; a missing service or characteristic
     * is broadcast as unsupported. The boolean from writeCharacteristic only tells whether the
     * request was started, and it is logged rather than returned.
     */
    protected void writeRXCharacteristic(String deviceAddress, byte[] value)
    {
        if (mDeviceList.contains(deviceAddress)) {
            BluetoothDevice bluetoothDevice = mDeviceList.findByAddress(deviceAddress).device;
            BluetoothGatt bluetoothGatt = mDeviceList.findByAddress(deviceAddress).gatt;

            BluetoothGattService bleGattService = bluetoothGatt.getService(RX_SERVICE_UUID);
            if (bleGattService == null) {
                logError("Rx service not found!");
                broadcastUpdate(ACTION_DEVICE_DOES_NOT_SUPPORT_UART, bluetoothDevice);
                return;
            }

            BluetoothGattCharacteristic writeCharacteristic = bleGattService.getCharacteristic(RX_CHAR_UUID);
            if (writeCharacteristic == null) {
                logError("Rx charateristic not found!");
                broadcastUpdate(ACTION_DEVICE_DOES_NOT_SUPPORT_UART, bluetoothDevice);
                return;
            }

            writeCharacteristic.setValue(value);

            boolean success = bluetoothGatt.writeCharacteristic(writeCharacteristic);
            Log.d(logTag, "writeCharacteristic status = " + success);
        }

    }

    private static void logError(String msg) {
        Log.e(logTag, msg);
    }


    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app's process get
     * it; device must be non-null because its name and address are read.
     */
    public void broadcastUpdate(String action, BluetoothDevice device) {
        final Intent intent = new Intent(action);

        intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
        intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    
    /**
     * Same as the two-argument form, with the signal strength added as EXTRA_RSSI.
     */
    protected void broadcastUpdate(String action, BluetoothDevice device, int rssi) {
        final Intent intent = new Intent(action);

        intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
        intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
        intent.putExtra(EXTRA_RSSI, rssi);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public List<BluetoothGattService> getSupportedGattServices(BluetoothGatt bleGatt) {
        return bleGatt.getServices();
    }

    /**
     * Reuses a BluetoothManager from an earlier call but fetches the adapter every time. Success
     * also resets mFirstScan, so the next peripheral scan takes its first-scan branch again.
     */
    public boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(logTag, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(logTag, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        mFirstScan = true;

        return true;
    }

    /**
     * True only after initialize has obtained both the manager and the adapter.
     */
    public boolean isInitialized() {
        return (bluetoothManager != null && bluetoothAdapter != null);
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     *
     * @return Return true if the connection is initiated successfully. The connection result
     *         is reported asynchronously through the
     *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     *         callback.
     */


    public boolean connect(String address) {
        if (!isInitialized()) {
            Log.w(logTag, "Unable to connect. Service are not initialized");
            return false;
        }

        if (address == null) {
            Log.w(logTag, "Unable to connect. Unspecified address provided");
            return false;
        }

        // A known address reuses its existing GATT object through connect() and adds no new entry;
        // the state becomes STATE_CONNECTING only when that call returns true.
        if (mDeviceList.contains(address)) {

            // try to reconnect to the last known device if available.
            Log.d(logTag, "Trying to use an existing mBluetoothGatt for connection.");

            if (mDeviceList.findByAddress(address).gatt.connect()) {
                mDeviceList.setStateByAddress(address, BluetoothDeviceList.ConnectionState.STATE_CONNECTING);
                return true;
            }
            else {
                return false;
            }
        }

        final BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
        if (bluetoothDevice == null) {
            Log.w(logTag, "Unable to connect. Device not found.");
            return false;
        }
        Log.d(logTag, "Trying to create a new connection.");

        // With autoConnect set to true, Android connects whenever the device becomes available
        // instead of making one direct attempt. With four entries already listed, a fifth new
        // address still gets a GATT here and then takes the else branch below.
        BluetoothGatt bleGatt = bluetoothDevice.connectGatt(this, true, gattCallback);
        // The device is only remembered while the list has room; otherwise its GATT is closed
        // again and the connection fails.
        if (mDeviceList.size() < mDeviceList.maxDevices) {
            mDeviceList.devices.add(new DeviceEntry(mDeviceList, address, bluetoothDevice, bleGatt));
        } else {
            Log.w(logTag, "Unable to connect. The device list is full.");
            bleGatt.close();
            return false;
        }
        // The entry was just added, so this lookup always finds it.
        mDeviceList.setStateByAddress(address, BluetoothDeviceList.ConnectionState.STATE_CONNECTING);

        return true;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
        if (!isInitialized()) {
            Log.w(logTag, "Unable to disconnecct. Service are not initialized");
            return;
        }

        int i;
        int nameCount = mDeviceList.size();
        // Disconnects every listed GATT and marks its entry STATE_DISCONNECTED at once, before the
        // asynchronous callback reports it. Entries and their GATT objects stay listed, so a later
        // connect with the same address goes through the reuse branch.
        for (i = 0; i < nameCount; i++) {
            mDeviceList.getDevice(i).gatt.disconnect();
            DeviceEntry enryItem = mDeviceList.getDevice(i);
            if (enryItem != null) {
                enryItem.connectionState = BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED;
            }
        }
    }


    /**
     * Requires a successful initialize, since the adapter is used without a null check; only the
     * first scan after initialize takes the first branch.
     */
    public void startScanningPeripheral(boolean keepScanningForever) {
        if (mFirstScan) {
            mFirstScan = false;

            mPeripheralScanning = true;
            mPeripheralKeepScanning = keepScanningForever;
            // On the first scan the scan is started, stopped and started again
            bluetoothAdapter.startLeScan(peripheralScanCallback);
            bluetoothAdapter.stopLeScan(peripheralScanCallback);
            bluetoothAdapter.startLeScan(peripheralScanCallback);
        }
        else {
        
            mPeripheralScanning = true;
            mPeripheralKeepScanning = keepScanningForever;
            bluetoothAdapter.startLeScan(peripheralScanCallback);
        }
        
    }

    /**
     * Needs the adapter from initialize; stops only the scan that uses peripheralScanCallback.
     */
    public void stopScanningPeripheral() {
    	mPeripheralScanning = false;
    	bluetoothAdapter.stopLeScan(peripheralScanCallback);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Closes every GATT connection and empties the device list when a client unbinds; the
        // superclass result, false by default, means onRebind is not called on a later bind.
        close();
        return super.onUnbind(intent);
    }

    public static String getLogTag() {
        return logTag;
    }

    protected void setTargetPeripheralRegExpName(String pattern) {
        mTargetPeripheralRegExpName = pattern;
    }

    /**
     * The list is kept by reference; matchesServiceUuid needs it non-null, and there an empty list
     * matches only a null service UUID.
     */
    protected void setTargetServiceUUIDs(List<UUID> UUIDs) {
        mTargetServiceUUIDs = UUIDs;
    }

    /**
     * These static accessors let code outside this class reach its private scan state by passing
     * the service instance.
     */
    public static Handler getHandler(BluetoothLeService bleService) {
        return bleService.handler;
    }


    public static Runnable getScanRunnable(BluetoothLeService bleService) {
        return bleService.scanRunnable;
    }

    public static int getScanCount(BluetoothLeService bleService) {
        return bleService.scanCount;
    }

    /**
     * Overwrites the counter that gettingBroadcastData resets to zero.
     */
    public static void setScanCount(BluetoothLeService bleService, int scanCount) {
        bleService.scanCount = scanCount;
    }

    public static BluetoothAdapter getBluetoothAdapter(BluetoothLeService bleService) { return bleService.bluetoothAdapter; }

    public static BluetoothAdapter.LeScanCallback getBroadcastScanCallback(BluetoothLeService bleService) { return bleService.broadcastScanCallback; }


}
