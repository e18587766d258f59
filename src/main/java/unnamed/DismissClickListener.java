package unnamed;

import android.content.DialogInterface;

import com.quarolio.RTH.Utils.ResizeTextHelper;

public final class DismissClickListener implements DialogInterface.OnClickListener
{
  final ResizeTextHelper.ResizeTextDialog dialog;
  
  public DismissClickListener(ResizeTextHelper.ResizeTextDialog paramResizeTextDialog)
  {
    this.dialog = paramResizeTextDialog;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Only dismisses the dialog. Sizes already set live by the seek bar stay as they are.
    paramDialogInterface.dismiss();
  }
}
