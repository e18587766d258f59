/*
 * Sizes and attaches the main list once it has a real height. The first layout pass with a nonzero
 * height unregisters this listener. It then stores the number of visible rows plus one as the
 * activity's current index, creates a ListItemAdapter and sets it on the list.
 */
package unnamed;

import android.view.ViewTreeObserver;

import com.quarolio.RTH.Utils.AppPref;
import com.quarolio.RTH.activity.MyActivity;

public final class ListLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
  final MyActivity activity;
  
  public ListLayoutListener(MyActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onGlobalLayout()
  {
    if (MyActivity.getListView(this.activity).getHeight() > 0)
    {
    	// Removing the listener first makes the sizing run only once; for example, a list height
    	// of 800 with a row height of 100 gives 8 rows plus one, so the current index becomes 9.
    	MyActivity.getListView(this.activity).getViewTreeObserver().removeGlobalOnLayoutListener(this);
    	// number of rows that fit into the list, plus one
    	MyActivity.setCurrentIndex(this.activity,1 + Math.round(MyActivity.getListView(this.activity).getHeight() / AppPref.getListItemHeight()));
    	MyActivity.setListAdapter(this.activity,new ListItemAdapter(this.activity));
      if (MyActivity.getListAdapter(this.activity).getCount() < MyActivity.getCurrentIndex(this.activity)) {
    	  MyActivity.getListView(this.activity).setEnableScrolling(false);
      }
      MyActivity.getListView(this.activity).setAdapter(MyActivity.getListAdapter(this.activity));
    }
  }
}
