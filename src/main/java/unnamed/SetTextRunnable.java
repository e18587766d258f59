/*
 * Runnable that sets the activity's status text to the updating string, so the change can be
 * queued and run later.
 */
package unnamed;

import com.quarolio.RTH.R;
import com.quarolio.RTH.activity.MyActivity;

public final class SetTextRunnable implements Runnable
{
  final MyActivity activity;
  
  public SetTextRunnable(MyActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
	  MyActivity.getStatusText(this.activity).setText(this.activity.getString(R.string.updating));
  }
}
