/*
 * OK handler for the search-timeout alert; it restarts the activity's connect timer and then
 * resumes the weather helper.
 */
package unnamed;

import android.content.DialogInterface;

import com.quarolio.RTH.activity.MyActivity;

final class TimeoutAlertListener implements DialogInterface.OnClickListener
{
    final TimeoutCountDownTimer owner;
    
    TimeoutAlertListener(TimeoutCountDownTimer owner)
    {
      this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
      MyActivity.restartConnectTimer(this.owner.activity);
      // The null check skips onResume when the activity has no weather helper.
      if (MyActivity.getWeatherHelper(this.owner.activity) != null) {
        MyActivity.getWeatherHelper(this.owner.activity).onResume();
      }
    }
  }
