/*
 * Posted by WeatherReceiver.iWeatherExchangeKeyComplete 500 ms after the newly exchanged device is
 * saved and disconnected; when run it logs and starts sensor data updates on the helper, exactly
 * as DelayedStartDataTask does.
 */
package unnamed;

import com.quarolio.RTH.Utils.IWeatherHelper;

/**
 * Runnable that starts sensor data polling once a key exchange with the
 * currently connected device has completed.
 */
final class KeyExchangeCompleteTask implements Runnable {
    final WeatherReceiver receiver;

    KeyExchangeCompleteTask(WeatherReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        IWeatherHelper.logMessage("iWeatherExchangeKeyComplete : start Get Data");
        this.receiver.helper.startSensorDataUpdate();
    }
}
