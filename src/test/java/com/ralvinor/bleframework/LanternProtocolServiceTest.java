/*
 * Exercises LanternProtocolService the way an app uses it. bindService builds the service with
 * Robolectric and registers its binder with the shadow application, so that bindService hands the
 * binder to the ServiceConnection. A local receiver collects the service's broadcasts in arrival
 * order. Most tests start with pair(), which scans, lets LanternStandIn advertise and connects;
 * after each step idle() drains the main looper so queued callbacks and broadcasts have run.
 * Results are checked through broadcast actions and extras, the key file the service writes and
 * the bytes LanternStandIn records as written to it.
 */
package com.ralvinor.bleframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.LanternStandIn;

/** LanternProtocolService's jobs, bound as a caller binds it, against LanternStandIn. */
@RunWith(RobolectricTestRunner.class)
public class LanternProtocolServiceTest {

    private static final String ADDRESS = "C4:7C:8D:6A:21:0F";
    /**
     * The key LanternStandIn hands over while pairing, checked later against the saved file.
     */
    private static final byte[] KEY = {0x5A, (byte) 0xC3};

    /**
     * Every matching broadcast, in order; tests compare the sequence of actions and read extras
     * from the last one.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };
    /**
     * Sets service when the binding connects and clears it on disconnect; tests use service only
     * after bindService has idled.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((LanternProtocolService.LocalBinder) binder).getService();
        }
        @Override public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };
    private Application app;
    private LanternProtocolService service;
    private LanternStandIn lantern;

    @Before
    public void bindService() {
        app = RuntimeEnvironment.getApplication();
        lantern = new LanternStandIn("Lantern_01", ADDRESS, KEY);
        Intent intent = new Intent(app, LanternProtocolService.class);
        // The service is created and bound once here, and its binder is what bindService will
        // deliver.
        IBinder binder = Robolectric.buildService(LanternProtocolService.class, intent).create().get().onBind(intent);
        // Without this registration the shadow application has no binder to give the connection.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LanternProtocolService.class), binder);
        app.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // Only these actions reach the receiver, so actions() lists nothing else.
        IntentFilter filter = new IntentFilter(BluetoothLeService.ACTION_FOUND_DEVICE);
        filter.addAction(LanternProtocolService.ACTION_LANTERN_CONNECT_COMPLETE);
        filter.addAction(LanternProtocolService.ACTION_LANTERN_EXCHANGE_KEY_COMPLETE);
        filter.addAction(LanternProtocolService.ACTION_LANTERN_TIME_SYNC_COMPLETE);
        filter.addAction(LanternProtocolService.ACTION_LANTERN_GET_SENSOR_DATA);
        filter.addAction(LanternProtocolService.ACTION_LANTERN_GET_AUX_DATA);
        filter.addAction(BluetoothLeService.ACTION_DEVICE_DOES_NOT_SUPPORT_UART);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // Runs what the main looper has queued, so the connection callback has set service before
        // a test starts.
        idle();
    }

    @After
    public void unbindService() {
        // Unregistering first keeps anything sent during unbinding out of the broadcasts list.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        app.unbindService(connection);
    }

    @Test
    public void pairsAndSavesTheKey() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is chosen so that local time reads 14: at UTC hour 9 it is GMT+5, at UTC hour
        // 20 it is GMT-6.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - utcHour))); // 14:xx here
        try {
            pair();
        } finally {
            // Restored in finally, so later tests keep the real default zone even if pairing
            // fails.
            TimeZone.setDefault(zone);
        }

        // Found, connected, key exchanged, time synced: nothing else, and in this order.
        assertEquals(List.of(BluetoothLeService.ACTION_FOUND_DEVICE,
                LanternProtocolService.ACTION_LANTERN_CONNECT_COMPLETE,
                LanternProtocolService.ACTION_LANTERN_EXCHANGE_KEY_COMPLETE,
                LanternProtocolService.ACTION_LANTERN_TIME_SYNC_COMPLETE), actions());
        // The key file is named from the address with its colons removed.
        try (FileInputStream in = app.openFileInput("key_C47C8D6A210F.dat")) {
            assertArrayEquals(KEY, in.readAllBytes());
        }
        List<byte[]> written = lantern.written();
        // Exactly two writes during pairing: first the key packet, then the time packet.
        assertEquals(2, written.size());
        assertArrayEquals(new byte[] {0x70, 0x06, 0x5A, (byte) 0xC3, 0x00, (byte) 0xEF}, written.get(0));
        assertEquals(0x71, written.get(1)[0]);
        // Holds because the default zone above puts local time at 14.
        assertTrue(written.get(1)[2] >= 12); // the afternoon hour on the 24-hour clock
        assertTrue(service.isKeyExchanged(ADDRESS));
        assertTrue(service.isTimeSyncCompleted(ADDRESS));
    }

    @Test
    public void refusesALanternThatCannotNotifyAndDevicesPastTheList() {
        // The lantern drops its client configuration before pairing.
        lantern.dropClientConfig();
        pair();
        // Missing UART support is reported before the connection completes, and no key exchange or
        // time sync follows.
        assertEquals(List.of(BluetoothLeService.ACTION_FOUND_DEVICE, BluetoothLeService.ACTION_DEVICE_DOES_NOT_SUPPORT_UART,
                LanternProtocolService.ACTION_LANTERN_CONNECT_COMPLETE), actions());

        for (int i = 1; i <= 3; i++) {
            // ADDRESS is already connected, so these three make four devices.
            assertTrue(service.connect("C4:7C:8D:6A:21:0" + i));
        }
        assertFalse(service.connect("C4:7C:8D:6A:21:05")); // four devices at most
    }

    @Test
    public void receivesSensorData() {
        pair();
        // Requested before any sensor data is sent; the reading is then checked in the last
        // broadcast.
        service.startGettingSensorData(ADDRESS);
        LanternStandIn.Reading reading = new LanternStandIn.Reading();
        reading.temperature = 23.4; reading.temperatureMin = -3.5; reading.temperatureMax = 26.9;
        reading.humidity = 48.5; reading.humidityMin = 40.0; reading.humidityMax = 61.3;
        reading.battery = 87; reading.noise = 35;

        lantern.sendSensorData(reading);
        idle();

        // Only the last broadcast matters; the pairing broadcasts come before it.
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals(LanternProtocolService.ACTION_LANTERN_GET_SENSOR_DATA, last.getAction());
        WeatherData w = (WeatherData) last.getSerializableExtra(LanternProtocolService.EXTRA_WEATHER_DATA);
        assertEquals(23.4, w.getTemperatureCurrent().getValue(), 1e-9);
        assertEquals(SensorData.SensorState.NORMAL, w.getTemperatureCurrent().getState());
        assertEquals(-3.5, w.getTemperatureMinimum().getValue(), 1e-9);
        assertEquals(26.9, w.getTemperatureMaximum().getValue(), 1e-9);
        assertEquals(48.5, w.getHumidityCurrent().getValue(), 1e-9);
        assertEquals(40.0, w.getHumidityMinimum().getValue(), 1e-9);
        assertEquals(61.3, w.getHumidityMaximum().getValue(), 1e-9);
        assertEquals(87, w.getBatteryLevel());
        assertEquals(35, w.getNoiseLevel());
    }

    @Test
    public void receivesStatus() {
        pair();
        LanternStatus given = new LanternStatus();
        given.setKeyAuthenticated(true);
        given.setLightState(2);
        given.setLightBrightness(60);
        given.setProximityOn(true);
        // LightAutoOff is built from the status it belongs to and then set on that status.
        LanternStatus.LightAutoOff autoOff = new LanternStatus.LightAutoOff(given);
        autoOff.setTargetOffHour(22);
        autoOff.setTargetOffMinute(30);
        autoOff.setLightAutoOffOption(LanternStatus.LightAutoOffOption.EVERY_DAY);
        given.setLightAutoOff(autoOff);
        given.setLightFlashFrequency(3);
        given.setSensorTemperature(21.7);
        given.setSensorPressure(101325);

        lantern.sendStatus(given);
        idle();

        // Every field set above must come back through the status extra of the last broadcast.
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals(LanternProtocolService.ACTION_LANTERN_GET_AUX_DATA, last.getAction());
        LanternStatus s = (LanternStatus) last.getSerializableExtra(LanternProtocolService.EXTRA_LANTERN_STATUS);
        assertTrue(s.isKeyAuthenticated());
        assertEquals(LanternStatus.LightState.NIGHT_LIGHT_ON, s.getLightState());
        assertEquals(60, s.getLightBrightness());
        assertTrue(s.isProximityOn());
        assertEquals(22, s.getLightAutoOff().getTargetOffHour());
        assertEquals(30, s.getLightAutoOff().getTargetOffMinute());
        assertEquals(LanternStatus.LightAutoOffOption.EVERY_DAY, s.getLightAutoOff().getLightAutoOffOption());
        assertEquals(3, s.getLightFlashFrequency());
        assertEquals(21.7, s.getSensorTemperature(), 1e-9);
        assertEquals(101325, s.getSensorPressure(), 1e-9);
    }

    @Test
    public void writesMainLightIntensity() {
        pair();

        service.setMainLightIntensity(ADDRESS, 80);
        // Idling lets the write reach LanternStandIn before lastWritten is read.
        idle();

        assertArrayEquals(new byte[] {0x74, 80}, lantern.lastWritten());
    }

    /** Scan, find the lantern, connect: it hands over its key, the service pairs and syncs time. */
    private void pair() {
        // Initialized, then scanning, then the lantern advertises; the first broadcast must name
        // this lantern's address before connect is called.
        service.initialize();
        service.startScanningPeripheral(false);
        lantern.advertise(-58);
        idle();
        assertEquals(ADDRESS, broadcasts.get(0).getStringExtra(BluetoothLeService.EXTRA_DEVICE_ADDRESS));
        // connect alone drives the rest: connection, key exchange and time sync all run within the
        // next idle.
        service.connect(ADDRESS);
        idle();
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent i : broadcasts) {
            actions.add(i.getAction());
        }
        return actions;
    }

    private static void idle() {
        // Runs every task now queued on the main looper, including the tasks those tasks post.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
