/*
 * Posted 500 ms after NoClickListener switches back to the last saved device and disconnects; when
 * run it logs and starts sensor data updates through the listener's receiver helper.
 */
package unnamed;

import com.quarolio.RTH.Utils.IWeatherHelper;

/**
 * Runnable that starts sensor data updates from the previously exchanged
 * device.
 */
final class ExchangeKeyDataTask implements Runnable {
    final NoClickListener parent;

    ExchangeKeyDataTask(NoClickListener noClickListener) {
        this.parent = noClickListener;
    }

    @Override
    public final void run() {
        IWeatherHelper.logMessage("iWeatherExchangeKeyComplete : start Get Data");
        this.parent.receiver.helper.startSensorDataUpdate();
    }
}
