/*
 * Dialog button handler linked to a ResizeTextDialog; a click closes the dialog whose button was
 * pressed and changes no text size, unlike the seek handler, which resizes text live.
 */
package unnamed;

import android.content.DialogInterface;

import com.quarolio.RTH.Utils.ResizeTextHelper;

public final class DismissClickListener implements DialogInterface.OnClickListener
{
  final ResizeTextHelper.ResizeTextDialog dialog;
  
  public DismissClickListener(ResizeTextHelper.ResizeTextDialog resizeTextDialog)
  {
    this.dialog = resizeTextDialog;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
