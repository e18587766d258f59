/*
 * Negative-button handler for the reset dialog that ResetClickListener opens; it only closes the
 * dialog and leaves stored records untouched.
 */
package unnamed;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener
{
  final ResetClickListener owner;
  
  CancelListener(ResetClickListener resetClickListener)
  {
    this.owner = resetClickListener;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
