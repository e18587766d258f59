/*
 * A Runnable that hands its helper to IWeatherHelper.runConnectStep each time it runs.
 */
package unnamed;

import com.quarolio.RTH.Utils.IWeatherHelper;

public final class ConnectDeviceTask
  implements Runnable
{
  final IWeatherHelper helper;
  
  public ConnectDeviceTask(IWeatherHelper helper)
  {
    this.helper = helper;
  }
  
  public final void run()
  {
    IWeatherHelper.runConnectStep(this.helper);
  }
}
