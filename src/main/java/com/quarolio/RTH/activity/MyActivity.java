/*
 * Main screen that shows readings from a Bluetooth LE weather sensor and the comfort indices
 * derived from them. IWeatherHelper drives the connection and calls back into this activity
 * through connecting, searching, getSensorData and the other listener methods. Each reading is
 * stored in AppConfig.sWeatherData, checked for battery and cold alerts, and announced with a
 * local "IWEATHER_UPDATE" broadcast so the pager fragments redraw. updatePagerLayout picks one of
 * two layouts: a full-size pager when every index preference is off, otherwise a small pager above
 * a list of index rows built by createMenuItem. The public static accessors give other classes
 * read and write access to private fields and timers.
 */
package com.quarolio.RTH.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvinor.bleframework.SensorData;
import com.ralvinor.bleframework.WeatherData;
import com.quarolio.RTH.R;
import com.quarolio.RTH.RthIndex.Flu_Index;
import com.quarolio.RTH.RthIndex.Humidity_index;
import com.quarolio.RTH.RthIndex.MoldIndex;
import com.quarolio.RTH.RthIndex.Wgbt_index;
import com.quarolio.RTH.Utils.AppConfig;
import com.quarolio.RTH.Utils.AppPref;
import com.quarolio.RTH.Utils.DialogHelper;
import com.quarolio.RTH.Utils.IWeatherHelper;
import com.quarolio.RTH.Utils.IWeatherStorage;
import com.quarolio.RTH.Utils.OrderingList;
import com.quarolio.RTH.Utils.RTH;
import com.quarolio.RTH.ui.ScrollDisabledListView;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import unnamed.DialogRefreshListener;
import unnamed.DialogRetryListener;
import unnamed.IdleCountDownTimer;
import unnamed.ListItemAdapter;
import unnamed.ListLayoutListener;
import unnamed.PageIconChangeListener;
import unnamed.SmallHeightLayoutListener;
import unnamed.TimeoutCountDownTimer;
import unnamed.SetTextRunnable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import com.quarolio.RTH.fragments.BaseFragment;
import com.quarolio.RTH.fragments.DetailHumidityVertical;
import com.quarolio.RTH.fragments.DetailTeperatureVertical;
import com.quarolio.RTH.fragments.NormalTeperatureAndHumidityVertical;
import com.quarolio.RTH.fragments.DetailHumidity;
import com.quarolio.RTH.fragments.DetailTeperature;
import com.quarolio.RTH.fragments.NormalTeperatureAndHumidity;

/**
 * Activity that receives the sensor helper's callbacks and handles the settings button click; it
 * also owns the pager adapters and the list row type used by the index list.
 */
public class MyActivity extends BaseActivity implements View.OnClickListener, IWeatherHelper.OnIWeatherListener {
    private View topContainer;
    private RelativeLayout smallPagerContainer;
    private RelativeLayout smallBarContainer;
    private ViewPager fullSizePager;
    private LinearLayout normalLayout;
    private ViewPager normalPager;
    private ImageButton settingsButton;
    private ScrollDisabledListView listView;
    private TextView statusText;
    private ImageView statusIcon;

    /**
     * Page the small pager returns to in onResume. It starts at 1, the middle page, and onPause
     * updates it only when leaving for settings.
     */
    private int savedPageIndex = 1;
    /**
     * Written through setCurrentIndex and read through getCurrentIndex; nothing else in this class
     * reads it.
     */
    private int currentIndex=0;
    /**
     * Static, so it survives for the whole process. It becomes true on the first reading, after
     * which connected() no longer overwrites the status text.
     */
    public static boolean isRunBefore=false;

    private ListItemAdapter listAdapter;
    private MyActivity.NormalTopViewPagerAdapter normalPagerAdapter;
    private MyActivity.FullSizeNormalTopViewPagerAdapter fullSizePagerAdapter;

    private IWeatherHelper weatherHelper;
    private final Handler uiHandler = new Handler();
    /**
     * Assigned from outside through setSearchDialog, and dismissed whenever the connect countdown
     * restarts or the activity pauses.
     */
    private AlertDialog searchDialog;
    private AlertDialog batteryDialog;
    private AlertDialog temperatureAlertDialog;

    /**
     * Set just before SettingActivity starts, so the following onPause and onResume keep the
     * connection, timers and dialogs as they are; onResume clears it again.
     */
    private boolean openingSettings = false;
    /**
     * Cached from the latest reading in getSensorData; createHeatIndexItem reads these fields
     * instead of the arguments it is given, so before any reading both stay NORMAL.
     */
    private SensorData.SensorState temperatureState = SensorData.SensorState.NORMAL;
    private SensorData.SensorState humidityState = SensorData.SensorState.NORMAL;

    private final int timeoutMillis = 133 * 1000;
    /**
     * Restarted on every reading, on connectNewDevice and from onResume when a device address is
     * stored; it is cancelled in onPause unless settings are opening.
     */
    private final CountDownTimer connectTimer = new TimeoutCountDownTimer(this);
    /**
     * Restarted only through restartRefreshTimer and cancelled in onPause.
     */
    private final CountDownTimer refreshTimer = new IdleCountDownTimer(this);
    private boolean bluetoothDisabled = false;
    private boolean connectionFlag = false;
    /**
     * Gates the battery check in getSensorData to one pass. It is re-armed at start, on every
     * non-settings onPause and through markBatteryAlertPending.
     */
    private boolean batteryAlertPending = true;

    /**
     * Together with lastAlertTemperature, keeps the cold alert from reopening for every reading
     * that repeats the temperature it was last shown for.
     */
    private boolean temperatureAlertShown = false;
    private double lastAlertTemperature = 0;


    /**
     * Setters such as this one return the value they store, so a caller can assign and use it in
     * one expression.
     */
    public static int setCurrentIndex(MyActivity activity, int currentIndex) {
        activity.currentIndex = currentIndex;
        return currentIndex;
    }

    public static AlertDialog setSearchDialog(MyActivity activity, AlertDialog dialog) {
        activity.searchDialog = dialog;
        return dialog;
    }

    public static ImageButton getSettingsButton(MyActivity activity) {
        return activity.settingsButton;
    }

    public static ListItemAdapter setListAdapter(MyActivity activity, ListItemAdapter listAdapter) {
        activity.listAdapter = listAdapter;
        return listAdapter;
    }

    /**
     * Goes through resetCountdown, so any open search dialog is dismissed as well.
     */
    public static void restartConnectTimer(MyActivity activity) {
        activity.resetCountdown();
    }

    public static IWeatherHelper getWeatherHelper(MyActivity activity) {
        return activity.weatherHelper;
    }

    public static AlertDialog getSearchDialog(MyActivity activity) {
        return activity.searchDialog;
    }

    /**
     * Re-arms the battery check for the next reading; the return value is always true.
     */
    public static boolean markBatteryAlertPending(MyActivity activity) {
        activity.batteryAlertPending = true;
        return true;
    }

    public static ImageView getStatusIcon(MyActivity activity) {
        return activity.statusIcon;
    }

    public static ViewPager getNormalPager(MyActivity activity) {
        return activity.normalPager;
    }

    public static ScrollDisabledListView getListView(MyActivity activity) {
        return activity.listView;
    }

    public static ListItemAdapter getListAdapter(MyActivity activity) {
        return activity.listAdapter;
    }

    public static int getCurrentIndex(MyActivity activity) {
        return activity.currentIndex;
    }

    /**
     * Cancelling before start makes the countdown begin again from its full length instead of
     * continuing.
     */
    public static void restartRefreshTimer(MyActivity activity) {
        activity.refreshTimer.cancel();
        activity.refreshTimer.start();
    }

    public static TextView getStatusText(MyActivity activity) {
        return activity.statusText;
    }

    /**
     * True only when all five index preferences are off. This decides between the full-size pager
     * and the small pager plus list, and whether the list and saved page are touched.
     */
    private static boolean allIndicatorsOff() {
        return !AppPref.isWBGT() && !AppPref.isHumidex() && !AppPref.isHeatIndex() && !AppPref.isMoldIndex() && !AppPref.isFluIndex();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my);

        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        BaseActivity.isStartFromMyActivity = true;
        // Restores the last stored reading and the ordering list; when the ordering list comes
        // back null it is replaced by a fresh one further down.
        AppConfig.sWeatherData = IWeatherStorage.get(this, AppConfig.LATEST_WEATHER_DATA);
        AppConfig.sOrderingList = new Gson().fromJson(IWeatherStorage.getS(this, AppConfig.LATEST_ORDERING), OrderingList.class);

        if (AppConfig.sWeatherData == null) {
            log("Can ng duk data ar");
        }

        // In UI test mode no Bluetooth helper is created, so every later use of weatherHelper is
        // behind a null or test-mode check.
        if (!AppConfig.IS_UI_TEST) {
            weatherHelper = new IWeatherHelper(this, this);
            if (!IWeatherHelper.isBLESupported(this)) {
                log("BLE NOT Supported");
                // finish() only schedules the close, so the rest of onCreate still runs and builds
                // the layout.
                finish();
            }
            weatherHelper.mBluetoothAdapter = IWeatherHelper.getBluetoothAdapter(this);
            if (weatherHelper.mBluetoothAdapter == null) {
                log("No Bluetooth");
                finish();
            }

            // The helper starts here only when Bluetooth is already on; otherwise onResume reaches
            // bluetoothUnavaliable, which asks the user to turn it on.
            if (weatherHelper.mBluetoothAdapter != null && weatherHelper.mBluetoothAdapter.isEnabled()) {
                weatherHelper.onCreate();
            }
        }

        // Both a loaded list and a new one go through firstTimeInit and are written back as JSON,
        // so the stored ordering is refreshed on each start.
        if (AppConfig.sOrderingList != null) {
            AppConfig.sOrderingList.firstTimeInit(this);
            IWeatherStorage.putS(this, AppConfig.LATEST_ORDERING, new Gson().toJson(AppConfig.sOrderingList).toString());
        }

        if (AppConfig.sOrderingList == null) {
            AppConfig.sOrderingList = new OrderingList();
            AppConfig.sOrderingList.firstTimeInit(this);
            IWeatherStorage.putS(this, AppConfig.LATEST_ORDERING, new Gson().toJson(AppConfig.sOrderingList).toString());
        }

        // On first launch all five indices and Celsius are switched on, and sIs_Cleared makes the
        // first reading wipe the stored temperature and humidity records.
        if (AppPref.isFirstInit()) {
            log("It is First Init");
            AppConfig.sIs_Cleared = true;
            AppConfig.sOrderingList.firstTimeInit(this);
            AppPref.setWBGT(true);
            AppPref.setHumidex(true);
            AppPref.setHeatIndex(true);
            AppPref.setMoldIndex(true);
            AppPref.setFluIndex(true);
            AppPref.setCelisius(true);
        }

        // Starts with the no-sensor overlay hidden and the progress spinner visible until a
        // reading or a Bluetooth failure changes them.
        findViewById(R.id.no_sensor_overlay).setVisibility(View.GONE);
        statusText = (TextView) findViewById(R.id.main_toolbar_status);
        findViewById(R.id.main_toolbar_progressbar).setVisibility(View.VISIBLE);

        fullSizePager = (ViewPager) findViewById(R.id.full_size_pager);
        normalLayout = (LinearLayout) findViewById(R.id.show_only_if_indicator_is_on);
        statusIcon = (ImageView) findViewById(R.id.main_toolbar_statusicon);

        topContainer = findViewById(R.id.top_container);
        settingsButton = (ImageButton) topContainer.findViewById(R.id.settings_button);
        listView = (ScrollDisabledListView) findViewById(R.id.mainList);

        smallPagerContainer = (RelativeLayout) findViewById(R.id.small_pager_container);
        smallBarContainer = (RelativeLayout) findViewById(R.id.small_pager_bar_container);
        normalPager = (ViewPager) findViewById(R.id.small_pager);

        // make the settings button as wide as the top bar is high
        ViewGroup.LayoutParams layoutParams = settingsButton.getLayoutParams();
        layoutParams.width = AppPref.getTopHeight();
        settingsButton.setLayoutParams(layoutParams);
        settingsButton.setOnClickListener(this);

        // Builds whichever pager layout the current index preferences require.
        updatePagerLayout();

    }


    /**
     * Runs from onCreate and again on every onResume, so a change made in settings takes effect on
     * return. Each branch hides the other layout and drops its adapter, so only one pager holds
     * fragments at a time.
     */
    private void updatePagerLayout() {
        // set top container height
        ViewGroup.LayoutParams layoutParams = topContainer.getLayoutParams();
        layoutParams.height = AppPref.getTopHeight();
        topContainer.setLayoutParams(layoutParams);

        // set small pager container height
        layoutParams = smallPagerContainer.getLayoutParams();
        layoutParams.height = AppPref.getSmallVPHeight();
        smallPagerContainer.setLayoutParams(layoutParams);

        // set small pager bar container height
        layoutParams = smallBarContainer.getLayoutParams();
        layoutParams.height = AppPref.getSmallVPBarHeight();
        smallBarContainer.setLayoutParams(layoutParams);


        // With no index enabled, the full-size pager shows the three vertical fragments and opens
        // on page 1, the combined temperature and humidity view.
        if (MyActivity.allIndicatorsOff()) {
            normalLayout.setVisibility(View.GONE);
            fullSizePager.setVisibility(View.VISIBLE);
            fullSizePagerAdapter = new MyActivity.FullSizeNormalTopViewPagerAdapter(this, getSupportFragmentManager());
            fullSizePager.setAdapter(fullSizePagerAdapter);

            // keep up to 3 pages on each side alive
            fullSizePager.setOffscreenPageLimit(3);
            fullSizePager.setCurrentItem(1);

            // unset other pagers' adapter
            normalPager.setAdapter(null);
            // With listAdapter null, onResume and getSensorData skip refreshing the list.
            listAdapter = null;
            normalPagerAdapter = null;
        } else {
            normalLayout.setVisibility(View.VISIBLE);
            fullSizePager.setVisibility(View.GONE);
            fullSizePager.setAdapter(null);
            fullSizePagerAdapter = null;


            // set normal pager to small height
            layoutParams = normalPager.getLayoutParams();
            layoutParams.height = AppPref.getSmallVPHeight();
            normalPager.setLayoutParams(layoutParams);

            normalPager.setOnPageChangeListener(new PageIconChangeListener(this));
            normalPager.getViewTreeObserver().addOnGlobalLayoutListener(new SmallHeightLayoutListener(this));

            // Three pages as in the full-size branch, opened on the middle page; an offscreen
            // limit of 3 keeps every page alive.
            normalPagerAdapter = new MyActivity.NormalTopViewPagerAdapter(this, getSupportFragmentManager());
            normalPager.setOffscreenPageLimit(3);
            normalPager.setAdapter(normalPagerAdapter);
            normalPager.setCurrentItem(1);

            // listAdapter is not created in this method; it is assigned from outside through
            // setListAdapter.
            listView.getViewTreeObserver().addOnGlobalLayoutListener(new ListLayoutListener(this));
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 2, RESULT_OK re-enables the settings button that bluetoothUnavaliable
        // disabled; any other result ends the process through System.exit.
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    log("bluetooh enable");
                    bluetoothDisabled = false;
                    settingsButton.setEnabled(true);
                } else {
                    log("bluetooh disable");
                    bluetoothDisabled = true;
                    finish();
                    System.exit(0);
                }

                break;
        }

        // Every result, whatever its request code, is also passed on to the helper.
        if (weatherHelper != null) {
            weatherHelper.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        log("on resueme");

        if (!AppConfig.IS_UI_TEST) {

            if (weatherHelper != null) {

                if (weatherHelper.mBluetoothAdapter != null && weatherHelper.mBluetoothAdapter.isEnabled()) {
                    // Returning from settings leaves the running connection alone: the helper is
                    // not re-created and the status text is not reset, but weatherHelper.onResume
                    // still runs.
                    if (!openingSettings) {
                        weatherHelper.onCreate();
                    }

                    // display searching text
                    if (!openingSettings) {
                        statusText.setText(getString(R.string.searching));
                        findViewById(R.id.main_toolbar_progressbar).setVisibility(View.VISIBLE);
                    }

                    weatherHelper.onResume();

                    // only start the countdown when a device was paired before
                    if (AppPref.getLastBleAddress() != null && !TextUtils.isEmpty(AppPref.getLastBleAddress())) {
                        resetCountdown();
                    }
                } else {
                    bluetoothUnavaliable();
                }
            }
        }

        // Cleared only after the checks above, so the return from settings is recognised exactly
        // once.
        openingSettings = false;
        updatePagerLayout();

        if (!MyActivity.allIndicatorsOff() && listAdapter != null) {
            listAdapter.refreshItems();
            listAdapter.notifyDataSetChanged();
            // Restores the page that onPause saved when settings were opened; otherwise it stays
            // at the default 1.
            normalPager.setCurrentItem(savedPageIndex);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When settings are opening, timers keep running and dialogs stay up; only the small
        // pager's page is saved. Any other pause stops both countdowns, closes their dialogs and
        // re-arms the battery check for the next reading.
        if (!openingSettings) {
            if (connectTimer != null) {
                connectTimer.cancel();

                if (searchDialog != null) {
                    searchDialog.dismiss();
                }
            }

            if (refreshTimer != null) {
                refreshTimer.cancel();
                batteryAlertPending = true;

                if (batteryDialog != null) {
                    batteryDialog.dismiss();
                }
            }

        } else if (!MyActivity.allIndicatorsOff()) {
            savedPageIndex = normalPager.getCurrentItem();
        }

        if (!AppConfig.IS_UI_TEST) {
            if (weatherHelper != null) {
                weatherHelper.onPause();
            }
        }

        // Lets the cold alert appear again after the activity comes back, even for an unchanged
        // temperature.
        temperatureAlertShown = false;
    }


    @Override
    protected void onDestroy() {
        log("onDestroy");

        if (!AppConfig.IS_UI_TEST) {
            if (weatherHelper != null) {
                // The helper is shut down before the activity's own teardown in super.onDestroy.
                weatherHelper.onDestroy();
            }
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_button:
                // Must be set before startActivity, because the onPause this triggers reads it to
                // keep the connection and timers running.
                openingSettings = true;
                startActivity(new Intent(this, SettingActivity.class));
                // Zero animation resources make the switch to settings appear without a
                // transition.
                overridePendingTransition(0, 0);
                break;
        }
    }

    /**
     * Called for each sensor reading, and the order matters. The battery check reads the new
     * reading once it is stored, after the overlay is hidden, so a critical level shows it again.
     * Records are cleared before the broadcast, and sIs_Cleared is reset after it.
     */
    @Override
    public void getSensorData(WeatherData data) {
        // Set before anything else so connected() stops overwriting the status text once data
        // flows.
        MyActivity.isRunBefore = true;
        if (AppPref.isFirstInit()) {
            // The first reading ends first-launch mode, so the index rows stop showing
            // placeholders from now on.
            AppPref.setFirstInit();
        }

        // Every reading restarts the connect countdown and closes any search dialog.
        resetCountdown();

        findViewById(R.id.main_toolbar_progressbar).setVisibility(View.GONE);

        AppConfig.sWeatherData = data;

        findViewById(R.id.no_sensor_overlay).setVisibility(View.GONE);

        if (AppConfig.sWeatherData != null) {
            if (batteryAlertPending) {
                batteryAlertPending = false;

                if (batteryDialog != null) {
                    batteryDialog.dismiss();
                }

                // Levels 6 to 20 show the low-battery notice; 5 or below shows the critical notice
                // and the no-sensor overlay; above 20 the overlay is hidden. For example, 15 gives
                // the battery_20 dialog and 3 gives battery_5 with the overlay.
                if (AppConfig.sWeatherData.getBatteryLevel() >= 6 && AppConfig.sWeatherData.getBatteryLevel() <= 20) {
                    batteryDialog = DialogHelper.showAlertDialog(this, getString(R.string.battery_20), android.R.string.ok, new DialogRefreshListener(this));
                    batteryDialog.show();
                } else if (AppConfig.sWeatherData.getBatteryLevel() <= 5) {
                    batteryDialog = DialogHelper.showAlertDialog(this, getString(R.string.battery_5), android.R.string.ok, new DialogRetryListener(this));
                    batteryDialog.show();
                    findViewById(R.id.no_sensor_overlay).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.no_sensor_overlay).setVisibility(View.GONE);
                }
            }
        }

        // A new temperature value re-arms the alert. For example, after an alert at -21, another
        // reading of -21 stays silent, while -22 shows the dialog again.
        if (AppConfig.sWeatherData.getTemperatureCurrent().getValue() != lastAlertTemperature) {
            temperatureAlertShown = false;
        }

        // The alert fires when the sensor reports BELOWLIMIT or the value is -20 or lower, at most
        // once per distinct value; any earlier alert dialog is closed first.
        if ((AppConfig.sWeatherData.getTemperatureCurrent().getState() == SensorData.SensorState.BELOWLIMIT || AppConfig.sWeatherData.getTemperatureCurrent().getValue() <= -20) && !temperatureAlertShown) {
            if (temperatureAlertDialog != null) {
                temperatureAlertDialog.dismiss();
            }

            temperatureAlertDialog = DialogHelper.showAlertDialog(this, getString(R.string.temperature_alert), android.R.string.ok);
            temperatureAlertDialog.show();
            lastAlertTemperature = AppConfig.sWeatherData.getTemperatureCurrent().getValue();
            temperatureAlertShown = true;
        }

        // Saved for createHeatIndexItem, which runs when the list refreshes below.
        temperatureState = AppConfig.sWeatherData.getTemperatureCurrent().getState();
        humidityState = AppConfig.sWeatherData.getHumidityCurrent().getState();

        if (AppConfig.sIs_Cleared) {
            AppPref.clearTempAndHumidityRecord();
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("IWEATHER_UPDATE"));

        // The list redraws only in the small-pager layout, once it has an adapter.
        if (!MyActivity.allIndicatorsOff() && listAdapter != null) {
            listAdapter.refreshItems();
            listAdapter.notifyDataSetChanged();
        }

        AppConfig.sIs_Cleared = false;


        log("# getBatteryLevel : " + AppConfig.sWeatherData.getBatteryLevel());
        log("# getTemperatureCurrent : " + AppConfig.sWeatherData.getTemperatureCurrent().getValue());
        log("# getTemperatureMaximum : " + AppConfig.sWeatherData.getTemperatureMaximum().getValue());
        log("# getTemperatureMinimum : " + AppConfig.sWeatherData.getTemperatureMinimum().getValue());
        log("# getHumidityCurrent : " + AppConfig.sWeatherData.getHumidityCurrent().getValue());
        log("# getHumidityMaximum : " + AppConfig.sWeatherData.getHumidityMaximum().getValue());
        log("# getHumidityMinimum : " + AppConfig.sWeatherData.getHumidityMinimum().getValue());
    }


    @Override
    public void connecting() {
        log("connecting ");
        findViewById(R.id.main_toolbar_progressbar).setVisibility(View.VISIBLE);
        setLoading(getString(R.string.connecting));
        statusText.setText(getString(R.string.connecting));
    }

    @Override
    public void connected() {
        log("connected ");
        if (!MyActivity.isRunBefore) {
            statusText.setText(String.format(getString(R.string.connected), AppPref.getLastBleName()));
        }
    }

    @Override
    public void disconnected() {
        log("disconnected ");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (isTaskRoot()) {
            System.exit(0);
        }
    }


    @Override
    public void newDeviceFound() {
        log("newDeviceFound ");
    }

    @Override
    public void searching() {
        if (AppPref.getLastBleAddress() != null && !TextUtils.isEmpty(AppPref.getLastBleAddress())) {
            statusText.setText(getString(R.string.searching));
        } else {
            statusText.setText(getString(R.string.No_Device_Selected));
        }

        findViewById(R.id.main_toolbar_progressbar).setVisibility(View.VISIBLE);
    }

    @Override
    public void updating() {
        log("Updating ");

        // The SetTextRunnable is posted on the status view and runs about one second later.
        statusText.postDelayed(new SetTextRunnable(this), 1 * 1000);

    }

    @Override
    public void bluetoothUnavaliable() {
        log("bluetoothUnavaliable ");

        // The helper asks to turn Bluetooth on only if the user has not already declined;
        // meanwhile the overlay and spinner show and settings stay disabled until onActivityResult
        // gets RESULT_OK.
        if (weatherHelper.mBluetoothAdapter == null || !weatherHelper.mBluetoothAdapter.isEnabled()) {
            if (!bluetoothDisabled) {
                weatherHelper.requestBluetoothEnable(this);
            }

            // Before any first reading the status says no device is selected; after that it says
            // searching.
            if (AppPref.isFirstInit()) {
                statusText.setText(getString(R.string.No_Device_Selected));
            } else {
                statusText.setText(getString(R.string.searching));
            }

            findViewById(R.id.main_toolbar_progressbar).setVisibility(View.VISIBLE);
            findViewById(R.id.no_sensor_overlay).setVisibility(View.VISIBLE);
            settingsButton.setEnabled(false);
        }
    }

    /**
     * Maps a row title to its list item, or returns null when the title matches none of the five
     * indices or that index is switched off. A reading in state NORMAL or INVALID is used as is.
     * OVERLLIMIT gives temperature 100 and humidity 50. Any other state gives temperature 0 and
     * humidity 50. With no reading, or in UI test mode, the test values are used instead, and
     * those were just set to 0 when there is no reading.
     */
    public static MyActivity.ListItem createMenuItem(MyActivity activity, String string) {
        System.out.println("Menu item: string :" + string);
        activity.log(" d : " + string);

        double temp = 0;
        int humi = 0;
        MyActivity.ListItem listItem = null;
        if (AppConfig.sWeatherData == null) {
            AppConfig.sTestTemp = 0;
            AppConfig.sTestHumidity = 0;
            humi = 0;
        } else {
            double value = AppConfig.sWeatherData.getTemperatureCurrent().getValue();
            // Keeps only the integral part of the humidity, so 57.8 becomes 57.
            humi = (int) IWeatherHelper.getIntegralPart(AppConfig.sWeatherData.getHumidityCurrent().getValue());

            if (AppConfig.sWeatherData.getTemperatureCurrent().getState() == SensorData.SensorState.NORMAL || AppConfig.sWeatherData.getTemperatureCurrent().getState() == SensorData.SensorState.INVALID) {
                temp = value;
            } else {
                // below the limit the temperature stays 0
                if (AppConfig.sWeatherData.getTemperatureCurrent().getState() == SensorData.SensorState.OVERLLIMIT) {
                    temp = 100;
                }

                humi = 50;
            }
        }


        if (string.equals(activity.getString(R.string.WBGT_Index)) && AppPref.isWBGT()) {
            if (AppConfig.IS_UI_TEST || AppConfig.sWeatherData == null) {
                listItem = activity.createWbgtItem(AppConfig.sTestTemp, (int) AppConfig.sTestHumidity);
            } else {
                listItem = activity.createWbgtItem(temp, humi);
            }
        } else if (string.equalsIgnoreCase(activity.getString(R.string.Humidex_Index)) && AppPref.isHumidex()) {

            if (AppConfig.IS_UI_TEST || AppConfig.sWeatherData == null) {
                listItem = activity.createHumidexItem(AppConfig.sTestTemp, (int) AppConfig.sTestHumidity);
            } else {
                listItem = activity.createHumidexItem(temp, humi);
            }
        } else if (string.equals(activity.getString(R.string.Heat_Index)) && AppPref.isHeatIndex()) {
            System.out.println("Heat Index Show data");
            if (AppConfig.IS_UI_TEST || AppConfig.sWeatherData == null) {
                listItem = activity.createHeatIndexItem(AppConfig.sTestTemp, (int) AppConfig.sTestHumidity);
            } else {
                // Unlike the other indices, the heat index gets the raw reading rather than the
                // adjusted temperature and humidity above.
                listItem = activity.createHeatIndexItem(AppConfig.sWeatherData.getTemperatureCurrent().getValue(), (int) AppConfig.sWeatherData.getHumidityCurrent().getValue());
            }
        } else if (string.equals(activity.getString(R.string.Mold_Index)) && AppPref.isMoldIndex()) {
            int modeIndex = 0;
            int imgRes = 0;
            boolean firstType = false;

            // During first launch the mold row shows image 0. Without a reading, modeIndex stays 0
            // and gives the same image.
            if (AppPref.isFirstInit()) {
                firstType = true;
                System.out.println("mold log  1");
            } else {
                if (AppConfig.IS_UI_TEST) {
                    System.out.println("mold log  2");
                    modeIndex = MoldIndex.getModeIndex(AppConfig.sTestTemp, AppConfig.sTestHumidity);
                } else if (AppConfig.sWeatherData == null) {
                    System.out.println("mold log  4");
                } else {
                    modeIndex = MoldIndex.getModeIndex(temp, humi);
                    System.out.println("mold log  5" + modeIndex);
                }
            }

            if (firstType) {
                imgRes = RTH.getImgRes(activity, 0, R.array.moldindex);
                listItem = new MyActivity.ListItem(activity.getString(R.string.Mold_Index), "", imgRes);
            } else {
                System.out.println("mold log 3");

                imgRes = RTH.getImgRes(activity, modeIndex, R.array.moldindex);
                listItem = new MyActivity.ListItem(activity.getString(R.string.Mold_Index), "", imgRes);
            }

        } else if (string.equalsIgnoreCase(activity.getString(R.string.Flu_Index)) && AppPref.isFluIndex()) {
            int index = 0;
            int imgRes = 0;
            boolean firstType = false;
            if (AppPref.isFirstInit()) {
                firstType = true;
            } else {

                if (AppConfig.IS_UI_TEST) {
                    index = Flu_Index.getFluMold(AppConfig.sTestTemp, AppConfig.sTestHumidity);
                } else if (AppConfig.sWeatherData != null) {
                    // Passes the sensor data objects themselves, so the helper sees their states
                    // as well as their values.
                    index = Flu_Index.getFluMoldIndex(AppConfig.sWeatherData.getTemperatureCurrent(), AppConfig.sWeatherData.getHumidityCurrent());
                }

                activity.log("Flu index : " + index);
            }

            if (firstType) {
                imgRes = RTH.getImgRes(activity, 0, R.array.fluindex);
                listItem = new MyActivity.ListItem(activity.getString(R.string.Flu_Index), "", imgRes);
            } else {

                imgRes = RTH.getImgRes(activity, index, R.array.fluindex);
                listItem = new MyActivity.ListItem(activity.getString(R.string.Flu_Index), "", imgRes);
            }
        }

        return listItem;
    }

    /**
     * Computes a 1-based level, defaulting to 5, and subtracts one to index the wbgtindex images.
     * From 41 to 70 degrees, and for anything above 70, the default 5 stays. Below 20 degrees the
     * level is 1. From 20 to 40 degrees the table is read, with humidity clamped to 20 or 95 when
     * outside that band. For example, 30 degrees at 98% reads getWgbtIndex(95, 30), and 15 degrees
     * gives level 1, image 0.
     */
    private MyActivity.ListItem createWbgtItem(double temperature, int humidity) {
        int position = 5;

        MyActivity.ListItem listItem;
        if (AppPref.isFirstInit()) {
            listItem = new MyActivity.ListItem(getString(R.string.WBGT_Index), "", RTH.getImgRes(this, 0, R.array.wbgtindex));
        } else {
            BigDecimal bdTemp = new BigDecimal(temperature);
            bdTemp = bdTemp.setScale(0, BigDecimal.ROUND_HALF_UP);
            // the rounded value is not used
            bdTemp.doubleValue();
            RTH.getImgRes(this, 0, R.array.wbgtindex);

            // outside the table the highest level is kept
            if (!(temperature >= 41 && temperature <= 70)) {
                if (humidity >= 20 && humidity <= 95) {
                    if (temperature < 20) {
                        position = 1;
                    } else if (!(temperature > 40)) {
                        position = Wgbt_index.getWgbtIndex(humidity, temperature);
                    }
                } else if (!(humidity >= 20 && humidity <= 95)) {
                    if (humidity > 95) {
                        if (temperature >= 20 && temperature <= 40) {
                            position = Wgbt_index.getWgbtIndex(95, temperature);
                        } else if (temperature < 20) {
                            position = 1;
                        } else if (!(temperature > 40)) {
                            position = 1;
                        }
                    } else if (humidity < 20) {
                        if (temperature >= 20 && temperature <= 40) {
                            position = Wgbt_index.getWgbtIndex(20, temperature);
                        } else if (temperature < 20) {
                            position = 1;
                        } else if (!(temperature > 40)) {
                            position = 1;
                        }
                    }
                }
            }

            position = position - 1;
            int imgRes = RTH.getImgRes(this, position, R.array.wbgtindex);
            listItem = new MyActivity.ListItem(getString(R.string.WBGT_Index), "", imgRes);
        }

        return listItem;
    }

    /**
     * Rounds the temperature half-up to whole degrees, so 26.5 becomes 27, and looks up a humidex
     * value. Values below 30 map to image 1, 30 to 39 to image 2, 40 to 45 to image 3, and 46 or
     * more to image 4. Outside the range accepted by getValidRange, below 21 degrees gives image 0
     * and above 43 gives image 4. Between those, humidity under 20 forces 0 and humidity over 90
     * forces 100 before banding.
     */
    private MyActivity.ListItem createHumidexItem(double temperature, int humidity) {
        int position = 0;
        int imgRes = 0;
        MyActivity.ListItem listItem;
        if (AppPref.isFirstInit()) {
            listItem = new MyActivity.ListItem(getString(R.string.Humidex_Index), "--", RTH.getImgRes(this, 0, R.array.humindex));
        } else {
            BigDecimal bdTemp = new BigDecimal(temperature);
            bdTemp = bdTemp.setScale(0, BigDecimal.ROUND_HALF_UP);
            int tempC = (int) bdTemp.doubleValue();
            String data = "--  ";

            if (Humidity_index.getValidRange(tempC, humidity)) {
                position = Humidity_index.gethumidityIndex(humidity, tempC);

                if (position < 30) {
                    imgRes = RTH.getImgRes(this, 1, R.array.humindex);
                } else if (position >= 30 && position < 40) {
                    imgRes = RTH.getImgRes(this, 2, R.array.humindex);
                } else if (position >= 40 && position < 46) {
                    imgRes = RTH.getImgRes(this, 3, R.array.humindex);
                } else if (position >= 46) {
                    imgRes = RTH.getImgRes(this, 4, R.array.humindex);
                }
            } else if (tempC < 21) {
                imgRes = RTH.getImgRes(this, 0, R.array.humindex);
                position = 0;
            } else if (tempC > 43) {
                imgRes = RTH.getImgRes(this, 4, R.array.humindex);
                position = 0;
            } else {
                position = Humidity_index.gethumidityIndex(humidity, tempC);
                if (humidity < 20) {
                    position = 0;
                }
                if (humidity > 90) {
                    position = 100;
                }

                if (position < 30) {
                    imgRes = RTH.getImgRes(this, 1, R.array.humindex);
                } else if (position >= 30 && position < 40) {
                    imgRes = RTH.getImgRes(this, 2, R.array.humindex);
                } else if (position >= 40 && position < 46) {
                    imgRes = RTH.getImgRes(this, 3, R.array.humindex);
                } else if (position >= 46) {
                    imgRes = RTH.getImgRes(this, 4, R.array.humindex);
                }
            }

            // Only values from 1 to 99 are shown as numbers; 0 and the forced 100 leave the "--  "
            // placeholder. For example, 30 degrees at 95% outside the valid range gives 100, so
            // image 4 with no number.
            if (position > 0 && position < 100) {
                data = String.valueOf(position);
            }

            listItem = new MyActivity.ListItem(getString(R.string.Humidex_Index), data, imgRes);
        }

        return listItem;
    }

    /**
     * Converts Celsius to Fahrenheit, so 30 becomes 86, and evaluates the polynomial only when
     * both cached states are NORMAL. The result gets 0.05 added and is rounded to two decimals. At
     * 90°F and 50% it gives about 94.6, then 94.65, which falls in band 3 and displays as 95°F.
     */
    private MyActivity.ListItem createHeatIndexItem(double temperature, int humidity) {
        MyActivity.ListItem listItem;
        if (AppPref.isFirstInit()) {
            listItem = new MyActivity.ListItem(getString(R.string.Heat_Index), "--", RTH.getImgRes(this, 0, R.array.heatindex));
        } else {
            int index = RTH.getImgRes(this, 0, R.array.heatindex);
            double degreeCelcius = temperature;
            double degreeFahrenheit = 0;
            String data = "";
            double tempInFahrenheit = ((9 * degreeCelcius) / 5) + 32;

            if (temperatureState == SensorData.SensorState.NORMAL && humidityState == SensorData.SensorState.NORMAL) {
                // -42.379 + 2.04901523t + 10.14333127r - 0.22475541tr - 6.83783x10^-3t^2 - 5.481717x10^-2r^2 + 1.22874x10^-3t^2 r + 8.5282x10^-4tr^2 - 1.99x10^-6t^2 r^2

                double t = tempInFahrenheit;
                double r = humidity;

                double Heat_Index = -42.379 + 2.04901523 * t + 10.14333127 * r + -.22475541 * t * r + -.00683783 * t * t
                        + -.05481717 * r * r + .00122874 * r * t * t + .00085282 * t * r * r + -.00000199 * t * t * r * r;

                log("# heatIndexF : " + Heat_Index);
                double heatIndexF = Heat_Index + 0.050;

                BigDecimal bdheatIndexF = new BigDecimal(heatIndexF);
                bdheatIndexF = bdheatIndexF.setScale(2, BigDecimal.ROUND_HALF_UP);
                heatIndexF = bdheatIndexF.doubleValue();
                degreeFahrenheit = heatIndexF;

                log("# heatIndexF : " + heatIndexF);
                log("# tempInFahrenheit : " + tempInFahrenheit);

                // Bands in °F: 70 to 79 gives 1, 80 to 90 gives 2, 91 to 103 gives 3, 104 to 129
                // gives 4, and 130 or more gives 5. An air temperature or result under 70°F keeps
                // image 0.
                if (tempInFahrenheit >= 70 && !(heatIndexF < 70)) {
                    if (heatIndexF >= 70 && heatIndexF < 80) {
                        index = RTH.getImgRes(this, 1, R.array.heatindex);
                    } else if (heatIndexF >= 80 && heatIndexF < 91) {
                        index = RTH.getImgRes(this, 2, R.array.heatindex);
                    } else if (heatIndexF >= 91 && heatIndexF < 104) {
                        index = RTH.getImgRes(this, 3, R.array.heatindex);
                    } else if (heatIndexF >= 104 && heatIndexF < 130) {
                        index = RTH.getImgRes(this, 4, R.array.heatindex);
                    } else if (heatIndexF >= 130) {
                        index = RTH.getImgRes(this, 5, R.array.heatindex);
                    }
                } else {
                    index = RTH.getImgRes(this, 0, R.array.heatindex);
                }
            }

            // Above 60 degrees with invalid humidity, the top level is shown without a number.
            if (temperature > 60 && humidityState == SensorData.SensorState.INVALID) {
                index = RTH.getImgRes(this, 5, R.array.heatindex);
                degreeFahrenheit = 0;
            }

            log("tempInFahrenheit : " + index + ", heatIndexF : " + degreeFahrenheit);

            //Check Degree format Celsius and Fahrenheite
            if (tempInFahrenheit >= 70 && temperatureState == SensorData.SensorState.NORMAL && humidityState == SensorData.SensorState.NORMAL) {
                if (degreeFahrenheit >= 70 && degreeFahrenheit <= 150) {
                    if (!AppPref.isCelsius()) {
                        log("heatIndexF : " + degreeFahrenheit);
                        data = new DecimalFormat("#").format(Math.round(degreeFahrenheit)) + "°F";
                    } else {
                        double degreeCelcius2 = RTH.getCelsius(degreeFahrenheit);
                        data = new DecimalFormat("#").format(Math.round(degreeCelcius2)) + "°C";
                    }
                } else {
                    data = "";
                }
            } else {
                data = "";
            }
            listItem = new MyActivity.ListItem(getString(R.string.Heat_Index), AppConfig.sWeatherData == null ? "--°C" : data, index);
        }

        return listItem;
    }

    @Override
    public void connectNewDevice() {
        resetCountdown();
    }

    /**
     * Cancelling first makes start() begin a full countdown; the search dialog is closed so a
     * fresh wait starts with no prompt showing.
     */
    private void resetCountdown() {
        if (connectTimer != null) {
            connectTimer.cancel();
            if (searchDialog != null) {
                searchDialog.dismiss();
            }
            connectTimer.start();
        }
    }

    /**
     * Serves the full-size layout with three vertical fragments: temperature detail, combined view
     * and humidity detail. pageCount is fixed at 3, so only positions 0 to 2 are requested.
     */
    public static class FullSizeNormalTopViewPagerAdapter extends FragmentStatePagerAdapter {
        final MyActivity activity;
        private int pageCount = 3;

        public FullSizeNormalTopViewPagerAdapter(MyActivity myActivity, FragmentManager fragmentManager) {
            super(fragmentManager);

            this.activity = myActivity;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;

            switch (position) {
                case 0:
                    fragment = DetailTeperatureVertical.newInstance();
                    break;
                case 1:
                    fragment = NormalTeperatureAndHumidityVertical.newInstance();
                    break;
                case 2:
                    fragment = DetailHumidityVertical.newInstance();
                    break;
            }

            return fragment;
        }
    }

    /**
     * Same three-page order as the full-size adapter, but with the compact fragments used above
     * the index list.
     */
    public static class NormalTopViewPagerAdapter extends FragmentStatePagerAdapter {
        final MyActivity activity;
        private int pageCount = 3;

        public NormalTopViewPagerAdapter(MyActivity myActivity, FragmentManager fragmentManager) {
            super(fragmentManager);

            this.activity = myActivity;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;

            switch (position) {
                case 0:
                    fragment = DetailTeperature.newInstance();
                    break;
                case 1:
                    fragment = NormalTeperatureAndHumidity.newInstance();
                    break;
                case 2:
                    fragment = DetailHumidity.newInstance();
                    break;
            }

            return fragment;
        }
    }

    /**
     * One index row: its title, an optional value text that may be empty or a "--" placeholder,
     * and an image resource chosen from that index's image array.
     */
    public static class ListItem {
        public String title;
        public String subText;
        public int imageResource;

        public ListItem(String title, String subText, int imageResource) {
            this.title = title;
            this.subText = subText;
            this.imageResource = imageResource;
        }
    }
}
