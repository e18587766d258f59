package unnamed;

import com.quarolio.RTH.Utils.IWeatherHelper;

public final class OuterRunner
  implements Runnable
{
  final IWeatherHelper outer;
  
  public OuterRunner(IWeatherHelper paramServiceHost)
  {
    this.outer = paramServiceHost;
  }
  
  public final void run()
  {
    IWeatherHelper.runConnectStep(this.outer);
  }
}
