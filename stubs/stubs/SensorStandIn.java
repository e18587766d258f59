/*
 * SensorStandIn: a plain stand-in for the "sensor_..." BLE thermometer that the app reads. It is
 * not the device rebuilt, only enough of it for the project's own code to run under Robolectric:
 * one sensor, played through Robolectric's Bluetooth shadows (the adapter's LE scan callbacks, the
 * device's GATT connection interceptor and ShadowBluetoothGatt), speaking the bytes the app's
 * parsers read (unnamed.ServiceUuidParser, unnamed.WeatherParser, unnamed.SensorParser). Every
 * byte is computed from the name, address, key and readings it is given; nothing is canned.
 *
 * What it does:
 *  - advertise(): hands its advertisement (flags, complete list of 16-bit service UUIDs with the
 *    battery service 0x180F, and service data 0x6738 carrying the keyed reading) to every LE scan
 *    callback the app has running, once, at the caller's time. A peripheral scan and a broadcast
 *    scan hear the same advertisement, as with a real sensor.
 *  - connections: when the app calls connectGatt for its address it accepts (STATE_CONNECTED a
 *    moment later through the app's BluetoothGattCallback) and offers the battery service and the
 *    UART service (RX 5302, TX 5303 with descriptor 2902) to ShadowBluetoothGatt.discoverServices.
 *    Disconnects the app asks for are reported by ShadowBluetoothGatt itself.
 *  - key exchange: when the app enables notifications on TX it notifies a 16-byte key packet on
 *    that same TX characteristic object, and records the time string the app writes to RX.
 */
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

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

public final class SensorStandIn {

    public static final UUID BATTERY_SERVICE = uuid16(0x180F);
    public static final UUID BATTERY_LEVEL = uuid16(0x2A19);
    public static final UUID UART_SERVICE = UUID.fromString("00005301-0000-0041-4c50-574953450000");
    public static final UUID UART_RX = UUID.fromString("00005302-0000-0041-4c50-574953450000");
    public static final UUID UART_TX = UUID.fromString("00005303-0000-0041-4c50-574953450000");
    public static final UUID CLIENT_CONFIG = uuid16(0x2902);
    /** 16-bit UUID of the service data that carries the readings. */
    public static final int WEATHER_DATA_UUID = 0x6738;

    /** Limit bits of a reading word; the sensor sets them when a value is out of its range. */
    public static final int OVER_LIMIT = 0x4000;
    public static final int BELOW_LIMIT = 0x2000;

    private static final int SERVICE_DATA_SEQUENCE = 0x86;
    private static final int KEY_PACKET_HEADER = 0x88;
    private static final int RECORD_LENGTH = 62; // a legacy scan record: advertising + scan response data

    private final String name;
    private final String address;
    private final byte[] key;
    /**
     * Every advertisement reaches the scan callbacks with this same signal strength, unlike a real
     * sensor, whose RSSI changes with distance and interference.
     */
    private final int rssi = -58;
    private final SecureRandom random = new SecureRandom();
    private final Handler air = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private Consumer<String> events = e -> { };

    private double[] temperature; // current, min, max as the sensor keeps them
    private double[] humidity;
    private int battery;
    private boolean hasReading;
    private int keySequence;
    private int keyPacketsSent;
    private String timeWritten;

    /** A sensor that picks its own key (two random bytes), as a new sensor does. */
    public SensorStandIn(String name, String address) {
        this(name, address, null);
    }

    /** A sensor with the given 2-byte key; null lets it pick one. */
    public SensorStandIn(String name, String address, byte[] key) {
        this.name = name;
        this.address = address;
        if (key == null) {
            key = new byte[2];
            random.nextBytes(key);
        }
        if (key.length != 2) {
            throw new IllegalArgumentException("the key has two bytes");
        }
        this.key = key.clone();
        device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    public String name() {
        return name;
    }

    public String address() {
        return address;
    }

    public byte[] key() {
        return key.clone();
    }

    /** Where the stand-in reports what it does (connections, key packets, writes it receives). */
    public void onEvent(Consumer<String> listener) {
        events = listener == null ? e -> { } : listener;
    }

    /**
     * A new measurement: temperature in °C, relative humidity in %, battery level in %. The sensor
     * keeps the minimum and maximum of the values since it was switched on.
     */
    public void setReading(double temperatureC, double humidityPercent, int batteryPercent) {
        if (!hasReading) {
            temperature = new double[] {temperatureC, temperatureC, temperatureC};
            humidity = new double[] {humidityPercent, humidityPercent, humidityPercent};
        } else {
            keep(temperature, temperatureC);
            keep(humidity, humidityPercent);
        }
        battery = batteryPercent;
        hasReading = true;
    }

    /** Current, minimum and maximum temperature the sensor holds now. */
    public double[] temperatures() {
        return temperature == null ? null : temperature.clone();
    }

    /** Current, minimum and maximum humidity the sensor holds now. */
    public double[] humidities() {
        return humidity == null ? null : humidity.clone();
    }

    /** The bytes it advertises now: without a reading yet, no service data. */
    public byte[] advertisement() {
        if (!hasReading) {
            return advertisement(null);
        }
        // Every word goes out with no limit bits, even for a value outside the sensor's range, so
        // readings given through setReading never carry OVER_LIMIT or BELOW_LIMIT, unlike the
        // sensor described at those constants.
        int[] words = {
            readingWord(temperature[0], 0), readingWord(temperature[1], 0), readingWord(temperature[2], 0),
            readingWord(humidity[0], 0), readingWord(humidity[1], 0), readingWord(humidity[2], 0),
        };
        return advertisement(serviceData(words, battery, key));
    }

    /**
     * Sends one advertisement to every LE scan the app has running now (peripheral and broadcast
     * scans alike). A callback that an earlier one stopped in the same round hears nothing.
     *
     * @return how many scan callbacks heard it
     */
    public int advertise() {
        ShadowBluetoothAdapter radio = shadowOf(adapter());
        byte[] record = advertisement();
        int heard = 0;
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(radio.getLeScanCallbacks())) {
            if (radio.getLeScanCallbacks().contains(scan)) {
                scan.onLeScan(device, rssi, record.clone());
                heard++;
            }
        }
        return heard;
    }

    /** True while the app runs at least one LE scan that would hear an advertisement. */
    public boolean isHeard() {
        return !shadowOf(adapter()).getLeScanCallbacks().isEmpty();
    }

    /** The time string the app last wrote to RX after a key exchange, or null. */
    public String timeWritten() {
        return timeWritten;
    }

    public int keyPacketsSent() {
        return keyPacketsSent;
    }

    // ---- encoding, as unnamed.WeatherParser / SensorParser decode it ----

    /**
     * The 16-bit word of one reading before keying: sign 0x8000, limit bits (OVER_LIMIT,
     * BELOW_LIMIT), hundreds 0x1000, then the tens, ones and tenths digits one nibble each.
     */
    public static int readingWord(double value, int limitBits) {
        long tenths = Math.round(Math.abs(value) * 10);
        if (tenths > 1999) {
            throw new IllegalArgumentException("a reading word holds at most 199.9, not " + value);
        }
        int word = limitBits & (OVER_LIMIT | BELOW_LIMIT);
        if (value < 0 && tenths > 0) {
            word |= 0x8000;
        }
        word |= (int) (tenths / 1000) << 12;
        word |= (int) (tenths / 100 % 10) << 8;
        word |= (int) (tenths / 10 % 10) << 4;
        word |= (int) (tenths % 10);
        return word;
    }

    /**
     * The 16 bytes of service data: sequence 0x86, length 0x10 ^ key[1], six reading words
     * (temperature current/min/max, humidity current/min/max; high byte ^ key[0], low byte ^
     * key[1]), battery ^ key[0], and the checksum: XOR of bytes 0-14, ^ key[1].
     */
    public static byte[] serviceData(int[] words, int batteryPercent, byte[] key) {
        if (words.length != 6) {
            throw new IllegalArgumentException("six reading words");
        }
        byte[] blob = new byte[16];
        blob[0] = (byte) SERVICE_DATA_SEQUENCE;
        blob[1] = (byte) (0x10 ^ key[1]);
        for (int i = 0; i < 6; i++) {
            blob[2 + 2 * i] = (byte) ((words[i] >> 8) ^ key[0]);
            blob[3 + 2 * i] = (byte) ((words[i] & 0xFF) ^ key[1]);
        }
        blob[14] = (byte) (batteryPercent ^ key[0]);
        blob[15] = (byte) (xor(blob, 0, 15) ^ key[1]);
        return blob;
    }

    /**
     * A scan record: flags, the complete list of 16-bit service UUIDs (0x180F), and, when given,
     * service data 0x6738 (little-endian) with the 16 bytes; zero-padded as a legacy scan record.
     */
    public static byte[] advertisement(byte[] serviceData) {
        byte[] record = new byte[RECORD_LENGTH];
        int i = 0;
        record[i++] = 2;
        record[i++] = 0x01; // flags
        record[i++] = 0x06; // LE general discoverable, BR/EDR not supported
        record[i++] = 3;
        record[i++] = 0x03; // complete list of 16-bit service UUIDs
        record[i++] = (byte) 0x0F;
        record[i++] = (byte) 0x18;
        if (serviceData != null) {
            record[i++] = (byte) (1 + 2 + serviceData.length);
            record[i++] = 0x16; // service data, 16-bit UUID
            record[i++] = (byte) (WEATHER_DATA_UUID & 0xFF);
            record[i++] = (byte) (WEATHER_DATA_UUID >> 8);
            System.arraycopy(serviceData, 0, record, i, serviceData.length);
        }
        return record;
    }

    /**
     * The key packet notified on TX: header 0x88, length 16, sequence, key[0] at 3, key[1] at 13,
     * XOR of bytes 0-14 at 15; the other bytes are the filler given.
     */
    public static byte[] keyPacket(int sequence, byte[] key, byte[] filler) {
        byte[] packet = new byte[16];
        int f = 0;
        for (int i = 4; i <= 14; i++) {
            if (i != 13) {
                packet[i] = filler[f++];
            }
        }
        packet[0] = (byte) KEY_PACKET_HEADER;
        packet[1] = 16;
        packet[2] = (byte) sequence;
        packet[3] = key[0];
        packet[13] = key[1];
        packet[15] = (byte) xor(packet, 0, 15);
        return packet;
    }

    static int xor(byte[] bytes, int from, int count) {
        int x = 0;
        for (int i = from; i < from + count; i++) {
            x ^= bytes[i] & 0xFF;
        }
        return x;
    }

    private static void keep(double[] currentMinMax, double value) {
        currentMinMax[0] = value;
        currentMinMax[1] = Math.min(currentMinMax[1], value);
        currentMinMax[2] = Math.max(currentMinMax[2], value);
    }

    private static UUID uuid16(int uuid) {
        return UUID.fromString(String.format(Locale.ROOT, "%08x-0000-1000-8000-00805f9b34fb", uuid));
    }

    private static BluetoothAdapter adapter() {
        Context context = RuntimeEnvironment.getApplication();
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    // ---- GATT ----

    /** connectGatt was called for this sensor: accept, and answer through a Link. */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        Link link = new Link(gatt, shadow.getGattCallback());
        shadow.setGattCallback(link);
        shadow.addDiscoverableService(link.batteryService());
        shadow.addDiscoverableService(link.uartService());
        shadow.allowCharacteristicNotification(link.tx);
        events.accept("connection from the phone accepted");
        // The connection completes after connectGatt has returned, as on a real stack.
        air.post(() -> {
            if (!shadow.isClosed()) {
                shadow.notifyConnection(address);
            }
        });
    }

    private void sendKey(Link link) {
        ShadowBluetoothGatt shadow = shadowOf(link.gatt);
        if (!shadow.isConnected() || !link.notifying) {
            return;
        }
        byte[] filler = new byte[10];
        random.nextBytes(filler);
        byte[] packet = keyPacket(keySequence++, key, filler);
        keyPacketsSent++;
        events.accept(String.format(Locale.ROOT, "notifications on: key packet %s sent", hex(packet)));
        link.tx.setValue(packet);
        shadow.getGattCallback().onCharacteristicChanged(link.gatt, link.tx, packet.clone());
    }

    /** The bytes in hex, space between bytes. */
    public static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            if (s.length() > 0) {
                s.append(' ');
            }
            s.append(String.format(Locale.ROOT, "%02X", b & 0xFF));
        }
        return s.toString();
    }

    /**
     * Sits between ShadowBluetoothGatt and the app's callback, the way the radio link sits between
     * phone and sensor: everything reaches the app's callback unchanged, and the sensor hears the
     * writes the app makes (descriptor and characteristic writes).
     */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(UART_TX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        final BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(UART_RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        boolean notifying;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        BluetoothGattService batteryService() {
            BluetoothGattService service = new BluetoothGattService(BATTERY_SERVICE,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(BATTERY_LEVEL,
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            // The level is copied once, when the connection is accepted, so a later setReading
            // does not change what this characteristic holds, unlike a sensor that reports its
            // current level.
            level.setValue(new byte[] {(byte) battery});
            service.addCharacteristic(level);
            return service;
        }

        BluetoothGattService uartService() {
            BluetoothGattService service = new BluetoothGattService(UART_SERVICE,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            tx.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(rx);
            service.addCharacteristic(tx);
            return service;
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
            if (descriptor.getCharacteristic() == tx && CLIENT_CONFIG.equals(descriptor.getUuid())) {
                boolean on = Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, descriptor.getValue());
                if (on && !notifying) {
                    notifying = true;
                    air.post(() -> sendKey(this));
                } else if (!on && notifying) {
                    notifying = false;
                    events.accept("notifications off");
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic == rx && characteristic.getValue() != null) {
                timeWritten = new String(characteristic.getValue(), StandardCharsets.US_ASCII);
                events.accept("phone wrote time \"" + timeWritten + "\" to RX");
            }
            app.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                notifying = false;
                events.accept("disconnected");
            } else if (newState == BluetoothGatt.STATE_CONNECTED) {
                events.accept("connected");
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            app.onCharacteristicChanged(g, c, value);
        }

    }
}
