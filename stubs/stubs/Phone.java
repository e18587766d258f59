/*
 * Phone: what a phone does before and around the app's own code, under Robolectric. Not part of
 * the app. It switches the BLE feature on, enables the Bluetooth adapter, grants the Bluetooth
 * permissions, and plays the system's part for the app's bound service: it creates
 * iWeatherProtocolService (Robolectric.buildService) and registers its binder, so that the
 * bindService in IWeatherHelper.onCreate reaches WeatherServiceConnection.onServiceConnected. It
 * starts MyActivity as the launcher does (KirinApp is created by Robolectric from the manifest)
 * and can start it again over the same app data.
 *
 *   Phone phone = Phone.boot();
 *   SensorStandIn sensor = new SensorStandIn("sensor_A1", "C4:7C:8D:6A:00:A1");
 *   MyActivity activity = phone.launch();
 *   sensor.setReading(24.6, 53, 80);
 *   sensor.advertise();
 *   Phone.idle(1000);
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.quarolio.RTH.Utils.AppConfig;
import com.quarolio.RTH.activity.MyActivity;
import com.ralvinor.bleframework.WeatherData;
import com.ralvinor.bleframework.iWeatherProtocolService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

public final class Phone {

    private final Application app;
    private final BluetoothAdapter adapter;
    private ServiceController<iWeatherProtocolService> service;
    private ActivityController<MyActivity> activity;

    private Phone(Application app) {
        this.app = app;
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Granting these up front means the app finds scan, connect and fine location already
        // allowed, whereas on a real phone these runtime permissions start denied until the user
        // accepts the prompt.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        startService();
    }

    /**
     * The phone with BLE on, the adapter enabled and the app's service ready to be bound, in a new
     * app process: the static state that outlives a Robolectric test (the app's, and
     * LocalBroadcastManager's with the receivers of activities never destroyed) starts empty.
     */
    public static Phone boot() throws ReflectiveOperationException {
        newProcess();
        return new Phone(RuntimeEnvironment.getApplication());
    }

    /** Empties the static state a new app process would not have. */
    public static void newProcess() throws ReflectiveOperationException {
        Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null);
        // Only these fields and LocalBroadcastManager's singleton are emptied, so any other static
        // state the app's classes hold carries over to the next boot, unlike a real new process,
        // where every static starts fresh.
        MyActivity.isRunBefore = false;
        AppConfig.sWeatherData = null;
        AppConfig.sOrderingList = null;
        AppConfig.sIs_Cleared = false;
    }

    /** Starts MyActivity as the launcher does (create, start, resume, visible). */
    public MyActivity launch() {
        activity = Robolectric.buildActivity(MyActivity.class).setup();
        return activity.get();
    }

    /**
     * Closes MyActivity (pause, stop, destroy), lets the system drop the service its last client
     * unbound, and starts MyActivity again over the same app data (files such as key.dat, and
     * preferences). The process, and so the app's static fields, stays as it was.
     */
    public MyActivity relaunch() {
        if (activity != null) {
            activity.pause().stop().destroy();
            activity = null;
        }
        idle(0);
        service.unbind().destroy();
        startService();
        return launch();
    }

    public MyActivity activity() {
        return activity == null ? null : activity.get();
    }

    public BluetoothAdapter adapter() {
        return adapter;
    }

    /**
     * The sensor advertises one reading with limit bits, which setReading cannot give, built with
     * the stand-in's own encoders (six words: temperature now / min / max, humidity now / min /
     * max), until the app has taken it.
     */
    public void air(SensorStandIn sensor, int... words) {
        byte[] record = SensorStandIn.advertisement(SensorStandIn.serviceData(words, 80, sensor.key()));
        BluetoothDevice device = adapter.getRemoteDevice(sensor.address());
        WeatherData before = AppConfig.sWeatherData;
        for (int i = 0; i < 60 && AppConfig.sWeatherData == before; i++) {
            idle(1000);
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                scan.onLeScan(device, -58, record.clone());
            }
            idle(0);
        }
        if (AppConfig.sWeatherData == before) {
            throw new AssertionError("limit reading not taken");
        }
    }

    /** Advances the clock by the given milliseconds, running everything that falls due. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void startService() {
        Intent intent = new Intent(app, iWeatherProtocolService.class);
        service = Robolectric.buildService(iWeatherProtocolService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, iWeatherProtocolService.class), service.get().onBind(intent));
    }
}
