package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralvinor.bleframework.LanternStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * LanternStandIn: a stand-in for a "Lantern_…" BLE lantern, for runs under Robolectric. It is not
 * the device and not a test.
 *
 * <p>It lives in Robolectric's Bluetooth shadows: it advertises to the LE scan callbacks registered
 * on the (shadow) default adapter, and when the app calls connectGatt on its device it offers the
 * UART service (00005301-…, RX 00005302-… to write, TX 00005303-… to notify, with a CCC 2902
 * descriptor), accepts the connection and answers on the same TX characteristic object the app
 * holds, through the app's own BluetoothGattCallback.onCharacteristicChanged. LanternProtocolService
 * targets no service UUIDs and matches by name only, so the advertisement carries just the name.
 *
 * <p>Every packet it sends is built here, as LanternPacketParser reads it (payload bytes XOR-ed
 * with the key, keyed checksum), from the values it is given or the packet it answers: the key
 * packet (0x89) when notifications are switched on while it is in pairing mode, 0xA0 for a pair
 * packet (1 when its key bytes match), 0xA1 for a time sync, 0xA2 for a proximity on/off, 0xA3
 * for an auto-off, and, on request of the caller, sensor data (0x8A) and status (0x8B). It
 * records every packet the app writes to RX, in order.
 *
 * <p>Like a radio, it answers later: every answer is posted to the main looper, so a caller runs
 * {@code shadowOf(Looper.getMainLooper()).idle()} to let it (and the app's local broadcasts) go.
 */
public final class LanternStandIn {

    public static final UUID UART_SERVICE_UUID = UUID.fromString("00005301-0000-0041-4c50-574953450000");
    public static final UUID RX_CHAR_UUID = UUID.fromString("00005302-0000-0041-4c50-574953450000");
    public static final UUID TX_CHAR_UUID = UUID.fromString("00005303-0000-0041-4c50-574953450000");
    public static final UUID CCC_DESC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** One sensor reading to send as a 0x8A packet: temperatures in °C, humidities in %. */
    public static final class Reading {
        public double temperature, temperatureMin, temperatureMax;
        public double humidity, humidityMin, humidityMax;
        public int battery, noise;
    }

    private final String name;
    private final String address;
    private final byte[] key;
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final BluetoothGattService uart;
    private final BluetoothGattCharacteristic rx;
    private final BluetoothGattCharacteristic tx;
    private final Handler radio = new Handler(Looper.getMainLooper());
    private final List<byte[]> written = new ArrayList<>();

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean notifying;
    private boolean pairingMode = true;

    /**
     * A lantern with the given name (it should start with "Lantern_"), address and 2-byte data
     * key. It starts in pairing mode: it hands its key over the first time notifications are on.
     * Switches the phone's Bluetooth on.
     */
    public LanternStandIn(String name, String address, byte[] key) {
        if (key.length != 2) {
            throw new IllegalArgumentException("a lantern key has 2 bytes");
        }
        this.name = name;
        this.address = address;
        this.key = key.clone();

        Context context = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // The adapter caches devices by address, so the app's getRemoteDevice finds this one.
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);

        uart = new BluetoothGattService(UART_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        rx = new BluetoothGattCharacteristic(RX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        tx = new BluetoothGattCharacteristic(TX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(CCC_DESC_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(rx);
        uart.addCharacteristic(tx);
    }

    /** Takes the client configuration descriptor off TX, as on a lantern that cannot notify. */
    public void dropClientConfig() {
        tx.getDescriptors().clear();
    }

    public String address() {
        return address;
    }

    /** Every packet the app wrote to RX, oldest first. */
    public List<byte[]> written() {
        List<byte[]> copy = new ArrayList<>();
        for (byte[] p : written) {
            copy.add(p.clone());
        }
        return Collections.unmodifiableList(copy);
    }

    /** The last packet the app wrote to RX, or null. */
    public byte[] lastWritten() {
        return written.isEmpty() ? null : written.get(written.size() - 1).clone();
    }

    /** Advertises once, with its name, to every LE scan that is running now. */
    public void advertise(int rssi) {
        byte[] nameBytes = name.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] record = new byte[3 + 2 + nameBytes.length];
        record[0] = 2;           // length
        record[1] = 0x01;        // flags
        record[2] = 0x06;        // LE general discoverable, no BR/EDR
        record[3] = (byte) (nameBytes.length + 1);
        record[4] = 0x09;        // complete local name
        System.arraycopy(nameBytes, 0, record, 5, nameBytes.length);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, record.clone());
        }
    }

    /** Sends one sensor reading (0x8A). The app decodes it only once it has the key. */
    public void sendSensorData(Reading r) {
        byte[] p = new byte[17];
        p[0] = (byte) 0x8A;
        p[1] = (byte) (17 ^ key[1]);
        putSensor(p, 2, r.temperature);
        putSensor(p, 4, r.temperatureMin);
        putSensor(p, 6, r.temperatureMax);
        putSensor(p, 8, r.humidity);
        putSensor(p, 10, r.humidityMin);
        putSensor(p, 12, r.humidityMax);
        p[14] = (byte) (r.battery ^ key[0]);
        p[15] = (byte) (r.noise ^ key[1]);
        p[16] = (byte) (SensorStandIn.xor(p, 0, 16) ^ key[0]);
        notifyLater(p);
    }

    /** Sends the given status (0x8B). */
    public void sendStatus(LanternStatus s) {
        LanternStatus.LightAutoOff autoOff = s.getLightAutoOff();
        int temperature = (int) Math.round(s.getSensorTemperature() * 10);
        if (temperature < 0 || temperature > 0xFFFF) {
            throw new IllegalArgumentException("status temperature out of 0..6553.5: " + s.getSensorTemperature());
        }
        int pressure = (int) Math.round(s.getSensorPressure());
        byte[] p = new byte[17];
        p[0] = (byte) 0x8B;
        p[1] = (byte) (17 ^ key[1]);
        p[2] = (byte) ((s.isKeyAuthenticated() ? 1 : 0) ^ key[0]);
        p[3] = (byte) ((s.getLightState() == null ? 0 : s.getLightState().ordinal()) ^ key[1]);
        p[4] = (byte) (s.getLightBrightness() ^ key[0]);
        p[5] = (byte) ((s.isProximityOn() ? 1 : 0) ^ key[1]);
        p[6] = (byte) ((autoOff == null ? 0 : autoOff.getTargetOffHour()) ^ key[0]);
        p[7] = (byte) ((autoOff == null ? 0 : autoOff.getTargetOffMinute()) ^ key[1]);
        p[8] = (byte) ((autoOff == null || autoOff.getLightAutoOffOption() == null
                ? 0 : autoOff.getLightAutoOffOption().ordinal()) ^ key[0]);
        p[9] = (byte) (s.getLightFlashFrequency() ^ key[1]);
        p[10] = (byte) ((temperature >> 8) ^ key[0]);
        p[11] = (byte) (temperature ^ key[1]);
        p[12] = (byte) ((pressure >> 24) ^ key[0]);
        p[13] = (byte) ((pressure >> 16) ^ key[1]);
        p[14] = (byte) ((pressure >> 8) ^ key[0]);
        p[15] = (byte) (pressure ^ key[1]);
        p[16] = (byte) (SensorStandIn.xor(p, 0, 16) ^ key[0]);
        notifyLater(p);
    }

    // ---- the radio side ----

    /** Called by the shadow device inside connectGatt, before connectGatt has returned. */
    private void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        notifying = false;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(uart);
        shadow.allowCharacteristicNotification(tx);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        // The link comes up a moment later, as it would over the air.
        radio.post(() -> shadow.notifyConnection(address));
    }

    /** Sits between the shadow GATT and the app's callback to see what the app writes. */
    private final class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                notifying = false;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            boolean handOverKey = false;
            if (d.getCharacteristic() == tx && CCC_DESC_UUID.equals(d.getUuid())) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                handOverKey = notifying && pairingMode;
            }
            app.onDescriptorWrite(g, d, status);
            if (handOverKey) {
                notifyLater(keyPacket());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (c == rx && c.getValue() != null) {
                byte[] packet = c.getValue().clone();
                written.add(packet);
                answer(packet);
            }
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }
    }

    /** Answers the packets that the lantern acknowledges; light settings need no answer. */
    private void answer(byte[] p) {
        int id = p[0] & 0xFF;
        boolean checked = p.length >= 3 && p.length == (p[1] & 0xFF)
                && SensorStandIn.xor(p, 0, p.length - 1) == (p[p.length - 1] & 0xFF);
        switch (id) {
            case 0x70: // pair: the key it was given back
                boolean match = checked && p[2] == key[0] && p[3] == key[1];
                if (match) {
                    pairingMode = false;
                }
                notifyLater(ack(0xA0, match ? 1 : 0));
                break;
            case 0x71: // time sync
                notifyLater(ack(0xA1, checked ? 1 : 0));
                break;
            case 0x72: // proximity on/off: answers with the state it now has
                notifyLater(ack(0xA2, checked && p[2] != 0 ? 1 : 0));
                break;
            case 0x73: // light auto-off
                notifyLater(ack(0xA3, checked ? 1 : 0));
                break;
            default:
                break;
        }
    }

    private byte[] keyPacket() {
        byte[] p = new byte[17];
        // Filler bytes around the key, different for every lantern.
        new Random(address.hashCode()).nextBytes(p);
        p[0] = (byte) 0x89;
        p[1] = 17;
        p[2] = 0;
        p[3] = key[0];
        p[13] = key[1];
        p[16] = (byte) SensorStandIn.xor(p, 0, 16);
        return p;
    }

    private static byte[] ack(int id, int value) {
        byte[] p = {(byte) id, 4, (byte) value, 0};
        p[3] = (byte) SensorStandIn.xor(p, 0, 3);
        return p;
    }

    private void notifyLater(byte[] packet) {
        radio.post(() -> notifyNow(packet));
    }

    private void notifyNow(byte[] packet) {
        if (gatt == null || !notifying) {
            return; // nobody is listening: the packet is lost, as over the air
        }
        tx.setValue(packet);
        app.onCharacteristicChanged(gatt, tx, packet.clone());
    }

    /** Sensor value as SensorParser reads it, in the sensor's reading word. */
    private void putSensor(byte[] p, int at, double value) {
        int raw = SensorStandIn.readingWord(value, 0);
        p[at] = (byte) ((raw >> 8) ^ key[0]);
        p[at + 1] = (byte) (raw ^ key[1]);
    }
}
