/*
 * Walks the settings screen along the path a user takes. A click on MyActivity's settings button
 * gives an intent, SettingActivity is started from it, changes are made there, then the header's
 * back button finishes it and MyActivity resumes. openSettings and back must be called in pairs:
 * openSettings stores the controller in the settings field, and back pauses, stops and destroys
 * it, keeping the order Android uses when switching activities. Readings come from the sensor
 * through reading(). Results are read from the small pager's pages, the main list rows and stored
 * state after a relaunch.
 */
package com.quarolio.RTH.activity;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.SensorStandIn.OVER_LIMIT;
import static stubs.SensorStandIn.readingWord;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarolio.RTH.R;
import com.quarolio.RTH.Utils.AppConfig;
import com.quarolio.RTH.fragments.NormalTeperatureAndHumidityVertical;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Phone;
import stubs.SensorStandIn;
import unnamed.ResizeTextClickListener;

/** The settings screen as the user reaches it from MyActivity, and what MyActivity shows after. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {
    /**
     * The index rows in their default order, as the main list shows them with every index on.
     */
    private static final List<String> ALL = Arrays.asList("WBGT", "Humidex", "Heat Index", "Mould Index", "Flu Index");

    private Phone phone;
    private SensorStandIn sensor;
    /**
     * Controller of the SettingActivity opened last; back() needs it to finish that activity's
     * lifecycle.
     */
    private ActivityController<SettingActivity> settings;

    @Before
    public void setUp() throws Exception {
        phone = Phone.boot();
        // A new sensor for each test; the first reading() call pairs it.
        sensor = new SensorStandIn("sensor_A1", "C4:7C:8D:6A:00:A1");
    }

    @Test
    public void indexSwitchesRemoveAndRestoreRowsAndAllOffShowsFullSizePager() {
        // Created directly, with no MyActivity before it, SettingActivity must send the user on to
        // MyActivity.
        SettingActivity alone = Robolectric.buildActivity(SettingActivity.class).create().get();
        assertEquals(MyActivity.class.getName(), shadowOf(alone).getNextStartedActivity().getComponent().getClassName());
        MyActivity main = phone.launch();
        assertEquals(ALL, rows(main));

        // Turning Humidex off drops just that row; turning it on again puts it back in its old
        // place.
        back(toggle(openSettings(main), "Humidex"), main);
        assertEquals(Arrays.asList("WBGT", "Heat Index", "Mould Index", "Flu Index"), rows(main));
        back(toggle(openSettings(main), "Humidex"), main);
        assertEquals(ALL, rows(main));

        SettingActivity s = openSettings(main);
        // With all five indexes off, the full-size pager replaces the small one and the indicator
        // part of the screen is hidden.
        for (String title : ALL) {
            toggle(s, title);
        }
        back(s, main);
        ViewPager pager = main.findViewById(R.id.full_size_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.show_only_if_indicator_is_on).getVisibility());
        assertTrue(shownPage(pager) instanceof NormalTeperatureAndHumidityVertical);

        reading(24.6, 53);
        // Temperature now, min and max are all 61 and over the limit; humidity is 50 and in range.
        phone.air(sensor, readingWord(61, OVER_LIMIT), readingWord(61, OVER_LIMIT), readingWord(61, OVER_LIMIT),
                readingWord(50, 0), readingWord(50, 0), readingWord(50, 0));
        // instantiateItem returns the pager's existing fragment, so these views are the ones
        // drawn.
        View temperature = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        View humidity = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
        // Min and recorded min both read HI, so the full-size temperature page marks its limits as
        // well.
        assertEquals("HI HI", ((TextView) temperature.findViewById(R.id.min_hilo_text)).getText() + " "
                + ((TextView) temperature.findViewById(R.id.recorded_min_hilo_text)).getText());
        // The test expects the humidity page to show its status while hiding the current-value
        // layout.
        assertTrue(humidity.findViewById(R.id.tv_status).getVisibility() == View.VISIBLE
                && humidity.findViewById(R.id.rl_current_layout).getVisibility() == View.GONE);
    }

    @Test
    public void temperatureUnitToggleSwitchesPagesAndHeatIndexToFahrenheitAndBack() {
        MyActivity main = phone.launch();
        reading(31.2, 75);
        // 31.2 °C shows as 31 on both pages, and the heat index shows as 40°C.
        assertEquals("31 °C | 31 °C | 40°C", temperatures(main));
        back(toggle(openSettings(main), "Temperature Unit"), main);
        // In Fahrenheit, 31.2 °C is 88.16 and shows as 88; the 40°C heat index becomes 104°F.
        assertEquals("88 °F | 88 °F | 104°F", temperatures(main));
        back(toggle(openSettings(main), "Temperature Unit"), main);
        assertEquals("31 °C | 31 °C | 40°C", temperatures(main));

        // Back to Fahrenheit for a check on rounding.
        back(toggle(openSettings(main), "Temperature Unit"), main);
        reading(1.1, 50); // 33.98 °F shows rounded to the tenth
        // Integer and fraction joined: 33.98 shows as 34 and .0 on both the middle page and the
        // temperature page.
        assertEquals("34.0 34.0", text(main, 1, R.id.current_integer_text) + text(main, 1, R.id.current_fraction_text) + " "
                + text(main, 0, R.id.temperature_text) + text(main, 0, R.id.temerpature_part));
    }

    @Test
    public void droppedOrderShowsOnMainListAndIsReadBackFromStorageAfterRestart() {
        MyActivity main = phone.launch();
        SettingActivity s = openSettings(main);
        View edit = s.findViewById(R.id.rightButton);
        // The right header button turns on edit mode, which the drag needs; the second click below
        // turns it off.
        edit.performClick();
        DragSortListView list = s.findViewById(R.id.dragListView);
        list.moveItem(0, 3); // the library's drop: WBGT dropped below Mould Index
        list.moveItem(0, 5); // onto the temperature unit row: refused
        assertEquals(s.getString(R.string.drop_not_allowed), ShadowToast.getTextOfLatestToast());
        edit.performClick();
        back(s, main);
        // Moving the first row to position 3 turns WBGT, Humidex, Heat Index, Mould Index, Flu
        // Index into this order.
        List<String> order = Arrays.asList("Humidex", "Heat Index", "Mould Index", "WBGT", "Flu Index");
        assertEquals(order, rows(main));

        AppConfig.sOrderingList = null; // only what was stored can bring the order back
        // The relaunched main list must show the stored order.
        assertEquals(order, rows(phone.relaunch()));
    }

    @Test
    public void resetAsksFirstThenClearsRecordedMaxAndMin() {
        MyActivity main = phone.launch();
        reading(24.6, 53);
        reading(31.2, 75);
        // Two readings give a recorded max and min of 31 and 24 °C, and 75 and 53 %.
        assertEquals("31 24 | 75 53", recorded(main));

        SettingActivity s = openSettings(main);
        AlertDialog ask = askReset(s);
        // The reset row only asks first; nothing is cleared before a button is pressed.
        assertEquals(s.getString(R.string.reset_dialog_message), shadowOf(ask).getMessage());
        // Cancel leaves the recorded values as they were.
        press(ask, R.string.reset_dialog_cancel);
        back(s, main);
        assertEquals("31 24 | 75 53", recorded(main));

        s = openSettings(main);
        // Confirm clears them, and cleared values show as "--".
        press(askReset(s), R.string.reset_dialog_confirm);
        back(s, main);
        assertEquals("-- -- | -- --", recorded(main));
    }

    @Test
    public void storedReadingIsShownAfterRestartBeforeAnyNewOne() {
        phone.launch();
        reading(24.6, 53);
        AppConfig.sWeatherData = null; // only what was stored can bring the reading back
        MyActivity main = phone.relaunch();
        // A second of idling lets the relaunched screen load and show the stored reading; "24" and
        // ".6" joined give "24.6".
        Phone.idle(1000);
        assertEquals("24.6 53", text(main, 1, R.id.current_integer_text) + text(main, 1, R.id.current_fraction_text)
                + " " + text(main, 1, R.id.humidity_integer_text));
    }

    @Test
    public void resizeTextDialogResizesLiveOkKeepsAndCancelRestores() {
        MyActivity main = phone.launch();
        TextView status = main.findViewById(R.id.main_toolbar_status);
        // The test sets this listener itself; it opens its dialog through the activity's fragment
        // manager.
        status.setOnClickListener(new ResizeTextClickListener(main.getFragmentManager()));

        AlertDialog dialog = resizeDialog(status);
        ((SeekBar) dialog.findViewById(R.id.size_seekbar)).setProgress(15); // 20 dp, 40 px at xhdpi
        // The size changes while the bar is dragged, before OK: progress 15 gives 20 dp, which is
        // 40 px at xhdpi's density of 2.
        assertEquals(40f, status.getTextSize(), 0.01f);
        press(dialog, android.R.string.ok);
        // OK keeps the size.
        assertEquals(40f, status.getTextSize(), 0.01f);

        dialog = resizeDialog(status);
        ((SeekBar) dialog.findViewById(R.id.size_seekbar)).setProgress(3); // 8 dp
        // Progress 3 gives 8 dp, which is 16 px, again applied at once.
        assertEquals(16f, status.getTextSize(), 0.01f);
        press(dialog, android.R.string.cancel);
        // Cancel restores the 40 px kept by the last OK, not a default size.
        assertEquals(40f, status.getTextSize(), 0.01f);
    }

    // ---- the way through the app ----

    private SettingActivity openSettings(MyActivity main) {
        // The click only asks for SettingActivity to start; Robolectric records the intent without
        // starting it.
        main.findViewById(R.id.settings_button).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // MyActivity is paused first, then SettingActivity is created, started and resumed from
        // the recorded intent, the order Android uses.
        getInstrumentation().callActivityOnPause(main);
        settings = Robolectric.buildActivity(SettingActivity.class, started).setup();
        // A short idle lets the settings list lay out its rows before row() searches them.
        Phone.idle(100);
        return settings.get();
    }

    /** The header's back button, then MyActivity comes to the front again. */
    private void back(SettingActivity s, MyActivity main) {
        s.findViewById(R.id.leftButton).performClick();
        // The button must finish the activity, or the lifecycle calls below would not match a real
        // return.
        assertTrue(s.isFinishing());
        // SettingActivity pauses and MyActivity resumes before SettingActivity is stopped and
        // destroyed, as on a real back navigation.
        settings.pause();
        getInstrumentation().callActivityOnResume(main);
        settings.stop().destroy();
        // Half a second lets MyActivity redraw its list and pager with the new settings.
        Phone.idle(500);
    }

    /** Clicks the switch of the settings row with this title. */
    private static SettingActivity toggle(SettingActivity s, String title) {
        row(s, title).findViewById(R.id.onOff).performClick();
        // Returns the activity so that calls chain, as in back(toggle(openSettings(main), title),
        // main).
        return s;
    }

    private static View row(SettingActivity s, String title) {
        ListView list = s.findViewById(R.id.dragListView);
        // Only rows already laid out are searched; a title further down the list is not found and
        // ends in the AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.itemTitleTextView);
            if (t != null && t.getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no settings row " + title);
    }

    /** The sensor takes this reading and the app has it (pairing first if need be). */
    private void reading(double celsius, double humidity) {
        // The sensor then advertises once a second for up to 120 seconds, which also covers
        // pairing on first use.
        sensor.setReading(celsius, humidity, 80);
        for (int s = 0; s < 120 && !taken(celsius); s++) {
            Phone.idle(1000);
            sensor.advertise();
        }
        // Fails if 120 s pass without the app holding this temperature.
        assertTrue(taken(celsius));
        // 1.5 s more lets the pages and the list draw the reading.
        Phone.idle(1500);
    }

    private static boolean taken(double celsius) {
        // Within 0.05 of the set temperature, so a value read back as 24.599 still counts; false
        // while there is no reading yet.
        return AppConfig.sWeatherData != null && Math.abs(AppConfig.sWeatherData.getTemperatureCurrent().getValue() - celsius) < 0.05;
    }

    private static AlertDialog askReset(SettingActivity s) {
        // The click goes to the row's sub text, which opens the confirmation; the latest alert
        // dialog is then that one.
        row(s, s.getString(R.string.setting_reset_title)).findViewById(R.id.subTextView).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog resizeDialog(TextView text) {
        text.performClick();
        Phone.idle(0);
        // Takes whichever dialog was shown last and requires it to be open.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Clicks the dialog's button that shows this text. */
    private static void press(AlertDialog dialog, int text) {
        // Positive and negative buttons are searched by their text, so the caller names a button
        // by the string it shows.
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            Button b = dialog.getButton(which);
            if (b != null && b.getText().toString().equals(dialog.getContext().getString(text))) {
                b.performClick();
                Phone.idle(0);
                // The press must also close the dialog.
                assertFalse(dialog.isShowing());
                return;
            }
        }
        throw new AssertionError("no button " + dialog.getContext().getString(text));
    }

    /** Middle page, temperature detail page, heat index row. */
    private static String temperatures(MyActivity main) {
        // Page 1 is the middle page and page 0 the temperature detail page.
        return text(main, 1, R.id.current_integer_text) + " " + text(main, 1, R.id.current_unit_label) + " | "
                + text(main, 0, R.id.temperature_text) + " " + text(main, 0, R.id.temperature_unit) + " | "
                + ((TextView) mainRow(main, "Heat Index").findViewById(R.id.more_categories_text)).getText();
    }

    /** Recorded max and min on the temperature and humidity detail pages. */
    private static String recorded(MyActivity main) {
        // Page 2 is the humidity detail page.
        return text(main, 0, R.id.maxrecorded_integer) + " " + text(main, 0, R.id.minrecorded_integer) + " | "
                + text(main, 2, R.id.tv_recorded_max_value) + " " + text(main, 2, R.id.tv_recorded_min_value);
    }

    /** A text on a page of the small pager. */
    private static String text(MyActivity main, int page, int id) {
        ViewPager pager = main.findViewById(R.id.small_pager);
        // instantiateItem hands back the fragment the adapter already made, so its view is the one
        // on screen.
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** The titles of the index rows the main list shows, top to bottom. */
    private static List<String> rows(MyActivity main) {
        List<String> titles = new ArrayList<>();
        for (View row : mainRows(main)) {
            titles.add(((TextView) row.findViewById(R.id.first_category_text)).getText().toString());
        }
        return titles;
    }

    private static View mainRow(MyActivity main, String title) {
        // If no row has the title, indexOf gives -1 and get throws IndexOutOfBoundsException.
        return mainRows(main).get(rows(main).indexOf(title));
    }

    /** The rows of the main list with an index in them (the padding rows past them are blank). */
    private static List<View> mainRows(MyActivity main) {
        ListView list = main.findViewById(R.id.mainList);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows whose title view is not visible are padding and are skipped.
            if (list.getChildAt(i).findViewById(R.id.first_category_text).getVisibility() == View.VISIBLE) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** The fragment of the page the pager shows (the adapter hands back the one it made). */
    private static Fragment shownPage(ViewPager pager) {
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        // The page must be attached to the pager and showing, not only created.
        assertTrue(page.getView().getParent() == pager && page.getView().isShown());
        return page;
    }
}
