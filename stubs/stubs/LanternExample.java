package stubs;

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

import com.ralvinor.bleframework.BluetoothLeService;
import com.ralvinor.bleframework.LanternProtocolService;
import com.ralvinor.bleframework.LanternStatus;
import com.ralvinor.bleframework.WeatherData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * LanternExample: a caller's part of LanternProtocolService, run against LanternStandIn. Not a
 * test. Run it with
 * {@code mvn -B -q test -Dtest=LanternExample -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class LanternExample {

    private LanternProtocolService service;

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        LanternStandIn lantern = new LanternStandIn("Lantern_01", "C4:7C:8D:6A:21:0F", new byte[] {0x5A, (byte) 0xC3});

        // Bind the service as a caller would (Robolectric needs the binder registered).
        Intent intent = new Intent(app, LanternProtocolService.class);
        IBinder binder = Robolectric.buildService(LanternProtocolService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LanternProtocolService.class), binder);
        ServiceConnection connection = new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder b) {
                service = ((LanternProtocolService.LocalBinder) b).getService();
            }
            @Override public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        app.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        idle();

        // Listen to what the service says, and act on it.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent i) {
                String address = i.getStringExtra(BluetoothLeService.EXTRA_DEVICE_ADDRESS);
                String action = i.getAction().substring(i.getAction().lastIndexOf('.') + 1);
                if (LanternProtocolService.ACTION_LANTERN_GET_SENSOR_DATA.equals(i.getAction())) {
                    WeatherData w = (WeatherData) i.getSerializableExtra(LanternProtocolService.EXTRA_WEATHER_DATA);
                    System.out.printf("broadcast %s: %.1f °C (min %.1f, max %.1f), %.1f %% (min %.1f, max %.1f), battery %d, noise %d%n",
                            action, w.getTemperatureCurrent().getValue(), w.getTemperatureMinimum().getValue(),
                            w.getTemperatureMaximum().getValue(), w.getHumidityCurrent().getValue(),
                            w.getHumidityMinimum().getValue(), w.getHumidityMaximum().getValue(),
                            w.getBatteryLevel(), w.getNoiseLevel());
                } else if (LanternProtocolService.ACTION_LANTERN_GET_AUX_DATA.equals(i.getAction())) {
                    LanternStatus s = (LanternStatus) i.getSerializableExtra(LanternProtocolService.EXTRA_LANTERN_STATUS);
                    System.out.printf("broadcast %s: key authenticated %s, %s, brightness %d, flash %d, proximity %s,"
                                    + " auto-off %02d:%02d %s, %.1f °C, %.0f Pa%n",
                            action, s.isKeyAuthenticated(), s.getLightState(), s.getLightBrightness(),
                            s.getLightFlashFrequency(), s.isProximityOn() ? "on" : "off",
                            s.getLightAutoOff().getTargetOffHour(), s.getLightAutoOff().getTargetOffMinute(),
                            s.getLightAutoOff().getLightAutoOffOption(), s.getSensorTemperature(), s.getSensorPressure());
                } else if (LanternProtocolService.ACTION_LANTERN_EXCHANGE_KEY_COMPLETE.equals(i.getAction())) {
                    System.out.println("broadcast " + action + ": " + address + ", key file extra \""
                            + i.getStringExtra(LanternProtocolService.EXTRA_DATA_KEY_FILE) + "\"");
                } else {
                    System.out.println("broadcast " + action + ": " + i.getStringExtra(BluetoothLeService.EXTRA_DEVICE_NAME) + " " + address);
                }
                if (BluetoothLeService.ACTION_FOUND_DEVICE.equals(i.getAction())) {
                    service.connect(address);
                } else if (LanternProtocolService.ACTION_LANTERN_TIME_SYNC_COMPLETE.equals(i.getAction())) {
                    service.startGettingSensorData(address);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {BluetoothLeService.ACTION_FOUND_DEVICE, BluetoothLeService.ACTION_GATT_CONNECTED,
                LanternProtocolService.ACTION_LANTERN_CONNECT_COMPLETE, LanternProtocolService.ACTION_LANTERN_EXCHANGE_KEY_COMPLETE,
                LanternProtocolService.ACTION_LANTERN_TIME_SYNC_COMPLETE, LanternProtocolService.ACTION_LANTERN_GET_SENSOR_DATA,
                LanternProtocolService.ACTION_LANTERN_GET_AUX_DATA, LanternProtocolService.ACTION_LANTERN_AUTOOFF_RESULT,
                LanternProtocolService.ACTION_LANTERN_PROXIMITY_RESULT}) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);

        // Scan, find the lantern, connect and pair (the receiver connects on FOUND_DEVICE).
        service.initialize();
        service.startScanningPeripheral(false);
        lantern.advertise(-58);
        idle();
        System.out.println("key file key_" + lantern.address().replace(":", "") + ".dat holds "
                + SensorStandIn.hex(readFile(app, "key_" + lantern.address().replace(":", "") + ".dat")));

        // One reading and one status from the lantern.
        LanternStandIn.Reading reading = new LanternStandIn.Reading();
        reading.temperature = 23.4; reading.temperatureMin = 18.2; reading.temperatureMax = 26.9;
        reading.humidity = 48.5; reading.humidityMin = 40.0; reading.humidityMax = 61.3;
        reading.battery = 87; reading.noise = 35;
        lantern.sendSensorData(reading);
        idle();

        LanternStatus status = new LanternStatus();
        status.setKeyAuthenticated(true);
        status.setLightState(1);
        status.setLightBrightness(60);
        status.setProximityOn(false);
        LanternStatus.LightAutoOff autoOff = new LanternStatus.LightAutoOff(status);
        autoOff.setTargetOffHour(22);
        autoOff.setTargetOffMinute(30);
        autoOff.setLightAutoOffOption(LanternStatus.LightAutoOffOption.EVERY_DAY);
        status.setLightAutoOff(autoOff);
        status.setLightFlashFrequency(3);
        status.setSensorTemperature(21.7);
        status.setSensorPressure(101325);
        lantern.sendStatus(status);
        idle();

        // Set a light.
        service.setMainLightIntensity(lantern.address(), 80);
        idle();

        for (byte[] packet : lantern.written()) {
            System.out.println("written to RX: " + SensorStandIn.hex(packet));
        }

        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        app.unbindService(connection);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] readFile(Context context, String name) {
        try (java.io.FileInputStream in = context.openFileInput(name)) {
            return in.readAllBytes();
        } catch (java.io.IOException e) {
            return new byte[0];
        }
    }
}
