/*
 * Handles the No answer to the new-device prompt that WeatherReceiver.iWeatherDeviceFound builds.
 */
package unnamed;

import android.content.DialogInterface;

import com.quarolio.RTH.Utils.AppPref;
import com.quarolio.RTH.Utils.IWeatherHelper;

/**
 * Dialog click listener that cancels connecting to a newly found device
 * and instead re-starts data updates from the previously exchanged device.
 */
final class NoClickListener implements DialogInterface.OnClickListener {
    final WeatherReceiver receiver;

    NoClickListener(WeatherReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The helper's name and address are overwritten with the saved last device first, so
        // stopExchangeKey below targets that saved address and not the newly found one.
        this.receiver.helper.mDeviceName = AppPref.getLastBleName();
        this.receiver.helper.mDeviceAddress = AppPref.getLastBleAddress();
        IWeatherHelper.getService(this.receiver.helper).stopExchangeKey(this.receiver.helper.mDeviceAddress);
        // Clearing the flag lets a later iWeatherConnected start a key exchange again.
        this.receiver.helper.mIsKeyExchangeStarted = false;
        IWeatherHelper.getService(this.receiver.helper).disconnect();
        // Data updates start 500 ms later through ExchangeKeyDataTask, after the disconnect
        // request, rather than inside this call.
        IWeatherHelper.getHandler(this.receiver.helper).postDelayed(new ExchangeKeyDataTask(this), 500L);
    }
}
