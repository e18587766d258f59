/*
 * Runs when the search for a new device ends without a result and stops the search. If a key was
 * already exchanged, it falls back to the last saved device and starts data updates; otherwise it
 * starts a fresh search.
 */
package unnamed;

import com.quarolio.RTH.Utils.AppPref;
import com.quarolio.RTH.Utils.IWeatherHelper;

public final class SearchDeviceTimeoutTask implements Runnable {
    final IWeatherHelper helper;

    public SearchDeviceTimeoutTask(IWeatherHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void run() {
        IWeatherHelper.logMessage("After Eight Seconds wait ,  no new Device found, start Get Data");
        // Removing this instance drops any other pending post of it from the handler.
        IWeatherHelper.getHandler(this.helper).removeCallbacks(this);
        this.helper.stopSearchDevice();
        if (IWeatherHelper.getService(this.helper).mIsKeyExchanged) {
            this.helper.mDeviceName = AppPref.getLastBleName();
            this.helper.mDeviceAddress = AppPref.getLastBleAddress();
            // Same fallback as NoClickListener, except that data updates start at once instead of
            // after a 500 ms delay.
            IWeatherHelper.getService(this.helper).stopExchangeKey(this.helper.mDeviceAddress);
            this.helper.mIsKeyExchangeStarted = false;
            IWeatherHelper.getService(this.helper).disconnect();
            IWeatherHelper.logMessage("iWeatherExchangeKeyComplete : start Get Data");
            this.helper.startSensorDataUpdate();
        } else {
            this.helper.startSearchDevice();
        }
        // Runs in both branches.
        IWeatherHelper.resetWaitingFlag(this.helper);
    }
}
