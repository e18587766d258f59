/*
 * Deferred step posted by WeatherReceiver.iWeatherConnected 500 ms after it disconnects; when run
 * it logs and asks the receiver's helper to start sensor data updates.
 */
package unnamed;

import com.quarolio.RTH.Utils.IWeatherHelper;

final class DelayedStartDataTask implements Runnable {
    final WeatherReceiver receiver;

    DelayedStartDataTask(WeatherReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        IWeatherHelper.logMessage("iWeatherExchangeKeyComplete : start Get Data");
        this.receiver.helper.startSensorDataUpdate();
    }
}
