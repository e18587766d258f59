/*
 * Restarts the peripheral scan: it stops sensor data polling if that is running, stops any scan in
 * progress, starts a new scan, then calls IWeatherHelper.postSearchDeviceDelayed.
 */
package unnamed;

import com.quarolio.RTH.Utils.IWeatherHelper;

public final class SearchDeviceTask implements Runnable {
    final IWeatherHelper helper;

    public SearchDeviceTask(IWeatherHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void run() {
        IWeatherHelper.logMessage("Search Device");
        if (this.helper.mIsGetSensorDataStarted) {
            this.helper.stopSensorDataUpdate();
        }
        // A scan already in progress is stopped and its flag cleared, so the restart below always
        // begins from a stopped state.
        if (IWeatherHelper.getService(this.helper) != null && IWeatherHelper.getService(this.helper).mPeripheralScanning) {
            IWeatherHelper.getService(this.helper).mPeripheralScanning = false;
            IWeatherHelper.getService(this.helper).stopScanningPeripheral();
        }
        if (IWeatherHelper.getService(this.helper) != null) {
            IWeatherHelper.getService(this.helper).mPeripheralScanning = true;
            IWeatherHelper.getService(this.helper).startScanningPeripheral(true);
        }
        // Called on every run, even when the service is null and no scan was started.
        IWeatherHelper.postSearchDeviceDelayed(this.helper);
    }
}
