/*
 * StartApp: starts the app under Robolectric as a phone would, with the sensor stand-in
 * (SensorStandIn) beside it, and shows what the screen shows. It is not a test and asserts
 * nothing; it lives in stubs/ only to get Robolectric's runner.
 *
 *   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dreadings="24.6,53,80;31.2,75,15"
 *
 * Options (system properties):
 *   readings  "temperature,humidity,battery;..." given to the sensor one after another; each is
 *             advertised as the app scans for broadcasts (the sensor keeps min/max itself)
 *   saved     true: pair once first, then close MyActivity and start it again over the same app
 *             data (key.dat, preferences), so the readings show the resume with the saved key
 *
 * It prints the toolbar status as it changes, what the sensor does, and after each reading the
 * screen: status, the temperature and humidity texts of the current pager page, each index row
 * (title, value, image), and the message of every dialog showing. A PNG of the window (with any
 * dialog drawn over it) goes to target/screens/. The app's own System.out chatter goes to
 * target/screens/app-stdout.log.
 */
package stubs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarolio.RTH.R;
import com.quarolio.RTH.activity.MyActivity;
import com.ralvinor.bleframework.iWeatherProtocolService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /** The sensor advertises once a second. */
    private static final long ADVERTISING_INTERVAL_MS = 1000;
    /** Longest wait for the app to take one reading (its own cycle is 12 s plus a scan window). */
    private static final long READING_TIMEOUT_MS = 90_000;

    private PrintStream out;
    private long start;
    private String lastStatus;
    private int readingsTaken;
    private File screens;

    @Test
    public void start() throws Exception {
        out = System.out;
        screens = new File("target/screens");
        screens.mkdirs();
        try (PrintStream appOut = new PrintStream(new FileOutputStream(new File(screens, "app-stdout.log")), true, "UTF-8")) {
            System.setOut(appOut);
            run();
        } finally {
            System.setOut(out);
        }
    }

    private void run() throws Exception {
        List<double[]> readings = readings(System.getProperty("readings", "24.6,53,80"));
        boolean saved = Boolean.parseBoolean(System.getProperty("saved", "false"));
        String address = "C4:7C:8D:6A:4F:21";
        String name = "sensor_4F21";

        Application app = RuntimeEnvironment.getApplication();
        start = SystemClock.uptimeMillis();
        Phone phone = Phone.boot();
        SensorStandIn sensor = new SensorStandIn(name, address);
        sensor.onEvent(e -> say("sensor: " + e));
        watchStatus(app);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                readingsTaken++;
            }
        }, new IntentFilter(iWeatherProtocolService.ACTION_IWEATHER_GET_SENSOR_DATA));

        out.printf(Locale.ROOT, "StartApp: %s starts with BLE on and the adapter enabled; sensor stand-in %s at %s, key %s%n",
                app.getClass().getSimpleName(), name, address, SensorStandIn.hex(sensor.key()));

        if (saved) {
            out.println("== first start: pairing ==");
            phone.launch();
            long deadline = now() + READING_TIMEOUT_MS;
            while (sensor.timeWritten() == null && now() < deadline) {
                advertiseAndWait(sensor);
            }
            Phone.idle(2000);
            screen(phone.activity(), "paired");
            out.printf(Locale.ROOT, "== MyActivity closed and started again over the same app data (key.dat: %d bytes) ==%n",
                    new File(app.getFilesDir(), "key.dat").length());
            phone.relaunch();
        } else {
            phone.launch();
        }

        for (int i = 0; i < readings.size(); i++) {
            double[] r = readings.get(i);
            sensor.setReading(r[0], r[1], (int) r[2]);
            int before = readingsTaken;
            long deadline = now() + READING_TIMEOUT_MS;
            while (readingsTaken == before && now() < deadline) {
                advertiseAndWait(sensor);
            }
            double[] t = sensor.temperatures();
            double[] h = sensor.humidities();
            String given = String.format(Locale.ROOT,
                    "%s °C, %s %%, battery %d%% (sensor keeps min/max %s..%s °C, %s..%s %%)",
                    num(r[0]), num(r[1]), (int) r[2], num(t[1]), num(t[2]), num(h[1]), num(h[2]));
            if (readingsTaken == before) {
                say("reading " + (i + 1) + " (" + given + ") was not taken by the app within "
                        + READING_TIMEOUT_MS / 1000 + " s");
            } else {
                say("reading " + (i + 1) + " taken by the app: " + given);
            }
            Phone.idle(1500); // lets the screen updates the app posts run
            screen(phone.activity(), (saved ? "resume-" : "") + "reading-" + (i + 1));
        }
        say("sensor: " + sensor.keyPacketsSent() + " key packet(s) sent in all"
                + (saved ? " (the pairing before the restart)" : ""));
    }

    /** One advertising interval: the clock runs, the sensor advertises, and what it set off runs. */
    private void advertiseAndWait(SensorStandIn sensor) {
        Phone.idle(ADVERTISING_INTERVAL_MS);
        if (sensor.isHeard()) {
            sensor.advertise();
        }
        Phone.idle(0);
    }

    /** Prints each change of the toolbar status of every MyActivity, from its creation on. */
    private void watchStatus(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
                TextView status = activity.findViewById(R.id.main_toolbar_status);
                if (status == null) {
                    return;
                }
                lastStatus = null;
                showStatus(status.getText());
                status.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int a, int b, int c) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int a, int b, int c) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        showStatus(s);
                    }
                });
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void showStatus(CharSequence text) {
        String s = String.valueOf(text);
        if (!s.equals(lastStatus)) {
            lastStatus = s;
            say("status: " + s);
        }
    }

    // ---- what the screen shows ----

    private void screen(MyActivity activity, String shot) throws Exception {
        out.println("  screen:");
        TextView status = activity.findViewById(R.id.main_toolbar_status);
        out.println("    status : " + status.getText());
        out.println("    page   : " + page(activity));
        rows(activity);
        List<Dialog> dialogs = showingDialogs();
        if (dialogs.isEmpty()) {
            out.println("    dialog : none");
        }
        for (Dialog d : dialogs) {
            CharSequence message = d instanceof AlertDialog ? shadowOf((AlertDialog) d).getMessage() : null;
            out.println("    dialog : " + (message == null ? d.getClass().getSimpleName() : message));
        }
        File png = new File(screens, shot + ".png");
        int[] size = savePng(activity, dialogs, png);
        out.printf(Locale.ROOT, "    png    : %s (%dx%d)%n", png.getPath(), size[0], size[1]);
    }

    /** The visible texts of the pager page on screen, temperature and humidity apart. */
    private String page(MyActivity activity) {
        ViewPager pager = activity.findViewById(R.id.small_pager);
        if (!pager.isShown()) {
            pager = activity.findViewById(R.id.full_size_pager);
        }
        View current = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child.getLeft() == pager.getScrollX()) {
                current = child;
            }
        }
        if (current == null) {
            return "(no page laid out)";
        }
        List<String> temperature = new ArrayList<>();
        List<String> humidity = new ArrayList<>();
        collect(current, temperature, humidity, false);
        return String.format(Locale.ROOT, "page %d: temperature %s | humidity %s", pager.getCurrentItem(),
                String.join(" ", temperature), String.join(" ", humidity));
    }

    private void collect(View view, List<String> temperature, List<String> humidity, boolean inHumidity) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = entryName(view.getId(), view);
        boolean humid = inHumidity || (id != null && id.contains("humid"));
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            if (!text.isEmpty()) {
                (humid ? humidity : temperature).add("\"" + text + "\"");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), temperature, humidity, humid);
            }
        }
    }

    /** Each index row of the main list: title, value and image, as drawn. */
    private void rows(MyActivity activity) {
        ListView list = activity.findViewById(R.id.mainList);
        if (!list.isShown() || list.getAdapter() == null) {
            out.println("    index  : (list not shown)");
            return;
        }
        ListAdapter adapter = list.getAdapter();
        boolean any = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.first_category_text);
            TextView value = row.findViewById(R.id.more_categories_text);
            if (title == null || title.getVisibility() != View.VISIBLE) {
                continue; // a blank striped row past the items
            }
            Object item = adapter.getItem(list.getFirstVisiblePosition() + i);
            int image = item instanceof MyActivity.ListItem ? ((MyActivity.ListItem) item).imageResource : 0;
            out.printf(Locale.ROOT, "    %s : %-12s value %-8s image %s%n", any ? "      " : "index ",
                    title.getText(), "\"" + value.getText() + "\"", image == 0 ? "none" : entryName(image, row));
            any = true;
        }
        if (!any) {
            out.println("    index  : (no rows)");
        }
    }

    private static List<Dialog> showingDialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && !showing.contains(d)) {
                showing.add(d);
            }
        }
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        if (latest != null && latest.isShowing() && !showing.contains(latest)) {
            showing.add(latest);
        }
        return showing;
    }

    /** Draws the window, and any dialog over it, into a PNG; returns its size. */
    private static int[] savePng(MyActivity activity, List<Dialog> dialogs, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth();
        int h = decor.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog d : dialogs) {
            View window = d.getWindow().getDecorView();
            if (window.getWidth() == 0 || window.getHeight() == 0) {
                window.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
                window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            }
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((w - window.getWidth()) / 2f, (h - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        try (OutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        return new int[] {w, h};
    }

    private static String entryName(int id, View view) {
        if (id == View.NO_ID || id == 0) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- small helpers ----

    private long now() {
        return SystemClock.uptimeMillis();
    }

    private void say(String line) {
        out.printf(Locale.ROOT, "[%6.1f s] %s%n", (now() - start) / 1000.0, line);
    }

    private static String num(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static List<double[]> readings(String spec) {
        List<double[]> list = new ArrayList<>();
        for (String one : spec.split(";")) {
            if (one.trim().isEmpty()) {
                continue;
            }
            String[] parts = one.split(",");
            if (parts.length != 3) {
                throw new IllegalArgumentException("a reading is temperature,humidity,battery: " + one);
            }
            list.add(new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                    Integer.parseInt(parts[2].trim())});
        }
        return list;
    }
}
