/*
 * One-shot timer that calls MyActivity.markBatteryAlertPending for its activity when 133 seconds
 * have passed; the tick interval equals the duration, so onTick has nothing to do.
 */
package unnamed;

import android.os.CountDownTimer;

import com.quarolio.RTH.activity.MyActivity;

public final class IdleCountDownTimer extends CountDownTimer
{
  final MyActivity activity;
  
  public IdleCountDownTimer(MyActivity activity)
  {
    super(133000L, 133000L);
    this.activity = activity;
  }
  
  @Override
  public final void onFinish()
  {
    MyActivity.markBatteryAlertPending(this.activity);
  }
  
  @Override
  public final void onTick(long millisUntilFinished)
  {
  }
}
