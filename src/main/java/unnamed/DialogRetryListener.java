/*
 * Dialog button handler that keeps the activity it was created for and passes it to
 * MyActivity.restartRefreshTimer on any button click.
 */
package unnamed;

import android.content.DialogInterface;

import com.quarolio.RTH.activity.MyActivity;

public final class DialogRetryListener implements DialogInterface.OnClickListener
{
  final MyActivity activity;
  
  public DialogRetryListener(MyActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
	  MyActivity.restartRefreshTimer(this.activity);
  }
}
