/*
 * Drives the sensor link for one activity. onCreate registers one receiver for the framework's
 * local broadcasts and for the system Bluetooth state change, and binds iWeatherProtocolService;
 * onDestroy undoes all three once. The search, new-device timeout, key-exchange wait, delayed
 * connect and sensor-update steps are Runnables that run on mHandler, and they share the public
 * flags with no locking. The classes in package unnamed reach the private state through the static
 * accessors near the end.
 */
package com.quarolio.RTH.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ralvinor.bleframework.BluetoothLeService;
import com.ralvinor.bleframework.iWeatherProtocolService;

import unnamed.ConnectDeviceTask;
import unnamed.SearchDeviceTask;
import unnamed.SearchDeviceTimeoutTask;
import unnamed.SensorDataUpdateTask;
import unnamed.WaitKeyExchangeTask;
import unnamed.WeatherReceiver;
import unnamed.WeatherServiceConnection;

/**
 * Links an activity to the sensor through iWeatherProtocolService. It binds the service, turns the
 * framework's broadcasts into listener calls (through WeatherReceiver) and runs the search, wait
 * and update steps on one handler.
 */
public class IWeatherHelper {

	/**
	 * What the helper reports to the screen.
	 */
	public interface OnIWeatherListener {
		void getSensorData(com.ralvinor.bleframework.WeatherData data);

		void connecting();

		void connected();

		void disconnected();

		void newDeviceFound();

		void searching();

		void updating();

		void bluetoothUnavaliable();

		void connectNewDevice();
	}

	private static final String TAG = "IWeatherHelper";
	/**
	 * Passed to startActivityForResult and matched in onActivityResult. Any other code, or a
	 * result other than RESULT_OK, leaves the helper unstarted.
	 */
	private static final int REQUEST_ENABLE_BT = 2;
	/** The peripheral scan is restarted at this interval while searching. */
	private static final long SEARCH_INTERVAL = 10000L;
	/** How long a saved sensor waits for another one to show up. */
	private static final long WAIT_NEW_DEVICE = 8000L;
	/** Delay before the helper starts once Bluetooth was switched on. */
	private static final long CONNECT_DELAY = 1000L;

	private final Context context;
	private final OnIWeatherListener listener;
	private final WeatherServiceConnection serviceConnection = new WeatherServiceConnection(this);
	private final WeatherReceiver receiver = new WeatherReceiver(this);
	private final Runnable searchDeviceRunnable = new SearchDeviceTask(this);
	private final Runnable waitNewDeviceRunnable = new SearchDeviceTimeoutTask(this);
	private final Runnable waitKeyExchangeRunnable = new WaitKeyExchangeTask(this);
	private final Runnable connectRunnable = new ConnectDeviceTask(this);
	private AlertDialog dialog;
	/**
	 * Set by onCreate and cleared by onDestroy. It keeps the receiver registration and the service
	 * binding to one at a time, so the unregister and unbind calls in onDestroy always have a
	 * matching registration and binding.
	 */
	private boolean started = false;
	private boolean waitingNewDevice = false;
	/**
	 * Remembers at onPause whether sensor updates were running, so that onResume can restart them.
	 * onResume always clears it afterwards.
	 */
	private boolean resumeUpdating = false;

	public BluetoothAdapter mBluetoothAdapter;
	public iWeatherProtocolService mService;
	/**
	 * Made with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the helper, and every step posted here runs on that thread.
	 */
	public final Handler mHandler = new Handler();
	public final Runnable mSensorDataRunnable = new SensorDataUpdateTask(this);

	public String mDeviceName;
	public String mDeviceAddress;
	public boolean mIsFoundDevice = false;
	public boolean mIsConnected = false;
	public boolean mIsConnectedAndUpdating = false;
	public boolean isNewDeviceStartToConnect = false;
	public boolean mIsPeripheralConnected = false;
	public boolean mIsKeyExchangeStarted = false;
	public boolean mIsGetSensorDataStarted = false;

	public IWeatherHelper(Context context, OnIWeatherListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public static boolean isBLESupported(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public static BluetoothAdapter getBluetoothAdapter(Context context) {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		// Gives null when the system has no Bluetooth service or no adapter, so callers must check
		// the result before they use it.
		return manager == null ? null : manager.getAdapter();
	}

	/**
	 * The value is first rounded to the tenth that is shown, then truncated towards zero, so -2.3
	 * gives -2, -0.4 gives a plain 0 that carries no sign and 33.98 gives 34.
	 */
	public static double getIntegralPart(double value) {
		// Math.rint rounds halves to even, so 2.25 becomes exactly 22.5 tenths, then 22, and it
		// shows as 2.2.
		return (long) (Math.rint(value * 10) / 10);
	}

	/** The tenths of the same rounded value: 33.98 gives 0. */
	public static double getFractionPart(double value) {
		double shown = Math.rint(value * 10) / 10;
		// Keeps the sign of the value. For example, -2.36 is shown as -2.4 and gives about -0.4,
		// while getIntegralPart gives -2; 21.46 gives about 0.5.
		return shown - (long) shown;
	}

	/**
	 * Binds the service and registers the receiver. A second call while started does nothing, so
	 * onCreate and onResume may both call it.
	 */
	public void onCreate() {
		if (started) {
			return;
		}
		started = true;
		mBluetoothAdapter = getBluetoothAdapter(context);

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothLeService.ACTION_FOUND_DEVICE);
		filter.addAction(BluetoothLeService.ACTION_RSSI);
		filter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
		filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		filter.addAction(BluetoothLeService.ACTION_DEVICE_DOES_NOT_SUPPORT_UART);
		filter.addAction(iWeatherProtocolService.ACTION_IWEATHER_CONNECT_COMPLETE);
		filter.addAction(iWeatherProtocolService.ACTION_IWEATHER_EXCHANGE_KEY_COMPLETE);
		filter.addAction(iWeatherProtocolService.ACTION_IWEATHER_GET_SENSOR_DATA);
		filter.addAction("ACTION_IWEATHER_SERVICE_INIT_FAIL");
		// Registered with the local manager, so only broadcasts sent inside this process arrive
		// here, including those made through sendBroadcast below.
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
		// Only the system sends this one.
		context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

		// BIND_AUTO_CREATE starts the service if it is not running. mService stays null until
		// setService is called, so every use of mService in this class first checks it for null.
		context.bindService(new Intent(context, iWeatherProtocolService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Data updates that onPause stopped start again.
	 */
	public void onResume() {
		mHandler.removeCallbacks(waitKeyExchangeRunnable);
		if (resumeUpdating && !mIsGetSensorDataStarted && mService != null) {
			startSensorDataUpdate();
		}
		resumeUpdating = false;
	}

	/**
	 * While paused, a pending start and the data updates wait; a key exchange under way goes on.
	 */
	public void onPause() {
		resumeUpdating = mIsGetSensorDataStarted;
		// Posted with no delay, so it runs on a later handler turn unless onResume removes it
		// first.
		mHandler.post(waitKeyExchangeRunnable);
	}

	public void onDestroy() {
		// Pending steps are removed even when the helper never started, so a delayed connect that
		// onActivityResult posted cannot call onCreate after destruction.
		mHandler.removeCallbacks(searchDeviceRunnable);
		mHandler.removeCallbacks(waitNewDeviceRunnable);
		mHandler.removeCallbacks(waitKeyExchangeRunnable);
		mHandler.removeCallbacks(connectRunnable);
		mHandler.removeCallbacks(mSensorDataRunnable);
		if (dialog != null) {
			dialog.dismiss();
		}
		if (!started) {
			return;
		}
		started = false;
		// Search and updates are stopped while mService is still set, because both stop calls need
		// it. It is cleared only after the unbind.
		stopSearchDevice();
		stopSensorDataUpdate();
		waitingNewDevice = false;
		mIsConnected = false;
		mIsPeripheralConnected = false;
		mIsKeyExchangeStarted = false;
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
		context.unregisterReceiver(receiver);
		context.unbindService(serviceConnection);
		mService = null;
	}

	/**
	 * Once the user has switched Bluetooth on, the helper starts a moment later.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
			// Waits one second (CONNECT_DELAY); after that, runConnectStep starts the helper only
			// if the adapter is enabled.
			mHandler.postDelayed(connectRunnable, CONNECT_DELAY);
		}
	}

	public void requestBluetoothEnable(Activity activity) {
		activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
	}

	/**
	 * The connect step that ConnectDeviceTask runs: starts the helper when Bluetooth is on.
	 */
	public static void runConnectStep(IWeatherHelper helper) {
		helper.mBluetoothAdapter = getBluetoothAdapter(helper.context);
		if (helper.mBluetoothAdapter != null && helper.mBluetoothAdapter.isEnabled()) {
			// onCreate ignores the call while the helper is already started, so repeated connect
			// steps have no further effect.
			helper.onCreate();
		}
	}

	public void startSearchDevice() {
		// Removing the step first keeps at most one search step pending, however often this method
		// is called.
		mHandler.removeCallbacks(searchDeviceRunnable);
		mHandler.post(searchDeviceRunnable);
	}

	public void stopSearchDevice() {
		mHandler.removeCallbacks(searchDeviceRunnable);
		if (mService != null && mService.mPeripheralScanning) {
			mService.stopScanningPeripheral();
		}
	}

	public static void postSearchDeviceDelayed(IWeatherHelper helper) {
		// Schedules the next search step ten seconds from now. It adds to any step already pending
		// rather than replacing it.
		helper.mHandler.postDelayed(helper.searchDeviceRunnable, SEARCH_INTERVAL);
	}

	public void startWaitNewDeviceFound() {
		waitingNewDevice = true;
		// Each call restarts the eight-second timeout from now instead of queueing a second one.
		mHandler.removeCallbacks(waitNewDeviceRunnable);
		mHandler.postDelayed(waitNewDeviceRunnable, WAIT_NEW_DEVICE);
	}

	public void stopWaitNewDeviceFound() {
		mHandler.removeCallbacks(waitNewDeviceRunnable);
		resetWaitingFlag(this);
	}

	public static void resetWaitingFlag(IWeatherHelper helper) {
		helper.waitingNewDevice = false;
	}

	/**
	 * Stops the search and starts reading the sensor's broadcasts.
	 */
	public void startSensorDataUpdate() {
		stopSearchDevice();
		// Set before the post, so an onPause that runs next records the updates as running.
		mIsGetSensorDataStarted = true;
		mHandler.removeCallbacks(mSensorDataRunnable);
		mHandler.post(mSensorDataRunnable);
		if (listener != null) {
			listener.updating();
		}
	}

	public void stopSensorDataUpdate() {
		mIsGetSensorDataStarted = false;
		mHandler.removeCallbacks(mSensorDataRunnable);
		if (mService != null && mService.mBroadcastScanning) {
			mService.stopGettingBroadcastData();
		}
	}

	/**
	 * Logs each event of the flow with its time, so the order of events can be followed.
	 */
	public void addTricker(String event) {
		logMessage(event + " at " + System.currentTimeMillis() + (waitingNewDevice ? " (waiting for a new device)" : ""));
	}

	/**
	 * Static accessors for the classes in package unnamed, which cannot reach the private fields
	 * directly.
	 */
	public static iWeatherProtocolService getService(IWeatherHelper helper) {
		return helper.mService;
	}

	public static void setService(IWeatherHelper helper, iWeatherProtocolService service) {
		helper.mService = service;
	}

	public static OnIWeatherListener getListener(IWeatherHelper helper) {
		return helper.listener;
	}

	public static AlertDialog getDialog(IWeatherHelper helper) {
		return helper.dialog;
	}

	public static void setDialog(IWeatherHelper helper, AlertDialog dialog) {
		helper.dialog = dialog;
	}

	public static Context getContext(IWeatherHelper helper) {
		return helper.context;
	}

	public static Handler getHandler(IWeatherHelper helper) {
		return helper.mHandler;
	}

	public static Runnable getConnectRunnable(IWeatherHelper helper) {
		return helper.connectRunnable;
	}

	public static void sendBroadcast(IWeatherHelper helper, String action) {
		// Sent through the local manager, so it reaches only receivers registered in this process,
		// such as this helper's own receiver while it is started.
		LocalBroadcastManager.getInstance(helper.context).sendBroadcast(new Intent(action));
	}

	public static void logMessage(String message) {
		if (AppConfig.D) {
			Log.e(TAG, message);
		}
	}
}
