/*
 * Drives the main screen end to end under Robolectric. Each test boots a Phone, launches
 * MyActivity, then lets a SensorStandIn advertise one second at a time until the app pairs, takes
 * a reading or raises a dialog. The helpers tick, pair and read move the clock forward and wait on
 * something visible: the sensor's time write, a new AppConfig.sWeatherData object, or a shown
 * dialog. Each wait gives up after a bounded number of seconds rather than using a fixed delay.
 * Assertions read what the user sees through view ids, the index list rows and Robolectric's
 * record of shown dialogs, plus what was stored in AppPref, IWeatherStorage and key.dat.
 */
package com.quarolio.RTH.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.SensorStandIn.BELOW_LIMIT;
import static stubs.SensorStandIn.OVER_LIMIT;
import static stubs.SensorStandIn.readingWord;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarolio.RTH.R;
import com.quarolio.RTH.Utils.AppConfig;
import com.quarolio.RTH.Utils.AppPref;
import com.quarolio.RTH.Utils.IWeatherStorage;
import com.ralvinor.bleframework.WeatherData;
import com.ralvinor.bleframework.iWeatherProtocolService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.Phone;
import stubs.SensorStandIn;

/** The main screen's jobs, each through the app as it joins itself: phone, MyActivity and the sensor stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {

    /**
     * Booted anew before every test; launch and relaunch hand back the MyActivity that the view
     * helpers below then read.
     */
    private Phone phone;
    /**
     * Reassigned on each relaunch, so status, text, rows and savedKey always look at the newest
     * activity rather than one already gone.
     */
    private MyActivity activity;
    /**
     * JUnit builds a new test instance for every test, so each test starts with a sensor that has
     * neither paired nor measured anything.
     */
    private final SensorStandIn sensor = new SensorStandIn("sensor_A1", "C4:7C:8D:6A:00:A1");

    @Before
    public void boot() throws Exception {
        phone = Phone.boot();
    }

    /** Leaves no static state of this process to the tests that follow. */
    @After
    public void newProcess() throws Exception {
        Phone.newProcess();
    }

    @Test
    public void startsWithItsLayoutAndFiveIndexRows() {
        activity = phone.launch();
        // Idling with zero runs what the launch queued without moving the clock, so the list and
        // pager are drawn before they are read.
        Phone.idle(0);

        assertTrue(activity.findViewById(R.id.small_pager).isShown());
        assertNotNull(activity.findViewById(R.id.main_toolbar_status));
        // The rows must come in exactly this order; rows() keeps the drawing order because it
        // fills a LinkedHashMap.
        assertEquals(List.of("WBGT", "Humidex", "Heat Index", "Mould Index", "Flu Index"), new ArrayList<>(rows().keySet()));
        assertTrue(activity.findViewById(R.id.settings_button).isEnabled());
    }

    @Test
    public void pairsWithTheSensorFound() throws Exception {
        activity = phone.launch();
        // pair() keeps advertising for at most 30 seconds, until the sensor reports that its time
        // was written.
        pair(sensor);

        assertEquals("Connected to sensor_A1", status());
        // The app must keep exactly the sensor's key bytes in key.dat in its files directory.
        assertArrayEquals(sensor.key(), savedKey());
        assertEquals("sensor_A1", AppPref.getLastBleName());
        assertEquals("C4:7C:8D:6A:00:A1", AppPref.getLastBleAddress());
    }

    @Test
    public void readingReachesTheScreenStorageAndRecords() {
        activity = phone.launch();
        pair(sensor);
        // 24.6 °C at 53 % with battery 80 is split on screen into the integer part 24 and the
        // fraction .6.
        read(sensor, 24.6, 53, 80);

        assertEquals("24", text(R.id.current_integer_text));
        assertEquals(".6", text(R.id.current_fraction_text));
        assertEquals("53", text(R.id.humidity_integer_text));
        assertEquals("26°C", rows().get("Heat Index"));
        // The same reading must also be stored under LATEST_WEATHER_DATA, not only drawn.
        assertEquals(24.6, IWeatherStorage.get(activity, "LATEST_WEATHER_DATA").getTemperatureCurrent().getValue(), 1e-9);

        // A cooler, damper second reading widens the recorded range: max temperature stays 24.6,
        // min becomes 20.1, and humidity runs from 53 to 61.
        read(sensor, 20.1, 61, 80);
        assertEquals(24.6, AppPref.getRecordedMaxTemp(), 1e-9);
        assertEquals(20.1, AppPref.getRecordedMinTemp(), 1e-9);
        assertEquals(61, AppPref.getRecordedMaxHumidity(), 1e-9);
        assertEquals(53, AppPref.getRecordedMinHumidity(), 1e-9);

        // A SensorStandIn built with the same name, address and key counts as the paired sensor
        // with fresh values, so its zero reading must not lower the recorded maxima.
        read(new SensorStandIn(sensor.name(), sensor.address(), sensor.key()), 0, 0, 80); // restarted: its max is 0
        assertEquals(24.6, AppPref.getRecordedMaxTemp(), 1e-9);
        assertEquals(61, AppPref.getRecordedMaxHumidity(), 1e-9);
    }

    @Test
    public void resumesFromTheSavedSensorWithoutPairingAgain() {
        activity = phone.launch();
        pair(sensor);
        // The relaunch keeps the pairing saved by the first launch.
        activity = phone.relaunch();
        List<String> events = new ArrayList<>();
        // Collects every event the sensor sees, so the test can prove that none happened.
        sensor.onEvent(events::add);

        Phone.idle(8100); // the saved sensor stays silent through the wait for another one
        read(sensor, 22.3, 48, 80);

        assertEquals("22", text(R.id.current_integer_text));
        // Still one key packet, the one from the first pairing: the relaunch exchanged no keys.
        assertEquals(1, sensor.keyPacketsSent());
        assertTrue(events.toString(), events.isEmpty()); // read from its broadcasts, no connection
    }

    @Test
    public void anotherSensorAsksAndYesPairsWithIt() throws Exception {
        activity = phone.launch();
        pair(sensor);
        activity = phone.relaunch();
        SensorStandIn other = new SensorStandIn("sensor_B2", "C4:7C:8D:6A:00:B2");
        // Allows up to five advertising seconds for the app to notice the unknown sensor; shown()
        // matches on part of the dialog message.
        for (int i = 0; i < 5 && shown("sensor_B2") == null; i++) {
            tick(other);
        }

        AlertDialog ask = shown("New sensor sensor_B2 found");
        assertNotNull(ask);
        // Accepting starts pairing with the new sensor, after which its key replaces the first
        // sensor's key in key.dat.
        click(ask, AlertDialog.BUTTON_POSITIVE);
        pair(other);

        assertEquals("Connected to sensor_B2", status());
        assertEquals("sensor_B2", AppPref.getLastBleName());
        assertArrayEquals(other.key(), savedKey());
    }

    @Test
    public void batteryAlertsAndOkRearmsTheCheck() {
        activity = phone.launch();
        pair(sensor);
        // Battery 15 must raise the battery_20 alert; OK closes it before the battery drops
        // further.
        read(sensor, 24.6, 53, 15);
        AlertDialog low = shown(activity.getString(R.string.battery_20));
        assertNotNull(low);
        click(low, AlertDialog.BUTTON_POSITIVE);

        // A drop to 4 is not judged at once: the loop advertises for up to 160 seconds and stops
        // as soon as the battery_5 alert shows.
        sensor.setReading(24.6, 53, 4);
        long ok = SystemClock.uptimeMillis();
        for (int s = 0; s < 160 && shown(activity.getString(R.string.battery_5)) == null; s++) {
            tick(sensor);
        }
        assertNotNull(shown(activity.getString(R.string.battery_5)));
        assertTrue(SystemClock.uptimeMillis() - ok >= 133_000); // judged again only once the refresh timer ran
        // After that wait the no-sensor overlay must also be visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_sensor_overlay).getVisibility());
    }

    @Test
    public void lowTemperatureAlertsOncePerValue() {
        activity = phone.launch();
        pair(sensor);
        String alert = activity.getString(R.string.temperature_alert);

        // Two identical -21 °C readings raise the temperature alert once; count() counts distinct
        // dialogs, so a repeat alert would make it 2.
        read(sensor, -21, 40, 80);
        read(sensor, -21, 40, 80);
        assertEquals(1L, count(alert));
        // A new value, -22, alerts again and brings the total to 2.
        read(sensor, -22, 40, 80);
        assertEquals(2L, count(alert));
    }

    @Test
    public void searchTimeoutAsksAndOkRestartsTheCountdown() {
        activity = phone.launch();
        pair(sensor);
        read(sensor, 24.6, 53, 80);
        String timeout = activity.getString(R.string.search_timeout_message);

        Phone.idle(133_000); // the sensor is silent
        AlertDialog dialog = shown(timeout);
        assertNotNull(dialog);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // After OK, 132 s pass without a second dialog and one more second brings it, so the 133 s
        // countdown starts over from the OK.
        Phone.idle(132_000);
        assertEquals(1L, count(timeout));
        Phone.idle(1_000);
        assertEquals(2L, count(timeout));
    }

    @Test
    public void bluetoothOffAsksToSwitchItOnThenSearches() {
        // With Bluetooth off before launch, the activity must ask the system to enable it with
        // request code 2 and keep settings disabled meanwhile.
        shadowOf(phone.adapter()).setEnabled(false);
        activity = phone.launch();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();

        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(2, request.requestCode);
        assertFalse(activity.findViewById(R.id.settings_button).isEnabled());

        shadowOf(phone.adapter()).setEnabled(true);
        // Delivers RESULT_OK as if the user agreed; 1.5 s of idling lets the activity enable
        // settings and start searching.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        Phone.idle(1500);
        assertTrue(activity.findViewById(R.id.settings_button).isEnabled());
        assertTrue(sensor.isHeard()); // the search for a sensor runs

        // Every bound service connection is told that its service went away; no assertion follows,
        // so the test passes as long as idling through the loss throws nothing.
        for (ServiceConnection bound : shadowOf(activity.getApplication()).getBoundServiceConnections()) {
            bound.onServiceDisconnected(new ComponentName(activity, iWeatherProtocolService.class)); // its process died
        }
        Phone.idle(20_000); // the search goes on waiting for the service
    }

    @Test
    public void pagerIconAndDetailPagesWithLimitStates() {
        activity = phone.launch();
        pair(sensor);
        read(sensor, 24.6, 53, 80);
        read(sensor, 31.2, 75, 80); // recorded from here on: 24.6..31.2 °C, 53..75 %
        SensorStandIn restarted = new SensorStandIn(sensor.name(), sensor.address(), sensor.key()); // new battery
        // Readings after the restart set the sensor's own max to 28.3 and min to 26.0, while the
        // recorded range from before stays 24.6 to 31.2.
        read(restarted, 28.3, 60, 80);
        read(restarted, 26.0, 56, 80);
        read(restarted, 27.1, 58, 80);
        ViewPager pager = activity.findViewById(R.id.small_pager);
        ImageView icon = activity.findViewById(R.id.main_toolbar_statusicon);

        // A right swipe on the first page leaves the pager on page 0, the temperature page, as the
        // toolbar icon confirms.
        swipe(pager, 0.1f, 0.9f);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.status_icon_temperature, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Current 27.1 shows as 27 and .1, sensor max 28, min 26, recorded 31 and 24: integer
        // parts only.
        assertTexts("27 .1 28 26 31 24", R.id.temperature_text, R.id.temerpature_part, R.id.max_integer,
                R.id.min_integer, R.id.maxrecorded_integer, R.id.minrecorded_integer);
        // Two left swipes reach page 2, the humidity page: current 58, sensor max 60, min 56,
        // recorded 75 and 53.
        swipe(pager, 0.9f, 0.1f);
        swipe(pager, 0.9f, 0.1f);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.drawable.status_icon_humidity, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTexts("58 60 56 75 53", R.id.tv_value, R.id.tv_max_value, R.id.tv_min_value,
                R.id.tv_recorded_max_value, R.id.tv_recorded_min_value);

        // temperature now / min / max, humidity now / min / max; both limit bits: the sensor's "no value"
        phone.air(sensor, readingWord(0, OVER_LIMIT | BELOW_LIMIT), readingWord(10, BELOW_LIMIT), readingWord(70, OVER_LIMIT),
                readingWord(0, BELOW_LIMIT), readingWord(50, 0), readingWord(99, OVER_LIMIT));
        // Both bits give NA, BELOW_LIMIT alone gives LO and OVER_LIMIT alone gives HI; the
        // humidity minimum, with no bits set, is not checked here.
        assertTexts("NA LO HI LO HI", R.id.current_status, R.id.min_status, R.id.max_status, R.id.tv_status,
                R.id.tv_max_status);

        // then min and max have no value and the humidity is back in range: no HI or LO stays up
        phone.air(sensor, readingWord(25, 0), readingWord(0, OVER_LIMIT | BELOW_LIMIT), readingWord(0, OVER_LIMIT | BELOW_LIMIT),
                readingWord(50, 0), readingWord(50, 0), readingWord(50, 0));
        // Values with no reading show as a dash, while the current humidity 50 shows as a plain
        // number.
        assertTexts("- - - - 50", R.id.min_integer, R.id.max_integer, R.id.minrecorded_integer, R.id.maxrecorded_integer,
                R.id.humidity_integer_text);
        // Every HI and LO label from the previous reading must be hidden, not merely blanked.
        for (int status : new int[] {R.id.min_status, R.id.max_status, R.id.recorded_min_status, R.id.recorded_max_status,
                R.id.humidity_hilo_text}) {
            assertEquals(View.GONE, activity.findViewById(status).getVisibility());
        }
    }

    // ---- driving the flow ----

    /** One advertising interval: the clock runs a second, each sensor heard advertises, what it set off runs. */
    private static void tick(SensorStandIn... sensors) {
        // The clock moves first, so timers due within this second fire before the advertisements
        // of this tick.
        Phone.idle(1000);
        for (SensorStandIn s : sensors) {
            // A sensor the app is not listening to stays silent for this tick.
            if (s.isHeard()) {
                s.advertise();
            }
        }
        // Zero idling runs the callbacks the advertisements queued, without moving time further.
        Phone.idle(0);
    }

    private static void pair(SensorStandIn s) {
        // At most 30 one-second ticks; the loop stops as soon as the sensor reports that its time
        // was written.
        for (int i = 0; i < 30 && s.timeWritten() == null; i++) {
            tick(s);
        }
        assertNotNull("no key exchange with " + s.name(), s.timeWritten());
    }

    /** The sensor measures this and advertises until the app has taken the reading. */
    private static void read(SensorStandIn s, double t, double h, int battery) {
        s.setReading(t, h, battery);
        // The loop compares references, so only a new WeatherData object in sWeatherData counts as
        // the reading taken; equal values read again still count.
        WeatherData before = AppConfig.sWeatherData;
        // Up to 60 seconds of advertising before the test fails.
        for (int i = 0; i < 60 && AppConfig.sWeatherData == before; i++) {
            tick(s);
        }
        assertTrue("reading not taken", AppConfig.sWeatherData != before);
    }

    // ---- what the user sees ----

    private String status() {
        return text(R.id.main_toolbar_status);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertTexts(String expected, int... ids) {
        List<String> shown = new ArrayList<>();
        for (int id : ids) {
            shown.add(text(id));
        }
        // Joining with single spaces lets one string compare many views at once, e.g. "NA LO HI LO
        // HI".
        assertEquals(expected, String.join(" ", shown));
    }

    /** A finger drag across the view, from and to a fraction of its width. */
    private static void swipe(View view, float from, float to) {
        // All events share this down time; the moves follow in 10 ms steps, so the whole drag
        // lasts 100 ms.
        long t = SystemClock.uptimeMillis();
        // The drag runs along the view's vertical middle.
        float y = view.getHeight() / 2f;
        float w = view.getWidth();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * from, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Move i lies at from + (to - from) * i / 10 of the width: from 0.1 to 0.9 that gives
            // 0.18, 0.26 and so on up to 0.9.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, w * (from + (to - from) * i / 10), y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * to, y, 0));
        // A second of idling lets the pager finish settling on its new page before the caller
        // reads it.
        Phone.idle(1000);
    }

    /** Title and value of each index row as drawn. */
    private Map<String, String> rows() {
        Map<String, String> rows = new LinkedHashMap<>();
        ListView list = activity.findViewById(R.id.mainList);
        // A ListView holds only the children it has laid out, so rows scrolled off the screen
        // would be missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.first_category_text);
            TextView value = list.getChildAt(i).findViewById(R.id.more_categories_text);
            // Skips padding rows, whose titles are hidden or empty.
            if (title.isShown() && title.length() > 0) {
                rows.put(title.getText().toString(), value.getText().toString());
            }
        }
        return rows;
    }

    /** The showing dialog whose message contains the text, or null. */
    private static AlertDialog shown(String text) {
        // Only showing alert dialogs can match: any other dialog gives an empty message, which
        // never contains a non-empty text.
        return (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && message(d).contains(text)).findFirst().orElse(null);
    }

    /** How many dialogs with this message were shown in all. */
    private static long count(String text) {
        // Counts dialogs ever shown, open or closed, whose message equals the text exactly;
        // distinct() keeps a dialog listed twice from counting twice.
        return ShadowDialog.getShownDialogs().stream().filter(d -> message(d).equals(text)).distinct().count();
    }

    private static String message(Dialog d) {
        // String.valueOf turns a null message into the text "null" instead of throwing.
        return d instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : "";
    }

    private byte[] savedKey() throws Exception {
        // Throws if key.dat was never written, which fails the test.
        return Files.readAllBytes(new File(activity.getFilesDir(), "key.dat").toPath());
    }

    private static void click(AlertDialog dialog, int button) {
        // Idling after the click lets the dialog's listener, and whatever it posts, run before the
        // test checks.
        dialog.getButton(button).performClick();
        Phone.idle(0);
    }
}
