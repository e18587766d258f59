package unnamed;

import android.widget.SeekBar;

import com.quarolio.RTH.Utils.ResizeTextHelper;

public final class TextSizeSeekListener implements SeekBar.OnSeekBarChangeListener
{
  final ResizeTextHelper.ResizeTextDialog dialog;
  
  public TextSizeSeekListener(ResizeTextHelper.ResizeTextDialog paramResizeTextDialog)
  {
    this.dialog = paramResizeTextDialog;
  }
  
  @Override
  public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
  {
    // Progress is offset by 5, so progress 0 gives 5dp and progress 20 gives 25dp. The original
    // view is resized live, not only the preview.
    ResizeTextHelper.ResizeTextDialog.getSizeLabel(this.dialog).setText("Size : " + (paramInt + 5) + "dp");
    ResizeTextHelper.ResizeTextDialog.getPreviewTextView(this.dialog).setTextSize(1, paramInt + 5);
    ResizeTextHelper.ResizeTextDialog.getOriginalTextView(this.dialog).setTextSize(1, paramInt + 5);
  }
  
  @Override
  public final void onStartTrackingTouch(SeekBar paramSeekBar)
  {
  }
  
  @Override
  public final void onStopTrackingTouch(SeekBar paramSeekBar)
  {
  }
}
