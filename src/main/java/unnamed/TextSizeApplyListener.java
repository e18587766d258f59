package unnamed;

import android.content.DialogInterface;
import android.util.TypedValue;

import com.quarolio.RTH.Utils.ResizeTextHelper;

public final class TextSizeApplyListener implements DialogInterface.OnClickListener
{
  final ResizeTextHelper.ResizeTextDialog dialog;
  
  public TextSizeApplyListener(ResizeTextHelper.ResizeTextDialog resizeTextDialog)
  {
    this.dialog = resizeTextDialog;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // The size is set in dp, so the stored px size is converted first. The text view returns to its
    // original size before the dialog closes.
    ResizeTextHelper.ResizeTextDialog.getOriginalTextView(this.dialog).setTextSize(TypedValue.COMPLEX_UNIT_DIP, ResizeTextHelper.pxToDp(ResizeTextHelper.ResizeTextDialog.getOriginalTextSize(this.dialog), this.dialog.getActivity()));
    dialog.dismiss();
  }
}
