/*
 * Layout observer on the normal pager that unregisters itself once the pager's height equals
 * AppPref.getSmallVPHeight(); until then it stays registered, checks again on every layout pass
 * and does nothing else.
 */
package unnamed;

import android.view.ViewTreeObserver;

import com.quarolio.RTH.Utils.AppPref;
import com.quarolio.RTH.activity.MyActivity;

public final class SmallHeightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
  final MyActivity activity;
  
  public SmallHeightLayoutListener(MyActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onGlobalLayout()
  {
    if (MyActivity.getNormalPager(this.activity).getHeight() == AppPref.getSmallVPHeight()) {
    	MyActivity.getNormalPager(this.activity).getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
  }
}
