/*
 * Carries out a confirmed reset: it clears the stored temperature and humidity records, sets
 * AppConfig.sIs_Cleared, sends the IWEATHER_UPDATE action that UpdateBroadcastReceiver turns into
 * onWeatherUpdate, and closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.quarolio.RTH.Utils.AppConfig;
import com.quarolio.RTH.Utils.AppPref;

final class ResetConfirmListener implements DialogInterface.OnClickListener
{
  final ResetClickListener owner;
  
  ResetConfirmListener(ResetClickListener owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    AppPref.clearTempAndHumidityRecord();
    // The flag is set before the broadcast is sent, so it is already true when any receiver
    // handles the update.
    AppConfig.sIs_Cleared = true;
    LocalBroadcastManager.getInstance(this.owner.adapter.activity).sendBroadcast(new Intent("IWEATHER_UPDATE"));
    dialog.dismiss();
  }
}
