/*
 * Handles the Yes answer to the new-device prompt. It tells the listener first, then calls
 * connectIfReady, which connects to the helper's current address, already set to the newly found
 * device.
 */
package unnamed;

import android.content.DialogInterface;

import com.quarolio.RTH.Utils.IWeatherHelper;

/**
 * Dialog click listener that confirms connecting to a new device found
 * during a scan, then resumes the connection flow.
 */
final class YesClickListener implements DialogInterface.OnClickListener {
    final WeatherReceiver receiver;

    YesClickListener(WeatherReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (IWeatherHelper.getListener(this.receiver.helper) != null) {
            IWeatherHelper.getListener(this.receiver.helper).connectNewDevice();
        }
        this.receiver.connectIfReady();
    }
}
