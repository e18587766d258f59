/*
 * One polling step: with Bluetooth off it tells the listener and tears the helper down through
 * onDestroy; otherwise it asks the service to start receiving broadcast data.
 */
package unnamed;

import com.quarolio.RTH.Utils.IWeatherHelper;

public final class SensorDataUpdateTask implements Runnable {
    final IWeatherHelper helper;

    public SensorDataUpdateTask(IWeatherHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void run() {
        IWeatherHelper.logMessage("mSensorDataUpdate ");
        if (!this.helper.mBluetoothAdapter.isEnabled()) {
            IWeatherHelper.logMessage("mSensorDataUpdate : bluetooth disabled ...");
            if (IWeatherHelper.getListener(this.helper) != null) {
                IWeatherHelper.getListener(this.helper).bluetoothUnavaliable();
            }
            // Returning after onDestroy ends this step, and nothing here reposts the task.
            this.helper.onDestroy();
            return;
        }
        IWeatherHelper.logMessage("mSensorDataUpdate");
        // With no service bound, the step only logs.
        if (IWeatherHelper.getService(this.helper) != null) {
            IWeatherHelper.getService(this.helper).gettingBroadcastData(true);
            IWeatherHelper.logMessage("mSensorDataUpdate : get data now");
        }
    }
}
