/*
 * Reacts to BLE service callbacks by updating the shared IWeatherHelper state and driving the
 * device flow. A found device is recorded and scanning stops. With no exchanged key it connects at
 * once. With a key but a different saved name, the user chooses through YesClickListener or
 * NoClickListener. With the same name, connectIfReady runs. Once connected, iWeatherConnected
 * either starts a key exchange or disconnects and schedules data updates.
 * iWeatherExchangeKeyComplete saves the device as the last one and then does the same. Received
 * data is stored, folded into min/max preferences and passed to the listener.
 */
package unnamed;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ralvinor.bleframework.SensorData;
import com.ralvinor.bleframework.WeatherData;
import com.quarolio.RTH.R;
import com.quarolio.RTH.Utils.AppConfig;
import com.quarolio.RTH.Utils.AppPref;
import com.quarolio.RTH.Utils.DialogHelper;
import com.quarolio.RTH.Utils.IWeatherHelper;
import com.quarolio.RTH.Utils.IWeatherStorage;

public final class WeatherReceiver extends WeatherBroadcastReceiver {
    /**
     * All state this receiver reads or writes lives on this helper; the dialog listeners and
     * delayed tasks reach it through this field.
     */
    final IWeatherHelper helper;

    public WeatherReceiver(IWeatherHelper helper) {
        super();
        this.helper = helper;
    }

    @Override
    public final void bluetoothConnected() {
        super.bluetoothConnected();
    }

    @Override
    public final void iWeatherDeviceFound(String deviceName, String deviceAddress) {
        super.iWeatherDeviceFound(deviceName, deviceAddress);
        IWeatherHelper.logMessage("iWeatherDeviceFound");
        helper.stopWaitNewDeviceFound();
        if (IWeatherHelper.getService(helper) != null) {
            // Scanning stops as soon as any device is reported, with the flag cleared before the
            // stop call as in SearchDeviceTask.
            if (IWeatherHelper.getService(helper).mPeripheralScanning) {
                IWeatherHelper.getService(helper).mPeripheralScanning = false;
                IWeatherHelper.getService(helper).stopScanningPeripheral();
            }
        }

        // Recorded before branching, so the connect, the prompt text and a later Yes all use this
        // new device; a No overwrites it with the saved one.
        helper.mDeviceName = deviceName;
        helper.mDeviceAddress = deviceAddress;
        helper.mIsFoundDevice = true;
        if (!IWeatherHelper.getService(helper).mIsKeyExchanged) {
            if (!helper.mBluetoothAdapter.isEnabled()) {
                if (IWeatherHelper.getListener(helper) != null)
                    IWeatherHelper.getListener(helper).bluetoothUnavaliable();
                // With Bluetooth off, the listener is told and the helper is torn down instead of
                // connecting.
                helper.onDestroy();
            } else {
                // Start to Connect
                IWeatherHelper.logMessage("No Old Record Found , start connect the device");
                if ((IWeatherHelper.getService(helper) != null) && helper.mBluetoothAdapter.isEnabled()) {
                    // mIsConnected is set in gattConnected and cleared in gattDisconnected, so a
                    // second connect is not issued over a live connection.
                    if (!helper.mIsConnected) {
                        Log.w("IWeatherHelper", "Connecting to " + helper.mDeviceAddress);
                        IWeatherHelper.getService(helper).connect(helper.mDeviceAddress);
                    }
                }
                if (IWeatherHelper.getListener(helper) != null)
                    IWeatherHelper.getListener(helper).connecting();

            }
        } else {
            // Previous Key Already Exchanged , exchange new key or update data directly
            if (IWeatherHelper.getService(helper).mIsKeyExchanged
                    && !helper.mDeviceName.equalsIgnoreCase(AppPref.getLastBleName())) {
                // The name is compared case-insensitively with the saved last name; for example
                // "Node" against a saved "NODE" counts as the same device and skips the prompt.
                IWeatherHelper.logMessage("this case is different device name  , Ask user to choose connect new device or not");
                if (IWeatherHelper.getListener(helper) != null)
                    IWeatherHelper.getListener(helper).newDeviceFound();
                // Any earlier prompt is dismissed first, so the helper holds only the newest
                // dialog.
                if (IWeatherHelper.getDialog(helper) != null) {
                    IWeatherHelper.getDialog(helper).dismiss();
                }
                // The message is the new_beacon_found_connect string formatted with the device
                // name plus a question mark; Yes connects to the new device and No restores the
                // saved one.
                IWeatherHelper.setDialog(helper, DialogHelper.showAlertDialog(IWeatherHelper.getContext(helper),
                        null,
                        String.format(IWeatherHelper.getContext(helper).getString(R.string.new_beacon_found_connect), helper.mDeviceName) + "?",
                        "Yes",
                        "No",
                        new YesClickListener(this),
                        new NoClickListener(this)));
            } else {
                IWeatherHelper.logMessage("this case is same device name  , start get data");
                connectIfReady();
            }
        }
    }

    /**
     * Connects to the current device address if Bluetooth is enabled and no
     * connection exists yet, clearing the stored records, then notifies the
     * listener that a connection is in progress.
     */
    final void connectIfReady() {
        if (IWeatherHelper.getService(helper) != null) {
            // Cleared here and set again by iWeatherGetSensorData when data arrives.
            helper.mIsConnectedAndUpdating = false;
            if (helper.mBluetoothAdapter.isEnabled()) {
                if (!helper.mIsConnected) {
                    // Tells the next iWeatherConnected on an already keyed device to drop the
                    // cached AppConfig.sWeatherData.
                    helper.isNewDeviceStartToConnect = true;
                    Log.w("IWeatherHelper", "Connecting to " + helper.mDeviceAddress);
                    IWeatherHelper.getService(helper).connect(helper.mDeviceAddress);

                    // Clear Temperature and Humidity Record While Device is new Device
                    AppPref.clearTempAndHumidityRecord();
                    // The records are cleared, sIs_Cleared is set and IWEATHER_UPDATE is broadcast
                    // only when a connect is actually issued.
                    AppConfig.sIs_Cleared = true;
                    LocalBroadcastManager.getInstance(IWeatherHelper.getContext(helper)).sendBroadcast(new Intent("IWEATHER_UPDATE"));
                }
            }
        }
        // The listener hears connecting() even when no connect was issued because Bluetooth was
        // off or a connection already existed.
        if (IWeatherHelper.getListener(helper) != null) {
            IWeatherHelper.getListener(helper).connecting();
        }
    }

    @Override
    public final void gattConnected() {
        super.gattConnected();
        // Only the flag is set here; the key exchange and data decisions wait for
        // iWeatherConnected.
        helper.mIsConnected = true;
        IWeatherHelper.logMessage("gattConnected");
    }

    @Override
    public final void gattDisconnected() {
        super.gattDisconnected();

        // Closing the service and clearing both connection flags lets the next iWeatherDeviceFound
        // or connectIfReady issue a fresh connect.
        if (IWeatherHelper.getService(helper) != null)
            IWeatherHelper.getService(helper).close();
        helper.mIsConnected = false;
        helper.mIsPeripheralConnected = false;
        if (IWeatherHelper.getListener(helper) != null) {
            IWeatherHelper.getListener(helper).disconnected();
        }

    }

    @Override
    public final void iWeatherConnected() {
        super.iWeatherConnected();
        IWeatherHelper.logMessage("iWeatherConnected");
        helper.mIsPeripheralConnected = true;
        if (IWeatherHelper.getService(helper) != null) {
            // Key Exchanged? if not then exchange key, otherwise get data
            if (!IWeatherHelper.getService(helper).mIsKeyExchanged ||
                    AppPref.getLastBleName() == null ||
                    !AppPref.getLastBleName().equalsIgnoreCase(helper.mDeviceName)) {
                // A key exchange is needed when the service holds no key, when no name was saved,
                // or when the saved name differs from the current one. The null check before
                // equalsIgnoreCase keeps a missing saved name from throwing. mIsKeyExchangeStarted
                // stops a repeated callback from starting a second exchange.
                if (!helper.mIsKeyExchangeStarted) {
                    IWeatherHelper.getService(helper).startExchangeKey(helper.mDeviceAddress);
                    helper.mIsKeyExchangeStarted = true;
                }
                if (IWeatherHelper.getListener(helper) != null)
                    IWeatherHelper.getListener(helper).connecting();
            } else {
                // Key Already Exchanged
                if (helper.isNewDeviceStartToConnect) {
                    // Consumed once, so cached data from the previous device is dropped only on
                    // the first connection after connectIfReady.
                    AppConfig.sWeatherData = null;
                    helper.isNewDeviceStartToConnect = false;
                }
                // With the key already held, the connection is not kept: the exchange is stopped,
                // the link is dropped and polling starts 500 ms later through
                // DelayedStartDataTask.
                IWeatherHelper.getService(helper).stopExchangeKey(helper.mDeviceAddress);
                helper.mIsKeyExchangeStarted = false;
                IWeatherHelper.getService(helper).disconnect();
                IWeatherHelper.getHandler(helper).postDelayed(new DelayedStartDataTask(this), 500L);
                IWeatherHelper.getService(helper).disconnect();
            }
        }
    }

    @Override
    public final void iWeatherInitFail() {
        super.iWeatherInitFail();
        if (IWeatherHelper.getListener(helper) != null) {
            // An init failure is reported as disconnected, and no helper flags are reset.
            IWeatherHelper.getListener(helper).disconnected();
        }

    }

    @Override
    public final void iWeatherGetSensorData(WeatherData newData) {
        super.iWeatherGetSensorData(newData);
        helper.addTricker("iWeatherGetSensorData");
        // Marks that data is flowing; connectIfReady resets it.
        helper.mIsConnectedAndUpdating = true;
        boolean check;

        try {
            // A failed store is only logged, and processing continues.
            check = IWeatherStorage.put(IWeatherHelper.getContext(helper), AppConfig.LATEST_WEATHER_DATA, newData);


            if (!check) {
                IWeatherHelper.logMessage("Update ng duk data");
            }

            /// Update Humidity Log Value
            if (newData.getTemperatureCurrent().getState() == SensorData.SensorState.NORMAL) {
                // Humidity min/max are updated only when the current temperature reads NORMAL,
                // while the temperature min/max below are always updated.
                AppPref.updateMaxHumidity(newData.getHumidityMaximum().getValue());
                AppPref.updateMinHumidity(newData.getHumidityMinimum().getValue());
            }

            AppPref.updateMaxTemp(newData.getTemperatureMaximum().getValue());
            AppPref.updateMinTemp(newData.getTemperatureMinimum().getValue());

            // These log lines read AppConfig.sWeatherData, not newData. Any exception inside the
            // block is caught and ignored, so the listener call below still happens.
            IWeatherHelper.logMessage("AppConfig.sWeatherData.getBatteryLevel()" + AppConfig.sWeatherData.getBatteryLevel());

            IWeatherHelper.logMessage("AppConfig.sWeatherData.getTemperatureCurrent().getState().toString() : " + AppConfig.sWeatherData.getTemperatureCurrent().getState().toString());
            IWeatherHelper.logMessage("AppConfig.sWeatherData.getTemperatureMinimum().getState().toString() : " + AppConfig.sWeatherData.getTemperatureMinimum().getState().toString());
            IWeatherHelper.logMessage("AppConfig.sWeatherData.getTemperatureMaximum().getState().toString() : " + AppConfig.sWeatherData.getTemperatureMaximum().getState().toString());
            IWeatherHelper.logMessage("AppConfig.sWeatherData.getHumidityCurrent().getState().toString() : " + AppConfig.sWeatherData.getHumidityCurrent().getState().toString());
            IWeatherHelper.logMessage("AppConfig.sWeatherData.getHumidityMaximum().getState().toString() : " + AppConfig.sWeatherData.getHumidityMaximum().getState().toString());
            IWeatherHelper.logMessage("AppConfig.sWeatherData.getHumidityMinimum().getState().toString() : " + AppConfig.sWeatherData.getHumidityMinimum().getState().toString());

        } catch (Exception e) {
        }

        if (IWeatherHelper.getListener(helper) != null)
            IWeatherHelper.getListener(helper).getSensorData(newData);
        // While polling is on, broadcast reception is stopped after each reading and
        // helper.mSensorDataRunnable is reposted 12000 ms later.
        if (helper.mIsGetSensorDataStarted) {
            helper.mService.stopGettingBroadcastData();
            helper.mHandler.postDelayed(helper.mSensorDataRunnable, 12000L);
        }

    }

    @Override
    public final void deviceDoesNotSupportUart() {
        super.deviceDoesNotSupportUart();
        // A device without UART support is disconnected, and no other state changes here.
        if ((IWeatherHelper.getService(helper) != null)) {
            IWeatherHelper.getService(helper).disconnect();
        }
    }

    @Override
    public final void iWeatherExchangeKeyComplete(String info) {
        super.iWeatherExchangeKeyComplete(info);
        IWeatherHelper.logMessage("iWeatherExchangeKeyComplete");
        if (IWeatherHelper.getService(helper) != null) {
            IWeatherHelper.logMessage("iWeatherExchangeKeyComplete : Key Exchange Complete");
            IWeatherHelper.logMessage("iWeatherExchangeKeyComplete : mDeviceAddress : " + helper.mDeviceAddress);

            // Saved before disconnecting, so NoClickListener and SearchDeviceTimeoutTask can later
            // fall back to this device and iWeatherConnected can match its name.
            AppPref.setLastBleName(helper.mDeviceName);
            AppPref.setLastBleAddress(helper.mDeviceAddress);

            IWeatherHelper.getService(helper).stopExchangeKey(helper.mDeviceAddress);
            helper.mIsKeyExchangeStarted = false;
            IWeatherHelper.getService(helper).disconnect();

            // The same 500 ms deferred start as the keyed path of iWeatherConnected, here through
            // KeyExchangeCompleteTask.
            IWeatherHelper.getHandler(helper).postDelayed(new KeyExchangeCompleteTask(this), 500L);
        }

        // The listener hears connected() even when the service was null and none of the steps
        // above ran.
        if (IWeatherHelper.getListener(helper) != null) {
            IWeatherHelper.logMessage(info);
            IWeatherHelper.getListener(helper).connected();
        }
    }

    @Override
    public final void rssi(int rssi) {
        super.rssi(rssi);
    }

    @Override
    public final void bluetoothDiscounected() {
        super.bluetoothDiscounected();
    }

}
