/*
 * Click handler that opens the resize-text dialog for the clicked view through ResizeTextHelper;
 * the view it receives must be a TextView, or the cast throws.
 */
package unnamed;

import android.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.quarolio.RTH.Utils.ResizeTextHelper;

public final class ResizeTextClickListener implements View.OnClickListener 
{
  FragmentManager fragmentManager;
  
  public ResizeTextClickListener(FragmentManager fragmentManager)
  {
	this.fragmentManager = fragmentManager;
  }

  @Override
  public final void onClick(View view)
  {
    ResizeTextHelper.showResizeTextDialog(this.fragmentManager, (TextView)view);
  }
}
