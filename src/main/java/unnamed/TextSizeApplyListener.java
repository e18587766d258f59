package unnamed;

import android.content.DialogInterface;

import com.quarolio.RTH.Utils.ResizeTextHelper;

public final class TextSizeApplyListener implements DialogInterface.OnClickListener
{
  final ResizeTextHelper.ResizeTextDialog dialog;
  
  public TextSizeApplyListener(ResizeTextHelper.ResizeTextDialog paramResizeTextDialog)
  {
    this.dialog = paramResizeTextDialog;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Unit 1 is dp, so the stored px size is converted first. The text view returns to its
    // original size before the dialog closes.
    ResizeTextHelper.ResizeTextDialog.getOriginalTextView(this.dialog).setTextSize(1, ResizeTextHelper.pxToDp(ResizeTextHelper.ResizeTextDialog.getOriginalTextSize(this.dialog), this.dialog.getActivity()));
    paramDialogInterface.dismiss();
  }
}
