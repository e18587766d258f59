/*
 * Live text-size preview for the resize dialog: every seek bar change applies the new size to both
 * the preview text and the original text view.
 */
package unnamed;

import android.util.TypedValue;
import android.widget.SeekBar;

import com.quarolio.RTH.Utils.ResizeTextHelper;

public final class TextSizeSeekListener implements SeekBar.OnSeekBarChangeListener
{
  final ResizeTextHelper.ResizeTextDialog dialog;
  
  public TextSizeSeekListener(ResizeTextHelper.ResizeTextDialog resizeTextDialog)
  {
    this.dialog = resizeTextDialog;
  }
  
  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Progress is offset by 5, so progress 0 means 5dp and progress 20 means 25dp; the label, the
    // preview and the original view all use this value.
    ResizeTextHelper.ResizeTextDialog.getSizeLabel(this.dialog).setText("Size : " + (progress + 5) + "dp");
    ResizeTextHelper.ResizeTextDialog.getPreviewTextView(this.dialog).setTextSize(TypedValue.COMPLEX_UNIT_DIP, progress + 5);
    ResizeTextHelper.ResizeTextDialog.getOriginalTextView(this.dialog).setTextSize(TypedValue.COMPLEX_UNIT_DIP, progress + 5);
  }
  
  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }
  
  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}
