/*
 * Cancels the helper's pending connect runnable on its handler, then stops sensor data updates;
 * both actions run unconditionally on every run.
 */
package unnamed;

import com.quarolio.RTH.Utils.IWeatherHelper;

public final class WaitKeyExchangeTask implements Runnable {
    final IWeatherHelper helper;

    public WaitKeyExchangeTask(IWeatherHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void run() {
        IWeatherHelper.logMessage("waitKeyExchangeWork ");
        IWeatherHelper.getHandler(this.helper).removeCallbacks(IWeatherHelper.getConnectRunnable(this.helper));
        this.helper.stopSensorDataUpdate();
    }
}
